/*
 * Read-only holder filled from JSON, with topics kept as raw JsonObject rows for the screen to
 * read. step is an int, so a reply without it reads 0, which is none of the listed states.
 */
package com.quarevo.quce8.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One of the caller's own papers with its topics and answers. step: 1 published, 2 draft, 3 in
 * review, 4 review failed.
 */
public class PaperDetailBody {

    private String paperId;

    private String paperTitle;

    private int step;

    private String createTime;

    private List<JsonObject> topicList;

    public String getPaperId() {
        return paperId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public int getStep() {
        return step;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<JsonObject> getTopicList() {
        return topicList;
    }
}
