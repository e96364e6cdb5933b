/*
 * Read-only holder filled from JSON. correctAnswer is a single String of option names, and
 * analysisImg stays null when the reply has none.
 */
package com.quarevo.quce8.response;

/**
 * The result of answering a topic: its correct option names and its analysis.
 */
public class TopicAnswerBody {

    private String analysis;

    private String analysisImg;

    private String correctAnswer;

    public String getAnalysis() {
        return analysis;
    }

    public String getAnalysisImg() {
        return analysisImg;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }
}
