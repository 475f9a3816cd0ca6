package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The wolf king's story battle and the trainer's tutorial battle. */
public class StoryBattleTest extends BattlePlay {
   /** No escape; the wolf, then the king with the swap message; the reward money, item and script. */
   @Test
   public void bossFightsInTurnAndPays() throws Exception {
      field();
      int money = game.money, balls = owned(19);
      talk("狼王");
      assertEquals(7, GameScreen.sceneState);
      readAll();
      assertTrue(waitState(1));
      assertEquals(1, BattleScreen.battleType);
      assertEquals("灰狼", battle().enemy.sheetPath);
      command(3);
      assertEquals(9, BattleScreen.state);
      assertTrue(waitState(1));
      // each enemy weakened to 1 HP: the job here is the order, not the damage
      battle().enemy.stats[0] = 1;
      command(0);
      press(RIGHT);
      press(FIRE);
      assertTrue(waitState(1));
      assertEquals("狼王", battle().enemy.sheetPath);
      assertEquals(1, peek("enemySwap"));
      // the bait list (one kind) opens on its first entry, not on the skill that won
      command(5);
      press(FIRE);
      assertTrue(waitState(1));
      battle().enemy.stats[0] = 1;
      win();
      closeResult();
      assertTrue(waitScene(7));
      readAll();
      assertEquals(money + 350, game.money);
      assertEquals(balls + 1, owned(19));
      assertEquals(1, Config.vars[2]);
      assertEquals("回村向村长报告", GameScreen.taskText);
   }

   /** The trainer's fight, even with an empty bag: its eight tips in turn, the cursor on the
    * option each describes; the last one's escape ends it and the trainer speaks again. */
   @Test
   public void tutorialTips() throws Exception {
      field();
      while (ItemBag.count() > 0) {
         GameScreen.itemBag.remove(0);
      }
      talk("训练师");
      readAll();
      assertTrue(waitScene(9));
      assertEquals(0, battle().tip);
      tip(0, 0);
      press(FIRE);
      tip(1, 0);
      press(FIRE);
      press(FIRE);
      tip(2, 0);
      press(FIRE);
      tip(3, 2);
      press(FIRE);
      press(FIRE);
      tip(4, 4);
      press(FIRE);
      tip(5, 5);
      press(FIRE);
      press(FIRE);
      tip(6, 1);
      press(FIRE);
      press(FIRE);
      tip(7, 3);
      press(FIRE);
      assertEquals(10, BattleScreen.state);
      closeResult();
      assertTrue(waitScene(7));
      assertEquals("训练师", game.speakerName);
   }

   static void tip(int n, int option) throws Exception {
      assertTrue(waitState(1));
      assertEquals(n, battle().tip);
      assertEquals(option, peek("cursor"));
   }
}
