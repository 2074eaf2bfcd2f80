/*
 * Implements a canvas-based form UI with two timer-driven behaviours and a loader for referenced
 * elements. Focused text that is too wide is scrolled by ScrollTask, which calls
 * scrollTaskExecution every second to move a character window along strFocusedText and repaint the
 * focused element. VFXTTask steps an X/Y position from a start towards an end on each tick,
 * repaints in between, and clears the owner's visual-effect flags and timer when both axes finish.
 * The fetcher methods walk the current form's flat int array, the templates, the timers and the
 * scrollbar definitions, and queue (type, ID) pairs that are not yet defined. If anything other
 * than scrollbars is queued, the definitions are reloaded from XML.
 */
package com.velrovel.zamae;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks {
	/**
	 * Number of characters the scroll window moves on each tick or key-driven step.
	 */
	public int K_ZA_UI_SCROLL_OFFSET = 10;
	
	protected int actualForm;
	
	///< Form Prosciutto Elements Handlers
	protected ProsciuttoTimer proshTimer;
	protected ProsciuttoColorDef proshColorDef;
	protected	ProsciuttoScrollbar	proshScrollbar;
	protected ProsciuttoImageArray proshImageArray;
		
	///< Subobjects
	protected Timer timerVFX;
	protected Timer timerScroll;
	/**
	 * Kept so it is dropped together with timerScroll; a new task object is made on every
	 * scrollStart.
	 */
	private ScrollTask scrollTask;
	protected VFXTTask ttaskUIApiVFX;

	///< Control of UI Api Loop Flow for Internal Animations
	protected boolean bDoingVisualFX;
	protected boolean bActualFormOnShowVisualFXExecuting;
	protected boolean bActualFormOnHideVisualFXExecuting;
	
	///< Controls UI Api.
	public boolean bFinishedInitialisation;
	protected boolean bInFetcherLoop;
	protected boolean bFormIsAllDrawn; ///< Tells if the form has finished the draw of all elements.

	private int iFocusedElementWidth;
	/**
	 * Set while a scroll step is running and cleared by scrollEnd; it is never read in this class.
	 */
	private boolean bScrollingNow;
	private boolean bProcessingKeyPressed;
	private boolean bDoScroll;
	private boolean bAllowScroll;
	protected int iScrollStringStartOffset;
	protected int iScrollStringLen;
	protected int iScrollFullStringLen;
	protected int iImgXCoordOffsetForLeftAnchorEnsure;
	
	private int iCurrentItemAttribQty = 0;
	protected int iStartOfAttributesForActualElementInForm;
	protected String strFocusedText;
	/**
	 * These focus indexes are static, so every instance of the class shares one focused position.
	 */
	private static int iFocusedItemStartOfAttributes;
	private static int iFocusedItemStartOfAttributesOnTemplate;
	protected static boolean bFocusOnTemplate;
	
	///< Fetcher vector: pairs of element type and element ID.
	protected int[] ivectElementsToFetch;
	/**
	 * Next free slot in ivectElementsToFetch, which holds (type, ID) pairs in consecutive ints. It
	 * therefore stays even, and 0 means the queue is empty.
	 */
	protected int iLastElementToFetchIdx = 0;
	protected boolean bErrorRaisedToUI = false;
	
	/**
	 * ScrollSetup is given the template or the form item array, whichever bFocusOnTemplate
	 * selects, and the scroll timer is created only if bDoScroll is set after that call.
	 */
	private void scrollStart() {
		if(bFocusOnTemplate) {
			ZA_UI_Api_Paint_Button_ScrollSetup(ProsciuttoTemplate.ivectActualTemplateItems, iFocusedItemStartOfAttributesOnTemplate, iFocusedElementWidth); ///< Activation of data.
		}
		else {
			ZA_UI_Api_Paint_Button_ScrollSetup(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes, iFocusedElementWidth); ///< Activation of data.
		}
		// The old timer is cancelled first so that at most one scroll timer runs. A cancelled
		// java.util.Timer cannot schedule again, which is why a new Timer is built each time.
		if(bDoScroll) {
			scrollEnd(true);
			timerScroll = new Timer();
			scrollTask = new ScrollTask(this);
			// The first tick comes after one second and later ticks every second after that.
			timerScroll.schedule(scrollTask, 1000, 1000);
		}
	}
	
	/**
	 * Cancelling from inside a timer tick is allowed: the running tick finishes, but no further
	 * ticks run.
	 */
	private void scrollEnd(boolean bForceEnd) {
		bScrollingNow = false;
		if(timerScroll != null) {
			timerScroll.cancel();
			timerScroll = null;
		}	
		scrollTask = null;
	}
	
	/**
	 * Moves the visible window over strFocusedText by K_ZA_UI_SCROLL_OFFSET characters and wraps
	 * to 0 at the end. bUsingTimer separates timer ticks from calls made by key handling.
	 */
	private void scrollTaskExecution(boolean bUsingTimer) {		
		// Timer ticks are dropped while a key press is being handled, so the two paths never move
		// the offset at the same time.
		if(bProcessingKeyPressed && bUsingTimer) return; ///< Exit if was pressing a key and we were called by a timer.
		if(actualForm > -1 && bFinishedInitialisation && !bErrorRaisedToUI) {
			if(bDoScroll || bAllowScroll) {
				bScrollingNow = true;
				bFormIsAllDrawn = false;
				try {
					// Trace with a full length of 25 and a step of 10: offset 0 becomes 10 (20 <
					// 25), then 20 (20 < 25), and at 20 the test 30 < 25 fails, so the offset
					// wraps to 0.
					if(iScrollStringStartOffset + K_ZA_UI_SCROLL_OFFSET < iScrollFullStringLen) { ///< It can always scroll a bit more.
						// A negative offset is first clamped to 0 without advancing, so the step
						// after a reset shows the start of the text.
						if (iScrollStringStartOffset < 0) {
							iScrollStringStartOffset = 0;
						}
						else {
							iScrollStringStartOffset += K_ZA_UI_SCROLL_OFFSET;
						}
						// The visible length is computed again for the new offset, using the
						// element width minus the image offset so the text does not overlap the
						// left-anchored image.
						iScrollStringLen = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strFocusedText, iScrollStringStartOffset, iFocusedElementWidth - iImgXCoordOffsetForLeftAnchorEnsure, 3, false); ///< Recalculation of string len. 
					}
					else { ///< Can't scroll more, we need to finish and start again.
						// On wrap, the timer path restarts the timer through scrollStart, which
						// runs the setup again. The key path only measures the length at offset 0.
						iScrollStringStartOffset= 0; 
						if(bUsingTimer) {
							scrollEnd(true);
							scrollStart(); ///< Reactivate the timer.
						}
						else { ///< Called on keypressed.
							iScrollStringLen = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strFocusedText, iScrollStringStartOffset, iFocusedElementWidth - iImgXCoordOffsetForLeftAnchorEnsure, 3, false); ///< Recalculation of string len.						
						}
					}
					// Every step, wrapped or not, redraws the button and then repaints just the
					// focused element.
					ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);
					ZA_UI_Api_RepaintFocusedElement();		
				}
				catch (Throwable e) {
					throw e;
				}
			}
		}
	}
	
	/**
	 * Holds only its owner, and each tick forwards to scrollTaskExecution with bUsingTimer set.
	 */
	private static class ScrollTask extends TimerTask {
		private final za_UI_api owner;

		private ScrollTask(za_UI_api ui_api)
		{
			owner = ui_api;
		}
		
		//Timer tick for the focused text scrolling.
		public void run(){
			owner.scrollTaskExecution(true);
		}
	}
	
	/**
	 * Holds one animation's parameters. The step start values are changed in place on every tick,
	 * so the task cannot be reused once it finishes.
	 */
	protected static class VFXTTask extends TimerTask {
	         
		public		int 		iAction 					= 0;
		public		int[]		ivectElementDef 			= null;
		public		int 		iIndexOfAttributesForElement= 0;
		public 		int 		iMoment 					= 0;
		public 		int 		iStepXStart 				= 0;
		public 		int 		iStepYStart 				= 0;
		public 		int 		iStepXJumps 				= 0;
		public 		int 		iStepYJumps 				= 0;
		public 		int 		iStepXEnd 					= 0;
		public 		int 		iStepYEnd 					= 0;
		private 	boolean  	bXDirectionForward 			= false;
		private 	boolean 	bYDirectionForward 			= false;
		private 	boolean 	bXEndReached 				= false;
		private 	boolean		bYEndReached				= false;
		private final za_UI_api owner;

		public VFXTTask (za_UI_api ui_api, int[] a_ivectElementDefinition, int a_IdxStartOfAttrs, int a_iAction, int a_iMoment, int a_iStepXStart, int a_iStepYStart, int a_iStepXJumps, int a_iStepYJumps, int a_iStepXEnd, int a_iStepYEnd) {
			owner = ui_api;
			ivectElementDef 	= a_ivectElementDefinition;
			iIndexOfAttributesForElement= a_IdxStartOfAttrs;
			iAction				= a_iAction;
			iMoment 			= a_iMoment;
			iStepXStart 		= a_iStepXStart;
			iStepYStart 		= a_iStepYStart;
			iStepXJumps 		= a_iStepXJumps;
			iStepYJumps 		= a_iStepYJumps;
			iStepXEnd 			= a_iStepXEnd;
			iStepYEnd 			= a_iStepYEnd;
			
	        // Equal start and end count as forward, and such an axis is marked finished on the
	        // first tick.
	        if (iStepXEnd >= iStepXStart)
	        	bXDirectionForward = true;
	        if (iStepYEnd >= iStepYStart)
	        	bYDirectionForward = true;
		}
		
		public void run() {
			// Painting comes before stepping, so each tick draws the current position and then
			// moves it.
			ProsciuttoPaintAny.VFXtimerDoOnEachEvent(ivectElementDef, iIndexOfAttributesForElement, iAction, iMoment, iStepXStart, iStepYStart, iStepXJumps, iStepYJumps, iStepXEnd, iStepYEnd);
			
			///// Next Tick calculation.
			
			if (bXDirectionForward) { ///< left to right, up to down.
				if(!bXEndReached) {
					// An axis stops before it would reach or pass its end, so the end value is
					// never painted unless it equals the start. With start 0, jumps 10 and end 25,
					// the painted values are 0, 10 and 20. With jumps of 0 an axis whose start
					// differs from its end never finishes.
					if(iStepXStart + iStepXJumps < iStepXEnd) { ///< Avanzar un paso más.
						iStepXStart += iStepXJumps;
					}
					else {
			        	bXEndReached = true;
					}
				}
			}
			else { 	///< right to left, down to up.
				if(!bXEndReached) {
					// Mirror of the forward case: with start 25, jumps 10 and end 0, the painted
					// values are 25, 15 and 5.
					if(iStepXStart - iStepXJumps > iStepXEnd) { ///< Avanzar un paso más.
						iStepXStart -= iStepXJumps;
					}
					else {
			        	bXEndReached = true;
					}
				}
			}
			if (bYDirectionForward) { ///< left to right, up to down.
				if(!bYEndReached) {
					if(iStepYStart + iStepYJumps < iStepYEnd) { ///< Avanzar un paso más.
						iStepYStart += iStepYJumps;
					}
					else {
			        	bYEndReached = true;
					}
				}
			}
			else { 	///< right to left, down to up.
				if(!bYEndReached) {
					if(iStepYStart - iStepYJumps > iStepYEnd) { ///< Avanzar un paso más.
						iStepYStart -= iStepYJumps;
					}
					else {
			        	bYEndReached = true;
					}
				}
			}
			
			///// Check the end condition reached.
			
	        if (bXEndReached && bYEndReached) { ///< This loop is done. Reset new repaint, leave.
	        	// The lock is on this task, not on the owner, so it does not exclude other threads
	        	// that change the owner's fields.
	        	synchronized(this) {
		        	owner.timerVFX.cancel();
		        	owner.bDoingVisualFX = false;
		        	// iMoment 2 clears the hide flag and 1 clears the show flag. Any other value
		        	// clears only bDoingVisualFX.
		        	if(iMoment == 2) { ///< Hide moment.
		        		owner.bActualFormOnHideVisualFXExecuting = false;
		        	}
		        	else {
		        		if(iMoment == 1) { ///< Show moment.
		        			owner.bActualFormOnShowVisualFXExecuting = false;
		        		}
		        	}
		    		owner.timerVFX = null;
		    		owner.ttaskUIApiVFX = null;
	        	}
	        }
	        else {
	        	owner.ZA_UI_Api_Repaint();
        	}
		}
		
	}
	
  ///////////////////////////////////////////////////////
	///// Fetcher methods
	
	public int ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(int[] ivectIterator, int[][] ivectElementDefinition, int ivectMaxIdx, int iElementType, int iAttrIndexInFormDef) {
		// Returns 0 only when the ID at iAttrIndexInFormDef is found among the first ivectMaxIdx
		// definitions (matched on index 1) or is already queued. It returns -6 when the attribute
		// is -1 and also when the pair has just been queued. Example: type 904 with ID 5,
		// undefined and an empty queue, gives [904, 5], index 2, and -6; the same call again gives
		// 0.
		boolean bElementOK = false;
		int iElementID = -1;
		int retCode = 0;
		
		iElementID = ivectIterator[iAttrIndexInFormDef]; ///< Element ID
		
		if (iElementID > -1) { ///< 0 or greater means we have an asigned element pointed by this attribute.
			// Definitions are not searched when ivectMaxIdx is 0 or the array is null or empty, so
			// every valid ID is then looked up in the queue.
			if (ivectElementDefinition != null && ivectElementDefinition.length > 0 && ivectMaxIdx > 0) {
				for (int i = 0; i < ivectElementDefinition.length && !bElementOK && i < ivectMaxIdx; i++) {
					int[] ivectActualElement = ivectElementDefinition[i];
					if (ivectActualElement[1] == iElementID) {
						bElementOK = true;
					}
				}
			}
			if (!bElementOK && iElementID > -1) { ///< Last check. If the element is not on Element Definition, then check if it's already in the fetcher vector.
				for(int i = 0; i < ivectElementsToFetch.length && !bElementOK && i < iLastElementToFetchIdx; i += 2) {
					if(ivectElementsToFetch[i] == iElementType && ivectElementsToFetch[i + 1] == iElementID) {
						bElementOK = true;
					}
				}
				if(!bElementOK) { ///< Element not in fetcher vector and not asigned. Push it.
					// No capacity check is made, so ivectElementsToFetch must have two free slots
					// or the store throws ArrayIndexOutOfBoundsException.
					ivectElementsToFetch[iLastElementToFetchIdx] = iElementType;
					iLastElementToFetchIdx++;
					ivectElementsToFetch[iLastElementToFetchIdx] = iElementID;
					iLastElementToFetchIdx++;					
				}
			}
		}
		if(!bElementOK)
			retCode = -6;
			
		return retCode;
	}

	/**
	 * Linear search over the queued pairs. Only the slots below iLastElementToFetchIdx are read,
	 * so stale values beyond it are ignored.
	 */
	public boolean ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(int iElementType, int iElementID) {
		boolean bFound = false;
		for (int i = 0; i < iLastElementToFetchIdx && !bFound; i += 2) {
			if (ivectElementsToFetch[i] == iElementType && ivectElementsToFetch[i + 1] == iElementID) {
				bFound = true;
			}
		}
		return bFound;
	}
	
	/**
	 * True when at least one queued pair has a type other than 900 and neither its type nor its ID
	 * is -1. So [900, 3, 904, 7] gives true, while [900, 3] or an empty queue gives false.
	 */
	private boolean ZA_UI_Api_Fetcher_CheckFetcherVectorHasMandatoryItems() {
		boolean bHasOnlyScrollbars = true;
		for (int i = 0; i < iLastElementToFetchIdx && bHasOnlyScrollbars; i += 2) {
			if (ivectElementsToFetch[i] != 900) { ///< Not a scrollbar.
				if (ivectElementsToFetch[i] != -1 && ivectElementsToFetch[i + 1] != -1) ///< !null
					bHasOnlyScrollbars = false;
			}
		}
		return !bHasOnlyScrollbars;
	}
		
	/**
	 * Sets the shared ProsciuttoForm.ivectActualFormItems, queues every missing element it
	 * references, reloads from XML if needed, and then empties the queue. Returns -6 for a
	 * negative form index; otherwise it returns 0 or the XML loader's code.
	 */
	public int ZA_UI_Api_Fetcher_GetAllElementsPointedByFormVector(int iFormIndex, boolean a_bFetchFromDB) {
		int	iElementIndex = -1;
		int iElementID = -1;
		int retCode = 0;
		boolean bTemplateOK = false;
		boolean bTimerOK = false;
		boolean bFontOK = false;
		boolean bImageArrayOK = false;
		String strTextToScroll;
		
		strTextToScroll = new String();
		bInFetcherLoop = true;
		if (iFormIndex > -1) {
			ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[iFormIndex];
			// The stride is the attribute count plus one: 34 ints for an icon (901) and 40 for a
			// button (902). The first record is assumed to be 34 ints long until its type is read.
			iCurrentItemAttribQty = 33;

			// The increment runs after the body, so each step uses the length of the record just
			// read. The scan stops at the first record whose type is neither 901 nor 902.
			for (int j = 0; j < ProsciuttoForm.ivectActualFormItems.length; j += iCurrentItemAttribQty + 1) {
				if (ProsciuttoForm.ivectActualFormItems[j] == 901) { ///< Icon element.
					iCurrentItemAttribQty = 33;
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, ProsciuttoTemplate.ivectTemplates, ProsciuttoTemplate.iLastTemplateIdx, 907, 4); ///< Template	
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, 29); ///< Timer
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshImageArray.ivectImageArrays, proshImageArray.iLastImageArrayIdx, 904, j + 11); ///< Image
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshColorDef.ivectColorDefs, proshColorDef.iLastColorDefIdx, 906, j + 10); ///< Color
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshScrollbar.ivectScrollbarDefs, proshScrollbar.iLastScrollbarDefIdx, 900, j + 1); ///< Scrollbar
				}
				else if (ProsciuttoForm.ivectActualFormItems[j] == 902) { ///< Button element.
					iCurrentItemAttribQty = 39;
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, ProsciuttoFont.ivectFonts, ProsciuttoFont.iLastFontIdx, 905, j + 14); ///< Font
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, ProsciuttoFont.ivectFonts, ProsciuttoFont.iLastFontIdx, 905, j + 16); ///< Font
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshImageArray.ivectImageArrays, proshImageArray.iLastImageArrayIdx, 904, j + 9); ///< Upper Image Array
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshImageArray.ivectImageArrays, proshImageArray.iLastImageArrayIdx, 904, j + 21); ///< Down Image Array
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshColorDef.ivectColorDefs, proshColorDef.iLastColorDefIdx, 906, j + 8); ///< Color
					// An attribute of 874 marks an event that has a timer. Because of the else-if
					// chain, only the first such event in the order up, down, left, right, fire is
					// queued.
					if(ProsciuttoForm.ivectActualFormItems[j + 26] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, j + 27); ///< TOnUp Timer
					}
					else if(ProsciuttoForm.ivectActualFormItems[j + 28] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, j + 29); ///< TOnDown Timer
					}
					else if(ProsciuttoForm.ivectActualFormItems[j + 30] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, j + 31); ///< TOnLeft Timer
					}
					else if(ProsciuttoForm.ivectActualFormItems[j + 32] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, j + 33); ///< TOnRight Timer
					}
					else if(ProsciuttoForm.ivectActualFormItems[j + 34] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, j + 35); ///< TOnFire Timer
					}
				}
				else
					break;
			}
			// Each template is scanned in 40-int records for as long as the record type is 907.
			// The shared iStartOfAttributesForActualElementInForm is overwritten on each record.
			for(int j = 0; j < ProsciuttoTemplate.ivectTemplates.length && j < ProsciuttoTemplate.iLastTemplateIdx; j++) {
				ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[j];
				for(int i = 0; i < ProsciuttoTemplate.ivectActualTemplateItems.length && ProsciuttoTemplate.ivectActualTemplateItems[i] == 907; i += 40) { ///< Iteration over template elements.
					iStartOfAttributesForActualElementInForm = i; 
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, ProsciuttoFont.ivectFonts, ProsciuttoFont.iLastFontIdx, 905, iStartOfAttributesForActualElementInForm + 14); ///< Font
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, ProsciuttoFont.ivectFonts, ProsciuttoFont.iLastFontIdx, 905, iStartOfAttributesForActualElementInForm + 16); ///< Font
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshImageArray.ivectImageArrays, proshImageArray.iLastImageArrayIdx, 904, iStartOfAttributesForActualElementInForm + 9); ///< Image
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshImageArray.ivectImageArrays, proshImageArray.iLastImageArrayIdx, 904, iStartOfAttributesForActualElementInForm + 21); ///< Image
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshColorDef.ivectColorDefs, proshColorDef.iLastColorDefIdx, 906, iStartOfAttributesForActualElementInForm + 8); ///< Color
					if(ProsciuttoTemplate.ivectActualTemplateItems[i + 26] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, i + 27); ///< TOnUp Timer	
					}
					else if(ProsciuttoTemplate.ivectActualTemplateItems[i + 28] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, i + 29); ///< TOnDown Timer	
					}
					else if(ProsciuttoTemplate.ivectActualTemplateItems[i + 30] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, i + 31); ///< TOnLeft Timer	
					}
					else if(ProsciuttoTemplate.ivectActualTemplateItems[i + 32] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, i + 33); ///< TOnRight Timer	
					}
					else if(ProsciuttoTemplate.ivectActualTemplateItems[i + 34] == 874) {
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoTemplate.ivectActualTemplateItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, i + 35); ///< TOnFire Timer	
					}
				}			
			}
			// Timers chain to one another: a timer whose attribute 6 is 874 queues the timer whose
			// ID is at attribute 7. The scan stops at the first entry that is not type 903.
			for (int j = 0; j < proshTimer.ivectTimers.length; j++) { ///< Iteration over timer elements.
				proshTimer.ivectActualTimerItems = proshTimer.ivectTimers[j];
				if(proshTimer.ivectActualTimerItems[0] == 903) {
					if(proshTimer.ivectActualTimerItems[6] == 874)
						ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(proshTimer.ivectActualTimerItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, 7); ///< Timer	
				}
				else
					break;
			}
			// Each scrollbar definition queues its colour from attribute 3, and the scan stops at
			// the first entry that is not type 900.
			for (int j = 0; j < proshScrollbar.ivectScrollbarDefs.length; j++) { ///< Iteration over scrollbar definitions.
				proshScrollbar.ivectActualScrollbarDefItems = proshScrollbar.ivectScrollbarDefs[j];
				if(proshScrollbar.ivectActualScrollbarDefItems[0] == 900) {
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(proshScrollbar.ivectActualScrollbarDefItems, proshColorDef.ivectColorDefs, proshColorDef.iLastColorDefIdx, 906, 3); ///< Color
				}
				else
					break;
			}
			if(iLastElementToFetchIdx > 0) { ///< We got elements to fetch.
				// A queue with only scrollbar entries or -1 entries skips the XML reload, and
				// retCode stays 0.
				if(ZA_UI_Api_Fetcher_CheckFetcherVectorHasMandatoryItems()) { ///< Rule out if only scrollbars are asked.
					retCode = XmlHandler.retrieveAppDefinitionFromXML(getXML(), 0, 0, false);
				}
				// The queue is cleared whether or not the reload ran, so the next call starts
				// empty.
				reinitialiseArray(ivectElementsToFetch);
				iLastElementToFetchIdx = 0;
			}
		} else {
			retCode = -6;
		}
		bInFetcherLoop = false;
		return retCode;
	}
	
}
