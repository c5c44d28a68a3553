/*
 * Wraps Android runtime permission checks and requests behind one shared instance that keeps a
 * single Context, which InitContex must set before most other calls. Every check goes through
 * checkPermission, which reports any permission as granted below API 23. Requests and rationale
 * queries cast that Context to Activity. The callback variants combine a check, an optional
 * request and the rationale test to sort each outcome into granted, refused, or refused with
 * "don't ask again", and report it through PermissionCheckCallBack or
 * PermissionRequestSuccessCallBack. The result helpers are meant to be called from the activity's
 * onRequestPermissionsResult.
 */
package com.jaltalio.happymj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具类
 */
public class PermissionUtils {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile  PermissionUtils m_instance;
    private PermissionUtils(){

    }
    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static PermissionUtils getInstance()
    {
        if(m_instance==null)
        {
            synchronized (PermissionUtils.class)
            {
                if(m_instance==null)
                {
                    m_instance=new PermissionUtils();
                }
            }
        }

        return m_instance;
    }
    /**
     * Shared by every method and null until InitContex runs, so calls that use it before then fail
     * with NullPointerException. Requests and rationale queries cast it to Activity, so it must be
     * an Activity for those calls.
     */
    private Context context;

    /**************************************************************************************************************************************/
    /*                                                                  设置操作*/
    /**************************************************************************************************************************************/

    public void  InitContex(Context contex)
    {
        // The instance is shared, so this replaces the context for every later caller; the last
        // call wins.
        context=contex;
    }


