package unnamed;

/**
 * A rectangle: an image frame (source position and size), a hit or hurt box, or a piece's bounds.
 */
public class Frame {
   int srcX;
   int srcY;
   int width;
   int height;
}
