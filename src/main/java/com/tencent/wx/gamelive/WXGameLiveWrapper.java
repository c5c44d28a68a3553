/*
 * Exposes the live-streaming SDK to a game as static calls, each forwarding to the shared
 * `WXGameLive.sharedInstance()` object. Before forwarding, `loadLiveWebView` and `startPublish`
 * install a new `WXGameDelegate`. That delegate turns SDK callbacks into strings starting with
 * "WXGameLive_" and hands them to the game's `ILiveEventDelegate`. Every other method passes its
 * arguments through unchanged, so the wrapper holds no state of its own. Any rules about call
 * order, such as calling `init` before loading, are kept by `WXGameLive` and not checked here.
 */
package com.tencent.wx.gamelive;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import java.nio.ByteBuffer;

public class WXGameLiveWrapper {

    public static final int AV_SAMPLE_FMT_S16 = 1;   ///< signed 16 bits
    public static final int AV_SAMPLE_FMT_FLT = 3;   ///< float
    public static final int AV_SAMPLE_FMT_S16P = 6;   ///< signed 16 bits, planar
    public static final int AV_SAMPLE_FMT_FLTP = 8;   ///< float, planar

    /**
     * Bridges SDK callbacks to the game's string channel: both callbacks add the "WXGameLive_"
     * prefix, log the result, and deliver it only when the delegate is non-null.
     */
    private static class WXGameDelegate implements WXGameLive.IWxGameDelegate {
        public WXGameDelegate() {
        }

        @Override
        public void requireAuthorize(ILiveEventDelegate delegate, long taskId) {
            // For taskId 42 this builds WXGameLive_{"type":"authorize","taskid":42}, so the game
            // can tell an authorize request apart from the free-form payloads that `callGame`
            // sends.
            String msg = String.format("WXGameLive_{\"type\":\"authorize\",\"taskid\":%d}", taskId);
            Log.d("WXGameDelegate", "requireAuthorize msg:" + msg);
            if (null != delegate) {
                delegate.onLiveEvent(msg);
            }
        }

        @Override
        public void callGame(ILiveEventDelegate delegate, String gameMsg) {
            // gameMsg is a format argument, not the format itself, so a percent sign in it is
            // copied as it is. A null gameMsg becomes the text "null", giving "WXGameLive_null".
            String msg = String.format("WXGameLive_%s", gameMsg);
            Log.d("WXGameDelegate", "callGame msg:" + msg);
            if (null != delegate) {
                delegate.onLiveEvent(msg);
            }
        }
    }

    /**
     * Same as the engineType overload with the Unity engine type.
     */
    public static void checkSupport(String serverCfg, boolean testEnv, ILiveEventDelegate delegate) {
        WXGameLive.sharedInstance().checkSupport(serverCfg, WXGameLive.GMAE_ENGINE_TYPE_UNITY, testEnv, delegate);
    }

    public static void checkSupport(String serverCfg, int engineType, boolean testEnv, ILiveEventDelegate delegate) {
        WXGameLive.sharedInstance().checkSupport(serverCfg, engineType, testEnv, delegate);
    }

    /**
     * Variant that passes a Context in place of an engine type.
     */
    public static void checkSupport(String serverCfg, Context ctx, boolean testEnv, ILiveEventDelegate delegate) {
        WXGameLive.sharedInstance().checkSupport(serverCfg, ctx, testEnv, delegate);
    }

    public static void init(String gameName, String gameAppId, String ilinkAppId) {
        WXGameLive.sharedInstance().init(gameName, gameAppId, ilinkAppId);
    }

    public static void onDraw() {
        WXGameLive.sharedInstance().onDraw();
    }

    public static void onResume() {
        WXGameLive.sharedInstance().onResume();
    }

    public static void onPause() {
        WXGameLive.sharedInstance().onPause();
    }

