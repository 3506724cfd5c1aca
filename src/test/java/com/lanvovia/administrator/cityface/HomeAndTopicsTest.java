/*
 * Robolectric tests drive the app's home tab and topic screens for signed-in users, after setting
 * up server data directly through call, createTopic, addPost and upload. Each test builds its
 * users, topics, posts and follows first, then opens screens by tapping views and turning each
 * recorded start Intent into a started activity, and finally checks both the views and what the
 * server stored. The navigation helpers build on each other: home waits for the home list, posts
 * opens the first row's topic from it, and detail goes one screen further, so each one assumes the
 * earlier screen finished loading. Picker results are handed back by hand through
 * ShadowActivity.receiveResult, and pickCover stands in for the device crop screen.
 */
package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.home.HomeFragment;
import com.lanvovia.administrator.cityface.home.TopicCreateActivity;
import com.lanvovia.administrator.cityface.home.TopicGuideActivity;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.presonl.SelectSingelPictureActivity;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.topic.FollowersListActivity;
import com.lanvovia.administrator.cityface.topic.SelectPictureActivity;
import com.lanvovia.administrator.cityface.topic.TopicDetailActivity;
import com.lanvovia.administrator.cityface.topic.UpShowActivity;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

/** The home tab and topics: the home list and banner, topics, posts, followers, share. */
public class HomeAndTopicsTest extends AppTestCase {

    /**
     * Two accounts registered afresh before every test; in most tests bob creates the topic and
     * posts, and alice reads and follows.
     */
    private User alice, bob;
    /**
     * Server ids filled by followedTopic (the topic, its first post and its last post) or by a
     * test itself, and reassigned in each test that uses them.
     */
    private String topic, oldPost, newPost;

    /** The home list is static in HomeFragment and outlives a test: each test starts it empty. */
    @Before
    public void emptyHomeList() throws Exception {
        // The field is private and static, so reflection reads it with a null instance; clearing
        // it keeps rows an earlier test loaded out of the next home list.
        Field list = HomeFragment.class.getDeclaredField("listTopic");
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
        // One test lowers this static to 6, and without this reset the lower limit would carry
        // into the tests that run after it.
        UpShowActivity.max_num = 9;
        alice = register("13800000001", "pw1");
        bob = register("13800000002", "pw2");
    }

    /** bob's topic 鼓浪屿 with a picture post; alice follows it; then two more, unread by her. */
    private void followedTopic() {
        // Order matters here: alice follows after oldPost, so only the two later posts count as
        // unread for her, which gives the home row's badge its 2; the last topic is one she never
        // follows, so her home list should leave it out.
        topic = createTopic(bob, "鼓浪屿");
        oldPost = addPost(bob, topic, "老房子", 1);
        call(UrlConfig.FLOW_SUBJECT, alice.token, "subjectId", topic);
        addPost(bob, topic, "海边", 1);
        newPost = addPost(bob, topic, "日落", 1);
        createTopic(bob, "没关注的话题");
    }

    /** Signs the user in and opens the main screen, once its home list has loaded and the
     *  pull-to-refresh header has closed again. */
    private static MainActivity home(User user) {
        signIn(user);
        MainActivity main = start(MainActivity.class, null);
        // The home badge text being set is the sign that the first load finished; settle then lets
        // the pull-to-refresh header close so later reads and touches meet a still list.
        waitUntil(() -> text(main, R.id.tv_home_num).length() > 0);
        settle(main);
        return main;
    }

    /** Waits for the home list's refresh to end and its header to close. */
    private static void settle(MainActivity main) {
        PtrFrameLayout ptr = main.findViewById(R.id.material_style_ptr_frame);
        // The end of refreshing is not enough on its own: a further second of uptime is waited out
        // so the header has time to close before anything else touches the list.
        waitUntil(() -> !ptr.isRefreshing());
        long done = SystemClock.uptimeMillis();
        waitUntil(() -> SystemClock.uptimeMillis() > done + 1000);
    }

    /** From the home tab, the first topic's post list (tapping its title). */
    private static ActivityController<ContentListActivity> posts(User user) {
        MainActivity main = home(user);
        // Tapping the title only records a start Intent; launch turns it into a controller, so
        // callers can pause and resume the post list themselves.
        row(homeList(main), 0).findViewById(R.id.tv_title).performClick();
        return launch(ContentListActivity.class, waitForStart(main, ContentListActivity.class));
    }

