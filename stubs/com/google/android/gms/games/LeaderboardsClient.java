// Stand-in for Play Games' leaderboards client, which is not served. SCORES holds the player's
// score on each leaderboard for the run; a submit keeps the higher one.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final Map<String, Long> SCORES = new TreeMap<>();

    // submit a score
    public void a(String leaderboardId, long score) {
        SCORES.merge(leaderboardId, score, Math::max);
    }

    // the intent that shows one leaderboard
    public Task<Intent> a(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    // the player's score; fails when the player has none on that leaderboard
    public Task<AnnotatedData<LeaderboardScore>> a(String leaderboardId, int timeSpan, int collection) {
        Long score = SCORES.get(leaderboardId);
        if (score == null) {
            return Tasks.forException(new IllegalStateException("no score on " + leaderboardId));
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScore(score)));
    }
}
