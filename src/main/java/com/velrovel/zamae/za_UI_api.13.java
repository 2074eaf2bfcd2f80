/*
 * Runs the action handlers of a form-based GameCanvas UI and the public GenericAction methods that
 * do the actual work. Each private action receives an element definition array, the element's
 * start index and a parameter offset. It reads its argument at start plus offset and passes it to
 * a GenericAction method. Those methods update shared state (actualFormID, actualPage, backForm
 * and the repaint flags) and the static ProsciuttoForm arrays, queue messages in the
 * ObjectMessenger inbox, and then call either gotoForm or ZA_UI_Api_Repaint. Back navigation is
 * stored as inbox messages posted with the arguments 901 and "7". The go-back and change-button
 * code reads these messages, rounds their attribute 4 down to a form ID and marks them for
 * deletion.
 */
package com.velrovel.zamae;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks {

	/**
	 * Display passed to AlertType.WARNING.playSound when an action has no effect.
	 */
	public Display pantalla;

    //< UI: actual ui screen (main menu, etc.) >
    protected int backForm;
    /**
     * ID of the form on screen. The go-back loop overwrites it before gotoForm runs, and the
     * change-button and force-repaint actions compare against it.
     */
    protected int actualFormID;
    /**
     * Zero-based page of the actual form; page-down copies it into
     * ProsciuttoForm.ivectActualFormItems[3].
     */
    protected int actualPage;
    /**
     * Page that was shown before the last page-down.
     */
    protected int previousPage;
    //</ UI: actual ui screen (main menu, etc.) >
    protected ProsciuttoTimer proshTimer;

    /**
     * These five strings make up the communication-error warning; the URL action picks the touch
     * or key variants through hasPointerEvents.
     */
    protected String strInternalUserMessage_PressFire = "Press any key to continue, ";
    protected String strInternalUserMessage_9ToExit = "9 to exit.";
    protected String strInternalUserMessage_CommError = "Communication error: ";
    protected String strInternalUserMessage_TouchAny = "Touch anywhere to continue, ";
    protected String strInternalUserMessage_RedToExit = "red key to exit.";

    // AVOID UNNECESSARY REPAINTS
    private boolean bRepaintQueued;
    /**
     * Set to true by the null action after it plays the warning sound; nothing in this class
     * clears it.
     */
    protected boolean bAskNotToRepaint = false;

    // HOLD special attributes for current form...
    protected boolean bJustFetchedNewFormOrChangedOrientation;
    /**
     * Compared with half its value to decide whether a dropdown opens below or above its
     * originating element.
     */
    protected int iScreenHeight;

    /**
     * When true, a successful platformRequest is followed by exitZAMAE.
     */
    protected boolean bOpenURLExitsApp;

    // STATE 
    protected boolean bFormIsAllDrawn;
    
    protected int iElementXStart;
    protected int iElementYStart;
    protected int iElementHeight;
    /**
     * Set to null before createOffscreenBuffer after an orientation change, so that the buffer is
     * built anew.
     */
    private Image offscreen = null;

    // helper value for reaching the current element attributes
    // directly in ProsciuttoForm.ivectActualFormItems
    protected int iStartOfAttributesForActualElementInForm;

    // REPAINT ONE OBJECT ONLY
    private boolean bRepaintOneObjectAction;
    /**
     * Start index, in ProsciuttoForm.ivectActualFormItems, of the single element a force-repaint
     * targets; it is set together with bRepaintOneObjectAction.
     */
    private int iRepaintActionItemStartOfAttributes;

    /**
     * Static flag read by the change-button action: when true, the history message it posts names
     * the event element in ivectActualElDefForEventAction rather than the element whose definition
     * is running.
     */
    protected static boolean bFocusOnTemplate;
    /**
     * Definition of the element whose event is being handled; its index 1 is the address used for
     * the change-button history lookup.
     */
    private int[] ivectActualElDefForEventAction;

    // REMEMBER LAST CLICKED BUTTON UID - TYPE
    // 902 :  BUTTON_TYPE_STANDARD
    private int iActualTriggerElementType = 902;
    /**
     * The dropdown action fills this pair from the trigger's definition, UID from index 1 and type
     * from index 0. A change-button parameter of 999 targets this UID.
     */
    private int iActualTriggerElementUID = 0;

    // REMEMBER LAST UI ERROR RAISED
    protected boolean bErrorRaisedToUI = false;
    /**
     * The AtLeastOnce flag is set alongside bErrorRaisedToUI and is never cleared in this class.
     */
    protected boolean bErrorRaisedToUIAtLeastOnce = false;

    /**
     * Used to hand URLs to the platform through platformRequest.
     */
    protected MIDlet midlet;

    /**
     * Moves one page forward only while another page exists. Example: with 3 pages and actualPage
     * 1, the page becomes 2 and is written back to the form items. Focuses are reset, the form is
     * flagged as not drawn and a repaint is requested. At page 2 the null action plays the warning
     * sound instead.
     */
    private void ZA_UI_Api_Action_PageDown(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {

        // index 2: total pages of the actual form, index 3: its current page
        if (actualPage + 1 < ProsciuttoForm.ivectActualFormItems[2]) {
            previousPage = actualPage;
            actualPage++;
            ProsciuttoForm.ivectActualFormItems[3] = actualPage;

            // reset focuses
            internal_reset_focuses(ivectFormElementsDefinition, iStartOfElementDefinitionIdx);

            bFormIsAllDrawn = false;
            bRepaintQueued = true;

            draw_machine_state_after_action();

            // repaint 
            ZA_UI_Api_Repaint();
        } else {
            // no more pages: give a warning reaction
            ZA_UI_Api_Action_NULL(null, 0, 0);
        }
    }


    /**
     * Ignores its parameters and calls exitZAMAE.
     */
    private void ZA_UI_Api_Action_ExitApp(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        exitZAMAE();
    }

    /**
     * The parameter is a form ID; a negative value leaves the default form unchanged.
     */
    private void ZA_UI_Api_Action_SetDefaultForm(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            ZA_UI_Api_GenericAction_SetDefaultForm(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
        }
    }
    
    /**
     * Writes the static ProsciuttoForm.defaultFormID, which Goback_Once falls back to when it
     * finds no history and backForm is not positive.
     */
    public void ZA_UI_Api_GenericAction_SetDefaultForm(int a_iFormID){
        // resets the default form
        ProsciuttoForm.defaultFormID = a_iFormID;
    }


    /**
     * Only changes the orientation; unlike the AndRepaint variant, it neither rebuilds the buffer
     * nor reloads the form.
     */
    private void ZA_UI_Api_Action_SetOrientation(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            setOrientation(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
        }
    }


    /**
     * Passes the parameter on even when it is negative, unlike the plain orientation action.
     */
    private void ZA_UI_Api_Action_SetOrientationAndRepaint(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {
        ZA_UI_Api_GenericAction_SetOrientationAndRepaint(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
    }
    
    public void ZA_UI_Api_GenericAction_SetOrientationAndRepaint(int a_iOrientation) throws Exception{
        setOrientation(a_iOrientation);
        ZA_UI_Api_Action_Post_SwitchOrientationCreateBuffer();
    }

    public void ZA_UI_Api_GenericAction_SwitchOrientationAndRepaint() throws Exception{
        switchOrientation();
        ZA_UI_Api_Action_Post_SwitchOrientationCreateBuffer();
    }
    
    /**
     * The screen is measured again before the buffer is dropped and recreated. The new-form flag
     * is then raised, so that gotoForm reloads the actual form as freshly fetched.
     */
    private void ZA_UI_Api_Action_Post_SwitchOrientationCreateBuffer() throws Exception{
        // buffer is re-created after switching orientation so that its residual stuff gets removed
        getScreenMeasures();
        // forcefully delete buffer to recreate it
        offscreen = null;
        // re-create buffer 
        createOffscreenBuffer();
        bJustFetchedNewFormOrChangedOrientation = true;
        gotoForm(actualFormID);
    }

    /**
     * Returns false only when the parameter is an element UID that is not on the actual form; in
     * that case nothing is flagged or repainted.
     */
    private boolean ZA_UI_Api_Action_ForceRepaint(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {

        boolean bHandled = true;

        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            // A parameter equal to the actual form ID, like -1, asks for the whole form; any other
            // value is looked up as an element UID on the actual form.
            if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] == actualFormID) {
                // 2 options: one object, or just redraw form...!
                // in this case we are asking for just repainting the form
                bFormIsAllDrawn = false;
                bJustFetchedNewFormOrChangedOrientation = true;
            } else {
                int iObjectIndex = -1;
                int iFormIdx = -1;

                iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(actualFormID);

                iObjectIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(
                        ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx],
                        iFormIdx);

                // Found: only this element is marked for redrawing, so the new-form flag is
                // cleared and its start index is kept for the one-object repaint.
                if (iObjectIndex > -1) {
                    iRepaintActionItemStartOfAttributes = iObjectIndex;
                    bJustFetchedNewFormOrChangedOrientation = false;
                    bFormIsAllDrawn = false;

                    bRepaintOneObjectAction = true;
                } else {
                    bHandled = false;
                }
            }
        } else {
            // action param of force repaint is specified with -1...
            // in this case we are asking for just repainting the form
            bJustFetchedNewFormOrChangedOrientation = true;
            bFormIsAllDrawn = false;
        }

        if (bHandled) {
            ZA_UI_Api_GenericAction_ForceRepaint();
        }
    
        return bHandled;

    }
    
    public void ZA_UI_Api_GenericAction_ForceRepaint(){
        ZA_UI_Api_Repaint();
    }

    /**
     * A negative parameter skips the call; any other value goes to proshTimer's trigger.
     */
    private void ZA_UI_Api_Action_TriggerTimer(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            proshTimer.ZA_UI_Api_GenericAction_TriggerTimer(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
        }
    }

    /**
     * A negative parameter leaves the language unchanged.
     */
    private void ZA_UI_Api_Action_SetLanguage(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            setLanguage(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
        }
    }

    /**
     * A null URL does nothing. On success the app exits only if bOpenURLExitsApp is set.
     * ConnectionNotFoundException is caught here and reported on screen rather than thrown.
     */
    public void ZA_UI_Api_GenericAction_OpenURL(String a_strURL) {

        if (a_strURL != null) {

            try {
                midlet.platformRequest(a_strURL);
                if (bOpenURLExitsApp) {
                    exitZAMAE();
                }

            } catch (ConnectionNotFoundException ex) {
                System.err.println("ZA_UI_Api_GenericAction_OpenURL exception: " + ex);
                ex.printStackTrace();

                // Both error flags are raised before the warning is built.
                bErrorRaisedToUI = true;
                bErrorRaisedToUIAtLeastOnce = true;

                // On a pointer device the prompt is to touch anywhere or use the red key;
                // otherwise it is any key or 9.
                ZA_UI_Api_Status_SetWarning(strInternalUserMessage_CommError,
                        hasPointerEvents() ? strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire,
                        hasPointerEvents() ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit);
            }
        }
    }

    /**
     * The parameter is an AppString index, and a non-negative one whose string resolves to
     * non-null is opened.
     */
    private void ZA_UI_Api_Action_OpenURL(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {

        String strURL = new String();

        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            strURL = AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);

            if (strURL != null) {
                ZA_UI_Api_GenericAction_OpenURL(strURL);
            }
        }
    }

    /**
     *  Goes back some "pages" in the back stack
     */
    public void ZA_UI_Api_GenericAction_Goback(int a_iStackToGoBack) throws Exception {

        // Requests for zero, a negative number or more than 20 levels are treated as 1.
        int iStackToGoBackCorrected = a_iStackToGoBack;
        
        // Verify the parameters...
        if (0>=iStackToGoBackCorrected||iStackToGoBackCorrected>20){
            iStackToGoBackCorrected = 1;
        }
        
        // With 2, Goback_Once runs twice. After each run actualFormID becomes backForm, so the
        // second lookup searches the history of the form the first one reached. gotoForm then
        // shows the final backForm.
        for (int i = 0; i < iStackToGoBackCorrected ; i++){
            ZA_UI_Api_GenericAction_Goback_Once();
            // Set the back form as the new actual form before going to
            // the next level of the stack...
            actualFormID = backForm;
        }

        // We got the right form, here we go again...
        gotoForm(backForm);
    }
    /**
     *  Goes back 1 "page" in the back stack
     * 
     */
    public void ZA_UI_Api_GenericAction_Goback_Once() {

        // Searches the inbox with the same arguments the history entries are posted with. Type 901
        // or 902: backForm becomes attribute 4 rounded down to its form, and the message is
        // deleted. Type 907: the message is deleted and backForm stays on the actual form. Any
        // other type leaves backForm unchanged. With no message, backForm is kept unless it is not
        // positive, in which case the default form is used.
        int iMsgIndex = -1;

        // get the back form
        iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(actualFormID,
                901, -1,
                -1, -1, "7",
                1, 1, iMsgIndex, false, true);
        if (iMsgIndex > -1) {
            if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 901
                    || ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 902) {
                backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
                // make sure it's pointed to the beginning of its form...
                backForm /= 1000;
                // Integer division followed by multiplication drops the element part, e.g. 5012
                // becomes 5000.
                backForm *= 1000;
                ObjectMessenger.markMessageForDeletion(iMsgIndex);
            } else {
                if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 907) {
                    // no redirection to anywhere, so
                    // back form really is the same form...
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    backForm = actualFormID;
                    iMsgIndex = 0;
                }
            }
        } else {
            // if no back form has been set yet: set it to default
            if (backForm <= 0) {
                backForm = ProsciuttoForm.defaultFormID;
            }
        }

    }

    /**
     * Passes the raw parameter; the range check happens in ZA_UI_Api_GenericAction_Goback.
     */
    private void ZA_UI_Api_Action_Goback(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {
        ZA_UI_Api_GenericAction_Goback(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
    }

    //** CHANGES A BUTTONS TEXT AND ITS HIDDEN PARAM
    private void ZA_UI_Api_Action_ChangeButtonTextAndStateAndShowItsForm(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionIdx, int iActionParamIdx) throws Exception {
        // The parameter names the element to change and, through its thousands, the form to show.
        // The history lookup here is keyed on the event element's UID, not on the actual form.
        int iFormID = 0;
        int iMsgIndex = -1;

        // get form to be displayed
        iFormID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx];
        // make sure form will point to its beginning...
        iFormID /= 1000;
        iFormID *= 1000;

        iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(ivectActualElDefForEventAction[1],
                901,
                -1,
                -1,
                -1,
                "7", 1, 1,
                iMsgIndex, false, true);
        if (iMsgIndex > -1) {
            if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5)    == 901
                ||
                ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5)    == 902) {
                backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
                // make sure it's pointed to the beginning...
                backForm /= 1000;
                backForm *= 1000;
                // The entry is consumed only when the navigation goes to the form it points back
                // to.
                if (backForm == iFormID) {
                    // delete it just if we're gonna do a goback... 
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;

                }
            } else {
                if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5)
                    == 907) {
                    // no redirection anywhere.. and so
                    // back equals actual form...
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;
                    backForm = actualFormID;
                }
            }
        }else {
            // just to ensure backform gets kept as it was... 
            backForm = actualFormID;
        }

        // A new history entry is posted on the target form unless the history just read already
        // leads to it. This stops repeated visits from stacking duplicate entries.
        if (backForm != iFormID) {
            // Chooses whether the new entry names the event element or the element that owns this
            // action definition.
            if (bFocusOnTemplate == true){
                ObjectMessenger.addMessageToInbox(iFormID,901,ivectActualElDefForEventAction[1],901,-1,"7",1,1);  
            }else{
                ObjectMessenger.addMessageToInbox(iFormID,901,ivectFormElementsDefinition[iStartOfElementDefinitionIdx +  1],ivectFormElementsDefinition[iStartOfElementDefinitionIdx +  0],-1,"7",1,1);
            }
        }
        // 18: text attribute, 39: hidden param attribute
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] == 999) {
            // use the event-trigger's UID 
            ZA_UI_Api_GenericAction_ChangeButtonTextAndStateAndShowItsForm(
                    iActualTriggerElementUID,
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 18]),
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 39]));

        } else {
            // Otherwise the parameter itself is the element UID; 999 above stands for the UID
            // remembered by the dropdown action.
            ZA_UI_Api_GenericAction_ChangeButtonTextAndStateAndShowItsForm(
                    ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx],
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 18]),
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 39]));
        }
    }

    /**
     * Element IDs carry their form in the thousands, e.g. element 3007 lies in form 3000. For the
     * form on screen, messages use moment 4096 and are processed at once with
     * processMessagesOnEvent, followed by a repaint. For other forms they use moment 0, and
     * gotoForm then shows that form.
     */
    public void ZA_UI_Api_GenericAction_ChangeButtonTextAndStateAndShowItsForm(int iElementID, String a_strTextToSet, String a_strHiddenParamToSet) throws Exception {
        //Changes text and/or state, for the actual form or any other
        int iEventMoment = 0;
        int iFormID = iElementID;
        // make sure the form ID points to the beginning of its form
        iFormID = iFormID / 1000;
        iFormID *= 1000;

        if (actualFormID == iFormID) {
            iEventMoment = 4096;
        }

        // The text is skipped when the ID is a form itself (e.g. 3000). The hidden parameter is
        // sent in both cases. Each payload gives the attribute number, 18 or 39, and then the
        // value, separated by "&|".
        if (a_strTextToSet != null && iFormID != iElementID) {

            // The sender is the current element, whose UID is at offset 1 and type at offset 0
            // from iStartOfAttributesForActualElementInForm.
            ObjectMessenger.addMessageToInbox(iElementID, 902,
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 1],
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 0],
                    iEventMoment,
                    "6&|" + 18 + "&|" + a_strTextToSet,
                    2,
                    1);

        }

        if (a_strHiddenParamToSet != null) {

            ObjectMessenger.addMessageToInbox(iElementID, 902,
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 1],
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 0],
                    iEventMoment,
                    "6&|" + 39 + "&|" + a_strHiddenParamToSet,
                    2,
                    1);

        }

        if (actualFormID == iFormID) {
            // ok this one is for the actual form 
            // so process the messages for our specified button now
            ObjectMessenger.processMessagesOnEvent(4096,
                    iElementID,
                    902,
                    -1);

            bFormIsAllDrawn = false;

            // repaint with changes 
            ZA_UI_Api_Repaint();

        } else {

            gotoForm(iFormID);
        }


    }
    /**
     * Delegates entirely to the text-and-state action, so the text attribute is still sent
     * whenever its AppString resolves.
     */
    private void ZA_UI_Api_Action_ChangeButtonStateAndShowItsForm(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionIdx, int iActionParamIdx) throws Exception {

        ZA_UI_Api_Action_ChangeButtonTextAndStateAndShowItsForm(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionIdx, iActionParamIdx);

    }

    /**
     * This Action shows a form just like a dialog over all beneath form *
     */
    private void ZA_UI_Api_Action_GotoAndShowInDropdownMode(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {

        int iFormID = 0;

        // remember for the back exit 
        iActualTriggerElementUID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 1];
        iActualTriggerElementType = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 0];

        // get form to be displayed
        iFormID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx];
        // make sure form will point to its beginning...
        iFormID /= 1000;
        iFormID *= 1000;

        ZA_UI_Api_GenericAction_GotoAndShowInDropdownMode(
                iFormID,
                ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 1],
                ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 0]
                );
    }

    /**
     * Opens iFormID over the current one. First the back history is refreshed the same way the
     * change-button action does it. Then a new entry naming the originating element is posted, and
     * the element's coordinates are copied onto the target form before gotoForm.
     */
    public void ZA_UI_Api_GenericAction_GotoAndShowInDropdownMode(int iFormID, int iOriginatingElemID, int iOriginatingElemType) throws Exception {

        int iMsgIndex = -1;

        iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(ProsciuttoForm.ivectActualFormItems[1],
                901, -1, -1, -1, "7", 1, 1, iMsgIndex, false, true);
        if (iMsgIndex > -1) {
            if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 901
                    || ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 902) {
                backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
                backForm /= 1000;
                backForm *= 1000;
                if (backForm == iFormID) {
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;
                }
            } else {
                if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 907) {
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;
                }
            }
        } else {
            backForm = actualFormID;
        }

        ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, -1, "7", 1, 1);

        // Both indexes refer to the actual form, because the originating element belongs to it.
        int iFrmIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(actualFormID);
        int iOrigBtnIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iOriginatingElemID, iFrmIdx);
        boolean bDoRethingHeights = false;

        // place the dropdown form at the originating element's position (7: y start)
        if (ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 7] > -1) {
            // These locals shadow the fields of the same name, so the fields are not changed.
            // Example: with a screen 320 high and an element at y 200, 200 > 160, so the dropdown
            // gets y 20 and height 200 and fills the space above the element. At y 100 only y 100
            // is sent.
            int iElementYStart = ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 7];
            int iElementHeight = -1;
            // element in the lower half: open the dropdown upwards
            if (iElementYStart > iScreenHeight / 2) {
                iElementHeight = iElementYStart;
                iElementYStart = 20;
            }
            ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                    "6&|" + 7 + "&|" + iElementYStart, 2, 1);
            if (iElementHeight > -1) {
                ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                        "6&|" + 8 + "&|" + iElementHeight, 2, 1);
            }
            // Set only when a y start exists; it adds a final message carrying the form ID after
            // the coordinate messages.
            bDoRethingHeights = true;
        }
        // 6: x start
        if (ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 6] > -1) {
            int iElementXStart = ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 6];
            ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                    "6&|" + 6 + "&|" + iElementXStart, 2, 1);
        }
        if (bDoRethingHeights) {
            ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                    "9&|" + iFormID, 2, 1);
        }
        // Every coordinate message above is queued with moment 0 before the switch to the dropdown
        // form.
        gotoForm(iFormID);
    }

    // Recomputes wrapper lines, button heights and template space
    // for one form, or for all of them when the index is negative
    public void ZA_UI_Api_Action_RethinkHeights(int a_iFormIndex) throws Exception {

        // Whatever the rethink calls leave in ProsciuttoForm.ivectActualFormItems is replaced at
        // the end by the array that was current on entry.
        int[] ivectLocalActualFormItems = ProsciuttoForm.ivectActualFormItems;

        getScreenMeasures();

        // A non-negative index rethinks only that form; a negative one rethinks all forms, and the
        // negative index is still passed to rethinkWrapperLines.
        if (a_iFormIndex > -1) {
            // we're passing the form we need to rethink's index
            rethinkWrapperLines(a_iFormIndex);
            rethinkButtonHeightsForForm(a_iFormIndex);
            processTemplatesUsedSpaceForForm(a_iFormIndex);
        } else {
            rethinkWrapperLines(a_iFormIndex);
            rethinkButtonHeights();
            processTemplatesUsedSpace();
        }

        // restore the actual form items
        ProsciuttoForm.ivectActualFormItems = ivectLocalActualFormItems;

    }

    private void ZA_UI_Api_Action_DeleteElement(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx) {

        // nothing at all

    }

    /**
     * Fallback reaction, e.g. page-down past the last page. It ignores its parameters, so it can
     * be called with null.
     */
    private void ZA_UI_Api_Action_NULL(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {

        bAskNotToRepaint = true;
        AlertType.WARNING.playSound(pantalla);
    }
    
}
