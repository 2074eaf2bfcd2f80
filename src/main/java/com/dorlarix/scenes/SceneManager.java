package com.dorlarix.scenes;

import com.dorlarix.interfaces.AbstractScene;
import com.dorlarix.utils.ImageHelpers;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Allows implementing a game from a state machine of scenes.<br>
 * The SceneManager manages a GameCanvas drawing surface and allows having a Scene in foreground.<br>
 * The scene containing object creates an easier way to manage the game as a whole.<br>
 * Scenes are registered by name and can be switched to whenever needed.<br>
 */
public final class SceneManager extends GameCanvas {

	/** 
	 * Set the world refresh to be scheduled at a fixed rate, so the frame rate is kept even if single frames get delayed. Cannot ensure smoothness.
	 */
	public static final int MODE_FAVOR_FPS = 0;
	/**
	 * Set the world refresh to be scheduled with a fixed delay between frames. 
	 */
	public static final int MODE_FAVOR_SMOOTHNESS = 1;
	
	// Indicates if automatic rendering is running.
	private static boolean autoRendering = false;
	
	// The aimed frames per second.
	private static int desiredFps = 40;

	// Holds all possible scenes of the whole system.
	private static Hashtable sceneTable = null;

	// Holds the active running scene.
	private static AbstractScene currentScene = null;
	
	// Frames counters for some stats.
	private static int framesThisSecond = 0;
	/**
	 * Holds 999 until the first one-second window closes. After that it is the frame count of the
	 * last window longer than 1000 ms.
	 */
	private static int fps = 999;
	private static long lastFpsTime = 0L;
	/**
	 * Public so FrameTask can bump it. It drives the periodic GC test and is reset by
	 * startAutoRendering.
	 */
	public static int worldFramesRendered = 0;

	// The singleton instance.
	private static SceneManager instance = null;

	// Automatic g.c run every n frames.
	private static int gcRunInterval = 2;

	// Switches between different modes of world refresh co-ordination.
	private static int refreshMode = MODE_FAVOR_FPS;
	
	// Requests the scene to prepare itself before the next repaint.
	private static boolean prepareRequested = false;
	
	// Some debugging settings.
	private static boolean showFpsCounter = false;
	/**
	 * When true, every FrameTask tick forces a paint through repaintNow.
	 */
	private static boolean repaintOnTick = true;

	// Some helpers to check actual free memory.
	private static Runtime runtime = null;
	
	// The timer that drives the engine's clock.
	private static Timer timer = null;
	
	// The actual timertask that runs a trip-through the main loop of the engine.
	private static FrameTask frameTask = null;

	// The midlet.
	private static MIDlet midlet = null;

	// Is periodic garbage collection enabled or not.
	private static boolean periodicGc = false;

	// The display object.
	private static Display display = null;

	// Should world-refresh be done automatically or not/in another threading structure.
	private static boolean autoWorldRefresh = true;

	// Set by terminateApplication(), after it stops auto rendering, so that isAlive() reports the termination.
	private static boolean destroyed = false;

	/**
	 * Default constructor, hidden and secluded.
	 */
	private SceneManager() {
		// Won't need suppression of events.
		super(false);
	}

	/**
	 * Terminate MIDlet and clean up resources, if any.
	 */
	public static void terminateApplication()
	{
		// Stop the frame timer if it runs, then mark the application as destroyed.
		if( autoRendering ) stopAutoRendering();
		destroyed = true;
		// Do the clean up!
		midlet.notifyDestroyed();
	}
	
	/**
	 * Initialize the scene manager. It :<br>
	 * -Allocates space for scene hash table.<br>
	 * -Get instance of timertask manager.<br>
	 * -Sets display instance.<br>
	 * -Sets midlet instance.<br>
	 * -Sets full-screen mode on GameCanvas.<br>
	 * 
	 * @param midlet The actual instance of the MIDlet.
	 * @return Instance of scene manager, based on GameCanvas.
	 */
	public static SceneManager initAndGetInstance( MIDlet midlet ) {
		// Most methods below dereference timer, frameTask, instance, midlet or sceneTable, so this
		// must run first. Any earlier timer and task are cancelled so a repeated call leaves no
		// second timer thread firing frames.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (frameTask != null) {
			frameTask.cancel();
			frameTask = null;
		}
		// The new task is only created here. Nothing is scheduled until startAutoRendering or
		// setDesiredFPS runs.
		timer = new Timer();
		frameTask = new FrameTask();

