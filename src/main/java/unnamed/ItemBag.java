package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The inventory: one ItemCount stack (at most 99) per item type, in the order first gained. The
 * menus and the shop address stacks by slot; the battle lists hold item type ids instead, which
 * stay valid when useItem empties a stack. item.tbd fields: 0 type id, 1 use type (1 soul stone,
 * 2 medicine, 3 battle tool), 2 effect (0 HP, 1 MP, 2 both, 3 revive, 4 cure, 7 catch, 8 bait),
 * 3 price, 4 HP amount (a soul stone's soul value), 5 MP amount.
 */
public class ItemBag {
   private static ItemBag instance;
   private static Vector stacks = new Vector();

   public static ItemBag getInstance() {
      if (instance == null) {
         instance = new ItemBag();
      }
      return instance;
   }

   public static int count() {
      return stacks.size();
   }

   private ItemCount stack(int slot) {
      return (ItemCount) stacks.elementAt(slot);
   }

   private ItemCount find(int id) {
      for (int i = 0; i < stacks.size(); i++) {
         if (stack(i).getTypeId() == id) {
            return stack(i);
         }
      }
      return null;
   }

   public void remove(int slot) {
      stacks.removeElementAt(slot);
   }

   /**
    * Returns 1 when added; 0, adding nothing, when the stack would pass 99, so the shop can
    * refuse before it takes the money.
    */
   public int add(int id, int n) {
      ItemCount s = find(id);
      if ((s == null ? 0 : s.getCount()) + n > 99) {
         return 0;
      }
      if (s == null) {
         stacks.addElement(new ItemCount(id, n));
      } else {
         s.add(n);
      }
      return 1;
   }

   public int getId(int slot) {
      return stack(slot).getTypeId();
   }

   public int getCount(int slot) {
      return stack(slot).getCount();
   }

   // Takes n from a stack, dropping it once empty.
   private void take(ItemCount s, int n) {
      for (int i = 0; i < n; i++) {
         s.decrement();
      }
      if (s.isEmpty()) {
         stacks.removeElement(s);
      }
   }

   // The shop buys back at half the price, per item as ShopScene lists it.
   public int sell(int slot, short n) {
      ItemCount s = stack(slot);
      take(s, n);
      return n * (s.getStat(ShopScene.PRICE) / 2);
   }

   /**
    * Uses n items of a slot on a pet from the game menu. A soul stone gives its soul value; the
    * others add their HP and MP amounts up to the maxima, and only a revive lifts a pet at 0 HP.
    */
   public void use(int slot, int n, Pet pet) {
      ItemCount s = stack(slot);
      if (s.getStat(1) == 1) {
         pet.setSoul(s.getStat(4));
      } else if (reaches(slot, pet)) {
         pet.setStat(0, Math.min(pet.getMaxHp(), pet.getStat(0) + n * s.getStat(4)));
         pet.setStat(1, Math.min(pet.getMaxMp(), pet.getStat(1) + n * s.getStat(5)));
      }
      take(s, n);
   }

   // Only a revive (effect 3) reaches a pet at 0 HP.
   boolean reaches(int slot, Pet pet) {
      return pet.getStat(0) > 0 || stack(slot).getStat(2) == 3;
   }

   public int getUseType(int slot, int field) {
      return stack(slot).getStat(field);
   }

   // Kind 1 battle medicine, 2 bait, 3 capture balls, 0 everything.
   private static boolean isKind(int id, int kind) {
      int use = GameScreen.itemValue(id, 1);
      int effect = GameScreen.itemValue(id, 2);
      switch (kind) {
         case 1:
            return use == 2;
         case 2:
            return use == 3 && effect == 8;
         case 3:
            return use == 3 && effect == 7;
      }
      return true;
   }

   // Type ids of the stacks of one kind, in bag order.
   public int[] getItemsOfKind(int kind) {
      Vector ids = new Vector();
      for (int i = 0; i < stacks.size(); i++) {
         if (isKind(getId(i), kind)) {
            ids.addElement(new Integer(getId(i)));
         }
      }
      int[] result = new int[ids.size()];
      for (int i = 0; i < result.length; i++) {
         result[i] = ((Integer) ids.elementAt(i)).intValue();
      }
      return result;
   }

   public int getItemAttr(int id, int field) {
      return GameScreen.itemValue(id, field);
   }

   public String getItemName(int id) {
      return GameScreen.itemNames[id];
   }

   // Field 0 is the type id; balls (17..19) and baits (24..26) take their grade from it.
   public int getItemValue(int id) {
      return GameScreen.itemValue(id, 0);
   }

   public void useItem(int id) {
      take(find(id), 1);
   }

   // One 20-px row (slotHeight + 2) per stack of the kind, as the menus' cursors step.
   public void draw(Graphics g, int x, int y, byte kind) {
      for (int i = 0; i < stacks.size(); i++) {
         if (isKind(getId(i), kind)) {
            stack(i).draw(g, x, y);
            y += GameScreen.slotHeight + 2;
         }
      }
   }

   public String getDescription(int slot) {
      return stack(slot).getDescription();
   }
}
