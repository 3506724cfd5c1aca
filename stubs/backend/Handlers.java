// Replacement for the app's backend server, written for this project: one handler per endpoint.
package backend;

import backend.Store.Article;
import backend.Store.Comment;
import backend.Store.Image;
import backend.Store.Notice;
import backend.Store.Session;
import backend.Store.Topic;
import backend.Store.User;
import com.lanvovia.administrator.cityface.config.UrlConfig;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * The endpoints of UrlConfig over one Store. Each handler returns the JSON object to send, or
 * throws Fail for a business error (isSuccess false). Lists are newest first, 10 to a page.
 */
final class Handlers {

    /** Relative path of the image download (not a UrlConfig constant: the app gets it in URLs). */
    static final String IMAGE = "image";
    static final int PAGE = 10;
    static final String SESSION_EXPIRED = "Session已失效，请重新登录";
    static final Logger LOG = Logger.getLogger("backend");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A parsed request: form or multipart fields, files, the token header; newToken is sent back. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String token, newToken;

        /** The value of a field, "" when absent or sent as a bare name. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    final Store db;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Handlers(Store db) {
        this.db = db;
        // 账号
        routes.put(UrlConfig.LONGING, this::login);
        routes.put(UrlConfig.LOGING_BY_OTHER, this::loginByOther);
        routes.put(UrlConfig.REGIST, this::regist);
        routes.put(UrlConfig.SEND_CODE, this::sendCode);
        routes.put(UrlConfig.FIND_PASSSWORD, this::findPassword);
        routes.put(UrlConfig.UPDATE_PASSWORD, this::updatePassword);
        routes.put(UrlConfig.Exit, this::exit);
        // 个人资料 (UPDATE_USERINFO / UPDATE_USER_INFO and UPLOAD_HEADIMG / UPDATE_IMG share a path)
        routes.put(UrlConfig.UPDATE_USERINFO, this::updateUserInfo);
        routes.put(UrlConfig.UPDATE_USER_INFO, this::updateUserInfo);
        routes.put(UrlConfig.SEARCH_USER_INFO, this::searchUserInfo);
        routes.put(UrlConfig.SEARCH_NUMBERS, this::searchNumbers);
        routes.put(UrlConfig.UPLOAD_HEADIMG, this::upload);
        routes.put(UrlConfig.UPDATE_IMG, this::upload);
        // 话题
        routes.put(UrlConfig.CREATE_TOPIC, this::createTopic);
        routes.put(UrlConfig.UPDATE_TOPIC, this::updateTopic);
        routes.put(UrlConfig.SERCH_TOPIC_INFO, this::topicInfo);
        routes.put(UrlConfig.SEARCH_HOME_TOPIC, this::homeTopics);
        routes.put(UrlConfig.RECOMMEND_TOPIC, this::recommendTopics);
        routes.put(UrlConfig.MY_SEARCH_TOPIC, this::myTopics);
        routes.put(UrlConfig.SERCH_BANNER_SUBJECTS, this::bannerSubjects);
        routes.put(UrlConfig.FLOW_SUBJECT, this::follow);
        routes.put(UrlConfig.FLOW_CANCEL_SUBJECT, this::cancelFollow);
        routes.put(UrlConfig.SEARCH_FOLLOWER, this::followers);
        // 动态
        routes.put(UrlConfig.ADD_ARTICLE_USER, this::addArticle);
        routes.put(UrlConfig.SERCH_ARTICLE, this::articleById);
        routes.put(UrlConfig.SEARCH_ARTICLE, this::latestArticles);
        routes.put(UrlConfig.SEARCH_ARTICLE_SUBJECT, this::topicArticles);
        routes.put(UrlConfig.MY_SEARCH_CONTENT, this::userArticles);
        routes.put(UrlConfig.DEL_CONTENT, this::delArticle);
        routes.put(UrlConfig.DEL_ARTICLE_SUBJECT, this::delArticleFromTopic);
        // 赞和评论
        routes.put(UrlConfig.PRISE_AND_CANCEL, this::praise);
        routes.put(UrlConfig.SEARCH_PRISER, this::praisers);
        routes.put(UrlConfig.GET_COMMENT, this::comments);
        routes.put(UrlConfig.ADD_COMMENT, this::addComment);
        routes.put(UrlConfig.DEL_COMMENT, this::delComment);
        // 消息
        routes.put(UrlConfig.SEARCH_MESSAGE_LIST, this::messageList);
        routes.put(UrlConfig.SEND_COMMEND_PRAISE, this::notices);
        routes.put(UrlConfig.DEL_CHAT_ITEM, this::delChat);
        routes.put(UrlConfig.SEND_CHAT, this::sendChat);
        routes.put(UrlConfig.RECEIVE_CHAT, this::receiveChat);
        // 发现 (HOT_USER is never called by the app)
        routes.put(UrlConfig.HOT_SYSTEM, this::hotSystem);
        routes.put(UrlConfig.HOT_CONTENT, this::hotContent);
        routes.put(UrlConfig.MAX_IMG_LIST, this::monthMax);
    }

    // ---------------------------------------------------------------- 账号

    Object login(Req r) {
        User u = db.byTel(r.p("entity.telphone"));
        if (u == null || !u.password.equals(r.p("entity.password"))) throw new Fail("手机号或密码错误");
        return signIn(r, u);
    }

    Object loginByOther(Req r) {
        String openId = r.p("entity.openId");
        if (openId.isEmpty()) throw new Fail("缺少第三方账号");
        User u = db.users.values().stream().filter(x -> openId.equals(x.openId)).findFirst().orElse(null);
        if (u == null) {
            u = db.newUser();
            u.openId = openId;
            u.otherUserType = r.p("entity.otherUserType");
            u.nickname = r.p("entity.nickname");
        }
        return signIn(r, u);
    }

    Object regist(Req r) {
        String tel = r.p("entity.telphone"), password = r.p("entity.password");
        if (tel.isEmpty() || password.isEmpty()) throw new Fail("请输入手机号和密码");
        if (db.byTel(tel) != null) throw new Fail("该手机号已注册");
        useCode(tel, r.p("captcha"));
        User u = db.newUser();
        u.tel = tel;
        u.password = password;
        u.city = r.p("cityName");
        return signIn(r, u);
    }

    Object sendCode(Req r) {
        String tel = r.p("telPhone");
        if (tel.isEmpty()) throw new Fail("请输入手机号");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        db.codes.put(tel, code);
        // 没有短信网关：验证码写进日志
        LOG.info("SMS code for " + tel + ": " + code);
        return ok();
    }

    Object findPassword(Req r) {
        String tel = r.p("telPhone"), password = r.p("password");
        User u = db.byTel(tel);
        if (u == null) throw new Fail("该手机号未注册");
        if (password.isEmpty()) throw new Fail("请输入新密码");
        useCode(tel, r.p("captcha"));
        u.password = password;
        return ok();
    }

    Object updatePassword(Req r) {
        User u = me(r);
        if (!u.password.equals(r.p("oldPassword"))) throw new Fail("原密码错误");
        if (r.p("newPassword").isEmpty()) throw new Fail("请输入新密码");
        u.password = r.p("newPassword");
        return ok();
    }

    Object exit(Req r) {
        // 令牌已失效时也算退出成功
        db.tokens.remove(r.token);
        return ok();
    }

    private Object signIn(Req r, User u) {
        r.newToken = UUID.randomUUID().toString().replace("-", "");
        db.tokens.put(r.newToken, u.id);
        return ok("resultData", map("id", u.id, "nickname", u.nickname, "sex", u.sex,
                        "description", u.introduce, "telphone", u.tel),
                "imageUrl", url(u.head), "imageUrlId", u.head, "personalUrl", url(u.cover));
    }

    private void useCode(String tel, String code) {
        if (code.isEmpty() || !code.equals(db.codes.get(tel))) throw new Fail("验证码错误");
        db.codes.remove(tel);
    }

    // ---------------------------------------------------------------- 个人资料

    Object updateUserInfo(Req r) {
        User u = me(r);
        if (!r.p("entity.nickname").isEmpty()) u.nickname = r.p("entity.nickname");   // "" = 不改
        u.sex = r.p("entity.sex");
        u.introduce = r.p("entity.introduce");
        return ok();
    }

    /** Bare OtherUserInfo, no envelope. */
    Object searchUserInfo(Req r) {
        User u = db.users.get(r.p("customerId"));
        if (u == null) return map();
        return map("nickname", u.nickname, "imageUrl", url(u.head), "imageUrlId", u.head,
                "personalUrl", url(u.cover), "personalUrlId", u.cover, "introduce", u.introduce);
    }

