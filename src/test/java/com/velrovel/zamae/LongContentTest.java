/*
 * Tests long and wide content through the device. It covers form 9000's pages, scrollbar and page
 * buttons, and the sideways scrolling of focused text that does not fit. It also covers the
 * wrapper tables that split text into lines and the table rows of form 11000. All the tests share
 * one app and each starts with visit from the home form. The wrapper test puts back, in a finally
 * block, the table state it changes.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** The long form 9000, the infinite form 10000, scrolled and wrapped text, and the table of form 11000. */
public class LongContentTest {

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
	}

	@Test
	public void aLongFormHasPagesAScrollbarAndPageDownAndUp() {
		MidletDriver.visit(app, 1017, 9000);
		// Checks slot 2 of the form's entry as its page count, so the form must be split into more
		// than one page.
		assertTrue(ProsciuttoForm.ivectActualFormItems[2] > 1);
		assertTrue(app.proshScrollbar.iActualScrollbarIndex > -1);
		MidletDriver.show(app, 9000, 9001);
		// FIRE on 9001 moves down to page 1; FIRE on 9014 later moves back by one page.
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("page 1", () -> app.actualPage == 1);
		MidletDriver.show(app, 9000, 9014);
		int page = app.actualPage;
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("the page before", () -> app.actualPage == page - 1);
	}

	@Test
	public void longFocusedTextScrollsOnAButtonAndOnATemplateButton() {
		MidletDriver.visit(app, 1017, 9000);
		MidletDriver.show(app, 9000, 9002);
		// iScrollStringStartOffset rises above 0 once the focused text starts moving sideways.
		MidletDriver.waitFor("the text to scroll", () -> app.iScrollStringStartOffset > 0);
		MidletDriver.show(app, 1000, 90002);
		MidletDriver.waitFor("the template's text to scroll", () -> app.iScrollStringStartOffset > 0);
		int offset = app.iScrollStringStartOffset;
		// Captures the template button's pixels and compares them after the offset has moved;
		// settle makes sure the repaint for the new step has run first.
		int[] row = templateRow();
		MidletDriver.waitFor("the next step", () -> app.iScrollStringStartOffset != offset);
		MidletDriver.settle();
		assertFalse(java.util.Arrays.equals(row, templateRow()));
	}

	/** The pixels of the template button Home, the second of the three at the bottom. */
	static int[] templateRow() {
		// A 170 by 16 block starting at y 178, stored row by row with a scan width of 170.
		return MidletDriver.screen().getRGB(0, 178, 170, 16, null, 0, 170);
	}

	@Test
	public void wrappedTextMovesItsLinesInScrollMode() {
		MidletDriver.visit(app, 1017, 9000);
		MidletDriver.show(app, 9000, 9003);
		// lines end at the width or at a line marker
		String text = AppString.getAppString(ProsciuttoForm.ivectActualFormItems[ProsciuttoForm.ZA_UI_Api_GetButtonIndex(9003, app.actualForm) + 18]);
		// Slots 1 and 2 of the button's wrapper entry bound its pairs in ivectWrapperLines; each
		// pair is a start and a length, hence the step of 2.
		int wrapped = ProsciuttoButton.ZA_UI_Api_GetWrapperButtonIndex(9003);
		for (int k = ProsciuttoButton.ivectWrapperButtons[wrapped + 1]; k < ProsciuttoButton.ivectWrapperButtons[wrapped + 2]; k += 2) {
			int start = ProsciuttoButton.ivectWrapperLines[k];
			assertFalse(text.substring(start, start + ProsciuttoButton.ivectWrapperLines[k + 1]).contains("&nl&"));
		}
		// SELECT enters scroll mode, where DOWN moves to the next wrapped line and the focus stays
		// on 9003. A second SELECT leaves scroll mode, so DOWN then moves the focus on.
		MidletDriver.press(ButtonName.SELECT);
		MidletDriver.waitFor("scroll mode", () -> ProsciuttoButton.bWrapperScrollModeOn);
		int line = ProsciuttoButton.iActualButtonWrapperLine;
		MidletDriver.press(ButtonName.DOWN);
		MidletDriver.waitFor("the next line", () -> ProsciuttoButton.iActualButtonWrapperLine != line);
		assertEquals(9003, za_UI_api.iFocusedItemID);
		MidletDriver.press(ButtonName.SELECT);
		assertFalse(ProsciuttoButton.bWrapperScrollModeOn);
		MidletDriver.press(ButtonName.DOWN);
		MidletDriver.waitFor("focus on 9004", () -> za_UI_api.iFocusedItemID == 9004);
	}

	/** The line pairs of a wrapped button. */
	static int[] lines(int uid) {
		int wrapped = ProsciuttoButton.ZA_UI_Api_GetWrapperButtonIndex(uid);
		// The end index is taken one past slot 2, so the value at slot 2 is included in the copy.
		return Arrays.copyOfRange(ProsciuttoButton.ivectWrapperLines, ProsciuttoButton.ivectWrapperButtons[wrapped + 1], ProsciuttoButton.ivectWrapperButtons[wrapped + 2] + 1);
	}

	@Test
	public void wrappedLinesKeepToTheirButtonAndAFullTableFailsOnlyForTextThatWraps() {
		MidletDriver.visit(app, 1017, 9000);
		int at = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(9003, app.actualForm);
		int lastButton = ProsciuttoButton.iLastWrapperButtonIdx, lastLines = ProsciuttoButton.iLastWrapperLinesIdx;
		List<Integer> added = new ArrayList<Integer>();
		try {
			MidletDriver.onEventThread(() -> {
				// copies of the wrapped button under other uids
				int[] button = Arrays.copyOfRange(ProsciuttoForm.ivectActualFormItems, at, at + 40);
				button[1] = 9901;
				added.add(9901);
				// The last argument is false for a uid new to the table and true where a uid
				// already in it is recomputed, as these calls use it.
				ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(button, 0, 150, false);
				int[] next = button.clone();
				next[1] = 9902;
				added.add(9902);
				ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(next, 0, 150, false);
				int[] nextLines = lines(9902);
				// the first again, narrower, so it takes more lines
				ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(button, 0, 60, true);
				assertTrue(lines(9901).length > nextLines.length);
				assertArrayEquals(nextLines, lines(9902));
				// lines that still fit stay in place
				int end = ProsciuttoButton.iLastWrapperLinesIdx;
				// Recomputing 9902 at the width it already has keeps its lines and does not move
				// the end of the line table.
				ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(next, 0, 150, true);
				assertArrayEquals(nextLines, lines(9902));
				assertEquals(end, ProsciuttoButton.iLastWrapperLinesIdx);

				// Adds copies under new uids until one more button would reach
				// K_ZA_UI_MAX_WRAPPERBUTTONS.
				while (ProsciuttoButton.iLastWrapperButtonIdx + 2 < ProsciuttoButton.K_ZA_UI_MAX_WRAPPERBUTTONS) {
					next[1]++;
					added.add(next[1]);
					ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(next, 0, 150, false);
				}
				next[1]++;
				try {
					ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(next, 0, 150, false);
					fail("a full table takes no more wrapped text");
				} catch (Exception e) {
					assertTrue(e.getMessage(), e.getMessage().contains("too many wrapper buttons"));
				}
				// Gives the copy 9001's text, which fits in width 2000, so even with a full table
				// the call returns -1 instead of throwing.
				next[18] = ProsciuttoForm.ivectActualFormItems[ProsciuttoForm.ZA_UI_Api_GetButtonIndex(9001, app.actualForm) + 18];
				assertEquals(-1, ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(next, 0, 2000, false));
			});
		} finally {
			// Removes every uid added and restores both end indices, so the other tests see the
			// wrapper tables as they were.
			for (int uid : added) ProsciuttoButton.removeUIDFromHashtable(uid);
			ProsciuttoButton.iLastWrapperButtonIdx = lastButton;
			ProsciuttoButton.iLastWrapperLinesIdx = lastLines;
		}
	}

	@Test
	public void aTablePlacesARowSideBySideAndLeftRightMoveInIt() {
		MidletDriver.visit(app, 1019, 11000);
		int buttons = 0;
		// Entries start after the 34-int header at 40-int steps, with 902 in slot 0 for each
		// button; this counts those button entries.
		for (int i = 34; ProsciuttoForm.ivectActualFormItems[i] == 902; i += 40) buttons++;
		assertEquals(5, buttons);
		MidletDriver.show(app, 11000, 11001);
		int left = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(11001, app.actualForm);
		int right = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(11002, app.actualForm);
		// Equal tops in slot 7 put 11001 and 11002 on the same row.
		assertEquals(ProsciuttoForm.ivectActualFormItems[left + 7], ProsciuttoForm.ivectActualFormItems[right + 7]);
		MidletDriver.press(ButtonName.RIGHT);
		MidletDriver.waitFor("focus on 11002", () -> za_UI_api.iFocusedItemID == 11002);
		MidletDriver.press(ButtonName.LEFT);
		MidletDriver.waitFor("focus on 11001", () -> za_UI_api.iFocusedItemID == 11001);

		// forms fetched after it free others: the table's rows stay as they were
		for (int[] visit : new int[][] {{1017, 9000}, {1018, 10000}, {1020, 12000}, {1021, 13000}, {1022, 15000}, {1019, 11000}}) {
			// Visiting these forms fetches others into the cache before returning to 11000. Its
			// two table rows must then still be two separate objects.
			MidletDriver.visit(app, visit[0], visit[1]);
		}
		Vector rows = app.vectTableRows;
		assertEquals(2, rows.size());
		assertTrue(rows.elementAt(0) != rows.elementAt(1));
	}
}
