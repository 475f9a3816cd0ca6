/*
 * Builds a battle combatant from either a player's Pet or the enemy tables for its unit index,
 * choosing sprite names, a screen position and a 14-entry stats array. The constructor allocates
 * stats before loadFrom, which fills it.
 */
package unnamed;

public class BattleUnit extends Unit {
    public int maxHp;
    public int maxMp;
    int[] stats;
    boolean flipped;
    final int sizeFactor = 3;

    static int sharedCounter;
    static String[] spriteNames;
    static String[] altSpriteNames;
    static String[] sheetPaths;
    static String[] portraitPaths;

    public BattleUnit(Pet pet, int species, boolean isEnemy) {
        super(species);

        this.stats = new int[14];
        loadFrom(pet, isEnemy);
    }

    void applyDefaultSize() {
        this.posX = 150;
        this.posY = 140;
    }

    void loadFrom(Pet pet, boolean isEnemy) {
        String nameA = EnemyData.animNames[this.unitIndex];
        String nameB = EnemyData.imageNames[this.unitIndex];
        // When isEnemy is false, sprites with "_b_" in place of "_a_" are loaded.
        if (!isEnemy) {
            nameA = Util.replace(nameA, "_a_", "_b_");
            nameB = Util.replace(nameB, "_a_", "_b_");
            loadImages(nameA, nameB);
        } else {
            loadImages(nameA, nameB);
        }

        // A pet copies all 14 stats and its stored maxima and stands at (60, 250); an enemy is
        // built from table values and stands at (480, 140).
        if (pet != null) {
            sheetPath = pet.getName();
            for (byte i = 0; i < stats.length; i++) {
                stats[i] = pet.getStat(i);
            }
            maxHp = pet.getMaxHp();
            maxMp = pet.getMaxMp();
            posX = 60;
            posY = 250;
        } else {
            sheetPath = EnemyData.names[this.unitIndex];
            posX = 480;
            posY = 140;
            // Stats 0 to 8 come from enemy table columns 2 to 10, with each stat i taken from
            // column i + 2.
            stats[0] = GameScreen.enemyValue(this.unitIndex, 2);
            stats[1] = GameScreen.enemyValue(this.unitIndex, 3);
            stats[2] = GameScreen.enemyValue(this.unitIndex, 4);
            stats[3] = GameScreen.enemyValue(this.unitIndex, 5);
            stats[4] = GameScreen.enemyValue(this.unitIndex, 6);
            stats[5] = GameScreen.enemyValue(this.unitIndex, 7);
            stats[6] = GameScreen.enemyValue(this.unitIndex, 8);
            stats[7] = GameScreen.enemyValue(this.unitIndex, 9);
            stats[8] = GameScreen.enemyValue(this.unitIndex, 10);
            // The level must be stored before the loop below, which passes stats[10] to
            // computeStat as the level.
            stats[10] = BattleScreen.enemyLevel;
            stats[9] = 100;
            stats[11] = 50;
            stats[12] = Util.random(2);
            stats[13] = 1;

            // Only stats 0 to 6 are scaled. With flag -1, computeStat gives base + (column 10 +
            // column i) * (level - 1), so at level 1 the table value is kept; maxHp and maxMp then
            // take the scaled values.
            for (int i = 0; i < 7; i++) {
                stats[i] = Formulas.computeStat(stats[i], i, stats[10], 1, this.unitIndex, -1);
            }

            maxHp = stats[0];
            maxMp = stats[1];
        }
    }

    /**
     * Drops the animation's images and rewinds the frame, action and elapsed time to zero.
     */
    void reset() {
        if (this.animation != null) {
            this.animation.releaseImages();
        }
        this.frameIndex = 0;
        this.actionIndex = 0;
        this.elapsed = 0;
    }
}
