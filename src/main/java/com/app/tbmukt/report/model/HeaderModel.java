/*
 * Holds one report row as six strings in fixed column order: name, screenings, samples collected,
 * sent to DMC, index cases, positivity.
 */
package com.app.tbmukt.report.model;

public class HeaderModel {
    public final String[] data;

    public HeaderModel(String name, String screenings, String samplesCollected, String sentToDmc, String indexCases, String positivity) {
        this.data = new String[]{name, screenings, samplesCollected, sentToDmc, indexCases, positivity};
    }
}
