package com.dorlarix.interfaces;

import javax.microedition.lcdui.Graphics;

/**
 * A scene that SceneManager shows in the foreground: it gets the key events, the frame ticks and
 * the paints while it is the current one.
 */
public interface AbstractScene {
	// Called when the scene becomes the current one.
	public void onSceneIn();
	// Called when another scene replaces it, or the SceneManager terminates.
	public void onSceneOut();
	public void onKeyPressed(int keyCode);
	public void onKeyReleased(int keyCode);
	// One frame of the scene's logic, called by the frame timer.
	public void nextFrame();
	// Called once before the next repaint after a prepare was requested.
	public void prepareBeforeRepaint();
	public void repaint(Graphics g);
}
