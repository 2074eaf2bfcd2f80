/*
 * Stores UI colour definitions as fixed-layout int rows and turns one row into paint settings.
 * createColorDefinition builds a "&."-separated attribute string, filling null arguments with
 * defaults, and hands it to TemporalView. addElementDefinition picks a row, copies TemporalView's
 * attributes into it and maps the UID to that row. endUIColorDefinition then advances the row
 * counter unless a freed row was reused. ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex picks
 * the colour group for the focus and wrap state, unpacks its 0xRRGGBB values and writes the
 * results into ProsciuttoPaintAny's static fields.
 */
package com.velrovel.zamae;

import java.util.Hashtable;

public final class ProsciuttoColorDef {
    /**
     * The string tag begins every definition string built below, and colorHasAnyBorderDefined
     * treats a row as a colour definition only when column 0 holds the int form, 906.
     */
    public static final String K_ZA_UI_COLORDEFINITION = "906";
    public static final int K_ZA_UI_COLORDEFINITION_INT = 906;
    public static final int K_ZA_UI_ATTR_COLORDEFINITION_QTY = 16;
    public static final int K_ZA_UI_ATTR_COLORDEF_ITEM_TYPE_IDX = 0;
    public static final int K_ZA_UI_ATTR_COLORDEF_UID_IDX = 1;
    /**
     * Columns 2 to 16 form three groups of five (normal, focused, wrap-selected): fill start RGB,
     * fill end RGB, paint style, border RGB and border thickness; RGB values are packed as
     * 0xRRGGBB and -1 means unset.
     */
    public static final int K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_START_IDX = 2;
    public static final int K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_END_IDX = 3;
    public static final int K_ZA_UI_ATTR_COLORDEF_BACKG_STYLE_IDX = 4;
    public static final int K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_RGB_IDX = 5;
    public static final int K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_THICK_IDX = 6;
    public static final int K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_RGB_START_IDX = 7;
    public static final int K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_RGB_END_IDX = 8;
    public static final int K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_STYLE_IDX = 9;
    public static final int K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_RGB_IDX = 10;
    public static final int K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_THICK_IDX = 11;
    public static final int K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BACKG_RGB_START_IDX = 12;
    public static final int K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BACKG_RGB_END_IDX = 13;
    public static final int K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BACKG_STYLE_IDX = 14;
    public static final int K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BORDER_RGB_IDX = 15;
    public static final int K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BORDER_THICK_IDX = 16;

        // Hold all color definitions (each sub-element being one color definition, laid out by the indexes above)
    	//    .. they can repeat, since there is a different internal ID (and index) assigned to each
    protected int[][] ivectColorDefs;
    /**
     * The row last resolved by ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex; each call
     * overwrites it.
     */
    protected int[] ivectActualColorDefItems;
        // Index of the last int[] added to the main array:
    public int iLastColorDefIdx = 0;
    /**
     * Write position inside the row being filled; addElementDefinition advances it by the count
     * arraycopy returns, and endUIColorDefinition puts it back to 0 so the next definition starts
     * at column 0.
     */
    protected int iLastColorDefAttrsIdx = 0;
    
    private String strElemAttrArray;

    /**
     * Set by getEmptySlot; when true, endUIColorDefinition leaves iLastColorDefIdx alone because
     * the definition went into a freed hole below it.
     */
    protected boolean bUsedEmptyColorSlot = false;
    protected int iColorEmptySlot = -1;
    /**
     * Counts every ended definition, including those written into reused slots, so it can differ
     * from iLastColorDefIdx.
     */
    protected int iQtyActualColorQty = 0;
    
        // Key: element UID (as string), value: index in array
	private Hashtable hshUIDIndexes;

    private za_UI_api proshObject;
    

    /**
     * The UID table is created here, so a lookup made before any definition exists returns -1
     * instead of failing.
     */
    public ProsciuttoColorDef(za_UI_api a_proshObject)  {
        proshObject = a_proshObject;
		hshUIDIndexes = new Hashtable();
    }


