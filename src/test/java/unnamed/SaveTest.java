package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The shop saves to slot 1; loading it from the main menu or the system page brings
 * back map, hero, money, team, bag and variables. An empty slot is labelled and loads nothing.
 */
public class SaveTest extends MapPlay {
   static String saved;

   /** Saves a game with a second pet (soul, hurt), a variable and an item, then plays on. */
   static void saveThenPlayOn() throws Exception {
      town();
      Pet snake = new Pet(4, 0, 7, 0, 1, 1);
      snake.setSoul(35);
      snake.setStat(0, 9);
      GameScreen.petList.add(snake, false);
      Config.vars[5] = 7;
      GameScreen.itemBag.add(18, 3);
      ShopTest.openShop();
      keys(DOWN, DOWN, FIRE);
      assertEquals("储存成功", GameScreen.menuLines[0]);
      frames(8);
      press(FIRE);
      assertTrue(waitPlay());
      saved = state();
      game.money = 3;
      Config.vars[5] = 0;
      GameScreen.petList.removeAt(1);
      GameScreen.itemBag.remove(0);
      hold(DOWN, 5);
      try {
         RecordStore.deleteRecordStore("jlwg0");
      } catch (Exception e) {
      }
   }

   /** Everything a save must bring back, as one string. */
   static String state() {
      Actor hero = GameScreen.heroActor;
      String s = game.mapName + hero.posX + "," + hero.posY + "," + hero.direction + " $" + game.money + " v"
            + Config.vars[5] + GameScreen.taskText;
      for (int i = 0; i < GameScreen.petList.size(); i++) {
         Pet p = GameScreen.petList.get(i);
         s += " pet" + p.getSpecies() + p.getName() + p.getMaxHp() + "/" + p.getMaxMp() + "/" + p.getSoul();
         for (int k = 0; k < 14; k++) {
            s += "," + p.getStat(k);
         }
         for (int k = 0; k < p.getSkills().length; k++) {
            s += ";" + p.getSkill(k);
         }
      }
      for (int i = 0; i < ItemBag.count(); i++) {
         s += " " + GameScreen.itemBag.getId(i) + "x" + GameScreen.itemBag.getCount(i);
      }
      return s;
   }

   /** In the load menu: the emptied slot 0 loads nothing, slot 1 loads the save. */
   static void load() throws Exception {
      assertEquals("自动: 没有存档", game.choiceMenu.items[0]);
      assertEquals("记录:  新手村", game.choiceMenu.items[1]);
      press(FIRE);
      assertEquals(5, GameScreen.sceneState);
      keys(DOWN, FIRE);
      assertTrue(waitPlay());
      assertEquals(saved, state());
      // facing the merchant again: fire talks to him
      press(FIRE);
      assertEquals(7, GameScreen.sceneState);
   }

   /** Game menu, system page, entry n. */
   static void system(int n) throws Exception {
      keys(SOFT_LEFT, LEFT);
      while (MainMenuTest.entry() != n) {
         press(DOWN);
      }
      press(FIRE);
   }

   @Test
   public void loadFromMainMenu() throws Exception {
      saveThenPlayOn();
      system(4);
      press(FIRE);
      assertTrue(waitScene(1));
      frames(40);
      MainMenuTest.select(1);
      press(FIRE);
      load();
   }

   @Test
   public void loadFromSystemPage() throws Exception {
      saveThenPlayOn();
      system(1);
      load();
   }
}
