/*
 * Runs the account screens (login, registration, password change, logout, offline push and the
 * profile wizard) in Robolectric against a local ApiServer and the HoinIOT platform link from
 * HoinIOTTest. Before each test the HoinIOT singleton is rebuilt for this application, and the
 * app's API address meta-data is pointed at the ApiServer's port. login() starts the platform link
 * and MainService on first use, and tearDown closes the link only when linked is set. Work on
 * other threads is awaited with HoinIOTTest.waitFor, and opened screens are read from the
 * application's started-activity queue.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.service.MainService;
import com.android.mltcode.happymoving.utils.ActivityCollector;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.lanvofen.commcenter.HoinIOTTest;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiServer;
import users.UserStore;

/** Login, register, password and logout through the platform and API stand-ins; the profile wizard. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    /**
     * Set once login() has started the platform link, so tearDown closes HoinIOTTest.server only
     * when it was opened.
     */
    private boolean linked;

    @Before
    public void setUp() throws Exception {
        // The collector is static, and clearing it keeps screens from earlier tests out of this
        // one.
        ActivityCollector.activities.clear();
        // HoinIOT is a singleton over the application context: a new one for this test's application
        Field instance = HoinIOT.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        App.mHoinIOT = HoinIOT.getInstance(app);
        api = new ApiServer();
        // Writes the API base URL into the manifest meta-data under NetWorkManager.META_URL,
        // pointing it at this test's ApiServer port.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(NetWorkManager.META_URL, "http://localhost:" + api.port());
    }

    @After
    public void tearDown() throws Exception {
        // Closes any progress dialog left open so it does not carry into the next test.
        DialogUtil.closeProgress();
        api.close();
        if (linked) {
            HoinIOTTest.server.close();
        }
        // Clears the users added by the test and the static login flag, so the next test starts
        // logged out.
        UserStore.clear();
        MainService.setLoginState(false);
    }

    /**
     * Pops the next activity the application started, or returns null when none was started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the platform link and MainService, then logs in on the login screen; the next screen opened. */
    private Intent login(String account, String pwd) throws Exception {
        // The link and MainService are created once per test, and later calls reuse them.
        if (!linked) {
            HoinIOTTest.startLink();
            Robolectric.buildService(MainService.class).create();
            linked = true;
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account_et, account);
        type(login, R.id.password_et, pwd);
        // Cleared so the wait below sees only broadcasts from this attempt.
        HoinIOTTest.got.clear();
        login.findViewById(R.id.login_btn).performClick();
        // The wait ends on success, when the login screen finishes, or on the platform's
        // LOGIN_FAIL broadcast. On failure no screen is started and null is returned.
        HoinIOTTest.waitFor(() -> login.isFinishing() || HoinIOTTest.got.contains("com.hoin.action.LOGIN_FAIL"));
        Intent started = next();
        // earlier login screens of the test also answer the broadcasts
        shadowOf(app).clearNextStartedActivities();
        return started;
    }

    @Test
    public void loginChecksShowTheirMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Android 14 refuses the screen's receiver of the app's own actions unless it is flagged
        List<Integer> flags = new ArrayList<>();
        // Collects the flags of receivers registered by LoginActivity's inner classes; exactly
        // one, flagged RECEIVER_NOT_EXPORTED, is expected.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getEnclosingClass() == LoginActivity.class) {
                flags.add(receiver.flags);
            }
        }
        assertEquals(Arrays.asList(Context.RECEIVER_NOT_EXPORTED), flags);
        // Each click shows one validation toast, in order: empty account, number too short, then
        // empty password.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.empty_phone_number), toast());
        type(login, R.id.account_et, "138001");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.input_phone_correct), toast());
        type(login, R.id.account_et, "13800138000");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.please_empty_pwd), toast());

        // With no active network the login fails its check before any request is sent, and that
        // toast's text is read from its own TextView.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.network_not_available),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void goodLoginReachesHomeAndWrongPasswordShowsThePlatformsMessage() throws Exception {
        // The wrong password starts no screen, and the toast shows the platform's own message
        // text.
        assertEquals(null, login("13800138000", "wrong"));
        assertEquals("Wrong account or password", toast());

        assertEquals(MainActivity.class.getName(), login("13800138000", "123456").getComponent().getClassName());
        assertEquals("13800138000", UserBean.getInstance().mobileNo);
        // the password is kept encrypted, and read back by the login screen and the platform's relogin
        assertFalse(app.getSharedPreferences("commcenter_sp", Context.MODE_PRIVATE).getAll().containsValue("123456"));
        // A new login screen fills the password field with the decrypted "123456".
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("123456", ((EditText) again.findViewById(R.id.password_et)).getText().toString());
        HoinIOTTest.got.clear();
        // autoLogin uses the stored credentials, and the last platform broadcast must be the
        // success one.
        App.mHoinIOT.autoLogin();
        HoinIOTTest.waitFor(() -> HoinIOTTest.got.contains(HoinIOT.ACTION_LOGIN_SUCC)
                || HoinIOTTest.got.contains(HoinIOT.ACTION_LOGIN_FAIL));
        assertEquals(HoinIOT.ACTION_LOGIN_SUCC, HoinIOTTest.got.get(HoinIOTTest.got.size() - 1));
    }

    @Test
    public void registerThenLogInWithTheNewAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist_tv).performClick();
        Intent toRegister = next();
        // Extra value 2 selects registration on RegisterOrForgetActivity.
        assertEquals(2, toRegister.getIntExtra("registOrForget", 0));
        RegisterOrForgetActivity register = Robolectric.buildActivity(RegisterOrForgetActivity.class, toRegister)
                .setup().get();
        type(register, R.id.account_et, "13900000001");
        type(register, R.id.password_et, "newpass");
        register.findViewById(R.id.submit_btn).performClick();
        HoinIOTTest.waitFor(register::isFinishing);
        // The register screen's result is handed back to the login screen as an activity result,
        // which fills in the new account number.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("13900000001", ((EditText) login.findViewById(R.id.account_et)).getText().toString());

        assertEquals(MainActivity.class.getName(), login("13900000001", "newpass").getComponent().getClassName());
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        // AccountActivity and UpdatePwdActivity work on the user id in UserBean, taken here from
        // UserStore.
        UserBean.getInstance().userid = String.valueOf(UserStore.find("13800138000").userId);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.update_pwd_rl).performClick();
        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class, next()).setup().get();
        // The old password goes in et_ysmm and the new one in et_xmm. A successful change opens
        // the login screen, which is awaited because the request runs off the main thread.
        type(update, R.id.et_ysmm, "123456");
        type(update, R.id.et_xmm, "654321");
        update.findViewById(R.id.submit_btn).performClick();
        HoinIOTTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), login("13800138000", "654321").getComponent().getClassName());
    }

    @Test
    public void logoutAndOfflinePushReturnToLogin() throws Exception {
        login("13800138000", "123456");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.logout_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // Logout sets the stored password to an empty string and clears the static login state.
        assertEquals("", SPUtils.getStringValue(app, "pwd"));
        assertFalse(MainService.getLoginState());

        login("13800138000", "123456");
        // Drops the screens opened by the second login, so the loop below sees only those opened
        // after the offline push.
        shadowOf(app).clearNextStartedActivities();
        // The push's text is shown as a toast once the app receives it.
        HoinIOTTest.server.pushOffline("signed in elsewhere");
        HoinIOTTest.waitFor(() -> "signed in elsewhere".equals(toast()));
        // MainService's own login at each check-in may open home too: look for the login screen
        boolean toLogin = false;
        for (Intent started = next(); started != null; started = next()) {
            toLogin |= LoginActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(toLogin);
    }

    @Test
    public void profileWizardSendsItsThreeStepsValues() throws Exception {
        UserStore.User user = UserStore.find("13800138000");
        UserBean.getInstance().userid = String.valueOf(user.userId);
        // next_btn moves through three steps: the nickname, then sex and birthday, then a step
        // left at its shown values. The last click submits the profile and finishes the screen.
        CompleteMaterialActivity wizard = Robolectric.buildActivity(CompleteMaterialActivity.class).setup().get();
        type(wizard, R.id.nick_name_et, "Runner");
        wizard.findViewById(R.id.next_btn).performClick();
        wizard.findViewById(R.id.sex_female_btn).performClick();
        wizard.findViewById(R.id.birthday_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String birthday = ((TextView) wizard.findViewById(R.id.birthday_tv)).getText().toString();
        assertTrue(birthday.matches("\\d+-\\d+-\\d+"));
        wizard.findViewById(R.id.next_btn).performClick();
        wizard.findViewById(R.id.next_btn).performClick();
        HoinIOTTest.waitFor(wizard::isFinishing);
        assertEquals("Runner", user.profile.get("nickName"));
        // Female is sent as "0", and height 175 and weight 65 are what the untouched step submits.
        assertEquals("0", user.profile.get("sex"));
        assertEquals(birthday, user.profile.get("birthday"));
        assertEquals("175", user.profile.get("height"));
        assertEquals("65", user.profile.get("weight"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedAvatarUploadEndsItsLoadingWithItsMessage() throws Exception {
        UserBean.getInstance().userid = String.valueOf(UserStore.find("13800138000").userId);
        CompleteMaterialActivity wizard = Robolectric.buildActivity(CompleteMaterialActivity.class).setup().get();
        wizard.findViewById(R.id.user_head_iv).performClick();
        // Tapping the avatar starts a picker for a result, and its intent is answered below with
        // the file's path under "select_result".
        ShadowActivity.IntentForResult picking = shadowOf(wizard).getNextStartedActivityForResult();
        File picture = new File(app.getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the network is down: nothing answers at the API's address
        api.close();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        shadowOf(wizard).receiveResult(picking.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        HoinIOTTest.waitFor(() -> toast() != null);
        assertEquals(app.getString(R.string.send_fail), toast());
        // The failed upload shows send_fail and closes the loading dialog it opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