    Object searchNumbers(Req r) {
        String id = r.p("customerId");
        return ok("sbujects", topicsOf(id).size(), "articles", articlesBy(id).size());
    }

    /** objectType headimg / personalimg: the user's avatar / cover; topicimg: a topic's cover;
     *  article: one more picture of an article. */
    Object upload(Req r) {
        User u = me(r);
        byte[] data = r.files.get("uploadedFile");
        if (data == null || data.length == 0) throw new Fail("没有收到图片");
        String type = r.p("entity.objectType"), id = r.p("entity.objectId");
        String img = db.nextId();
        switch (type) {
            case "headimg":
            case "personalimg":
                if (!u.id.equals(id)) throw new Fail("只能修改自己的资料");
                if (type.equals("headimg")) u.head = img;
                else u.cover = img;
                break;
            case "topicimg":
                ownTopic(u, id).cover = img;
                break;
            case "article":
                Article a = article(id);
                if (!a.author.equals(u.id)) throw new Fail("只能给自己的动态上传图片");
                a.images.add(img);
                break;
            default:
                throw new Fail("不支持的图片类型");
        }
        Image image = new Image();
        image.data = data;
        image.type = sniff(data);
        db.images.put(img, image);
        return ok("imageUrl", url(img), "imageUrlId", img);
    }

