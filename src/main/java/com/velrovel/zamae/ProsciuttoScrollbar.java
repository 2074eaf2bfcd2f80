/*
 * Keeps scrollbar definitions as integer rows in ivectScrollbarDefs and works out the on-screen
 * geometry of one active scrollbar and its selector. A definition is formatted as a "&."-delimited
 * record and handed to TemporalView. addElementDefinition then copies the parsed attributes into a
 * free or appended row and maps the UID to that row. endUIScrollbarDefinition advances the append
 * index. setupScrollbar finds the current form's scrollbar by UID and passes position and range to
 * setScrollbarStartSettings, which ends in scrollbarCalculateSelectorSize; that call positions the
 * selector before it sets the selector's height.
 */
package com.velrovel.zamae;

import java.util.Hashtable;

public final class ProsciuttoScrollbar {
	/**
	 * Owner UI object; setupScrollbar asks it to compute the current form's geometry and then
	 * reads iActualFormXCoord and iActualFormYCoord from it.
	 */
	private za_UI_api proshObject;
	
	/**
	 * One row per scrollbar, addressed by the K_ZA_UI_ATTR_SCROLLBAR_*_IDX constants; a row whose
	 * type slot (index 0) is -1 counts as free in getEmptySlot. Nothing in this class allocates
	 * it, so it must be assigned before any definition is added.
	 */
	protected int[][] ivectScrollbarDefs;
	
	/**
	* Implementation of a last index in the Scrollbar data structure.<br>
	* Sets an initial value corresponding to the first element index of the ivectScrollbarDefs structure.
	* @see #ivectScrollbarDefs
	*/
	public int iLastScrollbarDefIdx = 0;
	
	/**
	* Implementation of a last index in the row corresponding to the current Scrollbar data structure.<br>
	* Sets an initial value corresponding the the first (0) attribute for the current Scrollbar item.
	* @see #iLastScrollbarDefIdx
	* @see #ivectScrollbarDefs 
	*/
	protected int iLastScrollbarDefAttrsIdx = 0;
	
	/**
	 * Scrollbar definition row that has been loaded for use.
	 */
	protected int[] ivectActualScrollbarDefItems;
	
	/**
	 * State of the active scrollbar; -1 means none is set up or the value is unknown, and
	 * setupScrollbar puts most of these back to -1 when the form has no usable scrollbar.
	 */
	protected int iActualScrollbarIndex = -1;
	protected int iActualScrollbarWidth = -1;
	protected int iActualScrollbarHeight = -1;
	protected int iActualScrollbarXcoord = -1;
	protected int iActualScrollbarYcoord = -1;
	protected int iActualScrollbarMinValue = -1;
	protected int iActualScrollbarMaxValue = -1;
	protected int iActualScrollbarActualValue = -1;
	/**
	 * Result of ProsciuttoForm.getLastButtonForActualForm, from which setupScrollbar derives the
	 * scrollbar's maximum value.
	 */
	protected int iLastButtonStartIdx = 0;
	/**
	 * Type code written as the first field of every record; the string and int forms must stay
	 * equal.
	 */
	public static final String K_ZA_UI_SCROLLBAR = "900";
	public static final int K_ZA_UI_SCROLLBAR_INT = 900;
	
	/**
	 * Positions of attributes in a definition row; createScrollbarDefinition emits its fields in
	 * this same order after the type code.
	 */
	public static final int K_ZA_UI_ATTR_SCROLLBAR_QTY = 10;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_ITEM_TYPE_IDX = 0;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_UID_IDX = 1;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_ANCHOR_IDX = 2;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_COLORDEF_IDX = 3;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_XCOORD_IDX = 4;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_YCOORD_IDX = 5;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_HEIGHT_IDX = 6;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_WIDTH_IDX = 7;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_MIN_VALUE_IDX = 8;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_MAX_VALUE_IDX = 9;
	public static final int K_ZA_UI_ATTR_SCROLLBAR_ACTUAL_VALUE_IDX = 10;
	
	/**
	 * Selector height used when the range exceeds the track height; when the maximum is not
	 * positive it is subtracted from the track height instead.
	 */
	public static final int K_ZA_UI_SCROLLBAR_SELECTOR_HEIGHT_DEFAULT = 6;
	protected int iActualSclbarSelectorHeight = -1;
	protected int iActualSclbarSelectorXcoord = -1;
	protected int iActualSclbarSelectorYcoord = -1;	
	
	protected boolean bScrollbarAlreadySetup = false;
		
	private String strElemAttrArray;
	/**
	 * Set by getEmptySlot; when true, endUIScrollbarDefinition leaves iLastScrollbarDefIdx
	 * unchanged because the definition filled a gap rather than the next row.
	 */
	protected boolean bUsedEmptyScrollbarSlot = false;
	protected int iScrollbarEmptySlot = -1;
	protected int iQtyActualScrollbarQty = 0;
	/**
	 * Maps a scrollbar UID, written as a decimal string, to its row in ivectScrollbarDefs.
	 */
	private Hashtable hshUIDIndexes;
	
