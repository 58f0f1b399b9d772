package me.lanbenex.betterballz;

import android.app.Activity;

public class BallzActivity extends Activity {
    public static boolean gameActive, autoSignInEnabled;
}
