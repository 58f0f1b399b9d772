// Stand-in for Play Games, which is not served: it hands out the clients the app calls, whose
// state is kept in memory for the run.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    // achievements client
    public static AchievementsClient a(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    // leaderboards client
    public static LeaderboardsClient a(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    // events client
    public static EventsClient b(Activity activity, GoogleSignInAccount account) {
        return new EventsClient();
    }

    // leaderboards client
    public static LeaderboardsClient c(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
