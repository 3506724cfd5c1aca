/*
 * Exercises the app's post screens under Robolectric against a backend server, checking both what
 * each screen shows and what the server stores afterwards. Each test seeds users, topics, posts,
 * comments and praises through direct server calls, then signs one user in and opens a screen. It
 * taps views and waits for a toast or a started activity before asserting on view texts and on
 * fresh server queries. The helpers at the end build the topic list, detail and profile screens
 * and read list rows. They wait for layout first, because list children exist only for laid-out,
 * visible rows.
 */
package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.find.HotPictureActivity;
import com.lanvovia.administrator.cityface.message.ChatActivity;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.presonl.PersonalFragment;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.topic.ImagePagerActivity;
import com.lanvovia.administrator.cityface.topic.PriserListActivity;
import com.lanvovia.administrator.cityface.topic.SelectPictureActivity;
import com.lanvovia.administrator.cityface.topic.UpShowActivity;
import com.lanvovia.administrator.cityface.topic.UserContentActivity;
import com.lanvovia.administrator.cityface.ui.DialogDelComment;
import com.lanvovia.administrator.cityface.ui.DialogShare;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** A post's detail: comments, praises, deleting, sharing, its pictures, its author and a chat. */
@Config(qualifiers = "h1200dp")
public class PostsTest extends AppTestCase {

    /**
     * Recreated before every test by users(): me is the user most tests sign in, other writes most
     * topics and posts.
     */
    private User me;
    private User other;

    @Before
    public void users() {
        // These static screen instances and the share recorder's last values live on across tests
        // in the same JVM, so they are nulled before any screen is built.
        UserContentActivity.instance = null;
        PersonalFragment.instance = null;
        ContentListActivity.instance = null;
        UMSocialService.lastShareText = null;
        UMSocialService.lastShareImage = null;
        UMSocialService.lastSharePlatform = null;
        // user() also sets nickname, sex and an introduction of the nickname plus 的简介, which the
        // profile test later reads back.
        me = user("13900000001", "阿明");
        other = user("13900000002", "小红");
    }

    @Test
    public void detailShowsCommentsAndPraisers() {
        String topic = createTopic(other, "鼓浪屿");
        // The 2 passed here is what tv_picture shows below.
        String post = addPost(other, topic, "日落的码头", 2);
        call(UrlConfig.ADD_COMMENT, other.token, "entity.article.id", post, "entity.content", "第一条");
        call(UrlConfig.ADD_COMMENT, me.token, "entity.article.id", post, "entity.content", "第二条");
        // With i from 3 to 5 the phones are 13900000003 to 13900000005, so they don't clash with
        // me or other; with other these make four praisers, hence tv_prise_num 4.
        for (int i = 3; i <= 5; i++) {
            praise(user("1390000000" + i, "路人" + i), post);
        }
        praise(other, post);
        signInTo(me);

        ContentDetailActivity d = openDetail(topic, 0);
        assertEquals("动态详情", text(d, R.id.title_center_text));
        assertEquals("日落的码头", text(d, R.id.tv_conetent));
        assertEquals("小红", text(d, R.id.tv_nickname));
        assertEquals("2", text(d, R.id.tv_picture));
        assertEquals("4", text(d, R.id.tv_prise_num));
        assertEquals("2", text(d, R.id.tv_coment_num));
        // Comments are listed newest first: 第二条 came second and is on top, written by me (阿明).
        assertEquals(Arrays.asList("第二条", "第一条"), texts(d.findViewById(R.id.ll_comment), R.id.tv_comment));
        assertEquals(Arrays.asList("阿明", "小红"), texts(d.findViewById(R.id.ll_comment), R.id.tv_nickname));
        // Four praisers fill at least the first and fourth avatar slots and show the more button.
        for (int id : new int[]{R.id.iv_headimg_0, R.id.iv_headimg_3, R.id.prise_more}) {
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        }
    }

