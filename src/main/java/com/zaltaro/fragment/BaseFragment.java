/*
 * Shared base for the fragments here. It owns at most one progress dialog at a time, requires the
 * host activity to implement OnSwitchListener when attached, and offers helpers that set a result
 * on the host activity or close it with a slide animation. Subclasses call showProgress when a
 * request starts and disProgress when it ends, and onDestroy dismisses any dialog still showing.
 */
package com.zaltaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;

public class BaseFragment extends Fragment {
	public CustomDialog dialog;

	/**
	 * Any dialog already showing is dismissed first, so the dialog field always refers to the
	 * newest one.
	 */
	public void showProgress(String msg, boolean cancel,ApiAsyncTask task) {
		disProgress();
		dialog = new CustomDialog(getActivity(),
				Utils.getResourceIdByName(getActivity().getPackageName(),
						"style", "MyDialog"), msg,  task);
		// 是否可以按返回键取消
		dialog.setCancelable(cancel);
		dialog.show();
	}

	public void disProgress() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// 宿主Activity实现此接口，用于切换Fragment
	protected OnSwitchListener mListener;

	public interface OnSwitchListener {
		public void onSwitch(Fragment fromFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 宿主Activity必须实现OnSwitchListener
		try {
			mListener = (OnSwitchListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSwitchListener");
		}
	}

	@Override
	public void onDestroy() {
		disProgress();
		super.onDestroy();
	}

	/**
	 * Sets result code 103 with the given credentials as extras but leaves the activity open.
	 */
	public void callBack( String user, String pwd) {
		Intent intent = new Intent();
		intent.putExtra("username", user);
		intent.putExtra("password", pwd);
		getActivity().setResult(103, intent);
	}
	public void exit(){
		getActivity().overridePendingTransition(Utils.getResourceIdByName(getActivity().getPackageName(),
				"anim", "slide_in_left"), Utils.getResourceIdByName(getActivity().getPackageName(),
				"anim", "slide_out_right"));
		getActivity().finish();
	}
}
