/*
 * Shows the user's coupons in a three-page swipeable pager, with one CouponFragment per coupon
 * state and three header tabs above it. The tabs and pages stay in step both ways: a tab click
 * selects the tab and moves the pager, and a swipe reaches onPageSelected, which updates which tab
 * is selected. Every view, drawable and color is looked up by resource name at runtime through
 * Utils, so the layout "app_pay_records" must define each id used here.
 */
package com.zaltaro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.adapter.PagerAdapter;
import com.zaltaro.common.Utils;
import com.zaltaro.pay.fragment.CouponFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:优惠券
 * 
 * 
 */
public class MyCoupon extends FragmentActivity implements OnClickListener,
		OnPageChangeListener {

	/**
	 * The order of this list fixes the page index: 0 is "noUseI", 1 is "used" and 2 is "noUseO",
	 * matching the tab indices used in onPageSelected and onClick.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private PagerAdapter adapter;
	private int colorSelected;
	private int colorNotSelected;

	private TextView tvNotUsed;
	private TextView tvHasBeenUsed;
	private TextView tvOverdue;
	private TextView tvTitle;
	private ImageView ivBack;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceIdByName(this.getPackageName(),
				"layout", "app_pay_records"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		init();
	}

	private void init() {
		tvNotUsed = (TextView) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "recordsTotal"));
		tvHasBeenUsed = (TextView) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "recordsSuccess"));
		tvOverdue = (TextView) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "recordsFail"));
		ivBack = (ImageView) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "img_back"));
		mViewPager = (ViewPager) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "recordsFrame"));
		// The right-hand header view is hidden without a null check, so the layout must contain
		// "tv_right".
		findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "tv_right")).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(Utils.getResourceIdByName(
				this.getPackageName(), "id", "tv_title"));
		tvTitle.setText(Utils.getStringRes("app_my_coupons"));
		// The three fragments are the same class and differ only in the "state" argument each one
		// is given.
		Bundle bundle1 = new Bundle();
		bundle1.putString("state", "noUseI");
		CouponFragment couponFragment0 = new CouponFragment();
		couponFragment0.setArguments(bundle1);

		Bundle bundle2 = new Bundle();
		bundle2.putString("state", "used");
		CouponFragment couponFragment1 = new CouponFragment();
		couponFragment1.setArguments(bundle2);

		Bundle bundle3 = new Bundle();
		bundle3.putString("state", "noUseO");
		CouponFragment couponFragment2 = new CouponFragment();
		couponFragment2.setArguments(bundle3);

		list.add(couponFragment0);
		list.add(couponFragment1);
		list.add(couponFragment2);

		// The adapter shows the list's fragments in list order, so changing the list order also
		// changes the meaning of the tab indices.
		adapter = new com.zaltaro.adapter.PagerAdapter(
				getSupportFragmentManager(), list);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);

		tvNotUsed.setOnClickListener(this);
		tvHasBeenUsed.setOnClickListener(this);
		tvOverdue.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		// The casts to Integer throw ClassCastException if the lookup returns anything other than
		// a boxed int.
		colorSelected = (Integer) Utils.getResourceByName(this, "color",
				"record_success_text");
		colorNotSelected = (Integer) Utils.getResourceByName(this, "color",
				"gray_font_color");

		tvNotUsed.setBackgroundResource((Utils.getResourceId(this, "drawable",
				"record_head_bounds_style")));
		tvHasBeenUsed.setBackgroundResource((Utils.getResourceId(this,
				"drawable", "record_head_bounds_style")));
		tvOverdue.setBackgroundResource((Utils.getResourceId(this, "drawable",
				"record_head_bounds_style")));
		tvNotUsed.setText("未使用");
		tvHasBeenUsed.setText("已使用");
		tvOverdue.setText("已过期");
		// Only the first tab starts selected, matching the pager's initial item 0; the pager does
		// not report this initial page through onPageSelected.
		tvNotUsed.setSelected(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Positions outside 0 to 2 leave the tab selection as it is; with three pages, none occur.
		switch (position) {
		case 0:
			tvNotUsed.setSelected(true);
			tvHasBeenUsed.setSelected(false);
			tvOverdue.setSelected(false);
			break;
		case 1:
			tvNotUsed.setSelected(false);
			tvHasBeenUsed.setSelected(true);
			tvOverdue.setSelected(false);
			break;
		case 2:
			tvNotUsed.setSelected(false);
			tvHasBeenUsed.setSelected(false);
			tvOverdue.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The ids are resolved again on every click and compared with the clicked view's id; only
		// one branch can match.
		int id_recordsTotal = Utils.getResourceIdByName(this.getPackageName(),
				"id", "recordsTotal");
		int id_recordsSuccess = Utils.getResourceIdByName(this.getPackageName(),
				"id", "recordsSuccess");
		int id_recordsFail = Utils.getResourceIdByName(this.getPackageName(),
				"id", "recordsFail");
		int id_img_back = Utils.getResourceIdByName(this.getPackageName(),
				"id", "img_back");

		if (id == id_recordsTotal) {
			tvNotUsed.setSelected(true);
			tvHasBeenUsed.setSelected(false);
			tvOverdue.setSelected(false);
			// setCurrentItem fires onPageSelected only when the page actually changes, which then
			// applies the same selection again; the explicit setSelected calls keep the tabs right
			// even when the current tab is clicked.
			mViewPager.setCurrentItem(0);
		}
		if (id == id_recordsSuccess) {
			tvNotUsed.setSelected(false);
			tvHasBeenUsed.setSelected(true);
			tvOverdue.setSelected(false);
			mViewPager.setCurrentItem(1);
		}
		if (id == id_recordsFail) {
			tvNotUsed.setSelected(false);
			tvHasBeenUsed.setSelected(false);
			tvOverdue.setSelected(true);
			mViewPager.setCurrentItem(2);
		}
		if (id == id_img_back) {
			finish();
		}
	}

}
