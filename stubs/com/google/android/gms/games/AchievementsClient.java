// Stand-in for Play Games' achievements client, which is not served. Achievements live in memory
// for the run: STATES holds each known id's state (Achievement.STATE_*), STEPS the steps counted
// for each id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final Map<String, Integer> STATES = new TreeMap<>();
    public static final Map<String, Integer> STEPS = new TreeMap<>();

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : STATES.entrySet()) {
            achievements.add(new Achievement(entry.getKey(), entry.getValue()));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    // unlock
    public void a(String achievementId) {
        STATES.put(achievementId, Achievement.STATE_UNLOCKED);
    }

    // increment
    public void a(String achievementId, int numSteps) {
        STEPS.merge(achievementId, numSteps, Integer::sum);
    }

    // the intent that shows the achievements
    public Task<Intent> a() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
