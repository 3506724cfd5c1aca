/*
 * Models one hot topic: id, text, praise count, a cover image URL, and a list of article images.
 * Each article image is a URL paired with the id of the article it belongs to, and every field has
 * a plain setter and getter.
 */
package com.lanvovia.administrator.cityface.model;

import java.util.List;

public class HotTopic {
    private String id;//主题id
    private String content;//主题内容
    private int praiseTimes;//赞 数量
    private String hotImgUrl;//图片
    private List<ArticleImagesEntity> articleImages;//主题图片

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public void setHotImgUrl(String hotImgUrl) {
        this.hotImgUrl = hotImgUrl;
    }

    public void setArticleImages(List<ArticleImagesEntity> articleImages) {
        this.articleImages = articleImages;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public String getHotImgUrl() {
        return hotImgUrl;
    }

    /**
     * Returns the list exactly as it was set; it is null until setArticleImages is called or the
     * field is filled.
     */
    public List<ArticleImagesEntity> getArticleImages() {
        return articleImages;
    }

    /**
     * A static nested class, so it can be created, and filled by Gson, without a HotTopic
     * instance.
     */
    public static class ArticleImagesEntity {
        private String articleImgUrl;//图片Url地址
        private String articleId;//主题Id

        public void setArticleImgUrl(String articleImgUrl) {
            this.articleImgUrl = articleImgUrl;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public String getArticleImgUrl() {
            return articleImgUrl;
        }

        public String getArticleId() {
            return articleId;
        }
    }
}
