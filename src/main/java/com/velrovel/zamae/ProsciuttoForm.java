/*
 * Keeps the form layer of a UI engine: numeric codes for form actions, the offsets of each
 * attribute inside a form record, and static storage that holds every form and its buttons as flat
 * int rows. A form is defined in steps. The appearance and behaviour methods write their arguments
 * into a "&."-separated string and hand it to TemporalView to parse. addElementDefinition copies
 * the parsed values into the form's row at a running offset, and endUIFormDefinition closes the
 * form. hshUIDIndexes maps a UID string to a row index for forms and to an in-row offset for
 * buttons, and every lookup goes through it. ProsciuttoForm_Init must run first, and ivectForms is
 * read here but never allocated here.
 */
package com.velrovel.zamae;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ProsciuttoForm {
	//FORMS And Sub_Items Related Settings
	public static final String K_ZA_UI_FORM = "901";						public static final int K_ZA_UI_FORM_INT = 901;
	/**
	 * Used as a scan stride of QTY+1, so each form record spans 34 ints (slots 0..33); 33 is also
	 * ALLOWDELETE_IDX, the last form slot, so this value is the highest index rather than a count.
	 */
	public static final int K_ZA_UI_ATTR_FORM_QTY = 33;
	/**
	 * The appearance string writes this "1" into slot 2 (PAGECOUNT_IDX) and ACTION_NULL "0" into
	 * slot 3 (ACTUALPAGE_IDX) of every new form.
	 */
	public static final String K_ZA_UI_ATTR_FORM_DEFAULT_ACTION = "1";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOTO = "1";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE = "5";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOTO_ONSERVER = "467";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_ONSERVER = "2467";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOTO_ONMOBILE = "466";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_ONMOBILE = "2466";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_EXITAPP = "55";
	// parameter is text prefix
	public static final String K_ZA_UI_ATTR_FORM_ACTION_PARAMETER_IS_TEXT_PREFIX = "66";
	/**
	 * Shares the code 66 with the constant above, so a comparison by value cannot tell the two
	 * apart.
	 */
	public static final String K_ZA_UI_ATTR_FORM_ACTION_OPENURL = "66";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOBACK = "2";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_CHANGE_BUTTON_STATE_AND_SHOW_ITS_FORM = "3";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_CHANGE_FORM_STATE_AND_SHOW_FORM = "4";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SETATTR = "6";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SETCOOKIE = "13";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_CALLER = "7";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GOTO_ANDSHOW_IN_DROPDOWNMODE = "8"; //parameter is textbox index
	public static final String K_ZA_UI_ATTR_FORM_ACTION_RETHINKHEIGHTS = "9";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_DELETE_ELEMENT = "10";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_FORCEDDELETE_ELEMENT = "11";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_AVOID_DELETION = "15";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_DEFAULT_FORM = "12";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_ZAJAG_URL = "875"; //parameter is ZAJAG URL ID
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_DONTUSEDBFLAGON = "321";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_DONTUSEDBFLAGOFF = "320";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_ORIENTATION = "768"; //params: format -->      <new_app_orientation_index>|
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_ORIENTATION_AND_REPAINT = "769"; // same format as K_ZA_UI_ATTR_FORM_ACTION_SET_ORIENTATION
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SWITCH_ORIENTATION_AND_REPAINT = "770"; //format -->      <negativeOrientationIdx>|<positiveOrientationIdx>
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_LANGUAGE = "526"; //params: format -->   <API_command> <param>   
																			//<param>       == 0 -->   toggle between 2 available languages 
																			//<param>      == 1 -->   load a specific language
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_ENCRYPTION_KEY = "362";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_SET_FOCUS_ON_ELEMENT = "327"; //params: format -->  <NEW focused element UID>
	public static final String K_ZA_UI_ATTR_FORM_ACTION_PLAY = "66759";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_STOP = "66786";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_HECL_EXEC = "66100";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_HECL_EXEC_BLOCK_UNTIL_FINISHED = "66115";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_HECL_STOP = "66200";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GET_LOCATION = "527";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_GET_LOCATION_READY = "5277";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_FORCE_REPAINT = "778";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_TRIGGER_TIMER = "874";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_PAGE_UP = "748";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_PAGE_DOWN = "743";
	
	/**
	 * Negative sentinels for form height; the appearance builder writes "-1" instead when no
	 * height is given.
	 */
	public static final String K_ZA_UI_ATTR_FORM_HEIGHT_FIT = "-6";						public static final int K_ZA_UI_ATTR_FORM_HEIGHT_FIT_INT = -6;
	public static final String K_ZA_UI_ATTR_FORM_HEIGHT_INFINITE = "-7";					public static final int K_ZA_UI_ATTR_FORM_HEIGHT_INFINITE_INT = -7;
	
	public static final String K_ZA_UI_ATTR_FORM_ACTION_NULL = "0";
	/**
	 * The behaviour builder writes this code for any of the four directional actions passed as
	 * null.
	 */
	public static final String K_ZA_UI_ATTR_FORM_ACTION_DEFAULT = "100";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_CIRCULAR_NAV = "99";
	public static final String K_ZA_UI_ATTR_FORM_ACTION_CUSTOM = "3232";
	/**
	 * The behaviour builder writes YES when no allow-delete value is given.
	 */
	public static final String K_ZA_UI_ATTR_FORM_ALLOWDELETE_YES = "1";						public static final int K_ZA_UI_ATTR_FORM_ALLOWDELETE_YES_INT = 1;
	public static final String K_ZA_UI_ATTR_FORM_ALLOWDELETE_NO = "0";						public static final int K_ZA_UI_ATTR_FORM_ALLOWDELETE_NO_INT = 0;
	/**
	 * The behaviour builder writes NO "0" when no saves-session value is given.
	 */
	public static final String K_ZA_UI_ATTR_SAVES_SESSION_YES = "1";						public static final int K_ZA_UI_ATTR_SAVES_SESSION_YES_INT = 1;
	public static final String K_ZA_UI_ATTR_SAVES_SESSION_NO = "0";							public static final int K_ZA_UI_ATTR_SAVES_SESSION_NO_INT = 0;
	public static final String K_ZA_UI_ATTR_SAVES_SESSION_ERASE = "2";						public static final int K_ZA_UI_ATTR_SAVES_SESSION_ERASE_INT = 2;
	public static final String K_ZA_UI_ATTR_SAVES_SESSION_ALLFORM = "3";						public static final int K_ZA_UI_ATTR_SAVES_SESSION_ALLFORM_INT = 3;
	public static final String K_ZA_UI_ATTR_SAVES_SESSION_ONLYME = "4";						public static final int K_ZA_UI_ATTR_SAVES_SESSION_ONLYME_INT = 4;
	public static final String K_ZA_UI_ATTR_SAVES_SESSION_ERASEFORMDATA_FROMSESSION = "5";						public static final int K_ZA_UI_ATTR_SAVES_SESSION_ERASEFORMDATA_FROMSESSION_INT = 5;
	public static final int K_ZA_UI_ATTR_SESSION_UPPER_LIMIT = 65535;
	
	// int versions of the String constants above
	public static final int K_ZA_UI_ATTR_FORM_DEFAULT_ACTION_INT = 1; public static final int K_ZA_UI_ATTR_FORM_ACTION_GOTO_INT = 1;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_INT = 5;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GOTO_ONSERVER_INT = 467;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_ONSERVER_INT = 2467;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GOTO_ONMOBILE_INT = 466;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GOTO_ABSOLUTE_ONMOBILE_INT = 2466;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_EXITAPP_INT = 55;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_OPENURL_INT = 66;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GOBACK_INT = 2;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_CHANGE_BUTTON_TEXT_AND_STATE_AND_SHOW_ITS_FORM_INT = 3;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_CHANGE_BUTTON_STATE_AND_SHOW_ITS_FORM_INT = 4;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SETATTR_INT = 6;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_CALLER_INT = 7;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GOTO_ANDSHOW_IN_DROPDOWNMODE_INT = 8;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_RETHINKHEIGHTS_INT = 9;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_DELETE_ELEMENT_INT = 10;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_FORCEDDELETE_ELEMENT_INT = 11;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_DEFAULT_FORM_INT = 12;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SETCOOKIE_INT = 13;
	
	public static final int K_ZA_UI_ATTR_FORM_ACTION_AVOID_DELETION_INT = 15;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_ZAJAG_URL_INT = 875;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_DONTUSEDBFLAGON_INT = 321;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_DONTUSEDBFLAGOFF_INT = 320;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_ORIENTATION_INT = 768;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_ORIENTATION_AND_REPAINT_INT = 769;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SWITCH_ORIENTATION_AND_REPAINT_INT = 770;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_LANGUAGE_INT = 526;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_ENCRYPTION_KEY_INT = 362;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_SET_FOCUS_ON_ELEMENT_INT = 327;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_PLAY_INT = 66759;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_STOP_INT = 66786;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_HECL_EXEC_INT = 66100;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_HECL_EXEC_BLOCK_UNTIL_FINISHED_INT = 66115;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_HECL_STOP_INT = 66200;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GET_LOCATION_INT = 527;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_GET_LOCATION_READY_INT = 5277;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_FORCE_REPAINT_INT = 778;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_TRIGGER_TIMER_INT = 874;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_PAGE_UP_INT = 748;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_PAGE_DOWN_INT = 743;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_NULL_INT = 0;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_DEFAULT_INT = 100;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_CIRCULAR_NAV_INT = 99;
	public static final int K_ZA_UI_ATTR_FORM_ACTION_CUSTOM_INT = 3232;
	
	// attribute indexes inside a form definition
	public static final int K_ZA_UI_ATTR_FORM_ITEM_TYPE_IDX = 0; 
	public static final int K_ZA_UI_ATTR_FORM_UID_IDX = 1; 
	public static final int K_ZA_UI_ATTR_FORM_PAGECOUNT_IDX = 2; 
	public static final int K_ZA_UI_ATTR_FORM_ACTUALPAGE_IDX = 3; 
	public static final int K_ZA_UI_ATTR_FORM_TEMPLATE_IDX = 4; // this is actually the Template UID  
	public static final int K_ZA_UI_ATTR_FORM_FOCUSABLE_IDX = 5; 
	public static final int K_ZA_UI_ATTR_FORM_XCOORD_IDX = 6; 
	public static final int K_ZA_UI_ATTR_FORM_YCOORD_IDX = 7; 
	public static final int K_ZA_UI_ATTR_FORM_HEIGHT_IDX = 8; 
	public static final int K_ZA_UI_ATTR_FORM_WIDTH_IDX = 9;
	public static final int K_ZA_UI_ATTR_FORM_COLORDEF_IDX = 10; 
	public static final int K_ZA_UI_ATTR_FORM_BACKG_IMG_IDX = 11; 
	public static final int K_ZA_UI_ATTR_FORM_LAYOUT_IDX = 12; 
	public static final int K_ZA_UI_ATTR_FORM_LAYOUT_DIST_IDX = 13; 
	public static final int K_ZA_UI_ATTR_FORM_SPACE_BETWEEN_ITEMS_IDX = 14; 
	public static final int K_ZA_UI_ATTR_FORM_FX_ONSHOW_IDX = 15; //fx=effects 
	public static final int K_ZA_UI_ATTR_FORM_FX_ONHIDE_IDX = 16; //fx=effects 
	public static final int K_ZA_UI_ATTR_FORM_FX_SMOOTHNESS_IDX = 17; //fx=effects 
	/**
	 * Appearance fills slots 0..17 (type, uid, two fixed values and 14 arguments), so the
	 * behaviour attributes begin right after them at 18.
	 */
	public static final int K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX = 18; 
	
	/**
	 * The behaviour string carries 16 values after its type code, matching these offsets 18
	 * through 33.
	 */
	public static final int K_ZA_UI_ATTR_FORM_ACTIONFOCUS_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 0; 
	public static final int K_ZA_UI_ATTR_FORM_ACTIONPARAM_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 1; 
	
	public static final int K_ZA_UI_ATTR_FORM_DEFAULT_FOCUS_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 2;
	
	public static final int K_ZA_UI_ATTR_FORM_ACTIONUP_FOCUS_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 3; 
	public static final int K_ZA_UI_ATTR_FORM_ACTIONUP_FOCUS_PARAM_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 4; 
	public static final int K_ZA_UI_ATTR_FORM_ACTIONDOWN_FOCUS_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 5; 
	public static final int K_ZA_UI_ATTR_FORM_ACTIONDOWN_FOCUS_PARAM_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 6; 
	
	public static final int K_ZA_UI_ATTR_FORM_ACTIONLEFT_FOCUS_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 7; 
	public static final int K_ZA_UI_ATTR_FORM_ACTIONLEFT_FOCUS_PARAM_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 8; 
	public static final int K_ZA_UI_ATTR_FORM_ACTIONRIGHT_FOCUS_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 9; 
	public static final int K_ZA_UI_ATTR_FORM_ACTIONRIGHT_FOCUS_PARAM_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 10; 
	
	public static final int K_ZA_UI_ATTR_FORM_ACTION_TIMER_INDEX_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 11; 
	public static final int K_ZA_UI_ATTR_FORM_ACTION_TIMER_STARTAT_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 12; 
	
	public static final int K_ZA_UI_ATTR_FORM_SAVES_SESSION_PARAM_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 13; 
	public static final int K_ZA_UI_ATTR_FORM_HIDDEN_PARAM_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 14; 
	public static final int K_ZA_UI_ATTR_FORM_ALLOWDELETE_IDX = K_ZA_UI_ATTR_FORM_BEHAVIOR_BASE_IDX + 15; 
	
	/**
	 * The appearance builder defaults to layout "1" (vertical) and distribution "2" (even) when
	 * these arguments are null.
	 */
	public static final String K_ZA_UI_ATTR_FORM_LAYOUT_VERT = "1"; 		public static final int K_ZA_UI_ATTR_FORM_LAYOUT_VERT_IDX = 1; 
	public static final String K_ZA_UI_ATTR_FORM_LAYOUT_TILED = "2"; 		public static final int K_ZA_UI_ATTR_FORM_LAYOUT_TILED_IDX = 2; 
	public static final String K_ZA_UI_ATTR_FORM_LAYOUT_DIST_FIXED = "1"; 	public static final int K_ZA_UI_ATTR_FORM_LAYOUT_DIST_FIXED_IDX = 1; 
	public static final String K_ZA_UI_ATTR_FORM_LAYOUT_DIST_EVEN = "2"; 	public static final int K_ZA_UI_ATTR_FORM_LAYOUT_DIST_EVEN_IDX = 2; 
	
	
	/**
	 * Engine object set by ProsciuttoForm_Init; it supplies the memcache flag, the image array and
	 * the bReloadingImages flag used below.
	 */
	private static za_UI_api proshObject; 
	//Arrays and Vectors Used
	protected static int[][] ivectForms; 
	/**
	 * addElementDefinition writes the same values here at the same offset whenever the engine's
	 * memcache flag is set.
	 */
	protected static int[][] Memcache_ivectForms; // Memory Cache of ivectForms (To restore ivectForms in case of Changing orientation)
	/**
	 * Flat item list scanned by getLastButtonForActualForm, where an item type of -1 ends the
	 * list.
	 */
	protected static int[] ivectActualFormItems; 
	
	/**
	 * Scratch string rebuilt on every create call and then handed to TemporalView.
	 */
	private static String strElemAttrArray; 
	
	//FORM RELATED
	protected static int iLastFormIdx = 0; 
	/**
	 * Write offset inside the current row. It advances by each copied element and returns to 0
	 * when the form ends.
	 */
	protected static int iLastFormAttrsIdx = 0; 
	/**
	 * Incremented once per finished form; nothing in this class decrements it.
	 */
	protected static int iQtyActualFormQty = 0; 
	/**
	 * Set together with iFormEmptySlot by getEmptySlot; the pair keeps its old values when no row
	 * is free.
	 */
	protected static boolean bUsedEmptySlot = false; 
	protected static int iFormEmptySlot = -1; 
	/**
	 * Stays -1 until setDefaultForm runs. Any value of 0 or less makes a lookup of form id 0 fall
	 * back to the first form found in the table.
	 */
	protected static int defaultFormID = -1;
		
	//HASHTABLES
	protected static Hashtable hshUIDIndexes;

	
	/**
	 * Must run before any lookup or addElementDefinition, because they use hshUIDIndexes. A second
	 * call replaces the table and drops every UID mapping.
	 */
	public static void ProsciuttoForm_Init( za_UI_api a_proshObject )
	{
		proshObject = a_proshObject;
		
		hshUIDIndexes = new Hashtable();
	}
	
	
	public static void createUIFormDefinition_Appearance(String a_item_uid, String a_template_idx, String a_focusable, String a_x_coord, String a_y_coord, String a_height, String a_width, String a_colordef, String a_image_background, String a_elements_layout,
			String a_elements_distribution, String a_pixelsBetweenElements, String a_fxOnShow, String a_fxOnHide, String a_fxSmoothness)
	{
		// Setting Attributes
		strElemAttrArray = new String(); 
		// Builds 18 fields, each followed by "&.", and replaces null arguments with defaults. With
		// only uid "5" given it yields
		// 901&.5&.1&.0&.-1&.1&.-1&.-1&.-1&.-1&.-1&.-1&.1&.2&.2&.0&.0&.1&. The uid has no default,
		// so null becomes the text "null".
		strElemAttrArray = 	
			K_ZA_UI_FORM	+"&."+a_item_uid+"&."+K_ZA_UI_ATTR_FORM_DEFAULT_ACTION+"&."+K_ZA_UI_ATTR_FORM_ACTION_NULL+
			"&."+(a_template_idx != null ? a_template_idx : "-1")+"&."+(a_focusable != null ? a_focusable : "1")+
			"&."+(a_x_coord != null ? a_x_coord : "-1")+"&."+(a_y_coord != null ? a_y_coord : "-1")+
			"&."+(a_height != null ? a_height : "-1")+
			"&."+(a_width != null ? a_width : "-1")+"&."+(a_colordef != null ? a_colordef : "-1")+
			"&."+(a_image_background != null ? a_image_background : "-1")+
			"&."+(a_elements_layout != null ? a_elements_layout : "1")+
			"&."+(a_elements_distribution != null ? a_elements_distribution : "2")+
			"&."+(a_pixelsBetweenElements != null ? a_pixelsBetweenElements : "2")+
			"&."+(a_fxOnShow != null ? a_fxOnShow : "0")+
			"&."+(a_fxOnHide != null ? a_fxOnHide : "0")+
			"&."+(a_fxSmoothness != null ? a_fxSmoothness : "1")+
			"&.";
		// Only the appearance step clears TemporalView, so the order is appearance, then
		// behaviour, then addElementDefinition, which clears it again.
		TemporalView.reset();
		TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
		// 1 = form appearance part
		TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
	}

	/**
	 * Builds the form's 16 behaviour values after the type code. Default focus falls back to the
	 * form's own uid, directional actions fall back to DEFAULT with parameter "0", timer fields to
	 * "-1", and the hidden parameter to a single space. The string is then parsed by TemporalView
	 * in mode 2 on top of the appearance data.
	 */
	public static void createUIFormDefinition_Behavior(String a_item_uid, String a_action_when_focused, String a_action_when_focused_parameter, String a_default_focus, String a_action_UP, String a_action_UP_parameter, String a_action_DOWN,
			String a_action_DOWN_parameter, String a_action_LEFT, String a_action_LEFT_parameter, String a_action_RIGHT, String a_action_RIGHT_parameter, String a_action_TIMER_index, String a_action_TIMER_start_at,
			String a_saves_session, String a_hidden_parameter, String a_allowdelete)
	{
		strElemAttrArray = new String(); 
		strElemAttrArray = 	K_ZA_UI_FORM 
				+"&."+
				(a_action_when_focused != null ? a_action_when_focused : "0")+"&."+(a_action_when_focused_parameter != null ? a_action_when_focused_parameter : "0")+"&."+
				(a_default_focus != null ? a_default_focus : a_item_uid)+"&."+(a_action_UP != null ? a_action_UP : K_ZA_UI_ATTR_FORM_ACTION_DEFAULT)+"&."+(a_action_UP_parameter != null ? a_action_UP_parameter : "0")+"&."+
				(a_action_DOWN != null ? a_action_DOWN : K_ZA_UI_ATTR_FORM_ACTION_DEFAULT)+"&."+(a_action_DOWN_parameter != null ? a_action_DOWN_parameter : "0")+"&."+
				(a_action_LEFT != null ? a_action_LEFT : K_ZA_UI_ATTR_FORM_ACTION_DEFAULT)+"&."+(a_action_LEFT_parameter != null ? a_action_LEFT_parameter : "0")+"&."+
				(a_action_RIGHT != null ? a_action_RIGHT : K_ZA_UI_ATTR_FORM_ACTION_DEFAULT)+"&."+(a_action_RIGHT_parameter != null ? a_action_RIGHT_parameter : "0")+"&."+
				(a_action_TIMER_index != null ? a_action_TIMER_index : "-1")+"&."+(a_action_TIMER_start_at != null ? a_action_TIMER_start_at : "-1")+
				"&."+
				(a_saves_session != null ? a_saves_session : K_ZA_UI_ATTR_SAVES_SESSION_NO)+
				"&."+(a_hidden_parameter != null ? a_hidden_parameter : " ")+"&."+
				(a_allowdelete != null ? a_allowdelete : K_ZA_UI_ATTR_FORM_ALLOWDELETE_YES)+
				"&.";
		TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
		// 2 = form behavior part
		TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(2);
	}

	/**
	 * Empty; the row is only chosen later, inside addElementDefinition.
	 */
	public static void startUIFormDefinition()
	{
				
	}
	
	/**
	 * A fresh row was taken only when no freed slot was used, so only then does the next-row
	 * counter move. The offset reset makes the next form write from slot 0.
	 */
	public static void endUIFormDefinition()
	{
		if ( bUsedEmptySlot == false )
		{
			iLastFormIdx++;	
		}
		
		iQtyActualFormQty++;
		iLastFormAttrsIdx = 0;
	}
	/**
	 * Finds the first row whose slot 0 is -1. A row below iLastFormIdx is a freed slot and gets
	 * reused; otherwise the next fresh row iLastFormIdx is picked. Example: with iLastFormIdx 3
	 * and row 1 freed, slot 1 is reused; with no freed row below 3, slot 3 is chosen.
	 */
	private static void getEmptySlot()
	{
		for ( int i = 0; i < ivectForms.length; i += 1 )
		{
			if ( ivectForms[i][0] == -1 )
			{
				if ( i < iLastFormIdx )
				{
					bUsedEmptySlot = true;
					iFormEmptySlot = i;
					break;
				}
				else
				{
					bUsedEmptySlot = false;
					iFormEmptySlot = iLastFormIdx;
					break;
				}
			}
		}
	}
	
	/**
	 * Call once per parsed element: the form first, which picks the row, then each of its buttons.
	 * A form's UID maps to its row, and a button's UID maps to the offset where its attributes
	 * begin. Forms and buttons share one table, so equal UIDs overwrite each other.
	 */
	public static void addElementDefinition()
	{		
		// We do put the UID into the Hashtable, just if we are a Form or a button
		if( TemporalView.ivectTemporalViewAttrs[0] == K_ZA_UI_FORM_INT)
		{
			getEmptySlot();
			hshUIDIndexes.put(String.valueOf(TemporalView.ivectTemporalViewAttrs[K_ZA_UI_ATTR_FORM_UID_IDX]), new Integer(iFormEmptySlot));
		}
		else if( TemporalView.ivectTemporalViewAttrs[0] == ProsciuttoButton.K_ZA_UI_BUTTON_INT)
		{
			hshUIDIndexes.put(String.valueOf(TemporalView.ivectTemporalViewAttrs[K_ZA_UI_ATTR_FORM_UID_IDX]), new Integer(iLastFormAttrsIdx));
		}

		// TemporalView copies the parsed values into the row at the current offset and returns how
		// many it wrote.
		int icopied = TemporalView.arraycopy(ivectForms[iFormEmptySlot], iLastFormAttrsIdx);
		if( proshObject.bUseMemCacheForOrientationChanges )
		{
			TemporalView.arraycopy(Memcache_ivectForms[iFormEmptySlot], iLastFormAttrsIdx);
		}
		        
		// Moves the offset past this element. Example: a form copies 34 values, so its first
		// button is stored at offset 34.
		iLastFormAttrsIdx += icopied; 
		// Clears TemporalView so the next element starts from empty attributes.
		reset();
	}
	
	private static void reset()
	{
		TemporalView.reset();
	}
	
	/**
	 * Id 0 asks for the default form, and that only applies once a row exists. With no default
	 * set, the first form found in the table is used; otherwise the call recurses once on
	 * defaultFormID, which is positive, so it ends. Any other id is a plain table lookup that
	 * returns -1 when the id is absent, and returns a button's in-row offset if given a button
	 * UID.
	 */
	public static int ZA_UI_Api_GetFormIndex(int iFormID)
	{
		int iFormIndex = -1;
				
		if ( iFormID == 0 && ivectForms.length > 0 && iLastFormIdx > 0 )
		{
			if ( defaultFormID <= 0 )
			{
				iFormIndex = ZA_UI_Api_IsAnyFormLoadedInMemory();	
			}
			else
			{
				iFormIndex = ZA_UI_Api_GetFormIndex(defaultFormID);
			}
		}
		else
		{
			Integer nTmp = (Integer) hshUIDIndexes.get(String.valueOf(iFormID)); 
			if ( nTmp != null )
			{
				iFormIndex = nTmp.intValue();
			}		
		}
		
		return iFormIndex; 
	}
	
	
	/**
	 * Walks the keys in Hashtable order, which is unspecified, and returns the row of the first
	 * key that really belongs to a form, or -1. kTmp is cleared on each mismatch, so a loop that
	 * ends without a match yields -1.
	 */
	public static int ZA_UI_Api_IsAnyFormLoadedInMemory()
	{
		int iFormIndex = -1; 		
		Integer nTmp = null;
		String kTmp = null;
		Enumeration e = null;
		
		if ( hshUIDIndexes.size() > 0 ) 
		{
			e = hshUIDIndexes.keys();
			while( e.hasMoreElements() ) 
			{
				if ( e.hasMoreElements() )
				{
					kTmp = (String) e.nextElement(); 
					// The table holds buttons too, whose value is their offset in a form: only a
					// form's own row holds the key as its uid.
					nTmp = (Integer) hshUIDIndexes.get(kTmp);
					// The bounds check comes first, so a button offset such as 34 in a table of
					// fewer rows is skipped before indexing.
					if ( nTmp.intValue() < ivectForms.length && ivectForms[nTmp.intValue()][K_ZA_UI_ATTR_FORM_UID_IDX] == Integer.parseInt(kTmp) )
					{
						break;
					}				
					kTmp = null;
				}
			}				
		}

		// Looks up the matched key again to turn it into the row index.
		if ( kTmp != null )
		{
			nTmp = (Integer) hshUIDIndexes.get(kTmp);
			if ( nTmp != null )
			{
				iFormIndex = nTmp.intValue();
			}
		}
		
		return iFormIndex;
	}
	
	/**
	 * Negative UIDs are ignored. Only the mapping is removed, not the row's data.
	 */
	public static void removeUIDFromHashtable(int a_iElementUID)
	{
		if ( a_iElementUID > -1 )
		{
			hshUIDIndexes.remove(String.valueOf(a_iElementUID));
		}
	}

	/**
	 * Walks the item list using a stride that depends on the item type: 34 for a form and 40 for a
	 * button. It returns where the last button starts, stopping at a -1 type. Example: form,
	 * button, button, then -1 gives j = 0, 34, 74, 114 and returns 74. With no button it returns
	 * 0, and an unknown type keeps the previous stride.
	 */
	public static int getLastButtonForActualForm()
	{	
			
		int iButtonStartIndex = 0; 
		int iCurrentItemAttribQty =  K_ZA_UI_ATTR_FORM_QTY; 

		
		for (int j = 0; j < ivectActualFormItems.length; j += ( iCurrentItemAttribQty + 1 ) )
		{
			if ( ivectActualFormItems[j] == K_ZA_UI_FORM_INT )
			{
				iCurrentItemAttribQty = K_ZA_UI_ATTR_FORM_QTY; 
			}
			else if ( ivectActualFormItems[j] == ProsciuttoButton.K_ZA_UI_BUTTON_INT )
			{
				iCurrentItemAttribQty = 39;
				iButtonStartIndex = j;
			}
			else if ( ivectActualFormItems[j] == -1 )
			{
				return iButtonStartIndex;
			}
		}
		return iButtonStartIndex;
	}
	
	
	/**
	 * The attribute sits at the button's start offset plus the attribute index inside the form's
	 * row. There is no bounds check, so bad values throw ArrayIndexOutOfBoundsException.
	 */
	public static int ZA_UI_Api_GetButtonAttributeValue(int a_iFormIndex, int a_iBtnStartOffAttrsIdx, int a_iAttrIndex)
	{
	
		int iAttrValue = -1; 
		
		
		iAttrValue = ivectForms[ a_iFormIndex ][ a_iBtnStartOffAttrsIdx + a_iAttrIndex ];
			
		return iAttrValue;  
	}
	
	public static void ZA_UI_Api_SetButtonAttributeValue(int a_iFormIndex, int a_iBtnStartOffAttrsIdx, int a_iAttrIndex, int a_iValue)
	{		

		// Writes only to ivectForms, not to Memcache_ivectForms.
		ivectForms[ a_iFormIndex ][ a_iBtnStartOffAttrsIdx + a_iAttrIndex ] = a_iValue;
		
	}
	
	/**
	 * The form index is only checked for being non-negative; the result is the button's offset
	 * from the shared table, whatever the form. A form UID would return a row index instead.
	 */
	public static int ZA_UI_Api_GetButtonIndex(int iButtonID, int iFormIndex)
	{		
		int iButtonIndex = -1;
		if ( iFormIndex > -1 && iButtonID > -1 )
		{
			Integer nTmp = (Integer) hshUIDIndexes.get(String.valueOf(iButtonID)); 
			if ( nTmp != null )
			{
				iButtonIndex = nTmp.intValue();
			}
		}
		return iButtonIndex; 
	}
	
	/**
	 * A null id leaves the default unchanged, and a_bInit is not read. Non-numeric text throws
	 * NumberFormatException.
	 */
	public static void setDefaultForm(String a_strDefaultFormID, boolean a_bInit)
	{
		if ( a_strDefaultFormID != null )
		{
			defaultFormID = Integer.parseInt(a_strDefaultFormID);			
		}
	}

	
	/**
	 * Raises bReloadingImages for the duration of the walk. It steps through the row with a stride
	 * set by each item's type and asks the image array to load the background image of the form,
	 * and the background and focused images of each button. It stops at the first item that is
	 * neither a form nor a button, such as -1 padding.
	 */
	public static void prepareImagesToBeUsedInThisForm(int iFormIndex, boolean a_bRefreshAfterEachLoad)
	{
 		int iFormIdx = -1; 
		int iTplIdx = -1; 
		int iCurItemAttribQty = K_ZA_UI_ATTR_FORM_QTY; 
		
        proshObject.bReloadingImages = true;

		iFormIdx = iFormIndex;
		if ( iFormIdx >= 0 )
		{
			for (int j = 0; j < ivectForms[iFormIdx].length; j += ( iCurItemAttribQty + 1 ) )
			{
				if ( ivectForms[iFormIdx][j + K_ZA_UI_ATTR_FORM_ITEM_TYPE_IDX] == K_ZA_UI_FORM_INT )
				{
					iCurItemAttribQty = K_ZA_UI_ATTR_FORM_QTY; 
					proshObject.proshImageArray.ensureLoadImagesForThisImageArray(ivectForms[iFormIdx][j + K_ZA_UI_ATTR_FORM_BACKG_IMG_IDX]);
				}
				else if ( ivectForms[iFormIdx][j + K_ZA_UI_ATTR_FORM_ITEM_TYPE_IDX] == ProsciuttoButton.K_ZA_UI_BUTTON_INT )
				{
					iCurItemAttribQty = ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_QTY;
					// item background image and action picture
					proshObject.proshImageArray.ensureLoadImagesForThisImageArray(ivectForms[iFormIdx][j + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_BACKG_IMG_IDX]);
					proshObject.proshImageArray.ensureLoadImagesForThisImageArray(ivectForms[iFormIdx][j + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_FOCUSED_IMG_IDX]);
				}
				else
				{
					break;
				}
			}
    		
			// The template UID in slot 4 is -1 unless one was given, so only forms with a template
			// look up template images.
			if ( formHasTemplates( ivectForms[iFormIdx] ) )
			{
				
    	    	iTplIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ivectForms[iFormIdx][K_ZA_UI_ATTR_FORM_TEMPLATE_IDX]);

	    		if ( iTplIdx > -1 )
	    		{
	    			// template items (907) are 40 attributes long
	    			for (int j = 0; j < ProsciuttoTemplate.ivectTemplates[iTplIdx].length && ProsciuttoTemplate.ivectTemplates[iTplIdx][j] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT; j += 40 )
	    			{
	    				proshObject.proshImageArray.ensureLoadImagesForThisImageArray(ProsciuttoTemplate.ivectTemplates[iTplIdx][j + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_BACKG_IMG_IDX]);
	    				proshObject.proshImageArray.ensureLoadImagesForThisImageArray(ProsciuttoTemplate.ivectTemplates[iTplIdx][j + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_FOCUSED_IMG_IDX]);
	    			}
	    		}
			}
		}
		
		proshObject.bReloadingImages = false;
	}
	
	/**
	 * Reads slot 4 from the start of a form's row; any value of 0 or more counts as a template
	 * UID.
	 */
	public static boolean formHasTemplates(int[] ivectFormElementsDefinition)
	{
		return ivectFormElementsDefinition[ K_ZA_UI_ATTR_FORM_TEMPLATE_IDX ] > -1;
	}

	/**
	 * Returns -1 for an index past the end, which matches a stored -1. Negative indices are not
	 * guarded.
	 */
	public static int getAttributeValue(int a_iFormIdx, int a_iAttrIdx)
	{
		int iValToReturn = -1;
		if ( a_iFormIdx < ivectForms.length && a_iAttrIdx < ivectForms[a_iFormIdx].length )
		{
			iValToReturn = ivectForms[a_iFormIdx][a_iAttrIdx]; 	
		}		
		return iValToReturn;		
	}
}
