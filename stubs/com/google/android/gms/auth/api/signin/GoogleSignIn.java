// Stand-in for Google Sign-In's entry point (a sign-in service, not rebuilt): reads the account from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Action of the intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the sign-in screen's result intent. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_ID_TOKEN = "idToken";

    private static GoogleSignInAccount sLastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Fails with a cancelled ApiException when the intent is null or lacks the id token or
     * email; otherwise remembers the account as the last signed-in one.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data != null ? data.getStringExtra(EXTRA_ID_TOKEN) : null;
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (TextUtils.isEmpty(idToken) || TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account =
                new GoogleSignInAccount(idToken, displayName, email, photoUrl);
        sLastSignedInAccount = account;
        return Tasks.forResult(account);
    }

    /**
     * The account from the last successful sign-in, or null after sign-out.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastSignedInAccount;
    }

    static void clearLastSignedInAccount() {
        sLastSignedInAccount = null;
    }
}
