/*
 * Shared base for the SDK's HTTP services, extending HttpUtility with the endpoint constants, the
 * KEY sign format and three helpers. Subclasses build a form body and post it with the inherited
 * callHttpRequestAndResponse. They pass the result to transformsException and only then parse the
 * body. encode and encryptUDID prepare individual field values before they are concatenated into
 * that body.
 */
package com.eltator.sdk.net.service;

import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.HttpUtility;
import com.eltator.sdk.net.context.ApplicationContext;
import com.eltator.sdk.net.exception.NetworkException;
import com.eltator.sdk.net.exception.TimeoutException;
import com.eltator.sdk.net.utilss.Base64;
import com.eltator.sdk.net.utilss.RuntimeContext;
import com.eltator.sdk.net.utilss.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.crypto.Cipher;

public class BaseService extends HttpUtility {
	

    /**
     * Format string with one %s slot: callers fill it with an app id via String.format and append
     * the current time before hashing, so each sign depends on both values.
     */
    public static final String KEY = "SIGN_KEY_PLACEHOLDER#%s#SIGN_KEY_PLACEHOLDER";

    
    protected static final String BASE_URL = "http://api.sdk.example/passport.php";//登录、注册等接口
    protected static final String DATAS_URL = "http://www.example/api/mobile/sdk_passport.php";
    protected static final String PHONE_URL = "http://api.sdk.example/passport.php";
    protected static final String PAY_WFT_WAY = "http://api.sdk.example/p_change.php";
    protected static final String BASE_DATAUP_URL = "http://api.sdk.example/user/getUserInfo/";
    protected static final String BASE_PLATFORMSTATE = "http://api.sdk.example/state.php";
    protected static final String UPDATA_USERAPPINFO = "http://msdk.example/getAppList.php";
    
    protected static final String BASE_PAY_URL = "http://pay.example/api/sdk_v4/index.php";
    /**
     * 获取手机加密串
     */
    protected String encryptUDID() throws Exception {
        // Both checks run before any cipher work, so a missing key or blank UDID fails with
        // IllegalArgumentException before anything is encrypted or sent.
        if (ApplicationContext.shareContext().privateKey == null) throw new IllegalArgumentException("私钥不能为空");
        if (StringHelper.isBlank(ApplicationContext.shareContext().UDID)) throw new IllegalArgumentException("UDID不能为空");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, ApplicationContext.shareContext().privateKey);
        // A single doFinal means the UDID bytes, taken in the platform default charset, must fit
        // one RSA block. With PKCS#1 padding that is the key length in bytes minus 11, for example
        // 117 bytes for a 1024-bit key.
        byte[] outbyte = cipher.doFinal(ApplicationContext.shareContext().UDID.getBytes());
        RuntimeContext.writeDebugMsg("GameSDK", new String(outbyte));
        String encrypted = Base64.encode(outbyte);
        RuntimeContext.writeDebugMsg("GameSDK", "encrypted:" + encrypted);
        return encrypted;
    }


    /**
     * 表单值编码（null 照旧写作 "null"）
     */
    protected static String encode(String value) {
        try {
            // Every JVM must support UTF-8, so the catch is not expected to run. For example, "a
            // b&c" becomes "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 异常转换
     */
    protected void transformsException(HttpCallResult result) throws Exception {
        // Any status other than 200 throws. 408 becomes TimeoutException, and anything else, such
        // as 500, becomes NetworkException carrying both status and body.
        if(result.state != 200){
            if(result.state==HttpURLConnection.HTTP_CLIENT_TIMEOUT)throw new TimeoutException();
            throw new NetworkException("服务器异常:"+result.state+"|result:"+result.result);
        }
    }
}
