package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the upload server that the connection screen's test upload and the result export
 * post to (http://&lt;IP set on the connection screen&gt;:8084/upload), which is not available here.
 * It runs on this machine (127.0.0.1), started by the host (tests), and takes multipart/form-data POSTs: the
 * part named "file" is stored in its folder under the file name the client gave, and the reply is
 * 200. A request without that part gets 400, any other method 405.
 */
public final class UploadServer
{
	/** The port the app posts to. */
	public static final int PORT = 8084;

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer _server;
	private final Path _folder;
	private final List<Path> _received = new ArrayList<>();

	private UploadServer(Path folder) throws IOException
	{
		_folder = folder;
		Files.createDirectories(folder);
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		_server.createContext("/upload", this::handle);
	}

	/** Starts the server on 127.0.0.1, port 8084, storing what it receives in `folder`. */
	public static UploadServer start(Path folder) throws IOException
	{
		UploadServer server = new UploadServer(folder);
		server._server.start();
		return server;
	}

	public void stop()
	{
		_server.stop(0);
	}

	/** The files stored so far, in the order they arrived. */
	public synchronized List<Path> getReceived()
	{
		return new ArrayList<>(_received);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, "POST only");
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
			if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
				reply(exchange, 400, "multipart/form-data expected");
				return;
			}
			byte[] body;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			Path stored = storeFilePart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
			if (stored == null) {
				reply(exchange, 400, "no file part");
				return;
			}
			reply(exchange, 200, "stored " + stored.getFileName());
		} finally {
			exchange.close();
		}
	}

	/** Finds the part named "file" between the boundaries and stores its content. */
	private Path storeFilePart(byte[] body, byte[] boundary) throws IOException
	{
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int partStart = start + boundary.length;
			// "--" after a boundary closes the body
			if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				return null;
			}
			partStart += 2; // CRLF after the boundary line
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			int next = indexOf(body, boundary, partStart);
			if (headersEnd < 0 || next < 0) {
				return null;
			}
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			int contentStart = headersEnd + 4;
			int contentEnd = next - 2; // the CRLF before the next boundary
			Matcher name = NAME.matcher(headers);
			Matcher filename = FILENAME.matcher(headers);
			if (name.find() && "file".equals(name.group(1)) && filename.find() && contentEnd >= contentStart) {
				Path leaf = Paths.get(filename.group(1)).getFileName();
				if (leaf == null) {
					return null;
				}
				Path target = _folder.resolve(leaf.toString());
				byte[] content = new byte[contentEnd - contentStart];
				System.arraycopy(body, contentStart, content, 0, content.length);
				Files.write(target, content);
				synchronized (this) {
					_received.add(target);
				}
				return target;
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
