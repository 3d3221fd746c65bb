/*
 * String keys and integer codes shared across the mobile package, all literal compile-time
 * constants; javac inlines these into callers, so a changed value takes effect only once the code
 * that uses it is recompiled.
 */
package com.eltator.mobile.utils;

public class Constants {

	public static final String ELTATOR_PERSONCENTER_RADIOBUTTON_NUMBER = "eltator_personcenter_radiobutton_number";
	public static final String ELTATOR_INFO = "eltator_info";
	/**
	 * Starts and ends with a slash, so base + ELTATOR_PATH + fileName puts exactly one separator
	 * on each side.
	 */
	public static final String ELTATOR_PATH = "/EltatorDownload/";
	public static final String ELTATOR_ACCOUNT = "eltator_account";
	public static final String ELTATOR_PASSWORD = "eltator_password";
	public static final String ELTATOR_IS_UPLOAD_SERVER = "eltator_is_upload";
	public static final String ELTATOR_IMAGE_LENGTH = "eltator_image_length";
	public static final String ACTIVATE_XML = "activate_xml";
	public static final String C_ID = "c_id";
	public static final String S_ID = "s_id";
	public static final String U_ID = "u_id";
	public static final String FLAG = "tanwanflag";
	public static final String DEVICE_ID = "device_id";
	/**
	 * The only negative code, set apart from the positive HANDLER_ values.
	 */
	public static final int HANDLER_ERROR = -10000;
	public static final int HANDLER_ATTACHTOVIEW = 10001;
	public static final int HANDLER_ATTACHLEAVEVIEW = 10018;
	public static final int HANDLER_PERSONCENTER = 10004;
	public static final int HANDLER_GIFTPOP = 10013;
	public static final int HANDLER_AFTERGETGIFTREFRESH = 10016;
	public static final int HANDLER_AFTERGITGIFT = 10014;
	public static final int HANDLER_FLOAT_MOVE = 10023;
	public static final int HANDLER_FLOAT_SMALL = 10021;
	public static final int HANDLER_FLOATPOSITION = 10000;
	public static final int HANDLER_MSGUPDATAREFRESH = 10015;
	public static final int HANDLER_RUNONBACKGROUND = 10002;
	public static final int HANDLER_RUNONFOREGROUND = 10017;
	public static final int HANDLER_POSITION_LEFT = 10013;
	public static final int HANDLER_POPSHOW_LEFT = 100023;
	public static final int HANDLER_POSITION_RIGHT = 10022;
	public static final int HANDLER_POPSHOW_RIGHT = 10003;
	public static final int HANDLER_POPDISMISS = 10024;
	public static final int HANDLER_POP_SHOW = 10020;
	public static final int HANDLER_MSG = 10005;
	public static final int HANDLER_POP_HINT = 10025;
	public static final int HANDLER_GIFT = 10007;
	public static final int HANDLER_MSGUPDATA = 10006;
	public static final int HANDLER_DOWNLOAD = 10008;
	
	/**
	 * Fragment codes 10009 to 10012 reuse no HANDLER_ value, so either kind can travel through one
	 * int and still be told apart.
	 */
	public static final int FRAGMENT_HOMEPAGE = 10009;
	public static final int FRAGMENT_MSG = 10010;
	public static final int FRAGMENT_GIFT = 10011;
	public static final int FRAGMENT_DOWNLOAD = 10012;
	
	/**
	 * Yes/no flags are strings, so checks need equals with this exact lowercase text.
	 */
	public static final String YES = "yes";
	public static final String NO = "no";
	
}
