package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers for resources, random numbers, text and drawing on the 240x320 screen.
 */
public class Util {
   static int drawAnchor = Graphics.TOP | Graphics.LEFT;

   // glyph order of a digit strip image
   private static final String GLYPHS = "0123456789/+-";

   static void logError(Exception e) {
      e.printStackTrace();
   }

   static void collectGarbage() {
      System.gc();
   }

   /**
    * A missing resource arrives as null and throws here; the callers catch it.
    */
   static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int n;
      while ((n = in.read(buf)) != -1) {
         out.write(buf, 0, n);
      }
      in.close();
      return out.toByteArray();
   }

   static int random(int n) {
      // callers pass counts minus one and values that can fall to 0 or below
      if (n <= 0) {
         return 0;
      }
      return Formulas.random.nextInt(n);
   }

   // lo <= result < hi
   static int randomBetween(int lo, int hi) {
      return lo + random(hi - lo);
   }

   static String replace(String s, String from, String to) {
      StringBuffer out = new StringBuffer();
      int start = 0;
      int i;
      while ((i = s.indexOf(from, start)) >= 0) {
         out.append(s.substring(start, i)).append(to);
         start = i + from.length();
      }
      return out.append(s.substring(start)).toString();
   }

   // n separators give n + 1 parts
   static String[] split(String s, char sep) {
      Vector parts = new Vector();
      int start = 0;
      int i;
      while ((i = s.indexOf(sep, start)) >= 0) {
         parts.addElement(s.substring(start, i));
         start = i + 1;
      }
      parts.addElement(s.substring(start));
      return toArray(parts);
   }

   static String[] toLines(String s) {
      return split(s, '\n');
   }

   /**
    * Breaks at '\n' and before a character that would pass width; the texts are Chinese, so any
    * character may start a line. A closing '\n' adds no empty line.
    */
   static String[] wrapText(String s, int width, Font font) {
      Vector lines = new Vector();
      int start = 0;
      int w = 0;
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c == '\n') {
            lines.addElement(s.substring(start, i));
            start = i + 1;
            w = 0;
         } else {
            w += font.charWidth(c);
            if (w > width && i > start) {
               lines.addElement(s.substring(start, i));
               start = i;
               w = font.charWidth(c);
            }
         }
      }
      if (start < s.length()) {
         lines.addElement(s.substring(start));
      }
      return toArray(lines);
   }

   private static String[] toArray(Vector v) {
      String[] a = new String[v.size()];
      v.copyInto(a);
      return a;
   }

   static void resetClip(Graphics g) {
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Resets the clip first: the status page calls it right after drawing through a 10x13 clip.
    */
   static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
      resetClip(g);
      g.drawImage(img, x, y, anchor);
   }

   static void drawImagePart(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y) {
      g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Sprite transform codes 0..7 reflected horizontally: 0 and 2, 1 and 3, 4 and 5, 6 and 7 swap.
    */
   static int mirrorTransform(int t) {
      return t < 4 ? t ^ 2 : t ^ 1;
   }

   /**
    * Draws text in glyphs of a digit strip (GLYPHS order, glyphW wide, full image height), gap px
    * apart (all callers pass 0). The clip is reset first: the battle screen draws the numbers on
    * bars it has just drawn through a clip as wide as the bar's fill.
    */
   static void drawNumber(Graphics g, Image digits, String text, int x, int y, int glyphW, int gap) {
      resetClip(g);
      for (int i = 0; i < text.length(); i++) {
         int k = GLYPHS.indexOf(text.charAt(i));
         if (k >= 0) {
            g.drawRegion(digits, k * glyphW, 0, glyphW, digits.getHeight(), 0, x + i * (glyphW + gap), y,
                  Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   static Image loadImage(String path) throws IOException {
      byte[] png = readAll(Util.class.getResourceAsStream(path));
      return Image.createImage(png, 0, png.length);
   }

   /**
    * The .pt resource is the data of a PLTE chunk: it replaces the PNG's own PLTE data, with the
    * chunk length and CRC rewritten, before decoding. A PNG without PLTE throws (caller catches).
    */
   static Image loadImage(String path, String palettePath) throws IOException {
      byte[] png = readAll(Util.class.getResourceAsStream(path));
      byte[] pal = readAll(Util.class.getResourceAsStream(palettePath));
      // chunks after the 8-byte signature: 4 length, 4 type, data, 4 CRC
      int p = 8;
      while (png[p + 4] != 'P' || png[p + 5] != 'L' || png[p + 6] != 'T' || png[p + 7] != 'E') {
         p += 12 + getInt(png, p);
      }
      int end = p + 12 + getInt(png, p);
      byte[] out = new byte[p + 12 + pal.length + png.length - end];
      System.arraycopy(png, 0, out, 0, p + 8);
      putInt(out, p, pal.length);
      System.arraycopy(pal, 0, out, p + 8, pal.length);
      putInt(out, p + 8 + pal.length, crc32(out, p + 4, 4 + pal.length));
      System.arraycopy(png, end, out, p + 12 + pal.length, png.length - end);
      return Image.createImage(out, 0, out.length);
   }

   private static int getInt(byte[] b, int i) {
      return (b[i] & 255) << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | b[i + 3] & 255;
   }

   private static void putInt(byte[] b, int i, int v) {
      b[i] = (byte) (v >> 24);
      b[i + 1] = (byte) (v >> 16);
      b[i + 2] = (byte) (v >> 8);
      b[i + 3] = (byte) v;
   }

   // PNG's CRC-32 (reflected polynomial 0xEDB88320), bit by bit: CLDC has no java.util.zip
   private static int crc32(byte[] b, int off, int len) {
      int c = -1;
      for (int i = off; i < off + len; i++) {
         c ^= b[i] & 255;
         for (int k = 0; k < 8; k++) {
            c = c >>> 1 ^ (0xEDB88320 & -(c & 1));
         }
      }
      return ~c;
   }
}
