package unnamed;

import java.util.Vector;

/**
 * The script runner. A script is the UTF-8 resource "/" + name, one command a line, words split
 * by spaces; '#' starts a comment and a text argument takes the rest of the line. Coordinates are
 * map pixels, directions 0 up, 1 down, 2 left, 3 right, names are sprite.tbd names.
 *
 *   map NAME X Y DIR         loading screen, hero at X,Y facing DIR, enterMap(NAME), camera on hero
 *   area TEXT | task TEXT    area name (drawn, saved as the save label) | task text (saved)
 *   music FILE               plays "/" + FILE as the map music
 *   actor NAME TYPE DIR X Y [SCRIPT]   adds an actor; SCRIPT runs on talk (or contact for type 1)
 *   mark NAME N | wander NAME N | chase NAME N   task mark 0-2 | wander every N steps (type 6)
 *                            | re-aim every N frames while chasing (type 1)
 *   trigger COL ROW SCRIPT   SCRIPT runs when the hero steps on that tile (until the next map)
 *   say NAME TEXT            dialog; NAME written >NAME puts the speaker on the right
 *   msg MS TEXT              message box, closes after MS ms, or on a key for 0
 *   move NAME DIR STEPS      scripted walk | scroll DX DY STEP  camera scroll, STEP > 0 px a frame
 *   shake TICKS | flash TICKS TYPE (1 red, else white) | lock 0|1 (hero and direction keys)
 *   pet KIND LEVEL | item ID COUNT | money N
 *   set VAR VALUE | if VAR VALUE SCRIPT | run SCRIPT     VAR is 0..varCount-1
 *   wild MIN MAX ID...       a contact fight: one of the IDs at level MIN..MAX, escape and capture
 *   battle TYPE ID...        a fight now against every ID in turn (type 1: no escape)
 *   reward SCRIPT MONEY ITEM EXP   pays the next non-wild win and then runs SCRIPT
 *   tutorial SCRIPT          the next fight is the tutorial; SCRIPT runs when it opens
 *   shop                     opens the shop and ends the script (its screens take the keys)
 *   end                      the story is finished: back to the main menu
 *
 * say, msg, move, scroll and battle wait until GameScreen or BattleScreen calls setState(3).
 * run and if insert the script after the current line, so the caller goes on once it is done;
 * a script started while the runner waits (the tutorial script of a fight a script started)
 * runs when the wait ends. A loaded game reruns the script whose map command built its map,
 * keeping the saved hero position: story effects there go in a script run by "if VAR 0 ..."
 * that ends with "set VAR 1". An enemy's contact script runs while the battle wipe already
 * runs, so it holds only wild, battle, reward, tutorial and set; a tutorial script that runs
 * inside its fight holds only say and set.
 *
 * state: 0 waiting (or no game yet), 3 running, 4 map loading, 5 the player has control.
 * GameScreen draws the soft keys and the skip label, which taps act on, only in 0 and 5.
 * showMessage's flags, read from its callers: centred centres the box (false: at the bottom,
 * used only for timed notes), blackout blacks out the screen behind it (the main menu's call),
 * unused is false at every call and does nothing. addMoney's flag is false at every call and
 * does nothing.
 */
public class Config {
   static int state;
   static Vector commands = new Vector(90);
   static int varCount = 32;
   static int[] vars = new int[varCount];
   // the script a loaded game reruns; enterMap copies it into the saved scriptName
   static String currentScript;
   GameScreen game;
   // the map's triggers, as their parsed lines; enterMap empties it
   Vector triggers = new Vector();
   // GameScreen blanks it when a game loads or ends; nothing shows it
   String message;
   // frames the loading screen has shown; 0 when no map is loading
   int loadProgress;
   int lineIndex;
   // set for a loaded game: its first map keeps the saved hero position
   boolean loadedGame;

   Config(GameScreen game) {
      this.game = game;
   }

   void setState(int s) {
      state = s;
   }

   void reset() {
      for (int i = 0; i < varCount; i++) {
         vars[i] = 0;
      }
      commands.removeAllElements();
      lineIndex = 0;
      loadProgress = 0;
      // a lock the last game left on would freeze the hero of this one
      GameScreen.inputLocked = false;
   }

