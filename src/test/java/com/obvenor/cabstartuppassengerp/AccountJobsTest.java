/*
 * Tests the passenger's account screens against the backend server that AppTest starts: saved
 * cards on the pay-with-card screen, the card encryption helpers in Utils, and the profile
 * screen's display, validation and save. Each test signs up a fresh account with signedUp, drives
 * the screens through Robolectric, then checks what the server stored by posting to its endpoints
 * directly. Server replies reach the app asynchronously, so each check of screen state comes after
 * waitFor or waitForToast, which run the main looper until the condition holds or ten seconds
 * pass.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenor.utills.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class AccountJobsTest extends AppTest {

    /**
     * Reads the account's cards straight from the server, not through the app, so a test sees what
     * the screens really saved; the assertions take index 0 to be the first card added.
     */
    private JSONArray cards(String email) throws Exception {
        return post("/json.php?tag=getUserCards", "txtb_email", email).getJSONArray("data");
    }

    /**
     * Builds the result the card scanner would return, with a fixed expiry of 12/2030 and CVV
     * "123"; only the number changes between calls.
     */
    private static Intent scan(String number) {
        return new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard(number, 12, 2030, "123", null, null));
    }

    /** A card row's masked number; the row also shows the card type's image. */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The card_no view holds the card type's image, so a row whose type image was not set
        // fails here.
        assertNotNull(((ImageView) row.findViewById(R.id.card_no)).getDrawable());
        return text(row, R.id.text1);
    }

    @Test
    public void cardsAreAddedListedMadeDefaultAndDeleted() throws Exception {
        String email = signedUp("Ann Rider", "secret1", "txtb_contactno", "+447700900999");
        // The KEY_FROM_DRAWER extra opens the screen as reached from the drawer; the second test
        // starts it with no extras.
        Activity screen = Robolectric.buildActivity(ActivityPayWithCard.class,
                new Intent().putExtra(ActivityPayWithCard.KEY_FOLLOW, ActivityPayWithCard.KEY_FROM_DRAWER)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        for (String number : new String[]{"4111111111111111", "5555555555554444"}) {
            click(screen, R.id.pay_with_card_add_btn);
            // Each add click must start the card scanner for a result; the test takes that request
            // and answers it itself.
            Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(CardIOActivity.class.getName(), asked.getComponent().getClassName());
            // The row appears only after a server round trip, so the test waits for exactly one
            // more row before adding the next card.
            int before = list.getAdapter().getCount();
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, scan(number));
            waitFor(() -> list.getAdapter().getCount() == before + 1);
        }
        // Only the last four digits show, e.g. 4111111111111111 becomes twelve asterisks then
        // 1111.
        assertEquals("************1111", row(list, 0));
        assertEquals("************4444", row(list, 1));
        JSONArray stored = cards(email);
        assertEquals("1", stored.getJSONObject(0).getString("default")); // the first card stays the default
        assertEquals("0", stored.getJSONObject(1).getString("default"));
        // The stored card text is encrypted; it must decrypt to text containing the scanned
        // number.
        String first = stored.getJSONObject(0).getString("txtb_card");
        assertTrue(Utils.decrypt256(first).contains("4111111111111111"));

        // In the long-press dialog, the button with id profile_take_picture makes the card the
        // default and profile_from_file deletes it, as the checks below show.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        latestDialog().findViewById(R.id.profile_take_picture).performClick();
        waitForToast("Card updated successfully");
        stored = cards(email);
        // Making the default card default again leaves both flags and the stored encrypted text
        // unchanged.
        assertEquals("1", stored.getJSONObject(0).getString("default"));
        assertEquals("0", stored.getJSONObject(1).getString("default"));
        assertEquals(first, stored.getJSONObject(0).getString("txtb_card"));

        // Deleting the second row must leave only the first card, both on screen and on the
        // server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        latestDialog().findViewById(R.id.profile_from_file).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("************1111", row(list, 0));
        assertEquals(1, cards(email).length());
    }

    @Test
    public void cancelledScanSaysSoAndSkipFromSignUpOpensTheMap() throws Exception {
        String email = signedUp("Ann Rider", "secret1", "txtb_contactno", "+447700900999");
        // The controller is kept so the screen can be destroyed while its add request is still in
        // flight.
        ActivityController<ActivityPayWithCard> left = Robolectric.buildActivity(ActivityPayWithCard.class).setup();
        click(left.get(), R.id.pay_with_card_add_btn);
        shadowOf(left.get()).receiveResult(shadowOf(left.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, scan("4111111111111111"));
        left.pause().stop().destroy(); // the user leaves before the card is added
        // The add request must still reach the server after the screen is gone; a reply with no
        // data array counts as not yet.
        waitFor(() -> {
            try {
                return cards(email).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // Runs the destroyed screen's late work before the second screen starts, so it cannot
        // change the latest toast read below.
        idle();

        Activity screen = Robolectric.setupActivity(ActivityPayWithCard.class);
        click(screen, R.id.pay_with_card_add_btn);
        // A cancelled scan comes back with no data intent; the screen must still show the
        // scan_cancel toast.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.scan_cancel), toast());
        // Skip must open the map and finish this screen.
        click(screen, R.id.pay_with_card_skip_btn);
        assertEquals(ActivityNearDriverMap.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardTextRoundTripsAndIsMasked() throws Exception {
        String card = new JSONObject().put("cardNum", "4111111111111111").put("expMn", 12).toString();
        String sealed = Utils.encrypt256(card);
        // The sealed text must not hold the card number in the clear.
        assertTrue(!sealed.contains("4111"));
        assertEquals(card, Utils.decrypt256(sealed));
        assertEquals("************1111", Utils.formatCardNo(Utils.decrypt256(sealed)));
        // getImageCardNo is given the plain JSON text, not the masked number.
        assertNotNull(Utils.getImageCardNo(app, card));
        // Text that is not a sealed card decrypts to null instead of throwing.
        assertEquals(null, Utils.decrypt256("not a sealed card"));
    }

    /**
     * Opens the photo chooser from the profile picture, presses the given source button, then
     * answers the started request with result, as the chosen app would.
     */
    private void pickPhoto(Activity screen, int button, Intent result) {
        click(screen, R.id.edit_passenger_image);
        latestDialog().findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    @Test
    public void profileIsShownEditedAndSavedWithAndWithoutAPhoto() throws Exception {
        String email = signedUp("Ann Rider", "secret1", "txtb_contactno", "+447700900999");
        // The map is only paused and stopped, so at the end it can be restarted to check that its
        // header shows the new name.
        ActivityController<ActivityNearDriverMap> map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
        TextView header = (TextView) map.get().findViewById(R.id.user_name);
        waitFor(() -> "Ann Rider".equals(header.getText().toString()));
        map.pause().stop();

        ActivityController<PassengerProfile> profile = Robolectric.buildActivity(PassengerProfile.class).setup();
        PassengerProfile screen = profile.get();
        waitFor(() -> "Ann Rider".equals(text(screen, R.id.txt_passenger_name)));
        assertEquals(email, text(screen, R.id.txt_passenger_email));
        assertEquals("+447700900999", text(screen, R.id.txt_passenger_phone));
        click(screen, R.id.edit_profile);
        // Edit enables the fields and cancel disables them again.
        assertTrue(screen.findViewById(R.id.txt_passenger_name).isEnabled());
        click(screen, R.id.cancel_profile_btn);
        assertTrue(!screen.findViewById(R.id.txt_passenger_name).isEnabled());

        click(screen, R.id.edit_profile);
        type(screen, R.id.txt_passenger_name, "Ann Newname");
        type(screen, R.id.txt_passenger_pass, "secret2");
        type(screen, R.id.txt_passenger_con_pass, "secret2");
        click(screen, R.id.save_profile_btn);
        waitForToast("Profile updated successfully");
        JSONObject stored = post("/webservices/get_passenger.php", "txtb_pid", email);
        assertEquals("Ann Newname", stored.getString("txtb_name"));
        // fbid stays empty until a photo is saved; after that it holds the photo's path.
        assertEquals("", stored.getString("fbid"));

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers Gallery under the "media" authority, so the orientation query for the picked
        // uri gets one row holding 90; the uri's bytes come from PNG.
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
        pickPhoto(screen, R.id.profile_from_file, new Intent().setData(picked));
        PassengerProfile turned = profile.recreate().get(); // the device turns before the user saves
        // idle lets the recreated screen finish loading, and the toast reset clears the earlier
        // success toast so waitForToast cannot match it.
        idle();
        ShadowToast.reset();
        click(turned, R.id.save_profile_btn);
        waitForToast("Profile updated successfully");
        // The photo picked before the recreate must survive it, because saving from the new screen
        // stores a ProfileImage.jpg path.
        String galleryPhoto = post("/webservices/get_passenger.php", "txtb_pid", email).getString("fbid");
        assertTrue(galleryPhoto, galleryPhoto.endsWith("ProfileImage.jpg"));

        click(turned, R.id.edit_profile);
        // The camera result carries a 40 by 40 bitmap in the "data" extra, which is where the
        // screen reads it.
        pickPhoto(turned, R.id.profile_take_picture, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        ShadowToast.reset();
        click(turned, R.id.save_profile_btn);
        waitForToast("Profile updated successfully");
        String cameraPhoto = post("/webservices/get_passenger.php", "txtb_pid", email).getString("fbid");
        // A second photo must be stored under a path different from the gallery photo's.
        assertTrue(cameraPhoto.endsWith("ProfileImage.jpg") && !cameraPhoto.equals(galleryPhoto));

        // Restarting and resuming the map makes it reload the profile and show the edited name.
        map.restart().resume();
        waitFor(() -> "Ann Newname".equals(header.getText().toString()));
    }

    @Test
    public void eachProfileFieldErrorShowsOnItsField() throws Exception {
        signedUp("Ann Rider", "secret1", "txtb_contactno", "+447700900999");
        PassengerProfile screen = Robolectric.setupActivity(PassengerProfile.class);
        waitFor(() -> "Ann Rider".equals(text(screen, R.id.txt_passenger_name)));
        click(screen, R.id.edit_profile);
        // Each row gives the field to break, its bad value, the field that must show the error,
        // and the expected message.
        Object[][] cases = {
                {R.id.txt_passenger_name, "", R.id.txt_passenger_name, R.string.error_field_must_not_be_empty},
                {R.id.txt_passenger_phone, "123", R.id.txt_passenger_phone, R.string.phone_must_have_10},
                {R.id.txt_passenger_email, "not-an-email", R.id.txt_passenger_email, R.string.error_invalid_mail},
                {R.id.txt_passenger_pass, "", R.id.txt_passenger_pass, R.string.error_field_must_not_be_empty},
                {R.id.txt_passenger_con_pass, "other", R.id.txt_passenger_con_pass, R.string.error_pass_match},
        };
        for (Object[] c : cases) {
            // Valid values for every field, so only the broken field can cause an error.
            String[] good = {"Ann Rider", "+447700900999", "a@b.co", "secret1", "secret1"};
            int[] ids = {R.id.txt_passenger_name, R.id.txt_passenger_phone, R.id.txt_passenger_email,
                    R.id.txt_passenger_pass, R.id.txt_passenger_con_pass};
            for (int i = 0; i < ids.length; i++) {
                EditText field = (EditText) screen.findViewById(ids[i]);
                // Errors are cleared first, so an error left by the previous case cannot pass this
                // case's check.
                field.setError(null);
                field.setText(ids[i] == (int) c[0] ? (String) c[1] : good[i]);
            }
            click(screen, R.id.save_profile_btn);
            for (int id : ids) {
                CharSequence error = ((EditText) screen.findViewById(id)).getError();
                // Exactly the expected field shows the expected message, and every other field has
                // no error.
                assertEquals(id == (int) c[2] ? screen.getString((int) c[3]) : null, error == null ? null : error.toString());
            }
        }
        // The last case is the password mismatch, and after it the confirmation field is expected
        // to be cleared.
        assertEquals("", text(screen, R.id.txt_passenger_con_pass));
    }

    /**
     * Image bytes served when the profile test reads the picked gallery uri.
     */
    static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    @Test
    public void sendCardStoresTheCardForTheAccount() throws Exception {
        // No contact number is given, since only the stored card is checked.
        String email = signedUp("Ann Rider", "secret1");
        String sealed = Utils.encrypt256("{\"cardNum\":\"4111111111111111\",\"expMn\":\"12\",\"expYr\":\"2030\"}");
        // A one-element array lets the callback set the flag; success or failure both end the
        // wait, and the server's record decides the test.
        boolean[] answered = {false};
        ((com.obvenor.utills.MyApplication) app).getRestAdapter().create(com.obvenor.network.request.RequestSendCard.class)
                .sendCard(email, sealed, "1", new retrofit.Callback<com.obvenor.network.response.CommonResponse>() {
                    @Override public void success(com.obvenor.network.response.CommonResponse r, retrofit.client.Response res) { answered[0] = true; }
                    @Override public void failure(retrofit.RetrofitError e) { answered[0] = true; }
                });
        waitFor(() -> answered[0]);
        JSONArray stored = cards(email);
        assertEquals(1, stored.length());
        // The server must store the sealed text as sent, with the default flag "1".
        assertEquals(sealed, stored.getJSONObject(0).getString("txtb_card"));
        assertEquals("1", stored.getJSONObject(0).getString("default"));
    }
}