	public ProsciuttoScrollbar(za_UI_api a_proshObject){
		proshObject = a_proshObject;			
		hshUIDIndexes = new Hashtable();
	}
	
	public void createScrollbarDefinition(
									String a_iscrollbar_uid,	// scrollbar UID
									String a_iscrollbar_anchor,//anchor for stablishing the default origin for the scrollbar location
									String a_iscrollbar_colordef,//color definition for RGB mapping
									String a_iscrollbar_xcoord,//x-coord
									String a_iscrollbar_ycoord,//y-coord
									String a_iscrollbar_height,//height
									String a_iscrollbar_width,//width
									String a_iscrollbar_min_value,//min_value
									String a_iscrollbar_max_value,//max_value
									String a_iscrollbar_max_starting_value//starting value
								){
		
		// The record is stored only when addElementDefinition later copies the parsed attributes
		// into a row. For UID 12 with every other argument null it reads
		// 900&.12&.4&.-1&.-1&.-1&.-1&.6&.-1&.-1&.-1&.
		strElemAttrArray = new String();
		// This builds one type-coded record whose fields each end with "&.". Null arguments take
		// the defaults shown: anchor 4, width 6, and -1 for the rest, colour included.
		strElemAttrArray = 	K_ZA_UI_SCROLLBAR+"&."+
							a_iscrollbar_uid+"&."+
							((a_iscrollbar_anchor != null) ? a_iscrollbar_anchor : "4")+"&."+
							((a_iscrollbar_colordef != null) ? a_iscrollbar_colordef : "-1")+"&."+
							((a_iscrollbar_xcoord != null) ? a_iscrollbar_xcoord : "-1")+"&."+
							((a_iscrollbar_ycoord != null) ? a_iscrollbar_ycoord : "-1")+"&."+
							((a_iscrollbar_height != null) ? a_iscrollbar_height: "-1")+"&."+
							((a_iscrollbar_width != null) ? a_iscrollbar_width : "6")+"&."+
							((a_iscrollbar_min_value != null) ? a_iscrollbar_min_value : "-1")+"&."+
							((a_iscrollbar_max_value != null) ? a_iscrollbar_max_value : "-1")+"&."+
							((a_iscrollbar_max_starting_value != null) ? a_iscrollbar_max_starting_value : "-1")+"&.";	
								
		//Send the formatted line elsewhere for processing, then wipe it out and prepare for the next
		TemporalView.reset();
		TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
		TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
	}
	
	public void startUIScrollbarDefinition(){
		//do nothing so far
	}
	
	/**
	 * Advances the append index only when the row was appended and counts the definition. It then
	 * restarts the column index, so the next definition fills its row from attribute 0.
	 */
	public void endUIScrollbarDefinition(){
		if (!bUsedEmptyScrollbarSlot){
			iLastScrollbarDefIdx++;
		}
		iQtyActualScrollbarQty++;
		iLastScrollbarDefAttrsIdx = 0;
	}
	
	private void getEmptySlot(){
		// With no free row, the new row goes at iLastScrollbarDefIdx, never at the row of an
		// earlier call.
		bUsedEmptyScrollbarSlot = false;
		iScrollbarEmptySlot = iLastScrollbarDefIdx;
		// Only the first free row decides. For example, with append index 3 a free row 1 gives
		// slot 1 with the gap flag set, while full rows 0 to 2 and a free row 3 give slot 3.
		for (int i=0; i < ivectScrollbarDefs.length;i++){
			if (ivectScrollbarDefs[i][K_ZA_UI_ATTR_SCROLLBAR_ITEM_TYPE_IDX] == -1){
				// A free row below the append index is a gap and is reused. Otherwise the new row
				// goes at iLastScrollbarDefIdx rather than at the free row found.
				if (i < iLastScrollbarDefIdx){
					bUsedEmptyScrollbarSlot = true;
					iScrollbarEmptySlot = i;
				}
				else {
					bUsedEmptyScrollbarSlot = false;
					iScrollbarEmptySlot = iLastScrollbarDefIdx;
				}
				break;
			}
		}
	}
	
