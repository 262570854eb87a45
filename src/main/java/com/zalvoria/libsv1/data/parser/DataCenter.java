/*
 * doPost and doFormPost each pick a content type and body, then hand off to request, which opens
 * an HttpURLConnection to getRequestUrl, applies the connect and read timeouts from LocalSettings,
 * writes the body and parses the reply with DataResult.fromJSON. Any exception on the way, a
 * status other than 200 included, is turned by localError into a result with hasError and
 * localError set and the message from AppException.getErrorString.
 */
package com.zalvoria.libsv1.data.parser;

import com.zalvoria.libsv1.app.AppException;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.settings.AppSettingsAbstract;
import com.zalvoria.libsv1.settings.LocalSettings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a call to the server at "http://" + domain + prefix + path + suffix and reads its JSON
 * envelope into a DataResult. Never throws: a network or parse failure comes back as a local error.
 */
public class DataCenter {

	public static DataResult doPost(String path, byte[] body) {
		return request(path, "application/x-www-form-urlencoded; charset=UTF-8", body, null);
	}

	/** A multipart/form-data post of the parts, with the extra request headers if any. */
	public static DataResult doFormPost(String path, Part[] parts, Map<String, String> headers) {
		// The boundary is four dashes and a random UUID with its dashes taken out, so it is
		// unlikely to occur inside any part's content.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// The whole body is built in memory first, so its length is known for fixed-length
			// streaming.
			Part.writeAll(parts, body, boundary);
		} catch (IOException e) {
			return localError(e);
		}
		return request(path, "multipart/form-data; boundary=" + boundary, body.toByteArray(), headers);
	}

	public static String getRequestUrl(String path) {
		AppSettingsAbstract settings = LocalSettings.getSettings();
		return "http://" + settings.getRequestDomain() + settings.getRequestUrlPrefix() + path
				+ settings.getRequestUrlSuffix();
	}

	private static DataResult request(String path, String contentType, byte[] body,
			Map<String, String> headers) {
		AppSettingsAbstract settings = LocalSettings.getSettings();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getRequestUrl(path)).openConnection();
			conn.setConnectTimeout(settings.getRequestConnTimeoutMs());
			conn.setReadTimeout(settings.getRequestReadTimeoutMs());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Sends a Content-Length and streams the body unbuffered; it has to be set before
			// getOutputStream is called.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// A non-200 status becomes an IOException so it takes the same local-error path as a
			// network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return DataResult.fromJSON(new JSONObject(readAll(conn.getInputStream())));
		} catch (Exception e) {
			return localError(e);
		} finally {
			// disconnect runs after success and after failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		// Reads 4096-byte chunks until read returns -1 and decodes only the whole buffer, so a
		// UTF-8 character split across two chunks stays intact.
		for (int n; (n = in.read(chunk)) != -1; ) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}

	private static DataResult localError(Exception e) {
		DataResult result = new DataResult();
		result.hasError = true;
		result.localError = true;
		result.message = AppException.getErrorString(e);
		return result;
	}
}
