/*
 * Immutable pair fixed by the constructor. Both values can be read back, so a list of answers can
 * be matched to its topics by topicId.
 */
package com.quarevo.quce8.form;

/**
 * An answer to one topic: the chosen option names, or "-1" for a topic without options.
 */
public class TopicAnswerForm {

    private String topicId;

    private String yourAnswer;

    public TopicAnswerForm(String topicId, String yourAnswer) {
        this.topicId = topicId;
        this.yourAnswer = yourAnswer;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getYourAnswer() {
        return yourAnswer;
    }
}
