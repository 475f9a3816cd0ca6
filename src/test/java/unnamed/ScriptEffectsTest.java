package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The intro.s script as it plays: input lock, a scripted walk, a camera scroll up and back, a shake,
 * a timed message, a red flash, then the task, its mark and the variable set.
 */
public class ScriptEffectsTest extends MapPlay {
   @Test
   public void introScene() throws Exception {
      mainMenu();
      MainMenuTest.select(0);
      press(FIRE);
      boolean locked = false, walked = false, shook = false, flashed = false, timed = false;
      int top = -64, kidX = 999;
      for (int i = 0; i < 400 && Config.vars[0] == 0; i++) {
         if (GameScreen.sceneState == 7) {
            locked |= GameScreen.inputLocked;
            press(FIRE);
            continue;
         }
         frames(1);
         Actor kid = actor("小孩");
         walked |= kid != null && kid.scripted;
         // after the walk the camera waits at the top through the shake, the message and the flash
         top = walked ? Math.max(top, GameScreen.cameraY) : top;
         if (GameScreen.sceneState == 11) {
            kidX = Math.min(kidX, kid.posX);
         }
         shook |= game.shaking;
         flashed |= game.flashing && game.flashType == 1;
         timed |= GameScreen.sceneState == 8 && game.dialogTimer == 1500;
      }
      assertTrue(locked && walked && shook && timed && flashed);
      assertTrue("8 steps left", kidX <= 128);
      assertEquals("scrolled to the top", 0, top);
      assertTrue(waitPlay());
      assertEquals("and back", -64, GameScreen.cameraY);
      assertEquals("打败北方原野上的狼王", GameScreen.taskText);
      assertEquals(1, actor("村长").taskMark);
      hold(UP, 3);
      assertTrue("unlocked", hero().posY < 288);
   }
}
