package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of text entries in a box, or (textBox) the message box that types its lines out.
 * Confirm and cursor moves go to GameScreen.onMenuSelect: option 0 confirm, 1 to 4 up, down,
 * left, right, with value the entry under the cursor.
 */
public class Menu {
   static final int ROW = GameScreen.fontHeight + 4;
   // Amount change for options 1..4 while the shop's amount box is open.
   static final int[] AMOUNT_STEPS = {0, 1, -1, -10, 10};
   // No GameScreen is passed in; ShopScene's constructor, run by GameScreen's, sets this.
   static GameScreen screen;
   String[] items;
   int x;
   int y;
   int rows;
   int cols;
   int width;
   int height;
   int selected;
   int top;
   int revealed;
   int typed;
   int total;
   boolean popup;
   boolean fullScreen;
   boolean showIndex;
   boolean textBox;
   boolean typing;

   /**
    * rows is the number of visible rows; longer lists scroll with the cursor.
    */
   Menu(Object unused, String[] items, int x, int y, int rows, int cols, int width) {
      this.items = items;
      this.x = x;
      this.y = y;
      this.rows = rows;
      this.cols = cols;
      this.width = width;
      height = rows * ROW + 8;
      revealed = rows;
   }

   /**
    * Puts the cursor on the first entry; a message box starts typing from the first character.
    */
   void build() {
      selected = 0;
      top = 0;
      typed = 0;
      total = 0;
      for (int i = 0; i < items.length; i++) {
         total += items[i].length();
      }
   }

   /**
    * Shown again after a sub-screen: the rows unfold one per frame.
    */
   void show() {
      revealed = 0;
   }

   void alignCenter() {
      x = 240 - width >> 1;
      y = 320 - height >> 1;
   }

   int getSelected() {
      return selected;
   }

   /**
    * Runs only on frames with a key down. Back is left to the caller, which tests it after this.
    */
   void handleInput() {
      int option;
      if (GameScreen.isUpKey()) {
         option = 1;
      } else if (GameScreen.isDownKey()) {
         option = 2;
      } else if (GameScreen.isLeftKey()) {
         option = 3;
      } else if (GameScreen.isRightKey()) {
         option = 4;
      } else {
         // an empty list (nothing to sell or withdraw) has nothing to confirm
         if (GameScreen.isFireKey() && items.length > 0) {
            screen.onMenuSelect(this, 0, selected);
         }
         return;
      }
      if (ShopScene.inputActive && this == screen.shopScene.listMenu) {
         // The amount box is open over the list: up and down step by 1, left and right by 10.
         int amount = GameScreen.tradeAmount + AMOUNT_STEPS[option];
         GameScreen.tradeAmount = (short) (amount < 1 ? 1 : amount > 99 ? 99 : amount);
         return;
      }
      if (items.length == 0) {
         return;
      }
      // up and down move a whole row, left and right one entry; both wrap
      int step = option == 1 ? -cols : option == 2 ? cols : option == 3 ? -1 : 1;
      selected = (selected + step + items.length) % items.length;
      screen.onMenuSelect(this, option, selected);
   }

   void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      if (fullScreen) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
      }
      // a popup sits centred across the page it opens over
      int left = popup ? 240 - width >> 1 : x;
      box(g, left, y, width, height);
      if (textBox) {
         if (typed < total) {
            typed += 2;
         }
         typing = typed < total;
         int remaining = typed;
         for (int i = 0; i < items.length && remaining > 0; i++) {
            int n = Math.min(items[i].length(), remaining);
            g.drawString(items[i].substring(0, n), left + 6, y + 6 + i * ROW, 20);
            remaining -= n;
         }
         return;
      }
      if (revealed < rows) {
         revealed++;
      }
      // scroll so the cursor's row is in view
      int row = selected / cols;
      if (row < top) {
         top = row;
      }
      if (row >= top + rows) {
         top = row - rows + 1;
      }
      int columnWidth = width / cols;
      for (int i = top * cols; i < items.length && i < (top + revealed) * cols; i++) {
         int cx = left + 4 + i % cols * columnWidth;
         int cy = y + 4 + (i / cols - top) * ROW;
         if (i == selected) {
            g.setColor(0xffffff);
            g.fillRect(cx, cy, columnWidth - 8, ROW);
         }
         g.setColor(0);
         g.drawString(showIndex ? i + 1 + "." + items[i] : items[i], cx + 2, cy + 2, 20);
      }
   }

   /**
    * Plain box in the dialog panel's colour; drawPanel's corner art only fits a few heights.
    */
   static void box(Graphics g, int x, int y, int width, int height) {
      g.setColor(16751291);
      g.fillRect(x, y, width, height);
      g.setColor(0);
      g.drawRect(x, y, width - 1, height - 1);
   }
}
