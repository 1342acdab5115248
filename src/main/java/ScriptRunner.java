/*
 * Holds the game's script table and runs queued entries one at a time. The constructor reads the
 * table once. trigger looks up an id, expands composite entries of type 99 into their children and
 * queues the result with queueIndex at 0. executeCurrent runs the entry at queueIndex against
 * GameMidlet.player, the shared map grid and the display, then advances and clears the queue once
 * it passes the end, so callers check hasPending before each step. tileX and tileY record the cell
 * a trigger came from, and types 2 and 3 rewrite that cell.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class ScriptRunner {
    /**
     * Every parsed entry in file order; findEntry searches it linearly.
     */
    public Vector entries = new Vector(20, 10);
    public Vector queue;
    /**
     * -1 means nothing is pending; otherwise it is the index of the next entry to run.
     */
    public int queueIndex;
    public int tileX;
    public int tileY;
    private Timer textTimer;

    public ScriptRunner() {
        this.loadScript("/p");
        this.queueIndex = -1;
    }

    public void clearQueue() {
        if (this.queue != null && this.queue.size() > 0) {
            this.queue.removeAllElements();
        }

        this.queueIndex = -1;
    }

    public boolean hasPending() {
        // False for -1 or for an index past the end. executeCurrent must only be called after this
        // returns true.
        return this.queueIndex >= 0 && this.queueIndex < this.queue.size();
    }

    public void loadScript(String path) {
        TextResource reader = new TextResource(path);

        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // After trimming, blank lines and lines starting with # are skipped; every other line
            // becomes one ScriptEntry.
            if (line.length() != 0 && !line.startsWith("#")) {
                this.entries.addElement(new ScriptEntry(line));
            }
        }

        reader.close();
        // The run queue is created here, so it exists once the constructor returns.
        this.queue = new Vector(10, 5);
    }

    public void executeCurrent() {
        // Throws if no entry is pending; the callers shown check hasPending first.
        ScriptEntry entry = (ScriptEntry) this.queue.elementAt(this.queueIndex);
        int value = 0;
        switch (entry.type) {
            case 0:
                GameMidlet.player.loadMap(entry.argument);
                break;
            case 1:
                GameMidlet.player.message = entry.argument;
                GameMidlet.player.showDialog = true;
                break;
            case 2:
                // Takes the last four digits of the cell, and if their upper two are 41, keeps
                // only the last two: 4123 becomes 23, while 1523 stays 1523. The result goes both
                // to the player's stored tiles and to the live grid. Field 1 of the argument gives
                // the gold amount.
                value = GameCanvas.mapGrid[this.tileX][this.tileY] % 10000;
                if (value / 100 == 41) {
                    value %= 100;
                }

                GameMidlet.player.setTile(GameMidlet.player.mapId, this.tileX, this.tileY, value);
                GameCanvas.mapGrid[this.tileX][this.tileY] = value;
                value = GameCanvas.getCsvInt(entry.argument, 1);
                GameMidlet.player.gold += value;
                GameMidlet.player.message = "发现" + value + "两银子";
                GameMidlet.player.showDialog = true;
                break;
            case 3:
                value = GameCanvas.getCsvInt(entry.argument, 1);
                // Field 1 is the item id, which also indexes itemNames, and field 2 is the count.
                int count = GameCanvas.getCsvInt(entry.argument, 2);
                GameMidlet.player.addFlag(value, count);
                String itemName = ItemCanvas.itemNames[value];
                GameMidlet.player.message = "获得物品" + itemName + ".";
                GameMidlet.player.showDialog = true;
                value = GameCanvas.mapGrid[this.tileX][this.tileY] % 10000;
                if (value / 100 == 41) {
                    value %= 100;
                }

                GameMidlet.player.setTile(GameMidlet.player.mapId, this.tileX, this.tileY, value);
                GameCanvas.mapGrid[this.tileX][this.tileY] = value;
                break;
            case 4:
                GameMidlet.player.mode = 2;
                break;
            case 5:
                GameMidlet.player.releaseAssets();
                GameMidlet.itemCanvas = new ItemCanvas(GameMidlet.player);
                GameMidlet.itemCanvas.setShopMode(true);
                GameMidlet.display.setCurrent(GameMidlet.itemCanvas);
                break;
            case 6:
                GameMidlet.player.message = "大门紧闭.";
                GameMidlet.player.showDialog = true;
                break;
            case 7:
                // Only records the monster index and sets battlePending; no battle canvas is
                // touched here.
                GameMidlet.player.battleMonster = GameCanvas.getCsvInt(entry.argument, 1);
                GameMidlet.player.battlePending = true;
                break;
            case 8:
                // Field 1 picks the portrait icon and field 2 is the comma-separated text.
                GameMidlet.player.iconIndex = GameCanvas.getCsvInt(entry.argument, 1);
                GameMidlet.player.message = GameCanvas.extractField(entry.argument, 2, ',');
                GameMidlet.player.showDialog = true;
                GameMidlet.player.hasPortrait = true;
                break;
            case 12:
                GameMidlet.player.health = GameMidlet.player.getMaxHealth();
                GameMidlet.player.showMessage = "生命恢复";
                break;
            case 16:
                GameMidlet.player.showingText = true;
                GameMidlet.player.playerX = GameCanvas.getCsvInt(entry.argument, 1);
                GameMidlet.player.playerY = GameCanvas.getCsvInt(entry.argument, 2);
                GameMidlet.player.facing = GameCanvas.getCsvInt(entry.argument, 3);
                GameMidlet.player.updateView();
                // iState picks the text: 0 and 1 each have one, and any other value leaves
                // textContent unchanged. iState rises by one every time.
                switch (GameMidlet.player.iState) {
                    case 0:
                        GameMidlet.player.textContent = "在客栈歇息一宿，第二天早晨……";
                        break;
                    case 1:
                        GameMidlet.player.textContent = "冰莲突然发动机关，慕容天感到脚下震动……";
                }

                ++GameMidlet.player.iState;
                // Show the text for a while, then continue with the next queued entry
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (ScriptRunner.this.hasPending()) {
                            ScriptRunner.this.executeCurrent();
                        }

                        GameMidlet.player.showingText = false;
                        GameMidlet.player.textContent = null;
                        GameMidlet.player.repaint();
                        GameMidlet.player.serviceRepaints();
                    }
                };
                // One Timer serves every such entry, so no thread is left behind for each.
                if (this.textTimer == null) {
                    this.textTimer = new Timer();
                }
                this.textTimer.schedule(task, 2500L);
                break;
            case 17:
                GameMidlet.player.playerX = GameCanvas.getCsvInt(entry.argument, 1);
                GameMidlet.player.playerY = GameCanvas.getCsvInt(entry.argument, 2);
                GameMidlet.player.facing = GameCanvas.getCsvInt(entry.argument, 3);
                GameMidlet.player.updateView();
                break;
            case 97:
                // Returns to the menu screen in state 6 and marks the game as not started.
                GameMidlet.menuScreen.state = 6;
                GameMidlet.gameStarted = false;
                GameMidlet.player.releaseAssets();
                GameMidlet.menuScreen.loadResources();
                GameMidlet.display.setCurrent(GameMidlet.menuScreen);
                break;
            case 98:
                // '|'-separated records: map name, x, y, tile, persist flag
                int index = 1;

                // Reads records 1, 2, and so on until extractField returns null or an empty
                // string. A persist value of 1 saves the tile for the named map through setTile,
                // and the live grid changes only when that map is the current one.
                for (String record = GameCanvas.extractField(entry.argument, index, '|'); record != null && !record.equals(""); record = GameCanvas.extractField(entry.argument, index, '|')) {
                    String mapName = GameCanvas.extractField(record, 1, ',');
                    int mapIndex = GameMidlet.player.findMapIndex(mapName);
                    int x = GameCanvas.getCsvIntWithSep(record, 2, ',');
                    int y = GameCanvas.getCsvIntWithSep(record, 3, ',');
                    int tile = GameCanvas.getCsvIntWithSep(record, 4, ',');
                    int persist = GameCanvas.getCsvIntWithSep(record, 5, ',');
                    if (persist == 1) {
                        GameMidlet.player.setTile(mapIndex, x, y, tile);
                    }

                    if (mapIndex == GameMidlet.player.mapId) {
                        GameCanvas.mapGrid[x][y] = tile;
                    }

                    ++index;
                }
            // Type 98 falls through into these. They and any unknown type do nothing except let
            // the index advance.
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
        }

        // Moves to the next entry, and past the last one resets the queue to empty with index -1.
        ++this.queueIndex;
        if (this.queueIndex >= this.queue.size()) {
            this.clearQueue();
        }

    }

    /**
     * Records the source cell and queues the entry with the given id, returning true. If no entry
     * has that id, it returns false and leaves the queue alone. Entries are appended to whatever
     * is already queued, and queueIndex restarts at 0.
     */
    public boolean trigger(int scriptId, int x, int y) {
        this.tileX = x;
        this.tileY = y;
        ScriptEntry entry = this.findEntry(scriptId);
        if (entry != null) {
            if (entry.type == 99) {
                // Composite entry: its argument lists the ids of the entries to queue
                int index = 1;

                while (true) {
                    int childId;
                    // Child ids are read from field 1 onward until getCsvInt returns -1; ids with
                    // no matching entry are skipped.
                    if ((childId = GameCanvas.getCsvInt(entry.argument, index)) == -1) {
                        break;
                    }

                    ScriptEntry child = this.findEntry(childId);
                    if (child != null) {
                        if (child.type == 99) {
                            // Nested composites are expanded by recursion into the same queue.
                            this.trigger(child.id, x, y);
                        } else {
                            this.queue.addElement(child);
                        }
                    }

                    ++index;
                }
            } else {
                this.queue.addElement(entry);
            }

            this.queueIndex = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first match if ids repeat, or null when none matches.
     */
    public ScriptEntry findEntry(int scriptId) {
        int size = this.entries.size();

        for (int i = 0; i < size; ++i) {
            ScriptEntry entry = (ScriptEntry) this.entries.elementAt(i);
            if (entry.id == scriptId) {
                return entry;
            }
        }

        return null;
    }
}
