/*
 * Stand-in for the app's servers (api.helper.example, zhushouapi.*, market.*, forum/bbs hosts,
 * login.helper.example, members.helper.example, picture hosts) and for the comment SDK's service
 * (cyan.example, the stub CyanSdk's host). Test code only: one small HTTP/1.1
 * server on 127.0.0.1 that the app reaches through the JVM properties http.proxyHost/http.proxyPort,
 * so every request arrives with its absolute URL. Answers are computed per request by StubState
 * from the JSON files in stubs/data/.
 *
 * A plain socket server rather than com.sun.net.httpserver: the JDK's HTTP client sends a URL's
 * non-ASCII characters and spaces as raw bytes, which real servers take but HttpServer refuses (400).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubServer {

	private static StubServer running;

	private final ServerSocket socket;
	private final StubState state;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private StubServer(File dataDir) throws IOException {
		state = new StubState(dataDir);
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						});
					} catch (IOException e) {
						// a failed accept: wait for the next one
					}
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Starts the server once (later calls return the running one) and points the JVM's HTTP proxy
	 * properties at it. Data comes from the directory named by the property stubserver.data, else
	 * stubs/data under the working directory.
	 */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer(new File(System.getProperty("stubserver.data", "stubs/data")));
			} catch (IOException e) {
				throw new IllegalStateException("stub server did not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		return running;
	}

	public static void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Drops everything requests changed (follows, posts, replies, cards, accounts) and the request log. */
	public static synchronized void reset() {
		if (running != null) {
			running.state.reset();
			running.requests.clear();
		}
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The data and in-memory state behind the answers; tests may change it (reset() reloads). */
	public StubState state() {
		return state;
	}

	/** The requests since start or the last reset, oldest first ("GET http://host/path?query"). */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Answers the requests of one connection until it closes (keep-alive). */
	private void serve(Socket client) {
		try {
			client.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				String head = readHead(in);
				if (head == null) {
					break;
				}
				Request req = new Request(head);
				req.parse(new String(in.readNBytes(req.length), StandardCharsets.ISO_8859_1)); // a form body
				requests.add(req.method + " " + req.url);
				StubState.Answer answer;
				try {
					answer = state.answer(req);
				} catch (RuntimeException | org.json.JSONException e) {
					e.printStackTrace();
					answer = new StubState.Answer(500, "text/plain; charset=utf-8",
							String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
				if (answer.status == 404) {
					System.err.println("[stubserver] 404 " + req.url);
				}
				String text = "HTTP/1.1 " + answer.status + (answer.status < 400 ? " OK" : " Error") + "\r\n"
						+ "Content-Type: " + answer.type + "\r\n"
						+ "Content-Length: " + answer.body.length + "\r\n"
						+ "Cache-Control: no-cache\r\n"
						+ (req.close ? "Connection: close\r\n" : "") + "\r\n";
				out.write(text.getBytes(StandardCharsets.ISO_8859_1));
				out.write(answer.body);
				out.flush();
				if (req.close) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/** The request line and headers as ISO-8859-1 text (one char per byte), or null at the end. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		int matched = 0;
		while ((c = in.read()) >= 0) {
			bytes.write(c);
			if (c == '\n' && bytes.size() <= 2) {
				bytes.reset(); // blank lines before a request
				matched = 0;
				continue;
			}
			matched = (c == "\r\n\r\n".charAt(matched)) ? matched + 1 : (c == '\r' ? 1 : 0);
			if (matched == 4) {
				return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/** One request: method, host, path, and the parameters of its query and of its form body. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final String url;
		final boolean close;
		final int length;
		private final Map<String, String> params = new HashMap<String, String>();

		Request(String head) {
			String[] lines = head.split("\r\n");
			String line = lines[0];
			int sp = line.indexOf(' ');
			int version = line.lastIndexOf(" HTTP/");
			method = sp < 0 ? line : line.substring(0, sp);
			String target = sp < 0 ? "/" : line.substring(sp + 1, version > sp ? version : line.length());
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0) {
					headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
				}
			}
			String h = headers.get("host");
			if (target.regionMatches(true, 0, "http://", 0, 7)) {
				target = target.substring(7);
				int end = target.length();
				for (char stop : new char[] { '/', '?' }) {
					if (target.indexOf(stop) >= 0) {
						end = Math.min(end, target.indexOf(stop));
					}
				}
				h = target.substring(0, end);
				target = target.substring(end);
			}
			if (h != null && h.indexOf(':') >= 0) {
				h = h.substring(0, h.indexOf(':'));
			}
			host = h == null ? "" : h.toLowerCase(Locale.ROOT);
			int q = target.indexOf('?');
			path = q < 0 ? (target.isEmpty() ? "/" : target) : target.substring(0, q);
			String query = q < 0 ? null : target.substring(q + 1);
			url = new String(("http://" + host + path + (query == null ? "" : "?" + query)).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8);
			close = "close".equalsIgnoreCase(headers.get("connection"));
			length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			parse(query);
		}

		/** First non-empty parameter among the names, else "". */
		public String get(String... names) {
			for (String name : names) {
				String v = params.get(name);
				if (v != null && v.length() > 0) {
					return v;
				}
			}
			return "";
		}

		public int getInt(int def, String... names) {
			try {
				return Integer.parseInt(get(names).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		private void parse(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq));
				if (key.length() > 0 && !params.containsKey(key)) {
					params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}

		/** %XX and '+' decoded, the bytes read as UTF-8 (a raw byte arrives as one ISO-8859-1 char). */
		private static String decode(String s) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '+') {
					bytes.write(' ');
				} else if (c == '%' && i + 2 < s.length()
						&& Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
					bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					bytes.write(c);
				}
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
