package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a MIDI resource. Where there is no sound device, no such file or no player, player stays
 * null (or its calls fail) and the game goes on silent: no exception leaves these methods.
 */
public class MusicPlayer {
   private Player player;

   // loopCount -1 loops for ever
   MusicPlayer(String resource, int loopCount) {
      try {
         player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
         player.realize();
         player.setLoopCount(loopCount);
      } catch (Exception e) {
         player = null;
      }
   }

   // percent 0..100
   void setVolume(int percent) {
      try {
         ((VolumeControl) player.getControl("VolumeControl")).setLevel(percent);
      } catch (Exception e) {
      }
   }

   void play() {
      try {
         player.start();
      } catch (Exception e) {
      }
   }

   // keeps the player, so play can resume it
   void stop() {
      try {
         player.stop();
      } catch (Exception e) {
      }
   }

   void close() {
      try {
         player.close();
      } catch (Exception e) {
      }
      player = null;
   }
}
