package com.velrovel.zamae;

import java.util.Hashtable;
import java.util.Vector;

public final class ProsciuttoButton {

    public static final String K_ZA_UI_BUTTON = "902";
    public static final int K_ZA_UI_BUTTON_INT = 902;
    /**
     * Equals the highest attribute index (39), not the attribute count (40).
     */
    public static final int K_ZA_UI_ATTR_BUTTON_QTY = 39;

    public static final String K_ZA_UI_ATTR_BUTTON_STYLE = "20";
    public static final String K_ZA_UI_ATTR_BUTTON_HEIGHT = "21";
    public static final String K_ZA_UI_ATTR_BUTTON_FONT = "22";
    public static final String K_ZA_UI_ATTR_BUTTON_TEXT = "23";

    public static final String K_ZA_UI_ATTR_BUTTON_DEFAULT_ACTION = "1"; // go to
    public static final String K_ZA_UI_ATTR_BUTTON_ACTION_GOTO = "1";

    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_TOP = "1";
    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_BOTTOM = "2";
    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_LEFT = "3";
    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_RIGHT = "4";
    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_NULL = "0";
    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_LEFT_ENSURE_BACKG_IMG_IS_SEEN = "9";
    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_WRAPPER_FIT = "8";
    public static final String K_ZA_UI_ATTR_BUTTON_ANCHOR_LEFT_ENSURE_BACKG_IMG_IS_SEEN__ALSOWRAPPER_FIT = "98";

    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_TOP_INT = 1;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_BOTTOM_INT = 2;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_LEFT_INT = 3;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_RIGHT_INT = 4;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_NULL_INT = 0;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_LEFT_ENSURE_BACKG_IMG_IS_SEEN_INT = 9;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_WRAPPER_FIT_INT = 8;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_LEFT_ENSURE_BACKG_IMG_IS_SEEN__ALSOWRAPPER_FIT_INT = 98;

    public static final String K_ZA_UI_ATTR_BUTTON_TEXTFX_NOFX = "0";
    public static final String K_ZA_UI_ATTR_BUTTON_TEXTFX_WRAP = "2";
    public static final String K_ZA_UI_ATTR_BUTTON_TEXTFX_SCROLL = "1";
    public static final String K_ZA_UI_ATTR_BUTTON_WIDTH_FIT_TO_TEXT = "-5";

    public static final int K_ZA_UI_ATTR_BUTTON_TEXTFX_NOFX_INT = 0;
    public static final int K_ZA_UI_ATTR_BUTTON_TEXTFX_WRAP_INT = 2;
    public static final int K_ZA_UI_ATTR_BUTTON_TEXTFX_SCROLL_INT = 1;
    public static final int K_ZA_UI_ATTR_BUTTON_WIDTH_FIT_TO_TEXT_INT = -5;

