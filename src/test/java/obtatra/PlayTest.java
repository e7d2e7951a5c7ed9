/*
 * Checks live play in the shared emulated phone, starting each test one frame or more into a
 * mission with car 1. Tests steer the player's car by holding or tapping keys for counted frames.
 * They write tiles, cash or the clock on the event thread, so that no frame runs between the
 * writes, and then read back positions, headings, the HUD or the next screen. endMission is the
 * common way to end a mission: it sets the cash and lets the clock run out.
 */
package obtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Jobs 9 to 13: driving, pickups, pause, the end of a mission and the end of the game. */
public class PlayTest {
	GameCanvas view;

	@Before
	public void startMission() throws Exception {
		view = Phone.boot();
		Phone.play(view, 1);
	}

	@Test
	public void arrowsThrottleTurnAndReverseWhileOtherCarsChase() throws Exception {
		GameConfig car = Phone.player(view);
		int x = car.x;
		// Each car's x + y serves as a cheap fingerprint of its position, used below to see which
		// other cars have moved.
		int[] others = new int[GameScene.vehicleSlots];
		for (int i = 0; i < others.length; i++)
			others[i] = view.game.vehicles[i].x + view.game.vehicles[i].y;
		assertEquals(12, car.heading); // facing left
		Phone.hold(view, view.getKeyCode(Canvas.UP), 8);
		assertTrue(car.x < x);
		x = car.x;
		// A tap turns by one step, so the heading goes from 12 to 13 and LEFT brings it back to
		// 12.
		Phone.action(view, Canvas.RIGHT);
		Phone.frames(view, view.game.frameCount, 1);
		assertEquals(13, car.heading);
		Phone.action(view, Canvas.LEFT);
		Phone.frames(view, view.game.frameCount, 1);
		Phone.hold(view, view.getKeyCode(Canvas.DOWN), 12);
		assertTrue(car.x > x);

		// Only live cars other than the player count, and at least one of them must have moved.
		int moved = 0;
		for (int i = 0; i < others.length; i++)
			if (i != GameScene.playerIndex && view.game.vehicles[i].life > 0
					&& others[i] != view.game.vehicles[i].x + view.game.vehicles[i].y)
				moved++;
		assertTrue(moved > 0);

		Phone.Screen hud = Phone.onEvents(view, () -> {
			Phone.Screen s = new Phone.Screen();
			view.game.drawHud(s);
			return s;
		});
		// The HUD shows speed as the larger velocity component with a trailing 0: a velX of -5
		// shows as "50".
		int speed = Math.max(Math.abs(car.velX), Math.abs(car.velY));
		assertTrue(hud.toString().startsWith(speed + "0|" + speed + "0|0|0|1:"));
	}

	@Test
	public void numberKeysDriveLikeTheArrows() throws Exception {
		GameConfig car = Phone.player(view);
		int x = car.x;
		Phone.hold(view, '2', 8);
		assertTrue(car.x < x);
		// '6' turns like RIGHT, from 12 to 13. The two '4' taps then turn 13 to 12 to 11.
		Phone.key(view, '6');
		Phone.frames(view, view.game.frameCount, 1);
		assertEquals(13, car.heading);
		Phone.key(view, '4');
		Phone.frames(view, view.game.frameCount, 1);
		Phone.key(view, '4');
		Phone.frames(view, view.game.frameCount, 1);
		assertEquals(11, car.heading);
		x = car.x;
		Phone.hold(view, '8', 12);
		assertTrue(car.x > x);
	}

	@Test
	public void pickupsGiveCashClockAndTopSpeed() throws Exception {
		GameConfig car = Phone.player(view);
		int[] before = Phone.onEvents(view, () -> {
			byte[][] tiles = Phone.tiles(view.game);
			// The 3x3 block of tiles from the car's tile (x + 8) / 16, (y + 8) / 16 is cleared,
			// and then three pickups are placed under its corners and centre.
			int left = (car.x + 8) / 16, top = (car.y + 8) / 16;
			for (int x = left; x < left + 3; x++)
				for (int y = top; y < top + 3; y++)
					tiles[x][y] = 0;
			tiles[left + 1][top + 1] = 103; // cash under the centre
			tiles[left][top] = 104; // speed-up under the top left corner
			tiles[left + 2][top + 2] = 102; // clock under the bottom right corner
			return new int[] { view.ticks + view.game.frameCount, car.topSpeed };
		});
		Phone.frames(view, view.game.frameCount, 2);
		int[] after = Phone.onEvents(view, () -> new int[] { view.ticks + view.game.frameCount, car.topSpeed });
		// Cash may be collected once or twice, and speed raised once or twice, in the two frames,
		// so either count passes.
		assertTrue(car.cash == 1 || car.cash == 2);
		int clock = after[0] - before[0];
		// The clock grows in steps of 100 per clock pickup, from one to three of them in these
		// frames.
		assertTrue(clock == 100 || clock == 200 || clock == 300);
		int speed = after[1] - before[1];
		assertTrue(speed == 1 || speed == 2);
	}

