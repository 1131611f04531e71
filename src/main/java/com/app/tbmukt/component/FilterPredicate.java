/*
 * Guava predicates that keep only checked items: one for SpinnerList entries and one for
 * MultiSpinnerList entries. The dialog's Done button passes the second one to Collections2.filter.
 */
package com.app.tbmukt.component;

import android.content.Context;

import com.app.tbmukt.bean.MultiSpinnerList;
import com.app.tbmukt.bean.SpinnerList;
import com.google.common.base.Predicate;

public class FilterPredicate  {
	
	private Context context;
	public FilterPredicate() {
	}
	
	public FilterPredicate(Context context) {
		this.context = context;
	}
	
	public final Predicate<SpinnerList> predicateSpnList = new Predicate<SpinnerList>() {
		@Override
		public boolean apply(SpinnerList list) {
			return list.isChecked();
		}
	};
	
	/**
	 * Collections2.filter returns a live view, so items checked or unchecked after filtering
	 * change what the filtered collection holds.
	 */
	public final Predicate<MultiSpinnerList> filterMultiSpnList = new Predicate<MultiSpinnerList>() {
        @Override
        public boolean apply(MultiSpinnerList list) {
            if (list.isChecked()) {
                return true;
            }
            return false;
        }
    };

}
