/*
 * Abstract key and action layer for a canvas that draws forms, buttons and templates stored as
 * flat int arrays, where each element is read by offsets from its start index. A key press reaches
 * ZA_UI_Api_ActionHandler, which first lets a wrapped button scroll its text on UP or DOWN and
 * otherwise dispatches on the element's action code to goto, back, focus, orientation, paging and
 * other actions. Button handlers for FIRE, LEFT and RIGHT either open a TextBox_e editor, go to
 * another form while recording a back link in ObjectMessenger's inbox, or scroll text. UP runs a
 * focus search that walks neighbours, tracks visited elements in vectSearchedElements and falls
 * back to a static snapshot when a step fails.
 */
package com.velrovel.zamae;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
/**
 * Public and not final, so the scroll step can be changed from outside; LEFT moves the text start
 * by twice this value.
 */
public int K_ZA_UI_SCROLL_OFFSET = 10;

public Display pantalla;

protected int backForm;
/**
 * actualForm is handed to TextBox_e, while actualFormID is compared against ids rounded down to a
 * multiple of 1000.
 */
protected int actualForm;
protected int actualFormID;

protected boolean bShowingTextBox;

protected boolean bAskNotToRepaint = false;

/**
 * Cleared before every repaint that follows a wrapper scroll or wrapper mode change.
 */
protected boolean bFormIsAllDrawn;

/**
 * LEFT and RIGHT scroll text only while this is true.
 */
private boolean bAllowScroll;

/**
 * LEFT lowers this before it starts the scroll task.
 */
protected int iScrollStringStartOffset;

protected TextBox_e txtBox;

// current state of the focus search
private int iFocusSearchSpaceState_ElementType = 902;
private int iFocusSearchSpaceState_ElementAnchor = 0;
private int iFocusSearchStateActionParamOffset = 30;
private int iFocusSearchStateStartOfElemDefinitionIdx = 0;
private boolean bFocusSearchState_FocusableElementFound = false;
private int[] ivectFocusSearchState_FormElementsDefinition;

// last valid state of the focus search, restored when a search step fails
private static int iLastValidFocusSearchSpaceState_ElementType = 902;
private static int iLastValidFocusSearchSpaceState_ElementAnchor = 0;
private static int iLastValidFocusSearchStateActionParamOffset = 30;
private static int iLastValidFocusSearchStateStartOfElemDefinitionIdx = 0;
private static boolean bLastValidFocusSearchState_FocusableElementFound = false;
private static int[] iLastValidvectFocusSearchState_FormElementsDefinition;

/**
 * Exists only while ZA_UI_Api_Form_FindNearestFocusableNeighbor runs; it is created at the start
 * of that method and nulled at its end.
 */
Vector vectSearchedElements;

/**
 * Set on every call to ZA_UI_Api_ActionHandler before any branch, so they hold the last element
 * that received a key even when the wrapper scroll consumed it.
 */
private int[] ivectActualElDefForEventAction;
private int iStartOfElDefForEventActionInVect;
private int iElDefActionParamForEventActionInVect;

/**
 * Both flags are set before every goto action the dispatcher runs: codes 1 and 5 set both true,
 * 466 and 2466 only the mobile flag, and 467 and 2467 only the server flag.
 */
private boolean bSearchOnMobile = true;
private boolean bSearchOnServer = true;

/**
 * Rounds the element id down to its form id, for example 3014 gives form 3000. If that form exists
 * and is already shown, the button is focused directly; if it exists but is not shown, the form is
 * opened with focus on the item. If no such form exists, the id is looked up as a template element
 * instead.
 */
