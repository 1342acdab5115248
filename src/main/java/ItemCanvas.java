/*
 * Full-screen list that shows either the shop catalog or the player's inventory, as chosen by
 * setShopMode. Below the list sit a panel with the wrapped description of the selected entry and a
 * bar with soft key labels. Inventory rows are read from the player's parallel cFlags and
 * cFlagCounts vectors, which hold item ids and counts; the ids index the static name, price and
 * description arrays. keyPressed moves a cursor through pages of visibleRows rows, buys or uses
 * the selected item, and sets a message that the next key press dismisses; each change is followed
 * by a repaint.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemCanvas extends FullCanvas {
  /**
   * Indexed by item id; itemPrices and itemDescriptions use the same ids, so the three arrays must
   * keep the same length and order.
   */
  static public String[] itemNames = new String[]{"",//must have element at index 0, for equip of 0
		  "止血草","金创药","人参果","还魂丹",
		  "金赤剑","木行剑","水灵剑","火云刀","土冥剑", "披风",
		  "藤甲","乌金甲","金鳞龙甲"};
  static public int[] itemPrices = new int[]{0, 50, 180, 300, 1500, 100, 200, 500, 1200, 10000, 200,300,1000,3000};
  private int topIndex = 1;//index 0 is the empty entry, so the list starts at 1
  /**
   * The selected entry is topIndex + cursorRow; cursorRow counts rows from the top of the visible
   * page.
   */
  private int cursorRow = 0;

	
  static public String[] itemDescriptions = new String[]{"",//must have element at index 0, for equip of 0
    "生命值+20。",
    "生命值+80。",
    "生命值+200",
    "生命值恢复到最大。",
    "混铁金钢打制而成。",
    "千年古木制造而成。",
    "传说中东海龙王三太子所用的宝剑。",
    "太上老君炼丹炉中打造的宝刀。",
    "传说中杀人最多的宝剑，此剑能使主人受诅咒。",
    "纯棉编织而成。",
    "百年古藤所制。",
    "昆仑山所产乌金打制而成。",
    "东海龙王的鳞制成的盔甲。"};
  private Font font;
  public final int listWidth;
  private int maxDescLines;
  public int screenWidth, screenHeight;
  public int listX, listY, listHeight;
  public int panelX, panelY;
  public int panelHeight;
  /**
   * When set, the back key returns to the battle canvas instead of resuming the player.
   */
  public boolean fromMenu = false;
  /**
   * A non-null message is drawn as a box over the list, and the next key press only clears it.
   */
  public String message;
  private int descX, descY;
  private int nameX;
  private int firstRowY;
  /** The number of full rows visible at one time. */
  private int visibleRows;
  private boolean shopMode;
  public ItemCanvas(Displayable previous) {
    screenWidth = getWidth();
    screenHeight = getHeight();
    listWidth = screenWidth - 5;
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int fh = font.getHeight();
    // The bottom area holds four text rows plus padding; the description panel is one row shorter
    // than that area, which leaves room for the soft key labels.
    int maxBottomHeight = 4*fh + 5;
    panelX = 2;
    panelY = screenHeight - maxBottomHeight;
    panelHeight = maxBottomHeight - fh - 1;
    listX = 2;
    listY = 2;
    listHeight = panelY-listY-2;
    maxDescLines = 3;
    visibleRows = listHeight / (fh + 1);
    nameX = listX + 1;
    // Rows are aligned to the bottom of the list box, with any leftover pixels above them: with
    // font height 12 and screen height 208, panelY is 155, listHeight 151, visibleRows 151/13 = 11
    // and firstRowY 2 + 151 - 143 = 10.
    firstRowY = listY + listHeight - visibleRows*(fh+1);

    descX = panelX + 1;
    descY = panelY + 1;
  }
  /**
   * Each switch between shop and inventory starts again at the first real entry.
   */
  public void setShopMode(boolean shop) {
	  shopMode = shop;
	  topIndex = 1;
	  cursorRow = 0;
  }

  public void paint(Graphics g) {
    int y;
    int x;

    int rh = font.getHeight();
    g.setFont(font);

    drawFrame(g);
    x = 0;
    y = 0;

    // cFlags keeps a placeholder at index 0, so size() > 1 means at least one real item.
    if (shopMode || GameMidlet.player.cFlags.size() > 1) {
        g.setColor(0x00ff00);
        // The highlight is drawn before the text, so the names stay on top of it.
        y = firstRowY + (rh+1)*cursorRow;
        g.fillRect(listX, y, listWidth, rh);
    }
    y = firstRowY;

    g.setColor(0xffffff);
    int sz;

    if (shopMode) {
    	sz = itemNames.length;
        for (int row = 0; row < visibleRows && topIndex + row < sz; row++) {
            g.drawString(itemNames[topIndex + row], nameX, y, Graphics.LEFT | Graphics.TOP);
            int price = itemPrices[topIndex + row];
            x = listX + listWidth-1;
            g.drawString("" + price + "\u4e24", x, y, Graphics.RIGHT | Graphics.TOP);
            y += rh + 1;
        }
    	//draw desc in description area.
        String[] desc = GameMidlet.wrapText(itemDescriptions[topIndex + cursorRow], font, listWidth-2);
        int descN = desc.length;
        y = descY;
        int row = 0;
        // At most maxDescLines wrapped lines fit in the panel; longer descriptions are cut off.
        while (row < maxDescLines && row < descN) {
          g.drawString(desc[row], descX, y, Graphics.LEFT | Graphics.TOP);
          y += rh+1;
          row++;
        }
    } else {
        Vector ids = GameMidlet.player.cFlags;
        Vector counts = GameMidlet.player.cFlagCounts;
        sz = ids.size();
        int ni;
        for (int row = 0; row < visibleRows && topIndex + row < sz; row++) {
          // Inventory rows hold an item id in cFlags and a count in cFlagCounts at the same index,
          // so both Vectors must stay aligned.
          ni = ((Integer) ids.elementAt(topIndex + row)).intValue();
          g.drawString(itemNames[ni], nameX, y, Graphics.LEFT | Graphics.TOP);
          int count = ((Integer) counts.elementAt(topIndex + row)).intValue();
          x = listX + listWidth-1;
          g.drawString("" + count + "\u4e2a", x, y, Graphics.RIGHT | Graphics.TOP);
          y += rh + 1;
        }
        if (sz > 1) {
        	//draw desc in description area.
            ni = ((Integer) ids.elementAt(topIndex + cursorRow)).intValue();
            String[] desc = GameMidlet.wrapText(itemDescriptions[ni], font, listWidth-2);
            int descN = desc.length;
            y = descY;
            int row = 0;
            while (row < maxDescLines && row < descN) {
              g.drawString(desc[row], descX, y, Graphics.LEFT | Graphics.TOP);
              y += rh+1;
              row++;
            }
        }
    }
    if (message != null) {
      y = screenHeight/2 - rh - 1;
      x = 5;
      int h = 3 + rh*2;
      int w = screenWidth - x*2;
      g.setColor(0xffffff);
      g.fillRect(x, y, w, h);

      g.setColor(0);
      g.drawRect(x, y, w, h);
      g.drawString(message, x+1, y+1, Graphics.LEFT | Graphics.TOP);
      g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", x+1, y+1+rh, Graphics.LEFT | Graphics.TOP);
    }
    g.setColor(0xffffff);
    g.drawString("\u8fd4\u56de", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    if (shopMode) {
        g.drawString("\u8d2d\u4e70", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        x = screenWidth / 2;
        y = screenHeight-2;
    	g.drawString(GameMidlet.player.gold + "\u4e24\u94f6\u5b50", x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }else {
        g.drawString("\u4f7f\u7528", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  public void keyPressed(int keyCode) {
    int ni;

    // Any key, soft keys included, only dismisses the current message.
    if (message != null) {
      message = null;
      repaint();
      serviceRepaints();
      return;
    }
    if (keyCode == -7) { // right soft key: back
    	if (fromMenu)
    		GameMidlet.battleCanvas.returnFromMenu();
    	else if (shopMode) {
    		GameMidlet.player.resume();
    	}else
            GameMidlet.player.resume();
    	return;
    }
    if (keyCode == -6) { // left soft key: buy or use
        // In shop mode this index is a catalog item id; in inventory mode it is a position in
        // cFlags.
        int itemIndex = topIndex + cursorRow;
    	if (shopMode) {
    		if (GameMidlet.player.gold >= itemPrices[itemIndex]) {
    			GameMidlet.player.gold -= itemPrices[itemIndex];
    			// A purchase needs the full price; the gold is deducted and the item is added with
    			// a count of one.
    			GameMidlet.player.addFlag(itemIndex, 1);
    			message = "\u8d2d\u5165" + itemNames[itemIndex];
    		}else
    			message = "没有足够的金钱";
    	}else {
            if (GameMidlet.player.cFlags.size() > 1) {
              ni = ((Integer) GameMidlet.player.cFlags.elementAt(itemIndex)).intValue();
              // Item ids 1 to 4 restore health, 5 to 9 are weapons and 10 to 13 armor; health
              // gains are capped at getMaxHealth.
              if (ni < 5) { //recover items
                int maxHealth = GameMidlet.player.getMaxHealth();
                if (ni < 5) {
                  if (ni == 1) {
                    GameMidlet.player.health += 20;
                  }else if (ni == 2) {
                    GameMidlet.player.health += 80;
                  }else if (ni == 3) {
                    GameMidlet.player.health += 200;
                  }else if (ni == 4) {
                    //fill health
                    GameMidlet.player.health = maxHealth;
                  }
                  if (GameMidlet.player.health > maxHealth)
                    GameMidlet.player.health = maxHealth;
                  message = "生命值增加";
                }
              }else if (ni < 10) {//weapon
                int last = GameMidlet.player.weaponId;
                GameMidlet.player.weaponId = ni;
                // The previously equipped weapon goes back into the inventory before the new one
                // is taken out below.
                GameMidlet.player.addFlag(last, 1);
                message = "装备" + itemNames[ni];
              }else if (ni < 14) {//armor
                int last = GameMidlet.player.armorId;
                GameMidlet.player.armorId = ni;
                GameMidlet.player.addFlag(last, 1);
                message = "装备" + itemNames[ni];
              }
              // One unit of the selected id is taken out whether it was used or equipped.
              GameMidlet.player.consumeFlag(ni, 1);
              // If the list now ends at the selected index, the cursor steps back one row. From
              // the top row it pages back a whole page, and it never goes above the first entry.
              if (itemIndex == GameMidlet.player.cFlags.size()) { //move up cursor
            	  cursorRow--;
                  if (cursorRow < 0) {
                    cursorRow = visibleRows-1;
                    topIndex -= visibleRows;
                    if (topIndex < 1) {
                      topIndex = 1;
                      cursorRow = 0;
                    }
                  }
              }
            }else
              message = "没有物品可以使用";
    	}
      repaint();
      serviceRepaints();
      return;
    }
    int action = getGameAction(keyCode);
    boolean needPaint = false;
    int sz;
    if (action == Canvas.UP) {    	
        // On the first page the cursor stops at row 0; on later pages, moving up from row 0 shows
        // the previous page with its bottom row selected.
        if (topIndex == 1) {//first page
            cursorRow--;
            if (cursorRow < 0)
              cursorRow = 0;
        }else {
            cursorRow--;
            if (cursorRow < 0) {
              cursorRow = visibleRows-1;
              topIndex -= visibleRows;
            }
        }
        needPaint = true;
    }else if (action == Canvas.DOWN) {
        // When the last entry is already on the page, the cursor moves down but stays on the last
        // existing entry; otherwise leaving the bottom row turns to the next page at row 0. With
        // 14 catalog slots and 11 rows, the second page starts at 12 and only rows 0 and 1 are
        // reachable.
        if (shopMode && topIndex + visibleRows >= itemNames.length) {//at bottom
        	cursorRow++;
        	sz = itemNames.length;
        	if (topIndex + cursorRow == sz)
        		cursorRow--;
        }else if (!shopMode && topIndex + visibleRows >= GameMidlet.player.cFlags.size()) {//at bottom
            cursorRow++;
            sz = GameMidlet.player.cFlags.size();
            if (topIndex + cursorRow >= sz)//no more items
              cursorRow--;
        }else {
            cursorRow++;
            if (cursorRow == visibleRows) {
              cursorRow = 0;
              topIndex += visibleRows;
            }
        }
        needPaint = true;
    }

    if (needPaint) {
      repaint();
      serviceRepaints();
    }
  }

  /**
   * Fills the background and outlines the description panel and the list box, both listWidth wide.
   */
  private void drawFrame(Graphics g) {
    g.setColor(0x856e61);
    g.fillRect(0, 0, screenWidth, screenHeight);

    g.setColor(0xffffff);
    g.drawRoundRect(panelX, panelY, listWidth, panelHeight, 1, 1);//desc
    g.drawRoundRect(listX, listY, listWidth, listHeight, 1, 1);//items
  }
}
