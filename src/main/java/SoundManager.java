import com.mot.iden.multimedia.Vibrator;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Polls the selected music on its own thread and, as listener of every track's player, records
 * play state on the track whose player sent the event.
 */
public class SoundManager implements Runnable, PlayerListener {
    private Fishy game;
    private volatile boolean running;
    private volatile boolean muted;
    private volatile int lastPriority;
    // When the polling thread switches the vibrator off; 0 while it is off.
    private volatile long vibrateUntil;
    
    SoundTrack[] sounds;
    int currentSound;
    boolean[] loops;
    
    int gamePlays;
    int gameOverPlays;
    
    // Indices into the sounds array.
    final static int GAME_MUSIC = 0;
    final static int GAMEOVER_MUSIC = 1;
    final static int WALTER_GULP = 2;
    final static int ENEMY_GULP = 3;
    final static int ENEMY_BURP = 4;
    final static int SHARK = 5;
    
    int musicTrack;
    Thread thread;

    /**
    * Initializes the SoundManager with the parent Fishy object.
    * Creates the sound tracks and starts the polling thread.
    */
    public SoundManager(Fishy _g) {
        game = _g;
        running = true;
        // Starts muted, so nothing sounds until a play method or resume() unmutes.
        muted = true;
        lastPriority = 0;
        // Seven slots for six tracks; slot 6 stays null, so every loop over the array checks for
        // null.
        sounds = new SoundTrack[7];
        loops = new boolean[7];
        for (int s = 0; s < 7; s++) {
            sounds[s] = null;
            loops[s] = false;
        }
        
        initSounds();
        musicTrack = -1;
        currentSound = -1;
        
        thread = new Thread(this);
        thread.start();
    }
  
    boolean canPlay() {
        return true;
    }
    
    private synchronized void setMuted(boolean _m) {
        muted = _m;
    }

    /**
    * Mutes and stops all sound tracks and turns the vibrator off.
    * No tracks will play until the resume() method is called.
    */
    void stopAll() {
        // Muting first makes the polling thread's playSound calls return at once, so the music is
        // not restarted while tracks are being stopped.
        setMuted(true); // Mute.
                        
        for (int i = 0; i < 7; i++) {
            if (sounds[i] != null)
                sounds[i].stop();
        }
        
        Vibrator.vibratorOff();
    }
        
    /**
    * Sets muted to false so sounds can play again.
    */
    void resume() {
        setMuted(false); // Unmute.
    }
  
    /**
    * Selects the game over music for the sound thread and unmutes.
    */
    void playGameOver() {
        System.out.println("Playing game over music");
        musicTrack = GAMEOVER_MUSIC;
        currentSound = GAMEOVER_MUSIC;
        gameOverPlays = 0;
        resume();
    }
  
    /**
    * Selects the game music for the sound thread and unmutes.
    */
    void playGameMusic() {
        System.out.println("Playing game music");
        musicTrack = GAME_MUSIC;
        currentSound = GAME_MUSIC;
        gamePlays = 0;
        resume();
        System.out.println("End Playing game music");
    }

    /**
    * Plays the walter gulp sound track.
    */
    void playWalterGulp() {
        currentSound = WALTER_GULP;
        System.out.println("Playing Walter gulp");
        resume();
        playSound(WALTER_GULP, 2, 1);
    }

    /**
    * Plays the enemy gulp sound track and vibrates.
    */
    void playEnemyGulp() {
        currentSound = ENEMY_GULP;
        System.out.println("Playing Enemy gulp");
        resume();
        playSound(ENEMY_GULP, 4, 1);
        vibrate();
    }

    /**
    * Plays the enemy burp sound track.
    */
    void playEnemyBurp() {
        currentSound = ENEMY_BURP;
        System.out.println("Playing enemy burp");
        resume();
        playSound(ENEMY_BURP, 4, 1);
    }

    /**
    * Plays the shark sound track.
    */
    void playShark() {
        currentSound = SHARK;
        System.out.println("Playing shark");
        resume();
        playSound(SHARK, 3, 1);
    }

	/**
	* Returns true if any Player objects in the sounds array are currently playing.
	*/
    private boolean isAnyPlaying() {
        for (int i = 0; i < 7; i++) {
            if (sounds[i] != null)
                if (sounds[i].player != null)
                    if (sounds[i].player.getState() == Player.STARTED) {
                        return true;
                    }
        }
        
        return false;
    }

	/**
	* Stops and closes every track that is marked as started and whose
	* player is still running, and clears its loop flag.
	*/
	void releaseStopped() {
		for (int i = 0; i < 7; i++) {
            if (sounds[i] != null)
			    if (sounds[i].getPlayState() == 3) { // started
                    loops[i] = false;
                    if (sounds[i].player.getState() == Player.STARTED) {
                        sounds[i].stop();
                        sounds[i].close();
                    }
                }
		}
	}
	
