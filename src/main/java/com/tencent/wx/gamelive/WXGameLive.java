/*
 * Connects a game to a live-streaming SDK (IlinkLiveImpl) and an in-game web widget, and pushes
 * the game's encoded video and mixed audio over RTMP. A process-wide singleton holds the Activity,
 * the game identity, the encoder settings and a LiveState; checkSupport checks the OS and
 * messaging-app versions and asks a server, loadLiveWebView starts the SDK and shows the widget,
 * and LiveCallback turns SDK events into pusher, render and audio actions. A push begins in
 * prepareRtmpPush and startPublish and moves to STARTING; only when the pusher reports connect
 * event 2 does startLive bring up TextureRender, AudioCapture and the debug file and set LIVING.
 * Encoded frames then flow through onSpsPpsData and onH264Data to the pusher while LIVING, and
 * stopLive tears everything down in a fixed order and returns to IDLE. Messages go to the page as
 * JavaScript through invokeJs and to the game as JSON strings through invokeGame.
 */
package com.tencent.wx.gamelive;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.ilinklive.IlinkLiveCallback;
import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.tencent.wx.gamelive.audio.AudioCapture;
import com.tencent.wx.gamelive.audio.AudioCollector;
import com.tencent.wx.gamelive.audio.IPcmDataSink;
import com.tencent.wx.gamelive.codec.IH264DataSink;
import com.tencent.wx.gamelive.codec.TextureEncoder;
import com.tencent.wx.gamelive.codec.VideoEncoderCore;
import com.tencent.wx.gamelive.pusher.OnRtmpPushEvent;
import com.tencent.wx.gamelive.pusher.RtmpPusher;
import com.tencent.wx.gamelive.render.TextureRender;
import com.tencent.wx.gamelive.util.DeviceInfo;
import com.tencent.wx.gamelive.util.GameEngineUtils;
import com.tencent.wx.gamelive.util.NetworkUtil;
import com.tencent.wx.gamelive.util.PackageMgrHelper;
import com.tencent.wx.gamelive.view.LiveControllerView;
import com.tencent.wx.gamelive.view.WxGameJsBridge;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信游戏直播接口
 */
public class WXGameLive implements IH264DataSink, IPcmDataSink, OnRtmpPushEvent {
    private static final String TAG = "WXGameLive";
    /**
     * Written to the log by init, injected into the page as WxGameJsCoreEnv.sdkVersion and
     * returned by getVersion.
     */
    private static final String SDK_VERSION = "1.2.4.202211171455";

    /**
     * Result codes carried in the isSupport event that checkSupport sends to the
     * ILiveEventDelegate as WXGameLive_{"type":"isSupport", "result":N}; 0 means supported and
     * each negative value names the check that failed.
     */
    public static final int LIVE_SUPPORT = 0; //支持直播
    public static final int LIVE_UNSUPPORT_SDK_VERSION = -1; //安卓版本不支持，需要7.0以上
    public static final int LIVE_UNSUPPORT_GL_VERSION = -2; //OpenGL ES 不支持
    public static final int LIVE_UNSUPPORT_WX_NOTFOUND = -3; //没有找到微信
    public static final int LIVE_UNSUPPORT_WX_VERSION = -4; //微信版本不支持，需要7.0.16以上
    public static final int LIVE_UNSUPPORT_NOT_WHITELIST = -5; //没有开通视频号直播
    public static final int LIVE_UNSUPPORT_RESP_ERR = -6; //服务器返回异常
    public static final int LIVE_UNSUPPORT_JSON_INVALID = -7; //服务器数据解析错误
    public static final int LIVE_UNSUPPORT_NETWORK_ERR = -8; //网络请求失败

    // 视频编码相关参数的上限
    private static final int MAX_VIDEO_RESOLUTION = 1080;
    /**
     * These caps bound the values given to setMediaFormat and setMediaFormatDebug through
     * Math.min; only the upper end is limited, so a requested 25000 kbps becomes 20000 while
     * smaller values pass through unchanged.
     */
    private static final int MAX_VIDEO_BITRATE = 20000;
    private static final int MAX_VIDEO_FPS = 60;
    private static final int MAX_GOP = 20;

    /**
     * Upper bound for the game-sound mix factor, so a requested 1.5 is stored as 1.0.
     */
    private static final float MAX_GAME_MIX_FACTOR = 1.0f;
    /**
     * Used twice by onH264Data: as the length a report window must exceed before the averages are
     * refreshed, and as the fixed divisor that turns counted bytes and frames into kbps and fps.
     */
    private static final int DATA_REPORT_INTERVAL = 5000; // ms

    /**
     * Request code sent with the microphone permission request that startLive routes to the game
     * through requestPermissions.
     */
    private static final int REQUEST_AUDIO_RECORD = 1001;
    /**
     * Values sent as the content of the applicationPause message; onResume sends 0 and onPause
     * sends 1, both formatted as strings.
     */
    private static final int GAME_STATE_FOREGROUD = 0;
    private static final int GAME_STATE_BACKGROUD = 1;


    /**
     * Engine types handed to GameEngineUtils.getActivity to find the host Activity; the overloads
     * that take no type use UNITY.
     */
    public static final int GMAE_ENGINE_TYPE_UNITY = 0; // 默认值
    public static final int GMAE_ENGINE_TYPE_COCOS = 1;
    public static final int GMAE_ENGINE_TYPE_UE = 2;

    /**
     * Lifecycle of one session; the code here moves between IDLE, LOGINED, LOGIN_FAILED, STARTING,
     * LIVING, PAUSE and STOPPING, and the frame callbacks act only while LIVING.
     */
    enum LiveState {
        LIVE_STATE_IDLE,
        LIVE_STATE_INITED,
        LIVE_STATE_LOGINED,
        LIVE_STATE_LOGIN_FAILED,
        LIVE_STATE_STARTING,
        LIVE_STATE_LIVING,
        LIVE_STATE_PAUSE,
        LIVE_STATE_STOPPING,
        LIVE_STATE_STOPPED
    }

    /**
     * Implemented by the game: callGame receives the JSON strings built by invokeGame (startLive,
     * stopLive, toast, requestPermission), and requireAuthorize receives a task id whose outcome
     * the game reports back through authorizeFinish.
     */
    public interface IWxGameDelegate {
        void callGame(ILiveEventDelegate delegate, String param);

        void requireAuthorize(ILiveEventDelegate delegate, long taskId);
    }

    /**
     * Volatile so that the double-checked locking in sharedInstance hands other threads a fully
     * constructed object.
     */
    private static volatile WXGameLive mInstance;
    /**
     * Cast to Activity wherever UI work is posted, so it must hold an Activity; checkSupport sets
     * it and startPublish replaces it with the engine's Activity.
     */
    private Context mContext;
    private IWxGameDelegate mGameDelegate;
    /**
     * Captured in checkSupport and passed along on every call into the game delegate.
     */
    private ILiveEventDelegate mLiveEventdelegate;
    /**
     * Starts as null, not IDLE; every check compares against named states, so null acts like an
     * inactive session.
     */
    private LiveState mState;
    /**
     * Set by loadLiveWebView and cleared by onRequestCloseWebView; many public methods return
     * early while it is null.
     */
    private LiveControllerView mLiveControllerView;
    private String mLiveUrl;
    private String mOpenId;
    private String mIlinkAppId;
    private String mGameName;
    private String mGameAppId;
    private String mAccessToken;
    /**
     * Raw response body of the support check, kept even when it fails to parse; injected into the
     * page as supportInfo and returned by getServerConfigInfo.
     */
    private String mCheckSupportInfo;
    private long mTaskId;
    /**
     * Message held while no widget exists; it is injected once with the page environment and then
     * cleared, and stopLive also clears it.
     */
    private String mMsgFromWeChat;
    /**
     * Whether the WxGameJsCoreEnv script has run for the current page; reset when a page starts
     * loading and when the widget closes.
     */
    private boolean mIsInjected;
    private WxGameJsBridge mGameJsBridge;
    /**
     * 1 or 0 as set by supportStartChannelLive, injected into the page as a number.
     */
    private int mSupportStartChannelLive = 0;

