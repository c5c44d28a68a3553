/*
 * Runs the full start as a user would and checks where it lands. The main activity came from the
 * splash and is UnityPlayer's current activity with its content shown. It got exactly one
 * video-over message and a two-number video log entry, and the engine was told the cache and app
 * paths.
 */
package com.jaltalio.happymj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The start, as a user runs it: launcher -> splash -> video -> main activity with the engine.
 * Run it alone with: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void launcherPlaysTheSplashVideoThenStartsTheMainActivityWithTheEngine() {
        HLMJMainActivity main = AppHost.start();

        // Printing every engine message and call first means a failing run still shows what
        // reached the engine.
        System.out.println("What reached the engine:");
        AppHost.engine().forEach(message -> System.out.println("  Unity  " + message));
        AppHost.engineCalls().forEach(call -> System.out.println("  Engine " + call));

        assertTrue(main.getIntent().getBooleanExtra("isSplash", false));
        assertFalse(main.isFinishing());
        assertSame(main, UnityPlayer.currentActivity);
        assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).isShown());
        assertEquals(1, Collections.frequency(AppHost.engine(), "Cube.OnNotifyVideoPlayedOver(NotifyUnityVideoOver)"));
        SharedPreferences prefs = main.getSharedPreferences(AppHost.PACKAGE + ".v2.playerprefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getString("videoLastOneLog", "").matches("\\d+,\\d+"));
        // Both paths are absolute and end in a slash.
        assertTrue(AppHost.engineCalls().contains("QGDir.setCachePath(" + main.getCacheDir().getAbsolutePath() + "/)"));
        assertTrue(AppHost.engineCalls().contains("QGDir.setAppPath(" + main.getFilesDir().getAbsolutePath() + "/)"));
    }
}
