package com.elsazo.my_pet_albania;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    public CustomEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.i("CustomEditText", "onKeyPreIme 1");

        // A Back release returns false and goes on to the input method, which normally closes the
        // keyboard. Any other key takes the default pre-input-method handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.i("CustomEditText", "onKeyPreIme 2");
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }

    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
