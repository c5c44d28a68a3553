package com.jaltalio.happymj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the happymj:// deep link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static final Uri ROOM = Uri.parse("happymj://room?id=42");

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void aFirstLaunchIsForwardedToTheMainActivityAndItsUriReachesTheEngine() {
        JumpActivity jump = (JumpActivity) AppHost.launch(new Intent(Intent.ACTION_VIEW, ROOM));
        Intent forwarded = AppHost.nextStarted();

        assertTrue(jump.isFinishing());
        assertEquals("com.onevcat.uniwebview.AndroidPlugin", forwarded.getComponent().getClassName());
        assertEquals(ROOM, forwarded.getData());
        // The mask keeps only NEW_TASK and CLEAR_TASK, so other flags on the forwarded intent
        // don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                forwarded.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // Following the forwarded intent through the splash must end on the main activity, with
        // the isSplash extra set to true.
        HLMJMainActivity main = (HLMJMainActivity) AppHost.run(forwarded);
        assertTrue(main.getIntent().getBooleanExtra("isSplash", false));
        assertTrue(AppHost.engine().contains("AppMainRoot.OnOpenWithUrl(" + ROOM + ")"));
    }

    @Test
    public void aLaterLaunchGoesToTheRunningLifecycle() throws Exception {
        // Marks the main activity as already created in this process, as a running app would have
        // it.
        AppHost.setStatic(JumpActivity.class, "s_hasCreateMainActivity", true);

        JumpActivity jump = (JumpActivity) AppHost.launch(new Intent(Intent.ACTION_VIEW, ROOM));

        assertTrue(jump.isFinishing());
        assertNull(AppHost.nextStarted());
        // Nothing is started; the URI shows up only in the GCloud log's onNewIntent line.
        assertTrue(AppHost.logs("GCloud").contains("onNewIntent(" + ROOM + ")"));
    }

    @Test
    public void aNewIntentsUriReachesTheEngine() {
        HLMJMainActivity main = AppHost.start();
        Uri invite = Uri.parse("happymj://invite?from=7");

        AppHost.newIntent(main, new Intent(Intent.ACTION_VIEW, invite));

        // The new intent replaces the one getIntent returns, so its URI is what the engine
        // receives.
        assertEquals(invite, main.getIntent().getData());
        assertTrue(AppHost.engine().contains("AppMainRoot.OnOpenWithUrl(" + invite + ")"));
    }
}
