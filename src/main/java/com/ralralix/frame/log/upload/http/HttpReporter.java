package com.ralralix.frame.log.upload.http;

import android.content.Context;

import com.ralralix.frame.log.upload.ILogUpload;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP上传日志
 * 
 * Posts a log file as multipart form data: the file under the file parameter, and the recipient,
 * subject and message text under their parameter names. Success is a 200 reply. Sends on the
 * calling thread, so it must not be called on the main thread.
 */
public class HttpReporter implements ILogUpload {

	private final Context context;
	private String url;
	private String fileParam;
	private String toParam;
	private String to;
	private String titleParam;
	private String bodyParam;

	public HttpReporter(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileParam(String fileParam) {
		this.fileParam = fileParam;
	}

	public void setToParam(String toParam) {
		this.toParam = toParam;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setTitleParam(String titleParam) {
		this.titleParam = titleParam;
	}

	public void setBodyParam(String bodyParam) {
		this.bodyParam = bodyParam;
	}

	/**
	 * Subject: the app label and the file name; message: param.
	 */
	@Override
	public void sendFile(File file, String param, OnUploadFinishedListener mOnUploadFinishedListener) {
		int statusCode;
		try {
			ContentType text = ContentType.create("text/plain", "UTF-8");
			String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.addBinaryBody(fileParam, file);
			builder.addTextBody(toParam, to, text);
			builder.addTextBody(titleParam, label + " log " + file.getName(), text);
			builder.addTextBody(bodyParam, param, text);
			HttpPost post = new HttpPost(url);
			post.setEntity(builder.build());
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(post);
				statusCode = response.getStatusLine().getStatusCode();
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			mOnUploadFinishedListener.onError(e.toString());
			return;
		}
		if (statusCode == 200) {
			mOnUploadFinishedListener.onSuceess();
		} else {
			mOnUploadFinishedListener.onError("HTTP " + statusCode);
		}
	}
}
