/*
 * Runs one top-down driving scene on a 120 × 120 tile map. generateMap lays out ground, a solid
 * border and building blocks, scatters pickups and spawns vehicles. updateVehicles and
 * updateEffects then advance the world each frame, and the draw methods paint it centered on the
 * vehicle in focusIndex. Vehicles and effects live in fixed pools of GameConfig slots, which
 * spawnVehicle and spawnEffect claim. Motion goes through moveVehicle, which moveVehicleCollide
 * wraps with trial moves against tiles and vehicles before it applies bounces, pushes, sparks and
 * pickups. loadCarSpecs and the image loaders must run before spawning and drawing.
 */
package obtatra;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances own the map, the image tables and both object pools. The GameCanvas passed in is kept
 * so that collectClock and drawHud can change and read its ticks counter. Much of the scene state
 * is static, so every instance of this class shares it.
 */
class GameScene
{

    /**
     * Only its parity is read here: friction in moveVehicle and the trail shift in drawTrails act
     * on even values. generateMap sets it back to 0.
     */
    int frameCount;
    private int mode;
    /**
     * Indexed as tiles[x][y] in tile units. Values 0 and 1 are open ground where pickups may be
     * placed, values 20..99 block movement in blockedByTile, and 102..104 are pickups that
     * swapTile turns back into 1 when collected.
     */
    private byte[][] tiles;                         // 120x120 tile map
    /**
     * drawMap uses a tile's value directly as the index here, so every value written into tiles
     * needs an image in its slot before drawing. The 108 slots cover values 0..107.
     */
    public Image tileImages[];                 // tile images, indexed by tile value
    public Image vehicleImages[][];            // vehicle sprites per vehicle kind
    /**
     * The first index is the effect kind and the second the animation frame. drawEffects reads
     * [kind][tickCount / frameRate], and drawHud reads row 2 for its three icons.
     */
    public Image effectImages[][];             // smoke, HUD icon and spark sprites
    public Image introImage;
    public Image titleImage;
    public Image edgeBottom;                   // player marker at the bottom screen edge
    public Image edgeTop;                      // player marker at the top screen edge
    public Image edgeLeft;                     // player marker at the left screen edge
    public Image edgeRight;                    // player marker at the right screen edge
    private ww_Main midlet;
    private GameCanvas canvas;
    Display display;

    static byte mapSize = 120;                    // width/height of map in tiles
    static byte spawnLimit = 20;
    static byte fenceTile = 14;
    static byte doorTile = 25;
    /**
     * loadCashImage and unloadCashImage both work on the run of slots 26..36 that starts here.
     */
    static byte cashTile = 26;                    // first image slot filled by loadCashImage()
    static int imageCount = 108;                  // size of tileImages array
    /**
     * Trail length. drawTrails draws this many segments per vehicle, and placePlayer refills all
     * of the points.
     */
    static byte pathLength = 6;                   // number of trail positions kept per vehicle
    /**
     * Also serves as the "no slot" value: spawnVehicle returns it when the pool is full, and
     * crashIndex holds it when no vehicle is in a crash.
     */
    static byte vehicleSlots = 14;                // number of vehicle slots
    /**
     * The numbers 0..5 index rows of vehicleImages (through kind) and also act as handling classes
     * (through handling). Only handling 0 and 1 receive car specs in spawnVehicle and a speed
     * limit in moveVehicle.
     */
    static byte kindViper = 0;
    static byte kindAudi = 1;
    static byte kindWalker = 2;
    static byte kindCop = 3;
    static byte kindSmoke = 4;
    static byte kindCoin = 5;
    static byte vehicleKinds = 6;                      // first dimension of vehicleImages
    static byte activeThreshold = 10;             // minimum life for a vehicle to steer
    static byte effectKinds = 6;                       // first dimension of effectImages
    static byte effectSlots = 32;                 // number of effect slots
    static byte stateIdle = 0;                   // initial state for vehicle slots
    static byte kindDebris = 0;                  // initial state for effect slots

    /**
     * Rows are car types. spawnVehicle reads row 1 for handling kindViper and row 2 for handling
     * kindAudi. Column 0 is doubled into topSpeed, column 1 is acceleration and column 2 is speed.
     * loadCarSpecs fills only those two rows.
     */
    public int[][] carSpecs;
    /**
     * trailPoints[i][0] is the newest point and [pathLength - 1] the oldest. Each point is a
     * vehicle position offset by (16, 32). placePlayer and drawTrails use only the first
     * vehicleSlots rows.
     */
    public int[][][] trailPoints;                  // per-vehicle trailing positions
    /**
     * One-based. spawnVehicles gives the player kind and handling carChoice - 1, so 1 yields a
     * viper and 2 an audi, the two handling classes that have specs.
     */
    int carChoice;
    int clockSeconds;
    int baseLevel = 1;
    int[] counts0;
    /**
     * cashEarned, wrecks, bonusScores and crashCounts each keep a running total in [0] and a
     * per-team count in [teamIndex]. updateCompletion raises the first two and hitVehicle the last
     * two.
     */
    int[] cashEarned;
    int[] ticketsA;
    int[] bonusScores;
    int[] fineCounts;
    int[] wrecks;
    int[] pointsLeft;
    int[] crashCounts;
    /**
     * Selects which counter entry receives the per-team count. The counter arrays have four
     * entries, so it must stay within 1..3 for [0] to remain the total.
     */
    int teamIndex = 1;
    byte speedLevel = 1;
    /**
     * Border widths in tiles. generateMap sets them to 15 and 14 before it builds the map.
     * spawnVehicle draws random positions inside them, and placePlayer derives the start spot from
     * them.
     */
    int marginX = 15;
    int marginY = 14;
    static byte tileSize = 16;                         // pixel width/height of one tile
    /**
     * drawMap moves shakeCounter up to 5 and back down to -1 in a repeating cycle, and
     * shakeDirection records which way it is going. drawMap does not use the value when it draws.
     */
    static byte shakeCounter = 0;
    static byte shakeDirection = 0;                        // 0 = count up, 1 = count down
    int cameraX;
    int spareCounter;
    int pauseTicks = 0;
    /**
     * The slot driven by the keys in updatePlayerInput and skipped by updateAi. spawnVehicles sets
     * it to the first spawned slot, and updateTargets may move it to another viper.
     */
    static byte playerIndex = 0;
    static byte focusIndex;                        // index of the vehicle the view follows
    static byte bestIndex, startIndex;
    /**
     * Slots returned by spawnVehicles, in call order. nearestViper and targetIndex get distance
     * penalties and fixed steerChance values in updateTargets.
     */
    static byte viperIndex, rivalIndex, nearestViper;
    static byte audiIndex, audiIndex2, audiIndex3;
    static byte targetIndex;
    byte drawOrder[];                 // drawVehicles() depth sort order
    int[][] spawnPoints;                  // [vehicle][2] = home position in pixels
    /**
     * A slot is live while life > 0 and free when life is 0.
     */
    GameConfig vehicles[];                   // main vehicle pool
    /**
     * Same slot rules as vehicles; here life counts the frames left.
     */
    GameConfig effects[];                    // particle effect pool
    /**
     * In generateMap, missionIndex % 3 picks one of three block layouts and 12 + missionIndex sets
     * the number of cash pickups. The raw value also seeds each vehicle's steerChance.
     */
    static int missionIndex;
    static int totalCash = 0;
    /**
     * Held-key flags. updatePlayerInput reads the four arrows together with key2, key4, key6 and
     * key8 and their one-shot Pressed partners. generateMap clears all of them for each new map.
     */
    static boolean keyUp, keyDown, keyLeft, keyRight;
    static boolean keyFire, keyHash, keyStar, key0, key1, key3, key5, key7, key9;
    static boolean keyFirePressed, keyHashPressed, keyStarPressed, key0Pressed, key1Pressed, key3Pressed, key5Pressed, key7Pressed, key9Pressed;
    static boolean actionHeld, selectHeld, key2, pauseHeld, key4, fireHeld;
    static boolean key6, brakeHeld, key8, turnHeld;
    /**
     * generateMap clears both at the start of each map.
     */
    static boolean crashed, gameOver;
    static boolean resetFlag = false;
    /**
     * One-shot flags. updatePlayerInput clears these at the end of every call, so each one acts
     * for a single frame after it is set.
     */
    static boolean keyUpPressed, keyDownPressed, keyLeftPressed, keyRightPressed;
    static boolean stopped, skidFlag, key2Pressed, stuck, key4Pressed;
    static boolean boosted, key6Pressed, changedLane, key8Pressed;
    static boolean dashed, chased, spun;
    static boolean paused = false;
    /**
     * Slot of the vehicle in crash state, or vehicleSlots for none. moveVehicle holds that vehicle
     * 2 below its top speed, and updateCompletion pushes the followed vehicle away from it, scores
     * it and clears the index.
     */
    static int crashIndex;
    /**
     * Counts consecutive frames in updatePlayerInput in which a direction key is held at its
     * matching heading. Both it and idleTicks drop to 0 when the heading does not match.
     */
    static int comboCount;
    static int idleTicks = 0;
    /**
     * Static loop counter shared by the constructor, spawnVehicle, drawPointers and blockedByTile.
     * Because it is shared, none of these loops may call another method that also loops over it.
     */
    static int scanIndex;
    /**
     * Screen size in pixels. The draw methods place a world point at px - focus.x + viewWidth / 16
     * / 2 × 16, so with a width of 176 the followed vehicle lands at screen x 80.
     */
    static int viewWidth, viewHeight;
    public byte tileOffsetX, tileOffsetY;                        // drawMap() offsets for partial tile scroll
    Random random = new Random();

     /**
      * Allocates every pool and table at full size and fills both pools with GameConfig objects,
      * so no slot is ever null. The image tables start empty, and loadGameImages and loadCashImage
      * must run before any drawing.
      */
     GameScene(GameCanvas g)
    {

        vehicles = new GameConfig[vehicleSlots];
        effects = new GameConfig[effectSlots];
        canvas = g;
        mode = 1;
        carSpecs = new int[12][3];
        trailPoints = new int[20][pathLength][2];
        tiles = new byte[mapSize][mapSize];
        drawOrder = new byte[vehicleSlots];
        spawnPoints = new int[vehicleSlots][2];
        counts0 = new int[4];
        cashEarned = new int[4];
        ticketsA = new int[4];
        bonusScores = new int[4];
        fineCounts = new int[4];
        wrecks = new int[4];
        pointsLeft = new int[4];
        crashCounts = new int[4];
        // drawOrder starts as 0, 1, …, 13, and drawVehicles re-sorts it in place every frame.
        for(scanIndex = 0; scanIndex < vehicleSlots; scanIndex++) {
            vehicles[scanIndex] = new GameConfig(stateIdle);
            drawOrder[scanIndex] = (byte)scanIndex;
        }
        for(scanIndex = 0; scanIndex < effectSlots; scanIndex++) {
            effects[scanIndex] = new GameConfig(kindDebris);
        }
        tileImages = new Image[imageCount];
        vehicleImages = new Image[vehicleKinds][12];
        effectImages = new Image[effectKinds][8];

    }

    /**
     * Random source for all map and AI choices. Callers take it modulo n: nextRandom() % 2 == 1 is
     * a coin flip, and nextRandom() % 40 < 5 passes about one time in eight.
     */
    public int nextRandom()
    {
        return Math.abs(random.nextInt());
    }


    /**
     * Loads the same picture into tile slots 26..36. loadGameImages also loads slots 30..36, so
     * whichever of the two runs last decides what those tiles show.
     */
    public Image loadCashImage(){

        try {
            tileImages[cashTile] = Image.createImage("/cash.png");
            tileImages[27] = Image.createImage("/cash.png");
            tileImages[28] = Image.createImage("/cash.png");
            tileImages[29] = Image.createImage("/cash.png");
            tileImages[30] = Image.createImage("/cash.png");
            tileImages[31] = Image.createImage("/cash.png");
            tileImages[32] = Image.createImage("/cash.png");
            tileImages[33] = Image.createImage("/cash.png");
            tileImages[34] = Image.createImage("/cash.png");
            tileImages[35] = Image.createImage("/cash.png");
            tileImages[36] = Image.createImage("/cash.png");
        } catch (Exception ex) {
            // Only slot 26 is cleared on failure. Slots filled before the failing load keep their
            // images, and the null return tells the caller that something failed.
            tileImages[cashTile] = null;
        }
      return  tileImages[cashTile];
    }

    /**
     * Clears the same eleven slots that loadCashImage fills. This also removes images that
     * loadGameImages put in slots 30..36, and generateMap writes those values into building
     * blocks, so they must be loaded again before the map is next drawn.
     */
    public void unloadCashImage(){
        tileImages[cashTile] = null;
        tileImages[27] = null;
        tileImages[28] = null;
        tileImages[29] = null;
        tileImages[30] = null;
        tileImages[31] = null;
        tileImages[32] = null;
        tileImages[33] = null;
        tileImages[34] = null;
        tileImages[35] = null;
        tileImages[36] = null;
    }
    /**
     * Drops the references in a fixed list of tile, vehicle and effect slots so the images can be
     * reclaimed. Any slot not named here keeps its image.
     */
    public void unloadAllImages(){
        
        
        tileImages[0] = null;
        tileImages[1] = null;
        tileImages[2] = null;
        tileImages[10] = null;
        tileImages[12] = null;
        tileImages[fenceTile] = null;
        tileImages[15] = null;
        tileImages[16] = null;
        tileImages[17] = null;
        tileImages[18] = null;
        tileImages[19] = null;
        tileImages[20] = null;
        tileImages[21] = null;
        tileImages[22] = null;
        tileImages[23] = null;
        tileImages[24] = null;
        tileImages[doorTile] = null;
        tileImages[37] = null;
        tileImages[38] = null;
        tileImages[39] = null;
        tileImages[40] = null;
        tileImages[41] = null;
        tileImages[42] = null;
        tileImages[43] = null;
        tileImages[44] = null;
        tileImages[45] = null;
        tileImages[46] = null;
        tileImages[47] = null;

        vehicleImages[kindViper][0] = null;
        vehicleImages[kindViper][1] = null;
        vehicleImages[kindViper][2] = null;
        vehicleImages[kindViper][3] = null;
        vehicleImages[kindViper][4] = null;
        vehicleImages[kindViper][5] = null;
        vehicleImages[kindViper][6] = null;
        vehicleImages[kindViper][7] = null;
        vehicleImages[kindViper][8] = null;
        vehicleImages[kindViper][9] = null;
        vehicleImages[kindViper][10] = null;
        vehicleImages[kindViper][11] = null;
      
        vehicleImages[kindAudi][0] = null;
        vehicleImages[kindAudi][1] = null;
        vehicleImages[kindAudi][2] = null;
        vehicleImages[kindAudi][3] = null;
        vehicleImages[kindAudi][4] = null;
        vehicleImages[kindAudi][5] = null;
        vehicleImages[kindAudi][6] = null;
        vehicleImages[kindAudi][7] = null;
        vehicleImages[kindAudi][9] = null;
        vehicleImages[kindAudi][11] = null;
        vehicleImages[kindCoin][0] = null;
        vehicleImages[kindCoin][1] = null;
        vehicleImages[kindWalker][0] = null;
        vehicleImages[kindWalker][1] = null;
        vehicleImages[kindCop][0] = null;
        vehicleImages[kindCop][1] = null;
        vehicleImages[kindSmoke][0] = null;
        effectImages[0][0] = null;      
        effectImages[0][1] = null;
    }


