/*
 * Queries the MSDK classes only through reflection, by class name. It reads the SDK version from
 * WGPlatform.WGGetVersion and compares it, minus its last character, against a given version. It
 * also builds a LoginInfoWrapper from the login record that WGPlatform fills, plus the app ID held
 * by the WeGame singleton. The version and login lookups return false or null when a class, method
 * or field is absent.
 */
package com.tencent.msdk;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.util.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MsdkReflectWrapper {
    public static final String WGPLATFORM = "com.tencent.msdk.api.WGPlatform";
    public static final String LOGINRET = "com.tencent.msdk.api.LoginRet";
    public static final String WEGAME = "com.tencent.msdk.WeGame";
    /**
     * 2.9.1版本以上MSDK版本
     */
    public static final String MSDK_VERSION_291 = "2.9.1";

    private static String TAG = "MsdkReflectWrapper";
    /**
     * True only when the trimmed reported version compares as 0 with the given one. A null version
     * gives false.
     */
    public static boolean isMsdkVersion(String version){
        String curVersion = getMSDKVersion();
        boolean bret  = false;
        if(curVersion != null){
            int compareResult = StringUtils.compareVersion(curVersion.substring(0, curVersion.length() -1),version);
            if (compareResult == 0)
            {
                bret = true;
            }
        }
        return bret;
    }

    public static boolean isMsdkVersionAbove291(){
        return isVersionAbove(MSDK_VERSION_291);
    }

    private static boolean isVersionAbove(String version){
        String curVersion = getMSDKVersion();
        boolean bret  = false;
        if(curVersion != null){
            //去掉MSDK版本号后的一位多余数字
            int compareResult = StringUtils.compareVersion(curVersion.substring(0, curVersion.length() -1),version);
            // Any compare result above -1 counts, so a trimmed version equal to the given one
            // passes, as well as a newer one.
            if ( compareResult  > -1)
            {
                bret = true;
            }
        }
        return bret;
    }


    /**
     * The Class object is passed as the receiver, which invoke ignores only for static methods. A
     * null return makes toString throw, and that is caught too, so any failure leaves null.
     */
    public static String getMSDKVersion() {
        String version = null;
        try {
            Class<?> WGPlatform = getShareClassObject();
            if (WGPlatform != null) {
                Method getVersion = WGPlatform.getMethod("WGGetVersion");
                version = getVersion.invoke(WGPlatform).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Throws ClassNotFoundException when WGPlatform is absent; getMSDKVersion catches it.
     */
    public static Class<?> getShareClassObject() throws Exception{
        return Class.forName(WGPLATFORM);
    }

    /**
     * WGGetLoginRecord gets a fresh LoginRet and fills it in place, so the fields are read from
     * that object after the call. Only the six reflection exceptions below turn into null. A
     * ClassCastException or NullPointerException from the casts reaches the caller.
     */
    public static LoginInfoWrapper getLoginInfo() {
        LoginInfoWrapper loginInfo = new LoginInfoWrapper();
        try {
            Class<?> WGPlatform = Class.forName(WGPLATFORM);
            Class<?> LoginRet = Class.forName(LOGINRET);
            Method WGgetLoginRecordMethod = WGPlatform.getMethod("WGGetLoginRecord",LoginRet);
            Object loginRet =  LoginRet.newInstance();
            WGgetLoginRecordMethod.invoke(WGPlatform, loginRet);

            Field platformField =LoginRet.getField("platform");
            loginInfo.platform = (int)platformField.get(loginRet);

            Field openIdField =LoginRet.getField("open_id");
            loginInfo.openId = (String)openIdField.get(loginRet);

            Method getAccessTokenMethod =LoginRet.getMethod("getAccessToken");
            loginInfo.accessToken = (String)getAccessTokenMethod.invoke(loginRet);

            Class<?> WeGame = Class.forName(WEGAME);
            Method instance =WeGame.getMethod("getInstance");
            Object weGame = instance.invoke(WeGame);

            // 2: QQ, 1: 微信
            if(loginInfo.platform == 2){
                Field QQ_APPID_Field =WeGame.getField("qq_appid");
                loginInfo.appId = (String)QQ_APPID_Field.get(weGame);
            }else if(loginInfo.platform == 1){
                Field WX_APPID_Field =WeGame.getField("wx_appid");
                loginInfo.appId = (String)WX_APPID_Field.get(weGame);
            }

            // For any platform other than 2 or 1, appId stays null, yet the wrapper is still
            // returned. The log line leaves out the access token.
            LogUtil.i("logininfowrapper", "loginInfo: appId=" + loginInfo.appId + ", openId=" + loginInfo.openId
                    + ", platform=" + loginInfo.platform);

            return loginInfo;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo ClassNotFoundException fail : " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo InvocationTargetException fail : " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo NoSuchMethodException fail : " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo IllegalAccessException fail : " + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo InstantiationException fail : " + e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getLoginInfo NoSuchFieldException fail : " + e.getMessage());
        }

        return null;
    }

    /**
     * The fields are package-private and are read directly by MSDKManager; toString includes the
     * access token.
     */
    static class LoginInfoWrapper {
        String appId;
        String accessToken;
        String openId;
        int platform;

        @Override
        public String toString() {
            return "LoginInfoWrapper{" +
                    "appId='" + appId + '\'' +
                    ", accessToken='" + accessToken + '\'' +
                    ", openId='" + openId + '\'' +
                    ", platform=" + platform +
                    '}';
        }
    }
}
