/*
 * Animates the canvas panels on each timer tick: unless screen is STATE_NONE it advances the
 * shared hint ticker, slides slideX in or out and moves introActive, then always repaints.
 */
package obtatra;

import java.util.TimerTask;

class ScrollTask extends TimerTask {
	GameCanvas gv;

	int scrollPhase;
	int frameCounter;

	ScrollTask(GameCanvas gvRef) {
		gv = gvRef;
	}

	public void run() {
		if (gv.screen != ww_Main.STATE_NONE) {

			// Advance the shared ticker, wrapping after 40
			GameCanvas.hintTimer++;
			if (GameCanvas.hintTimer > 40)
				GameCanvas.hintTimer = 0;

			if (gv.closing != 1) {
				// Slides in by 16 per tick and clamps at width/2 - 2, so width 240 stops at 118.
				if (gv.slideX < (gv.width / 2) - 2) {
					gv.slideX += 16;
				}
				if (gv.slideX > (gv.width / 2) - 2)
					gv.slideX = (byte) ((gv.width / 2) - 2);
			}
			else {
				// Once slid out, only a resume closing blanks the screen.
				if (gv.slideX < -(gv.width / 2) + 3) {
					if (gv.state == ww_Main.STATE_RESUME)
						gv.screen = ww_Main.STATE_NONE;
					gv.closing = 0;
				}
				else
					gv.slideX -= 16;
			}

			if (gv.state == 0) {
				if (gv.closing != 1) {

					if (gv.introActive < gv.height - (gv.height - 64) && gv.introActive < gv.height - 64) {
						gv.introActive += 6;
					}
					else
						gv.introActive = (byte) (gv.height - (gv.height - 64));
				}
			}
			if (gv.introActive > -40 && gv.closing == 1) {
				gv.introActive -= 16;
			}
		}
		gv.repaint();
	}
}
