package com.telvinia.snapmerchant.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Every socket comes from sslContext rather than from the parent's own setup.
 */
class CustomSSLSocketFactory extends SSLSocketFactory {

	/**
	 * The field is initialised before either constructor body runs. The second constructor
	 * replaces this context with the caller's.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public CustomSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);

		// Null key managers, trust managers and random source make the context use the platform
		// defaults. The truststore is passed only to the parent.
		sslContext.init(null, null, null);
	}

	public CustomSSLSocketFactory(SSLContext context)
			throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException
	{
		// The parent needs a KeyStore argument. Socket creation here does not use it.
		super((KeyStore) null);
		sslContext = context;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException
	{
		// This layers TLS over an existing socket. With autoClose true, closing the TLS socket
		// also closes the underlying one. The parent's host name check then runs on it, as it
		// does on the parent's own layered sockets.
		Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}}
