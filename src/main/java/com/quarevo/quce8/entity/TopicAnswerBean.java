/*
 * Serializable holder for one answer's description, URL and tag, plus two Integer flags,
 * hasAnalysis and isStandard, read and written through plain getters and setters.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

public class TopicAnswerBean implements Serializable {
    private String answerDesc;
    private String answerUrl;
    /**
     * The boxed Integer fields stay null until set, so unboxing them to int without a check
     * throws.
     */
    private Integer hasAnalysis;
    private Integer isStandard;
    private String tag;

    public Integer getIsStandard() {
        return isStandard;
    }

    public void setIsStandard(Integer isStandard) {
        this.isStandard = isStandard;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public String getAnswerDesc() {
        return answerDesc;
    }

    public void setAnswerDesc(String answerDesc) {
        this.answerDesc = answerDesc;
    }

    public Integer getHasAnalysis() {
        return hasAnalysis;
    }

    public void setHasAnalysis(Integer hasAnalysis) {
        this.hasAnalysis = hasAnalysis;
    }
}
