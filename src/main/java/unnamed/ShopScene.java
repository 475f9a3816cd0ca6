package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The shop's menus: main menu (shop, pet storage, save), then buy or sell, or deposit or
 * withdraw, then the list. GameScreen runs the trades in onMenuSelect; this builds the menus and
 * what they list.
 */
public class ShopScene {
   // Item table field holding the buy price; 0 means the shop does not sell it. Selling pays half.
   static final int PRICE = 3;
   // Set while the amount box is open over the list; Menu then steers tradeAmount.
   static boolean inputActive;
   static Image signImage;
   GameScreen game;
   // -1 main menu, 0 items, 1 pet storage
   int mode = -1;
   // 0 buy or deposit, 1 sell or withdraw
   int action;
   int selectedIndex;
   Menu mainMenu;
   Menu actionMenu;
   Menu listMenu;
   // Never opened: a list confirm goes straight to the amount box. GameScreen still reads it.
   Menu popupMenu;

   ShopScene(GameScreen game) {
      this.game = game;
      Menu.screen = game;
   }

   /**
    * Opens the shop at its main menu: the script's shop command and the back key both land here.
    */
   void backToMain() {
      mode = -1;
      if (mainMenu == null) {
         mainMenu = centred(GameScreen.shopNames);
      }
      mainMenu.show();
      GameScreen.sceneState = 16;
   }

   void openActionMenu() {
      if (mode == 1) {
         // storage lives in its own record store, shared by both save slots
         game.loadStoredPets();
      }
      actionMenu = centred(mode == 0 ? GameScreen.shopModes : GameScreen.storageModes);
   }

   /**
    * Lists what the chosen action works on. For items it also fills shopItemIds and itemPrices
    * row by row, which the trade, the amount box and the tooltip read.
    */
   void openItemList() {
      Vector labels = new Vector();
      if (mode == 0 && action == 0) {
         for (int id = 0; id < game.itemCount; id++) {
            int price = GameScreen.itemTable[id][PRICE];
            if (price > 0) {
               addItem(labels, id, price, GameScreen.itemNames[id] + " " + price + "\u5143");
            }
         }
      } else if (mode == 0) {
         for (int slot = 0; slot < ItemBag.count(); slot++) {
            int id = GameScreen.itemBag.getId(slot);
            addItem(labels, id, GameScreen.itemTable[id][PRICE] / 2,
                  GameScreen.itemNames[id] + " X" + GameScreen.itemBag.getCount(slot));
         }
      } else if (action == 0) {
         for (int i = 0; i < GameScreen.petList.size(); i++) {
            labels.addElement(petLabel(GameScreen.petList.get(i)));
         }
      } else {
         for (int i = 0; i < GameScreen.storedPets.length && GameScreen.storedPets[i] != null; i++) {
            labels.addElement(petLabel(GameScreen.storedPets[i]));
         }
      }
      String[] items = new String[labels.size()];
      labels.copyInto(items);
      int rows = items.length < 1 ? 1 : items.length > 8 ? 8 : items.length;
      listMenu = new Menu(null, items, GameScreen.panelX, 20, rows, 1, GameScreen.panelWidth);
      listMenu.build();
      listMenu.show();
      game.tooltip = null;
      if (mode == 0 && items.length > 0) {
         game.showTooltip(3, 0);
      }
      GameScreen.sceneState = 18;
   }

   private void addItem(Vector labels, int id, int price, String label) {
      GameScreen.shopItemIds[labels.size()] = (byte) id;
      GameScreen.itemPrices[labels.size()] = price;
      labels.addElement(label);
   }

   private String petLabel(Pet pet) {
      return pet.getName() + " " + pet.getStat(10) + "\u7ea7";
   }

   private Menu centred(String[] labels) {
      Menu menu = new Menu(null, labels, 0, 0, labels.length, 1, 100);
      menu.alignCenter();
      menu.build();
      menu.show();
      return menu;
   }
}