    public void createColorDefinition(
        String a_icolordef_uid,
        String a_ibackg_RGBstart,
        String a_ibackg_RGBend,
        String a_ibackg_style,
        String a_ibackg_RGBborder,
        String a_ibackg_borderThickness,
        String a_ifocused_RGBstart,
        String a_ifocused_RGBend,
        String a_ifocused_style,
        String a_ifocused_RGBborder,
        String a_ifocused_borderThickness,
		String a_iwrap_selected_RGBstart,
		String a_iwrap_selected_RGBend,
		String a_iwrap_selected_style,
		String a_iwrap_selected_RGBborder,
		String a_iwrap_selected_borderThickness)
    {
		// Yields "906&.uid&." followed by fifteen values, each closed by "&.", so the string has
		// 17 fields and a trailing separator; a null colour or thickness becomes "-1" and a null
		// style becomes "5", e.g. uid 7 with all else null gives "906&.7&.-1&.-1&.5&.-1&.-1&." and
		// the same run of five twice more.
		strElemAttrArray = new String();
		strElemAttrArray = K_ZA_UI_COLORDEFINITION +
										"&." + a_icolordef_uid +
										"&." + (a_ibackg_RGBstart!=null?a_ibackg_RGBstart:"-1") +
										"&." + (a_ibackg_RGBend!=null?a_ibackg_RGBend:"-1") +
	        							"&." + (a_ibackg_style!=null?a_ibackg_style:"5") +
	        							"&." + (a_ibackg_RGBborder!=null?a_ibackg_RGBborder:"-1") +
	        							"&." + (a_ibackg_borderThickness!=null?a_ibackg_borderThickness:"-1") +

	        							"&." + (a_ifocused_RGBstart!=null?a_ifocused_RGBstart:"-1") +
	        							"&." + (a_ifocused_RGBend!=null?a_ifocused_RGBend:"-1") +
	        							"&." + (a_ifocused_style!=null?a_ifocused_style:"5") +
	        							"&." + (a_ifocused_RGBborder!=null?a_ifocused_RGBborder:"-1") +
	        							"&." + (a_ifocused_borderThickness!=null?a_ifocused_borderThickness:"-1") +

	        							"&." + (a_iwrap_selected_RGBstart!=null?a_iwrap_selected_RGBstart:"-1") +
	        							"&." + (a_iwrap_selected_RGBend!=null?a_iwrap_selected_RGBend:"-1") +
	        							"&." + (a_iwrap_selected_style!=null?a_iwrap_selected_style:"5") +
	        							"&." + (a_iwrap_selected_RGBborder!=null?a_iwrap_selected_RGBborder:"-1") +
	        							"&." + (a_iwrap_selected_borderThickness!=null?a_iwrap_selected_borderThickness:"-1") +
                                        "&.";


        // TemporalView is reset before it receives the string, so attributes left over from an
        // earlier element are not mixed into this one.
        TemporalView.reset();
        TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
        TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
    }

    public void startUIColorDefinition() {
    }

    public void endUIColorDefinition() {
        if (!bUsedEmptyColorSlot)
            iLastColorDefIdx++;
        iQtyActualColorQty++;

        iLastColorDefAttrsIdx = 0;
    }

	/**
	 * Scans rows from 0 for the first whose column 0 is -1; with iLastColorDefIdx 3, a free row 1
	 * gives slot 1 and the reuse flag true, while a first free row at 3 or beyond gives slot 3 and
	 * false. If no row is free, both fields keep their previous values.
	 */
	private void getEmptySlot() {
		// Get the first empty slot in array
		//    (reuse it if below the last used index; otherwise, use the slot at the last used index)
		for (int i = 0; i < ivectColorDefs.length; i++ ) {
			if (ivectColorDefs[i][0] == -1) {
				if (i < iLastColorDefIdx) {
					bUsedEmptyColorSlot = true;
					iColorEmptySlot = i;
				}
				else {
					bUsedEmptyColorSlot = false;
					iColorEmptySlot = iLastColorDefIdx;
				}

				break;
			}
		}
	}

    /**
     * Copies TemporalView's parsed attributes into the chosen row, then keys the row by the UID
     * found at attribute position 1; Hashtable.put replaces an earlier entry, so a repeated UID
     * maps to the newest row.
     */
    public void addElementDefinition() {
		getEmptySlot();
		
        iLastColorDefAttrsIdx += TemporalView.arraycopy(ivectColorDefs[iColorEmptySlot], iLastColorDefAttrsIdx);

        // Add ID to the hashtable:
		//    ..key: this ID, value: index in array
		hshUIDIndexes.put(String.valueOf(TemporalView.ivectTemporalViewAttrs[1]), new Integer(iColorEmptySlot));

        // TemporalView is cleared once its attributes are copied, ready for the next element.
        TemporalView.reset();
    }



