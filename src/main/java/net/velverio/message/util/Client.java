/*
 * Sends a text message in GBK over a new TCP socket and returns the reply, unless fake-message
 * mode supplies a canned reply first. The reply is read in one of two ways: as one line, after
 * "\n\r" is appended to the message, or as a four-byte decimal length followed by that many body
 * bytes. send is synchronized, so calls on one Client instance run one at a time. Exceptions are
 * logged, null is returned if no reply was read yet, and the socket is closed in the finally
 * block.
 */
package net.velverio.message.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Client primary to communiate with Server
 * 
 */
public class Client {

	private static Logger logger = Logger.getLogger(Client.class);

	/**
	 * 
	 * @param message
	 * @param host
	 * @param port
	 * @param timeout
	 * @param includeMessageLength
	 *            false 表示有报文头<br>
	 *            true 表示没有有报文头
	 * @return
	 */
	public synchronized String send(String message, String host, int port, int timeout, boolean includeMessageLength) {
		String backInfo = null;
		Socket s = null;
		try {
			logger.info((includeMessageLength ? "无报文头，" : "") + "发送IP：[" + host + "]," + "端口：[" + port + "],[" + message + "]");
			//如果已经开启报文系统的调试模式，则直接返回想要的结果返回。
			if (FakeMessageServer.isEnable()) {
				String fakeResponse = FakeMessageServer.getResponse(message);
				// An empty canned reply falls through to a real socket exchange identical to the
				// non-fake branch below.
				if (StringUtils.isEmpty(fakeResponse)) {
					s = new Socket(host, port);
					s.setSoLinger(true, timeout);
					// timeout is in seconds: it sets the linger time directly and the read timeout
					// after multiplying by 1000, so 30 gives a 30000 ms read limit.
					s.setSoTimeout(timeout * 1000);
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					if (!includeMessageLength) {
						message += "\n\r";
					}
					out.write(message.getBytes("GBK"));
					if (!includeMessageLength) {
						BufferedReader br = new BufferedReader(new InputStreamReader(in, "GBK"));
						backInfo = br.readLine();
					}
					else {
						backInfo = this.removeMessageHead(in);
					}
					logger.info("返回：[" + backInfo + "]");
					return backInfo;
				}
				else {
					logger.info("报文调试模式已开启，获得返回：[" + fakeResponse + "]");
					return fakeResponse;
				}
			}
			else {
				s = new Socket(host, port);
				s.setSoLinger(true, timeout);
				s.setSoTimeout(timeout * 1000);
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				if (!includeMessageLength) {
					message += "\n\r";
				}

				out.write(message.getBytes("GBK"));
				if (!includeMessageLength) {
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "GBK"));
					backInfo = br.readLine();
				} else {
					backInfo = this.removeMessageHead(in);
				}
				logger.info("返回：[" + backInfo + "]");
			}
		} catch (Exception e) {
			logger.error("报文传输中发生错误", e);
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
		return backInfo;
	}

	private String removeMessageHead(InputStream in) throws IOException {
		byte[] lengthbuf = new byte[4];
		int c;
		for (int j = 0; j < 4; j++) {
			c = in.read();
			lengthbuf[j] = (byte) c;
		}

		// The prefix is decoded with the platform default charset and parsed as decimal, e.g.
		// "0123" reads 123 bytes; a non-numeric prefix throws NumberFormatException, which send
		// logs.
		String slength = new String(lengthbuf);
		if (slength.trim().length() > 0) {

			int bodylen = Integer.parseInt(slength);

			byte[] bodybuf = new byte[bodylen];
			for (int k = 0; k < bodylen; k++) {
				c = in.read();
				if (c == -1) {
					// A stream ending before bodylen bytes arrive throws, so a short body is never
					// returned in part.
					throw new EOFException("报文体不足" + bodylen + "字节");
				}
				bodybuf[k] = (byte) c;
			}

			// bodylen counts GBK bytes, so the decoded string can have fewer characters than
			// bodylen.
			return new String(bodybuf, "GBK");
		}
		return "";
	}

}
