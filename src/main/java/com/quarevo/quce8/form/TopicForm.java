/*
 * Mutable topic body with a getter and setter for every field, so a form can be filled from an
 * issued paper, edited and sent again. Options are TopicOption items; hasOpts and sequence are
 * ints that default to 0, while petal is an Integer that stays null until set.
 */
package com.quarevo.quce8.form;

import com.quarevo.quce8.entity.TopicOption;

import java.util.List;

/**
 * One topic of a paper to publish. Also read from the topics of an issued paper, whose petal
 * arrives as petalNum and is set by hand.
 */
public class TopicForm {

    private String topicId;

    private String brief;//题干

    private String briefImg;

    /**
     * Defaults to 0, meaning no options, until set; the PaperTopicDraftForm constructor sets 1.
     */
    private int hasOpts;//1有选项 0无选项

    private List<TopicOption> opts;

    private String tag;

    private String analysis;//解析

    private String analysisImg;

    /**
     * Integer, so an unset petal stays null instead of 0; unboxing it into an int without a check
     * throws NullPointerException.
     */
    private Integer petal;//花瓣数

    /**
     * Reads 0 until set, which is outside the 1-based numbering, so callers must set it for every
     * topic.
     */
    private int sequence;//题目顺序，从1开始

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBriefImg() {
        return briefImg;
    }

    public void setBriefImg(String briefImg) {
        this.briefImg = briefImg;
    }

    public int getHasOpts() {
        return hasOpts;
    }

    public void setHasOpts(int hasOpts) {
        this.hasOpts = hasOpts;
    }

    public List<TopicOption> getOpts() {
        return opts;
    }

    public void setOpts(List<TopicOption> opts) {
        this.opts = opts;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnalysisImg() {
        return analysisImg;
    }

    public void setAnalysisImg(String analysisImg) {
        this.analysisImg = analysisImg;
    }

    public Integer getPetal() {
        return petal;
    }

    public void setPetal(Integer petal) {
        this.petal = petal;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
