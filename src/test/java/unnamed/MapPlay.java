package unnamed;

import static org.junit.Assert.*;

import org.junit.After;

/** Helpers for the map tests (walk, talk, menus, shop, saves): keys, the hero, the town. */
public abstract class MapPlay extends PhoneTest {
   /**
    * PhoneTest.mainMenu's leaveGame, run from the test thread, drops the map under the game
    * thread's next canMove; park the game where a frame touches nothing first.
    */
   @After
   public void park() throws Exception {
      if (game.tileMap != null) {
         GameScreen.sceneState = -1;
         frames(3);
      }
   }

   static Actor hero() {
      return GameScreen.heroActor;
   }

   static Actor actor(String name) {
      return game.scriptRunner.findActor(name);
   }

   static void keys(int... ks) throws Exception {
      for (int i = 0; i < ks.length; i++) {
         press(ks[i]);
      }
   }

   /** Holds a key for n frames; the hero walks one 4-px step a frame while it is down. */
   static void hold(int key, int n) throws Exception {
      game.keyPressed(key);
      frames(n);
      game.keyReleased(key);
      frames(1);
   }

   /** Puts the hero at a map spot facing dir, where a test starts. */
   static void put(int x, int y, int dir) {
      hero().posX = x;
      hero().posY = y;
      hero().turn(dir);
   }

   static void town() throws Exception {
      newGame();
      assertTrue(waitPlay());
   }
}
