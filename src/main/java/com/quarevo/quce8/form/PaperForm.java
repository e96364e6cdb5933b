/*
 * Publish request. The id and title can be read back, while the topic list is write-only and keeps
 * the caller's list reference.
 */
package com.quarevo.quce8.form;

import java.util.List;

/**
 * A paper to publish with all its topics. paperId is null for a paper not yet saved.
 */
public class PaperForm {

    private String paperId;

    private String paperTitle;

    private List<TopicForm> topicList;

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    /**
     * Items are TopicForm, so PaperTopicDraftForm topics can be placed in the list too.
     */
    public void setTopicList(List<TopicForm> topicList) {
        this.topicList = topicList;
    }
}