	/**
	 * Copies TemporalView's parsed attributes into the chosen row, starting at the current column
	 * index, and advances that index by the count arraycopy returns, so the next add continues
	 * where this one stopped. The UID at parsed slot 1 is then mapped to the row, replacing any
	 * earlier mapping for the same UID.
	 */
	public void addElementDefinition(){
		
		getEmptySlot();
		
		this.iLastScrollbarDefAttrsIdx += TemporalView.arraycopy(ivectScrollbarDefs[iScrollbarEmptySlot],this.iLastScrollbarDefAttrsIdx);
		hshUIDIndexes.put(String.valueOf(TemporalView.ivectTemporalViewAttrs[K_ZA_UI_ATTR_SCROLLBAR_UID_IDX]), new Integer(iScrollbarEmptySlot));
		TemporalView.reset();
	}
	
	/**
	 * Returns the row for a UID, or -1 when the UID was never added or has been removed.
	 */
	public int ZA_UI_Api_GetScrollbarDefIndex(int iScrollbarDefID){
		int iScrollbarDefIndex = -1;
		Integer nTmp = (Integer)hshUIDIndexes.get(String.valueOf(iScrollbarDefID));
		
		if (nTmp != null){
			iScrollbarDefIndex = nTmp.intValue();
		}
		
		return iScrollbarDefIndex;
	}
	
	/**
	 * Negative UIDs are ignored; only the lookup entry is dropped, and the row's contents stay as
	 * they were.
	 */
	public void removeUIDFromHashtable(int a_iElementUID){
		if (a_iElementUID > -1){
			hshUIDIndexes.remove(String.valueOf(a_iElementUID));
		}
	}
	
	/**
	 * Reads the form's slot 1 as the scrollbar UID. The scrollbar is set up only when that UID is
	 * mapped and form slot 2 is greater than 1; otherwise the active fields are cleared to -1.
	 */
	public void setupScrollbar (){
		int iScrollbarIdx = -1;
		iScrollbarIdx  = ZA_UI_Api_GetScrollbarDefIndex(ProsciuttoForm.ivectActualFormItems[1]);
		if (iScrollbarIdx > -1){
			if (ProsciuttoForm.ivectActualFormItems[2] > 1) {
					iLastButtonStartIdx = ProsciuttoForm.getLastButtonForActualForm();
					proshObject.ZA_UI_Api_Paint_Form_CalculatePositionAndSize(ProsciuttoForm.ivectActualFormItems);
					// Places the scrollbar at the form's origin and keeps the stored height and
					// width (passed as -1). The range runs from 0 to (iLastButtonStartIdx-34)/40;
					// for example, 154 gives (154-34)/40 = 3.
					setScrollbarStartSettings (
							iScrollbarIdx,
							proshObject.iActualFormXCoord,
							proshObject.iActualFormYCoord,
							-1,
							-1,
							0,
							(iLastButtonStartIdx-34)/40
							);
					// The active row is the same array as the stored definition, so a write
					// through either one shows in both.
					ivectActualScrollbarDefItems = ivectScrollbarDefs[iScrollbarIdx];
					iActualScrollbarIndex = iScrollbarIdx;
			}
			else {
				iActualScrollbarIndex = -1;
				ivectActualScrollbarDefItems = null;
				iActualScrollbarWidth = -1;
				iActualScrollbarHeight = -1;
				iActualScrollbarXcoord = -1;
				iActualScrollbarYcoord = -1;
				iActualScrollbarMinValue = -1;
				iActualScrollbarMaxValue = -1;
			}
		}
		else {
			ivectActualScrollbarDefItems = null;
			iActualScrollbarIndex = -1;
			iActualScrollbarWidth = -1;
			iActualScrollbarHeight = -1;
			iActualScrollbarXcoord = -1;
			iActualScrollbarYcoord = -1;
			iActualScrollbarMinValue = -1;
			iActualScrollbarMaxValue = -1;
		}
		
		
	}
	
