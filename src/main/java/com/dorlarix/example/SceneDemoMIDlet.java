/*
 * Runs a two-scene demo on SceneManager. startApp registers a red and a blue SquareScene, shows
 * the manager's canvas, makes red current and starts automatic rendering. Each scene's key handler
 * names the other scene, so any key press flips between them.
 */
package com.dorlarix.example;

import com.dorlarix.interfaces.AbstractScene;
import com.dorlarix.scenes.SceneManager;
import com.dorlarix.utils.ImageHelpers;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shows how a MIDlet uses SceneManager: two scenes, each a square that moves across the screen;
 * any key switches to the other scene.
 */
public class SceneDemoMIDlet extends MIDlet {

	/**
	 * Moves a 20 by 20 square of its colour along the middle of the screen; next is the name of
	 * the scene any key switches to.
	 */
	private static class SquareScene implements AbstractScene {
		private final int color;
		private final String next;
		private int x = 0;

		SquareScene(int color, String next) {
			this.color = color;
			this.next = next;
		}

		/**
		 * Resetting x on entry restarts the square at the left edge each time the scene comes
		 * back.
		 */
		public void onSceneIn() { x = 0; }
		public void onSceneOut() { }
		public void onKeyPressed(int keyCode) { SceneManager.setCurrentScene(next); }
		public void onKeyReleased(int keyCode) { }
		/**
		 * Moves two pixels per frame and wraps with the modulo: on a screen 176 wide, x goes from
		 * 174 to 0.
		 */
		public void nextFrame() { x = (x + 2) % SceneManager.getScreenWidth(); }
		public void prepareBeforeRepaint() { }

		public void repaint(Graphics g) {
			// Clearing the whole screen to white first paints over the square's previous position.
			g.setColor(ImageHelpers.getColor(255, 255, 255));
			g.fillRect(0, 0, SceneManager.getScreenWidth(), SceneManager.getScreenHeight());
			g.setColor(color);
			g.fillRect(x, SceneManager.getScreenHeight() / 2 - 10, 20, 20);
		}
	}

	protected void startApp() {
		// The null check keeps a later startApp, after a pause, from registering the scenes and
		// starting rendering a second time.
		if (SceneManager.getGameCanvas() == null) {
			SceneManager.initAndGetInstance(this);
			SceneManager.addScene("red", new SquareScene(ImageHelpers.getColor(255, 0, 0), "blue"));
			SceneManager.addScene("blue", new SquareScene(ImageHelpers.getColor(0, 0, 255), "red"));
			SceneManager.showFPSCounter(true);
			Display.getDisplay(this).setCurrent(SceneManager.getGameCanvas());
			// The name is looked up among the scenes added above, so it has to come after both
			// addScene calls.
			SceneManager.setCurrentScene("red");
			SceneManager.startAutoRendering();
		}
	}

	protected void pauseApp() { }

	protected void destroyApp(boolean unconditional) { }
}
