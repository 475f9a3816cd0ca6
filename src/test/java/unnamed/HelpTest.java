/*
 * Opens help from main-menu entry 5 (scene 3). It checks that the offset goes negative unaided
 * and, once helpScrolled is set, moves with held keys; the right soft key then returns to scene 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The help text scrolls by itself, then by keys; back returns to the menu. */
public class HelpTest extends PhoneTest {
   static void openHelp() throws Exception {
      mainMenu();
      MainMenuTest.select(5);
      press(FIRE);
      assertEquals(3, GameScreen.sceneState);
   }

   /**
    * Returns helpScroll one frame after release: holding up raises it, holding down lowers it.
    */
   static int hold(int key, int n) throws Exception {
      game.keyPressed(key);
      frames(n);
      game.keyReleased(key);
      frames(1);
      return game.helpScroll;
   }

   @Test
   public void scrolls() throws Exception {
      openHelp();
      frames(5);
      assertTrue("by itself", game.helpScroll < 0);
      for (int i = 0; i < 200 && !game.helpScrolled; i++) {
         frames(1);
      }
      assertTrue(game.helpScrolled);
      int bottom = game.helpScroll;
      int up = hold(UP, 6);
      assertTrue("up", up > bottom);
      assertTrue("down", hold(DOWN, 3) < up);
      press(SOFT_RIGHT);
      assertEquals(1, GameScreen.sceneState);
   }
}