public void ZA_UI_Api_Action_SetFocusOnThisElementID(int a_iElementIDToSetFocusOn)
{
	int iElementIdx = -1;
	int iFormIdx = -1;
	int iFormID = a_iElementIDToSetFocusOn/1000;
	
	iFormID *= 1000;
	iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);
	
	if (iFormIdx > -1)
	{
		if (iFormID == actualFormID)
		{
			iElementIdx = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(a_iElementIDToSetFocusOn, iFormIdx);
			
			if (iElementIdx > -1)
			{
				// The 0 is the motion direction passed to the focus setter; the UP search passes
				// 1.
				ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(iElementIdx, 0);
			}
		}
		else
		{
			gotoFormFocusOnItem(iFormIdx, a_iElementIDToSetFocusOn);
		}
	}
	else
	{
		iElementIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(a_iElementIDToSetFocusOn);
		
		if (iElementIdx > -1)
		{
			ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate_NotThreaded(iElementIdx);
		}
	}
}

/**
 * Returns true when the key was consumed, either by the wrapper scroll or by a known action code.
 * An unknown code returns false, and code 778 returns whatever ZA_UI_Api_Action_ForceRepaint
 * reports.
 */
protected boolean ZA_UI_Api_ActionHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfElementDefinitionIdx,
		int iActionIdx,
		int iActionParamIdx,
		int iKeyAction,
		int iElementType) throws Exception
{
	boolean bHandled = false;
	
	ivectActualElDefForEventAction = ivectFormElementsDefinition;
	iStartOfElDefForEventActionInVect = iStartOfElementDefinitionIdx;
	iElDefActionParamForEventActionInVect = iActionParamIdx;
	
	switch (iKeyAction){
		case Canvas.UP: {
			bHandled = ZA_UI_Api_Key_Button_UP_WrapperHandler(ivectFormElementsDefinition,
        			iStartOfElementDefinitionIdx);
			
			break;
		}
		case Canvas.DOWN: {
			bHandled = ZA_UI_Api_Key_Button_DOWN_WrapperHandler(ivectFormElementsDefinition,
    			iStartOfElementDefinitionIdx);
			
			break;
		}
	}
	
	// the wrapper scroll consumed the key, the element's action is not run
	if (bHandled)
	{
		return bHandled;
	}
	
	bHandled = true;
	
	// The action code is read at iActionIdx from the element's start, and its parameter at
	// iActionParamIdx.
	switch (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionIdx])
	{
		case (int) 0: {
			ZA_UI_Api_Action_NULL(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		
		case (int) 1: {
			bSearchOnMobile = true;
			bSearchOnServer = true;
			
			ZA_UI_Api_Action_Goto(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 2: {
			ZA_UI_Api_Action_Goback(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 5: {
			bSearchOnMobile = true;
			bSearchOnServer = true;
			ZA_UI_Api_Action_Goto_Absolute(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 3: 
		case (int) 4: {
			ZA_UI_Api_Action_ChangeButtonTextAndStateAndShowItsForm(ivectFormElementsDefinition, iStartOfElementDefinitionIdx,
					iActionIdx, iActionParamIdx);
			break;
		}
		case (int) 8: {
			ZA_UI_Api_Action_GotoAndShowInDropdownMode(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 9: {
			int iFormIndex = -1;
			
			// A negative parameter leaves the form index at -1, so ZA_UI_Api_Action_RethinkHeights
			// is called with -1 rather than the result of a form lookup.
			if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1)
			{
				iFormIndex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(
					ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
			}
			ZA_UI_Api_Action_RethinkHeights(iFormIndex);
			break;
		}
		case (int) 12: {
			ZA_UI_Api_Action_SetDefaultForm(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 55: {
			ZA_UI_Api_Action_ExitApp(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 66: {
			ZA_UI_Api_Action_OpenURL(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 327: {
			// Negative element ids are skipped without running any action, but the key still
			// counts as handled.
			if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1)
			{
				ZA_UI_Api_Action_SetFocusOnThisElementID(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
			}
			
			
			break;
		}
		case (int) 526: {
			ZA_UI_Api_Action_SetLanguage(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 748: {
			ZA_UI_Api_Action_PageUp(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 743: {
			ZA_UI_Api_Action_PageDown(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 770: {
			ZA_UI_Api_GenericAction_SwitchOrientationAndRepaint();
			break;
		}
		case (int) 769: {
			ZA_UI_Api_Action_SetOrientationAndRepaint(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 768: {
			ZA_UI_Api_Action_SetOrientation(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 874: {
			ZA_UI_Api_Action_TriggerTimer(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 778: {				
			bHandled = ZA_UI_Api_Action_ForceRepaint(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 2467: {
			bSearchOnMobile = false;
			bSearchOnServer = true;
			
			ZA_UI_Api_Action_Goto_Absolute(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 467: {
			bSearchOnMobile = false;
			bSearchOnServer = true;
			
			ZA_UI_Api_Action_Goto(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 2466: {
			bSearchOnMobile = true;
			bSearchOnServer = false;
			
			ZA_UI_Api_Action_Goto_Absolute(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case (int) 466: {
			bSearchOnMobile = true;
			bSearchOnServer = false;
			
			ZA_UI_Api_Action_Goto(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		
		default: {
			bHandled = false;
			break;
		}
	}
	
	return bHandled;
}


/**
 * Does anything only when offset 26 holds 100. When offset 20 is 2 or more, FIRE toggles wrapper
 * scroll mode: if the text has more lines than fit, it turns the mode on; if the mode is already
 * on, it turns it off, opening the editor first when the button is editable. Otherwise offset 5
 * decides: 0 navigates to the form at offset 27, and 1 opens the editor.
 */
private void ZA_UI_Api_Key_Button_FIRE_DefaultHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfButtonDefinitionIdx) throws Exception
{
	// form ids are kept as multiples of 1000
	int iFormID = 0;
	int iMsgIndex = -1;
	
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 26] == 100)
	{
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2)
		{
			if (ProsciuttoButton.bWrapperScrollModeOn == false)
			{
				// If the text fits, the editor call is made without checking offset 5;
				// ZA_UI_Api_Button_CreateTextBoxForEditableButton does nothing unless offset 5 is
				// 1.
				if (ZA_UI_Api_Paint_Button_WrapperCheckIfLinesExceedDisplayable(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx))
				{
					ProsciuttoButton.bWrapperScrollModeOn = true;
					bFormIsAllDrawn = false;
					draw_machine_state_after_action();
					
					ZA_UI_Api_Repaint();
				}
				else
				{
					ZA_UI_Api_Button_CreateTextBoxForEditableButton(ivectFormElementsDefinition,
							iStartOfButtonDefinitionIdx);
				}
			}
			else
			{
				if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 1)
				{
					ZA_UI_Api_Button_CreateTextBoxForEditableButton(ivectFormElementsDefinition,
							iStartOfButtonDefinitionIdx);
				}
				
				ProsciuttoButton.bWrapperScrollModeOn = false;
				bFormIsAllDrawn = false;
				draw_machine_state_after_action();
			
				ZA_UI_Api_Repaint();
			}
		}
		else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 0)
		{
			// Rounds the target down to its form id, for example 5012 becomes 5000, so it can be
			// compared with backForm.
			iFormID = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 27];
			iFormID /= 1000;
			iFormID *= 1000;
			
			// Looks in the inbox of the current form for an earlier back-link message so that
			// backForm can be set before a new link is added.
			iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(
				ProsciuttoForm.ivectActualFormItems[1],
				901, -1, -1, -1,
				"7",
				1, 1, iMsgIndex, false, true);
			
			if (iMsgIndex > -1)
			{
				if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 901
				|| ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 902)
				{
					// Attribute 4 of the message is rounded down to its form id in the same way as
					// the target.
					backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
					backForm /= 1000;
					backForm *= 1000;
					
					// the message points back to the form being opened: it is no longer needed
					if (backForm == iFormID)
					{
						ObjectMessenger.markMessageForDeletion(iMsgIndex);
						
						iMsgIndex = 0;
					}
				}
				else if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 907)
				{
					// A message of type 907 is dropped, and the current form becomes the back
					// target.
					ObjectMessenger.markMessageForDeletion(iMsgIndex);
					
					backForm = actualFormID;
					iMsgIndex = 0;
				}
			}
			else
			{
				backForm = actualFormID;
			}
			
			// Records a back link in the inbox of the target form, carrying the button's values at
			// offsets 1 and 0, before switching forms.
			ObjectMessenger.addMessageToInbox(
				ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 27],
				901, ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1],
				ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0], -1,
				"7", 1, 1);
			
			gotoForm(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 27]);
		}
		else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 1)
		{
			ZA_UI_Api_Button_CreateTextBoxForEditableButton(ivectFormElementsDefinition,
					iStartOfButtonDefinitionIdx);
		}
	}
}

/**
 * Rechecks offset 5, so callers may call it for any button. Validator parameter 1 gives the
 * maximum length, and the input type is chosen in priority order: numeric if parameter 2 is set,
 * then email for 16, then password for 64, and otherwise any text.
 */
private void ZA_UI_Api_Button_CreateTextBoxForEditableButton(
	int[] ivectFormElementsDefinition,
	int iStartOfButtonDefinitionIdx)
{
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 1)
	{
		txtBox = null;
		
		int iTypeVal = -1;
		
		int iMaxLength = ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx, 1);
		
		if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx,
				2) > -1)
		{
			iTypeVal = TextField.NUMERIC;
		}
		else if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
			iStartOfButtonDefinitionIdx,
			16) > -1)
		{
			iTypeVal = TextField.EMAILADDR;
		}
		else if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
			iStartOfButtonDefinitionIdx,
			64) > -1)
		{
			iTypeVal = TextField.PASSWORD;
		}
		else
		{			
			iTypeVal = TextField.ANY;
		}
		
		// Offset 18 holds an AppString id. When it is -1, the box opens empty with a different
		// title.
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18] > -1)
		{
			String strTextToEdit = AppString.getAppString(
				ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18]).trim();
			
			// long strings are shortened so they fit in the text box
			if (strTextToEdit == null)
			{
				strTextToEdit = "";
			}
			else if (strTextToEdit.length() > iMaxLength)
			{
				// With a maximum length of 10 and a 15-character string, the first 7 characters
				// plus "..." give exactly 10.
				strTextToEdit = strTextToEdit.substring(0, iMaxLength - 3);
				strTextToEdit = strTextToEdit + "...";
			}
			
			txtBox = new TextBox_e("Ingreso", 
				strTextToEdit, 
				iMaxLength, 
				iTypeVal,
				actualForm,
				ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx, this,
				true);
		}
		else
		{
			txtBox = new TextBox_e("Ingrese texto", 
				"", 
				iMaxLength, iTypeVal,
				actualForm,
				ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx, this,
				true);
		}
		
		// The flag is raised before the Display switches to the text box.
		bShowingTextBox = true;
		pantalla.setCurrent(txtBox);
	}
}

/**
 * Offset 32 must be 100 or 0. In the 0 case, bAskNotToRepaint is set even when no scroll follows.
 * The scroll runs only when offset 20 is not exactly 2 and scrolling is allowed; with the default
 * step of 10, the start offset moves back by 20, for example from 50 to 30.
 */
private void ZA_UI_Api_Key_Button_LEFT_DefaultHandler(
	int[] ivectFormElementsDefinition,
	int iStartOfButtonDefinitionIdx)
{
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 32] == 100)
	{
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			iScrollStringStartOffset -= K_ZA_UI_SCROLL_OFFSET*2;
			scrollTaskExecution(false);
		}
	}
	else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 32] == 0)
	{
		bAskNotToRepaint = true;
		
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			iScrollStringStartOffset -= K_ZA_UI_SCROLL_OFFSET*2;
			scrollTaskExecution(false);
		}
	}
}

/**
 * Mirrors the LEFT handler using offset 34, but it starts the scroll task without changing
 * iScrollStringStartOffset.
 */
private void ZA_UI_Api_Key_Button_RIGHT_DefaultHandler(
	int[] ivectFormElementsDefinition,
	int iStartOfButtonDefinitionIdx)
{
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 34] == 100)
	{
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			scrollTaskExecution(false);
		}
	}
	else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 34] == 0)
	{
		bAskNotToRepaint = true;
		
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			scrollTaskExecution(false);
		}
	}
}

