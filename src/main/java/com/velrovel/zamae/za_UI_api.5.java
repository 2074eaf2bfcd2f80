/*
 * Lays out UI elements stored in flat int arrays, 40 ints per element, on a GameCanvas, and starts
 * the UI load. Template elements are stacked from the top and the bottom of the screen to find the
 * usable space between them, which is kept in iYStartOfUsableSpace and iYEndOfUsableSpace. Form
 * elements are then split into pages within that space, and members of a table row are placed side
 * by side. Runs of already-positioned elements with the same anchor are measured as one block
 * through the shared iYAPBArea fields, so those fields must be read right after the call that sets
 * them. startUI shows the canvas and runs the load either on the caller's thread or on a worker
 * thread that waits for the graphics object.
 */
package com.velrovel.zamae;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Element arrays are read at fixed offsets from each element's start, as the methods below use
 * them: 0 holds the type code, 1 an id, 3 the anchor, 4 the page number, 6 X, 7 Y, 11 the height,
 * 12 the width and 20 a line count.
 */
abstract public class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{

    /**
     * Display the canvas is shown on. The first start call sets it, and later calls reuse it and
     * ignore their argument.
     */
    public Display pantalla;
    /**
     * Message pieces for the start-up error warning. The touch and red-key variants are chosen
     * over the key variants when hasPointerEvents() is true.
     */
    protected String strInternalUserMessage_Exception = "Exception";
    protected String strInternalUserMessage_PressFire = "Press any key to continue, ";
    protected String strInternalUserMessage_9ToExit = "9 to exit.";
    protected String strInternalUserMessage_Finished = "Finished";
    protected String strInternalUserMessage_TouchAny = "Touch anywhere to continue, ";
    protected String strInternalUserMessage_RedToExit = "red key to exit.";

    /**
     * Worker thread created by startUI_THREADED. It is cleared only when the load ends without a
     * reported error.
     */
    private Thread threadLoaderThread;

    /**
     * Resource path of the XML model, read from the class path by getXML and changed with
     * setXMLModelFilename.
     */
    private String mdl_file = "/model.xml";

    private int iLoopFaker; // counter for the busy-wait until the graphics object is available

    /**
     * Y range left free between top-anchored and bottom-anchored template elements, set by
     * ZA_UI_Api_Proc_CalculateNeededScreenSpaceForTemplate. Form Y coordinates are computed from
     * iYStartOfUsableSpace.
     */
    private int iYStartOfUsableSpace;
    private int iYEndOfUsableSpace;
    /**
     * Results of the last ZA_UI_Api_Proc_CalculateAPBAreaSpace call: the block's height and its
     * top and bottom Y. Every call overwrites them.
     */
    private int iYAPBAreaSpaceUsed;
    private int iYAPBAreaMaxYReach;
    private int iYAPBAreaMinYReach;

    /**
     * Vertical gap added after each form element during paging.
     */
    private int iElementDistSpaceBetweenElements = 2;
    protected Graphics g; // the actual graphics object in use

    private int iCurrentItemAttribQty = 0; // attribute count of the element definitions being processed

    protected int iStartOfAttributesForActualElementInForm;

    /**
     * Height used by the last ZA_UI_Api_Proc_SetPageNbrForButtons pass, handed back to the page
     * builder through this field. It is -1 until the first pass.
     */
    private int iUsedScreenSizeForForm = -1;
    /**
     * Running height of an automatic-height form, built up across pages.
     */
    private int iInfiniteHeightForForm = -1;

    /**
     * Rows of a table layout. Each entry is a Vector of Integer element ids matched against offset
     * 1 of form elements, and vectTableOneRow is left pointing at the last row scanned.
     */
    public Vector vectTableRows;
    public Vector vectTableOneRow;
    // the following attributes are used temporarily by ZA_UI_Api_Proc_ThisButtonIsPartOfATableRow and ZA_UI_Api_Proc_ThisButtonIsFirstOfATableRow
    private int iRowIndex = -1;
    private int iElemIndexInsideRow = -1;

