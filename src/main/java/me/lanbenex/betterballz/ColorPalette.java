/*
 * Maps a numeric level to one of 31 fixed colors. The constructor parses every color literal once
 * into public int fields. tierColor() then picks one field by testing the level against ascending
 * thresholds. Callers can use tierColor() or read the fields directly.
 */
package me.lanbenex.betterballz;

import android.graphics.Color;

/**
 * A set of pre-computed tier colors.
 */
public class ColorPalette {
    /**
     * The colorTier fields hold packed ARGB ints from Color.parseColor, with the lowest tier
     * first.
     */
    public int colorTier1;
    public int colorTier2;
    public int colorTier3;
    public int colorTier4;
    public int colorTier5;
    public int colorTier6;
    public int colorTier7;
    public int colorTier8;
    public int colorTier9;
    public int colorTier10;
    public int colorTier11;
    public int colorTier12;
    public int colorTier13;
    public int colorTier14;
    public int colorTier15;
    public int colorTier16;
    public int colorTier17;
    public int colorTier18;
    public int colorTier19;
    public int colorTier20;
    public int colorTier21;
    public int colorTier22;
    public int colorTier23;
    public int colorTier24;
    public int colorTier25;
    public int colorTier26;
    public int colorTier27;
    public int colorTier28;
    public int colorTier29;
    public int colorTier30;
    public int colorTier31;

    public ColorPalette() {
        loadColors();
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string. An edited literal
     * that breaks the #rrggbb form therefore makes constructing the palette fail.
     */
    private void loadColors() {
        colorTier1 = Color.parseColor("#2a00ff");
        colorTier2 = Color.parseColor("#0055ff");
        colorTier3 = Color.parseColor("#0077ff");
        colorTier4  = Color.parseColor("#00b6ff");
        colorTier5  = Color.parseColor("#00e9ff");
        colorTier6  = Color.parseColor("#00ffae");
        colorTier7  = Color.parseColor("#00ff65");
        colorTier8  = Color.parseColor("#00ff3b");
        colorTier9  = Color.parseColor("#2aff00");
        colorTier10  = Color.parseColor("#7fff00");
        colorTier11 = Color.parseColor("#aaff00");
        colorTier12 = Color.parseColor("#e1ff00");
        colorTier13 = Color.parseColor("#fff200");
        colorTier14 = Color.parseColor("#ffdd00");
        colorTier15 = Color.parseColor("#ffbf00");
        colorTier16 = Color.parseColor("#ffbf00");
        colorTier17 = Color.parseColor("#ff7700");
        colorTier18 = Color.parseColor("#ff6600");
        colorTier19 = Color.parseColor("#ff5000");
        colorTier20 = Color.parseColor("#ff3f00");
        colorTier21 = Color.parseColor("#ff0000");
        colorTier22 = Color.parseColor("#ff0026");
        colorTier23 = Color.parseColor("#ff0048");
        colorTier24 = Color.parseColor("#ff005d");
        colorTier25 = Color.parseColor("#ff005d");
        colorTier26 = Color.parseColor("#ff0094");
        colorTier27 = Color.parseColor("#ff00b2");
        colorTier28 = Color.parseColor("#ff00ff");
        colorTier29 = Color.parseColor("#e500e5");
        colorTier30 = Color.parseColor("#ba00ba");
        colorTier31 = Color.parseColor("#960096");
    }

    /**
     * The thresholds are inclusive upper bounds tested in order. Up to level 100 they step by 5,
     * so tier n covers levels up to 5n. After that the bands widen at 110, 120, 135, 170, 200,
     * 240, 290, 350, 400 and 450. Level 7 fails <=5 and passes <=10, giving colorTier2. Level 136
     * first passes at <=170, giving colorTier24. Zero or negative levels match the first test and
     * get colorTier1.
     */
    public int tierColor(int level) {
        // levels above 450 use the last tier
        return level <= 5 ? colorTier1 : level <= 10 ? colorTier2 : level <= 15 ? colorTier3 : level <= 20 ? colorTier4 : level <= 25 ? colorTier5
                : level <= 30 ? colorTier6 : level <= 35 ? colorTier7 : level <= 40 ? colorTier8 : level <= 45 ? colorTier9 : level <= 50 ? colorTier10 : level <= 55 ? colorTier11 : level <= 60 ? colorTier12
                : level <= 65 ? colorTier13 : level <= 70 ? colorTier14 : level <= 75 ? colorTier15 : level <= 80 ? colorTier16 : level <= 85 ? colorTier17 : level <= 90 ? colorTier18 : level <= 95 ? colorTier19
                : level <= 100 ? colorTier20 : level <= 110 ? colorTier21 : level <= 120 ? colorTier22 : level <= 135 ? colorTier23 : level <= 170 ? colorTier24 : level <= 200 ? colorTier25 : level <= 240 ? colorTier26
                : level <= 290 ? colorTier27 : level <= 350 ? colorTier28 : level <= 400 ? colorTier29 : level <= 450 ? colorTier30 : colorTier31;
    }
}
