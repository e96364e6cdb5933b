/*
 * Immutable, serializable holder for a single topic id, fixed at construction with no setter.
 */
package com.quarevo.quce8.form;

import java.io.Serializable;

public class TopicIdForm implements Serializable {

    private String topicId;

    public TopicIdForm(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicId() {
        return topicId;
    }

}
