package obtatra;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: boots the MIDlet once per JVM in MicroEmulator without a window, presses its keys
 * on the emulator's event thread as a user's keys arrive, and reads what a screen shows.
 */
class Phone {
	static final int SOFT_LEFT = -6;

	static synchronized GameCanvas boot() throws Exception {
		if (ww_Main.gameView == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "obtatra.ww_Main" });
		}
		GameCanvas view = ww_Main.gameView;
		waitFor(() -> view.width > 0 && view.timer != null);
		return view;
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Runs on the emulator's event thread, where keys and paints run, and waits for the result. */
	static <T> T onEvents(GameCanvas view, Callable<T> task) throws InterruptedException {
		Object[] result = new Object[2];
		Display.getDisplay(view.midlet).callSerially(() -> {
			try {
				result[0] = task.call();
			} catch (Throwable t) {
				result[1] = t;
			}
			result[1] = result[1] == null ? "done" : result[1];
		});
		waitFor(() -> result[1] != null);
		if (result[1] instanceof Throwable)
			throw new AssertionError((Throwable) result[1]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Waits until play runs or the menu has slid into place, as keyPressed and drawFrame need. */
	static void settle(GameCanvas view) throws InterruptedException {
		waitFor(() -> view.screen == ww_Main.STATE_NONE || view.closing == 0 && view.slideX > view.width / 2 - 5);
	}

	static void key(GameCanvas view, int keyCode) throws InterruptedException {
		settle(view);
		onEvents(view, () -> {
			view.keyPressed(keyCode);
			view.keyReleased(keyCode);
			return null;
		});
	}

	static void action(GameCanvas view, int gameAction) throws InterruptedException {
		key(view, view.getKeyCode(gameAction));
	}

	static void fire(GameCanvas view) throws InterruptedException {
		action(view, Canvas.FIRE);
	}

	/** Holds a key down for a number of played frames, then lets it go. */
	static void hold(GameCanvas view, int keyCode, int frames) throws InterruptedException {
		int start = onEvents(view, () -> {
			view.keyPressed(keyCode);
			return view.game.frameCount;
		});
		frames(view, start, frames);
		onEvents(view, () -> {
			view.keyReleased(keyCode);
			return null;
		});
	}

	static void frames(GameCanvas view, int from, int count) throws InterruptedException {
		waitFor(() -> view.game.frameCount >= from + count);
		onEvents(view, () -> null); // lets that frame finish
	}

	/** The main menu, as the program reaches it after the title or a quit. */
	static void menu(GameCanvas view) throws InterruptedException {
		if (view.state == 0)
			key(view, '1'); // any key leaves the title
		settle(view);
		onEvents(view, () -> {
			view.goScreen(4);
			view.selection = 1;
			return null;
		});
		settle(view);
	}

	/** From the main menu: Start Game, pick car 1 or 2, and start the mission from its intro. */
	static void play(GameCanvas view, int car) throws InterruptedException {
		menu(view);
		fire(view);
		if (car == 2)
			action(view, Canvas.RIGHT);
		fire(view);
		key(view, '5');
		settle(view);
		waitFor(() -> view.game.frameCount > 2);
	}

	static GameConfig player(GameCanvas view) {
		return view.game.vehicles[GameScene.playerIndex];
	}

	static byte[][] tiles(GameScene game) throws Exception {
		Field f = GameScene.class.getDeclaredField("tiles");
		f.setAccessible(true);
		return (byte[][]) f.get(game);
	}

	/** What the menu screen shows now: its texts, joined by '|'. */
	static Screen shown(GameCanvas view) throws InterruptedException {
		settle(view);
		return onEvents(view, () -> {
			Screen s = new Screen();
			view.drawFrame(s);
			return s;
		});
	}

	/** A Graphics that keeps the strings and images drawn on it. */
	static class Screen extends Graphics {
		final StringBuilder text = new StringBuilder();
		final List<Object[]> images = new ArrayList<>();

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('|');
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			images.add(new Object[] { img, x, y });
		}

		public void setColor(int c) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		public void setFont(javax.microedition.lcdui.Font f) {
		}

		public String toString() {
			return text.toString();
		}
	}
}
