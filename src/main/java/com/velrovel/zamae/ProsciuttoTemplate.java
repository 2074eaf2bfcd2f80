/*
 * Holds button templates in a static table, built the same way as other elements. The appearance
 * and behavior records are formatted as "&."-delimited strings and passed to TemporalView in modes
 * 1 and 2. addElementDefinition copies the parsed attributes into a row, mirrors them into
 * Memcache_ivectTemplates when that table has the row, and maps the UID to the row.
 * ProsciuttoTemplate_Init must run before any add or lookup, because it creates the UID map.
 * ZA_UI_Api_GetTemplateIndex resolves a UID to a row and records where in that row the template
 * starts.
 */
package com.velrovel.zamae;

import java.util.Hashtable;

public final class ProsciuttoTemplate {
	
	public static final String K_ZA_UI_TEMPLATE = "907";
	public static final int K_ZA_UI_TEMPLATE_INT = 907;
	
	/**
	 * One row can hold several 40-attribute entries in sequence; a -1 in an entry's first slot
	 * ends the scan, and a -1 at slot 0 marks the whole row free.
	 */
	protected static int ivectTemplates[][];
	/**
	 * Optional second table that receives the same attributes as ivectTemplates for every row it
	 * is long enough to hold.
	 */
	protected static int Memcache_ivectTemplates[][] = null;
	
	/**
	 * Processor defined template array where it has been loaded for use.
	 */
	protected static int ivectActualTemplateItems[];
	private static String strElemAttrArray;
	
	protected static int iLastTemplateIdx = 0;
	protected static int iLastTemplateAttrsIdx = 0;
	
	/**
	 * True once a definition has picked its row, so later adds in the same definition reuse that
	 * row instead of scanning again.
	 */
	protected static boolean bTemplateInjectionOpen = false;
	
	protected static boolean bUsedEmptyTplSlot = false;
	protected static int iTplEmptySlot = -1;
	/**
	 * Offset of the matched entry within its row, set by ZA_UI_Api_GetTemplateIndex; it is -1 when
	 * no entry matched.
	 */
	protected static int iTemplateSubIndex = -1;
	private static Hashtable hshUIDIndexes;
	
	public static void ProsciuttoTemplate_Init(){
		hshUIDIndexes = new Hashtable();
	}
	
	public static void createUIButtonTemplateDefinition_Appearance(
									String a_item_uid,							//UID for the button to be used for focusing/when delivered to the app
									String a_focusable,
									String a_anchor,							//anchor for stablishing the default origin for the drawing point
									String a_editable,
									String a_x_coord,							//x-coord
									String a_y_coord,							//y-coord
									String a_colordef,							//color definition for RGB mapping
									String a_image_background,					//background image
									String a_image_bgd_alignment,				//background image alignment
									String a_height,							//height
									String a_width,							//width
									String a_alignment,						//alignment
									String a_font,
									String a_RGBtext,							//text color [not selected]
									String a_font_focused,
									String a_RGBtext_focused,					//text color [focused]
									String a_defaultText,
									String a_text_alignment,
									String a_text_fx,
									String a_image_focused,					//focused image
									String a_image_focused_alignment,			//focused image alignment
									String a_fxOnGainFocus,
									String a_fxOnLoseFocus,
									String a_fxSmoothness
									){
		
		// A fixed 0 is written between the anchor and editable fields, and the text colours
		// default to 000000 and cccccc.
		strElemAttrArray = new String();
		strElemAttrArray = 	K_ZA_UI_TEMPLATE+"&."+
							a_item_uid+"&."+
							((a_focusable != null) ? a_focusable : "1")+"&."+
							((a_anchor != null) ? a_anchor : "0")+"&."+
							"0"+"&."+
							((a_editable != null) ? a_editable : "0")+"&."+
							((a_x_coord != null) ? a_x_coord : "-1")+"&."+
							((a_y_coord != null) ? a_y_coord: "-1")+"&."+
							((a_colordef != null) ? a_colordef : "-1")+"&."+
							((a_image_background != null) ? a_image_background : "-1")+"&."+
							((a_image_bgd_alignment != null) ? a_image_bgd_alignment : "3")+"&."+
							((a_height != null) ? a_height : "-1")+"&."+
							((a_width != null) ? a_width : "-1")+"&."+
							((a_alignment != null) ? a_alignment : "3")+"&."+
							((a_font != null) ? a_font : "-1")+"&."+
							((a_RGBtext != null) ? a_RGBtext : "000000")+"&."+
							((a_font_focused != null) ? a_font_focused : "-1")+"&."+
							((a_RGBtext_focused != null) ? a_RGBtext_focused : "cccccc")+"&."+
							((a_defaultText != null) ? a_defaultText : " ")+"&."+
							((a_text_alignment != null) ? a_text_alignment : "3")+"&."+
							((a_text_fx != null) ? a_text_fx: "1")+"&."+
							((a_image_focused != null) ? a_image_focused: "-1")+"&."+
							((a_image_focused_alignment != null) ? a_image_focused_alignment: "3")+"&."+
							((a_fxOnGainFocus != null) ? a_fxOnGainFocus : "0")+"&."+
							((a_fxOnLoseFocus != null) ? a_fxOnLoseFocus : "0")+"&."+
							((a_fxSmoothness != null) ? a_fxSmoothness : "1")+"&.";	
								
		//Send the formatted line elsewhere for processing, then wipe it out and prepare for the next
		TemporalView.reset();
		TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
		TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
	}
	
