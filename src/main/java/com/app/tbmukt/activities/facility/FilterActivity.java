/*
 * A filter screen for the facility list. Tapping the block field opens a dialog of blocks read
 * from Realm, and the chosen block's id is kept as that field's tag. Apply then packs that tag,
 * the checked sort radio button and the typed distance into the result. Reset skips all three.
 */
package com.app.tbmukt.activities.facility;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.tbmukt.R;
import com.app.tbmukt.realmbean.RealmBlock;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.Utility;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Filter form of the facility list. No intent extras are read. Apply returns RESULT_OK with "sort"
 * ("sort_name", "sort_distance" or ""), "blockId" ("" for any block) and "distance" (km, 0 for
 * any); Reset returns RESULT_OK with "reset" true.
 */
public class FilterActivity extends AppCompatActivity {
    private boolean isPopupVisible;
    /**
     * Shows the chosen block name. Its tag holds the block id: null until a dialog choice is made,
     * and "" after the first, clearing entry is picked.
     */
    private TextView tvBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        tvBlock = findViewById(R.id.tvBlock);
        tvBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops repeated taps from stacking dialogs; reset when the dialog is dismissed.
                if (isPopupVisible) {
                    return;
                }
                isPopupVisible = true;
                showBlockList();
            }
        });
        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                // The trimmed text must be a whole number for Integer.parseInt further down: "12"
                // gives 12, and an empty field is sent as 0 without parsing.
                String distance = ((EditText) findViewById(R.id.edtDistance)).getText().toString().trim();
                // With no button checked this is -1, which matches neither id, so sort stays "".
                int checkedId = ((RadioGroup) findViewById(R.id.rgSort)).getCheckedRadioButtonId();
                String sort = "";
                if (checkedId == R.id.rbSortName) {
                    sort = Constants.SORT_NAME;
                } else if (checkedId == R.id.rbSortDistance) {
                    sort = Constants.SORT_DISTANCE;
                }
                Intent data = new Intent();
                data.putExtra(Constants.SORT, sort);
                // The tag is still null when the dialog was never used, so "" is sent in that case
                // too.
                data.putExtra(Constants.BLOCK_ID, tvBlock.getTag() != null ? (String) tvBlock.getTag() : "");
                data.putExtra(Constants.DISTANCE, distance.length() > 0 ? Integer.parseInt(distance) : 0);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                // Only the "reset" key is set, so the caller reads none of the sort, block or
                // distance keys on this path.
                setResult(RESULT_OK, new Intent().putExtra("reset", true));
                finish();
            }
        });
    }

    /**
     * Lists every stored block by name; the first entry clears the choice.
     */
    private void showBlockList() {
        Realm realm = Realm.getDefaultInstance();
        final String[] names;
        final String[] ids;
        try {
            // Names and ids are copied into plain arrays here because the Realm objects can't be
            // read once the realm is closed below, and the dialog is built after that.
            RealmResults<RealmBlock> blocks = realm.where(RealmBlock.class).sort("blockName").findAll();
            // One extra slot holds the prompt at index 0. For example, 3 blocks give arrays of
            // length 4, with blocks at indexes 1 to 3.
            names = new String[blocks.size() + 1];
            ids = new String[blocks.size() + 1];
            names[0] = getString(R.string.selectBlock);
            ids[0] = "";
            for (int i = 0; i < blocks.size(); i++) {
                names[i + 1] = blocks.get(i).getBlockName();
                ids[i + 1] = blocks.get(i).getId();
            }
        } finally {
            realm.close();
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.selectBlock)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both arrays in parallel. Picking 0 shows the prompt text
                        // and stores "", which Apply sends as "any block".
                        tvBlock.setText(names[which]);
                        tvBlock.setTag(ids[which]);
                    }
                }).create();
        // Dismiss fires both after an item is picked and after the dialog is cancelled, so the
        // flag is cleared on every path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isPopupVisible = false;
            }
        });
        dialog.show();
    }
}
