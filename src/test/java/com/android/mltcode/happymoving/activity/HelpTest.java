/*
 * Checks the help screens reached from MyActivity against a local API server, started through
 * SyncStravaActivityTest, that records the feedback requests it receives. Each test opens a screen
 * by clicking a row on the profile hub and building the activity from the intent that click
 * started, and it follows later intents the same way. Asynchronous loads and uploads are awaited
 * with waitFor polling a condition. Before each test the signed-in user is taken from UserStore;
 * afterwards the server is closed and the store cleared.
 */
package com.android.mltcode.happymoving.activity;

import static com.android.mltcode.happymoving.activity.SyncStravaActivityTest.api;
import static com.lanvofen.commcenter.HoinIOTTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import users.UserStore;

/** The help screens from the profile hub: the FAQ and its pages, and the feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class HelpTest {

    @Before
    public void setUp() throws Exception {
        SyncStravaActivityTest.startApi();
        // The stored account for this phone number becomes the app's current user, so requests
        // from the screens carry that account's id.
        UserBean.getInstance().userid = String.valueOf(UserStore.find("13800138000").userId);
    }

    @After
    public void tearDown() {
        // Closing the server and clearing the store keeps one test's recorded feedback and users
        // out of the next test.
        api.close();
        UserStore.clear();
    }

    /** Taps the profile hub's row and starts the screen it opens. */
    private static <T extends Activity> T open(int row, Class<T> screen) {
        // Each call builds a new profile hub, so the only started activity it holds is the one
        // this row's click starts.
        MyActivity my = Robolectric.setupActivity(MyActivity.class);
        my.findViewById(row).performClick();
        // The intent that the click started is used to build the screen, so any extras the screen
        // reads reach it.
        return Robolectric.buildActivity(screen, shadowOf(my).getNextStartedActivity()).setup().get();
    }

    private static String text(ListView list, int position) {
        // Asks the adapter for the row view directly, with no recycled view, so the check does not
        // depend on the list having laid that row out.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void theFaqListsTheTypesAndOpensAQuestionsPage() throws Exception {
        CommonPrombleActivity types = open(R.id.cjwt_rl, CommonPrombleActivity.class);
        final ListView typeList = types.findViewById(R.id.common_problem_list);
        // The type list's adapter is set only once the types have loaded, so the test polls for it
        // before counting.
        waitFor(() -> typeList.getAdapter() != null);
        assertEquals(2, typeList.getCount());
        assertEquals("Data", text(typeList, 1));

        // Clicking the first type opens its questions screen, and clicking the second question
        // opens a web page titled with that question.
        typeList.performItemClick(null, 0, 0);
        CommonPrombleActivity2 questions = Robolectric.buildActivity(CommonPrombleActivity2.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        assertEquals("Binding", ((TextView) questions.findViewById(R.id.title_text_tv)).getText().toString());
        ListView questionList = questions.findViewById(R.id.common_problem_list);
        assertEquals("Unbind a band", text(questionList, 1));

        questionList.performItemClick(null, 1, 1);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        assertEquals("Unbind a band", ((TextView) page.findViewById(R.id.title_text_tv)).getText().toString());
        // The page is loaded from the local API's port at this path.
        assertEquals("http://localhost:" + api.port() + "/faq/1/1",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void feedbackWithTwoPicturesReachesTheApiWithBothUrls() throws Exception {
        FeedBackActivity feedback = open(R.id.feedback_rl, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.more_yjfk_content)).setText("The band vibrates too long");
        GridView grid = feedback.findViewById(R.id.feed_back_gridview);
        // Clicking the grid's first cell starts a picker for a result; the test answers it with
        // two real files in the cache dir, each holding just its own name, under the select_result
        // key.
        grid.performItemClick(null, 0, 0);
        ArrayList<String> pictures = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(feedback.getCacheDir(), name);
            Files.write(file.toPath(), name.getBytes());
            pictures.add(file.getPath());
        }
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", pictures));
        // Once the result is received, the grid holds three cells for the two pictures.
        assertEquals(3, grid.getCount());

        feedback.findViewById(R.id.sumbit_btn).performClick();
        // Polls until the API has recorded the feedback request.
        waitFor(() -> !api.feedback.isEmpty());
        Map<String, String> sent = api.feedback.get(0);
        assertEquals("The band vibrates too long", sent.get("remark"));
        // The pictures are uploaded last picked first.
        assertTrue(sent.get("picUrl"), sent.get("picUrl").matches("http://[^,]+_b\\.jpg,http://[^,]+_a\\.jpg"));
        // After a successful send the screen finishes.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aFailedUploadStopsWithItsMessage() throws Exception {
        FeedBackActivity feedback = open(R.id.feedback_rl, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.more_yjfk_content)).setText("Too long");
        ((GridView) feedback.findViewById(R.id.feed_back_gridview)).performItemClick(null, 0, 0);
        ArrayList<String> gone = new ArrayList<>();
        // The path names a file that was never written, so the picture upload fails; the screen
        // shows send_fail, closes its progress dialog and sends nothing to the feedback API.
        gone.add(new File(feedback.getCacheDir(), "deleted.jpg").getPath());
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", gone));

        feedback.findViewById(R.id.sumbit_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feedback.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(api.feedback.isEmpty());
    }

    @Test
    public void anUploadAnsweredWithAPageNotJsonStopsWithItsMessage() throws Exception {
        FeedBackActivity feedback = open(R.id.feedback_rl, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.more_yjfk_content)).setText("Too long");
        ((GridView) feedback.findViewById(R.id.feed_back_gridview)).performItemClick(null, 0, 0);
        File picture = new File(feedback.getCacheDir(), "a.jpg");
        Files.write(picture.toPath(), "a.jpg".getBytes());
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture.getPath());
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", pictures));
        // a network's sign-in page answers in the API's place
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", ex -> {
            byte[] page = "<html><body>Sign in to this network</body></html>".getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        Application app = RuntimeEnvironment.getApplication();
        // NetWorkManager.META_URL in the app's meta-data is pointed at this server, so the upload
        // gets an HTML page where JSON is expected.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(NetWorkManager.META_URL, "http://localhost:" + portal.getAddress().getPort());
        try {
            feedback.findViewById(R.id.sumbit_btn).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(feedback.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopping with no delay inside finally frees the port even when an assertion fails.
            portal.stop(0);
        }
    }

    @Test
    public void emptyFeedbackIsRefusedWithItsMessage() throws Exception {
        FeedBackActivity feedback = open(R.id.feedback_rl, FeedBackActivity.class);
        TextView submit = feedback.findViewById(R.id.sumbit_btn);
        // With no text entered, the submit button starts disabled.
        assertFalse(submit.isEnabled());

        // performClick calls the click listener even on a disabled view, so the handler's own
        // empty-content check runs and shows its toast.
        submit.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feedback.getString(R.string.empty_suggest_content), ShadowToast.getTextOfLatestToast());
        assertTrue(api.feedback.isEmpty());
        // Nothing reaches the API and the screen stays open for the user to type.
        assertFalse(feedback.isFinishing());
    }
}
