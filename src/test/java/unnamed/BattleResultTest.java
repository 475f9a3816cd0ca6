package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** What a won fight gives, page by page, and the way back to the map. */
public class BattleResultTest extends BattlePlay {
   /** Money, experience shared by the two pets that fought, a level-up page, the wipe back;
    * the wolf stays away 100 seconds, then walks again. */
   @Test
   public void winSharesExpAndLevels() throws Exception {
      field();
      Pet lead = GameScreen.petList.get(0), second = new Pet(4, 0, 3, 0, 0, 1);
      GameScreen.petList.add(second, false);
      lead.setStat(11, Formulas.expForLevel(0, 3) - 5);
      int money = game.money, element = lead.getStat(7);
      wolf();
      command(4);
      press(FIRE);
      assertTrue(waitState(1));
      win();
      page(FIRE);
      // a level-2 wolf gives 50 * 2 / 7 = 14, halved, plus 1 each
      assertEquals(1, peek("result"));
      assertEquals(4, lead.getStat(10));
      assertEquals(3, lead.getStat(11));
      assertEquals("a level-up keeps the element", element, lead.getStat(7));
      assertEquals(8, second.getStat(11));
      page(FIRE);
      assertEquals(2, game.screenMode);
      closeResult();
      assertEquals(money + 50, game.money);
      assertTrue(waitPlay());
      Actor wolf = game.scriptRunner.findActor("灰狼");
      assertEquals(4, wolf.type);
      GameScreen.heroActor.posX = 200;
      GameScreen.heroActor.posY = 300;
      wolf.fleeTime -= 101000;
      frames(3);
      assertEquals(1, wolf.type);
      int x = wolf.posX, y = wolf.posY;
      frames(25);
      assertTrue(wolf.posX != x || wolf.posY != y);
   }

   /** A pet swapped into a fight the team fled from has no share of the next fight won without it. */
   @Test
   public void escapeLeavesNoShare() throws Exception {
      field();
      Pet second = new Pet(4, 0, 3, 0, 0, 1);
      GameScreen.petList.add(second, false);
      wolf();
      command(4);
      press(FIRE);
      assertTrue(waitState(1));
      seedRoll(100, 0);
      command(3);
      closeResult();
      assertTrue(waitPlay());
      touch("水灵蛇");
      Formulas.random.setSeed(1);
      assertTrue(waitState(1));
      win();
      page(FIRE);
      assertEquals(0, second.getStat(11));
   }

   /** A fox reaching level 30 evolves: its page, then a new species at level 1 with fresh skills. */
   @Test
   public void evolutionPage() throws Exception {
      field();
      Pet fox = GameScreen.petList.get(0);
      fox.setStat(10, 29);
      fox.setStat(11, Formulas.expForLevel(0, 29) - 1);
      wolf();
      win();
      page(FIRE);
      assertEquals(2, peek("result"));
      assertEquals(1, fox.getSpecies());
      assertEquals(1, fox.getStat(10));
      page(FIRE);
      assertEquals(2, fox.getSkills().length);
      assertEquals(2, game.screenMode);
   }

   /** New skills: into a free slot; with four, one replaced (right, fire) or declined (back). */
   @Test
   public void newSkillFreeSlotReplaceOrDecline() throws Exception {
      field();
      Pet a = GameScreen.petList.get(0), b = new Pet(0, 0, 19, 0, 0, 1), c = new Pet(0, 0, 19, 0, 0, 1);
      GameScreen.petList.add(b, false);
      GameScreen.petList.add(c, false);
      a.setStat(10, 4);
      a.setStat(11, Formulas.expForLevel(0, 4) - 1);
      b.setStat(11, Formulas.expForLevel(0, 19) - 1);
      c.setStat(11, Formulas.expForLevel(0, 19) - 1);
      wolf();
      command(4);
      press(FIRE);
      assertTrue(waitState(1));
      command(4);
      press(RIGHT);
      press(FIRE);
      assertTrue(waitState(1));
      win();
      // the money page, then one level-up page each
      for (int i = 0; i < 4; i++) {
         page(FIRE);
      }
      assertEquals(3, peek("result"));
      page(FIRE);
      assertArrayEquals(new int[]{0, 16, 6}, a.getSkills());
      page(RIGHT);
      page(FIRE);
      assertArrayEquals(new int[]{0, 27, 6, 17}, b.getSkills());
      page(SOFT_RIGHT);
      assertArrayEquals(new int[]{0, 16, 6, 17}, c.getSkills());
      assertEquals(2, game.screenMode);
   }
}
