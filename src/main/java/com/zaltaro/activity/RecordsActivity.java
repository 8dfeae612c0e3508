/*
 * Shows the payment records screen, where three tabs (all, successful, failed) drive a ViewPager
 * over three record fragments. onCreate applies a full-screen, title-less window and the layout,
 * then copies chargeList from whichever pay activity instance is set before building the page.
 * initPage looks up views by resource name, creates new fragments and a new adapter, and wires
 * both tab clicks and page swipes to one highlight scheme. Tab clicks move the pager, and page
 * changes recolour the tabs. Because onResume calls initPage again, each resume rebuilds the pager
 * and returns the highlight to the "all" tab.
 */
package com.zaltaro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.adapter.PagerAdapter;
import com.zaltaro.common.Utils;
import com.zaltaro.pay.fragment.RecordAllFragment;
import com.zaltaro.pay.fragment.RecordFaFragment;
import com.zaltaro.pay.fragment.RecordSuFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值记录
 */
public class RecordsActivity extends FragmentActivity implements OnClickListener {
	private ImageView imgBack;
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private RecordAllFragment allFragment;
	private RecordSuFragment suFragment;
	private RecordFaFragment faFragment;
	private TextView allText, successText, failText, tvTitle, tvRight;
	/**
	 * Page order for the adapter, with index 0 as all, 1 as success and 2 as fail. onPageSelected
	 * and onClick rely on this mapping.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * Public field filled in onCreate from the pay activity that started this flow.
	 */
	public Map<String, Double> chargeList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceIdByName(getPackageName(),
				"layout", "app_pay_records"));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// AppPayActivity takes precedence, and ShopAppPayActivity.instance is read only when
		// AppPayActivity.instance is null.
		if (AppPayActivity.instance == null) {
			chargeList = ShopAppPayActivity.instance.chargeList;
		} else {
			chargeList = AppPayActivity.instance.chargeList;
		}

		// Views are not looked up until initPage runs, so no view field may be used before this
		// call.
		initPage();
	}

	private void initPage(){
		imgBack = (ImageView) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "img_back"));
		viewPager = (ViewPager) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "recordsFrame"));
		allText = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "recordsTotal"));
		successText = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "recordsSuccess"));
		failText = (TextView) findViewById(Utils.getResourceIdByName(getPackageName(),
				"id", "recordsFail"));
		tvRight = (TextView)findViewById(Utils.getResourceIdByName(getPackageName(), "id", "tv_right"));
		tvTitle = (TextView)findViewById(Utils.getResourceIdByName(getPackageName(), "id", "tv_title"));

		// Must follow the findViewById calls above, since ResetLayout writes to the three text
		// views.
		ResetLayout();

		imgBack.setOnClickListener(this);
		allText.setOnClickListener(this);
		successText.setOnClickListener(this);
		failText.setOnClickListener(this);
		allText.setSelected(false);
		successText.setSelected(false);
		failText.setSelected(false);
		allText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
				"color", "gray_font_color")));
		successText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
				"color", "gray_font_color")));
		failText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
				"color", "gray_font_color")));
		tvRight.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(Utils.getResourceIdByName(getPackageName(), "string", "app_my_pay_records")));

		allFragment = new RecordAllFragment();
		suFragment = new RecordSuFragment();
		faFragment = new RecordFaFragment();

		// Cleared first because initPage runs on every onResume, and adding to a non-empty list
		// would give the adapter six or more pages.
		list.clear();
		list.add(allFragment);
		list.add(suFragment);
		list.add(faFragment);

		adapter = new PagerAdapter(getSupportFragmentManager(), list);
		// A limit of 3 with only three pages keeps all of them alive, so swiping between tabs does
		// not destroy and recreate fragments.
		viewPager.setOffscreenPageLimit(list.size());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every tab turns gray first, and then only the tab at the new position gets the
				// selected colour, so one tab is highlighted at a time.
				ResetLayout();
				if (position == 0) {
					allText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
							"color", "coupon_navigation_selected")));
					allText.setSelected(true);
					successText.setSelected(false);
					failText.setSelected(false);
				} else if (position == 1) {
					successText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
							"color", "coupon_navigation_selected")));
					allText.setSelected(false);
					successText.setSelected(true);
					failText.setSelected(false);
				} else if (position == 2) {
					failText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
							"color", "coupon_navigation_selected")));
					allText.setSelected(false);
					successText.setSelected(false);
					failText.setSelected(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The page listener is registered after setAdapter, so page 0's highlight is never applied
		// through onPageSelected and is set here by hand.
		allText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
				"color", "coupon_navigation_selected")));
		allText.setSelected(true);
	}

	/**
	 * Paints all three tabs in the gray font colour, without changing their selected state.
	 */
	private void ResetLayout() {
		allText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
				"color", "gray_font_color")));
		successText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
				"color", "gray_font_color")));
		failText.setTextColor(getResources().getColor(Utils.getResourceIdByName(getPackageName(),
				"color", "gray_font_color")));
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name on each click rather than cached, so they follow whatever the
		// resource lookup returns for this package.
		if (v.getId() == Utils.getResourceIdByName(getPackageName(),
				"id", "img_back")) {
			this.finish();
			// Called after finish so the slide animation applies to this activity's exit.
			overridePendingTransition(Utils.getResourceIdByName(getPackageName(),
					"anim", "slide_in_left"), Utils.getResourceIdByName(getPackageName(),
					"anim", "slide_out_right"));
		} else if (v.getId() == Utils.getResourceIdByName(getPackageName(),
				"id", "recordsTotal")) {
			allText.setSelected(true);
			successText.setSelected(false);
			failText.setSelected(false);
			// Changing the page fires onPageSelected, which sets the text colours. This branch
			// only sets the selected flags.
			viewPager.setCurrentItem(0);
		} else if (v.getId() == Utils.getResourceIdByName(getPackageName(),
				"id", "recordsSuccess")) {
			allText.setSelected(false);
			successText.setSelected(true);
			failText.setSelected(false);
			viewPager.setCurrentItem(1);
		} else if (v.getId() == Utils.getResourceIdByName(getPackageName(),
				"id", "recordsFail")) {
			allText.setSelected(false);
			successText.setSelected(false);
			failText.setSelected(true);
			viewPager.setCurrentItem(2);
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds the whole page with fresh fragments on every resume, including the first one
		// right after onCreate.
		initPage();
		super.onResume();
	}
}
