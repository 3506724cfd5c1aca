/*
 * Starts the splash screen as a fresh launch and checks its timing. The splash must show its
 * layout, start nothing before 2000 ms, and then finish and hand over to HotPictureActivity.
 */
package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanvovia.administrator.cityface.find.HotPictureActivity;
import com.lanvovia.administrator.cityface.guide.SplashActivity;

import org.junit.Test;

import java.time.Duration;

/** The launcher: a first launch shows the splash, and two seconds later the hot-picture wall. */
public class LauncherTest extends AppTestCase {

    @Test
    public void firstLaunchShowsSplashThenHotPictureWall() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        ViewGroup content = splash.findViewById(android.R.id.content);
        // A freshly inflated splash layout is the reference. Its root class and child count must
        // match what the activity put in its content view.
        ViewGroup expected = (ViewGroup) splash.getLayoutInflater().inflate(R.layout.splash, null);
        assertEquals(expected.getClass(), content.getChildAt(0).getClass());
        assertEquals(expected.getChildCount(), ((ViewGroup) content.getChildAt(0)).getChildCount());

        // At 1900 ms the splash must still be open, with no activity queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The further 100 ms brings the total to 2000 ms, at which point the splash must have
        // started the picture wall and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(HotPictureActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
