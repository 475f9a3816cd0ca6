package unnamed;

import org.junit.After;

/**
 * Helpers for the battle tests: reach the field, touch or talk to an actor, wait for a battle
 * state and pick a battle command as a player does.
 */
public abstract class BattlePlay extends PhoneTest {
   /** Ends a fight a test left open (as an escape would): an open one keeps battlePending set,
    * which would freeze the hero of every later game. */
   @After
   public void leaveBattle() throws Exception {
      // a wipe or intro under way first runs to the command menu
      for (int i = 0; i < 100 && (game.screenMode == 0 || GameScreen.sceneState == 9 && BattleScreen.state == 0); i++) {
         frames(1);
      }
      if (GameScreen.sceneState == 9 && game.screenMode > 1) {
         BattleScreen.prevState = 1;
         BattleScreen.state = 10;
         closeResult();
      }
   }

   static BattleScreen battle() {
      return game.stageScene;
   }

   /** A new game moved onto the field (its trigger's script), the hero in control. */
   static void field() throws Exception {
      newGame();
      game.scriptRunner.runScript("field.s");
      waitPlay();
   }

   /** Puts the hero beside the actor and walks into it; a type-1 enemy starts the wipe. */
   static void touch(String name) throws Exception {
      Actor a = game.scriptRunner.findActor(name);
      GameScreen.heroActor.posX = a.posX + a.width + 2;
      GameScreen.heroActor.posY = a.posY;
      game.keyPressed(LEFT);
      for (int i = 0; i < 50 && game.screenMode != 0; i++) {
         frames(1);
      }
      game.keyReleased(LEFT);
   }

   /** Puts the hero below the actor facing it and presses fire. */
   static void talk(String name) throws Exception {
      Actor a = game.scriptRunner.findActor(name);
      GameScreen.heroActor.posX = a.posX;
      GameScreen.heroActor.posY = a.posY + a.height + 2;
      GameScreen.heroActor.turn(0);
      press(FIRE);
   }

   /** Fire through dialogs and messages until none is open. */
   static void readAll() throws Exception {
      for (int i = 0; i < 40 && (GameScreen.sceneState == 7 || GameScreen.sceneState == 8); i++) {
         press(FIRE);
      }
   }

   /** Waits up to 25 s for a battle state that takes keys. */
   static boolean waitState(int s) throws Exception {
      for (int i = 0; i < 550 && !(GameScreen.sceneState == 9 && BattleScreen.state == s && !GameScreen.tipShowing); i++) {
         frames(1);
      }
      return BattleScreen.state == s && !GameScreen.tipShowing;
   }

   /** A private field of the battle, as a number (cursor, result page, enemySwap). */
   static int peek(String name) throws Exception {
      java.lang.reflect.Field f = BattleScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      Object v = f.get(battle());
      return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
   }

   /** Strikes with the first skill until the fight reaches its result pages. */
   static void win() throws Exception {
      for (int i = 0; i < 8 && BattleScreen.state != 10; i++) {
         command(0);
         press(FIRE);
         for (int j = 0; j < 550 && !(BattleScreen.state == 10 || BattleScreen.state == 1 && !GameScreen.tipShowing); j++) {
            frames(1);
         }
      }
   }

   /** One key on a result page; the pages take a key at most every ten frames. */
   static void page(int key) throws Exception {
      press(key);
      frames(10);
   }

   /** Up steps the command cursor forward; fire picks the option (0 skill .. 5 bait). */
   static void command(int option) throws Exception {
      for (int i = 0; i < 6 && peek("cursor") != option; i++) {
         press(UP);
      }
      press(FIRE);
   }

   /** Through the result pages (one press each) and the wipe back. */
   static void closeResult() throws Exception {
      for (int i = 0; i < 30 && GameScreen.sceneState == 9; i++) {
         page(FIRE);
      }
      for (int i = 0; i < 40 && game.screenMode == 4; i++) {
         frames(1);
      }
   }

   /** Seeds Formulas.random so that the game's next Util.random(n) gives want. */
   static void seedRoll(int n, int want) {
      long s = 0;
      do {
         Formulas.random.setSeed(++s);
      } while (Util.random(n) != want);
      Formulas.random.setSeed(s);
   }

   /** A fight with the field's wolf, level 2 (the seed fixes the rolls the fight starts with). */
   static void wolf() throws Exception {
      touch("\u7070\u72fc");
      Formulas.random.setSeed(1);
      waitState(1);
   }
}
