/*
 * On the main menu, with volume and music forced on when the level is 0, a Form covering the
 * canvas must mark the game hidden and clear its music player. Once the canvas is shown again, one
 * fire press restarts the music and leaves the menu in scene 1.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** The music stops while another screen hides the game; the first key only resumes it. */
public class HideShowTest extends PhoneTest {
   @Test
   public void hideAndShow() throws Exception {
      mainMenu();
      MainMenuTest.select(0);
      if (GameScreen.volumeLevel == 0) {
         GameScreen.volumeLevel = 2;
         game.playMusic(1, 50);
      }
      assertTrue(SoundTest.playing());
      Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
      display.setCurrent(new Form("call"));
      frames(5);
      assertTrue(game.hidden);
      assertNull(GameScreen.musicPlayer);
      display.setCurrent(game);
      frames(5);
      press(FIRE);
      assertTrue("resumed", SoundTest.playing());
      assertEquals("the key only resumed", 1, GameScreen.sceneState);
   }
}
