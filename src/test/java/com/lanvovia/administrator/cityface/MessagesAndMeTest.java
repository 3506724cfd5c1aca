package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.message.CommentActivity;
import com.lanvovia.administrator.cityface.message.PriseActivity;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;

/** The Messages tab (J38-J41) and the Me tab with the screens it opens (J42-J46). */
public class MessagesAndMeTest extends AppTestCase {

    /** The endpoint a chat client sends a private message to (stubs/backend). */
    private static final String SEND_CHAT = "message/sendChat";

    private User me, friend;

    /** Me, with a post; a friend named 小李 with an avatar, who comments on it, praises it and
     *  sends me two chat lines. */
    private String meetFriend() {
        me = register("13800000001", "secret1");
        friend = register("13800000002", "secret2");
        call(UrlConfig.UPDATE_USER_INFO, friend.token, "entity.nickname", "小李", "entity.sex", "女",
                "entity.introduce", "");
        upload(friend, "headimg", friend.id, picture("friend"));
        String post = addPost(me, null, "鼓浪屿的日落", 1);
        call(UrlConfig.ADD_COMMENT, friend.token, "entity.article.id", post, "entity.content", "真好看");
        call(UrlConfig.PRISE_AND_CANCEL, friend.token, "entity.article.id", post);
        call(SEND_CHAT, friend.token, "entity.receiver.id", me.id, "entity.content", "在吗");
        call(SEND_CHAT, friend.token, "entity.receiver.id", me.id, "entity.content", "明天见");
        return post;
    }

    /** Signs me in and opens the Messages tab; answers its list once the session row shows. */
    private ListView openMessages(MainActivity main, int rows) {
        main.findViewById(R.id.tv_tab_message).performClick();
        ListView list = main.findViewById(R.id.lv_msg);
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
        MainActivity main = signInToMain();
        ListView list = openMessages(main, 1);
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_new_num)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.tv_num).getVisibility());
        View row = list.getChildAt(3);
        assertEquals("小李", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("明天见", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        ImageView avatar = row.findViewById(R.id.iv_headimg);
        waitUntil(() -> avatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
    }

    @Test
    public void swipingAChatSessionAndTappingDeleteRemovesItOnTheServer() {
        meetFriend();
        ListView list = openMessages(signInToMain(), 1);
        View row = list.getChildAt(3);
        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        waitUntil(() -> call(UrlConfig.SEARCH_MESSAGE_LIST, me.token).getAsJsonArray("messages").size() == 0);
    }

    /**
     * Starts the screen the activity asked for, once the pull-to-refresh headers have closed:
     * start() runs the looper without moving its clock, so a header still scrolling would re-post
     * itself forever.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = waitForStart(from, type);
        long end = SystemClock.uptimeMillis() + 2000;
        waitUntil(() -> SystemClock.uptimeMillis() >= end);
        return start(type, intent);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        waitUntil(() -> true);
    }

    @Test
    public void commentsHeaderListsCommentsOnMyPostsAndARowOpensThePost() {
        String post = meetFriend();
        MainActivity main = signInToMain();
        openMessages(main, 1).getChildAt(1).performClick();
        View row = noticeRow(follow(main, CommentActivity.class), R.id.lv_comment);
        assertEquals("小李", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("真好看", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("鼓浪屿的日落", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(post, openedPost(row));
    }

    @Test
    public void praiseHeaderListsPraisesOnMyPostsAndARowOpensThePost() {
        String post = meetFriend();
        MainActivity main = signInToMain();
        openMessages(main, 1).getChildAt(2).performClick();
        View row = noticeRow(follow(main, PriseActivity.class), R.id.lv_prise);
        assertEquals("小李", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(post, openedPost(row));
    }

    /** The first row of the comment or praise screen, once it shows. */
    private static View noticeRow(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        waitUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() >= 2);
        return list.getChildAt(1);
    }

    /** Taps the notice row; answers the id of the post the detail screen was started with. */
    private static String openedPost(View row) {
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, 1, 0);
        Intent detail = waitForStart((Activity) list.getContext(), ContentDetailActivity.class);
        return detail.<Content>getParcelableExtra("key").getId();
    }
}
