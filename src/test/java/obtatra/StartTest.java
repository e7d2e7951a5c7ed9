package obtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1 (start), in a phone of its own so that it sees the MIDlet as it starts. */
public class StartTest {

	@Test
	public void titleSlidesInThenIntroPictureThenAnyKeyOpensTheMenu() throws Exception {
		GameCanvas view = Phone.boot();
		assertEquals(0, view.state);
		assertEquals(ww_Main.STATE_START, view.screen);
		Phone.waitFor(() -> view.slideX == view.width / 2 - 2 && view.introActive == 64);
		Phone.Screen intro = Phone.shown(view);
		assertSame(view.game.introImage, intro.images.get(0)[0]);

		Phone.key(view, '1');
		assertEquals(4, view.state);
		assertTrue(Phone.shown(view).toString().startsWith("Start Game|How to play|Rank "));
	}
}
