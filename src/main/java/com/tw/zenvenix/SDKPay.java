/*
 * Payment adapter for the TWSDK framework that claims support for every method name and forwards
 * each pay request to the ThirdSDK singleton.
 */
package com.tw.zenvenix;

import android.app.Activity;
import android.util.Log;

import com.eltator.game.sdk.TWPay;
import com.eltator.game.sdk.TWPayParams;
import com.tw.zenvenix.control.ThirdSDK;

// 统一SDK 支付接口扩展

public class SDKPay implements TWPay {

    public SDKPay(Activity context) {

    }

    @Override
    public boolean isSupportMethod(String name) {
        // Returns true for any name, including ones this class does not implement.
        return true;
    }

    @Override
    public void pay(TWPayParams payInfo) {
        Log.i("eltator", "tool pay");
        ThirdSDK.getInstance().paySDK(payInfo); // 调用聚合sdk 对应方法接口
    }

}
