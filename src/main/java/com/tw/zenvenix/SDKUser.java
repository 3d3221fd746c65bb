/*
 * User adapter for the TWSDK framework that routes login, logout, extra data and exit to the
 * ThirdSDK singleton. Creating it starts SDK initialisation with the parameters held by TWSDK, so
 * a login arriving before that init completes goes through BaseSDK's deferred-login path.
 */
package com.tw.zenvenix;

import android.app.Activity;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserAdapter;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.utils.TWArrays;
import com.tw.zenvenix.control.ThirdSDK;

// 统一SDK 用户接口扩展

public class SDKUser extends TWUserAdapter {

    /**
     * Names reported as supported; calls with other names, such as "pay", get false from
     * isSupportMethod.
     */
    private String[] supportedMethods = {"login", "logout", "submitExtraData", "exit"};

    public SDKUser(Activity context) {
        // Initialisation starts as soon as the adapter is constructed, and the activity argument
        // is not used.
        ThirdSDK.getInstance().initSDK(TWSDK.getInstance().getSDKParams());
    }

    @Override
    public void exit() {
        ThirdSDK.getInstance().exit(); // 调用聚合sdk对应方法接口
    }

    @Override
    public boolean isSupportMethod(String name) {
        // Answers by looking name up in supportedMethods.
        return TWArrays.contain(supportedMethods, name);
    }

    @Override
    public void login() {
        ThirdSDK.getInstance().loginSDK(); // 调用聚合SDK对应方法接口
    }

    @Override
    public void logout() {
        ThirdSDK.getInstance().logoutSDK();
    }

    @Override
    public void submitExtraData(TWUserExtraData userExtraData) {
        ThirdSDK.getInstance().submitExtendData(userExtraData);
    }

}
