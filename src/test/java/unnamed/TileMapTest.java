/*
 * Loads the town map and checks passability in tile coordinates with isPassable and in pixels with
 * isWalkable; points outside the 18×24 tiles count as blocked.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The town's passability layer, in tiles and in pixels; outside is blocked. */
public class TileMapTest extends PhoneTest {
   @Test
   public void passability() throws Exception {
      phone();
      TileMap map = new TileMap(240, 320);
      map.load("/map/town", true);
      assertEquals(18 * 16, map.pixelWidth);
      assertEquals(24 * 16, map.pixelHeight);
      assertFalse(map.isPassable(0, 0));
      assertTrue(map.isPassable(1, 1));
      assertFalse("a house", map.isPassable(2, 2));
      assertTrue("the gap to the field", map.isPassable(6, 22));
      assertFalse(map.isPassable(6, 23));
      assertFalse(map.isPassable(-1, 1));
      assertFalse(map.isPassable(18, 1));
      // Tiles are 16 pixels: (16,16) is tile (1,1), passable above; (15,20) is tile (0,1).
      assertTrue(map.isWalkable(16, 16));
      assertFalse(map.isWalkable(15, 20));
      assertFalse(map.isWalkable(-1, 20));
      // y 384 equals pixelHeight, so this is the first row below the map.
      assertFalse(map.isWalkable(100, 24 * 16));
   }
}
