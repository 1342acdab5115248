/*
 * Drives the game's front end as a small state machine held in state: a splash image with a
 * progress bar (1), an intro image (2), the main menu (3), scrolling help (4) and credits (5)
 * text, and full-screen ending (6) and prologue (7) text. loadStory loads the intro image and
 * wraps introText into storyLines, stepping loadProgress through setLoadProgress; reaching 100
 * schedules a timer task that moves to state 2. keyPressed advances between states, loads or
 * releases the menu images, and hands control to the game canvas for new, loaded or continued
 * games. paint draws whatever the current state needs. While a popup message is set, the next menu
 * key only dismisses it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主菜单类。
 * <p>
 * 继承了Canvas，依次显示启动图片与伪进度条、介绍图片和主菜单，并响应用户的选择。<p>
 * 进度条在加载帮助文字的过程中自增。<p>
 */

public class MenuScreen extends FullCanvas {

    /**
     * Set by loadResources once both menu images have loaded, and cleared by releaseResources;
     * while false, menu keys are ignored and loadResources will try again.
     */
    public boolean resourcesLoaded;

    /**
     * keyPressed treats the last index as quit and selects the other actions by fixed indexes 0 to
     * 5, so reordering these entries means updating those checks.
     */
    public String menuItems[] = {
        "继续游戏",
        "开始游戏",
        "读取进度",
        "存储进度",
        "帮助信息",
        "公司信息",
        "退出游戏"
    };

    /**
     * First visible menu index; paint starts drawing from it and UP stops at it. paint uses a top
     * margin of 17 px when it is 1, which hides the continue item, and 10 px when it is 0.
     */
    public int menuTop = 1;
    /**
     * Highlighted menu index, kept between menuTop and menuItems.length - 1 by the UP/DOWN
     * handling.
     */
    public int selectedItem = 1;

    public Image cursorImage;
    /**
     * The backup holds a second reference so that setLoadProgress(50) can point splashImage at the
     * same image again.
     */
    public Image splashImage, splashImageBackup;
    public Image introImage;
    /**
     * drawBackground shows different 16x16 cells of this image through clip rectangles.
     */
    public Image tileImage;

    // 基于游戏情节需要而设置的文字信息

    //游戏剧情概要及操作说明

    public String introText=
	"在上一集中慕容天得知了自己的身世，又前往虎狼山营救宰相的女儿。他能否顺利的完成任务？这期间又会发生什么精彩的故事呢？让我们和主角一起开始新的冒险吧！"
        + "\n在游戏中，使用方向键或2，4，6，8键控制主角移动，按通话键或5键确定，左软键返回主选单，右软键显示主角状态。"
	+ "\n "
	+ "\n[按右软键返回主选单]"
	+ "\n";

    //公司信息

    public String creditsText =
        "示例工作室制作。"
	+ "\n示范互动娱乐荣誉出品。"
	+ "\n客服电话："
	+ "\n000-00000000"
	+ "\n00000000000"
	+ "\nEmail："
	+ "\nsupport@studio.example"
	+ "\n网站："
	+ "\nwww.studio.example"
	+ "\n "
	+ "\n[按右软键返回主选单]";

    //结局和开场的剧情文字
    public String endingText =
	"冰莲和慕容天他们最后逃出地下迷宫了吗？两人之间的情缘会是怎样的结果呢？未来还将有哪些磨难在等待着他们呢？欲知后事如何，敬请期待《傲世奇侠传III》！";
    /**
     * prologueText is shown in state 7 after start game is chosen, and endingText in state 6; both
     * are re-wrapped to width - 4 on every paint.
     */
    public String prologueText =
	"少年慕容天学艺师成下山，一路历经磨难，终于来到京城宰相府，解开了自己的身世之谜。此后，又恰遇宰相女儿被劫。这一切的背后似乎正酝酿着一场大阴谋……";

    //所弹出的窗口的信息
    public String popupMessage;

    //文字相关数据
    public Font font;

