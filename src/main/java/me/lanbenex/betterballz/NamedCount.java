package me.lanbenex.betterballz;

/**
 * A simple data class to hold a name and an integer
 * related to each other
 */
public class NamedCount {
    /**
     * Neither field is set here, so a new instance holds null and 0.
     */
    public String name;
    public int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
