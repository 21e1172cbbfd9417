/*
 * Robolectric test of linking and unlinking Strava. startApi starts an API server and writes its
 * localhost URL into the app's manifest metadata under NetWorkManager.META_URL, so the app's
 * network calls reach that server. The static api field and startApi are reused by
 * SportsTrackActivityTest, which closes api itself. The test opens the third-party list, taps
 * Strava, starts the screen from the intent the list launched, and taps the link button twice,
 * checking the label and the user's server-side userOauthList each time.
 */
package com.android.mltcode.happymoving.activity;

import static com.lanvofen.commcenter.HoinIOTTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.ApiServer;
import users.UserStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class SyncStravaActivityTest {

    /**
     * Static so SportsTrackActivityTest can reach it. startApi sets it, and each test class's
     * tearDown closes it.
     */
    static ApiServer api;

    /** Starts the API stand-in and points the app's setting at it. */
    static void startApi() throws Exception {
        api = new ApiServer();
        Application app = RuntimeEnvironment.getApplication();
        // The metadata is written into the shadow package manager's package info, so any metadata
        // lookup the app makes returns the server's port.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(NetWorkManager.META_URL, "http://localhost:" + api.port());
    }

    @Before
    public void setUp() throws Exception {
        startApi();
    }

    @After
    public void tearDown() {
        api.close();
        UserStore.clear();
    }

    @Test
    public void linkingAndUnlinkingGoThroughTheApi() throws Exception {
        UserStore.User demo = UserStore.find("13800138000");
        UserBean.getInstance().userid = String.valueOf(demo.userId);
        // A null oauthName starts the user unlinked, which the first label assertion depends on.
        UserBean.getInstance().oauthName = null;
        SyncThirdListActivity list = Robolectric.setupActivity(SyncThirdListActivity.class);
        list.findViewById(R.id.strava_tv).performClick();
        // The activity is built from the intent the list screen started, so any extras the list
        // put on it arrive.
        SyncStravaActivity activity = Robolectric.buildActivity(SyncStravaActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView state = activity.findViewById(R.id.strava_state_tv);
        assertEquals("Not linked to Strava", state.getText().toString());

        activity.findViewById(R.id.strava_link_btn).performClick();
        waitFor(() -> state.getText().toString().equals("Linked to Strava as Demo"));
        // The server-side profile now holds a userOauthList whose first entry is a map with
        // oauthName "strava".
        assertEquals("strava", ((java.util.Map<?, ?>) ((List<?>) demo.profile.get("userOauthList")).get(0)).get("oauthName"));

        // The same button unlinks once linked, and the list is then expected to be empty.
        activity.findViewById(R.id.strava_link_btn).performClick();
        waitFor(() -> state.getText().toString().equals("Not linked to Strava"));
        assertTrue(((List<?>) demo.profile.get("userOauthList")).isEmpty());
    }
}
