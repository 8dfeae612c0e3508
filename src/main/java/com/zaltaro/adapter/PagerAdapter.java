package com.zaltaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments. A FragmentPagerAdapter, because it hands the shown page
 * setUserVisibleHint(true), which is when the records tabs load.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public PagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
