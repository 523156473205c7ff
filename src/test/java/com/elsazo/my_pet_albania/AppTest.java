package com.elsazo.my_pet_albania;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.weldalia.tcpp.TCAndPP;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stub.TrackerServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the stand-in server, the settings that point the app at it,
 * and waiting on the main looper, where the network answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TrackerServer server;
    private HttpServer failing;

    /** Starts the stand-in with the given telemetry (TODAY-N: N days before today) and points the app at it. */
    protected TrackerServer startServer(String telemetry) throws IOException {
        File file = File.createTempFile("telemetry", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), telemetry.getBytes(StandardCharsets.UTF_8));
        return startServer(file);
    }

    protected TrackerServer startServer(File telemetry) throws IOException {
        server = TrackerServer.start(0, telemetry);
        Utils.baseUrl = server.url() + "api/";
        Utils.trainingViewUrl = server.url() + "training_video/?i=android_";
        TCAndPP.serverUrl = server.url() + "tcpp/";
        ServerUtilities.REGISTRATION_URL = server.url() + "push/register/";
        ServerUtilities.UNREGISTRATION_URL = server.url() + "push/unregister_by_param/";
        // A phone always has an ANDROID_ID (the push registration's device id); Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0ffee0d15ea5");
        return server;
    }

    /** Points the app's back-end at a server that answers every call with the JSON, as a refusing back-end does. */
    protected void failingBackEnd(String json) throws IOException {
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        Utils.baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/api/";
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        if (failing != null)
            failing.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The message of the app's last toast (CustomToast). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(R.id.txt_dialog_title)).getText().toString();
    }

    /** A call to the tracker back-end outside the app, with the user's credentials; its JSON answer. */
    public JSONObject api(String path, String user, String password) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/" + path).openConnection();
            c.setRequestProperty("username", user);
            c.setRequestProperty("password", password);
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether any dialog still shows (a wait dialog, say). */
    public static boolean dialogShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                return true;
        return false;
    }

    /** The dialog shown last, if it still shows. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
