// Stand-in for Google sign-in (not available here): the sign-in intent goes to another app; signOut
// only records the signed-out state (read by tests).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** True after signOut, false again after a successful sign-in. */
    public static boolean signedOut;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        signedOut = true;
        System.out.println("Google: signed out");
        return new Task<>(null, null);
    }
}