    @Test
    public void unpraiseTakesAwayOwnAvatarNotTheFirst() {
        String topic = createTopic(other, "鼓浪屿");
        String post = addPost(other, topic, "日落的码头", 0);
        // Only other gets an uploaded avatar; me keeps the default head, which tells the two
        // avatars apart below.
        upload(other, "headimg", other.id, picture("avatar"));
        praise(me, post);
        praise(other, post);        // the newest praiser comes first: 小红, then me
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);
        // me already praised, so the praise icon starts selected.
        assertTrue(d.findViewById(R.id.iv_prise).isSelected());

        // The first tap withdraws me's praise: the count goes from 2 to 1 and the second slot is
        // hidden.
        d.findViewById(R.id.ll_prise).performClick();
        waitUntil(() -> "成功取消点赞".equals(lastToast()));
        assertEquals("1", text(d, R.id.tv_prise_num));
        assertFalse(d.findViewById(R.id.iv_prise).isSelected());
        assertEquals(View.GONE, d.findViewById(R.id.iv_headimg_1).getVisibility());
        // 小红's avatar (a picture) stays; mine (none: the default head) went
        ImageView first = d.findViewById(R.id.iv_headimg_0);
        // A circle-cropped bitmap in slot 0 shows the head left there is other's uploaded picture,
        // not the default one.
        waitUntil(() -> first.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);