    public static final int K_ZA_UI_ATTR_BUTTON_ITEM_TYPE_IDX = 0;
    public static final int K_ZA_UI_ATTR_BUTTON_UID_IDX = 1;
    public static final int K_ZA_UI_ATTR_BUTTON_FOCUSABLE_IDX = 2;
    public static final int K_ZA_UI_ATTR_BUTTON_ANCHOR_IDX = 3;
    public static final int K_ZA_UI_ATTR_BUTTON_PAGENBR_IDX = 4;
    public static final int K_ZA_UI_ATTR_BUTTON_EDITABLE_IDX = 5;
    public static final int K_ZA_UI_ATTR_BUTTON_XCOORD_IDX = 6;
    public static final int K_ZA_UI_ATTR_BUTTON_YCOORD_IDX = 7;
    public static final int K_ZA_UI_ATTR_BUTTON_COLORDEF_IDX = 8;
    public static final int K_ZA_UI_ATTR_BUTTON_BACKG_IMG_IDX = 9;
    public static final int K_ZA_UI_ATTR_BUTTON_BACKG_IMG_ALIGN_IDX = 10;
    public static final int K_ZA_UI_ATTR_BUTTON_HEIGHT_IDX = 11;
    public static final int K_ZA_UI_ATTR_BUTTON_WIDTH_IDX = 12;
    public static final int K_ZA_UI_ATTR_BUTTON_ALIGNMENT_IDX = 13;
    public static final int K_ZA_UI_ATTR_BUTTON_FONT_IDX = 14;
    public static final int K_ZA_UI_ATTR_BUTTON_FONT_RGB_IDX = 15;
    public static final int K_ZA_UI_ATTR_BUTTON_FONT_FOCUSED_IDX = 16;
    public static final int K_ZA_UI_ATTR_BUTTON_FONT_FOCUSED_RGB_IDX = 17;
    public static final int K_ZA_UI_ATTR_BUTTON_TEXT_IDX = 18;
    public static final int K_ZA_UI_ATTR_BUTTON_TEXT_ALIGN_IDX = 19;
    public static final int K_ZA_UI_ATTR_BUTTON_TEXT_FX_IDX = 20;
    public static final int K_ZA_UI_ATTR_BUTTON_FOCUSED_IMG_IDX = 21;
    public static final int K_ZA_UI_ATTR_BUTTON_FOCUSED_IMG_ALIGN_IDX = 22;
    public static final int K_ZA_UI_ATTR_BUTTON_FX_ONSHOW_IDX = 23;
    public static final int K_ZA_UI_ATTR_BUTTON_FX_ONHIDE_IDX = 24;
    public static final int K_ZA_UI_ATTR_BUTTON_FX_SMOOTHNESS_IDX = 25;
    /**
     * Behavior attributes start where the 26 appearance attributes (0 to 25) end.
     */
    public static final int K_ZA_UI_ATTR_BUTTON_BEHAVIOR_BASE_IDX = 26;
    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONFOCUS_IDX = 26;
    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONPARAM_IDX = 27;

    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONUP_FOCUS_IDX = 28;
    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONUP_FOCUS_PARAM_IDX = 29;

    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONDOWN_FOCUS_IDX = 30;
    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONDOWN_FOCUS_PARAM_IDX = 31;

    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONLEFT_FOCUS_IDX = 32;
    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONLEFT_FOCUS_PARAM_IDX = 33;

    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONRIGHT_FOCUS_IDX = 34;
    public static final int K_ZA_UI_ATTR_BUTTON_ACTIONRIGHT_FOCUS_PARAM_IDX = 35;

    public static final int K_ZA_UI_ATTR_BUTTON_VALIDATOR_MASK_IDX = 36;
    public static final int K_ZA_UI_ATTR_BUTTON_VALIDATOR_PARAM_IDX = 37;
    public static final int K_ZA_UI_ATTR_BUTTON_SAVES_SESSION_PARAM_IDX = 38;
    public static final int K_ZA_UI_ATTR_BUTTON_HIDDEN_PARAM_IDX = 39;

    /**
     * Validator codes are bit flags combined into one mask. MIN_LENGTH is 0 and so has no bit of
     * its own.
     */
    public static final String K_ZA_UI_ATTR_VALIDATOR_MIN_LENGTH = "0";
    public static final String K_ZA_UI_ATTR_VALIDATOR_MAX_LENGTH = "1";
    public static final String K_ZA_UI_ATTR_VALIDATOR_NUMERIC = "2";

    public static final String K_ZA_UI_ATTR_VALIDATOR_MONTH = "4";
    public static final String K_ZA_UI_ATTR_VALIDATOR_DATE = "8";
    public static final String K_ZA_UI_ATTR_VALIDATOR_EMAIL = "16";
    public static final String K_ZA_UI_ATTR_VALIDATOR_URL = "32";
    public static final String K_ZA_UI_ATTR_VALIDATOR_PASSWORD = "64";

    public static final int K_ZA_UI_ATTR_VALIDATOR_MIN_LENGTH_INT = 0;
    public static final int K_ZA_UI_ATTR_VALIDATOR_MAX_LENGTH_INT = 1;
    public static final int K_ZA_UI_ATTR_VALIDATOR_NUMERIC_INT = 2;

