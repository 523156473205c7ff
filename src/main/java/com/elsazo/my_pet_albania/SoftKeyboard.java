/*
 * On every global layout of the watched layout, check() measures the window's visible height and
 * keeps the largest height seen as the full height. It calls the callback only when the shown or
 * hidden state flips. For a full height of 1920, the keyboard counts as shown below 1440 pixels.
 */
package com.elsazo.my_pet_albania;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Reports the soft keyboard opening and closing over a layout: the layout's visible height
 * shrinking by more than a quarter means shown, growing back means hidden.
 */
public class SoftKeyboard {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup layout;
    private SoftKeyboardChanged callback;
    private int fullHeight = 0;
    private boolean shown = false;

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                check();
            }
        });
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    private void check() {
        Rect r = new Rect();
        layout.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        if (height <= 0)
            return;
        // fullHeight only grows, so it tracks the tallest visible frame seen so far.
        if (height > fullHeight)
            fullHeight = height;
        // Integer math multiplies first: a fullHeight of 1000 gives a limit of 750, so a height of
        // 749 counts as shown and 750 as hidden.
        boolean nowShown = height < fullHeight * 3 / 4;
        if (nowShown == shown)
            return;
        shown = nowShown;
        // The state is updated even with no callback set, so a callback set later hears only of
        // the next flip.
        if (callback == null)
            return;
        if (shown)
            callback.onSoftKeyboardShow();
        else
            callback.onSoftKeyboardHide();
    }
}
