/*
 * Wraps a list of HeaderModel rows with a name that is always empty. size and get delegate to the
 * list, so get throws for an out-of-range position.
 */
package com.app.tbmukt.report.model;

import java.util.ArrayList;
import java.util.List;

public class TableModel {
    public final List<HeaderModel> list;
    public final String name;

    public TableModel() {
        this.name = "";
        this.list = new ArrayList<HeaderModel>();
    }

    public int size() {
        return list.size();
    }

    public HeaderModel get(int position) {
        return list.get(position);
    }
}
