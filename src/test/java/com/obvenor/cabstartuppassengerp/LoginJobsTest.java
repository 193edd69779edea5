/*
 * Covers the passenger app's entry flows under Robolectric: splash routing and push registration,
 * phone and code verification, email login with the remember checkbox, Facebook login, lost
 * password, leaving screens before their replies arrive, and logout and exit from the map's
 * drawer. Each test makes its own account through the AppTest helpers and checks the started
 * screen together with what ends up in shared preferences or on the test server.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obvenor.utills.PhoneVerificationData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start, phone verification, login (also with Facebook), lost password, logout and exit. */
public class LoginJobsTest extends AppTest {

    @Test
    public void startRegistersForPushAndRoutesAVerifiedUserToLogin() throws Exception {
        // The extra pair gives the new account an old push registration id on the server, so the
        // wait below can tell that the new id replaced it.
        String email = signedUp("Ann Rider", "secret77", "regId", "gcm-old");
        assertEquals(ActivityNearDriverMap.class.getName(), splash().getComponent().getClassName());
        Intent registration = shadowOf(app).getNextStartedService();
        String id = registration.getStringExtra("registration_id");
        // Handing the registration intent to the service makes it send the new id; the wait ends
        // once the server holds it and GCMRegistrar has marked the app registered.
        Robolectric.setupService(GCMIntentService.class).onHandleIntent(registration);
        waitFor(() -> id.equals(server.passengerRegId(email)) && GCMRegistrar.isRegisteredOnServer(app));

        // Logged out but with a stored phone verification, the splash now routes to login instead
        // of the map.
        prefs().edit().putBoolean("login_status", false).commit();
        PhoneVerificationData.persistVerification(app, true);
        assertEquals(ActivityLoginAndFacebook.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void phoneVerificationOpensLoginAndStoresTheFlag() {
        ActivityPhoneVerification phone = Robolectric.setupActivity(ActivityPhoneVerification.class);
        idle();
        type(phone, R.id.phone_verification_number_et, "+44 7700 900555");
        click(phone, R.id.phone_verification_submit_btn);
        Intent toCode = waitForStarted(phone, ActivityCodeVerification.class);
        // The number is passed on with its spaces removed.
        assertEquals("+447700900555", toCode.getStringExtra("phoneNumber"));

        ActivityCodeVerification code = Robolectric.buildActivity(ActivityCodeVerification.class, toCode).setup().get();
        idle();
        // The code screen starts pre-filled with the code passed in the intent.
        assertEquals(toCode.getStringExtra("phoneCode"), text(code, R.id.code_et));
        click(code, R.id.submit_btn);
        waitForStarted(code, ActivityLoginAndFacebook.class);
        assertTrue(PhoneVerificationData.hasVerification(app));
    }

    @Test
    public void phoneVerificationRefusesAnEmptyNumberAndAWrongCode() {
        ActivityPhoneVerification phone = Robolectric.setupActivity(ActivityPhoneVerification.class);
        idle();
        click(phone, R.id.phone_verification_submit_btn);
        assertEquals(app.getString(R.string.error_field_must_not_be_empty),
                ((TextView) phone.findViewById(R.id.phone_verification_number_et)).getError().toString());
        // An empty number only sets a field error; no screen is started.
        assertNull(nextStarted(phone));

        type(phone, R.id.phone_verification_number_et, "+447700900556");
        click(phone, R.id.phone_verification_submit_btn);
        Intent toCode = waitForStarted(phone, ActivityCodeVerification.class);
        ActivityCodeVerification code = Robolectric.buildActivity(ActivityCodeVerification.class, toCode).setup().get();
        idle();
        String right = toCode.getStringExtra("phoneCode");
        // Types whichever of "0000" and "1111" differs from the issued code, so the code is wrong
        // whatever the server sent.
        type(code, R.id.code_et, right.equals("0000") ? "1111" : "0000");
        click(code, R.id.submit_btn);
        waitForToast("Invalid verification code");
        assertNull(nextStarted(code));
        // A wrong code keeps the screen open and stores no verification.
        assertFalse(code.isFinishing());
        assertFalse(PhoneVerificationData.hasVerification(app));
    }

    /**
     * Fills the form, sets the remember box and submits; it returns at once, so callers wait for
     * the result themselves.
     */
    private ActivityLoginAndFacebook login(String email, String password, boolean remember) {
        ActivityLoginAndFacebook login = Robolectric.setupActivity(ActivityLoginAndFacebook.class);
        type(login, R.id.etEmailLogin, email);
        type(login, R.id.etPasswordLogin, password);
        ((CheckBox) login.findViewById(R.id.remember_chk_box)).setChecked(remember);
        click(login, R.id.bLoginLogin);
        return login;
    }

    @Test
    public void loginOpensTheMapAndStoresTheFees() throws Exception {
        String email = account("Ann Rider", "secret77");
        ActivityLoginAndFacebook login = login(email, "secret77", true);
        waitForStarted(login, ActivityNearDriverMap.class);
        // Currency, fee and tax come from the login answer and are kept in prefs.
        assertEquals("GBP", prefs().getString("currency", null));
        assertEquals("1.50", prefs().getString("fee", null));
        assertEquals("0.80", prefs().getString("tax", null));
        assertEquals(email, prefs().getString("email", null));
        assertTrue(prefs().getBoolean("login_status", false));

        ActivityLoginAndFacebook again = Robolectric.setupActivity(ActivityLoginAndFacebook.class);
        assertEquals(email, text(again, R.id.etEmailLogin));
        assertEquals("", text(again, R.id.etPasswordLogin));
        // Remember keeps only the email: the password field is empty and no pref holds the
        // password.
        assertFalse(prefs().getAll().containsValue("secret77"));

        // Logging in with remember off clears the kept email and unticks the box on the next
        // visit.
        waitForStarted(login(email, "secret77", false), ActivityNearDriverMap.class);
        again = Robolectric.setupActivity(ActivityLoginAndFacebook.class);
        assertEquals("", text(again, R.id.etEmailLogin));
        assertFalse(((CheckBox) again.findViewById(R.id.remember_chk_box)).isChecked());
    }

    @Test
    public void loginRefusesWrongPasswordBadEmailAndShortPassword() throws Exception {
        String email = account("Ann Rider", "secret77");
        ActivityLoginAndFacebook login = login(email, "wrongpass", false);
        // A wrong password is refused by the server and shown as a toast.
        waitForToast("INVALID USERNAME or PASSWORD");
        assertNull(nextStarted(login));

        // A malformed email and a five-letter password are rejected on the form with field errors,
        // before any request.
        login = login("not-an-email", "secret77", false);
        assertEquals(app.getString(R.string.error_invalid_mail),
                ((TextView) login.findViewById(R.id.etEmailLogin)).getError().toString());
        login = login(email, "short", false);
        assertEquals(app.getString(R.string.error_pass_length),
                ((TextView) login.findViewById(R.id.etPasswordLogin)).getError().toString());
        assertNull(nextStarted(login));
    }

    @Test
    public void facebookRegistersAnUnknownAccountAndLogsInAKnownOne() throws Exception {
        // The stand-in signs in its one account, which no other test uses.
        String email = "sam.rider@example.com";
        ActivityLoginAndFacebook login = Robolectric.setupActivity(ActivityLoginAndFacebook.class);
        click(login, R.id.bFacebookLogin);
        Intent cards = waitForStarted(login, ActivityPayWithCard.class);
        // An account the server does not know is registered and sent on to the card screen,
        // flagged as coming from sign-up.
        assertEquals(ActivityPayWithCard.KEY_FROM_SIGNUP, cards.getIntExtra(ActivityPayWithCard.KEY_FOLLOW, 0));
        assertEquals(email, prefs().getString("email", null));
        assertEquals("facebook", post("/webservices/get_passenger.php", "txtb_pid", email).getString("login_type"));

        // The second Facebook login, now for a known account, goes straight to the map and sets
        // the fb_login flag.
        login = Robolectric.setupActivity(ActivityLoginAndFacebook.class);
        click(login, R.id.bFacebookLogin);
        waitForStarted(login, ActivityNearDriverMap.class);
        assertTrue(prefs().getBoolean("fb_login", false));
    }

    @Test
    public void lostPasswordShowsTheServersAnswer() throws Exception {
        String email = account("Ann Rider", "secret77");
        ActivityLostPassword lost = Robolectric.setupActivity(ActivityLostPassword.class);
        idle();
        type(lost, R.id.lostpass_email_et, email);
        click(lost, R.id.lostpass_submit_btn);
        // The known address, an unknown one and a malformed one each give their own message; the
        // first two wait for the server's answer.
        waitForToast("A link to reset your password has been sent to " + email);
        type(lost, R.id.lostpass_email_et, newEmail());
        click(lost, R.id.lostpass_submit_btn);
        waitForToast("This email is not registered with us");
        type(lost, R.id.lostpass_email_et, "nobody@");
        click(lost, R.id.lostpass_submit_btn);
        // A malformed address is read at once rather than waited for, as it is refused before any
        // request.
        assertEquals("Invalid Email Address", toast());
    }

    /** Runs the main looper a while, so a reply to a screen already left arrives. */
    private static void settle() {
        // Uses wall-clock time while waitFor keeps running the looper, so replies that come in
        // during the 1.5 seconds are handled.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void leavingLostPasswordOrCodeCheckBeforeTheReplyIsSafe() throws Exception {
        ActivityController<ActivityLostPassword> lost = Robolectric.buildActivity(ActivityLostPassword.class).setup();
        idle();
        type(lost.get(), R.id.lostpass_email_et, account("Ann Rider", "secret77"));
        click(lost.get(), R.id.lostpass_submit_btn);
        // Leaves and destroys the screen right after submitting; settle then lets the reply
        // arrive, and the test passes if handling it throws nothing.
        lost.get().onBackPressed();
        lost.pause().stop().destroy();
        settle();

        // Builds the code screen directly with a number and code, so no phone screen is needed
        // first.
        Intent toCode = new Intent().putExtra("phoneNumber", "+447700900557").putExtra("phoneCode", "0000");
        ActivityController<ActivityCodeVerification> code = Robolectric.buildActivity(ActivityCodeVerification.class, toCode).setup();
        idle();
        click(code.get(), R.id.submit_btn);
        code.get().onBackPressed();
        code.pause().stop().destroy();
        settle();
    }

    @Test
    public void drawerLogsOutAndBackExits() throws Exception {
        String email = signedUp("Ann Rider", "secret77", "regId", "gcm-old");
        prefs().edit().putBoolean("fb_login", true).commit();
        ActivityNearDriverMap map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        idle();
        // Drawer tag "6" is logout; it asks for confirmation first.
        map.getWindow().getDecorView().findViewWithTag("6").performClick();
        latestDialog().findViewById(R.id.positive).performClick();
        waitForStarted(map, ActivityLoginAndFacebook.class);
        // Logout clears the push id on the server and both login flags in prefs, then finishes the
        // map.
        assertEquals("", server.passengerRegId(email));
        assertFalse(prefs().getBoolean("login_status", true));
        assertFalse(prefs().getBoolean("fb_login", true));
        assertTrue(map.isFinishing());

        map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        idle();
        // Back on the map asks before leaving; confirming finishes it.
        map.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), text(latestDialog(), R.id.message));
        latestDialog().findViewById(R.id.positive).performClick();
        assertTrue(map.isFinishing());
    }
}
