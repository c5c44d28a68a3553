package com.tencent.wx.gamelive.audio;

/**
 * Wraps {@link android.telephony.PhoneStateListener}
 */
public interface IPhoneStateListener {
    /**
     * callback for phone state change
     *
     * @param state 0 means phone idle, 1 means phone ringing, 2 means phone on calling
     */
    void onCallStateChange(int state);
}