    public static final int K_ZA_UI_ATTR_VALIDATOR_MONTH_INT = 4;
    public static final int K_ZA_UI_ATTR_VALIDATOR_DATE_INT = 8;
    public static final int K_ZA_UI_ATTR_VALIDATOR_EMAIL_INT = 16;
    public static final int K_ZA_UI_ATTR_VALIDATOR_URL_INT = 32;
    public static final int K_ZA_UI_ATTR_VALIDATOR_PASSWORD_INT = 64;

    public static final int K_ZA_UI_ATTR_VALIDATOR_MAX_MASK = 32;
    public static final int K_ZA_UI_ATTR_VALIDATOR_MAX_MASK_QTY = 7;

    /**
     * The lines cap counts slots, so 200 slots hold 100 (offset, length) pairs. The button table
     * likewise counts slots, three per button.
     */
    public static int K_ZA_UI_MAX_WRAPPERLINES = 200;
    public static int K_ZA_UI_MAX_WRAPPERBUTTONS = 10;

    private static za_UI_api proshObject;
    private static String strElemAttrArray;
    protected static int iActualButtonWrapperIdx; // we have an active button
    // holding lines
    protected static int iActualButtonWrapperLine; // on this index is the
    // initial scroll position
    protected static boolean bWrapperScrollModeOn = false;

    protected static int[] ivectWrapperLines = null; // the continuous array of wrapper lines
    // actually: pairs of (Start Offset , string LEN)
    protected static int[] ivectWrapperButtons = null; // per wrapped button:
    // (BUTTON_ID , first idx in wrapper lines , last idx in wrapper lines)
    protected static int iLastWrapperButtonIdx;
    protected static int iLastWrapperLinesIdx;

    /**
     * Maps a uid as a String to the start of that button's triple in ivectWrapperButtons.
     */
    private static Hashtable hshUIDIndexes;

    /**
     * Must run before any other method, since the uid table is null until then. Calling it again
     * drops all tracked uids.
     */
    public static void ProsciuttoButton_Init(final za_UI_api a_proshObject) {
        proshObject = a_proshObject;
        hshUIDIndexes = new Hashtable();
    }

    public static void createUIButtonDefinition_Appearance(final String a_item_uid, final String a_focusable, final String a_anchor,
	    final String a_editable, final String a_x_coord, final String a_y_coord, final String a_colordef,
	    final String a_image_background, final String a_image_bgd_alignment, final String a_height, final String a_width,
	    final String a_alignment, final String a_font, final String a_RGBtext, final String a_font_focused,
	    final String a_RGBtext_focused, final String a_defaultText, final String a_text_alignment, final String a_text_fx,
	    final String a_image_focused, final String a_image_focused_alignment, final String a_fxOnGainFocus, final String a_fxOnLoseFocus, final String a_fxSmoothness) {

	strElemAttrArray = new String();
	// Fields must stay in the order of the _IDX constants 0 to 25, each followed by "&.". A null
	// argument takes the default shown, while an empty string is kept. The page number slot is
	// always "0".
	strElemAttrArray = K_ZA_UI_BUTTON + "&." + a_item_uid + "&." + ((a_focusable != null) ? a_focusable : "1") + "&." + ((a_anchor != null) ? a_anchor : "0") + "&." + "0" + "&." + ((a_editable != null) ? a_editable : "0") + "&." + ((a_x_coord != null) ? a_x_coord : "-1") + "&." + ((a_y_coord != null) ? a_y_coord : "-1") + "&." + ((a_colordef != null) ? a_colordef : "-1") + "&." + ((a_image_background != null) ? a_image_background : "-1") + "&." + ((a_image_bgd_alignment != null) ? a_image_bgd_alignment : "3") + "&." + ((a_height != null) ? a_height : "-1") + "&." + ((a_width != null) ? a_width : "-1") + "&." + ((a_alignment != null) ? a_alignment : "3") + "&." + ((a_font != null) ? a_font : "-1") + "&." + ((a_RGBtext != null) ? a_RGBtext : "000000") + "&." + ((a_font_focused != null) ? a_font_focused : "-1") + "&." + ((a_RGBtext_focused != null) ? a_RGBtext_focused : "cccccc") + "&."
		+ ((a_defaultText != null) ? a_defaultText : " ") + "&." + ((a_text_alignment != null) ? a_text_alignment : "3") + "&." + ((a_text_fx != null) ? a_text_fx : "1") + "&." + ((a_image_focused != null) ? a_image_focused : "-1") + "&." + ((a_image_focused_alignment != null) ? a_image_focused_alignment : "3") + "&." + ((a_fxOnGainFocus != null) ? a_fxOnGainFocus : "0") + "&." + ((a_fxOnLoseFocus != null) ? a_fxOnLoseFocus : "0") + "&." + ((a_fxSmoothness != null) ? a_fxSmoothness : "1") + "&.";

	// Only the appearance call resets TemporalView. The behavior call adds to the same pending
	// element, so it must come after this one and before addElementDefinition, which commits and
	// resets.
	TemporalView.reset();
	TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
	TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
    }

