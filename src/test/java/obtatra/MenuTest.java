/*
 * Drives the main menu and the screens it opens in the shared emulated phone, one job per test.
 * Before each test, Phone.menu puts the canvas on the main menu with row 1 selected. Keys are then
 * pressed on the event thread, and the tests check the state number or what Phone.shown reads back
 * as '|'-joined texts. The static rank and totalCash, and the in-memory score store, outlive each
 * test, so a test that reads them sets them first.
 */
package obtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3, 4, 5, 7 and 8: the menus, and the score store behind the high scores. */
public class MenuTest {
	GameCanvas view;

	@Before
	public void toMenu() throws Exception {
		view = Phone.boot();
		Phone.menu(view);
	}

	@Test
	public void mainMenuWrapsAndDrawsThePointerBesideTheRow() throws Exception {
		// Rank 1 is set so that row 3 reads "Rank Beginner" in the menu text checked below.
		GameCanvas.rank = 1;
		// UP from row 1 wraps to the last row, 5, and DOWN from 5 wraps back to 1.
		Phone.action(view, Canvas.UP);
		assertEquals(5, view.selection);
		Phone.action(view, Canvas.DOWN);
		assertEquals(1, view.selection);
		Phone.action(view, Canvas.DOWN);
		Phone.action(view, Canvas.DOWN);
		// Two DOWNs from row 1 leave row 3 selected, which the pointer checks below depend on.
		Phone.Screen menu = Phone.shown(view);
		assertEquals("Start Game|How to play|Rank Beginner|High Scores|Exit Game|", menu.toString().replace("(use up,down,# select)|", ""));
		// The pointer is the last image drawn, recorded as {image, x, y}.
		Object[] pointer = menu.images.get(menu.images.size() - 1);
		assertSame(view.game.edgeLeft, pointer[0]);
		int rowTop = view.height / 2; // row 3 is drawn from height / 2 down
		int y = (Integer) pointer[2];
		// The pointer's y must fall inside row 3, between its top and one font height below it.
		assertTrue(y > rowTop && y < rowTop + view.font.getHeight());
		assertTrue((Integer) pointer[1] < view.width / 2 - 30);
	}

	@Test
	public void fireHashStarAndLeftSoftKeySelect() throws Exception {
		int[] keys = { view.getKeyCode(Canvas.FIRE), '#', '*', Phone.SOFT_LEFT };
		for (int key : keys) {
			// Each key leaves the menu, so the menu is reopened and row 2 "How to play" is picked
			// again, which gives state 8.
			Phone.menu(view);
			Phone.action(view, Canvas.DOWN);
			Phone.key(view, key);
			assertEquals(8, view.state);
		}
	}

	@Test
	public void rankCyclesAndTheCashTargetFollows() throws Exception {
		GameCanvas.rank = 1;
		// Row 3 is the rank row, and each FIRE on it moves the rank on and redraws it: Beginner,
		// Amatuer, Pro, then Beginner again.
		Phone.action(view, Canvas.DOWN);
		Phone.action(view, Canvas.DOWN);
		String[] names = { "Amatuer", "Pro", "Beginner" };
		for (int i = 0; i < 3; i++) {
			Phone.fire(view);
			assertTrue(Phone.shown(view).toString().contains("Rank " + names[i] + "|"));
		}
		// At rank 3, Start Game then FIRE on car 1 opens mission 1's intro, which asks for 1200
		// cash in 120 seconds.
		GameCanvas.rank = 3;
		Phone.menu(view);
		Phone.fire(view);
		Phone.fire(view);
		assertTrue(Phone.shown(view).toString().startsWith("MISSION 1.|Collect 1200 cash!|You have 120 seconds!|"));
	}

	@Test
	public void howToPlayShowsHelpAndAnyKeyReturns() throws Exception {
		Phone.action(view, Canvas.DOWN);
		Phone.fire(view);
		assertEquals(8, view.state);
		assertTrue(Phone.shown(view).toString().startsWith("How to play :|Control your vehicle|"));
		// Any key, here '7', leaves the help and returns to the menu (state 4).
		Phone.key(view, '7');
		assertEquals(4, view.state);
	}

	@Test
	public void highScoresShowTheBestTotalOfEachRank() throws Exception {
		GameCanvas.rank = 2;
		GameScene.totalCash = 1500;
		view.saveScore();
		// Two UPs from row 1 wrap through row 5 to row 4, High Scores (state 9).
		Phone.action(view, Canvas.UP);
		Phone.action(view, Canvas.UP);
		Phone.fire(view);
		assertEquals(9, view.state);
		assertTrue(Phone.shown(view).toString().contains("|Rank 2. Score 1500|"));
		Phone.key(view, '0');
		assertEquals(4, view.state);
	}

	@Test
	public void scoreStoreKeepsTheBestTotalPerRankAcrossReopening() throws Exception {
		GameCanvas.rank = 3;
		GameScene.totalCash = 700;
		view.saveScore();
		// A lower total for the same rank must not replace the 700 already stored.
		GameScene.totalCash = 600;
		view.saveScore();
		GameCanvas.rank = 1;
		GameScene.totalCash = 100;
		view.saveScore();

		// A new ScoreStore finds the same records, because they stay in the emulator's memory
		// store for the life of the JVM.
		ScoreStore reopened = new ScoreStore();
		assertTrue(reopened.loadRecordId());
		reopened.findScoreRecord(3);
		assertEquals(700, reopened.getScore());
		reopened.findScoreRecord(1);
		assertEquals(100, reopened.getScore());
	}

	@Test
	public void carSelectWrapsAndFirePicksTheCar() throws Exception {
		Phone.fire(view);
		assertEquals(6, view.state);
		assertTrue(Phone.shown(view).toString().startsWith(" |ROADSTER|Top Speed|"));
		// Car select starts on car 1, and LEFT wraps to car 2. RIGHT then wraps back to 1, and the
		// next RIGHT moves to 2, which FIRE picks.
		Phone.action(view, Canvas.LEFT);
		assertEquals(2, view.selection);
		assertTrue(Phone.shown(view).toString().startsWith(" |COUPE|"));
		Phone.action(view, Canvas.RIGHT);
		assertEquals(1, view.selection);
		Phone.action(view, Canvas.RIGHT);
		Phone.fire(view);
		assertEquals(5, view.state);
		assertEquals(2, view.game.carChoice);
	}

	@Test
	public void missionIntroKeyBuildsTheCityAndStartsPlay() throws Exception {
		Phone.fire(view);
		Phone.fire(view);
		assertEquals(5, view.state);
		assertTrue(Phone.shown(view).toString().startsWith("MISSION 1.|"));
		// Any key, here '9', leaves the intro, builds the city and sets the clock.
		Phone.key(view, '9');
		assertEquals(1200, view.ticks);
		Phone.settle(view);
		assertEquals(ww_Main.STATE_NONE, view.screen);
		assertEquals(30, Phone.tiles(view.game)[0][0]);
		assertTrue(Phone.player(view).life > 0);
	}
}
