/*
 * Device and app helpers for statistics reporting: screen size, dp/px conversion, MD5 hex digests,
 * manifest meta-data lookup, network checks, a tap throttle, and a one-time activation report.
 * activate builds its request from CommonFunctionUtils ids, manifest meta-data and the
 * getDeviceParams string. It uses a SharedPreferences flag so the report is only sent while that
 * flag is missing or "no". Manifest strings read by getStringFromMateData are mirrored to a file
 * on external storage, so a later run can recover them when the manifest has none. The tap
 * throttle keeps one process-wide timestamp shared by every caller.
 */
package com.eltator.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.status.TwBaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用工具类库
 */
public class Util {

    private static final String TAG = "Util";
    /**
     * Time in milliseconds of the last tap that isFastDoubleClick accepted; it starts at 0, so the
     * first call always counts as a single tap.
     */
    private static long mLastClickTime = 0;
    /**
     * Minimum gap in milliseconds between accepted taps; any shorter gap counts as a double click.
     */
    private static final long mIntervalTime = 1500;

    /**
     * 手机分辨率
     */
    public static class GetScreenParams {

        public static int getWidth(Context context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Size comes from the default display as reported through WindowManager, so it follows
            // the current orientation.
            return wm.getDefaultDisplay().getWidth();
        }

        public static int getHeight(Context context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getHeight();
        }
    }

    /**
     * 计算dp和px
     */
    public static class DensityUtil {
        /**
         * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
         */
        public static int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g.
            // 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
            return (int) (dpValue * scale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        public static int px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Same rounding in the other direction, e.g. 45 px at density 3.0 gives 15.0 + 0.5 =
            // 15.5, which becomes 15.
            return (int) (pxValue / scale + 0.5f);
        }
    }

