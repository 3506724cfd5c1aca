/*
 * Drives the Messages and Me tabs against the server through the real screens, using users, posts,
 * comments, praises and chats set up by server calls. Most tests first build state with register,
 * addPost, call and chat, then sign in and open MainActivity. They reach each later screen with
 * follow, which starts the activity the previous screen asked for. Every wait goes through
 * waitUntil, so list counts and toasts are checked only once the asynchronous loads have landed.
 * The fields me and friend hold the users the current test registered, and the helpers read them.
 */
package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.message.ChatActivity;
import com.lanvovia.administrator.cityface.message.CommentActivity;
import com.lanvovia.administrator.cityface.message.PriseActivity;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.presonl.AboutUsActivity;
import com.lanvovia.administrator.cityface.presonl.CutAvatarActivity;
import com.lanvovia.administrator.cityface.presonl.ModifyPasswordActivity;
import com.lanvovia.administrator.cityface.presonl.PersonalModifyActivity;
import com.lanvovia.administrator.cityface.presonl.SelectSingelPictureActivity;
import com.lanvovia.administrator.cityface.presonl.SetingActivity;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.utils.PreferencesUtils;
import com.lanvovia.administrator.cityface.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.imageio.ImageIO;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The Messages tab and the Me tab with the screens it opens. The screen is
 * tall enough to show a list's rows whole.
 */
@Config(qualifiers = "h2000dp")
public class MessagesAndMeTest extends AppTestCase {

    /**
     * Each test assigns these through register before any helper that signs in or calls the server
     * with their tokens.
     */
    private User me, friend;

    /** Me, with a post; a friend named 小李 with an avatar, who comments on it, praises it and
     *  sends me two chat lines. */
    private String meetFriend() {
        // The friend's unread activity for me comes to one comment, one praise and two chat lines.
        // That makes four in all, the figure the Messages tab count is checked against.
        me = register("13800000001", "secret1");
        friend = register("13800000002", "secret2");
        call(UrlConfig.UPDATE_USER_INFO, friend.token, "entity.nickname", "小李", "entity.sex", "女",
                "entity.introduce", "");
        upload(friend, "headimg", friend.id, picture("friend"));
        String post = addPost(me, null, "鼓浪屿的日落", 1);
        call(UrlConfig.ADD_COMMENT, friend.token, "entity.article.id", post, "entity.content", "真好看");
        call(UrlConfig.PRISE_AND_CANCEL, friend.token, "entity.article.id", post);
        chat(friend, me, "在吗", "明天见");
        return post;
    }