    public static void createUIButtonDefinition_Behavior(final String a_item_uid, final String a_action_when_focused, final String a_action_when_focused_parameter,
	    final String a_action_UP, final String a_action_UP_parameter, final String a_action_DOWN, final String a_action_DOWN_parameter, final String a_action_LEFT, final String a_action_LEFT_parameter, final String a_action_RIGHT,
	    final String a_action_RIGHT_parameter, final String a_validator_mask, final String a_validator_mask_parameter, final String a_saves_session, final String a_hidden_parameter) {

	strElemAttrArray = new String();
	// The behavior record has no uid. Its fields map in order to indices 26 to 39, directly after
	// the appearance fields.
	strElemAttrArray = K_ZA_UI_BUTTON + "&." + ((a_action_when_focused != null) ? a_action_when_focused : "0") + "&." + ((a_action_when_focused_parameter != null) ? a_action_when_focused_parameter : "0") + "&." + ((a_action_UP != null) ? a_action_UP : "100") + "&." + ((a_action_UP_parameter != null) ? a_action_UP_parameter : "0") + "&." + ((a_action_DOWN != null) ? a_action_DOWN : "100") + "&." + ((a_action_DOWN_parameter != null) ? a_action_DOWN_parameter : "0") + "&." + ((a_action_LEFT != null) ? a_action_LEFT : "100") + "&." + ((a_action_LEFT_parameter != null) ? a_action_LEFT_parameter : "0") + "&."
		+ ((a_action_RIGHT != null) ? a_action_RIGHT : "100") + "&." + ((a_action_RIGHT_parameter != null) ? a_action_RIGHT_parameter : "0") + "&." + ((a_validator_mask != null) ? a_validator_mask : "-1") + "&." + ((a_validator_mask_parameter != null) ? a_validator_mask_parameter : "-1") + "&." + ((a_saves_session != null) ? a_saves_session : "0") + "&." + ((a_hidden_parameter != null) ? a_hidden_parameter : " ") + "&.";

	TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
	TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(2);
    }

    public static void addElementDefinition() {
	ProsciuttoForm.addElementDefinition();
	reset();
    }

    private static void reset() {
	TemporalView.reset();
    }

    /**
     * Returns -1 when the uid is not tracked.
     */
    public static int ZA_UI_Api_GetWrapperButtonIndex(final int iButtonID) {
	int iWrapperButtonIndex = -1;
	Integer nTmp;

	nTmp = (Integer) hshUIDIndexes.get(String.valueOf(iButtonID));

	if (nTmp != null) {
	    iWrapperButtonIndex = nTmp.intValue();
	}

	return iWrapperButtonIndex;
    }