     /**
      * Loads an image for every tile value that generateMap writes (0..9, 11, 20..25, 30..32,
      * 34..36, 38..40 and 102..104), plus the vehicle sprites and effect frames. A failing load
      * skips the rest. Slots already filled keep their images, and the returned effectImages[0][0]
      * is then null.
      */
     public Image loadGameImages()
    {  
        try {
            tileImages[0] = Image.createImage("/road1.png");
            tileImages[1] = Image.createImage("/road1b.png");
             tileImages[2] = Image.createImage("/road2.png");
             tileImages[3] = Image.createImage("/road3.png");
             tileImages[4] = Image.createImage("/path1.png");
             tileImages[5] = Image.createImage("/path2.png");
             tileImages[6] = Image.createImage("/path1shad.png");
             tileImages[7] = Image.createImage("/path2shad.png");
             tileImages[8] = Image.createImage("/pathshad.png");
             tileImages[9] = Image.createImage("/pathshad2.png");
             tileImages[11] = Image.createImage("/bin.png");
             tileImages[20] = Image.createImage("/brick3.png");
             tileImages[21] = Image.createImage("/brick2.png");
             tileImages[22] = Image.createImage("/window1.png");
             tileImages[23] = Image.createImage("/window2.png");
             tileImages[32] = Image.createImage("/window-a.png");
             tileImages[34] = Image.createImage("/brick-a.png");
             tileImages[35] = Image.createImage("/window-a.png");
             tileImages[36] = Image.createImage("/roof.png");
             tileImages[38] = Image.createImage("/roofwall.png");
             tileImages[39] = Image.createImage("/roller-door.png");
             tileImages[40] = Image.createImage("/roller-door.png");
             tileImages[24] = Image.createImage("/door2.png");
             tileImages[25] = Image.createImage("/door2.png");
             tileImages[30] = Image.createImage("/roof1.png");
             tileImages[31] = Image.createImage("/roof2.png");
             
             // The pickup images sit at the tile values that generateMap gives pickups: 102 for
             // the clock, 103 for cash and 104 for the speed-up.
             tileImages[102] = Image.createImage("/clock.png");
             tileImages[103] = Image.createImage("/cash.png");
             tileImages[104] = Image.createImage("/speedup.png");
            
             // Sprite slots 0..7 run clockwise from up, matching heading / turnStep. Slots
             // 8..11 are shadows that drawVehicles uses for every kind.
             vehicleImages[kindViper][0] = Image.createImage("/viperup.png");
             vehicleImages[kindViper][1] = Image.createImage("/viperrightup.png");
             vehicleImages[kindViper][2] = Image.createImage("/viperright.png");
             vehicleImages[kindViper][3] = Image.createImage("/viperrightdown.png");
             vehicleImages[kindViper][4] = Image.createImage("/viperdown.png");
             vehicleImages[kindViper][5] = Image.createImage("/viperleftdown.png");
             vehicleImages[kindViper][6] = Image.createImage("/viperleft.png");
             vehicleImages[kindViper][7] = Image.createImage("/viperleftup.png");
             vehicleImages[kindViper][8] = Image.createImage("/viperdownshadow.png");
             vehicleImages[kindViper][9] = Image.createImage("/viperleftdownshadow.png");
             vehicleImages[kindViper][10] = Image.createImage("/viperleftshadow.png");
             vehicleImages[kindViper][11] = Image.createImage("/viperrightdownshadow.png");
             vehicleImages[kindAudi][0] = Image.createImage("/audiup.png");
             vehicleImages[kindAudi][1] = Image.createImage("/audirightup.png");
             vehicleImages[kindAudi][2] = Image.createImage("/audiright.png");
             vehicleImages[kindAudi][3] = Image.createImage("/audirightdown.png");
             vehicleImages[kindAudi][4] = Image.createImage("/audidown.png");
             vehicleImages[kindAudi][5] = Image.createImage("/audileftdown.png");
             vehicleImages[kindAudi][6] = Image.createImage("/audileft.png");
             vehicleImages[kindAudi][7] = Image.createImage("/audileftup.png");
             vehicleImages[kindAudi][8] = Image.createImage("/viper.png");
             vehicleImages[kindAudi][9] = Image.createImage("/audi.png");
             // Rows 0 and 1 each get five smoke frames. The exhaust puffs in updateVehicles use
             // row 0 with 4 frames at frameRate 3, so they read columns 0..3.
             effectImages[0][0] = Image.createImage("/smoke3.png");
             effectImages[0][1] = Image.createImage("/smoke4.png");
             effectImages[0][2] = Image.createImage("/smoke5.png");
             effectImages[0][3] = Image.createImage("/smoke6.png");
             effectImages[0][4] = Image.createImage("/smoke6.png");
             effectImages[1][0] = Image.createImage("/smoke3.png");
             effectImages[1][1] = Image.createImage("/smoke4.png");
             effectImages[1][2] = Image.createImage("/smoke5.png");
             effectImages[1][3] = Image.createImage("/smoke6.png");
             effectImages[1][4] = Image.createImage("/smoke6.png");
             effectImages[2][0] = Image.createImage("/hud1.png");
             effectImages[2][1] = Image.createImage("/hud2.png");
             effectImages[2][2] = Image.createImage("/hud3.png");
             // Row 3 has a single frame. Sparks from placeEffect type 3 use 0 frames, so tickCount
             // stays 0 and always selects this image.
             effectImages[3][0] = Image.createImage("/spark.png");
            }
        catch (Exception ex) {
             effectImages[0][0] = null;
         }
        return effectImages[0][0];
    }


 /**
  * Moves the start vehicle to a fixed spot and resets its motion. With marginX 15 and marginY 14
  * it lands at x (15 + 88) × 16 = 1648 and y (14 + 3) × 16 = 272, facing heading 12 (left with
  * turnStep 2).
  */
 void placePlayer()
    {
        int index = 12;
        spawnPoints[startIndex][0] = vehicles[startIndex].x = (marginX + 8 + 80) * tileSize;
        spawnPoints[startIndex][1] = vehicles[startIndex].y = (marginY + 3) * tileSize;
        vehicles[startIndex].velY = 0;
        vehicles[startIndex].velX = 0;

        // Clearing tickCount, musicOn and animState drops any animation state left over from the
        // previous map.
        vehicles[startIndex].tickCount = 0;
        vehicles[startIndex].musicOn = 0;
        vehicles[startIndex].animState = 0;
        vehicles[startIndex].heading = (byte)index;
        updateVehicleFlag(vehicles[startIndex]);
        // Setting vehicleSlots means no vehicle is in a crash, so no speed cap or push from
        // updateCompletion carries over to the new map.
        crashIndex = vehicleSlots;
        // Every trail point of every slot is set to the vehicle's current position plus (16, 32),
        // the same offset drawTrails uses. The first frame therefore draws zero-length skid marks
        // rather than lines from old positions.
        for(byte b = 0; b < vehicleSlots; b++)
        {
            for(byte len = (byte)(pathLength - 1); len >= 0; len--)
            {
                trailPoints[b][len][0] = vehicles[b].x + 16;
                trailPoints[b][len][1] = vehicles[b].y + 32;
            }

        }
        // When called from generateMap, playerIndex equals startIndex here, because spawnVehicles
        // has just set both to the first slot.
        vehicles[playerIndex].cash = 0;
    }

    /**
     * Must run before spawnVehicle, which copies rows 1 and 2 into each new car. It also zeroes
     * the static totalCash.
     */
    public void loadCarSpecs()
    {
        totalCash = 0;
        carSpecs[1][0] = 9;
        carSpecs[1][1] = 1;
        carSpecs[1][2] = 4;
        carSpecs[2][0] = 7;
        carSpecs[2][1] = 1;
        carSpecs[2][2] = 6;
    }