    /**
     * 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
     *
     * @param permission
     * @return
     */
    public boolean checkPermission(String permission) {
        // Below API 23 no check runs and the method returns true.
        int result = PackageManager.PERMISSION_GRANTED;
        // On API 23 and up, apps that target 23 or higher use the platform check directly. Apps
        // with an older target go through PermissionChecker, which can also report a denial made
        // through app ops.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            Log.i("PermissionUtils", "use context.checkSelfPermission: " +
                    (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M));
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                result = context.checkSelfPermission(permission);
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission);
            }
        }
        Log.i("PermissionUtils", "checkPermission: "+result);

        // Any result other than PERMISSION_GRANTED yields false, including an app-op denial.
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /***
     *Gets whether you should show UI with rationale for requesting a permission.
     You should do this only if you do want to use the permission feature
     and it makes sense to explain to the user why you ask for the permission.
     ***/
    public boolean shouldShowRequestPermissionRationale(String permission)
    {
        // Below API 23 this returns true without asking. Any exception, such as a
        // ClassCastException when the context is not an Activity, is logged and turns into false.
        try {
            boolean result = true;
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                Log.i("PermissionUtils", "use shouldShowRequestPermissionRationale: " +
                        (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M));
                result = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            }
            return result;
        }catch(Exception err){
            Log.i("HLMJ", "HLMJ shouldShowRequestPermissionRationale" + err.toString());
        }
        return false;
    }
    /**************************************************************************************************************************************/
    /*                                                                  权限操作*/
    /**************************************************************************************************************************************/

    /**
     * 获取多个权限中 没有开启的权限
     */
    public List<String> checkMorePermissions(String[] permissions) {
        //没有开启的权限集合
        List<String> needRequestPermissonList = new ArrayList<>();
        // Keeps input order and any duplicates. An empty array gives an empty list.
        for (int i = 0; i < permissions.length; i++) {
            if (!checkPermission(permissions[i])) {
                needRequestPermissonList.add(permissions[i]);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 请求某个权限 Requests runtime permissions.必须重写onRequestPermissionsResult方法
     * 有三个参数
     * @param permission  The requested permission. Callers can check the result for a permission
     * @param requestCode Application specific request code to match with a result
     *                    reported to {@link android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}.
     */
    public void requestPermission(String permission, int requestCode) {
        Log.i("PermissionUtils", "requestPermission permission is: "+permission+", requestCode is: "+requestCode);
        // The call does not block or return the decision. The outcome arrives later in the
        // activity's onRequestPermissionsResult under this requestCode.
        ActivityCompat.requestPermissions(
                (Activity) context,
                new String[]{permission},
                requestCode);
    }

    /**
     * 请求多个权限
     * @param permissionList 请求多个权限 匹配一个请求码
     */
    public void requestMorePermissions(List<String> permissionList, int requestCode) {
        requestMorePermissionArray(permissionList.toArray(new String[permissionList.size()]),requestCode);
    }


    /**
     * 请求多个权限
     */
    public void requestMorePermissionArray(
            String[] permissions, int requestCode) {
        // The activity gets one onRequestPermissionsResult call for the whole batch, all under the
        // single requestCode.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }
    /**
     * 再次请求是否出现提示框
     *
     * @return true--->可以再次弹出对话框   false--->类似于不在提示了
     */
    public boolean judgePermission(String permission) {
        //用户拒绝过但没有勾选不再询问（Never ask again）时返回true；
        //从未请求过或已勾选不再询问时返回false
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * If the permission is already granted, nothing happens and no callback runs. Otherwise the
     * system dialog appears, and the answer arrives in onRequestPermissionsResult.
     */
    public void checkAndRequestPermission(String permission, int requestCode) {
        //检查是否有这个权限
        if (!checkPermission(permission)) {
            //调用系统的请求权限Dialog
            requestPermission(permission, requestCode);
        }
    }
    /**
     * Only the permissions still missing are requested, in input order and under one requestCode.
     */
    public void checkAndRequestMorePermissions(String[] permissions, int requestCode) {
        List<String> needRequestPermissonList = checkMorePermissions(permissions);//没有开启的权限集合
        requestMorePermissions(needRequestPermissonList,requestCode);//批量进行权限申请
    }

    /**
     * Reports state without requesting anything. The rationale test returns false both for a
     * permission never asked for and for one refused with "don't ask again", so a never-requested
     * permission is reported through onUserHasAlreadyRefuseAndDontAsk.
     */
    public void checkPermission(String permission, PermissionCheckCallBack callBack) {
        if(checkPermission(permission)){//已经允许了权限
            callBack.onHasPermission(permission);
        }else {//还有没许可的权限
            //已经拒绝了权限
            if (judgePermission(permission)) {
                //拒绝了但没有勾选不再询问
                callBack.onUserHasAlreadyRefuse(permission);
            } else {
                //用户勾选了不再询问 点击了拒绝
                callBack.onUserHasAlreadyRefuseAndDontAsk(permission);
            }
        }
    }

    /**
     * Classifies a batch without requesting it. One missing permission whose rationale test is
     * true is enough to report the whole missing set as refused; only when every missing one tests
     * false is the set reported as refused with don't ask again. Example: with CAMERA and
     * RECORD_AUDIO missing and rationale results false and true, the code calls
     * onUserHasAlreadyRefuse(CAMERA, RECORD_AUDIO).
     */
    public void checkMorePermissions(String[] permissions, PermissionCheckCallBack callBack) {
        List<String> needRequestPermissonList = checkMorePermissions(permissions);//没有开启的权限集合
        if(needRequestPermissonList.size() != 0) {
            boolean showAlert = false;
            for (int i = 0; i < needRequestPermissonList.size(); i++) {
                //已经拒绝了权限
                if (judgePermission(needRequestPermissonList.get(i))) {
                    //拒绝了但没有勾选不再询问
                    showAlert = true;
                    break;
                }
            }
            // The refusal callbacks receive only the missing permissions. The all-granted branch
            // below passes the full input array instead.
            String[] needPermissions = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
            if (showAlert) {
                callBack.onUserHasAlreadyRefuse(needPermissions);
            } else {
                //用户勾选了不再询问 点击了拒绝
                callBack.onUserHasAlreadyRefuseAndDontAsk(needPermissions);
            }
        }else{
            //已经允许了权限
            callBack.onHasPermission(permissions);
        }
    }
    /**************************************************************************************************************************************/
    /*                                                                  扩展方法*/
    /**************************************************************************************************************************************/

    /**
     * 检查并请求权限
     */
    public void checkAndRequestPermission(String permission, int requestCode, PermissionRequestSuccessCallBack callBack) {
        // Only the already-granted case calls back. When a request is made, its result must be
        // handled in onRequestPermissionsResult, for example with onRequestPermissionResult.
        if (checkPermission(permission) ) {//检查权限
            callBack.onHasPermission(permission);
        } else{
            requestPermission(permission,requestCode);//请求权限
        }
    }

    /**
     * When nothing is missing, onHasPermission gets the full input. Otherwise only the missing
     * permissions are requested, and no callback runs here.
     */
    public void checkAndRequestMorePermissions(String[] permissions, int requestCode, PermissionRequestSuccessCallBack callBack) {
        List<String> needRequestPermissonList = checkMorePermissions(permissions); //检查权限
        if(needRequestPermissonList.size()==0){//说明 权限都已经允许了
            callBack.onHasPermission(permissions);
        }else{//还有未允许的权限
            requestMorePermissions(needRequestPermissonList,requestCode);
        }
    }
    /***
     * 判断是权限是否申请成功---需要在onRequestPermissionsResult中调用
     **/
    public boolean isPermissionRequestSuccess(int[] grantResults){
        // Only the first entry is examined, which fits a single-permission request. An empty array
        // counts as failure; Android can deliver one when the request is interrupted.
        return (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Call this from onRequestPermissionsResult with the permission that was asked for. Right
     * after a denial, the rationale test is true if the user can still be asked and false once
     * don't ask again is ticked. That result chooses between the two refusal callbacks.
     */
    public void onRequestPermissionResult(String permission ,int[] grantResults, PermissionCheckCallBack callBack) {
        //在onRequestPermissionsResult方法中调用
        if (isPermissionRequestSuccess(grantResults)) {//权限请求成功
            //执行正常流程
            callBack.onHasPermission(permission);
        } else {//权限请求失败
            //执行申请权限被拒绝的流程
            if(judgePermission(permission)){
                //拒绝了但没有勾选不再询问
                callBack.onUserHasAlreadyRefuse(permission);
            }else {
                //用户勾选了不再询问 点击了拒绝
                callBack.onUserHasAlreadyRefuseAndDontAsk(permission);
            }
        }
    }

    /**
     * Rechecks the current state of every permission instead of reading grantResults. Unlike
     * checkMorePermissions, one missing permission whose rationale test is false sends the batch
     * to onUserHasAlreadyRefuseAndDontAsk; only when every missing one tests true does it go to
     * onUserHasAlreadyRefuse. Both refusal callbacks receive the full input array, not just the
     * missing subset.
     */
    public void onRequestMorePermissionsResult(String[] permissions, PermissionCheckCallBack callBack) {
        //在onRequestPermissionsResult方法中调用
        List<String> needRequestPermissonList = checkMorePermissions(permissions); //检查权限
        if (needRequestPermissonList.size() == 0) {//size=0：说明所有申请的权限都已经通过
            //所有权限都已经允许
            callBack.onHasPermission(permissions);
        } else {//size!=0：说明有权限没有通过
            //是否有权限被勾选了不再询问
            boolean showAlert = false;
            for (int i = 0; i < needRequestPermissonList.size(); i++) {
                if (!judgePermission(needRequestPermissonList.get(i))) {
                    showAlert = true;
                    break;
                }
            }
            if (showAlert) {
                callBack.onUserHasAlreadyRefuseAndDontAsk(permissions);
            } else {
                //拒绝了但没有勾选不再询问
                callBack.onUserHasAlreadyRefuse(permissions);
            }

        }
    }

    /**************************************************************************************************************************************/
    /*                                                                  内置接口*/
    /**************************************************************************************************************************************/

    /**
     * 权限检查回调
     */
    public interface PermissionCheckCallBack {
        /**
         * Varargs lets the same callbacks report either a single permission or a batch.
         */
        void onHasPermission(String... permission);//已经具有该权限

        void onUserHasAlreadyRefuse(String... permission);//用户已经拒绝过，但没有勾选不再询问

        void onUserHasAlreadyRefuseAndDontAsk(String... permission);//用户已经拒绝过，并且勾选了不再询问

    }

    /**
     * 权限请求成功回调
     */
    public interface PermissionRequestSuccessCallBack {
        /**
         * In the shown code this is called only when everything asked for is already granted,
         * never after a request completes.
         */
        void onHasPermission(String... permission);//已经具有该权限
    }

    /**
     * 跳转到APP详情界面--->可在里面进行权限修改
     */
    public void JumptoAppSetting() {

        Log.i("PermissionUtils", "JumptoAppSetting Build.VERSION.SDK_INT is: "+Build.VERSION.SDK_INT);

        // Any failure to open the settings screen, such as no activity handling the intent, is
        // only logged.
        try {
            DefaultJumpToSetting();
        }catch (Exception err){
            Log.i("PermissionUtils", "PermissionUtils exception: "+err.getMessage());
        }
    }

    /**
     * 默认方式
     */
    private void DefaultJumpToSetting() {
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work from a context that is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and up open the standard app details screen. API 8 and below name the old settings
        // activity directly. The two conditions together cover every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI carries this app's package name, which tells the details screen
            // which app to show.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

}
