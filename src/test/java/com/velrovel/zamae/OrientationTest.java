package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Turning the screen with the buttons of form 15000 and with messages. */
public class OrientationTest {

	static final int FOCUSED = 0x3060C0;
	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
		MidletDriver.visit(app, 1022, 15000);
	}

	static int orientation() {
		return (Integer) MidletDriver.field(app, "iOrientation");
	}

	static int rgb(int x, int y) {
		return MidletDriver.screen().getRGB(x, y) & 0xFFFFFF;
	}

	static void turnWith(int button, int orientation) {
		MidletDriver.show(app, 15000, button);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("orientation " + orientation, () -> orientation() == orientation);
		MidletDriver.idle();
	}

	static void message(String text) {
		MidletDriver.onEventThread(() -> {
			// on focus (2): not an event that showing the form processes again
			ObjectMessenger.addMessageToInbox(15000, 901, 0, 901, 2, text, 2, 1);
			ObjectMessenger.processMessagesOnEvent(2, 15000, 901, -1);
		});
		MidletDriver.idle();
	}

	@Test
	public void aTurnedFormIsDrawnTurnedAndTurnsBack() {
		MidletDriver.show(app, 15000, 15001);
		MidletDriver.waitFor("the first button focused on top", () -> rgb(100, 10) == FOCUSED);
		turnWith(15001, 90);
		// the first button, focused, is now the column on the right
		MidletDriver.waitFor("the turned drawing", () -> rgb(168, 110) == FOCUSED && rgb(100, 10) != FOCUSED);
		turnWith(15002, 0);
		MidletDriver.show(app, 15000, 15001);
		MidletDriver.waitFor("the drawing turned back", () -> rgb(100, 10) == FOCUSED);
	}

	@Test
	public void keysAndTapsFollowTheTurn() {
		turnWith(15004, 180);
		// one key draws the whole turned form: 15001, whose focus stays, has its top border at the bottom
		MidletDriver.press(ButtonName.DOWN);
		MidletDriver.idle();
		int top = ProsciuttoForm.ivectActualFormItems[ProsciuttoForm.ZA_UI_Api_GetButtonIndex(15001, app.actualForm) + 7];
		MidletDriver.waitFor("15001 drawn turned", () -> rgb(88, app.iScreenHeight - 1 - top) == 0x000080);
		MidletDriver.show(app, 15000, 15001);
		// upside down: the second button is drawn above the first
		MidletDriver.press(ButtonName.UP);
		MidletDriver.waitFor("focus on 15002", () -> za_UI_api.iFocusedItemID == 15002);
		int i = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(15005, app.actualForm);
		int y = app.iScreenHeight - 1 - (ProsciuttoForm.ivectActualFormItems[i + 7] + ProsciuttoForm.ivectActualFormItems[i + 11] / 2);
		MidletDriver.tap(88, y);
		MidletDriver.waitFor("focus on 15005", () -> za_UI_api.iFocusedItemID == 15005);
		turnWith(15002, 0);
	}

	@Test
	public void orientationMessagesMeasureTheTurnedScreen() {
		message("768&|90");
		assertEquals(220, app.iScreenWidth);
		assertEquals(176, app.iScreenHeight);
		message("769&|0");
		MidletDriver.waitFor("orientation 0", () -> orientation() == 0 && app.iScreenWidth == 176);
		message("770&|0");
		MidletDriver.waitFor("orientation 90", () -> orientation() == 90 && app.iScreenWidth == 220);
		message("769&|0");
		MidletDriver.waitFor("orientation 0", () -> orientation() == 0 && app.iScreenWidth == 176);
	}
}