    //帮助信息按行拆分后的文字
    public Vector storyLines;
    /**
     * scrollOffset is the y of the first help or credits line; each scroll step is one line pitch,
     * font height plus lineSpacing.
     */
    public int scrollOffset = 0, lineSpacing = 3;
    /**
     * Set on entering states 4 and 5. maxScroll is the starting offset, and minScroll goes
     * negative when the text is taller than the screen.
     */
    public int minScroll = 0, maxScroll = 0;

    /**
     * Captured once in the constructor; all layout uses these values.
     */
    public int width, height;

    /**
     * Percent from 0 to 100, drawn as the filled part of the bar in state 1.
     */
    public int loadProgress;

    // 1: 进度条，2: 介绍图片，3: 主菜单，4: 帮助信息，5: 公司信息，6: 结局文字，7: 开场文字
    public int state = 1;

    /**
     * Screen that the continue game item makes current after the menu images are released.
     */
    public Displayable gameScreen;

    /**
     * Reads the canvas size and loads the splash image; a load failure leaves both splash
     * references null instead of throwing.
     */
    public MenuScreen() {
        width = getWidth();
        height = getHeight();

        // 加载启动图片
        try {
            splashImage = Image.createImage("/i");
            splashImageBackup = splashImage;
        } catch (Exception e) {
            splashImage = null;
            splashImageBackup = null;
        }

        //全局文字设置
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        popupMessage = null;
    }