		// A fresh table drops every scene registered before a repeated call, so scenes are added
		// after initialization.
		sceneTable = new Hashtable(30);
		instance = new SceneManager();
		display = Display.getDisplay(midlet);
		SceneManager.midlet = midlet;
		runtime = Runtime.getRuntime();
		instance.setFullScreenMode(true);
		
		return instance;
	}

	// Methods to propagate the event to the scene.
	public final void keyPressed(int keyCode) {
		// Do not manage events when scene is being off.
		if (currentScene != null) {
			// Key events are dropped while no scene is set, including while a new scene runs
			// onSceneIn.
			currentScene.onKeyPressed(keyCode);
		}
	}

	/**
	 * Sets the interval in which the system will invoke the garbage collector, if periodic GC has been enabled on the SceneManager.
	 * As games play continuously with objects rapidly created and destroyed, running the garbage collector wisely is a good trick
	 * to avoid memory deficits. Note also that the GC takes long time and temporarily halts the application, so this option should be tuned correctly.
	 * 
	 * @param gcRunInterval How often the system will check if it is needed to run the GC.
	 */
	public static void setGCRunInterval(int gcRunInterval) {
		// Used as a modulus against the frame counter: 2 runs the GC on frames 0, 2, 4 and so on.
		SceneManager.gcRunInterval = gcRunInterval;
	}
	
	public final void keyReleased(int keyCode) {
		if (currentScene != null) {
			currentScene.onKeyReleased(keyCode);
		}
	}
		
	/**
	 * Return the frames per second rate of execution.
	 * 
	 * @return The rate at which the frames are falling on the screen.
	 */
	public static int getFPS() {
		return fps;
	}

	/**
	 * Is a counter of the frames passed since the game started.
	 * The value is related to the GC, and controls that GC run and other timed actions.
	 * 
	 * @return The accumulated value of frames passed.
	 */
	public static int getFramesRenderedSoFar() {
		return worldFramesRendered;
	}
	
	/**
	 * Return how much milliseconds each frame takes.
	 * @return Number of milliseconds a frame lives.
	 */
	public static int getFrameDuration() {
		// The rate of the last whole second: the running count is 0 at the start of every window.
		return ( 1000/Math.max(fps, 1) );
	}

	/**
	 * Add a scene to this manager's inventory.
	 * Then, this scene will be able to be called wherever needed and population of the application is done simply
	 * with defining some new scene and registering it with a string.
	 * 
	 * @param name The string identifier.
	 * @param scene A valid scene object that will get associated.
	 */
	public static void addScene(String name, AbstractScene scene) {
		// Hashtable rejects a null name or scene with NullPointerException. Adding under an
		// existing name replaces the old scene.
		sceneTable.put(name, scene);
	}
	
	public static void removeScene(String name) {
		sceneTable.remove(name);
	}

	public static AbstractScene getScene(String name) {
		return (AbstractScene) sceneTable.get(name);
	}
	
	/**
	 * Returns false and keeps the current scene when the name is not registered.
	 */
	public static boolean setCurrentScene(String name) {
		AbstractScene scene = null;
		// Pending repaints are serviced before the switch, so a queued paint runs against the
		// outgoing scene and not against a half-initialized one.
		if ( (scene = (AbstractScene)sceneTable.get(name)) != null ) {
			// Finish any pending repaint before switching.
			getGameCanvas().serviceRepaints();
			
			// Let the previous scene leave.
			if (currentScene != null) currentScene.onSceneOut();
			
			// Reset the current scene and initiate transaction.
			currentScene = null;
			// currentScene stays null while onSceneIn runs, so paint, key events and the frame
			// task skip the scene until it is fully set up; if onSceneIn throws, no scene is left
			// active.
			scene.onSceneIn();
			currentScene = scene;

			return true;
		}
		else {
			return false;
		}
	}
	
	public static AbstractScene getCurrentScene() {
		return currentScene;
	}
		
	/**
	 * Non-positive rates are ignored. The period is whole milliseconds: 40 fps gives 1000/40 = 25
	 * ms, while 30 fps gives 33 ms, which is about 30.3 fps.
	 */
	public static void setDesiredFPS(int fps_desired) {
		if( fps_desired <= 0 )
		    return;
		desiredFps = fps_desired;
		// Reschedules only while auto rendering with automatic refresh is on; otherwise the rate
		// is just stored for the next start.
		if( autoRendering && autoWorldRefresh ) {
			// A TimerTask cannot be scheduled again once cancelled, so both the timer and the task
			// are replaced on every reschedule.
			frameTask.cancel();
			timer.cancel();
			timer = new Timer();
			frameTask = new FrameTask();
			// Fixed rate lets the timer run late frames in quick succession to keep the average
			// rate. Fixed delay measures each period from the previous run instead.
			if( refreshMode == MODE_FAVOR_FPS )
			    timer.scheduleAtFixedRate(frameTask,0,1000/desiredFps);
			else timer.schedule(frameTask,0,1000/desiredFps);
		}
	}
	
	/**
	 * Return the GameCanvas object associated with this SceneManager.
	 * @return The instance of the GameCanvas implementation
	 */
	public static GameCanvas getGameCanvas() {
		return instance;
	}

	/**
	 * Sets the mode in which the refresh is done in time. 
	 * There are two options with the 2 scheduling disciplines of timer tasks.
	 * MODE_FAVOR_FPS uses timer.scheduleAtFixedRate(), which keeps the frame rate fixed.
	 * MODE_FAVOR_SMOOTHNESS uses timer.schedule(), which keeps a fixed delay between frames.
	 *  
	 * @param mode The refresh-time co-ordination mode. 0 favors the FPS, 1 favors smoothness.
	 */
	public static void setWorldRefreshMode(int mode) {
		if( mode < 0 || mode > MODE_FAVOR_SMOOTHNESS )
			return;
		refreshMode = mode;
		// Reschedules at once with the new mode when rendering is already running.
		setDesiredFPS(desiredFps);
	}
	
	/**
	 * Restarts or starts for the first time the world-refresh cycle. Rendering of Canvas becomes active.<br>
	 * 
	 * @return Whether it actually started, or the process is already alive.
	 */
	public static boolean startAutoRendering() {
		if( !autoRendering ) {
			autoRendering = true;
			// The frame counter restarts, so with periodic GC on, the first tick collects.
			worldFramesRendered = 0;
			setDesiredFPS(desiredFps);
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Stops rendering of displayable objects.
	 */
	public static void stopAutoRendering() {
		// The frame timer stops with the flag; startAutoRendering schedules a new one.
		autoRendering = false;
		frameTask.cancel();
		timer.cancel();
	}
	
	/**
	 * Checks if the application has not received a terminateApplication() call.
	 * 
	 * @return <b>true</b> if the application is still active, <b>false</b> otherwise.
	 */
	public static boolean isAlive() {
		// terminateApplication stops auto rendering before it sets destroyed.
		return ( autoRendering | !destroyed );
	}
	
	public static void requestPrepareBeforeRepaint() {
		prepareRequested = true;
	}
	
	/**
	 * The actual method to paint on Canvas. See documentation for MIDP 2.0.
	 * 
	 * @param canvas The raw graphics handle.
	 */
	public final void paint(Graphics canvas) {
		// Everything is done exactly when the area is visible.
		if ( this.isShown() ) {
			if (currentScene != null) {
				// The prepare request is consumed once, right before the next repaint of a scene.
				if (prepareRequested) {
					if (currentScene != null) {
						currentScene.prepareBeforeRepaint();
						prepareRequested = false;
					}
				}
				// Do the scenes or repaint.
				currentScene.repaint(canvas);

				// Without the timer task nothing else keeps the statistics, so each paint counts
				// as one frame.
				if (!autoWorldRefresh) {
					updateFPS();// Regulate FPS, memory and garbage.
				}
				if (showFpsCounter) {
					// The previous colour is restored so the overlay does not change the colour
					// the scene starts with on the next paint.
					int oldColor = canvas.getColor();
					canvas.setColor(0x00FF0000);
					// freeMemory is in bytes; shifting by 10 gives KB, so 2,097,152 bytes shows as
					// 2048 KB.
					String fpsString = "FPS: " + fps + " MEM:" + (runtime.freeMemory() >> 10) + " KB";
					canvas.drawString(fpsString, 0, 0, Graphics.TOP | Graphics.LEFT);
					canvas.setColor(oldColor);
				}
			}
			else {
				// Without a scene, a placeholder screen is drawn over the whole canvas.
				canvas.setColor(ImageHelpers.getColor(255, 255, 255));
				canvas.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				canvas.setColor(ImageHelpers.getColor(0, 0, 0));
				canvas.drawString("J2ME ARMY KNIFE v1.0", getScreenWidth() / 2, (getScreenHeight() / 2) - 30, Graphics.HCENTER | Graphics.BASELINE);
				canvas.drawString("No scene loaded", getScreenWidth() / 2, (getScreenHeight() / 2) + 30, Graphics.HCENTER | Graphics.BASELINE);
			}
		}
	}

	/**
	 * If the world is not refreshed automatically, this method keeps the statistics instead.<br>
	 * The method will compute frames per second and run the periodic GC if enabled.<br>
	 */
	public static void updateFPS() {
		// Keeps the same bookkeeping as FrameTask for callers that drive frames themselves;
		// nothing is counted while no scene is set.
		if (currentScene != null) {
			// Compute FPS.
			if ( System.currentTimeMillis() - lastFpsTime > 1000) {
				// lastFpsTime starts at 0, so the first call closes a window at once and fps
				// becomes the frames counted so far.
				lastFpsTime = System.currentTimeMillis();
				fps = framesThisSecond;
				framesThisSecond = 0;
			}

			// Garbage the world every once in a while.
			if ( periodicGc && worldFramesRendered % gcRunInterval == 0 ) {
				// The modulus is taken before the increment below, so frame 0 also triggers a
				// collection.
				System.gc();
			}

			// Indicates another frame being drawn.
			worldFramesRendered++;
			framesThisSecond++;

		}
	}
	
	public static int getScreenWidth() {
		return instance.getWidth();
	}
	
	public static int getScreenHeight() {
		return instance.getHeight();
	}
	
	public static void repaintNow() {
		// serviceRepaints blocks until the queued paint has finished, so the caller resumes only
		// after the frame is drawn.
		instance.repaint();
		instance.serviceRepaints();
	}
	
	/**
	 * Get the code of the key pressed, in case the system doesn't support game actions.
	 * 
	 * @param keyCode The received <b>keyCode</b> argument of {@link Canvas#keyPressed(int) Canvas.keyPressed(int keyCode)}.
	 * @return A code that identifies which key was actually pressed.
	 */
	public static int getPressedKeyCode(int keyCode) {
		// The key code as received; Canvas.getKeyCode maps a game action, not a key code.
		return keyCode;
	}

	/**
	 * Get the game action from the key action occurred, if the system supports.
	 * 
	 * @param keyCode The received <b>keyCode</b> argument of {@link Canvas#keyPressed(int) Canvas.keyPressed(int keyCode)}.
	 * @return The semantic action of pressing such key, so it is an abstract representation of the north-key, or the right-key respective of the device.
	 */
	public static int getPressedKeyGameAction(int keyCode) {
		return instance.getGameAction(keyCode);
	}

	/**
	 * Get the plain string with the key used.
	 * 
	 * @param keyCode The received <b>keyCode</b> argument of {@link Canvas#keyPressed(int) Canvas.keyPressed(int keyCode)}.
	 * @return The canonical key label such as "0", "COMMAND-1"...
	 */
	public static String getPressedKeyName(int keyCode) {
		return instance.getKeyName(keyCode);
	}
	
	public static void showFPSCounter(boolean show) {
		showFpsCounter = show;
	}
	
	/**
	 * Unsets the current scene and the engine stops acting according to it. Painting and the
	 * update of actors stop for the scene once it has left.
	 */
	public static void leaveScene() {
		// onSceneOut runs before currentScene is cleared, so the scene is still reachable through
		// getCurrentScene during it.
		if( currentScene != null ) currentScene.onSceneOut();
		currentScene = null;
	}

	/**
	 * Set the garbage collector of the Java runtime to run periodically, every given number of frames.
	 * This doesn't guarantee a predictable application GC time.
	 * To set the run period of the GC, see {@linkplain #setGCRunInterval(int) setGCRunInterval}.
	 * 
	 * @param enabled Whether the GC should work periodically, or not called programmatically only.
	 */
	public static void usePeriodicGC(boolean enabled) {
		periodicGc = enabled;
	}

	public static Display getDisplay() {
		return display;
	}

	/**
	 * Sets the usage of automatic world refresh timer task to perform the world refresh and keep the canvas refreshing.
	 * 
	 * @param enabled Whether this type of regular operation should be or not done.
	 */
	public static void useAutomaticWorldRefresh(boolean enabled) {
		autoWorldRefresh = enabled;
		if( enabled ){
			// Restart the timer with the current frame rate.
			setDesiredFPS(desiredFps);
		}
		else {
			// Disable all regular activity on discrete time domain.
			frameTask.cancel();
			// Both are left cancelled but non-null. A later setDesiredFPS call with rendering on
			// replaces them.
			timer.cancel();
		}
	}
	
	/**
	 * @return The currently active scene.
	 * 
	 */
	static AbstractScene getActiveScene() {
		return currentScene;
	}

	/**
	 * @return ms at which the last FPS computation was done.
	 */
	static long getLastFpsTime() {
		return lastFpsTime;
	}

	/**
	 * Sets the last time that the FPS was computed.
	 * 
	 */
	static long setLastFpsTime( long lastFpsTime ) {
		SceneManager.lastFpsTime = lastFpsTime;
		return lastFpsTime;
	}
	
	/**
	 * Set the current FPS value.
	 * 
	 * @param fps The estimated FPS value.
	 */
	static int setFps(int fps) {
		SceneManager.fps = fps;
		return fps;
	}

	/**
	 * Returns the number of frames passed on this last second.
	 */
	static int getFramesThisSecond() {
		return framesThisSecond;
	}

	/**
	 * Sets the number of frames drawn in the last second to zero, so it resets the counter.
	 */
	static int resetFramesThisSecond() {
		SceneManager.framesThisSecond = 0;
		return 0;
	}
	
	/**
	 * Indicates if a general repaint should be forced on every tick of the engine. 
	 * 
	 * @return If repaint on tick should be included in the dispatching scheme.
	 */
	static boolean shouldRepaintOnTick() {
		return repaintOnTick;
	}
	
	/**
	 * Indicates if the garbage collector has to be run once in a while to free memory.
	 * 
	 * @return Whether it's performed or not a garbage collection.
	 */
	static boolean isPeriodicGc() {
		return periodicGc;
	}

	/**
	 * Returns the rate of frames at which the GC should act, only if {@link #usePeriodicGC(boolean) periodic garbage collection} is enabled.
	 * 
	 * @return The number of frames that pass, before running the GC.
	 */
	static int getGcRunInterval() {
		return gcRunInterval;
	}

	/**
	 * Pump up the number of frames rendered on this specific second.
	 */
	static int incrementFramesThisSecond() {
		// Returns the count before the increment.
		return framesThisSecond++;
	}

}
