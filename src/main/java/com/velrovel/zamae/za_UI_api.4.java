/*
 * Lays out screen forms stored as flat int arrays and sizes their buttons. For each form it turns
 * the vertical start, height, spacing and alignment codes into pixel values, builds pages for the
 * usable height, and works out button widths, heights and wrapped text lines. A form starts with a
 * 34-int header marked 901, followed by 40-int elements marked 902; a template is a run of 40-int
 * elements marked 907. The methods share the static current-form and current-template pointers in
 * ProsciuttoForm and ProsciuttoTemplate, plus this class's element offset and stride fields, so
 * each pass sets them before reading them.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Abstract canvas base that keeps the screen size and the per-form layout values between the
 * passes below.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
	protected ProsciuttoColorDef proshColorDef;
	protected ProsciuttoImageArray proshImageArray;
	protected int iScreenHeight;
	protected int iScreenWidth;
	/**
	 * Height in pixels of the form most recently processed by processTemplatesUsedSpaceForForm,
	 * after its -1, -6 and -7 codes have been resolved.
	 */
	protected int iActualFormHeight;
	/**
	 * First and last usable Y of the current form; the end is always the start plus
	 * iActualFormHeight.
	 */
	private int iYStartOfUsableSpace;
	private int iYEndOfUsableSpace;
	/**
	 * Gap between elements; it is reset to 2 for every form and replaced by header slot 14 when
	 * that slot is 0 or more.
	 */
	private int iElementDistSpaceBetweenElements = 2;
	/**
	 * One less than the stride of the current record in a flat form array: 33 while on a header
	 * (stride 34) and 39 while on an element (stride 40). It is shared by loops that step by it,
	 * so each loop sets it before advancing.
	 */
	private int iCurrentItemAttribQty = 0;
	/**
	 * Offset of the element being worked on; the template wrapper pass saves it and restores it
	 * when done.
	 */
	protected int iStartOfAttributesForActualElementInForm;

	/**
	 * Fills the whole array with -1, the empty marker used by ProsciuttoButton's wrapper caches;
	 * an empty array is left as it is.
	 */
	public void reinitialiseArray(int[] arrToReinit)
	{
		for(int j = 0; j < arrToReinit.length; j = j+1)
		{
			arrToReinit[j] = -1;
		}
	}

    /**
     * Used height that the current form needs; -1 means no value, and in that case the form's
     * height codes are left unchanged.
     */
    private int iUsedScreenSizeForForm = -1;

    /**
     * A form whose slot 1, divided by 10000, gives 99 (for example 990000 to 999999) uses a
     * viewport layout and is skipped by every sizing pass here.
     */
    private boolean isViewPortArrangement(int[] ivectFormElementsDefinition)
	{
		if(ivectFormElementsDefinition[1] / 10000 == 99)
		{
			return true;
		}
		return false;
    }

    private void processTemplatesUsedSpace()
    {
        // Only forms whose slot 0 is above -1 are laid out; slots marked -1 count as empty.
        if(ProsciuttoForm.ivectForms != null)
        {
            for(int i = 0; i < ProsciuttoForm.ivectForms.length; i = i + 1)
            {
                //control if the form is empty
                if(ProsciuttoForm.ivectForms[i][0] > -1)
                {
                    processTemplatesUsedSpaceForForm(i);
                }
            }
        }
    }


    //process the used space for a single form
    private void processTemplatesUsedSpaceForForm(int iFormIndex)
    {
        int iTemplateIdx = -1;
        int iTemplateScreenNeeds = 0;
        int iUsableScreenSpace = 0;

        if(ProsciuttoForm.ivectForms != null)
        {
            //get the actual form
            ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[iFormIndex];
            // Setting the shared current-form pointer first lets the template and page helpers see
            // this form; null and viewport forms stop here and keep their codes.
            if(ProsciuttoForm.ivectActualFormItems == null || isViewPortArrangement(ProsciuttoForm.ivectActualFormItems))
            {
                return ;
            }
            //base coordinates for the area where forms are located
            iYStartOfUsableSpace = ProsciuttoForm.ivectActualFormItems[7];
            // Slot 7 values 1 and 2 are alignment codes, not pixels, so here they count as a start
            // of 0 and are resolved further down. A value of 7 stays a 7-pixel start for this sum
            // even though it is later replaced by a centred Y. Values outside 0..screen height
            // also give 0.
            if((iYStartOfUsableSpace > -1) && (iYStartOfUsableSpace <= iScreenHeight))
            {
                if(iYStartOfUsableSpace == 2)
                {
                    iYStartOfUsableSpace = 0;
                } else
                if(iYStartOfUsableSpace == 1)
                {
                    iYStartOfUsableSpace = 0;
                }
            } else
            {
                iYStartOfUsableSpace = 0;
            }

            iActualFormHeight = ProsciuttoForm.ivectActualFormItems[8];

            // The codes -1, -6 and -7, and any height taller than the space below the start, all
            // become the rest of the screen. For example, on a 320-pixel screen with start 20 the
            // height is 300. Slot 8 still holds the original code, which is tested again below.
            if((iActualFormHeight == -1) || (iActualFormHeight == -6) || (iActualFormHeight > (iScreenHeight - iYStartOfUsableSpace)))
            {
                iActualFormHeight = iScreenHeight - iYStartOfUsableSpace;
            } else
            if(iActualFormHeight == -7)
            {
                iActualFormHeight = iScreenHeight - iYStartOfUsableSpace;
            }

            iYEndOfUsableSpace = (iActualFormHeight + iYStartOfUsableSpace) - 0;

            //evaluate spaces used by template
            iElementDistSpaceBetweenElements = 2;
            if(ProsciuttoForm.ivectActualFormItems[14] > -1)
            {
                iElementDistSpaceBetweenElements = ProsciuttoForm.ivectActualFormItems[14];
            }

            // The space a template needs is worked out but not taken off the usable space, so
            // pages are built for the full span from start to end in both branches.
            if(ProsciuttoForm.formHasTemplates(ProsciuttoForm.ivectActualFormItems))
            {
                iTemplateIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ProsciuttoForm.ivectActualFormItems[4]);
                if(iTemplateIdx > -1)
                {
                    ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[iTemplateIdx];
                    iTemplateScreenNeeds = ZA_UI_Api_Proc_CalculateNeededScreenSpaceForTemplate(ProsciuttoTemplate.ivectActualTemplateItems, iElementDistSpaceBetweenElements, iYStartOfUsableSpace, iYEndOfUsableSpace);
                }

                iUsableScreenSpace = iYEndOfUsableSpace - iYStartOfUsableSpace;

            } else
            {
                iUsableScreenSpace = iYEndOfUsableSpace - iYStartOfUsableSpace;
                // Clearing the shared template pointer shows later steps that this form has no
                // template.
                ProsciuttoTemplate.ivectActualTemplateItems = null;
            }

            //construct pages for the actual form using the free space for optimal form placement
            ZA_UI_Api_Proc_ConstructPagesForActualFormWithThisUsableSpace(iUsableScreenSpace);


            if(iUsedScreenSizeForForm > -1)
            {
                //height read from template, or fit to screen when the used size is less -> use the actual used size
                if((ProsciuttoForm.ivectActualFormItems[8] == -6) || ((ProsciuttoForm.ivectActualFormItems[8] == -7) && (iUsedScreenSizeForForm < iUsableScreenSpace)))
                {
                    ProsciuttoForm.ivectActualFormItems[8] = iUsedScreenSizeForForm + iTemplateScreenNeeds;
                }


            }

            //vertical alignment special instructions
            if(ProsciuttoForm.ivectActualFormItems[7] == 2)
            {
                if((ProsciuttoForm.ivectActualFormItems[8] > 0) && (ProsciuttoForm.ivectActualFormItems[8] < iScreenHeight))
                {
                    ProsciuttoForm.ivectActualFormItems[7] = iScreenHeight - ProsciuttoForm.ivectActualFormItems[8];
                }
                else
                {
                    ProsciuttoForm.ivectActualFormItems[7] = -1;
                }
            } else
            if(ProsciuttoForm.ivectActualFormItems[7] == 1)
            {
                ProsciuttoForm.ivectActualFormItems[7] = -1;
            } else
            if(ProsciuttoForm.ivectActualFormItems[7] == 7)
            {
                int iLocalFormHeight = ProsciuttoForm.ivectActualFormItems[8];
                if((iScreenHeight > iLocalFormHeight) && (iLocalFormHeight > -1))
                {
                    iLocalFormHeight  = (iScreenHeight - iLocalFormHeight) / 2;

                    ProsciuttoForm.ivectActualFormItems[7] = iLocalFormHeight;
                }
            }



            int iButtonsInFormMaxWidth = ProsciuttoForm.ivectActualFormItems[9];
            int iButtonsInTplMaxWidth = 0;
            // Width code -5 means the buttons take their text width. Form buttons start after the
            // 34-int header, template items start at 0, and the larger of the two widths is
            // written back as the form's button width.
            if(ProsciuttoForm.ivectActualFormItems[9] == -5)
            {
                iButtonsInFormMaxWidth = ZA_UI_Api_GetForm_MaxWidth(ProsciuttoForm.ivectActualFormItems, 34);
                //the buttons had not a defined size
                if(iTemplateIdx > -1)
                {
                    //use the maximum width of the buttons in the form and the template
                    iButtonsInTplMaxWidth = ZA_UI_Api_GetForm_MaxWidth(ProsciuttoTemplate.ivectTemplates[iTemplateIdx], 0);
                }

                if(iButtonsInFormMaxWidth < iButtonsInTplMaxWidth)
                {
                    iButtonsInFormMaxWidth = iButtonsInTplMaxWidth;
                }
                ProsciuttoForm.ivectActualFormItems[9] = iButtonsInFormMaxWidth;

            }


            // Horizontal code 3 becomes -1, and code 4 aligns right using the button width. That
            // width is the raw slot 9 value unless it was code -5. For example, screen 240 and
            // width 80 give X 160.
            if(ProsciuttoForm.ivectActualFormItems[6] == 3)
            {
                ProsciuttoForm.ivectActualFormItems[6] = -1;
            } else
            if(ProsciuttoForm.ivectActualFormItems[6] == 4)
            {
                ProsciuttoForm.ivectActualFormItems[6] = (iScreenWidth - iButtonsInFormMaxWidth);
            }

            // The slot already points at this same array, so the writes above are in place.
            ProsciuttoForm.ivectForms[iFormIndex] = ProsciuttoForm.ivectActualFormItems;

        }
    }

    //get the max fit-to-text width of the buttons in a form or template definition
	private int ZA_UI_Api_GetForm_MaxWidth(int[] ivectFormDefintion, int a_iStartOffset)
	{
		int iMaxWidth = 0;
		int iTmpWidth = 0;

		if(ivectFormDefintion != null)
		{
			for(int i = a_iStartOffset; (i < ivectFormDefintion.length) && ((ivectFormDefintion[i] == 902) || (ivectFormDefintion[i] == 907)); i = i + 40)
			{
				iTmpWidth = ZA_UI_Api_Proc_GetFitToTextWidthForButton(ivectFormDefintion, i);
				if(iTmpWidth > iMaxWidth)
				{
					iMaxWidth = iTmpWidth;
				}
			}
		}

		//clamp to the screen width
		if(iMaxWidth > iScreenWidth)
		{
			iMaxWidth = iScreenWidth;
		}

		return iMaxWidth;
	}

	/**
	 * The result is the largest of four heights: normal-font text, focused-font text, background
	 * image, and predefined slot 11. It is never below 0. Element offsets used: +14 and +16 font
	 * ids, +18 string id, +9 image id, +20 line count. Example: normal text 18, 3 lines, image 40,
	 * predefined 30 gives 18*3 = 54.
	 */
	private int ZA_UI_Api_GetButton_MaxHeight(int[] ivectButtonDefintion, int iStartOfButtonAttrsInArray)
	{
		int iFontHeightNormal = 0;
		int iFontHeightFocused = 0;
		int iBkgImageHeight = 0;
		int iPredefinedHeight = 0;
		int iMaxHeight = 0;

		int[] ivectHeights = new int[4];

		int iBkgImageIdx = -1;
		int iFontIdx = -1;

		int[] iarrImgSize;

		if(ivectButtonDefintion[iStartOfButtonAttrsInArray + 14] > -1)
		{
			//get index for font
			iFontIdx = ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectButtonDefintion[iStartOfButtonAttrsInArray + 14]);
			if(iFontIdx > -1)
			{
				// Each font adds 2 pixels to the measure of the element's string.
				iFontHeightNormal = ProsciuttoFont.ZA_UI_Api_GetFontMeasureForString(iFontIdx, AppString.getAppString(ivectButtonDefintion[iStartOfButtonAttrsInArray + 18]), 0) + 2;
			}
		}

		if(ivectButtonDefintion[iStartOfButtonAttrsInArray + 16] > -1)
		{
			//get index for font
			iFontIdx = -1;
			iFontIdx = ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectButtonDefintion[iStartOfButtonAttrsInArray + 16]);
			if(iFontIdx > -1)
			{
				iFontHeightFocused = ProsciuttoFont.ZA_UI_Api_GetFontMeasureForString(iFontIdx, AppString.getAppString(ivectButtonDefintion[iStartOfButtonAttrsInArray + 18]), 0) + 2;
			}
		}

		//if none of previous 2 fonts sets have an height use the system default font to calculate the size
		if((iFontHeightNormal == 0) && (iFontHeightFocused == 0) && (ivectButtonDefintion[iStartOfButtonAttrsInArray + 18] > -1))
		{
			if(ProsciuttoFont.f_defaultFont == null)
			{
				ProsciuttoFont.f_defaultFont = ProsciuttoFont.ZA_UI_Api_GetDefaultFont();
			}
			//control if null is valid reference for Font
			if(ProsciuttoFont.f_defaultFont != null)
			{
				iFontHeightNormal = ProsciuttoFont.f_defaultFont.getHeight() + 2;
			}
			else
			{
				iFontHeightNormal = 19;
			}
		}

		if(ivectButtonDefintion[iStartOfButtonAttrsInArray + 9] > -1)
		{
			iBkgImageIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectButtonDefintion[iStartOfButtonAttrsInArray + 9]);
			iarrImgSize = proshImageArray.ZA_UI_Api_GetImageArray_MaxHeightAndWidth(iBkgImageIdx);
			iBkgImageHeight = iarrImgSize[0];
		}

		// A line count of 2 or more scales only one text height: the focused one if it is set,
		// otherwise the normal one.
		if(ivectButtonDefintion[iStartOfButtonAttrsInArray + 20] >= 2)
		{
			if(iFontHeightFocused > 0)
			{
				iFontHeightFocused = (iFontHeightFocused * ivectButtonDefintion[iStartOfButtonAttrsInArray + 20]);
			}
			else
			{
				if(iFontHeightNormal > 0)
				{
					iFontHeightNormal = (iFontHeightNormal * ivectButtonDefintion[iStartOfButtonAttrsInArray + 20]);
				}
			}
		}

		iPredefinedHeight = ivectButtonDefintion[iStartOfButtonAttrsInArray + 11];

		ivectHeights[0] = iFontHeightNormal;
		ivectHeights[1] = iFontHeightFocused;
		ivectHeights[2] = iBkgImageHeight;
		ivectHeights[3] = iPredefinedHeight;

		for(int iheightcounter = 0; iheightcounter < ivectHeights.length; iheightcounter = iheightcounter+1)
		{
			if(ivectHeights[iheightcounter] > iMaxHeight)
			{
				iMaxHeight = ivectHeights[iheightcounter];
			}
		}

		return iMaxHeight;
	}

        //recalculate wrapper lines for the elements of a template
    private void rethinkWrapperLinesForTemplate_internal(int a_iTemplateID, boolean a_bForceRecalculate) throws Exception
    {
    	//new attributes to calculate for elements in template
		int iElementWidthLocal = 0;
		int iColorIdxLocal = -1;
		int iBorderThickness = 0;

		int iXCoordOffsetToEnsure = 0;
		int iLineCounter = 0;

		// The shared template pointer and element offset are saved here, because this pass moves
		// them through each template and must put them back for the caller.
		int[] ivectTemplateItemsBackup = ProsciuttoTemplate.ivectActualTemplateItems;
		int iStartOfAttributesForActualElementInFormBackup = iStartOfAttributesForActualElementInForm;

		int iBorderThicknessLocal = 0;

    	int j = 0;
    	int iUpperTplLimit = ProsciuttoTemplate.ivectTemplates.length;

		// The loop bound starts at 0, so work happens only when the ID resolves to an index j.
		// Then exactly that one template is processed, and -1 or an unknown ID processes nothing.
		iUpperTplLimit = 0;
		if(a_iTemplateID > -1)
		{
			j = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(a_iTemplateID);
			if(j > -1)
			{
				iUpperTplLimit = j + 1;
			}
		}

    	iCurrentItemAttribQty = 39;

    	for(; j < iUpperTplLimit; j = j+1)
    	{
			ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[j];

			for(int i = 0; i < ProsciuttoTemplate.ivectActualTemplateItems.length; i = i + 40)
			{
				iStartOfAttributesForActualElementInForm = i;

				// Template items are contiguous 40-int records; the first record not marked 907
				// ends the scan.
				if(ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 0] != 907)
				{
					break;
				}

		    	// Only elements with 2 or more lines at +20 get their lines wrapped again.
		    	if(ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 20] >= 2)
				{

					iXCoordOffsetToEnsure = 0;


					//this occur only for button like elements
					if(ProsciuttoTemplate.ivectActualTemplateItems[(iStartOfAttributesForActualElementInForm + 19)] == 9)
					{
						iXCoordOffsetToEnsure = ZA_UI_Api_Paint_Button_Background_Text_GetXOffsetForEnsuringBackgImgIsSeen(ProsciuttoTemplate.ivectActualTemplateItems, iStartOfAttributesForActualElementInForm);
					}

					//get the width for the element
					iElementWidthLocal = ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 12];

					// Width -1 means the full screen less twice the border thickness from colour
					// attribute 16, or less 6 when there is no border. For example, screen 240
					// with border 3 gives 234. The thickness is not reset between elements, so an
					// element whose colour lookup fails keeps the previous value.
					if(iElementWidthLocal == -1)
					{
						//get color data
						iColorIdxLocal = proshColorDef.ZA_UI_Api_GetColorDefIndex(ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 8]);
						if(iColorIdxLocal > -1)
						{
							if(!bElementHasAttribute(proshColorDef.ivectColorDefs[iColorIdxLocal], 0, 16, false))
							{
								iBorderThicknessLocal = 0;
							}
							else
							{
								iBorderThicknessLocal = proshColorDef.ivectColorDefs[iColorIdxLocal][16];
							}
						}

						if(iBorderThicknessLocal <= 0)
						{
							iElementWidthLocal = iScreenWidth - 6;
						}
						else
						{
							iElementWidthLocal = iScreenWidth - (iBorderThicknessLocal * 2);
						}

					}

					//used for buttons like killer elements that are normal elems with bckground img
					iElementWidthLocal = iElementWidthLocal - iXCoordOffsetToEnsure;

					//calculate wrapper lines for the actual button and save these lines in the wraper lines cache
					if((ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 19] != 8) && (ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 19] != 98))
					{
						ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(ProsciuttoTemplate.ivectActualTemplateItems, iStartOfAttributesForActualElementInForm, iElementWidthLocal, a_bForceRecalculate);
					}
					else
					{
						iLineCounter = ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(ProsciuttoTemplate.ivectActualTemplateItems, iStartOfAttributesForActualElementInForm, iElementWidthLocal, a_bForceRecalculate);
						if(iLineCounter > -1)
						{
							ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 20] = iLineCounter - 1;
						}
					}
		    	}
			}
    	}

    	//restore the actualforms and coordinate elements index caches
		ProsciuttoTemplate.ivectActualTemplateItems = ivectTemplateItemsBackup;
    	iStartOfAttributesForActualElementInForm = iStartOfAttributesForActualElementInFormBackup;
    }

    /**
     * With an index of -1 or less, every wrapper cache is cleared first and the force flag is
     * false, since nothing is cached. Then the template pass and every non-empty form are redone.
     * With a real index, only that form's template and the form itself are redone, with the force
     * flag true.
     */
    protected void rethinkWrapperLines(int a_iFormIndex) throws Exception
    {
    	boolean bForceRecalculate = true;

    	//rethought all the wrapper lines
    	if(a_iFormIndex <= -1)
    	{
    		//reinitialise the table wrapper of button idx to buttons wrapper lines

            reinitialiseArray(ProsciuttoButton.ivectWrapperLines);
            reinitialiseArray(ProsciuttoButton.ivectWrapperButtons);
            ProsciuttoButton.iLastWrapperButtonIdx = 0;
            ProsciuttoButton.iLastWrapperLinesIdx = 0;
            ProsciuttoButton.resetWrapperHashTable();

            bForceRecalculate = false;
            rethinkWrapperLinesForTemplate_internal(-1, bForceRecalculate);
    	}
    	else
    	{

    		//pass the template index
            rethinkWrapperLinesForTemplate_internal(ProsciuttoForm.ivectForms[a_iFormIndex][4], bForceRecalculate);
    	}

		if(a_iFormIndex > -1)
		{
	        rethinkWrapperLines_internal(a_iFormIndex, bForceRecalculate);
		}
		else
		{
			for(int i = 0; i < ProsciuttoForm.ivectForms.length; i = i+1)
			{
				//control if the form is empty
				if(ProsciuttoForm.ivectForms[i][0] > -1)
				{
					rethinkWrapperLines_internal(i, bForceRecalculate);
				}
			}
		}
    }

    //treat only selected elements of a form
    private void rethinkWrapperLines_internal(int a_iFormIndex, boolean a_bForceRecalculate) throws Exception
    {
    	//new attributes to calculate for elements in form
		int iElementWidthLocal = 0;
		int iColorIdxLocal = -1;
		int iBorderThickness = 0;

		int iXCoordOffsetToEnsure = 0;
		int iLineCounter = 0;

		int[] ivectActualFormItemsLocal = ProsciuttoForm.ivectForms[a_iFormIndex];
		int iActualFormWidthLocal = -1;
		int iActualFormXCoordLocal = -1;

		if(isViewPortArrangement(ivectActualFormItemsLocal))
		{
			return;
		}

		// The step uses the shared stride, so the header marked 901 advances by 34 and each 902
		// element by 40. Any other marker ends the scan.
		for(int j = 0; j < ivectActualFormItemsLocal.length; j = j+(iCurrentItemAttribQty + 1))
		{
			if(ivectActualFormItemsLocal[j] == 901)
			{
				iCurrentItemAttribQty = 33;

				iActualFormXCoordLocal = ivectActualFormItemsLocal[6];
				// An X of -1 or beyond the screen becomes 0. A width of -1, or one that runs past
				// the right edge, becomes screen minus X. For example, screen 240 and X 20 give
				// 220.
				if((iActualFormXCoordLocal == -1) || (iActualFormXCoordLocal > iScreenWidth))
				{
					iActualFormXCoordLocal = 0;
				}

				iActualFormWidthLocal = ivectActualFormItemsLocal[9];
				if((iActualFormWidthLocal == -1) || (iActualFormWidthLocal > (iScreenWidth - iActualFormXCoordLocal)))
				{
					iActualFormWidthLocal = (iScreenWidth - iActualFormXCoordLocal);
				}

				continue;
			}

			if(ivectActualFormItemsLocal[j] != 902)
			{
				break;
			}

			iCurrentItemAttribQty = 39;

			iXCoordOffsetToEnsure = 0;

			//this occur only for button like elements
			if((ivectActualFormItemsLocal[(j + 19)] == 9) || (ivectActualFormItemsLocal[(j + 19)] == 98))
			{
				iXCoordOffsetToEnsure = ZA_UI_Api_Paint_Button_Background_Text_GetXOffsetForEnsuringBackgImgIsSeen(ivectActualFormItemsLocal, j);
			}

			//get the width for the element
			iElementWidthLocal = ivectActualFormItemsLocal[j + 12];
			if(iElementWidthLocal == -1)
			{
				//get color data
				iColorIdxLocal = proshColorDef.ZA_UI_Api_GetColorDefIndex(ivectActualFormItemsLocal[j + 8]);
				if(iColorIdxLocal > -1)
				{
					if(!bElementHasAttribute(proshColorDef.ivectColorDefs[iColorIdxLocal], 0, 16, false))
					{
						iBorderThickness = 0;
					}
					else
					{
						iBorderThickness = proshColorDef.ivectColorDefs[iColorIdxLocal][16];
					}
				}

				// Form elements with width -1 use the form width less a 6-pixel margin, and also
				// less twice any border. For example, 220 with border 2 gives 210.
				if(iBorderThickness <= 0)
				{
					iElementWidthLocal = iActualFormWidthLocal - 6;
				}
				else
				{
					iElementWidthLocal = iActualFormWidthLocal - (iBorderThickness * 2) - 6;
				}
			}

			//used for buttons like killer elements that are normal elems with bckground img
			iElementWidthLocal = iElementWidthLocal - iXCoordOffsetToEnsure;

			//calculate wrapper lines for the actual button and save these lines in the wraper lines cache
			if((ivectActualFormItemsLocal[j + 19] != 8) && (ivectActualFormItemsLocal[j + 19] != 98))
			{
				ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(ivectActualFormItemsLocal, j, iElementWidthLocal, a_bForceRecalculate);
			}
			else
			{
				iLineCounter = ProsciuttoButton.ZA_UI_Api_CalculateWrapperLinesForButton(ivectActualFormItemsLocal, j, iElementWidthLocal, a_bForceRecalculate);
				if(iLineCounter > -1)
				{
					// The stored line value is the wrapped count minus one, but never less than 2.
					// For example, 5 lines store 4, while 1 to 3 lines store 2.
					if(iLineCounter >= 3)
					{
						ivectActualFormItemsLocal[j + 20] = iLineCounter - 1;
					}
					else
					{
						ivectActualFormItemsLocal[j + 20] = 2;
					}
				}
			}

		}

    }

    //pre-rethink button heights, depending on fonts and base size
	private void rethinkButtonHeightsForForm(int a_iFormIndex)
	{
		// A real index sizes the form's buttons and then those of the template named in its header
		// slot 4. Any other value hands the work to rethinkButtonHeights.
		if(a_iFormIndex > -1)
		{
			ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[a_iFormIndex];
			rethinkButtonHeightsForForm_internal(a_iFormIndex);
			if(ProsciuttoForm.formHasTemplates(ProsciuttoForm.ivectActualFormItems))
			{
	            int iTplIndex = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ProsciuttoForm.ivectActualFormItems[4]);
	            if(iTplIndex > -1)
	            {
	                rethinkButtonHeightsForTemplate(iTplIndex);
	            }
	        }

		}
		else
		{
			rethinkButtonHeights();
		}
	}

	/**
	 * This also leaves the shared current-form pointer on this form. Viewport forms are skipped.
	 */
	private void rethinkButtonHeightsForForm_internal(int a_iFormIndex)
	{
    	int iMaxHeight = 0;

		iCurrentItemAttribQty = 33;

		ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[a_iFormIndex];

		if(isViewPortArrangement(ProsciuttoForm.ivectActualFormItems))
		{
			return;
		}

		for(int j = 0; j < ProsciuttoForm.ivectActualFormItems.length; j = j+(iCurrentItemAttribQty + 1))
		{
			if(ProsciuttoForm.ivectActualFormItems[j] == 901)
			{
				iCurrentItemAttribQty = 33;
				continue;
			}

			if(ProsciuttoForm.ivectActualFormItems[j] != 902)
			{
				break;
			}

			iCurrentItemAttribQty = 39;

			//get heights for the button, consider image & predefined for each
			iMaxHeight =  ZA_UI_Api_GetButton_MaxHeight(ProsciuttoForm.ivectActualFormItems, j);
			// The new height is written over the predefined height at +11. Because that old value
			// is one of the candidates, a button's height never gets smaller across repeated
			// passes.
			ProsciuttoForm.ivectActualFormItems[j + 11] = iMaxHeight;

			iMaxHeight = 0;
		}
	}

}
