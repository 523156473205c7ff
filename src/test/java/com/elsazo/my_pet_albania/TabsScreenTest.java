/*
 * Tests the tabs screen opened for the demo account with two watches, Rex and Luna, on a server
 * built from inline JSON. The open helper sets the stored user, the watch list and the selected
 * index before openTabs, matching the state the login screen leaves. The tests cover tab icons and
 * periodic data requests, switching, finding and commanding watches, the event log and its
 * adapter, the pet picture from camera and gallery, and the Paw tab's commands and video. Helpers
 * read dialogs, toasts, tab icons and marker pixels through Robolectric shadows and reflection.
 */
package com.elsazo.my_pet_albania;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.TrainingVideoActivity;
import com.elsazo.my_pet_albania.adapters.EventLogAdapter;
import com.elsazo.my_pet_albania.fragments.FragmentMapPath;
import com.elsazo.my_pet_albania.fragments.FragmentMapPosition;
import com.elsazo.my_pet_albania.fragments.FragmentMoves;
import com.elsazo.my_pet_albania.fragments.FragmentPaw;
import com.elsazo.my_pet_albania.items.ItemLogEvent;
import com.elsazo.my_pet_albania.items.WatchNickname;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs screen, its header actions (switch, find, event log, picture) and the Paw tab. */
public class TabsScreenTest extends PagesTest {

    /**
     * LUNA is the second watch's id; WATCH, the first, comes from the base class.
     */
    static final String LUNA = "2345678901";

    /** demo's watches Rex and Luna (offline or not); the tabs screen opens on the given one, as MainActivity leaves it. */
    void open(String watch, int lunaOnline) throws Exception {
        // Rex has three events: an SOS today, a low battery alarm with a placeholder all-zero
        // date, and a safe-zone entry on a fixed past date. Single quotes are swapped for double
        // ones at the end to make valid JSON.
        startServer(("{'accounts':[{'username':'demo','password':'demo123','watches':['" + WATCH + "','" + LUNA + "']}],'watches':{'"
                + WATCH + "':{'nickname':'Rex','online':1,'battery':80,'gsmSignalStrength':70,'gpsSatelites':6,'speed':3,"
                + "'positions':[{'takenat':'TODAY 10:15:00','latitude':41.33,'longitude':19.82,'type':'GPS'}],"
                + "'events':[{'event_name':'sos_alarm','timestamp':'TODAY 09:05:00'},{'event_name':'low_battery','timestamp':'0000 - 00 - 00 00:00:00'},"
                + "{'event_name':'safe_zone_2_entry','timestamp':'2024-03-07 18:30:00'}]},'" + LUNA + "':{'nickname':'Luna','online':" + lunaOnline
                + ",'battery':40,'gsmSignalStrength':50,'gpsSatelites':0,'speed':0,"
                + "'positions':[{'takenat':'TODAY 11:40:00','latitude':41.31,'longitude':19.80,'type':'GPS'}]}}}").replace('\'', '"'));
        Utils.setUserName("demo");
        Utils.setUserPassword("demo123");
        Utils.setWatchId(watch);
        // The watch list is built by hand so the switch dialog has both watches without a login
        // round trip.
        ArrayList<WatchNickname> all = new ArrayList<>();
        for (String[] w : new String[][] {{WATCH, "Rex"}, {LUNA, "Luna"}}) {
            WatchNickname n = new WatchNickname();
            n.setId(w[0]);
            n.setNickname(w[1]);
            all.add(n);
        }
        Utils.setAllWatches(all);
        // The selected index must match the position of the watch in the list set just above: 0
        // for Rex, 1 for Luna.
        BaseTabsActivity.mSelectedWatch = watch.equals(WATCH) ? 0 : 1;
        openTabs();
    }

    String nickname() {
        // The header's nickname text, which names the watch on show.
        return ((TextView) tabs.findViewById(R.id.txt_nickname)).getText().toString();
    }

