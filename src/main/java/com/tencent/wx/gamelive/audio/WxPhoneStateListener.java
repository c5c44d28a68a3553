/*
 * Adapts the platform `PhoneStateListener` to `IPhoneStateListener`. Each call-state change is
 * forwarded as its integer state, while service-state changes are only logged.
 */
package com.tencent.wx.gamelive.audio;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

/**
 * Wrapped {@link android.telephony.PhoneStateListener}
 */
public class WxPhoneStateListener extends PhoneStateListener {
    private IPhoneStateListener mListener;

    public WxPhoneStateListener(IPhoneStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        Log.d("WXGameLive", "WxPhoneStateListener onServiceStateChanged: " + serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.d("WXGameLive", "CustomPhoneStateListener state: " + state + " incomingNumber: " + incomingNumber);
        // The listener passed to the constructor must be non-null, because it is called here
        // without a check. The incoming number only goes to the log.
        mListener.onCallStateChange(state);
    }
}
