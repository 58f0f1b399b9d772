/*
 * Picks a score multiplier for a level, with fixed values for levels 1 and 2 and a random roll
 * from level 3 on.
 */
package me.lanbenex.betterballz;

import java.util.Random;

public class BonusMultiplier
{
    public static int rollMultiplier(long level)
    {
        // roll a multiplier for the given level
        int bonusMultiplier = 1;

        // level 1 gets 1, level 2 gets 2 - random roll only from level 3 on
        if(level != 1)
        {
            if(level == 2)
            {
                bonusMultiplier = 2;
            }
            else
            {
                int min = 1, max = 100;
                int range = (max - min) + 1;

                // The roll is uniform over 1 to 100, so each threshold below is a percentage: 1 to
                // 15 gives 4 on even levels and 3 on odd ones, 16 to 20 gives 5, 21 to 25 gives 6
                // and 26 to 30 gives 7.
                int rolledNumber = min + new Random(System.currentTimeMillis()).nextInt(range);

                if(rolledNumber <= range * 0.15)
                {
                    bonusMultiplier = level%2 == 0 ? 4 : 3;
                }
                else if(rolledNumber <= range * 0.2)
                {
                    bonusMultiplier = 5;
                }
                else if(rolledNumber <= range * 0.25)
                {
                    bonusMultiplier = 6;
                }
                else if(rolledNumber <= range * 0.3)
                {
                    bonusMultiplier = 7;
                }
                else
                {
                    bonusMultiplier = 100;
                }
            }
        }

        return bonusMultiplier;
    }
}
