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

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Extends GameCanvas for drawing and key handling, and implements ObjectMessenger_callbacks so the
 * constructor can register the instance as a listener.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{


	//Buttons
	/**
	 * Maximum number of Prosciutto Forms
	 */
	public int K_ZA_UI_MAX_FORM_QTY=10;
	/**
	 * Instance fields, not static constants, so a subclass can change these limits per instance;
	 * the static final ones further down cannot be changed.
	 *
	 * Maximum number of Prosciutto Buttons per Form
	 */
	public int K_ZA_UI_MAX_BUTTON_PER_FORM_QTY=60;
	/**
	 * Derived values are copied once, in declaration order, while the object is built. With the
	 * default form limit of 10 this becomes 10, and later changes to K_ZA_UI_MAX_FORM_QTY do not
	 * reach it.
	 *
	 * Maximum number of Prosciutto Templates
	 */
	public int K_ZA_UI_MAX_TEMPLATE_QTY=K_ZA_UI_MAX_FORM_QTY;
	/**
	 * Maximum number of Prosciutto Buttons per Template
	 */
	public int K_ZA_UI_MAX_BUTTON_PER_TPL_QTY=8;
	
	//Timers
	/**
	 * Maximum number of Prosciutto Timers
	 */
	public int K_ZA_UI_MAX_TIMER_QTY=8;
	
	//Objects
	/**
	 * Maximum number of Prosciutto Fonts
	 */
	public int K_ZA_UI_MAX_FONT_QTY=8;
	/**
	 * Maximum number of Prosciutto ImageArrays
	 *
	 * Image array size limit: when the last image array index reaches 8 and no slot is empty, the
	 * form fetch task reinitialises the arrays before fetching.
	 */
	public int K_ZA_UI_MAX_IMAGEARRAY_QTY=8;
	/**
	 * Maximum number of Prosciutto Images per ImageArray
	 */
	public int K_ZA_UI_MAX_IMG_PER_IMAGEARRAY_QTY=8;
	/**
	 * Maximum number of Prosciutto Messages per Message Inbox
	 */
	public int K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY=300;
	/**
	 * Maximum number of ColorDefs
	 */
	public int K_ZA_UI_MAX_COLORDEFS_QTY=100;
	/**
	 * Also copies the form limit at construction, so there is one scrollbar definition slot per
	 * form (10 by default).
	 *
	 * Max number of definable scrollbars
	 */
	public int K_ZA_UI_MAX_SCROLLBARDEFS_QTY=K_ZA_UI_MAX_FORM_QTY;
	public static final int K_ZA_UI_MAX_USERMESSAGEDEFS_QTY=50;
	/**
	 * Max number of definable SoftKeyMappers
	 */
	public int K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY=50;
	public static final int K_ZA_UI_MAX_AVOID_DELETE_QTY=50;
	public static final int K_ZA_UI_MAX_ELEMENTS_TO_FETCH_AT_ONCE_QTY=100;
	//threads
	public static final int K_ZA_UI_ATTR_THREAD_LIMIT=20;
	
	/**
	 * Copies the form limit when the object is built, so by default as many forms can be cached as
	 * can exist (10).
	 *
	 * Max number of Forms whose completed attribute set should be stored in RAM.
	 *
	 * Starts equal to K_ZA_UI_MAX_FORM_QTY and is set back to it once startup finishes;
	 * resetAppSafe compares the loaded form count against this value.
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
	/**
	 * Not a constant: the scroll setup resets it on each focus to the visible length capped at 10,
	 * so 7 fitting characters give 7 and 25 give 10.
	 *
	 * Public and not final, so the scroll step can be changed from outside; LEFT moves the text start
	 * by twice this value.
	 *
	 * Number of characters the scroll window moves on each tick or key-driven step.
	 */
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
	 *
	 * Display the canvas is shown on. The first start call sets it, and later calls reuse it and
	 * ignore their argument.
	 *
	 * Display passed to AlertType.WARNING.playSound when an action has no effect.
	 */
	/*
     * The actual system Display.
     */
	public Display pantalla;
	/** The id of the form to go (to) back when the goback action is triggered. */
	//< UI: actual ui screen (main menu, etc.) >
	protected int backForm;

	/**
	 * Current form to be drawn and used.
	 *
	 * Index into ProsciuttoForm.ivectForms, with -1 meaning no form is shown yet; startUI_internal
	 * does its work only in that state, and actualFormID holds the matching form UID.
	 */
	//DATA MEMBERS=====================================================================
	/**
 * actualForm is handed to TextBox_e, while actualFormID is compared against ids rounded down to a
 * multiple of 1000.
 */
	// This attributes represent the internals of the MAE class system.
	//points to the real form location in the ivectActualFormItems array
	/**
     * actualFormIDSafety is the form reopened when an error is dismissed without an onerrorAction.
     * actualPage comes from attribute offset 4 of the focused element, or is 0 for element type
     * 901.
     */
	protected int actualForm;
	/**
     * The previous* fields are compared with the actual* fields on each full pass to decide
     * whether only the template needs repainting; they are copied over at the end of that pass.
     */
	//points to the previous form location in the ivectActualFormItems array
	protected int previousForm;

	/**
	 * Form IDs kept apart from the form indexes above; the current ID also has a second safety
	 * copy.
	 */
	/** Engine state **/
	//the ID of the form currently shown
	/**
	 * Snapshot of actualFormID taken before navigation or a cache reset changes it.
	 *
	 * Set from index 1 of the form definition every time the default focus handler runs, whether
	 * or not focus changes.
	 */
	//The form currently being shown
	/**
	 * Holds the id of the currently active frame.
	 *
	 * ID of the form on screen. The go-back loop overwrites it before gotoForm runs, and the
	 * change-button and force-repaint actions compare against it.
	 */
	//points to the previous form ID on the ivectActualFormItems array
	//points to the form ID on the ivectActualFormItems array
	/** ID of the last rendered form */
	protected int previousFormID, actualFormID, actualFormIDSafety;
	/**
	 * Current page shown on the current form (actualForm)
	 *
	 * Chosen by the default-focus lookup from offset 4 of the focused button's record, or 0 for
	 * template items and for IDs that are multiples of 1000.
	 */
	//If the form being displayed has several pages to show, this is the page being displayed
	/**
	 * Elements are hit-tested only when their page slot (offset 4) equals this value; PageUp
	 * decrements it and copies it into slot 3 of the form array.
	 *
	 * Holds the page that PageUp left, recorded before the decrement.
	 *
	 * Zero-based page of the actual form; page-down copies it into
	 * ProsciuttoForm.ivectActualFormItems[3].
	 *
	 * Page that was shown before the last page-down.
	 */
	//points to the actual page in the actual form, the First page in a frm is the page number 0.
	//points to the previous page, the First page in a frm is the page number 0.
	protected int actualPage, previousPage;

	/**
	 * Per-instance helpers built in the constructor, each given this canvas.
	 *
	 * Instance for the ProsciuttoTimer class
	 *
	 * These helpers' definition arrays are compared by identity in reinitialiseArrays, so each
	 * must be non-null once the if-chain reaches its comparison.
	 */
	//Timer definitions triggered or stopped by the forms
	//</ UI: actual ui screen (main menu, etc.) >
	///< Form Prosciutto Elements Handlers
	protected ProsciuttoTimer proshTimer;
	/**
	 * Instance for the ProsciuttoColorDef class
	 */
	//Objects
	//A color definitions object collection
	protected ProsciuttoColorDef proshColorDef;
	/**
	 * Instance for the ProsciuttoScrollbar class
	 */
	//The definitions for the actual showing form Scrollbar, if any.
	/** Scrollbar class. */
	protected ProsciuttoScrollbar proshScrollbar;
	/**
	 * Instance for the ProsciuttoImageArray class
	 *
	 * Resolves image ids from element definitions into image array indexes, and paints and
	 * measures those images.
	 */
	//An Image Array to hold all the runtime Images.
	/** proshImageArray in charge of managing the images within the Prosciutto library */
	protected ProsciuttoImageArray proshImageArray;
	/**
	 * Instance for the ProsciuttoSoftkeyMapper class
	 *
	 * Consulted only for a touched template element that is neither focused nor focusable.
	 */
	protected ProsciuttoSoftkeyMapper proshSoftkey;
	/**
	 * Instance for the ProsciuttoUserMessage class
	 */
	protected ProsciuttoUserMessage proshUserMsg;

/**
 * Subclasses set this while setNavigationDefinition runs.
 *
 * True only while startUI_internal loads the XML definition and builds navigation.
 */
protected boolean bInSetNavigationDefinition=false;
	/**
	 * Controls whether the `za_UI_api_alloc` function was already called or not.
	 */
	private boolean bAllocationDone=false;
	/**
	 * Controls whether memory copies of the form and template arrays are kept for orientation changes.
	 *
	 * Set when the device reports pointer events; restoreUIElements then copies the Memcache
	 * arrays back instead of clearing coordinates.
	 */
	protected boolean bUseMemCacheForOrientationChanges=false;
	/**
     * Set while sizeChanged rebuilds the screen, so a nested sizeChanged returns at once and
     * showNotify spins until it clears.
     */
	private boolean bSizeChangedQueued=false;
	/**
     * Both strings are parsed with Integer.parseInt when an error is dismissed, so they must hold
     * decimal integers. A null action means return to actualFormIDSafety, and a null param becomes
     * -1.
     */
	protected String onerrorAction = null;
	protected String onerrorParam = null;
	/** These are messages for the Display class **/
	//engine default language
	protected int defaultLanguage = 0;
	/**
	 * Name of the default language that the message strings below are written in.
	 *
	 * Kept in step with defaultLanguage by setLanguage: 0 english, 1 spanish, 2 portuguese.
	 */
	//default language in string
	protected String strDefaultLanguage="english";
  
	/** [default value for language = english]*/
	//these are all needed for dfferent languages features
	/**
     * Texts the painter picks from by iActualConnectionStage; they can be replaced through the
     * protected fields.
     */
	protected String strInternalUserMessage_Connecting="Connecting...";
	/** [default value for language = english]*/
	protected String strInternalUserMessage_Initializing="Initializing...";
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
	/**
	 * Message pieces for the start-up error warning. The touch and red-key variants are chosen
	 * over the key variants when hasPointerEvents() is true.
	 *
	 * Exception text for the status warning that sizeChanged shows when reloading the form fails.
	 * The two lines after it are the touch or key variants, chosen by hasPointerEvents.
	 */
	protected String strInternalUserMessage_Exception="Exception";
	/**
	 * Written to be joined with the exit text that follows, which is why it ends in a comma and a
	 * space.
	 *
	 * These five strings make up the communication-error warning; the URL action picks the touch
	 * or key variants through hasPointerEvents.
	 */
	// Strings used when shows app internal user messages
	protected String strInternalUserMessage_PressFire="Press any key to continue, ";
	/**
     * The touch variants are used instead of these key variants when hasPointerEvents() is true,
     * and each pair is passed as the two extra texts of a warning.
     */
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
	/**
	 * [default value for language = english]
	 *
	 * Shown inside the black "see more" box drawn over a focused wrapped button whose lines exceed
	 * what can be displayed.
	 */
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
	/**
	 * Timer: Instance of the main timer mechanism for the Engine.
	 */
	///< Subobjects
	protected Timer timerVFX;
	/**
	 * Runs the ScrollTask instances, which reach scrollTaskExecution on the timer's own thread.
	 */
	protected Timer timerScroll;
	/**
	 * Holds the current scroll task.
	 *
	 * Kept so it is dropped together with timerScroll; a new task object is made on every
	 * scrollStart.
	 */
	private ScrollTask scrollTask;
	/**
	 * Timertask: Instance of the control mechanism for the Engine's main Timer instance.
	 *
	 * Its element, step and moment fields are forwarded unchanged to the per-event effect repaint
	 * while a show or hide effect runs.
	 *
	 * Only one task exists at a time: both VFX handlers build a new VFXTTask only when this is
	 * null and otherwise work with the existing one.
	 */
	//A VFX Task
	protected VFXTTask ttaskUIApiVFX;
	/**
	 * Press coordinates start at 0, while the drag coordinates start at -1, which no real screen
	 * position takes, to mark that no drag has happened yet.
	 *
	 * Press point, compared with an element's bounds so that a firing tap acts only if the press
	 * also landed inside that element.
	 *
	 * Press and drag positions. The drag fields start at -1 and are set to the press point by
	 * pointerPressed_wrapped and to the release point by pointerReleased_wrapped.
	 */
	private int ixPointerPressed=0;
	private int iyPointerPressed=0;
	/**
	 * Last drag point, -1 until the first scrollbar drag; wrapper scrolling compares the new Y
	 * with it to pick a direction.
	 */
	private int ixPointerDragged=-1;
	private int iyPointerDragged=-1;
	/**
	 * True between a pointer press and its release.
	 *
	 * Scrollbar dragging and wrapper scrolling act only while this is true.
	 */
	private boolean bFingerDown=false;
	/**
	 * Array of pending task codes from the task constants above, with iLastElementInQueue marking
	 * where it ends.
	 *
	 * This block defines the queue management system for the engine.
	 */
	//THREAD ENGINE AND TASK QUEUE
	protected int[] ivectTasksToDoInQueue;
	/**
	 * Reset to 0 when allocation creates the 20-slot ivectTasksToDoInQueue.
	 *
	 * Index of the next slot to write; the engine's finally block resets it to 0, so each run
	 * refills the queue from the start.
	 */
	protected int iLastElementInQueue;
	
	/**Threads*/
	/**
	 * Engine's allocation of the UI API main running thread.
	 */
	private Thread threadEngine;
	/**
	 * Public so other classes can see whether the engine thread is active.
	 *
	 * Control var.
	 *
	 * Set on the caller's thread before the engine starts, and cleared when the engine thread
	 * ends, whether normally or by exception.
	 *
	 * While true, the key, pointer and size handlers return early. The pointer handlers clear it
	 * in their finally blocks.
	 */
	public volatile boolean bThreadEngineIsRunning;
	/**
     * Worker thread created by startUI_THREADED. It is cleared only when the load ends without a
     * reported error.
     */
	private Thread threadLoaderThread;
	/**
     * Worker for the current release. The Runnable sets it to null in its finally block, and the
     * next release waits while it is alive.
     */
	private Thread threadPointerReleased;

	/**
	 * Where the most recent pointer release happened.
	 *
	 * The coordinates reach the worker through these fields, because the anonymous Runnable reads
	 * them when it runs.
	 */
	private int g_x_released;
	private int g_y_released;
	
	/**
	 * Set just before thread code 17 is queued for a form that is not loaded yet.
	 *
	 * While true, the handlers skip their own repaint; PageUp sets it before it repaints directly.
	 */
	// AVOID UNNECESSARY REPAINTS
	// repainting and animating control
	// this variable control only one repaint is send at time, even that the actionlistener
	// point to different items.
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
	 *
	 * Set to true by the null action after it plays the warning sound; nothing in this class
	 * clears it.
	 */
	protected boolean bAskNotToRepaint=false;
	/**
	 * Whether a visual effect is currently in progress.
	 *
	 * While true, the button handler spins in its wait loop before painting anything.
	 */
	//Will be set to TRUE when ZA_UI_Api_VisualFX_Paint_Form_Handler() or
	///< Control of UI Api Loop Flow for Internal Animations
	protected volatile boolean bDoingVisualFX;
	/**
	 * The wait loops below spin while these two flags stay true.
	 *
	 * Raised while a show or hide effect is running; cleared here only when the handler reports
	 * that no effect was handled.
	 *
	 * While either effect flag is set, the paint-all handler only blits the offscreen image and
	 * advances the effect one step.
	 */
	//ZA_UI_Api_VisualFX_Paint_Button_Handler()  schedule a new VFX task for execution
	/**
	 * If any of these four flags is set, the key handler drops input entirely.
	 */
	protected volatile boolean bActualFormOnShowVisualFXExecuting;
	/**
     * Both executing flags are cleared together when a form or button has no effect for the
     * requested moment; when an effect is scheduled, only the flag matching that moment is set.
     */
	protected volatile boolean bActualFormOnHideVisualFXExecuting;
	/**
	 * Whether an animation queue is currently in progress.
	 */
	// this boolean tells if there is an animation in progress, due to new item, it is valid
	// at the moment that item is focused,and while animations are in progress, it is set to false
	// only when all animations finish.
	protected boolean bAnimationQueueInProgress;
	/**
	 * Whether the initialisation process has finished.
	 */
	///< Controls UI Api.
	public volatile boolean bFinishedInitialisation;
	protected boolean bInFetcherLoop;
	protected boolean bFetchingElement;
	/**
     * Saved by ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched before the first pass and restored
     * before the second, so both passes start with the same value.
     */
	protected boolean bFetchingElementXML;
	
	protected boolean bDoAllFetchActionsOnXML;
	
	/**
	 * Absolute resource path, starting with a slash, for the model XML.
	 *
	 * Resource path of the XML model, read from the class path by getXML and changed with
	 * setXMLModelFilename.
	 */
	private String mdl_file="/model.xml";
	
	/**Some runtime flags*/
	// HOLD special attributes for current form...
	/** Set when the form's just been fetched or the orientation's just changed */
	protected boolean bJustFetchedNewFormOrChangedOrientation;
	/**
     * Gates the repaint of the previously focused button in the partial paths and is cleared after
     * every full pass.
     */
	// this boolean is to control any focus movement, hold true while a change is not finished,
	// and is set to false when the change finish
	protected boolean bFocusChanged;
	protected boolean bReloadingImages;
	/** Navigation state */
	//the index to navigate to
	/**
	 * iFormToGoTo is a table index, while iFormIDToGoTo is a form UID; setForm copies the UID into
	 * actualFormID.
	 *
	 * Index of the form definition to open, -1 for none; the element fetch task sets it from
	 * iFetchedElementDefinitionIndex after a successful search.
	 */
	protected int iFormToGoTo;
	/**
	 * Element ID passed to the XML model search, as opposed to iFormToGoTo, which is a definition
	 * index.
	 */
	protected int iFormIDToGoTo;
	protected boolean bImageFetched;
	// counter for the busy-wait until the graphics object is available
	/**
	 * Only incremented inside the busy-wait loops.
	 *
	 * Counter that the busy-wait loops increment so that each loop has a body: the threaded
	 * starter's, the task queue's, the button paint's wait for a visual effect, pointerReleased's
	 * and showNotify's. Its value has no meaning outside them.
	 */
	private int iLoopFaker;
  /**
   * Item id to put the focus on, -1 when none.
   *
   * Item to focus after a form fetch; when not -1 it is written to slot 20 of
   * ProsciuttoForm.ivectActualFormItems.
   */
  protected int iItemIdToFocusOn;
	/**
	 * Passed unchanged as the motion argument to every button visual effect call.
	 *
	 * Copied from the a_iMotion argument of ZA_UI_Api_Key_Form_SetThisElementFocus on every form
	 * focus change.
	 */
	protected int iMotion;
	/**
	 * Height of the screen.
	 *
	 * Compared with half its value to decide whether a dropdown opens below or above its
	 * originating element.
	 *
	 * Screen size in pixels; it sizes the grayscale buffer and places every part of the status
	 * box.
	 */
	protected int iScreenHeight;
	protected int iScreenWidth;
	protected boolean bInFullScreenMode;
	/**
     * Text copies of the screen size, filled by setupOffscreen only while bScreenDefSet is false.
     * sizeChanged clears that flag so the copies follow a new size.
     */
	protected String strScreenHeight;
	protected String strScreenWidth;
	private boolean bScreenDefSet;
	private int iLoadingHeight;
	private int iLoadingWidth;
	/**
     * When true, a successful platformRequest is followed by exitZAMAE.
     */
	protected boolean bOpenURLExitsApp;
	
	/**
	 * Starts true, so painting starts in the normal mode.
	 *
	 * Starts true so that the first status update grays the background once; later updates skip
	 * the fade while it stays false.
	 */
	private boolean bOnNormalPaint=true;
	
	/**
	 * Height in pixels of the form most recently processed by processTemplatesUsedSpaceForForm,
	 * after its -1, -6 and -7 codes have been resolved.
	 */
	//Every time a new Form is Shown up in the GUI, we need to calculate it's position and size
	/**
	 * Form rectangle; pointer events outside it are ignored, and its Y is the base for each
	 * element's Y offset (slot 7).
	 */
	protected int iActualFormHeight;
	/**
     * Together with iActualFormHeight, this width bounds the viewport tests, clips the viewport
     * image and sizes the form border.
     */
	protected int iActualFormWidth;
	/**
	 * Form width used for stretched elements when the definition's first entry is 901; 907 uses
	 * iActualFormWidth instead.
	 *
	 * Form width minus the scrollbar width when a scrollbar is defined; otherwise equal to
	 * iActualFormWidth.
	 *
	 * The form Width including the space left for the scrollbar.
	 * The scrollbar is placed at the form X coordinate plus this width.
	 */
	protected int iActualFormWidthWithScrollbar;
	
	//The X coordinate on the screen where the actual form was positioned (upper left corner)
	//The Y coordinate on the screen where the form was positioned (upper left corner)
	protected int iActualFormXCoord, iActualFormYCoord;
	/**
     * Scroll origin for viewport-arranged elements: their coordinates are made relative to it, and
     * elements past its far edge are reported as -3.
     */
	//These variables hold the actual viewport coordinates in the screen
	/**
     * The viewport image is drawn at the negated values, so a larger viewport coordinate shifts
     * the image further left or up.
     */
	protected int iActualViewportXCoord, iActualViewportYCoord;
	
	/**
	 * VAR: y coordinate in screen of the start of the drawing space for any content to be shown on the Canvas.
	 *
	 * First and last usable Y of the current form; the end is always the start plus
	 * iActualFormHeight.
	 *
	 * Y range left free between top-anchored and bottom-anchored template elements, set by
	 * ZA_UI_Api_Proc_CalculateNeededScreenSpaceForTemplate. Form Y coordinates are computed from
	 * iYStartOfUsableSpace.
	 *
	 * Reset on every full pass, with the end set to the screen height because the start is always
	 * 0 there.
	 *
	 * Vertical band still free on the form: elements with type 0, 1 or other values push the start
	 * down, and type 2 pulls the end up.
	 *
	 * Set by the form calculation to the form's top and bottom Y (form Y and form Y plus form
	 * height).
	 */
	//Vertical range of the form usable for its items
	private int iYStartOfUsableSpace;
	/**
	 * VAR: y coordinate in screen of the end of the drawing space for any content to be shown in the Canvas.
	 *
	 * The start of this range becomes the scrollbar's Y coordinate and the span its height; e.g.
	 * 20 and 180 give a height of 160.
	 */
	private int iYEndOfUsableSpace;
	
	/**
	 * Space used by the APB area and the lowest and highest y it reaches.
	 *
	 * Results of the last ZA_UI_Api_Proc_CalculateAPBAreaSpace call: the block's height and its
	 * top and bottom Y. Every call overwrites them.
	 */
	private int iYAPBAreaSpaceUsed;
	private int iYAPBAreaMaxYReach;
	private int iYAPBAreaMinYReach;

	/**
	 * VAR: Indicates whether all internal Prosciutto Forms in the runtime were finally built.
	 *
	 * Once set, the paint-all handler does nothing further until the flag is cleared and no effect
	 * is running.
	 *
	 * Cleared whenever focus or page changes, so that the next paint redraws the whole form.
	 */
	// STATE 
	/**
 * Cleared before every repaint that follows a wrapper scroll or wrapper mode change.
 */
	//before draw a frame, with more than one different elem, if this is false, it must redraw whole frm
	///< Tells if the form has finished the draw of all elements.
	protected boolean bFormIsAllDrawn;
	
	/**
     * Copied from index 13 of the form definition.
     */
	private int iElementDistCriteria;
	/**
	 * Only value 1 produces coordinates; with 2 or any other value only iElementHeight is set and
	 * the other element fields keep the previous element's values.
	 *
	 * Copied from index 12 of the form definition.
	 */
	private int iElementLayoutCriteria;
	/**
	 * Starts at 2, the same value as the default vertical-layout spacing constant.
	 *
	 * Gap between elements; it is reset to 2 for every form and replaced by header slot 14 when
	 * that slot is 0 or more.
	 *
	 * Vertical gap added after each form element during paging.
	 *
	 * Gap added after each element's height whenever the usable-space bounds are moved.
	 *
	 * Gap between elements; index 14 of the definition overrides it, and -1 there restores this
	 * default of 2. The upward button move effect also subtracts it from its target Y.
	 */
	private int iElementDistSpaceBetweenElements=2;
	/**
	 * VAR: Used to define the height to be used as step increase when scrolling.
	 *
	 * Geometry of the element currently being painted; the vertical-layout background uses it, and
	 * its height is taken from slot +11 of the button record.
	 *
	 * Rectangle of the element most recently laid out, read by the painting helpers that follow.
	 *
	 * Geometry of the element being painted; the text painters read these as its on-screen box.
	 */
	/*
     * These variables are used during runtime to place in the screen the
     * corresponding top corner, an element be painted to.
     */
	/**
	 * The button move effect uses these as its starting point, so they must hold the current
	 * button's position when its VFX handler is called.
	 *
	 * Also sets the move distance: a downward move ends exactly one element height lower.
	 *
	 * Set by ZA_UI_Api_Paint_Element_CalculatePositionAndSize for the element just measured, so
	 * that call must come before every hit test that reads it.
	 */
	protected int iElementXStart, iElementYStart, iElementHeight, iElementWidth;
	//this is needed because if we have an item that is different from the focused item and a new focus is passed to that same object if we don't save the data on the last object having the focus
	//we will not be able to clean previous one's focus right
	/**
	 * In the virtual-height partial path these are copied back into the iElement fields before the
	 * focused background image is painted.
	 *
	 * Copy of the rectangle of the element whose id matched iFocusedItemID during the last paint.
	 *
	 * Geometry of the focused element that hidenotifyEnteredHandler copies back into iElement*
	 * before it repaints the focused button.
	 */
	private int iFocusedElementXStart, iFocusedElementYStart, iFocusedElementHeight, iFocusedElementWidth;
	
	/**
	 * Set while a scroll step is running and cleared by scrollEnd; it is never read in this class.
	 */
	private boolean bScrollingNow;
	/**
	 * Cleared when the softkey mapper consumes a touched template element.
	 *
	 * Single-entry lock shared by key, drag and release handling. It is set before dispatch and
	 * cleared afterwards, and any event that arrives while it is set is dropped, not queued.
	 */
	private boolean bProcessingKeyPressed;
	/**
     * Set by internal_paint_calculations when the paint shows status instead of a form. paint then
     * skips postPaint.
     */
	private boolean bPaintIsUpdate;

	/**
     * Added on the left and top and taken twice from stretched widths; with 0 none of these steps
     * change anything.
     */
	//This is the form's border size.
	//In case the form has no border, the value is zero (0),
	//In case the form has a border, the value is "ProsciuttoPaintAny.iBorderThickness"
	private int iFormBorderThickness=0;
	/**
	 * Current drawing target. savedGraphics keeps another context so the target can be swapped and
	 * then put back.
	 */
	// the actual graphics object in use
	/**
	 * All painting goes through this field, so whoever swaps it to an offscreen Graphics must put
	 * the saved value back before blitting.
	 *
	 * Drawing target for every paint method here; it must be set before any painting, or each call
	 * on it throws NullPointerException.
	 *
	 * Target of all drawing. paint first points it at the canvas graphics and then at the
	 * offscreen image's graphics, so handlers draw into the buffer, not onto the screen.
	 *
	 * Graphics that ZA_UI_Api_Status_Update and the fade draw into; it must be set before either
	 * runs.
	 */
	protected volatile Graphics g;
	/**
	 * Target used while a show or hide effect is running.
	 *
	 * Canvas graphics from the latest paint call. screenRefresh draws through it, so paint must
	 * have set it first.
	 */
	private Graphics savedGraphics;
	//offscreen buffer as wide as the screen and as high as the whole virtual form
	private Graphics virtualInfiniteHeightFormGraphics;
	/**
     * Set by hideNotify. showNotify then skips setupOffscreen, and the next draw runs
     * hidenotifyEnteredHandler.
     */
	private boolean bHideNotifyEntered=false;
	
	/**
	 * Offscreen images for an extra-tall form, the full-size buffer, and a rotated copy together
	 * with its cached Graphics.
	 *
	 * Rebuilt on every full repaint of a tall form, screen-wide and as tall as form slot 8, then
	 * kept and repainted piece by piece until the next full repaint.
	 */
	private Image virtualInfiniteHeightForm=null;
	/**
	 * Set to null before createOffscreenBuffer after an orientation change, so that the buffer is
	 * built anew.
	 *
	 * The offscreen image has the logical screen size. offscreenRotated is a new image built on
	 * every refresh while the orientation is 90, 180 or 270.
	 *
	 * Source of the grayscale copy, read from (0,0) over the full screen size, so it must be at
	 * least iScreenWidth by iScreenHeight when the fade runs.
	 */
	/** Offscreen buffer */
	private Image offscreen=null; /*// the full-size offscreen buffer*/
	private Image offscreenRotated=null; /* rotated version of offscreen buffer*/
	private Graphics rotatedGraphics=null; /*// cached Graphics for rotated version*/

	/**
	 * Starts at 0.
	 *
	 * VAR: Current screen orientation in degrees - 0, 90, 180 or 270
	 */
	private int iOrientation=0;
	
	/**
     * Set by the scroll setup: scrolling is allowed when the focused text does not fit, and is
     * turned on only when slot +20 equals 1.
     */
	private boolean bDoScroll;
	/**
 * LEFT and RIGHT scroll text only while this is true.
 */
	private boolean bAllowScroll;
	/**
	 * Part of a string shown while scrolling: start offset, visible length and full length.
	 *
	 * Start offset and visible length of the window into strFocusedText; both are zeroed when the
	 * text fits or the item wraps.
	 *
	 * Start and length of the visible slice of a focused single-line button's text, used only in
	 * scroll mode.
	 *
	 * LEFT lowers this before it starts the scroll task.
	 */
	protected int iScrollStringStartOffset;
	protected int iScrollStringLen;
	protected int iScrollFullStringLen;
	/**
   * Extra left X offset that keeps a background image visible beside the text; reset per button by
   * the text-effect handler.
   */
	protected int iImgXCoordOffsetForLeftAnchorEnsure;
	
	/**
	 * Key code for the pending action; pointer paths store 8, which is Canvas.FIRE, so a tap runs
	 * through the same handlers as the fire key.
	 */
	// this is to know what key action was performed.
	/**
     * Final action of the last key press, after keypad and orientation mapping.
     */
	protected int iKeyAction;
	
	/*Helper*/
	/**
	 * Attribute count of the entry kind being walked. An entry spans this many slots plus one for
	 * its type code, so the walks advance by iCurrentItemAttribQty + 1: 34 for a form, 40 for a
	 * button or template, 3 for a font, 10 for an image array. It is shared across methods, so
	 * each walk sets it before stepping.
	 */
	//for internal use
	/**
	 * One less than the stride of the current record in a flat form array: 33 while on a header
	 * (stride 34) and 39 while on an element (stride 40). It is shared by loops that step by it,
	 * so each loop sets it before advancing.
	 */
	// attribute count of the element definitions being processed
	/**
     * Loops advance by this value plus one, so 39 gives the 40-slot stride between item records
     * that start at offset 34.
     */
	//Number of attributes of the item being painted
	/**
	 * Stride minus one: the loop adds 39 + 1 = 40 per element.
	 */
	//Table Element Attributes qty, this means we can have quantity -1 + 1 attributes by element
	private int iCurrentItemAttribQty=0;
	
	/**
	 * Offset of the element being worked on; the template wrapper pass saves it and restores it
	 * when done.
	 */
	// helper value for reaching the current element attributes
	// directly in ProsciuttoForm.ivectActualFormItems
	protected int iStartOfAttributesForActualElementInForm;
	//strings and chars
	private String strText;
	/**
	 * Set to a new empty String by za_UI_api_Initialize and null before that call.
	 */
	private String strEmptyText;
	protected String strFocusedText;
	
	/**
     * A one-shot request to repaint one extra button; each partial pass consumes it and clears the
     * flag.
     */
	// REPAINT ONE OBJECT ONLY
	private boolean bRepaintOneObjectAction;
	/**
     * Start index, in ProsciuttoForm.ivectActualFormItems, of the single element a force-repaint
     * targets; it is set together with bRepaintOneObjectAction.
     */
	private int iRepaintActionItemStartOfAttributes;
	
	/**
	 * Focus state is static, so every instance shares it and it outlives any single canvas. The
	 * current and previous sets let focus move back.
	 *
	 * Static, so every instance of every subclass shares one value. Both za_UI_api_Initialize and
	 * za_UI_api_alloc reset it to -1.
	 *
	 * Static focus state shared by every instance: the offset where the focused item's attribute
	 * block starts in the form or template array, or -1 for none.
	 *
	 * Static, so focus offsets are shared by every instance; each one is a start offset into the
	 * flat item array that holds its attributes.
	 *
	 * Static offsets and IDs of the focused and previously focused records; an ID that is a
	 * multiple of 1000, such as 2000, forces a full repaint, while 2001 allows a partial one.
	 */
	//This variable will be used by composite items handlers
	//Start of the focused item's attributes in the form definition
	/**
	 * Start index of the focused element in the form array; 0 means the form itself, and -1 after
	 * a focus reset.
	 *
	 * Start index of the focused item in the form list. It is static, so all instances share it.
	 * The 901 and 907 branches search from it instead of from the index passed in.
	 */
	//points to the actual Item in the actual form or template where focus is set,
	/**
	 * Static, so every instance shares the focus state. iFocusedItemStartOfAttributes is an offset
	 * into ProsciuttoForm.ivectActualFormItems, not an item ID.
	 *
	 * These focus indexes are static, so every instance of the class shares one focused position.
	 */
	private static int iFocusedItemStartOfAttributes;
	//This variable will be used by composite items handlers (they're composed of a button from the active form, with associated button(s) from one template
	//Start of the focused item's attributes in the actual template
	/**
	 * Start index of the focused template element, or -1 after a reset.
	 *
	 * Start index of the focused element inside ProsciuttoTemplate.ivectActualTemplateItems. It is
	 * meaningful while bFocusOnTemplate is true and is reset to 0 when focus moves to a form
	 * element.
	 */
	// the element focused when on templates
	protected static int iFocusedItemStartOfAttributesOnTemplate;
	/**
	 * When true, the key handler sends input to the template element instead of the form.
	 *
	 * Static flag read by the change-button action: when true, the history message it posts names
	 * the event element in ivectActualElDefForEventAction rather than the element whose definition
	 * is running.
	 *
	 * Selects which of the two focus offsets is live: true means the template offset, false means
	 * the form offset.
	 */
	protected static boolean bFocusOnTemplate;
	/**
	 * Static, so every instance of the canvas shares the same focused id.
	 *
	 * Static, so one focused ID is shared by all instances; an element counts as focused when its
	 * offset-1 slot equals this.
	 */
	/*
     * This is the actual item identification of the focused component
     * It starts with the form's configured default focus element ID.
     */
	/**
	 * IDs that are multiples of 1000 or not positive are treated as the form itself, not an
	 * element.
	 *
	 * Attribute 1 of the focused element, copied on every focus change; it is the ID passed to
	 * runActionExecute.
	 */
	protected static int iFocusedItemID;
	/**
	 * Also static and reset to -1 in both setup methods, together with the current-focus pair
	 * above.
	 *
	 * Offsets of the item that had focus before; tasks 10 and 11 use them to hide that item's
	 * effect.
	 *
	 * These previous-focus copies are filled by internal_reset_focuses on a page change.
	 */
	//points to the previous focused Item in the actual form or template where focus was set,
	//its value is created to help scrolling up and down
	private static int iPreviousFocusedItemStartOfAttributes;
	/**
     * Filled by every focus setter just before the current fields are overwritten.
     * ZA_UI_Api_Key_Form_SetThisElementFocus reads them to decide which tasks to queue for the
     * element that loses focus.
     */
	// .. dito
	private static int iPreviousFocusedItemStartOfAttributesOnTemplate;
	// .. dito
	private static boolean bPreviousFocusOnTemplate;
	/**
     * Keeps the focused ID from before the last default-focus change.
     */
	protected static int iPreviousFocusedItemID;
	
	/**
	 * VAR: Indicates whether the initialisation process should assign the default first focused item to some available element found in the active ProsciuttoForm.
	 */
	//When set, the next form painting moves the focus to the form's default focus item.
	private boolean bSetDefaultFocus;
	protected TextBox_e txtBox;
	protected boolean bAfterTextBoxOKRun;
	
	/**
	 * Start state of the focus search. The matching static fields below begin with the same
	 * values, so restoring the last valid state before any search returns these defaults.
	 */
	// current state of the focus search
	/**
	 * Current element type of the focus-search state; it selects the switch branch in
	 * FindNearestNeighbor. Only 901, 902 and 907 are handled, and any other value makes that
	 * method return -1.
	 */
	//Temporal store of the state of a focus search, its values are only meaningful
	//while the search is in progress.
	//the type of element that rules the actual search space
	private int iFocusSearchSpaceState_ElementType=ProsciuttoButton.K_ZA_UI_BUTTON_INT;
	/**
	 * Anchor of the current state. Form elements are always stored with 0 and template elements
	 * with 1 or 2. In the 907 branch it is passed back to the template finders so the search stays
	 * among elements with the same anchor.
	 *
	 * Taken from attribute 3 of a 907 element, and set to 0 for 901 and 902 elements.
	 */
	//the anchor of the element ruling search space
	private int iFocusSearchSpaceState_ElementAnchor=0;
	/**
	 * Set together with each new state. It is 30 on the Next-finder paths, 28 on the Prev-finder
	 * paths, and 23 or 21 when focus falls back to element type 901 at index 0.
	 *
	 * Holds 21 or 23 for a 901 start element and 28 or 30 for 902 and 907; the default 30 is the
	 * same slot ZA_UI_Api_Key_Button_Handler reads as the DOWN action.
	 */
	//offset of the action parameter checked during the search
	private int iFocusSearchStateActionParamOffset=30;
	/**
	 * Index in ivectFocusSearchState_FormElementsDefinition where the chosen element's definition
	 * starts; it is only meaningful together with the array stored beside it.
	 */
	//this allows us to see were do we begin to find next item
	private int iFocusSearchStateStartOfElemDefinitionIdx=0;
	/* Used even outside of ZA_UI_Api_Form_FindNearestFocusableNeighbor; */
	/**
	 * Result of ZA_UI_Api_Key_Form_bIsThisElementFocusable for the chosen element, or the saved
	 * flag when the state is restored.
	 *
	 * Set for the start element from ZA_UI_Api_Key_Form_bIsThisElementFocusable; the DOWN default
	 * handler reads it after a search to decide whether to move focus.
	 */
	private boolean bFocusSearchState_FocusableElementFound=false;
	/**
	 * Array of form element definitions that the focus search walks, read from
	 * iFocusSearchStateStartOfElemDefinitionIdx.
	 *
	 * Holds either ProsciuttoForm.ivectActualFormItems or
	 * ProsciuttoTemplate.ivectActualTemplateItems. Java assigns the array reference, so later
	 * changes to that array show through here.
	 *
	 * Holds a reference to the array being searched, stored by ZA_UI_Api_Form_IdentifySearchState;
	 * assigning an array in Java does not copy it.
	 */
	private int[] ivectFocusSearchState_FormElementsDefinition;
	/**
	 * Last good copy of the search state. It is static, so every instance shares it.
	 */
	// last valid state of the focus search, restored when a search step fails
	/**
	 * The last-valid fields are static and so shared by every instance. The restore paths copy all
	 * six together into the current state, so they must be kept as one consistent set.
	 */
	private static int iLastValidFocusSearchSpaceState_ElementType=ProsciuttoButton.K_ZA_UI_BUTTON_INT;
	private static int iLastValidFocusSearchSpaceState_ElementAnchor=0;
	private static int iLastValidFocusSearchStateActionParamOffset=30;
	private static int iLastValidFocusSearchStateStartOfElemDefinitionIdx=0;
	private static boolean bLastValidFocusSearchState_FocusableElementFound=false;
	private static int[] iLastValidvectFocusSearchState_FormElementsDefinition;
	
	/**
	 * Exists only while ZA_UI_Api_Form_FindNearestFocusableNeighbor runs; it is created at the start
	 * of that method and nulled at its end.
	 *
	 * Flat list of Integer pairs: even positions hold an element type and odd positions the
	 * matching UID. It has no initializer here, so it must be assigned before either vector method
	 * is called.
	 */
	Vector vectSearchedElements;
	
	/**
	 * Starts at -1, which no array index takes, so no button counts as evaluated yet.
	 */
	// Form element that was passed over when focus moved into a template; -1 when there is none
	private int iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx=-1;
	
	/**
	 * Both start at -1 to mark that no size has been worked out yet.
	 *
	 * Used height that the current form needs; -1 means no value, and in that case the form's
	 * height codes are left unchanged.
	 *
	 * Height used by the last ZA_UI_Api_Proc_SetPageNbrForButtons pass, handed back to the page
	 * builder through this field. It is -1 until the first pass.
	 */
	private int iUsedScreenSizeForForm=-1;
	/**
     * Running height of an automatic-height form, built up across pages.
     */
	private int iInfiniteHeightForForm=-1;
	
	
	/**
	 * A table built as a Vector of rows, each row its own Vector. The two indexes below start at
	 * -1, before the first row and element.
	 *
	 * Each element is a row Vector of Integer element UIDs. reinitialiseForms replaces it with a
	 * new Vector that leaves out rows holding a UID of a removed form.
	 *
	 * Rows of a table layout. Each entry is a Vector of Integer element ids matched against offset
	 * 1 of form elements, and vectTableOneRow is left pointing at the last row scanned.
	 *
	 * Vector of rows, each row a Vector of Integer element ids in left-to-right order.
	 */
	public Vector vectTableRows;
	/**
	 * Scratch reference to the row being examined; reinitialiseForms leaves it at the last row it
	 * read, or null.
	 *
	 * Overwritten with the row being processed on every table movement calculation.
	 */
	public Vector vectTableOneRow;
	// the following attributes are used temporarily by ZA_UI_Api_Proc_ThisButtonIsPartOfATableRow and ZA_UI_Api_Proc_ThisButtonIsFirstOfATableRow
	private int iRowIndex=-1;
	private int iElemIndexInsideRow=-1;
	
	/**
	 * Element definition array, start index and action parameter offset used when an event action
	 * runs; they match the arguments of runActionExecute.
	 *
	 * Slot 1 supplies the UID that ZA_UI_Api_GenericAction_Goto_Absolute looks up, so this must be
	 * set before that call.
	 *
	 * Definition of the element whose event is being handled; its index 1 is the address used for
	 * the change-button history lookup.
	 *
	 * Set on every call to ZA_UI_Api_ActionHandler before any branch, so they hold the last element
	 * that received a key even when the wrapper scroll consumed it.
	 */
	private int[] ivectActualElDefForEventAction;
	private int iStartOfElDefForEventActionInVect;
	private int iElDefActionParamForEventActionInVect;
	
	/**
	 * Starts with the same element type value as the focus search state.
	 *
	 * Type and UID of the element that fired the last goto; ZA_UI_Api_GenericAction_Goto writes
	 * them into the target form's message as its origin.
	 */
	// REMEMBER LAST CLICKED BUTTON UID - TYPE
	// 902 :  BUTTON_TYPE_STANDARD
	private int iActualTriggerElementType=ProsciuttoButton.K_ZA_UI_BUTTON_INT; 
	/**
     * The dropdown action fills this pair from the trigger's definition, UID from index 1 and type
     * from index 0. A change-button parameter of 999 targets this UID.
     */
	private int iActualTriggerElementUID=0; 
	
	/**
	 * Both sources are searched by default.
	 *
	 * When false, gotoForm never looks up the index, so every target is treated as not loaded and
	 * queued.
	 *
	 * Together these two flags choose which search branch task 13 takes.
	 *
	 * Both flags are set before every goto action the dispatcher runs: codes 1 and 5 set both true,
	 * 466 and 2466 only the mobile flag, and 467 and 2467 only the server flag.
	 */
	private boolean bSearchOnMobile=true;
	private boolean bSearchOnServer=true;
	
	/*
     *********************************Elements fetcher params*********************************
     */
	private String strStatus;
	/**
     * When non-null, the status box switches to warning mode: the warning goes on the first line
     * and strAction replaces the status text.
     */
	private String strWarning;
	private String strAction;
	private String strIndication;
	
	/**
	 * Fetch progress: a count of fetched objects, completeness and its step size (1 by default).
	 *
	 * Incremented by every status setter; no method here reads it.
	 */
	private int iObjectFetchedCounter;
	/**
     * Progress numerator; the percentage is iObjectFetcherCompleteness * 100 /
     * iObjectFetcherCompletenessSteps, e.g. 3 of 4 steps gives "75%".
     */
	private int iObjectFetcherCompleteness;
	/**
     * Progress denominator; a value of 0 or less makes ZA_UI_Api_Status_AdvanceOneCompletenessStep
     * count up to 100 instead.
     */
	private int iObjectFetcherCompletenessSteps=1;
	/**
     * When set, reaching 100 in the open-ended mode restarts completeness at 0.
     */
	private boolean bObjectFetcherCompletenessLoop;
	
	/**
	 * Element IDs waiting to be fetched, with the index of the last one used.
	 */
	// list of elements to fetch
	///< Fetcher vector: pairs of element type and element ID.
	protected int[] ivectElementsToFetch;
	/**
	 * Next free slot in ivectElementsToFetch, which holds (type, ID) pairs in consecutive ints. It
	 * therefore stays even, and 0 means the queue is empty.
	 */
	protected int iLastElementToFetchIdx=0;
	
	protected int iPossibleElementNotFoundType=0;
	protected int iPossibleElementNotFoundID=0;
	
	/**
	 * Elements kept from deletion, at most K_ZA_UI_MAX_AVOID_DELETE_QTY (50).
	 */
	// dynamic list of items to avoid deletion
	// Allows the applications to configure specific elements to avoid the unloading of the UI_objects in the movement of UI Screens
	/**
	 * Elements listed here, up to iLastAvoidIdx, are cleared by resetApp.
	 *
	 * Anti-deletion workaround: pairs of element type and element UID
	 */
	protected int[] ivectAvoidDeletionOfTheseElements;
	/**
	 * Restarts at 0 whenever allocation creates a new 100-slot ivectAvoidDeletionOfTheseElements.
	 *
	 * Number of used slots in ivectAvoidDeletionOfTheseElements, which holds (type code, UID)
	 * pairs. Checks read only even slots as types and the next slot as the UID, so {901, 5000}
	 * protects form 5000 and the scrollbar definition whose slot 1 is 5000.
	 *
	 * Anti-deletion workaround: next free index in ivectAvoidDeletionOfTheseElements
	 */
	protected int iLastAvoidIdx;
	
	/**
	 * Mutable buffers, so session and cookie text can be changed in place.
	 *
	 * Null until allocation. Each allocation replaces both buffers with empty ones, which drops
	 * any earlier session or cookie text.
	 */
	protected StringBuffer strSession;
	/** Display cookie handle. */
	protected StringBuffer strCookie;
	
	//errors
	protected String strDebugMessage=null;
	
	/**
	 * Whether an error is being shown to the user, was just dismissed, or has been shown at least
	 * once.
	 */
	// set when a start-up exception has been reported to the UI
	/**
	 * While true, queued tasks other than a pending repaint are skipped; the AtLeastOnce variant
	 * is not cleared anywhere in this code.
	 */
	// REMEMBER LAST UI ERROR RAISED
	/**
	 * The thread started in TEST_ALERT_DEBUG2 sets both flags to true before it shows the warning.
	 *
	 * bErrorRaisedToUI makes the next input dismiss the error. JustDismissed records that a
	 * dismissal happened. AtLeastOnce stays true, so key 9 keeps exiting after the first error.
	 */
	protected boolean bErrorRaisedToUI=false;

	/**
     * Forces a full repaint on the next pass and is cleared once a full button pass has run.
     */
	protected boolean bErrorRaisedToUIJustDismissed=false;
	// set when a start-up exception has been reported to the UI
	/**
     * The AtLeastOnce flag is set alongside bErrorRaisedToUI and is never cleared in this class.
     */
	protected boolean bErrorRaisedToUIAtLeastOnce=false;
	
	protected int iFetchedElementDefinitionIndex=-1;
	
	/**
     * Picks the first-line text of the box: 2 shows the loading text, 7 the initializing text, any
     * other value the connecting text.
     */
	public int iActualConnectionStage=7;
	
	/**
	 * Final, so only the constructor can set it, and in this class it is always false.
	 */
	protected final boolean bInFetcher;
	
	public Runtime runtime;

	//flag to use the threaded starter
	private boolean bUseThreadedStarter;
	
	/**
	 * Must be assigned before exitZAMAE runs, or notifyDestroyed is called on null and throws a
	 * NullPointerException.
	 *
	 * Used to hand URLs to the platform through platformRequest.
	 */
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
        ObjectMessenger.addMessageListener(12, this);
        ObjectMessenger.addMessageListener(0, this);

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
	/*
	 * Subclasses must set iScreenHeight before allocation, because the end of the usable space is
	 * derived from it. They must also set midlet before exitZAMAE is called.
	 */


	// ##################################################################################################################
	// ##################################################################################################################
	// CODE FOR THE QUEUE HANDLER EXECUTION ENGINE
	// ##################################################################################################################
	// ##################################################################################################################


	// ##################################################################################################################

	
	/**
	 * ##################################################################################################################
	 * INITIALISATION and DESTRUCTION code
	 * ##################################################################################################################
	 *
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

	/*
	 * Abstract GameCanvas base for the UI engine that holds shared engine state, the localized texts
	 * used in user messages, and the teardown of dynamically built UI elements. Elements live in flat
	 * int arrays. Each entry starts with a type code (901 form, 902 button, 904 image array, 905 font,
	 * 907 template), followed by a fixed number of attributes, and a -1 type ends the entries.
	 * reinitialiseArrays picks a cleanup branch by array identity, and forms go through
	 * reinitialiseForms and reinitialiseForm, which release app strings, hashtable UIDs, table rows,
	 * scrollbar definitions and wrapper buttons. Static forms and the pairs listed in
	 * ivectAvoidDeletionOfTheseElements survive a cleanup pass.
	 */
	/*
	 * Being abstract, it is used through a subclass, which must supply any ObjectMessenger_callbacks
	 * methods not defined here.
	 */
	

	

	/**
	 * Rewrites every localized message field at once, so any text read afterwards is in the chosen
	 * language. 1 selects Spanish and 2 Portuguese. Any other value, including negatives, falls
	 * back to English and resets defaultLanguage to 0.
	 */
	public void setLanguage(int iLanguage)
	{
		switch(iLanguage)
		{
			case 1:   //spanish
				defaultLanguage = 1;
				strDefaultLanguage = "spanish";
				strInternalUserMessage_Connecting = "Conectando...";
				strInternalUserMessage_Initializing = "Inicializando...";
				strInternalUserMessage_Loading = "Cargando...";
				strInternalUserMessage_Disconnected = "Desconectado!";
				strInternalUserMessage_Compressing = "Comprimiendo...";
				strInternalUserMessage_Decompressing = "Descomprimiendo...";
				strInternalUserMessage_Encrypting = "Encriptando...";
				strInternalUserMessage_Decrypting = "Desencriptando...";
				strInternalUserMessage_Exception = "Excepcion";
				strInternalUserMessage_PressFire = "Presione 5 para continuar, ";
				strInternalUserMessage_9ToExit = "9 para salir.";
				strInternalUserMessage_CommError = "Error de comunicacion: ";
				strInternalUserMessage_ElemCorrupt = "Elemento corrupto";
				strInternalUserMessage_NotEnoughSpace = "No hay suficiente espacio";
				strInternalUserMessage_EmptyElement = "Elemento vacio";
				strInternalUserMessage_ElemUnknown = "Elemento desconocido";
				strInternalUserMessage_ErrImage = "Error en imagen";
				strInternalUserMessage_ElemNotFound = "No se encuentra elemento";
				strInternalUserMessage_Error = "Error";
				strInternalUserMessage_Finished = "Fin";
				strInternalUserMessage_ClickSeeMore = "Click para ver mas";
				strInternalUserMessage_ReadingGPS = "Leyendo GPS...";
				strInternalUserMessage_Downloading = "Descargando...";
				strInternalUserMessage_TouchAny = "Toque la pantalla para continuar, ";
				strInternalUserMessage_RedToExit = "o la tecla roja para salir.";
				break;

			case 2:   //portuguese
				defaultLanguage = 2;
				strDefaultLanguage = "portuguese";
				strInternalUserMessage_Connecting = "Conectando...";
				strInternalUserMessage_Initializing = "Inicializando...";
				strInternalUserMessage_Loading = "Carregando...";
				strInternalUserMessage_Disconnected = "Desconectado!";
				strInternalUserMessage_Compressing = "Comprimindo...";
				strInternalUserMessage_Decompressing = "Descomprimindo...";
				strInternalUserMessage_Encrypting = "Encriptando...";
				strInternalUserMessage_Decrypting = "Desencriptando...";
				strInternalUserMessage_Exception = "Exce\u00e7\u00e3o";
				strInternalUserMessage_PressFire = "Pressione 5 para continuar, ";
				strInternalUserMessage_9ToExit = "9 para sair.";
				strInternalUserMessage_CommError = "Erro de comunica\u00e7\u00e3o: ";
				strInternalUserMessage_ElemCorrupt = "Elemento corrompido";
				strInternalUserMessage_NotEnoughSpace = "N\u00e3o h\u00e1 espa\u00e7o suficiente";
				strInternalUserMessage_EmptyElement = "Elemento vazio";
				strInternalUserMessage_ElemUnknown = "Elemento desconhecido";
				strInternalUserMessage_ErrImage = "Erro na imagem";
				strInternalUserMessage_ElemNotFound = "O elemento n\u00e3o aparece";
				strInternalUserMessage_Error = "Erro";
				strInternalUserMessage_Finished = "Fim";
				strInternalUserMessage_ClickSeeMore = "Clique para ver mais";
				strInternalUserMessage_ReadingGPS = "Leitura do GPS...";
				strInternalUserMessage_Downloading = "Descarregando...";
				strInternalUserMessage_TouchAny = "Toque em qualquer lugar para continuar, ";
				strInternalUserMessage_RedToExit = "pressione a tecla vermelha para sair.";
				break;

			default:   //english
				defaultLanguage = 0;
				strDefaultLanguage = "english";
				strInternalUserMessage_Connecting = "Connecting...";
				strInternalUserMessage_Initializing = "Initializing...";
				strInternalUserMessage_Loading = "Loading...";
				strInternalUserMessage_Disconnected = "Disconnected!";
				strInternalUserMessage_Compressing = "Compressing...";
				strInternalUserMessage_Decompressing = "Inflating...";
				strInternalUserMessage_Encrypting = "Encrypting...";
				strInternalUserMessage_Decrypting = "Decrypting...";   
				strInternalUserMessage_Exception = "Exception";
				strInternalUserMessage_PressFire = "Press any key to continue, ";
				strInternalUserMessage_9ToExit = "9 to exit.";
				strInternalUserMessage_CommError = "Communication error: ";
				strInternalUserMessage_ElemCorrupt = "Element corrupt";
				strInternalUserMessage_NotEnoughSpace = "Not enough space";
				strInternalUserMessage_EmptyElement = "Empty element";
				strInternalUserMessage_ElemUnknown = "Element unknown";
				strInternalUserMessage_ErrImage = "Error in image load";
				strInternalUserMessage_ElemNotFound = "Element not found";
				strInternalUserMessage_Error = "Error";
				strInternalUserMessage_Finished = "Finished";
				strInternalUserMessage_ClickSeeMore = "Click to read more";
				strInternalUserMessage_ReadingGPS = "Reading GPS...";
				strInternalUserMessage_Downloading = "Downloading...";
				strInternalUserMessage_TouchAny = "Touch anywhere to continue, ";
				strInternalUserMessage_RedToExit = "red key to exit.";
				break;

		}
	}
	
	/**
	 * Sets the MIDlet to notify; a null MIDlet is ignored
	 * @param a_omidlet Object listening
	 */
	public void setNotificationListener(MIDlet a_omidlet)
	{
		if(a_omidlet != null)
		{
			this.midlet = a_omidlet;
		}
	}
	
	/*
	 * Sets whether the threaded starter is used
	 */
	public void useThreadedStarter(boolean a_byes)
	{
		bUseThreadedStarter = a_byes;
	}


	/**
	 * reinitialises a form so if the next time it will be used, it is clean
	 *
	 * @param arrFormsToReinit  array with the ivectForms array to reinitialise
	 *
	 * @return Nothing.
	 */
	public void reinitialiseForms(int arrFormsToReinit[][])
	{
		// Walks every form row. Static forms (slot 33 is 0) and protected dynamic forms are only
		// counted. Other dynamic forms lose their table rows, their scrollbar definition and their
		// elements. Afterwards the scrollbar counters are rebuilt from the surviving definitions.
		boolean bAvoidDeleteThis = false;
		// Restarts at zero because the loop adds one for every form left in place, so the count
		// ends equal to the forms kept.
		ProsciuttoForm.iQtyActualFormQty = 0;

		for(int i=0;i<arrFormsToReinit.length;i++)
		{
			iCurrentItemAttribQty = 33;
			if(arrFormsToReinit[i][33] != 0)   //then is a dinamically generated form!
			{
				// Scans the (type, UID) pairs; a 901 pair whose UID equals the form UID in slot 1
				// protects this form.
				for(int z=0;z<iLastAvoidIdx;z++)
				{
					if((z % 2) == 0)    //only go to UIElement attribute
					{
						if((ivectAvoidDeletionOfTheseElements[z] == ProsciuttoForm.K_ZA_UI_FORM_INT) && (ivectAvoidDeletionOfTheseElements[z + 1] == arrFormsToReinit[i][1]))  //then avoid deleting this form
						{
							bAvoidDeleteThis = true;
							// Set to one past the protected form's row, so a protected form in row
							// 3 gives 4.
							ProsciuttoForm.iLastFormIdx = i + 1;

							break;
						}
					}
				}

				if(bAvoidDeleteThis)
				{
					ProsciuttoForm.iQtyActualFormQty++;
					// Cleared because the flag is shared across iterations; without this reset,
					// every later dynamic form would be kept too.
					bAvoidDeleteThis = false;
					continue;
				}
				//delete the rows that the buttons of this form are in
				vectTableOneRow = null;
				if(vectTableRows != null)   //safe mechanism, in case the vector already got deleted
				{
					Vector vectAuxiliar = new Vector();
					for(int iRow=0;iRow<vectTableRows.size();iRow++)
					{
						// rows that are kept get copied into vectAuxiliar, rows of the form being
						// reinitialised are released so they get garbage collected
						vectTableOneRow = (Vector)vectTableRows.elementAt(iRow);
						// Null rows, such as those left by setElementAt(null) in an earlier pass,
						// are skipped and not carried into the new vector.
						if(vectTableOneRow != null)
						{
							for(int iBtn = 0;iBtn < vectTableOneRow.size();iBtn++)
							{
								Integer iAux = (Integer)vectTableOneRow.elementAt(iBtn);

								// Integer division drops the last three digits, mapping an element
								// UID to its form UID. Button 12005 gives 12 * 1000 = 12000 and
								// matches form 12000, while 13005 does not.
								if((iAux.intValue() / 1000 * 1000) == arrFormsToReinit[i][1])    //delete the element from the table if it belongs to the form to reinitialise
								{
									vectTableOneRow = null;
									vectTableRows.setElementAt(null,iRow);  //so the row does not have a reference and gets collected by the garbage collector
									break;
								}
							}
							if(vectTableOneRow != null)
							{
								vectAuxiliar.addElement(vectTableOneRow); //if not, load it to the "auxiliar vector", once per row
							}
						}
					}
					vectTableRows = null;   //this one gets deallocated so vectTableRows can reference to vectAux
					vectTableRows = vectAuxiliar;  //the vectAuxiliar ends up with the same rows of the original except the ones deleted
				}

				//delete (reinitialise) the scrollbars
				int iscrollbarIdx = proshScrollbar.ZA_UI_Api_GetScrollbarDefIndex(arrFormsToReinit[i][1]);

				// A negative index means the form has no scrollbar definition, so no hashtable
				// entry or row is touched.
				if(iscrollbarIdx > -1)
				{
					//delete the scrollbar definition from the hashtable
					proshScrollbar.removeUIDFromHashtable(arrFormsToReinit[i][1]);
					reinitialiseArray(proshScrollbar.ivectScrollbarDefs[iscrollbarIdx]);
				}

				//now the form itself
				reinitialiseForm(arrFormsToReinit[i]);
			}else
			{
				ProsciuttoForm.iQtyActualFormQty++;  //if a non-dinamic form is found, just count it as "real" form
			}
		}

		//now reinitialise variables about global lines for scrollbarDefs
		proshScrollbar.iLastScrollbarDefIdx = 0;
		// All three counters restart at zero and are rebuilt from the array, so they cover both
		// the rows removed above and rows kept earlier.
		proshScrollbar.iQtyActualScrollbarQty = 0;
		proshScrollbar.iLastScrollbarDefAttrsIdx = 0;
		for(int i=0;i<proshScrollbar.ivectScrollbarDefs.length;i++)  //now search in the NEW array how many scrollbars there are!
		{
			// Gaps are allowed. Active rows at 0 and 4 give iQtyActualScrollbarQty 2 and
			// iLastScrollbarDefIdx 5.
			if(proshScrollbar.ivectScrollbarDefs[i][0] > -1)    //only with an active scrollbar!
			{
				proshScrollbar.iLastScrollbarDefIdx = i+1;  //and dont forget to set up the last index
				proshScrollbar.iQtyActualScrollbarQty++;  //if a scrollbar is found, just count it as "real" scrollbar
			}
		}

	}

	// this one reinitialises form REFERENCING the form with the actual index
	public void 	   	reinitialiseForm		(String a_strFormID)
	{
		// The ID must be a decimal integer string, as Integer.parseInt throws
		// NumberFormatException otherwise.
		int iFormID = Integer.parseInt(a_strFormID);
		int iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);

		// An unknown form ID gives index -1 and leaves the arrays and the form count unchanged.
		if(iFormIdx > -1)
		{
			reinitialiseForm(ProsciuttoForm.ivectForms[iFormIdx]);
			// Only this entry point decrements the live count; reinitialiseForms does not need to,
			// because it recounts from zero.
			ProsciuttoForm.iQtyActualFormQty--;  //now the form is not to be counted
		}
	}

	// reinitialise the array of different elements and also release the app strings associated to the elements
	// being removed
	protected void 		reinitialiseForm		(int arrFormToReinit[])
	{
		// Walks the entries of one form row. The form entry and its buttons release their app
		// strings, and buttons their hashtable UIDs. The walk stops at a -1 type or at the row's
		// end.
		boolean bAnyWrapperButtonFound = false;

		// j advances at the bottom of the body because the step depends on the kind just read. A
		// form at 0 moves j to 34, and a following button moves it to 74.
		for(int j=0;j<arrFormToReinit.length;)
		{
			if(arrFormToReinit[j + 0] == ProsciuttoForm.K_ZA_UI_FORM_INT)    //this one is for the form
			{
				iCurrentItemAttribQty = 33;

				//TO-DO: reinitialise only if the text came from the display...
				if(arrFormToReinit[j + 32] > -1)
				{
					// Slot 32 of the form entry holds an app string index; -1 means none, so only
					// assigned strings are released.
					AppString.setAppString(arrFormToReinit[j + 32], null);
				}
			}else if(arrFormToReinit[j + 0] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) //button
			{
				// One wrapper button is enough to trigger clearing of the shared wrapper tables
				// after the walk.
				if(arrFormToReinit[j + 20] >= 2)  //the button uses wrapper lines
				{
					bAnyWrapperButtonFound = true;
				}

				iCurrentItemAttribQty = 39;
				// Slots 18, 39 and 37 each hold an app string index, or -1 when unused.
				if(arrFormToReinit[j + 18] > -1)
				{
					AppString.setAppString(arrFormToReinit[j + 18], null);
				}
				if(arrFormToReinit[j + 39] > -1)
				{
					AppString.setAppString(arrFormToReinit[j + 39], null);
				}
				if(arrFormToReinit[j + 37] > -1)
				{
					AppString.setAppString(arrFormToReinit[j + 37], null);
				}

				//attributes of string type (66) hold an app string that is released too
				if(arrFormToReinit[j + 26] == 66 && arrFormToReinit[j + 27] > -1)
				{
					// Attribute pairs sit at slots 26/27, 28/29, 30/31, 32/33 and 34/35, type
					// first and value second.
					AppString.setAppString(arrFormToReinit[j + 27], null);
				}

				if(arrFormToReinit[j + 28] == 66 && arrFormToReinit[j + 29] > -1)
				{
					AppString.setAppString(arrFormToReinit[j + 29], null);
				}

				if(arrFormToReinit[j + 30] == 66 && arrFormToReinit[j + 31] > -1)
				{
					AppString.setAppString(arrFormToReinit[j + 31], null);
				}

				if(arrFormToReinit[j + 32] == 66 && arrFormToReinit[j + 33] > -1)
				{
					AppString.setAppString(arrFormToReinit[j + 33], null);
				}

				if(arrFormToReinit[j + 34] == 66 && arrFormToReinit[j + 35] > -1)
				{
					AppString.setAppString(arrFormToReinit[j + 35], null);
				}

				// Button UIDs leave the hashtable one at a time here; the form's own UID is
				// removed after the walk.
				ProsciuttoForm.removeUIDFromHashtable(arrFormToReinit[j + 1]);  //so the hashtable got cleaned up
			}else if(arrFormToReinit[j + 0] == -1)  //-1 marks the end of the elements
			{
				break;
			}

			j += iCurrentItemAttribQty + 1;
		}
		//now lets remove the form from the hashtable
		ProsciuttoForm.removeUIDFromHashtable(arrFormToReinit[1]);
		//finally, reinitialise the array
		reinitialiseArray(arrFormToReinit);

		// The wrapper tables are shared by all forms. They are cleared whole, with their indexes
		// and hashtable reset, not only the entries of this form.
		if(bAnyWrapperButtonFound)  //then there are wrapperbuttons in the form, need to reinitialise WRAPPERBUTTONS and WRAPPERLINES
		{
			reinitialiseArray(ProsciuttoButton.ivectWrapperLines);
			reinitialiseArray(ProsciuttoButton.ivectWrapperButtons);
			ProsciuttoButton.iLastWrapperButtonIdx = 0;
			ProsciuttoButton.iLastWrapperLinesIdx = 0;
			ProsciuttoButton.resetWrapperHashTable();
		}

	}


	/**
	 * This reinitialises the array leving it clean for a new reference filling
	 *
	 * @param arrToReinit   array with the elements that needs to be reinitialised
	 * @param bForcedReinit true if it needs to reinitialise regardless any other check
	 * @return Nothing.
	 */
	public void	   reinitialiseArrays	(int arrToReinit[][],boolean bForcedReinit)
	{

		// The branch is chosen by reference identity (==), so a copy of a known array matches
		// nothing and is left alone unless forced. Forced mode sets every slot to -1 without
		// releasing strings, hashtable UIDs or honoring protection.
		if(bForcedReinit)
		{
			for(int i=0;i<arrToReinit.length;i++)
			{
				for(int j=0;j<arrToReinit[i].length;j++)
				{
					arrToReinit[i][j] = -1;
				}
			}
		}else
		{
			if(arrToReinit == ProsciuttoTemplate.ivectTemplates)
			{
				boolean bDoReinit = true;

				// Template entries span 39 attributes, so a row is walked in steps of 40.
				iCurrentItemAttribQty = 39;
				for(int i=0;i<arrToReinit.length;i++)
				{
					bDoReinit = true;
					// A template row survives if any static form, or any dynamic form in the avoid
					// list, names its UID in slot 4.
					for(int n=0;n<ProsciuttoForm.ivectForms.length;n++) //a template still referenced by a form is kept
					{
						//if the n index is a dinamic form, then check if it references the template only when it is protected from deletion
						if(ProsciuttoForm.ivectForms[n][33] != 0)
						{
							boolean bAvoidDelete = false;

							// Stepping by 2 reads the same type slots that the z % 2 tests in the
							// other loops select.
							for(int z=0;z<iLastAvoidIdx;z+=2)
							{
								if(ivectAvoidDeletionOfTheseElements[z] == ProsciuttoForm.K_ZA_UI_FORM_INT)
								{
									if(ivectAvoidDeletionOfTheseElements[z + 1] == ProsciuttoForm.ivectForms[n][1])
									{
										bAvoidDelete = true;
										break;
									}
								}
							}

							if(bAvoidDelete)
							{
								if(ProsciuttoForm.ivectForms[n][4] == arrToReinit[i][1])
								{
									bDoReinit = false;
									break;
								}
							}

						}else //a static form keeps the template it references
						{
							if(ProsciuttoForm.ivectForms[n][4] == arrToReinit[i][1])
							{
								bDoReinit = false;
								break;
							}
						}

					}
					if(bDoReinit)   //so let's reinitialise!
					{
						// Each 907 entry releases its strings at slots 18, 39 and 37 and its
						// hashtable UID, then all 40 of its slots become -1.
						for(int j=0;j<arrToReinit[i].length;)
						{
							if(arrToReinit[i][j + 0] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT) //template
							{
								//TO-DO: reinitialise only if the text came from the display...
								if(arrToReinit[i][j + 18] > -1)
								{
									AppString.setAppString(arrToReinit[i][j + 18], null);
								}

								if(arrToReinit[i][j + 39] > -1)
								{
									AppString.setAppString(arrToReinit[i][j + 39], null);
								}

								if(arrToReinit[i][j + 37] > -1)
								{
									AppString.setAppString(arrToReinit[i][j + 37], null);
								}

								ProsciuttoTemplate.removeUIDFromHashtable(arrToReinit[i][j + 1]);
							}else if(arrToReinit[i][j + 0] == -1)  //-1 marks the end of the elements
							{
								break;
							}

							for(int h=0;h < (iCurrentItemAttribQty + 1);h++) //reinitialise the whole ROW, so it can be used again
							{
								arrToReinit[i][j+h] = -1;
							}

							j += iCurrentItemAttribQty + 1;
						}
					}
				}

			}else if(arrToReinit == ProsciuttoFont.ivectFonts)
			{
				//not only reinitialise the structure but also release the strings to be able to use them again if needed!
				iCurrentItemAttribQty = 2;
				// Each font entry takes 3 slots: type, UID, and app string index in slot 2. Every
				// font row is cleared; no form reference is consulted.
				for(int i=0;i<arrToReinit.length;i++)
				{
					for(int j=0;j<arrToReinit[i].length;)
					{
						if(arrToReinit[i][j + 0] == ProsciuttoFont.K_ZA_UI_FONTARRAY_INT) //if is font
						{
							//TO-DO: reinitialise only if the text came from the display...
							if(arrToReinit[i][j + 2] > -1)
							{
								AppString.setAppString(arrToReinit[i][j + 2], null);
							}
						}else if(arrToReinit[i][j + 0] == -1)  //-1 marks the end of the elements
						{
							break;
						}

						//now we can reinitialise without worry!
						ProsciuttoFont.removeUIDFromHashtable(arrToReinit[i][j + 1]);

						for(int h=0;h < (iCurrentItemAttribQty + 1);h++) //reinitialise the whole ROW, so it can be used again
						{
							arrToReinit[i][j+h] = -1;
						}

						j += iCurrentItemAttribQty + 1;
					}
				}

			}else if(arrToReinit == proshImageArray.ivectImageArrays)
			{
				// An image array survives when a static form, the row at index iFormToGoTo, or the
				// form whose UID is actualFormID uses its UID. That use is slot 11 of the form, or
				// slot 9 or 21 of a button.
				boolean bDoReinit = true;

				for(int i=0;i<arrToReinit.length;i++)
				{
					bDoReinit= true;
					// Rows whose UID slot is -1 skip the form scan and go straight to the clearing
					// walk.
					for(int n=0;n < ProsciuttoForm.ivectForms.length && (arrToReinit[i][1] != -1);n++)
					{
						//static forms, the form to go to and the actual form keep the images they reference
						if(ProsciuttoForm.ivectForms[n][33] == 0 || n == iFormToGoTo || ProsciuttoForm.ivectForms[n][1] == actualFormID)
						{
							int k;
							// The increment runs after the body, so the stride comes from the kind
							// just read. A form at 0 sets 33 and moves k to 34, then a button sets
							// 39 and moves k to 74.
							for(k=0;k < ProsciuttoForm.ivectForms[n].length;k+=(iCurrentItemAttribQty + 1))
							{
								if(ProsciuttoForm.ivectForms[n][k + 0] == ProsciuttoForm.K_ZA_UI_FORM_INT)  //check form
								{
									iCurrentItemAttribQty = 33; //change the attrib count
									if(ProsciuttoForm.ivectForms[n][11] == arrToReinit[i][1])
									{
										bDoReinit = false;
										break;
									}

								}else
								{
									if(ProsciuttoForm.ivectForms[n][k + 0] != ProsciuttoButton.K_ZA_UI_BUTTON_INT)  //only forms and buttons are checked
									{
										break;
									}
									iCurrentItemAttribQty = 39;
									if(ProsciuttoForm.ivectForms[n][k + 9] == arrToReinit[i][1] || ProsciuttoForm.ivectForms[n][k + 21] == arrToReinit[i][1])  //background images of the button
									{
										bDoReinit = false;
										break;
									}
								}
							}
							if(!bDoReinit)
							{
								break;
							}
						}
					}

					if(bDoReinit)
					{
						// Image array entries span 9 attributes, 10 slots each.
						iCurrentItemAttribQty = 9;
						for(int j=0;j<arrToReinit[i].length;)
						{

							// Only entries with slot 9 equal to 1, a loaded image, are released
							// and wiped; other 904 entries are stepped over and keep their
							// contents.
							if(arrToReinit[i][j + 0] == ProsciuttoImageArray.K_ZA_UI_IMAGEARRAY_INT)  //image array
							{
								//if a image has been loaded, then dealloc its resources
								if(arrToReinit[i][j + 9] == 1)
								{
									//there is a path
									if(arrToReinit[i][j + 2] > -1)
									{
										AppString.setAppString(arrToReinit[i][j + 2], null);
									}
									//there is a image reference string
									if(arrToReinit[i][j + 7] > -1)
									{
										//first dealloc from the string
										AppString.setAppString(arrToReinit[i][j + 7], null);
									}

									//then dealloc from the image object array
									if((arrToReinit[i][j + 8]) > -1 && (arrToReinit[i][j + 8]) < proshImageArray.vectImageObjectsFetched.size())
									{
										// The bounds test keeps a -1 or out-of-range slot 8 from
										// making Vector.setElementAt throw
										// ArrayIndexOutOfBoundsException. Setting null instead of
										// removing keeps the indexes held by other entries
										// pointing at the same objects.
										proshImageArray.vectImageObjectsFetched.setElementAt(null,arrToReinit[i][j + 8]);
									}
									//but do not forget to dealloc the array index from the hash table
									proshImageArray.removeUIDFromHashtable(arrToReinit[i][j + 1]);

									//reinitialise the whole row
									for(int h=0;h < (iCurrentItemAttribQty + 1);h++) //reinitialise the whole ROW, so it can be used again
									{
										arrToReinit[i][j+h] = -1;
									}


								}
							}else if(arrToReinit[i][j + 0] == -1)  //-1 marks the end of the elements
							{
								break;
							}

							j += (iCurrentItemAttribQty + 1);
						}
					}
				}
			}else if(arrToReinit == proshTimer.ivectTimers)
			{
				// Every timer row loses its hashtable UID and is wiped, with no protection check.
				for(int i=0;i<arrToReinit.length;i++)
				{
					proshTimer.removeUIDFromHashtable(arrToReinit[i][1]);
					for(int j=0;j<arrToReinit[i].length;j++)
					{
						arrToReinit[i][j] = -1;
					}
				}
			}else if(arrToReinit == ProsciuttoForm.ivectForms)
			{
				// Handed to reinitialiseForms so the avoid list and static-form rules apply.
				reinitialiseForms(arrToReinit);
			}else if(arrToReinit == proshColorDef.ivectColorDefs)
			{
				// Colour definitions are handled like timers: every row loses its hashtable UID
				// and is wiped.
				for(int i=0;i<arrToReinit.length;i++)
				{
					proshColorDef.removeUIDFromHashtable(arrToReinit[i][1]);
					for(int j=0;j<arrToReinit[i].length;j++)
					{
						arrToReinit[i][j] = -1;
					}
				}
			}else if(arrToReinit == proshScrollbar.ivectScrollbarDefs)
			{
				// Restarts at 0 and gains one per kept definition. iLastScrollbarDefIdx ends one
				// past the last kept row, so kept rows 1 and 3 leave it at 4, and none at 0.
				proshScrollbar.iQtyActualScrollbarQty = 0;
				proshScrollbar.iLastScrollbarDefIdx = 0;

				for(int i=0;i<arrToReinit.length;i++)
				{
					boolean bAvoidDelete = false;

					for(int z=0;z<iLastAvoidIdx;z++)
					{
						if(((z % 2) == 0))    //only go to UIElement attribute
						{
							// Slot 1 of a scrollbar row is the UID of its form, so protecting a
							// form protects its scrollbar.
							if((ivectAvoidDeletionOfTheseElements[z] == ProsciuttoForm.K_ZA_UI_FORM_INT) && (ivectAvoidDeletionOfTheseElements[z + 1] == arrToReinit[i][1]))  //then avoid deleting this form
							{
								bAvoidDelete = true;

								//also count this scrollbar as kept
								proshScrollbar.iQtyActualScrollbarQty++;
								proshScrollbar.iLastScrollbarDefIdx = i + 1;

								break;
							}
						}
					}

					if(!bAvoidDelete)   //if not found the element, delete it!
					{
						//scrollbars of static forms are kept
						int iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(arrToReinit[i][1]);
						// A scrollbar whose form is not found (index -1) is deleted.
						if(iFormIdx >= 0)
						{
							if(ProsciuttoForm.ivectForms[iFormIdx][33] == 0)
							{

								bAvoidDelete = true;

								proshScrollbar.iQtyActualScrollbarQty++;
								proshScrollbar.iLastScrollbarDefIdx = i + 1;

							}
						}
						
						if(!bAvoidDelete)   //still not, so delete it!
						{
							for(int j=0;j<arrToReinit[i].length;j++)
							{
								arrToReinit[i][j] = -1;
							}
						}
					}
				}
			}else if(arrToReinit == proshUserMsg.ivectUserMessageDefs)
			{
				// Slot 4 of a user message row holds an app string index, released before the row
				// is wiped.
				for(int i=0;i<arrToReinit.length;i++)
				{
					if(arrToReinit[i][4] > -1)
					{
						AppString.setAppString(arrToReinit[i][4], null);
					}
					for(int j=0;j<arrToReinit[i].length;j++)
					{
						arrToReinit[i][j] = -1;
					}
				}
				proshUserMsg.iMessageBeingShownIndex = -1; //so next message is over the last
				// These trackers go to -1 because every definition row they could point at has
				// just been wiped.
				proshUserMsg.iElementTypeForMessageBeingShown = -1;
				proshUserMsg.iElementUIDForMessageBeingShown = -1;
			}

		}
	}


	/*
	 * Lays out screen forms stored as flat int arrays and sizes their buttons. For each form it turns
	 * the vertical start, height, spacing and alignment codes into pixel values, builds pages for the
	 * usable height, and works out button widths, heights and wrapped text lines. A form starts with a
	 * 34-int header marked 901, followed by 40-int elements marked 902; a template is a run of 40-int
	 * elements marked 907. The methods share the static current-form and current-template pointers in
	 * ProsciuttoForm and ProsciuttoTemplate, plus this class's element offset and stride fields, so
	 * each pass sets them before reading them.
	 */
	/*
	 * Abstract canvas base that keeps the screen size and the per-form layout values between the
	 * passes below.
	 */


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
                if((ProsciuttoForm.ivectActualFormItems[8] == -6) || ((ProsciuttoForm.ivectActualFormItems[8] == -7) && (iUsedScreenSizeForForm <= iUsableScreenSpace)))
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
			for(int i = a_iStartOffset; (i < ivectFormDefintion.length) && ((ivectFormDefintion[i] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) || (ivectFormDefintion[i] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)); i = i + 40)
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

		int iXCoordOffsetToEnsure = 0;
		int iLineCounter = 0;

		// The shared template pointer and element offset are saved here, because this pass moves
		// them through each template and must put them back for the caller.
		int[] ivectTemplateItemsBackup = ProsciuttoTemplate.ivectActualTemplateItems;
		int iStartOfAttributesForActualElementInFormBackup = iStartOfAttributesForActualElementInForm;

		int iBorderThicknessLocal = 0;

    	int j = 0;
    	int iUpperTplLimit = ProsciuttoTemplate.ivectTemplates.length;

		// -1 processes every template. An ID that resolves to an index processes exactly that one
		// template, and an unknown ID processes nothing.
		if(a_iTemplateID > -1)
		{
			iUpperTplLimit = 0;
			int iTplIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(a_iTemplateID);
			if(iTplIdx > -1)
			{
				j = iTplIdx;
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
				if(ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 0] != ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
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
			if(ivectActualFormItemsLocal[j] == ProsciuttoForm.K_ZA_UI_FORM_INT)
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

			if(ivectActualFormItemsLocal[j] != ProsciuttoButton.K_ZA_UI_BUTTON_INT)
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
			if(ProsciuttoForm.ivectActualFormItems[j] == ProsciuttoForm.K_ZA_UI_FORM_INT)
			{
				iCurrentItemAttribQty = 33;
				continue;
			}

			if(ProsciuttoForm.ivectActualFormItems[j] != ProsciuttoButton.K_ZA_UI_BUTTON_INT)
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
	/*
	 * Element arrays are read at fixed offsets from each element's start, as the methods below use
	 * them: 0 holds the type code, 1 an id, 3 the anchor, 4 the page number, 6 X, 7 Y, 11 the height,
	 * 12 the width and 20 a line count.
	 */


    /**
     * Recomputes element heights in every template and then in every form. Before each loop it
     * sets iCurrentItemAttribQty to the value that pass works with: 39 for templates, 33 for
     * forms.
     */
    private void rethinkButtonHeights()
    {
        iCurrentItemAttribQty = 39;
        for (int j = 0; j < ProsciuttoTemplate.ivectTemplates.length; j++)
        {
            rethinkButtonHeightsForTemplate(j);
        }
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
            if (ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesForActualElementInForm + 0] != ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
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
            if (ivectElemsDefinition[j] != ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT && ivectElemsDefinition[j] != ProsciuttoButton.K_ZA_UI_BUTTON_INT) {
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
            if (ivectTemplate[j] != ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT) {
                break;
            }
            if (ivectTemplate[j + 3] == 1
                    || ivectTemplate[j + 3] == 0) {
                if (ivectTemplate[j + 7] > -1
                        && ivectTemplate[j + 11] > -1
                        && ivectTemplate[j + 13] == 8) {
                    iLastAPBElemProcessedIndex = ZA_UI_Api_Proc_CalculateAPBAreaSpace(ivectTemplate, j, iSpaceBetweenElementsForForm, 1);
                    if (iLastAPBElemProcessedIndex > j) {
                        // Resumes at the element that ended the run: j is set one stride back so
                        // the loop increment lands on it. A -1 result, or a run ended by the
                        // start element itself, leaves j unchanged.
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
            if (ivectTemplate[j] != ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT) {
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
                    // Walking backward, j is set one stride past the element that ended the run,
                    // so the loop decrement lands on it.
                    j = iLastAPBElemProcessedIndex + iCurrentItemAttribQty + 1;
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
                && ProsciuttoForm.ivectActualFormItems[i + 0] == ProsciuttoButton.K_ZA_UI_BUTTON_INT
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
        } else if (ProsciuttoForm.ivectActualFormItems[i + 0] != ProsciuttoButton.K_ZA_UI_BUTTON_INT) {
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
        // height plus gap) below the start of the usable space, which also covers table rows
        // that advanced only X.
        if (a_bCheckUsableSpace != true && iElemYCoord > 0 && iActualElementHeight > 0) {
            iUsedScreenAux = iElemYCoord - iYStartOfUsableSpace + iActualElementHeight + iElementDistSpaceBetweenElements;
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



	/*
	 * Drives a form-based UI on an abstract game canvas: startup parses an XML app definition, builds
	 * navigation and opens the default form. Navigation runs gotoForm, then gotoFormFocusOnItem, then
	 * setForm and initForm in that order, firing ObjectMessenger events, swapping timers and making
	 * the target form's int array the shared ProsciuttoForm.ivectActualFormItems. Forms, templates,
	 * timers, colors and image arrays are stored as flat int arrays in static tables. resetAppSafe and
	 * resetApp empty those tables when counts pass their limits, and deleteUIElementDefinition frees a
	 * single definition chosen by a numeric type code.
	 */

 /**
  * Runs only on the first call, while actualForm is -1: it measures the screen, parses the XML
  * definition, defines navigation and then opens the default form or form 0. Any exception from
  * parsing or navigation propagates to the caller before bFinishedInitialisation is set.
  */
 private void startUI_internal() throws Exception
  {
	  if (this.hasPointerEvents())
	  {
		  bUseMemCacheForOrientationChanges = true;
	  }

	  if (actualForm == -1)
      {
		//Obtencion de dimensiones de pantalla
		getScreenMeasures();

	    bInSetNavigationDefinition = true;
	    iActualConnectionStage = 7;

	    //Pintar mensaje de usuario para 'processing xml file'...
	    ZA_UI_Api_Status_RestartCompleteness();
	    // The completeness counter is reset and user message 0 is shown before the XML is parsed.
	    ZA_UI_Api_Status_SetStatusShowUserMessage(0,0);

	    // Fills the static definition tables from the XML text, passing -1, -1 and true as they
	    // stand.
	    XmlHandler.retrieveAppDefinitionFromXML(getXML(),
	                                            -1,-1, true);

	   setNavigationDefinition(false, true);

	    //Llamar al recolector de basura
	    System.gc();

	    bInSetNavigationDefinition = false;

	     // Heights are recomputed for all forms (-1) only after the definitions exist.
	     ZA_UI_Api_Action_RethinkHeights(-1);
	     int iformidx = -1;
        // A defaultFormID of 0 or less skips the lookup, so iformidx stays -1.
        if (ProsciuttoForm.defaultFormID > 0)
        {
            iformidx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(ProsciuttoForm.defaultFormID);
        }
        K_ZA_UI_ATTR_FORMS_CACHE_LIMIT = K_ZA_UI_MAX_FORM_QTY;
        bFinishedInitialisation = true;


        //Mandando en primera instancia a form principal
        //y si tiene el default... jeje
        if (iformidx > -1)
        {
            // For example, if defaultFormID 5000 resolves to index 3, gotoForm(5000) is called;
            // otherwise gotoForm(0), which passes 0 as a form ID, not as an index.
            gotoForm(ProsciuttoForm.defaultFormID);
        }
        else
        {
        	gotoForm(0);
        }
      }
  }

 //Metodo para borrar de memoria los recursos que pueden ser eliminados
 public int resetAppSafe()
 {
     // Returns 0 normally, or -9 when the form count is still at or above
     // K_ZA_UI_ATTR_FORMS_CACHE_LIMIT after a reset. With a limit of 10 and 10 forms loaded,
     // resetApp(false) runs first.
     int retCode = 0;

     if (ProsciuttoForm.iQtyActualFormQty >= K_ZA_UI_ATTR_FORMS_CACHE_LIMIT)
     {
         actualFormIDSafety = actualFormID;
         resetApp(false);
     }

     //Toque final de seguridad...
     if (ProsciuttoForm.iQtyActualFormQty >= K_ZA_UI_ATTR_FORMS_CACHE_LIMIT)
     {
         // On -9 the color and message tables are left untouched.
         retCode = -9;
         return retCode;
     }

     // Color definitions are dropped all at once: both last-used indices go to 0 before the arrays
     // are reinitialised with true.
     if (proshColorDef.iQtyActualColorQty >= K_ZA_UI_MAX_COLORDEFS_QTY)
     {
         proshColorDef.iLastColorDefAttrsIdx = 0;
         proshColorDef.iLastColorDefIdx = 0;
         reinitialiseArrays(proshColorDef.ivectColorDefs, true);
     }

     // User message definitions use a fixed threshold of 50 instead of a field.
     if (proshUserMsg.iQtyActualUserMessageQty >= 50)
     {
         proshUserMsg.iLastUserMessageDefAttrsIdx = 0;
         proshUserMsg.iLastUserMessageDefIdx = 0;
         reinitialiseArrays(proshUserMsg.ivectUserMessageDefs, true);
     }

     return retCode;
 }

 //Metodo para re-inicializar la aplicacion
 private void resetApp(boolean bResetAll)
 {
     //se queman todos los mensajes
     //Primero todos esos mensajes flotantes que mueren
     ObjectMessenger.processMessagesOnEvent(8192, -1, -1, -1);

     // Messages for event 8192 are processed before any table is emptied. After that the form and
     // template attribute counters return to 0, so new definitions are written from the start.
     ProsciuttoForm.iLastFormAttrsIdx = 0;
     ProsciuttoTemplate.iLastTemplateAttrsIdx = 0;

     // Timer counters and the timer hash table are reset together, so later timer lookups start
     // from an empty table.
     TemporalView.reset();

     //Limpieza de timers
     proshTimer.iLastTimerIdx = 0;
     proshTimer.iLastTimerAttrsIdx = 0;
     proshTimer.resetHashTable();

     proshImageArray.iLastImageArrayAttrsIdx = 0;

     // ObjectMessenger.reset runs only when bResetAll is true; resetAppSafe always passes false.
     if (bResetAll)
     {
         ObjectMessenger.reset();
     }
     // Messages for event 2048 are then sent with the outgoing form ID and the pending target form
     // ID before the large arrays are cleared.
     proshTimer.vectTimerObjectItems.removeAllElements();

     //todos los mensajes flotantes que mueren al cambiar de forma
     ObjectMessenger.processMessagesOnEvent(2048, actualFormID, 901, iFormIDToGoTo);

     //Grandes arreglos...
     reinitialiseArrays(ProsciuttoTemplate.ivectTemplates, false);
     // Templates are cleared with the false flag, and forms go through reinitialiseForms.
     reinitialiseForms(ProsciuttoForm.ivectForms);

     // The avoid list is emptied and its index is reset so new entries start at 0.
     reinitialiseArray(ivectAvoidDeletionOfTheseElements);
     iLastAvoidIdx = 0;

     // Loaded images are released first, then the image array definitions and timers are cleared.
     proshImageArray.resetAllImages();

     reinitialiseArrays(proshImageArray.ivectImageArrays, false);
     reinitialiseArrays(proshTimer.ivectTimers, false);
     if (bResetAll)
     {
         ObjectMessenger.reset();
     }
     proshImageArray.img = null;

     // Wrapper line and button tables, their counters and their hash table are cleared together.
     reinitialiseArray(ProsciuttoButton.ivectWrapperLines);
     reinitialiseArray(ProsciuttoButton.ivectWrapperButtons);
     ProsciuttoButton.iLastWrapperButtonIdx = 0;
     ProsciuttoButton.iLastWrapperLinesIdx = 0;
     ProsciuttoButton.resetWrapperHashTable();
 }

 //Metodo para inicializar la forma
 public void initForm()
 {
     // Runs after setForm, so ProsciuttoForm.ivectActualFormItems is already the target form. It
     // resets focus state and then finds the item whose ID is stored in slot 20, first among the
     // form's buttons and then in templates.
     iYStartOfUsableSpace = 0;
     iYEndOfUsableSpace = iScreenHeight - 0;
     iFocusedItemStartOfAttributes = -1;
     bFocusOnTemplate = false;
     iFocusedItemStartOfAttributesOnTemplate = -1;
     bSetDefaultFocus = true;
     // The button lookup is given the item ID and the target form index.
     int iButtonIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(ProsciuttoForm.ivectActualFormItems[20],iFormToGoTo);
     if (iButtonIndex > -1)
     {
         // An ID that is a multiple of 1000 puts focus at offset 0: item 5000 gives 0, while item
         // 5003 gives the index the button lookup returned.
         if (ProsciuttoForm.ivectActualFormItems[20] % 1000 == 0)
         {
             iFocusedItemStartOfAttributes = 0;
         }
         else
         {
             iFocusedItemStartOfAttributes = iButtonIndex;
         }
         bFocusOnTemplate = false;
     }
     else
     {
         // If no button matches, the same ID is tried as a template UID. Template items are 40-int
         // blocks with the item ID at offset 1; an item found at i=80 gives offset 80, and no
         // match leaves offset 0.
         iButtonIndex = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ProsciuttoForm.ivectActualFormItems[20]);
         if (iButtonIndex > -1)
         {
             ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[iButtonIndex];
             iFocusedItemStartOfAttributesOnTemplate = 0;
             for (int i =0; i<ProsciuttoTemplate.ivectActualTemplateItems.length; i+=40)
             {
                 if (ProsciuttoTemplate.ivectActualTemplateItems[i+1] == ProsciuttoForm.ivectActualFormItems[20])
                 {
                     iFocusedItemStartOfAttributesOnTemplate = i;
                     break;
                 }
             }
             bFocusOnTemplate = true;
         }
     }
 }

 //Metodo para asignar una forma
 public void setForm(int iForm)
 {
     //todos los mensajes flotantes que respongan a cambio de forma pero no a form start
     ObjectMessenger.processMessagesOnEvent(1, actualFormID, 901, -1);

     //todos los mensajes que respongan a onformstart
     ObjectMessenger.processMessagesOnEvent(0, ProsciuttoForm.ivectForms[iForm][1], 901,-1);

     //todos los mensajes flotantes que otorgan privilegios para onformend
     ObjectMessenger.processMessagesOnEvent(1024, ProsciuttoForm.ivectForms[iForm][1], 901,actualFormID);

     //todos los mensajes flotantes que otorgan privilegios para onformviewend
     ObjectMessenger.processMessagesOnEvent(4096, ProsciuttoForm.ivectForms[iForm][1], 901,-1);

     //Antes de hacer el next form... modificar la forma de tal manera
     //que se modifiquen los xcoord y ycoord de los botones envueltos
     //para que coincidan con la distribucion en XY de la linea completa
     try
     {
         // Four messenger events (1, 0, 1024, 4096) have fired by now, using the outgoing form ID
         // and the incoming form's UID from slot 1. An exception while rethinking wrapper lines is
         // only logged, so the form switch still completes.
         rethinkWrapperLines(iForm);
     } catch (Exception ex)
     {
         System.err.println("Siga siga...: " + ex);
         ex.printStackTrace();
     }

     // The viewport, page and usable area are reset, and previousForm and previousFormID capture
     // the outgoing form before the current values are overwritten.
     iActualViewportYCoord = 0;
     iActualViewportXCoord = 0;
     previousPage = 0;
     previousForm = actualForm;
     previousFormID = actualFormID;
     // The ID comes from iFormIDToGoTo rather than the array, so it keeps whatever gotoForm last
     // stored there.
     actualFormID = iFormIDToGoTo;
     actualForm = iForm;
     actualPage = 0;
     iYStartOfUsableSpace = 0;
     iYEndOfUsableSpace = iScreenHeight - 0;
     iActualFormHeight = iScreenHeight;
     iActualFormWidth = iScreenWidth;
     iActualFormXCoord = 0;
     iActualFormYCoord = 0;
     bFormIsAllDrawn = false;
     // Everything that reads the active form sees this shared static array from this point on.
     ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[actualForm];
     // The page is restored from slot 3, which gotoForm saved for the form being left.
     actualPage = ProsciuttoForm.ivectActualFormItems[3];

     // Slot 4 holds the template UID; -1 or an unknown UID leaves no active template.
     if (ProsciuttoForm.ivectActualFormItems[4] > -1)
     {
         int iTemplateIdx = -1;
         iTemplateIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ProsciuttoForm.ivectActualFormItems[4]);
         if (iTemplateIdx > -1)
         {
             ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[iTemplateIdx];
         }
         else
         {
             ProsciuttoTemplate.ivectActualTemplateItems = null;
         }
     }
     else
     {
         ProsciuttoTemplate.ivectActualTemplateItems = null;
     }
     // Clearing the flag makes setupScrollbar rebuild the scrollbar for the new form.
     proshScrollbar.bScrollbarAlreadySetup = false;
     proshScrollbar.setupScrollbar();
 }

 /**
  * Resolves a form UID to its index. If the form is not loaded, it queues loader thread codes and
  * returns; otherwise it clears pending messages and switches to the form.
  */
 public void gotoForm(int iFormID) throws Exception
 {
     int iFormIdx = -1;

     if (bSearchOnMobile)
     {
         iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);
     }

     iFormIDToGoTo = iFormID;
     actualFormIDSafety = actualFormID;
     // The outgoing form's focused item and page are saved into slots 20 and 3, so returning to it
     // later restores both through initForm and setForm.
     if (ProsciuttoForm.ivectActualFormItems != null)
     {
         ProsciuttoForm.ivectActualFormItems[20] = iFocusedItemID;
         ProsciuttoForm.ivectActualFormItems[3] = actualPage;
     }

     // The codes 18, 5, 6, 13, 7, 8, 9 and then 17 are queued in that order, the queue runs once,
     // and the completeness step and user message are updated.
     // A loaded form goes through the queue too when the form left has a hide effect (slot 16),
     // so that the effect runs before the switch.
     boolean bHideFX = (iFormIdx > -1 && actualForm > -1 && ProsciuttoForm.ivectActualFormItems[16] != 0);
     if (iFormIdx < 0 || bHideFX)
     {
         //Enlistar en cola...
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(18);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(5);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(6);
         if (bHideFX)
         {
             iFormToGoTo = iFormIdx;
             iItemIdToFocusOn = -1;
         }
         else
         {
             ZA_UI_Api_ThreadQ_AddThreadToThreadQ(13);
         }
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(7);
         // the show effect of the form gone to
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(8);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);

         bRepaintQueued = true;
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(17);
         ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler();

         ZA_UI_Api_Status_AdvanceOneCompletenessStep();

         ZA_UI_Api_Status_SetStatusShowUserMessage(0,0);
         return;
     }

     // Messages already marked for deletion are removed before any navigation messages are
     // touched.
     ObjectMessenger.removeMessagesMarkedForDeletionFromInbox();

     //Si los mensajes solicitados son para el home default, remover los mensajes
     //por navigational option, ya que no caduca lo demas...
     if (iFormID == ProsciuttoForm.defaultFormID)
     {
         // Going to the default form removes every message of type "7".
         ObjectMessenger.removeAllMessagesWithThisType("7");
     }

     if (actualForm > -1)
     {
         // With no focused item (0), focus moves to slot 1 of the outgoing form array, the value
         // setForm treats as a form UID.
         if (iFocusedItemID == 0)
         {
             iPreviousFocusedItemID = iFocusedItemID;
             iFocusedItemID = ProsciuttoForm.ivectActualFormItems[1];
         }
     }

     // Always true at this point, because negative indices returned above.
     if (iFormIdx >= 0)
     {
         gotoFormFocusOnItem(iFormIdx,-1);
     }
 }

  /**
   * Performs the switch to a loaded form by index. The order matters: scrolling stops, the old
   * form's timers change, images are prepared, setForm runs before initForm, then timers start,
   * the draw state machine runs, and the form is repainted before scrolling restarts.
   */
  public void gotoFormFocusOnItem(int iForm, int iItemIDToFocus)
  {
      iItemIdToFocusOn = iItemIDToFocus;
      iFormToGoTo = iForm;

      //Restaurar estado de scrolleo...
      scrollEnd(false);

      //Parar todos los timers de la forma actual
      if (actualForm > -1)
      {
          // Timers on the outgoing form are stopped with code 1 and started with code 2, using the
          // codes as they stand.
          ZA_UI_Api_Paint_Form_StopTimers(ProsciuttoForm.ivectActualFormItems, 1);

          ZA_UI_Api_Paint_Form_StartTimers(ProsciuttoForm.ivectActualFormItems, 2);
      }

      // Images are prepared for the target index before setForm makes it the active form.
      ProsciuttoForm.prepareImagesToBeUsedInThisForm(iFormToGoTo,false);

      setForm(iFormToGoTo);
      initForm();

      // The requested item ID overwrites slot 20 only after initForm has computed focus offsets
      // from the earlier value.
      if (iItemIdToFocusOn > -1)
      {
          ProsciuttoForm.ivectActualFormItems[20] = iItemIdToFocusOn;
      }

      //Iniciar timers de forma entrante
      ZA_UI_Api_Paint_Form_StartTimers(ProsciuttoForm.ivectActualFormItems, 1);

      //Con los nuevos esquemas, executar el draw state machine desde aqui
      draw_machine_state_after_action();

      //Pintar todo...
      //Preparativos ya hechos
      ZA_UI_Api_Repaint();
      // Scrolling restarts only after the repaint request.
      scrollStart();

      // A show effect (slot 15) runs on the task queue, which repaints the form after it.
      if (ProsciuttoForm.ivectActualFormItems[15] != 0)
      {
          ZA_UI_Api_ThreadQ_AddThreadToThreadQ(8);
          ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);
          ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler();
      }
  }

 public void restoreUIElements()
 {
      // Without the memcache, cached coordinates are cleared so they get recomputed. With it, the
      // Memcache copies are written back over the live arrays.
      if (!bUseMemCacheForOrientationChanges)
      {
          //Limpieza de campos de coordenadas en el array principal...
          for (int i=0; i < ProsciuttoForm.ivectForms.length; i++)
          {
              // Form slots 8 and 9 are reset to -1. Button blocks start at offset 34 with a stride
              // of 40 and end at the first block whose offset+1 is -1; in the first block, ints 45
              // and 46 are cleared.
              ProsciuttoForm.ivectForms[i][8] = -1;
              ProsciuttoForm.ivectForms[i][9] = -1;
              int[] ivectLocal = ProsciuttoForm.ivectForms[i];
              for (int iBtnIdx = 34; iBtnIdx<ivectLocal.length; iBtnIdx += 40)
              {
                  if (ivectLocal[iBtnIdx + 1] == -1)
                  {
                      break;
                  }
                  ivectLocal[iBtnIdx + 12] = -1;
                  ivectLocal[iBtnIdx + 11] = -1;
              }
          }

          for (int i=0; i < ProsciuttoTemplate.ivectTemplates.length; i++)
          {
              int[] ivectLocal = ProsciuttoTemplate.ivectTemplates[i];
              // Template button blocks start at offset 0, using the same stride and end marker.
              for (int iBtnIdx = 0; iBtnIdx<ivectLocal.length; iBtnIdx += 40)
              {
                  if (ivectLocal[iBtnIdx + 1] == -1)
                  {
                      break;
                  }
                  ivectLocal[iBtnIdx + 12] = -1;
                  ivectLocal[iBtnIdx + 11] = -1;
              }
          }
      }
      else
      {
          //Hubo re-acomodamiento forzoso en memcache... por orientations...
          //Asignar el memcache al real...
          for (int i=0; i < ProsciuttoForm.ivectForms.length; i++)
          {
              // Each copy uses the memcache array's own length, so live arrays must be at least
              // that long.
              System.arraycopy(ProsciuttoForm.Memcache_ivectForms[i],0,ProsciuttoForm.ivectForms[i],0,ProsciuttoForm.Memcache_ivectForms[i].length);
          }

          for (int i=0; i < ProsciuttoTemplate.ivectTemplates.length; i++)
          {
              System.arraycopy(ProsciuttoTemplate.Memcache_ivectTemplates[i],0,ProsciuttoTemplate.ivectTemplates[i],0,ProsciuttoTemplate.Memcache_ivectTemplates[i].length);
          }
      }
 }

    /**
     * Frees one definition chosen by a type code (900 to 908), after finding its index through
     * that type's lookup. Forms and image arrays are freed without bForce only when their slot 33
     * or slot 9 equals 1; other types are always freed when found.
     */
    public void deleteUIElementDefinition(int a_iElementType, int a_iElementUID, boolean bForce)
    {
        int iElementIdx = 0;
        boolean bDoDelete = false;

        //Localizar elemento... entonces vaciar todo...
        if (a_iElementType == ProsciuttoForm.K_ZA_UI_FORM_INT)
        {
            // Both the live and the memcache copy of the form are cleared.
            iElementIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                if (!bForce)
                {
                    if (ProsciuttoForm.ivectForms[iElementIdx][33] == 1)
                    {
                        reinitialiseForm(ProsciuttoForm.ivectForms[iElementIdx]);
                        // the memory cache exists on touch devices only
                        if (bUseMemCacheForOrientationChanges) reinitialiseArray(ProsciuttoForm.Memcache_ivectForms[iElementIdx]);
                    }
                }
                else
                {
                    reinitialiseForm(ProsciuttoForm.ivectForms[iElementIdx]);
                    if (bUseMemCacheForOrientationChanges) reinitialiseArray(ProsciuttoForm.Memcache_ivectForms[iElementIdx]);
                }
            }
        }
        else if (a_iElementType == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
        {
            //De alguna manera eliminar el boton del arreglo
            //de attributos y promover al siguiente...
            int iBtnIdx = -1;
            // A button's form UID is its ID rounded down to a multiple of 1000: 5003 / 1000 = 5,
            // and 5 * 1000 = 5000.
            int iFormUID = a_iElementUID/1000;
            iFormUID = iFormUID * 1000;
            iElementIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormUID);
            if (iElementIdx > -1)
            {
                iBtnIdx = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(a_iElementUID,iElementIdx);

                //Marcar label y tip como removidos... pero que no se vuelvan
                //a usar una vez que se liberen
                if (iBtnIdx > -1)
                {
                    // The button's two strings are released and their slots set to -1, and offsets
                    // 2, 11 and 12 are zeroed in the live array and, on touch devices, the memcache.
                    AppString.setAppString(ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +18],null);
                    AppString.setAppString(ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +39],null);
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +18] = -1;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +39] = -1;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +2] = 0;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +11] = 0;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +12] = 0;
                    if (bUseMemCacheForOrientationChanges)
                    {
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +18] = -1;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +39] = -1;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +2] = 0;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +11] = 0;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +12] = 0;
                    }
                    ProsciuttoForm.removeUIDFromHashtable(a_iElementUID);
                    // Later 40-int blocks are shifted down one block at a time until a block whose
                    // first int is -1, which closes the gap left by the removed button.
                    for (int iActualIdx = iBtnIdx; iActualIdx < ProsciuttoForm.ivectForms[iElementIdx].length; iActualIdx += 40)
                    {
                        if (ProsciuttoForm.ivectForms[iElementIdx][iActualIdx] == -1)
                        {
                            break;
                        }
                        System.arraycopy(ProsciuttoForm.ivectForms[iElementIdx],iActualIdx+40,ProsciuttoForm.ivectForms[iElementIdx],iActualIdx,40);
                        if (bUseMemCacheForOrientationChanges) System.arraycopy(ProsciuttoForm.Memcache_ivectForms[iElementIdx],iActualIdx+40,ProsciuttoForm.Memcache_ivectForms[iElementIdx],iActualIdx,40);
                        // a button moved down one block is found at its new offset
                        if (ProsciuttoForm.ivectForms[iElementIdx][iActualIdx] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
                        {
                            ProsciuttoForm.hshUIDIndexes.put(String.valueOf(ProsciuttoForm.ivectForms[iElementIdx][iActualIdx + 1]), new Integer(iActualIdx));
                        }
                    }
                }
            }
        }
        else if (a_iElementType == ProsciuttoFont.K_ZA_UI_FONTARRAY_INT)
        {
            // The font array is cleared and its UID is removed from the font hash table.
            iElementIdx = ProsciuttoFont.ZA_UI_Api_GetFontIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(ProsciuttoFont.ivectFonts[iElementIdx]);
                ProsciuttoFont.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == ProsciuttoImageArray.K_ZA_UI_IMAGEARRAY_INT)
        {
            iElementIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                if (!bForce)
                {
                    if (proshImageArray.ivectImageArrays[iElementIdx][9] == 1)
                    {
                        bDoDelete = true;
                    }
                }
                else
                {
                    bDoDelete = true;
                }

                if (bDoDelete)
                {
                    // Records tagged 904 set iCurrentItemAttribQty to 9, which gives a stride of
                    // 10 ints through the array.
                    for (int j=0; j<proshImageArray.ivectImageArrays[iElementIdx].length; j += iCurrentItemAttribQty + 1)
                    {
                        if (proshImageArray.ivectImageArrays[iElementIdx][j + 0] == ProsciuttoImageArray.K_ZA_UI_IMAGEARRAY_INT)
                            {
                            iCurrentItemAttribQty = 9;
                            //Borrar la cadena de nombre
                            if (proshImageArray.ivectImageArrays[iElementIdx][j + 2] > -1)
                                {
                                AppString.setAppString(proshImageArray.ivectImageArrays[iElementIdx][j + 2], null);
                                proshImageArray.ivectImageArrays[iElementIdx][j + 2] = -1;
                            }
                            //Nullear la referencia al vector
                            if (proshImageArray.ivectImageArrays[iElementIdx][j + 8] > -1)
                                {
                                // The fetched-image slot is nulled only when its index is below
                                // size(), but the record's reference is set to -1 either way.
                                if (proshImageArray.vectImageObjectsFetched.size() > proshImageArray.ivectImageArrays[iElementIdx][j + 8])
                                    {
                                    proshImageArray.vectImageObjectsFetched.setElementAt(null, proshImageArray.ivectImageArrays[iElementIdx][j + 8]);
                                }
                                proshImageArray.ivectImageArrays[iElementIdx][j + 8] = -1;
                            }
                        }
                    }

                    // The UID leaves the hash table and the image vector is rearranged before the
                    // array itself is cleared.
                    proshImageArray.removeUIDFromHashtable(a_iElementUID);
                    proshImageArray.rearrangeImageVector();
                    reinitialiseArray(proshImageArray.ivectImageArrays[iElementIdx]);
                }
            }
        }
        else if (a_iElementType == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
        {
            // Template removal clears the live copy, the memcache copy and the hash entry.
            iElementIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(ProsciuttoTemplate.ivectTemplates[iElementIdx]);
                if (bUseMemCacheForOrientationChanges) reinitialiseArray(ProsciuttoTemplate.Memcache_ivectTemplates[iElementIdx]);
                ProsciuttoTemplate.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == ProsciuttoTimer.K_ZA_UI_TIMER_INT)
        {
            // Timers, color definitions and scrollbar definitions use the same pattern: clear the
            // array, then remove the UID from the hash table.
            iElementIdx = proshTimer.ZA_UI_Api_GetTimerIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(proshTimer.ivectTimers[iElementIdx]);
                proshTimer.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == ProsciuttoColorDef.K_ZA_UI_COLORDEFINITION_INT)
        {
            iElementIdx = proshColorDef.ZA_UI_Api_GetColorDefIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(proshColorDef.ivectColorDefs[iElementIdx]);
                proshColorDef.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == ProsciuttoScrollbar.K_ZA_UI_SCROLLBAR_INT)
        {
            iElementIdx = proshScrollbar.ZA_UI_Api_GetScrollbarDefIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(proshScrollbar.ivectScrollbarDefs[iElementIdx]);
                proshScrollbar.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT)
        {
            // Type 908 removes the message from the inbox directly, without an index lookup.
            ObjectMessenger.removeMessageFromInbox(a_iElementUID);
        }
    }

    /**
     * Spins until the hide effect flag and then the show effect flag are cleared; only other code
     * can clear them.
     */
    private void ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone()
    {
        //Condiciones para esperar... y luego enlistar el cambio de form...
        while (bActualFormOnHideVisualFXExecuting)
        {
            //Simulador de espera...
            iLoopFaker++;
        }

        while (bActualFormOnShowVisualFXExecuting)
        {
            //Simulador de espera...
            iLoopFaker++;
        }
    }

    /**
     * Spins until bThreadEngineIsRunning becomes false.
     */
    private void ZA_UI_Api_ThreadQ_WaitUntilDone()
    {
        while (bThreadEngineIsRunning)
        {
            iLoopFaker++;
        }
    }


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

										bActualFormOnShowVisualFXExecuting = true;
										// Shows the current item with mode 1, at the offset of the
										// item that now has focus.
										bFXHandled = ZA_UI_Api_VisualFX_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes, 1, iMotion);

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
													// and search on the mobile again from the next goto on.
													bSearchOnMobile = true;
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
		int iVal = -1;

		// StringDefs holds split results in shared static state, so this split and read must not
		// interleave with other splits.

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
	/*
	 * Holds the painting state shared by every handler below; item records inside the form array start
	 * at offset 34 and are read through fixed slot offsets from each record's start.
	 */

    
	//HANDLERS=========================================================================
    private void ZA_UI_Api_Paint_All_Handler() {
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
				if (ProsciuttoForm.ivectActualFormItems[i] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) {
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
    			if (ProsciuttoForm.ivectActualFormItems[i] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) {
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
                // Fast path: a remainder narrower than the width is returned whole, up to the
                // first newline marker.
                iBestLength = strStringToDraw.substring(iStartOffset, iNewLineMarkerOffset).length();
            } else {
                // Alignment 4 moves the start to the last character and grows the window
                // leftwards, one character per step: the window is the iBestLength characters
                // after iStartOffset, and it stops at the first character.
                if (a_iAlignmentToStartFrom == 4) {
                    //for now on this case we assume only the last word is to be drawn from backwards, for perfomance reasons
                    iStartOffset = strStringToDraw.length() - 1;
                    //for now on we assume we don't need BestLength <= iLastSpaceIndex, since it's about the last word
                    while ((iPixOffset < iContextWidth) && (iStartOffset > 0) && (iStartOffset + iBestLength < iNewLineMarkerOffset)) {
                        iBestLength += 1;
                        iStartOffset -= 1;
						iPixOffset = ProsciuttoFont.f_actualFont.substringWidth(strStringToDraw, iStartOffset + 1, iBestLength);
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
                // then we simply remove the last character from the substring, once
                else if (iPixOffset >= iContextWidth) {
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

                    // if we found the token offset, then we take it to be the new "proper" bestLength window for w/ wrap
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

	/*
	 * Computes where each form element goes on screen and paints its border, background image and font
	 * choice. Each element is a run of int fields inside a form definition array, starting at a given
	 * offset. ZA_UI_Api_Paint_Element_CalculatePositionAndSize fills the shared iElement* rectangle
	 * fields and moves the usable-space bounds. The focus, background image and offset helpers then
	 * read that rectangle, so the position must be calculated before an element is painted. Table
	 * buttons get their left/right movement targets from the rows kept in vectTableRows.
	 */
	/*
	 * Abstract game canvas that keeps per-element layout state in instance fields, so elements must be
	 * processed one after another and not interleaved.
	 */








    // Sets the left/right movement messages of a table button to its neighbours inside the same row
    private void ZA_UI_Api_Proc_TableButton_CalculateMovementActions(int ivectElemItems[], int iStartDefOffset,
	int a_iRowIndex, int a_iItemIdxInsideRow)
    {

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
                            if(ivectFormElementsDefinition[0]==ProsciuttoForm.K_ZA_UI_FORM_INT)
                            {
                                iElementWidth=iActualFormWidthWithScrollbar-0-0;
                            }
                            else if(ivectFormElementsDefinition[0]==ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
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


	/*
	 * Paints a form and its buttons onto a GameCanvas from a flat int array: each element is a record
	 * of attributes at fixed offsets from its start index, and the form's own attributes sit in the
	 * array's first slots. The form calculation fills the shared form geometry fields. The per-button
	 * handler then runs the font, text-effect, style, image, text and focus painters in a fixed order,
	 * all drawing through the shared Graphics field g. Focus is decided everywhere by comparing an
	 * element's ID slot (offset 1) with the static iFocusedItemID. Viewport helpers move the view so
	 * that a focused button narrower or shorter than the form can be centred.
	 */
	/*
	 * Subclasses must supply the ObjectMessenger_callbacks methods and the painters called here but
	 * not defined here (font, style, image, focus, scroll and wrap setup, position calculation).
	 */


  /**
   * Picks the text colour from focus state, builds the string (masked for passwords), then draws
   * it as a scrolling slice, wrapped lines or a single aligned line, depending on offsets 19 and
   * 20.
   */
  private void ZA_UI_Api_Paint_Button_Background_Text_Handler(
      int[] ivectFormElementsDefinition,
      int iStartOfButtonDefinitionIdx
  ) {
    boolean bDrawNormal = false;
    int iRStart = 0xFF, iGStart = 0xFF, iBStart = 0xFF;
    // Offset 18 holds the AppString ID of the text; a negative ID means the button has no text,
    // and nothing is drawn.
    if (!(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18] > -1))
      return;

    int iBorderThickness = ProsciuttoPaintAny.iBorderThickness;
    int iActualFontHeight = ProsciuttoFont.f_actualFont.getHeight();

    //set color by focus, if set
    if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID)
    {
      //focus fx
      if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 17] > -1)
      {
          // A packed 0xRRGGBB focus colour is split into channels: for 0x3080F0, blue is 0xF0,
          // green is 0x80 and red is 0x30.
          iRStart = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 17];
          iBStart = (iRStart & 0x0000ff);
          iGStart = (iRStart & 0x00ff00) >>> 8;
          iRStart = (iRStart & 0xff0000) >>> 16;
      }
      else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15] > -1)
      {
        //brighten the normal color for focus
        iRStart = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15];
        iBStart = (iRStart & 0x0000ff);
        iGStart = (iRStart & 0x00ff00) >>> 8;
        iRStart = (iRStart & 0xff0000) >>> 16;
        // Each channel gains 50 and is clamped at 255, so 0x3080F0 becomes R 98, G 178, B 255
        // (240+50 is not below 255).
        if (iRStart + 50 < 0xFF)
          iRStart += 50;
        else
          iRStart = 0xFF;
        if (iGStart + 50 < 0xFF)
          iGStart += 50;
        else
          iGStart = 0xFF;
        if (iBStart + 50 < 0xFF)
          iBStart += 50;
        else
          iBStart = 0xFF;
      }
    }
    else
    {
        // Without focus the normal colour at offset 15 is used as is; if it is unset, the white
        // defaults from the start remain.
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15] > -1)
        {
          iRStart = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15];
          iBStart = (iRStart & 0x0000ff);
          iGStart = (iRStart & 0x00ff00) >>> 8;
          iRStart = (iRStart & 0xff0000) >>> 16;
        }
      }

    strText = strEmptyText;
    // A validator parameter 64 above -1 marks a password field, so only the text's length is
    // shown.
    if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, 64) > -1)
    {
      //password: mask every character
      String strPassword = AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18]);
      int iPasswordLen = (strPassword == null) ? 0 : strPassword.trim().length();
      // One asterisk per character of the trimmed text, so "abc " shows as "***"; empty text shows
      // a single space, which keeps the field visibly non-empty.
      if (iPasswordLen > 0)
      {
        strText = new String("*");
        for (int i = 1; i < iPasswordLen; i++)
          strText = new StringBuffer().append(strText).append("*").toString();
      }
      else
      {
        strText = new String(" ");
      }
    }
    else //normal text
    {
      strText = AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18]);
      if (strText == null)
      {
        strText = strEmptyText;
      }
    }
    g.setFont(ProsciuttoFont.f_actualFont);
    g.setColor(iRStart, iGStart, iBStart);
    // Scroll mode needs bAllowScroll, focus and at most one line (offset 20); it draws only the
    // current slice chosen by iScrollStringStartOffset and iScrollStringLen.
    if ((bAllowScroll) &&
        (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID) &&
        (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] <= 1)
      )
      {
        //scrolling single line
        if (checkStringBounds(strText, iScrollStringStartOffset, iScrollStringLen))
          g.drawSubstring(strText, iScrollStringStartOffset, iScrollStringLen, iElementXStart + iImgXCoordOffsetForLeftAnchorEnsure + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
      }
      else
      {
        //wrapped text over several lines
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2)
        {
          // Offset 20 gives how many wrapped lines fit in the button; each is drawn one font
          // height below the previous.
          int iLinesToDraw = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20];
          int iLineHeight = iActualFontHeight;
          int iYOffset = 0;
          int iLineStartOffset = 0, iLineLength = 0;
          if (ProsciuttoButton.iActualButtonWrapperIdx >= 0)
          {
            int j = ProsciuttoButton.iActualButtonWrapperLine - ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1];
            if (j < 0)
              j = 0; //disallow look-backs
            //each wrapped line takes two entries: start offset and length
            for (int i = 0; (i < iLinesToDraw) && (ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] < ProsciuttoButton.K_ZA_UI_MAX_WRAPPERLINES); i++, j += 2)
            {
              iLineStartOffset = ProsciuttoButton.ivectWrapperLines[ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] + j];
              iLineLength = ProsciuttoButton.ivectWrapperLines[ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] + 1 + j];
              iYOffset = i * iLineHeight;
              // Stops at the first negative start or length, or once base plus j passes the
              // button's limit at ivectWrapperButtons[idx+2], so it never reads another button's
              // lines.
              if ((iLineStartOffset < 0) || (iLineLength < 0) || (j + ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] > ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 2]))
                break;
              if (checkStringBounds(strText, iLineStartOffset, iLineLength))
                g.drawSubstring(strText, iLineStartOffset, iLineLength, iElementXStart + 1 + this.iImgXCoordOffsetForLeftAnchorEnsure, iElementYStart + iActualFontHeight + 1 + iYOffset, Graphics.LEFT | Graphics.BOTTOM);
            }
            //Draw see-more msgbox
            if (
              (ProsciuttoButton.bWrapperScrollModeOn == false) &&
              (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID) &&
              (ZA_UI_Api_Paint_Button_WrapperCheckIfLinesExceedDisplayable(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx))
            )
            {
            	// The box and hint are drawn at mid-height with the default font; the actual font
            	// and the text colour are then restored so later drawing through g keeps the
            	// button's settings.
            	g.setColor(0, 0, 0);
            	g.fillRoundRect(iElementXStart + 1, iElementYStart + (iElementHeight / 2), iElementWidth - 6, ProsciuttoFont.f_defaultFont.getHeight(), 10, 10);
	            g.setColor(0xff, 0xff, 0xff);
	            g.drawRoundRect(iElementXStart + 1, iElementYStart + (iElementHeight / 2), iElementWidth - 6, ProsciuttoFont.f_defaultFont.getHeight(), 10, 10);
	            g.setFont(ProsciuttoFont.f_defaultFont);
	            g.drawString(strInternalUserMessage_ClickSeeMore, iElementXStart + 1 + (iElementWidth / 2), iElementYStart + ProsciuttoFont.f_defaultFont.getHeight() + (iElementHeight / 2), Graphics.HCENTER | Graphics.BOTTOM);
  	          g.setFont(ProsciuttoFont.f_actualFont);
              g.setColor(iRStart, iGStart, iBStart);
            }
          }
          else
          {
            // Lines of 2 or more but no active wrapper entry fall back to single-line drawing.
            bDrawNormal = true;
          }
        }
        else
        {
          bDrawNormal = true;
        }
      if (bDrawNormal)
      {
        int iLineLength = 0;
        // Offset 19 selects alignment: 3 is left with an ellipsis, 4 right, 6 centred, 9 or 98
        // left beside a background image, and any other value plain left.
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 3)
        {
          //at left, cut string with ...
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth, 3, false);
          int iTempStringWidth = 0;
          iTempStringWidth = ProsciuttoFont.f_actualFont.stringWidth(strText);
          if ((iTempStringWidth > iElementWidth) && (iLineLength > 3))
          {
            // Replaces the last three characters that fit with "...", so the drawn length stays
            // iLineLength. If 12 characters fit, the first 9 plus "..." are drawn.
            strText = strText.substring(0, iLineLength - 3);
            strText = new StringBuffer().append(strText).append("...").toString();
          }
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 4)
        {
          //at right
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth, 4, false);
          // When the whole string fits, it is right-anchored at the element's right edge, further
          // inset by the border thickness when one is set. Otherwise the characters from
          // iLineLength to the end are drawn left-anchored.
          if (iLineLength == strText.length())
          {
            if (iBorderThickness > -1)
            {
              if (checkStringBounds(strText, 0, iLineLength))
                g.drawSubstring(strText, 0, iLineLength, iElementXStart + iElementWidth - iBorderThickness - 1, iElementYStart + iActualFontHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
              if (checkStringBounds(strText, 0, iLineLength))
                g.drawSubstring(strText, 0, iLineLength, iElementXStart + iElementWidth - 1, iElementYStart + iActualFontHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
          }
          else
          {
            if (checkStringBounds(strText, iLineLength, strText.length() - iLineLength))
              g.drawSubstring(strText, iLineLength, strText.length() - iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
          }
        }
        else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 6)
        {
          //at center
          g.drawString(strText, iElementXStart + (iElementWidth / 2), iElementYStart + iActualFontHeight + 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
        else if (
            (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 9)
            ||
            (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 98)
          )
        {
          //transparent background: leave room for the background image on the left
          int iXCoordOffsetToEnsure = 0;
          // The fitting width shrinks by the image offset, but the ellipsis test below still
          // compares the full string width against iElementWidth.
          iXCoordOffsetToEnsure = ZA_UI_Api_Paint_Button_Background_Text_GetXOffsetForEnsuringBackgImgIsSeen(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth - iXCoordOffsetToEnsure, 3, false);
          int iTempStringWidth = 0;
          iTempStringWidth = ProsciuttoFont.f_actualFont.stringWidth(strText);
          if ((iTempStringWidth > iElementWidth) && (iLineLength > 3))
          {
            strText = strText.substring(0, iLineLength - 3);
            strText = new StringBuffer().append(strText).append("...").toString();
          }
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + iXCoordOffsetToEnsure + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        else
        {
          // Plain left alignment cuts the text to what fits, without an ellipsis.
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth, 3, false);
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
        }
      }
    }
  }

  /**
   * Returns true only for a non-null string, a start of 0 or more, a length above 0 and
   * start+length within the string. "Hello" with start 2 and length 3 passes (5 ≤ 5); length 4
   * fails (6 > 5). Every drawSubstring here is guarded by it, because that call throws on an
   * out-of-range slice, and a zero length simply draws nothing.
   */
  private boolean checkStringBounds(String a_strToCheck, int a_iStartOffset, int a_iLength)
  {
    boolean bStringOK = false;
    if (a_strToCheck != null)
    {
      int iStrLen = a_strToCheck.length();
      if (((a_iStartOffset + a_iLength) <= iStrLen) && (a_iStartOffset >= 0) && (a_iLength > 0))
        bStringOK = true;
    }
    return bStringOK;
  }

  /**
   * Prepares text effects before the background and text are painted: it sets the image offset,
   * then either starts single-line scrolling or sets up wrapping.
   */
  private void ZA_UI_Api_Paint_Button_Background_TextFX_Handler(
      int[] ivectFormElementsDefinition,
      int iStartOfButtonDefinitionIdx
  ) {
    // Reset first so one button's image offset never carries over to the next button.
    iImgXCoordOffsetForLeftAnchorEnsure = 0;
    if (
      (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 9) ||
      (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 98)
    )
    {
      iImgXCoordOffsetForLeftAnchorEnsure = ZA_UI_Api_Paint_Button_Background_Text_GetXOffsetForEnsuringBackgImgIsSeen(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
    }
    if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] <= 1)
    {
      // Scroll setup runs only for the focused button and only while bScrollingNow is false, with
      // the element width as the space the slice must fit.
      if (
          (bScrollingNow == false) && (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID)
         )
      {
        ZA_UI_Api_Paint_Button_ScrollSetup(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx,
          iElementWidth
        );
      }
    }
    else
    {
      ZA_UI_Api_Paint_Button_WrapSetup(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
    }
  }

  /**
   * Paints one button record. Background layers come first and text after, so text lands on top;
   * the text-effect step must precede the text painter, which reads the offset and wrapper state
   * it prepares.
   */
  private void ZA_UI_Api_Paint_Button_Handler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
  {
    int retVal = 0;

    // The button handler sets the current attribute count to 39 before painting.
    iCurrentItemAttribQty = 39;

    //wait for visual fx to finish
    while (bDoingVisualFX)
      iLoopFaker++;

    if (iStartOfButtonDefinitionIdx < 0)
      return;

    //only buttons and voidable buttons
    if (!((ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) ||
        (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)))
      return;

    retVal = ZA_UI_Api_Paint_Element_CalculatePositionAndSize(
      ivectFormElementsDefinition,
      iStartOfButtonDefinitionIdx,
      true
    );

    // A negative result from the position and size calculation skips all painting of this button.
    if (retVal >= 0)
    {
      {
        ZA_UI_Api_Paint_Button_Background_Font_Handler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        ZA_UI_Api_Paint_Button_Background_TextFX_Handler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        ZA_UI_Api_Paint_Button_Background_Style_Handler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx
        );
        ZA_UI_Api_Paint_Button_Background_Image_Handler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx,
          9,
          10
        );
        ZA_UI_Api_Paint_Button_Background_Text_Handler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx
        );
        ZA_UI_Api_Paint_Button_DefaultFocusHandler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx
        );
      }
    }
  }

  /**
   * Resolves the form rectangle from slots 6 to 9, using -1 (and -6 for height) as "use the screen
   * default" and clamping sizes to the space left on the screen.
   */
  protected void ZA_UI_Api_Paint_Form_CalculatePositionAndSize(int[] ivectFormElementsDefinition)
  {
    iActualFormXCoord = ivectFormElementsDefinition[6];
    // A -1 X, or one past the screen width, puts the form at the left edge.
    if ((iActualFormXCoord == -1) || (iActualFormXCoord > iScreenWidth))
      iActualFormXCoord = 0;

    iActualFormYCoord = ivectFormElementsDefinition[7];
    if ((iActualFormYCoord == -1) || (iActualFormYCoord > iScreenHeight))
      iActualFormYCoord = 0;

    iActualFormHeight = ivectFormElementsDefinition[8];
    // Height fills the space below the form's Y when it is -1 or -6, or when it overflows. With
    // screen height 320, Y 40 and height 400, it becomes 280.
    if ((iActualFormHeight == -1) || (iActualFormHeight == -6) || (iActualFormHeight > iScreenHeight - iActualFormYCoord))
      iActualFormHeight = iScreenHeight - iActualFormYCoord;

    iActualFormWidth = ivectFormElementsDefinition[9];
    if ((iActualFormWidth == -1) || (iActualFormWidth > iScreenWidth - iActualFormXCoord))
      iActualFormWidth = iScreenWidth - iActualFormXCoord;

    iActualFormWidthWithScrollbar = iActualFormWidth;
    // The scrollbar width is subtracted only when a scrollbar is selected, its definitions exist
    // and its width is known.
    if (
        (proshScrollbar.iActualScrollbarIndex > -1) &&
        (proshScrollbar.ivectActualScrollbarDefItems != null) &&
        (proshScrollbar.iActualScrollbarWidth > -1)
    )
      iActualFormWidthWithScrollbar -= proshScrollbar.iActualScrollbarWidth;

    //usable drawing space in Y
    iYStartOfUsableSpace = iActualFormYCoord + 0;
    iYEndOfUsableSpace = (iActualFormHeight + iActualFormYCoord) - 0;
  }

  /**
   * Paints the form's background block over the whole form rectangle, using the colour definition
   * named in slot 10 when one resolves.
   */
  private void ZA_UI_Api_Paint_Form_Background_Style_Handler(int[] ivectFormElementsDefinition)
  {
    int iColorDefIdx = -1;
    // Resets the shared paint style so the previous element's colours do not leak into the form.
    ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Initialize_Style();
    if (ivectFormElementsDefinition[10] > -1)
      iColorDefIdx = proshColorDef.ZA_UI_Api_GetColorDefIndex(ivectFormElementsDefinition[10]);
    if (
      iColorDefIdx != -1
    )
    {
        // The focus flag decides whether the colour definition's focus variant is used; wrapper
        // scroll mode is passed along as well.
        if (ivectFormElementsDefinition[1] == iFocusedItemID)
            proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(
              iColorDefIdx,
              true,
              ProsciuttoButton.bWrapperScrollModeOn
            );
        else
            proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(
              iColorDefIdx,
              false,
              ProsciuttoButton.bWrapperScrollModeOn
            );
    }
    ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Block(
      iActualFormXCoord,
      iActualFormYCoord,
      iActualFormWidth,
      iActualFormHeight,
      proshColorDef.colorHasAnyBorderDefined(iColorDefIdx)
    );
  }

  /**
   * Draws the image array named in slot 11 across the full form rectangle; a negative slot or an
   * unresolved index draws nothing.
   */
  private void ZA_UI_Api_Paint_Form_Background_Image_Handler(
      int[] ivectFormElementsDefinition
  ) {
    if (ivectFormElementsDefinition[11] > -1)
    {
      int iImageArrayIdx = -1;
      iImageArrayIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectFormElementsDefinition[11]);
      if (iImageArrayIdx > -1)
      {
        proshImageArray.ZA_UI_Api_Paint_Any_ImageArray_Handler(null, iImageArrayIdx, iActualFormXCoord, iActualFormYCoord, iActualFormWidth, iActualFormHeight);
      }
    }
  }

  /**
   * Chooses the viewport X from the focused element's X (offset 6) and width (offset 12).
   */
  private void ZA_UI_Api_Form_Viewport_CenterXCoordOnButton(
      int[] ivectFormElementsDefinition,
      int iFocusedItemStartOfAttributes
  ) {
    // An element at least as wide as the form cannot be centred, so the viewport starts at its X.
    if (
      ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 12] >= iActualFormWidth
    )
    {
      //NO scroll
      iActualViewportXCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6];
    }
    else
    {
      // Centres only when the element lies past half the form plus half its width. With form width
      // 240, element width 40 and X 300, the threshold is 140 and the viewport becomes
      // 300-(120-20)=200, putting the element's centre at 120.
      if (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6] > (iActualFormWidth / 2) + (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 12] / 2))
      {
        //center the viewport on the button
        iActualViewportXCoord =
          ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6] -
          ((iActualFormWidth / 2) - (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 12] / 2));
      }
      else
      {
        // Nearer elements set the viewport to the element's own X.
        iActualViewportXCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6];
      }
    }
  }

  /**
   * Same rule as the X version, using Y (offset 7) and height (offset 11) against the form height.
   */
  private void ZA_UI_Api_Form_Viewport_CenterYCoordOnButton(
      int[] ivectFormElementsDefinition,
      int iFocusedItemStartOfAttributes
  ) {
    if (
      ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 11] >= iActualFormHeight
    )
    {
      //NO scroll
      iActualViewportYCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7];
    }
    else
    {
      // Form height 200, element height 20 and Y 250 exceed the threshold 110, so the viewport Y
      // becomes 250-(100-10)=160.
      if (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7] > (iActualFormHeight / 2) + (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 11] / 2))
      {
        //center the viewport on the button
        iActualViewportYCoord =
          ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7] -
          ((iActualFormHeight / 2) - (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 11] / 2));
      }
      else
      {
        iActualViewportYCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7];
      }
    }
  }

	/*
	 * Paints menu-style forms on a MIDP GameCanvas from flat int definition arrays. A form header
	 * holds its settings at fixed indices, and each button or template item is a 40-int record whose
	 * fields are read at fixed offsets. The form painting routine runs these steps in order: position
	 * and size, distribution criteria, background, viewport or background image, default focus and
	 * border, template buttons, and a one-time scrollbar setup. Each step writes shared geometry
	 * fields that later steps and the visual FX handlers read. The focus indices are static, so every
	 * instance sees the same focused item. Form timers start or stop only when the caller's event code
	 * matches the one stored in the form. Visual effects run as a single VFXTTask on a java.util.Timer
	 * that is created on first use.
	 */
	/*
	 * Abstract, so only subclasses are instantiated. Its geometry, viewport, focus and VFX state live
	 * in protected fields that subclasses can read, while distribution criteria, usable space, border
	 * thickness and the focused start offsets are private.
	 */


    //----------------------------Visual FX-----------------------------------
 

    //--------------- Elements for Forms positioning on screen----------------


    //--------------- Elements distribution criteria. That is the features of how the forms elements
    //will be arranged in the screen / Form area



    //------------------ Pointer Variables used while searching form items (buttons)



    //---------------------- Viewports handling ---------------------------------------------

    /**
     * Computes the viewport coordinates over the form image so that the
     * focused item stays visible inside the form area.
     */
     private void ZA_UI_Api_Form_Viewport_CalculatePosition(int[] ivectFormElementsDefinition,int iFocusedItemStartOfAttributes){

      //X coordinate of the viewport
      if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 6] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+12]) - iActualViewportXCoord >= iActualFormWidth)
            ZA_UI_Api_Form_Viewport_CenterXCoordOnButton(ivectFormElementsDefinition, iFocusedItemStartOfAttributes);
      else if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 6] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+12])< iActualFormWidth)
          iActualViewportXCoord = 0;
      else if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+12] >= iActualFormWidth)
         iActualViewportXCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6];
      else if(iActualViewportXCoord >= iActualFormWidth)
      { // Check if item xcoord < viewport x coord : then centre it
         // With form width 100 and viewport X 0, an item at X 150 and width 30 ends at 180, past
         // the visible width, so the view is centred on it. An item at X 20 and width 30 ends at
         // 50, inside the first screen, so X resets to 0. An item wider than the form is aligned
         // to its left edge. This last case centres the view only when a scrolled view has left
         // the item to its left.
         if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 6] <  iActualViewportXCoord)
            ZA_UI_Api_Form_Viewport_CenterXCoordOnButton(ivectFormElementsDefinition , iFocusedItemStartOfAttributes);
      }
      //Y coordinate of the viewport
		if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 11]) - iActualViewportYCoord >= iActualFormHeight)
            ZA_UI_Api_Form_Viewport_CenterYCoordOnButton(ivectFormElementsDefinition, iFocusedItemStartOfAttributes);
      else if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 11])< iActualFormHeight)
          iActualViewportYCoord = 0;
		else if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 11] >= iActualFormHeight)
		      iActualViewportYCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7];
		else if(iActualViewportYCoord >= iActualFormHeight)
      { // Check if item ycoord < viewport Y coord : then centre it
         // The Y test mirrors the X test, using offset 7 for the item's Y and offset 11 for its
         // height against the form height.
         if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7] <  iActualViewportYCoord )
            ZA_UI_Api_Form_Viewport_CenterYCoordOnButton(ivectFormElementsDefinition, iFocusedItemStartOfAttributes);
      }

    }//ZA_UI_Api_Form_Viewport_CalculatePosition()
	 
	 
	 
	 /**
	  * Offset 11 of the form definition is the image definition ID, with -1 meaning no image. Only
	  * when the image array resolves that ID is the viewport recomputed and the image drawn, so a
	  * form without a usable image keeps the previous viewport coordinates.
	  */
	 private void ZA_UI_Api_Paint_Form_Viewport_Image_Handler(int[] ivectFormElementsDefinition){

             int iImageArrayIdx=-1;
              
     //Check if form is having an assigned image
     if(ivectFormElementsDefinition[11]>-1){
        iImageArrayIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectFormElementsDefinition[11]);
     //if there is an index in the ImageArray for the given Image def. ID, go for it.
        if(iImageArrayIdx>-1){
           // Uses the focused item's start offset as it stands at this point; the default-focus
           // handler, which can change that offset, runs later in the form painting routine.
           ZA_UI_Api_Form_Viewport_CalculatePosition(ivectFormElementsDefinition , iFocusedItemStartOfAttributes );
    	//Painting the image as the computed viewport coordinates
           proshImageArray.ZA_UI_Api_Paint_Any_ImageArray_Handler(null, iImageArrayIdx, (iActualViewportXCoord * -1), (iActualViewportYCoord * -1) , iActualFormWidth, iActualFormHeight);
     }//if anything found in the Images array
   }//if form has an image assigned

  	  }//ZA_UI_Api_Paint_Form_Viewport_Image_Handler()
	
	
    /**
     * Finds the page to show when the form's default focus item at offset 20 is applied, and
     * records where that item's attributes start, either in the form definition or in the loaded
     * template. It returns 0 when the form is not registered, when the ID is neither a form button
     * nor a template item, and for every template item.
     */
    private int ZA_UI_Api_Form_GetPageForDefaultFocus(int[] ivectFormElementsDefinition){


     int iLocalPageToReturn=0;
     int iLocalDefaultFocusID=ivectFormElementsDefinition[20];
     int iLocalFormID=ivectFormElementsDefinition[1];

     int iLocalFormIndex=0;
     int iLocalButtonIndex=0;
     int iLocalTplIndex=0;

     // A negative index means the form ID is not registered; page 0 is then returned and the
     // focused start offset keeps its old value.
     iLocalFormIndex=ProsciuttoForm.ZA_UI_Api_GetFormIndex(iLocalFormID);

        if(iLocalFormIndex>=0){
           // The returned button index is used directly as an offset into the form definition, so
           // it must point at the start of the button's attribute record.
           iLocalButtonIndex=ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iLocalDefaultFocusID, iLocalFormIndex);
           if(iLocalButtonIndex>=0){
              //We found a button in this form.
              if(iLocalDefaultFocusID%1000==0){
                 // IDs that are exact multiples of 1000, such as 3000, take this branch, which
                 // points the focus at offset 0 and page 0 instead of at the button's record.
                 iFocusedItemStartOfAttributes=0;
                 iLocalPageToReturn=0;
              }else{
                 // Otherwise the page comes from offset 4 of the button's record; e.g. a button
                 // starting at index 74 whose element 78 holds 2 opens the form on page 2.
                 iFocusedItemStartOfAttributes=iLocalButtonIndex;
                 //page on which the button is placed
                 iLocalPageToReturn=ivectFormElementsDefinition[(iLocalButtonIndex + 4)];
              }
           }else{
              //The id is not a button of this form.
              //Lets try the templates
              iLocalTplIndex=ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(iLocalDefaultFocusID);
              // The scan below reads the found template, which loads only after the focus is
              // set, whose 40-int records carry the item ID at offset 1; if no record matches,
              // the template start offset stays 0.
              if(iLocalTplIndex>=0){
                 //we have a template
                 iFocusedItemStartOfAttributesOnTemplate=0;
                 for(int i=0;i<ProsciuttoTemplate.ivectTemplates[iLocalTplIndex].length;i+=40){
                    if(ProsciuttoTemplate.ivectTemplates[iLocalTplIndex][i+1]==iLocalDefaultFocusID) {
                       //we got the index of the configured default focus button for this template
                       iFocusedItemStartOfAttributesOnTemplate =i;
                       // Stops at the first match, so a duplicate ID later in the template is
                       // never selected.
                       break;
                    }
                 }
                 iLocalPageToReturn=0;
                 // Template items always open the form on its first page.
                 return 0;
              }
           }
        }
     return iLocalPageToReturn;
    }//ZA_UI_Api_Form_GetPageForDefaultFocus()

    /**
     * Always records the form ID and applies the default focus only once per bSetDefaultFocus
     * request. It then draws the form border and records its thickness, so it paints even when
     * focus does not change.
     */
    private void ZA_UI_Api_Paint_Form_DefaultFocusHandler(int[] ivectFormElementsDefinition){

      actualFormID=ivectFormElementsDefinition[1];

      //This is the element that will receive focus if there is a new Form to be shown on the MIDlet
     if(bSetDefaultFocus){
        // Cleared first so later repaints of the same form keep the current focus instead of
        // resetting it to the default.
        bSetDefaultFocus=false;

        iPreviousFocusedItemID=iFocusedItemID;
        // Offset 20 of the form definition holds the default focus item ID.
        iFocusedItemID=ivectFormElementsDefinition[20];
        //Setting the actual Page to show when displaying the form
        actualPage=ZA_UI_Api_Form_GetPageForDefaultFocus(ivectFormElementsDefinition);
     }//if(bSetDefaultFocus)

        // Draws the border around the form rectangle held in the geometry fields. Afterwards a
        // non-negative iBorderR marks a configured border, and only then is its thickness kept;
        // otherwise the thickness is 0.
        ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(iActualFormXCoord, iActualFormYCoord, iActualFormWidth, iActualFormHeight, true);

        //Getting the border size to know if the form has it
        if(ProsciuttoPaintAny.iBorderR>-1)
         iFormBorderThickness=ProsciuttoPaintAny.iBorderThickness;
        else
         iFormBorderThickness=0;

      }//ZA_UI_Api_Paint_Form_DefaultFocusHandler()

    //Form Painting Routine

    /**
     * This function sets the distribution and layout criteria and the
     * space between elements configured for the form.
     */
     private void ZA_UI_Api_Paint_Form_SetElementDistributionCriteria(int[] ivectFormElementsDefinition){

        iElementDistCriteria = ivectFormElementsDefinition[13];
        iElementLayoutCriteria = ivectFormElementsDefinition[12];

        // Offset 14 holds the spacing, with -1 meaning unset; e.g. -1 gives 2 and 5 gives 5.
        if(ivectFormElementsDefinition[14] == -1)
             iElementDistSpaceBetweenElements = 2;
        else
             iElementDistSpaceBetweenElements = ivectFormElementsDefinition[14];

     }//ZA_UI_Api_Paint_Form_SetElementDistributionCriteria()


     /**
     * This procedure paints the Template used by the current Form
     */
     private void ZA_UI_Api_Paint_Form_DrawTemplate(int[] ivectFormElementsDefinition){

      int iTemplateIdx=-1;

      //If Form has Template it sets ivectActualTemplateItems. After that, does it's painting.
      if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition)){

         //First check if this template do really exist
         iTemplateIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ivectFormElementsDefinition[4]);

         // An unknown template ID leaves ivectActualTemplateItems pointing at whatever template
         // was loaded before.
         if(iTemplateIdx>-1){
            //This form is using a template
            ProsciuttoTemplate.ivectActualTemplateItems=ProsciuttoTemplate.ivectTemplates[iTemplateIdx];
            // Template items are 40-int records, and painting stops at the first record whose kind
            // code at offset 0 is not 907, so those items must come first and be contiguous.
            for(int i=0;i<ProsciuttoTemplate.ivectActualTemplateItems.length;i+=40)
            {

               if(ProsciuttoTemplate.ivectActualTemplateItems[i]==ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT){

                 // Passes the template array and the record offset, so the button painter reads
                 // the template rather than the form definition.
                 ZA_UI_Api_Paint_Button_Handler(ProsciuttoTemplate.ivectActualTemplateItems, i);
                  }
               else break;
            }//for/foreach item in template

            }//if ZA_UI_Api_GetTemplateIndex(..) was successful
        }//if formHasTemplates(..)

     }//ZA_UI_Api_Paint_Form_DrawTemplate()

     //--------------timers events handlers--------------------------------

     private boolean formHasTimers(int[]  iVectFormElementsDefinition){

        boolean bNoTimersInThisForm=false;

        // A null definition counts as having no timer.
        if(iVectFormElementsDefinition==null)
          return bNoTimersInThisForm;

        // Offset 29 holds the timer ID, and -1 means none.
        if(iVectFormElementsDefinition[29] >-1)  //A timer ID is assigned to the form
           return true;
        else
           return bNoTimersInThisForm;

     }//formHasTimers()
	 
	 
     /**
      * Triggers the form's single timer only when offset 30, the event code stored with it, equals
      * iOnEvent; any other event does nothing.
      */
     private void ZA_UI_Api_Paint_Form_StartTimers(int[]  ivectFormElementsDefinition,  int iOnEvent){

        if(formHasTimers(ivectFormElementsDefinition)){

           if(ivectFormElementsDefinition[30]==iOnEvent){
                  //Launch the timer for the corresponding event
               proshTimer.ZA_UI_Api_GenericAction_TriggerTimer(ivectFormElementsDefinition[29]);}
        }

     }//ZA_UI_Api_Paint_Form_StartTimers(..)
	 
	 
     /**
      * Mirrors the start routine: both routines compare against the same single event code at
      * offset 30, so the timer is stopped only by calling this with that same code.
      */
     private void ZA_UI_Api_Paint_Form_StopTimers(int[]  ivectFormElementsDefinition,  int iOnEvent){

         if(formHasTimers(ivectFormElementsDefinition)){
            if(ivectFormElementsDefinition[30]==iOnEvent)
           //Stop the timer for the corresponding event
                proshTimer.ZA_UI_Api_GenericAction_StopTimer(ivectFormElementsDefinition[29]);
         }

    }//ZA_UI_Api_Paint_Form_StopTimers(..)


    /**
     * Paints the form: position and size, distribution criteria, background
     * style and image (or viewport image), default focus, border, template
     * buttons, and sets up the form's scrollbar if not done yet.
     */
      private void ZA_UI_Api_Paint_Form_Handler(int[] ivectFormElementsDefinition  ) {

        // The form header is treated as 33 attributes while it is painted; the same value is
        // written again after the template buttons have been painted.
        iCurrentItemAttribQty = 33;

         // Runs before every step that reads the form geometry fields.
         ZA_UI_Api_Paint_Form_CalculatePositionAndSize(ivectFormElementsDefinition);
         ZA_UI_Api_Paint_Form_SetElementDistributionCriteria(ivectFormElementsDefinition);

         ZA_UI_Api_Paint_Form_Background_Style_Handler(ivectFormElementsDefinition);

         // A viewport arrangement draws the form image scrolled to the focused item; otherwise the
         // background image handler draws it.
         if(isViewPortArrangement(ivectFormElementsDefinition))
            ZA_UI_Api_Paint_Form_Viewport_Image_Handler(ivectFormElementsDefinition);
         else
            ZA_UI_Api_Paint_Form_Background_Image_Handler(ivectFormElementsDefinition);
         //Sets the default focus when needed and paints the form border
         ZA_UI_Api_Paint_Form_DefaultFocusHandler(ivectFormElementsDefinition);

         //Draw the Template Buttons on the form if using one
            ZA_UI_Api_Paint_Form_DrawTemplate(ivectFormElementsDefinition);

            //Setting the scrollbar for the actual form if any
            if(proshScrollbar.iActualScrollbarIndex>-1 && proshScrollbar.bScrollbarAlreadySetup==false)
            {
                // Places the scrollbar at the form X plus the width that includes the scrollbar,
                // spanning the usable vertical range. Its last argument turns the last button's
                // start index into a count of 40-int records past index 34; e.g. a start index of
                // 154 gives (154 - 34) / 40 = 3.
                proshScrollbar.setScrollbarStartSettings(proshScrollbar.iActualScrollbarIndex,
                    iActualFormXCoord+iActualFormWidthWithScrollbar, iYStartOfUsableSpace, iYEndOfUsableSpace-iYStartOfUsableSpace, -1,0,
                    (proshScrollbar.iLastButtonStartIdx-34)/40);
                // Stops the setup from repeating on every repaint while the flag stays true.
                proshScrollbar.bScrollbarAlreadySetup=true;

            }

             iCurrentItemAttribQty = 33;
      }//ZA_UI_Api_Paint_Form_Handler()..

