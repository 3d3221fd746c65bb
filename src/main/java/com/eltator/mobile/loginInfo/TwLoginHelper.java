/*
 * Turns the login record that TwManagerLoginConfig reads from storage into a TwLoginConfig for the
 * login screen. It returns null when the stored SIM value differs from the device IMSI or no user
 * name was stored. It never carries the real password.
 */
package com.eltator.mobile.loginInfo;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.mobile.status.TwInitBaseInfo;

public class TwLoginHelper {

	/**
	 * 判断系统保存的配置文件中是否有登录数据
	 * 如果读取到的账号密码等为手机号码不一致，则不返回任何数据。
	 * @return 登录信息实体类
	 */
	public TwLoginConfig getLoginConfigFromFile(Context context){
		TwLoginConfig twLoginConfig = null;		
		String imsi = TwInitBaseInfo.initIMSI(context);	
		TwLoginConfig loginconfig = new TwLoginConfig(); 
		TwManagerLoginConfig managerlogin = new TwManagerLoginConfig(null);
		if(managerlogin.initConfig()){
			String phonenum = managerlogin.getmUserName();
			boolean isAutoLogin =  managerlogin.isAutoLogin();
			String simPhone = managerlogin.getmSimNum();
			// && binds tighter than ||, so a missing user name forces null regardless of the SIM
			// comparison.
			if(imsi!=null&&simPhone!=null&&!imsi.equals(simPhone)||phonenum==null){
				return twLoginConfig;//如果手机卡变了或没有保存过登录号码，直接返回null,重新登录
			}

			if(managerlogin.getmUserName().length()>0){
				loginconfig.setmUserName(managerlogin.getmUserName());
				boolean isSavePassword = managerlogin.isSavePassword();
				if(isAutoLogin||isSavePassword){
					String autoSign = managerlogin.getmAutoLoginSign();
					if(autoSign!=null&&!autoSign.equals("")){
						// A fixed mask stands in for the password; a non-empty auto-login sign is
						// what marks that a credential exists.
						loginconfig.setmPassword("********");
					}
					loginconfig.setmAutoLogin(isAutoLogin && !TextUtils.isEmpty(autoSign));
					loginconfig.setmSavePassword(isSavePassword);
					return loginconfig;
				}
			}			
		}	
		twLoginConfig = loginconfig;
		return twLoginConfig;
	}

}
