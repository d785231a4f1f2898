// Stand-in for a Google Analytics tracker: keeps each hit it is sent, in order, as its
// parameters (Measurement Protocol names: t, cd, ec, ea, el, ev).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> mHits = new ArrayList<>();

    public synchronized void send(Map<String, String> hit) {
        mHits.add(new HashMap<>(hit));
    }
}
