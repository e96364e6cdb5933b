/*
 * Read-only row filled from JSON. Every field is an object type, so any key absent from the reply
 * leaves null, and createTime stays the server's text.
 */
package com.quarevo.quce8.response;

/**
 * One message. id is the paging cursor; content must not be null.
 */
public class MyMessageBody {

    private Integer id;

    private String title;

    private String content;

    private String author;

    private String createTime;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreateTime() {
        return createTime;
    }
}
