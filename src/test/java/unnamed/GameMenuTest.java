package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The game menu on the left soft key, its status, item, skill and system pages. */
public class GameMenuTest extends MapPlay {
   static PetList team() {
      return GameScreen.petList;
   }

   /** A new game with a second pet, the game menu open on the status page. */
   static void open() throws Exception {
      town();
      team().add(new Pet(4, 0, 5, 0, 0, 1), false);
      press(SOFT_LEFT);
      assertEquals(6, GameScreen.sceneState);
   }

   /** Picks entry n of the page's popup (pet or item options); returns the answer. */
   static String popup(int n) throws Exception {
      press(FIRE);
      assertNotNull(game.menuTop);
      for (int i = 0; i < n; i++) {
         press(DOWN);
      }
      press(FIRE);
      return GameScreen.menuLines[0];
   }

   @Test
   public void statusAndSkillPages() throws Exception {
      open();
      Pet first = team().get(0), second = team().get(1);
      // the tab row: left and right switch pages and wrap
      press(LEFT);
      assertEquals(3, game.menuSelection);
      keys(RIGHT, RIGHT, RIGHT);
      assertEquals("skill page", 2, game.menuSelection);
      // the second pet's third skill, then the first pet, which has two
      keys(DOWN, RIGHT, DOWN, RIGHT, RIGHT, UP, RIGHT);
      assertTrue(game.subSelection < team().get(game.petIndex).getSkills().length);
      press(UP);
      // back on the status page: down to the pet, right to the second, make it the leader
      keys(LEFT, LEFT, DOWN, RIGHT);
      assertEquals("设置成功", popup(0));
      assertSame(second, team().get(0));
      assertTrue(waitScene(6));
      // abandon the old leader, now second; the last one is refused and the menu closes
      press(RIGHT);
      assertEquals("你无情的抛弃了宠物", popup(1));
      assertTrue(waitScene(6));
      assertEquals("丢弃失败,至少保留一只宠物！", popup(1));
      assertEquals(1, team().size());
      assertSame(second, team().get(0));
      assertTrue(waitPlay());
      // with no pet the menu does not open
      team().removeAt(0);
      press(SOFT_LEFT);
      assertEquals("没有宠物,菜单未开启!", GameScreen.menuLines[0]);
      assertTrue(waitPlay());
      team().add(first, false);
   }

   @Test
   public void itemPage() throws Exception {
      open();
      Pet pet = team().get(0);
      pet.setStat(0, 0);
      int potions = owned(0);
      // start.s's bag: medicine 0, MP medicine 3, fire soul stone 9, balls 17, bait 24
      keys(RIGHT, DOWN, DOWN);
      // a fainted pet takes no medicine, and the medicine stays
      assertEquals("无法使用", popup(0));
      assertEquals(potions, owned(0));
      assertTrue(waitScene(6));
      pet.setStat(0, 1);
      assertEquals("使用成功", popup(0));
      assertEquals(101, pet.getStat(0));
      assertTrue(waitScene(6));
      // the soul stone on the second pet replaces its soul with the stone's
      keys(UP, RIGHT, DOWN, DOWN, DOWN);
      team().get(1).setSoul(30);
      assertEquals("入魂成功", popup(0));
      assertEquals(GameScreen.itemTable[9][4], team().get(1).getSoul());
      assertTrue(waitScene(6));
      // drop the last slot, then (the cursor now on the new last one) drop until the bag empties
      press(DOWN);
      assertEquals("丢弃物品成功", popup(1));
      assertEquals(3, ItemBag.count());
      for (int i = 0; i < 3 && waitScene(6); i++) {
         popup(1);
      }
      assertEquals(0, ItemBag.count());
      assertEquals("暂无物品,无法打开物品栏", GameScreen.menuLines[0]);
      assertTrue(waitPlay());
   }

   @Test
   public void systemPage() throws Exception {
      open();
      press(LEFT);
      // entry 0: continue
      press(FIRE);
      assertTrue(waitPlay());
      keys(SOFT_LEFT, LEFT);
      // entries 1 to 3: load, sound, help; back returns to the menu
      int[] opens = {5, 12, 3};
      for (int i = 0; i < 3; i++) {
         keys(DOWN, FIRE);
         assertEquals(opens[i], GameScreen.sceneState);
         press(SOFT_RIGHT);
         assertEquals(6, GameScreen.sceneState);
      }
      // entry 4: the main menu, after a confirm that back cancels
      keys(DOWN, FIRE, SOFT_RIGHT, FIRE);
      assertEquals(6, GameScreen.sceneState);
      press(FIRE);
      assertEquals(1, GameScreen.sceneState);
   }
}
