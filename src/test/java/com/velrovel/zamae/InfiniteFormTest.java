package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class InfiniteFormTest {

	@Test
	public void anInfiniteFormScrollsToItsLastRow() {
		za_UI_app app = MidletDriver.startApp();
		MidletDriver.visit(app, 1018, 10000);
		int focused = MidletDriver.screen().getRGB(165, 8);
		for (int row = 10002; row <= 10014; row++) {
			MidletDriver.press(ButtonName.DOWN);
			final int focus = row;
			MidletDriver.waitFor("row " + row, () -> za_UI_api.iFocusedItemID == focus && app.bFormIsAllDrawn);
		}
		assertEquals(0, app.actualPage);
		MidletDriver.idle();
		// the form moved up: its last row is drawn focused above the template, a plain row on top
		assertEquals(focused, MidletDriver.screen().getRGB(165, 140));
		assertEquals(0xFFFFFFFF, MidletDriver.screen().getRGB(165, 8));
	}
}
