package unnamed;

/**
 * A timed list of pieces: step i shows piece pieceIndices[i] for delays[i] ticks; events[i] is
 * the step's event code.
 */
public class Sequence {
   int count;
   short[] pieceIndices;
   short[] delays;
   short[] events;

   Sequence(int n) {
      count = n;
      pieceIndices = new short[n];
      delays = new short[n];
      events = new short[n];
   }
}
