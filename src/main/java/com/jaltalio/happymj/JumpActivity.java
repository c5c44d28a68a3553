/*
 * Decides on each launch whether to start the main activity or pass the intent to the running app,
 * using a flag that lasts for the whole process.
 */
package com.jaltalio.happymj;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;

// The first launch is forwarded to the main activity in a fresh task; later launches are passed on as new intents
public class JumpActivity extends Activity {
    /**
     * Static, so after the first onCreate every later launch in the same process takes the else
     * branch, even if the first intent was null and nothing was started.
     */
    private static boolean s_hasCreateMainActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!s_hasCreateMainActivity) {
            s_hasCreateMainActivity = true;
            Log.i("HLMJ", "JumpActivity with no main");
            Intent i = getIntent();
            if (i != null) {
                Log.i("HLMJ", "JumpActivity with intent");
                i.setComponent(new ComponentName("com.jaltalio.happymj", "com.onevcat.uniwebview.AndroidPlugin"));
                // CLEAR_TASK only works together with NEW_TASK; it removes any activities already
                // in the target task before the new one starts.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }else{
            Log.i("HLMJ", "JumpActivity with main");
            GCloudAppLifecycle.Instance.onNewIntent(getIntent());
        }
        // Runs on both branches, so this activity never stays on the back stack.
        finish();
    }
}
