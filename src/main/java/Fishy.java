import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The main MIDlet class for the "Something Fishy" game. This permanent instance of this
 * class controls program flow between the various screens/modes.
 */
public class Fishy extends MIDlet implements Runnable, CommandListener {

    /******* Commands  ********/
    static Command cmdOk = new Command("OK", Command.OK, 1);
    static Command cmdEnter = new Command("Enter", Command.OK, 1);
    static Command cmdSelect = new Command("Select", Command.OK, 1);
    static Command cmdCancel = new Command("Cancel", Command.CANCEL, 1);
    static Command cmdBack = new Command("Back", Command.BACK, 1);
    static Command cmdExit = new Command("Exit", Command.EXIT, 1);
    static Command cmdMenu = new Command("Menu", Command.OK, 1);

    static Command cmdMenuBack = new Command("Menu", Command.BACK, 1);

    /******* Main Menu Lists ********/
    private static final String mainMenuItems[] = {
	    "New Game",
	    "Options",
	    "Exit Game"
    };

    /**
     * mapMenuIndex depends on this order and on the order of mainMenuItems.
     */
    private static final String resumeMenuItems[] = {
	    "New Game",
	    "Resume Game",
	    "Options",
	    "Exit Game"
    };

    /**
     * Options switch cases 0 to 3 follow this item order.
     */
    private static final String optionsItems[] = {
            "High Scores",
            "Effects",
            "Help",
            "Credits"
    };

    ////////////////////// Class Properties //////////////////////

    /** The Display object for the application */
    Display display = null;

    // screen state
    int screenState;

    // current UI screen
    Object currentScreen;

    // loading screen
    Image splashImage;

    // Load variables
    int loadStep;

    // Load error form
    Form errorForm;
    StringItem errorItem;

    // Main game UI
    FishGame gameCanvas;

    // Splash UI canvas (actually holds the load screen)
    UICanvas splashCanvas;

    // General purpose UI canvas for fullscreen menus
    UICanvas currentMenu;

    // Menus and forms cached as UICanvas objects
    UICanvas mainMenu;
    UICanvas mainMenuResumed;
    UICanvas optionsMenu;
    UICanvas difficultyMenu;
    UICanvas effectsMenu;
    UICanvas soundMenu;
    UICanvas vibrationMenu;
    UICanvas highScoresMenu;
    UICanvas creditsForm;
    UICanvas helpForm;
    UICanvas noSaveDialog;
    UICanvas newHighScoreDialog;

    TextBox nameInput;
    String playerName;
    int highScore;

    Alert savingAlert;

    // Main game images
    Image bottomImage;

    //// Start Screen Images
    Image logoImage;

    // resume flag (if true, will include Resume Game choice on menu)
    boolean resumed;

    // Selected difficulty level, defaults to Easy (0)
    int difficultyLevel = 0;

    // Text used by various forms
    // Help and Credits forms
    private String helpText;
    private String creditsText;

    // High scores
    String scoreNames[];
    int scoreValues[];

    // Effects settings
    boolean soundOn = true;
    boolean vibrationOn = true;

    // Sound manager
    SoundManager soundManager;

    private boolean running;

    // game images
    Image fish1Image;
    Image walterImage;
    Image sharkClosedImage;
    Image sharkOpenImage;
    boolean blinkToggle;

    ////////////////////////// MIDlet Methods //////////////////////////

    /**
     * Pause the MIDlet
     */
    public void pauseApp() {
        // Pausing only flags the game and silences sound. startApp resumes the sound, and the game
        // stays paused until the player resumes it.
        if ( gameCanvas != null ) {
            gameCanvas.paused = true;
        }
        soundManager.stopAll();
    }

    /**
     * Shut down the MIDlet
     * @param unconditional boolean flag that forces immediate destruction
     */
	public void destroyApp(boolean unconditional) {

		// stop the sound manager
		soundManager.shutdown();

		// save preferences
	    savePrefs();
	    
	    // save the game state
	    gameCanvas.saveState();

        // clear the offscreen image buffer
        UICanvas.releaseBuffer();
        
	    // Clearing this flag ends the loader thread's loops.
	    running = false;

	}

