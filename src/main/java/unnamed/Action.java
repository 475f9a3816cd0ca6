package unnamed;

/**
 * One piece of an animation: count image parts, each an image frame drawn with a transform at an
 * offset. AnimationSet.readFrom fills it; bounds is allocated here because readFrom writes into it.
 */
public class Action {
   int count;
   byte[] imageIndices;
   short[] frameIndices;
   byte[] transforms;
   short[] offsetX;
   short[] offsetY;
   Frame[] hitBoxes;
   Frame[] hurtBoxes;
   Frame bounds = new Frame();

   Action(int n) {
      count = n;
      imageIndices = new byte[n];
      frameIndices = new short[n];
      transforms = new byte[n];
      offsetX = new short[n];
      offsetY = new short[n];
   }
}
