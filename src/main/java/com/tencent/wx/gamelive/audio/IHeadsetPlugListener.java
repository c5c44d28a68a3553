package com.tencent.wx.gamelive.audio;

/**
 * true means a headset is plugged in, false means output goes to the speaker.
 */
public interface IHeadsetPlugListener {

    /**
     * @param isHeadsetPlug true if phone is headset while plug false if phone is speaker.
     */
    void onHeadsetPlug(boolean isHeadsetPlug);
}
