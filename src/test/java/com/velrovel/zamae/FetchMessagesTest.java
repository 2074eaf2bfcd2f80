/*
 * Tests three ways the engine's content changes while it runs. Gotos fetch forms 6000 to 13000
 * from the model. Messages posted through ObjectMessenger change forms, buttons and templates. A
 * form, its button and a user message are defined in code and then shown. Name order runs
 * aFormDefined first, then postedMessages, then theForms, all on one app started once.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Forms fetched from the model on demand, messages posted by the app's code, elements defined in
 * code. The fetching runs last: freeing forms frees the timer the messages trigger.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FetchMessagesTest {

	static za_UI_app app;

	@BeforeClass
	public static void start() {
		app = MidletDriver.startApp();
	}

	/**
	 * Reads the text of the element whose entry starts at offset in row; slot 18 holds its
	 * AppString index.
	 */
	static String text(int[] row, int offset) {
		return AppString.getAppString(row[offset + 18]);
	}

	/**
	 * Queues the message and processes that destination's inbox on the event thread, so its effect
	 * shows by the time post returns. As the calls below use it, type 901 addresses a form, 902 a
	 * button and 907 a template.
	 */
	static void post(int destinationUID, int destinationType, String message) {
		MidletDriver.onEventThread(() -> {
			ObjectMessenger.addMessageToInbox(destinationUID, destinationType, 0, 901, 4096, message, 2, 1);
			ObjectMessenger.processMessagesOnEvent(4096, destinationUID, destinationType, -1);
		});
	}

	@Test
	public void theFormsBeyondTheCacheAreFetchedWithTheirButtons() {
		// Form 13000 is not loaded at the start, so the loop's last goto has to fetch it.
		assertTrue(ProsciuttoForm.ZA_UI_Api_GetFormIndex(13000) < 0);
		for (int form = 6000; form <= 13000; form += 1000) {
			final int formID = form;
			MidletDriver.show(app, 1000, 1001);
			MidletDriver.onEventThread(() -> app.ZA_UI_Api_GenericAction_Goto(formID));
			// Waits until the fetched form is current and fully drawn with no error raised to the
			// UI.
			MidletDriver.waitFor("form " + form, () -> app.actualFormID == formID && app.bFormIsAllDrawn && !app.bErrorRaisedToUI);
			// Buttons follow the form's 34-int header, so an index above 33 means button form+1
			// was loaded with its form.
			assertTrue(ProsciuttoForm.ZA_UI_Api_GetButtonIndex(form + 1, app.actualForm) > 33);
			assertTrue(((String) MidletDriver.field(app, "strStatus")).startsWith("100%"));
			if (form == 7000) {
				// leaving 7000 starts its timer, whose goto comes 300 ms later, on its own thread
				MidletDriver.onEventThread(() -> app.gotoForm(1000));
				MidletDriver.waitFor("form 3000 from 7000's timer", () -> app.actualFormID == 3000 && app.bFormIsAllDrawn);
			}
		}
		// However many forms were fetched, the count held in memory stays within
		// K_ZA_UI_MAX_FORM_QTY.
		assertTrue(ProsciuttoForm.iQtyActualFormQty <= app.K_ZA_UI_MAX_FORM_QTY);
	}

	@Test
	public void postedMessagesChangeWhatTheFormsShow() {
		MidletDriver.show(app, 1000, 1001);
		// The message's fields are separated by "&|"; the text it carries becomes button 1002's
		// text.
		post(1002, 902, "6&|18&|Set by a message");
		assertEquals("Set by a message", text(ProsciuttoForm.ivectActualFormItems, ProsciuttoForm.ZA_UI_Api_GetButtonIndex(1002, app.actualForm)));

		// The template's row and the offset of 90003 within it are taken before the message, and
		// its text is then read at that offset.
		int[] template = ProsciuttoTemplate.ivectTemplates[ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(90003)];
		int offset = ProsciuttoTemplate.iTemplateSubIndex;
		post(90003, 907, "6&|18&|Template text");
		assertEquals("Template text", text(template, offset));

		// Makes 3000 the default form, checks it, then sets 1000 back so the later steps keep
		// their home form.
		post(1000, 901, "12&|3000&|901");
		assertEquals(3000, ProsciuttoForm.defaultFormID);
		post(1000, 901, "12&|1000&|901");

		// Removes button 1003 from form 1000. Button 1004 is then found at an index whose slot 1
		// still holds its own uid.
		post(1000, 901, "11&|1003&|902");
		assertEquals(-1, ProsciuttoForm.ZA_UI_Api_GetButtonIndex(1003, app.actualForm));
		int moved = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(1004, app.actualForm);
		assertEquals(1004, ProsciuttoForm.ivectActualFormItems[moved + 1]);

		// This message leads to a timer whose goto shows form 3000; the wait follows it there.
		post(1000, 901, "874&|15");
		MidletDriver.waitFor("the timer's form 3000", () -> app.actualFormID == 3000 && app.bFormIsAllDrawn);
	}

	@Test
	public void aFormDefinedInCodeIsShownAndItsUserMessageInTheStatusBox() {
		// The whole definition and the goto run in one step on the event thread, where keys and
		// paints run too.
		MidletDriver.onEventThread(() -> {
			ProsciuttoForm.startUIFormDefinition();
			ProsciuttoForm.createUIFormDefinition_Appearance("14000", null, null, null, null, null, null, "1", null, null, null, null, null, null, null);
			ProsciuttoForm.createUIFormDefinition_Behavior("14000", null, null, "14001", null, null, null, null, null, null, null, null, null, null, null, null, null);
			ProsciuttoForm.addElementDefinition();
			ProsciuttoButton.createUIButtonDefinition_Appearance("14001", null, null, null, null, null, "1", null, null, "20", null, null, null, null, null, null,
					"Defined in code", null, null, null, null, null, null, null);
			ProsciuttoButton.createUIButtonDefinition_Behavior("14001", "1", "1000", null, null, null, null, null, null, null, null, null, null, null, null);
			ProsciuttoButton.addElementDefinition();
			ProsciuttoForm.endUIFormDefinition();
			app.proshUserMsg.startUIUserMessageDefinition();
			app.proshUserMsg.createUserMessageDefinition("1", "901", "14000", "Form from code");
			app.proshUserMsg.addElementDefinition();
			app.proshUserMsg.endUIUserMessageDefinition();
			app.gotoForm(14000);
		});
		// Waits for the new form with the focus on its one button, 14001.
		MidletDriver.waitFor("form 14000", () -> app.actualFormID == 14000 && za_UI_api.iFocusedItemID == 14001);
		MidletDriver.onEventThread(() -> app.ZA_UI_Api_Status_SetStatusShowUserMessage(901, 14000));
		// After showing user message 901 for form 14000, the status text ends with the defined
		// message.
		assertTrue(((String) MidletDriver.field(app, "strStatus")).endsWith("Form from code"));
	}
}
