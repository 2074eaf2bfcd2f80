/*
 * Abstract game canvas that keeps the focus and navigation state of a UI built from flat int
 * arrays, where each element fills a fixed run of entries: a 901 entry spans 34 slots, and 902 and
 * 907 entries span 40, with attributes read at offsets from the element's start index. Key presses
 * reach ZA_UI_Api_Key_Button_Handler, which lets runActionExecute take them, sends them to a
 * per-direction default handler, or passes the configured action to ZA_UI_Api_ActionHandler.
 * Finder methods walk ProsciuttoForm.ivectActualFormItems and
 * ProsciuttoTemplate.ivectActualTemplateItems in those fixed strides. The focus setters copy the
 * current focus into the previous-focus fields before overwriting it, then either queue numbered
 * tasks and run the queue once, or draw and repaint directly. The focus fields are static, so
 * every instance of the class shares them.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * This class is the base abstract canvas on wich everything is shown in
 * the MAE framework.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
    /*
     * The actual system Display.
     */
    public Display pantalla;

    // This attributes represent the internals of the MAE class system.
    protected int actualForm; //points to the real form location in the ivectActualFormItems array
    protected int previousForm; //points to the previous form location in the ivectActualFormItems array
    protected int previousFormID; //points to the previous form ID on the ivectActualFormItems array
    protected int actualFormID; //points to the form ID on the ivectActualFormItems array
    // end of this attributes represent the internals of the MAE class system.

    protected int actualPage; //points to the actual page in the actual form, the First page in a frm is the page number 0.
    protected int previousPage; //points to the previous page, the First page in a frm is the page number 0.


    // Strings used when shows app internal user messages
    protected String strInternalUserMessage_PressFire = "Press any key to continue, ";
    /**
     * The touch variants are used instead of these key variants when hasPointerEvents() is true,
     * and each pair is passed as the two extra texts of a warning.
     */
    protected String strInternalUserMessage_9ToExit = "9 to exit.";
    protected String strInternalUserMessage_TouchAny = "Touch anywhere to continue, ";
    protected String strInternalUserMessage_RedToExit = "red key to exit.";

    // repainting and animating control
    // this variable control only one repaint is send at time, even that the actionlistener
    // point to different items.
    private boolean bRepaintQueued;
    // this boolean tells if there is an animation in progress, due to new item, it is valid
    // at the moment that item is focused,and while animations are in progress, it is set to false
    // only when all animations finish.
    protected boolean bAnimationQueueInProgress;

    // this boolean is to control any focus movement, hold true while a change is not finished,
    // and is set to false when the change finish
    protected boolean bFocusChanged;
    /**
     * Copied from the a_iMotion argument of ZA_UI_Api_Key_Form_SetThisElementFocus on every form
     * focus change.
     */
    protected int iMotion;

    //before draw a frame, with more than one different elem, if this is false, it must redraw whole frm
    protected boolean bFormIsAllDrawn;

    protected int iKeyAction; // this is to know what key action was performed.
    //Table Element Attributes qty, this means we can have quantity -1 + 1 attributes by element
    private int iCurrentItemAttribQty = 0;
    //points to the actual Item in the actual form or template where focus is set,
    private static int iFocusedItemStartOfAttributes;
    /**
     * Start index of the focused element inside ProsciuttoTemplate.ivectActualTemplateItems. It is
     * meaningful while bFocusOnTemplate is true and is reset to 0 when focus moves to a form
     * element.
     */
    private static int iFocusedItemStartOfAttributesOnTemplate;
    /**
     * Selects which of the two focus offsets is live: true means the template offset, false means
     * the form offset.
     */
    protected static boolean bFocusOnTemplate;
    /**
     * Attribute 1 of the focused element, copied on every focus change; it is the ID passed to
     * runActionExecute.
     */
    protected static int iFocusedItemID;
    //points to the previous focused Item in the actual form or template where focus was set,
    //its value is created to help scrolling up and down
    private static int iPreviousFocusedItemStartOfAttributes;
    /**
     * Filled by every focus setter just before the current fields are overwritten.
     * ZA_UI_Api_Key_Form_SetThisElementFocus reads them to decide which tasks to queue for the
     * element that loses focus.
     */
    private static int iPreviousFocusedItemStartOfAttributesOnTemplate;
    private static boolean bPreviousFocusOnTemplate;
    protected static int iPreviousFocusedItemID;
    //Temporal store of the state of a focus search, its values are only meaningful
    //while the search is in progress.
    private int iFocusSearchSpaceState_ElementType = 902; //the type of element that rules the actual search space
    /**
     * Taken from attribute 3 of a 907 element, and set to 0 for 901 and 902 elements.
     */
    private int iFocusSearchSpaceState_ElementAnchor = 0; //the anchor of the element ruling search space
    /**
     * Holds 21 or 23 for a 901 start element and 28 or 30 for 902 and 907; the default 30 is the
     * same slot ZA_UI_Api_Key_Button_Handler reads as the DOWN action.
     */
    private int iFocusSearchStateActionParamOffset = 30; //offset of the action parameter checked during the search
    private int iFocusSearchStateStartOfElemDefinitionIdx = 0; //this allows us to see were do we begin to find next item
    /**
     * Set for the start element from ZA_UI_Api_Key_Form_bIsThisElementFocusable; the DOWN default
     * handler reads it after a search to decide whether to move focus.
     */
    private boolean bFocusSearchState_FocusableElementFound = false;
    /**
     * Holds a reference to the array being searched, stored by ZA_UI_Api_Form_IdentifySearchState;
     * assigning an array in Java does not copy it.
     */
    private int[] ivectFocusSearchState_FormElementsDefinition;

    //errors
    protected String strDebugMessage = null;
    /**
     * The thread started in TEST_ALERT_DEBUG2 sets both flags to true before it shows the warning.
     */
    protected boolean bErrorRaisedToUI = false;
    protected boolean bErrorRaisedToUIAtLeastOnce = false;

    /*
     * Records the search space of a focus search starting at the given element: the element
     * type (901, 902 or 907), its anchor, whether it is focusable and the offset of the action
     * parameter to check for the given direction (1 first, 2 last).
     * Returns -1 if the element type is not known.
     */
    private int ZA_UI_Api_Form_IdentifySearchState(int[] ivectFormElementsDefinition, int iStartOfElemDefinitionIdx, int a_iSearchDirection)
    {
        // Stays 0 for every known start type; only an unknown type yields -1.
        int retCode = 0;

        // The start index and array are stored first, so they are updated even for an unknown
        // type. In that case the type, anchor, flag and offset keep their values from the previous
        // search.
        iFocusSearchStateStartOfElemDefinitionIdx = iStartOfElemDefinitionIdx;
        ivectFocusSearchState_FormElementsDefinition = ivectFormElementsDefinition;

        //check if search start with a FORM definition
        if(ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 0] == 901)
        {
            //we are in form Search
            iFocusSearchSpaceState_ElementType = 901;
            iFocusSearchSpaceState_ElementAnchor = 0;

            //check if this element is an acceptable element to stop search
            bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ivectFormElementsDefinition, iStartOfElemDefinitionIdx);
            //check for direction to search
            switch(a_iSearchDirection)
                {
                    // Direction 1 selects attribute 21 and direction 2 selects attribute 23 of the
                    // 901 element. Any other value falls through to 23, the same as direction 2.
                    case 1:
                        //this is just that intuitively we get First Item
                        iFocusSearchStateActionParamOffset = 21;
                        break;
                    case 2:
//this is just that intuitively we get Last Item
                        iFocusSearchStateActionParamOffset = 23;
                        break;
                    default:
                        //(%) If we don't know what case to handle we just assume checking for LAST
                        iFocusSearchStateActionParamOffset = 23;
                        break;
                }
        }
        else if(ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 0] == 902)
        {
            // For 902 the offsets are 28 and 30, the slots ZA_UI_Api_Key_Button_Handler reads as
            // the UP and DOWN actions; unknown directions again fall back to 30.
            iFocusSearchSpaceState_ElementType = 902;
            iFocusSearchSpaceState_ElementAnchor = 0;

            //check if this element is an acceptable element to stop search
            bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ivectFormElementsDefinition, iStartOfElemDefinitionIdx);
            //check for direction to search
            switch(a_iSearchDirection)
                {
                    case 1:
                        //this is just that intuitively we get First Item
                        iFocusSearchStateActionParamOffset = 28;
                        break;
                    case 2:
//this is just that intuitively we get Last Item
                        iFocusSearchStateActionParamOffset = 30;
                        break;
                    default:
                        //(%) If we don't know what case to handle we just assume checking for LAST
                        iFocusSearchStateActionParamOffset = 30;
                        break;
                }
        }
        else if(ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 0] == 907)
        {
            //we are in a template element, its anchor rules the search space
            iFocusSearchSpaceState_ElementType = 907;
            // Only 907 elements record an anchor. It is attribute 3, the same field the template
            // finders compare against iAnchor.
            iFocusSearchSpaceState_ElementAnchor = ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 3];
            //check if this element is an acceptable element to stop search
            bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ivectFormElementsDefinition, iStartOfElemDefinitionIdx);
            switch(a_iSearchDirection)
            {
                case 1:
                    //this is just that intuitively we get First Item
                    iFocusSearchStateActionParamOffset = 28;
                    break;
                case 2:
//this is just that intuitively we get Last Item
                    iFocusSearchStateActionParamOffset = 30;
                    break;
                default:
                    //(%) If we don't know what case to handle we just assume checking for LAST
                    iFocusSearchStateActionParamOffset = 30;
                    break;
            }
        }
        else
        {
            //program error
            retCode = -1;
        }

        return retCode;
    }

    /*
     * If the button is a wrapper (attribute 20 >= 2) and wrapper scroll mode is on, moves the
     * wrapper cursor two lines down when that line is still inside the wrapper and redraws.
     * Returns true when the key was handled here.
     */
    private boolean ZA_UI_Api_Key_Button_DOWN_WrapperHandler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
    {
        // Both conditions must hold: if attribute 20 is below 2 or wrapper scroll mode is off, the
        // key is left to the normal focus search.
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2 && ProsciuttoButton.bWrapperScrollModeOn == true)
        {
            //It is wrapper so check wrapper config through elements automatic adjustment

            //if wrapper button to focus is not the last of all wrapper buttons on screen
            if (ProsciuttoButton.iActualButtonWrapperLine + 2 < ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 2] - 1 &&
                ProsciuttoButton.iActualButtonWrapperLine + 2 >= ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1])
            {
                //set cursor focus over the wrapperbutton two lines bellow
                ProsciuttoButton.iActualButtonWrapperLine = ProsciuttoButton.iActualButtonWrapperLine + 2;

                //redraw display
                bFormIsAllDrawn = false;
                // The drawing and repaint happen directly on this thread, not through the task
                // queue used by the focus setters.
                draw_machine_state_after_action();
                ZA_UI_Api_Repaint();

            }
            // Returns true even when the line does not move, so at the last wrapper line DOWN is
            // consumed here and this path never moves focus out of the wrapper.
            return true;

        }

        //not handled by the wrapper
        return false;


    }

    /**
     * Tries the wrapper handler first. Otherwise it searches downward (direction 2) from the
     * button and moves focus only if the search state reports a focusable element.
     */
    private void ZA_UI_Api_Key_Button_DOWN_DefaultHandler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
    {
        int retCode = 0;
        boolean bHandled = false;

        //check if there is a wrapper scroll control
        bHandled = ZA_UI_Api_Key_Button_DOWN_WrapperHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        // When the wrapper consumed the key, no focus search is done.
        if (bHandled == false)
        {
            //search downwards (2) for the nearest focusable element
            retCode = ZA_UI_Api_Form_FindNearestFocusableNeighbor(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, 2);
            // The outcome is read from the shared field bFocusSearchState_FocusableElementFound,
            // not from retCode.
            if (bFocusSearchState_FocusableElementFound == true)
            {
                // Direction 2 is passed again, so the placement uses the same downward sense as
                // the search.
                ZA_UI_Api_Form_SetFocusProperlyUponSearchState(2);
            }
            else
            {
                //program error
                retCode = -1;
            }
        }
    }

    /**
     * Shows a_strToShow in an Alert with no timeout. Passing this as the next displayable makes
     * the display return to the canvas once the alert is dismissed.
     */
    private void TEST_ALERT_DEBUG(String a_strToShow)
    {
        // show the given text in an Alert that stays until the user dismisses it
        Alert myAlert = new Alert("Hola");
        myAlert.setString(a_strToShow);

        myAlert.setTimeout(Alert.FOREVER);
        pantalla.setCurrent(myAlert, this);

        //busy-wait while the current display is equal to the alert we show
        int ifake = 0;
        // Spins the calling thread until the display no longer reports the alert as current, so
        // the method returns only after the alert is gone.
        while (pantalla.getCurrent() == myAlert)
        {
            ifake++;
        }
    }

    /**
     * Logs the message, stores it in strDebugMessage and shows it as a warning from a separate
     * thread, then also sleeps the calling thread for two seconds.
     */
    private void TEST_ALERT_DEBUG2(String a_strToShow)
    {
        System.err.println("TEST_ALERT_DEBUG: " + a_strToShow);
        // The parameter is not final, so the anonymous Runnable reads the field instead of the
        // argument.
        this.strDebugMessage = a_strToShow;
        Thread dbgwindow = new Thread(new Runnable()
        {
            public void run()
            {
                Thread ie = Thread.currentThread();
                System.err.println("TEST_ALERT_DEBUG10: ");
                try
                {
                    // The flags are set before the warning call, so they are already true while
                    // the warning is shown.
                    bErrorRaisedToUI = true;
                    bErrorRaisedToUIAtLeastOnce = true;
                    // Devices with pointer events get the touch and red-key texts; all others get
                    // the any-key and 9 texts.
                    ZA_UI_Api_Status_SetWarning(strDebugMessage, ((hasPointerEvents()) ? strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire), ((hasPointerEvents()) ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit));
                    System.err.println("TEST_ALERT_DEBUG11: ");
                    // sleep is static, so calling it through ie pauses the current thread, which
                    // here is the warning thread.
                    ie.sleep(2000);
                }
                catch (Exception ex)
                {

                    System.err.println("ioexception: " + ex);
                }
                System.err.println("TEST_ALERT_DEBUG12: ");
            }
        });
        System.err.println("TEST_ALERT_DEBUG2: ");
        dbgwindow.start();
        System.err.println("TEST_ALERT_DEBUG3: ");

        try
        {
            Thread ie = Thread.currentThread();
            System.err.println("TEST_ALERT_DEBUG4: ");
            // Pauses the caller for 2000 ms while the warning thread runs, so the two sleeps
            // overlap.
            ie.sleep(2000);
            System.err.println("TEST_ALERT_DEBUG5: ");
        }
        catch (Exception ex)
        {
            System.err.println("Excepcion: " + ex);
            ex.printStackTrace();
        }
        System.err.println("TEST_ALERT_DEBUG6: ");
    }


    /**
     * Entry point for a key on a button-like element. runActionExecute gets the first chance with
     * the focused item ID and the key, and only when it returns false is the key looked up in the
     * element's action slots.
     */
    protected void ZA_UI_Api_Key_Button_Handler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx) throws Exception
    {
        boolean bHandled = false;
       int iActionIdx = 0;
       int iActionParamIdx = 0;
       //Lets check if there is a function for handling the action, and/or we should handle it
       bHandled = runActionExecute(iFocusedItemID, iKeyAction, ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, false);

       if (bHandled == false)
       {

       // Each direction owns a pair of slots, the action followed by its parameter: FIRE uses 26
       // and 27, UP 28 and 29, DOWN 30 and 31, LEFT 32 and 33, RIGHT 34 and 35. Any other key
       // leaves both indices at 0.
       switch (iKeyAction)
       {
        case Canvas.UP:
            iActionIdx = 28;
            iActionParamIdx = 29;
            break;
        case Canvas.LEFT:
            iActionIdx = 32;
            iActionParamIdx = 33;
            break;
        case Canvas.FIRE:
            iActionIdx = 26;
            iActionParamIdx = 27;
            break;
        case Canvas.DOWN:
            iActionIdx = 30;
            iActionParamIdx = 31;
            break;
        case Canvas.RIGHT:
            iActionIdx = 34;
            iActionParamIdx = 35;
            break;
        default:
            break;
        }
        //100 in the button definition means the default handler applies to this key action
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iActionIdx] == 100)
        {
            //so we set default handler depending on key action
          switch (iKeyAction)
          {
           case Canvas.LEFT:
               this.ZA_UI_Api_Key_Button_LEFT_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.RIGHT:
               this.ZA_UI_Api_Key_Button_RIGHT_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.FIRE:
               this.ZA_UI_Api_Key_Button_FIRE_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.UP:
               this.ZA_UI_Api_Key_Button_UP_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.DOWN:
               this.ZA_UI_Api_Key_Button_DOWN_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           default:
            break;
          }
        }
        else
        {
            //delegate execution to the action handler defined for the button
            this.ZA_UI_Api_ActionHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, iActionIdx, iActionParamIdx, iKeyAction, ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0]);
        }
       }




    }

    /**
     * Walks from the focused form element in strides of 34 for 901 and 40 for 902 until a
     * different type or the end of the array, then steps back one stride. Example: a 901 at 0, 902
     * at 34 and 74, and length 114 give i = 0, 34, 74, 114, and the result is 114 - 40 = 74. When
     * no form element is focused (offset -1) it returns 0.
     */
    private int ZA_UI_Api_Key_Form_FindLastElementInActualForm()
    {
        int i = 0;

        //it is different if we are focused on a page or a template:
        if (iFocusedItemStartOfAttributes > -1)
        {
            // The increment runs after the body, so each stride is the size of the element just
            // examined.
            for (i = iFocusedItemStartOfAttributes; i < ProsciuttoForm.ivectActualFormItems.length; i = i + (iCurrentItemAttribQty + 1))
            {
                //step over form (901) and 902 element definitions
                if (ProsciuttoForm.ivectActualFormItems[i] == 901)
                {
                    iCurrentItemAttribQty = 33;
                }
                else if (ProsciuttoForm.ivectActualFormItems[i] == 902)
                {
                    iCurrentItemAttribQty = 39;
                }
                else
                    break; //no match, so end of array
            }
           //De la última coincidencia vamos un elemento hacia atrás y tenemos el último elemento de la lista
            i = i - iCurrentItemAttribQty - 1;
            // A non-matching entry breaks out before iCurrentItemAttribQty changes, so stepping
            // back always uses the size of the last matched element.
            return i;
        }
        else
            return i;
    }


    /**
     * Scans 902 elements from index 34 in strides of 40 and returns the start of the last element
     * in the first run whose attribute 4 equals actualPage. Example: elements at 34, 74 and 114 on
     * pages 0, 0 and 1, with actualPage 0, return 74 as soon as 114 is reached. Returns 0 when no
     * element is on the page.
     */
    private int ZA_UI_Api_Key_Form_FindLastElementInActualPage()
    {
        int i = 0;
        boolean bInPage = false;
        int iLastElementIndex = 0;

        // Fixed at 39 because the scan stops at the first entry that is not 902; this also leaves
        // the shared field at 39.
        iCurrentItemAttribQty = 39;

        //first element after the form definition
        for (i = 34;
                i < ProsciuttoForm.ivectActualFormItems.length;
                i = i + (iCurrentItemAttribQty + 1))
        {

            //we need to check if it is a 902 element an it is in the page, otherwise,
            if (ProsciuttoForm.ivectActualFormItems[i + 0] == 902)
            {
                // Attribute 4 of a 902 element is compared with actualPage.
                if (ProsciuttoForm.ivectActualFormItems[i + 4] == actualPage)
                {
                    bInPage = true;
                    iLastElementIndex = i;

                }
                else
                {
                    // The first element on another page after a run of matches ends the scan, so
                    // only the first contiguous run for the page counts.
                    if (bInPage == true)
                    {
                        bInPage = false;
                        return iLastElementIndex;
                    }
                }


            }
            else //not in page
            {
                //end of the elements, so we return the last item found
                return iLastElementIndex;
            }
        }
        return iLastElementIndex;
    }



    /**
     * Returns the template-array start index of the first 907 element after iStartOffset whose
     * attribute 3 equals iAnchor. It returns -1 if a non-907 entry or the end of the array comes
     * first. A negative iStartOffset starts the scan at index 0.
     */
    private int ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(int iStartOffset, int iAnchor)
    {
        //negative to return an error
        int iPositionOfNextElementInActualFormArray = -1;
        int iAux = 0;
        int iValidStartOffset = 0;

        //we start searching after the specified element
        if (iStartOffset < 0)
        {
            // go to first element in template
            iValidStartOffset = 0;
        }
        else
        {
            //we start searching after the specific element
            iValidStartOffset = iStartOffset + iCurrentItemAttribQty + 1;
        }

        // Template elements are scanned in strides of 40 entries.
        iCurrentItemAttribQty = 39;

        // The array must reach past the start element, so a start at 0 needs more than 40 entries;
        // otherwise -1 is returned.
        if (ProsciuttoTemplate.ivectActualTemplateItems.length > iValidStartOffset + iCurrentItemAttribQty + 1)
        {
            for (iAux = iValidStartOffset; iAux >= 0 && iAux < ProsciuttoTemplate.ivectActualTemplateItems.length;
                    iAux = iAux + (iCurrentItemAttribQty + 1))
            {
                //we need to check if it is a template element and it has the right anchor, otherwise, avoid any other element
                if (ProsciuttoTemplate.ivectActualTemplateItems[iAux + 0] == 907)
                {
                    if (ProsciuttoTemplate.ivectActualTemplateItems[iAux + 3] == iAnchor)
                    {
                        iPositionOfNextElementInActualFormArray = iAux;
                        return iPositionOfNextElementInActualFormArray;
                    }
                }
                else //no more template elements
                {
                    return iPositionOfNextElementInActualFormArray;

                }
            }
        }

        return iPositionOfNextElementInActualFormArray;
    }


    /**
     * Returns the index of the element right after the one at iStartOffset if that next entry is
     * 902, and -1 otherwise. A 901 start steps 34 entries and a 902 start steps 40: from 0 (901)
     * it checks 34, and from 34 (902) it checks 74.
     */
    private int ZA_UI_Api_Key_Form_FindNextElementInActualForm(int iStartOffset)
    {
        int iPositionOfNextElementInActualFormArray = 0;
        // This local shadows the field, so the method leaves the shared iCurrentItemAttribQty
        // untouched. For a start of any other type it stays 0 and the step is 1.
        int iCurrentItemAttribQty = 0;
        int iValidStartOffset;

        if (iStartOffset < 0)
        {
            // go to first element in form
            iValidStartOffset = 0;
        }
        else
        {
            iValidStartOffset = iStartOffset;
        }

        //size of the element we start from
        if (ProsciuttoForm.ivectActualFormItems[iValidStartOffset] == 901)
        {
            iCurrentItemAttribQty = 33;
        }
        else if (ProsciuttoForm.ivectActualFormItems[iValidStartOffset] == 902)
        {
            iCurrentItemAttribQty = 39;
        }


        // The next element must begin inside the array, so a start at the last element returns -1.
        if (ProsciuttoForm.ivectActualFormItems.length > iValidStartOffset + iCurrentItemAttribQty + 1)
        {
            if (ProsciuttoForm.ivectActualFormItems[iValidStartOffset + iCurrentItemAttribQty + 1] == 902)
            {
               iPositionOfNextElementInActualFormArray = iValidStartOffset + iCurrentItemAttribQty + 1;
            }
            else //no hay otroelemento despues del elemento que buscamos, retornamos error
            {
               iPositionOfNextElementInActualFormArray = -1;
            }
        }
        else //'si el elemento al cual queremos avanzar es mayor que el tamano del form, regresamos error
        {
           iPositionOfNextElementInActualFormArray = -1;
        }
        return iPositionOfNextElementInActualFormArray;
    }

    /**
     * Steps back one 40-entry element without checking types. A start of 74 gives 34, and any
     * start at or below 34 gives 0, the start of the form definition.
     */
    private int ZA_UI_Api_Key_Form_FindPrevElementInActualForm(int iStartOffset)
    {
        //negative to return an error
        int iPositionOfPrevElementInActualFormArray = -1;

        //we start searching previous element of the specified element
       if (iStartOffset <= 34)
       {
           //go to first element in form
           iPositionOfPrevElementInActualFormArray = 0;
       }
       else
       {
           //step back one 40 entries element
           iPositionOfPrevElementInActualFormArray = iStartOffset - 40;
       }

       return iPositionOfPrevElementInActualFormArray;
    }








    /**
     * Walks back from iStartOffset in 40-entry steps and returns the first earlier element whose
     * attribute 3 equals iAnchor, or -1 if none matches. Example: start 120, with anchor 2 at 80
     * and anchor 5 at 40, and iAnchor 5 returns 40. Entry types are not checked.
     */
    private int ZA_UI_Api_Key_Form_FindPrevElementInActualTemplate_FilterAnchor(int iStartOffset, int iAnchor)
    {
        //negative to return an error
        int iPositionOfPrevElementInActualFormArray = -1;
        int iAux = 0;

        //we start searching previous element of the specified element
        //we do this by going back 40 entries at a time till we get one element matching the anchor

        for (iAux = iStartOffset - 40; iAux >= 0; iAux = iAux - 40)
        {
            if (ProsciuttoTemplate.ivectActualTemplateItems[iAux + 3] == iAnchor)
            {
                // The iAux = -1 assignment below ends the loop: the step makes it -41 and the
                // condition fails.
                iPositionOfPrevElementInActualFormArray = iAux;

                //end the search
                iAux = -1;
            }
        }

       return iPositionOfPrevElementInActualFormArray;
    }



    /**
     * An element is focusable only when its flag equals exactly 1. The flag is attribute 5 for 901
     * and attribute 2 for every other type, so any other value, including 2, means not focusable.
     */
    private boolean ZA_UI_Api_Key_Form_bIsThisElementFocusable(int[] ivectFormDefinition, int iStartOfAttributesOfElementToFocusInActualFormArray)
    {
        //a form keeps its focusable flag at attribute 5, other elements at attribute 2
        if (ivectFormDefinition[iStartOfAttributesOfElementToFocusInActualFormArray + 0] == 901)
        {
            if (ivectFormDefinition[iStartOfAttributesOfElementToFocusInActualFormArray + 5] == 1)
            {
                return true;
            }
            else return false;
        }
        else
        {
            if (ivectFormDefinition[iStartOfAttributesOfElementToFocusInActualFormArray + 2] == 1)
            {
                return true;
            }
            else return false;
        }
    }



    /**
     * True when both elements hold the same value at attribute 4, the page field of 902 elements.
     */
    private boolean ZA_UI_Api_Key_Form_bDoTheseElementsBelongToTheSamePage(int iElement1, int iElement2)
    {
        if(ProsciuttoForm.ivectActualFormItems[iElement1 + 4] == ProsciuttoForm.ivectActualFormItems[iElement2 + 4])
        {
            return true;
        }
        else return false;
    }

    //use this method if focusing back to the template location
    private void ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate(int iStartOfAttributesOfElementToFocusInTemplateArray)
    {
        // Task 18 is queued before any focus field changes and tasks 9 and 17 after them; the
        // queue is run once at the end.
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(18);
        bFormIsAllDrawn = false;
        bFocusChanged = true;
        // The previous-focus fields are copied before the current ones change. The form offset
        // iFocusedItemStartOfAttributes is left as it was.
        iPreviousFocusedItemStartOfAttributes = iFocusedItemStartOfAttributes;
        iPreviousFocusedItemStartOfAttributesOnTemplate = iFocusedItemStartOfAttributesOnTemplate;
        bPreviousFocusOnTemplate = bFocusOnTemplate;
        iFocusedItemStartOfAttributesOnTemplate = iStartOfAttributesOfElementToFocusInTemplateArray;
        iPreviousFocusedItemID = iFocusedItemID;
        // The focused ID comes from attribute 1 of the template element.
        iFocusedItemID = ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesOfElementToFocusInTemplateArray + 1];

        bFocusOnTemplate = true;

        //paint the change we made in focus
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);
        bRepaintQueued = true;
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(17);
        // Unlike ZA_UI_Api_Key_Form_SetThisElementFocus, this does not set
        // bAnimationQueueInProgress before running the queue.
        ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler();
    }

    private void ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate_NotThreaded(int iStartOfAttributesOfElementToFocusInTemplateArray)
    {
        // A refocus of the same template element is ignored. The test compares the previous and
        // current form offsets, the target with the current template offset, and the previous
        // template flag with the current one.
        if (iPreviousFocusedItemStartOfAttributes == iFocusedItemStartOfAttributes &&
                iFocusedItemStartOfAttributesOnTemplate == iStartOfAttributesOfElementToFocusInTemplateArray &&
                this.bPreviousFocusOnTemplate == bFocusOnTemplate)
        {
            //we are in the same element, so this is not a valid change
            return;
        }

        // Scrolling is stopped before the focus fields change and restarted only after the new
        // state is drawn and repainted.
        this.scrollEnd(false);

        this.bFormIsAllDrawn = false;
        this.bFocusChanged = true;
        this.iPreviousFocusedItemStartOfAttributes = this.iFocusedItemStartOfAttributes;
        this.iPreviousFocusedItemStartOfAttributesOnTemplate = this.iFocusedItemStartOfAttributesOnTemplate;
        this.bPreviousFocusOnTemplate = this.bFocusOnTemplate;
        this.iFocusedItemStartOfAttributesOnTemplate = iStartOfAttributesOfElementToFocusInTemplateArray;
        this.iPreviousFocusedItemID = this.iFocusedItemID;
        this.iFocusedItemID = ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesOfElementToFocusInTemplateArray + 1];
        this.bFocusOnTemplate = true;
        bRepaintQueued = true;

        // Draws and repaints synchronously on the calling thread instead of queuing tasks.
        this.draw_machine_state_after_action();
        ZA_UI_Api_Repaint();

        this.scrollStart();
    }

    /**
     * Moves focus to the element at the given start index in the form array. It saves the previous
     * focus, queues tasks for the element losing focus according to its attribute 24, and updates
     * the page or form bookkeeping. It then queues the drawing tasks and runs the queue once with
     * bAnimationQueueInProgress set.
     */
    private void ZA_UI_Api_Key_Form_SetThisElementFocus(int iStartOfAttributesOfElementToFocusInActualFormArray, int a_iMotion)
    {
        boolean bThisElementIsAForm = false;

        this.bFormIsAllDrawn = false;
        //pre post print and repaint control event
        this.bFocusChanged = true;
        this.iPreviousFocusedItemStartOfAttributes = this.iFocusedItemStartOfAttributes;
        this.iPreviousFocusedItemStartOfAttributesOnTemplate = this.iFocusedItemStartOfAttributesOnTemplate;
        this.bPreviousFocusOnTemplate = this.bFocusOnTemplate;

        this.iMotion = a_iMotion;
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(18);

        // For the old element, a template element with attribute 24 set queues task 10, and a 902
        // form element with attribute 24 set queues 11 and then 9.
        if (this.bPreviousFocusOnTemplate == true)
        {
            //deal with the old template element only if attribute 24 is set:
            if (ProsciuttoTemplate.ivectActualTemplateItems[iPreviousFocusedItemStartOfAttributesOnTemplate + 24] != 0)
            {
                ZA_UI_Api_ThreadQ_AddThreadToThreadQ(10);
            }
        }
        else
        {
            if (this.iPreviousFocusedItemStartOfAttributes > -1) //-1 when no form element was focused
            {
                //deal with the old form element only if it is a 902 element with attribute 24 set:
                if (ProsciuttoForm.ivectActualFormItems[iPreviousFocusedItemStartOfAttributes + 0] == 902)
                {
                    if (ProsciuttoForm.ivectActualFormItems[iPreviousFocusedItemStartOfAttributes + 24] != 0)
                    {
                        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(11);

                        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);
                        this.bRepaintQueued = true;
                    }
                }
            }
        }


        // From here on the current focus points at the new element; the previous fields were
        // filled above.
        this.iFocusedItemStartOfAttributes = iStartOfAttributesOfElementToFocusInActualFormArray;
        this.iPreviousFocusedItemID = this.iFocusedItemID;
        this.iFocusedItemID = ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 1];

        // Focusing a 901 element resets both page counters to 0 and records actualForm and
        // actualFormID as previous; actualForm itself is not changed here. Any other element takes
        // its page from attribute 4 and moves the old page into previousPage.
        if (ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 0] == 901)
        {
            //form
            this.actualPage = 0;
            this.previousPage = 0;
            bThisElementIsAForm = true;

            //remember the previous form
            this.previousForm = this.actualForm;
            this.previousFormID = this.actualFormID;

        }
        else
        {
            //an element inside a page
            this.previousPage = this.actualPage;
            this.actualPage = ProsciuttoForm.ivectActualFormItems[this.iFocusedItemStartOfAttributes + 4];

        }

       // Focusing a form element always clears template focus and zeroes its offset.
       this.bFocusOnTemplate = false;
       this.iFocusedItemStartOfAttributesOnTemplate = 0;


        //deal with the draw on FORM only if element does apply:
        if (!bThisElementIsAForm && ProsciuttoForm.ivectActualFormItems[this.iFocusedItemStartOfAttributes + 23] != 0)
        {
            // Queued only for a non-901 element whose attribute 23 is nonzero.
            ZA_UI_Api_ThreadQ_AddThreadToThreadQ(12);
        }

        //draw things on the graphics context
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);
        // Tasks 9 and 17 are queued whatever the old or new element is.
        this.bRepaintQueued = true;
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(17);


        //run the animation queue once
        bAnimationQueueInProgress = true;
        // bAnimationQueueInProgress is set just before this single run of the queue.
        ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler();
    }


}
