import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Positions, deltas and accelerations are kept in hundredths of a pixel. Drawing divides POS_X and
 * POS_Y by 100 and treats them as the sprite's centre, so 8800 is pixel 88.
 */
public class FishGame extends BaseCanvas implements Runnable {

    /*
     * indices into a sprite's data array
     */
    private static final int POS_X = 0;
    private static final int POS_Y = 1;
    private static final int DELTA_X = 2;
    private static final int DELTA_Y = 3;
    private static final int ACCEL_X = 4;
    private static final int ACCEL_Y = 5;
    private static final int MOVE_ON_X = 6;
    private static final int MOUTH_STATE = 7;
    private static final int SPRITE_SIZE = 8;
    private static final int TYPE_SPRITE = 9;
    private static final int IMAGE_COUNT = 10;

    /*
     * number of ints in a sprite's data array
     */
    private static final int SPRITE_DATA_SIZE = 11;

    /*
     * game states
     */
    private static final int STATE_PLAY = 1;
    private static final int STATE_EATEN = 2;
    private static final int STATE_LIFE_LOST = 3;
    private static final int STATE_GAME_OVER = 4;
    private static final int STATE_QUIT = 5;

    /*
     * fonts used by the game
     */
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /*
     * reach of the player for each of its sizes 0-5
     */
    private static final int playerReaches[] = {600, 700, 800, 1000, 1200, 1600};

    /*
     * reach of the other fishes for each of their sizes 0-6
     */
    private static final int reachRanges[] = {400, 600, 700, 900, 1100, 1500, 2400};

    /**
     * the thread that continuously runs the game
     */
    Thread thread;

    /**
     * the fishy midlet
     */
    public Fishy midlet;

    /**
     * list of commands
     */
    Vector commands;

    /**
     * the command listener
     */
    CommandListener commandListener;

    /**
     * true while the game is paused, e.g. after hideNotify()
     */
    boolean paused;

    /**
     * true if the game loop can continue to repaint itself. this is set to false
     * temporarily when the user selects certain commands on which the canvas is
     * expected to be closed, so continuously repainting the canvas is not
     * necessary.
     */
    boolean canRepaint;

    /**
     * true if the game is in foreground, i.e., is the current canvas and false
     * otherwise.
     */
    boolean visible;

    /**
     * current game level. starts at 1 and increases with every completed stage.
     */
    int level;

    /**
     * player's current fish size. fish sizes range from 1 to 6 (0 to 5 for
     * index access in data structures). this affects the width and height of
     * the player sprite as well as the reach of the player.
     */
    int fishSize;

    /**
     * score of the current game
     */
    int score;

    /**
     * number of fishes eaten until now
     */
    int eatCount;


    /**
     * number of fishes eaten within a stage (number of fishes eaten since last
     * increase of level/fishsize). this is reset to 0 every time the player
     * advances to a new stage.
     */
    int stageEaten;

    /**
     * number of lives left
     */
    int lives;

    /**
     * the player sprite data. each sprite is defined by an array of integers that
     * contain its position, movement, size, etc.
     * the sprite array structure is as follows: <br />
     * <br />
     * positionX, // position on x axis changes by deltaX<br />
     * positionY, // position on y axis changes by deltaY<br />
     * deltaX, // change in position currently<br />
     * deltaY, // change in position currently<br />
     * accelerationX, // change in velocity currently<br />
     * accelerationY, // change in velocity currently<br />
     * direction of movement // 1 means right and 0 means left<br />
     * state of mouth // counts down while the mouth is open<br />
     * fish size // determines width, height, reach<br />
     * the type of sprite // 1 = player, 0 = fish, -1 = shark<br />
     * image count // counts down the bite animation<br />
     * <br />
     * there is only one player sprite, but several fish sprites at one time
     * and possibly one shark sprite at a time
     */
    int playerState[];

    /**
     * the fish sprites, each an array with the same structure as playerState
     */
    Vector fishes;

    /**
     * the shark sprite data, with the same structure as playerState
     */
    int shark[];

    /**
     * players current state in game
     */
    int state;
    /**
     * The time when Walter got eaten, so that after a few moments the animation can be finished.
     */
    long eatenTime;

    /**
     * the time when the game is lost
     */
    long gameOverTime;

    /**
     * the sprite's playerRightImages
     */
    Image[][] playerRightImages;

    /**
     * the sprite's fishRightImages
     */
    Image[][] fishRightImages;

    /**
     * the sprite's sharkRightImages
     */
    Image[] sharkRightImages;

    /**
     * the sprite's playerLeftImages
     */
    Image[][] playerLeftImages;

    /**
     * the sprite's fishLeftImages
     */
    Image[][] fishLeftImages;

    /**
     * the sprite's sharkLeftImages
     */
    Image[] sharkLeftImages;

    /**
     * true if the shark is in the game
     */
    boolean sharkActive;

    /**
     * bonus counter, saved with the game state
     */
    int bonusCount;

    /**
     * true if the player sprite is not fully eaten
     */
    boolean playerVisible;

    /**
     * Whether the final screen shows the Game Over message or the Final Score:
     */
    boolean finalScoreShown;

    /**
     * true if transitioning to another screen
     */
    boolean transitioning;


    /**
     * initialize the game and start it
     *
     * @param midlet
     *            the Fishy midlet instance
     */
    public FishGame(Fishy midlet) {
        // The game starts paused. Because transitioning is true, the first showNotify unpauses it
        // instead of sending the pause command.
        this.midlet = midlet;
        this.paused = true;
        this.canRepaint = true;
        this.visible = false;
        this.transitioning = true;

        // Sprite arrays must hold SPRITE_DATA_SIZE ints, because serializeState writes and
        // deserializeState reads exactly that many per sprite.
        playerState = new int[SPRITE_DATA_SIZE];
        fishes = new Vector();
        shark = new int[SPRITE_DATA_SIZE];

        // start the game
        resetGame();

        // The thread is started last, so run() only sees a fully reset game and a set command
        // listener.
        commands = new Vector(5);
        setCommandListener(midlet);

        thread = new Thread(this);
        thread.start();
    }

