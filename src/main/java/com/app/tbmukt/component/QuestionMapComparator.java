package com.app.tbmukt.component;

import com.app.tbmukt.bean.QuestionComparator;
import com.app.tbmukt.bean.Questions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders a map of questions by their display order.
 */
public class QuestionMapComparator {

    /**
     * Returns a new map whose iteration order is the display order of the questions; questions
     * with the same display order keep the order they had.
     */
    public static Map<String, Questions> sortByValue(Map<String, Questions> map) {
        // The entries are copied into a list so the sort leaves the given map as it was; an empty
        // map gives an empty result.
        List<Map.Entry<String, Questions>> entries = new ArrayList<Map.Entry<String, Questions>>(map.entrySet());
        final QuestionComparator comparator = new QuestionComparator();
        Collections.sort(entries, new Comparator<Map.Entry<String, Questions>>() {
            @Override
            public int compare(Map.Entry<String, Questions> one, Map.Entry<String, Questions> two) {
                return comparator.compare(one.getValue(), two.getValue());
            }
        });
        // A LinkedHashMap iterates in insertion order, which is what carries the sort; a plain
        // HashMap would lose it.
        Map<String, Questions> sorted = new LinkedHashMap<String, Questions>();
        for (Map.Entry<String, Questions> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
