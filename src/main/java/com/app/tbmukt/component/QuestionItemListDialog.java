package com.app.tbmukt.component;

import android.app.Dialog;
import android.content.Context;

import com.app.tbmukt.bean.SpinnerList;

import java.util.List;

/**
 * Pick-one dialog for a question's options. It hands back the whole option list with only the
 * pick checked, which the forms store as the question's answer.
 */
public class QuestionItemListDialog extends SelectionItemListDialog {

    private final ItemPickerListner questionListener;

    public QuestionItemListDialog(Context context, String title, String selectedName, List<SpinnerList> dataList,
                                  int dialogLayoutId, ItemPickerListner listener) {
        super(context, title, selectedName, dataList, dialogLayoutId, null);
        this.questionListener = listener;
    }

    @Override
    protected void onItemPicked(SpinnerList item) {
        for (SpinnerList option : items) {
            option.setChecked(option == item);
        }
        questionListener.OnDoneButton(this, item.getName(), items);
    }

    /**
     * Callback for a pick: the picked name and the option list with the pick checked.
     */
    public interface ItemPickerListner {
        void OnDoneButton(Dialog dialog, String item, List<SpinnerList> spinnerLists);
    }
}
