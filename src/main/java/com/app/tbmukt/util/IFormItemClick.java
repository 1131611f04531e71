/*
 * Callbacks for add and view actions, each passing the FormInput concerned.
 */
package com.app.tbmukt.util;

import com.app.tbmukt.bean.FormInput;

public interface IFormItemClick {
    void onAddClick(FormInput formInput);
    void onViewClick(FormInput formInput);
}
