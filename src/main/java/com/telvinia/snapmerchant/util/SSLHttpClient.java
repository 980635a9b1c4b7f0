/*
 * Builds an Apache HttpClient whose http scheme uses plain sockets on port 80 and whose https
 * scheme uses CustomSSLSocketFactory on port 443.
 */
package com.telvinia.snapmerchant.util;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 * An Apache HttpClient that makes its HTTPS connections through CustomSSLSocketFactory.
 */
public class SSLHttpClient {

	public HttpClient getHttpClient() throws Exception {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty keystore of the default type, which is handed to
		// CustomSSLSocketFactory.
		trustStore.load(null, null);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new CustomSSLSocketFactory(trustStore), 443));
		BasicHttpParams params = new BasicHttpParams();
		// ThreadSafeClientConnManager lets one returned client be shared across threads.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
