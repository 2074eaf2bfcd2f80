package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** The effects of form 16000 and its buttons, sampled from the screen while they run. */
public class VisualEffectsTest {

	static final int FOCUSED = 0x3060C0;
	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
	}

	/** The colours at a point while an effect runs, until it and the engine are done. */
	static Set<Integer> framesUntilDone(int x, int y) throws InterruptedException {
		Set<Integer> colours = new HashSet<Integer>();
		MidletDriver.waitFor("the effect", () -> app.bDoingVisualFX);
		long end = System.currentTimeMillis() + 10000;
		while (app.bDoingVisualFX && System.currentTimeMillis() < end) {
			colours.add(MidletDriver.screen().getRGB(x, y) & 0xFFFFFF);
			Thread.sleep(5);
		}
		MidletDriver.idle();
		return colours;
	}

	@Test
	public void aFormFadesInOnShowAndOutOnHide() throws Exception {
		MidletDriver.show(app, 1000, 1023);
		MidletDriver.press(ButtonName.SELECT);
		assertTrue(framesUntilDone(100, 150).size() > 2);
		MidletDriver.waitFor("form 16000 drawn", () -> app.actualFormID == 16000 && (MidletDriver.screen().getRGB(100, 10) & 0xFFFFFF) == FOCUSED);
		MidletDriver.press(ButtonName.DOWN);
		MidletDriver.waitFor("focus on 16002", () -> za_UI_api.iFocusedItemID == 16002);

		MidletDriver.show(app, 16000, 16001);
		MidletDriver.press(ButtonName.SELECT);
		assertTrue(framesUntilDone(100, 150).size() > 2);
		MidletDriver.waitFor("form 1000 drawn", () -> app.actualFormID == 1000 && app.bFormIsAllDrawn);
		assertEquals(0xFFFFFF, MidletDriver.screen().getRGB(100, 150) & 0xFFFFFF);
	}

	@Test
	public void buttonsRunTheirFocusEffectsAndTheKeysWorkAfter() throws Exception {
		MidletDriver.visit(app, 1023, 16000);
		// fade in, fade out on leaving, move the focus image, and a fade with no smoothness
		for (int button : new int[] {16002, 16004, 16005}) {
			MidletDriver.show(app, 16000, button - 1);
			MidletDriver.press(ButtonName.DOWN);
			MidletDriver.waitFor("focus on " + button, () -> za_UI_api.iFocusedItemID == button);
			assertTrue(framesUntilDone(10, 100).size() > 0);
		}
		MidletDriver.press(ButtonName.UP);
		MidletDriver.waitFor("focus on 16004", () -> za_UI_api.iFocusedItemID == 16004);
		MidletDriver.idle();
		assertTrue(app.bFormIsAllDrawn);
	}
}
