/*
 * Drives start-up and account flows under Robolectric against a backend server: splash auto-login
 * by stored phone or openId, the guest hot-picture wall and its paging, phone and third-party
 * login, SMS-code registration and password reset, the first profile set-up with a cropped avatar,
 * session expiry and logout. Each test sets stored preferences or server data, starts a screen,
 * types into and taps its views, then waits for the next started activity or a toast. Small
 * helpers then ask the server directly whether a token or a password is accepted. The after-method
 * runs down SendCodeUtil's static countdown, which outlives a single test.
 */
package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.find.HotPictureActivity;
import com.lanvovia.administrator.cityface.guide.SplashActivity;
import com.lanvovia.administrator.cityface.login.FindPasswordActivity;
import com.lanvovia.administrator.cityface.login.LoginActivity;
import com.lanvovia.administrator.cityface.login.PersonalDataSetActivity;
import com.lanvovia.administrator.cityface.login.RegistActivity;
import com.lanvovia.administrator.cityface.message.PriseActivity;
import com.lanvovia.administrator.cityface.presonl.CutAvatarActivity;
import com.lanvovia.administrator.cityface.presonl.ModifyPasswordActivity;
import com.lanvovia.administrator.cityface.presonl.SelectSingelPictureActivity;
import com.lanvovia.administrator.cityface.presonl.SetingActivity;
import com.lanvovia.administrator.cityface.ui.DialogLogin;
import com.lanvovia.administrator.cityface.utils.PreferencesUtils;
import com.lanvovia.administrator.cityface.utils.SendCodeUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Start-up, guest wall, login, third-party login, register, profile set-up, reset, expiry, logout. */
public class StartAndAccountTest extends AppTestCase {

    /**
     * The toast shown when the server rejects the stored token; both expiry tests wait for it.
     */
    private static final String SESSION_EXPIRED = "Session已失效，请重新登录";

    /** SendCodeUtil's countdown is static and ticks on its own thread: let it run down to 0. */
    @After
    public void endCountdown() throws InterruptedException {
        // Setting the counter to 1 every 100 ms lets its thread reach 0 at its next tick. After at
        // most 30 rounds, three seconds, it is forced to 0.
        for (int i = 0; i < 30 && SendCodeUtil.send_code_time > 0; i++) {
            SendCodeUtil.send_code_time = 1;
            Thread.sleep(100);
        }
        SendCodeUtil.send_code_time = 0;
    }

    // ---------------------------------------------------------------- automatic login

    @Test
    public void splashLogsInWithStoredPhoneAndPassword() {
        User u = register("13800000001", "secret1");
        // login_type 1 with the phone and password stored as preferences.
        SplashActivity splash = splash(1, "tel", u.phone, "password", u.password);
        waitForStart(splash, MainActivity.class);
        assertEquals(u.id, TemDate.getInstance().getUserInfo().getId());
        // The token the splash stored is one the server accepts.
        assertTrue(accepted(pref("token")));
    }

    @Test
    public void splashFallsBackOnWrongPasswordAndLogsInByOpenId() {
        User u = register("13800000002", "secret1");
        // A wrong stored password falls back to the guest wall with no user in memory.
        SplashActivity splash = splash(1, "tel", u.phone, "password", "wrong");
        waitForStart(splash, HotPictureActivity.class);
        assertEquals("手机号或密码错误", lastToast());
        assertNull(TemDate.getInstance().getUserInfo());

        // login_type 2: the stored openId, and the user's cover comes with it
        JsonObject other = call(UrlConfig.LOGING_BY_OTHER, null, "entity.openId", "qq_7", "entity.otherUserType", "QQ");
        User q = new User();
        q.id = other.getAsJsonObject("resultData").get("id").getAsString();
        q.token = other.get("token").getAsString();
        String cover = upload(q, "personalimg", q.id, picture("cover")).get("imageUrl").getAsString();
        splash = splash(2, "openid", "qq_7");
        waitForStart(splash, MainActivity.class);
        assertEquals(q.id, TemDate.getInstance().getUserInfo().getId());
        // The splash also fills personalUrl with the URL of the uploaded cover.
        assertEquals(cover, TemDate.getInstance().personalUrl);
        assertEquals(2, PreferencesUtils.getIntFromSPMap(app(), "login_type"));
    }

    // ---------------------------------------------------------------- guest wall

