/*
 * Shows a pet's step history from its watch as bar charts and five percentage circles, and lets
 * the owner edit the pet's breed, birth date, sex and picture. onCreateView builds the view, asks
 * the server for today's hourly counts through updateMovesByHours, and asks for the list of
 * recorded days through getAllDays, which fills the shared days, daysConverted, months, list and
 * listMonths collections. graphicType chooses between an hourly chart for one day and a daily
 * chart for one month, and selectedPeriod indexes days or months. List taps, arrow buttons and
 * swipes change selectedPeriod and redraw through getNewInfo or onItemClick, while an "image"
 * broadcast reloads the pet picture.
 */
package com.elsazo.my_pet_albania.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsazo.my_pet_albania.ChartValueFormatter;
import com.elsazo.my_pet_albania.CircleView;
import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.RoundImageView;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.items.ItemMoves;
import com.elsazo.my_pet_albania.items.MonthData;
import com.elsazo.my_pet_albania.onSwipeTouchListener;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item click listener of lvDays in both chart modes, so onItemClick has to read
 * graphicType to know whether a position indexes days or months.
 */
public class FragmentMoves extends Fragment implements AdapterView.OnItemClickListener {

    private final String LOG = "FragmentMoves";
    /**
     * Set in onAttach, which runs before onCreateView; every method uses it for resources and
     * casts it to BaseTabsActivity for the pager and the info refresh.
     */
    Activity activity;
    /**
     * dateFormatter parses the "d.MM.yyyy" keys kept in days, and serverDateFormatter turns the
     * parsed date into the "yyyy-MM-dd" value sent as the day parameter.
     */
    SimpleDateFormat dateFormatter, serverDateFormatter;
    /**
     * The five circles show the percentage of hours (day mode) or days (month mode) that fall in
     * each activity band, filled in by animateData.
     */
    CircleView cvRest, cvLow, cvNormal, cvHigh, cvExtreme;
    RelativeLayout rlLow, rlNormal, rlHigh, rlExtreme, rlChangeGraphicType, rlListDown, rlNext, rlPrevious;
    ImageView ivChangeGraphicType, ivSmallCamera;
    LinearLayout llRest, llExtreme, llActivity;
    TextView txtChosedDay, txtBreed, txtAge, txtSex, txtNoData;
    Animation anim, anim2, anim3;
    BarChart chart;
    RelativeLayout rlSelectSex, rlSelectAge, rlSelectBreed, rlAverage;
    RoundImageView ivPetPicture;

    String[] breeds, genders;

    ListView lvDays;
    /**
     * Mirrors whether lvDays is shown, so rlListDown's click can toggle it and onItemClick can
     * reset it after hiding the list.
     */
    boolean daysVisability = false;
    /**
     * Index into days when graphicType is 0, or into months when it is 1; index 0 is the first
     * entry the server returned, and both bounds checks and changeGraphicType rely on that
     * indexing.
     */
    int selectedPeriod = 0;
    /**
     * 0 draws one day's 24 hourly bars, 1 draws one month's daily bars; changeGraphicType is the
     * only place it flips after onCreateView.
     */
    byte graphicType = 0;
    /**
     * Daily totals keyed "d.MM.yyyy", the same text stored in days, with the day number written
     * without a leading zero.
     */
    HashMap<String, ItemMoves> list = new HashMap<>();
    /**
     * One MonthData per "MM.yyyy" key; its days map is keyed by the bare day number, which
     * setChart(MonthData) looks up as "1" to the month length.
     */
    HashMap<String, MonthData> listMonths = new HashMap<>();
    /**
     * days and daysConverted are parallel, so one selectedPeriod index gives both the parsable key
     * and the label shown; months holds each "MM.yyyy" key once, in the order first seen.
     */
    List<String> days = new ArrayList<>(), daysConverted = new ArrayList<>(), months = new ArrayList<>();
    /**
     * Holds the picture loaded by the broadcast receiver; setProfilePicture uses its own local
     * bitmap instead.
     */
    Bitmap bitmap = null;
    RelativeLayout rl_rest;
    CustomToast myToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without the shared pet info none of the labels can be filled, so the user is sent back
        // to MainActivity and no view is returned; the receiver is then never registered.
        if (BaseTabsActivity.info == null) {
            Log.e(LOG, "info is null");
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
            return null;
        }
        // Must run before the breed label is set, because that label indexes breeds.
        initArrays();

        // The fragment object can outlive its view, so the mode is reset to match the day adapter
        // that this method installs below.
        graphicType = 0;

        myToast = new CustomToast();

        View v = inflater.inflate(R.layout.fragment_moves, null, false);
        txtChosedDay = (TextView) v.findViewById(R.id.txt_chosed_day);
        chart = (BarChart) v.findViewById(R.id.chart);
        // Parsing is lenient, so a one-digit day such as "5.03.2024" still parses with the "dd"
        // pattern.
        dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        cvRest = (CircleView) v.findViewById(R.id.cvRest);
        cvRest.setShowText("0");
        rl_rest = (RelativeLayout) v.findViewById(R.id.rl_rest);

        cvLow = (CircleView) v.findViewById(R.id.cvLow);
        cvLow.setShowText("0");
        rlLow = (RelativeLayout) v.findViewById(R.id.rl_low);

        cvNormal = (CircleView) v.findViewById(R.id.cvNormal);
        cvNormal.setShowText("0");
        rlNormal = (RelativeLayout) v.findViewById(R.id.rl_normal);

        cvHigh = (CircleView) v.findViewById(R.id.cvHigh);
        cvHigh.setShowText("0");
        rlHigh = (RelativeLayout) v.findViewById(R.id.rl_high);

