/*
 * Tests the editable buttons of form 4000 through the emulated device. open focuses a button,
 * fires it and waits for the engine's TextBox_e. type feeds characters through the input method.
 * closeWith presses a soft key and waits until the form is back and idle. The button's text is
 * then read back from the form's item vector. In these tests SOFT2 writes the typed text into the
 * button and SOFT1 leaves the old text.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/** The editable buttons of form 4000. */
public class EditTest {

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
	}

	/**
	 * Returns the box only after it has become the current displayable, so the caller can read its
	 * string and constraints straight away.
	 */
	static TextBox_e open(int buttonID) {
		MidletDriver.show(app, 4000, buttonID);
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("the text box", () -> MidletDriver.current() instanceof TextBox_e);
		return (TextBox_e) MidletDriver.current();
	}

	static void type(String text) {
		// Each character is sent as the KEY_NUM1 button carrying that character. settle after each
		// one waits until the event thread has handled it before the next is sent.
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		J2SEButton key = J2SEDeviceButtonsHelper.getButton(ButtonName.KEY_NUM1);
		for (char c : text.toCharArray()) {
			im.buttonPressed(key, c);
			im.buttonReleased(key, c);
			MidletDriver.settle();
		}
	}

	static void closeWith(ButtonName softKey) {
		MidletDriver.press(softKey);
		// Waits both for the canvas to be current and shown and then for the engine to be idle, so
		// a following show or read sees the written text.
		MidletDriver.waitFor("the form again", () -> MidletDriver.current() == app && app.isShown());
		MidletDriver.idle();
	}

	static String text(int buttonID) {
		// Slot 18 of a button's entry holds the index of its text in AppString.
		return AppString.getAppString(ProsciuttoForm.ivectActualFormItems[ProsciuttoForm.ZA_UI_Api_GetButtonIndex(buttonID, app.actualForm) + 18]);
	}

	@Test
	public void okWritesTheTypedTextIntoTheButton() {
		TextBox_e box = open(4001);
		assertEquals("Any text", box.getString());
		assertEquals(12, box.getMaxSize());
		type("ZZ");
		closeWith(ButtonName.SOFT2);
		assertEquals("Any textZZ", text(4001));
	}

	@Test
	public void cancelKeepsTheOldText() {
		TextBox_e box = open(4004);
		assertEquals(TextField.PASSWORD, box.getConstraints());
		type("x");
		closeWith(ButtonName.SOFT1);
		assertEquals("secret", text(4004));
	}

	@Test
	public void aNumericBoxTakesDigitsOnly() {
		TextBox_e box = open(4002);
		assertEquals(TextField.NUMERIC, box.getConstraints());
		// The numeric box refuses the 'a', so only the 7 is appended to the existing 12345.
		type("a7");
		closeWith(ButtonName.SOFT2);
		assertEquals("123457", text(4002));
	}

	@Test
	public void theMaskSetsKindAndLengthsAndAButtonWithoutMaskGetsEight() {
		TextBox_e box = open(4003);
		assertEquals(TextField.EMAILADDR, box.getConstraints());
		assertEquals(24, box.getMaxSize());
		closeWith(ButtonName.SOFT1);

		// Button 4005 has no mask, so its box gets the maximum size of 8.
		box = open(4005);
		assertEquals(8, box.getMaxSize());
		closeWith(ButtonName.SOFT1);

		int button = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(4001, app.actualForm);
		assertEquals(2, ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ProsciuttoForm.ivectActualFormItems, button, 0));
	}

	@Test
	public void aNewTextTakesAFreeSlotAndNotOneSetBeforeIt() {
		// Finds the first index with no string and sets it directly. addAppString must then choose
		// another slot rather than overwrite it.
		int free = 0;
		while (AppString.getAppString(free) != null) free++;
		AppString.setAppString(free, "set");
		int added = AppString.addAppString("added");
		assertEquals("set", AppString.getAppString(free));
		assertEquals("added", AppString.getAppString(added));
	}

	@Test
	public void aPasswordFieldWhoseTextIsGoneIsDrawn() {
		MidletDriver.show(app, 4000, 4001);
		int password = ProsciuttoForm.ivectActualFormItems[ProsciuttoForm.ZA_UI_Api_GetButtonIndex(4004, app.actualForm) + 18];
		// Clearing the password's string leaves the field with no text to draw. Any throwable from
		// the repaint comes back from onEventThread as an AssertionError. The finally block
		// restores "secret" for the other tests.
		AppString.setAppString(password, null);
		try {
			MidletDriver.show(app, 4000, 4004);
			MidletDriver.idle();
			MidletDriver.onEventThread(() -> { app.repaint(); app.serviceRepaints(); });
		} finally {
			AppString.setAppString(password, "secret");
		}
	}
}
