/*
 * Moves focus between the elements of the actual form list and the actual template list, and keeps
 * a list of element type and UID pairs already visited. FindNearestNeighbor reads the current
 * focus-search state and picks a Next or Prev finder, based on the current element type (901, 902
 * or 907) and the search direction. It then writes the whole state tuple together: start index,
 * array searched, element type, anchor, action parameter offset and focusable flag. Where no
 * candidate exists, some branches copy that tuple back from the static last-valid copy. The
 * visited list is kept separately, and AddElementToAlreadySearchedVector keeps each pair in it
 * unique.
 */
package com.velrovel.zamae;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

// Focus search over the form and template element lists. It keeps the current focus search
// state and a record of the last valid focus search state.
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
	/**
	 * Start index of the focused item in the form list. It is static, so all instances share it.
	 * The 901 and 907 branches search from it instead of from the index passed in.
	 */
	private static int iFocusedItemStartOfAttributes = 0;
	/**
	 * Current element type of the focus-search state; it selects the switch branch in
	 * FindNearestNeighbor. Only 901, 902 and 907 are handled, and any other value makes that
	 * method return -1.
	 */
	private int iFocusSearchSpaceState_ElementType = 902;
	/**
	 * Anchor of the current state. Form elements are always stored with 0 and template elements
	 * with 1 or 2. In the 907 branch it is passed back to the template finders so the search stays
	 * among elements with the same anchor.
	 */
	private int iFocusSearchSpaceState_ElementAnchor = 0;
	/**
	 * Set together with each new state. It is 30 on the Next-finder paths, 28 on the Prev-finder
	 * paths, and 23 or 21 when focus falls back to element type 901 at index 0.
	 */
	private int iFocusSearchStateActionParamOffset = 30;
	/**
	 * Index in ivectFocusSearchState_FormElementsDefinition where the chosen element's definition
	 * starts; it is only meaningful together with the array stored beside it.
	 */
	private int iFocusSearchStateStartOfElemDefinitionIdx = 0;
	/**
	 * Result of ZA_UI_Api_Key_Form_bIsThisElementFocusable for the chosen element, or the saved
	 * flag when the state is restored.
	 */
	private boolean bFocusSearchState_FocusableElementFound = false;
	/**
	 * Holds either ProsciuttoForm.ivectActualFormItems or
	 * ProsciuttoTemplate.ivectActualTemplateItems. Java assigns the array reference, so later
	 * changes to that array show through here.
	 */
	private int[] ivectFocusSearchState_FormElementsDefinition;
	
	
	/**
	 * The last-valid fields are static and so shared by every instance. The restore paths copy all
	 * six together into the current state, so they must be kept as one consistent set.
	 */
	private static int iLastValidFocusSearchSpaceState_ElementType = 902;
	private static int iLastValidFocusSearchSpaceState_ElementAnchor = 0;
	private static int iLastValidFocusSearchStateActionParamOffset = 30;
	private static int iLastValidFocusSearchStateStartOfElemDefinitionIdx = 0;
	private static boolean bLastValidFocusSearchState_FocusableElementFound = false;
	private static int[] iLastValidvectFocusSearchState_FormElementsDefinition;
	
	
	/**
	 * Flat list of Integer pairs: even positions hold an element type and odd positions the
	 * matching UID. It has no initializer here, so it must be assigned before either vector method
	 * is called.
	 */
	Vector vectSearchedElements;
	// Form element that was passed over when focus moved into a template; -1 when there is none
	private int iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx = -1;
	/**
	 * Scans the pairs in steps of two and returns the even position of the first pair whose type
	 * and UID both match, or -1. Example: for [902, 5, 907, 5], searching (907, 5) returns 2,
	 * while (902, 7) returns -1.
	 */
	private int ZA_UI_Api_Form_SearchElementInAlreadySearchedVector(int iElementTypeToSearch, int iElementUIDToSearch)
	{
		int retCode = -1;
		int iElementTypeRead = 902;
		int iElementUIDRead = 10000;
		
		// Each pass reads two entries, so the vector must hold an even number of entries; with an
		// odd count the final i + 1 read goes past the end.
		for(int i = 0; i < vectSearchedElements.size(); i = i+2)
		{
			Integer iAux = ((Integer) vectSearchedElements.elementAt(i));
			iElementTypeRead = iAux.intValue();
			iAux = ((Integer) vectSearchedElements.elementAt(i + 1));
			iElementUIDRead = iAux.intValue();
			
			if(iElementTypeRead == iElementTypeToSearch)
			{
				if(iElementUIDRead == iElementUIDToSearch)
				{
					retCode = i;
					break;
				}
			}
		}
		
		return retCode;
	}
	/**
	 * Reads the type at offset 0 and the UID at offset 1 of the element definition and appends
	 * that pair when it is not yet listed. Returns 0 when the pair was added. Returns -1 for a
	 * negative start index or when the pair is already present.
	 */
	private int ZA_UI_Api_Form_AddElementToAlreadySearchedVector(int[] ivectFormElementsDefinition, int iStartOfElemDefinitionIdx)
	{
		int retCode = 0;
		int iElementTypeToSearch = 902;
		int iElementUIDToSearch = 10000;
		int iSearchIndex = 0;
		
		// A negative index is rejected before any array access, so callers can pass a failed
		// finder result straight in.
		if(iStartOfElemDefinitionIdx < 0)
		{
			retCode = -1;
		}
		else
		{
			iElementTypeToSearch = ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 0];
			iElementUIDToSearch = ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 1];
			
			// The search must run before the append; this check is what keeps each type and UID
			// pair in the vector unique.
			iSearchIndex = ZA_UI_Api_Form_SearchElementInAlreadySearchedVector(iElementTypeToSearch, iElementUIDToSearch);
			
			if((iSearchIndex < 0) && (vectSearchedElements != null) && (vectSearchedElements.size() >= 0))
			{
				Integer iAux = new Integer(iElementTypeToSearch);
				// Type first, then UID, matching the even and odd layout that the search reads
				// back.
				vectSearchedElements.addElement(iAux);
				iAux = new Integer(iElementUIDToSearch);
				vectSearchedElements.addElement(iAux);
			}
			else
			{
				retCode = -1;
			}			
		}

		return retCode;
	}
	
	/**
	* This function implements the standard form focusing algorithm. It makes use of the absolute search functions ZA_UI_Api_Key_Form_FindNextElementInActualForm and ZA_UI_Api_Key_Form_FindPrevElementInActualForm,
	* which work on element order and do not take into account the real locations of elements on the screen.
	**/
	private int ZA_UI_Api_Form_FindNearestNeighbor(int[] ivectFormElementsDefinition, int iStartOfElemDefinitionIdx, int a_iSearchDirection)
	{
		// Returns 0 when the current element type is one of the handled values and -1 otherwise.
		// The chosen element is not returned; it is left in the focus-search state fields for the
		// caller to read.
		int retCode = 0;
		int iElementIndex = 0;
		int iElementIndexAux = 0;
		// Cleared first so that a branch which picks nothing, such as the default case, leaves the
		// flag false; every branch that picks an element sets it again.
		bFocusSearchState_FocusableElementFound = false;
		
		if(retCode == 0)
		{
			// The branch depends on the stored state type, not on the element at
			// iStartOfElemDefinitionIdx, so the state fields must already describe that element.
			switch(iFocusSearchSpaceState_ElementType)
			{
				case 901 :
					// Direction 2 uses the Next finders throughout this method, and direction 1
					// uses the Prev finders.
					if(a_iSearchDirection == 2)
					{
						if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition) == true)
						{
							//Try to move to the first template element with anchor 1
							iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(-1, 1);
							if(iElementIndex >= 0)
							{
								iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
								ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
								iFocusSearchSpaceState_ElementType = 907;
								iFocusSearchSpaceState_ElementAnchor = 1;
								iFocusSearchStateActionParamOffset = 30;
								
								bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndex);
							}
							else
							{
								// No anchor-1 template element was found, so the search falls back
								// to the next form element after the passed index, with anchor 0.
								iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualForm(iStartOfElemDefinitionIdx);
								if(iElementIndex >= 0)
								{
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 902;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 30;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
								}
								else
								{
									// Nothing was found in the template or the form, so all six
									// state fields are restored from the last-valid copy.
									// Restoring only some of them would leave an index pointing
									// into the wrong array.
									iFocusSearchStateStartOfElemDefinitionIdx = iLastValidFocusSearchStateStartOfElemDefinitionIdx;
									ivectFocusSearchState_FormElementsDefinition = iLastValidvectFocusSearchState_FormElementsDefinition;
									iFocusSearchSpaceState_ElementType = iLastValidFocusSearchSpaceState_ElementType;
									iFocusSearchSpaceState_ElementAnchor = iLastValidFocusSearchSpaceState_ElementAnchor;
									iFocusSearchStateActionParamOffset = iLastValidFocusSearchStateActionParamOffset;
									bFocusSearchState_FocusableElementFound = bLastValidFocusSearchState_FocusableElementFound;
								}
							}
						}
						else
						{
							//Try to move to a free element in the form
							iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualForm(iStartOfElemDefinitionIdx);
							if(iElementIndex > 0)
							{
								iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
								ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
								iFocusSearchSpaceState_ElementType = 902;
								iFocusSearchSpaceState_ElementAnchor = 0;
								iFocusSearchStateActionParamOffset = 30;
								
								bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
							}
							else
							{
								iFocusSearchStateStartOfElemDefinitionIdx = iLastValidFocusSearchStateStartOfElemDefinitionIdx;
								ivectFocusSearchState_FormElementsDefinition = iLastValidvectFocusSearchState_FormElementsDefinition;
								iFocusSearchSpaceState_ElementType = iLastValidFocusSearchSpaceState_ElementType;
								iFocusSearchSpaceState_ElementAnchor = iLastValidFocusSearchSpaceState_ElementAnchor;
								iFocusSearchStateActionParamOffset = iLastValidFocusSearchStateActionParamOffset;
								bFocusSearchState_FocusableElementFound = bLastValidFocusSearchState_FocusableElementFound;
							}								
						}
					}
					else
					{
						if(a_iSearchDirection == 1)
						{
							// The backward search starts from the static focused-item index, not
							// from the passed index, and this path stores offset 28.
							iElementIndex = ZA_UI_Api_Key_Form_FindPrevElementInActualForm(iFocusedItemStartOfAttributes);
							if(iElementIndex >= 0)
							{
								iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
								ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
								iFocusSearchSpaceState_ElementType = 902;
								iFocusSearchSpaceState_ElementAnchor = 0;
								iFocusSearchStateActionParamOffset = 28;
								
								bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
							}
							else
							{	
								if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition) == true)
								{						
									//Try to move backwards to a template element with anchor 2, starting from the last template element
									iElementIndex = ProsciuttoTemplate.ivectActualTemplateItems.length - 40;
									iElementIndex = ZA_UI_Api_Key_Form_FindPrevElementInActualTemplate_FilterAnchor(iElementIndex, 2);
									if(iElementIndex >= 0)
									{
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
										iFocusSearchSpaceState_ElementType = 907;
										iFocusSearchSpaceState_ElementAnchor = 2;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndex);
									}
									else
									{
										// No anchor-2 element lies before that start, so the same
										// start index is reused with the Next finder for anchor 1.
										iElementIndex = ProsciuttoTemplate.ivectActualTemplateItems.length - 40;
										iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(iElementIndex, 1);
										if(iElementIndex >= 0)
										{
											iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
											iFocusSearchSpaceState_ElementType = 907;
											iFocusSearchSpaceState_ElementAnchor = 1;
											iFocusSearchStateActionParamOffset = 28;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndex);
										}
										else
										{
											// With no template candidate left, the last element of
											// the form is used; only when that also fails is the
											// last-valid state restored.
											iElementIndex = ZA_UI_Api_Key_Form_FindLastElementInActualForm();
											if(iElementIndex >= 0)
											{
												iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
												ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
												iFocusSearchSpaceState_ElementType = 902;
												iFocusSearchSpaceState_ElementAnchor = 0;
												iFocusSearchStateActionParamOffset = 28;
												
												bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
											}
											else
											{
												iFocusSearchStateStartOfElemDefinitionIdx = iLastValidFocusSearchStateStartOfElemDefinitionIdx;
												ivectFocusSearchState_FormElementsDefinition = iLastValidvectFocusSearchState_FormElementsDefinition;
												iFocusSearchSpaceState_ElementType = iLastValidFocusSearchSpaceState_ElementType;
												iFocusSearchSpaceState_ElementAnchor = iLastValidFocusSearchSpaceState_ElementAnchor;
												iFocusSearchStateActionParamOffset = iLastValidFocusSearchStateActionParamOffset;
												bFocusSearchState_FocusableElementFound = bLastValidFocusSearchState_FocusableElementFound;
											}								
										}
									}
								}
							}
						}						
					}
				break;
					
				case 902 :
					// From a form element, direction 2 stays in the form while the next element is
					// on the same page. A page change is the only point where focus can enter the
					// template list.
					if(a_iSearchDirection == 2)
					{
						iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualForm(iStartOfElemDefinitionIdx);
						if(iElementIndex >= 0)
						{
							// Only a same-page result is taken directly; the else branch handles a
							// next element on a different page.
							boolean bElementsAreInSamePage = false;
							bElementsAreInSamePage = ZA_UI_Api_Key_Form_bDoTheseElementsBelongToTheSamePage(iStartOfElemDefinitionIdx, iElementIndex);
							
							if(bElementsAreInSamePage == true)
							{
								iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
								ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
								iFocusSearchSpaceState_ElementType = 902;
								iFocusSearchSpaceState_ElementAnchor = 0;
								iFocusSearchStateActionParamOffset = 30;
								
								bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
							}
							else
							{
								if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition) == true)
								{						
									//Try to move to the first template element with anchor 2
									iElementIndexAux = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(-1, 2);
									if(iElementIndexAux >= 0)
									{
										// Records the form element that was skipped when focus
										// enters the template. The 907 branch later returns to it
										// instead of searching again. It is set only when a
										// template element is found.
										iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
										iFocusSearchSpaceState_ElementType = 907;
										iFocusSearchSpaceState_ElementAnchor = 2;
										iFocusSearchStateActionParamOffset = 30;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
									}
									else
									{
										// No anchor-2 template element exists, so focus takes the
										// next form element even though it is on another page.
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = 902;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 30;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
									}
								}
								else
								{
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 902;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 30;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
								}
							}												
						}
						else
						{
							// There is no next form element at all: the template is tried with
							// anchor 2, and otherwise focus wraps to element type 901 at index 0.
							if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition) == true)
							{						
								//Try to move to the first template element with anchor 2
								iElementIndexAux = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(-1, 2);
								if(iElementIndexAux >= 0)
								{
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
									iFocusSearchSpaceState_ElementType = 907;
									iFocusSearchSpaceState_ElementAnchor = 2;
									iFocusSearchStateActionParamOffset = 30;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
								}
								else
								{
									// This wrap sets index 0, type 901 and offset 23, and the
									// focusable check is run on index 0 of the form list.
									iFocusSearchStateStartOfElemDefinitionIdx = 0;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 901;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 23;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0);
								}
							}
							else
							{
								iFocusSearchStateStartOfElemDefinitionIdx = 0;
								ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
								iFocusSearchSpaceState_ElementType = 901;
								iFocusSearchSpaceState_ElementAnchor = 0;
								iFocusSearchStateActionParamOffset = 23;
								
								bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0);
							}
						}
					}
					else
					{
						if(a_iSearchDirection == 1)
						{
							// Mirror of the direction-2 path, using the Prev finder and offset 28.
							iElementIndex = ZA_UI_Api_Key_Form_FindPrevElementInActualForm(iStartOfElemDefinitionIdx);
							if(iElementIndex >= 0)
							{
								boolean bElementsAreInSamePage = false;
								bElementsAreInSamePage = ZA_UI_Api_Key_Form_bDoTheseElementsBelongToTheSamePage(iStartOfElemDefinitionIdx, iElementIndex);
								
								if(bElementsAreInSamePage == true)
								{
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 902;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 28;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
								}
								else
								{
									if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition) == true)
									{						
										// Recorded before the template search runs, so it stays
										// set even when no anchor-1 element is found and focus
										// stays on the previous form element.
										iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										
										//Try to move to the first template element with anchor 1
										iElementIndexAux = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(-1, 1);
										if(iElementIndexAux >= 0)
										{
											iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
											iFocusSearchSpaceState_ElementType = 907;
											iFocusSearchSpaceState_ElementAnchor = 1;
											iFocusSearchStateActionParamOffset = 28;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
										}
										else
										{
											iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
											iFocusSearchSpaceState_ElementType = 902;
											iFocusSearchSpaceState_ElementAnchor = 0;
											iFocusSearchStateActionParamOffset = 28;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
										}
									}
									else
									{
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = 902;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
									}
								}
							}
							else
							{
								// There is no previous form element: the template is tried with
								// anchor 1, and otherwise focus goes to the last element of the
								// form.
								if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition) == true)
								{						
									//Try to move to the first template element with anchor 1
									iElementIndexAux = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(-1, 1);
									if(iElementIndexAux >= 0)
									{
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
										iFocusSearchSpaceState_ElementType = 907;
										iFocusSearchSpaceState_ElementAnchor = 1;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
									}
									else
									{
										iElementIndex = ZA_UI_Api_Key_Form_FindLastElementInActualForm();
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = 902;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
									}
								}
								else
								{
									iElementIndex = ZA_UI_Api_Key_Form_FindLastElementInActualForm();
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 902;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 28;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
								}
							}						
						}
					}
					
				break;
					
				case 907 :
					// Inside a template, focus first moves to the next element with the same
					// anchor. The anchor is kept, and offset 30 is stored.
					if(a_iSearchDirection == 2)
					{
						iElementIndexAux = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(iStartOfElemDefinitionIdx, iFocusSearchSpaceState_ElementAnchor);
						if(iElementIndexAux >= 0)
						{
							iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
							ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
							iFocusSearchSpaceState_ElementType = 907;
							iFocusSearchSpaceState_ElementAnchor = iFocusSearchSpaceState_ElementAnchor;
							iFocusSearchStateActionParamOffset = 30;
							
							bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
						}
						else
						{
							// Anchor 1 is exhausted, so focus returns to the form. A focused-item
							// index of 0 or less is searched forward from; a positive one is taken
							// directly.
							if(iFocusSearchSpaceState_ElementAnchor == 1)
							{
								if(iFocusedItemStartOfAttributes <= 0)
								{
									iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualForm(iFocusedItemStartOfAttributes);
								}
								else
								{
									iElementIndex = iFocusedItemStartOfAttributes;
								}
									
								if(iElementIndex >= 0)
								{									
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 902;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 30;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
								}
								else
								{
									// No form element was found, so the template is searched again
									// from the current index, this time for anchor 2.
									iElementIndexAux = ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(iStartOfElemDefinitionIdx, 2);
									if(iElementIndexAux >= 0)
									{
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
										iFocusSearchSpaceState_ElementType = 907;
										iFocusSearchSpaceState_ElementAnchor = 2;
										iFocusSearchStateActionParamOffset = 30;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
									}
									else
									{
										// Last chance before wrapping: the next form element after
										// the focused item. If there is none, focus wraps to type
										// 901 at index 0 with offset 23.
										iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualForm(iFocusedItemStartOfAttributes);
										if(iElementIndex >= 0)
										{
											iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
											iFocusSearchSpaceState_ElementType = 902;
											iFocusSearchSpaceState_ElementAnchor = 0;
											iFocusSearchStateActionParamOffset = 30;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);										
										}
										else
										{
											iFocusSearchStateStartOfElemDefinitionIdx = 0;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
											iFocusSearchSpaceState_ElementType = 901;
											iFocusSearchSpaceState_ElementAnchor = 0;
											iFocusSearchStateActionParamOffset = 23;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0);
										}								
									}
								}
							}
							else
							{
								// Anchor 2 is exhausted. When the form element recorded on entry
								// is at or after the found element, the recorded one is preferred.
								// Example: found 120 and recorded 160 gives 160. With recorded
								// 120, the result stays 120, or moves to the next element after
								// 120 if 120 is not focusable.
								iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualForm(iFocusedItemStartOfAttributes);
								
								if((iElementIndex >= 0) && (iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx >= iElementIndex))
								{
									if(iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx == iElementIndex)
									{
										if(ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex) == false)
										{
											iElementIndex = ZA_UI_Api_Key_Form_FindNextElementInActualForm(iElementIndex);
										}
									}
									else
									{
										iElementIndex = iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx;
									}	
								}
								// Cleared on every exit from this path, so a later template exit
								// does not reuse the old recorded element.
								iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx = -1;
									
								if(iElementIndex >= 0)
								{									
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 902;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 30;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
								}
								else
								{
									// No form element is left after the template, so focus wraps
									// to type 901 at index 0 with offset 23.
									iFocusSearchStateStartOfElemDefinitionIdx = 0;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = 901;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 23;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0);
								}
							}
						}
					}
					else
					{
						if(a_iSearchDirection == 1)
						{
							// Backward move within the template keeps the current anchor and
							// stores offset 28.
							iElementIndexAux = ZA_UI_Api_Key_Form_FindPrevElementInActualTemplate_FilterAnchor(iStartOfElemDefinitionIdx, iFocusSearchSpaceState_ElementAnchor);
							if(iElementIndexAux >= 0)
							{
								iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
								ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
								iFocusSearchSpaceState_ElementType = 907;
								iFocusSearchSpaceState_ElementAnchor = iFocusSearchSpaceState_ElementAnchor;
								iFocusSearchStateActionParamOffset = 28;
								
								bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
							}
							else
							{
								// Backward from anchor 2, the order is: last element of the actual
								// page, then the previous anchor-1 template element, then the
								// previous form element from the focused item, then the wrap to
								// type 901.
								if(iFocusSearchSpaceState_ElementAnchor == 2)
								{
									iElementIndex = ZA_UI_Api_Key_Form_FindLastElementInActualPage();
									if(iElementIndex >= 0)
									{
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = 902;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
									}
									else
									{
										iElementIndexAux = ZA_UI_Api_Key_Form_FindPrevElementInActualTemplate_FilterAnchor(iStartOfElemDefinitionIdx, 1);
										if(iElementIndexAux >= 0)
										{
											iFocusSearchStateStartOfElemDefinitionIdx = iElementIndexAux;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoTemplate.ivectActualTemplateItems;
											iFocusSearchSpaceState_ElementType = 907;
											iFocusSearchSpaceState_ElementAnchor = 1;
											iFocusSearchStateActionParamOffset = 28;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
										}
										else
										{
											iElementIndex = ZA_UI_Api_Key_Form_FindPrevElementInActualForm(iFocusedItemStartOfAttributes);
											if(iElementIndex >= 0)
											{
												iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
												ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
												iFocusSearchSpaceState_ElementType = 902;
												iFocusSearchSpaceState_ElementAnchor = 0;
												iFocusSearchStateActionParamOffset = 28;
												
												bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
											}
											else
											{
												iFocusSearchStateStartOfElemDefinitionIdx = 0;
												ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
												iFocusSearchSpaceState_ElementType = 901;
												iFocusSearchSpaceState_ElementAnchor = 0;
												iFocusSearchStateActionParamOffset = 23;
												
												bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0);
											}								
										}
									}
								}
								else
								{
									// Mirror of the forward exit: a recorded element at or before
									// the found one is preferred. Example: the Prev finder returns
									// 200 and the recorded element is 160, so 160 is used.
									iElementIndex = ZA_UI_Api_Key_Form_FindPrevElementInActualForm(iFocusedItemStartOfAttributes);
									if((iElementIndex >= 0) && (iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx <= iElementIndex))
									{
										if(iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx == iElementIndex)
										{
											if(ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex) == false)
											{
												// The recorded element equals the found one but
												// cannot take focus, so the search steps once more
												// backwards from it.
												iElementIndex = ZA_UI_Api_Key_Form_FindPrevElementInActualForm(iElementIndex);
											}
										}
										else
										{
											iElementIndex = iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx;
										}
									}
									// Cleared here as in the forward exit, so every backward exit
									// from an anchor-1 template drops the recorded element.
									iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx = -1;
									
									if(iElementIndex >= 0)
									{
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = 902;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
									}
									else
									{
										iFocusSearchStateStartOfElemDefinitionIdx = 0;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = 901;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 21;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0);
									}
								}
							}
						}
					}
				break;
					
				default :
					// An unhandled element type leaves all state fields unchanged, except the
					// focusable flag, which was already cleared.
					retCode = -1;
				break;
			}
		}
		// Callers must check for -1 before reading the state fields, since in that case they still
		// describe the previous element.
		return retCode;
	}

}
