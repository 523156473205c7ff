/*
 * Checks what the app sends to the stub push server when it registers and unregisters watches. The
 * first test logs in through MainActivity, answers the activity it starts for a result, and builds
 * the tabs screen from the intent MainActivity then starts; that screen registers each watch, and
 * logging out empties the server's registrations. The second test sets the watch list directly and
 * calls the Utils registration methods. It shows that registering again replaces each watch's
 * entry and that a stored switch string is sent with index 7 forced on. watchData() turns the
 * registrations into a sorted list so that the server's order does not matter.
 */
package com.elsazo.my_pet_albania.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.elsazo.my_pet_albania.AppTest;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.items.WatchNickname;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Registration of every watch with the push server, and unregistration. */
public class PushRegistrationTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsScreenRegistersEveryWatchAndLogOutUnregisters() throws Exception {
        startServer(new File("stubs/server/sample.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_profile_name)).setText("demo");
        ((EditText) main.findViewById(R.id.et_password)).setText("demo123");
        main.findViewById(R.id.btn_enter_profile).performClick();
        // Login waits on an activity started for a result, and answering it with RESULT_OK lets
        // MainActivity go on to start the tabs screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BaseTabsActivity tabs = Robolectric.buildActivity(BaseTabsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Registration happens in the background, so the test polls the server until both of the
        // fixture's watches have an entry.
        waitFor(() -> server.pushRegistrations().size() == 2);
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        for (Map<String, String> r : server.pushRegistrations()) {
            assertEquals(device, r.get("device_id"));
            assertEquals(FirebaseInstanceId.getInstance().getToken(), r.get("register_id"));
            assertEquals(Utils.getDeviceName(), r.get("sim"));
            // With no switch string stored, each registration carries all nine flags on.
            assertEquals("111111111", r.get("permissions"));
        }
        // Each registration's user_data is a JSON object naming a single watch id, so two watches
        // give two distinct entries.
        assertEquals(Arrays.asList("{\"watch_id\":\"1234567890\"}", "{\"watch_id\":\"2345678901\"}"), watchData());

        Utils.logOut(tabs);
        waitFor(() -> server.pushRegistrations().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringAgainSendsNewSwitchesWithIndex7OnAndWatchRemovalUnregistersThatWatch() throws Exception {
        // An empty server document is enough here because the watch list is set directly instead
        // of coming from a login.
        startServer("{}");
        ArrayList<WatchNickname> watches = new ArrayList<>();
        for (String id : new String[] {"111", "222"}) {
            WatchNickname w = new WatchNickname();
            w.setId(id);
            watches.add(w);
        }
        Utils.setAllWatches(watches);
        Utils.registerInBackground(app);
        waitFor(() -> server.pushRegistrations().size() == 2);

        // the push settings dialog stores its switches, then registers again
        Preferences.putString(app, "notifications_settings", "010001000");
        Utils.registerInBackground(app);
        // 010001000 goes out as 010001010, with every flag sent as stored except index 7, which is
        // turned on; the wait covers all entries because the new registrations arrive in the
        // background.
        waitFor(() -> server.pushRegistrations().stream().allMatch(r -> r.get("permissions").equals("010001010")));
        assertEquals(Arrays.asList("{\"watch_id\":\"111\"}", "{\"watch_id\":\"222\"}"), watchData());

        Utils.unregisterWatchInBackGround(app, "111");
        // A size of 1 after removing one watch also shows that registering twice left one entry
        // per watch rather than four.
        waitFor(() -> server.pushRegistrations().size() == 1);
        assertEquals(Arrays.asList("{\"watch_id\":\"222\"}"), watchData());
    }

    private List<String> watchData() {
        // A TreeSet sorts the user_data values and drops repeats, so comparisons ignore the order
        // the server keeps.
        TreeSet<String> data = new TreeSet<>();
        for (Map<String, String> r : server.pushRegistrations())
            data.add(r.get("user_data"));
        return new ArrayList<>(data);
    }
}