    // ---------------------------------------------------------------- 话题

    Object createTopic(Req r) {
        User u = me(r);
        if (r.p("entity.title").isEmpty()) throw new Fail("请输入话题名称");
        Topic t = new Topic();
        t.id = db.nextId();
        t.title = r.p("entity.title");
        t.content = r.p("entity.content");
        t.creator = u.id;
        t.active = db.seq;
        db.topics.put(t.id, t);
        db.markRead(u.id, t.id);
        return ok("resultData", t.id);
    }

    Object updateTopic(Req r) {
        ownTopic(me(r), r.p("entity.id")).content = r.p("entity.content");
        return ok();
    }

    Object topicInfo(Req r) {
        Topic t = db.topics.get(r.p("entity.id"));
        if (t == null) return ok("resultData", List.of());
        User v = viewer(r), creator = db.users.get(t.creator);
        List<Map<String, Object>> fans = new ArrayList<>();
        for (String id : newestFirst(t.follows.keySet())) {
            fans.add(map("followCustomerId", id, "followCustomerImgUrl", url(db.users.get(id).head)));
        }
        return ok("resultData", List.of(map("title", t.title, "content", t.content,
                "followTimes", t.follows.size(), "createCustomer", creator.nickname,
                "createCustomerId", t.creator, "customerImgUrl", url(creator.head),
                "isFollow", v != null && t.follows.containsKey(v.id) ? 1 : 0,
                "followCustomerImg", fans, "subjecterType", "")));
    }

    /** The topics the user created or follows, last active first, with unread counts. */
    Object homeTopics(Req r) {
        User u = me(r);
        List<Topic> list = db.topics.values().stream()
                .filter(t -> t.creator.equals(u.id) || t.follows.containsKey(u.id))
                .sorted(Comparator.comparingLong((Topic t) -> t.active).reversed())
                .collect(Collectors.toList());
        int unread = 0;
        for (Topic t : list) unread += unread(u, t);
        // 首页轮播：最新的图片（点开是最新动态）
        List<Map<String, Object>> banner = new ArrayList<>();
        for (Article a : pictures(newestFirst(db.articles.values()))) {
            if (banner.size() == 5) break;
            banner.add(map("bannerId", a.id, "bannerImgUrl", url(a.images.get(0))));
        }
        return all(list, t -> topic(t, u), "banner", banner, "indexTotal", unread);
    }