    /**
    * Plays the sound track at index "which" the given number of times.
    * While something is playing, a non-negative priority must exceed the
    * last priority to interrupt it; a negative priority always interrupts.
    * Returns true if the track was started.
    */
    private boolean playSound(int which, int priority, int numTimes) { 
        if (!muted) {
            if (!canPlay() || !game.soundOn)
                return false;
                
            try {  
                // Stop the currently playing sounds only if the new sound outranks them.
                if (isAnyPlaying()) {
                    // A negative priority always interrupts. Every sound that starts stores the
                    // absolute value of its priority. For example, music at -1 leaves 1, a Walter
                    // gulp at 2 can then cut in and leaves 2, and a shark at 3 is dropped while a
                    // gulp at 4 still plays.
                    if (priority < 0 || priority > lastPriority) {
                        releaseStopped();
                    } else
                        return false; // Let the current sound finish.
                }
                lastPriority = Math.abs(priority);
                
                System.out.println("ACTUALLY PLAYING THE SOUND: which = " + which);
                
                // numTimes is the number of times.  If it's greater than 1, mark it as a loop.
                if (numTimes <= 1) {       
                    sounds[which].play(numTimes);
                    loops[which] = false;
                } else {
                    sounds[which].play(numTimes);
                    loops[which] = true;
                }
                return true;
                
            } catch (Exception e) {
                System.out.println("EXCEPTION PLAYING SOUND!");
                // Resets the rank so the next sound is not blocked by a sound that never started.
                lastPriority = 0;
            }
        }
        return false;
    }

    /**
    * Vibrates if the global option is enabled.
    */
    void vibrate() {
        if (game.vibrationOn) {
            try {
                Vibrator.vibratorOn();    
                // On for the 500 ms of a bite, or until stopAll.
                vibrateUntil = System.currentTimeMillis() + 500;
            } catch (Exception e) {}
        }
    }
    
    void initSounds() {
        sounds[GAME_MUSIC] = new SoundTrack(this, "/music1.mid", 101);
        sounds[GAMEOVER_MUSIC] = new SoundTrack(this, "/music2.mid", 101);
        sounds[WALTER_GULP] = new SoundTrack(this, "walter_gulp.au", 103);
        sounds[ENEMY_GULP] = new SoundTrack(this, "enemy_gulp.au", 103);
        sounds[ENEMY_BURP] = new SoundTrack(this, "enemy_burp.au", 103);
        sounds[SHARK] = new SoundTrack(this, "shark.au", 103);
    
        sounds[6] = null;
    }
    
	/**
	* Continuously polls the selected music track and plays it again while it
	* is looping or has not played once yet, unless it is already playing, and
	* switches the vibrator off when its time is up.
	*/
	public void run() {
        // Spins until shutdown() clears running.
        while (running) {
            if (vibrateUntil != 0 && System.currentTimeMillis() > vibrateUntil) {
                vibrateUntil = 0;
                Vibrator.vibratorOff();
            }
            if (musicTrack == GAMEOVER_MUSIC) {
                // Replays while looping or until played once, and only when nothing plays or this
                // track is not in the started state. The counter counts only a play that started
                // and stops at 1, so a track that is not looping plays once per playGameOver().
                if ((loops[GAMEOVER_MUSIC] || gameOverPlays < 1) && (!isAnyPlaying() || sounds[GAMEOVER_MUSIC].getPlayState() != 3)) {
                    if (playSound(GAMEOVER_MUSIC, -1, 1) && gameOverPlays < 1) {
                        gameOverPlays++;
                    }
                }
            } else if (musicTrack == GAME_MUSIC) {
                if ((loops[GAME_MUSIC] || gamePlays < 1) && (!isAnyPlaying() || sounds[GAME_MUSIC].getPlayState() != 3)) {
                    if (playSound(GAME_MUSIC, -1, 1) && gamePlays < 1) {
                        gamePlays++;
                    }
                }
            }
		}
	}
	
	/**
	* Stops the sound thread and releases the sound track players.
	*/
    void shutdown() {
		// Closes any track that has ever changed from play state 0, after stopping started ones
		// and ending the polling loop.
		releaseStopped();
        running = false;
        for (int i = 0; i < 7; i++) {
            if (sounds[i] != null)
                if (sounds[i].getPlayState() > 0) {
                    try {
                        sounds[i].close();
                    } catch (Exception e) {}
                }
        }
    }
    
    ////////////////////////////////
    // PLAYER LISTENER METHODS
    ////////////////////////////////
    
    public void playerUpdate(Player player, String event, Object eventData){ 
        // Events are matched by identity against the PlayerListener constants.
        int sender = -1;
        for (int i = 0; i < 7; i++)
            if (sounds[i] != null && sounds[i].player == player)
                sender = i;
        if (event == PlayerListener.CLOSED) {
            if (isValidIndex(sender))
                sounds[sender].setPlayState(5);   
        } else if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
            // Each player is closed when it ends, so the next play() builds a new one.
            if (player != null)
                player.close();
            if (isValidIndex(sender))
                sounds[sender].setPlayState(5);
            // The burp follows the end of an enemy gulp after a 250 ms sleep, which holds up this
            // listener callback for that time.
            if (player != null && player.equals(sounds[ENEMY_GULP].getPlayer())) {
                System.out.println(">>> Trying to play enemy burp!");
                try { Thread.sleep(250); } catch( Exception e ) {} // Sleep 250ms
                playEnemyBurp();
            }
        } else if (event == PlayerListener.STARTED) {
            if (isValidIndex(sender))
                sounds[sender].setPlayState(3); 
        }
    }
    
    /**
     * Accepts only the six track slots, so -1 (no track) and the empty slot 6 are rejected.
     */
    private boolean isValidIndex(int index) {
        if (index >= 0 && index <= 5)
            return true;
        else
            return false;
    }
}
