package chartstub;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the chart image service that the statistics pages ask for their charts. It is a
 * plain HTTP proxy on the loopback address that answers every chart request with a PNG of the
 * width x height its chs parameter asks for, in one solid colour. The app reaches it through the
 * JVM's http.proxyHost and http.proxyPort settings, so the chart URL in the code stays as it is.
 * Run alone: java -cp target/classes chartstub.ChartServer PORT
 */
public class ChartServer implements Runnable {
	private static final Pattern SIZE = Pattern.compile("[?&]chs=(\\d+)x(\\d+)");
	private final ServerSocket socket;

	public ChartServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		new ChartServer(Integer.parseInt(args[0])).run();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				String requestLine = in.readLine();
				String header;
				do {
					header = in.readLine();
				} while (header != null && !header.isEmpty());
				answer(requestLine == null ? "" : requestLine, client.getOutputStream());
			} catch (IOException e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void answer(String requestLine, OutputStream out) throws IOException {
		Matcher size = SIZE.matcher(requestLine);
		byte[] body = new byte[0];
		String status = "400 Bad Request";
		// Only chs is read. The public chart service draws the chart from cht, chd and its other
		// parameters, but this stub ignores them, and a request without chs gets 400 with an empty
		// body.
		if (size.find()) {
			BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)),
					Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(new Color(0x31B6E7));
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			graphics.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
			status = "200 OK";
		}
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: image/png\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
