// Stand-in for Google Sign-In: no account service; the sign-in screen's answer is an Intent
// whose "idToken" extra names the Google account that was picked.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        return new Task<>(idToken == null ? null : new GoogleSignInAccount(idToken), idToken != null);
    }
}
