/*
 * Visits forms 5000 to 8000 from form 1000 and checks what their timers do: the form they open,
 * the button they focus or the default form they set. A stopped timer must change nothing during a
 * fixed sleep.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** The form timers of forms 5000 to 8000. */
public class TimerTest {

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
	}

	static void waitForForm(int formID) {
		MidletDriver.waitFor("form " + formID, () -> app.actualFormID == formID && app.bFormIsAllDrawn);
		MidletDriver.idle();
	}

	@Test
	public void aOnceTimerOnShowFiresOnEveryVisit() {
		for (int i = 0; i < 2; i++) {
			MidletDriver.visit(app, 1013, 5000);
			// Twice, to show the once timer runs again on the next visit.
			waitForForm(2000);
		}
	}

	@Test
	public void aForeverTimerOnShowRepeatsAndStopsWhenTheFormIsLeft() throws Exception {
		for (int i = 0; i < 2; i++) {
			MidletDriver.visit(app, 1014, 6000);
			for (int j = 0; j < 2; j++) {
				MidletDriver.show(app, 6000, 6001);
				// Each pass focuses 6001 again, so a second move to 6002 shows the timer repeats.
				MidletDriver.waitFor("the timer's focus", () -> za_UI_api.iFocusedItemID == 6002);
			}
			MidletDriver.show(app, 1000, 1014);
			// Back on form 1000, two seconds with no change show the timer stopped.
			Thread.sleep(2000);
			assertEquals(1000, app.actualFormID);
		}
	}

	@Test
	public void triggerTimerStartsATimer() {
		MidletDriver.visit(app, 1014, 6000);
		MidletDriver.show(app, 6000, 6003);
		MidletDriver.press(ButtonName.SELECT);
		waitForForm(3000);
	}

	@Test
	public void anOnHideTimerOnceAndNeverAgainFiresOnTheFirstLeaveOnly() throws Exception {
		MidletDriver.visit(app, 1015, 7000);
		MidletDriver.press(ButtonName.SELECT);
		waitForForm(3000);

		MidletDriver.visit(app, 1015, 7000);
		MidletDriver.fireAndWait(app, 1000);
		Thread.sleep(1000);
		assertEquals(1000, app.actualFormID);
	}

	@Test
	public void anOnHideForeverTimerCanBeStartedAgain() {
		for (int i = 0; i < 2; i++) {
			MidletDriver.onEventThread(() -> app.ZA_UI_Api_GenericAction_SetDefaultForm(3000));
			MidletDriver.visit(app, 1016, 8000);
			MidletDriver.fireAndWait(app, 1000);
			// The timer sets the default form back to 1000, and the second pass shows it can start
			// again.
			MidletDriver.waitFor("the timer's default form", () -> ProsciuttoForm.defaultFormID == 1000);
		}
	}
}
