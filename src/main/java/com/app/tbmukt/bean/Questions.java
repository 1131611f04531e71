package com.app.tbmukt.bean;

import java.util.List;

/**
 * One question of a form. Each property (getFoo/isFoo) matches the key "foo" of the question's
 * definition in the form section JSON; questionId, answer and spinnerList are filled by the screens.
 */
public class Questions {
    /**
     * Key of the question in its form section; set by the caller, not read from the JSON.
     */
    private String questionId;
    private String title;
    private String hindiTitle;
    private String description;
    private int displayOrder;
    /**
     * Number shown before the title; 0 shows none.
     */
    private int questNum;
    /**
     * subsection, blankSection, text, textarea, selectbox, date, radio or checkbox.
     */
    private String type;
    /**
     * string, number or float, for text and textarea questions.
     */
    private String inputType;
    private int maxValueLength;
    private double maxValue;
    /**
     * The options as the text of a JSON array.
     */
    private String optionValues;
    private String placeHolder;
    /**
     * Names the model a select box takes its options from; empty when the options are optionValues.
     */
    private String apiModel;
    private boolean required;
    private boolean enable;
    private boolean visibility;
    private String answer;
    /**
     * Choices of a select box, built by the form screen.
     */
    private List<SpinnerList> spinnerList;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHindiTitle() {
        return hindiTitle;
    }

    public void setHindiTitle(String hindiTitle) {
        this.hindiTitle = hindiTitle;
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

    public int getQuestNum() {
        return questNum;
    }

    public void setQuestNum(int questNum) {
        this.questNum = questNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public int getMaxValueLength() {
        return maxValueLength;
    }

    public void setMaxValueLength(int maxValueLength) {
        this.maxValueLength = maxValueLength;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public String getOptionValues() {
        return optionValues;
    }

    public void setOptionValues(String optionValues) {
        this.optionValues = optionValues;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getApiModel() {
        return apiModel;
    }

    public void setApiModel(String apiModel) {
        this.apiModel = apiModel;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<SpinnerList> getSpinnerList() {
        return spinnerList;
    }

    public void setSpinnerList(List<SpinnerList> spinnerList) {
        this.spinnerList = spinnerList;
    }
}
