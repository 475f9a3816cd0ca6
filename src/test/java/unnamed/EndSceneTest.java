package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The end scene, locked until the story's last script has run. */
public class EndSceneTest extends BattlePlay {
   @Test
   public void endSceneAfterStory() throws Exception {
      newGame();
      mainMenu();
      entry(3);
      assertEquals(8, GameScreen.sceneState);
      assertTrue(waitScene(1));
      newGame();
      // the wolf king beaten: the village head's talk ends the story
      Config.vars[2] = 1;
      talk("村长");
      readAll();
      assertEquals(1, GameScreen.sceneState);
      frames(40);
      entry(3);
      assertEquals(20, GameScreen.sceneState);
      press(SOFT_RIGHT);
      assertEquals(1, GameScreen.sceneState);
   }

   static void entry(int n) throws Exception {
      for (int i = 0; i < n; i++) {
         press(RIGHT);
      }
      press(FIRE);
   }
}
