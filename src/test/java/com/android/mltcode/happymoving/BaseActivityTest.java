/*
 * Checks BaseActivity's shared behaviour through a small subclass: the title bar's back button,
 * registration in ActivityCollector and the finish-all broadcast. ActivityCollector.activities is
 * static, so the first test clears it before building its screens.
 */
package com.android.mltcode.happymoving;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.mltcode.happymoving.utils.ActivityCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens' base: the title bar's back button, the open-screen list and the close-all broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Minimal BaseActivity that loads only the title-bar layout and sets it up with a title, which
     * is all the title-bar checks need.
     */
    public static class TitledActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_title_bar);
            initTitleBar(R.string.back);
        }
    }

    @Test
    public void backFinishesAndHomeStaysWhenForwarding() {
        ActivityCollector.activities.clear();
        TitledActivity home = Robolectric.buildActivity(TitledActivity.class).setup().get();
        TitledActivity second = Robolectric.buildActivity(TitledActivity.class).setup().get();
        TitledActivity top = Robolectric.buildActivity(TitledActivity.class).setup().get();
        // getActivity returns the screen created last, and with this initTitleBar call the menu
        // button is hidden.
        assertSame(top, ActivityCollector.getActivity());
        assertTrue(top.findViewById(R.id.menu_btn).getVisibility() == View.GONE);

        top.findViewById(R.id.title_back_tv).performClick();
        assertTrue(top.isFinishing());

        // forwardToHome finishes the screens above the first one created, so home stays open.
        ActivityCollector.forwardToHome();
        assertTrue(second.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void finishAllBroadcastClosesEveryScreen() {
        TitledActivity first = Robolectric.buildActivity(TitledActivity.class).setup().get();
        TitledActivity second = Robolectric.buildActivity(TitledActivity.class).setup().get();
        // The broadcast is limited to the app's package; idling the main looper delivers it, and
        // each open screen finishes.
        first.sendBroadcast(new Intent(BaseActivity.ACTION_FINISH_ALL_ACTIVITY).setPackage(first.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
