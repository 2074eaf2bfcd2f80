/*
 * Checks soft keys, taps and drags on one shared app, following each action with a wait for the
 * form, focus or scroll state it should bring. waitForForm also requires that no error is raised,
 * so an action that lands on a warning fails the wait instead of passing it.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

/** The soft keys of softkey_map, and taps on buttons and template buttons. */
public class SoftkeyTouchTest {

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
	}

	static void waitForForm(int formID) {
		MidletDriver.waitFor("form " + formID, () -> app.actualFormID == formID && app.bFormIsAllDrawn && !app.bErrorRaisedToUI);
		MidletDriver.idle();
	}

	@Test
	public void softKeysRunTheirTemplateButtonAndLeaveTheKeysOnTheForm() {
		MidletDriver.show(app, 1000, 1002);
		// From form 1000 with 1002 focused, SOFT2 opens 2000 and SOFT1 returns; focus must come
		// back to 1002 on the form, not on the template, and DOWN must still work there.
		MidletDriver.press(ButtonName.SOFT2);
		waitForForm(2000);
		MidletDriver.press(ButtonName.SOFT1);
		waitForForm(1000);
		MidletDriver.waitFor("the focus back on 1002", () -> za_UI_api.iFocusedItemID == 1002);
		assertFalse(app.bFocusOnTemplate);
		MidletDriver.press(ButtonName.DOWN);
		MidletDriver.waitFor("focus on 1003", () -> za_UI_api.iFocusedItemID == 1003);
	}

	@Test
	public void aTapFocusesAndActivatesButtonsAndTemplateButtons() {
		MidletDriver.show(app, 1000, 1002);
		MidletDriver.tap(80, 10);
		waitForForm(2000);
		// Home, a template button
		MidletDriver.tap(80, 187);
		waitForForm(1000);
		// a template button that takes no focus runs through the soft key map
		MidletDriver.tap(80, 209);
		waitForForm(2000);
	}

	@Test
	public void quickTapsLeaveTheEventThreadAlive() {
		MidletDriver.show(app, 1000, 1001);
		List<Thread> releases = new ArrayList<Thread>();
		// All 300 press and release pairs run in one event-thread call, and threadPointerReleased
		// is read after each release, so each thread object left in it is collected.
		MidletDriver.onEventThread(() -> {
			for (int i = 0; i < 300; i++) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(80, 140);
				MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(80, 140);
				releases.add((Thread) MidletDriver.field(app, "threadPointerReleased"));
			}
		});
		MidletDriver.waitFor("every tap handled", () -> releases.stream().noneMatch(MidletDriver::isAlive));
		MidletDriver.show(app, 1000, 1001);
		// DOWN still moving the focus shows the event thread survived the burst.
		MidletDriver.press(ButtonName.DOWN);
		MidletDriver.waitFor("focus on 1002", () -> za_UI_api.iFocusedItemID == 1002);
	}

	static void drag(int x, int y1, int y2) {
		MidletDriver.idle();
		MidletDriver.onEventThread(() -> {
			MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y1);
			for (int k = 1; k <= 4; k++) {
				// Four evenly spaced steps: from 20 to 140 they fall at 50, 80, 110 and 140.
				MIDletBridge.getMIDletAccess().getDisplayAccess().pointerDragged(x, y1 + (y2 - y1) * k / 4);
			}
			MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y2);
		});
	}

	@Test
	public void aDragMovesTheScrollbarAndTheLinesOfWrappedText() {
		MidletDriver.visit(app, 1017, 9000);
		MidletDriver.show(app, 9000, 9001);
		// A drag down at x 172 must move the focus below 9003.
		drag(172, 20, 140);
		MidletDriver.waitFor("focus further down", () -> za_UI_api.iFocusedItemID > 9003);

		MidletDriver.show(app, 9000, 9003);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("scroll mode", () -> ProsciuttoButton.bWrapperScrollModeOn);
		// The wrapped line before the drag; a 10-pixel drag upward must change it.
		int line = ProsciuttoButton.iActualButtonWrapperLine;
		drag(80, 60, 50);
		MidletDriver.waitFor("another line", () -> ProsciuttoButton.iActualButtonWrapperLine != line);
		MidletDriver.press(ButtonName.SELECT);
	}

	@Test
	public void aTapDismissesAnError() {
		MidletDriver.show(app, 1000, 1011);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("the warning", () -> app.bErrorRaisedToUI);
		// The tap dismisses the warning, and form 1000 must come back with no error raised.
		MidletDriver.tap(80, 100);
		waitForForm(1000);
	}
}
