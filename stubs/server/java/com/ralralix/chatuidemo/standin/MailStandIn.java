/*
 * Stand-in for the SMTP mail server the crash reports go to (smtp.qq.com:465, SMTP over SSL; SplashActivity's
 * EmailReporter), which can't be had here. It is GreenMail's SMTPS server on 127.0.0.1:465 with the build's
 * stand-in key (-Dstandin.keystore / -Dstandin.password), reached through the same hosts file as the back-end
 * stand-in. It accepts any sender login and keeps every mail it receives.
 */
package com.ralralix.chatuidemo.standin;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

public final class MailStandIn {

	/** The port the app's EmailReporter is set to (SplashActivity.initEmailReporter). */
	public static final int PORT = 465;

	private static GreenMail greenMail;

	private MailStandIn() {
	}

	/** Starts the mail stand-in once per JVM; later calls do nothing. */
	public static synchronized void ensureRunning() {
		if (greenMail != null) {
			return;
		}
		String keyStore = System.getProperty("standin.keystore");
		String password = System.getProperty("standin.password");
		if (keyStore == null || password == null) {
			throw new IllegalStateException("mail stand-in: -Dstandin.keystore and -Dstandin.password are not set");
		}
		// GreenMail's SMTPS serves the key of this key store (PKCS12, the JVM's default type)
		System.setProperty("greenmail.tls.keystore.file", keyStore);
		System.setProperty("greenmail.tls.keystore.password", password);
		jdkTlsFactory();
		GreenMail server = new GreenMail(new ServerSetup(PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		server.start();
		greenMail = server;
	}

	/**
	 * GreenMail's SMTPS makes its socket factory once, from the JVM's "TLS" SSLContext, and adds anonymous cipher
	 * suites to it. Robolectric puts Conscrypt first among the providers, which refuses those suites, so the
	 * factory is made here with Conscrypt out of the list: it is then the JDK's (SunJSSE, warmed up as the
	 * back-end stand-in's is).
	 */
	private static void jdkTlsFactory() {
		try {
			StandInServer.withoutConscrypt(() -> {
				StandInServer.warmUpJdkTls();
				DummySSLServerSocketFactory.getDefault();
			});
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("mail stand-in: the JDK's TLS does not start: " + e, e);
		}
	}

	/** Every mail received so far, oldest first, each as its whole MIME text (headers and body). */
	public static synchronized List<String> receivedMails() {
		List<String> mails = new ArrayList<String>();
		if (greenMail != null) {
			for (MimeMessage message : greenMail.getReceivedMessages()) {
				mails.add(GreenMailUtil.getWholeMessage(message));
			}
		}
		return mails;
	}
}
