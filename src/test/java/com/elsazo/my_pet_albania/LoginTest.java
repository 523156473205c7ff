/*
 * Drives MainActivity's login against a local server that start or failing calls load with JSON
 * accounts and watches. It covers typed-input checks, refusals, the update dialog, the terms
 * screen started for result with code 666, the start of BaseTabsActivity, later automatic login,
 * watch-list failures and the forgotten-password dialog. The helpers run in a set order: login
 * clicks enter and returns at once, passTerms takes the for-result intent and answers it, and
 * nextStarted then waits for the tabs screen.
 */
package com.elsazo.my_pet_albania;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.weldalia.tcpp.TCAndPPActivity;
import com.weldalia.tcpp.helpers.JavaScriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * The JSON that startServer loads, holding the demo/demo123 account whose watch 2345678901 is
     * nicknamed Luna.
     */
    static final File SAMPLE = new File("stubs/server/sample.json");

    static String str(int id) {
        // Resolved through the application, so under the language the test has stored.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static MainActivity login(String name, String password) {
        // Each call builds a fresh activity, and the caller waits for the outcome: a toast, a
        // dialog or a started activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_profile_name)).setText(name);
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        main.findViewById(R.id.btn_enter_profile).performClick();
        return main;
    }

    /** The terms step the activity started for result: shown and accepted as the user does, or passed at once. */
    static void passTerms(Activity from, int requestCode, boolean accept) {
        // The terms screen starts only after the server answers, so the test waits for the
        // request.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        // Taking the request removes it, so a later call sees only newer requests.
        IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(TCAndPPActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(requestCode, req.requestCode);
        // Built from the same intent, so the terms screen gets whatever the login put in it.
        TCAndPPActivity terms = Robolectric.buildActivity(TCAndPPActivity.class, req.intent).setup().get();
        if (accept) {
            waitFor(() -> shadowOf(terms.webView).getLastLoadedUrl() != null);
            terms.btnAccept.performClick(); // not read to the end yet: refused
            assertFalse(terms.isFinishing());
            // After these two calls report the text as read to the end and the "tc" box as
            // checked, the second click on accept goes through.
            JavaScriptInterface page = new JavaScriptInterface(); // what the page's script calls
            page.scrolled(true);
            page.checked("[\"tc\"]");
            terms.btnAccept.performClick();
        }
        // With accept false, the screen is expected to finish by itself because the terms were
        // accepted before.
        waitFor(terms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // Robolectric does not pass the finished screen's result back to the starter, so RESULT_OK
        // is delivered by hand.
        shadowOf(from).receiveResult(req.intent, Activity.RESULT_OK, null);
    }

    /** Waits for the screen to start: the terms screen, started before it, stays in the list until then. */
    static Intent nextStarted(Activity from, Class<?> expected) {
        // The test keeps peeking until the first queued intent is for the expected class, and only
        // then takes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && expected.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void logInThroughTermsToSelectedWatchThenAutomatically() throws Exception {
        startServer(SAMPLE);
        Context app = RuntimeEnvironment.getApplication();
        // The selected-watch key carries the user name as a prefix, here "demo".
        Preferences.putString(app, "language", "EN");
        Preferences.putString(app, "demoSELECTED_WATCH", "2345678901");

        MainActivity main = login("demo", "demo123");
        // The wait dialog shows while the login call is out.
        assertEquals(Arrays.asList(str(R.string.wait_message), str(R.string.loading_text)), texts(shownDialog().getWindow().getDecorView()));
        passTerms(main, 666, true);
        Intent tabs = nextStarted(main, BaseTabsActivity.class);
        // The watch stored for this user becomes the current watch.
        assertEquals("2345678901", Utils.getWatchId());
        BaseTabsActivity base = Robolectric.buildActivity(BaseTabsActivity.class, tabs).setup().get();
        TextView nickname = base.findViewById(R.id.txt_nickname);
        // The nickname arrives only after the tabs screen loads the watch data.
        waitFor(() -> "Luna".equals(nickname.getText().toString()));

        // next start: the toggle is on, so the saved credentials log in without a click
        Utils.setUserName("");
        Utils.setUserPassword("");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("demo", ((EditText) next.findViewById(R.id.et_profile_name)).getText().toString());
        passTerms(next, 666, false); // accepted before: passes at once
        nextStarted(next, BaseTabsActivity.class);
    }

    @Test
    public void loginRefusalsToggleOffAndUpdate() throws Exception {
        // The server reports version 1.1, and ana owns a single watch, "1".
        startServer("{\"serverVersion\": \"1.1\", \"accounts\": [{\"username\": \"ana\", \"password\": \"secret1\", \"mail\": \"ana@example.com\", "
                + "\"phone\": \"\", \"watches\": [\"1\"]}], \"watches\": {\"1\": {\"nickname\": \"Max\"}}}");
        Context app = RuntimeEnvironment.getApplication();
        Preferences.putString(app, "language", "EN");

        MainActivity main = login("ana ", "secret 1"); // name is trimmed; the inner space is refused
        // The toast is checked without waiting, so the password is refused before any server call.
        assertEquals(str(R.string.pass_wrong), toast());
        ((EditText) main.findViewById(R.id.et_profile_name)).setText("anä");
        main.findViewById(R.id.btn_enter_profile).performClick();
        assertEquals(str(R.string.username_wrong), toast());
        assertEquals("", ((EditText) main.findViewById(R.id.et_profile_name)).getText().toString());

        login("ana", "secret2");
        // The server rejects the wrong password, and the message comes through a toast.
        waitFor(() -> str(R.string.wrong_username_or_pass).equals(toast()));
        // a refusal answered as isok false: the wait ends and the reason shows
        ShadowToast.reset();
        failingBackEnd("{\"isok\": false, \"data\": {\"err\": \"credentials doesn't match\"}}");
        login("ana", "secret1");
        waitFor(() -> str(R.string.wrong_username_or_pass).equals(toast()));
        assertFalse(dialogShows());
        // Points the base URL back at the running server's api path so later logins reach it.
        Utils.baseUrl = server.url() + "api/";

        // the server is newer than 1.0: the update dialog instead of the terms
        main = login("ana", "secret1");
        // A server version above 1.0 brings the update dialog.
        waitFor(() -> shownDialog() != null && texts(shownDialog().getWindow().getDecorView()).contains(str(R.string.update_desc)));
        // No terms request means the login stopped at the update dialog.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // toggle turned off: the saved credentials are only shown, not used
        Preferences.putString(app, "Username", "ana");
        Preferences.putString(app, "Password", "secret1");
        // The toggle's default is true, and one click stores it as false.
        main.findViewById(R.id.tb_enter).performClick();
        assertFalse(Preferences.getBoolean(app, "toggle", true));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work once so an automatic login would have started by now.
        waitFor(() -> true);
        assertNull(shadowOf(next).peekNextStartedActivityForResult());
    }

    /** After the terms, an account without watches, or no answer for the watch list, ends the wait with a message. */
    @Test
    public void watchListWithoutWatchesOrAnswer() throws Exception {
        // The only account has an empty watch list.
        startServer("{\"accounts\": [{\"username\": \"solo\", \"password\": \"secret1\", \"watches\": []}]}");
        Preferences.putString(RuntimeEnvironment.getApplication(), "language", "EN");
        // In round one the empty list gives id_not_found. In round two the server is stopped
        // before the watch list is asked for, which gives unknown_error.
        for (int message : new int[] {R.string.id_not_found, R.string.unknown_error}) {
            MainActivity main = login("solo", "secret1");
            waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            IntentForResult terms = shadowOf(main).getNextStartedActivityForResult();
            if (message == R.string.unknown_error)
                server.stop();
            shadowOf(main).receiveResult(terms.intent, Activity.RESULT_OK, null); // accepted
            // The wait dialog closes first, and then the message toast is read.
            waitFor(() -> !dialogShows());
            assertEquals(str(message), toast());
        }
    }

    @Test
    public void forgottenPasswordSentThenResetFlagStillOn() throws Exception {
        startServer(SAMPLE);
        Preferences.putString(RuntimeEnvironment.getApplication(), "language", "EN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first request is sent. The repeat on the same screen is answered with a demand to
        // wait 300 seconds.
        for (String expected : new String[] {str(R.string.request_send_text), "wait 300 seconds"}) {
            main.findViewById(R.id.btn_forgoten_password).performClick();
            Dialog dialog = shownDialog();
            ((EditText) dialog.findViewById(R.id.et_tracker_id)).setText("1234567890");
            ((EditText) dialog.findViewById(R.id.et_name)).setText("demo@example.com");
            dialog.findViewById(R.id.btn_password_send).performClick();
            // The dialog closes once the server has answered.
            waitFor(() -> !dialog.isShowing());
            assertTrue(toast(), toast().contains(expected));
        }
    }
}
