// Stand-in for Play Games' Achievement, which is not served: b() gives its id, k() its state.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final int state;

    public Achievement(String id, int state) {
        this.id = id;
        this.state = state;
    }

    public String b() {
        return id;
    }

    public int k() {
        return state;
    }
}
