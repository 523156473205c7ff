/*
 * Exercises the settings screen and the account screen reached from the tabs screen's settings
 * icon, against a stub server seeded with DATA. open() sets the user through Utils' static setters
 * and builds the tabs screen. It then waits for the watch info, taps the settings icon and builds
 * SettingsActivity from the recorded intent, keeping both activities in fields that the tests and
 * helpers share. Rows are found and tapped through the list's adapter, and dialogs through
 * shownDialog(). Results are checked both on screen and by querying the server with settings() or
 * watches(). The server starts only on the first open() of a test, so changes made in one step are
 * still there after a later open().
 */
package com.elsazo.my_pet_albania.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elsazo.my_pet_albania.AppTest;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.activities.SettingsActivity;
import com.elsazo.my_pet_albania.fragments.FragmentBaseSettings;
import com.elsazo.my_pet_albania.items.ItemSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.weldalia.tcpp.TCAndPPActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and account, from the tabs screen's settings icon. */
@Config(qualifiers = "h1600dp")
public class SettingsTest extends AppTest {

    /**
     * Single quotes keep the literal readable, and replace turns them into JSON's double quotes.
     * The first account has mail and two watches. The second has no mail and a single watch, which
     * the tests use for the missing-mail toast and for the refusal to remove a last watch. Watch
     * 333 is on no account, so it is the one that can be added.
     */
    static final String DATA = ("{'accounts':[{'username':'ana','password':'secret1','mail':'ana@example.com','phone':'','watches':['111','222']},"
            + "{'username':'bob','password':'secret1','mail':'','phone':'','watches':['444']}],'watches':{'111':{'nickname':'Rex','online':1},"
            + "'222':{'nickname':'Luna','online':1},'333':{'nickname':'Bobi','online':1},'444':{'nickname':'Max','online':1}}}").replace('\'', '"');

    /**
     * Each open() replaces both fields, so the helpers act on the most recently opened screens.
     */
    Activity tabs;
    SettingsActivity a;

    /** Opens the tabs screen of a logged-in user on the watch, as MainActivity does, then taps its settings icon. */
    SettingsActivity open(String user, String watch, String mail, String lang) throws Exception {
        // Starting the server only once keeps the server's data changes alive across several
        // open() calls within a test.
        if (server == null)
            startServer(DATA);
        Preferences.putString(RuntimeEnvironment.getApplication(), "language", lang);
        Utils.setUserName(user);
        Utils.setUserPassword("secret1");
        Utils.setEmailAddress(mail);
        Utils.setWatchId(watch);
        Utils.setAllWatches(new ArrayList<>());
        // Cleared so that the wait below sees the info loaded by this new tabs screen and not a
        // previous one's.
        BaseTabsActivity.info = null;
        tabs = Robolectric.buildActivity(BaseTabsActivity.class).setup().get();
        waitFor(() -> BaseTabsActivity.info != null);
        tabs.findViewById(R.id.iv_settings).performClick();
        Intent settings = shadowOf(tabs).getNextStartedActivity();
        shadowOf(tabs).clearNextStartedActivities(); // the tabs screen's permission request
        // Built from the intent the icon started, so the screen receives whatever extras the tabs
        // screen passed.
        return a = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    }

    JSONObject settings(String watch) {
        // Reads the watch's stored settings from the stub server using the first account's
        // original password.
        return api("watch/app-data?id=" + watch, "ana", "secret1").optJSONObject("data").optJSONObject("settings");
    }

    ListView list() {
        return (ListView) a.findViewById(R.id.lv_settings);
    }

