/*
 * Drives the Find tab and the screens it opens under Robolectric. Each test seeds users, topics,
 * posts and praises on the in-process backend through the AppTestCase helpers, signs in through
 * openFind, then clicks, scrolls and waits on the main looper before asserting on row texts and on
 * the intents the screens ask to start. The private helpers at the end share one approach. data
 * strips header and footer views from a list, texts renders every adapter row through getView, and
 * scrollTo and loadMore keep scrolling or tapping inside waitUntil until the wanted row or footer
 * appears. The @Before step empties the fragment's static state so rows from an earlier test
 * cannot appear in a later one.
 */
package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.find.FindFragment;
import com.lanvovia.administrator.cityface.find.HotBannerActivity;
import com.lanvovia.administrator.cityface.find.HotPictureActivity;
import com.lanvovia.administrator.cityface.find.MouthMaxActivity;
import com.lanvovia.administrator.cityface.find.RecommentBannerActivity;
import com.lanvovia.administrator.cityface.guide.StartUpAcitivity;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.topic.HotContentListActivity;
import com.lanvovia.administrator.cityface.topic.TopicDetailActivity;
import com.lanvovia.administrator.cityface.topic.UpShowActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The Find tab: hot topics, the month's cover, recommended topics, and the screens they open. */
public class FindTest extends AppTestCase {

    @Before
    public void forgetLastHotList() throws Exception {
        // FindFragment keeps the last hot list and cover in static fields.
        Field list = FindFragment.class.getDeclaredField("listHotTopic");
        // The list is cleared in place rather than replaced, so the fragment keeps holding the
        // same list object.
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
        Field cover = FindFragment.class.getDeclaredField("maxImages");
        cover.setAccessible(true);
        // A null cover means the next hot load has no month picture until the backend answers.
        cover.set(null, null);
    }

    /** Hot topics, hottest first under the month's most praised picture; rows open their screens. */
    @Test
    public void hotTopicsRankByPraiseUnderTheMonthCover() {
        User me = register("13900000001", "pw123456");
        User cat = register("13900000002", "pw123456");
        // The nickname is what the cover header shows, so the wait below can match "海边的猫
        // 占领了封面".
        call(UrlConfig.UPDATE_USERINFO, cat.token, "entity.nickname", "海边的猫");
        String beach = createTopic(me, "鼓浪屿");
        String street = createTopic(me, "中山路");
        String praised = addPost(cat, beach, "海", 1);
        addPost(me, street, "街", 1);
        // One praise on cat's post makes it the month's most praised picture, and the test expects
        // its topic 鼓浪屿 to rank above 中山路, which has none.
        call(UrlConfig.PRISE_AND_CANCEL, me.token, "entity.article.id", praised);

        View find = openFind(me);
        MainActivity main = MainActivity.instance;
        ListView hot = find.findViewById(R.id.lv_hot);
        // The header text appears only once the cover has loaded, so waiting on it also waits for
        // the hot list.
        waitUntil(() -> findText(hot, "海边的猫    占领了封面") != null);
        // Row titles carry four leading spaces, and the first row is the fixed hot-pictures entry
        // ahead of the topics.
        assertEquals(List.of("    热门图片", "    鼓浪屿", "    中山路"), texts(hot, R.id.tv_title));

        scrollTo(hot, "    热门图片").performClick();
        // getNextStartedActivity consumes the intent, so the next tap's intent is read on its own
        // below.
        assertEquals(HotPictureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        scrollTo(hot, "    鼓浪屿").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HotContentListActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the id that createTopic returned, not the title.
        assertEquals(beach, next.getStringExtra("topic_id"));
    }

    /** Recommended topics, hottest first, load more, the default cover; switching tabs reloads page 1. */
    @Test
    public void recommendedTopicsLoadMoreAndShowTheDefaultCover() {
        // An empty memory cache means the default-cover check below can only pass from a load made
        // in this test.
        ImageLoader.getInstance().clearMemoryCache();
        User me = register("13900000001", "pw123456");
        User other = register("13900000002", "pw123456");
        List<String> topics = new ArrayList<>();
        // Eleven topics fill the first page of ten and leave exactly one for page 2.
        for (int i = 1; i <= 11; i++) {
            topics.add(createTopic(other, "话题" + i));
        }
        String post = addPost(other, topics.get(0), "第一条", 1);
        // Only 话题1 gets a post with a praise, which is why it is expected at the top.
        call(UrlConfig.PRISE_AND_CANCEL, me.token, "entity.article.id", post);

        View find = openFind(me);
        find.findViewById(R.id.textView2).performClick();
        ListView list = find.findViewById(R.id.lv_recommend);
        waitUntil(() -> data(list).getCount() == 10);
        assertEquals("话题1", texts(list, R.id.tv_title).get(0));
        // The test expects 话题3 to close page 1 and 话题2 to arrive alone on page 2.
        assertEquals("话题3", texts(list, R.id.tv_title).get(9));
        // no topic has a cover: the default picture is loaded (a failed load leaves nothing in the cache)
        waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.startsWith("drawable://" + R.mipmap.recommend_default_cover + "_")));

