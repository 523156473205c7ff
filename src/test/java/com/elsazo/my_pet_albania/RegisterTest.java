package com.elsazo.my_pet_albania;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.activities.RegisterNewUser;
import com.elsazo.my_pet_albania.activities.ScanBarcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static com.elsazo.my_pet_albania.LoginTest.SAMPLE;
import static com.elsazo.my_pet_albania.LoginTest.nextStarted;
import static com.elsazo.my_pet_albania.LoginTest.passTerms;
import static com.elsazo.my_pet_albania.LoginTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    /**
     * The sign-up activity built in openRegistration from the intent the main screen started;
     * every test works on it.
     */
    RegisterNewUser reg;

    @Before
    public void openRegistration() throws Exception {
        startServer(SAMPLE);
        Preferences.putString(RuntimeEnvironment.getApplication(), "language", "EN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_create_profile).performClick();
        // nextStarted checks that the main screen started RegisterNewUser and returns that intent,
        // so the activity is built exactly as it was launched.
        reg = Robolectric.buildActivity(RegisterNewUser.class, nextStarted(main, RegisterNewUser.class)).setup().get();
    }

    void signUp(String name, String mail, String password, String confirm, String watchId, String nickname) {
        // ids and values are parallel arrays: index i of one goes with index i of the other.
        int[] ids = {R.id.et_profile_name, R.id.et_emial, R.id.et_password, R.id.et_confirm_password, R.id.et_watch_id, R.id.et_watch_nickname};
        String[] values = {name, mail, password, confirm, watchId, nickname};
        for (int i = 0; i < ids.length; i++)
            if (values[i] != null)
                ((EditText) reg.findViewById(ids[i])).setText(values[i]);
        reg.findViewById(R.id.btn_sign_up).performClick();
    }

    @Test
    public void registerAfterTermsWithScannedIdThenLogIn() {
        passTerms(reg, 667, true); // the terms come first

        // scan the watch id; the camera, refused once before, is asked for again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The camera is not granted yet, so the first tap only asks for the permission under the
        // allowCamera request code.
        reg.findViewById(R.id.iv_barcode).performClick();
        assertEquals(Utils.allowCamera, shadowOf(reg).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the beep
        reg.findViewById(R.id.iv_barcode).performClick();
        IntentForResult scan = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(Utils.ACTIVITY_RESULT_BARCODE, scan.requestCode);
        // The scanner is built from the intent the second tap started, so it returns its result to
        // the same request.
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scan.intent).setup().get();
        Result code = new Result();
        code.setContents("3456789012");
        code.setBarcodeFormat(BarcodeFormat.CODE128);
        // The scanner view is the content root's first child; deliver hands it the CODE128 result
        // as if the camera had read it.
        assertTrue(((ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).deliver(code));
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent go back to the sign-up screen, which fills the
        // watch id field from them.
        shadowOf(reg).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        EditText watchId = reg.findViewById(R.id.et_watch_id);
        waitFor(() -> "3456789012".equals(watchId.getText().toString()));

        // The watch id is passed as null so the scanned value stays; the name field is given the
        // email address.
        signUp("new@example.com", "new@example.com", "pass123", "pass123", null, "Bobi");
        waitFor(() -> str(R.string.account_created).equals(toast()));
        Intent main = nextStarted(reg, MainActivity.class);

        // the login screen logs the new account in, its terms already recorded
        MainActivity login = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The new account logs in from the intent the sign-up screen started, and the scanned id
        // becomes the current watch.
        passTerms(login, 666, false);
        nextStarted(login, BaseTabsActivity.class);
        assertEquals("3456789012", Utils.getWatchId());
    }

    @Test
    public void registerRefusals() {
        // The spaces in "pass 123" are refused by the password character check before anything is
        // sent.
        signUp("a@b.com", "a@b.com", "pass 123", "pass 123", "3456789012", "Bobi");
        assertEquals(str(R.string.pass_wrong), toast());
        shadowOf(reg).getNextStartedActivityForResult(); // the terms shown on opening, left unanswered
        signUp(null, null, "pass123", "pass123", null, null);
        passTerms(reg, 667, true); // not agreed: shown again before anything else
        // Only the name is emptied; mail and passwords keep the values set by earlier calls.
        signUp("", null, null, null, null, null);
        assertEquals(str(R.string.empty_fields), toast());
        signUp("a@b.com", "b@b.com", null, null, null, null);
        assertEquals(str(R.string.emails_not_matching), toast());
        signUp(null, "a@b.com", null, "pass124", null, null);
        assertEquals(str(R.string.passwords_not_matching), toast());
        // Both addresses read ab.com, which lacks an at sign, while the passwords match again.
        signUp("ab.com", "ab.com", null, "pass123", null, null);
        assertEquals(str(R.string.email_not_valid), toast());
        // The nickname Bobi from the first call is still in place; only the server can refuse this
        // one.
        signUp("a@b.com", "a@b.com", null, null, "1234567890", null); // the server's refusal
        waitFor(() -> str(R.string.watch_registered).equals(toast()));
    }
}
