/*
 * Stand-in of WeChat's OAuth server (the sign-in service behind WebApi actions 42 and 43) for this
 * project; it is not the real service. An HTTPS server on 127.0.0.1:443 that the fixed host name
 * api.weixin.qq.com reaches through the test JVM's hosts file (stubs/server/hosts); its key pair is
 * the one javax.net.ssl.keyStore names (made by the build), and the client trusts it through
 * javax.net.ssl.trustStore. It exchanges an auth code, once, for a token of the WeChat user signed
 * in on this phone (one per appid, made at its first code) and answers that user's profile for the
 * token, in the JSON the client parses (errcode/errmsg on a refusal).
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatOAuthServer {

	public static class User {
		public String openid, unionid, nickname, headimgurl;
	}

	private final HttpsServer server;
	/** The user signed in on this phone, per appid. */
	private final Map<String, User> users = new HashMap<String, User>();
	/** Codes already exchanged, with the user each one was issued to. */
	private final Map<String, User> codes = new HashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();

	public WeChatOAuthServer() throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"));
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The user that this code was exchanged for, or null. */
	public synchronized User userOf(String code) {
		return codes.get(code);
	}

	private void serve(HttpExchange ex) throws IOException {
		String body;
		int status = 200;
		try {
			JSONObject reply = answer(ex.getRequestURI().getPath(), BackendServer.parse(ex.getRequestURI().getRawQuery()));
			body = reply == null ? null : BackendServer.ascii(reply.toString());
			if (body == null) {
				status = 404;
				body = "not found";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e);
		}
		BackendServer.send(ex, status, "application/json; charset=utf-8", body);
	}

	private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
		if (path.equals("/sns/oauth2/access_token")) {
			String code = p.get("code");
			if (!"authorization_code".equals(p.get("grant_type"))) {
				return error(40002, "invalid grant_type");
			}
			if (code == null || code.isEmpty()) {
				return error(41008, "missing code");
			}
			if (codes.containsKey(code)) {
				return error(40163, "code been used");
			}
			User u = users.get(p.get("appid"));
			if (u == null) {
				u = new User();
				u.openid = newId();
				u.unionid = newId();
				u.nickname = "微信用户" + u.openid.substring(0, 4);
				u.headimgurl = "http://wx.qlogo.example/" + u.openid + "/0";
				users.put(p.get("appid"), u);
			}
			codes.put(code, u);
			String token = newId();
			tokens.put(token, u);
			return new JSONObject().put("access_token", token).put("expires_in", 7200)
					.put("refresh_token", newId()).put("openid", u.openid).put("scope", "snsapi_userinfo")
					.put("unionid", u.unionid);
		}
		if (path.equals("/sns/userinfo")) {
			User u = tokens.get(p.get("access_token"));
			if (u == null) {
				return error(40001, "invalid credential, access_token is invalid or not latest");
			}
			if (!u.openid.equals(p.get("openid"))) {
				return error(40003, "invalid openid");
			}
			return new JSONObject().put("openid", u.openid).put("nickname", u.nickname).put("sex", 0)
					.put("province", "").put("city", "").put("country", "").put("headimgurl", u.headimgurl)
					.put("privilege", new JSONArray()).put("unionid", u.unionid);
		}
		return null;
	}

	private static JSONObject error(int errcode, String errmsg) throws JSONException {
		return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
