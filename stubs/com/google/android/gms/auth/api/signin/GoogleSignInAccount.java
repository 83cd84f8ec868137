// Stand-in for Google Sign-In's account (a sign-in service, not rebuilt): the details carried back by the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.text.TextUtils;

public final class GoogleSignInAccount {

    private final String mIdToken;
    private final String mDisplayName;
    private final String mEmail;
    private final String mPhotoUrl;

    GoogleSignInAccount(String idToken, String displayName, String email, String photoUrl) {
        mIdToken = idToken;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * The account's photo, or null when it has none.
     */
    public Uri getPhotoUrl() {
        return TextUtils.isEmpty(mPhotoUrl) ? null : Uri.parse(mPhotoUrl);
    }
}
