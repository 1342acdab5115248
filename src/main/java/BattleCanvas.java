/*
 * Runs a turn-based fight between GameMidlet.player and one of six fixed monsters on a full-screen
 * canvas. startBattle picks the monster and loads the images. keyPressed moves a three-slot
 * cursor; on fire it runs the player's attack, opens the item screen or tries to flee. An attack
 * or a failed flee sets ResumeTask.busy and schedules a ResumeTask on a shared Timer. resolveTurn
 * either pays out a win or lets the monster strike back, and leaves the battle on a win or a loss.
 * paint reads the hit flags and one-shot texts these methods set, so each change is followed by
 * repaint and serviceRepaints.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas extends FullCanvas {
    /**
     * Shared generator state for nextRandom. The constants are public and static, so a change
     * affects every battle. randomSeed starts at 42 when the class loads, so each run of the
     * program yields the same sequence of rolls.
     */
    public static int RNG_MODULUS    = 139968;
    public static int RNG_MULTIPLIER = 3877;
    public static int RNG_INCREMENT  = 29573;
    public static long randomSeed    = 42L;
    public int screenWidth;
    public int screenHeight;
    public Font font;
    public int monsterCount;
    /**
     * Indexed by monsterIndex. The index also picks the image file and the sprite layout in
     * drawMonsterSprite. Indexes 4 and up can never be fled from and never set the win summary.
     */
    public ItemDef[] monsters;
    public int monsterIndex;
    public int mapId;
    public int tileX;
    public int tileY;
    public ItemDef currentMonster;
    /**
     * Current monster health, clamped at 0 by playerAttacksMonster and tested by
     * isMonsterDefeated.
     */
    public int monsterHp;
    public Image backgroundImage;
    public Image panelImage;
    /**
     * X of each menu slot's cursor box; menuIndex 0 to 2 picks both the box and the action in
     * handleKey.
     */
    public int[] cursorXs = { 10, 49, 89 };
    public int menuIndex;
    public int cursorWidth = 29;
    public int cursorHeight = 10;
    /**
     * One-shot texts: paint draws each once and then sets it to null, so it is gone on the next
     * repaint.
     */
    public String playerDamageText;
    public String monsterDamageText;
    public String message;
    /**
     * Used both as the timer delay after the player's move and as the sleep after the monster's
     * counterattack.
     */
    public int delayMillis = 1000;
    private Timer turnTimer;
    /**
     * playerHit is set after the monster hits the player and makes paint show the monster's attack
     * frame; monsterHit does the same for the player's attack frame. Each attack sets one flag and
     * clears the other.
     */
    public boolean playerHit;
    public boolean monsterHit;
    public int playerMaxHp;
    public int playerAttack;
    public int playerDefense;
    public Image monsterImage;
    public Image playerImage;
    /**
     * Gates both paint and keyPressed. It is true only after loadImages succeeds and false again
     * after releaseImages.
     */
    public boolean assetsLoaded;

    /**
     * The six monster definitions belong to this canvas. loadImages overwrites stats of entries 1
     * and 2 in place, and those values stay for later battles on the same canvas.
     */
    public BattleCanvas() {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.monsterCount = 6;
        this.monsters = new ItemDef[this.monsterCount];
        this.monsters[0] = new ItemDef("怪蛇", 22, 8, 5, 1, 23, 19, 1);
        this.monsters[1] = new ItemDef("冰蝎", 32, 12, 10, 2, 30, 30, 2);
        this.monsters[2] = new ItemDef("山鬼", 220, 100, 90, 3, 90, 70, 6);
        this.monsters[3] = new ItemDef("山贼", 320, 80, 50, 3, 100, 90, 7);
        this.monsters[4] = new ItemDef("冰莲", 600, 300, 65, 0, 160, 120, 9);
        this.monsters[5] = new ItemDef("恶灵", 800, 500, 100, 0, 260, 170, 12);
        this.message = "";
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.assetsLoaded = false;
    }

    // Linear congruential generator, returns a value in 0..99
    public static int nextRandom() {
        // The seed stays below 139968, so its product with 3877 fits easily in a long. From seed
        // 42, (42*3877+29573) % 139968 = 52439, and 100*52439/139968 = 37.
        randomSeed = (randomSeed * RNG_MULTIPLIER + RNG_INCREMENT) % RNG_MODULUS;
        // Because the seed is below the modulus the result is at most 99. Multiplying by 100
        // before dividing keeps the integer scale.
        return (int) (100L * randomSeed / RNG_MODULUS);
    }

    public void loadImages() {
        // Returns early once loaded, so the stat changes and image loads run only after
        // construction or after releaseImages.
        if (this.assetsLoaded) {
            return;
        }

        // Stronger variants of some monsters in later maps
        if (GameMidlet.player.mapId > 3 && GameMidlet.player.mapId < 7) {
            // Map ids 4 to 6 strengthen only monster 1, and ids above 8 strengthen monsters 1 and
            // 2. Other maps leave the stats as they are, including values set by an earlier call.
            this.monsters[1].maxHp = 200;
            this.monsters[1].attack = 78;
            this.monsters[1].defense = 60;
            this.monsters[1].exp = 50;
        } else if (GameMidlet.player.mapId > 8) {
            this.monsters[1].maxHp = 440;
            this.monsters[1].attack = 140;
            this.monsters[1].defense = 93;
            this.monsters[1].exp = 80;
            this.monsters[2].maxHp = 600;
            this.monsters[2].attack = 200;
            this.monsters[2].defense = 138;
            this.monsters[2].exp = 150;
        }

        try {
            this.playerImage = Image.createImage("/a");
            this.panelImage = Image.createImage("/d");
            // Maps 9 and up get no background image, and paint fills the screen grey instead.
            if (GameMidlet.player.mapId < 9) {
                this.backgroundImage = Image.createImage("/e");
            } else {
                this.backgroundImage = null;
            }

            // The file name follows monsterIndex, e.g. index 3 loads /p3.png. monsterIndex must
            // therefore be set before this call, as startBattle does.
            this.monsterImage = Image.createImage("/p" + this.monsterIndex + ".png");
            // The cursor goes back to the first slot on every load, including the return from the
            // item screen.
            this.menuIndex = 0;
            this.assetsLoaded = true;
        } catch (Exception e) {
            // On a failed load assetsLoaded stays false, so paint draws nothing and keyPressed
            // ignores keys.
            return;
        }
    }

    public void scheduleDelayedTask() {
        // ResumeTask is expected to clear ResumeTask.busy; until then handleKey drops every key,
        // which stops input from stacking up during the turn.
        // One Timer serves every turn, so no thread is left behind for each.
        if (this.turnTimer == null) {
            this.turnTimer = new Timer();
        }
        this.turnTimer.schedule(new ResumeTask(), this.delayMillis);
    }

    /**
     * Reads the attack from the player each turn rather than using the copy taken by startBattle.
     * Damage is base plus a bonus of base*roll/99, at least 1, then rounded up to even. Attack 30
     * against defense 8 gives base 22; a roll of 50 adds 22*50/99 = 11, and 33 becomes 34. Since
     * the roll is at most 99, damage ranges from base+1 to 2*base, plus one if odd.
     */
    public void playerAttacksMonster() {
        this.playerAttack = GameMidlet.player.getAttack();
        // Damage never falls below 1.
        int baseDamage = this.playerAttack - this.currentMonster.defense;
        if (baseDamage <= 0) {
            baseDamage = 1;
        }

        int bonus = baseDamage * nextRandom() / 99;
        if (bonus <= 0) {
            bonus = 1;
        }

        int damage = baseDamage + bonus;
        if (damage % 2 > 0) {
            ++damage;
        }

        // Health is clamped at 0 so the bar's fill width in paint never goes negative.
        this.monsterHp -= damage;
        if (this.monsterHp <= 0) {
            this.monsterHp = 0;
            this.message = "击败" + this.monsters[this.monsterIndex].name;
        }

        this.monsterDamageText = Integer.toString(damage);
        this.monsterHit = true;
        this.playerHit = false;
    }

    /**
     * Draws from the same shared seed, so player and monster rolls interleave in one sequence.
     * Attack 78 against defense 20 gives base 58; a roll of 0 gives a bonus of 0, raised to 1, and
     * 59 is rounded up to 60.
     */
    public void monsterAttacksPlayer() {
        this.playerDefense = GameMidlet.player.getDefense();
        // The rolls match the player's attack formula.
        int baseDamage = this.currentMonster.attack - this.playerDefense;
        if (baseDamage <= 0) {
            baseDamage = 1;
        }

        int bonus = baseDamage * nextRandom() / 99;
        if (bonus <= 0) {
            bonus = 1;
        }

        int damage = baseDamage + bonus;
        if (damage % 2 > 0) {
            ++damage;
        }

        // Health is clamped at 0 for the bar, and the message names the defeated player.
        GameMidlet.player.health -= damage;
        if (GameMidlet.player.health <= 0) {
            GameMidlet.player.health = 0;
            this.message = GameMidlet.player.playerName + " 被击败了";
        }

        this.playerDamageText = Integer.toString(damage);
        this.playerHit = true;
        this.monsterHit = false;
    }

    public boolean isPlayerDefeated() {
        return GameMidlet.player.health <= 0;
    }

    public boolean isMonsterDefeated() {
        return this.monsterHp <= 0;
    }

    public void paint(Graphics graphics) {
        try {
            // Nothing is drawn until images are loaded, since the drawing below uses them.
            if (!this.assetsLoaded) {
                return;
            }

            if (this.backgroundImage != null) {
                graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                // The grey fill stands in for a background on maps without one; the previous
                // colour is restored afterwards.
                int savedColor = graphics.getColor();
                graphics.setColor(120, 120, 120);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(savedColor);
            }

            int textX = 4;
            int textY = 2;
            graphics.setFont(this.font);
            graphics.drawString(this.currentMonster.name, textX, textY, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(GameMidlet.player.playerName, textX, textY + this.font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
            int nameWidth = this.font.stringWidth(this.currentMonster.name);
            int playerNameWidth = this.font.stringWidth(GameMidlet.player.playerName);
            // Bars start after the wider of the two names, so both bars line up.
            if (nameWidth < playerNameWidth) {
                nameWidth = playerNameWidth;
            }

            // The width leaves 16 pixels of margin beside the name. On a 128-wide screen with a
            // 24-pixel name it is 88, and a monster at 11 of 22 health fills 88*11/22 = 44 pixels.
            int barWidth = this.screenWidth - nameWidth - 4 - 2 - 10;
            int barHeight = this.font.getHeight() - 6;
            int barX = textX + 2 + nameWidth;
            int barY = 4;

            // Monster health bar
            graphics.setColor(16711680);
            // Red fill scaled by health, then a green outline at full width (0xFF0000 and 0x00FF00
            // as RGB ints).
            graphics.fillRect(barX, barY, barWidth * this.monsterHp / this.currentMonster.maxHp, barHeight);
            graphics.setColor(65280);
            graphics.drawRect(barX, barY, barWidth, barHeight);
            // Player health bar
            barY += this.font.getHeight() + 2;
            graphics.setColor(16711680);
            graphics.fillRect(barX, barY, barWidth * GameMidlet.player.health / GameMidlet.player.getMaxHealth(), barHeight);
            graphics.setColor(65280);
            graphics.drawRect(barX, barY, barWidth, barHeight);
            // playerHit means the monster just struck, so it selects the monster's attack frame;
            // monsterHit selects the player's.
            this.drawMonsterSprite(this.monsterIndex, this.playerHit, graphics, 15, 36);
            this.drawPlayerSprite(this.monsterHit, graphics, 117, 103);
            graphics.setColor(16711680);
            if (this.message != null) {
                int messageX = (this.screenWidth - this.font.stringWidth(this.message)) / 2;
                graphics.drawString(this.message, messageX, 90, Graphics.TOP | Graphics.LEFT);
                this.message = null;
            }

            if (this.monsterDamageText != null) {
                graphics.drawString(this.monsterDamageText, 18, 36, Graphics.TOP | Graphics.LEFT);
                this.monsterDamageText = null;
            }

            if (this.playerDamageText != null) {
                // The number is right-anchored at x 112, above the player sprite.
                graphics.drawString(this.playerDamageText, 112, 103 - this.playerImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                this.playerDamageText = null;
            }

            graphics.drawImage(this.panelImage, 0, 116, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(16711680);
            // The cursor box sits over the current slot of the panel drawn at y 116.
            graphics.drawRect(this.cursorXs[this.menuIndex], 117, this.cursorWidth, this.cursorHeight);
        } catch (RuntimeException e) {
            // Any runtime exception ends this frame quietly and keeps whatever was already drawn.
            ;
        }
    }

    /**
     * Must run before the canvas is shown, since paint and both attack methods read
     * currentMonster. monster indexes monsters, 0 to 5. The method copies the player's stats and
     * clears the hit flags, then loads images, which needs the monsterIndex set here.
     */
    public void startBattle(int monster, int mapId, int tileX, int tileY) {
        this.currentMonster = this.monsters[monster];
        this.monsterIndex = monster;
        this.mapId = mapId;
        this.tileX = tileX;
        this.tileY = tileY;
        // The monster starts at full health, which is also the denominator of its health bar.
        this.monsterHp = this.currentMonster.maxHp;
        this.playerMaxHp = GameMidlet.player.getMaxHealth();
        this.playerAttack = GameMidlet.player.getAttack();
        this.playerDefense = GameMidlet.player.getDefense();
        this.menuIndex = 0;
        this.playerHit = false;
        this.monsterHit = false;
        this.loadImages();
    }

    /**
     * Finishes a turn after the player's move. If the monster is down, it grants the rewards and
     * returns to the player screen. Otherwise the monster counterattacks, the hit stays on screen
     * for delayMillis, and the battle then ends in defeat or goes back to idle frames.
     */
    public void resolveTurn() {
        if (this.isMonsterDefeated()) {
            // Keeps only the last four digits of the map cell, dropping everything from 10000 up;
            // e.g. 412305 becomes 2305.
            GameCanvas.mapGrid[this.tileX][this.tileY] %= 10000;
            StringBuffer buffer = new StringBuffer();
            // Read before exp is added, so the level-up note compares this monster's exp with what
            // the player still needed.
            int expToNext = GameMidlet.player.getExpToNext();
            GameMidlet.player.iExp += this.currentMonster.exp;
            GameMidlet.player.gold += this.currentMonster.gold;
            buffer.append("获得" + this.currentMonster.exp + "点经验值，" + this.currentMonster.gold + "两银子");
            if (this.currentMonster.dropItem != 0) {
                GameMidlet.player.addFlag(this.currentMonster.dropItem, 1);
                buffer.append("，得到" + ItemCanvas.itemNames[this.currentMonster.dropItem]);
            }

            if (this.currentMonster.exp >= expToNext) {
                buffer.append("，升级成功！");
            }

            // Only monsters 0 to 3 turn the summary into showMessage.
            if (this.monsterIndex < 4) {
                GameMidlet.player.showMessage = buffer.toString();
            }

            // Any pending queued script entry runs now, before the battle screen is left.
            if (GameMidlet.scriptRunner.hasPending()) {
                GameMidlet.scriptRunner.executeCurrent();
            }

            // Images are released and the player screen is reinitialised before it becomes
            // current.
            this.releaseImages();
            GameMidlet.player.initAssets();
            GameMidlet.display.setCurrent(GameMidlet.player);
        } else {
            this.monsterAttacksPlayer();
            this.repaint();
            this.serviceRepaints();
            // Blocks the calling thread for delayMillis so the monster's attack frame and damage
            // stay visible before the outcome.
            this.pause(this.delayMillis);
            if (this.isPlayerDefeated()) {
                // The cell keeps its upper digits when they equal 41, for monster 2 on map 2, for
                // monster 3 on map 7, and for monsters 4 and 5. Otherwise only the last four
                // digits remain, as on a win.
                if (GameCanvas.mapGrid[this.tileX][this.tileY] / 10000 != 41 && (this.monsterIndex != 2 || GameMidlet.player.mapId != 2) && (this.monsterIndex != 3 || GameMidlet.player.mapId != 7)) {
                    if (this.monsterIndex <= 3) {
                        GameCanvas.mapGrid[this.tileX][this.tileY] %= 10000;
                    }
                }

                GameMidlet.player.showMessage = "看来还需要多多练功！";
                // Drops any queued script entries so none of them run after the defeat.
                GameMidlet.scriptRunner.clearQueue();
                this.releaseImages();
                GameMidlet.player.initAssets();
                GameMidlet.display.setCurrent(GameMidlet.player);
            } else {
                // Both flags are cleared so the next repaint shows idle frames.
                this.playerHit = false;
                this.monsterHit = false;
                this.repaint();
                this.serviceRepaints();
            }
        }

    }

    public void pause(int millis) {
        try {
            // An interruption is swallowed, so the pause can end early without notice.
            Thread.sleep(millis);
        } catch (Exception e) {
            ;
        }

    }

    public void keyPressed(int keyCode) {
        if (this.assetsLoaded) {
            this.handleKey(keyCode);
        }

    }

    public void handleKey(int keyCode) {
        // busy is set by an attack or a failed flee, so every key is dropped while that turn is
        // pending.
        if (!ResumeTask.busy) {
            // Key code -7 is ignored outright, and -6 acts like FIRE below.
            if (keyCode == -7) {
                ;
            } else {
                int gameAction = this.getGameAction(keyCode);
                if (gameAction != Canvas.FIRE && keyCode != -6) {
                    if (gameAction == Canvas.RIGHT) {
                        // The cursor wraps: from slot 2, right gives 3 % 3 = 0; from slot 0, left
                        // gives -1 + 3 = 2.
                        ++this.menuIndex;
                        if (this.menuIndex >= this.cursorXs.length) {
                            this.menuIndex %= this.cursorXs.length;
                        }

                        this.repaint();
                        this.serviceRepaints();
                    } else if (gameAction == Canvas.LEFT) {
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex += this.cursorXs.length;
                        }

                        this.repaint();
                        this.serviceRepaints();
                    }
                } else {
                    // 0: attack, 1: items, 2: flee
                    switch (this.menuIndex) {
                        case 0:
                            // busy is set before the attack so a second press cannot start another
                            // turn while this one is pending.
                            ResumeTask.busy = true;
                            this.playerAttacksMonster();

                            this.repaint();
                            this.serviceRepaints();
                            this.scheduleDelayedTask();
                            break;
                        case 1:
                            // Images are freed while the item screen is up. This canvas is passed
                            // to the ItemCanvas constructor, and returnFromMenu reloads the images
                            // and makes this canvas current again.
                            this.releaseImages();
                            GameMidlet.itemCanvas = new ItemCanvas(this);
                            GameMidlet.itemCanvas.setShopMode(false);
                            GameMidlet.itemCanvas.fromMenu = true;
                            GameMidlet.display.setCurrent(GameMidlet.itemCanvas);

                            this.repaint();
                            this.serviceRepaints();

                            break;
                        case 2:
                            // Fleeing always fails against monsters 4 and 5, and otherwise fails
                            // when the random draw exceeds 6. A failure goes through the same busy
                            // flag and timer as an attack.
                            if (this.monsterIndex >= 4 || GameMidlet.randomInRange(0, 10) > 6) {
                                this.message = "逃跑失败";
                                ResumeTask.busy = true;

                                this.repaint();
                                this.serviceRepaints();
                                this.scheduleDelayedTask();
                                break;
                            }

                            // Same rule for the map cell as a defeat in resolveTurn.
                            if (GameCanvas.mapGrid[this.tileX][this.tileY] / 10000 != 41) {
                                if (this.monsterIndex != 2 || GameMidlet.player.mapId != 2) {
                                    if (this.monsterIndex != 3 || GameMidlet.player.mapId != 7) {
                                        if (this.monsterIndex <= 3) {
                                            GameCanvas.mapGrid[this.tileX][this.tileY] %= 10000;
                                        }
                                    }
                                }
                            }

                            // A successful flee drops any queued script entries before returning
                            // to the player screen.
                            GameMidlet.scriptRunner.clearQueue();
                            GameMidlet.player.showMessage = "师父教诲：三十六计走为上！";
                            this.releaseImages();
                            GameMidlet.player.initAssets();
                            GameMidlet.display.setCurrent(GameMidlet.player);
                    }
                }

            }
        }
    }

    /**
     * Clears the item screen reference and reloads images, which also puts the cursor back on the
     * first slot, then shows this canvas.
     */
    public void returnFromMenu() {
        GameMidlet.itemCanvas = null;
        System.gc();
        this.loadImages();
        GameMidlet.display.setCurrent(this);
    }

    // The sprite sheet holds the idle frame followed by the attack frame
    private void drawMonsterSprite(int monster, boolean attacking, Graphics graphics, int x, int y) {
        // The caller's clip is saved and restored at the end, since each case narrows it to one
        // frame.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        switch (monster) {
            case 0:
                if (!attacking) {
                    graphics.setClip(x, y, 36, 32);
                    graphics.drawImage(this.monsterImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Attack frame: the clip widens to the attack width and the sheet shifts left
                    // by the idle width. For monster 0 the sheet is drawn 36 pixels left, so
                    // columns 36 onward show in the 74-wide box.
                    graphics.setClip(x, y, 74, 32);
                    graphics.drawImage(this.monsterImage, x - 36, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
                if (!attacking) {
                    // Monster 1 uses the opposite offsets: its idle view shows the sheet's second
                    // 42-pixel frame and its attack view shows the first.
                    graphics.setClip(x, y, 42, 42);
                    graphics.drawImage(this.monsterImage, x - 42, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(x, y, 42, 42);
                    graphics.drawImage(this.monsterImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                if (!attacking) {
                    graphics.setClip(x, y, 38, 46);
                    graphics.drawImage(this.monsterImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(x, y, 51, 46);
                    graphics.drawImage(this.monsterImage, x - 38, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                if (!attacking) {
                    graphics.setClip(x, y, 41, 51);
                    graphics.drawImage(this.monsterImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(x, y, 48, 51);
                    graphics.drawImage(this.monsterImage, x - 41, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                if (!attacking) {
                    graphics.setClip(x, y, 32, 46);
                    graphics.drawImage(this.monsterImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(x, y, 48, 46);
                    graphics.drawImage(this.monsterImage, x - 32, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                if (!attacking) {
                    // Monster 5 is drawn 8 pixels up and left of the given point, and its attack
                    // clip starts 10 pixels out.
                    graphics.setClip(x - 8, y - 8, 59, 62);
                    graphics.drawImage(this.monsterImage, x - 8, y - 8, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(x - 10, y - 10, 81, 62);
                    graphics.drawImage(this.monsterImage, x - 59 - 8, y - 8, Graphics.TOP | Graphics.LEFT);
                }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * right and bottom give the sprite's bottom-right corner; with 117 and 103 from paint, the
     * 48x52 idle frame's top-left is at 69, 51.
     */
    private void drawPlayerSprite(boolean attacking, Graphics graphics, int right, int bottom) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (!attacking) {
            graphics.setClip(right - 48, bottom - 52, 48, 52);
            graphics.drawImage(this.playerImage, right - 48, bottom - 52, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setClip(right - 75, bottom - 52, 75, 52);
            // The player sheet's second frame starts 48 pixels in; shifting the image left by that
            // amount shows it inside the 75-wide clip.
            graphics.drawImage(this.playerImage, right - 75 - 48, bottom - 52, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void releaseImages() {
        // Clears assetsLoaded first so paint and keyPressed stop before the images become null;
        // the next loadImages call reloads them.
        this.assetsLoaded = false;
        this.playerImage = null;
        this.panelImage = null;
        this.backgroundImage = null;
        this.monsterImage = null;
        System.gc();
    }
}
