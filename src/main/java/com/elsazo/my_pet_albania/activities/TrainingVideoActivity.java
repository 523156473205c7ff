/*
 * Shows a web page of training videos in the chosen language and lets its videos play full screen.
 * VideoEnabledWebChromeClient switches between the normal layout and the video layout, and its
 * fullscreen callback changes orientation, padding and window flags to match. The WebView's size
 * is set from the close label's width in a 16:9 ratio each time a page finishes loading. onPause
 * and onResume pause and resume the web content with the activity, and onDestroy puts the tabs
 * activity back in portrait.
 */
package com.elsazo.my_pet_albania.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.VideoEnabledWebChromeClient;
import com.elsazo.my_pet_albania.VideoEnabledWebView;
import com.elsazo.my_pet_albania.items.LocaleHelper;

public class TrainingVideoActivity extends Activity {

    TextView txtClose;
    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;

    /**
     * Root layout whose side padding is removed in fullscreen and set back to 10dp afterwards.
     */
    RelativeLayout vg;


    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = Preferences.getLang(newBase.getApplicationContext());
        if (!lang.isEmpty()) {
            super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
        }
        else {
            super.attachBaseContext(newBase);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language before the layout is inflated.
        selectLanguage();
        setContentView(R.layout.custom_dialog_train_video);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        txtClose = (TextView) findViewById(R.id.txt_close);
        vg = (RelativeLayout) findViewById(R.id.rl_main);

        // Save the web view
        webView = (VideoEnabledWebView) findViewById(R.id.webView);
        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            // Load progress is deliberately ignored.
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    // Orientation requests in this callback go to the shared tabs activity, not to
                    // this one; unspecified lets the device's rotation decide while the video is
                    // full screen.
                    BaseTabsActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // Padding is removed so the video spans the whole width.
                    vg.setPadding(0,0,0,0);
                    videoLayout.setBackgroundColor(getResources().getColor(R.color.black));

                    Log.i("TrainingVideoActivity", "show full screen");


                } else {
                    BaseTabsActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Back to portrait with 10dp of side padding.
                    int p10dp = Utils.convertDpToPx(10, TrainingVideoActivity.this);
                    vg.setPadding(p10dp,0,p10dp,0);

                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Masking with the complement clears only the fullscreen and keep-screen-on
                    // bits and leaves every other window flag as it was.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Shows the system bars again; the call is guarded to Ice Cream Sandwich
                        // and above.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                }

            }
        });
        webView.setWebChromeClient(webChromeClient);

        // Links are opened inside this WebView instead of being handed to another app.
        webView.setWebViewClient(new InsideWebViewClient());





        // The page URL is the training base URL followed by the lower-cased language code, with
        // "al" as the default passed to Preferences.getString.
        webView.loadUrl(Utils.trainingViewUrl + Preferences.getString(this,"language","al").toLowerCase());

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("TrainingVideoActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the portrait request on the tabs activity, so leaving during fullscreen does
        // not leave it unspecified.
        BaseTabsActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onPause () {
        super.onPause();
        // Notify the WebView to stop any media from playing in background, e.g. Youtube videos
        try {
            // Looks up WebView's public no-argument onPause by reflection and calls it on this
            // view; any failure is only printed.
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page and its video go on where onPause stopped them.
        webView.onResume();
    }



    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loads the link in the same view; returning true tells the WebView the navigation has
            // been handled.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Width matches the close label and height is 9/16 of it using integer arithmetic, for
            // example 1080 px gives 9720 / 16 = 607 px. These new params replace the old ones, so
            // any earlier layout rules are dropped; this runs after every page load.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(txtClose.getWidth(), (txtClose.getWidth() * 9) / 16);
            p.topMargin = Utils.convertDpToPx(30, TrainingVideoActivity.this);
            webView.setLayoutParams(p);
            // The WebView is shown only after a page has finished loading and been resized.
            webView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Applies the saved language through Utils.changeLanguage; an empty value leaves the current
     * language.
     */
    private void selectLanguage() {
        String language = Preferences.getString(this, "language", "");

        if (!language.equals("")) {
            Utils.changeLanguage(this,language);
        }
    }




}
