package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** PackBits and AnimationSet reading the shipped animations. */
public class PackedAnimationTest extends PhoneTest {
   @Test
   public void unpack() {
      byte[] packed = {2, 'a', 'b', 'c', -3, 'x', -128, 0, 'y'};
      assertEquals("abcxxxxy", new String(StreamUtil.unpack(packed)));
   }

   @Test
   public void shippedAnimations() throws Exception {
      phone();
      AnimationSet actor = AnimationSet.loadFromResource("/action/actor0.act", new Image[1]);
      // idle and walk for four directions; piece 0's bounds are the collision box
      assertEquals(8, actor.sequenceCount);
      assertEquals(15, actor.pieces[0].bounds.width);
      assertEquals(15, actor.pieces[0].bounds.height);
      // the title: two sweeps, then one mark for each of the seven entries
      AnimationSet title = AnimationSet.loadFromResource("/action/cg_jingling1.act", new Image[1]);
      assertEquals(9, title.sequenceCount);
      AnimationSet[] all = {actor, title};
      for (int a = 0; a < all.length; a++) {
         for (int s = 0; s < all[a].sequenceCount; s++) {
            Sequence seq = all[a].sequences[s];
            assertTrue(seq.count > 0);
            for (int k = 0; k < seq.count; k++) {
               Action piece = all[a].pieces[seq.pieceIndices[k]];
               for (int p = 0; p < piece.count; p++) {
                  assertTrue(piece.frameIndices[p] < all[a].frameCounts[piece.imageIndices[p]]);
               }
            }
         }
      }
      assertNull("image count must match", AnimationSet.loadFromResource("/action/actor0.act", new Image[2]));
   }
}
