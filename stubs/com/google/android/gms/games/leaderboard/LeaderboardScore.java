// Stand-in for Play Games' LeaderboardScore, which is not served: e() gives the raw score.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long e() {
        return rawScore;
    }
}
