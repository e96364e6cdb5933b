/*
 * Setter-only request body. type is an int, so a form sent without setType carries 0, which is
 * neither of the two kinds.
 */
package com.quarevo.quce8.form;

/**
 * Feedback on a paper or topic. type is 1 for a correction and 2 for a report.
 */
public class FeedbackForm {

    private int type;

    private String content;

    private String paperId;

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }
}