        loadMore(list);
        waitUntil(() -> data(list).getCount() == 11);
        assertEquals("话题2", texts(list, R.id.tv_title).get(10));
        // A second load past the end shows the "no more data" toast and must not change the count.
        loadMore(list);
        waitUntil(() -> "没有更多数据".equals(lastToast()));
        assertEquals(11, data(list).getCount());

        // Leaving for the other tab and coming back reloads from page 1, so the count drops back
        // to ten.
        find.findViewById(R.id.textView1).performClick();
        find.findViewById(R.id.textView2).performClick();
        waitUntil(() -> data(list).getCount() == 10);
        assertEquals("话题1", texts(list, R.id.tv_title).get(0));
    }

    /** The tab's view made again (back from the back stack) has two pages and places its cursor;
     *  a subscribe that fails once the tab has left says so. */
    @Test
    public void findTabMadeAgainAndASubscribeFailingAfterItLeft() {
        User me = register("13900000001", "pw123456");
        // A topic owned by another user gives the recommended list a row with a "订阅" button.
        createTopic(register("13900000002", "pw123456"), "话题");
        openFind(me);
        MainActivity main = MainActivity.instance;
        Fragment tab = main.getFragmentManager().findFragmentByTag("find");
        // Detaching and reattaching with commitNow runs synchronously and makes the fragment build
        // its view again, as it does when it comes back from the back stack.
        main.getFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getFragmentManager().beginTransaction().attach(tab).commitNow();
        View find = tab.getView();
        assertEquals(2, ((ViewPager) find.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The cursor counts as placed once its image matrix is no longer the identity.
        waitUntil(() -> !((ImageView) find.findViewById(R.id.cursor)).getImageMatrix().isIdentity());

        find.findViewById(R.id.textView2).performClick();
        ListView list = find.findViewById(R.id.lv_recommend);
        waitUntil(() -> findText(list, "订阅") != null);
        // With a null reply, the next FLOW_SUBJECT request fails with HTTP 500.
        answerNext(UrlConfig.FLOW_SUBJECT, null);
        findText(list, "订阅").performClick();
        // The fragment is removed before the failed answer can arrive, and the network-error toast
        // is still expected afterwards.
        main.getFragmentManager().beginTransaction().remove(tab).commitNow();
        waitUntil(() -> "网络错误，请检查网络连接".equals(lastToast()));
    }

    /** A recommend banner slide opens its topic set, hottest first; a row opens that topic's posts. */
    @Test
    public void bannerSlideOpensItsTopicSet() {
        User me = register("13900000001", "pw123456");
        User other = register("13900000002", "pw123456");
        String quiet = createTopic(other, "老街");
        // The seed yields eight topics. 海湾 has one post with two praises, 老街 has two posts and no
        // praise, and 巷1 to 巷6 have one post each.
        String busy = createTopic(other, "海湾");
        addPost(other, quiet, "一", 1);
        addPost(other, quiet, "二", 0);
        String sea = addPost(other, busy, "海", 1);
        call(UrlConfig.PRISE_AND_CANCEL, me.token, "entity.article.id", sea);
        call(UrlConfig.PRISE_AND_CANCEL, other.token, "entity.article.id", sea);
        String lane = createTopic(other, "巷1");
        addPost(other, lane, "巷", 0);
        for (int i = 2; i <= 6; i++) {
            addPost(other, createTopic(other, "巷" + i), "巷", 0);
        }

        View find = openFind(me);
        MainActivity main = MainActivity.instance;
        find.findViewById(R.id.textView2).performClick();
        ViewGroup pager = (ViewGroup) ((ViewGroup) find.findViewById(R.id.slideshowView)).getChildAt(0);
        // Slides are added by the pager asynchronously, so the test waits until the one tagged 0
        // exists.
        waitUntil(() -> slide(pager, 0) != null);
        assertEquals(2, ((ViewPager) pager).getAdapter().getCount());
        slide(pager, 0).performClick();
        // Robolectric only records the started intent, so the test starts the banner screen itself
        // from that intent.
        RecommentBannerActivity set = start(RecommentBannerActivity.class, waitForStart(main, RecommentBannerActivity.class));

        ListView rows = set.findViewById(R.id.lv_topic);
        // The adapter can be null until the first answer arrives, hence the null check ahead of
        // the count.
        waitUntil(() -> data(rows) != null && data(rows).getCount() == 8);
        assertEquals(List.of("海湾", "老街", "巷6"), texts(rows, R.id.tv_topic_name).subList(0, 3));
        // The post counts line up with the order above: 海湾 has 1 post and 老街 has 2.
        assertEquals(List.of("已发布1条动态", "已发布2条动态"), texts(rows, R.id.tv_content_num).subList(0, 2));
        View row = scrollTo(rows, "巷1");
        // The tap goes to the row's ll_main ancestor rather than to the text view that matched.
        while (row.getId() != R.id.ll_main) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The topic travels as a parcelable Topic under the key "topic_id", not as a plain id
        // string.
        Topic topic = waitForStart(set, ContentListActivity.class).getParcelableExtra("topic_id");
        assertEquals(lane, topic.getId());
        assertEquals("巷1", topic.getTitle());
    }

    /** A hot topic's posts; load more brings page 2; the fab shows the post buttons. */
    @Test
    public void hotTopicPostsLoadTheNextPageAndOfferPosting() {
        User me = register("13900000001", "pw123456");
        String topic = createTopic(me, "鼓浪屿");
        // Twelve posts give a first page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            addPost(me, topic, "第" + i + "条", 0);
        }
        View find = openFind(me);
        MainActivity main = MainActivity.instance;
        ListView hot = find.findViewById(R.id.lv_hot);
        // The two rows are the hot-pictures entry and the single topic.
        waitUntil(() -> data(hot).getCount() == 2);
        scrollTo(hot, "    鼓浪屿").performClick();
        HotContentListActivity posts = start(HotContentListActivity.class, waitForStart(main, HotContentListActivity.class));

        ListView list = posts.findViewById(R.id.lv_content);
        waitUntil(() -> data(list).getCount() == 10);
        // Newest first, so the last post added leads the list.
        assertEquals("第12条", texts(list, R.id.tv_conetent).get(0));
        loadMore(list);
        waitUntil(() -> data(list).getCount() >= 12);
        List<String> shown = texts(list, R.id.tv_conetent);
        // A set of twelve distinct texts shows that page 2 repeats nothing from page 1.
        assertEquals(12, new HashSet<>(shown).size());
        assertEquals("第1条", shown.get(11));
        loadMore(list);
        waitUntil(() -> "没有更多数据".equals(lastToast()));

        View text = posts.findViewById(R.id.iv_text), picture = posts.findViewById(R.id.iv_img);
        assertFalse(text.isShown() || picture.isShown());
        posts.findViewById(R.id.fab).performClick();
        assertTrue(text.isShown() && picture.isShown());
        picture.performClick();
        Intent up = waitForStart(posts, UpShowActivity.class);
        assertEquals(topic, up.getStringExtra("topic_id"));
        // The picture button sends flag=true, while the text button sends no flag at all.
        assertTrue(up.getBooleanExtra("flag", false));
        text.performClick();
        assertFalse(waitForStart(posts, UpShowActivity.class).hasExtra("flag"));

        // the title bar offers the topic's detail; there is nothing to share here
        assertFalse(posts.findViewById(R.id.iv_share).isShown());
        posts.findViewById(R.id.iv_detail).performClick();
        Intent intent = waitForStart(posts, TopicDetailActivity.class);
        assertEquals(topic, intent.getStringExtra("topic_id"));
        TopicDetailActivity detail = start(TopicDetailActivity.class, intent);
        // The detail screen's title is filled only after its request answers, hence the wait.
        waitUntil(() -> "鼓浪屿".equals(((TextView) detail.findViewById(R.id.title_center_text)).getText().toString()));
    }

    /** The hot header opens the month's top pictures; a row opens the post. */
    @Test
    public void monthTopPicturesOpenFromTheCover() {
        User me = register("13900000001", "pw123456");
        User cat = register("13900000002", "pw123456");
        call(UrlConfig.UPDATE_USERINFO, cat.token, "entity.nickname", "海边的猫");
        String topic = createTopic(me, "鼓浪屿");
        addPost(me, topic, "普通", 1);
        String best = addPost(cat, topic, "最好", 1);
        call(UrlConfig.PRISE_AND_CANCEL, me.token, "entity.article.id", best);

        View find = openFind(me);
        MainActivity main = MainActivity.instance;
        ListView hot = find.findViewById(R.id.lv_hot);
        waitUntil(() -> findText(hot, "海边的猫    占领了封面") != null);
        View header = findText(hot, "海边的猫    占领了封面");
        // Climbing until the parent is the list itself gives the header view the list holds
        // directly, which is what receives the click.
        while (header.getParent() != hot) {
            header = (View) header.getParent();
        }
        header.performClick();
        MouthMaxActivity month = start(MouthMaxActivity.class, waitForStart(main, MouthMaxActivity.class));

        LocalDate today = LocalDate.now();
        waitUntil(() -> findText(month.getWindow().getDecorView(),
                today.format(DateTimeFormatter.ofPattern("yyyy年MM月脸谱"))) != null);
        ListView rows = month.findViewById(R.id.lv_mouth);
        String day = today.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
        // Two posts have pictures, but the test expects exactly one row, dated today.
        assertEquals(List.of(day), texts(rows, R.id.tv_time));
        waitUntil(() -> findText(rows, day) != null);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The post travels as a parcelable Content under the key "key".
        Content post = waitForStart(month, ContentDetailActivity.class).getParcelableExtra("key");
        assertEquals(best, post.getId());
    }

    /** No picture this month keeps the plain title; a hot topic with no posts shows the tip. */
    @Test
    public void emptyListsKeepTheirPlaceholders() {
        User me = register("13900000001", "pw123456");
        String topic = createTopic(me, "空话题");

        // Started with no extras and with no pictures this month, the screen is expected to keep
        // its plain "城市脸谱" title.
        MouthMaxActivity month = start(MouthMaxActivity.class, null);
        waitUntil(() -> data(month.findViewById(R.id.lv_mouth)) != null);
        assertEquals(0, data(month.findViewById(R.id.lv_mouth)).getCount());
        assertEquals("城市脸谱", ((TextView) month.findViewById(R.id.title_center_text)).getText().toString());

        HotContentListActivity posts = start(HotContentListActivity.class, new Intent().putExtra("topic_id", topic));
        // ll_tip appears only after the empty answer arrives, and it takes the list's place.
        waitUntil(() -> posts.findViewById(R.id.ll_tip).isShown());
        assertFalse(posts.findViewById(R.id.lv_content).isShown());
    }

    /** The hot banner screen, which nothing starts, opens with its list. */
    @Test
    public void hotBannerScreenOpens() {
        HotBannerActivity banner = start(HotBannerActivity.class, null);
        // No backend data is seeded here; the check only needs the list view and the "热门" title.
        assertTrue(banner.findViewById(R.id.lv_hot_banner).isShown());
        assertTrue(findText(banner.getWindow().getDecorView(), "热门").isShown());
    }

    /** The guide pans its picture, a tap (logged out) opens the hot wall, and panning stops when destroyed. */
    @Test
    public void guideTapOpensHotWallAndStopsPanningWhenDestroyed() {
        // frames only as the clock moves: otherwise Robolectric plays the whole pan at once
        ShadowChoreographer.setPaused(true);
        // launch returns the controller so the test can later drive pause, stop and destroy
        // itself.
        ActivityController<StartUpAcitivity> controller = launch(StartUpAcitivity.class, null);
        StartUpAcitivity guide = controller.get();
        ImageView picture = guide.findViewById(R.id.img_load_bg);
        Matrix first = panned(picture);
        // Two readings half a second apart differ while the pan runs.
        assertNotEquals(first, panned(picture));

        guide.findViewById(R.id.ll_main).performClick();
        assertEquals(HotPictureActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // When it opens the next screen, the guide finishes itself.
        assertTrue(guide.isFinishing());
        controller.pause().stop().destroy();
        Matrix last = panned(picture);
        // After destroy, two readings half a second apart must match, meaning no further frames
        // move the picture.
        assertEquals(last, panned(picture));
    }

    /** Signed in, the guide opens the main screen instead. */
    @Test
    public void guideOpensMainScreenWhenSignedIn() {
        // signIn stores the phone and password and finishes its activities, so the guide starts on
        // its own.
        signIn(register("13900000001", "pw123456"));
        StartUpAcitivity guide = start(StartUpAcitivity.class, null);
        guide.findViewById(R.id.ll_main).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in, opens the main screen and taps its Find tab; answers the tab's view. */
    private static View openFind(User user) {
        signIn(user);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_tab_find).performClick();
        // The Find tab's fragment is looked up by its tag "find".
        View find = main.getFragmentManager().findFragmentByTag("find").getView();
        // The hot list view appears only after the fragment has inflated its layout, hence the
        // wait.
        waitUntil(() -> find.findViewById(R.id.lv_hot) != null);
        return find;
    }

    /** The picture's matrix after another half second of panning. */
    private static Matrix panned(ImageView picture) {
        // step() moves SystemClock 5 ms at a time and waitUntil runs 20 steps per round, so 500 ms
        // of uptime takes about five rounds.
        long end = SystemClock.uptimeMillis() + 500;
        waitUntil(() -> SystemClock.uptimeMillis() >= end);
        // The matrix is copied so the returned value stays as it was at this moment.
        return new Matrix(picture.getImageMatrix());
    }

    /** The slide of the banner whose tag is this index, once the pager has added it. */
    private static View slide(ViewGroup pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Boxing the index lets equals compare it with the tag; a null tag or a tag of another
            // type never matches.
            if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        // Null means the pager has not added that slide yet, so callers wait on this.
        return null;
    }

    /** Scrolls to the list's end and taps its "查看更多" footer. */
    private static void loadMore(ListView list) {
        // ListView.getCount includes header and footer views, so the last position is the footer.
        list.setSelection(list.getCount() - 1);
        // The footer must also be shown, not just present, before it is tapped.
        waitUntil(() -> findText(list, "查看更多") != null && findText(list, "查看更多").isShown());
        findText(list, "查看更多").performClick();
    }

    /** Scrolls the list down, as a finger does, until a row shows this text; answers that text's view. */
    private static TextView scrollTo(ListView list, String text) {
        waitUntil(() -> {
            if (findText(list, text) == null) {
                // Each check scrolls half the list's height, and waitUntil fails the test after 10
                // s if the text never appears.
                list.scrollListBy(list.getHeight() / 2);
            }
            return findText(list, text) != null;
        });
        return findText(list, text);
    }

    /** The list's own rows, without its header and footer views. */
    private static ListAdapter data(ListView list) {
        ListAdapter a = list.getAdapter();
        // When header or footer views are added, the list wraps its adapter, and the wrapped one
        // holds only the data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The text each row of the list shows in the view with this id. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = data(list);
        for (int i = 0; i < a.getCount(); i++) {
            // Passing no convert view builds a fresh row for every position, including rows off
            // screen, so all 11 recommended topics are read even when only a few are visible.
            View row = a.getView(i, null, list);
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }
}
