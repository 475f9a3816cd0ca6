/*
 * Holds one inventory stack: a type id that indexes GameScreen's item tables, and a count that add
 * caps at 99.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemCount {
    private int typeId;
    private int count;

    public ItemCount(int itemType, int itemCount) {
        this.typeId = itemType;
        this.count = itemCount;
    }

    public short getStat(int statIndex) {
        return GameScreen.itemTable[this.typeId][statIndex];
    }

    public String getName() {
        return GameScreen.itemNames[this.typeId];
    }

    public String getDescription() {
        return GameScreen.itemDescriptions[this.typeId];
    }

    public synchronized int getCount() {
        return this.count;
    }

    public synchronized void decrement() {
        this.count--;
    }

    /**
     * Zero and negative counts both count as empty.
     */
    public boolean isEmpty() {
        if (this.count > 0)
            return false;
        else
            return true;
    }

    /**
     * Returns the amount past 99, or -1 when the total stays below 99. A count of 95 plus 10
     * returns 6 and 95 plus 4 returns 0; in both cases the count ends at 99.
     */
    public synchronized int add(int extra) {
        this.count += extra;
        if (this.count >= 99) {
            int result = this.count - 99;
            this.count = 99;
            return result;
        }
        return -1;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void draw(Graphics g2d, int x, int y) {
        g2d.setColor(0);
        g2d.drawString(GameScreen.itemNames[this.typeId], x, y, 0);
        // The count is drawn six slot widths to the right of the item name.
        g2d.drawString(new StringBuffer().append(this.count).append("").toString(), (x + (GameScreen.slotWidth * 6)), y, 0);
    }
}
