package com.tencent.beacon.event;

import android.util.Log;

/**
 * Plain stand-in of the beacon reporting SDK: it only logs the switch (tag "Beacon").
 */
public class UserAction {
    public static void setLogAble(boolean logAble, boolean detail) {
        Log.i("Beacon", "setLogAble(" + logAble + ", " + detail + ")");
    }
}