    /** From the first topic's post list, its detail screen, once loaded. */
    private static TopicDetailActivity detail(User user) {
        // Goes through posts, so the home list and the post list are both loaded before the detail
        // icon is tapped.
        ContentListActivity posts = posts(user).get();
        posts.findViewById(R.id.iv_detail).performClick();
        TopicDetailActivity detail = start(TopicDetailActivity.class, waitForStart(posts, TopicDetailActivity.class));
        // The follower count is filled only when the detail request returns, so its text being
        // non-empty marks the screen as loaded.
        waitUntil(() -> text(detail, R.id.tv_flowr_num).length() > 0);
        return detail;
    }

    private static ListView homeList(Activity main) {
        return main.findViewById(R.id.lv_topic);
    }

    private static int rows(ListView list) {
        // Counts only data items: for example 10 items with one header and one footer give an
        // adapter count of 12 and a result of 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row the list shows for the data item at this index (after its headers). */
    private static View row(ListView list, int index) {
        // A new view is built on each call, with no recycled view passed in, so it reflects the
        // adapter's current data but is not the view on screen; adding the header count maps a
        // data index to an adapter position.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the grid's picture at this index. */
    private static void tapItem(GridView grid, int index) {
        // Goes through the grid's item-click listener with a freshly built view for that position
        // and an id of 0.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, 0);
    }

    private static JsonObject topicInfo(String id) {
        // Searched without a token, and only the first entry of resultData is read, so callers
        // rely on the search returning the asked-for topic first.
        return call(UrlConfig.SERCH_TOPIC_INFO, null, "entity.id", id).getAsJsonArray("resultData").get(0).getAsJsonObject();
    }

    private static JsonArray topicPosts(String id) {
        // Also unauthenticated; the tests read element 0 right after posting, where the topic
        // holds only that one post.
        return call(UrlConfig.SEARCH_ARTICLE_SUBJECT, null, "subjectId", id).getAsJsonArray("resultData");
    }

    /**
     * The user picks the device's picture for the cover (the single picker the screen starts for
     * result), then plays the device's crop screen, which Robolectric lacks: writes the picture
     * to the crop's output file (when asked) and hands back RESULT_OK.
     */
    private static void pickCover(Activity screen, boolean cropWrites) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        Intent pick = waitForStart(screen, SelectSingelPictureActivity.class);
        SelectSingelPictureActivity picker = start(SelectSingelPictureActivity.class, pick);
        tapItem(picker.findViewById(R.id.gv_picture), 0);
        // The picker's own result code and Intent are delivered to the screen that started it, as
        // Robolectric does not pass results between activities by itself.
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Only peeked, not taken, so nothing is consumed when the screen starts something other
        // than a crop.
        Intent crop = shadow.peekNextStartedActivity();
        if (crop == null || !"com.android.camera.action.CROP".equals(crop.getAction())) {
            return; // no storage: no crop
        }
        // Taken now, so a later waitForStart on this screen does not find the crop Intent first.
        shadow.getNextStartedActivity();
        if (cropWrites) {
            // Copies the picture the crop was given to the path the screen asked the crop to
            // write; with cropWrites false that path stays absent, which is how the tests reach
            // the missing-picture path.
            File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            out.getParentFile().mkdirs();
            Files.copy(new File(crop.getData().getPath()).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // No data Intent comes back, so the cropped picture can only reach the screen through the
        // output path.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** A finger pulling the list down from its top by 300 px and letting go. */
    private static void pull(View list) {
        // Every event carries the same time; the finger goes down at y 10, moves in ten steps of
        // 30 px from 40 to 310 and lifts at 310, 300 px below where it started.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 310; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    @Test
    public void homeListShowsFollowedTopicsWithNewestPictures() {
        followedTopic();
        MainActivity main = home(alice);
        ListView list = homeList(main);
        // Only the followed topic shows; bob's second topic is never followed by alice.
        assertEquals(1, rows(list));
        View row = row(list, 0);
        assertEquals("鼓浪屿", text(row, R.id.tv_title));
        // Two posts came after the follow, so the row's unread count is 2, and the same count
        // appears on the tab badge below.
        assertEquals("2", text(row, R.id.tv_num));
        assertEquals(View.VISIBLE, visibility(row, R.id.fl_num));
        // Thumbnails run newest first: slot 0 holds the last post and slot 2 the first, while slot
        // 3 stays hidden as only three picture posts exist.
        assertEquals(newPost, row.findViewById(R.id.ll_content_0).getTag());
        assertEquals(oldPost, row.findViewById(R.id.ll_content_2).getTag());
        assertEquals(View.VISIBLE, visibility(row, R.id.ll_content_2));
        assertEquals(View.GONE, visibility(row, R.id.ll_content_3));
        assertEquals(View.GONE, visibility(row, R.id.tv_tip));
        assertEquals("2", text(main, R.id.tv_home_num));
        assertEquals(View.VISIBLE, visibility(main, R.id.tv_home_num));
        // the topic handed to its post list keeps what is parcelled after it, and its pictures
        row.findViewById(R.id.tv_title).performClick();
        // The same topic is written twice and both are read back: if reading one topic consumed
        // more or less than writing it produced, the second topic's fields would be shifted, so
        // its title and its three pictures are checked.
        Topic opened = waitForStart(main, ContentListActivity.class).getParcelableExtra("topic_id");
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(List.of(opened, opened));
        parcel.setDataPosition(0);
        List<Topic> back = parcel.createTypedArrayList(Topic.CREATOR);
        assertEquals("鼓浪屿", back.get(1).getTitle());
        assertEquals(3, back.get(1).getArticleImages().size());
    }

    @Test
    public void bannerSlideOpensLatestPosts() {
        followedTopic();
        String other = createTopic(alice, "别的话题");
        addPost(alice, other, "最新的一条", 1);
        MainActivity main = home(alice);
        // The slideshow's first child is taken as its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideshowView)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Switching without animation leaves scrollX on page 1's left edge, which the loop below
        // uses to find the slide that is on screen.
        pager.setCurrentItem(1, false);
        // More than one child means neighbouring pages are laid out too, so the current slide has
        // to be picked out by position rather than taken as the only child.
        waitUntil(() -> pager.getChildCount() > 1);
        View slide = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                slide = pager.getChildAt(i);
            }
        }
        slide.performClick();
        // The slide's tag holds its page index, so a click on the second page carries 1.
        assertEquals(1, slide.getTag());
        Intent intent = waitForStart(main, ContentListActivity.class);
        assertTrue(intent.getBooleanExtra("is_home", false));
        // The is_home flag marks the list as the latest-posts feed rather than one topic's posts.
        ContentListActivity latest = start(ContentListActivity.class, intent);
        ListView list = latest.findViewById(R.id.lv_content);
        // Latest posts span every topic: bob's three and alice's one make 4, newest first, so
        // alice's post leads and bob's first post comes last.
        waitUntil(() -> rows(list) == 4);
        assertEquals("最新动态", text(latest, R.id.title_center_text));
        assertEquals("最新的一条", text(row(list, 0), R.id.tv_conetent));
        assertEquals("老房子", text(row(list, 3), R.id.tv_conetent));
        // This feed belongs to no single topic, so sharing and posting stay hidden.
        assertEquals(View.GONE, visibility(latest, R.id.iv_share));
        assertEquals(View.GONE, visibility(latest, R.id.fab));
        // a result coming back here (as from a platform's sign-in while sharing) is taken
        shadowOf(latest).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void thumbnailOpensItsPost() {
        followedTopic();
        MainActivity main = home(alice);
        // Slot 2 holds the oldest of the three picture posts, so the opened post must be oldPost.
        row(homeList(main), 0).findViewById(R.id.ll_content_2).performClick();
        Content post = waitForStart(main, ContentDetailActivity.class).getParcelableExtra("key");
        assertEquals(oldPost, post.getId());
        assertEquals("老房子", post.getContent());
        // a post that fails to load once the tab has left says so
        answerNext(UrlConfig.SERCH_ARTICLE, null);
        row(homeList(main), 0).findViewById(R.id.ll_content_2).performClick();
        // commitNow removes the home fragment at once, before the failed answer arrives, so the
        // error toast has to come from a tab that is already gone.
        main.getFragmentManager().beginTransaction().remove(main.getFragmentManager().findFragmentByTag("home")).commitNow();
        waitUntil(() -> "网络错误，请检查网络连接".equals(lastToast()));
    }

    @Test
    public void createTopicWithCoverFromTheGuide() throws Exception {
        // Mounted storage lets the form start a crop after picking; the refusal test below covers
        // the unmounted case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addDevicePicture("cover");
        MainActivity main = home(alice);
        main.findViewById(R.id.iv_add_topic).performClick();
        TopicGuideActivity guide = start(TopicGuideActivity.class, waitForStart(main, TopicGuideActivity.class));
        guide.findViewById(R.id.btn_creat_topic).performClick();
        TopicCreateActivity form = start(TopicCreateActivity.class, waitForStart(guide, TopicCreateActivity.class));
        // The guide finishes itself as soon as the form starts.
        assertTrue(guide.isFinishing());
        form.findViewById(R.id.iv_topic_img).performClick();
        // cropWrites true puts a real cover file at the crop's output path, so creating the topic
        // can upload it.
        pickCover(form, true);
        type(form, R.id.et_title, "沙坡尾");
        type(form, R.id.et_tipic_intruduction, "老街区");
        form.findViewById(R.id.btn_create).performClick();

        // Creating both opens the new topic's post list and finishes the form; the home list then
        // gains the creator's own topic as its only row.
        Intent opened = waitForStart(form, ContentListActivity.class);
        assertEquals("创建话题成功", lastToast());
        assertTrue(form.isFinishing());
        waitUntil(() -> rows(homeList(main)) == 1);
        settle(main);
        assertEquals("沙坡尾", text(row(homeList(main), 0), R.id.tv_title));
        ContentListActivity posts = start(ContentListActivity.class, opened);
        assertEquals("沙坡尾", text(posts, R.id.title_center_text));
        Topic created = posts.getIntent().getParcelableExtra("topic_id");
        // The introduction typed in the form is stored as the topic's content field.
        assertEquals("老街区", topicInfo(created.getId()).get("content").getAsString());
        JsonObject mine = call(UrlConfig.SEARCH_HOME_TOPIC, alice.token).getAsJsonArray("resultData").get(0).getAsJsonObject();
        // A non-empty subjectImgUrl shows the cover upload reached the server.
        assertFalse(mine.get("subjectImgUrl").getAsString().isEmpty());
    }

    @Test
    public void topicPostsRefreshAndLoadMore() {
        followedTopic();
        // Nine text posts on top of followedTopic's three make 12, numbered 4 to 12 to continue
        // the count.
        for (int i = 4; i <= 12; i++) {
            addPost(bob, topic, "第" + i + "条", 0);
        }
        ContentListActivity posts = posts(alice).get();
        ListView list = posts.findViewById(R.id.lv_content);
        // The first page holds 10 rows, newest first, so 第12条 leads.
        waitUntil(() -> rows(list) == 10);
        assertEquals("第12条", text(row(list, 0), R.id.tv_conetent));
        loadMoreAfterAFailure(list, UrlConfig.SEARCH_ARTICLE_SUBJECT);
        // The second page adds the remaining two, the oldest posts, bringing the list to all 12.
        waitUntil(() -> rows(list) == 12);
        assertEquals("海边", text(row(list, 10), R.id.tv_conetent));
        assertEquals("老房子", text(row(list, 11), R.id.tv_conetent));
        // With every post shown, one more tap finds nothing new, and the row count stays 12.
        posts.findViewById(R.id.xlistview_footer_hint_text).performClick();
        waitUntil(() -> "没有更多数据".equals(lastToast()));
        assertEquals(12, rows(list));

        String latest = addPost(bob, topic, "刚发的", 0);
        // The list goes back to its top and is left to settle so the drag is taken as a refresh;
        // the refresh reloads only the first page, so 13 posts exist yet 10 rows show.
        list.setSelection(0);
        settle();
        pull(list);
        waitUntil(() -> rows(list) == 10);
        assertEquals("刚发的", text(row(list, 0), R.id.tv_conetent));

        // three posts deleted meanwhile leave the second page empty: the rows stay, and the end is told
        for (String gone : List.of(latest, newPost, oldPost)) {
            // Deleting 3 of 13 leaves 10, all already shown, so the next page comes back empty;
            // the footer returns to its idle text, the rows stay 10, and a further tap reports the
            // end.
            call(UrlConfig.DEL_CONTENT, bob.token, "entity.id", gone);
        }
        posts.findViewById(R.id.xlistview_footer_hint_text).performClick();
        waitUntil(() -> "查看更多".equals(text(posts, R.id.xlistview_footer_hint_text)));
        assertEquals(10, rows(list));
        posts.findViewById(R.id.xlistview_footer_hint_text).performClick();
        waitUntil(() -> "没有更多数据".equals(lastToast()));
    }

    @Test
    public void postTextAndTwoPicturesToTopic() {
        // Alice owns the topic and nothing is posted in it yet, so the post list shows its empty
        // tip first.
        topic = createTopic(alice, "厦大");
        addDevicePicture("one");
        addDevicePicture("two");
        ActivityController<ContentListActivity> controller = posts(alice);
        ContentListActivity posts = controller.get();
        waitUntil(() -> visibility(posts, R.id.ll_tip) == View.VISIBLE);
        posts.findViewById(R.id.fab).performClick();
        UpShowActivity.max_num = 6;     // what an earlier post with three pictures left
        posts.findViewById(R.id.iv_img).performClick();
        // Reached through the picture entry, the posting screen starts the picker on its own, so
        // no tap on its grid is needed here.
        UpShowActivity up = start(UpShowActivity.class, waitForStart(posts, UpShowActivity.class));
        // The post list is paused while the posting screens are in front and resumed only after
        // the post is stored, so the new row appears only if resuming reloads the list.
        controller.pause();
        Intent pick = waitForStart(up, SelectPictureActivity.class);
        SelectPictureActivity picker = start(SelectPictureActivity.class, pick);
        tapItem(picker.findViewById(R.id.gv_picture), 0);
        tapItem(picker.findViewById(R.id.gv_picture), 1);
        // The label counts two picks against 9, although max_num was lowered to 6 before the
        // posting screen opened.
        assertEquals("完成(2/9)", text(picker, R.id.btn_finish));
        picker.findViewById(R.id.btn_finish).performClick();
        shadowOf(up).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(up, R.id.et_content, "芙蓉隧道");
        up.findViewById(R.id.btn_submit).performClick();
        waitUntil(up::isFinishing);
        assertEquals("发表成功", lastToast());

        // The topic's only post, stored with its text and both pictures.
        JsonObject stored = topicPosts(topic).get(0).getAsJsonObject();
        assertEquals("芙蓉隧道", stored.get("content").getAsString());
        assertEquals(2, stored.getAsJsonArray("images").size());
        settle();
        controller.resume();
        ListView list = posts.findViewById(R.id.lv_content);
        waitUntil(() -> rows(list) == 1);
        assertEquals("芙蓉隧道", text(row(list, 0), R.id.tv_conetent));
        // The row's picture counter reads 2, and both the counter and the thumbnail show.
        assertEquals("2", text(row(list, 0), R.id.tv_picture));
        assertEquals(View.VISIBLE, visibility(row(list, 0), R.id.tv_picture));
        assertEquals(View.VISIBLE, visibility(row(list, 0), R.id.iv_content));
    }

    @Test
    public void ninePicturesThenOneDeletedAllStayInSight() {
        for (int i = 0; i < 9; i++) {
            addDevicePicture("第" + i + "张");
        }
        // Opened directly with only a topic id, skipping the post list.
        UpShowActivity up = start(UpShowActivity.class, new Intent().putExtra("topic_id", createTopic(alice, "厦大")));
        GridView grid = up.findViewById(R.id.img_gv);
        tapItem(grid, 0);
        Intent pick = waitForStart(up, SelectPictureActivity.class);
        SelectPictureActivity picker = start(SelectPictureActivity.class, pick);
        // All nine device pictures are picked, one tap each.
        for (int i = 0; i < 9; i++) {
            tapItem(picker.findViewById(R.id.gv_picture), i);
        }
        picker.findViewById(R.id.btn_finish).performClick();
        shadowOf(up).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        grid.setSelection(9);       // down to the hidden tenth cell
        settle();
        // The delete button of whichever cell is now first on screen is pressed; afterwards the
        // grid holds 9 cells where it had 10, and every laid-out child must still be visible
        // rather than left hidden after the scroll.
        grid.getChildAt(0).findViewById(R.id.iv_del).performClick();
        settle();
        assertEquals(9, grid.getCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void topicDetailShowsCreatorDescriptionAndFollowerAvatars() {
        followedTopic();
        // Bob gets a nickname and an avatar so the detail has a creator to show; a third user then
        // follows, making two followers together with alice.
        call(UrlConfig.UPDATE_USERINFO, bob.token, "entity.nickname", "阿宝");
        upload(bob, "headimg", bob.id, picture("bob"));
        call(UrlConfig.FLOW_SUBJECT, register("13800000003", "pw").token, "subjectId", topic);
        TopicDetailActivity detail = detail(alice);
        assertEquals("鼓浪屿", text(detail, R.id.title_center_text));
        assertEquals("阿宝", text(detail, R.id.tv_creater));
        ImageView creator = detail.findViewById(R.id.iv_creater_headimg);
        // The avatar loads asynchronously; its drawable turning into a circle drawable shows it
        // went through the circle displayer.
        waitUntil(() -> creator.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        assertEquals("鼓浪屿的简介", text(detail, R.id.tv_topic_deatil));
        // Two followers fill avatar slots 0 and 1 only, and with this few the see-all link stays
        // hidden.
        assertEquals("2人订阅", text(detail, R.id.tv_flowr_num));
        assertEquals(View.VISIBLE, visibility(detail, R.id.iv_headimg_1));
        assertEquals(View.GONE, visibility(detail, R.id.iv_headimg_2));
        assertEquals(View.GONE, visibility(detail, R.id.tv_see_all));
        // Alice is not the creator, so the edit icon is hidden from her.
        assertEquals(View.GONE, visibility(detail, R.id.iv_modify_detail));
    }

    @Test
    public void creatorEditsDescriptionThenCover() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addDevicePicture("new cover");
        topic = createTopic(bob, "鼓浪屿");
        TopicDetailActivity detail = detail(bob);
        // For the topic's creator the main button saves edits instead of following.
        assertEquals("保存修改", text(detail, R.id.btn_topic_detail));
        detail.findViewById(R.id.iv_modify_detail).performClick();
        type(detail, R.id.et_topic_deatil, "百年老街");
        detail.findViewById(R.id.btn_topic_detail).performClick();
        waitUntil(() -> "修改成功".equals(lastToast()));
        assertEquals("百年老街", text(detail, R.id.tv_topic_deatil));
        assertEquals(View.VISIBLE, visibility(detail, R.id.tv_topic_deatil));
        // Saving the description alone keeps the screen open; the save that carries a new cover,
        // below, is the one that finishes it.
        assertFalse(detail.isFinishing());
        assertEquals("百年老街", topicInfo(topic).get("content").getAsString());

        detail.findViewById(R.id.iv_modify_img).performClick();
        // Storage was mounted at the start, so the crop runs and writes the new cover.
        pickCover(detail, true);
        detail.findViewById(R.id.btn_topic_detail).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("修改成功", lastToast());
        JsonObject mine = call(UrlConfig.SEARCH_HOME_TOPIC, bob.token).getAsJsonArray("resultData").get(0).getAsJsonObject();
        assertFalse(mine.get("subjectImgUrl").getAsString().isEmpty());
    }

    @Test
    public void unfollowAndFollowAgainFromTopicDetail() {
        followedTopic();
        TopicDetailActivity detail = detail(alice);
        TextView button = detail.findViewById(R.id.btn_topic_detail);
        // Alice is the topic's only follower at this point.
        assertEquals("1人订阅", text(detail, R.id.tv_flowr_num));
        assertEquals("取消订阅", button.getText().toString());
        button.performClick();
        // Unfollowing leaves no followers, so the count text switches to its no-follower wording
        // and avatar slot 0 hides.
        waitUntil(() -> "暂无订阅者".equals(text(detail, R.id.tv_flowr_num)));
        assertEquals("取消成功", lastToast());
        assertEquals("订阅", button.getText().toString());
        assertEquals(View.GONE, visibility(detail, R.id.iv_headimg_0));
        // The server's followTimes moves with each change, 0 here and 1 after following again.
        assertEquals(0, topicInfo(topic).get("followTimes").getAsInt());
        button.performClick();
        waitUntil(() -> "1人订阅".equals(text(detail, R.id.tv_flowr_num)));
        assertEquals("订阅成功", lastToast());
        assertEquals("取消订阅", button.getText().toString());
        assertEquals(View.VISIBLE, visibility(detail, R.id.iv_headimg_0));
        assertEquals(1, topicInfo(topic).get("followTimes").getAsInt());
    }

    @Test
    public void seeAllListsTheFollowers() {
        followedTopic();
        for (int i = 3; i <= 6; i++) {
            // Four fans, 13800000003 to 13800000006, each with a nickname and introduction that
            // carry its number.
            User fan = register("1380000000" + i, "pw");
            call(UrlConfig.UPDATE_USERINFO, fan.token, "entity.nickname", "粉丝" + i, "entity.introduce", "我是" + i);
            call(UrlConfig.FLOW_SUBJECT, fan.token, "subjectId", topic);
        }
        TopicDetailActivity detail = detail(alice);
        // Alice and four fans make five followers, so the fifth avatar slot, index 4, shows, and
        // the see-all link with it.
        assertEquals(View.VISIBLE, visibility(detail, R.id.iv_headimg_4));
        detail.findViewById(R.id.tv_see_all).performClick();
        FollowersListActivity fans = start(FollowersListActivity.class, waitForStart(detail, FollowersListActivity.class));
        ListView list = fans.findViewById(R.id.lv_follower);
        // Followers are listed newest first: 粉丝6 leads, 粉丝3 is fourth, and alice, who followed
        // first, comes fifth.
        waitUntil(() -> rows(list) == 5);
        assertEquals("正在订阅", text(fans, R.id.title_center_text));
        assertEquals("粉丝6", text(row(list, 0), R.id.tv_nickname));
        assertEquals("我是6", text(row(list, 0), R.id.tv_content));
        assertEquals("粉丝3", text(row(list, 3), R.id.tv_nickname));

        // with seven more, a second page that fails to load is asked for again at the next tap
        for (int i = 0; i < 7; i++) {
            // Seven more followers bring the total to 12, more than the first page of 10 holds.
            call(UrlConfig.FLOW_SUBJECT, register("1380000010" + i, "pw").token, "subjectId", topic);
        }
        // A fresh followers screen, started from the same Intent, loads the larger list from
        // scratch.
        FollowersListActivity all = start(FollowersListActivity.class, fans.getIntent());
        ListView more = all.findViewById(R.id.lv_follower);
        waitUntil(() -> rows(more) == 10);
        loadMoreAfterAFailure(more, UrlConfig.SEARCH_FOLLOWER);
        waitUntil(() -> rows(more) == 12);
    }

    @Test
    public void shareTopicHandsTitleAndCoverToThePlatform() {
        followedTopic();
        upload(bob, "topicimg", topic, picture("topic cover"));
        // The expected image is read back through alice's home topics, so the check compares with
        // whatever URL the server stored for the uploaded cover.
        String cover = call(UrlConfig.SEARCH_HOME_TOPIC, alice.token).getAsJsonArray("resultData").get(0)
                .getAsJsonObject().get("subjectImgUrl").getAsString();
        ContentListActivity posts = posts(alice).get();
        posts.findViewById(R.id.iv_share).performClick();
        // The share menu is the most recent dialog; its WeChat item is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_weixin).performClick();
        waitUntil(() -> "分享成功".equals(lastToast()));
        // Static fields on UMSocialService record the last share, and these checks read them.
        assertEquals("鼓浪屿", UMSocialService.lastShareText);
        assertEquals(cover, UMSocialService.lastShareImage);
        assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastSharePlatform);
    }

    // ---------------------------------------------------------------- rules and error paths

    /** Unread badge (hidden at 0, "N+" past 99), at most 8 thumbnails, and the row's tip text. */
    @Test
    public void homeRowBadgeThumbnailsAndTip() {
        String crowded = createTopic(bob, "热闹");
        // Alice follows before any post exists, so all 100 posts count as unread, past the 99 the
        // badge can show.
        call(UrlConfig.FLOW_SUBJECT, alice.token, "subjectId", crowded);
        for (int i = 0; i < 9; i++) {
            addPost(bob, crowded, "图" + i, 1);
        }
        for (int i = 0; i < 91; i++) {
            addPost(bob, crowded, "字" + i, 0);
        }
        // Alice's own topic has no posts at all, which gives the empty row.
        createTopic(alice, "冷清");
        MainActivity main = home(alice);
        ListView list = homeList(main);
        View empty = row(list, 0), full = row(list, 1);
        assertEquals(View.GONE, visibility(empty, R.id.fl_num));
        assertEquals("暂无动态，快来发布吧", text(empty, R.id.tv_tip));
        assertEquals(View.VISIBLE, visibility(empty, R.id.tv_tip));
        assertEquals(View.GONE, visibility(empty, R.id.ll_content_0));
        assertEquals("N+", text(full, R.id.tv_num));
        // Nine picture posts fill the row up to its eighth slot.
        assertEquals(View.VISIBLE, visibility(full, R.id.ll_content_7));
        // A row with posts offers the see-more tip instead of the empty-topic prompt.
        assertEquals("查看更多", text(full, R.id.tv_tip));
        assertEquals(View.VISIBLE, visibility(full, R.id.tv_tip));
        // the tip opens the topic too
        full.findViewById(R.id.tv_tip).performClick();
        Topic opened = waitForStart(main, ContentListActivity.class).getParcelableExtra("topic_id");
        assertEquals(crowded, opened.getId());
    }

    /** The topic form refuses an empty title or introduction, needs storage for a cover, and
     *  stays open when the crop wrote no picture (the topic itself is made by then). */
    @Test
    public void topicFormRefusalsAndMissingCover() throws Exception {
        addDevicePicture("cover");
        home(alice);
        // Started directly with no Intent; the call to home beforehand has signed alice in.
        TopicCreateActivity form = start(TopicCreateActivity.class, null);
        form.findViewById(R.id.btn_create).performClick();
        assertEquals("主题标题不能为空", lastToast());
        type(form, R.id.et_title, "沙坡尾");
        form.findViewById(R.id.btn_create).performClick();
        assertEquals("主题简介不能为空", lastToast());
        // Both refusals happen before any request is made, so the server still holds no topic for
        // alice.
        assertEquals(0, call(UrlConfig.SEARCH_HOME_TOPIC, alice.token).getAsJsonArray("resultData").size());

        form.findViewById(R.id.iv_topic_img).performClick();
        // Storage is still unmounted here, so no crop starts and the form reports the missing SD
        // card instead.
        pickCover(form, true);
        assertEquals("没有SDCard!", lastToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        form.findViewById(R.id.iv_topic_img).performClick();
        // Now a crop starts but writes nothing, so the cover path points at no file.
        pickCover(form, false);
        type(form, R.id.et_tipic_intruduction, "老街区");
        form.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> "图片不存在".equals(lastToast()));
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        // The topic is created before the cover fails: one topic exists, the form stays open and
        // nothing new is started.
        assertEquals(1, call(UrlConfig.SEARCH_HOME_TOPIC, alice.token).getAsJsonArray("resultData").size());
        // creating again retries the cover only, and makes no second topic
        ShadowToast.reset();
        // The toasts were reset just before, so the wait below needs a new toast; the count
        // staying at 1 afterwards shows the retry makes no second topic.
        form.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> "图片不存在".equals(lastToast()));
        settle();
        assertEquals(1, call(UrlConfig.SEARCH_HOME_TOPIC, alice.token).getAsJsonArray("resultData").size());
    }

    /** A picked picture gone before the post is sent: "图片不存在"; the text post exists without it. */
    @Test
    public void postWithMissingPictureStops() {
        topic = createTopic(alice, "厦大");
        // The returned path is kept so the picture can be deleted after it has been picked.
        File gone = new File(addDevicePicture("gone"));
        ContentListActivity posts = posts(alice).get();
        posts.findViewById(R.id.fab).performClick();
        posts.findViewById(R.id.iv_text).performClick();
        UpShowActivity up = start(UpShowActivity.class, waitForStart(posts, UpShowActivity.class));
        // The text entry opens the posting screen without starting the picker, so the grid's first
        // cell is tapped to open it.
        assertNull(shadowOf(up).peekNextStartedActivity());
        tapItem(up.findViewById(R.id.img_gv), 0);
        Intent pick = waitForStart(up, SelectPictureActivity.class);
        SelectPictureActivity picker = start(SelectPictureActivity.class, pick);
        tapItem(picker.findViewById(R.id.gv_picture), 0);
        picker.findViewById(R.id.btn_finish).performClick();
        shadowOf(up).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Removed after picking but before submitting, so only the upload step finds the picture
        // gone.
        assertTrue(gone.delete());
        type(up, R.id.et_content, "只有字");
        up.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "图片不存在".equals(lastToast()));
        assertFalse(up.isFinishing());
        // The text part is stored with no images although the screen stopped on the missing
        // picture.
        JsonObject stored = topicPosts(topic).get(0).getAsJsonObject();
        assertEquals("只有字", stored.get("content").getAsString());
        assertEquals(0, stored.getAsJsonArray("images").size());
    }

    /** A picture the server refuses: its message shows and the waiting dialog closes. */
    @Test
    public void postWithARefusedPictureStops() {
        topic = createTopic(alice, "厦大");
        addDevicePicture("one");
        ContentListActivity posts = posts(alice).get();
        posts.findViewById(R.id.fab).performClick();
        posts.findViewById(R.id.iv_img).performClick();
        UpShowActivity up = start(UpShowActivity.class, waitForStart(posts, UpShowActivity.class));
        Intent pick = waitForStart(up, SelectPictureActivity.class);
        SelectPictureActivity picker = start(SelectPictureActivity.class, pick);
        tapItem(picker.findViewById(R.id.gv_picture), 0);
        picker.findViewById(R.id.btn_finish).performClick();
        shadowOf(up).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The next UPLOAD_HEADIMG answer, which the post's picture upload goes through, is a
        // refusal whose description the screen is expected to show as given.
        answerNext(UrlConfig.UPLOAD_HEADIMG, Map.of("isSuccess", false, "resultDescription", "图片格式不支持"));
        up.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "图片格式不支持".equals(lastToast()));
        // The waiting dialog must be dismissed on a refusal, and the posting screen stays open for
        // another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(up.isFinishing());
    }
}
