/*
 * Shows an exit confirmation dialog without a title bar and sizes its window to the screen each
 * time it starts. onCreateView inflates the layout and wires both buttons, and onStart then sets
 * the window size from the display metrics.
 */
package com.eltator.mobile.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.eltator.mobile.base.R;

/**
 * Exit confirmation dialog. Only the confirm button reports back to the listener; cancel just
 * closes it. A dialog the system recreates has no listener, and its confirm just closes it too.
 */
public class TwExitDiglogFragment extends DialogFragment {
	private Button mBtnExitSure;
	private Button mBtnExitCancel;
	private TwExitListener mExitListener;

	public interface TwExitListener{
		void exitSuccess(int code);
	}
	public TwExitDiglogFragment() {
	}
	public TwExitDiglogFragment(TwExitListener mExitListener) {
		this.mExitListener = mExitListener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be requested before content is inflated into the dialog,
		// because Android rejects window feature requests after content is added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		 View view = inflater.inflate(R.layout.tw_exit_fragment, container);
		 mBtnExitSure = view.findViewById(R.id.tw_exit_sure);
		 mBtnExitSure.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The dialog is dismissed before the listener runs, so it is already closing when
				 // exitSuccess is called; the listener always receives the code 100001.
				 dismiss();
				 if (mExitListener != null) {
					 mExitListener.exitSuccess(100001);
				 }
			 }
		 });
		 mBtnExitCancel = view.findViewById(R.id.tw_exit_cencal);
		 mBtnExitCancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 dismiss();
			 }
		 });
		 return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if(dialog != null){
			 DisplayMetrics dm = new DisplayMetrics();
			 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			 // Landscape gets half the width and half the height; portrait gets 80% width and 30%
			 // height, so 1080x1920 gives 864x576.
			 if(dm.widthPixels > dm.heightPixels) {
				 dialog.getWindow().setLayout((int)(dm.widthPixels * 0.5), (int)(dm.heightPixels * 0.5));
			 }else{
				 dialog.getWindow().setLayout((int)(dm.widthPixels * 0.8), (int)(dm.heightPixels * 0.3));
			 }
        }
	}
}