    protected boolean bErrorRaisedToUI = false; // set when a start-up exception has been reported to the UI
    protected boolean bErrorRaisedToUIAtLeastOnce = false; // set when a start-up exception has been reported to the UI
    private boolean bUseThreadedStarter;

    /**
     * Recomputes element heights in every template and then in every form. Before each loop it
     * sets iCurrentItemAttribQty to the value that pass works with: 39 for templates, 33 for
     * forms.
     */
    private void rethinkButtonHeights()
    {
        int iMaxHeight = 0;
        iCurrentItemAttribQty = 39;
        for (int j = 0; j < ProsciuttoTemplate.ivectTemplates.length; j++)
        {
            rethinkButtonHeightsForTemplate(j);
        }
        iMaxHeight = 0;
        iCurrentItemAttribQty = 33;
        for (int i = 0; i < ProsciuttoForm.ivectForms.length; i++)
        {
            rethinkButtonHeightsForForm_internal(i);
        }
    }


    /**
     * Walks the template in steps of 40 and stops at the first element whose type code isn't 907.
     * Each height at offset 11 is replaced with the result of ZA_UI_Api_GetButton_MaxHeight.
     * ivectActualTemplateItems refers to the same array, so later readers of it see this template.
     */
    private void rethinkButtonHeightsForTemplate(int a_iTplIndex)
    {
        int iMaxHeight = 0;
        ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[a_iTplIndex];
        for (int i = 0; i < ProsciuttoTemplate.ivectActualTemplateItems.length; i += 40)
        {
            iStartOfAttributesForActualElementInForm = i;
            if (ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 0] != 907)
                break;
            iMaxHeight = ZA_UI_Api_GetButton_MaxHeight(ProsciuttoTemplate.ivectActualTemplateItems, iStartOfAttributesForActualElementInForm);
            // offset 11 holds the element height
            ProsciuttoTemplate.ivectTemplates[a_iTplIndex][iStartOfAttributesForActualElementInForm + 11] = iMaxHeight;
            iMaxHeight = 0;
        }
    }

    /**
     * Assigns page numbers to the current form's elements with one
     * ZA_UI_Api_Proc_SetPageNbrForButtons call per page, each resuming at the index the previous
     * call returned. Index 34 is where the first element after the form header starts. Example:
     * calls returning 114, 194 and then -1 leave iPageNbr at 3, which is stored at header offset 2
     * as the page count.
     */
    private void ZA_UI_Api_Proc_ConstructPagesForActualFormWithThisUsableSpace(int iUsableScreenSpace)
    {
        // -7 marks a form whose height is automatic

        if (ProsciuttoForm.ivectActualFormItems[8] == -7) {
            iInfiniteHeightForForm = 0;
        }

        int iPageNbr = 0;
        int iLastButtonIdxInPage = 34;
        // first we calculate and set the page number
        for (iPageNbr = 0; iLastButtonIdxInPage > 0; iPageNbr++)
        {
            // From the second page on, mode -6 resets the used size, while other modes add the
            // previous page's height to the running total.
            if (iPageNbr > 0) {
                if (ProsciuttoForm.ivectActualFormItems[8] == -6) {
                    iUsedScreenSizeForForm = -1;
                } else {
                    iInfiniteHeightForForm += iUsedScreenSizeForForm;
                }
            }
            // Automatic-height forms are placed without the usable-space limit, so the first call
            // places the whole run of 902 elements on page 0.
            if (ProsciuttoForm.ivectActualFormItems[8] == -7) {
                iLastButtonIdxInPage = ZA_UI_Api_Proc_SetPageNbrForButtons(iPageNbr, iUsableScreenSpace, iLastButtonIdxInPage, false);
            } else {
                iLastButtonIdxInPage = ZA_UI_Api_Proc_SetPageNbrForButtons(iPageNbr, iUsableScreenSpace, iLastButtonIdxInPage, true);
            }
        }
        if (ProsciuttoForm.ivectActualFormItems[8] == -7) {
            iInfiniteHeightForForm = iUsedScreenSizeForForm; // accounts for the last page
        }
        // Only an automatic-height form taller than the usable space keeps its total height at
        // offset 8 and stores the usable space at offset 2. Every other form gets its page count
        // at offset 2.
        if (ProsciuttoForm.ivectActualFormItems[8] == -7 && iInfiniteHeightForForm > iUsableScreenSpace) {
            // the form needs scrolling: store its total height and the page size
            ProsciuttoForm.ivectActualFormItems[8] = iInfiniteHeightForForm;
            ProsciuttoForm.ivectActualFormItems[2] = iUsableScreenSpace;
        } else {
            ProsciuttoForm.ivectActualFormItems[2] = iPageNbr; // save the page quantity
        }
    }

    /**
     * Steps to the neighbouring element for an anchor. Anchors 0 and 1 move 40 ints forward and
     * any other anchor moves 40 back, so bottom-anchored runs are walked towards the start of the
     * array.
     */
    private int ZA_UI_Api_Proc_Internal_APBComparator(int a_iAnchor, int a_iIterator) {
        int ilocalIterator = a_iIterator;
        if (a_iAnchor == 1 ||
                a_iAnchor == 0) {
            ilocalIterator += 40;
        } else {
            ilocalIterator -= 40;
        }
        return ilocalIterator;
    }


    /**
     * Measures a run of consecutive elements of type 907 or 902 that share a_iButtonAnchor,
     * already have a Y and a height, and have 8 at offset 13, walking in the direction
     * ZA_UI_Api_Proc_Internal_APBComparator gives. The block spans from the smallest Y to the
     * largest Y plus height. For example, elements at Y 10 height 20 and Y 25 height 15 span 10 to
     * 40, so 30 goes into iYAPBAreaSpaceUsed. Returns the index of the element that ends the run,
     * or -1 if the walk leaves the array.
     */
    private int ZA_UI_Api_Proc_CalculateAPBAreaSpace(int[] ivectElemsDefinition, int iStartOfElemsIdx, int iSpaceBetweenElementsForForm, int a_iButtonAnchor)
    {
        int iCalculatedSpace = 0;
        int iLastElemInAPBAreaIndex = -1; // last element in the APB Area (index)
        int iMinYCoord = 0;
        int iMaxYCoordPlusHeight = 0;

        iYAPBAreaSpaceUsed = 0;
        // The start element seeds both extremes, so a run that ends at once still reports that
        // element's own span.
        if (ivectElemsDefinition[iStartOfElemsIdx + 7] > -1) {
            iMinYCoord = ivectElemsDefinition[iStartOfElemsIdx + 7];
        }
        if (ivectElemsDefinition[iStartOfElemsIdx + 11] > -1) {
            iMaxYCoordPlusHeight = iMinYCoord + ivectElemsDefinition[iStartOfElemsIdx + 11];
        }

        for (int j = iStartOfElemsIdx; j < ivectElemsDefinition.length && j>=0; j = ZA_UI_Api_Proc_Internal_APBComparator(a_iButtonAnchor, j)) {
            if (ivectElemsDefinition[j] != 907 && ivectElemsDefinition[j] != 902) {
                iLastElemInAPBAreaIndex = j; // an element of another type, can't process more
                break;
            }
            if (ivectElemsDefinition[j + 3] != a_iButtonAnchor)
            {
                iLastElemInAPBAreaIndex = j; // an APB in the wrong spot for the APB area we care for, can't process more
                break;
            }

            if (ivectElemsDefinition[j + 7] <= -1
                    || ivectElemsDefinition[j + 11] <= -1
                    || ivectElemsDefinition[j + 13] != 8) {
                // partial or lacking information, can't process more
                iLastElemInAPBAreaIndex = j;
                break;
            }

            if (ivectElemsDefinition[j + 7] < iMinYCoord) {
                iMinYCoord = ivectElemsDefinition[j + 7];
            }
            if (ivectElemsDefinition[j + 7] + ivectElemsDefinition[j + 11] > iMaxYCoordPlusHeight) {
                iMaxYCoordPlusHeight = ivectElemsDefinition[j + 7] + ivectElemsDefinition[j + 11];
            }
        }

        // If no positive bottom was found, the space stays 0 and the bottom reach is 0. The top
        // reach is stored either way.
        if (iMaxYCoordPlusHeight > 0) {
            iCalculatedSpace = iMaxYCoordPlusHeight - iMinYCoord;
            iYAPBAreaMaxYReach = iMaxYCoordPlusHeight;
        } else {
            iYAPBAreaMaxYReach = 0;
        }
        iYAPBAreaMinYReach = iMinYCoord;

        iYAPBAreaSpaceUsed = iCalculatedSpace;
        return iLastElemInAPBAreaIndex;
    }





    /**
     * Places template elements (type 907) and returns the total height they take, gaps included.
     * Top-anchored elements (anchor 0 or 1) get Y values from iFormYStart downward.
     * Bottom-anchored ones (anchor 2) are walked from the last element backward and get Y values
     * from iFormYEnd upward. Elements that are already positioned are measured as a block rather
     * than moved. The final offsets become iYStartOfUsableSpace and iYEndOfUsableSpace.
     */
    private int ZA_UI_Api_Proc_CalculateNeededScreenSpaceForTemplate(int[] ivectTemplate, int iSpaceBetweenElementsForForm, int iFormYStart, int iFormYEnd)
    {
        int iCalculatedSpace = 0;
        int iYStartOffset = iFormYStart;
        int iYEndOffset = iFormYEnd;
        int iLastAPBElemProcessedIndex = 0;
        // The stride is iCurrentItemAttribQty + 1, which is 40 ints per element.
        iCurrentItemAttribQty = 39;
        // top-anchored elements, laid out downwards from the start
        for (int j = 0; j < ivectTemplate.length; j += iCurrentItemAttribQty + 1)
        {
            if (ivectTemplate[j] != 907) {
                break;
            }
            if (ivectTemplate[j + 3] == 1
                    || ivectTemplate[j + 3] == 0) {
                if (ivectTemplate[j + 7] > -1
                        && ivectTemplate[j + 11] > -1
                        && ivectTemplate[j + 13] == 8) {
                    iLastAPBElemProcessedIndex = ZA_UI_Api_Proc_CalculateAPBAreaSpace(ivectTemplate, j, iSpaceBetweenElementsForForm, 1);
                    if (iLastAPBElemProcessedIndex >= 0) {
                        // Resumes at the element that ended the run: j is set one stride back so
                        // the loop increment lands on it. A -1 result leaves j unchanged.
                        j = iLastAPBElemProcessedIndex - iCurrentItemAttribQty - 1;
                    }
                    // A block is counted only when it reaches below the current top offset, so a
                    // block lying entirely above it adds no space.
                    if (iYStartOffset < iYAPBAreaMaxYReach) {
                        iYStartOffset = iYStartOffset + iSpaceBetweenElementsForForm + iYAPBAreaSpaceUsed;
                        iCalculatedSpace = iCalculatedSpace + iSpaceBetweenElementsForForm + iYAPBAreaSpaceUsed;
                    }
                } else {
                    // Example: with iFormYStart 0, a gap of 2 and heights 20 and 10, the elements
                    // get Y 0 and 22, the offset ends at 34 and 34 is counted.
                    ivectTemplate[j + 7] = iYStartOffset;
                    iYStartOffset = iYStartOffset + ivectTemplate[j + 11] + iSpaceBetweenElementsForForm;
                    if (ivectTemplate[j + 11] > -1) {
                        iCalculatedSpace = iCalculatedSpace + iSpaceBetweenElementsForForm + ivectTemplate[j + 11];
                    }
                }
            }
        }
        // bottom-anchored elements, laid out upwards from the end
        for (int j = ivectTemplate.length - 1 - iCurrentItemAttribQty; j >= 0; j -= iCurrentItemAttribQty+1) {
            if (ivectTemplate[j] != 907) {
                continue;
            }
            if (ivectTemplate[j+3] != 2) {
                continue;
            }
            if (ivectTemplate[j + 7] > -1
                    && ivectTemplate[j + 11] > -1
                    && ivectTemplate[j + 13] == 8) {
                iLastAPBElemProcessedIndex = ZA_UI_Api_Proc_CalculateAPBAreaSpace(ivectTemplate, j, iSpaceBetweenElementsForForm, 2);
                if (iLastAPBElemProcessedIndex >= 0) {
                    j = iLastAPBElemProcessedIndex - iCurrentItemAttribQty - 1;
                }
                // A block counts only when its top lies above the current bottom offset.
                if (iYEndOffset > iYAPBAreaMinYReach) {
                    iCalculatedSpace = iCalculatedSpace + iSpaceBetweenElementsForForm + iYAPBAreaSpaceUsed;
                    iYEndOffset = iYEndOffset - iYAPBAreaSpaceUsed;
                    iYEndOffset = iYEndOffset - iSpaceBetweenElementsForForm;
                }
            } else {
                // Example: with iFormYEnd 320, height 30 and a gap of 2, the element gets Y 290
                // and the bottom offset moves to 288.
                iYEndOffset = iYEndOffset - ivectTemplate[j + 11];
                ivectTemplate[j + 7] = iYEndOffset;
                iYEndOffset = iYEndOffset - iSpaceBetweenElementsForForm;
                if (ivectTemplate[j + 11] > -1) {
                    iCalculatedSpace = iCalculatedSpace + iSpaceBetweenElementsForForm + ivectTemplate[j + 11];
                }
            }
        }

        iYStartOfUsableSpace = iYStartOffset;
        iYEndOfUsableSpace = iYEndOffset;
        return iCalculatedSpace;
    }


    /**
     * Looks up the element's id (offset 1) in vectTableRows, and ids of -1 or below never match.
     * On a hit, iRowIndex and iElemIndexInsideRow get the row and the position; otherwise both are
     * reset to -1. If an id appears twice, the first matching row in order wins.
     */
    private boolean ZA_UI_Api_Proc_ThisButtonIsPartOfATableRow(int[] ivectElemItems, int iStartDefOffset)
    {
        boolean bExists = false;
        if (vectTableRows != null) {
            for (int i = 0; i < vectTableRows.size(); i++) {
                vectTableOneRow = (Vector) vectTableRows.elementAt(i);
                if (vectTableOneRow != null) {
                    for (int j = 0; j < vectTableOneRow.size(); j++) {
                        Integer iAux = (Integer) vectTableOneRow.elementAt(j);
                        if (ivectElemItems[iStartDefOffset + 1] > -1 && ivectElemItems[iStartDefOffset + 1] == iAux.intValue()) {
                            bExists = true;
                            iRowIndex = i;
                            iElemIndexInsideRow = j;
                            break;
                        }
                    }
                    // The inner break leaves only the inner loop, so this check stops the row scan
                    // as well.
                    if (bExists == true) {
                        break;
                    }
                }
            }
        }
        if (bExists == false) {
            iRowIndex = -1;
            iElemIndexInsideRow = -1;
        }
        return bExists;
    }


    /**
     * True only when the last row lookup placed the element at position 0 of its row. It must
     * follow ZA_UI_Api_Proc_ThisButtonIsPartOfATableRow for the same element.
     */
    private boolean ZA_UI_Api_Proc_ThisButtonIsFirstOfATableRow()
    {
        boolean bIsFirst = false;
        if (iRowIndex > -1) {
            if (iElemIndexInsideRow == 0) {
                bIsFirst = true;
            }
        }
        return bIsFirst;
    }

    /**
     * Places form elements (type 902) on page iPageNbr, starting at iStartButtonIdx. It returns
     * where the next page should start, or -1 when paging is finished or an element cannot fit.
     * With a_bCheckUsableSpace, the loop stops once the used height reaches iUsableScreenSpace;
     * without it, every following 902 element is placed. The height used is left in
     * iUsedScreenSizeForForm.
     */
    private int ZA_UI_Api_Proc_SetPageNbrForButtons(int iPageNbr, int iUsableScreenSpace, int iStartButtonIdx, boolean a_bCheckUsableSpace)
    {
        int iUsedScreenAux = 0;
        int iActualElementHeight = 0;
        int iLastElementIdx = 0;
        int iElemYCoord = 0;
        int iElemXCoord = 0;
        int iLastElemWidth = 0;
        boolean bPageSet = true;
        boolean bFirstButtonInPageProcessed = false;
        int retCode = 0;

        int i;
        // A retCode of -1 ends the loop after an element that could not be fitted.
        for (i = iStartButtonIdx; i + 0 < ProsciuttoForm.ivectActualFormItems.length
                && ((a_bCheckUsableSpace == true && iUsedScreenAux < iUsableScreenSpace) || (a_bCheckUsableSpace != true))
                && ProsciuttoForm.ivectActualFormItems[i + 0] == 902
                && retCode == 0;
             i += 40) {

            int iLastAPBElemProcessedIndex;
            // An already-positioned element starts a block measured with its own anchor. If the
            // whole block fits, each element from i up to the one ending the run gets this page,
            // and i then jumps so the next step lands on that ending element.
            if (ProsciuttoForm.ivectActualFormItems[i + 7] > -1
             && ProsciuttoForm.ivectActualFormItems[i + 11] > -1
             && ProsciuttoForm.ivectActualFormItems[i + 13] == 8
             && (iLastAPBElemProcessedIndex = ZA_UI_Api_Proc_CalculateAPBAreaSpace(ProsciuttoForm.ivectActualFormItems, i, iElementDistSpaceBetweenElements, ProsciuttoForm.ivectActualFormItems[i + 3])) >= 0) {
                iUsedScreenAux = iUsedScreenAux + iYAPBAreaSpaceUsed + iElementDistSpaceBetweenElements;
                if (iUsedScreenAux <= iUsableScreenSpace) {
                    for (int iStartAPBIdx = i; iStartAPBIdx < iLastAPBElemProcessedIndex; iStartAPBIdx += 40) {
                        ProsciuttoForm.ivectActualFormItems[iStartAPBIdx+4] = iPageNbr;
                    }
                    bPageSet = true;
                } else {
                    bPageSet = false;
                }
                i = iLastAPBElemProcessedIndex - 40;
            } else {
                iActualElementHeight = 0;
                // Height counts as 0 when unset, so such an element takes only the gap.
                if (i + 11 < ProsciuttoForm.ivectActualFormItems.length && ProsciuttoForm.ivectActualFormItems[i + 11] > -1) {
                    iActualElementHeight = ProsciuttoForm.ivectActualFormItems[i + 11];
                }
                if (ZA_UI_Api_Proc_ThisButtonIsPartOfATableRow(ProsciuttoForm.ivectActualFormItems, i) == true) {
                    if (ZA_UI_Api_Proc_ThisButtonIsFirstOfATableRow() == true) {
                        // the first element of a row starts a new line
                        iElemYCoord = (iYStartOfUsableSpace) + iUsedScreenAux;
                        iUsedScreenAux = iUsedScreenAux + iActualElementHeight + iElementDistSpaceBetweenElements;
                        iElemXCoord = 0;
                        iLastElemWidth = ProsciuttoForm.ivectActualFormItems[i + 12];
                        // A width of -1 falls back to 20, and -5 is replaced by the fit-to-text
                        // width, which is written back so later passes reuse it.
                        if (iLastElemWidth == -1) {
                            iLastElemWidth = 20;
                        } else if (iLastElemWidth == -5) {
                            iLastElemWidth = ZA_UI_Api_Proc_GetFitToTextWidthForButton(ProsciuttoForm.ivectActualFormItems, i);
                            ProsciuttoForm.ivectActualFormItems[i + 12] = iLastElemWidth;
                        }
                    } else {
                        if (iLastElemWidth > 0) {
                            // Each later member is placed one unit after the previous one. Widths
                            // 30 and 40 put three members at X 0, 31 and 72.
                            iElemXCoord = iElemXCoord + iLastElemWidth + 1;
                        }
                        iLastElemWidth = ProsciuttoForm.ivectActualFormItems[i + 12];
                        if (iLastElemWidth == -5) {
                            iLastElemWidth = ZA_UI_Api_Proc_GetFitToTextWidthForButton(ProsciuttoForm.ivectActualFormItems, i);
                            ProsciuttoForm.ivectActualFormItems[i + 12] = iLastElemWidth;
                        }
                    }
                    ProsciuttoForm.ivectActualFormItems[i + 6] = iElemXCoord;
                    // Writing 8 at offset 13 makes the block branch above take this element on
                    // later passes, since its Y and height are also set.
                    ProsciuttoForm.ivectActualFormItems[i + 13] = 8;
                    ZA_UI_Api_Proc_TableButton_CalculateMovementActions(ProsciuttoForm.ivectActualFormItems, i, iRowIndex, iElemIndexInsideRow);
                } else {
                    iElemYCoord = (iYStartOfUsableSpace) + iUsedScreenAux;
                    iUsedScreenAux = iUsedScreenAux + iActualElementHeight + iElementDistSpaceBetweenElements;
                }
                if ((a_bCheckUsableSpace == true && iUsedScreenAux <= iUsableScreenSpace) || a_bCheckUsableSpace != true) {
                    ProsciuttoForm.ivectActualFormItems[i + 4] = iPageNbr;
                    ProsciuttoForm.ivectActualFormItems[i + 7] = iElemYCoord;

                    // Unless header offset 7 is 7 or header offset 4 is something other than -1, Y
                    // is stored relative to the start of the usable space rather than to the
                    // screen.
                    if (ProsciuttoForm.ivectActualFormItems[7] != 7
                            && ProsciuttoForm.ivectActualFormItems[4] == -1) {
                        // position relative to the start of the usable space
                        ProsciuttoForm.ivectActualFormItems[i + 7] = iElemYCoord - (iYStartOfUsableSpace);                    }
                    bPageSet = true;
                } else {

                    bPageSet = false;
                    // Only the first element tried on a page may be shrunk. A later element that
                    // doesn't fit is left for the next page.
                    if (bFirstButtonInPageProcessed == false) {
                        // the element is larger than the remaining usable space: fit as many of its lines as possible
                        if (ProsciuttoForm.ivectActualFormItems[i + 20] >= 2) { // more than one line only
                            // Worked case: height 200 over 10 lines gives 20 per line. With usable
                            // space 100 and a gap of 2, counting ends at 110 after 4 lines, so
                            // offset 20 becomes 4 and the height becomes 88.
                            int iOneLineHeight = iActualElementHeight /
                                    ProsciuttoForm.ivectActualFormItems[i +
                                    20];
                            int iAffordableLineQty = 0;
                            iUsedScreenAux = 0;
                            if (iOneLineHeight < iUsableScreenSpace) {
                                iUsedScreenAux = iUsedScreenAux + iOneLineHeight + iElementDistSpaceBetweenElements;
                                while (iUsedScreenAux <= iUsableScreenSpace) {
                                    iUsedScreenAux = iUsedScreenAux + iOneLineHeight + iElementDistSpaceBetweenElements;
                                    ++iAffordableLineQty;
                                }
                                ProsciuttoForm.ivectActualFormItems[i +
                                        20] = iAffordableLineQty;
                                ProsciuttoForm.ivectActualFormItems[i + 11] = iUsedScreenAux - iOneLineHeight - iElementDistSpaceBetweenElements;
                                ProsciuttoForm.ivectActualFormItems[i + 4] = iPageNbr;
                                ProsciuttoForm.ivectActualFormItems[i + 7] = iElemYCoord;
                                bPageSet = true;
                            } else {
                                // not even one line fits in a page
                                retCode = -1;
                            }
                        } else {
                            // A single-line element taller than the remaining space can't be
                            // split, so paging stops.
                            retCode = -1;
                        }
                    }
                }

                iLastElementIdx = i;
                bFirstButtonInPageProcessed = true;
            }
        }
        // Reaching the end of the array, or a non-902 element, after a successful placement means
        // no elements are left, which is signalled by -1.
        if (i >= ProsciuttoForm.ivectActualFormItems.length) { // out of elements
            if (bPageSet) {
                iLastElementIdx = -1;
            }
        } else if (ProsciuttoForm.ivectActualFormItems[i + 0] != 902) {
            if (bPageSet) {
                iLastElementIdx = -1;
            }
        }
        if (retCode == -1) {
            iLastElementIdx = -1;
        } else if (iLastElementIdx == iStartButtonIdx && iUsedScreenAux > iUsableScreenSpace) {
            iLastElementIdx = iLastElementIdx + 40;
        }

        // Without the space limit, the used size is taken from the last element's bottom (Y plus
        // height plus gap), which also covers table rows that advanced only X.
        if (a_bCheckUsableSpace != true && iElemYCoord > 0 && iActualElementHeight > 0) {
            iUsedScreenAux = iElemYCoord + iActualElementHeight + iElementDistSpaceBetweenElements;
        }

        iUsedScreenSizeForForm = iUsedScreenAux;
        return iLastElementIdx;
    }

    /**
     * Null names are ignored. A new name is passed both to getXML and to XmlHandler, so both use
     * the same model.
     */
    public void setXMLModelFilename(String a_strModelFilename)
    {
        if (a_strModelFilename != null) {
            this.mdl_file = a_strModelFilename;
            XmlHandler.setXMLModelFilename(a_strModelFilename);
        }
    }

    /**
     * Returns null, after logging, when loading throws. getResourceAsStream also returns null when
     * the resource is absent.
     */
    private InputStream getXML()
    {
        InputStream ilocalIsr = null;
        try {
            ilocalIsr = this.getClass().getResourceAsStream(mdl_file);
        } catch (Exception ex) {
            System.err.println("Exception getXML(): " + ex);
            ex.printStackTrace();
        }
        return ilocalIsr;
    }

    /**
     * bUseThreadedStarter decides whether the load runs on a worker thread or on the caller's
     * thread.
     */
    public void startUI(Display disp) throws Exception
    {
        if (bUseThreadedStarter) {
            startUI_THREADED(disp);
        } else {
            startUI_UNTHREADED(disp);
        }
    }

    /**
     * Shows the canvas first, then loads on a new thread so this call returns at once. Load errors
     * are reported through the status warning rather than thrown.
     */
    public void startUI_THREADED(Display disp) throws Exception
    {
        if (pantalla == null) {
            pantalla = disp;
        }
        pantalla.setCurrent(this);
        threadLoaderThread = new Thread(new Runnable()
        {
            public void run()
            {
                synchronized (this) {
                    try {
                        // wait until the graphics object is available
                        while (za_UI_api.this.g == null) {
                            ++iLoopFaker;
                        }
                        startUI_internal();
                    } catch (Exception ex) {
                        System.err.println("startui_internal exception: " + ex);
                        ex.printStackTrace();
                        bErrorRaisedToUI = true;
                        bErrorRaisedToUIAtLeastOnce = true;

                        // The warning wording follows the input type: the touch and red-key texts
                        // on pointer devices, and the key and 9 texts otherwise.
                        ZA_UI_Api_Status_SetWarning(strInternalUserMessage_Exception, (za_UI_api.this.hasPointerEvents() ? strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire), (za_UI_api.this.hasPointerEvents() ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit));
                    } finally {
                        // After a reported error, the thread reference and the status are left as
                        // the warning set them.
                        if (bErrorRaisedToUI == false) {
                            ZA_UI_Api_Status_SetInfo(strInternalUserMessage_Finished);
                            threadLoaderThread = null;
                        }
                    }
                }
            }
        });
        threadLoaderThread.start();
    }

    /**
     * Runs the load on the caller's thread. Exceptions from startUI_internal propagate to the
     * caller and no warning is shown.
     */
    public void startUI_UNTHREADED(Display disp) throws Exception
    {
        if (pantalla == null) {
            pantalla = disp;
        }
        pantalla.setCurrent(this);

        startUI_internal();
    }


}
