/*
 * A transparent ImageView acts as a draggable floating icon. onTouchEvent moves it through the
 * WindowManager while no menu is open, and it treats a press that moves at most 5 px as a tap that
 * toggles a menu. land() picks the right-hand or left-hand button layout from the icon's screen
 * position and shows it in a new PopupWindow. Each button opens AppWebActivity with a URL from
 * AppTouchUrl, after which the menu closes and the icon is hidden through AppSdk. popupWindow and
 * params are static, so all instances share one menu and one layout-params object.
 */
package com.zaltaro.assitive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.AppWebActivity;
import com.zaltaro.common.Utils;

/**
 * @ClassName: Assitive
 * @Description: 悬浮窗实现 PS:悬浮窗的LAYOUT 自动获取屏幕宽度 不需要写死切换宽度，请勿修改
 */
public class Assitive extends ImageView implements View.OnClickListener {

	private final String TAG = Assitive.class.getSimpleName();
	private LayoutInflater inflater;
	private int screenheight;
	private int screenwidth;
	private float dpi;
	/**
	 * curP.x is the finger's offset from the icon's left edge; ACTION_UP subtracts it from the raw
	 * x to get the icon's screen position.
	 */
	PointF downP = new PointF();
	PointF curP = new PointF();

	/**
	 * Shared by every instance; land() replaces it each time a menu is shown, so any earlier
	 * reference goes stale.
	 */
	public static PopupWindow popupWindow;
	/**
	 * updatePosition writes x and y here and applies them to this view.
	 */
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();

	private Context mcontext;
	/**
	 * 屏幕X点
	 */
	private float x;
	/**
	 * 屏幕Y点
	 */
	private float y;
	/**
	 * 按下X点
	 */
	private float startX;
	/**
	 * 按下Y点
	 */
	private float startY;

	/**
	 * 按下时 手指X坐标
	 */
	private float downRawX;
	/**
	 * 按下时 手指Y坐标
	 */
	private float downRawY;
	/**
	 * 监听控件左边的值
	 */
	private float left;
	/**
	 * 监听控件右边的值
	 */
	private float right;
	/**
	 * 窗口管理器
	 */
	private WindowManager wm;
	/**
	 * 右边的View
	 */
	private View viewRight;

	/**
	 * 左边的View
	 */
	private View viewLeft;
	/**
	 * 右边的游戏按钮
	 */
	public Button rightGameBtn;

	/**
	 * 右边的游戏礼包按钮
	 */
	public Button rightGiftBtn;

	/**
	 * 右边的账户按钮
	 */
	public Button rightUserBtn;

	/**
	 * 右边的客户服务按钮
	 */
	public Button rightServiceBtn;

	/**
	 * 左边的游戏按钮
	 */
	public Button leftGameBtn;

	/**
	 * 左边的游戏礼包按钮
	 */
	public Button leftGiftBtn;

	/**
	 * 左边的账户按钮
	 */
	public Button leftUserBtn;

	/**
	 * 左边的客户服务按钮
	 */
	public Button leftServiceBtn;

	/**
	 * 工具栏的高度初始化赋值
	 */
	public static int TOOL_BAR_HIGH = 0;

	/**
	 * 位置参数
	 */
	private int mState = 0;

	private LinearLayout client;

	private LinearLayout clientOne;

	/**
	 * state becomes the x offset used when the menu is shown against a screen edge. manager
	 * supplies the screen size and density and later receives the position updates.
	 */
	public Assitive(Context context, int state, WindowManager manager) {
		super(context);
		// Alpha 0 makes the background fully transparent, so only the drawable is visible.
		setBackgroundColor(Color.argb(0, 255, 255, 255));
		Drawable drawable = context.getResources().getDrawable(
				Utils.getResourceIdByName(context.getPackageName(), "drawable",
						"app_point"));
		setImageDrawable(drawable);
		inflater = LayoutInflater.from(context);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; land() compares it with the icon's left edge.
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
		dpi = dm.density;
		mcontext = context;
		mState = state;
		wm = manager;
		initWindow();
	}

