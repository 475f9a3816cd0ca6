package unnamed;

import java.util.Random;

/**
 * Static tables and formulas for unit stats, levelling, evolution, damage scaling and skill lists;
 * it has no instances.
 */
public class Formulas {
    public static Random random = new Random();

    public static byte[] tierCosts = { 10, 11, 12, 15 };

    public static short[][] emptyTable = new short[0][];

    public static short[] expFactors = {
        10, 5, 7, 8, 10, 7, 8, 9, 10, 18, 14, 13, 10, 22, 18, 15
    };

    /**
     * One row per unit index. Columns 0-7 are base stats, 7 is also the species it evolves into, 8
     * the normal level cap, 9 the evolution stat bonus in tenths, 10 the flat growth per level, 11
     * the 1-based experience curve and 12 the evolution level (0 or -1 means it never evolves).
     * Rows 7 and 8 name species 11 and 13, which enemy.tbd's ten species lack, so they never do.
     */
    public static short[][] unitStats = new short[][] {
        { 180, 150, 190, 130, 170, 150, 140, 1, 40, 15, 10, 1, 30 },
        { 230, 200, 120, 140, 300, 220, 180, 3, 36, 20, 10, 2, 31 },
        { 200, 220, 150, 200, 100, 220, 100, 0, 40, 23, 14, 2, -1 },
        { 150, 220, 160, 170, 130, 130, 180, 5, 42, 18, 10, 1, 30 },
        { 130, 180, 180, 180, 150, 120, 220, 0, 45, 18, 15, 2, -1 },
        { 180, 150, 180, 150, 180, 100, 180, 0, 60, 20, 20, 4, -1 },
        { 150, 200, 180, 150, 200, 170,  10, 9, 38, 13, 10, 1, 33 },
        { 150, 150, 180, 130, 150, 150, 150, 11, 48, 18, 14, 3, -1 },
        { 200, 150, 150, 200, 150, 200, 150, 13, 50, 20, 10, 3, -1 },
        { 180, 100, 150, 150, 170, 150, 180, 0, 50, 15, 15, 2, -1 }
    };

    /**
     * Entry i of a row is the skill gained when the level reaches entry i of the same row in
     * skillThresholds.
     */
    static final byte[][] skillIds = {
        { 0, 16, 6, 17, 27, 1 },
        { 0, 16, 21, 13, 22, 1, 4 },
        { 0, 16, 6, 21, 17, 18, 1, 4 },
        { 0, 16, 6, 21, 17, 18, 9, 1, 4, 29, 7, 27 },
        { 0, 1, 6, 21, 29, 18, 17, 27, 16, 4, 7 },
        { 24, 2, 6, 17, 11, 1, 12, 25, 13, 2, 29, 12, 4, 11 },
        { 0, 24, 10, 6, 11, 29, 12, 17 },
        { 0, 1, 21, 14, 28, 11, 18, 17, 2, 29, 4 },
        { 0, 27, 18, 15, 3, 6, 17, 16, 29, 20, 1, 2 },
        { 0, 1, 15, 9, 27, 6, 13 }
    };

    /**
     * Level thresholds in ascending order; a level can appear twice, so one level can grant two
     * skills.
     */
    static final byte[][] skillThresholds = {
        { 1, 1, 5, 12, 20, 30 },
        { 1, 1, 5, 12, 18, 25, 30 },
        { 1, 1, 5, 10, 15, 20, 24, 30 },
        { 1, 1, 5, 10, 14, 18, 21, 25, 28, 32, 35, 40 },
        { 1, 1, 5, 10, 14, 21, 25, 26, 30, 34, 38 },
        { 1, 1, 8, 13, 17, 22, 26, 30, 35, 40, 45, 50, 55, 60 },
        { 1, 1, 8, 13, 18, 22, 30, 35 },
        { 1, 1, 5, 9, 13, 20, 25, 30, 33, 37, 45 },
        { 1, 1, 5, 10, 15, 18, 21, 28, 33, 40, 43, 45 },
        { 1, 1, 6, 12, 20, 25, 30 }
    };

