package com.tianyu.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * The MIDlet the phone starts: it makes the one game canvas and shows it.
 */
public class GameMidlet extends MIDlet {
   static GameMidlet instance;
   GameScreen screen;

   public GameMidlet() {
      instance = this;
   }

   protected void startApp() {
      // startApp runs again after a pause; the canvas is made only once.
      if (screen == null) {
         screen = new GameScreen(this);
      }
      Display.getDisplay(this).setCurrent(screen);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public static void gameExit() {
      if (instance != null) {
         instance.destroyApp(true);
         instance.notifyDestroyed();
      }
   }
}
