package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * .act resources are PackBits packed; unpack gives the layout AnimationSet.readFrom parses.
 */
public class StreamUtil {
   /**
    * Control byte n: 0..127 copies the next n + 1 bytes, -127..-1 repeats the next byte 1 - n
    * times, -128 is skipped. Truncated data throws, which the caller logs.
    */
   static byte[] unpack(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
      int i = 0;
      while (i < data.length) {
         int n = data[i++];
         if (n >= 0) {
            out.write(data, i, n + 1);
            i += n + 1;
         } else if (n != -128) {
            byte b = data[i++];
            for (int k = 1 - n; k > 0; k--) {
               out.write(b);
            }
         }
      }
      return out.toByteArray();
   }
}
