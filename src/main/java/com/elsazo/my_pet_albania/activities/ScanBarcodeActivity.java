/*
 * Full-screen barcode scanner that returns the first CODE128 code it reads to the activity that
 * started it. The ZBar scanner view is the whole content; onResume registers the result handler
 * and starts the camera, and onPause stops it. handleResult puts the code's text in the
 * "security_code" extra with RESULT_OK and finishes.
 */
package com.elsazo.my_pet_albania.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.items.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScanBarcodeActivity extends Activity implements ZBarScannerView.ResultHandler {

    private static final String LOG_TAG = "ScanBarcodeActivity";
    private ZBarScannerView mScannerView;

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
    public void onCreate(Bundle state) {
        super.onCreate(state);

        mScannerView = new ZBarScannerView(this);

        String language = Preferences.getString(this, "language", "");

        if (!language.equals("")) {
            Utils.changeLanguage(this,language);
        }


        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, before the camera starts, so results from this session reach
        // handleResult.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.

        // Start camera on resume

        PackageManager pm = getPackageManager();
        // Autofocus is turned on only when the device reports an autofocus camera.
        boolean isAutoFocus = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        mScannerView.setAutoFocus(isAutoFocus);

        mScannerView.startCamera();

        // The scanner accepts CODE128 only.
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();

        formats.add(BarcodeFormat.CODE128);
        mScannerView.setFormats(formats);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(LOG_TAG, rawResult.getBarcodeFormat().getName());

        // The caller receives the scanned text under "security_code" in its activity result.
        Intent i = new Intent();
        i.putExtra("security_code",rawResult.getContents());
        setResult(RESULT_OK,i);

        finish();

        // Resume scanning
        mScannerView.resumeCameraPreview(this);
    }
}
