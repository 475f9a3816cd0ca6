/*
 * Runs one turn-based pet battle. It builds the enemy and the lead pet, draws each frame by battle
 * state, and reads keys for the menu states. At the end it pays out experience, level-ups,
 * evolutions and new skills, then tears everything down. Control passes through the static state
 * field: update moves it on key presses, paint both draws and advances animations (some paint
 * methods change state themselves), and checkTransition moves on once a unit reports actionDone.
 * damageBuf, selIndex, pending and popupLines are shared scratch between these paths, so each
 * action sets them before changing state.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
    private GameScreen game;
    /**
     * Current battle phase. 0 is the intro, 1 the command menu, 3 the player's attack animation, 4
     * the skill list, 6 an effect landing on the enemy, 7 an effect landing on the player, 9 the
     * enemy's attack animation, 10 the result pages, 12 an item list, 15 the voluntary swap list
     * and 16 the forced swap list after the lead falls.
     */
    static int state;
    /**
     * Phase before the last change; changeState keeps it. The result code reads it to tell how the
     * battle ended: 6 is the last enemy down, 12 a capture, 1 an escape, 7 a loss.
     */
    static int prevState = 0;
    /**
     * Result page being shown. 0 is the reward summary, 1 a level-up, 2 an evolution, 3 a new
     * skill and 4 finished; noneValue (-1) marks a loss for finishBattle.
     */
    private byte result = 0;
    /**
     * Kind of log text now scrolling, as set by buildLog, or -1 when none. paintPopup sets it back
     * to -1 when the text has scrolled out, and paintEffects waits for that before it resolves a
     * hit.
     */
    private byte pending = -1;
    /**
     * Command picked in the menu: 0 skill, 1 capture ball, 2 healing item, 3 escape, 4 swap pet, 5
     * bait. The item list uses it to choose which bag kind to show and how to apply the pick.
     */
    private byte mode = 0;
    /**
     * Index of the last tutorial text shown. loadTutorial sets it to -1, and showTutorial adds one
     * before reading, so the first text shown is index 0.
     */
    byte tip = 0;
    private final byte actAttack = 0;
    private final byte actDefend = 1;
    private final byte actSkill = 2;
    private final byte actItem = 3;
    private final byte actEscape = 4;
    private final byte actCatch = 5;
    private final int maxDisplayed = 6;
    private final int rowHeight = 20;
    private final int unitRows = 6;
    private final int barWidth = 12;
    private final int barHeight = 15;
    private final int lineSpacing = 20;
    private final byte stageA = 2;
    private final byte stageB = 3;
    private final byte stageC = 4;
    private final byte stageD = 5;
    private final byte stageE = 6;
    private final byte noneValue = -1;
    private final short panelWidth = 150;
    private final short panelHeight = 25;
    /**
     * UI animation sheets. loadSprites fills slots 0 and 1 only; slot 2 stays null.
     */
    private AnimationSet[] sprites = null;
    /**
     * Frame of the menu animation. paintFight caps it at 11 and paintIntro at 19, and
     * checkTransition ends the intro when it reaches 19.
     */
    private int animFrame;
    /**
     * Frame of the pop-out list panel, counting 0 to 5. Each list state resets it to 0 on leaving
     * so the panel opens again next time.
     */
    private int subFrame;
    /**
     * Menu command under the cursor, 0 to 5. It also picks the sprites[1] sequence that is drawn,
     * so the highlighted button follows it.
     */
    private int cursor;
    /**
     * Frames since the current effect began, counted in paintEffects; paintResult reuses it to
     * pace the result pages.
     */
    static int frameCounter = 0;
    /**
     * Shared effect data. [0] is the hp change (negative for damage), [1] the mp change, [2] how
     * many frames the effect runs, and [3] the change to the enemy's stats[9] gauge.
     */
    static int[] damageBuf = new int[4];
    /**
     * 0 for a wild battle with one random enemy; any other value runs through every entry of
     * enemyIds, blocks escape and capture, and pays the script reward.
     */
    static byte battleType = 0;
    private Image bgImage;
    private Image numberImage;
    static int[] enemyIds;
    boolean flagA;
    private String[] statNames = {"血量", "魔法", "攻击", "防御", "魔攻", "魔防", "速度"};
    /**
     * Per pet, the skill id learned after this battle or -1. The result pages consume these one by
     * one.
     */
    private int[] pickedSkills;
    String textA;
    /**
     * Non-null marks a tutorial battle. Both sides then use fixed skill sets, tips gate input,
     * fallen units are refilled instead of dying, and escape always works.
     */
    String scriptText;
    /**
     * Name of a script run on a non-wild win, with rewardAmount money and one rewardId item.
     */
    String rewardName;
    /**
     * Set while a new enemy has just come in, so the menu hint line names it instead of the
     * command; updateCommand clears it on the next input frame.
     */
    private boolean enemySwap = false;
    BattleUnit enemy;
    private Skill[] enemySkills;
    /**
     * Level range for a wild enemy; prepareBattle draws enemyLevel from it with
     * Util.randomBetween.
     */
    static int levelFrom;
    static int levelTo;
    static int enemyLevel;
    /**
     * Compared with Util.random(100) in resetBattle; a roll above it sets enemyBoost to 1.
     */
    static int captureRate;
    /**
     * Range that resetBattle draws escapeChance from.
     */
    static int escapeFrom;
    static int escapeTo;
    static int escapeChance;
    static int enemyBoost;
    /**
     * Position in enemyIds of the enemy now fighting; nextEnemy advances it and clamps it to the
     * last entry.
     */
    public static int enemyIndex = 0;
    /**
     * Battle copy of the lead pet. Its stats are written back to the pet on a swap and after a
     * win.
     */
    static BattleUnit playerUnit;
    /**
     * petList index of the pet now on the field.
     */
    public int partyIndex = 0;
    private boolean[] levelUpFlags;
    private boolean[] evolveFlags;
    /**
     * Result pages still to show: [0] level-ups, [1] evolutions, [2] new skills.
     */
    private int[] counts = new int[3];
    private Skill[] playerSkills = new Skill[4];
    /**
     * petList indices of the bench, in list order. A swap trades the outgoing pet's index into the
     * chosen slot. An entry may be at or past the team size, and such rows are not drawn.
     */
    private byte[] partyOrder = {1, 2, 3, 4};
    /**
     * Per pet, true when the new skill must replace one because all four slots are taken.
     */
    private boolean[] skillFull;
    private final int colorBar = 0xFFC6B2;
    private final int colorHighlight = 0xFFB503;
    /**
     * Bag item ids of the kind the current list shows; selIndex points into it.
     */
    private int[] itemIds;
    /**
     * Wrapped log text that paintPopup scrolls up the message box.
     */
    String[] popupLines = new String[5];
    /**
     * Screen-shake offset for the background, changed by paintEffects when the player is hit.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Shared cursor. It is the row in the skill or item list, the enemy's chosen skill slot during
     * its attack, and the skill being replaced on the result page. Each user sets it before use.
     */
    private int selIndex;
    /**
     * Row in the swap list, from 0 to team size minus 2, one row per bench pet.
     */
    private int partyScroll = 0;
    /**
     * Scroll counter for popupLines; buildLog resets it when new text starts.
     */
    private int popupTimer = 0;
    String[] tutorialTexts = null;
    String[] tutorialLines = null;
    int lineScroll = 0;
    int totalParty;
    private Image hpImage;
    private Image mpImage;
    private Image happyImage;
    private Image buffImage;
    private Image shadowImage;
    int enemyCount;
    int rewardId;
    int bonusExp;
    int rewardAmount;
    /**
     * Counts every frame that checkTransition sees outside the result phase.
     */
    private int idleCounter;
    private Image[] attackImages;
    boolean flagB;
    boolean flagC;
    boolean turnDone;
    /**
     * Table that lookupLevel reads, indexed by skill id and then field.
     */
    static short[][] levelTable;

    public BattleScreen(GameScreen screen) {
        this.game = screen;
    }

    /**
     * Starts at the intro phase and loads the menu sheets. The enemy and lead pet are not built
     * here but in paintIntro, once the opening curtain has closed. A tutorial battle runs its
     * script and shows the first tip at once.
     */
    void enter(int unused) {
        this.game.screenMode = 0;
        changeState(0);
        loadSprites();
        if (this.scriptText != null) {
            loadTutorial();
            showTutorial();
        }
    }

    /**
     * Builds the battle proper. resetBattle sets partyIndex to 0, so the first pet in the team
     * leads unless it has no hp. Then the first living bench pet leads and the fallen first pet
     * takes its bench slot. A team of one has its only pet brought back to 1 hp instead. If no
     * bench pet lives, the fallen lead is used as it is.
     */
    public void runTurn() {
        resetBattle();
        prepareBattle();
        if (GameScreen.petList.get(this.partyIndex).getStat(0) <= 0) {
            if (GameScreen.petList.size() != 1) {
                // the bench is the team less the lead
                for (int i = 0; i < GameScreen.petList.size() - 1; i++) {
                    if (GameScreen.petList.get(this.partyOrder[i]).getStat(0) > 0) {
                        this.partyIndex = this.partyOrder[i];
                        this.partyOrder[i] = 0;
                        setPlayer(GameScreen.petList.get(this.partyIndex));
                        // Return here so setPlayer is not called a second time below.
                        return;
                    }
                }
            } else {
                GameScreen.petList.get(this.partyIndex).setStat(0, 1);
            }
        }
        setPlayer(GameScreen.petList.get(this.partyIndex));
    }

    private void prepareBattle() {
        // With levelFrom 3 and levelTo 7 the wild enemy's level comes from Util.randomBetween(3,
        // 7); it is stored in the static enemyLevel.
        if (battleType == 0) {
            this.enemyCount = 1;
            enemyLevel = Util.randomBetween(levelFrom, levelTo);
            // Wild battle: one enemy, from one draw of the list. An id past the end of
            // Formulas.unitStats is replaced by a random valid type.
            int id = enemyIds[Util.random(enemyIds.length)];
            this.enemy = new BattleUnit(null, id > Formulas.unitStats.length - 1 ? Util.random(Formulas.unitStats.length) : id, true);
        } else {
            // A non-wild battle fights every listed enemy in turn and matches the highest level in
            // the team; the >= test still picks up a team whose levels are all 0.
            this.enemyCount = enemyIds.length;
            int maxLevel = 0;
            for (int i = 0; i < GameScreen.petList.size(); i++) {
                if (GameScreen.petList.get(i).getStat(10) >= maxLevel) {
                    maxLevel = GameScreen.petList.get(i).getStat(10);
                }
            }
            enemyLevel = maxLevel;
            this.enemy = new BattleUnit(null, enemyIds[enemyIndex] > Formulas.unitStats.length - 1 ? Util.random(Formulas.unitStats.length) : enemyIds[enemyIndex], true);
        }
        // sheetPath holds the enemy's display name, used in the status bar, the logs and the
        // capture result.
        this.enemy.sheetPath = EnemyData.names[this.enemy.unitIndex];
        // The tutorial enemy always gets the same four skills, whatever its type.
        if (this.scriptText != null) {
            this.enemySkills = new Skill[4];
            this.enemySkills[0] = new Skill(11, 0);
            this.enemySkills[1] = new Skill(10, 0);
            this.enemySkills[2] = new Skill(17, 0);
            this.enemySkills[3] = new Skill(22, 0);
            return;
        }
        // Up to four skills suited to the type and level; a -1 id leaves that slot null.
        int[] skillIds = Formulas.pickSkills(this.enemy.unitIndex, this.enemy.stats[10], (byte) 0, 4);
        this.enemySkills = new Skill[skillIds.length];
        for (int i = 0; i < this.enemySkills.length; i++) {
            if (skillIds[i] != -1) {
                this.enemySkills[i] = new Skill(skillIds[i], 0);
            }
        }
    }

    /**
     * Slot 0 draws the menu frame from both UI images; slot 1 draws the command buttons from its
     * own load of the second image.
     */
    private void loadSprites() {
        this.sprites = new AnimationSet[3];
        Image[] imageArr = new Image[2];
        imageArr[0] = GameScreen.loadImage("ui_battle", 3, null);
        imageArr[1] = GameScreen.loadImage("ui_battle1", 3, null);
        this.sprites[0] = AnimationSet.loadFromResource("/action/ui_battle.act", imageArr);
        this.sprites[1] = AnimationSet.loadFromResource("/action/ui_battle1.act", new Image[]{GameScreen.loadImage("ui_battle1", 3, null)});
    }

    private void loadTutorial() {
        if (this.scriptText != null) {
            this.game.scriptRunner.runScript(this.scriptText);
            this.tutorialTexts = new String[8];
            this.tutorialTexts[0] = "战斗界面中右下角选择界面共有六种选项分别为:技能,诱饵,更换宠物,逃跑，道具,捕捉。请多注意左下角的相关提示信息。";
            this.tutorialTexts[1] = "选择攻击，选择一种技能攻击敌人然后进行确定。注意技能与敌人的属性相克,宠物与敌人的体型相克。";
            this.tutorialTexts[2] = "攻击会消耗法力,当消耗法力大于宠物剩余法力时,便会消耗体力,当体力与法力总和不足时,宠物会死亡。";
            this.tutorialTexts[3] = "消耗血量远远超过你的直觉,所以战斗时多多利用道具来恢复宠物的状态。";
            this.tutorialTexts[4] = "战斗时可以通过更换,克制对方的宠物来使战斗变得更加容易。";
            this.tutorialTexts[5] = "诱饵可以降低敌人野性度，更加容易捕捉敌人。";
            this.tutorialTexts[6] = "使用精灵球来捕捉你所喜欢的宠物，使之成为你的珍藏，越高级精灵球捕捉成功率越高。";
            this.tutorialTexts[7] = "战斗中,遇到强敌,可选择逃跑来脱离战场!逃跑有几率失败,逃跑失败宠物会受到敌人攻击！";
            // -1 makes the next showTutorial display text 0.
            this.tip = (byte) -1;
        }
    }

    private void resetBattle() {
        // True so that the first update in the result phase calls applyResult straight away.
        this.turnDone = true;
        enemyIndex = 0;
        this.levelUpFlags = new boolean[GameScreen.petList.size()];
        this.evolveFlags = new boolean[GameScreen.petList.size()];
        this.skillFull = new boolean[GameScreen.petList.size()];
        // The bench starts as every pet but index 0. The four slots fit a team of up to five, the
        // size captureEnemy allows.
        this.partyOrder = new byte[4];
        this.partyOrder[0] = (byte) 1;
        this.partyOrder[1] = (byte) 2;
        this.partyOrder[2] = (byte) 3;
        this.partyOrder[3] = (byte) 4;
        // Filled in per pet by applyResult before the skill page reads it.
        this.pickedSkills = new int[GameScreen.petList.size()];
        this.result = (byte) 0;
        this.partyIndex = 0;
        this.selIndex = 0;
        // the last fight's list position may lie past a team that has since shrunk
        this.partyScroll = 0;
        frameCounter = 0;
        this.subFrame = 0;
        this.animFrame = 0;
        this.cursor = 0;
        damageBuf[0] = 0;
        damageBuf[1] = 0;
        damageBuf[2] = 0;
        // only this fight's pets share its experience: an escape leaves the last fight's marks
        for (int i = 0; i < GameScreen.petList.size(); i++) {
            GameScreen.petList.get(i).setInBattle(false);
        }
        // escapeChance is drawn once per battle from escapeFrom..escapeTo.
        escapeChance = Util.randomBetween(escapeFrom, escapeTo);
        if (Util.random(100) > captureRate) {
            enemyBoost = 1;
        }
    }

    /**
     * Puts pet on the field and marks it as having fought, so it shares the experience. totalParty
     * records the team size at this moment. Outside the tutorial the skill list holds at most four
     * skills, and empty (-1) slots stay null.
     */
    public void setPlayer(Pet pet) {
        this.totalParty = GameScreen.petList.size();
        playerUnit = new BattleUnit(pet, pet.getSpecies(), false);
        pet.setInBattle(true);
        if (this.scriptText != null) {
            this.playerSkills = new Skill[4];
            this.playerSkills[0] = new Skill(23, 0);
            this.playerSkills[1] = new Skill(24, 0);
            this.playerSkills[2] = new Skill(11, 0);
            this.playerSkills[3] = new Skill(28, 0);
            return;
        }
        this.playerSkills = new Skill[pet.getSkills().length >= 4 ? 4 : pet.getSkills().length];
        for (int i = 0; i < this.playerSkills.length; i++) {
            if (pet.getSkill(i) != -1) {
                this.playerSkills[i] = new Skill(pet.getSkill(i), 0);
            }
        }
    }

    /**
     * Loads the bar, icon, digit, hit-number and shadow images that the paint methods draw, then
     * starts battle music track 2 at the current volume step.
     */
    public void loadImages() {
        this.hpImage = GameScreen.loadImage("ui_hp", 3, null);
        this.mpImage = GameScreen.loadImage("ui_mp", 3, null);
        this.happyImage = GameScreen.loadImage("ui_ferity", 3, null);
        this.buffImage = GameScreen.loadImage("buff", 3, null);
        this.bgImage = GameScreen.loadImage("/b_yw", 2, null);
        this.numberImage = GameScreen.loadImage("shuzi", 3, null);
        this.attackImages = new Image[2];
        this.attackImages[0] = GameScreen.loadImage("attect", 3, null);
        this.attackImages[1] = GameScreen.loadImage("attect1", 3, null);
        this.shadowImage = GameScreen.loadImage("yingzi", 3, null);
        this.game.playMusic(2, GameScreen.volumeSteps[GameScreen.volumeLevel]);
    }

    void paint(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setFont(GameScreen.font);
        // The background is drawn at the shake offset so a hit on the player moves the whole
        // scene.
        graphics.drawImage(this.bgImage, this.offsetX, this.offsetY, 0);
        // Each phase draws its layers back to front; paintFight comes after the units so the bars
        // and menu sit on top.
        switch (state) {
            case 0:
                paintIntro(graphics);
                break;
            case 1:
                paintPlayer(graphics);
                paintEnemy(graphics);
                paintFight(graphics);
                break;
            case 2:
                paintEnemy(graphics);
                paintFight(graphics);
                break;
            case 3:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintAttack(graphics, false);
                paintFight(graphics);
                break;
            case 4:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintFight(graphics);
                break;
            case 5:
            case 8:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintFight(graphics);
                break;
            case 6:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintEffects(graphics);
                paintFight(graphics);
                break;
            case 7:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintEffects(graphics);
                paintFight(graphics);
                break;
            case 9:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintAttack(graphics, true);
                paintFight(graphics);
                break;
            case 10:
                paintResult(graphics);
                break;
            case 12:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintFight(graphics);
                break;
            case 14:
                paintPlayer(graphics);
                paintFight(graphics);
                break;
            case 15:
            case 16:
                paintEnemy(graphics);
                paintPlayer(graphics);
                paintFight(graphics);
                break;
            default:
                break;
        }
        // The result pages draw their own text, so the log box is left out there.
        if (state != 10) {
            paintPopup(graphics);
        }
        if (GameScreen.tipShowing && this.tip != (byte) -1) {
            paintTip(graphics);
        }
    }

    /**
     * Opening transition. In screenMode 2 the curtain lines shrink 15 px per frame; once the width
     * reaches -15 the battle is built and mode 3 slides the enemy in while the bars fill.
     */
    private void paintIntro(Graphics graphics) {
        graphics.drawImage(this.bgImage, 0, 0, 0);
        if (this.game.screenMode == 2) {
            // curtain closes from both sides in alternating stripes
            this.game.wipeWidth -= 15;
            graphics.setColor(0);
            // 80 rows of 2 px stripes fill the 320 px height, even rows from the left edge and odd
            // rows from the right.
            for (int i = 0; i < 160; i += 2) {
                graphics.fillRect(0, i * 2, this.game.wipeWidth, 2);
            }
            for (int i = 1; i < 160; i += 2) {
                graphics.fillRect(240 - this.game.wipeWidth, i * 2, this.game.wipeWidth, 2);
            }
            // runTurn must run before screenMode 3, since mode 3 reads enemy and playerUnit.
            if (this.game.wipeWidth <= -15) {
                runTurn();
                this.game.screenMode = 3;
                this.game.wipeWidth = 0;
            }
        } else if (this.game.screenMode == 3) {
            // The enemy moves 17 px left on each of the first 19 frames, then stops.
            this.enemy.posX = this.animFrame >= 19 ? this.enemy.posX : this.enemy.posX - 17;
            paintEnemy(graphics);
            this.sprites[0].drawFrame(graphics, this.cursor, this.animFrame, 0, 320, false);
            this.sprites[1].drawFrame(graphics, 6, this.animFrame, 0, 320, false);
            this.animFrame = this.animFrame >= 19 ? this.animFrame : this.animFrame + 1;
            if (this.animFrame > 5) {
                // Each bar grows as ratio times animFrame times 3; at frame 19 a full bar is 57
                // px, close to the 58 px that paintFight draws.
                graphics.setClip(30, 41, (int) (((float) this.enemy.stats[0]) / this.enemy.maxHp * this.animFrame * 3.0f), this.hpImage.getHeight());
                graphics.drawImage(this.hpImage, 30, 41, Util.drawAnchor);
                graphics.setClip(30, 51, (int) (((float) this.enemy.stats[1]) / this.enemy.maxMp * this.animFrame * 3.0f), this.hpImage.getHeight());
                graphics.drawImage(this.happyImage, 30, 51, Util.drawAnchor);
                graphics.setClip(89, 265, (int) (((float) playerUnit.stats[0]) / playerUnit.maxHp * this.animFrame * 3.0f), this.hpImage.getHeight());
                graphics.drawImage(this.hpImage, 89, 265, Util.drawAnchor);
                graphics.setClip(89, 275, (int) (((float) playerUnit.stats[1]) / playerUnit.maxMp * this.animFrame * 3.0f), this.hpImage.getHeight());
                graphics.drawImage(this.mpImage, 89, 275, Util.drawAnchor);
                Util.resetClip(graphics);
            }
        }
    }

    private void paintFight(Graphics graphics) {
        int frameCount = 12;
        graphics.setColor(this.colorBar);
        Util.resetClip(graphics);
        // Frame 19 of sequence 0 is the settled menu frame; sequence cursor of sheet 1 plays up to
        // frame 11 and then holds.
        this.sprites[0].drawFrame(graphics, 0, 19, 0, 320, false);
        this.sprites[1].drawFrame(graphics, this.cursor, this.animFrame, 0, 320, false);
        this.animFrame = this.animFrame >= frameCount - 1 ? this.animFrame : this.animFrame + 1;
        Util.resetClip(graphics);
        graphics.setColor(0);
        // The bar width is 58 px scaled by hp over max hp. With 30 of 120 hp that is 0.25 × 58 =
        // 14.5, clipped to 14 px.
        graphics.setClip(30, 41, (int) ((((float) this.enemy.stats[0]) / this.enemy.maxHp) * 58.0f), this.hpImage.getHeight());
        graphics.drawImage(this.hpImage, 30, 41, Util.drawAnchor);
        Util.drawNumber(graphics, this.numberImage, new StringBuffer().append(this.enemy.stats[0]).append("/").append(this.enemy.maxHp).toString(), 30, 41, 5, 0);
        graphics.setClip(0, 0, 240, 320);
        // stats[9] is a gauge out of 100: a value of 50 shows 29 px of the 58.
        graphics.setClip(30, 51, (int) (this.enemy.stats[9] * 58.0f / 100.0), this.hpImage.getHeight());
        graphics.drawImage(this.happyImage, 30, 51, Util.drawAnchor);
        // The enemy's level, stats[10], is drawn to the right of its hp numbers.
        Util.drawNumber(graphics, this.numberImage, new StringBuffer().append(this.enemy.stats[10]).append("").toString(), 90, 41, 5, 0);
        // The clip is one 10 × 13 icon; shifting the sheet left by 10 × stats[7] shows icon number
        // stats[7].
        graphics.setClip(3, 31, 10, 13);
        graphics.drawImage(this.buffImage, 3 - (10 * this.enemy.stats[7]), 31, 0);
        graphics.setClip(89, 265, (int) ((((float) playerUnit.stats[0]) / playerUnit.maxHp) * 58.0f), this.hpImage.getHeight());
        graphics.drawImage(this.hpImage, 89, 265, Util.drawAnchor);
        Util.drawNumber(graphics, this.numberImage, new StringBuffer().append(playerUnit.stats[0]).append("/").append(playerUnit.maxHp).toString(), 89, 265, 5, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(89, 275, (int) ((((float) playerUnit.stats[1]) / playerUnit.maxMp) * 58.0f), this.hpImage.getHeight());
        graphics.drawImage(this.mpImage, 89, 275, Util.drawAnchor);
        Util.drawNumber(graphics, this.numberImage, new StringBuffer().append(playerUnit.stats[1]).append("/").append(playerUnit.maxMp).toString(), 89, 275, 5, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(this.enemy.sheetPath, 20, 16, 0);
        graphics.setColor(this.colorBar);
        paintSkillBars(graphics);
    }

    /**
     * Draws the pop-out list for the skill, item and swap states. Over subFrame 0 to 5 the panel
     * opens with heights 27, 66, 79, 79, 75, 75. Only at frame 5 is the list drawn, in pages of
     * three 20 px rows. A red scrollbar with a blue thumb follows the cursor.
     */
    private void paintSkillBars(Graphics graphics) {
        int x = 0;
        int frameCount = 6;
        int width = 0;
        int height = 0;
        int y = 0;
        switch (state) {
            case 4:
                if (this.subFrame <= 0) {
                    width = 150;
                    height = 27;
                    x = 0;
                    y = 260;
                } else if (this.subFrame < 2 && this.subFrame >= 0) {
                    width = 150;
                    height = 66;
                    x = 0;
                    y = 260;
                } else if (this.subFrame < 4 && this.subFrame >= 2) {
                    width = 150;
                    height = 79;
                    x = 0;
                    y = 252;
                } else if (this.subFrame < 6 && this.subFrame >= 4) {
                    width = 150;
                    height = 75;
                    x = 0;
                    y = 242;
                }
                graphics.fillRect(x, y - 3, width, height);
                if (this.subFrame == frameCount - 1) {
                    graphics.setClip(x, y, width, 60);
                    graphics.setColor(this.colorHighlight);
                    // The highlight sits on row selIndex % 3, and the list shifts up a whole page
                    // of 60 px per three entries. For selIndex 4, row 1 is lit and the list moves
                    // up 60 px.
                    graphics.fillRect(x, y + this.selIndex % 3 * 20, width, 20);
                    graphics.setColor(0xFFFFFF);
                    paintSkillList(graphics, x + 5, y - this.selIndex / 3 * 3 * 20);
                }
                this.sprites[0].drawFrame(graphics, 1, this.subFrame, 0, 320, false);
                this.subFrame = this.subFrame >= frameCount - 1 ? this.subFrame : this.subFrame + 1;
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xEB5050);
                graphics.fillRect(x + width - 7, y - 5, 5, height + 3);
                graphics.setColor(0x8D0823);
                graphics.drawRect(x + width - 7, y - 5, 5, height + 3);
                graphics.setColor(0x2494FC);
                // Thumb height is the panel height split by the skill count. At height 75 with
                // four skills each step is 18 px, so selIndex 2 puts the thumb 36 px down.
                graphics.fillRect(x + width - 9, y - 3 + this.selIndex * (height / this.playerSkills.length), 9, height / this.playerSkills.length);
                graphics.setColor(0x2494FF);
                graphics.fillRect(x + width - 7, y - 5 + this.selIndex * (height / this.playerSkills.length), 5, height / this.playerSkills.length + 4);
                break;
            case 12:
                if (this.subFrame <= 0) {
                    width = 150;
                    height = 27;
                    x = 0;
                    y = 260;
                } else if (this.subFrame < 2 && this.subFrame >= 0) {
                    width = 150;
                    height = 66;
                    x = 0;
                    y = 260;
                } else if (this.subFrame < 4 && this.subFrame >= 2) {
                    width = 150;
                    height = 79;
                    x = 0;
                    y = 252;
                } else if (this.subFrame < 6 && this.subFrame >= 4) {
                    width = 150;
                    height = 75;
                    x = 0;
                    y = 242;
                }
                graphics.fillRect(x, y - 3, width, height);
                if (this.subFrame == frameCount - 1) {
                    // The item list is clipped to three font lines rather than the fixed 60 px
                    // that the other lists use.
                    graphics.setClip(x, y, width, 3 * GameScreen.font.getHeight());
                    graphics.setColor(this.colorHighlight);
                    graphics.fillRect(x, y + this.selIndex % 3 * 20, width, 20);
                    graphics.setColor(0xFFFFFF);
                    paintTargetIcon(graphics, x + 10, y - this.selIndex / 3 * 3 * 20);
                }
                this.sprites[0].drawFrame(graphics, 1, this.subFrame, 0, 320, false);
                this.subFrame = this.subFrame >= frameCount - 1 ? this.subFrame : this.subFrame + 1;
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xEB5050);
                graphics.fillRect(x + width - 7, y - 5, 5, height + 3);
                graphics.setColor(0x8D0823);
                graphics.drawRect(x + width - 7, y - 5, 5, height + 3);
                // The thumb position follows the count of the bag kind for this mode (1 items, 2
                // bait, 3 balls); it is drawn only when that kind is not empty.
                if (this.mode == 2) {
                    if (GameScreen.itemBag.getItemsOfKind(1).length != 0) {
                        graphics.setColor(0x2494FC);
                        graphics.fillRect(x + width - 9, y - 3 + this.selIndex * (height / GameScreen.itemBag.getItemsOfKind(1).length), 9, height / this.playerSkills.length);
                        graphics.setColor(0x2494FF);
                        graphics.fillRect(x + width - 7, y - 5 + this.selIndex * (height / GameScreen.itemBag.getItemsOfKind(1).length), 5, height / this.playerSkills.length + 4);
                    }
                    break;
                }
                if (this.mode == 5) {
                    if (GameScreen.itemBag.getItemsOfKind(2).length != 0) {
                        graphics.setColor(0x2494FC);
                        graphics.fillRect(x + width - 9, y - 3 + this.selIndex * (height / GameScreen.itemBag.getItemsOfKind(2).length), 9, height / this.playerSkills.length);
                        graphics.setColor(0x2494FF);
                        graphics.fillRect(x + width - 7, y - 5 + this.selIndex * (height / GameScreen.itemBag.getItemsOfKind(2).length), 5, height / this.playerSkills.length + 4);
                    }
                    break;
                }
                if (this.mode == 1 && GameScreen.itemBag.getItemsOfKind(3).length != 0) {
                    graphics.setColor(0x2494FC);
                    graphics.fillRect(x + width - 9, y - 3 + this.selIndex * (height / GameScreen.itemBag.getItemsOfKind(3).length), 9, height / this.playerSkills.length);
                    graphics.setColor(0x2494FF);
                    graphics.fillRect(x + width - 7, y - 5 + this.selIndex * (height / GameScreen.itemBag.getItemsOfKind(3).length), 5, height / this.playerSkills.length + 4);
                }
                break;
            case 15:
            case 16:
                if (this.subFrame <= 0) {
                    width = 150;
                    height = 27;
                    x = 0;
                    y = 260;
                } else if (this.subFrame < 2 && this.subFrame >= 0) {
                    width = 150;
                    height = 66;
                    x = 0;
                    y = 260;
                } else if (this.subFrame < 4 && this.subFrame >= 2) {
                    width = 150;
                    height = 79;
                    x = 0;
                    y = 252;
                } else if (this.subFrame < 6 && this.subFrame >= 4) {
                    width = 150;
                    height = 75;
                    x = 0;
                    y = 242;
                }
                graphics.fillRect(x, y - 3, width, height);
                if (this.subFrame == frameCount - 1) {
                    graphics.setClip(x, y, width, 60);
                    graphics.setColor(this.colorHighlight);
                    graphics.fillRect(x, y + this.partyScroll % 3 * 20, width, 20);
                    graphics.setColor(0xFFFFFF);
                    paintPartyList(graphics, x + 10, y - this.partyScroll / 3 * 3 * 20);
                }
                this.sprites[0].drawFrame(graphics, 1, this.subFrame, 0, 320, false);
                this.subFrame = this.subFrame >= frameCount - 1 ? this.subFrame : this.subFrame + 1;
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xEB5050);
                graphics.fillRect(x + width - 7, y - 5, 5, height + 3);
                graphics.setColor(0x8D0823);
                graphics.drawRect(x + width - 7, y - 5, 5, height + 3);
                // The bench has size minus 1 entries; a team of one draws no thumb, which also
                // keeps the division off zero.
                if (GameScreen.petList.size() - 1 != 0) {
                    graphics.setColor(0x2494FC);
                    graphics.fillRect(x + width - 9, y - 3 + this.partyScroll * (height / (GameScreen.petList.size() - 1)), 9, height / this.playerSkills.length);
                    graphics.setColor(0x2494FF);
                    graphics.fillRect(x + width - 7, y - 5 + this.partyScroll * (height / (GameScreen.petList.size() - 1)), 5, height / this.playerSkills.length + 4);
                }
                break;
            default:
                break;
        }
    }

    private void paintEnemy(Graphics graphics) {
        // A unit is drawn unless it hides when done and has either finished its action or the
        // result phase has begun.
        if (!this.enemy.hideWhenDone || !(this.enemy.actionDone || state == 10)) {
            byte action = this.enemy.actionIndex;
            int frameCount = this.enemy.animation.sequences[action].count;
            this.enemy.frameIndex++;
            if (this.enemy.frameIndex > frameCount - 1) {
                this.enemy.frameIndex = 0;
            }
            this.enemy.paint(graphics, 0);
            graphics.setClip(this.enemy.posX - 30, this.enemy.posY + 3, 75, 17);
            // The shadow sheet is clipped to a 75 × 17 window under the unit and raised 17 px for
            // each step stats[8] is below 4. stats[8] 4 shows the top band; 3 shows the next band
            // down.
            graphics.drawImage(this.shadowImage, this.enemy.posX - 36, (this.enemy.posY + 20) - ((4 - this.enemy.stats[8]) * 17), 0);
            graphics.setClip(0, 0, 240, 320);
        }
    }

    private void paintPlayer(Graphics graphics) {
        if (!playerUnit.hideWhenDone || !(playerUnit.actionDone || state == 10)) {
            byte action = playerUnit.actionIndex;
            int frameCount = playerUnit.animation.sequences[action].count;
            playerUnit.frameIndex++;
            if (playerUnit.frameIndex > frameCount - 1) {
                playerUnit.frameIndex = 0;
            }
            playerUnit.paint(graphics, 0);
            graphics.setClip(playerUnit.posX - 30, playerUnit.posY + 3, 75, 17);
            graphics.drawImage(this.shadowImage, playerUnit.posX - 36, (playerUnit.posY + 20) - ((4 - playerUnit.stats[8]) * 17), 0);
            graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Maps the list mode to a bag kind. The kinds match those updateCommand loads into itemIds:
     * mode 1 kind 3, mode 2 kind 1, mode 5 kind 2.
     */
    private void paintTargetIcon(Graphics graphics, int x, int y) {
        switch (this.mode) {
            case 1:
                GameScreen.itemBag.draw(graphics, x, y, (byte) 3);
                return;
            case 2:
                GameScreen.itemBag.draw(graphics, x, y, (byte) 1);
                return;
            case 5:
                GameScreen.itemBag.draw(graphics, x, y, (byte) 2);
                return;
            default:
                return;
        }
    }

    private void paintPartyList(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        for (int i = 0; i < this.partyOrder.length; i++) {
            // Only bench slots that point inside the team get a row; the row position still
            // follows the slot index.
            if (GameScreen.petList.size() > this.partyOrder[i]) {
                if (GameScreen.petList.get(this.partyOrder[i]).getStat(0) > 0) {
                    graphics.setColor(0);
                } else {
                    // -1 is 0xFFFFFFFF, whose low 24 bits draw white, so fallen pets stand out
                    // from the black living ones.
                    graphics.setColor(-1);
                }
                graphics.drawString(GameScreen.petList.get(this.partyOrder[i]).getName(), x, y + (i * 20), 0);
                graphics.drawString(new StringBuffer().append(GameScreen.petList.get(this.partyOrder[i]).getStat(10)).append("级").toString(), x + GameScreen.font.stringWidth(GameScreen.petList.get(this.partyOrder[i]).getName()) + 5, y + (i * 20), 0);
            }
        }
    }

    private void paintSkillList(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        for (int i = 0; i < this.playerSkills.length; i++) {
            if (this.playerSkills[i] != null) {
                // The type icon is attr 1, capped at 5 so that every higher type shares the last
                // icon.
                int icon = this.playerSkills[i].getAttr(1) < 5 ? this.playerSkills[i].getAttr(1) : 5;
                // Once the list has scrolled a page (y above 242), the icon clip stays at the
                // visible box top plus 5.
                if (y < 242) {
                    graphics.setClip(x + 4, (y + 5) + 60, 10, 13);
                    graphics.drawImage(this.buffImage, (x + 3) - (10 * icon), (y + 5) + (i * 20), 0);
                } else {
                    graphics.setClip(x + 4, (y + 5) + (i * 20), 10, 12);
                    graphics.drawImage(this.buffImage, (x + 3) - (10 * icon), (y + 5) + (i * 20), 0);
                }
                graphics.setClip(0, 242, 150, 60);
                graphics.drawString(this.playerSkills[i].getName(), x + 15, y + (i * 20), 0);
                // attr 3 is the skill's mp cost, the same value skillCost charges.
                graphics.drawString(new StringBuffer().append(this.playerSkills[i].getAttr(3)).append("").toString(), x + 15 + 80, y + (i * 20), 0);
            }
        }
    }

    /**
     * Plays one frame of a skill animation. When it passes its last frame the attacker's
     * actionDone is set, which checkTransition turns into the effect phase. The enemy's skill
     * plays over the player's position, using sequence 1 when the skill has more than two
     * sequences.
     */
    private void paintAttack(Graphics graphics, boolean byEnemy) {
        if (byEnemy) {
            if (!this.enemy.hideWhenDone || !(this.enemy.actionDone || state == 10)) {
                byte action = this.enemySkills[this.selIndex].actionIndex;
                int frameCount = this.enemySkills[this.selIndex].animation.sequences[action].count;
                this.enemySkills[this.selIndex].frameIndex++;
                if (this.enemySkills[this.selIndex].frameIndex > frameCount - 1) {
                    this.enemy.actionDone = true;
                    this.enemySkills[this.selIndex].frameIndex = 0;
                }
                this.enemySkills[this.selIndex].paint(graphics, this.enemySkills[this.selIndex].animation.sequences.length - 2 > 0 ? 1 : 0, playerUnit.posX, playerUnit.posY);
            }
        } else if (!playerUnit.hideWhenDone || !(playerUnit.actionDone || state == 10)) {
            byte action = this.playerSkills[this.selIndex].actionIndex;
            int frameCount = this.playerSkills[this.selIndex].animation.sequences[action].count;
            this.playerSkills[this.selIndex].frameIndex++;
            if (this.pending == 5) {
                // exhausted: drain hp and mp over the animation
                playerUnit.stats[0] = this.playerSkills[this.selIndex].frameIndex > frameCount - 1 ? 0 : playerUnit.stats[0] - playerUnit.stats[0] / (frameCount - 1);
                playerUnit.stats[1] = this.playerSkills[this.selIndex].frameIndex > frameCount - 1 ? 0 : playerUnit.stats[1] - playerUnit.stats[1] / (frameCount - 1);
                // When this test passes the player is done and the pet is out. allDead then picks
                // between the result page and the forced swap list.
                if (this.enemySkills[this.selIndex].frameIndex > (frameCount % 5) - 1) {
                    playerUnit.actionDone = true;
                    this.playerSkills[this.selIndex].frameIndex = 0;
                    if (allDead()) {
                        changeState(10);
                    } else {
                        changeState(16);
                    }
                }
            } else {
                // The frame runs past the last one: mark done so checkTransition moves 3 to 6; the
                // frame index goes back to 0 for the skill's next use.
                if (this.playerSkills[this.selIndex].frameIndex > frameCount - 1) {
                    playerUnit.actionDone = true;
                    this.playerSkills[this.selIndex].frameIndex = 0;
                }
                this.playerSkills[this.selIndex].paint(graphics, 0, this.enemy.posX, this.enemy.posY);
            }
        }
    }

    /**
     * Plays the landing of an effect over damageBuf[2] frames, then applies it and hands over to
     * the next turn. frameCounter goes up once per call. Floating numbers rise 2 px per frame from
     * the target.
     */
    private void paintEffects(Graphics graphics) {
        frameCounter++;
        int shake = 4;
        switch (state) {
            case 6: {
                int x = this.enemy.posX - 65;
                int y = this.enemy.posY - (frameCounter * 2);
                // Knock-back: for four frames the enemy moves 4 px at a time, right while left of
                // x 150 and left otherwise. It snaps back to 150 at frame damageBuf[2] / 2, which
                // is frame 5 for the usual 10.
                if (frameCounter <= 4) {
                    if (this.enemy.posX < 150) {
                        this.enemy.posX += shake;
                    } else {
                        this.enemy.posX -= shake;
                    }
                } else if (frameCounter == damageBuf[2] / 2) {
                    this.enemy.posX = 150;
                }
                // The hit lands only after the effect frames and after the log has scrolled out.
                // damageBuf[0] is added with a floor of 0, so 50 hp with -40 leaves 10 and with
                // -60 leaves 0.
                if (frameCounter > damageBuf[2] && this.pending == -1) {
                    this.enemy.stats[0] = this.enemy.stats[0] + damageBuf[0] <= 0 ? 0 : this.enemy.stats[0] + damageBuf[0];
                    if (this.enemy.stats[0] <= 0) {
                        // In the tutorial the enemy cannot fall until tip 6 has been shown; it is
                        // refilled and strikes back instead.
                        if (this.scriptText != null && this.tip != 6) {
                            this.enemy.stats[0] = this.enemy.maxHp;
                            changeState(9);
                            // The enemy strikes back from a random slot. Its damage is built
                            // before resetDamage, which sets the effect to 10 frames and clears
                            // the gauge change.
                            this.selIndex = Util.random(this.enemySkills.length - 1);
                            damageBuf[0] = calcDamage(this.selIndex, true);
                            resetDamage();
                            this.popupLines = Util.wrapText(buildLog((byte) 2, true, true), 104, GameScreen.font);
                            frameCounter = 0;
                            break;
                        }
                        // A fallen enemy brings in the next one or ends the battle as a win.
                        nextEnemy();
                        break;
                    }
                    changeState(9);
                    this.selIndex = Util.random(this.enemySkills.length - 1);
                    damageBuf[0] = calcDamage(this.selIndex, true);
                    resetDamage();
                    this.popupLines = Util.wrapText(buildLog((byte) 2, true, true), 104, GameScreen.font);
                    frameCounter = 0;
                    break;
                }
                // Bait step: over frames 1 to damageBuf[2] the stats[9] gauge changes by
                // damageBuf[3] / damageBuf[2] each frame. With -15 over 5 frames that is -3 per
                // frame, and integer division drops any remainder.
                if (frameCounter <= damageBuf[2] && this.mode == 5) {
                    if (this.enemy.stats[9] > 0) {
                        // While the gauge is above zero each frame moves it by damageBuf[3] /
                        // damageBuf[2]; at zero the same step is taken from hp instead.
                        this.enemy.stats[9] = this.enemy.stats[9] <= 0 ? 0 : this.enemy.stats[9] + damageBuf[3] / damageBuf[2];
                    } else {
                        this.enemy.stats[0] = this.enemy.stats[0] + damageBuf[3] / damageBuf[2];
                    }
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(-1);
                for (int i = 0; i < 4; i++) {
                    // Every nonzero entry but the frame count [2] is drawn; gains get a "+".
                    // Entries [1] and [3] share the lower row 26 px down.
                    if (damageBuf[i] != 0 && i != 2) {
                        Util.drawNumber(graphics, this.attackImages[0], damageBuf[i] > 0 ? new StringBuffer().append("+").append(damageBuf[i]).toString() : new StringBuffer().append("").append(damageBuf[i]).toString(), x, y + i % 2 * 26, 20, 0);
                    }
                }
                break;
            }
            case 7: {
                int x = playerUnit.posX;
                int y = playerUnit.posY - (frameCounter * 2);
                // A hit on the player shakes the whole background 4 px per frame instead of moving
                // the unit.
                if (frameCounter <= 4) {
                    if (this.offsetX > 0) {
                        this.offsetX -= shake;
                    } else {
                        this.offsetX += shake;
                    }
                } else if (frameCounter == damageBuf[2] / 2) {
                    this.offsetX = 0;
                }
                if (frameCounter > damageBuf[2] && this.pending == -1) {
                    // Damage is applied here only after an enemy attack; item healing has already
                    // been added frame by frame below.
                    if (prevState == 9) {
                        playerUnit.stats[0] = playerUnit.stats[0] + damageBuf[0] <= 0 ? 0 : playerUnit.stats[0] + damageBuf[0];
                    }
                    this.selIndex = 0;
                    frameCounter = 0;
                    // A fallen lead is refilled in the tutorial. Outside it, the battle ends when
                    // no other pet lives, and otherwise goes to the forced swap list.
                    if (playerUnit.stats[0] <= 0) {
                        if (this.scriptText != null) {
                            playerUnit.stats[0] = playerUnit.maxHp;
                            changeState(1);
                            if (this.scriptText != null && this.tip != 7) {
                                showTutorial();
                            }
                            break;
                        }
                        if (allDead()) {
                            changeState(10);
                            break;
                        }
                        changeState(16);
                        break;
                    }
                    // After the enemy's attack the round is over and the menu returns; the
                    // tutorial shows its next tip unless tip 7 is already out.
                    if (prevState == 9) {
                        changeState(1);
                        if (this.scriptText != null && this.tip != 7) {
                            showTutorial();
                        }
                        break;
                    }
                    // Otherwise the effect was the player's own item, and the enemy answers with
                    // an attack.
                    changeState(9);
                    this.selIndex = Util.random(this.enemySkills.length - 1);
                    damageBuf[0] = calcDamage(this.selIndex, true);
                    damageBuf[1] = 0;
                    damageBuf[3] = 0;
                    resetDamage();
                    this.popupLines = Util.wrapText(buildLog((byte) 2, true, true), 104, GameScreen.font);
                    changeState(9);
                    break;
                }
                // Item healing (pending 3) adds damageBuf[0] / damageBuf[2] hp and damageBuf[1] /
                // damageBuf[2] mp per frame; 50 hp over 5 frames is 10 per frame, up to the maximum.
                if (frameCounter <= damageBuf[2] && this.pending == 3) {
                    playerUnit.stats[0] = Math.min(playerUnit.maxHp, playerUnit.stats[0] + damageBuf[0] / damageBuf[2]);
                    playerUnit.stats[1] = Math.min(playerUnit.maxMp, playerUnit.stats[1] + damageBuf[1] / damageBuf[2]);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(-1);
                // Only hp [0] and mp [1] are drawn, each with its own digit sheet from
                // attackImages.
                for (int i = 0; i < 2; i++) {
                    if (damageBuf[i] != 0) {
                        Util.drawNumber(graphics, this.attackImages[i], damageBuf[i] > 0 ? new StringBuffer().append("+").append(damageBuf[i]).toString() : new StringBuffer().append("").append(damageBuf[i]).toString(), x, y + i % 2 * 26, 20, 0);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void paintPopup(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        // In the menu the bottom line names the command under the cursor, in the same 0 to 5 order
        // that updateCommand acts on.
        if (state == 1) {
            graphics.setClip(4, 295, 150, 20);
            if (this.enemySwap) {
                graphics.drawString(new StringBuffer().append("敌人更换").append(this.enemy.sheetPath).toString(), 4, 295, 0);
            } else {
                switch (this.cursor) {
                    case 0:
                        graphics.drawString("技能选择", 4, 295, 0);
                        break;
                    case 1:
                        graphics.drawString("捕捉敌人", 4, 295, 0);
                        break;
                    case 2:
                        graphics.drawString("道具选择", 4, 295, 0);
                        break;
                    case 3:
                        graphics.drawString("脱离战斗", 4, 295, 0);
                        break;
                    case 4:
                        graphics.drawString("更换宠物", 4, 295, 0);
                        break;
                    case 5:
                        graphics.drawString("抛掷诱饵", 4, 295, 0);
                        break;
                    default:
                        break;
                }
            }
            graphics.setClip(0, 0, 240, 320);
        }
        for (int i = 0; i < this.popupLines.length; i++) {
            // Log lines scroll only while pending is set. Each line's y is 315 + 20 × i −
            // popupTimer × 5 / lines / 2; with two lines and a timer of 40 that is 50 px up.
            if (this.popupLines[i] != null && this.pending != -1) {
                graphics.setClip(4, 295, 150, 20);
                graphics.drawString(this.popupLines[i], 4, 315 + i * 20 - this.popupTimer * 5 / this.popupLines.length / 2, 0);
                graphics.setClip(0, 0, 240, 320);
                // The timer goes up once for each non-null line drawn, so longer texts count
                // faster.
                this.popupTimer++;
                // The limit is 2 × (lines × 20 + 1) + 15: 97 for two lines. Clearing pending then
                // lets paintEffects resolve the effect.
                if (this.popupTimer >= 2 * ((this.popupLines.length * 20) + 1) + 15) {
                    this.pending = -1;
                    this.popupTimer = 0;
                }
            }
        }
    }

    /**
     * Draws the current result page and runs the closing curtain. While turnDone is false it
     * counts 10 frames and then sets it, so update calls applyResult at most once per 11 frames.
     * That paces both the page changes and the key reads on the skill page.
     */
    private void paintResult(Graphics graphics) {
        if (!this.turnDone) {
            frameCounter++;
            if (frameCounter > 10) {
                frameCounter = 0;
                this.turnDone = true;
            }
        }
        int index = 0;
        int livingCount = 0;
        StringBuffer stringBuffer = new StringBuffer();
        graphics.setColor(0xFFC7B2);
        graphics.fillRect(0, 0, 240, 320);
        this.animFrame = this.animFrame > 14 ? this.animFrame - 1 : this.animFrame + 1;
        graphics.setColor(0);
        // A page without rewards unless the last enemy fell (prevState 6) or a capture ended it
        // (prevState 12). prevState 1 means an escape; anything else means all pets are down.
        if (prevState != 6 && prevState != 12) {
            this.animFrame = this.animFrame > 14 ? this.animFrame - 1 : this.animFrame + 1;
            graphics.setClip(0, 0, 240, 320);
            if (prevState != 1) {
                GameScreen.drawOutlinedText(graphics, "全员阵亡", 37, 85, -1, 0);
            } else {
                GameScreen.drawOutlinedText(graphics, "逃跑成功", 37, 85, -1, 0);
            }
        } else if (this.result == 0) {
            // livingCount counts the pets that fought and still stand; they split the experience
            // equally.
            for (int i = 0; i < GameScreen.petList.size(); i++) {
                if (GameScreen.petList.get(i).isInBattle() && GameScreen.petList.get(i).getStat(0) > 0) {
                    livingCount++;
                }
            }
            stringBuffer.append(new StringBuffer().append("获得").append(50 + (this.rewardName == null ? 0 : this.rewardAmount)).append("元！").append('\n').toString());
            for (int i = 0; i < GameScreen.petList.size(); i++) {
                if (GameScreen.petList.get(i).isInBattle() && GameScreen.petList.get(i).getStat(0) > 0) {
                    // Each share is (Formulas.calcExp(1, 1, enemy level) + bonusExp) /
                    // livingCount. With 60 and three pets standing, each line reads 20.
                    stringBuffer.append(new StringBuffer().append(GameScreen.petList.get(i).getName()).append("获得了").append((Formulas.calcExp(1, 1, this.enemy.stats[10]) + this.bonusExp) / livingCount).append("点经验。").append('\n').toString());
                }
            }
            String[] lines = Util.wrapText(stringBuffer.toString(), 150, GameScreen.font);
            graphics.setClip(37, 85, 180, 160);
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], 37, 85 + (index * 20), 0);
                index++;
            }
        } else if (this.result == 1) {
            // The page shows the first pet still flagged; applyResult clears one flag per call, so
            // the pages step through the pets in team order.
            for (int i = 0; i < this.levelUpFlags.length; i++) {
                if (this.levelUpFlags[i]) {
                    index = i;
                    break;
                }
            }
            if (this.levelUpFlags[index]) {
                // Species stat 8 is the level cap; a pet at or above it gets the max-level line.
                if (GameScreen.petList.get(index).getStat(10) >= Formulas.getUnitStat(GameScreen.petList.get(index).getSpecies(), (byte) 8)) {
                    graphics.drawString(new StringBuffer().append(GameScreen.petList.get(index).getName()).append("升至满级了耶！").toString(), 37, 85, 0);
                } else {
                    graphics.drawString(new StringBuffer().append(GameScreen.petList.get(index).getName()).append("升至").append(GameScreen.petList.get(index).getStat(10)).append("了耶！").toString(), 37, 85, 0);
                }
                // The seven stats from hp to speed, in statNames order.
                for (int i = 0; i < 7; i++) {
                    graphics.drawString(new StringBuffer().append(this.statNames[i]).append("→").append(GameScreen.petList.get(index).getStat(i)).toString(), 37, 85 + ((i + 1) * 20), 0);
                }
            }
        } else if (this.result == 2) {
            for (int i = 0; i < this.evolveFlags.length; i++) {
                if (this.evolveFlags[i]) {
                    index = i;
                    break;
                }
            }
            if (this.evolveFlags[index]) {
                GameScreen.drawOutlinedText(graphics, new StringBuffer().append(GameScreen.petList.get(index).getName()).append("进化了耶！").toString(), 37, 85, -1, 0);
                for (int i = 0; i < 7; i++) {
                    GameScreen.drawOutlinedText(graphics, new StringBuffer().append(this.statNames[i]).append("→").append(GameScreen.petList.get(index).getStat(i)).toString(), 37, 85 + ((i + 1) * 20), -1, 0);
                }
            }
        } else if (this.result == 3) {
            for (int i = 0; i < this.pickedSkills.length; i++) {
                if (this.pickedSkills[i] != -1) {
                    index = i;
                    break;
                }
            }
            if (this.pickedSkills[index] != -1) {
                // When the skills are full the line also names the new skill, and the current
                // skills are listed for the player to pick one to replace.
                String[] lines = this.skillFull[index] ? Util.wrapText(new StringBuffer().append(GameScreen.petList.get(index).getName()).append("领悟新技能了耶！技能已满,请选择技能替换").append(SkillData.names[this.pickedSkills[index]]).toString(), 180, GameScreen.font) : Util.wrapText(new StringBuffer().append(GameScreen.petList.get(index).getName()).append("领悟新技能了耶！").toString(), 180, GameScreen.font);
                for (int i = 0; i < lines.length; i++) {
                    GameScreen.drawOutlinedText(graphics, lines[i], 37, 85 + (i * 20), -1, 0);
                }
                if (this.skillFull[index]) {
                    graphics.drawRect(36, 87 + (lines.length * 20), 180, (GameScreen.petList.get(index).getSkills().length * 20) + 2);
                    for (int i = 0; i < GameScreen.petList.get(index).getSkills().length; i++) {
                        GameScreen.drawOutlinedText(graphics, SkillData.names[GameScreen.petList.get(index).getSkill(i)], 37, 87 + ((i + lines.length) * 20), -1, 0);
                        // The selected skill is drawn again in red (-65536 is 0xFFFF0000) over its
                        // outlined copy.
                        if (i == this.selIndex) {
                            GameScreen.drawOutlinedText(graphics, SkillData.names[GameScreen.petList.get(index).getSkill(i)], 37, 87 + ((i + lines.length) * 20), -65536, 0);
                        }
                    }
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString("返回", 240 - GameScreen.font.stringWidth("尼玛"), 320 - GameScreen.font.getHeight(), 0);
        // The closing curtain widens 15 px per frame from 0. After 17 frames it reaches 255 and
        // the battle is closed.
        if (this.game.screenMode == 2) {
            // curtain closes before leaving the battle
            this.game.wipeWidth += 15;
            graphics.setColor(0);
            for (int i = 0; i < 160; i += 2) {
                graphics.fillRect(0, i * 2, this.game.wipeWidth, 2);
            }
            for (int i = 1; i < 160; i += 2) {
                graphics.fillRect(240 - this.game.wipeWidth, i * 2, this.game.wipeWidth, 2);
            }
            if (this.game.wipeWidth >= 255) {
                finishBattle();
            }
        }
    }

    /**
     * Scrolls the wrapped tip text up one pixel per frame from the bottom edge. It hides the tip
     * after (lines + 3) × 20 px, which is 100 frames for two lines.
     */
    private void paintTip(Graphics graphics) {
        GameScreen.drawPanel(graphics, 0, 245, 240, 75, true);
        graphics.setClip(5, 250, 235, 65 - GameScreen.font.getHeight());
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < this.tutorialLines.length; i++) {
            graphics.drawString(this.tutorialLines[i], 5, 320 - this.lineScroll + (i * this.lineSpacing), 0);
        }
        this.lineScroll++;
        if (this.lineScroll > (this.tutorialLines.length + 3) * this.lineSpacing) {
            GameScreen.tipShowing = false;
        }
    }

    void update() {
        if (!GameScreen.tipShowing) {
            // In the tutorial, tips 0, 2 and 4 are followed at once by the next tip, so the player
            // reads three pairs before the next input is taken.
            if (this.scriptText == null || !(this.tip == 0 || this.tip == 2 || this.tip == 4)) {
                if (this.flagC && GameScreen.isBackKey()) {
                    this.flagC = false;
                }
                switch (state) {
                    case 1:
                        updateCommand();
                        return;
                    case 4:
                        updateSelectSkill();
                        return;
                    case 10:
                        // applyResult runs once, and paintResult sets turnDone again after its
                        // 10-frame wait.
                        if (this.turnDone) {
                            this.turnDone = false;
                            applyResult();
                            return;
                        }
                        return;
                    case 12:
                        updateSelectItem();
                        return;
                    case 15:
                    case 16:
                        updateSelectParty();
                        return;
                    default:
                        return;
                }
            } else {
                showTutorial();
            }
        }
    }

    /**
     * Menu input. Down and up step the cursor through the six commands with wrap-around. Fire
     * either opens a list or resolves an escape. Each key resets animFrame so the highlighted
     * button replays its animation.
     */
    private void updateCommand() {
        if (this.enemySwap) {
            this.enemySwap = false;
        }
        if (GameScreen.isDownKey()) {
            this.animFrame = 0;
            this.cursor--;
            // In the tutorial the step is undone unless tip is 8, so the cursor stays where
            // showTutorial placed it.
            if (this.scriptText != null && this.tip != 8) {
                this.cursor++;
            }
            if (this.cursor < 0) {
                this.cursor = 5;
            }
        }
        if (GameScreen.isUpKey()) {
            this.animFrame = 0;
            this.cursor++;
            if (this.scriptText != null && this.tip != 8) {
                this.cursor--;
            }
            if (this.cursor > 5) {
                this.cursor = 0;
            }
        }
        if (GameScreen.isFireKey()) {
            this.animFrame = 0;
            switch (this.cursor) {
                case 0:
                    this.mode = 0;
                    changeState(4);
                    return;
                case 1:
                    this.mode = (byte) 1;
                    changeState(12);
                    this.itemIds = GameScreen.itemBag.getItemsOfKind(3);
                    return;
                case 2:
                    this.mode = (byte) 2;
                    changeState(12);
                    this.itemIds = GameScreen.itemBag.getItemsOfKind(1);
                    return;
                case 3:
                    this.mode = (byte) 3;
                    // Non-wild battles cannot be escaped except in the tutorial; a failed attempt
                    // gives the enemy a free attack with a failure prefix on the log.
                    if (battleType == 1) {
                        if (this.scriptText != null) {
                            // prevState 1 tells the result code this was an escape.
                            prevState = state;
                            state = 10;
                            return;
                        }
                        this.selIndex = Util.random(this.enemySkills.length - 1);
                        damageBuf[0] = calcDamage(this.selIndex, true);
                        damageBuf[1] = 0;
                        damageBuf[3] = 0;
                        resetDamage();
                        this.popupLines = Util.wrapText(new StringBuffer().append("逃跑失败\n").append(buildLog((byte) 2, true, true)).toString(), 104, GameScreen.font);
                        changeState(9);
                        return;
                    }
                    // A wild escape works when Util.random(100) is below 15.
                    if (Util.random(100) < 15) {
                        prevState = state;
                        state = 10;
                        return;
                    }
                    this.selIndex = Util.random(this.enemySkills.length - 1);
                    damageBuf[0] = calcDamage(this.selIndex, true);
                    damageBuf[1] = 0;
                    damageBuf[3] = 0;
                    resetDamage();
                    this.popupLines = Util.wrapText(new StringBuffer().append("逃跑失败\n").append(buildLog((byte) 2, true, true)).toString(), 104, GameScreen.font);
                    changeState(9);
                    return;
                case 4:
                    this.mode = (byte) 4;
                    changeState(15);
                    return;
                case 5:
                    this.mode = (byte) 5;
                    changeState(12);
                    this.itemIds = GameScreen.itemBag.getItemsOfKind(2);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Swap list input. Left and right wrap over the bench rows, 0 to size − 2. Fire sends in a
     * living pet, and the enemy then gets a free attack. In the forced list 16, back picks the
     * first living bench pet instead of returning to the menu.
     */
    private void updateSelectParty() {
        if (GameScreen.isLeftKey()) {
            this.partyScroll--;
            if (this.partyScroll < 0) {
                this.partyScroll = GameScreen.petList.size() - 2;
            }
        } else if (GameScreen.isRightKey()) {
            this.partyScroll++;
            if (this.partyScroll > GameScreen.petList.size() - 2) {
                this.partyScroll = 0;
            }
        } else if (GameScreen.isFireKey()) {
            if (this.partyScroll < GameScreen.petList.size() && GameScreen.petList.size() != 1) {
                // A fallen pet cannot be picked; the list stays open.
                if (GameScreen.petList.get(this.partyOrder[this.partyScroll]).getStat(0) <= 0) {
                    return;
                }
                swapPartner(this.partyScroll);
                this.selIndex = Util.random(this.enemySkills.length - 1);
                damageBuf[0] = calcDamage(this.selIndex, true);
                damageBuf[1] = 0;
                damageBuf[3] = 0;
                resetDamage();
                this.popupLines = Util.wrapText(buildLog((byte) 2, true, true), 104, GameScreen.font);
                changeState(9);
            }
        } else if (GameScreen.isBackKey()) {
            // After a fall the player may not back out: the first bench slot with a living pet is
            // sent in.
            if (state == 16) {
                for (int i = 0; i < GameScreen.petList.size(); i++) {
                    if (GameScreen.petList.get(this.partyOrder[i]).getStat(0) > 0) {
                        this.partyScroll = i;
                        break;
                    }
                }
                swapPartner(this.partyScroll);
                this.selIndex = Util.random(this.enemySkills.length - 1);
                damageBuf[0] = calcDamage(this.selIndex, true);
                damageBuf[1] = 0;
                damageBuf[3] = 0;
                resetDamage();
                this.popupLines = Util.wrapText(buildLog((byte) 2, true, true), 104, GameScreen.font);
                changeState(9);
                this.subFrame = 0;
                this.partyScroll = 0;
                return;
            }
            this.subFrame = 0;
            this.partyScroll = 0;
            changeState(1);
        }
    }

    /**
     * Item list input for balls, healing items and bait. The fire key applies the pick only when
     * the item's attributes match the mode. Otherwise nothing happens and the list stays open.
     */
    private void updateSelectItem() {
        if (GameScreen.isLeftKey()) {
            this.selIndex--;
            if (this.selIndex < 0) {
                this.selIndex = this.itemIds.length - 1;
            }
        }
        if (GameScreen.isRightKey()) {
            this.selIndex++;
            if (this.selIndex > this.itemIds.length - 1) {
                this.selIndex = 0;
            }
        }
        if (GameScreen.isFireKey()) {
            if (this.itemIds.length <= 0) {
                return;
            }
            switch (this.mode) {
                case 1:
                    // A ball is an item with attr 1 equal to 3 and attr 2 equal to 7. It is used
                    // up before the roll, so a failed capture still spends it.
                    if (GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 1) == 3 && GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 2) == 7) {
                        damageBuf[0] = 0;
                        damageBuf[1] = 0;
                        damageBuf[2] = 4;
                        damageBuf[3] = 0;
                        this.popupLines = Util.wrapText(buildLog((byte) 3, false, false), 104, GameScreen.font);
                        frameCounter = 0;
                        this.popupTimer = 0;
                        GameScreen.itemBag.useItem(this.itemIds[this.selIndex]);
                        // On success the result phase starts with prevState 12, which counts as a
                        // win with the new pet last in the team.
                        if (captureEnemy()) {
                            changeState(10);
                            break;
                        }
                        this.selIndex = Util.random(this.enemySkills.length);
                        damageBuf[0] = calcDamage(this.selIndex, true);
                        resetDamage();
                        this.popupLines = Util.wrapText(new StringBuffer().append("捕捉失败\n").append(buildLog((byte) 2, true, true)).toString(), 104, GameScreen.font);
                        changeState(9);
                    }
                    break;
                case 2:
                    // Healing items have attr 1 equal to 2. attr 4 hp and attr 5 mp are added over
                    // 5 frames in the player effect phase.
                    if (GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 1) == 2) {
                        this.popupLines = Util.wrapText(buildLog((byte) 3, false, false), 104, GameScreen.font);
                        damageBuf[0] = GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 4);
                        damageBuf[1] = GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 5);
                        damageBuf[2] = 5;
                        damageBuf[3] = 0;
                        frameCounter = 0;
                        this.popupTimer = 0;
                        GameScreen.itemBag.useItem(this.itemIds[this.selIndex]);
                        changeState(7);
                    }
                    break;
                case 5:
                    if (GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 1) == 3 && GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 2) == 8) {
                        this.popupLines = Util.wrapText(buildLog((byte) 3, false, false), 104, GameScreen.font);
                        damageBuf[0] = 0;
                        damageBuf[1] = 0;
                        damageBuf[2] = 5;
                        // The gauge change is -(5 + (value − 24) × 5): an item value of 24 gives
                        // -5 and 26 gives -15, spread over 5 frames.
                        damageBuf[3] = -(5 + ((GameScreen.itemBag.getItemValue(this.itemIds[this.selIndex]) - 24) * 5));
                        frameCounter = 0;
                        this.popupTimer = 0;
                        GameScreen.itemBag.useItem(this.itemIds[this.selIndex]);
                        changeState(6);
                    }
                    break;
                default:
                    break;
            }
        }
        if (GameScreen.isBackKey()) {
            this.subFrame = 0;
            this.selIndex = 0;
            changeState(1);
        }
    }

    /**
     * Skill list input. Left and right wrap over the skill slots; fire pays the cost and starts
     * the attack animation. An empty slot ignores fire.
     */
    private void updateSelectSkill() {
        if (GameScreen.isLeftKey()) {
            this.selIndex--;
            if (this.selIndex < 0) {
                this.selIndex = this.playerSkills.length - 1;
            }
        }
        if (GameScreen.isRightKey()) {
            this.selIndex++;
            if (this.selIndex > this.playerSkills.length - 1) {
                this.selIndex = 0;
            }
        }
        if (GameScreen.isFireKey()) {
            switch (this.selIndex) {
                case 0:
                    this.selIndex = 0;
                    break;
                case 1:
                    this.selIndex = 1;
                    break;
                case 2:
                    this.selIndex = 2;
                    break;
                case 3:
                    this.selIndex = 3;
                    break;
                default:
                    break;
            }
            if (this.playerSkills[this.selIndex] == null) {
                return;
            }
            // The cost comes from mp first, and any rest from hp. With cost 30, mp 10 and hp 25,
            // hp drops to 5 and mp to 0. With hp 20 the rest would reach 0, and the pet is
            // exhausted instead.
            if (skillCost(this.selIndex) <= playerUnit.stats[1]) {
                playerUnit.stats[1] = playerUnit.stats[1] - skillCost(this.selIndex);
                damageBuf[0] = calcDamage(this.selIndex, false);
                resetDamage();
                this.popupLines = Util.wrapText(buildLog((byte) 2, false, true), 104, GameScreen.font);
                frameCounter = 0;
            } else if (playerUnit.stats[0] - (skillCost(this.selIndex) - playerUnit.stats[1]) <= 0) {
                // not enough hp to pay the rest of the cost: the pet is exhausted
                playerUnit.stats[0] = 0;
                playerUnit.stats[1] = 0;
                this.selIndex = Util.random(this.enemySkills.length - 1);
                damageBuf[0] = calcDamage(this.selIndex, true);
                damageBuf[1] = 0;
                damageBuf[3] = 0;
                resetDamage();
                this.popupLines = Util.wrapText(new StringBuffer().append(buildLog((byte) 5, false, false)).append('\n').append(buildLog((byte) 2, true, true)).toString(), 104, GameScreen.font);
                // no attack of its own: the enemy's turn follows, and the fallen pet leaves
                changeState(9);
                return;
            } else {
                playerUnit.stats[0] = playerUnit.stats[0] - (skillCost(this.selIndex) - playerUnit.stats[1]);
                playerUnit.stats[1] = 0;
                damageBuf[0] = calcDamage(this.selIndex, false);
                resetDamage();
                this.popupLines = Util.wrapText(buildLog((byte) 2, false, true), 104, GameScreen.font);
                frameCounter = 0;
            }
            changeState(3);
        }
        if (GameScreen.isBackKey()) {
            this.selIndex = 0;
            this.subFrame = 0;
            changeState(1);
        }
    }

    /**
     * Moves the result pages on by one step; update calls it once per paced result frame. Page 0
     * does the real payout and counts the pages to come. Pages 1 to 3 each use up one entry, then
     * pick the next page type, ending in result 4 with the closing curtain.
     */
    private void applyResult() {
        System.out.println(prevState);
        // Not a win: prevState 7 marks a loss for finishBattle and 1 an escape, and both start the
        // curtain. Other values change nothing.
        if (prevState != 6 && prevState != 12) {
            if (prevState == 7) {
                this.result = noneValue;
                this.game.screenMode = 2;
            } else if (prevState == 1) {
                this.result = (byte) 4;
                this.game.screenMode = 2;
            }
        } else if (this.result == 0) {
            int livingCount = 0;
            // The lead's battle stats go back to its pet before the payout.
            for (int i = 0; i < playerUnit.stats.length; i++) {
                GameScreen.petList.get(this.partyIndex).setStat(i, playerUnit.stats[i]);
            }
            // After a capture the last pet is the new one and gets no share.
            for (int i = 0; i < (prevState == 12 ? GameScreen.petList.size() - 1 : GameScreen.petList.size()); i++) {
                if (GameScreen.petList.get(i).isInBattle() && GameScreen.petList.get(i).getStat(0) > 0) {
                    livingCount++;
                }
            }
            for (int i5 = 0; i5 < (prevState == 12 ? GameScreen.petList.size() - 1 : GameScreen.petList.size()); i5++) {
                if (GameScreen.petList.get(i5).isInBattle() && GameScreen.petList.get(i5).getStat(0) > 0) {
                    // Experience is stat 11, which rises by 1 + calcExp(1, bonusExp, enemy level)
                    // / livingCount. With 60 and three pets standing, each gains 21.
                    GameScreen.petList.get(i5).setStat(11, GameScreen.petList.get(i5).getStat(11) + 1 + Formulas.calcExp(1, this.bonusExp, this.enemy.stats[10]) / livingCount);
                    int oldLevel = GameScreen.petList.get(i5).getStat(10);
                    GameScreen.petList.get(i5).setInBattle(false);
                    // Formulas.tryTrain and tryEvolve take the team index. An evolution replaces
                    // that pet's level-up page in the counts.
                    if (Formulas.tryTrain(i5)) {
                        this.counts[0]++;
                        this.levelUpFlags[i5] = true;
                    } else {
                        this.levelUpFlags[i5] = false;
                    }
                    if (Formulas.tryEvolve(i5)) {
                        this.evolveFlags[i5] = true;
                        this.levelUpFlags[i5] = false;
                        this.counts[0]--;
                        this.counts[1]++;
                    } else {
                        this.evolveFlags[i5] = false;
                    }
                    // A skill learned anywhere between the old and new level is queued; the pet
                    // counts as full when it already has four real skills.
                    if (Formulas.getSkillAt(GameScreen.petList.get(i5).getSpecies(), oldLevel, GameScreen.petList.get(i5).getStat(10)) != -1) {
                        this.pickedSkills[i5] = Formulas.getSkillAt(GameScreen.petList.get(i5).getSpecies(), oldLevel, GameScreen.petList.get(i5).getStat(10));
                        this.counts[2]++;
                        int skillCount = 0;
                        for (int j = 0; j < GameScreen.petList.get(i5).getSkills().length; j++) {
                            if (GameScreen.petList.get(i5).getSkill(j) != -1) {
                                skillCount++;
                            }
                        }
                        if (skillCount >= 4) {
                            this.skillFull[i5] = true;
                        } else {
                            this.skillFull[i5] = false;
                        }
                    } else {
                        this.pickedSkills[i5] = -1;
                        this.skillFull[i5] = false;
                    }
                } else {
                    this.evolveFlags[i5] = false;
                    this.levelUpFlags[i5] = false;
                    this.pickedSkills[i5] = -1;
                    this.skillFull[i5] = false;
                    GameScreen.petList.get(i5).setInBattle(false);
                }
            }
            // With no level-up pages, evolution pages come next when there are any; otherwise the
            // pages are done.
            if (this.counts[0] == 0) {
                if (this.counts[1] != 0) {
                    this.result = (byte) 2;
                } else {
                    this.result = (byte) 4;
                    this.game.screenMode = 2;
                }
            } else {
                this.result = (byte) 1;
            }
        } else if (this.result == 1) {
            // Drops the first level-up page left. When none remain, new skills come before
            // evolutions.
            for (int i = 0; i < this.levelUpFlags.length; i++) {
                if (this.levelUpFlags[i]) {
                    this.counts[0]--;
                    this.levelUpFlags[i] = false;
                    break;
                }
            }
            if (this.counts[0] <= 0) {
                if (this.counts[2] <= 0) {
                    if (this.counts[1] != 0) {
                        this.result = (byte) 2;
                        return;
                    }
                    this.result = (byte) 4;
                    this.game.screenMode = 2;
                    return;
                }
                this.result = (byte) 3;
            }
        } else if (this.result == 2) {
            for (int i = 0; i < this.evolveFlags.length; i++) {
                if (this.evolveFlags[i]) {
                    // An evolved pet gets a fresh four-skill set chosen for its species and new
                    // level.
                    GameScreen.petList.get(i).setSkills(Formulas.pickSkills(GameScreen.petList.get(i).getSpecies(), GameScreen.petList.get(i).getStat(10), (byte) 0, 4));
                    this.counts[1]--;
                    this.evolveFlags[i] = false;
                    break;
                }
            }
            if (this.counts[1] <= 0) {
                this.result = (byte) 4;
                this.game.screenMode = 2;
            }
        } else if (this.result == 3) {
            // Handles the first pet with a skill waiting. With a free slot it is added at once.
            // With full slots, one key per call moves the choice, drops the new skill (back) or
            // writes it over the chosen slot (fire).
            int i10 = 0;
            while (i10 < this.pickedSkills.length) {
                if (this.pickedSkills[i10] == -1) {
                    i10++;
                    continue;
                }
                if (!this.skillFull[i10]) {
                    // a free slot is left: append the new skill
                    int[] newSkills = new int[GameScreen.petList.get(i10).getSkills().length + 1];
                    for (int j = 0; j < GameScreen.petList.get(i10).getSkills().length; j++) {
                        newSkills[j] = GameScreen.petList.get(i10).getSkill(j);
                    }
                    newSkills[GameScreen.petList.get(i10).getSkills().length] = -1;
                    // The first -1 slot gets the skill; an empty slot inside the old list is used
                    // before the added last one.
                    for (int j = 0; j < newSkills.length; j++) {
                        if (newSkills[j] == -1) {
                            newSkills[j] = this.pickedSkills[i10];
                            this.counts[2]--;
                            this.pickedSkills[i10] = -1;
                            break;
                        }
                    }
                    GameScreen.petList.get(i10).setSkills(newSkills);
                    break;
                }
                if (GameScreen.isLeftKey()) {
                    this.selIndex--;
                    if (this.selIndex < 0) {
                        this.selIndex = GameScreen.petList.get(i10).getSkills().length - 1;
                    }
                } else if (GameScreen.isRightKey()) {
                    this.selIndex++;
                    if (this.selIndex > GameScreen.petList.get(i10).getSkills().length - 1) {
                        this.selIndex = 0;
                    }
                } else if (GameScreen.isBackKey()) {
                    this.skillFull[i10] = false;
                    this.counts[2]--;
                    this.pickedSkills[i10] = -1;
                } else if (GameScreen.isFireKey()) {
                    GameScreen.petList.get(i10).setSkill(this.selIndex, this.pickedSkills[i10]);
                    this.skillFull[i10] = false;
                    this.counts[2]--;
                    this.pickedSkills[i10] = -1;
                }
                break;
            }
            if (this.counts[2] <= 0) {
                if (this.counts[1] != 0) {
                    this.result = (byte) 2;
                    return;
                }
                this.result = (byte) 4;
                this.game.screenMode = 2;
            }
        }
    }

    /**
     * Releases all battle images, units and skills, clears battle fields and hands control back to
     * the field script. If an enemy actor started this battle, a type-1 actor is set to type 4,
     * stopped, stamped with the time and added to the fleeing list.
     */
    private void endBattle() {
        releaseSprites();
        if (this.enemySkills != null) {
            for (int i = 0; i < this.enemySkills.length; i++) {
                this.enemySkills[i].release();
            }
            this.enemySkills = null;
        }
        this.popupLines = new String[1];
        this.textA = null;
        this.scriptText = null;
        GameScreen.statIcons = null;
        GameScreen.panelImage = null;
        this.game.tooltipImage = null;
        this.bgImage = null;
        this.textA = null;
        this.scriptText = null;
        this.rewardName = null;
        this.flagB = false;
        this.flagC = false;
        this.bonusExp = 0;
        this.totalParty = 0;
        this.enemyCount = 0;
        this.game.screenMode = 4;
        resetState();
        Util.collectGarbage();
        this.enemy = null;
        if (this.game.battlePending) {
            this.game.battlePending = false;
            Actor actor = this.game.scriptRunner.findActor(this.game.enemyName);
            this.game.enemyName = null;
            if (actor.type == 1) {
                actor.type = 4;
                actor.moving = false;
                actor.fleeTime = System.currentTimeMillis();
                GameScreen.fleeingActors.addElement(actor);
            }
        }
        GameScreen.imageCache.clear();
        this.game.scriptRunner.setState(3);
        this.game.playMusic(1, GameScreen.volumeSteps[GameScreen.volumeLevel]);
        try {
            Thread.sleep(1L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Util.collectGarbage();
    }

    /**
     * Only the menu sheet's images are released through AnimationSet; the other references are
     * simply dropped before collection.
     */
    private void releaseSprites() {
        this.sprites[0].releaseImages();
        this.sprites[0] = null;
        this.sprites = null;
        this.shadowImage = null;
        this.hpImage = null;
        this.mpImage = null;
        this.happyImage = null;
        this.buffImage = null;
        releaseUnits();
        Util.collectGarbage();
    }

    private void releaseUnits() {
        playerUnit.reset();
        for (int i = 0; i < this.playerSkills.length; i++) {
            this.playerSkills[i].release();
        }
        this.playerSkills = null;
        this.numberImage = null;
        this.attackImages = null;
    }

    private void resetState() {
        this.levelUpFlags = null;
        this.evolveFlags = null;
        this.partyOrder = null;
        this.pickedSkills = null;
        this.skillFull = null;
        this.result = 0;
        this.partyIndex = 0;
        frameCounter = 0;
        this.subFrame = 0;
        this.animFrame = 0;
        this.cursor = 0;
        damageBuf[0] = 0;
        damageBuf[1] = 0;
        damageBuf[2] = 0;
    }

    /**
     * Returns -1 when either index is negative; otherwise the stored table entry.
     */
    static int lookupLevel(int skillId, int field) {
        if (skillId < 0 || field < 0) {
            return -1;
        }
        return levelTable[skillId][field];
    }

    /**
     * attr 3 of the skill is its mp cost.
     */
    int skillCost(int slot) {
        return this.playerSkills[slot].getAttr(3);
    }

    /**
     * Every attack runs 10 frames and leaves the gauge alone. Callers set damageBuf[0] first,
     * since this leaves it untouched.
     */
    public void resetDamage() {
        damageBuf[2] = 10;
        damageBuf[3] = 0;
    }

    /**
     * Damage for the skill in slot. When isEnemy is true the enemy attacks with enemySkills[slot] against
     * playerUnit; when false it is the reverse. Example for a kind below 6 with power 40, attacker
     * stats[4] 60 and defender stats[5] 20: 40/4 + (30 - 5) = 35, plus 35/16 = 2, plus
     * Util.random(10) + 1. Formulas.applyModifier then weighs in the kind, stats[7] and stats[8].
     */
    int calcDamage(int slot, boolean isEnemy) {
        int damage;
        if (isEnemy) {
            int power = this.enemySkills[slot].getAttr(2);
            // skill kinds below 6 use the magic stats, the rest the physical ones
            if (this.enemySkills[slot].getAttr(1) < 6) {
                int defence = playerUnit.stats[5];
                int base = (power / 4) + ((this.enemy.stats[4] / 2) - (defence / 4));
                damage = base + (base / 16) + Util.random(10) + 1;
            } else {
                int defence = playerUnit.stats[3];
                int base = (power / 4) + ((this.enemy.stats[2] / 2) - (defence / 4));
                damage = base + (base / 16) + Util.random(10) + 1;
            }
            damage = Formulas.applyModifier(this.enemySkills[slot].getAttr(1), damage, playerUnit.stats[7], this.enemy.stats[8]);
        } else {
            int power = this.playerSkills[slot].getAttr(2);
            if (this.playerSkills[slot].getAttr(1) < 6) {
                int defence = this.enemy.stats[5];
                int base = (power / 4) + ((playerUnit.stats[4] / 2) - (defence / 4));
                damage = base + (base / 16) + Util.random(10) + 1;
            } else {
                int defence = this.enemy.stats[3];
                int base = (power / 4) + ((playerUnit.stats[2] / 2) - (defence / 4));
                damage = base + (base / 16) + Util.random(10) + 1;
            }
            damage = Formulas.applyModifier(this.playerSkills[slot].getAttr(1), damage, this.enemy.stats[7], playerUnit.stats[8]);
        }
        // The result is a signed hp change. A negative modified value is cut toward zero to a
        // multiple of ten, so -47 becomes -40. A value of 0 or more becomes a flat -10.
        return damage >= 0 ? -10 : (damage / 10) * 10;
    }

    /**
     * Every phase change should go through here so prevState stays right for the result code; the
     * escape path sets both fields directly to the same effect.
     */
    void changeState(int newState) {
        prevState = state;
        state = newState;
    }

    /**
     * Called when the closing curtain is done. A win or escape returns to scene 10; a loss
     * (noneValue) goes to scene 19. endBattle runs before sceneState is set in both cases.
     */
    private void finishBattle() {
        this.game.screenMode = 4;
        if (this.result != noneValue) {
            // a win (an escape leaves prevState 1) pays the 50 its result page shows
            if (prevState != 1) {
                this.game.money += 50;
            }
            // Wild battles pay only the base 50.
            if (battleType != 0) {
                // Non-wild battles add a reward only when rewardName is set: rewardAmount money,
                // one rewardId item, and the rewardName script.
                if (this.rewardName != null) {
                    this.game.money += this.rewardAmount;
                    GameScreen.itemBag.add(this.rewardId, 1);
                    this.game.scriptRunner.runScript(this.rewardName);
                }
            }
            endBattle();
            GameScreen.sceneState = 10;
            return;
        }
        endBattle();
        GameScreen.sceneState = 19;
    }

    /**
     * Tries to add the wild enemy to the team. The ball's value mod 17, times 5, is taken off the
     * gauge, and the result must be below max hp × 100 / hp. With max 100 and hp 50 the bar is
     * 200, so a gauge of 80 with a value of 18 gives 75 and passes. A Util.random(75) that comes
     * out even then catches it. Every outcome writes a message and a 3-frame effect time.
     */
    private boolean captureEnemy() {
        // The team holds at most five pets.
        if (GameScreen.petList.size() < 5) {
            if (battleType == 0 && this.enemy.stats[9] - ((GameScreen.itemBag.getItemValue(this.itemIds[this.selIndex]) % 17) * 5) < (this.enemy.maxHp * 100.0d) / this.enemy.stats[0]) {
                if (Util.random(this.enemy.stats[9] - ((GameScreen.itemBag.getItemValue(this.itemIds[this.selIndex]) % 17) * 5)) % 2 == 0) {
                    // The new pet takes the enemy's type, gauge, level and stats 12 and 13, and is
                    // named after its type.
                    GameScreen.petList.add(new Pet(this.enemy.unitIndex, this.enemy.stats[9], this.enemy.stats[10], 0, this.enemy.stats[12], this.enemy.stats[13]), false);
                    GameScreen.petList.get(GameScreen.petList.size() - 1).setName(EnemyData.names[this.enemy.unitIndex]);
                    this.popupLines = Util.toLines("诱捕成功！");
                    damageBuf[2] = 3;
                    return true;
                }
                this.popupLines = Util.toLines("敌人精力旺盛,捕捉失败！");
                damageBuf[2] = 3;
            } else {
                this.popupLines = Util.toLines("敌人过于野蛮,捕捉失败！");
                damageBuf[2] = 3;
            }
        } else {
            this.popupLines = Util.toLines("宠物队伍已满！");
            damageBuf[2] = 3;
        }
        return false;
    }

    /**
     * Leaves the battle back to a talk with the named NPC. If that NPC turns on talk it is turned
     * with faceOpposite of the hero's direction, whichever way it faces now.
     */
    void exitBattle() {
        endBattle();
        if (this.game.scriptRunner.findActor(this.game.npcName).turnsOnTalk()) {
            if (this.game.scriptRunner.findActor(this.game.npcName).direction == GameScreen.heroActor.direction) {
                this.game.scriptRunner.findActor(this.game.npcName).faceOpposite(GameScreen.heroActor.direction);
            } else {
                this.game.scriptRunner.findActor(this.game.npcName).faceOpposite(GameScreen.heroActor.direction);
            }
        }
        Config.state = 5;
        GameScreen.sceneState = 10;
    }

    /**
     * True when no pet other than the lead has hp left; the lead's own hp is not checked, since
     * callers test it first.
     */
    private boolean allDead() {
        for (byte i = 0; i < GameScreen.petList.size(); i++) {
            if (i != this.partyIndex && GameScreen.petList.get(i).getStat(0) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the 14 battle stats and max hp/mp into the outgoing pet. It then trades that pet's
     * index with partyOrder[benchSlot], so the list now offers the outgoing pet.
     */
    private void swapPartner(int benchSlot) {
        for (int i = 0; i < 14; i++) {
            GameScreen.petList.get(this.partyIndex).setStat(i, playerUnit.stats[i]);
        }
        GameScreen.petList.get(this.partyIndex).setMaxHp(playerUnit.maxHp);
        GameScreen.petList.get(this.partyIndex).setMaxMp(playerUnit.maxMp);
        byte outgoing = (byte) this.partyIndex;
        this.partyIndex = this.partyOrder[benchSlot];
        this.partyOrder[benchSlot] = outgoing;
        // The outgoing pet's skill animations are released before the incoming pet's are built.
        for (int i = 0; i < this.playerSkills.length; i++) {
            this.playerSkills[i].release();
            this.playerSkills[i] = null;
        }
        // The new list has one slot per skill the pet holds, with no cap of four here.
        this.playerSkills = new Skill[GameScreen.petList.get(this.partyIndex).getSkills().length];
        for (int i = 0; i < this.playerSkills.length; i++) {
            this.playerSkills[i] = new Skill(GameScreen.petList.get(this.partyIndex).getSkill(i), 0);
        }
        if (GameScreen.petList.get(this.partyIndex) != null) {
            GameScreen.petList.get(this.partyIndex).setInBattle(true);
            // The incoming unit is built fresh and then takes the pet's stored max hp and mp, so
            // values saved on an earlier swap carry over.
            playerUnit = new BattleUnit(GameScreen.petList.get(this.partyIndex), GameScreen.petList.get(this.partyIndex).getSpecies(), false);
            playerUnit.maxHp = GameScreen.petList.get(this.partyIndex).getMaxHp();
            playerUnit.maxMp = GameScreen.petList.get(this.partyIndex).getMaxMp();
            this.popupLines = Util.wrapText(buildLog((byte) 2, true, true), 104, GameScreen.font);
        }
    }

    /**
     * Counts down the enemies left. If any remain, the next listed enemy comes in with its own
     * skills and the menu returns with the change announced. If none remain, the result phase
     * starts with prevState 6, a win.
     */
    private void nextEnemy() {
        this.enemyCount--;
        if (this.enemyCount > 0) {
            enemyIndex++;
            if (enemyIndex >= enemyIds.length) {
                enemyIndex = enemyIds.length - 1;
            }
            // The old enemy releases its resources before the new unit replaces it.
            this.enemy.reset();
            this.enemy = new BattleUnit(null, enemyIds[enemyIndex] > Formulas.unitStats.length - 1 ? Util.random(Formulas.unitStats.length) : enemyIds[enemyIndex], true);
            this.enemy.applyDefaultSize();
            this.enemy.sheetPath = EnemyData.names[this.enemy.unitIndex];
            int[] skillIds = Formulas.pickSkills(this.enemy.unitIndex, this.enemy.stats[10], (byte) 0, 4);
            this.enemySkills = new Skill[skillIds.length];
            for (int i = 0; i < this.enemySkills.length; i++) {
                if (skillIds[i] != -1) {
                    this.enemySkills[i] = new Skill(skillIds[i], 0);
                }
            }
            frameCounter = 0;
            // the command lists start at their first entry, as after any enemy turn
            this.selIndex = 0;
            changeState(1);
            this.enemySwap = true;
            this.popupTimer = 0;
            return;
        }
        frameCounter = 0;
        changeState(10);
    }

    /**
     * Builds a log line and marks it pending; popupTimer restarts so the text scrolls in from the
     * bottom. Kind 2 is an attack, 3 an item, 4 an escape, 5 exhaustion and 6 a summon. A kind not
     * listed, or an attack with selIndex above 3, gives empty text.
     */
    private String buildLog(byte kind, boolean isEnemy, boolean success) {
        StringBuffer stringBuffer = new StringBuffer();
        this.popupTimer = 0;
        this.pending = kind;
        switch (this.pending) {
            case 2:
                switch (this.selIndex) {
                    case 0:
                        // isEnemy picks which side is named as attacker and which as target;
                        // damageBuf[0] is read as it stands, so it must be set first.
                        stringBuffer.append(isEnemy ? this.enemy.sheetPath : playerUnit.sheetPath);
                        stringBuffer.append("使用了");
                        stringBuffer.append(isEnemy ? this.enemySkills[this.selIndex].getName() : this.playerSkills[this.selIndex].getName());
                        stringBuffer.append('\n');
                        stringBuffer.append("对");
                        stringBuffer.append(isEnemy ? playerUnit.sheetPath : this.enemy.sheetPath);
                        stringBuffer.append("造成");
                        stringBuffer.append(damageBuf[0]);
                        stringBuffer.append("点伤害!");
                        break;
                    case 1:
                        stringBuffer.append(isEnemy ? this.enemy.sheetPath : playerUnit.sheetPath);
                        stringBuffer.append("使用了");
                        stringBuffer.append(isEnemy ? this.enemySkills[this.selIndex].getName() : this.playerSkills[this.selIndex].getName());
                        stringBuffer.append('\n');
                        stringBuffer.append("对");
                        stringBuffer.append(isEnemy ? playerUnit.sheetPath : this.enemy.sheetPath);
                        stringBuffer.append("造成");
                        stringBuffer.append(damageBuf[0]);
                        stringBuffer.append("点伤害!");
                        break;
                    case 2:
                        stringBuffer.append(isEnemy ? this.enemy.sheetPath : playerUnit.sheetPath);
                        stringBuffer.append("使用了");
                        stringBuffer.append(isEnemy ? this.enemySkills[this.selIndex].getName() : this.playerSkills[this.selIndex].getName());
                        stringBuffer.append('\n');
                        stringBuffer.append("对");
                        stringBuffer.append(isEnemy ? playerUnit.sheetPath : this.enemy.sheetPath);
                        stringBuffer.append("造成");
                        stringBuffer.append(damageBuf[0]);
                        stringBuffer.append("点伤害!");
                        break;
                    case 3:
                        stringBuffer.append(isEnemy ? this.enemy.sheetPath : playerUnit.sheetPath);
                        stringBuffer.append("使用了");
                        stringBuffer.append(isEnemy ? this.enemySkills[this.selIndex].getName() : this.playerSkills[this.selIndex].getName());
                        stringBuffer.append('\n');
                        stringBuffer.append("对");
                        stringBuffer.append(isEnemy ? playerUnit.sheetPath : this.enemy.sheetPath);
                        stringBuffer.append("造成");
                        stringBuffer.append(damageBuf[0]);
                        stringBuffer.append("点伤害!");
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Item texts follow attr 2: 0 hp, 1 mp, 2 both, 3 revive all, 4 cure, 7 ball, 8
                // bait. Other values give empty text.
                switch (GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 2)) {
                    case 0:
                        stringBuffer.append("使用了");
                        stringBuffer.append(GameScreen.itemBag.getItemName(this.itemIds[this.selIndex]));
                        stringBuffer.append('\n');
                        stringBuffer.append("恢复");
                        stringBuffer.append(GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 4));
                        stringBuffer.append("点生命!");
                        break;
                    case 1:
                        stringBuffer.append("使用了");
                        stringBuffer.append(GameScreen.itemBag.getItemName(this.itemIds[this.selIndex]));
                        stringBuffer.append('\n');
                        stringBuffer.append("恢复");
                        stringBuffer.append(GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 5));
                        stringBuffer.append("点气力!");
                        break;
                    case 2:
                        stringBuffer.append("使用了");
                        stringBuffer.append(GameScreen.itemBag.getItemName(this.itemIds[this.selIndex]));
                        stringBuffer.append('\n');
                        stringBuffer.append("恢复");
                        stringBuffer.append(GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 4));
                        stringBuffer.append("点生命,");
                        stringBuffer.append(GameScreen.itemBag.getItemAttr(this.itemIds[this.selIndex], 5));
                        stringBuffer.append("点气力!");
                        break;
                    case 3:
                        stringBuffer.append("使用了");
                        stringBuffer.append(GameScreen.itemBag.getItemName(this.itemIds[this.selIndex]));
                        stringBuffer.append('\n');
                        stringBuffer.append(",全员复活!");
                        break;
                    case 4:
                        stringBuffer.append("使用了");
                        stringBuffer.append(GameScreen.itemBag.getItemName(this.itemIds[this.selIndex]));
                        stringBuffer.append('\n');
                        stringBuffer.append("解除了自己的异常状态");
                        break;
                    case 7:
                        stringBuffer.append("抛出");
                        stringBuffer.append(GameScreen.itemBag.getItemName(this.itemIds[this.selIndex]));
                        stringBuffer.append('\n');
                        stringBuffer.append("捕捉");
                        stringBuffer.append(this.enemy.sheetPath);
                        stringBuffer.append("!");
                        break;
                    case 8:
                        stringBuffer.append("使用了");
                        stringBuffer.append(GameScreen.itemBag.getItemName(this.itemIds[this.selIndex]));
                        stringBuffer.append('\n');
                        stringBuffer.append("减少了");
                        stringBuffer.append(this.enemy.sheetPath);
                        stringBuffer.append("的野性度!");
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                stringBuffer.append(success ? "逃跑成功!" : "逃跑失败!");
                break;
            case 5:
                stringBuffer.append(isEnemy ? this.enemy.sheetPath : playerUnit.sheetPath);
                stringBuffer.append(success ? "体力耗尽!" : "精力耗尽!");
                break;
            case 6:
                // The summon text is only built while a swap list is open.
                if (state != 16 && state != 15) {
                    break;
                }
                stringBuffer.append("召唤");
                stringBuffer.append(isEnemy ? this.enemy.sheetPath : playerUnit.sheetPath);
                stringBuffer.append("参加战斗!");
                break;
            default:
                break;
        }
        return stringBuffer.toString();
    }

    /**
     * Shows the next tutorial text, wrapped to 230 px and scrolled from the bottom. Texts 3 to 7
     * also move the menu cursor to the command they explain.
     */
    private void showTutorial() {
        GameScreen.tipShowing = true;
        this.tutorialLines = new String[1];
        this.tip = (byte) (this.tip + 1);
        this.tutorialLines[0] = this.tutorialTexts[this.tip];
        this.tutorialLines = Util.wrapText(this.tutorialLines[0], 230, GameScreen.font);
        this.lineScroll = 0;
        // point the command cursor at the option the tip talks about
        switch (this.tip) {
            case 3:
                this.cursor = 2;
                return;
            case 4:
                this.cursor = 4;
                return;
            case 5:
                this.cursor = 5;
                return;
            case 6:
                this.cursor = 1;
                return;
            case 7:
                this.cursor = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Moves on from the animation phases: the intro ends at frame 19, and a finished attack moves
     * 3 to 6 or 9 to 7. actionDone is cleared first so the next animation has to finish again.
     */
    void checkTransition() {
        switch (state) {
            case 0:
                if (this.animFrame >= 19) {
                    changeState(1);
                }
                break;
            case 3:
                if (playerUnit.actionDone) {
                    playerUnit.actionDone = false;
                    changeState(6);
                }
                break;
            case 9:
                if (this.enemy.actionDone) {
                    this.enemy.actionDone = false;
                    changeState(7);
                }
                break;
            default:
                break;
        }
        if (state != 10) {
            this.idleCounter++;
        }
    }
}