    /** The topics the user neither created nor follows, hottest first. */
    Object recommendTopics(Req r) {
        User v = viewer(r);
        List<Topic> list = db.topics.values().stream()
                .filter(t -> v == null || !t.creator.equals(v.id) && !t.follows.containsKey(v.id))
                .sorted(hot).collect(Collectors.toList());
        List<Map<String, Object>> banner = new ArrayList<>();
        for (String set : new String[]{"hot", "new"}) {
            String img = bannerSet(set).stream().map(this::picture).filter(x -> x != null)
                    .findFirst().orElse(null);
            if (img != null) banner.add(map("bannerId", set, "bannerImgUrl", url(img)));
        }
        return page(r, list, t -> topic(t, v), "banner", banner);
    }

    Object myTopics(Req r) {
        String id = r.p("customerId");
        return page(r, topicsOf(id), t -> myTopic(t, id));
    }

    Object bannerSubjects(Req r) {
        return all(bannerSet(r.p("entity.bannerSet.id")), t -> myTopic(t, null));
    }

    Object follow(Req r) {
        User u = me(r);
        Topic t = topic(r.p("subjectId"));
        if (!t.follows.containsKey(u.id)) {
            t.follows.put(u.id, ++db.seq);
            db.markRead(u.id, t.id);
        }
        return ok();
    }

    Object cancelFollow(Req r) {
        User u = me(r);
        topic(r.p("subjectId")).follows.remove(u.id);
        return ok();
    }

    Object followers(Req r) {
        Topic t = db.topics.get(r.p("subjectId"));
        List<String> ids = t == null ? List.of() : newestFirst(t.follows.keySet());
        return page(r, ids, id -> {
            User f = db.users.get(id);
            return map("followCustomerId", f.id, "followCustomerImgUrl", url(f.head),
                    "nickname", f.nickname, "content", f.introduce);
        });
    }

    // ---------------------------------------------------------------- 动态

    Object addArticle(Req r) {
        User u = me(r);
        Article a = new Article();
        a.id = db.nextId();
        a.seq = db.seq;
        a.author = u.id;
        a.content = r.p("entity.content");
        a.time = Store.now();
        Topic t = db.topics.get(r.p("subjectId"));     // 没有话题（热门图片墙）时不关联
        if (t != null) {
            a.topics.add(t.id);
            t.active = a.seq;
        }
        db.articles.put(a.id, a);
        return ok("articleId", a.id);
    }

    Object articleById(Req r) {
        Article a = db.articles.get(r.p("entity.id"));
        User v = viewer(r);
        return all(a == null ? List.of() : List.of(a), x -> content(x, v));
    }

    Object latestArticles(Req r) {
        User v = viewer(r);
        return page(r, newestFirst(db.articles.values()), a -> content(a, v));
    }

    /** A topic's articles; with flg=personnel only those of customerId. Page 1 marks them read. */
    Object topicArticles(Req r) {
        Topic t = db.topics.get(r.p("subjectId"));
        User v = viewer(r);
        if (t == null) return page(r, List.<Article>of(), a -> content(a, v));
        String only = r.p("flg").equals("personnel") ? r.p("customerId") : "";
        List<Article> list = newestFirst(db.articles.values()).stream()
                .filter(a -> a.topics.contains(t.id) && (only.isEmpty() || a.author.equals(only)))
                .collect(Collectors.toList());
        if (v != null && page(r) == 1) db.markRead(v.id, t.id);
        return page(r, list, a -> content(a, v), "createSubjecter", t.creator);
    }

    Object userArticles(Req r) {
        User v = viewer(r);
        return page(r, articlesBy(r.p("customerId")), a -> content(a, v));
    }

    Object delArticle(Req r) {
        User u = me(r);
        Article a = article(r.p("entity.id"));
        if (!a.author.equals(u.id)) throw new Fail("只能删除自己的动态");
        db.articles.remove(a.id);
        db.comments.values().removeIf(c -> c.article.equals(a.id));
        return ok();
    }

    Object delArticleFromTopic(Req r) {
        Topic t = ownTopic(me(r), r.p("entity.subject.id"));
        article(r.p("entity.article.id")).topics.remove(t.id);
        return ok();
    }

    // ---------------------------------------------------------------- 赞和评论

