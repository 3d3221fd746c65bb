/*
 * Builds signed requests for a set of server endpoints, sends them through the inherited
 * callHttpRequestAndResponse, passes each result to transformsException and maps the JSON body
 * onto a bean type found by reflection. Most signs come from APPSIGN: the app id is filled in, a
 * timestamp is appended and the MD5 is taken. The same timestamp is sent as the time field.
 * Synchronous methods return the bean or let the exception reach the caller. The Handler-based
 * methods repeat these steps on a new thread and post exactly one Message, carrying either the
 * success flag with the bean or the error flag. Every caller shares the single instance from
 * getInstance.
 */
package com.eltator.sdk.net.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.HttpUtility.HttpMethod;
import com.eltator.sdk.net.context.ApplicationContext;
import com.eltator.sdk.net.model.AlreadyReadJBean;
import com.eltator.sdk.net.model.BBSUrl;
import com.eltator.sdk.net.model.CoinInfo;
import com.eltator.sdk.net.model.DownLoadFragmentJBean;
import com.eltator.sdk.net.model.FastRegResult;
import com.eltator.sdk.net.model.GiftCodeJBean;
import com.eltator.sdk.net.model.GiftFragmentJBean;
import com.eltator.sdk.net.model.MsgFragmentJBean;
import com.eltator.sdk.net.model.PrivateKeyResult;
import com.eltator.sdk.net.model.ShowPopImgData;
import com.eltator.sdk.net.model.TwNewAppVersionInfo;
import com.eltator.sdk.net.utilss.MD5;
import com.eltator.sdk.net.utilss.json.JsonUtility;
import com.eltator.sdk.net.utilss.reflection.ReflectionUtils;

import java.util.HashMap;

/**
 * Singleton service; the request and response plumbing (callHttpRequestAndResponse,
 * transformsException, encode, encryptUDID) is inherited from BaseService.
 */
public class SystemService extends BaseService {
	/**
	 * Secret appended to the IMEI to sign uploadBaseInfo; unlike APPSIGN it is combined with no
	 * timestamp.
	 */
	private final static String UPLOAD_KEY = "UPLOAD_KEY_PLACEHOLDER";

	// Sign template, the app id is put in place of %s
	private final static String APPSIGN = "APP_SIGN_KEY_A#%s#APP_SIGN_KEY_B";
	/**
	 * Endpoint for update checks, private key, BBS URL, device upload, quick registration and fcm;
	 * the do parameter selects the action.
	 */
	private final static String URL_PICKER = "http://api.sdk.gamesdk.example/passport.php";
	/**
	 * Shared by the notice, notice-read, gift, gift-code, download-list and news requests.
	 */
	private final static String URL_FRAGMENT_DOWNLOAD = "http://www.gamesdk.example/api/mobile/sdk_passport.php";
	/**
	 * Used only by getGameCoinInfo.
	 */
	private final static String URL_SERVER_COIN = "http://pay.gamesdk.example/api/sdk_v4/index.php";
	/**
	 * Used only by upDataToServer.
	 */
	private final static String URL_GETINFO = "http://api.sdk.gamesdk.example/user/getUserInfo/";
	/**
	 * Charset name handed to every callHttpRequestAndResponse call.
	 */
	private final static String TYPE_UTF8 = "utf8";

	private static SystemService mInstance;

	/**
	 * The first call creates the instance and later calls return that same object, so the three
	 * synchronized(this) blocks below all lock one shared monitor.
	 */
	public static SystemService getInstance() {
		if (mInstance == null) {
			mInstance = new SystemService();
		}
		return mInstance;
	}

	// 检测版本是否需要更新
	public TwNewAppVersionInfo checkAppUpdate(final String appid, String version, String agent_id) throws Exception {
		// Millisecond timestamp; it goes into both the sign and the time field, so both must use
		// this one value.
		long time = System.currentTimeMillis();
		String signStr = String.format(APPSIGN, appid);
		// Worked example: with appid "7" and time 5000, the formatted template with "7" in place
		// of %s is followed by "5000", and that whole string is hashed.
		String sign = signStr + time;
		String signMd5 = MD5.getMD5String(sign);

		String data = "sign=" + signMd5 + "&time=" + time + "&do=update" + "&appid=" + appid + "&version=" + version + "&agent_id="
				+ agent_id;

		HttpCallResult result = callHttpRequestAndResponse(URL_PICKER, TYPE_UTF8, data, HttpMethod.POST);
		// Runs before parsing, so a failed call throws here instead of reaching the JSON mapper.
		transformsException(result);
		TwNewAppVersionInfo vInfo = (TwNewAppVersionInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(TwNewAppVersionInfo.class), result.result);

		// TextUtils.isEmpty is true for both null and "", so a response without a key leaves the
		// application context unchanged.
		if (!TextUtils.isEmpty(vInfo.getKey())) {
			ApplicationContext.shareContext().constructPrivateKey(vInfo.getKey());	
		}

		return vInfo;
	}

