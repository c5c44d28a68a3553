/*
 * Gives Java access to a native audio module, and nearly all its methods are native. The one Java
 * method, `enablePreprocess`, first copies the "audioProc" asset directory into the app cache. It
 * then passes the absolute path of that copy, together with the processing type, to the native
 * `enablePreproc`.
 */
package com.tencent.wx.gamelive.audio;

import android.content.Context;

import com.tencent.wx.gamelive.util.AssetUtils;

import java.io.File;
import java.nio.ByteBuffer;

public class AudioCapture 
{
    public native void startCapture(String mode);
    public native void stopCapture();
    public native void disableVoiceAudio();
    public native int enableVoiceAudio();
    public native void resumeCapture();
    public native void pauseCapture();
    public native void setGameMixFactor(float factor);
    public native void sendGamePcm(ByteBuffer bb, int length, int format, int channels);
    public native void sendRecordPcm(ByteBuffer bb, int length, int format, int channels);
    public native void sendRemotePcm(ByteBuffer bb, int length, int format, int channels);
    public native void setSampleRate(int sampleRate);
    public void enablePreprocess(Context ctx, int uProcessType)
    {
        // Builds the path of the cached copy, for example `<cacheDir>/audioProc`.
        String sModelDir = ctx.getCacheDir().getAbsolutePath() + File.separator + MODEL_DIR;

        // The copy must finish before the native call so that the model files exist at the path
        // that is passed.
        AssetUtils.copyAssetDirToCache(ctx, MODEL_DIR);

        enablePreproc(uProcessType, sModelDir);
    }
    public native void enablePreproc(int uProcessType, String sModelDir);
    /**
     * Asset directory name that is also used as the subdirectory under the cache.
     */
    private static final String MODEL_DIR = "audioProc";
}
