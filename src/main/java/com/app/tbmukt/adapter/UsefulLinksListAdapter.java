/*
 * Shows a list of video URL strings as rows with a YouTube thumbnail, and opens the URL in another
 * app when a row's thumbnail or play icon is tapped. onBindViewHolder puts the URL in each view's
 * tag, and the click listeners read it back from the tapped view. This keeps each tap tied to
 * whatever URL the recycled row was last bound to. The loading listener only prints progress and
 * failures to standard output. A null list is shown as empty.
 */
package com.app.tbmukt.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.util.Utility;
import com.codewaves.youtubethumbnailview.ThumbnailLoadingListener;
import com.codewaves.youtubethumbnailview.ThumbnailView;

import java.util.List;

public class UsefulLinksListAdapter extends RecyclerView.Adapter<UsefulLinksListAdapter.CustomViewHolder> {

    /**
     * Used to start the viewing activity from the click listeners, so it must be able to launch
     * activities.
     */
    private final Context context;
    private List<String> list;

    public UsefulLinksListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here as
        // well would add the view twice.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row,parent,false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // The list entry is passed as-is to the thumbnail loader and to Uri.parse, so it must be a
        // full video URL.
        final String videoURL = list.get(position);
        // Only the tag is set on the text view; its text is not changed here.
        holder.tvItem.setTag(videoURL);

        holder.thumb.loadThumbnail(videoURL, new ThumbnailLoadingListener() {
            @Override
            public void onLoadingStarted(String videoUrl, View view) {
                System.out.println("*******$$$$$ onLoadingStarted "+videoUrl);
            }

            @Override
            public void onLoadingComplete(String videoUrl, View view) {
                System.out.println("*******$$$$$ onLoadingComplete "+videoUrl);
            }

            @Override
            public void onLoadingCanceled(String videoUrl, View view) {
                System.out.println("*******$$$$$ onLoadingCanceled "+videoUrl);
            }

            @Override
            public void onLoadingFailed(String videoUrl, View view, Throwable cause) {
                System.out.println("*******$$$$$ onLoadingFailed "+cause.getMessage());

            }
        });
        // The tag is rewritten on every bind, so a recycled row's listener opens the current URL
        // rather than the one from an earlier bind.
        holder.thumb.setTag(videoURL);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
                try {
                    // ActivityNotFoundException is swallowed, so on a device with no app for the
                    // URL the tap only animates the view.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }

            }
        });

        // The play icon gets the same URL tag and the same handling, so tapping it acts like
        // tapping the thumbnail.
        holder.ivPlay.setTag(videoURL);
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of calling
        // size on null.
        return (list != null)?list.size():0;
    }

    /**
     * Looks up the three row views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivPlay;
        private ThumbnailView thumb;
        private TextView tvItem;

        private CustomViewHolder(View itemView) {
            super(itemView);

            tvItem = (TextView)itemView.findViewById(R.id.tvItem);
            ivPlay = (ImageView)itemView.findViewById(R.id.ivPlay);
            thumb  = (ThumbnailView)itemView.findViewById(R.id.thumbnail);
        }
    }
}
