package obtatra;

/**
 * One vehicle or effect slot. The constructor sets only kind, handling, life, speed and
 * steerChance. Every other field keeps Java defaults, and scoreTable stays null.
 */
class GameConfig {
	// GLOBALS
	// ---------------------------------------------
	protected byte kind;
	protected byte handling;
	protected int life;
	protected int maxLife;
	protected byte speed;
	protected byte maxSpeed;
	protected byte acceleration;
	protected byte topSpeed;
	protected byte steerChance;
	protected byte moveX;
	protected byte boxWidth;
	protected byte spawnRate;
	protected byte velX;
	protected byte laneCount;
	protected byte hopSpeed;
	protected byte friction;
	protected byte heading;
	protected byte obstacleColumn;
	protected byte frames;
	protected byte frameRate;
	protected byte enemyCount;
	protected byte enemyRow;
	protected byte tickCount;
	protected byte turnStep;
	protected byte fallRate;
	protected byte moveY;
	protected byte animState;
	protected int cash;
	protected byte velY;
	protected int x;
	protected int y;
	protected int hopHeight;
	protected int offsetY;
	protected int boxHeight;
	protected byte facingLeft;
	protected byte musicOn;
	protected byte pauseFlag = 0;
	protected byte throttle;
	protected int[][] scoreTable;

	// Constructor
	// --------------------------------------------------------
	GameConfig(byte initKind) {
		// The slot starts with this kind for both its sprite and its handling
		kind = initKind;
		// spawnVehicle sets the handling apart from the kind later.
		handling = initKind;

		life = 0;

		speed = 1;

		steerChance = 0;
	}
}
