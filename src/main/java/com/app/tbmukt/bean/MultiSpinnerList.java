package com.app.tbmukt.bean;

/**
 * One choice of a multi-select list; every checked item is selected.
 */
public class MultiSpinnerList extends SpinnerList {
}
