/*
 * Computes where each form element goes on screen and paints its border, background image and font
 * choice. Each element is a run of int fields inside a form definition array, starting at a given
 * offset. ZA_UI_Api_Paint_Element_CalculatePositionAndSize fills the shared iElement* rectangle
 * fields and moves the usable-space bounds. The focus, background image and offset helpers then
 * read that rectangle, so the position must be calculated before an element is painted. Table
 * buttons get their left/right movement targets from the rows kept in vectTableRows.
 */
package com.velrovel.zamae;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Abstract game canvas that keeps per-element layout state in instance fields, so elements must be
 * processed one after another and not interleaved.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
    /**
     * Resolves image ids from element definitions into image array indexes, and paints and
     * measures those images.
     */
    protected ProsciuttoImageArray proshImageArray;

    protected int iActualFormHeight;
    protected int iActualFormWidth;
    /**
     * Form width used for stretched elements when the definition's first entry is 901; 907 uses
     * iActualFormWidth instead.
     */
    protected int iActualFormWidthWithScrollbar;
    protected int iActualFormXCoord;
    protected int iActualFormYCoord;

    /**
     * Scroll origin for viewport-arranged elements: their coordinates are made relative to it, and
     * elements past its far edge are reported as -3.
     */
    protected int iActualViewportXCoord;
    protected int iActualViewportYCoord;

    /**
     * Vertical band still free on the form: elements with type 0, 1 or other values push the start
     * down, and type 2 pulls the end up.
     */
    private int iYStartOfUsableSpace;
    private int iYEndOfUsableSpace;


    /**
     * Only value 1 produces coordinates; with 2 or any other value only iElementHeight is set and
     * the other element fields keep the previous element's values.
     */
    private int iElementLayoutCriteria;
    /**
     * Gap added after each element's height whenever the usable-space bounds are moved.
     */
    private int iElementDistSpaceBetweenElements = 2;

    /**
     * Rectangle of the element most recently laid out, read by the painting helpers that follow.
     */
    protected int iElementXStart;
    protected int iElementYStart;
    protected int iElementHeight;
    protected int iElementWidth;

    /**
     * Copy of the rectangle of the element whose id matched iFocusedItemID during the last paint.
     */
    private int iFocusedElementXStart;
    private int iFocusedElementYStart;
    private int iFocusedElementHeight;
    private int iFocusedElementWidth;

    /**
     * Added on the left and top and taken twice from stretched widths; with 0 none of these steps
     * change anything.
     */
    private int iFormBorderThickness=0;





    /**
     * Static, so every instance of the canvas shares the same focused id.
     */
    protected static int iFocusedItemID;
    /**
     * Vector of rows, each row a Vector of Integer element ids in left-to-right order.
     */
    public Vector vectTableRows;
    /**
     * Overwritten with the row being processed on every table movement calculation.
     */
    public Vector vectTableOneRow;


    // Sets the left/right movement messages of a table button to its neighbours inside the same row
    private void ZA_UI_Api_Proc_TableButton_CalculateMovementActions(int ivectElemItems[], int iStartDefOffset,
	int a_iRowIndex, int a_iItemIdxInsideRow)
    {
	boolean bProcessed=false;
	int iButtonIDRight=-1;
        int iButtonIDLeft=-1;
        int iButtonIDDown=-1;
	int iButtonIDUp=-1;

	// A negative row or item index leaves the definition untouched; a row index past the end makes
	// elementAt throw.
	if(vectTableRows!=null && a_iRowIndex>=0 && a_iItemIdxInsideRow>=0)
        {
            vectTableOneRow=(Vector)vectTableRows.elementAt(a_iRowIndex);
            if(vectTableOneRow!=null && vectTableOneRow.size()>1)
            {
                // Rows with a single item are skipped, so that button keeps whatever movement
                // entries it already had.
                if(a_iItemIdxInsideRow==vectTableOneRow.size()-1)
              	{
                    // Last item of the row: moving right wraps to item idx 0 inside the row
                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+34]=327;
                    // Offset 34/35 holds the right-move pair, 32/33 the left-move pair; each pair
                    // is the value 327 followed by a target element id.
                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+35]=(Integer)vectTableOneRow.elementAt(0);

                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+32]=327;
                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+33]=(Integer)vectTableOneRow.elementAt(a_iItemIdxInsideRow-1);

                }
                else
                {
                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+34]=327;
                    // Example: row [a, b, c]. Index 1 gives right b→c and left b→a. Index 0 gives
                    // right a→b and left wraps to c. Index 2 takes the branch above, giving right
                    // c→a and left c→b.
                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+35]=(Integer)vectTableOneRow.elementAt(a_iItemIdxInsideRow+1);

                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+32]=327;
                    // First item of the row: moving left wraps to the last item inside the row
                    ProsciuttoForm.ivectActualFormItems[iStartDefOffset+33]=(Integer)vectTableOneRow.elementAt(
                        a_iItemIdxInsideRow>0 ? a_iItemIdxInsideRow-1 : vectTableOneRow.size()-1);
                }
            }
        }
    }

    // Width needed to show the button text in both fonts, or its background image, whichever is wider
    private int ZA_UI_Api_Proc_GetFitToTextWidthForButton(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
    {
	// Font ids at offsets 16 and 14 are the same ones the font handler picks for the focused and
	// unfocused states, so the width fits the text in either state.
	int iFonts[]=new int[2];
    	int iMaxWidth=0;
	int iStrWidth=0;
	int iFontIdx=-1;
	int iBkgImageIdx=-1;

	iFonts[0]=ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+16]);
	iFonts[1]=ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+14]);

	for(iFontIdx=0; iFontIdx<iFonts.length; iFontIdx++)
        {
            if(iFonts[iFontIdx]>-1)
            {
                // Also leaves ProsciuttoFont.ivectActualFontItems pointing at the last font
                // measured.
                ProsciuttoFont.ivectActualFontItems=ProsciuttoFont.ivectFonts[iFonts[iFontIdx]];
                if(ProsciuttoFont.ivectFonts[iFonts[iFontIdx]][2]>-1 && ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+18]>-1)
                {
                    // Text id at offset 18; fonts whose third entry is negative, or a missing text
                    // id, add no width. Two pixels of padding are added to each measured width.
                    iStrWidth=
                    ProsciuttoFont.ZA_UI_Api_GetFontMeasureForString(iFonts[iFontIdx],
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+18]), 1)+2;
                    if(iMaxWidth<iStrWidth)
                    {
                        iMaxWidth=iStrWidth;
                    }
                }
            }
    	}

        // Background image id at offset 9 can widen the result to the image's widest frame.
        if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+9]>-1)
	{
            iBkgImageIdx=proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+9] );
            int[] iarrImgSize;
            // Element 1 of the returned pair is the width; element 0 is not used here.
            iarrImgSize=proshImageArray.ZA_UI_Api_GetImageArray_MaxHeightAndWidth(iBkgImageIdx);
	    int iMaxImgWidth=iarrImgSize[1];
	    if(iMaxWidth<iMaxImgWidth)
	    {
	    	iMaxWidth=iMaxImgWidth;
	    }
	}

	// Example: text widths 40 and 46 become 42 and 48; a 50-wide image raises that to 50, and the
	// method returns 51.
	int iThisButtonWidth=iMaxWidth+1;
	return iThisButtonWidth;
    }

    /*
     * @return int				0 if OK, -3 if the element lies outside the viewport
     */
    private int ZA_UI_Api_Paint_Element_CalculatePositionAndSize(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx,
			boolean bCalculateUsableScreenSpaceLeft)
    {
		// Stays 0 unless the vertical or horizontal viewport check sets it to -3; nothing resets
		// it afterwards.
		int retVal=0;
        
        // Height comes from offset 11, and a negative value counts as 0, so such elements take
        // only the gap in the usable-space bounds.
        iElementHeight=0;
		
		if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+11]>-1)
		{
			iElementHeight=ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+11];
		}

		if(iElementLayoutCriteria==1)
		{
			//Calculate Vertical Y Coords
			iElementYStart=ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+7];
			// Offset 7 is relative to the form, so the form origin and the border are added to get
			// screen Y.
			iElementYStart+=iActualFormYCoord;
			if(iFormBorderThickness>-1)
			{
				iElementYStart+=iFormBorderThickness;
			}
			
			// Offset 3 picks which usable-space bound the element uses.
			if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+3]==1 || ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+3]==0)
                        {//CALCULATE AND REGISTER THE TOTAL GRID SPACES(IN FORM BLOCKS) USED
                            // Example: start 20, element Y 15, height 10. The bottom 25 passes 20,
                            // so the start becomes 20+10+2=32. The increment is measured from the
                            // old start, not from the element's bottom.
                            if(bCalculateUsableScreenSpaceLeft && (iElementYStart+iElementHeight)>iYStartOfUsableSpace)
                            {
                                iYStartOfUsableSpace+=iElementHeight+iElementDistSpaceBetweenElements;
                            }
                            // only if ARRANGEMENT=viewport, check if outside of the window
                            if(isViewPortArrangement(ivectFormElementsDefinition))
                            {
				// The test uses the form-relative Y before the viewport shift; elements past the
				// visible height return -3 with Y left unshifted.
				if(iElementYStart>iActualViewportYCoord+iActualFormHeight)
                                {
                                    retVal=-3;
                                }
				else
				{
					iElementYStart-=iActualViewportYCoord;
				}
                            }
			}
			//CALCULATE AND REGISTER THE TOTAL BOTTOM GRID SPACES(IN FORM BLOCKS) USED
			else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+3]==2)
                        {
                            // Example: end 200, element Y 180, height 12. The bottom 192 lies
                            // above 200, so the end becomes 200-12-2=186.
                            if(bCalculateUsableScreenSpaceLeft && (iElementYStart+iElementHeight)<iYEndOfUsableSpace)
                            {
                                iYEndOfUsableSpace-=iElementHeight+iElementDistSpaceBetweenElements;
                            }
                            // only if ARRANGEMENT=viewport, check if outside of the window
                            if(isViewPortArrangement(ivectFormElementsDefinition))
                            {
				if(iElementYStart>iActualViewportYCoord+iActualFormHeight)
                                {
                                    retVal=-3;
                                }
				else
				{
					iElementYStart-=iActualViewportYCoord;
				}                            
                            }
                        }
                        else if(bCalculateUsableScreenSpaceLeft && (iElementYStart+iElementHeight)>iYStartOfUsableSpace)
                        {
                            // Any other arrangement value is treated like a top element for space
                            // accounting but gets no viewport check.
                            iYStartOfUsableSpace+=iElementHeight+iElementDistSpaceBetweenElements;
                        }
                        
                        
			// Width at offset 12; any value of -1 or less asks for the form width.
			iElementWidth=ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+12];
                        if(iElementWidth<=-1)//SET OR ADJUST TO FORM
                        {
                            // When the first entry is neither 901 nor 907, the negative stored
                            // width is kept and only the border is taken from it.
                            if(ivectFormElementsDefinition[0]==901)
                            {
                                iElementWidth=iActualFormWidthWithScrollbar-0-0;
                            }
                            else if(ivectFormElementsDefinition[0]==907)
                            {
                                iElementWidth=iActualFormWidth-0-0;
                            }

			    // Example: width with scrollbar 120 and border 2 gives 116.
			    if(iFormBorderThickness>-1)
			    {
	    			iElementWidth-=(2*iFormBorderThickness);
			    }
			
                            // -1 is kept apart from smaller negatives, and only below -1 is the
                            // fit-to-text width tried; the smaller of the two values is kept.
                            if(iElementWidth<-1) //LESS THAN 0 BUT -1 BECAUSE -1 IS THE CODE TO ADAPT WIDTH TO CONTENTS
		            {
				int iElementWidthLocal=
			    	ZA_UI_Api_Proc_GetFitToTextWidthForButton(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
				if(iElementWidthLocal<iElementWidth)
				{
					iElementWidth=iElementWidthLocal;
				}	
		  	    }
                            // The result is written back into the definition, so once it is no
                            // longer negative later passes reuse it without recalculating.
                            ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+12]=iElementWidth;
                        }

			// Horizontal alignment at offset 13: 3 is the left edge inside the border, 4 is
			// right-aligned, 6 is centred, 8 is an explicit X at offset 6, and anything else is
			// the same as 3.
			if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+13]==3)
			{
				iElementXStart=iActualFormXCoord+0;
                                    if(iFormBorderThickness>-1)
                                    {
	        			iElementXStart+=iFormBorderThickness;
                                    }
			}
			else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+13]==4)
			{
                            //IF THE BUTTON IS LARGER THAN THE FORM THE START BECOMES <0 AND IS CLIPPED BY THE SCREEN
				iElementXStart=iActualFormXCoord+(iActualFormWidth-iElementWidth-0);
			}
			else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+13]==6)
			{
				// Example: form X 10, form width 120, element 60 gives 10+(120-60)/2=40; an odd
				// remainder is truncated by integer division.
				iElementXStart=iActualFormXCoord+(iActualFormWidth-iElementWidth-0)/2+0;
			}
			else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+13]==8)
			{
				// Only this explicit-X case gets a horizontal viewport check.
				iElementXStart=iActualFormXCoord+ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+6];
                                if(iFormBorderThickness>-1)
                                {
	    			    iElementXStart+=iFormBorderThickness;
                                }

				if(isViewPortArrangement(ivectFormElementsDefinition))
                                {
					// The far-edge test uses iActualFormWidth, the same way the vertical test uses
					// the form height.
					if(iElementXStart>iActualViewportXCoord+iActualFormWidth)
					{
                                            retVal=-3;
					}
					else
					{
						iElementXStart-=iActualViewportXCoord;  //Ahora iElementXStart es relativo a ese punto
					}
                                }
			}
			else
			{
				// Unknown alignment values fall back to the left edge, so the X from a previous
				// element is never kept.
				iElementXStart=iActualFormXCoord+0;
                                if(iFormBorderThickness>-1)
                                {
	    			    iElementXStart+=iFormBorderThickness;
                                }
			}
		}

		else if (iElementLayoutCriteria==2)
		{
		}

        // Callers must check for -3 before drawing, because the coordinates of such an element
        // have not been moved into viewport space.
        return retVal;
    }
    
    /**
     * Must run after the position calculation, since it reads the iElement* rectangle; the focused
     * element also has its rectangle saved and gets the image at offset 21 painted over it.
     */
    private void ZA_UI_Api_Paint_Button_DefaultFocusHandler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
    {
        // Offset 1 holds the element id that is compared with the shared focused id.
        if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+1]==iFocusedItemID)
        {
            // Saves the focused rectangle before painting, so it reflects the last focused element
            // painted.
            iFocusedElementXStart=iElementXStart;
            iFocusedElementYStart=iElementYStart;
            iFocusedElementHeight=iElementHeight;
            iFocusedElementWidth=iElementWidth;

	    // Both branches draw the border with the same arguments; only the focused branch then adds
	    // the image.
	    ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(iElementXStart, iElementYStart, iElementWidth, iElementHeight,
							  true);
	    	    
            //CHECK BACKGROUND IMAGE OF THE FOCUSED ITEM
            ZA_UI_Api_Paint_Button_Background_Image_Handler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx,
						    21,
						    22);
        }
	else
	{
	    ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(iElementXStart, iElementYStart, iElementWidth, iElementHeight,
							  true);
        }
    }
    
    /**
     * Paints the image whose id sits at the given offset, stretched over the current element
     * rectangle; an id of -1, or one that does not resolve to an image array, paints nothing.
     */
    private void ZA_UI_Api_Paint_Button_Background_Image_Handler(int[] ivectButtonDefinition, int iStartOfButtonDefinitionIdx, 
		int iImageIndex, int iAlignmentIndex)
    {
		// The offset is relative to the element start, e.g. 21 for the focused image.
		if((ivectButtonDefinition[iStartOfButtonDefinitionIdx+iImageIndex]>-1))
	    {
                int iBkgImageIdx=-1;

                //GET THE PROSCIUTTO IMAGE ARRAY INDEX
                iBkgImageIdx=proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectButtonDefinition[iStartOfButtonDefinitionIdx+iImageIndex]);
                //IF IMAGE EXISTS
                if(iBkgImageIdx>-1)
                {
                    //THEN CALL THE EXTERNAL FUNCTION TO PAINT IT OVER THE ELEMENT AREA
                    proshImageArray.ZA_UI_Api_Paint_Any_ImageArray_Handler(null, iBkgImageIdx, iElementXStart, iElementYStart, iElementWidth, iElementHeight);
                }
	    }
    }

    /**
     * Chooses the text font for the element and stores it in the static
     * ProsciuttoFont.f_actualFont; when no font qualifies, the font from the previous element is
     * left in place.
     */
    private void ZA_UI_Api_Paint_Button_Background_Font_Handler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
    {
	int iFontIndex=-1;
		
        // Elements without a text id at offset 18 never change the font.
        if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+18]>-1)
        {
            //LEER CLAVE EN LA DEFINICIÓN
            if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+1]==iFocusedItemID)
            {
		// The focused state prefers the font at offset 16 and falls back to offset 14 when 16 is
		// negative.
		if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+16]>-1)
		{
                    iFontIndex=ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+16]);
		}
                else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+14]>-1)
		{
    		    iFontIndex=ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+14]);
		}
            }
            else
            {
        	// Unfocused elements use only offset 14, never 16.
        	if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+14]>-1)
		{
            	    iFontIndex=ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+14]);
		}
            }
        }
			
        // A font id that does not resolve to a font index leaves f_actualFont unchanged as well.
        if(iFontIndex>-1)
        {
            ProsciuttoFont.f_actualFont=ProsciuttoFont.ZA_UI_Api_GetFontFromFontIndex(iFontIndex);
        }
    }
    
    /**
     * Looks up the wrapper button by the element id at offset 1 and compares its line capacity
     * with the line count at offset 20.
     */
    private boolean ZA_UI_Api_Paint_Button_WrapperCheckIfLinesExceedDisplayable(int[] ivectFormElementsDefinition,
	int iStartOfButtonDefinitionIdx)
    {
        int idxWrapperButton=ProsciuttoButton.ZA_UI_Api_GetWrapperButtonIndex(
			ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+1]);
        // Capacity is half of the span between its second and third entries, counted inclusively;
        // integer division drops an odd line.
        int iRealShowableLines=
		(ProsciuttoButton.ivectWrapperButtons[idxWrapperButton+2]-
		 ProsciuttoButton.ivectWrapperButtons[idxWrapperButton+1]+1)/2;
        int iLinesToDraw=ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+20];
        // Example: entries 3 and 12 give (12-3+1)/2=5; with 3 lines to draw, 5>4 returns true. The
        // result is true only when the capacity is at least two more than the line count.
        if(iRealShowableLines>iLinesToDraw+1)
        {
            return true;
        }
        return false;
    }
    
    

    /**
     * Returns an X shift for the text so the background image stays visible, or 0 when no shift
     * applies.
     */
    private int ZA_UI_Api_Paint_Button_Background_Text_GetXOffsetForEnsuringBackgImgIsSeen(int ivectFormElementsDefinition[],
	int iStartOfButtonDefinitionIdx)
    {
        //Offset has to Default 0 for rest of cases except it is explicitly requested
        int iXCoordOffsetToEnsure=0;

        //GET THE PROSCIUTTO IMAGE ARRAY INDEX
        if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+9]>-1 &&
           ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+10]==3)
        {
            // Applies only when the background image at offset 9 is set and offset 10 equals 3.
            int iBkgImageIdx=-1;
            iBkgImageIdx=proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+9]);
            //IF IMAGE EXISTS, TAKE ITS X OFFSET
            if(iBkgImageIdx>-1 && proshImageArray.ivectImageArrays[iBkgImageIdx][5]>-1)
            {
                // Entry 5 of the image's array supplies the shift, and negative entries are
                // ignored, so the method never returns a negative value.
                iXCoordOffsetToEnsure=proshImageArray.ivectImageArrays[iBkgImageIdx][5];
            }
        }

        // Example: an image whose entry 5 is 8 returns 8; any other case returns 0.
        return iXCoordOffsetToEnsure;
    }

}
