/*
 * Runs a drop-and-bounce brick game on a 7-column by 9-row grid. It sizes the grid from the view,
 * fills the top row with bricks and extra-ball powerups, moves the balls, resolves their hits with
 * cells, side walls, the top and the floor, and paints everything on a Canvas. Each frame's logic
 * is in update(), a state machine whose current step is the single true entry in stateFlags.
 * onTouchEvent turns a downward drag into a launch (state 8), and once the last ball lands the
 * game goes through spawning (5), shifting rows (4), sliding them down (0, 1), the loss check (2)
 * and aiming (7). A loss runs the animation states 9 to 11 before update returns 2. saveGame
 * writes the board, balls and counters to SharedPreferences as Gson JSON, and loadSavedGame reads
 * them back during layout.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps all game state in instance fields that update, draw and onTouchEvent read and write. The
 * public static sizes and paints belong to the class, not to an instance, so the most recently
 * constructed controller's values are the ones every reader sees.
 */
public class BallzController {

    /**
     * Set first from the constructor's floats, then overwritten by initLayout with the integer
     * view size; draw uses screenWidth for the length of the horizontal lines.
     */
    private float screenHeight;
    private float screenWidth;
    /**
     * Indexed [row][column], 9 by 7, with row 0 at the top of the play area. Built either by
     * initLayout for a new game or by loadSavedGame when a save exists.
     */
    Cell[][] cells;
    /**
     * Derived from cellSide in initPaints and initTextPaints, so they are only valid after
     * initLayout has run.
     */
    public static float quarterShapeSide, halfWidthOf1, halfWidthOf2, halfWidthOf3, halfWidthOf4, shapeSideTimes1Point25;
    public static float shapeBoundsSide, textHeight;
    /**
     * Equals ballRadius + 3. After a bounce the ball's center is placed this far outside the cell
     * edge, so the ball's box no longer intersects that cell on the next frame.
     */
    float collisionMargin;
    /**
     * The value -1 marks "not yet computed"; initLayout sets it before anything else reads it.
     */
    float cellSide = -1;
    float ballRadius = -1;

    /**
     * Distance a ball moves per frame at normal speed, set to cellSide / 6. It also sets the speed
     * of the explosion fragments and of balls sliding toward the landing point.
     */
    float ballSpeed = -1;
    /**
     * Set to 2.5% of ballSpeed. It is both the pending move handed to each losing square and the
     * per-frame moveBy step while those squares fall in state 10.
     */
    float squareShrinkStep;

    /**
     * One pixel above floorY, so a resting ball at this height does not meet the floor test (y >=
     * bottom of row 8) again.
     */
    float ballLaunchY = -1;
    float fallSpeed = 10;

    float horizontalOffset; //Offset for when the columns don't fill up the entire view width.
    /**
     * Element i holds cellSide * (i + 1), which equals the top edge of row i.
     */
    float[] rowBottoms;
    /**
     * Twelve flags, one per update state. setState keeps exactly one of them true. loadSavedGame
     * can replace the array with the saved one.
     */
    boolean[] stateFlags;
    /**
     * Launch speed of the balls thrown upward in the losing animation, 1.5 times ballSpeed.
     */
    float losingBallSpeed = -1;
    float floorY = -1;

    /**
     * Copies of the bricks and balls at the moment of the loss; states 9 to 11 animate these and
     * draw paints them, while the real cells are hidden.
     */
    List<HitBrick> losingSquares = new ArrayList<>();
    List<Ball> losingCircles = new ArrayList<>();

    /**
     * Time stamp taken when the last losing square reaches the floor; state 11 measures
     * losingDelay from it.
     */
    long losingStartTime = 0;
    final long losingDelay = 800; //(ms) Wait after the losing animation before update() reports the game as over.
    long seedValue = 69;

    //Enums
    enum BallDirection {
        /**
         * Describes a ball's travel direction from the signs of its velocity during collision
         * handling; placeBallAtCorner reuses the four diagonal values to name a cell corner.
         */
        DOWN_RIGHT, UP_RIGHT, DOWN_LEFT, UP_LEFT, STRAIGHT_UP, STRAIGHT_DOWN, STRAIGHT_LEFT, STRAIGHT_RIGHT
    }
    /**
     * Set on each collision from the hitting ball's velocity signs. As a field it keeps its last
     * value from one ball to the next.
     */
    BallDirection lastCollisionSide;

    /**
     * Static paints set up in initPaints; white by default, outline as stroke and fill as fill.
     */
    public static Paint outlinePaint, fillPaint;
    public static TextPaint hitsTextPaint;
    private Paint losingSquarePaint, blueTextPaint, circlePaint, whiteTextPaint,
            lineStrokePaint, aimPaint;
    private final float defaultPadding = 50;
    /**
     * Replaced in initPaints by 5% of cellSide and used as the aim line's width.
     */
    private float strokeWidth = 30;

    //gameThread is instantiated, but not run
    Thread gameThread = null;
    /**
     * dragPoint follows the finger during a drag. aimEndPoint is the far end of the aim line drawn
     * from the launch point.
     */
    Point aimEndPoint, dragPoint;
    /**
     * Launch direction in degrees, measured from straight up. Values below 90 send balls right;
     * values near 360 send them left.
     */
    double aimAngle = -1;
    /**
     * Copy of ballLandingPoint made by updateLaunchPoint. It stays fixed during a turn even when
     * the first landing replaces ballLandingPoint.
     */
    Point ballLaunchPoint;
    /**
     * True only while update is in state 7. It gates every touch action except the fast-forward
     * tap. The volatile keyword makes writes from update visible to the thread that handles
     * touches.
     */
    volatile boolean canAim = false;
    Bitmap bobBitmap, selectBitmap = null;

    boolean initialized = false;
    /**
     * Where the first ball of a turn landed. It becomes the next launch point and the target that
     * landed balls slide toward.
     */
    Point ballLandingPoint;
    /**
     * One Ball per ball the player owns. They launch in list order, indexed by numOfBallsLaunched.
     */
    List<Ball> balls = new ArrayList<>();
    boolean hasLaunched = false;
    /**
     * Equals (cellSide / 3) / (cellSide / 6), which is 2; tapping fast-forward multiplies every
     * ball's velocity by it.
     */
    float fastForwardFactor = -1;

    /**
     * Gates and records formation IDs in spawnFormation; rows are rerolled until canPlace accepts
     * one.
     */
    private RowTracker theFormationPicker;

    /**
     * True while a drag is far enough and low enough to count as aiming. When true, draw shows the
     * aim line and releasing the touch launches the balls.
     */
    private boolean isAiming;
    private Context context;
    /**
     * level is the current row count shown as the score. lostAtLevel stays -1 until a loss, when
     * it takes the high score read just before the new score is saved.
     */
    private long level = 0, lostAtLevel = -1;

    ScrollingBitmap selector = null;
    /**
     * While true, update scrolls the selector and draw paints it with the instructions overlay.
     * The first launch turns it off.
     */
    boolean showHelp = false;
    CenteredButton helpOverlay = null;

    ScoreBoard scoreBar = null;
    HighScoreStore scoreStore = null;
    FirebaseAnalytics analytics = null;
    int backgroundColor = Color.WHITE;
    int lineColor = Color.WHITE;

    private GamesHelper gamesHelper = null;
    private LeaderboardSubmitter leaderboardSubmitter = null;

    /**
     * Counts the bricks destroyed this session; it is reported to the leaderboard on game over.
     */
    private long numberOfSquaresSmashed = 0;

    MediaPlayer dingPlayer = null;
    MediaPlayer powerupPlayer = null;
    public static ColorPalette colorPalette;
    /**
     * aimStartTime is when the balls were launched. slowEndTime is 8000 ms later, when the
     * fast-forward button appears.
     */
    long aimStartTime = -1;
    long slowEndTime = -1;
    /**
     * Moves from slow to showButton when slowEndTime passes in state 8, and to fast when the
     * button is tapped. A turn's end or a new launch sets it back to slow.
     */
    BallSpeed ballSpeedState = BallSpeed.slow;

    CircularIconButton fastForwardButton;

    /**
     * Four-piece fragments from destroyed bricks. removeSmallSquares moves them each frame and
     * drops the expired ones.
     */
    List<MovingRect> smallSquares = new ArrayList<>();

    /**
     * Scratch list reused each frame to collect the ascending indices of fragments to remove.
     */
    List<Integer> indicesToRemoveSquares = new ArrayList<>();

    /**
     * Green circles spawned when a powerup is collected; removeExpiredEffects advances and prunes
     * them.
     */
    List<AnimatedCircle> circleEffects = new ArrayList<>();

    List<Integer> indicesToRemoveEffects = new ArrayList<>();

    long lastHitTime = -1;

    /**
     * Turn counters. ReadyToPlay is how many balls this turn launches, Launched how many have
     * started, InPlay how many are still flying, Landed how many reached the floor.
     * ExtraBallsAcquired holds the powerups collected this turn until state 5 turns them into
     * balls.
     */
    private int numOfBallsInPlay = -1;
    private int numOfBallsReadyToPlay = -1;
    private int numOfBallsLanded = -1;
    private int numOfBallsLaunched = -1;
    private int numOfExtraBallsAcquired = -1;

    private boolean unusedFlag = false;

    /**
     * Fast-forward stages of one turn, in order slow, showButton, fast.
     */
    enum BallSpeed {
        slow,
        showButton,
        fast
    }