/**
     * This procedure will paint the scrollbar which is asigned
     * to the actual form: its background block and border, and then
     * its selector block and border, using the scrollbar's color definition.
     */
     private void ZA_UI_Api_Paint_Scrollbar(int iScrollbarIndex)
     {
        // Stays -1 when offset 3 of the scrollbar definition is negative or its color definition
        // is not found; both parts are then drawn with the reset default style.
        int iColorDefIdx=-1;
        
       //First Reset the painting style to default
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Initialize_Style();
       if(proshScrollbar.ivectScrollbarDefs[iScrollbarIndex][3]>-1)
          iColorDefIdx = proshColorDef.ZA_UI_Api_GetColorDefIndex(proshScrollbar.ivectScrollbarDefs[iScrollbarIndex][3]);

       if(iColorDefIdx!=-1) proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(iColorDefIdx,false,false);

       // The track uses the color definition with its second flag false, and the selector below
       // uses it with that flag true. The style is reset before each, so the selector does not
       // inherit the track's settings.
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Block( proshScrollbar.iActualScrollbarXcoord,
                                        proshScrollbar.iActualScrollbarYcoord,
                                       proshScrollbar.iActualScrollbarWidth,
                                       proshScrollbar.iActualScrollbarHeight , false);
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(proshScrollbar.iActualScrollbarXcoord,
                                                 proshScrollbar.iActualScrollbarYcoord,
                                                 proshScrollbar.iActualScrollbarWidth,
                                                 proshScrollbar.iActualScrollbarHeight, false);

       //Reset the style again before painting the selector block
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Initialize_Style();
            if(iColorDefIdx!=-1) proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(iColorDefIdx,true,false);

       // The selector is as wide as the track but has its own X, Y and height.
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Block( proshScrollbar.iActualSclbarSelectorXcoord,
                                        proshScrollbar.iActualSclbarSelectorYcoord,
                                       proshScrollbar.iActualScrollbarWidth,
                                       proshScrollbar.iActualSclbarSelectorHeight, false);
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(proshScrollbar.iActualSclbarSelectorXcoord,
                                                 proshScrollbar.iActualSclbarSelectorYcoord,
                                                 proshScrollbar.iActualScrollbarWidth,
                                                 proshScrollbar.iActualSclbarSelectorHeight, false);
     }

    //------------------------------Visual FX------------------------------
	
     //If the form has a visual FX configured for the given moment (1 show, 2 hide),
     //this function schedules the VFX task that performs it.
     private boolean ZA_UI_Api_VisualFX_Paint_Form_Handler(int[]  ivectFormElementsDefinition, int a_iMoment){

      // Offsets 15 and 16 of the form hold the effect type for show (moment 1) and hide (moment
      // 2), with 0 meaning none, and offset 17 holds the timer period. Types 1 and 2 each build a
      // VFXTTask with their own fixed argument set. Any other moment leaves the index at 0, so
      // offset 0 of the definition is read as the effect type.
      int iAttributeIndex=0;
      boolean bHandled=false;
      int iDelay=0;
       
      //No need to continue if no valid Form Definitions were found
      if(ivectFormElementsDefinition==null) return bHandled;

      if(a_iMoment==1) iAttributeIndex=15;
		else if(a_iMoment==2) iAttributeIndex=16;

      // With no effect, both executing flags are cleared, whichever moment was asked for.
      if(ivectFormElementsDefinition[iAttributeIndex]==0)
      {
         bActualFormOnHideVisualFXExecuting = false;
         bActualFormOnShowVisualFXExecuting = false;
      }
      else
      {
         iDelay= ivectFormElementsDefinition[17];

            // The Timer is created on first use and kept for later effects.
            if(timerVFX == null)
                timerVFX = new Timer();

                  if(ivectFormElementsDefinition[iAttributeIndex]==2)
                  {
                     // An existing task is kept rather than replaced, and only a new task
                     // counts as handled, as the task of an earlier effect is already scheduled.
                     if( ttaskUIApiVFX== null  )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                                                    0,
                                                   2,
                                                   a_iMoment,
                                                   0, 0, 10, 0, 255, 0);
                     bHandled=true;
                     }
               }
                  else if(ivectFormElementsDefinition[iAttributeIndex]==1)
                  {
                     if(ttaskUIApiVFX== null )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                                                   0,
                                                  1,
                                                  a_iMoment,
                                                  255, 0, 10, 0, 0, 0);
                     bHandled=true;
                     }
            }

            if(bHandled)
            {
                        //Flag the visual FX as running
                        bDoingVisualFX = true;

                        if(a_iMoment==2)
                  {
                     bActualFormOnHideVisualFXExecuting = true;
                        }
                        if(a_iMoment==1)
                  {
                    bActualFormOnShowVisualFXExecuting = true;
                        }

                        // Runs the task at once and then every iDelay milliseconds, at least 1:
                        // java.util.Timer rejects a period of zero or less and a task that was
                        // already scheduled or cancelled, so the task must not have been scheduled
                        // before.
                        timerVFX.schedule (ttaskUIApiVFX, 0, Math.max(iDelay, 1));
            }//if handled

      }//if the form has a visual FX

     // True only for types 1 and 2 with no earlier effect's task left; otherwise nothing is
     // scheduled and the flags stay unchanged.
     return bHandled;}
	 
	 
    /**
     * Offsets 23 and 24 of the button record hold the show and hide effect types, and offset 25
     * holds the period. Unlike the form handler, any moment other than 2 reads the show attribute.
     * An effect counts as handled only when a new task is built here, so a leftover task yields
     * false and keeps the Timer it runs on.
     */
    private boolean ZA_UI_Api_VisualFX_Paint_Button_Handler(int[]  ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx, int a_iMoment,int a_iMotion){

      int iAttributeIndex=23;
      boolean bHandled=false;
      int iDelay=10;
      
      if(a_iMoment==1) iAttributeIndex=23;
		else if(a_iMoment==2) iAttributeIndex=24;

		if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 0)
      {
         bActualFormOnHideVisualFXExecuting = false;
         bActualFormOnShowVisualFXExecuting = false;
      }
         else
         {
            iDelay= ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+25];

                if(timerVFX == null)
                  ( timerVFX)= new Timer();
                  //----------------------------------------

                  if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 2)
                  {
                     if(ttaskUIApiVFX== null )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                                                   iStartOfButtonDefinitionIdx,
                                                   2,
                                                   a_iMoment,
                                                   0, 0, 10, 0, 255, 0);
                     bHandled=true;
                     }
               }
                  else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 1)
                  {
                     if(ttaskUIApiVFX== null )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                        iStartOfButtonDefinitionIdx,
                        1,
                        a_iMoment,
                        255, 0, 10, 0, 0, 0);
                     bHandled=true;
                     }
               }
               else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 3	 )
            //Move the Button over the screen
               {
                // Type 3 moves the button vertically from its current element position: a_iMotion
                // 2 moves it down, 1 moves it up, and any other motion builds no task.
                if(ttaskUIApiVFX== null )
                {
      if(a_iMotion==2)
               {
                     // Ends one element height lower; e.g. from Y 50 with height 15 it ends at Y
                     // 65.
                     ttaskUIApiVFX= new VFXTTask(this,ivectFormElementsDefinition,
                                                   iStartOfButtonDefinitionIdx,
                                                   3,
                                                   a_iMoment,
                                                   iElementXStart , iElementYStart, 0, 2,
                           						   iElementXStart,iElementYStart+iElementHeight);
                     bHandled=true;
               }
               else if(a_iMotion==1)
               {
                  int iYEndCorrector=0;
                  // Odd heights move one extra unit up.
                  if (iElementHeight%2!=0)
                     iYEndCorrector=1;
                  // Ends above the start by the height, the spacing, 1 and the odd-height
                  // corrector; e.g. Y 50, height 15 and spacing 2 give 50 - 15 - 2 - 1 - 1 = 31,
                  // while height 14 gives 33.
                  ttaskUIApiVFX= new VFXTTask(this,ivectFormElementsDefinition,
                                                   iStartOfButtonDefinitionIdx ,
                                                   3,
                                                   a_iMoment,
                             iElementXStart , iElementYStart, 0, 2,
                             iElementXStart, (iElementYStart-iElementHeight-iElementDistSpaceBetweenElements-1-iYEndCorrector));
                  bHandled=true;
               }
            }
            //-----------------------------------
          }//else if move visual FX

              if(bHandled)
              {
               //Flag the visual FX as running
               bDoingVisualFX = true;
               if(a_iMoment == 2)
               {
           bActualFormOnHideVisualFXExecuting = true;
               }
               else if(a_iMoment== 1 )
               {
                 bActualFormOnShowVisualFXExecuting = true;
               }
               // Same scheduling rules as the form effect: offset 25 is the period, at least 1,
               // and the task must not have been scheduled before.
               timerVFX.schedule (ttaskUIApiVFX, 0, Math.max(iDelay, 1));
             }
             else if(ttaskUIApiVFX == null)
             {
             // With nothing scheduled the Timer is cancelled and dropped, so the next effect
             // creates a new Timer. The Timer of an effect still running is kept for its task.
             timerVFX.cancel();
             timerVFX = null;
             }
            }//if the button has a visual FX

     return bHandled;
    }//ZA_UI_Api_VisualFX_Paint_Button_Handler()


	/*
	 * Routes touch and key input on a canvas to the elements of the current form and its template, and
	 * then decides whether to repaint. Forms and templates are flat int arrays in which each element
	 * takes 40 slots, with its type, UID, page, Y offset, height and width at fixed offsets. The
	 * pointer handler hit-tests those slots, the key handler sends input to the focused item or to the
	 * form, and the form handler falls back to per-key action slots. Focus lives in static fields.
	 * Goto actions update the goback chain through ObjectMessenger messages before calling gotoForm.
	 */
	/*
	 * Abstract canvas that subclasses complete with the painting, focus-setting and action methods
	 * called here; it also receives ObjectMessenger callbacks.
	 */

	/* *** LOCAL VARIABLES *** */

	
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
			if ((ProsciuttoForm.ivectActualFormItems[i] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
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
					if (ProsciuttoTemplate.ivectActualTemplateItems[i] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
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
		// Direction 1 here and 2 in the DOWN/RIGHT handler go to both the search and the focus
		// setter; focus stays put when nothing focusable is found.
		ZA_UI_Api_Form_FindNearestFocusableNeighbor(ProsciuttoForm.ivectActualFormItems, 0, 1);
		if (bFocusSearchState_FocusableElementFound)
		{
			ZA_UI_Api_Form_SetFocusProperlyUponSearchState(1);
		}
	}
	
	/**
	 * Basic form management: default LEFT behaviour.
	 */
	private void ZA_UI_Api_Key_Form_LEFT_DefaultHandler()
	{
		// LEFT shares the upward search and passes the LEFT action slots used by the form handler.
		ZA_UI_Api_Key_Form_UP_OR_LEFT_DefaultHandler(ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONLEFT_FOCUS_IDX, ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONLEFT_FOCUS_PARAM_IDX);
	}
	
	/**
	 * Basic form management: default UP behaviour.
	 */
	private void ZA_UI_Api_Key_Form_UP_DefaultHandler()
	{
		ZA_UI_Api_Key_Form_UP_OR_LEFT_DefaultHandler(ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONUP_FOCUS_IDX, ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONUP_FOCUS_PARAM_IDX);
	}
	
	/**
	 * Basic form management: default RIGHT behaviour.
	 */
	private void ZA_UI_Api_Key_Form_RIGHT_DefaultHandler()
	{
		// RIGHT shares the downward search with DOWN.
		ZA_UI_Api_Key_Form_DOWN_OR_RIGHT_DefaultHandler(ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONRIGHT_FOCUS_IDX, ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONRIGHT_FOCUS_PARAM_IDX);
	}
	
	/**
	 * Basic form management: default DOWN behaviour.
	 */
	private void ZA_UI_Api_Key_Form_DOWN_DefaultHandler()
	{
		ZA_UI_Api_Key_Form_DOWN_OR_RIGHT_DefaultHandler(ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONDOWN_FOCUS_IDX, ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONDOWN_FOCUS_PARAM_IDX);
	}
	
	/**
	 * Basic form management: moves the focus to the nearest focusable element downwards.
	 */
	private void ZA_UI_Api_Key_Form_DOWN_OR_RIGHT_DefaultHandler(final int iActionAttributeIdx,
		final int iActionAttributeParamIdx)
		{
		ZA_UI_Api_Form_FindNearestFocusableNeighbor(ProsciuttoForm.ivectActualFormItems, 0, 2);
		if (bFocusSearchState_FocusableElementFound)
		{
			ZA_UI_Api_Form_SetFocusProperlyUponSearchState(2);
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
				case Canvas.UP:
					iActionIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONUP_FOCUS_IDX;
					iActionParamIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONUP_FOCUS_PARAM_IDX;
					break;
				case Canvas.LEFT:
					iActionIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONLEFT_FOCUS_IDX;
					iActionParamIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONLEFT_FOCUS_PARAM_IDX;
					break;
				case Canvas.RIGHT:
					iActionIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONRIGHT_FOCUS_IDX;
					iActionParamIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONRIGHT_FOCUS_PARAM_IDX;
					break;
				case Canvas.DOWN:
					iActionIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONDOWN_FOCUS_IDX;
					iActionParamIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONDOWN_FOCUS_PARAM_IDX;
					break;
				case Canvas.FIRE:
					iActionIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONFOCUS_IDX;
					iActionParamIdx = ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTIONPARAM_IDX;
					break;
			}
			
			/* action 100: use the built-in default handler for the key */
			if (ProsciuttoForm.ivectActualFormItems[iActionIdx] == ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_DEFAULT_INT)
			{
				// Only the five navigation and fire keys have built-in defaults.
				switch (iKeyAction)
				{
					case Canvas.UP:
						ZA_UI_Api_Key_Form_UP_DefaultHandler();
						break;
					case Canvas.LEFT:
						ZA_UI_Api_Key_Form_LEFT_DefaultHandler();
						break;
					case Canvas.RIGHT:
						ZA_UI_Api_Key_Form_RIGHT_DefaultHandler();
						break;
					case Canvas.DOWN:
						ZA_UI_Api_Key_Form_DOWN_DefaultHandler();
						break;
					case Canvas.FIRE:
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
		this.iActualTriggerElementUID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_UID_IDX];
		this.iActualTriggerElementType = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_ITEM_TYPE_IDX];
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
			if ((ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoForm.K_ZA_UI_FORM_INT) ||
				(ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoButton.K_ZA_UI_BUTTON_INT))
			{
				this.backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
				this.backForm /= 1000;
				this.backForm *= 1000;
				if (this.backForm == iFormID)
				{
					ObjectMessenger.markMessageForDeletion(iMsgIndex);
				}
			}
			else if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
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
			if ((ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoForm.K_ZA_UI_FORM_INT) ||
				(ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoButton.K_ZA_UI_BUTTON_INT))
			{
				this.backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
				this.backForm /= 1000;
				this.backForm *= 1000;
				if (this.backForm == iFormID)
				{
					ObjectMessenger.markMessageForDeletion(iMsgIndex);
				}
			}
			else if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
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
		this.iActualTriggerElementUID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_UID_IDX];
		this.iActualTriggerElementType = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_ITEM_TYPE_IDX];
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
		if (ivectFormElementsDefinition[0] == ProsciuttoForm.K_ZA_UI_FORM_INT)
		{
			iFocusedItemStartOfAttributesOnTemplate = -1;
			iPreviousFocusedItemStartOfAttributesOnTemplate = -1;
			iPreviousFocusedItemStartOfAttributes = iStartOfElementDefinitionIdx;
			bPreviousFocusOnTemplate = false;
			iPreviousFocusedItemID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_UID_IDX];
		} else
		{
			iFocusedItemStartOfAttributes = -1;
			iPreviousFocusedItemStartOfAttributes = -1;
			iPreviousFocusedItemStartOfAttributesOnTemplate = iStartOfElementDefinitionIdx;
			bPreviousFocusOnTemplate = true;
			iPreviousFocusedItemID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_UID_IDX];
		}
	}

	/*
	 * Runs the action handlers of a form-based GameCanvas UI and the public GenericAction methods that
	 * do the actual work. Each private action receives an element definition array, the element's
	 * start index and a parameter offset. It reads its argument at start plus offset and passes it to
	 * a GenericAction method. Those methods update shared state (actualFormID, actualPage, backForm
	 * and the repaint flags) and the static ProsciuttoForm arrays, queue messages in the
	 * ObjectMessenger inbox, and then call either gotoForm or ZA_UI_Api_Repaint. Back navigation is
	 * stored as inbox messages posted with the arguments 901 and "7". The go-back and change-button
	 * code reads these messages, rounds their attribute 4 down to a form ID and marks them for
	 * deletion.
	 */


    /**
     * Moves one page forward only while another page exists. Example: with 3 pages and actualPage
     * 1, the page becomes 2 and is written back to the form items. Focuses are reset, the form is
     * flagged as not drawn and a repaint is requested. At page 2 the null action plays the warning
     * sound instead.
     */
    private void ZA_UI_Api_Action_PageDown(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {

        // index 2: total pages of the actual form, index 3: its current page
        if (actualPage + 1 < ProsciuttoForm.ivectActualFormItems[2]) {
            previousPage = actualPage;
            actualPage++;
            ProsciuttoForm.ivectActualFormItems[3] = actualPage;

            // reset focuses
            internal_reset_focuses(ivectFormElementsDefinition, iStartOfElementDefinitionIdx);

            bFormIsAllDrawn = false;
            bRepaintQueued = true;

            draw_machine_state_after_action();

            // repaint 
            ZA_UI_Api_Repaint();
        } else {
            // no more pages: give a warning reaction
            ZA_UI_Api_Action_NULL(null, 0, 0);
        }
    }


    /**
     * Ignores its parameters and calls exitZAMAE.
     */
    private void ZA_UI_Api_Action_ExitApp(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        exitZAMAE();
    }

    /**
     * The parameter is a form ID; a negative value leaves the default form unchanged.
     */
    private void ZA_UI_Api_Action_SetDefaultForm(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            ZA_UI_Api_GenericAction_SetDefaultForm(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
        }
    }
    
    /**
     * Writes the static ProsciuttoForm.defaultFormID, which Goback_Once falls back to when it
     * finds no history and backForm is not positive.
     */
    public void ZA_UI_Api_GenericAction_SetDefaultForm(int a_iFormID){
        // resets the default form
        ProsciuttoForm.defaultFormID = a_iFormID;
    }


    /**
     * Changes the orientation and rebuilds the buffer; unlike the AndRepaint variant it does not
     * reload the form, whose next drawing draws it all, turned.
     */
    private void ZA_UI_Api_Action_SetOrientation(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            setOrientation(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
            // laid out and measured again, with a buffer of the new size, for the next drawing
            ZA_UI_Api_Action_Post_SwitchOrientationRebuildScreen();
            bFormIsAllDrawn = false;
        }
    }


    /**
     * Passes the parameter on even when it is negative, unlike the plain orientation action.
     */
    private void ZA_UI_Api_Action_SetOrientationAndRepaint(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {
        ZA_UI_Api_GenericAction_SetOrientationAndRepaint(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
    }
    
    public void ZA_UI_Api_GenericAction_SetOrientationAndRepaint(int a_iOrientation) throws Exception{
        setOrientation(a_iOrientation);
        ZA_UI_Api_Action_Post_SwitchOrientationCreateBuffer();
    }

    public void ZA_UI_Api_GenericAction_SwitchOrientationAndRepaint() throws Exception{
        switchOrientation();
        ZA_UI_Api_Action_Post_SwitchOrientationCreateBuffer();
    }
    
    /**
     * The screen is rebuilt for the turn, then gotoForm reloads the actual form as freshly
     * fetched.
     */
    private void ZA_UI_Api_Action_Post_SwitchOrientationCreateBuffer() throws Exception{
        ZA_UI_Api_Action_Post_SwitchOrientationRebuildScreen();
        gotoForm(actualFormID);
    }

    /**
     * The screen is measured again before the buffer is dropped and recreated. The new-form flag
     * is then raised, so that the next drawing draws the whole form.
     */
    private void ZA_UI_Api_Action_Post_SwitchOrientationRebuildScreen() {
        // buffer is re-created after switching orientation so that its residual stuff gets removed;
        // the elements are laid out again for the turned screen, as sizeChanged does
        restoreUIElements();
        getScreenMeasures();
        // forcefully delete buffer to recreate it
        offscreen = null;
        // re-create buffer 
        createOffscreenBuffer();
        bJustFetchedNewFormOrChangedOrientation = true;
    }

    /**
     * Returns false only when the parameter is an element UID that is not on the actual form; in
     * that case nothing is flagged or repainted.
     */
    private boolean ZA_UI_Api_Action_ForceRepaint(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {

        boolean bHandled = true;

        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            // A parameter equal to the actual form ID, like -1, asks for the whole form; any other
            // value is looked up as an element UID on the actual form.
            if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] == actualFormID) {
                // 2 options: one object, or just redraw form...!
                // in this case we are asking for just repainting the form
                bFormIsAllDrawn = false;
                bJustFetchedNewFormOrChangedOrientation = true;
            } else {
                int iObjectIndex = -1;
                int iFormIdx = -1;

                iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(actualFormID);

                iObjectIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(
                        ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx],
                        iFormIdx);

                // Found: only this element is marked for redrawing, so the new-form flag is
                // cleared and its start index is kept for the one-object repaint.
                if (iObjectIndex > -1) {
                    iRepaintActionItemStartOfAttributes = iObjectIndex;
                    bJustFetchedNewFormOrChangedOrientation = false;
                    bFormIsAllDrawn = false;

                    bRepaintOneObjectAction = true;
                } else {
                    bHandled = false;
                }
            }
        } else {
            // action param of force repaint is specified with -1...
            // in this case we are asking for just repainting the form
            bJustFetchedNewFormOrChangedOrientation = true;
            bFormIsAllDrawn = false;
        }

        if (bHandled) {
            ZA_UI_Api_GenericAction_ForceRepaint();
        }
    
        return bHandled;

    }
    
    public void ZA_UI_Api_GenericAction_ForceRepaint(){
        ZA_UI_Api_Repaint();
    }

    /**
     * A negative parameter skips the call; any other value goes to proshTimer's trigger.
     */
    private void ZA_UI_Api_Action_TriggerTimer(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            proshTimer.ZA_UI_Api_GenericAction_TriggerTimer(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
        }
    }

    /**
     * A negative parameter leaves the language unchanged.
     */
    private void ZA_UI_Api_Action_SetLanguage(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            setLanguage(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
        }
    }

    /**
     * A null URL does nothing. On success the app exits only if bOpenURLExitsApp is set.
     * ConnectionNotFoundException is caught here and reported on screen rather than thrown.
     */
    public void ZA_UI_Api_GenericAction_OpenURL(String a_strURL) {

        if (a_strURL != null) {

            try {
                midlet.platformRequest(a_strURL);
                if (bOpenURLExitsApp) {
                    exitZAMAE();
                }

            } catch (ConnectionNotFoundException ex) {
                System.err.println("ZA_UI_Api_GenericAction_OpenURL exception: " + ex);
                ex.printStackTrace();

                // Both error flags are raised before the warning is built.
                bErrorRaisedToUI = true;
                bErrorRaisedToUIAtLeastOnce = true;

                // On a pointer device the prompt is to touch anywhere or use the red key;
                // otherwise it is any key or 9.
                ZA_UI_Api_Status_SetWarning(strInternalUserMessage_CommError,
                        hasPointerEvents() ? strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire,
                        hasPointerEvents() ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit);
            }
        }
    }

    /**
     * The parameter is an AppString index, and a non-negative one whose string resolves to
     * non-null is opened.
     */
    private void ZA_UI_Api_Action_OpenURL(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {

        String strURL = new String();

        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1) {
            strURL = AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);

            if (strURL != null) {
                ZA_UI_Api_GenericAction_OpenURL(strURL);
            }
        }
    }

    /**
     *  Goes back some "pages" in the back stack
     */
    public void ZA_UI_Api_GenericAction_Goback(int a_iStackToGoBack) throws Exception {

        // Requests for zero, a negative number or more than 20 levels are treated as 1.
        int iStackToGoBackCorrected = a_iStackToGoBack;
        
        // Verify the parameters...
        if (0>=iStackToGoBackCorrected||iStackToGoBackCorrected>20){
            iStackToGoBackCorrected = 1;
        }
        
        // With 2, Goback_Once runs twice. After each run actualFormID becomes backForm, so the
        // second lookup searches the history of the form the first one reached. gotoForm then
        // shows the final backForm.
        for (int i = 0; i < iStackToGoBackCorrected ; i++){
            ZA_UI_Api_GenericAction_Goback_Once();
            // Set the back form as the new actual form before going to
            // the next level of the stack...
            actualFormID = backForm;
        }

        // We got the right form, here we go again...
        gotoForm(backForm);
    }
    /**
     *  Goes back 1 "page" in the back stack
     * 
     */
    public void ZA_UI_Api_GenericAction_Goback_Once() {

        // Searches the inbox with the same arguments the history entries are posted with. Type 901
        // or 902: backForm becomes attribute 4 rounded down to its form, and the message is
        // deleted. Type 907: the message is deleted and backForm stays on the actual form. Any
        // other type leaves backForm unchanged. With no message, backForm is kept unless it is not
        // positive, in which case the default form is used.
        int iMsgIndex = -1;

        // get the back form
        iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(actualFormID,
                901, -1,
                -1, -1, "7",
                1, 1, iMsgIndex, false, true);
        if (iMsgIndex > -1) {
            if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoForm.K_ZA_UI_FORM_INT
                    || ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoButton.K_ZA_UI_BUTTON_INT) {
                backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
                // make sure it's pointed to the beginning of its form...
                backForm /= 1000;
                // Integer division followed by multiplication drops the element part, e.g. 5012
                // becomes 5000.
                backForm *= 1000;
                ObjectMessenger.markMessageForDeletion(iMsgIndex);
            } else {
                if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT) {
                    // no redirection to anywhere, so
                    // back form really is the same form...
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    backForm = actualFormID;
                    iMsgIndex = 0;
                }
            }
        } else {
            // if no back form has been set yet: set it to default
            if (backForm <= 0) {
                backForm = ProsciuttoForm.defaultFormID;
            }
        }

    }

    /**
     * Passes the raw parameter; the range check happens in ZA_UI_Api_GenericAction_Goback.
     */
    private void ZA_UI_Api_Action_Goback(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {
        ZA_UI_Api_GenericAction_Goback(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
    }

    //** CHANGES A BUTTONS TEXT AND ITS HIDDEN PARAM
    private void ZA_UI_Api_Action_ChangeButtonTextAndStateAndShowItsForm(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionIdx, int iActionParamIdx) throws Exception {
        // The parameter names the element to change and, through its thousands, the form to show.
        // The history lookup here is keyed on the event element's UID, not on the actual form.
        int iFormID = 0;
        int iMsgIndex = -1;

        // get form to be displayed
        iFormID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx];
        // make sure form will point to its beginning...
        iFormID /= 1000;
        iFormID *= 1000;

        iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(ivectActualElDefForEventAction[1],
                901,
                -1,
                -1,
                -1,
                "7", 1, 1,
                iMsgIndex, false, true);
        if (iMsgIndex > -1) {
            if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5)    == ProsciuttoForm.K_ZA_UI_FORM_INT
                ||
                ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5)    == ProsciuttoButton.K_ZA_UI_BUTTON_INT) {
                backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
                // make sure it's pointed to the beginning...
                backForm /= 1000;
                backForm *= 1000;
                // The entry is consumed only when the navigation goes to the form it points back
                // to.
                if (backForm == iFormID) {
                    // delete it just if we're gonna do a goback... 
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;

                }
            } else {
                if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5)
                    == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT) {
                    // no redirection anywhere.. and so
                    // back equals actual form...
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;
                    backForm = actualFormID;
                }
            }
        }else {
            // just to ensure backform gets kept as it was... 
            backForm = actualFormID;
        }

        // A new history entry is posted on the target form unless the history just read already
        // leads to it. This stops repeated visits from stacking duplicate entries.
        if (backForm != iFormID) {
            // Chooses whether the new entry names the event element or the element that owns this
            // action definition.
            if (bFocusOnTemplate == true){
                ObjectMessenger.addMessageToInbox(iFormID,901,ivectActualElDefForEventAction[1],901,-1,"7",1,1);  
            }else{
                ObjectMessenger.addMessageToInbox(iFormID,901,ivectFormElementsDefinition[iStartOfElementDefinitionIdx +  1],ivectFormElementsDefinition[iStartOfElementDefinitionIdx +  0],-1,"7",1,1);
            }
        }
        // 18: text attribute, 39: hidden param attribute
        if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] == 999) {
            // use the event-trigger's UID 
            ZA_UI_Api_GenericAction_ChangeButtonTextAndStateAndShowItsForm(
                    iActualTriggerElementUID,
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 18]),
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 39]));

        } else {
            // Otherwise the parameter itself is the element UID; 999 above stands for the UID
            // remembered by the dropdown action.
            ZA_UI_Api_GenericAction_ChangeButtonTextAndStateAndShowItsForm(
                    ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx],
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 18]),
                    AppString.getAppString(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + 39]));
        }
    }

    /**
     * Element IDs carry their form in the thousands, e.g. element 3007 lies in form 3000. For the
     * form on screen, messages use moment 4096 and are processed at once with
     * processMessagesOnEvent, followed by a repaint. For other forms they use moment 0, and
     * gotoForm then shows that form.
     */
    public void ZA_UI_Api_GenericAction_ChangeButtonTextAndStateAndShowItsForm(int iElementID, String a_strTextToSet, String a_strHiddenParamToSet) throws Exception {
        //Changes text and/or state, for the actual form or any other
        int iEventMoment = 0;
        int iFormID = iElementID;
        // make sure the form ID points to the beginning of its form
        iFormID = iFormID / 1000;
        iFormID *= 1000;

        if (actualFormID == iFormID) {
            iEventMoment = 4096;
        }

        // The text is skipped when the ID is a form itself (e.g. 3000). The hidden parameter is
        // sent in both cases. Each payload gives the attribute number, 18 or 39, and then the
        // value, separated by "&|".
        if (a_strTextToSet != null && iFormID != iElementID) {

            // The sender is the current element, whose UID is at offset 1 and type at offset 0
            // from iStartOfAttributesForActualElementInForm.
            ObjectMessenger.addMessageToInbox(iElementID, 902,
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 1],
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 0],
                    iEventMoment,
                    "6&|" + 18 + "&|" + a_strTextToSet,
                    2,
                    1);

        }

        if (a_strHiddenParamToSet != null) {

            ObjectMessenger.addMessageToInbox(iElementID, 902,
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 1],
                    ProsciuttoForm.ivectActualFormItems[iStartOfAttributesForActualElementInForm + 0],
                    iEventMoment,
                    "6&|" + 39 + "&|" + a_strHiddenParamToSet,
                    2,
                    1);

        }

        if (actualFormID == iFormID) {
            // ok this one is for the actual form 
            // so process the messages for our specified button now
            ObjectMessenger.processMessagesOnEvent(4096,
                    iElementID,
                    902,
                    -1);

            bFormIsAllDrawn = false;

            // repaint with changes 
            ZA_UI_Api_Repaint();

        } else {

            gotoForm(iFormID);
        }


    }
    /**
     * Delegates entirely to the text-and-state action, so the text attribute is still sent
     * whenever its AppString resolves.
     */
    private void ZA_UI_Api_Action_ChangeButtonStateAndShowItsForm(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionIdx, int iActionParamIdx) throws Exception {

        ZA_UI_Api_Action_ChangeButtonTextAndStateAndShowItsForm(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionIdx, iActionParamIdx);

    }

    /**
     * This Action shows a form just like a dialog over all beneath form *
     */
    private void ZA_UI_Api_Action_GotoAndShowInDropdownMode(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) throws Exception {

        int iFormID = 0;

        // remember for the back exit 
        iActualTriggerElementUID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_UID_IDX];
        iActualTriggerElementType = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_ITEM_TYPE_IDX];

        // get form to be displayed
        iFormID = ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx];
        // make sure form will point to its beginning...
        iFormID /= 1000;
        iFormID *= 1000;

        ZA_UI_Api_GenericAction_GotoAndShowInDropdownMode(
                iFormID,
                ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_UID_IDX],
                ivectFormElementsDefinition[iStartOfElementDefinitionIdx + Constants.K_ZA_UI_ATTR_ANY_ITEM_TYPE_IDX]
                );
    }

    /**
     * Opens iFormID over the current one. First the back history is refreshed the same way the
     * change-button action does it. Then a new entry naming the originating element is posted, and
     * the element's coordinates are copied onto the target form before gotoForm.
     */
    public void ZA_UI_Api_GenericAction_GotoAndShowInDropdownMode(int iFormID, int iOriginatingElemID, int iOriginatingElemType) throws Exception {

        int iMsgIndex = -1;

        iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(ProsciuttoForm.ivectActualFormItems[1],
                901, -1, -1, -1, "7", 1, 1, iMsgIndex, false, true);
        if (iMsgIndex > -1) {
            if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoForm.K_ZA_UI_FORM_INT
                    || ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoButton.K_ZA_UI_BUTTON_INT) {
                backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
                backForm /= 1000;
                backForm *= 1000;
                if (backForm == iFormID) {
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;
                }
            } else {
                if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT) {
                    ObjectMessenger.markMessageForDeletion(iMsgIndex);
                    iMsgIndex = 0;
                }
            }
        } else {
            backForm = actualFormID;
        }

        ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, -1, "7", 1, 1);

        // Both indexes refer to the actual form, because the originating element belongs to it.
        int iFrmIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(actualFormID);
        int iOrigBtnIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iOriginatingElemID, iFrmIdx);
        boolean bDoRethinkHeights = false;

        // place the dropdown form at the originating element's position (7: y start)
        if (ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 7] > -1) {
            // These locals shadow the fields of the same name, so the fields are not changed.
            // Example: with a screen 320 high and an element at y 200, 200 > 160, so the dropdown
            // gets y 20 and height 200 and fills the space above the element. At y 100 only y 100
            // is sent.
            int iElementYStart = ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 7];
            int iElementHeight = -1;
            // element in the lower half: open the dropdown upwards
            if (iElementYStart > iScreenHeight / 2) {
                iElementHeight = iElementYStart;
                iElementYStart = 20;
            }
            ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                    "6&|" + 7 + "&|" + iElementYStart, 2, 1);
            if (iElementHeight > -1) {
                ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                        "6&|" + 8 + "&|" + iElementHeight, 2, 1);
            }
            // Set only when a y start exists; it adds a final message carrying the form ID after
            // the coordinate messages.
            bDoRethinkHeights = true;
        }
        // 6: x start
        if (ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 6] > -1) {
            int iElementXStart = ProsciuttoForm.ivectActualFormItems[iOrigBtnIndex + 6];
            ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                    "6&|" + 6 + "&|" + iElementXStart, 2, 1);
        }
        if (bDoRethinkHeights) {
            ObjectMessenger.addMessageToInbox(iFormID, 901, iOriginatingElemID, iOriginatingElemType, 0,
                    "9&|" + iFormID, 2, 1);
        }
        // Every coordinate message above is queued with moment 0 before the switch to the dropdown
        // form.
        gotoForm(iFormID);
    }

    // Recomputes wrapper lines, button heights and template space
    // for one form, or for all of them when the index is negative
    public void ZA_UI_Api_Action_RethinkHeights(int a_iFormIndex) throws Exception {

        // Whatever the rethink calls leave in ProsciuttoForm.ivectActualFormItems is replaced at
        // the end by the array that was current on entry.
        int[] ivectLocalActualFormItems = ProsciuttoForm.ivectActualFormItems;

        getScreenMeasures();

        // A non-negative index rethinks only that form; a negative one rethinks all forms, and the
        // negative index is still passed to rethinkWrapperLines.
        if (a_iFormIndex > -1) {
            // we're passing the form we need to rethink's index
            rethinkWrapperLines(a_iFormIndex);
            rethinkButtonHeightsForForm(a_iFormIndex);
            processTemplatesUsedSpaceForForm(a_iFormIndex);
        } else {
            rethinkWrapperLines(a_iFormIndex);
            rethinkButtonHeights();
            processTemplatesUsedSpace();
        }

        // restore the actual form items
        ProsciuttoForm.ivectActualFormItems = ivectLocalActualFormItems;

    }

    private void ZA_UI_Api_Action_DeleteElement(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx) {

        // nothing at all

    }

    /**
     * Fallback reaction, e.g. page-down past the last page. It ignores its parameters, so it can
     * be called with null.
     */
    private void ZA_UI_Api_Action_NULL(int[] ivectFormElementsDefinition, int iStartOfElementDefinitionIdx, int iActionParamIdx) {

        bAskNotToRepaint = true;
        AlertType.WARNING.playSound(pantalla);
    }


	/*
	 * Abstract key and action layer for a canvas that draws forms, buttons and templates stored as
	 * flat int arrays, where each element is read by offsets from its start index. A key press reaches
	 * ZA_UI_Api_ActionHandler, which first lets a wrapped button scroll its text on UP or DOWN and
	 * otherwise dispatches on the element's action code to goto, back, focus, orientation, paging and
	 * other actions. Button handlers for FIRE, LEFT and RIGHT either open a TextBox_e editor, go to
	 * another form while recording a back link in ObjectMessenger's inbox, or scroll text. UP runs a
	 * focus search that walks neighbours, tracks visited elements in vectSearchedElements and falls
	 * back to a static snapshot when a step fails.
	 */