    // 编码
    private TextureRender mTextureRender;
    /**
     * Created together with mEncoderCore in prepareEncoderInputSurface and dropped by stopLive, so
     * each session after a stop builds a fresh encoder.
     */
    private TextureEncoder mVideoEncoder = null;
    private VideoEncoderCore mEncoderCore = null;
    /**
     * Replaced by prepareRtmpPush and released by stopLive, onPublishStop, connect event 3, and
     * widget close while STARTING.
     */
    private RtmpPusher mRtmpPusher;
    private AudioCapture mAudioCapture = null;
    /**
     * Exists only when inner audio recording was enabled at startLive; its microphone PCM comes
     * back through onPcmData.
     */
    private AudioCollector mAudioCollector = null;
    /**
     * Raw H.264 debug output, open only when a debug entry exists in the external files directory
     * at startLive.
     */
    private OutputStream mH264File;

    // 直播相关
    private boolean mIsIlinkInited = false;

    // 音频相关
    private boolean mIsAudioRecordGranted = false;
    /**
     * Remembered so that voice audio stays off when a session starts or the permission arrives
     * while muted.
     */
    private boolean mIsMute = false;

    // 可设置的参数
    private int mVideoResolution = 720; // 视频分辨率
    /**
     * Kept in kbps and multiplied by 1000 when handed to the pusher and to the changeBitrate
     * calls.
     */
    private int mVideoBitrate = 2000; // 视频码率kbps
    /**
     * Last bitrate the pusher asked for, in kbps; 0 means none received this session, which
     * onConnectEvent treats as no downgrade.
     */
    private int mTargetVideoBitrate = 0; // 下发码率调整，单位kbps
    private int mVideoFps = 30; // 视频帧率
    private int mGop = 2; // 关键帧间隔
    private float mGameMixFactor = 0.25f; // 游戏声混音因子
    /**
     * Applied through AudioCapture.enablePreprocess at startLive only when above 0; stopLive
     * resets it to 0, so it must be set again for each session.
     */
    private int mAudioProcessFlag = 0;
    /**
     * Passed to AudioCollector.startAudio whenever the microphone collector starts.
     */
    private int mAudioProcessFlagHw = 7;
    /**
     * Read at startLive to decide whether an AudioCollector is created and whether a missing
     * microphone permission is requested.
     */
    private boolean mEnableInnerAudioRecord = false;

    // 内部特殊参数
    private int mSampleRate = 16000;
    /**
     * Set at startLive from whether a debug entry exists; decides whether the H.264 file is opened
     * and a directory is given to the audio capture.
     */
    private boolean mSaveFrame = false;
    /**
     * Set to -1 at startLive so the first status-0 notification in onRtmpStateNotifyEvent brings
     * it to 0 and only later ones count; each data report resets it to 0.
     */
    private int mReconnectCount = -1;
    /**
     * Longest gap between encoded frames in the current report window, in milliseconds; copied to
     * mMaxFrameIntervalReport when the window closes.
     */
    private long mMaxFrameInterval = 0;
    private long mMaxFrameIntervalReport = 0;
    /**
     * Wall-clock time of the previous encoded frame; 0, its initial value and what onResume sets,
     * means no previous frame, so the next frame adds no jitter or interval.
     */
    private long mCurTimeStamp = 0;
    /**
     * Kept so that every pusher built by prepareRtmpPush gets the extra setting; cleared by
     * stopLive.
     */
    private String mExtraSettingParam = null;

    // WebView相关
    private boolean mWebViewRequestFocus;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each constructing one.
     */
    public static WXGameLive sharedInstance() {
        if (mInstance == null) {
            synchronized (WXGameLive.class) {
                if (mInstance == null) {
                    mInstance = new WXGameLive();
                }
            }
        }
        return mInstance;
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // A null value passes through unchanged, and String.format later renders it as the text
        // null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Receives events from the live SDK, registered in loadLiveWebView; work that touches views or
     * the pusher is mostly reposted with runOnUiThread, and the events drive the pusher, render
     * and audio objects of the outer instance.
     */
    private class LiveCallback implements IlinkLiveCallback {

        /**
         * Shows a toast with the login result and records LOGINED or LOGIN_FAILED.
         */
        @Override
        public void onLoginComplete(int errCode, int subErrCode, String extInfo) {
            Log.d(TAG, "onLoginComplete: " + errCode);
            if (errCode == 0) {
                Toast.makeText(mContext, "视频号登录成功！", Toast.LENGTH_LONG).show();
                mState = LiveState.LIVE_STATE_LOGINED;
            } else {
                Toast.makeText(mContext, "视频号登录失败" + errCode, Toast.LENGTH_LONG).show();
                mState = LiveState.LIVE_STATE_LOGIN_FAILED;
            }
        }

        /**
         * A new push URL is ignored while a push is starting or running, so an active pusher is
         * not replaced; otherwise prepareRtmpPush builds a new pusher on the UI thread, and
         * nothing is published until onLiveStart.
         */
        @Override
        public void onLiveRtmpUrlUpdate(final String rtmpUrl) {
            Log.d(TAG, "IlinkLiveCallback: onLiveRtmpUrlUpdate: rtmpurl: " + rtmpUrl);
            if (mState == LiveState.LIVE_STATE_STARTING || mState == LiveState.LIVE_STATE_LIVING) {
                return;
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareRtmpPush(rtmpUrl);
                }
            });
        }

