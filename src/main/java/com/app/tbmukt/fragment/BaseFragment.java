/*
 * Common base for fragments. It adds the logout options menu, saves the language again on every
 * resume, records a sync date when the sync-complete toast is shown, and shares files from the
 * app's external storage folder. shareFile builds one ACTION_SEND intent for each app that can
 * receive the chosen type and offers them together in a chooser. The folder path is computed once
 * when the class loads and is shared by all subclasses.
 */
package com.app.tbmukt.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.app.tbmukt.R;
import com.app.tbmukt.util.LanguageEnum;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    /**
     * Path of folder as a string, cached in the static initializer so shareFile can append file
     * names to it.
     */
    private static String FILE;
    /**
     * The app's "TBMukt" folder under the storage root.
     */
    protected static File folder =
            new File(Environment.getExternalStorageDirectory(), "TBMukt");

    static {
        FILE = folder.toString();
    }

    /**
     * Compares the message with the localized sync-completed text, so only that message, ignoring
     * case, saves the last sync date before the toast appears.
     */
    void showToastMessage(String message) {
        if (getString(R.string.sync_completed).equalsIgnoreCase(message)) {
            SharePrefUtil.saveLastSyncDate(getActivity());
        }
        Utility.showToastMessage(getActivity(), message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Normalizes the stored language: any value that does not equal english, ignoring case, is
        // saved as hindi.
        String language = SharePrefUtil.getLanguage(getActivity());
        if (language.equalsIgnoreCase(LanguageEnum.english.toString())) {
            Utility.saveLanguage(getActivity(), LanguageEnum.english.toString());
        } else {
            Utility.saveLanguage(getActivity(), LanguageEnum.hindi.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.logout, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    void shareFile(boolean isImage, String fileName, String subject, String text) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent share = new Intent(Intent.ACTION_SEND);
        if (isImage)
            share.setType("image/*");
        else
            share.setType("application/vnd.ms-excel");

        // Only apps that resolve the plain share intent get a targeted copy, and when no app
        // resolves it, nothing is started.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share,
                0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {

                String packageName = info.activityInfo.packageName;
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                if (isImage)
                    targetedShare.setType("image/*");
                else
                    targetedShare.setType("application/vnd.ms-excel");
                File mFile = new File(FILE + "/" + fileName);
                Uri mUri1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mUri1 = FileProvider.getUriForFile(getActivity(),
                            "com.app.tbmukt.provider",
                            mFile);
                } else {
                    mUri1 = Uri.fromFile(mFile);
                }

                targetedShare.putExtra(Intent.EXTRA_SUBJECT, subject);
                targetedShare.putExtra(Intent.EXTRA_TEXT, text);
                targetedShare.putExtra(Intent.EXTRA_STREAM, mUri1);
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }
            // The first targeted intent becomes the chooser's main entry and the rest are added as
            // initial intents. The list cannot be empty here because resInfo was not empty.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                    getString(R.string.select_app_to_share));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[0]));
            startActivity(chooserIntent);

        }

    }
}
