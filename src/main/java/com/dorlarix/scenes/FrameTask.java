package com.dorlarix.scenes;

import com.dorlarix.interfaces.AbstractScene;

import java.util.TimerTask;

/**
 * This task runs one frame of the engine: FPS calculation, scene update, repaint and periodic GC.
 */

final class FrameTask extends TimerTask {
	/**
	 * Runs on the Timer's own thread. A Timer runs its tasks one at a time, so a slow nextFrame or
	 * paint delays later ticks.
	 */
	public final void run() {
		if ( SceneManager.getActiveScene() != null ) {
			// Compute frames per second.
			if ( System.currentTimeMillis() - SceneManager.getLastFpsTime() > 1000) {
				SceneManager.setLastFpsTime(System.currentTimeMillis());
				SceneManager.setFps(SceneManager.getFramesThisSecond());
				SceneManager.resetFramesThisSecond();
			}
			// Update scene interactions. The scene is fetched once more, into a local, before
			// nextFrame because setCurrentScene or leaveScene may clear it from another thread
			// meanwhile.
			AbstractScene scene = SceneManager.getActiveScene();
			if ( scene != null ) scene.nextFrame();
			// Repaint on every tick if requested.
			if ( SceneManager.shouldRepaintOnTick() ) SceneManager.repaintNow();
			// Invoke forced garbage every few frames.
			if ( SceneManager.isPeriodicGc() && SceneManager.worldFramesRendered % SceneManager.getGcRunInterval() == 0) System.gc();
			
			// Indicates another frame being drawn.
			SceneManager.worldFramesRendered++;
			SceneManager.incrementFramesThisSecond();
		}
	}

}
