/*
 * Read-only row of the collect list, filled from JSON. Options stay a raw JsonArray for the reader
 * to walk. The defaults differ: an absent topicType reads 0, while an absent id stays null.
 */
package com.quarevo.quce8.response;

import com.google.gson.JsonArray;

/**
 * One collected topic. id is the collect record's id, used as the paging cursor.
 */
public class MyCollectBody {

    /**
     * Integer, so a row without an id stays null; unboxing it to pass as the next cursor would
     * then throw.
     */
    private Integer id;

    private String topicId;

    private int topicType;//1单选

    private String paperTitle;

    private String authorName;

    private String authorId;

    private String brief;

    private String briefImg;

    private String analysis;

    private String analysisImg;

    private JsonArray opts;

    public Integer getId() {
        return id;
    }

    public String getTopicId() {
        return topicId;
    }

    public int getTopicType() {
        return topicType;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getBrief() {
        return brief;
    }

    public String getBriefImg() {
        return briefImg;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getAnalysisImg() {
        return analysisImg;
    }

    public JsonArray getOpts() {
        return opts;
    }
}
