/*
 * Runs form 12000's status, warning, onerror, open_url, language and exit buttons on one shared
 * app. start captures the initializing text and the final status before any test runs, since later
 * language changes replace those texts. Methods run in name order, so zExitEndsTheMidlet, which
 * ends the MIDlet, runs last.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/** The status box, warnings, onerror, open_url and the languages of form 12000; exit is last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusErrorsTest {

	static za_UI_app app;
	static String initializing, status;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
		initializing = app.strInternalUserMessage_Initializing;
		// strStatus is read through MidletDriver.field; the start is over when it ends with the
		// finished message.
		MidletDriver.waitFor("the end of the start", () -> ((String) MidletDriver.field(app, "strStatus")).endsWith(app.strInternalUserMessage_Finished));
		status = (String) MidletDriver.field(app, "strStatus");
		MidletDriver.visit(app, 1020, 12000);
	}

	static void fire(int button) {
		MidletDriver.show(app, 12000, button);
		MidletDriver.press(ButtonName.SELECT);
	}

	@Test
	public void theStatusBoxCountsTheModelsStepsToTheEnd() {
		assertEquals("100% " + app.strInternalUserMessage_Finished, status);
	}

	@Test
	public void aMissingFormShowsAWarningAndAKeyRunsOnerror() {
		fire(12003);
		MidletDriver.waitFor("the warning", () -> app.bErrorRaisedToUI);
		assertEquals(app.strInternalUserMessage_ElemNotFound, MidletDriver.field(app, "strWarning"));
		// KEY_NUM1 dismisses the warning and runs onerror, which opens 1000; the test then returns
		// to 12000 for the tests that follow.
		MidletDriver.press(ButtonName.KEY_NUM1);
		MidletDriver.waitFor("onerror's form 1000", () -> !app.bErrorRaisedToUI && app.actualFormID == 1000);
		MidletDriver.visit(app, 1020, 12000);
	}

	@Test
	public void setLanguageSwitchesTheEnginesTexts() {
		assertEquals("Initializing...", initializing);
		fire(12005);
		MidletDriver.waitFor("Spanish", () -> "Inicializando...".equals(app.strInternalUserMessage_Initializing));
		assertEquals("No se encuentra elemento", app.strInternalUserMessage_ElemNotFound);
		fire(12006);
		MidletDriver.waitFor("Portuguese", () -> app.defaultLanguage == 2);
		// English is set last so the later tests find the English texts.
		fire(12004);
		MidletDriver.waitFor("English", () -> "Element not found".equals(app.strInternalUserMessage_ElemNotFound));
	}

	@Test
	public void openEndedStepsCountToAHundred() {
		MidletDriver.onEventThread(() -> {
			app.ZA_UI_Api_Status_RestartCompleteness();
			app.ZA_UI_Api_Status_SetCompletenessSteps(0);
			// With 0 steps set, each advance counts one percent: two advances give "2%", followed
			// by the info text.
			app.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
			app.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
			app.ZA_UI_Api_Status_SetInfo("open");
		});
		try {
			assertEquals("2% open", MidletDriver.field(app, "strStatus"));
		} finally {
			// Restarted in finally so a failed assertion does not leave the count for later tests.
			MidletDriver.onEventThread(() -> app.ZA_UI_Api_Status_RestartCompleteness());
		}
	}

	@Test
	public void openUrlHandsTheAddressToThePlatformAndStays() {
		fire(12002);
		MidletDriver.idle();
		// No warning and still form 12000: open_url leaves the app where it was.
		assertFalse(app.bErrorRaisedToUI);
		assertEquals(12000, app.actualFormID);
	}

	@Test
	public void zExitEndsTheMidlet() {
		MidletDriver.show(app, 12000, 12001);
		MidletDriver.idle();
		// no settling after it: the MIDlet's display serves no more calls
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		im.buttonPressed(J2SEDeviceButtonsHelper.getButton(ButtonName.SELECT), '\0');
		im.buttonReleased(J2SEDeviceButtonsHelper.getButton(ButtonName.SELECT), '\0');
		MidletDriver.waitFor("the MIDlet to end", () -> !(MidletDriver.current() instanceof za_UI_app));
	}
}
