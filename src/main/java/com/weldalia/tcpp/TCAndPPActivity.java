/*
 * onCreate reads the mode, user name, language and document from the Intent built by TCAndPP, then
 * puts a WebView above a row of buttons. It either loads the document at once or, in login mode,
 * first asks the server. The caller learns the outcome only through the result: RESULT_OK once
 * accepted, RESULT_CANCELED on decline or on a failed check. Accepting requires
 * JavaScriptInterface.isScrolled and isRequiredChecked both to be true.
 */
package com.weldalia.tcpp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldalia.tcpp.helpers.JavaScriptInterface;
import com.weldalia.tcpp.helpers.MyLogger;
import com.weldalia.tcpp.helpers.VolleySingleton;

import org.json.JSONObject;

/**
 * Shows one document of the terms server. Login mode first asks whether the user already
 * accepted; register mode only remembers the consent; read mode has just a close button.
 * Views are built in code.
 */
public class TCAndPPActivity extends Activity {

    static final int MODE_LOGIN = 0, MODE_REGISTER = 1, MODE_READ = 2;

    public WebView webView;
    public Button btnAccept, btnDecline;
    private int mode;
    private String username, lang, doc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing mode extra falls back to read mode, which offers no accept button.
        mode = getIntent().getIntExtra("mode", MODE_READ);
        username = getIntent().getStringExtra("username");
        lang = getIntent().getStringExtra("lang");
        doc = getIntent().getStringExtra("doc");
        boolean sq = "sq".equals(lang);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        // JavaScript is on so the page can call the object registered as "Android".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        // A height of 0 with weight 1 gives the WebView all the height the button row leaves over.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        root.addView(buttons);
        btnDecline = new Button(this);
        btnDecline.setText(mode == MODE_READ ? (sq ? "Mbyll" : "Close") : (sq ? "Refuzoj" : "Decline"));
        buttons.addView(btnDecline, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline and Close both finish with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Only login and register modes get the accept button, so accept() runs only in those
        // modes.
        if (mode != MODE_READ) {
            btnAccept = new Button(this);
            btnAccept.setText(sq ? "Pranoj" : "Accept");
            buttons.addView(btnAccept, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept();
                }
            });
        }
        setContentView(root);
        // Called before any page is loaded in this activity, so accept() reads only what this page
        // reports.
        JavaScriptInterface.clear();

        // Register and read modes show the document at once; only login mode asks the server
        // first.
        if (mode != MODE_LOGIN) {
            show();
            return;
        }
        VolleySingleton.getInstance(this).addToRequestQueue(new JsonObjectRequest(Request.Method.GET,
                TCAndPP.url("accepted", username), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply with "accepted" missing or false shows the document. True closes at once
                // with RESULT_OK, so a user who already accepted never sees it.
                if (response.optBoolean("accepted", false)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check ends the activity as if the user had declined.
                MyLogger.logErr("accepted check failed " + error);
                setResult(RESULT_CANCELED);
                finish();
            }
        }));
    }

    private void show() {
        // doc and lang are appended without encoding; TCAndPP.intent only sets "tc" or "pp" and
        // "sq" or "en". Example: serverUrl + "page?slug=pet&username=bob&doc=tc&lang=en".
        webView.loadUrl(TCAndPP.url("page", username) + "&doc=" + doc + "&lang=" + lang);
    }

    private void accept() {
        if (!JavaScriptInterface.isScrolled() || !JavaScriptInterface.isRequiredChecked()) {
            Toast.makeText(this, "sq".equals(lang) ? "Lexojeni deri në fund dhe shënoni kutinë për të pranuar."
                    : "Read to the end and tick the box to accept.", Toast.LENGTH_LONG).show();
            return;
        }
        // Register mode sends nothing: the consent waits in TCAndPP's static fields until
        // onConfirmRegistration posts it with the new user name.
        if (mode == MODE_REGISTER) {
            TCAndPP.newUserAgreed = true;
            TCAndPP.newUserChecked = JavaScriptInterface.getChecked();
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Login mode closes only when the server confirms. If the post fails, TCAndPP.accept just
        // logs it and the activity stays open for another try.
        TCAndPP.accept(this, username, JavaScriptInterface.getChecked(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
