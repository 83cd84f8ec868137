/*
 * Robolectric tests of the Profile screen's Google sign-in. Before each test, any Google account
 * is signed out, the app is started and Profile is opened. signIn taps the sign-in button, takes
 * the sign-in intent the activity started and returns a result through the Robolectric shadow, so
 * the screen handles the result as it would after a real sign-in. The assertions check the shown
 * name, the SignInDB row and the two buttons, which are expected to have opposite visibility.
 */
package en.your.hourly.offline.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import en.your.hourly.offline.challenge.activities.MainActivity;
import en.your.hourly.offline.challenge.db.SignInDB;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * A photo URL that points at no file; only the stored string is compared.
     */
    private static final String PHOTO = "file:///nowhere/ann.png";
    private MainActivity activity;

    @Before
    public void setUp() {
        // Signs out first so that every test starts with no account.
        GoogleSignIn.getClient(null, null).signOut();
        activity = Screens.start();
        Screens.open(activity, R.id.nav_profile);
    }

    /** A Google sign-in shows the name, stores the account and swaps the buttons. */
    @Test
    public void signInShowsAndStoresAccount() {
        // Sign-in result data: display name, email, photo URL and ID token.
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, PHOTO)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token");
        signIn(Activity.RESULT_OK, result);
        assertEquals("Ann", name());
        SignInDB row = Realm.getDefaultInstance().where(SignInDB.class).findFirst();
        assertEquals("Ann", row.getUserName());
        assertEquals("ann@example.com", row.getUserEmail());
        assertEquals(PHOTO, row.getUserImage());
        assertButtons(View.GONE);
    }

    /** A cancelled sign-in says it failed and stores nothing. */
    @Test
    public void cancelledSignInFails() {
        // A cancelled result with no data.
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals("SignIn Failed!", ShadowToast.getTextOfLatestToast());
        assertNull(Realm.getDefaultInstance().where(SignInDB.class).findFirst());
        // "User Name" is the text shown while nobody is signed in.
        assertEquals("User Name", name());
        assertButtons(View.VISIBLE);
    }

    /** A signed-in account shows again on reopening Profile; Sign out forgets it there and in Firebase. */
    @Test
    public void signOutForgetsAccount() {
        signIn(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Bob")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "bob@example.com").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token"));
        // Reopening rebuilds the Profile fragment, so the name must come from stored state.
        reopen();
        assertEquals("Bob", name());
        assertButtons(View.GONE);
        Screens.click(activity, R.id.profile_sign_out);
        assertEquals("User Name", name());
        assertButtons(View.VISIBLE);
        // Sign out also clears the Firebase user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        reopen();
        assertEquals("User Name", name());
        assertButtons(View.VISIBLE);
        assertNull(Realm.getDefaultInstance().where(SignInDB.class).findFirst());
    }

    private void reopen() {
        Screens.open(activity, R.id.nav_dashboard);
        Screens.open(activity, R.id.nav_profile);
    }

    private void signIn(int resultCode, Intent result) {
        ((ViewGroup) activity.findViewById(R.id.profile_sign_in)).getChildAt(0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        // Delivers the result for the captured request, then idles so the screen's result handling
        // runs.
        shadowOf(activity).receiveResult(request, resultCode, result);
        Screens.idle();
    }

    private void assertButtons(int signIn) {
        assertEquals(signIn, activity.findViewById(R.id.profile_sign_in).getVisibility());
        // VISIBLE + GONE - signIn gives the other state: with signIn GONE (8) it is 0 + 8 - 8 =
        // VISIBLE, and with VISIBLE it is GONE.
        assertEquals(View.VISIBLE + View.GONE - signIn,
                activity.findViewById(R.id.profile_sign_out).getVisibility());
    }

    private String name() {
        return ((TextView) activity.findViewById(R.id.profile_name)).getText().toString();
    }
}