	public static void createUIButtonTemplateDefinition_Behavior(
									String a_item_uid,							//UID for the button to be used for focusing/when delivered to the app
									String a_action_when_focused,
									String a_action_when_focused_parameter,
									String a_action_UP,
									String a_action_UP_parameter,
									String a_action_DOWN,
									String a_action_DOWN_parameter,
									String a_action_LEFT,
									String a_action_LEFT_parameter,
									String a_action_RIGHT,
									String a_action_RIGHT_parameter,
									String a_validator_mask,
									String a_validator_mask_parameter,
									String a_saves_session,
									String a_hidden_parameter	//hidden options for behavior for the button
									){
		
		// Unlike the appearance record, this one has no UID field and is handed over in mode 2
		// without first resetting TemporalView; each direction action defaults to 100.
		strElemAttrArray = new String();
		strElemAttrArray = 	K_ZA_UI_TEMPLATE+"&."+
							((a_action_when_focused != null) ? a_action_when_focused : "0")+"&."+
							((a_action_when_focused_parameter != null) ? a_action_when_focused_parameter : "0")+"&."+
							((a_action_UP != null) ? a_action_UP : "100")+"&."+
							((a_action_UP_parameter != null) ? a_action_UP_parameter: "0")+"&."+
							((a_action_DOWN != null) ? a_action_DOWN : "100")+"&."+
							((a_action_DOWN_parameter != null) ? a_action_DOWN_parameter : "0")+"&."+
							((a_action_LEFT != null) ? a_action_LEFT : "100")+"&."+
							((a_action_LEFT_parameter != null) ? a_action_LEFT_parameter : "0")+"&."+
							((a_action_RIGHT != null) ? a_action_RIGHT : "100")+"&."+
							((a_action_RIGHT_parameter != null) ? a_action_RIGHT_parameter: "0")+"&."+
							((a_validator_mask != null) ? a_validator_mask: "-1")+"&."+
							((a_validator_mask_parameter != null) ? a_validator_mask_parameter: "-1")+"&."+
							((a_saves_session != null) ? a_saves_session: "0")+"&."+
							((a_hidden_parameter != null) ? a_hidden_parameter: " ")+"&.";	
								
		TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
		TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(2);
	}
	
	public static void startUITemplateDefinition(){
		reset();
		iLastTemplateAttrsIdx = 0;
	}
	
	/**
	 * Advances the append index only when the row was appended, then clears the open flag so the
	 * next definition picks a row again.
	 */
	public static void endUITemplateDefinition(){
		
		if (!bUsedEmptyTplSlot){
			++iLastTemplateIdx;
		}
		iLastTemplateAttrsIdx = 0;
		bTemplateInjectionOpen = false;
	}
	
	/**
	 * The scan runs once per definition. The first row with type -1 is used if it lies below the
	 * append index; otherwise the append index is used. Example: with append index 5, a free row 2
	 * gives slot 2, while full rows 0 to 4 give slot 5.
	 */
	private static void getEmptySlot(){
		if (!bTemplateInjectionOpen){
			bTemplateInjectionOpen = true;
			for (int i=0; i < ivectTemplates.length;i++){
				if (ivectTemplates[i][0] == -1){
					if (i < iLastTemplateIdx){
						bUsedEmptyTplSlot = true;
						iTplEmptySlot = i;
					}
					else {
						bUsedEmptyTplSlot = false;
						iTplEmptySlot = iLastTemplateIdx;
					}
					break;
				}
			}
		}
	}
	
	public static void addElementDefinition(){
		
		getEmptySlot();
		
		// Both tables receive the data at the same column, and the column index advances by the
		// count returned from the main table's copy.
		int icopied = TemporalView.arraycopy(ivectTemplates[iTplEmptySlot],iLastTemplateAttrsIdx);
		if ((Memcache_ivectTemplates != null) && (Memcache_ivectTemplates.length > iTplEmptySlot)) {
			TemporalView.arraycopy(Memcache_ivectTemplates[iTplEmptySlot],iLastTemplateAttrsIdx);
		}
		iLastTemplateAttrsIdx += icopied;
		// The UID comes from parsed slot 1; adding a second entry with the same UID replaces the
		// earlier mapping.
		hshUIDIndexes.put(String.valueOf(TemporalView.ivectTemporalViewAttrs[1]), new Integer(iTplEmptySlot));
		reset();
	}
	
	private static void reset(){
		TemporalView.reset();
	}
	
	/**
	 * Returns the row for a UID, or -1, and sets iTemplateSubIndex to the entry's offset. The scan
	 * steps by 40 while an entry's first slot is above -1, so a UID held in the second entry gives
	 * offset 40. If no entry matches, the row is still returned with the offset left at -1.
	 */
	public static int ZA_UI_Api_GetTemplateIndex(int iTemplateID){
		int iTemplateIndex = -1;
		Integer nTmp = (Integer)hshUIDIndexes.get(String.valueOf(iTemplateID));
		if (nTmp != null){
			iTemplateIndex = nTmp.intValue();
		}
		
		iTemplateSubIndex = -1;
		if (iTemplateIndex > -1) {
			// template rows hold consecutive 40-attribute entries; find the one carrying this UID
			for( int j = 0; ivectTemplates[iTemplateIndex][j + 0] > -1; j+=40) {
				if ( ivectTemplates[iTemplateIndex][j + 0] == K_ZA_UI_TEMPLATE_INT &&
						ivectTemplates[iTemplateIndex][j + 1] == iTemplateID){
					iTemplateSubIndex = j;
					return iTemplateIndex;
				}
			}
		}
		return iTemplateIndex;
	}
	
	/**
	 * Negative UIDs are skipped; only the lookup entry is removed, and the template row keeps its
	 * contents.
	 */
	public static void removeUIDFromHashtable(int a_iElementUID){
		if (a_iElementUID > -1){
			hshUIDIndexes.remove(String.valueOf(a_iElementUID));
		}
	}
}
