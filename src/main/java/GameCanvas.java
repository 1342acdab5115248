/*
 * Runs the overhead map screen of a tile game. It loads grid files into mapGrid, keeps a camera
 * window around the player, draws tiles, the player arrow and dialog or message boxes, and turns
 * key presses into movement, script triggers and battle hand-offs. Each grid cell packs a base
 * tile, an overlay tile and a trigger type, and paint, canMoveTo and the FIRE handler decode it
 * the same way. Player stats, items, flags and tile changes live here and are written to and read
 * back from five save records. initAssets must succeed before paint or keys do anything;
 * releaseAssets drops the images before a battle and resume loads them again.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

    /**
     * The only mode value paint and handleKey act on; while mode is still 0 the map is neither
     * drawn nor walked.
     */
    final static int MODE_MAP=1;

    /**
     * Shared scratch list filled by splitCsv and read by getTokenString and getTokenInt; every
     * splitCsv call overwrites it.
     */
    public static Vector splitCsvValues=new Vector(1);
    public static int tileSize=16;
    public static int mapWidth,mapHeight;
    /**
     * Indexed [x][y]. Each cell is trigger*10000 + overlay*100 + base, so 30512 decodes to trigger
     * 3, overlay 5 and base tile 12.
     */
    public static int mapGrid[][];

    /**
     * Camera state computed by loadMapGrid and updateView: viewX and viewY are the top-left grid
     * cell drawn, and offsetX and offsetY are pixel shifts used when the view is clamped to the
     * right or bottom edge.
     */
    public int mode,screenWidth,screenHeight,viewCols,halfViewCols,leftLimit,rightLimit;
    public int topLimit,bottomLimit,viewRows,halfViewRows,viewX,offsetX,viewY,offsetY;
    /**
     * facing holds 0 to 7, two values per direction (down 0/1, left 2/3, right 4/5, up 6/7), and
     * doubles as the arrow column drawn by drawArrow.
     */
    public int playerX,playerY,facing;
    public javax.microedition.lcdui.Image screenBuffer;
    public javax.microedition.lcdui.Graphics graphicsBuffer;
    public String message;
    public String[] wrapedMessage;
    public boolean showDialog,hasPortrait;
    public int iconIndex;
    public Font font;
    public int messageScroll;
    public String playerName="慕容天";
    
    public int health,iMP,iExp,gold;

    /**
     * The five tables hold one entry per level and are read at getLevel()-1, so their 12 entries
     * cap the level at 12.
     */
    public int expTable[]={200,500,1250,2600,4800,6200,8000,10000,13000,16000,25000,46000};
    public int hpTable[]={30,50,85,145,200,290,380,460,550,630,700,760};
    public int mpTable[]={30,50,85,145,200,290,380,460,550,630,700,760};
    public int attackTable[]={25,35,50,70,83,95,115,151,175,213,237,259};
    public int defenseTable[]={18,25,35,45,56,60,70,88,105,128,142,159};
    public int weaponId,armorId;
    
    /**
     * cFlags and cFlagCounts are parallel lists kept aligned by index; index 0 holds a placeholder
     * 0 in both, which saveGame skips.
     */
    public Vector cItems;
    public Vector cFlags,cFlagCounts;
    
    public int mapId;
    public String mapName;
    /**
     * A map's position in this array is its mapId, the number stored in TileChange entries and the
     * save file.
     */
    public String mapFiles[]=new String[]{
    		"Map1","Map2","Map3","Map4","Map5","Map6","Map7",
    		"Map8","Map9","Map10","Map11","Map12","Map13"
    	};
    
    /**
     * TileChange entries that override cells of any map; loadMapGrid reapplies the ones for the
     * loaded map every time a grid is read.
     */
    public Vector vTiles;
    // 战斗相关
    public int battleMonster;
    /**
     * Set elsewhere to ask for a battle; handleKey acts on it after a FIRE press in a dialog or
     * after any map key.
     */
    public boolean battlePending;
    public String showMessage;
    // One Timer clears showMessage 1.5 s after its last paint; messageTask is that pending task.
    private Timer messageTimer;
    private TimerTask messageTask;
    public Image imgTiles, imgIcons;
    public boolean showingText;
    public String textContent;
    
    /**
     * Both flag lists start with their index-0 placeholder, and mapId stays -1 until loadMap runs.
     */
    public GameCanvas() {
        mode=0;
		screenWidth=getWidth();
		screenHeight=getHeight();
		vTiles=new Vector(8);
		screenBuffer=null;graphicsBuffer=null;message=null;wrapedMessage=null;
		showDialog=false;
		
        font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        cItems=new Vector(1);
        cFlags=new Vector(1);cFlags.addElement(new Integer(0));
        cFlagCounts=new Vector(1);cFlagCounts.addElement(new Integer(0));
        mapId=-1;
    	assetsLoaded=false;
    }
    public static String getTokenString(int aIndex)
    {
    	// 返回索引处的字符串
        if (aIndex<0)
            return "";

        // Out-of-range indexes give an empty string, so getTokenInt turns them into -1.
        if (aIndex>=GameCanvas.splitCsvValues.size())
            return "";

        return (String) GameCanvas.splitCsvValues.elementAt(aIndex);
    }

    public static int getTokenInt(int aIndex)
    {
    	// 返回索引处的Int类型
        try{
            // Any parse failure, including an empty or missing token, yields -1, so a real -1
            // field cannot be told apart from a bad one.
            return Integer.parseInt(GameCanvas.getTokenString(aIndex).trim());
        }catch(Exception e){
            return -1;
        }
    }

    public static String getCsvField(String aString,int aIndex)
    {
    	// Fields are counted from 1, for example field 2 of "10,20,30" is "20".
    	return extractField(aString,aIndex,',');
    }
    public static int getCsvInt(String aString,int aIndex)
    {
    	try{
            // Returns -1 for a missing, empty or non-numeric field; loadGame relies on this to
            // stop its item and flag loops.
            return Integer.parseInt(getCsvField(aString,aIndex).trim());
        }catch(Exception e){
            return -1;
        }
    }
    public static int getCsvIntWithSep(String aString,int aIndex,char aSep)
    {
    	try{
            return Integer.parseInt(extractField(aString,aIndex,aSep).trim());
        }catch(Exception e){
            return -1;
        }
	}

    // 返回第aIndex个字段（从1开始）
    public static String extractField(String aString,int aIndex,char aSep)
    {
        // Walks the separators one at a time; seperatorCounter is the 1-based number of the field
        // that starts after lastSeperatorIndex.
        int lastSeperatorIndex=-1;
        int currentSeperatorIndex;
        String mapToken;

        int seperatorCounter=1;

        do{
            currentSeperatorIndex=aString.indexOf(aSep,lastSeperatorIndex+1);

            // Because the counter starts at 1 and only grows, an aIndex of 0 or below never
            // matches and the loop ends by returning an empty string.
            if (aIndex==seperatorCounter){
                if (currentSeperatorIndex!=-1){
                    mapToken=aString.substring(lastSeperatorIndex+1,currentSeperatorIndex);
                }else{
                    // The last field runs to the end of the string, so
                    // extractField("10,20,30",3,',') returns "30".
                    mapToken=aString.substring(lastSeperatorIndex+1,aString.length());
                }
                return mapToken;
            }

            // Asking past the last field, such as field 4 of "10,20,30", returns an empty string.
            if (currentSeperatorIndex==-1)
                return "";

            seperatorCounter++;

            lastSeperatorIndex=currentSeperatorIndex;
        }while (true);
    }


    // 拆分字符串到splitCsvValues，返回字段数
    public static int splitCsv(String aString, char aSep)
    {
        // Cleared first so that tokens from an earlier line never remain.
        GameCanvas.splitCsvValues.removeAllElements();

        int index=0;
        int lastSeperatorIndex=-1;

        // Empty fields are kept: "a,,b" gives "a", "" and "b" and returns 3, and an empty input
        // gives one empty token and returns 1.
        do{
            index++;
            int currentSeperatorIndex=aString.indexOf(aSep,lastSeperatorIndex+1);

            if (currentSeperatorIndex==-1){
                GameCanvas.splitCsvValues.addElement(aString.substring(lastSeperatorIndex+1,aString.length()));
                break;
            }

            GameCanvas.splitCsvValues.addElement(aString.substring(lastSeperatorIndex+1,currentSeperatorIndex));
            lastSeperatorIndex=currentSeperatorIndex;

        }while (true);

        return index;
    }
    
	public boolean assetsLoaded;
    
    public void initAssets(){
    	// Guards against reloading. If an image fails to load, the flag stays false and paint and
    	// key handling do nothing.
    	if (assetsLoaded) return;
		// 初始化双缓冲屏幕
        screenWidth=getWidth();screenHeight=getHeight();
    	// The off-screen buffer is recreated on each load at the current screen size, and the map
    	// is drawn into it before being copied to the screen.
    	screenBuffer=Image.createImage(screenWidth,screenHeight);
		graphicsBuffer=screenBuffer.getGraphics();
		
        try{
            // The tile sheet is laid out 13 tiles per row, as drawTile expects.
            imgTiles=Image.createImage("/h");
            imgIcons=Image.createImage("/b");
        	assetsLoaded=true;
        }catch(Throwable e){
        }
        System.gc();
    }
	
    public void paint(Graphics g) {
    	if (!assetsLoaded) return;
    	// Full-screen text mode paints a black screen with a white box sized to its wrapped lines
    	// and skips the map and dialogs.
    	if (showingText) {
    		g.setColor(0);
    		g.fillRect(0, 0, screenWidth, screenHeight);
    		if (textContent != null) {
    			g.setColor(0xFFFFFF);
    			String[] fullLines = GameMidlet.wrapText(textContent, font,
    					(screenWidth - 8));
    			int boxX, boxY, boxWidth, boxHeight, textY;
    			boxWidth = screenWidth - 4;
    			// Box height grows with the line count, for example a 12-pixel font and 2 lines
    			// give (12+4)*2-2 = 30 pixels.
    			boxHeight = (font.getHeight() + 4) * fullLines.length - 2;
    			boxX = 2;
    			boxY = screenHeight - boxHeight - 2;
    			g.setColor(0xFFFFFF);
    			g.fillRect(boxX, boxY, boxWidth, boxHeight);
    			g.setColor(0);
    			g.drawRect(boxX, boxY, boxWidth, boxHeight);
    			textY = boxY + 1;
    			g.setFont(font);
    			for (int k = 0; k < fullLines.length; k++) {
    				g.drawString(fullLines[k], boxX + 2, textY,
    						Graphics.TOP | Graphics.LEFT);
    				textY += font.getHeight() + 2;
    			}
    		}
    		return;
    	}
        if (mode==MODE_MAP){
        	int temp1,temp2,tmpx,tmpy;
        	// Every visible cell is drawn as its base tile and then, if non-zero, its overlay tile
        	// on top; updateView keeps viewX+x and viewY+y inside the grid window.
        	for(int x=0;x<viewCols;x++){
        		for(int y=0;y<viewRows;y++){
        			temp1=mapGrid[viewX+x][viewY+y];
        			// temp2 is the base tile (value mod 100) and temp1 the overlay ((value mod
        			// 10000)/100); the trigger part is ignored when drawing.
        			temp2=temp1%100;
                    temp1=temp1%10000/100;
                    tmpx=offsetX+x*tileSize;tmpy=offsetY+y*tileSize;
        			drawTile(temp2,graphicsBuffer,tmpx,tmpy,Graphics.TOP|Graphics.LEFT);
        			if (temp1>0)
        				drawTile(temp1,graphicsBuffer,tmpx,tmpy,Graphics.TOP|Graphics.LEFT);
        		}
        	}
        	// The arrow is placed at the player's cell relative to the view origin, plus the clamp
        	// offsets.
        	drawArrow(facing,graphicsBuffer,offsetX+(playerX-viewX)*tileSize,offsetY+(playerY-viewY)*tileSize);
        	g.drawImage(screenBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
        }
        // Dialog and message boxes are drawn straight onto g on top of the copied buffer, so they
        // never stay in screenBuffer.
        if (showDialog){
        	// Wrapping is done once per message and cached in wrapedMessage; handleKey clears it
        	// when the dialog closes so the next message is wrapped again.
        	if (wrapedMessage==null) {
            	if (hasPortrait) {
            		// A portrait takes one tile width from the text, for example 176-8-16 = 152
            		// pixels instead of 168.
            		wrapedMessage=GameMidlet.wrapText(message,font,screenWidth-8-tileSize);
            	}
            	else {
            		wrapedMessage=GameMidlet.wrapText(message,font,screenWidth-8);
            	}
            	messageScroll=0;
            }
        	int boxX, boxY, boxWidth, boxHeight, textY,textX;
            boxWidth=screenWidth-4;
            // The dialog box is always three lines tall, and handleKey scrolls it in steps of
            // three to match.
            boxHeight=font.getHeight()*3+4+2;
            boxX=2;
        	boxY=screenHeight-boxHeight-2;
        	g.setColor(0xFFFFFF);
        	g.fillRect(boxX, boxY, boxWidth, boxHeight);
          	g.setColor(0);
          	g.drawRect(boxX, boxY, boxWidth, boxHeight);

          	textY=boxY+1;
          	textX=boxX+2;
        	if (hasPortrait) {
        		drawTile(iconIndex,g,boxX+1,boxY+1,Graphics.TOP|Graphics.LEFT);
        		// The portrait is two tiles stacked: iconIndex and the tile one sheet row below
        		// it, since the sheet has 13 tiles per row.
        		drawTile(iconIndex+13,g,boxX+1,boxY+1+tileSize,Graphics.TOP|Graphics.LEFT);
          		textX+=tileSize+2;
              }
            g.setFont(font);
            // Shows lines messageScroll to messageScroll+2, stopping early at the end of the
            // message.
            for(int iLn=messageScroll,iEnd=messageScroll+3;iLn<wrapedMessage.length&&iLn<iEnd;){
            	g.drawString(wrapedMessage[iLn++],textX,textY,Graphics.TOP|Graphics.LEFT);
            	textY+=font.getHeight()+2;
            }
        }else if (showMessage!=null){
        	String fullLines[];
        	fullLines=GameMidlet.wrapText(showMessage,font,screenWidth-8);
    		int boxX, boxY, boxWidth, boxHeight, textY;
    		boxWidth=screenWidth-4;
    		// Uses the same height rule as the full-screen text box, one line height plus four
    		// pixels per wrapped line.
    		boxHeight=(font.getHeight()+4)*fullLines.length-2;
            boxX=2;
            boxY=screenHeight-boxHeight-2;
            g.setColor(0xFFFFFF);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            g.setColor(0);
            g.drawRect(boxX, boxY, boxWidth, boxHeight);
          	textY=boxY+1;
            g.setFont(font);
            for(int k=0;k<fullLines.length;k++){
            	g.drawString(fullLines[k],boxX+2,textY,Graphics.TOP|Graphics.LEFT);
                textY+=font.getHeight()+2;
            }
            //auto cancel message
        	TimerTask task=new TimerTask(){  
        		private final GameCanvas canvas=GameCanvas.this;
                public void run(){  
        			canvas.showMessage=null;
        			canvas.repaint();
        			canvas.serviceRepaints();
        		}
        	};
        	if (messageTimer==null) messageTimer=new Timer();
        	// Every repaint that shows the message cancels the previous task before scheduling a
        	// new one.
        	if (messageTask!=null) messageTask.cancel();
        	messageTask=task;
         	messageTimer.schedule(task,1500l);
        }
    }
    public void keyPressed(int iKeyCode) {
    	if (!assetsLoaded)return;
    	handleKey(iKeyCode);              
    }
    public void keyRepeated(int iKeyCode) {
    	if (!assetsLoaded) return;
    	handleKey(iKeyCode);
    }
    public void handleKey(int keyCode){
		// Full-screen text mode ignores all keys here.
		if (showingText) return;
		// Any key while a timed message is visible only dismisses it.
		if (showMessage != null) {
			showMessage = null;
			repaint();
			serviceRepaints();
			return;
		}
    	
        try{
        	int key=this.getGameAction(keyCode);
        	// Raw key codes -6 and -7 are checked before game actions and open the menu or the
        	// status screen.
        	if (keyCode==-6){
        		GameMidlet.menuScreen.gameScreen=this;
        		GameMidlet.menuScreen.selectedItem=0;
        		GameMidlet.menuScreen.menuTop=0;
        		GameMidlet.menuScreen.loadResources();
        		GameMidlet.display.setCurrent(GameMidlet.menuScreen);
        	}else if (keyCode==-7){//显示状态信息
        		// StatusScreen gets the text built by getStatusText and lays it out before it is
        		// shown.
        		String status=getStatusText();
        		StatusScreen scr=new StatusScreen(status,this);
        		scr.computeLayout();
        		GameMidlet.display.setCurrent(scr);
        	}else{
        		if (showDialog){
	        		if (key==Canvas.FIRE){
	                    // Each FIRE advances three lines. With 7 wrapped lines, messageScroll goes
	                    // 0, 3, 6, then 9, which is at least 7 and closes the dialog.
	                    messageScroll+=3;
	                    if (messageScroll>=wrapedMessage.length){
	                        showDialog=false;
	                        hasPortrait=false;
	                        wrapedMessage=null;
	                        // A script step waiting behind the dialog runs once the dialog is
	                        // closed.
	                        if (GameMidlet.scriptRunner.hasPending()) {
	                        	GameMidlet.scriptRunner.executeCurrent();
	                        }
	                    }
	                	// This check follows every FIRE press in a dialog, whether or not the
	                	// dialog just closed.
	                	if (battlePending){
	                		battlePending=false;
	                		releaseAssets();
	                		// The battle starts with the script runner's tile position and the
	                		// current mapId.
	                		GameMidlet.battleCanvas.startBattle(battleMonster,mapId,GameMidlet.scriptRunner.tileX,GameMidlet.scriptRunner.tileY);
	                		GameMidlet.display.setCurrent(GameMidlet.battleCanvas);
	                	}else{
		                    repaint();
		                    serviceRepaints();
	                	}
	        		}
	        	}else{
	        		if (mode==MODE_MAP){
			            if (key==Canvas.UP){
			            	// Each press in a direction flips between its two facing values, so
			            	// the arrow frame changes even when the step is blocked.
			            	facing=(facing==6?7:6);
			            	// Bounds are checked before canMoveTo because canMoveTo reads mapGrid
			            	// without checking them.
			            	if (playerY>0&&canMoveTo(playerX,playerY-1)){
			                    playerY--;
	                            updateView();
			                }
			            }else if (key==Canvas.DOWN){
			            	facing=(facing==0?1:0);
			            	if (playerY<mapHeight-1&&canMoveTo(playerX,playerY+1)){
			                    playerY++;
	                            updateView();
			                }
			            }else if (key==Canvas.LEFT){
			            	facing=(facing==2?3:2);
			            	if (playerX>0&&canMoveTo(playerX-1,playerY)){
			                    playerX--;
	                            updateView();
			                }
			            }else if (key==Canvas.RIGHT){
			            	facing=(facing==4?5:4);
			            	if (playerX<mapWidth-1&&canMoveTo(playerX+1,playerY)){
			                    playerX++;
	                            updateView();
			                }
			            }else if (key==Canvas.FIRE){
			            	// FIRE looks at the cell in front of the player; both facing values of
			            	// a pair give the same direction.
			            	int x=playerX,y=playerY;
				           	if (facing==6||facing==7){
					        	y--;
					        }else if(facing==0||facing==1){
					        	y++;
					        }else if (facing==2||facing==3){
					        	x--;
					        }else if (facing==4||facing==5){
					        	x++;
					        }
					        if (x>=0&&x<mapWidth&&y>=0&&y<mapHeight){
					        	// Only the trigger part of the cell, value/10000, decides whether
					        	// a script fires.
					        	int iType=mapGrid[x][y]/10000;
					        	if (iType!=0){
					        		GameMidlet.scriptRunner.trigger(iType,x,y);
					        	}
					        }
			            }
			            // Deferred world actions run after any trigger fired by this key, before a
			            // pending battle is acted upon.
			            if (GameMidlet.scriptRunner.hasPending()) {
				        	GameMidlet.scriptRunner.executeCurrent();
				        }
	
		                // A pending battle frees the map images and hands the display to the battle
		                // screen; assets are loaded again through resume.
		                if (battlePending){
	                		battlePending=false;
	                		releaseAssets();
	                		GameMidlet.battleCanvas.startBattle(battleMonster,mapId,GameMidlet.scriptRunner.tileX,GameMidlet.scriptRunner.tileY);
	                		GameMidlet.display.setCurrent(GameMidlet.battleCanvas);
	                	}else{
		                    this.repaint();
		                    this.serviceRepaints();
	                	}
			        }
	        	}
        	}
        }catch(RuntimeException e){
        	//ignore exception
        }
    }
    /**
     * Gets its answer from the packed cell. A cell with a trigger runs that trigger and always
     * blocks. Otherwise the move is allowed only when there is no overlay and the base tile is in
     * the fixed walkable set.
     */
    public boolean canMoveTo(int x,int y){
        int iData=mapGrid[x][y];
        int temp1,temp2;
        temp2=iData%100;
        temp1=iData%10000/100;
        iData=iData/10000;
        if (iData!=0){
        	GameMidlet.scriptRunner.trigger(iData,x,y);
        	return false;
        }
        // For example, cell value 40 (base 40, no overlay) is walkable, while 540 (overlay 5) is
        // blocked whatever the base.
        if (temp1==0
        		&&(((temp2>=0&&temp2<3)||temp2==13||temp2==15||temp2==39)
        			||(temp2>=40&&temp2<=42)||temp2==32||temp2==34||temp2==52)){
            return true;
        }
        return false;
    }
    
    public void loadMap(String aToken){
    	// The token is "name,x,y,facing", for example "Map3,5,7,0" loads Map3 with mapId 2 and the
    	// player at (5,7) facing 0.
    	mapName=getCsvField(aToken,1);
    	/* 根据文件名查表得到map编号 */
    	loadMapGrid(mapName);
    	mapId=findMapIndex(mapName);
        playerX=getCsvInt(aToken,2);
        playerY=getCsvInt(aToken,3);
        facing=getCsvInt(aToken,4);
        // updateView needs the limits that loadMapGrid has just computed, so the grid must be
        // loaded first.
        updateView();
        
        System.gc();
    }
    /**
     * Reads a text grid file. The first non-blank, non-# line holds width and height, and the next
     * height non-blank, non-# lines hold one comma-separated row each; if more header lines
     * follow, each builds a new grid that replaces the last.
     */
    public void loadMapGrid(String filename){
    	int temp1,x,y;
    	boolean read=false;

    	int mapIndex=findMapIndex(filename);
    	if (!read){
            TextResource txt=new TextResource(filename);
            
            String aToken;
            while((aToken=txt.readLine())!=null){
    			aToken=aToken.trim();
                if (aToken.length()==0||aToken.startsWith("#")) continue;
                
                mapWidth=getCsvInt(aToken,1);
                mapHeight=getCsvInt(aToken,2);
                mapGrid=new int[mapWidth][mapHeight];

                // 空行和注释行不计入地图行
                y=0;
                while(y<mapHeight){
                	aToken=txt.readLine().trim();
                    if (aToken.length()==0||aToken.startsWith("#")) continue;
                    splitCsv(aToken, ',');
                    for(x=0;x<mapWidth;x++){
                        // Missing or non-numeric cells become -1 through getTokenInt.
                        mapGrid[x][y]=getTokenInt(x);
                    }
                    y++;
                }
            }
            txt.close();
        }
    	TileChange aChange;
    	temp1=vTiles.size();
    	// Saved tile changes for this map are written over the freshly read grid so they outlast
    	// map switches.
    	for(x=0;x<temp1;x++){
    		aChange=(TileChange)vTiles.elementAt(x);
    		if (mapIndex==aChange.mapId)
    			mapGrid[aChange.x][aChange.y]=aChange.tile;
    	}
    	
    	// View size in tiles, rounded up so that a partial tile column or row at the edge is still
    	// drawn. A 176-pixel screen with 16-pixel tiles gives 11 columns, and 180 pixels gives 12.
    	this.viewCols=screenWidth/tileSize;
    	if (screenWidth%tileSize!=0) this.viewCols++;
        halfViewCols=viewCols/2;
        // With 11 columns and a 30-wide map, halfViewCols is 5, leftLimit 4 and rightLimit 24.
        leftLimit=halfViewCols-1;
        rightLimit=mapWidth-halfViewCols-1;
        viewRows=screenHeight/tileSize;
    	if (screenHeight%tileSize!=0) this.viewRows++;
        halfViewRows=viewRows/2;
        topLimit=halfViewRows-1;
        bottomLimit=mapHeight-halfViewRows-1;
    }
    public int findMapIndex(String mapFile){
    	int num=-1;
        int iLen=mapFiles.length;
        for(int i=0;i<iLen;i++){
            if(mapFile.equals(mapFiles[i])) {
            	num=i;
            	break;
            }
        }
        return num;
    }
    /**
     * Centres the camera on the player unless that would show space past a map edge. With 11
     * columns on a 30-wide map: playerX 3 gives viewX 0, playerX 10 gives viewX 5, and playerX 26
     * gives viewX 19.
     */
    public void updateView(){
    	//1、X水平
        if (playerX<=leftLimit) {//若小则固定为零
        	viewX=0;
        	offsetX=0;
        }else if (playerX>=rightLimit) {//若大则固定为右
        	viewX=mapWidth-this.viewCols;
        	// When the view is wider than the screen, the negative offset aligns the last column
        	// with the right edge, for example 180-12*16 = -12.
        	offsetX=this.screenWidth-this.viewCols*tileSize;
        }else{
            viewX=playerX-halfViewCols;
        	offsetX=0;
        }
        //2、Y垂直
        if (playerY<=topLimit) {//若小则固定为高
        	viewY=0;
        	offsetY=0;
        }else if (playerY>=bottomLimit) {//若大则固定为底
        	viewY=mapHeight-this.viewRows;
        	offsetY=this.screenHeight-this.viewRows*tileSize;
        }else{
            viewY=playerY-halfViewRows;
            offsetY=0;
        }
    }
    /**
     * Returns a 1-based level: the position of the first threshold still above iExp, or 12 once
     * every threshold is reached. iExp 0 gives 1, and iExp 600 gives 3 because 600 passes 200 and
     * 500 but not 1250.
     */
    public int getLevel(){
    	int num=0;
    	for(;num<expTable.length;num++){
    		if (iExp<expTable[num]) {
    			num++;
    			break;
    		}
    	}
    	return num;
    }
    public int getAttack(){
    	int iLvl=getLevel();
    	// Level bonus plus a fixed amount for weapon ids 6 to 9; any other id, such as the
    	// starting 5, adds nothing. Level 3 with weapon 7 gives 50+15 = 65.
    	int num=attackTable[iLvl-1];
    	switch(weaponId){
    	case 6:
    		num+=9;break;
    	case 7:
    		num+=15;break;
    	case 8:
    		num+=26;break;
    	case 9:
    		num+=35;break;
    	}
    	return num;
    }
    public int getDefense(){
    	int iLvl=getLevel();
    	// Level 3 with armor 12 gives 35+20 = 55; ids other than 11 to 13, such as the starting
    	// 10, add nothing.
    	int num=defenseTable[iLvl-1];
    	switch(armorId){
    	case 11:
    		num+=8;break;
    	case 12:
    		num+=20;break;
    	case 13:
    		num+=35;break;
    	}
    	return num;
    }
    public int getMaxHealth(){
    	int iLvl=getLevel();
    	return hpTable[iLvl-1];
    }
    public int getExpToNext(){
    	// Distance to the current level's threshold, for example 1250-600 = 650 at iExp 600. At
    	// the top level with iExp at or past 46000 it is never negative and shows 0.
    	int num=expTable[getLevel()-1]-iExp;
    	if (num>0) return num;
    	return 0;
    }
	public String getStatusText() {
		StringBuffer aBuf = new StringBuffer();

		aBuf.append("\u7ea7\u522b:");
		// The displayed level is getLevel plus five.
		aBuf.append(getLevel() + 5);
		aBuf.append("    \u7ecf\u9a8c\u503c:");
		aBuf.append(iExp);

		aBuf.append('\n');

		aBuf.append("\u751f\u547d\u503c:");
		aBuf.append(health);
		aBuf.append('/');
		aBuf.append(getMaxHealth());

		aBuf.append('\n');

		aBuf.append("\u653b\u51fb\u529b:");
		aBuf.append(getAttack());
		aBuf.append('\n');

		aBuf.append("\u9632\u5fa1\u529b:");
		aBuf.append(getDefense());
		aBuf.append('\n');

		aBuf.append("\u91d1\u94b1:");
		aBuf.append(gold);
		aBuf.append('\n');

		aBuf.append("\u6b66\u5668:");
		// Equipment names come from ItemCanvas.itemNames indexed directly by weaponId and armorId.
		aBuf.append(ItemCanvas.itemNames[weaponId]);
		aBuf.append('\n');

		aBuf.append("\u8863\u670d:");
		aBuf.append(ItemCanvas.itemNames[armorId]);
		aBuf.append('\n');

		return aBuf.toString();
	}
    /**
     * Records a cell override in vTiles, replacing the tile of an existing entry for the same map
     * and cell. New changes to the current map are also written into mapGrid at once.
     */
    public void setTile(int iMap,int x,int y,int iTile){
    	TileChange aChange;
    	int temp1=vTiles.size();
    	for(int i=0;i<temp1;i++){
    		aChange=(TileChange)vTiles.elementAt(i);
    		if (iMap==aChange.mapId&&x==aChange.x&&y==aChange.y){
    			aChange.tile=iTile;
    			vTiles.setElementAt(aChange,i);
    			return;
    		}
    	}
		vTiles.addElement(new TileChange(iMap,x,y,iTile));
		if (mapId==iMap) {
			mapGrid[x][y]=iTile;
		}
    }
    public void resetGame(){
    	// Tile changes are cleared before loadMap, so the starting map is read without earlier
    	// overrides.
    	vTiles.removeAllElements();
    	// The starting map token is the argument of the script entry found for 0.
    	this.loadMap(GameMidlet.scriptRunner.findEntry(0).argument);
    	// Health starts at hpTable[0], which is the level-1 maximum for iExp 0.
    	health=hpTable[0];
    	iMP=mpTable[0];
    	iExp=0;
    	gold=0;
    	weaponId=5;
    	armorId=10;
    	cItems.removeAllElements();
    	// Flags go back to just their index-0 placeholders.
    	cFlags.removeAllElements();cFlags.addElement(new Integer(0));
    	cFlagCounts.removeAllElements();cFlagCounts.addElement(new Integer(0));
    	message=null;wrapedMessage=null;showDialog=false;hasPortrait=false;
    	battlePending=false;showMessage=null;
    	iState=0;
        this.mode=MODE_MAP;

    }
    public byte iState=0;
    /**
     * Writes five records. Record 1 is "map,x,y,facing,health,mp,exp,gold,weapon,armor", 2 the
     * item ids, 3 the flag/count pairs, 4 the tile changes in binary, and 5 carries iState in its
     * first byte.
     */
    public void saveGame(){
    	SaveStore aStore=new SaveStore("game");
    	
    	//position
    	String aBuf="";
    	aBuf+=mapName+","+playerX+","+playerY+","+facing;
    	//stats
    	aBuf+=","+health+","+iMP+","+iExp+","+gold;
    	//items
    	aBuf+=","+weaponId+","+armorId;
    	aStore.setRecordText(1,aBuf);
    	//items
    	aBuf="";
    	int temp=cItems.size();
    	int temp2,temp3;
    	for(int i=0;i<temp;i++){
    		temp2=((Integer)cItems.elementAt(i)).intValue();
    		if (aBuf.length()>0) aBuf+=",";
			aBuf+=temp2;
    	}
    	aStore.setRecordText(2,aBuf);
    	//flags
    	aBuf="";
    	temp=cFlags.size();
    	// Starts at 1 to skip the placeholder, so the record reads "flag,count,flag,count".
    	for(int i=1;i<temp;i++){
    		temp2=((Integer)cFlags.elementAt(i)).intValue();
    		temp3=((Integer)cFlagCounts.elementAt(i)).intValue();
    		if (aBuf.length()>0) aBuf+=",";
			aBuf+=temp2+","+temp3;
    	}
    	aStore.setRecordText(3,aBuf);
    	//tiles
    	byte aData[]=new byte[4+7*vTiles.size()];
        TileChange aChange;
    	SaveStore.writeInt(vTiles.size(),aData,0);
    	for(int i=4,j=0;j<vTiles.size();j++){
    		aChange=(TileChange)vTiles.elementAt(j);
    		aData[i]=(byte)aChange.mapId;
    		aData[i+1]=(byte)aChange.x;
    		aData[i+2]=(byte)aChange.y;
    		SaveStore.writeInt(aChange.tile,aData,i+3);
    		i+=7;
    	}
    	aStore.setRecord(4,aData);//put addtional tiles
    	
    	// Record 5 reuses the same array; loadGame reads back only its first byte.
    	aData[0]=iState;
    	aStore.setRecord(5,aData);
    	aStore.close();
    	System.gc();
    }
    /**
     * Returns false when record 1 holds "new" or a RuntimeException occurs; otherwise it restores
     * every field saveGame wrote and returns true.
     */
    public boolean loadGame(){
        try{
        	SaveStore aStore=new SaveStore("game");
	    	//position
	    	String aBuf=aStore.getRecordText(1);
	    	if (aBuf.equals("new")){
	    		aStore.close();
	    		return false;
	    	}
	    	mapName=getCsvField(aBuf,1);
	    	playerX=getCsvInt(aBuf,2);
	    	playerY=getCsvInt(aBuf,3);
	    	facing=getCsvInt(aBuf,4);
	    	health=getCsvInt(aBuf,5);
	    	iMP=getCsvInt(aBuf,6);
	    	iExp=getCsvInt(aBuf,7);
	    	gold=getCsvInt(aBuf,8);
	    	weaponId=getCsvInt(aBuf,9);
	    	armorId=getCsvInt(aBuf,10);
	    	//items
	    	aBuf=aStore.getRecordText(2);
	    	cItems.removeAllElements();
	    	int temp=1;
	    	int temp2=0;
	    	// Reads item ids until a field is missing, non-numeric or not positive; "3,7" yields 3
	    	// and 7, then field 3 gives -1 and stops.
	    	while((temp2=getCsvInt(aBuf,temp))>0){
	    		cItems.addElement(new Integer(temp2));
	    		temp++;
	    	}
	    	//flags
	    	aBuf=aStore.getRecordText(3);
	    	cFlags.removeAllElements();cFlags.addElement(new Integer(0));
	    	cFlagCounts.removeAllElements();cFlagCounts.addElement(new Integer(0));
	    	temp=1;
	    	while((temp2=getCsvInt(aBuf,temp))>0){
	    		// Odd field numbers are flag ids and even ones their counts; "4,1,9,2" gives flags
	    		// 0,4,9 and counts 0,1,2.
	    		if ((temp&1)==1)
	    			cFlags.addElement(new Integer(temp2));
	    		else
	    			cFlagCounts.addElement(new Integer(temp2));
	    		temp++;
	    	}
	    	//tiles
	    	vTiles.removeAllElements();
	    	byte aData[]=aStore.getRecord(4);
	    	temp=SaveStore.readInt(aData,0);
	    	for(int i=4,j=0;j<temp;j++){
	    		// Each 7-byte entry is rebuilt in the same order saveGame wrote it.
	    		vTiles.addElement(new TileChange(SaveStore.toUnsigned(aData[i]),SaveStore.toUnsigned(aData[i+1]),SaveStore.toUnsigned(aData[i+2]),SaveStore.readInt(aData,i+3)));
	    		i+=7;
	    	}
	    	iState=aStore.getRecord(5)[0];
	    	aStore.close();
	    	
			// The map is reloaded through loadMap so that grid, overlays, mapId and view are
			// rebuilt from the restored position.
			loadMap(mapName+","+playerX+","+playerY+","+facing);
	    	
	    	//reset field
	    	this.message=null;wrapedMessage=null;showDialog=false;hasPortrait=false;
	    	battlePending=false;showMessage=null;
	    	return true;
        }catch(RuntimeException e){
        	e.printStackTrace();
        }
        return false;
    }
    
    // 在一个格子内裁剪绘制图块
    private void drawTile(int iTileId,Graphics g,int x,int y,int iAnchor){
		int cx=g.getClipX(),cy=g.getClipY(),cw=g.getClipWidth(),ch=g.getClipHeight();
		g.setClip(x, y, tileSize, tileSize);
    	if (iTileId<84){
    		int srcY=iTileId/13*tileSize,srcX=iTileId%13*tileSize;
    		g.drawImage(imgTiles,x-srcX,y-srcY,iAnchor);
    	}else if (iTileId==84){
    		g.drawImage(imgIcons, x, y, iAnchor);
    	}else if (iTileId==97){
    		g.drawImage(imgIcons, x, y-tileSize, iAnchor);
    	}
		// The caller's clip is restored so later drawing is not limited to this cell.
		g.setClip(cx, cy, cw, ch);
    }
    private void drawArrow(int direction,Graphics g,int x,int y){
		int cx=g.getClipX(),cy=g.getClipY(),cw=g.getClipWidth(),ch=g.getClipHeight();
		// The clip covers the player's cell and the cell above it, and the icon sheet is shifted
		// left by direction tiles to pick that column.
		g.setClip(x, y-tileSize, tileSize, tileSize*2);
    	g.drawImage(imgIcons,x-tileSize*direction,y,Graphics.LEFT|Graphics.VCENTER);
		g.setClip(cx, cy, cw, ch);
    }
    public void releaseAssets(){
    	// Clearing the flag makes paint and key handling do nothing until initAssets succeeds
    	// again.
    	assetsLoaded = false;
    	imgTiles=null;
    	imgIcons=null;
 	   	System.gc();
    }
	public void resume() {
		GameMidlet.itemCanvas =null;
		System.gc();
		// Reloads the images freed by releaseAssets before the canvas is shown again.
		initAssets();
		GameMidlet.display.setCurrent(this);
	}
    /**
     * Adds iCount to an existing flag's count, or appends the flag with iCount as its count,
     * keeping both lists aligned.
     */
    public void addFlag(int iFlag,int iCount){
    	Integer aInt=new Integer(iFlag);
    	if (cFlags.contains(aInt)){
    		int index=cFlags.indexOf(aInt);
    		int num=((Integer)cFlagCounts.elementAt(index)).intValue();
    		cFlagCounts.setElementAt(new Integer(num+iCount),index);
    	}else{
    		cFlags.addElement(aInt);
    		cFlagCounts.addElement(new Integer(iCount));
    	}
    }
    /**
     * Subtracts iCount and removes the flag from both lists once its count reaches 0 or below.
     * Returns true only on removal: a count of 3 consumed by 2 leaves 1 and returns false, and a
     * later 1 removes it and returns true. An absent flag returns false.
     */
    public boolean consumeFlag(int iFlag,int iCount){
    	boolean removed=false;
    	int num=0;
    	Integer aInt=new Integer(iFlag);
    	if (cFlags.contains(aInt)){
    		int index=cFlags.indexOf(aInt);
    		num=((Integer)cFlagCounts.elementAt(index)).intValue();
    		num-=iCount;
    		if (num<=0) {
    			cFlags.removeElementAt(index);
    			cFlagCounts.removeElementAt(index);
    			removed=true;
    		}else
    			cFlagCounts.setElementAt(new Integer(num),index);
    	}
    	return removed;
    }
}
