package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The merchant's shop, buying and selling, and the pet storage. */
public class ShopTest extends MapPlay {
   /** Talks to the merchant (208,208) and reads his line; the shop's main menu opens. */
   static void openShop() throws Exception {
      put(192, 208, 3);
      for (int i = 0; i < 5 && GameScreen.sceneState != 16; i++) {
         press(FIRE);
      }
      assertEquals(-1, game.shopScene.mode);
   }

   /** Back from a list to the map. */
   static void leave() throws Exception {
      keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
      assertTrue(waitPlay());
   }

   /** Sets the open amount box to n and confirms; returns the answer, closed by a key. */
   static String trade(int n) throws Exception {
      while (GameScreen.tradeAmount != n) {
         press(GameScreen.tradeAmount < n ? UP : DOWN);
      }
      return pick();
   }

   /** Confirms the entry under the cursor; returns the answer, closed by a key. */
   static String pick() throws Exception {
      press(FIRE);
      String said = GameScreen.menuLines[0];
      frames(8);
      press(FIRE);
      assertEquals(18, GameScreen.sceneState);
      return said;
   }

   @Test
   public void buyAndSell() throws Exception {
      town();
      openShop();
      keys(FIRE, FIRE);
      assertEquals("the buy list", 0, GameScreen.shopItemIds[0]);
      int price = GameScreen.itemPrices[0], had = owned(0);
      // the amount box: up and down by 1, left and right by 10, within 1..99
      keys(FIRE, UP, DOWN);
      assertEquals(1, GameScreen.tradeAmount);
      for (int i = 0; i < 11; i++) {
         press(RIGHT);
      }
      press(LEFT);
      assertEquals(89, GameScreen.tradeAmount);
      press(SOFT_RIGHT);
      // too little money
      game.money = price - 1;
      press(FIRE);
      assertEquals("真遗憾，钱不够！", trade(1));
      game.money = 100000;
      press(FIRE);
      assertEquals("a stack past 99", "数量已满！", trade(100 - had));
      assertEquals(100000, game.money);
      press(FIRE);
      assertEquals("购买成功！", trade(2));
      assertEquals(100000 - 2 * price, game.money);
      assertEquals(had + 2, owned(0));
      // sell: no more than held
      keys(SOFT_RIGHT, DOWN, FIRE, FIRE);
      assertEquals("输入数量有误！", trade(had + 3));
      assertEquals("卖出成功！", trade(had + 2));
      assertEquals(100000 - 2 * price + (had + 2) * (price / 2), game.money);
      assertEquals(0, owned(0));
      leave();
   }

   @Test
   public void petStorage() throws Exception {
      try {
         RecordStore.deleteRecordStore("jlwgPet");
      } catch (Exception e) {
      }
      town();
      PetList team = GameScreen.petList;
      team.add(new Pet(4, 0, 5, 0, 0, 1), false);
      // look at the snake on the status page first
      keys(SOFT_LEFT, DOWN, RIGHT, SOFT_RIGHT);
      openShop();
      // storage, deposit the snake; the last pet stays
      keys(DOWN, FIRE, FIRE, DOWN);
      assertEquals("存入成功", pick());
      assertEquals("存入失败,至少保留一只宠物！", pick());
      assertEquals(1, team.size());
      assertNotNull(GameScreen.storedPets[0]);
      leave();
      // the game menu shows the one pet left (not the snake it showed last)
      keys(SOFT_LEFT, DOWN);
      assertEquals("该宠物已经是队长！", GameMenuTest.popup(0));
      // a new game empties the storage in memory; the record store brings it back, even after
      // the buy list was opened and left
      town();
      openShop();
      keys(FIRE, FIRE);
      leave();
      openShop();
      keys(DOWN, FIRE, DOWN, FIRE);
      assertEquals(4, GameScreen.storedPets[0].getSpecies());
      // withdrawing needs a place on a team of five
      for (int i = 0; i < 4; i++) {
         team.add(new Pet(0, 0, 1, 0, 0, 1), false);
      }
      assertEquals("队列已满", pick());
      for (int i = 0; i < 4; i++) {
         team.removeAt(1);
      }
      assertEquals("取出成功", pick());
      assertEquals(4, team.get(1).getSpecies());
      assertNull(GameScreen.storedPets[0]);
      // storage holds 15
      for (int i = 0; i < 15; i++) {
         GameScreen.storedPets[i] = new Pet(0, 0, 1, 0, 0, 1);
      }
      keys(SOFT_RIGHT, UP, FIRE);
      assertEquals("仓库已满", pick());
      assertEquals(2, team.size());
      leave();
      // the withdrawn snake is in the saves as well: loading slot 1 brings it back
      SaveTest.system(1);
      keys(DOWN, FIRE);
      assertTrue(waitPlay());
      assertEquals(4, GameScreen.petList.get(1).getSpecies());
      RecordStore.deleteRecordStore("jlwgPet");
   }
}
