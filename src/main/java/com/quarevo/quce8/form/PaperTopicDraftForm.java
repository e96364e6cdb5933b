/*
 * Adds the owning paper's id to the TopicForm fields. Every other field keeps TopicForm's defaults
 * except hasOpts, which the constructor sets.
 */
package com.quarevo.quce8.form;

/**
 * One topic saved as a draft; the server answers with the same form holding its paperId and
 * topicId. The petal count travels as "petal".
 */
public class PaperTopicDraftForm extends TopicForm {

    private String paperId;

    /**
     * A new topic starts with options, and checking the already checked option button does not
     * set hasOpts again.
     */
    public PaperTopicDraftForm() {
        setHasOpts(1);
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }
}
