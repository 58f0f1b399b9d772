// Stand-in for Google Sign-In's account, which is not served: the app only passes it on.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
