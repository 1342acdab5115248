/*
 * Shows a block of text, wrapped once in the constructor, a page at a time, with soft-key labels
 * at the bottom. computeLayout must run before the first paint; until then linesPerPage is 0 and
 * no text is drawn. UP and DOWN move firstLine by whole pages. The left soft key (-6) opens the
 * item screen, and the right soft key (-7) returns to returnScreen.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 状态信息页面。
 * <p>
 * 显示预先自动换行处理过的文字，可上下翻页；左软键打开物品界面，右软键返回。<p>
 */
public class StatusScreen extends FullCanvas {

    private int width = getWidth();
    private int height = getHeight();

    //文字相关数据
    public String lines[];
    public Font font;
    public int textWidth;
    public int textX = 4;
    public int startY;
    public int linesPerPage;
    public int firstLine;

    /**
     * 弹出窗口的返回界面
     */
    public javax.microedition.lcdui.Displayable returnScreen;

    /**
     * StatusScreen类的构造函数。
     *
     * @param text 要处理的文字。
     * @param returnScr 返回的显示类。
     */
    public StatusScreen(String text, Displayable returnScr) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        textWidth = width - 8;
        // textWidth leaves 4 px on each side, matching textX.
        lines = GameMidlet.wrapText(text, font, textWidth); // 处理文字以实现自动换行
        returnScreen = returnScr;
    }

    //覆盖
    public void paint(Graphics g) {
        //底色
        g.setColor(0x856E61);
        g.fillRect(0, 0, width, height);
        //文字
        int y;
        // 显示白色字体
        g.setColor(0xffffff);
        g.setFont(font);
        // 逐行显示当前页需要显示的文字
        y = startY;
        // Draws at most linesPerPage lines starting at firstLine, and stops early on the last
        // page.
        for (int i = firstLine, line = 0; line < linesPerPage && i < lines.length; i++, line++) {
            g.drawString(lines[i], textX, y, Graphics.LEFT | Graphics.TOP);
            y += font.getHeight() + 2;
        }

        //软键
        g.drawString("返回", width - 2, height - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString("使用物品", 2, height - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    //覆盖
    public void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    public void keyRepeated(int keyCode) {
        handleKey(keyCode);
    }

    /**
     * 处理键盘事件。
     *
     * @param keyCode 所按键的代码。
     */
    private void handleKey(int keyCode){

        // The left soft key releases the player's assets and opens a new item screen outside shop
        // mode. It does not return, so the repaint below still runs.
        if (keyCode == -6){//left softkey
            GameMidlet.player.releaseAssets();
	    GameMidlet.itemCanvas = new ItemCanvas(GameMidlet.player);
	    GameMidlet.itemCanvas.setShopMode(false);
            GameMidlet.display.setCurrent(GameMidlet.itemCanvas);
        }

        if (keyCode == -7) {
            GameMidlet.display.setCurrent(returnScreen);
            return;
        }

        int keyEvent = getGameAction(keyCode);
        switch (keyEvent) {  //上下翻页
        case FullCanvas.UP: //上翻键
            firstLine -= linesPerPage; //上翻一页
            if (firstLine < 0) {
                firstLine = 0;
            }
            break;
        case FullCanvas.DOWN:
            {
                // If the next page would start past the end, firstLine is restored, so DOWN on the
                // last page does nothing.
                int oldfirstLine = firstLine;
                //下翻一页，已到最后一页时保持不变
                firstLine += linesPerPage;
                if (firstLine >= lines.length) {
                    firstLine = oldfirstLine;
                }
                break;
            }
        default:
            break;
        }
        //重画界面
        repaint();
        serviceRepaints();
    }

    public void computeLayout() {
        // 计算每页行数，并留出两行空间
        int fontHeight = font.getHeight();
        // Example: height 208 and font height 12 give 206 / 14 = 14 lines, minus 2 for 12 per
        // page.
        linesPerPage = (height - 2) / (fontHeight + 2);
        linesPerPage -= 2;

        // 计算文字的起始纵坐标
        startY = (height - linesPerPage * (fontHeight + 2) + 2) / 2;
        startY -= fontHeight - 4;
        firstLine = 0;

    }

}