    /**
     * All layout, loading and first-turn setup happen in initLayout, so the controller is ready to
     * update and draw once this returns.
     */
    public BallzController(float screenHeight, float screenWidth, Context context) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.context = context;
        initLayout((int) screenWidth, (int) screenHeight);
    }

    /**
     * Plain Euclidean distance. State 8 uses it to space out launches along the launch point.
     */
    private double distanceBetween(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Returns -1 when either point is null. The drag threshold test (> cellSide) then fails, and
     * no aiming starts without a touch-down point.
     */
    private double distanceBetweenPoints(Point point1, Point point2) {
        if (point1 == null || point2 == null) {
            return -1;
        } else return Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    private float absDifference(float numberA, float numberB) {
        return Math.abs(numberB - numberA);
    }

    /**
     * Sets up the whole game in a fixed order: cell size and paints, any saved game, score bar and
     * formation picker, cells and the first formation, floor and launch point, then ball size and
     * speeds. loadSavedGame needs cellSide, horizontalOffset and rowBottoms. spawnFormation needs
     * scoreBar, theFormationPicker and cells. updateLaunchPoint needs ballLandingPoint from either
     * path.
     */
    private void initLayout(int viewWidth, int viewHeight) {
        int sevenColumns = 7;
        int nineRows = 9;

        //Firebase analytics and context
        analytics = FirebaseAnalytics.getInstance(context);
        bobBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bob);

        //Instructions bitmap and button
        selectBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_white_128size);
        int selectWidth = selectBitmap.getWidth();
        selector = new ScrollingBitmap(selectBitmap, viewWidth / 2 - selectWidth / 2, viewHeight / 2);
        // Integer division: a 1080-pixel view gives 1080 / 7 = 154, not 154.29.
        cellSide = viewWidth / sevenColumns;
        // The height must fit nine rows plus one row for the score bar. With cellSide 154 a view
        // needs at least 1540 pixels of height; otherwise the side becomes viewHeight / 10.
        if (cellSide * (nineRows + 1) > viewHeight) {
            cellSide = viewHeight / (nineRows + 1);
        }
        // The help text sits in a band three cells tall, centered on the view's vertical middle.
        RectF instructionsBounds = new RectF(0, viewHeight / 2 - 1.5f * cellSide, viewWidth, viewHeight / 2 + 1.5f * cellSide);
        String instructions = context.getString(R.string.controller_help_instructions_1);
        helpOverlay = new CenteredButton(context, instructionsBounds, instructions, Color.WHITE);
        initPaints();
        initTextPaints();
        initColorPalette();
        rowBottoms = new float[nineRows];

        // With width 1080 and cellSide 154 the grid spans 1078 pixels, leaving 2; half of that, 1,
        // goes on each side to center the columns.
        float amountOfExtraWidthSpace = viewWidth - cellSide * sevenColumns;
        DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen amountOfExtraWidthSpace: " + amountOfExtraWidthSpace);
        horizontalOffset = amountOfExtraWidthSpace / 2;

        // When a save exists, this call has already rebuilt cells, occupants, balls, counters,
        // landing point and level, so the branches below that build a new game are skipped.
        boolean isThereASavedGame = loadSavedGame();
        DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: " + isThereASavedGame);
        if (!isThereASavedGame) {
            showHelp = true;
        }

        // A new game starts in state 4. The formation that spawnFormation puts in row 0 below is
        // shifted into row 1 on the first update.
        if (!isThereASavedGame) {
            resetStates();
            setState(4);
        }

        // The preferences name here matches the one loadHighScore reads.
        scoreStore = new HighScoreStore(context, " me.example.myballz.KEY_SHARED_PREFS");
        RectF scoreRect = new RectF(0, 0, viewWidth, 1 * cellSide);
        // The score bar takes the top band, one cell tall above the grid, and starts from the
        // loaded level, which is 0 for a new game.
        scoreBar = new ScoreBoard(context, scoreRect, sevenColumns, level, scoreStore.getHighScore());
        if (!isThereASavedGame) {
            theFormationPicker = new RowTracker(nineRows);
        } else {
            theFormationPicker = new RowTracker(nineRows);
        }

        if (!isThereASavedGame) {
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: 111 ");
            // Same layout as loadSavedGame: cell (i, j) is a square of side cellSide, shifted
            // right by horizontalOffset and down one cell for the score bar. Row 0 spans cellSide
            // to 2 * cellSide.
            cells = new Cell[nineRows][sevenColumns];
            for (int i = 0; i < nineRows; i++) {
                for (int j = 0; j < sevenColumns; j++) {
                    float left = cellSide * j + horizontalOffset;
                    float right = left + cellSide;
                    float top = cellSide * i + cellSide;
                    float bottom = top + cellSide;
                    RectF rect = new RectF(left, top, right, bottom);
                    DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen i: " + i + " j: " + j + " bottom: " + bottom + " top: " + top);
                    cells[i][j] = new Cell(rect);
                }
                rowBottoms[i] = cellSide * i + cellSide;
            }
        }

        // All row-0 cells share a top and bottom, so this is the rectangle of the top-right cell,
        // cells[0][6].
        RectF rapidFireBounds = new RectF(cells[0][6].bounds.left,
                cells[0][5].bounds.top,
                cells[0][6].bounds.right,
                cells[0][5].bounds.bottom);

        fastForwardButton = new CircularIconButton(context, rapidFireBounds, R.mipmap.ic_fast_forward_white);
        if (!isThereASavedGame) {
            // Must run after scoreBar and theFormationPicker exist, because it updates the score
            // and asks the picker for a formation.
            spawnFormation();
        }
        // The floor is the bottom edge of row 8. A brick found in row 8 during state 2 has reached
        // it and ends the game.
        floorY = cells[8][0].bounds.bottom;
        ballLaunchY = floorY - 1;

        if (!isThereASavedGame) {
            // A new game launches from the horizontal center of the view, just above the floor.
            ballLandingPoint = new Point(viewWidth / 2, (int) ballLaunchY);
        }

        updateLaunchPoint();
        // Radius is 15% of the cell side, for example 23.1 pixels for cellSide 154;
        // collisionMargin then becomes 26.1.
        ballRadius = cellSide * .15f;
        collisionMargin = ballRadius + 3;
        if (!isThereASavedGame) {
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: 444 ");
            balls.clear();
            // A new game starts with one ball. The counters say one ball is ready and none is
            // launched yet.
            for (int k = 0; k < 1; k++) {
                balls.add(new Ball(ballLaunchPoint.x, ballLaunchPoint.y, ballRadius));
            }
            numOfBallsInPlay = 0;
            numOfBallsReadyToPlay = 1;
            numOfBallsLanded = 0;
            numOfBallsLaunched = 0;
            numOfExtraBallsAcquired = 0;
        }

        // For cellSide 154: ballSpeed 25.67, fastForwardFactor 2, losingBallSpeed 38.5,
        // squareShrinkStep about 0.64.
        ballSpeed = cellSide / 6;
        fastForwardFactor = (cellSide / 3) / (cellSide / 6);
        losingBallSpeed = ballSpeed * 1.5f;
        squareShrinkStep = ballSpeed * .025f;
        losingSquares = new ArrayList<>();
        losingCircles = new ArrayList<>();

        screenWidth = viewWidth;
        screenHeight = viewHeight;

        // Created once and mutated in place by onTouchEvent, so draw never reads a null end point.
        aimEndPoint = new Point();

        loadSounds();

        initialized = true;
    }

    /**
     * Breaks a brick into four quarter-size pieces, one per corner. Each piece flies outward
     * diagonally at ballSpeed on both axes and expires together with the others.
     */
    private void explodeSquare(HitBrick square) {
        int colorForSmallSquares = square.getColor();
        Random aliveTimeGenerator = new Random(System.currentTimeMillis());
        // nextInt(250) yields 0 to 249, so the pieces live 50 to 299 ms past now.
        int smallSmashedSquareAliveTime = 50 + aliveTimeGenerator.nextInt(250);
        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "smallSmashedSquareAliveTime: " + smallSmashedSquareAliveTime);
        // Half the brick's width. For a 123-pixel brick the pieces are 61.5 pixels square and meet
        // at its center.
        float squareBreakoffSize = (square.bounds.right - square.bounds.left) / 2;
        float left = square.bounds.left;
        float top = square.bounds.top;
        float bottom = top + squareBreakoffSize;
        // Top-left piece, moving up and left; the next three follow clockwise, with each velocity
        // sign pointing away from the center.
        smallSquares.add(new MovingRect(new RectF(left, top, left + squareBreakoffSize, bottom), -ballSpeed, -ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));

        float rightPieceLeft = square.bounds.right - squareBreakoffSize;
        float right = square.bounds.right;
        smallSquares.add(new MovingRect(new RectF(rightPieceLeft, top, right, bottom), ballSpeed, -ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));

        float lowerPieceTop = square.bounds.bottom - squareBreakoffSize;
        float lowerPieceBottom = square.bounds.bottom;
        smallSquares.add(new MovingRect(new RectF(rightPieceLeft, lowerPieceTop, right, lowerPieceBottom), ballSpeed, ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));

        smallSquares.add(new MovingRect(new RectF(left, lowerPieceTop, left + squareBreakoffSize, lowerPieceBottom), -ballSpeed, ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));

    }

    /**
     * Puts the ball's center diagonally outside the named corner of the cell, collisionMargin past
     * both edges. Directions other than the four diagonals leave the ball where it is.
     */
    private void placeBallAtCorner(Cell cell, Ball ball, BallDirection ballDirection) {
        if (ballDirection == BallDirection.UP_LEFT) {
            ball.setX(cell.bounds.left - collisionMargin);
            ball.setY(cell.bounds.top - collisionMargin);
        } else if (ballDirection == BallDirection.UP_RIGHT) {
            ball.setX(cell.bounds.right + collisionMargin);
            ball.setY(cell.bounds.top - collisionMargin);
        } else if (ballDirection == BallDirection.DOWN_LEFT) {
            ball.setX(cell.bounds.left - collisionMargin);
            ball.setY(cell.bounds.bottom + collisionMargin);
        } else if (ballDirection == BallDirection.DOWN_RIGHT) {
            ball.setX(cell.bounds.right + collisionMargin);
            ball.setY(cell.bounds.bottom + collisionMargin);
        }
    }

    /**
     * Same four-piece burst as explodeSquare, but sized from the cell's inner rectangle and
     * colored from its HitBrick occupant. Cells without one use colorTier1.
     */
    private void explodeCell(int i, int j) {
        int colorForSmallSquares;
        //If it's a brick, then the shape has a new color.
        if (cells[i][j].getOccupant() != null && cells[i][j].getOccupant() instanceof HitBrick) {
            colorForSmallSquares = ((HitBrick) cells[i][j].getOccupant()).getColor();
        } else {
            colorForSmallSquares = colorPalette.colorTier1;
        }
        Random aliveTimeGenerator = new Random(System.currentTimeMillis());
        int smallSmashedSquareAliveTime = 50 + aliveTimeGenerator.nextInt(250);
        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "smallSmashedSquareAliveTime: " + smallSmashedSquareAliveTime);
        float squareBreakoffSize = (cells[i][j].getInnerRect().right - cells[i][j].getInnerRect().left) / 2;
        float left = cells[i][j].getInnerRect().left;
        float top = cells[i][j].getInnerRect().top;
        float bottom = top + squareBreakoffSize;
        smallSquares.add(new MovingRect(new RectF(left, top, left + squareBreakoffSize, bottom), -ballSpeed, -ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));

        float rightPieceLeft = cells[i][j].getInnerRect().right - squareBreakoffSize;
        float right = cells[i][j].getInnerRect().right;
        smallSquares.add(new MovingRect(new RectF(rightPieceLeft, top, right, bottom), ballSpeed, -ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));

        float lowerPieceTop = cells[i][j].getInnerRect().bottom - squareBreakoffSize;
        float lowerPieceBottom = cells[i][j].getInnerRect().bottom;
        smallSquares.add(new MovingRect(new RectF(rightPieceLeft, lowerPieceTop, right, lowerPieceBottom), ballSpeed, ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));

        smallSquares.add(new MovingRect(new RectF(left, lowerPieceTop, left + squareBreakoffSize, lowerPieceBottom), -ballSpeed, ballSpeed, System.currentTimeMillis() + smallSmashedSquareAliveTime, colorForSmallSquares));
    }

    /**
     * Starts a green circle at the collected powerup's center, drifting left at ballSpeed and
     * slightly downward at a tenth of it. It is given ballLaunchY and the landing x, which
     * removeExpiredEffects uses in phase 2.
     */
    private void spawnPowerupEffect(int i, int j) {
        float effectCenterX = cells[i][j].getInnerRect().centerX();
        float effectCenterY = cells[i][j].getInnerRect().centerY();
        float effectVelocityX = -ballSpeed;
        float effectVelocityY = ballSpeed * .1f;
        int effectColor = Color.GREEN;
        circleEffects.add(new AnimatedCircle(effectCenterX, effectCenterY, ballRadius, ballSpeed, effectVelocityX, effectVelocityY, effectColor, ballLaunchY, ballLandingPoint.x));

    }

    /**
     * Twelve flags, 0 to 11, one for each state handled in update.
     */
    private void resetStates() {
        // A fresh array, so any earlier array, including one from a save, is not reused.
        stateFlags = new boolean[12];
        for (int i = 0; i < 12; i++) {
            stateFlags[i] = false;
        }
    }

    /**
     * Each call raises the level and writes one formation into row 0 only. State 4 must then shift
     * it down, otherwise the next call would overwrite it.
     */
    private void spawnFormation() {
        //This method spawns the next group of bricks and powerups into the top row.
        //This variable stores the formation ID.
        int expectedSpawnPattern = 0;
        // Incremented before spawning, so the first formation of a game is built at level 1 and
        // health values scale with the new level.
        level++;
        scoreBar.setCurrentScore(level);
        //Re-roll until the formation picker accepts the formation
        expectedSpawnPattern = BonusMultiplier.rollMultiplier(level);
        while (!theFormationPicker.canPlace(expectedSpawnPattern)) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "Cannot pick this formation: " + expectedSpawnPattern);
            expectedSpawnPattern = BonusMultiplier.rollMultiplier(level);
        }
        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "Can pick this formation: " + expectedSpawnPattern);
        theFormationPicker.push(expectedSpawnPattern);
        //This formation produces a powerup with a brick directly to its right or to its left.
        if (expectedSpawnPattern == 1) {
            boolean isPowerupOnTheLeft = false;
            Random random = new Random(System.currentTimeMillis());
            if (random.nextInt(2) + 1 == 1) {
                isPowerupOnTheLeft = true;
            } else {
                isPowerupOnTheLeft = false;
            }
            int powerupPosition;
            if (isPowerupOnTheLeft) {
                powerupPosition = random.nextInt(5);
            } else {
                powerupPosition = random.nextInt(6) + 1;
            }
            //place powerup in row 0 powerupPosition
            RectF innerRect = cells[0][powerupPosition].getInnerRect();
            cells[0][powerupPosition].setOccupant(new PowerupExtraBall(context, innerRect, 1));
            cells[0][powerupPosition].setVisible(true);
            //place a brick next to the powerup.
            int brickPosition;
            if (isPowerupOnTheLeft) {
                brickPosition = powerupPosition + 1;
            } else {
                brickPosition = powerupPosition - 1;
            }
            innerRect = cells[0][brickPosition].getInnerRect();
            cells[0][brickPosition].setOccupant(new HitBrick(context, innerRect, 1));
            cells[0][brickPosition].setVisible(true);
        }
        //This formation consists of a single powerup flanked by two bricks that need two hits each.
        else if (expectedSpawnPattern == 2) {
            Random random = new Random(System.currentTimeMillis());

            int centerTileIndex;

            centerTileIndex = random.nextInt(5) + 1;

            int rightOfPowerup = centerTileIndex + 1;
            int leftOfPowerup = centerTileIndex - 1;
            RectF innerRect = cells[0][centerTileIndex].getInnerRect();
            cells[0][centerTileIndex].setOccupant(new PowerupExtraBall(context, innerRect, 1));
            cells[0][centerTileIndex].setVisible(true);
            innerRect = cells[0][rightOfPowerup].getInnerRect();
            cells[0][rightOfPowerup].setOccupant(new HitBrick(context, innerRect, 2));
            cells[0][rightOfPowerup].setVisible(true);
            innerRect = cells[0][leftOfPowerup].getInnerRect();
            cells[0][leftOfPowerup].setOccupant(new HitBrick(context, innerRect, 2));
            cells[0][leftOfPowerup].setVisible(true);
        }
        //This formation fills all the top row with squares except a single column. In that column is a single powerup.
        else if (expectedSpawnPattern == 3) {
            Random random = new Random(System.currentTimeMillis());
            int valueToSkip = random.nextInt(6);
            RectF innerRect = cells[0][valueToSkip].getInnerRect();
            cells[0][valueToSkip].setOccupant(new PowerupExtraBall(context, innerRect, 1));
            cells[0][valueToSkip].setVisible(true);
            for (int i = 0; i < 7; i++) {
                if (i != valueToSkip) {
                    int currentHealth = (int) level;
                    innerRect = cells[0][i].getInnerRect();
                    cells[0][i].setOccupant(new HitBrick(context, innerRect, currentHealth));
                    cells[0][i].setVisible(true);
                }
            }
        }
        //Fills the top row with squares with level/2 hits needed.
        else if (expectedSpawnPattern == 4) {
            int currentHealth = (int) (level / 2);
            RectF innerRect;
            for (int i = 0; i < 7; i++) {
                innerRect = cells[0][i].getInnerRect();
                cells[0][i].setOccupant(new HitBrick(context, innerRect, currentHealth));
                cells[0][i].setVisible(true);
            }
        }
        //Spawns two squares adjacent to each other with twice the level as health.
        else if (expectedSpawnPattern == 5) {
            int currentHealth = (int) (level * 2);
            RectF innerRect;
            //Get a random column and use it and the column to its right.
            Random random = new Random(System.currentTimeMillis());
            int randomColumn = random.nextInt(5);
            int otherColumn = randomColumn + 1;
            innerRect = cells[0][randomColumn].getInnerRect();
            cells[0][randomColumn].setOccupant(new HitBrick(context, innerRect, currentHealth));
            cells[0][randomColumn].setVisible(true);
            innerRect = cells[0][otherColumn].getInnerRect();
            cells[0][otherColumn].setOccupant(new HitBrick(context, innerRect, currentHealth));
            cells[0][otherColumn].setVisible(true);
        }
        //Spawns a single brick between two powerups.
        else if (expectedSpawnPattern == 6) {
            int currentHealth = (int) (level * 5);
            RectF innerRect;
            //Get a random column and use it and the two columns to its right.
            Random random = new Random(System.currentTimeMillis());
            int randomColumn = random.nextInt(4);
            int middleColumn = randomColumn + 1;
            int lastColumn = randomColumn + 2;
            //Spawn the first powerup
            innerRect = cells[0][randomColumn].getInnerRect();
            cells[0][randomColumn].setOccupant(new PowerupExtraBall(context, innerRect, 1));
            cells[0][randomColumn].setVisible(true);
            //Spawn the middle brick.
            innerRect = cells[0][middleColumn].getInnerRect();
            cells[0][middleColumn].setOccupant(new HitBrick(context, innerRect, currentHealth));
            cells[0][middleColumn].setVisible(true);
            //Spawn the second powerup.
            innerRect = cells[0][lastColumn].getInnerRect();
            cells[0][lastColumn].setOccupant(new PowerupExtraBall(context, innerRect, 1));
            cells[0][lastColumn].setVisible(true);
        }
        //Spawns a powerup in the first column followed by six squares with rising health.
        else if (expectedSpawnPattern == 7) {
            int indexPos0 = 0;
            int indexPos1 = 1;
            int indexPos2 = 2;
            int indexPos3 = 3;
            int indexPos4 = 4;
            int indexPos5 = 5;
            int indexPos6 = 6;
            double offsetScale0 = .4;
            double offsetScale1 = .2;
            double offsetScale2 = .0;
            double offsetScale3 = .2;
            double offsetScale4 = .4;
            double offsetScale5 = .6;
            RectF innerRect;
            innerRect = cells[0][indexPos0].getInnerRect();
            cells[0][indexPos0].setOccupant(new PowerupExtraBall(context, innerRect, 1));
            cells[0][indexPos0].setVisible(true);
            // Each offset is truncated before it is added or subtracted. At level 10 the bricks
            // need 6, 8, 10, 12, 14 and 16 hits from column 1 to column 6.
            int health = (int) (level - (int) (level * offsetScale0));
            innerRect = cells[0][indexPos1].getInnerRect();
            cells[0][indexPos1].setOccupant(new HitBrick(context, innerRect, health));
            cells[0][indexPos1].setVisible(true);
            health = (int) (level - (int) (level * offsetScale1));
            innerRect = cells[0][indexPos2].getInnerRect();
            cells[0][indexPos2].setOccupant(new HitBrick(context, innerRect, health));
            cells[0][indexPos2].setVisible(true);
            health = (int) (level - (int) (level * offsetScale2));
            innerRect = cells[0][indexPos3].getInnerRect();
            cells[0][indexPos3].setOccupant(new HitBrick(context, innerRect, health));
            cells[0][indexPos3].setVisible(true);
            health = (int) (level + (int) (level * offsetScale3));
            innerRect = cells[0][indexPos4].getInnerRect();
            cells[0][indexPos4].setOccupant(new HitBrick(context, innerRect, health));
            cells[0][indexPos4].setVisible(true);
            health = (int) (level + (int) (level * offsetScale4));
            innerRect = cells[0][indexPos5].getInnerRect();
            cells[0][indexPos5].setOccupant(new HitBrick(context, innerRect, health));
            cells[0][indexPos5].setVisible(true);
            health = (int) (level + (int) (level * offsetScale5));
            innerRect = cells[0][indexPos6].getInnerRect();
            cells[0][indexPos6].setOccupant(new HitBrick(context, innerRect, health));
            cells[0][indexPos6].setVisible(true);
        }
        //If all cases fail, spawn a completely random formation.
        else {
            RectF innerRect;
            //Spawn a random powerup
            Random random = new Random(System.currentTimeMillis());
            int powerupIndex = random.nextInt(6);
            innerRect = cells[0][powerupIndex].getInnerRect();
            cells[0][powerupIndex].setOccupant(new PowerupExtraBall(context, innerRect, 1));
            cells[0][powerupIndex].setVisible(true);
            //For other columns, roll to see if they contain a square. If they do, then select a health.
            int offsetScale = 2;
            for (int i = 0; i < 7; i++) {
                if (i != powerupIndex) {
                    // The health range starts at 80% of the level and spans 120% of it. At level
                    // 10, minHealth 8 and bound 12 give nextInt(12) + 8, that is 8 to 19 hits.
                    int healthBound = (int) (level + (level * (.10 * offsetScale)));
                    int minHealth = (int) (level - (level * (.10 * offsetScale)));
                    int randomHealth = random.nextInt(healthBound) + minHealth;
                    if (random.nextInt(2) + 1 == 1) {
                        innerRect = cells[0][i].getInnerRect();
                        cells[0][i].setOccupant(new HitBrick(context, innerRect, randomHealth));
                        cells[0][i].setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * A new Point, not a reference, so replacing ballLandingPoint on the first landing does not
     * move the point the remaining balls launch from.
     */
    private void updateLaunchPoint() {
        ballLaunchPoint = new Point(ballLandingPoint.x, ballLandingPoint.y);
    }

    /**
     * Slides each launched ball that is no longer moving toward the landing x, one ballSpeed per
     * frame, so the balls gather for the next launch. Vertical position is left alone.
     */
    private void moveBallsTowardLanding() {
        for (int i = 0; i < numOfBallsLaunched; i++) {
            Ball ball = balls.get(i);
            if (ball.isMoving()) {
                continue;
            }
            double direction = ball.getX() - ballLandingPoint.x;
            if (direction == 0) {
                continue;
            }
            // The last step snaps to the target so the ball does not overshoot. With ballSpeed
            // 25.67, a ball at x 300 heading for 250 moves to 274.33, then 248.66 would overshoot,
            // so it is set to 250.
            if (Math.abs(direction) <= ballSpeed) {
                ball.setX(ballLandingPoint.x);
            } else if (direction < 0) {
                ball.setX(ball.getX() + ballSpeed);
            } else {
                ball.setX(ball.getX() - ballSpeed);
            }
        }
    }

    /**
     * Sizes the hit-count font so four digits fill 80% of a cell, then records the text
     * measurements that are shared for centering the numbers.
     */
    private void initTextPaints() {
        float totalWidthOfTestSquare = cellSide * .8f;

        hitsTextPaint = new TextPaint();
        hitsTextPaint.setAntiAlias(true);
        hitsTextPaint.setTextSize(1 * this.context.getResources().getDisplayMetrics().density);
        hitsTextPaint.setColor(Color.BLACK);
        String text = "3333";
        float textMultiplier = 1;

        // Grow the text size until four digits fill the width of a square
        while (hitsTextPaint.measureText(text) < totalWidthOfTestSquare) {
            textMultiplier++;
            hitsTextPaint.setTextSize(textMultiplier * this.context.getResources().getDisplayMetrics().density);
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "*******************************************");
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "shapeBoundsSide: " + totalWidthOfTestSquare);
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "mySquareHitsNeededTextPaint.measureText(text): " + hitsTextPaint.measureText(text));
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "textMultiplier: " + textMultiplier);
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "*******************************************");
        }
        // The loop stops at the first size that reaches the width. If that size overshoots, the
        // previous size is used instead.
        if (hitsTextPaint.measureText(text) > totalWidthOfTestSquare) {
            hitsTextPaint.setTextSize((textMultiplier - 1) * this.context.getResources().getDisplayMetrics().density);
        }
        // fullTextHeight times descent / fullTextHeight comes down to the descent itself, so
        // textHeight holds the distance below the baseline.
        float fullTextHeight = -hitsTextPaint.ascent() + hitsTextPaint.descent();
        float descentRatio = hitsTextPaint.descent() / fullTextHeight;
        textHeight = fullTextHeight * descentRatio;
        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "Yoo mySquareHitsNeededTextPaint.ascent(): " + hitsTextPaint.ascent() + " mySquareHitsNeededTextPaint.descent(): " + hitsTextPaint.descent() + " height: " + fullTextHeight + " .5 * height: " + (fullTextHeight * .5f) + " percentBelow: " + descentRatio);
        String halfText1 = "5";
        String halfText2 = "55";
        String halfText3 = "555";
        String halfText4 = "5555";
        // Half-widths of one- to four-digit numbers, so a count can be centered by subtracting the
        // one that matches its digit count.
        halfWidthOf1 = hitsTextPaint.measureText(halfText1) * .5f;
        halfWidthOf2 = hitsTextPaint.measureText(halfText2) * .5f;
        halfWidthOf3 = hitsTextPaint.measureText(halfText3) * .5f;
        halfWidthOf4 = hitsTextPaint.measureText(halfText4) * .5f;
    }

    /**
     * Only visible cells get their per-frame update; hidden cells keep their state untouched.
     */
    private void updateCells() {
        for (Cell[] cellRow : cells) {
            for (Cell cell : cellRow) {
                if (cell.isVisible()) {
                    cell.update();
                }
            }
        }
    }

    /**
     * Sets up every Paint and the shape sizes that come from cellSide, so it must run after
     * cellSide is final.
     */
    private void initPaints() {

        blueTextPaint = new Paint();
        blueTextPaint.setColor(0xFF0000FF);
        blueTextPaint.setTextSize(75);

        whiteTextPaint = new Paint();
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextSize(75);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);

        losingSquarePaint = new Paint();
        losingSquarePaint.setColor(Color.WHITE);

        // 5% of a cell, for example 7.7 pixels at cellSide 154, used as the aim line's width.
        strokeWidth = cellSide * .05f;
        aimPaint = new Paint();
        aimPaint.setColor(Color.WHITE);
        aimPaint.setStrokeWidth(strokeWidth);

        outlinePaint = new Paint();
        fillPaint = new Paint();

        outlinePaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);

        // A brick's drawing square is 80% of the cell. At cellSide 154 that gives 123.2, an
        // outline width of 7.7 (1/16), a quarter side of 30.8, and 38.5 for quarterShapeSide *
        // 1.25.
        shapeBoundsSide = cellSide * .8f;
        outlinePaint.setStrokeWidth(shapeBoundsSide * .0625f);
        quarterShapeSide = shapeBoundsSide * .25f;
        shapeSideTimes1Point25 = quarterShapeSide * 1.25f;

        // Uses the paint's default fill style, so the drawRect call in draw fills the whole grid
        // area with the line color as well as drawing the two lines.
        lineStrokePaint = new Paint();
        lineStrokePaint.setColor(lineColor);
        lineStrokePaint.setStrokeWidth(cellSide * 0.25f);
    }

    private void initColorPalette() {
        colorPalette = new ColorPalette();
    }

    /**
     * Marks the save as empty by writing the sentinel string rather than removing the key;
     * loadSavedGame treats that sentinel as "no saved game".
     */
    private void clearSavedGame() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(" example.dev.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON", "example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON_DEFAULT");
        // commit writes synchronously and returns whether the write succeeded; a failure is only
        // logged.
        if (editor.commit()) {
            // Write was successful.
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: Successfully cleared the saved game!");
        } else {
            // Write failed.
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: Error clearing the saved game...");
        }
    }

    /**
     * Records the final level in Firebase Analytics and the cloud leaderboard. When the player is
     * signed in, it also unlocks achievements and submits levels played and squares smashed, both
     * cast down to int.
     */
    private void reportGameOver() {
        AnalyticsLogger.logFinalScore(analytics, "game_over", level);
        CloudScoreSync.submitScore(context, context.getString(R.string.leaderboard_level_reached_leaderboard), level);

        // The context is cast to Activity here and in the calls below, so this path requires the
        // controller to have been built with an Activity.
        if (SignInHelper.isSignedIn((Activity) context)) {
            GamesHelper.unlockPlayAchievements((Activity) context);
        }

        //Report number of levels played
        if (SignInHelper.isSignedIn((Activity) context)) {
            LeaderboardSubmitter.submitScore((Activity) context, context.getString(R.string.event_number_of_levels_played), (int) level);
        }

        //Report number of squares smashed
        if (SignInHelper.isSignedIn((Activity) context)) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "numberOfSquaresSmashed: " + numberOfSquaresSmashed);
            LeaderboardSubmitter.submitScore((Activity) context, context.getString(R.string.event_number_of_squares_smashed), (int) numberOfSquaresSmashed);
        }
    }

    /**
     * Moves every fragment once. A move() result of 2 marks the fragment for removal; the marked
     * ones are removed after the loop so iteration is not disturbed.
     */
    private void removeSmallSquares() {
        int indexOffset = 0;
        indicesToRemoveSquares.clear();
        if (smallSquares.size() > 0) {
            for (int i = 0; i < smallSquares.size(); i++) {
                if (smallSquares.get(i).move() == 2) {
                    indicesToRemoveSquares.add(i);
                }
            }
        }
        // The stored indices are ascending, and each removal shifts later entries left by one,
        // hence the offset. Indices [1, 3] remove element 1, then element 3 - 1 = 2. The int
        // argument picks List.remove by index, not by object.
        for (Integer i : indicesToRemoveSquares) {
            smallSquares.remove(i - indexOffset);
            indexOffset++;
        }
    }

    /**
     * Advances each powerup circle one phase step. Phase 3 removes it and phase 2 pins its center
     * to ballLaunchY. Removal uses the same ascending-index offset as removeSmallSquares.
     */
    private void removeExpiredEffects() {
        int indexOffset = 0;
        indicesToRemoveEffects.clear();
        if (circleEffects.size() > 0) {
            for (int i = 0; i < circleEffects.size(); i++) {
                int phase = circleEffects.get(i).updatePhase();
                if (phase == 3) {
                    indicesToRemoveEffects.add(i);
                } else if (phase == 2) {
                    circleEffects.get(i).setCenterY(ballLaunchY);
                }
            }
        }
        for (Integer i : indicesToRemoveEffects) {
            circleEffects.remove(i - indexOffset);
            indexOffset++;
        }
    }

    /**
     * Advances the game state machine by one frame.
     *
     * @return 2 once the losing animation has finished, 100 otherwise
     */
    public int update() {
        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "stateOfBallSpeed: " + ballSpeedState);
        if (showHelp) {
            selector.scroll();
        }
        // State 4 shifts the board down one row. Working from row 8 upward, each cell gets a copy
        // of the occupant above it, so a source row is read before it is overwritten. The copies
        // keep the bounds of the row above, which state 0 then slides into place.
        if (stateFlags[4]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 4");
            RectF bounds;
            HitBrick copySquare;
            PowerupExtraBall copyPowerup;
            //the following code shifts every row down by one
            int startingRow = 8;
            for (int i = startingRow; i > 0; i--) {
                for (int j = 0; j < 7; j++) {
                    if (cells[i - 1][j].getOccupant() instanceof HitBrick) {
                        float left = cells[i - 1][j].getOccupant().bounds.left;
                        float top = cells[i - 1][j].getOccupant().bounds.top;
                        float right = cells[i - 1][j].getOccupant().bounds.right;
                        float bottom = cells[i - 1][j].getOccupant().bounds.bottom;
                        // The hit count is passed to the constructor and set again with
                        // setHitsLeft, so the copy keeps the damage already done.
                        int hitsLeftCopy = ((HitBrick) cells[i - 1][j].getOccupant()).getHitsLeft();
                        bounds = new RectF(left, top, right, bottom);
                        copySquare = new HitBrick(context, bounds, hitsLeftCopy);
                        copySquare.setHitsLeft(((HitBrick) cells[i - 1][j].getOccupant()).getHitsLeft());
                        cells[i][j].setOccupant(copySquare);
                    } else if (cells[i - 1][j].getOccupant() instanceof PowerupExtraBall) {
                        float left = cells[i - 1][j].getOccupant().bounds.left;
                        float top = cells[i - 1][j].getOccupant().bounds.top;
                        float right = cells[i - 1][j].getOccupant().bounds.right;
                        float bottom = cells[i - 1][j].getOccupant().bounds.bottom;
                        bounds = new RectF(left, top, right, bottom);
                        int extraBalls = ((PowerupExtraBall) cells[i - 1][j].getOccupant()).getExtraBalls();
                        copyPowerup = new PowerupExtraBall(context, bounds, extraBalls);
                        cells[i][j].setOccupant(copyPowerup);
                    }
                    // Visibility is always copied. When the source has neither a brick nor a
                    // powerup the target keeps its old occupant but takes the source's visibility.
                    cells[i][j].setVisible(cells[i - 1][j].isVisible());
                }
            }
            // Row 0 is emptied so the next spawnFormation starts from a blank top row.
            for (int j = 0; j < 7; j++) {
                cells[0][j].setOccupant(null);
                cells[0][j].setVisible(false);
            }
            setState(0);
        } else if (stateFlags[0]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 0");
            canAim = false;
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 7; j++) {
                    if (cells[i][j].isVisible()) {
                        if (cells[i][j].getOccupant().bounds.top < cells[i][j].initialRect.top) {
                            cells[i][j].moveVertical(10);
                        } else {
                            setState(1);
                        }
                    }
                }
            }
        } else if (stateFlags[1]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 1");
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 7; j++) {
                    if (cells[i][j].isVisible()) {
                        cells[i][j].resetPosition();
                    }
                }
            }
            setState(2);
        } else if (stateFlags[2]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 2");
            //CHECK FOR GAME OVER!
            boolean isGameOver = false;
            int bottomRow = 8;
            for (int j = 0; j < 7; j++) {
                if (cells[bottomRow][j].isVisible()) {
                    if (cells[bottomRow][j].getOccupant() != null) {
                        if (cells[bottomRow][j].getOccupant() instanceof HitBrick) {
                            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "USER  LOST col: " + j);
                            isGameOver = true;

                            // The stored high score is read before the new level is saved, so
                            // lostAtLevel keeps the previous best for getHighScore.
                            lostAtLevel = scoreStore.getHighScore();
                            scoreStore.saveHighScore(level, analytics);
                            reportGameOver();
                            setState(9);
                            break;
                        }
                    }
                }
            }
            if (!isGameOver) {
                setState(7);
            }
        } else if (stateFlags[5]) {
            spawnFormation();
            //Increase max balls launchable by number of balls acquired.
            for (int l = 0; l < numOfExtraBallsAcquired; l++) {
                balls.add(new Ball(ballLandingPoint.x, ballLandingPoint.y, ballRadius));
            }
            numOfBallsReadyToPlay += numOfExtraBallsAcquired;
            numOfExtraBallsAcquired = 0;
            setState(4);
        } else if (stateFlags[3]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 3");
        } else if (stateFlags[6]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 6");
        } else if (stateFlags[7]) {
            // State 7 waits for input. Refreshing the launch point here moves it to where the
            // first ball landed, and canAim lets onTouchEvent start a drag.
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 7");
            updateLaunchPoint();
            canAim = true;
        } else if (stateFlags[8]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: 8");
            canAim = false;
            // Once 8 seconds have passed since launch, the fast-forward button becomes visible and
            // tappable.
            if (ballSpeedState == BallSpeed.slow) {
                long currentTime = System.currentTimeMillis();
                if (currentTime >= slowEndTime) {
                    ballSpeedState = BallSpeed.showButton;
                }
            }
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() balls: ballLaunchPoint.y - cellSideLength: " + (ballLaunchPoint.y - cellSide) + " ");
            for (int i = 0; i < balls.size(); i++) {
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() balls: i: " + i + " y: " + balls.get(i).getY() + " canMove: " + balls.get(i).isMoving());
            }
            //check numbers of balls and launch correct count
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch **********************************************************************");
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() DEBUG ball launch balls numOfBallsInPlay: " + numOfBallsInPlay + " numOfBallsReadyToPlay" + numOfBallsReadyToPlay + " numOfBallsLanded" + numOfBallsLanded + " numOfBallsLaunched" + numOfBallsLaunched);

            // The first ball leaves at once. Each later ball waits until the previous one is at
            // least 0.75 cell from the launch point, 115.5 pixels at cellSide 154, which spreads
            // the balls into a stream.
            if (numOfBallsLaunched < numOfBallsReadyToPlay) {
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:  numOfBallsLaunched < numOfBallsReadyToPlay  true  1");
                if (numOfBallsLaunched > 0) {
                    DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:  numOfBallsLaunched > 0  true  2");
                    double distance = distanceBetween(balls.get(numOfBallsLaunched - 1).getX(), balls.get(numOfBallsLaunched - 1).getY(), ballLaunchPoint.x, ballLaunchPoint.y);
                    DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:   circles.get(numOfBallsLaunched - 1).getX(): " + balls.get(numOfBallsLaunched - 1).getX() + " circles.get(numOfBallsLaunched - 1).getY(): " + balls.get(numOfBallsLaunched - 1).getY() + " ballLaunchPoint.x: " + ballLaunchPoint.x + " ballLaunchPoint.y: " + ballLaunchPoint.y);
                    DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:  (cellSideLength * .75): " + (cellSide * .75) + " distance: " + distance);
                    if (distance >= cellSide * .75) {
                        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:  distance() > cellsideLength * .75  true  3");
                        balls.get(numOfBallsLaunched).startMoving();
                        numOfBallsInPlay++;
                        numOfBallsLaunched++;
                    } else {
                        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:  distance() > cellsideLength * .75  false  3");
                    }
                } else {
                    DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:  numOfBallsLaunched > 0  false  2");
                    balls.get(0).startMoving();
                    numOfBallsInPlay++;
                    numOfBallsLaunched++;
                }
            } else {
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch:  numOfBallsLaunched < numOfBallsReadyToPlay  false  1");
            }
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "DEBUG ball launch **********************************************************************");

            for (Ball ball : balls) {
                if (ball.isMoving()) {
                    //check for ball to cell collision and respond to the first one found
                    cellCheck:
                    {
                        // Scans the 63 cells in row order and handles only the first visible cell
                        // whose rectangle meets the ball's bounding box; the labeled break ends
                        // the scan after that one response.
                        for (int i = 0; i < 9; i++) {
                            for (int j = 0; j < 7; j++) {
                                if (cells[i][j].isVisible() && cells[i][j].bounds.intersects(ball.getX() - ballRadius, ball.getY() - ballRadius, ball.getX() + ballRadius, ball.getY() + ballRadius)) {
                                    DebugLog.logIfEnabled(true, "ControllerBallzscreen", "COLLISION! i: " + i + " j: " + j);
                                    // Every hit pushes the gravity deadline 5 seconds ahead, so
                                    // applyGravityToBalls only acts on balls that have gone that
                                    // long without touching anything.
                                    delayGravity();
                                    int collisionResult = cells[i][j].hit(); // 2 means the brick was smashed, 3 that a powerup was collected
                                    // Results 1 and 2 both bounce the ball, and 2 also counts and
                                    // shatters the brick. Any other result, including a collected
                                    // powerup (3), leaves the velocity unchanged and ends the
                                    // scan, so the ball passes through.
                                    if (collisionResult == 1 || collisionResult == 2) {
                                        if (collisionResult == 2) {
                                            numberOfSquaresSmashed++;
                                            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "Square Smashed! numberOfSquaresSmashed: " + numberOfSquaresSmashed);
                                            explodeCell(i, j);
                                        }
                                    } else {
                                        if (collisionResult == 3) {
                                            spawnPowerupEffect(i, j);
                                            numOfExtraBallsAcquired++;
                                            SoundHelper.playEffect(context, 2);
                                        }
                                        break cellCheck;
                                    }
                                    float ballVelocityX = ball.getVx();
                                    float ballVelocityY = ball.getVy();
                                    float ballYPosition = ball.getY();
                                    float ballXPosition = ball.getX();
                                    float distanceToTestHorizontally = -1, distanceToTestVertically = -1;
                                    // For a diagonal ball, distanceToTestHorizontally is the gap
                                    // from the center to the vertical edge the ball is moving
                                    // toward, and distanceToTestVertically the gap to the
                                    // horizontal edge. For a ball moving down and right these are
                                    // the left and top edges. The smaller gap shows which face was
                                    // entered.
                                    if (ballVelocityY > 0 && ballVelocityX > 0) {
                                        lastCollisionSide = BallDirection.DOWN_RIGHT;

                                        distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.left);
                                        distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.top);
                                    } else if (ballVelocityY < 0 && ballVelocityX > 0) {
                                        lastCollisionSide = BallDirection.UP_RIGHT;

                                        distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.left);
                                        distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.bottom);
                                    } else if (ballVelocityY > 0 && ballVelocityX < 0) {
                                        lastCollisionSide = BallDirection.DOWN_LEFT;

                                        distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.right);
                                        distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.top);
                                    } else if (ballVelocityY < 0 && ballVelocityX < 0) {
                                        lastCollisionSide = BallDirection.UP_LEFT;

                                        distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.right);
                                        distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.bottom);
                                    } else if (ballVelocityY == 0 && ballVelocityX > 0) {
                                        //ball going straight right
                                        lastCollisionSide = BallDirection.STRAIGHT_RIGHT;

                                        distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.left);

                                        if (Math.abs(ballYPosition - cells[i][j].bounds.bottom) < Math.abs(ballYPosition - cells[i][j].bounds.top)) {
                                            distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.bottom);
                                        } else {
                                            distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.top);
                                        }
                                    } else if (ballVelocityY < 0 && ballVelocityX == 0) {
                                        //ball going straight up
                                        lastCollisionSide = BallDirection.STRAIGHT_UP;

                                        distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.bottom);
                                        if (Math.abs(ballXPosition - cells[i][j].bounds.left) < Math.abs(ballXPosition - cells[i][j].bounds.right)) {
                                            distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.left);
                                        } else {
                                            distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.right);
                                        }
                                    } else if (ballVelocityY == 0 && ballVelocityX < 0) {
                                        //ball going straight left
                                        lastCollisionSide = BallDirection.STRAIGHT_LEFT;

                                        distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.right);

                                        if (Math.abs(ballYPosition - cells[i][j].bounds.bottom) < Math.abs(ballYPosition - cells[i][j].bounds.top)) {
                                            distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.bottom);
                                        } else {
                                            distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.top);
                                        }
                                    } else if (ballVelocityY > 0 && ballVelocityX == 0) {
                                        //ball going straight down
                                        lastCollisionSide = BallDirection.STRAIGHT_DOWN;

                                        distanceToTestVertically = Math.abs(ballYPosition - cells[i][j].bounds.top);
                                        if (Math.abs(ballXPosition - cells[i][j].bounds.left) < Math.abs(ballXPosition - cells[i][j].bounds.right)) {
                                            distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.left);
                                        } else {
                                            distanceToTestHorizontally = Math.abs(ballXPosition - cells[i][j].bounds.right);
                                        }
                                    }
                                    DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision POSSIBLE:  ||  collisionEnum: " + lastCollisionSide.toString());
                                    // Gaps within 5% of a cell of each other count as a corner
                                    // hit: 7.7 pixels at cellSide 154. A ball 20 pixels from the
                                    // left edge and 25 from the top is a corner hit, while 20 and
                                    // 40 is a side hit.
                                    float marginOfError = .05f;
                                    if (Math.abs(distanceToTestHorizontally - distanceToTestVertically) < cellSide * (marginOfError)) {
                                        //ball hit very close to a corner
                                        boolean hitLeftColumnTest, hitTopRowTest;
                                        float xDifLeft = absDifference(ballXPosition, cells[i][j].bounds.left);
                                        float xDifRight = absDifference(ballXPosition, cells[i][j].bounds.right);
                                        float yDifTop = absDifference(ballYPosition, cells[i][j].bounds.top);
                                        float yDifBottom = absDifference(ballYPosition, cells[i][j].bounds.bottom);

                                        // The center's nearer column edge and nearer row edge pick
                                        // one of the four corners. For each diagonal direction,
                                        // one corner leaves the velocity as it is. The other three
                                        // call swapVelocities, reverse both components for the
                                        // opposite corner, and move the ball outside that corner.
                                        hitLeftColumnTest = (xDifLeft < xDifRight);
                                        hitTopRowTest = (yDifTop < yDifBottom);
                                        if (lastCollisionSide == BallDirection.UP_LEFT) {
                                            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision POSSIBLE:  ||  ball going up left");
                                            if (hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up left  ||  hit left top corner");
                                            } else if (hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up left  ||  hit left bottom corner");
                                                ball.swapVelocities();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.DOWN_LEFT);
                                            } else if (!hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up left  ||  hit right top corner");
                                                ball.swapVelocities();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.UP_RIGHT);
                                            } else if (!hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up left  ||  hit right bottom corner");
                                                ball.swapVelocities();
                                                ball.reverseX();
                                                ball.reverseY();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.DOWN_RIGHT);
                                            }
                                        } else if (lastCollisionSide == BallDirection.UP_RIGHT) {
                                            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision POSSIBLE:  ||  ball going up right");
                                            if (hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up right  ||  hit left top corner");
                                                ball.swapVelocities();
                                                ball.reverseY();
                                                ball.reverseX();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.UP_LEFT);
                                            } else if (hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up right  ||  hit left bottom corner");
                                                ball.swapVelocities();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.DOWN_LEFT);
                                            } else if (!hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up right  ||  hit right top corner");
                                            } else if (!hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going up right  ||  hit right bottom corner");
                                                ball.swapVelocities();
                                                ball.reverseY();
                                                ball.reverseX();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.DOWN_RIGHT);
                                            }
                                        } else if (lastCollisionSide == BallDirection.DOWN_LEFT) {
                                            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision POSSIBLE:  ||  ball going down left");
                                            if (hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down left  ||  hit left top corner");
                                                ball.swapVelocities();
                                                ball.reverseY();
                                                ball.reverseX();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.UP_LEFT);
                                            } else if (hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down left  ||  hit left bottom corner");
                                            } else if (!hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down left  ||  hit right top corner");
                                                ball.swapVelocities();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.UP_RIGHT);
                                            } else if (!hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down left  ||  hit right bottom corner");
                                                ball.swapVelocities();
                                                ball.reverseY();
                                                ball.reverseX();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.DOWN_RIGHT);
                                            }
                                        } else if (lastCollisionSide == BallDirection.DOWN_RIGHT) {
                                            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision POSSIBLE:  ||  ball going down right");
                                            if (hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down right  ||  hit left top corner");
                                                ball.swapVelocities();
                                                ball.reverseY();
                                                ball.reverseX();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.UP_LEFT);
                                            } else if (hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down right  ||  hit left bottom corner");
                                                ball.swapVelocities();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.DOWN_LEFT);
                                            } else if (!hitLeftColumnTest && hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down right  ||  hit right top corner");
                                                ball.swapVelocities();
                                                placeBallAtCorner(cells[i][j], ball, BallDirection.UP_RIGHT);
                                            } else if (!hitLeftColumnTest && !hitTopRowTest) {
                                                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "CornerCollision:  ||  ball going down right  ||  hit right bottom corner");
                                            }
                                        }
                                        // Straight-moving balls reach here without any corner case
                                        // and only get this nudge.
                                        ball.nudgeVelocities();
                                        break cellCheck;
                                    } else if (distanceToTestHorizontally < distanceToTestVertically) {
                                        //ball side hit
                                        ball.reverseX();
                                        if (lastCollisionSide == BallDirection.DOWN_RIGHT
                                                || lastCollisionSide == BallDirection.UP_RIGHT
                                                || lastCollisionSide == BallDirection.STRAIGHT_RIGHT) {
                                            ball.setX(cells[i][j].bounds.left - collisionMargin);
                                        } else {
                                            ball.setX(cells[i][j].bounds.right + collisionMargin);
                                        }
                                        break cellCheck;
                                    } else if (distanceToTestVertically < distanceToTestHorizontally) {
                                        //ball top or bottom hit
                                        ball.reverseY();
                                        if (lastCollisionSide == BallDirection.DOWN_RIGHT
                                                || lastCollisionSide == BallDirection.DOWN_LEFT
                                                || lastCollisionSide == BallDirection.STRAIGHT_DOWN) {
                                            ball.setY(cells[i][j].bounds.top - collisionMargin);
                                        } else {
                                            ball.setY(cells[i][j].bounds.bottom + collisionMargin);
                                        }
                                        break cellCheck;
                                    } else {
                                        // Reverses both components when the two gaps compare
                                        // neither smaller nor within the corner margin.
                                        ball.reverseY();
                                        ball.reverseX();
                                        break cellCheck;
                                    }
                                }
                            }
                        }
                    }
                    // Side walls are the outer edges of columns 0 and 6. The center is clamped to
                    // the edge before x reverses, so a fast ball past the edge cannot reverse
                    // twice and stay outside.
                    if (ball.getX() >= cells[0][6].bounds.right || ball.getX() <= cells[0][0].bounds.left) { //if ball hits a side wall
                        if (ball.getX() >= cells[0][6].bounds.right) {
                            ball.setX(cells[0][6].bounds.right);
                        } else if (ball.getX() <= cells[0][0].bounds.left) {
                            ball.setX(cells[0][0].bounds.left);
                        }
                        ball.reverseX();
                    }
                    // The ceiling is the top of row 0, the line under the score bar; it is handled
                    // the same way as a wall.
                    if (ball.getY() <= cells[0][0].bounds.top) { //if ball hits top of the grid
                        ball.setY(cells[0][0].bounds.top);
                        ball.reverseY();
                    }
                    // A ball reaching the floor stops just above it and is pulled in so its whole
                    // circle lies inside the side walls.
                    if (ball.getY() >= cells[8][0].bounds.bottom) { //ball hit the floor
                        ball.stop();

                        ball.setY(floorY - 1);
                        if (ball.getX() < cells[0][0].bounds.left + ballRadius) {
                            ball.setX(cells[0][0].bounds.left + ballRadius);
                        } else if (ball.getX() > cells[0][6].bounds.right - ballRadius) {
                            ball.setX(cells[0][6].bounds.right - ballRadius);
                        }
                        numOfBallsInPlay--;

                        // The turn ends only when no ball is in flight and every ready ball has
                        // launched, so a stream still leaving the launch point keeps the turn
                        // going.
                        if (numOfBallsInPlay == 0 && numOfBallsLaunched == numOfBallsReadyToPlay) {
                            setState(5);
                            SoundHelper.playEffect(context, 1);
                            ballSpeedState = BallSpeed.slow;
                        }
                        numOfBallsLanded++;
                        // Only the first ball to land sets the landing point; later balls slide to
                        // it through moveBallsTowardLanding.
                        if (numOfBallsLanded == 1) {
                            ballLandingPoint = new Point((int) ball.getX(), (int) ball.getY());
                        }
                    }
                    ball.move();
                }
            }
            // Runs after all balls have moved, adding downward speed to balls stuck moving level
            // once the no-hit deadline has passed.
            applyGravityToBalls();
        } else if (stateFlags[9]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: losing 9");
            losingSquares.clear();
            losingCircles.clear();
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 7; j++) {
                    if (cells[i][j].isVisible()) {
                        if (cells[i][j].getOccupant() instanceof HitBrick) {
                            //add square to array
                            HitBrick square;
                            RectF r = new RectF();
                            r.set(cells[i][j].getOccupant().bounds);
                            int currentSquareHitsLeft = ((HitBrick) cells[i][j].getOccupant()).getHitsLeft();
                            square = new HitBrick(context, r, currentSquareHitsLeft);
                            // Each copy gets a squareShrinkStep pending move; state 10 calls
                            // moveBy with the same step each frame until the square's bottom
                            // reaches the floor.
                            square.setPendingMove(squareShrinkStep);
                            losingSquares.add(square);
                        }
                        cells[i][j].setVisible(false);
                    }
                }
            }
            Random aliveTimeGenerator = new Random(System.currentTimeMillis());
            Point topRight = new Point((int) cells[0][6].bounds.right, (int) cells[0][6].bounds.top);
            Point bottomRight = new Point((int) cells[8][6].bounds.right, (int) cells[8][6].bounds.bottom);
            Point topLeft = new Point((int) cells[0][0].bounds.left, (int) cells[0][0].bounds.top);
            // The angles are taken from the landing point to the grid's top corners: dY is the
            // grid height and the denominators are the horizontal gaps to each side. With cellSide
            // 154, offset 1 and landing x 540, both gaps are 539 and dY is 1386, so atan(2.57)
            // gives 68 and the range is 68 to 112 degrees.
            float dY = bottomRight.y - topRight.y;
            float denominator = topRight.x - ballLandingPoint.x;
            float secondDenominator = ballLandingPoint.x - topLeft.x;
            int minAngle = ((int) Math.toDegrees(Math.atan(dY / denominator)));
            int maxAngle = (180 - (int) Math.toDegrees(Math.atan(dY / secondDenominator)));
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles circles.size(): " + balls.size());
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles minAngle: " + minAngle + " maxAngle: " + maxAngle);
            for (int index = 0; index < balls.size(); index++) {
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles adding circle to losing circles");
                Ball ball = balls.get(index);
                float x = ball.getX();
                float y = ball.getY();
                float radius = ball.getRadius();
                // nextInt excludes its bound, so the chosen angle runs from minAngle up to
                // maxAngle - 1.
                int angleForCircle = aliveTimeGenerator.nextInt(maxAngle - minAngle) + minAngle;

                double angleInRadians = Math.toRadians(angleForCircle);
                double veloHori;
                double veloVert;
                veloVert = Math.sin(angleInRadians) * losingBallSpeed;
                veloHori = Math.cos(angleInRadians) * losingBallSpeed;

                // negate so the circles fly upward on screen
                double correctedVelocity = -1 * veloVert;
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles angleForCircle: " + angleForCircle + " yVelocityForCircle: " + correctedVelocity + " xVelocityForCircle: " + veloHori);

                Ball animatingCircle = new Ball(x, y, radius);
                animatingCircle.setVelocity((float) veloHori, (float) correctedVelocity);
                animatingCircle.setMoving(true);
                losingCircles.add(animatingCircle);
            }
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles.size(): " + losingCircles.size());
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losing losingAnimationListOfSquares.size: " + losingSquares.size());
            setState(10);
        } else if (stateFlags[10]) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "update() STATE: losing 10");
            boolean squaresStillFalling = false;

            int removed = 0;
            for (int i = 0; i < losingSquares.size(); i++) {
                // removed counts the deletions made this frame, so i - removed indexes the list
                // after those deletions.
                if (losingSquares.get(i - removed).bounds.bottom < floorY) {
                    squaresStillFalling = true;
                    losingSquares.get(i - removed).update();
                    losingSquares.get(i - removed).moveBy(squareShrinkStep);
                } else {
                    explodeSquare(losingSquares.get(i - removed));
                    losingSquares.remove(i - removed);
                    removed++;
                }
            }
            // The thrown balls keep moving every frame of this state; state 11 no longer moves
            // them.
            for (Ball ball : losingCircles) {
                ball.move();
            }
            if (!squaresStillFalling) {
                losingStartTime = System.currentTimeMillis();
                setState(11);
            }
        } else if (stateFlags[11]) {
            long currentTime = System.currentTimeMillis();
            // For losingDelay ms after the last square reaches the floor, the shared updates below
            // keep running so the fragments finish. After that, update returns 2.
            if (currentTime < losingStartTime + losingDelay) {
                for (int i = 0; i < losingSquares.size(); i++) {
                    explodeSquare(losingSquares.get(i));
                }
                losingSquares.clear();
            } else {
                // Returning here skips the shared per-frame updates below; the caller treats 2 as
                // the end of the game.
                return 2;
            }
        }
        // These run after every state branch except the final return 2, so fragments, powerup
        // circles and ball gathering keep animating across state changes.
        moveBallsTowardLanding();
        updateCells();
        removeSmallSquares();
        removeExpiredEffects();
        return 100;
    }

    /**
     * Clears every flag and sets only the given one, so update runs a single branch per frame.
     * stateToSet must be below the array's length.
     */
    public void setState(int stateToSet) {
        for (int i = 0; i < stateFlags.length; i++) {
            stateFlags[i] = false;
        }
        stateFlags[stateToSet] = true;
    }

    /**
     * Painting order sets the layers: background, grid lines and fill, score bar, cells, balls,
     * fragments, powerup circles, aim guide, ball count, help, losing animation, fast-forward
     * button.
     */
    public void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        // One line at the top of the grid, under the score bar, and one at the floor.
        canvas.drawLine(0, cellSide, screenWidth, cellSide, lineStrokePaint);
        //draw a horizontal line for the floor
        canvas.drawLine(0, floorY, screenWidth, floorY, lineStrokePaint);
        canvas.drawRect(0, cells[0][0].bounds.top, screenWidth, cells[8][0].bounds.bottom, lineStrokePaint);

        scoreBar.draw(canvas);
        //draws squares
        for (Cell[] cellRow : cells) {
            // Called for all 63 cells, visible or not.
            for (Cell cell : cellRow) {
                cell.draw(canvas);
            }
        }

        // Hide the balls during the losing animation
        if (!stateFlags[10] && !stateFlags[11]) {
            for (Ball ball : balls) {
                ball.draw(canvas, circlePaint);
            }
        }
        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "circle length: " + balls.size());
        if (smallSquares.size() > 0) {
            for (MovingRect rect : smallSquares) {
                rect.draw(canvas);
            }
        }
        if (circleEffects.size() > 0) {
            for (AnimatedCircle circle : circleEffects) {
                circle.draw(canvas);
            }
        }
        // The aim line runs from the launch point at launch height to aimEndPoint, and an X with
        // arms a quarter cell long marks where the finger first touched.
        if (isAiming) {
            canvas.drawLine(ballLaunchPoint.x, ballLaunchY, aimEndPoint.x, aimEndPoint.y, aimPaint);
            // cross marking the touch-down point
            canvas.drawLine(touchDownPoint.x - cellSide / 4, touchDownPoint.y - cellSide / 4, touchDownPoint.x + cellSide / 4, touchDownPoint.y + cellSide / 4, aimPaint);
            canvas.drawLine(touchDownPoint.x - cellSide / 4, touchDownPoint.y + cellSide / 4, touchDownPoint.x + cellSide / 4, touchDownPoint.y - cellSide / 4, aimPaint);

        }
        // While aiming, the label shows the whole ball count; during a launch it shows how many
        // balls have not left yet, and it disappears once all have.
        if (stateFlags[7]) {
            canvas.drawText("x " + numOfBallsReadyToPlay, ballLaunchPoint.x - ballRadius, ballLaunchPoint.y - (ballRadius * 1.5f), whiteTextPaint);
        } else if (stateFlags[8] && numOfBallsLaunched < numOfBallsReadyToPlay) {
            canvas.drawText("x " + (numOfBallsReadyToPlay - numOfBallsLaunched), ballLaunchPoint.x - ballRadius, ballLaunchPoint.y - (ballRadius * 1.5f), whiteTextPaint);
        }
        if (showHelp) {
            if (selector != null) {
                selector.draw(canvas);
            }
            if (helpOverlay != null) {
                helpOverlay.draw(canvas);
            }
        }
        // Filled only by the losing states, so these branches draw nothing during normal play.
        if (losingSquares.size() > 0) {
            for (HitBrick square : losingSquares) {
                square.draw(canvas, losingSquarePaint);
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losing losingAnimationListOfSquares.size: " + losingSquares.size());
            }
        }
        if (losingCircles.size() > 0) {
            DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles.size() > 0 size: " + losingCircles.size());
            for (Ball circle : losingCircles) {
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles Circle circle : losingAnimationListOfCircles drawing!");
                circle.draw(canvas, circlePaint);
            }
            for (int i = 0; i < losingCircles.size(); i++) {
                DebugLog.logIfEnabled(true, "ControllerBallzscreen", "losingAnimationListOfCircles for loop drawing drawing! i: " + i);
                losingCircles.get(i).draw(canvas, circlePaint);
            }
        }
        // The button is drawn only in showButton; after it is tapped the state is fast and the
        // button disappears.
        if (ballSpeedState == BallSpeed.showButton) {
            fastForwardButton.draw(canvas);
        }
    }

    /**
     * Created on first use by saveGame, loadSavedGame or clearSavedGame, all of which use the same
     * preferences name.
     */
    SharedPreferences prefs = null;
    Point touchDownPoint;

    boolean isDragging;
    /**
     * Assigned on touch-down but never read within this class.
     */
    Point touchDelta;

    /**
     * Handles touch input. Down starts a drag outside the score bar, move turns the drag into an
     * aim angle, and up launches the balls when aiming or taps the fast-forward button. It always
     * returns true, so the view keeps receiving the gesture's later events.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (canAim) {
                    // Touches that begin on the score bar never start a drag.
                    if (scoreBar.bounds.contains(motionEvent.getX(), motionEvent.getY())) {
                        isDragging = false;
                    } else {
                        isDragging = true;
                        touchDownPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                        touchDelta = new Point();

                        dragPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                        aimAngle = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // Checked before canAim, because the button is only shown while balls are flying
                // and canAim is false. Each ball's velocity is doubled once per tap of the visible
                // button.
                if (ballSpeedState == BallSpeed.showButton && fastForwardButton.contains(motionEvent.getX(), motionEvent.getY())) {
                    ballSpeedState = BallSpeed.fast;
                    for (Ball ball : balls) {
                        ball.scaleVelocity(fastForwardFactor);
                    }
                }

                if (canAim) {
                    if (isDragging) {
                        if (isAiming) {

                            // Every ball starts at the launch point with the same velocity. Its
                            // sine and cosine are truncated to int: at angle 30 and ballSpeed
                            // 25.67, vx is 12 and vy is -22; at 330, vx is -12.
                            for (Ball ball : balls) {
                                ball.setX(ballLaunchPoint.x);
                                ball.setY(ballLaunchY);
                                int ballXV = (int) (Math.sin(Math.toRadians(aimAngle)) * ballSpeed);
                                int ballYV = (int) (Math.cos(Math.toRadians(aimAngle)) * ballSpeed) * -1;
                                DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen onTouchEvent dx: " + ballXV + " dy: " + ballYV);
                                ball.setVelocity(ballXV, ballYV);
                            }

                            // All balls take part, so balls picked up in earlier turns are
                            // included; the launch counters start again from zero.
                            numOfBallsReadyToPlay = balls.size();
                            numOfBallsInPlay = 0;
                            numOfBallsLanded = 0;
                            numOfBallsLaunched = 0;

                            setState(8);

                            isAiming = false;
                            aimStartTime = System.currentTimeMillis();
                            // Gives the turn 8 seconds at normal speed before the fast-forward
                            // button appears.
                            slowEndTime = aimStartTime + 8000;
                            ballSpeedState = BallSpeed.slow;
                            delayGravity();
                            if (showHelp) {
                                showHelp = false;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canAim) {
                    if (isDragging) {
                        if (dragPoint != null) {
                            dragPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
                        }

                        // Aiming needs a drag longer than one cell from the touch-down point that
                        // also ends more than a quarter cell below it; otherwise isAiming is
                        // cleared and releasing does nothing.
                        if (distanceBetweenPoints(touchDownPoint, dragPoint) > cellSide) {
                            if (dragPoint.y > touchDownPoint.y + (cellSide * .25)) {
                                isAiming = true;
                                // The angle from vertical is atan(|dx| / dy). Touch at (500, 1000)
                                // and drag to (560, 1200): atan(60 / 200) gives 16.7 degrees, and
                                // since the drag went right it becomes 343.3.
                                double ySubtract = dragPoint.y - touchDownPoint.y;
                                double xSubtract = Math.abs(dragPoint.x - touchDownPoint.x);
                                double fractionAngle = (xSubtract / ySubtract);
                                double afteraTan = Math.atan(fractionAngle);
                                double toDegrees = Math.toDegrees(afteraTan);
                                aimAngle = toDegrees;
                                if (dragPoint.x > touchDownPoint.x) {
                                    aimAngle = 360 - aimAngle; //dragged to the right, so the ball flies to the left
                                }
                                DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen onTouchEvent ySubtract: " + ySubtract + " xSubtract: " + xSubtract + " fractionAngle: " + fractionAngle + " afteraTan: " + afteraTan + " toDegrees: " + toDegrees + " angle: " + aimAngle);

                                // mirror the drag above the touch-down point to get the aim line's end
                                aimEndPoint.y = touchDownPoint.y - (dragPoint.y - touchDownPoint.y);

                                // The end x follows the mirrored line's slope from the launch
                                // point over the height between launch point and end point. For
                                // the 343.3 example, tan(16.7) times that height is subtracted, so
                                // the line leans left.
                                if (dragPoint.x > touchDownPoint.x) {
                                    aimEndPoint.x = ballLaunchPoint.x - ((int) (Math.tan(Math.toRadians(360 - aimAngle)) * ((ballLaunchPoint.y - aimEndPoint.y))));
                                } else {
                                    aimEndPoint.x = ballLaunchPoint.x + ((int) (Math.tan(Math.toRadians(aimAngle)) * ((ballLaunchPoint.y - aimEndPoint.y))));
                                }

                            } else {
                                isAiming = false;
                            }
                        } else {
                            isAiming = false;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Clears the board and returns to one ball and level 0. It spawns the first formation, which
     * takes the level to 1, centers the landing point, enters state 4 and marks the stored save as
     * empty.
     */
    public void startNewGame() {
        level = 0;
        showHelp = true;
        scoreBar.updateHighScore(scoreStore.getHighScore());
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 7; j++) {
                cells[i][j].setOccupant(null);
                cells[i][j].setVisible(false);
            }
        }

        balls.clear();

        for (int k = 0; k < 1; k++) {
            // The ball is placed at the old launch point. Because numOfBallsLaunched is 1,
            // moveBallsTowardLanding then slides it to the new centered landing x.
            balls.add(new Ball(ballLaunchPoint.x, ballLaunchPoint.y, ballRadius));
        }
        numOfBallsInPlay = 0;
        numOfBallsReadyToPlay = 1;
        numOfBallsLanded = 0;
        numOfBallsLaunched = 1;
        numOfExtraBallsAcquired = 0;
        spawnFormation();
        ballLandingPoint = new Point((int) screenWidth / 2, (int) ballLaunchY);
        updateLaunchPoint();
        losingSquares.clear();
        losingCircles.clear();
        setState(4);
        clearSavedGame();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Writes the current game as JSON: a brick or powerup record with row and column for each
     * visible occupied cell, plus balls, level, counters, state flags and landing point. Hidden
     * cells are skipped, so loadSavedGame leaves them empty.
     */
    public void saveGame() {
        List<SavedSquare> savedGameSquares = new ArrayList<>();
        List<SavedPowerupBall> savedGamePowerupExtraBalls = new ArrayList<>();
        int column = 0;
        int row = 0;
        for (int i = 0; i < 9; i++) {
            row = i;
            for (int j = 0; j < 7; j++) {
                column = j;
                if (cells[i][j].isVisible()) {
                    GameObject shape = cells[i][j].getOccupant();
                    if (shape != null) {
                        if (shape instanceof HitBrick) {
                            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: shape instanceof Square: i: " + i + " j: " + j);
                            savedGameSquares.add(new SavedSquare(((HitBrick) shape).getHitsLeft(), row, column));
                        } else if (shape instanceof PowerupExtraBall) {
                            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: shape instanceof PowerupExtraBall: i: " + i + " j: " + j);
                            savedGamePowerupExtraBalls.add(new SavedPowerupBall(((PowerupExtraBall) shape).getExtraBalls(), row, column));
                        }
                    }
                }
            }
        }
        SavedGameState savedGame = new SavedGameState(balls, savedGameSquares, savedGamePowerupExtraBalls, level,
                numOfBallsInPlay, numOfBallsReadyToPlay, numOfBallsLanded, numOfBallsLaunched, numOfExtraBallsAcquired, stateFlags, ballLandingPoint);
        // Gson serializes the whole SavedGameState object graph, including the Ball list and the
        // flag array.
        String stateJson = new com.google.gson.GsonBuilder().create().toJson(savedGame);
        DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: stateJson: " + stateJson);
        if (prefs == null) {
            prefs = context.getSharedPreferences(" example.dev.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON", stateJson);
        if (editor.commit()) {
            // Write was successful.
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: Successfully saved the game!");
        } else {
            // Write failed.
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: Error saving game...");
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        if (lineStrokePaint != null) {
            lineStrokePaint.setColor(lineColor);
            lineStrokePaint.setStrokeWidth(cellSide * 0.25f);
        }
    }

    /**
     * Reads the saved JSON and, when it is not the sentinel, rebuilds the cells, occupants, balls,
     * counters, landing point, level and state flags from it. It returns whether a game was
     * restored. initLayout calls it after cellSide, horizontalOffset and rowBottoms are set, which
     * the rebuild depends on.
     */
    public boolean loadSavedGame() {
        boolean isThereASavedGame = false;
        if (prefs == null) {
            prefs = context.getSharedPreferences(" example.dev.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
        }
        String savedGameJson = prefs.getString("example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON", "example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON_DEFAULT");
        SavedGameState savedGame = null;
        // A missing key returns the sentinel default, so "never saved" and "cleared by
        // clearSavedGame" both count as no save.
        if (savedGameJson.equals("example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON_DEFAULT")) {
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: savedGameJson: is DEFAULT!   No saved game...");
            isThereASavedGame = false;
        } else {
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: savedGameJson: is not default!   We have a saved game!!");
            savedGame = new com.google.gson.Gson().fromJson(savedGameJson, SavedGameState.class);
        }
        if (savedGame != null) {
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: savedGame is not null!");
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: savedGame currentLevel: " + savedGame.getLevel());
            // The flag array comes straight from the save. Its length, and which flag is set,
            // decide the state update resumes in, and setState later writes into this same array.
            stateFlags = savedGame.getStateFlags();

            // The grid is rebuilt from the current cellSide and offset, not from the save, so
            // restored occupants take the current screen's layout.
            cells = new Cell[9][7];
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 7; j++) {
                    float left = cellSide * j + horizontalOffset;
                    float right = left + cellSide;
                    float top = cellSide * i + cellSide;
                    float bottom = top + cellSide;
                    RectF rect = new RectF(left, top, right, bottom);
                    DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen i: " + i + " j: " + j + " bottom: " + bottom + " top: " + top);
                    cells[i][j] = new Cell(rect);
                }
                rowBottoms[i] = cellSide * i + cellSide;
            }
            // A restored landing point replaces the centered default; initLayout then derives the
            // launch point from it.
            ballLandingPoint = savedGame.getLandingPoint();

            List<SavedSquare> savedGameSquares = savedGame.getSquares();
            if (savedGameSquares.size() > 0) {
                for (SavedSquare square : savedGameSquares) {
                    // Occupants get a new RectF built from the cell's inner rectangle; stored row
                    // and column must lie within 0..8 and 0..6.
                    RectF innerRect = new RectF(cells[square.getRow()][square.getColumn()].getInnerRect());
                    cells[square.getRow()][square.getColumn()].setOccupant(new HitBrick(context, innerRect, square.getHitsLeft()));
                    cells[square.getRow()][square.getColumn()].setVisible(true);
                }
            }
            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: savedGame  savedGameSquares.size() " + savedGameSquares.size());

            // This list is checked for null before use, unlike the square list above.
            List<SavedPowerupBall> savedGamePowerupExtraBalls = savedGame.powerupBalls;
            if (savedGamePowerupExtraBalls != null) {
                if (savedGamePowerupExtraBalls.size() > 0) {
                    for (SavedPowerupBall ball : savedGamePowerupExtraBalls) {
                        RectF innerRect = new RectF(cells[ball.getRow()][ball.getColumn()].getInnerRect());
                        cells[ball.getRow()][ball.getColumn()].setOccupant(new PowerupExtraBall(context, innerRect, ball.getExtraBalls()));
                        cells[ball.getRow()][ball.getColumn()].setVisible(true);
                    }
                }
                DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: savedGame  savedGamePowerupExtraBalls.size() " + savedGamePowerupExtraBalls.size());
            }
            // The deserialized list replaces balls directly, so the ball count comes from the
            // save.
            balls = savedGame.getBalls();

            numOfBallsInPlay = savedGame.getBallsInPlay();
            numOfExtraBallsAcquired = savedGame.getExtraBallsAcquired();
            numOfBallsLaunched = savedGame.getBallsLaunched();
            numOfBallsLanded = savedGame.getBallsLanded();
            numOfBallsReadyToPlay = savedGame.getBallsReadyToPlay();

            DebugLog.logIfEnabled(true, getClass().getSimpleName(), "ControllerBallzscreen isThereASavedGame: savedGame  circles.size() " + balls.size() + " numOfBallsInPlay: " + numOfBallsInPlay + " numOfBallsReadyToPlay: " + numOfBallsReadyToPlay + " numOfExtraBallsAquired: " + numOfExtraBallsAcquired + " numOfBallsLaunched: " + numOfBallsLaunched + " numOfBallsLanded: " + numOfBallsLanded);
            level = savedGame.getLevel();
            isThereASavedGame = true;
        }
        return isThereASavedGame;
    }

    /**
     * Reads the stored high score with -1 as the default when none is stored, and pushes it into
     * the score bar.
     */
    public void loadHighScore() {
        SharedPreferences sp = context.getSharedPreferences(" me.example.myballz.KEY_SHARED_PREFS",
                Context.MODE_PRIVATE);
        scoreBar.updateHighScore(sp.getLong("me.example.myballz.KEY_SHARED_PREFS_HIGHSCORE", -1));
    }

    /**
     * Time after which balls moving level get gravity; -1 means the deadline has already passed.
     */
    long millisShouldAddGravityIfBallzStillBouncing = -1;
    /**
     * Called on launch and on every ball-cell hit, pushing the gravity deadline 5 seconds ahead.
     */
    public void delayGravity() {
        millisShouldAddGravityIfBallzStillBouncing = System.currentTimeMillis() + 5000;
    }

    /**
     * Once the deadline passes, every ball with zero vertical velocity gets accelerateY(1) each
     * frame. Balls already moving vertically are left alone.
     */
    public void applyGravityToBalls() {
        DebugLog.logIfEnabled(true, "ControllerBallzscreen", "dealWithHorizontalBallzIfNeeded millisShouldAddGravityIfBallzStillBouncing: " + millisShouldAddGravityIfBallzStillBouncing + " System.currentTimeMillis(): " + System.currentTimeMillis());
        if (System.currentTimeMillis() >= millisShouldAddGravityIfBallzStillBouncing) {
            // push balls that are stuck moving horizontally downward
            for (Ball ball : balls) {
                if (ball.getVy() == 0) {
                    ball.accelerateY(1);
                }
            }
        }
    }

    /**
     * MediaPlayer.create returns null when the resource cannot be prepared, so these fields may be
     * null.
     */
    private void loadSounds() {
        dingPlayer = MediaPlayer.create(context, R.raw.ding);
        powerupPlayer = MediaPlayer.create(context, R.raw.powerup_success);
    }

    /**
     * The level is the number of formations spawned this game, which the score bar shows.
     */
    public long getLevel() {
        return level;
    }

    /**
     * Returns lostAtLevel: -1 before any loss, otherwise the high score as it stood just before
     * the losing game's score was saved.
     */
    public long getHighScore() {
        return lostAtLevel;
    }
}