	@Test
	public void leftSoftKeyPausesResumeReturnsQuitLeaves() throws Exception {
		Phone.key(view, Phone.SOFT_LEFT);
		assertEquals(1, view.state);
		int ticks = view.ticks;
		assertTrue(Phone.shown(view).toString().startsWith("Game Paused|Resume|Quit Game|"));
		// While paused, the clock does not move.
		assertEquals(ticks, view.ticks);
		Phone.fire(view);
		Phone.settle(view);
		assertEquals(ww_Main.STATE_NONE, view.screen);

		Phone.key(view, Phone.SOFT_LEFT);
		Phone.action(view, Canvas.DOWN);
		Phone.fire(view);
		assertEquals(4, view.state);
	}

	/**
	 * Counts the tiles equal to value across the whole map.
	 */
	static int count(byte[][] tiles, int value) {
		int n = 0;
		for (byte[] column : tiles)
			for (byte t : column)
				n += t == value ? 1 : 0;
		return n;
	}

	/** Runs the clock out with the given cash; the mission end screen follows. */
	void endMission(int cash) throws Exception {
		Phone.onEvents(view, () -> {
			Phone.player(view).cash = cash;
			// With one tick left, the clock runs out on the next frame, and state 11 is the
			// mission end screen.
			view.ticks = 1;
			return null;
		});
		Phone.waitFor(() -> view.state == 11);
	}

	@Test
	public void metTargetLeadsToTheNextMissionWithItsOwnCity() throws Exception {
		GameCanvas.rank = 1;
		// The array is read once and checked again after mission 2 starts, so the next city is
		// written into this same array.
		byte[][] tiles = Phone.tiles(view.game);
		for (int x = 15; x <= 105; x++)
			for (int y = 15; y < 22; y++)
				assertTrue(tiles[x][y] < 20 || tiles[x][y] > 99); // the first city leaves its top grid row open
		// 10 cash counts as 1000 at the end: 10 × 100.
		endMission(10);
		assertTrue(Phone.shown(view).toString().startsWith("End of Mission! |Cash 1000|Next Mission : 2|"));
		Phone.key(view, '3');
		assertEquals(5, view.state);
		assertEquals(1000, GameScene.totalCash);
		assertTrue(Phone.shown(view).toString().startsWith("MISSION 2.|Collect 1100 cash!|You have 110 seconds!|"));
		Phone.key(view, '3');
		assertEquals(1100, view.ticks);
		// The second city has 13 cash tiles.
		assertEquals(13, count(tiles, 103));
		assertTrue(tiles[37][16] == 30 || tiles[37][16] == 36); // the second city has a block there
	}

	@Test
	public void missedTargetFailsBackToTheMenu() throws Exception {
		GameCanvas.rank = 2;
		// At rank 2, 1000 cash misses the target. The failure returns to the menu but keeps the
		// total at 1000.
		endMission(10);
		assertTrue(Phone.shown(view).toString().contains("|Mission Failed|"));
		Phone.key(view, '3');
		assertEquals(4, view.state);
		assertEquals(1000, GameScene.totalCash);
	}

	@Test
	public void eighthMissionEndsTheGameAndSavesTheBestTotal() throws Exception {
		GameCanvas.rank = 3;
		// Mission index 7 is the eighth and last, so ending it with 30 cash leads to Game Over
		// with a score of 3000, saved for rank 3.
		GameScene.missionIndex = 7;
		endMission(30);
		Phone.key(view, '3');
		assertEquals(2, view.state);
		assertTrue(Phone.shown(view).toString().startsWith("Game Over|Your score was 3000.|"));
		view.scores.findScoreRecord(3);
		assertEquals(3000, view.scores.getScore());
		Phone.key(view, '3');
		assertEquals(4, view.state);
		// Start Game clears the running total back to 0.
		Phone.fire(view);
		assertEquals(0, GameScene.totalCash);
	}
}
