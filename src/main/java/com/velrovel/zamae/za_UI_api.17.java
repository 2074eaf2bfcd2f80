/*
 * Builds a touch and keypad canvas that draws forms into an offscreen image, rotates that image
 * for 90, 180 or 270 degree orientations, and turns keys and touches into focus changes, actions
 * and form jumps. A paint calls prePaint, draws into the offscreen buffer, either as a status
 * screen or as the redraw after the canvas was hidden, copies the buffer to the screen, and then
 * calls postPaint unless the paint was a status update. Input handlers share the flags
 * bFinishedInitialisation, bThreadEngineIsRunning and bProcessingKeyPressed, and they drop any
 * event that arrives while one of these blocks input. While bErrorRaisedToUI is set, the next key
 * or touch dismisses the error. It then jumps to actualFormIDSafety or runs the onerrorAction.
 * Pointer releases run on a separate thread, and the thread of the previous release must finish
 * before a new one starts.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Abstract canvas base whose subclasses supply gotoForm, prePaint, postPaint and the ZA_UI_Api_*
 * drawing and action handlers that the input and paint paths call.
 */
public abstract class za_UI_api extends GameCanvas
        implements ObjectMessenger_callbacks {

    /**
     * actualFormIDSafety is the form reopened when an error is dismissed without an onerrorAction.
     * actualPage comes from attribute offset 4 of the focused element, or is 0 for element type
     * 901.
     */
    protected int actualForm,  previousForm,  previousFormID,  actualFormID,  actualFormIDSafety,  actualPage,  previousPage;
    protected ProsciuttoSoftkeyMapper proshSoftkey;
    /**
     * Set while sizeChanged rebuilds the screen, so a nested sizeChanged returns at once and
     * showNotify spins until it clears.
     */
    private boolean bSizeChangedQueued = false;
    /**
     * Both strings are parsed with Integer.parseInt when an error is dismissed, so they must hold
     * decimal integers. A null action means return to actualFormIDSafety, and a null param becomes
     * -1.
     */
    protected String onerrorAction = null;
    protected String onerrorParam = null;
    /**
     * Exception text for the status warning that sizeChanged shows when reloading the form fails.
     * The two lines after it are the touch or key variants, chosen by hasPointerEvents.
     */
    protected String strInternalUserMessage_Exception = "Exception";
    protected String strInternalUserMessage_PressFire = "Press any key to continue, ";
    protected String strInternalUserMessage_9ToExit = "9 to exit.";
    protected String strInternalUserMessage_TouchAny = "Touch anywhere to continue, ";
    protected String strInternalUserMessage_RedToExit = "red key to exit.";

    public boolean bFinishedInitialisation;
    protected boolean bFetchingElementXML;
    protected boolean bFocusChanged;
    protected boolean bReloadingImages;
    /**
     * Counter used only by the busy-wait loops in pointerReleased and showNotify. Its value has no
     * meaning outside them.
     */
    private int iLoopFaker;
    protected int iMotion;
    protected int iScreenHeight;
    protected int iScreenWidth;
    /**
     * Text copies of the screen size, filled by setupOffscreen only while bScreenDefSet is false.
     * sizeChanged clears that flag so the copies follow a new size.
     */
    protected String strScreenHeight;
    protected String strScreenWidth;
    private boolean bScreenDefSet;
    protected int iActualFormHeight;
    protected int iActualFormWidth;
    protected int iActualFormXCoord;
    protected int iActualFormYCoord;
    protected boolean bFormIsAllDrawn;
    protected int iElementXStart;
    protected int iElementYStart;
    protected int iElementHeight;
    protected int iElementWidth;
    /**
     * Geometry of the focused element that hidenotifyEnteredHandler copies back into iElement*
     * before it repaints the focused button.
     */
    private int iFocusedElementXStart;
    private int iFocusedElementYStart;
    private int iFocusedElementHeight;
    private int iFocusedElementWidth;
    private boolean bScrollingNow;
    /**
     * Single-entry lock shared by key, drag and release handling. It is set before dispatch and
     * cleared afterwards, and any event that arrives while it is set is dropped, not queued.
     */
    private boolean bProcessingKeyPressed;
    /**
     * Set by internal_paint_calculations when the paint shows status instead of a form. paint then
     * skips postPaint.
     */
    private boolean bPaintIsUpdate;
    /**
     * Target of all drawing. paint first points it at the canvas graphics and then at the
     * offscreen image's graphics, so handlers draw into the buffer, not onto the screen.
     */
    protected Graphics g;
    private int iOrientation = 0;
    protected TextBox_e txtBox;
    /**
     * bErrorRaisedToUI makes the next input dismiss the error. JustDismissed records that a
     * dismissal happened. AtLeastOnce stays true, so key 9 keeps exiting after the first error.
     */
    protected boolean bErrorRaisedToUI = false;
    protected boolean bErrorRaisedToUIJustDismissed = false;
    protected boolean bErrorRaisedToUIAtLeastOnce = false;

    /**
     * Moves focus to the element whose attributes start at the given offset in
     * ProsciuttoForm.ivectActualFormItems. It records the old focus as previous, reads the new
     * item ID and page, redraws, and restarts scrolling. It returns without any work when both the
     * element and the template focus are unchanged.
     */
    private void ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(
            int iStartOfAttributesOfElementToFocusInActualFormArray,
            int a_iMotion) {

        // The previous-template values are compared with the current ones, so a repeat request for
        // the same focus causes no repaint or scroll restart.
        if (iFocusedItemStartOfAttributes == iStartOfAttributesOfElementToFocusInActualFormArray &&
                iPreviousFocusedItemStartOfAttributesOnTemplate == iFocusedItemStartOfAttributesOnTemplate &&
                bPreviousFocusOnTemplate == bFocusOnTemplate) {

            return;
        }

        // scrollEnd runs before the focus fields change and scrollStart runs after the repaint, so
        // each one runs while its matching element is focused.
        scrollEnd(false);

        bFormIsAllDrawn =  false;

        bFocusChanged = true;

        // The current focus is copied into the previous-focus fields before it is overwritten. The
        // early-return test of the next call compares against this saved state.
        iPreviousFocusedItemStartOfAttributes = iFocusedItemStartOfAttributes;
        iPreviousFocusedItemStartOfAttributesOnTemplate = iFocusedItemStartOfAttributesOnTemplate;
        bPreviousFocusOnTemplate = bFocusOnTemplate;
        iMotion = a_iMotion;
        iFocusedItemStartOfAttributes = iStartOfAttributesOfElementToFocusInActualFormArray;
        iPreviousFocusedItemID = iFocusedItemID;
        // Attribute layout used here: offset 0 holds the element type, offset 1 the item ID and
        // offset 4 the page.
        iFocusedItemID = ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 1];

        // For type 901 the previous form and page are set equal to the actual ones.
        // draw_machine_state_after_action then sees no form change and skips the background fade.
        if (ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 0] == 901) {
            actualPage =  0; // this element redefines this page to be first page
            previousPage =  0; // same value, to avoid possible image changes
            previousForm = actualForm; // update
            previousFormID =  actualFormID; // update
        } else {
            // previousPage keeps the old page, so code that runs later can tell whether the page
            // changed with this focus move.
            previousPage = actualPage;
            actualPage = ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes + 4];
        }

        // Focusing a form element always takes focus off the template and resets the template
        // offset to 0.
        bFocusOnTemplate  = false;
        iFocusedItemStartOfAttributesOnTemplate = 0;

        bRepaintQueued  = true;
        // Draws the new state into the offscreen buffer first. The repaint then only copies it to
        // the screen.
        draw_machine_state_after_action();
        ZA_UI_Api_Repaint();

        scrollStart();

    }

    /**
     * Handles a touch at the given point, or dismisses a raised error.
     */
    private void touchHandler(
            int x_pressed,
            int y_pressed,
            boolean a_bAutomaticFire) {

        // Normal path. An OutOfMemoryError from the handler is caught and dropped, so the caller
        // still clears its busy flags.
        if (bErrorRaisedToUI == false) {
            try {
                ZA_UI_Api_Pointer_All_Handler(x_pressed, y_pressed, a_bAutomaticFire);
            } catch (OutOfMemoryError exo) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Error mode: this touch is used only to dismiss the error, and its coordinates are
            // ignored.
            bErrorRaisedToUI = false;
            bErrorRaisedToUIJustDismissed = true;
            if (onerrorAction ==  null) {
                try {
                    gotoForm(actualFormIDSafety);
                } catch (Exception ex) {
                    System.err.println("Prosciutto excepcion 2000: " + ex);
                }
            } else {
                // A non-numeric onerrorAction throws here, outside the try. The exception reaches
                // the caller's catch in pointerReleased_wrapped or pointerDragged_wrapped.
                int iAction = Integer.parseInt(onerrorAction);
                int iParam =  -1;
                if (onerrorParam !=  null) {
                    iParam = Integer.parseInt(onerrorParam);
                }
                // Action code at index 0 and parameter at index 1. For example, action "3" with no
                // param gives {3, -1}.
                int[] iAuxArray = new int[2];
                iAuxArray[0] = iAction;
                iAuxArray[1] = iParam;
                try {
                    ZA_UI_Api_ActionHandler(iAuxArray, 0, 0, 1, 8, 901);
                } catch (Exception ex) {
                    System.err.println("Prosciutto excepcion 1000: " + ex);
                }

            }

        }

    }

    protected void pointerPressed(int x_pressed, int y_pressed) {
        pointerPressed_wrapped(x_pressed, y_pressed);
    }
    /**
     * Press and drag positions. The drag fields start at -1 and are set to the press point by
     * pointerPressed_wrapped and to the release point by pointerReleased_wrapped.
     */
    private int ixPointerPressed = 0;
    private int iyPointerPressed = 0;
    private int ixPointerDragged = -1;
    private int iyPointerDragged = -1;
    private boolean bFingerDown = false;

    /**
     * Records the point where the pointer was pressed.
     */
    protected void pointerPressed_wrapped(int x_pressed, int y_pressed) {

        // bFingerDown is the only state the press sets. Release and drag both return early without
        // it, so a release with no recorded press is ignored.
        bFingerDown = true;
        ixPointerPressed = x_pressed;
        iyPointerPressed = y_pressed;
        ixPointerDragged = x_pressed;
        iyPointerDragged = y_pressed;

    }

    /**
     * While true, the key, pointer and size handlers return early. The pointer handlers clear it
     * in their finally blocks.
     */
    public boolean bThreadEngineIsRunning;
    /**
     * Worker for the current release. The Runnable sets it to null in its finally block, and the
     * next release waits while it is alive.
     */
    private Thread threadPointerReleased;
    /**
     * The coordinates reach the worker through these fields, because the anonymous Runnable reads
     * them when it runs.
     */
    private int g_x_released;
    private int g_y_released;
    private boolean bRepaintQueued;

    /**
     * Checks the same guards as pointerReleased_wrapped, then runs that method on a new thread.
     * This callback returns before touch handling finishes.
     */
    protected void pointerReleased(int x_released, int y_released) {

        if (bFingerDown == false) {
            return; // out
        }

        if (bProcessingKeyPressed == true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation == false) {
            return; // out
        }

        g_x_released = x_released;
        g_y_released = y_released;

        // busy wait for the previous release thread to finish
        if (threadPointerReleased !=  null) {
            // Spins until the previous worker thread is no longer alive. iLoopFaker wraps to 0
            // every 65000 turns, and iLoopFkr2 counts the wraps.
            iLoopFaker = 0;
            int iLoopFkr2 = 0;
            while (threadPointerReleased.isAlive()) {
                    iLoopFaker++;
                    if (iLoopFaker > 65000) {
                        iLoopFaker =  0;
                        iLoopFkr2++;
                        if (iLoopFaker > 2) {
                            threadPointerReleased =  null;
                        }
                    }

            }
        }

        // Exceptions from the wrapped handler are logged, and finally sets the thread reference to
        // null whether the handler succeeded or failed.
        threadPointerReleased = new Thread(new Runnable() {

            public void run() {

                synchronized (this) {

                try {

                    pointerReleased_wrapped(g_x_released, g_y_released);

                } catch (Exception ex) {

                    System.err.println("pointerReleased_wrapped exception: " + ex);
                    ex.printStackTrace();

                } finally {

                    // mark finished
                    threadPointerReleased = null;

                }

                }

            }

        });

            threadPointerReleased.start();

    }

    /**
     * It is the handler which intercepts pointer released.
     */
    protected void pointerReleased_wrapped(int x_released, int y_released) {

        if (bFingerDown ==  false) {
            return; // out
        }

        bFingerDown =  false;

        if (bProcessingKeyPressed ==  true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation ==  false) {
            return; // out
        }

        // The lock is set before touchHandler, and a key press or drag arriving during the touch
        // is dropped.
        bProcessingKeyPressed = true;

        ixPointerDragged = x_released;
        iyPointerDragged = y_released;

        try {
            // true marks this touch as a release, which touchHandler passes to the pointer handler
            // as a_bAutomaticFire. Drags pass false.
            touchHandler(x_released, y_released, true);
        } catch (Exception ex) {
            System.err.println("Exception touchandler: " + ex);
            ex.printStackTrace();
        } finally {
            // Both flags are cleared even when touchHandler throws, so a failing handler never
            // leaves input locked.
            bProcessingKeyPressed = false;
            bThreadEngineIsRunning = false;
        }

        // mark as finished
        bProcessingKeyPressed = false;
    }

    protected void pointerDragged(int x_dragged, int y_dragged) {
        pointerDragged_wrapped(x_dragged, y_dragged);
    }

    /**
     * It is the handler which intercepts pointer dragged.
     */
    protected void pointerDragged_wrapped(int x_dragged, int y_dragged) {

        if (bFingerDown ==  false) {
            return; // out
        }

        if (bProcessingKeyPressed ==  true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation ==  false) {
            return; // out
        }

        bProcessingKeyPressed = true;

        try {
            touchHandler(x_dragged, y_dragged, false);
        } catch (Exception ex) {
            System.err.println("Exception touchandler: " + ex);
            ex.printStackTrace();
        } finally {
            bProcessingKeyPressed = false;
            bThreadEngineIsRunning = false;
        }

        // mark as finished
        bProcessingKeyPressed = false;

    }

    /**
     * A repeated key is handled as a new press and is dropped by the same busy guard while the
     * previous press is still processing.
     */
    protected void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    protected boolean supportsFileConnectionAPI()
    {
        // The property is present only when the JSR-75 FileConnection optional package is
        // available, so non-null means supported.
        String v = System.getProperty("microedition.io.file.FileConnection.version");
        if (v !=  null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rotates the direction actions UP=1, LEFT=2, RIGHT=5 and DOWN=6 to match the screen rotation.
     * For example, at 90 degrees UP(1) becomes LEFT(2) and RIGHT(5) becomes UP(1). At 0, at 360
     * and at unknown angles, and for FIRE or other actions, the value passes through unchanged.
     */
    private int applyKeyMappings(int a_iKeyAction, int a_iOrientation) {
        int iTransformedKeyAction = a_iKeyAction;

        switch ( a_iOrientation )  {

          case 0:
          case 360:
            break;

          case 90:
            switch (a_iKeyAction) {
                case 1: iTransformedKeyAction = 2; break;
                case 2: iTransformedKeyAction = 6; break;
                case 5: iTransformedKeyAction = 1; break;
                case 6: iTransformedKeyAction = 5; break;
                default: iTransformedKeyAction = a_iKeyAction; break;
            }
            break;

          case 180:
            switch (a_iKeyAction) {
                case 1: iTransformedKeyAction = 6; break;
                case 2: iTransformedKeyAction = 5; break;
                case 5: iTransformedKeyAction = 2; break;
                case 6: iTransformedKeyAction = 1; break;
                default: iTransformedKeyAction = a_iKeyAction; break;
            }
            break;

          case 270:
            switch (a_iKeyAction) {
                case 1: iTransformedKeyAction = 5; break;
                case 2: iTransformedKeyAction = 1; break;
                case 5: iTransformedKeyAction = 6; break;
                case 6: iTransformedKeyAction = 2; break;
                default: iTransformedKeyAction = a_iKeyAction; break;
            }
            break;

          default:
            iTransformedKeyAction = a_iKeyAction;
            break;


        }

        return iTransformedKeyAction;

    }



    /**
     * Maps keypad keys to game actions for keys that have none. For example, KEY_NUM5 gives FIRE
     * (8) and KEY_NUM8 gives DOWN (6), and every other key gives 0.
     */
    private int applyButtonMappings(int a_iKeyCode) {
        int iTransformedKeyAction = a_iKeyCode;

        switch (a_iKeyCode) {

            case Canvas.KEY_NUM2: iTransformedKeyAction = 1; break;
            case Canvas.KEY_NUM4: iTransformedKeyAction = 2; break;
            case Canvas.KEY_NUM5: iTransformedKeyAction = 8; break;
            case Canvas.KEY_NUM6: iTransformedKeyAction = 5; break;
            case Canvas.KEY_NUM8: iTransformedKeyAction = 6; break;
            default: iTransformedKeyAction = 0; break;

        }

        return iTransformedKeyAction;
    }

    /**
     * It is the handler which intercepts any press of any key of any type.
     */
    protected void keyPressed(int keyCode) {

        // Same three guards as the pointer path. A key press is dropped while a touch is being
        // handled.
        if (bProcessingKeyPressed == true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation ==  false) {
            return; // out
        }

        bProcessingKeyPressed = true;

        // map number keys to game actions when the key has no game action
        iKeyAction = this.getGameAction(keyCode);
        // The keypad fallback runs only when the platform reports no game action, so a key with a
        // native game action keeps it.
        if (iKeyAction == 0 && keyCode != 0) {
            iKeyAction = applyButtonMappings(keyCode);
        }

        // added for orientation mapping
        iKeyAction = applyKeyMappings(iKeyAction, iOrientation);

        // Finally, if the key was a softkey, call the appropriate action
        if (iKeyAction != 8) {
            // Only keys that are neither a direction nor FIRE, and not key 9 (code 57), are
            // offered to the softkey mapper. If the mapper returns true, the key is consumed and
            // the lock is released here.
            if (iKeyAction != 2) {
                if (iKeyAction != 5) {
                    if (iKeyAction != 1) {
                        if (iKeyAction != 6) {
                            if (keyCode != 57) {
                                if (proshSoftkey.ZA_UI_Api_Key_SoftkeyMapper_Handler(keyCode,  -1) ==  true) {

                                    bProcessingKeyPressed =  false;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }



        // After any error has ever been raised, key 9 calls exitZAMAE even if no error is active
        // now. No return follows the call.
        if (bErrorRaisedToUIAtLeastOnce && keyCode ==  57) {
            exitZAMAE();
        }

        // iKeyAction is not passed as an argument; ZA_UI_Api_Key_All_Handler is called after the
        // field is set.
        if (bErrorRaisedToUI == false) {
            try {
                ZA_UI_Api_Key_All_Handler();
            } catch (OutOfMemoryError exo) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            // With an active error, 9 exits and any other key dismisses the error the same way
            // touchHandler does.
            if (keyCode == 57) {
                exitZAMAE();
            } else {
                bErrorRaisedToUI = false;
                bErrorRaisedToUIJustDismissed = true;

                if (onerrorAction ==  null) {
                    try {
                        gotoForm(actualFormIDSafety);
                    } catch (Exception ex) {
                        System.err.println("Prosciutto excepcion 2000: " + ex);
                    }
                } else {
                    // As in touchHandler, both strings must parse as integers, and a missing param
                    // becomes -1.
                    int iAction = Integer.parseInt(onerrorAction);
                    int iParam =  -1;
                    if (onerrorParam !=  null) {
                        iParam = Integer.parseInt(onerrorParam);
                    }
                    int[] iAuxArray = new int[2];
                    iAuxArray[0] = iAction;
                    iAuxArray[1] = iParam;
                    try {
                        ZA_UI_Api_ActionHandler(iAuxArray, 0, 0, 1, 8, 901);
                    } catch (Exception ex) {
                        System.err.println("Prosciutto excepcion 1000: " + ex);
                    }

                }
            }

        }

        // Reached on every path that does not return early. The softkey return clears the lock
        // itself.
        bProcessingKeyPressed =  false;

    }

    /**
     * Redraws after the canvas was hidden. It rebuilds the buffer, restores the saved
     * focused-element geometry, repaints only the focused button and the background image, and
     * clears bHideNotifyEntered so the next paint takes the normal path.
     */
    private void hidenotifyEnteredHandler() {

        setupOffscreen();

        // restore
        iElementXStart = iFocusedElementXStart;
        iElementYStart = iFocusedElementYStart;
        iElementHeight = iFocusedElementHeight;
        iElementWidth = iFocusedElementWidth;

        ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);

        // draw bg image
        ZA_UI_Api_Paint_Button_Background_Image_Refresher();

        bHideNotifyEntered =  false;

    }

    /**
     * && binds tighter than ||, so the fade runs when bOnNormalPaint is false, or when the form
     * changed and attribute slot 6 or 7 of the actual form is positive. For example, with
     * unchanged form IDs and bOnNormalPaint true, there is no fade.
     */
    private void draw_machine_state_after_action() {

        // fade out when not on normal paint, or when the form changed and has a background
        if (bOnNormalPaint == false ||
                (previousFormID != actualFormID || previousForm != actualForm) &&
                (ProsciuttoForm.ivectActualFormItems[6] > 0 || ProsciuttoForm.ivectActualFormItems[7] > 0)) {
            ZA_UI_Api_Screen_FadeBackground();
            bOnNormalPaint = true;
        }

        if (bHideNotifyEntered) {
            hidenotifyEnteredHandler();
        } else {
            ZA_UI_Api_Paint_All_Handler();
        }

    }

    /**
     * The offscreen image has the logical screen size. offscreenRotated is a new image built on
     * every refresh while the orientation is 90, 180 or 270.
     */
    private Image offscreen = null;
    private Image offscreenRotated = null;
    /**
     * Canvas graphics from the latest paint call. screenRefresh draws through it, so paint must
     * have set it first.
     */
    private Graphics savedGraphics;
    private Graphics rotatedGraphics = null;
    /**
     * Set by hideNotify. showNotify then skips setupOffscreen, and the next draw runs
     * hidenotifyEnteredHandler.
     */
    private boolean bHideNotifyEntered = false;

    /**
     * Decides whether this paint is a status update (loading, error, etc.)
     * and, if so, resets the form area to the whole screen and updates the status.
     */
    private void internal_paint_calculations() {

        try {
            if (actualForm <= -1 ||
                bFinishedInitialisation ==  false ||
                bReloadingImages ||
                bFetchingElementXML ||
                bErrorRaisedToUI) {

                bPaintIsUpdate =  true;

                // While scrolling, the form area and the status are left unchanged, even during a
                // status update.
                if (bScrollingNow == false) {

                    if (bHideNotifyEntered) {
                        bHideNotifyEntered =  false;
                    }

                    // A status screen uses the whole logical screen, so the form rectangle is
                    // reset to 0,0 with the full width and height.
                    iActualFormXCoord = 0;
                    iActualFormYCoord = 0;
                    iActualFormWidth = iScreenWidth;
                    iActualFormHeight = iScreenHeight;

                    // once done, here paint updated status
                    ZA_UI_Api_Status_Update();
                } // end not scrolling
            } else {

                bPaintIsUpdate = false;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Order: prePaint on the real graphics, ensure the buffer exists, draw the status or the
     * after-hide redraw, copy to the screen, then postPaint only for form paints.
     */
    public void paint(Graphics graph) {

        savedGraphics = graph;
        g = graph;

        prePaint(savedGraphics, iFocusedItemID, actualFormID);

        //-------------------------------------------------------------
        // Offscreen double buffer.
        //-------------------------------------------------------------
        if (offscreen !=  null) {
            // When the buffer is missing, createOffscreenBuffer builds it and points g at it.
            g = offscreen.getGraphics();
        } else {
            createOffscreenBuffer();
        }

         if (bHideNotifyEntered) {
             hidenotifyEnteredHandler();
         } else {
             // draw machine state, in off screen
             internal_paint_calculations();
         }

        //-------------------------------------------------------------
        // Now, flip buffers and refresh screen.
        //-------------------------------------------------------------
        screenRefresh();

        if (bPaintIsUpdate ==  false) {
            postPaint(savedGraphics, iFocusedItemID, actualFormID);
        }


    }

    /**
     * Runs at most once at a time and only after initialisation. It compares the new size with the
     * stored logical size and rebuilds only when they differ and no text box is open.
     */
    protected void sizeChanged(int w, int h) {

        if (bFinishedInitialisation == false) {
            return;
        }

        if (bThreadEngineIsRunning == true) {
            return;
        }

        if (bSizeChangedQueued) {
            return;
        }

        bSizeChangedQueued = true;

        if (iScreenWidth !=  w || iScreenHeight !=  h) {
            if (txtBox ==  null) {

                ZA_UI_Api_Status_SetWarning("Recalculando", null, null);

                restoreUIElements();
                
                // recalc dimmensions
                getScreenMeasures();
                // Clearing bScreenDefSet lets setupOffscreen refresh the text size values. Setting
                // offscreen to null is required because createOffscreenBuffer only builds when the
                // buffer is null, so without it the old-size image would stay.
                bScreenDefSet = false;
                offscreen = null;
                setupOffscreen();

                ZA_UI_Api_Status_SetWarning("Recalculando", null, null);

                try {
                    bFormIsAllDrawn =  false;
                    draw_machine_state_after_action();
                    // Draws the machine state and then reopens the current form. On failure the
                    // error flags are set and the warning text is chosen for touch or key devices.
                    gotoForm(actualFormID);
                } catch (Exception ex) {
                    System.err.println("sizeChanged exception: " + ex);
                    ex.printStackTrace();

                    bErrorRaisedToUI = true;
                    bErrorRaisedToUIAtLeastOnce = true;

                    // set icon message
                    ZA_UI_Api_Status_SetWarning(
                        strInternalUserMessage_Exception,
                        (hasPointerEvents()) ? 
                            strInternalUserMessage_TouchAny :
                            strInternalUserMessage_PressFire,
                        (hasPointerEvents()) ?
                            strInternalUserMessage_RedToExit :
                            strInternalUserMessage_9ToExit);

                }

            }

        }

        // Cleared here so that showNotify, which spins while it is set, can continue.
        bSizeChangedQueued = false;

    }
    protected boolean bInFullScreenMode;
    private boolean bOnNormalPaint =  true;

    /**
     * Returns a new image each call, and null for angles other than 90, 180 and 270. For 90 and
     * 270 the sides swap: a 320x240 buffer gives a 240x320 image.
     */
    private Image rotateScreen(Image source, int a_iOrientation) {

        int iWidth = source.getWidth();
        int iHeight = source.getHeight();

        Image imgRotatedImage = null;

        if (a_iOrientation ==  90) {
            // Rotate 90 degrees clockwise
            // Create new (blank) image of the new size
            imgRotatedImage = Image.createImage(iHeight, iWidth);

            // Get its Graphics object,
            // so we can draw the source image onto it
            rotatedGraphics = imgRotatedImage.getGraphics();

            // Draw the source at the correct positions
            // All pixels in the image are copied (0, 0, witdh, height)
            // They are different pixel positions in the rotated image.
            rotatedGraphics.drawRegion(source, 0, 0, iWidth, iHeight,
                    Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);

        } else if (a_iOrientation ==  180) {
            // Rotate 180 degrees
            // Create new (blank) image of the new size
            imgRotatedImage = Image.createImage(iWidth, iHeight);

            // Get its Graphics object,
            // so we can draw the source image onto it
            rotatedGraphics = imgRotatedImage.getGraphics();

            // Draw the source at the correct positions
            // All pixels in the image are copied (0, 0, witdh, height)
            // They are different pixel positions in the rotated image.
            rotatedGraphics.drawRegion(source, 0, 0, iWidth, iHeight,
                    Sprite.TRANS_ROT180, 0, 0, Graphics.TOP | Graphics.LEFT);

        } else if (a_iOrientation ==  270) {
            // Rotate 270 degrees
            // Create new (blank) image of the new size
            imgRotatedImage = Image.createImage(iHeight, iWidth);

            // Get its Graphics object,
            // so we can draw the source image onto it
            rotatedGraphics = imgRotatedImage.getGraphics();

            // Draw the source at the correct positions
            // All pixels in the image are copied (0, 0, witdh, height)
            // They are different pixel positions in the rotated image.
            rotatedGraphics.drawRegion(source, 0, 0, iWidth, iHeight,
                    Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);

        }

        return imgRotatedImage;

    }

    /**
     * Clips to the logical screen size and then draws either the rotated copy or the buffer
     * itself. Nothing is drawn while the buffer is null.
     */
    private void screenRefresh()
    {
        // Copy the completed image in the offscreen buffer, to the screen
        // But first, check if the offscreen buffer exists first

        if (offscreen !=  null)
        {
            savedGraphics.setClip(0, 0, iScreenWidth, iScreenHeight);

            switch ( iOrientation )
            {
                case 90:
                case 270:
                    // Rotate 90 or 270 degrees
                    offscreenRotated = rotateScreen(offscreen, iOrientation);
                    offscreenRotated.getWidth();
                    offscreenRotated.getHeight();
                    savedGraphics.drawImage(offscreenRotated, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case 180:
                    // Rotate 180 degrees
                    offscreenRotated = rotateScreen(offscreen, iOrientation);
                    offscreenRotated.getWidth();
                    offscreenRotated.getHeight();
                    savedGraphics.drawImage(offscreenRotated, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    offscreenRotated = null;
                    savedGraphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;

            }

        }
    }

    /**
     * Stores the logical size, meaning the size before rotation. At 90 or 270 degrees a canvas 240
     * wide and 320 high gives iScreenWidth 320 and iScreenHeight 240.
     */
    private void getScreenMeasures() {

        switch ( iOrientation )  {

            case 0:
            case 360:
            case 180:
                iScreenHeight = this.getHeight();
                iScreenWidth = this.getWidth();
                break;
            case 90:
            case 270:
                iScreenWidth = this.getHeight();
                iScreenHeight = this.getWidth();
                break;
            default:
                iScreenHeight = this.getHeight();
                iScreenWidth = this.getWidth();
                break;

        }

    }

    /**
     * Builds the buffer only when none exists. After initialisation it also recalculates heights
     * and points ivectActualFormItems at the stored data of the current form. Index 0 is not
     * reassigned, and any exception is ignored.
     */
    private void createOffscreenBuffer()
    {

        if (offscreen ==  null)
        {
            offscreen = Image.createImage(iScreenWidth, iScreenHeight);
            g = offscreen.getGraphics();
            if (bFinishedInitialisation) {
                try {
                    ZA_UI_Api_Action_RethinkHeights(-1);
                    if (actualFormID > 0) {
                        int iMyindex = 0;
                        iMyindex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(actualFormID);

                        if (ProsciuttoForm.ivectForms.length > 0) {
                            if (iMyindex > 0) {
                                ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[iMyindex];
                            }
                        }

                    }

                } catch (Exception ex) {}

            }

        }
    }

    /**
     * Measures before switching and remembers the mode, so setupOffscreen applies full-screen mode
     * again on later rebuilds.
     */
    public void setZAUIAPIFullScreenMode(boolean a_bYes) {
        getScreenMeasures();
        bInFullScreenMode = a_bYes;
        setFullScreenMode(a_bYes);
    }
    protected boolean bOpenURLExitsApp;

    /**
     * Stores only a flag that says whether opening a URL also exits the application.
     */
    public void setOpenURLModeToExit (boolean a_bYes) {
        bOpenURLExitsApp = a_bYes;
    }

    /**
     * Applies full-screen mode again, measures, fills the text sizes once, and then either drops
     * an open text box or builds the buffer. When a text box existed, the buffer is built later by
     * paint.
     */
    private void setupOffscreen()
    {

        if (bInFullScreenMode ==  true) {
            setFullScreenMode(true);
        }

        getScreenMeasures();

        // Store the height and width values as strings
        if (bScreenDefSet == false)
        {
            new String();
            strScreenHeight = String.valueOf(iScreenHeight);
            strScreenWidth = String.valueOf(iScreenWidth);
            bScreenDefSet = true;
        }

        if (txtBox !=  null) {
            txtBox = null;
        } else {
            createOffscreenBuffer();
        }

    }

    protected void showNotify() {
        // wait while a size change is being processed
        while (bSizeChangedQueued) {
            iLoopFaker++;
        }

        // After hideNotify, setup is left to hidenotifyEnteredHandler, which calls setupOffscreen
        // itself.
        if (bHideNotifyEntered ==  false) {
            setupOffscreen();
        }

    }

    protected void hideNotify() {
        bHideNotifyEntered = true;
    }
    /**
     * Static, so every instance shares the focus state. iFocusedItemStartOfAttributes is an offset
     * into ProsciuttoForm.ivectActualFormItems, not an item ID.
     */
    private static int iFocusedItemStartOfAttributes;
    private static int iFocusedItemStartOfAttributesOnTemplate; // the element focused when on templates
    protected static boolean bFocusOnTemplate;
    protected static int iFocusedItemID;
    private static int iPreviousFocusedItemStartOfAttributes;
    private static int iPreviousFocusedItemStartOfAttributesOnTemplate; // .. dito
    private static boolean bPreviousFocusOnTemplate; // .. dito
    protected static int iPreviousFocusedItemID;

    /**
     * Final action of the last key press, after keypad and orientation mapping.
     */
    protected int iKeyAction;

}
