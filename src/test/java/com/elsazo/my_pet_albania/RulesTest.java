/*
 * Checks the plain helpers that log in and register depend on, without any screen. Server texts
 * are mapped to the app's own strings or passed through, error commands are read from JSON
 * answers, password characters are checked against an allowed set, and missing watch JSON parts
 * get defaults. Each test calls the static helpers with the application context.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;

import com.elsazo.my_pet_albania.items.WatchInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under log in and register: server texts, allowed characters, app-data defaults. */
public class RulesTest extends AppTest {

    /**
     * The Robolectric application context, used both to resolve the expected strings and as the
     * helpers' context.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passes the text straight to ServerErrorCommands.getServerResponseMessage.
     */
    String message(String serverText) {
        return ServerErrorCommands.getServerResponseMessage(context, serverText);
    }

    /**
     * Parses the response text into a JSONObject before handing it to getErrorCommand, so a
     * malformed text fails the test with a JSON exception.
     */
    String command(String response) throws Exception {
        return ServerErrorCommands.getErrorCommand(context, new JSONObject(response));
    }

    @Test
    public void serverTextsMapToOwnMessagesOthersPassUnchanged() {
        assertEquals(context.getString(R.string.wrong_username_or_pass), message("credentials doesn't match"));
        assertEquals(context.getString(R.string.watch_registered), message("watch already registered"));
        assertEquals(context.getString(R.string.account_created), message("User created successfully"));
        assertEquals(context.getString(R.string.pass_length), message("Password must be more then 5 chars."));
        assertEquals(context.getString(R.string.phone_number_only_digits), message("watchPhone must contain only numbers"));
        assertEquals("ID NOT FOUND", message("ID NOT FOUND")); // exact case only
        assertEquals("something new", message("something new"));
        assertEquals("", message(""));
    }

    @Test
    public void errorCommandOnlyWhenNotOkTopLevelFirst() throws Exception {
        // isok true wins: the err field is ignored.
        assertEquals("", command("{\"isok\": true, \"err\": \"id not found\"}"));
        // When both exist, the top-level err is used rather than the one under data.
        assertEquals(context.getString(R.string.id_not_found),
                command("{\"isok\": false, \"err\": \"id not found\", \"data\": {\"err\": \"unauthorized\"}}"));
        assertEquals(context.getString(R.string.unauthorized), command("{\"isok\": false, \"data\": {\"err\": \"unauthorized\"}}"));
        // An unknown err under data passes through unchanged.
        assertEquals("cannot say", command("{\"isok\": false, \"data\": {\"err\": \"cannot say\"}}"));
        // A data value that is a string, not an object, yields no message.
        assertEquals("", command("{\"isok\": false, \"data\": \"id not found\"}"));
        assertEquals("", command("{\"err\": \"id not found\"}")); // no isok
    }

    @Test
    public void passwordCharactersMustAllBeAllowed() {
        assertTrue(Utils.checkValidPass("Abc-123_+#$@%*/."));
        assertTrue(Utils.checkValidPass("qwertzuiopasdfghjklyxcvbnm"));
        assertTrue(Utils.checkValidPass("\u041f\u0430\u0440\u043e\u043b\u044c")); // Cyrillic
        // An empty password passes, since there is no character left to refuse.
        assertTrue(Utils.checkValidPass(""));
        assertFalse(Utils.checkValidPass("abc 123"));
        assertFalse(Utils.checkValidPass("fjal\u00eb")); // Albanian ë is not among them
        assertFalse(Utils.checkValidPass("a&b"));
    }

    /** A watch that reports no position still has a position type, which the Position tab compares. */
    @Test
    public void watchInfoDefaultsForMissingParts() throws Exception {
        WatchInfo empty = Utils.convertJsonToWatchInfo(new JSONObject("{\"current\": {}, \"settings\": {}}"));
        // A current part without a position still gives a position object whose type is an empty
        // string.
        assertEquals("", empty.getCurrentPosition().getType());
    }
}
