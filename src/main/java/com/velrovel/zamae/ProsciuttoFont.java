package com.velrovel.zamae;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * All state is static and shared by the whole program. ProsciuttoFont_Init must run before fonts
 * are defined or looked up, and ivectFonts must be assigned before addElementDefinition.
 */
public final class ProsciuttoFont {
    public static final String K_ZA_UI_FONTARRAY = "905";
    public static final int K_ZA_UI_FONTARRAY_INT = 905;
    public static final int K_ZA_UI_ATTR_FONTARRAY_QTY = 2;
    public static final int K_ZA_UI_ATTR_FONTARRAY_ITEM_TYPE_IDX = 0;
    public static final int K_ZA_UI_ATTR_FONTARRAY_UID_IDX = 1;
    public static final int K_ZA_UI_ATTR_FONTARRAY_FONT_DESCRIPTION_IDX = 2;

	public static final int K_ZA_UI_ATTR_FONT_HEIGHT_INT = 0;
	public static final int K_ZA_UI_ATTR_FONT_WIDTH_INT = 1;
    
	public static final String K_ZA_UI_ATTR_FONT_FACE_MONO = "FM";
	public static final String K_ZA_UI_ATTR_FONT_FACE_PROPORTIONAL = "FP";
	public static final String K_ZA_UI_ATTR_FONT_FACE_SYSTEM = "FSYS";

	public static final String K_ZA_UI_ATTR_FONT_STYLE_BOLD = "FB";
	public static final String K_ZA_UI_ATTR_FONT_STYLE_ITALIC = "FI";
	public static final String K_ZA_UI_ATTR_FONT_STYLE_PLAIN = "FPL";
	public static final String K_ZA_UI_ATTR_FONT_STYLE_UNDERLINED = "FU";

	public static final String K_ZA_UI_ATTR_FONT_SIZE_SMALL = "FS";
	public static final String K_ZA_UI_ATTR_FONT_SIZE_MEDIUM = "FME";
	public static final String K_ZA_UI_ATTR_FONT_SIZE_LARGE = "FL";

        // Holds all fonts *descriptions* (each sub-element being one font description, laid out by the indexes above)
        //     .. they can repeat, since there is a different internal ID (and index) assigned to each
    protected static int[][] ivectFonts;
    protected static int[] ivectActualFontItems;
        // Index of the last int[] added to the main array:
    public static int iLastFontIdx = 0;
    protected static int iLastFontAttrsIdx = 0;
    
    private static String strElemAttrArray;
	protected static Font f_actualFont;         // Used internally
	protected static Font f_defaultFont;

        // Key: element UID (as string), value: index in array
	private static Hashtable hshUIDIndexes;

    public static void ProsciuttoFont_Init() {
            // Need to create appropriate HashTable first, before ever calling any functions using it

		hshUIDIndexes = new Hashtable();
    }
    


    public static void createFontDefinition(
        String a_ifont_uid,
        String a_ifont_description) {
		strElemAttrArray = new String();
		// A null description defaults to "FSYS|FB|FME": a system face, bold, medium font.
		strElemAttrArray = K_ZA_UI_FONTARRAY +
										"&." + a_ifont_uid +
										"&." + (a_ifont_description!=null?a_ifont_description:K_ZA_UI_ATTR_FONT_FACE_SYSTEM + "|" + K_ZA_UI_ATTR_FONT_STYLE_BOLD + "|" + K_ZA_UI_ATTR_FONT_SIZE_MEDIUM) +
                                        "&.";

        TemporalView.reset();
        TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
        TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
    	}

    public static void startUIFontDefinition() {
    	}

    public static void endUIFontDefinition() {
        // Unlike colour definitions, font rows are never reused: every definition takes the next
        // row.
        iLastFontIdx++;
        iLastFontAttrsIdx = 0;
    	}

    public static void addElementDefinition() {
        iLastFontAttrsIdx += TemporalView.arraycopy(ivectFonts[iLastFontIdx], iLastFontAttrsIdx);

        // Add ID to the hashtable:
		//    ..key: this ID, value: index in array
		hshUIDIndexes.put(String.valueOf(TemporalView.ivectTemporalViewAttrs[1]), new Integer(iLastFontIdx));

        TemporalView.reset();
    	}



        // Returns the index where the passed element is set
    public static int ZA_UI_Api_GetFontIndex(int iFontID) {
        // -1 when the UID is unknown; ZA_UI_Api_GetFontFromFontIndex maps that to the default
        // font.
        int iFontIndex = -1;

		// Get the index for the element, from its ID:
		Integer nTmp = (Integer) hshUIDIndexes.get(String.valueOf(iFontID));
		if (nTmp != null) {
			iFontIndex = nTmp.intValue();
		}

        return iFontIndex;
    	}
    


