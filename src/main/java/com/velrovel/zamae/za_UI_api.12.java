/*
 * Routes touch and key input on a canvas to the elements of the current form and its template, and
 * then decides whether to repaint. Forms and templates are flat int arrays in which each element
 * takes 40 slots, with its type, UID, page, Y offset, height and width at fixed offsets. The
 * pointer handler hit-tests those slots, the key handler sends input to the focused item or to the
 * form, and the form handler falls back to per-key action slots. Focus lives in static fields.
 * Goto actions update the goback chain through ObjectMessenger messages before calling gotoForm.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Abstract canvas that subclasses complete with the painting, focus-setting and action methods
 * called here; it also receives ObjectMessenger callbacks.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
	/* *** LOCAL VARIABLES *** */
	
	/** The id of the form to go (to) back when the goback action is triggered. */
	protected int backForm;

	/** Holds the id of the currently active frame. */
	protected int actualFormID;
	/**
	 * Elements are hit-tested only when their page slot (offset 4) equals this value; PageUp
	 * decrements it and copies it into slot 3 of the form array.
	 */
	protected int actualPage;
	/**
	 * Holds the page that PageUp left, recorded before the decrement.
	 */
	protected int previousPage;
	
	/** Scrollbar class. */
	protected ProsciuttoScrollbar proshScrollbar;
	/**
	 * Consulted only for a touched template element that is neither focused nor focusable.
	 */
	protected ProsciuttoSoftkeyMapper proshSoftkey;
	
	/**
	 * Press point, compared with an element's bounds so that a firing tap acts only if the press
	 * also landed inside that element.
	 */
	private int ixPointerPressed = 0;
	private int iyPointerPressed = 0;
	/**
	 * Last drag point, -1 until the first scrollbar drag; wrapper scrolling compares the new Y
	 * with it to pick a direction.
	 */
	private int ixPointerDragged = -1;
	private int iyPointerDragged = -1;
	
	/**
	 * Scrollbar dragging and wrapper scrolling act only while this is true.
	 */
	private boolean bFingerDown = false;
	/**
	 * While true, the handlers skip their own repaint; PageUp sets it before it repaints directly.
	 */
	private boolean bRepaintQueued;
	/**
	 * A showing text box also suppresses every handler-driven repaint.
	 */
	protected boolean bShowingTextBox;
	/**
	 * This variable has a getting nature, ie tells the framework to get out of jail free and not repaint in the current
	 * SDK cycle. The logic is: if true, on and after action management procedure, repaint will be aborted and it will be
	 * reset to false by the graphic framework, else repaint nohow. Behaving in this way permits not to ask for
	 * repainting even whenever the action managment procedure is internally asking for repainting, althought in the
	 * current situation is not wanted to be performed.
	 */
	protected boolean bAskNotToRepaint = false;
	/**
	 * If any of these four flags is set, the key handler drops input entirely.
	 */
	protected boolean bActualFormOnShowVisualFXExecuting;
	protected boolean bActualFormOnHideVisualFXExecuting;
	protected boolean bAnimationQueueInProgress;
	protected boolean bReloadingImages;
	/**
	 * Form rectangle; pointer events outside it are ignored, and its Y is the base for each
	 * element's Y offset (slot 7).
	 */
	protected int iActualFormHeight;
	protected int iActualFormWidth;
	protected int iActualFormXCoord;
	protected int iActualFormYCoord;
	/**
	 * Cleared whenever focus or page changes, so that the next paint redraws the whole form.
	 */
	protected boolean bFormIsAllDrawn;
	/**
	 * Set by ZA_UI_Api_Paint_Element_CalculatePositionAndSize for the element just measured, so
	 * that call must come before every hit test that reads it.
	 */
	protected int iElementXStart;
	/**
	 * Cleared when the softkey mapper consumes a touched template element.
	 */
	private boolean bProcessingKeyPressed;
	/**
	 * Key code for the pending action; pointer paths store 8, which is Canvas.FIRE, so a tap runs
	 * through the same handlers as the fire key.
	 */
	protected int iKeyAction;
	/**
	 * Stride minus one: the loop adds 39 + 1 = 40 per element.
	 */
	private int iCurrentItemAttribQty = 0;
	protected int iStartOfAttributesForActualElementInForm;
	/**
	 * Start index of the focused element in the form array; 0 means the form itself, and -1 after
	 * a focus reset.
	 */
	private static int iFocusedItemStartOfAttributes;
	/**
	 * Start index of the focused template element, or -1 after a reset.
	 */
	private static int iFocusedItemStartOfAttributesOnTemplate;
	/**
	 * When true, the key handler sends input to the template element instead of the form.
	 */
	protected static boolean bFocusOnTemplate;
	/**
	 * IDs that are multiples of 1000 or not positive are treated as the form itself, not an
	 * element.
	 */
	protected static int iFocusedItemID;
	/**
	 * These previous-focus copies are filled by internal_reset_focuses on a page change.
	 */
	private static int iPreviousFocusedItemStartOfAttributes;
	private static int iPreviousFocusedItemStartOfAttributesOnTemplate;
	private static boolean bPreviousFocusOnTemplate;
	protected static int iPreviousFocusedItemID;
	
	/* Used even outside of ZA_UI_Api_Form_FindNearestFocusableNeighbor; */
	private boolean bFocusSearchState_FocusableElementFound = false;
	/**
	 * Slot 1 supplies the UID that ZA_UI_Api_GenericAction_Goto_Absolute looks up, so this must be
	 * set before that call.
	 */
	private int[] ivectActualElDefForEventAction;
	/**
	 * Type and UID of the element that fired the last goto; ZA_UI_Api_GenericAction_Goto writes
	 * them into the target form's message as its origin.
	 */
	private int iActualTriggerElementType = 902;
	private int iActualTriggerElementUID = 0;
	
	/**
	 * Checks run in a fixed order: form bounds, then whole-form focus, the scrollbar zone, form
	 * elements and template elements. With a_bFireAction false a touch only moves focus or
	 * scrolls; with true it also fires. The scrollbar zone is widened by 40 px to the left and 20
	 * px above and below; for a bar at x=200, y=50, w=10, h=100 it spans x 160..210 and y 30..170.
	 */
	private void ZA_UI_Api_Pointer_All_Handler(final int a_x_coord, final int a_y_coord, boolean a_bFireAction)
		throws Exception
	{
		// Set once a form element claims the point, so the template scan is skipped.
		boolean bHandled = false;
		/* only points within the form area are handled */
		
		if (!ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(a_x_coord, a_y_coord, this.iActualFormXCoord,
			this.iActualFormYCoord, this.iActualFormWidth, this.iActualFormHeight))
			return;
		
		/* is the form just 1 big focusable button?! */
		if (ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0)
			&& (iFocusedItemStartOfAttributes == 0))
		{
			// A form that is focusable as a whole and focused at index 0 turns a firing tap
			// anywhere into FIRE; a non-firing touch falls through to the checks below.
			if (a_bFireAction)
			{
				this.iKeyAction = 8;
				ZA_UI_Api_Key_Form_Handler();
				return;
			}
		}
		
		int i = 0;
		
		/* scrollbar evaluation */
		if (this.proshScrollbar.iActualScrollbarIndex > -1
			&& ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(a_x_coord, a_y_coord,
				this.proshScrollbar.iActualScrollbarXcoord - 40, this.proshScrollbar.iActualScrollbarYcoord - 20,
				this.proshScrollbar.iActualScrollbarWidth + 40, this.proshScrollbar.iActualScrollbarHeight + 40))
		{
			// The zone always returns, even with the finger up, so touches near the scrollbar
			// never reach elements underneath.
			if (bFingerDown)
			{
				/* scrollbar zone */
				this.proshScrollbar.updateScrollbarSelectorPositionAdHoc(a_y_coord);
				// Moves the selector to the finger, repaints the bar and then focuses the item
				// that matches the new position.
				ZA_UI_Api_Paint_Scrollbar(this.proshScrollbar.iActualScrollbarIndex);
				
				int iItemToFocusIdx = this.getFocusedItemIdxFromScrollbarCurrentPosition();
				
				this.ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(iItemToFocusIdx, 1);
				
				// Records the drag point for the next comparison.
				this.ixPointerDragged = a_x_coord;
				this.iyPointerDragged = a_y_coord;
			}
			
			return;
		}
		
		/* top level form elements detection */
		iCurrentItemAttribQty = 39;
		/* 34 -> 1st attribute of a 1st level items definition table */
		for (i = 34; i < ProsciuttoForm.ivectActualFormItems.length; i += iCurrentItemAttribQty
			+ 1)
		{
			// Elements start at 34, 74, 114 and so on; the scan stops at the first slot that is
			// not 902 or whose page is above the current one, so elements must be stored in
			// ascending page order.
			iStartOfAttributesForActualElementInForm = i;
			if ((ProsciuttoForm.ivectActualFormItems[i] == 902)
				&& (ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm
													+ 4] <= this.actualPage))/* valid item! */
			{
				// Elements on earlier pages are skipped, not treated as the end of the list.
				if (ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 4] != this.actualPage)
					/* not the same page */
				{
					/* skip it */
					continue;
				}
				
				/* avail elements detection procedure! */
				ZA_UI_Api_Paint_Element_CalculatePositionAndSize(ProsciuttoForm.ivectActualFormItems,
					iStartOfAttributesForActualElementInForm, false);
				
				// Hit rectangle: X from iElementXStart, Y from the form Y plus slot 7, width from
				// slot 12, height from slot 11.
				if (ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(a_x_coord, a_y_coord, iElementXStart,
					iActualFormYCoord + ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 7],
					ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 12],
					ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 11]))
				{
					// The touched element already has focus, so this is a second touch on it.
					if (this.iFocusedItemStartOfAttributes == iStartOfAttributesForActualElementInForm)
					{
						// Requires the press point inside the same element, so dragging onto it
						// from elsewhere never fires.
						if (ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(this.ixPointerPressed,
							this.iyPointerPressed, iElementXStart,
							this.iActualFormYCoord
								+ ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm
																		+ 7],
								ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 12],
								ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 11]))
						/* still on it! */
						{
							// In wrapper scroll mode a drag moving down (greater Y) calls the UP
							// handler and one moving up calls DOWN; an unchanged Y does nothing.
							if (ProsciuttoButton.bWrapperScrollModeOn)
							{
								if (bFingerDown)
								{
									if (a_y_coord > this.iyPointerDragged)
									{
										this.ZA_UI_Api_Key_Button_UP_WrapperHandler(
											ProsciuttoForm.ivectActualFormItems,
											iStartOfAttributesForActualElementInForm);
									} else if (a_y_coord < this.iyPointerDragged)
									{
										this.ZA_UI_Api_Key_Button_DOWN_WrapperHandler(
											ProsciuttoForm.ivectActualFormItems,
											iStartOfAttributesForActualElementInForm);
									}
								}
							} else
							/* standard button handling... */
							{
								// Outside wrapper mode, a firing tap on the focused button runs
								// its handler as FIRE.
								if (a_bFireAction)
								{
									this.iKeyAction = 8;
									ZA_UI_Api_Key_Button_Handler(ProsciuttoForm.ivectActualFormItems,
										iStartOfAttributesForActualElementInForm);
								}
							}
						}
					} else if (ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems,
						iStartOfAttributesForActualElementInForm))
					{
						/* prev focused is lost and actual is set! */
						this.ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(
							iStartOfAttributesForActualElementInForm, 0);
						// Focus moves first; the search state, the full-draw flag and the repaint
						// gate follow, with bAskNotToRepaint used up by one skipped repaint.
						ZA_UI_Api_Form_SearchState_Reset();
						this.bFormIsAllDrawn = false;
						if (!this.bRepaintQueued && !this.bShowingTextBox)
						{
							if (!this.bAskNotToRepaint)
							{
								this.ZA_UI_Api_Repaint();
							} else
							{
								this.bAskNotToRepaint = false;
							}
						}
						
						// A single firing tap on an unfocused focusable element both focuses it
						// and, if the press was inside it too, fires it.
						if (a_bFireAction)
						{
							if (ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(this.ixPointerPressed,
								this.iyPointerPressed, iElementXStart,
								this.iActualFormYCoord
									+ ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm
																			+ 7],
									ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm
																		+ 12],
									ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm
																		+ 11]))
							/* still on it! */
							{
								this.iKeyAction = 8;
								ZA_UI_Api_Key_Button_Handler(ProsciuttoForm.ivectActualFormItems,
									iStartOfAttributesForActualElementInForm);
							}
						}
					} else
					/* not focusable element */
					{
						// A non-focusable element gets the NULL action with the same arguments as
						// the default FIRE handler.
						ZA_UI_Api_Action_NULL(ProsciuttoForm.ivectActualFormItems, 0, 19);
					}
					// Stops at the first hit, so an earlier element in the array wins where
					// elements overlap.
					bHandled = true;
					break;
				}
			} else
			{
				/* no valid element, no need to continue! */
				break;
			}
		}
		
		/* templates detection */
		if (!bHandled)
		{
			// Only untouched points reach the template, whose index comes from form slot 4; a
			// negative index ends handling.
			if (ProsciuttoForm.formHasTemplates(ProsciuttoForm.ivectActualFormItems))
			{
				int iTplIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(
					ProsciuttoForm.ivectActualFormItems[4]);
				if (iTplIdx < 0)
				{
					/* no template for this form */
					return;
				}
				// Stored in the shared static so that the key handler later reads the same
				// template array.
				ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[iTplIdx];
				// Template elements start at 0 with the same 40-slot stride; the scan stops at the
				// first slot that is not 907.
				for (i = 0; i < ProsciuttoTemplate.ivectActualTemplateItems.length; i += 40)
				{
					if (ProsciuttoTemplate.ivectActualTemplateItems[i] == 907)
					{
						ZA_UI_Api_Paint_Element_CalculatePositionAndSize(ProsciuttoTemplate.ivectActualTemplateItems, i,
							false);
						if (ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(a_x_coord, a_y_coord, iElementXStart,
							this.iActualFormYCoord
								+ ProsciuttoTemplate.ivectActualTemplateItems[i + 7],
							ProsciuttoTemplate.ivectActualTemplateItems[i + 12],
							ProsciuttoTemplate.ivectActualTemplateItems[i + 11]))
						{
							// Second touch on the focused template element fires only if the press
							// was also inside it.
							if (iFocusedItemStartOfAttributesOnTemplate == i)
							{
								if (a_bFireAction)
								{
									if (ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(this.ixPointerPressed,
										this.iyPointerPressed, iElementXStart,
										this.iActualFormYCoord
											+ ProsciuttoTemplate.ivectActualTemplateItems[i + 7],
										ProsciuttoTemplate.ivectActualTemplateItems[i + 12],
										ProsciuttoTemplate.ivectActualTemplateItems[i + 11]))
										/* still on it! */
									{
										this.iKeyAction = 8;
										this.ZA_UI_Api_Key_Button_Handler(ProsciuttoTemplate.ivectActualTemplateItems,
											i);
									}
								}
							} else if (ZA_UI_Api_Key_Form_bIsThisElementFocusable(
								ProsciuttoTemplate.ivectActualTemplateItems, i))
							{
								// Same focus-then-repaint-then-fire sequence as for form elements,
								// but on the template side.
								this.ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate_NotThreaded(i);
								ZA_UI_Api_Form_SearchState_Reset();
								this.bFormIsAllDrawn = false;
								if (!this.bRepaintQueued && !this.bShowingTextBox)
								{
									if (!this.bAskNotToRepaint)
									{
										this.ZA_UI_Api_Repaint();
									} else
									{
										this.bAskNotToRepaint = false;
									}
								}
								
								if (a_bFireAction)
								{
									if (ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(this.ixPointerPressed,
										this.iyPointerPressed, iElementXStart,
										this.iActualFormYCoord
											+ ProsciuttoTemplate.ivectActualTemplateItems[i + 7],
										ProsciuttoTemplate.ivectActualTemplateItems[i + 12],
										ProsciuttoTemplate.ivectActualTemplateItems[i + 11]))
										/* still on it! */
									{
										this.iKeyAction = 8;
										ZA_UI_Api_Key_Button_Handler(ProsciuttoTemplate.ivectActualTemplateItems, i);
									}
									
									// Leaves at once after a firing touch; a non-firing one
									// reaches the claim below.
									break;
								}
							} else if (proshSoftkey.ZA_UI_Api_Key_SoftkeyMapper_Handler(0,
								ProsciuttoTemplate.ivectActualTemplateItems[i + 1]))
							{
								// The softkey mapper took the element's UID (slot 1) as a softkey,
								// so only the NULL action runs and the handler returns.
								ZA_UI_Api_Action_NULL(ProsciuttoTemplate.ivectActualTemplateItems, 0, 19);
								this.bProcessingKeyPressed = false;
								return;
							}
							// Focused or unmapped template elements still claim the point and end
							// the scan.
							bHandled = true;
							break;
						}
					} else
					{
						/* no valid element, no need to continue! */
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Both bounds are inclusive: with x start 10 and width 20, x values 10 through 30 count as
	 * inside.
	 */
	private static boolean ZA_UI_Api_Pointer_CheckIfPointIsWithinBoundaries(final int a_xcoord_to_eval,
		final int a_ycoord_to_eval, final int a_area_xstart, final int a_area_ystart, final int a_area_width,
		final int a_area_height)
		{
		if (a_xcoord_to_eval >= a_area_xstart && a_xcoord_to_eval <= (a_area_xstart + a_area_width))
			if (a_ycoord_to_eval >= a_area_ystart && a_ycoord_to_eval <= (a_area_ystart + a_area_height))
				return true;
			return false;
		}
	
	/**
	 * @throws Exception
	 */
	private void ZA_UI_Api_Key_All_Handler() throws Exception
	{
		// A focused template element takes the key; otherwise the form or the focused form element
		// does. After that the shared repaint gate runs.
		boolean bHandled = false;
		
		// All keys are dropped while a show/hide effect, the animation queue or an image reload is
		// running.
		if (this.bActualFormOnHideVisualFXExecuting || this.bActualFormOnShowVisualFXExecuting
			|| this.bAnimationQueueInProgress || this.bReloadingImages)
			return;
		if (ProsciuttoForm.formHasTemplates(ProsciuttoForm.ivectActualFormItems))
		{
			if (bFocusOnTemplate)
			{
				this.ZA_UI_Api_Key_Button_Handler(ProsciuttoTemplate.ivectActualTemplateItems, iFocusedItemStartOfAttributesOnTemplate);
				bHandled = true;
			}
		}
		
		// Example: an ID of 2000, 0 or -5 goes to the form handler, while 2003 goes to the button
		// handler at the focused element's start index.
		if (!bHandled)
		{
			/* form itself focused (id multiple of 1000) or nothing focused: form handling */
			if ((iFocusedItemID %1000) == 0)
			{
				this.ZA_UI_Api_Key_Form_Handler();
			} else if(!(iFocusedItemID>0))
			{
				this.ZA_UI_Api_Key_Form_Handler();
			} 
			else
				this.ZA_UI_Api_Key_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);
			
		}
		// Runs after either branch; bAskNotToRepaint suppresses just this one repaint and is then
		// cleared.
		if (!this.bRepaintQueued && !this.bShowingTextBox)
		{
			if (!this.bAskNotToRepaint)
			{
				this.ZA_UI_Api_Repaint();
			} else
			{
				this.bAskNotToRepaint = false;
			}
		}
	}
	
	/**
	 * Basic form management: default FIRE behaviour.
	 */
	private void ZA_UI_Api_Key_Form_FIRE_DefaultHandler()
	{
		// Slot 19 is the FIRE parameter slot that the form handler also uses.
		ZA_UI_Api_Action_NULL(ProsciuttoForm.ivectActualFormItems, 0, 19);
	}
	
	/**
	 * Basic form management: moves the focus to the nearest focusable element upwards.
	 */
	private void ZA_UI_Api_Key_Form_UP_OR_LEFT_DefaultHandler(final int iActionAttributeIdx,
		final int iActionAttributeParamIdx)
		{
		int retCode = 0;
		
		// Direction 1 here and 2 in the DOWN/RIGHT handler go to both the search and the focus
		// setter; focus stays put when nothing focusable is found.
		retCode = ZA_UI_Api_Form_FindNearestFocusableNeighbor(ProsciuttoForm.ivectActualFormItems, 0, 1);
		if (bFocusSearchState_FocusableElementFound)
		{
			ZA_UI_Api_Form_SetFocusProperlyUponSearchState(1);
		} else
		{
			retCode = -1;
		}
	}
	
	/**
	 * Basic form management: default LEFT behaviour.
	 */
	private void ZA_UI_Api_Key_Form_LEFT_DefaultHandler()
	{
		// LEFT shares the upward search; 25/26 are the LEFT action slots used by the form handler.
		ZA_UI_Api_Key_Form_UP_OR_LEFT_DefaultHandler(25, 26);
	}
	
	/**
	 * Basic form management: default UP behaviour.
	 */
	private void ZA_UI_Api_Key_Form_UP_DefaultHandler()
	{
		ZA_UI_Api_Key_Form_UP_OR_LEFT_DefaultHandler(21, 22);
	}
	
	/**
	 * Basic form management: default RIGHT behaviour.
	 */
	private void ZA_UI_Api_Key_Form_RIGHT_DefaultHandler()
	{
		// RIGHT shares the downward search with DOWN.
		ZA_UI_Api_Key_Form_DOWN_OR_RIGHT_DefaultHandler(27, 28);
	}
	
	/**
	 * Basic form management: default DOWN behaviour.
	 */
	private void ZA_UI_Api_Key_Form_DOWN_DefaultHandler()
	{
		ZA_UI_Api_Key_Form_DOWN_OR_RIGHT_DefaultHandler(23, 24);
	}
	
	/**
	 * Basic form management: moves the focus to the nearest focusable element downwards.
	 */
	private void ZA_UI_Api_Key_Form_DOWN_OR_RIGHT_DefaultHandler(final int iActionAttributeIdx,
		final int iActionAttributeParamIdx)
		{
		int retCode = 0;
		
		retCode = ZA_UI_Api_Form_FindNearestFocusableNeighbor(ProsciuttoForm.ivectActualFormItems, 0, 2);
		if (bFocusSearchState_FocusableElementFound)
		{
			ZA_UI_Api_Form_SetFocusProperlyUponSearchState(2);
		} else
		{
			retCode = -1;
		}
	}
	
	/**
	 * runActionExecute gets the key first, with the focused ID. If it does not handle the key, the
	 * key picks an action/parameter slot pair: UP 21/22, DOWN 23/24, LEFT 25/26, RIGHT 27/28, FIRE
	 * 18/19. For other keys both stay 0, so slot 0 is what gets compared with 100.
	 */
	private void ZA_UI_Api_Key_Form_Handler() throws Exception
	{
		boolean bHandled = false;
		
		int iActionIdx = 0;
		int iActionParamIdx = 0;
		
		bHandled = runActionExecute(iFocusedItemID, iKeyAction, ProsciuttoForm.ivectActualFormItems, 0, false);
		if (!bHandled)
		{
			switch (iKeyAction)
			{
				case javax.microedition.lcdui.Canvas.UP:
					iActionIdx = 21;
					iActionParamIdx = 22;
					break;
				case javax.microedition.lcdui.Canvas.LEFT:
					iActionIdx = 25;
					iActionParamIdx = 26;
					break;
				case javax.microedition.lcdui.Canvas.RIGHT:
					iActionIdx = 27;
					iActionParamIdx = 28;
					break;
				case javax.microedition.lcdui.Canvas.DOWN:
					iActionIdx = 23;
					iActionParamIdx = 24;
					break;
				case javax.microedition.lcdui.Canvas.FIRE:
					iActionIdx = 18;
					iActionParamIdx = 19;
					break;
			}
			
			/* action 100: use the built-in default handler for the key */
			if (ProsciuttoForm.ivectActualFormItems[iActionIdx] == 100)
			{
				// Only the five navigation and fire keys have built-in defaults.
				switch (iKeyAction)
				{
					case javax.microedition.lcdui.Canvas.UP:
						ZA_UI_Api_Key_Form_UP_DefaultHandler();
						break;
					case javax.microedition.lcdui.Canvas.LEFT:
						ZA_UI_Api_Key_Form_LEFT_DefaultHandler();
						break;
					case javax.microedition.lcdui.Canvas.RIGHT:
						ZA_UI_Api_Key_Form_RIGHT_DefaultHandler();
						break;
					case javax.microedition.lcdui.Canvas.DOWN:
						ZA_UI_Api_Key_Form_DOWN_DefaultHandler();
						break;
					case javax.microedition.lcdui.Canvas.FIRE:
						ZA_UI_Api_Key_Form_FIRE_DefaultHandler();
						break;
				}
			} else
			{
				// Any other slot value runs the configured action, passing the key and 901.
				ZA_UI_Api_ActionHandler(ProsciuttoForm.ivectActualFormItems, 0, iActionIdx, iActionParamIdx, iKeyAction,
					901);
			}
		}
	}
	
	/**
	 * Records the trigger element's type and UID, then reads the target ID from its parameter slot
	 * and truncates it to a multiple of 1000; for example 2345 becomes 2000.
	 */
	private void ZA_UI_Api_Action_Goto(final int[] ivectFormElementsDefinition,
		final int iStartOfElementDefinitionIdx, final int iActionParamIdx) throws Exception
	{
		int iFormID = 0;
		
		/* *** ACTIONS SPECIFIC PARAMETERS GETTING SECTION */
		this.iActualTriggerElementUID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 1];
		this.iActualTriggerElementType = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 0];
		iFormID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx];
		/* form ids are multiples of 1000 */
		iFormID /= 1000;
		iFormID *= 1000;
		
		this.ZA_UI_Api_GenericAction_Goto(iFormID);
	}
	
	/**
	 * Looks for the goto message that brought the current form up. If its slot 5 is 901 or 902,
	 * the goback target is slot 4 truncated to a multiple of 1000, and the message is deleted when
	 * that equals the target. A 907 message is always deleted. A fresh message naming the origin
	 * is then queued for the target before the switch. Example: form 3000 reached from 1000, going
	 * to 1000, drops the old message.
	 */
	public void ZA_UI_Api_GenericAction_Goto(final int iFormID) throws Exception
	{
		/* look for the pending goto message of the current form to keep the goback chain */
		int iMsgIndex = -1;
		iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(this.actualFormID,
			901, -1, -1, -1, "7",
			1, 1, iMsgIndex, false, true);
		if (iMsgIndex > -1)
		{
			if ((ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 901) ||
				(ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 902))
			{
				this.backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
				this.backForm /= 1000;
				this.backForm *= 1000;
				if (this.backForm == iFormID)
				{
					ObjectMessenger.markMessageForDeletion(iMsgIndex);
				}
			}
			else if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 907)
			{
				ObjectMessenger.markMessageForDeletion(iMsgIndex);
			}
		} else
		{
			// With no message found, the current form becomes the goback target.
			this.backForm = this.actualFormID;
		}
		
		// A template-triggered goto names the current form as origin instead of the trigger
		// element.
		if (bFocusOnTemplate)
		{
			ObjectMessenger.addMessageToInbox(iFormID, 901,
				this.actualFormID, 901,
				-1, "7",
				1, 1);
			
		} else
		{
			ObjectMessenger.addMessageToInbox(iFormID, 901,
				this.iActualTriggerElementUID, this.iActualTriggerElementType,
				-1,
				"7",
				1, 1);
		}
		
		gotoForm(iFormID);
	}
	
	/**
	 * Same lookup as ZA_UI_Api_GenericAction_Goto but keyed on the UID of
	 * ivectActualElDefForEventAction; no origin message is queued and backForm is unchanged when
	 * nothing is found.
	 */
	public void ZA_UI_Api_GenericAction_Goto_Absolute(final int iFormID) throws Exception
	{
		/* look for the pending goto message of the trigger element */
		int iMsgIndex = -1;
		iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(this.ivectActualElDefForEventAction[1],
			901, -1, -1, -1, "7",
			1, 1, iMsgIndex, false, true);
		if (iMsgIndex > -1)
		{
			if ((ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 901) ||
				(ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 902))
			{
				this.backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
				this.backForm /= 1000;
				this.backForm *= 1000;
				if (this.backForm == iFormID)
				{
					ObjectMessenger.markMessageForDeletion(iMsgIndex);
				}
			}
			else if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == 907)
			{
				ObjectMessenger.markMessageForDeletion(iMsgIndex);
			}
		}
		this.gotoForm(iFormID);
	}
	
	/**
	 * Same extraction and truncation as ZA_UI_Api_Action_Goto, ending in the absolute variant.
	 */
	private void ZA_UI_Api_Action_Goto_Absolute(final int[] ivectFormElementsDefinition,
		final int iStartOfElementDefinitionIdx, final int iActionParamIdx) throws Exception
	{
		int iFormID = 0;
		
		/* *** ACTIONS SPECIFIC PARAMETERS GETTING SECTION */
		this.iActualTriggerElementUID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 1];
		this.iActualTriggerElementType = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 0];
		iFormID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx];
		/* form ids are multiples of 1000 */
		iFormID /= 1000;
		iFormID *= 1000;
		
		ZA_UI_Api_GenericAction_Goto_Absolute(iFormID);
	}
	
	/**
	 * Acts only above page 0. It records the page, decrements it, mirrors it into form slot 3,
	 * resets focus, marks the form dirty, sets bRepaintQueued so other handlers hold back,
	 * advances the draw state machine and repaints. On page 0 it runs the NULL action with no
	 * array.
	 */
	private void ZA_UI_Api_Action_PageUp(final int[] ivectFormElementsDefinition,
		final int iStartOfElementDefinitionIdx, final int iActionParamIdx) throws Exception
	{
		if (this.actualPage > 0)// bounds
		{
			this.previousPage = this.actualPage;
			this.actualPage--;
			ProsciuttoForm.ivectActualFormItems[3] = this.actualPage;
			internal_reset_focuses(ivectFormElementsDefinition, iStartOfElementDefinitionIdx);
			this.bFormIsAllDrawn = false;
			this.bRepaintQueued = true;
			this.draw_machine_state_after_action();
			
			// Repaints directly, since the queued flag only holds back the other handlers.
			this.ZA_UI_Api_Repaint();
		} else
		{
			this.ZA_UI_Api_Action_NULL(null, 0, 0);
		}
	}
	
	/**
	 * When slot 0 of the array holds 901, template focus is cleared and the given element is
	 * stored as the previous form focus. Otherwise form focus is cleared and it is stored as the
	 * previous template focus. iFocusedItemID and the focus index on the other side are not
	 * touched.
	 */
	private static void internal_reset_focuses(final int[] ivectFormElementsDefinition, final int iStartOfElementDefinitionIdx)
	{
		if (ivectFormElementsDefinition[0] == 901)
		{
			iFocusedItemStartOfAttributesOnTemplate = -1;
			iPreviousFocusedItemStartOfAttributesOnTemplate = -1;
			iPreviousFocusedItemStartOfAttributes = iStartOfElementDefinitionIdx;
			bPreviousFocusOnTemplate = false;
			iPreviousFocusedItemID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 1];
		} else
		{
			iFocusedItemStartOfAttributes = -1;
			iPreviousFocusedItemStartOfAttributes = -1;
			iPreviousFocusedItemStartOfAttributesOnTemplate = iStartOfElementDefinitionIdx;
			bPreviousFocusOnTemplate = true;
			iPreviousFocusedItemID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 1];
		}
	}
}
