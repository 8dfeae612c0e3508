/*
 * Binds a QQ number to the account: the confirm button validates the number and sends a bind
 * request, and the server's reply comes back through the Handler to show a success or failure
 * message. The same button has two roles, decided by view state: while the input is enabled it
 * submits, and after a successful bind (the tips visible and the input disabled) it opens a
 * mailbox login page in AppWebActivity. Returning from that page, or pressing back, finishes with
 * result code 22 and the "result" and "msg" extras.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * Description:QQ绑定
 *
 *
 */
public class QQBindActivity extends Activity implements OnClickListener{

	private Button btnConfirm;
	private EditText edtQQNumber;
	private TextView tvTips;
	private TextView tvDescription;

	
	/**
	 * BIND_SUCCESS and BIND_FAIL are handler message codes, and WEB_QQLOGIN is the request code
	 * for the web page.
	 */
	private static final int BIND_SUCCESS = 0;
	private static final int BIND_FAIL = 1;
	private static final int WEB_QQLOGIN = 2;

	private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
           
        	// The button is re-enabled for every message, but the input stays disabled after a
        	// success, so the next click opens the web page instead of binding again.
        	btnConfirm.setEnabled(true);
            switch (msg.what) {
            case BIND_SUCCESS:
            	tvTips.setVisibility(View.VISIBLE);
    			tvDescription.setVisibility(View.VISIBLE);
    			tvDescription.setText(msg.obj.toString());
    			btnConfirm.setText("登录邮箱");
            	break;
            case BIND_FAIL:
            	tvDescription.setVisibility(View.VISIBLE);
    			tvDescription.setText(msg.obj.toString());
            	edtQQNumber.setEnabled(true);
            	break;
            default:
            	break;
            }
            // Each message is also shown as a toast, so its obj must be a String.
            Toast.makeText(QQBindActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
        }  
  
      };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and content view are set, and the views found, before super.onCreate
		// runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceIdByName(this.getPackageName(), "layout",
				"app_qq_bind"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		edtQQNumber = (EditText) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "edtQQNumber"));
		btnConfirm = (Button) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "btnConfirm"));
		tvTips = (TextView) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "tvTips"));
		tvDescription = (TextView) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "tvDescription"));
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// If the input is disabled and the tips are hidden, a click does nothing; during a request
		// the button itself is disabled.
		if(edtQQNumber.isEnabled()){
			startBindQQ();
		}else if(tvTips.getVisibility() == View.VISIBLE){
		    Intent intent = new Intent(QQBindActivity.this,
		    		AppWebActivity.class);
			Bundle b = new Bundle();
			b.putString("url", "https://w.mail.qq.com/cgi-bin/loginpage");
			intent.putExtras(b);
			startActivityForResult(intent, WEB_QQLOGIN);
		}
		
	}
	
	private void callBack(String status, String msg) {
		System.out.println("callBack:"+status+","+msg);
		Intent i = new Intent();
		i.putExtra("result", status);
		i.putExtra("msg", msg);
		// The custom result code 22 is used instead of RESULT_OK, so callers must check for 22 and
		// read "result" and "msg".
		setResult(22, i);
		finish();
	}
	
	/**
	 * Description:验证
	 * 
	 * @return
	 */
	private boolean verifyQQ() {
		boolean valid = true;
		String qqNumber = edtQQNumber.getText().toString();
		if (TextUtils.isEmpty(qqNumber)) {
			AppConfig.Error(QQBindActivity.this, edtQQNumber,
					"不能为空");
			valid = false;
		} else if (qqNumber.length() < 5){
			AppConfig.Error(QQBindActivity.this, edtQQNumber,
					"格式错误");
			valid = false;
		} 
		return valid;
	}

	/**
	 * Description:绑定QQ
	 */
	private void startBindQQ() {
		if (verifyQQ()) {
			tvDescription.setText("正在申请绑定，请稍后…");
			tvDescription.setVisibility(View.VISIBLE);
			// Disabling both controls blocks a second request until the handler replies.
			btnConfirm.setEnabled(false);
			edtQQNumber.setEnabled(false);
			
			String qqNumber = edtQQNumber.getText().toString();
			ApiSdk.get().startBindQQ(qqNumber,
					new ApiRequestListener() {
						@Override
						public void onSuccess(Object obj) {
							AppSimpleMsg msg = (AppSimpleMsg) obj;
						    int retCode = msg.getRetCode();
						    System.out.println("QQBind"+msg.getMsg());
						    Message message = new Message();
						    // retCode 0 counts as a successful bind, and any other code is a
						    // failure that shows the server's message.
						    switch (retCode) {
					    	case 0:
					    		message.what = BIND_SUCCESS;
						    	message.obj = msg.getMsg();
						    	handler.sendMessage(message);
						    	break;
					    	default:
					    		message.what = BIND_FAIL;
						    	message.obj = msg.getMsg();
						    	handler.sendMessage(message);
						    	break;
						    }
						}

						@Override
						public void onError(int statusCode) {
							System.out.println("QQBind"+statusCode);
							// This is posted as BIND_FAIL, so the handler enables the input again
							// for another try.
							AppConfig.sendData(BIND_FAIL, "网络好像不太给力", handler);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the web page counts as success, whatever its resultCode.
		if(requestCode == WEB_QQLOGIN){
			callBack("success","成功。");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back reports success if a bind already succeeded, otherwise cancellation; callBack
			// finishes the activity, and returning true stops the default back handling.
			if(tvTips.getVisibility() == View.VISIBLE){
				callBack("success","成功。");
			}else{
				callBack("fail","用户取消。");
			}
			break;
		default:
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	
	

}
