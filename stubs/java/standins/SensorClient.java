/*
 * Stand-in for the measuring sensor (a device): a small client that sends the readings it is
 * given to the measurement screen's socket server on this machine, port 9090.
 */
package standins;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SensorClient {

	public static final int PORT = 9090;

	/**
	 * One connection per reading: a 4-byte length, then a frame whose 4th and 5th bytes hold the
	 * reading (big-endian, 0 to 65535). Returns the reply line.
	 */
	public static String sendReading(int reading) throws IOException, InterruptedException {
		byte[] frame = { 'K', 'F', 0x01, (byte) (reading >> 8), (byte) reading, 0x00, 0x0D, 0x0A };
		try (Socket socket = connect()) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(frame.length);
			out.write(frame);
			out.flush();
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		}
	}

	/**
	 * The older text protocol: one line of comma fields, the value after the ":" of the third,
	 * closed by one end character. Returns the reply line.
	 */
	public static String sendText(int sensorId, String value) throws IOException, InterruptedException {
		try (Socket socket = connect()) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println("KF," + sensorId + ",value:" + value + ";");
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		}
	}

	/** Waits up to ten seconds for the screen's server to listen. */
	private static Socket connect() throws IOException, InterruptedException {
		for (int attempt = 0;; attempt++) {
			try {
				return new Socket("127.0.0.1", PORT);
			} catch (ConnectException e) {
				if (attempt == 200) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}
}
