package com.app.tbmukt.bean;

import java.util.Comparator;

/**
 * Sorts Questions by ascending display order, so 2 comes before 5, by subtracting the two values.
 */
public class QuestionComparator implements Comparator<Questions> {
  public int compare(Questions one, Questions two) {
    Integer a = one.getDisplayOrder();
    Integer b = two.getDisplayOrder();
    return a - b;
  }
}
