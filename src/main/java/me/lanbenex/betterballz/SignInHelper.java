/*
 * Reports whether a Google account is signed in, and calls c() on a sign-in client built with the
 * default games sign-in options.
 */
package me.lanbenex.betterballz;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class SignInHelper
{
    public static boolean isSignedIn(Activity activity)
    {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public static void signOut(Activity activity)
    {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).c();
    }
}
