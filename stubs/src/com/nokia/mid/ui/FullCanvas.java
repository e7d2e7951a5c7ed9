/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is only what
 * this game calls: an abstract Canvas that turns full-screen mode on when it is made.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
