package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Fire beside an NPC, two-line pages, a timed note, a second visit. */
public class TalkTest extends MapPlay {
   @Test
   public void chiefAndGrandma() throws Exception {
      town();
      // left of the chief (96,80), facing him
      put(80, 80, 3);
      press(FIRE);
      assertEquals("村长", game.speakerName);
      assertEquals("turns to the hero", 2, actor("村长").direction);
      assertEquals(3, GameScreen.dialogLines.length);
      assertFalse("types", game.dialogPageDone);
      frames(50);
      assertTrue(game.dialogPageDone);
      press(FIRE);
      assertEquals("the second page", 2, game.lineStart);
      frames(30);
      press(FIRE);
      assertTrue("the hero's reply", GameScreen.rightAligned);
      for (int i = 0; i < 3 && GameScreen.sceneState == 7; i++) {
         press(FIRE);
      }
      assertTrue("back on the map", waitPlay());
      // grandma gives medicine, then a timed note closes by itself
      put(192, 80, 3);
      for (int i = 0; i < 6 && GameScreen.sceneState != 8; i++) {
         press(FIRE);
      }
      assertEquals(1000, game.dialogTimer);
      assertTrue(waitPlay());
      // her variable sends the second visit down the other branch
      press(FIRE);
      assertEquals("药用完了就去商人那里买吧。", GameScreen.dialogLines[0]);
   }
}
