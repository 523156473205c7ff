/*
 * WebView asks for full screen through onShowCustomView and leaves it through onHideCustomView.
 * Between the two calls, videoView and videoCallback hold the one video being shown. Showing makes
 * nonVideoLayout INVISIBLE (it keeps its size), adds the video filling videoLayout and reports
 * true. Hiding reverses those steps, tells WebView its view is gone, clears both fields and
 * reports false.
 */
package com.elsazo.my_pet_albania;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video: the normal layout is hidden and the video view is put into
 * videoLayout until the page or the user leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one video is shown at a time: a second request while one is showing is refused at
        // once by telling WebView its view is already hidden.
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // Nothing to undo when no video is showing, so a repeated hide call does nothing.
        if (videoView == null)
            return;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (videoCallback != null)
            videoCallback.onCustomViewHidden();
        // Clearing videoView lets the next onShowCustomView be accepted.
        videoView = null;
        videoCallback = null;
        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // WebView shows this view while a video is loading.
        return loadingView;
    }
}
