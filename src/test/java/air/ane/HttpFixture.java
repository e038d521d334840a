package air.ane;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An HTTP server on 127.0.0.1 that answers each path it is given with a status and a body, others with 404, after a delay. */
public class HttpFixture {
	private final HttpServer server;
	private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();

	public HttpFixture() throws IOException {
		// Port 0 lets the system pick a free port, so parallel runs don't clash; url() reads the
		// port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Every request is counted, including ones answered 404.
			requests.merge(path, 1, Integer::sum);
			Object[] answer = answers.getOrDefault(path, new Object[] { 404, new byte[0], -1L });
			try {
				Thread.sleep(200); // a network's delay: the app's service connection comes first, as on a device
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// For this server a length of -1 means no body and 0 means a chunked body of any
			// length.
			exchange.sendResponseHeaders((Integer) answer[0], (Long) answer[2]);
			// a body shorter than declared fails here, and the server drops the connection
			try (OutputStream out = exchange.getResponseBody()) {
				out.write((byte[]) answer[1]);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Answers path with status and body, declaring declaredLength bytes. */
	public void serve(String path, int status, byte[] body, long declaredLength) {
		answers.put(path, new Object[] { status, body, declaredLength });
	}

	public void serve(String path, int status, byte[] body) {
		// An empty body declares -1, so the response has no body rather than an open chunked one.
		serve(path, status, body, body.length == 0 ? -1 : body.length);
	}

	public int requests(String path) {
		return requests.getOrDefault(path, 0);
	}

	public void stop() {
		server.stop(0);
	}
}
