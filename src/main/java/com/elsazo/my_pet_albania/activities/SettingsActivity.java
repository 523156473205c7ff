/*
 * Settings screen that hosts FragmentBaseSettings in a container and decides what happens when the
 * user leaves. When the starting intent set "refreshOnBack", both the on-screen back arrow and the
 * system back button finish the shared BaseTabsActivity.activity and start a new BaseTabsActivity
 * before closing this screen. As a list scroll listener, it clears input focus when a touch drag
 * starts.
 */
package com.elsazo.my_pet_albania.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.fragments.FragmentBaseSettings;
import com.elsazo.my_pet_albania.items.ItemSettings;
import com.elsazo.my_pet_albania.items.LocaleHelper;
import com.elsazo.my_pet_albania.volley.MyVolley;

import java.util.ArrayList;

public class SettingsActivity extends FragmentActivity implements
        AbsListView.OnScrollListener
{

    ListView lv;

    ArrayList<ItemSettings> list;

    ImageView ivGpBack;

    public TextView txtSettings;

    /**
     * Read from the "refreshOnBack" intent extra, false when absent; when true, leaving this
     * screen restarts BaseTabsActivity.
     */
    public boolean refreshOnBack = false;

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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        refreshOnBack = getIntent().getBooleanExtra("refreshOnBack", false);

        String language = Preferences.getString(this, "language", "");

        if (!language.equals("")) {
            Utils.changeLanguage(this,language);
        }


        // The language is applied before the layout is inflated, so its strings use that language.
        setContentView(R.layout.activity_settings);


        // MyVolley is initialised with this activity before the settings fragment is added.
        MyVolley.init(this);

        txtSettings = (TextView) findViewById(R.id.txtSettins);

        // The platform FragmentManager is used, not the support one this FragmentActivity also
        // offers, so the fragment placed here is a platform fragment.
        FragmentManager fman = this.getFragmentManager();
        FragmentTransaction tran = fman.beginTransaction();
        // Added on the first onCreate only: a recreation after a configuration change gets the
        // fragments back from the saved state.
        if (savedInstanceState == null)
            tran.add(R.id.settings_container, new FragmentBaseSettings());
        // Committed even on recreation, when the transaction is empty.
        tran.commit();

        ivGpBack = (ImageView) findViewById(R.id.iv_goBack_settings);
        ivGpBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static tabs activity may be null or already gone; the catch lets the new
                // BaseTabsActivity start anyway.
                if (refreshOnBack) {
                    try {
                        BaseTabsActivity.activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(SettingsActivity.this, BaseTabsActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same restart as the back arrow, then the normal back handling closes this screen.
        if (refreshOnBack) {
            try {
                BaseTabsActivity.activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(SettingsActivity.this, BaseTabsActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Clearing focus when a drag starts takes focus off whichever view currently has it.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            View focused = this.getCurrentFocus();
            if (focused != null) {
                focused.clearFocus();
            }
        }

    }

    /**
     * Scroll positions are not used; only the state change above matters.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