/**
 * Acts only on elements of type 902 or 907 with offset 20 at 2 or more, and only while wrapper
 * scroll mode is on. In that mode the key is always consumed, even when nothing moves, so focus
 * does not leave the button.
 */
private boolean ZA_UI_Api_Key_Button_UP_WrapperHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfButtonDefinitionIdx)
{
	boolean bHandled = false;
	
	if ((ivectFormElementsDefinition[iStartOfButtonDefinitionIdx] ==
			902
			|| ivectFormElementsDefinition[iStartOfButtonDefinitionIdx] ==
				907
			)
		&& ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2)
	{
		if (ProsciuttoButton.bWrapperScrollModeOn)
		{
			// scroll the wrapped text two lines up
			if (ProsciuttoButton.iActualButtonWrapperLine >= 2)
			{
				ProsciuttoButton.iActualButtonWrapperLine -= 2;
				
				bFormIsAllDrawn = false;
				draw_machine_state_after_action();
				
				ZA_UI_Api_Repaint();
			}
			
			bHandled = true;
		}
	}
			
	return bHandled;
}

/**
 * Lets the wrapper scroll take the key first; only if it does not is a focus search run upward
 * with direction 1, and focus is moved only when that search found a focusable element.
 */
private void ZA_UI_Api_Key_Button_UP_DefaultHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfButtonDefinitionIdx)
{
	int retCode = 0;
	boolean bHandled = false;
	
	bHandled = ZA_UI_Api_Key_Button_UP_WrapperHandler(ivectFormElementsDefinition,
			iStartOfButtonDefinitionIdx);
	
	if (bHandled == false)
	{
		retCode = ZA_UI_Api_Form_FindNearestFocusableNeighbor(
				ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, 1);
		
		if (bFocusSearchState_FocusableElementFound)
		{
			ZA_UI_Api_Form_SetFocusProperlyUponSearchState(1);
		}
		else
		{
			retCode = -1;
		}
	}
}

