/*
 * Abstract bridge between the TWSDK framework and one third-party SDK: subclasses supply
 * getParams, init, login, logout, pay and getTokenSuccess, and the public *SDK methods log and
 * delegate to them. A shared SDKState value orders the lifecycle (default, initing, inited, login,
 * logined). isInited and isLogined compare ordinals, so the enum order is part of the logic. A
 * login requested before initialisation is remembered in loginAfterInit and replayed at the end of
 * initSDK. The class also holds one exit dialog and one loading dialog and builds the JSON used
 * for third-party login.
 */
package com.tw.zenvenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.eltator.game.sdk.TWAddNewCallBack;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.TWSDKTools;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.statistics.util.Util;

import org.json.JSONObject;

public abstract class BaseSDK {

    /**
     * Global switch read by TwLog; turning it off silences those helpers for every instance, but
     * not the direct Log.i calls in this class.
     */
    public static boolean mLogflag = true;

    /**
     * Set when loginSDK runs before initialisation finishes, so initSDK logs in right after init.
     */
    protected boolean loginAfterInit;
    private AlertDialog.Builder mexitDialog;

    /**
     * This class itself only ever assigns StateLogin, so isInited and isLogined turn true only
     * once state is assigned elsewhere.
     */
    protected SDKState state = SDKState.StateDefault;

    private ProgressDialog loadingDialog = null;

    private boolean isInited() {
        // Any state at or after StateInited counts, so being in the middle of login also reads as
        // initialised.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    private void parseSDKParams(TWSDKParams params) {

        Log.i("eltator", "f get params");

        getParams(params);
    }

    protected void Logi(String logmsg) {
        Log.i("eltator", logmsg);
    }

    public void exit() {
        Log.i("eltator", "f exit sdk");
        showExitDialog();
    }

    protected abstract void getParams(TWSDKParams params);

    protected String getThirdLoginParam(String openId, String access_token, String channelId,
                                        String appId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("openid", openId);
            obj.put("access_token", access_token);
            obj.put("channelId", channelId);
            obj.put("appId", appId);
            obj.put("uuid", Util.getDeviceParams(TWSDK.getInstance().getContext()));
            obj.put("agent_id", CommonFunctionUtils.getAgentId(TWSDK.getInstance().getContext()));
            obj.put("site_id", CommonFunctionUtils.getPlaceId(TWSDK.getInstance().getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // access_token 不写入日志
        TwLog.logi("eltator", "third login param openid:" + openId + " channelId:" + channelId);
        return obj.toString();
    }

    protected abstract void getTokenSuccess();

    protected void hideProgressDialog(Activity activity) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    protected abstract void init();

    public void initSDK(TWSDKParams params) {

        // Parameters are handed to the subclass before init runs, so init can rely on them.
        parseSDKParams(params);

        Log.i("eltator", "f init sdk");

        init();

        // Replays a login request made before initialisation was complete.
        if (loginAfterInit) {
            loginSDK();
        }

    }

    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    protected abstract void login();

    public void loginSDK() {

        Log.i("eltator", "f login sdk");

        // Registered on every call, replacing any earlier callback, so getTokenSuccess runs when
        // TWSDK reports token data after the latest login attempt.
        TWSDK.getInstance().setTokenCallBack(new TWAddNewCallBack.GetTokenData() {
            @Override
            public void onGetTokenData() {
                Log.i("eltator", "f gettoken success");
                getTokenSuccess();
            }
        });

        if (!isInited()) {
            loginAfterInit = true;
            // While an init is already running only the login request is recorded, so init is not
            // started twice.
            if (state != SDKState.StateIniting)
                init();
            return;
        }

        // Without a network the call does nothing further: no state change, no login and no retry.
        if (TWSDKTools.isNetworkAvailable(TWSDK.getInstance().getContext())) {
            state = SDKState.StateLogin;
            login();
        }

    }

    protected abstract void logout();

    public void logoutSDK() {
        Log.i("eltator", "f logout sdk");
        logout();
    }

    protected abstract void pay(TWPayParams params);

    public void paySDK(TWPayParams params) {
        Log.i("eltator", "f pay sdk");
        pay(params);
    }

    protected void showExitDialog() {

        // The builder is kept after the first call, so later calls show a dialog with the same
        // buttons without rebuilding it.
        if (this.mexitDialog != null)
            this.mexitDialog.show();
        else {
            this.mexitDialog =
                    new AlertDialog.Builder(TWSDK.getInstance().getContext()).setTitle("系统提示")
                            .setMessage("确认退出？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ends the whole process right away, with no further lifecycle
                                    // callbacks.
                                    System.exit(0);
                                }
                            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {//返回按钮不做操作，因为会自动关闭dialog
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

            this.mexitDialog.show();
        }
    }

    protected void showProgressDialog(Activity activity, String message) {
        // Only one loading dialog exists at a time; a call while one is showing is ignored and its
        // message is not updated.
        if (this.loadingDialog == null) {
            this.loadingDialog = new ProgressDialog(activity);
            this.loadingDialog.setIndeterminate(true);

            // Neither the back key nor touches outside close it; it goes away only through
            // hideProgressDialog.
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);

            this.loadingDialog.setMessage(message);

            this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });

            this.loadingDialog.show();
        }
    }

    public void submitExtendData(final TWUserExtraData extraData) {
        Log.i("eltator", "f submitExtendData sdk");
    }

    public void switchLogin() {
        Log.i("eltator", "f switchLogin sdk");
        // Runs logout and then a full loginSDK, including the network check and the deferred-login
        // path if not yet initialised.
        logoutSDK();
        loginSDK();
    }

    public enum SDKState {
        StateDefault, StateIniting, StateInited, StateLogin, StateLogined;
    }

    public static class TwLog {
        public static void loge(String tag, String msg) {
            if (mLogflag)
                Log.e(tag, msg);
        }

        public static void logi(String tag, String msg) {
            if (mLogflag)
                Log.i(tag, msg);
        }

        public static void logw(String tag, String msg) {
            if (mLogflag)
                Log.w(tag, msg);
        }
    }
}
