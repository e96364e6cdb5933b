/*
 * Option data that is Serializable, so whole options can be put into a Bundle or Intent extra. The
 * fields from the server have getters only; yourAnswer is the single mutable field.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

/**
 * One option of an official topic. yourAnswer is not sent by the server; it is set when the option
 * is chosen.
 */
public class OptionBean implements Serializable {
    private String topicId;
    private String opName;//option name
    private String opContent;//content, the image url when opType is not 1
    private int opType;//1文字 其他图片
    /**
     * Null until setYourAnswer is called, so an option never chosen reads as null here.
     */
    private String yourAnswer;

    public String getTopicId() {
        return topicId;
    }

    public String getOpName() {
        return opName;
    }

    public String getOpContent() {
        return opContent;
    }

    public int getOpType() {
        return opType;
    }

    public String getYourAnswer() {
        return yourAnswer;
    }

    public void setYourAnswer(String yourAnswer) {
        this.yourAnswer = yourAnswer;
    }
}