    public static void onDestroy() {
        WXGameLive.sharedInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        WXGameLive.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        WXGameLive.sharedInstance().onWindowFocusChanged(hasFocus);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WXGameLive.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void loadLiveWebView(String openId, String param) {
        // The formatting delegate is set before the web view is loaded. Each call creates a new
        // delegate instance.
        WXGameLive.sharedInstance().setGameDelegate(new WXGameDelegate());
        WXGameLive.sharedInstance().loadLiveWebView(openId, param);
    }

    /**
     * The taskId comes back to the SDK together with the result code and the raw response bytes,
     * for example the id from the "taskid" field of an authorize message.
     */
    public static void authorizeFinish(long taskId, int errCode, byte[] bizResponse) {
        WXGameLive.sharedInstance().authorizeFinish(taskId, errCode, bizResponse);
    }

    /**
     * The game-audio, recorded-audio and remote-audio paths all pass the buffer and its format,
     * sample rate and channel count to the SDK without changing or copying them here.
     */
    public static void sendGamePcm(ByteBuffer byteBuffer, int format, int sampleRate, int channels) {
        WXGameLive.sharedInstance().sendGamePcm(byteBuffer, format, sampleRate, channels);
    }

    public static void sendRecordPcm(ByteBuffer byteBuffer, int format, int sampleRate, int channels) {
        WXGameLive.sharedInstance().sendRecordPcm(byteBuffer, format, sampleRate, channels);
    }

    public static void sendRemotePcm(ByteBuffer byteBuffer, int format, int sampleRate, int channels) {
        WXGameLive.sharedInstance().sendRemotePcm(byteBuffer, format, sampleRate, channels);
    }

    public static void postGameMessage(String msg) {
        // Messages from the game go to the SDK's `invokeJs`, the opposite direction from the
        // `ILiveEventDelegate` callbacks.
        WXGameLive.sharedInstance().invokeJs(msg);
    }

    public static WebView getWebView() {
        return WXGameLive.sharedInstance().getWebView();
    }

    public static void setLiveUrl(String url) {
        WXGameLive.sharedInstance().setLiveUrl(url);
    }

    public static void supportStartChannelLive(boolean supportStartChannelLive) {
        WXGameLive.sharedInstance().supportStartChannelLive(supportStartChannelLive);
    }

    public static void onMessageFromWeChat(String msg) {
        WXGameLive.sharedInstance().onMessageFromWeChat(msg);
    }

    public static boolean isWidgetExisted() {
        return WXGameLive.sharedInstance().isWidgetExisted();
    }

    public static String getNativeCaptureLibraryPath() {
        return WXGameLive.sharedInstance().getNativeCaptureLibPath();
    }

    public static void setAudioProcessFlag(int type) {
        WXGameLive.sharedInstance().setAudioProcessFlag(type);
    }

    public static void setAudioProcessFlagHw(int type) {
        WXGameLive.sharedInstance().setAudioProcessFlagHw(type);
    }

    public static void enableInnerAudioRecord(boolean enable) {
        WXGameLive.sharedInstance().enableInnerAudioRecord(enable);
    }

    public static String getSdkVersion() {
        return WXGameLive.sharedInstance().getVersion();
    }

    public static String getServerConfigInfo() {
        return WXGameLive.sharedInstance().getServerConfigInfo();
    }

    public static void startPublish(String rtmpUrl) {
        // Installs the formatting delegate before publishing to the RTMP URL, in the same way as
        // `loadLiveWebView`.
        WXGameLive.sharedInstance().setGameDelegate(new WXGameDelegate());
        WXGameLive.sharedInstance().startPublish(rtmpUrl);
    }

    public static void setMediaFormat(int resolution, int bitrate, int fps, int gop, int sampleRate, float mixGameFactor) {
        // Forwards all six media parameters unchanged to the SDK's debug media-format setter.
        WXGameLive.sharedInstance().setMediaFormatDebug(resolution, bitrate, fps, gop, sampleRate, mixGameFactor);
    }
}
