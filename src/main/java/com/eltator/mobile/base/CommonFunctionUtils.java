/*
 * Static helpers for an Android game client: file deletion, app and device queries, network
 * address formatting, and reading the agent, channel, corps and place identifiers. The identifier
 * getters each read a small .ini from the APK assets and reconcile it with a copy on external
 * storage, so a value survives reinstalls. getAgentId and getPlaceId only touch storage when
 * TwPlatform reports platform type "56"; there the stored copy wins once written. getCid and
 * getCorpsId always consult the storage root; there the asset value wins unless it is empty or
 * equals a fixed default, in which case the stored value is returned.
 */
package com.eltator.mobile.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class CommonFunctionUtils {
	
	/**
	 * Log tag used by the cid and corps readers; the other methods log under literal tags.
	 */
	private static final String TAG = CommonFunctionUtils.class.getSimpleName();
	
	/**
	 * Null-safe: dismisses only a dialog that is currently on screen, so callers may pass a dialog
	 * that was never created or is already closed.
	 */
	public static void cancelDialog(Dialog alertDialog){
		if(alertDialog!=null && alertDialog.isShowing()){
			alertDialog.dismiss();
		}
	}
	
	/**
	 * Recursive delete: each child directory is emptied by a recursive call before its own
	 * delete(), because File.delete() only removes empty directories; the root is deleted last. A
	 * missing path or a plain file is left untouched.
	 */
	public static void deleteDir(String root) {
	    File removeRoot  = new File(root);
	    if(removeRoot.exists() && removeRoot.isDirectory()) {
	    	if(removeRoot.listFiles().length != 0) {
	    	    File[] files     = removeRoot.listFiles();
	    	    int length = removeRoot.listFiles().length;
	    	    for(int i=0; i<length; i++) {
					if(files[i].isDirectory()) {
					    deleteDir(files[i].getAbsolutePath());
					}
					files[i].delete();
				}
			removeRoot.delete();
			}else{
				removeRoot.delete();
			}
		}
	}

	/**
	 * Empties a directory but keeps the directory itself; subdirectories are removed whole through
	 * deleteDir, plain files with a single delete(). Nothing happens if dir does not exist or is
	 * not a directory.
	 */
	public static void deleteSubFile(String dir) {
		File folder = new File(dir);
		if(folder.exists() && folder.isDirectory()) {
			File[] files = folder.listFiles();
		    for (File file : files){
				if(file.isDirectory()) {
					CommonFunctionUtils.deleteDir(file.getAbsolutePath());
				}
				else{
					file.delete();
				}
			}
		}
		else {
			return;
		}
	}
	
	/**
	 * On SDK levels above 7 the home screen is brought forward first, so the user sees the
	 * launcher, and then the whole process is killed with System.exit(0); the code after
	 * startActivity never runs.
	 */
	public static void exitApp(Context context) 
    {  
        if (android.os.Build.VERSION.SDK_INT > 7)   
        {  
             // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
             // Activity.
             Intent startMain = new Intent(Intent.ACTION_MAIN);  
             startMain.addCategory(Intent.CATEGORY_HOME);  
             startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
             context.startActivity(startMain);  
             System.exit(0);  
        }   
        else   
        {//android2.1  
             ActivityManager am = ( ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
             am.restartPackage(context.getPackageName());  
        }
    } 
	/**
	 * Returns the device's SDK level from Build.VERSION.
	 */
	public static int  getAPIVersion(Activity activity)  {
		 return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Returns the agent id text. The assets copy is read first, and on failure configString stays
	 * "". For platform type "56" a copy under <external storage>/<package>/eltatorGameConfig.ini
	 * takes precedence: if present, its content is returned instead of the asset value; if absent,
	 * the asset value (even "") is written there so later calls return it. Any storage error falls
	 * through to returning the asset value.
	 */
	public static String getAgentId(Context context){
		String configString = "";
		AssetManager assetManager = context.getAssets();
    	try {
			InputStream inputStream = assetManager.open("eltatorGameConfig.ini");
			// The whole asset is read in one call sized by available(); the bytes are decoded as
			// UTF-8 with no trimming, so a trailing newline in the file stays in the id.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			
			configString = new String(buffer,"UTF-8");
			Log.i("eltator", "get assets agent : " + configString);
			
		} catch (IOException e) {
			Log.e("eltator", "get assets agentid exception.");
		}
		
		// The context is cast to Activity, so callers must pass an Activity.
		String platFormType = TwPlatform.getInstance().twGetPlatformType((Activity)context);
		
		//只有平台类型为 "56" 时才把 agentid 同步到 sd 卡上
		if (platFormType.equals("56")) {
			String exStorageAbsPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirPath = exStorageAbsPath + "/" + context.getPackageName();
			Log.i("eltator", "dirPath : " + dirPath);
			String filePath = exStorageAbsPath + "/" + context.getPackageName() + "/eltatorGameConfig.ini";
			File dir = new File(dirPath);
			File file = new File(filePath);
			
			if (dir.exists()) {
				if (file.exists()) {
					try {
						InputStream inputStream = new FileInputStream(file);
						int fileSize = inputStream.available();
						byte[] fileBytes = new byte[fileSize];
						inputStream.read(fileBytes);
						inputStream.close();
						Log.i("eltator", "file exist , get eltatorGameConfig : " + new String(fileBytes,"UTF-8"));
						// Early return: an existing stored copy overrides whatever the assets
						// contain.
						return new String(fileBytes, "UTF-8");
						
					} catch (IOException e) {
						Log.e("eltator", "eltatorGameConfig dir is exist , get eltatorGameConfig file error.");
					}	
				}else {
					try {
						boolean isCreate = file.createNewFile();
						if (isCreate) {
							Log.i("eltator", "agentid file create success");
						}else {
							Log.i("eltator", "agentid file create fail");
						}
						FileOutputStream fos = new FileOutputStream(file);
						try {
							// getBytes() uses the platform default charset while reading decodes
							// UTF-8; for ASCII ids the two give the same bytes.
							fos.write(configString.getBytes());
							fos.flush();
						} finally {
							fos.close();
						}
						Log.i("eltator", "agentid dir exist , create agentid file success");
					} catch (Exception e) {
						Log.e("eltator", "agentid dir exist , create agentid file exception");
						e.printStackTrace();
					}
				}
			}
			
			else {
				Log.i("eltator", "agentid dir is not exits");
				try {
					// mkdirs() creates the package directory and any missing parents; a false
					// result is only logged and the file write is still attempted.
					boolean isCreate = dir.mkdirs();
					if (isCreate) {
						Log.i("eltator", "agentid dir create success");
					}else {
						Log.i("eltator", "agentid dir create fail");
					}
					
					boolean isFileCreate = file.createNewFile();
					if (isFileCreate) {
						Log.i("eltator", "agentid file create success");
					}else {
						Log.i("eltator", "agentid file create fail");
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(configString.getBytes());
						fos.flush();
					} finally {
						fos.close();
					}
					Log.i("eltator", "agentid dir is not exites , but had create , and agentid file create success");
				} catch (Exception e) {
					Log.e("eltator", "agentid dir is not exites , but had create , but agentid file create exception");
					e.printStackTrace();
				}
			}
		}
		Log.i("eltator", "return assets agentid : " + configString);
		return configString;
	}
	
	/**
	 * Loads the launcher icon of this app through its own PackageInfo; returns null if the package
	 * lookup fails.
	 */
	public static Drawable getAppIcon(Context context) { 
		Drawable drawable = null;
        PackageManager pm = context.getPackageManager();  
        try {  
            PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);  
            drawable = packageinfo.applicationInfo.loadIcon(context.getPackageManager());  
        } catch (NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return drawable;
    } 
	
	/**
	 * Returns the app's label as a string, or "" if the package lookup fails.
	 */
	public static String getAppName(Context context) {
		String name = "";
		PackageManager pm = context.getPackageManager();  
        try {  
            PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);  
            name = packageinfo.applicationInfo.loadLabel(context.getPackageManager()).toString();;  
        } catch (NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return name;  
	}

	/**
	 * Resolves the cid. The stored copy at the external storage root is read first as a fallback.
	 * The asset value is used and written back to storage when it is non-empty and not "10004";
	 * otherwise the stored value (possibly "") is returned. Example: asset "10004" with stored
	 * "20031" returns "20031", while asset "20045" returns "20045" and overwrites the stored file.
	 */
	public static String getCid(Context context){
		//sd卡/eltatorGameCid.ini
		String cid = "";
		File sdcid = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltatorGameCid.ini");
		if (sdcid.exists()) {
			try {
				InputStream inputStream = new FileInputStream(sdcid);
				int fileSize = inputStream.available();
				byte[] fileBytes = new byte[fileSize];
				inputStream.read(fileBytes);
				inputStream.close();
				cid = new String(fileBytes, "UTF-8");
				
			} catch (IOException e) {
				Log.i(TAG, "getAgentId error.");
			}
		}
		
		AssetManager assetManager = context.getAssets();
		String actualCid = "";
    	try {
    		InputStream inputStream = assetManager.open("eltatorGameCid.ini");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			actualCid = new String(buffer,"UTF-8");
			
		} catch (IOException e) {
			Log.i(TAG, "getAgentId error.");
		}
    	if (!TextUtils.isEmpty(actualCid) && !"10004".equals(actualCid)) {
    		try {
				// FileOutputStream truncates the existing file, so the new asset value fully
				// replaces the old stored one.
				FileOutputStream fos = new FileOutputStream(sdcid);
				try {
					fos.write(actualCid.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
    		actualCid = cid;
    	}
    	return actualCid;
	}
	
	/**
	 * Reads the same asset as getAgentId but never touches storage; on an I/O error it returns the
	 * literal text "get agentid error" instead of "".
	 */
	public static String getConfigIni(Context context){
		AssetManager assetManager = context.getAssets();
		String configString = "";
    	try {
			InputStream inputStream = assetManager.open("eltatorGameConfig.ini");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			
			configString = new String(buffer,"UTF-8");
			Log.i("eltator", "get assets agent : " + configString);
			
		} catch (IOException e) {
			Log.e("eltator", "get assets agentid exception.");
			return "get agentid error";
		}
		return configString;
	}
	
	/**
	 * Same precedence as getCid, using eltatorGameCorps.ini at the storage root and "10002" as the
	 * value that defers to the stored copy.
	 */
	public static String getCorpsId(Context context){
		String currentCorpsId = "";
		File sdcorps = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltatorGameCorps.ini");
		if (sdcorps.exists()) {
			try {
				InputStream inputStream = new FileInputStream(sdcorps);
				int fileSize = inputStream.available();
				byte[] fileBytes = new byte[fileSize];
				inputStream.read(fileBytes);
				inputStream.close();	
				currentCorpsId = new String(fileBytes, "UTF-8");		
			} catch (IOException e) {
				Log.i(TAG, "getAgentId error.");
			}	
		}
		
		AssetManager assetManager = context.getAssets();
		String corpsid = "";
    	try {
    		InputStream inputStream = assetManager.open("eltatorGameCorps.ini");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			corpsid = new String(buffer,"UTF-8");
			
		} catch (IOException e) {
			Log.i(TAG, "getAgentId error.");
		}
    	
    	if (!TextUtils.isEmpty(corpsid) && !"10002".equals(corpsid)) {
    		try {
				FileOutputStream fos = new FileOutputStream(sdcorps);
				try {
					fos.write(corpsid.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			corpsid = currentCorpsId;
		}
    	return corpsid;
	}
	
	/**
	 * Returns the Wi-Fi IPv4 address as the int from WifiInfo widened to long, first octet in the
	 * low byte. When there is no Wi-Fi address (0), the fixed value 1001 is returned so the result
	 * is never zero.
	 */
	public static long getIPAdress(Context context){
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		long ipAddr = wifiInfo.getIpAddress();
		if (ipAddr == 0) {
			ipAddr = 1001;
		}
		return ipAddr;
	}	
	
	/**
	 * Walks every interface and address in enumeration order and returns the first non-loopback
	 * address whose text is IPv4; null when none is found or the interfaces cannot be listed.
	 */
	public static String  getLocalIpAddress(){
		try {
		       for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
		        en.hasMoreElements();) {
		           NetworkInterface intf = en.nextElement();
		           for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
		             enumIpAddr.hasMoreElements();) {
		               InetAddress inetAddress = enumIpAddr.nextElement();
		               if (!inetAddress.isLoopbackAddress()) {
		                   String ipaddress = inetAddress.getHostAddress();
		                   if(InetAddressUtils.isIPv4Address(ipaddress))
		                       return ipaddress;

		               }
		           }
		       }
		      } catch (SocketException e) {
		       }

		   return null;
	 }
	
	/**
	 * Reads a string meta-data entry from the manifest's application element, trimmed. It returns
	 * null for an empty name, a missing key, or any exception during lookup, such as the app
	 * having no meta-data bundle at all.
	 */
	public static String getMetaData(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			Log.i("CommonFunctionUtils", "getMetaData name is empty");
			return null;
		}
		String value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Object obj = appInfo.metaData.getString(name);
				if (obj != null) {
					value = obj.toString().trim();
				}else {
					Log.i("CommonFunctionUtils", "Could not read  meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {
			Log.i("CommonFunctionUtils", "Could not read  meta-data from AndroidManifest.xml.",e);
		}
		return value;
	}
	
	/**
	 * Formats the default display as height*width in pixels, e.g. "1920*1080" on a portrait
	 * 1080x1920 screen; any failure yields "Unknown".
	 */
	public static String getPhoneDisplay(Context context) {  
        String result = null;  
        try {  
            DisplayMetrics dm = new DisplayMetrics();  
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
            wm.getDefaultDisplay().getMetrics(dm);  
            
            int width = dm.widthPixels;  
            int height = dm.heightPixels;  
            result = String.valueOf(height)+"*"+String.valueOf(width);   
        } catch (Exception ex) {  
            ex.printStackTrace();  
            return "Unknown";  
        }  
        return result;  
    }
	
	/**
	 * Same flow as getAgentId, for eltatorGamePlace.ini: the asset value is read first, and for
	 * platform type "56" a stored copy under <external storage>/<package>/ overrides it once it
	 * exists. Otherwise the asset value is written there and returned.
	 */
	public static String getPlaceId(Context context){
		String placeId = "";
		
		AssetManager assetManager = context.getAssets();
    	try {
			InputStream inputStream = assetManager.open("eltatorGamePlace.ini");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			
			placeId = new String(buffer,"UTF-8");
			Log.i("eltator", "get assets placeid : " + placeId);
			
		} catch (IOException e) {
			Log.i("eltator", "get assets siteid fail.");
		}
		
    	
    	String platFormType = TwPlatform.getInstance().twGetPlatformType((Activity)context);
		if (platFormType.equals("56")) {
			//在sd卡上面创建目录并将assets下面的站点id写入固定到sd卡上面。
			String exStorageAbsPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String filePath = exStorageAbsPath +  "/" + context.getPackageName() + "/eltatorGamePlace.ini";
			String dirPath = exStorageAbsPath + "/" + context.getPackageName();
			Log.i("eltator", "dirPath : " + dirPath);
			File file = new File(filePath);
			File dir =new File(dirPath);
			//如果目录存在
			if (dir.exists()) {
				//如果placeid文件也存在  ，就从文件中拿出placeid。
				if (file.exists()) {					
					try {
						InputStream inputStream = new FileInputStream(file);
						int fileSize = inputStream.available();
						byte[] fileBytes = new byte[fileSize];
						inputStream.read(fileBytes);
						inputStream.close();
						
						Log.i("eltator", "placeid dir and file are exists : " + new String(fileBytes, "UTF-8"));
						return new String(fileBytes, "UTF-8");						
					} catch (IOException e) {
						Log.e("eltator", "placeid dir is exist . but get palceid exception");
					}
					
				}
				//如果placeid文件不存在就 将当前读取到的placeid写入sd卡
				else {
					try {
						// FileOutputStream creates the missing file itself, so no createNewFile
						// call is needed on this path.
						FileOutputStream fos = new FileOutputStream(file);
						try {
							fos.write(placeId.getBytes());
							fos.flush();
						} finally {
							fos.close();
						}
						Log.i("eltator", "placeid dir is exists , create placeid file success");
					} catch (Exception e) {
						Log.e("eltator", "placeid dir is exists , but create palceid file exception");
						e.printStackTrace();
					}
				}
				
			}
			//目录不存在 ，将sd卡目录和对应的placeid文件都创建 ，并将读取写入sd卡
			else {
				try {
					boolean isCreate = dir.mkdirs();
					if (isCreate) {
						Log.i("eltator", "placeid dir create success");
					}else {
						Log.i("eltator", "placeid dir create fail");
					}
					
			    	file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(placeId.getBytes());
						fos.flush();
					} finally {
						fos.close();
					}
					Log.i("eltator", "placeid dir is not exists , create palceid file success");
				} catch (Exception e) {
					Log.e("eltator", "placeid dir is not exists , create palceid file exception");
					e.printStackTrace();
				}
			}
		}

		Log.i("eltator", "return assets placeid : " + placeId);
    	return placeId;
	}
	
	public static String getStringIPAdress(Context context){
		long ipLong = getIPAdress(context);
		StringBuilder sb = new StringBuilder();
		sb.append(ipLong & 0xFF).append(".");
		sb.append((ipLong >> 8) & 0xFF).append(".");
		sb.append((ipLong >> 16) & 0xFF).append(".");
		sb.append((ipLong >> 24) & 0xFF);
		return sb.toString();
	}
	
	/**
	 * Returns the manifest versionName; the revision string is only returned when this package
	 * cannot be found.
	 */
	public static String getVersion(Context context) {
		String versionString = "$Revision: df3d962eabe7 $";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionString = packageinfo.versionName;
		} catch (NameNotFoundException e) {
			Log.e("CommonFunctionUtils", "Can not find this application, really strange.",e);
		}
		return versionString;
	}
	
	/**
	 * Returns the manifest versionCode, or 0 if the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			 e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Starts the system package installer on the given APK file, using the package-archive MIME
	 * type; the new-task flag allows a non-Activity context.
	 */
	public static void install(File file,Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	public static long ip2int(String ip) {
		String[] ips = ip.split("\\.");
        return (Long.valueOf(ips[0]) << 24) | (Long.valueOf(ips[1]) << 16)
                | (Long.valueOf(ips[2]) << 8) | Long.valueOf(ips[3]);
    }
	
	/**
	 * Collects the names of all installed packages and checks for an exact match; a null list from
	 * PackageManager yields false.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> infoList = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if(infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				pName.add(infoList.get(i).packageName);
			}
		}
		return pName.contains(packagename);
	}
	/**
	 * Returns true when the device id is null or fifteen zeros. The TELEPHONY_SERVICE constant is
	 * inherited by Activity from Context.
	 */
	public static boolean isEmulator(Context context){
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
		String deviceId = manager.getDeviceId();
		return (deviceId == null || deviceId.equals("000000000000000"));
	}
	
	/**
	 * True only when there is an active network and it reports available; no active network gives
	 * false.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
	
	/**
	 * Only MEDIA_MOUNTED counts as present; a read-only mount or any other state returns false.
	 */
	public static boolean isSDCardExist(){  
	    String state = Environment.getExternalStorageState();  
	    if (state.equals(Environment.MEDIA_MOUNTED)) {  
	        return true;  
	    }  
	    return false;  
	}
	
}