        cvExtreme = (CircleView) v.findViewById(R.id.cvExtreme);
        cvExtreme.setShowText("0");
        rlExtreme = (RelativeLayout) v.findViewById(R.id.rl_extreme);
        llActivity = (LinearLayout) v.findViewById(R.id.ll_activity);

        ivPetPicture = (RoundImageView) v.findViewById(R.id.iv_pet_picture);
        ivSmallCamera = (ImageView) v.findViewById(R.id.iv_small_camera);

        llRest = (LinearLayout) v.findViewById(R.id.ll_rest);
        llExtreme = (LinearLayout) v.findViewById(R.id.ll_extreme);

        rlSelectBreed = (RelativeLayout) v.findViewById(R.id.rl_select_breed);
        txtBreed = (TextView) v.findViewById(R.id.txt_breed);
        rlSelectAge = (RelativeLayout) v.findViewById(R.id.rl_select_age);
        txtAge = (TextView) v.findViewById(R.id.txt_age);
        rlSelectSex = (RelativeLayout) v.findViewById(R.id.rl_select_sex);
        txtSex = (TextView) v.findViewById(R.id.txt_gender);
        rlAverage = (RelativeLayout) v.findViewById(R.id.rl_average);

        txtNoData = (TextView) v.findViewById(R.id.txt_no_data);


        // The saved breed is an index into breeds; a non-number or an index past the end is caught
        // and the label keeps its layout text.
        if (!BaseTabsActivity.info.getBreed().isEmpty()) {
            try {
                txtBreed.setText(breeds[Integer.parseInt(BaseTabsActivity.info.getBreed())]);
            } catch (Exception c) {
                c.printStackTrace();
            }
        }

