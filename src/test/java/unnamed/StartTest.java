/*
 * Replays the phone's start sequence: restartLogo puts the game back to logo frame one with sound
 * off, waitPhase runs frames until logoPhase reaches a phase, and each test answers the music
 * prompt with fire or back, then follows title and cover to the main menu, checking volume and
 * player.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** Logo, music prompt, title, cover, any key to the main menu. */
public class StartTest extends PhoneTest {
   /**
    * Writes a declared GameScreen field on the running game, setAccessible opening it whatever its
    * access; a primitive field takes a boxed value such as new Integer(0).
    */
   static void set(String name, Object value) throws Exception {
      Field f = GameScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(game, value);
   }

   /** The game as a phone starts it: sound off, nothing playing, the logo from its first frame. */
   static void restartLogo() throws Exception {
      mainMenu();
      GameScreen.volumeLevel = 0;
      Config.state = 0;
      if (GameScreen.musicPlayer != null) {
         GameScreen.musicPlayer.close();
         GameScreen.musicPlayer = null;
      }
      // paint stays off the logo images while loadLogos reloads them
      game.hidden = true;
      set("logoSlide", new Integer(-30));
      set("logoStep", new Integer(0));
      set("logoRight", Boolean.FALSE);
      set("logoLeft", Boolean.FALSE);
      // Runs the no-argument loadLogos on the game so the logo images load again.
      Method m = GameScreen.class.getDeclaredMethod("loadLogos", new Class[0]);
      m.setAccessible(true);
      m.invoke(game, new Object[0]);
      game.hidden = false;
   }

   /**
    * Runs frames one at a time, at most 100, until logoPhase reaches phase; true only on an exact
    * match, so a phase passed over fails.
    */
   static boolean waitPhase(int phase) throws Exception {
      for (int i = 0; i < 100 && game.logoPhase < phase; i++) {
         frames(1);
      }
      return game.logoPhase == phase;
   }

   @Test
   public void fireTurnsMusicOn() throws Exception {
      restartLogo();
      assertEquals(0, GameScreen.sceneState);
      assertTrue("logo, then the prompt", waitPhase(1));
      frames(10);
      assertEquals("the prompt waits", 1, game.logoPhase);
      press(FIRE);
      assertEquals(2, GameScreen.volumeLevel);
      assertEquals("title", 2, game.logoPhase);
      assertTrue("cover", waitPhase(3));
      press(DOWN);
      assertEquals(1, GameScreen.sceneState);
      assertTrue(SoundTest.playing());
   }

   @Test
   public void backLeavesMusicOff() throws Exception {
      restartLogo();
      assertTrue(waitPhase(1));
      press(SOFT_RIGHT);
      assertEquals(2, game.logoPhase);
      assertTrue(waitPhase(3));
      press(FIRE);
      assertEquals(1, GameScreen.sceneState);
      assertEquals(0, GameScreen.volumeLevel);
      assertNull(GameScreen.musicPlayer);
   }
}
