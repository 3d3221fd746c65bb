/*
 * Client for payment and platform-state requests, reached through one shared instance from
 * getInstance. The three upload calls build the same signed body, differing only in the do value,
 * and post it to BASE_PAY_URL. A reply body that is null or not starting with { returns null
 * before any status check; otherwise a non-200 status throws and the JSON is parsed. The
 * platform-flag calls sign with second-based time and return the raw body unchecked. getPayResult
 * and getThirdOrderId check the status and return the body as an int or as text.
 */
package com.eltator.sdk.net.service;

import com.eltator.mobile.log.Log;
import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.model.RechargeWebJavaBean;
import com.eltator.sdk.net.utilss.MD5;
import com.eltator.sdk.net.utilss.json.JsonUtility;
import com.eltator.sdk.net.utilss.reflection.ReflectionUtils;

public class PayService extends BaseService {

    private static PayService mInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static PayService getInstance() {
        if (mInstance == null) {
            mInstance = new PayService();
        }
        return mInstance;
    }

    /**
     * Posts the pay fields with do=heepay_upmp; username and ext are URL-encoded, the other values
     * appended raw.
     */
    public RechargeWebJavaBean UpmpUpload(String appid, String platform, String serverid, String paymoney, String usernmae, String agentid,
                                          String corpsid, String ext, String placeid)
            throws Exception {
        long time = System.currentTimeMillis();

        // Sign hashes KEY formatted with appid plus the millisecond time, and that same time
        // closes the body as the time field.
        String prame = "sign=" + MD5.getMD5String(String.format(KEY, appid) + time)
                + "&do=heepay_upmp"
                + "&appid=" + appid
                + "&serverid=" + serverid
                + "&os=android"
                + "&paymoney=" + paymoney
                + "&username=" + encode(usernmae)
                + "&agentid=" + agentid
                + "&corpsid=" + corpsid
                + "&ext=" + encode(ext)
                + "&placeid=" + placeid
                + "&time=" + time;

        Log.i("gamesdk", "UpmpUpload--parameter : " + prame);
        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_PAY_URL, "utf8", prame,
                HttpMethod.POST);
        Log.i("gamesdk", "UpmpUpload--result.result : " + callResult.result);
        
        // A null body, or one not starting with {, returns null before the status check. For
        // example, an HTML page with status 500 yields null rather than NetworkException, so
        // callers must handle null.
        if(callResult.result == null || !callResult.result.startsWith("{")){
        	return null;
        }

