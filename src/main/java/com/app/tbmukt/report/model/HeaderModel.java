package com.app.tbmukt.report.model;

public class HeaderModel {
    public final String[] data;

    public HeaderModel(String name, String dob, String mobileNo, String screeningDate, String testDate, String testType) {
        this.data = new String[]{name, dob, mobileNo, screeningDate, testDate, testType};
    }
}
