package obtatra;

/**
 * Holds the game state. The constructor sets only difficulty, startDifficulty, score, speed and
 * direction. Every other field keeps Java defaults, and scoreTable stays null.
 */
class GameConfig {
	// GLOBALS
	// ---------------------------------------------
	protected byte difficulty;
	protected byte startDifficulty;
	protected int score;
	protected int lives;
	protected byte speed;
	protected byte maxSpeed;
	protected byte jumpHeight;
	protected byte height;
	protected byte direction;
	protected byte gravity;
	protected byte phase;
	protected byte spawnRate;
	protected byte lanePosition;
	protected byte laneCount;
	protected byte heroRow;
	protected byte heroColumn;
	protected byte obstacleRow;
	protected byte obstacleColumn;
	protected byte coinCount;
	protected byte gapWidth;
	protected byte enemyCount;
	protected byte enemyRow;
	protected byte tickCount;
	protected byte turnStep;
	protected byte fallRate;
	protected byte moveY;
	protected byte animState;
	protected int cash;
	protected byte boardWidth;
	protected int boardHeight;
	protected int cellSize;
	protected int offsetX;
	protected int offsetY;
	protected int scrollOffset;
	protected byte soundOn;
	protected byte musicOn;
	protected byte pauseFlag = 0;
	protected byte resultCode;
	protected int[][] scoreTable;

	// Constructor
	// --------------------------------------------------------
	GameConfig(byte initDiff) {
		// Store the selected difficulty and keep a copy of the starting one
		difficulty = initDiff;
		// Keeps the starting choice, even if difficulty is changed later.
		startDifficulty = initDiff;

		score = 0;

		speed = 1;

		direction = 0;
	}
}
