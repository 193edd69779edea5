/*
 * Drives the registration form under Robolectric and checks both the next screen and what the
 * backend stored. Each test builds a fresh form through form(), which types the five text fields
 * and keeps the controller in shown so the same activity can be recreated. A successful submit
 * must start the card screen marked as coming from sign-up. Refusals must start nothing and show
 * either the server's toast or an error on the one bad field.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sign-up: the account, the gallery photo, the server's refusal and the form's checks. */
public class SignUpJobsTest extends AppTest {

    /**
     * Controller of the last form built, kept so a test can recreate that activity.
     */
    private ActivityController<ActivityRegistrationForm> shown;

    /**
     * Fields are typed in order: name, e-mail, disability, password, confirmation.
     */
    private ActivityRegistrationForm form(String name, String email, String disability, String pass, String again) {
        shown = Robolectric.buildActivity(ActivityRegistrationForm.class).setup();
        ActivityRegistrationForm form = shown.get();
        idle();
        type(form, R.id.signup_name_et, name);
        type(form, R.id.signup_email_et, email);
        type(form, R.id.signup_nodisability_et, disability);
        type(form, R.id.signup_pass_et, pass);
        type(form, R.id.signup_pass_chk_et, again);
        return form;
    }

    private JSONObject passenger(String email) {
        return post("/webservices/get_passenger.php", "txtb_pid", email);
    }

    /**
     * Also requires the e-mail to be saved under the email preference.
     */
    private void opensCards(Activity form, String email) {
        Intent cards = waitForStarted(form, ActivityPayWithCard.class);
        assertEquals(ActivityPayWithCard.KEY_FROM_SIGNUP, cards.getIntExtra(ActivityPayWithCard.KEY_FOLLOW, 0));
        assertEquals(email, prefs().getString("email", null));
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheCards() throws Exception {
        String email = newEmail();
        ActivityRegistrationForm form = form("Ann Rider", email, "none", "secret77", "secret77");
        click(form, R.id.signup_submit_btn);
        opensCards(form, email);
        JSONObject p = passenger(email);
        assertEquals("Ann Rider", p.getString("txtb_name"));
        // No gender was picked, so the spinner's first entry must be stored as Male.
        assertEquals("Male", p.getString("txtb_gender"));
        // Login with the same password must now succeed.
        assertEquals(true, post("/json.php?tag=login", "tag_type", "passenger", "login", "account",
                "txtb_email", email, "txtb_password", "secret77").get("type"));
    }

    @Test
    public void signUpSendsTheGalleryPhoto() throws Exception {
        // An 800 by 600 JPEG served under a content URI is the gallery's picture; the provider for
        // the gallery.test authority lets these URIs resolve.
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        Uri picked = Uri.parse("content://gallery.test/images/7");
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture.toByteArray()));

        String email = newEmail();
        ActivityRegistrationForm form = form("Ben Rider", email, "wheelchair", "secret77", "secret77");
        ((Spinner) form.findViewById(R.id.signup_gender_spinner)).setSelection(1);
        idle();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // what is no picture decodes to null, as on a device
        Uri broken = Uri.parse("content://gallery.test/images/8");
        shadowOf(app.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream("not a picture".getBytes()));
        // The undecodable pick comes first: it must leave the label at Upload Image, and the good
        // pick after it must still be taken.
        for (Uri uri : new Uri[]{broken, picked}) {
            click(form, R.id.signup_photo_et);
            latestDialog().findViewById(R.id.profile_from_file).performClick();
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals(uri == broken ? "Upload Image" : "Image Uploaded", text(form, R.id.signup_photo_et));
        }
        form = shown.recreate().get(); // the device turns before the user submits
        idle();

        // The recreated form must still hold the photo and gender chosen before the turn, as both
        // are checked on the server.
        click(form, R.id.signup_submit_btn);
        opensCards(form, email);
        JSONObject p = passenger(email);
        assertEquals("Female", p.getString("txtb_gender"));
        // fbid is the stored upload's absolute URL; it must serve a non-empty JPEG.
        HttpURLConnection photo = (HttpURLConnection) new URL(p.getString("fbid")).openConnection();
        assertEquals("image/jpeg", photo.getContentType());
        try (InputStream in = photo.getInputStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void signUpRefusesATakenEmailAndMarksEachBadField() throws Exception {
        String taken = account("Ann Rider", "secret77");
        ActivityRegistrationForm form = form("Cy Rider", taken, "none", "secret77", "secret77");
        click(form, R.id.signup_submit_btn);
        waitForToast("Email already exists");
        assertNull(nextStarted(form));

        String email = newEmail();
        // Each row breaks one field: five field values, the view that must show the error, and the
        // error's string id; six password characters fail the length rule, eight pass.
        Object[][] cases = {
                {"", email, "none", "secret77", "secret77", R.id.signup_name_et, R.string.error_field_must_not_be_empty},
                {"Cy", "cy@", "none", "secret77", "secret77", R.id.signup_email_et, R.string.error_invalid_mail},
                {"Cy", email, "", "secret77", "secret77", R.id.signup_nodisability_et, R.string.error_field_must_not_be_empty},
                {"Cy", email, "none", "secret", "secret", R.id.signup_pass_et, R.string.error_pass_length},
                {"Cy", email, "none", "secret77", "secret78", R.id.signup_pass_chk_et, R.string.error_pass_match},
        };
        for (Object[] c : cases) {
            form = form((String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            click(form, R.id.signup_submit_btn);
            // String.valueOf makes a missing error the text null, so the compare fails instead of
            // throwing.
            assertEquals(app.getString((Integer) c[6]), String.valueOf(((TextView) form.findViewById((Integer) c[5])).getError()));
            idle();
            assertNull(nextStarted(form));
        }
        // Every row used the same new e-mail, so no account may exist for it.
        assertEquals("Passenger not found", passenger(email).getString("Message"));
    }
}