    /** Praises or takes the praise back; resultData says whether it is praised now. */
    Object praise(Req r) {
        User u = me(r);
        Article a = article(r.p("entity.article.id"));
        if (a.praises.remove(u.id) != null) {
            db.notices.removeIf(n -> n.type.equals("PRAISE") && n.sender.equals(u.id) && n.article.equals(a.id));
            return ok("resultData", false);
        }
        a.praises.put(u.id, ++db.seq);
        notice(a, u, "PRAISE", null, null);
        return ok("resultData", true);
    }

    Object praisers(Req r) {
        Article a = db.articles.get(r.p("articleId"));
        List<String> ids = a == null ? List.of() : newestFirst(a.praises.keySet());
        return page(r, ids, id -> {
            User p = db.users.get(id);
            return map("praiseImgUrl", url(p.head), "CustomerId", p.id, "nickname", p.nickname,
                    "content", p.introduce);
        });
    }

    Object comments(Req r) {
        String article = r.p("entity.article.id");
        List<Comment> list = newestFirst(db.comments.values()).stream()
                .filter(c -> c.article.equals(article)).collect(Collectors.toList());
        return all(list, c -> {
            User w = db.users.get(c.author);
            return map("id", c.id, "customer", w.nickname, "headImgUrl", url(w.head),
                    "content", c.content, "commentTime", c.time);
        });
    }

    Object addComment(Req r) {
        User u = me(r);
        Article a = article(r.p("entity.article.id"));
        if (r.p("entity.content").isEmpty()) throw new Fail("请输入评论内容");
        Comment c = new Comment();
        c.id = db.nextId();
        c.article = a.id;
        c.author = u.id;
        c.content = r.p("entity.content");
        c.time = Store.now();
        db.comments.put(c.id, c);
        notice(a, u, "COMMENT", c.id, c.content);
        return ok("commentId", c.id);
    }

    Object delComment(Req r) {
        User u = me(r);
        Comment c = db.comments.get(r.p("entity.id"));
        if (c == null) throw new Fail("评论不存在");
        Article a = db.articles.get(c.article);
        if (!c.author.equals(u.id) && (a == null || !a.author.equals(u.id))) throw new Fail("不能删除别人的评论");
        db.comments.remove(c.id);
        db.notices.removeIf(n -> c.id.equals(n.comment));
        return ok();
    }

    // ---------------------------------------------------------------- 消息

    Object messageList(Req r) {
        User u = me(r);
        int comments = unreadNotices(u, "COMMENT"), praises = unreadNotices(u, "PRAISE"), chats = 0;
        List<Session> sessions = newestFirst(db.chats.getOrDefault(u.id, Map.of()).values());
        for (Session s : sessions) chats += s.unread;
        Object messages = page(r, sessions, s -> {
            User o = db.users.get(s.other);
            // MesssageType = ChatList (Content, creatTime) + readTimes, msgTime
            return map("senderId", s.other, "sender", o == null ? "" : o.nickname,
                    "headImgUrl", o == null ? null : url(o.head), "Content", s.content,
                    "msgTime", s.time, "creatTime", s.time, "readTimes", s.unread);
        }).get("resultData");
        return ok("total", comments + praises + chats, "commemts", map("readTimes", comments),
                "praise", map("readTimes", praises), "messages", messages);
    }

    /** The comment or praise notices of the user (entity.msgType); reading them marks them read. */
    Object notices(Req r) {
        User u = me(r);
        String type = r.p("entity.msgType");
        List<Notice> list = newestFirst(db.notices).stream()
                .filter(n -> n.receiver.equals(u.id) && n.type.equals(type)).collect(Collectors.toList());
        Map<String, Object> out = page(r, list, n -> {
            User s = db.users.get(n.sender);
            Article a = db.articles.get(n.article);
            return map("sender", s.nickname, "senderId", s.id, "headImgUrl", url(s.head),
                    "creatTime", n.time, "commentContent", n.text,
                    "articleUrl", a == null || a.images.isEmpty() ? null : url(a.images.get(0)),
                    "ArticleContent", a == null ? "" : a.content, "articleId", a == null ? "" : a.id);
        });
        for (Notice n : list) n.read = true;
        return out;
    }