    /** The showing dialog whose texts include the text. */
    static Dialog dialogWith(String text) {
        // Only dialogs still showing count, since the shadow keeps every dialog ever shown.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text))
                return d;
        return null;
    }

    static int icon(TabLayout.Tab tab) {
        // Gives the drawable resource id the tab's icon was created from, so icons compare as
        // ints.
        return shadowOf(tab.getIcon()).getCreatedFromResId();
    }

    static void touch(View view, int action) {
        // The touch is at (5, 5), inside the view, stamped with the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    /** Presses the button once its touch listener is set (after the page's first layout): the background lights up. */
    static void press(View button, ImageView background, int lit) {
        // The down touch is repeated until the background shows the lit image, because early
        // touches land before the listener exists.
        waitFor(() -> {
            touch(button, MotionEvent.ACTION_DOWN);
            return image(background) == lit;
        });
    }

    boolean toasted(int text) {
        // Matches a custom toast by its text in the txt_dialog_title view of its layout.
        return ShadowToast.showedCustomToast(tabs.getString(text), R.id.txt_dialog_title);
    }

    /** The user answers the system's permission screen for all it asks; gives the request code. */
    int answerPermissions(boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
        // The permission request is read from the activity the system would start, so every asked
        // permission is answered together.
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A grant must also be recorded in the application shadow, or later permission checks
        // would still fail.
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(tabs).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Callers compare the returned code with the one their action uses, as with allowPicture.
        return request.requestCode;
    }

    @Test
    public void tabsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Preferences.putBoolean(app, "get_my_location", false);
        // A one-element array, so the receiver's method can change the count.
        final int[] answers = {0};
        // Every DATA broadcast counts as one app-data request.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers[0]++;
            }
        }, new IntentFilter("DATA"));
        open(WATCH, 1);

        // Both rationales are due: the phone one shows; location's was turned off ("never ask"), and nothing is requested.
        assertNotNull(dialogWith("Phone " + tabs.getString(R.string.permission_denied_title)));
        assertNull(dialogWith("Location " + tabs.getString(R.string.permission_denied_title)));
        assertNull(shadowOf(tabs).getLastRequestedPermission());

        assertEquals("Rex", nickname());
        assertEquals(View.GONE, tabs.findViewById(R.id.rl_loading).getVisibility());
        TabLayout bar = (TabLayout) tabs.findViewById(R.id.tabs);
        assertEquals(4, bar.getTabCount());
        // The first tab shows location_2 while selected; after select(2) it shows location2 and
        // the third tab intercom_2.
        assertEquals(Arrays.asList(R.drawable.location_2, R.drawable.footprints2, R.drawable.intercom2, R.drawable.health_rewards2),
                Arrays.asList(icon(bar.getTabAt(0)), icon(bar.getTabAt(1)), icon(bar.getTabAt(2)), icon(bar.getTabAt(3))));
        assertTrue(page(0) instanceof FragmentMapPosition && page(1) instanceof FragmentMapPath);

        // Position shows: app-data is asked at the start, at once by Position, then every 5 s.
        waitFor(() -> answers[0] == 2);
        idleFor(5000);
        waitFor(() -> answers[0] == 3);

        select(2);
        assertEquals(R.drawable.location2, icon(bar.getTabAt(0)));
        assertEquals(R.drawable.intercom_2, icon(bar.getTabAt(2)));
        assertTrue(page(2) instanceof FragmentPaw && page(3) instanceof FragmentMoves);
        // Position hidden: no more asking.
        idleFor(11000);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(3, answers[0]);
    }

    @Test
    public void switchWatch() throws Exception {
        open(WATCH, 1);
        View header = tabs.findViewById(R.id.iv_all_watches);
        assertEquals(View.VISIBLE, header.getVisibility());
        header.performClick();
        Dialog dialog = shown(R.id.lv_all_watches);
        ListView list = (ListView) dialog.findViewById(R.id.lv_all_watches);
        // Rows are built straight from the adapter, so their texts and backgrounds can be read
        // without laying out the list.
        View rex = list.getAdapter().getView(0, null, list), luna = list.getAdapter().getView(1, null, list);
        assertEquals("[Rex] [Luna]", texts(rex) + " " + texts(luna));
        // The selected watch's row is light gray and the other row white.
        assertEquals(tabs.getResources().getColor(R.color.light_gray), ((ColorDrawable) rex.getBackground()).getColor());
        assertEquals(tabs.getResources().getColor(R.color.white), ((ColorDrawable) luna.getBackground()).getColor());

        list.performItemClick(luna, 1, 1);
        assertTrue(!dialog.isShowing());
        // Luna's nickname and her 11:40 fix both show once the switch has finished.
        waitFor(() -> nickname().equals("Luna") && texts(page(0).getView()).contains("11:40"));
        assertEquals(LUNA, Utils.getWatchId());
        // The choice is stored under the username followed by SELECTED_WATCH, so demo gives
        // demoSELECTED_WATCH.
        assertEquals(LUNA, Preferences.getString(tabs, "demoSELECTED_WATCH", ""));
    }

    @Test
    public void findWatch() throws Exception {
        open(WATCH, 1);
        tabs.findViewById(R.id.iv_find_watch).performClick();
        shown(R.id.btn_watch_finder).findViewById(R.id.btn_watch_finder).performClick();
        waitFor(() -> toasted(R.string.request_send_text));
        // The find button sends exactly one find command to Rex.
        assertEquals("[find]", server.commands(WATCH).toString());
    }

    /** An offline watch refuses find and the Paw commands: the server's error shows, nothing is sent. */
    @Test
    public void offlineWatchRefusesCommands() throws Exception {
        // Luna is served offline, so the server refuses her commands with its not-online error.
        open(LUNA, 0);
        tabs.findViewById(R.id.iv_find_watch).performClick();
        shown(R.id.btn_watch_finder).findViewById(R.id.btn_watch_finder).performClick();
        waitFor(() -> toasted(R.string.id_not_online));
        // The first toast is cleared so the next wait only matches the one raised by the Paw
        // button.
        ShadowToast.reset();
        View paw = select(2).getView();
        press(paw.findViewById(R.id.ib3), (ImageView) paw.findViewById(R.id.iv_background), R.drawable.training_btn3);
        waitFor(() -> toasted(R.string.id_not_online));
        assertTrue(server.commands(LUNA).isEmpty());
    }

    @Test
    public void eventLog() throws Exception {
        open(WATCH, 1);
        tabs.findViewById(R.id.iv_log_alarms).performClick();
        ListView list = (ListView) shown(R.id.lv_event_log).findViewById(R.id.lv_event_log);
        waitFor(() -> list.getAdapter() != null);
        // the placeholder date is left out
        assertEquals(2, list.getAdapter().getCount());
        View today = list.getAdapter().getView(0, null, list), older = list.getAdapter().getView(1, null, list);
        // Today's event shows its stored time with seconds; the older one shows day, month and
        // time without seconds.
        assertEquals("[" + tabs.getString(R.string.sos_button_text) + ", 09:05:00]", texts(today).toString());
        assertEquals(R.drawable.high_importance, image(today.findViewById(R.id.iv_item_event_log)));
        assertEquals("[" + tabs.getString(R.string.entered_safe_zone) + " 2, 07 Mar 18:30]", texts(older).toString());
        assertEquals(R.drawable.drop_zone, image(older.findViewById(R.id.iv_item_event_log)));
    }

    /** A back-end that answers isok false: a refresh's wait dialog goes, and the event log opens empty. */
    @Test
    public void refusedAnswers() throws Exception {
        open(WATCH, 1);
        // Every answer from here on carries isok false.
        failingBackEnd("{\"isok\": false}");
        int before = ShadowDialog.getShownDialogs().size();
        tabs.getInfo(false, true); // as a page coming into view asks
        // Two more dialogs are shown and none is left showing, so the wait dialog was closed on
        // the refused answer.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == before + 2 && !dialogShows());

        tabs.findViewById(R.id.iv_log_alarms).performClick();
        ListView list = (ListView) shown(R.id.lv_event_log).findViewById(R.id.lv_event_log);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** EventLogAdapter: each kind's icon and text; today's time as stored, other days as day, month and time. */
    @Test
    public void eventLogRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Today's date in the yyyy-MM-dd form the items carry, so the first row counts as today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ArrayList<ItemLogEvent> items = new ArrayList<>();
        items.add(new ItemLogEvent("safe_zone_1_leave", today + " 08:07"));
        // 23:59:30 on 31 December shows as 31 Dec 23:59: the seconds are dropped.
        items.add(new ItemLogEvent("safe_zone_1_entry", "2023-12-31 23:59:30"));
        items.add(new ItemLogEvent("safe_zone_2_leave", "2024-04-30 06:05"));
        items.add(new ItemLogEvent("low_battery", "2024-02-01 00:00:00"));
        String left = activity.getString(R.string.left_safe_zone), entered = activity.getString(R.string.entered_safe_zone);
        String[][] shown = {{left + " 1", "08:07"}, {entered + " 1", "31 Dec 23:59"}, {left + " 2", "30 Apr 06:05"},
                {activity.getString(R.string.low_battery_text), "01 Feb 00:00"}};
        int[] icons = {R.drawable.drop_zone, R.drawable.drop_zone, R.drawable.drop_zone, R.drawable.no_battery};
        // The layout resource id 0 is passed as it stands; the rows still build from the adapter's
        // items.
        EventLogAdapter adapter = new EventLogAdapter(activity, 0, items);
        for (int i = 0; i < items.size(); i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(Arrays.asList(shown[i]), texts(row));
            assertEquals(icons[i], image(row.findViewById(R.id.iv_item_event_log)));
        }
    }

    /**
     * A negative side only checks that the picture is square; otherwise both sides must equal
     * side.
     */
    static void assertPicture(ImageView view, int side) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(side < 0 ? b.getWidth() : side, b.getHeight());
        assertEquals(b.getHeight(), b.getWidth());
    }

    /** The icon of the map's marker: its pixel at (x, y) dp from the top-left corner, 0 while it is a plain drawable. */
    int markerPixel(GoogleMap map, int x, int y) {
        try {
            // The marker's icon field is private, so it is read by reflection.
            Field icon = Marker.class.getDeclaredField("icon");
            icon.setAccessible(true);
            Bitmap b = ((BitmapDescriptor) icon.get(map.markers.get(0))).bitmap;
            float dp = tabs.getResources().getDisplayMetrics().density;
            // dp become pixels by the display density: at 2.0, (30, 30) dp reads pixel (60, 60).
            return b == null ? 0 : b.getPixel((int) (x * dp), (int) (y * dp));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pictures the app loads through the media store are decoded from their files, as on a phone. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaPictures {
        /**
         * Applied only where a test names this class in its Config shadows; it decodes the file at
         * the URI's path.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = MediaPictures.class)
    public void petPicture() throws Exception {
        open(WATCH, 1);
        // The screen's own permission request at start is denied here, so the camera's request is
        // the next one.
        answerPermissions(false); // the tabs screen's own request at the start
        // The camera feature is switched on, so the camera choice can start a capture.
        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera, from the header: the permissions are asked, then the capture starts.
        tabs.findViewById(R.id.iv_camera).performClick();
        shown(R.id.iv_gallery).findViewById(R.id.iv_camera).performClick();
        // Granted: the capture starts right after the allowPicture request.
        assertEquals(Utils.allowPicture, answerPermissions(true));
        ShadowActivity.IntentForResult capture = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap blue = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // A 90x60 blue bitmap comes back as the capture's data extra.
        shadowOf(tabs).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", blue));
        ImageView header = (ImageView) tabs.findViewById(R.id.iv_picture);
        // The 90x60 capture is shown square at 60 by 60, the shorter side.
        assertPicture(header, 60);
        // the "image" broadcast: the Position marker's icon carries the picture in its middle, the GPS badge at its top right
        GoogleMap map = map(0);
        waitFor(() -> {
            int middle = markerPixel(map, 30, 30);
            // Strong blue and little red in the middle of the icon mean the blue picture is inside
            // it.
            return Color.blue(middle) > 200 && Color.red(middle) < 60;
        });
        // A non-transparent pixel near the top right, at (50, 3) dp, is where the GPS badge sits.
        assertNotEquals(0, Color.alpha(markerPixel(map, 50, 3)));
        ImageView moves = (ImageView) select(3).getView().findViewById(R.id.iv_pet_picture);
        assertPicture(moves, -1);
        // The current drawable is kept so a later change can be told apart.
        Drawable before = moves.getDrawable();

        // Gallery, from the header picture, while Moves shows: a 30x70 picture the media store holds.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "luna.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The inserted row gives a content URI and a DATA path; a real 30x70 PNG is written to
        // that path.
        Uri picked = tabs.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = tabs.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(30, 70, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        header.performClick();
        shown(R.id.iv_gallery).findViewById(R.id.iv_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(tabs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The 30x70 picture is shown square at 30 by 30.
        assertPicture(header, 30);
        // The Moves tab is showing, and its picture still changes to the new one.
        waitFor(() -> moves.getDrawable() != before);
    }

    @Test
    public void pawTab() throws Exception {
        open(WATCH, 1);
        // The Albanian language setting selects the android_sq video page later.
        Preferences.putString(tabs, "language", "SQ");
        View paw = select(2).getView();
        ImageView background = (ImageView) paw.findViewById(R.id.iv_background);
        int[] buttons = {R.id.ib1, R.id.ib2, R.id.ib3, R.id.ib4};
        int[] lit = {R.drawable.training_btn1, R.drawable.training_btn2, R.drawable.training_btn3, R.drawable.training_btn4};
        for (int i = 0; i < 4; i++) {
            // Each button lights its own background while held, and the release restores the pet
            // image.
            press(paw.findViewById(buttons[i]), background, lit[i]);
            touch(paw.findViewById(buttons[i]), MotionEvent.ACTION_UP);
            assertEquals(R.drawable.training_btns_pet, image(background));
        }
        waitFor(() -> server.commands(WATCH).size() == 4 && toasted(R.string.request_send_text));
        // The four buttons send audio commands 1 to 4 in order.
        assertEquals("[audio 1, audio 2, audio 3, audio 4]", server.commands(WATCH).toString());

        // The fifth button starts the video screen on the down touch alone.
        touch(paw.findViewById(R.id.ib5), MotionEvent.ACTION_DOWN);
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(TrainingVideoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TrainingVideoActivity> video = Robolectric.buildActivity(TrainingVideoActivity.class, started).setup();
        ShadowWebView page = shadowOf((WebView) video.get().findViewById(R.id.webView));
        assertEquals(server.url() + "training_video/?i=android_sq", page.getLastLoadedUrl());
        // sent to the background and back: the page goes on
        video.pause().resume();
        assertTrue(page.wasOnResumeCalled());

        // the screen closed before the answer comes: the answer still shows
        ShadowToast.reset();
        press(paw.findViewById(R.id.ib1), background, R.drawable.training_btn1);
        // The screen is destroyed before the command's answer comes back, yet the toast still
        // shows.
        screen.pause().stop().destroy();
        waitFor(() -> toasted(R.string.request_send_text));
    }
}
