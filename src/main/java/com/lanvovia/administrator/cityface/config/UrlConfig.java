/*
 * Names every server endpoint as a relative path, grouped by feature. Callers pass one of these
 * constants, not a full address, to MyhttpClient.post together with a map of form parameters.
 */
package com.lanvovia.administrator.cityface.config;

/**
 * Server addresses. Every path is appended to BASE_IP as it stands, so the paths have no leading
 * slash. BASE_IP points at the backend replacement on this machine (stubs/backend).
 */
public class UrlConfig {

    /**
     * Ends with a slash because the paths start without one. For example, LONGING becomes BASE_IP
     * followed by user/login, with exactly one slash between them.
     */
    public static final String BASE_IP = "http://127.0.0.1:8765/api/";

    // 账号
    public static final String LONGING = "user/login";
    public static final String LOGING_BY_OTHER = "user/loginByOther";
    public static final String REGIST = "user/regist";
    public static final String SEND_CODE = "user/sendCode";
    public static final String FIND_PASSSWORD = "user/findPassword";
    public static final String UPDATE_PASSWORD = "user/updatePassword";
    public static final String Exit = "user/exit";

    // 个人资料
    public static final String UPDATE_USERINFO = "user/updateUserInfo";
    /**
     * Holds the same path as UPDATE_USERINFO, so code using either constant reaches the same
     * endpoint.
     */
    public static final String UPDATE_USER_INFO = "user/updateUserInfo";
    public static final String SEARCH_USER_INFO = "user/searchUserInfo";
    public static final String SEARCH_NUMBERS = "user/searchNumbers";
    public static final String UPLOAD_HEADIMG = "image/upload";
    /**
     * Holds the same path as UPLOAD_HEADIMG, so both names post to one upload endpoint.
     */
    public static final String UPDATE_IMG = "image/upload";

    // 话题
    public static final String CREATE_TOPIC = "subject/create";
    public static final String UPDATE_TOPIC = "subject/update";
    public static final String SERCH_TOPIC_INFO = "subject/searchInfo";
    public static final String SEARCH_HOME_TOPIC = "subject/searchHome";
    public static final String RECOMMEND_TOPIC = "subject/recommend";
    public static final String MY_SEARCH_TOPIC = "subject/mySearch";
    public static final String SERCH_BANNER_SUBJECTS = "banner/searchSubjects";
    /**
     * Following and cancelling a follow are two separate paths rather than one toggle, unlike
     * PRISE_AND_CANCEL below.
     */
    public static final String FLOW_SUBJECT = "subject/follow";
    public static final String FLOW_CANCEL_SUBJECT = "subject/cancelFollow";
    public static final String SEARCH_FOLLOWER = "subject/searchFollower";

    // 动态
    public static final String ADD_ARTICLE_USER = "article/add";
    public static final String SERCH_ARTICLE = "article/searchById";
    public static final String SEARCH_ARTICLE = "article/search";
    public static final String SEARCH_ARTICLE_SUBJECT = "article/searchBySubject";
    public static final String MY_SEARCH_CONTENT = "article/mySearch";
    public static final String DEL_CONTENT = "article/delete";
    public static final String DEL_ARTICLE_SUBJECT = "article/deleteFromSubject";

    // 赞和评论
    public static final String PRISE_AND_CANCEL = "praise/praiseAndCancel";
    public static final String SEARCH_PRISER = "praise/searchPriser";
    public static final String GET_COMMENT = "comment/list";
    public static final String ADD_COMMENT = "comment/add";
    public static final String DEL_COMMENT = "comment/delete";

    // 消息
    public static final String SEARCH_MESSAGE_LIST = "message/searchList";
    public static final String SEND_COMMEND_PRAISE = "message/commentPraise";
    public static final String DEL_CHAT_ITEM = "message/deleteChat";
    /**
     * ChatActivity posts here with entity.receiver.id and entity.content, and reads back a single
     * chat whose creation time it stores.
     */
    public static final String SEND_CHAT = "message/sendChat";
    /**
     * ChatActivity posts here with entity.sender.id set to the other user, and gets back a list of
     * that user's messages.
     */
    public static final String RECEIVE_CHAT = "message/receiveChat";

    // 发现
    public static final String HOT_SYSTEM = "hot/system";
    public static final String HOT_USER = "hot/user";
    public static final String HOT_CONTENT = "hot/content";
    public static final String MAX_IMG_LIST = "hot/maxImgList";
}
