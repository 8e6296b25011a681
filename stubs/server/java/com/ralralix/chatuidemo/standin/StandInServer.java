/*
 * Stand-in for the shop's back-end server (https://api.*.example/api.ashx and the floor-map
 * bundle), which can't be had here: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, every host answered
 * alike. The api.ashx methods are ShopBackend's; this class serves the transport and the files.
 */
package com.ralralix.chatuidemo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Paths: /api.ashx (ShopBackend), the floor-map bundle lcdh.zip (built at start from the text files in
 * resources standin/lcdh/, with a Last-Modified header), the app update ralralix.apk (the build's resources
 * apk), /seed/... (a generated solid-colour PNG for the seed data's image paths), uploaded files at the
 * path their upload reply gave, and /__standin/ping.
 *
 * <p>Pure JDK and org.json, no Android: the test runner keeps this package out of the Robolectric
 * sandbox (doNotAcquirePackage), so one instance serves every sandbox of the JVM.
 *
 * <p>Standalone: {@code mvn -q test-compile exec:exec@server} (runs {@link #main}).
 */
public final class StandInServer implements Closeable {
	public static final String MARKER_HEADER = "X-Stand-In";
	public static final String PING_PATH = "/__standin/ping";
	static final String FLOOR_MAP_PATH = "/plugin/upload/web/Shop/lcdh/lcdh.zip";
	static final String[] FLOOR_MAP_PAGES = {"1_daohang1.html", "1_daohang2.html", "1_daohang3.html", "1_daohang-1.html"};

	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService pool;
	private final ShopBackend backend;
	private final byte[] floorMap;
	private final String floorMapModified;

	private StandInServer(HttpServer http, HttpsServer https, ExecutorService pool, ShopBackend backend) throws IOException {
		this.http = http;
		this.https = https;
		this.pool = pool;
		this.backend = backend;
		long now = System.currentTimeMillis() / 1000 * 1000;
		this.floorMap = floorMapZip(now);
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.floorMapModified = f.format(new Date(now));
	}

	/**
	 * Loads the seed data, binds both ports and starts serving. Throws java.net.BindException
	 * ("Address already in use") at once if a port is taken: no retry, no wait.
	 */
	public static StandInServer start(InetAddress bindAddress, int httpPort, int httpsPort,
			Path keyStore, char[] password) throws IOException, GeneralSecurityException {
		warmUpJdkTls();
		SSLContext ssl = serverContext(keyStore, password);
		ShopBackend backend = new ShopBackend();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-handler");
			t.setDaemon(true);
			return t;
		});
		HttpServer http = null;
		HttpsServer https = null;
		StandInServer server;
		try {
			https = (HttpsServer) create(true, bindAddress, httpsPort);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http = create(false, bindAddress, httpPort);
			server = new StandInServer(http, https, pool, backend);
			https.createContext("/", server::handle);
			https.setExecutor(pool);
			http.createContext("/", server::handle);
			http.setExecutor(pool);
		} catch (IOException | RuntimeException e) {
			// HttpServer.create binds immediately: release whatever was bound before failing
			if (https != null) https.stop(0);
			if (http != null) http.stop(0);
			pool.shutdownNow();
			throw e;
		}
		https.start();
		http.start();
		return server;
	}

	/**
	 * Robolectric (ConscryptMode ON, the default) puts Conscrypt first in the JVM-wide provider list. On
	 * JDK 17, SunJSSE's first SSLEngine/SSLSocket runs static initialisers (NamedGroup, SignatureScheme)
	 * that ask the provider list for AlgorithmParameters("EC") for every named curve; Conscrypt's throws
	 * InvalidParameterException on the binary (F2m) curves, and SunJSSE stays broken for the rest of the
	 * JVM (ExceptionInInitializerError, then NoClassDefFoundError: SSLSessionImpl). So run those
	 * initialisers once with Conscrypt taken out of the list, then put it back where it was.
	 */
	static void warmUpJdkTls() throws GeneralSecurityException {
		withoutConscrypt(() -> {
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(null, null, null);
			ctx.createSSLEngine();
		});
	}

	/** What runs while Conscrypt is out of the provider list. */
	interface TlsWork {
		void run() throws GeneralSecurityException;
	}

	/** Runs work with Conscrypt taken out of the provider list, then puts it back where it was. */
	static synchronized void withoutConscrypt(TlsWork work) throws GeneralSecurityException {
		Provider[] providers = Security.getProviders();
		Provider conscrypt = null;
		int position = 0;
		for (int i = 0; i < providers.length; i++) {
			if (providers[i].getName().equals("Conscrypt")) {
				conscrypt = providers[i];
				position = i + 1;
			}
		}
		if (conscrypt != null) Security.removeProvider(conscrypt.getName());
		try {
			work.run();
		} finally {
			if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
		}
	}

	/** HttpServer.create binds at once; its BindException does not say which address, so add it. */
	private static HttpServer create(boolean tls, InetAddress address, int port) throws IOException {
		InetSocketAddress a = new InetSocketAddress(address, port);
		try {
			return tls ? HttpsServer.create(a, 0) : HttpServer.create(a, 0);
		} catch (BindException e) {
			BindException named = new BindException(e.getMessage() + ": " + address.getHostAddress() + ":" + port);
			named.initCause(e);
			throw named;
		}
	}

	/** Server side TLS pinned to the JDK's own provider, whatever Robolectric put first in the provider list. */
	static SSLContext serverContext(Path keyStore, char[] password) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = Files.newInputStream(keyStore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	ShopBackend backend() {
		return backend;
	}

	public InetSocketAddress httpAddress() {
		return http.getAddress();
	}

	public InetSocketAddress httpsAddress() {
		return https.getAddress();
	}

	@Override
	public void close() {
		https.stop(0);
		http.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getRawPath();
			ex.getResponseHeaders().set(MARKER_HEADER, "1");
			if (path.equalsIgnoreCase("/api.ashx")) {
				// the JDK server keeps the request line's bytes as ISO-8859-1 chars: get the UTF-8 text back
				String query = ex.getRequestURI().getRawQuery();
				query = query == null ? "" : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				String reply = backend.handle(query, body, ex.getRequestHeaders().getFirst("Content-Type"),
						ex.getRequestHeaders().getFirst("UUID"));
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(PING_PATH)) {
				send(ex, 200, "text/plain; charset=utf-8", "stand-in".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(FLOOR_MAP_PATH)) {
				ex.getResponseHeaders().set("Last-Modified", floorMapModified);
				send(ex, 200, "application/zip", floorMap);
			} else if (path.equals("/plugin/upload/app/ralralix.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(appPackage()));
			} else {
				byte[] file = path.startsWith("/seed/") ? solidPng(path) : backend.uploaded(path);
				if (file == null) {
					send(ex, 404, "text/plain; charset=utf-8", ("stand-in: nothing at " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, imageType(file), file);
				}
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static String imageType(byte[] file) {
		if (file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) return "image/jpeg";
		if (file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') return "image/png";
		return "application/octet-stream";
	}

	/** The floor-map pages of resources standin/lcdh/, zipped at the top level as the app unpacks them. */
	private static byte[] floorMapZip(long time) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String page : FLOOR_MAP_PAGES) {
				try (InputStream in = StandInServer.class.getResourceAsStream("/standin/lcdh/" + page)) {
					if (in == null) throw new IOException("stand-in: resource standin/lcdh/" + page + " is missing");
					ZipEntry e = new ZipEntry(page);
					e.setTime(time);
					zip.putNextEntry(e);
					zip.write(in.readAllBytes());
					zip.closeEntry();
				}
			}
		}
		return out.toByteArray();
	}

	/** The resources apk the build made, as Robolectric's test_config.properties names it. */
	private static Path appPackage() throws IOException {
		java.util.Properties config = new java.util.Properties();
		try (InputStream in = StandInServer.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return Paths.get(config.getProperty("android_resource_apk"));
	}

	/** A 200x200 PNG of one colour, taken from the path, so each seed image looks different. */
	static byte[] solidPng(String path) throws IOException {
		int size = 200;
		int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
		byte[] row = new byte[1 + size * 3]; // filter byte 0, then RGB pixels
		for (int x = 0; x < size; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) z.write(row);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeAndData = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
		CRC32 crc = new CRC32();
		crc.update(typeAndData);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(typeAndData);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/**
	 * Standalone server. Settings come from system properties (see StandIn): standin.keystore,
	 * standin.password, standin.bind (127.0.0.1), standin.httpPort (80), standin.httpsPort (443).
	 * Runs until killed; exits 2 at once if a port is taken.
	 */
	public static void main(String[] args) throws Exception {
		StandInServer s;
		try {
			s = StandIn.startFromSystemProperties();
			MailStandIn.ensureRunning();
		} catch (IllegalStateException e) {
			System.err.println(e.getMessage());
			System.exit(2);
			return;
		}
		// killing `mvn exec:exec@server` with SIGTERM leaves this forked JVM running (and holding 80/443):
		// stop it by this pid file, e.g. kill $(cat target/standin/server.pid)
		Path pidFile = Paths.get(System.getProperty("standin.pidFile", "target/standin/server.pid"));
		Files.createDirectories(pidFile.toAbsolutePath().getParent());
		Files.write(pidFile, Long.toString(ProcessHandle.current().pid()).getBytes(StandardCharsets.US_ASCII));
		System.out.println("stand-in listening on http://" + fmt(s.httpAddress()) + " and https://" + fmt(s.httpsAddress())
				+ " (keystore " + Paths.get(System.getProperty(StandIn.KEYSTORE_PROP)).toAbsolutePath()
				+ ", pid " + ProcessHandle.current().pid() + " in " + pidFile + ")");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			s.close();
			try {
				Files.deleteIfExists(pidFile);
			} catch (IOException ignored) {
				// best effort
			}
		}, "stand-in-stop"));
		Thread.currentThread().join(); // the HTTP dispatcher threads keep the JVM alive anyway
	}

	private static String fmt(InetSocketAddress a) {
		return a.getAddress().getHostAddress() + ":" + a.getPort();
	}
}
