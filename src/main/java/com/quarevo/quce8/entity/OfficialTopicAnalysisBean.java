/*
 * Read-only holder filled from JSON. imgCnt is an int that reads 0 when absent, which keeps the
 * analysis image hidden, while every String field stays null when its key is absent.
 */
package com.quarevo.quce8.entity;

/**
 * The analysis of one official topic. imgItem is shown only when imgCnt is above 0.
 */
public class OfficialTopicAnalysisBean {
    private String correctAnswer;//正确答案
    private String yourAnswer;//你的答案
    private int imgCnt;
    private String imgItem;//解析图片
    private String content;//解析内容

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getYourAnswer() {
        return yourAnswer;
    }

    public int getImgCnt() {
        return imgCnt;
    }

    public String getImgItem() {
        return imgItem;
    }

    public String getContent() {
        return content;
    }
}
