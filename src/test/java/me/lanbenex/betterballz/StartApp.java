package me.lanbenex.betterballz;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on its host, Robolectric, on a 1080 x 1920 screen (the README's start command).
 * It lets the frames run, plays the touches given in -Dtouches and writes what the screen shows
 * after each to target/screens/. Touches are separated by spaces: "x,y" is a tap and "x,y>x,y" a
 * drag; "wait" lets two seconds of frames run. A stand-in of the game's server answers the version
 * codes given in -DcurrentVersion and -DminVersion (both 13, the installed code, by default).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppDriver {
    private int shots;

    @Test
    public void run() throws Exception {
        new File("target/screens").mkdirs();
        serve(Integer.getInteger("currentVersion", BuildConfig.VERSION_CODE), Integer.getInteger("minVersion", BuildConfig.VERSION_CODE));
        start();
        idleUntil(() -> VersionChecker.getCurrentVersionCode(app) != -1, 5000);
        save("start");
        frames(60);
        save("started");
        for (String step : System.getProperty("touches", "").trim().split("\\s+")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("wait")) {
                frames(120);
            } else if (step.contains(">")) {
                String[] ends = step.split(">");
                float[] from = point(ends[0]), to = point(ends[1]);
                drag(from[0], from[1], to[0], to[1]);
            } else {
                float[] at = point(step);
                tap(at[0], at[1]);
            }
            frames(60);
            save(step.replaceAll("[^0-9a-z]+", "_"));
        }
    }

    private static float[] point(String text) {
        String[] parts = text.split(",");
        return new float[] {Float.parseFloat(parts[0]), Float.parseFloat(parts[1])};
    }

    private void save(String name) throws Exception {
        File file = new File("target/screens", String.format("%02d-%s.png", shots++, name));
        try (OutputStream out = new FileOutputStream(file)) {
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + BallzActivity.SCREEN_NAMES[app.screen] + " -> " + file);
    }
}
