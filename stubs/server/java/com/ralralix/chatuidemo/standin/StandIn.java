/*
 * Stand-in for the shop's back-end server (the api.ashx hosts): starts the one StandInServer of the JVM,
 * in-process or checks a standalone one, for tests (StandInRule) and the launcher.
 */
package com.ralralix.chatuidemo.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.json.JSONException;

/**
 * One stand-in server per JVM, shared by every Robolectric sandbox (this package is not acquired by
 * the sandbox class loader, see AppTestRunner), started on first use.
 *
 * <p>-Dstandin.server=in-process (default): bind 127.0.0.1:80 and :443 here; if a port is taken, fail
 * at once with a clear message (and keep failing fast for every later test of this JVM).
 * <br>-Dstandin.server=external: start nothing; a standalone stand-in (mvn exec:exec@server) must answer.
 * <br>Either way one HTTPS round trip with short timeouts checks it first (see probe).
 */
public final class StandIn {
	public static final String MODE_PROP = "standin.server";
	public static final String KEYSTORE_PROP = "standin.keystore";
	public static final String PASSWORD_PROP = "standin.password";
	/** Every host name the app calls (stubs/server/hosts): all must resolve to loopback. */
	public static final String[] HOSTS = {"api.shop.example", "api.mall.example", "api.store.example",
			"api.mall-api.example", "api.market.example", "api.shop-service.example", "api.shopmall.example",
			"m.demandshop.example", "smtp.qq.com"};

	private static StandInServer server;
	private static boolean externalChecked;
	private static RuntimeException failure;

	private StandIn() {
	}

	/** Call from a JUnit rule, a @BeforeClass or the launcher before the app talks to the network. */
	public static synchronized void ensureRunning() {
		if (failure != null) throw failure;
		if (server != null || externalChecked) return;
		try {
			checkJvmSettings();
			if ("external".equals(System.getProperty(MODE_PROP, "in-process"))) {
				probe("-D" + MODE_PROP + "=external, but the stand-in fails the HTTPS check (not running? started before the last"
						+ " mvn clean made new keys?). Start or restart it with `mvn -q test-compile exec:exec@server`");
				externalChecked = true;
			} else {
				server = startFromSystemProperties();
				probe("the in-process stand-in started but fails the HTTPS check");
				MailStandIn.ensureRunning();
			}
		} catch (RuntimeException e) {
			failure = e;
			throw e;
		}
	}

	/**
	 * The validation code Common.SendValidCode last "sent" to this mobile (no SMS gateway exists), or null.
	 * Only for the in-process server; a standalone one prints its codes on its console.
	 */
	public static synchronized String sentValidCode(String mobile) {
		return server == null ? null : server.backend().sentValidCode(mobile);
	}

	/** Sets the version Common.Version answers (the seed's is the app's own). Only for the in-process server. */
	public static synchronized void setAppVersion(String version) throws JSONException {
		server.backend().setAppVersion(version);
	}

	/** Binds 127.0.0.1:80/443 (overridable for experiments: standin.bind, standin.httpPort, standin.httpsPort). */
	public static StandInServer startFromSystemProperties() {
		String ks = System.getProperty(KEYSTORE_PROP);
		String pw = System.getProperty(PASSWORD_PROP);
		if (ks == null || pw == null || !Files.isRegularFile(Paths.get(ks))) {
			throw new IllegalStateException("stand-in: -D" + KEYSTORE_PROP + "=<server.p12> and -D" + PASSWORD_PROP
					+ " must name the keystore that the build generates (mvn generate-test-resources); got " + ks);
		}
		String bind = System.getProperty("standin.bind", "127.0.0.1");
		int httpPort = Integer.getInteger("standin.httpPort", 80);
		int httpsPort = Integer.getInteger("standin.httpsPort", 443);
		try {
			return StandInServer.start(InetAddress.getByName(bind), httpPort, httpsPort, Path.of(ks), pw.toCharArray());
		} catch (BindException e) {
			throw new IllegalStateException("stand-in: cannot bind (" + e.getMessage() + "); it needs " + bind + ":" + httpPort
					+ " and " + bind + ":" + httpsPort + ". Another process holds the port: `ss -ltnp 'sport = :443 or sport = :80'`."
					+ " If it is the standalone stand-in (mvn exec:exec@server), stop it or run with -D" + MODE_PROP
					+ "=external. Binding ports below 1024 also needs root or CAP_NET_BIND_SERVICE.", e);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("stand-in: cannot start: " + e, e);
		}
	}

	/** Guard rails: never let a test reach a real host because the JVM settings are missing. */
	private static void checkJvmSettings() {
		for (String p : new String[] {"jdk.net.hosts.file", "javax.net.ssl.trustStore"}) {
			if (System.getProperty(p) == null) {
				throw new IllegalStateException("stand-in: JVM setting -D" + p + " is missing (surefire argLine / launcher args)");
			}
		}
		for (String h : HOSTS) {
			try {
				InetAddress a = InetAddress.getByName(h);
				if (!a.isLoopbackAddress()) {
					throw new IllegalStateException("stand-in: " + h + " resolves to " + a + ", not loopback: is -Djdk.net.hosts.file in effect?");
				}
			} catch (UnknownHostException e) {
				throw new IllegalStateException("stand-in: " + h + " is not in " + System.getProperty("jdk.net.hosts.file"), e);
			}
		}
	}

	/**
	 * One HTTPS round trip with short timeouts, so that a stand-in (or a foreign process on 443) that
	 * accepts but never answers fails here, clearly, instead of hanging app code that sets no timeouts.
	 * A plain SSLSocket from its own SSLContext: constructing an HttpsURLConnection here would fix
	 * HttpsURLConnection's JVM-wide default socket factory before Robolectric installs Conscrypt.
	 */
	private static void probe(String what) {
		String host = HOSTS[0];
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null); // default trust = -Djavax.net.ssl.trustStore
			try (Socket raw = new Socket()) {
				raw.connect(new InetSocketAddress(host, 443), 2000);
				raw.setSoTimeout(3000);
				try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(raw, host, 443, true)) {
					SSLParameters p = s.getSSLParameters();
					p.setEndpointIdentificationAlgorithm("HTTPS");
					s.setSSLParameters(p);
					s.startHandshake();
					OutputStream out = s.getOutputStream();
					out.write(("GET " + StandInServer.PING_PATH + " HTTP/1.1\r\nHost: " + host
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.flush();
					String response = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
					// header names come back as the JDK server normalises them ("X-stand-in")
					boolean marked = response.toLowerCase(Locale.ROOT).contains(StandInServer.MARKER_HEADER.toLowerCase(Locale.ROOT) + ":");
					if (!response.startsWith("HTTP/1.1 200") || !marked) {
						throw new IOException("not the stand-in: " + response.lines().findFirst().orElse("(empty)"));
					}
				}
			}
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("stand-in: " + what + " (https://" + host + StandInServer.PING_PATH + ": " + e + ")", e);
		}
	}
}
