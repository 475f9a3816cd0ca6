package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Entry 2 (more games) and the page after the exit confirm end the MIDlet, and with it
 * this JVM's game: those are tried in the window only.
 */
public class MainMenuTest extends PhoneTest {
   static int entry() throws Exception {
      Field f = GameScreen.class.getDeclaredField("menuIndex");
      f.setAccessible(true);
      return f.getInt(game);
   }

   /** Moves right to an entry; fire on entry 2 would end the game. */
   static void select(int target) throws Exception {
      for (int i = 0; i < 14 && entry() != target; i++) {
         press(RIGHT);
      }
      assertEquals(target, entry());
   }

   @Test
   public void entries() throws Exception {
      mainMenu();
      select(0);
      press(LEFT);
      assertEquals("wraps left to exit", 6, entry());
      press(FIRE);
      assertEquals("exit confirm", 21, GameScreen.sceneState);
      press(SOFT_RIGHT);
      assertEquals(1, GameScreen.sceneState);
      select(6);
      press(RIGHT);
      press(RIGHT);
      assertEquals("wraps right", 1, entry());
      // load: two labelled slots, empty ones say so
      for (int i = 0; i < 2; i++) {
         try {
            RecordStore.deleteRecordStore("jlwg" + i);
         } catch (Exception e) {
         }
      }
      press(FIRE);
      assertEquals(5, GameScreen.sceneState);
      assertEquals(2, game.choiceMenu.items.length);
      assertEquals("自动: 没有存档", game.choiceMenu.items[0]);
      assertEquals("记录: 没有存档", game.choiceMenu.items[1]);
      press(SOFT_RIGHT);
      assertEquals(1, GameScreen.sceneState);
      // the end scene is locked until the story is finished
      GameScreen.finishedFlag = false;
      select(3);
      press(FIRE);
      assertEquals(8, GameScreen.sceneState);
      assertEquals("通关后开启", GameScreen.menuLines[0]);
      assertTrue("the note times out", waitScene(1));
   }
}
