/*
 * Sends SMS text through the default SmsManager and reports outcomes to an
 * OnMessageResultListener. The constructor registers receivers for the sent and delivered
 * broadcasts, and exit unregisters them and stops the timer. send splits the text, sends each part
 * with the shared PendingIntents, and schedules a 5-second check that reports interception if no
 * sent broadcast has set finished by then.
 */
package com.zaltaro.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyMessageSender {
	private OnMessageResultListener listener;
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private Intent sentIntent = new Intent(SENT_SMS_ACTION);
	private PendingIntent sentPI;
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	private Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
	private PendingIntent deliverPI;
	private Timer timer;
	private static final int BE_INTERCEPTED = 0;
	/**
	 * Shared by every part of one send and by the timer thread: any sent broadcast or send error
	 * sets it, so one part's result clears the check for all parts.
	 */
	private boolean finished;
	private BroadcastReceiver deliveredReceiver;
	private BroadcastReceiver sendReceiver;
	private Context context;
	private SmsManager smsManager;
	
	public MyMessageSender(Context context, OnMessageResultListener listener) {
		this.context = context; 
		this.listener = listener;
		
		smsManager = SmsManager.getDefault();
		timer = new Timer();
		startMonitoring();
	}

	public void exit() {
		context.unregisterReceiver(sendReceiver);
		context.unregisterReceiver(deliveredReceiver);
		timer.cancel();
	}
	
	private void startMonitoring() {
		sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		sendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished = true;
				// Every sent broadcast marks finished, even one whose result code is not listed
				// here; such a code produces no listener call.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					System.out.println("短信发送成功");
					listener.onSent();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					listener.onFailed("未指定失败 \n 信息未发出，请重试");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					listener.onFailed("无线连接关闭 \n 信息未发出，请重试");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					listener.onFailed("PDU失败 \n 信息未发出，请重试");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					listener.onFailed("无SIM卡或者无服务");
					break;
				}
			}
		};
		context.registerReceiver(sendReceiver,
				new IntentFilter(SENT_SMS_ACTION));

		deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs once for each delivered part, so a multi-part message can call onReceived
				// more than once.
				listener.onReceived();
			}
		};
		context.registerReceiver(deliveredReceiver,new IntentFilter(DELIVERED_SMS_ACTION));
	}
	public void send(String destinationNo, String content) {

		finished = false;
		// divideMessage splits text longer than one SMS into parts, and each part gets its own
		// sendTextMessage call and its own timeout task.
		List<String> divideContents = smsManager.divideMessage(content);
		for (String text : divideContents) {
			try {
				smsManager.sendTextMessage(destinationNo, null, text,sentPI, deliverPI);
				// 5秒内未收到发送结果，视为被拦截
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (!finished) {
							Message msg = new Message();
							msg.what = BE_INTERCEPTED;
							msg.obj = "短信发送失败，可能被系统或者安全软件拦截。";
							// The timer runs on its own thread, so the failure is routed through
							// handler to reach the listener on the handler's thread.
							handler.sendMessage(msg);
						}
					}
				}, 5000);
			} catch (Exception e) {
				listener.onFailed("短信发送失败，请检查是系统否限制本应用发送短信");
				finished = true;
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created during construction with no Looper argument, so it uses the constructing thread's
	 * Looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BE_INTERCEPTED:
				listener.onFailed((String) msg.obj);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
