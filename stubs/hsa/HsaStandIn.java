package hsa;

import com.sf.xc.XCException;
import com.sf.xc.XCNpki;
import com.sf.xc.XCServer;
import com.sf.xc.XCUtil;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * STAND-IN for the HSA server (SAUServer in the comments of XCHsa) that XCHsaNet talks to: that
 * server is outside code and can't be had. It knows one user, given at start with the user's
 * id and password, hands out a confirm number and issues that user's certificate and key. It
 * listens on the loopback address only and serves one connection at a time.
 *
 * Packets both ways: 1 byte type, 4 bytes little-endian total length with this 5-byte header,
 * then the body. Type 0 is the key exchange of the project's own XCServer with the RA
 * certificate; the bodies of types 1, 2 and 5 go through that session's record layer. A wrong
 * id, password hash or confirm number closes the connection.
 *
 * Start: hsa.HsaStandIn PORT RA_FOLDER RA_PASSWORD USER_FOLDER USER_ID USER_PASSWORD
 * (each folder holds signCert.der and signPri.key; the user's key is under the user's password)
 */
public class HsaStandIn implements Runnable {
	private final ServerSocket mServer;
	private final String mRaDir, mRaPwd, mUserDir, mPwd;
	private final byte[] mId, mPwdHash;
	private byte[] mCnum;

	public HsaStandIn(int port, String raDir, String raPwd, String userDir, String id, String pwd) throws Exception {
		mRaDir = raDir;
		mRaPwd = raPwd;
		mUserDir = userDir;
		mPwd = pwd;
		mId = id.getBytes();
		mPwdHash = hexSha1(pwd.getBytes());
		server(raDir, raPwd); // refuses a wrong RA password at start
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		HsaStandIn s = new HsaStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4], args[5]);
		System.out.println("HSA stand-in listening on 127.0.0.1:" + s.getPort());
		s.run();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/** The confirm number issued last, null before the first. */
	public synchronized String getConfirmNum() {
		return mCnum == null ? null : new String(mCnum);
	}

	public void close() throws IOException {
		mServer.close();
	}

	public void run() {
		while (!mServer.isClosed()) {
			try (Socket s = mServer.accept()) {
				serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
			} catch (Exception e) {
				if (!mServer.isClosed()) System.err.println("HSA stand-in: " + e);
			}
		}
	}

	/** XCServer keeps its certificate and key in static fields behind initFlag. */
	static XCServer server(String dir, String pwd) throws IOException, XCException {
		XCServer.initFlag = false;
		return new XCServer(dir, pwd);
	}

	synchronized void serve(DataInputStream in, OutputStream out) throws Exception {
		XCServer ra = server(mRaDir, mRaPwd);
		while (true) {
			int type = in.read();
			if (type < 0) return;
			byte[] len = new byte[4];
			in.readFully(len);
			byte[] body = new byte[(len[0] & 0xff | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24) - 5];
			in.readFully(body);

			byte[] answer;
			if (type == 0) {
				answer = ra.keyFinal(body);
			} else {
				Fields f = new Fields(ra.decrypt(body));
				if (!Arrays.equals(mId, f.next()) || !Arrays.equals(mPwdHash, f.next())) return;
				byte[] cert = XCUtil.readFile(mUserDir + "/signCert.der");
				byte[] info = XCNpki.getCertInfo(cert).getBytes("UTF-8");
				if (type == 1) {
					mCnum = String.format("%08d", new SecureRandom().nextInt(100000000)).getBytes();
					answer = cat(new byte[][] { { (byte) mCnum.length }, mCnum });
				} else if (type == 2 || type == 5) {
					if (mCnum == null || !Arrays.equals(mCnum, f.next())) return;
					if (type == 2) {
						f.next(); // user info, Base64
						answer = cat(new byte[][] { { (byte) info.length }, info, le2(cert.length), cert });
					} else {
						// the key exchange of the issued user's own certificate carries the key
						XCServer user = server(mUserDir, mPwd);
						byte[] keyFinal = user.keyFinal(f.next());
						byte[] key = user.encrypt(XCUtil.readFile(mUserDir + "/signPri.key"));
						server(mRaDir, mRaPwd);
						answer = cat(new byte[][] { { (byte) keyFinal.length }, keyFinal, { (byte) info.length }, info,
								le2(key.length), key });
					}
				} else {
					return;
				}
				answer = ra.encrypt(answer);
			}
			out.write(cat(new byte[][] { { (byte) type }, le4(answer.length + 5), answer }));
			out.flush();
		}
	}

	/** values each behind a one-byte length */
	static class Fields {
		final byte[] mBuf;
		int mPos;

		Fields(byte[] buf) {
			mBuf = buf;
		}

		byte[] next() {
			if (mPos >= mBuf.length) return null;
			int len = mBuf[mPos++] & 0xff;
			byte[] v = Arrays.copyOfRange(mBuf, mPos, Math.min(mPos + len, mBuf.length));
			mPos += len;
			return v;
		}
	}

	static byte[] hexSha1(byte[] in) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(in)) s.append(String.format("%02x", b));
		return s.toString().getBytes();
	}

	static byte[] le2(int n) {
		return new byte[] { (byte) n, (byte) (n >>> 8) };
	}

	static byte[] le4(int n) {
		return new byte[] { (byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) (n >>> 24) };
	}

	static byte[] cat(byte[][] parts) {
		int n = 0;
		for (byte[] p : parts) n += p.length;
		byte[] out = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, n, p.length);
			n += p.length;
		}
		return out;
	}
}
