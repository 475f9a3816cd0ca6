package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a box under the shop list. Text longer than the box moves up a line at a time and
 * starts over after its last line has been shown.
 */
public class Tooltip {
   String[] lines;
   int width;
   int height;
   int lineHeight;
   int first;
   int tick;

   Tooltip(String text, int width, int height, int lineHeight, int unused, Font font) {
      lines = Util.wrapText(text, width - 8, font);
      this.width = width;
      this.height = height;
      this.lineHeight = lineHeight;
   }

   /**
    * Called every frame; about one line a second at the 40 ms frame delay.
    */
   void update() {
      int visible = (height - 4) / lineHeight;
      if (lines.length > visible && ++tick % 25 == 0) {
         first = first + visible < lines.length ? first + 1 : 0;
      }
   }

   /**
    * outline and color as in GameScreen.drawOutlinedText.
    */
   void draw(Graphics g, int x, int y, int outline, int color) {
      g.setClip(0, 0, 240, 320);
      Menu.box(g, x, y, width, height);
      for (int i = first; i < lines.length && (i - first + 1) * lineHeight <= height - 4; i++) {
         GameScreen.drawOutlinedText(g, lines[i], x + 4, y + 2 + (i - first) * lineHeight, outline, color);
      }
      g.setClip(0, 0, 240, 320);
   }
}