        if (!BaseTabsActivity.info.getDateOfBirth().isEmpty()) {
            Log.i(LOG, "dob: " + BaseTabsActivity.info.getDateOfBirth());
            // The date of birth is "d.M.yyyy". getAge takes the month from 0, as the date picker
            // gives it.
            String[] date = BaseTabsActivity.info.getDateOfBirth().split("\\.");
            Log.i(LOG, "date length: " + date.length);

            if (date.length > 2) {
                try {
                    txtAge.setText(Utils.getAge(activity, Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0])));
                } catch (Exception c) {
                    c.printStackTrace();
                }
            }
        }

        Log.i(LOG, "gender is: " + BaseTabsActivity.info.getSex());

        if (!BaseTabsActivity.info.getSex().isEmpty()) {
            // "0" and "1" match the positions of female and male in genders, which is the value
            // openDialogSelectSex sends; any other value leaves the label unchanged.
            if (BaseTabsActivity.info.getSex().equals("0")) {
                txtSex.setText(activity.getResources().getText(R.string.female));
            } else if (BaseTabsActivity.info.getSex().equals("1")) {
                txtSex.setText(activity.getResources().getText(R.string.male));
            }
        }

        // Lifts the sex label by 10 pixels with a kept translate animation; moveView also makes
        // rlAverage visible.
        moveView(txtSex, 10);

        // All three grow a view from zero height upward from its bottom edge; animateData later
        // gives them different durations.
        anim = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        anim2 = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        anim3 = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

        // Widths are only known after the first layout pass, so the five circle containers are
        // made square by copying rl_rest's width into each height.
        rl_rest.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the requestLayout calls below do not trigger this listener
                // again.
                rl_rest.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                rl_rest.getLayoutParams().height = rl_rest.getWidth();
                rlLow.getLayoutParams().height = rl_rest.getWidth();
                rlNormal.getLayoutParams().height = rl_rest.getWidth();
                rlHigh.getLayoutParams().height = rl_rest.getWidth();
                rlExtreme.getLayoutParams().height = rl_rest.getWidth();

                rl_rest.requestLayout();
                rlLow.requestLayout();
                rlNormal.requestLayout();
                rlHigh.requestLayout();
                rlExtreme.requestLayout();
            }
        });

        // While a finger is down on the activity area the pager cannot swipe pages, so horizontal
        // swipes here change the selected period instead of the tab.
        llActivity.setOnTouchListener(new onSwipeTouchListener(activity) {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((BaseTabsActivity) activity).viewPager.setSwipeable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((BaseTabsActivity) activity).viewPager.setSwipeable(true);
                }
                return super.onTouch(view, event);
            }

            @Override
            public void onSwipeLeft() {
                Log.i(LOG, "onSwipeLeft");
                // Moves toward index 0 and stops there, so swiping left on the first entry does
                // nothing.
                if (selectedPeriod == 0) return;

                selectedPeriod--;
                getNewInfo();
            }

            @Override
            public void onSwipeRight() {
                Log.i(LOG, "onSwipeRight");
                // Stops at the last index of the current mode's list; with days still empty, size
                // minus one is -1, so 0 >= -1 also blocks the move.
                if ((graphicType == 0 && selectedPeriod >= days.size() - 1) || (graphicType == 1 && selectedPeriod == months.size() - 1))
                    return;

                selectedPeriod++;
                getNewInfo();
            }
        });

        // Draws today's hourly chart before the day list has loaded, so the screen has data even
        // while getAllDays is pending.
        updateMovesByHours(serverDateFormatter.format(new Date()));

        rlChangeGraphicType = (RelativeLayout) v.findViewById(R.id.rl_month_graphic);
        ivChangeGraphicType = (ImageView) v.findViewById(R.id.iv_graphic_type);

        // daysConverted survives view recreation and onDestroyView does not clear it, so it is
        // emptied here before getAllDays appends to it.
        daysConverted.clear();
        // Returns at once; the response fills days, daysConverted and months later and then
        // refreshes lvDays's adapter.
        getAllDays();

        lvDays = (ListView) v.findViewById(R.id.lv_days_moves);
        // The adapter wraps the daysConverted list itself, so entries added by the getAllDays
        // response appear after notifyDataSetChanged.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.item_days_picker, R.id.txt_days, daysConverted);
        lvDays.setAdapter(adapter);
        lvDays.setOnItemClickListener(this);

        rlListDown = (RelativeLayout) v.findViewById(R.id.rl_currnet_day);
        rlListDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the list between shown and gone, keeping daysVisability in step
                // with it.
                if (!daysVisability) {
                    daysVisability = true;
                    lvDays.setVisibility(View.VISIBLE);
                } else {
                    daysVisability = false;
                    lvDays.setVisibility(View.GONE);
                }
            }
        });

        rlChangeGraphicType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeGraphicType();
            }
        });

        rlNext = (RelativeLayout) v.findViewById(R.id.rl_next_day);
        rlPrevious = (RelativeLayout) v.findViewById(R.id.rl_previous_day);

        rlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps toward index 0, the same move as a left swipe.
                if (selectedPeriod == 0) return;
                selectedPeriod--;
                getNewInfo();
            }
        });

        rlPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps toward the end of the list with the same bound as a right swipe.
                if ((graphicType == 0 && selectedPeriod >= days.size() - 1) || (graphicType == 1 && selectedPeriod == months.size() - 1))
                    return;

                selectedPeriod++;
                getNewInfo();
            }
        });

        ivPetPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseTabsActivity) activity).openDialogChooseImageSource();
            }
        });

        // Shows the stored picture at once; later changes arrive through the "image" broadcast.
        setProfilePicture();

        rlSelectBreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogSelectBreed();
            }
        });

        rlSelectAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogSelectBirthDate(BaseTabsActivity.info.getDateOfBirth());
            }
        });

        rlSelectSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogSelectSex();
            }
        });

        // The receiver listens for the "image" action and reloads the picture; it is unregistered
        // in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("image");
        activity.registerReceiver(receiver, filter);
        return v;
    }

    private void initArrays() {

        // Each entry's position is the number saved as the breed by openDialogSelectBreed and read
        // back in onCreateView, so inserting or reordering entries changes which name a saved
        // number shows.
        breeds = new String[] {activity.getResources().getString(R.string.dog), activity.getResources().getString(R.string.buldog),
                activity.getResources().getString(R.string.american_pitbul), activity.getResources().getString(R.string.basset_hound),
                activity.getResources().getString(R.string.bull_terrier), activity.getResources().getString(R.string.beagle),
                activity.getResources().getString(R.string.vizsla), activity.getResources().getString(R.string.golden_retriever),
                activity.getResources().getString(R.string.scenthound), activity.getResources().getString(R.string.dogo_argentibo),
                activity.getResources().getString(R.string.jack_russel), activity.getResources().getString(R.string.eurasian_dog),
                activity.getResources().getString(R.string.irish_setter), activity.getResources().getString(R.string.terrier),
                activity.getResources().getString(R.string.caucasian_shepherd), activity.getResources().getString(R.string.karakachan_dog),
                activity.getResources().getString(R.string.labrador), activity.getResources().getString(R.string.mastiff),
                activity.getResources().getString(R.string.pug), activity.getResources().getString(R.string.newfoundland),
                activity.getResources().getString(R.string.german_shepherd), activity.getResources().getString(R.string.pointer),
                activity.getResources().getString(R.string.rottweiler), activity.getResources().getString(R.string.siberian_husky),
                activity.getResources().getString(R.string.french_buldog), activity.getResources().getString(R.string.chihuahua),
                activity.getResources().getString(R.string.chow_chow), activity.getResources().getString(R.string.jagterrier),
                activity.getResources().getString(R.string.japanese_spitz), activity.getResources().getString(R.string.other_dog),
                activity.getResources().getString(R.string.cat), activity.getResources().getString(R.string.devon_rex),
                activity.getResources().getString(R.string.german_rex), activity.getResources().getString(R.string.manx),
                activity.getResources().getString(R.string.scottish_fold), activity.getResources().getString(R.string.japanese_bobtail),
                activity.getResources().getString(R.string.oriental_shorthair), activity.getResources().getString(R.string.norwegian_forest),
                activity.getResources().getString(R.string.persian), activity.getResources().getString(R.string.eiropean_shorthair),
                activity.getResources().getString(R.string.maine_coon), activity.getResources().getString(R.string.siamese_cat),
                activity.getResources().getString(R.string.cymric), activity.getResources().getString(R.string.ragdoll),
                activity.getResources().getString(R.string.turkish_angora), activity.getResources().getString(R.string.siberian_cat),
                activity.getResources().getString(R.string.somali_cat), activity.getResources().getString(R.string.russian_blue_cat),
                activity.getResources().getString(R.string.burmese), activity.getResources().getString(R.string.british_shorthair),
                activity.getResources().getString(R.string.birman), activity.getResources().getString(R.string.abussinian_cat),
                activity.getResources().getString(R.string.other_cat), activity.getResources().getString(R.string.ohter_pet)
        };

        // Position 0 is female and 1 is male, matching the "0" and "1" checks in onCreateView.
        genders = new String[] {activity.getResources().getString(R.string.female), activity.getResources().getString(R.string.male)};
    }

    private void openDialogSelectSex() {
        final Dialog genderDialog = new Dialog(activity,
                R.style.DialogTheme);
        genderDialog.setContentView(R.layout.custom_dialog_selector);
        final NumberPicker myNumberPicker = (NumberPicker)
                genderDialog.findViewById(R.id.np_gender);

        myNumberPicker.setMinValue(0);
        // The picker's values run 0 to length minus one, so its value indexes genders directly and
        // is the number sent to the server.
        myNumberPicker.setMaxValue(genders.length - 1);

        myNumberPicker.setDisplayedValues(genders);

        TextView ok = (TextView) genderDialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label updates locally right away, while Utils.sendNewSettings sends the same
                // index to the server.
                txtSex.setText(genders[myNumberPicker.getValue()]);

                Utils.sendNewSettings(activity, "gender", String.valueOf(myNumberPicker.getValue()));
                genderDialog.dismiss();
            }
        });

        genderDialog.show();
    }

    /**
     * Opens a date picker preset to the stored birth date, or to today when none is stored; the
     * picked date is handled by mDateSetListener.
     */
    private void openDialogSelectBirthDate(String birthDate) {

        int year, month, day;

        // No stored date, so today's year, zero-based month and day are used as the start values.
        if (birthDate.isEmpty()) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        } else {
            // Lenient parsing accepts the unpadded "d.M.yyyy" form that mDateSetListener stores,
            // for example "5.3.2020".
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            Date date = null;
            try {
                date = df.parse(birthDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // launch date picker dialog
        new DatePickerDialog(activity, R.style.DialogTheme, new mDateSetListener(), year, month, day).show();
    }

    private void openDialogSelectBreed() {
        final Dialog breedDialog = new Dialog(activity,
                R.style.DialogTheme);
        breedDialog.setContentView(R.layout.custom_dialog_selector);
        final NumberPicker myNumberPicker = (NumberPicker)
                breedDialog.findViewById(R.id.np_gender);

        myNumberPicker.setMinValue(0);
        myNumberPicker.setMaxValue(breeds.length - 1);

        myNumberPicker.setDisplayedValues(breeds);

        TextView ok = (TextView) breedDialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBreed.setText(breeds[myNumberPicker.getValue()]);
                Utils.sendNewSettings(activity, "breed", "" + myNumberPicker.getValue());
                breedDialog.dismiss();
            }
        });

        breedDialog.show();
    }

    /**
     * Receives the zero-based month from the date picker; it updates the age label, the shared
     * info and the server with the same date.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            txtAge.setText(Utils.getAge(activity, year, month, dayOfMonth));
            // Stored as "d.M.yyyy" with the month made one-based, for example day 5, month 2 and
            // year 2020 gives "5.3.2020", the form onCreateView and openDialogSelectBirthDate read
            // back.
            BaseTabsActivity.info.setDateOfBirth(dayOfMonth + "." + (month + 1) + "." + year);
            Utils.sendNewSettings(activity, "birth_date", dayOfMonth + "." + (month + 1) + "." + year);
        }
    }

    /**
     * The picture path is kept in Preferences under the watch nickname; an empty value means no
     * picture was chosen and the camera icon stays.
     */
    private void setProfilePicture() {

        String name = Preferences.getString(activity, Utils.getWatchNickname(), "");

        if (!name.equals("")) {
            Log.e(LOG, "set image profile 2");
            Bitmap bitmap = null;
            try {
                // The path is loaded through a file URI, then rotated by the path's data, made
                // square and cut round by the Utils helpers, in that order.
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file:///" + name));
                Log.e(LOG, "set image profile 3");

                bitmap = Utils.rotateBitmap(bitmap, name);
                bitmap = Utils.getQuadradBitmap(bitmap);
                bitmap = Utils.getCroppedBitmap(bitmap);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(LOG, "set image profile 4");
                e.printStackTrace();
            }

            // Once a picture is set the small camera hint is hidden.
            try {
                ivPetPicture.setImageBitmap(bitmap);
                ivSmallCamera.setVisibility(View.GONE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception f) {
                Log.e(LOG, "set image profile 6");
            }
        }
    }


    /**
     * Redraws for the current selectedPeriod: in day mode it requests that day's hours from the
     * server, and in month mode it draws from the already loaded listMonths without a request.
     */
    private void getNewInfo() {
        if (graphicType == 0) {
            String day = days.get(selectedPeriod);
            try {
                // The key "5.03.2024" parses to a date that serverDateFormatter writes as
                // "2024-03-05" for the request.
                Date date = dateFormatter.parse(day);
                updateMovesByHours(serverDateFormatter.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            txtChosedDay.setText(daysConverted.get(selectedPeriod));
        } else if (graphicType == 1) {

            String date = months.get(selectedPeriod);
            Log.i(LOG, "Selected date is: " + date);

            // Month keys are "MM.yyyy", so "03.2024" gives year 2024 and zero-based month 2, the
            // first of March.
            Calendar cal = new GregorianCalendar(Integer.parseInt(date.split("\\.")[1]), Integer.parseInt(date.split("\\.")[0]) - 1, 1);

            // Uses the device's default locale, so the month name follows the phone language
            // rather than the R.string month names used for days.
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");


            txtChosedDay.setText(month_date.format(cal.getTime()));
            try {
                // A missing month gives null, and setChart's failure is caught so the label still
                // changes.
                setChart(listMonths.get(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches between day and month charts, swaps lvDays's adapter to match, and draws index 0 of
     * the new mode.
     */
    private void changeGraphicType() {

        rlAverage.clearAnimation();
        rlAverage.setVisibility(View.GONE);

        // Reset before the empty check, so even a refused switch moves the selection back to the
        // first entry.
        selectedPeriod = 0;
        // With no months loaded there is nothing to draw in month mode, so the mode stays as it
        // was.
        if (months.size() == 0) return;

        if (graphicType == 0) {
            graphicType = 1;
            // The icon shows the mode the next tap switches to, not the current one.
            ivChangeGraphicType.setImageDrawable(activity.getResources().getDrawable(R.drawable.calendar_day));
        } else {
            graphicType = 0;
            ivChangeGraphicType.setImageDrawable(activity.getResources().getDrawable(R.drawable.calendar_month));
        }


        if (graphicType == 1) {
            // MonthsAdapter renders month names from the months list, replacing the day-label
            // adapter until the next switch.
            MonthsAdapter adapter = new MonthsAdapter(activity, R.layout.item_days_picker, months);
            lvDays.setAdapter(adapter);
            lvDays.setOnItemClickListener(this);

            setChart(listMonths.get(months.get(0)));

            String date = months.get(0);
            Log.i(LOG, "Selected date is: " + date);

            Calendar cal = new GregorianCalendar( Integer.parseInt(date.split("\\.")[1]), Integer.parseInt(date.split("\\.")[0])-1 , 1);

            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");


            txtChosedDay.setText(month_date.format(cal.getTime()));

        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.item_days_picker, R.id.txt_days, daysConverted);
            lvDays.setAdapter(adapter);
            lvDays.setOnItemClickListener(this);

            // Every month key came from a day, so months being non-empty means days.get(0) exists
            // here.
            String day = days.get(0);

            try {
                Date date = dateFormatter.parse(day);
                updateMovesByHours(serverDateFormatter.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            txtChosedDay.setText(daysConverted.get(0));
        }
    }

    /**
     * Reloads the picture from the stored path whenever the "image" action is broadcast, running
     * the same load, rotate, square and crop steps as setProfilePicture.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("image")) {
                try {

                    Log.e(LOG, "BroadCast recieve");

                    // Reads the path again, so it sees a path saved just before the broadcast.
                    String name = Preferences.getString(activity, Utils.getWatchNickname(), "");

                    if (!name.equals("")) {
                        try {
                            Log.e(LOG, "Position 1");
                            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file:///" + name));
                        } catch (Exception e) {
                            Log.e(LOG, "profile image exception occured 1" + e.toString());
                            e.printStackTrace();
                        }

                        bitmap = Utils.rotateBitmap(bitmap, name);

                        bitmap = Utils.getQuadradBitmap(bitmap);
                        bitmap = Utils.getCroppedBitmap(bitmap);

                        try {
                            ivPetPicture.setImageBitmap(bitmap);
                            ivSmallCamera.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Log.e(LOG, "profile image exception occured 2" + e.toString());
                            e.printStackTrace();
                        }
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(LOG, "profile image exception occured 3" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Keeps the activity reference that every other method uses; it is set before onCreateView
     * runs.
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Moves the selection to the tapped row so the arrows and swipes continue from there.
        selectedPeriod = position;
        // The list is hidden below, so the flag is reset to let the next header click open it
        // again.
        daysVisability = false;
        if (graphicType == 0) {
            String day = days.get(position);
            try {
                Date date = dateFormatter.parse(day);
                updateMovesByHours(serverDateFormatter.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            txtChosedDay.setText(daysConverted.get(position));
        } else {
            String date = months.get(position);
            Log.i(LOG, "Selected date is: " + date);

            Calendar cal = new GregorianCalendar(Integer.parseInt(date.split("\\.")[1]), Integer.parseInt(date.split("\\.")[0])-1, 1);

            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");


            txtChosedDay.setText(month_date.format(cal.getTime()));

            try {
                setChart(listMonths.get(date));
            } catch (Exception c) {
                c.printStackTrace();
            }
        }
        // Closes the list after any pick in either mode.
        lvDays.setVisibility(View.GONE);
    }

    /**
     * Requests the full history and turns each dated entry into a day key, a label, a daily item
     * and a running month total, all kept in the shared fields.
     */
    private List<String> getAllDays() {


        days.clear();

        // Without a day parameter the endpoint answers with the list of days; updateMovesByHours
        // adds the day parameter for hourly data.
        final String url = Utils.baseUrl + "watch/history/steps?id=" + Utils.getWatchId();
        Log.i(LOG, "get days steps url: " + url);

        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.e(LOG, "watch isok " + response.optBoolean("isok", false));

                boolean isok = response.optBoolean("isok", false);

                if (isok) {
                    try {

                        JSONArray daysArray = response.getJSONObject("data").getJSONArray("days");

                        for (int i = 0; i < daysArray.length(); i++) {
                            JSONObject obj = daysArray.optJSONObject(i);

                            ItemMoves item = new ItemMoves();

                            String day = obj.optString("day", "");

                            // skip entries without a valid date
                            if(day.equals("0000-00-00")) { continue; }

                            // For "2024-03-05": year "2024", month1 "03", day1 "05", which becomes
                            // "5" below.
                            String year = day.split("-")[0];
                            String month1 = day.split("-")[1];
                            String day1 = day.split("-")[2];
                            // The leading zero is dropped so the same day number works as the key
                            // in MonthData's day map, which setChart(MonthData) looks up as "" +
                            // (i + 1).
                            if(day1.startsWith("0")) { day1 = day1.substring(1); }

                            item.setDay(day1 + "." + month1 +"." +year);

                            // Appended in the same iteration as daysConverted, keeping both lists
                            // on the same index.
                            days.add(day1 + "." + month1 +"." +year);

                            String monthName = "";

                            switch (month1) {
                                case "01":
                                    monthName = activity.getResources().getString(R.string.january);
                                    break;
                                case "02":
                                    monthName = activity.getResources().getString(R.string.february);
                                    break;
                                case "03":
                                    monthName = activity.getResources().getString(R.string.march);
                                    break;
                                case "04":
                                    monthName = activity.getResources().getString(R.string.april);
                                    break;
                                case "05":
                                    monthName = activity.getResources().getString(R.string.may);
                                    break;
                                case "06":
                                    monthName = activity.getResources().getString(R.string.june);
                                    break;
                                case "07":
                                    monthName = activity.getResources().getString(R.string.july);
                                    break;
                                case "08":
                                    monthName = activity.getResources().getString(R.string.august);
                                    break;
                                case "09":
                                    monthName = activity.getResources().getString(R.string.september);
                                    break;
                                case "10":
                                    monthName = activity.getResources().getString(R.string.october);
                                    break;
                                case "11":
                                    monthName = activity.getResources().getString(R.string.november);
                                    break;
                                case "12":
                                    monthName = activity.getResources().getString(R.string.december);
                                    break;
                            }

                            // The label joins the day number and the localized month name, for
                            // example "5 " followed by the March string.
                            daysConverted.add(day1 + " " + monthName);

                            item.setTotalMoves(obj.optInt("totalMoves", 0));

                            // A day repeated in the response replaces its earlier item here, while
                            // the month total below adds it again.
                            list.put(day1 +"." +month1 +"." +year, item);

                            // A month is created and listed the first time one of its days
                            // appears, so months keeps first-seen order with no repeats.
                            if (!listMonths.containsKey(month1 +"." +year)) {
                                listMonths.put(month1 +"." +year, new MonthData());
                                months.add(month1 +"." +year);
                            }

                            MonthData monthData = listMonths.get(month1 +"." +year);



                            // The month total is the sum of its days' totals; two days with 120
                            // and 80 moves give 200.
                            monthData.setTotalMoves(listMonths.get(month1 +"." +year).getTotalMoves() + item.getTotalMoves());
                            // Keyed by the bare day number, for example "5", not the full date.
                            monthData.getDays().put(day1, item);
                            monthData.setYear(Integer.parseInt(year));
                            monthData.setMonth(Integer.parseInt(month1));

                            Log.i(LOG, "month: " + monthData.getMonth() +" day: " + day1 + " moves: " + monthData.getTotalMoves());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The day list's adapter wraps daysConverted (or months), filled above.
                    ((ArrayAdapter<?>) lvDays.getAdapter()).notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Utils.getErrorResponse(activity, volleyError, LOG, myToast, "");
                Log.e(LOG, "onErrorResponse");
                volleyError.printStackTrace();
            }
        }, new HashMap<String, String>(), true, true);

        // This is the shared days field, still empty when returned; the response fills it later.
        return days;
    }

    /**
     * Requests one day's data and draws its 24 hourly bars through setChart(ItemMoves).
     */
    private void updateMovesByHours(String date) {
        // On a request error the error is shown, and the chart keeps whatever it last showed.
        MyVolley.requestJSONObject(Utils.baseUrl + "watch/history/steps?id=" + Utils.getWatchId() + "&day=" + date, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(LOG, "day request is: " + response.toString());
                boolean isOk = response.optBoolean("isok", false);

                if (isOk) {
                    try {

                        JSONObject obj = response.getJSONObject("data");
                        ItemMoves item = new ItemMoves();
                        item.setDay(obj.optString("day"));

                        item.setTotalMoves(obj.optInt("totalMoves"));

                        HashMap<Integer, Integer> movesByHours = new HashMap<>();

                        // Hours come as keys "0" to "23"; a missing hour becomes -1, which
                        // setChart(ItemMoves) treats as no data.
                        for (int i = 0; i < 24; i++) {
                            int moves = obj.optInt(String.valueOf(i), -1);
                            movesByHours.put(i, moves);
                        }
                        item.setMovesByHours(movesByHours);

                        // Replaces whatever chart was showing, including a month chart if the user
                        // switched modes meanwhile.
                        setChart(item);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.getErrorResponse(activity, volleyError, LOG, myToast, "");
            }
        }, new HashMap<String, String>(), true, true);
    }

    /**
     * Draws one bar per calendar day of the month, fills the low, normal and high circles with day
     * percentages, and raises the average line to the month's mean.
     */
    private void setChart(final MonthData monthData) {


        txtNoData.setVisibility(View.GONE);
        chart.setVisibility(View.VISIBLE);


        rlAverage.clearAnimation();
        rlAverage.setVisibility(View.GONE);


        // MonthData's month is one-based, hence the minus one; February 2024 gives 29 days.
        Calendar cal = new GregorianCalendar(monthData.getYear(), monthData.getMonth() - 1, 1);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        chart.getXAxis().setValueFormatter(new ChartValueFormatter(3));

        chart.getLegend().setEnabled(false);

        List<BarEntry> vals = new ArrayList<>();

        float totalMoves = 0;
        float daysWithData = 0;
        float low = 0;
        float normal = 0;
        float high = 0;
        float maxMoves = 0;

        for (int i = 0; i < daysInMonth; i++) {
            // Days without an entry give null and draw a zero-height bar.
            ItemMoves item = monthData.getDays().get("" + (i + 1));

            if (item != null) {
                Log.i(LOG, "day: " + item.getDay() +" moves: " + item.getTotalMoves());
            } else {
                Log.i(LOG, "day: is null");
            }

            float moves = item == null ? 0 : item.getTotalMoves();

            Log.i(LOG, "Month data: " + (i) + " " + moves);

            // Only days with an entry count toward the total and the percentage base.
            if (item != null) {
                totalMoves += item.getTotalMoves();
                daysWithData++;
            }

            if (moves > maxMoves) maxMoves = moves;


            if (item != null) {

                // A recorded day with zero moves is treated as 2 before banding, so it still
                // counts as low.
                moves = moves == 0 ? 2 : moves;

                // Day bands are below 200 low, below 500 normal, and the rest high; for example
                // 350 moves counts as normal.
                if (moves < 200) {
                    low++;
                } else if (moves < 500) {
                    normal++;
                } else {
                    high++;
                }
            }

            Log.i(LOG, "Month data2: " + (i) + " " + moves);

            // Runs on each pass, but the final value is the same: the month's highest raw count,
            // or 100 when that is 100 or less.
            if (maxMoves > 100) {
                chart.getAxisLeft().setAxisMaxValue(maxMoves);
            } else {
                chart.getAxisLeft().setAxisMaxValue(100);
            }

            vals.add(new BarEntry((i + 1), moves));
        }

        // The average is truncated to an int, for example 3000 moves over 10 days gives 300.
        int averageMoves = (int) (totalMoves / daysWithData);
        // With a 600-move peak, 300 / 600 gives 0.5, so on a 400-pixel chart the line rises 200
        // pixels.
        float ratio = averageMoves / maxMoves;
        Log.i(LOG, "Average moves are: " + averageMoves);
        Log.i(LOG, "ratio : " + ratio);

        Log.i(LOG, "chart height : " + chart.getHeight());

        Log.i(LOG, "Move pixels: " + (chart.getHeight() * ratio));

        animateAverageLine(chart.getHeight() * ratio);
        // Month mode has no rest or extreme band, so -1 hides those two circles.
        animateData(-1, Math.round((low / daysWithData) * 100f), Math.round((normal / daysWithData) * 100f), Math.round((high / daysWithData) * 100f), -1);

        BarDataSet set1 = new BarDataSet(vals, "");



        set1.setValueFormatter(new ChartValueFormatter(1));


        List<Integer> colors = new ArrayList<>();

        colors.add(activity.getResources().getColor(R.color.low));
        colors.add(activity.getResources().getColor(R.color.normal));
        colors.add(activity.getResources().getColor(R.color.high));

        set1.setColors(vals, colors, 2);

        set1.setValueTextColor(activity.getResources().getColor(R.color.black));

        BarData data = new BarData(set1);
        data.setBarWidth(0.8f); // set custom bar width

        data.setHighlightEnabled(false);
        chart.setData(data);
        chart.animateY(2000);
    }

    /**
     * Shows the average marker and slides it up by pixelCount over one second; a clearAnimation in
     * either setChart resets it first.
     */
    private void animateAverageLine(float pixelCount) {
        rlAverage.setVisibility(View.VISIBLE);

            TranslateAnimation translate = new TranslateAnimation( 0.0f, 0.0f, 0.0f, -pixelCount);
            translate.setDuration(1000);
            // Keeps the marker at its end position after the animation; the view's layout position
            // itself does not change.
            translate.setFillAfter(true);
            rlAverage.startAnimation(translate);
    }

    /**
     * Slides the given view up by translation pixels and keeps it there, and also makes rlAverage
     * visible.
     */
    private void moveView(View view, float translation) {
        rlAverage.setVisibility(View.VISIBLE);

        TranslateAnimation translate = new TranslateAnimation( 0.0f, 0.0f, 0.0f, -translation);
        translate.setDuration(1000);
        translate.setFillAfter(true);
        view.startAnimation(translate);
    }

    /**
     * Writes each percentage into its circle and replays the grow animations; -1 for rest or
     * extreme hides that row.
     */
    private void animateData(int currentRest, int currentLow, int currentNormal, int currentHigh, int currentExtreme) {

        Log.i(LOG, "animate rest:" + currentRest + " low:" + currentLow + " normal:" + currentNormal + " high:" + currentHigh + " extreme:" +currentExtreme);

        if (currentRest == -1) {
            llRest.setVisibility(View.INVISIBLE);
        } else {
            llRest.setVisibility(View.VISIBLE);
        }

        // The animation objects are shared, so setting durations here takes effect on every call:
        // rest and extreme take 1000 ms, low and high 750 ms, normal 500 ms.
        anim.setDuration(1000);
        anim2.setDuration(750);
        anim3.setDuration(500);

        cvRest.setShowText(String.valueOf(currentRest));
        cvRest.startAnimation(anim);
        // translationY sets a fixed target of 10, so repeated calls do not push the circles
        // further down.
        cvRest.animate().translationY(10.0f);

        cvLow.setShowText(String.valueOf(currentLow));
        cvLow.startAnimation(anim2);
        cvLow.animate().translationY(10.0f);

        cvNormal.setShowText(String.valueOf(currentNormal));
        cvNormal.startAnimation(anim3);
        cvNormal.animate().translationY(10.0f);

        cvHigh.setShowText(String.valueOf(currentHigh));
        cvHigh.startAnimation(anim2);
        cvHigh.animate().translationY(10.0f);

        if (currentExtreme == -1) {
            llExtreme.setVisibility(View.INVISIBLE);
        } else {
            llExtreme.setVisibility(View.VISIBLE);
        }

        cvExtreme.setShowText(String.valueOf(currentExtreme));
        cvExtreme.startAnimation(anim);
        cvExtreme.animate().translationY(10.0f);
    }

    /**
     * Draws 24 hourly bars for one day, sorts the recorded hours into five bands for the circles,
     * and shows the no-data text when no hour was recorded.
     */
    private void setChart(ItemMoves itemMoves) {


        // The average line belongs to month mode only, so it is hidden and its kept translation
        // removed.
        rlAverage.clearAnimation();
        rlAverage.setVisibility(View.GONE);

        chart.setHighlightFullBarEnabled(true);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();

        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(15f);

        xAxis.setLabelCount(8);


        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new ChartValueFormatter(2));

        xAxis.setTextSize(8);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis left = chart.getAxisLeft();
        left.setAxisMinValue(0f);

        left.setValueFormatter(new ChartValueFormatter(3));

        left.setGridColor(activity.getResources().getColor(R.color.white));
        left.setDrawGridLines(false);

        // scaling can now only be done on x- and y-axis separately
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        // Allows zooming in up to three times horizontally and none vertically.
        chart.getViewPortHandler().setMaximumScaleX(3.f);
        chart.getViewPortHandler().setMaximumScaleY(1f);

        // Stops the pager from taking the touch while the chart is being dragged or zoomed.
        chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((BaseTabsActivity) activity).viewPager.setSwipeable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((BaseTabsActivity) activity).viewPager.setSwipeable(true);
                }
                // Returning false lets the chart still handle the same event for its own dragging
                // and zooming.
                return false;
            }
        });
        chart.setExtraRightOffset(20f);

        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().setAxisLineColor(activity.getResources().getColor(R.color.chart_line_color));
        chart.getAxisLeft().setGridColor(activity.getResources().getColor(R.color.chart_line_color));
        chart.getAxisLeft().setTextColor(activity.getResources().getColor(R.color.white));
        // Only the left axis is shown; its range is set from the data below.
        chart.getAxisRight().setEnabled(false);

        Description des = new Description();
        des.setText("");
        chart.setDescription(des);

        List<BarEntry> vals = new ArrayList<>();

        // Counts are floats so the percentages below divide in floating point.
        boolean hasData = false;
        float hoursWithData = 0;
        float rest = 0;
        float low = 0;
        float normal = 0;
        float high = 0;
        float extreme = 0;
        float maxMoves = 0;

        for (int i = 0; i < 24; i++) {

            // A -1 hour draws as an empty bar. It is left out of hoursWithData, so it does not
            // dilute the percentages.
            if (itemMoves.getMovesByHours().get(i) == -1) {
                vals.add(new BarEntry(i, 0));
            } else {

                hoursWithData++;

                // Hour bands are below 10 rest, below 50 low, below 200 normal, below 400 high,
                // and 400 or more extreme; for example 45 moves counts as low.
                if (itemMoves.getMovesByHours().get(i) < 10) {
                    rest++;
                } else if (itemMoves.getMovesByHours().get(i) < 50) {
                    low++;
                } else if (itemMoves.getMovesByHours().get(i) < 200) {
                    normal++;
                } else if (itemMoves.getMovesByHours().get(i) < 400) {
                    high++;
                } else {
                    extreme++;
                }

                // A recorded hour with zero moves is drawn with height 1, so it stays visible
                // apart from the zero-height bars of hours without data.
                int moves = itemMoves.getMovesByHours().get(i) == -1 ? 0 : itemMoves.getMovesByHours().get(i) == 0 ? 1 : itemMoves.getMovesByHours().get(i);

                if (moves > maxMoves) maxMoves = moves;

                vals.add(new BarEntry(i, moves));
                hasData = true;
            }
        }

        // The axis top is the largest hourly bar, or 100 when that is 100 or less; a 350 peak
        // gives 350 and a 60 peak gives 100.
        if (maxMoves > 100) {
            chart.getAxisLeft().setAxisMaxValue(maxMoves);
        } else {
            chart.getAxisLeft().setAxisMaxValue(100);
        }

        // hasData is set on the first recorded hour, so a day with only -1 hours shows the no-data
        // text instead of the chart.
        if (hasData) {
            chart.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);

            BarDataSet set1 = new BarDataSet(vals, "");

            set1.setValueFormatter(new ChartValueFormatter(1));


            List<Integer> colors = new ArrayList<>();
            colors.add(activity.getResources().getColor(R.color.rest));
            colors.add(activity.getResources().getColor(R.color.low));
            colors.add(activity.getResources().getColor(R.color.normal));
            colors.add(activity.getResources().getColor(R.color.high));
            colors.add(activity.getResources().getColor(R.color.extreme));
            set1.setColors(vals, colors, 1);

            set1.setValueTextColor(activity.getResources().getColor(R.color.black));

            BarData data = new BarData(set1);
            data.setBarWidth(0.8f); // set custom bar width

            data.setHighlightEnabled(false);
            chart.setData(data);
            chart.animateY(2000);
        } else {
            chart.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }

        // When every hour is -1, hoursWithData is 0 and each share is 0/0, which is NaN in float.
        // Math.round(NaN) returns 0, so an empty day shows 0 in all five circles. Otherwise the
        // value is a percentage: 12 recorded hours with 3 at rest gives round(3 / 12 * 100) = 25.
        animateData(Math.round((rest / hoursWithData) * 100f), Math.round((low / hoursWithData) * 100f), Math.round((normal / hoursWithData) * 100f), Math.round((high / hoursWithData) * 100f), Math.round((extreme / hoursWithData) * 100f));
    }

    /**
     * Each time this page becomes visible the activity is asked to reload the pet info.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e(LOG, "123 onsetUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            // Exceptions, such as the activity not being attached yet, are logged so the
            // visibility change still reaches the superclass.
            try {
                ((BaseTabsActivity) activity).getInfo(false, true);
                Log.e(LOG, "Update info()");
            } catch (Exception c) {
                c.printStackTrace();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clears the loaded history so the next onCreateView rebuilds it from the server without
     * duplicates; daysConverted is cleared in onCreateView instead.
     */
    @Override
    public void onDestroyView() {

        listMonths.clear();
        list.clear();
        months.clear();
        days.clear();

        // The receiver is not registered when onCreateView returned early, so the resulting
        // exception is caught.
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception f) {
            Log.e(LOG, "Exception in unregistering receiver " + f.toString());
        }
        super.onDestroyView();
    }


    /**
     * Lists month names for month mode, reading from the fragment's months field, the same list
     * passed to the constructor.
     */
    private class MonthsAdapter extends ArrayAdapter<String> {


        public MonthsAdapter(Context c, int textViewResourceId, List<String> objects) {
            super(c, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Drops any current focus in the activity before a row is built.
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                focused.clearFocus();
            }

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a fresh row for every position rather than reusing convertView.
            View row = inflater.inflate(R.layout.item_days_picker, parent, false);

            TextView txt = (TextView) row.findViewById(R.id.txt_days);

            // Turns "03.2024" into the first of March 2024 and shows it as the default-locale
            // month name.
            String date = months.get(position);

            Calendar cal = new GregorianCalendar(Integer.parseInt(date.split("\\.")[1]), Integer.parseInt(date.split("\\.")[0])-1, 1);

            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");

            txt.setText(month_date.format(cal.getTime()));

            return row;
        }
    }
}
