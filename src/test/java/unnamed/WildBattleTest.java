package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A wild battle, each command once, as a player presses keys. */
public class WildBattleTest extends BattlePlay {
   /** Contact wipes into the intro; a skill's cost comes from MP then HP; the enemy's turn hits;
    * an exhausted lone pet ends the game on the game-over screen, then the main menu. */
   @Test
   public void skillsEnemyTurnAndExhaustion() throws Exception {
      field();
      touch("灰狼");
      assertEquals(0, game.screenMode);
      Formulas.random.setSeed(1);
      assertTrue(waitScene(9));
      assertEquals(0, BattleScreen.state);
      assertTrue(waitState(1));
      BattleUnit pet = BattleScreen.playerUnit, wolf = battle().enemy;
      assertEquals("灰狼", wolf.sheetPath);
      int hp = pet.stats[0];
      pet.stats[1] = 2;
      // 撞击 costs 5: 2 from MP, 3 from HP
      command(0);
      press(FIRE);
      assertEquals(0, pet.stats[1]);
      assertEquals(hp - 3, pet.stats[0]);
      assertTrue(waitState(1));
      assertTrue(wolf.stats[0] < wolf.maxHp);
      // the wolf's turn took what it dealt: a whole negative ten
      assertEquals(hp - 3 + BattleScreen.damageBuf[0], pet.stats[0]);
      assertTrue(BattleScreen.damageBuf[0] < 0 && BattleScreen.damageBuf[0] % 10 == 0);
      // 猛扑 costs 10, more than HP and MP together: the pet is exhausted and does not strike
      pet.stats[0] = 3;
      int wolfHp = wolf.stats[0];
      command(0);
      press(RIGHT);
      press(FIRE);
      assertEquals(0, pet.stats[0]);
      assertTrue(waitState(10));
      assertEquals(wolfHp, wolf.stats[0]);
      press(FIRE);
      assertTrue(waitScene(19));
      press(FIRE);
      assertEquals(1, GameScreen.sceneState);
   }

   /** A wild list may name an id past the species table: the one id drawn decides the enemy. */
   @Test
   public void wildIdPastTheTable() throws Exception {
      field();
      touch("灰狼");
      // the wolf's own list is set by its script, which has run once the battle screen shows
      assertTrue(waitScene(9));
      BattleScreen.enemyIds = new int[]{2, 99};
      // after the escape and level rolls, the draw gives 2 and a second draw would give 99
      long s = 0;
      do {
         Formulas.random.setSeed(++s);
      } while (Util.randomBetween(BattleScreen.escapeFrom, BattleScreen.escapeTo) + Util.random(100)
            + Util.randomBetween(BattleScreen.levelFrom, BattleScreen.levelTo) < 0 | Util.random(2) != 0 | Util.random(2) != 1);
      Formulas.random.setSeed(s);
      assertTrue(waitState(1));
      assertEquals(2, battle().enemy.unitIndex);
   }

   /** With the whole team down the lead still takes the field; the search stops at the bench. */
   @Test
   public void teamDownStillFights() throws Exception {
      field();
      GameScreen.petList.add(new Pet(4, 0, 3, 0, 0, 1), false);
      GameScreen.petList.get(0).setStat(0, 0);
      GameScreen.petList.get(1).setStat(0, 0);
      wolf();
      assertEquals(1, BattleScreen.state);
      assertEquals(GameScreen.petList.get(0).getName(), BattleScreen.playerUnit.sheetPath);
   }

   /** A ball fails on a wolf at full HP; once hurt it is caught and joins the team. */
   @Test
   public void catchJoinsTeam() throws Exception {
      field();
      wolf();
      int balls = owned(17);
      command(1);
      press(FIRE);
      assertTrue(waitState(1));
      assertEquals(1, GameScreen.petList.size());
      command(0);
      press(FIRE);
      assertTrue(waitState(1));
      command(1);
      seedRoll(100, 0);
      press(FIRE);
      assertTrue(waitState(10));
      assertEquals(2, GameScreen.petList.size());
      assertEquals(2, GameScreen.petList.get(1).getSpecies());
      assertEquals(balls - 2, owned(17));
   }

   /** Medicine heals over the next frames, then the enemy has its turn. */
   @Test
   public void itemHeals() throws Exception {
      field();
      wolf();
      BattleUnit pet = BattleScreen.playerUnit;
      pet.stats[0] = 100;
      int potions = owned(0);
      command(2);
      press(FIRE);
      assertEquals(potions - 1, owned(0));
      assertTrue(waitState(9));
      // 小生命药: 100 HP, given over five frames
      assertEquals(200, pet.stats[0]);
      assertTrue(waitState(1));
   }

   /** Bait lowers the wolf's wildness. */
   @Test
   public void baitLowersWildness() throws Exception {
      field();
      wolf();
      command(5);
      press(FIRE);
      assertTrue(waitState(9));
      assertEquals(95, battle().enemy.stats[9]);
      assertEquals(2, owned(24));
   }

   /** A failed escape gives the enemy a free turn; a good roll leaves for the map, unpaid. */
   @Test
   public void escape() throws Exception {
      field();
      wolf();
      int money = game.money;
      seedRoll(100, 50);
      command(3);
      assertEquals(9, BattleScreen.state);
      assertTrue(waitState(1));
      seedRoll(100, 0);
      command(3);
      assertEquals(10, BattleScreen.state);
      closeResult();
      assertEquals(10, GameScreen.sceneState);
      assertTrue(waitPlay());
      assertEquals(money, game.money);
   }

   /** A fainted pet can't be chosen; a swap costs the turn; a fainted active pet forces a swap. */
   @Test
   public void swapPets() throws Exception {
      field();
      Pet down = new Pet(4, 0, 3, 0, 0, 1), weak = new Pet(6, 0, 3, 0, 0, 1);
      down.setStat(0, 0);
      weak.setStat(0, 1);
      GameScreen.petList.add(down, false);
      GameScreen.petList.add(weak, false);
      wolf();
      command(4);
      press(FIRE);
      assertEquals(15, BattleScreen.state);
      press(RIGHT);
      press(FIRE);
      assertEquals(weak.getName(), BattleScreen.playerUnit.sheetPath);
      assertTrue(waitState(16));
      press(LEFT);
      press(FIRE);
      assertEquals(16, BattleScreen.state);
      press(RIGHT);
      press(FIRE);
      assertEquals(GameScreen.petList.get(0).getName(), BattleScreen.playerUnit.sheetPath);
      assertTrue(waitState(1));
   }
}
