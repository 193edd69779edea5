package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeBilling;
import com.obvenor.utills.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class PaymentJobsTest extends AppTest {
    /**
     * Trip reference from acceptedTrip, created on the first invoice call and reused by later
     * calls in the same test, since JUnit builds a fresh instance for every test.
     */
    private String ref;
    /**
     * Controller of the most recent invoice, kept so a test can pause and resume it as if
     * returning from another screen.
     */
    private ActivityController<PaymentDetailsActivity> shown;

    @After
    public void unpaid() {
        // Resets the paid flag so that a test which set it does not let card payments go through
        // in the next test.
        BraintreeBilling.setPaid(false);
    }

    /** The invoice the trip screen opens when the driver ends the ride, after this many miles. */
    private PaymentDetailsActivity invoice(double miles) {
        if (ref == null) ref = acceptedTrip();
        ActivityDriverAccept trip = openTrip();
        push("Message", "Driver End Ride");
        // The mileage is not sent with the push; it is added to the started intent before the
        // invoice is built from it.
        Intent intent = waitForStarted(trip, PaymentDetailsActivity.class).putExtra(ActivityDriverAccept.MILE_KEY, miles);
        shown = Robolectric.buildActivity(PaymentDetailsActivity.class, intent).setup();
        return shown.get();
    }

    /** The passenger's paid (completed) trips on the server. */
    private JSONArray journeys() throws Exception {
        return post("/webservices/journey_history.php", "txtb_email", Utils.getUserMail(app))
                .getJSONArray("journies");
    }

    private JSONObject lastTrip() throws Exception {
        return journeys().getJSONObject(0);
    }

    /** A card as the cards screen adds it; a non-default one here is unreadable, so it can't be paid with. */
    private void addCard(boolean isDefault) {
        // Only the default card carries an encrypted card body; the non-default one is sent as a
        // bare string.
        String card = isDefault ? Utils.encrypt256("{\"cardNum\":\"4111111111111111\",\"expMn\":\"12\",\"expYr\":\"2030\"}") : "x";
        post("/json.php?tag=AddUserCard", "txtb_email", Utils.getUserMail(app), "txtb_card", card,
                "default", isDefault ? "1" : "0");
    }

    @Test
    public void invoicePaidInCashIsRecordedAndOpensFeedback() throws Exception {
        PaymentDetailsActivity invoice = invoice(3.5);
        View v = invoice.getWindow().getDecorView();
        // The asserted figures fit a 3.5 minimum plus 1.8 per mile after the first: 3.5 + 2.5 ×
        // 1.8 = 8. The total adds a further 2.3, giving 10.3.
        assertEquals("8 GBP", text(v, R.id.sub_total_ammount));
        assertEquals("10.3 GBP", text(v, R.id.final_ammount));
        click(invoice, R.id.pay_cash);
        Intent feedback = waitForStarted(invoice, ActivityFeedback.class);
        assertEquals("10.3 GBP", feedback.getStringExtra("totalAmmount"));
        assertEquals("cash", lastTrip().getString("paymentType"));
        // The server records the subtotal (8.00), not the 10.3 total shown on the invoice.
        assertEquals("8.00", lastTrip().getString("paymentAmount"));
    }

    @Test
    public void fareIsTheMinimumPriceForTheFirstMileThenThePricePerMile() throws Exception {
        View v = invoice(0.5).getWindow().getDecorView();
        assertEquals("3.5 GBP", text(v, R.id.sub_total_ammount));
        // Tax 0.8 plus other charges 1.5 make up the 2.3 added to every subtotal: 3.5 + 2.3 = 5.8.
        assertEquals("0.8", text(v, R.id.tax_ammount));
        assertEquals("1.5", text(v, R.id.other_charges_ammount));
        assertEquals("5.8 GBP", text(v, R.id.final_ammount));
        v = invoice(11).getWindow().getDecorView();
        // At 11 miles the 10 miles past the first add 18 to the minimum: 3.5 + 18 = 21.5.
        assertEquals("21.5 GBP", text(v, R.id.sub_total_ammount));
        assertEquals("23.8 GBP", text(v, R.id.final_ammount));
        v = invoice(1.14).getWindow().getDecorView();
        // 1.14 miles gives 3.5 + 0.14 × 1.8 = 3.752, shown with two decimals as 3.75.
        assertEquals("3.75 GBP", text(v, R.id.sub_total_ammount));
        assertEquals("3.75 GBP", text(v, R.id.total_ammount));
    }

    @Test
    public void cardPaymentGoesThroughBraintreeOnlyWhenPaid() throws Exception {
        PaymentDetailsActivity unpaid = invoice(2);
        // The unreadable non-default card goes in first, so the invoice must pay with the default
        // card added after it.
        addCard(false);
        addCard(true);
        click(unpaid, R.id.pay_credit_card);
        // Waits until the payment fragment holds its Braintree client. Without this the checks
        // below could pass only because payment had not started yet.
        waitFor(() -> braintreeReady(unpaid));
        idle();
        assertNull(nextStarted(unpaid));
        assertFalse(unpaid.isFinishing());
        // The unpaid attempt must leave no completed trip on the server, so the history is still
        // empty.
        assertEquals(0, journeys().length());

        BraintreeBilling.setPaid(true);
        // This second invoice reuses the same trip reference and the cards already stored on the
        // server.
        PaymentDetailsActivity paid = invoice(2);
        click(paid, R.id.pay_credit_card);
        waitForStarted(paid, ActivityFeedback.class);
        JSONObject trip = lastTrip();
        assertEquals("card", trip.getString("paymentType"));
        // 2 miles is 3.5 + 1 × 1.8 = 5.3, recorded with two decimals as 5.30.
        assertEquals("5.30", trip.getString("paymentAmount"));
    }

    @Test
    public void cardPaymentWithoutADefaultCardOpensTheCardsScreen() throws Exception {
        PaymentDetailsActivity invoice = invoice(2);
        click(invoice, R.id.pay_credit_card);
        // With no card stored, the invoice opens the cards screen with 3 in its hyjutyhhh extra.
        assertEquals(3, waitForStarted(invoice, ActivityPayWithCard.class).getIntExtra("hyjutyhhh", 0));
        addCard(false);
        click(invoice, R.id.pay_credit_card);
        waitForStarted(invoice, ActivityPayWithCard.class);
        assertEquals(app.getString(R.string.no_default_card_found), toast());
        // back from the cards screen with a default card, the invoice charges it; the next one waits for a tap
        addCard(true);
        BraintreeBilling.setPaid(true);
        // The pause and resume stand in for returning from the cards screen; resuming is what
        // makes the invoice charge the default card.
        shown.pause().resume();
        waitForStarted(invoice, ActivityFeedback.class);
        Dialog paying = latestDialog();
        invoice(2);
        assertSame(paying, latestDialog()); // no new loader: no card list fetched to pay with
    }

    private ActivityFeedback feedback() throws Exception {
        // A fresh accepted trip is made for each feedback screen, so the comment text below names
        // only this run's trip.
        ref = acceptedTrip();
        ActivityFeedback screen = Robolectric.buildActivity(ActivityFeedback.class,
                new Intent().putExtra("totalAmmount", "10.3 GBP")).setup().get();
        // The name view being filled shows the screen has loaded the trip's details.
        waitFor(() -> text(screen, R.id.txt_passenger_name).equals("Amir Khan"));
        return screen;
    }

    @Test
    public void feedbackGoesToTheServerThenSharingOpens() throws Exception {
        ActivityFeedback screen = feedback();
        assertTrue(text(screen, R.id.feedback_pAmount_tv).endsWith(" 10.3 GBP"));
        ((RatingBar) screen.findViewById(R.id.rtbPassengerRating)).setRating(4);
        type(screen, R.id.et_comment, "Smooth ride " + ref);
        click(screen, R.id.btn_send);
        waitForStarted(screen, SocialMediaSharing.class);
        JSONObject review = post("/webservices/get_driver.php", "txtb_did", "1")
                .getJSONArray("lastReviews").getJSONObject(0);
        // The comment includes this run's trip reference, so the newest review can only match if
        // this send stored it.
        assertEquals("Smooth ride " + ref, review.getString("txtb_comments"));
        assertEquals("4", review.getString("txtb_stars"));
    }

    @Test
    public void feedbackNeedsStarsAndACommentButCanBeSkipped() throws Exception {
        ActivityFeedback screen = feedback();
        type(screen, R.id.et_comment, "Fine");
        click(screen, R.id.btn_send);
        // A rating is checked first: a comment alone gets the toast and is not sent.
        assertEquals("Please rate driver", toast());
        ((RatingBar) screen.findViewById(R.id.rtbPassengerRating)).setRating(3);
        type(screen, R.id.et_comment, "");
        click(screen, R.id.btn_send);
        assertEquals(app.getString(R.string.error_field_must_not_be_empty),
                ((TextView) screen.findViewById(R.id.et_comment)).getError().toString());
        idle();
        // Neither rejected send may open the sharing screen.
        assertNull(nextStarted(screen));
        click(screen, R.id.btn_skip);
        assertEquals(SocialMediaSharing.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    private void install(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Target");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, filter);
    }

    @Test
    public void sharingStartsEachTargetOrSaysTheAppIsMissing() throws Exception {
        // Makes Robolectric refuse to start intents that no installed activity resolves. Without
        // this the missing-app case would not be seen.
        shadowOf(app).checkActivities(true);
        Activity sharing = Robolectric.setupActivity(SocialMediaSharing.class);
        click(sharing, R.id.whatsapp_tv);
        assertEquals(app.getString(R.string.app_not_exist), toast());
        assertNull(nextStarted(sharing));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        // Each entry pairs a package with its button id written as text, parsed back before the
        // click.
        String[][] targets = {{"com.whatsapp", "" + R.id.whatsapp_tv}, {"com.twitter.android", "" + R.id.twitter_tv},
                {"com.google.android.apps.plus", "" + R.id.google_tv}};
        for (String[] target : targets) {
            install(target[0], send);
            click(sharing, Integer.parseInt(target[1]));
            Intent share = nextStarted(sharing);
            assertEquals(target[0], share.getPackage());
            assertEquals(app.getString(R.string.sharing_text), share.getStringExtra(Intent.EXTRA_TEXT));
        }
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        install("org.browser", browser);
        click(sharing, R.id.facebook_tv);
        // Facebook sharing opens its share link in a browser, so it needs an https VIEW handler
        // rather than a SEND one.
        assertTrue(nextStarted(sharing).getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        install("android", chooser); // the system's chooser
        click(sharing, R.id.mail_tv);
        // The mail button starts the system chooser wrapping a SENDTO intent, so a chooser handler
        // under the platform package is installed first.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) nextStarted(sharing).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(sharing, R.id.later_button);
        assertEquals(ActivityNearDriverMap.class.getName(), nextStarted(sharing).getComponent().getClassName());
        assertTrue(sharing.isFinishing());
    }

    private static boolean braintreeReady(PaymentDetailsActivity invoice) {
        try {
            Object fragment = invoice.getSupportFragmentManager().findFragmentById(R.id.container);
            // Reads the fragment's private mBraintree field by reflection; a lookup failure
            // becomes an assertion error so the waiting test fails instead of spinning.
            java.lang.reflect.Field f = fragment.getClass().getDeclaredField("mBraintree");
            f.setAccessible(true);
            return f.get(fragment) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
