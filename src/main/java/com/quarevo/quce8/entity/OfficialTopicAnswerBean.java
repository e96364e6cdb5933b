/*
 * Serializable holder for one official answer to a topic: a tag, an answer URL and an answer text,
 * plus two flags. The flags are Integer wrappers, so an unset flag reads as null rather than 0,
 * and callers must check for null before unboxing.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

public class OfficialTopicAnswerBean implements Serializable {
    private Integer isStandard;//否官方答案1是标准答案2
    private String tag;//视频标签
    private String answerUrl;//答案视频地址
    private String answerDesc;//答案文字
    private Integer hasAnalysis;//是否有解析 0否1是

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