    /** The row named by the string, found through the list's own adapter (headers included). */
    View row(String name) {
        // getChildAt only reaches rows that are laid out, which is why the class runs on a
        // 1600dp-tall screen. The child index subtracts the first visible position from an adapter
        // index that counts header rows.
        ListView lv = list();
        waitFor(() -> true);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i) instanceof ItemSettings && ((ItemSettings) lv.getAdapter().getItem(i)).getName().equals(name))
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
        throw new AssertionError("no row " + name);
    }

    /** Taps the row as the list reports it: its position counts the headers. */
    void tap(String name) {
        View row = row(name);
        list().performItemClick(row, list().getPositionForView(row), 0);
        waitFor(() -> true);
    }

    void tap(int name) {
        tap(a.getString(name));
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    void waitToast(int text) {
        // The toast is reset afterwards so that a later wait for the same text cannot be met by
        // this one.
        waitFor(() -> a.getString(text).equals(toast()));
        ShadowToast.reset();
    }

    Intent started() {
        // Robolectric removes the intent it returns, so each call consumes one started activity.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The map type of the tabs screen's Position (0) or Path (1) page, once its map has arrived. */
    int mapType(int position, int mapId) {
        // A one-element array lets the callback lambda hand back the map, since a lambda may only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        FragmentManager pages = ((BaseTabsActivity) tabs).getSupportFragmentManager();
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, and a
        // page exists only once the pager has created it.
        waitFor(() -> pages.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position) != null);
        ((SupportMapFragment) pages.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getChildFragmentManager()
                .findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0].getMapType();
    }

    @Test
    public void languageMapAndDocuments() throws Exception {
        open("ana", "111", "ana@example.com", "EN");
        a.findViewById(R.id.txt_select_language).performClick();
        Dialog d = shownDialog();
        ListView langs = d.findViewById(R.id.lv_dialog_languages_list);
        // Row 1 of the language list is the second language, which saving then stores on the
        // server as SQ.
        langs.performItemClick(langs.getChildAt(1), 1, 1);
        click(d, R.id.btn_save);
        waitFor(() -> settings("111").optString("lang").equals("SQ"));
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(SettingsActivity.class, started()).setup().recreate().get(); // turned: still one settings page
        assertEquals(1, a.getFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentBaseSettings).count());
        // The rebuilt page shows an SQ label, so it took the saved language.
        assertTrue(texts(a.getWindow().getDecorView()).contains("Njoftimet"));
        a.findViewById(R.id.iv_goBack_settings).performClick();
        // Going back finishes the old tabs screen and starts a new one instead of returning to it.
        assertTrue(tabs.isFinishing());
        assertEquals(BaseTabsActivity.class.getName(), started().getComponent().getClassName());
        // the back key does the same, also where the tabs screen is gone (the app restored at Settings)
        BaseTabsActivity.activity = null;
        a = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("refreshOnBack", true)).setup().get();
        a.onBackPressed();
        assertEquals(BaseTabsActivity.class.getName(), started().getComponent().getClassName());

        open("ana", "111", "ana@example.com", "EN");
        a.findViewById(R.id.iv_map_satelite).performClick();
        // Tapping the satellite icon stores map_type 2; the default of 1 passed here would come
        // back only if nothing had been stored.
        assertEquals(2, Preferences.getInt(a, "map_type", 1));
        open("ana", "111", "ana@example.com", "EN");
        // On the next open the satellite icon carries the gray round background, marking it as the
        // chosen type.
        assertEquals(R.drawable.round_shape_gray, shadowOf(a.findViewById(R.id.iv_map_satelite).getBackground()).getCreatedFromResId());
        // the new tabs screen's maps show satellite as they arrive
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapType(0, R.id.googlemap));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapType(1, R.id.map));

        ListView lv = list();
        for (String doc : new String[] {"tc", "pp"}) {
            // The last child opens the pp document and the one before it opens tc; both rows reuse
            // the txt_select_language view id.
            lv.getChildAt(lv.getChildCount() - (doc.equals("tc") ? 2 : 1)).findViewById(R.id.txt_select_language).performClick();
            Intent i = started();
            assertEquals(TCAndPPActivity.class.getName(), i.getComponent().getClassName());
            // The language is passed lower-case: EN is stored but en reaches the document screen.
            assertEquals(doc + " ana en", i.getStringExtra("doc") + " " + i.getStringExtra("username") + " " + i.getStringExtra("lang"));
        }
    }

    @Test
    public void notifications() throws Exception {
        // The second account has no mail, so its mail row only shows the no_email toast and opens
        // no dialog.
        open("bob", "444", "", "EN");
        tap(R.string.mail_notifications);
        waitToast(R.string.no_email);
        assertNull(shownDialog());

        open("ana", "111", "ana@example.com", "EN");
        tap(R.string.notifications);
        Dialog d = shownDialog();
        // With no switch string stored, the zone-enter toggle starts on.
        assertTrue(((ToggleButton) d.findViewById(R.id.tb_safe_zone_enter)).isChecked());
        ((ToggleButton) d.findViewById(R.id.tb_safe_zone_enter)).setChecked(false);
        click(d, R.id.btn_save);
        // the slots without a switch keep theirs: 7 is the chat switch
        assertEquals("111111011", Preferences.getString(a, "notifications_settings", ""));
        waitToast(R.string.request_send_text);

        tap(R.string.mail_notifications);
        d = shownDialog();
        assertFalse(((ToggleButton) d.findViewById(R.id.tb_low_battery)).isChecked());
        ((ToggleButton) d.findViewById(R.id.tb_low_battery)).setChecked(true);
        click(d, R.id.btn_save);
        waitToast(R.string.request_send_text);
        // Mail switches go to the server, not to Preferences; turning on low battery sets only
        // index 1.
        assertEquals("010000000", settings("111").optString("permission_mail_notif"));
        tap(R.string.mail_notifications);
        assertTrue(((ToggleButton) shownDialog().findViewById(R.id.tb_low_battery)).isChecked());
    }

    @Test
    public void logOut() throws Exception {
        open("ana", "111", "ana@example.com", "EN");
        Preferences.putString(a, "Username", "ana");
        Preferences.putString(a, "Password", "secret1");
        tap(R.string.log_out_text);
        click(shownDialog(), R.id.btn_ok);
        assertTrue(a.isFinishing() && tabs.isFinishing());
        // Concatenating four values and comparing the result with the empty string proves each one
        // is empty.
        assertEquals("", Utils.getUserName() + Utils.getUserPassword() + Preferences.getString(a, "Password", "") + Preferences.getString(a, "allWatches", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        waitFor(() -> true);
        // The login screen opens with an empty name and starts nothing by itself, so no automatic
        // login follows a log-out.
        assertEquals("", ((EditText) main.findViewById(R.id.et_profile_name)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A wrong security code is refused and cleared; then the right one, 1234, is given. */
    static void securityCode(Dialog d, String wrong) {
        type(d, R.id.et_sec_code, wrong);
        // btn_delete submits the code; after a wrong code the field is emptied and the dialog
        // stays open for the second try.
        click(d, R.id.btn_delete);
        assertEquals("", ((EditText) d.findViewById(R.id.et_sec_code)).getText().toString());
        type(d, R.id.et_sec_code, "1234");
        click(d, R.id.btn_delete);
    }

    ToggleButton batteryToggle() {
        // The row is looked up afresh on every call, so the waits that poll this method read the
        // current row.
        return (ToggleButton) row(a.getString(R.string.low_battery_mode_title)).findViewById(R.id.tb_battery_save_mode);
    }

    @Test
    public void watchCommands() throws Exception {
        open("ana", "111", "ana@example.com", "EN");
        tap(R.string.watch_info_text);
        Dialog d = shownDialog();
        assertEquals("111 Rex", ((TextView) d.findViewById(R.id.et_watch_id)).getText() + " " + ((EditText) d.findViewById(R.id.et_nickname)).getText());
        type(d, R.id.et_nickname, "Rexi");
        click(d, R.id.btn_save);
        // The new nickname shows on the tabs screen's static nickname view as well as on the
        // server.
        waitFor(() -> BaseTabsActivity.txtNicname.getText().toString().equals("Rexi"));
        assertEquals("Rexi", settings("111").optString("nickname"));

        assertFalse(batteryToggle().isChecked());
        tap(R.string.low_battery_mode_title);
        // Changing battery saving from its row goes through a confirmation dialog: OK turns it on
        // and reject turns it off.
        click(shownDialog(), R.id.btn_ok);
        waitFor(() -> batteryToggle().isChecked());
        assertEquals("1", settings("111").optString("battery_save_mode"));
        tap(R.string.low_battery_mode_title);
        click(shownDialog(), R.id.btn_reject);
        waitFor(() -> !batteryToggle().isChecked());
        assertEquals("0", settings("111").optString("battery_save_mode"));
        // Clicking the toggle itself changes the mode with no dialog.
        batteryToggle().performClick();
        waitFor(() -> settings("111").optString("battery_save_mode").equals("1"));
        waitFor(() -> batteryToggle().isChecked());

        tap(R.string.watch_shutdown_text);
        click(shownDialog(), R.id.btn_turn_off);
        waitFor(() -> server.commands("111").contains("poweroff"));

        tap(R.string.full_reset_text);
        securityCode(shownDialog(), "1111");
        // A factory reset also turns battery saving off in the list and on the server, and the
        // exact command list shows that battery-saving changes are not sent as commands.
        waitFor(() -> !batteryToggle().isChecked());
        assertEquals("[poweroff, factory]", server.commands("111").toString());
        assertEquals("0", settings("111").optString("battery_save_mode"));
    }

    void account(String user, String watch, String lang) throws Exception {
        open(user, watch, "", lang);
        a.findViewById(R.id.rl_account_settings).performClick();
        // The account screen appears in the same activity, so the wait is for its add-watch row to
        // exist.
        waitFor(() -> a.findViewById(R.id.rl_add_watch) != null);
    }

    String watches() {
        // Uses the currently stored password because accountSettings changes it partway through.
        return api("watch", "ana", Utils.getUserPassword()).optJSONObject("data").optJSONArray("allw").toString();
    }

    @Test
    public void accountSettings() throws Exception {
        account("ana", "111", "EN");
        assertEquals("ana secret1", ((TextView) a.findViewById(R.id.txt_profile_name)).getText() + " "
                + ((EditText) a.findViewById(R.id.et_save_password)).getText());
        a.findViewById(R.id.rl_add_watch).performClick();
        Dialog d = shownDialog();
        type(d, R.id.et_watch_id, "999");
        type(d, R.id.et_nickname, "Bobi");
        click(d, R.id.btn_save);
        // 999 matches no watch, 222 is already on this account and 333 is free, so only the last
        // one is added, after which settings closes and the login screen starts.
        waitToast(R.string.id_not_found);
        type(d, R.id.et_watch_id, "222");
        click(d, R.id.btn_save);
        waitToast(R.string.already_registered);
        type(d, R.id.et_watch_id, "333");
        click(d, R.id.btn_save);
        waitFor(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(watches().contains("\"333\""));

        account("ana", "111", "EN");
        a.findViewById(R.id.rl_remove_watch_from_account).performClick();
        type(shownDialog(), R.id.et_watch_id, "222");
        click(shownDialog(), R.id.btn_remove);
        // Removing a watch finishes both screens and returns to the login screen.
        waitFor(() -> a.isFinishing() && tabs.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(watches().contains("\"222\""));

        account("ana", "111", "EN");
        EditText pw = a.findViewById(R.id.et_save_password);
        pw.setText("new pass");
        a.findViewById(R.id.iv_save_password_).performClick();
        // "new pass" is refused and the field is cleared; "Secret#2" is accepted, stored in
        // Preferences and becomes the server password, and the old one stops working.
        waitToast(R.string.pass_wrong);
        assertEquals("", pw.getText().toString());
        pw.setText("Secret#2");
        a.findViewById(R.id.iv_save_password_).performClick();
        waitToast(R.string.request_send_text);
        assertEquals("Secret#2", Preferences.getString(a, "Password", ""));
        assertTrue(api("user/login", "ana", "Secret#2").optBoolean("isok"));
        assertEquals("credentials doesn't match", api("user/login", "ana", "secret1").optString("err"));

        account("bob", "444", "SQ");
        a.findViewById(R.id.rl_remove_watch_from_account).performClick();
        type(shownDialog(), R.id.et_watch_id, "444");
        click(shownDialog(), R.id.btn_remove);
        // The second account's only watch cannot be removed, and the refusal toast is in SQ
        // because this open used that language.
        waitFor(() -> "Ora e fundit nuk mund të hiqet".equals(toast()));
        a.findViewById(R.id.rl_delete_account).performClick();
        // Deleting the account needs the security code; afterwards its old credentials no longer
        // log in.
        securityCode(shownDialog(), "4321");
        waitFor(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("credentials doesn't match", api("user/login", "bob", "secret1").optString("err"));
    }

    /** Only the battery-save row has a toggle; the nickname row opens no dialog. */
    @Test
    public void rowsWithoutDialogs() throws Exception {
        open("ana", "111", "ana@example.com", "EN");
        for (int name : new int[] {R.string.notifications, R.string.low_battery_mode_title})
            assertEquals(name == R.string.low_battery_mode_title, row(a.getString(name)).findViewById(R.id.tb_battery_save_mode).isShown());
        // "Rex" is the nickname row of watch 111.
        tap("Rex");
        assertNull(shownDialog());
    }

    static String toggles(Dialog d) {
        // Collects toggle states in the fixed order low battery, zone leave, zone enter, battery
        // saving, with 1 meaning on.
        String s = "";
        for (int id : new int[] {R.id.tb_low_battery, R.id.tb_safe_zone_leave, R.id.tb_safe_zone_enter, R.id.tb_battery_saving})
            s += ((ToggleButton) d.findViewById(id)).isChecked() ? "1" : "0";
        return s;
    }

    /** Toggles sit at positions 1, 5, 6 and 8; a position that a short string lacks reads on for push, off for mail. */
    @Test
    public void shortNotificationStrings() throws Exception {
        open("ana", "111", "ana@example.com", "EN");
        // Seven flags: index 1 is 0, index 5 is 1, index 6 is 0 and index 8 is missing, which
        // reads as on, giving 0101.
        Preferences.putString(a, "notifications_settings", "1011110");
        tap(R.string.notifications);
        assertEquals("0101", toggles(shownDialog()));
        shownDialog().dismiss();

        // Mail flags come from the tabs screen's info object; with the same positions, 1000011
        // gives 0, 1, 1 and a missing index 8 read as off, so 0110.
        BaseTabsActivity.info.setMailNotifications("1000011");
        tap(R.string.mail_notifications);
        assertEquals("0110", toggles(shownDialog()));
    }
}
