package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless phone and drives it as a player
 * does: key presses go through the canvas, and the game's own thread runs every frame.
 */
public abstract class PhoneTest {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
   static GameScreen game;

   static synchronized GameScreen phone() throws Exception {
      if (game == null) {
         Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
               "com.tianyu.client.GameMidlet"});
         for (int i = 0; i < 400 && game == null; i++) {
            Thread.sleep(25);
            if (MIDletBridge.getCurrentMIDlet() != null && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen) {
               game = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
         }
      }
      return game;
   }

   /** Down for a few frames, then up: the game reads a press on the frame after it lands. */
   static void press(int key) throws Exception {
      game.keyPressed(key);
      frames(3);
      game.keyReleased(key);
      frames(1);
   }

   static void frames(int n) throws Exception {
      Thread.sleep(n * 45L);
   }

   /** How many of an item type the bag holds. */
   static int owned(int id) {
      for (int i = 0; i < ItemBag.count(); i++) {
         if (GameScreen.itemBag.getId(i) == id) {
            return GameScreen.itemBag.getCount(i);
         }
      }
      return 0;
   }

   /** Waits up to five seconds for a scene, pressing nothing. */
   static boolean waitScene(int state) throws Exception {
      for (int i = 0; i < 100 && GameScreen.sceneState != state; i++) {
         frames(1);
      }
      return GameScreen.sceneState == state;
   }

   /** Waits up to five seconds for the script runner to hand control to the player on the map. */
   static boolean waitPlay() throws Exception {
      for (int i = 0; i < 100 && !(GameScreen.sceneState == 10 && Config.state == 5); i++) {
         frames(1);
      }
      return GameScreen.sceneState == 10 && Config.state == 5;
   }

   /** The main menu, from the logo or from wherever the last test left a game. */
   static void mainMenu() throws Exception {
      phone();
      for (int i = 0; i < 200 && GameScreen.sceneState == 0; i++) {
         press(FIRE);
      }
      // Park the loop first: leaveGame drops the map that a frame in progress may be using.
      // Entering the menu again also puts its cursor back on entry 0 (new game).
      GameScreen.sceneState = -1;
      frames(3);
      GameScreen.previousState = 0;
      game.screenMode = 1;
      // a test that stopped inside a locked script scene would leave the menu's arrows dead
      GameScreen.inputLocked = false;
      if (game.tileMap != null) {
         game.leaveGame(0);
      } else {
         game.enterMainMenu();
      }
      waitScene(1);
      // menu input waits for the first intro action
      frames(40);
   }

   /** A new game from the main menu, played through the intro until the player has control. */
   static void newGame() throws Exception {
      mainMenu();
      press(FIRE);
      for (int i = 0; i < 150 && !(GameScreen.sceneState == 10 && Config.state == 5 && Config.vars[0] == 1); i++) {
         if (GameScreen.sceneState == 7 || GameScreen.sceneState == 8) {
            press(FIRE);
         } else {
            frames(2);
         }
      }
   }
}
