// Stand-in for Firebase Auth's credential (a sign-in service, not rebuilt): holds the Google id token.
package com.google.firebase.auth;

public class AuthCredential {

    private final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }

    String getIdToken() {
        return mIdToken;
    }
}
