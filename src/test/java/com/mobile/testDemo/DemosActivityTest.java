/*
 * Checks that each of the demo menu's three buttons starts its matching player screen. It clicks
 * each button in turn under Robolectric and reads the class name from the intent the menu activity
 * recorded.
 */
package com.mobile.testDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemosActivityTest {

    @Test
    public void eachButtonOpensItsPlayerScreen() {
        Activity demos = Robolectric.setupActivity(DemosActivity.class);
        int[] buttons = {R.id.btnLive, R.id.btnVodPlayer, R.id.btnFilePlayer};
        Class<?>[] screens = {LivePlayerActivity.class, VodPlayerActivity.class,
                FilePlayerActivity.class};
        // The two arrays are paired by index, so reordering one without the other fails the test.
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each round of
        // the loop reads the intent from its own click.
        for (int i = 0; i < buttons.length; i++) {
            demos.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(demos).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