    /**
     * initialization of all the game components
     */
    void resetGame() {
        // initialize level, fish size, etc.
        level = 1;
        // SPRITE_SIZE for the player is fishSize - 1. fishSize must stay within 1..6 so that
        // playerReaches[] is indexed 0..5.
        fishSize = 1;
        score = 0;
        eatCount = 0;
        stageEaten = 0;
        lives = 3;

        // init playerState
        resetPlayer();

        // reset bonus counter
        bonusCount = 0;

        playerVisible = true;
        finalScoreShown = false;

        // This sets transitioning again, so the next showNotify resumes play rather than pausing.
        resetFlags();

        // create initial fishes
        fishes.removeAllElements();
        // There are seven starting fish: four of size 0 and three of size 1. With the player at
        // size index 0 (reach 600), size-0 fish (400) are prey. Size-1 fish (600) are predators,
        // because a tie goes to the fish.
        for (int i = 0; i < 7; i++) {
            int fishDetails[] = null;
            if (i < 4) {
                fishDetails = createFish(0, 0);
            } else {
                fishDetails = createFish(1, 1);
            }
            fishes.addElement(fishDetails);
        }
        // place the fishes
        resetFishes();

        // keep the shark out of the game for now
        launchShark(false);

        // start the game
        state = STATE_PLAY ;
    }

    /**
     * initialize various flags
     */
    void resetFlags() {
        canRepaint = true;
        transitioning = true;
    }

    /**
     * initialize player sprite's state in the beginning
     */
    private void resetPlayer() {
        // The start is pixel (88, 100). A DELTA_Y of 1000 moves the player down one pixel per
        // frame until keys change it.
        playerState[POS_X] = 8800;
        playerState[POS_Y] = 10000;
        playerState[DELTA_X] = 0; 			// change in position currently
        playerState[DELTA_Y] = 1000; 		// change in position currently
        playerState[ACCEL_X] = 0;
        playerState[ACCEL_Y] = 0;
        playerState[MOVE_ON_X] = 1;
        playerState[MOUTH_STATE] = 0;
        playerState[TYPE_SPRITE] = 1;
        playerState[SPRITE_SIZE] = fishSize - 1;
        playerState[IMAGE_COUNT] = 0;

        playerVisible = true;
    }

    /**
     * initialize fishy sprites's state. all fishy sprites will have their
     * mouth and bite animation reset and be spawned at a random position
     * with a random speed.
     */
    private void resetFishes() {
        int count = fishes.size();
        for (int i = 0; i < count; i++) {
            int fish[] = (int[]) fishes.elementAt(i);
            fish[MOUTH_STATE] = 0;
            fish[IMAGE_COUNT] = 0;
            // spawn the fish somewhere on the screen
            spawnFromEdge(fish);
        }
    }

    /**
     * initialize shark sprite's state in the beginning
     *
     * @param isActive
     *            whether the shark will be active in the game
     */
    private void launchShark(boolean isActive) {
        shark[MOUTH_STATE] = 0;
        shark[IMAGE_COUNT] = 0;
        // The type must be -1 before spawnFromEdge runs. Sprite width, height and
        // randomizeVelocity all branch on this value.
        shark[TYPE_SPRITE] = -1; 			// marks the sprite as the shark
        if (isActive) {
            spawnFromEdge(shark);
            sharkActive = true;

            midlet.soundManager.playShark();
        } else {
            sharkActive = false;
            // Parking far outside the screen keeps the inactive shark out of view. Paint and
            // collision checks also skip it while sharkActive is false.
            shark[POS_X] = 100000;	// always keep outside the screen
            shark[POS_Y] = 100000;	// to ensure invisible when inactive
        }
    }

    /**
     * create one new fishy for the game
     *
     * @param minSize
     *            minimum fish size
     * @param maxSize
     *            maximum fish size
     * @return the new fish sprite
     */
    private int[] createFish(int minSize, int maxSize) {
        // A new fish has position and velocity all zero. The caller must spawnFromEdge it
        // (directly or through resetFishes) before it moves or is drawn.
        int fish[] = new int[SPRITE_DATA_SIZE];
        fish[MOUTH_STATE] = 0;
        fish[TYPE_SPRITE] = 0;
        // assign a fishSize index if both min and max are specified:
        if (minSize == maxSize) {
            fish[SPRITE_SIZE] = minSize;
        } else {
            fish[SPRITE_SIZE] = randomInRange(minSize, maxSize);
        }
        return fish;
    }

    /**
     * @param min
     *            minimum value
     * @param max
     *            maximum value
     * @return a random integer between minimum and maximum values inclusive
     */
    private int randomInRange(int min, int max) {
        // Both bounds are inclusive. For min 0 and max 2 the argument is 3.
        return min + RandomUtil.nextRandomBelow(max - min + 1);
    }

    /**
     * spawn the fish somewhere on either side of the screen
     *
     * @param fish
     *            the fish to be moved
     */
    private void spawnFromEdge(int fish[]) {
        // nextRandomOneTo(2) picks the side: 1 is the left edge, 2 is the right edge.
        int side = RandomUtil.nextRandomOneTo(2); // 1 = left screen edge, 2 = right
        // The top offset equals moveSprite's boundary_top. The random range below spans up to
        // boundary_bottom, so spawning never lands outside the band that moveSprite clamps to.
        int fish_offset = 100 * (getSpriteHeight(fish) / 2 + 5);
        int random_y = RandomUtil.nextRandomOneTo(100 * (getHeight() - getSpriteHeight(fish) / 2 - 35) - fish_offset + 1) - 1;
        int sprite_width = getSpriteWidth(fish);

        fish[ACCEL_X] = 0;
        fish[ACCEL_Y] = 0;
        // The facing set here lasts only for the shark. For other fish, randomizeVelocity resets
        // MOVE_ON_X from the sign of DELTA_X, so a fish may head straight off its own edge and
        // wrap around.
        if (side == 1) {
            // This is one unit inside the wrap threshold on each side, so moveSprite does not wrap
            // the sprite on its first move.
            fish[POS_X] = -100 * sprite_width / 2 + 1;
            fish[POS_Y] = fish_offset + random_y;
            fish[MOVE_ON_X] = 1;
        } else {
            fish[POS_X] = 100 * (getWidth() + sprite_width / 2) - 1;
            fish[POS_Y] = fish_offset + random_y;
            fish[MOVE_ON_X] = 0;
        }
        // randomize velocity
        randomizeVelocity(fish);
    }