	/**
	 * Shut down the MIDlet and notify the application management software.
	 */
	public void exitApp() {
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Start the MIDlet. If it is already started, just resume.
	 */
	public void startApp() {

	    // A null display marks the first start. On later calls, such as after pauseApp, only the
	    // sound manager is resumed.
	    if ( display == null ) {

	        running = true;
	        // The preferences are loaded before the sound manager is created, so soundOn and
	        // vibrationOn already hold their saved values.
	        loadPrefs();

	        // create the sound manager
	        soundManager = new SoundManager(this);

	        // load the help, about, and instruction texts
	        loadTexts();

	        screenState = 0;
	        resumed = false;

	        // create the error form shown if loading fails
	        initErrorForm();

	    	// get the display object for the phone
	    	display = Display.getDisplay(this);

	    	// create main control canvas for the game
	    	gameCanvas = new FishGame(this);

	        // create splash screen canvas
			splashCanvas = new UICanvas(this, 10, 110);
			splashCanvas.useBufferDisplay(); // only one instance of this canvas -- always displayed using buffer

			// use error form as saved object - not really saving anything of course...
			splashCanvas.savedObject = errorForm;

	    	// initialize the load function for the splash screen
	        initSplash();
	    }

	    // in case this is a resume
	    soundManager.resume();

	}

	/**
	 * Creates the error form shown when loading fails.
	 */
	private void initErrorForm() {

		// create error form	
        errorForm = new Form("Error");
		errorItem = new StringItem("Error: ","Cannot load game!");
		errorForm.append(errorItem);
		errorForm.addCommand(cmdOk);
		errorForm.setCommandListener(this);

	}

    /**
     * Helper method to return memory status information of the app.
     *
     */
	static String memoryStatus (String msg) {

		// A null label is treated as empty, so the string never contains "null".
		if ( msg == null ) msg = "";

		Runtime rt = Runtime.getRuntime();
		long freeMem = rt.freeMemory();
		long totalMem = rt.totalMemory();

		return ">>> MEMORY: " + msg + ": Free memory is " + freeMem + ", Total memory is " + totalMem;

	}

	/**
	 * Builds the help and credits texts.
	 */
	void loadTexts() {

		StringBuffer buffer = new StringBuffer(2000);
		buffer.append("The goal is to score points by making your fish, Walter, eat as many smaller fish ");
		buffer.append("as he can, while avoiding being eaten by the larger fish or shark.\n");
		buffer.append("At start up, Walter is the small orange fish in the middle of the game screen.\n");
		buffer.append("To eat a fish, move Walter into the target fish:\n");
		buffer.append("Move UP using the UP or 2 keys.\n");
		buffer.append("Move DOWN using the DOWN or 5 or 8 keys.\n");
		buffer.append("Move LEFT using the LEFT or 1 or 4 keys.\n");
		buffer.append("Move RIGHT using the RIGHT or 3 or 6 keys.\n");
		buffer.append("The movement keys also control Walter's speed. Practice to control his movement accurately.\n");
		buffer.append("Walter has only 3 lives before the game is over.\n");
		buffer.append("With each fish he eats, Walter grows larger and is able to eat bigger and bigger fish. ");
		buffer.append("After eating 5 fish, Walter grows from Size 1 to Size 2.\n");
		buffer.append("After 15 fish, he grows from Size 2 to Size 3.\n");
		buffer.append("After 25 fish, he grows from Size 3 to Size 4, etc.\n");
		buffer.append("Every eaten fish is worth points, but larger fish score more points.\n");
		buffer.append("At all times, Walter must avoid being eaten by the shark. ");
		buffer.append("The shark appears more often as the game progresses.\n");
		buffer.append("At any time during the game, press either of the softkeys to return to the main menu.\n");
		buffer.append("For more game help, please contact us at help@skyline.example.\n");
		buffer.append("Have fun!");

		helpText = buffer.toString();
		// The buffer is emptied and reused. StringBuffer.delete limits the end to the current
		// length.
		buffer.delete(0, 2000);
		
		// use the version from the MIDlet properties
        String version = getAppProperty("MIDlet-Version");
        // If the descriptor has no version attribute, this default is shown instead.
        if ( version == null ) version = "1.0.0";
	    buffer.append("Something Fishy (TM), Version ");
	    buffer.append(version);
	    buffer.append("\n");
	    buffer.append("(c)2005 Bluepeak Studio and Brightwave Interactive. All rights reserved.\n");
	    buffer.append("Programming and J2ME/BREW Game Production: Sam Porter, Bluepeak Studio.\n");
	    buffer.append("Original Game Design: Alex Morgan, Brightwave Interactive.\n");
	    buffer.append("Art: Chris Taylor, Brightwave Interactive.\n");
	    buffer.append("Published by Skyline Publishing.\n");	
		creditsText = buffer.toString();
		buffer.delete(0, 2000);
		
	}

   /**
	 * Record store name for the high score records.
	 */
	private final static String recordScoreName = "fishy_scores";

	/**
	 * Loads the high scores from the record store, or initializes them to 10 'empty'
	 * values and records them in the record store if none exist.
	 */
	private void loadScores () {

		// Each record holds an int score followed by a UTF name. Record IDs start at 1, so
		// position i is record i+1. At most ten records are read.
		scoreNames = new String[10];
		scoreValues = new int[10];
		RecordStore recordStore = null;

		try {

			// open the score record store
            recordStore = RecordStore.openRecordStore(recordScoreName, true);
            
            // The score step adds 2 here plus 1 per record, which is 12 for ten records. Together
            // with the later steps the load bar reaches 2+12+24+28+4+4+5+4+4+4+4 = 95 before it is
            // set to 100.
            splashCanvas.loadProgress += 2;

            int numRecords = recordStore.getNumRecords();
			byte[] thisRecord;
			
			if ( numRecords > 0 ) {
				
				// load the existing scores

				if ( numRecords > 10 ) numRecords = 10;
				DataInputStream dataIn = null;

				for (int i = 0; i < numRecords; i++) {

					thisRecord = recordStore.getRecord(i+1);
					dataIn = new DataInputStream(new ByteArrayInputStream(thisRecord, 0, thisRecord.length));
					scoreValues[i] = dataIn.readInt();
					scoreNames[i] = dataIn.readUTF();
					
		            splashCanvas.loadProgress++;

				}
				dataIn.close();
				dataIn = null;
				
			} else {
				
				// create 10 default records
				DataOutputStream dataOut = null;

				// On first run the ten default entries are written in order, so they get record
				// IDs 1 to 10.
				for (int i = 0; i < 10; i++) {
					scoreNames[i] = "empty";
					scoreValues[i] = 0;
		
					// add the empty record to the record store
					ByteArrayOutputStream ostream = new ByteArrayOutputStream(16); // guess at needed size
					dataOut = new DataOutputStream(ostream);
					dataOut.writeInt(scoreValues[i]);
					dataOut.writeUTF(scoreNames[i]);
					dataOut.flush();
					dataOut.close();
		
					thisRecord = ostream.toByteArray();
					recordStore.addRecord(thisRecord, 0, thisRecord.length);

					splashCanvas.loadProgress++;
					
				}
				dataOut.close();
				dataOut = null;
				
			}

			thisRecord = null;

		} catch (Exception e) {
			System.out.println("Exception thrown when loading high scores: " + e);
			
		} finally {
			
			// release the record store resources
			if ( recordStore != null ) try { recordStore.closeRecordStore(); } catch (Exception ex) {}

		}

	}

    /**
     * Determines whether the given score qualifies as a high score.
     */
    public boolean qualifies (int score) {
    
    	// A score must beat at least one entry. Tying the lowest entry does not qualify.
    	for ( int i = 0; i < 10; i++ ) {
    		if ( score > scoreValues[i] ) return true;
    	}
    	return false;
    
    }

    /**
     * Inserts the given score and name into the score list
     * and returns the inserted position in the list.
     * This will automatically update the record store.
     */
    public int insertScore (int score, String name) {
    
    	// The comparison is strict, the same as in qualifies, so a score equal to an existing one
    	// is placed below it. If qualifies returned true, this returns a position from 0 to 9.
    	// Otherwise it returns -1.
    	for ( int i = 0; i < 10; i++ ) {
    		if ( score > scoreValues[i] ) {
    
    			// move other scores down
    			for ( int j = 9; j > i; j-- ) {
    				// Entries are shifted from the bottom up so none is overwritten before it
    				// moves, and the old tenth entry is dropped. Inserting at position 2 copies 8
    				// to 9, 7 to 8, and so on down to 2 to 3.
    				scoreValues[j] = scoreValues[j-1];
    				scoreNames[j] = scoreNames[j-1];
    			}
    
    			// add new one
    			scoreValues[i] = score;
    			scoreNames[i] = name;
    
    	    	// update the record store
    	        RecordStore recordStore = null;
    			DataOutputStream dataOut = null;
    			
    			try {
    				recordStore = RecordStore.openRecordStore(recordScoreName, true);
    				byte[] thisRecord;
    	            ByteArrayOutputStream ostream;
					// All ten records are rewritten in place. Record IDs 1 to 10 map to positions
					// 0 to 9, matching the ten records loadScores creates on first run.
					for (int j = 0; j < 10; j++) {
			
						// add the record to the record store				
						ostream = new ByteArrayOutputStream(16); // guess at needed size
						dataOut = new DataOutputStream(ostream);
						dataOut.writeInt(scoreValues[j]);
						dataOut.writeUTF(scoreNames[j]);
						dataOut.flush();
						dataOut.close();
			
						thisRecord = ostream.toByteArray();
						
						// set the record in the record store
						recordStore.setRecord(j+1, thisRecord, 0, thisRecord.length);
						
					}
					dataOut.close();
					dataOut = null;
				} catch (Exception e) {
					// no exception reporting for this operation
				} finally {
	    			// release the record store resources
	    			if ( recordStore != null ) try {
						recordStore.closeRecordStore();
					} catch (Exception ex) {}
				}
    			return i;
    		}
    	}
    
    	// failed to insert
    	return -1;
    
    }

    /**
     * Utility method to create a UICanvas showing the high scores, highlighting the given position.
     */
	UICanvas createHighScores (int highlight) {

		UICanvas screen = new UICanvas(this, 40, 170);
		screen.showScores("High Scores", scoreNames, scoreValues, highlight);
		return screen;

	}

	private final static String recordPrefsName = "fishy_prefs";

	private void loadPrefs () {

		RecordStore recordStore = null;

		try {

			// open the prefs record store
	        recordStore = RecordStore.openRecordStore(recordPrefsName, true);
			// Record 1 holds two booleans, sound and then vibration. On first run it is created
			// with both set to on.
			if ( recordStore.getNumRecords() <= 0 ) {
				// create a new record
					
				soundOn = true;
				vibrationOn = true;
				byte[] thisRecord = encodePrefs();					
				recordStore.addRecord(thisRecord, 0, thisRecord.length);

			} else {
				// Load the existing record
					
				decodePrefs(recordStore.getRecord(1));
			}

		} catch (Exception e) {
			
		} finally {
			
			// release the record store resources
			if ( recordStore != null ) try { recordStore.closeRecordStore(); } catch (Exception ex) {}

		}

	}

	private void savePrefs () {

		RecordStore recordStore = null;
	    	    
		try {

			// The store is opened without creating it, so this relies on loadPrefs having written
			// record 1. Any failure leaves the stored preferences unchanged.
			recordStore = RecordStore.openRecordStore(recordPrefsName, false);
				
			// Save an existing record
			byte[] thisRecord;
				
			thisRecord = encodePrefs();
			recordStore.setRecord(1, thisRecord, 0, thisRecord.length);

		} catch (Exception e) {

			// no exception reporting for this operation
				
		} finally {
			
			// release the record store resources
			if ( recordStore != null ) try { recordStore.closeRecordStore(); } catch (Exception ex) {}
			
		}

	}

	/**
	 * The result is 2 bytes, one per boolean. It is null if writing fails.
	 */
	private byte[] encodePrefs () {

		byte[] thisRecord = null;

		try {

			ByteArrayOutputStream ostream = new ByteArrayOutputStream(10); // approx needed size
			DataOutputStream dataOut = new DataOutputStream(ostream);
		
			dataOut.writeBoolean(soundOn);
			dataOut.writeBoolean(vibrationOn);
	
			dataOut.flush();
			dataOut.close();

			thisRecord = ostream.toByteArray();
			ostream = null;
			dataOut = null;

		} catch (Exception e) {	}
		return thisRecord;

	}

	/**
	 * Fields are read in the order they were written. If the record is too short, reading stops
	 * and the flags not yet read keep their current values.
	 */
	void decodePrefs (byte[] thisRecord) {

		DataInputStream dataIn = null;

		try {

			ByteArrayInputStream istream = new ByteArrayInputStream(thisRecord, 0, thisRecord.length);
			dataIn = new DataInputStream(istream);

			soundOn = dataIn.readBoolean();
			vibrationOn = dataIn.readBoolean();

		} catch (Exception e) {

		} finally {
			try { dataIn.close(); } catch (Exception ex) {}
			thisRecord = null;
			dataIn = null;
		}

	}

	////////// METHODS FOR LOADING AND DRAWING THE SPLASH SCREEN //////////

	private void initSplash () {
		
		// load any permanent images the UI will need

		try {

			// The thread is created first but started only after every image loads and the splash
			// screen is shown. If any image fails, the loader never runs and only the error form
			// appears.
			Thread aLoad = new Thread(this);

			logoImage = Image.createImage("/airborne_logo_A.png");
			splashImage = Image.createImage("/splashFishyA.png");
			
			fish1Image = Image.createImage("/fish1closedR.png");
			walterImage = Image.createImage("/walter3closedR.png");
			sharkClosedImage = Image.createImage("/sharkclosedR.png");
			sharkOpenImage = Image.createImage("/sharkopenR.png");
			
			
			blinkToggle = false;
			
			System.out.println("Creating splash image");
			
			// start loader thread and show sign-on splash screen
			loadStep = 1;
			System.out.println("starting appload thread");
			show(splashCanvas, 110);
			aLoad.start();
			
		} catch (Exception e) {
			System.out.println("Barfed in initSplash" + e);
			show(errorForm, 999);
		}
		
	}
	
	
	////////// METHODS FOR LOADING SCENERY AND GRAPHICS AS THE SPLASH IS DISPLAYED //////////

	/**
	 * Thread handler for loading and animating the splash screen. Runs a loop based on 
	 * a loadStep variable which is set outside the thread.
	 */
	public void run() {

		// This is a small state machine driven by loadStep: 1 or 2 runs the timed wait, then 5
		// runs the animation, then 10 loads the resources and leaves. Each phase sets the next
		// step itself. Each phase also drops the images it no longer needs, to free memory before
		// the heavy image loading. Clearing running also ends the loop.
		System.out.println("Made it to run method");
		
		while ( running ) {
			
			if ( loadStep == 1 || loadStep == 2 ) {
				
				waitSplash();
				logoImage = null;
	            System.gc();

			} else if ( loadStep == 5 ) {
				soundManager.playGameMusic();
				animateSplash();
				splashCanvas.clearSplashImages();
	            System.gc();

			} else if ( loadStep == 10 ) {
			
				loadResources();

				splashImage = null;
	            System.gc();

	            // load game complete - exit this loop
	            break;
			}

		}
		
	}
	
	/**
	 * The wait polls every 200 ms and moves to step 5 once more than 2000 ms have passed, so the
	 * pause lasts about 2.0 to 2.2 s.
	 */
	private void waitSplash() {
		
		// reset the splash animation
		long startTime = System.currentTimeMillis();
		splashCanvas.animFrame = 0;
		
		while ( running ) {

			try {
				Thread.sleep(200);
			} catch (Exception ex) {}
	
			if ( System.currentTimeMillis() - startTime > 2000 ) {
				loadStep = 5;
				break;
			}
			
		}

	}

	/**
	 * Frames advance about every 20 ms and blinkToggle flips every 5 frames, about every 100 ms.
	 * The frame count is capped at 100, reached after about 2 s, while the phase itself ends after
	 * 4 s.
	 */
	private void animateSplash() {

		// reset the splash animation
		long startTime = System.currentTimeMillis();
		splashCanvas.animFrame = 0;
		
		while ( running ) {

			try {
				Thread.sleep(20);
			} catch (Exception ex) {}
	
			splashCanvas.animFrame++;
			
			if ( splashCanvas.animFrame % 5 == 0 ) blinkToggle = !blinkToggle;

			if ( splashCanvas.animFrame > 100 ) splashCanvas.animFrame = 100;

			if ( System.currentTimeMillis() - startTime > 4000 ) {
				loadStep = 10;
				break;
			}
			
		}

	}

	/**
	 * Throwable is caught rather than Exception, so an OutOfMemoryError while loading images also
	 * ends on the error form.
	 */
	private void loadResources() {
		
		System.out.println("Made it to runAppload method");
		
		try {

			splashCanvas.loadProgress = 2;

			
			//////// NEW SCORES RECORD STORE
			
			System.out.println(Fishy.memoryStatus("before newScores"));
			this.loadScores();
	        System.out.println(Fishy.memoryStatus("after newScores"));

			
			//////// BOTTOM1 IMG
			
			bottomImage = Image.createImage("/bottom1.png");

			
			//////// WALTER IMAGES

			gameCanvas.playerRightImages = new Image[6][2];
			// Frames are indexed [size][mouth]: index 0 is closed and index 1 is open. File
			// numbers run from 1, array indexes from 0.
			gameCanvas.playerLeftImages = new Image[6][2];
			String frameNum;
			int walterMaxFrame = 6;
			int walterFrameNum;  // runs 1 to 6
			for (int i = 0; i < walterMaxFrame; i++) {
				
				walterFrameNum = i+1;
				frameNum = "/walter"+walterFrameNum+"closedR.png";
				gameCanvas.playerRightImages[i][0] = Image.createImage(frameNum);
				frameNum = "/walter"+walterFrameNum+"openR.png";
				gameCanvas.playerRightImages[i][1] = Image.createImage(frameNum);
				frameNum = "/walter"+walterFrameNum+"closedL.png";
				gameCanvas.playerLeftImages[i][0] = Image.createImage(frameNum);
				frameNum = "/walter"+walterFrameNum+"openL.png";
				gameCanvas.playerLeftImages[i][1] = Image.createImage(frameNum);
				
				splashCanvas.loadProgress +=4;

			}
	        System.out.println(Fishy.memoryStatus("after Walter"));

			//////// ENEMY FISH IMAGES

			gameCanvas.fishRightImages = new Image[7][2];
			gameCanvas.fishLeftImages = new Image[7][2];
			int fishFrameNum;
			int fishMaxFrame = 7;
			for (int i = 0; i < fishMaxFrame; i++) {
				
				fishFrameNum = i+1;
				frameNum = "/fish"+fishFrameNum+"closedR.png";
				gameCanvas.fishRightImages[i][0] = Image.createImage(frameNum);
				frameNum = "/fish"+fishFrameNum+"openR.png";
				gameCanvas.fishRightImages[i][1] = Image.createImage(frameNum);
				frameNum = "/fish"+fishFrameNum+"closedL.png";
				gameCanvas.fishLeftImages[i][0] = Image.createImage(frameNum);
				frameNum = "/fish"+fishFrameNum+"openL.png";
				gameCanvas.fishLeftImages[i][1] = Image.createImage(frameNum);
				
				splashCanvas.loadProgress += 4;
			}

	        System.out.println(Fishy.memoryStatus("after Enemy"));

			//////// SHARK IMAGES

			gameCanvas.sharkRightImages = new Image[2];
			gameCanvas.sharkRightImages[0] = Image.createImage("/sharkclosedR.png");
			gameCanvas.sharkRightImages[1] = Image.createImage("/sharkopenR.png");

		    System.out.println(Fishy.memoryStatus("after shark"));

			gameCanvas.sharkLeftImages = new Image[2];
			gameCanvas.sharkLeftImages[0] = Image.createImage("/sharkclosedL.png");
			gameCanvas.sharkLeftImages[1] = Image.createImage("/sharkopenL.png");

		    System.out.println(Fishy.memoryStatus("before restore persistent vars"));

			//////// SAVED STATE VARIABLES

			// Get any saved state
			gameCanvas.loadState();

			splashCanvas.loadProgress += 4;
			
	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			//////// CREDITS FORM AND HELP FORM TEXT

			creditsForm = this.createForm("Credits", this.creditsText, 150, 0);
	        splashCanvas.loadProgress += 4;

	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			helpForm = this.createForm("Help", this.helpText, 140, 0);

			noSaveDialog = this.createForm("No Save?", "Continue to Main Menu without saving high score?", 250, 1);

			System.out.println("finish about and help forms");

			splashCanvas.loadProgress +=5;

	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			//////// MAIN MENU LIST

			currentMenu = this.getMainMenu();
			
			//////// OPTIONS MENU LIST

			optionsMenu = new UICanvas(this, 20, 180);
			optionsMenu.showListMenu("Options", optionsItems, 3);

			System.out.println("finish optionsMenu ");

			//////// DIFFICULTY LIST

			String difficultyItems[] = {
					"Easy",
					"Medium",
					"Hard"
			};

			difficultyMenu = new UICanvas(this, 20, 130);
			difficultyMenu.showList("Difficulty", difficultyItems);

	        splashCanvas.loadProgress += 4;

	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			//////// EFFECTS LIST

			String effectsItems[] = {
					"Sound",
					"Vibration"
			};

			effectsMenu = new UICanvas(this, 20, 135);
			effectsMenu.showList("Effects", effectsItems);
	        splashCanvas.loadProgress += 4;

	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			//////// SOUND OPTIONS LIST
		    
			String soundItems[] = {
					"On",
					"Off"
			};
		    
			soundMenu = new UICanvas(this, 20, 310);
			soundMenu.showList("Sound", soundItems);
		    
			//////// VIBRATION OPTIONS LIST
		    
			String vibrationItems[] = {
					"On",
					"Off"
			};
		    
			vibrationMenu = new UICanvas(this, 20, 320);
			vibrationMenu.showList("Vibration", vibrationItems);
		    
	        splashCanvas.loadProgress += 4;
			
	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			System.out.println("finish difficultyList");

			//////// HIGH SCORE FORM

			newHighScoreDialog = this.createForm("New High Score", "Hooray! You have a new high score. Select 'OK' to enter your nickname.", 200, 2);

			// The text box accepts at most 6 characters.
			nameInput = new TextBox("Enter Name", null, 6, TextField.ANY);
			
			// Retrieve any previously stored player name
			nameInput.setString(playerName);
			
			// Set text box's default commands
			nameInput.addCommand(cmdEnter);
			nameInput.addCommand(cmdCancel);
			nameInput.setCommandListener(this);

			splashCanvas.loadProgress += 4;

	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			// flag load complete -- this loop will now terminate
			loadStep = 0;
			
			System.out.println(Fishy.memoryStatus("End of Load"));
			System.out.println("LOADED EVERYTHING SUCCESSFULLY");

			////////////////////////////////////////////
			// END OF APPLOAD LOGIC -- SHOW MAIN MENU //
			/////////////////////////////////////////////
			splashCanvas.loadProgress = 100;
	        System.out.println("Splash progress is " + splashCanvas.loadProgress);

			show(currentMenu, 120);
			
		} catch (Throwable t) {
			// show error

			System.out.println(">>> Barfed in runAppload " + t);
			show(errorForm, 999);

		}

	}

	// Split out main menu methods so menu can be created
	// immediately when first returning to screen
	UICanvas getMainMenu () {
		
		// Both variants are built together and kept, so switching the resumed flag only changes
		// which cached canvas is returned.
		if ( mainMenu == null || mainMenuResumed == null ) {
			// must create one or other of both mainMenus
			mainMenu = this.createMainMenu(false);
			mainMenuResumed = this.createMainMenu(true);
		}
		
		if ( resumed ) {
			return mainMenuResumed;
		} else {
			return mainMenu;
		}
		
	}
	
	/**
	 * The parameter shadows the field and picks the item list, independent of the current flag.
	 */
	UICanvas createMainMenu (boolean resumed) {

		UICanvas screen = new UICanvas(this, 20, 120);
		if ( resumed ) {
			screen.showListMenu("Main Menu", resumeMenuItems, 0);
		} else {
			screen.showListMenu("Main Menu", mainMenuItems, 0);
		}
		return screen;

	}

	/**
	 * Utility method to create a UICanvas form with a title, a message and a left command.
	 */
	UICanvas createForm (String title, String msg, int screenId, int leftCommand) {

		UICanvas panel = new UICanvas(this, 30, screenId);
		panel.showForm(title, msg, leftCommand);
		return panel;

	}

	/**
	 * Allows the MIDlet to receive commands from the AMS (application management software).
	 */
    public void commandAction(Command command,Displayable d) {

		if ( isShowing(d, currentMenu) ) {

			// main menu
			if ( command == cmdSelect ) {

				// The selected list index is translated to a fixed action number, so the cases
				// below work whether or not Resume Game is on the menu.
				switch ( this.mapMenuIndex(currentMenu.getSelectedIndex()) ) {
	
					case 0: // New Game
						gameCanvas.clearCommands();
						gameCanvas.addCommand(cmdMenu);
						gameCanvas.addCommand(cmdBack);
						gameCanvas.resetGame();

						// After any new game, the main menu offers Resume Game from then on.
						resumed = true;
						soundManager.releaseStopped();
	
						show(gameCanvas, 160);
						break;
	
					case 1: // Restart Game (resume)
						System.out.println("You selected resume game!");
						gameCanvas.clearCommands();
						gameCanvas.addCommand(cmdMenu);
						gameCanvas.addCommand(cmdBack);

						System.out.println("You selected new game!");
	
						soundManager.releaseStopped();
						gameCanvas.resetFlags();
						show(gameCanvas, 160);
						break;
	
					case 2: // Options
						show(optionsMenu, 180);
						break;
	
					case 3: // Exit game
						this.exitApp();
						break;
				}

			}

		} else if ( isShowing(d, optionsMenu) ) {

			// options menu
			if ( command == cmdSelect ) {

				switch ( optionsMenu.getSelectedIndex() ) {

					case -99: // Difficulty
						difficultyMenu.setSelectedIndex(difficultyLevel);
						show(difficultyMenu, 130);
						break;
	
					case 0: // High Scores
						System.out.println("high scores");
						highScoresMenu = this.createHighScores(-1);
						highScoresMenu.savedObject = optionsMenu;
						show(highScoresMenu, 170);
						break;
	
					case 1: // Effects
						show(effectsMenu, 135);
						break;
	
					case 2: // Help
						show(helpForm, 140);
						break;
	
					case 3: // About
						show(creditsForm, 150);
						break;
					
				}

			} else {
				// menu cancel event
				this.show(this.currentMenu, 120);
			}

		
		} else if ( isShowing(d, difficultyMenu) ) {
		
			// difficulty menu
			if ( command == cmdSelect ) {
						
				// Save difficulty level and Return to Options Screen
			    difficultyLevel = difficultyMenu.getSelectedIndex();
			}
			
			this.show(this.optionsMenu, 180);

		
		} else if ( isShowing(d, effectsMenu) ) {
			
			// effects menu
			if ( command == cmdSelect ) {

				int effectsSelectedIndex = effectsMenu.getSelectedIndex();

				if ( effectsSelectedIndex == 0 ) { // Sound

					if ( soundOn ) {
						// Index 0 is On and index 1 is Off, matching the order of soundItems. The
						// same holds for vibrationItems.
						soundMenu.setSelectedIndex(0);
					} else {
						soundMenu.setSelectedIndex(1);
					}
					
					this.show(soundMenu, 310);

				} else if ( effectsSelectedIndex == 1 ) { // Vibration
			
					if ( vibrationOn ) { 
						vibrationMenu.setSelectedIndex(0);
					} else {
						vibrationMenu.setSelectedIndex(1);
					}
									
				    this.show(vibrationMenu, 320);

				}
					
			} else  {
				// menu cancel event
				this.show(this.optionsMenu, 180);
			}
					

		
		} else if ( isShowing(d, soundMenu) ) {
	
				// sound options menu
				if ( command == cmdSelect ) {
			
					int soundSelectedIndex = soundMenu.getSelectedIndex();

					if ( soundSelectedIndex == 0 ) { // On

						// Sound On
						soundOn = true;

					} else if ( soundSelectedIndex == 1 ) { // Off

						// Sound Off;

						soundOn = false;
				   		// Turning sound off also releases players that are already stopped.
				   		soundManager.releaseStopped();
				    
					}
				}
				
				// Return to Parent Effects Screen
			    this.show(this.effectsMenu, 135);


		
		} else if ( isShowing(d, vibrationMenu) ) {

			// vibration options menu
			if ( command == cmdSelect ) {

				int vibrationSelectedIndex = vibrationMenu.getSelectedIndex();

				if ( vibrationSelectedIndex == 0 ) { // On

					vibrationOn = true;

				} else if ( vibrationSelectedIndex == 1 ) { // Off

					vibrationOn = false;

				}
			}

	    	// Return to Parent Effects Screen
	    	this.show(this.effectsMenu, 135);

		} else if ( isShowing(d, creditsForm) ) {

			// about form
			this.show(this.optionsMenu, 180);


		} else if ( isShowing(d, helpForm) ) {

			// help form
			this.show(this.optionsMenu, 180);

		} else if ( isShowing(d, highScoresMenu) ) {

			// high scores menu
			if ( highScoresMenu.savedObject != null && highScoresMenu.savedObject.equals(optionsMenu) ) {
				this.show(this.optionsMenu, 180);
			} else {
				currentMenu = getMainMenu();
				this.show(currentMenu, 120);
			}

		} else if ( isShowing(d, gameCanvas) ) {

			currentMenu = getMainMenu();
			// Index 1 is Resume Game in the resumed menu. This holds because reaching the game
			// canvas always sets resumed first.
			currentMenu.setSelectedIndex(1);
			this.show(currentMenu, 120);

		} else if ( isShowing(d, newHighScoreDialog) ) {

			// high score submission form
			if ( command == cmdOk || command == cmdEnter ) {
				// go to name input screen
				this.show(nameInput, 210);
			} else {
				// let player return without saving high score
				this.show(noSaveDialog, 250);
			}

		} else if ( isShowing(d, nameInput) ) {

			// save name screen
			if ( command == cmdEnter ) {
				String newName = nameInput.getString();
				if ( newName == null ) newName = "";
				// The name is cut to at most 8 characters before it is stored and written to the
				// high score record.
				if ( newName.length() > 8 ) newName = newName.substring(0,8);
				this.playerName = newName;
				savingAlert = new Alert("Saving", "Saving high score. Please wait...", null, AlertType.INFO);
				savingAlert.setTimeout(8000);
				show(savingAlert, 220);

				// The name is copied into a final local so the anonymous Runnable can capture it.
				final String name = newName;
				Runnable saveMessage = new Runnable() {
					final String scoreName = name;
		        	public void run () {
			        	// The record store is written on a separate thread so the command callback
			        	// returns at once. The alert stays up for up to 8 s, or until the high
			        	// score screen replaces it.
			        	int position = insertScore(gameCanvas.score, scoreName);
			        	highScoresMenu = createHighScores(position);
				    	currentMenu = getMainMenu();
				    	// After a new score is saved, leaving the high score screen goes to the
				    	// main menu instead of the options menu.
				    	highScoresMenu.savedObject = currentMenu;
			        	show(highScoresMenu, 170);
		        	}
		        };
		        
		        Thread saveThread = new Thread(saveMessage);
		        // With MIN_PRIORITY = 1 this gives priority 3.
		        saveThread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.MIN_PRIORITY+2));
		        saveThread.start();

			} else {

				// let player return without saving high score
				this.show(noSaveDialog, 250);

			}

		} else if ( isShowing(d, noSaveDialog) ) {

			// confirm no save screen
			if ( command == cmdOk || command == cmdEnter ) {
				// go to main menu screen without entering high score
				currentMenu = getMainMenu();
				this.show(currentMenu, 120);
			} else {
				// go back to name input screen
				this.show(nameInput, 210);
			}


		} else if ( isShowing(d, errorForm) ) {

			// close the game
			this.exitApp();

		}
		
	}

	/**
	 * Maps the selected main menu index to a menu action, skipping Resume Game
	 * when it is not on the menu.
	 */
	private int mapMenuIndex (int selectedIndex) {
		
		// This must agree with the item order of mainMenuItems and resumeMenuItems. Without Resume
		// Game the list is New Game, Options, Exit, so selected index 1 maps to action 2 (Options)
		// and index 2 maps to action 3 (Exit).
		if ( resumed ) {
			
			switch ( selectedIndex ) {
			
				case 0:
					return 0; // New Game
	
				case 1:
					return 1; // Resume
			
				case 2:
					return 2; // Options
	
				case 3:
					return 3; // Exit
			
				default:
					return -1;	
			}
			
		} else {

			switch ( selectedIndex ) {
			
				case 0:
					return 0; // New Game
			
				case 1:
					return 2; // Options
	
				case 2:
					return 3; // Exit
			
				default:
					return -1;	
			}
			
		}
		
	}
	
	/**
	 * Screen states come in two kinds. The codes listed in both switches are UICanvas screens,
	 * drawn through the single shared bufferCanvas. Any other code is a Displayable set directly
	 * on the display. The two lists must stay identical. If a code is missing from one list, a
	 * UICanvas is cast to Displayable, or a plain Displayable is cast to UICanvas, and that throws
	 * ClassCastException.
	 */
	void show (Object newScreen, int newState) {
		
		// screen states in this list are UICanvas screens shown through the buffer canvas
		switch ( this.screenState ) {
		
			case 110:
			case 120:
			case 130:
			case 135:
			case 140:
			case 150:
			case 170:
			case 180:
			case 200:
			case 250:
			case 310:
			case 320:
				((UICanvas) currentScreen).repaintRequested = false;
				((UICanvas) currentScreen).stopSplash();
				// The screen being left stops its animation and drops its repaint flag before the
				// buffer canvas is pointed elsewhere. It has to go first, because afterwards only
				// screenState remembers what was showing.
				break;
		}
		
		switch ( newState ) {
			
			case 110:
			case 120:
			case 130:
			case 135:
			case 140:
			case 150:
			case 170:
			case 180:
			case 200:
			case 250:
			case 310:
			case 320:
				// show the menu or form
				currentScreen = newScreen;
				UICanvas newCanvas = (UICanvas) newScreen;
				newCanvas.repaintRequested = true;

				newCanvas.startSplash();
				
				// Every UICanvas screen is drawn by the one shared bufferCanvas. Only the screen
				// it points at changes.
				UICanvas.bufferCanvas.screen = newCanvas; // set the screen to display on buffer canvas
				display.setCurrent(UICanvas.bufferCanvas);
				UICanvas.bufferCanvas.repaint();
				// serviceRepaints blocks until the first frame of the new screen has been painted.
				UICanvas.bufferCanvas.serviceRepaints();
				break;
				
			default:
				// other screens are shown directly
				Displayable d = (Displayable) newScreen;
				display.setCurrent(d);
				break;
		}
		
		// This is updated last, so the next call tears down the screen shown here.
		screenState = newState;
	
	}

	/**
	 * Utility method for checking whether the given displayable currently shows the given screen.
	 */
	static boolean isShowing (Displayable canvas, Object thisScreen) {
    	// A null screen never matches, so menus that are not created yet, such as highScoresMenu
    	// before its first use, are skipped in commandAction.
    	if ( thisScreen == null ) {
    		return false;
     	} else if ( canvas instanceof RootCanvas ) {
			if ( thisScreen instanceof UICanvas ) {
				// A UICanvas is never handed to the display itself. The Displayable that receives
				// commands is the RootCanvas, so the match is made against the screen it is
				// currently drawing.
				RootCanvas rootCanvas = (RootCanvas) canvas;
				UICanvas thisMenu = (UICanvas) thisScreen;
				if ( rootCanvas.screen == thisMenu ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if ( canvas instanceof FishGame ) {
			// Any FishGame matches any FishGame. Only one game canvas exists, so instance identity
			// is not checked.
			if ( thisScreen instanceof FishGame ) {
				return true;
			} else {
				return false;
			}
		} else {
			if ( thisScreen instanceof Displayable ) {
				if ( canvas == thisScreen ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

}
