/*
 * Callback that receives the ItemBean of a clicked home item.
 */
package com.app.tbmukt.util;

import com.app.tbmukt.bean.ItemBean;

public interface IDashboard {
    void onClickHomeItem(ItemBean itemBean);
}
