/*
 * Tests SceneManager inside the running demo MIDlet. The class setup starts SceneDemoMIDlet
 * through MidletDriver and waits until its red scene is current, so the manager and its canvas
 * exist before any test runs. Each test adds its own CountingScene under a name of its own and
 * makes it current. The counters then check scene switching, the frame timer and key delivery.
 * Scenes stay registered from one test to the next.
 */
package com.dorlarix.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorlarix.example.SceneDemoMIDlet;
import com.dorlarix.interfaces.AbstractScene;
import com.velrovel.zamae.MidletDriver;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.lcdui.Graphics;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class SceneManagerTest {

	/**
	 * Counts each callback in atomic integers, because frames and paints arrive on other threads
	 * than the test thread that reads them.
	 */
	static class CountingScene implements AbstractScene {
		final AtomicInteger in = new AtomicInteger(), out = new AtomicInteger(), frames = new AtomicInteger(),
				paints = new AtomicInteger(), lastKey = new AtomicInteger();
		public void onSceneIn() { in.incrementAndGet(); }
		public void onSceneOut() { out.incrementAndGet(); }
		public void onKeyPressed(int keyCode) { lastKey.set(keyCode); }
		public void onKeyReleased(int keyCode) { }
		public void nextFrame() { frames.incrementAndGet(); }
		public void prepareBeforeRepaint() { }
		public void repaint(Graphics g) { paints.incrementAndGet(); }
	}

	@BeforeClass
	public static void startExample() {
		MidletDriver.start(SceneDemoMIDlet.class.getName());
		MidletDriver.waitFor("the example's first scene", () -> SceneManager.getCurrentScene() == SceneManager.getScene("red"));
	}

	@Test
	public void switchingCallsOutAndInAndAnUnknownNameKeepsTheScene() {
		CountingScene a = new CountingScene(), b = new CountingScene();
		SceneManager.addScene("a", a);
		SceneManager.addScene("b", b);
		assertTrue(SceneManager.setCurrentScene("a"));
		assertTrue(SceneManager.setCurrentScene("b"));
		assertEquals(1, a.in.get());
		assertEquals(1, a.out.get());
		assertEquals(1, b.in.get());
		// An unknown name returns false, leaves b current and does not call b's onSceneOut.
		assertFalse(SceneManager.setCurrentScene("nothing"));
		assertSame(b, SceneManager.getCurrentScene());
		assertEquals(0, b.out.get());
	}

	@Test
	public void framesRunWhileRenderingAndStopAfterIt() throws Exception {
		CountingScene s = new CountingScene();
		SceneManager.addScene("s", s);
		SceneManager.setCurrentScene("s");
		SceneManager.startAutoRendering();
		MidletDriver.waitFor("frames and paints", () -> s.frames.get() > 5 && s.paints.get() > 5);
		assertTrue(SceneManager.getFrameDuration() > 0);

		SceneManager.stopAutoRendering();
		// The first sleep lets a frame already under way finish; after that, the count must stay
		// the same for 300 ms.
		Thread.sleep(100);
		int frames = s.frames.get();
		Thread.sleep(300);
		assertEquals(frames, s.frames.get());

		// Restarting after a stop returns true, and frames resume counting from where they
		// stopped.
		assertTrue(SceneManager.startAutoRendering());
		MidletDriver.waitFor("frames again", () -> s.frames.get() > frames + 5);
	}

	@Test
	public void keysReachTheCurrentScene() {
		CountingScene s = new CountingScene();
		SceneManager.addScene("k", s);
		SceneManager.setCurrentScene("k");
		MidletDriver.press(ButtonName.KEY_NUM5);
		// KEY_NUM5 reaches the scene as the code of the character '5', and getPressedKeyCode gives
		// that same value back.
		assertEquals('5', s.lastKey.get());
		assertEquals('5', SceneManager.getPressedKeyCode(s.lastKey.get()));
	}
}
