package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One skill in battle: its numbers from BattleScreen.levelTable (skill.tbd fields 1..6; 1 element,
 * 2 power, 3 MP cost) and its effect animation. Id -1 is an empty slot with no animation.
 */
public class Skill extends Unit {

   Skill(int id, int unused) {
      super(id);
      if (id != -1) {
         loadImages(SkillData.animNames[id], SkillData.imageNames[id]);
      }
   }

   int getAttr(int k) {
      return BattleScreen.lookupLevel(unitIndex, k);
   }

   String getName() {
      return SkillData.names[unitIndex];
   }

   // Only the images go: the animation stays cached and loadAnimation reloads them on reuse.
   void release() {
      if (animation != null) {
         animation.releaseImages();
      }
   }

   // The effect is drawn on the target, so it takes the target's position.
   void paint(Graphics g, int variant, int x, int y) {
      posX = x;
      posY = y;
      paint(g, variant);
   }
}