    /**
     * 生成MD5摘要
     *
     * @param val String 原始字符串
     * @return String Md5摘要
     */
    public final static String MD5Calc(String val) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes of the input; a null val throws NullPointerException here,
            // which the catches below do not handle.
            messageDigest.update(val.getBytes("utf-8"));
            byte[] digest = messageDigest.digest();
            // 把摘要转换成十六进制的字符串形式
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 becomes 255
                // ("ff") rather than a negative number.
                int v = digest[i] & 0xff;
                // Pads single-digit values so each byte is always two hex characters, e.g. 0x0a
                // becomes "0a" and not "a", giving a 32-character result.
                if (v < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(v));
            }
            messageDigest.reset();
            return hexString.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable; callers then get null instead of a
        // digest.
        return null;
    }

    /**
    * 活跃统计
    *
    * @param context
    */
    public static void activate(Context context) {
        String s_id = CommonFunctionUtils.getPlaceId(context);
        String u_id = CommonFunctionUtils.getAgentId(context);
        // Missing or unreadable meta-data comes back as 0, so gameid is then the string "0".
        String gameid = getIntFromMateData(context, "ELTATOR_GAME_ID") + "";
        String url = "http://activate.example/index.html";
            Log.i("devlog", "s_id:" + s_id + "   u_id:" + u_id + "   gameId:" + gameid + "   url:" + url + "      包名:"
        				+ context.getPackageName());
        // These checks only log missing ids; the request below is still built and sent with
        // whatever values were found.
        if (gameid == null || "0".equals(gameid) || "".equals(gameid)) {
        			Log.i("devlog", "不存在gid");
        }
        if (s_id == null || "0".equals(s_id) || "".equals(s_id)) {
        			Log.i("devlog", "不存在sid");
        }
        if (u_id == null || "0".equals(u_id) || "".equals(u_id)) {
        			Log.i("devlog", "不存在uid");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("ref", context.getPackageName());
        params.put("uid", u_id);
        params.put("gid", gameid);
        params.put("aid", "");
        params.put("sid", s_id);
        params.put("rand", "");
        params.put("type", "");
        params.put("step", "3");
        params.put("adagent", "2");
        params.put("cplaceid", getDeviceParams(context));
        params.put("model", android.os.Build.MODEL);//设备型号
        String activateFlag =
        			context.getSharedPreferences("activate_xml", Context.MODE_PRIVATE).getString(
        					"tanwanflag" + TwBaseInfo.gAppId, "NULL");//每次都是去sharedPreferences中拿flag
        if ("NULL".equals(activateFlag)) {//判断是否第一次激活
        			// activateFlag still holds "NULL" after this write, so the check below still
        			// sends the report on this first call.
        			setActivateFlag("no", context);//如果sharedPreferences中flag为空时，设置它为no
        }
        // Because && binds tighter than ||, a first run ("NULL") activates even without a network,
        // while a stored "no" activates only when connected; any other stored value skips the
        // report.
        if ("NULL".equals(activateFlag) || "no".equals(activateFlag) && Util.isNetworkConnected(context)) {//flag为空，或flag为no且有网络  =>激活
        			GetDataImpl.getInstance(context).activateGame(url, params, true);
        }
    }

    public static void setActivateFlag(String flag, Context context) {
        SharedPreferences settings =
        			context.getSharedPreferences("activate_xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tanwanflag" + TwBaseInfo.gAppId, flag);
        // commit writes synchronously, so the flag is stored before activate goes on to decide
        // whether to send the report.
        editor.commit();
    }

    public static String getDeviceParams(Context context) {
        TelephonyManager tm =
        			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Joins the ANDROID_ID setting and the telephony device id with "-"; the result serves as
        // the device identifier in activation and third-party login data.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "-" +
        					tm.getDeviceId();
    }

    /**
     * 从AndroidManifest.xml中读取int类型的数据
     *
     * @param context Context
     * @param param String 数据名
     * @return int 数据值
     */
    public static int getIntFromMateData(Context context, String param) {
        int res = 0;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info =
            			pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing or non-int key, so 0 means both "absent"
                // and "zero".
                res = bundle.getInt(param);
            }
        } catch (Exception e) {
            // Any lookup failure, such as a missing package, also yields 0.
            res = 0;
        }
        return res;
    }

    /**
     * 从AndroidManifest.xml中读取String类型的数据
     *
     * @param context Context
     * @param param String 数据名
     * @return String 数据值
     */
    public static String getStringFromMateData(Context context, String param) {
        String res = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info =
            			pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                res = bundle.getString(param);
            }
        } catch (Exception e) {
            res = null;
        }
        String filename =
        			Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + param;
        // A usable manifest value (non-empty and not "0") overwrites the file; otherwise the last
        // saved value is read back from it.
        if (!TextUtils.isEmpty(res) && !"0".equals(res)) {//新建文件，并存储此数据
        			OutputStream output;
        			try {
        				output = new FileOutputStream(filename);
        				output.write(res.getBytes());
        				output.flush();
        				output.close();
        			} catch (FileNotFoundException e) {
        				e.printStackTrace();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        } else {//从文件中读取出此数据
        			File file = new File(filename);
        			if (file.exists()) {
        				InputStream inputStream;
        				try {
        					inputStream = new FileInputStream(file);
        					// available() is taken as the file length, and the whole file is read
        					// in one call into a buffer of that size.
        					byte[] buffer = new byte[inputStream.available()];
        					inputStream.read(buffer);
        					inputStream.close();
        					// An empty file leaves res unchanged (null, empty or "0"), so callers
        					// still see the manifest result.
        					if (buffer.length > 0) {
        						res = new String(buffer, "UTF-8");
        					}
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
        }
        return res;
    }

    /**
     * 是否是双击事件
     *
     * @return 是否是双击
     */
    public static boolean isFastDoubleClick(Context context) {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        boolean isDoubleClick = false;
        if (timeD < mIntervalTime) {
            isDoubleClick = true;
        } else {
            // The timestamp only moves forward on accepted taps; e.g. with last = 1000, a tap at
            // 2000 (gap 1000) is rejected and the next one must come at 2500 or later.
            mLastClickTime = time;
        }
        return isDoubleClick;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info =
        			((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Counts a network that is still connecting as connected; no active network returns false.
        return (info != null) && info.isConnectedOrConnecting();
    }

}
