/* Stand-in for the app's backend: one server on 127.0.0.1, HTTP :80 (DealRequest.do hosts, image and file hosts, /standin/sms and /standin/table for tests) and HTTPS :443 (api.weibo.com and the DealRequest.do hosts). /standin/stall makes the backend's answers wait, /standin/drop closes the next N requests unanswered; the table "request" keeps each DealRequest.do's cls/method and scheme. */
package com.ixtalor.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StandInServer {
	private static final String STARTED = "standin.started";
	/** The loopback address it listens on (standin.address; stubs/hosts points the app's hosts at 127.0.0.1). */
	public static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");

	private final Backend backend;
	/** Until then DealRequest.do answers wait, as a server that does not answer (GET /standin/stall?seconds=N). */
	private volatile long stalledUntil;
	private final AtomicInteger drops = new AtomicInteger();
	private final Sina sina;

	private StandInServer(Backend backend) {
		this.backend = backend;
		this.sina = new Sina(backend.store);
	}

	/**
	 * The SMS code last issued to phone (Customer/findPassword, Customer/registerCode), or null: from this JVM's system
	 * properties when the server runs here, else asked of the running server (GET http://127.0.0.1/standin/sms?phone=…).
	 */
	public static String smsCode(String phone) {
		String c = System.getProperty("standin.sms." + phone);
		if (c != null)
			return c;
		try (InputStream in = new java.net.URL("http://" + ADDRESS + "/standin/sms?phone=" + java.net.URLEncoder.encode(phone, "UTF-8")).openStream()) {
			String s = new String(read(in), StandardCharsets.UTF_8).trim();
			return s.isEmpty() ? null : s;
		} catch (IOException e) {
			return null;
		}
	}

	/** Starts the server once per JVM (Robolectric sandboxes each load this class, so the guard is a System property). */
	public static void ensureStarted() {
		synchronized (STARTED.intern()) {
			if (System.getProperty(STARTED) != null)
				return;
			try {
				start();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server: " + e, e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		Thread.currentThread().join();
	}

	private static void start() throws Exception {
		StandInServer s = new StandInServer(new Backend(Store.load(new File(System.getProperty("standin.data", "stubs/data.xml")))));
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		});
		InetAddress lo = InetAddress.getByName(ADDRESS);
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
			http.createContext("/", x -> s.serve(x, false));
			http.setExecutor(pool);
			http.start();
		} catch (BindException e) {
			System.err.println("stand-in: port 80 in use, taken as already running");
		}
		String ks = System.getProperty("standin.keystore");
		if (ks == null) {
			System.err.println("stand-in: no standin.keystore, HTTPS not started");
			return;
		}
		try {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
			https.createContext("/", x -> s.serve(x, true));
			https.setExecutor(pool);
			https.start();
		} catch (BindException e) {
			System.err.println("stand-in: port 443 in use, taken as already running");
		}
	}

	private static SSLContext sslContext(String path) throws Exception {
		char[] pw = "standin".toCharArray();
		KeyStore k = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(path)) {
			k.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, pw);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	private void serve(HttpExchange x, boolean https) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			byte[] in = read(x.getRequestBody());
			Map<String, String> p = new LinkedHashMap<String, String>();
			form(p, x.getRequestURI().getRawQuery());
			if (!path.startsWith("/standin/"))
				form(p, new String(in, StandardCharsets.UTF_8));
			if (path.equals("/ajax/DealRequest.do")) {
				long wait = stalledUntil - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
				if (drops.getAndUpdate(n -> Math.max(n - 1, 0)) > 0)
					return;
				backend.store.add("request", new Store.Row().put("request", p.get("method") == null ? p.get("cls") : p.get("cls") + "/" + p.get("method")).put("scheme", https ? "https" : "http"));
				send(x, 200, "text/xml; charset=UTF-8", backend.answer(p, host).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (https && (path.startsWith("/2/") || path.startsWith("/oauth2/"))) {
				String a = sina.answer(x.getRequestMethod(), path, p);
				send(x, 200, a.startsWith("<") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8", a.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/standin/sms")) {
				List<Store.Row> l = backend.store.find("sms", "phone", p.get("phone"));
				send(x, 200, "text/plain; charset=UTF-8", (l.isEmpty() ? "" : l.get(l.size() - 1).get("code")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/standin/stall")) {
				stalledUntil = System.currentTimeMillis() + 1000 * Long.parseLong(p.get("seconds"));
				send(x, 200, "text/plain", new byte[0]);
				return;
			}
			if (path.equals("/standin/drop")) {
				drops.set(Integer.parseInt(p.get("count")));
				send(x, 200, "text/plain", new byte[0]);
				return;
			}
			if (path.equals("/standin/table")) {
				send(x, 200, "text/xml; charset=UTF-8", new Answer("100", "0").objs(backend.store.find(p.get("name"))).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			Store.Row f = file(host, path);
			if (f != null)
				send(x, 200, f.get("type") == null ? "text/plain; charset=UTF-8" : f.get("type"), String.valueOf(f.get("body")).getBytes(StandardCharsets.UTF_8));
			else if (https)
				send(x, 404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8));
			else
				send(x, 200, "image/png", png((host + path).hashCode()));
		} catch (Exception e) {
			send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private Store.Row file(String host, String path) {
		for (Store.Row r : backend.store.find("file", "path", path))
			if (r.get("host") == null || r.get("host").equals(host))
				return r;
		return null;
	}

	private static void form(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			else if (!kv.isEmpty())
				p.put(URLDecoder.decode(kv, "UTF-8"), "");
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(x.getRequestMethod());
		x.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0)
			try (OutputStream o = x.getResponseBody()) {
				o.write(body);
			}
	}

	/** An 8×8 PNG in one colour taken from seed. */
	static byte[] png(int seed) throws IOException {
		int size = 8;
		byte[] rgb = { (byte) (seed >> 16 | 0x40), (byte) (seed >> 8 | 0x40), (byte) (seed | 0x40) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int i = 0; i < size; i++)
					z.write(rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