	/*
	 * 初始化参数
	 */
	private void initWindow() {
		// Both menus are inflated once and reused; land() wraps whichever side fits in a fresh
		// PopupWindow.
		viewRight = inflater.inflate(Utils.getResourceIdByName(
				mcontext.getPackageName(), "layout", "app_point_right"), null);
		viewLeft = inflater.inflate(Utils.getResourceIdByName(
				mcontext.getPackageName(), "layout", "app_point_left"), null);

		rightGameBtn = (Button) viewRight.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"RightGame"));
		rightGiftBtn = (Button) viewRight.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"RightGift"));
		rightUserBtn = (Button) viewRight.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"RightAccount"));
		rightServiceBtn = (Button) viewRight.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"RightService"));

		leftGameBtn = (Button) viewLeft.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"LeftGame"));
		leftGiftBtn = (Button) viewLeft.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"LeftGift"));
		leftUserBtn = (Button) viewLeft.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"LeftAccount"));
		leftServiceBtn = (Button) viewLeft.findViewById(Utils
				.getResourceIdByName(mcontext.getPackageName(), "id",
						"LeftService"));
		// 按钮点击事件初始化
		rightGameBtn.setOnClickListener(this);
		rightGiftBtn.setOnClickListener(this);
		rightUserBtn.setOnClickListener(this);
		rightServiceBtn.setOnClickListener(this);

		leftGameBtn.setOnClickListener(this);
		leftGiftBtn.setOnClickListener(this);
		leftUserBtn.setOnClickListener(this);
		leftServiceBtn.setOnClickListener(this);

		// Gives onTouchEvent a non-null menu to query before the first tap; land() builds the one
		// that is actually shown.
		popupWindow = new PopupWindow(viewRight, 300, 100);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		// y and downRawY both subtract TOOL_BAR_HIGH, so the tap test and the new window y use the
		// same offset.
		y = event.getRawY() - TOOL_BAR_HIGH;
		curP.x = event.getX();
		curP.y = event.getY();
		Log.d(TAG, "------X: " + x + "------Y:" + y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The finger's offset inside the icon; updatePosition subtracts it so the icon does
			// not jump to put its corner under the finger.
			startX = event.getX();
			startY = event.getY();
			downP.x = event.getX();
			downP.y = event.getY();
			downRawX = event.getRawX();
			downRawY = event.getRawY() - TOOL_BAR_HIGH;
			break;
		case MotionEvent.ACTION_UP:
			// Icon's left edge on screen, for example a raw x of 500 with a 20 px offset gives
			// 480.
			left = x - curP.x;
			// Up within 5 px on both axes counts as a tap: down at (100,200) and up at (103,198)
			// toggles the menu, while up at (110,200) is handled as a drag.
			if (Math.abs(downRawX - event.getRawX()) <= 5
					&& Math.abs(downRawY - (event.getRawY() - TOOL_BAR_HIGH)) <= 5) {
				togglePopWindow();
			} else {
				// 如果这时PopupWindow 没有显示，就移动当前view
				if (!popupWindow.isShowing()) {
					updatePosition();
					startY = 0;
					startX = 0;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Both raw coordinates must differ from the down point, so a move that keeps one of
			// them exactly unchanged does not reposition the icon.
			if (!popupWindow.isShowing() && downRawX != event.getRawX()
					&& downRawY != y) {
				updatePosition();
			}
			break;
		default:
			break;
		}
		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * 更新悬浮窗体位置
	 */
	private void updatePosition() {
		// The finger's screen point minus its grab offset: a finger at (500,300), grabbed 20,10
		// into the icon, gives params (480,290).
		params.x = (int) (x - startX);
		params.y = (int) (y - startY);
		// The view must already be attached to wm, otherwise WindowManager throws.
		wm.updateViewLayout(this, params);
	}

	/**
	 * 控制 PopupWindow 显示隐藏
	 */
	private void togglePopWindow() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			land();
		}
	}

	/**
	 * @title:land
	 * @Description: 朝向判断 右边4个 ， 左边4个点
	 */
	public void land() {
		// An icon in the left half (left at most half the width) opens the right-hand menu; for
		// example, width 1080 and left 480 choose viewRight.
		if (left <= screenwidth / 2) {
			// Height is 45 dp rounded to pixels: density 2 gives (int)90.5 = 90.
			popupWindow = new PopupWindow(viewRight, ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (dpi * 45 + 0.5F));
			// If 294 dp or less remains to the right, the menu drops below the icon. At density 2
			// the limit is 588 px, so width 1080 with left 500 (580 px free) drops down.
			if (screenwidth - left <= (int) (294 * dpi + 0.5)) {
				popupWindow.showAsDropDown(this);
			} else {
				popupWindow.showAtLocation(Assitive.this, Gravity.LEFT, mState, 0);
			}
		} else {
			popupWindow = new PopupWindow(viewLeft, ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (dpi * 45 + 0.5F));
			// On the right half, less than 257 dp to the icon's left also falls back to a
			// drop-down; at density 3 the limit is 771, so left 700 drops down.
			if (left < (int) (257 * dpi + 0.5F)) {
				popupWindow.showAsDropDown(this);
			} else {
				popupWindow.showAtLocation(Assitive.this, Gravity.RIGHT, mState, 0);
			}
		}
	}

	/*
	 * 按钮点击 事件处理函数
	 */
	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click, and the left and right buttons for the same
		// section open the same URL.
		int id = v.getId();
		AppTouchUrl appUrl = new AppTouchUrl();

		if (id == Utils.getResourceIdByName(mcontext.getPackageName(), "id",
				"RightGame")) {
			turnToActivity(appUrl.gameUrl);
		} else if (id == Utils.getResourceIdByName(mcontext.getPackageName(),
				"id", "RightGift")) {
			turnToActivity(appUrl.giftUrl);
		} else if (id == Utils.getResourceIdByName(mcontext.getPackageName(),
				"id", "RightAccount")) {
			turnToActivity(appUrl.accountUrl);
		} else if (id == Utils.getResourceIdByName(mcontext.getPackageName(),
				"id", "RightService")) {
			turnToActivity(appUrl.serviceUrl);
		} else if (id == Utils.getResourceIdByName(mcontext.getPackageName(),
				"id", "LeftGame")) {
			turnToActivity(appUrl.gameUrl);
		} else if (id == Utils.getResourceIdByName(mcontext.getPackageName(),
				"id", "LeftGift")) {
			turnToActivity(appUrl.giftUrl);
		} else if (id == Utils.getResourceIdByName(mcontext.getPackageName(),
				"id", "LeftAccount")) {
			turnToActivity(appUrl.accountUrl);
		} else if (id == Utils.getResourceIdByName(mcontext.getPackageName(),
				"id", "LeftService")) {
			turnToActivity(appUrl.serviceUrl);
		}
		// Runs after every click, even when no id matched: the menu closes with the icon. Clearing
		// isShow also stops AppService from showing the icon again.
		popupWindow.dismiss();
		AppSdk.isShow = false;
		AppSdk.icon.setVisibility(View.GONE);
	}

	private void turnToActivity(String url) {
		// The cast to Activity throws when mcontext is not an Activity; the catch then only prints
		// it, after the activity has already been started.
		try {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("type", 0);
			// NEW_TASK allows starting from a non-Activity context, and SINGLE_TOP reuses an
			// instance that is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(mcontext, AppWebActivity.class);
			mcontext.startActivity(intent);
			((Activity) mcontext).overridePendingTransition(Utils
					.getResourceIdByName(mcontext.getPackageName(), "anim",
							"slide_in_right"), Utils.getResourceIdByName(mcontext.getPackageName(), "anim","slide_in_left"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
