/*
 * Checked exception for this package; the int form uses the code's decimal text.
 */
package com.sf.xc;

public class XCException extends Exception
{
	public XCException() { super(); }
	
	public XCException(String s) { super(s); };
	
	public XCException(int code) { super(Integer.toString(code)); };
}