	public String getPrivateKey(String appid) throws Exception {
		long time = System.currentTimeMillis();
		String signStr = String.format(APPSIGN, appid);
		String sign = signStr + time;
		String signMd5 = MD5.getMD5String(sign);
		// Same sign scheme as checkAppUpdate, with do=getprivkey and a fixed os=android.
		String data = "sign=" + signMd5 + "&time=" + time + "&do=getprivkey" + "&os=android" + "&appid=" + appid;

		HttpCallResult result = callHttpRequestAndResponse(URL_PICKER, TYPE_UTF8, data, HttpMethod.POST);
		transformsException(result);
		PrivateKeyResult bean = (PrivateKeyResult) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(PrivateKeyResult.class), result.result);
		// Only the pri_k2 field of the parsed bean is returned; the rest of the response is
		// dropped.
		return bean.getPri_k2();
	}

	/**
	 * 获取游戏最新的服务器数据
	 * @throws Exception
	 */
	public CoinInfo getGameCoinInfo(String game_id) throws Exception {
		// Holds the singleton's monitor for the whole request, so this call and getShowPopImgData
		// run one at a time across threads.
		synchronized (this) {
			long time = System.currentTimeMillis();
			String signStr = String.format(APPSIGN, game_id);
			String sign = signStr + time;
			String signMd5 = MD5.getMD5String(sign);

			String data = "do=gameInfo&os=android&appid=" + game_id + "&time=" + time + "&sign=" + signMd5;
			// Sent with GET, unlike the POST calls above; the signed fields are passed as data.
			HttpCallResult result = callHttpRequestAndResponse(URL_SERVER_COIN, TYPE_UTF8, data, HttpMethod.GET);
			transformsException(result);
			CoinInfo coinInfo = (CoinInfo) JsonUtility.createStrongObjectFromJSON(
					ReflectionUtils.discoverType(CoinInfo.class), result.result);
			return coinInfo;
		}
	}

	public BBSUrl getBBSUrl(String appid) throws Exception {
		// Unsigned request: the appid is appended raw to the query string with no time or sign.
		String url = URL_PICKER + "?do=bbsUrl&appid=" + appid;

		// The null data argument means every parameter travels in the URL.
		HttpCallResult result = callHttpRequestAndResponse(url, TYPE_UTF8, null, HttpMethod.GET);
		transformsException(result);

		BBSUrl bbsUrl = (BBSUrl) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(BBSUrl.class), result.result);
		return bbsUrl;
	}

	/**
	 * 上传base设备信息
	 * 
	 * @param map
	 * @throws Exception
	 */
	public int uploadBaseInfo(HashMap<String, String> map, String phpSessid) throws Exception {
		// The device id from encryptUDID is URL-encoded with encode before it goes into the body;
		// the map values are sent as they are.
		String uuid = encryptUDID(); // uuid
		// The sign depends only on the IMEI. A missing "imei" key concatenates as the text "null".
		String sign = map.get("imei") + UPLOAD_KEY;
		String signMd5 = MD5.getMD5String(sign);

		String data = "do=device" + "&sign=" + signMd5 + "&IMEI=" + map.get("imei") + "&agent_id=" + map.get("agent_id") + "&networkType="
				+ map.get("networkType") + "&cpuHz=" + map.get("cpuHz") + "&cpuCores=" + map.get("cpuCores") + "&totalMemory="
				+ map.get("totalMemory") + "&ipAdress=" + map.get("ipAdress") + "&androidVersion=" + map.get("androidVersion") + "&placeid="
				+ map.get("placeid") + "&cplaceid=" + map.get("cplaceid") + "&adid=" + map.get("adid") + "&uuid=" + encode(uuid) + "&phpsessid="
				+ phpSessid;
		HttpCallResult result = callHttpRequestAndResponse(URL_PICKER, TYPE_UTF8, data, HttpMethod.POST);
		transformsException(result);
		// The body must be a plain integer; any other text makes parseInt throw
		// NumberFormatException to the caller.
		return Integer.parseInt(result.result);
	}

	/**
	 * 随机生成账号接口
	 * 
	 * @param map
	 * @throws Exception
	 */
	public FastRegResult getRandomAccount(HashMap<String, String> map) throws Exception {
		long time = System.currentTimeMillis();
		String uuid = encryptUDID(); // uuid
		// The appid used for signing is read from the map, so the map must hold the same "appid"
		// that is sent below.
		String signStr = String.format(APPSIGN, map.get("appid"));
		String sign = signStr + time;
		String signMd5 = MD5.getMD5String(sign);

		// reg_type is always 1 here; the other fields come from the map, and any absent key is
		// sent as "null".
		String data = "sign=" + signMd5 + "&time=" + time + "&do=fastreg&os=android&agent_id=" + map.get("agent_id") + "&placeid="
				+ map.get("placeid") + "&cplaceid=" + map.get("cplaceid") + "&adid=" + map.get("adid") + "&appid=" + map.get("appid")
				+ "&server_id=" + map.get("server_id") + "&reg_type=1" + "&uuid=" + encode(uuid);
		HttpCallResult result = callHttpRequestAndResponse(URL_PICKER, TYPE_UTF8, data, HttpMethod.POST);
		transformsException(result);
		FastRegResult fastRegResult = (FastRegResult) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(FastRegResult.class), result.result);
		return fastRegResult;
	}

	/**
	 * 上传角色信息
	 * 
	 * @param dataType
	 * @param appid
	 * @param mType
	 * @param serverID
	 * @param serverName
	 * @param userid
	 * @param roleName
	 * @param roleLevel
	 */
	public void upDataToServer(final int dataType,final String appid, final String mType, final String serverID, final String serverName, 
			final String userid, final String roleID, final String roleName, final String roleLevel, final String moneyNum) {
		// Fire-and-forget: nothing is returned, and the outcome of the request is never reported
		// to the caller.
		new Thread(new Runnable() {
			// 时间戳
			long		time= System.currentTimeMillis() / 1000L;
			@Override
			public void run() {
				// Different scheme from APPSIGN: MD5 of appid, seconds and mType concatenated. For
				// example, appid "10", time 1500 and mType "2" hash "1015002".
				String sign = MD5.getMD5String(appid + time + mType);
				// Only serverName and roleName pass through encode; the other values must already
				// be URL-safe.
				String parameter = "sign=" + sign + "&time=" + time + "&dataType="+ dataType + "&appid=" + appid + "&mtype="
						+ mType + "&serverID=" + serverID + "&serverName=" + encode(serverName) + "&userid=" + userid + "&roleID=" + roleID
						+ "&roleName=" + encode(roleName) + "&roleLevel=" + roleLevel + "&moneyNum=" + moneyNum;

				com.eltator.mobile.log.Log.i("updata", "parameter = " + parameter);

				// The HttpCallResult is discarded and transformsException is not called.
				callHttpRequestAndResponse(URL_GETINFO, TYPE_UTF8, parameter, HttpMethod.POST);
			}
		}).start();
	}
	/**
	 * 获取通知公告数据
	 */
	public void getMsgData(final String game_id, final String device_id, final Handler msgHandler, final int msgSuccessbackFlag,
			final int msgErrorbackFlag,final String TWSessionId,final String twUserName,final String twUserId) {

		// Same request pattern as the other Handler methods: sign, GET, then one Message back to
		// msgHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format(APPSIGN, game_id);

				String signStr = MD5.getMD5String(sign + time);

				String data = "sign=" + signStr + "&time=" + time + "&do=notice&os=android" + "&from=u8&appid=" + game_id
						+ "&device_id=" + device_id+"&phpsessid="+TWSessionId+"&username="+twUserName+"&userid="+twUserId;

				HttpCallResult result = callHttpRequestAndResponse(URL_FRAGMENT_DOWNLOAD, TYPE_UTF8, data,
						HttpMethod.GET);
				// obtainMessage returns a Message targeted at msgHandler, so sendMessage delivers
				// it on that handler's thread.
				Message message = msgHandler.obtainMessage();
				MsgFragmentJBean msg;

				// Any exception from transformsException or from JSON mapping sends the error flag
				// with obj left unset, so receivers must check what before reading obj.
				try {
					transformsException(result);
					msg = (MsgFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(MsgFragmentJBean.class), result.result);
					com.eltator.mobile.log.Log.i("gamesdk", "msg : " + msg);
					message.what = msgSuccessbackFlag;
					message.obj = msg;
				} catch (Exception e) {
					message.what = msgErrorbackFlag;
					msgHandler.sendMessage(message);
					return;
				}
				msgHandler.sendMessage(message);
			}
		}).start();

	}
	/**
	 * 通知公告是否已阅读
	 * @param game_id
	 * @param device_id
	 * @param msgReadHandler
	 * @param msgReadSuccessbackFlag
	 * @param msgReadErrorbackFlag
	 */
	public void getMsgIsAlreadyRead(final String game_id, final String device_id, final Handler msgReadHandler, final int msgReadSuccessbackFlag,
			final int msgReadErrorbackFlag,final String TWSessionId,final String notice_id,final String twUserName,final String twUserId) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format(APPSIGN, game_id);
				
				String signStr = MD5.getMD5String(sign + time);
				// Adds notice_id to the notice request fields, plus the session and user values
				// passed in.
				String data = "sign=" + signStr + "&time=" + time + "&do=notice_read&os=android" + "&from=u8&appid=" + game_id
						+ "&device_id=" + device_id+"&notice_id="+notice_id+"&phpsessid="+TWSessionId+"&username="+twUserName+"&userid="+twUserId;
				
				HttpCallResult result = callHttpRequestAndResponse(URL_FRAGMENT_DOWNLOAD, TYPE_UTF8, data,
						HttpMethod.GET);
				Message message = msgReadHandler.obtainMessage();
				AlreadyReadJBean isRead;
				
				try {
					transformsException(result);
					isRead = (AlreadyReadJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(AlreadyReadJBean.class), result.result);
					com.eltator.mobile.log.Log.i("gamesdk", "AlreadyReadJBean : " + isRead);
					message.what = msgReadSuccessbackFlag;
					message.obj = isRead;
				} catch (Exception e) {
					message.what = msgReadErrorbackFlag;
					msgReadHandler.sendMessage(message);
					// The only Handler method here that prints the stack trace; it does so after
					// the error message has already been sent.
					e.printStackTrace();
					return;
				}
				msgReadHandler.sendMessage(message);
			}
		}).start();
		
	}
	
	/**
	 * 礼包领取码数据
	 */
	public void getGiftData(final String game_id, final String device_id, final Handler giftHandler, final int giftSuccessbackFlag,
			final int giftErrorbackFlag,final String TWSessionId,final String twUserName,final String twUserId) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format(APPSIGN, game_id);
				
				String signStr = MD5.getMD5String(sign + time);
				
				// Identical to getMsgData except do=gamecode and the GiftFragmentJBean result
				// type.
				String data = "sign=" + signStr + "&time=" + time + "&do=gamecode&os=android" + "&from=u8&appid=" + game_id
						+ "&device_id=" + device_id+"&phpsessid="+TWSessionId+"&username="+twUserName+"&userid="+twUserId;
				
				HttpCallResult result = callHttpRequestAndResponse(URL_FRAGMENT_DOWNLOAD, TYPE_UTF8, data,
						HttpMethod.GET);
				Message message = giftHandler.obtainMessage();
				GiftFragmentJBean msg;
				
				try {
					transformsException(result);
					msg = (GiftFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(GiftFragmentJBean.class), result.result);
					message.what = giftSuccessbackFlag;
					message.obj = msg;
				} catch (Exception e) {
					message.what = giftErrorbackFlag;
					giftHandler.sendMessage(message);
					return;
				}
				giftHandler.sendMessage(message);
			}
		}).start();

	}
	/**
	 * 生成礼包领取码
	 * @param game_id
	 * @param device_id
	 * @param yes_no
	 * @param TWSessionId
	 */
	public void getGiftCodeData(final String game_id, final String device_id, final String yes_no, final String TWSessionId, final Handler popHandler,
			final int popSuccessbackFlag, final int popErrorbackFlag,final String twUserName,final String twUserId) {
		// The monitor is held only while the thread is created and started; the request itself
		// runs after the lock is released.
		synchronized (this) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					long time = System.currentTimeMillis();
					String sign = String.format(APPSIGN, game_id);

					String signStr = MD5.getMD5String(sign + time);

					// hd carries the caller's yes_no value unchanged.
					String data = "sign=" + signStr + "&time=" + time + "&do=get_gamecode&os=android" + "&from=u8&appid=" + game_id + "&device_id="
							+ device_id + "&hd=" + yes_no + "&phpsessid=" + TWSessionId+"&username="+twUserName+"&userid="+twUserId;

					HttpCallResult result = callHttpRequestAndResponse(URL_FRAGMENT_DOWNLOAD, TYPE_UTF8,
							data, HttpMethod.GET);

					Message message = popHandler.obtainMessage();
					GiftCodeJBean giftToBuy;

					try {
						transformsException(result);
						giftToBuy = (GiftCodeJBean) JsonUtility.createStrongObjectFromJSON(
								ReflectionUtils.discoverType(GiftCodeJBean.class), result.result);

						message.what = popSuccessbackFlag;
						message.obj = giftToBuy;

					} catch (Exception e) {
						message.what = popErrorbackFlag;
						popHandler.sendMessage(message);
						return;
					}
					popHandler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * 获取下载地址信息
	 * 
	 * @param successbackFlag
	 * @param errorbackFlag
	 */
	public void getDownLoadData(final String game_id, final String device_id, final Handler suggestHandler, final int successbackFlag,
			final int errorbackFlag) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format(APPSIGN, game_id);
				String signStr = MD5.getMD5String(sign + time);

				// Unlike the other fragment requests, it carries no session id or user fields.
				String data = "sign=" + signStr + "&time=" + time + "&do=gamelist&os=android" + "&from=u8&appid=" + game_id
						+ "&device_id=" + device_id;

				HttpCallResult result = callHttpRequestAndResponse(URL_FRAGMENT_DOWNLOAD, TYPE_UTF8, data,
						HttpMethod.GET);

				Message message = suggestHandler.obtainMessage();
				DownLoadFragmentJBean downLoadSuggest;
				try {
					transformsException(result);
					downLoadSuggest = (DownLoadFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(DownLoadFragmentJBean.class), result.result);
					message.what = successbackFlag;
					message.obj = downLoadSuggest;
				} catch (Exception e) {
					message.what = errorbackFlag;
					suggestHandler.sendMessage(message);
					return;
				}
				suggestHandler.sendMessage(message);
			}
		}).start();

	}

	public String fcm(String appid , String TrueName , String IdCard){
		// Seconds again, like upDataToServer, while most other signs here use milliseconds.
		long time = System.currentTimeMillis()/1000;
		String sign = String.format(APPSIGN, appid);

		String signStr = MD5.getMD5String(sign+time);
		
		// TwBaseInfo.gSessionObj must be non-null before this call, otherwise getSessionid throws
		// a NullPointerException that is not caught here.
		String data = "sign=" + signStr + "&time=" + time + "&idcard="+encode(IdCard)+ "&truename="+encode(TrueName)+ "&do=setFcm" + "&appid=" + appid+"&phpsessid="+TwBaseInfo.gSessionObj.getSessionid();
		// The request sits outside the try, so only failures raised from transformsException
		// onward are turned into a null return.
		HttpCallResult result = callHttpRequestAndResponse(URL_PICKER, TYPE_UTF8, data,HttpMethod.POST);
		Log.i("gamesdk", "fcm result: "+result);
		try {
			transformsException(result);
			com.eltator.mobile.log.Log.i("gamesdk", "fcm result: "+result.result);
			Log.i("gamesdk", "fcm result: "+result.result);
			return result.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // Null means the call failed; on success the raw response body is returned without
		 // parsing.
		 return null ;
	}
		
	/**
	 *  显示要出的窗口的提示信息
	 */
	public ShowPopImgData getShowPopImgData(String appid,String device_id) throws Exception {
		// Shares the singleton monitor with getGameCoinInfo and the block in getGiftCodeData.
		synchronized (this) {
			ShowPopImgData showPopImg;
			long time = System.currentTimeMillis();
			String sign = String.format(APPSIGN, appid);
			String signStr = MD5.getMD5String(sign + time);

			String data = "sign=" + signStr + "&time=" + time + "&do=news&os=android" + "&appid=" + appid + "&device_id=" + device_id;

			// Logs the full parameter string, including sign and time.
			com.eltator.mobile.log.Log.i("gamesdk", "parameter : " + data);

			HttpCallResult result = callHttpRequestAndResponse(URL_FRAGMENT_DOWNLOAD, TYPE_UTF8, data,
					HttpMethod.GET);

			// Failures propagate to the caller rather than producing a default object.
			transformsException(result);
			showPopImg = (ShowPopImgData) JsonUtility.createStrongObjectFromJSON(
					ReflectionUtils.discoverType(ShowPopImgData.class), result.result);
			return showPopImg;
		}
	}
}
