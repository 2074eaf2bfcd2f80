package com.velrovel.zamae;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs a MIDlet in MicroEmulator inside the test's JVM and drives it through the device. */
public class MidletDriver {

	public static void start(String midletClass) {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclassloader", "system", midletClass});
	}

	/** What the MIDlet shows, null once it has ended. */
	public static Displayable current() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
	}

	/** The app's canvas once the engine has finished its start. */
	public static za_UI_app startApp() {
		start(za_UI_midlet.class.getName());
		waitFor("the default form", () -> current() instanceof za_UI_app && ((za_UI_app) current()).bFinishedInitialisation
				&& ((za_UI_app) current()).actualFormID > 0 && za_UI_api.iFocusedItemID > 0);
		settle();
		return (za_UI_app) current();
	}

	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				if (Boolean.TRUE.equals(condition.call())) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Displayable d = current();
		fail("timed out waiting for " + what + (d instanceof za_UI_app ? ", form " + ((za_UI_app) d).actualFormID
				+ " page " + ((za_UI_app) d).actualPage + " focus " + za_UI_api.iFocusedItemID : ""));
	}

	/** Everything queued on the event thread before has run. */
	public static void settle() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		CountDownLatch latch = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(latch::countDown);
		try {
			if (!latch.await(10, TimeUnit.SECONDS)) fail("event thread does not answer");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public interface Step { void run() throws Exception; }

	/** Runs a step on the event thread, where keys and paints run too, and waits for it. */
	public static void onEventThread(Step step) {
		final Throwable[] thrown = new Throwable[1];
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try {
				step.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		settle();
		if (thrown[0] != null) throw new AssertionError(thrown[0]);
	}

	/** Shows a form with the focus on one of its buttons, as a start for a test. */
	public static void show(za_UI_app app, int formID, int focusID) {
		idle();
		if (app.actualFormID != formID) {
			onEventThread(() -> app.gotoForm(formID));
			waitFor("form " + formID, () -> app.actualFormID == formID && app.bFormIsAllDrawn);
		}
		idle();
		onEventThread(() -> app.ZA_UI_Api_Action_SetFocusOnThisElementID(focusID));
		waitFor("focus on " + focusID, () -> za_UI_api.iFocusedItemID == focusID);
	}

	/** FIRE on the focused element, then waits for the form it leads to. */
	public static void fireAndWait(za_UI_app app, int formID) {
		press(ButtonName.SELECT);
		waitFor("form " + formID, () -> app.actualFormID == formID && app.bFormIsAllDrawn);
		idle();
	}

	/** From the home form, FIRE on one of its buttons and wait for the form it leads to. */
	public static void visit(za_UI_app app, int homeButton, int formID) {
		show(app, 1000, homeButton);
		fireAndWait(app, formID);
	}

	/** Presses and releases a device button, the way the window's keys do. */
	public static void press(ButtonName name) {
		idle();
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		J2SEButton b = J2SEDeviceButtonsHelper.getButton(name);
		im.buttonPressed(b, '\0');
		settle();
		im.buttonReleased(b, '\0');
		settle();
	}

	/** Taps a point of the screen: a press and a release, whose handling goes on on its own thread. */
	public static void tap(int x, int y) {
		idle();
		onEventThread(() -> {
			MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
			MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
		});
	}

	/**
	 * The engine drops keys and taps while its task thread runs, while a key or tap is handled and
	 * while a tap's release thread lives: wait for them to finish.
	 */
	public static void idle() {
		if (current() instanceof za_UI_app) {
			za_UI_app app = (za_UI_app) current();
			// a form just shown takes its default focus with its first drawing
			waitFor("the engine to be idle", () -> !app.bThreadEngineIsRunning && !app.bAnimationQueueInProgress
					&& !(Boolean) field(app, "bSetDefaultFocus") && !(Boolean) field(app, "bProcessingKeyPressed")
					&& !isAlive((Thread) field(app, "threadPointerReleased")));
		}
		settle();
	}

	public static boolean isAlive(Thread thread) {
		return thread != null && thread.isAlive();
	}

	/** A private field of the engine, for what only the screen shows otherwise. */
	public static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = za_UI_api.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static BufferedImage screen() {
		return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
	}
}
