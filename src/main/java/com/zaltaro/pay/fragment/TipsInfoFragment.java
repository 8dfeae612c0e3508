/*
 * Shows a result screen whose text, optional image and result string come from the fragment
 * arguments, with views located by resource name in the host package. The back button hands the
 * stored result string to the pay activity's exit.
 */
package com.zaltaro.pay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.common.Utils;

public class TipsInfoFragment extends Fragment implements View.OnClickListener {
	private String tip;
	private String result;
	private TextView textView;
	private ImageView imageView;
	private Button backButton;
	private boolean isImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(Utils.getResourceIdByName(getActivity()
				.getPackageName(), "layout", "app_pay_tips"), null);
		// Arguments must be supplied before the fragment is shown, since they are read without a
		// null check.
		tip = getArguments().getString("tips");
		result = getArguments().getString("result");
		isImage = getArguments().getBoolean("isImage");
		// Runs before setText because initPage is what assigns textView and imageView.
		initPage(view);
		textView.setText(tip);
		if (!isImage)
			imageView.setVisibility(View.GONE);
		return view;
	}

	private void initPage(View v) {
		textView = (TextView) v.findViewById(Utils
				.getResourceIdByName(getActivity().getPackageName(), "id",
						"text"));
		imageView = (ImageView) v.findViewById(Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "image"));

		backButton = (Button) v.findViewById(Utils.getResourceIdByName(getActivity()
				.getPackageName(), "id", "backGame"));
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id is looked up by name again instead of reading it from backButton.
		if (v.getId() == Utils.getResourceIdByName(
				getActivity().getPackageName(), "id", "backGame")) {
			AppPayActivity.instance.exit(result);
		}

	}

	/**
	 * Returns the same string that the back button passes to exit.
	 */
	public String getResult() {
		return this.result;
	}

}
