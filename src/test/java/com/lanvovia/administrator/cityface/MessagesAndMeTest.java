package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvovia.administrator.cityface.config.UrlConfig;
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
}
