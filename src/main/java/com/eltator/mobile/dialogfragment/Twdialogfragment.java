/*
 * Displays a titleless one-message dialog and resizes its window to the display in onStart, with
 * separate proportions for landscape and portrait.
 */
package com.eltator.mobile.dialogfragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.mobile.base.R;

/**
 * Single-button dialog showing the message passed to the constructor (kept in the arguments, so a
 * recreated dialog shows it too). The button only closes it.
 */
public class Twdialogfragment extends DialogFragment {

	public Twdialogfragment() {
	}

	public Twdialogfragment(String msg) {
		Bundle args = new Bundle();
		args.putString("msg", msg);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		 View view = inflater.inflate(R.layout.tw_pay_intercept, container);
		 TextView tv = (TextView) view.findViewById(R.id.tw_pay_intercept_msg);
		 // The text comes from the "msg" argument stored by the one-argument constructor.
		 tv.setText(getArguments().getString("msg"));
		 Button okButtom = (Button) view.findViewById(R.id.tw_pay_intercept_okButtom);
		 okButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing is the only action; no result is reported to the caller.
				Twdialogfragment.this.dismiss();
			}
		});
		 return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		 DisplayMetrics dm = new DisplayMetrics();
		 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // Landscape uses 60% width and 80% height, so a 1920x1080 screen gives 1152x864; portrait
		 // uses 90% width and 40% height.
		 if(dm.widthPixels > dm.heightPixels) {
			 getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.6), (int)(dm.heightPixels * 0.8));
		 }else{
			 getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.9), (int)(dm.heightPixels * 0.4));
		 }
	}
}
