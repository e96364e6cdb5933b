/*
 * Carries the outcome of answering one topic, keyed by the position given to the constructor. The
 * other fields are filled afterwards by setters. Until then isSuccess is false and every string is
 * empty rather than null, so reading an unfilled event is null-free. The position can still be
 * changed later through setPosition.
 */
package com.quarevo.quce8.event;

public class TopicAnswerEvent extends BaseEvent {

    private int position = 0;//position of adapter
    private boolean isSuccess = false;
    /**
     * Empty-string defaults mean a getter returns null only if a setter was given null.
     */
    private String correctAnswer = "";
    private String yourAnswer = "";
    private String analysis = "";
    private String analysisImg = "";
    private String topicId = "";

    public TopicAnswerEvent(int position) {
        this.position = position;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * The setter is named setSuccess while the getter is isSuccess; both act on the same field.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getYourAnswer() {
        return yourAnswer;
    }

    public void setYourAnswer(String yourAnswer) {
        this.yourAnswer = yourAnswer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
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

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
