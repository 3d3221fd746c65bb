/*
 * Client for the account endpoint at BASE_URL: login, third-party login, logout, registration,
 * password change and reset, and phone binding. Every method follows one path. It signs the
 * request with MD5 of KEY formatted with the app id plus the current millisecond time, builds a
 * form body and posts it through callHttpRequestAndResponse. It then lets transformsException turn
 * non-200 statuses into exceptions and parses the JSON reply into a model. Session-bound calls
 * carry the session id as phpsessid. findPasswordCode returns the whole CommenHttpResult,
 * including a sessionid, while the check and reset calls take a sessionid parameter.
 */
package com.eltator.sdk.net.service;

import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.model.CommenHttpResult;
import com.eltator.sdk.net.model.EncryptType;
import com.eltator.sdk.net.model.LoginReturn;
import com.eltator.sdk.net.model.RegisterModel;
import com.eltator.sdk.net.utilss.MD5;
import com.eltator.sdk.net.utilss.json.JsonUtility;
import com.eltator.sdk.net.utilss.reflection.ReflectionUtils;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 登陆接口
 * 
 */
public class LoginService extends BaseService {

    /**
     * 绑定手机
     *
     * @throws Exception
     */
    public int bindPhone(String appid,String code,String sessionid) throws Exception {
        // One time value feeds both the sign and the time field, so the two always agree.
        long time = System.currentTimeMillis();
        // code, appid and sessionid are appended raw, without encode, exactly as passed.
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY,appid) + time)
                + "&time=" + time
                + "&do=bind_phone"
                + "&os=android"
                + "&code=" + code
                + "&appid=" + appid
                + "&phpsessid="+sessionid;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        // Runs before parsing, so a non-200 reply surfaces as TimeoutException or NetworkException
        // instead of being parsed as JSON.
        transformsException(callResult);
        CommenHttpResult resultRuturn = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), callResult.result);
        // Maps the reply to one int: 1 on success, otherwise the error code. For example, ret 0
        // with error 5 returns 5.
        if (resultRuturn.getRet() == 1) {
            return resultRuturn.getRet();
        } else {
            return resultRuturn.getError();
        }
    }

    /**
     * 绑定手机验证码
     *
     * @throws Exception
     */
    public int bindPhoneCode(String username,String appid,String phone,String sessionid) throws Exception {
        long time = System.currentTimeMillis();
        // uname and phone go through encode, so characters such as & or = cannot split the form
        // body.
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY,appid) + time)
                + "&time=" + time
                + "&do=bind_phone_code"
                + "&os=android"
                + "&uname=" + encode(username)
                + "&phone=" + encode(phone)
                + "&appid=" + appid
                + "&phpsessid="+sessionid;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        CommenHttpResult resultRuturn = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), callResult.result);
        // Same mapping as bindPhone: 1 on success, else error.
        if (resultRuturn.getRet() == 1) {
            return resultRuturn.getRet();
        } else {
            return resultRuturn.getError();
        }
    }
	
	/**
	 * 修改密码
	 * 
	 * @throws Exception
	 */
    public int changePassword(String uname, String pwd, String newpwd,String appId,String sessionid)
            throws Exception {
        long time = System.currentTimeMillis();
        // Old and new passwords are both URL-encoded, so a password containing & or = stays one
        // field value.
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY,appId) + time)
                + "&time=" + time
                + "&do=password"
                + "&os=android"
                + "&uname=" + encode(uname)
                + "&pwd=" + encode(pwd)
                + "&newpwd=" + encode(newpwd)
                + "&appid=" + appId
                +"&phpsessid="+sessionid;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        CommenHttpResult resultRuturn = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), callResult.result);
        if (resultRuturn.getRet() == 1) {
            return resultRuturn.getRet();
        } else {
            return resultRuturn.getError();
        }
    }
	

	/**
	* 重置密码
	* 
	* @throws Exception
	*/
	public int findPassword(String uname, String password, String appId,String sessionid) throws Exception {
        long time = System.currentTimeMillis();
        // The new password travels under the field name newpwd and no old password is sent. The
        // session is identified only by phpsessid.
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY,appId) + time)
                + "&time=" + time
                + "&do=getpwd_mobile_reset"
                + "&uname=" + encode(uname)
                + "&newpwd=" + encode(password)
                + "&appid=" + appId
                + "&os=android"
                + "&phpsessid="+sessionid;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        CommenHttpResult resultRuturn = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), callResult.result);
        // 1 on success, else the server's error code.
        if (resultRuturn.getRet() == 1) {
            return resultRuturn.getRet();
        } else {
            return resultRuturn.getError();
        }
	}
	
	/**
	 * 找回密码
	 * 
	 * @throws Exception
	 */
    public CommenHttpResult findPasswordCode(String uname, String phone,String appId)
            throws Exception {
        // Unlike the other reset calls this sends no phpsessid and returns the whole reply. The
        // caller can then read ret, error, msg and the sessionid taken by findPasswordCodeCheck
        // and findPassword.
        long time = System.currentTimeMillis();
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY, appId) + time)
                + "&time=" + time
                + "&do=getpwd_mobile_code"
                + "&uname=" + encode(uname)
                + "&phone=" + encode(phone)
                + "&appid=" + appId
                + "&os=android";

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        CommenHttpResult resultRuturn = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), callResult.result);
        return resultRuturn;
	}

	/**
	 * Posts the code, appended raw, with the session id. Returns 1 on success or the error code,
	 * mapped as in bindPhone.
	 */
	public int findPasswordCodeCheck(String uname, String code,String appId,String sessionid) throws Exception {
        long time = System.currentTimeMillis();
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY, appId) + time)
                + "&time=" + time
                + "&do=getpwd_mobile_check"
                + "&uname=" + encode(uname)
                + "&code=" + code
                + "&appid=" + appId
                + "&os=android"
                +"&phpsessid="+sessionid;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        CommenHttpResult resultRuturn = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), callResult.result);
        if (resultRuturn.getRet() == 1) {
            return resultRuturn.getRet();
        } else {
            return resultRuturn.getError();
        }
	}
	
	/**
	 * 登陆接口
	 * 
	 * @throws Exception
	 */
	public LoginReturn login(String username, String password,EncryptType encrtpToken,String appId) throws Exception {
        long time = System.currentTimeMillis();
        // encryptUDID runs while this body is built, so a missing key or blank UDID throws before
        // any request. Its Base64 output is URL-encoded because it can hold +, / and =. type is 2
        // only when password has exactly 32 characters, so an 8-character password sends type=1. A
        // null password passes encode as "null" but then throws NullPointerException at length().
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY, appId) + time)
                + "&time=" + time
                + "&do=login"
                + "&uname=" + encode(username)
                + "&pwd=" + encode(password)
                + "&uuid=" + encode(encryptUDID())
                + "&type=" + (password.length() == 32? 2:1)
                + "&appid=" + appId;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        // The whole LoginReturn is returned, so the caller must inspect ret and error itself.
        LoginReturn returnInfo = (LoginReturn) JsonUtility
                .createStrongObjectFromJSON(ReflectionUtils.discoverType(LoginReturn.class), callResult.result);
        return returnInfo;
	}

	/**
	 * 渠道登录验证
	 * 
	 * @throws Exception
	 */
	public LoginReturn thirdLogin(String loginParam, String appId) throws Exception {
        long time = System.currentTimeMillis();
        // loginParam goes through URLEncoder directly rather than encode, so null throws
        // NullPointerException instead of becoming "null". No os or session field is sent.
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY, appId) + time)
                + "&time=" + time
                + "&do=third_login"
                + "&appid=" + appId
                + "&param=" + URLEncoder.encode(loginParam, "UTF-8");

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        LoginReturn returnInfo = (LoginReturn) JsonUtility
                .createStrongObjectFromJSON(ReflectionUtils.discoverType(LoginReturn.class), callResult.result);
        return returnInfo;
	}
	

	/**
	 * 登出接口
	 * 
	 * @throws Exception
	 */
    public int logout(String appId)
            throws Exception {
        long time = System.currentTimeMillis();
        // Only the sign, time, appid and os identify this request; no session id is sent.
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY,appId) + time)
             + "&time=" + time
             + "&do=unlogin"
             + "&&appid=" + appId
             + "&os=android";

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        CommenHttpResult resultRuturn = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), callResult.result);
        // Returns ret as is with no fallback to error, unlike the other int-returning calls.
        return resultRuturn.getRet();
	}
	

	/**
	 * 注册接口
	 * 
	 * @throws Exception
	 */
    public RegisterModel register(String username, String password, HashMap<String, String> stringFields)
            throws Exception {
        // encryptUDID is evaluated inside the body expression, so its IllegalArgumentException
        // stops registration before any request.
        long time = System.currentTimeMillis();
        // All extra fields come from stringFields, and appid feeds both the sign and the appid
        // field. A missing key gives null, which String.format and concatenation write as "null".
        // Map values other than the name and password are appended without encoding, and reg_type
        // is always 1.
        String parameter = "sign=" + MD5.getMD5String(String.format(KEY,stringFields.get("appid")) + time)
                + "&time=" + time
                + "&do=reg"
                + "&uname=" + encode(username)
                + "&pwd=" + encode(password)
                + "&agent_id=" + stringFields.get("agent_id")
                + "&placeid=" + stringFields.get("placeid")
                + "&cplaceid=" + stringFields.get("cplaceid")
                + "&adid=" + stringFields.get("adid")
                + "&appid=" + stringFields.get("appid")
                + "&server_id=" + stringFields.get("server_id")
                + "&uuid=" + encode(encryptUDID())
                + "&reg_type=" + 1;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        // The parsed RegisterModel is returned unchecked; the caller reads ret and error.
        RegisterModel returnInfo = (RegisterModel) JsonUtility
                .createStrongObjectFromJSON(ReflectionUtils.discoverType(RegisterModel.class), callResult.result);
        return returnInfo;
	}
	
}
