/*
 * Holds one followed user: id, avatar URL, nickname, the followed content, and a count of further
 * follows; every field has a plain setter and getter.
 */
package com.lanvovia.administrator.cityface.model;

public class Follower {
    private String followCustomerId;            // 被关注用户id
    private String followCustomerImgUrl;        // 头像url地址
    private String nickname;                    // 被关注用户昵称
    private String content;                     // 所关注的内容
    /**
     * The count is sent with each item rather than once per response, like the pageCount carried
     * by each praise message.
     */
    private int pageCount;                      // 更多关注总数

    public void setFollowCustomerImgUrl(String followCustomerImgUrl) {
        this.followCustomerImgUrl = followCustomerImgUrl;
    }

    public void setFollowCustomerId(String followCustomerId) {
        this.followCustomerId = followCustomerId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getFollowCustomerImgUrl() {
        return followCustomerImgUrl;
    }

    public String getFollowCustomerId() {
        return followCustomerId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public int getPageCount() {
        return pageCount;
    }
}
