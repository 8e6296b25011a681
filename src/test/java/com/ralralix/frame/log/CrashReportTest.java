package com.ralralix.frame.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.activity.hxchat.SplashActivity;
import com.ralralix.chatuidemo.standin.MailStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Crash reports: a crash is saved by the handler the splash installs, and mailed at the next start. */
public class CrashReportTest extends AppTest {

	@Test
	public void aCrashIsSavedAndMailedAtTheNextStart() throws Exception {
		// the splash sets up LogReport (crash handler, log folder, mail upload) when it is created
		Robolectric.buildActivity(SplashActivity.class).create();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the report");
		});
		crashing.start();
		crashing.join();
		File[] saved = new File(LogReport.getInstance().getROOT()).listFiles();
		assertEquals(1, saved.length);
		assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("crash for the report"));

		// the next start mails it to the crash-report address and then deletes it
		Robolectric.buildActivity(SplashActivity.class).create();
		waitUntil("the crash mail", () -> MailStandIn.receivedMails().stream()
				.anyMatch(m -> m.contains(saved[0].getName()) && m.contains("To: crash-report@mail.example")));
		waitUntil("the sent log deleted", () -> !saved[0].exists());
	}
}