    @Test
    public void guestSeesHotPicturesAndTapPromptsLogin() {
        User u = register("13800000003", "secret1");
        // The nickname 阿明 makes the author's name appear on the tiles.
        call(UrlConfig.UPDATE_USERINFO, u.token, "entity.nickname", "阿明", "entity.sex", "", "entity.introduce", "");
        addPost(u, null, "鼓浪屿", 1);
        addPost(u, null, "环岛路", 1);
        // The post without pictures stays off the wall: three posts give two tiles.
        addPost(u, null, "没有图片", 0);
        HotPictureActivity hot = start(HotPictureActivity.class, null);
        RecyclerView grid = hot.findViewById(R.id.rc_hot_picture);
        waitUntil(() -> grid.getChildCount() == 2);
        assertTrue(hot.findViewById(R.id.rl_title1).isShown());
        assertNotNull(findText(grid, "鼓浪屿"));
        assertNotNull(findText(grid, "环岛路"));
        assertNotNull(findText(grid, "阿明"));
        // the tile's title has no text, and shows no shaded box either
        assertNull(grid.getChildAt(0).findViewById(R.id.tv_title).getBackground());

        // As a guest, tapping a tile shows the login dialog; its login button closes it and opens
        // LoginActivity.
        grid.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLogin && dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_login).performClick();
        assertFalse(dialog.isShowing());
        waitForStart(hot, LoginActivity.class);
        // The second tile brings the dialog back, and the register button on that same instance
        // opens RegistActivity.
        grid.getChildAt(1).performClick();
        dialog.findViewById(R.id.tv_dialog_regist).performClick();
        waitForStart(hot, RegistActivity.class);
    }

    @Test
    public void hotWallLoadsTheNextPageAtTheEndThenStops() {
        User u = register("13800000015", "secret1");
        // Eleven one-picture posts: the first page holds ten, and the eleventh needs a next page.
        for (int i = 0; i < 11; i++) {
            addPost(u, null, "第" + i + "张", 1);
        }
        HotPictureActivity hot = start(HotPictureActivity.class, null);
        RecyclerView grid = hot.findViewById(R.id.rc_hot_picture);
        waitUntil(() -> grid.getChildCount() > 0);
        assertEquals(10, grid.getAdapter().getItemCount());
        // a next page that fails to load is asked for again at the next scroll to the end
        answerNext(UrlConfig.HOT_CONTENT, null);
        grid.scrollBy(0, 100000);
        waitUntil(() -> "网络错误，请检查网络连接".equals(lastToast()));
        // Scrolling back a little and then to the end again asks for the page a second time.
        grid.scrollBy(0, -200);
        grid.scrollBy(0, 100000);
        waitUntil(() -> grid.getAdapter().getItemCount() == 11);
        // A third scroll to the end finds no more data: the toast says so and the loaded tiles
        // stay.
        grid.scrollBy(0, 100000);
        assertNotNull(findText(grid, "第0张"));
        assertEquals("没有更多数据", lastToast());
    }

    // ---------------------------------------------------------------- phone login

    @Test
    public void phoneLoginOpensMainAndStoresToken() {
        User u = register("13800000004", "secret1");
        logInByPhone(u);
        assertEquals("登录成功", lastToast());
        assertEquals(u.id, TemDate.getInstance().getUserInfo().getId());
        assertTrue(accepted(pref("token")));
        assertEquals(1, PreferencesUtils.getIntFromSPMap(app(), "login_type"));
        assertEquals(u.password, pref("password"));
    }

    @Test
    public void loginRefusesBadNumberWrongPasswordAndEmptyField() {
        User u = register("13800000005", "secret1");
        LoginActivity login = start(LoginActivity.class, null);
        TextView button = login.findViewById(R.id.btn_longin);
        // With only the phone typed the button stays unselected, and performClick returns false,
        // so it has no click listener at that point.
        type(login, R.id.et_tel, u.phone);
        assertFalse(button.isSelected());
        assertFalse(button.performClick());

        // A number starting with 12 is refused at once with 手机号码不正确, with no server call to wait
        // for.
        type(login, R.id.et_tel, "12800000005");
        type(login, R.id.et_password, u.password);
        assertTrue(button.isSelected());
        button.performClick();
        assertEquals("手机号码不正确", lastToast());

        type(login, R.id.et_tel, u.phone);
        type(login, R.id.et_password, "wrong");
        button.performClick();
        waitUntil(() -> "手机号或密码错误".equals(lastToast()));
        // A refused login starts no screen and stores no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(TemDate.getInstance().getUserInfo());
    }

    // ---------------------------------------------------------------- third-party login

    @Test
    public void qqLoginTwiceFindsTheSameUser() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.iv_qq).performClick();
        waitForStart(login, MainActivity.class);
        String id = TemDate.getInstance().getUserInfo().getId();
        assertEquals(2, PreferencesUtils.getIntFromSPMap(app(), "login_type"));
        // The stored openid is prefixed with the platform, here qq_.
        assertTrue(pref("openid").startsWith("qq_"));
        // the platform's avatar is downloaded and becomes the new user's
        waitUntil(() -> call(UrlConfig.SEARCH_USER_INFO, null, "customerId", id).has("imageUrl"));

        // Clearing the in-memory user makes the second login start from nothing; it must still
        // find the same id.
        TemDate.getInstance().setUserInfo(null);
        login = start(LoginActivity.class, null);
        login.findViewById(R.id.iv_qq).performClick();
        waitForStart(login, MainActivity.class);
        assertEquals(id, TemDate.getInstance().getUserInfo().getId());
        assertTrue(accepted(pref("token")));
    }

    @Test
    public void weixinAndWeiboLoginsReadTheirPlatformNames() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.iv_weixin).performClick();
        waitForStart(login, MainActivity.class);
        String weixin = TemDate.getInstance().getUserInfo().getId();
        // A new platform user's nickname is the stored openid, with the platform prefix checked
        // next.
        assertEquals(pref("openid"), nickname(weixin));
        assertTrue(pref("openid").startsWith("weixin_"));

        login = start(LoginActivity.class, null);
        login.findViewById(R.id.iv_weibo).performClick();
        waitForStart(login, MainActivity.class);
        String weibo = TemDate.getInstance().getUserInfo().getId();
        assertFalse(weibo.equals(weixin));
        assertTrue(pref("openid").startsWith("sina_"));
        assertEquals(pref("openid"), nickname(weibo));
    }

    // ---------------------------------------------------------------- register

    @Test
    public void registerWithSmsCodeOpensProfileSetUp() {
        RegistActivity reg = start(RegistActivity.class, null);
        type(reg, R.id.et_tel, "13800000006");
        reg.findViewById(R.id.tv_send_code).performClick();
        TextView send = reg.findViewById(R.id.tv_send_code);
        // While counting down the button shows for example 59s; the pattern takes an optional
        // digit 1 to 6, one digit and s, so 59s, 60s and 5s all match.
        waitUntil(() -> send.getText().toString().matches("[1-6]?\\ds"));
        type(reg, R.id.et_password, "secret1");
        // smsCodes holds the code the server sent to that phone.
        type(reg, R.id.et_code, smsCodes.get("13800000006"));
        reg.findViewById(R.id.btn_regist).performClick();
        waitForStart(reg, PersonalDataSetActivity.class);
        assertEquals("注册成功", lastToast());
        assertTrue(login("13800000006", "secret1"));
        assertTrue(accepted(pref("token")));
    }

    @Test
    public void sendCodeChecksAndWrongCodeIsRefused() {
        RegistActivity reg = start(RegistActivity.class, null);
        reg.findViewById(R.id.tv_send_code).performClick();
        assertEquals("请输入手机号", lastToast());
        // Seven digits are too short for a phone number.
        type(reg, R.id.et_tel, "1380000");
        reg.findViewById(R.id.tv_send_code).performClick();
        assertEquals("手机号码不正确", lastToast());

        type(reg, R.id.et_tel, "13800000007");
        reg.findViewById(R.id.tv_send_code).performClick();
        // Waits until a code has gone out and the countdown is running.
        waitUntil(() -> smsCodes.containsKey("13800000007") && SendCodeUtil.send_code_time > 0);
        reg.findViewById(R.id.tv_send_code).performClick();
        // A second tap during the countdown is refused with a toast giving the seconds left.
        assertTrue(lastToast().matches("请\\d+秒后再试"));

        type(reg, R.id.et_password, "secret1");
        // 0 is never a sent code here, so registration is refused and the account is not created.
        type(reg, R.id.et_code, "0");
        reg.findViewById(R.id.btn_regist).performClick();
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertFalse(login("13800000007", "secret1"));
    }

    // ---------------------------------------------------------------- first profile set-up

    @Test
    public void profileSetUpSavesNicknameAndCroppedAvatar() throws Exception {
        User u = register("13800000008", "secret1");
        signIn(u);
        // addDevicePicture returns the path the picker hands back as its result.
        String photo = addDevicePicture("me");
        PersonalDataSetActivity set = start(PersonalDataSetActivity.class, null);

        set.findViewById(R.id.iv_headimg).performClick();
        // The set-up screen starts the picker for a result, and that result comes back only
        // through receiveResult below.
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        SelectSingelPictureActivity picker = start(SelectSingelPictureActivity.class, pick);
        GridView grid = picker.findViewById(R.id.gv_picture);
        waitUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(photo, shadowOf(picker).getResultIntent().getStringExtra("intent_selected_picture"));
        shadowOf(set).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // After the pick the set-up screen starts the cutter, again for a result.
        Intent cut = shadowOf(set).getNextStartedActivityForResult().intent;
        CutAvatarActivity cutter = start(CutAvatarActivity.class, cut);
        // Accepts the cutter's default square.
        cutter.findViewById(R.id.btn_ok).performClick();
        shadowOf(set).receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());

        type(set, R.id.et_nickname, "小林");
        set.findViewById(R.id.btn_finish_set).performClick();
        waitForStart(set, MainActivity.class);
        JsonObject info = call(UrlConfig.SEARCH_USER_INFO, null, "customerId", u.id);
        assertEquals("小林", info.get("nickname").getAsString());
        // Downloads the stored avatar from its URL and decodes it with ImageIO to check its size.
        try (InputStream in = new URL(info.get("imageUrl").getAsString()).openStream()) {
            BufferedImage avatar = ImageIO.read(in);
            assertEquals(48, avatar.getWidth());     // the 64x48 photo, cut to its centred square
            assertEquals(48, avatar.getHeight());
        }
    }

    /** The code refuses only a nickname over 16 characters; an empty one goes through unchanged. */
    @Test
    public void tooLongNicknameIsRefusedButEmptyOneIsNot() {
        User u = register("13800000009", "secret1");
        signIn(u);
        PersonalDataSetActivity set = start(PersonalDataSetActivity.class, null);
        // 17 characters, one over the limit.
        type(set, R.id.et_nickname, "12345678901234567");
        set.findViewById(R.id.btn_finish_set).performClick();
        assertEquals(set.getString(R.string.tip_nickname), lastToast());
        assertNull(shadowOf(set).getNextStartedActivity());

        type(set, R.id.et_nickname, "");
        set.findViewById(R.id.btn_finish_set).performClick();
        waitForStart(set, MainActivity.class);
    }

    // ---------------------------------------------------------------- reset password

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        register("13800000010", "oldpass");
        // register left a code for this phone; removing it makes the wait below see only the
        // reset's new code.
        smsCodes.remove("13800000010");
        FindPasswordActivity find = start(FindPasswordActivity.class, null);
        type(find, R.id.et_tel, "13800000010");
        find.findViewById(R.id.tv_send_code).performClick();
        waitUntil(() -> smsCodes.containsKey("13800000010"));
        type(find, R.id.et_code, smsCodes.get("13800000010"));
        type(find, R.id.et_password, "newpass");
        find.findViewById(R.id.btn_find_password).performClick();
        waitUntil(find::isFinishing);
        assertEquals("成功找回", lastToast());
        assertTrue(login("13800000010", "newpass"));
        // After the reset the old password is refused.
        assertFalse(login("13800000010", "oldpass"));
    }

    @Test
    public void resetRefusesEmptyPhoneAndWrongCode() {
        register("13800000011", "oldpass");
        FindPasswordActivity find = start(FindPasswordActivity.class, null);
        find.findViewById(R.id.tv_send_code).performClick();
        assertEquals("请输入手机号", lastToast());
        type(find, R.id.et_tel, "13800000011");
        type(find, R.id.et_code, "0");
        type(find, R.id.et_password, "newpass");
        find.findViewById(R.id.btn_find_password).performClick();
        waitUntil(() -> "验证码错误".equals(lastToast()));
        // A wrong code keeps the screen open and the old password valid.
        assertFalse(find.isFinishing());
        assertTrue(login("13800000011", "oldpass"));
    }

    // ---------------------------------------------------------------- session expired

    @Test
    public void expiredSessionSendsUserBackThroughSplash() {
        User u = register("13800000012", "secret1");
        signIn(u);
        // The stored token is replaced with stale, which the server rejects.
        PreferencesUtils.putValueToSPMap(app(), "token", "stale");
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
        type(modify, R.id.et_old_password, u.password);
        type(modify, R.id.et_new_password, "newpass1");
        modify.findViewById(R.id.tv_save).performClick();
        // The rejected save sends the user to SplashActivity; that intent is kept to run the
        // splash below.
        Intent again = waitForStart(modify, SplashActivity.class);
        assertEquals(SESSION_EXPIRED, lastToast());
        // The password change never went through: the old password still logs in.
        assertTrue(login(u.phone, u.password));

        // Run from that intent, the splash logs in again with the stored phone and password and
        // stores a token the server accepts.
        SplashActivity splash = start(SplashActivity.class, again);
        waitForStart(splash, MainActivity.class);
        assertTrue(accepted(pref("token")));
    }

    @Test
    public void expiredSessionOnAListAlsoSendsToSplash() {
        // No user is signed in; the list screen's first request carries the stale token.
        PreferencesUtils.putValueToSPMap(app(), "token", "stale");
        PriseActivity prise = start(PriseActivity.class, null);
        waitForStart(prise, SplashActivity.class);
        assertEquals(SESSION_EXPIRED, lastToast());
    }

    // ---------------------------------------------------------------- log out

    @Test
    public void logoutClearsSessionAndLeavesHotPicturesAlone() {
        User u = register("13800000013", "secret1");
        createTopic(u, "鼓浪屿");
        signIn(u);
        MainActivity main = start(MainActivity.class, null);
        // the home tab has had its answer (one after logout would expire), and its refresh header
        // has closed (half a second)
        waitUntil(() -> findText(main.getWindow().getDecorView(), "鼓浪屿") != null);
        // Another second must pass before settings is opened, giving the refresh header time to
        // close.
        long settled = SystemClock.uptimeMillis() + 1000;
        waitUntil(() -> SystemClock.uptimeMillis() > settled);
        SetingActivity seting = start(SetingActivity.class, null);
        seting.findViewById(R.id.btn_quite).performClick();
        waitForStart(seting, HotPictureActivity.class);
        assertEquals("成功退出", lastToast());
        // Logout finishes both the earlier main screen and the settings screen.
        assertTrue(main.isFinishing());
        assertTrue(seting.isFinishing());
        assertNull(TemDate.getInstance().getUserInfo());
        // Stored token and phone become empty strings and login_type becomes 0.
        assertEquals("", pref("token"));
        assertEquals("", pref("tel"));
        assertEquals(0, PreferencesUtils.getIntFromSPMap(app(), "login_type"));
        // The server no longer accepts the old token.
        assertFalse(accepted(u.token));

        // the next start after a new login signs that user in again
        User b = register("13800000014", "secret2");
        logInByPhone(b);
        // With the user cleared from memory, only the stored preferences let the splash sign b in
        // again.
        TemDate.getInstance().setUserInfo(null);
        waitForStart(start(SplashActivity.class, null), MainActivity.class);
        assertEquals(b.id, TemDate.getInstance().getUserInfo().getId());
    }

    // ---------------------------------------------------------------- helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String pref(String key) {
        return PreferencesUtils.getValueFromSPMap(app(), key);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs the user in on the login screen with phone and password; waits for the main screen. */
    private static void logInByPhone(User u) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_tel, u.phone);
        type(login, R.id.et_password, u.password);
        login.findViewById(R.id.btn_longin).performClick();
        waitForStart(login, MainActivity.class);
    }

    /** A later launch (is_first false) with that login_type and stored values. */
    private static SplashActivity splash(int loginType, String... namesAndValues) {
        // Values are stored as strings from name and value pairs; an odd count makes the last
        // name's value index run past the array and throw.
        PreferencesUtils.putBooleanToSPMap(app(), "is_first", false);
        PreferencesUtils.putIntToSPMap(app(), "login_type", loginType);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            PreferencesUtils.putValueToSPMap(app(), namesAndValues[i], namesAndValues[i + 1]);
        }
        return start(SplashActivity.class, null);
    }

    /** Whether the server takes the token as a signed-in user's. */
    private static boolean accepted(String token) {
        // The message list needs a signed-in user, so its isSuccess tells whether the server takes
        // the token.
        return call(UrlConfig.SEARCH_MESSAGE_LIST, token).get("isSuccess").getAsBoolean();
    }

    private static boolean login(String phone, String password) {
        // Asks the login endpoint directly; isSuccess tells whether that phone and password are
        // accepted.
        return call(UrlConfig.LONGING, null, "entity.telphone", phone, "entity.password", password)
                .get("isSuccess").getAsBoolean();
    }

    private static String nickname(String userId) {
        // Reads the nickname field of the user info the server lists for that id.
        return call(UrlConfig.SEARCH_USER_INFO, null, "customerId", userId).get("nickname").getAsString();
    }
}
