/*
 * Defines what a host app calls on the live SDK. The host sets a callback, initialises with a
 * context and SDK directory, then logs in and loads the live WebView. It feeds encoded or raw
 * media in outside-publish mode, forwards Activity and permission results, and uninitialises at
 * the end.
 */
package com.tencent.ilinklive;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.nio.ByteBuffer;

public interface IlinkLiveInterface {
    //推流模式定义
    int INSIDE_PUBLISH_MODE = 0; //内部推流模式，SDK内部使用MediaCodec自行获取视频流并发送数据给SDK去推流
    /**
     * The mode chosen here is fixed at init for the rest of the session.
     */
    int OUTSIDE_PUBLISH_MODE = 1;//外部推流模式，SDK外部使用MediaCodec或相机等获取视频流，并将数据通过接口sendH264VideoData发送给SDK去推流

    //设置接口回调
    void setCallback(IlinkLiveCallback callback);

    /*****************************Android appframework life******************************/
    /*
        initLive: 初始化Live环境.
        context: 通常指Activity上下文.
        sdkdir: sdk配置目录.
        publish_mode:推流方式 0表示SDK内部使用MediaCodec自行获取视频流并发送数据接口给SDK推流，1表示SDK外部使用MediaCodec或相机等获取视频流，并将数据使用接口sendH264VideoData给SDK去推流.
    */
    void initLive(Context context, String sdkdir, String appid, int publish_mode,String features);
    /**
     * Same setup as initLive but starts the native layer in debug mode.
     */
    void initLiveWithDebug(Context context, String sdkdir, String appid, int publish_mode,String features);
    //反初始化Live
    void uninitLive();
    //检索是否支持自动登录
    boolean canAutoLogin();
    //自动登录
    void autoLogin();
    /**
     * Login result is reported asynchronously through the callback's onLoginComplete.
     */
    void thirdAppLogin(byte[] data);
    //加载直播WebView
    void loadLiveWebView(WebView web, String url);
    //发送AAC音频数据
    void sendAACAudioData(ByteBuffer audioByteBuffer);
    //发送PCM音频数据
    void sendPCMAudioData(ByteBuffer audioByteBuffer);
    //发送H264视频数据
    void sendH264VideoData(ByteBuffer videoByteBuffer, boolean isKeyFrame, long dtsUs);
    //发送RGBA视频数据
    void sendRGBAVideoData(ByteBuffer videoByteBuffer, int width, int height, boolean isy, int rotation);
    //Activity回调方法
    void onReceiveActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * Must be forwarded from the host Activity for permission requests the SDK raised through
     * onRequestPermission.
     */
    void onReceiveRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void uploadLogfiles(int delday, int dm_file_count);

    void setAudioSampleRate(int audiosamplerate);

    /**
     * Reply to requireAuthorize: result 0 means success and carries data, any other value is
     * reported to the page as an error.
     */
    void authorizeFinish(long requestID, int result, byte[] data);

    void setVideoMaxBitrate(int videomaxbitrate);

    void setExtraSetting(String features);

    void appWillEnterForeground();
}
