package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Walking the town and the field as a player holds the keys. */
public class WalkTest extends MapPlay {
   @Test
   public void walkBlockSlideAndCamera() throws Exception {
      town();
      assertEquals(288, hero().posY);
      // the wandering child stands aside in the north-west corner until its own check
      Actor kid = actor("小孩");
      kid.wanderInterval = 0;
      kid.posX = 32;
      kid.posY = 48;
      // right along row 18: the rock at columns 12-13 stops the hero at x 176, he slides up
      // round it and walks on to the east wall; the camera follows to the map's corner
      game.keyPressed(RIGHT);
      boolean slid = false;
      for (int i = 0; i < 70; i++) {
         frames(1);
         slid |= hero().posX == 176 && hero().posY < 288;
      }
      game.keyReleased(RIGHT);
      assertTrue(slid);
      assertEquals(256, hero().posX);
      assertEquals(272, hero().posY);
      assertEquals(240 - 288, GameScreen.cameraX);
      assertEquals(320 - 384, GameScreen.cameraY);
      hold('4', 4);
      assertTrue("4 walks left", hero().posX < 256);
      // the merchant (208,208) blocks
      put(208, 240, 0);
      hold(UP, 20);
      assertEquals(224, hero().posY);
      // the wandering child keeps moving (a blocked one turns)
      kid.posX = 128;
      kid.posY = 256;
      kid.wanderInterval = 16;
      int moves = 0;
      for (int i = 0, x = kid.posX + kid.posY; i < 80; i++, x = kid.posX + kid.posY) {
         frames(1);
         moves += x != kid.posX + kid.posY ? 1 : 0;
      }
      assertTrue(moves > 40);
   }

   @Test
   public void triggerOncePerEntry() throws Exception {
      town();
      // into the pond's trigger cell (4,9): its untimed message waits for a key
      put(64, 112, 1);
      hold(DOWN, 12);
      assertEquals(8, GameScreen.sceneState);
      frames(45);
      press(FIRE);
      assertTrue(waitPlay());
      hold(DOWN, 6);
      assertEquals("not again inside the cell", 10, GameScreen.sceneState);
      hold(UP, 8);
      // the pond stops the hero in the cell, so a longer hold cannot fall a step short
      hold(DOWN, 12);
      assertEquals("again on a new entry", 8, GameScreen.sceneState);
   }

   @Test
   public void toTheFieldWhereEnemiesChase() throws Exception {
      town();
      // the town's south gap (columns 5-7, row 22) leads to the field
      put(96, 336, 1);
      hold(DOWN, 4);
      for (int i = 0; i < 100 && !"/field".equals(game.mapName); i++) {
         frames(1);
      }
      assertTrue(waitPlay());
      // a wolf facing the hero within its range closes in; the game menu stops the map in time
      Actor wolf = actor("灰狼");
      wolf.posX = 32;
      wolf.posY = 40;
      wolf.turn(1);
      put(32, 104, 0);
      frames(6);
      press(SOFT_LEFT);
      assertTrue(wolf.posY >= 52);
      assertEquals(32, wolf.posX);
   }
}
