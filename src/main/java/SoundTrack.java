import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A single sound file with its player.
 * Play states: 0 initial, 3 started, 5 stopped/closed.
 */
public class SoundTrack {
    private SoundManager owner;
    String fileName;
    Player player;
    int playState;
    int type;
    
    public SoundTrack(SoundManager owner, String fileName, int type) {
        this.owner = owner;
        this.fileName = fileName;
        this.type = type;
        playState = 0;
    }
  
    /**
     * type is the one passed at construction. All tracks use 101 or 103, so each is realized and
     * gets its volume set. Exceptions are printed and not rethrown.
     */
    private void load(String fileName, int type) {
        String fullName;
        
        try {
            fullName = "file://" + fileName;
            player = Manager.createPlayer(fullName); // The player
    
            // Types 101, 102 and 103 are realized and get their volume set.
            if ((player != null) && (type == 103 || type == 101 || type == 102)) {
                player.realize();
                
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                if (vc != null)
                    vc.setLevel(70);
            }
            
        } catch (Exception e) {
            System.out.println("ERROR: Exception thrown when creating this sound file: " + fileName);
            e.printStackTrace();
        }
    }
  
    Player getPlayer() {
        return player;
    }
    
    void prepare() {
        load(fileName, type);
        if (player != null) {
            try {
                player.addPlayerListener(owner);
            } catch (Exception e){
                System.out.println("ERROR: Exception thrown when initializing this sound file: " + fileName);    
                System.out.println("Exception is " + e);
            }
        }
    }
    
    int getPlayState() {
        return playState;
    }
  
    void setPlayState(int state) {
        playState = state;
    }
    
    /**
     * Every play closes the last player and loads a fresh one. State 3 is set before start(); a
     * failed play leaves state 5.
     */
    void play(int loopCount) {
          try {
                close();
                prepare();
                player.setLoopCount(loopCount);
                playState = 3;
                player.start();
          } catch (Exception e) {
                System.out.println("ERROR: Exception thrown when playing this sound file: " + fileName);    
                System.out.println("Exception is " + e);
                playState = 5;
          }
     }
     
    void stop() {
        try {
            if (player != null) {
                // The state is set to 5 before stopping. The reference is kept after close, unlike
                // close(), which clears it.
                playState = 5;
                player.stop();
                player.close();
            }
        } catch(Exception e) {
        }
    }
    
    void close() {
        try {
            if (player != null) {
                player.close();
                player = null;
            }
        } catch (Throwable e) {
            System.out.println("Error closing player for file " + fileName);
        }
    }
    
}