	/**
	 * Does nothing for an out-of-range index. Coordinates, minimum and maximum are written to the
	 * row. A height or width of -1 keeps the stored value, and a stored width of -1 resolves to 0.
	 * The current value restarts at the minimum before the selector geometry is recomputed.
	 */
	public void setScrollbarStartSettings(
				int a_iScrollbarIndex,
				int a_xcoord,
				int a_ycoord,
				int a_iheight,
				int a_iwidth,
				int a_imin_value,
				int a_imax_value
			){
			
			if ((ivectScrollbarDefs.length > a_iScrollbarIndex) && (a_iScrollbarIndex > -1)) {
				ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_XCOORD_IDX] = a_xcoord;
				ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_YCOORD_IDX] = a_ycoord;
				if (a_iheight > -1){
					ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_HEIGHT_IDX] = a_iheight;
					iActualScrollbarHeight = a_iheight;
				}
				else {
					iActualScrollbarHeight = ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_HEIGHT_IDX];
				}
				if (a_iwidth > -1){
					ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_WIDTH_IDX] = a_iwidth;
					iActualScrollbarWidth = a_iwidth;
				}
				else if (ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_WIDTH_IDX] > -1) {
					iActualScrollbarWidth = ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_WIDTH_IDX];
				}
				else {
					iActualScrollbarWidth = 0;
				}
				ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_MIN_VALUE_IDX] = a_imin_value;
				ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_MAX_VALUE_IDX] = a_imax_value;
				
				iActualScrollbarXcoord = a_xcoord;
				iActualScrollbarYcoord = a_ycoord;
				iActualScrollbarMinValue = a_imin_value;
				iActualScrollbarMaxValue = a_imax_value;
				iActualScrollbarActualValue = a_imin_value;
				scrollbarCalculateSelectorSize();
			}
			
		}
	
	/**
	 * Stores the value only when it lies between the row's stored minimum and maximum, inclusive;
	 * values outside that range and bad indices are ignored, and the selector geometry is not
	 * recomputed here.
	 */
	public void setScrollbarActualValue(
			int a_iScrollbarIndex,
			int a_iActualValue
		){
		int iMaxValue = 0;
		int iMinValue = 0;
		
		if ((ivectScrollbarDefs.length > a_iScrollbarIndex) && (a_iScrollbarIndex > -1)) {
			iMinValue = ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_MIN_VALUE_IDX];
			iMaxValue = ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_MAX_VALUE_IDX];
			if (
				(a_iActualValue >= iMinValue) &&
				(a_iActualValue <= iMaxValue) ){
				ivectScrollbarDefs[a_iScrollbarIndex][K_ZA_UI_ATTR_SCROLLBAR_ACTUAL_VALUE_IDX] = a_iActualValue;
				iActualScrollbarActualValue = a_iActualValue;
			}
		}
		
	}
	
	/**
	 * The position is computed first, from whatever selector height was set before. Example with a
	 * track height of 60: a maximum of 3 gives 60/3 = 20, a maximum of 100 exceeds the track and
	 * gives 6, and a maximum of 0 gives 60-6 = 54.
	 */
	protected void scrollbarCalculateSelectorSize(){
		updateScrollbarSelectorPosition();
		if (iActualScrollbarMaxValue > 0){
			if (iActualScrollbarHeight >= iActualScrollbarMaxValue){
				iActualSclbarSelectorHeight = iActualScrollbarHeight / iActualScrollbarMaxValue;
			}
			else {
				iActualSclbarSelectorHeight = K_ZA_UI_SCROLLBAR_SELECTOR_HEIGHT_DEFAULT;
			}
		}
		else {
			iActualSclbarSelectorHeight = iActualScrollbarHeight-K_ZA_UI_SCROLLBAR_SELECTOR_HEIGHT_DEFAULT;
		}
	}
	
	/**
	 * Maps the value onto the track in proportion to a range size of max-min+1, then pulls the
	 * selector up so its bottom stays within the track. Example: Y 10, height 60, range 0 to 3,
	 * value 2 gives 10 + 120/4 = 40; with a selector height of 20, 60 does not pass 70, so the
	 * position stays 40. A range with no width puts the selector at the top.
	 */
	protected void updateScrollbarSelectorPosition(){
		iActualSclbarSelectorXcoord = iActualScrollbarXcoord;
		if ((iActualScrollbarMaxValue-iActualScrollbarMinValue) > 0){
			iActualSclbarSelectorYcoord = iActualScrollbarYcoord + ((iActualScrollbarActualValue * iActualScrollbarHeight)/(iActualScrollbarMaxValue-iActualScrollbarMinValue+1));
			if ((iActualSclbarSelectorYcoord + iActualSclbarSelectorHeight) > (iActualScrollbarYcoord+iActualScrollbarHeight)){
				iActualSclbarSelectorYcoord = (iActualScrollbarYcoord+iActualScrollbarHeight)
											  -iActualSclbarSelectorHeight;
			}
		}
		else {
			iActualSclbarSelectorYcoord = iActualScrollbarYcoord;
		}
	}
	
	/**
	 * Centres the selector on the given y, then clamps the bottom and after that the top, so the
	 * top wins when the selector is taller than the track. Example: track Y 10, height 60,
	 * selector 20, y 75 gives 65; since 65+20 passes 70, it becomes 50.
	 */
	protected void updateScrollbarSelectorPositionAdHoc(int a_ycoord){
		iActualSclbarSelectorYcoord = a_ycoord-(iActualSclbarSelectorHeight/2);
		if ((iActualSclbarSelectorYcoord+iActualSclbarSelectorHeight) > (iActualScrollbarYcoord+iActualScrollbarHeight)){
			iActualSclbarSelectorYcoord = (iActualScrollbarYcoord+iActualScrollbarHeight)
										  -iActualSclbarSelectorHeight;
		}
		if (iActualScrollbarYcoord > iActualSclbarSelectorYcoord){
			iActualSclbarSelectorYcoord = iActualScrollbarYcoord;
		}
	}
}