    private static boolean ZA_UI_Api_CheckIfWrapperButtonLinesAreAlreadyCalculated(final int a_iButtonID) {
	boolean bFound = false;

	if (hshUIDIndexes.get(String.valueOf(a_iButtonID)) != null) {
	    bFound = true;
	}

	return bFound;
    }

    /**
     * Negative uids are ignored.
     */
    public static void removeUIDFromHashtable(final int a_iElementUID) {
	// removes a UID from the "tracking table"
	if (a_iElementUID > -1) {
	    hshUIDIndexes.remove(String.valueOf(a_iElementUID));
	}
    }

    /**
     * Only the uid table is cleared. The counters and arrays keep their values.
     */
    public static void resetWrapperHashTable() {
	hshUIDIndexes.clear();
    }

    /**
     * Fills the shared wrapper arrays for one button. Returns -1 in these cases: the button has no
     * text, its text fx is below wrap, it was already calculated and no recalculation is forced,
     * or its text fits. Otherwise returns the number of pairs written. ProsciuttoButton_Init must
     * have run and both wrapper arrays must be allocated first. The call leaves proshObject's
     * scroll fields and the internal font index changed.
     */
    public static int ZA_UI_Api_CalculateWrapperLinesForButton(final int[] ivectButtonDefintion, final int iStartOfButtonAttrsInArray, final int a_iElementWidth, final boolean a_bForceRecalculate) throws Exception {
	// Method called with the array of button attributes, the idx where this button is defined in the array, the width to fit in the wrapper text, and the flag
	// a_bForceRecalculate that re-calculates the wrapper lines even if already done before
	int iLinesCounter = -1;
	boolean bAlreadyCalculated = false;

	// Cleared on every call, so after an early return the focused text is empty rather than left
	// over from an earlier button.
	proshObject.strFocusedText = new String();
	if (ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_TEXT_IDX] > -1) {
	    // there's a text in this button

	    bAlreadyCalculated = ProsciuttoButton.ZA_UI_Api_CheckIfWrapperButtonLinesAreAlreadyCalculated(ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_UID_IDX]);
	    // Any fx value of wrap or above is treated as wrapping.
	    if (ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_TEXT_FX_IDX] >= ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_TEXTFX_WRAP_INT) {
		// we have a wrapping text FX

		if (!bAlreadyCalculated || a_bForceRecalculate) {
		    // no previous calculation, or a forced one, so Proceed
		    int iWrapperBtnIdx = -1;

		    if (bAlreadyCalculated) {
			iWrapperBtnIdx = ZA_UI_Api_GetWrapperButtonIndex(ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_UID_IDX]);
		    }

		    proshObject.strFocusedText = AppString.getAppString(ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_TEXT_IDX]);

		    int iFontIdx = -1;
		    int iCurrentIndex = -1;

		    // Widths are measured with the focused font if one is defined, else the normal font,
		    // else the default font.
		    iFontIdx = ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_FONT_FOCUSED_IDX]);

		    if (iFontIdx > -1) {
			iCurrentIndex = iFontIdx;
			ProsciuttoFont.ZA_UI_Api_GetFontFromFontIndex_AndSetInternal(iCurrentIndex); // this updates the internal index
		    }
		    else {
			iFontIdx = ProsciuttoFont.ZA_UI_Api_GetFontIndex(ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_FONT_IDX]);

			if (iFontIdx > -1) {
			    iCurrentIndex = iFontIdx;
			    ProsciuttoFont.ZA_UI_Api_GetFontFromFontIndex_AndSetInternal(iCurrentIndex); // this updates the internal index
			}
			else { // load a default font
			    ProsciuttoFont.ZA_UI_Api_GetDefaultFont();
			}
		    }

		    proshObject.iScrollStringStartOffset = 0; // to start always from the very beginning
		    // This first measurement only decides whether wrapping is needed at all.
		    proshObject.iScrollStringLen = proshObject.ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(proshObject.strFocusedText, proshObject.iScrollStringStartOffset, a_iElementWidth, 3, false);
		    proshObject.iScrollFullStringLen = proshObject.strFocusedText.length();

		    // Lines are needed when the text does not fit (measured length positive but shorter
		    // than the full text) or recalculation is forced. A forced call needs them even when
		    // the text fits.
		    final boolean bNeedsLines = (proshObject.iScrollStringLen < proshObject.iScrollFullStringLen && proshObject.iScrollStringLen > 0) || a_bForceRecalculate;

		    // Proceed only if the button table has room for one more triple or the button is
		    // already in it, and lines are needed.
		    if ((iLastWrapperButtonIdx + 2 < K_ZA_UI_MAX_WRAPPERBUTTONS || bAlreadyCalculated) && bNeedsLines) {
			// we proceed because the actual string won't fit into the allowed real estate

			if (!(a_bForceRecalculate && bAlreadyCalculated)) {
			    // put it in the Hashtable unless we are re-calculating an existing one
			    hshUIDIndexes.put(String.valueOf(ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_UID_IDX]), new Integer(iLastWrapperButtonIdx));

			    // The uid and the first lines index go into the first two slots now. The third
			    // slot is filled after the loop.
			    ivectWrapperButtons[iLastWrapperButtonIdx] = ivectButtonDefintion[iStartOfButtonAttrsInArray + ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_UID_IDX];
			    iLastWrapperButtonIdx++;
			    ivectWrapperButtons[iLastWrapperButtonIdx] = iLastWrapperLinesIdx;
			    iLastWrapperButtonIdx++;
			}

			int iLastWrapperLinesIdxLocal = iLastWrapperLinesIdx;
			int iLastWrapperButtonIdxLocal = iLastWrapperButtonIdx;
			int iOldFirstLinesIdx = -1;

			// A forced recalculation of a known button reuses its own slots. Lines restart at the
			// button's recorded first offset, and its last-index slot sits at iWrapperBtnIdx + 2.
			// The old lines are overwritten in place, unless another button's lines follow them:
			// then the lines are written at the end first, and go back in place after the loop
			// only if they fit there, so more lines can't overwrite the other button's.
			if (a_bForceRecalculate && bAlreadyCalculated) {
			    iLastWrapperLinesIdxLocal = ivectWrapperButtons[iWrapperBtnIdx + 1];
			    iLastWrapperButtonIdxLocal = iWrapperBtnIdx + 2;
			    if (ivectWrapperButtons[iWrapperBtnIdx + 2] + 1 < iLastWrapperLinesIdx) {
				iOldFirstLinesIdx = iLastWrapperLinesIdxLocal;
				iLastWrapperLinesIdxLocal = iLastWrapperLinesIdx;
			    }
			}

			if (iLastWrapperButtonIdxLocal < K_ZA_UI_MAX_WRAPPERBUTTONS) {
			    iLinesCounter = 0;
			    // The loop stops when the measured length drops to 0 or below, or when the lines
			    // array cap is reached. Each line takes two slots.
			    while (proshObject.iScrollStringLen > 0 && iLastWrapperLinesIdxLocal < K_ZA_UI_MAX_WRAPPERLINES) {
				// comprobar si start-offset (tras el calc cte) es igual a ' ' y, de ser asi, saltar
				// al start-offset no-igual a ' '
				if (proshObject.strFocusedText.length() > proshObject.iScrollStringStartOffset) {
				    // A line never starts with blanks, and a single "&nl&" marker right after them
				    // is skipped as 4 characters. Blanks after the marker are not skipped.
				    while (proshObject.strFocusedText.length() > proshObject.iScrollStringStartOffset &&
					    proshObject.strFocusedText.charAt(proshObject.iScrollStringStartOffset) == ' ') {
					proshObject.iScrollStringStartOffset++;
				    }

				    if (proshObject.strFocusedText.substring(proshObject.iScrollStringStartOffset).startsWith("&nl&")) {
					proshObject.iScrollStringStartOffset = proshObject.iScrollStringStartOffset + 4; // jump the new line
				    }
				}

				proshObject.iScrollStringLen = proshObject.ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(proshObject.strFocusedText, proshObject.iScrollStringStartOffset, a_iElementWidth, 3, true);

				// Each line is stored as a pair (start offset, length). Example: for "AB CD EF"
				// with three characters fitting per line, the pairs are (0,3), (3,3), (6,2). The
				// loop exits only after a pair with length 0 or less has been written, so when the
				// line cap is not hit, the last stored pair is that empty one, and iLinesCounter
				// counts it too.
				ivectWrapperLines[iLastWrapperLinesIdxLocal] = proshObject.iScrollStringStartOffset;
				iLastWrapperLinesIdxLocal++;

				ivectWrapperLines[iLastWrapperLinesIdxLocal] = proshObject.iScrollStringLen;
				iLastWrapperLinesIdxLocal++;

				proshObject.iScrollStringStartOffset = proshObject.iScrollStringStartOffset + proshObject.iScrollStringLen; // goto next

				iLinesCounter++;
			    }
			}

			if (iOldFirstLinesIdx > -1) {
			    if (iLastWrapperLinesIdxLocal - iLastWrapperLinesIdx <= ivectWrapperButtons[iWrapperBtnIdx + 2] + 1 - iOldFirstLinesIdx) {
				System.arraycopy(ivectWrapperLines, iLastWrapperLinesIdx, ivectWrapperLines, iOldFirstLinesIdx, iLastWrapperLinesIdxLocal - iLastWrapperLinesIdx);
				iLastWrapperLinesIdxLocal = iOldFirstLinesIdx + iLastWrapperLinesIdxLocal - iLastWrapperLinesIdx;
			    }
			    else {
				ivectWrapperButtons[iWrapperBtnIdx + 1] = iLastWrapperLinesIdx;
			    }
			}

			if (!bAlreadyCalculated || a_bForceRecalculate) {
			    // we have calculated the internal values properly thru the loop for the view/wrapper stuff
			    // so, set the correct indexes as the last members of each array to be used for accessing
			    // this series of wrapper lines...
			    if (iLastWrapperLinesIdxLocal < K_ZA_UI_MAX_WRAPPERLINES && iLastWrapperButtonIdxLocal < K_ZA_UI_MAX_WRAPPERBUTTONS) {
				if (iLastWrapperLinesIdxLocal > 0) {
				    // The third slot of the button's triple holds the index of the last used lines
				    // slot, which is the length entry of the final pair, not one past it. When no
				    // line was written it holds the start index instead.
				    ivectWrapperButtons[iLastWrapperButtonIdxLocal] = iLastWrapperLinesIdxLocal - 1;
				}
				else {
				    ivectWrapperButtons[iLastWrapperButtonIdxLocal] = iLastWrapperLinesIdxLocal;
				}
				iLastWrapperButtonIdxLocal++;
			    }

			    // Only a newly tracked button moves the button end counter. A recalculation moves
			    // the lines end counter only when its lines now reach past it.
			    if (!bAlreadyCalculated) {
				// only update the global values if new-button...
				iLastWrapperLinesIdx = iLastWrapperLinesIdxLocal;
				iLastWrapperButtonIdx = iLastWrapperButtonIdxLocal;
			    }
			    else if (iLastWrapperLinesIdxLocal > iLastWrapperLinesIdx) {
				iLastWrapperLinesIdx = iLastWrapperLinesIdxLocal;
			    }
			}
		    }
		    else if (bNeedsLines) {
			// Here the table is full and the button new to it: this fails only for a text that
			// needs lines, while a fitting text returns -1.
			// throw exception
			throw new Exception("Prosciutto: too many wrapper buttons: actual = " + iLastWrapperButtonIdx + ", max = " + K_ZA_UI_MAX_WRAPPERBUTTONS);
		    }
		}
	    }
	}

	return iLinesCounter; // number of lines calculated
    }

    public static int ZA_UI_Api_Validator_GetValidatorParam(final int[] ivectFormElementsDefinition, final int iStartOfButtonDefinitionIdx, final int iMask) {
	// returns the parameter defined for a validator set of a button, with the
	// indicated iMask

	final int iButtonMask = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + K_ZA_UI_ATTR_BUTTON_VALIDATOR_MASK_IDX];
	int iResult = -1;
	int iValueToReturn = -1;
	int iParamPosition = -1;

	if (iButtonMask > -1) {
	    // by simple masking it determines the returned length

	    iResult = (iButtonMask & iMask);

	    // With MIN_LENGTH (0) the AND is always 0, so it is not taken as absent. For any other
	    // mask, a bit that is not set gives -1.
	    if (iMask != K_ZA_UI_ATTR_VALIDATOR_MIN_LENGTH_INT && iResult == 0) {
		iResult = -1; // not found
	    }

	    if (iResult > -1) {
		// the bit-mask is here...

		if (iMask != K_ZA_UI_ATTR_VALIDATOR_NUMERIC_INT && iMask != K_ZA_UI_ATTR_VALIDATOR_EMAIL_INT) {
		    if (iMask == K_ZA_UI_ATTR_VALIDATOR_MIN_LENGTH_INT) {
			iParamPosition = 0; // first parameter = Min length
		    }
		    else if (iMask == K_ZA_UI_ATTR_VALIDATOR_MAX_LENGTH_INT) {
			iParamPosition = 1; // second parameter
		    }
		}

		// MIN_LENGTH and the odd masks, in practice MAX_LENGTH, reach this branch. The parameter
		// string has the form "min|max": MIN_LENGTH reads its first entry and MAX_LENGTH its
		// second. Example: mask 3 with "2|12" returns 2 and 12. A non-numeric entry makes parseInt
		// throw NumberFormatException.
		if (iMask == K_ZA_UI_ATTR_VALIDATOR_MIN_LENGTH_INT || (iMask & K_ZA_UI_ATTR_VALIDATOR_MAX_LENGTH_INT) > 0) {
		    // second parameter present, so there must be a parameter for Max-Length defined...

		    if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + K_ZA_UI_ATTR_BUTTON_VALIDATOR_PARAM_IDX] > -1) {
			// here's the map string

			// split the one present...
			final Vector vectAux = new Vector(10);
			int iLength = -1;

			StringDefs.split(vectAux, AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + K_ZA_UI_ATTR_BUTTON_VALIDATOR_PARAM_IDX]), "|");

			if (vectAux.size() > 0) {
			    if (vectAux.elementAt(iParamPosition) != null) {
				iLength = Integer.parseInt(vectAux.elementAt(iParamPosition).toString());
				iValueToReturn = iLength;
			    }
			}
		    }
		}
		else {
		    // Other masks return the matched bit itself. Example: mask 18 queried with 16 returns
		    // 16.
		    iValueToReturn = iResult;
		}
	    }

	}

	// MAX_LENGTH falls back to 8 when its bit is unset, no value was read or the button has no
	// validator mask at all.
	if (iMask == K_ZA_UI_ATTR_VALIDATOR_MAX_LENGTH_INT && iValueToReturn == -1) {
	    iValueToReturn = 8; // default max length
	}

	return iValueToReturn;
    }

    /**
     * a_iBtnIdx is the start of the button's attributes in the form row. Example: a button at 40
     * with TEXT_IDX 18 reads slot 58. Returns -1 when the indexes fall outside the row.
     */
    public static int getAttributeValue(int a_iFormIdx, int a_iBtnIdx, int a_iAttrIdx) {
	int iValToReturn = -1;

	if (a_iFormIdx < ProsciuttoForm.ivectForms.length &&
		a_iBtnIdx >= 0 &&
		a_iAttrIdx >= 0 &&
		a_iBtnIdx + a_iAttrIdx < ProsciuttoForm.ivectForms[a_iFormIdx].length) {
	    iValToReturn = ProsciuttoForm.ivectForms[a_iFormIdx][a_iBtnIdx + a_iAttrIdx];
	}

	return iValToReturn;
    }
}
