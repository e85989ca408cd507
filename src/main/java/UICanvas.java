import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;

/**
 * Draws menu, form, score and splash screens itself onto one shared static RootCanvas, so screen
 * size and key mapping come from that canvas.
 */
public class UICanvas implements Runnable {

    private static final Font headerFont = Font.getFont(
	  Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // buffer RootCanvas and image so they're allocated only when needed
    static RootCanvas bufferCanvas;
    static Image splashImage;
    /**
     * Stays false if allocation failed, so the next constructor retries.
     */
    static boolean bufferAllocated = false;

    Vector commands;
    CommandListener commandListener;

    // the commandbar font
    static final Font commandFont = Font.getFont(Font.FACE_SYSTEM,
						 Font.STYLE_BOLD,
						 Font.SIZE_SMALL);

    // the fonts to display various items 
    private static final Font titleFont =
	Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Font smallFont = 
	Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font plainFont = Font.getFont(
	  Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font listFont =
	Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // type of screen this emulates (10 splash, 20 menu, 30 form, 40 high scores)
    int screenType;

    // screen id
    int screenId;

    // various flags useful for the application
    int flags;

    // current screen loaded, with title, widgets, etc. null for
    // simple screens
    Screen currentScreen;

    // flag for what kind of screen
    int screenKind;

    // the game
    Fishy game;

    // animation counter for splashscreen
    volatile int animFrame;

    // load progress indicator
    volatile int loadProgress;

    // boolean to tell whether splash is running
    private volatile boolean splashRunning;

    // helper thread
    private Thread helperThread; 

    // elapsed milliseconds
    long elapsedMillis;

    // data for high scores screen
    String[] scoreNames;
    /**
     * Must hold at least as many entries as scoreNames for the rows drawScores shows.
     */
    int[] scores;
    int highlightIndex;

    // which one to display to
    Displayable displayable;

    // a place to hold state information
    Object savedState;

    // a place to hold an arbitrary object
    Object savedObject;

    // whether or not to request a repaint
    boolean repaintRequested;

    // any other data that might be needed to simulate a screen
    int fontHeight;
    int textY;
    int textX;
    Font currentFont;
    int leftMargin, rightMargin;
    /**
     * Inclusive indices of the first and last row drawn; each draw method sets lastVisible from
     * firstVisible.
     */
    int firstVisible, lastVisible;
    int itemCount;
    private String[] wrappedLines;
    boolean dirty = false;

    public UICanvas (Fishy game_, int screenType_, int screenId_)  {

	// Must run before any size or key call, because those all go through bufferCanvas.
	ensureBuffer();
	game = game_;
	screenType = screenType_;
	screenId = screenId_;
	flags = 0;
	currentScreen = null;
	screenKind = 0;
	savedState = null;
	savedObject = null;
	helperThread = null;

	commands = new Vector(5);

	repaintRequested = false;

	loadProgress = 0;
	animFrame = 0;

	wrappedLines = null;

    } // end of constructor


    void useBufferDisplay() {
	displayable = bufferCanvas;
    }


    void showList(String title, String items[]) {
	showListMenu(title, items, 2);
    }

    /**
     * leftCommand picks the left soft key: 1 Back, 2 Exit, 3 MenuBack; any other value adds none,
     * so Select alone becomes the right key.
     */
    void showListMenu(String title, String items[], int leftCommand) {

	List l = new List(title, List.IMPLICIT);
	currentScreen = l;
	screenKind = 1;
	
	for (String item : items) {
	    l.append(item, null);
	}

	firstVisible = 0;
	lastVisible = 0;
	itemCount = 0;

	// switch to buffer canvas (which isn't on the screen yet)
	displayable = bufferCanvas;

	// add the select command
	addCommand(game.cmdSelect);

	// back command
	if (leftCommand == 1) {
	    addCommand(game.cmdBack);
	} else if (leftCommand == 2) {
	    addCommand(game.cmdExit);
	} else if (leftCommand == 3) {
	    addCommand(game.cmdMenuBack);
	}
	setCommandListener(game);

    }

    /**
     * The message must stay item 0 of the form, because drawForm reads it back with f.get(0).
     */
    void showForm(String label, String message, int leftCommand) {

	// create form and attach to current screen
	Form f = new Form(label);
	currentScreen = f;
	screenKind = 2;

	// add message to form
	f.append(new StringItem(null, message));

	// reset margins
	leftMargin = 10;
	rightMargin = 10;

	// reset scroll tracking variables
	firstVisible = 0;
	lastVisible = 0;
	itemCount = 0;

	// switch to buffer canvas (which isn't on screen yet)
	displayable = bufferCanvas;

	// create ok and back commands
	addCommand(game.cmdOk);
	if (leftCommand == 1) {
	    addCommand(game.cmdBack);
	} else if (leftCommand == 2) {
	    addCommand(game.cmdExit);
	} else if (leftCommand == 3) {
	    addCommand(game.cmdMenuBack);
	}
	setCommandListener(game);

	// set font used for wrapping
	currentFont = plainFont;
	fontHeight = currentFont.getHeight();

	// initial stuff
	textY = 20;
	textX = 5;

	// wrap items
	// Lines are wrapped only while wrappedLines is null, so a later showForm on the same instance
	// keeps the first message's lines and itemCount. Margins of 10 on a screen 176 wide leave 156
	// pixels per line.
	if (wrappedLines == null) {
	    wrappedLines = wrapMessage(message);
	    itemCount = wrappedLines.length;
	}


    }

    void showScores(String label, String names[], int[] scores,
		    int highlightIndex) {

	// margins
	leftMargin = 15;
	rightMargin = 15;

	// stash scores and names
	scoreNames = names;
	this.scores = scores;
	this.highlightIndex = highlightIndex;

	// switch to buffer
	displayable = bufferCanvas;

	// ok command
	addCommand(game.cmdOk);
	setCommandListener(game);


    }


    /**
     * Soft key labels are drawn last so they sit over the screen content. Any Throwable is printed
     * and not passed on.
     */
    public void paint(Graphics g) {

	try { 

	switch (screenType) {
	    
	case 10: // splash
	    drawSplash(g);
	    break;
	case 20: // menu
	    drawMenu(g);
	    break;
	case 30: // form
	    drawForm(g);
	    break;
	case 40: // high scores
	    drawScores(g);
	    break;
	}

	// soft key labels
	drawCommandBar(g);

	} catch (Throwable t) {
	    System.out.println("ERROR in UICanvas paint! " + t);
	}

    }


    /**
     * Shares its lock with clearSplashImages, so the fish and shark images are never nulled
     * partway through one frame.
     */
    private synchronized void drawSplash(Graphics g) {

	// background
	g.setColor(0x63ceff);

	// draw logo centered
	if (game.loadStep == 1) {
	    g.setColor(0xffffff);
	    g.setClip(0,0,getScreenWidth(), getScreenHeight());
	    g.fillRect(0,0,getScreenWidth(), getScreenHeight());
	    g.drawImage(game.logoImage, getScreenWidth()/2, getScreenHeight()/2,
			Graphics.VCENTER | Graphics.HCENTER);
	}

	// draw animated graphic
	else if (game.loadStep == 5) {

	    // erase entire splash
	    g.setClip(0,0,getScreenWidth(), getScreenHeight());
	    g.fillRect(0,0,getScreenWidth(), getScreenHeight());

	    // determine animation coordinates
	    int fishX = -10 + 400*animFrame/100;
	    int walterX = -50 + 400*animFrame/100;
	    int sharkX = -110 + 400*animFrame/100; 
	    
	    // draw animation
	    g.drawImage(	game.fish1Image, fishX, 100, 
					Graphics.VCENTER | Graphics.HCENTER);
	    g.drawImage(	game.walterImage, walterX, 100, 
					Graphics.VCENTER | Graphics.HCENTER);
	    if (game.blinkToggle) {
		g.drawImage(	game.sharkOpenImage, sharkX, 100, 
					Graphics.VCENTER | Graphics.HCENTER);
	    } else {
		g.drawImage(	game.sharkClosedImage, sharkX, 100, 
					Graphics.VCENTER | Graphics.HCENTER);
	    }

	    // redraw background art left of the shark
	    int clipRight = sharkX-game.sharkClosedImage.getWidth()/2;
	    if (clipRight > 0) {
		g.setClip(0,0,clipRight, getScreenHeight());
		g.drawImage(game.splashImage, 0, 0,
			    Graphics.TOP | Graphics.LEFT);
	    }
	}

	// draw solid background
	else {
	    g.fillRect(0,0,getScreenWidth(), getScreenHeight());
	    g.drawImage(game.splashImage, 0, 0,
			Graphics.TOP | Graphics.LEFT);
	}

	// draw progress bar
	if (game.loadStep == 10) {
	    g.setColor(0xffffff);
	    // A white frame 154 wide. At loadProgress 100 the inner bar is 150 wide, from 13 to 163,
	    // leaving a 2 pixel border on each side.
	    g.fillRect(11, 150, 154, 14);
	    g.setColor(0xf30d8f);
	    g.fillRect(13, 152, 3*loadProgress/2, 10);
	}

    } // end of drawSplash

    synchronized void clearSplashImages() {
	game.fish1Image = null;
	game.walterImage = null;
	game.sharkClosedImage = null;
	game.sharkOpenImage = null;
    }

    /**
     * Saves and restores the font and colour, so callers keep their drawing state after the 18
     * pixel band.
     */
    private void drawTitleBar(Graphics g, String title) {

	// save graphics characteristics
	Font oldFont = g.getFont();
	g.setFont(titleFont);
	int oldColor = g.getColor();

	// solid color band
	g.setColor(0x000000);
	g.fillRect(0,0,getScreenWidth(), 18);

	// title
	g.setColor(0xffffff);
	drawText(g, title, getScreenWidth()/2, 2, 
		 Graphics.TOP | Graphics.HCENTER);

	// restore graphics characteristics
	g.setColor(oldColor);
	g.setFont(oldFont);

    }

    private void drawMenu(Graphics g) {


	System.out.println("width and height are " + getScreenWidth() +
			   " " + getScreenHeight());

	// background 
	g.setColor(0x63ceff);
	// this coding is inconsistent! should just set this to the height
	g.fillRect(0,0,getScreenWidth(),20+getScreenHeight());

	// nice title bar
	drawTitleBar(g, currentScreen.getTitle());


	// determine list of items and how many to draw
	String[] items = getListItems();
	int itemCount = items.length;

	// draw background art at the bottom
	g.drawImage(game.bottomImage,0,getScreenHeight() - game.bottomImage.getHeight(),Graphics.TOP | Graphics.LEFT);
	
	// set initial y and x values
	currentFont = plainFont;
	g.setFont(currentFont);
	fontHeight = currentFont.getHeight();
	textY = 30;
	textX = 15;

	// loop over valid items and draw them
	int nDraw = Math.min(itemCount,8);
	lastVisible = firstVisible+nDraw-1;
	for (int i=firstVisible; i<=lastVisible; i++) {
	    drawListItem(g,items[i],i == getSelectedIndex());
	}


    } // end of drawMenu

    // draw one item
    private void drawListItem(Graphics g, String item, boolean selected) {

	// draw background of selected item
	if (selected) {
	    g.setColor(0x2ad45b);
	    // With textX 15 the band starts at x 5, leaves the same 5 pixel gap on the right, and
	    // covers one pixel above and below the text.
	    g.fillRect(textX-10,textY-1,getScreenWidth()-2*(textX-10),fontHeight+2);
	}
	
	// black font
	g.setColor(0x000000);
	
	// draw the item
	drawText(g,item,textX,textY,Graphics.TOP | Graphics.LEFT);
	
	// update y and x values
	textY += fontHeight;
	textY += 1;

    } // end of drawListItem


    private void drawForm(Graphics g) {

	// get ref to form
	Form f = (Form) currentScreen;

	// background 
	g.setColor(0x63ceff);
	// this coding is inconsistent! should just set this to the height
	g.fillRect(0,0,getScreenWidth(),20+getScreenHeight());

	// nice title bar
	drawTitleBar(g, f.getTitle());

	// set fonts used for drawing
	currentFont = plainFont;
	g.setFont(currentFont);
	fontHeight = currentFont.getHeight();

	// initial stuff
	textY = 20;
	textX = 5;

	// wrap items
	String[] wrapped = wrappedLines;
	if (wrappedLines == null) {
	    wrapped = wrapMessage(((StringItem) f.get(0)).getText());
	    wrappedLines = wrapped;
	    itemCount = wrapped.length;
	}

	// draw wrapped items
	int nDraw = Math.min(itemCount,11);
	lastVisible = firstVisible+nDraw-1;
	g.setColor(0x000000);
	for (int i=firstVisible; i<=lastVisible; i++) {
	    drawText(g,wrapped[i],textX,textY,Graphics.TOP | Graphics.LEFT);
	    textY += fontHeight;
	}

	// draw scroll arrows when there is more text above or below
	if (firstVisible > 0)        drawArrow(g, 155, 170, 1);
	if (lastVisible+1 < itemCount) drawArrow(g, 165, 170, 2);

    } // end of drawForm

    private void drawArrow(Graphics g, int x, int y, int dir) {

	g.setColor(0x000000);
	int size=5;
	// dir 1 widens downward, giving an up arrow. Any other value narrows, giving a down arrow.
	// Rows are 1, 3, 5, 7 and 9 pixels wide.
	if (dir == 1) {
	    for (int i=0; i<size; i++) 
		g.drawLine(x-i,y+i,x+i,y+i);
	} else {
	    for (int i=0; i<size; i++) 
		g.drawLine(x-(size-1-i),y+i,x+(size-1-i),y+i);
	}

    }


    /**
     * Splits on newlines first, then word-wraps each piece to the screen width less both margins,
     * using currentFont.
     */
    String[] wrapMessage(String message) {

    	Vector v = new Vector();
    	String wrapped[] = wrapLines(message);
    	for (String item : wrapped) { // loop over all lines
	    addWrappedLines(v,item);}

    	return vectorToArray(v);

    }

    // split provided string up into its component lines 
    private String[] wrapLines(String msg) {
	
	// create vector to store split lines
	Vector v = new Vector();
	
	int start = 0, end = 0;
	while (true) {
	    
	    // put message up to newline into next element of vector
	    end = msg.indexOf('\n', start);
	    if (end < 0) {
		v.addElement(msg.substring(start,msg.length()));
		break;
	    } else {
		v.addElement(msg.substring(start,end));
		start = end+1;
		if (start >= msg.length()) {
		    break;
		}
	    }
	}

	return vectorToArray(v);

    } // end of wrapLines

    /**
     * Greedy fill. A word wider than the line is cut by letters, and its last piece starts the
     * next line. A space is kept only if it still fits. The final line is always added, even if
     * empty.
     */
    private void addWrappedLines(Vector v, String line) {
	
	final int wid = getScreenWidth()-leftMargin-rightMargin;

	// get list of all words
	String[] words = splitWords(line);

	int nw = words.length;
	String lineWords = "";
	String lineWordsSpace;

	for (int i=0; i<nw; i++) {
	
	    String word = words[i];

	    lineWordsSpace = lineWords + word;
	    if (currentFont.stringWidth(lineWordsSpace) > wid) { 


		// words might also be too long
		if (currentFont.stringWidth(word) > wid) {

		    if (lineWords.length() > 0) v.addElement(new String(lineWords));
		    String[] wrappedWord = wrapWord(word);
		    for (int j=0; j<wrappedWord.length-1; j++) {
			v.addElement(new String(wrappedWord[j]));
		    }
		    lineWords = wrappedWord[wrappedWord.length-1];

		} else {

		    v.addElement(new String(lineWords));
		    lineWords = word;

		} 
	
	    } else {

		lineWords = lineWordsSpace;

	    }

	    // add space back in but only if line remains wid long
	    if (i < nw-1) {
		lineWordsSpace = lineWords + " ";
		if (currentFont.stringWidth(lineWordsSpace) > wid) { 
		    v.addElement(new String(lineWords));
		    lineWords = "";
		} else {
		    lineWords += " ";
		}
	    }

	}

	// add last line to vector
	v.addElement(new String(lineWords));


    } // end of addWrappedLines

    /**
     * Cuts by single characters. A piece exceeds wid only when it is one character that is wider
     * by itself.
     */
    private String[] wrapWord(String word) {

	final int wid = getScreenWidth()-leftMargin-rightMargin;
	Vector w = new Vector();
	int n = word.length();
	String piece = "";
	for (int i=0; i<n; i++) {
	    char letter = word.charAt(i);
	    String withLetter = piece+letter;
	    if (currentFont.stringWidth(withLetter) > wid) {
		w.addElement(new String(piece));
		piece = letter+"";
	    } else {
		piece = withLetter;
	    }
	}

	w.addElement(new String(piece));

	return vectorToArray(w);

    } // end of wrapWord


    // convert a vector to an array of strings
    private static String[] vectorToArray(Vector v) {

	int size = v.size();
	String[] temp = new String[size];
	for (int i=0; i<size; i++) {
	    temp[i] = (String) v.elementAt(i);
	}
	return temp;

    } // end of vectorToArray


    // handle some keys myself
    protected void keyPressed(int key) {

	System.out.println("In UICanvas.keyPressed, keyCode is " + key);

	// handle Softkey1 and Softkey2
	if (key == -23)      key = -21;

	if (key == -20) {
	    Command left = getLeftCommand();
	    if (left != null) commandListener.commandAction(left, displayable);
	    return;
	} else if (key == -21) {
	    Command right = getRightCommand();
	    if (right != null) commandListener.commandAction(right, displayable);
	    return;
	}




	// process key depending on what kind of screen
	switch(mapKey(key)) {
	    

	case Canvas.UP:
	    if (screenType == 20) {
		
		int sel = getSelectedIndex();
		if (sel > 0) {
		    sel--;
		    setSelectedIndex(sel);
		    // The window scrolls one row only when the selection leaves it.
		    if (firstVisible > sel) {
			firstVisible--;
			lastVisible--;
		    }
		    requestRepaint();
		    flushRepaint();
		}

	    } else if (screenType == 30) {
		if (firstVisible > 0) {
		    firstVisible--;
		    lastVisible--;
		    requestRepaint();
		    flushRepaint();
		} 
		
	    } else if (screenType == 40) {
		if (firstVisible > 0) {
		    firstVisible--;
		    lastVisible--;
		    requestRepaint();
		    flushRepaint();
		} 

	    }
	    break;
	    

	case Canvas.DOWN:
	    if (screenType == 20) {

		int sel = getSelectedIndex();
		if (sel < getItemCount()-1) {
		    sel++;
		    setSelectedIndex(sel);
		    if (lastVisible < sel) {
			firstVisible++;
			lastVisible++;
		    }
		    requestRepaint();
		    flushRepaint();
		}

	    } else if (screenType == 30) {
		if (lastVisible < itemCount-1) {
		    firstVisible++;
		    lastVisible++;
		    requestRepaint();
		    flushRepaint();
		}

	    } else if (screenType == 40) {
		// Scrolling stops once the last row is visible, at most row index 9, matching the
		// 10-row cap in drawScores.
		if (lastVisible < Math.min(scoreNames.length, 10) - 1) {
		    firstVisible++;
		    lastVisible++;
		    requestRepaint();
		    flushRepaint();
		}

	    }
	    break;

	}

    } // end of keyPressed


    /**
     * Returns null for any screen type other than 20.
     */
    String[] getListItems() {

	int len = 0;
	String[] items = null;
    	switch (screenType) {
    	case 20:
	    {
		List l = (List) currentScreen;
		len = l.size();
		items = new String[len];
		for (int i=0; i<len; i++) {
		    items[i] = l.getString(i);
		}
	    }
    	default:
    	}

    	return items;

    } // end of getListItems


    /**
     * Returns -1 off the menu screen, so no row matches as selected.
     */
    int getSelectedIndex() {

    	int index = -1;
    	switch (screenType) {
	case 20:
	    List l = (List) currentScreen;
	    index = l.getSelectedIndex();
	default:
	    break;
    	}
    	return index;

    } // end of getSelectedIndex


    void setSelectedIndex(int index) {

    	switch (screenType) {
	case 20:
	    List l = (List) currentScreen;
	    l.setSelectedIndex(index,true);
	default:
	    break;
    	}

    } // end of setSelectedIndex


    // starts and stops the splash screen 
    protected void startSplash() {
	
    	switch(screenType) {
	case 10: startHelperThread(); break;
	default: break;
    	}
    }

    protected void stopSplash() {
	
    	switch(screenType) {
	case 10: stopHelperThread(); break;
	default: break;
    	}	
    }

    private void startHelperThread() {

	helperThread = new Thread(this);
	System.out.println("Helper thread in UICanvas: " + helperThread );

	System.out.println("num active threads = " + Thread.activeCount());

	// Set before start so the loop's first check sees true.
	splashRunning = true;
	helperThread.start();
	
    }

    /**
     * The loop stops after its current frame, not at once.
     */
    private void stopHelperThread() { splashRunning = false; }


    public void run() {

    	if(screenType == 10) {
	    runSplashLoop();
    	}

    }


    private void runSplashLoop() {

	try {

	elapsedMillis = 0;
	System.out.println("Just before helper thread loop in UICanvas");

	// Runs at least 2000 ms and until loadProgress reaches 100, unless stopSplash clears
	// splashRunning first.
	while ( splashRunning && ((loadProgress < 100) || (elapsedMillis < 2000)) ) {

		long start = System.currentTimeMillis();

	    requestRepaint();

	    flushRepaint();

		long elapsed = System.currentTimeMillis() - start;

		try {
			// Frames are paced at about 100 ms: a repaint that takes 30 ms is followed by a 70 ms
			// sleep. elapsedMillis adds the measured time, sleep included.
			if(elapsed < 100) {
				Thread.sleep(100-elapsed);
			}
		} catch(Exception ex) {}

		elapsed = System.currentTimeMillis() - start;
		elapsedMillis += elapsed;
		
	} // end of while

	System.out.println("splashThread is stopping");
	helperThread = null;
	game.splashImage = null;

	System.out.println("End of splash, changing to next");

	} catch (Throwable t) {

	    // print error
	    t.printStackTrace();
	    
	    // change to main menu
	    game.show(game.getMainMenu(), 120);
	    
	}

    } // end of runSplashLoop

    int getItemCount() {
	int count = 0;
	if (screenType == 20) {
	    count = ((List) currentScreen).size();
	} 
	return count;
    } // end of getItemCount

    /**
     * Appends even a command already present. The soft key pickers act only on one or two entries.
     */
    public void addCommand(Command c) {
	commands.addElement(c);
    }
    
    public void setCommandListener(CommandListener listener) {    
    	commandListener = listener; 
    }

    private void drawCommandBar(Graphics g) {

	if (commands.size() != 0) {

	    System.out.println("In paintCommandBar: Found some commands! id is " + screenId);

	} else {
	    return;
	}

	int ytop = getScreenHeight()-18;

	System.out.println("In paintCommandBar: ytop of commbar is " + ytop);

	// draw the background
	g.setColor(0x31);
	// A 22 pixel bar at the bottom, with labels 18 pixels above the bottom edge, 5 pixels in from
	// each side.
	g.fillRect(0,getScreenHeight()-22,getScreenWidth(),22);

	// open new font
	g.setColor(0xffffff);
	g.setFont(commandFont);

	// draw command names
	Command left = getLeftCommand();
	if (left != null) drawText(g,left.getLabel(),5,getScreenHeight()-18,Graphics.LEFT | Graphics.TOP);
	
	Command right = getRightCommand();
	if (right != null) drawText(g,right.getLabel(),getScreenWidth()-5,getScreenHeight()-18,Graphics.RIGHT | Graphics.TOP);

	
    } // end of drawCommandBar

    private Command getRightCommand() {
	return pickRightCommand();
    }

    private Command getLeftCommand() {
	return pickLeftCommand();
    }

    /**
     * One command always goes to the right key. With two, Ok or Select goes right. With three or
     * more, neither key gets a command.
     */
    private Command pickRightCommand() {
	
	int count = commands.size();
	Command right = null;

	if (count == 1) {
	    right = (Command) commands.elementAt(0);
	} else if (count == 2) {
	    for (int i=0; i<2; i++) {
		Command tempCommand = (Command) commands.elementAt(i);
		if (tempCommand == game.cmdOk) {
		    return tempCommand;
		} else if (tempCommand == game.cmdSelect) {
		    return tempCommand;
		}
	    }

	}

	return right;

    } // end of pickRightCommand

    private Command pickLeftCommand() {

	int count = commands.size();
	Command left = null;

	if (count == 2) {
	    for (int i=0; i<2; i++) {
		Command tempCommand = (Command) commands.elementAt(i);
		if (tempCommand == game.cmdBack) {
		    return tempCommand;
		} else if (tempCommand == game.cmdExit) {
		    return tempCommand;
		} else if (tempCommand == game.cmdMenuBack) {
		    return tempCommand;
		}
	    }

	}

	return left;

    } // end of pickLeftCommand

    public void requestRepaint() {
	// Does nothing unless repaintRequested is true. Nothing here sets it.
	if (!repaintRequested) {
	    return;
	}
    
    	bufferCanvas.repaint();

    }

    public void flushRepaint() {
    	bufferCanvas.serviceRepaints();
    
    }
    
    public int getScreenWidth() {   
    	return bufferCanvas.getWidth();
    }

    public int getScreenHeight() {
    	return bufferCanvas.getHeight();
    }

    public int mapKey(int keyCode) { 
    	return bufferCanvas.getGameAction(keyCode);
    }
    
    /**
     * Allocates the shared canvas once. On failure the error is printed and bufferCanvas stays
     * null.
     */
    static void ensureBuffer() {
    	
    	// allocate buffer canvas if it's not allocated
    	if (!bufferAllocated) {
    	    try {
    		bufferCanvas = new RootCanvas();
    		bufferAllocated = true;
    	    } catch (Throwable t) {
    		System.out.println("Error allocating bufferImage");
    	    }
    	    
    	}
    	
    } // end of ensureBuffer

    /**
     * Dropping the static references lets the next ensureBuffer build a fresh RootCanvas.
     * System.gc is only a hint.
     */
    static void releaseBuffer() {

    	bufferCanvas = null;
    	splashImage = null;
    	bufferAllocated = false;

    	System.gc();

    } // end of releaseBuffer		

    private void drawScores(Graphics g) {

	// set font for writing high scores
	g.setFont(headerFont);

	// clear background
	g.setColor(0x63ceff); 
	g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

	drawTitleBar(g, "High Scores");

	int n = scoreNames.length;
	// Only the first 10 names are counted. Rows are 15 pixels apart from y 28, with columns at x
	// 12, 35 and 120.
	if (n > 10) n = 10;

	// draw high scores
	g.setColor(0x000000);
	int nDraw = Math.min(n,10);
	lastVisible = firstVisible+nDraw-1;
	int x=12, y=28;
	for(int i=firstVisible; i<=lastVisible; i++) {
	    // The highlight band spans the full width behind the row.
	    if (i == highlightIndex) {
		g.setColor(0x2ad45b);
		g.fillRect(0, y, getScreenWidth(), 15);
		g.setColor(0x000000);}
	    drawText(g, "" + (i+1), x, y, Graphics.TOP | Graphics.LEFT);
	    drawText(g,  scoreNames[i], x+23, y, Graphics.TOP | Graphics.LEFT);
	    drawText(g, "" + scores[i], x+108, y, Graphics.TOP | Graphics.LEFT);
	    x = 12;
	    y += 15;
	}

	// draw scroll arrows
	if (firstVisible > 0)          drawArrow(g, 155, 170, 1);
	if (lastVisible+1 < n) drawArrow(g, 165, 170, 2);

    } // end of drawScores

    static String[] splitWords(String string) {

	    // runs of spaces count as a single separator
	    string = string.trim();
	    int nWords = 1;
	    int n = string.length();
	    boolean lastSpace = false;
	    for (int i=0; i<n; i++) {
		char c = string.charAt(i);
		if (c == ' ') {
		    if (!lastSpace) {
			nWords++;
			lastSpace = true;
		    } 
		} else {
		    lastSpace = false;
		}
	    }
	    
	    String[] words = new String[nWords];
	    int k = 0, j = 0;
	    lastSpace = false;
	    for (int i=0; i<n; i++) {
		char c = string.charAt(i);
		if (c == ' ') {
		    if (!lastSpace) {
			words[j++] = string.substring(k,i);
			k = i+1;
			lastSpace = true;
		    } else {
			k++;
		    }
		} else {
		    lastSpace = false;
		}
	    }
	    words[j] = string.substring(k,n);
	    
	    return words;
    } // end of splitWords
    
    void drawText(Graphics g, String s, int x, int y, int flags) {
    	
    	g.drawString(s, x, y, flags);
	    
	    
    }


} // end of class UICanvas