	/**
	 * Height ignores strText. A width request with null text measures the sample "ABC890".
	 * f_actualFont is set as a side effect.
	 */
	public static int ZA_UI_Api_GetFontMeasureForString(int iFontIdx, String strText, int a_iHeightOrWidth/*K_ZA_UI_ATTR_FONT_HEIGHT_INT/K_ZA_UI_ATTR_FONT_WIDTH_INT*/) {
		int iFontMeasure = 0;

			// Set internal font:
		f_actualFont = ZA_UI_Api_GetFontFromFontIndex(iFontIdx);
		
		if (a_iHeightOrWidth == K_ZA_UI_ATTR_FONT_HEIGHT_INT) {
				// *HEIGHT* for passed font index:
			iFontMeasure = f_actualFont.getHeight();
			}
		else if (strText != null) {
				// *WIDTH* for passed font index and string passed:
			iFontMeasure = f_actualFont.stringWidth(strText);
		}
		else {
				// *WIDTH* for passed font index and default string:
			iFontMeasure = f_actualFont.stringWidth("ABC890");
    		}
		
		return iFontMeasure;
		}
	

	public static Font ZA_UI_Api_GetFontFromFontIndex(int a_iFontIndex) {
		Font fFont = f_defaultFont;

		// A negative index returns f_defaultFont, which stays null until ZA_UI_Api_GetDefaultFont
		// has run, and leaves f_actualFont unchanged.
		if (a_iFontIndex > -1) {
			ivectActualFontItems = ivectFonts[a_iFontIndex];

			// Get the font definition string and extract the font from it:
			fFont = ZA_UI_Api_GetFontFromFontDefinition(AppString.getAppString(ivectActualFontItems[K_ZA_UI_ATTR_FONTARRAY_FONT_DESCRIPTION_IDX]));
	
			// On return, get whatever font was used and set it internally:
			f_actualFont = fFont;
		}

		return fFont;
		}
	
	public static void ZA_UI_Api_GetFontFromFontIndex_AndSetInternal(int a_iFontIndex) {
		f_actualFont = ZA_UI_Api_GetFontFromFontIndex(a_iFontIndex);
		}
	
    public static void removeUIDFromHashtable(int a_iElementUID) {
        // Only do this for UIDs which are NOT -1 (and thus could not be unique)
        if (a_iElementUID > -1)
            hshUIDIndexes.remove(String.valueOf(a_iElementUID));
    	}
    

	// Get the font definition string and extract the font from it:
	public static Font ZA_UI_Api_GetFontFromFontDefinition(String a_strFontDefinition) {
		Font fFont = f_defaultFont;

			// Set defaults first before extracting from string:
			int fFace = Font.FACE_PROPORTIONAL;
			// STYLE_PLAIN and SIZE_MEDIUM are both 0, so a null definition, or one with no known
			// tokens, gives a proportional, plain, medium font.
			int fStyle = 0; // Font.STYLE_PLAIN;
			int fSize = 0; // Font.SIZE_MEDIUM;
		
		if (a_strFontDefinition != null) {
			// Get items separated by '|' in string as attributes of the string:
			StringDefs.split(a_strFontDefinition, "|");
		
			// Tokens must match exactly, so "FS" does not match "FSYS" and "FP" does not match
			// "FPL". A later face or size token overrides an earlier one. Styles are OR'd together
			// and unknown tokens are skipped. For example, "FM|FB|FI|FL" gives a monospace, bold
			// and italic, large font.
			for (int i = 0; i < StringDefs.vectAttrs.size(); i++) {
				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_FACE_MONO) == 0)
					fFace = Font.FACE_MONOSPACE;

				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_FACE_PROPORTIONAL) == 0)
					fFace = Font.FACE_PROPORTIONAL;

				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_FACE_SYSTEM) == 0)
					fFace = Font.FACE_SYSTEM;


				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_SIZE_LARGE) == 0)
					fSize = Font.SIZE_LARGE;

				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_SIZE_MEDIUM) == 0)
					fSize = Font.SIZE_MEDIUM;

				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_SIZE_SMALL) == 0)
					fSize = Font.SIZE_SMALL;


				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_STYLE_BOLD) == 0)
					fStyle |= Font.STYLE_BOLD;

				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_STYLE_ITALIC) == 0)
					fStyle |= Font.STYLE_ITALIC;

				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_STYLE_PLAIN) == 0)
					fStyle |= Font.STYLE_PLAIN;

				if (StringDefs.vectAttrs.elementAt(i).toString().compareTo(K_ZA_UI_ATTR_FONT_STYLE_UNDERLINED) == 0)
					fStyle |= Font.STYLE_UNDERLINED;
				}
		    }

		fFont = Font.getFont(fFace, fStyle, fSize);
		// split leaves its tokens in the shared StringDefs.vectAttrs. They are cleared here even
		// when nothing was split.
		StringDefs.reinitialiseSelf();

		return fFont;
		}

	/**
	 * Until this runs, f_defaultFont is null and negative-index lookups return null.
	 */
	public static Font ZA_UI_Api_GetDefaultFont() {
		// Set internally:
		f_actualFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		f_defaultFont = f_actualFont;
		
		return f_defaultFont;
		}
	
    } // end class ProsciuttoFont