   void runScript(String name) {
      try {
         String[] lines = Util.toLines(new String(Util.readAll(getClass().getResourceAsStream("/" + name)), "UTF-8"));
         if (lineIndex >= commands.size()) {
            commands.removeAllElements();
            lineIndex = 0;
         }
         for (int i = 0, at = lineIndex; i < lines.length; i++) {
            String[] words = parse(lines[i], name);
            if (words != null) {
               commands.insertElementAt(words, at++);
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }
      if (state != 0) {
         state = 3;
      }
   }

   // Runs the first commands at once, so the first frame of a game is already its loading screen.
   void start() {
      update();
   }

   void update() {
      // after a fight the map comes back only at the end of the wipe back
      if (game.screenMode == 4) {
         return;
      }
      // about a second for the player to read the tip, then the map line runs again and loads
      if (state == 4 && ++loadProgress > 25) {
         state = 3;
      }
      while (state == 3 && lineIndex < commands.size()) {
         execute((String[]) commands.elementAt(lineIndex++));
      }
      if (state == 3) {
         state = 5;
      }
   }

   private void execute(String[] w) {
      String c = w[0];
      if (c.equals("map")) {
         if (loadProgress == 0) {
            GameScreen.loadingLines = GameScreen.wrapLines(GameScreen.tips[Util.random(GameScreen.tips.length)], 230);
            GameScreen.sceneState = 2;
            loadProgress = 1;
            lineIndex--;
            state = 4;
         } else {
            loadProgress = 0;
            if (!loadedGame) {
               GameScreen.heroActor.posX = num(w, 2);
               GameScreen.heroActor.posY = num(w, 3);
               GameScreen.heroActor.turn(num(w, 4));
            }
            loadedGame = false;
            currentScript = w[5];
            game.enterMap(w[1]);
            game.centerCamera();
            GameScreen.sceneState = 10;
         }
      } else if (c.equals("area")) {
         game.areaName = w[1];
      } else if (c.equals("task")) {
         GameScreen.taskText = w[1];
      } else if (c.equals("music")) {
         GameScreen.musicFile = "/" + w[1];
         game.playMusic(1, GameScreen.volumeSteps[GameScreen.volumeLevel]);
      } else if (c.equals("actor")) {
         addActor(w[1], num(w, 2), num(w, 3), num(w, 4), num(w, 5)).script = w.length > 6 ? w[6] : null;
      } else if (c.equals("mark")) {
         findActor(w[1]).taskMark = num(w, 2);
      } else if (c.equals("wander")) {
         findActor(w[1]).wanderInterval = num(w, 2);
      } else if (c.equals("chase")) {
         findActor(w[1]).chaseInterval = num(w, 2);
      } else if (c.equals("trigger")) {
         triggers.addElement(w);
      } else if (c.equals("say")) {
         boolean right = w[1].charAt(0) == '>';
         GameScreen.rightAligned = right;
         game.speakerName = right ? w[1].substring(1) : w[1];
         // the right-hand form starts its first line 90 px in, the left one 18
         GameScreen.dialogLines = GameScreen.wrapLines(w[2], right ? 140 : 200);
         game.lineStart = 0;
         game.statusCode = 0;
         game.charIndex = 0;
         game.dialogPageDone = false;
         GameScreen.previousState = GameScreen.sceneState;
         GameScreen.sceneState = 7;
         state = 0;
      } else if (c.equals("msg")) {
         showMessage(w[2], num(w, 1), true, false, false);
         state = 0;
      } else if (c.equals("move")) {
         Actor a = findActor(w[1]);
         a.scriptDirection = num(w, 2);
         a.stepTotal = num(w, 3);
         a.stepCount = 0;
         a.scripted = true;
         game.scriptActorName = w[1];
         state = 0;
      } else if (c.equals("scroll")) {
         game.scrollPending = num(w, 1);
         game.scrollPendingY = num(w, 2);
         game.scrollStep = num(w, 3);
         GameScreen.sceneState = 11;
         state = 0;
      } else if (c.equals("shake")) {
         game.tileMap.shakeTicks = num(w, 1);
         game.shaking = true;
      } else if (c.equals("flash")) {
         game.flashTicks = num(w, 1);
         game.flashType = num(w, 2);
         game.flashing = true;
      } else if (c.equals("lock")) {
         GameScreen.inputLocked = num(w, 1) != 0;
      } else if (c.equals("pet")) {
         // trait 0 and growth 1, as an enemy of that kind would have
         GameScreen.petList.add(new Pet(num(w, 1), 0, num(w, 2), 0, 0, 1), false);
      } else if (c.equals("item")) {
         GameScreen.itemBag.add(num(w, 1), num(w, 2));
      } else if (c.equals("money")) {
         addMoney(num(w, 1), false);
      } else if (c.equals("set")) {
         vars[num(w, 1)] = num(w, 2);
      } else if (c.equals("if")) {
         if (vars[num(w, 1)] == num(w, 2)) {
            runScript(w[3]);
         }
      } else if (c.equals("run")) {
         runScript(w[1]);
      } else if (c.equals("wild")) {
         BattleScreen.battleType = 0;
         BattleScreen.levelFrom = num(w, 1);
         // the level is drawn from levelFrom up to but not including levelTo
         BattleScreen.levelTo = num(w, 2) + 1;
         BattleScreen.enemyIds = ids(w, 3);
      } else if (c.equals("battle")) {
         BattleScreen.battleType = (byte) num(w, 1);
         BattleScreen.enemyIds = ids(w, 2);
         // endBattle looks the touched actor up; with none touched it finds the hero, never type 1
         if (!game.battlePending) {
            game.enemyName = GameScreen.heroActor.name;
         }
         game.battlePending = true;
         state = 0;
      } else if (c.equals("reward")) {
         game.stageScene.rewardName = w[1];
         game.stageScene.rewardAmount = num(w, 2);
         game.stageScene.rewardId = num(w, 3);
         game.stageScene.bonusExp = num(w, 4);
      } else if (c.equals("tutorial")) {
         game.stageScene.scriptText = w[1];
      } else if (c.equals("shop")) {
         // the shop's messages hand the runner back to the player, so the script ends here
         game.shopScene.backToMain();
         lineIndex = commands.size();
         state = 5;
      } else if (c.equals("end")) {
         GameScreen.finishedFlag = true;
         // with 6 here enterMainMenu would release the map that leaveGame has already released
         GameScreen.previousState = GameScreen.sceneState;
         game.leaveGame(0);
      }
   }

   // A map line also carries its script's name, which becomes currentScript when it runs.
   private static String[] parse(String line, String script) {
      int hash = line.indexOf('#');
      if (hash >= 0) {
         line = line.substring(0, hash);
      }
      line = line.trim();
      Vector words = new Vector(8);
      int max = 99;
      while (line.length() > 0) {
         int space = line.indexOf(' ');
         if (space < 0 || words.size() == max - 1) {
            words.addElement(line);
            break;
         }
         words.addElement(line.substring(0, space));
         line = line.substring(space + 1).trim();
         if (words.size() == 1) {
            String c = (String) words.elementAt(0);
            max = c.equals("area") || c.equals("task") ? 2 : c.equals("say") || c.equals("msg") ? 3 : 99;
         }
      }
      if (words.size() == 0) {
         return null;
      }
      if (words.elementAt(0).equals("map")) {
         words.addElement(script);
      }
      String[] w = new String[words.size()];
      words.copyInto(w);
      return w;
   }

   private static int num(String[] w, int i) {
      return Integer.parseInt(w[i]);
   }

   private static int[] ids(String[] w, int from) {
      int[] ids = new int[w.length - from];
      for (int i = 0; i < ids.length; i++) {
         ids[i] = num(w, from + i);
      }
      return ids;
   }

   void showMessage(String text, int ms, boolean centred, boolean blackout, boolean unused) {
      String[] lines = GameScreen.wrapLines(text, 184);
      GameScreen.menuLines = lines;
      Menu box = new Menu(null, lines, 20, 0, lines.length, 1, 200);
      box.textBox = true;
      box.typing = true;
      if (centred) {
         box.alignCenter();
      } else {
         box.y = 312 - box.height;
      }
      box.build();
      game.messageBox = box;
      game.dialogTimer = ms;
      game.dialogBlackout = blackout;
      GameScreen.previousState = GameScreen.sceneState;
      GameScreen.sceneState = 8;
   }

   Actor addActor(String name, int type, int dir, int x, int y) {
      int id = 0;
      while (!name.equals(Actor.names[id])) {
         id++;
      }
      Actor actor = new Actor(id);
      actor.type = type;
      actor.posX = x;
      actor.posY = y;
      actor.turn(dir);
      // enterMap keeps the hero in both lists too
      GameScreen.actors.addElement(actor);
      GameScreen.selectedActors.addElement(actor);
      return actor;
   }

   Actor findActor(String name) {
      for (int i = 0; i < GameScreen.actors.size(); i++) {
         Actor actor = (Actor) GameScreen.actors.elementAt(i);
         if (name.equals(actor.name)) {
            return actor;
         }
      }
      return null;
   }

   String triggerAt(int col, int row) {
      for (int i = 0; i < triggers.size(); i++) {
         String[] w = (String[]) triggers.elementAt(i);
         if (num(w, 1) == col && num(w, 2) == row) {
            return w[3];
         }
      }
      return null;
   }

   void addMoney(int delta, boolean unused) {
      game.money += delta;
   }
}
