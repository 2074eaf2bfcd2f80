/*
 * Runs a canvas-based form UI whose work is driven by a small queue of integer task codes,
 * executed in order on one background thread. Callers append codes through
 * ZA_UI_Api_ThreadQ_AddThreadToThreadQ. ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler then
 * starts a thread that waits for bFinishedInitialisation and hands each code to visual effects,
 * timer swaps, form or element fetching, scrolling or repainting, clearing each slot as it goes.
 * Once a UI error is raised, later tasks only service a queued repaint. Helpers read attribute
 * values from the flat int arrays of form and template items and repaint all or part of the
 * canvas.
 */
package com.velrovel.zamae;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
	/**
	 * Image array size limit: when the last image array index reaches 8 and no slot is empty, the
	 * form fetch task reinitialises the arrays before fetching.
	 */
	public int K_ZA_UI_MAX_IMAGEARRAY_QTY = 8;
	protected ProsciuttoImageArray proshImageArray;
	protected ProsciuttoUserMessage proshUserMsg;
	protected String strInternalUserMessage_Exception = "Exception";
	protected String strInternalUserMessage_PressFire = "Press any key to continue, ";
	protected String strInternalUserMessage_9ToExit = "9 to exit.";
	protected String strInternalUserMessage_ElemNotFound = "Element not found";
	protected String strInternalUserMessage_TouchAny = "Touch anywhere to continue, ";
	protected String strInternalUserMessage_RedToExit = "red key to exit.";
	
	//THREAD ENGINE AND TASK QUEUE
	protected int[] ivectTasksToDoInQueue;
	/**
	 * Index of the next slot to write; the engine's finally block resets it to 0, so each run
	 * refills the queue from the start.
	 */
	protected int iLastElementInQueue;
	private Thread threadEngine;
	/**
	 * Set on the caller's thread before the engine starts, and cleared when the engine thread
	 * ends, whether normally or by exception.
	 */
	public boolean bThreadEngineIsRunning;
	private boolean bRepaintQueued;
	/**
	 * Raised while a show or hide effect is running; cleared here only when the handler reports
	 * that no effect was handled.
	 */
	protected boolean bActualFormOnShowVisualFXExecuting;
	protected boolean bActualFormOnHideVisualFXExecuting;
	protected boolean bAnimationQueueInProgress;
	
	public boolean bFinishedInitialisation;
	protected boolean bFetchingElement;
	protected boolean bDoAllFetchActionsOnXML;
	protected boolean bJustFetchedNewFormOrChangedOrientation;
	/**
	 * Index of the form definition to open, -1 for none; the element fetch task sets it from
	 * iFetchedElementDefinitionIndex after a successful search.
	 */
	protected int iFormToGoTo;
	/**
	 * Element ID passed to the XML model search, as opposed to iFormToGoTo, which is a definition
	 * index.
	 */
	protected int iFormIDToGoTo;
	private int iLoopFaker;
	/**
	 * Item to focus after a form fetch; when not -1 it is written to slot 20 of
	 * ProsciuttoForm.ivectActualFormItems.
	 */
	protected int iItemIdToFocusOn;
	/**
	 * Passed unchanged as the motion argument to every button visual effect call.
	 */
	protected int iMotion;
	protected boolean bFormIsAllDrawn;
	
	private int iFocusedElementXStart;
	private int iFocusedElementYStart;
	private int iFocusedElementHeight;
	private int iFocusedElementWidth;

	/**
	 * Static, so focus offsets are shared by every instance; each one is a start offset into the
	 * flat item array that holds its attributes.
	 */
	private static int iFocusedItemStartOfAttributes;
	private static int iFocusedItemStartOfAttributesOnTemplate;
	protected static boolean bFocusOnTemplate;

	/**
	 * Offsets of the item that had focus before; tasks 10 and 11 use them to hide that item's
	 * effect.
	 */
	private static int iPreviousFocusedItemStartOfAttributes;
	private static int iPreviousFocusedItemStartOfAttributesOnTemplate;
	
	/**
	 * Together these two flags choose which search branch task 13 takes.
	 */
	private boolean bSearchOnMobile = true;
	private boolean bSearchOnServer = true;

	/**
	 * While true, queued tasks other than a pending repaint are skipped; the AtLeastOnce variant
	 * is not cleared anywhere in this code.
	 */
	protected boolean bErrorRaisedToUI = false;
	protected boolean bErrorRaisedToUIAtLeastOnce = false;
	protected int iFetchedElementDefinitionIndex = -1;

	//Waits until the thread engine is done, then appends a task to the queue
	private synchronized void ZA_UI_Api_ThreadQ_AddThreadToThreadQ(int a_iTaskToPerform)
	{
		ZA_UI_Api_ThreadQ_WaitUntilDone();

		if(a_iTaskToPerform != 0)
		{
			// A zero task leaves the slot untouched but still advances the index; no bounds check
			// is made against the array length.
			ivectTasksToDoInQueue[iLastElementInQueue] = a_iTaskToPerform;
		}
		++iLastElementInQueue;
	}

	private void ZA_UI_Api_Int_ThreadQ_CleanQueue()
	{
		// Assumes the queue array holds at least 20 slots, the same count the engine loop walks.
		for(int i = 0; i < 20; i++)
		{
			ivectTasksToDoInQueue[i] = 0;
		}
	}

	private synchronized void ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler()
	{
		ZA_UI_Api_ThreadQ_WaitUntilDone();

		if(!bThreadEngineIsRunning)
		{
			// Each call creates a new engine thread only when none is running, so one engine
			// drains the whole queue per start.
			threadEngine = new Thread(new Runnable()
			{
				public void run()
				{
					int iTaskIdx = 0;
					int retCode = 0;

					// Busy-spins with no sleep until initialisation ends; the fetch catch block
					// forces the flag true so a later run cannot spin forever.
					while(!bFinishedInitialisation)
					{
						//Do absolutely nothing until finished initialisation!
						++iLoopFaker;
					}

					try
					{
						for(int i = 0; i < 20; i++)
						{
							iTaskIdx = ivectTasksToDoInQueue[i];

							//If we reached end of queue, leave!
							if(iTaskIdx == 0)
							{
								return;
							}

							if(!bErrorRaisedToUI)
							{
								if(iTaskIdx == 5) //HASH 5 IS HIDE FORM FX
								{
									// Inside the anonymous Runnable, this is the Runnable object,
									// so these blocks lock it rather than the canvas that the
									// synchronized methods lock.
									synchronized (this)
									{
										boolean bFXHandled = false;

										// The first wait lets an earlier effect finish. When an
										// effect is handled, the second wait keeps the slot from
										// being cleared while it still runs.
										ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();

										bActualFormOnHideVisualFXExecuting = true;
										// Mode 2 hides and mode 1 shows, as the matching show task
										// 8 and item tasks 11 and 12 use them.
										bFXHandled = ZA_UI_Api_VisualFX_Paint_Form_Handler(ProsciuttoForm.ivectActualFormItems, 2);

										//If no visual FX were handled, it can be assumed nothing happens
										if(!bFXHandled)
										{
											bActualFormOnHideVisualFXExecuting = false;
										}
										else
										{
											ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();
										}
									}
								}

								else if(iTaskIdx == 6) //HASH 6 IS SWAP TIMERS
								{
									synchronized (this)
									{
										//Edit timers off
										ZA_UI_Api_Paint_Form_StopTimers(ProsciuttoForm.ivectActualFormItems, 1);

										//Parse timers on
										ZA_UI_Api_Paint_Form_StartTimers(ProsciuttoForm.ivectActualFormItems, 2);
									}
								}

								else if(iTaskIdx == 7) //HASH 7 IS FETCH FORM
								{
									synchronized (this)
									{
										ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();

										if(iFormToGoTo > -1)
										{
											//If the image array is full, reinitialise it before retrieving elements
											if((proshImageArray.iLastImageArrayIdx >= K_ZA_UI_MAX_IMAGEARRAY_QTY) &&
													!proshImageArray.checkImageArrayHasEmptySlots())
											{
												// The false argument is passed through unchanged;
												// for example, with iLastImageArrayIdx at 8 and no
												// empty slot, the arrays are reinitialised before
												// any element is fetched.
												reinitialiseArrays(proshImageArray.ivectImageArrays, false);
											}

											//Fetch all the elements of the form so that we can move on to the next step
											bDoAllFetchActionsOnXML = true;
											retCode = ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched(iFormToGoTo, false);
											bDoAllFetchActionsOnXML = false;

											if(retCode > 0)
											{
												// Heights are recomputed only when the fetch
												// returned a positive code; 0 or negative skips the
												// step.
												ZA_UI_Api_Action_RethinkHeights(iFormToGoTo);
											}

											//Build the image array to be used from what's inside
											//the template and elements to be drawn
											ProsciuttoForm.prepareImagesToBeUsedInThisForm(iFormToGoTo, false);

											setForm(iFormToGoTo);
											initForm();

											if(iItemIdToFocusOn > -1)
											{
												// Written after initForm, so it replaces whatever
												// initForm left in slot 20.
												ProsciuttoForm.ivectActualFormItems[20] = iItemIdToFocusOn;
											}

											ZA_UI_Api_Paint_Form_StartTimers(ProsciuttoForm.ivectActualFormItems, 1);
										}
									}
								}

								else if(iTaskIdx == 8) //HASH 8 IS SHOW FORM FX
								{
									synchronized (this)
									{
										boolean bFXHandled = false;

										ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();

										bActualFormOnShowVisualFXExecuting = true;
										bFXHandled = ZA_UI_Api_VisualFX_Paint_Form_Handler(ProsciuttoForm.ivectActualFormItems, 1);

										//If no visual FX were handled, it can be assumed nothing happens
										if(!bFXHandled)
										{
											bActualFormOnShowVisualFXExecuting = false;
										}
										else
										{
											ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();
										}
									}
								}

								else if(iTaskIdx == 9) //HASH 9 IS JUST REPAINT
								{
									synchronized (this)
									{
										ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();
										// Marks the form as not fully drawn before the state
										// machine runs, so the following paint covers the whole
										// form.
										bFormIsAllDrawn = false;
										draw_machine_state_after_action();
										ZA_UI_Api_Repaint();
										bRepaintQueued = false;
									}
								}

								else if(iTaskIdx == 10) //HASH 10 IS HIDE PREVIOUS BUTTON
								{
									synchronized (this)
									{
										boolean bFXHandled = false;

										ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();

										bActualFormOnHideVisualFXExecuting = true;
										// Uses the template item array and the template offset,
										// unlike task 11, which uses the form array.
										bFXHandled = ZA_UI_Api_VisualFX_Paint_Button_Handler(ProsciuttoTemplate.ivectActualTemplateItems, iPreviousFocusedItemStartOfAttributesOnTemplate, 2, iMotion);

										//If no visual FX were handled, it can be assumed nothing happens
										if(!bFXHandled)
										{
											bActualFormOnHideVisualFXExecuting = false;
										}
										else
										{
											ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();
										}
									}
								}

								else if(iTaskIdx == 11) //HASH 11 IS HIDE PREVIOUS ITEM
								{
									synchronized (this)
									{
										boolean bFXHandled = false;

										ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();

										bActualFormOnHideVisualFXExecuting = true;
										bFXHandled = ZA_UI_Api_VisualFX_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iPreviousFocusedItemStartOfAttributes, 2, iMotion);

										//If no visual FX were handled, it can be assumed nothing happens
										if(!bFXHandled)
										{
											bActualFormOnHideVisualFXExecuting = false;
										}
										else
										{
											ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();
										}
									}
								}

								else if(iTaskIdx == 12) //HASH 12 IS SHOW CURRENT ITEM
								{
									synchronized (this)
									{
										boolean bFXHandled = false;

										ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();

										bActualFormOnHideVisualFXExecuting = true;
										// Shows the current item with mode 1, at the offset of the
										// item that now has focus.
										bFXHandled = ZA_UI_Api_VisualFX_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes, 1, iMotion);

										//If no visual FX were handled, it can be assumed nothing happens
										if(!bFXHandled)
										{
											bActualFormOnHideVisualFXExecuting = false;
										}
										else
										{
											ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone();
										}
									}
								}

								else if(iTaskIdx == 13 || iTaskIdx == 20) //HASH 13 IS FETCH ELEMENT, HASH 20 FETCHES THE ELEMENTS OF THE FORM TO GO TO
								{
									synchronized (this)
									{
										//Mark that an element is being fetched
										bFetchingElement = true;

										try
										{
											ZA_UI_Api_Status_RestartCompleteness();

											if(iTaskIdx == 13)
											{
												// Reset first, so a failed search leaves no stale
												// target and the completeness step below is skipped.
												iFormToGoTo = -1;
												if(bSearchOnMobile && bSearchOnServer)
												{
													//FIND THE ELEMENT IN HIERARCHY AND RETURN ITS INDEX
													//TO CONTINUE ONLY IF IT DIDN'T FAIL
													retCode = XmlHandler.xmlModelSearchForThisElement(901, iFormIDToGoTo);
													if(retCode >= 0)
													{
														//Mark it in queue
														iFormToGoTo = iFetchedElementDefinitionIndex;
													}
													else
													{
														//Raise error dialog using UserMessage (non-modal)
														bErrorRaisedToUI = true;
														bErrorRaisedToUIAtLeastOnce = true;

														// The continue and exit hints depend on
														// hasPointerEvents: touch devices get the touch and
														// red key text, others the key and 9 text.
														ZA_UI_Api_Status_SetWarning(strInternalUserMessage_ElemNotFound, hasPointerEvents() ?  strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire, hasPointerEvents() ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit);
													}
												}
												else if(bSearchOnMobile && !bSearchOnServer)
												{
													//Don't search on server at all
													retCode = XmlHandler.xmlModelSearchForThisElement(901, iFormIDToGoTo);
													if(retCode >= 0)
													{
														//Mark it in queue
														iFormToGoTo = iFetchedElementDefinitionIndex;
													}
													else
													{
														bErrorRaisedToUI = true;
														bErrorRaisedToUIAtLeastOnce = true;

														ZA_UI_Api_Status_SetWarning(strInternalUserMessage_ElemNotFound, hasPointerEvents() ?  strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire, hasPointerEvents() ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit);
													}
												}
												else if(!bSearchOnMobile && bSearchOnServer)
												{
													//Searching only on the server is not handled: report the element as not found
													bErrorRaisedToUI = true;
													bErrorRaisedToUIAtLeastOnce = true;

													ZA_UI_Api_Status_SetWarning(strInternalUserMessage_ElemNotFound, hasPointerEvents() ?  strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire, hasPointerEvents() ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit);
												}

												if(retCode >= 0)
												{
													ZA_UI_Api_Action_RethinkHeights(-1);
												}
											}
											else if(iTaskIdx == 20)
											{
												// Fetches the elements of whatever iFormToGoTo holds
												// at this moment, usually as set by an earlier task
												// 13.
												retCode = ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched(iFormToGoTo, false);
											}

											if(iFormToGoTo > -1)
											{
												// With one step set and one step advanced,
												// completeness reads 1 of 1, shown just before the
												// user message.
												ZA_UI_Api_Status_RestartCompleteness();
												ZA_UI_Api_Status_SetCompletenessSteps(1);
												ZA_UI_Api_Status_AdvanceOneCompletenessStep();
												ZA_UI_Api_Status_SetStatusShowUserMessage(proshUserMsg.iElementTypeForMessageBeingShown, proshUserMsg.iElementUIDForMessageBeingShown);
											}

											System.gc();
										}
										catch(final Exception ex)
										{
											bErrorRaisedToUI = true;
											bErrorRaisedToUIAtLeastOnce = true;
											bAnimationQueueInProgress = false;
											// Forcing initialisation done lets the next engine
											// thread pass its spin-wait after a failed fetch.
											bFinishedInitialisation = true;
											System.err.println("EXCEPTION RAISED en FETCHER: " + ex);
											ex.printStackTrace();

											ZA_UI_Api_Status_SetWarning(strInternalUserMessage_Exception, hasPointerEvents() ?  strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire, hasPointerEvents() ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit);
										}
										finally
										{
											if(!bErrorRaisedToUI)
											{
												ObjectMessenger.removeMessagesMarkedForDeletionFromInbox();
												ZA_UI_Api_Status_SetStatusShowUserMessage(proshUserMsg.iElementTypeForMessageBeingShown, proshUserMsg.iElementUIDForMessageBeingShown);
											}

											// Set on every outcome, so the next draw treats the
											// form as newly fetched even after an error.
											bJustFetchedNewFormOrChangedOrientation = true;
											bFetchingElement = false;
											System.gc();
										}
									}
								}
								else if(iTaskIdx == 17) //HASH 17 IS START SCROLL
								{
									synchronized(this)
									{
										scrollStart();
									}
								}
								else if(iTaskIdx == 18) //HASH 18 IS END SCROLL
								{
									synchronized(this)
									{
										scrollEnd(false);
									}
								}
							}
							//ERROR ON THE UI: only repaint if one is queued, do nothing else
							else if(bRepaintQueued)
							{
								ZA_UI_Api_Repaint();
								bRepaintQueued = false;
							}

							ivectTasksToDoInQueue[i] = 0;
						}
						return;
					}
					catch (Exception ex)
					{
						bThreadEngineIsRunning = false;
						// An exception outside the fetch handler ends any scroll with true, and
						// the engine thread then stops.
						scrollEnd(true);
						ex.printStackTrace();
						return;
					}
					finally
					{
						//Prepare for next call
						iLastElementInQueue = 0;

						bThreadEngineIsRunning = false;
						bAnimationQueueInProgress = false;
					}
				}
			});

			bThreadEngineIsRunning = true;
			threadEngine.start();
		}
	}
	//END, QUEUE AND ANIMATION INFRASTRUCTURE

	private int ZA_UI_Api_GetElementTypeOrUIDFromStringArray(String a_strFormattedAttrStringArray, int iAttrIndex)
	{
		int i = 0;
		int iVal = -1;

		// StringDefs holds split results in shared static state, so this split and read must not
		// interleave with other splits.
		Integer iMediayzer = new Integer(0);

		StringDefs.split(a_strFormattedAttrStringArray, "&.");

		if(StringDefs.vectAttrs.size() > 0)
		{
			// Example: if the split yields tokens 3 and 17, index 1 returns 17. elementAt and
			// parseInt throw on a bad index or a non-numeric token, and reinitialiseSelf is then
			// skipped.
			iVal = Integer.parseInt(StringDefs.vectAttrs.elementAt(iAttrIndex).toString());
		}

		// Cleared after reading, so the next split does not see these tokens.
		StringDefs.reinitialiseSelf();

		return iVal;
	}

	private boolean bElementHasAttribute(int[] ivectFormElementsDefinition, int iStartOfElementDefinition, int iIdxOfAttribute, boolean bCheckStrings)
	{
		boolean bHasAttribute = false;

		//An attribute is set when its value is not negative and, if strings are checked, its string exists
		if(ivectFormElementsDefinition[iStartOfElementDefinition + iIdxOfAttribute] > -1)
		{
			if(bCheckStrings)
			{
				if(AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinition + iIdxOfAttribute]) != null)
				{
					bHasAttribute = true;
				}
			}
			else
			{
				bHasAttribute = true;
			}
		}

		return bHasAttribute;
	}

	public synchronized void ZA_UI_Api_RequestRedraw(boolean a_bForceRedraw)
	{
		// Forcing sets both flags before the state machine runs, as task 9 does with
		// bFormIsAllDrawn.
		if(a_bForceRedraw)
		{
			bFormIsAllDrawn = false;
			bJustFetchedNewFormOrChangedOrientation = true;
		}

		draw_machine_state_after_action();
		ZA_UI_Api_Repaint();
	}

	/**
	 * serviceRepaints blocks until paint returns, so when called from the engine thread, as tasks
	 * 9 and the error branch do, the queue waits for the frame.
	 */
	public void ZA_UI_Api_Repaint()
	{
		//Queue a repaint of the whole canvas
		repaint();

		//Then force the queued repaint to be serviced now
		serviceRepaints();
	}

	public void ZA_UI_Api_RepaintFocusedElement()
	{
		// Uses the stored rectangle of the focused element, so it must be kept current when focus
		// moves.
		ZA_UI_Api_RepaintThisScreenPortion(iFocusedElementXStart, iFocusedElementYStart, iFocusedElementWidth, iFocusedElementHeight);
	}

	private void ZA_UI_Api_RepaintThisScreenPortion(int iXStart, int iYStart, int iWidth, int iHeight)
	{
		// Only this rectangle is invalidated, and it is painted at once.
		repaint(iXStart, iYStart, iWidth, iHeight);
		serviceRepaints();
	}

	public void ZA_UI_Api_Paint_Button_Background_Image_Refresher()
	{
		// Attributes 21 and 22 are passed as the indexes of the item's background image
		// attributes.
		if(bFocusOnTemplate)
		{
			if(iFocusedItemStartOfAttributesOnTemplate >= 0)
			{
				ZA_UI_Api_Paint_Button_Background_Image_Handler(ProsciuttoTemplate.ivectActualTemplateItems, iFocusedItemStartOfAttributesOnTemplate, 21, 22);
			}
		}
		else
		{
			// The template branch accepts an offset of 0, but this branch needs a value above 0.
			if(iFocusedItemStartOfAttributes > 0)
			{
				ZA_UI_Api_Paint_Button_Background_Image_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes, 21, 22);
			}
		}
	}
}
