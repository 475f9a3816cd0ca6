package unnamed;

/**
 * Static input latch between the canvas key events and the game loop. Key indices: 0 up, 1 down,
 * 2 left, 3 right, 4 fire, 9 left soft key, 10 right soft key, 11..20 the keys '0'..'9'. Bit i of
 * a mask stands for index i.
 */
public class Keys {
   // indices of the key now down; GameScreen drops it on any release
   static int held;
   // indices of the newest press, readable once
   static int pressed;

   // '8' (56, also what a tap sends while a skip label shows) sets 19 and 1 (down): a dialog
   // advances on index 1, not 19.
   static int indices(int raw) {
      if (raw <= -1 && raw >= -5) {
         return 1 << (-raw - 1);
      }
      if (raw == -6 || raw == 6) {
         return 1 << 9;
      }
      if (raw == -7 || raw == 7) {
         return 1 << 10;
      }
      if (raw >= '0' && raw <= '9') {
         return 1 << (raw - '0' + 11) | (raw == '8' ? 1 << 1 : 0);
      }
      return 0;
   }

   // A new key replaces the held one: any release drops every held key anyway.
   static void keyDown(int raw) {
      held = indices(raw);
   }

   // The key just put down becomes the press to read; an unread older press is dropped.
   static void refresh() {
      pressed = held;
   }

   static void keyUp(int raw) {
      held &= ~indices(raw);
   }

   /**
    * GameScreen stops the hero on any release, so every held key and any unread press go too: a
    * press left readable after its release would set a held direction with no release to follow.
    * Taps send no release; their press lasts until read or replaced.
    */
   static void clear() {
      held = 0;
      pressed = 0;
   }

   /**
    * consume true reads the press once, and spends all its indices, so '8' read as index 1 does
    * not fire again as 19. consume false asks whether the key is down (the help scroll).
    */
   static boolean isPressed(int index, boolean consume) {
      int bit = 1 << index;
      if (!consume) {
         return (held & bit) != 0;
      }
      if ((pressed & bit) == 0) {
         return false;
      }
      pressed = 0;
      return true;
   }

   static boolean anyPressed(boolean consume) {
      boolean any = pressed != 0;
      if (consume) {
         pressed = 0;
      }
      return any;
   }
}
