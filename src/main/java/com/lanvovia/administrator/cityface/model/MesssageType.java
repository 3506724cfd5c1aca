package com.lanvovia.administrator.cityface.model;

/**
 * A message summary: the comment and praise counters and each chat row of the message list.
 * Sender, senderId, headImgUrl and Content come from ChatList.
 */
public class MesssageType extends ChatList {
    private int readTimes;// 未读数
    private String msgTime;// 显示的时间
    private int pageCount;// 总页数

    public int getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public int getPageCount() {
        return pageCount;
    }
}
