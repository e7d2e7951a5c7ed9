package obtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The driving rules under the jobs, on a scene of their own: headings, walls, shoves, spawns. */
public class RulesTest {

	@Test
	public void headingWrapsBothWaysAndTapsActForOneFrame() {
		GameScene scene = new GameScene(null);
		GameConfig car = scene.vehicles[GameScene.playerIndex];
		car.heading = 15;
		GameScene.keyRightPressed = true;
		scene.updatePlayerInput(null);
		assertEquals(0, car.heading);
		GameScene.keyLeftPressed = true;
		scene.updatePlayerInput(null);
		assertEquals(15, car.heading);
		scene.updatePlayerInput(null);
		assertEquals(15, car.heading);
		assertEquals(0, car.throttle);
	}

	/** A city of plain ground with the given solid column, and one car of each kind on it. */
	static GameScene ground(int wallColumn) throws Exception {
		GameScene scene = new GameScene(null);
		byte[][] tiles = Phone.tiles(scene);
		for (int y = 0; y < GameScene.mapSize; y++)
			tiles[wallColumn][y] = 20;
		scene.loadCarSpecs();
		scene.carChoice = 1;
		scene.spawnVehicle(GameScene.kindViper, GameScene.kindViper);
		scene.spawnVehicle(GameScene.kindAudi, GameScene.kindAudi);
		GameScene.playerIndex = 0;
		return scene;
	}

	static void put(GameConfig car, int x, int y, int velX) {
		car.x = x;
		car.y = y;
		car.velX = (byte) velX;
		car.velY = 0;
	}

	@Test
	public void wallStopsTheCarAndBouncesItWithSparks() throws Exception {
		GameScene scene = ground(50);
		GameConfig car = scene.vehicles[0];
		put(car, 50 * 16 + 18, 60 * 16, -8);
		put(scene.vehicles[1], 20 * 16, 20 * 16, 0);
		scene.moveVehicleCollide((byte) 0);
		// it stays out of the wall and turns back at about half its speed
		assertTrue(car.x >= 51 * 16);
		assertTrue(car.velX > 0 && car.velX <= 4);
		boolean spark = false;
		for (GameConfig e : scene.effects)
			spark |= e.life > 0 && e.kind == 3;
		assertTrue(spark);
	}

	@Test
	public void rammingCarShovesTheOtherAndRebounds() throws Exception {
		GameScene scene = ground(100);
		put(scene.vehicles[0], 40 * 16, 60 * 16, 8);
		put(scene.vehicles[1], 40 * 16 + 36, 60 * 16, 0);
		scene.moveVehicleCollide((byte) 0);
		assertTrue(scene.vehicles[1].velX >= 8);
		assertEquals(-4, scene.vehicles[0].velX);
	}

	/** Steers car 1 from the given heading toward car 0, x and y px away, until it turns. */
	static int steer(int heading, int x, int y) throws Exception {
		GameScene scene = ground(100);
		GameScene.focusIndex = 0;
		put(scene.vehicles[0], 40 * 16, 60 * 16, 0);
		put(scene.vehicles[1], 40 * 16 + x, 60 * 16 + y, 0);
		GameConfig car = scene.vehicles[1];
		car.heading = (byte) heading;
		for (int frame = 0; frame < 2000 && car.heading == heading; frame++)
			scene.updateAi((byte) 1);
		return car.heading;
	}

	@Test
	public void aiTurnsAcrossTheHeadingSeam() throws Exception {
		// heading 15, just left of up, toward a car up and right (heading 2): one step on to 0
		assertEquals(0, steer(15, -100, 100));
		// heading 0, up, toward a car up and left (heading 14): one step back to 15
		assertEquals(15, steer(0, 100, 100));
	}

	@Test
	public void firstMissionCarsSpawnInsideTheWalls() {
		for (int run = 0; run < 60; run++) {
			GameScene scene = new GameScene(null);
			scene.loadCarSpecs();
			scene.carChoice = 1;
			scene.spawnVehicles();
			for (GameConfig car : scene.vehicles)
				if (car.life > 0)
					assertTrue(car.x >= 15 * 16 && car.x < 105 * 16 && car.y >= 14 * 16 && car.y < 106 * 16);
		}
	}
}
