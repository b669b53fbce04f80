// Stand-in for Google sign-in (not available here): the sign-in itself is done by another app,
// whose result extras "id", "idToken", "email", "name" and "photo" describe the chosen account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** Status code of a cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Without an "id" extra no account was chosen and the task fails. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data.getStringExtra("id");
        if (id == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        String photo = data.getStringExtra("photo");
        GoogleSignInClient.signedOut = false;
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra("idToken"), data.getStringExtra("email"),
                data.getStringExtra("name"), photo == null ? null : Uri.parse(photo)), null);
    }
}
