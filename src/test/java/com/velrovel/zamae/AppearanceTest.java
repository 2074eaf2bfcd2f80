package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.Test;

/** Colours, fonts, images and alignments of form 13000, read from the screen. */
public class AppearanceTest {

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
		MidletDriver.visit(app, 1021, 13000);
	}

	/** The top and the height of a button of the form shown, as laid out on its page. */
	static int[] row(int buttonID) {
		int i = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(buttonID, app.actualForm);
		return new int[] {ProsciuttoForm.ivectActualFormItems[i + 7], ProsciuttoForm.ivectActualFormItems[i + 11]};
	}

	static int rgb(int x, int y) {
		return MidletDriver.screen().getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void gradientsUseTheirEndColourOrTheirStartColour() {
		MidletDriver.show(app, 13000, 13001);
		// centered, red to blue, right aligned and 100 wide: blue edges up to the screen's right
		int[] right = row(13003);
		assertEquals(0x0000FF, rgb(170, right[0] + 1));
		assertEquals(0xFFFFFF, rgb(3, right[0] + 1));
		// centered with no end colour: the start colour throughout
		int[] noEnd = row(13004);
		assertEquals(0x808080, rgb(170, noEnd[0] + 1));
		// to white: blue on top, lighter below
		int[] toWhite = row(13001);
		assertEquals(0x0000FF, rgb(170, toWhite[0] + 1));
		assertTrue(rgb(170, toWhite[0] + toWhite[1] - 3) != 0x0000FF);
	}

	@Test
	public void aTransparentButtonShowsTheFormsBackgroundImage() {
		MidletDriver.show(app, 13000, 13001);
		int[] transparent = row(13005);
		assertEquals(0xFFF0C0, rgb(170, transparent[0] + transparent[1] / 2));
	}

	@Test
	public void theFocusImageIsDrawnOnTheFocusedButton() {
		MidletDriver.show(app, 13000, 13007);
		int[] b = row(13007);
		BufferedImage screen = MidletDriver.screen();
		boolean found = false;
		for (int x = 0; x < 176; x++)
			for (int y = b[0]; y < b[0] + b[1]; y++)
				found |= (screen.getRGB(x, y) & 0xFFFFFF) == 0xFF8000;
		assertTrue(found);
	}

	@Test
	public void rightAlignedTextIsMeasuredFromItsLastCharacter() {
		String text = "iiiiiiiiiiiiiiiiiiiW";
		int width = ProsciuttoFont.f_actualFont.stringWidth(text);
		// all but the first character fit
		assertEquals(text.length() - 1, app.ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(text, 0, width - 1, 4, false));
		// the last character and half of the one before it
		int last = ProsciuttoFont.f_actualFont.charWidth('W') + ProsciuttoFont.f_actualFont.charWidth('i') / 2;
		assertEquals(1, app.ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(text, 0, last, 4, false));
	}

	@Test
	public void defaultAlignmentWordsKeepTheOtherFields() {
		int i = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(13008, app.actualForm);
		assertEquals("Default alignments", AppString.getAppString(ProsciuttoForm.ivectActualFormItems[i + 18]));
		assertEquals(3, ProsciuttoForm.ivectActualFormItems[i + 13]);
	}
}
