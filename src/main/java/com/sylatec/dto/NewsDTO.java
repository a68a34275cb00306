/*
 * Plain holder for one news item's text, link and date strings; unlike the activity and to-do
 * holders it does not implement Serializable.
 */
package com.sylatec.dto;

/**
 * One item of the news feed.
 */
public class NewsDTO {
    String news;
    String link;
    String date;

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
