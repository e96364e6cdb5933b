/*
 * The caller sets paperId and a list of TopicAnswer, each built from the form instance and given a
 * topic id and an option name.
 */
package com.quarevo.quce8.form;

import java.util.List;

/**
 * The answers to an official paper, one TopicAnswer per topic.
 */
public class OfficialTopicAnswerForm {

    /**
     * Integer rather than int, so a paper id that was never set stays null.
     */
    private Integer paperId;

    private List<TopicAnswer> answer;

    public void setPaperId(Integer paperId) {
        this.paperId = paperId;
    }

    public void setAnswer(List<TopicAnswer> answer) {
        this.answer = answer;
    }

    /**
     * An inner class, so it is made through a form: form.new TopicAnswer().
     */
    public class TopicAnswer {

        private String topicId;

        private String answer;//选项名，如 A

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
