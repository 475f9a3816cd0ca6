/*
 * Starts a new game and checks what the script runner set up in the town: the chief's script and
 * task mark, the child's wander interval and a trigger tile. It then runs popo.s twice through
 * talkThrough, to check that the first run gives two medicines and sets variable 1, and the second
 * only talks.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** What the town script sets up, and a branching script's dialog, item, message and variable. */
public class ScriptTest extends PhoneTest {
   /**
    * Presses fire on each dialog (scene 7) and otherwise waits a frame, up to 200 rounds, until
    * the map hands control to the player (scene 10 with Config.state 5).
    */
   static void talkThrough() throws Exception {
      for (int i = 0; i < 200 && !(GameScreen.sceneState == 10 && Config.state == 5); i++) {
         if (GameScreen.sceneState == 7) {
            press(FIRE);
         } else {
            frames(1);
         }
      }
   }

   @Test
   public void townAndBranches() throws Exception {
      mainMenu();
      MainMenuTest.select(0);
      newGame();
      assertTrue(waitPlay());
      assertEquals("新手村", game.areaName);
      Actor chief = game.scriptRunner.findActor("村长");
      assertEquals("cunzhang.s", chief.script);
      assertEquals(1, chief.taskMark);
      assertEquals(16, game.scriptRunner.findActor("小孩").wanderInterval);
      assertEquals("field.s", game.scriptRunner.triggerAt(6, 22));
      assertNull(game.scriptRunner.triggerAt(6, 21));
      int medicine = owned(0);
      // popo.s: var 1 is 0, so popo1.s gives two medicines and sets it to 1
      game.scriptRunner.runScript("popo.s");
      assertTrue(waitScene(7));
      assertEquals("婆婆", game.speakerName);
      talkThrough();
      assertEquals(medicine + 2, owned(0));
      assertEquals(1, Config.vars[1]);
      game.scriptRunner.runScript("popo.s");
      assertTrue(waitScene(7));
      String said = "";
      for (int i = 0; i < GameScreen.dialogLines.length; i++) {
         said += GameScreen.dialogLines[i];
      }
      assertEquals("药用完了就去商人那里买吧。", said);
      talkThrough();
      assertEquals(medicine + 2, owned(0));
   }
}
