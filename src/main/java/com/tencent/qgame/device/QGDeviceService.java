/*
 * Registers one shared receiver for battery-changed broadcasts once init is called. Each broadcast
 * becomes a percentage that is logged and passed to a native handler.
 */
package com.tencent.qgame.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class QGDeviceService extends BroadcastReceiver {

  private static QGDeviceService instance = new QGDeviceService();

  /**
   * Set only after registration succeeds, so a failed init can be retried and later calls don't
   * register twice.
   */
  private static boolean bHasRegister = false;

  public static QGDeviceService g() {
    return instance;
  }

  public void init(Context ctx) {
    if (ctx != null && !bHasRegister) {
      try {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ctx.registerReceiver(this, filter);
        bHasRegister = true;
      } catch (Exception e) {

      }
    }

  }

  /**
   * 获取当前电池电量
   */
  private int getCurrentBattery(Intent intent) {
    // Kept when the scale is zero. For example, level 45 with scale 50 gives 90, and missing
    // extras (-1/-1) give 100.
    int result = 100;
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

    if (scale != 0) {
      result = (int) (level / (float) scale * 100);
    }
    return result;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      int curBattery = getCurrentBattery(intent);
      Log.d("QGDeviceService", "Curretn battery=" + curBattery);
      // Hands the computed percentage to native code.
      OnBetteryChange(curBattery);
    }
  }

  private static native void OnBetteryChange(int level);
}
