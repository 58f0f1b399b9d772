// Stand-in for the Google Sign-In client, which is not served: its intent names the sign-in to
// show, and c() signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    // sign out
    public void c() {
        GoogleSignIn.setLastSignedInAccount(null);
    }
}
