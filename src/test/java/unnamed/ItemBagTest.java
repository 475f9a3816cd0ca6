/*
 * Empties the bag, then checks item 0's stack: filling it to 99 succeeds and one more add returns
 * 0. Selling pays half the table price, and medicine heals by the table amount but not past max
 * HP. Selling the rest removes the slot.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Stacks of at most 99, selling at half price, medicine on a pet. */
public class ItemBagTest extends PhoneTest {
   @Test
   public void stackSellUse() throws Exception {
      mainMenu();
      ItemBag bag = ItemBag.getInstance();
      while (ItemBag.count() > 0) {
         bag.remove(0);
      }
      // item 0 is the small HP medicine
      assertEquals(1, bag.add(0, 98));
      assertEquals(1, bag.add(0, 1));
      assertEquals("over 99 is refused", 0, bag.add(0, 1));
      assertEquals(99, bag.getCount(0));
      // Half the price is rounded down per item before it is multiplied by the 3 sold.
      assertEquals(3 * (GameScreen.itemValue(0, 3) / 2), bag.sell(0, (short) 3));
      assertEquals(96, bag.getCount(0));
      Pet pet = new Pet(0, 0, 30, 0, 0, 1);
      pet.setStat(0, 1);
      bag.use(0, 1, pet);
      assertEquals(1 + GameScreen.itemValue(0, 4), pet.getStat(0));
      pet.setStat(0, pet.getMaxHp() - 1);
      bag.use(0, 1, pet);
      assertEquals(pet.getMaxHp(), pet.getStat(0));
      assertEquals(94, bag.getCount(0));
      bag.sell(0, (short) 94);
      assertEquals("an empty stack goes", 0, ItemBag.count());
   }
}