    /**
     * Clearing a stage takes 5 fish at fishSize 1, 15 at size 2, 25 at size 3, and so on, counted
     * from stageEaten.
     */
    private int fishUntilNextLevel() {
        return 5 + 10 * (fishSize - 1) - stageEaten;
    }

    /**
     * move the sprite according to the changes in position and speed.
     * this function takes into account boundary collisions as well.
     *
     * @param sprite
     *            the sprite to be moved
     */
    private void moveSprite(int sprite[]) {
        // Each frame the position gains delta/10 plus accel/200, and delta gains accel/10. With a
        // key held (accel 10000), delta grows by 1000 per frame until the 8000 clamp, which is 8
        // pixels per frame.
        int positionX = sprite[POS_X] + sprite[DELTA_X] / 10 + sprite[ACCEL_X] / 200;
        int deltaX = sprite[DELTA_X] + sprite[ACCEL_X] / 10;
        int positionY = sprite[POS_Y] + sprite[DELTA_Y] / 10 + sprite[ACCEL_Y] / 200;
        int deltaY = sprite[DELTA_Y] + sprite[ACCEL_Y] / 10;

        // max velocity is 8000. in case it exceeds, make it 8000
        if (deltaX > 8000) {
            deltaX = 8000;
        } else if (deltaX < -8000) {
            deltaX = -8000;
        }
        if (deltaY > 8000) {
            deltaY = 8000;
        } else if (deltaY < -8000) {
            deltaY = -8000;
        }

        // wrap sprite around the screen's x-boundaries; the shark leaves the game instead
        boolean isShark = false;
        // The shark does not wrap. Crossing either edge just deactivates it, and its position
        // stays where it left.
        if (sprite[TYPE_SPRITE] == -1) {
            isShark = true;
        }
        int sprite_width = getSpriteWidth(sprite);
        // Wrapping happens only beyond half a sprite width past the edge, so a sprite leaves the
        // screen fully before reappearing on the other side.
        if (positionX > 100 * (getWidth() + sprite_width / 2)) {
            if (isShark) {
                sharkActive = false;
            } else {
                positionX = -100 * sprite_width / 2;
            }
        } else if (positionX < -100 * sprite_width / 2) {
            if (isShark) {
                sharkActive = false;
            } else {
                positionX = 100 * (getWidth() + sprite_width / 2);
            }
        }
        // keep sprite within the play area's y-boundaries
        int boundary_top = 100 * (getSpriteHeight(sprite) / 2 + 5);
        // Sprite centres stay at least half a height plus 5 pixels from the top and half a height
        // plus 35 pixels from the bottom.
        int boundary_bottom = 100 * (getHeight() - getSpriteHeight(sprite) / 2 - 35);
        if (positionY < boundary_top) {
            positionY = boundary_top;
            // Vertical speed is zeroed at a boundary so the sprite does not keep pushing into it.
            // Held acceleration still rebuilds speed next frame.
            deltaY = 0;
        } else if (positionY > boundary_bottom) {
            positionY = boundary_bottom;
            deltaY = 0;
        }
        // reset the sprite's parameters
        sprite[POS_X] = positionX;
        sprite[POS_Y] = positionY;
        sprite[DELTA_X] = deltaX;
        sprite[DELTA_Y] = deltaY;
    }

    /**
     * Check all fishes to see if anything got eaten
     */
    private void updateFishes() {
        // The count is read once. A fish appended on level-up is not visited this frame, because
        // the loop returns right after any eat.
        int count = fishes.size();
        boolean eaten = false;
        // In STATE_EATEN every sprite goes through handlePlayerEaten. Only the biter has a non-zero
        // IMAGE_COUNT, so only it can end the bite.
        for (int i = 0; i < count; i++) {
            int fishy[] = (int[]) fishes.elementAt(i);
            eaten = checkCollision(fishy);
            fishes.setElementAt(fishy, i);
            // stop checking once something was eaten
            if (eaten) {
                return;
            }
        }
        // check with the shark sprite
        if (sharkActive) {
            checkCollision(shark);
        }
    }

