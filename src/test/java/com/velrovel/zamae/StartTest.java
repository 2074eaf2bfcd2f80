package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class StartTest {

	@Test
	public void fireGoesToTheFormOfTheFocusedButtonAndGobackReturns() {
		za_UI_app app = MidletDriver.startApp();
		assertEquals(1000, app.actualFormID);
		assertEquals(1001, za_UI_api.iFocusedItemID);

		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("form 2000", () -> app.actualFormID == 2000 && za_UI_api.iFocusedItemID == 2001);

		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("form 1000", () -> app.actualFormID == 1000 && za_UI_api.iFocusedItemID == 1001);
	}
}