    static byte spareByte = 0;
    static byte spareFlag = 0;

    public static short getUnitStat(int unitIndex, byte statIndex) {
        return unitStats[unitIndex][statIndex];
    }

    /**
     * Returns the skill gained at exactly newLevel, or -1 if oldLevel is not below it or
     * no threshold matches. For unit 0 at level 5 this is skill 6. On a repeated threshold only
     * the first match is returned.
     */
    public static int getSkillAt(int unitIndex, int oldLevel, int newLevel) {
        if (oldLevel >= newLevel) {
            return -1;
        }

        for (int i = 0; i < skillThresholds[unitIndex].length; i++) {
            if (newLevel == skillThresholds[unitIndex][i]) {
                return skillIds[unitIndex][i];
            }
        }

        return -1;
    }

    /**
     * Stat after levelling: (base + (column 10 + stat column) * (level - 1)) * multiplier. Flag 0
     * raises column 2 by 11/10, and flag 1 does the same for column 0. For unit 0, stat 0, base
     * 100, level 5 and multiplier 1, flag -1 gives 100 + 190*4 = 860 and flag 1 gives 100 + (10 +
     * 198)*4 = 932. At level 1 the result is base * multiplier.
     */
    public static int computeStat(int baseValue, int statIndex, int level, int multiplier, int species, int flag) {
        int result = 0;
        int multiplier1 = 11;
        int multiplier2 = 10;

        if (flag == 0) {
            if (statIndex != 2)
                return (baseValue + (unitStats[species][10] + unitStats[species][statIndex]) * (level - 1)) * multiplier;
            else
                return (baseValue + (unitStats[species][10] + unitStats[species][statIndex] * multiplier1 / multiplier2) * (level - 1)) * multiplier;
        } else if (flag == 1) {
            if (statIndex != 0)
                return (baseValue + (unitStats[species][10] + unitStats[species][statIndex]) * (level - 1)) * multiplier;
            else
                return (baseValue + (unitStats[species][10] + unitStats[species][statIndex] * multiplier1 / multiplier2) * (level - 1)) * multiplier;
        }

        return (baseValue + (unitStats[species][10] + unitStats[species][statIndex]) * (level - 1)) * multiplier;
    }

    private Formulas() {
    }

    /**
     * The division runs before the multiply and truncates. With enemyLevel 10, 500/7 = 71, so
     * factor 3 and bonus 2 give 215.
     */
    public static int calcExp(int factor, int bonus, int enemyLevel) {
        int multiplier1 = 50;
        int divisor1 = 7;

        return ((multiplier1 * enemyLevel / divisor1) * factor) + bonus;
    }