        // The second tap praises again, bringing back the count, the selected icon, the second
        // slot and a second praiser on the server.
        d.findViewById(R.id.ll_prise).performClick();
        waitUntil(() -> "成功点赞".equals(lastToast()));
        assertEquals("2", text(d, R.id.tv_prise_num));
        assertTrue(d.findViewById(R.id.iv_prise).isSelected());
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_headimg_1).getVisibility());
        assertEquals(2, list(UrlConfig.SEARCH_PRISER, "articleId", post).size());
    }

    @Test
    public void commentGoesOnTopAndIsStored() {
        String topic = createTopic(other, "鼓浪屿");
        String post = addPost(other, topic, "日落的码头", 0);
        call(UrlConfig.ADD_COMMENT, other.token, "entity.article.id", post, "entity.content", "沙发");
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);

        EditText field = d.findViewById(R.id.et_comment);
        field.setText("拍得真好");
        // Sending puts the new comment above the older one, empties the field and raises the count
        // to 2; the server lists the comments in the same order.
        d.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> "评论成功".equals(lastToast()));
        assertEquals(Arrays.asList("拍得真好", "沙发"), texts(d.findViewById(R.id.ll_comment), R.id.tv_comment));
        assertEquals("阿明", texts(d.findViewById(R.id.ll_comment), R.id.tv_nickname).get(0));
        assertEquals("", field.getText().toString());
        assertEquals("2", text(d, R.id.tv_coment_num));
        assertEquals(Arrays.asList("拍得真好", "沙发"), comments(post));
    }

    @Test
    public void deletingTheTappedCommentRemovesThatOne() {
        String topic = createTopic(other, "鼓浪屿");
        String post = addPost(other, topic, "日落的码头", 0);
        // Added in the order 一, 二, 三, they show newest first as 三, 二, 一.
        for (String c : new String[]{"一", "二", "三"}) {
            call(UrlConfig.ADD_COMMENT, me.token, "entity.article.id", post, "entity.content", c);
        }
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);
        ListView comments = d.findViewById(R.id.ll_comment);
        assertEquals("3", text(d, R.id.tv_coment_num));

        // Position 1 of 三, 二, 一 is 二; tapping its row opens the delete dialog, whose tv_del button
        // removes exactly that comment.
        comments.performItemClick(row(comments, 1), 1, 0);
        ((DialogDelComment) ShadowDialog.getLatestDialog()).tv_del.performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        assertEquals(Arrays.asList("三", "一"), texts(comments, R.id.tv_comment));
        assertEquals("2", text(d, R.id.tv_coment_num));
        assertEquals(Arrays.asList("三", "一"), comments(post));
    }

    @Test
    public void praiserListShowsWhoPraised() {
        String topic = createTopic(other, "鼓浪屿");
        String post = addPost(other, topic, "日落的码头", 0);
        praise(me, post);
        praise(other, post);
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);

        d.findViewById(R.id.ll_prise_list).performClick();
        // waitForStart yields the intent the tap fired, and start builds the praiser list from it.
        PriserListActivity p = start(PriserListActivity.class, waitForStart(d, PriserListActivity.class));
        assertEquals("赞", text(p, R.id.title_center_text));
        ListView lv = p.findViewById(R.id.lv_follower);
        waitUntil(() -> items(lv) == 2);
        // other praised last and comes first.
        assertEquals(Arrays.asList("小红", "阿明"), texts(lv, R.id.tv_nickname));
        // Tapping a row's avatar opens that user's profile, with the uid extra naming them.
        row(lv, 0).findViewById(R.id.iv_headimg).performClick();
        assertEquals(other.id, waitForStart(p, UserContentActivity.class).getStringExtra("uid"));

        // with nine more, a second page that fails to load is asked for again at the next tap
        for (int i = 0; i < 9; i++) {
            // Nine more praisers make eleven in all, one more than the first page holds.
            praise(register("1390000010" + i, "pw123456"), post);
        }
        // A new instance from the same intent loads the now longer list from scratch.
        PriserListActivity all = start(PriserListActivity.class, p.getIntent());
        ListView more = all.findViewById(R.id.lv_follower);
        // The first page stops at ten of the eleven praisers.
        waitUntil(() -> items(more) == 10);
        loadMoreAfterAFailure(more, UrlConfig.SEARCH_PRISER);
        waitUntil(() -> items(more) == 11);
    }

    @Test
    public void authorDeletesPostFromDetail() {
        String topic = createTopic(other, "鼓浪屿");
        // me wrote this post in other's topic, so the sheet's report button turns into 删除.
        String post = addPost(me, topic, "我的动态", 0);
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);

        d.findViewById(R.id.iv_more).performClick();
        DialogShare sheet = (DialogShare) ShadowDialog.getLatestDialog();
        assertEquals("删除", sheet.tv_report.getText().toString());
        assertEquals(View.VISIBLE, sheet.tv_report.getVisibility());
        sheet.tv_report.performClick();
        // Deleting from the detail closes the screen; the server lookup by id then finds nothing.
        waitUntil(d::isFinishing);
        assertEquals("删除成功", lastToast());
        assertEquals(0, list(UrlConfig.SERCH_ARTICLE, "entity.id", post).size());
    }

    @Test
    public void authorDeletesPostFromTopicList() {
        String topic = createTopic(other, "鼓浪屿");
        addPost(me, topic, "第一篇", 0);
        addPost(me, topic, "第二篇", 0);
        signInTo(me);
        ListView lv = topicList(topic).findViewById(R.id.lv_content);

        // Row 1 is 第一篇 because the list is newest first; afterwards only 第二篇 remains on screen and
        // on the server.
        row(lv, 1).findViewById(R.id.iv_more).performClick();
        DialogShare sheet = (DialogShare) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.tv_report.getVisibility());
        sheet.tv_report.performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        assertEquals(Arrays.asList("第二篇"), texts(lv, R.id.tv_conetent));
        assertEquals(Arrays.asList("第二篇"), contents(list(UrlConfig.SEARCH_ARTICLE_SUBJECT, "subjectId", topic)));
    }

    @Test
    public void authorDeletesTheTappedPostFromProfile() {
        // Posts with no topic, which still show in the author's own list.
        addPost(me, null, "一", 0);
        addPost(me, null, "二", 0);
        addPost(me, null, "三", 0);
        signIn(me);
        // signIn alone builds no main screen, so MainActivity is started here to reach the
        // personal tab.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_tab_personal).performClick();
        ListView lv = main.findViewById(R.id.lv_my);
        waitUntil(() -> items(lv) == 3);

        // Row 0 is 三 and row 2 is 一. Row 0 is praised first, and the delete on row 2 must still
        // remove 一 alone, leaving 三 and 二.
        row(lv, 0).findViewById(R.id.ll_prise).performClick();
        waitUntil(() -> "成功点赞".equals(lastToast()));
        row(lv, 2).findViewById(R.id.iv_more).performClick();
        ((DialogShare) ShadowDialog.getLatestDialog()).tv_report.performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        assertEquals(Arrays.asList("三", "二"), texts(lv, R.id.tv_conetent));
        assertEquals(Arrays.asList("三", "二"), contents(list(UrlConfig.MY_SEARCH_CONTENT, "customerId", me.id)));
    }

    @Test
    public void topicCreatorRemovesSomeoneElsesPostFromTopic() {
        // me creates the topic while other writes both posts, so only the topic creator's rights
        // can offer 删除.
        String topic = createTopic(me, "我的话题");
        String earlier = addPost(other, topic, "早一条", 0);
        String post = addPost(other, topic, "小红的动态", 0);
        signInTo(me);
        ListView lv = topicList(topic).findViewById(R.id.lv_content);

        // Row 0 is the newer post, 小红的动态.
        row(lv, 0).findViewById(R.id.iv_more).performClick();
        DialogShare sheet = (DialogShare) ShadowDialog.getLatestDialog();
        assertEquals("删除", sheet.tv_report.getText().toString());
        assertEquals(View.VISIBLE, sheet.tv_report.getVisibility());
        sheet.tv_report.performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        assertEquals(Arrays.asList("早一条"), texts(lv, R.id.tv_conetent));
        assertEquals(1, list(UrlConfig.SEARCH_ARTICLE_SUBJECT, "subjectId", topic).size());
        // out of the topic, not deleted
        assertEquals(1, list(UrlConfig.SERCH_ARTICLE, "entity.id", post).size());

        // a removal reply that carries data takes the row away too
        answerNext(UrlConfig.DEL_ARTICLE_SUBJECT, Map.of("isSuccess", true, "resultData", Map.of("id", earlier)));
        // Cleared so the wait below needs a second 删除成功 toast and can't match the first one.
        ShadowToast.reset();
        row(lv, 0).findViewById(R.id.iv_more).performClick();
        ((DialogShare) ShadowDialog.getLatestDialog()).tv_report.performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        assertEquals(Arrays.asList(), texts(lv, R.id.tv_conetent));
    }

    @Test
    public void sharingAPostHandsItsTextAndFirstPicture() {
        String topic = createTopic(other, "鼓浪屿");
        String post = addPost(other, topic, "日落的码头", 2);
        signInTo(me);
        ListView lv = topicList(topic).findViewById(R.id.lv_content);

        row(lv, 0).findViewById(R.id.iv_more).performClick();
        DialogShare sheet = (DialogShare) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.tv_report.getVisibility());   // neither author nor topic creator
        // The Weixin button shares the post; the recorder fields on UMSocialService keep the text,
        // image and platform handed over.
        sheet.findViewById(R.id.tv_share_weixin).performClick();
        waitUntil(() -> "分享成功".equals(lastToast()));
        assertEquals("日落的码头", UMSocialService.lastShareText);
        // pictures() reads the URLs as the server stores them, so the shared image must be the one
        // at index 0.
        assertEquals(pictures(post)[0], UMSocialService.lastShareImage);
        assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastSharePlatform);
    }

    @Test
    public void picturesOpenFullScreen() {
        String topic = createTopic(other, "鼓浪屿");
        String post = addPost(other, topic, "日落的码头", 2);
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);

        // Tapping the picture starts the pager with all picture URLs and start position 0 in the
        // extras named below.
        d.findViewById(R.id.iv_content).performClick();
        Intent intent = waitForStart(d, ImagePagerActivity.class);
        assertArrayEquals(pictures(post), intent.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES"));
        assertEquals(0, intent.getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", -1));
        ViewPager pager = start(ImagePagerActivity.class, intent).findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Both pages get created, and page 0 ends up showing the 64-px downloaded bitmap.
        waitUntil(() -> pager.getChildCount() == 2 && isPicture((ImageView) pager.getChildAt(0)));
    }

    @Test
    public void authorsProfileShowsTheirPostsAndCover() {
        String topic = createTopic(other, "鼓浪屿");
        // One post without a topic and one inside it; the profile lists both, newest first.
        addPost(other, null, "一", 0);
        addPost(other, topic, "二", 0);
        // The cover is uploaded as personalimg and is expected in iv_cover.
        upload(other, "personalimg", other.id, picture("cover"));
        signInTo(me);
        // The topic holds only 二, so row 0 opens that post.
        ContentDetailActivity d = openDetail(topic, 0);

        d.findViewById(R.id.iv_headimg).performClick();
        Intent intent = waitForStart(d, UserContentActivity.class);
        assertEquals(other.id, intent.getStringExtra("uid"));
        UserContentActivity u = start(UserContentActivity.class, intent);
        waitUntil(() -> u.findViewById(R.id.lv_my) != null);
        ListView lv = u.findViewById(R.id.lv_my);
        waitUntil(() -> items(lv) == 2);
        assertEquals(Arrays.asList("二", "一"), texts(lv, R.id.tv_conetent));
        assertEquals("小红", text(u, R.id.tv_nickname));
        assertEquals("小红的简介", text(u, R.id.tv_content));
        // On someone else's profile the message icon shows and the settings icon is hidden.
        assertEquals(View.VISIBLE, u.findViewById(R.id.iv_news).getVisibility());
        assertEquals(View.GONE, u.findViewById(R.id.iv_set).getVisibility());
        waitUntil(() -> isPicture(u.findViewById(R.id.iv_cover)));

        // a profile that arrives after the user left the screen is still put in place
        ActivityController<UserContentActivity> left;
        // The launch, pause, state save and stop all run while this thread holds the BackendServer
        // class monitor, so any server code locking that monitor waits until the screen is
        // stopped; settle then lets the pending reply arrive.
        synchronized (BackendServer.class) {
            left = launch(UserContentActivity.class, intent);
            left.pause().saveInstanceState(new Bundle()).stop();
        }
        settle();
        // The late reply still puts a PersonalFragment into fl_container of the stopped activity.
        assertTrue(left.get().getFragmentManager().findFragmentById(R.id.fl_container) instanceof PersonalFragment);
    }

    @Test
    public void chatLinesReachTheOtherUserAndTheReplyComesBack() {
        signInTo(me);
        // profile() waits until the first refresh has fully closed, so the taps below hit views at
        // rest.
        UserContentActivity u = profile(other);
        u.findViewById(R.id.iv_news).performClick();
        Intent intent = waitForStart(u, ChatActivity.class);
        assertEquals(other.id, intent.getStringExtra("uid"));
        assertEquals("小红", intent.getStringExtra("nickname"));
        ChatActivity chat = start(ChatActivity.class, intent);
        assertEquals("小红", text(chat, R.id.title_center_text));
        send(chat, "周末去拍照吗");
        // A line of only spaces is not sent, so just the two real lines are listed.
        send(chat, "   ");
        send(chat, "去鼓浪屿");
        assertEquals(Arrays.asList("周末去拍照吗", "去鼓浪屿"), texts(chat.findViewById(R.id.lv_chat), R.id.tv_chat));
        chat.findViewById(R.id.layout_back).performClick();
        assertTrue(chat.isFinishing());

        // 小红's Messages tab lists the session; opening it shows both lines, and reads them
        signIn(other);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_tab_message).performClick();
        ListView sessions = main.findViewById(R.id.lv_msg);
        waitUntil(() -> items(sessions) == 1);
        View session = row(sessions, 0);
        assertEquals("阿明", ((TextView) session.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("去鼓浪屿", ((TextView) session.findViewById(R.id.tv_content)).getText().toString());
        // tv_num counts other's two unread lines.
        assertEquals("2", ((TextView) session.findViewById(R.id.tv_num)).getText().toString());
        sessions.performItemClick(session, 3, 0);
        ChatActivity reply = start(ChatActivity.class, waitForStart(main, ChatActivity.class));
        ListView lines = reply.findViewById(R.id.lv_chat);
        waitUntil(() -> items(lines) == 2);
        assertEquals(Arrays.asList("周末去拍照吗", "去鼓浪屿"), texts(lines, R.id.tv_chat));
        // Opening the chat marks the lines read: other's unread total drops to 0.
        assertEquals(0, call(UrlConfig.SEARCH_MESSAGE_LIST, other.token).get("total").getAsInt());
        send(reply, "好啊");

        // the reply comes after my lines when I open the chat again
        signIn(me);
        // The same intent as before (uid of other), now opened by me; other's reply comes third,
        // under the nickname 小红.
        ChatActivity again = start(ChatActivity.class, intent);
        ListView mine = again.findViewById(R.id.lv_chat);
        waitUntil(() -> items(mine) == 3);
        assertEquals(Arrays.asList("周末去拍照吗", "去鼓浪屿", "好啊"), texts(mine, R.id.tv_chat));
        assertEquals("小红", ((TextView) row(mine, 2).findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void hotWallTileOpensThePost() {
        // A post with one picture, so it appears as a tile on the wall.
        String post = addPost(other, createTopic(other, "鼓浪屿"), "日落的码头", 1);
        signIn(me);
        HotPictureActivity wall = start(HotPictureActivity.class, null);
        // A signed-in user gets the second title bar; the guest bar is hidden.
        assertEquals(View.VISIBLE, wall.findViewById(R.id.rl_title2).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.rl_title1).getVisibility());
        RecyclerView grid = wall.findViewById(R.id.rc_hot_picture);
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals("日落的码头", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_conetent)).getText().toString());

        grid.getChildAt(0).performClick();
        // The tile hands the post over as a Parcelable Content under key.
        Content content = waitForStart(wall, ContentDetailActivity.class).getParcelableExtra("key");
        assertEquals(post, content.getId());
    }

    @Test
    public void postingFromTheWallHasNoTopicAndShowsThere() {
        // One picture on the device for the picker to list.
        addDevicePicture("sea");
        signIn(me);
        HotPictureActivity wall = start(HotPictureActivity.class, null);
        wall.findViewById(R.id.iv_send_content).performClick();
        Intent intent = waitForStart(wall, UpShowActivity.class);
        // Opened from the wall, the upload screen gets no topic_id extra.
        assertFalse(intent.hasExtra("topic_id"));
        UpShowActivity up = start(UpShowActivity.class, intent);

        GridView tiles = up.findViewById(R.id.img_gv);
        // Tile 0 of the upload grid opens the device picture picker.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        Intent pick = waitForStart(up, SelectPictureActivity.class);
        SelectPictureActivity picker = start(SelectPictureActivity.class, pick);
        GridView device = picker.findViewById(R.id.gv_picture);
        device.performItemClick(device.getChildAt(0), 0, 0);
        picker.findViewById(R.id.btn_finish).performClick();
        // receiveResult hands the picker's result code and intent back to the upload screen, which
        // waits for them from its startActivityForResult.
        shadowOf(up).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) up.findViewById(R.id.et_content)).setText("海边的风");
        up.findViewById(R.id.btn_submit).performClick();
        waitUntil(up::isFinishing);
        assertEquals("发表成功", lastToast());

        // The new post is in the hot list with its one image, and me still has no topics.
        JsonArray hot = list(UrlConfig.HOT_CONTENT, "flg", "hot");
        assertEquals(Arrays.asList("海边的风"), contents(hot));
        assertEquals(1, hot.get(0).getAsJsonObject().getAsJsonArray("images").size());
        assertEquals(0, list(UrlConfig.MY_SEARCH_TOPIC, "customerId", me.id).size());
        // A new wall instance loads the list again and shows the new post.
        RecyclerView grid = start(HotPictureActivity.class, null).findViewById(R.id.rc_hot_picture);
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals("海边的风", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_conetent)).getText().toString());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void someoneElsesPostOffersNoDeleteAnywhere() {
        String topic = createTopic(other, "鼓浪屿");
        addPost(other, topic, "日落的码头", 0);
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);
        d.findViewById(R.id.iv_more).performClick();
        DialogShare sheet = (DialogShare) ShadowDialog.getLatestDialog();
        // On someone else's post the button reads 举报 and stays hidden.
        assertEquals("举报", sheet.tv_report.getText().toString());
        assertEquals(View.GONE, sheet.tv_report.getVisibility());

        // In the author's profile list the same post offers no delete either.
        UserContentActivity u = profile(other);
        ListView lv = u.findViewById(R.id.lv_my);
        waitUntil(() -> items(lv) == 1);
        row(lv, 0).findViewById(R.id.iv_more).performClick();
        assertEquals(View.GONE, ((DialogShare) ShadowDialog.getLatestDialog()).tv_report.getVisibility());
    }

    @Test
    public void detailRefusalsLeaveEverythingAsItWas() {
        String topic = createTopic(other, "鼓浪屿");
        String post = addPost(other, topic, "日落的码头", 0);
        call(UrlConfig.ADD_COMMENT, other.token, "entity.article.id", post, "entity.content", "沙发");
        signInTo(me);
        ContentDetailActivity d = openDetail(topic, 0);
        ListView comments = d.findViewById(R.id.ll_comment);

        // With an empty field the send is refused at once, with no server call to wait for.
        d.findViewById(R.id.tv_send).performClick();            // nothing typed
        assertEquals("请输入评论", lastToast());
        // the sheet is offered on every comment; the server refuses someone else's
        comments.performItemClick(row(comments, 0), 0, 0);
        ((DialogDelComment) ShadowDialog.getLatestDialog()).tv_del.performClick();
        waitUntil(() -> "不能删除别人的评论".equals(lastToast()));
        assertEquals(Arrays.asList("沙发"), texts(comments, R.id.tv_comment));
        assertEquals(Arrays.asList("沙发"), comments(post));
        // the post went meanwhile: praising it changes nothing
        call(UrlConfig.DEL_CONTENT, other.token, "entity.id", post);
        d.findViewById(R.id.ll_prise).performClick();
        waitUntil(() -> "此动态已删除".equals(lastToast()));
        // The refused praise leaves the count at 0 and the icon unselected.
        assertEquals("0", text(d, R.id.tv_prise_num));
        assertFalse(d.findViewById(R.id.iv_prise).isSelected());
    }

    @Test
    public void chatKeepsEachConversationApartAndARefusedLineIsNotKept() {
        User third = user("13900000003", "老王");
        // chat() seeds one line from other to me.
        chat(other, me, "你好");
        signInTo(me);
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("uid", other.id).putExtra("nickname", "小红"));
        waitUntil(() -> items(chat.findViewById(R.id.lv_chat)) == 1);

        // A conversation with third shows none of other's lines.
        ChatActivity withThird = start(ChatActivity.class, new Intent().putExtra("uid", third.id).putExtra("nickname", "老王"));
        // With no row count to wait for, settle lets pending loads finish before the empty list is
        // checked.
        settle();
        assertEquals(0, withThird.<ListView>findViewById(R.id.lv_chat).getAdapter().getCount());

        // uid 999 belongs to no registered user, so the server refuses the send: the line is not
        // added and the typed text stays in the field.
        ChatActivity nobody = start(ChatActivity.class, new Intent().putExtra("uid", "999").putExtra("nickname", "谁"));
        ((EditText) nobody.findViewById(R.id.et_msg)).setText("在吗");
        nobody.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> "用户不存在".equals(lastToast()));
        assertEquals(0, nobody.<ListView>findViewById(R.id.lv_chat).getAdapter().getCount());
        assertEquals("在吗", ((EditText) nobody.findViewById(R.id.et_msg)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static User user(String phone, String nickname) {
        // Every user gets the password pw123456, and an introduction built from the nickname, read
        // back as 小红的简介.
        User u = register(phone, "pw123456");
        call(UrlConfig.UPDATE_USER_INFO, u.token, "entity.nickname", nickname, "entity.sex", "女",
                "entity.introduce", nickname + "的简介");
        return u;
    }

    private static void praise(User u, String post) {
        call(UrlConfig.PRISE_AND_CANCEL, u.token, "entity.article.id", post);
    }

    /**
     * Signs in and creates the main screen, whose instance the other screens inflate and toast
     * with; it is not shown, so the pull-to-refresh animations of its tabs don't run.
     */
    private static void signInTo(User u) {
        signIn(u);
        Robolectric.buildActivity(MainActivity.class).create();
    }

    /** The resultData list of a server query. */
    private static JsonArray list(String path, String... namesAndValues) {
        // Queries go without a token; the arguments alternate field name and value.
        return call(path, null, namesAndValues).getAsJsonArray("resultData");
    }

    private static List<String> contents(JsonArray list) {
        List<String> out = new ArrayList<>();
        // Reads each element's content field in list order; an element without one makes
        // getAsString throw.
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject().get("content").getAsString());
        }
        return out;
    }

    /** The post's comments as the server lists them. */
    private static List<String> comments(String post) {
        return contents(list(UrlConfig.GET_COMMENT, "entity.article.id", post));
    }

    /** The post's picture URLs as the server hands them. */
    private static String[] pictures(String post) {
        // Takes the first match of the id lookup; an unknown id gives an empty array and get(0)
        // throws.
        JsonArray images = list(UrlConfig.SERCH_ARTICLE, "entity.id", post).get(0).getAsJsonObject().getAsJsonArray("images");
        String[] out = new String[images.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = images.get(i).getAsJsonObject().get("imageUrl").getAsString();
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** True once the view shows a downloaded picture (64 px wide) rather than a placeholder. */
    private static boolean isPicture(ImageView v) {
        // The && short-circuits, so getBitmap is read only after the drawable is known to be a
        // BitmapDrawable.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
    }

    /** The topic's post list, as the topic screen shows it, with its first page loaded. */
    private static ContentListActivity topicList(String topicId) {
        Topic t = new Topic();
        // Only id and title are set; the title is a fixed label that no test checks.
        t.setId(topicId);
        t.setTitle("话题");
        ContentListActivity list = start(ContentListActivity.class, new Intent().putExtra("topic_id", t));
        ListView lv = list.findViewById(R.id.lv_content);
        // Waits for at least one row, so a topic with no posts would never pass this wait.
        waitUntil(() -> items(lv) > 0);
        return list;
    }

    /** Opens the post at that row of the topic list; answers its detail screen once loaded. */
    private static ContentDetailActivity openDetail(String topicId, int pos) {
        ContentListActivity list = topicList(topicId);
        // ll_main is the row's tap target; row indexes count from the newest post.
        row(list.findViewById(R.id.lv_content), pos).findViewById(R.id.ll_main).performClick();
        ContentDetailActivity d = start(ContentDetailActivity.class, waitForStart(list, ContentDetailActivity.class));
        // ll_prise_list gets its click listener only once the detail has loaded, so its presence
        // marks the load as done.
        waitUntil(() -> d.findViewById(R.id.ll_prise_list).hasOnClickListeners());
        return d;
    }

    /** The user's profile screen once the pull-to-refresh of its first load is at rest. */
    private static UserContentActivity profile(User u) {
        UserContentActivity p = start(UserContentActivity.class, new Intent().putExtra("uid", u.id));
        // The refresh frame can appear after start returns, so it is waited for before being read.
        waitUntil(() -> p.findViewById(R.id.material_style_ptr_frame) != null);
        PtrFrameLayout ptr = p.findViewById(R.id.material_style_ptr_frame);
        // it opens 0.1 s after creation, stays 1 s at least and closes in 0.5 s
        long end = SystemClock.uptimeMillis() + 2000;
        // The 2000 ms cover the 0.1 + 1 + 0.5 = 1.6 s with room to spare; a content top of 0 means
        // the header has closed back.
        waitUntil(() -> SystemClock.uptimeMillis() > end && ptr.getContentView().getTop() == 0);
        return p;
    }

    /** The number of item rows (headers and footers aside). */
    private static int items(ListView lv) {
        // With no adapter yet the count is 0. Example: two items plus one footer give getCount 3,
        // minus 1, so 2.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The row view of the item at that position, once laid out. */
    private static View row(ListView lv, int pos) {
        // A ListView's children are only its visible rows, so the item position is shifted by the
        // headers and the first visible position: item 1 with one header and first visible 0 is
        // child 2.
        waitUntil(() -> lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()) != null);
        return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** The texts of that view in the item rows shown, once the list is laid out. */
    private static List<String> texts(ListView lv, int id) {
        waitUntil(() -> !lv.isLayoutRequested());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Maps child i back to its item position. Header children fall below 0 and footer
            // children reach items(lv) or more, so both are skipped: with one header, child 0
            // gives -1.
            int pos = lv.getFirstVisiblePosition() + i - lv.getHeaderViewsCount();
            if (pos >= 0 && pos < items(lv)) {
                out.add(((TextView) lv.getChildAt(i).findViewById(id)).getText().toString());
            }
        }
        return out;
    }
}