    /**
     * Dispatches on state. Keys in state 1 match no branch and are ignored. The menu and intro
     * branches return, while states 6 and 7 are handled by the plain ifs at the end.
     */
    public void keyPressed(int keyCode) {

        if (state == 2) {
            // The state is switched before loading so that the forced repaint already draws the
            // menu.
            state = 3; // 切换状态

            // 加载并绘制游戏所用的资源
            loadResources();
            repaint();
            serviceRepaints();

	    //释放启动图片占用的资源
	    introImage=null;
	    splashImage=null;
	    splashImageBackup=null;
	    // Nothing in this object refers to the intro or splash images after this; System.gc only
	    // requests a collection.
	    System.gc();	

            return;
        }

        if (state == 3) {
            // 资源未加载时不处理按键
            if (!resourcesLoaded)
                return;

            //有弹出窗口时要先处理弹出窗口
            if (popupMessage != null){
                // Any key dismisses a popup without acting on the key itself.
                popupMessage = null;
                repaint();
                serviceRepaints();
                return;
            }

            // Mapping to a game action lets both the arrow keys and the device's number-key
            // equivalents act as UP and DOWN.
            int keyEvent = getGameAction(keyCode);
            // 更改高亮菜单项
            if (keyEvent == FullCanvas.UP) {
                // Stops at menuTop, with no wrap-around.
                if (selectedItem > menuTop) selectedItem--;
                repaint();
                serviceRepaints();
            }
            else if (keyEvent == FullCanvas.DOWN) {
                // Stops at the last item.
                if (selectedItem < menuItems.length - 1) selectedItem++;
                repaint();
                serviceRepaints();
            }
            else if (keyEvent == FullCanvas.FIRE || keyCode == -6) { // the FIRE action is the 5-way center key press

                //退出游戏
                if (selectedItem == menuItems.length - 1){
                    GameMidlet.quit(true);
                }
                //帮助信息
                else if (selectedItem == 4){
                    // Help starts half a font height from the top. maxScroll equals that start, so
                    // UP can never move the text further down.
                    state = 4;
                    scrollOffset = font.getHeight() / 2;
                    maxScroll = scrollOffset;
                    // Example: height 208, font height 12, lineSpacing 3 and 20 lines give
                    // minScroll = 208 - 21 * 15 = -107. At that offset the last line's top sits
                    // two pitches above the bottom edge.
                    minScroll = height - (storyLines.size() + 1) * (font.getHeight() + lineSpacing);
                    repaint();
                    serviceRepaints();
                }
                //公司信息
                else if (selectedItem == 5){
                    state = 5;

                    // 首次进入时生成换行后的文字
                    if (aboutLines == null) {
                        // The credits text is wrapped only on the first visit and the cached lines
                        // are reused afterwards.
                        aboutLines = GameMidlet.wrapText(creditsText, font, width - 2);
                    }

                    scrollOffset = font.getHeight() / 2;
                    maxScroll = scrollOffset;
                    // Same bounds rule as help, using the cached credit lines.
                    minScroll = height - (aboutLines.length + 1) * (font.getHeight() + lineSpacing);
                    repaint();
                    serviceRepaints();
                }
                else if (selectedItem == 0) {

                    // 继续游戏
                    releaseResources();
                    GameMidlet.display.setCurrent(gameScreen);
                }
                //开始新游戏
                else if (selectedItem == 1){
                    // A new game first shows the prologue text; the next key press starts the game
                    // from the state 7 block.
                    state = 7;
                    repaint();
                    serviceRepaints();
                }
                //读取进度
		else if (selectedItem == 2) {
		    // loadGame reports whether a save existed. On success the player is put in map mode
		    // and its assets are loaded before it is shown.
		    if (GameMidlet.player.loadGame()){
			GameMidlet.player.mode = GameCanvas.MODE_MAP;
			releaseResources();
			GameMidlet.player.initAssets();
			GameMidlet.display.setCurrent(GameMidlet.player);
			// The save item checks gameStarted.
			GameMidlet.gameStarted = true;
		    }
		    else {
			// Stays in the popup until any key dismisses it.
			popupMessage = "没有已存储的游戏\n    按任意键返回";
			repaint();
			serviceRepaints();
		    }
                }
		//保存进度
                else if (selectedItem == 3){
                    // Saving is refused until a game has been started or loaded, since only those
                    // paths set gameStarted.
                    if (!GameMidlet.gameStarted) // 还没有开始游戏
                        popupMessage = "您现在还没有进行游戏\n    按任意键返回";
                    else
			{
			    // Saves first, then confirms; the repaint below shows whichever message was set.
			    GameMidlet.player.saveGame();
			    popupMessage = "游戏已保存\n    按任意键返回";
			    
			}
                    repaint();
                    serviceRepaints();
                }
            }
            // Without this return, choosing start game would set state 7 and fall into the state 7
            // block in the same key press, skipping the prologue.
            return;
        }
        else if (state == 4) {
            int keyEvent = getGameAction(keyCode);

            // -7 is the right soft key. It returns to the menu and leaves scrollOffset as is,
            // because entering help again resets it.
            if (keyCode == -7) {
                state = 3; // 切换回菜单
                repaint();
                serviceRepaints();
                return;
            }

            if (keyEvent == FullCanvas.DOWN) {
                // DOWN moves the text up by one pitch, clamped at minScroll.
                scrollOffset -= font.getHeight() + lineSpacing;
                if (scrollOffset < minScroll) scrollOffset = minScroll;
                repaint();
                serviceRepaints();
                return;
            }
            else if (keyEvent == FullCanvas.UP) {
                // UP moves the text down by one pitch, clamped at maxScroll.
                scrollOffset += font.getHeight() + lineSpacing;
                if (scrollOffset > maxScroll) scrollOffset = maxScroll;
                repaint();
                serviceRepaints();
                return;
            }
        }
        else if (state == 5 ) {
            // Same scrolling rules as help, applied to aboutLines.
            int keyEvent = getGameAction(keyCode);

            if (keyCode == -7) {
                state = 3; // 切换回菜单
                repaint();
                serviceRepaints();
                return;
            }

            if (keyEvent == FullCanvas.DOWN) {
                scrollOffset -= font.getHeight() + lineSpacing;
                if (scrollOffset < minScroll) scrollOffset = minScroll;
                repaint();
                serviceRepaints();
                return;
            }
            else if (keyEvent == FullCanvas.UP ) {
                scrollOffset += font.getHeight() + lineSpacing;
                if (scrollOffset > maxScroll) scrollOffset = maxScroll;
                repaint();
                serviceRepaints();
                return;
            }
        }

        // Any key after the ending text releases the player's assets, reloads the menu images and
        // resets the highlight to start game.
        if (state == 6) {
            GameMidlet.player.releaseAssets();
            loadResources();
            menuTop = 1;
            selectedItem = 1;
            state = 3;
            repaint();
            serviceRepaints();
        }
        //开始新游戏
        if (state == 7){
            // The state returns to 3 before the switch, so the menu is drawn when this canvas is
            // shown again.
            state = 3;
            releaseResources();
            GameMidlet.player.initAssets();
            GameMidlet.player.resetGame();
            GameMidlet.display.setCurrent(GameMidlet.player);
            GameMidlet.gameStarted = true;
        }// if
    }// keyPressed


