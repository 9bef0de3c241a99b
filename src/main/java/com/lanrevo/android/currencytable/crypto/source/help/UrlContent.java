package com.lanrevo.android.currencytable.crypto.source.help;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads the body of a URL. The system property "exchange.base", when set, points every address
 * at that server: https://HOST/path?query is read as BASE/HOST/path?query.
 */
public class UrlContent {
	private static final UrlContent INSTANCE = new UrlContent();
	private Context context;

	public static UrlContent getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The body, or null on any failure.
	 */
	public String readContent(String url) {
		String base = System.getProperty("exchange.base");
		if (base != null) {
			url = base + "/" + url.substring(url.indexOf("://") + 3);
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