        // Reached only for bodies that look like JSON; such a body with a non-200 status still
        // throws here.
        transformsException(callResult);
        return (RechargeWebJavaBean) JsonUtility
                .createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), callResult.result);
    }

    /**
     * Same flow as UpmpUpload, with do=heepay_alipay.
     */
    public RechargeWebJavaBean alipayUpload(String appid, String platform, String serverid, String paymoney, String usernmae, String agentid,
                                            String corpsid, String ext, String placeid)
            throws Exception {
        long time = System.currentTimeMillis();

        String prame = "sign=" + MD5.getMD5String(String.format(KEY, appid) + time)
                + "&do=heepay_alipay"
                + "&appid=" + appid
                + "&serverid=" + serverid
                + "&os=android"
                + "&paymoney=" + paymoney
                + "&username=" + encode(usernmae)
                + "&agentid=" + agentid
                + "&corpsid=" + corpsid
                + "&ext=" + encode(ext)
                + "&placeid=" + placeid
                + "&time=" + time;

        Log.i("gamesdk", "alipayUpload--parameter : " + prame);
        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_PAY_URL, "utf8", prame,
                HttpMethod.POST);
        Log.i("gamesdk", "alipayUpload--result.result : " + callResult.result);
        
        if(callResult.result == null || !callResult.result.startsWith("{")){
        	return null;
        }

        transformsException(callResult);
        return (RechargeWebJavaBean) JsonUtility
                .createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), callResult.result);
    }

    public String getChargePlatformFlag(String appid, String platform, String usernmae, String agentid, String siteid) {
        // Time is in seconds here, so 12345678 ms becomes 12345. The sign hashes appid, time and
        // platform concatenated, without KEY.
        long time = System.currentTimeMillis()/1000;
        String prame = "sign=" + MD5.getMD5String(appid+time+platform)
                + "&do="+ "pay"
                + "&appid="+appid
                + "&platform="+platform
                + "&time="+time
                +"&uname="+encode(usernmae)
                +"&agent_id=" + agentid
                +"&site_id=" + siteid;

        // No transformsException call: the raw body comes back whatever the status, for the caller
        // to interpret.
        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_PLATFORMSTATE, "utf8", prame,
                HttpMethod.POST);

        return callResult.result;
    }

    /**
     * Same as getChargePlatformFlag but with do=login and no uname field.
     */
    public String getLoginPlatformFlag(String appid, String platform, String agentid, String siteid) {
        long time = System.currentTimeMillis()/1000;
        String prame = "sign=" + MD5.getMD5String(appid+time+platform)
                + "&do="+ "login"
                + "&appid="+appid
                + "&platform="+platform
                + "&time="+time
                + "&agent_id=" + agentid
                +"&site_id=" + siteid;
        Log.i("gamesdk", "parameter : " +prame);
        Log.i("gamesdk", "BASE_PLATFORMSTATE : " +BASE_PLATFORMSTATE);
        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_PLATFORMSTATE, "utf8", prame,
                HttpMethod.POST);

        return callResult.result;
    }

    public int getPayResult(String orderId)
            throws Exception {
        long time = System.currentTimeMillis();
        // Sign hashes the KEY text as written, followed by the millisecond time, and the request
        // goes to BASE_URL rather than BASE_PAY_URL.
        String parameter = "sign=" + MD5.getMD5String(KEY + time)
                + "&time=" + time
                + "&do=getorderresult"
                + "&orderid=" + orderId;

        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameter,
                HttpMethod.POST);
        transformsException(callResult);
        // The body must be a bare integer. Anything else, including surrounding whitespace or a
        // null body, throws NumberFormatException.
        return Integer.parseInt(callResult.result);
    }


    public String getThirdOrderId(String appid, String cdkey,String agent_id,String order_id,String getOrderUrl) throws Exception {

        // Sign is MD5 of the appID=, channelID= and extension= pairs joined without separators,
        // with cdkey appended. For example, appid 7, agent_id 3, order_id A1 and cdkey k hash
        // "appID=7channelID=3extension=A1k". Only extension is URL-encoded in the body.
        String prame = "sign=" + MD5.getMD5String("appID="+appid+"channelID="+agent_id+"extension="+order_id+cdkey)
                + "&appID="+appid
                + "&channelID="+agent_id
                + "&extension="+encode(order_id);

        Log.i("gamesdk", "parameter : " +prame);
        Log.i("gamesdk", "url : " +getOrderUrl);
        // Posts to the URL the caller passes in, not to one of the BaseService constants.
        HttpCallResult callResult = this.callHttpRequestAndResponse(getOrderUrl, "utf8", prame,
                HttpMethod.POST);

        // The status is checked, and the raw body is then returned unparsed.
        transformsException(callResult);
        Log.i("gamesdk", "result.result : " +callResult.result);
        return callResult.result;
    }

    /**
     * Same flow as UpmpUpload, with do=wap_xw; a null or non-JSON body likewise returns null.
     */
    public RechargeWebJavaBean wechatUpload(String appid, String platform, String serverid, String paymoney, String usernmae, String agentid,
                                        String corpsid, String ext, String placeid)
            throws Exception {
        long time = System.currentTimeMillis();

        String prame = "sign=" + MD5.getMD5String(String.format(KEY,appid)+time)
                + "&do="+"wap_xw"
                + "&appid="+appid
                + "&serverid="+serverid
                + "&os=android"
                + "&paymoney="+paymoney
                + "&username="+encode(usernmae)
                + "&agentid="+agentid
                + "&corpsid="+corpsid
                + "&ext="+encode(ext)
                + "&placeid="+placeid
                + "&time="+time;

        Log.i("gamesdk", "wechatUpload--parameter : "+prame);
        HttpCallResult callResult = this.callHttpRequestAndResponse(BASE_PAY_URL, "utf8", prame,
                HttpMethod.POST);
        Log.i("gamesdk", "wechatUpload--result.result : "+callResult.result);
        
        if(callResult.result == null || !callResult.result.startsWith("{")){
        	return null;
        }

        transformsException(callResult);
        return (RechargeWebJavaBean) JsonUtility
                .createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), callResult.result);
    }
}