    // Returns the negated value, scaled by how the target type matches the affinity.
    static final int applyModifier(int targetType, int value, int affinity, int tierIndex) {
        int lowCap = 0;
        int highCap = 1;
        int absorbCap = 2;
        int absorbFixCap = 3;
        int cappedFlag = 0;

        int scale = 90;
        int scaleDivisor = 100;
        int scale1 = 12;

        // Types 0-4 form a cycle. Type t is scaled by 12/10 when affinity is (t+2)%5 and by 90/100
        // when affinity is (t+3)%5. The caps are also compared as affinity values 0, 1 and 2.
        switch (targetType) {
            case 0:
                if (affinity == 2) {
                    cappedFlag = highCap;
                } else if (affinity == 3) {
                    cappedFlag = absorbCap;
                }
                break;
            case 1:
                if (affinity == 3) {
                    cappedFlag = highCap;
                } else if (affinity == 4) {
                    cappedFlag = absorbCap;
                }
                break;
            case 2:
                if (affinity == 4) {
                    cappedFlag = highCap;
                } else if (affinity == lowCap) {
                    cappedFlag = absorbCap;
                }
                break;
            case 3:
                if (affinity == lowCap) {
                    cappedFlag = highCap;
                } else if (affinity == highCap) {
                    cappedFlag = absorbCap;
                }
                break;
            case 4:
                if (affinity == highCap) {
                    cappedFlag = highCap;
                } else if (affinity == absorbCap) {
                    cappedFlag = absorbCap;
                }
                break;
            // Type 5 is scaled by 12/10 against every affinity except 5.
            case 5:
                if (affinity == 5) {
                    cappedFlag = lowCap;
                } else {
                    cappedFlag = highCap;
                }
                break;
            case 6:
                cappedFlag = absorbFixCap;
                break;
        }

        // Only type 6 reads tierIndex, which must then be 0-3. It scales by tierCosts/10, so 1.0
        // to 1.5.
        if (cappedFlag == absorbFixCap) {
            return (-(value * tierCosts[tierIndex] / 10));
        }

        // For value 50: this gives -60, the absorb case gives -45 and tier 3 gives -75. Each
        // division truncates before the sign flip.
        if (cappedFlag == highCap) {
            return (-(value * scale1 / 10));
        }

        if (cappedFlag == absorbCap) {
            return (-(value * scale / scaleDivisor));
        }

        return (-value);
    }

    /**
     * Evolves the pet only if column 12 is positive and the pet's level (stat 10) has reached it.
     * For unit 0 this means level 30, and it becomes species 1. The pet goes back to level 1.
     */
    public static boolean tryEvolve(int index) {
        Pet pet = GameScreen.petList.get(index);

        if (getUnitStat(pet.getSpecies(), (byte)12) != 0) {
            if (getUnitStat(pet.getSpecies(), (byte)12) == -1)
                return false;
            else {
                if (pet.getStat(10) >= unitStats[pet.getSpecies()][12]) {
                    GameScreen.petList.get(index).setStat(10, 1);
                    GameScreen.petList.get(index).setSpecies(getUnitStat(pet.getSpecies(), (byte)7));
                    // element and body size are enemy.tbd fields 9 and 10, as BattleUnit reads them
                    GameScreen.petList.get(index).setStat(7, GameScreen.enemyValue(pet.getSpecies(), 9));
                    GameScreen.petList.get(index).setStat(8, GameScreen.enemyValue(pet.getSpecies(), 10));

                    // This runs after setSpecies, so it reads the new species' row. Each stat
                    // becomes base + base*column9/10; for species 1 HP is 230 + 20*230/10 = 690.
                    // Column 7 is the next species, not a stat, so the loop stops before it.
                    for (int j = 0; j < 7; j++)
                        GameScreen.petList.get(index).setStat(j, (unitStats[GameScreen.petList.get(index).getSpecies()][j] + (unitStats[GameScreen.petList.get(index).getSpecies()][9] * unitStats[GameScreen.petList.get(index).getSpecies()][j] / 10)));

                    // Copies the new HP and MP stats into the maxima, so the pet starts at full.
                    GameScreen.petList.get(index).setMaxHp(GameScreen.petList.get(index).getStat(0));
                    GameScreen.petList.get(index).setMaxMp(GameScreen.petList.get(index).getStat(1));

                    return true;
                }
                else
                    return false;
            }
        }
        else
            return false;
    }

