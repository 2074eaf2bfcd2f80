package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class StartTest {

	@Test
	public void fireGoesToTheFocusedButtonsFormAndGobackReturnsThroughEveryLevel() {
		za_UI_app app = MidletDriver.startApp();
		assertEquals(1000, app.actualFormID);
		assertEquals(1001, za_UI_api.iFocusedItemID);

		MidletDriver.fireAndWait(app, 2000);
		MidletDriver.press(ButtonName.DOWN);
		MidletDriver.fireAndWait(app, 3000);
		// back: the link to form 1000 stands in the first slot of the fresh inbox
		MidletDriver.show(app, 3000, 3001);
		MidletDriver.fireAndWait(app, 2000);
		MidletDriver.show(app, 2000, 2001);
		MidletDriver.fireAndWait(app, 1000);
	}
}
