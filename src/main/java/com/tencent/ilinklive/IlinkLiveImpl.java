/*
 * Provides a single process-wide entry point for the live-streaming SDK. It loads the native
 * libraries, starts a background HandlerThread for the native platform layer, creates the JS
 * bridge and installs the xlog logger. It then hosts the live page in a WebView that exposes that
 * bridge as window.IlinkJSCore. Media frames, settings and login requests go straight to the
 * native IlinkliveInstance, and On* methods relay native and bridge events to the host's
 * IlinkLiveCallback. initLive or initLiveWithDebug must run before any method that uses the bridge
 * or the WebView, and uninitLive tears everything down in reverse so a later init can start again.
 */
package com.tencent.ilinklive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mars.ilink.comm.PlatformComm;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.mars.ilink.xlog.Xlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class IlinkLiveImpl implements IlinkLiveInterface {

    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
     * and class initialisation makes that creation thread-safe without explicit locking.
     */
    private static class SingletonLoader{
        private static IlinkLiveImpl singletonStatic = new IlinkLiveImpl();
    }
    private static final int USE_Inside_Publish = 0; //0表示使用sdk内部实现推流器进行推流；
    private static final int USE_Outside_Publish = 1; //1表示使用sdk外部实现推流器进行推流

    public static IlinkLiveImpl getInstance(){
        return SingletonLoader.singletonStatic;
    }

    /**
     * Starts uninitialised with publish mode 0, the mode in which the SDK runs its own publisher;
     * the real values arrive in initLive.
     */
    public IlinkLiveImpl() {
        TAG = "IlinkLiveImpl";
        m_callback_ = null;
        m_isinited_ = false;
        m_task_thread_ = null;
        m_jsapi_bridge_ = null;
        m_hardware_camera_publish_mode = 0;
    }

    //获取上下文
    public Context getContext() {
        return m_context_;
    }
    //获取sdk配置目录
    public String getSdkdir(){
        return m_sdkdir_;
    }

    @Override
    public void setCallback(IlinkLiveCallback callback) {
        this.m_callback_ = callback;
    }

    @Override
    public void initLive(Context context, String sdkdir, String appid, int publish_mode,String features) {
        // A second init call is ignored whole, so the libraries, thread and bridge are never
        // created twice while m_isinited_ is set.
        if(m_isinited_) {
            Log.d(TAG,"Already inited!");
            return;
        }
        m_context_ = context;
        m_sdkdir_ = sdkdir;
        // Libraries load one by one in a fixed order, and the native instance is used only after
        // all of them are loaded.
        System.loadLibrary("c++_shared");
        System.loadLibrary("linkid");
        System.loadLibrary("owl");
        System.loadLibrary("ilink_xlog");
        System.loadLibrary("ilink_network");
        System.loadLibrary("private_protobuf");
        System.loadLibrary("ilink_live");
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (! mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }
        // The native platform layer gets a Handler on this thread's looper, so the thread must be
        // started first, or getLooper would have no looper to return.
        m_task_thread_ = new HandlerThread("IlinkThread", Process.THREAD_PRIORITY_BACKGROUND);
        m_task_thread_.start();
        PlatformComm.init(context, new Handler(m_task_thread_.getLooper()));
        m_jsapi_bridge_ = new IlinkLiveJsapiBridge(context);
        m_hardware_camera_publish_mode = publish_mode;
        // The fourth argument is the debug flag; it is false here and true in initLiveWithDebug,
        // which is otherwise this same sequence without the Activity check on the context.
        IlinkliveInstance.getInstance().InitIlinkLive(sdkdir, appid, publish_mode, false, features);
        // Native events go to the bridge rather than to this class, and the bridge forwards them
        // to the On* methods below.
        IlinkliveInstance.getInstance().SetIlinkLiveCallback(m_jsapi_bridge_);
        //set log
        m_xlog =  new Xlog();
        Log.setLogImp(m_xlog);
        if(m_context_ instanceof Activity){
            Log.d(TAG,"context is instanceof activity!");
        }else{
            Log.f(TAG,"context is not instanceof activity!");
        }
        //删除临时图片
        File pathfile = new File(m_sdkdir_, "tmppic");
        if (!pathfile.exists()) {
            pathfile.mkdirs();
        }
        // m_isinited_ is set only after every step above has completed; if a step throws, the next
        // init call runs the whole sequence again.
        deleteFile(pathfile);
        m_isinited_ = true;
    }

    @Override
    public void initLiveWithDebug(Context context, String sdkdir, String appid, int publish_mode, String features) {
        if(m_isinited_) {
            Log.d(TAG,"Already inited!");
            return;
        }
        m_context_ = context;
        m_sdkdir_ = sdkdir;
        System.loadLibrary("c++_shared");
        System.loadLibrary("linkid");
        System.loadLibrary("owl");
        System.loadLibrary("ilink_xlog");
        System.loadLibrary("ilink_network");
        System.loadLibrary("private_protobuf");
        System.loadLibrary("ilink_live");
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (! mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }
        m_task_thread_ = new HandlerThread("IlinkThread", Process.THREAD_PRIORITY_BACKGROUND);
        m_task_thread_.start();
        PlatformComm.init(context, new Handler(m_task_thread_.getLooper()));
        m_jsapi_bridge_ = new IlinkLiveJsapiBridge(context);
        m_hardware_camera_publish_mode = publish_mode;

        IlinkliveInstance.getInstance().InitIlinkLive(sdkdir, appid, publish_mode, true, features);
        IlinkliveInstance.getInstance().SetIlinkLiveCallback(m_jsapi_bridge_);
        //set log
        m_xlog =  new Xlog();
        Log.setLogImp(m_xlog);

        //删除临时图片
        File pathfile = new File(m_sdkdir_, "tmppic");
        if (!pathfile.exists()) {
            pathfile.mkdirs();
        }
        deleteFile(pathfile);
        m_isinited_ = true;
    }

    /**
     * Recurses through the tree and deletes only regular files, so tmppic and any subfolders
     * remain as empty directories. If listFiles returns null, the loop throws
     * NullPointerException.
     */
    private void deleteFile(File file){
        if(file.exists()){
            if(file.isFile()){
                file.delete();
            }else if(file.isDirectory()){
                File files[] = file.listFiles();
                for(int i = 0; i < files.length; i++){
                    deleteFile(files[i]);
                }
            }
        }
    }

    @Override
    public void uninitLive() {
        if(!m_isinited_)
            return;
        // The flag is cleared first, so authorizeFinish and a repeated uninitLive return at once
        // while teardown runs.
        m_isinited_ = false;
        m_webView_ = null;
        m_jsapi_bridge_.StopJsapiBridge();
        m_jsapi_bridge_ = null;
        try {
            // quit stops the looper and join waits for the thread to end, so the thread is gone
            // before the native instance is uninitialised below.
            m_task_thread_.quit();
            m_task_thread_.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG,"failed to join thread:" + e);
        }
        m_task_thread_ = null;
        IlinkliveInstance.getInstance().UninitIlinkLive();
        //reset log
        Log.setLogImp(null);
        m_xlog = null;
    }

    @Override
    public boolean canAutoLogin(){
        // Both login paths go to the native instance; the outcome comes back later through
        // OnLoginComplete.
        return IlinkliveInstance.getInstance().ilinklive.canAutoLogin();
    }

    @Override
    public void autoLogin() {
        IlinkliveInstance.getInstance().ilinklive.autoLogin(0L);
    }

    @Override
    public void thirdAppLogin(byte[] authData) {
        IlinkliveInstance.getInstance().ilinklive.thirdAppLogin(0L, authData, 0);
    }

    /**
     * Needs initLive first, because the bridge object is read here. url must not be null, since
     * isEmpty is called on it.
     */
    @Override
    public void loadLiveWebView(WebView web, String url) {
        m_webView_ = web;
        WebSettings webSettings = m_webView_.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        webSettings.setSupportMultipleWindows(true);
        // Pages may read local files, but file URLs cannot reach other files or other origins, and
        // local images are served through shouldInterceptRequest instead.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        m_webView_.setBackgroundColor(0x00000000);
        // Web pages call into the SDK through this name, so the page's script and the bridge must
        // agree on it.
        m_webView_.addJavascriptInterface(m_jsapi_bridge_.GetJsBridge(), "IlinkJSCore"); //将JS桥对象映射到window.IlinkJSCore
        m_webView_.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (m_callback_ != null) {
                    m_callback_.onWebViewPageStarted(view,url,favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never follows a link on its own. A link on
                // the current page's host loads in place; another http or https link opens in an
                // external app with no JS bridge; any other scheme is dropped.
                Uri target = Uri.parse(url);
                String page = view.getUrl();
                if (page != null && target.getHost() != null && target.getHost().equals(Uri.parse(page).getHost())) {
                    view.loadUrl(url);//同一站点的跳转使用当前webview处理
                } else if ("https".equals(target.getScheme()) || "http".equals(target.getScheme())) {
                    // 其他站点交给浏览器打开，不带JS桥
                    m_context_.startActivity(new Intent(Intent.ACTION_VIEW, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(m_webView_ != null) {
                    // The bridge script is injected on every page finish, posted to the WebView's
                    // queue. evaluateJavascript exists only from API 19, so older devices skip the
                    // injection.
                    m_webView_.post(new Runnable() {
                        public void run() {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String script = m_jsapi_bridge_.GetJsbridgeScript();
                                m_webView_.evaluateJavascript(script, null);
                            }
                        }
                    });
                }
                if (m_callback_ != null) {
                    m_callback_.onWebViewPageFinished();
                }
                long end_timestamp = System.currentTimeMillis();
                // Load time is measured from star_timeStamp, which loadLiveWebView sets right
                // after loadUrl, up to this page-finished event.
                Log.i(TAG, "start timestamp: "+star_timeStamp+", end timestamp: " + end_timestamp+", cost time: "+(end_timestamp-star_timeStamp));
                System.out.println("start timestamp: "+star_timeStamp+", end timestamp: " + end_timestamp+", cost time: "+(end_timestamp-star_timeStamp));
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                               WebResourceRequest request) {
                // The host callback only observes the request; its return value is ignored and
                // never replaces this method's response.
                if (m_callback_ != null) {
                    m_callback_.onShouldInterceptRequest(view,request);
                }
                String url = "";
                // request.getUrl exists only from API 21; before that url stays empty and nothing
                // is served locally.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }
                Log.i(TAG, "shouldInterceptRequest:" + url);
                // 本地图片请求：去掉伪域名前缀后按本地文件路径读取，只读sdk目录里的文件
                String https_header = "https://ilinklivelocal";
                if (url.contains(https_header)) {
                    String file_path = url.replace(https_header, "");
                    try {
                        File local_file = new File(file_path.trim()).getCanonicalFile();
                        if (local_file.getPath().startsWith(new File(m_sdkdir_).getCanonicalPath() + File.separator)) {
                            FileInputStream fileInputStream = new FileInputStream(local_file);
                            return new WebResourceResponse("image/jpg", "UTF-8", fileInputStream);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Anything not served from the SDK directory falls through to the default
                // handling.
                return super.shouldInterceptRequest(view, request);
            }
        });
        m_webView_.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.d(TAG,"onReceivedTitle: " + title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("onConsoleMessage", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // The cache is cleared before every load, so the live page is always fetched again.
        m_webView_.clearCache(true);
        // Remote WebView debugging is switched on only when the app's manifest marks it
        // debuggable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (m_context_.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);//只在可调试的构建中打开
        }
        // An empty url selects the built-in live page with the game-live API off; any other url is
        // loaded as given with it on.
        if (url.isEmpty()) {
            IlinkliveInstance.getInstance().ilinklive.useGameLiveApi(false);
            m_webView_.loadUrl("https://channels.weixin.qq.com/web/pages/extLive");
        } else {
            IlinkliveInstance.getInstance().ilinklive.useGameLiveApi(true);
            m_webView_.loadUrl(url);
        }
        star_timeStamp = System.currentTimeMillis();
        Log.i(TAG,"start timestamp: "+star_timeStamp);
    }

    @Override
    public void sendAACAudioData(ByteBuffer audioByteBuffer) {
        // The four send methods pass frames straight to the native instance; the H264 path takes a
        // key-frame flag and a decode timestamp in microseconds.
        IlinkliveInstance.getInstance().SendAACAudioData(audioByteBuffer);
    }

    @Override
    public void sendH264VideoData(ByteBuffer videoByteBuffer, boolean isKeyFrame, long dtsUs) {
        IlinkliveInstance.getInstance().SendH264VideoData(videoByteBuffer, isKeyFrame, dtsUs);
    }

    @Override
    public void sendPCMAudioData(ByteBuffer audioByteBuffer) {
        IlinkliveInstance.getInstance().SendPCMAudioData(audioByteBuffer);
    }

    @Override
    public void sendRGBAVideoData(ByteBuffer videoByteBuffer, int width, int height, boolean isy, int rotation) {
        IlinkliveInstance.getInstance().SendRGBAVideoData(videoByteBuffer, width, height, isy, rotation);
    }

    @Override
    public void onReceiveActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity must forward these results so the bridge can finish the requests it
        // started through OnStartActivityForResult and OnRequestPermission.
        m_jsapi_bridge_.onReceiveActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReceiveRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_jsapi_bridge_.onReceiveRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void uploadLogfiles(int delday, int dm_file_count) {
        IlinkliveInstance.getInstance().ilinklive.uploadLogfiles(delday, dm_file_count);
    }

    @Override
    public void setAudioSampleRate(int audiosamplerate) {
        IlinkliveInstance.getInstance().ilinklive.setAudioSampleRate(audiosamplerate);
    }

    /**
     * Answers a requireAuthorize callback. A nonzero result sends {"err_code": result, "err_msg":
     * ...} to the JS callback for requestID; zero passes data to the native JS login under the
     * same requestID. Calls are ignored when uninitialised, and exceptions are only logged.
     */
    @Override
    public void authorizeFinish(long requestID, int result, byte[] data) {
        if(!m_isinited_){
            return;
        }
        try {
            if(result != 0){
                JSONObject j = new JSONObject();
                j.put("err_code", result);
                j.put("err_msg","wechat authorize failed!");
                m_jsapi_bridge_.invockJsapiCallback(requestID, j.toString());
            }else{
                IlinkliveInstance.getInstance().ilinklive.jsThirdAppLogin(requestID, data, 0);
            }
        }catch (Exception e){
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    @Override
    public void setVideoMaxBitrate(int videomaxbitrate) {
        IlinkliveInstance.getInstance().ilinklive.setVideoMaxBitrate(videomaxbitrate);
    }

    @Override
    public void setExtraSetting(String features) {
        IlinkliveInstance.getInstance().ilinklive.setExtraSetting(features);
    }

    @Override
    public void appWillEnterForeground() {
        IlinkliveInstance.getInstance().ilinklive.appWillEnterForeground();
    }

    /**
     * Runs the script on the WebView's own thread by posting it; it does nothing when no WebView
     * is loaded, after uninitLive, or below API 19.
     */
    public void InvockJsScript(final String jsscript){
        if(m_webView_ != null){
            m_webView_.post(new Runnable() {
                public void run() {
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            m_webView_.evaluateJavascript(jsscript, null);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Each On* method relays one event to the host callback and drops it silently when no callback
     * is set.
     */
    public void OnLoginComplete(int result,int lastTipTime,String tips){
        if (m_callback_ != null) {
            m_callback_.onLoginComplete(result, lastTipTime, tips);
        }
    }

    public void OnLiveRtmpUrlUpdate(String url){
        if (m_callback_ != null) {
            m_callback_.onLiveRtmpUrlUpdate(url);
        }
    }

    public void OnLiveStart() {
        if (m_callback_ != null) {
            m_callback_.onLiveStart();
        }
    }

    public void OnPublishStop(){
        if (m_callback_ != null) {
            m_callback_.onPublishStop();
        }
    }

    public void OnLiveStop(){
        if (m_callback_ != null) {
            m_callback_.onLiveStop();
        }
    }

    public void OnRequestHideWebView() {
        if (m_callback_ != null) {
            m_callback_.onRequestHideWebView();
        }
    }

    public void OnRequestCloseWebView(){
        if (m_callback_ != null) {
            m_callback_.onRequestCloseWebView();
        }
    }

    public void OnStartActivityForResult(Intent intent, int requestCode) {
        if (m_callback_ != null) {
            m_callback_.onStartActivityForResult(intent, requestCode);
        }
    }

    public void OnRequestPermission(String[] m, int r) {
        if (m_callback_ != null) {
            m_callback_.onRequestPermission(m, r);
        }
    }

    public void OnUploadLogComplete(int result) {
        if (m_callback_ != null) {
            m_callback_.onUploadLogComplete(result);
        }
    }

    public void OnRtmpStateNotifyEven(int info) {
        if (m_callback_ != null) {
            m_callback_.onRtmpStateNotifyEvent(info);
        }
    }

    public void OnVideoBitrateAdjustEvent(int bitrate) {
        if (m_callback_ != null) {
            m_callback_.onVideoBitrateAdjustEvent(bitrate);
        }
    }

    public void OnVideoEncodeAdjustEvent(String infos) {
        if (m_callback_ != null) {
            m_callback_.onVideoEncodeAdjustEvent(infos);
        }
    }

    public void OnRtmpReportDataEvent(String reportdata) {
        if (m_callback_ != null) {
            m_callback_.onRtmpReportDataEvent(reportdata);
        }
    }

    /**
     * The host is expected to authorise and then reply through authorizeFinish with this same
     * request id.
     */
    public void OnRequireAuthorize(long requestid){
        if (m_callback_ != null) {
            m_callback_.requireAuthorize(requestid);
        }
    }

    public void OnAuthorizationExpiredEvent(){
        if (m_callback_ != null) {
            m_callback_.onAuthorizationExpiredEvent();
        }
    }

    private Xlog m_xlog;
    private WebView m_webView_;
    private Context m_context_;
    private String m_sdkdir_;
    private final String TAG;
    private IlinkLiveCallback m_callback_;
    /**
     * Set in loadLiveWebView and read in onPageFinished to log load time.
     */
    private long star_timeStamp;
    /**
     * Guards init against repeats and lets uninitLive and authorizeFinish return early when
     * nothing is set up.
     */
    private boolean m_isinited_;
    private HandlerThread m_task_thread_;
    private IlinkLiveJsapiBridge m_jsapi_bridge_;
    private int m_hardware_camera_publish_mode; // 0表示使用sdk内部实现推流器进行推流； 1表示使用sdk外部实现推流器进行推流

}
