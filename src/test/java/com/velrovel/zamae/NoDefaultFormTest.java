package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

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
				app.startUI(Display.getDisplay(this));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		protected void pauseApp() { }
		protected void destroyApp(boolean unconditional) { }
	}

	@Test
	public void aModelWithoutDefaultFormOpensItsForm() {
		MidletDriver.start(NoDefaultFormMidlet.class.getName());
		MidletDriver.waitFor("a form", () -> MidletDriver.current() instanceof za_UI_app
				&& ((za_UI_app) MidletDriver.current()).bFinishedInitialisation && za_UI_api.iFocusedItemID > 0);
		za_UI_app app = (za_UI_app) MidletDriver.current();
		assertEquals(0, app.actualForm);
		assertEquals(5001, za_UI_api.iFocusedItemID);
	}
}
