package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A figure on the map: the hero, an NPC or an enemy. Its AnimationSet plays sequences 0..3 idle
 * and 4..7 walking, facing up, down, left, right (directions 0..3). Piece 0's bounds is the box
 * used for collision, depth and culling; posX/posY is its top-left in map pixels.
 */
public class Actor {
   // one step per frame at 25 fps: a quarter of a 16-px tile
   static final int STEP = 4;
   // how close the hero must be, on both axes, before an enemy may chase
   static final int RANGE = 80;

   // sprite records from /sprite.tbd, filled by GameScreen.loadSprites
   static String[] names;
   static String[] animNames;
   static String[] imageNames;
   static byte[] kinds;
   // GameScreen clears it when a walk or scroll ends; nothing sets it (scripts wait in state 0)
   static boolean waiting;

   AnimationSet sprite;
   int actorId;
   String name;
   String script;
   int type;
   long fleeTime;
   long pauseTime;
   boolean moving;
   boolean scripted;
   int stepCount;
   int stepTotal;
   int scriptDirection;
   boolean engaged;
   int chaseTick;
   int chaseInterval;
   int wanderInterval;
   int wanderCounter;
   int posX;
   int posY;
   int width;
   int height;
   int offsetX;
   int offsetY;
   byte direction;
   int requestedDirection;
   int taskMark;
   int boundX;
   int boundY;
   int boundWidth;
   int boundHeight;
   // sequence playing, its step and the draws spent on that step
   private int sequence;
   private int frame;
   private int ticks;

   Actor(int actorId) {
      this.actorId = actorId;
      name = names[actorId];
      type = kinds[actorId];
      sprite = GameScreen.loadAnimation(animNames[actorId], Util.split(imageNames[actorId], ';'), null);
      width = sprite.pieces[0].bounds.width;
      height = sprite.pieces[0].bounds.height;
      turn(1);
   }

   void turn(int dir) {
      direction = (byte) dir;
      offsetX = dir == 2 ? -STEP : dir == 3 ? STEP : 0;
      offsetY = dir == 0 ? -STEP : dir == 1 ? STEP : 0;
   }

   // the caller has already checked the way with canMove
   void step() {
      posX += offsetX;
      posY += offsetY;
      moving = true;
   }

   boolean isNear(Actor a) {
      return Math.abs(a.posX - posX) < RANGE && Math.abs(a.posY - posY) < RANGE;
   }

   // it sees only what lies on the side it faces
   boolean canSee(Actor a) {
      int d = direction < 2 ? a.posY - posY : a.posX - posX;
      return direction % 2 == 0 ? d <= 0 : d >= 0;
   }

   // x, y is the target in screen terms; walk along the longer axis so the walk animation fits
   void moveToward(int x, int y) {
      int dx = x - (posX + GameScreen.cameraX + width / 2);
      int dy = y - (posY + GameScreen.cameraY + height / 2);
      turn(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 1 : 0));
   }

   // -1 (no slide found) keeps walking the way it faces
   void playWalk(int dir) {
      play((dir < 0 ? direction : dir) + 4);
   }

   void playIdle(int dir) {
      play(dir);
   }

   // restart only on a change, so a held walk keeps animating
   private void play(int s) {
      if (s != sequence) {
         sequence = s;
         frame = 0;
         ticks = 0;
      }
   }

   // the hero faces dir, so this actor turns to the opposite one (0<->1, 2<->3)
   void faceOpposite(int heroDir) {
      turn(heroDir ^ 1);
   }

   // the same rule GameScreen applies when the hero talks to an actor
   boolean turnsOnTalk() {
      return actorId != 23 && type != 9;
   }

   // animations are shared through GameScreen's cache; the hero's must keep its images
   void release() {
      if (sprite != GameScreen.heroActor.sprite) {
         sprite.releaseImages();
      }
      sprite = null;
   }

   // each step shows for its delay in draws, then the sequence loops
   void draw(Graphics g, int sx, int sy) {
      Sequence s = sprite.sequences[sequence];
      sprite.drawFrame(g, sequence, frame, sx, sy, false);
      if (++ticks >= s.delays[frame]) {
         ticks = 0;
         frame = (frame + 1) % s.count;
      }
   }

   boolean overlaps(Actor a) {
      return overlaps(a.posX, a.posY, a.width, a.height);
   }

   boolean overlaps(int x, int y, int w, int h) {
      return x < posX + width && posX < x + w && y < posY + height && posY < y + h;
   }
}
