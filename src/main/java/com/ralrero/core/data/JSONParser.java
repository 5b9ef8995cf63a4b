/*
 * Sends a form-encoded or multipart body by HTTP POST and parses the UTF-8 reply as a JSONObject
 * or JSONArray. The three public methods differ only in the body they build and the JSON type they
 * expect. All of them go through post, which writes the entity, accepts only status 200, reads the
 * whole reply into memory and disconnects. The exception post throws and any parse error are
 * caught by the public method that called it.
 */
package com.ralrero.core.data;

import com.ralrero.core.Contants;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts a request and parses the JSON reply. Every method blocks, so call it off the UI thread,
 * and returns null on any failure: no connection, an HTTP error or a reply that is not the JSON
 * expected.
 */
public class JSONParser {

	/**
	 * Milliseconds, used for both the connect and the read timeout; the read timeout bounds each
	 * wait for data, so a whole call can take longer than 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	public JSONObject postDataObject(String url, List<NameValuePair> params) {
		try {
			// The params are encoded as UTF-8 form fields; a reply that is an array or plain text
			// fails the JSONObject constructor and ends in the catch below.
			return new JSONObject(post(url, new UrlEncodedFormEntity(params, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONArray postDataArray(String url, List<NameValuePair> params) {
		try {
			return new JSONArray(post(url, new UrlEncodedFormEntity(params, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The multipart entity is sent as built, so its own content type, boundary included, becomes
	 * the request header.
	 */
	public JSONObject postDataObjectWithBitmapData(String url, MultipartEntity entity) {
		try {
			return new JSONObject(post(url, entity));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String post(String url, HttpEntity entity) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The header is taken from the entity because a multipart body can only be split by
			// the server with the boundary named here.
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
			// Any other code, including 201 or 204, is a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[Contants.IO_BUFFER_SIZE];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the reply names.
			return body.toString("UTF-8");
		} finally {
			// Runs after a success and after any throw alike.
			connection.disconnect();
		}
	}
}