/**
 * Rounds the element id down to its form id, for example 3014 gives form 3000. If that form exists
 * and is already shown, the button is focused directly; if it exists but is not shown, the form is
 * opened with focus on the item. If no such form exists, the id is looked up as a template element
 * instead.
 */
public void ZA_UI_Api_Action_SetFocusOnThisElementID(int a_iElementIDToSetFocusOn)
{
	int iElementIdx = -1;
	int iFormIdx = -1;
	int iFormID = a_iElementIDToSetFocusOn/1000;
	
	iFormID *= 1000;
	iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);
	
	if (iFormIdx > -1)
	{
		if (iFormID == actualFormID)
		{
			iElementIdx = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(a_iElementIDToSetFocusOn, iFormIdx);
			
			if (iElementIdx > -1)
			{
				// The 0 is the motion direction passed to the focus setter; the UP search passes
				// 1.
				ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(iElementIdx, 0);
			}
		}
		else
		{
			// setForm takes the shown form's id from iFormIDToGoTo
			iFormIDToGoTo = iFormID;
			gotoFormFocusOnItem(iFormIdx, a_iElementIDToSetFocusOn);
		}
	}
	else
	{
		iElementIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(a_iElementIDToSetFocusOn);
		
		if (iElementIdx > -1)
		{
			// The lookup answers the template's row; the item's offset in it is the sub index.
			ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate_NotThreaded(ProsciuttoTemplate.iTemplateSubIndex);
		}
	}
}

