package com.app.tbmukt.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One question row of the health-card history table. answers maps the index of a stored form (in
 * date order) to the answer given in it.
 */
public class History {
    private String questionId;
    private String question;
    private String description;
    private int displayOrder;
    private boolean visibility;
    private Map<Integer, String> answers = new HashMap<>();

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public Map<Integer, String> getAnswers() {
        return answers;
    }
}