    /**
     * The if/else chain covers states 1 to 5; states 6 and 7 are drawn by the separate if after
     * it.
     */
    public void paint(Graphics g) {
        int temp, temp2, temp3;
        if (state == 1) {
            int color = g.getColor();
            g.setColor(0xffffff);
            // White background behind the splash image.
            g.fillRect(0, 0, width, height);
            g.setColor(color);

            //显示启动图片
            temp = width / 2;
            temp2 = height / 3 + 20;
            // Centred horizontally, at a third of the screen height plus 20 px.
            g.drawImage(splashImage, temp, temp2, Graphics.HCENTER | Graphics.VCENTER);

            //显示进度条
            // temp是进度条的宽度
            temp2 = 10; // 10表示进度条的高度
            temp = width - 30; // 30表示两端留出不放进度条的空间
            // The bar top sits 15 px below the three-quarter mark of the screen, with 15 px
            // margins left and right.
            temp3 = height - height / 4 + 15;
            g.drawRect(15, temp3, temp, temp2);

            g.setColor(0, 0, 0);
            // The filled width is proportional; for example, width 176 and loadProgress 50 give
            // (176 - 30) * 50 / 100 = 73 px.
            temp = (width - 30) * loadProgress / 100;
            g.fillRect(15, temp3, temp, temp2);

            //恢复设置
            g.setColor(color);
        }
        // 显示介绍图片
        else if (state == 2) {
            temp = g.getColor();
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            g.setColor(temp);

            g.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        //显示主菜单
        else if (state == 3) {
            System.gc();

            g.setFont(font);

            //绘制背景
	    drawBackground(g);

            // x，y表示要显示的主菜单的字符串的坐标。
            int x = width / 2, y = 0;
            // Any menuTop other than 0 or 1 leaves the top margin at 0.
            if (menuTop == 1)
                y = 17;
            else if (menuTop == 0)
                y = 10;
            int startY = y;

            int stringHeight = font.getHeight();
            g.setColor(255, 255, 255); // 使用白色字体

            // 一个个显示菜单项
            for (int i = menuTop; i < menuItems.length; i++) {
                g.drawString(menuItems[i], x, y, Graphics.HCENTER | Graphics.TOP);
                y += stringHeight + 4; // 4为行距
            }

            // 光标的纵坐标为选中项的中线
            y = startY + (selectedItem - menuTop) * (stringHeight + 4) + stringHeight / 2;

            // 光标显示在选中文字的左侧
            x = (width - font.stringWidth(menuItems[selectedItem])) / 2 - 3;
            // Anchored RIGHT, so the cursor ends 3 px left of the centred text.
            g.drawImage(cursorImage, x, y, Graphics.RIGHT | Graphics.VCENTER);

            //如果要显示弹出窗口，就显示
            if (popupMessage != null){
                temp = 2;
                int xPos = temp;
                int yPos = temp;
                int stringWidth = width - temp * 2;
                Font tmpFont = g.getFont();

                // The popup fetches its own small system font and sets it on g; the menu font is
                // not restored afterwards.
                Font popupFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

                // Wrapped to the box width minus 2 px of padding on each side.
                String msgLines[] = GameMidlet.wrapText(popupMessage, popupFont, stringWidth - temp * 2);
                int stringHeight2 = (popupFont.getHeight() + 1) * msgLines.length;
                // The height is line count times (font height + 1) plus 3 px; for example, 2 lines
                // at font height 12 give 26 + 3 = 29.
                int rectHeight = stringHeight2 + temp + temp / 2;

                //底色
		g.setColor(0x856E61);
                // Filled first, then outlined in white with the same rectangle.
                g.fillRect(xPos, yPos, stringWidth, rectHeight);
                // 显示白色字体
                g.setColor(255, 255, 255);
                //小框框
                g.drawRect(xPos, yPos, stringWidth, rectHeight);

                g.setFont(popupFont);

                x = xPos + temp;
                y = yPos + temp;
                for (int i = 0; i < msgLines.length; i++) {
                    g.drawString(msgLines[i], x, y, Graphics.LEFT | Graphics.TOP);
                    y += popupFont.getHeight() + 1; // 行距为1像素
                }

            }
        }
        //帮助信息
        else if (state == 4) {
	    // 显示大背景
	    g.setColor(0x856E61);
	    g.fillRect(0, 0, width, height);

            g.setColor(255, 255, 255); // 使用白色字体
            g.setFont(font);
            // Every line is drawn at scrollOffset plus its index times the pitch; lines off the
            // screen are simply clipped by the canvas.
            int size = storyLines.size();
            int stringHeight = font.getHeight();
            for (int i = 0; i < size; i++) {
                g.drawString((String) storyLines.elementAt(i),
                             4, scrollOffset + i * (stringHeight + lineSpacing),
                             Graphics.LEFT | Graphics.TOP);
            }
        }
        //公司信息
        else if (state == 5) {
	    // 显示大背景
	    g.setColor(0x856E61);
	    g.fillRect(0, 0, width, height);


            // 显示白色字体
            g.setColor(255, 255, 255);
            g.setFont(font);

            int stringHeight = font.getHeight();
            int size = aboutLines.length;
            for (int i = 0; i < size; i++)
                g.drawString(aboutLines[i],
                             4, scrollOffset + i * (stringHeight + lineSpacing),
                             Graphics.LEFT | Graphics.TOP);

        }

        if (state == 6 || state == 7) {
            // 结局或开场的剧情文字，自动换行后全屏显示

            int margin = 5;
            // The text is wrapped again on every paint; nothing is cached.
            String lines[] = (state == 6)?
                GameMidlet.wrapText(endingText, font, width - 4):
                GameMidlet.wrapText(prologueText, font, width - 4);
            int stringHeight = font.getHeight();

            // 背景的位置以及宽高信息
            int xPos = 0, yPos = 0;
            int stringWidth = width, rectHeight = height;

            //底色
	    g.setColor(0x856E61);
            g.fillRect(xPos, yPos, stringWidth, rectHeight);

            // 显示白色的文字
            g.setColor(0xffffff);
	    g.setFont(font);


            // x，y表示文字的起始坐标。
            int x = 4;
            int y = margin;

            // 逐行显示文字
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], x, y + i * (stringHeight + lineSpacing), Graphics.LEFT | Graphics.TOP);
            }
        }
    }// paint

    /**
     * Runs the pseudo loading sequence and blocks its caller for at least one second. It loads the
     * intro image, sleeps between the 25 and 50 marks, wraps introText while nudging the bar, and
     * finally calls setLoadProgress(100), which moves to state 2.
     */
    public void loadStory() {
        try {
            // 加载介绍图片
            introImage = Image.createImage("/n");

            setLoadProgress(25);
            Thread.sleep(1000);
            setLoadProgress(50);

            // 帮助文字使用自动换行方式
            int x = 4, y = 10, stringWidth = width - x * 2;
            storyLines = new Vector(10, 5); // 初始大小为10, increment 5

            StringBuffer sb = new StringBuffer();

            char curChar;

            // loop through every character
            for(int i = 0; i < introText.length(); i++){
                curChar = introText.charAt(i);
                // finish current line?
                if (curChar == '\n'){
                    // change current line to a new line
                    storyLines.addElement(sb.toString());
                    // clear the current line
                    sb.delete(0, sb.length());
                    continue;
                }
                // if a new char is added, the length of the line would be longer than width,
                // then change to the next line
                if (font.stringWidth(sb.toString()) +
                    font.charWidth(curChar) > stringWidth) {
                    // change to the next line
                    storyLines.addElement(sb.toString());
                    // clear the current line
                    sb.delete(0, sb.length());
                    // Each wrap adds 2 percent, but never past 80; starting from 50, fifteen wraps
                    // reach 80 and later ones add nothing.
                    if (loadProgress < 80) {
                        setLoadProgress(loadProgress + 2);
                    }
                }
                // add the current char to the current line
                sb.append(curChar);

            }// for

            System.gc();

            setLoadProgress(100);
        } catch (Exception e) {
            introImage = null;
            cursorImage = null;
            storyLines = null;
            font = null;
        }// try
    }// loadStory

    /**
     * Stores the percentage and forces a synchronous repaint; values below 100 are stored as
     * given.
     */
    public void setLoadProgress(int progress) {
        // Values of 100 or more schedule the switch to state 2 on a new Timer thread after 500 ms.
        // That task also drops the splash image references, and ends its Timer's thread.
        if(progress >= 100) {
            loadProgress = 100;
            final Timer timer = new Timer();
            TimerTask animate = new TimerTask() {
                    private final MenuScreen menu = MenuScreen.this;
                public void run() {
                    timer.cancel();
                    GameMidlet.menuScreen.state = 2;
                    GameMidlet.menuScreen.repaint();
                    GameMidlet.menuScreen.serviceRepaints();

		    menu.splashImage=null;
		    menu.splashImageBackup=null;

		}// run
            }; // animate
            // The full bar stays on screen for 500 ms before state 2.
            timer.schedule(animate, 500);
        }// if
        else {
            loadProgress = progress;
            if(progress == 50) {
                splashImage = splashImageBackup;
            }// if
        }// else

        repaint();
        serviceRepaints();
    }// setLoadProgrss

    /**
     * Wrapped credits lines, null until the credits screen is first opened.
     */
    public String[] aboutLines;

    /**
     * Returns at once when the images are already loaded. If either image throws IOException,
     * resourcesLoaded stays false, so menu keys keep being ignored and a later call tries again.
     */
    public void loadResources() {
        if(resourcesLoaded)
            return;

        try {
            // 光标图片
            cursorImage = Image.createImage("/f");

            tileImage = Image.createImage("/j");


            resourcesLoaded = true;
        } catch (IOException e) {
        }
    }

    /**
     * The flag is cleared together with the images, so the menu ignores keys until loadResources
     * runs again.
     */
    public void releaseResources() {
        resourcesLoaded = false;
        cursorImage = null;
	tileImage = null;
        System.gc();
    }

    /**
     * 绘制菜单背景及四周的边框贴图
     */
    private void drawBackground(Graphics g) {
        // 显示大背景
        g.setColor(0x856E61);
        g.fillRect(0, 0, width, height);
        //保存设置
        int clipX=g.getClipX();
        int clipY=g.getClipY();
        int clipWidth=g.getClipWidth();
        int clipHeight=g.getClipHeight();
        // 显示小背景
        int x, y;
        // 上边
        y = 0;
        // Top edge: the image is drawn 16 px left of each clip, so every cell shows its second 16
        // px column.
        for (x = 0; x < width; x += 16) {
            g.setClip(x, y, 16, 16);
            g.drawImage(tileImage, x - 16, y, Graphics.TOP | Graphics.LEFT);
        }
        // 下边
        y = height;
        for (x = 0; x < width; x += 16) {
            g.setClip(x, y - 16, 16, 16);
            g.drawImage(tileImage, x - 16, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        // 左边
        x = 0;
        // Left and right edges shift the image up by 16 px, showing its second 16 px row.
        for (y = 0; y < height; y += 16) {
            g.setClip(x, y, 16, 16);
            g.drawImage(tileImage, x, y - 16, Graphics.TOP | Graphics.LEFT);
        }
        // 右边
        x = width;
        for (y = 0; y < height; y += 16) {
            g.setClip(x - 16, y, 16, 16);
            g.drawImage(tileImage, x, y - 16, Graphics.TOP | Graphics.RIGHT);
        }
        // 左上
        g.setClip(0, 0, 16, 16);
        g.drawImage(tileImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // 右上
        g.setClip(width - 16, 0, 16, 16);
        g.drawImage(tileImage, width, 0, Graphics.TOP | Graphics.RIGHT);
        // 左下
        g.setClip(0, height - 16, 16, 16);
        g.drawImage(tileImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        // 右下
        g.setClip(width - 16, height - 16, 16, 16);
        g.drawImage(tileImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
        //恢复设置
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }    
}
