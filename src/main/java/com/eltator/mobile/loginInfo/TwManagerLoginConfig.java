/*
 * Holds the login preferences persisted as JSON on external storage and loads them on demand.
 * initConfig must run before the getters mean anything; until then, and whenever loading fails,
 * they return the constructor's empty defaults. The setters only change these in-memory fields, as
 * nothing in this class writes the file back.
 */
package com.eltator.mobile.loginInfo;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.eltator.mobile.base.CommonFunctionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理登录过程用到的各种配置
 *
 */
public class TwManagerLoginConfig {

    /**
     * null selects CONFIG_FILE_NAME when the path is built.
     */
    protected String mFileName = null;// 文件管理
    protected String mUserName = null;// 管理用户名
    protected String mAutoLoginSign = null;// 自动登陆字符串
    protected boolean isAutoLogin = false;// 是否自动登陆
    protected boolean isSavePassword = false;// 是否保存密码
    protected String mSimNum = null;// 注册或登陆时手机号码
    protected long mMarkTime = 0;// 注册或登录时当前时间

    private static final String CONFIG_FILE_NAME = "config.xml"; // 默认配置文件名称
    private static final String CONFIG_PATH = "wdcommplatform/preference"; // 默认配置文件存放目录

    /**
     * 构造函数
     *
     * @param fileName 文件名称
     */
    public TwManagerLoginConfig(String fileName) {
        // Empty strings rather than null are the starting values, so callers reading after a
        // failed load get "" and false.
        mFileName = fileName;
        mUserName = "";
        mAutoLoginSign = "";
        isAutoLogin = false;
        isSavePassword = false;
        mSimNum = "";
        mMarkTime = 0;
    }

    /**
     * 初始化（当默认文件不存在时）
     */
    private boolean initConfigNotExistFile() {
        // With no file there is nothing to load, so the call reports failure and leaves the
        // defaults in place.
        return false;
    }

    /**
     * 初始化(当默认的文件存在时)
     */
    private boolean initConfigExistFile() {
        boolean result = false;
        // The file sits under external storage, so without an SD card loading is skipped.
        if (!CommonFunctionUtils.isSDCardExist())
            return result;
        File file = new File(getFilePath());
        if (!file.exists()) {
            return result;
        }
        String data;
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            // The finally block closes the stream even when reading throws; the exception still
            // reaches the catches below.
            try {
                data = inputStream2String(inputStream);
            } finally {
                inputStream.close();
            }
            JSONObject json = new JSONObject(data);
            // The opt methods fall back to the given defaults for missing keys, so only unreadable
            // or malformed files fail the load.
            mUserName = json.optString("userName", "");
            mAutoLoginSign = json.optString("autoLoginSign", "");
            isAutoLogin = json.optBoolean("autoLogin", false);
            isSavePassword = json.optBoolean("isSavePassword", false);
            mSimNum = json.optString("simNum", "");
            mMarkTime = json.optLong("markTime", 0);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 流转String
     */
    private static String inputStream2String(InputStream inputStream)
            throws IOException {
        int bufferSize = 1024;
        char[] buffer = new char[bufferSize];
        char[] out = new char[0];
        int size = 0;
        InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");

        // Each chunk is appended by allocating an array of the combined length and copying both
        // parts; for 2500 characters the reads return 1024, 1024 and 452, giving lengths 1024,
        // 2048 and 2500. The loop ends when read returns -1, and the caller closes the underlying
        // stream.
        for (int numRead = 0; (numRead = in.read(buffer, 0, buffer.length)) > -1; ) {
            char[] oldOut = out;
            out = new char[oldOut.length + numRead];
            System.arraycopy(oldOut, 0, out, 0, oldOut.length);
            System.arraycopy(buffer, 0, out, oldOut.length, numRead);
            size += numRead;
        }

        return new String(out, 0, size);
    }

    /**
     * 获得默认文件的存放路径
     */
    @SuppressLint("SdCardPath")
    public String getDefaultFilrPath() {

        String path = Environment.getExternalStorageDirectory().getPath();
        // Falls back to the literal /sdcard when the storage path is null or empty.
        if (path == null || path.equals("")) {
            path = "/sdcard";
        }
        File dir = new File(path + File.separator + CONFIG_PATH);
        // mkdirs runs on every call, creating the preference directory even when only a path is
        // wanted.
        dir.mkdirs();
        return dir.getPath() + File.separator
                + (mFileName == null ? CONFIG_FILE_NAME : mFileName);
    }

    /**
     * 获得默认文件新的存放路径
     */
    public String getFilePath() {
        // The suffix follows the full file name, so the default file is config.xml.json.
        return getDefaultFilrPath() + ".json";
    }

    /**
     * 根据保存的文件初始化各种配置
     */
    public boolean initConfig() {
        File file = new File(getFilePath());
        if (!file.exists()) {
            return initConfigNotExistFile();
        }
        return initConfigExistFile();
    }

    public String getmAutoLoginSign() {
        return mAutoLoginSign;
    }

    public String getmFileName() {
        return mFileName;
    }

    public long getmMarkTime() {
        return mMarkTime;
    }

    public String getmSimNum() {
        return mSimNum;
    }

    public String getmUserName() {
        return mUserName;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isSavePassword() {
        return isSavePassword;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void setSavePassword(boolean isSavePassword) {
        this.isSavePassword = isSavePassword;
    }

    public void setmAutoLoginSign(String mAutoLoginSign) {
        this.mAutoLoginSign = mAutoLoginSign;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setmMarkTime(long mMarkTime) {
        this.mMarkTime = mMarkTime;
    }

    public void setmSimNum(String mSimNum) {
        this.mSimNum = mSimNum;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

}
