package obtatra;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6 (exit), in a phone of its own: ending the MIDlet leaves no context for other tests. */
public class ExitTest {

	@Test
	public void exitRowEndsTheMidlet() throws Exception {
		GameCanvas view = Phone.boot();
		Phone.menu(view);
		Phone.action(view, Canvas.UP);
		Phone.fire(view);
		// the emulator's launcher takes the place of the ended MIDlet
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != view.midlet);
		assertNull(view.timer);
	}
}
