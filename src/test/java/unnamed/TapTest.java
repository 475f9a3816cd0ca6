/*
 * Drives the game by pointer instead of keys: tap presses and releases one point, then runs
 * frames, and the tests check that taps in the bottom corners act as the soft keys and that a tap
 * elsewhere moves the logo and dialogs on.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Taps on the soft-key zones act as soft keys; a tap skips the logo and a dialog page. */
public class TapTest extends PhoneTest {
   /**
    * Press and release land on the same point; the three frames give the game time to act before
    * the test reads its state.
    */
   static void tap(int x, int y) throws Exception {
      game.pointerPressed(x, y);
      game.pointerReleased(x, y);
      frames(3);
   }

   @Test
   public void softKeyZones() throws Exception {
      mainMenu();
      MainMenuTest.select(4);
      press(FIRE);
      assertEquals(12, GameScreen.sceneState);
      frames(2);
      // Bottom-left acts as the left soft key here, and bottom-right (235,316) below as the right
      // one.
      tap(5, 316);
      assertEquals("left: confirm", 1, GameScreen.sceneState);
      MainMenuTest.select(5);
      press(FIRE);
      assertEquals(3, GameScreen.sceneState);
      frames(2);
      tap(235, 316);
      assertEquals("right: back", 1, GameScreen.sceneState);
   }

   @Test
   public void logo() throws Exception {
      StartTest.restartLogo();
      assertTrue(StartTest.waitPhase(1));
      frames(2);
      tap(5, 316);
      assertEquals("the prompt's left key: sound on", 2, GameScreen.volumeLevel);
      assertTrue(StartTest.waitPhase(3));
      tap(120, 160);
      assertEquals(1, GameScreen.sceneState);
   }

   @Test
   public void dialog() throws Exception {
      mainMenu();
      MainMenuTest.select(0);
      press(FIRE);
      assertEquals(7, GameScreen.sceneState);
      frames(2);
      // The first tap ends the page's typing without leaving the dialog; later taps turn pages.
      tap(120, 160);
      assertTrue("typing finished", game.dialogPageDone);
      assertEquals(7, GameScreen.sceneState);
      for (int i = 0; i < 5 && GameScreen.sceneState == 7; i++) {
         tap(120, 160);
      }
      assertEquals("on to the town's loading", 2, GameScreen.sceneState);
      ScriptTest.talkThrough();
   }
}
