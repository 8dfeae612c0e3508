/*
 * A full-screen, titleless dialog that shows a text with two buttons, or one confirm button, and
 * hands left and right clicks to a TaskDialogInterface, while its close image dismisses it. Style,
 * layout and view ids are resolved by name through Utils.getResourceIdByName, so the package must
 * provide a "Transparent" style, a "task_dialog" layout and the four ids. The window is sized in
 * the constructors; views are created later in onCreate.
 */
package com.zaltaro.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TaskDialog extends Dialog implements android.view.View.OnClickListener {
	public interface TaskDialogInterface {
		void onLeftButtonClick(View v);

		void onRightButtonClick(View v);
	}

	private String text = "";
	private LayoutInflater inflater;
	private Context context;
	private TaskDialogInterface listener;
	private Button btnLeft;
	private Button btnRight;
	private ImageView imgClose;
	private TextView tvText;

	private boolean oneButton;
	/**
	 * Runs the three-argument constructor first, then sets oneButton for onCreate to read and
	 * sizes the window again.
	 */
	public TaskDialog(Context context, String text, boolean oneButton, TaskDialogInterface listener) {
		this(context, text, listener);
		this.oneButton = oneButton;
		initDialog();
	}

	public TaskDialog(Context context, String text, TaskDialogInterface listener) {
		super(context, Utils.getResourceIdByName(context.getPackageName(),"style", "Transparent"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.text = text;
		initDialog();
	}

	private void initDialog() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Height is 80% and width 64% of the display, truncated; a 1920 by 1080 display gives 1536
		// by 691.
		p.height = (int) (d.getHeight() * 0.8);
		p.width = (int) (d.getWidth() * 0.64);
		getWindow().setAttributes(p);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = inflater.inflate(Utils.getResourceIdByName(context.getPackageName(),"layout", "task_dialog"), null);
		this.setContentView(view);

		tvText = (TextView) findViewById(Utils.getResourceIdByName(context.getPackageName(),"id", "tv_text"));
		btnLeft = (Button) findViewById(Utils.getResourceIdByName(context.getPackageName(),"id", "btn_left"));
		btnRight = (Button) findViewById(Utils.getResourceIdByName(context.getPackageName(),"id", "btn_right"));
		imgClose = (ImageView)findViewById(Utils.getResourceIdByName(context.getPackageName(),"id", "img_dialog_close"));

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		imgClose.setOnClickListener(this);

		tvText.setText(this.text);
		// One-button mode hides the right button and relabels the left, so only onLeftButtonClick
		// can fire.
		if(oneButton) {
			btnRight.setVisibility(View.GONE);
			btnLeft.setText("确定");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The buttons leave the dialog open and let the listener decide; only the close image
		// dismisses it.
		if (id == btnLeft.getId()) {
			listener.onLeftButtonClick(v);

		} else if (id == btnRight.getId()) {
			listener.onRightButtonClick(v);
		} else if(id == imgClose.getId()) {
			this.dismiss();
		}
	}

}
