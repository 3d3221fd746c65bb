/*
 * Shows the personal-center home page: a logout button plus rows for changing the password,
 * binding a phone and anti-addiction verification, whose status texts come from
 * TwBaseInfo.gSessionObj. Views are looked up in onActivityCreated, and row clicks hand a page
 * code to TwChangeCenterView.toShowNextView. Other screens update the rows through
 * onBindPhoneSucListener and setFcmStuta once those steps succeed.
 */
package com.eltator.mobile.personcenter.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwListeners;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.base.R;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.widget.TwChangeCenterView;

/**个人中心主页面*/
public class TwPersonCenterFrgmentHomePage extends Fragment implements View.OnClickListener, TwListeners.OnBindPhoneSucListener{

	private final String TAG = "TwPersonCenterFrgmentHomePage";
	
	private LinearLayout mChangePwdLayout;
	private LinearLayout mBindPhoneLayout;
	private LinearLayout mFcmLayout;
	private TextView mbindPhoenStatus;
	private TextView mFcmStatus;
	
	
	private static TwPersonCenterFrgmentHomePage mPersonCenterFrgmentHomePage = null;
	/**
	 * One shared instance is created lazily under a class lock and reused, so its view fields
	 * belong to whichever view was created last.
	 */
	public static TwPersonCenterFrgmentHomePage getInstance(){
		synchronized (TwPersonCenterFrgmentHomePage.class) {
			if (mPersonCenterFrgmentHomePage == null) {
				mPersonCenterFrgmentHomePage =  new TwPersonCenterFrgmentHomePage();
			}
		}
		return mPersonCenterFrgmentHomePage;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tw_personcenter_homepage_fragment, null);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		// Setup waits for this callback because initView reads getView(), the view returned by
		// onCreateView.
		super.onActivityCreated(savedInstanceState);

		//初始化界面
		initView(getView());		
	}

	private void initView(View view) {
		//注销
		Button logout = (Button)view.findViewById(R.id.tw_logout_account);//注销
		logout.setText("注销账号");
		logout.setTextSize(20);
		logout.setTextColor(Color.WHITE);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TwPlatform.getInstance().twLogout(getActivity(), new EltaTorCallBackListener.OnCallbackListener() {

                    @Override
                    public void callback(final int state) {
                        // After logout completes the center view is closed, then the float view
                        // teardown and the forwarding of the logout state to the outer listener
                        // run on the UI thread.
                        TwChangeCenterView.back(getActivity());
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                TwFloatView.getInstance().onDestroyFloatView();
                                EltaTorCallBackListener.mOnLoginProcessListener.sendEmptyMessage(state);//分发给外面
                            }
                        });

                    }
                });
				
			}
		});
		//修改密码
		mChangePwdLayout = (LinearLayout)view.findViewById(R.id.tw_personal_center_changepwd_layout);
		mChangePwdLayout.setOnClickListener(this);
		//绑定手机
		mBindPhoneLayout = (LinearLayout)view.findViewById(R.id.tw_personal_center_changebindphone_layout);
		mBindPhoneLayout.setOnClickListener(this);
		//防沉迷
		mFcmLayout = (LinearLayout)view.findViewById(R.id.tw_personal_center_fcm_layout);
		mFcmLayout.setOnClickListener(this);

		//各状态
		mbindPhoenStatus = (TextView)view.findViewById(R.id.tw_personal_center_changebindphone_status);
		mFcmStatus = (TextView)view.findViewById(R.id.tw_personal_center_fcm_status);

		// Only the value "1" counts as bound; the row is then made unclickable so the bind page
		// cannot be opened again.
		if(TwBaseInfo.gSessionObj.getBindPhone().equals("1")){//已绑定
			mbindPhoenStatus.setText("已绑定");
			mBindPhoneLayout.setClickable(false);
		}else{
			mbindPhoenStatus.setText("未绑定");
		}

		// Same rule for anti-addiction: "1" means verified and disables the row.
		if(TwBaseInfo.gSessionObj.getFcm().equals("1")){//已防沉迷认证
			mFcmStatus.setText("已认证");
			mFcmLayout.setClickable(false);
		}else{
			mFcmStatus.setText("未认证");
		}

	}

	@Override
	public void onClick(View v) {
		
		// Views are compared by identity against the rows stored in initView; any other view is
		// ignored.
		if(v==mChangePwdLayout){//修改用户密码
			TwChangeCenterView.toShowNextView(602);//跳到
		}else if(v==mBindPhoneLayout){//绑定手机号码
			TwChangeCenterView.toShowNextView(603);//跳到
		}else if(v==mFcmLayout){//防沉迷认证
			TwChangeCenterView.toShowNextView(608);//跳到
		}
		
	}

	@Override
	public void onBindPhoneSucListener() {//绑定手机成功了
		// Called once binding succeeds; it uses the views set in initView and applies the same
		// bound state as the initial check.
		mbindPhoenStatus.setText("已绑定");
		mBindPhoneLayout.setClickable(false);
	}

    /**防沉迷认证成功修改状态*/
    public void setFcmStuta(){
        // The check makes the call do nothing if the views have not been looked up yet.
        if(mFcmLayout!=null&&mFcmStatus!=null){
            mFcmStatus.setText("已认证");
            mFcmLayout.setClickable(false);
        }
    }

}
