/*
 * Runs the game's one canvas: a thread started in the constructor calls handleKeys, update and
 * redraw each frame, and the public static sceneState chooses which scene gets input, logic and
 * painting. The scenes are the logo, main menu, help, save list, in-game menu, dialog, messages,
 * battle, map walking, scripted scroll, sound settings, shop and storage, ending and exit pages.
 * Construction loads the item, sprite, enemy and skill tables from resources into static arrays,
 * then sets sceneState 0. On the map, update moves the hero from held keys and enemies by chase
 * and wander rules, and canMove does tile and actor collision and raises battlePending. drawScene
 * paints tile layers, depth-sorted actors and the battle wipe that screenMode drives. Games are
 * saved to numbered record stores and stored pets to a separate store, and each reader uses the
 * exact field order its writer uses.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.tianyu.client.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Runnable for the game thread the constructor starts; the full-screen canvas base supplies the
 * key, pointer, show, hide and paint callbacks overridden here.
 */
public class GameScreen extends FullCanvas implements Runnable {
   Image[] petImages;
   Image coverImage;
   AnimationSet introAnim;
   AnimationSet fightAnim;
   int stateCounter2;
   int stateCounter;
   int introSub;
   int introFrame;
   byte logoPhase = 0;
   private int logoSlide = -30;
   private int logoStep;
   private boolean logoRight = false;
   private boolean logoLeft = false;
   private Image logoImage;
   private Image effectImage;
   private Image bgPic;
   private Image logoCenter;
   private Image logo0Image;
   private Image logo11Image;
   private Image logo2Image;
   private Image logo5Image;
   private Image logo51Image;
   private Image logo52Image;
   private Image logoSpImage;
   private Image lastImage;
   private boolean moreGamesPage = false;
   private boolean finalExit = false;
   boolean spinFlag = false;
   /**
    * Scene to return to when a sub-screen closes, holding sceneState codes such as 1 main menu, 6
    * in-game menu, 9 battle, 10 map and 18 shop list. It is static, so it keeps its value when a
    * new GameScreen is built, which the constructor checks before starting music.
    */
   static int previousState;
   /**
    * Scene codes seen here: 0 logo, 1 main menu, 2 loading, 3 help, 5 save list, 6 in-game menu, 7
    * dialog, 8 message box, 9 battle, 10 map, 11 scripted camera scroll, 12 sound settings, 16 to
    * 18 shop and storage, 19 game over, 20 ending, 21 exit pages. At -1 neither update nor
    * drawScene does any scene work.
    */
   public static int sceneState = -1;
   int pointerX;
   int pointerY;
   private int menuIndex;
   byte menuSelection;
   int subSelection;
   /**
    * Map-to-screen offsets, 0 or negative: a map point at x is drawn at x + cameraX. centerCamera
    * stores minus the view's left and top, so a view starting at map x 240 gives cameraX -240.
    */
   static int cameraX;
   static int cameraY;
   /**
    * Pixels still to scroll in state 11, moved at most scrollStep a frame; a positive value lowers
    * the camera offset, showing more of the right or bottom of the map, and a negative one raises
    * it.
    */
   int scrollPending;
   int scrollPendingY;
   int scrollStep;
   /**
    * Cell index from cellAt that held the hero's centre on the last move; moveHero runs a trigger
    * only when this changes. lastDirection holds the slide direction from findSlideDirection, or
    * -1 for none.
    */
   int lastCell;
   int lastDirection;
   int[][] cellGrid = new int[13][3];
   final int tileSize = 2;
   static boolean mapLoaded;
   byte statusCode;
   int charIndex;
   int lineStart = 0;
   int frameIndex;
   int dialogTimer;
   int dialogTick;
   byte heroGender = 1;
   public static boolean finishedFlag;
   /**
    * Holds ItemCount entries; removeSlot searches it by type id and leaveGame empties it.
    */
   static Vector itemSlots = new Vector(5);
   static String[] mapLabels;
   static int tickCount = 0;
   public static String[] tips = {"\u5ba0\u7269\u961f\u5217\u53ea\u5141\u8bb8\u643a\u5e26\u4e94\u53ea\u6216\u4ee5\u4e0b\u7684\u5ba0\u7269!",
         "\u6218\u6597\u65f6,\u6ce8\u610f\u654c\u6211\u7684\u6280\u80fd\u76f8\u514b,\u4f53\u578b\u76f8\u514b\u3002",
         "\u5ba0\u7269\u53ea\u643a\u5e26\u56db\u4e2a\u6280\u80fd,\u9886\u609f\u540e\u4f1a\u66ff\u6362\u539f\u6709\u6280\u80fd,\u5ba0\u7269\u8fdb\u5316\u540e\u91cd\u7f6e\u6280\u80fd\u3002",
         "\u521d\u7ea7\u5ba0\u7269\u5230\u8fbe\u4e00\u5b9a\u7b49\u7ea7\u540e\uff0c\u4f1a\u53d1\u751f\u8fdb\u5316\uff0c\u8fdb\u5316\u540e\u5ba0\u7269\u7b49\u7ea7\u5f52\u4e3a1\u7ea7\u3002",
         "\u654c\u4eba\u91ce\u6027\u5ea6\u8d8a\u4f4e\uff0c\u5229\u7528\u7cbe\u7075\u7403\u6355\u6349\u6210\u529f\u7684\u6982\u7387\u8d8a\u9ad8\u3002",
         "\u4e0d\u8981\u53ea\u4e13\u6ce8\u4e00\u4e2a\u5ba0\u7269\u7684\u4fee\u70bc\uff0c\u81ea\u6211\u4fee\u70bc\u8fdb\u5316\u7684\u5ba0\u7269\u8981\u6bd4\u91ce\u5916\u6355\u6349\u7684\u8fdb\u5316\u5ba0\u7269\u5c5e\u6027\u9ad8\u3002",
         "\u7ed9\u5ba0\u7269\u5165\u9b42\u4f1a\u63d0\u4f9b\u76f8\u5bf9\u5e94\u7684\u5c5e\u6027\uff0c\u63d0\u9ad8\u5165\u9b42\u54c1\u9636\u7684\u5c42\u7ea7,\u4f7f\u4e4b\u6210\u4e3a\u6781\u54c1\u5ba0\u7269\u3002",
         "\u5546\u5e97\u8d2d\u4e70\u5404\u5c5e\u6027\u795e\u77f3\uff0c\u7ed9\u5ba0\u7269\u5165\u9b42\u4f1a\u63d0\u4f9b\u76f8\u5bf9\u5e94\u7684\u5c5e\u6027\uff0c\u4f7f\u4e4b\u6210\u4e3a\u6781\u54c1\u5ba0\u7269\u3002"};
   public static int tipIndex = 0;
   public static String[] loadingLines = null;
   static int fadeValue = 129;
   static int selectFrame;
   long selectTime;
   static boolean selecting;
   int[] origin = new int[2];
   static int blinkFrame;
   long blinkTime;
   long markTime;
   static int markFrame;
   static boolean mapActive = true;
   /**
    * Index 0 to 4 into volumeSteps, so level 2 plays at 50. Level 0 means music off, and playMusic
    * does nothing then.
    */
   static byte volumeLevel;
   static int panelX;
   static int panelY;
   static int panelWidth;
   static int panelHeight;
   static int shadeColorA = -1996496005;
   static int shadeColorB = -2013265920;
   static int shadeColorC = -1996496004;
   static int colorOrange = 16748838;
   static int colorGreen = 65280;
   static int colorBlue = 255;
   static int colorWhite = 16777215;
   static int colorBlack = 0;
   static int colorYellow = 16776960;
   static int colorRed = 16711680;
   /**
    * Target frame length in milliseconds, used by run's pacing and the message timer; the
    * constructor sets 40, about 25 frames a second.
    */
   static int frameDelay;
   int helpScroll = 0;
   /**
    * Set once in the constructor from panelWidth: (180 >> 1) - 3 gives 87.
    */
   final int halfPanel;
   static short[] spriteIds;
   static int[][] enemyTable;
   static short[][] itemTable;
   int itemCount;
   /**
    * Columns per row in enemyTable, itemTable and BattleScreen.levelTable; the loaders read
    * exactly this many numbers per row besides the strings, so each count must match its resource
    * file.
    */
   private static byte enemyFieldCount = 12;
   static byte itemFieldCount = 13;
   static byte skillFieldCount = 7;
   /**
    * Shared frame counter reused by many scenes: logo timing, the 0 to 3 walk cycle, marquee and
    * description scrolling, dialog ticks. Scenes reset it to 0 when they start instead of relying
    * on its value.
    */
   static int tick;
   int flashTicks;
   int flashType;
   static int counter = 0;
   public static short tradeAmount = 0;
   static int[][] petStats = new int[6][14];
   static long[][] petTimes = new long[6][2];
   String[] mapActorNames;
   int[] mapActorTypes;
   int money = 500;
   byte petIndex;
   int[][] buttonPositions = {{94, 173}, {117, 173}, {138, 173}};
   static byte[][] petFlags = new byte[6][3];
   byte[] shopItems;
   static byte[] bagItems;
   static int[] ownedCounts;
   static int[] storedCounts;
   static int[] extraValues = new int[18];
   static byte[] shopItemIds;
   static int[] itemPrices;
   boolean slideChecked;
   boolean touchingNpc;
   boolean battlePending;
   /**
    * 1 map, 0 wipe into battle, 2 and 3 battle drawn by stageScene, 4 wipe back to the map. update
    * sets 0 when a pending battle starts, and drawScene moves 0 to 2 and 4 to 1 when each wipe
    * finishes.
    */
   byte screenMode = 1;
   /**
    * Width in pixels of the black bands of the battle wipe, changed by 15 each frame.
    */
   int wipeWidth = 0;
   boolean dialogPageDone;
   boolean dialogFlag;
   boolean quitting;
   boolean helpScrolled;
   boolean helpPaused;
   boolean dialogBlackout;
   /**
    * Held-direction flags set by handleKeys in state 10 and read by handleHeroMovement every
    * frame; keyReleased clears all four together, whatever key was let go.
    */
   static boolean upHeld;
   static boolean downHeld;
   static boolean leftHeld;
   static boolean rightHeld;
   /**
    * While set, every direction query returns false, so neither the hero nor menus react to
    * direction keys.
    */
   static boolean inputLocked;
   // Set while a battle tip box is up; battle input waits until it has scrolled away.
   static boolean tipShowing;
   /**
    * Set when the menu key is pressed on the map with an empty team; the menu then stays closed.
    */
   static boolean noPets;
   boolean shaking;
   boolean flashing;
   static final String[] resourceNames = {"r0"};
   static String[] itemNames;
   static String[] itemDescriptions;
   String scriptName;
   String npcName;
   String enemyName;
   static String musicFile;
   String spareText;
   String saveLabel = "";
   String areaName;
   String speakerName;
   String scriptActorName;
   String[] spareLines;
   String[] helpLines;
   static String[] menuLines;
   static String[] dialogLines;
   /**
    * Pet storage with 15 places, kept packed from index 0 with nulls after; saving and the deposit
    * count both stop at the first null.
    */
   static Pet[] storedPets;
   static final String[] helpText = {" \n\n- \u64cd\u4f5c\u65b9\u6cd5 -\n\u4eba\u7269\u79fb\u52a8\uff1a\n    \u5bfc\u822a\u952e \u53ca 2,4,6,8\u952e\n\n\u6e38\u620f\u83dc\u5355\u53ca\u786e\u5b9a\uff1a \n    \u5de6\u8f6f\u952e\n\n\u53d6\u6d88\uff1a\n    \u53f3\u8f6f\u952e\n\u5173\u4e8e\n Example Games\n\u660e\u65e5\u5728\u7ebf \u4eca\u65e5\u518d\u73b0\n\u5317\u4eac\u5ba2\u670d\uff1a010-00000000\n service@games.example\n\u7248\u672c\u53f7:1.0.0\n"};
   static String taskText = "\u6682\u65e0\u4efb\u52a1";
   static final String[] pauseItems = {"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f",
         "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
   static final String[] soundItems = {"\u97f3\u6548\uff1a"};
   static final String[] tabNames = {"\u5c5e\u6027", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf"};
   static final byte[] volumeSteps = {0, 25, 50, 75, 100};
   private static String[] saveLabels = new String[2];
   private static String[] saveSlotNames = {"\u81ea\u52a8:", "\u8bb0\u5f55:"};
   static final String[] shopModes = {"\u8d2d\u4e70\u9053\u5177", "\u5356\u51fa\u9053\u5177"};
   static final String[] shopNames = {"\u5546\u5e97", "\u4ed3\u5e93", "\u5b58\u50a8"};
   static final String[] storageModes = {"\u5b58\u5165\u5ba0\u7269", "\u53d6\u51fa\u5ba0\u7269"};
   static final String[] buyOptions = {"\u8d2d\u4e70", "\u8bf4\u660e", "\u53d6\u6d88"};
   static final String[] sellOptions = {"\u5356\u51fa", "\u8bf4\u660e", "\u53d6\u6d88"};
   static final String[] buyBackOptions = {"\u8d2d\u4e70", "\u8bf4\u660e", "\u8fd4\u56de"};
   static final String[] petOptions = {"\u8bbe\u4e3a\u961f\u957f", "\u4e22\u5f03\u5ba0\u7269"};
   static final String[] itemOptions = {"\u4f7f\u7528\u7269\u54c1", "\u4e22\u5f03\u7269\u54c1"};
   static final String[] soulGrades = {"\u521d\u5b66\u4e4d\u7ec3", "\u521d\u7aa5\u95e8\u5f84", "\u7565\u6709\u5c0f\u6210",
         "\u9a7e\u8f7b\u5c31\u719f", "\u878d\u4f1a\u8d2f\u901a", "\u5fc3\u9886\u795e\u4f1a",
         "\u7089\u706b\u7eaf\u9752"};
   int bgOffset = 0;
   static int speedCount = 0;
   static int speedLimit = 50;
   static int typeIndex = 0;
   static int scrollPos = -240;
   static Image frameImage;
   static int typeTicks = 0;
   static boolean rightAligned = false;
   static Image titleImage;
   static Image[] statIcons;
   static Image panelImage;
   Image tooltipImage;
   final boolean flagA = false;
   final boolean flagB = false;
   final boolean debugFlag = false;
   /**
    * Every actor on the current map. After enterMap index 0 is the hero, which clearActors keeps
    * and does not release.
    */
   static Vector actors = new Vector(30);
   static Vector selectedActors = new Vector(1);
   /**
    * Actors whose flight timer update checks each frame; after 100 seconds they become type 1
    * enemies again.
    */
   static Vector fleeingActors = new Vector(30);
   /**
    * Keyed by resource path (plus palette path) and holding both Image and AnimationSet values;
    * clearActors and leaveGame empty it.
    */
   public static Hashtable imageCache = new Hashtable();
   Menu menuTop;
   Menu subMenu;
   Menu messageBox;
   Menu choiceMenu;
   Config scriptRunner;
   BattleScreen stageScene;
   ShopScene shopScene;
   TileMap tileMap;
   EndScene endScene;
   static Actor heroActor;
   Tooltip tooltip;
   public static MusicPlayer musicPlayer;
   public static final Font font = Font.getFont(0, 0, 8);
   public static int slotWidth = 18;
   public static int slotHeight = 18;
   /**
    * Height of the one font used everywhere; line spacing, soft-key placement and panel layout all
    * derive from it.
    */
   public static final int fontHeight = font.getHeight();
   static PetList petList;
   static ItemBag itemBag;
   MIDlet midlet;
   boolean hidden = false;
   boolean exitRequested = false;
   public String mapName;
   String softLeftLabel;
   String softRightLabel;
   String skipLabel;
   String upWord;
   String downWord;
   String leftWord;
   String rightWord;
   public static String overlayText = null;
   public static String wapUrl = "http://wap.games.example/?from=game";
   int animFrame;
   Image blackBg;
   Image[] menuPics;
   Image mpIcon;
   Image hpIcon;
   Image optionIcon;
   Image buffIcon;
   AnimationSet menuFrame;
   AnimationSet[] petAnims;
   byte focusColumn;
   int animIndex;
   byte menuMax;
   byte[] cuePattern;
   int[] petCoords;
   Image[] frames;
   static Image[] faceImages = new Image[4];
   public static int bestScore;
   /**
    * True while the in-game menu shows the return-to-title confirmation; drawGameMenu and
    * handleGameMenu branch on it first.
    */
   private static boolean confirmPending = false;
   static int listSize;

   /**
    * Empties the pet list and item bag through their own removal calls, then fetches the
    * singletons again. Each loop removes index 0 a fixed number of times, counted before the loop,
    * because every removal shifts the rest down and shrinks the size. Storage is replaced by an
    * empty array of 15.
    */
   private void resetInventory() {
      if (petList != null) {
         int count = petList.size();
         for (int i = 0; i < count; i++) {
            petList.release(0);
         }
      }
      if (itemBag != null) {
         int count = ItemBag.count();
         for (int i = 0; i < count; i++) {
            itemBag.remove(0);
         }
      }
      storedPets = null;
      storedPets = new Pet[15];
      petList = PetList.getInstance();
      itemBag = ItemBag.getInstance();
   }

   /**
    * Builds the screen in a fixed order: music (only when previousState is not 0), the scene
    * helpers that take this screen, panel geometry, then the game thread, then the tables and logo
    * images. The thread runs before the tables exist, but while sceneState is still -1 its update
    * and draw do no scene work, and loadLogos sets 0 last.
    */
   public GameScreen(MIDlet midlet) {
      tick = 0;
      musicFile = "/chengzhen.mid";
      if (previousState != 0) {
         playMusic(1, volumeSteps[volumeLevel]);
      }
      tick = 0;
      helpPaused = false;
      menuIndex = 0;
      upWord = "\u4e0a";
      downWord = "\u4e0b";
      leftWord = "\u5de6";
      rightWord = "\u53f3";
      animFrame = 0;
      animIndex = 0;
      menuMax = 6;
      cuePattern = new byte[]{-1, -1, -1};
      petCoords = new int[]{88, 95};
      frames = new Image[3];
      setFullScreenMode(true);
      scriptRunner = new Config(this);
      stageScene = new BattleScreen(this);
      shopScene = new ShopScene(this);
      panelX = 32;
      panelY = 56;
      panelWidth = 180;
      panelHeight = 208;
      origin[0] = panelX;
      origin[1] = panelY;
      // Moves the pet drawing point from panel-relative to screen coordinates: 88 + 32 gives 120
      // and 95 + 56 gives 151.
      petCoords[0] += panelX;
      petCoords[1] += panelY;
      halfPanel = (panelWidth >> 1) - 3;
      frameDelay = 40;
      this.midlet = midlet;
      startThread();
      loadItems();
      loadSprites();
      loadEnemies();
      loadSkills();
      loadLogos();
   }

   private final void startThread() {
      new Thread(this).start();
   }

   /**
    * Whole seconds since a currentTimeMillis stamp, rounded down by integer division, so 99999 ms
    * counts as 99.
    */
   private long secondsSince(long time) {
      return (System.currentTimeMillis() - time) / 1000L;
   }

   /**
    * Stores only the volume level as one byte in the settings store. The first record added to a
    * record store gets id 1, so once a record exists setRecord(1) overwrites it. Failures are only
    * logged, leaving the earlier setting in place.
    */
   private void saveSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore("jlwgSet", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeByte(volumeLevel);
         byte[] data = bytes.toByteArray();
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
         store.closeRecordStore();
         bytes.close();
         out.close();
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   /**
    * Releases the music player while the canvas is hidden. hidden makes paint show only a prompt
    * on black, and keyPressed spends the next key on restarting the music instead of passing it to
    * the game.
    */
   protected void hideNotify() {
      hidden = true;
      if (volumeLevel != 0 && musicPlayer != null) {
         musicPlayer.close();
         musicPlayer = null;
      }
   }

   /**
    * exitRequested is set just before a platform request from the main menu or an exit page; when
    * the canvas is shown again after that request, the midlet exits.
    */
   protected void showNotify() {
      if (exitRequested) {
         GameMidlet.gameExit();
      }
   }

   /**
    * Reads the item table: an int row count, then per row a short for column 0, a UTF name, shorts
    * for columns 1 to 12 and a UTF description. The owned, stored, shop id and price arrays get
    * the same length. A read error is printed and leaves the arrays filled as far as the read got.
    */
   private void loadItems() {
      DataInputStream stream = null;
      try {
         stream = new DataInputStream(getClass().getResourceAsStream("/item.tbd"));
         itemCount = stream.readInt();
         itemTable = new short[itemCount][itemFieldCount];
         itemNames = new String[itemCount];
         itemDescriptions = new String[itemCount];
         ownedCounts = new int[itemCount];
         storedCounts = new int[itemCount];
         shopItemIds = new byte[itemCount];
         itemPrices = new int[itemCount];
         for (int i = 0; i < itemCount; i++) {
            itemTable[i][0] = stream.readShort();
            itemNames[i] = stream.readUTF();
            for (int field = 1; field < itemFieldCount; field++) {
               itemTable[i][field] = stream.readShort();
            }
            itemDescriptions[i] = stream.readUTF();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Reads the sprite table into spriteIds and Actor's static name, animation, image and kind
    * arrays; each row is a short id, three UTF strings and one byte.
    */
   private void loadSprites() {
      DataInputStream stream = null;
      try {
         stream = new DataInputStream(getClass().getResourceAsStream("/sprite.tbd"));
         int count = stream.readInt();
         spriteIds = new short[count];
         Actor.names = new String[count];
         Actor.animNames = new String[count];
         Actor.imageNames = new String[count];
         Actor.kinds = new byte[count];
         for (int i = 0; i < count; i++) {
            spriteIds[i] = stream.readShort();
            Actor.names[i] = stream.readUTF();
            Actor.animNames[i] = stream.readUTF();
            Actor.imageNames[i] = stream.readUTF();
            Actor.kinds[i] = stream.readByte();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Reads the enemy table: per row an int for column 0, the name, ints for columns 1 to 11, then
    * description, animation name and image names. The image names are later split on ';', so one
    * entry can list several images.
    */
   private void loadEnemies() {
      DataInputStream stream = null;
      try {
         stream = new DataInputStream(getClass().getResourceAsStream("/enemy.tbd"));
         EnemyData.count = stream.readInt();
         enemyTable = new int[EnemyData.count][enemyFieldCount];
         EnemyData.names = new String[EnemyData.count];
         EnemyData.animNames = new String[EnemyData.count];
         EnemyData.imageNames = new String[EnemyData.count];
         EnemyData.descriptions = new String[EnemyData.count];
         for (int i = 0; i < EnemyData.count; i++) {
            enemyTable[i][0] = stream.readInt();
            EnemyData.names[i] = stream.readUTF();
            for (int field = 1; field < enemyFieldCount; field++) {
               enemyTable[i][field] = stream.readInt();
            }
            EnemyData.descriptions[i] = stream.readUTF();
            EnemyData.animNames[i] = stream.readUTF();
            EnemyData.imageNames[i] = stream.readUTF();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Same layout as the enemy table but with shorts, filling BattleScreen.levelTable and
    * SkillData's strings; the skill ids stored on pets index these arrays.
    */
   private void loadSkills() {
      DataInputStream stream = null;
      try {
         stream = new DataInputStream(getClass().getResourceAsStream("/skill.tbd"));
         SkillData.count = stream.readInt();
         BattleScreen.levelTable = new short[SkillData.count][skillFieldCount];
         SkillData.names = new String[SkillData.count];
         SkillData.descriptions = new String[SkillData.count];
         SkillData.animNames = new String[SkillData.count];
         SkillData.imageNames = new String[SkillData.count];
         for (int i = 0; i < SkillData.count; i++) {
            BattleScreen.levelTable[i][0] = stream.readShort();
            SkillData.names[i] = stream.readUTF();
            for (int field = 1; field < skillFieldCount; field++) {
               BattleScreen.levelTable[i][field] = stream.readShort();
            }
            SkillData.descriptions[i] = stream.readUTF();
            SkillData.animNames[i] = stream.readUTF();
            SkillData.imageNames[i] = stream.readUTF();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Loads the cover and every logo piece up front from the action folder, which loadImage caches,
    * so drawLogo never loads an image during a frame.
    */
   private void loadLogos() {
      logoPhase = 0;
      coverImage = loadImage("cg_3", 3, null);
      tick = 0;
      musicFile = "/chengzhen.mid";
      stateCounter = 0;
      stateCounter2 = 0;
      logoImage = loadImage("l/logo1", 3, null);
      effectImage = loadImage("l/yinxiao", 3, null);
      bgPic = loadImage("l/bg", 3, null);
      logoCenter = loadImage("l/logoCP", 3, null);
      logoSpImage = loadImage("l/logoSP", 3, null);
      logo0Image = loadImage("l/logo0", 3, null);
      logo11Image = loadImage("l/logo1-1", 3, null);
      logo2Image = loadImage("l/logo2", 3, null);
      logo5Image = loadImage("l/logo5", 3, null);
      logo51Image = loadImage("l/logo51", 3, null);
      logo52Image = loadImage("l/logo52", 3, null);
      // the game thread is already running: it draws the logo from the next frame on
      sceneState = 0;
   }

   /**
    * Resets the logo counters and drops the cover and intro animation; enterMainMenu, which
    * follows it, reloads them when they are missing.
    */
   private void clearLogo() {
      logoPhase = 0;
      petImages = null;
      coverImage = null;
      introAnim = null;
      tick = 0;
      stateCounter = 0;
      stateCounter2 = 0;
   }

   /**
    * Releases the main-menu intro animation and cover before a game or the ending starts;
    * introFrame and introSub go back to 0, so the intro plays again next time the menu opens.
    */
   void releaseCover() {
      introFrame = 0;
      introSub = 0;
      if (introAnim != null) {
         introAnim.releaseImages();
         introAnim = null;
      }
      if (coverImage != null) {
         coverImage = null;
      }
   }

   /**
    * Returns to the main menu from any scene. The tile map is released only when coming from the
    * in-game menu (previousState 6), and the tileMap reference is cleared in every case. The intro
    * animation, cover and dialog frame are loaded only when missing, and the title music restarts.
    */
   void enterMainMenu() {
      saveLabel = null;
      areaName = null;
      selectedActors.removeAllElements();
      actors.removeAllElements();
      if (previousState == 6) {
         tileMap.release();
      }
      tileMap = null;
      introFrame = 0;
      introSub = 0;
      musicFile = "/chengzhen.mid";
      if (introAnim == null) {
         introAnim = AnimationSet.load("/action/cg_jingling1.act", new String[]{"cg_10l"}, null);
      }
      if (coverImage == null) {
         coverImage = loadImage("cg_3", 3, null);
      }
      if (frameImage == null) {
         frameImage = loadImage("duihuakuang", 3, null);
      }
      // logo0Image is set only until the first pass here after the logo, so this block drops the
      // logo images once.
      if (logo0Image != null) {
         logoImage = null;
         effectImage = null;
         bgPic = null;
         logoCenter = null;
         logo0Image = null;
         logo11Image = null;
         logo2Image = null;
         logo5Image = null;
         logo51Image = null;
         logo52Image = null;
         logoSpImage = null;
         lastImage = null;
      }
      playMusic(1, volumeSteps[volumeLevel]);
      tick = 0;
      helpPaused = false;
      menuIndex = 0;
      sceneState = 1;
   }

   /**
    * Starts a game from the main menu or a save slot. sceneState -1 keeps update and drawScene
    * idle while initGame builds the game. A new game gets a fresh command vector and puts the
    * script runner in state 5 before start.s is queued.
    */
   private void startGame(boolean fromSave, int slot) {
      releaseCover();
      helpPaused = false;
      sceneState = -1;
      Util.collectGarbage();
      if (fromSave) {
         initGame(fromSave, slot);
      } else {
         Config.commands = new Vector(90);
         scriptRunner.setState(5);
         helpScroll = 0;
         helpScrolled = false;
         initGame(false, slot);
         tick = 0;
      }
   }

   /**
    * Rebuilds the hero as actor 0, empties pets and items and resets the script runner. A new game
    * then sets 500 money, zeroed item counts and runs start.s, and a saved one restores its slot
    * through loadGame. Either way it ends in map state 10 with the runner started.
    */
   private void initGame(boolean fromSave, int slot) {
      tick = 0;
      scriptRunner.loadedGame = fromSave;
      confirmPending = false;
      heroActor = new Actor(0);
      heroActor.type = 0;
      resetInventory();
      scriptRunner.reset();
      if (!fromSave) {
         money = 500;
         tick = 0;
         ownedCounts = null;
         storedCounts = null;
         ownedCounts = new int[itemCount];
         storedCounts = new int[itemCount];
         finishedFlag = false;
         scriptRunner.runScript("start.s");
      } else {
         loadGame(slot);
      }
      sceneState = 10;
      scriptRunner.start();
   }

   private void tickLogo() {
      tick++;
      if (tick == 40) {}
   }

   /**
    * The game thread. Each pass handles keys, then times update and redraw together and sleeps
    * what is left of frameDelay: at 40 ms with 15 ms of work it sleeps 25 ms, while slower frames
    * run back to back. Setting quitting ends the loop and exits the midlet.
    */
   public void run() {
      while (!quitting) {
         handleKeys();
         long start = System.currentTimeMillis();
         update();
         redraw();
         long elapsed = System.currentTimeMillis() - start;
         if (elapsed < frameDelay) {
            try {
               Thread.sleep(frameDelay - elapsed);
            } catch (Exception e) {}
         }
      }
      GameMidlet.gameExit();
   }

   /**
    * Per-frame logic. Scenes 2, 9 and 10 advance the script runner first. On the map (screenMode
    * 1, states 10 to 112) it then moves the hero and the other actors and starts the battle wipe
    * when a battle is pending. After that come each scene's own counters, and finally the shared
    * task-mark, shake and flash timers.
    */
   private void update() {
      if (tooltip != null) {
         tooltip.update();
      }
      switch (sceneState) {
         case 2:
         case 9:
         case 10:
            scriptRunner.update();
            break;
         default:
            break;
      }
      if (screenMode == 1 && sceneState > 9 && sceneState < 113) {
         if (sceneState == 10) {
            // fled enemies come back after 100 seconds
            for (int i = 0; i < fleeingActors.size(); i++) {
               Actor actor = (Actor) fleeingActors.elementAt(i);
               if (secondsSince(actor.fleeTime) > 100L) {
                  actor.type = 1;
                  // free to wander and chase again
                  actor.engaged = false;
                  actor.pauseTime = 0L;
                  fleeingActors.removeElementAt(i--);
               }
            }
         }
         // Walk-cycle counter running 0, 1, 2, 3 and back to 0, kept in the shared tick.
         tick = tick < 3 ? ++tick : 0;
         for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).moving = false;
         }
         // The hero follows held keys only in map state 10, with the runner idle in state 5, input
         // not locked and the hero not of type 4.
         if (sceneState == 10 && Config.state == 5 && !inputLocked && heroActor != null && heroActor.type != 4) {
            handleHeroMovement();
         }
         for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            // A scripted actor walks stepTotal steps in scriptDirection. The hero goes through
            // moveHero, so triggers, sliding and the camera still work. When the count runs out,
            // the shared waiting flag is cleared, and if this is the actor the script named, the
            // script resumes with state 3.
            if (actor.scripted) {
               if (actor.stepCount++ < actor.stepTotal) {
                  if (actor.type == 0) {
                     moveHero(actor.scriptDirection);
                  } else {
                     actor.turn(actor.scriptDirection);
                     if (canMove(actor)) {
                        actor.step();
                     }
                  }
               } else {
                  actor.scripted = false;
                  if (Actor.waiting) {
                     Actor.waiting = false;
                  }
                  if (actor.name.equals(scriptActorName)) {
                     scriptRunner.setState(3);
                  }
               }
            } else {
               // Only free enemies chase (type 1, not engaged, map state). While the runner is
               // idle and isNear and canSee both hold for the hero, the enemy re-aims at the
               // hero's centre every chaseInterval frames and keeps walking in between; otherwise
               // it wanders.
               if (actor.type == 1 && !actor.engaged && sceneState == 10) {
                  boolean wander = false;
                  if (Config.state == 5) {
                     if (actor.isNear(heroActor)) {
                        if (actor.canSee(heroActor)) {
                           if (actor.chaseTick >= actor.chaseInterval) {
                              actor.chaseTick = 0;
                              actor.moveToward(heroActor.posX + cameraX + heroActor.width / 2,
                                    heroActor.posY + cameraY + heroActor.height / 2);
                           } else {
                              actor.chaseTick++;
                           }
                           moveActor(actor);
                        } else {
                           wander = true;
                        }
                     } else {
                        wander = true;
                     }
                  } else {
                     wander = true;
                  }
                  if (wander) {
                     if (canMove(actor)) {
                        // A wandering actor turns at random when Util.random returns 0 and steps
                        // otherwise; a blocked one goes to moveActor, which may turn it.
                        if (Util.randomBetween(0, 10) == 0) {
                           actor.turn(Util.randomBetween(0, 4));
                        } else {
                           moveActor(actor);
                        }
                     } else {
                        moveActor(actor);
                     }
                  }
               }
               // Type 6 actors wander only with a positive wanderInterval, rolling for a new
               // direction every wanderInterval steps with the 1 in 4 chance of randomTurn; a
               // blocked one is left to moveActor's turn, or it would face the wall for good.
               if (actor.type == 6 && actor.wanderInterval > 0) {
                  moveActor(actor);
                  actor.wanderCounter++;
                  if (actor.wanderCounter >= actor.wanderInterval) {
                     actor.wanderCounter = 0;
                     randomTurn(actor, 4);
                  }
               }
            }
            // moving was cleared at the top of the frame, so the walk animation plays only for
            // actors whose movement this frame set it again.
            if (actor.moving && actor.type != 4) {
               actor.playWalk(actor.direction);
            } else {
               actor.playIdle(actor.direction);
            }
            // A pending battle starts once the current actor has no script or the runner is idle.
            // screenMode 0 begins the wipe that drawScene finishes, and the break stops moving the
            // remaining actors this frame.
            if (battlePending && (actor.script == null || Config.state == 5)) {
               screenMode = 0;
               BattleScreen.state = 0;
               stageScene.loadImages();
               break;
            }
         }
      }
      switch (sceneState) {
         case 0:
            tickLogo();
            break;
         case 1:
            mapActive = true;
            tick++;
            break;
         case 2:
            tick = tick < 13 ? ++tick : 0;
            break;
         case 5:
            mapActive = false;
            break;
         case 7:
            if (sceneState == 7 && frameIndex++ > 3) {
               frameIndex = 0;
            }
            break;
         case 8:
            // Adds the frame time in milliseconds, counting a frameDelay of 1 as 40. A message
            // with dialogTimer 2000 therefore closes after 50 frames at 40 ms.
            dialogTick += frameDelay == 1 ? frameDelay * 40 : frameDelay;
            if (dialogTimer > 0 && dialogTick >= dialogTimer) {
               closeDialog();
            }
            break;
         case 9:
            mapActive = false;
            stageScene.checkTransition();
            break;
         case 10:
            mapActive = true;
            break;
         case 11:
            // scripted camera scroll
            if (scrollPending == 0 && scrollPendingY == 0) {
               if (!Actor.waiting) {
                  scriptRunner.setState(3);
               } else {
                  Actor.waiting = false;
               }
               sceneState = 10;
               break;
            }
            // Each frame moves at most scrollStep pixels: with scrollStep 8 and 20 pending, the
            // camera moves 8, 8, then 4. A move past a map edge clamps the camera to 240 -
            // pixelWidth or to 0 and drops the rest of the distance.
            if (scrollPending > 0) {
               if (scrollPending >= scrollStep) {
                  scrollPending -= scrollStep;
                  cameraX -= scrollStep;
                  if (cameraX < 240 - tileMap.pixelWidth) {
                     cameraX = 240 - tileMap.pixelWidth;
                     scrollPending = 0;
                  }
               } else {
                  cameraX -= scrollPending;
                  scrollPending = 0;
               }
            }
            if (scrollPending < 0) {
               if (scrollPending <= -scrollStep) {
                  scrollPending += scrollStep;
                  cameraX += scrollStep;
                  if (cameraX > 0) {
                     cameraX = 0;
                     scrollPending = 0;
                  }
               } else {
                  cameraX -= scrollPending;
                  scrollPending = 0;
               }
            }
            // Vertical scrolling follows the same rule, clamped to 320 - pixelHeight and to 0.
            if (scrollPendingY > 0) {
               if (scrollPendingY >= scrollStep) {
                  scrollPendingY -= scrollStep;
                  cameraY -= scrollStep;
                  if (cameraY < 320 - tileMap.pixelHeight) {
                     cameraY = 320 - tileMap.pixelHeight;
                     scrollPendingY = 0;
                  }
               } else {
                  cameraY -= scrollPendingY;
                  scrollPendingY = 0;
               }
            }
            if (scrollPendingY < 0) {
               if (scrollPendingY <= -scrollStep) {
                  scrollPendingY += scrollStep;
                  cameraY += scrollStep;
                  if (cameraY > 0) {
                     cameraY = 0;
                     scrollPendingY = 0;
                  }
                  break;
               }
               cameraY -= scrollPendingY;
               scrollPendingY = 0;
            }
            break;
         case 15:
            // The selection animation steps through frames 0 to 4 every 70 ms and stops on 4; the
            // blink cycles 0 to 3 every 200 ms for as long as the scene lasts.
            if (selecting && selectFrame != 4 && System.currentTimeMillis() - selectTime >= 70L) {
               selectFrame = ++selectFrame % 5;
               selectTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - blinkTime >= 200L) {
               blinkFrame = ++blinkFrame % 4;
               blinkTime = System.currentTimeMillis();
            }
            break;
         default:
            break;
      }
      // Task marks cycle four frames every 150 ms, whatever the scene.
      if (System.currentTimeMillis() - markTime >= 150L) {
         markFrame = ++markFrame % 4;
         markTime = System.currentTimeMillis();
      }
      // A shake lasts tileMap.shakeTicks frames and a flash flashTicks frames; when the flash ends
      // flashType returns to 0.
      if (shaking) {
         if (tileMap.shakeTicks > 0) {
            tileMap.shakeTicks--;
         } else {
            shaking = false;
         }
      }
      if (flashing) {
         if (flashTicks > 0) {
            flashTicks--;
         } else {
            flashing = false;
            flashType = 0;
         }
      }
   }

   private static int textWidth(String text) {
      return font.stringWidth(text);
   }

   /**
    * Draws text with a one-pixel outline: the text is painted in outlineColor shifted left, right,
    * up and down, then in color on top. Anchor 20 is TOP | LEFT.
    */
   static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int color) {
      graphics.setClip(x - 1, y - 1, textWidth(text), fontHeight);
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y, 20);
      graphics.drawString(text, x + 1, y, 20);
      graphics.drawString(text, x, y - 1, 20);
      graphics.drawString(text, x, y + 1, 20);
      graphics.setColor(color);
      graphics.drawString(text, x, y, Util.drawAnchor);
   }

   /**
    * Plays intro sequences 0 and 1 once, one frame per call, then shows the still first frame of
    * sequence menuIndex + 2, so menu entries 0 to 6 use sequences 2 to 8. handleKeys takes menu
    * input once introFrame has reached 1.
    */
   private void drawMainMenu(Graphics graphics) {
      if (introFrame < 2) {
         graphics.drawImage(coverImage, 0, 2, 0);
         introAnim.drawFrame(graphics, introFrame, introSub, 120, 160, false);
         introSub++;
         if (introSub > introAnim.sequences[introFrame].count - 1) {
            introFrame++;
            introSub = 0;
         }
      } else {
         graphics.drawImage(coverImage, 0, 2, 0);
         introAnim.drawFrame(graphics, menuIndex + 2, 0, 120, 160, false);
      }
   }

   /**
    * Logo phases: 0 shows the first logo until tickLogo has pushed tick past 20; 1 waits for
    * handleKeys; 2 slides in and flashes the logo pieces; 3 shows the cover with a prompt. Anchor
    * 3 centres each image on its point.
    */
   void drawLogo(Graphics graphics) {
      if (logoPhase == 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(logoImage, 120, 160, 3);
         if (tick > 20) {
            logoPhase = 1;
         }
      } else if (logoPhase == 1) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(logoImage, 120, 160, 3);
         graphics.drawImage(effectImage, 0, 320 - effectImage.getHeight(), 20);
      } else if (logoPhase == 2) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(bgPic, 120, 160, 3);
         // logoSlide runs from -30 to 14 in steps of 2, so the still pieces stay up for 22 frames
         // before the flashing starts.
         if (logoSlide < 13) {
            graphics.drawImage(logo2Image, (240 - logo0Image.getWidth() - logo2Image.getWidth() >> 1) - 3, 160, 3);
            graphics.drawImage(logo0Image, 120, 160, 3);
            graphics.drawImage(logo11Image, (240 + logo0Image.getWidth() + logo11Image.getWidth() >> 1) + 4, 160, 3);
            logoSlide += 2;
         } else {
            advanceLogo();
            if (logoStep < 4) {
               drawLogoFlash(graphics, 119, 158);
            } else {
               graphics.drawImage(logo2Image, 119, 158, 3);
            }
            // The left flash draws with tick one behind the shared value: tick drops by 2,
            // advanceLogo adds 1 without reaching its wrap, and the increment after restores it.
            if (logoLeft) {
               tick -= 2;
               advanceLogo();
               if (logoStep < 6) {
                  drawLogoFlash(graphics, 120 + logo51Image.getWidth(), 158);
               } else {
                  graphics.drawImage(logoSpImage, (240 + logo2Image.getWidth() + logoSpImage.getWidth() >> 1) + 4, 157, 3);
               }
               tick++;
            }
            // The right flash draws one tick ahead; if that extra step passes 4, advanceLogo also
            // counts a logoStep, and the decrement after leaves tick at 0.
            if (logoRight) {
               advanceLogo();
               if (logoStep < 5) {
                  drawLogoFlash(graphics, 120 - logo51Image.getWidth() - 2, 158);
               } else {
                  graphics.drawImage(logoCenter, (240 - logo2Image.getWidth() - logoCenter.getWidth() >> 1) - 6, 159, 3);
               }
               tick--;
            }
            // After more than 12 logo steps phase 3 starts with tick reset, and tick then drives
            // the prompt blink.
            if (logoStep > 12) {
               logoPhase = 3;
               tick = 0;
            }
         }
      } else {
         graphics.drawImage(coverImage, 0, 2, 0);
         // The prompt is left out on every fourth tick, which makes it blink.
         if (tick % 4 != 0) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.drawString("\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f",
                  120 - font.stringWidth("\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f") / 2, 300, 0);
         }
      }
   }

   /**
    * Counts tick from 1 to 4 and adds a logoStep each time it wraps; from step 2 on the right-hand
    * flash is enabled.
    */
   private void advanceLogo() {
      tick++;
      if (tick > 4) {
         tick = 1;
         logoStep++;
         if (logoStep > 1) {
            logoRight = true;
         }
      }
   }

   /**
    * Draws one of three flash frames by tick % 4 (remainders 2, 3 and 0) and nothing on 1; the
    * frame drawn on remainder 3 after step 0 enables the left flash.
    */
   private void drawLogoFlash(Graphics graphics, int x, int y) {
      if (tick % 4 == 2) {
         graphics.drawImage(logo51Image, x, y, 3);
      } else if (tick % 4 == 3) {
         graphics.drawImage(logo5Image, x, y, 3);
         if (logoStep > 0) {
            logoLeft = true;
         }
      } else if (tick % 4 == 0) {
         graphics.drawImage(logo52Image, x, y, 3);
      }
   }

   /**
    * Help scrolls up by itself 3 px a frame until the text bottom reaches 257. Then keys 1/19
    * scroll further down while held and keys 0/13 scroll back toward the top. With 30 lines and a
    * 12 px font, rows are 16 px: 480 + helpScroll stays at or above 257 down to -222, so scrolling
    * stops at -225.
    */
   private void drawHelp(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      int left = 28;
      int top = 30;
      int bottomMargin = 63;
      graphics.setColor(16751291);
      graphics.fillRect(0, 0, 240, 320);
      int speed = 3;
      if (!helpScrolled) {
         if (!helpPaused) {
            if (helpLines.length * (fontHeight + 4) + helpScroll >= 257) {
               helpScroll -= speed;
            } else {
               helpScrolled = true;
            }
         }
      } else if (!Keys.isPressed(0, false) && !Keys.isPressed(13, false)) {
         if ((Keys.isPressed(1, false) || Keys.isPressed(19, false)) && helpLines.length * (fontHeight + 4) + helpScroll >= 257) {
            helpScroll -= speed;
         }
      } else if (helpScroll < 0) {
         helpScroll += speed;
      }
      graphics.setColor(0);
      // The clip keeps the scrolled text between y 30 and the soft-key area at the bottom.
      graphics.setClip(0, top, 240, 320 - bottomMargin);
      for (int i = 0; i < helpLines.length; i++) {
         int y = i * (fontHeight + 4) + 30;
         graphics.drawString(helpLines[i], left, y + helpScroll, 20);
      }
   }

   /**
    * Back returns to wherever help was opened from, the main menu or the in-game menu.
    */
   private void handleHelpKeys() {
      if (Keys.isPressed(10, true)) {
         if (previousState == 1) {
            previousState = sceneState;
            sceneState = 1;
            Util.collectGarbage();
         } else if (previousState == 6) {
            returnToGameMenu();
            Util.collectGarbage();
         }
      }
   }

   /**
    * Splits text into lines about width pixels wide, also breaking at '\n'. The character that
    * ends a line starts the next one, though its width counts toward the line it ended. A leading
    * '\n' is stripped from every line but the last. With 12 px characters and width 180, character
    * 14 brings the sum to 180, so the first line holds characters 0 to 13. An empty string gives
    * an empty array.
    */
   static String[] wrapLines(String text, int width) {
      int start = 0;
      int end = 0;
      int lineWidth = 0;
      int lineCount = 0;
      Vector lines = new Vector(90);
      for (int i = 0; i < text.length(); i++) {
         lineWidth += font.charWidth(text.charAt(i));
         if (lineWidth >= width || text.charAt(i) == '\n') {
            end = i;
            lines.addElement(new String(text.substring(start, end)));
            start = i;
            lineCount++;
            lineWidth = 0;
         }
      }
      if (end < text.length()) {
         if (text.charAt(end) == '\n') {
            end++;
         }
         lines.addElement(new String(text.substring(end, text.length())));
      }
      String[] result = new String[lines.size()];
      for (int i = 0; i < lines.size(); i++) {
         result[i] = (String) lines.elementAt(i);
         if (i != lines.size() - 1 && result[i].charAt(0) == '\n') {
            result[i] = result[i].substring(1, result[i].length());
         }
      }
      return result;
   }

   /**
    * Restores a slot written by saveGame, in the same order: script variables, hero id, camera,
    * hero position and facing, gender, task text, script name, money, area label, pets (species,
    * 14 stats, max HP and MP, soul, skills), then item id and count pairs. Config.state 5 holds
    * the runner during the read, and 3 resumes it once the saved script is queued. An empty store
    * only sets state 3, and any exception ends the load where it stopped.
    */
   private void loadGame(int slot) {
      try {
         RecordStore store = RecordStore.openRecordStore("jlwg" + slot, true);
         if (store.getNumRecords() <= 0) {
            Config.state = 3;
            store.closeRecordStore();
            return;
         }
         Config.state = 5;
         Config.commands.removeAllElements();
         Util.collectGarbage();
         scriptRunner.message = " ";
         // Paints one frame with the blank message before the blocking read.
         redraw();
         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         // The variable count comes from the record itself, so it must fit within Config.vars.
         short varCount = in.readShort();
         for (int i = 0; i < varCount; i++) {
            Config.vars[i] = in.readInt();
         }
         heroActor = new Actor(in.readInt());
         heroActor.type = 0;
         cameraX = in.readShort();
         cameraY = in.readShort();
         heroActor.posX = in.readShort();
         heroActor.posY = in.readShort();
         // turn, not just direction: canMove looks ahead by the offsets turn sets
         heroActor.turn(in.readByte());
         heroGender = in.readByte();
         taskText = in.readUTF();
         scriptName = in.readUTF();
         money = in.readInt();
         saveLabel = in.readUTF();
         areaName = saveLabel;
         int petCount = in.readInt();
         Pet pet = new Pet(0, 0, 0, 0, 0, 0);
         for (int i = 0; i < petCount; i++) {
            pet.setSpecies(in.readInt());
            for (int stat = 0; stat < 14; stat++) {
               pet.setStat(stat, in.readInt());
            }
            pet.setMaxHp(in.readInt());
            pet.setMaxMp(in.readInt());
            pet.setSoul(in.readShort());
            int skillCount = in.readInt();
            int[] skills = new int[skillCount];
            for (int s = 0; s < skillCount; s++) {
               skills[s] = in.readInt();
            }
            pet.setSkills(skills);
            // Pet names are not saved; they come from the enemy table by species.
            pet.setName(EnemyData.names[pet.getSpecies()]);
            petList.add(pet, true);
         }
         int itemTypes = in.readInt();
         for (int i = 0; i < itemTypes; i++) {
            itemBag.add(in.readInt(), in.readInt());
         }
         scriptRunner.runScript(scriptName);
         in.close();
         store.closeRecordStore();
         Util.collectGarbage();
         Config.state = 3;
      } catch (Exception e) {}
   }

   /**
    * Reads the storage record written by saveStoredPets: a count, then per pet its species, 14
    * stats, max HP and MP, skills and soul. Here the soul follows the skills, while game saves put
    * it before them. The storage array is replaced only when a record exists.
    */
   void loadStoredPets() {
      try {
         RecordStore store = RecordStore.openRecordStore("jlwgPet", true);
         if (store.getNumRecords() <= 0) {
            store.closeRecordStore();
            return;
         }
         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         int count = in.readInt();
         storedPets = new Pet[15];
         for (int i = 0; i < count; i++) {
            storedPets[i] = new Pet(0, 0, 0, 0, 0, 0);
         }
         for (int i = 0; i < count; i++) {
            storedPets[i].setSpecies(in.readInt());
            storedPets[i].setName(EnemyData.names[storedPets[i].getSpecies()]);
            for (int stat = 0; stat < 14; stat++) {
               storedPets[i].setStat(stat, in.readInt());
            }
            storedPets[i].setMaxHp(in.readInt());
            storedPets[i].setMaxMp(in.readInt());
            int[] skills = new int[in.readInt()];
            for (int s = 0; s < skills.length; s++) {
               skills[s] = in.readInt();
            }
            storedPets[i].setSkills(skills);
            storedPets[i].setSoul(in.readShort());
         }
         in.close();
         store.closeRecordStore();
         Util.collectGarbage();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Rewrites the whole storage. The old store is deleted, so the new record is again record 1,
    * and only the packed entries before the first null are counted and written.
    */
   void saveStoredPets() {
      try {
         RecordStore.deleteRecordStore("jlwgPet");
      } catch (Exception e) {}
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         int count = 0;
         for (int i = 0; i < storedPets.length && storedPets[i] != null; i++) {
            count++;
         }
         out.writeInt(count);
         for (int i = 0; i < count; i++) {
            out.writeInt(storedPets[i].getSpecies());
            for (int stat = 0; stat < 14; stat++) {
               out.writeInt(storedPets[i].getStat(stat));
            }
            out.writeInt(storedPets[i].getMaxHp());
            out.writeInt(storedPets[i].getMaxMp());
            out.writeInt(storedPets[i].getSkills().length);
            for (int s = 0; s < storedPets[i].getSkills().length; s++) {
               out.writeInt(storedPets[i].getSkill(s));
            }
            out.writeShort(storedPets[i].getSoul());
         }
         RecordStore store = RecordStore.openRecordStore("jlwgPet", true);
         byte[] data = bytes.toByteArray();
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
         bytes.close();
         out.close();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes the slot's game save as one record in a freshly deleted store. Its field order must
    * match loadGame and the skipping in readSaveLabel, and the pet block puts the soul before the
    * skill list. Errors are printed.
    */
   void saveGame(int slot) {
      try {
         RecordStore.deleteRecordStore("jlwg" + slot);
      } catch (Exception e) {}
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(Config.varCount);
         for (int i = 0; i < Config.varCount; i++) {
            out.writeInt(Config.vars[i]);
         }
         out.writeInt(heroActor.actorId);
         out.writeShort(cameraX);
         out.writeShort(cameraY);
         out.writeShort(heroActor.posX);
         out.writeShort(heroActor.posY);
         out.writeByte(heroActor.direction);
         out.writeByte(heroGender);
         out.writeUTF(taskText);
         out.writeUTF(scriptName);
         out.writeInt(money);
         out.writeUTF(areaName);
         out.writeInt(petList.size());
         for (int i = 0; i < petList.size(); i++) {
            out.writeInt(petList.get(i).getSpecies());
            for (int stat = 0; stat < 14; stat++) {
               out.writeInt(petList.get(i).getStat(stat));
            }
            out.writeInt(petList.get(i).getMaxHp());
            out.writeInt(petList.get(i).getMaxMp());
            out.writeShort(petList.get(i).getSoul());
            out.writeInt(petList.get(i).getSkills().length);
            for (int s = 0; s < petList.get(i).getSkills().length; s++) {
               out.writeInt(petList.get(i).getSkill(s));
            }
         }
         out.writeInt(ItemBag.count());
         for (int i = 0; i < ItemBag.count(); i++) {
            out.writeInt(itemBag.getId(i));
            out.writeInt(itemBag.getCount(i));
         }
         RecordStore store = RecordStore.openRecordStore("jlwg" + slot, true);
         byte[] data = bytes.toByteArray();
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
         bytes.close();
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * True only when the slot's store already holds a record; opening with create set makes empty
    * stores as a side effect.
    */
   private boolean hasSave(int slot) {
      boolean exists = false;
      try {
         RecordStore store = RecordStore.openRecordStore("jlwg" + slot, true);
         RecordStore petStore = RecordStore.openRecordStore("jlwgPet", true);
         if (store.getNumRecords() > 0) {
            exists = true;
         } else {
            exists = false;
         }
         store.closeRecordStore();
         petStore.closeRecordStore();
      } catch (Exception e) {}
      return exists;
   }

   /**
    * Builds a save-menu label: the slot name plus the saved area label, or a fixed no-save text.
    * It passes every field before the label with reads of the sizes saveGame wrote, so any change
    * to the save layout must be made here too.
    */
   private void readSaveLabel(int slot) {
      try {
         RecordStore store = RecordStore.openRecordStore("jlwg" + slot, true);
         if (store.getNumRecords() <= 0) {
            saveLabels[slot] = saveSlotNames[slot] + " " + "\u6ca1\u6709\u5b58\u6863";
            store.closeRecordStore();
            return;
         }
         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         short varCount = in.readShort();
         for (int i = 0; i < varCount; i++) {
            in.readInt();
         }
         in.readInt();
         in.readShort();
         in.readShort();
         in.readShort();
         in.readShort();
         in.readByte();
         in.readByte();
         in.readUTF();
         in.readUTF();
         in.readInt();
         saveLabel = in.readUTF();
         saveLabels[slot] = saveSlotNames[slot] + "  " + saveLabel;
         int petCount = in.readInt();
         for (int i = 0; i < petCount; i++) {
            in.readInt();
            for (int stat = 0; stat < 14; stat++) {
               in.readInt();
            }
            in.readInt();
            in.readInt();
            in.readShort();
            int skillCount = in.readInt();
            for (int s = 0; s < skillCount; s++) {
               in.readInt();
            }
         }
         int itemTypes = in.readInt();
         for (int i = 0; i < itemTypes; i++) {
            in.readInt();
            in.readInt();
         }
         in.close();
         store.closeRecordStore();
         bytes.close();
         in.close();
         Util.collectGarbage();
      } catch (Exception e) {}
   }

   /**
    * Switches maps. The runner is held in state 4 while actors, triggers and camera are cleared,
    * the hero is put back as actor 0, and the tile map loads from "/map" plus the name. Entries of
    * mapActorNames from index 1 on become actors at the hero's position, then state 3 resumes the
    * script.
    */
   boolean enterMap(String mapName) {
      this.mapName = mapName;
      scriptRunner.setState(4);
      scriptName = Config.currentScript;
      shaking = false;
      mapLoaded = false;
      cameraY = 0;
      cameraX = 0;
      clearActors();
      scriptRunner.triggers.removeAllElements();
      cameraY = 0;
      cameraX = 0;
      actors.addElement(heroActor);
      selectedActors.addElement(heroActor);
      if (tileMap == null) {
         tileMap = new TileMap(240, 320);
      }
      tileMap.load("/map" + mapName, true);
      if (mapActorNames != null) {
         for (int i = 1; i < mapActorNames.length; i++) {
            scriptRunner.addActor(mapActorNames[i], mapActorTypes[i], 1, heroActor.posX, heroActor.posY);
         }
      }
      scriptRunner.setState(3);
      return true;
   }

   /**
    * The first key after the canvas was hidden only restarts the music that fits the current
    * screen mode; it is not passed on to the game.
    */
   public void keyPressed(int keyCode) {
      if (hidden) {
         hidden = false;
         if (volumeLevel != 0 && sceneState != 0) {
            if (screenMode != 1) {
               playMusic(2, volumeSteps[volumeLevel]);
            } else if (screenMode == 1) {
               playMusic(1, volumeSteps[volumeLevel]);
            }
         }
      } else {
         Keys.keyDown(keyCode);
         Keys.refresh();
      }
   }

   /**
    * Any release clears all four held directions and lets moveHero look for a slide again on the
    * next blocked push.
    */
   public void keyReleased(int keyCode) {
      Keys.keyUp(keyCode);
      Keys.clear();
      slideChecked = false;
      leftHeld = false;
      rightHeld = false;
      downHeld = false;
      upHeld = false;
   }

   public static boolean isMenuKey() {
      if (Keys.isPressed(9, true)) {
         return true;
      }
      return false;
   }

   public static boolean isBackKey() {
      if (Keys.isPressed(10, true)) {
         return true;
      }
      return false;
   }

   /**
    * Fire also accepts the menu key (code 9) besides codes 4 and 16, so the menu key confirms in
    * menus.
    */
   public static boolean isFireKey() {
      if (!isMenuKey() && !Keys.isPressed(4, true) && !Keys.isPressed(16, true)) {
         return false;
      }
      return true;
   }

   /**
    * The direction queries swap key codes between the map and other scenes. On the map (state 10
    * with mapLoaded) up reads codes 1/19, down 0/13, left 3/17 and right 2/15; elsewhere up reads
    * 0/13, down 1/19, left 2/15 and right 3/17. All of them are false while inputLocked is set.
    */
   public static boolean isUpKey() {
      if (mapLoaded && sceneState == 10) {
         if (!Keys.isPressed(1, true) && !Keys.isPressed(19, true) || inputLocked) {
            return false;
         }
         return true;
      }
      if (!Keys.isPressed(0, true) && !Keys.isPressed(13, true) || inputLocked) {
         return false;
      }
      return true;
   }

   public static boolean isDownKey() {
      if (mapLoaded && sceneState == 10) {
         if (!Keys.isPressed(0, true) && !Keys.isPressed(13, true) || inputLocked) {
            return false;
         }
         return true;
      }
      if (!Keys.isPressed(1, true) && !Keys.isPressed(19, true) || inputLocked) {
         return false;
      }
      return true;
   }

   public static boolean isLeftKey() {
      if (mapLoaded && sceneState == 10) {
         if (!Keys.isPressed(3, true) && !Keys.isPressed(17, true) || inputLocked) {
            return false;
         }
         return true;
      }
      if (!Keys.isPressed(2, true) && !Keys.isPressed(15, true) || inputLocked) {
         return false;
      }
      return true;
   }

   public static boolean isRightKey() {
      if (mapLoaded && sceneState == 10) {
         if (!Keys.isPressed(2, true) && !Keys.isPressed(15, true) || inputLocked) {
            return false;
         }
         return true;
      }
      if (!Keys.isPressed(3, true) && !Keys.isPressed(17, true) || inputLocked) {
         return false;
      }
      return true;
   }

   /**
    * True for the menu, back or fire codes or code 1; dialogs page on it.
    */
   public static boolean isAnyKey() {
      if (!Keys.isPressed(9, true) && !Keys.isPressed(10, true) && !Keys.isPressed(4, true) && !Keys.isPressed(16, true)
            && !Keys.isPressed(1, true)) {
         return false;
      }
      return true;
   }

   protected void pointerPressed(int x, int y) {
      pointerX = x;
      pointerY = y;
   }

   /**
    * Turns taps into key codes: the left soft-key area sends 6, the right one 7, and any tap while
    * a skip label is shown sends 56. The labels are the ones the last drawSoftKeys set, so the hit
    * areas follow what is on screen.
    */
   protected void pointerReleased(int x, int y) {
      System.out.println("\u6309\u4e0b\u677e\u5f00" + softLeftLabel + "    " + softRightLabel + "     " + skipLabel);
      int barTop = 320 - fontHeight;
      if (softLeftLabel != null && font != null && inRect(x, y, 2, barTop, textWidth("\u4e00\u4e8c\u4e09\u56db"), 2 * fontHeight)) {
         Keys.keyDown(6);
         Keys.refresh();
      }
      if (softRightLabel != null && font != null && inRect(x, y, 240 - font.stringWidth("\u4e00\u4e8c") - 2, barTop,
            font.stringWidth("\u4e00\u4e8c\u4e09\u56db"), 2 * fontHeight)) {
         Keys.keyDown(7);
         Keys.refresh();
      }
      if (skipLabel != null) {
         Keys.keyDown(56);
         Keys.refresh();
      }
      pointerX = 0;
      pointerY = 0;
   }

   /**
    * Strict test: points on the rectangle's edge count as outside.
    */
   boolean inRect(int px, int py, int x, int y, int width, int height) {
      if (px > x && px < x + width && py > y && py < y + height) {
         return true;
      }
      return false;
   }

   /**
    * Routes input by scene; nothing runs unless some key is down.
    */
   void handleKeys() {
      if (!Keys.anyPressed(false)) {
         return;
      }
      if (Keys.isPressed(11, true)) {
         if (frameDelay == 40) {
            frameDelay = 40;
         } else {
            frameDelay = 40;
         }
      }
      switch (sceneState) {
         case 0:
            // In logo phase 3 any key goes to the main menu. In phase 1, back moves on with the
            // volume level unchanged, while fire sets level 2 (50 in volumeSteps) and resets tick
            // for the animation.
            if (logoPhase == 3 && Keys.anyPressed(true)) {
               clearLogo();
               enterMainMenu();
               break;
            }
            if (logoPhase == 1) {
               if (isBackKey()) {
                  logoPhase = 2;
               }
               if (isFireKey()) {
                  volumeLevel = 2;
                  tick = 0;
                  logoPhase = 2;
               }
            }
            break;
         case 1:
            // The menu wraps 0 to 6 in both directions, and input waits until the intro has
            // reached its second sequence.
            if (introFrame >= 1) {
               if (isLeftKey()) {
                  menuIndex--;
                  if (menuIndex < 0) {
                     menuIndex = 6;
                  }
               } else if (isRightKey()) {
                  menuIndex++;
                  if (menuIndex > 6) {
                     menuIndex = 0;
                  }
               }
               if (isFireKey()) {
                  switch (menuIndex) {
                     case 0:
                        startGame(false, 0);
                        break;
                     case 1:
                        openLoadMenu();
                        break;
                     case 2:
                        // quitting ends the game loop, and exitRequested makes showNotify exit if
                        // the canvas is shown again.
                        exitRequested = true;
                        quitting = true;
                        try {
                           midlet.platformRequest(wapUrl);
                           break;
                        } catch (ConnectionNotFoundException e) {
                           e.printStackTrace();
                           break;
                        }
                     case 3:
                        // The ending entry stays locked until finishedFlag is set.
                        if (!finishedFlag) {
                           scriptRunner.showMessage("\u901a\u5173\u540e\u5f00\u542f", 2000, true, true, false);
                           break;
                        }
                        releaseCover();
                        sceneState = 20;
                        endScene = new EndScene();
                        break;
                     case 4:
                        openSoundSettings();
                        break;
                     case 5:
                        helpLines = wrapLines(helpText[0], 180);
                        helpScroll = 0;
                        helpScrolled = false;
                        previousState = sceneState;
                        sceneState = 3;
                        break;
                     case 6:
                        finalExit = true;
                        previousState = sceneState;
                        sceneState = 21;
                        moreGamesPage = false;
                        if (lastImage == null) {
                           lastImage = loadImage("l/last", 3, null);
                        }
                        break;
                     default:
                        break;
                  }
               }
            }
            break;
         case 3:
            handleHelpKeys();
            break;
         case 5:
            choiceMenu.handleInput();
            if (isBackKey()) {
               choiceMenu = null;
               sceneState = previousState;
            }
            break;
         case 6:
            if (menuTop == null) {
               handleGameMenu();
               break;
            }
            // With a popup open, input goes to the popup.
            menuTop.handleInput();
            // a stack used up or dropped must not leave the item cursor past the last slot
            if (menuSelection == 1 && subSelection >= ItemBag.count()) {
               subSelection = ItemBag.count() - 1;
            }
            if (isBackKey()) {
               menuTop = null;
            }
            break;
         case 7:
            if (isAnyKey()) {
               // The first press on a page finishes it, jumping the typing to statusCode 2 when
               // two lines remain and to 1 when one does. The next press shows the next two lines
               // if any are left. Otherwise the dialog returns to battle or to the map, resuming
               // the script unless it is idle.
               if (!dialogPageDone) {
                  dialogPageDone = true;
                  if (dialogLines.length - lineStart >= 2) {
                     statusCode = 2;
                     break;
                  }
                  statusCode = 1;
                  break;
               }
               if (lineStart < dialogLines.length - 2) {
                  dialogPageDone = false;
                  lineStart += 2;
                  statusCode = 0;
                  charIndex = 0;
                  break;
               }
               if (previousState == 9) {
                  previousState = 7;
                  if (Config.state != 5) {
                     scriptRunner.setState(3);
                  }
                  sceneState = 9;
                  break;
               }
               previousState = 7;
               if (Config.state != 5) {
                  scriptRunner.setState(3);
               }
               sceneState = 10;
            }
            break;
         case 8:
            // A message with a timer closes itself in update; keys close only messages without
            // one, and only after their typing is done.
            if (Keys.anyPressed(true) && !messageBox.typing && dialogTimer <= 0) {
               closeDialog();
            }
            break;
         case 9:
            stageScene.update();
            break;
         case 10:
            // Direction keys turn the hero at once and set held flags that update turns into
            // movement.
            if (Config.state == 5 && tileMap != null) {
               if (isUpKey()) {
                  heroActor.turn(0);
                  upHeld = true;
               }
               if (isDownKey()) {
                  heroActor.turn(1);
                  downHeld = true;
               }
               if (isLeftKey()) {
                  heroActor.turn(2);
                  leftHeld = true;
               }
               if (isRightKey()) {
                  heroActor.turn(3);
                  rightHeld = true;
               }
               // The menu opens only with at least one pet, and every fleeing actor gets pauseTime
               // stamped as it opens.
               if (isMenuKey()) {
                  if (petList.size() > 0) {
                     noPets = false;
                  } else {
                     noPets = true;
                  }
                  if (!noPets) {
                     openGameMenu();
                     for (int i = 0; i < fleeingActors.size(); i++) {
                        ((Actor) fleeingActors.elementAt(i)).pauseTime = System.currentTimeMillis();
                     }
                     sceneState = 6;
                     break;
                  }
                  if (petList.size() <= 0) {
                     scriptRunner.showMessage("\u6ca1\u6709\u5ba0\u7269,\u83dc\u5355\u672a\u5f00\u542f!", 3000, false, false,
                           false);
                  }
                  break;
               }
               if (isFireKey()) {
                  // canMove is called for its side effect: it refreshes touchingNpc and npcName
                  // for whatever the hero faces. The NPC turns toward the hero unless it is actor
                  // 23 or type 9, and its script runs only on the map screen.
                  canMove(heroActor);
                  if (touchingNpc) {
                     Actor npc = scriptRunner.findActor(npcName);
                     if (npc != null && npc.script != null) {
                        if (Config.state == 5 && npc.actorId != 23 && npc.type != 9) {
                           npc.faceOpposite(heroActor.direction);
                        }
                        if (screenMode == 1) {
                           scriptRunner.runScript(npc.script);
                        }
                     }
                     touchingNpc = false;
                  }
               }
            }
            break;
         case 12:
            // Opened from the logo (previousState 0 or -1) this screen is a yes/no prompt: back
            // returns to logo phase 2 with the volume unchanged, and fire sets level 2 and starts
            // music. Opened from a menu, back or fire returns to that menu.
            if (isBackKey() || inRect(pointerX, pointerY, 214, 295, 16, 14)) {
               subMenu = null;
               if (previousState != 0 && previousState != -1) {
                  if (previousState == 6) {
                     returnToGameMenu();
                  } else if (previousState == 1) {
                     previousState = 12;
                     sceneState = 1;
                  }
               } else {
                  tick = 0;
                  previousState = 12;
                  sceneState = 0;
                  logoPhase = 2;
               }
            }
            if (isFireKey() || inRect(pointerX, pointerY, 0, 295, 16, 14)) {
               subMenu = null;
               if (previousState != 0 && previousState != -1) {
                  if (previousState == 6) {
                     returnToGameMenu();
                  } else if (previousState == 1) {
                     previousState = 12;
                     sceneState = 1;
                  }
               } else {
                  volumeLevel = 2;
                  playMusic(1, 50);
                  tick = 0;
                  previousState = 12;
                  sceneState = 0;
                  logoPhase = 2;
               }
            }
            // Up or right raise the level, wrapping from 4 to 0 with the player closed. Going from
            // 0 to 1 builds a new player through playMusic, since the old one was closed. Each
            // change is saved and relabelled, and the logo prompt skips this handling.
            if ((isRightKey() || isUpKey()) && previousState != 0) {
               if (volumeLevel < 4) {
                  volumeLevel++;
                  if (volumeLevel == 1) {
                     playMusic(1, 25);
                  } else {
                     musicPlayer.stop();
                     musicPlayer.setVolume(volumeSteps[volumeLevel]);
                     musicPlayer.play();
                  }
               } else {
                  volumeLevel = 0;
                  musicPlayer.close();
                  musicPlayer = null;
               }
               saveSettings();
               updateVolumeLabel();
            }
            // Down or left lower the level, closing the player at 0; from 0 the level wraps to 4
            // and music starts at 100.
            if (!isLeftKey() && !isDownKey() || previousState == 0) {
               break;
            }
            if (volumeLevel > 0) {
               volumeLevel--;
               if (volumeLevel > 0) {
                  musicPlayer.stop();
                  musicPlayer.setVolume(volumeSteps[volumeLevel]);
                  musicPlayer.play();
               } else {
                  musicPlayer.close();
                  musicPlayer = null;
               }
            } else {
               volumeLevel = 4;
               playMusic(1, 100);
            }
            saveSettings();
            updateVolumeLabel();
            break;
         case 14:
            handleItemPage();
            break;
         case 15:
            handleStatusPage();
            break;
         case 16:
            // Mode -1 is the shop's main menu, 0 and 1 the shop and storage action menus; back
            // from an action menu returns to the main menu.
            switch (shopScene.mode) {
               case -1:
                  shopScene.mainMenu.handleInput();
                  if (isBackKey()) {
                     shopScene.mainMenu = null;
                     sceneState = 10;
                  }
                  return;
               case 0:
                  shopScene.actionMenu.handleInput();
                  if (isBackKey()) {
                     shopScene.actionMenu = null;
                     shopScene.backToMain();
                     shopScene.mode = -1;
                  }
                  return;
               case 1:
                  shopScene.actionMenu.handleInput();
                  if (isBackKey()) {
                     shopScene.actionMenu = null;
                     shopScene.backToMain();
                     shopScene.mode = -1;
                  }
                  return;
               default:
                  return;
            }
         case 17:
            shopScene.popupMenu.handleInput();
            if (isBackKey()) {
               shopScene.popupMenu = null;
               shopScene.listMenu.show();
               sceneState = 18;
            }
            break;
         case 18:
            shopScene.listMenu.handleInput();
            if (isBackKey()) {
               // Back during amount entry only cancels the entry and stays on the list.
               if (ShopScene.inputActive) {
                  tradeAmount = 0;
                  ShopScene.inputActive = false;
                  break;
               }
               // the storage is read only when it opens, so only its lists write it back
               if (shopScene.mode == 1) {
                  saveStoredPets();
               }
               shopScene.listMenu = null;
               tooltip = null;
               shopScene.actionMenu.show();
               sceneState = 16;
            }
            break;
         case 19:
            sceneState = 1;
            enterMainMenu();
            break;
         case 20:
            if (isBackKey()) {
               endScene.release();
               endScene = null;
               enterMainMenu();
               break;
            }
            endScene.update();
            break;
         case 21:
            // With finalExit set, the first page asks to confirm: fire moves to the second page
            // and back returns to the main menu. On the second page fire makes the platform
            // request and quits, and back quits.
            if (finalExit) {
               if (moreGamesPage) {
                  if (isBackKey()) {
                     quitting = true;
                  }
                  if (isFireKey()) {
                     exitRequested = true;
                     quitting = true;
                     try {
                        midlet.platformRequest(wapUrl);
                     } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                     }
                  }
                  break;
               }
               if (isFireKey()) {
                  moreGamesPage = true;
               }
               if (isBackKey()) {
                  enterMainMenu();
               }
               break;
            }
            if (moreGamesPage) {
               if (isBackKey()) {
                  enterMainMenu();
               }
               if (isFireKey()) {
                  exitRequested = true;
                  quitting = true;
                  try {
                     midlet.platformRequest(wapUrl);
                  } catch (ConnectionNotFoundException e) {
                     e.printStackTrace();
                  }
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Refuses to release the last pet, so this path never empties the team, and rebuilds the
    * animations to match the shifted list.
    */
   private boolean releasePet(int index) {
      if (petList.size() > 1) {
         petList.release(index);
         reloadPetAnims();
         return true;
      }
      return false;
   }

   /**
    * Handles a confirmed choice (option 0) or a move through a shop list (options 1 to 4). In the
    * game-menu popup, selection 0 is the first entry of the pet or item options and selection 1
    * the second. On the item page (menuSelection 1), focusColumn 1 is the pet row and the other
    * columns the item list.
    */
   void onMenuSelect(Menu menu, int option, int value) {
      switch (option) {
         case 0:
            if (menu == menuTop) {
               if (menuTop.getSelected() == 0) {
                  if (menuSelection != 0 && menuSelection != 2) {
                     if (focusColumn == 1) {
                        // Making a pet leader swaps it into index 0, which is what the leader
                        // check tests.
                        if (petIndex == 0) {
                           menuTop = null;
                           scriptRunner.showMessage("\u8be5\u5ba0\u7269\u5df2\u7ecf\u662f\u961f\u957f\uff01", 1000, true, false,
                                 false);
                           return;
                        }
                        petList.swap(petIndex, 0);
                        petIndex = 0;
                        menuTop = null;
                        reloadPetAnims();
                        scriptRunner.showMessage("\u8bbe\u7f6e\u6210\u529f", 1000, true, false, false);
                     } else if (itemBag.getUseType(subSelection, 1) == 2 && itemBag.reaches(subSelection, petList.get(petIndex))) {
                        // a medicine that cannot reach a fainted pet is refused below
                        itemBag.use(subSelection, 1, petList.get(petIndex));
                        tick = 0;
                        scriptRunner.showMessage("\u4f7f\u7528\u6210\u529f", 1000, true, false, false);
                     } else if (itemBag.getUseType(subSelection, 1) == 1) {
                        petList.get(petIndex).resetSoul();
                        itemBag.use(subSelection, 1, petList.get(petIndex));
                        tick = 0;
                        scriptRunner.showMessage("\u5165\u9b42\u6210\u529f", 1000, true, false, false);
                     } else {
                        scriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528", 1000, true, false, false);
                     }
                     menuTop = null;
                     break;
                  }
                  if (petIndex == 0) {
                     menuTop = null;
                     scriptRunner.showMessage("\u8be5\u5ba0\u7269\u5df2\u7ecf\u662f\u961f\u957f\uff01", 1000, true, false, false);
                     return;
                  }
                  petList.swap(petIndex, 0);
                  petIndex = 0;
                  menuTop = null;
                  reloadPetAnims();
                  scriptRunner.showMessage("\u8bbe\u7f6e\u6210\u529f", 1000, true, false, false);
                  break;
               }
               if (menuSelection != 0 && menuSelection != 2) {
                  if (focusColumn == 1) {
                     menuTop = null;
                     if (releasePet(petIndex)) {
                        petIndex = 0;
                        scriptRunner.showMessage("\u4f60\u65e0\u60c5\u7684\u629b\u5f03\u4e86\u5ba0\u7269", 1000, false, false,
                              false);
                        break;
                     }
                     sceneState = 10;
                     closeGameMenu();
                     scriptRunner.showMessage("\u4e22\u5f03\u5931\u8d25,\u81f3\u5c11\u4fdd\u7559\u4e00\u53ea\u5ba0\u7269\uff01",
                           1000, false, false, false);
                     break;
                  }
                  // Drops the whole selected stack. If the bag is now empty the menu closes to the
                  // map, since the item page needs items.
                  itemBag.remove(subSelection);
                  menuTop = null;
                  if (ItemBag.count() < 1) {
                     ShopScene.inputActive = false;
                     sceneState = 10;
                     closeGameMenu();
                     scriptRunner.showMessage("\u6682\u65e0\u7269\u54c1,\u65e0\u6cd5\u6253\u5f00\u7269\u54c1\u680f", 1000, false,
                           false, false);
                     break;
                  }
                  scriptRunner.showMessage("\u4e22\u5f03\u7269\u54c1\u6210\u529f", 1000, false, false, false);
                  break;
               }
               menuTop = null;
               if (releasePet(petIndex)) {
                  petIndex = 0;
                  reloadPetAnims();
                  scriptRunner.showMessage("\u4f60\u65e0\u60c5\u7684\u629b\u5f03\u4e86\u5ba0\u7269", 1000, false, false, false);
                  break;
               }
               sceneState = 10;
               closeGameMenu();
               scriptRunner.showMessage("\u4e22\u5f03\u5931\u8d25,\u81f3\u5c11\u4fdd\u7559\u4e00\u53ea\u5ba0\u7269\uff01", 1000,
                     false, false, false);
               break;
            }
            if (menu == shopScene.actionMenu) {
               shopScene.action = value;
               shopScene.openItemList();
               break;
            }
            if (menu == shopScene.listMenu) {
               shopScene.selectedIndex = shopScene.listMenu.getSelected();
               if (shopScene.mode == 0) {
                  if (shopScene.action == 0) {
                     // Buying takes two confirms: the first opens amount entry at 0, the second
                     // checks 1 to 99, money and bag room. With 500 money, price 20 and amount 3,
                     // 60 is paid and 440 remains; add must return 1 for the purchase to go
                     // through.
                     if (ShopScene.inputActive) {
                        if (tradeAmount <= 99 && tradeAmount > 0) {
                           if (money - tradeAmount * itemPrices[shopScene.selectedIndex] < 0) {
                              ShopScene.inputActive = false;
                              scriptRunner.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, true, false,
                                    false);
                              break;
                           }
                           if (itemBag.add(shopItemIds[shopScene.selectedIndex], tradeAmount) != 1) {
                              ShopScene.inputActive = false;
                              scriptRunner.showMessage("\u6570\u91cf\u5df2\u6ee1\uff01", 0, true, false, false);
                              break;
                           }
                           ShopScene.inputActive = false;
                           scriptRunner.addMoney(-tradeAmount * itemPrices[shopScene.selectedIndex], false);
                           scriptRunner.showMessage("\u8d2d\u4e70\u6210\u529f\uff01", 0, true, false, false);
                           break;
                        }
                        scriptRunner.showMessage("\u8f93\u5165\u6570\u91cf\u6709\u8bef\uff01", 0, true, false, false);
                        break;
                     }
                     tradeAmount = 0;
                     ShopScene.inputActive = true;
                     break;
                  }
                  // Selling checks the amount against the stack count and adds whatever sell
                  // returns to the money.
                  if (ShopScene.inputActive) {
                     if (tradeAmount <= itemBag.getCount(shopScene.selectedIndex) && tradeAmount > 0) {
                        ShopScene.inputActive = false;
                        scriptRunner.addMoney(itemBag.sell(shopScene.selectedIndex, tradeAmount), false);
                        scriptRunner.showMessage("\u5356\u51fa\u6210\u529f\uff01", 0, true, false, false);
                        break;
                     }
                     scriptRunner.showMessage("\u8f93\u5165\u6570\u91cf\u6709\u8bef\uff01", 0, true, false, false);
                     break;
                  }
                  tradeAmount = 0;
                  ShopScene.inputActive = true;
                  break;
               }
               // Depositing needs at least two pets and a free place at the first null in storage.
               // The pet is bubbled to the end of the team by adjacent swaps, keeping the others
               // in order, then removed. Storage and both game slots are written at once.
               if (shopScene.action == 0) {
                  int storedCount = 0;
                  for (int i = 0; i < storedPets.length && storedPets[i] != null; i++) {
                     storedCount++;
                  }
                  if (petList.size() > 1) {
                     if (storedCount < storedPets.length) {
                        storedPets[storedCount] = petList.get(shopScene.selectedIndex);
                        for (int index = shopScene.selectedIndex; index < petList.size() - 1; index++) {
                           petList.swap(index, index + 1);
                        }
                        petList.removeAt(petList.size() - 1);
                        saveStoredPets();
                        saveGame(0);
                        saveGame(1);
                        scriptRunner.showMessage("\u5b58\u5165\u6210\u529f", 0, true, false, false);
                        break;
                     }
                     scriptRunner.showMessage("\u4ed3\u5e93\u5df2\u6ee1", 0, true, false, false);
                     break;
                  }
                  scriptRunner.showMessage("\u5b58\u5165\u5931\u8d25,\u81f3\u5c11\u4fdd\u7559\u4e00\u53ea\u5ba0\u7269\uff01", 0,
                        true, false, false);
                  break;
               }
               // Withdrawing needs a team of fewer than 5 pets.
               if (petList.size() < 5) {
                  petList.add(storedPets[shopScene.selectedIndex], true);
                  storedPets[shopScene.selectedIndex] = null;
                  // close the gap left in the storage list
                  for (int index = shopScene.selectedIndex; index < storedPets.length - 1 && storedPets[index + 1] != null; index++) {
                     Pet pet = storedPets[index];
                     storedPets[index] = storedPets[index + 1];
                     storedPets[index + 1] = pet;
                  }
                  saveStoredPets();
                  saveGame(0);
                  saveGame(1);
                  scriptRunner.showMessage("\u53d6\u51fa\u6210\u529f", 0, true, false, false);
                  break;
               }
               scriptRunner.showMessage("\u961f\u5217\u5df2\u6ee1", 0, true, false, false);
               break;
            }
            if (menu == shopScene.mainMenu) {
               // Main-menu values above 1 save the game to slot 1; 0 and 1 open the shop or the
               // storage.
               if (value > 1) {
                  saveGame(1);
                  shopScene.mainMenu = null;
                  sceneState = 10;
                  scriptRunner.showMessage("\u50a8\u5b58\u6210\u529f", 0, true, false, false);
                  break;
               }
               ShopScene.signImage = loadImage("ui_sign", 3, null);
               shopScene.mode = (byte) value;
               shopScene.openActionMenu();
               break;
            }
            // Picking a save slot with no save does nothing.
            if (menu == choiceMenu && hasSave(value)) {
               closeGameMenu();
               choiceMenu = null;
               clearActors();
               startGame(true, value);
            }
            break;
         case 1:
         case 2:
         case 3:
         case 4:
            // Moving through a list shows the highlighted item's description; showTooltip only
            // builds one in shop mode.
            if (menu == shopScene.listMenu) {
               if (shopScene.action != 1) {
                  showTooltip(3, shopScene.listMenu.getSelected());
                  break;
               }
               showTooltip(3, shopScene.listMenu.getSelected());
            }
            break;
         default:
            break;
      }
   }

   /**
    * Closes the message box and chooses where to return. After a shop-list message, a purchase
    * goes back to the same list, while selling or storage rebuilds the list from the changed
    * contents. Scenes where the player has control put the runner back in state 5; on the map the
    * script resumes with state 3.
    */
   private void closeDialog() {
      messageBox = null;
      dialogTick = 0;
      if (screenMode == 1) {
         scriptRunner.setState(3);
      }
      Util.collectGarbage();
      if (previousState == 18) {
         if (shopScene.action == 0) {
            if (shopScene.mode == 0) {
               sceneState = 18;
               shopScene.listMenu.show();
            } else {
               shopScene.listMenu = null;
               sceneState = 16;
               shopScene.openItemList();
            }
         } else {
            shopScene.listMenu = null;
            sceneState = 16;
            shopScene.openItemList();
         }
         scriptRunner.setState(5);
      } else {
         sceneState = previousState;
         if (previousState == 17) {
            shopScene.popupMenu.show();
            scriptRunner.setState(5);
         }
         if (previousState == 15) {
            scriptRunner.setState(5);
         }
         if (sceneState == 1) {
            scriptRunner.setState(5);
         }
         if (sceneState == 6) {
            scriptRunner.setState(5);
         }
      }
   }

   /**
    * Skill page focus: 0 is the tab row, 1 the pet picture, 2 the skill grid. Left and right
    * change tab, pet or skill with wrap; up and down move the focus within 0 to 2.
    */
   private void handleSkillPage() {
      if (isLeftKey()) {
         if (focusColumn == 0) {
            menuSelection--;
            if (menuSelection < 0) {
               menuSelection = 3;
            }
            resetPageCursor();
         } else if (focusColumn == 1) {
            petIndex--;
            if (petIndex < 0) {
               petIndex = (byte) (petList.size() - 1);
            }
            // the skill cursor starts again on the next pet, which may have fewer skills
            subSelection = 0;
         } else {
            subSelection--;
            if (subSelection < 0) {
               // Wraps to the pet's last skill slot.
               subSelection = petList.get(petIndex).getSkills().length - 1;
            }
         }
      } else if (isRightKey()) {
         if (focusColumn == 0) {
            menuSelection++;
            if (menuSelection > 3) {
               menuSelection = 0;
            }
            resetPageCursor();
         } else if (focusColumn == 1) {
            petIndex++;
            if (petIndex >= petList.size()) {
               petIndex = 0;
            }
            subSelection = 0;
         } else {
            subSelection++;
            if (subSelection > petList.get(petIndex).getSkills().length - 1) {
               subSelection = 0;
            }
         }
      } else if (isUpKey()) {
         if (focusColumn != 0) {
            focusColumn--;
         }
      } else if (isDownKey()) {
         if (focusColumn != 2) {
            focusColumn++;
         }
      } else if (isBackKey()) {
         sceneState = 10;
         closeGameMenu();
      } else if (isFireKey()) {
         menuTop = new Menu(null, petOptions, 0, 80, 2, 1, 78);
         menuTop.build();
         menuTop.popup = true;
      }
   }

   /**
    * Releases every loaded pet animation and loads one per team member again, so petAnims indices
    * match petList after a swap or release.
    */
   private void reloadPetAnims() {
      for (int i = 0; i < petAnims.length; i++) {
         petAnims[i].releaseImages();
         petAnims[i] = null;
      }
      petAnims = null;
      if (petAnims == null) {
         petAnims = new AnimationSet[petList.size()];
         for (int i = 0; i < petList.size(); i++) {
            String[] images = Util.split(EnemyData.imageNames[petList.get(i).getSpecies()], ';');
            petAnims[i] = loadAnimation(EnemyData.animNames[petList.get(i).getSpecies()], images, null);
         }
      }
   }

   /**
    * Loads the menu artwork only when missing but always rebuilds petAnims from the current team.
    * statIcons[0] is the digit strip that drawNumber uses. The menu opens on the status tab with
    * the focus on the tab row.
    */
   void openGameMenu() {
      if (fightAnim == null) {
         fightAnim = AnimationSet.load("/action/cg_jingling2.act", new String[]{"cg_10l", "cg_12l", "cg_13l"}, null);
      }
      if (menuFrame == null) {
         menuPics = new Image[2];
         menuPics[0] = loadImage("ui_caidan", 3, null);
         menuPics[1] = loadImage("UI_text", 3, null);
         menuFrame = AnimationSet.loadFromResource("/action/ui_menu.act", menuPics);
      }
      if (mpIcon == null) {
         mpIcon = loadImage("ui_mp", 3, null);
      }
      if (hpIcon == null) {
         hpIcon = loadImage("ui_hp", 3, null);
      }
      if (blackBg == null) {
         blackBg = loadImage("ui_black", 3, null);
      }
      if (buffIcon == null) {
         buffIcon = loadImage("buff", 3, null);
      }
      if (statIcons == null) {
         statIcons = new Image[3];
         statIcons[0] = loadImage("shuzi", 3, null);
         statIcons[1] = loadImage("ui_hp", 3, null);
         statIcons[2] = loadImage("ui_mp", 3, null);
      }
      if (petAnims == null) {
         petAnims = new AnimationSet[petList.size()];
         for (int i = 0; i < petList.size(); i++) {
            String[] images = Util.split(EnemyData.imageNames[petList.get(i).getSpecies()], ';');
            petAnims[i] = loadAnimation(EnemyData.animNames[petList.get(i).getSpecies()], images, null);
         }
      } else {
         petAnims = null;
         petAnims = new AnimationSet[petList.size()];
         for (int i = 0; i < petList.size(); i++) {
            String[] images = Util.split(EnemyData.imageNames[petList.get(i).getSpecies()], ';');
            petAnims[i] = loadAnimation(EnemyData.animNames[petList.get(i).getSpecies()], images, null);
         }
      }
      if (optionIcon == null) {
         optionIcon = loadImage("xuanxiang", 3, null);
      }
      menuSelection = 0;
      focusColumn = 0;
      // the team may have shrunk (storage, a loaded game) since the last pet shown
      petIndex = 0;
      previousState = 10;
      sceneState = 6;
   }

   /**
    * Drops the menu artwork references when the menu closes; only fightAnim has its images
    * released explicitly.
    */
   void closeGameMenu() {
      if (fightAnim != null) {
         fightAnim.releaseImages();
         fightAnim = null;
      }
      if (menuPics != null) {
         menuPics[0] = null;
         menuPics[1] = null;
      }
      if (menuFrame != null) {
         menuFrame = null;
      }
      if (buffIcon != null) {
         buffIcon = null;
      }
      if (mpIcon != null) {
         mpIcon = null;
      }
      if (hpIcon != null) {
         hpIcon = null;
      }
      if (statIcons != null) {
         statIcons = null;
      }
      if (petAnims != null) {
         petAnims = null;
      }
      if (optionIcon != null) {
         optionIcon = null;
      }
      System.gc();
      Util.collectGarbage();
   }

   void returnToGameMenu() {
      previousState = 10;
      sceneState = 6;
   }

   /**
    * Opens the volume screen from the logo, main menu or in-game menu, recording the caller in
    * previousState.
    */
   void openSoundSettings() {
      subMenu = new Menu(null, soundItems, 0, 0, 1, 1, 110);
      updateVolumeLabel();
      subMenu.fullScreen = true;
      subMenu.alignCenter();
      subMenu.build();
      subMenu.show();
      previousState = sceneState;
      sceneState = 12;
   }

   /**
    * Reads both slot labels before building the two-entry save list.
    */
   void openLoadMenu() {
      for (int i = 0; i < 2; i++) {
         readSaveLabel(i);
      }
      choiceMenu = new Menu(null, saveLabels, 0, 0, 2, 1, 180);
      choiceMenu.fullScreen = true;
      choiceMenu.showIndex = true;
      choiceMenu.alignCenter();
      choiceMenu.build();
      choiceMenu.show();
      previousState = sceneState;
      sceneState = 5;
   }

   /**
    * A blocked actor may turn at random (1 in 4), but not while engaged or while a battle is
    * pending.
    */
   void moveActor(Actor actor) {
      if (canMove(actor)) {
         actor.step();
      } else if (!actor.engaged && !battlePending) {
         randomTurn(actor, 4);
      }
   }

   /**
    * serviceRepaints makes paint run before this returns, so each frame is fully painted before
    * the loop continues.
    */
   void redraw() {
      repaint();
      serviceRepaints();
   }

   /**
    * Replaces any running player with a new one: track 1 plays the current musicFile and track 2 a
    * fixed file. At volume level 0 nothing happens, so an existing player is left as it is.
    */
   void playMusic(int track, int volume) {
      if (volumeLevel > 0) {
         if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
         }
         String file = null;
         switch (track) {
            case 1:
               file = musicFile;
               break;
            case 2:
               file = "/chengzhen.mid";
               break;
            default:
               break;
         }
         musicPlayer = new MusicPlayer(file, -1);
         musicPlayer.setVolume(volume);
         musicPlayer.play();
      }
   }

   /**
    * Builds a resource path from the lowercased name and a folder code: 0 root, 1 "/pic/", 2
    * "/map" with no slash, 3 "/action/". For example ("l/logo1", 3, null) gives
    * "/action/l/logo1.p". Only folder 3 images are cached, keyed by path plus palette path. On any
    * error it returns a blank 2 by 2 image.
    */
   public static Image loadImage(String name, int folder, String palette) {
      String path = null;
      String palettePath = null;
      if (name != null) {
         name = name.toLowerCase();
      }
      if (palette != null) {
         palette = palette.toLowerCase();
      }
      try {
         switch (folder) {
            case 0:
               path = "/" + name + ".p";
               break;
            case 1:
               path = "/pic/" + name + ".p";
               break;
            case 2:
               path = "/map" + name + ".p";
               break;
            case 3:
               path = "/action/" + name + ".p";
               break;
            default:
               break;
         }
         if (palette != null) {
            switch (folder) {
               case 0:
                  palettePath = "/" + palette + ".pt";
                  break;
               case 1:
                  palettePath = "/pic/" + palette + ".pt";
                  break;
               case 2:
                  palettePath = "/map" + palette + ".pt";
                  break;
               case 3:
                  palettePath = "/action/" + palette + ".pt";
                  break;
               default:
                  break;
            }
         }
         String key;
         if (palette == null) {
            key = path;
         } else {
            key = path + palettePath;
         }
         Image image;
         if (imageCache.containsKey(key)) {
            image = (Image) imageCache.get(key);
            if (image == null) {
               if (palette == null) {
                  image = Util.loadImage(path);
               } else {
                  image = Util.loadImage(path, palettePath);
               }
               imageCache.put(key, image);
            }
         } else {
            if (palette == null) {
               image = Util.loadImage(path);
            } else {
               image = Util.loadImage(path, palettePath);
            }
            // only action images are cached
            if (folder == 3) {
               imageCache.put(key, image);
            }
         }
         return image;
      } catch (Exception e) {
         e.printStackTrace();
         return Image.createImage(2, 2);
      }
   }

   /**
    * Caches animations under the .act path joined with the palettes argument; with null palettes
    * the key ends in "null", so each name maps to a single entry. A cached set whose images array
    * is null gets its images reloaded through loadImage.
    */
   static AnimationSet loadAnimation(String name, String[] images, String[] palettes) {
      System.out.println(name);
      String path = "/action/" + name.toLowerCase() + ".act";
      AnimationSet anim;
      if (imageCache.containsKey(path + palettes)) {
         anim = (AnimationSet) imageCache.get(path + palettes);
         if (anim.images == null) {
            anim.images = new Image[images.length];
            for (int i = 0; i < images.length; i++) {
               if (palettes == null) {
                  anim.images[i] = loadImage(images[i], 3, null);
               } else {
                  anim.images[i] = loadImage(images[i], 3, palettes[i]);
               }
            }
         }
      } else {
         anim = AnimationSet.load(path, images, palettes);
         imageCache.put(path + palettes, anim);
      }
      return anim;
   }

   /**
    * Releases every actor but the first, the hero kept across maps, then empties all actor lists
    * and the image cache.
    */
   static void clearActors() {
      int size = actors.size();
      for (int i = 1; i < size; i++) {
         ((Actor) actors.elementAt(i)).release();
      }
      actors.removeAllElements();
      selectedActors.removeAllElements();
      fleeingActors.removeAllElements();
      imageCache.clear();
      Util.collectGarbage();
   }

   /**
    * Chooses the soft-key labels for the scene, draws them, and leaves them set for
    * pointerReleased. Each label is drawn black, then white; the left one is shifted one pixel to
    * form a shadow.
    */
   void drawSoftKeys(Graphics graphics) {
      softLeftLabel = null;
      softRightLabel = null;
      skipLabel = null;
      graphics.setClip(0, 0, 240, 320);
      switch (sceneState) {
         case 0:
            if (logoPhase > 1) {
               skipLabel = "\u4efb\u610f\u952e\u8df3\u8fc7";
               break;
            }
            if (logoPhase == 1) {
               softLeftLabel = "  ";
               softRightLabel = "  ";
            }
            break;
         case 3:
         case 6:
         case 8:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
            if (confirmPending) {
               softLeftLabel = "\u786e\u5b9a";
            }
            softRightLabel = "\u8fd4\u56de";
            break;
         case 5:
         case 12:
         case 21:
            softLeftLabel = "\u786e\u5b9a";
            if (finalExit && moreGamesPage) {
               softRightLabel = "\u9000\u51fa";
               break;
            }
            softRightLabel = "\u8fd4\u56de";
            break;
         case 7:
            skipLabel = "a";
            break;
         case 10:
            if (screenMode == 1) {
               softLeftLabel = "\u83dc\u5355";
            }
            break;
         default:
            break;
      }
      int y = 320 - font.getHeight();
      graphics.setColor(colorBlack);
      if (softLeftLabel != null) {
         graphics.drawString(softLeftLabel, 2, y, 0);
      }
      if (softRightLabel != null) {
         graphics.drawString(softRightLabel, 240 - font.stringWidth(softRightLabel) - 1, y, 0);
      }
      graphics.setColor(colorWhite);
      if (softLeftLabel != null) {
         graphics.drawString(softLeftLabel, 3, y, 0);
      }
      if (softRightLabel != null) {
         graphics.drawString(softRightLabel, 240 - font.stringWidth(softRightLabel) - 1, y, 0);
      }
   }

   private void drawActors(Graphics graphics) {
      // sort actors by their bottom edge so nearer ones are drawn last
      int[] depths = new int[actors.size()];
      int[] order = new int[actors.size()];
      for (int i = 0; i < depths.length; i++) {
         depths[i] = ((Actor) actors.elementAt(i)).posY + ((Actor) actors.elementAt(i)).sprite.pieces[0].bounds.height;
         // Type 7 actors get depth -50, so they are drawn before, and under, the others.
         if (((Actor) actors.elementAt(i)).type == 7) {
            depths[i] = -50;
         }
         order[i] = i;
      }
      // Selection sort on the depth and index arrays together: depths 120, 80 and -50 give draw
      // order 2, 1, 0.
      for (int i = 0; i < actors.size() - 1; i++) {
         int minDepth = depths[i];
         int minIndex = order[i];
         int minPos = i;
         for (int j = i + 1; j < actors.size(); j++) {
            if (depths[j] < minDepth) {
               minDepth = depths[j];
               minIndex = order[j];
               minPos = j;
            }
         }
         depths[minPos] = depths[i];
         depths[i] = minDepth;
         order[minPos] = order[i];
         order[i] = minIndex;
      }
      for (int i = 0; i < order.length; i++) {
         Actor actor = (Actor) actors.elementAt(order[i]);
         // Type 4 actors are never drawn, and actors outside the view are skipped.
         if (actor.type != 4) {
            if (isOnScreen(actor)) {
               actor.draw(graphics, actor.posX + cameraX, actor.posY + cameraY);
               if (actor.taskMark != 0) {
                  AnimationSet markAnim = loadAnimation("task", new String[]{"task"}, null);
                  int spriteHeight = actor.sprite.pieces[0].bounds.height;
                  int markWidth = 0;
                  int markY = actor.posY + cameraY - (spriteHeight - actor.height) - 6;
                  switch (actor.taskMark) {
                     case 1:
                        markWidth = 6;
                        break;
                     case 2:
                        markWidth = 10;
                        break;
                     default:
                        break;
                  }
                  // Centres the task mark roughly over the sprite: width 24 with a 10 px mark
                  // gives (24 - 10) >> 2, an offset of 3. Mark 1 draws from sequence 0 and mark 2
                  // from sequence 1, 6 px above the sprite's top.
                  int markX = actor.posX + cameraX + (actor.width - markWidth >> 2);
                  markAnim.drawFrame(graphics, actor.taskMark - 1, markFrame, markX, markY, false);
               }
            }
         }
      }
   }

   /**
    * Paints nothing once quitting is set. While hidden it shows only a centred prompt on black;
    * otherwise it draws the scene, then overlayText in red, clipped to a box below the centre.
    */
   public void paint(Graphics graphics) {
      if (!quitting) {
         graphics.setFont(font);
         if (hidden) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            graphics.drawString("\u4efb\u610f\u952e\u8fd4\u56de",
                  120 - font.stringWidth("\u4efb\u610f\u952e\u8fd4\u56de") / 2, 160, 0);
         } else {
            drawScene(graphics);
            if (overlayText != null) {
               graphics.setColor(colorRed);
               graphics.setClip(120, 190, 240, 50);
               graphics.drawString(overlayText, 120, 190, 0);
            }
         }
      }
   }

   /**
    * Draws map layers for the map-based scenes, then the battle or the wipe by screenMode, then
    * each scene's overlay, and the soft keys once more when the runner is idle or in state 0.
    */
   private void drawScene(Graphics graphics) {
      graphics.setFont(font);
      if (tileMap != null) {
         tileMap.setView(-cameraX, -cameraY);
      }
      switch (sceneState) {
         case 1:
            drawMainMenu(graphics);
            break;
         case 6:
         case 7:
         case 8:
         case 10:
         case 11:
         case 12:
         case 13:
         case 15:
         case 16:
         case 17:
         case 18:
            // The sound screen opened from the main menu has no map behind it.
            if (screenMode == 1 && (sceneState != 12 || previousState != 1)) {
               graphics.setColor(0);
               graphics.fillRect(0, 0, 240, 320);
               if (tileMap != null) {
                  tileMap.drawBack(graphics, 0, 0);
               }
               // Full-screen flash on even flashTicks frames: red for flash type 1, white for any
               // other.
               if (flashing && flashTicks % 2 == 0) {
                  if (flashType == 1) {
                     graphics.setColor(255, 0, 0);
                  } else {
                     graphics.setColor(-1);
                  }
                  graphics.setClip(0, 0, 240, 320);
                  graphics.fillRect(0, 0, 240, 320);
               }
               drawActors(graphics);
               if (tileMap != null) {
                  tileMap.drawFront(graphics, 0, 0);
               }
               if (areaName != null) {
                  drawOutlinedText(graphics, areaName, 240 - font.stringWidth(areaName) - 3, 2, 0, colorYellow);
               }
            }
            break;
         default:
            break;
      }
      if (screenMode != 2 && screenMode != 3) {
         // Even 2 px rows grow from the left and odd rows from the right, 15 px a frame. After 17
         // frames wipeWidth reaches 255; the map is freed, the battle starts and the scene becomes
         // 9.
         if (screenMode == 0) {
            // wipe into battle
            wipeWidth += 15;
            graphics.setColor(0);
            for (int i = 0; i < 160; i += 2) {
               graphics.fillRect(0, i * 2, wipeWidth, 2);
            }
            for (int i = 1; i < 160; i += 2) {
               graphics.fillRect(240 - wipeWidth, i * 2, wipeWidth, 2);
            }
            if (wipeWidth >= 255) {
               tileMap.release();
               tileMap = null;
               System.gc();
               stageScene.enter(0);
               wipeWidth = 240;
               screenMode = 2;
               sceneState = 9;
            }
         } else if (screenMode == 4) {
            // wipe back to the map
            wipeWidth -= 15;
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            for (int i = 0; i < 160; i += 2) {
               graphics.fillRect(0, i * 2, wipeWidth, 2);
            }
            for (int i = 1; i < 160; i += 2) {
               graphics.fillRect(240 - wipeWidth, i * 2, wipeWidth, 2);
            }
            // Shrinking from 240, the bands are gone after 16 frames; at -15 the map reloads and
            // map mode resumes.
            if (wipeWidth <= -15) {
               screenMode = 1;
               wipeWidth = 0;
               if (tileMap == null) {
                  tileMap = new TileMap(240, 320);
               }
               tileMap.load("/map" + mapName, true);
            }
         }
      } else {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         stageScene.paint(graphics);
      }
      switch (sceneState) {
         case 0:
            graphics.setColor(colorWhite);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(0, 0, 240, 320);
            drawLogo(graphics);
            break;
         case 2:
            drawLoading(graphics);
            break;
         case 3:
            drawHelp(graphics);
            drawSoftKeys(graphics);
            break;
         case 5:
            choiceMenu.paint(graphics);
            drawSoftKeys(graphics);
            break;
         case 6:
            drawGameMenu(graphics);
            break;
         case 7:
            drawDialog(graphics, 245, 75);
            break;
         case 8:
         case 14:
         case 15:
            if (messageBox != null) {
               if (dialogBlackout) {
                  graphics.setColor(0);
                  graphics.setClip(0, 0, 240, 320);
                  graphics.fillRect(0, 0, 240, 320);
               }
               if (menuLines.length > 0) {
                  messageBox.paint(graphics);
                  if (dialogTimer <= 0) {
                     drawSoftKeys(graphics);
                  }
               }
            }
            break;
         case 12:
            if (previousState != 0 && previousState != -1) {
               graphics.setColor(0);
               graphics.setClip(0, 0, 240, 320);
               graphics.fillRect(0, 0, 240, 320);
               graphics.setColor(colorWhite);
               graphics.drawString("-",
                     120 - font.stringWidth(volumeLevel + "") / 2 - 22,
                     160 - font.getHeight() / 2 + 10, 0);
               graphics.drawString("+",
                     120 + font.stringWidth(volumeLevel + "") / 2 + 5,
                     160 - font.getHeight() / 2 + 10, 0);
               graphics.drawString(volumeLevel + "",
                     120 - font.stringWidth(volumeLevel + "") / 2,
                     160 - font.getHeight(), 0);
            } else {
               graphics.setColor(0);
               graphics.fillRect(0, 0, 240, 320);
               graphics.setColor(colorWhite);
               graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50?",
                     120 - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50?") / 2, 160, 0);
            }
            drawSoftKeys(graphics);
            break;
         case 13:
            drawSystemPage(graphics);
            break;
         case 16:
            switch (shopScene.mode) {
               case -1:
                  shopScene.mainMenu.paint(graphics);
                  drawSoftKeys(graphics);
                  break;
               case 0:
                  shopScene.actionMenu.paint(graphics);
                  drawSoftKeys(graphics);
                  break;
               case 1:
                  shopScene.actionMenu.paint(graphics);
                  drawSoftKeys(graphics);
                  break;
               default:
                  break;
            }
            break;
         case 17:
         case 18: {
            shopScene.listMenu.paint(graphics);
            // The amount entry panel lays out the amount and "X price" as one centred string, with
            // the amount drawn first and the price after it.
            if (ShopScene.inputActive) {
               drawPanel(graphics, 120 - font.stringWidth("\u4ea4\u6613\u6570\u91cf") / 2 - 8, 140,
                     font.stringWidth("\u4ea4\u6613\u6570\u91cf") + 16, 60, false);
               graphics.setColor(colorWhite);
               graphics.drawString("\u4ea4\u6613\u6570\u91cf",
                     120 - font.stringWidth("\u4ea4\u6613\u6570\u91cf") / 2, 145, 0);
               graphics.drawString("X" + itemPrices[shopScene.selectedIndex],
                     120 - font.stringWidth("X" + tradeAmount + "" + itemPrices[shopScene.selectedIndex]) / 2
                           + font.stringWidth("" + tradeAmount), 170, 0);
               graphics.setColor(colorWhite);
               graphics.drawString("" + tradeAmount,
                     120 - font.stringWidth("X" + tradeAmount + "" + itemPrices[shopScene.selectedIndex]) / 2, 170, 0);
               if (ShopScene.signImage != null) {
                  int width = ShopScene.signImage.getWidth();
                  int height = ShopScene.signImage.getHeight();
                  graphics.setClip(120 - width / 4, 145 - height, width / 2, ShopScene.signImage.getHeight());
                  graphics.drawImage(ShopScene.signImage, 120 - width / 4, 145 - height, 0);
                  graphics.setClip(120 - width / 4, 195, width, height);
                  graphics.drawImage(ShopScene.signImage, 120 - 3 * width / 4, 195, 0);
               }
            }
            if (shopScene.popupMenu != null) {
               shopScene.popupMenu.paint(graphics);
            }
            if (tooltip != null) {
               tooltip.draw(graphics, panelX + 5, 320 - fontHeight - 85 + 2, 0, -1);
            }
            graphics.setColor(colorYellow);
            String moneyText = "\u73b0\u91d1" + money + "\u5143";
            // Money is centred along the bottom with an outline.
            graphics.setClip(240 - font.stringWidth(moneyText) >> 1, 320 - fontHeight - 3, 240, 320);
            drawOutlinedText(graphics, moneyText, 240 - font.stringWidth(moneyText) >> 1, 320 - fontHeight - 3, 0, colorYellow);
            drawSoftKeys(graphics);
            break;
         }
         case 19:
            graphics.setColor(colorWhite);
            graphics.drawString("\u6e38\u620f\u7ed3\u675f", 120 - font.stringWidth("\u6e38\u620f"), 160, 0);
            graphics.setColor(colorWhite);
            drawSoftKeys(graphics);
            break;
         case 20:
            endScene.paint(graphics);
            drawSoftKeys(graphics);
            break;
         case 21:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(lastImage, 120, 160, 3);
            graphics.setColor(255, 255, 255);
            if (moreGamesPage) {
               graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 160 - font.getHeight(), 17);
               graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 160, 17);
               graphics.drawString("wap.games.example", 120, 160 + font.getHeight(), 17);
               break;
            }
            if (finalExit) {
               graphics.drawString("\u786e\u8ba4\u9000\u51fa", 120, 160, 17);
            }
            break;
         default:
            break;
      }
      // Soft keys are drawn again while the runner is idle or in state 0, over whatever the scene
      // painted.
      if (Config.state == 5 || Config.state == 0) {
         drawSoftKeys(graphics);
      }
   }

   /**
    * Stays black until the runner reports loadProgress above 0, then shows loadingLines 30 px
    * apart and three dots bobbing by typeIndex % 4, % 3 and % 5, so they move out of step.
    */
   void drawLoading(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      if (scriptRunner.loadProgress <= 0) {
         return;
      }
      graphics.setColor(-16711715);
      for (int i = 0; i < loadingLines.length; i++) {
         graphics.drawString(loadingLines[i], 5, 10 + i * 30, 0);
      }
      graphics.drawString("\u8bfb\u53d6\u4e2d", 90, 240, 0);
      graphics.drawString("\u3002", 150, 240 - typeIndex % 4, 0);
      graphics.drawString("\u3002", 160, 240 - typeIndex % 3, 0);
      graphics.drawString("\u3002", 170, 240 - typeIndex % 5 + 1, 0);
      if (scrollPos > 360 || scrollPos < -240) {
         speedCount++;
         speedLimit = 300;
      }
      typeIndex++;
   }

   /**
    * Typewriter dialog: statusCode 0 types the first line one character a frame, 1 types the
    * second, 2 shows both. A 5-character line takes 5 frames, and the sixth moves on. With top
    * 245, height 75 and a 12 px font, text starts at 245 + ((75 - 28) >> 1) + 1, which is 269.
    */
   void drawDialog(Graphics graphics, int top, int height) {
      int nameX;
      if (rightAligned) {
         nameX = 240 - font.getHeight() - font.stringWidth(speakerName);
      } else {
         nameX = 18;
      }
      tick++;
      drawOutlinedText(graphics, speakerName, nameX, 245 - font.getHeight(), colorWhite, 0);
      drawPanel(graphics, 0, 245, 240, 75, true);
      int textX = rightAligned ? 70 : 18;
      int textY = top + (height - (fontHeight + 2 << 1) >> 1) + 1;
      graphics.setClip(textX, textY, 240, 50);
      graphics.setColor(0);
      // type the two visible lines one character per frame
      if (statusCode == 0) {
         int length = dialogLines[lineStart].length();
         if (charIndex <= length - 1) {
            charIndex++;
            graphics.drawString(dialogLines[lineStart].substring(0, charIndex), rightAligned ? textX + 20 : textX,
                  textY, 20);
         } else {
            statusCode++;
            charIndex = 0;
         }
      }
      if (statusCode == 1) {
         graphics.drawString(dialogLines[lineStart], rightAligned ? textX + 20 : textX, textY, 20);
         if (dialogLines.length - lineStart < 2) {
            dialogPageDone = true;
            return;
         }
         int length = dialogLines[lineStart + 1].length();
         if (charIndex <= length - 1) {
            charIndex++;
            graphics.drawString(dialogLines[lineStart + 1].substring(0, charIndex), textX,
                  textY + fontHeight, 20);
         } else {
            statusCode++;
            charIndex = 0;
         }
      }
      if (statusCode == 2) {
         dialogPageDone = true;
         for (int line = 0; line < 2; line++) {
            if (rightAligned && line == 0) {
               graphics.drawString(dialogLines[lineStart + line], textX + 20, textY + line * fontHeight, 20);
            } else {
               graphics.drawString(dialogLines[lineStart + line], textX, textY + line * fontHeight, 20);
            }
         }
      }
      typeTicks++;
   }

   /**
    * Skills sit in two columns 87 px apart with rows 24 px apart, so skill 3 is drawn at x 127, y
    * 195; -1 marks an empty slot. The selected skill is redrawn in red, and its description
    * scrolls up by tick when it has more than one line.
    */
   private void drawSkillPage(Graphics graphics) {
      graphics.setColor(0);
      menuFrame.drawFrame(graphics, 6, 0, 120, 160 + 243 / 2, false);
      animFrame++;
      // animFrame / 2 advances the pet animation every second frame and wraps after its last
      // piece.
      if (animFrame / 2 > petAnims[petIndex].pieceCount - 1) {
         animFrame = 0;
      }
      petAnims[petIndex].drawAction(graphics, animFrame / 2, 115, 140, false);
      graphics.setClip(0, 0, 240, 320);
      for (int i = 0; i < petList.get(petIndex).getSkills().length; i++) {
         if (petList.get(petIndex).getSkill(i) != -1) {
            graphics.drawString(SkillData.names[petList.get(petIndex).getSkill(i)], 40 + i % 2 * 87, 171 + i / 2 * 24, 0);
         }
      }
      if (petList.get(petIndex).getSkill(subSelection) != -1) {
         graphics.setColor(colorRed);
         graphics.drawString(SkillData.names[petList.get(petIndex).getSkill(subSelection)], 40 + subSelection % 2 * 87,
               170 + subSelection / 2 * 24, 0);
         String[] lines = Util.wrapText(SkillData.descriptions[petList.get(petIndex).getSkill(subSelection)], 150, font);
         graphics.setClip(45, 229, 150, 39);
         graphics.setColor(0);
         for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 44, 230 + i * 20 - (lines.length > 1 ? tick % (lines.length * 20) : 0), 0);
         }
      }
      graphics.setClip(0, 0, 240, 320);
      if (focusColumn == 0) {
         graphics.setClip(34, 48, 173, 20);
         String hint = "\u6309\u4e0b8\u952e\u53ef\u8fdb\u5165\u754c\u9762\u9009\u9879\u3002";
         drawMarquee(graphics, 120 - font.stringWidth(hint) / 2, 48, 130, hint);
      } else if (focusColumn == 1) {
         graphics.drawRect(33, 45, 173, 122);
         graphics.drawRect(34, 46, 171, 120);
         graphics.setClip(34, 48, 173, 20);
         String hint = "4/6\u952e\u66f4\u6362\u67e5\u770b\u7684\u5ba0\u7269\u3002";
         drawMarquee(graphics, 120 - font.stringWidth(hint) / 2, 48, 130, hint);
      } else if (focusColumn == 2) {
         graphics.drawRect(33, 165, 173, 112);
         graphics.drawRect(34, 166, 171, 110);
         graphics.setClip(34, 48, 173, 20);
         String hint = "\u6309\u53f3\u8f6f\u952e\u8fd4\u56de";
         drawMarquee(graphics, 120 - font.stringWidth(hint) / 2, 48, 130, hint);
      }
   }

   /**
    * Items show four rows per page: with subSelection 5, row 1 is highlighted and the list is
    * shifted up 4 * (slotHeight + 2), 80 px at slotHeight 18, so items 4 to 7 show. The soul grade
    * is soul / 10 capped at the last entry: 45 gives 4 and 95 gives 6, while -1 shows fixed text.
    */
   private void drawItemPage(Graphics graphics) {
      int frameHeight = 243;
      int left = 50;
      int top = 185;
      menuFrame.drawFrame(graphics, 5, 0, 120, 160 + frameHeight / 2, false);
      animFrame++;
      if (animFrame / 2 > petAnims[petIndex].pieceCount - 1) {
         animFrame = 0;
      }
      petAnims[petIndex].drawAction(graphics, animFrame / 2, 115, 140, false);
      graphics.setClip(left, top, 140, 80);
      graphics.fillRect(left, top + subSelection % 4 * (slotHeight + 2), 140, slotHeight);
      if (ItemBag.count() > 0) {
         itemBag.draw(graphics, left, top - subSelection / 4 * 4 * (slotHeight + 2), (byte) 0);
         graphics.setColor(-1);
         graphics.setClip(0, 0, 240, 320);
         if (focusColumn == 0) {
            String hint = "4/6\u952e\u5207\u6362\u5176\u4ed6\u83dc\u5355,2/8\u952e\u79fb\u52a8\u5149\u6807\u3002";
            graphics.setClip(34, 48, 173, 20);
            drawMarquee(graphics, 120 - font.stringWidth(hint) / 2, 48, 130, hint);
         } else if (focusColumn == 1) {
            graphics.drawRect(33, 45, 173, 130);
            graphics.drawRect(34, 46, 171, 128);
            String hint = "\u6309\u4e0b5\u952e,\u53ef\u4ee5\u5c06\u6240\u9009\u62e9\u7684\u5ba0\u7269\u8bbe\u4e3a\u961f\u957f\u4f18\u5148\u53c2\u52a0\u6218\u6597\u30024/6\u952e\u66f4\u6362\u6240\u67e5\u770b\u7684\u5ba0\u7269\u3002";
            graphics.setClip(34, 48, 173, 20);
            drawMarquee(graphics, 120 - font.stringWidth(hint) / 2, 48, 130, hint);
         } else if (focusColumn == 2) {
            graphics.drawRect(33, 172, 173, 105);
            graphics.drawRect(34, 173, 171, 103);
            String hint = itemBag.getDescription(subSelection) + "\u3002\u6309\u4e0b5\u952e\u4f7f\u7528\u7269\u54c1\u3002";
            graphics.setClip(34, 48, 173, 20);
            if (itemBag.getDescription(subSelection) != null) {
               drawMarquee(graphics, 120 - font.stringWidth(itemBag.getDescription(subSelection)) / 2, 48, 130, hint);
            }
         }
      }
      if (petList.get(petIndex).getSoul() != -1) {
         graphics.setColor(-1);
         graphics.setClip(0, 0, 240, 320);
         graphics.drawString(soulGrades[petList.get(petIndex).getSoul() / 10 >= soulGrades.length ? soulGrades.length - 1
               : petList.get(petIndex).getSoul() / 10], 110, 151, 0);
      } else {
         graphics.setColor(-1);
         graphics.setClip(0, 0, 240, 320);
         graphics.drawString("\u4e00\u7a8d\u4e0d\u901a", 110, 151, 0);
      }
   }

   /**
    * Finds a way around an obstacle by probing 16 and 32 px to each side across the walking line,
    * at the hero's centre and at a point 16 px ahead. It returns 0 or 1 (up before down) when
    * walking sideways, 2 or 3 (left before right) when walking vertically, and -1 when no side is
    * clear at all four points.
    */
   private int findSlideDirection() {
      int reach = 32;
      if (heroActor.direction != 0 && heroActor.direction != 1) {
         if (heroActor.direction != 2 && heroActor.direction != 3) {
            return -1;
         }
         // walking sideways: try to slide up or down around the obstacle
         int sideX = heroActor.posX + heroActor.sprite.pieces[0].bounds.width / 2 + (heroActor.direction == 3 ? reach / 2 : -reach / 2);
         int centerX = heroActor.posX + heroActor.sprite.pieces[0].bounds.width / 2;
         int centerY = heroActor.posY + heroActor.sprite.pieces[0].bounds.height / 2;
         boolean sideUpFar = tileMap.isWalkable(sideX, centerY - reach);
         boolean sideUpNear = tileMap.isWalkable(sideX, centerY - reach / 2);
         boolean sideDownFar = tileMap.isWalkable(sideX, centerY + reach);
         boolean sideDownNear = tileMap.isWalkable(sideX, centerY + reach / 2);
         boolean centerUpFar = tileMap.isWalkable(centerX, centerY - reach);
         boolean centerUpNear = tileMap.isWalkable(centerX, centerY - reach / 2);
         boolean centerDownFar = tileMap.isWalkable(centerX, centerY + reach);
         boolean centerDownNear = tileMap.isWalkable(centerX, centerY + reach / 2);
         if (sideUpFar && centerUpFar && sideUpNear && centerUpNear) {
            return 0;
         }
         if (sideDownFar && centerDownFar && sideDownNear && centerDownNear) {
            return 1;
         }
         return -1;
      }
      // walking vertically: try to slide left or right around the obstacle
      int centerX = heroActor.posX + heroActor.sprite.pieces[0].bounds.width / 2;
      int frontY = heroActor.posY + heroActor.sprite.pieces[0].bounds.height / 2 - (heroActor.direction == 0 ? reach / 2 : -reach / 2);
      int centerY = heroActor.posY + heroActor.sprite.pieces[0].bounds.height / 2;
      boolean frontLeftFar = tileMap.isWalkable(centerX - reach, frontY);
      boolean frontLeftNear = tileMap.isWalkable(centerX - reach / 2, frontY);
      boolean frontRightFar = tileMap.isWalkable(centerX + reach, frontY);
      boolean frontRightNear = tileMap.isWalkable(centerX + reach / 2, frontY);
      boolean centerLeftFar = tileMap.isWalkable(centerX - reach, centerY);
      boolean centerLeftNear = tileMap.isWalkable(centerX - reach / 2, centerY);
      boolean centerRightFar = tileMap.isWalkable(centerX + reach, centerY);
      boolean centerRightNear = tileMap.isWalkable(centerX + reach / 2, centerY);
      if (frontLeftFar && centerLeftFar && frontLeftNear && centerLeftNear) {
         return 2;
      }
      if (frontRightFar && centerRightFar && frontRightNear && centerRightNear) {
         return 3;
      }
      return -1;
   }

   /**
    * Turns the hero, then runs the trigger under its centre once on entering a new cell while the
    * runner is idle. If the way ahead is blocked and nothing is touched, it probes for a slide
    * once per blocked push and tries that direction instead. stepHero moves the hero and camera
    * only when some direction was free.
    */
   private void moveHero(int direction) {
      heroActor.turn(direction);
      int centerX = heroActor.posX + heroActor.sprite.pieces[0].bounds.width / 2;
      int centerY = heroActor.posY + heroActor.sprite.pieces[0].bounds.height / 2;
      String trigger = scriptRunner.triggerAt(centerX / tileMap.tileWidth, centerY / tileMap.tileHeight);
      int cell = cellAt(centerX, centerY);
      if (lastCell != cell && Config.state == 5 && trigger != null) {
         scriptRunner.runScript(trigger);
      }
      lastCell = cell;
      heroActor.requestedDirection = direction;
      byte movedDirection = -1;
      if (canMove(heroActor)) {
         slideChecked = false;
         movedDirection = heroActor.direction;
         heroActor.turn(heroActor.requestedDirection);
      } else {
         if (trigger == null && !touchingNpc && !battlePending) {
            if (!slideChecked) {
               lastDirection = findSlideDirection();
               slideChecked = true;
               heroActor.playWalk(lastDirection);
            }
         } else {
            lastDirection = -1;
         }
         if (lastDirection == -1) {
            heroActor.turn(heroActor.requestedDirection);
         } else {
            heroActor.turn(lastDirection);
            heroActor.playWalk(lastDirection);
            if (canMove(heroActor)) {
               movedDirection = heroActor.direction;
            }
         }
      }
      if (movedDirection != -1) {
         stepHero();
      }
   }

   /**
    * Only one direction moves per frame, checked in the order up, right, left, down.
    */
   private void handleHeroMovement() {
      if (upHeld) {
         moveHero(0);
      } else if (rightHeld) {
         moveHero(3);
      } else if (leftHeld) {
         moveHero(2);
      } else if (downHeld) {
         moveHero(1);
      }
   }

   /**
    * Tests the actor's next position, posX + offsetX and posY + offsetY, against the map bounds,
    * impassable tiles and other actors. For the hero it first clears touchingNpc, then sets it or
    * battlePending from what it touches. Every overlap returns false, and a pending battle blocks
    * all movement.
    */
   boolean canMove(Actor actor) {
      if (battlePending) {
         return false;
      }
      if (actor.equals(heroActor)) {
         touchingNpc = false;
      }
      int posX = actor.posX;
      int posY = actor.posY;
      int nextX = posX + actor.offsetX;
      int nextY = posY + actor.offsetY;
      int width = actor.sprite.pieces[0].bounds.width;
      int height = actor.sprite.pieces[0].bounds.height;
      // Tiles are checked from first to last with both edges included: with 16 px tiles, nextX 30
      // and width 20, columns 1 to 3 are tested.
      if (nextX > 0 && nextY > 0 && nextX + width < tileMap.pixelWidth && nextY + height < tileMap.pixelHeight) {
         int firstColumn = nextX / tileMap.tileWidth;
         int firstRow = nextY / tileMap.tileHeight;
         int lastColumn = (nextX + actor.sprite.pieces[0].bounds.width) / tileMap.tileWidth;
         int lastRow = (nextY + actor.sprite.pieces[0].bounds.height) / tileMap.tileHeight;
         for (int column = firstColumn; column <= lastColumn; column++) {
            for (int row = firstRow; row <= lastRow; row++) {
               if (!tileMap.isPassable(column, row)) {
                  return false;
               }
            }
         }
         for (int i = 0; i < actors.size(); i++) {
            Actor other = (Actor) actors.elementAt(i);
            // Blockers are other actors except types 4, 5 and 7, and except type 0 actors other
            // than the hero.
            if (!other.equals(actor) && (other.type != 0 || other.equals(heroActor)) && other.type != 4 && other.type != 5 && other.type != 7) {
               if (other.overlaps(actor) || other.overlaps(nextX, nextY, actor.sprite.pieces[0].bounds.width, actor.sprite.pieces[0].bounds.height)) {
                  if (actor.equals(heroActor)) {
                     if (other.type == 1 && !battlePending && Config.state == 5) {
                        battlePending = true;
                        other.engaged = true;
                        enemyName = other.name;
                        if (other.script != null) {
                           scriptRunner.runScript(other.script);
                        }
                     }
                     if (other.type == 2 || other.type == 3 || other.type == 6) {
                        touchingNpc = true;
                        npcName = other.name;
                     }
                     return false;
                  }
                  if (other.equals(heroActor)) {
                     // An enemy walking into the hero starts the battle as if the hero had touched
                     // it; any other actor except actor 2 makes itself the NPC the fire key talks
                     // to.
                     if (actor.type == 1 && !battlePending && Config.state == 5) {
                        battlePending = true;
                        actor.engaged = true;
                        enemyName = actor.name;
                        if (actor.script != null) {
                           scriptRunner.runScript(actor.script);
                        }
                     } else if (actor.actorId != 2) {
                        touchingNpc = true;
                        npcName = actor.name;
                     } else {
                        touchingNpc = false;
                        npcName = null;
                     }
                     return false;
                  }
               }
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Labels the volume as a percentage from volumeSteps, so level 3 shows 75; it also rewrites
    * soundItems[0].
    */
   private void updateVolumeLabel() {
      String volume = "" + volumeSteps[volumeLevel];
      soundItems[0] = "\u97f3\u91cf\uff1a";
      subMenu.items[0] = soundItems[0] + volume;
   }

   /**
    * Turns with probability 1 in chance, rerolling the new direction until it differs from the
    * current one; with chance 4 about one call in four turns the actor.
    */
   void randomTurn(Actor actor, int chance) {
      int direction = Util.randomBetween(0, 1000) % 4;
      if (Util.randomBetween(0, 1000) % chance == 0) {
         for (; direction == actor.direction; direction = Util.randomBetween(0, 1000) % 4) {}
         actor.turn(direction);
      }
   }

   /**
    * Row-major cell index: with 16 px tiles and 40 columns, point (40, 50) is row 3, column 2,
    * cell 122.
    */
   int cellAt(int x, int y) {
      return y / tileMap.tileHeight * tileMap.columns + x / tileMap.tileWidth;
   }

   /**
    * Copies the first sprite piece's bounds into the actor in map coordinates for the visibility
    * test.
    */
   private void updateBounds(Actor actor) {
      int frame = 0;
      actor.boundWidth = actor.sprite.pieces[frame].bounds.width;
      actor.boundHeight = actor.sprite.pieces[frame].bounds.height;
      actor.boundX = actor.posX + actor.sprite.pieces[frame].bounds.srcX;
      actor.boundY = actor.posY + actor.sprite.pieces[frame].bounds.srcY;
   }

   /**
    * The camera offsets are 0 or negative, so their absolute values are the view's left and top in
    * map pixels.
    */
   private boolean isOnScreen(Actor actor) {
      updateBounds(actor);
      if (actor.boundX + actor.boundWidth >= Math.abs(cameraX) && actor.boundY + actor.boundHeight >= Math.abs(cameraY)
            && actor.boundX < Math.abs(cameraX) + 240 && actor.boundY < Math.abs(cameraY) + 320) {
         return true;
      }
      return false;
   }

   /**
    * Centres the view on the hero, clamped to the map: on a map 480 px wide with the hero centred
    * at x 400, left 280 clamps to 240 and cameraX becomes -240. On maps smaller than the screen
    * the later clamp leaves 0.
    */
   void centerCamera() {
      int left = heroActor.posX + heroActor.sprite.pieces[0].bounds.width / 2 - 120;
      int top = heroActor.posY + heroActor.sprite.pieces[0].bounds.height / 2 - 160;
      if (left > tileMap.pixelWidth - 240) {
         left = tileMap.pixelWidth - 240;
      }
      if (left < 0) {
         left = 0;
      }
      if (top > tileMap.pixelHeight - 320) {
         top = tileMap.pixelHeight - 320;
      }
      if (top < 0) {
         top = 0;
      }
      cameraX = -left;
      cameraY = -top;
   }

   void stepHero() {
      heroActor.step();
      centerCamera();
   }

   /**
    * Builds the tooltip: kind 1 is a stored item with its stored count, 2 a bag item with its
    * owned count, 3 a shop description (shop mode only), 4 a map label or an empty box.
    */
   void showTooltip(int kind, int index) {
      switch (kind) {
         case 1:
            tooltip = new Tooltip(itemNames[shopItems[index]] + "X" + storedCounts[shopItems[index]] + "; "
                  + itemDescriptions[shopItems[index]], 88, 50, font.getHeight(), 1, font);
            break;
         case 2:
            if (bagItems != null) {
               tooltip = new Tooltip(itemNames[bagItems[index]] + " X " + ownedCounts[bagItems[index]]
                     + "\n" + itemDescriptions[bagItems[index]], panelWidth - 60, 80, font.getHeight(), 1, font);
            }
            break;
         case 3:
            if (shopScene.mode == 0) {
               tooltip = new Tooltip(itemDescriptions[shopItemIds[index]], panelWidth - 10, 80, font.getHeight(), 1, font);
            }
            break;
         case 4:
            if (mapLabels[index] != null) {
               tooltip = new Tooltip(mapLabels[index], 115, 56, font.getHeight(), 1, font);
               break;
            }
            tooltip = new Tooltip("", 115, 56, font.getHeight(), 1, font);
            break;
         default:
            break;
      }
   }

   /**
    * Reasons 0 and 1 tear down the map session: shop menus, map, menu artwork, actors, commands
    * and caches. Reason 0 also stops music and returns to the main menu. Any other reason only
    * exits the battle.
    */
   void leaveGame(int reason) {
      if (reason != 0 && reason != 1) {
         stageScene.exitBattle();
      } else {
         shopScene.actionMenu = null;
         shopScene.listMenu = null;
         shopScene.popupMenu = null;
         tooltipImage = null;
         areaName = null;
         titleImage = null;
         tileMap.release();
         tileMap = null;
         Util.collectGarbage();
         if (reason == 0) {
            if (musicPlayer != null) {
               musicPlayer.stop();
            }
            enterMainMenu();
         }
         closeGameMenu();
         mapActorNames = null;
         clearActors();
         Config.commands.removeAllElements();
         scriptRunner.lineIndex = 0;
         scriptRunner.message = " ";
         imageCache.clear();
         itemSlots.removeAllElements();
      }
   }

   /**
    * Raw column lookup; column 0 is the value read first in each table row.
    */
   static int itemValue(int item, int field) {
      return itemTable[item][field];
   }

   static int enemyValue(int enemy, int field) {
      return enemyTable[enemy][field];
   }

   /**
    * Draws either the return-to-title confirmation or the menu frame for the current tab, the
    * tab's page, any popup and the money line.
    */
   public void drawGameMenu(Graphics graphics) {
      if (confirmPending) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(colorWhite);
         graphics.drawString("\u786e\u8ba4\u8fd4\u56de?", 120 - font.stringWidth("\u4f60\u5988"), 160, 0);
      } else {
         int frameHeight = 243;
         int frameWidth = 182;
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(blackBg, 120 - frameWidth / 2, 160 - frameHeight / 2 + 2, 0);
         switch (menuSelection) {
            case 0:
               menuFrame.drawFrame(graphics, menuSelection, 0, 120, 160 - frameHeight / 2 + 5, false);
               drawStatusPage(graphics);
               break;
            case 1:
               menuFrame.drawFrame(graphics, menuSelection, 0, 120, 160 - frameHeight / 2 + 5, false);
               drawItemPage(graphics);
               break;
            case 2:
               menuFrame.drawFrame(graphics, menuSelection, 0, 120, 160 - frameHeight / 2 + 5, false);
               drawSkillPage(graphics);
               break;
            case 3:
               menuFrame.drawFrame(graphics, menuSelection, 0, 120, 160 - frameHeight / 2 + 5, false);
               drawSystemPage(graphics);
               break;
            default:
               break;
         }
         if (menuTop != null) {
            menuTop.paint(graphics);
         }
         graphics.setColor(colorYellow);
         String moneyText = "\u73b0\u91d1" + money + "\u5143";
         graphics.setClip(240 - font.stringWidth(moneyText) >> 1, 320 - fontHeight - 3, 240, 320);
         drawOutlinedText(graphics, moneyText, 240 - font.stringWidth(moneyText) >> 1, 320 - fontHeight - 3, 0, colorYellow);
      }
   }

   /**
    * Routes menu input to an open popup, then the confirmation, then the current tab. The system
    * tab reuses menuIndex 0 to 4 for continue, load, sound, help and return to title, the last
    * asking for confirmation first.
    */
   void handleGameMenu() {
      if (menuTop != null) {
         menuTop.handleInput();
      } else if (confirmPending) {
         if (isFireKey()) {
            closeGameMenu();
            enterMainMenu();
         } else if (isBackKey()) {
            confirmPending = false;
         }
      } else {
         switch (menuSelection) {
            case 0:
               handleStatusPage();
               break;
            case 1:
               handleItemPage();
               break;
            case 2:
               handleSkillPage();
               break;
            case 3:
               if (isLeftKey()) {
                  menuSelection--;
                  if (menuSelection < 0) {
                     menuSelection = 3;
                  }
                  resetPageCursor();
                  break;
               }
               if (isRightKey()) {
                  menuSelection++;
                  if (menuSelection > 3) {
                     menuSelection = 0;
                  }
                  resetPageCursor();
                  break;
               }
               if (isBackKey()) {
                  sceneState = 10;
                  closeGameMenu();
                  break;
               }
               if (isUpKey()) {
                  // Wraps the system entries within 0 to 4.
                  menuIndex = menuIndex <= 0 ? 4 : menuIndex - 1;
                  break;
               }
               if (isDownKey()) {
                  menuIndex = menuIndex >= 4 ? 0 : menuIndex + 1;
                  break;
               }
               if (isFireKey()) {
                  switch (menuIndex) {
                     case 0:
                        sceneState = 10;
                        closeGameMenu();
                        break;
                     case 1:
                        openLoadMenu();
                        break;
                     case 2:
                        openSoundSettings();
                        break;
                     case 3:
                        helpLines = wrapLines(helpText[0], 180);
                        helpScroll = 0;
                        helpScrolled = false;
                        previousState = sceneState;
                        sceneState = 3;
                        break;
                     case 4:
                        confirmPending = true;
                        break;
                     default:
                        break;
                  }
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Item page focus: 0 tab row, 1 pet row, 2 item list. Down from the list's last item stays
    * there, and up from its first item goes back to the pet row. Fire opens the pet or item popup
    * only when the bag has items.
    */
   void handleItemPage() {
      if (isBackKey()) {
         sceneState = 10;
         closeGameMenu();
      } else if (isLeftKey()) {
         if (focusColumn != 1) {
            menuSelection--;
            if (menuSelection < 0) {
               menuSelection = 3;
            }
            resetPageCursor();
         } else {
            petIndex--;
            if (petIndex < 0) {
               petIndex = (byte) (petList.size() - 1);
            }
         }
      } else if (isRightKey()) {
         if (focusColumn != 1) {
            menuSelection++;
            if (menuSelection > 3) {
               menuSelection = 0;
            }
            resetPageCursor();
         } else {
            petIndex++;
            if (petIndex >= petList.size()) {
               petIndex = 0;
            }
         }
      } else if (isDownKey()) {
         if (ItemBag.count() > 0) {
            if (focusColumn != 2) {
               focusColumn++;
            } else {
               subSelection++;
               if (subSelection >= ItemBag.count() - 1) {
                  subSelection = ItemBag.count() - 1;
               }
               tick = 0;
            }
         }
      } else if (isUpKey()) {
         if (ItemBag.count() > 0) {
            if (focusColumn == 1) {
               focusColumn--;
            } else if (focusColumn == 2) {
               subSelection--;
               if (subSelection < 0) {
                  subSelection = 0;
                  focusColumn--;
               }
               tick = 0;
            }
         }
      } else if (isFireKey() && ItemBag.count() > 0) {
         if (focusColumn == 1) {
            menuTop = new Menu(null, petOptions, 0, 80, 2, 1, 78);
            menuTop.build();
            menuTop.popup = true;
         } else {
            menuTop = new Menu(null, itemOptions, 0, 80, 2, 1, 78);
            menuTop.build();
            menuTop.popup = true;
         }
      }
   }

   /**
    * Puts the cursor back on the tab row and the first entry whenever the tab changes.
    */
   void resetPageCursor() {
      subSelection = 0;
      focusColumn = 0;
      tick = 0;
   }

   /**
    * Status page focus is only 0 (tab row) or 1 (pet); in the pet row left and right change the
    * pet shown.
    */
   void handleStatusPage() {
      if (isDownKey()) {
         if (focusColumn == 0) {
            focusColumn = 1;
         }
         tick = 0;
      } else if (isUpKey()) {
         if (focusColumn != 0) {
            focusColumn = 0;
         }
         tick = 0;
      } else if (isFireKey()) {
         menuTop = new Menu(null, petOptions, 0, 80, 2, 1, 78);
         menuTop.build();
         menuTop.popup = true;
      } else if (isBackKey()) {
         sceneState = 10;
         closeGameMenu();
      } else if (isLeftKey()) {
         if (focusColumn != 0) {
            petIndex--;
            if (petIndex < 0) {
               petIndex = (byte) (petList.size() - 1);
            }
         } else {
            menuSelection--;
            if (menuSelection < 0) {
               menuSelection = 3;
            }
            resetPageCursor();
         }
      } else if (isRightKey()) {
         if (focusColumn != 0) {
            petIndex++;
            if (petIndex >= petList.size()) {
               petIndex = 0;
            }
         } else {
            menuSelection++;
            if (menuSelection > 3) {
               menuSelection = 0;
            }
            resetPageCursor();
         }
      }
   }

   /**
    * Fills the panel colour behind each frame copy. A panel taller than twice the frame height
    * minus 10 gets two more rows of copies stacked below instead of bottom corners placed at its
    * bottom edge.
    */
   public static void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean unused) {
      // the frame image is drawn four times, once per corner
      graphics.setClip(x, y, 240, 320);
      graphics.setColor(16751291);
      graphics.setClip(x, y, width / 2, height / 2);
      graphics.fillRect(x + 2, y + 2, width / 2, height / 2);
      graphics.drawImage(frameImage, x, y, 0);
      graphics.setClip(x + width / 2, y, width / 2, height / 2);
      graphics.fillRect(-2 + x + width / 2, y + 2, width / 2, height / 2);
      graphics.drawImage(frameImage, x + width - frameImage.getWidth(), y, 0);
      graphics.setClip(0, 0, 240, 320);
      if (height > 2 * frameImage.getHeight() - 10) {
         graphics.setClip(x, y + frameImage.getHeight() - 20, width / 2, 100);
         graphics.fillRect(x, y + frameImage.getHeight() - 25, width / 2, frameImage.getHeight());
         graphics.drawImage(frameImage, x, y + frameImage.getHeight() - 25, 0);
         graphics.setClip(x + width / 2, y + frameImage.getHeight() - 5 - 16, width / 2, 100);
         graphics.fillRect(-2 + x + width / 2, y + frameImage.getHeight() - 10 - 16, width / 2, frameImage.getHeight());
         graphics.drawImage(frameImage, x + width - frameImage.getWidth(), y + frameImage.getHeight() - 10 - 16, 0);
         graphics.setClip(x, y + 2 * (frameImage.getHeight() - 5) - 5 - 16, width / 2, frameImage.getHeight() - 10);
         graphics.fillRect(x, y + 2 * (frameImage.getHeight() - 10) - 5 - 16, width / 2, frameImage.getHeight());
         graphics.drawImage(frameImage, x, y + 2 * (frameImage.getHeight() - 10) - 5 - 16, 0);
         graphics.setClip(x + width / 2, y + 2 * (frameImage.getHeight() - 5) - 5 - 16, width / 2, frameImage.getHeight() - 10);
         graphics.fillRect(-2 + x + width / 2, y + 2 * (frameImage.getHeight() - 10) - 5 - 16, width / 2, frameImage.getHeight());
         graphics.drawImage(frameImage, x + width - frameImage.getWidth(), y + 2 * (frameImage.getHeight() - 10) - 5 - 16, 0);
      } else {
         graphics.setClip(x, y + height / 2, width / 2, height / 2);
         graphics.fillRect(x + 2, -2 + y + height / 2, width / 2, height / 2);
         graphics.drawImage(frameImage, x, y + height - frameImage.getHeight(), 0);
         graphics.setClip(x + width / 2, y + height / 2, width / 2, height / 2);
         graphics.fillRect(-2 + x + width / 2, -2 + y + height / 2, width / 2, height / 2);
         graphics.drawImage(frameImage, x + width - frameImage.getWidth(), y + height - frameImage.getHeight(), 0);
      }
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Animates sequence menuIndex + 1 and draws the cursor from sequence 0 at y 85 + 35 *
    * menuIndex, so entry 2 puts it at y 155.
    */
   void drawSystemPage(Graphics graphics) {
      introSub = introSub > fightAnim.sequences[menuIndex + 1].count - 1 ? 0 : introSub + 1;
      fightAnim.drawFrame(graphics, menuIndex + 1, introSub, 120, 160, false);
      fightAnim.drawFrame(graphics, 0, introSub % 4, 120, 85 + menuIndex * 35, false);
   }

   /**
    * stat 0 over max HP and stat 1 over max MP go beside the bar icons, and a stat 0 of 0 or less
    * adds a suffix to the name. stat 11 is shown over Formulas.expForLevel for the kind and stat 10.
    */
   void drawStatusPage(Graphics graphics) {
      graphics.setColor(colorWhite);
      menuFrame.drawFrame(graphics, 4, 0, 120, 160 + 243 / 2, false);
      int nameX = 120 - font.stringWidth(petList.get(petIndex).getName()) / 2;
      int nameY = 149;
      animFrame++;
      if (animFrame / 2 > petAnims[petIndex].pieceCount - 1) {
         animFrame = 0;
      }
      petAnims[petIndex].drawAction(graphics, animFrame / 2, 115, 140, false);
      graphics.drawString(petList.get(petIndex).getName() + (petList.get(petIndex).getStat(0) > 0 ? "" : "(\u865a)"),
            nameX - font.stringWidth(petList.get(petIndex).getStat(0) > 0 ? "" : "(\u865a)") / 2, nameY + 2, 0);
      int buffX = 75;
      // The buff strip is shifted 10 px per step of stat 9 behind a 10 px clip, so one icon of the
      // strip shows.
      graphics.setClip(buffX - 10, nameY + 7, 10, 13);
      graphics.drawImage(buffIcon, buffX - 10 - 10 * petList.get(petIndex).getStat(9), nameY + 7, 0);
      int barX = 144;
      int hpY = 180;
      Util.drawImage(graphics, statIcons[1], barX, hpY, 0);
      Util.drawNumber(graphics, statIcons[0],
            petList.get(petIndex).getStat(0) + "/" + petList.get(petIndex).getMaxHp(),
            barX + 5, hpY + 1, 5, 0);
      int mpY = 191;
      Util.drawImage(graphics, statIcons[2], barX, mpY, 0);
      Util.drawNumber(graphics, statIcons[0],
            petList.get(petIndex).getStat(1) + "/" + petList.get(petIndex).getMaxMp(),
            barX + 5, mpY + 1, 5, 0);
      int leftColumn = 88;
      Util.drawNumber(graphics, statIcons[0], petList.get(petIndex).getStat(2) + "", leftColumn, 190, 5, 0);
      Util.drawNumber(graphics, statIcons[0], petList.get(petIndex).getStat(4) + "", leftColumn, 211, 5, 0);
      Util.drawNumber(graphics, statIcons[0], petList.get(petIndex).getStat(6) + "", leftColumn, 232, 5, 0);
      int rightColumn = 170;
      Util.drawNumber(graphics, statIcons[0], petList.get(petIndex).getStat(3) + "", rightColumn, 211, 5, 0);
      Util.drawNumber(graphics, statIcons[0], petList.get(petIndex).getStat(5) + "", rightColumn, 232, 5, 0);
      Util.drawNumber(graphics, statIcons[0],
            petList.get(petIndex).getStat(11) + "/"
                  + Formulas.expForLevel(petList.get(petIndex).getSpecies(), petList.get(petIndex).getStat(10)), 124, 254, 5, 0);
      Util.drawNumber(graphics, statIcons[0], petList.get(petIndex).getStat(10) + "", 121 + 5, 186 + 1,
            5, 0);
      graphics.setClip(0, 0, 240, 320);
      if (focusColumn != 0) {
         graphics.drawRect(33, 45, 173, 130);
         graphics.drawRect(34, 46, 171, 128);
         String hint = "\u6309\u4e0b5\u952e,\u53ef\u4ee5\u5c06\u6240\u9009\u62e9\u7684\u5ba0\u7269\u8bbe\u4e3a\u961f\u957f\u4f18\u5148\u53c2\u52a0\u6218\u6597\u30024/6\u952e\u66f4\u6362\u6240\u67e5\u770b\u7684\u5ba0\u7269\u3002";
         graphics.setClip(34, 48, 173, 20);
         drawMarquee(graphics, 120 - font.stringWidth(hint) / 2, 48, 130, hint);
      } else {
         String hint = "\u6309\u4e0b8\u952e\u53ef\u8fdb\u5165\u754c\u9762\u9009\u9879\u3002";
         graphics.setClip(34, 48, 173, 20);
         drawMarquee(graphics, 120 - font.stringWidth(hint) / 2, 48, 130, hint);
      }
   }

   /**
    * Removes only the first entry with the given type id.
    */
   public void removeSlot(int id) {
      for (int i = 0; i < itemSlots.size(); i++) {
         if (((ItemCount) itemSlots.elementAt(i)).getTypeId() == id) {
            itemSlots.removeElementAt(i);
            break;
         }
      }
   }

   /**
    * Scrolls text left 2 px a frame using the shared tick, drawn at 2x - 2 * tick + textWidth. A
    * 100 px hint with x 70 and width 130 starts at 238 and restarts once 2 * tick passes 160.
    */
   public void drawMarquee(Graphics graphics, int x, int y, int width, String text) {
      tick++;
      graphics.drawString(text, 2 * x - tick * 2 + font.stringWidth(text), y, 0);
      if (tick * 2 > font.stringWidth(text) + width - x) {
         tick = 0;
      }
   }

   /**
    * Records the size of selectedActors in the static listSize.
    */
   void countSelected() {
      listSize = selectedActors.size();
   }
}
