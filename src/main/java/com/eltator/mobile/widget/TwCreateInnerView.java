/*
 * Factory that turns a numeric page position into the matching inner page view for the given
 * activity. Codes with no case give null. Each view it creates gets its portrait flag from
 * TwChangeCenterView.isPortrait() at creation time.
 */
package com.eltator.mobile.widget;

import android.app.Activity;

import com.eltator.mobile.widget.view.TwInnerBindingPhone;
import com.eltator.mobile.widget.view.TwInnerChangePwdView;
import com.eltator.mobile.widget.view.TwInnerFcmView;
import com.eltator.mobile.widget.view.TwInnerForgetPwdView;
import com.eltator.mobile.widget.view.TwInnerFragementPayCenterView;
import com.eltator.mobile.widget.view.TwInnerPersonalCenterView;
import com.eltator.mobile.widget.view.TwInnerResetPasswordView;
import com.eltator.mobile.widget.view.TwRegisterInnerView;

/**
 * 创建内框view父类
 */
public class TwCreateInnerView
{
    private static final String TAG = "TwCreateInnerView";
  
    public static TwFrameInnerView createInnerView(Activity activity, int position) {
        TwFrameInnerView frameInnerContent = null;
        // Example: 602 builds a TwInnerChangePwdView; 601 has no case and yields null.
        switch (position) {
			case 100:
				frameInnerContent = new TwRegisterInnerView(activity);
				break;
	    	case 600:
	    		frameInnerContent = new TwInnerPersonalCenterView(activity);
	    		break;
			case 602:
				frameInnerContent = new TwInnerChangePwdView(activity);
				break;
			case 603:
				frameInnerContent = new TwInnerBindingPhone(activity);
				break;
			case 604:
				frameInnerContent = new TwInnerForgetPwdView(activity);
				break;
			case 605:
				frameInnerContent = new TwInnerResetPasswordView(activity);
				break;
			case 608:
				frameInnerContent =new TwInnerFcmView(activity);
				break;
			case 9001://收银台
				frameInnerContent = new TwInnerFragementPayCenterView(activity);
				break;
	    	default:
	    		break;
        }
        // Orientation is set only on a created view, so an unknown code still returns null safely.
        if(frameInnerContent!=null){
        	frameInnerContent.setIsPortrait(TwChangeCenterView.isPortrait());
        }
        return frameInnerContent;
    }
}
