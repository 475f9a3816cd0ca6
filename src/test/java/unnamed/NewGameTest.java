package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The opening of start.s, a loading tip, then the town with the hero and its name. */
public class NewGameTest extends PhoneTest {
   @Test
   public void reachesTown() throws Exception {
      mainMenu();
      MainMenuTest.select(0);
      press(FIRE);
      assertEquals("the opening dialog", 7, GameScreen.sceneState);
      for (int i = 0; i < 20 && GameScreen.sceneState == 7; i++) {
         press(FIRE);
      }
      assertEquals("loading", 2, GameScreen.sceneState);
      String tip = "";
      for (int i = 0; i < GameScreen.loadingLines.length; i++) {
         tip += GameScreen.loadingLines[i];
      }
      boolean known = false;
      for (int i = 0; i < GameScreen.tips.length; i++) {
         known |= GameScreen.tips[i].equals(tip);
      }
      assertTrue(tip, known);
      for (int i = 0; i < 100 && game.areaName == null; i++) {
         frames(1);
      }
      assertNotNull(game.tileMap);
      assertEquals("新手村", game.areaName);
      assertSame(GameScreen.heroActor, GameScreen.actors.elementAt(0));
      assertEquals(96, GameScreen.heroActor.posX);
      assertEquals(288, GameScreen.heroActor.posY);
      assertEquals(1, GameScreen.petList.size());
      // the intro locks the keys; leave the game with the player in control
      ScriptTest.talkThrough();
      assertEquals(1, Config.vars[0]);
   }
}