        /**
         * Starts publishing on the pusher prepared from the last URL update and marks the session
         * STARTING; with no pusher nothing happens and the state stays as it was. startLive
         * follows later from connect event 2 in onConnectEvent.
         */
        @Override
        public void onLiveStart() {
            Log.d(TAG, "IlinkLiveCallback: onLiveStart");
            if (mState == LiveState.LIVE_STATE_STARTING || mState == LiveState.LIVE_STATE_LIVING) {
                return;
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRtmpPusher != null) {
                        mRtmpPusher.startPublish();
                        mState = LiveState.LIVE_STATE_STARTING;
                    }
                }
            });
        }

        /**
         * Pauses audio and rendering and releases the pusher but keeps the encoder and capture
         * objects, leaving the state at PAUSE so a later stopLive still accepts it.
         */
        @Override
        public void onPublishStop() {
            Log.d(TAG, "IlinkLiveCallback: onPublishStop");
            mState = LiveState.LIVE_STATE_PAUSE;
            if (mAudioCapture != null) {
                mAudioCapture.pauseCapture();
            }

            if (mTextureRender != null) {
                mTextureRender.pause();
            }

            if (mRtmpPusher != null) {
                mRtmpPusher.uninit();
                mRtmpPusher = null;
            }
        }

        /**
         * Ends the session on the UI thread through stopLive, which only logs if no session is
         * active.
         */
        @Override
        public void onLiveStop() {
            Log.d(TAG, "IlinkLiveCallback: onLiveStop");
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLive();
                }
            });
        }

        /**
         * Log upload results are not acted on.
         */
        @Override
        public void onUploadLogComplete(int errcode) {

        }

        /**
         * Hides the widget without dismissing it, so mLiveControllerView stays set.
         */
        @Override
        public void onRequestHideWebView() {
            Log.d(TAG, "IlinkLiveCallback: onRequestHideWebView");
            if (mLiveControllerView != null) {
                mLiveControllerView.hide(true);
            }
        }

        /**
         * The widget is dismissed and the injection flag cleared at once on the calling thread,
         * while the SDK teardown is posted; with mLiveControllerView null, loadLiveWebView may
         * build a new widget.
         */
        @Override
        public void onRequestCloseWebView() {
            Log.d(TAG, "IlinkLiveCallback: onRequestCloseWebView");
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A live session goes through the full stopLive. While still STARTING, render
                    // and audio have not been started yet (startLive runs only on connect event
                    // 2), so only the pusher needs releasing, and the state goes back to IDLE as
                    // after stopLive, so a later URL update and start are taken.
                    if (mState == LiveState.LIVE_STATE_LIVING) {
                        stopLive();
                    } else if (mState == LiveState.LIVE_STATE_STARTING) {
                        // 还没连接上服务器，需要释放pusher资源
                        if (mRtmpPusher != null) {
                            mRtmpPusher.uninit();
                            mRtmpPusher = null;
                        }
                        mState = LiveState.LIVE_STATE_IDLE;
                    }

                    // 关闭Live sdk
                    Log.d(TAG, "IlinkLiveCallback: uninitLive");
                    // After uninitLive, clearing mIsIlinkInited makes the activity-result,
                    // permission and focus forwarders ignore further calls.
                    IlinkLiveImpl.getInstance().uninitLive();
                    Log.d(TAG, "IlinkLiveCallback: uninitLive ok");
                    mIsIlinkInited = false;

                    Log.appenderFlush(true);
                }
            });

            if (mLiveControllerView != null) {
                mLiveControllerView.dismiss();
                mLiveControllerView = null;
            }

            mIsInjected = false;
        }

        /**
         * The result returns through onActivityResult, which forwards it to the SDK while it is
         * initialised.
         */
        @Override
        public void onStartActivityForResult(Intent intent, int requestHash) {
            Log.i(TAG, "IlinkLiveCallback: onStartActivityForResult");

            ((Activity)mContext).startActivityForResult(intent, requestHash);
        }

        /**
         * Only the first permission of the array is passed on, as a requestPermission message to
         * the game; the answer must come back through onRequestPermissionsResult.
         */
        @Override
        public void onRequestPermission(String[] permissions, int requestCode) {
            Log.d(TAG, "IlinkLiveCallback: onRequestPermission");

            requestPermissions(permissions[0], requestCode);
        }

        /**
         * Runs the bridge script supplied by WxGameJsBridge in the page after it finishes loading;
         * nothing happens without a widget.
         */
        @Override
        public void onWebViewPageFinished() {
            if (mLiveControllerView == null) {
                return;
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // run on UI main thread
                    String jsCallWxgame = mGameJsBridge.getJsbridgeScript("wxgame_bridge.js");
                    if (mLiveControllerView.getWebView() != null) {
                        Log.i(TAG, "onWebViewPageFinished");
                        mLiveControllerView.getWebView().evaluateJavascript(jsCallWxgame, null);
                    }
                }
            });
        }

        /**
         * A new page load needs the environment again, so the next script request injects it anew.
         */
        @Override
        public void onWebViewPageStarted(WebView webView, String s, Bitmap bitmap) {
            mIsInjected = false;
        }

        /**
         * The first request for a URL ending in js after a page start triggers injection of
         * WxGameJsCoreEnv into that WebView; requests while already injected, or without a
         * WebView, are ignored.
         */
        @Override
        public void onShouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            if (webView != null && !mIsInjected && webResourceRequest.getUrl().toString().endsWith("js")) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // run on UI main thread
                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                        Display display = windowManager.getDefaultDisplay();
                        display.getRealMetrics(metrics);
                        // An absent message becomes an empty string so msgFromWeChat is injected
                        // as '' rather than 'null'.
                        if (mMsgFromWeChat == null) {
                            mMsgFromWeChat = "";
                        }

                        // Strings are placed inside single quotes after escapeJsString, numbers go
                        // in through %d, and the version constant is inserted as it stands.
                        String payload = String.format("const WxGameJsCoreEnv={};WxGameJsCoreEnv.gameAppID='%s';" +
                                "WxGameJsCoreEnv.gameAppName='%s';" +
                                "WxGameJsCoreEnv.openId='%s';" +
                                "WxGameJsCoreEnv.accessToken='%s';" +
                                "WxGameJsCoreEnv.windowWidth=%d;" +
                                "WxGameJsCoreEnv.windowHeight=%d;" +
                                "WxGameJsCoreEnv.supportInfo='%s';"  +
                                "WxGameJsCoreEnv.msgFromWeChat='%s';"  +
                                "WxGameJsCoreEnv.sdkVersion='%s';" +
                                "WxGameJsCoreEnv.supportStartChannelLive=%d",
                                escapeJsString(mGameAppId), escapeJsString(mGameName), escapeJsString(mOpenId), escapeJsString(mAccessToken),
                                metrics.widthPixels, metrics.heightPixels, escapeJsString(mCheckSupportInfo), escapeJsString(mMsgFromWeChat), SDK_VERSION, mSupportStartChannelLive);
                        Log.i(TAG, "evaluateJavascript: WxGameJsCoreEnv");
                        webView.evaluateJavascript(payload, null);
                        // The flag stops further script requests on this page from injecting
                        // again, and the pending message is consumed so it is delivered once.
                        mIsInjected = true;
                        mMsgFromWeChat = null;
                    }
                });
            }
        }

        /**
         * An expired authorization ends the session through stopLive.
         */
        @Override
        public void onAuthorizationExpiredEvent() {
            stopLive();
        }

        /**
         * Passes the SDK's task id to the game, which answers through authorizeFinish.
         */
        @Override
        public void requireAuthorize(long taskId) {
            // delegate: require authorization
            if (mGameDelegate != null) {
                mGameDelegate.requireAuthorize(mLiveEventdelegate, taskId);
            }
        }

        /**
         * Applies the SDK's bitrate directly to the TextureEncoder only; TextureRender is not
         * changed here.
         */
        @Override
        public void onVideoBitrateAdjustEvent(int bitrate) {
            if (mVideoEncoder != null) {
                mVideoEncoder.changeBitrate(bitrate);
            }
        }

        /**
         * Status 0 requests a keyframe and counts a reconnect; other statuses, and any status when
         * no encoder exists, are ignored.
         */
        @Override
        public void onRtmpStateNotifyEvent(int status) {
            if (mVideoEncoder == null) {
                return;
            }

            if (status == 0 && mVideoEncoder != null) {
                mVideoEncoder.requestKeyframe(true);
                mReconnectCount++;
            }
        }

        /**
         * Parses a JSON object and asks for a keyframe when force_keyframe is true; a missing key
         * or bad JSON throws, is printed and changes nothing.
         */
        @Override
        public void onVideoEncodeAdjustEvent(String params) {
            Log.d(TAG, "==onVideoEncodeAdjustEvent: " + params);
            try {
                JSONObject videoInfo = new JSONObject(params);
                boolean isKeyframe = videoInfo.getBoolean("force_keyframe");
                if (isKeyframe && mVideoEncoder != null) {
                    mVideoEncoder.requestKeyframe(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Merges the SDK report with this class's own averages, gop and encoder size and sends it
         * to the page, only while LIVING; a reconnect count still at -1 from startLive is reported
         * as 0, and afterwards the count restarts at 0.
         */
        @Override
        public void onRtmpReportDataEvent(String reportStr) {
            if (mState != LiveState.LIVE_STATE_LIVING) {
                return;
            }

            try {
                JSONObject liveStatus = new JSONObject(reportStr);
                liveStatus.put("type", "data_report");
                liveStatus.put("avg_bitrate", mAvgBitrate);
                liveStatus.put("avg_fps", mAvgFps);
                liveStatus.put("jitter_count", mJitterCountReport);
                liveStatus.put("max_frame_interval", mMaxFrameIntervalReport);
                if (mReconnectCount < 0) {
                    mReconnectCount = 0;
                }
                liveStatus.put("reconnect_count", mReconnectCount);
                liveStatus.put("gop", mGop);
                liveStatus.put("video_width", mVideoWidth);
                liveStatus.put("video_height", mVideoHeight);

                Log.d(TAG, "onRtmpReportDataEvent: " + liveStatus.toString());
                invokeJs(liveStatus.toString());
                mReconnectCount = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the game identity and resets the encoder settings to 720, 3000 kbps, 30 fps and gop
     * 2, so it overrides an earlier setMediaFormat and must come before it.
     */
    public void init(String gameName, String gameAppId, String ilinkAppId) {
        Log.d(TAG, "gameName: " + gameName + "  gameAppId: " + gameAppId + " sdk Version: " + SDK_VERSION);
        mGameName = gameName;
        mGameAppId = gameAppId;
        mIlinkAppId = ilinkAppId;

        mVideoResolution = 720;
        mVideoBitrate = 3000;
        mVideoFps = 30;
        mGop = 2;
    }

    public void setGameDelegate(IWxGameDelegate delegate) {
        mGameDelegate = delegate;
    }

    /**
     * Stores the Activity and delegate and opens xlog under the external files directory, then
     * runs the checks in order; a local failure is reported at once, otherwise the verdict arrives
     * later from the network callback.
     */
    public void checkSupport(String serverCfg, Context context, boolean testEnv, ILiveEventDelegate delegate) {
        mContext = context;
        mLiveEventdelegate = delegate;

        String logPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/wxgamelive/log";
        String cachePath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/wxgamelive/xlog";
        Xlog xlog = new Xlog();
        // Test mode turns on console output and sets level 1; release mode leaves the level at its
        // default.
        if (testEnv) {
            xlog.setConsoleLogOpen(true);
            xlog.setLogLevel(1);
            xlog.appenderOpen(1, 0, cachePath, logPath, "WXGameLive", 3, "");
        } else {
            xlog.setConsoleLogOpen(false);
            xlog.appenderOpen(1, 0, cachePath, logPath, "WXGameLive", 3, "");
        }
        Log.setLogImp(xlog);

        Log.d(TAG, "userInfo: " + serverCfg);

        int status = LIVE_SUPPORT;
        // Android below 7.0 (API 24, N) fails first, before the messaging app is looked up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            status = LIVE_UNSUPPORT_SDK_VERSION;
        } else {
            // The installed messaging app's version needs at least three dot-separated numeric
            // parts: 7.0.15 and any 6.x are rejected, while 7.0.16, 7.1.0 and 8.0.0 pass, since
            // only majors under 7 and 7.0 releases up to 15 fail.
            String wxVersion = PackageMgrHelper.getAppVersion(context, "com.tencent.mm");
            if (wxVersion != null) {
                String[] arr = wxVersion.split("\\.");
                int major = Integer.parseInt(arr[0]);
                int minor = Integer.parseInt(arr[1]);
                int release = Integer.parseInt(arr[2]);
                if (major < 7 || (major == 7 && minor == 0 && release <= 15)) {
                    status = LIVE_UNSUPPORT_WX_VERSION;
                }
            } else {
                status = LIVE_UNSUPPORT_WX_NOTFOUND;
            }
        }

        if (status != LIVE_SUPPORT) {
            String result = String.format(Locale.getDefault(),"WXGameLive_{\"type\":\"isSupport\", \"result\":%d}", status);
            delegate.onLiveEvent(result);
        } else {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes; shifting by 20 gives MiB, e.g. 4294967296 >> 20 = 4096.
            long memory = memoryInfo.totalMem >> 20; // to MB
            try {
                // renderer is removed from the config before it is sent and handed to
                // TextureRender; if the JSON has no renderer or is invalid, the config goes out
                // unchanged and TextureRender keeps its previous renderer.
                JSONObject userInfoJson = new JSONObject(serverCfg);
                String renderer = userInfoJson.getString("renderer");
                userInfoJson.remove("renderer");
                serverCfg = userInfoJson.toString();
                TextureRender.setRenderer(renderer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Device description sent with the config; the renderer value is read back from
            // TextureRender after the update above.
            String deviceInfo = String.format("{\"device_name\":\"%s\",\"sdk_int\":\"%d\",\"hardware\":\"%s\",\"mem\":%d,\"renderer\":\"%s\"}",
                    DeviceInfo.getDeviceModel(), Build.VERSION.SDK_INT, Build.HARDWARE, memory, TextureRender.getRenderer());
            Log.d(TAG, "deviceInfo: " + deviceInfo);

            NetworkUtil.checkUserLiveStatus(new NetworkUtil.NetworkCallback() {
                @Override
                public void onFailure() {
                    Log.d(TAG, "onFailure");
                    String result = String.format(Locale.getDefault(),"WXGameLive_{\"type\":\"isSupport\", \"result\":%d}", LIVE_UNSUPPORT_NETWORK_ERR);
                    delegate.onLiveEvent(result);
                }

                @Override
                public void onResponse(String respData) {
                    Log.d(TAG, "onResponse resp: " + respData);
                    // The result starts as RESP_ERR and changes only on a zero errcode or a parse
                    // failure: errcode 0 gives SUPPORT or NOT_WHITELIST by is_whitelist, bad JSON
                    // gives JSON_INVALID, anything else stays RESP_ERR.
                    int status = LIVE_UNSUPPORT_RESP_ERR;
                    mCheckSupportInfo = respData;
                    try {
                        JSONObject obj = new JSONObject(respData);
                        if (obj.getInt("errcode") == 0) {
                            boolean isWhitelist = obj.getJSONObject("data").getBoolean("is_whitelist");
                            String liveUrl = "";
                            Log.i(TAG, "testEnv: " + testEnv);
                            // Test mode reads widget_test_version_url, otherwise widget_url; a
                            // missing key yields an empty string.
                            if (testEnv) {
                                liveUrl = obj.getJSONObject("data").optString("widget_test_version_url");
                            } else {
                                liveUrl = obj.getJSONObject("data").optString("widget_url");
                            }

                            // A URL of 8 characters or fewer leaves mLiveUrl as it was, so a
                            // missing key keeps the default chosen later in loadLiveWebView.
                            if (liveUrl.length() > 8) {
                                mLiveUrl = liveUrl;
                            }
                            status = (isWhitelist) ? LIVE_SUPPORT : LIVE_UNSUPPORT_NOT_WHITELIST;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = LIVE_UNSUPPORT_JSON_INVALID;
                    }
                    String result = String.format(Locale.getDefault(), "WXGameLive_{\"type\":\"isSupport\", \"result\":%d}", status);
                    delegate.onLiveEvent(result);
                }
            }, serverCfg, deviceInfo, testEnv);
        }
    }

    /**
     * Finds the Activity for the given engine type and runs the main check with it.
     */
    public void checkSupport(String serverCfg, int engineType, boolean testEnv, ILiveEventDelegate delegate) {
        Activity activity = GameEngineUtils.getActivity(engineType);
        checkSupport(serverCfg, activity, testEnv, delegate);
    }

    /**
     * Same check, using the Unity engine type to find the Activity.
     */
    public void checkSupport(String serverCfg, boolean testEnv, ILiveEventDelegate delegate) {
        checkSupport(serverCfg, GMAE_ENGINE_TYPE_UNITY, testEnv, delegate);
    }

    /**
     * Same length rule as the server-provided URL, so 8 characters or fewer are ignored; it
     * affects only a widget built after this call.
     */
    public void setLiveUrl(String liveUrl) {
        if (liveUrl.length() > 8) {
            mLiveUrl = liveUrl;
        }
        Log.d(TAG, "setLiveUrl: " + mLiveUrl);
    }

    /**
     * 相关微信接口可使用
     */
    public void supportStartChannelLive(boolean enabled) {
        if (enabled) {
            mSupportStartChannelLive = 1;
        } else {
            mSupportStartChannelLive = 0;
        }
    }

    /*
     * 把微信传来的消息转给直播挂件；挂件还不存在时先保存，注入页面时再带上
     */
    public void onMessageFromWeChat(String msg) {
        if (mLiveControllerView == null) {
            mMsgFromWeChat = msg;
            return;
        }

        // With a widget present, the message is wrapped as {"type":"launchFromWeChat","msg":...}
        // and sent to the page at once.
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "launchFromWeChat");
            obj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJs(obj.toString());
    }

    public boolean isWidgetExisted() {
        return (mLiveControllerView != null);
    }

    public void loadLiveWebView(String openId, String param) {
        // A second call while the widget exists and the SDK is initialised only sends a toast
        // message to the game; once either is gone, a new widget is built.
        if (mLiveControllerView != null && mIsIlinkInited) {
            invokeGame("{\"type\":\"toast\",\"message\":\"直播挂件已经存在！\"}");
            return;
        }

        mOpenId = openId;
        // The second argument is kept as the access token injected into the page.
        mAccessToken = param;

        final String sdkPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/wxgamelive/ilink";

        Log.d(TAG, "loadLiveWebView  mOpenId: " + mOpenId);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A file named testEnv in the external files directory switches the SDK to its
                // debug initialisation.
                String testFile = mContext.getExternalFilesDir(null).getAbsolutePath() + "/testEnv";
                File f = new File(testFile);
                if (f.exists()) {
                    Log.w(TAG, "Enter Test Env");
                    IlinkLiveImpl.getInstance().initLiveWithDebug(mContext, sdkPath, mIlinkAppId,
                            1, mOpenId);
                    Toast.makeText(mContext, "Test Env", Toast.LENGTH_LONG).show();
                } else {
                    Log.w(TAG, "Enter Release Env");
                    IlinkLiveImpl.getInstance().initLive(mContext, sdkPath, mIlinkAppId,
                            1, mOpenId);
                }

                // Callback registration and the inited flag happen inside this posted runnable, so
                // forwarders that check mIsIlinkInited ignore events until it has run.
                IlinkLiveImpl.getInstance().setCallback(new LiveCallback());
                mIsIlinkInited = true;

                mGameJsBridge = new WxGameJsBridge(mContext.getApplicationContext());
                mLiveControllerView = new LiveControllerView(mContext);
                // Without a URL from setLiveUrl or the support check, a built-in default is used.
                if (mLiveUrl == null) {
                    mLiveUrl = "https://game.weixin.qq.com/cgi-bin/h5/static/ilink_live_widget/web/shipinhao/index.html";
                }
                Log.d(TAG, "LiveUrl: " + mLiveUrl);
                IlinkLiveImpl.getInstance().loadLiveWebView(mLiveControllerView.getWebView(), mLiveUrl);
                // Exposes the bridge object to page scripts under the name WxGameJsBridge.
                mLiveControllerView.getWebView().addJavascriptInterface(mGameJsBridge.getJsBridge(), "WxGameJsBridge");
                mLiveControllerView.show();
            }
        });
    }

    public WebView getWebView() {
        if (mLiveControllerView == null) {
            return null;
        }
        return mLiveControllerView.getWebView();
    }

    /**
     * Tells the SDK the app is in the foreground before passing on the authorization outcome, then
     * records the task id; the buffer's length is logged, so it must not be null.
     */
    public void authorizeFinish(long taskId, int errcode, byte[] tdi_auth_buffer) {
        Log.d(TAG, "authorizeFinish  taskId: " + taskId + "  errcode: " + errcode + "  tdi_auth_buffer len: " + tdi_auth_buffer.length);
        IlinkLiveImpl.getInstance().appWillEnterForeground();
        IlinkLiveImpl.getInstance().authorizeFinish(taskId, errcode, tdi_auth_buffer);

        mTaskId = taskId;
    }

    // 向引擎传入游戏音频（该数据为引擎播放的声音数据，不包含麦克风等录音数据）
    public void sendGamePcm(ByteBuffer buffer, int sampleSize, int sampleRate, int channels) {
        // Dropped until startLive has created an AudioCapture; the two methods below follow the
        // same rule.
        if (mAudioCapture != null) {
            mAudioCapture.sendGamePcm(buffer, sampleSize, sampleRate, channels);
        }
    }

    // 发送录音等其他音频数据
    public void sendRecordPcm(ByteBuffer buffer, int sampleSize, int sampleRate, int channels) {
        if (mAudioCapture != null) {
            mAudioCapture.sendRecordPcm(buffer, sampleSize, sampleRate, channels);
        }
    }

    public void sendRemotePcm(ByteBuffer buffer, int sampleSize, int sampleRate, int channels) {
        if (mAudioCapture != null) {
            mAudioCapture.sendRemotePcm(buffer, sampleSize, sampleRate, channels);
        }
    }

	/**
     * 开始直播
     * @param rtmpUrl 直播推流rtmp地址
     */
    public void startPublish(final String rtmpUrl) {
        // Uses the Unity engine's Activity whatever checkSupport stored, and reopens logging with
        // console output off.
        mContext = GameEngineUtils.getActivity(WXGameLive.GMAE_ENGINE_TYPE_UNITY);

        String logPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/wxgamelive/log";
        String cachePath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/wxgamelive/xlog";
        Xlog xlog = new Xlog();
        xlog.setConsoleLogOpen(false);
        xlog.appenderOpen(1, 0, cachePath, logPath, "WXGameLive", 3, "");
        Log.setLogImp(xlog);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A URL of 8 characters or fewer only shows a toast; otherwise a pusher is built
                // and started directly, without the SDK's URL update, and startLive waits for
                // connect event 2.
                if (rtmpUrl == null || rtmpUrl.length() <= 8) {
                    Toast.makeText(mContext, "请先设置正确的推流地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                prepareRtmpPush(rtmpUrl);
                mRtmpPusher.startPublish();
                mState = LiveState.LIVE_STATE_STARTING;
            }
        });
    }

    /**
     * 结束直播推流
     */
    public void stopPublish() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The log appender is flushed and closed after teardown; checkSupport and
                // startPublish open it again.
                stopLive();
                Log.appenderFlush(true);
                Log.appenderClose();
            }
        });
    }

    /**
     * 音频采集后处理flag
     */
    public void setAudioProcessFlag(int flag) {
        Log.i(TAG, "setAudioProcessFlag: " + flag);
        mAudioProcessFlag = flag;
    }

    /**
     * 系统提供的音频采集后处理flag
     */
    public void setAudioProcessFlagHw(int flag) {
        Log.i(TAG, "setAudioProcessFlagHw: " + flag);
        mAudioProcessFlagHw = flag;
    }

    /**
     * 是否录制游戏内部音频
     */
    public void enableInnerAudioRecord(boolean enable) {
        Log.i(TAG, "enableInnerAudioRecord: " + enable);
        mEnableInnerAudioRecord = enable;
    }

    /**
     * 获得外部音频采集库
     * @return 外部音频采集库path
     */
    public String getNativeCaptureLibPath() {
        // Looks up the packaged native library named nativeCapture through the app's class loader;
        // findLibrary returns null when it is not present.
        return ((BaseDexClassLoader)mContext.getClassLoader()).findLibrary("nativeCapture");
    }

    /**
     * 获得checkSupport时服务器返回的配置信息
     * @return 服务器返回的配置信息
     */
    public String getServerConfigInfo() {
        return mCheckSupportInfo;
    }

    /**
     * Microphone PCM from the AudioCollector, registered through setPcmDataSink, goes into the
     * capture's record path as one channel.
     */
    @Override
    public void onPcmData(ByteBuffer buffer, int size, int timestamp) {
        if (mAudioCapture != null) {
            mAudioCapture.sendRecordPcm(buffer, size, timestamp, 1);
        }
    }

    /**
     * Each known event is reported to the page as {"type":"push_status","status":N}; any other
     * value sends nothing.
     */
    @Override
    public void onConnectEvent(int status) {
        Log.d(TAG, "onConnectEvent  event: " + status);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "push_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (status) {
            case 1:
                try {
                    jsonObject.put("status", 1);
                    Log.d(TAG, "onConnectEvent: " + jsonObject.toString());
                    invokeJs(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Event 2 starts the full session only if still STARTING, so a repeated event 2 while
            // LIVING does not restart anything.
            case 2:
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == LiveState.LIVE_STATE_STARTING) {
                            startLive();
                        }
                    }
                });

                try {
                    // Status 5 replaces 2 when the pusher has asked for less than 80% of the
                    // configured rate; with 3000 kbps configured the threshold is 2400, so a
                    // target of 2000 reports 5 and a target of 0 (none yet) reports 2.
                    if (mTargetVideoBitrate > 0 && mTargetVideoBitrate < mVideoBitrate * 0.8) {
                        jsonObject.put("status", 5);
                    } else {
                        jsonObject.put("status", 2);
                    }

                    Log.d(TAG, "onConnectEvent: " + jsonObject.toString());
                    invokeJs(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Event 3 releases the pusher on the UI thread and reports 3; the session state is
            // left as it was.
            case 3:
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRtmpPusher != null) {
                            mRtmpPusher.uninit();
                            mRtmpPusher = null;
                        }
                    }
                });

                try {
                    jsonObject.put("status", 3);
                    Log.d(TAG, "onConnectEvent: " + jsonObject.toString());
                    invokeJs(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // Event 4 forces keyframes on both render and encoder, then reports 4 or 5 by the same
            // rule as event 2.
            case 4:
                if (mTextureRender != null) {
                    mTextureRender.forceKeyframe();
                }
                if (mVideoEncoder != null) {
                    mVideoEncoder.requestKeyframe(true);
                }

                try {
                    if (mTargetVideoBitrate > 0 && mTargetVideoBitrate < mVideoBitrate * 0.8) {
                        jsonObject.put("status", 5);
                    } else {
                        jsonObject.put("status", 4);
                    }

                    Log.d(TAG, "onConnectEvent: " + jsonObject.toString());
                    invokeJs(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Event 1 carries a bitrate in bits per second: param 2000000 gives a target of 2000 kbps,
     * both encoders get the raw value, and against 3000 kbps configured the page gets status 5;
     * other events are only logged.
     */
    @Override
    public void onStreamPushEvent(int event, int param) {
        Log.d(TAG, "onStreamPushEvent  event: " + event + " value: " + param);
        if (event == 1) {
            mTargetVideoBitrate = param / 1000;
            if (mTextureRender != null) {
                mTextureRender.changeBitrate(param);
            }

            if (mVideoEncoder != null) {
                mVideoEncoder.changeBitrate(param);
            }
            JSONObject liveStatus = new JSONObject();
            try {
                liveStatus.put("type", "push_status");
                // Any target below 80% of the configured rate reports 5, including a param below
                // 1000, which yields a target of 0.
                if (mTargetVideoBitrate < mVideoBitrate * 0.8) {
                    liveStatus.put("status", 5);
                } else {
                    liveStatus.put("status", 2);
                }

                Log.d(TAG, "onStreamPushEvent: " + liveStatus.toString());
                invokeJs(liveStatus.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static counters for the current report window, reset each time onH264Data closes a window.
     */
    private static int mFrameCount = 0;
    private static long mLastFpsTime = 0;
    private static int mByteSize = 0;
    /**
     * Results of the last closed window, read by both data-report paths.
     */
    private int mAvgBitrate;
    private int mAvgFps;
    private int mJitterCount;
    private int mJitterCountReport;

    /**
     * Adds the local statistics only once a window has produced a non-zero fps, and resets the
     * reconnect count after each report; reports are dropped unless LIVING.
     */
    @Override
    public void onRtmpDataReportEvent(String data) {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }
        try {
            JSONObject liveStatus = new JSONObject(data);
            liveStatus.put("type", "data_report");
            if (mAvgFps > 0 && mAvgFps > 0) {
                liveStatus.put("avg_bitrate", mAvgBitrate);
                liveStatus.put("avg_fps", mAvgFps);
                liveStatus.put("jitter_count", mJitterCountReport);
                liveStatus.put("max_frame_interval", mMaxFrameIntervalReport);
                liveStatus.put("reconnect_count", mReconnectCount);
            }

            Log.d(TAG, "onRtmpDataReportEvent: " + liveStatus.toString());
            invokeJs(liveStatus.toString());
            mReconnectCount = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter sets reach the debug file and the pusher only while LIVING; array() needs buffers
     * backed by an accessible array.
     */
    @Override
    public void onSpsPpsData(ByteBuffer sps, ByteBuffer pps) {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }

        if (mH264File != null) {
            try {
                mH264File.write(sps.array());
                mH264File.write(pps.array());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mRtmpPusher != null) {
            mRtmpPusher.sendSpsPps(sps, pps);
        }
    }

    /**
     * Dropped unless LIVING, so paused or stopping sessions send nothing.
     */
    @Override
    public void onH264Data(ByteBuffer buffer, int bufferSize, long timestamp, boolean frameType) {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }
        //Write a H264 file convenient to debug
        if (mH264File != null) {
            try {
                mH264File.write(buffer.array(), 0, bufferSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mFrameCount++;
        mByteSize += bufferSize;

        long stamp = System.currentTimeMillis();
        // A gap over 100 ms counts as jitter; frames at 1000 and 1150 ms give a diff of 150 and
        // one jitter. With mCurTimeStamp at 0 both checks are skipped for that frame.
        long diff = stamp - mCurTimeStamp;
        if (diff > 100 && mCurTimeStamp > 0) {
            mJitterCount++;
        }

        if (diff > mMaxFrameInterval && mCurTimeStamp > 0) {
            mMaxFrameInterval = diff;
        }

        mCurTimeStamp = stamp;
        // Once more than 5000 ms have passed, the averages divide by the fixed 5000: 1875000 bytes
        // give 1875000*8/5000 = 3000 kbps and 150 frames give 30 fps, even if the window ran a
        // little longer.
        if (stamp - mLastFpsTime > DATA_REPORT_INTERVAL) {
            mAvgBitrate = mByteSize * 8 / DATA_REPORT_INTERVAL;
            mAvgFps = mFrameCount * 1000 / DATA_REPORT_INTERVAL;
            mJitterCountReport = mJitterCount;
            mMaxFrameIntervalReport = mMaxFrameInterval;

            mLastFpsTime = stamp;
            mFrameCount = 0;
            mByteSize = 0;
            mJitterCount = 0;
            mMaxFrameInterval = 0;
        }

        // Frames still feed the statistics when no pusher exists.
        if (mRtmpPusher != null) {
            mRtmpPusher.sendH264VideoData(buffer, bufferSize, timestamp, frameType);
        }
    }

    /**
     * Releases any previous pusher first, then builds one with the configured rate in bits per
     * second (3000 kbps becomes 3000000), registers this object for push events and reapplies any
     * extra setting; it always returns 0.
     */
    private int prepareRtmpPush(String rtmpurl) {
        String sdkPath = mContext.getExternalFilesDir(null).getAbsolutePath();

        if (mRtmpPusher != null) {
            mRtmpPusher.uninit(); // the pusher of an earlier URL update is released before it is replaced
        }
        mRtmpPusher = new RtmpPusher();
        mRtmpPusher.init(rtmpurl, sdkPath, mVideoBitrate * 1000);
        mRtmpPusher.setOnRtmpPushEvent(this);
        if (mExtraSettingParam != null) {
            mRtmpPusher.setExtraSetting(mExtraSettingParam);
        }

        return 0;
    }

    private int startLive() {
        // Called from connect event 2 on the UI thread; a call while already LIVING is refused
        // with -1.
        if (mState == LiveState.LIVE_STATE_LIVING) {
            Log.e(TAG, "startLive failed: invalid state. mState: " + mState);
            return -1;
        }

        // The widget stops taking key focus and lets touches outside it pass to the game while the
        // stream runs.
        if (mLiveControllerView != null) {
            mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        // Falls back to the Unity engine's Activity when no context was stored.
        if (mContext == null) {
            mContext = GameEngineUtils.getActivity(WXGameLive.GMAE_ENGINE_TYPE_UNITY);
        }

        // dir is only handed to the audio capture when A/V frames are saved
        String dir = null;
        String h264Path = null;
        try {
            String filesDir = mContext.getExternalFilesDir(null).getAbsolutePath();
            String debugPath = filesDir + "/debug";

            File feat = new File(debugPath);
            // A file or directory named debug in the external files directory enables saving; if
            // the H.264 file cannot be created, the exception is printed and the session goes on
            // without it.
            if (feat.exists()) {
                mSaveFrame = true;
                Log.w(TAG, "save A/V frames to files");
            } else {
                mSaveFrame = false;
                Log.w(TAG, "do not save A/V frames to files");
            }

            if (mSaveFrame) {
                dir = filesDir;
                h264Path = filesDir + "/debug.h264";
                mH264File = new FileOutputStream(h264Path);
                Log.d(TAG, "create video debug file path: " + h264Path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The game is told before any capture starts, and the previous session's target bitrate is
        // forgotten.
        invokeGame("{\"type\":\"startLive\"}");
        mTargetVideoBitrate = 0;

        // On this hardware string the resolution is lowered to 540, and the field keeps that value
        // for later sessions.
        if (Build.HARDWARE.contentEquals("hi3650")) {
            mVideoResolution = 540;
        }

        // Path of the packaged videoEncoder native library, or null, passed to TextureRender along
        // with the session settings and the debug file path.
        String encoderlib = ((BaseDexClassLoader)mContext.getClassLoader()).findLibrary("videoEncoder");
        mTextureRender = new TextureRender();
        mTextureRender.start(mVideoResolution, mVideoFps, mVideoBitrate, mGop, encoderlib, h264Path);

        Log.d(TAG, "startAudioCapture");
        mAudioCapture = new AudioCapture();
        if (mEnableInnerAudioRecord) {
            mAudioCollector = new AudioCollector(mContext);
        }
        // With the permission already granted, voice audio is enabled at once unless the mic is
        // muted. Without it, a request goes to the game only when inner audio recording is
        // enabled, and the answer is handled in onRequestPermissionsResult. Otherwise voice stays
        // off for the session.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "android.permission.RECORD_AUDIO is granted");
            mIsAudioRecordGranted = true;
            if (mAudioCollector != null) {
                mAudioCollector.startAudio(mAudioProcessFlagHw);
                mAudioCollector.requestAudioFocus();
                mAudioCollector.setPcmDataSink(this);
            }
            if (!mIsMute) {
                mAudioCapture.enableVoiceAudio();
            }
        } else {
            if (mEnableInnerAudioRecord) {
                Log.d(TAG, "android.permission.RECORD_AUDIO is not granted");
                requestPermissions(android.Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO_RECORD);
            }
        }

        // Mix factor and sample rate are set after the voice setup and before startCapture, and
        // preprocessing is enabled only for a positive flag.
        mAudioCapture.setGameMixFactor(mGameMixFactor);
        mAudioCapture.setSampleRate(mSampleRate);
        Log.i(TAG, "mAudioProcessFlag: " + mAudioProcessFlag);
        if (mAudioProcessFlag > 0) {
            Log.i(TAG, "enablePreprocess: " + mAudioProcessFlag);
            mAudioCapture.enablePreprocess(mContext, mAudioProcessFlag);
        }
        // dir stays null unless frames are saved.
        mAudioCapture.startCapture(dir);
        // LIVING is set last, so the frame callbacks forward data only once the capture is
        // running.
        mState = LiveState.LIVE_STATE_LIVING;

        // Starts the first report window now, so the first averages cover the first five seconds
        // of this session.
        mLastFpsTime = System.currentTimeMillis();
        mReconnectCount = -1; // First start.
        return 0;
    }

    /**
     * Accepts LIVING, PAUSE and STARTING; any other state, including a second call, only logs.
     * STOPPING is set first so the frame callbacks stop forwarding during teardown.
     */
    private void stopLive() {
        if (mState != LiveState.LIVE_STATE_LIVING && mState != LiveState.LIVE_STATE_PAUSE
        && mState != LiveState.LIVE_STATE_STARTING) {
            Log.e(TAG, "stopLive failed: invalid state. mState: " + mState);
            return;
        }
        mState = LiveState.LIVE_STATE_STOPPING;

        if (mTextureRender != null) {
            mTextureRender.stop();
            mTextureRender.release();
        }
        if (mAudioCapture != null) {
            mAudioCapture.disableVoiceAudio();
            mAudioCapture.stopCapture();
        }
        // The collector was started only when the permission was granted, so it is stopped only
        // then; it is dropped in both cases and rebuilt by the next startLive.
        if (mAudioCollector != null) {
            if (mIsAudioRecordGranted) {
                mAudioCollector.stopAudio();
                mAudioCollector.releaseAudioFocus();
            }
            mAudioCollector = null;
        }
        mMsgFromWeChat = null;

        invokeGame("{\"type\":\"stopLive\"}");
        if (mH264File != null) {
            try {
                Log.d(TAG, "Finish video record ");
                mH264File.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mH264File = null;
        }

        // Clearing both encoder references makes the next prepareEncoderInputSurface build a new
        // encoder.
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
            mVideoEncoder = null;
            mEncoderCore = null;
        }

        if (mRtmpPusher != null) {
            mRtmpPusher.uninit();
            mRtmpPusher = null;
        }

        // Per-session options are cleared here: the extra pusher setting and the audio process
        // flag must be set again before the next start.
        mExtraSettingParam = null;
        mEncoderCore = null;
        mAudioProcessFlag = 0;
        mState = LiveState.LIVE_STATE_IDLE;
        Log.appenderFlush(true);
    }

    /**
     * 麦克风静音开关
     */
    public void muteMic(boolean mute) {
        // The flag is always stored; it takes effect now only while a capture exists and the
        // microphone permission was granted, and is otherwise read when voice audio is next
        // enabled.
        mIsMute = mute;
        if (mAudioCapture != null && mIsAudioRecordGranted) {
            if (mIsMute) {
                mAudioCapture.disableVoiceAudio();
            } else {
                mAudioCapture.enableVoiceAudio();
            }
        }
    }

    /**
     * 设置编码参数等相关参数
     * @param resolution 分辨率
     * @param bitrate 码率,以kbps为单位
     * @param fps 帧率
     * @param gop 关键帧间隔
     * @param mixGameFactor 取0~1.0，默认0.25
     * @param sampleRate 音频采样率，默认16000
     * @param audioProcessFlag 音频采集后处理flag
     */
    public void setMediaFormat(int resolution, int bitrate, int fps, int gop, float mixGameFactor, int sampleRate, int audioProcessFlag) {
        // Resolution, fps and gop take effect at the next startLive or encoder creation, while the
        // bitrate goes at once to a running render and encoder in bits per second; a request of
        // 1440 and 25000 becomes 1080 and 20000.
        mVideoResolution = Math.min(resolution, MAX_VIDEO_RESOLUTION);
        mVideoBitrate = Math.min(bitrate, MAX_VIDEO_BITRATE);
        mVideoFps = Math.min(fps, MAX_VIDEO_FPS);
        mGop = Math.min(gop, MAX_GOP);
        mGameMixFactor = Math.min(mixGameFactor, MAX_GAME_MIX_FACTOR);

        mAudioProcessFlag = audioProcessFlag;
        mSampleRate = sampleRate;

        // update encoder if it exists
        if (mTextureRender != null) {
            mTextureRender.changeBitrate(mVideoBitrate * 1000);
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.changeBitrate(mVideoBitrate * 1000);
        }

        // A running capture gets the new mix factor and preprocessing with the given flag at once;
        // the sample rate applies at the next startLive.
        if (mAudioCapture != null) {
            mAudioCapture.setGameMixFactor(mGameMixFactor);
            mAudioCapture.enablePreprocess(mContext, audioProcessFlag);
        }
    }

    /**
     * （调试用）设置编码参数等相关参数
     * @param resolution 分辨率
     * @param bitrate 码率
     * @param fps 帧率
     * @param gop 关键帧间隔
     * @param sampleRate 音频采样率
     * @param mixGameFactor 取0~1.0
     */
    public void setMediaFormatDebug(int resolution, int bitrate, int fps, int gop, int sampleRate, float mixGameFactor) {
        // Same caps as setMediaFormat, but the audio flag is untouched and a running capture keeps
        // its mix factor until the next startLive.
        Log.i(TAG, "setMediaFormatDebug resolution: " + resolution + " bitrate: " + bitrate + "  fps: " + fps + "  sampleRate: " + sampleRate + "  gameMixFactor: " + mixGameFactor);
        mVideoResolution = Math.min(resolution, MAX_VIDEO_RESOLUTION);
        mVideoBitrate = Math.min(bitrate, MAX_VIDEO_BITRATE);
        mVideoFps = Math.min(fps, MAX_VIDEO_FPS);
        mGop = Math.min(gop, MAX_GOP);
        mGameMixFactor = Math.min(mixGameFactor, MAX_GAME_MIX_FACTOR);

        mSampleRate = sampleRate;

        if (mTextureRender != null) {
            mTextureRender.changeBitrate(mVideoBitrate * 1000);
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.changeBitrate(mVideoBitrate * 1000);
        }
    }

    /**
     * （调试用）设置推流的额外参数
     */
    public void setExtraSetting(String param) {
        // Stored for pushers built later and applied to the current one; stopLive clears it.
        mExtraSettingParam = param;
        if (mRtmpPusher != null) {
            mRtmpPusher.setExtraSetting(param);
        }
    }

    /**
     * （调试用）发送自定义SEI消息
     * @param sei 待发送字符串的base64字符串
     */
    public void setSEI(String sei) {
        // Invalid base64 is logged and dropped; the decoded bytes become a String in the platform
        // default charset, UTF-8 on Android, before reaching the pusher.
        byte[] seiBuffer = null;
        try {
            seiBuffer = Base64.decode(sei, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "invalid sei");
            return;
        }
        if (mRtmpPusher != null) {
            mRtmpPusher.sendSEI(new String(seiBuffer));
        }
    }

    /**
     * Ignored without a widget. Focus is granted at once only when the Activity window has focus;
     * otherwise the request is kept and granted by onWindowFocusChanged. false makes the widget
     * unfocusable again.
     */
    public void setWebViewFocusable(boolean focusable) {
        if (mLiveControllerView == null) {
            return;
        }

        mWebViewRequestFocus = focusable;
        if (mWebViewRequestFocus) {
            Log.d(TAG, "setWebViewFocusable: " + mWebViewRequestFocus + "  hasWindowFocus: " + ((Activity)mContext).hasWindowFocus());
            if (((Activity)mContext).hasWindowFocus()) {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mWebViewRequestFocus = false;
            } else {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        } else {
            mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public void setWebViewSize(int width, int height) {
        if (mLiveControllerView != null) {
            mLiveControllerView.setSize(width, height);
        }
    }

    public void lockWebView(Rect rect) {
        if (mLiveControllerView != null) {
            mLiveControllerView.lock(rect);
        }
    }

    public void unlockWebView() {
        if (mLiveControllerView != null) {
            mLiveControllerView.unlock();
        }
    }

    /**
     * true pushes rect as a new scroll range; false pops the last one and ignores rect.
     */
    public void setWebViewScrollRange(boolean reset, Rect rect) {
        if (mLiveControllerView != null) {
            if (reset) {
                mLiveControllerView.pushScrollRect(rect);
            } else {
                mLiveControllerView.popScrollRect();
            }
        }
    }

    /**
     * Returns early without a widget. A paused session becomes LIVING with the frame clock reset,
     * so the pause gap is not counted as jitter; audio and render resume, the page learns the game
     * is in front, and a keyframe is requested.
     */
    public void onResume() {
         Log.i(TAG, "onResume");
        if (mLiveControllerView == null) {
            return;
        }

        if (mState == LiveState.LIVE_STATE_PAUSE) {
            mCurTimeStamp = 0;
            mState = LiveState.LIVE_STATE_LIVING;
        }

        if (mAudioCollector != null) {
            mAudioCollector.resumeAudio();
        }

        if (mAudioCapture != null) {
            mAudioCapture.resumeCapture();
        }

        if (mTextureRender != null) {
            mTextureRender.resume();
        }

        sendGameStatusToH5(GAME_STATE_FOREGROUD);

        if (mVideoEncoder != null) {
            mVideoEncoder.requestKeyframe(true);
        }
    }

    /**
     * Returns early without a widget. The widget loses focus, a LIVING session becomes PAUSE so
     * that frames are dropped, audio and render pause, and the page is told the game went to the
     * background.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        if (mLiveControllerView == null) {
            return;
        }
        mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        if (mState == LiveState.LIVE_STATE_LIVING) {
            mState = LiveState.LIVE_STATE_PAUSE;
        }

        if (mAudioCollector != null) {
            mAudioCollector.pauseAudio();
        }

        if (mAudioCapture != null) {
            mAudioCapture.pauseCapture();
        }

        if (mTextureRender != null) {
            mTextureRender.pause();
        }

        sendGameStatusToH5(GAME_STATE_BACKGROUD);
    }

    public boolean audioRecordGranted() {
        return mIsAudioRecordGranted;
    }

    /**
     * Sends {"type":"applicationPause","content":"0"} or "1", with the state as a decimal string.
     */
    private void sendGameStatusToH5(int type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "applicationPause");
            obj.put("content", String.format(Locale.getDefault(), "%d", type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJs(obj.toString());
    }

    /**
     * param is inserted as a raw JavaScript expression, so it must already be valid JS such as a
     * JSON literal; the typeof guard avoids a script error before the page defines
     * WxGameJsCoreBridge.
     */
    public void callbackToJs(final String param, final long callbackId) {
        if (mLiveControllerView == null) {
            return;
        }

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JS evaluate must run on UI thread
                String data = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.invokeCallbackHandler(%d, %s)", callbackId, param);
                // The widget may have closed between posting and running, so it is checked again.
                if (mLiveControllerView != null && mLiveControllerView.getWebView() != null) {
                    mLiveControllerView.getWebView().evaluateJavascript(data, null);
                }
            }
         });
    }

    /**
     * Same pattern as callbackToJs: dropped without a widget, with param passed unquoted to
     * messageHandler, so callers pass JSON text.
     */
    public void invokeJs(final String param) {
        if (mLiveControllerView == null) {
            return;
        }

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JS evaluate must run on UI thread
                String data = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.messageHandler(%s)", param);
                Log.i(TAG, "invokeJs: " + param);
                if (mLiveControllerView != null && mLiveControllerView.getWebView() != null) {
                    mLiveControllerView.getWebView().evaluateJavascript(data, null);
                }
            }
         });
    }

    /**
     * Forwards to the game delegate together with the live event delegate; without one the message
     * is only logged.
     */
    public void invokeGame(final String param) {
        Log.i(TAG, "invokeGame  param: " + param + "  mGameDelegate: " + mGameDelegate);
        if (mGameDelegate != null) {
            mGameDelegate.callGame(mLiveEventdelegate, param);
        }
    }

    /**
     * Ends any active session, shuts the SDK down and closes logging; stopLive only logs when
     * nothing is running.
     */
    public void onDestroy() {
        stopLive();

        IlinkLiveImpl.getInstance().uninitLive();

        Log.appenderFlush(true);
        Log.appenderClose();

        mIsIlinkInited = false;
    }

    /**
     * When the window regains focus, a pending focus request from setWebViewFocusable makes the
     * widget focusable, and the request is cleared.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!mIsIlinkInited) {
            return;
        }
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
        if (hasFocus && mLiveControllerView != null) {
            Log.d(TAG, "onWindowFocusChanged: " + hasFocus + "  hasWindowFocus: " + ((Activity)mContext).hasWindowFocus());
            if (mWebViewRequestFocus) {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mWebViewRequestFocus = false;
            }
        }
    }

    /**
     * Forwarded to the SDK only while it is initialised.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "===onActivityResult requestCode: " + requestCode);
        if (mIsIlinkInited) {
            IlinkLiveImpl.getInstance().onReceiveActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Results go to the SDK first; voice handling follows only once startLive has created a
     * capture. permissions and grantResults are read in parallel by index i.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!mIsIlinkInited) {
            return;
        }

        IlinkLiveImpl.getInstance().onReceiveRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mAudioCapture == null) {
            return;
        }

        int i = 0;
        for (String s : permissions) {
            if (s.equals(android.Manifest.permission.RECORD_AUDIO)) {
                // A grant takes the same steps as the granted branch of startLive; a denial
                // changes nothing, so voice stays off for the session.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mIsAudioRecordGranted = true;
                    if (mAudioCollector != null) {
                        mAudioCollector.startAudio(mAudioProcessFlagHw);
                        mAudioCollector.requestAudioFocus();
                        mAudioCollector.setPcmDataSink(this);
                    }
                    if (!mIsMute) {
                        mAudioCapture.enableVoiceAudio();
                    }
                }
            } else if (s.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Only a storage denial under request code 7 sends the toast to the game.
                if (requestCode == 7 &&
                        grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    invokeGame("{\"type\":\"toast\",\"message\":\"没有获得存储权限哦～\n请到系统设置修改游戏的存储权限吧～\"}");
                }
            }
            i++;
        }
    }

    // Call on render thread
    public boolean onDraw() {
        // false tells the caller nothing was drawn for the stream; true is returned while LIVING
        // even without a render.
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return false;
        }

        if (mTextureRender != null) {
            mTextureRender.onDraw();
        }

        return true;
    }

    /**
     * Last size given to prepareEncoderInputSurface, reported as video_width and video_height in
     * SDK data reports.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    // Call on render thread
    public Surface prepareEncoderInputSurface(int width, int height) {
        // The size is recorded on every call, but an existing encoder keeps its surface and the
        // size it was built with; a new one is built only after stopLive has cleared it, and a
        // creation failure is printed and gives null.
        mVideoWidth = width;
        mVideoHeight = height;
        if (mEncoderCore != null) {
            return mEncoderCore.getInputSurface();
        } else {
            try {
                mEncoderCore = new VideoEncoderCore(width, height, mVideoBitrate, mVideoFps, mGop, WXGameLive.this);
                mVideoEncoder = new TextureEncoder(mEncoderCore);
                return mEncoderCore.getInputSurface();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // Call on render thread
    public void onFrameAvailableSoon() {
        // The encoder is notified of coming frames only while LIVING.
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }

        if (mVideoEncoder != null) {
            mVideoEncoder.frameAvailableSoon();
        }
    }

    /**
     * Permission requests go to the game as
     * {"type":"requestPermission","permission":...,"requestCode":N}; the result must be passed
     * back to onRequestPermissionsResult.
     */
    private void requestPermissions(String permission, int requestCode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "requestPermission");
            obj.put("permission", permission);
            obj.put("requestCode", requestCode);

            Log.d(TAG, "onRequestPermission: " + obj.toString());
            invokeGame(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得插件的版本号
     * @return 版本号
     */
    public String getVersion() {
        return SDK_VERSION;
    }

    static {
        // The native libraries load when the class is initialised, the shared C++ runtime before
        // the xlog library; if either is missing, class initialisation fails.
        System.loadLibrary("c++_shared");
        System.loadLibrary("marsxlog");
    }
}
