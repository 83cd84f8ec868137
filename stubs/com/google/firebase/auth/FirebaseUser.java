// Stand-in for Firebase Auth's user (a sign-in service, not rebuilt): the app only asks whether there is one.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