/**
 * Returns true when the key was consumed, either by the wrapper scroll or by a known action code.
 * An unknown code returns false, and code 778 returns whatever ZA_UI_Api_Action_ForceRepaint
 * reports.
 */
protected boolean ZA_UI_Api_ActionHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfElementDefinitionIdx,
		int iActionIdx,
		int iActionParamIdx,
		int iKeyAction,
		int iElementType) throws Exception
{
	boolean bHandled = false;
	
	ivectActualElDefForEventAction = ivectFormElementsDefinition;
	iStartOfElDefForEventActionInVect = iStartOfElementDefinitionIdx;
	iElDefActionParamForEventActionInVect = iActionParamIdx;
	
	switch (iKeyAction){
		case Canvas.UP: {
			bHandled = ZA_UI_Api_Key_Button_UP_WrapperHandler(ivectFormElementsDefinition,
        			iStartOfElementDefinitionIdx);
			
			break;
		}
		case Canvas.DOWN: {
			bHandled = ZA_UI_Api_Key_Button_DOWN_WrapperHandler(ivectFormElementsDefinition,
    			iStartOfElementDefinitionIdx);
			
			break;
		}
	}
	
	// the wrapper scroll consumed the key, the element's action is not run
	if (bHandled)
	{
		return bHandled;
	}
	
	bHandled = true;
	
	// The action code is read at iActionIdx from the element's start, and its parameter at
	// iActionParamIdx.
	switch (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionIdx])
	{
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_NULL_INT: {
			ZA_UI_Api_Action_NULL(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOTO_INT: {
			bSearchOnMobile = true;
			bSearchOnServer = true;
			
			ZA_UI_Api_Action_Goto(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOBACK_INT: {
			ZA_UI_Api_Action_Goback(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_INT: {
			bSearchOnMobile = true;
			bSearchOnServer = true;
			ZA_UI_Api_Action_Goto_Absolute(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_CHANGE_BUTTON_TEXT_AND_STATE_AND_SHOW_ITS_FORM_INT: 
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_CHANGE_BUTTON_STATE_AND_SHOW_ITS_FORM_INT: {
			ZA_UI_Api_Action_ChangeButtonTextAndStateAndShowItsForm(ivectFormElementsDefinition, iStartOfElementDefinitionIdx,
					iActionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOTO_ANDSHOW_IN_DROPDOWNMODE_INT: {
			ZA_UI_Api_Action_GotoAndShowInDropdownMode(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_RETHINKHEIGHTS_INT: {
			int iFormIndex = -1;
			
			// A negative parameter leaves the form index at -1, so ZA_UI_Api_Action_RethinkHeights
			// is called with -1 rather than the result of a form lookup.
			if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1)
			{
				iFormIndex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(
					ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
			}
			ZA_UI_Api_Action_RethinkHeights(iFormIndex);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_SET_DEFAULT_FORM_INT: {
			ZA_UI_Api_Action_SetDefaultForm(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_EXITAPP_INT: {
			ZA_UI_Api_Action_ExitApp(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_OPENURL_INT: {
			ZA_UI_Api_Action_OpenURL(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_SET_FOCUS_ON_ELEMENT_INT: {
			// Negative element ids are skipped without running any action, but the key still
			// counts as handled.
			if (ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx] > -1)
			{
				ZA_UI_Api_Action_SetFocusOnThisElementID(ivectFormElementsDefinition[iStartOfElementDefinitionIdx + iActionParamIdx]);
			}
			
			
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_SET_LANGUAGE_INT: {
			ZA_UI_Api_Action_SetLanguage(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_PAGE_UP_INT: {
			ZA_UI_Api_Action_PageUp(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_PAGE_DOWN_INT: {
			ZA_UI_Api_Action_PageDown(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_SWITCH_ORIENTATION_AND_REPAINT_INT: {
			ZA_UI_Api_GenericAction_SwitchOrientationAndRepaint();
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_SET_ORIENTATION_AND_REPAINT_INT: {
			ZA_UI_Api_Action_SetOrientationAndRepaint(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_SET_ORIENTATION_INT: {
			ZA_UI_Api_Action_SetOrientation(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_TRIGGER_TIMER_INT: {
			ZA_UI_Api_Action_TriggerTimer(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_FORCE_REPAINT_INT: {
			bHandled = ZA_UI_Api_Action_ForceRepaint(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_ONSERVER_INT: {
			bSearchOnMobile = false;
			bSearchOnServer = true;
			
			ZA_UI_Api_Action_Goto_Absolute(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOTO_ONSERVER_INT: {
			bSearchOnMobile = false;
			bSearchOnServer = true;
			
			ZA_UI_Api_Action_Goto(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_ONMOBILE_INT: {
			bSearchOnMobile = true;
			bSearchOnServer = false;
			
			ZA_UI_Api_Action_Goto_Absolute(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		case ProsciuttoForm.K_ZA_UI_ATTR_FORM_ACTION_GOTO_ONMOBILE_INT: {
			bSearchOnMobile = true;
			bSearchOnServer = false;
			
			ZA_UI_Api_Action_Goto(ivectFormElementsDefinition, iStartOfElementDefinitionIdx, iActionParamIdx);
			break;
		}
		
		default: {
			bHandled = false;
			break;
		}
	}
	
	return bHandled;
}


/**
 * Does anything only when offset 26 holds 100. When offset 20 is 2 or more, FIRE toggles wrapper
 * scroll mode: if the text has more lines than fit, it turns the mode on; if the mode is already
 * on, it turns it off, opening the editor first when the button is editable. Otherwise offset 5
 * decides: 0 navigates to the form at offset 27, and 1 opens the editor.
 */
private void ZA_UI_Api_Key_Button_FIRE_DefaultHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfButtonDefinitionIdx) throws Exception
{
	// form ids are kept as multiples of 1000
	int iFormID = 0;
	int iMsgIndex = -1;
	
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 26] == 100)
	{
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2)
		{
			if (ProsciuttoButton.bWrapperScrollModeOn == false)
			{
				// If the text fits, the editor call is made without checking offset 5;
				// ZA_UI_Api_Button_CreateTextBoxForEditableButton does nothing unless offset 5 is
				// 1.
				if (ZA_UI_Api_Paint_Button_WrapperCheckIfLinesExceedDisplayable(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx))
				{
					ProsciuttoButton.bWrapperScrollModeOn = true;
					bFormIsAllDrawn = false;
					draw_machine_state_after_action();
					
					ZA_UI_Api_Repaint();
				}
				else
				{
					ZA_UI_Api_Button_CreateTextBoxForEditableButton(ivectFormElementsDefinition,
							iStartOfButtonDefinitionIdx);
				}
			}
			else
			{
				if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 1)
				{
					ZA_UI_Api_Button_CreateTextBoxForEditableButton(ivectFormElementsDefinition,
							iStartOfButtonDefinitionIdx);
				}
				
				ProsciuttoButton.bWrapperScrollModeOn = false;
				bFormIsAllDrawn = false;
				draw_machine_state_after_action();
			
				ZA_UI_Api_Repaint();
			}
		}
		else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 0)
		{
			// Rounds the target down to its form id, for example 5012 becomes 5000, so it can be
			// compared with backForm.
			iFormID = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 27];
			iFormID /= 1000;
			iFormID *= 1000;
			
			// Looks in the inbox of the current form for an earlier back-link message so that
			// backForm can be set before a new link is added.
			iMsgIndex = ObjectMessenger.getMessageIndexFromInboxWhere(
				ProsciuttoForm.ivectActualFormItems[1],
				901, -1, -1, -1,
				"7",
				1, 1, iMsgIndex, false, true);
			
			if (iMsgIndex > -1)
			{
				if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoForm.K_ZA_UI_FORM_INT
				|| ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
				{
					// Attribute 4 of the message is rounded down to its form id in the same way as
					// the target.
					backForm = ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 4);
					backForm /= 1000;
					backForm *= 1000;
					
					// the message points back to the form being opened: it is no longer needed
					if (backForm == iFormID)
					{
						ObjectMessenger.markMessageForDeletion(iMsgIndex);
						
						iMsgIndex = 0;
					}
				}
				else if (ObjectMessenger.getMessageAttributeValueByIndex(iMsgIndex, 5) == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
				{
					// A message of type 907 is dropped, and the current form becomes the back
					// target.
					ObjectMessenger.markMessageForDeletion(iMsgIndex);
					
					backForm = actualFormID;
					iMsgIndex = 0;
				}
			}
			else
			{
				backForm = actualFormID;
			}
			
			// Records a back link in the inbox of the target form, carrying the button's values at
			// offsets 1 and 0, before switching forms.
			ObjectMessenger.addMessageToInbox(
				ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 27],
				901, ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1],
				ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0], -1,
				"7", 1, 1);
			
			gotoForm(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 27]);
		}
		else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 1)
		{
			ZA_UI_Api_Button_CreateTextBoxForEditableButton(ivectFormElementsDefinition,
					iStartOfButtonDefinitionIdx);
		}
	}
}

/**
 * Rechecks offset 5, so callers may call it for any button. Validator parameter 1 gives the
 * maximum length, and the input type is chosen in priority order: numeric if parameter 2 is set,
 * then email for 16, then password for 64, and otherwise any text.
 */
private void ZA_UI_Api_Button_CreateTextBoxForEditableButton(
	int[] ivectFormElementsDefinition,
	int iStartOfButtonDefinitionIdx)
{
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 5] == 1)
	{
		txtBox = null;
		
		int iTypeVal = -1;
		
		int iMaxLength = ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx, 1);
		
		if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx,
				2) > -1)
		{
			iTypeVal = TextField.NUMERIC;
		}
		else if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
			iStartOfButtonDefinitionIdx,
			16) > -1)
		{
			iTypeVal = TextField.EMAILADDR;
		}
		else if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition,
			iStartOfButtonDefinitionIdx,
			64) > -1)
		{
			iTypeVal = TextField.PASSWORD;
		}
		else
		{			
			iTypeVal = TextField.ANY;
		}
		
		// Offset 18 holds an AppString id. When it is -1, the box opens empty with a different
		// title.
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18] > -1)
		{
			String strTextToEdit = AppString.getAppString(
				ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18]);
			
			// long strings are shortened so they fit in the text box
			if (strTextToEdit == null)
			{
				strTextToEdit = "";
			}
			else if ((strTextToEdit = strTextToEdit.trim()).length() > iMaxLength)
			{
				// With a maximum length of 10 and a 15-character string, the first 7 characters
				// plus "..." give exactly 10.
				strTextToEdit = strTextToEdit.substring(0, iMaxLength - 3);
				strTextToEdit = strTextToEdit + "...";
			}
			
			txtBox = new TextBox_e("Ingreso", 
				strTextToEdit, 
				iMaxLength, 
				iTypeVal,
				actualForm,
				ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx, this,
				true);
		}
		else
		{
			txtBox = new TextBox_e("Ingrese texto", 
				"", 
				iMaxLength, iTypeVal,
				actualForm,
				ivectFormElementsDefinition,
				iStartOfButtonDefinitionIdx, this,
				true);
		}
		
		// The flag is raised before the Display switches to the text box.
		bShowingTextBox = true;
		pantalla.setCurrent(txtBox);
	}
}

/**
 * Offset 32 must be 100 or 0. In the 0 case, bAskNotToRepaint is set even when no scroll follows.
 * The scroll runs only when offset 20 is not exactly 2 and scrolling is allowed; with the default
 * step of 10, the start offset moves back by 20, for example from 50 to 30.
 */
private void ZA_UI_Api_Key_Button_LEFT_DefaultHandler(
	int[] ivectFormElementsDefinition,
	int iStartOfButtonDefinitionIdx)
{
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 32] == 100)
	{
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			iScrollStringStartOffset -= K_ZA_UI_SCROLL_OFFSET*2;
			scrollTaskExecution(false);
		}
	}
	else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 32] == 0)
	{
		bAskNotToRepaint = true;
		
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			iScrollStringStartOffset -= K_ZA_UI_SCROLL_OFFSET*2;
			scrollTaskExecution(false);
		}
	}
}

/**
 * Mirrors the LEFT handler using offset 34, but it starts the scroll task without changing
 * iScrollStringStartOffset.
 */
private void ZA_UI_Api_Key_Button_RIGHT_DefaultHandler(
	int[] ivectFormElementsDefinition,
	int iStartOfButtonDefinitionIdx)
{
	if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 34] == 100)
	{
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			scrollTaskExecution(false);
		}
	}
	else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 34] == 0)
	{
		bAskNotToRepaint = true;
		
		if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] != 2
			&& bAllowScroll)
		{
			bAskNotToRepaint = true;
			scrollTaskExecution(false);
		}
	}
}

/**
 * Acts only on elements of type 902 or 907 with offset 20 at 2 or more, and only while wrapper
 * scroll mode is on. In that mode the key is always consumed, even when nothing moves, so focus
 * does not leave the button.
 */
private boolean ZA_UI_Api_Key_Button_UP_WrapperHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfButtonDefinitionIdx)
{
	boolean bHandled = false;
	
	if ((ivectFormElementsDefinition[iStartOfButtonDefinitionIdx] ==
			902
			|| ivectFormElementsDefinition[iStartOfButtonDefinitionIdx] ==
				907
			)
		&& ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2)
	{
		if (ProsciuttoButton.bWrapperScrollModeOn)
		{
			// scroll the wrapped text two lines up
			if (ProsciuttoButton.iActualButtonWrapperLine >= 2)
			{
				ProsciuttoButton.iActualButtonWrapperLine -= 2;
				
				bFormIsAllDrawn = false;
				draw_machine_state_after_action();
				
				ZA_UI_Api_Repaint();
			}
			
			bHandled = true;
		}
	}
			
	return bHandled;
}

/**
 * Lets the wrapper scroll take the key first; only if it does not is a focus search run upward
 * with direction 1, and focus is moved only when that search found a focusable element.
 */
private void ZA_UI_Api_Key_Button_UP_DefaultHandler(
		int[] ivectFormElementsDefinition,
		int iStartOfButtonDefinitionIdx)
{
	boolean bHandled = false;
	
	bHandled = ZA_UI_Api_Key_Button_UP_WrapperHandler(ivectFormElementsDefinition,
			iStartOfButtonDefinitionIdx);
	
	if (bHandled == false)
	{
		ZA_UI_Api_Form_FindNearestFocusableNeighbor(
				ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, 1);
		
		if (bFocusSearchState_FocusableElementFound)
		{
			ZA_UI_Api_Form_SetFocusProperlyUponSearchState(1);
		}
	}
}

/**
 * Compares the search result with the static snapshot. The array is compared by reference, so the
 * element counts as unchanged only if it lies in the same definition array at the same start index
 * with the same type. Otherwise type 907 is focused through the template path, while 901 and 902
 * go through the form path with the motion direction.
 */
private void ZA_UI_Api_Form_SetFocusProperlyUponSearchState(int a_iMotionDirection)
{
	if (iLastValidFocusSearchSpaceState_ElementType == this.iFocusSearchSpaceState_ElementType
		&& iLastValidFocusSearchStateStartOfElemDefinitionIdx == this.iFocusSearchStateStartOfElemDefinitionIdx
		&& iLastValidvectFocusSearchState_FormElementsDefinition == this.ivectFocusSearchState_FormElementsDefinition)
	{
		// the search stayed on the same element
		ZA_UI_Api_Action_NULL(iLastValidvectFocusSearchState_FormElementsDefinition,
				iLastValidFocusSearchStateStartOfElemDefinitionIdx, a_iMotionDirection);
	}
	else
	{
		if (this.iFocusSearchSpaceState_ElementType == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
		{
			ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate_NotThreaded(this.iFocusSearchStateStartOfElemDefinitionIdx);
		}
		else if (this.iFocusSearchSpaceState_ElementType == ProsciuttoButton.K_ZA_UI_BUTTON_INT
			|| this.iFocusSearchSpaceState_ElementType == ProsciuttoForm.K_ZA_UI_FORM_INT)
		{
			// A button that takes (23) or loses (24) the focus with an effect, or a template
			// button that loses it with one, goes through the task queue, which runs the effects.
			if ((ProsciuttoForm.ivectActualFormItems[this.iFocusSearchStateStartOfElemDefinitionIdx] == ProsciuttoButton.K_ZA_UI_BUTTON_INT
					&& ProsciuttoForm.ivectActualFormItems[this.iFocusSearchStateStartOfElemDefinitionIdx + 23] != 0)
				|| (!bFocusOnTemplate && iFocusedItemStartOfAttributes > -1
					&& ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes] == ProsciuttoButton.K_ZA_UI_BUTTON_INT
					&& ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes + 24] != 0)
				|| (bFocusOnTemplate && iFocusedItemStartOfAttributesOnTemplate > -1
					&& ProsciuttoTemplate.ivectActualTemplateItems[iFocusedItemStartOfAttributesOnTemplate + 24] != 0))
			{
				ZA_UI_Api_Key_Form_SetThisElementFocus(this.iFocusSearchStateStartOfElemDefinitionIdx, a_iMotionDirection);
			}
			else
			{
				ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(this.iFocusSearchStateStartOfElemDefinitionIdx, a_iMotionDirection);
			}
		}
	}
}

