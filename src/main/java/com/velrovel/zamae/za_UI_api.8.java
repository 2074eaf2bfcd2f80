/*
 * Paints a form described by the flat int array ProsciuttoForm.ivectActualFormItems onto a
 * GameCanvas, together with its buttons, scrollbar and focused-text scrolling or wrapping. The
 * paint-all handler compares the actual form, page and focus fields with their previous values to
 * choose between a full repaint and a cheaper partial one. It then paints the buttons either into
 * a screen-wide offscreen image as tall as the whole form, blitting a window of it, or page by
 * page. The Graphics field g is the shared drawing target: methods swap it to the offscreen
 * buffer, call the painting handlers, and then restore it. Text helpers measure how many
 * characters fit a width and prepare the scroll or wrap state for the focused button.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Holds the painting state shared by every handler below; item records inside the form array start
 * at offset 34 and are read through fixed slot offsets from each record's start.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks {

	/**
	 * Not a constant: the scroll setup resets it on each focus to the visible length capped at 10,
	 * so 7 fitting characters give 7 and 25 give 10.
	 */
	public int K_ZA_UI_SCROLL_OFFSET = 10;

	//DATA MEMBERS=====================================================================
	protected int actualForm;
    /**
     * The previous* fields are compared with the actual* fields on each full pass to decide
     * whether only the template needs repainting; they are copied over at the end of that pass.
     */
    protected int previousForm;
    protected int previousFormID;
    protected int actualFormID;
    protected int actualPage;
    protected int previousPage;

    protected ProsciuttoColorDef	proshColorDef;
    protected ProsciuttoScrollbar	proshScrollbar;

    /**
     * Its element, step and moment fields are forwarded unchanged to the per-event effect repaint
     * while a show or hide effect runs.
     */
    protected VFXTTask ttaskUIApiVFX;
    /**
     * While either effect flag is set, the paint-all handler only blits the offscreen image and
     * advances the effect one step.
     */
    protected boolean bActualFormOnShowVisualFXExecuting;
    protected boolean bActualFormOnHideVisualFXExecuting;
    protected boolean bJustFetchedNewFormOrChangedOrientation;
    /**
     * Gates the repaint of the previously focused button in the partial paths and is cleared after
     * every full pass.
     */
    protected boolean bFocusChanged;
    protected int iScreenHeight;
    protected int iScreenWidth;
    /**
     * Reset on every full pass, with the end set to the screen height because the start is always
     * 0 there.
     */
    private int iYStartOfUsableSpace;
	private int iYEndOfUsableSpace;
    /**
     * Once set, the paint-all handler does nothing further until the flag is cleared and no effect
     * is running.
     */
    protected boolean bFormIsAllDrawn;

    /**
     * Geometry of the element currently being painted; the vertical-layout background uses it, and
     * its height is taken from slot +11 of the button record.
     */
    protected int iElementXStart;
    protected int iElementYStart;
    protected int iElementHeight;
    protected int iElementWidth;

    //this is needed because if we have an item that is different from the focused item and a new focus is passed to that same object if we don't save the data on the last object having the focus
    //we will not be able to clean previous one's focus right
    private int iFocusedElementXStart;
    /**
     * In the virtual-height partial path these are copied back into the iElement fields before the
     * focused background image is painted.
     */
    private int iFocusedElementYStart;
    private int iFocusedElementHeight;
    private int iFocusedElementWidth;


    /**
     * All painting goes through this field, so whoever swaps it to an offscreen Graphics must put
     * the saved value back before blitting.
     */
    protected Graphics g;
    /**
     * Target used while a show or hide effect is running.
     */
    private Graphics savedGraphics;
    //offscreen buffer as wide as the screen and as high as the whole virtual form
    private Graphics virtualInfiniteHeightFormGraphics;
    /**
     * Rebuilt on every full repaint of a tall form, screen-wide and as tall as form slot 8, then
     * kept and repainted piece by piece until the next full repaint.
     */
    private Image virtualInfiniteHeightForm = null;
    private Image offscreen = null;
    /**
     * Set by the scroll setup: scrolling is allowed when the focused text does not fit, and is
     * turned on only when slot +20 equals 1.
     */
    private boolean bDoScroll;
    private boolean bAllowScroll;
    /**
     * Start offset and visible length of the window into strFocusedText; both are zeroed when the
     * text fits or the item wraps.
     */
    protected int iScrollStringStartOffset;
    protected int iScrollStringLen;
    protected int iScrollFullStringLen;
    protected int iImgXCoordOffsetForLeftAnchorEnsure;

    /**
     * Loops advance by this value plus one, so 39 gives the 40-slot stride between item records
     * that start at offset 34.
     */
    private int iCurrentItemAttribQty = 0;
    protected int iStartOfAttributesForActualElementInForm;
    protected String strFocusedText;
    /**
     * A one-shot request to repaint one extra button; each partial pass consumes it and clears the
     * flag.
     */
    private boolean bRepaintOneObjectAction;
    private int iRepaintActionItemStartOfAttributes;
    /**
     * Static offsets and IDs of the focused and previously focused records; an ID that is a
     * multiple of 1000, such as 2000, forces a full repaint, while 2001 allows a partial one.
     */
    private static int iFocusedItemStartOfAttributes;
    protected static int iFocusedItemID;
    private static int iPreviousFocusedItemStartOfAttributes;
    protected static int iPreviousFocusedItemID;
    
    /**
     * Forces a full repaint on the next pass and is cleared once a full button pass has run.
     */
    protected boolean bErrorRaisedToUIJustDismissed = false;
    
	//HANDLERS=========================================================================
    private void ZA_UI_Api_Paint_All_Handler() {
    	boolean bFXHandled = false;
    	boolean bDoPaintAllButtons = false;
    	
    	if ((!bActualFormOnHideVisualFXExecuting) && 
    		(!bActualFormOnShowVisualFXExecuting) && 
    		(!bFormIsAllDrawn)) {
    		iCurrentItemAttribQty = 33;
    		// Only the template is repainted when form, ID and page are unchanged, no refetch,
    		// orientation change or dismissed error is pending, neither focus ID is a multiple of
    		// 1000, and the form is not a viewport arrangement.
    		if ((previousFormID == actualFormID) &&
    			(previousForm == actualForm) &&
    			(previousPage == actualPage) &&
    			(!bJustFetchedNewFormOrChangedOrientation) &&
    			(!bErrorRaisedToUIJustDismissed) &&
    			(iFocusedItemID % 1000 != 0) && 
    			(iPreviousFocusedItemID % 1000 != 0) && 
    			(!isViewPortArrangement(ProsciuttoForm.ivectActualFormItems))) {
    			ZA_UI_Api_Paint_Form_DrawTemplate(ProsciuttoForm.ivectActualFormItems);
    		} else {
    			// Resetting the wrapper line and scroll mode before a full form paint makes
    			// wrapped buttons start from their first line again.
    			ProsciuttoButton.iActualButtonWrapperLine = 0;
    			ProsciuttoButton.bWrapperScrollModeOn = false;
    			ZA_UI_Api_Paint_Form_Handler(ProsciuttoForm.ivectActualFormItems);
    			bDoPaintAllButtons = true;
    		}
    		//forms taller than the visible area (or marked with -7) are painted on a virtually infinite height buffer
    		if (((ProsciuttoForm.ivectActualFormItems[8] > ProsciuttoForm.ivectActualFormItems[2]) && (ProsciuttoForm.ivectActualFormItems[2] > 18)) || (ProsciuttoForm.ivectActualFormItems[8] == -7)) {
    			// For example, slot 8 = 600 and slot 2 = 280 give a 600-pixel-tall buffer; a
    			// visible height of 18 or less always uses paging unless slot 8 is -7.
    			ZA_UI_Api_Paint_FormButtons_OnVirtuallyInfiniteHeight(ProsciuttoForm.ivectActualFormItems[8]);
    		} else {
    			ZA_UI_Api_Paint_FormButtons_UseTraditionalPaging(bDoPaintAllButtons);
    		}
    		// An index of -1 means the form has no scrollbar; otherwise the value is the focused
    		// record's position, so offset 154 gives (154-34)/40 = 3.
    		if (proshScrollbar.iActualScrollbarIndex > -1) {
	    		proshScrollbar.setScrollbarActualValue(proshScrollbar.iActualScrollbarIndex, ((iFocusedItemStartOfAttributes - 34) / 40));
	    		proshScrollbar.updateScrollbarSelectorPosition();
	    		ZA_UI_Api_Paint_Scrollbar(proshScrollbar.iActualScrollbarIndex);
    		}

    		previousForm = actualForm;
    		previousFormID = actualFormID;
    		previousPage = actualPage;
    		bJustFetchedNewFormOrChangedOrientation = false;
    		bFocusChanged = false;
    		iYStartOfUsableSpace = 0;
    		iYEndOfUsableSpace = iScreenHeight - iYStartOfUsableSpace;
    		bFormIsAllDrawn = true;
    	} else if ((bActualFormOnHideVisualFXExecuting) || (bActualFormOnShowVisualFXExecuting)) {
			// During an effect the saved Graphics is restored, the prepared offscreen frame is
			// redrawn at the origin, and one effect step is painted over it.
			g = this.savedGraphics;
			this.g.drawImage(this.offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
			ProsciuttoPaintAny.VFXtimerDoOnEachEventRepaint(ttaskUIApiVFX.ivectElementDef, ttaskUIApiVFX.iIndexOfAttributesForElement, ttaskUIApiVFX.iAction, ttaskUIApiVFX.iMoment, ttaskUIApiVFX.iStepXStart, ttaskUIApiVFX.iStepYStart, ttaskUIApiVFX.iStepXJumps, ttaskUIApiVFX.iStepYJumps, ttaskUIApiVFX.iStepXEnd, ttaskUIApiVFX.iStepYEnd);
    	}
    }
    
    //conversion from selector position to item start index based on scrollbar attributes
    public int getFocusedItemIdxFromScrollbarCurrentPosition() {
    	int iCorrespondingItemIdx = 0;
    	
    	
    	proshScrollbar.iActualScrollbarActualValue = ((proshScrollbar.iActualSclbarSelectorYcoord-proshScrollbar.iActualScrollbarYcoord)*(proshScrollbar.iActualScrollbarMaxValue-proshScrollbar.iActualScrollbarMinValue+1))/(proshScrollbar.iActualScrollbarHeight);
    	// Rounds up on any remainder: offset 50, range 0 to 9 (10 values) and height 200 give
    	// 500/200 = 2 remainder 100, so 3, and the result is 3*40+34 = 154.
    	if ((((proshScrollbar.iActualSclbarSelectorYcoord-proshScrollbar.iActualScrollbarYcoord)*(proshScrollbar.iActualScrollbarMaxValue-proshScrollbar.iActualScrollbarMinValue+1))%(proshScrollbar.iActualScrollbarHeight)) > 0) {
    		proshScrollbar.iActualScrollbarActualValue++;
    	}
    	iCorrespondingItemIdx = (proshScrollbar.iActualScrollbarActualValue * 40) + 34;
    	
    	return iCorrespondingItemIdx;
    }
    
    private void createVirtuallyInfiniteHeightFormOffscreenBuffer(int a_iVirtualHeight) {
    	this.virtualInfiniteHeightForm = Image.createImage(this.iScreenWidth, a_iVirtualHeight);
    	virtualInfiniteHeightFormGraphics = virtualInfiniteHeightForm.getGraphics();
    }
    
	/**
	 * On a change it builds a new buffer and paints the background and every button into it;
	 * otherwise it repaints only the buttons whose focus state changed, then blits the needed
	 * window in both cases.
	 */
	private void ZA_UI_Api_Paint_FormButtons_OnVirtuallyInfiniteHeight(int a_iVirtualHeight) {
		Graphics auxGraphics = null;
		int iInfiniteFormCurrentStartYCoord = -1;
		
		if ((previousFormID != actualFormID) || 
			(previousForm != actualForm) || 
			(bJustFetchedNewFormOrChangedOrientation) ||
			(bErrorRaisedToUIJustDismissed) ||
			(iFocusedItemID % 1000 == 0) || 
			(iPreviousFocusedItemID % 1000 == 0)) {
			// The handlers draw to g, so the screen Graphics is kept aside while g points at the
			// buffer.
			auxGraphics = g;
			createVirtuallyInfiniteHeightFormOffscreenBuffer(a_iVirtualHeight);
			g = virtualInfiniteHeightFormGraphics;
			
			this.ZA_UI_Api_Paint_Form_Background_Style_Handler(ProsciuttoForm.ivectActualFormItems);
			iCurrentItemAttribQty = 39;
			// Buttons are read in order and painting stops at the first record whose first slot is
			// not 902, so all button records must be contiguous from offset 34.
			for (int i=34; i < ProsciuttoForm.ivectActualFormItems.length; i+=(iCurrentItemAttribQty+1)) {
				iStartOfAttributesForActualElementInForm = i;
				if (ProsciuttoForm.ivectActualFormItems[i] == 902) {
					ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, i);
				} else {
					break;
				}
			}
			bErrorRaisedToUIJustDismissed = false;
			
			g = auxGraphics;
			this.VirtualInfiniteHeightFormRepaint();
		} else {
			auxGraphics = g;
			g = virtualInfiniteHeightFormGraphics;
				
			// When focus stayed on the same record it is painted once; otherwise the old focus is
			// cleared first so the new focus is drawn over a clean area.
			if (iFocusedItemStartOfAttributes == iPreviousFocusedItemStartOfAttributes) {
				ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);
			} else {
				if (bFocusChanged) {
					//repaint previous on focus button without background
					ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iPreviousFocusedItemStartOfAttributes);
				}
				//repaint actual on focus button with background
				ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);
			}
			if (bRepaintOneObjectAction) {
				ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iRepaintActionItemStartOfAttributes);
				bRepaintOneObjectAction = false;
			}

			// The repaints above overwrite the iElement fields, so the saved focused geometry is
			// restored before drawing the focused background image from slots 21 and 22.
			if (iFocusedItemStartOfAttributes > 0) {
	            iElementXStart = iFocusedElementXStart;
	            iElementYStart = iFocusedElementYStart;
	            iElementHeight = iFocusedElementHeight;
	            iElementWidth = iFocusedElementWidth;
				ZA_UI_Api_Paint_Button_Background_Image_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes, 21, 22);
			}
			
			g = auxGraphics;
			this.VirtualInfiniteHeightFormRepaint();
		}
	}
	
	/**
	 * Chooses which part of the tall buffer to show: the focused item's bottom is its y (slot +7)
	 * plus its height (slot +11), and the visible window is form slot 2 high, starting at form
	 * slot 41 on screen.
	 */
	private void VirtualInfiniteHeightFormRepaint() {
		int iInfiniteFormCurrentStartYCoord = -1;
		
		// If that bottom, measured from slot 41, fits the visible height, the buffer is drawn from
		// its top and clipped to the window.
		if ((ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes+7] + ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes+11] - ProsciuttoForm.ivectActualFormItems[41]) <= ProsciuttoForm.ivectActualFormItems[2]) {
			g.setClip(0, ProsciuttoForm.ivectActualFormItems[41], iScreenWidth, ProsciuttoForm.ivectActualFormItems[2]);
			g.drawImage(virtualInfiniteHeightForm, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			if (iPreviousFocusedItemStartOfAttributes < iFocusedItemStartOfAttributes) {
				// Moving forward aligns the new focused item's bottom with the window's bottom: y
				// 500 and height 40 with a visible height of 280 give source row 260.
				iInfiniteFormCurrentStartYCoord = (ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes+7] + ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes+11] - ProsciuttoForm.ivectActualFormItems[2]); 
				g.drawRegion(virtualInfiniteHeightForm, 0, iInfiniteFormCurrentStartYCoord, iScreenWidth, ProsciuttoForm.ivectActualFormItems[2], 0, 0, ProsciuttoForm.ivectActualFormItems[41], Graphics.TOP | Graphics.LEFT);
			} else {
				// Moving backward uses the previously focused item's bottom, so the window stays
				// where it was while the focus moves up inside it.
				iInfiniteFormCurrentStartYCoord = (ProsciuttoForm.ivectActualFormItems[iPreviousFocusedItemStartOfAttributes+7] + ProsciuttoForm.ivectActualFormItems[iPreviousFocusedItemStartOfAttributes+11] - ProsciuttoForm.ivectActualFormItems[2]); 
				g.drawRegion(virtualInfiniteHeightForm, 0, iInfiniteFormCurrentStartYCoord, iScreenWidth, ProsciuttoForm.ivectActualFormItems[2], 0, 0, ProsciuttoForm.ivectActualFormItems[41], Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * Paging fallback: a full pass paints only the buttons whose slot +4 equals actualPage, and a
	 * partial pass repaints the same focus and action buttons as the virtual-height path.
	 */
	private void ZA_UI_Api_Paint_FormButtons_UseTraditionalPaging(boolean a_bPaintAllButtons) {
    	boolean bActualPageFound = false;
    	
		if (a_bPaintAllButtons) {
    		iCurrentItemAttribQty = 39;
    		for (int i=34; i < ProsciuttoForm.ivectActualFormItems.length; i+=(iCurrentItemAttribQty+1)) {
    			iStartOfAttributesForActualElementInForm = i;
    			if (ProsciuttoForm.ivectActualFormItems[i] == 902) {
    				// A page's buttons must be adjacent, because the loop stops at the first
    				// button of another page once the actual page has been found.
    				if (ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm+4] == actualPage) {
        				bActualPageFound = true;
    					ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, i);
    				} else if (bActualPageFound) {
    					//we have finished finding every item of actual page
    					break;
    				}
    			} else {
    				break;
    			}
    		}
    		bErrorRaisedToUIJustDismissed = false;
    	} else {
    		if (iFocusedItemStartOfAttributes == iPreviousFocusedItemStartOfAttributes) {
    			ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);
    		} else {
    			if (bFocusChanged) {
					//repaint previous on focus button without background
    				ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iPreviousFocusedItemStartOfAttributes);
    			}
				//repaint actual on focus button with background
    			ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);
    		}
			if (bRepaintOneObjectAction) {
				ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iRepaintActionItemStartOfAttributes);
				bRepaintOneObjectAction = false;
			}
		}
	}


	//LOGIC============================================================================
	private void ZA_UI_Api_Paint_Button_Background_Style_VerticalLayoutFormHandler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx) {
		boolean bRounded = false;
		
		// The block is drawn rounded only when the button's color definition has any border
		// defined.
		bRounded = proshColorDef.colorHasAnyBorderDefined(proshColorDef.ZA_UI_Api_GetColorDefIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+8]));
		this.iElementHeight = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+11];
		
		ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Block(this.iElementXStart, this.iElementYStart, this.iElementWidth, this.iElementHeight, bRounded);
	}
	
	private void ZA_UI_Api_Paint_Button_Background_Style_TiledLayoutFormHandler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx) {
		//tiled layouts paint no button background
	}

	/**
	 * Resets the paint style, applies the color definition from slot +8 (its focused variant when
	 * slot +1 is the focused ID), then picks the layout from form slot 12: 1 is vertical, 2 or
	 * more is tiled, and any other value paints no background.
	 */
	private void ZA_UI_Api_Paint_Button_Background_Style_Handler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx) {
		int iColorDefIdx = -1;
		
		ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Initialize_Style();
		//Limitation: can't set color or style if no colordef defined only with style
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+8] > -1) {
		    iColorDefIdx = this.proshColorDef.ZA_UI_Api_GetColorDefIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+8]);
		}
		if (iColorDefIdx != -1) {
		    //focused items use the focused variant of the color definition
		    if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+1] == iFocusedItemID) {
		    	this.proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(iColorDefIdx, true, ProsciuttoButton.bWrapperScrollModeOn);
		    } else {
		    	this.proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(iColorDefIdx, false, ProsciuttoButton.bWrapperScrollModeOn);
		    }
		}
		
        if (ProsciuttoForm.ivectActualFormItems[12] == 1) {
        	this.ZA_UI_Api_Paint_Button_Background_Style_VerticalLayoutFormHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        } else if (ProsciuttoForm.ivectActualFormItems[12] >= 2) {
        	this.ZA_UI_Api_Paint_Button_Background_Style_TiledLayoutFormHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        }
	}

    /**
     * Returns how many characters from the start offset fit the width; a null string or an
     * out-of-range offset returns 0, and with &nl& markers the count stops at the first marker
     * after the offset.
     */
    protected int ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(String a_strStringToDraw, int a_iStartOffset, int iContextWidth, int a_iAlignmentToStartFrom, boolean a_bBreakOnSpaces) {
        int iBestLength = 0;
        int iTotalWidth = 0;
        int iPixOffset = 0;
        int iCarriageReturnOffset = 0;
        int iStartOffset = a_iStartOffset;
        int iTokenSpaceIndex = 0;
        int iNewLineMarkerOffset = -1;
        int iLocalLength = 0;
        String strStringToDraw;
        
		if ((a_strStringToDraw != null) && (iStartOffset >= 0) && (a_strStringToDraw.length() > iStartOffset)) {
            strStringToDraw = a_strStringToDraw; 

            // we check to see if there is a newline marker in the string mid way
            // up in other words, we search to that point, but we ignore checking
            // the full length
			iNewLineMarkerOffset = strStringToDraw.indexOf("&nl&", iStartOffset);
            if (iNewLineMarkerOffset == -1) {
                iNewLineMarkerOffset = strStringToDraw.length();
            }
            
            // get out the length of the string
            iLocalLength = strStringToDraw.length();
            // get the total width of the string
			iTotalWidth += ProsciuttoFont.f_actualFont.substringWidth(strStringToDraw, iStartOffset, (iLocalLength - iStartOffset));


            // if the total width is less than the ideal width, then we simply return
            // a substring of the complete string
            if (iTotalWidth < iContextWidth) {
                // Fast path: a remainder narrower than the width is returned whole.
                iBestLength = strStringToDraw.substring(iStartOffset).length();
            } else {
                // Alignment 4 moves the start to the last character and grows the window
                // leftwards, one character per step.
                if (a_iAlignmentToStartFrom == 4) {
                    //for now on this case we assume only the last word is to be drawn from backwards, for perfomance reasons
                    iStartOffset = strStringToDraw.length() - 1;
                    //for now on we assume we don't need BestLength <= iLastSpaceIndex, since it's about the last word
                    while ((iPixOffset < iContextWidth) && (iStartOffset + iBestLength < iNewLineMarkerOffset)) {
                        iBestLength += 1;
                        iStartOffset -= 1;
						iPixOffset = ProsciuttoFont.f_actualFont.substringWidth(strStringToDraw, iStartOffset, iBestLength);
                    }
                } else {
                    // With 6-pixel characters, width 40 and "abcdefghij", the loop stops at 7
                    // characters (42 pixels), and the overrun decrement below returns 6 (36
                    // pixels).
                    while ((iPixOffset < iContextWidth) && (iStartOffset + iBestLength < iNewLineMarkerOffset)) {
                        iBestLength += 1;
						iPixOffset = ProsciuttoFont.f_actualFont.substringWidth(strStringToDraw, iStartOffset, iBestLength);
                    }
                }

                // if the bestLength offset is equal to the length of the rest of the string
                // then we shorten it by one character
                if (iBestLength == strStringToDraw.substring(iStartOffset).length()) {
                    iBestLength--;
                }

                // if we exceeded the contrraints of the width of the text area
                // then we simply remove the last character from the substring
                if (iPixOffset >= iContextWidth) {
                    iBestLength--;
                }

                // if we allow for text breaks (such as those enabled by default in multiline English text)
                // at spaces, then we check to see if we have overrun the width and showing part or more of the 
                // last word, if so, we want to revert to the last white space character in the text
                if ((a_bBreakOnSpaces) && (iPixOffset >= iContextWidth - 5)) {
                    // one trick before starting out is to check if we already are at a white space,
                    // in that case, no need to go looking since we are as correct is it gets
                    iTokenSpaceIndex = iBestLength;

                    // go looking for a space from this point onwards, backwards
                    while (strStringToDraw.charAt(iStartOffset + iTokenSpaceIndex) != ' ' && iTokenSpaceIndex > 0) {
                        iTokenSpaceIndex--;
                    }

                    // if we foundf the token offset, then we it to be the new "proper" bestLenght window for w/ wrap
                    // otherwise, we keep what we had all along
                    if (iTokenSpaceIndex > 0) {
                        iBestLength = iTokenSpaceIndex;
                    }
                }
            }
        }
        return iBestLength;
    }
    
	/**
	 * Acts only on the focused item: text modes 0 and 1 measure the text and set up horizontal
	 * scrolling, while wrap modes (2 and above) clear the scroll state.
	 */
	private void ZA_UI_Api_Paint_Button_ScrollSetup(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx, int a_iElemW) {
		if ((ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+1] == iFocusedItemID) && (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+20] <= 1)) {
			// The button's font is set before measuring, because the width calculation uses the
			// current font.
			ZA_UI_Api_Paint_Button_Background_Font_Handler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
			strFocusedText = new String();
			if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+18] > -1) {
				strFocusedText = AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+18]);
				if (strFocusedText == null) {
					strFocusedText = new String();
				}
			}
			
			iScrollStringStartOffset = 0;
			// The usable width excludes the left-anchor image offset, and a null string from
			// AppString has already been replaced by an empty one so the length call below is
			// safe.
			iScrollStringLen = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strFocusedText, iScrollStringStartOffset, (a_iElemW - iImgXCoordOffsetForLeftAnchorEnsure), 3, false);
			if (iScrollStringLen < 10) {
				K_ZA_UI_SCROLL_OFFSET = iScrollStringLen;
			} else {
				K_ZA_UI_SCROLL_OFFSET = 10;
			}
			iScrollFullStringLen = strFocusedText.length();
			bDoScroll = false;
	        bAllowScroll = false;
			// For example, 8 fitting characters out of 25 allow scrolling, and scrolling actually
			// starts only when slot +20 is 1.
			if (iScrollStringLen < iScrollFullStringLen) {
				if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+20] == 1) {
					bDoScroll = true; //On focus, string to be painted will be scrolling
				}
		        bAllowScroll = true;
			} else {
				//the text fits, so no scrolling is needed
				bDoScroll = false;
		        bAllowScroll = false;
		        iScrollStringLen = 0;
		        iScrollStringStartOffset = 0;
		    }
        } else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+1] == iFocusedItemID) {
			//focused item in wrap mode: no horizontal scrolling
			bDoScroll = false;
	        bAllowScroll = false;
	        iScrollStringLen = 0;
	        iScrollStringStartOffset = 0;
		}
	}
	
	/**
	 * For wrapped text, it loads the string and finds the wrapper entry for the item's ID; a
	 * negative index leaves the wrapper line and scroll offset unchanged.
	 */
	private void ZA_UI_Api_Paint_Button_WrapSetup(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx) {
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+20] >= 2) { //values of 2 and above select wrapped text
			strFocusedText = new String();
			if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+18] > -1) {
				strFocusedText = AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+18]);
			}

			ProsciuttoButton.iActualButtonWrapperIdx = -1;
    		ProsciuttoButton.iActualButtonWrapperIdx = ProsciuttoButton.ZA_UI_Api_GetWrapperButtonIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+1]);
    		if (ProsciuttoButton.iActualButtonWrapperIdx >= 0) {
    			if ((ProsciuttoButton.iActualButtonWrapperLine < ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx+1]) || (ProsciuttoButton.iActualButtonWrapperLine > ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx+2])) {
    				ProsciuttoButton.iActualButtonWrapperLine = ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx+1];
    			}
    			// The scroll start offset is the text offset stored for the entry's first line,
    			// not for the current wrapper line.
    			iScrollStringStartOffset = ProsciuttoButton.ivectWrapperLines[ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx+1]];
    		}
		}
	}
}