    /** A private message to entity.receiver.id: the last line of both sides' sessions, unread for
     *  the receiver and kept until the receiver fetches it; sending reads what the sender had from
     *  the receiver. Answers the line as sent (ChatList: Content, creatTime). */
    Object sendChat(Req r) {
        User u = me(r), to = db.users.get(r.p("entity.receiver.id"));
        if (to == null || to == u) throw new Fail("用户不存在");
        if (r.p("entity.content").isEmpty()) throw new Fail("请输入消息内容");
        Session s = chatLine(to.id, u.id, r.p("entity.content"));
        s.unread++;
        chatLine(u.id, to.id, r.p("entity.content")).unread = 0;
        Map<String, Object> line = map("senderId", u.id, "Content", s.content, "creatTime", s.time);
        s.lines.add(line);
        return ok("resultData", line);
    }

    /** The lines entity.sender.id sent the user that were not fetched yet, oldest first; fetching
     *  them reads the session. */
    Object receiveChat(Req r) {
        User u = me(r);
        Session s = db.chats.getOrDefault(u.id, Map.of()).get(r.p("entity.sender.id"));
        List<Map<String, Object>> lines = new ArrayList<>();
        if (s != null) {
            lines.addAll(s.lines);
            s.lines.clear();
            s.unread = 0;
        }
        return ok("resultData", lines);
    }

    private Session chatLine(String owner, String other, String content) {
        Map<String, Session> sessions = db.chats.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        Session s = sessions.remove(other);     // put again: the newest session is last
        if (s == null) {
            s = new Session();
            s.other = other;
        }
        s.content = content;
        s.time = Store.now();
        sessions.put(other, s);
        return s;
    }

    Object delChat(Req r) {
        User u = me(r);
        db.chats.getOrDefault(u.id, new HashMap<>()).remove(r.p("entity.sender.id"));
        return ok("resultData", List.of());
    }

    // ---------------------------------------------------------------- 发现

    /** Row 0 is the hot picture wall, then the hottest topics; maxImages = the month's cover. */
    Object hotSystem(Req r) {
        List<Article> hot = hotPictures();
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(map("id", "hot", "content", "热门图片", "praiseTimes", praises(hot),
                "hotImgUrl", hot.isEmpty() ? null : url(hot.get(0).images.get(0)), "articleImages", thumbs(hot)));
        for (Topic t : bannerSet("hot")) {
            rows.add(map("id", t.id, "content", t.title, "praiseTimes", praises(articlesIn(t)),
                    "hotImgUrl", url(picture(t)), "articleImages", thumbs(articlesIn(t))));
        }
        List<Map<String, Object>> month = monthPictures();
        Map<String, Object> cover = null;
        for (Map<String, Object> m : month) {
            if (cover == null || (int) m.get("praiseTimes") > (int) cover.get("praiseTimes")) cover = m;
        }
        return ok("resultData", rows, "maxImages", cover);
    }

    /** flg=hot: pictures by praise; findHotId: the articles of that hot row; both paged. */
    Object hotContent(Req r) {
        User v = viewer(r);
        String hotId = r.p("findHotId");
        if (hotId.isEmpty()) return page(r, hotPictures(), a -> content(a, v));
        Topic t = db.topics.get(hotId);
        List<Article> list = hotId.equals("hot") ? hotPictures() : t == null ? List.of() : articlesIn(t);
        return page(r, list, a -> content(a, v));
    }

    Object monthMax(Req r) {
        return ok("resultData", monthPictures());
    }

    // ---------------------------------------------------------------- 查询

    /** Hot topics: most posts + praises first, then most followers, then last active. */
    private final Comparator<Topic> hot = Comparator.comparingInt((Topic t) -> articlesIn(t).size() + praises(articlesIn(t)))
            .thenComparingInt(t -> t.follows.size()).thenComparingLong(t -> t.active).reversed();

    /** The topics behind a banner: "hot" = hottest topics with posts, "new" = last active. */
    private List<Topic> bannerSet(String id) {
        List<Topic> all = new ArrayList<>(db.topics.values());
        if (id.equals("hot")) {
            all.removeIf(t -> articlesIn(t).isEmpty());
            all.sort(hot);
        } else if (id.equals("new")) {
            all.sort(Comparator.comparingLong((Topic t) -> t.active).reversed());
        } else {
            return List.of();
        }
        return all.subList(0, Math.min(PAGE, all.size()));
    }

