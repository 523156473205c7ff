/*
 * Checks MainActivity's first start: the login screen shows English labels and a language dialog
 * over it. Picking AL and saving recreates the activity with Albanian labels and no dialog.
 */
package com.elsazo.my_pet_albania;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.elsazo.my_pet_albania.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginScreenTest extends AppTest {

    @Test
    public void firstStartAsksLanguageAndSqShowsLoginInAlbanian() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity first = controller.get();
        assertTrue(texts(first.getWindow().getDecorView()).containsAll(Arrays.asList("Enter", "Forgotten password?", "Create profile")));
        Dialog dialog = shownDialog();
        assertEquals(Arrays.asList("Welcome", "Choose the language of the app.", "EN", "AL", "Cancel", "OK"),
                texts(dialog.getWindow().getDecorView()));

        // The list holds EN then AL, so item 1 is AL.
        shadowOf((ListView) dialog.findViewById(R.id.lv_dialog_languages_list)).performItemClick(1);
        dialog.findViewById(R.id.btn_save).performClick();
        // Saving recreates the activity, so the test waits until the controller holds an instance
        // other than the first one.
        waitFor(() -> controller.get() != first);

        List<String> shown = texts(controller.get().getWindow().getDecorView());
        // The list of shown texts is the failure message, so a missing label shows what was there
        // instead.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hyr", "Keni harruar fjalëkalimin?", "Krijo profil", "Hyrje automatike")));
        assertNull(shownDialog()); // asked once only
    }
}
