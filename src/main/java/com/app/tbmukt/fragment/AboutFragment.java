/*
 * Shows one topic of TB information in a WebView, loaded from a bundled HTML asset. The topic
 * string is put into the "About" argument by newInstance and read back in onCreate. updateView
 * then picks the page from that topic and the language saved in shared preferences. updateView
 * first runs in onCreateView, once the WebView exists, and runs again whenever updateFragment is
 * called, so a language change reloads the page in place.
 */
package com.app.tbmukt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.AboutEnum;
import com.app.tbmukt.util.IUpdateTask;
import com.app.tbmukt.util.LanguageEnum;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;

public class AboutFragment extends Fragment implements IUpdateTask {

    /**
     * Topic key taken from the arguments, and it stays null when no arguments were set.
     */
    private String aboutText;
    private WebView webView;

    //empty parameter fragment constructor required
    public AboutFragment() {
    }

    /**
     * Stores the topic under the "About" key because fragment arguments survive re-creation of the
     * fragment, while plain fields do not.
     */
    public static AboutFragment newInstance(String param1) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString("About", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            aboutText = getArguments().getString("About");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_about, container, false);
        webView = rootView.findViewById(R.id.webAbout);
        webView.getSettings().setSupportZoom(false);
        Utility.isValidString(aboutText);
        updateView();
        return rootView;
    }

    @Override
    public void updateFragment() {
        updateView();
    }

    /**
     * Chooses the asset first by language and then by topic: English uses files such as
     * symptoms.html, and any other language value uses the _hi variant such as symptoms_hi.html.
     * When the topic matches none of the six AboutEnum constants, nothing is loaded and the
     * current page stays. The method must run after onCreateView has set webView.
     */
    private void updateView() {
        String language =
                SharedPreference.getValue(getActivity(), "language");

        if (LanguageEnum.english.equalsName(language)) {
            if (AboutEnum.Introduction.equalsAbout(aboutText)) {
                loadFile("introduction.html");
            } else if (AboutEnum.Symptoms.equalsAbout(aboutText)) {
                loadFile("symptoms.html");
            } else if (AboutEnum.Causes.equalsAbout(aboutText)) {
                loadFile("causes.html");
            } else if (AboutEnum.Diagnosis.equalsAbout(aboutText)) {
                loadFile("diagnosis.html");
            } else if (AboutEnum.Management.equalsAbout(aboutText)) {
                loadFile("management.html");
            } else if (AboutEnum.Prevention.equalsAbout(aboutText)) {
                loadFile("prevention.html");
            }
        } else {
            if (AboutEnum.Introduction.equalsAbout(aboutText)) {
                loadFile("introduction_hi.html");
            } else if (AboutEnum.Symptoms.equalsAbout(aboutText)) {
                loadFile("symptoms_hi.html");
            } else if (AboutEnum.Causes.equalsAbout(aboutText)) {
                loadFile("causes_hi.html");
            } else if (AboutEnum.Diagnosis.equalsAbout(aboutText)) {
                loadFile("diagnosis_hi.html");
            } else if (AboutEnum.Management.equalsAbout(aboutText)) {
                loadFile("management_hi.html");
            } else if (AboutEnum.Prevention.equalsAbout(aboutText)) {
                loadFile("prevention_hi.html");
            }
        }
    }

    private void loadFile(String filePath) {
        String url = "file:///android_asset/" + filePath;
        webView.loadUrl(url);
    }

}
