/*
 * Main menu: draws a two-line title, play and rate buttons, a row of four round icon buttons, and
 * separate sign-in and help buttons. It maps a finger release on them to a screen state or an
 * action: 1 starts the game, 4 opens help and 100 stays. The other buttons open the store page,
 * toggle sound, show leaderboards or achievements, or sign in and out. Icons and colours are read
 * only when the buttons are built, so handleTouch calls layoutButtons again after a sound or
 * sign-in change.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MenuScreen {

    /**
     * Stays 0 until setBackgroundColor is called.
     */
    int backgroundColor;
    CenteredButton playButton;
    CenteredButton rateButton;
    CircularIconButton achievementsButton;
    CircularIconButton leaderboardsButton;
    CircularIconButton signInButton;
    CircularIconButton extraButton;
    CircularIconButton musicButton;
    CircularIconButton helpButton;
    FirebaseAnalytics analytics = null;

    //Title
    private StaticLayout titleLayout;
    float lineSpacingAdd;
    private float titleHeight;
    private int textWidth;
    private float lineSpacingMult;
    private Layout.Alignment alignment;
    private boolean includePad;
    /**
     * Given in density-independent units. initTitle multiplies it by display density, so on a
     * density-2 screen the text is 96 px.
     */
    private final int titleFontSize = 48;

    private float width;
    private float height;
    private Context context;

    /**
     * Constructor
     */
    public MenuScreen(Context context, float height,  float width) {

        this.height = height;
        this.width = width;
        this.context = context;
        initTitle();
        layoutButtons();
        analytics = FirebaseAnalytics.getInstance(context);
    }

    //TITLE
    private void initTitle() {

        // The layout is built once. The newline forces two lines, each centred across the full
        // screen width, and titleHeight keeps their combined measured height.
        float scaledFontSize;

        //For Android use TextPaint, not Paint
        TextPaint titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        scaledFontSize = titleFontSize * context.getResources().getDisplayMetrics().density;
        titlePaint.setTextSize(scaledFontSize);
        titlePaint.setColor(Color.WHITE);

        textWidth = (int)width;
        alignment = Layout.Alignment.ALIGN_CENTER;
        lineSpacingMult = 1.0f;
        lineSpacingAdd = 0.0f;
        includePad = false;

        titleLayout = new StaticLayout(
                "BETTER\nBALLZ",
                titlePaint,
                textWidth,
                alignment,
                lineSpacingMult,
                lineSpacingAdd,
                includePad);

        titleHeight = titleLayout.getHeight();

    }

    /**
     * Open the app store with our app's page
     */
    private void openStorePage() {
        // The market URI is tried first. If no activity handles it, startActivityForResult throws
        // ActivityNotFoundException and the store's web listing for the same package opens
        // instead. Both paths use request code 103.
        String packageName = context.getPackageName();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ((Activity) context).startActivityForResult(i, 103);
        } catch (ActivityNotFoundException ex) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            ((Activity) context).startActivityForResult(i, 103);
        }
    }

    public int getScreenState() {
        // Always returns 100, because this menu's transitions come only from handleTouch.
        return 100;
    }

    /**
     * Handles the motion event of the menu
     * @return The new screen state
     */
    public int handleTouch(MotionEvent event) {

        //100 = stay on the menu screen
        int screenState = 100;

        // Only ACTION_UP acts. Down, move and other actions fall to the final return of 100.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Buttons are tested in this order and the first hit wins. Only play and help
                // leave the menu.
                if(playButton.contains(event.getX(), event.getY()))
                {
                    // The welcome achievement is checked only when signed in, and the game starts
                    // either way.
                    if(SignInHelper.isSignedIn((Activity) context))
                    {
                        GamesHelper.checkWelcomeAchievement((Activity) context);
                    }
                    //Start the game
                    return 1;
                }
                else if(rateButton.contains(event.getX(), event.getY())) {

                    AnalyticsLogger.logEvent(analytics, "action_rating_click");
                    openStorePage();
                } else if(musicButton.contains(event.getX(), event.getY())) {
                    // Sound is toggled before layoutButtons so the rebuild reads the new setting
                    // and paints the music ring cyan or grey.
                    SoundHelper.toggleSound(context);
                    layoutButtons();
                    return 100;
                } else if(leaderboardsButton.contains(event.getX(), event.getY())) {
                    // Gates on the shared autoSignInEnabled flag, not on isSignedIn. The sign-in
                    // branch below sets that flag as soon as it launches the sign-in screen.
                    if(BallzActivity.autoSignInEnabled)
                    {
                        CloudScoreSync.showLeaderboard(
                                ((Activity) context),
                                context.getString(R.string.leaderboard_level_reached_leaderboard));
                        AnalyticsLogger.logEvent(analytics, "action_gpg_leaderboard_view");
                    } else {
                        Toast.makeText(context, "You must sign in with Google Play Games to view leaderboards", Toast.LENGTH_SHORT).show();
                        AnalyticsLogger.logEvent(analytics, "action_gpg_cant_view_leaderboard");
                    }
                    return 100;
                } else if(achievementsButton.contains(event.getX(), event.getY())) {
                    if(BallzActivity.autoSignInEnabled)
                    {
                        GamesHelper.showAchievements((Activity) context);
                        AnalyticsLogger.logEvent(analytics, "action_gpg_achievements_view");
                    } else {
                        Toast.makeText(context, "You must sign in with Google Play Games to view your achievements", Toast.LENGTH_SHORT).show();
                        AnalyticsLogger.logEvent(analytics, "action_gpg_cant_view_achievements");
                    }
                    return 100;
                } else if(extraButton.contains(event.getX(), event.getY())) {
                    //test version checking
                    Toast.makeText(context, "Extra for future use", Toast.LENGTH_SHORT).show();
                    VersionChecker.isNewVersionAvailable(context);
                    return 100;
                } else if(signInButton.contains(event.getX(), event.getY())) {

                    // This button toggles. When signed in, it signs out, clears the flag and
                    // rebuilds. Otherwise it opens the Games sign-in screen with request code 100
                    // and sets the flag at once, before any result comes back.
                    if(SignInHelper.isSignedIn((Activity) context)) {
                        Toast.makeText(context, "Signed out...", Toast.LENGTH_SHORT).show();
                        SignInHelper.signOut((Activity) context);
                        BallzActivity.autoSignInEnabled = false;
                        layoutButtons();
                    } else {
                        //Sign in
                        GoogleSignInClient signInClient = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                        Intent intent = signInClient.getSignInIntent();
                        ((Activity) context).startActivityForResult(intent, 100);
                        BallzActivity.autoSignInEnabled = true;
                    }

                    // Rebuilds so the controller, leaderboard and achievement icons match the
                    // sign-in state read at this moment.
                    layoutButtons();
                    return 100;
                } else if(helpButton.contains(event.getX(), event.getY()))
                {
                    //Show the help screen
                    screenState = 4;
                }
                break;
        }

        return screenState;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void draw(Canvas canvas) {

        // Painted first so everything else draws over it.
        canvas.drawColor(backgroundColor);

        //Now draw the text
        canvas.save();
        // The layout draws from its own origin, so the canvas is shifted to start the title 20%
        // down. save and restore keep that shift off the buttons.
        canvas.translate(0, height * 0.20f);
        titleLayout.draw(canvas);
        canvas.restore();

        playButton.draw(canvas);
        rateButton.draw(canvas);
        achievementsButton.draw(canvas);
        leaderboardsButton.draw(canvas);
        musicButton.draw(canvas);
        extraButton.draw(canvas);
        signInButton.draw(canvas);
        helpButton.draw(canvas);

    }

    /**
     * Lays out the buttons on the screen in their respective positions.
     */
    public void layoutButtons() {

        int buttonColor = Color.parseColor("#c10097");
        float buttonWidth = width * 0.5f;

        // With width 1000 and height 2000, play spans x 250–750 and y 1000–1150, and rate spans y
        // 1250–1400 with the same x.
        float left = width * 0.25f;
        float top = height * 0.5f;
        float right = left + buttonWidth;
        float bottom = top + height * 0.075f;

        playButton = new CenteredButton(context, new RectF( left, top, right, bottom), "PLAY", Color.WHITE, buttonColor);

        top = bottom + height * 0.05f;
        bottom = top + height * 0.075f;
        rateButton = new CenteredButton(context, new RectF(left, top, right, bottom), "RATE", Color.WHITE, buttonColor);

        //icon buttons
        float iconSize = width * 0.15f;
        // The icons are 15% of width square and spaced 4% of width apart. With width 1000 the row
        // sits at y 1500–1650, with music at x 140–290, leaderboards 330–480, achievements 520–670
        // and extra 710–860.
        float iconRowLeft = width * 0.14f;
        left = iconRowLeft;
        right = left + iconSize;
        top = bottom + height * 0.05f;
        bottom = top + iconSize;

        //Sound
        if(SoundHelper.isSoundEnabled(context))
        {
            // Only the ring colour depends on the sound setting; the icon is the same either way.
            musicButton = new CircularIconButton(
                    context,
                    new RectF(left, top, right, bottom),
                    R.mipmap.ic_music_note,
                    Color.CYAN,
                    5);
        } else {
            musicButton = new CircularIconButton(
                    context,
                    new RectF(left, top, right, bottom),
                    R.mipmap.ic_music_note,
                    Color.GRAY,
                    5);
        }
        DebugLog.logIfEnabled(false, "ControllerHomescreen", "myCircleButtonSounds: left: " + left + " right: " + right);

        int leaderboardIcon, leaderboardColor;
        int achievementColor, achievementIcon;
        int controllerIcon;

        //Icons and colours depend on whether signed in or not
        if(SignInHelper.isSignedIn((Activity) context))
        {
            // Read from the sign-in state at layout time, so these icons change only on the next
            // layoutButtons call.
            leaderboardIcon = R.mipmap.games_leaderboards_green;
            leaderboardColor = Color.GREEN;
            achievementColor = Color.GREEN;
            achievementIcon = R.mipmap.games_achievements_green;
            controllerIcon = R.mipmap.games_controller_green;
        } else {
            leaderboardIcon = R.mipmap.games_leaderboards_grey;
            leaderboardColor = Color.GRAY;
            achievementColor = Color.GRAY;
            achievementIcon = R.mipmap.games_achievements_grey;
            controllerIcon = R.mipmap.games_controller_grey;
        }

        //Leaderboards
        float iconSpacing = width * 0.04f;
        left = right + iconSpacing;
        right = left + iconSize;
        DebugLog.logIfEnabled(false, "ControllerHomescreen",  "myCircleButtonLeaderboards: left: " + left + " right: " + right);
        leaderboardsButton = new CircularIconButton(
                context,
                new RectF(left, top, right, bottom),
                leaderboardIcon,
                leaderboardColor,
                5);

        //Achievements
        left = right + iconSpacing;
        right = left + iconSize;
        DebugLog.logIfEnabled(false, "ControllerHomescreen","myCircleButtonAchievements: left: " + left + " right: " + right);
        achievementsButton = new CircularIconButton(
                context,
                new RectF(left, top, right, bottom),
                achievementIcon,
                achievementColor,
                5);

        //Extras
        left = right + iconSpacing;
        right = left + iconSize;
        DebugLog.logIfEnabled(false, "ControllerHomescreen","myCircleButtonExtra: left: " + left + " right: " + right);
        extraButton = new CircularIconButton(
                context,
                new RectF(left, top, right, bottom),
                R.mipmap.ic_free_breakfast,
                Color.CYAN,
                5);

        //Google Play Games controller icon sign in button which should always be displayed at bottom of
        //homescreen.
        float circleButtonSize = iconSize;
        // Sits on the bottom edge, centred horizontally, the same size as the row icons. With
        // width 1000 and height 2000 that is x 425–575, y 1850–2000.
        bottom = height;
        top = bottom - circleButtonSize;
        left = (width/2) - (circleButtonSize/2);
        right = left + circleButtonSize;
        signInButton = new CircularIconButton(
                context,
                new RectF(left, top, right, bottom),
                controllerIcon);

        //Question Mark help
        left = width - circleButtonSize;
        // Sits 10 px below the top edge and 10 px in from the right. With width 1000 it spans x
        // 850–990 and y 10–150, a 140 px square.
        top = 2*5;
        right = width - 2*5;
        bottom = circleButtonSize;
        helpButton = new CircularIconButton(
                context,
                new RectF(left, top, right, bottom),
                R.mipmap.ic_help_white_3,
                Color.WHITE,
                5);
    }
}