    /**
     * Levels up only if the pet is below its cap (99 when isLevelCapped, else column 8) and stat
     * 11 covers the cost of its current level.
     */
    public static boolean tryTrain(int index) {
        if (GameScreen.petList.get(index).getStat(10) < (GameScreen.petList.get(index).isLevelCapped() ? 99 : getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte)8)) && GameScreen.petList.get(index).getStat(11) >= expForLevel(GameScreen.petList.get(index).getSpecies(), GameScreen.petList.get(index).getStat(10))) {
            // Each stat 0-6 grows by (stat column + column 10) * stat 13; stat 7, the element,
            // stays. Current HP and MP are set to the new maxima.
            GameScreen.petList.get(index).setMaxHp(GameScreen.petList.get(index).getMaxHp() + ((getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte)0) + getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte)10)) * GameScreen.petList.get(index).getStat(13)));
            GameScreen.petList.get(index).setStat(0, GameScreen.petList.get(index).getMaxHp());
            GameScreen.petList.get(index).setMaxMp(GameScreen.petList.get(index).getMaxMp() + ((getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte)1) + getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte)10)) * GameScreen.petList.get(index).getStat(13)));
            GameScreen.petList.get(index).setStat(1, GameScreen.petList.get(index).getMaxMp());

            for (int j = 2; j < 7; j++) {
                GameScreen.petList.get(index).setStat(j, (GameScreen.petList.get(index).getStat(j) + ((getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte)j) + getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte)10)) * GameScreen.petList.get(index).getStat(13))));
            }

            GameScreen.petList.get(index).setStat(10, (GameScreen.petList.get(index).getStat(10) + 1));
            // Stat 10 has already been incremented, so subtracting 1 charges the cost of the level
            // just left.
            GameScreen.petList.get(index).setStat(11, (GameScreen.petList.get(index).getStat(11) - expForLevel(GameScreen.petList.get(index).getSpecies(), (GameScreen.petList.get(index).getStat(10) - 1))));

            return true;
        }
        else
            return false;
    }

    /**
     * 20*(L² - (L-1)²) = 20*(2L-1), scaled by expFactors/10. L=5 with column 11 equal to 1 gives
     * 180*10/10 = 180. Each 20 levels moves 4 entries further, up to the last four entries from
     * level 60 on, so with column 11 in 1-4 the index stays within the 16 entries.
     */
    public static int expForLevel(int species, int currentLevel) {
        int capLevel = 0;
        int growthMult = 20;
        int growthDiv = 10;

        return (((currentLevel * currentLevel * growthMult) - ((currentLevel - 1) * (currentLevel - 1) * growthMult)) * expFactors[(getUnitStat(species, (byte)11) - 1 + (4 * Math.min(currentLevel / 20, 3)))] / growthDiv);
    }

    /**
     * Fills up to 4 slots with skill ids, with -1 left for empty slots.
     */
    public static int[] pickSkills(int unitIndex, int level, byte mode, int areaSize) {
        int[] learned = null;
        int[] tmpl = new int[] { -1, -1, -1, -1 };
        int index = 0;

        switch (mode) {
            // Takes the first areaSize skills in order and stops at the first threshold not yet
            // reached. areaSize must not exceed 4 or the row length.
            case 0:
                for (short i = 0; i < areaSize; i++) {
                    if (level >= skillThresholds[unitIndex][i]) {
                        tmpl[i] = skillIds[unitIndex][i];
                    }
                    else {
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < skillIds[unitIndex].length; i++) {
                    if (level <= skillThresholds[unitIndex][i]) {
                        index = i;
                        break;
                    }
                }

                for (int i = areaSize; i >= 1; i--) {
                    tmpl[(areaSize - i)] = skillIds[unitIndex][(index - i)];
                }

                break;
            default:
                for (int i = 0; i < skillThresholds[unitIndex].length; i++) {
                    if (level == skillThresholds[unitIndex][i]) {
                        index = i;
                        break;
                    }
                }

                for (int i = areaSize; i > 0; i--) {
                    // The unsigned shift keeps the value non-negative, so the pick is 0..index-1.
                    // index must be above 0 here, because it is the divisor.
                    int result = (random.nextInt() >>> 1) % index;
                    tmpl[(areaSize - i)] = skillIds[unitIndex][result];
                }
                break;
        }

        // The result is sized by the count of filled slots and copied from the front of tmpl.
        int n = 0;
        for (int i = 0; i < tmpl.length; i++)
            if (tmpl[i] != -1)
                n++;

        learned = new int[n];
        for (int i = 0; i < learned.length; i++)
            learned[i] = tmpl[i];

        return learned;
    }
}
