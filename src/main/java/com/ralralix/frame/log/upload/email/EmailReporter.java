/*
 * Implements ILogUpload by mailing over SMTP, and every setter must be called before sendFile
 * because the settings are read only when a message is built. The listener is called exactly once
 * per file: onError with the exception text if anything from session setup to Transport.send
 * throws, and otherwise onSuceess.
 */
package com.ralralix.frame.log.upload.email;

import android.content.Context;

import com.ralralix.frame.log.upload.ILogUpload;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮件上传日志
 * 
 * Mails a log file as an attachment over SMTP with login (JavaMail); port 465 uses SSL. Sends on
 * the calling thread, so it must not be called on the main thread.
 */
public class EmailReporter implements ILogUpload {

	private final Context context;
	private String receiver;
	private String sender;
	private String sendPassword;
	private String SMTPHost;
	private String port;

	public EmailReporter(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSendPassword(String sendPassword) {
		this.sendPassword = sendPassword;
	}

	public void setSMTPHost(String SMTPHost) {
		this.SMTPHost = SMTPHost;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Subject: the app label and the file name; body: param.
	 */
	@Override
	public void sendFile(File file, String param, OnUploadFinishedListener mOnUploadFinishedListener) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", SMTPHost);
			props.put("mail.smtp.port", port);
			props.put("mail.smtp.auth", "true");
			// Port "465" uses SSL from the start, and any other port must upgrade with STARTTLS;
			// starttls.required makes sending fail rather than log in unencrypted when the server
			// offers no STARTTLS.
			if ("465".equals(port)) {
				props.put("mail.smtp.ssl.enable", "true");
			} else {
				props.put("mail.smtp.starttls.enable", "true");
				props.put("mail.smtp.starttls.required", "true");
			}
			// Session.getInstance makes a new session for each file, so changed settings take
			// effect on the next send.
			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// The sender address is both the login name and the From address.
					return new PasswordAuthentication(sender, sendPassword);
				}
			});
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender));
			// InternetAddress.parse accepts a comma-separated list, so receiver may name several
			// recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver));
			String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			message.setSubject(label + " log " + file.getName(), "UTF-8");
			MimeBodyPart text = new MimeBodyPart();
			text.setText(param, "UTF-8");
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(file);
			MimeMultipart content = new MimeMultipart();
			content.addBodyPart(text);
			content.addBodyPart(attachment);
			message.setContent(content);
			// This blocks until the server accepts the message, or throws, which leads to onError.
			Transport.send(message);
		} catch (Exception e) {
			mOnUploadFinishedListener.onError(e.toString());
			return;
		}
		// onSuceess is called outside the try, so an exception from the listener is not also
		// reported as onError.
		mOnUploadFinishedListener.onSuceess();
	}
}
