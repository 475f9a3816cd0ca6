package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map: a back layer under the actors, a front layer over them and a passability layer.
 * Loaded from a plain UTF-8 text resource (header: sheet name, tile width, tile height, columns,
 * rows; then rows lines each of back tiles, front tiles (-1 none) and passability (0 walkable)).
 */
public class TileMap {
   int tileWidth;
   int tileHeight;
   int columns;
   int rows;
   int pixelWidth;
   int pixelHeight;
   // frames of shake left; GameScreen counts it down while shaking
   int shakeTicks;
   private int viewW;
   private int viewH;
   private int viewX;
   private int viewY;
   private Image sheet;
   private int sheetColumns;
   // the three layers one after another, each row-major
   private short[] cells;
   private String text;
   private int pos;

   TileMap(int viewW, int viewH) {
      this.viewW = viewW;
      this.viewH = viewH;
   }

   // the flag is true at both call sites; nothing found depends on it
   void load(String path, boolean unused) {
      try {
         text = new String(Util.readAll(getClass().getResourceAsStream(path)), "UTF-8");
         pos = 0;
         String sheetName = token();
         tileWidth = Integer.parseInt(token());
         tileHeight = Integer.parseInt(token());
         columns = Integer.parseInt(token());
         rows = Integer.parseInt(token());
         // after the header every token is a number, so line breaks need no separate handling
         cells = new short[3 * columns * rows];
         for (int i = 0; i < cells.length; i++) {
            cells[i] = (short) Integer.parseInt(token());
         }
         text = null;
         pixelWidth = columns * tileWidth;
         pixelHeight = rows * tileHeight;
         sheet = GameScreen.loadImage(sheetName, 2, null);
         sheetColumns = sheet.getWidth() / tileWidth;
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   // next run of characters above the space, skipping blanks and line ends
   private String token() {
      while (text.charAt(pos) <= ' ') {
         pos++;
      }
      int start = pos;
      while (pos < text.length() && text.charAt(pos) > ' ') {
         pos++;
      }
      return text.substring(start, pos);
   }

   void release() {
      sheet = null;
      cells = null;
   }

   // x, y: the view's top-left in map pixels
   void setView(int x, int y) {
      viewX = x;
      viewY = y;
   }

   void drawBack(Graphics g, int x, int y) {
      drawLayer(g, x, y, 0);
   }

   void drawFront(Graphics g, int x, int y) {
      drawLayer(g, x, y, columns * rows);
   }

   // draws only the tiles in view; a shake moves the layer 3 px one way and back on alternate frames
   private void drawLayer(Graphics g, int x, int y, int base) {
      if (shakeTicks > 0) {
         int d = (shakeTicks & 1) == 0 ? 3 : -3;
         x += d;
         y += d;
      }
      for (int r = viewY / tileHeight; r < rows && r * tileHeight < viewY + viewH; r++) {
         for (int c = viewX / tileWidth; c < columns && c * tileWidth < viewX + viewW; c++) {
            int t = cells[base + r * columns + c];
            if (t >= 0) {
               Util.drawImagePart(g, sheet, t % sheetColumns * tileWidth, t / sheetColumns * tileHeight, tileWidth,
                     tileHeight, 0, x + c * tileWidth - viewX, y + r * tileHeight - viewY);
            }
         }
      }
   }

   // px, py in map pixels; outside the map is blocked
   boolean isWalkable(int px, int py) {
      return px >= 0 && py >= 0 && isPassable(px / tileWidth, py / tileHeight);
   }

   // col, row in tiles; outside the map is blocked
   boolean isPassable(int col, int row) {
      return col >= 0 && row >= 0 && col < columns && row < rows && cells[2 * columns * rows + row * columns + col] == 0;
   }
}
