/*
 * Fetches the current and minimum app version codes from the server, stores them through
 * PrefsStore, and compares the installed build against the stored current code. fetchAppVersions
 * has to complete before isNewVersionAvailable sees server values, because the comparison reads
 * only the stored preferences. logDebug has an empty body, so its calls have no effect.
 */
package me.lanbenex.betterballz;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class VersionChecker
{
    public static void logDebug(Context context, String stringValueToLog)
    {
    }

    public static boolean isNewVersionAvailable(Context context)
    {
        int appVer = getCurrentVersionCode(context);
        int appVerMin = getMinVersionCode(context);

        logDebug(context, "sharedPrefVersion: " + appVer);
        logDebug(context,"sharedPrefVersion--MIN: " + appVerMin);

        // Only the current code decides the result; the minimum is read but only passed to
        // logDebug. With nothing fetched yet the stored code is -1, so any build code of zero or
        // more returns false; build 12 against a stored 14 returns true.
        if(BuildConfig.VERSION_CODE >= appVer)
        {
            logDebug(context,"You have latest version");
            return false;
        }
        else
        {
            logDebug(context,"New version available");
            return true;
        }
    }

    /**
     * Posts to the version URL. On success it stores the server's
     * current and minimum version codes in PrefsStore. The reply arrives asynchronously, so until
     * then the getters return old values or -1.
     */
    public static void fetchAppVersions(final Context context)
    {
        final RequestQueue queue = Volley.newRequestQueue(context);
        String url = ServerApi.getVersionUrl();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest
        (
            Request.Method.POST,
            url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // The queue is created for this single request and stopped as soon as the
                    // reply or error arrives.
                    queue.stop();
                    logDebug(context,"response: " + response);
                    logDebug(context,"response.trim(): " + response.trim());

                    // Gson returns null for an empty body and fails on one that is no list of
                    // versions; either way nothing is stored.
                    NamedCount[] versions = null;
                    try
                    {
                        // The body is expected as a JSON array of objects that Gson maps onto
                        // NamedCount, read back through getName and getCount.
                        versions = new Gson().fromJson(response, NamedCount[].class);
                    }
                    catch (JsonParseException ex)
                    {
                        logDebug(context,"ERROR: " + ex.getMessage());
                    }

                    if(versions != null)
                    {
                        logDebug(context,"versions.length: " + versions.length);
                        // Only logging depends on this check; the storing loop below walks all
                        // entries whatever the length.
                        if(versions.length > 1 && versions[0] != null && versions[1] != null)
                        {
                            logDebug(context,"versions[0].getVERSION_NUMBER(): " + versions[0].getCount());
                            logDebug(context,"versions[0].getNAME(): " + versions[0].getName());
                            logDebug(context,"versions[1].getVERSION_NUMBER(): " + versions[1].getCount());
                            logDebug(context,"versions[1].getNAME(): " + versions[1].getName());
                        }

                        // find latest available version AND minimum required version, and store them in prefs
                        for (NamedCount version : versions)
                        {
                            // Null entries and entries without a name are skipped, and names other
                            // than the two below are ignored. If a name repeats, the later entry's
                            // count overwrites the earlier one.
                            if (version != null && version.getName() != null)
                            {
                                if (version.getName().equals("APP_VERSION_CODE_CURRENT"))
                                {
                                    logDebug(context,"version.getNAME().equals(NAME_APP_VERSION_CODE_CURRENT)");
                                    // The false flag means DebugLog never writes this message.
                                    DebugLog.logIfEnabled(false, "MyAppVersionChecker", "11 NAME_APP_VERSION_CODE_CURRENT: " + version.getName() + " number: " + version.getCount());
                                    PrefsStore.putPrefInt(context, "me.example.myballz.KEY_SHARED_PREFS_CURRENT_AVAILABLE_APP_VERSION", version.getCount());
                                }
                                else if (version.getName().equals("APP_VERSION_CODE_MIN"))
                                {
                                    logDebug(context,"version.getNAME().equals(NAME_APP_VERSION_CODE_MIN)");
                                    DebugLog.logIfEnabled(false, "MyAppVersionChecker", "22 NAME_APP_VERSION_CODE_MIN: " + version.getName() + " number: " + version.getCount());
                                    PrefsStore.putPrefInt(context, "me.example.myballz.KEY_SHARED_PREFS_CURRENT_AVAILABLE_APP_VERSION_MIN", version.getCount());
                                }
                            }
                            else
                            {
                                logDebug(context,"version or version.getNAME is NULL");
                            }
                        }
                    }
                }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // An error stores nothing, so the getters keep returning whatever the last
                // successful fetch saved.
                queue.stop();
                logDebug(context,"ERROR: " + error.getMessage());
            }
        }
        );

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    public static int getMinVersionCode(Context context)
    {
        // -1 is returned until a successful fetch has stored a minimum code.
        return PrefsStore.getPrefInt(context, "me.example.myballz.KEY_SHARED_PREFS_CURRENT_AVAILABLE_APP_VERSION_MIN", -1);
    }

    public static int getCurrentVersionCode(Context context)
    {
        // -1 until a fetch stores a current code, and isNewVersionAvailable then reports no new
        // version.
        return PrefsStore.getPrefInt(context, "me.example.myballz.KEY_SHARED_PREFS_CURRENT_AVAILABLE_APP_VERSION", -1);
    }
}
