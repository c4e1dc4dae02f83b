/*
 * Checks that saveFileSecure stores 32 bytes as 48 changed bytes that readFileSecure turns back
 * into the original. It also checks that saveFile with an offset and length writes only that
 * slice, and that diffTime counts days between YYMMDD dates.
 */
package com.sf.xc;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J14: protected and plain local files. */
public class UtilFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void secureAndPlainFiles() throws Exception {
		byte[] data = "stored on this machine, 32 bytes".getBytes();
		String f = tmp.newFile().getPath();
		XCUtil.saveFileSecure(f, data);
		byte[] stored = XCUtil.readFile(f);
		assertEquals(48, stored.length);
		assertFalse(Arrays.equals(Arrays.copyOf(stored, 32), data));
		assertArrayEquals(data, XCUtil.readFileSecure(f));

		// Offset 7 and length 6 select "on thi" from the data.
		XCUtil.saveFile(f, data, 7, 6);
		assertEquals("on thi", new String(XCUtil.readFile(f)));
	}

	@Test
	public void dayCountFromJanuaryOfAnOrdinaryYear() {
		// From 31 January to 1 March of a non-leap year: 28 February days plus 1 gives 29.
		assertEquals(29, XCUtil.diffTime("250131".getBytes(), "250301".getBytes()));
	}
}