    /** The topics a user created or posted in. */
    private List<Topic> topicsOf(String user) {
        List<Article> mine = articlesBy(user);
        return db.topics.values().stream()
                .filter(t -> t.creator.equals(user) || mine.stream().anyMatch(a -> a.topics.contains(t.id)))
                .sorted(Comparator.comparingLong((Topic t) -> t.active).reversed())
                .collect(Collectors.toList());
    }

    private List<Article> articlesBy(String user) {
        return newestFirst(db.articles.values()).stream().filter(a -> a.author.equals(user)).collect(Collectors.toList());
    }

    private List<Article> articlesIn(Topic t) {
        return newestFirst(db.articles.values()).stream().filter(a -> a.topics.contains(t.id)).collect(Collectors.toList());
    }

    /** Articles with pictures, most praised first. */
    private List<Article> hotPictures() {
        List<Article> list = pictures(newestFirst(db.articles.values()));
        list.sort(Comparator.comparingInt((Article a) -> a.praises.size()).reversed());
        return list;
    }

    /** For each day of this month that has pictures (newest day first), its most praised picture. */
    private List<Map<String, Object>> monthPictures() {
        String month = Store.now().substring(0, 7);
        Map<String, Article> best = new LinkedHashMap<>();
        for (Article a : hotPictures()) {
            if (a.time.startsWith(month)) best.putIfAbsent(a.time.substring(0, 10), a);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        best.entrySet().stream().sorted(Map.Entry.<String, Article>comparingByKey().reversed()).forEach(e -> {
            Article a = e.getValue();
            User w = db.users.get(a.author);
            out.add(map("everyday", e.getKey(), "maxImgUrl", url(a.images.get(0)), "customerId", w.id,
                    "nickname", w.nickname, "articleId", a.id, "customerImgUrl", url(w.head),
                    "praiseTimes", a.praises.size()));
        });
        return out;
    }

    /** A topic's picture: its cover, else the newest picture posted in it. */
    private String picture(Topic t) {
        if (t.cover != null) return t.cover;
        List<Article> list = pictures(articlesIn(t));
        return list.isEmpty() ? null : list.get(0).images.get(0);
    }

    private int unread(User u, Topic t) {
        long seen = db.reads.getOrDefault(u.id, Map.of()).getOrDefault(t.id, 0L);
        int n = (int) articlesIn(t).stream().filter(a -> a.seq > seen && !a.author.equals(u.id)).count();
        return n == 27717 ? 27716 : n;      // 27717 是客户端的特殊值
    }

    private int unreadNotices(User u, String type) {
        return (int) db.notices.stream().filter(n -> n.receiver.equals(u.id) && n.type.equals(type) && !n.read).count();
    }

    private void notice(Article a, User sender, String type, String comment, String text) {
        if (a.author.equals(sender.id)) return;
        Notice n = new Notice();
        n.receiver = a.author;
        n.sender = sender.id;
        n.type = type;
        n.article = a.id;
        n.comment = comment;
        n.text = text;
        n.time = Store.now();
        db.notices.add(n);
    }

    // ---------------------------------------------------------------- JSON

    private Map<String, Object> content(Article a, User v) {
        User w = db.users.get(a.author);
        List<Map<String, Object>> images = new ArrayList<>(), praisers = new ArrayList<>();
        for (String img : a.images) images.add(map("imageUrl", url(img), "imageUrlId", img));
        for (String id : newestFirst(a.praises.keySet())) {
            praisers.add(map("praiseImgUrl", url(db.users.get(id).head), "CustomerId", id));
        }
        return map("id", a.id, "content", a.content, "publishTime", a.time, "praiseTimes", a.praises.size(),
                "shareTimes", 0, "commentTimes", db.comments.values().stream().filter(c -> c.article.equals(a.id)).count(),
                "nickname", w.nickname, "headImgUrl", url(w.head), "customerId", w.id,
                "praiseAndShare", v != null && a.praises.containsKey(v.id) ? 1 : 0,
                "images", images, "praiseImg", praisers);
    }

    private Map<String, Object> topic(Topic t, User v) {
        List<Article> list = articlesIn(t);
        return map("id", t.id, "title", t.title, "customer", db.users.get(t.creator).nickname,
                "noReadNum", v == null ? 0 : unread(v, t),
                "maxArticleTime", list.isEmpty() ? null : list.get(0).time,
                "subjectImgUrl", t.cover == null ? "" : url(t.cover), "articleImages", thumbs(list),
                "followTimes", t.follows.size(), "isFollow", v != null && t.follows.containsKey(v.id) ? 1 : 0);
    }

    /** MyTopic; articles = the user's articles in the topic, or all when user is null. */
    private Map<String, Object> myTopic(Topic t, String user) {
        long n = articlesIn(t).stream().filter(a -> user == null || a.author.equals(user)).count();
        return map("id", t.id, "title", t.title, "customer", db.users.get(t.creator).nickname,
                "articles", n, "subjectImgUrl", t.cover == null ? "" : url(t.cover));
    }

    /** Up to 8 thumbnails: the first picture of each article. */
    private List<Map<String, Object>> thumbs(List<Article> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Article a : pictures(list)) {
            if (out.size() == 8) break;
            out.add(map("articleImgUrl", url(a.images.get(0)), "articleId", a.id));
        }
        return out;
    }

