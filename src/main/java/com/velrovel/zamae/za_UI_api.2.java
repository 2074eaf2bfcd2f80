/*
 * Holds the capacity limits and shared runtime state of an abstract GameCanvas-based UI engine,
 * and builds its storage in two steps. za_UI_api_Initialize turns the requested capacities into
 * the K_ZA_UI_* fields, using defaults for non-positive values, and resets the form and focus
 * state. za_UI_api_alloc_safe then creates and clears the form, template, timer, font,
 * image-array, colour, scrollbar, soft-key and message tables at those sizes, and does this only
 * once per instance. Allocation writes into fields of proshTimer, proshImageArray, proshColorDef,
 * proshScrollbar, proshUserMsg and proshSoftkey, so those must be assigned first. The class also
 * formats the current date and time, quits through the MIDlet, and tracks a screen orientation.
 */
package com.velrovel.zamae;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Subclasses must set iScreenHeight before allocation, because the end of the usable space is
 * derived from it. They must also set midlet before exitZAMAE is called.
 */
public abstract class za_UI_api
	extends
		GameCanvas
	implements
		ObjectMessenger_callbacks
	{

	/**
	 * Maximum number of Prosciutto Forms
	 */
	public int K_ZA_UI_MAX_FORM_QTY					= 10;
	
	/**
	 * Maximum number of Prosciutto Buttons per Form
	 */
	public int K_ZA_UI_MAX_BUTTON_PER_FORM_QTY		= 60;
	
	/**
	 * Maximum number of Prosciutto Templates
	 */
	public int K_ZA_UI_MAX_TEMPLATE_QTY			= K_ZA_UI_MAX_FORM_QTY;
	
	/**
	 * Maximum number of Prosciutto Buttons per Template
	 */
	public int K_ZA_UI_MAX_BUTTON_PER_TPL_QTY		= 8;
	
	/**
	 * Maximum number of Prosciutto Timers
	 */
	public int K_ZA_UI_MAX_TIMER_QTY				= 8;
	
	/**
	 * Maximum number of Prosciutto Fonts
	 */
	public int K_ZA_UI_MAX_FONT_QTY					= 8;
	
	/**
	 * Maximum number of Prosciutto ImageArrays
	 */
	public int K_ZA_UI_MAX_IMAGEARRAY_QTY			= 8;
	
	/**
	 * Maximum number of Prosciutto Images per ImageArray
	 */
	public int K_ZA_UI_MAX_IMG_PER_IMAGEARRAY_QTY	= 8;
	
	/**
	 * Maximum number of Prosciutto Messages per Message Inbox
	 */
	public int K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY	= 300;
	
	/**
	 * Maximum number of ColorDefs
	 */
	public int K_ZA_UI_MAX_COLORDEFS_QTY			= 100;
	
	/**
	 * Max number of definable scrollbars
	 */
	public int K_ZA_UI_MAX_SCROLLBARDEFS_QTY		= K_ZA_UI_MAX_FORM_QTY;
	
	/**
	 * Max number of definable SoftKeyMappers
	 */
	public int K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY	= 50;
	
	/**
	 * Max number of Forms whose completed attribute set should be stored in RAM.
	 */
	public int K_ZA_UI_ATTR_FORMS_CACHE_LIMIT		= K_ZA_UI_MAX_FORM_QTY;
	
	/**
	 * Current form to be drawn and used.
	 */
	protected int	actualForm;
	
	/**
	 * Current page shown on the current form (actualForm)
	 */
	protected int	actualPage;
	
	/**
	 * Instance for the ProsciuttoTimer class
	 */
	protected ProsciuttoTimer proshTimer;
	
	/**
	 * Instance for the ProsciuttoColorDef class
	 */
	protected ProsciuttoColorDef proshColorDef;
	
	/**
	 * Instance for the ProsciuttoScrollbar class
	 */
	protected ProsciuttoScrollbar proshScrollbar;
	
	/**
	 * Instance for the ProsciuttoImageArray class
	 */
	protected ProsciuttoImageArray proshImageArray;
	
	/**
	 * Instance for the ProsciuttoSoftkeyMapper class
	 */
	protected ProsciuttoSoftkeyMapper proshSoftkey;
	
	/**
	 * Instance for the ProsciuttoUserMessage class
	 */
	protected ProsciuttoUserMessage proshUserMsg;
	
	/**
	 * Controls whether the `za_UI_api_alloc` function was already called or not.
	 */
	private boolean bAllocationDone = false;
	
	/**
	 * Controls whether memory copies of the form and template arrays are kept for orientation changes.
	 */
	protected boolean bUseMemCacheForOrientationChanges = false;
	
	// ##################################################################################################################
	// ##################################################################################################################
	// CODE FOR THE QUEUE HANDLER EXECUTION ENGINE
	// ##################################################################################################################
	// ##################################################################################################################

	/**
	 * Timer: Instance of the main timer mechanism for the Engine.
	 */
	protected Timer timerVFX;
	
	/**
	 * Timertask: Instance of the control mechanism for the Engine's main Timer instance.
	 */
	protected VFXTTask ttaskUIApiVFX;
	
	/**
	 * This block defines the queue management system for the engine.
	 */
	protected int[] ivectTasksToDoInQueue;
	/**
	 * Reset to 0 when allocation creates the 20-slot ivectTasksToDoInQueue.
	 */
	protected int iLastElementInQueue;
	
	/**
	 * Engine's allocation of the UI API main running thread.
	 */
	private Thread threadEngine;
	
	/**
	 * Control var.
	 */
	public	boolean bThreadEngineIsRunning;
	
	/**
	 * Whether a visual effect is currently in progress.
	 */
	protected boolean bDoingVisualFX;
	
	/**
	 * Whether an animation queue is currently in progress.
	 */
	protected boolean bAnimationQueueInProgress;
	
	/**
	 * Whether the initialisation process has finished.
	 */
	public boolean bFinishedInitialisation;
	
	/**
	 * Item id to put the focus on, -1 when none.
	 */
	protected int iItemIdToFocusOn;
	
	/**
	 * Height of the screen.
	 */
	protected int iScreenHeight;
	
	// ##################################################################################################################
	
	/**
	 * VAR: y coordinate in screen of the start of the drawing space for any content to be shown on the Canvas.
	 */
	private int	iYStartOfUsableSpace;
	
	/**
	 * VAR: y coordinate in screen of the end of the drawing space for any content to be shown in the Canvas.
	 */
	private int	iYEndOfUsableSpace;
	
	/**
	 * VAR: Indicates whether all internal Prosciutto Forms in the runtime were finally built.
	 */
	protected boolean bFormIsAllDrawn;
	
	/**
	 * VAR: Used to define the height to be used as step increase when scrolling.
	 */
	protected int iElementHeight;
	
	/**
	 * VAR: Current screen orientation in degrees - 0, 90, 180 or 270
	 */
	private int iOrientation = 0;
	
	/**
	 * Set to a new empty String by za_UI_api_Initialize and null before that call.
	 */
	private String strEmptyText;
	
	/**
	 * Static, so every instance of every subclass shares one value. Both za_UI_api_Initialize and
	 * za_UI_api_alloc reset it to -1.
	 */
	private static int	iFocusedItemStartOfAttributes;
	private static int	iFocusedItemStartOfAttributesOnTemplate;
	
	/**
	 * Also static and reset to -1 in both setup methods, together with the current-focus pair
	 * above.
	 */
	private static int	iPreviousFocusedItemStartOfAttributes;
	private static int	iPreviousFocusedItemStartOfAttributesOnTemplate;
	
	/**
	 * VAR: Indicates whether the initialisation process should assign the default first focused item to some available element found in the active ProsciuttoForm.
	 */
	private boolean bSetDefaultFocus;
	
	// list of elements to fetch
	protected int[] ivectElementsToFetch;
	
	// dynamic list of items to avoid deletion
	protected int[] ivectAvoidDeletionOfTheseElements;
	/**
	 * Restarts at 0 whenever allocation creates a new 100-slot ivectAvoidDeletionOfTheseElements.
	 */
	protected int iLastAvoidIdx;
	
	/**
	 * Null until allocation. Each allocation replaces both buffers with empty ones, which drops
	 * any earlier session or cookie text.
	 */
	protected StringBuffer strSession;
	protected StringBuffer strCookie;
	
	/**
	 * Must be assigned before exitZAMAE runs, or notifyDestroyed is called on null and throws a
	 * NullPointerException.
	 */
	protected MIDlet midlet;
	
	/**
	 * ##################################################################################################################
	 * INITIALISATION and DESTRUCTION code
	 * ##################################################################################################################
	 */
	
	/**
	 * Defines the capacities used later when allocating the UI structures.
	 * Values that are not positive fall back to the defaults.
	 */
	public void za_UI_api_Initialize(
										int a_iMaxForms
										, int a_iMaxButtonsPerForm
										, int a_iMaxTemplates
										, int a_iMaxButtonsPerTpl
										, int a_iMaxTimers
										, int a_iMaxFonts
										, int a_iMaxImageArrays
										, int a_iMaxImagesPerImgArray
										, int a_iMaxMessagesPerMsgInbox
										, int a_iMaxColorDefs
										)
	{
		//	This block sets up the arrays' dimension values before any allocation of all required structures can be done.
		if(a_iMaxForms > 0)
		{
			// A positive form count also sets the scrollbar-definition limit and halves into the
			// attribute cache limit by integer division, so 7 forms give a cache limit of 3.
			K_ZA_UI_MAX_FORM_QTY = a_iMaxForms;
			K_ZA_UI_MAX_SCROLLBARDEFS_QTY = a_iMaxForms;
			K_ZA_UI_ATTR_FORMS_CACHE_LIMIT = K_ZA_UI_MAX_FORM_QTY / 2;
		}
		else
		{
			// The default path restores 10 forms and a cache limit of 5.
			// K_ZA_UI_MAX_SCROLLBARDEFS_QTY keeps whatever value it already had.
			K_ZA_UI_MAX_FORM_QTY = 10;
			K_ZA_UI_ATTR_FORMS_CACHE_LIMIT = K_ZA_UI_MAX_FORM_QTY / 2;
		}
		
		if(a_iMaxButtonsPerForm > 0)
		{
			K_ZA_UI_MAX_BUTTON_PER_FORM_QTY = a_iMaxButtonsPerForm;
		}
		else
		{
			K_ZA_UI_MAX_BUTTON_PER_FORM_QTY = 60;
		}
		
		// The template fallback copies K_ZA_UI_MAX_FORM_QTY, so the form count must be resolved
		// above before this step. With 4 requested forms and 0 templates, there are 4 templates.
		if(a_iMaxTemplates > 0)
		{
			K_ZA_UI_MAX_TEMPLATE_QTY = a_iMaxTemplates;
		}
		else
		{
			K_ZA_UI_MAX_TEMPLATE_QTY = K_ZA_UI_MAX_FORM_QTY;
		}
		
		if(a_iMaxButtonsPerTpl > 0)
		{
			K_ZA_UI_MAX_BUTTON_PER_TPL_QTY = a_iMaxButtonsPerTpl;
		}
		else
		{
			K_ZA_UI_MAX_BUTTON_PER_TPL_QTY = 8;
		}
		
		if(a_iMaxTimers > 0)
		{
			K_ZA_UI_MAX_TIMER_QTY = a_iMaxTimers;
		}
		else
		{
			K_ZA_UI_MAX_TIMER_QTY = 8;
		}
		
		if(a_iMaxFonts > 0)
		{
			K_ZA_UI_MAX_FONT_QTY = a_iMaxFonts;
		}
		else
		{
			K_ZA_UI_MAX_FONT_QTY = 8;
		}
		
		if(a_iMaxImageArrays > 0)
		{
			K_ZA_UI_MAX_IMAGEARRAY_QTY = a_iMaxImageArrays;
		}
		else
		{
			K_ZA_UI_MAX_IMAGEARRAY_QTY = 8;
		}
		
		if(a_iMaxImagesPerImgArray > 0)
		{
			K_ZA_UI_MAX_IMG_PER_IMAGEARRAY_QTY = a_iMaxImagesPerImgArray;
		}
		else
		{
			K_ZA_UI_MAX_IMG_PER_IMAGEARRAY_QTY = 8;
		}
		
		// The fallback here is 200 messages, while the field starts at 300. So 300 applies only if
		// this method is never called.
		if(a_iMaxMessagesPerMsgInbox > 0)
		{
			K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY = a_iMaxMessagesPerMsgInbox;
		}
		else
		{
			K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY = 200;
		}
		
		if(a_iMaxColorDefs > 0)
		{
			K_ZA_UI_MAX_COLORDEFS_QTY = a_iMaxColorDefs;
		}
		else
		{
			K_ZA_UI_MAX_COLORDEFS_QTY = 100;
		}
		
		ProsciuttoFont.ZA_UI_Api_GetDefaultFont();
		this.strEmptyText = new String();
		// Set to -1 so that no form index is current until one is chosen. actualPage starts at
		// page 0.
		this.actualForm = -1;
		this.actualPage	= 0;
		this.iElementHeight	= 0;
		bSetDefaultFocus = false;
		this.bFormIsAllDrawn = false;
		iFocusedItemStartOfAttributes 				= -1;
		iFocusedItemStartOfAttributesOnTemplate 	= -1;
		iPreviousFocusedItemStartOfAttributes 		= -1;
		iPreviousFocusedItemStartOfAttributesOnTemplate = -1;
		this.iItemIdToFocusOn	= -1;
	}
	
	/**
	 * Allocates all structures, unless that was already done.
	 */
	public void za_UI_api_alloc_safe()
	{
		// This guard makes repeated calls do nothing. The flag is set only on the last line of
		// za_UI_api_alloc, so an allocation that throws partway leaves it false and the next call
		// starts over.
		if(this.bAllocationDone == false)
		{
			// The current K_ZA_UI_* values are passed as arguments. Without a prior
			// za_UI_api_Initialize call, the field initialisers apply: 10 forms, 60 buttons per
			// form, 8 per template and 300 messages.
			za_UI_api_alloc(
									K_ZA_UI_MAX_FORM_QTY
									, K_ZA_UI_MAX_BUTTON_PER_FORM_QTY
									, K_ZA_UI_MAX_TEMPLATE_QTY
									, K_ZA_UI_MAX_BUTTON_PER_TPL_QTY
									, K_ZA_UI_MAX_TIMER_QTY
									, K_ZA_UI_MAX_FONT_QTY
									, K_ZA_UI_MAX_IMAGEARRAY_QTY
									, K_ZA_UI_MAX_IMG_PER_IMAGEARRAY_QTY
									, K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY
									, K_ZA_UI_MAX_COLORDEFS_QTY
									);
		}
	}
	
	/**
	 * Allocates and resets all arrays used by the engine.
	 */
	private void za_UI_api_alloc(
									int a_iMaxForms
									, int a_iMaxButtonsPerForm
									, int a_iMaxTemplates
									, int a_iMaxButtonsPerTpl
									, int a_iMaxTimers
									, int a_iMaxFonts
									, int a_iMaxImageArrays
									, int a_iMaxImagesPerImgArray
									, int a_iMaxMessagesPerMsgInbox
									, int a_iMaxColorDefs
									)
	{
		//	This group initialises important default values for the API to run.
		this.actualForm = -1;
		// These repeat the resets in za_UI_api_Initialize, so allocation alone still gives the
		// same starting state. It also clears bFinishedInitialisation.
		this.actualPage	= 0;
		this.iElementHeight	= 0;
		bSetDefaultFocus = false;
		this.bFormIsAllDrawn = false;
		iFocusedItemStartOfAttributes = -1;
		iFocusedItemStartOfAttributesOnTemplate = -1;
		iPreviousFocusedItemStartOfAttributes 			= -1;
		iPreviousFocusedItemStartOfAttributesOnTemplate = -1;
		this.iItemIdToFocusOn	= -1;
		this.bFinishedInitialisation = false;
		
		// The usable space starts at y 0 and ends at iScreenHeight. If iScreenHeight is still 0 at
		// this point, the end is 0 as well.
		this.iYStartOfUsableSpace = 0;
		this.iYEndOfUsableSpace = iScreenHeight - iYStartOfUsableSpace;
		
		// These are only initial Vector capacities: one per timer slot and 100 for fetched image
		// objects. The Vectors can still grow past them.
		proshTimer.vectTimerObjectItems = new Vector(a_iMaxTimers);
		proshImageArray.vectImageObjectsFetched = new Vector(100);
		
		
		//	This group reserves the arrays of the different elements that will then be used during the execution:
		ProsciuttoForm.ivectForms 		= new int[a_iMaxForms][34 + a_iMaxButtonsPerForm * 40];
		// Each form row is a flat int record with 34 fixed slots plus 40 per button, so 60 buttons
		// give 34 + 2400 = 2434 ints per form. The orientation cache copy has the same shape and
		// exists only if bUseMemCacheForOrientationChanges is true before this runs.
		if(this.bUseMemCacheForOrientationChanges)
		{
			ProsciuttoForm.Memcache_ivectForms 		= new int[a_iMaxForms][34 + a_iMaxButtonsPerForm * 40];
		}
		
		// Template rows have 40 ints per button and no fixed slots, so 8 buttons give 320 ints per
		// template. The cache copy follows the same flag as for forms.
		ProsciuttoTemplate.ivectTemplates = new int[a_iMaxTemplates][40 * a_iMaxButtonsPerTpl];
		if(this.bUseMemCacheForOrientationChanges)
		{
			ProsciuttoTemplate.Memcache_ivectTemplates = new int[a_iMaxTemplates][40 * a_iMaxButtonsPerTpl];
		}
		
		// Each timer row holds 10 ints and each font row 3, one row per allowed timer or font.
		proshTimer.ivectTimers 	= new int[a_iMaxTimers][10];
		ProsciuttoFont.ivectFonts 	= new int[a_iMaxFonts][3];
		
		// Each image array holds 10 ints per image, so 8 images per array give a row of 80 ints.
		proshImageArray.ivectImageArrays = new int[a_iMaxImageArrays][10 * a_iMaxImagesPerImgArray];
		
		
		// ##################################################################################################################
		//	This group is not part of the internal structure, but very important for the handling of the app's logic.
		
		//	String storage
		AppString.allocate(
			a_iMaxForms * a_iMaxButtonsPerForm
			+ a_iMaxTemplates * a_iMaxButtonsPerTpl
			+ a_iMaxFonts
			+ a_iMaxImageArrays*2
			+ 50
			);
		
		// TemporalView receives the size of one form record, equal to a single ivectForms row. The
		// string pool sized just above gets one slot per form button and per template button, one
		// per font, two per image array and 50 spare, which is 754 slots with default limits.
		TemporalView.allocate(34 + a_iMaxButtonsPerForm * 40);
		
		//	Message inbox
		ObjectMessenger.allocate( a_iMaxMessagesPerMsgInbox );
		// This list always has 200 entries, whatever the capacities passed in.
		ivectElementsToFetch = new int[200];                              
		
		//	Some internal workings of the text wrapper:
		ProsciuttoButton.ivectWrapperLines = new int[ProsciuttoButton.K_ZA_UI_MAX_WRAPPERLINES];
		// From here several tables ignore the method's parameters. The wrapper arrays use
		// ProsciuttoButton constants, user-message definitions are always 50 by 5, and scrollbars
		// take K_ZA_UI_MAX_SCROLLBARDEFS_QTY rows of 11. Soft-key mappers take
		// K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY rows of 3, a value za_UI_api_Initialize never
		// changes.
		ProsciuttoButton.ivectWrapperButtons = new int[ProsciuttoButton.K_ZA_UI_MAX_WRAPPERBUTTONS];
		
		//	Color definitions for elements
		proshColorDef.ivectColorDefs = new int[a_iMaxColorDefs][17];
		
		//	Scrollbar definitions for elements
		proshScrollbar.ivectScrollbarDefs = new int[K_ZA_UI_MAX_SCROLLBARDEFS_QTY][11];
		
		//	User Messages definitions
		proshUserMsg.ivectUserMessageDefs = new int[50][5];
		  
		//	SoftKeyMapper definitions for elements
		proshSoftkey.ivectSoftKeyMappers = new int[K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY][3];
		
		
		// ##################################################################################################################
		//	This group allocates vital structures for the internal work of the API.
		
		//	List of elements that must not be deleted
		ivectAvoidDeletionOfTheseElements = new int[100];
		// The protected-element list is passed through reinitialiseArray like the other tables,
		// and its counter starts from the first slot.
		reinitialiseArray(ivectAvoidDeletionOfTheseElements);
		iLastAvoidIdx=0;
		
		this.strSession = new StringBuffer();
		this.strCookie = new StringBuffer();
		
		
		// ##################################################################################################################
		// ##################################################################################################################
		// ##################################################################################################################
		//	This group initialises the arrays' particular elements:
		
		reinitialiseArrays(ProsciuttoForm.ivectForms, true);
		// cache
		if(this.bUseMemCacheForOrientationChanges)
		{
			// This is guarded by the same flag as the cache allocation, so reinitialiseArrays is
			// never given a cache table that was not created.
			reinitialiseArrays(ProsciuttoForm.Memcache_ivectForms, true);
		}
		
		reinitialiseArrays(ProsciuttoFont.ivectFonts , true);
		
		reinitialiseArrays(ProsciuttoTemplate.ivectTemplates, true);
		// cache
		if(this.bUseMemCacheForOrientationChanges)
		{
			reinitialiseArrays(ProsciuttoTemplate.Memcache_ivectTemplates, true);
		}
						  
		reinitialiseArrays(proshTimer.ivectTimers , true);
		reinitialiseArrays(proshImageArray.ivectImageArrays , true);
		
		//  Handling of new messaging scheme:
		ObjectMessenger.reset();
		
		reinitialiseArrays(proshColorDef.ivectColorDefs, true);
		reinitialiseArrays(proshScrollbar.ivectScrollbarDefs, true);
		reinitialiseArrays(proshUserMsg.ivectUserMessageDefs, true);
		reinitialiseArrays(proshSoftkey.ivectSoftKeyMappers, true);
		
		reinitialiseArray(ivectElementsToFetch);
		reinitialiseArray(ProsciuttoButton.ivectWrapperLines);
		reinitialiseArray(ProsciuttoButton.ivectWrapperButtons);
		
		ProsciuttoButton.resetWrapperHashTable();
		

		// ##################################################################################################################
		// ##################################################################################################################
		// ##################################################################################################################
		//	This group defines the last element index for the several arrays being used:
		ProsciuttoForm.iLastFormIdx = 0;
		// The last-index counters for forms, templates, timers, image arrays, fonts and soft keys
		// restart at 0, matching the newly created tables.
		ProsciuttoTemplate.iLastTemplateIdx = 0;
		proshTimer.iLastTimerIdx = 0;
		proshImageArray.iLastImageArrayIdx = 0;
		
		ProsciuttoFont.iLastFontIdx = 0;
		proshSoftkey.iLastSoftkeyIdx = 0;
		
		// ##################################################################################################################
		// ##################################################################################################################
		// ##################################################################################################################
		//	This group defines the last element index for the several attributes arrays being used:
		TemporalView.reset();
		
		// The attribute counters restart separately from the element counters above, after
		// TemporalView has been reset. The text-wrapper counters restart with them.
		ProsciuttoForm.iLastFormAttrsIdx = 0;
		ProsciuttoTemplate.iLastTemplateAttrsIdx = 0;
		proshTimer.iLastTimerAttrsIdx = 0;
		proshImageArray.iLastImageArrayAttrsIdx = 0;
		
		ProsciuttoFont.iLastFontAttrsIdx = 0;
		proshSoftkey.iLastSoftkeyAttrsIdx = 0;
		ProsciuttoButton.iLastWrapperButtonIdx	= 0;
		ProsciuttoButton.iLastWrapperLinesIdx	= 0;
		

		// ##################################################################################################################
		// ##################################################################################################################
		// ##################################################################################################################
		//	This group resets the structures that perform the UI operations:
		
		timerVFX = null;
		// Both references are cleared, so the engine begins this allocation with no timer or timer
		// task attached.
		ttaskUIApiVFX = null;
		//	Code for the queue management system initialisation.
		iLastElementInQueue = 0;
		// The task queue is a fixed 20-slot array, and its fill counter starts at 0.
		ivectTasksToDoInQueue = new int[20];
		// No engine thread exists after allocation, and the running, visual-effect and animation
		// flags all start false.
		threadEngine = null;
		bThreadEngineIsRunning = false;
		bDoingVisualFX	= false;
		bAnimationQueueInProgress = false;
		
		// This flag is set last, so it is true only if every step above completed.
		bAllocationDone = true;
	}
	
	/**
	 * Current date and/or time as text.
	 * Option 0: "dd/mm/yyyy"; 1: "hh:mm:ss"; 2: both, joined by " - "; 3: "hh:mm:ss.mmm".
	 * Any other option gives an empty String.
	 */
	private String getDate(int iOption)
	{
		String resultadoFecha = "";
		
		// Get current date
		Date today = new Date(System.currentTimeMillis());
		// Calendar.getInstance uses the default time zone, so every field read below is local
		// time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		
		// Options 0, 1 and 3 build their text piece by piece with zero padding. Option 2 calls
		// this method twice, and each call takes its own clock reading.
		if(iOption == 0)
		{
			// Day
			String auxStr;
			// Single-digit values get a leading zero, so day 5 becomes 05.
			int _dia = cal.get(Calendar.DAY_OF_MONTH);
			if (_dia < 10)
			{
				auxStr = "0" + Integer.toString(_dia);
			}
			else
			{
				auxStr = Integer.toString(_dia);
			}
			resultadoFecha += auxStr + "/";
		
			// Month
			int _mes = cal.get(Calendar.MONTH) + 1;
			// Calendar.MONTH counts from 0, and the +1 on the line above moves January to 1, which
			// is then padded to 01.
			if (_mes < 10)
			{
				auxStr = "0" + Integer.toString(_mes);
			}
			else
			{
				auxStr = Integer.toString(_mes);
			}
			resultadoFecha += auxStr + "/";
	
			// Year
			int _ano = cal.get(Calendar.YEAR);
			// Only years below 10 are padded, so a four-digit year passes through unchanged.
			if (_ano < 10)
			{
				auxStr = "0" + Integer.toString(_ano);
			}
			else
			{
				auxStr = Integer.toString(_ano);
			}
			resultadoFecha += auxStr;
		}
		else if(iOption == 1)
		{
			// Hours
			String auxStr;
			// HOUR_OF_DAY gives 0 to 23, so the time is in 24-hour form. Hour 9, minute 5 and
			// second 7 become 09:05:07.
			int _horas = cal.get(Calendar.HOUR_OF_DAY);
			if (_horas < 10)
			{
				auxStr = "0" + Integer.toString(_horas);
			}
			else
			{
				auxStr = Integer.toString(_horas);
			}
			resultadoFecha += auxStr + ":";
		
			// Minutes
			int _minutos = cal.get(Calendar.MINUTE);
			if (_minutos < 10)
			{
				auxStr = "0" + Integer.toString(_minutos);
			}
			else
			{
				auxStr = Integer.toString(_minutos);
			}
			resultadoFecha += auxStr + ":";
	
			// Seconds
			int _segundos = cal.get(Calendar.SECOND);
			if (_segundos < 10)
			{
				auxStr = "0" + Integer.toString(_segundos);
			}
			else
			{
				auxStr = Integer.toString(_segundos);
			}
			resultadoFecha += auxStr;
		}
		else if(iOption == 2) //= JUST CALL BOTH
		{
			// Day
			resultadoFecha += getDate(0);
			
			//-Spacer:
			resultadoFecha += " - ";
			
			//-Next for hour:
			resultadoFecha += getDate(1);
		}
		else if(iOption == 3) // Returns up to millisec
		{
			// Hours
			String auxStr;
			// These are the same hour, minute and second steps as option 1, but a dot replaces the
			// end of the text and milliseconds are appended.
			int _horas = cal.get(Calendar.HOUR_OF_DAY);
			if (_horas < 10)
			{
				auxStr = "0" + Integer.toString(_horas);
			}
			else
			{
				auxStr = Integer.toString(_horas);
			}
			resultadoFecha += auxStr + ":";
		
			// Minutes
			int _minutos = cal.get(Calendar.MINUTE);
			if (_minutos < 10)
			{
				auxStr = "0" + Integer.toString(_minutos);
			}
			else
			{
				auxStr = Integer.toString(_minutos);
			}
			resultadoFecha += auxStr + ":";
	
			// Seconds
			int _segundos = cal.get(Calendar.SECOND);
			if (_segundos < 10)
			{
				auxStr = "0" + Integer.toString(_segundos);
			}
			else
			{
				auxStr = Integer.toString(_segundos);
			}
			resultadoFecha += auxStr + ".";
			
			// Milliseconds
			int _millis = cal.get(Calendar.MILLISECOND);
			// Milliseconds are padded to three digits, so 7 becomes 007 and 45 becomes 045.
			if (_millis < 10)
			{
				auxStr = "00" + Integer.toString(_millis);
			}
			else if (_millis < 100)
			{
				auxStr = "0" + Integer.toString(_millis);
			}
			else
			{
				auxStr = Integer.toString(_millis);
			}
			resultadoFecha += auxStr;
		}
		// Any option other than 0 to 3 falls through every branch and returns the empty initial
		// value.
		return 	resultadoFecha;
	}
	
	/**
	 * Method used to quit ZAMAE
	 */
	public void exitZAMAE()
	{
		scrollEnd(true);
		// In MIDP, notifyDestroyed tells the platform that the MIDlet has entered the destroyed
		// state, and it does not call destroyApp.
		this.midlet.notifyDestroyed();
	}
	
	/**
	 * Rotates the orientation by 90 degrees, wrapping back to 0 after 270.
	 */
	public void switchOrientation()
	{
		// Values cycle 0, 90, 180, 270 and back to 0. The field starts at 0 and setOrientation
		// accepts only these four values, so iOrientation always stays in that set.
		if(this.iOrientation == 270)
		{
			this.iOrientation = 0;
		}
		else
		{
			this.iOrientation += 90;
		}
	}
	
	/**
	 * Sets the orientation; other values than the ones below are ignored.
	 * @param a_iOrientation => New orientation of the screen: 0, 90, 180 or 270.
	 */
	public void setOrientation(int a_iOrientation)
	{
		// Any other value, such as 45 or -90, leaves the current orientation unchanged without any
		// error.
		if(a_iOrientation == 0
		|| a_iOrientation == 90
		|| a_iOrientation == 180
		|| a_iOrientation == 270
		)
		{
			this.iOrientation = a_iOrientation;
		}
	}
}
