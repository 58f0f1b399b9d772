// Stand-in for Play Games' events client, which is not served. COUNTS holds each event's count
// for the run.
package com.google.android.gms.games;

import java.util.Map;
import java.util.TreeMap;

public class EventsClient {
    public static final Map<String, Long> COUNTS = new TreeMap<>();

    // increment an event
    public void a(String eventId, int amount) {
        COUNTS.merge(eventId, (long) amount, Long::sum);
    }
}
