/*
 * Runs one API call on the calling thread and reports the outcome to a listener. run builds the
 * request either through ApiRequestFactory.getRequest_new with signParam and normalParam for a
 * fixed set of actions, or through getRequest with parameter and appKey for the rest, so the
 * constructor used must match the action. The response is parsed by
 * ApiResponseFactory.handleResponse; non-200 statuses and exceptions come back as Integer codes,
 * which onPostExecute routes to onError, while other results go to onSuccess. cancel aborts the
 * request, shuts down the client and clears the listener so a later onPostExecute returns without
 * calling it.
 */
package com.zaltaro.http;

import android.util.Pair;

import com.zaltaro.common.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpApiTask extends ApiAsyncTask {
	private final static String LOGTAG = "HttpApiTask";
	private int action;
	/**
	 * Volatile because cancel may null it from another thread while run is in progress.
	 */
	private volatile ApiRequestListener listener;
	private HashMap<String, Object> parameter;
	private String appKey;
	/**
	 * Returned for every exception in doInBackground, not only timeouts; as 0 it is not 200, so it
	 * ends in onError(0).
	 */
	public static final int TIMEOUT_ERROR = 0;
	public static final int BUSSINESS_ERROR = 1;

	Object result = null;
	/**
	 * Shut down at the end of every run and in cancel, so one instance's client serves a single
	 * request.
	 */
	private HttpClient client;
	HttpResponse response = null;
	HttpUriRequest request = null;

	public HttpApiTask(int action, ApiRequestListener listener,
			HashMap<String, Object> param, String appKey) {
		super();
		this.action = action;
		this.listener = listener;
		this.parameter = param;
		this.appKey = appKey;

		// This constructor leaves signParam and normalParam null, so it suits only actions outside
		// the signed list in doInBackground.
		client = HttpUtils.getHttpsClient();
	}
	
	private ArrayList<Pair<String, String>> signParam;
	private HashMap<String, String> normalParam;

	public HttpApiTask(int action, ApiRequestListener listener,
			ArrayList<Pair<String, String>> signParam,
			HashMap<String, String> normalParam) {
		super();
		this.action = action;
		this.listener = listener;
		this.signParam = signParam;
		this.normalParam = normalParam;
		// Here parameter and appKey stay null; use it only for the actions that doInBackground
		// sends through getRequest_new.
		client = HttpUtils.getHttpsClient();
	}
	
	@Override
	public void run() {
		// Both steps run on the thread calling run, with no hand-off to another thread.
		onPostExecute(doInBackground());
	}

	private Object doInBackground() {
		String actionUrl = WebApi.getApiUrl(action);
		BuildConfig.Log.v(LOGTAG, "url:" + actionUrl);
		try {

			// 这些接口使用带签名参数的新请求方式
			if (action == WebApi.ACTION_LOGON
					|| action == WebApi.ACTION_TESTPLAY
					|| action == WebApi.ACTION_REGISTER
					|| action == WebApi.ACTION_BIND
					|| action == WebApi.ACTION_GETREGSMSCODE
					|| action == WebApi.ACTION_MOBILEREGISTER
					|| action == WebApi.ACTION_GETUSERBINDINFO
					|| action == WebApi.ACTION_GET_VERIFYCODE
					|| action == WebApi.ACTION_CHECK_VERIFYCODE
					|| action == WebApi.ACTION_CHANGE_LOGIN_PASSWORD) {
				request = ApiRequestFactory.getRequest_new(actionUrl, action,
						signParam, normalParam);
			} else {
				request = ApiRequestFactory.getRequest(actionUrl, action,
						parameter, appKey);
			}

			response = client.execute(request);

			int code = response.getStatusLine().getStatusCode();
			// Any status other than 200, e.g. 404, is returned as the Integer code, and
			// onPostExecute passes that code to onError.
			if (HttpStatus.SC_OK != code) {
				BuildConfig.Log.e(LOGTAG, "http code error:" + code);
				request.abort();
				return code;
			}

			// The body is read here, before the finally block, which then only drains what
			// remains.
			result = ApiResponseFactory.handleResponse(action, response);

			return result;
		} catch (Exception e) {
			BuildConfig.Log.e(LOGTAG, "TIMEOUT_ERROR");
			e.printStackTrace();
			return TIMEOUT_ERROR;
		} finally {
			// The finally runs on success, on an error status and on an exception alike, aborting
			// the request, consuming the entity and shutting down the connection manager.
			if (request != null) {
				request.abort();
			}
			if (response != null) {
				try {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						entity.consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			client.getConnectionManager().shutdown();
		}

	}

	private void onPostExecute(Object result) {
		// Read once, so a cancel on another thread can't clear it between the check and the call.
		ApiRequestListener listener = this.listener;
		if (listener == null) {
			return;
		}

		// Integer results are error codes from doInBackground or handleResponse; a code of 200
		// passes handleResult and falls through to onSuccess.
		if (result instanceof Integer) {
			Integer errCode = (Integer) result;
			if (!handleResult(errCode)) {
				System.out.println("error code: " + errCode);
				listener.onError(errCode);
				return;
			}
		}

		listener.onSuccess(result);

	}

	/**
	 * 处理异常
	 * 
	 * @param code
	 * @return 状态码为200时返回 true
	 */
	private boolean handleResult(int code) {
		boolean ok = true;
		// Only 200 counts as success; -1, 0 and every other status return false.
		switch (code) {
		case HttpStatus.SC_OK:
			ok = true;
			BuildConfig.Log.v(LOGTAG, "http code ok:" + code);
			break;
		default:
			ok = false;
			break;
		}

		return ok;
	}

	@Override
	public void cancel(boolean mayInterruptIfRunning) {
		BuildConfig.Log.v(LOGTAG, "onCancelled");
		// Null until run has built it; the client's shut-down manager then stops the request.
		if (request != null) {
			request.abort();
		}
		// Runs even while request is still null; mayInterruptIfRunning is not consulted.
		client.getConnectionManager().shutdown();

		// After this, an onPostExecute that has not yet read the listener returns without a
		// callback.
		listener = null;
	}

}
