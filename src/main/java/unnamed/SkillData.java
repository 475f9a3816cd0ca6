package unnamed;

/**
 * Text columns of skill.tbd, indexed by skill id; GameScreen.loadSkills fills them and puts the
 * numbers in BattleScreen.levelTable.
 */
public class SkillData {
   static int count;
   static String[] names;
   static String[] descriptions;
   static String[] animNames;
   static String[] imageNames;
}