        // Returns the index where the passed element is set
    public int ZA_UI_Api_GetColorDefIndex(int iColorDefID) {
        // Stays -1 when the UID was never added or has been removed.
        int iColorDefIndex = -1;

		// Get the index for the element, from its ID:
		Integer nTmp = (Integer) hshUIDIndexes.get(String.valueOf(iColorDefID));
		if (nTmp != null) {
			iColorDefIndex = nTmp.intValue();
		}

        return iColorDefIndex;
    }
    
    public void removeUIDFromHashtable(int a_iElementUID) {
        // Only do this for UIDs which are NOT -1 (and thus could not be unique)
        if (a_iElementUID > -1) {
            hshUIDIndexes.remove(String.valueOf(a_iElementUID));
        }
    }
    

	/**
	 * Picks the column group for the state: focused with wrap mode uses wrap-selected, focused
	 * alone uses focused, and unfocused uses normal. Fill and border fall back separately to the
	 * next group when their RGB is -1: wrap-selected falls back to focused only, and focused to
	 * normal.
	 */
	public void ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(int iColorDefIndex, boolean bElementFocused, boolean bWrapModeOn)
	{
        int iStartRGBColorIndexInColorDef = 2; // K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_START_IDX;
        int iEndRGBColorIndexInColorDef = 3; // K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_END_IDX;
        int iPaintStyleIndexInColorDef = 3;
        int iBorderRGBIndexInColorDef = 5; // K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_RGB_IDX;
        int iBorderThicknessIndexInColorDef = 6; // K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_THICK_IDX;
		
		int iRStart = 0xFF;
		int iGStart = 0xFF;
		int iBStart = 0xFF;

        int iREnd = 0xFF;
        int iGEnd = 0xFF;
        int iBEnd = 0xFF;

        int iBorderR = 0xFF;
        int iBorderG = 0xFF;
        int iBorderB = 0xFF;
        int iBorderThickness = 1;

        int iPaintStyle = 1;

		// The index is not range-checked; it must be a real row, such as a non-negative result of
		// ZA_UI_Api_GetColorDefIndex, because -1 throws ArrayIndexOutOfBoundsException.
		ivectActualColorDefItems = ivectColorDefs[iColorDefIndex];

		if (bElementFocused)  {
            if (bWrapModeOn) {
                // In this case, check for a selected wrap mode color & style, otherwise go with element focus colors & styles:
                iStartRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BACKG_RGB_START_IDX;
                iEndRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BACKG_RGB_END_IDX;
                iPaintStyleIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BACKG_STYLE_IDX;
                iBorderRGBIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BORDER_RGB_IDX;
                iBorderThicknessIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_WRAP_SELECTED_BORDER_THICK_IDX;

                // Only the start RGB decides the fill fallback, so an unset wrap end colour or
                // style is read as it stands.
                if (ivectActualColorDefItems[iStartRGBColorIndexInColorDef] == -1) {
                		// Revert to normal focused colors
                    iStartRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_RGB_START_IDX;
                    iEndRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_RGB_END_IDX;
                    iPaintStyleIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_STYLE_IDX;
					}
                if (ivectActualColorDefItems[iBorderRGBIndexInColorDef] == -1) {
                		// Revert to normal focused colors
                    iBorderRGBIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_RGB_IDX;
                    iBorderThicknessIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_THICK_IDX;
					}
                }
            else {
            	// Just use element focused color & styles
				iStartRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_RGB_START_IDX;
				iEndRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_RGB_END_IDX;
				iPaintStyleIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BACKG_STYLE_IDX;
                iBorderRGBIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_RGB_IDX;
                iBorderThicknessIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_THICK_IDX;

                if (ivectActualColorDefItems[iStartRGBColorIndexInColorDef] == -1) {
                		// Revert to normal colors
                    iStartRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_START_IDX;
                    iEndRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_END_IDX;
                    iPaintStyleIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_STYLE_IDX;
					}
                if (ivectActualColorDefItems[iBorderRGBIndexInColorDef] == -1) {
                		// Revert to normal colors
                    iBorderRGBIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_RGB_IDX;
                    iBorderThicknessIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_THICK_IDX;
                    }
                }
        }
		else {
			iStartRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_START_IDX;
			iEndRGBColorIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_RGB_END_IDX;
			iPaintStyleIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_STYLE_IDX;
            iBorderRGBIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_RGB_IDX;
            iBorderThicknessIndexInColorDef = K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_THICK_IDX;
        }


		// An unset start colour becomes 0xFFFFFF, giving 255 for each component.
		if (ivectActualColorDefItems[iStartRGBColorIndexInColorDef] == -1)
			iRStart = 0xFFFFFF;
		else
			iRStart = ivectActualColorDefItems[iStartRGBColorIndexInColorDef];
				
		// For 0x3366CC this gives B 0xCC (204), G 0x66 (102) and R 0x33 (51); R is extracted last
		// because iRStart still holds the packed value until then.
		iBStart = iRStart & 0xFF;
		iGStart = (iRStart & 0xFF00) >>> 8;
		iRStart = (iRStart & 0xFF0000) >>> 16;

		// An unset end colour (-1) stays -1, so the start colour is used below.
		iREnd = ivectActualColorDefItems[iEndRGBColorIndexInColorDef];

		// Any negative end value, not only -1, takes the start-colour branch, which gives a solid
		// fill.
		if (iREnd > -1) {
			iBEnd = iREnd & 0xFF;
			iGEnd = (iREnd & 0xFF00) >>> 8;
			iREnd = (iREnd & 0xFF0000) >>> 16;
		}
		else {
            // Otherwise use the START color:
			iBEnd = iBStart;
			iGEnd = iGStart;
			iREnd = iRStart;
		}
        
		// An unset border passes -1 for all three components and likewise -1 for the thickness
		// below.
		if (ivectActualColorDefItems[iBorderRGBIndexInColorDef] == -1) {
			iBorderR = -1;
			iBorderG = -1;
            iBorderB = -1;
			}
		else {
			iBorderR = ivectActualColorDefItems[iBorderRGBIndexInColorDef];
			iBorderB = iBorderR & 0xFF;
			iBorderG = (iBorderR & 0xFF00) >>> 8;
			iBorderR = (iBorderR & 0xFF0000) >>> 16;
        	}

		if (ivectActualColorDefItems[iBorderThicknessIndexInColorDef] == -1)
			iBorderThickness = -1;
		else
			iBorderThickness = ivectActualColorDefItems[iBorderThicknessIndexInColorDef];


		// A stored -1 style becomes 1, but a null style from createColorDefinition arrives as 5,
		// so 1 applies only to rows filled some other way.
		iPaintStyle = ivectActualColorDefItems[iPaintStyleIndexInColorDef];
		if (iPaintStyle == -1)
			iPaintStyle = 1;

        // The results exist only in these static fields, so they must be read before the next call
        // overwrites them.
        ProsciuttoPaintAny.iRStart = iRStart;
        ProsciuttoPaintAny.iGStart = iGStart;
        ProsciuttoPaintAny.iBStart = iBStart;
        
        ProsciuttoPaintAny.iREnd = iREnd;
        ProsciuttoPaintAny.iGEnd = iGEnd;
        ProsciuttoPaintAny.iBEnd = iBEnd;
        
        ProsciuttoPaintAny.iBorderR = iBorderR;
        ProsciuttoPaintAny.iBorderG = iBorderG;
        ProsciuttoPaintAny.iBorderB = iBorderB;
        ProsciuttoPaintAny.iBorderThickness = iBorderThickness;

        ProsciuttoPaintAny.iPaintStyle = iPaintStyle;

        }

    /**
     * Returns true when the normal or the focused border has both RGB and thickness set; for
     * example, black (0) with thickness 2 counts. The wrap-selected border is not checked, and a
     * negative index or a row whose column 0 is not 906 gives false.
     */
    public boolean colorHasAnyBorderDefined(int idxColorDef) {
		boolean bHasBorder = false;
		
		if ((idxColorDef >= 0) && (ivectColorDefs[idxColorDef][0] == K_ZA_UI_COLORDEFINITION_INT)) {
			if ((ivectColorDefs[idxColorDef][K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_RGB_IDX] != -1) && (ivectColorDefs[idxColorDef][K_ZA_UI_ATTR_COLORDEF_BACKG_BORDER_THICK_IDX] != -1))
				bHasBorder = true;
			else if ((ivectColorDefs[idxColorDef][K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_RGB_IDX] != -1) && (ivectColorDefs[idxColorDef][K_ZA_UI_ATTR_COLORDEF_FOCUSED_BORDER_THICK_IDX] != -1))
				bHasBorder = true;
			}
		
		return bHasBorder;
    	}
	
	} // end class ProsciuttoColorDef
