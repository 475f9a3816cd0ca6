package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Volume 0..4 from the main menu, saved, music on above 0. */
public class SoundTest extends PhoneTest {
   /**
    * Whether music plays. MicroEmulator's VolumeControl keeps no level, so the percent the game
    * sets (volumeSteps) cannot be read back here.
    */
   static boolean playing() throws Exception {
      if (GameScreen.musicPlayer == null) {
         return false;
      }
      Field f = MusicPlayer.class.getDeclaredField("player");
      f.setAccessible(true);
      return ((Player) f.get(GameScreen.musicPlayer)).getState() == Player.STARTED;
   }

   static void check(int level) throws Exception {
      assertEquals(level, GameScreen.volumeLevel);
      RecordStore store = RecordStore.openRecordStore("jlwgSet", false);
      assertEquals(level, store.getRecord(1)[0]);
      store.closeRecordStore();
      assertEquals(level > 0, playing());
   }

   @Test
   public void levels() throws Exception {
      mainMenu();
      MainMenuTest.select(4);
      press(FIRE);
      assertEquals(12, GameScreen.sceneState);
      // up from 4 wraps to 0; every step is written
      press(UP);
      for (int i = 0; i < 4 && GameScreen.volumeLevel != 0; i++) {
         press(UP);
      }
      check(0);
      press(DOWN);
      check(4);
      press(UP);
      check(0);
      press(RIGHT);
      check(1);
      press(UP);
      check(2);
      press(LEFT);
      check(1);
      press(SOFT_RIGHT);
      assertEquals(1, GameScreen.sceneState);
   }
}
