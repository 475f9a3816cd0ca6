package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something the battle screen plays an animation for: a fighter (BattleUnit) or a skill effect
 * (Skill). BattleScreen advances frameIndex itself and sets actionDone when an attack animation
 * has run through, so paint only draws.
 */
public class Unit {
   int unitIndex;
   int posX;
   int posY;
   AnimationSet animation;
   int frameIndex;
   byte actionIndex;
   int elapsed;
   String sheetPath;
   boolean actionDone;
   boolean hideWhenDone;

   Unit(int index) {
      unitIndex = index;
   }

   // images is one string of ';'-separated image names, as the data tables keep them.
   void loadImages(String anim, String images) {
      animation = GameScreen.loadAnimation(anim, Util.split(images, ';'), null);
   }

   // variant picks a later sequence of the same animation; drawFrame clamps it to the last one.
   void paint(Graphics g, int variant) {
      animation.drawFrame(g, actionIndex + variant, frameIndex, posX, posY, false);
   }
}
