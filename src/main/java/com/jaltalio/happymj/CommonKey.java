/*
 * Collects constant keys and a size limit shared by other classes; it has no behavior of its own.
 */
package com.jaltalio.happymj;

public class CommonKey {

    public static final byte UIN_PWD_LIST_MAX = 3;
    /**
     * Unlike the KEY_ constants, these three storage names are public and non-final, so any class
     * can reassign them at run time and every later reader sees the new value.
     */
    public static String RMS_UinPwd = "JaltaLio_UinPwd_v1";
	public static String RMS_ServerList_Own = "QQRMS_ServerList_Own";
	public static String RMS_ServerList = "QQRMS_ServerList";
    public static final String KEY_CUR_ACCOUNT = "KEY_CURACCOUNT";
    public static final String KEY_CUR_PWD = "KEY_CUR_PWD";
    public static final String KEY_ACCESSTYPE = "KEY_ACCESSTYPE";
    public static final String KEY_FEED_URL = "KEY_FEEDURL";
    public static final String KEY_GAME_VERSION = "KEY_GAMEVERSION";
    public static final String KEY_RESBASE = "KEY_RESBASE";
    public static final String KEY_START_FROM_HALL = "KEY_START_FROM_HALL";

    /**
     * These are compile-time constants, so code that uses them gets the string inlined, and
     * changing a value means recompiling every user.
     */
    public static final String KEY_INTENT_MSF_SID = "sid";
    public static final String KEY_INTENT_MSF_A8 = "a8";
    public static final String KEY_INTENT_MSF_D3_ST = "d3_st";
    public static final String KEY_INTENT_MSF_D3_GTKEY_ST = "d3_gtkey_st";
    public static final String KEY_INTENT_MSF_D3A_ST = "d3a_st";
    public static final String KEY_INTENT_MSF_D3A_GTKEY_ST = "d3a_gtkey_st";
    public static final String KEY_INTENT_MSF_ENCRYPT_AUTH = "encrypt_auth";
    public static final String KEY_INTENT_MSF_D3_SvcType = "d3_SvcType";
    public static final String KEY_INTENT_MSF_ENCRYPT_D3_AUTH = "encrypt_d3_auth";



}
