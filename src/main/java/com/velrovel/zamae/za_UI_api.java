/*
 * An abstract full-screen MIDP game canvas that holds the shared state of a form-based UI engine.
 * That state covers limits and codes, screen and form geometry, focus, scrolling, fetch progress,
 * error flags and localisable status strings. The constructor takes a memory snapshot, then
 * initialises the static helper modules with this instance. Next it builds the per-instance
 * helpers that also receive this instance, and finally subscribes the canvas to a fixed set of
 * ObjectMessenger message codes. Subclasses supply action execution, navigation setup and the
 * paint hooks around drawing, and a private TimerTask calls back into scrollTaskExecution with
 * bUsingTimer set to true.
 */
package com.velrovel.zamae;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Extends GameCanvas for drawing and key handling, and implements ObjectMessenger_callbacks so the
 * constructor can register the instance as a listener.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{

	//Scrolling timer's task
	private static class ScrollTask extends TimerTask { private final za_UI_api vApp; private ScrollTask(za_UI_api vApp) { this.vApp = vApp; } public void run(){ vApp.scrollTaskExecution(/*bUsingTimer=*/true); } }

	//Buttons
	public int K_ZA_UI_MAX_FORM_QTY=10;
	/**
	 * Instance fields, not static constants, so a subclass can change these limits per instance;
	 * the static final ones further down cannot be changed.
	 */
	public int K_ZA_UI_MAX_BUTTON_PER_FORM_QTY=60;
	/**
	 * Derived values are copied once, in declaration order, while the object is built. With the
	 * default form limit of 10 this becomes 10, and later changes to K_ZA_UI_MAX_FORM_QTY do not
	 * reach it.
	 */
	public int K_ZA_UI_MAX_TEMPLATE_QTY=K_ZA_UI_MAX_FORM_QTY;
	public int K_ZA_UI_MAX_BUTTON_PER_TPL_QTY=8;
	
	//Timers
	public int K_ZA_UI_MAX_TIMER_QTY=8;
	
	//Objects
	public int K_ZA_UI_MAX_FONT_QTY=8;
	public int K_ZA_UI_MAX_IMAGEARRAY_QTY=8;
	public int K_ZA_UI_MAX_IMG_PER_IMAGEARRAY_QTY=8;
	public int K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY=300;
	public int K_ZA_UI_MAX_COLORDEFS_QTY=100;
	/**
	 * Also copies the form limit at construction, so there is one scrollbar definition slot per
	 * form (10 by default).
	 */
	public int K_ZA_UI_MAX_SCROLLBARDEFS_QTY=K_ZA_UI_MAX_FORM_QTY;
	public static final int K_ZA_UI_MAX_USERMESSAGEDEFS_QTY=50;
	public int K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY=50;
	public static final int K_ZA_UI_MAX_AVOID_DELETE_QTY=50;
	public static final int K_ZA_UI_MAX_ELEMENTS_TO_FETCH_AT_ONCE_QTY=100;
	//threads
	public static final int K_ZA_UI_ATTR_THREAD_LIMIT=20;
	
	/**
	 * Copies the form limit when the object is built, so by default as many forms can be cached as
	 * can exist (10).
	 */
	public int K_ZA_UI_ATTR_FORMS_CACHE_LIMIT=K_ZA_UI_MAX_FORM_QTY;

	public static final int K_ZA_UI_TOP_MARGIN_DEFAULT=0;
	public static final int K_ZA_UI_BOTTOM_MARGIN_DEFAULT=0;
	public static final int K_ZA_UI_LEFT_MARGIN_DEFAULT=0;
	public static final int K_ZA_UI_RIGHT_MARGIN_DEFAULT=0;
	/**
	 * The only non-zero margin default in this group; every top, bottom, left and right margin
	 * default is 0.
	 */
	public static final int K_ZA_UI_BORDER_THICKNESS_MARGIN_DEFAULT=6;
	public static final int K_ZA_UI_RIGHT_MARGIN_CORRECTOR=0;
	public static final int K_ZA_UI_BRIGHTNESS_OFFSET_DEFAULT=50;
	public static final int K_ZA_UI_SPACE_BETWEEN_ITEMS_VERT_LAYOUT_DEFAULT=2;
	
	//Motions
	public static final int K_ZA_UI_MOTION_UP=1;
	/**
	 * Motion codes run from 1 to 5, and 0 means no motion, so a zeroed int reads as no movement.
	 */
	public static final int K_ZA_UI_MOTION_DOWN=2;
	public static final int K_ZA_UI_MOTION_LEFT=3;
	public static final int K_ZA_UI_MOTION_RIGHT=4;
	public static final int K_ZA_UI_MOTION_FIRE=5;
	public static final int K_ZA_UI_MOTION_NONE=0;
	public int K_ZA_UI_SCROLL_OFFSET=10;
	
	/**
	 * The prefix exists in string and int form, and the two must stay equal if either is changed.
	 */
	public static final String K_ZA_UI_VIEWPORT_UID_PREFIX="99";
	public static final int K_ZA_UI_VIEWPORT_UID_PREFIX_INT=99;
	public static final int K_ZA_UI_VIEWPORT_UID_DIV_INT=10000;
	
	/**
	 * Each of these codes is kept as an int and as a string with the same digits, so code that
	 * matches either form agrees.
	 */
	public static final int K_ZA_UI_ZAJAGURL_INT=800;
	public static final String K_ZA_UI_ZAJAGURL="800";
  public static final int K_ZA_UI_DEFAULTFORM_INT=600;
  public static final String K_ZA_UI_DEFAULTFORM="600";
	public static final int K_ZA_UI_SERVERMESSAGE_INT=500;
	public static final String K_ZA_UI_SERVERMESSAGE="500";
  public static final int K_ZA_UI_ALARMTIME_INT=400;
  public static final String K_ZA_UI_ALARMTIME="400";
	/**
	 * Each visual effect has an int code and a string code with the same digit.
	 */
	public static final int K_ZA_UI_ATTR_VISUALFX_ONFOCUS=1;
	public static final int K_ZA_UI_ATTR_VISUALFX_OFFFOCUS=2;
	public static final String K_ZA_UI_ATTR_VISUALFX_FADEOUT="1";
	public static final String K_ZA_UI_ATTR_VISUALFX_FADEIN="2";
	public static final String K_ZA_UI_ATTR_VISUALFX_MOVESMOOTH="3";
	public static final String K_ZA_UI_ATTR_VISUALFX_NONE="0";
	/**
	 * Fade-out reuses the on-focus value (1) and fade-in reuses the off-focus value (2), so
	 * changing either focus constant also changes the matching effect code and its string no
	 * longer agrees.
	 */
	public static final int K_ZA_UI_ATTR_VISUALFX_FADEOUT_INT=K_ZA_UI_ATTR_VISUALFX_ONFOCUS;
	public static final int K_ZA_UI_ATTR_VISUALFX_FADEIN_INT=K_ZA_UI_ATTR_VISUALFX_OFFFOCUS;
	public static final int K_ZA_UI_ATTR_VISUALFX_MOVESMOOTH_INT=3;
	public static final int K_ZA_UI_ATTR_VISUALFX_NONE_INT=0;
	
	//threads
	public static final int K_ZA_UI_ATTR_THREAD_RUNNING=1;
	public static final int K_ZA_UI_ATTR_THREAD_PAUSED=2;
	public static final int K_ZA_UI_ATTR_THREAD_DEAD=3;
	public static final int K_ZA_UI_ATTR_THREAD_NULL=0;

	/**
	 * Task codes are not consecutive (5 to 13, 17, 18, 20, 30), so they work as labels and not as
	 * array indexes.
	 */
	public static final int K_ZA_UI_ATTR_TASK_FORM_OFFFOCUS=5;
	public static final int K_ZA_UI_ATTR_TASK_FORM_STOPSTARTTIMERS=6;
	public static final int K_ZA_UI_ATTR_TASK_FORM_SETNEWFORM=7;
	public static final int K_ZA_UI_ATTR_TASK_FORM_ONFOCUS=8;
	public static final int K_ZA_UI_ATTR_TASK_FORM_REPAINT=9;
	public static final int K_ZA_UI_ATTR_TASK_TEMPLATE_OFFFOCUS=10;
	public static final int K_ZA_UI_ATTR_TASK_BUTTON_OFFFOCUS=11;
	public static final int K_ZA_UI_ATTR_TASK_BUTTON_ONFOCUS=12;
	public static final int K_ZA_UI_ATTR_TASK_FETCHER=13;
	public static final int K_ZA_UI_ATTR_TASK_FETCHER_INNER_ELEMS=20;
	public static final int K_ZA_UI_ATTR_TASK_SCROLL_ON=17;
	public static final int K_ZA_UI_ATTR_TASK_SCROLL_OFF=18;
	public static final int K_ZA_UI_ATTR_TASK_LOCATION_GET=30;
	
	//Game action codes
	public static final int K_ZA_UI_KEY_GAME_UP  = Canvas.UP;
	public static final int K_ZA_UI_KEY_GAME_DOWN  = Canvas.DOWN;
	public static final int K_ZA_UI_KEY_GAME_LEFT  = Canvas.LEFT;
	public static final int K_ZA_UI_KEY_GAME_RIGHT  = Canvas.RIGHT;
	public static final int K_ZA_UI_KEY_GAME_FIRE = Canvas.FIRE;
	
	/**
	 * The MIDP Display this canvas is shown on.
	 */
	public Display pantalla;
	protected int backForm;

	protected int actualForm;
	protected int previousForm;

	/**
	 * Form IDs kept apart from the form indexes above; the current ID also has a second safety
	 * copy.
	 */
	protected int previousFormID, actualFormID, actualFormIDSafety;
	protected int actualPage, previousPage;

	/**
	 * Per-instance helpers built in the constructor, each given this canvas.
	 */
	protected ProsciuttoTimer proshTimer;
	protected ProsciuttoColorDef proshColorDef;
	protected ProsciuttoScrollbar proshScrollbar;
	protected ProsciuttoImageArray proshImageArray;
	protected ProsciuttoSoftkeyMapper proshSoftkey;
	protected ProsciuttoUserMessage proshUserMsg;

/**
 * Subclasses set this while setNavigationDefinition runs.
 */
protected boolean bInSetNavigationDefinition=false;
	private boolean bAllocationDone=false;
	protected boolean bUseMemCacheForOrientationChanges=false;
	private boolean bSizeChangedQueued=false;
	protected String onerrorAction = null;
	protected String onerrorParam = null;
	protected int defaultLanguage = 0;
	/**
	 * Name of the default language that the message strings below are written in.
	 */
	protected String strDefaultLanguage="english";
  
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Connecting="Connecting...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Initializing="Connecting...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Loading="Loading...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Disconnected="Disconnected!";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Compressing="Compressing...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Decompressing="Inflating...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Encrypting="Encrypting...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Decrypting="Decrypting...";
	protected String strInternalUserMessage_Exception="Exception";
	/**
	 * Written to be joined with the exit text that follows, which is why it ends in a comma and a
	 * space.
	 */
	protected String strInternalUserMessage_PressFire="Press any key to continue, ";
	protected String strInternalUserMessage_9ToExit="9 to exit.";
	protected String strInternalUserMessage_CommError="Communication error: ";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_ElemCorrupt="Element corrupt";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_NotEnoughSpace="Not enough space";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_EmptyElement="Empty element";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_ElemUnknown="Element unknown";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_ErrImage="Error in image load";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_ElemNotFound="Element not found";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Error="Error";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Finished="Finished";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_ClickSeeMore="Click to read more";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_ReadingGPS="Reading GPS...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Downloading="Downloading...";
	/**
	 * The touch version of the prompt pair; it also ends in a comma so the red-key text can follow
	 * it.
	 */
	protected String strInternalUserMessage_TouchAny="Touch anywhere to continue, ";
	protected String strInternalUserMessage_RedToExit="red key to exit.";
	
	/**VFX*/
	protected Timer timerVFX;
	/**
	 * Runs the ScrollTask instances, which reach scrollTaskExecution on the timer's own thread.
	 */
	protected java.util.Timer timerScroll;
	/**
	 * Holds the current scroll task.
	 */
	private ScrollTask scrollTask;
	protected VFXTTask ttaskUIApiVFX;
	/**
	 * Press coordinates start at 0, while the drag coordinates start at -1, which no real screen
	 * position takes, to mark that no drag has happened yet.
	 */
	private int ixPointerPressed=0;
	private int iyPointerPressed=0;
	private int ixPointerDragged=-1;
	private int iyPointerDragged=-1;
	/**
	 * True between a pointer press and its release.
	 */
	private boolean bFingerDown=false;
	/**
	 * Array of pending task codes from the task constants above, with iLastElementInQueue marking
	 * where it ends.
	 */
	protected int[] ivectTasksToDoInQueue;
	protected int iLastElementInQueue;
	
	/**Threads*/
	private Thread threadEngine;
	/**
	 * Public so other classes can see whether the engine thread is active.
	 */
	public boolean bThreadEngineIsRunning;
	private Thread threadLoaderThread;
	private Thread threadPointerReleased;

	/**
	 * Where the most recent pointer release happened.
	 */
	private int g_x_released;
	private int g_y_released;
	
	private boolean bRepaintQueued;
	protected boolean bShowingTextBox;
	protected boolean bAskNotToRepaint=false;
	protected boolean bDoingVisualFX;
	protected boolean bActualFormOnShowVisualFXExecuting;
	protected boolean bActualFormOnHideVisualFXExecuting;
	protected boolean bAnimationQueueInProgress;
	public boolean bFinishedInitialisation;
	protected boolean bInFetcherLoop;
	protected boolean bFetchingElement;
	protected boolean bFetchingElementXML;
	
	protected boolean bDoAllFetchActionsOnXML;
	
	/**
	 * Absolute resource path, starting with a slash, for the model XML.
	 */
	private String mdl_file="/model.xml";
	
	/**Some runtime flags*/
	protected boolean bJustFetchedNewFormOrChangedOrientation;
	protected boolean bFocusChanged;
	protected boolean bReloadingImages;
	protected int iFormToGoTo;
	protected int iFormIDToGoTo;
	protected boolean bImageFetched;
	private int iLoopFaker;
  protected int iItemIdToFocusOn;
	protected int iMotion;
	protected int iScreenHeight;
	protected int iScreenWidth;
	protected boolean bInFullScreenMode;
	protected String strScreenHeight;
	protected String strScreenWidth;
	private boolean bScreenDefSet;
	private int iLoadingXPos;
	private int iLoadingYPos;
	private int iLoadingHeight;
	private int iLoadingWidth;
	protected boolean bOpenURLExitsApp;
	
	/**
	 * Starts true, so painting starts in the normal mode.
	 */
	private boolean bOnNormalPaint=true;
	
	protected int iActualFormHeight;
	protected int iActualFormWidth;
	protected int iActualFormWidthWithScrollbar;
	
	protected int iActualFormXCoord, iActualFormYCoord;
	protected int iActualViewportXCoord, iActualViewportYCoord;
	
	/**
	 * Layout spacing and the vertical band of the screen that forms can use.
	 */
	private int iSpaceBetweenElementsForVerticalLayout;
	private int iSpaceBetweenElementsForTiledLayout;
	private int iYStartOfUsableSpace;
	private int iYEndOfUsableSpace;
	
	/**
	 * Space used by the APB area and the lowest and highest y it reaches.
	 */
	private int iYAPBAreaSpaceUsed;
	private int iYAPBAreaMaxYReach;
	private int iYAPBAreaMinYReach;

	protected boolean bFormIsAllDrawn;
	
	private int iElementDistCriteria;
	private int iElementLayoutCriteria;
	/**
	 * Starts at 2, the same value as the default vertical-layout spacing constant.
	 */
	private int iElementDistSpaceBetweenElements=2;
	protected int iElementXStart, iElementYStart, iElementHeight, iElementWidth;
	private int iFocusedElementXStart, iFocusedElementYStart, iFocusedElementHeight, iFocusedElementWidth;
	
	private boolean bScrollingNow;
	private boolean bProcessingKeyPressed;
	private boolean bPaintIsUpdate;

	private int iFormBorderThickness=0;
	/**
	 * Current drawing target. savedGraphics keeps another context so the target can be swapped and
	 * then put back.
	 */
	protected Graphics g;
	private Graphics savedGraphics;
	private Graphics virtualInfiniteHeightFormGraphics;
	private boolean bHideNotifyEntered=false;
	
	/**
	 * Offscreen images for an extra-tall form, the full-size buffer, and a rotated copy together
	 * with its cached Graphics.
	 */
	private Image virtualInfiniteHeightForm=null;
	private Image offscreen=null; /*// the full-size offscreen buffer*/
	private Image offscreenRotated=null; /* rotated version of offscreen buffer*/
	private Graphics rotatedGraphics=null; /*// cached Graphics for rotated version*/

	/**
	 * Starts at 0.
	 */
	private int iOrientation=0;
	
	private boolean bDoScroll;
	private boolean bAllowScroll;
	/**
	 * Part of a string shown while scrolling: start offset, visible length and full length.
	 */
	protected int iScrollStringStartOffset;
	protected int iScrollStringLen;
	protected int iScrollFullStringLen;
	protected int iImgXCoordOffsetForLeftAnchorEnsure;
	
	protected int iKeyAction;
	
	/*Helper*/
	private int iCurrentItemAttribQty=0;
	
	protected int iStartOfAttributesForActualElementInForm;
	private String strText;
	private String strEmptyText;
	protected String strFocusedText;
	
	private boolean bRepaintOneObjectAction;
	private int iRepaintActionItemStartOfAttributes;
	
	/**
	 * Focus state is static, so every instance shares it and it outlives any single canvas. The
	 * current and previous sets let focus move back.
	 */
	private static int iFocusedItemStartOfAttributes;
	private static int iFocusedItemStartOfAttributesOnTemplate;
	protected static boolean bFocusOnTemplate;
	protected static int iFocusedItemID;
	private static int iPreviousFocusedItemStartOfAttributes;
	private static int iPreviousFocusedItemStartOfAttributesOnTemplate;
	private static boolean bPreviousFocusOnTemplate;
	protected static int iPreviousFocusedItemID;
	
	private boolean bSetDefaultFocus;
	protected TextBox_e txtBox;
	protected boolean bAfterTextBoxOKRun;
	
	/**
	 * Start state of the focus search. The matching static fields below begin with the same
	 * values, so restoring the last valid state before any search returns these defaults.
	 */
	private int iFocusSearchSpaceState_ElementType=902;
	private int iFocusSearchSpaceState_ElementAnchor=0;
	private int iFocusSearchStateActionParamOffset=30;
	private int iFocusSearchStateStartOfElemDefinitionIdx=0;
	private boolean bFocusSearchState_FocusableElementFound=false;
	/**
	 * Array of form element definitions that the focus search walks, read from
	 * iFocusSearchStateStartOfElemDefinitionIdx.
	 */
	private int[] ivectFocusSearchState_FormElementsDefinition;
	/**
	 * Last good copy of the search state. It is static, so every instance shares it.
	 */
	private static int iLastValidFocusSearchSpaceState_ElementType=902;
	private static int iLastValidFocusSearchSpaceState_ElementAnchor=0;
	private static int iLastValidFocusSearchStateActionParamOffset=30;
	private static int iLastValidFocusSearchStateStartOfElemDefinitionIdx=0;
	private static boolean bLastValidFocusSearchState_FocusableElementFound=false;
	private static int[] iLastValidvectFocusSearchState_FormElementsDefinition;
	
	Vector vectSearchedElements;
	
	/**
	 * Starts at -1, which no array index takes, so no button counts as evaluated yet.
	 */
	private int iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx=-1;
	
	/**
	 * Both start at -1 to mark that no size has been worked out yet.
	 */
	private int iUsedScreenSizeForForm=-1;
	private int iInfiniteHeightForForm=-1;
	
	private String strElemAttrArray;
	
	/**
	 * A table built as a Vector of rows, each row its own Vector. The two indexes below start at
	 * -1, before the first row and element.
	 */
	public Vector vectTableRows;
	public Vector vectTableOneRow;
	private int iRowIndex=-1;
	private int iElemIndexInsideRow=-1;
	
	/**
	 * Element definition array, start index and action parameter offset used when an event action
	 * runs; they match the arguments of runActionExecute.
	 */
	private int[] ivectActualElDefForEventAction;
	private int iStartOfElDefForEventActionInVect;
	private int iElDefActionParamForEventActionInVect;
	
	/**
	 * Starts with the same element type value as the focus search state.
	 */
	private int iActualTriggerElementType=902; 
	private int iActualTriggerElementUID=0; 
	
	/**
	 * Both sources are searched by default.
	 */
	private boolean bSearchOnMobile=true;
	private boolean bSearchOnServer=true;
	
	private String strStatus;
	private String strWarning;
	private String strAction;
	private String strIndication;
	
	/**
	 * Fetch progress: a count of fetched objects, completeness and its step size (1 by default).
	 */
	private int iObjectFetchedCounter;
	private int iObjectFetcherCompleteness;
	private int iObjectFetcherCompletenessSteps=1;
	private boolean bObjectFetcherCompletenessLoop;
	
	/**
	 * Element IDs waiting to be fetched, with the index of the last one used.
	 */
	protected int[] ivectElementsToFetch;
	protected int iLastElementToFetchIdx=0;
	
	protected int iPossibleElementNotFoundType=0;
	protected int iPossibleElementNotFoundID=0;
	
	/**
	 * Elements kept from deletion, at most K_ZA_UI_MAX_AVOID_DELETE_QTY (50).
	 */
	protected int[] ivectAvoidDeletionOfTheseElements;
	protected int iLastAvoidIdx;
	
	/**
	 * Mutable buffers, so session and cookie text can be changed in place.
	 */
	protected StringBuffer strSession;
	protected StringBuffer strCookie;
	
	protected String strDebugMessage=null;
	
	/**
	 * Whether an error is being shown to the user, was just dismissed, or has been shown at least
	 * once.
	 */
	protected boolean bErrorRaisedToUI=false;

	protected boolean bErrorRaisedToUIJustDismissed=false;
	protected boolean bErrorRaisedToUIAtLeastOnce=false;
	
	protected int iFetchedElementDefinitionIndex=-1;
	
	public int iActualConnectionStage=7;
	
	/**
	 * Final, so only the constructor can set it, and in this class it is always false.
	 */
	protected final boolean bInFetcher;
	
	public Runtime runtime;

	private boolean bUseThreadedStarter;
	
	protected MIDlet midlet;
	
	/**
	 * Free memory in KiB, while allocatedMemory keeps the total heap in bytes.
	 */
	private long availMem;
	
	private long allocatedMemory;

	public za_UI_api() {
		// Passing false to GameCanvas keeps key events reaching the normal key callbacks.
		super(false);
		
		bInFetcher=false;
		
		runtime = Runtime.getRuntime();
		
		bUseThreadedStarter = false;
		
		allocatedMemory = runtime.totalMemory();
		// Integer division drops any remainder, so 2,097,152 free bytes give 2048.
		availMem = runtime.freeMemory() / (1024);
		
		// Static modules are set up before any per-instance helper is created, and most of them
		// get this canvas.
		TemporalView.TemporalView_Init(this);
		XmlHandler.XmlHandler_Init(this);
		
		StringDefs.StringDefs_Init();
		
        //DS. Class initialization
        ProsciuttoForm.ProsciuttoForm_Init(this);
        ProsciuttoButton.ProsciuttoButton_Init(this);
		ProsciuttoTemplate.ProsciuttoTemplate_Init();
		
		// Each helper gets this canvas as it is created; the font module is set up statically
		// between them.
		proshTimer=new ProsciuttoTimer(this);
        proshColorDef = new ProsciuttoColorDef(this);
        proshScrollbar = new ProsciuttoScrollbar(this);
        proshImageArray = new ProsciuttoImageArray(this);
        ProsciuttoFont.ProsciuttoFont_Init();
		proshSoftkey = new ProsciuttoSoftkeyMapper(this);
        proshUserMsg = new ProsciuttoUserMessage(this);
        ProsciuttoPaintAny.ProsciuttoPaintAny_Init(this);
		
		//DS. Object messenger observers
		ObjectMessenger.addMessageListener(6, this);
		ObjectMessenger.addMessageListener(15, this);
		ObjectMessenger.addMessageListener(9, this);
		ObjectMessenger.addMessageListener(10, this);
		ObjectMessenger.addMessageListener(11, this);
        ObjectMessenger.addMessageListener(13, this);
        ObjectMessenger.addMessageListener(875, this);
        ObjectMessenger.addMessageListener(768, this);
        ObjectMessenger.addMessageListener(769, this);
        ObjectMessenger.addMessageListener(770, this);
        ObjectMessenger.addMessageListener(526, this);
        ObjectMessenger.addMessageListener(327, this);
        ObjectMessenger.addMessageListener(778, this);
        ObjectMessenger.addMessageListener(874, this);

		// Measured again after all the setup above, so availMem shows the free memory left once
		// the helpers exist.
		availMem = runtime.freeMemory() / (1024);
	}
	
	/**
	 * Subclasses run the action for an action type, using the element definition array and start
	 * index passed in. bFromKeyPressed tells whether a key press triggered it, and the result
	 * reports success as a boolean.
	 */
	public abstract boolean runActionExecute(int iActionType, int iEventTriggerElement, int[] ivectActualElDefForEventAction, int iStartOfElDefForEventActionInVect, boolean bFromKeyPressed);

	/**
	 * Subclass hook for setting up navigation, given two option flags.
	 */
	public abstract void setNavigationDefinition(boolean bOption1, boolean bOption2);

	/**
	 * prePaint and postPaint take the same Graphics and coordinates, so a subclass can draw around
	 * the engine's own painting.
	 */
	public abstract void prePaint(Graphics graphics, int iXCoord, int iYCoord);

	public abstract void postPaint(Graphics graphics, int iXCoord, int iYCoord);
}