/**
 * Compares the search result with the static snapshot. The array is compared by reference, so the
 * element counts as unchanged only if it lies in the same definition array at the same start index
 * with the same type. Otherwise type 907 is focused through the template path, while 901 and 902
 * go through the form path with the motion direction.
 */
private void ZA_UI_Api_Form_SetFocusProperlyUponSearchState(int a_iMotionDirection)
{
	if (iLastValidFocusSearchSpaceState_ElementType == this.iFocusSearchSpaceState_ElementType
		&& iLastValidFocusSearchStateStartOfElemDefinitionIdx == this.iFocusSearchStateStartOfElemDefinitionIdx
		&& iLastValidvectFocusSearchState_FormElementsDefinition == this.ivectFocusSearchState_FormElementsDefinition)
	{
		// the search stayed on the same element
		ZA_UI_Api_Action_NULL(iLastValidvectFocusSearchState_FormElementsDefinition,
				iLastValidFocusSearchStateStartOfElemDefinitionIdx, a_iMotionDirection);
	}
	else
	{
		if (this.iFocusSearchSpaceState_ElementType == 907)
		{
			ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate_NotThreaded(this.iFocusSearchStateStartOfElemDefinitionIdx);
		}
		else if (this.iFocusSearchSpaceState_ElementType == 902
			|| this.iFocusSearchSpaceState_ElementType == 901)
		{
			ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(this.iFocusSearchStateStartOfElemDefinitionIdx, a_iMotionDirection);
		}
	}
}

