/*
 * Drives one shared app through forms 1000, 2000 and 3000 with key presses and direct API calls,
 * then checks the focused ID, the current form and the inbox. Each test first sets its form and
 * focus with MidletDriver.show or visit, so it does not depend on where an earlier test left the
 * app. Every check that follows a key press polls with waitFor.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Focus, go to, go back and the form actions of model.xml's forms 1000, 2000 and 3000. */
public class NavigationTest {

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
	}

	static void pressAndExpectFocus(ButtonName key, int focusID) {
		MidletDriver.press(key);
		// The press is handled off the test thread, so the static focused ID is polled rather than
		// asserted at once.
		MidletDriver.waitFor("focus on " + focusID, () -> za_UI_api.iFocusedItemID == focusID);
	}

	static String text(int formID, int buttonID) {
		int form = ProsciuttoForm.ZA_UI_Api_GetFormIndex(formID);
		// Finds the form's index, then the button's start in that form's ivectForms row, and reads
		// the int 18 slots further on as an AppString key.
		return AppString.getAppString(ProsciuttoForm.ivectForms[form][ProsciuttoForm.ZA_UI_Api_GetButtonIndex(buttonID, form) + 18]);
	}

	@Test
	public void focusMovesWithArrowsAndKeypadOntoTheTemplateAndTheNextPage() {
		MidletDriver.show(app, 1000, 1001);
		pressAndExpectFocus(ButtonName.DOWN, 1002);
		pressAndExpectFocus(ButtonName.KEY_NUM8, 1003);
		pressAndExpectFocus(ButtonName.KEY_NUM2, 1002);
		pressAndExpectFocus(ButtonName.UP, 1001);

		// the last button of the first page, then the last one of the form
		MidletDriver.show(app, 1000, 1007);
		pressAndExpectFocus(ButtonName.DOWN, 1008);
		assertEquals(1, app.actualPage);
		// The slot one past getLastButtonForActualForm's index holds the last button's ID, so the
		// next DOWN has no form button left and reaches template item 90001.
		MidletDriver.show(app, 1000, ProsciuttoForm.ivectActualFormItems[ProsciuttoForm.getLastButtonForActualForm() + 1]);
		pressAndExpectFocus(ButtonName.DOWN, 90001);
		assertTrue(app.bFocusOnTemplate);
		pressAndExpectFocus(ButtonName.DOWN, 90002);
	}

	@Test
	public void gobackWithTwoGoesBackTwoForms() {
		MidletDriver.visit(app, 1001, 2000);
		MidletDriver.show(app, 2000, 2002);
		MidletDriver.fireAndWait(app, 3000);
		MidletDriver.show(app, 3000, 3002);
		MidletDriver.fireAndWait(app, 1000);
	}

	@Test
	public void reachingTheDefaultFormClearsTheBackLinks() {
		MidletDriver.visit(app, 1001, 2000);
		MidletDriver.show(app, 2000, 2002);
		MidletDriver.fireAndWait(app, 3000);
		// Two forward steps leave a type 901 message with text "7" in the inbox; the same search
		// gives -1 once form 1000 is reached.
		assertTrue(ObjectMessenger.getMessageIndexFromInboxWhere(-1, 901, -1, -1, -1, "7", 1, 1, -1, false, false) > -1);
		MidletDriver.show(app, 3000, 3003);
		MidletDriver.fireAndWait(app, 1000);
		assertEquals(-1, ObjectMessenger.getMessageIndexFromInboxWhere(-1, 901, -1, -1, -1, "7", 1, 1, -1, false, false));
	}

	@Test
	public void gotoAbsoluteAndDropdownOpenTheirForm() {
		MidletDriver.visit(app, 1002, 3000);

		MidletDriver.show(app, 1000, 1003);
		int buttonY = ProsciuttoForm.ivectActualFormItems[ProsciuttoForm.ZA_UI_Api_GetButtonIndex(1003, app.actualForm) + 7];
		MidletDriver.fireAndWait(app, 3000);
		assertTrue(buttonY > 0);
		// Slot 7 of button 1003 is read before the goto; slot 7 of the new form's table, its first
		// item, must then hold the same value.
		assertEquals(buttonY, ProsciuttoForm.ivectActualFormItems[7]);
	}

	@Test
	public void changeStateActionsShowTheirForm() {
		MidletDriver.visit(app, 1009, 2000);
		assertEquals("Show me on form two", text(2000, 2003));

		MidletDriver.visit(app, 1010, 2000);
	}

	@Test
	public void setDefaultFormRepaintRethinkAndSetFocus() {
		MidletDriver.show(app, 1000, 1004);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("default form 2000", () -> ProsciuttoForm.defaultFormID == 2000);
		// Puts the default back to 1000 for the tests that follow.
		MidletDriver.onEventThread(() -> app.ZA_UI_Api_GenericAction_SetDefaultForm(1000));

		MidletDriver.show(app, 1000, 1005);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("focus on 1002", () -> za_UI_api.iFocusedItemID == 1002);

		// on another form, which opens with that element focused
		MidletDriver.onEventThread(() -> app.ZA_UI_Api_Action_SetFocusOnThisElementID(2002));
		MidletDriver.waitFor("form 2000", () -> app.actualFormID == 2000 && app.bFormIsAllDrawn);
		MidletDriver.idle();
		assertEquals(2002, za_UI_api.iFocusedItemID);

		MidletDriver.show(app, 1000, 1006);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("focus on the template's 90002", () -> za_UI_api.iFocusedItemID == 90002 && app.bFocusOnTemplate);

		for (int button : new int[] {1007, 1008}) {
			MidletDriver.show(app, 1000, button);
			MidletDriver.press(ButtonName.SELECT);
			MidletDriver.waitFor("form 1000 drawn", () -> app.actualFormID == 1000 && app.bFormIsAllDrawn && !app.bErrorRaisedToUI);
			// Form 1000 is redrawn with the pressed button still focused, so UP reaches 1006, then
			// 1007.
			pressAndExpectFocus(ButtonName.UP, button - 1);
		}
	}

	@Test
	public void aGotoOnTheServerReportsNotFoundAndAKeyReturnsToTheForm() {
		// Twice, so the warning also comes after an earlier one was dismissed.
		for (int i = 0; i < 2; i++) {
			MidletDriver.show(app, 1000, 1011);
			MidletDriver.press(ButtonName.SELECT);
			MidletDriver.waitFor("the warning", () -> app.bErrorRaisedToUI);
			MidletDriver.press(ButtonName.SELECT);
			MidletDriver.waitFor("form 1000 again", () -> !app.bErrorRaisedToUI && app.actualFormID == 1000 && app.bFormIsAllDrawn);
		}
	}
}
