/*
 * Sends game events to Firebase Analytics: each static method passes an event name and, except
 * logEvent, a Bundle of parameters to FirebaseAnalytics.logEvent. Every method first checks that
 * the FirebaseAnalytics instance is non-null and that isEnabled allows logging, so a caller can
 * pass null to skip logging.
 */
package me.lanbenex.betterballz;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger
{
    // new high score event - firebase analytics
    public static void logNewHighScore(FirebaseAnalytics firebaseAnalytics, long newHighScore, long previousHighScore)
    {
        if ((firebaseAnalytics != null) && AnalyticsLogger.isEnabled())
        {
            String eventName = "new_high_score";

            Bundle params = new Bundle();
            // The bundle carries both scores, so a jump from 120 to 250 is logged with
            // new_high_score 250 and previous_high_score 120.
            params.putLong("new_high_score", newHighScore);
            params.putLong("previous_high_score", previousHighScore);

            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    // screen view event (for firebase analytics)
    public static void logScreenView(FirebaseAnalytics firebaseAnalytics, String screenName)
    {
        if ((firebaseAnalytics != null) && AnalyticsLogger.isEnabled())
        {
            // The screen name becomes part of the event name, so "menu" yields the event
            // screen_view_menu, and it is also sent as the screen parameter.
            String eventName = "screen_view_" + screenName;

            Bundle params = new Bundle();
            params.putString("screen", screenName);

            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    // version log event (for firebase analytics)
    public static void logAppVersion(FirebaseAnalytics firebaseAnalytics, String versionCheckResult, int appVer, int appVerMin, int appVerNum)
    {
        if ((firebaseAnalytics != null) && AnalyticsLogger.isEnabled())
        {
            // The version check result string itself is the event name; the three version codes go
            // in as int parameters.
            String eventName = versionCheckResult;

            Bundle params = new Bundle();
            params.putInt("installed_app_version", appVer);
            params.putInt("min_required_app_version", appVerMin);
            params.putInt("current_available_app_version", appVerNum);

            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    // final score event (for firebase analytics)
    public static void logFinalScore(FirebaseAnalytics firebaseAnalytics, String eventName, long finalScore)
    {
        if ((firebaseAnalytics != null) && AnalyticsLogger.isEnabled())
        {
            Bundle params = new Bundle();
            params.putLong("final_score", finalScore);

            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    // generic event without parameters (for firebase analytics)
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String eventName)
    {
        if ((firebaseAnalytics != null) && AnalyticsLogger.isEnabled())
        {
            // A null bundle sends the event with no parameters.
            firebaseAnalytics.logEvent(eventName, null);
        }
    }

    /**
     * Always returns true, so the null check is the only condition that stops logging in the
     * methods above.
     */
    public static boolean isEnabled()
    {
        return true;
    }
}
