/*
 * Shows a long, vertically centred toast built from a custom layout, with the message text and an
 * optional header. The static toastShow keeps the last toast shown. A new toast is created and
 * shown only when none exists yet or the previous one's view is no longer visible in its window,
 * so toasts do not pile up.
 */
package com.elsazo.my_pet_albania;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

    public static Toast toastShow;

    public void showToast(Activity activity, String msg, boolean show) {

        //Inflate view
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        //Set content
        TextView toastMsg = (TextView) view.findViewById(R.id.txt_dialog_title);
        toastMsg.setText(msg);
        //Show title header if requested
        TextView toastHeader = (TextView) view.findViewById(R.id.txt_toast_title);
        // The header is only ever made visible here; when show is false, the layout's own
        // visibility applies.
        if (show) {
            toastHeader.setVisibility(View.VISIBLE);
        }

        // While an earlier toast is still on screen, the new view is inflated but never shown, so
        // that message is dropped.
        if (toastShow == null || (toastShow.getView().getWindowVisibility() != View.VISIBLE)) {

            toastShow = new Toast(activity);
            toastShow.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toastShow.setDuration(Toast.LENGTH_LONG);
            toastShow.setView(view);
            toastShow.show();
        }
    }
}