    // ---------------------------------------------------------------- 工具

    User viewer(Req r) {
        String id = r.token == null ? null : db.tokens.get(r.token);
        return id == null ? null : db.users.get(id);
    }

    User me(Req r) {
        User u = viewer(r);
        if (u == null) throw new Fail(SESSION_EXPIRED);
        return u;
    }

    private Topic topic(String id) {
        Topic t = db.topics.get(id);
        if (t == null) throw new Fail("话题不存在");
        return t;
    }

    private Topic ownTopic(User u, String id) {
        Topic t = topic(id);
        if (!t.creator.equals(u.id)) throw new Fail("只有话题发起人可以修改");
        return t;
    }

    private Article article(String id) {
        Article a = db.articles.get(id);
        if (a == null) throw new Fail("此动态已删除");
        return a;
    }

    private static List<Article> pictures(List<Article> list) {
        return list.stream().filter(a -> !a.images.isEmpty()).collect(Collectors.toList());
    }

    private static int praises(List<Article> list) {
        return list.stream().mapToInt(a -> a.praises.size()).sum();
    }

    /** Insertion order reversed (everything is stored oldest first). */
    private static <T> List<T> newestFirst(Collection<T> c) {
        List<T> list = new ArrayList<>(c);
        Collections.reverse(list);
        return list;
    }

    static String url(String image) {
        return image == null ? null : UrlConfig.BASE_IP + IMAGE + "?id=" + image;
    }

    static String sniff(byte[] b) {
        String head = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u00ff\u00d8")) return "image/jpeg";
        if (head.startsWith("\u0089PNG")) return "image/png";
        if (head.startsWith("GIF8")) return "image/gif";
        if (head.startsWith("RIFF") && head.startsWith("WEBP", 8)) return "image/webp";
        if (head.startsWith("BM")) return "image/bmp";
        return "application/octet-stream";
    }

    private static int page(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.p("entityQuery.paging.page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** One page of items, each with pageCount = the number of pages. */
    private static <T> Map<String, Object> page(Req r, List<T> items, Function<T, Map<String, Object>> f, Object... extras) {
        int pages = Math.max(1, (items.size() + PAGE - 1) / PAGE), from = (page(r) - 1) * PAGE;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i < Math.min(items.size(), from + PAGE); i++) {
            Map<String, Object> m = f.apply(items.get(i));
            m.put("pageCount", pages);
            out.add(m);
        }
        Map<String, Object> res = ok(extras);
        res.put("resultData", out);
        return res;
    }

    /** The whole list as one page. */
    private static <T> Map<String, Object> all(List<T> items, Function<T, Map<String, Object>> f, Object... extras) {
        Map<String, Object> res = ok(extras);
        res.put("resultData", items.stream().map(x -> {
            Map<String, Object> m = f.apply(x);
            m.put("pageCount", 1);
            return m;
        }).collect(Collectors.toList()));
        return res;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("isSuccess", true);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