/**
 * Restores the snapshot to the same defaults that the instance search fields start with, and drops
 * the saved array reference.
 */
private static void ZA_UI_Api_Form_SearchState_Reset()
{
	iLastValidFocusSearchSpaceState_ElementType = 902;
	iLastValidFocusSearchSpaceState_ElementAnchor = 0;
	iLastValidFocusSearchStateActionParamOffset = 30;
	iLastValidFocusSearchStateStartOfElemDefinitionIdx = 0;
	bLastValidFocusSearchState_FocusableElementFound = false;
	iLastValidvectFocusSearchState_FormElementsDefinition = null;
}

/**
 * Identifies the starting element, saves that state as the static snapshot, then steps to the
 * nearest neighbour in the given direction until a focusable element is found or a step returns
 * non-zero. Each element reached is added to vectSearchedElements, and a non-zero result from that
 * also ends the loop. The method returns the last result code, 0 meaning the loop stopped because
 * an element was found.
 */
private int ZA_UI_Api_Form_FindNearestFocusableNeighbor(
		int[] ivectFormElementsDefinition,
		int iStartOfElemDefinitionIdx,
		int a_iSearchDirection)
{
	int retCode = 0;
	
	vectSearchedElements = new Vector();
	retCode = ZA_UI_Api_Form_IdentifySearchState(ivectFormElementsDefinition, iStartOfElemDefinitionIdx, a_iSearchDirection);
	
	// remember the identified state as the last valid one
	iLastValidFocusSearchSpaceState_ElementType = iFocusSearchSpaceState_ElementType;
	iLastValidFocusSearchSpaceState_ElementAnchor = iFocusSearchSpaceState_ElementAnchor;
	iLastValidFocusSearchStateActionParamOffset = iFocusSearchStateActionParamOffset;
	iLastValidFocusSearchStateStartOfElemDefinitionIdx = iFocusSearchStateStartOfElemDefinitionIdx;
	bLastValidFocusSearchState_FocusableElementFound = bFocusSearchState_FocusableElementFound;
	iLastValidvectFocusSearchState_FormElementsDefinition = ivectFocusSearchState_FormElementsDefinition;
	
	// Cleared after the snapshot is taken, so the loop always runs at least once when
	// identification returned 0.
	bFocusSearchState_FocusableElementFound = false;
	
	while (bFocusSearchState_FocusableElementFound == false && retCode == 0)
	{
		retCode = ZA_UI_Api_Form_FindNearestNeighbor(ivectFocusSearchState_FormElementsDefinition,
				iFocusSearchStateStartOfElemDefinitionIdx, a_iSearchDirection);
		
		if (retCode == 0)
		{
			// record the visited element; a non-zero result ends the search
			retCode = ZA_UI_Api_Form_AddElementToAlreadySearchedVector(ivectFocusSearchState_FormElementsDefinition,
				iFocusSearchStateStartOfElemDefinitionIdx);
			
			// After a restore, the current state equals the snapshot again, so
			// ZA_UI_Api_Form_SetFocusProperlyUponSearchState takes its same-element branch if the
			// caller goes on to set focus.
			if (retCode != 0)
			{
				// restore the last valid state
				iFocusSearchSpaceState_ElementType = iLastValidFocusSearchSpaceState_ElementType;
				iFocusSearchSpaceState_ElementAnchor = iLastValidFocusSearchSpaceState_ElementAnchor;
				iFocusSearchStateActionParamOffset = iLastValidFocusSearchStateActionParamOffset;
				iFocusSearchStateStartOfElemDefinitionIdx = iLastValidFocusSearchStateStartOfElemDefinitionIdx;
				bFocusSearchState_FocusableElementFound = bLastValidFocusSearchState_FocusableElementFound;
				ivectFocusSearchState_FormElementsDefinition = iLastValidvectFocusSearchState_FormElementsDefinition;
			}
		}
	}
	
	// Emptied and dropped so that the list of visited elements does not carry over to the next
	// search.
	vectSearchedElements.removeAllElements();
	vectSearchedElements = null;
	
	return retCode;
}

}
