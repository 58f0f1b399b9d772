/*
 * Passes an int score and a leaderboard id to the Play Games call chain for the last signed-in
 * Google account.
 */
package me.lanbenex.betterballz;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

public class LeaderboardSubmitter
{
    public static void submitScore(Activity activity, String leaderboardId, int score)
    {
        Games.b(activity, GoogleSignIn.getLastSignedInAccount(activity)).a(leaderboardId, score);
    }
}
