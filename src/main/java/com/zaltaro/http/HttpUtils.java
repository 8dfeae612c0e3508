package com.zaltaro.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP client of each request task and reads reply bodies. Only the HttpClient 4.0
 * API that Android's legacy copy also has is used.
 */
public class HttpUtils {

	private static final int TIMEOUT = 20 * 1000;

	/**
	 * A new client for http and https on every call; its owner shuts its connection manager down.
	 */
	public static HttpClient getHttpsClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", new HttpSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/**
	 * The reply body, unzipped when it is gzip encoded; an empty stream when there is no body.
	 * A read error is rethrown unchecked, so the task reports it as a transport error.
	 */
	public static InputStream getInputStreamResponse(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		try {
			InputStream in = entity.getContent();
			Header encoding = entity.getContentEncoding();
			if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
				in = new GZIPInputStream(in);
			}
			return in;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Plain sockets with the connect and read timeouts of the params. HttpClient 4.5's
	 * PlainSocketFactory calls a HttpConnectionParams method that Android's copy lacks.
	 */
	private static class HttpSocketFactory implements SocketFactory {

		public Socket createSocket() {
			return new Socket();
		}

		public Socket connectSocket(Socket sock, String host, int port,
				InetAddress localAddress, int localPort, HttpParams params)
				throws IOException {
			if (sock == null) {
				sock = createSocket();
			}
			if (localAddress != null || localPort > 0) {
				sock.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
			}
			sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			try {
				sock.connect(new InetSocketAddress(host, port),
						HttpConnectionParams.getConnectionTimeout(params));
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
			}
			return sock;
		}

		public boolean isSecure(Socket sock) {
			return false;
		}
	}
}
