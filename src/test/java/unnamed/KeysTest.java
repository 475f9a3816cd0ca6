package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Raw key codes to indices, and a press read once. */
public class KeysTest extends PhoneTest {
   @Test
   public void codesToIndices() throws Exception {
      phone();
      int[] raw = {-1, -2, -3, -4, -5, -6, 6, -7, 7, '0', '9'};
      int[] index = {0, 1, 2, 3, 4, 9, 9, 10, 10, 11, 20};
      for (int i = 0; i < raw.length; i++) {
         assertEquals("code " + raw[i], 1 << index[i], Keys.indices(raw[i]));
      }
      // a tap over a skip label sends '8', which also reads as down (a dialog's key)
      assertEquals(1 << 19 | 1 << 1, Keys.indices(56));
   }

   // On the help screen the game reads only the right soft key, so these presses are ours.
   @Test
   public void pressReadOnce() throws Exception {
      HelpTest.openHelp();
      Keys.keyDown(FIRE);
      Keys.refresh();
      assertTrue(Keys.isPressed(4, true));
      assertFalse("consumed", Keys.isPressed(4, true));
      assertTrue("still down", Keys.isPressed(4, false));
      Keys.keyDown(56);
      Keys.refresh();
      assertTrue(Keys.isPressed(1, true));
      assertFalse("one tap, one action", Keys.isPressed(19, true));
      game.keyReleased(56);
      assertFalse(Keys.isPressed(1, false));
      press(SOFT_RIGHT);
      assertEquals(1, GameScreen.sceneState);
   }
}
