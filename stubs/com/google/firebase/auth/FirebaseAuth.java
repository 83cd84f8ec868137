// Stand-in for Firebase Auth (a sign-in service, not rebuilt): accepts any credential that carries an id token.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Succeeds and sets the current user for a credential with a non-empty id token; fails
     * otherwise.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || TextUtils.isEmpty(credential.getIdToken())) {
            return Tasks.forException(new Exception("The credential has no id token"));
        }
        final FirebaseUser user = new FirebaseUser();
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        mCurrentUser = null;
    }

    /**
     * The signed-in user, or null.
     */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }
}
