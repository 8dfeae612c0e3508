/*
 * Pins the exact URLs and form bodies that ApiRequestFactory builds, with the 32-hex-digit Sign
 * appended last, for map parameters (getRequest) and ordered pairs (getRequest_new). It then runs
 * HttpApiTask against a local JDK HttpServer that gzips its JSON reply, and checks that a task
 * cancelled before run calls neither listener method. map and pairs turn alternating key and value
 * arguments into a HashMap or an ordered list, and body reads a POST's entity back as text.
 * WebApi.setHost points the task at the local server before run is called on the test thread.
 */
package com.zaltaro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltaro.bean.AppMessage;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/** The request signing and encoding of ApiRequestFactory, a gzip reply read back through HttpApiTask, and its cancel. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {

	/**
	 * Never contacted; only the built requests are inspected.
	 */
	private static final String URL = "http://h/x";

	private static HashMap<String, Object> map(String... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		// An odd number of arguments throws ArrayIndexOutOfBoundsException; a repeated key keeps
		// its last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static ArrayList<Pair<String, String>> pairs(String... kv) {
		ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
		// Order and duplicates are kept, and the expected strings below follow that order.
		for (int i = 0; i < kv.length; i += 2) {
			l.add(new Pair<String, String>(kv[i], kv[i + 1]));
		}
		return l;
	}

	private static String body(Object post) throws IOException {
		// The cast fails for a GET request, so this is only used on POST actions.
		return EntityUtils.toString(((HttpPost) post).getEntity());
	}

	@Test
	public void mapActionSignsSortedValues() throws Exception {
		// The values exercise encoding: a space becomes +, + becomes %2B, & becomes %26 and
		// Chinese characters become UTF-8 escapes; capitals sort first, so UserName comes before
		// amount.
		HashMap<String, Object> p = map("amount", "1&2", "timeZ", "8", "UserName", "张 三+", "AppId", "0");
		// GET: keys in String order, values URL-encoded, timeZ left out of the sign.
		assertEquals(URL + "?AppId=0&UserName=%E5%BC%A0+%E4%B8%89%2B&amount=1%262&timeZ=8&Sign=5c71883c5c47a527871af0bba6377017",
				ApiRequestFactory.getRequest(URL, 13, p, "KEY").getURI().toString());
		// Actions 21/22 sign the app key after the values.
		assertTrue(ApiRequestFactory.getRequest(URL, 21, p, "SJKEY").getURI().toString()
				.endsWith("&Sign=8598359c6229a5409594aa51a0f0893c"));
		// No parameters: the sign of the empty string.
		assertEquals(URL + "?Sign=d41d8cd98f00b204e9800998ecf8427e",
				ApiRequestFactory.getRequest(URL, 48, map(), "KEY").getURI().toString());
		// POST: every value is signed, timeZ too, and the app key argument is not.
		assertEquals("A=y&b=x&timeZ=z&Sign=3fb54adfe44eea03344ec6b69ea31ef5",
				body(ApiRequestFactory.getRequest(URL, 0, map("b", "x", "timeZ", "z", "A", "y"), "KEY")));
	}

	@Test
	public void listActionSignsTheAppKeyWithoutSendingIt() throws Exception {
		HashMap<String, String> normal = new HashMap<String, String>();
		normal.put("sex", "1");
		// The extra map's sex=1 is sent ahead of the pairs, the pairs keep their order, and AppKey
		// appears in neither the body nor the query.
		assertEquals("sex=1&AppId=0&RandNum=r1&UserName=%E5%90%8D+%E5%AD%97&Password=pw&Sign=e2ea355262664b0b4f2c267b42eaec13",
				body(ApiRequestFactory.getRequest_new(URL, 5,
						pairs("AppId", "0", "AppKey", "KEY", "RandNum", "r1", "UserName", "名 字", "Password", "pw"), normal)));
		// With a null map the pairs go into a GET query instead.
		assertEquals(URL + "?AppId=0&RandNum=r1&mobileNo=13800138000&Partner=lk&Sign=f08d7eb8b641f6a98576a8df71a87490",
				ApiRequestFactory.getRequest_new(URL, 1,
						pairs("AppId", "0", "AppKey", "KEY", "RandNum", "r1", "mobileNo", "13800138000", "Partner", "lk"), null)
						.getURI().toString());
	}

	@Test
	public void gzipReplyIsUnzippedAndParsed() throws Exception {
		// Port 0 lets the system choose a free port, read back for setHost.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
				// A length of 0 makes the body chunked, since the gzipped size is not known before
				// writing.
				ex.sendResponseHeaders(200, 0);
				OutputStream out = new GZIPOutputStream(ex.getResponseBody());
				out.write("{\"RetCode\":0,\"RetMsg\":\"ok\"}".getBytes("UTF-8"));
				// Closing the gzip stream writes its trailer and closes the response body, which
				// ends the exchange.
				out.close();
			}
		});
		server.start();
		// A one-element array lets the anonymous listener store either the parsed reply or the
		// error code.
		final Object[] got = new Object[1];
		try {
			WebApi.setHost("http://127.0.0.1:" + server.getAddress().getPort());
			// run is called on this thread rather than started, so got is read only after it
			// returns.
			new HttpApiTask(0, new ApiRequestListener() {
				public void onSuccess(Object o) {
					got[0] = o;
				}

				public void onError(int e) {
					got[0] = e;
				}
			}, map("AppId", "0"), "KEY").run();
		} finally {
			// Stopping in finally keeps a failed request from leaving the port bound.
			server.stop(0);
		}
		// On failure the message shows whatever was stored, such as an error code.
		assertTrue("reply: " + got[0], got[0] instanceof AppMessage && ((AppMessage) got[0]).isResult());
		assertEquals("ok", ((AppMessage) got[0]).getMsg());
	}

	@Test
	public void aTaskCancelledBeforeItRunsReportsNothing() {
		final Object[] got = new Object[1];
		HttpApiTask task = new HttpApiTask(0, new ApiRequestListener() {
			public void onSuccess(Object o) {
				got[0] = o;
			}

			public void onError(int e) {
				got[0] = e;
			}
		}, map("AppId", "0"), "KEY");
		// Cancelling before run must keep either listener method from being called, so got stays
		// null.
		task.cancel(true);
		task.run();
		assertNull(got[0]);
	}
}
