/*
 * Renders one dictionary entry as HTML in a WebView and turns clicks on its special links into
 * listener calls. The HTML is produced once in the constructor, so it stays fixed for the
 * fragment's life; it is wrapped with the theme's stylesheet when the view is made. The zoom level
 * the user picks is saved and reused as the initial scale of later pages.
 */
package com.weldalio.handylex.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Utils;
import com.listeners.OnWebviewListener;

/**
 * One entry page: Dict.showEntry (and in full-text mode Dict.showFtx) in a WebView. Links of the
 * form call?cmd=goto|sound|copy&param=... go to the listener.
 */
public class HtmlFragment extends Fragment {
    private String html = "";
    private long soundIdx;
    private OnWebviewListener listener;

    /**
     * Used when the fragment manager recreates the fragment: html stays empty and listener stays
     * null, so the page has an empty body and ignores link clicks.
     */
    public HtmlFragment() {}

    public HtmlFragment(long pos, boolean ftx, OnWebviewListener listener) {
        this.listener = listener;
        html = Dict.showEntry(pos, 0, ftx);
        soundIdx = LexDic.getSoundIndx();
        if (ftx)
            html += Dict.showFtx(pos);
    }

    /**
     * The entry's sound, 0 for none.
     */
    public long getSoundIdx() {
        return soundIdx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(inflater.getContext());
        int theme = Utils.getActTheme(getContext());
        webView.setBackgroundColor(getResources().getColor(Utils.WEBVIEW_BG[theme]));
        webView.getSettings().setDefaultFontSize(Utils.getFontSize(getContext()));
        float scale = Utils.getScale(getContext());
        // A saved scale of 0 or less leaves the WebView's default; otherwise the scale is given as
        // a percentage, so 1.5 becomes 150.
        if (scale > 0)
            webView.setInitialScale((int) (scale * 100));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String param = uri.getQueryParameter("param");
                // Returning true in every branch keeps the WebView from loading any URL itself.
                if (listener == null || param == null)
                    return true;
                // String.valueOf turns a missing cmd into "null", which matches no case, so the
                // switch never sees null; unknown commands are ignored.
                switch (String.valueOf(uri.getQueryParameter("cmd"))) {
                    case "goto":
                        // The param is hexadecimal and only its low 32 bits are kept,
                        // sign-extended: "1a" gives 26 and "ffffffff" gives -1.
                        listener.onWordClick((long) (int) Long.parseLong(param, 16));
                        break;
                    case "sound":
                        listener.onSoundClick((long) (int) Long.parseLong(param, 16));
                        break;
                    case "copy":
                        listener.onWordClick(param);
                        break;
                }
                return true;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                Utils.saveScale(view.getContext(), newScale);
            }
        });
        webView.loadDataWithBaseURL("file:///android_asset/",
                "<html><head><link rel=\"stylesheet\" href=\"" + Utils.STYLES[theme] + "\"/></head><body>"
                        + html + "</body></html>", "text/html", "utf-8", null);
        return webView;
    }
}
