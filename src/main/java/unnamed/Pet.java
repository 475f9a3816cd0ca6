package unnamed;

/**
 * A pet of the team or storage. Stats: 0 HP, 1 MP, 2 attack, 3 defence, 4 magic attack, 5 magic
 * defence, 6 speed, 7 element, 8 body size, 9 wildness, 10 level, 11 exp, 12 trait, 13 growth.
 * Skills hold only real skill ids; soul -1 means none.
 */
public class Pet {
   private int[] stats = new int[14];
   private int maxHp;
   private int maxMp;
   private int species;
   private int[] skills;
   private int soul = -1;
   private String name;
   private boolean inBattle;

   private Pet() {
   }

   /**
    * Derives stats 0..8 and skills from species and level as BattleUnit does for an enemy, with
    * the trait as the computeStat bonus flag; the pet starts at full HP and MP.
    */
   public Pet(int kind, int wildness, int level, int exp, int trait, int growth) {
      species = kind;
      stats[9] = wildness;
      stats[10] = level;
      stats[11] = exp;
      stats[12] = trait;
      stats[13] = growth;
      for (int i = 0; i < 9; i++) {
         stats[i] = GameScreen.enemyValue(kind, i + 2);
      }
      for (int i = 0; i < 7; i++) {
         stats[i] = Formulas.computeStat(stats[i], i, level, 1, kind, trait);
      }
      maxHp = stats[0];
      maxMp = stats[1];
      skills = Formulas.pickSkills(kind, level, (byte) 0, 4);
      name = EnemyData.names[kind];
   }

   // PetList.add(p, true) keeps this, since loadGame refills one Pet for every saved pet.
   Pet copy() {
      Pet c = new Pet();
      System.arraycopy(stats, 0, c.stats, 0, stats.length);
      c.skills = new int[skills.length];
      System.arraycopy(skills, 0, c.skills, 0, skills.length);
      c.maxHp = maxHp;
      c.maxMp = maxMp;
      c.species = species;
      c.soul = soul;
      c.name = name;
      c.inBattle = inBattle;
      return c;
   }

   public int getStat(int i) {
      return stats[i];
   }

   public void setStat(int i, int value) {
      stats[i] = value;
   }

   public int getMaxHp() {
      return maxHp;
   }

   public void setMaxHp(int value) {
      maxHp = value;
   }

   public int getMaxMp() {
      return maxMp;
   }

   public void setMaxMp(int value) {
      maxMp = value;
   }

   public int getSpecies() {
      return species;
   }

   public void setSpecies(int value) {
      species = value;
   }

   public int[] getSkills() {
      return skills;
   }

   public void setSkills(int[] ids) {
      skills = ids;
   }

   public int getSkill(int i) {
      return skills[i];
   }

   public void setSkill(int i, int id) {
      skills[i] = id;
   }

   public int getSoul() {
      return soul;
   }

   public void setSoul(int value) {
      soul = value;
   }

   public void resetSoul() {
      soul = -1;
   }

   public String getName() {
      return name;
   }

   public void setName(String value) {
      name = value;
   }

   public boolean isInBattle() {
      return inBattle;
   }

   public void setInBattle(boolean value) {
      inBattle = value;
   }

   // A pet with a soul infused is freed from its species' level cap (Formulas.tryTrain then
   // allows 99).
   public boolean isLevelCapped() {
      return soul != -1;
   }
}
