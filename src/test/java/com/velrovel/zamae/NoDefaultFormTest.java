/*
 * Starts its own MIDlet on a model that names no default form. It checks the first form that
 * opens, that keys still work after an onerror the engine cannot run, and that 9 then ends the
 * MIDlet. Methods run in name order, so zNineExitsOnceAnErrorWasShown, which ends the MIDlet,
 * comes last.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/** A model with no default form and an onerror the engine cannot run; 9 exits last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoDefaultFormTest {

	/** Starts the canvas as za_UI_midlet does, with a model that names no default form. */
	public static class NoDefaultFormMidlet extends MIDlet {
		protected void startApp() {
			za_UI_app app = new za_UI_app();
			app.setNotificationListener(this);
			app.za_UI_api_Initialize(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			app.setXMLModelFilename("/nodefault.xml");
			app.setZAUIAPIFullScreenMode(true);
			app.useThreadedStarter(true);
			try {
				// This startApp declares no checked exception, so a failure of startUI is rethrown
				// unchecked.
				app.startUI(Display.getDisplay(this));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		protected void pauseApp() { }
		protected void destroyApp(boolean unconditional) { }
	}

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		MidletDriver.start(NoDefaultFormMidlet.class.getName());
		// Ready once the current displayable is the canvas, initialisation has finished and a
		// positive item ID is focused.
		MidletDriver.waitFor("a form", () -> MidletDriver.current() instanceof za_UI_app
				&& ((za_UI_app) MidletDriver.current()).bFinishedInitialisation && za_UI_api.iFocusedItemID > 0);
		app = (za_UI_app) MidletDriver.current();
	}

	@Test
	public void aModelWithoutDefaultFormOpensItsForm() {
		// actualForm is an index: 0 is the model's first form, opened in place of a default, with
		// 5001 focused.
		assertEquals(0, app.actualForm);
		assertEquals(5001, za_UI_api.iFocusedItemID);
	}

	@Test
	public void anOnerrorTheEngineCannotRunStillLetsTheKeysWork() {
		MidletDriver.show(app, 5000, 5003);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("the warning", () -> app.bErrorRaisedToUI);
		// The first SELECT dismisses the warning; UP from 5003 then reaching 5002 shows that keys
		// are still handled.
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.press(ButtonName.UP);
		MidletDriver.waitFor("focus on 5002", () -> za_UI_api.iFocusedItemID == 5002);
	}

	@Test
	public void zNineExitsOnceAnErrorWasShown() {
		MidletDriver.show(app, 5000, 5003);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("the warning", () -> app.bErrorRaisedToUI);
		MidletDriver.idle();
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// The 9 key goes straight to the emulator's input method, and nothing waits on the display
		// after it, since the key is meant to end the MIDlet.
		im.buttonPressed(J2SEDeviceButtonsHelper.getButton(ButtonName.KEY_NUM9), '\0');
		im.buttonReleased(J2SEDeviceButtonsHelper.getButton(ButtonName.KEY_NUM9), '\0');
		MidletDriver.waitFor("the MIDlet to end", () -> !(MidletDriver.current() instanceof za_UI_app));
	}
}
