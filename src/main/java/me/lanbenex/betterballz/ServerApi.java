package me.lanbenex.betterballz;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Both endpoints share one server root, read by both URL methods from the system property
 * betterballz.server.root; without it, the production server.
 */
public class ServerApi
{
    public static String getServerRootUrl()
    {
        return System.getProperty("betterballz.server.root", "https://game-server.example/BetterBallzProd/app");
    }

    public static String getVersionUrl()
    {
        String serverRootUrl = getServerRootUrl();

        return serverRootUrl + "/get_current_app_version.php";
    }

    /**
     * A POST that sends the email and FCM token as the fields returned by getParams().
     * The response and any error are ignored, and nothing is retried. Each call creates a new
     * request queue, stopped when the response or error arrives.
     */
    public static void updateFcmToken(Context context, final String email, final String fcmToken)
    {
        final RequestQueue queue = Volley.newRequestQueue(context);
        String url = ServerApi.getFcmTokenUrl();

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
                                queue.stop();
                            }

                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        queue.stop();
                    }
                }
                )
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String> params = new HashMap<>();
                        params.put("EMAIL", email);
                        params.put("FCM_TOKEN", fcmToken);
                        return params;
                    }
                };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    public static String getFcmTokenUrl()
    {
        String serverRootUrl = getServerRootUrl();

        return serverRootUrl + "/update_fcm_token.php";
    }
}
