package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The story's end, shown from the main menu once it is finished: the ending text rises over the
 * cover art into the middle of the screen. Back is handled by GameScreen.
 */
public class EndScene {
   static final String[] TEXT = {"\u6700\u540e\u7684\u5f3a\u654c\u5012\u4e0b\u4e86\uff0c",
         "\u5c0f\u9547\u53c8\u6062\u590d\u4e86\u5e73\u9759\u3002", "",
         "\u4f60\u548c\u4f60\u7684\u5ba0\u7269\u4f19\u4f34\u4eec\uff0c",
         "\u5c06\u7ee7\u7eed\u65b0\u7684\u65c5\u7a0b\u2026\u2026", "",
         "\u2014\u2014 \u5168\u5267\u7ec8 \u2014\u2014", "", "\u611f\u8c22\u6e38\u73a9\uff01"};
   static final int LINE = GameScreen.fontHeight + 6;
   // GameScreen dropped its cover before this; it comes back as the backdrop here.
   Image backdrop = GameScreen.loadImage("cg_3", 3, null);
   // where the text's top stops, with the block centred
   final int stop = 320 - TEXT.length * LINE >> 1;
   int offset = 320;

   /**
    * Runs only on frames with a key down: a key shows the whole text at once.
    */
   void update() {
      offset = stop;
   }

   void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(backdrop, 0, 2, 0);
      if (offset > stop) {
         offset--;
      }
      for (int i = 0; i < TEXT.length; i++) {
         GameScreen.drawOutlinedText(g, TEXT[i], 120 - GameScreen.font.stringWidth(TEXT[i]) / 2,
               offset + i * LINE, 0, 0xffffff);
      }
      g.setClip(0, 0, 240, 320);
   }

   void release() {
      backdrop = null;
   }
}