    /**
     * Builds a new map for missionIndex and resets the input and event flags. The steps run in
     * order: random ground, solid border, building band along the top, building blocks, pickups,
     * then vehicles and player. spawnVehicle and placePlayer read the margins set here.
     */
    public void generateMap()
    {
        marginY = 0;
        marginX = 0;
        int savedBy = 0;
        int savedBx = 0;
        // frameCount and every key, input and event flag are cleared, so nothing held or triggered
        // on the previous map acts on the new one.
        frameCount = 0;
        resetFlag = false;
        paused = false;
        key2 = false;
        key4 = false;
        key6 = false;
        key8 = false;
        turnHeld = false;
        brakeHeld = false;
        fireHeld = false;
        pauseHeld = false;
        selectHeld = false;
        actionHeld = false;
        keyRight = false;
        keyLeft = false;
        keyDown = false;
        keyUp = false;
        
        crashed = false;
        gameOver = false;

        boosted = false;
        key6Pressed = false;
        dashed = false;
        changedLane = false;
        key8Pressed = false;
        chased = false;
        spun = false;
        stuck = false;
        key4Pressed = false;
        skidFlag = false;
        key2Pressed = false;
        keyLeftPressed = false;
        keyRightPressed = false;
        stopped = false;
       
        
        keyDownPressed = false;
        keyUpPressed = false;
        comboCount = 0;
        marginX = 15;
        marginY = 14;
        // Each tile is first set to 0 or 1 at random, and the checks below then overwrite it in
        // order, so the last matching check wins.
        for(int y = 0; y < mapSize; y++)
        {
            for(int x = 0; x < mapSize; x++)
            {
                if(nextRandom() % 2 == 1)
                    tiles[x][y] = 1;
                else
                    tiles[x][y] = 0;
                // With margins 15 and 14, the border covers x 0..14 and 106..119 and y 0..13 and
                // 107..119. Tile 30 falls in the 20..99 range that blockedByTile treats as solid.
                if(x < marginX || y < marginY || x > mapSize - marginX || y > mapSize  - (marginY))
                    tiles[x][y] = 30;
                // The band covers rows y 7..13 across x 15..105, inside the top border. Rows 7..11
                // end as 20, with a one-in-five chance of 22 or 23. The next checks overwrite rows
                // 12 and 13.
                if(y < marginY&& y > marginY - 8 && x < (mapSize - marginX + 1) && x > (marginX - 1))
                {
                    tiles[x][y] = 20;
                    if(nextRandom() % 5 == 1)
                        tiles[x][y] = (byte)(22 + nextRandom() % 2);
                }
                // Rows 12 and 13 become 21, or 24 or 25 on a coin flip. For x 50, y 12 the tile
                // goes from 0 or 1 to 30, then 20 (or 22, 23), then 21, 24 or 25.
                if(y < marginY&& y > marginY - 3 && x < (mapSize - marginX + 1) && x > (marginX - 1))
                {
                    tiles[x][y] = 21;
                    if(nextRandom() % 2 == 1)
                         tiles[x][y] = (byte)(24 + nextRandom() % 2);
                }
                 // Row 13, the band row next to the open area, ends as tile 9. That value is below
                 // 20, so the row stays passable.
                 if(y < marginY&& y > marginY - 2 && x < (mapSize - marginX + 1) && x > (marginX - 1))
                {
                    tiles[x][y] = 9;
                }

                if(y < marginY&& y > marginY - 1 && x < (mapSize - marginX + 1) && x > (marginX - 1))
                {
                    tiles[x][y] = 3;
                }
            }
        
        }
         // Mission type 0 (missionIndex % 3 == 0) steps blocks 9 tiles across and 7 down, type 1
         // swaps these to 7 and 9, and type 2 uses 10 and 10. Each block is 10 × 10, so a step
         // under 10 makes neighbouring blocks overlap, and blocks written later overwrite earlier
         // ones.
         int areaWidth = 90;
         int stepX = 9;
         int areaHeight = 90;
         int stepY = 7;
        if(missionIndex % 3 == 1){
            areaWidth = 90;
            stepX = 7;
            areaHeight = 90;
           stepY = 9;
            savedBy = 0;
            savedBx = 0;
        }
        if(missionIndex % 3 == 2){
            areaWidth = 90;
            stepX = 10;
            areaHeight = 90;
            stepY = 10;
            savedBy = 0;
            savedBx = 0;
        }
        
         // place 10x10 building blocks; the layout depends on the mission type
         for(int by = 0; by < areaHeight; by+=stepY)
         {
            for(int bx = 0; bx < areaWidth; bx+=stepX)
            {
                // For type 0 only odd block rows (by / stepY) get buildings. Rows 1, 5 and 9 skip
                // the first column (bx >= 9). Rows 3, 7 and 11 stop at bx 72, which leaves the gap
                // at the other end. Types 1 and 2 always pass this test.
                if(missionIndex % 3 != 0 || by / stepY % 2 != 0 && (by / stepY != 1 && by / stepY != 5 && by / stepY != 9 ? bx <= areaWidth - stepX * 2 : bx >= stepX))
                {
                    // Type 1 applies the same rule to columns: only odd columns (bx / stepX)
                    // build. Columns 1, 5 and 9 start at by 9, and columns 3, 7 and 11 stop at by
                    // 72. Types 0 and 2 always pass.
                    if(missionIndex % 3 != 1 || bx / stepX % 2 != 0 && (bx / stepX != 1 && bx / stepX != 5 && bx / stepX != 9 ? by <= areaHeight - stepY * 2 : by >= stepY))
                    {
                        // Type 2 builds at one grid point in three, chosen at random. It saves the
                        // loop position, moves the block to a random multiple of the step (0..90
                        // tiles) and restores the loop position afterwards.
                        if(missionIndex % 3 == 2)
                        {
                            if(!(nextRandom() % 3 == 1))
                            {
                                continue;
                            }
                            savedBx = bx;
                            savedBy = by;
                            bx = nextRandom() % 10 * stepX;
                            by = nextRandom() % 10 * stepY;
                        }
                        // A coin flip picks one of two block styles with the same outline. In
                        // both, rows 1..7 over columns 1..7 hold values in 20..99 and are solid.
                        // Row 0, column 0, columns 8..9 and rows 8..9 hold values under 20 and
                        // stay drivable.
                        if(nextRandom() % 2 == 1)
                        {
                            // Both indices add marginX, so a block's origin tile is (15 + bx, 15 +
                            // by). The largest origin, 15 + 90 in type 2, puts the last row and
                            // column at 114, inside the 120-tile map.
                            tiles[marginX + bx + 0][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+2)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+3)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+4)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+5)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+6)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+7)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+8)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 0)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 1)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 1)] = 30;
                            tiles[marginX + (bx+2)][marginX + (by + 1)] = 30;
                            tiles[marginX + (bx+3)][marginX + (by + 1)] = 30;
                            tiles[marginX + (bx+4)][marginX + (by + 1)] = 30;
                            tiles[marginX + (bx+5)][marginX + (by + 1)] = 30;
                            tiles[marginX + (bx+6)][marginX + (by + 1)] = 30;
                            tiles[marginX + (bx+7)][marginX + (by + 1)] = 30;
                            tiles[marginX + (bx+8)][marginX + (by + 1)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 1)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 2)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 2)] = 30;
                            tiles[marginX + (bx+2)][marginX + (by + 2)] = 30;
                            tiles[marginX + (bx+3)][marginX + (by + 2)] = 30;
                            tiles[marginX + (bx+4)][marginX + (by + 2)] = 30;
                            tiles[marginX + (bx+5)][marginX + (by + 2)] = 30;
                            tiles[marginX + (bx+6)][marginX + (by + 2)] = 30;
                            tiles[marginX + (bx+7)][marginX + (by + 2)] = 30;
                            tiles[marginX + (bx+8)][marginX + (by + 2)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 2)] = 4;


                            tiles[marginX + (bx + 0)][marginX + (by + 3)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 3)] = 31;
                            tiles[marginX + (bx+2)][marginX + (by + 3)] = 31;
                            tiles[marginX + (bx+3)][marginX + (by + 3)] = 31;
                            tiles[marginX + (bx+4)][marginX + (by + 3)] = 31;
                            tiles[marginX + (bx+5)][marginX + (by + 3)] = 31;
                            tiles[marginX + (bx+6)][marginX + (by + 3)] = 31;
                            tiles[marginX + (bx+7)][marginX + (by + 3)] = 31;
                            tiles[marginX + (bx+8)][marginX + (by + 3)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 3)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 4)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 4)] = 20;
                            tiles[marginX + (bx+2)][marginX + (by + 4)] = 22;
                            tiles[marginX + (bx+3)][marginX + (by + 4)] = 20;
                            tiles[marginX + (bx+4)][marginX + (by + 4)] = 23;
                            tiles[marginX + (bx+5)][marginX + (by + 4)] = 20;
                            tiles[marginX + (bx+6)][marginX + (by + 4)] = 20;
                            tiles[marginX + (bx+7)][marginX + (by + 4)] = 20;
                            tiles[marginX + (bx+8)][marginX + (by + 4)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 4)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 5)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 5)] = 20;
                            tiles[marginX + (bx+2)][marginX + (by + 5)] = 23;
                            tiles[marginX + (bx+3)][marginX + (by + 5)] = 23;
                            tiles[marginX + (bx+4)][marginX + (by + 5)] = 20;
                            tiles[marginX + (bx+5)][marginX + (by + 5)] = 22;
                            tiles[marginX + (bx+6)][marginX + (by + 5)] = 20;
                            tiles[marginX + (bx+7)][marginX + (by + 5)] = 23;
                            tiles[marginX + (bx+8)][marginX + (by + 5)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 5)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 6)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 6)] = 20;
                            tiles[marginX + (bx+2)][marginX + (by + 6)] = 20;
                            tiles[marginX + (bx+3)][marginX + (by + 6)] = 22;
                            tiles[marginX + (bx+4)][marginX + (by + 6)] = 20;
                            tiles[marginX + (bx+5)][marginX + (by + 6)] = 23;
                            tiles[marginX + (bx+6)][marginX + (by + 6)] = 20;
                            tiles[marginX + (bx+7)][marginX + (by + 6)] = 20;
                            tiles[marginX + (bx+8)][marginX + (by + 6)] = 8;
                            tiles[marginX + (bx+9)][marginX + (by + 6)] = 8;


                            // In row 7 each tile starts as 21 and turns into 24 or 25 on its own
                            // coin flip.
                            tiles[marginX + (bx + 0)][marginX + (by + 7)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 7)] = 21;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+1)][marginX + (by + 7)] = (byte)(24 + nextRandom() % 2);
                            tiles[marginX + (bx+2)][marginX + (by + 7)] = 21;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+2)][marginX + (by + 7)] = (byte)(24 + nextRandom() % 2);
                            tiles[marginX + (bx+3)][marginX + (by + 7)] = 21;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+3)][marginX + (by + 7)] = (byte)(24 + nextRandom() % 2);
                            tiles[marginX + (bx+4)][marginX + (by + 7)] = 21;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+4)][marginX + (by + 7)] = (byte)(24 + nextRandom() % 2);
                            tiles[marginX + (bx+5)][marginX + (by + 7)] = 21;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+5)][marginX + (by + 7)] = (byte)(24 + nextRandom() % 2);
                            tiles[marginX + (bx+6)][marginX + (by + 7)] = 21;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+6)][marginX + (by + 7)] = (byte)(24 + nextRandom() % 2);
                            tiles[marginX + (bx+7)][marginX + (by + 7)] = 21;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+7)][marginX + (by + 7)] = (byte)(24 + nextRandom() % 2);

                            tiles[marginX + (bx+8)][marginX + (by + 7)] = 8;
                            tiles[marginX + (bx+9)][marginX + (by + 7)] = 8;

                            // Row 8 starts with 11 and 7 and continues with 9. Row 9 is 1, 1, 2
                            // and then 3, giving an open strip along the bottom of the block.
                            tiles[marginX + (bx + 0)][marginX + (by + 8)] = 11;
                            tiles[marginX + (bx+1)][marginX + (by + 8)] = 7;

                            tiles[marginX + (bx+2)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+3)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+4)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+5)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+6)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+7)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+8)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+9)][marginX + (by + 8)] = 9;

                            tiles[marginX + (bx + 0)][marginX + (by + 9)] = 1;
                            tiles[marginX + (bx+1)][marginX + (by + 9)] = 1;
                            tiles[marginX + (bx+2)][marginX + (by + 9)] = 2;
                            tiles[marginX + (bx+3)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+4)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+5)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+6)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+7)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+8)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+9)][marginX + (by + 9)] = 3;
                        }
                        else
                        {
                           
                            // The second style uses the same layout, with roof rows of 36 and 38,
                            // wall values 32, 34 and 35, and 39 or 40 chosen by coin flip in row
                            // 7.
                            tiles[marginX + bx + 0][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+2)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+3)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+4)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+5)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+6)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+7)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+8)][marginX + (by + 0)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 0)] = 4;


                            tiles[marginX + (bx + 0)][marginX + (by + 1)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 1)] = 36;
                            tiles[marginX + (bx+2)][marginX + (by + 1)] = 36;
                            tiles[marginX + (bx+3)][marginX + (by + 1)] = 36;
                            tiles[marginX + (bx+4)][marginX + (by + 1)] = 36;
                            tiles[marginX + (bx+5)][marginX + (by + 1)] = 36;
                            tiles[marginX + (bx+6)][marginX + (by + 1)] = 36;
                            tiles[marginX + (bx+7)][marginX + (by + 1)] = 36;
                            tiles[marginX + (bx+8)][marginX + (by + 1)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 1)] = 4;


                            tiles[marginX + (bx + 0)][marginX + (by + 2)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 2)] = 36;
                            tiles[marginX + (bx+2)][marginX + (by + 2)] = 36;
                            tiles[marginX + (bx+3)][marginX + (by + 2)] = 36;
                            tiles[marginX + (bx+4)][marginX + (by + 2)] = 36;
                            tiles[marginX + (bx+5)][marginX + (by + 2)] = 36;
                            tiles[marginX + (bx+6)][marginX + (by + 2)] = 36;
                            tiles[marginX + (bx+7)][marginX + (by + 2)] = 36;
                            tiles[marginX + (bx+8)][marginX + (by + 2)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 2)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 3)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 3)] = 38;
                            tiles[marginX + (bx+2)][marginX + (by + 3)] = 38;
                            tiles[marginX + (bx+3)][marginX + (by + 3)] = 38;
                            tiles[marginX + (bx+4)][marginX + (by + 3)] = 38;
                            tiles[marginX + (bx+5)][marginX + (by + 3)] = 38;
                            tiles[marginX + (bx+6)][marginX + (by + 3)] = 38;
                            tiles[marginX + (bx+7)][marginX + (by + 3)] = 38;
                            tiles[marginX + (bx+8)][marginX + (by + 3)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 3)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 4)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 4)] = 34;
                            tiles[marginX + (bx+2)][marginX + (by + 4)] = 32;
                            tiles[marginX + (bx+3)][marginX + (by + 4)] = 34;
                            tiles[marginX + (bx+4)][marginX + (by + 4)] = 35;
                            tiles[marginX + (bx+5)][marginX + (by + 4)] = 34;
                            tiles[marginX + (bx+6)][marginX + (by + 4)] = 34;
                            tiles[marginX + (bx+7)][marginX + (by + 4)] = 34;
                            tiles[marginX + (bx+8)][marginX + (by + 4)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 4)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 5)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 5)] = 34;
                            tiles[marginX + (bx+2)][marginX + (by + 5)] = 35;
                            tiles[marginX + (bx+3)][marginX + (by + 5)] = 35;
                            tiles[marginX + (bx+4)][marginX + (by + 5)] = 34;
                            tiles[marginX + (bx+5)][marginX + (by + 5)] = 32;
                            tiles[marginX + (bx+6)][marginX + (by + 5)] = 34;
                            tiles[marginX + (bx+7)][marginX + (by + 5)] = 35;
                            tiles[marginX + (bx+8)][marginX + (by + 5)] = 4;
                            tiles[marginX + (bx+9)][marginX + (by + 5)] = 4;

                            tiles[marginX + (bx + 0)][marginX + (by + 6)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 6)] = 34;
                            tiles[marginX + (bx+2)][marginX + (by + 6)] = 34;
                            tiles[marginX + (bx+3)][marginX + (by + 6)] = 34;
                            tiles[marginX + (bx+4)][marginX + (by + 6)] = 34;
                            tiles[marginX + (bx+5)][marginX + (by + 6)] = 34;
                            tiles[marginX + (bx+6)][marginX + (by + 6)] = 34;
                            tiles[marginX + (bx+7)][marginX + (by + 6)] = 34;
                            tiles[marginX + (bx+8)][marginX + (by + 6)] = 8;
                            tiles[marginX + (bx+9)][marginX + (by + 6)] = 8;


                            tiles[marginX + (bx + 0)][marginX + (by + 7)] = 4;
                            tiles[marginX + (bx+1)][marginX + (by + 7)] = 34;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+1)][marginX + (by + 7)] = (byte)(39 + nextRandom() % 2);
                            tiles[marginX + (bx+2)][marginX + (by + 7)] = 34;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+2)][marginX + (by + 7)] = (byte)(39 + nextRandom() % 2);
                            tiles[marginX + (bx+3)][marginX + (by + 7)] = 34;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+3)][marginX + (by + 7)] = (byte)(39 + nextRandom() % 2);
                            tiles[marginX + (bx+4)][marginX + (by + 7)] = 34;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+4)][marginX + (by + 7)] = (byte)(39 + nextRandom() % 2);
                            tiles[marginX + (bx+5)][marginX + (by + 7)] = 34;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+5)][marginX + (by + 7)] = (byte)(39 + nextRandom() % 2);
                            tiles[marginX + (bx+6)][marginX + (by + 7)] = 34;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+6)][marginX + (by + 7)] = (byte)(39 + nextRandom() % 2);
                            tiles[marginX + (bx+7)][marginX + (by + 7)] = 34;
                            if(nextRandom() % 2 == 1)
                                tiles[marginX + (bx+7)][marginX + (by + 7)] = (byte)(39 + nextRandom() % 2);

                            tiles[marginX + (bx+8)][marginX + (by + 7)] = 8;
                            tiles[marginX + (bx+9)][marginX + (by + 7)] = 8;

                            tiles[marginX + (bx + 0)][marginX + (by + 8)] = 11;
                            tiles[marginX + (bx+1)][marginX + (by + 8)] = 7;

                            tiles[marginX + (bx+2)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+3)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+4)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+5)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+6)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+7)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+8)][marginX + (by + 8)] = 9;
                            tiles[marginX + (bx+9)][marginX + (by + 8)] = 9;

                            tiles[marginX + (bx + 0)][marginX + (by + 9)] = 1;
                            tiles[marginX + (bx+1)][marginX + (by + 9)] = 1;
                            tiles[marginX + (bx+2)][marginX + (by + 9)] = 2;
                            tiles[marginX + (bx+3)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+4)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+5)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+6)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+7)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+8)][marginX + (by + 9)] = 3;
                            tiles[marginX + (bx+9)][marginX + (by + 9)] = 3;
                        }
                        // Restores the grid position saved above, so the loop continues from its
                        // own step and not from the random block position.
                        if(missionIndex % 3 == 2)
                        {
                            bx = savedBx;
                            by = savedBy;
                        }
                    }
                }
            }
        }

        // scatter cash pickups on free ground
        int index = 12 + missionIndex;
        // Places 12 + missionIndex cash pickups (tile 103), each on a random tile of value 0 or 1.
        // The search retries until it finds one.
        while(index > 0)
        {
            boolean flag = false;
            while(!flag)
            {
                int tx = nextRandom() % mapSize;
                int ty = nextRandom() % mapSize;
                // Only tiles 0 and 1 qualify, so a pickup never lands on a wall, the border or
                // another pickup. With missionIndex 3 this places 15 cash tiles.
                if(tiles[tx][ty] < 2)
                {
                    index--;
                    tiles[tx][ty] = 103;
                    flag = true;
                }
            }
        }
        // scatter clock and speed-up pickups
        index = 1 + nextRandom() % 4;
        // Places one to four extra pickups, each a clock (102) or a speed-up (104) on a coin flip.
        while(index > 0)
        {
            boolean flag = false;
            while(!flag)
            {
                int tx2 = nextRandom() % mapSize;
                int ty2 = nextRandom() % mapSize;
                if(tiles[tx2][ty2] < 2)
                {
                    if(nextRandom() % 2 == 1)
                        tiles[tx2][ty2] = 102;
                    else
                        tiles[tx2][ty2] = 104;
                    flag = true;
                    index--;
                }
            }
        }

        // Clearing every life frees all effect and vehicle slots before spawning.
        for(int ie = 0; ie < effectSlots; ie++)
        {
            effects[ie].life = 0;
        }
        for(int iv = 0; iv < vehicleSlots; iv++)
        {
            vehicles[iv].life = 0;
        }
        vehicles[playerIndex].life = vehicles[playerIndex].maxLife;
        // spawnVehicles must come first: placePlayer moves the slot in startIndex, which
        // spawnVehicles sets.
        spawnVehicles();
        placePlayer();

    }

    /**
     * Fills slots in order: the player's vehicle of kind carChoice - 1, then three vipers and
     * four audis. The first slot also becomes the focus and start index.
     */
    void spawnVehicles()
    {
        // Freeing every slot first makes spawnVehicle hand out slots 0, 1, 2 and so on in call
        // order. The player gets slot 0, the three vipers 1..3 and the four audis 4..7, and slots
        // 8..13 stay free.
        for(int vi = 0; vi < vehicleSlots; vi++)
        {
            vehicles[vi].life = 0;
        }
        byte first = spawnVehicle((byte)(carChoice - 1), carChoice-1);
        focusIndex = first;
        playerIndex = first;
        startIndex = first;
        viperIndex = spawnVehicle(kindViper, kindViper);
        rivalIndex = spawnVehicle(kindViper, kindViper);
        nearestViper = spawnVehicle(kindViper, kindViper);
        audiIndex = spawnVehicle(kindAudi, kindAudi);
        audiIndex2 = spawnVehicle(kindAudi, kindAudi);
        audiIndex3 = spawnVehicle(kindAudi, kindAudi);
        targetIndex = spawnVehicle(kindAudi, kindAudi);
    }

     /**
      * Puts a vehicle of the given sprite kind and handling class into the first free slot (life
      * 0) and returns that slot. carSpecs must be loaded first.
      */
     byte spawnVehicle(byte kind, int handling)
    {
        
        // Set to 1 once a candidate position fits; the loop below then breaks on its next pass.
        int placed = 0;

        Offsets box = new Offsets();
        byte slot;
        // A linear scan for the first slot with life 0. A full pool returns vehicleSlots without
        // touching any slot.
        for(slot = 0; slot < vehicleSlots && vehicles[slot].life != 0; slot++);
        if(slot == vehicleSlots){
            return slot;
        }
        // retry random positions until the vehicle fits
        do{
            if(placed != 0){
                break;
            }
            // Picks a tile inside the margins, then converts it to pixels. With marginX 15 the
            // range is 15 + (0..89), that is 15..104, and tile 20 becomes x 320.
            vehicles[slot].x = marginX + nextRandom() % (mapSize - marginX * 2);
            vehicles[slot].y = marginY + nextRandom() % (mapSize - marginY * 2);
            vehicles[slot].x *= tileSize;
            vehicles[slot].y *= tileSize;
            // Every new vehicle is tested with a 36 × 32 box. Walkers and cops are resized to 28 ×
            // 20 only after placement.
            vehicles[slot].boxWidth = 36;
            vehicles[slot].boxHeight = 32;

            vehicles[slot].hopHeight = 0;
            box.width = vehicles[slot].boxWidth;
            box.height = vehicles[slot].boxHeight;
            box.x = vehicles[slot].x;
            box.y = vehicles[slot].y;

            // A spot is kept only when none of the probe corners is on a solid tile and the box
            // touches no live vehicle. findCollision shifts and shrinks box in place, which is why
            // box is refilled on every pass.
            if(blockedByTile(box, slot) == 0 && findCollision(box, slot) == 0){
                 placed = 1;
            }
        }
        while(true);
        if(kind == kindSmoke || kind == kindWalker || kind==kindCop)
        {
            vehicles[slot].frames = 0;
            vehicles[slot].frameRate = 1;
        } else
        {
            vehicles[slot].frames = 0;
            vehicles[slot].frameRate = 1;
        }
        // Motion and animation counters are cleared after placement, so nothing from the slot's
        // previous use carries over.
        vehicles[slot].velX = 0;
        vehicles[slot].velY = 0;
        vehicles[slot].throttle = 0;
        vehicles[slot].tickCount = 0;
        vehicles[slot].kind = kind;
        vehicles[slot].handling = (byte)handling;
        vehicles[slot].turnStep = 1;
        // Cars take top speed carSpecs[x][0] × 2, acceleration [1] and speed [2]: viper 18, 1, 4
        // and audi 14, 1, 6. Both get a maxLife and life of 100 and 16 headings (turnStep 2).
        if(handling == kindViper)
        {
            vehicles[slot].maxLife = 100;
            vehicles[slot].life = 100;
            vehicles[slot].acceleration = (byte)carSpecs[1][1];
            vehicles[slot].topSpeed = (byte)(carSpecs[1][0] * 2);
            vehicles[slot].speed = (byte)carSpecs[1][2];
            vehicles[slot].turnStep = 2;
        } else
        if(handling == kindAudi)
        {
            vehicles[slot].maxLife = 100;
            vehicles[slot].life = 100;
            vehicles[slot].acceleration = (byte)carSpecs[2][1];
            vehicles[slot].topSpeed = (byte)(carSpecs[2][0] * 2);
            vehicles[slot].speed = (byte)carSpecs[2][2];
            vehicles[slot].turnStep = 2;
        }
        // Walkers and cops get five times the maxLife set above and a 28 × 20 box.
        if(kind == kindWalker || kind == kindCop)
        {
            vehicles[slot].maxLife *= 5;
            vehicles[slot].life = vehicles[slot].maxLife;
            vehicles[slot].boxWidth = 28;
            vehicles[slot].boxHeight = 20;
        }
        vehicles[slot].heading = 1;
        vehicles[slot].friction = 1;
        vehicles[slot].fallRate = 0;
        // steerChance starts at missionIndex; updateTargets and updateAi overwrite it.
        vehicles[slot].steerChance = (byte)missionIndex;
        vehicles[slot].enemyCount = 0;
        // The size and speed overrides by kind come last, so they win over the car-spec values set
        // above.
        if(kind == kindSmoke)
        {
            vehicles[slot].boxWidth = 8;
            vehicles[slot].boxHeight = 8;
            vehicles[slot].topSpeed = 40;
        } else
        if(kind == kindWalker || kind == kindCop )
        {
            vehicles[slot].topSpeed = 20;
        }
        if(kind == kindCoin)
        {
            vehicles[slot].topSpeed = 3;
            vehicles[slot].frameRate = 5;
        }

        scanIndex = 0;
        return slot;
    }

    void drawMap(Graphics g)
    {
        // The tile under the followed vehicle. tileOffset is 16 minus the pixel position inside
        // that tile, so it lies in 1..16. For x 1650, tileX is 103 and tileOffsetX is 14.
        byte tileX = (byte)(vehicles[focusIndex].x / tileSize);
        byte tileY = (byte)(vehicles[focusIndex].y / tileSize);
        tileOffsetX = (byte)(tileSize - (vehicles[focusIndex].x - tileX * tileSize));
        tileOffsetY = (byte)(tileSize - (vehicles[focusIndex].y - tileY * tileSize));
          // The first drawn tile is half a screen of tiles back. With viewWidth 176, 176 / 16 / 2
          // = 5, so tileX 103 starts drawing at column 98.
          byte startX = (byte)(tileX - viewWidth / tileSize / 2);
        byte startY = (byte)(tileY - viewHeight / tileSize / 2);
        if(shakeDirection == 0)
        {
            shakeCounter++;
            if(shakeCounter > 4)
                shakeDirection = 1;
        } else
        {
            shakeCounter--;
            if(shakeCounter < 0)
                shakeDirection = 0;
        }

        // Draws viewWidth / 16 + 2 columns and viewHeight / 16 + 2 rows, so partial tiles at both
        // edges are covered while the view scrolls. Each image is centered (anchor 3) at its cell
        // position, shifted by the tile offset.
        for(byte y = startY; y < startY + ( viewHeight / tileSize + 2); y++)
            for(byte x = startX; x < startX + ( viewWidth / tileSize + 2); x++)
            {
                byte tile = tiles[x][y];

                drawImage(g, tileImages[tile], (x - startX) * tileSize - tileSize + tileOffsetX, (y - startY) * tileSize - tileSize + tileOffsetY, 3);

            }
    }

    /**
     * Every image draw in this class goes through this one call.
     */
    public void drawImage(Graphics g, Image img, int px, int py, int fx)
    {
        g.drawImage(img, px, py, fx);
    }

    /**
     * Turns the held keys and one-shot flags into the player's throttle and heading. Later checks
     * win, so left or right sets throttle back to 1 even while down is held.
     */
    protected void updatePlayerInput(Graphics g)
    {

        // Throttle is rebuilt from the keys every frame, so with no key held the player coasts and
        // only friction slows it.
        vehicles[playerIndex].throttle = 0;
        // Each direction also reacts to a one-shot flag such as keyUpPressed or key2Pressed. All of
        // these are cleared at the end, so each acts for a single frame.
        if(keyUp || key2 || keyUpPressed || key2Pressed)
        {
            // comboCount grows while the key is held with heading at the listed value. Any
            // other heading resets it together with idleTicks.
            if(vehicles[playerIndex].heading == 0)
                comboCount++;
            else
            {
                idleTicks = 0;
                comboCount = 0;
            }
            vehicles[playerIndex].throttle = 1;
        }
        if(keyRight || key6 || keyRightPressed || key6Pressed)
        {
            if(vehicles[playerIndex].heading == 2)
                comboCount++;
            else
            {
                idleTicks = 0;
                comboCount = 0;
            }
            // Right turns one heading step per frame and wraps 15 to 0, so holding the key for 16
            // frames makes a full circle. Steering also sets throttle 1, so turning always drives
            // forward.
            vehicles[playerIndex].heading++;
            if(vehicles[playerIndex].heading > 15)
            {
                vehicles[playerIndex].heading = 0;
            }
            vehicles[playerIndex].throttle = 1;
        }
        if(keyDown || key8 || keyDownPressed || key8Pressed)
        {
            if(vehicles[playerIndex].heading == 4)
                comboCount++;
            else
            {
                idleTicks = 0;
                comboCount = 0;
            }
            vehicles[playerIndex].throttle = -1;
        }
        if(keyLeft || key4 || keyLeftPressed || key4Pressed)
        {
            if(vehicles[playerIndex].heading == 6)
                comboCount++;
            else
            {
                idleTicks = 0;
                comboCount = 0;
            }
            // Left steps the heading down by one and wraps 0 to 15.
            vehicles[playerIndex].heading--;
            if(vehicles[playerIndex].heading < 0)
                vehicles[playerIndex].heading = 15;
            vehicles[playerIndex].throttle = 1;
        }
        // Besides the one-shot key flags, paused, spun, chased, dashed, changedLane, boosted,
        // stuck, skidFlag and stopped are also cleared here on every frame.
        paused = false;
        spun=false;
        chased=false;
        dashed=false;
        key8Pressed=false;
        changedLane=false;
        key6Pressed=false;
        boosted=false;
        key4Pressed=false;
        stuck = false;
        key2Pressed = false;
        skidFlag = false;
        stopped = false;
        keyRightPressed = false;
        keyLeftPressed = false;
        keyDownPressed = false;
        keyUpPressed = false;
       
        // Keeps facingLeft in line with the new heading.
        updateVehicleFlag(vehicles[playerIndex]);
    }

    /**
     * Advances one vehicle or effect by one frame. moveX and moveY (0 or 1) say which axes may
     * accelerate. x and y are the position in pixels, and velX and velY the velocity.
     */
    protected void moveVehicle(GameConfig v, byte moveX, byte moveY, int index)
    {

        byte frames = v.frames;
        byte frameRate = v.frameRate;
        // throttle: 1 forward, -1 reverse, 0 coast. Only a non-zero value
        // accelerates and advances the animation.
        if(v.throttle != 0)
        {
            v.tickCount++;
            // With frames 0 the product is 0 and the tick resets every frame, so such objects
            // always show frame 0.
            if(v.tickCount >= frames * frameRate)
                v.tickCount = 0;
            // heading takes 16 values. With turnStep 2 they map to the 8 sprite directions,
            // from 0 = up clockwise to 7 = left-up, matching the image order in loadGameImages.
            // With turnStep 1, headings above 7 match no case and the velocity is unchanged.
            switch(v.heading / v.turnStep)
            {
            // y grows downward, so the up-facing cases subtract from velY. A diagonal accelerates
            // both axes by the full acceleration: a viper at heading 2 gains velX +1 and velY -1
            // in the same frame.
            case 0:
                if(moveY == 1)
                    v.velY -= v.acceleration * v.throttle;
                break;

            case 1:
                if(moveX == 1)
                    v.velX += v.acceleration * v.throttle;
                if(moveY == 1)
                    v.velY -= v.acceleration * v.throttle;
                break;

            case 2:
                if(moveX == 1)
                    v.velX += v.acceleration * v.throttle;
                break;

            case 3:
                if(moveX == 1)
                    v.velX += v.acceleration * v.throttle;
                if(moveY == 1)
                    v.velY += v.acceleration * v.throttle;
                break;

            case 4:
                if(moveY == 1)
                    v.velY += v.acceleration * v.throttle;
                break;

            case 5:
                if(moveX == 1)
                    v.velX -= v.acceleration * v.throttle;
                if(moveY == 1)
                    v.velY += v.acceleration * v.throttle;
                break;

            case 6:
                if(moveX == 1)
                    v.velX -= v.acceleration * v.throttle;
                break;

            case 7:
                if(moveX == 1)
                    v.velX -= v.acceleration * v.throttle;
                if(moveY == 1)
                    v.velY -= v.acceleration * v.throttle;
                break;
            }
            // cars are limited to their top speed
            if(v.handling == kindViper || v.handling == kindAudi)
            {
                byte limit;
                // The vehicle in crashIndex is held 2 below its normal top speed; with a topSpeed
                // of 18 it is clamped to ±16.
                if(index == crashIndex)
                    limit = (byte)(v.topSpeed - 2);
                else
                    limit = v.topSpeed;
                // Each axis is clamped on its own, so a diagonal car can reach the limit on both
                // axes at once. A viper with topSpeed 18 can hold velX 18 and velY -18 together.
                if(v.velX > limit)
                    v.velX = limit;
                if(v.velY > limit)
                    v.velY = limit;
                if(v.velX < -limit)
                    v.velX = (byte)-limit;
                if(v.velY < -limit)
                    v.velY = (byte)-limit;
            }
        }
        // friction every second frame
        if(frameCount % 2 == 0)
        {
            // On even frames, velocity creeps toward zero by friction without crossing it.
            // Vehicles use 1 and effects use 0, so effects never slow down this way.
            if(v.velX > 0)
            {
                // Under throttle, friction works against acceleration: +1 every frame and -1 every
                // second frame nets +1 per two frames, so a viper needs about 36 frames to reach
                // 18. Coasting down from 18 also takes 36 frames.
                v.velX = (byte)(v.velX - v.friction);
                if(v.velX < 0)
                    v.velX = 0;
            }
            if(v.velX < 0)
            {
                v.velX = (byte)(v.velX + v.friction);
                if(v.velX > 0)
                    v.velX = 0;
            }
            if(v.velY > 0)
            {
                v.velY = (byte)(v.velY - v.friction);
                if(v.velY < 0)
                    v.velY = 0;
            }
            if(v.velY < 0)
            {
                v.velY = (byte)(v.velY + v.friction);
                if(v.velY > 0)
                    v.velY = 0;
            }
        }
        // fallRate is added every frame, after friction. For a spark from placeEffect type 3, case
        // 0 subtracts acceleration 1 each frame and fallRate adds 2, so velY rises by 1 per frame.
        // An initial -6 reaches 0 after six frames, and the spark then falls back.
        v.velY += v.fallRate;
        // hopHeight is a height above ground driven by hopSpeed, which drops by 1 each frame. A
        // hopSpeed of 3 gives heights 2, 3, 3, 2 and then a landing that clears both values.
        v.hopSpeed--;
        // Position follows the velocity even on an axis whose moveX or moveY flag is 0, because
        // those flags only stop acceleration. moveVehicleCollide relies on this to let a reversed
        // velocity carry a vehicle back from a wall.
        v.x += v.velX;
        v.y += v.velY;
        v.hopHeight += v.hopSpeed;
        if(v.hopHeight <= 0)
        {
            v.hopSpeed = 0;
            v.hopHeight = 0;
        }
    }

    /**
     * facingLeft becomes 0 for headings 1..3 and 1 for 5..7; any other heading leaves the previous
     * value. updateCompletion uses it to pick the push direction.
     */
    void updateVehicleFlag(GameConfig v)
    {
        if(v.heading == 1 || v.heading == 2 || v.heading == 3)
            v.facingLeft = 0;
        else
        if(v.heading == 5 || v.heading == 6 || v.heading == 7)
            v.facingLeft = 1;
    }

    /**
     * Runs when vehicle b's animation has played out. An idle vehicle (throttle 0) advances its
     * tick here, since moveVehicle only does so under throttle.
     */
    void updateCompletion(byte b)
    {
        byte frames = vehicles[b].frames;
        byte frameRate = vehicles[b].frameRate;
        if(vehicles[b].throttle == 0)
            vehicles[b].tickCount++;
        // With 0 frames the threshold is -1, so any call completes at once. With 4 frames at rate
        // 3 it completes when tickCount reaches 11.
        if(vehicles[b].tickCount >= frames * frameRate - 1)
        {
            if(b == crashIndex)
            {

                if(vehicles[b].facingLeft == 0)
                {    
                   // The followed vehicle is thrown 20 faster than b: to the right when b's
                   // facingLeft is 0, and to the left otherwise. Further down, its velY becomes
                   // three times b's.
                   vehicles[focusIndex].velX = (byte)(vehicles[b].velX + 20);
                    {
                      // The map center is 60 × 16 = 960 px. A push to the right scores only when
                      // b.x is above 1088, and a push to the left only when b.x is under 832.
                      int centerX = mapSize / 2 * tileSize;
                     if(vehicles[b].x > centerX + 128){
                            if(vehicles[b].handling == kindViper){
                               // Index 0 keeps the overall total and teamIndex the current team's
                               // share. Vipers count as cash and the rest
                               // as wrecks.
                               cashEarned[0]++;
                               cashEarned[teamIndex]++;
                            }else{
                               wrecks[0]++;
                               wrecks[teamIndex]++;
                            }
                   }
                }
                } else
                {    
                    vehicles[focusIndex].velX = (byte)(vehicles[b].velX - 20);
                    {
                        int centerX = mapSize / 2 * tileSize;
                         if(vehicles[b].x < centerX - 128)
                    {
                        if(vehicles[b].handling == kindViper){
                               cashEarned[0]++;
                               cashEarned[teamIndex]++;
                            }else{
                               wrecks[0]++;
                               wrecks[teamIndex]++;
                        }
                    }
                }
                }
                vehicles[focusIndex].velY = (byte)(vehicles[b].velY * 3);
                crashIndex = vehicleSlots;
                // updateVehicles counts enemyRow down by one per frame, so it reaches 0 after five
                // frames.
                vehicles[b].enemyRow = 5;
            }
            vehicles[b].musicOn = 0;
            vehicles[b].tickCount = 0;
        }
    }

    void endVehicleAnim(byte b)
    {
        byte frames = vehicles[b].frames;
        byte frameRate = vehicles[b].frameRate;
        if(vehicles[b].throttle == 0)
            vehicles[b].tickCount++;
        // Uses the same completion test as updateCompletion, but on completion it only returns the
        // vehicle to animState 0, with no push and no scoring.
        if(vehicles[b].tickCount >= frames * frameRate - 1)
        {
            vehicles[b].animState = 0;
            vehicles[b].tickCount = 0;
        }
    }

    /**
     * True when vehicle b is strictly within range px of its spawn point on both axes; range 25
     * means less than 25 px each way.
     */
    boolean isNear(byte b, int range)
    {
        return Math.abs(vehicles[b].x - spawnPoints[b][0]) < range && Math.abs(vehicles[b].y - spawnPoints[b][1]) < range;
    }

    /**
     * Picks the nearest live viper with life above 10 as playerIndex, and the nearest audi, by
     * Manhattan distance in pixels from the followed vehicle. Only candidates closer than 512
     * count. If none is that close, playerIndex keeps its value and the audi choice falls back to
     * slot 0.
     */
    void updateTargets()
    {
        // The search radius is 512 px. A candidate must be closer than that to replace the
        // defaults.
        int viperDist = 512;
        int audiDist = 512;
        byte nearestAudi = 0;
        // The player before this pass. If that vehicle is a walker, each closer viper found along
        // the way gains 2 steerChance.
        byte previousPlayer = playerIndex;    
        for(byte b = 0; b < vehicleSlots; b++)
        {
            // Vehicles with life 10 or less are skipped, and this includes free slots.
            if(vehicles[b].life <= 10)
                continue;
            int dist = Math.abs(vehicles[focusIndex].x - vehicles[b].x) + Math.abs(vehicles[focusIndex].y - vehicles[b].y);
            if(vehicles[b].handling == kindViper)
            {
                // nearestViper is handicapped unless it is in a crash: it gets +24 px, or +48 px
                // once it is 25 px or more from its spawn point. Another viper therefore wins
                // unless it is farther away by at least that penalty.
                if(b == nearestViper && crashIndex != b)
                {
                    dist += 24;
                    if(!isNear(b, 25))
                        dist += 24;
                }
                if(dist < viperDist)
                {
                    playerIndex = b;
                    viperDist = dist;
                    // steerChance is raised only while below 40: by 2 here and by 1 further down.
                    if(vehicles[previousPlayer].kind == kindWalker && vehicles[b].steerChance < 40)
                        vehicles[b].steerChance += 2;
                }
                continue;
            }
            if(vehicles[b].handling == kindAudi)
            {
                // targetIndex always carries a 48 px penalty in the audi search.
                if(b == targetIndex)
                    dist += 48;
                // A cop qualifies only while it is within 25 px of its spawn point. Other audis
                // qualify on distance alone.
                if(dist < audiDist && (vehicles[b].kind != kindCop || vehicles[b].kind == kindCop && isNear(b, 25)))
                {
                    nearestAudi = b;
                    audiDist = dist;
                }
            }
        }

        if(playerIndex != crashIndex && vehicles[playerIndex].steerChance < 40)
            vehicles[playerIndex].steerChance++;
        
        // This block is skipped only when nearestAudi is the crashed vehicle and 125 px or more
        // from its spawn point. The inner test reduces to: a non-cop in a crash gets 20, and
        // anything else gets 40.
        if(isNear(nearestAudi, 125) || nearestAudi != crashIndex)
        {
        if(vehicles[nearestAudi].kind != kindCop && (nearestAudi == crashIndex || vehicles[nearestAudi].kind == kindCop))
            vehicles[nearestAudi].steerChance = 20;
        else
        
        vehicles[nearestAudi].steerChance = 40;
        }
        // nearestViper and targetIndex are set to 40 while they are within 25 px of their spawn
        // point, and to 0 once they leave it.
        if(isNear(nearestViper, 25))
           vehicles[nearestViper].steerChance = 40;
        else
          vehicles[nearestViper].steerChance = 0;
        if(isNear(targetIndex, 25))
           vehicles[targetIndex].steerChance = 40;
        else
             vehicles[targetIndex].steerChance = 0;
    
    }

    /**
     * Steers a non-player vehicle whose life is at least activeThreshold. It always throttles;
     * the heading changes on some frames only.
     */
    void updateAi(byte b)
    {
        if(vehicles[b].life >= activeThreshold)
        {
            int targetY = 0;
            int targetX = 0;
            // The heading before this call. It is used to turn one step toward the new direction
            // instead of snapping to it.
            int oldRow = vehicles[b].heading;
            // steerChance is reset to 5 on every call, so the steering test below passes about 5
            // frames in 40.
            vehicles[b].steerChance = 5;
            // now and then steer towards the followed vehicle
            if(nextRandom() % 40 < vehicles[b].steerChance)
            {
                // 0 marks that no diagonal has matched yet; the straight-line checks below then
                // fill it in.
                vehicles[b].heading = 0;
                int px = vehicles[focusIndex].x;
                int py = vehicles[focusIndex].y;
                // The aim point sits (boxHeight + 4) px from the followed vehicle on the side b
                // approaches from vertically. Horizontally it is (boxWidth + 4) px to the right
                // when that vehicle's heading is below 8, otherwise to the left.
                if(vehicles[focusIndex].y > vehicles[b].y)
                    targetY = py + (vehicles[focusIndex].boxHeight + 4);
                else
                    targetY = py - (vehicles[focusIndex].boxHeight + 4);
                // With 16 headings, values below 8 are the right-hand half of the circle.
                if(vehicles[focusIndex].heading < 8)
                    targetX = px + (vehicles[focusIndex].boxWidth + 4);
                else
                    targetX = px - (vehicles[focusIndex].boxWidth + 4);
                // A diagonal is chosen only when b differs from the aim point on both axes; an
                // equal coordinate matches none of these tests.
                if(vehicles[b].x < targetX && vehicles[b].y < targetY)
                    vehicles[b].heading = 3;
                if(vehicles[b].x > targetX && vehicles[b].y < targetY)
                    vehicles[b].heading = 5;
                if(vehicles[b].x < targetX && vehicles[b].y > targetY)
                    vehicles[b].heading = 1;
                if(vehicles[b].x > targetX && vehicles[b].y > targetY)
                    vehicles[b].heading = 7;
                // Reached when one coordinate, or both, equals the aim point's. The other axis
                // then picks 2, 6, 4 or 0, and when both are equal the direction stays 0, which is
                // up.
                if(vehicles[b].heading == 0)
                {
                    if(vehicles[b].x < targetX)
                        vehicles[b].heading = 2;
                    if(vehicles[b].x > targetX)
                        vehicles[b].heading = 6;
                    if(vehicles[b].y < targetY)
                        vehicles[b].heading = 4;
                    if(vehicles[b].y > targetY)
                        vehicles[b].heading = 0;
                }
                // Doubles the 8-way direction into a 16-step heading, then turns one step toward it
                // rather than snapping.
                vehicles[b].heading *= 2;
                // Worked turns: oldRow 14 with direction 1 (heading 2) gives 15, the short way
                // across the wrap. oldRow 2 with heading 14 gives 1, and oldRow 6 with heading 10
                // gives 7.
                if(vehicles[b].heading > oldRow)
                {
                    if(oldRow < 4 && vehicles[b].heading > 12)
                        vehicles[b].heading = (byte)(oldRow - 1);
                    else
                        vehicles[b].heading = (byte)(oldRow + 1);
                } else
                if(oldRow > 12 && vehicles[b].heading < 4)
                    vehicles[b].heading = (byte)(oldRow + 1);
                else
                    vehicles[b].heading = (byte)(oldRow - 1);
                // The result wraps: a step above 15 goes to 0 and one below 0 goes to 15.
                if(vehicles[b].heading > 15)
                    vehicles[b].heading = 0;
                if(vehicles[b].heading < 0)
                    vehicles[b].heading = 15;
            }
            // Every active AI vehicle throttles forward on every frame, whether or not it turned.
            vehicles[b].throttle = 1;
            updateVehicleFlag(vehicles[b]);
        }
    }

    /**
     * Claims an effect slot and sets its velocity (velX, velY), pull (fall), lifetime in frames
     * (life), acceleration, top speed and animation length (frames × frameRate
     * ticks). When all 32 slots are busy it sets nothing and returns effectSlots.
     */
    int placeEffect(int type, int x, int y, int velX, int velY, int fall, int life, int acceleration, int topSpeed, int frames, int frameRate)
    {
        // spawnEffect claims and resets the slot, and the values below then overwrite its
        // defaults. Every argument is narrowed to a byte, so values outside -128..127 wrap.
        int slot = spawnEffect(x, y, 0, (byte)type, (byte)acceleration);
        if(slot < effectSlots)
        {
            effects[slot].kind = (byte)type;
            effects[slot].velX = (byte)velX;
            effects[slot].velY = (byte)velY;
            effects[slot].fallRate = (byte)fall;
            // updateEffects counts life down, and a slot with life 0 is free.
            effects[slot].life = (byte)life;
            effects[slot].acceleration = (byte)acceleration;
            effects[slot].topSpeed = (byte)topSpeed;
            effects[slot].frames = (byte)frames;
            effects[slot].frameRate = (byte)frameRate;
        }
        return slot;
    }

    /**
     * Moves vehicle b by one frame. Solid tiles are handled first by trying the axes separately,
     * and vehicle contacts after that with pushes, rebounds and sparks.
     */
    void moveVehicleCollide(byte b)
    {
        // The start position, velocity and tick are saved so that each trial move can be undone
        // exactly.
        Offsets box = new Offsets();
        int startX = vehicles[b].x;
        int startY = vehicles[b].y;
        byte velX = vehicles[b].velX;
        byte velY = vehicles[b].velY;
        byte startTick = vehicles[b].tickCount;
        // Both axes start as allowed; the probes below may clear one flag or both.
        vehicles[b].moveX = 1;
        vehicles[b].moveY = 1;
        
        // The first probe is a normal move on both axes. movedX and movedY keep the velocity it
        // produced, which is used later for hop height and pushes.
        moveVehicle(vehicles[b], (byte)1, (byte)1, b);
        byte movedX = vehicles[b].velX;
        byte movedY = vehicles[b].velY;
        box.width = vehicles[b].boxWidth;
        box.height = vehicles[b].boxHeight;
        box.x = vehicles[b].x;
        box.y = vehicles[b].y;
        // blocked: try moving on the Y axis only, then on the X axis only
        if(blockedByTile(box, b) != 0)
        {
            // The second probe keeps only the Y velocity. If this move is clear, X was the
            // blocking axis and only moveX is cleared.
            vehicles[b].x = startX;
            vehicles[b].y = startY;
            vehicles[b].velX = 0;
            vehicles[b].velY = velY;
            vehicles[b].tickCount = startTick;
            moveVehicle(vehicles[b], (byte)0, (byte)1, b);
            box.width = vehicles[b].boxWidth;
            box.height = vehicles[b].boxHeight;
            box.x = vehicles[b].x;
            box.y = vehicles[b].y;
            if(blockedByTile(box, b) != 0)
            {
                // Y alone is blocked too, so Y is dropped and X alone is tried. If X is also
                // blocked, both axes are dropped.
                vehicles[b].moveY = 0;
                vehicles[b].x = startX;
                vehicles[b].y = startY;
                vehicles[b].velX = velX;
                vehicles[b].velY = 0;
                vehicles[b].tickCount = startTick;
                moveVehicle(vehicles[b], (byte)1, (byte)0, b);
                box.width = vehicles[b].boxWidth;
                box.height = vehicles[b].boxHeight;
                box.x = vehicles[b].x;
                box.y = vehicles[b].y;
                if(blockedByTile(box, b) != 0)
                {
                    vehicles[b].moveX = 0;
                }
            } else
            {
                vehicles[b].moveX = 0;
            }
        }
        // Every probe is undone here. The single real move below uses the axis flags worked out
        // above: moveX for X and moveY for Y.
        vehicles[b].x = startX;
        vehicles[b].y = startY;
        vehicles[b].velX = velX;
        vehicles[b].velY = velY;
        vehicles[b].tickCount = startTick;
        if(vehicles[b].moveX == 0)
        {
            // A blocked axis rebounds at half speed, so velX 10 becomes -5. Because moveX 0 only
            // stops acceleration, the real move below carries the vehicle 4 or 5 px back,
            // depending on whether friction applies that frame.
            vehicles[b].velX = (byte)(-velX / 2);
            // The shift binds after the addition, so a speed of 10 gives (2 + 10) >> 2 = 3. That
            // hop lifts hopHeight to 2, 3, 3, 2 and then lands. A hop only starts while the vehicle
            // is on the ground (hopHeight 0).
            if(vehicles[b].hopHeight == 0)
                if(Math.abs(velX) > Math.abs(velY))
                    vehicles[b].hopSpeed = (byte)(2 + Math.abs(movedX) >> 2);
                else
                    vehicles[b].hopSpeed = (byte)(2 + Math.abs(movedY) >> 2);
        }
        if(vehicles[b].moveY == 0)
        {
            vehicles[b].velY = (byte)(-velY / 2);
            if(vehicles[b].hopHeight == 0)
                if(Math.abs(velX) > Math.abs(velY))
                    vehicles[b].hopSpeed = (byte)(2 + Math.abs(movedX) >> 2);
                else
                    vehicles[b].hopSpeed = (byte)(2 + Math.abs(movedY) >> 2);
        }
        // The single real move, with the axes allowed by the probes.
        moveVehicle(vehicles[b], vehicles[b].moveX,
                vehicles[b].moveY, b);
        box.width = vehicles[b].boxWidth;
        box.height = vehicles[b].boxHeight;
        box.x = vehicles[b].x;
        box.y = vehicles[b].y;
        // findCollision returns the hit slot plus 1, so 0 means that no vehicle was hit.
        byte hit = findCollision(box, b);
        if(hit != 0)
        {
            // On a vehicle hit, b goes back to its start and passes its pre-move velocity to the
            // other vehicle. The other vehicle gets only a third when it is the player.
            vehicles[b].x = startX;
            vehicles[b].y = startY;
            int other = hit - 1;    
            if(other == playerIndex)
            {
                vehicles[other].velX += velX / 3;
                vehicles[other].velY += velY / 3;
            } else
            {
                vehicles[other].velX += velX;
                vehicles[other].velY += velY;
            }
            // When the player rams, the other vehicle also gets the player's moved velocity plus a
            // bonus that grows as that velocity shrinks. For movedX 2 the loop adds 2 + 1, and for
            // 0 it adds 4 + 3 + 2 + 1 = 10 in the positive direction.
            if(b == playerIndex)
            {
                int signX;
                if(movedX < 0)
                    signX = -1;
                else
                    signX = 1;
                 int signY;
                if(movedY < 0)
                    signY = -1;
                else
                    signY = 1;
                vehicles[other].velX += movedX;
                vehicles[other].velY += movedY;
                for(int n = 0; n < 5; n++)
                    if(Math.abs(movedX) < n)
                        vehicles[other].velX += (5 - n) * signX;
                for(int n = 0; n < 5; n++)
                    if(Math.abs(movedY) < n)
                        vehicles[other].velY += (5 - n) * signY;
            }
            // If the two boxes still overlap on an axis, b is nudged 3 px away from the other
            // vehicle's position. For two 36-wide boxes this applies while their x values are less
            // than 36 apart.
            int overlapX = vehicles[b].boxWidth / 2 + vehicles[other].boxWidth / 2;
            if(Math.abs(vehicles[b].x - vehicles[other].x) - overlapX < 0)
            {
                if(vehicles[b].x < vehicles[other].x)
                    vehicles[b].x -= 3;
                else
                    vehicles[b].x += 3;
            }
            int overlapY = vehicles[b].boxHeight / 2 + vehicles[other].boxHeight / 2;
            if(Math.abs(vehicles[b].y - vehicles[other].y) - overlapY < 0)
            {
                if(vehicles[b].y < vehicles[other].y)
                    vehicles[b].y -= 3;
                else
                    vehicles[b].y += 3;
            }
            box.width = vehicles[b].boxWidth;
            box.height = vehicles[b].boxHeight;
            box.x = vehicles[b].x;
            box.y = vehicles[b].y;
            // A nudge that lands in a solid tile is undone.
            if(blockedByTile(box, b) != 0)
            {
                vehicles[b].x = startX;
               vehicles[b].y = startY;
            }
            // The hop size here comes from the player's speed, not b's. A player moving at 14
            // gives (2 + 14) >> 2 = 4.
            if(vehicles[b].hopHeight == 0)
                if(Math.abs(vehicles[playerIndex].velX) > Math.abs(vehicles[playerIndex].velY))
                    vehicles[b].hopSpeed = (byte)(2 + Math.abs(vehicles[playerIndex].velX) >> 2);
                else
                    vehicles[b].hopSpeed = (byte)(2 + Math.abs(vehicles[playerIndex].velY) >> 2);
            // b rebounds at half its pre-move velocity on both axes.
            vehicles[b].velX = (byte)(-velX / 2);
            vehicles[b].velY = (byte)(-velY / 2);
            // One spark per unit of rebound speed, so a rebound of (-5, 0) places five sparks.
            // There are fewer when the 32 effect slots run out.
            for(int n = 0; n < Math.abs(vehicles[b].velX) + Math.abs(vehicles[b].velY); n++)
            {
               placeEffect(3, vehicles[b].x, vehicles[b].y,
                       nextRandom() % 8 - 4, -4 - nextRandom() % 4,
                        2, 8, 1, 16, 0, 30);
            }
        }
      // Unless a vehicle hit refilled box above, it still carries findCollision's 8-pixel trim, so
      // pickups are tested against the trimmed box.
      collectPickups(box, b);
    }
  
    /**
     * Each frame runs player input first. Then every live vehicle gets its countdown, its move
     * with collisions and, if it is not the player, the AI. Slots with life 0 or less are
     * skipped.
     */
    void updateVehicles(Graphics g)
    {
        updatePlayerInput(g);
        for(byte b = 0; b < vehicleSlots; b++)
        {
            if(vehicles[b].life <= 0)
                continue;
            // enemyRow is a per-vehicle countdown that updateCompletion sets to 5; it drops by 1
            // per frame here.
            if(vehicles[b].enemyRow > 0)
                vehicles[b].enemyRow--;
            // Movement runs before the AI, so an AI vehicle's new heading and throttle take effect
            // on the next frame.
            moveVehicleCollide(b);
            if(b != playerIndex)
                updateAi(b);
            // exhaust smoke for vehicles near the screen
            if(vehicles[b].x > vehicles[playerIndex].x - viewWidth / 2 - tileSize && vehicles[b].x < vehicles[playerIndex].x + viewWidth / 2 + tileSize && vehicles[b].y > vehicles[playerIndex].y - viewHeight / 2 - tileSize && vehicles[b].y < vehicles[playerIndex].y + viewHeight / 2 + tileSize)
            {
                // One smoke puff per frame, at an offset that depends on the 8-way direction. The
                // window test is centered on playerIndex, not focusIndex. Puffs get zero velocity,
                // acceleration and pull, so they stay where they were placed for their 7 frames of
                // life.
                if(vehicles[b].heading / vehicles[b].turnStep == 0)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 + 12, vehicles[b].y + nextRandom() % 2 + 24, 0, 0, 0,
                            7, 0, 3, 4, 3);
                if(vehicles[b].heading / vehicles[b].turnStep == 1)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 - 2, vehicles[b].y + nextRandom() % 2 + 22, 0, 0, 0,
                            7, 0, 3, 4, 3);
                if(vehicles[b].heading / vehicles[b].turnStep == 2)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 - 6, vehicles[b].y + nextRandom() % 2 + 10, 0, 0, 0,
                            7, 0, 3, 4, 3);
                if(vehicles[b].heading / vehicles[b].turnStep == 3)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 - 1, vehicles[b].y + nextRandom() % 2 - 1, 0, 0, 0,
                            7, 0, 3, 4, 3);
                if(vehicles[b].heading / vehicles[b].turnStep == 4)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 + 4, vehicles[b].y + nextRandom() % 2 - 4, 0, 0, 0,
                            7, 0, 3, 4, 3);
                if(vehicles[b].heading / vehicles[b].turnStep == 5)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 + 18, vehicles[b].y + nextRandom() % 2 - 3, 0, 0, 0,
                            7, 0, 3, 4, 3);
                if(vehicles[b].heading / vehicles[b].turnStep == 6)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 + 28, vehicles[b].y + nextRandom() % 2 + 2, 0, 0, 0,
                            7, 0, 3, 4, 3);
                if(vehicles[b].heading / vehicles[b].turnStep == 7)
                    placeEffect(0, vehicles[b].x + nextRandom() % 2 + 22, vehicles[b].y + nextRandom() % 2 + 16, 0, 0, 0,
                            7, 0, 3, 4, 3);
            }
        }

    }

    /**
     * Brings a dead vehicle back with life 1 and counts it. Audis (handling 1) go into
     * bonusScores and all others into crashCounts, each as a total in [0] and a team share.
     */
    void hitVehicle(byte b, int i, int j)
    {
        // Only a vehicle with life 0 or less is changed; for a live vehicle the call does nothing.
        if(vehicles[b].life <= 0)
        {
            vehicles[b].life = 1;
            if(vehicles[b].handling == kindAudi)
            {
                bonusScores[0]++;
                bonusScores[teamIndex]++;
            } else
            {
               crashCounts[0]++;
               crashCounts[teamIndex]++;
            }
        }
        if(vehicles[b].life <= 0 && b != playerIndex)
        {
            vehicles[b].life = 0;
           
        }
    
    }

    /**
     * Counts each live effect's lifetime down and moves it. The slot frees itself when life
     * reaches 0.
     */
    void updateEffects(Graphics g)
    {
        for(byte b = 0; b < effectSlots; b++)
        {
            if(effects[b].life == 0)
                continue;
            // life drops before the move, so an effect placed with life 8 is moved eight times and
            // is free again after the eighth move.
            effects[b].life--;
            moveVehicle(effects[b], (byte)1, (byte)1, b);
            if(effects[b].tickCount >= effects[b].frames * effects[b].frameRate)
                effects[b].tickCount = 0;
        }
    }

    void drawEffects(Graphics g)
    {
        for(byte b = 0; b < effectSlots; b++)
        {
            if(effects[b].life <= 0)
                continue;
            int px = effects[b].x;
            int py = effects[b].y;
            // Effects are drawn only when sx and sy are above 0. Anything past the right or bottom
            // edge is left to the Graphics clip.
            int sx = px - vehicles[focusIndex].x + viewWidth / tileSize / 2 * tileSize;
            int sy = py - vehicles[focusIndex].y + viewHeight / tileSize / 2 * tileSize;
            // The frame index is tickCount / frameRate. With 4 frames at rate 3 the tick runs 0..11
            // and the frame 0..3.
            if(sx > 0 && sy > 0 && effects[b].life > 0)
                drawImage(g, effectImages[effects[b].kind][effects[b].tickCount / effects[b].frameRate], sx, sy, 3);
        }
    }

    /**
     * Draws a marker for each live non-coin vehicle that is off screen, and also handles the
     * player.
     */
    void drawPointers(Graphics g)
    {
        // Base marker size in pixels. Adding closeness / 2 gives squares of 2 to 6 px.
        final int spriteSize = 2;
        // Goes from the last slot down to slot 0, so lower slots are drawn later and end up on
        // top.
        for(scanIndex = vehicleSlots - 1; scanIndex >= 0; scanIndex--)
        {
            if(vehicles[scanIndex].life <= 0 || vehicles[scanIndex].kind == kindCoin)
                continue;
            int px = vehicles[scanIndex].x;
            int py = vehicles[scanIndex].y;
            int sx = px - vehicles[focusIndex].x + viewWidth / tileSize / 2 * tileSize;
            int sy = py - vehicles[focusIndex].y + viewHeight / tileSize / 2 * tileSize;
            // vehicles off screen get a marker clamped to the screen edge
            if (sx < 0 || sy < 0 || sx > viewWidth || sy > ((viewHeight) - 12) || (scanIndex == playerIndex))
            {
                // Clamps markers to the screen edges: 5 px in from the left and top, viewWidth -
                // 10 on the right and viewHeight - 22 at the bottom. This keeps them above the
                // strip where drawHud writes.
                if(sx < 0)
                    sx = 5;
                if(sx > viewWidth )
                    sx = (viewWidth - 10);

                if(sy < 0)
                    sy = 5;
                if(sy > (viewHeight - 12))
                    sy = ((viewHeight - 12) - 10);
                // closeness drops by 1 for every 64 px of Manhattan distance from the followed
                // vehicle. At 128 px it is 6, giving a 5-px square; at 512 px or more it is 0,
                // giving 2 px.
                int closeness = (8 - (Math.abs(vehicles[focusIndex].x - vehicles[scanIndex].x) + Math.abs(vehicles[focusIndex].y - vehicles[scanIndex].y)) / 64);            
                
                if(closeness < 0)closeness=0;
                // The player always reaches this point but gets an edge image only when its
                // position was clamped. On screen and unclamped, no image matches and nothing is
                // drawn for it. At a corner, left wins over right, right over top, and top over
                // bottom.
                if(scanIndex == playerIndex)
                {
                     if(sx == 5)
                        drawImage(g, edgeLeft, sx, sy, 3);
                    else
                    if(sx == viewWidth  - 10)
                        drawImage(g, edgeRight, sx, sy, 3);
                    else
                        if(sy == 5)
                        drawImage(g, edgeTop, sx, sy, 3);
                    else
                    if(sy == (viewHeight - 12) - 10)
                       drawImage(g, edgeBottom, sx, sy, 3);
               
                } else
                {
                    // Audis (handling 1) get grey squares and all other vehicles light red ones.
                    if(vehicles[scanIndex].handling==kindAudi){
                             g.setColor(0x888888);
                            
                    }else{
                          g.setColor(0xFF6666);
                    }
                  
                   g.fillRect(sx, sy, spriteSize + (closeness / 2) , spriteSize + (closeness / 2));
                }
            }
        }

    }

    void unusedHook()
    {
    }



    /**
     * Draws each live vehicle's skid marks from its trail points, then shifts its trail.
     */
    void drawTrails(Graphics g)
    {
        // color starts at 0x383838 and loses 0x080808 before each segment, oldest first. Segment 5
        // is therefore 0x303030 and the newest, segment 0, is 0x080808.
        int colorStep = 0x080808;
        int wheelX;
        int wheelY;

            for(int i = 0; i < vehicleSlots; i++)
            {
                if(vehicles[i].life <= 0)
                    continue;
                int color = 0x383838;
                // Segment len runs from point len (the tail) to the next newer point (the head).
                // For len 0 the head is the vehicle's current position plus the same (16, 32)
                // offset that the stored points use.
                for(byte len = (byte)(pathLength - 1); len >= 0; len--)
                {
                    int px = trailPoints[i][len][0];
                    int py = trailPoints[i][len][1];
                    // Screen conversion also subtracts half the box width and the full box height,
                    // the same base that drawVehicles uses before it adds its own offsets.
                    int tailX = px - vehicles[focusIndex].x + viewWidth / tileSize / 2 * tileSize - vehicles[i].boxWidth / 2;
                    int tailY = py - vehicles[focusIndex].y + viewHeight / tileSize / 2 * tileSize - vehicles[i].boxHeight;
                    if(len == 0)
                    {
                       px = vehicles[i].x;
                       py = vehicles[i].y;
                       px += 16;
                       py += 32;
                    } else
                    {
                        px = trailPoints[i][len - 1][0];
                        py = trailPoints[i][len - 1][1];
                    }
                    int headX = px - vehicles[focusIndex].x + viewWidth / tileSize / 2 * tileSize - vehicles[i].boxWidth / 2;
                    int headY = py - vehicles[focusIndex].y + viewHeight / tileSize / 2 * tileSize - vehicles[i].boxHeight;
                    g.setColor(color -= colorStep);
                     // Segments whose head is more than 20 px off screen are skipped.
                     if(headX > -20 && headX < viewWidth + 20 && headY > -20 && headY < viewHeight + 20)
                     {  
                        if(vehicles[i].kind == kindSmoke)
                            g.drawLine(headX + 1, headY + 1, tailX + 1, tailY + 1);
                        else
                        { 
                                // one skid mark per wheel
                                wheelX=6;
                                // There are four wheel marks, at (wheelX, wheelY) = (6, 0),
                                // (-6, -10), (-6, 0) and (6, -10) from the base (11, 6). Each is
                                // five one-pixel lines in a plus shape, giving a mark 3 px wide.
                                wheelY=0;
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY, (11) + tailX-wheelX, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX+1, (6) + headY-wheelY, (11) + tailX-wheelX+1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY+1, (11) + tailX-wheelX, (6) + tailY-wheelY+1);
                                g.drawLine((11) + headX-wheelX -1, (6) + headY-wheelY, (11) + tailX-wheelX-1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY-1, (11) + tailX-wheelX, (6) + tailY-wheelY-1);

                                wheelX=-6;
                                wheelY=-10;

                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY, (11) + tailX-wheelX, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX+1, (6) + headY-wheelY, (11) + tailX-wheelX+1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY+1, (11) + tailX-wheelX, (6) + tailY-wheelY+1);
                                g.drawLine((11) + headX-wheelX -1, (6) + headY-wheelY, (11) + tailX-wheelX-1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY-1, (11) + tailX-wheelX, (6) + tailY-wheelY-1);

                                wheelX=-6;
                                wheelY=0;

                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY, (11) + tailX-wheelX, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX+1, (6) + headY-wheelY, (11) + tailX-wheelX+1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY+1, (11) + tailX-wheelX, (6) + tailY-wheelY+1);
                                g.drawLine((11) + headX-wheelX -1, (6) + headY-wheelY, (11) + tailX-wheelX-1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY-1, (11) + tailX-wheelX, (6) + tailY-wheelY-1);

                                wheelX=6;
                                wheelY=-10;

                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY, (11) + tailX-wheelX, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX+1, (6) + headY-wheelY, (11) + tailX-wheelX+1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY+1, (11) + tailX-wheelX, (6) + tailY-wheelY+1);
                                g.drawLine((11) + headX-wheelX -1, (6) + headY-wheelY, (11) + tailX-wheelX-1, (6) + tailY-wheelY);
                                g.drawLine((11) + headX-wheelX, (6) + headY-wheelY-1, (11) + tailX-wheelX, (6) + tailY-wheelY-1);
                            }
                      
                    }
                }
                // shift the trail while the vehicle is moving
                for(byte len = (byte)(pathLength - 1); len >= 0; len--)
                    if((Math.abs(vehicles[i].velX) > 1 || Math.abs(vehicles[i].velY) > 1)&& frameCount % 2 == 0)
                        if(len == 0)
                        {
                            int hx = vehicles[i].x;
                            int hy = vehicles[i].y;
                            hx += 16;
                            hy += 32;
                            trailPoints[i][len][0] = hx;
                            trailPoints[i][len][1] = hy;
                        } else
                        {
                            // Runs from the oldest point down, so each point takes its newer
                            // neighbour's value before that neighbour is overwritten. The shift
                            // happens only on even frames and only while either speed component is
                            // above 1, so a nearly still vehicle keeps its trail.
                            trailPoints[i][len][0] = trailPoints[i][len - 1][0];
                            trailPoints[i][len][1] = trailPoints[i][len - 1][1];
                        }
            }
    }

    /**
     * Draws a 1-px dot at (x, y) and two more at x - 1 and x + 1 on row y + yofs.
     */
    void drawDot(Graphics g, int x, int y, int col, int yofs)
    {
        g.setColor(col);
        g.fillRect(x + 1, y + yofs, 1, 1);
        g.fillRect(x - 1, y + yofs, 1, 1);
        g.fillRect(x, y, 1, 1);
    }



    void drawVehicles(Graphics g)
    {
        byte b = 0;
        // sort by screen depth
        for(boolean swapped = true; swapped;)
        {
            // Bubble passes order drawOrder by ground y (y - hopHeight),
            // repeating while anything swapped. Each pass starts from the first slot, and
            // drawOrder keeps its order between frames.
            swapped = false;
            for(b = 0; b < vehicleSlots - 1; b++)
                if(vehicles[drawOrder[b]].y - vehicles[drawOrder[b]].hopHeight > vehicles[drawOrder[b + 1]].y - vehicles[drawOrder[b + 1]].hopHeight)
                {
                    byte tmp = drawOrder[b];
                    drawOrder[b] = drawOrder[b + 1];
                    drawOrder[b + 1] = tmp;
                    swapped = true;
                }

        }

        // Drawing in sorted order paints vehicles higher on the map first, so vehicles lower on
        // the map overlap them.
        for(b = 0; b < vehicleSlots; b++)
        {
            if(vehicles[drawOrder[b]].life <= 0)
                continue;
            int px = vehicles[drawOrder[b]].x;
            int py = vehicles[drawOrder[b]].y;
            // The top-left corner is the screen position minus half the box width and the full box
            // height, then a fixed (16, 24) shift and a per-direction tweak.
            int sx = px - vehicles[focusIndex].x + viewWidth / tileSize / 2 * tileSize - vehicles[drawOrder[b]].boxWidth / 2;
            int sy = py - vehicles[focusIndex].y + viewHeight / tileSize / 2 * tileSize - vehicles[drawOrder[b]].boxHeight;
            sx += 16;
            sy += 24;
            byte direction = (byte)(vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep);
            switch(direction)
            {
            case 0:
                sx += 2;
                break;

            case 1:
                sx -= 5;
                sy += 4;
                break;

            case 2:
                sx -= 4;
                sy += 8;
                break;

            case 3:
                sx -= 4;
                sy += 4;
                break;

            case 4:
                sx += 4;
                sy += 6;
                break;

            case 5:
                sx -= 8;
                sy += 4;
                break;

            case 6:
                sx -= 10;
                sy += 8;
                break;

            case 7:
                sx -= 10;
                break;
            }
            // Opposite directions share one shadow image (0 and 4, 1 and 5, 2 and 6, 3 and 7),
            // always taken from the viper row. The shadow is drawn 2 px right and down before the
            // body, so the body covers it.
            if(vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 0 || vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 4)
                drawImage(g, vehicleImages[kindViper][8], sx + 2, sy + 2, 20);
            if(vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 1 || vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 5)
                drawImage(g, vehicleImages[kindViper][9], sx+2, sy+2, 20);
            if(vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 2 || vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 6)
                drawImage(g, vehicleImages[kindViper][10], sx+2, sy+2, 20);
            if(vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 3 || vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep == 7)
                drawImage(g, vehicleImages[kindViper][11], sx+2, sy+2, 20);

            // Anchor 20 is TOP | LEFT (16 + 4), while 3 elsewhere is HCENTER | VCENTER. The body
            // is raised by hopHeight; the shadow stays on the ground.
            drawImage(g, vehicleImages[vehicles[drawOrder[b]].kind][vehicles[drawOrder[b]].heading / vehicles[drawOrder[b]].turnStep], sx, sy - vehicles[drawOrder[b]].hopHeight, 20);
        }
    }

    /**
     * Swaps tile from to to at (x, y). On a match, vehicle b's cash rises by 1 or 2 and the method
     * returns 1.
     */
    int collectTile(byte b, int x, int y, byte from, byte to)
    {
        int collected = 0;
        if(swapTile(x, y, from, to) == 1)
        {
            vehicles[b].cash += 1 + nextRandom() % 2;
            collected = 1;
        }
        return collected;
    }

    int collectSpeedUp(byte b, int x, int y)
    {
        int collected = 0;
        if(swapTile(x, y, 104, 1) == 1)
        {
            // The gain of 1 or 2 is added to topSpeed and stays for the rest of the vehicle's
            // life, so a viper at 18 becomes 19 or 20.
            vehicles[b].topSpeed += 1 + nextRandom() % 2;
            collected = 1;
        }
        return collected;
    }

    int collectCash(byte b, int x, int y)
    {
        int collected = 0;
        if(swapTile(x, y, 103, 1) == 1)
        {
            // drawHud shows cash × 100, so one pickup adds 100 or 200 to the shown amount.
            vehicles[b].cash += 1 + nextRandom() % 2;
            collected = 1;
        }
        return collected;
    }

    int collectClock(int x, int y)
    {
        int collected = 0;
        if(swapTile(x, y, 102, 1) == 1)
        {
            // Adds 100, 200 or 300 ticks to the canvas clock. At drawHud's 600 ticks per minute,
            // that is 10, 20 or 30 seconds.
            canvas.ticks += 100+nextRandom()% 3 * 100;
            collected = 1;
        }
        return collected;
    }

    /**
     * Replaces tile value from with to at (x, y) only on an exact match, and returns 1 when it
     * did. x and y must stay within 0..119.
     */
    int swapTile(int x, int y, int from, int to)
    {
        int swapped = 0;
        if(tiles[x][y] == from)
        {
            tiles[x][y] = (byte)to;
            swapped = 1;
        }
        return swapped;
    }

    byte collectPickups(Offsets coords, byte b)
    {
        // the player collects pickups under its corners, edges and center
        if(b == playerIndex)
        {
            // Tile coordinates of nine probe points: the four corners, the four edge midpoints and
            // the center. For a box at x 108 with width 28, left is tile 6, midX is tile 7 and
            // right is tile 8.
            int midX = (coords.x + coords.width / 2) / tileSize;
            int midY = (coords.y + coords.height / 2) / tileSize;
            int left = coords.x / tileSize;
            int top = coords.y / tileSize;
            int right = (coords.x + coords.width) / tileSize;
            int bottom = (coords.y + coords.height) / tileSize;
            // && stops at the first probe that collects, so one call takes at most one pickup of
            // each type. The ninth probe, (midX, top), runs only after the other eight have all
            // failed.
            if(collectSpeedUp(b, midX, midY) == 0 && collectSpeedUp(b, left, top) == 0 && collectSpeedUp(b, right, top) == 0 && collectSpeedUp(b, left, bottom) == 0 && collectSpeedUp(b, right, bottom) == 0 && collectSpeedUp(b, right, midY) == 0 && collectSpeedUp(b, left, midY) == 0 && collectSpeedUp(b, midX, bottom) == 0)
            {
                collectSpeedUp(b, midX, top);
            }
            if(collectCash(b, midX, midY) == 0 && collectCash(b, left, top) == 0 && collectCash(b, right, top) == 0 && collectCash(b, left, bottom) == 0 && collectCash(b, right, bottom) == 0 && collectCash(b, right, midY) == 0 && collectCash(b, left, midY) == 0 && collectCash(b, midX, bottom) == 0)
            {
                collectCash(b, midX, top);
            }
            if(collectClock(midX, midY) == 0 && collectClock(left, top) == 0 && collectClock(right, top) == 0 && collectClock(left, bottom) == 0 && collectClock(right, bottom) == 0 && collectClock(right, midY) == 0 && collectClock(left, midY) == 0 && collectClock(midX, bottom) == 0)
            {
                collectClock(midX, top);
            }
        }
        return 0;
    }

    /**
     * Tests an effect's box against the live vehicles and then against the tiles. Debris touching
     * a non-player vehicle, or kind 10 touching the player, calls hitVehicle, frees the effect and
     * returns 2. Otherwise the result is blockedByTile's 0 or 1.
     */
    byte collidesAny(Offsets coords, byte b)
    {
        for(int i = 0; i < vehicleSlots; i++)
        {
            if(vehicles[i].life <= 0)
                continue;
            // A vehicle counts as touched when any of the box's four corners lies strictly inside
            // that vehicle's box. Otherwise it is skipped.
            if(!(coords.x < vehicles[i].x + vehicles[i].boxWidth && coords.y < vehicles[i].y + vehicles[i].boxHeight && coords.y > vehicles[i].y && coords.x > vehicles[i].x) && (coords.x + coords.width >= vehicles[i].x + vehicles[i].boxWidth || coords.y >= vehicles[i].y + vehicles[i].boxHeight || coords.y <= vehicles[i].y || coords.x + coords.width <= vehicles[i].x) && (coords.x >= vehicles[i].x + vehicles[i].boxWidth || coords.y + coords.height >= vehicles[i].y + vehicles[i].boxHeight || coords.y + coords.height <= vehicles[i].y || coords.x <= vehicles[i].x) && (coords.x + coords.width >= vehicles[i].x + vehicles[i].boxWidth || coords.y + coords.height >= vehicles[i].y + vehicles[i].boxHeight || coords.y + coords.height <= vehicles[i].y || coords.x + coords.width <= vehicles[i].x))
                continue;
            if(i != playerIndex && effects[b].kind == kindDebris)
            {
                hitVehicle((byte)i, effects[b].speed, 1);
                effects[b].life = 0;
                return 2;
            }
            if(i == playerIndex && effects[b].kind == 10)
            {
                hitVehicle((byte)i, effects[b].speed, 1);
                effects[b].life = 0;
                return 2;
            }
        }

        return blockedByTile(coords, b);
    }

    /**
     * Returns 1 plus the slot of the first live vehicle, other than b, that the trimmed box
     * touches, or 0 if there is none. If that vehicle's speed is non-zero, b is passed to
     * hitVehicle first.
     */
    byte findCollision(Offsets coords, byte b)
    {
        // shift moves the other vehicle's box 5 px up and to the left for the test.
        int shift = 5;
        // Only the left and top edges move in. x and y grow by 8 while width and height shrink by
        // 8, so the right and bottom edges stay where they were. A box at x 100 with width 36 is
        // tested over 108..136. The caller's Offsets is changed in place.
        coords.x += 8;
        coords.y += 8;
        coords.width -= 8;
        coords.height -= 8;
        for(int i = 0; i < vehicleSlots; i++)
        {
            if(i == b || vehicles[i].life <= 0)
                continue;
            // A vehicle counts as touched when any corner of the trimmed box lies in the other
            // vehicle's shifted box, edges included. On the x axis, a trimmed box over 108..136
            // against a vehicle at x 130 with width 36 (shifted span 125..161) has its right
            // corners inside.
            if(!(coords.x <= vehicles[i].x + vehicles[i].boxWidth - shift && coords.y <= vehicles[i].y + vehicles[i].boxHeight - shift && coords.y >= vehicles[i].y - shift && coords.x >= vehicles[i].x - shift) && (coords.x + coords.width > vehicles[i].x + vehicles[i].boxWidth - shift || coords.y > vehicles[i].y + vehicles[i].boxHeight - shift || coords.y < vehicles[i].y - shift || coords.x + coords.width < vehicles[i].x - shift) && (coords.x > vehicles[i].x + vehicles[i].boxWidth - shift || coords.y + coords.height > vehicles[i].y + vehicles[i].boxHeight - shift || coords.y + coords.height < vehicles[i].y - shift || coords.x < vehicles[i].x - shift) && (coords.x + coords.width > vehicles[i].x + vehicles[i].boxWidth - shift || coords.y + coords.height > vehicles[i].y + vehicles[i].boxHeight - shift || coords.y + coords.height < vehicles[i].y - shift || coords.x + coords.width < vehicles[i].x - shift))
                continue;
            if(vehicles[i].speed != 0)
            {
                hitVehicle(b, vehicles[i].speed, 0);
            }
            
            return (byte)(i + 1);
        }

        return 0;
    }

    /**
     * Returns 1 when any of four probe points sits on a tile in 20..99 and sprays sparks from the
     * hit point; otherwise returns 0.
     */
    byte blockedByTile(Offsets coords, byte b)
    {
        int hitX = 0;
        int hitY = 0;

        // tile values 20..99 are solid
        int inset = 4;
        // The probes are the top-left corner and points 4 px in from the right and bottom edges. A
        // box at x 100 with width 36 probes x 100 and 132, which are tiles 6 and 8. A later match
        // overwrites the hit point, so sparks start from the last blocked probe in this order.
        if(tiles[(coords.x) / tileSize][(coords.y) / tileSize] > 19 && tiles[(coords.x) / tileSize][(coords.y) / tileSize] < 100)
        {
            hitX = coords.x;
            hitY = coords.y;
        }
        if(tiles[(coords.x + (coords.width - inset)) / tileSize][(coords.y) / tileSize] > 19 && tiles[(coords.x + (coords.width - inset)) / tileSize][(coords.y) / tileSize] < 100)
        {
            hitX = coords.x + (coords.width - inset);
            hitY = coords.y;
        }
        if(tiles[(coords.x) / tileSize][(coords.y + (coords.height - inset)) / tileSize] > 19 && tiles[(coords.x) / tileSize][(coords.y + (coords.height - inset)) / tileSize] < 100)
        {
            hitX = coords.x;
            hitY = coords.y + (coords.height - inset);
        }
        if(tiles[(coords.x + (coords.width - inset)) / tileSize][(coords.y + (coords.height - inset)) / tileSize] > 19 && tiles[(coords.x + (coords.width - inset)) / tileSize][(coords.y + (coords.height - inset)) / tileSize] < 100)
        {
            hitX = coords.x + (coords.width - inset);
            hitY = coords.y + (coords.height - inset);
        }
        if(hitX == 0 && hitY == 0)
        {
            return 0;
        }
        // The spark count is |velX| + |velY| of vehicles[b], so a stopped vehicle touching a wall
        // sprays none.
        for(scanIndex = 0; scanIndex < Math.abs(vehicles[b].velX) + Math.abs(vehicles[b].velY); scanIndex++)
            {
                placeEffect(3, hitX, hitY,
                        nextRandom() % 8 - 4, -4 - nextRandom() % 4,
                        2, 8, 1, 16, 0, 30);
            }

        return 1;
    }

    /**
     * Takes the first slot with life 0 and resets it to an 8 × 8 effect at (x, y) with 20 frames
     * of life; placeEffect overwrites most of these values. Returns effectSlots when no slot is
     * free.
     */
    int spawnEffect(int x, int y, int facing, byte type, byte acceleration)
    {
        int i;
        // The scan stops at the first slot with life 0.
        for(i = 0; i < effectSlots && effects[i].life != 0; i++) { }
        if(i < effectSlots)
        {
            effects[i].life = 20;
            effects[i].boxWidth = 8;
            effects[i].boxHeight = 8;
            effects[i].x = x;
            effects[i].y = y;
            effects[i].tickCount = 0;
            effects[i].velX = 0;
            effects[i].velY = 0;
            effects[i].kind = type;
            effects[i].heading = (byte)facing;
            effects[i].turnStep = 1;
            effects[i].acceleration = acceleration;
            // topSpeed starts equal to acceleration; placeEffect overwrites both.
            effects[i].topSpeed = acceleration;
            // throttle 1 makes moveVehicle apply acceleration and advance the animation on every
            // frame of the effect's life.
            effects[i].throttle = 1;
            effects[i].speed = 1;
            effects[i].friction = 0;
            effects[i].fallRate = 0;
            effects[i].frames = 0;
            effects[i].frameRate = 1;
            effects[i].facingLeft = 1;
            effects[i].musicOn = 0;
            effects[i].animState = 0;
        }
        return i;
    }

    /**
     * Draws the speed at the bottom right, the cash at the bottom left and the clock in the
     * middle, each next to its icon from effectImages row 2.
     */
    void drawHud(Graphics g)
    {
        
      // Shows the larger velocity component with a 0 appended, so velX 14 reads as 140.
      byte shownSpeed = 0;
          if(Math.abs(vehicles[playerIndex].velX) > Math.abs(vehicles[playerIndex].velY))
                    shownSpeed = (byte)Math.abs(vehicles[playerIndex].velX);
         else
         shownSpeed = (byte)Math.abs(vehicles[playerIndex].velY);
        // Each number is drawn twice: first in black, then in color 1 px right and 1 px up, which
        // gives a drop shadow.
        g.setColor(0);
        g.drawString(""+(shownSpeed)+"0", viewWidth - 20, viewHeight - 11, 20);
        g.setColor(0xFF8888);
        g.drawString(""+(shownSpeed)+"0", viewWidth - 20+1, viewHeight - 11-1, 20);
        drawImage(g, effectImages[2][2], viewWidth - 20 - 8, viewHeight - 7, 3);

              g.setColor(0);  
        g.drawString(""+(vehicles[playerIndex].cash*100), 16, viewHeight - 11, 20);
        g.setColor(0x88FF88);
        g.drawString(""+(vehicles[playerIndex].cash*100), 17, viewHeight - 11-1, 20);
            drawImage(g, effectImages[2][0], 8, viewHeight - 8, 3);
        
        g.setColor(0);
        // The display counts 600 ticks as a minute and 10 ticks as a second. So 1234 ticks give 2
        // minutes and (1234 - 1200) / 10 = 3 seconds, shown as 2:03.
        int minutes = canvas.ticks / 600;
        int secs = (canvas.ticks-(minutes*600)) / 10;

           // Seconds under 10 get a leading 0, so the clock keeps the m:ss form.
           if(secs < 10 )
        {
        g.drawString(""+(minutes)+":0"+(secs), (viewWidth / 2) - 4, viewHeight - 11, 20);
        g.setColor(0xaaaaaa);
        g.drawString(""+(minutes)+":0"+(secs), (viewWidth / 2) - 4  +1, viewHeight - 11-1, 20);
        }else
        {
           g.drawString(""+(minutes)+":"+(secs), (viewWidth / 2) - 4, viewHeight - 11, 20);
        g.setColor(0xaaaaaa);
        g.drawString(""+(minutes)+":"+(secs), (viewWidth / 2) - 4  +1, viewHeight - 11-1, 20);
        }
       drawImage(g, effectImages[2][1], (viewWidth / 2) - 12, viewHeight - 7, 3);


    }

    String carName(int c)
    {
        // Maps a number to its display label. Values outside 1..11, such as 0 or 12, fall back to
        // the default label.
        switch(c)
        {
        case 1:
            return "ROADSTER";

        case 2:
            return "COUPE";

        case 3:
            return "USA";

        case 4:
            return "FRA";

        case 5:
            return "CZK";

        case 6:
            return "FIN";

        case 7:
            return "SWI";

        case 8:
            return "NDL";

        case 9:
            return "JAP";

        case 10:
            return "ENG";

        case 11:
            return "GER";
        }
        return "Aus";
    }


}
