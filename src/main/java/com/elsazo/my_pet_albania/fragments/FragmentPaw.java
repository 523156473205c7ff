/*
 * Shows a training screen in which a background image carries five touch areas, and each press
 * swaps the image to a pressed variant. Once the first layout pass is done, a one-time listener
 * scales the touch areas from a reference layout to the measured screen and image, then attaches
 * their touch listeners. Pressing one of the first four areas sends that area's number to the
 * server through MyVolley and shows a toast when the reply reports success. The fifth area opens
 * TrainingVideoActivity instead. Releasing or cancelling any touch restores the idle image.
 */
package com.elsazo.my_pet_albania.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.TrainingVideoActivity;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentPaw extends Fragment {
    private final String LOG_TAG = FragmentPaw.class.getSimpleName();
    /**
     * The one image whose drawable is swapped to show which area is pressed. Its measured height
     * also sets the vertical scale used in initButtons.
     */
    ImageView  ivBackground;
    Button button_calculate;
    RelativeLayout rlBackground;
    private View btnSignal1;
    private View btnSignal2;
    private View btnSignal3;
    private View btnSignal4;
    private View btnSignal5;
    /**
     * Reference width in pixels. The display width is divided by it to get the horizontal scale
     * factor.
     */
    final int testDeviceWidth = 768;
    final int testDeviceHeight = 1038;
    /**
     * Reference height of the background image. The image's measured height is divided by it to
     * get the vertical scale factor.
     */
    final int viewHeight = 728;
    double originalProportion = 1.21875;

    final double btn1Const1 = 15.36;
    final double btn1Const2 = 3.744;
    final double btn1Const3 = 2.7529411764705882;
    final double btn1Const4 = 4.517647058823529;

    final double btn2Const1 = 3.84;
    final double btn2Const2 = 9.36;
    final double btn2Const3 = 2.7529411764705882;
    final double btn2Const4 = 4.517647058823529;

    final double btn3Const1 = 2.0;
    final double btn3Const2 = 9.36;
    final double btn3Const3 = 2.7529411764705882;
    final double btn3Const4 = 4.517647058823529;

    final double btn4Const1 = 1.3714285714285714;
    final double btn4Const2 = 3.6;
    final double btn4Const3 = 2.7529411764705882;
    final double btn4Const4 = 4.517647058823529;

    final double btn5Const1 = 4.266666666666667;
    final double btn5Const2 = 1.3846153846153846;
    final double btn5Const3 = 8.50909090909091;
    final double btn5Const4 = 7.68;

    final double btn6Const1 = 2.2588235294117647;
    final double btn6Const2 = 1.872;
    final double btn6Const3 = 8.50909090909091;
    final double btn6Const4 = 7.68;

    final double btn7Const1 = 1.536;
    final double btn7Const2 = 1.3846153846153846;
    final double btn7Const3 = 8.50909090909091;
    final double btn7Const4 = 7.68;

    private GestureDetector gestureDetector;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                                             @Nullable
                                                     ViewGroup container,
                                             @Nullable
                                                     Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_paw, container, false);
        rlBackground = (RelativeLayout) view.findViewById(R.id.rl_background);
        ivBackground = (ImageView) view.findViewById(R.id.iv_background);
        btnSignal1 = view.findViewById(R.id.ib1);
        btnSignal2 = view.findViewById(R.id.ib2);
        btnSignal3 = view.findViewById(R.id.ib3);
        btnSignal4 = view.findViewById(R.id.ib4);
        btnSignal5 = view.findViewById(R.id.ib5);

        // Widths, heights and margins are only known after layout, so scaling and listener setup
        // wait for the first global layout callback instead of running here.
        ViewTreeObserver vto = rlBackground.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sets the idle image, which is the same drawable that onButtonsTouch restores on
                // release.
                ivBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.training_btns_pet));
                initButtons();
                setButtonListeners();
                // Changing layout params in initButtons requests another layout pass. Keeping the
                // listener would scale the areas again on every pass, compounding the factors, so
                // it removes itself after one run.
                rlBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return view;
    }

    /**
     * Uses touch listeners rather than click listeners, so the image can change on press and
     * change back on release. Each listener passes a fixed number from 1 to 5, which selects the
     * drawable and the command in onButtonsTouch.
     */
    private void setButtonListeners(){
        btnSignal1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonsTouch(event, 1);
            }
        });
        btnSignal2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonsTouch(event, 2);
            }
        });
        btnSignal3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonsTouch(event, 3);
            }
        });
        btnSignal4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonsTouch(event, 4);
            }
        });
        btnSignal5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonsTouch(event, 5);
            }
        });
    }

    private boolean onButtonsTouch(MotionEvent event, int buttonId) {
        // Returning true on ACTION_DOWN keeps the view receiving the rest of the gesture,
        // including the ACTION_UP or ACTION_CANCEL that restores the image. Any other action
        // returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(LOG_TAG, "btnSignal1 ACTION_DOWN");
            // Numbers 1 to 4 pair a pressed drawable with a server command of the same number. A
            // number outside 1 to 5 matches no case but still returns true.
            switch (buttonId){
                case 1:
                    ivBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.training_btn1));
                    sendCommandToServer(1);
                    break;
                case 2:
                    ivBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.training_btn2));
                    sendCommandToServer(2);
                    break;
                case 3:
                    ivBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.training_btn3));
                    sendCommandToServer(3);
                    break;
                case 4:
                    ivBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.training_btn4));
                    sendCommandToServer(4);
                    break;
                case 5:
                    // The fifth area sends no request. It only shows its drawable and opens the
                    // video screen.
                    ivBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.training_btn6));
                    showTraingingVideo();
                    break;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.i(LOG_TAG, "btnSignal1 ACTION_UP");
            // The same idle image is restored whichever area was pressed, so the release path
            // needs no button number.
            ivBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.training_btns_pet));
            return true;
        }
        return false;
    }

    private void showTraingingVideo(){
        // Started from the ACTION_DOWN handler, so the new activity opens on press, not on
        // release.
        Intent intent = new Intent(getActivity(), TrainingVideoActivity.class);
        startActivity(intent);
    }

    private void sendCommandToServer(final int button){
        // The button number is a path segment and the watch id is a query value. For button 3 this
        // gives baseUrl followed by "test/audio/3?id=" and the id from Utils.getWatchId().
        String url = Utils.baseUrl + "test/audio/" + button +"?id="+Utils.getWatchId();
        // Kept for the answer, which may come after the fragment has left its activity.
        final Activity activity = getActivity();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(LOG_TAG, "response: " + response.toString());
                // optBoolean falls back to false when "isok" is absent or not a boolean. Such
                // replies are only logged, and no toast appears.
                boolean isOk = response.optBoolean("isok", false);
                if(isOk){
                    CustomToast toast = new CustomToast();
                    toast.showToast(activity, activity.getResources().getString(R.string.request_send_text), false);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // All failures go to the shared error handler with empty strings for its two text
                // arguments.
                Utils.getErrorResponse(activity, error, "", new CustomToast(), "");
            }
        };
        // The map is empty because the command and watch id already travel in the URL.
        Map<String, String> params = new HashMap<String, String>();
        boolean showLoader = true;
        boolean addToken = true;
        // The loader and token flags are handed to MyVolley unchanged. The callbacks above run
        // when the request finishes.
        MyVolley.requestJSONObject(url, listener, errorListener, params, showLoader, addToken);
    }

    // Scales each button's size and margins from the reference layout to the actual screen
    private void initButtons(){
        Log.i(LOG_TAG, "initButtons");
        // The width comes from the display, but the vertical factor further down uses the image's
        // own measured height, so the two axes can scale differently.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int fullViewHeight = ((BaseTabsActivity)getActivity()).rlFullView.getHeight();
        int realHeight = display.getHeight();
        int realWidth = display.getWidth();
        Log.i(LOG_TAG, "Device width: " + realWidth + " 2: " + width);
        Log.i(LOG_TAG, "Image width: " + ivBackground.getHeight() + " 2: " + width);
        Log.i(LOG_TAG, "Device height: " + realHeight + " 2: " + height);
        Log.i(LOG_TAG, "fragment height is: " + rlBackground.getHeight());
        Log.i(LOG_TAG, "new difference: " + rlBackground.getHeight());
        // For example, a display 1080 pixels wide gives 1080 / 768 = 1.40625. A 100-pixel-wide
        // area then becomes 140 pixels wide, because the int cast truncates.
        double conX = (double)realWidth / (double)testDeviceWidth;
        // For example, an image measured at 1456 pixels high gives 1456 / 728 = 2.0, which doubles
        // each height and top margin.
        double conY = (double)ivBackground.getHeight() / (double)viewHeight;

        Log.i(LOG_TAG, "contX: " + conX);
        Log.i(LOG_TAG, "contY: " + conY);
        Log.i(LOG_TAG, "statusbar height: " + getStatusBarHeight());
        Log.i(LOG_TAG, "Full view height: " + ((BaseTabsActivity)getActivity()).rlFullView.getHeight());

        // The current params are read only for their margins, because width and height come from
        // the view's measured size. The new params carry just the left and top margins, so each
        // area's position rests on those two values alone.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnSignal1.getLayoutParams();
        // Width uses the horizontal factor and height the vertical one. The results truncate
        // toward zero.
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams((int)(btnSignal1.getWidth() * conX), (int)(btnSignal1.getHeight() * conY));
        newParams.leftMargin = (int)(params.leftMargin * conX);
        newParams.topMargin = (int)(params.topMargin * conY);
        Log.i(LOG_TAG, "Top margin old: " + params.topMargin);
        Log.i(LOG_TAG, "Top margin new: " + (int)((rlBackground.getHeight() * params.topMargin / fullViewHeight - fullViewHeight + rlBackground.getHeight()) * conY));
        btnSignal1.setLayoutParams(newParams);

        // Same scaling as the first area. The extra log records the measured size before it is
        // replaced.
        params = (RelativeLayout.LayoutParams)btnSignal2.getLayoutParams();
        Log.i(LOG_TAG, "width old: " + btnSignal2.getWidth() + " height old: " + btnSignal2.getHeight());
        newParams = new RelativeLayout.LayoutParams((int)(btnSignal2.getWidth() * conX), (int)(btnSignal2.getHeight() * conY));
        newParams.leftMargin = (int)(params.leftMargin * conX);
        newParams.topMargin = (int)(params.topMargin * conY);
        btnSignal2.setLayoutParams(newParams);

        params = (RelativeLayout.LayoutParams)btnSignal3.getLayoutParams();
        newParams = new RelativeLayout.LayoutParams((int)(btnSignal3.getWidth() * conX), (int)(btnSignal3.getHeight() * conY));
        newParams.leftMargin = (int)(params.leftMargin * conX);
        newParams.topMargin = (int)(params.topMargin * conY);
        btnSignal3.setLayoutParams(newParams);

        params = (RelativeLayout.LayoutParams)btnSignal4.getLayoutParams();
        newParams = new RelativeLayout.LayoutParams((int)(btnSignal4.getWidth() * conX), (int)(btnSignal4.getHeight() * conY));
        newParams.leftMargin = (int)(params.leftMargin * conX);
        newParams.topMargin = (int)(params.topMargin * conY);
        btnSignal4.setLayoutParams(newParams);

        // The fifth area is scaled like the others. The logs compare its old measured size with
        // the unrounded new one.
        params = (RelativeLayout.LayoutParams)btnSignal5.getLayoutParams();
        newParams = new RelativeLayout.LayoutParams((int)(btnSignal5.getWidth() * conX), (int)(btnSignal5.getHeight() * conY));
        newParams.leftMargin = (int)(params.leftMargin * conX);
        Log.i(LOG_TAG, " 5 width old: " + btnSignal5.getWidth() + " height old: " + btnSignal5.getHeight());
        Log.i(LOG_TAG, " 5 width new: " + btnSignal5.getWidth() * conX + " height new: " + btnSignal5.getHeight() * conY);
        newParams.topMargin = (int)(params.topMargin * conY);
        btnSignal5.setLayoutParams(newParams);
    }

    /**
     * Looks up the platform's status bar height resource by name. getIdentifier returns 0 when no
     * such resource exists, so the method then returns 0. Here its value is only written to the
     * log.
     */
    public int getStatusBarHeight(){
        int result = 0;
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Only a positive id is a real resource. Zero means the lookup failed.
        if (resourceId > 0) {
            result = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            Log.i(LOG_TAG, "onLongPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.i(LOG_TAG, "onSingleTapUp");
            return true;
        }
    }
}
