/*
 * Stand-in for the trade host: not the real host, only a plain echo that lets the library's
 * Client run. Every request is answered with the success code 10000000 and the request's own body.
 * Run: java stubs/TradeHost.java HEADER_PORT HEADERLESS_PORT
 *  - HEADER_PORT: one GBK line, the 90-character MessageHeader and the body, ended by "\n\r";
 *    the reply line is the request's first 17 characters, "10000000" and the body.
 *  - HEADERLESS_PORT: a 4-digit GBK byte length and the body; the reply is a 4-digit GBK byte
 *    length, then "||10000000" and the body.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class TradeHost {
	private static final Charset GBK = Charset.forName("GBK");

	private static final int HEADER_LENGTH = 90;

	private static final int CODE_INDEX = 17;

	public static void main(String[] args) throws Exception {
		serve(Integer.parseInt(args[0]), true);
		serve(Integer.parseInt(args[1]), false);
		System.out.println("trade host stand-in on ports " + args[0] + " and " + args[1]);
	}

	private static void serve(int port, boolean withHeader) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					OutputStream out = s.getOutputStream();
					if (withHeader) {
						String line = new BufferedReader(new InputStreamReader(s.getInputStream(), GBK)).readLine();
						if (line == null) {
							continue;
						}
						String reply = line.substring(0, CODE_INDEX) + "10000000" + line.substring(HEADER_LENGTH);
						out.write((reply + "\n").getBytes(GBK));
					} else {
						DataInputStream in = new DataInputStream(s.getInputStream());
						byte[] length = new byte[4];
						in.readFully(length);
						byte[] body = new byte[Integer.parseInt(new String(length, GBK).trim())];
						in.readFully(body);
						byte[] reply = ("||10000000" + new String(body, GBK)).getBytes(GBK);
						out.write(String.format("%04d", reply.length).getBytes(GBK));
						out.write(reply);
					}
					out.flush();
				} catch (Exception e) {
					System.err.println("trade host stand-in: " + e);
				}
			}
		}).start();
	}
}