    /**
     * calculate the distance between the player and the given sprite and
     * decide whether one of them eats the other.
     *
     * @param fishy
     *            the fishy to be checked for a collision with the player
     * @return true if the player ate a fishy or the fishy ate the player
     */
    private boolean checkCollision(int fishy[]) {
        // The player's reach comes from playerReaches[] by size index, compared against
        // reachRanges[] of the other sprite.
        int playerReach = playerReaches[playerState[SPRITE_SIZE]];

        // While the player is being eaten, no new collisions are tested. Only the bite animation
        // is advanced.
        if (state == STATE_EATEN) {
            return handlePlayerEaten(fishy);
        }

        // Distances are in hundredths of a pixel.
        int distanceX = Math.abs(playerState[POS_X] - fishy[POS_X]);
        int distanceY = Math.abs(playerState[POS_Y] - fishy[POS_Y]);
        boolean collision = false;
        boolean eat = false;

        // does not make sense to check for collision unless it is within the screen
        if (isOnScreen(playerState)) {
            // The shark uses a wide box test and ignores size, so it eats the player at any size
            // when heading toward it.
            if (fishy[TYPE_SPRITE] == -1) { // with shark
                // This offset compares the player's y with a point 10 pixels below the shark
                // centre. At player size index 0 the box is under 33 pixels wide and 11 pixels
                // tall.
                int dy = Math.abs(playerState[POS_Y] - fishy[POS_Y] - 1000);
                int toEatX = 3000 + playerReach / 2;
                int toEatY = 800 + playerReach / 2;
                if (distanceX < toEatX && dy < toEatY && isHeadingTowardPlayer(fishy)) {
                    collision = true;
                }
            } else {
                // fish eats walter, walter eats fish
                int reach = reachRanges[fishy[SPRITE_SIZE]];
                // Fish use a diamond test: |dx| + |dy| must be under the sum of both reaches. A
                // size-0 player and a size-0 fish meet under 1000, that is 10 pixels. The larger
                // reach eats; on a tie the fish eats.
                int toEatXY = playerReach + reach;
                // the bigger reach decides who eats whom
                if (playerReach > reach) {
                    // check if walter eats fish
                    if (distanceX + distanceY < toEatXY && isPlayerHeadingToward(fishy)) {
                        eat = true;
                        collision = true;
                    }
                } else {
                    // check if fish eats walter
                    if (distanceX + distanceY < toEatXY && isHeadingTowardPlayer(fishy)) {
                        eat = false;
                        collision = true;
                    }
                }
            }
        }
        if (collision) {
            if (eat) {
                System.out.println("Walter eats fish");
                // The open mouth lasts two painted frames, because run() decrements MOUTH_STATE
                // before each update.
                playerState[MOUTH_STATE] = 2;
                midlet.soundManager.playWalterGulp();
                // first increase score, eat count, etc.
                score = score + 10 * (fishy[SPRITE_SIZE] + 1); // 10 points per size step of the eaten fish
                eatCount++;
                stageEaten++;

                // if enough fishes were eaten in this stage then
                // proceed to the next level. also increase fishSize if it is < 6
                if (fishUntilNextLevel() <= 0) {
                    // Level rises on each cleared stage, but fishSize stops at 6. That keeps
                    // playerState[SPRITE_SIZE] at most 5, the last index of playerReaches[].
                    stageEaten = 0;
                    level++;
                    // increase player size also up to a maximum of 6
                    if (fishSize < 6) {
                        fishSize++;
                        playerState[SPRITE_SIZE] = fishSize - 1;
                    }
                    // recycle the fish that was eaten, as a new fish
                    fishy[SPRITE_SIZE] = fishSize;
                    // The recycled fish takes index fishSize, one above the player's index, so
                    // each level adds two new predators. At fishSize 6 they are size 6, with reach
                    // 2400, beyond any player reach.
                    spawnFromEdge(fishy);
                    // also spawn an additional higher-level fish
                    int fish2[] = createFish(fishSize, fishSize);
                    // The fish list grows by one on every level-up and is never shrunk during
                    // play.
                    spawnFromEdge(fish2);
                    fishes.addElement(fish2);
                } else {
                    // fish might be of a different level than the player
                    // it will never be bigger than the player though.
                    fishy[SPRITE_SIZE] = randomInRange(0, fishSize - 1);
                    // Respawned prey is at most the player's index. Because playerReaches[i] >
                    // reachRanges[i] for every i, such fish are always edible.
                    spawnFromEdge(fishy);
                }
                return true;
            } else {
                // player got eaten
                midlet.soundManager.playEnemyGulp();
                System.out.println("Fish eats Walter: index_mouth is " + fishy[MOUTH_STATE]);
                // A bite starts only if the fish's mouth is closed. Otherwise the check continues
                // with the next sprite.
                if (fishy[MOUTH_STATE] == 0) {
                    // start the bite animation
                    fishy[IMAGE_COUNT] = 6;
                    // IMAGE_COUNT 6 counts down once per frame. With MOUTH_STATE 2, the player
                    // vanishes one frame later and the life is lost at count 1, about 500 ms after
                    // the bite.
                    fishy[MOUTH_STATE] = 2;

                    // walter is being eaten
                    state = STATE_EATEN;

                    System.out.println("New index_mouth is " + fishy[MOUTH_STATE]);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Handle Walter's death; check for a death and when it is complete
     * set up the new life if there are more lives. If all lives have been lost
     * set up game over.
     *
     * @param fishy
     *            the fish that just ate Walter
     * @return true once the bite animation has finished
     */
    private boolean handlePlayerEaten(int fishy[]) {
        // hide the player once the bite has been done
        if (fishy[MOUTH_STATE] == 1) {
            playerVisible = false;
        }
        // IMAGE_COUNT is 1 for a single frame only. The state change here ends STATE_EATEN, so the
        // life is taken exactly once.
        if (fishy[IMAGE_COUNT] == 1) {
            // lives reaching 0 goes to game over. A remaining life goes to the 2-second life-lost
            // screen.
            lives--;
            if (lives > 0) {
                System.out.println("Walter is fully eaten!");
                state = STATE_LIFE_LOST;
                eatenTime = System.currentTimeMillis();
            } else {
                state = STATE_GAME_OVER;
                gameOverTime = System.currentTimeMillis();
            }
            return true;
        }
        return false;
    }

    /**
     * find out if, based on the level of the game a Shark should show up
     *
     * @return true if a shark should show
     */
    private boolean shouldLaunchShark() {
        // This check must come first: at level 10 the range below would be 400 - 400 = 0.
        if (level >= 10) {
            return true;
        }
        // The chance is 1 in (400 - 40 * level) per frame. That is 1/360 at level 1, about 36
        // seconds on average at 100 ms per frame, and 1/40 at level 9.
        int chance = RandomUtil.nextRandomOneTo(400 - 40 * level);
        if (chance <= 1) {
            System.out.println("NEW SHARK LAUNCHED!!!");
            return true;
        }
        return false;
    }

    /**
     * @param fish
     *            the fish
     * @return true if the fish has moved direction towards the player
     */
    private boolean isHeadingTowardPlayer(int fish[]) {
        // Heading is judged from facing (MOVE_ON_X), not actual velocity. Equal x never counts as
        // heading toward.
        if (fish[MOVE_ON_X] == 1) {
            // if fish is moving right and is left of player,
            // its heading towards player
            if (fish[POS_X] < playerState[POS_X]) {
                return true;
            }
            return false;
        } else {
            // if fish is moving left and is right of player,
            // its heading towards player
            if (fish[POS_X] > playerState[POS_X]) {
                return true;
            }
            return false;
        }
    }

    /**
     * @param fish
     *            the fish
     * @return true if the player has moved direction towards the fish.
     *         used to check if walter is eating the fish
     */
    private boolean isPlayerHeadingToward(int fish[]) {
        if (playerState[MOVE_ON_X] == 1) {
            // if player is moving right and is left of fish,
            // its heading towards fish
            if (playerState[POS_X] < fish[POS_X]) {
                return true;
            }
            return false;
        } else {
            // if player is moving left and is right of fish
            // its heading towards fish
            if (playerState[POS_X] > fish[POS_X]) {
                return true;
            }
            return false;
        }
    }

    /**
     * randomize velocity based on the sprite's type
     *
     * @param sprite
     *            the sprite whose velocity is set
     */
    void randomizeVelocity(int sprite[]) {
        if (sprite[TYPE_SPRITE] != -1) {
            // randomize velocity elements
            int randomX = 4 + level;
            // The result is 500 times a value in -r..r, with r = 4 + level. At level 1 DELTA_X is
            // -2500..2500, at most 2.5 pixels per frame. A zero delta faces right.
            sprite[DELTA_X] = 500 * (RandomUtil.nextRandomOneTo(randomX * 2 + 1) - (randomX + 1));
            if (sprite[DELTA_X] < 0) {
                sprite[MOVE_ON_X] = 0;
            } else {
                sprite[MOVE_ON_X] = 1;
            }
            // Vertical speed uses a smaller range, r = 2 + level. At level 1 that is -1500..1500.
            int randomY = 2 + level;
            sprite[DELTA_Y] = 500 * (RandomUtil.nextRandomOneTo(randomY * 2 + 1) - (randomY + 1));
        } else {
            if (shark[MOVE_ON_X] == 1) {
                // this for shark sprite elements
                shark[DELTA_X] = 4000;
                // This branch writes the shark field, not the argument. The shark swims straight
                // at 4 pixels per frame in its spawned direction.
                shark[DELTA_Y] = 0;
            } else {
                shark[DELTA_X] = -4000;
                shark[DELTA_Y] = 0;
            }
        }
    }

    /**
     * @param sprite
     *            a sprite
     * @return the width of the sprite
     */
    private int getSpriteWidth(int sprite[]) {
        // from the right facing images
        int size = sprite[SPRITE_SIZE];
        // Mouth index 0 is closed and 1 is open. Any positive MOUTH_STATE selects the open image.
        int mouth = Math.min(sprite[MOUTH_STATE], 1);
        if (sprite[TYPE_SPRITE] == 1) {
            if (playerRightImages != null) {
                return playerRightImages[size][mouth].getWidth();
            }
            // Before the images exist, as in the constructor's resetGame, spawning and bounds use
            // 45 pixels.
            return 45;    // a rough estimate is ok at this point 45 pixels
        } else if (sprite[TYPE_SPRITE] == 0) {
            if (fishRightImages != null) {
                return fishRightImages[size][mouth].getWidth();
            }
            return 45;    // a rough estimate is ok at this point 45 pixels
        } else {
            if (sharkRightImages != null) {
                return sharkRightImages[mouth].getWidth();
            }
            return 45;    // a rough estimate is ok at this point 45 pixels
        }
    }

    /**
     * @param sprite
     *            a sprite
     * @return the height of the sprite
     */
    private int getSpriteHeight(int sprite[]) {
        // from the right facing images
        int size = sprite[SPRITE_SIZE];
        int mouth = Math.min(sprite[MOUTH_STATE], 1);
        if (sprite[TYPE_SPRITE] == 1) {
            if (playerRightImages != null) {
                return playerRightImages[size][mouth].getHeight();
            }
            return 45;    // a rough estimate is ok at this point 45 pixels
        } else if (sprite[TYPE_SPRITE] == 0) {
            if (fishRightImages != null) {
                return fishRightImages[size][mouth].getHeight();
            }
            return 45;    // a rough estimate is ok at this point 45 pixels
        } else {
            if (sharkRightImages != null) {
                return sharkRightImages[mouth].getHeight();
            }
            return 45;    // a rough estimate is ok at this point 45 pixels
        }
    }


    /**
     * j2me calls this when the game needs to be repainted on the screen
     *
     * @param g the Graphics used to render the graphics on screen
     */
    public void paint(Graphics g) {
        // STATE_GAME_OVER and STATE_QUIT both paint the final screen. run() stops repainting in
        // STATE_QUIT.
        if (state == STATE_PLAY || state == STATE_EATEN) {
            paintGame(g);
        } else if (state == STATE_LIFE_LOST) {
            paintLifeLost(g);
        } else {
            paintFinalScreen(g);
        }
    }

    private void paintGame(Graphics g) {
        // In order to clean up the previous animation, every time
        // the screen must be cleared
        g.setColor(0x63ceff);
        // The full clear comes first. Sprites are drawn over it and the score over them.
        g.fillRect(0, 0, getWidth(), getHeight());
        // Draw the bottom image.
        g.drawImage(midlet.bottomImage, 0, getHeight() - midlet.bottomImage.getHeight(),
                Graphics.LEFT | Graphics.TOP);

        // Draw the player animal.
        // The image displayed depends on the direction the animal is swimming (moving)
        // and whether the mouth should be open or closed.
        int size = playerState[SPRITE_SIZE];
        int mouth = Math.min(playerState[MOUTH_STATE], 1);
        // During the bite the player stays drawn until handlePlayerEaten clears playerVisible.
        if (state == STATE_PLAY || (state == STATE_EATEN && playerVisible)) {
            if (playerState[MOVE_ON_X] == 1) {
                g.drawImage(
                        playerRightImages[size][mouth], playerState[POS_X] / 100, playerState[POS_Y] / 100,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(
                        playerLeftImages[size][mouth], playerState[POS_X] / 100, playerState[POS_Y] / 100,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Draw all the other characters
        int cnt = fishes.size();
        for (int i = 0; i < cnt; i++) {
            int fish[] = (int[]) fishes.elementAt(i);
            int fishMouth = Math.min(fish[MOUTH_STATE], 1);
            int fishSpriteSize = fish[SPRITE_SIZE];
            if (fish[MOVE_ON_X] == 1) {
                g.drawImage(
                        fishRightImages[fishSpriteSize][fishMouth], fish[POS_X] / 100,
                        fish[POS_Y] / 100, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(
                        fishLeftImages[fishSpriteSize][fishMouth], fish[POS_X] / 100,
                        fish[POS_Y] / 100, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (sharkActive) {
            int sharkMouth = Math.min(shark[MOUTH_STATE], 1);
            if (shark[MOVE_ON_X] == 1) {
                g.drawImage(
                        sharkRightImages[sharkMouth], shark[POS_X] / 100,
                        shark[POS_Y] / 100, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(
                        sharkLeftImages[sharkMouth], shark[POS_X] / 100,
                        shark[POS_Y] / 100, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // here the game score is drawn
        g.setColor(0xffffff);
        g.setFont(smallFont);
        g.drawString("Score: ", 5, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
        int w = smallFont.stringWidth("Score: ");
        g.drawString("" + score, 5 + w + 5, getHeight() - 13, Graphics.TOP | Graphics.LEFT);

        // player lives left display, 3 rectangles bottom corner
        if (lives >= 1) {
            // At most three markers are drawn, whatever the value of lives.
            g.setColor(0xfab356);
            g.fillRect(getWidth() - 10, getHeight() - 10, 5, 5);
        }
        if (lives >= 2) {
            g.fillRect(getWidth() - 20, getHeight() - 10, 5, 5);
        }
        if (lives >= 3) {
            g.fillRect(getWidth() - 30, getHeight() - 10, 5, 5);
        }
    }

    private void paintLifeLost(Graphics g) {
        // In order to clean up the previous animation, every time
        // the screen must be cleared
        g.setColor(0x63ceff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.setFont(defaultFont);
        g.drawString("Got Ya!", getWidth() / 2,
                85, Graphics.TOP | Graphics.HCENTER);
        // The singular text is used only for exactly one life.
        if (lives == 1) {
            g.drawString("1 Life Left", getWidth() / 2,
                    110, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString(lives + " Lives Left", getWidth() / 2,
                    110, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Display the game over screen, followed by the final score
     *
     * @param g the Graphics used to render the graphics on screen
     */
    private void paintFinalScreen(Graphics g) {
        // In order to clean up the previous animation, every time
        // the screen must be cleared
        g.setColor(0x63ceff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);

        g.setFont(defaultFont);
        if (!finalScoreShown) {
            g.drawString("Got Ya!", getWidth() / 2,
                    85, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Game Over!", getWidth() / 2,
                    110, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("Final Score:", getWidth() / 2,
                    85, Graphics.TOP | Graphics.HCENTER);
            g.drawString(String.valueOf(score), getWidth() / 2,
                    110, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * keep updating the positions of the fishes and the shark
     */
    private void updateSprites() {
        // keep updating the sprites' position and count down the
        // open mouth and bite animation of each sprite.
        int cnt = fishes.size();
        for (int i = 0; i < cnt; i++) {
            int fish[] = (int[]) fishes.elementAt(i);
            // with a 1 in 20 chance per game loop give the fish
            // a new random velocity
            if (RandomUtil.nextRandomOneTo(20) == 1) {
                // A fish changes course about once every 2 seconds at 10 frames per second.
                randomizeVelocity(fish);
            }
            moveSprite(fish);
            if (fish[MOUTH_STATE] > 0) {
                fish[MOUTH_STATE]--;
            }
            if (fish[IMAGE_COUNT] > 0) {
                fish[IMAGE_COUNT]--;
            }
        }
        if (sharkActive) {
            moveSprite(shark);
            if (shark[MOUTH_STATE] > 0) {
                shark[MOUTH_STATE]--;
            }
            if (shark[IMAGE_COUNT] > 0) {
                shark[IMAGE_COUNT]--;
            }
        }
    }

    /**
     * game's main loop. it updates sprite positions, handles the game
     * states and repaints the screen.
     */
    public void run() {
        System.out.println("Running game loop");
        long frameStart = System.currentTimeMillis();
        while (true) {

            // While paused, nothing moves or repaints. The loop polls every 250 ms.
            if (paused) {
                sleep(250);
                continue;
            }

            // The frame time is measured after any pause, so paused time does not shorten the next
            // sleep.
            frameStart = System.currentTimeMillis();
            // the normal game rules rule.
            if (state == STATE_PLAY) {
                // the mouth open display for the player character is
                // turned off when the count has reached 0
                if (playerState[MOUTH_STATE] > 0) {
                    // The mouth is decremented before checking collisions, so a fresh bite's value
                    // of 2 is painted first.
                    playerState[MOUTH_STATE]--;
                }
                moveSprite(playerState);
                updateSprites();
                updateFishes();
                if (!sharkActive) {
                    // should we add the shark to the cast?
                    if (shouldLaunchShark()) {
                        launchShark(true);
                    }
                }
            } else if (state == STATE_EATEN) {
                // While being eaten, the player is frozen but the other sprites keep moving.
                updateSprites();
                updateFishes();
            } else if (state == STATE_LIFE_LOST) {
                // After 2 seconds the player, fish positions and shark are reset. The number of
                // fish, their sizes, score and level are kept.
                if (System.currentTimeMillis() > eatenTime + 2000) {
                    // 2 seconds have passed since Walter's death so reinit
                    resetPlayer();
                    resetFishes();
                    launchShark(false);
                    state = STATE_PLAY;
                }
            } else if (state == STATE_GAME_OVER) {
                // "Game Over" shows for 2 seconds, the final score for 2 more, then the game
                // leaves.
                if (System.currentTimeMillis() > gameOverTime + 2000) {
                    finalScoreShown = true;
                }
                if (System.currentTimeMillis() > gameOverTime + 4000) {
                    state = STATE_QUIT;
                    // This is cleared so that a later save does not record a game to restore.
                    midlet.resumed = false; // no game to resume
                    midlet.soundManager.playGameOver();

                    // Check if the user got a high score
                    if (midlet.qualifies(score)) {
                        midlet.nameInput.setString(midlet.playerName);
                        // transitioning is set before leaving, so showing this canvas again
                        // resumes instead of pausing.
                        transitioning = true;
                        midlet.show(midlet.newHighScoreDialog, 200);
                    } else {
                        // no high score: back to the main menu
                        midlet.currentMenu = midlet.getMainMenu();
                        transitioning = true;
                        midlet.show(midlet.currentMenu, 120);
                    }
                }
            }

            // In STATE_QUIT the loop keeps running but only sleeps, until resetGame sets
            // STATE_PLAY.
            if (state != STATE_QUIT) {
                if (canRepaint) {
                    // invoke j2me to call paint() above.
                    repaint();
                    serviceRepaints();
                }
            }

            // how many ms did it take to update sprites etc?
            long elapsed = System.currentTimeMillis() - frameStart;

            // goal is to keep a fixed game loop time of 100 ms
            if (elapsed < 100) {
                // Frames are paced to 100 ms. A frame slower than that gets no sleep.
                sleep(100 - elapsed);
            }
        }
    }

    /**
     * sleep for time milliseconds
     *
     * @param delay
     *            the amount of milliseconds to sleep
     */
    void sleep(long delay) {
        // An interrupted sleep just ends early.
        try {
            Thread.sleep(delay);
        } catch (Exception ex) {
        }
    }

    /**
     * called when a key is pressed.
     *
     * @param keyCode the key code of the pressed key
     */
    protected void keyPressed(int keyCode) {
        // left command
        if (keyCode == -20) {
            Command c = getLeftCommand();
            if (c != null) {
                // Repainting stops before the listener runs, because the command is expected to
                // replace this canvas. transitioning makes the next showNotify resume.
                canRepaint = false;
                transitioning = true;
                commandListener.commandAction(c, this);
            }
        } else if (keyCode == -21) {    // right command
            Command c = getRightCommand();
            if (c != null) {
                canRepaint = false;
                transitioning = true;
                commandListener.commandAction(c, this);
            }
        } else {
            int gameAction = getGameAction(keyCode);
            switch (gameAction) {
                case UP:
                    // Acceleration lasts until the key is released. Velocity has no damping, so
                    // the player keeps drifting afterwards.
                    playerState[ACCEL_Y] = -10000;
                    break;

                case LEFT:
                    // Left and right turn the sprite at once, before its velocity reverses.
                    playerState[MOVE_ON_X] = 0; 	// the player turns left
                    playerState[ACCEL_X] = -10000;
                    break;

                case RIGHT:
                    playerState[MOVE_ON_X] = 1; 	// the player turns right
                    playerState[ACCEL_X] = 10000;
                    break;

                case DOWN:
                    playerState[ACCEL_Y] = 10000;
                    break;
            }
        }
    }

    /**
     * called when a key is released.
     *
     * @param keyCode
     *            the keyCode of the key released
     */
    protected void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                playerState[ACCEL_Y] = 0;
                break;
            case LEFT:
                // Releasing either horizontal key clears X acceleration, even if the opposite key
                // is still held.
                playerState[ACCEL_X] = 0;
                break;
            case RIGHT:
                playerState[ACCEL_X] = 0;
                break;
            case DOWN:
                playerState[ACCEL_Y] = 0;
                break;
        }
    }

    /**
     * Registers the specified command to be used for this game
     *
     * @param command
     *            the command to be added
     */
    public void addCommand(Command command) {
        commands.addElement(command);
    }

    /**
     * Removes the specified command from the set of commands available in this
     * game. If the specified command has not been previously added to this
     * Game, the request is ignored.
     *
     * @param command
     *            the command to be removed
     */
    public void removeCommand(Command command) {
        commands.removeElement(command);
    }

    /**
     * clear all the currently assigned commands for this game.
     * might be used when the screen changes upon state change.
     */
    void clearCommands() {
        commands.removeAllElements();
    }

    /**
     * Sets the listener that will receive the commands of this game
     *
     * @param commandListener
     *            an instance of CommandListener
     */
    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * @return the right command in this Canvas's list of commands
     */
    private Command getRightCommand() {
        Command c = null;
        int num = commands.size();
        // A single command is always the right one. With two, the first that is back, exit or
        // pause wins. With three or more there is none.
        if (num == 1) {
            c = (Command) commands.elementAt(0);
        } else if (num == 2) {
            // Check if the command is a known right command
            for (int i = 0; i < 2; i++) {
                Command candidate = (Command) commands.elementAt(i);
                if (candidate == Fishy.cmdBack) {
                    return candidate;
                }
                if (candidate == Fishy.cmdExit) {
                    return candidate;
                }
                if (candidate == Fishy.cmdMenuBack) {
                    return candidate;
                }
            }
        }
        return c;
    }

    /**
     * @return the left command in this Canvas's list of commands
     */
    private Command getLeftCommand() {
        Command c = null;
        int num = commands.size();

        // A left command exists only when exactly two commands are registered and one is ok or
        // start.
        if (num == 2) {
            // Check if the command is a known left command
            for (int i = 0; i < 2; i++) {
                Command candidate = (Command) commands.elementAt(i);
                if (candidate == Fishy.cmdOk) {
                    return candidate;
                }
                if (candidate == Fishy.cmdMenu) {
                    return candidate;
                }
            }
        }
        return c;
    }

    /**
     * perform actions to show the game on the canvas.
     *
     * @see javax.microedition.lcdui.Displayable#showNotify()
     */
    protected void showNotify() {
        // When shown again without an expected transition, the game stays paused (hideNotify set
        // it) and the listener gets the pause command.
        if (!transitioning) {
            commandListener.commandAction(Fishy.cmdMenuBack, this);
            canRepaint = false;
        } else {
            // This is the expected case: the game resumes and transitioning is cleared, so a later
            // unexpected reappearance pauses.
            paused = false;
            canRepaint = true;
            visible = true;
            transitioning = false;
        }
    }

    /**
     * called before the Midlet transitions to the background
     *
     * @see javax.microedition.lcdui.Displayable#hideNotify()
     */
    protected void hideNotify() {
        paused = true;
        visible = false;
    }

    private boolean isOnScreen(int[] sprite) {
        // Only x is checked, inclusive, in hundredths: 0 to 100 times the width.
        if (sprite[POS_X] >=0 && sprite[POS_X] <= 100 * getWidth()) {
            return true;
        }
        return false;
    }

    /**
     * Load the game state from the RMS database into memory.
     */
    void loadState() {
        RecordStore recStore = null;
        try {
            // The store is created if missing, so saveState, which opens without creating, can
            // find it.
            recStore = RecordStore.openRecordStore("fishy_gamestate.db", true);

            // if there are no records then init the DB with the current info
            if (recStore.getNumRecords() <= 0) {
                // On first run, a default record is written. As the first record in a new store it
                // gets id 1, which getRecord and setRecord use.
                midlet.playerName = "";
                midlet.highScore = 0;
                midlet.resumed = false;

                // This overwrites the current game with a fresh one before saving the defaults.
                resetGame();

                byte[] bytes = serializeState();
                recStore.addRecord(bytes, 0, bytes.length);

            } else {
                // Read failures are swallowed. Fields not yet read keep their current values.
                byte[] data = recStore.getRecord(1);
                deserializeState(data);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recStore != null) {
                    recStore.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Save the game state to the RMS database from memory.
     */
    void saveState() {
        RecordStore recStore = null;
        try {
            // If the store was never created, opening fails and nothing is saved.
            recStore = RecordStore.openRecordStore("fishy_gamestate.db", false);

            byte[] bytes = serializeState();
            recStore.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception ex) {
        } finally {
            try {
                if (recStore != null) {
                    recStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Create the byte array to be written to the RMS database.
     *
     * @return the serialized game state
     */
    byte[] serializeState() {
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        try {
            // This is only the initial buffer size, and the buffer grows as needed. With 7 fish:
            // 20 + 9 * 44 + 50 = 466 bytes.
            int numBytes = 5 * 4 + (fishes.size() + 2) * SPRITE_DATA_SIZE * 4 + 50;
            bos = new ByteArrayOutputStream(numBytes);
            dos = new DataOutputStream(bos);

            // Player name
            dos.writeUTF(midlet.playerName);
            // high score
            dos.writeInt(midlet.highScore);
            // is a game in progress
            dos.writeBoolean(midlet.resumed);
            // These booleans hold places in the layout and are read back and discarded. The write
            // order must match deserializeState field for field.
            dos.writeBoolean(false);
            dos.writeBoolean(false);
            dos.writeBoolean(false);
            // Level number
            dos.writeInt(level);
            // fish size
            dos.writeInt(fishSize);
            // score
            dos.writeInt(score);
            // eat count
            dos.writeInt(eatCount);
            // stage eaten
            dos.writeInt(stageEaten);
            // lives
            dos.writeInt(lives);
            // state
            dos.writeInt(state);
            // bonus count
            dos.writeInt(bonusCount);
            // shark active
            dos.writeBoolean(sharkActive);
            // player visible
            dos.writeBoolean(playerVisible);
            dos.writeBoolean(false);
            dos.writeBoolean(false);
            // the player
            for (int i = 0; i < SPRITE_DATA_SIZE; i++) {
                dos.writeInt(playerState[i]);
            }
            // then each fish
            int num = fishes.size();
            // The fish count precedes the fish so the reader knows how many SPRITE_DATA_SIZE blocks
            // follow before the shark.
            dos.writeInt(num);
            for (int i = 0; i < num; i++) {
                int fishState[] = (int[]) fishes.elementAt(i);
                for (int j = 0; j < SPRITE_DATA_SIZE; j++) {
                    dos.writeInt(fishState[j]);
                }
            }
            // the shark
            for (int i = 0; i < SPRITE_DATA_SIZE; i++) {
                dos.writeInt(shark[i]);
            }

            // NOTE: if you add any more data don't forget to update numBytes.

            dos.flush();
            dos.close();
            byte[] bytes = bos.toByteArray();
            dos = null;
            bos = null;
            return bytes;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Set the game state in memory from the byte array obtained from the RMS database.
     *
     * @param bytes the serialized state of the game
     */
    void deserializeState(byte[] bytes) {
        DataInputStream dis = null;
        ByteArrayInputStream bas = null;
        try {
            bas = new ByteArrayInputStream(bytes, 0, bytes.length);
            dis = new DataInputStream(bas);

            // the player name
            midlet.playerName = dis.readUTF();
            // the high score
            midlet.highScore = dis.readInt();
            // is a game in progress
            midlet.resumed = dis.readBoolean();

            // Without a saved game in progress, reading stops after the flag and the current game
            // fields stay untouched.
            if (midlet.resumed) // only restore a game that was saved in progress
            {
                // skip the unused flags
                dis.readBoolean();
                dis.readBoolean();
                dis.readBoolean();
                // Level number
                level = dis.readInt();
                // fish size
                fishSize = dis.readInt();
                // score
                score = dis.readInt();
                // eat count
                eatCount = dis.readInt();
                // stage eaten
                stageEaten = dis.readInt();
                // lives
                lives = dis.readInt();
                // state
                state = dis.readInt();
                // bonus count
                bonusCount = dis.readInt();
                // shark active
                sharkActive = dis.readBoolean();
                // player visible
                playerVisible = dis.readBoolean();
                dis.readBoolean();
                dis.readBoolean();

                // the player state
                for (int i = 0; i < SPRITE_DATA_SIZE; i++) {
                    playerState[i] = dis.readInt();
                }
                // then each fish
                int num = dis.readInt();
                // Fresh arrays are built per fish, and the list's size follows the saved count.
                fishes.removeAllElements();
                int fishState[] = null;
                for (int i = 0; i < num; i++) {
                    fishState = new int[SPRITE_DATA_SIZE];
                    for (int j = 0; j < SPRITE_DATA_SIZE; j++) {
                        fishState[j] = dis.readInt();
                    }
                    fishes.addElement(fishState);
                }
                // the shark state
                for (int i = 0; i < SPRITE_DATA_SIZE; i++) {
                    shark[i] = dis.readInt();
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
            dis = null;
            bas = null;
        }
    }

    /**
     * maps the number keys to game actions
     */
    public int getGameAction(int keyCode) {
        // Number keys override the platform mapping. 1 and 3 act as plain left and right, while
        // other keys keep the platform's action.
        int action = super.getGameAction(keyCode);
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                action = UP;
                break;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM4:
                action = LEFT;
                break;
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM6:
                action = RIGHT;
                break;
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM8:
                action = DOWN;
                break;
        }
        return action;
    }
}
