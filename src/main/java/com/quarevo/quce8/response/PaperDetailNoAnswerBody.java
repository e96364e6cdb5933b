/*
 * Read-only holder filled from JSON, with the author fields and the paper fields side by side.
 * topicNum arrives separately from topicList and nothing here ties it to the list's size; topic
 * rows stay raw JsonObject.
 */
package com.quarevo.quce8.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A published paper with its author, its topics shown without answers.
 */
public class PaperDetailNoAnswerBody {

    private String authorHeadImg;

    private String authorNickname;

    private String authorBrief;

    private String paperTitle;

    private int topicNum;

    private List<JsonObject> topicList;

    public String getAuthorHeadImg() {
        return authorHeadImg;
    }

    public String getAuthorNickname() {
        return authorNickname;
    }

    public String getAuthorBrief() {
        return authorBrief;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public List<JsonObject> getTopicList() {
        return topicList;
    }
}
