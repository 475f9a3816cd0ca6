package unnamed;

/**
 * Text columns of enemy.tbd, indexed by species; GameScreen.loadEnemies fills them and puts the
 * numbers in GameScreen.enemyTable. imageNames entries are ';'-separated.
 */
public class EnemyData {
   static int count;
   static String[] names;
   static String[] descriptions;
   static String[] animNames;
   static String[] imageNames;
}
