/*
 * Serializable holder for one answer option of a topic: a name, a text content, an image, a
 * correctness flag and a type code.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

public class TopicOption implements Serializable {
    private String opName;//option name
    private String opContent;//content
    /**
     * Starts empty rather than null, so reading it for a text option is null-free.
     */
    private String opImg = "";//option image
    /**
     * Defaults to 0 when never set.
     */
    private int isAnswer;//是否正确
    /**
     * Starts at 1, so options are treated as text unless a setter changes it.
     */
    private int opType = 1;//case type 1文字2图片(若图片则取opimg，文字则取opcontent)

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpContent() {
        return opContent;
    }

    public void setOpContent(String opContent) {
        this.opContent = opContent;
    }

    public String getOpImg() {
        return opImg;
    }

    public void setOpImg(String opImg) {
        this.opImg = opImg;
    }

    public int getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(int isAnswer) {
        this.isAnswer = isAnswer;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }
}
