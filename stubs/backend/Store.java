// Replacement for the app's backend server, written for this project: the data it keeps in memory.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server knows; a new Store is a server with no data. Ids come from one counter. */
final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        String id, tel, password, openId, otherUserType, city;
        String nickname = "", sex = "", introduce = "";
        String head, cover;                                         // 头像 / 个人封面 的图片id
    }

    static final class Topic {
        String id, title, content, creator, cover;
        long active;                                                // 最近一次创建或发表的序号
        final Map<String, Long> follows = new LinkedHashMap<>();    // 订阅者 -> 序号，先订阅的在前
    }

    static final class Article {
        String id, author, content, time;
        long seq;
        final List<String> images = new ArrayList<>();              // 图片id，按上传顺序
        final Set<String> topics = new LinkedHashSet<>();
        final Map<String, Long> praises = new LinkedHashMap<>();    // 点赞者 -> 序号，先赞的在前
    }

    static final class Comment {
        String id, article, author, content, time;
    }

    /** A comment or praise notice for the author of the article. */
    static final class Notice {
        String receiver, sender, type, article, comment, text, time;
        boolean read;
    }

    /** A chat session of a user with another user. */
    static final class Session {
        String other, content, time;
        int unread;
        final List<Map<String, Object>> lines = new ArrayList<>();  // 对方发来、还没取走的消息，先发的在前
    }

    static final class Image {
        byte[] data;
        String type;
    }

    long seq;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();             // token -> 用户id
    final Map<String, String> codes = new HashMap<>();              // 手机号 -> 验证码
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Article> articles = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Map<String, Session>> chats = new HashMap<>();    // 用户 -> 对方 -> 会话
    final Map<String, Map<String, Long>> reads = new HashMap<>();       // 用户 -> 话题 -> 已读到的序号
    final Map<String, Image> images = new HashMap<>();

    String nextId() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    User newUser() {
        User u = new User();
        u.id = nextId();
        users.put(u.id, u);
        return u;
    }

    User byTel(String tel) {
        for (User u : users.values()) {
            if (tel.equals(u.tel)) return u;
        }
        return null;
    }

    /** Marks every article so far as read in a topic for a user. */
    void markRead(String user, String topic) {
        reads.computeIfAbsent(user, k -> new HashMap<>()).put(topic, seq);
    }
}
