package com.app.tbmukt.activities.about;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.adapter.UsefulLinksListAdapter;
import com.app.tbmukt.parent.ParentActivity;

import java.util.Arrays;

/**
 * One row per video link of the video_links array, in the array's order.
 */
public class UsefulLinksActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_links);
        setHeader();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new UsefulLinksListAdapter(this,
                Arrays.asList(getResources().getStringArray(R.array.video_links))));
    }
}