/**
 * Restores the snapshot to the same defaults that the instance search fields start with, and drops
 * the saved array reference.
 */
private static void ZA_UI_Api_Form_SearchState_Reset()
{
	iLastValidFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
	iLastValidFocusSearchSpaceState_ElementAnchor = 0;
	iLastValidFocusSearchStateActionParamOffset = 30;
	iLastValidFocusSearchStateStartOfElemDefinitionIdx = 0;
	bLastValidFocusSearchState_FocusableElementFound = false;
	iLastValidvectFocusSearchState_FormElementsDefinition = null;
}

/**
 * Identifies the starting element, saves that state as the static snapshot, then steps to the
 * nearest neighbour in the given direction until a focusable element is found or a step returns
 * non-zero. Each element reached is added to vectSearchedElements, and a non-zero result from that
 * also ends the loop. The method returns the last result code, 0 meaning the loop stopped because
 * an element was found.
 */
private int ZA_UI_Api_Form_FindNearestFocusableNeighbor(
		int[] ivectFormElementsDefinition,
		int iStartOfElemDefinitionIdx,
		int a_iSearchDirection)
{
	int retCode = 0;
	
	vectSearchedElements = new Vector();
	retCode = ZA_UI_Api_Form_IdentifySearchState(ivectFormElementsDefinition, iStartOfElemDefinitionIdx, a_iSearchDirection);
	
	// remember the identified state as the last valid one
	iLastValidFocusSearchSpaceState_ElementType = iFocusSearchSpaceState_ElementType;
	iLastValidFocusSearchSpaceState_ElementAnchor = iFocusSearchSpaceState_ElementAnchor;
	iLastValidFocusSearchStateActionParamOffset = iFocusSearchStateActionParamOffset;
	iLastValidFocusSearchStateStartOfElemDefinitionIdx = iFocusSearchStateStartOfElemDefinitionIdx;
	bLastValidFocusSearchState_FocusableElementFound = bFocusSearchState_FocusableElementFound;
	iLastValidvectFocusSearchState_FormElementsDefinition = ivectFocusSearchState_FormElementsDefinition;
	
	// Cleared after the snapshot is taken, so the loop always runs at least once when
	// identification returned 0.
	bFocusSearchState_FocusableElementFound = false;
	
	while (bFocusSearchState_FocusableElementFound == false && retCode == 0)
	{
		retCode = ZA_UI_Api_Form_FindNearestNeighbor(ivectFocusSearchState_FormElementsDefinition,
				iFocusSearchStateStartOfElemDefinitionIdx, a_iSearchDirection);
		
		if (retCode == 0)
		{
			// record the visited element; a non-zero result ends the search
			retCode = ZA_UI_Api_Form_AddElementToAlreadySearchedVector(ivectFocusSearchState_FormElementsDefinition,
				iFocusSearchStateStartOfElemDefinitionIdx);
			
			// After a restore, the current state equals the snapshot again, so
			// ZA_UI_Api_Form_SetFocusProperlyUponSearchState takes its same-element branch if the
			// caller goes on to set focus.
			if (retCode != 0)
			{
				// restore the last valid state
				iFocusSearchSpaceState_ElementType = iLastValidFocusSearchSpaceState_ElementType;
				iFocusSearchSpaceState_ElementAnchor = iLastValidFocusSearchSpaceState_ElementAnchor;
				iFocusSearchStateActionParamOffset = iLastValidFocusSearchStateActionParamOffset;
				iFocusSearchStateStartOfElemDefinitionIdx = iLastValidFocusSearchStateStartOfElemDefinitionIdx;
				bFocusSearchState_FocusableElementFound = bLastValidFocusSearchState_FocusableElementFound;
				ivectFocusSearchState_FormElementsDefinition = iLastValidvectFocusSearchState_FormElementsDefinition;
			}
		}
	}
	
	// Emptied and dropped so that the list of visited elements does not carry over to the next
	// search.
	vectSearchedElements.removeAllElements();
	vectSearchedElements = null;
	
	return retCode;
}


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
	// Focus search over the form and template element lists. It keeps the current focus search
	// state and a record of the last valid focus search state.

	/**
	 * Scans the pairs in steps of two and returns the even position of the first pair whose type
	 * and UID both match, or -1. Example: for [902, 5, 907, 5], searching (907, 5) returns 2,
	 * while (902, 7) returns -1.
	 */
	private int ZA_UI_Api_Form_SearchElementInAlreadySearchedVector(int iElementTypeToSearch, int iElementUIDToSearch)
	{
		int retCode = -1;
		int iElementTypeRead = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
		int iElementTypeToSearch = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
								iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
								iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
								iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
										iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
											iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
												iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
								iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
										iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
										iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 30;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
									}
								}
								else
								{
									iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
									ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
									iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoForm.K_ZA_UI_FORM_INT;
									iFocusSearchSpaceState_ElementAnchor = 0;
									iFocusSearchStateActionParamOffset = 23;
									
									bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, 0);
								}
							}
							else
							{
								iFocusSearchStateStartOfElemDefinitionIdx = 0;
								ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
								iFocusSearchSpaceState_ElementType = ProsciuttoForm.K_ZA_UI_FORM_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
											iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
											iFocusSearchSpaceState_ElementAnchor = 1;
											iFocusSearchStateActionParamOffset = 28;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
										}
										else
										{
											iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
											iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
											iFocusSearchSpaceState_ElementAnchor = 0;
											iFocusSearchStateActionParamOffset = 28;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
										}
									}
									else
									{
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
										iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
										iFocusSearchSpaceState_ElementAnchor = 1;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoTemplate.ivectActualTemplateItems, iElementIndexAux);
									}
									else
									{
										iElementIndex = ZA_UI_Api_Key_Form_FindLastElementInActualForm();
										iFocusSearchStateStartOfElemDefinitionIdx = iElementIndex;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
							iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
										iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
											iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
											iFocusSearchSpaceState_ElementAnchor = 0;
											iFocusSearchStateActionParamOffset = 30;
											
											bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);										
										}
										else
										{
											iFocusSearchStateStartOfElemDefinitionIdx = 0;
											ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
											iFocusSearchSpaceState_ElementType = ProsciuttoForm.K_ZA_UI_FORM_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
									iFocusSearchSpaceState_ElementType = ProsciuttoForm.K_ZA_UI_FORM_INT;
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
								iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
										iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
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
											iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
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
												iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
												iFocusSearchSpaceState_ElementAnchor = 0;
												iFocusSearchStateActionParamOffset = 28;
												
												bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
											}
											else
											{
												iFocusSearchStateStartOfElemDefinitionIdx = 0;
												ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
												iFocusSearchSpaceState_ElementType = ProsciuttoForm.K_ZA_UI_FORM_INT;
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
									// 200 and the recorded element is 160, so 160 is used. No
									// recorded element (-1) keeps the found one.
									iElementIndex = ZA_UI_Api_Key_Form_FindPrevElementInActualForm(iFocusedItemStartOfAttributes);
									if((iElementIndex >= 0) && (iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx >= 0) && (iLastEvaluatedButtonFocusSearchStateStartOfElemDefinitionIdx <= iElementIndex))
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
										iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
										iFocusSearchSpaceState_ElementAnchor = 0;
										iFocusSearchStateActionParamOffset = 28;
										
										bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ProsciuttoForm.ivectActualFormItems, iElementIndex);
									}
									else
									{
										iFocusSearchStateStartOfElemDefinitionIdx = 0;
										ivectFocusSearchState_FormElementsDefinition = ProsciuttoForm.ivectActualFormItems;
										iFocusSearchSpaceState_ElementType = ProsciuttoForm.K_ZA_UI_FORM_INT;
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


	/*
	 * Abstract game canvas that keeps the focus and navigation state of a UI built from flat int
	 * arrays, where each element fills a fixed run of entries: a 901 entry spans 34 slots, and 902 and
	 * 907 entries span 40, with attributes read at offsets from the element's start index. Key presses
	 * reach ZA_UI_Api_Key_Button_Handler, which lets runActionExecute take them, sends them to a
	 * per-direction default handler, or passes the configured action to ZA_UI_Api_ActionHandler.
	 * Finder methods walk ProsciuttoForm.ivectActualFormItems and
	 * ProsciuttoTemplate.ivectActualTemplateItems in those fixed strides. The focus setters copy the
	 * current focus into the previous-focus fields before overwriting it, then either queue numbered
	 * tasks and run the queue once, or draw and repaint directly. The focus fields are static, so
	 * every instance of the class shares them.
	 */
	/*
	 * This class is the base abstract canvas on wich everything is shown in
	 * the MAE framework.
	 */

    // end of this attributes represent the internals of the MAE class system.


    /*
     * Records the search space of a focus search starting at the given element: the element
     * type (901, 902 or 907), its anchor, whether it is focusable and the offset of the action
     * parameter to check for the given direction (1 first, 2 last).
     * Returns -1 if the element type is not known.
     */
    private int ZA_UI_Api_Form_IdentifySearchState(int[] ivectFormElementsDefinition, int iStartOfElemDefinitionIdx, int a_iSearchDirection)
    {
        // Stays 0 for every known start type; only an unknown type yields -1.
        int retCode = 0;

        // The start index and array are stored first, so they are updated even for an unknown
        // type. In that case the type, anchor, flag and offset keep their values from the previous
        // search.
        iFocusSearchStateStartOfElemDefinitionIdx = iStartOfElemDefinitionIdx;
        ivectFocusSearchState_FormElementsDefinition = ivectFormElementsDefinition;

        //check if search start with a FORM definition
        if(ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 0] == ProsciuttoForm.K_ZA_UI_FORM_INT)
        {
            //we are in form Search
            iFocusSearchSpaceState_ElementType = ProsciuttoForm.K_ZA_UI_FORM_INT;
            iFocusSearchSpaceState_ElementAnchor = 0;

            //check if this element is an acceptable element to stop search
            bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ivectFormElementsDefinition, iStartOfElemDefinitionIdx);
            //check for direction to search
            switch(a_iSearchDirection)
                {
                    // Direction 1 selects attribute 21 and direction 2 selects attribute 23 of the
                    // 901 element. Any other value falls through to 23, the same as direction 2.
                    case 1:
                        //this is just that intuitively we get First Item
                        iFocusSearchStateActionParamOffset = 21;
                        break;
                    case 2:
//this is just that intuitively we get Last Item
                        iFocusSearchStateActionParamOffset = 23;
                        break;
                    default:
                        //(%) If we don't know what case to handle we just assume checking for LAST
                        iFocusSearchStateActionParamOffset = 23;
                        break;
                }
        }
        else if(ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 0] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
        {
            // For 902 the offsets are 28 and 30, the slots ZA_UI_Api_Key_Button_Handler reads as
            // the UP and DOWN actions; unknown directions again fall back to 30.
            iFocusSearchSpaceState_ElementType = ProsciuttoButton.K_ZA_UI_BUTTON_INT;
            iFocusSearchSpaceState_ElementAnchor = 0;

            //check if this element is an acceptable element to stop search
            bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ivectFormElementsDefinition, iStartOfElemDefinitionIdx);
            //check for direction to search
            switch(a_iSearchDirection)
                {
                    case 1:
                        //this is just that intuitively we get First Item
                        iFocusSearchStateActionParamOffset = 28;
                        break;
                    case 2:
//this is just that intuitively we get Last Item
                        iFocusSearchStateActionParamOffset = 30;
                        break;
                    default:
                        //(%) If we don't know what case to handle we just assume checking for LAST
                        iFocusSearchStateActionParamOffset = 30;
                        break;
                }
        }
        else if(ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 0] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
        {
            //we are in a template element, its anchor rules the search space
            iFocusSearchSpaceState_ElementType = ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
            // Only 907 elements record an anchor. It is attribute 3, the same field the template
            // finders compare against iAnchor.
            iFocusSearchSpaceState_ElementAnchor = ivectFormElementsDefinition[iStartOfElemDefinitionIdx + 3];
            //check if this element is an acceptable element to stop search
            bFocusSearchState_FocusableElementFound = ZA_UI_Api_Key_Form_bIsThisElementFocusable(ivectFormElementsDefinition, iStartOfElemDefinitionIdx);
            switch(a_iSearchDirection)
            {
                case 1:
                    //this is just that intuitively we get First Item
                    iFocusSearchStateActionParamOffset = 28;
                    break;
                case 2:
//this is just that intuitively we get Last Item
                    iFocusSearchStateActionParamOffset = 30;
                    break;
                default:
                    //(%) If we don't know what case to handle we just assume checking for LAST
                    iFocusSearchStateActionParamOffset = 30;
                    break;
            }
        }
        else
        {
            //program error
            retCode = -1;
        }

        return retCode;
    }

    /*
     * If the button is a wrapper (attribute 20 >= 2) and wrapper scroll mode is on, moves the
     * wrapper cursor two lines down when that line is still inside the wrapper and redraws.
     * Returns true when the key was handled here.
     */
    private boolean ZA_UI_Api_Key_Button_DOWN_WrapperHandler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
    {
        // Both conditions must hold: if attribute 20 is below 2 or wrapper scroll mode is off, the
        // key is left to the normal focus search.
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2 && ProsciuttoButton.bWrapperScrollModeOn == true)
        {
            //It is wrapper so check wrapper config through elements automatic adjustment

            //if wrapper button to focus is not the last of all wrapper buttons on screen
            if (ProsciuttoButton.iActualButtonWrapperLine + 2 < ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 2] - 1 &&
                ProsciuttoButton.iActualButtonWrapperLine + 2 >= ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1])
            {
                //set cursor focus over the wrapperbutton two lines bellow
                ProsciuttoButton.iActualButtonWrapperLine = ProsciuttoButton.iActualButtonWrapperLine + 2;

                //redraw display
                bFormIsAllDrawn = false;
                // The drawing and repaint happen directly on this thread, not through the task
                // queue used by the focus setters.
                draw_machine_state_after_action();
                ZA_UI_Api_Repaint();

            }
            // Returns true even when the line does not move, so at the last wrapper line DOWN is
            // consumed here and this path never moves focus out of the wrapper.
            return true;

        }

        //not handled by the wrapper
        return false;


    }

    /**
     * Tries the wrapper handler first. Otherwise it searches downward (direction 2) from the
     * button and moves focus only if the search state reports a focusable element.
     */
    private void ZA_UI_Api_Key_Button_DOWN_DefaultHandler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
    {
        boolean bHandled = false;

        //check if there is a wrapper scroll control
        bHandled = ZA_UI_Api_Key_Button_DOWN_WrapperHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        // When the wrapper consumed the key, no focus search is done.
        if (bHandled == false)
        {
            //search downwards (2) for the nearest focusable element
            ZA_UI_Api_Form_FindNearestFocusableNeighbor(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, 2);
            // The outcome is read from the shared field bFocusSearchState_FocusableElementFound,
            // not from the search's return value.
            if (bFocusSearchState_FocusableElementFound == true)
            {
                // Direction 2 is passed again, so the placement uses the same downward sense as
                // the search.
                ZA_UI_Api_Form_SetFocusProperlyUponSearchState(2);
            }
        }
    }

    /**
     * Shows a_strToShow in an Alert with no timeout. Passing this as the next displayable makes
     * the display return to the canvas once the alert is dismissed.
     */
    private void TEST_ALERT_DEBUG(String a_strToShow)
    {
        // show the given text in an Alert that stays until the user dismisses it
        Alert myAlert = new Alert("Hola");
        myAlert.setString(a_strToShow);

        myAlert.setTimeout(Alert.FOREVER);
        pantalla.setCurrent(myAlert, this);

        //busy-wait while the current display is equal to the alert we show
        int ifake = 0;
        // Spins the calling thread until the display no longer reports the alert as current, so
        // the method returns only after the alert is gone.
        while (pantalla.getCurrent() == myAlert)
        {
            ifake++;
        }
    }

    /**
     * Logs the message, stores it in strDebugMessage and shows it as a warning from a separate
     * thread, then also sleeps the calling thread for two seconds.
     */
    private void TEST_ALERT_DEBUG2(String a_strToShow)
    {
        System.err.println("TEST_ALERT_DEBUG: " + a_strToShow);
        // The parameter is not final, so the anonymous Runnable reads the field instead of the
        // argument.
        this.strDebugMessage = a_strToShow;
        Thread dbgwindow = new Thread(new Runnable()
        {
            public void run()
            {
                Thread ie = Thread.currentThread();
                System.err.println("TEST_ALERT_DEBUG10: ");
                try
                {
                    // The flags are set before the warning call, so they are already true while
                    // the warning is shown.
                    bErrorRaisedToUI = true;
                    bErrorRaisedToUIAtLeastOnce = true;
                    // Devices with pointer events get the touch and red-key texts; all others get
                    // the any-key and 9 texts.
                    ZA_UI_Api_Status_SetWarning(strDebugMessage, ((hasPointerEvents()) ? strInternalUserMessage_TouchAny : strInternalUserMessage_PressFire), ((hasPointerEvents()) ? strInternalUserMessage_RedToExit : strInternalUserMessage_9ToExit));
                    System.err.println("TEST_ALERT_DEBUG11: ");
                    // sleep is static, so calling it through ie pauses the current thread, which
                    // here is the warning thread.
                    ie.sleep(2000);
                }
                catch (Exception ex)
                {

                    System.err.println("ioexception: " + ex);
                }
                System.err.println("TEST_ALERT_DEBUG12: ");
            }
        });
        System.err.println("TEST_ALERT_DEBUG2: ");
        dbgwindow.start();
        System.err.println("TEST_ALERT_DEBUG3: ");

        try
        {
            Thread ie = Thread.currentThread();
            System.err.println("TEST_ALERT_DEBUG4: ");
            // Pauses the caller for 2000 ms while the warning thread runs, so the two sleeps
            // overlap.
            ie.sleep(2000);
            System.err.println("TEST_ALERT_DEBUG5: ");
        }
        catch (Exception ex)
        {
            System.err.println("Excepcion: " + ex);
            ex.printStackTrace();
        }
        System.err.println("TEST_ALERT_DEBUG6: ");
    }


    /**
     * Entry point for a key on a button-like element. runActionExecute gets the first chance with
     * the focused item ID and the key, and only when it returns false is the key looked up in the
     * element's action slots.
     */
    protected void ZA_UI_Api_Key_Button_Handler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx) throws Exception
    {
        boolean bHandled = false;
       int iActionIdx = 0;
       int iActionParamIdx = 0;
       //Lets check if there is a function for handling the action, and/or we should handle it
       bHandled = runActionExecute(iFocusedItemID, iKeyAction, ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, false);

       if (bHandled == false)
       {

       // Each direction owns a pair of slots, the action followed by its parameter: FIRE uses 26
       // and 27, UP 28 and 29, DOWN 30 and 31, LEFT 32 and 33, RIGHT 34 and 35. Any other key
       // leaves both indices at 0.
       switch (iKeyAction)
       {
        case Canvas.UP:
            iActionIdx = 28;
            iActionParamIdx = 29;
            break;
        case Canvas.LEFT:
            iActionIdx = 32;
            iActionParamIdx = 33;
            break;
        case Canvas.FIRE:
            iActionIdx = 26;
            iActionParamIdx = 27;
            break;
        case Canvas.DOWN:
            iActionIdx = 30;
            iActionParamIdx = 31;
            break;
        case Canvas.RIGHT:
            iActionIdx = 34;
            iActionParamIdx = 35;
            break;
        default:
            break;
        }
        //100 in the button definition means the default handler applies to this key action
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iActionIdx] == 100)
        {
            //so we set default handler depending on key action
          switch (iKeyAction)
          {
           case Canvas.LEFT:
               this.ZA_UI_Api_Key_Button_LEFT_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.RIGHT:
               this.ZA_UI_Api_Key_Button_RIGHT_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.FIRE:
               this.ZA_UI_Api_Key_Button_FIRE_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.UP:
               this.ZA_UI_Api_Key_Button_UP_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           case Canvas.DOWN:
               this.ZA_UI_Api_Key_Button_DOWN_DefaultHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
               break;
           default:
            break;
          }
        }
        else
        {
            //delegate execution to the action handler defined for the button
            this.ZA_UI_Api_ActionHandler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, iActionIdx, iActionParamIdx, iKeyAction, ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0]);
        }
       }




    }

    /**
     * Walks from the focused form element in strides of 34 for 901 and 40 for 902 until a
     * different type or the end of the array, then steps back one stride. Example: a 901 at 0, 902
     * at 34 and 74, and length 114 give i = 0, 34, 74, 114, and the result is 114 - 40 = 74. When
     * no form element is focused (offset -1) it returns 0.
     */
    private int ZA_UI_Api_Key_Form_FindLastElementInActualForm()
    {
        int i = 0;

        //it is different if we are focused on a page or a template:
        if (iFocusedItemStartOfAttributes > -1)
        {
            // The increment runs after the body, so each stride is the size of the element just
            // examined.
            for (i = iFocusedItemStartOfAttributes; i < ProsciuttoForm.ivectActualFormItems.length; i = i + (iCurrentItemAttribQty + 1))
            {
                //step over form (901) and 902 element definitions
                if (ProsciuttoForm.ivectActualFormItems[i] == ProsciuttoForm.K_ZA_UI_FORM_INT)
                {
                    iCurrentItemAttribQty = 33;
                }
                else if (ProsciuttoForm.ivectActualFormItems[i] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
                {
                    iCurrentItemAttribQty = 39;
                }
                else
                    break; //no match, so end of array
            }
           //De la última coincidencia vamos un elemento hacia atrás y tenemos el último elemento de la lista
            i = i - iCurrentItemAttribQty - 1;
            // A non-matching entry breaks out before iCurrentItemAttribQty changes, so stepping
            // back always uses the size of the last matched element.
            return i;
        }
        else
            return i;
    }


    /**
     * Scans 902 elements from index 34 in strides of 40 and returns the start of the last element
     * in the first run whose attribute 4 equals actualPage. Example: elements at 34, 74 and 114 on
     * pages 0, 0 and 1, with actualPage 0, return 74 as soon as 114 is reached. Returns 0 when no
     * element is on the page.
     */
    private int ZA_UI_Api_Key_Form_FindLastElementInActualPage()
    {
        int i = 0;
        boolean bInPage = false;
        int iLastElementIndex = 0;

        // Fixed at 39 because the scan stops at the first entry that is not 902; this also leaves
        // the shared field at 39.
        iCurrentItemAttribQty = 39;

        //first element after the form definition
        for (i = 34;
                i < ProsciuttoForm.ivectActualFormItems.length;
                i = i + (iCurrentItemAttribQty + 1))
        {

            //we need to check if it is a 902 element an it is in the page, otherwise,
            if (ProsciuttoForm.ivectActualFormItems[i + 0] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
            {
                // Attribute 4 of a 902 element is compared with actualPage.
                if (ProsciuttoForm.ivectActualFormItems[i + 4] == actualPage)
                {
                    bInPage = true;
                    iLastElementIndex = i;

                }
                else
                {
                    // The first element on another page after a run of matches ends the scan, so
                    // only the first contiguous run for the page counts.
                    if (bInPage == true)
                    {
                        bInPage = false;
                        return iLastElementIndex;
                    }
                }


            }
            else //not in page
            {
                //end of the elements, so we return the last item found
                return iLastElementIndex;
            }
        }
        return iLastElementIndex;
    }



    /**
     * Returns the template-array start index of the first 907 element after iStartOffset whose
     * attribute 3 equals iAnchor. It returns -1 if a non-907 entry or the end of the array comes
     * first. A negative iStartOffset starts the scan at index 0.
     */
    private int ZA_UI_Api_Key_Form_FindNextElementInActualTemplate_FilterAnchor(int iStartOffset, int iAnchor)
    {
        //negative to return an error
        int iPositionOfNextElementInActualFormArray = -1;
        int iAux = 0;
        int iValidStartOffset = 0;

        // Template elements are scanned in strides of 40 entries.
        iCurrentItemAttribQty = 39;

        //we start searching after the specified element
        if (iStartOffset < 0)
        {
            // go to first element in template
            iValidStartOffset = 0;
        }
        else
        {
            //we start searching after the specific element
            iValidStartOffset = iStartOffset + iCurrentItemAttribQty + 1;
        }

        // The array must hold the element at the start offset; otherwise -1 is returned.
        if (ProsciuttoTemplate.ivectActualTemplateItems.length > iValidStartOffset)
        {
            for (iAux = iValidStartOffset; iAux >= 0 && iAux < ProsciuttoTemplate.ivectActualTemplateItems.length;
                    iAux = iAux + (iCurrentItemAttribQty + 1))
            {
                //we need to check if it is a template element and it has the right anchor, otherwise, avoid any other element
                if (ProsciuttoTemplate.ivectActualTemplateItems[iAux + 0] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
                {
                    if (ProsciuttoTemplate.ivectActualTemplateItems[iAux + 3] == iAnchor)
                    {
                        iPositionOfNextElementInActualFormArray = iAux;
                        return iPositionOfNextElementInActualFormArray;
                    }
                }
                else //no more template elements
                {
                    return iPositionOfNextElementInActualFormArray;

                }
            }
        }

        return iPositionOfNextElementInActualFormArray;
    }


    /**
     * Returns the index of the element right after the one at iStartOffset if that next entry is
     * 902, and -1 otherwise. A 901 start steps 34 entries and a 902 start steps 40: from 0 (901)
     * it checks 34, and from 34 (902) it checks 74.
     */
    private int ZA_UI_Api_Key_Form_FindNextElementInActualForm(int iStartOffset)
    {
        int iPositionOfNextElementInActualFormArray = 0;
        // This local shadows the field, so the method leaves the shared iCurrentItemAttribQty
        // untouched. For a start of any other type it stays 0 and the step is 1.
        int iCurrentItemAttribQty = 0;
        int iValidStartOffset;

        if (iStartOffset < 0)
        {
            // go to first element in form
            iValidStartOffset = 0;
        }
        else
        {
            iValidStartOffset = iStartOffset;
        }

        //size of the element we start from
        if (ProsciuttoForm.ivectActualFormItems[iValidStartOffset] == ProsciuttoForm.K_ZA_UI_FORM_INT)
        {
            iCurrentItemAttribQty = 33;
        }
        else if (ProsciuttoForm.ivectActualFormItems[iValidStartOffset] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
        {
            iCurrentItemAttribQty = 39;
        }


        // The next element must begin inside the array, so a start at the last element returns -1.
        if (ProsciuttoForm.ivectActualFormItems.length > iValidStartOffset + iCurrentItemAttribQty + 1)
        {
            if (ProsciuttoForm.ivectActualFormItems[iValidStartOffset + iCurrentItemAttribQty + 1] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
            {
               iPositionOfNextElementInActualFormArray = iValidStartOffset + iCurrentItemAttribQty + 1;
            }
            else //no hay otroelemento despues del elemento que buscamos, retornamos error
            {
               iPositionOfNextElementInActualFormArray = -1;
            }
        }
        else //'si el elemento al cual queremos avanzar es mayor que el tamano del form, regresamos error
        {
           iPositionOfNextElementInActualFormArray = -1;
        }
        return iPositionOfNextElementInActualFormArray;
    }

    /**
     * Steps back one 40-entry element without checking types. A start of 74 gives 34, and any
     * start at or below 34 gives 0, the start of the form definition.
     */
    private int ZA_UI_Api_Key_Form_FindPrevElementInActualForm(int iStartOffset)
    {
        //negative to return an error
        int iPositionOfPrevElementInActualFormArray = -1;

        //we start searching previous element of the specified element
       if (iStartOffset <= 34)
       {
           //go to first element in form
           iPositionOfPrevElementInActualFormArray = 0;
       }
       else
       {
           //step back one 40 entries element
           iPositionOfPrevElementInActualFormArray = iStartOffset - 40;
       }

       return iPositionOfPrevElementInActualFormArray;
    }








    /**
     * Walks back from iStartOffset in 40-entry steps and returns the first earlier element whose
     * attribute 3 equals iAnchor, or -1 if none matches. Example: start 120, with anchor 2 at 80
     * and anchor 5 at 40, and iAnchor 5 returns 40. Entry types are not checked.
     */
    private int ZA_UI_Api_Key_Form_FindPrevElementInActualTemplate_FilterAnchor(int iStartOffset, int iAnchor)
    {
        //negative to return an error
        int iPositionOfPrevElementInActualFormArray = -1;
        int iAux = 0;

        //we start searching previous element of the specified element
        //we do this by going back 40 entries at a time till we get one element matching the anchor

        for (iAux = iStartOffset - 40; iAux >= 0; iAux = iAux - 40)
        {
            if (ProsciuttoTemplate.ivectActualTemplateItems[iAux + 3] == iAnchor)
            {
                // The iAux = -1 assignment below ends the loop: the step makes it -41 and the
                // condition fails.
                iPositionOfPrevElementInActualFormArray = iAux;

                //end the search
                iAux = -1;
            }
        }

       return iPositionOfPrevElementInActualFormArray;
    }



    /**
     * An element is focusable only when its flag equals exactly 1. The flag is attribute 5 for 901
     * and attribute 2 for every other type, so any other value, including 2, means not focusable.
     */
    private boolean ZA_UI_Api_Key_Form_bIsThisElementFocusable(int[] ivectFormDefinition, int iStartOfAttributesOfElementToFocusInActualFormArray)
    {
        //a form keeps its focusable flag at attribute 5, other elements at attribute 2
        if (ivectFormDefinition[iStartOfAttributesOfElementToFocusInActualFormArray + 0] == ProsciuttoForm.K_ZA_UI_FORM_INT)
        {
            if (ivectFormDefinition[iStartOfAttributesOfElementToFocusInActualFormArray + 5] == 1)
            {
                return true;
            }
            else return false;
        }
        else
        {
            if (ivectFormDefinition[iStartOfAttributesOfElementToFocusInActualFormArray + 2] == 1)
            {
                return true;
            }
            else return false;
        }
    }



    /**
     * True when both elements hold the same value at attribute 4, the page field of 902 elements.
     */
    private boolean ZA_UI_Api_Key_Form_bDoTheseElementsBelongToTheSamePage(int iElement1, int iElement2)
    {
        if(ProsciuttoForm.ivectActualFormItems[iElement1 + 4] == ProsciuttoForm.ivectActualFormItems[iElement2 + 4])
        {
            return true;
        }
        else return false;
    }

    //use this method if focusing back to the template location
    private void ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate(int iStartOfAttributesOfElementToFocusInTemplateArray)
    {
        // Task 18 is queued before any focus field changes and tasks 9 and 17 after them; the
        // queue is run once at the end.
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(18);
        bFormIsAllDrawn = false;
        bFocusChanged = true;
        // The previous-focus fields are copied before the current ones change. The form offset
        // iFocusedItemStartOfAttributes is left as it was.
        iPreviousFocusedItemStartOfAttributes = iFocusedItemStartOfAttributes;
        iPreviousFocusedItemStartOfAttributesOnTemplate = iFocusedItemStartOfAttributesOnTemplate;
        bPreviousFocusOnTemplate = bFocusOnTemplate;
        iFocusedItemStartOfAttributesOnTemplate = iStartOfAttributesOfElementToFocusInTemplateArray;
        iPreviousFocusedItemID = iFocusedItemID;
        // The focused ID comes from attribute 1 of the template element.
        iFocusedItemID = ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesOfElementToFocusInTemplateArray + 1];

        bFocusOnTemplate = true;

        //paint the change we made in focus
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);
        bRepaintQueued = true;
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(17);
        // Unlike ZA_UI_Api_Key_Form_SetThisElementFocus, this does not set
        // bAnimationQueueInProgress before running the queue.
        ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler();
    }

    private void ZA_UI_Api_Key_Form_SetThisElementFocusOnTemplate_NotThreaded(int iStartOfAttributesOfElementToFocusInTemplateArray)
    {
        // A refocus of the same template element is ignored. The test compares the previous and
        // current form offsets, the target with the current template offset, and the previous
        // template flag with the current one.
        if (iPreviousFocusedItemStartOfAttributes == iFocusedItemStartOfAttributes &&
                iFocusedItemStartOfAttributesOnTemplate == iStartOfAttributesOfElementToFocusInTemplateArray &&
                this.bPreviousFocusOnTemplate == bFocusOnTemplate)
        {
            //we are in the same element, so this is not a valid change
            return;
        }

        // Scrolling is stopped before the focus fields change and restarted only after the new
        // state is drawn and repainted.
        this.scrollEnd(false);

        this.bFormIsAllDrawn = false;
        this.bFocusChanged = true;
        this.iPreviousFocusedItemStartOfAttributes = this.iFocusedItemStartOfAttributes;
        this.iPreviousFocusedItemStartOfAttributesOnTemplate = this.iFocusedItemStartOfAttributesOnTemplate;
        this.bPreviousFocusOnTemplate = this.bFocusOnTemplate;
        this.iFocusedItemStartOfAttributesOnTemplate = iStartOfAttributesOfElementToFocusInTemplateArray;
        this.iPreviousFocusedItemID = this.iFocusedItemID;
        this.iFocusedItemID = ProsciuttoTemplate.ivectActualTemplateItems[iStartOfAttributesOfElementToFocusInTemplateArray + 1];
        this.bFocusOnTemplate = true;
        bRepaintQueued = true;

        // Draws and repaints synchronously on the calling thread instead of queuing tasks.
        this.draw_machine_state_after_action();
        ZA_UI_Api_Repaint();

        this.scrollStart();
    }

    /**
     * Moves focus to the element at the given start index in the form array. It saves the previous
     * focus, queues tasks for the element losing focus according to its attribute 24, and updates
     * the page or form bookkeeping. It then queues the drawing tasks and runs the queue once with
     * bAnimationQueueInProgress set.
     */
    private void ZA_UI_Api_Key_Form_SetThisElementFocus(int iStartOfAttributesOfElementToFocusInActualFormArray, int a_iMotion)
    {
        boolean bThisElementIsAForm = false;

        this.bFormIsAllDrawn = false;
        //pre post print and repaint control event
        this.bFocusChanged = true;
        this.iPreviousFocusedItemStartOfAttributes = this.iFocusedItemStartOfAttributes;
        this.iPreviousFocusedItemStartOfAttributesOnTemplate = this.iFocusedItemStartOfAttributesOnTemplate;
        this.bPreviousFocusOnTemplate = this.bFocusOnTemplate;

        this.iMotion = a_iMotion;
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(18);

        // For the old element, a template element with attribute 24 set queues task 10, and a 902
        // form element with attribute 24 set queues 11 and then 9.
        if (this.bPreviousFocusOnTemplate == true)
        {
            //deal with the old template element only if attribute 24 is set:
            if (ProsciuttoTemplate.ivectActualTemplateItems[iPreviousFocusedItemStartOfAttributesOnTemplate + 24] != 0)
            {
                ZA_UI_Api_ThreadQ_AddThreadToThreadQ(10);
            }
        }
        else
        {
            if (this.iPreviousFocusedItemStartOfAttributes > -1) //-1 when no form element was focused
            {
                //deal with the old form element only if it is a 902 element with attribute 24 set:
                if (ProsciuttoForm.ivectActualFormItems[iPreviousFocusedItemStartOfAttributes + 0] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
                {
                    if (ProsciuttoForm.ivectActualFormItems[iPreviousFocusedItemStartOfAttributes + 24] != 0)
                    {
                        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(11);

                        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);
                        this.bRepaintQueued = true;
                    }
                }
            }
        }


        // From here on the current focus points at the new element; the previous fields were
        // filled above.
        this.iFocusedItemStartOfAttributes = iStartOfAttributesOfElementToFocusInActualFormArray;
        this.iPreviousFocusedItemID = this.iFocusedItemID;
        this.iFocusedItemID = ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 1];

        // Focusing a 901 element resets both page counters to 0 and records actualForm and
        // actualFormID as previous; actualForm itself is not changed here. Any other element takes
        // its page from attribute 4 and moves the old page into previousPage.
        if (ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 0] == ProsciuttoForm.K_ZA_UI_FORM_INT)
        {
            //form
            this.actualPage = 0;
            this.previousPage = 0;
            bThisElementIsAForm = true;

            //remember the previous form
            this.previousForm = this.actualForm;
            this.previousFormID = this.actualFormID;

        }
        else
        {
            //an element inside a page
            this.previousPage = this.actualPage;
            this.actualPage = ProsciuttoForm.ivectActualFormItems[this.iFocusedItemStartOfAttributes + 4];

        }

       // Focusing a form element always clears template focus and zeroes its offset.
       this.bFocusOnTemplate = false;
       this.iFocusedItemStartOfAttributesOnTemplate = 0;


        //deal with the draw on FORM only if element does apply:
        if (!bThisElementIsAForm && ProsciuttoForm.ivectActualFormItems[this.iFocusedItemStartOfAttributes + 23] != 0)
        {
            // Queued only for a non-901 element whose attribute 23 is nonzero.
            ZA_UI_Api_ThreadQ_AddThreadToThreadQ(12);
        }

        //draw things on the graphics context
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);
        // Tasks 9 and 17 are queued whatever the old or new element is.
        this.bRepaintQueued = true;
        ZA_UI_Api_ThreadQ_AddThreadToThreadQ(17);


        //run the animation queue once
        bAnimationQueueInProgress = true;
        // bAnimationQueueInProgress is set just before this single run of the queue.
        ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler();
    }



	/*
	 * Builds a touch and keypad canvas that draws forms into an offscreen image, rotates that image
	 * for 90, 180 or 270 degree orientations, and turns keys and touches into focus changes, actions
	 * and form jumps. A paint calls prePaint, draws into the offscreen buffer, either as a status
	 * screen or as the redraw after the canvas was hidden, copies the buffer to the screen, and then
	 * calls postPaint unless the paint was a status update. Input handlers share the flags
	 * bFinishedInitialisation, bThreadEngineIsRunning and bProcessingKeyPressed, and they drop any
	 * event that arrives while one of these blocks input. While bErrorRaisedToUI is set, the next key
	 * or touch dismisses the error. It then jumps to actualFormIDSafety or runs the onerrorAction.
	 * Pointer releases run on a separate thread, and the thread of the previous release must finish
	 * before a new one starts.
	 */
	/*
	 * Abstract canvas base whose subclasses supply gotoForm, prePaint, postPaint and the ZA_UI_Api_*
	 * drawing and action handlers that the input and paint paths call.
	 */


    /**
     * Moves focus to the element whose attributes start at the given offset in
     * ProsciuttoForm.ivectActualFormItems. It records the old focus as previous, reads the new
     * item ID and page, redraws, and restarts scrolling. It returns without any work when both the
     * element and the template focus are unchanged.
     */
    private void ZA_UI_Api_Key_Form_SetThisElementFocus_NotThreaded(
            int iStartOfAttributesOfElementToFocusInActualFormArray,
            int a_iMotion) {

        // The previous-template values are compared with the current ones, so a repeat request for
        // the same focus causes no repaint or scroll restart.
        if (iFocusedItemStartOfAttributes == iStartOfAttributesOfElementToFocusInActualFormArray &&
                iPreviousFocusedItemStartOfAttributesOnTemplate == iFocusedItemStartOfAttributesOnTemplate &&
                bPreviousFocusOnTemplate == bFocusOnTemplate) {

            return;
        }

        // scrollEnd runs before the focus fields change and scrollStart runs after the repaint, so
        // each one runs while its matching element is focused.
        scrollEnd(false);

        bFormIsAllDrawn =  false;

        bFocusChanged = true;

        // The current focus is copied into the previous-focus fields before it is overwritten. The
        // early-return test of the next call compares against this saved state.
        iPreviousFocusedItemStartOfAttributes = iFocusedItemStartOfAttributes;
        iPreviousFocusedItemStartOfAttributesOnTemplate = iFocusedItemStartOfAttributesOnTemplate;
        bPreviousFocusOnTemplate = bFocusOnTemplate;
        iMotion = a_iMotion;
        iFocusedItemStartOfAttributes = iStartOfAttributesOfElementToFocusInActualFormArray;
        iPreviousFocusedItemID = iFocusedItemID;
        // Attribute layout used here: offset 0 holds the element type, offset 1 the item ID and
        // offset 4 the page.
        iFocusedItemID = ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 1];

        // For type 901 the previous form and page are set equal to the actual ones.
        // draw_machine_state_after_action then sees no form change and skips the background fade.
        if (ProsciuttoForm.ivectActualFormItems[iStartOfAttributesOfElementToFocusInActualFormArray + 0] == ProsciuttoForm.K_ZA_UI_FORM_INT) {
            actualPage =  0; // this element redefines this page to be first page
            previousPage =  0; // same value, to avoid possible image changes
            previousForm = actualForm; // update
            previousFormID =  actualFormID; // update
        } else {
            // previousPage keeps the old page, so code that runs later can tell whether the page
            // changed with this focus move.
            previousPage = actualPage;
            actualPage = ProsciuttoForm.ivectActualFormItems[iFocusedItemStartOfAttributes + 4];
        }

        // Focusing a form element always takes focus off the template and resets the template
        // offset to 0.
        bFocusOnTemplate  = false;
        iFocusedItemStartOfAttributesOnTemplate = 0;

        bRepaintQueued  = true;
        // Draws the new state into the offscreen buffer first. The repaint then only copies it to
        // the screen.
        draw_machine_state_after_action();
        ZA_UI_Api_Repaint();

        scrollStart();

    }

    /**
     * Handles a touch at the given point, or dismisses a raised error.
     */
    private void touchHandler(
            int x_pressed,
            int y_pressed,
            boolean a_bAutomaticFire) {

        // Normal path. An OutOfMemoryError from the handler is caught and dropped, so the caller
        // still clears its busy flags.
        if (bErrorRaisedToUI == false) {
            try {
                ZA_UI_Api_Pointer_All_Handler(x_pressed, y_pressed, a_bAutomaticFire);
            } catch (OutOfMemoryError exo) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Error mode: this touch is used only to dismiss the error, and its coordinates are
            // ignored.
            bErrorRaisedToUI = false;
            bErrorRaisedToUIJustDismissed = true;
            if (onerrorAction ==  null) {
                try {
                    gotoForm(actualFormIDSafety);
                } catch (Exception ex) {
                    System.err.println("Prosciutto excepcion 2000: " + ex);
                }
            } else {
                // A non-numeric onerrorAction, such as one holding "|", is reported like a failing
                // action.
                try {
                int iAction = Integer.parseInt(onerrorAction);
                int iParam =  -1;
                if (onerrorParam !=  null) {
                    iParam = Integer.parseInt(onerrorParam);
                }
                // Action code at index 0 and parameter at index 1. For example, action "3" with no
                // param gives {3, -1}.
                int[] iAuxArray = new int[2];
                iAuxArray[0] = iAction;
                iAuxArray[1] = iParam;
                    ZA_UI_Api_ActionHandler(iAuxArray, 0, 0, 1, 8, 901);
                } catch (Exception ex) {
                    System.err.println("Prosciutto excepcion 1000: " + ex);
                }

            }

        }

    }

    protected void pointerPressed(int x_pressed, int y_pressed) {
        pointerPressed_wrapped(rotatedPointX(x_pressed, y_pressed), rotatedPointY(x_pressed, y_pressed));
    }

    /**
     * A point on the screen in the form's own coordinates: the form is drawn turned clockwise by
     * iOrientation degrees.
     */
    private int rotatedPointX(int x, int y) {
        switch (iOrientation) {
            case 90: return y;
            case 180: return iScreenWidth - 1 - x;
            case 270: return iScreenWidth - 1 - y;
            default: return x;
        }
    }

    private int rotatedPointY(int x, int y) {
        switch (iOrientation) {
            case 90: return iScreenHeight - 1 - x;
            case 180: return iScreenHeight - 1 - y;
            case 270: return x;
            default: return y;
        }
    }

    /**
     * Records the point where the pointer was pressed.
     */
    protected void pointerPressed_wrapped(int x_pressed, int y_pressed) {

        // bFingerDown is the only state the press sets. Release and drag both return early without
        // it, so a release with no recorded press is ignored.
        bFingerDown = true;
        ixPointerPressed = x_pressed;
        iyPointerPressed = y_pressed;
        ixPointerDragged = x_pressed;
        iyPointerDragged = y_pressed;

    }

    /**
     * Checks the same guards as pointerReleased_wrapped, then runs that method on a new thread.
     * This callback returns before touch handling finishes.
     */
    protected void pointerReleased(int x_released, int y_released) {

        if (bFingerDown == false) {
            return; // out
        }

        if (bProcessingKeyPressed == true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation == false) {
            return; // out
        }

        g_x_released = rotatedPointX(x_released, y_released);
        g_y_released = rotatedPointY(x_released, y_released);

        // busy wait for the previous release thread to finish; that thread clears the field when it
        // ends, so the wait works on a copy of it
        Thread threadPrevious = threadPointerReleased;
        if (threadPrevious !=  null) {
            // Spins until the previous worker thread is no longer alive. iLoopFaker wraps to 0
            // every 65000 turns, and iLoopFakerWraps counts the wraps.
            iLoopFaker = 0;
            int iLoopFakerWraps = 0;
            while (threadPrevious != null && threadPrevious.isAlive()) {
                    iLoopFaker++;
                    if (iLoopFaker > 65000) {
                        iLoopFaker =  0;
                        iLoopFakerWraps++;
                        if (iLoopFakerWraps > 2) {
                            threadPrevious =  null;
                        }
                    }

            }
        }

        // Exceptions from the wrapped handler are logged, and finally sets the thread reference to
        // null whether the handler succeeded or failed, unless a newer release has taken it since.
        // The new thread starts through a local: an earlier one may clear the field meanwhile.
        Thread threadNew = new Thread(new Runnable() {

            public void run() {

                synchronized (this) {

                try {

                    pointerReleased_wrapped(g_x_released, g_y_released);

                } catch (Exception ex) {

                    System.err.println("pointerReleased_wrapped exception: " + ex);
                    ex.printStackTrace();

                } finally {

                    // mark finished
                    if (threadPointerReleased == Thread.currentThread()) threadPointerReleased = null;

                }

                }

            }

        });

            threadPointerReleased = threadNew;
            threadNew.start();

    }

    /**
     * It is the handler which intercepts pointer released.
     */
    protected void pointerReleased_wrapped(int x_released, int y_released) {

        if (bFingerDown ==  false) {
            return; // out
        }

        bFingerDown =  false;

        if (bProcessingKeyPressed ==  true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation ==  false) {
            return; // out
        }

        // The lock is set before touchHandler, and a key press or drag arriving during the touch
        // is dropped.
        bProcessingKeyPressed = true;

        ixPointerDragged = x_released;
        iyPointerDragged = y_released;

        try {
            // true marks this touch as a release, which touchHandler passes to the pointer handler
            // as a_bAutomaticFire. Drags pass false.
            touchHandler(x_released, y_released, true);
        } catch (Exception ex) {
            System.err.println("Exception touchandler: " + ex);
            ex.printStackTrace();
        } finally {
            // The flag is cleared even when touchHandler throws, so a failing handler never leaves
            // input locked.
            bProcessingKeyPressed = false;
        }

        // mark as finished
        bProcessingKeyPressed = false;
    }

    protected void pointerDragged(int x_dragged, int y_dragged) {
        pointerDragged_wrapped(rotatedPointX(x_dragged, y_dragged), rotatedPointY(x_dragged, y_dragged));
    }

    /**
     * It is the handler which intercepts pointer dragged.
     */
    protected void pointerDragged_wrapped(int x_dragged, int y_dragged) {

        if (bFingerDown ==  false) {
            return; // out
        }

        if (bProcessingKeyPressed ==  true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation ==  false) {
            return; // out
        }

        bProcessingKeyPressed = true;

        try {
            touchHandler(x_dragged, y_dragged, false);
        } catch (Exception ex) {
            System.err.println("Exception touchandler: " + ex);
            ex.printStackTrace();
        } finally {
            bProcessingKeyPressed = false;
        }

        // mark as finished
        bProcessingKeyPressed = false;

    }

    /**
     * A repeated key is handled as a new press and is dropped by the same busy guard while the
     * previous press is still processing.
     */
    protected void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    protected boolean supportsFileConnectionAPI()
    {
        // The property is present only when the JSR-75 FileConnection optional package is
        // available, so non-null means supported.
        String v = System.getProperty("microedition.io.file.FileConnection.version");
        if (v !=  null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rotates the direction actions UP=1, LEFT=2, RIGHT=5 and DOWN=6 to match the screen rotation.
     * For example, at 90 degrees UP(1) becomes LEFT(2) and RIGHT(5) becomes UP(1). At 0, at 360
     * and at unknown angles, and for FIRE or other actions, the value passes through unchanged.
     */
    private int applyKeyMappings(int a_iKeyAction, int a_iOrientation) {
        int iTransformedKeyAction = a_iKeyAction;

        switch ( a_iOrientation )  {

          case 0:
          case 360:
            break;

          case 90:
            switch (a_iKeyAction) {
                case 1: iTransformedKeyAction = 2; break;
                case 2: iTransformedKeyAction = 6; break;
                case 5: iTransformedKeyAction = 1; break;
                case 6: iTransformedKeyAction = 5; break;
                default: iTransformedKeyAction = a_iKeyAction; break;
            }
            break;

          case 180:
            switch (a_iKeyAction) {
                case 1: iTransformedKeyAction = 6; break;
                case 2: iTransformedKeyAction = 5; break;
                case 5: iTransformedKeyAction = 2; break;
                case 6: iTransformedKeyAction = 1; break;
                default: iTransformedKeyAction = a_iKeyAction; break;
            }
            break;

          case 270:
            switch (a_iKeyAction) {
                case 1: iTransformedKeyAction = 5; break;
                case 2: iTransformedKeyAction = 1; break;
                case 5: iTransformedKeyAction = 6; break;
                case 6: iTransformedKeyAction = 2; break;
                default: iTransformedKeyAction = a_iKeyAction; break;
            }
            break;

          default:
            iTransformedKeyAction = a_iKeyAction;
            break;


        }

        return iTransformedKeyAction;

    }



    /**
     * Maps keypad keys to game actions for keys that have none. For example, KEY_NUM5 gives FIRE
     * (8) and KEY_NUM8 gives DOWN (6), and every other key gives 0.
     */
    private int applyButtonMappings(int a_iKeyCode) {
        int iTransformedKeyAction = a_iKeyCode;

        switch (a_iKeyCode) {

            case Canvas.KEY_NUM2: iTransformedKeyAction = 1; break;
            case Canvas.KEY_NUM4: iTransformedKeyAction = 2; break;
            case Canvas.KEY_NUM5: iTransformedKeyAction = 8; break;
            case Canvas.KEY_NUM6: iTransformedKeyAction = 5; break;
            case Canvas.KEY_NUM8: iTransformedKeyAction = 6; break;
            default: iTransformedKeyAction = 0; break;

        }

        return iTransformedKeyAction;
    }

    /**
     * It is the handler which intercepts any press of any key of any type.
     */
    protected void keyPressed(int keyCode) {

        // Same three guards as the pointer path. A key press is dropped while a touch is being
        // handled.
        if (bProcessingKeyPressed == true) {
            return; // out
        }

        if (bThreadEngineIsRunning == true) {
            return; // out
        }

        if (bFinishedInitialisation ==  false) {
            return; // out
        }

        bProcessingKeyPressed = true;

        // map number keys to game actions when the key has no game action
        iKeyAction = this.getGameAction(keyCode);
        // The keypad fallback runs only when the platform reports no game action, so a key with a
        // native game action keeps it.
        if (iKeyAction == 0 && keyCode != 0) {
            iKeyAction = applyButtonMappings(keyCode);
        }

        // added for orientation mapping
        iKeyAction = applyKeyMappings(iKeyAction, iOrientation);

        // Finally, if the key was a softkey, call the appropriate action
        if (iKeyAction != 8) {
            // Only keys that are neither a direction nor FIRE, and not key 9 (code 57), are
            // offered to the softkey mapper. If the mapper returns true, the key is consumed and
            // the lock is released here.
            if (iKeyAction != 2) {
                if (iKeyAction != 5) {
                    if (iKeyAction != 1) {
                        if (iKeyAction != 6) {
                            if (keyCode != 57) {
                                if (proshSoftkey.ZA_UI_Api_Key_SoftkeyMapper_Handler(keyCode,  -1) ==  true) {

                                    bProcessingKeyPressed =  false;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }



        // After any error has ever been raised, key 9 calls exitZAMAE even if no error is active
        // now. No return follows the call.
        if (bErrorRaisedToUIAtLeastOnce && keyCode ==  57) {
            exitZAMAE();
        }

        // iKeyAction is not passed as an argument; ZA_UI_Api_Key_All_Handler is called after the
        // field is set.
        if (bErrorRaisedToUI == false) {
            try {
                ZA_UI_Api_Key_All_Handler();
            } catch (OutOfMemoryError exo) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            // With an active error, 9 exits and any other key dismisses the error the same way
            // touchHandler does.
            if (keyCode == 57) {
                exitZAMAE();
            } else {
                bErrorRaisedToUI = false;
                bErrorRaisedToUIJustDismissed = true;

                if (onerrorAction ==  null) {
                    try {
                        gotoForm(actualFormIDSafety);
                    } catch (Exception ex) {
                        System.err.println("Prosciutto excepcion 2000: " + ex);
                    }
                } else {
                    // As in touchHandler, both strings are parsed as integers inside the try, and
                    // a missing param becomes -1.
                    try {
                    int iAction = Integer.parseInt(onerrorAction);
                    int iParam =  -1;
                    if (onerrorParam !=  null) {
                        iParam = Integer.parseInt(onerrorParam);
                    }
                    int[] iAuxArray = new int[2];
                    iAuxArray[0] = iAction;
                    iAuxArray[1] = iParam;
                        ZA_UI_Api_ActionHandler(iAuxArray, 0, 0, 1, 8, 901);
                    } catch (Exception ex) {
                        System.err.println("Prosciutto excepcion 1000: " + ex);
                    }

                }
            }

        }

        // Reached on every path that does not return early. The softkey return clears the lock
        // itself.
        bProcessingKeyPressed =  false;

    }

    /**
     * Redraws after the canvas was hidden. It rebuilds the buffer, restores the saved
     * focused-element geometry, repaints only the focused button and the background image, and
     * clears bHideNotifyEntered so the next paint takes the normal path.
     */
    private void hidenotifyEnteredHandler() {

        setupOffscreen();

        // restore
        iElementXStart = iFocusedElementXStart;
        iElementYStart = iFocusedElementYStart;
        iElementHeight = iFocusedElementHeight;
        iElementWidth = iFocusedElementWidth;

        ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);

        // draw bg image
        ZA_UI_Api_Paint_Button_Background_Image_Refresher();

        bHideNotifyEntered =  false;

    }

    /**
     * && binds tighter than ||, so the fade runs when bOnNormalPaint is false, or when the form
     * changed and attribute slot 6 or 7 of the actual form is positive. For example, with
     * unchanged form IDs and bOnNormalPaint true, there is no fade.
     */
    private void draw_machine_state_after_action() {

        // fade out when not on normal paint, or when the form changed and has a background
        if (bOnNormalPaint == false ||
                (previousFormID != actualFormID || previousForm != actualForm) &&
                (ProsciuttoForm.ivectActualFormItems[6] > 0 || ProsciuttoForm.ivectActualFormItems[7] > 0)) {
            ZA_UI_Api_Screen_FadeBackground();
            bOnNormalPaint = true;
        }

        if (bHideNotifyEntered) {
            hidenotifyEnteredHandler();
        } else {
            ZA_UI_Api_Paint_All_Handler();
        }

    }

    /**
     * Decides whether this paint is a status update (loading, error, etc.)
     * and, if so, resets the form area to the whole screen and updates the status.
     */
    private void internal_paint_calculations() {

        try {
            if (actualForm <= -1 ||
                bFinishedInitialisation ==  false ||
                bReloadingImages ||
                bFetchingElementXML ||
                bErrorRaisedToUI) {

                bPaintIsUpdate =  true;

                // While scrolling, the form area and the status are left unchanged, even during a
                // status update.
                if (bScrollingNow == false) {

                    if (bHideNotifyEntered) {
                        bHideNotifyEntered =  false;
                    }

                    // A status screen uses the whole logical screen, so the form rectangle is
                    // reset to 0,0 with the full width and height.
                    iActualFormXCoord = 0;
                    iActualFormYCoord = 0;
                    iActualFormWidth = iScreenWidth;
                    iActualFormHeight = iScreenHeight;

                    // once done, here paint updated status
                    ZA_UI_Api_Status_Update();
                } // end not scrolling
            } else {

                bPaintIsUpdate = false;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Order: prePaint on the real graphics, ensure the buffer exists, draw the status or the
     * after-hide redraw, copy to the screen, then postPaint only for form paints.
     */
    public void paint(Graphics graph) {

        savedGraphics = graph;
        g = graph;

        prePaint(savedGraphics, iFocusedItemID, actualFormID);

        //-------------------------------------------------------------
        // Offscreen double buffer.
        //-------------------------------------------------------------
        if (offscreen !=  null) {
            // When the buffer is missing, createOffscreenBuffer builds it and points g at it.
            g = offscreen.getGraphics();
        } else {
            createOffscreenBuffer();
        }

         if (bHideNotifyEntered) {
             hidenotifyEnteredHandler();
         } else {
             // draw machine state, in off screen
             internal_paint_calculations();
         }

        //-------------------------------------------------------------
        // Now, flip buffers and refresh screen.
        //-------------------------------------------------------------
        screenRefresh();

        // While an effect runs, its frame is drawn over the copied form.
        if ((bActualFormOnHideVisualFXExecuting || bActualFormOnShowVisualFXExecuting) && ttaskUIApiVFX != null) {
            ZA_UI_Api_Paint_All_Handler();
            g = offscreen.getGraphics();
        }

        if (bPaintIsUpdate ==  false) {
            postPaint(savedGraphics, iFocusedItemID, actualFormID);
        }


    }

    /**
     * Runs at most once at a time and only after initialisation. It compares the new size with the
     * stored logical size and rebuilds only when they differ and no text box is open.
     */
    protected void sizeChanged(int w, int h) {

        if (bFinishedInitialisation == false) {
            return;
        }

        if (bThreadEngineIsRunning == true) {
            return;
        }

        if (bSizeChangedQueued) {
            return;
        }

        bSizeChangedQueued = true;

        if (iScreenWidth !=  w || iScreenHeight !=  h) {
            if (txtBox ==  null) {

                ZA_UI_Api_Status_SetWarning("Recalculando", null, null);

                restoreUIElements();
                
                // recalc dimmensions
                getScreenMeasures();
                // Clearing bScreenDefSet lets setupOffscreen refresh the text size values. Setting
                // offscreen to null is required because createOffscreenBuffer only builds when the
                // buffer is null, so without it the old-size image would stay.
                bScreenDefSet = false;
                offscreen = null;
                setupOffscreen();

                ZA_UI_Api_Status_SetWarning("Recalculando", null, null);

                try {
                    bFormIsAllDrawn =  false;
                    draw_machine_state_after_action();
                    // Draws the machine state and then reopens the current form. On failure the
                    // error flags are set and the warning text is chosen for touch or key devices.
                    gotoForm(actualFormID);
                } catch (Exception ex) {
                    System.err.println("sizeChanged exception: " + ex);
                    ex.printStackTrace();

                    bErrorRaisedToUI = true;
                    bErrorRaisedToUIAtLeastOnce = true;

                    // set icon message
                    ZA_UI_Api_Status_SetWarning(
                        strInternalUserMessage_Exception,
                        (hasPointerEvents()) ? 
                            strInternalUserMessage_TouchAny :
                            strInternalUserMessage_PressFire,
                        (hasPointerEvents()) ?
                            strInternalUserMessage_RedToExit :
                            strInternalUserMessage_9ToExit);

                }

            }

        }

        // Cleared here so that showNotify, which spins while it is set, can continue.
        bSizeChangedQueued = false;

    }

    /**
     * Returns a new image each call, and null for angles other than 90, 180 and 270. For 90 and
     * 270 the sides swap: a 320x240 buffer gives a 240x320 image.
     */
    private Image rotateScreen(Image source, int a_iOrientation) {

        int iWidth = source.getWidth();
        int iHeight = source.getHeight();

        Image imgRotatedImage = null;

        if (a_iOrientation ==  90) {
            // Rotate 90 degrees clockwise
            // Create new (blank) image of the new size
            imgRotatedImage = Image.createImage(iHeight, iWidth);

            // Get its Graphics object,
            // so we can draw the source image onto it
            rotatedGraphics = imgRotatedImage.getGraphics();

            // Draw the source at the correct positions
            // All pixels in the image are copied (0, 0, witdh, height)
            // They are different pixel positions in the rotated image.
            rotatedGraphics.drawRegion(source, 0, 0, iWidth, iHeight,
                    Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);

        } else if (a_iOrientation ==  180) {
            // Rotate 180 degrees
            // Create new (blank) image of the new size
            imgRotatedImage = Image.createImage(iWidth, iHeight);

            // Get its Graphics object,
            // so we can draw the source image onto it
            rotatedGraphics = imgRotatedImage.getGraphics();

            // Draw the source at the correct positions
            // All pixels in the image are copied (0, 0, witdh, height)
            // They are different pixel positions in the rotated image.
            rotatedGraphics.drawRegion(source, 0, 0, iWidth, iHeight,
                    Sprite.TRANS_ROT180, 0, 0, Graphics.TOP | Graphics.LEFT);

        } else if (a_iOrientation ==  270) {
            // Rotate 270 degrees
            // Create new (blank) image of the new size
            imgRotatedImage = Image.createImage(iHeight, iWidth);

            // Get its Graphics object,
            // so we can draw the source image onto it
            rotatedGraphics = imgRotatedImage.getGraphics();

            // Draw the source at the correct positions
            // All pixels in the image are copied (0, 0, witdh, height)
            // They are different pixel positions in the rotated image.
            rotatedGraphics.drawRegion(source, 0, 0, iWidth, iHeight,
                    Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);

        }

        return imgRotatedImage;

    }

    /**
     * Clips to the screen as the device has it and then draws either the rotated copy or the buffer
     * itself. Nothing is drawn while the buffer is null.
     */
    private void screenRefresh()
    {
        // Copy the completed image in the offscreen buffer, to the screen
        // But first, check if the offscreen buffer exists first

        if (offscreen !=  null)
        {
            savedGraphics.setClip(0, 0, this.getWidth(), this.getHeight());

            switch ( iOrientation )
            {
                case 90:
                case 270:
                    // Rotate 90 or 270 degrees
                    offscreenRotated = rotateScreen(offscreen, iOrientation);
                    offscreenRotated.getWidth();
                    offscreenRotated.getHeight();
                    savedGraphics.drawImage(offscreenRotated, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case 180:
                    // Rotate 180 degrees
                    offscreenRotated = rotateScreen(offscreen, iOrientation);
                    offscreenRotated.getWidth();
                    offscreenRotated.getHeight();
                    savedGraphics.drawImage(offscreenRotated, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    offscreenRotated = null;
                    savedGraphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;

            }

        }
    }

    /**
     * Stores the logical size, meaning the size before rotation. At 90 or 270 degrees a canvas 240
     * wide and 320 high gives iScreenWidth 320 and iScreenHeight 240.
     */
    private void getScreenMeasures() {

        switch ( iOrientation )  {

            case 0:
            case 360:
            case 180:
                iScreenHeight = this.getHeight();
                iScreenWidth = this.getWidth();
                break;
            case 90:
            case 270:
                iScreenWidth = this.getHeight();
                iScreenHeight = this.getWidth();
                break;
            default:
                iScreenHeight = this.getHeight();
                iScreenWidth = this.getWidth();
                break;

        }

    }

    /**
     * Builds the buffer only when none exists. After initialisation it also recalculates heights
     * and points ivectActualFormItems at the stored data of the current form. Any exception is
     * ignored.
     */
    private void createOffscreenBuffer()
    {

        if (offscreen ==  null)
        {
            offscreen = Image.createImage(iScreenWidth, iScreenHeight);
            g = offscreen.getGraphics();
            if (bFinishedInitialisation) {
                try {
                    ZA_UI_Api_Action_RethinkHeights(-1);
                    if (actualFormID > 0) {
                        int iMyindex = 0;
                        iMyindex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(actualFormID);

                        if (ProsciuttoForm.ivectForms.length > 0) {
                            if (iMyindex > -1) {
                                ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[iMyindex];
                            }
                        }

                    }

                } catch (Exception ex) {}

            }

        }
    }

    /**
     * Measures before switching and remembers the mode, so setupOffscreen applies full-screen mode
     * again on later rebuilds.
     */
    public void setZAUIAPIFullScreenMode(boolean a_bYes) {
        getScreenMeasures();
        bInFullScreenMode = a_bYes;
        setFullScreenMode(a_bYes);
    }

    /**
     * Stores only a flag that says whether opening a URL also exits the application.
     */
    public void setOpenURLModeToExit (boolean a_bYes) {
        bOpenURLExitsApp = a_bYes;
    }

    /**
     * Applies full-screen mode again, measures, fills the text sizes once, and then either drops
     * an open text box or builds the buffer. When a text box existed, the buffer is built later by
     * paint.
     */
    private void setupOffscreen()
    {

        if (bInFullScreenMode ==  true) {
            setFullScreenMode(true);
        }

        getScreenMeasures();

        // Store the height and width values as strings
        if (bScreenDefSet == false)
        {
            new String();
            strScreenHeight = String.valueOf(iScreenHeight);
            strScreenWidth = String.valueOf(iScreenWidth);
            bScreenDefSet = true;
        }

        if (txtBox !=  null) {
            txtBox = null;
        } else {
            createOffscreenBuffer();
        }

    }

    protected void showNotify() {
        // wait while a size change is being processed
        while (bSizeChangedQueued) {
            iLoopFaker++;
        }

        // After hideNotify, setup is left to hidenotifyEnteredHandler, which calls setupOffscreen
        // itself.
        if (bHideNotifyEntered ==  false) {
            setupOffscreen();
        }

    }

    protected void hideNotify() {
        bHideNotifyEntered = true;
    }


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
					if (bFocusOnTemplate) {
						ZA_UI_Api_Paint_Button_Handler(ProsciuttoTemplate.ivectActualTemplateItems, iFocusedItemStartOfAttributesOnTemplate);
					}
					else {
						ZA_UI_Api_Paint_Button_Handler(ProsciuttoForm.ivectActualFormItems, iFocusedItemStartOfAttributes);
					}
					ZA_UI_Api_RepaintFocusedElement();		
				}
				catch (Throwable e) {
					throw e;
				}
			}
		}
	}
	
	//Scrolling timer's task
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
			if (ivectElementsToFetch[i] != ProsciuttoScrollbar.K_ZA_UI_SCROLLBAR_INT) { ///< Not a scrollbar.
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
		int retCode = 0;
		
		bInFetcherLoop = true;
		if (iFormIndex > -1) {
			ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[iFormIndex];
			// The stride is the attribute count plus one: 34 ints for an icon (901) and 40 for a
			// button (902). The first record is assumed to be 34 ints long until its type is read.
			iCurrentItemAttribQty = 33;

			// The increment runs after the body, so each step uses the length of the record just
			// read. The scan stops at the first record whose type is neither 901 nor 902.
			for (int j = 0; j < ProsciuttoForm.ivectActualFormItems.length; j += iCurrentItemAttribQty + 1) {
				if (ProsciuttoForm.ivectActualFormItems[j] == ProsciuttoForm.K_ZA_UI_FORM_INT) { ///< Icon element.
					iCurrentItemAttribQty = 33;
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, ProsciuttoTemplate.ivectTemplates, ProsciuttoTemplate.iLastTemplateIdx, 907, j + 4); ///< Template	
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshTimer.ivectTimers, proshTimer.iLastTimerIdx, 903, j + 29); ///< Timer
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshImageArray.ivectImageArrays, proshImageArray.iLastImageArrayIdx, 904, j + 11); ///< Image
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshColorDef.ivectColorDefs, proshColorDef.iLastColorDefIdx, 906, j + 10); ///< Color
					ZA_UI_Api_Fetcher_PushElementInFetcherVectorIfNotAlreadyInVector(ProsciuttoForm.ivectActualFormItems, proshScrollbar.ivectScrollbarDefs, proshScrollbar.iLastScrollbarDefIdx, 900, j + 1); ///< Scrollbar
				}
				else if (ProsciuttoForm.ivectActualFormItems[j] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) { ///< Button element.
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
				for(int i = 0; i < ProsciuttoTemplate.ivectActualTemplateItems.length && ProsciuttoTemplate.ivectActualTemplateItems[i] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT; i += 40) { ///< Iteration over template elements.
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
				if(proshTimer.ivectActualTimerItems[0] == ProsciuttoTimer.K_ZA_UI_TIMER_INT) {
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
				if(proshScrollbar.ivectActualScrollbarDefItems[0] == ProsciuttoScrollbar.K_ZA_UI_SCROLLBAR_INT) {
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


	/*
	 * Draws a modal status box over a grayed copy of the screen while UI elements are fetched, and
	 * finds where fetched elements sit in their registries. The status setters update shared text
	 * fields and the completeness counter, then call repaint and serviceRepaints so the painter, which
	 * calls ZA_UI_Api_Status_Update, redraws at once. Completeness is shown as completeness * 100 /
	 * steps percent and as a pie sector, so SetCompletenessSteps or RestartCompleteness must run
	 * before progress is reported. The index lookup maps numeric element type codes to the scrollbar,
	 * form, button, timer, image array, font, color and template registries.
	 */


    /**
     * Returns the registry index for an element, or -1 for an unknown type code. A valid ID (0 or
     * more) is looked up first; on a miss or a negative ID it falls back to the empty slot just
     * reused, where the registry tracks one, or else to the last index minus one.
     */
    public int ZA_UI_Api_Fetcher_GetIndexOfFetchedElement(int iElementType, int iElementID){
        int iElementIndex = -1;
        switch (iElementType){
        // Type 0 always maps to index 0 without any lookup.
        case 0:
            iElementIndex = 0;
            break;
        case 900:
            if(iElementID > -1){
                iElementIndex = proshScrollbar.ZA_UI_Api_GetScrollbarDefIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(proshScrollbar.bUsedEmptyScrollbarSlot){
                    iElementIndex = proshScrollbar.iScrollbarEmptySlot;
                }else{
                    iElementIndex = proshScrollbar.iLastScrollbarDefIdx - 1;
                }
            }
            break;
        case 901:
            if(iElementID > -1){
                iElementIndex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(ProsciuttoForm.bUsedEmptySlot){
                    iElementIndex = ProsciuttoForm.iFormEmptySlot;
                }else{
                    iElementIndex = ProsciuttoForm.iLastFormIdx - 1;
                }
            }
            break;
        case 902:
            if(iElementID > -1){
                /*Buttons belong to the form whose ID is the button ID rounded down to the thousand*/
                int iFormIndex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iElementID / 1000 * 1000);
                // The owning form ID is the button ID rounded down to the thousand, e.g. 2035
                // gives form 2000, whose index bounds the button search.
                iElementIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iElementID, iFormIndex);
            }
            if(iElementIndex == -1){
                // Fallback for buttons when no ID match is found; it is derived from the form
                // attribute counter, not from a button count.
                iElementIndex = ProsciuttoForm.iLastFormAttrsIdx - 39;
            }
            break;
        case 903:
            if(iElementID > -1){
                iElementIndex = proshTimer.ZA_UI_Api_GetTimerIndex(iElementID);
            }
            if(iElementIndex == -1){
                iElementIndex = proshTimer.iLastTimerIdx - 1;
            }
            break;
        case 904:
            if(iElementID > -1){
                iElementIndex = proshImageArray.ZA_UI_Api_GetImageArrayIndex(iElementID);
            }
            if(iElementIndex == -1){
                iElementIndex = proshImageArray.iLastImageArrayIdx - 1;
            }
            break;
        case 905:
            if(iElementID > -1){
                iElementIndex = ProsciuttoFont.ZA_UI_Api_GetFontIndex(iElementID);
            }
            if(iElementIndex == -1){
                iElementIndex = ProsciuttoFont.iLastFontIdx - 1;
            }
            break;
        case 906:
            if(iElementID > -1){
                iElementIndex = proshColorDef.ZA_UI_Api_GetColorDefIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(proshColorDef.bUsedEmptyColorSlot){
                    iElementIndex = proshColorDef.iColorEmptySlot;
                }else{
                    iElementIndex = proshColorDef.iLastColorDefIdx - 1;
                }
            }
            break;
        case 907:
            if(iElementID > -1){
                iElementIndex = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(ProsciuttoTemplate.bUsedEmptyTplSlot){
                    iElementIndex = ProsciuttoTemplate.iTplEmptySlot;
                }else{
                    iElementIndex = ProsciuttoTemplate.iLastTemplateIdx - 1;
                }
            }
            break;
        default:
            iElementIndex = -1;
            break;
        }
        return iElementIndex;
    }

    /**
     * Runs the form-vector fetch, and if it fetched anything runs it again to pick up elements
     * referenced by the new ones. Returns the total fetched, or the negative code of the last
     * pass; e.g. passes of 3 and 2 return 5, passes of 3 and -1 return -1 and drop the 3.
     */
    public int ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched(int a_iFormIndex, boolean a_bFetchFromDB){
        int retCode = 0;
        int iElemsFetched = 0;
        boolean bLocalReminderSearchingOnXML = bFetchingElementXML;
        retCode = ZA_UI_Api_Fetcher_GetAllElementsPointedByFormVector(a_iFormIndex, a_bFetchFromDB);
        /*When something was fetched, run a second pass for elements pointed by the new ones*/
        if(retCode > 0){
            iElemsFetched += retCode;
            // The first pass may change bFetchingElementXML, so it is reset to the caller's value
            // before the second pass.
            bFetchingElementXML = bLocalReminderSearchingOnXML;
            retCode = ZA_UI_Api_Fetcher_GetAllElementsPointedByFormVector(a_iFormIndex, a_bFetchFromDB);
            if(retCode >= 0){
                iElemsFetched += retCode;
            }
        }
        // A first pass that returns 0 or a negative code is returned as is, with no second pass.
        if(retCode >= 0){
            retCode = iElemsFetched;
        }
        return retCode;
    }

    /**
     * Shows only the percentage, discards the argument, clears any warning and forces an immediate
     * repaint; with steps at 0 or less progress counts to 100, so it is the percentage itself.
     */
    public void ZA_UI_Api_Status_SetStatus(String a_strStatus){
        iObjectFetchedCounter++;
        strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / ((iObjectFetcherCompletenessSteps > 0) ? iObjectFetcherCompletenessSteps : 100))).
        append("%").
        toString();
        strWarning = null;
        strAction = null;
        strIndication = null;
        // serviceRepaints blocks until the pending paint is done, so the box shows the new text
        // before the fetch goes on.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Like ZA_UI_Api_Status_SetStatus, but appends the message registered for this element type
     * and ID when one exists, e.g. "50% " followed by the message.
     */
    public void ZA_UI_Api_Status_SetStatusShowUserMessage(int a_iElementType, int a_iElementID){
        String strUserMessageRead = null;
        int iStringIndex = -1;
        iObjectFetchedCounter++;
        /*Avoid a division by zero when completeness steps are not set*/
        if(iObjectFetcherCompletenessSteps == 0){
            if(iObjectFetcherCompleteness > 0){
                iObjectFetcherCompletenessSteps = iObjectFetcherCompleteness;
            }else{
                iObjectFetcherCompletenessSteps = 1;
            }
        }
        // A result of -1 means no message is registered, and the status is shown without text.
        iStringIndex = proshUserMsg.ZA_UI_Api_GetUserMessageForThisElement(a_iElementType, a_iElementID);
        if(iStringIndex > -1){
            strUserMessageRead = AppString.getAppString(iStringIndex);
        }else{
            strUserMessageRead = null;
        }

        if(strUserMessageRead == null){
            strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / iObjectFetcherCompletenessSteps)).
            append("%").
            toString();
        }else{
            strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / iObjectFetcherCompletenessSteps)).
            append("% ").
            append(strUserMessageRead).
            toString();
        }
        strWarning = null;
        strAction = null;
        strIndication = null;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Switches the box to warning mode with three lines; the percentage text is left as it is
     * because the painter swaps in strAction.
     */
    public void ZA_UI_Api_Status_SetWarning(String a_strWarning, String a_strAction, String a_strIndication){
        iObjectFetchedCounter++;
        strWarning = a_strWarning;
        strAction = a_strAction;
        strIndication = a_strIndication;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Shows the percentage followed by a space and the given text, and clears any warning. With
     * steps at 0 or less progress counts to 100.
     */
    public void ZA_UI_Api_Status_SetInfo(String a_strStatus){
        iObjectFetchedCounter++;
        strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / ((iObjectFetcherCompletenessSteps > 0) ? iObjectFetcherCompletenessSteps : 100))).
        append("% ").
        append(a_strStatus).
        toString();
        strWarning = null;
        strAction = null;
        strIndication = null;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Sets the progress denominator; the percentage formulas divide by it.
     */
    public void ZA_UI_Api_Status_SetCompletenessSteps(int a_iCompletenessSteps){
        iObjectFetcherCompletenessSteps = a_iCompletenessSteps;
    }

    public void ZA_UI_Api_Status_SetCompletenessLooper(boolean a_bDoLoop){
        bObjectFetcherCompletenessLoop = a_bDoLoop;
    }
    
    /**
     * Moves progress one step, capped at the step count, and returns 0. With steps at 0 or less it
     * counts to 100, then returns -1 on every further call, restarting at 0 first when looping is
     * on.
     */
    public int ZA_UI_Api_Status_AdvanceOneCompletenessStep(){
        int retCode = 0;

        if(iObjectFetcherCompletenessSteps > 0){
            if (iObjectFetcherCompleteness < iObjectFetcherCompletenessSteps){
                iObjectFetcherCompleteness ++;
            }
        }else{
            if(iObjectFetcherCompleteness < 100){
                iObjectFetcherCompleteness ++;
            }else{
                if(bObjectFetcherCompletenessLoop){
                    this.ZA_UI_Api_Status_RestartCompletenessFromPoint(0);
                }
                retCode = -1;
            }
        }
        return retCode;
    }

    /**
     * Resets to 0 of 1 step, so the next percentage reads "0%".
     */
    public void ZA_UI_Api_Status_RestartCompleteness(){
        iObjectFetcherCompleteness = 0;
        iObjectFetcherCompletenessSteps = 1;
    }

    /**
     * Sets completeness to the start point times the integer part of 100 / steps, e.g. point 3
     * with 10 steps gives 30; with steps at 0 or less the point is used directly.
     */
    public void ZA_UI_Api_Status_RestartCompletenessFromPoint(int a_iStartPoint){
        iObjectFetcherCompleteness = 0;
        if(iObjectFetcherCompletenessSteps > 0){
            iObjectFetcherCompleteness = iObjectFetcherCompleteness + a_iStartPoint * (100 / iObjectFetcherCompletenessSteps);
        }else{
            iObjectFetcherCompleteness = iObjectFetcherCompleteness + a_iStartPoint;
        }        
    }

    /**
     * Builds a lightened grayscale copy of offscreen, keeping each pixel's alpha. It allocates a
     * screen-sized int array plus the new image on every call.
     */
    public Image getGrayScaleImage(){

      // read the image's pixels
        int iScrWidthLocal = iScreenWidth;
        int iScrHeightLocal = iScreenHeight;
        int[] rgbData = new int [iScreenWidth * iScreenHeight];
        int[] p = new int[4]; // p[0] is alpha, p[1] is red, p[2] is green, p[3] is blue
        offscreen.getRGB(rgbData, 0, iScrWidthLocal, 0, 0, iScrWidthLocal, iScrHeightLocal);
        int nc;
        int iMultiplier = iScrWidthLocal * iScrHeightLocal;
        for (int x = 0; x < iMultiplier; x++){
             int c = rgbData[x];
             p[0] = (c & 0xff000000) >>> 24;
             p[1] = (c & 0x00ff0000) >>> 16;
             p[2] = (c & 0x0000ff00) >>> 8;
             p[3] = (c & 0x000000ff);
             // calculate the grayscale color from p[0], p[1], p[2], p[3]
             nc = 0;
             // Average of the three channels, each divided by 3 first, then halved and raised by
             // 127, so the output always falls between 127 and 254: black gives 0, then 127; white
             // gives 85 * 3 = 255, then 127 + 127 = 254.
             nc = p[1] / 3 + p[2] / 3 + p[3] / 3;
             nc = nc / 2;
             nc = nc + 127;
             p[1] = nc;
             p[2] = nc;
             p[3] = nc;
             // The original alpha is packed back unchanged, and createRGBImage is told to keep the
             // alpha channel.
             rgbData[x] = (p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3];
        }
        Image grayImage = Image.createRGBImage(rgbData, iScrWidthLocal, iScrHeightLocal, true);
        return grayImage;

    }

    /**
     * Applies the same per-pixel grayscale formula as getGrayScaleImage to a single ARGB value.
     */
    private int getGrayScale(int c){

         int[] p = new int[4]; // p[0] is alpha, p[1] is red, p[2] is green, p[3] is blue
             p[0] = (c & 0xff000000) >>> 24;
             p[1] = (c & 0x00ff0000) >>> 16;
             p[2] = (c & 0x0000ff00) >>> 8;
             p[3] = (c & 0x000000ff);
             // calculate the grayscale color from p[0], p[1], p[2], p[3]
             int nc = 0;
             nc = p[1] / 3 + p[2] / 3 + p[3] / 3;
             nc = nc / 2;
             nc = nc + 127;
             p[1] = nc;
             p[2] = nc;
             p[3] = nc;
             int gc = (p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3];

        return gc;
    }

    private void ZA_UI_Api_Screen_FadeBackgroundOLD(){

	    if (availMem > iScreenWidth * iScreenHeight * 3){
            Image imgTmp = getGrayScaleImage();
            g.drawImage(imgTmp,
                        0,
                        0,
                        Graphics.TOP|Graphics.LEFT);
	    }
    }

    /**
     * Draws the grayscale copy over the whole screen at the top-left corner.
     */
    private void ZA_UI_Api_Screen_FadeBackground(){
        Image imgTmp = getGrayScaleImage();
        g.drawImage(imgTmp,
                    0,
                    0,
                    Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Paints the status box across the full width, starting 2 pixels above mid-screen, on top of a
     * background grayed on the first call. In normal mode a progress circle sits left of the text;
     * in warning mode the warning, action and indication lines are shown instead.
     */
    public void  ZA_UI_Api_Status_Update()  {
        int iActualFontHeight = ProsciuttoFont.f_defaultFont.getHeight();
        if(bOnNormalPaint){
            ZA_UI_Api_Screen_FadeBackground();
            bOnNormalPaint = false;
        }

        /*Draw the rectangle background*/
        g.setColor(0x00,0x00,0x00);
        g.setFont(ProsciuttoFont.f_defaultFont);
        if(strIndication != null){
            // Box height is two or three font lines plus 6 pixels, e.g. a 16-pixel font gives 38,
            // or 54 when an indication line is present.
            iLoadingHeight = ( ProsciuttoFont.f_defaultFont.getHeight() * 3 + 6);
        }else{
            iLoadingHeight = ( ProsciuttoFont.f_defaultFont.getHeight() * 2 + 6);
        }
        iLoadingWidth = iScreenWidth;
        g.fillRect	(0,
        iScreenHeight/2 - 2,
        iLoadingWidth,
        iLoadingHeight);

        g.setColor(0xFF, 0xFF, 0xFF);
        g.drawRoundRect(0,
        iScreenHeight/2 - 2,
        iLoadingWidth - 1,
        iLoadingHeight,
        5,
        5);

        g.drawRoundRect(0,
        iScreenHeight/2 - 2,
        iLoadingWidth - 1,
        iLoadingHeight,
        5,
        5);

        /*Draw the string*/
        if(strWarning != null){
            g.drawString(strWarning , 2 , iScreenHeight/2 + iActualFontHeight , Graphics.BOTTOM|Graphics.LEFT);
            // strStatus is pointed at the same object as strAction, and the reference check below
            // uses this to draw it at the left margin; it stays that way until a setter rebuilds
            // strStatus.
            strStatus = strAction;
        }else{
            String strMessageToBeShown = null;
            switch (iActualConnectionStage){
            case 2:
                strMessageToBeShown = strInternalUserMessage_Loading;
                break;
            case 7:
                strMessageToBeShown = strInternalUserMessage_Initializing;
                break;
            default:
                strMessageToBeShown = strInternalUserMessage_Connecting;
                break;
            }
            // Text starts half a font height right of the quarter-width mark, to clear the circle
            // that ends there.
            g.drawString(strMessageToBeShown , iScreenWidth/4 + ProsciuttoFont.f_defaultFont.getHeight()/2 , iScreenHeight/2 + iActualFontHeight , Graphics.BOTTOM|Graphics.LEFT);
        }
        if(strStatus != null){
            if(strWarning == null){
                /*Raise the circumference to outline the circle*/
                g.setColor(0xFF, 0xFF, 0xFF);
                // Outline circle one pixel larger than the filled disc, whose diameter is one font
                // height and whose right edge is at a quarter of the screen width.
                g.drawArc(iScreenWidth/4 - ProsciuttoFont.f_defaultFont.getHeight() - 1,
                iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight()/2 - 1 ,
                ProsciuttoFont.f_defaultFont.getHeight() + 1,
                ProsciuttoFont.f_defaultFont.getHeight() + 1,
                0,
                360);

                /*Clear background of the circle*/
                g.setColor(0x89, 0x89, 0x89);
                g.fillArc(iScreenWidth/4 - ProsciuttoFont.f_defaultFont.getHeight(),
                iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight()/2 ,
                ProsciuttoFont.f_defaultFont.getHeight(),
                ProsciuttoFont.f_defaultFont.getHeight(),
                0,
                360);

                /*Draw the progress sector of the circle*/
                g.setColor(0xb2, 0xf4, 0xff);

                // Sector starts at 12 o'clock (90 degrees) and runs counterclockwise, e.g. 3 of 4
                // steps gives 3 * 360 / 4 = 270 degrees; with steps at 0 or less, of 100.
                g.fillArc(iScreenWidth/4 - ProsciuttoFont.f_defaultFont.getHeight(),
                iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight()/2 ,
                ProsciuttoFont.f_defaultFont.getHeight(),
                ProsciuttoFont.f_defaultFont.getHeight(),
                90,
                (iObjectFetcherCompleteness * 360 / ((iObjectFetcherCompletenessSteps > 0) ? iObjectFetcherCompletenessSteps : 100)));
            }else{
                if(strIndication != null){
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.drawString(strIndication , 2 , iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight() * 2
                     + iActualFontHeight, Graphics.BOTTOM|Graphics.LEFT);
                }
            }
            g.setColor(0xFF, 0xFF, 0xFF);
            // Reference identity, not string content, tells warning mode apart: only the strStatus
            // set from strAction is drawn at x = 2.
            if(strStatus != strAction ){
                g.drawString(strStatus , iScreenWidth/4 + ProsciuttoFont.f_defaultFont.getHeight()/2 , iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight() +
                         iActualFontHeight, Graphics.BOTTOM|Graphics.LEFT);
            }else{
                g.drawString(strStatus , 2 , iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight() +
                         iActualFontHeight, Graphics.BOTTOM|Graphics.LEFT);
            }
        }
    }

	/*
	 * Applies control messages from business logic to the shared UI tables and screen state.
	 * receiveMessage takes the first code prefix that matches, in the order tested, and splits the
	 * message into the code plus its arguments. Most branches write directly into the static
	 * ProsciuttoForm.ivectForms rows, proshImageArray.ivectImageArrays rows or AppString slots, so
	 * later rendering reads the new values. Orientation messages rebuild measures and the offscreen
	 * buffer, then refetch actualFormID. Every path ends by calling StringDefs.reinitialiseSelf,
	 * unless a parse error escapes the handler first.
	 */


	/** Receive messages from business logic and from other objects within the Prosciutto library */
	public void receiveMessage(int iDst_ElementType, int iDst_ElementUID, String strMsg) {
		// Branches are picked by startsWith in this order, so a new code whose text begins with a
		// code tested earlier would be caught by the earlier branch.
		if (strMsg.startsWith("6")) //upd. txt
		{
			//attribs [css_attrib][stringid]
			//UPD_ When receiving a string update, we should check between append or replace!!! -> currently, just replace
			
			Vector vectAux = new Vector(10);
			int iAttrIndex = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			// The code plus an attribute index and a value; with any other number of fields the
			// message is ignored.
			if (vectAux.size() == 3) //form attribute update
			{			
				if (vectAux.elementAt(1) != null)
					iAttrIndex = Integer.parseInt(vectAux.elementAt(1).toString());
				
				if (vectAux.elementAt(2) != null)
				{
					// Both element types live inside a form row, at an offset found from the
					// element UID.
					if (iDst_ElementType == ProsciuttoButton.K_ZA_UI_BUTTON_INT
						|| iDst_ElementType == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT) //button or template element
					{
						// Element UIDs carry their form ID in the thousands, for example 12034 /
						// 1000 = 12, then * 1000 = 12000.
						int iFormID = iDst_ElementUID / 1000; iFormID = iFormID * 1000;
						int iformIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);
						int iBtnIdx = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iDst_ElementUID, iformIdx);
						// A template element is written in its template's row, at its offset there.
						int[] ivectElementRow = null;
						if (iDst_ElementType == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT)
						{
							ivectElementRow = ProsciuttoTemplate.ivectTemplates[ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(iDst_ElementUID)];
							iBtnIdx = ProsciuttoTemplate.iTemplateSubIndex;
						}
						else
						{
							ivectElementRow = ProsciuttoForm.ivectForms[iformIdx];
						}
												
						//string attributes; some of them are strings only when the value isn't numeric
						if (iAttrIndex == 18
								|| iAttrIndex == 39
								|| ((iAttrIndex == 27
										|| iAttrIndex == 29
										|| iAttrIndex == 31
										|| iAttrIndex == 33
										|| iAttrIndex == 35)
									&& !XmlHandler.stringIsNumeric(vectAux.elementAt(2).toString(), false))
								)
						{
							// A string attribute slot holds an AppString index, or -1 when no
							// string exists yet. An existing slot is cleared and then refilled, so
							// the index stays the same; otherwise a new string is added and its
							// index is stored.
							if (ivectElementRow[iBtnIdx + iAttrIndex] > -1) //reuse string...
							{
								AppString.setAppString(ivectElementRow[iBtnIdx + iAttrIndex], null);
								AppString.setAppString(ivectElementRow[iBtnIdx + iAttrIndex], vectAux.elementAt(2).toString());
							}
							else
								ivectElementRow[iBtnIdx + iAttrIndex] = AppString.addAppString(vectAux.elementAt(2).toString()); 
						}
						else
						{
							// These two attributes arrive as hex text, for example "FF0000" gives
							// 16711680. Other values are parsed as decimal, and a parse failure
							// throws out of receiveMessage.
							if (iAttrIndex == 15 || iAttrIndex == 17) //hexadecimal values
								ivectElementRow[iBtnIdx + iAttrIndex] = Integer.parseInt(vectAux.elementAt(2).toString(), 16);
							else
								ivectElementRow[iBtnIdx + iAttrIndex] = Integer.parseInt(vectAux.elementAt(2).toString());
						}
					}
					else if (iDst_ElementType == ProsciuttoForm.K_ZA_UI_FORM_INT) //form
					{
						int iformIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iDst_ElementUID);
						// Form attributes are counted from the start of the form row, at offset 0.
						ProsciuttoForm.ivectForms[iformIdx][0 + iAttrIndex] = Integer.parseInt(vectAux.elementAt(2).toString());
						
						// Attribute 20 carries an element ID. Its button offset is resolved and
						// the value stored at 4 + that offset is copied into slot 3.
						if (iAttrIndex == 20)
						{
							int iElementID = Integer.parseInt(vectAux.elementAt(2).toString());
							int iElementIdx = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iElementID, iformIdx);
							ProsciuttoForm.ivectForms[iformIdx][3] = ProsciuttoForm.ivectForms[iformIdx][4 + iElementIdx];
						}
					}
					else if (iDst_ElementType == ProsciuttoImageArray.K_ZA_UI_IMAGEARRAY_INT) //image
					{
						// The array index and the sub-index within it together locate this image's
						// attribute block.
						int iimgIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(iDst_ElementUID);
						int iimgSubIdx = proshImageArray.ZA_UI_Api_GetImageArraySubIndex(iDst_ElementUID);
						
						if (iAttrIndex == 7 || iAttrIndex == 2) //string attributes
						{
							// Offset 8 holds the index of the fetched image object. When attribute
							// 2 changes, that link is reset to -1, and the cached entry is nulled
							// when it lies in the list.
							if (iAttrIndex == 2 && proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + 8] > -1)
							{ //should delete before removing
								if (proshImageArray.vectImageObjectsFetched.size() > proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + 8])
									proshImageArray.vectImageObjectsFetched.setElementAt(null, proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + 8]);
								proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + 8] = -1;
							}
							
							// Same reuse rule as for form strings: an existing AppString index is
							// kept and rewritten.
							if (proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + iAttrIndex] > -1) //reuse string...
							{
								AppString.setAppString(proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + iAttrIndex], null);
								AppString.setAppString(proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + iAttrIndex], vectAux.elementAt(2).toString());
							}
							else
								proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + iAttrIndex] = AppString.addAppString(vectAux.elementAt(2).toString());
						}
						else
							proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + iAttrIndex] = Integer.parseInt(vectAux.elementAt(2).toString());
					}
				}
			}
		}
		else if (strMsg.startsWith("13")) //cookie set
		{
			Vector vectAux = new Vector(10);
			StringDefs.split(vectAux, strMsg, "&|");
			// The code plus one value, which replaces the whole cookie buffer.
			if (vectAux.size() == 2) //cookie
			{
				if (vectAux.elementAt(1) != null) //value
					this.strCookie = new StringBuffer(vectAux.elementAt(1).toString());
			}
		}
		else if (strMsg.startsWith("768")) //set locale orientation
		{
			Vector vectAux = new Vector(10);
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 2)
			{
				if (vectAux.elementAt(1) != null) //value
				{
					int ilocalOrientation = Integer.parseInt(vectAux.elementAt(1).toString());
					// As the action does: the orientation changes and the screen is measured again.
					ZA_UI_Api_Action_SetOrientation(new int[] {ilocalOrientation}, 0, 0);
				}
			}
		}
		else if (strMsg.startsWith("769")) //set orientation and recreate the buffer
		{
			Vector vectAux = new Vector(10);
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 2)
			{
				if (vectAux.elementAt(1) != null) //value
				{
					try
					{
						int ilocalOrientation = Integer.parseInt(vectAux.elementAt(1).toString());
						setOrientation(ilocalOrientation);
						// The buffer is rebuilt after setOrientation, so it is sized for the new
						// orientation. A parse failure or any other failure is printed and
						// skipped.
						ZA_UI_Api_Action_Post_SwitchOrientationCreateBuffer();
					}
					catch (Exception ex)
					{
                        System.err.println("Prosciutto exception C: " + ex);
					}
				}
			}
		}
		else if (strMsg.startsWith("770")) //orientation switch
		{
			Vector vectAux = new Vector(10);
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 2)
			{
				if (vectAux.elementAt(1) != null) //value, only checked to be numeric
				{
					try
					{
						// The parsed value is not passed on; a non-numeric value throws before any
						// switching happens.
						int ilocalOrientation = Integer.parseInt(vectAux.elementAt(1).toString());
						switchOrientation();
						// Measures are re-read before the buffer is dropped and recreated, so the
						// new buffer matches the switched screen.
						getScreenMeasures();
						offscreen = null; //orientation may have changed
						createOffscreenBuffer();
						bJustFetchedNewFormOrChangedOrientation = true;
						// Refetching after the flag is set lets gotoForm see that the orientation
						// just changed.
						gotoForm(actualFormID); //refetches this form
					}
					catch (Exception ex)
					{
                        System.err.println("Prosciutto exception B: " + ex);
					}
				}
			}
		}
		else if (strMsg.startsWith("526")) //set locale language
		{
			Vector vectAux = new Vector(10);
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 2)
			{
				if (vectAux.elementAt(1) != null)
				{
					int ilocalLang = Integer.parseInt(vectAux.elementAt(1).toString());
					setLanguage(ilocalLang);
				}
			}
		}
		else if (strMsg.startsWith("9")) //measure rethinking (forms > -1)
		{
			Vector vectAux = new Vector(10);
			// Stays -1 when the ID field is absent, negative or fails the size check, and that -1
			// is then passed to ZA_UI_Api_Action_RethinkHeights.
			int iFormIdx = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 2)
			{
				if (vectAux.elementAt(1) != null)
				{
					int iFormID = Integer.parseInt(vectAux.elementAt(1).toString());
					if (iFormID > -1)
						iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);
				}
			}
			
			try
			{
				// Any exception from the recalculation is swallowed, so the final reinitialisation
				// still runs.
				ZA_UI_Api_Action_RethinkHeights(iFormIdx);
			}
			catch (Exception ex) {}
		}
		else if (strMsg.startsWith("10")) //Delete Element!
		{
			Vector vectAux = new Vector(10);
			int iElemUID = -1, iElemType = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 3)
			{
				if (vectAux.elementAt(1) != null)
					iElemUID = Integer.parseInt(vectAux.elementAt(1).toString());
				if (vectAux.elementAt(2) != null)
					iElemType = Integer.parseInt(vectAux.elementAt(2).toString());
				// Passes false for normal deletion; the "11" branch passes true.
				deleteUIElementDefinition(iElemType, iElemUID, false);
			}
		}
		else if (strMsg.startsWith("11")) //Force Delete Element!
		{
			Vector vectAux = new Vector(10);
			int iElemUID = -1, iElemType = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 3)
			{
				if (vectAux.elementAt(1) != null)
					iElemUID = Integer.parseInt(vectAux.elementAt(1).toString());
				if (vectAux.elementAt(2) != null)
					iElemType = Integer.parseInt(vectAux.elementAt(2).toString());
				// Same parsing as "10", but passes true for forced deletion.
				deleteUIElementDefinition(iElemType, iElemUID, true);
			}
		}
		else if (strMsg.startsWith("15")) //Queue Avoid Forced Element
		{
			Vector vectAux = new Vector(10);
			int iElemUID = -1, iElemType = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 3)
			{
				if (vectAux.elementAt(1) != null)
					iElemUID = Integer.parseInt(vectAux.elementAt(1).toString());
				if (vectAux.elementAt(2) != null)
					iElemType = Integer.parseInt(vectAux.elementAt(2).toString());
				
				//Queue to avoid deletion
				if (iLastAvoidIdx < 98)
				{
					ivectAvoidDeletionOfTheseElements[iLastAvoidIdx] = iElemType; iLastAvoidIdx++;
					ivectAvoidDeletionOfTheseElements[iLastAvoidIdx] = iElemUID; iLastAvoidIdx++;
				}
			}
		}
		else if (strMsg.startsWith("12")) //Set New Default Form!
		{
			Vector vectAux = new Vector(10);
			int iElemUID = -1, iElemType = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 3)
			{
				if (vectAux.elementAt(1) != null)
					iElemUID = Integer.parseInt(vectAux.elementAt(1).toString());
				if (vectAux.elementAt(2) != null)
					iElemType = Integer.parseInt(vectAux.elementAt(2).toString());
				
				// Only the UID field is applied; it becomes the form ID that ProsciuttoForm treats
				// as the default.
				ProsciuttoForm.defaultFormID = iElemUID;
			}
		}
		else if (strMsg.startsWith("0")) //NULL
		{
			// No message fields are parsed here; the NULL action receives null and zeros.
			ZA_UI_Api_Action_NULL(null, 0, 0);
		}
		else if (strMsg.startsWith("778") || strMsg.startsWith("874")) //repaint, trigger timer
		{
			Vector vectAux = new Vector(10);
			StringDefs.split(vectAux, strMsg, "&|");
			// The code plus the element or timer id, as the actions take it.
			if (vectAux.size() == 2)
			{
				int[] iAuxArray = new int[] {Integer.parseInt(vectAux.elementAt(1).toString())};
				if (strMsg.startsWith("778"))
					ZA_UI_Api_Action_ForceRepaint(iAuxArray, 0, 0);
				else
					ZA_UI_Api_Action_TriggerTimer(iAuxArray, 0, 0);
			}
		}
		else if (strMsg.startsWith("327")) //Z_ACTIONS_ZED_API_MSG_FOCUS_SET_ON_ELEMENT_ID
		{
			Vector vectAux = new Vector(10);
			int iElemUID = -1, iElemType = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 3)
			{
				if (vectAux.elementAt(1) != null)
					iElemUID = Integer.parseInt(vectAux.elementAt(1).toString());
				if (vectAux.elementAt(2) != null)
					iElemType = Integer.parseInt(vectAux.elementAt(2).toString());
				// Focus is set by UID alone.
				ZA_UI_Api_Action_SetFocusOnThisElementID(iElemUID);
			}
		}      		
		
		// Runs after every handled or unmatched code, but is skipped when a parse error propagates
		// out of a branch.
		StringDefs.reinitialiseSelf();
	}

}