    /** Signs me in and opens the Messages tab; answers its list once the session row shows. */
    private ListView openMessages(MainActivity main, int rows) {
        main.findViewById(R.id.tv_tab_message).performClick();
        ListView list = main.findViewById(R.id.lv_msg);
        // The list has three leading rows before the session rows. Child 1 opens the comments and
        // child 2 opens the praises. Sessions start at index 3, so rows sessions give 3 + rows
        // entries, and the wait also needs that many children laid out.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + rows
                && list.getChildCount() == 3 + rows);
        return list;
    }

    private MainActivity signInToMain() {
        signIn(me);
        return start(MainActivity.class, null);
    }

    @Test
    public void messagesTabShowsCountsAndChatSessions() {
        meetFriend();
        // I write to ten more users, so 小李's session is the eleventh, on the second page
        signIn(me);
        for (int i = 0; i < 10; i++) {
            User other = register("1380000010" + i, "secret");
            // Each chat started with a new user's uid is newer than the friend's session. After
            // ten of them the friend's session is pushed past the first page of ten.
            send(start(ChatActivity.class, new Intent().putExtra("uid", other.id)), "你好" + i);
        }
        MainActivity main = start(MainActivity.class, null);
        // the Messages tab loads while the home tab shows, and its count goes on the tab
        waitUntil(() -> "4".equals(text(main, R.id.tv_new_num)));
        ListView list = openMessages(main, 10);
        // Child 1 is the comments header with one comment. Child 3 is the newest session, the last
        // of my ten chats.
        assertEquals("1", text(list.getChildAt(1), R.id.tv_num));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.tv_num).getVisibility());
        assertEquals("你好9", text(list.getChildAt(3), R.id.tv_content));
        // a finger that drags the list at its end loads the next page below the first
        float x = list.getWidth() / 2f, y = list.getChildAt(12).getTop();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y - 100);
        touch(list, MotionEvent.ACTION_UP, x, y - 100);
        // The second page appends exactly one session, the friend's, at child 13. The first page
        // keeps its order, so the newest session is still child 3.
        waitUntil(() -> list.getAdapter().getCount() == 3 + 11 && list.getChildCount() == 3 + 11);
        assertEquals("你好9", text(list.getChildAt(3), R.id.tv_content));
        View row = list.getChildAt(13);
        assertEquals("小李", text(row, R.id.tv_nickname));
        assertEquals("明天见", text(row, R.id.tv_content));
        assertEquals("2", text(row, R.id.tv_num));
        ImageView avatar = row.findViewById(R.id.iv_headimg);
        // The friend's uploaded avatar is shown only once it is drawn as a circle drawable.
        waitUntil(() -> avatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        // a pull from the top loads the first page again, in place of both
        ((PtrFrameLayout) list.getParent()).autoRefresh();
        // A refresh from the top brings the count back to one page: 3 + 10 rather than 3 + 11.
        waitUntil(() -> list.getAdapter().getCount() == 3 + 10);
    }

    @Test
    public void swipingAChatSessionAndTappingDeleteRemovesItOnTheServer() {
        meetFriend();
        ListView list = openMessages(signInToMain(), 1);
        View row = list.getChildAt(3);
        // The row's vertical middle, and a point 10 px in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 10;
        // Dragging from the right edge to x = 10 swipes the row open. A short first move of 40 px
        // starts the drag before the long one. The tap at the right edge then hits the revealed
        // delete control.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        // The row must leave the list, and the server's message list for me must become empty.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        waitUntil(() -> call(UrlConfig.SEARCH_MESSAGE_LIST, me.token).getAsJsonArray("messages").size() == 0);
    }

    /** Starts the screen the activity asked for. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // waitForStart yields the intent the from screen started, and the target activity is then
        // launched with that intent.
        return start(type, waitForStart(from, type));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down and event times are both the current uptime, with no meta state. The event is
        // recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // An always-true condition, so each touch passes through the same waiting step before the
        // next event is sent.
        waitUntil(() -> true);
    }

    @Test
    public void commentsHeaderListsCommentsOnMyPostsAndARowOpensThePost() {
        String post = meetFriend();
        MainActivity main = signInToMain();
        // Child 1 of the Messages list is the comments header.
        openMessages(main, 1).getChildAt(1).performClick();
        View row = noticeRow(follow(main, CommentActivity.class), R.id.lv_comment);
        assertEquals("小李", text(row, R.id.tv_nickname));
        assertEquals("真好看", text(row, R.id.tv_comment));
        assertEquals("鼓浪屿的日落", text(row, R.id.tv_content));
        assertEquals(post, openedPost(row));
    }

    @Test
    public void praiseHeaderListsPraisesOnMyPostsAndARowOpensThePost() {
        String post = meetFriend();
        MainActivity main = signInToMain();
        // Child 2 of the Messages list is the praises header.
        openMessages(main, 1).getChildAt(2).performClick();
        View row = noticeRow(follow(main, PriseActivity.class), R.id.lv_prise);
        assertEquals("小李", text(row, R.id.tv_nickname));
        assertEquals(post, openedPost(row));
    }

    /** A comment or praise page whose request fails is asked for again by the next tap. */
    @Test
    public void aNoticePageThatFailedLoadsOnTheNextTap() {
        String post = meetFriend();
        // Ten more comments on the same post, and praises on ten new posts, give eleven of each
        // counting those from meetFriend. Praising a new post each time means no second praise
        // call lands on an already praised post.
        for (int i = 2; i <= 11; i++) {
            call(UrlConfig.ADD_COMMENT, friend.token, "entity.article.id", post, "entity.content", "评论" + i);
            call(UrlConfig.PRISE_AND_CANCEL, friend.token, "entity.article.id", addPost(me, null, "动态" + i, 0));
        }
        MainActivity main = signInToMain();
        ListView messages = openMessages(main, 1);
        messages.getChildAt(1).performClick();
        ListView comments = follow(main, CommentActivity.class).findViewById(R.id.lv_comment);
        // The first page holds ten notices plus two extra rows. The eleventh notice must arrive
        // through the load-more that follows a failed request to the SEND_COMMEND_PRAISE address.
        waitUntil(() -> comments.getAdapter().getCount() == 2 + 10);
        loadMoreAfterAFailure(comments, UrlConfig.SEND_COMMEND_PRAISE);
        waitUntil(() -> comments.getAdapter().getCount() == 2 + 11);
        messages.getChildAt(2).performClick();
        ListView praises = follow(main, PriseActivity.class).findViewById(R.id.lv_prise);
        waitUntil(() -> praises.getAdapter().getCount() == 2 + 10);
        loadMoreAfterAFailure(praises, UrlConfig.SEND_COMMEND_PRAISE);
        waitUntil(() -> praises.getAdapter().getCount() == 2 + 11);
    }

    /** The first row of the comment or praise screen, once it shows. */
    private static View noticeRow(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        // One notice gives three adapter entries. The notice is child 1, so at least two children
        // must be laid out before it can be returned.
        waitUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() >= 2);
        return list.getChildAt(1);
    }

    /** Taps the notice row; answers the id of the post the detail screen was started with. */
    private static String openedPost(View row) {
        ListView list = (ListView) row.getParent();
        // Position 1 matches the row's child index, since the notice is the first entry after the
        // leading row.
        list.performItemClick(row, 1, 0);
        Intent detail = waitForStart((Activity) list.getContext(), ContentDetailActivity.class);
        // The detail screen receives the post as a Content parcel under the extra "key".
        return detail.<Content>getParcelableExtra("key").getId();
    }

    @Test
    public void meTabShowsMyPostsAndTopicsWithTheirCounts() {
        me = register("13800000001", "secret1");
        // One post goes into the topic with a picture count of 1, and the other has no topic and a
        // count of 0.
        String topic = createTopic(me, "厦门的海");
        addPost(me, topic, "海边", 1);
        addPost(me, null, "街头", 0);
        MainActivity main = openMe();
        ListView list = main.findViewById(R.id.lv_my);
        waitUntil(() -> text(main, R.id.tv_content_num).equals("2条动态")
                && findText(list, "海边") != null && findText(list, "街头") != null);
        // the post without pictures shows no picture box
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_conetent);
            if (content != null) {
                // Only the post added with a picture, "海边", shows its picture view. The other
                // row's view is GONE. Rows without tv_conetent are skipped.
                assertEquals(content.getText().toString().equals("海边") ? View.VISIBLE : View.GONE,
                        list.getChildAt(i).findViewById(R.id.iv_content).getVisibility());
            }
        }
        // a refused reload keeps the posts shown
        answerNext(UrlConfig.MY_SEARCH_CONTENT, Map.of("isSuccess", false, "resultDescription", "系统繁忙"));
        ((PtrFrameLayout) list.getParent()).autoRefresh();
        waitUntil(() -> "系统繁忙".equals(lastToast()));
        settle();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("1个话题", text(main, R.id.tv_topic_num));
        main.findViewById(R.id.tv_topic_num).performClick();
        // The topics view lists my one topic along with its count of one post.
        waitUntil(() -> findText(list, "厦门的海") != null && findText(list, "已发布1条动态") != null);
    }

    @Test
    public void changedPasswordIsStoredAndLogsIn() {
        me = register("13800000001", "secret1");
        ModifyPasswordActivity screen = follow(openSettings(R.id.rl_modify_password), ModifyPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("secret1");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("newpass1");
        screen.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "密码修改成功".equals(lastToast()) && screen.isFinishing());
        // The new password is kept in preferences under "password". Signing in with it afterwards
        // shows the server accepted it.
        assertEquals("newpass1", PreferencesUtils.getValueFromSPMap(screen, "password"));
        me.password = "newpass1";
        signIn(me);
    }

    @Test
    public void clearingTheImageCacheEmptiesItAndShowsZero() throws Exception {
        me = register("13800000001", "secret1");
        // The disk cache is emptied first, so the size shown counts only the file written below.
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        for (File f : cache.listFiles()) {
            f.delete();
        }
        // 3 << 19 is 1,572,864 bytes. That is 1.5 × 1,048,576, shown as "1.50MB".
        Files.write(new File(cache, "picture").toPath(), new byte[3 << 19]);
        SetingActivity settings = openSettings(0);
        assertEquals("1.50MB", text(settings, R.id.tv_cache_size));
        settings.findViewById(R.id.rl_clear).performClick();
        // Clearing must both update the label and delete every file in the cache directory.
        assertEquals("0.00MB", text(settings, R.id.tv_cache_size));
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void aboutUsShowsTheAppVersion() {
        me = register("13800000001", "secret1");
        AboutUsActivity about = follow(openSettings(R.id.rl_about_us), AboutUsActivity.class);
        assertEquals("版本：v1.0", text(about, R.id.tv_version));
    }

    /** Signs me in and opens the Me tab, once its header shows my counts. */
    private MainActivity openMe() {
        MainActivity main = signInToMain();
        main.findViewById(R.id.tv_tab_personal).performClick();
        // The header is ready once tv_content_num exists and ends with the post-count suffix.
        waitUntil(() -> main.findViewById(R.id.tv_content_num) != null
                && text(main, R.id.tv_content_num).endsWith("条动态"));
        return main;
    }

    /** Opens the settings from the Me tab and taps the row (if any); answers the settings screen. */
    private SetingActivity openSettings(int row) {
        MainActivity main = openMe();
        main.findViewById(R.id.iv_set).performClick();
        SetingActivity settings = follow(main, SetingActivity.class);
        // A row of 0 means no row is tapped, and the settings screen is returned as opened.
        if (row != 0) {
            settings.findViewById(row).performClick();
        }
        return settings;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The id must exist under root and be a TextView. Otherwise the lookup or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void editedProfileIsShownOnTheMeTabAndStoredOnTheServer() throws Exception {
        me = register("13800000001", "secret1");
        // Removes any head_img file, so the avatar uploaded below is the one cut in this test.
        new File("/sdcard/DCIM/Camera/head_img").delete();
        // The profile editor needs external storage to be mounted for its picture steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);    // an SD card is in
        MainActivity main = openMe();
        View tab = main.getFragmentManager().findFragmentByTag("personal").getView();
        tab.findViewById(R.id.tv_ed_preson).performClick();
        PersonalModifyActivity edit = follow(main, PersonalModifyActivity.class);
        cutAvatar(edit);
        addDevicePicture("cover");
        edit.findViewById(R.id.iv_cover).performClick();
        pick(edit);
        // the device's crop screen writes the cropped picture where it was asked to
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = Files.readAllBytes(picture("cropped").toPath());
        Files.write(Paths.get(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), cropped);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("阿明");
        // Tapping the sex field must leave it at "女", the value asserted from the server below.
        edit.findViewById(R.id.tv_sex).performClick();
        ((EditText) edit.findViewById(R.id.et_synopsis)).setText("爱拍照");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "修改成功".equals(lastToast()) && edit.isFinishing());

        assertEquals("阿明", text(tab, R.id.tv_nickname));
        assertEquals("爱拍照", text(tab, R.id.tv_content));
        ImageView avatar = tab.findViewById(R.id.iv_headimg);
        waitUntil(() -> avatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        // Signing in again with no token returns the stored profile and the image URLs. The URLs
        // must match those held in the TemDate singleton.
        JsonObject login = call(UrlConfig.LONGING, null, "entity.telphone", me.phone, "entity.password", me.password);
        JsonObject user = login.getAsJsonObject("resultData");
        assertEquals("阿明 女 爱拍照", user.get("nickname").getAsString() + " " + user.get("sex").getAsString()
                + " " + user.get("description").getAsString());
        assertEquals(login.get("imageUrl").getAsString(), TemDate.getInstance().getImageUrl());
        assertEquals(login.get("personalUrl").getAsString(), TemDate.getInstance().personalUrl);
        // The uploaded avatar must come back as a 48 × 48 image. The cover must come back byte for
        // byte as the cropped file.
        BufferedImage square = ImageIO.read(new URL(TemDate.getInstance().getImageUrl()));
        assertEquals(48, square.getWidth());
        assertEquals(48, square.getHeight());
        try (InputStream in = new URL(TemDate.getInstance().personalUrl).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
    }

    /** A cut avatar gone before saving: "图片不存在", and the rest is saved and the screen closes. */
    @Test
    public void missingAvatarFileStillSavesTheRest() {
        me = register("13800000001", "secret1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMe();
        main.getFragmentManager().findFragmentByTag("personal").getView().findViewById(R.id.tv_ed_preson).performClick();
        PersonalModifyActivity edit = follow(main, PersonalModifyActivity.class);
        cutAvatar(edit);
        // The cut avatar file is deleted before saving. assertTrue proves it existed, so the save
        // meets a file that has gone missing.
        assertTrue(new File("/sdcard/DCIM/Camera/head_img").delete());
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("阿明");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "修改成功".equals(lastToast()) && edit.isFinishing());
        // Saving must still change the nickname on the server.
        assertEquals("阿明", call(UrlConfig.LONGING, null, "entity.telphone", me.phone, "entity.password", me.password)
                .getAsJsonObject("resultData").get("nickname").getAsString());
    }

    /** Picks a new device picture as the avatar and confirms its cut. */
    private static void cutAvatar(PersonalModifyActivity edit) {
        addDevicePicture("avatar");
        edit.findViewById(R.id.iv_headimg).performClick();
        pick(edit);
        // Picking a picture leads on to the cut screen. Confirming there finishes it, and its
        // result is handed back to the editor.
        CutAvatarActivity cut = follow(edit, CutAvatarActivity.class);
        cut.findViewById(R.id.btn_ok).performClick();
        giveResult(edit, cut);
    }

    /** Taps the newest device picture in the picker the screen started, and hands back its result. */
    private static void pick(Activity screen) {
        SelectSingelPictureActivity picker = follow(screen, SelectSingelPictureActivity.class);
        GridView grid = picker.findViewById(R.id.gv_picture);
        waitUntil(() -> grid.getChildCount() > 0);
        // The first grid cell is the newest device picture.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        giveResult(screen, picker);
    }

    private static void giveResult(Activity to, Activity from) {
        // The screen must already be finishing. Its result code and intent are then delivered to
        // the caller as the result for the intent that started it.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void readNoticesAndAnsweredChatsStopCountingAndADeletedPostIsSaidSo() {
        String post = meetFriend();
        // Replying to the friend leaves my session with no unread count, so the tab's "2" is just
        // the comment and the praise. The post is then deleted, so opening it from the comment
        // notice ends in the "此动态已删除" toast.
        chat(me, friend, "好的");
        call(UrlConfig.DEL_CONTENT, me.token, "entity.id", post);
        MainActivity main = signInToMain();
        ListView list = openMessages(main, 1);
        assertEquals("2", text(main, R.id.tv_new_num));
        assertEquals("好的", text(list.getChildAt(3), R.id.tv_content));
        assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.tv_num).getVisibility());
        list.getChildAt(1).performClick();
        // Tapping the comments header hides its count at once.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tv_num).getVisibility());
        View row = noticeRow(follow(main, CommentActivity.class), R.id.lv_comment);
        ((ListView) row.getParent()).performItemClick(row, 1, 0);
        assertEquals("此动态已删除", lastToast());
        JsonObject summary = call(UrlConfig.SEARCH_MESSAGE_LIST, me.token);
        // The server must report the comment count as read (readTimes 0) and a total of 1.
        assertEquals(0, summary.getAsJsonObject("commemts").get("readTimes").getAsInt());
        assertEquals(1, summary.get("total").getAsInt());
    }

    @Test
    public void myPostsLoadPageByPageAndATopicRowOpensItsPosts() {
        me = register("13800000001", "secret1");
        String topic = createTopic(me, "厦门的海");
        for (int i = 1; i <= 11; i++) {
            addPost(me, topic, "第" + i + "条", 0);
        }
        MainActivity main = openMe();
        XListView list = main.findViewById(R.id.lv_my);
        // Eleven posts with a page size of ten. The newest, "第11条", is on the first page, and the
        // oldest, "第1条", needs one "查看更多" tap.
        waitUntil(() -> findText(list, "第11条") != null);
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> findText(list, "查看更多") != null);
        findText(list, "查看更多").performClick();
        waitUntil(() -> findText(list, "第1条") != null);
        // A second tap finds no further page and shows the "没有更多数据" toast.
        findText(list, "查看更多").performClick();
        assertEquals("没有更多数据", lastToast());

        main.findViewById(R.id.tv_topic_num).performClick();
        waitUntil(() -> findText(list, "厦门的海") != null);
        // The first row after the headers is the topic. Tapping its ll_main starts
        // ContentListActivity with the Topic parcel under "topic_id".
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ll_main).performClick();
        Topic opened = waitForStart(main, ContentListActivity.class).getParcelableExtra("topic_id");
        assertEquals(topic, opened.getId());
        assertEquals(27717, opened.getNoReadNum());
    }

    @Test
    public void tooLongNicknameIsRefusedAndAnUnchangedOneIsKept() {
        me = register("13800000001", "secret1");
        call(UrlConfig.UPDATE_USER_INFO, me.token, "entity.nickname", "阿明", "entity.sex", "男", "entity.introduce", "");
        MainActivity main = openMe();
        main.getFragmentManager().findFragmentByTag("personal").getView().findViewById(R.id.tv_ed_preson).performClick();
        PersonalModifyActivity edit = follow(main, PersonalModifyActivity.class);
        EditText nickname = edit.findViewById(R.id.et_nickname);
        // Seventeen characters, one over the 16 allowed. The save is refused with a toast, and the
        // screen stays open.
        nickname.setText("一二三四五六七八九十一二三四五六七");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能超过16个字", lastToast());
        // The nickname set back to the value already on the server must still save, along with the
        // new synopsis.
        nickname.setText("阿明");
        ((EditText) edit.findViewById(R.id.et_synopsis)).setText("爱拍照");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "修改成功".equals(lastToast()) && edit.isFinishing());
        JsonObject user = call(UrlConfig.LONGING, null, "entity.telphone", me.phone, "entity.password", me.password)
                .getAsJsonObject("resultData");
        assertEquals("阿明 爱拍照", user.get("nickname").getAsString() + " " + user.get("description").getAsString());
    }

    @Test
    public void shortNewPasswordOrWrongOldOneChangesNothing() {
        me = register("13800000001", "secret1");
        ModifyPasswordActivity screen = follow(openSettings(R.id.rl_modify_password), ModifyPasswordActivity.class);
        EditText old = screen.findViewById(R.id.et_old_password), fresh = screen.findViewById(R.id.et_new_password);
        old.setText("secret1");
        // Five characters is refused before any request. A wrong old password is then refused by
        // the server.
        fresh.setText("12345");
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("新密码不得小于6位", lastToast());
        old.setText("secret9");
        fresh.setText("newpass1");
        screen.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "原密码错误".equals(lastToast()));
        // Neither attempt changes the stored password, and signing in with the original password
        // still succeeds.
        assertEquals("secret1", PreferencesUtils.getValueFromSPMap(screen, "password"));
        assertTrue(call(UrlConfig.LONGING, null, "entity.telphone", me.phone, "entity.password", "secret1")
                .get("isSuccess").getAsBoolean());
    }
}
