/*
 * Loads a UI model written in XML with a kXML pull parser and turns its elements into definitions:
 * forms with their buttons and tables, templates, fonts, image arrays, softkey maps, timers, color
 * definitions and scrollbars, plus settings from <config>, <default_form> and <onerror>.
 * XmlHandler_Init has to run first, because every step reports to the za_UI_api object it stores.
 * xmlModelSearchForThisElement opens the model resource and calls retrieveAppDefinitionFromXML,
 * which walks the document and hands each known start tag to an xmlModelParseSubTree_ reader. The
 * readers copy child-tag text and attributes into two shared tables, and the
 * xmlModelCreate...FromHashtables methods translate those values through a word table and pass
 * them to the builders. The parser, the current event type, these tables and the uid counters are
 * static fields shared by all methods, so parses must not overlap and each element starts from
 * freshly created tables.
 */
package com.velrovel.zamae;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance state: every field and method is static, so one set of parse fields serves
 * every caller.
 */
public final class XmlHandler
{

	/**
	 * Receiver of every definition, status update and fetch query. Only XmlHandler_Init sets it,
	 * and retrieveAppDefinitionFromXML and xmlModelSearchForThisElement use it without a null
	 * check, even on the null-stream path, so that call has to come first.
	 */
	private static za_UI_api proshObject;
	/**
	 * Classpath resource read by xmlModelSearchForThisElement through getResourceAsStream on
	 * proshObject's class. The leading '/' starts the lookup at the classpath root instead of at
	 * that class's package. setXMLModelFilename replaces it.
	 */
	private static String mdl_file = "/model.xml";
	
	/**
	 * Created anew at the start of each retrieveAppDefinitionFromXML call and set to null in its
	 * finally block. Every xmlModel helper reads from it, so the helpers work only inside that
	 * call.
	 */
	private static KXmlParser parser = null;
	/**
	 * Event type the parser last reported, kept in a field so that helpers can hand their stopping
	 * point back to callers. The search, text and subtree loops refresh it after parser.next(),
	 * and callers such as xmlModelParseSubTree_Table read it afterwards to learn where the parser
	 * stopped.
	 */
	private static int ievtType;
	/**
	 * Scratch values for the child tag being read: strName is its lowercased name and strValue its
	 * text. retrieveAppDefinitionFromXML also reuses strValue for the text of <onerror>.
	 */
	private static String strValue;
	private static String strName;
	/**
	 * Text of each child tag of the current element, keyed by the lowercased tag name; for example
	 * <x_coord>10</x_coord> gives "x_coord" -> "10", and a repeated tag name overwrites the
	 * earlier text. xmlModelRecreateHashtables rebuilds it for each element, and it is set to null
	 * once a definition is closed.
	 */
	private static Hashtable hshUIObjectAttrValues;
	/**
	 * Attributes of all child tags of the current element in one table, keyed by the attribute
	 * name as written (not lowercased); an attribute seen twice keeps its last value. The builders
	 * read fields such as fire_param, img_alignment and act_param from here, so it makes no
	 * difference which child tag carries them.
	 */
	private static Hashtable hshUIObjectAttrParams;
	/**
	 * Word-to-code table built by xmlModelConstructPossibleValues at the start of each parse and
	 * set to null in the finally block of retrieveAppDefinitionFromXML.
	 */
	private static Hashtable hshPossibleParamsEnum;
	/**
	 * Uid of the form being parsed. The first button of that form without a uid is numbered from
	 * it.
	 */
	private static String strLastFormUID;
	/**
	 * Uid given to the latest button of the current form. It is set to null at the start and end
	 * of each form, so numbering restarts from the form uid.
	 */
	private static String strLastButtonUID;
	
	
	/**
	 * Stores the object that receives every definition. Call it before
	 * retrieveAppDefinitionFromXML or xmlModelSearchForThisElement.
	 */
	public static void XmlHandler_Init(za_UI_api a_proshObject)
	{
		proshObject = a_proshObject;
	}//eof XmlHandler_Init()
	
	
	/**
	 * A null name is ignored and the previous resource path stays in force. The new name takes
	 * effect on the next xmlModelSearchForThisElement call.
	 */
	public static void setXMLModelFilename(String a_strModelFilename)
	{
		if(a_strModelFilename != null)
		{
			mdl_file = a_strModelFilename; 
		}//eof if(a_strModelFilename != null)
	}//setXMLModelFilename
	
	
	/**
	 * Decides whether a field is passed to a builder unchanged or looked up in the word table.
	 * Decimal is tried first with Integer.parseInt; when a_bCheckHex is set, radix 16 is tried as
	 * well. "12" and "-5" are numeric, and "FF" is numeric only with the hex flag. "0xFF",
	 * "#FF0000", " 10", "" and values beyond the int range are not numeric, because parseInt takes
	 * no prefix and does no trimming.
	 */
	protected static boolean stringIsNumeric(String a_strToCheck, boolean a_bCheckHex)
	{
		boolean bIsNumeric = false;
		 
		int iAux = 0;
		 
		// Null input, which the builders pass for every absent field, gives false. The field then
		// goes to evalPossibleParamsEnum and stays null there.
		if(a_strToCheck != null)
		{
			 try
			 {
				iAux = Integer.parseInt(a_strToCheck);
			    bIsNumeric = true;
			 }//eof try
			 catch (NumberFormatException nfe)
			 {
				bIsNumeric = false;
				 
				// With the flag set, any text made only of hex digits counts as numeric, so a word
				// such as "bed" is passed on unchanged instead of being looked up. Only the rgb
				// fields call with true.
				if(a_bCheckHex)
				{
					try
					{
						iAux = Integer.parseInt(a_strToCheck, 16);
						bIsNumeric = true;
					}//eof try
					catch (NumberFormatException nfe2)
					{
						bIsNumeric = false;
					}//eof catch (NumberFormatException nfe2)
				}//eof if(a_bCheckHex)
			 }//eof catch (NumberFormatException nfe)
			  
		}//eof if(a_strToCheck != null)
		 
		return bIsNumeric;
		 
	}//eof stringIsNumeric()
	
	
	/**
	 * this function will search the possible params for the actual string value requested from model.xml
	 */
	private static String evalPossibleParamsEnum(String a_strToEval)
	{
		// Stays null for null input and for unknown words that match none of the pass-through
		// forms below.
		String strToReturn = null;
		
		if(a_strToEval != null)
		{
			// Exact, case-sensitive lookup. The keys are lowercase, so "Yes" is not found, falls
			// to the checks below and comes back as null.
			strToReturn = (String)hshPossibleParamsEnum.get(a_strToEval);
			// A word for the default ("aln_default") gives null, so the builder's own default
			// applies: an empty field would be dropped by the split and shift the later ones.
			if(strToReturn != null && strToReturn.length() == 0)
			{
				strToReturn = null;
			}//eof if(strToReturn != null && strToReturn.length() == 0)
			else
			if(strToReturn == null)
			{
				if(a_strToEval.toLowerCase().startsWith("http://") || a_strToEval.toLowerCase().startsWith("/") || a_strToEval.toLowerCase().indexOf("|") > -1 || a_strToEval.toLowerCase().indexOf("&|") > -1 || a_strToEval.toLowerCase().startsWith("hecl:"))
				{
					if(a_strToEval.toLowerCase().startsWith("hecl:"))
					{
						// The prefix is cut by its length, so "HECL:abc" also gives "abc".
						strToReturn = a_strToEval.substring("hecl:".length());
					}//eof if(a_strToEval.toLowerCase().startsWith("hecl:"))
					else
					{
						strToReturn = a_strToEval;
					}//eof else
				}//eof if(a_strToEval.toLowerCase().startsWith("http://"))
			}//eof if(strToReturn == null)
		}//eof if(a_strToEval != null)
		
		return strToReturn;
		
	}//eof evalPossibleParamsEnum()
	
	
	/**
	 * Translates a '|'-separated list word by word through the table and joins the codes with '|'.
	 * Unknown words are dropped: "left|top" gives "3|1" and "left|bogus" gives "3". Input with no
	 * known word, and null input, give null.
	 */
	private static String convertWordCompositionToZAMAEConstants(String a_strWordComposition)
	{
		// Starts as null so that null input gives null; it becomes "" only once a list has been
		// split.
		String strZAMAEConstants = null;
		String strTranslation = null;
		
		if(a_strWordComposition != null)
		{
			// StringDefs.split leaves the pieces in the shared StringDefs.vectAttrs, the same list
			// into which xmlModelPositionParserAtNextStartTagName splits its stop tags, so the
			// pieces are read right away in the loop below.
			StringDefs.split(a_strWordComposition, "|");
			strZAMAEConstants = "";
			for(int h = 0; h < StringDefs.vectAttrs.size(); h++)
			{
				// Each piece is looked up as written, without the pass-through rules of
				// evalPossibleParamsEnum. A path, or a number such as "3" that is not a key, is
				// therefore left out: "3|top" gives "1", while "-1|top" gives "-1|1" because "-1"
				// is a key.
				strTranslation = (String)hshPossibleParamsEnum.get(StringDefs.vectAttrs.elementAt(h).toString());
				if(strTranslation != null)
				{
					// A separator goes in only once a code has been written. A default word maps
					// to "", so when it comes first it adds nothing: "aln_default|left" gives "3".
					if(strZAMAEConstants.length() > 0)
					{
						strZAMAEConstants += "|";
					}//eof if(strZAMAEConstants.length() > 0)
					strZAMAEConstants += strTranslation;
				}//eof if(strTranslation != null)
				
			}//eof for(int h = 0; h < StringDefs.vectAttrs.size(); h++)
		}//eof if(a_strWordComposition != null)
		
		// reinitialiseSelf is called on every path, null input included, after the split pieces
		// have been read.
		StringDefs.reinitialiseSelf();
		
		// No known word, or only default words: null, so the builder's default applies.
		if(strZAMAEConstants != null && strZAMAEConstants.length() == 0)
		{
			strZAMAEConstants = null;
		}//eof if(strZAMAEConstants != null && strZAMAEConstants.length() == 0)
		
		return strZAMAEConstants;
		
	}//eof convertWordCompositionToZAMAEConstants()
	
	
	/**
	 * A button's alignments hold one code each: of a word list such as "left|top" ("3|1") the
	 * first word counts.
	 */
	private static String xmlModelFirstConstant(String a_strConstants)
	{
		// Null and single codes come back unchanged: "3|1" gives "3", "3" gives "3", and null
		// gives null.
		if(a_strConstants != null && a_strConstants.indexOf("|") > -1)
		{
			return a_strConstants.substring(0, a_strConstants.indexOf("|"));
		}//eof if(a_strConstants != null && a_strConstants.indexOf("|") > -1)
		return a_strConstants;
	}//eof xmlModelFirstConstant()
	
	
	/**
	 * Sends one form's collected fields to ProsciuttoForm: startUIFormDefinition, then appearance,
	 * then behavior, then addElementDefinition. The form definition stays open afterwards;
	 * xmlModelParseSubTree_Form adds its buttons and then closes it with endUIFormDefinition.
	 */
	private static void xmlModelCreateFormFromHashtables()
	{
		ProsciuttoForm.startUIFormDefinition();
		
		// Every field uses the same rule: numeric text is passed as written and anything else goes
		// through evalPossibleParamsEnum. So <layout>vertical</layout> arrives as "1" and an
		// unknown word arrives as null. The uid is passed untranslated, and all of these fields
		// come from the text table.
		ProsciuttoForm.createUIFormDefinition_Appearance(
					(String)hshUIObjectAttrValues.get("uid"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("template_id"), false) ? (String)hshUIObjectAttrValues.get("template_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("template_id")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("focusable"), false) ? (String)hshUIObjectAttrValues.get("focusable") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("focusable")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("x_coord"), false) ? (String)hshUIObjectAttrValues.get("x_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("x_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("y_coord"), false) ? (String)hshUIObjectAttrValues.get("y_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("y_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("height"), false) ? (String)hshUIObjectAttrValues.get("height") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("height")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("width"), false) ? (String)hshUIObjectAttrValues.get("width") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("width")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("color_id"), false) ? (String)hshUIObjectAttrValues.get("color_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("color_id")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkgimg_id"), false) ? (String)hshUIObjectAttrValues.get("bkgimg_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkgimg_id")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("layout"), false) ? (String)hshUIObjectAttrValues.get("layout") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("layout")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("distribution"), false) ? (String)hshUIObjectAttrValues.get("distribution") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("distribution")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("pixels_in_between_elements"), false) ? (String)hshUIObjectAttrValues.get("pixels_in_between_elements") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("pixels_in_between_elements")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_onshow"), false) ? (String)hshUIObjectAttrValues.get("visualfx_onshow") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_onshow")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_onhide"), false) ? (String)hshUIObjectAttrValues.get("visualfx_onhide") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_onhide")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_smoothness"), false) ? (String)hshUIObjectAttrValues.get("visualfx_smoothness") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_smoothness"))
		);

		// Action codes come from the text of the action_* tags. Their parameters fire_param,
		// up_param, down_param, left_param, right_param and startat are attributes taken from the
		// parameter table; for example <action_fire fire_param="2005">goto</action_fire> gives "1"
		// and "2005". hidden_param is tag text passed untranslated.
		ProsciuttoForm.createUIFormDefinition_Behavior(
					 (String)hshUIObjectAttrValues.get("uid"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_fire"), false) ? (String)hshUIObjectAttrValues.get("action_fire") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_fire")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("fire_param"), false) ? (String)hshUIObjectAttrParams.get("fire_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("fire_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("default_focus"), false) ? (String)hshUIObjectAttrValues.get("default_focus") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("default_focus")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_up"), false) ? (String)hshUIObjectAttrValues.get("action_up") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_up")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("up_param"), false) ? (String)hshUIObjectAttrParams.get("up_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("up_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_down"), false) ? (String)hshUIObjectAttrValues.get("action_down") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_down")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("down_param"), false) ? (String)hshUIObjectAttrParams.get("down_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("down_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_left"), false) ? (String)hshUIObjectAttrValues.get("action_left") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_left")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("left_param"), false) ? (String)hshUIObjectAttrParams.get("left_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("left_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_right"), false) ? (String)hshUIObjectAttrValues.get("action_right") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_right")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("right_param"), false) ? (String)hshUIObjectAttrParams.get("right_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("right_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("timer_id"), false) ? (String)hshUIObjectAttrValues.get("timer_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("timer_id")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("startat"), false) ? (String)hshUIObjectAttrParams.get("startat") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("startat")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("save_session"), false) ? (String)hshUIObjectAttrValues.get("save_session") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("save_session")),
					 (String)hshUIObjectAttrValues.get("hidden_param"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("allows_delete"), false) ? (String)hshUIObjectAttrValues.get("allows_delete") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("allows_delete"))
		);
		
		// The form is appended only after its appearance and behavior calls, and before the caller
		// defines any button of the form.
		ProsciuttoForm.addElementDefinition();
		
	}//eof xmlModelCreateFormFromHashtables()
	
	
	/**
	 * Returns the action_fire code for a button or template and fills in "100" for editable ones
	 * that have none. A button is editable when the editable field resolves to "1", from "1" or
	 * "yes". With editable yes, an absent action_fire, "none", "null" or an unknown word all give
	 * "100", and "goto" gives "1". When editable is no or absent, the translated action_fire comes
	 * back unchanged, null included.
	 */
	private static String xmlModel_ButtonDecideEditableDefaultAction()
	{
		String strIsEditable = stringIsNumeric((String)hshUIObjectAttrValues.get("editable"), false) ? (String)hshUIObjectAttrValues.get("editable") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("editable"));
		String strFireActDefault = "0";
		String strActionFire = stringIsNumeric((String)hshUIObjectAttrValues.get("action_fire"), false) ? (String)hshUIObjectAttrValues.get("action_fire") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_fire"));
		
		// The comparison is made on the translated text, so a field such as "01", which passes
		// stringIsNumeric unchanged, does not count as editable.
		if(strIsEditable != null && strIsEditable.compareTo("1") == 0)
		{
			strFireActDefault = "100"; //default action for editable buttons
			if(strActionFire != null)
			{
				if(strActionFire.compareTo("0") == 0)
				{
					//the button is editable but no action has been set. keep the default.
					strActionFire = strFireActDefault;
				}//eof if(strActionFire.compareTo("0") == 0)
			}//eof if(strActionFire != null)
			else
			{
				//uninitialized
				strActionFire = strFireActDefault;				
			}//eof else
				
			
		}//eof if(strIsEditable != null)
		
		return strActionFire;
		
	}//eof xmlModel_ButtonDecideEditableDefaultAction()
	
	
	/**
	 * Gives a button without a uid attribute a number. The first such button of a form gets the
	 * form uid plus 4, each later one gets the previous button uid plus 1, and a button with its
	 * own uid becomes the new base. With form 2000, the sequence unnamed, unnamed, uid 3000,
	 * unnamed gives 2004, 2005, 3000, 3001. The result is left in strLastButtonUID, which the
	 * button builders read.
	 */
	private static void xmlModelGenerateButtonUIDIfNeeded()
	{
		
		if(hshUIObjectAttrValues.get("uid") == null)
		{
			int iAux = 0;
			if(strLastButtonUID == null)
			{
				//use strLastFormUID and add 4
				try
				{
					// A non-numeric form uid only prints the stack trace and leaves
					// strLastButtonUID null, so the form's first unnamed button is defined with a
					// null uid.
					iAux = Integer.parseInt(strLastFormUID);
					iAux += 4;
					strLastButtonUID = strLastButtonUID;
					strLastButtonUID = String.valueOf(iAux);
				}//eof try
				catch (NumberFormatException nfe2)
				{
					nfe2.printStackTrace();
				}//eof catch (NumberFormatException nfe2)
				
			}//eof if(strLastButtonUID == null)
			else
			{
				//use strLastButtonUID, +1
				try
				{
					// A non-numeric explicit uid such as "ok" stays the base, so the unnamed
					// button that follows it also gets "ok".
					iAux = Integer.parseInt(strLastButtonUID);
					iAux++;
					strLastButtonUID = strLastButtonUID;
					strLastButtonUID = String.valueOf(iAux);
				}//eof try
				catch (NumberFormatException nfe2)
				{
					nfe2.printStackTrace();
				}//eof catch (NumberFormatException nfe2)
			}//eof else
			
		}//eof if(hshUIObjectAttrValues.get("uid") == null)
		else
		{
			// An explicit uid is taken as written, even when it is lower than the generated ones,
			// and later unnamed buttons count on from it.
			strLastButtonUID = (String)hshUIObjectAttrValues.get("uid");  
		}//eof else
		
	}//eof xmlModelGenerateButtonUIDIfNeeded()
	
	
	/**
	 * Builds one form button from the two tables. It is called only while the form definition is
	 * open, between the form's start and end calls. Appearance and behavior both use the uid
	 * chosen by xmlModelGenerateButtonUIDIfNeeded, which therefore runs first.
	 */
	private static void xmlModelCreateFormButtonFromHashtables()
	{
		
		xmlModelGenerateButtonUIDIfNeeded();
		
		// Some fields differ from the plain rule. img_alignment (an attribute) and btn_alignment
		// (tag text) accept '|' word lists and keep only the first code, so "right|top" gives "4".
		// The rgb_text_* fields also accept hex, so "FF0000" passes unchanged while "#FF0000"
		// becomes null. The text field is passed untranslated.
		ProsciuttoButton.createUIButtonDefinition_Appearance(
					strLastButtonUID,
					 stringIsNumeric((String)hshUIObjectAttrValues.get("focusable"), false) ? (String)hshUIObjectAttrValues.get("focusable") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("focusable")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("anchor"), false) ? (String)hshUIObjectAttrValues.get("anchor") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("anchor")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("editable"), false) ? (String)hshUIObjectAttrValues.get("editable") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("editable")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("x_coord"), false) ? (String)hshUIObjectAttrValues.get("x_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("x_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("y_coord"), false) ? (String)hshUIObjectAttrValues.get("y_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("y_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("color_id"), false) ? (String)hshUIObjectAttrValues.get("color_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("color_id")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkgimg_id"), false) ? (String)hshUIObjectAttrValues.get("bkgimg_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkgimg_id")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("img_alignment"), false) ? (String)hshUIObjectAttrParams.get("img_alignment") : xmlModelFirstConstant(convertWordCompositionToZAMAEConstants((String)hshUIObjectAttrParams.get("img_alignment"))), //if that was a word composition, translate it accordingly
					 stringIsNumeric((String)hshUIObjectAttrValues.get("height"), false) ? (String)hshUIObjectAttrValues.get("height") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("height")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("width"), false) ? (String)hshUIObjectAttrValues.get("width") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("width")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("btn_alignment"), false) ? (String)hshUIObjectAttrValues.get("btn_alignment") : xmlModelFirstConstant(convertWordCompositionToZAMAEConstants((String)hshUIObjectAttrValues.get("btn_alignment"))),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("font_unfocused"), false) ? (String)hshUIObjectAttrValues.get("font_unfocused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("font_unfocused")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("rgb_text_unfocused"), true) ? (String)hshUIObjectAttrValues.get("rgb_text_unfocused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("rgb_text_unfocused")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("font_focused"), false) ? (String)hshUIObjectAttrValues.get("font_focused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("font_focused")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("rgb_text_focused"), true) ? (String)hshUIObjectAttrValues.get("rgb_text_focused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("rgb_text_focused")),
					 (String)hshUIObjectAttrValues.get("text"),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("txt_alignment"), false) ? (String)hshUIObjectAttrParams.get("txt_alignment") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("txt_alignment")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("txt_fx"), false) ? (String)hshUIObjectAttrParams.get("txt_fx") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("txt_fx")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("img_onfocus_id"), false) ? (String)hshUIObjectAttrValues.get("img_onfocus_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("img_onfocus_id")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("img_onfocus_alignment"), false) ? (String)hshUIObjectAttrParams.get("img_onfocus_alignment") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("img_onfocus_alignment")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_onshow"), false) ? (String)hshUIObjectAttrValues.get("visualfx_onshow") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_onshow")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_onhide"), false) ? (String)hshUIObjectAttrValues.get("visualfx_onhide") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_onhide")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_smoothness"), false) ? (String)hshUIObjectAttrValues.get("visualfx_smoothness") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_smoothness"))
		);

		//decide what to tell to the EndDefinition based on values/params
		String strActionFire = xmlModel_ButtonDecideEditableDefaultAction();
		
		// Takes the action chosen above in place of the raw action_fire. The parameters,
		// validator_mask and save_session follow the plain rule, while validator_param (an
		// attribute) and hidden_param (tag text) are passed untranslated.
		ProsciuttoButton.createUIButtonDefinition_Behavior(
					 strLastButtonUID,	 
					 strActionFire,
					 stringIsNumeric((String)hshUIObjectAttrParams.get("fire_param"), false) ? (String)hshUIObjectAttrParams.get("fire_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("fire_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_up"), false) ? (String)hshUIObjectAttrValues.get("action_up") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_up")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("up_param"), false) ? (String)hshUIObjectAttrParams.get("up_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("up_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_down"), false) ? (String)hshUIObjectAttrValues.get("action_down") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_down")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("down_param"), false) ? (String)hshUIObjectAttrParams.get("down_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("down_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_left"), false) ? (String)hshUIObjectAttrValues.get("action_left") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_left")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("left_param"), false) ? (String)hshUIObjectAttrParams.get("left_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("left_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_right"), false) ? (String)hshUIObjectAttrValues.get("action_right") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_right")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("right_param"), false) ? (String)hshUIObjectAttrParams.get("right_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("right_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("validator_mask"), false) ? (String)hshUIObjectAttrValues.get("validator_mask") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("validator_mask")),
					 (String)hshUIObjectAttrParams.get("validator_param"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("save_session"), false) ? (String)hshUIObjectAttrValues.get("save_session") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("save_session")),
					 (String)hshUIObjectAttrValues.get("hidden_param")
		);
		
		ProsciuttoButton.addElementDefinition();
		
	}//eof xmlModelCreateFormButtonFromHashtables()
	
	
	/**
	 * Builds one template with the same field rules as a form button, but under the template's own
	 * uid from the text table. No uid is generated, so a template without one is defined with a
	 * null uid. It runs between ProsciuttoTemplate's start and end calls in
	 * xmlModelParseSubTree_Template, including for table rows under a template group.
	 */
	private static void xmlModelCreateTemplateFromHashtables()
	{
		// txt_alignment goes through evalPossibleParamsEnum, where a whole list such as
		// "wfit|after_icon" is a key of its own and gives "98". The alignment lists, by contrast,
		// are split into separate codes.
		ProsciuttoTemplate.createUIButtonTemplateDefinition_Appearance(
					(String)hshUIObjectAttrValues.get("uid"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("focusable"), false) ? (String)hshUIObjectAttrValues.get("focusable") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("focusable")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("anchor"), false) ? (String)hshUIObjectAttrValues.get("anchor") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("anchor")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("editable"), false) ? (String)hshUIObjectAttrValues.get("editable") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("editable")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("x_coord"), false) ? (String)hshUIObjectAttrValues.get("x_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("x_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("y_coord"), false) ? (String)hshUIObjectAttrValues.get("y_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("y_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("color_id"), false) ? (String)hshUIObjectAttrValues.get("color_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("color_id")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkgimg_id"), false) ? (String)hshUIObjectAttrValues.get("bkgimg_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkgimg_id")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("img_alignment"), false) ? (String)hshUIObjectAttrParams.get("img_alignment") : xmlModelFirstConstant(convertWordCompositionToZAMAEConstants((String)hshUIObjectAttrParams.get("img_alignment"))), //if that was a word composition, translate it accordingly
					 stringIsNumeric((String)hshUIObjectAttrValues.get("height"), false) ? (String)hshUIObjectAttrValues.get("height") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("height")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("width"), false) ? (String)hshUIObjectAttrValues.get("width") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("width")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("btn_alignment"), false) ? (String)hshUIObjectAttrValues.get("btn_alignment") : xmlModelFirstConstant(convertWordCompositionToZAMAEConstants((String)hshUIObjectAttrValues.get("btn_alignment"))),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("font_unfocused"), false) ? (String)hshUIObjectAttrValues.get("font_unfocused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("font_unfocused")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("rgb_text_unfocused"), true) ? (String)hshUIObjectAttrValues.get("rgb_text_unfocused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("rgb_text_unfocused")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("font_focused"), false) ? (String)hshUIObjectAttrValues.get("font_focused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("font_focused")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("rgb_text_focused"), true) ? (String)hshUIObjectAttrValues.get("rgb_text_focused") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("rgb_text_focused")),
					 (String)hshUIObjectAttrValues.get("text"),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("txt_alignment"), false) ? (String)hshUIObjectAttrParams.get("txt_alignment") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("txt_alignment")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("txt_fx"), false) ? (String)hshUIObjectAttrParams.get("txt_fx") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("txt_fx")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("img_onfocus_id"), false) ? (String)hshUIObjectAttrValues.get("img_onfocus_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("img_onfocus_id")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("img_onfocus_alignment"), false) ? (String)hshUIObjectAttrParams.get("img_onfocus_alignment") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("img_onfocus_alignment")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_onshow"), false) ? (String)hshUIObjectAttrValues.get("visualfx_onshow") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_onshow")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_onhide"), false) ? (String)hshUIObjectAttrValues.get("visualfx_onhide") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_onhide")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("visualfx_smoothness"), false) ? (String)hshUIObjectAttrValues.get("visualfx_smoothness") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("visualfx_smoothness"))
		);

		//decide what to tell to the EndDefinition based on values/params
		String strActionFire = xmlModel_ButtonDecideEditableDefaultAction();
		
		ProsciuttoTemplate.createUIButtonTemplateDefinition_Behavior(
					 (String)hshUIObjectAttrValues.get("uid"),	 
					 strActionFire,
					 stringIsNumeric((String)hshUIObjectAttrParams.get("fire_param"), false) ? (String)hshUIObjectAttrParams.get("fire_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("fire_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_up"), false) ? (String)hshUIObjectAttrValues.get("action_up") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_up")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("up_param"), false) ? (String)hshUIObjectAttrParams.get("up_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("up_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_down"), false) ? (String)hshUIObjectAttrValues.get("action_down") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_down")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("down_param"), false) ? (String)hshUIObjectAttrParams.get("down_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("down_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_left"), false) ? (String)hshUIObjectAttrValues.get("action_left") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_left")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("left_param"), false) ? (String)hshUIObjectAttrParams.get("left_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("left_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action_right"), false) ? (String)hshUIObjectAttrValues.get("action_right") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action_right")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("right_param"), false) ? (String)hshUIObjectAttrParams.get("right_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("right_param")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("validator_mask"), false) ? (String)hshUIObjectAttrValues.get("validator_mask") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("validator_mask")),
					 (String)hshUIObjectAttrParams.get("validator_param"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("save_session"), false) ? (String)hshUIObjectAttrValues.get("save_session") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("save_session")),
					 (String)hshUIObjectAttrValues.get("hidden_param")
		);
		
		ProsciuttoTemplate.addElementDefinition();

	}//eof xmlModelCreateTemplateFromHashtables()
	
	
	/**
	 * Defines one image of the open image array. The path is passed untranslated. img_alignment
	 * here is tag text and is kept as a full code list, so "left|top" gives "3|1", not just "3" as
	 * for buttons. allows_delete follows the plain rule, so "yes" gives "1".
	 */
	private static void xmlModelCreateImageFromHashtables()
	{
		proshObject.proshImageArray.createImageArrayDefinition(
					(String)hshUIObjectAttrValues.get("uid"),
					(String)hshUIObjectAttrValues.get("path"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("x_coord"), false) ? (String)hshUIObjectAttrValues.get("x_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("x_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("y_coord"), false) ? (String)hshUIObjectAttrValues.get("y_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("y_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("width"), false) ? (String)hshUIObjectAttrValues.get("width") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("width")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("height"), false) ? (String)hshUIObjectAttrValues.get("height") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("height")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("img_alignment"), false) ? (String)hshUIObjectAttrValues.get("img_alignment") : convertWordCompositionToZAMAEConstants((String)hshUIObjectAttrValues.get("img_alignment")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("allows_delete"), false) ? (String)hshUIObjectAttrValues.get("allows_delete") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("allows_delete"))
		);
		proshObject.proshImageArray.addElementDefinition();
		
	}//eof xmlModelCreateImageFromHashtables()
	
	
	/**
	 * A font needs only its uid and its description text, both passed untranslated.
	 */
	private static void xmlModelCreateFontFromHashtables()
	{
		ProsciuttoFont.createFontDefinition((String)hshUIObjectAttrValues.get("uid"), (String)hshUIObjectAttrValues.get("description"));
		ProsciuttoFont.addElementDefinition();
		
	}//eof xmlModelCreateFontFromHashtables()
	
	
	/**
	 * Both values are attributes of the single key tag read by xmlModelParseSubTree_SoftkeyMapper,
	 * passed as written without translation; <key value="-6" template_id="3001"/> gives "-6" and
	 * "3001". The attribute names must match this case exactly, since the table keeps them as
	 * written.
	 */
	private static void xmlModelCreateSoftkeyMapperFromHashtables()
	{
		proshObject.proshSoftkey.createSoftkeyMapperDefinition((String)hshUIObjectAttrParams.get("value"), (String)hshUIObjectAttrParams.get("template_id"));
		proshObject.proshSoftkey.addElementDefinition();
		
	}//eof xmlModelCreateSoftkeyMapperFromHashtables()
	
	
	/**
	 * Timer fields come from tag text and follow the plain rule, so a word such as "forever"
	 * arrives as "1". act_param is an attribute and may sit on any child tag of the timer.
	 */
	private static void xmlModelCreateTimerFromHashtables()
	{
		proshObject.proshTimer.createTimerDefinition(
					(String)hshUIObjectAttrValues.get("uid"), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("active"), false) ? (String)hshUIObjectAttrValues.get("active") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("active")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("delay"), false) ? (String)hshUIObjectAttrValues.get("delay") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("delay")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("period"), false) ? (String)hshUIObjectAttrValues.get("period") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("period")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("freq"), false) ? (String)hshUIObjectAttrValues.get("freq") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("freq")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("action"), false) ? (String)hshUIObjectAttrValues.get("action") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("action")),
					 stringIsNumeric((String)hshUIObjectAttrParams.get("act_param"), false) ? (String)hshUIObjectAttrParams.get("act_param") : evalPossibleParamsEnum((String)hshUIObjectAttrParams.get("act_param"))
		);
		proshObject.proshTimer.addElementDefinition();
		
	}//eof xmlModelCreateTimerFromHashtables()
	
	
	/**
	 * The rgb fields accept hex, so "00FF00" passes as written. The style fields take words such
	 * as "plain", "towhite" or "transparent", which give "1", "2" and "5".
	 */
	private static void xmlModelCreateColorFromHashtables()
	{
		proshObject.proshColorDef.createColorDefinition(
					(String)hshUIObjectAttrValues.get("uid"), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_rgb_start"), true) ? (String)hshUIObjectAttrValues.get("bkg_rgb_start") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_rgb_start")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_rgb_end"), true) ? (String)hshUIObjectAttrValues.get("bkg_rgb_end") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_rgb_end")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_style"), false) ? (String)hshUIObjectAttrValues.get("bkg_style") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_style")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("border_rgb"), true) ? (String)hshUIObjectAttrValues.get("border_rgb") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("border_rgb")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("border_thick"), false) ? (String)hshUIObjectAttrValues.get("border_thick") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("border_thick")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_focused_rgb_start"), true) ? (String)hshUIObjectAttrValues.get("bkg_focused_rgb_start") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_focused_rgb_start")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_focused_rgb_end"), true) ? (String)hshUIObjectAttrValues.get("bkg_focused_rgb_end") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_focused_rgb_end")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_focused_style"), false) ? (String)hshUIObjectAttrValues.get("bkg_focused_style") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_focused_style")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("border_focused_rgb"), true) ? (String)hshUIObjectAttrValues.get("border_focused_rgb") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("border_focused_rgb")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("border_focused_thick"), false) ? (String)hshUIObjectAttrValues.get("border_focused_thick") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("border_focused_thick")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_wrap_rgb_start"), true) ? (String)hshUIObjectAttrValues.get("bkg_wrap_rgb_start") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_wrap_rgb_start")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_wrap_rgb_end"), true) ? (String)hshUIObjectAttrValues.get("bkg_wrap_rgb_end") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_wrap_rgb_end")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("bkg_wrap_style"), false) ? (String)hshUIObjectAttrValues.get("bkg_wrap_style") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("bkg_wrap_style")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("border_wrap_rgb"), true) ? (String)hshUIObjectAttrValues.get("border_wrap_rgb") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("border_wrap_rgb")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("border_wrap_thick"), false) ? (String)hshUIObjectAttrValues.get("border_wrap_thick") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("border_wrap_thick"))
		);
		proshObject.proshColorDef.addElementDefinition();
		
	}//eof xmlModelCreateColorFromHashtables()
	
	
	/**
	 * Every scrollbar field except the uid follows the plain rule. min, max and start_at therefore
	 * need a number or a table word such as "infinite" ("-7"); anything else arrives as null.
	 */
	private static void xmlModelCreateScrollbarFromHashtables()
	{
		proshObject.proshScrollbar.createScrollbarDefinition(
					(String)hshUIObjectAttrValues.get("uid"),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("anchor"), false) ? (String)hshUIObjectAttrValues.get("anchor") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("anchor")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("color_id"), false) ? (String)hshUIObjectAttrValues.get("color_id") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("color_id")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("x_coord"), false) ? (String)hshUIObjectAttrValues.get("x_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("x_coord")), 
					 stringIsNumeric((String)hshUIObjectAttrValues.get("y_coord"), false) ? (String)hshUIObjectAttrValues.get("y_coord") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("y_coord")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("height"), false) ? (String)hshUIObjectAttrValues.get("height") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("height")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("width"), false) ? (String)hshUIObjectAttrValues.get("width") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("width")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("min"), false) ? (String)hshUIObjectAttrValues.get("min") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("min")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("max"), false) ? (String)hshUIObjectAttrValues.get("max") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("max")),
					 stringIsNumeric((String)hshUIObjectAttrValues.get("start_at"), false) ? (String)hshUIObjectAttrValues.get("start_at") : evalPossibleParamsEnum((String)hshUIObjectAttrValues.get("start_at"))
		);
		proshObject.proshScrollbar.addElementDefinition();
		
	}//eof xmlModelCreateScrollbarFromHashtables()
	

	/**
	 * Reads one attribute of the tag the parser stands on, matching the name without regard to
	 * case, so uid="5" and UID="5" both answer "uid"; the first match wins. Off a start tag the
	 * pull-parser API reports -1 attributes, so the loop does not run and null is returned.
	 */
	private static String xmlModelGetAttributeValueForActualElement(String a_strAttrName)
		   throws XmlPullParserException, IOException
	{
	    String attrValue = null;
	    
	    boolean bFound = false;
	    int iAttrCount = parser.getAttributeCount();
	    for(int i = 0; i < iAttrCount; i++)
	    {
	    	String attrName = parser.getAttributeName(i);
	    	attrValue = parser.getAttributeValue(i);
	    	
	    	// Attributes whose value is null are passed over, so a later attribute of the same
	    	// name can still match.
	    	if((attrName != null) && (attrName.toLowerCase().compareTo(a_strAttrName.toLowerCase()) == 0) && (attrValue != null))
	    	{
	    		bFound = true;
	    		break;
	    	}//eof if((attrName != null) && (attrName.toLowerCase().compareTo(a_strAttrName.toLowerCase()) == 0))
	    	
	    }//eof for(int i=0; i < iAttrCount; i++)
		
	    // When no name matched, attrValue still holds the value of the last attribute read, so it
	    // is cleared here.
	    if(! bFound)
	    {
	    	attrValue = null;
	    }//eof if(! bFound)
	    
	    return attrValue;
	    
	}//eof xmlModelGetAttributeValueForActualElement()
	
	
	/**
	 * Moves the parser forward one event at a time. It stops on a start tag named
	 * a_strStartTagName (any start tag when that is null), on an end tag named in
	 * a_strUnlessThisEndTagFoundFirst, or at the end of the document. Only the end-tag stop
	 * returns true; a found start tag and the document end both return false, so callers check
	 * ievtType or the tag name afterwards.
	 */
	private static boolean xmlModelPositionParserAtNextStartTagName(String a_strStartTagName, String a_strUnlessThisEndTagFoundFirst)
	       throws XmlPullParserException, IOException
	{
	     boolean bFound = false;
	     boolean bBreakBecauseOfEndTagFound = false;
		 String strEndTagToCheck = null;
		 boolean bMultipleEndTags = false;
		 
		 // The stop names are '|'-separated and compared against the lowercased tag name, so they
		 // have to be lowercase: "form|buttons|table" stops at </form>, </buttons> or </table>.
		 if(a_strUnlessThisEndTagFoundFirst != null)
		 {
			 // A single name is compared directly. A list is split into StringDefs.vectAttrs,
			 // which the loop reads on every end tag, so nothing inside the loop may split again.
			 if(a_strUnlessThisEndTagFoundFirst.indexOf("|") >= 0)
			 {
				 //see if more than one endtag was provided 
				 StringDefs.split(a_strUnlessThisEndTagFoundFirst, "|");
				 bMultipleEndTags = true;
			 }//eof if(strUnlessThisEndTagFoundFirst.indexOf("|") >= 0)
		 }//eof if(strUnlessThisEndTagFoundFirst != null)
		 		 
		 while((ievtType != XmlPullParser.END_DOCUMENT) && (bBreakBecauseOfEndTagFound == false) && (!bFound))
		 {
			
			// The parser advances before any event is examined, so the event it stood on at entry
			// is never looked at; called while on a wanted start tag, it skips that tag.
			parser.next();
	    	ievtType = parser.getEventType();
			
	    	if(ievtType == XmlPullParser.START_TAG)
	    	{
	    		//keep looping until we reach the desired start tag name!
	    		if(a_strStartTagName != null)
	    		{
	    			if(xmlModelGetSecureTagName().toLowerCase().compareTo(a_strStartTagName) == 0)
	    			{
	    				bFound = true;
	    			}//eof if(parser.getName().toLowerCase().compareTo(a_strStartTagName) == 0)
	    		}//eof if(a_strStartTagName != null)
	    		else
	    		{
	    			bFound = true;
	    		}//eof else
	    		
	    	}//eof if(ievtType == XmlPullParser.START_TAG)
	    	else
	    	if(ievtType == XmlPullParser.END_TAG)
	    	{
	    		if(a_strUnlessThisEndTagFoundFirst != null)
	    		{
	    			if(bMultipleEndTags)
	    			{
	    				// Every listed name is checked even after a match; the flag simply stays
	    				// true.
	    				for(int i = 0; i < StringDefs.vectAttrs.size(); i++)
	    				{
	    					strEndTagToCheck = (String)StringDefs.vectAttrs.elementAt(i);
	    					if(strEndTagToCheck != null)
	    					{
	    				    	if(xmlModelGetSecureTagName().toLowerCase().compareTo(strEndTagToCheck) == 0)
		    					{
		    						//a forbidden end tag appeared. stop here and return true
		    						bBreakBecauseOfEndTagFound = true;
		    					}//eof if(parser.getName().toLowerCase().compareTo(strEndTagToCheck) == 0)
	    					}//eof if(strEndTagToCheck != null)
	    				}//eof for(int i = 0; i < StringDefs.vectAttrs.size(); i++)
	    			}//eof if(bMultipleEndTags)
	    			else
	    			if(xmlModelGetSecureTagName().toLowerCase().compareTo(a_strUnlessThisEndTagFoundFirst) == 0)
	    			{
	    				//a forbidden end tag appeared. stop here and return true
	    				bBreakBecauseOfEndTagFound = true;
	    			}//eof if(parser.getName().toLowerCase().compareTo(a_strUnlessThisEndTagFoundFirst) == 0)
	    	    }//eof if(a_strUnlessThisEndTagFoundFirst != null)
	    	}//eof if(ievtType == XmlPullParser.END_TAG)
		 	
		 }//eof while((ievtType != XmlPullParser.END_DOCUMENT) && (!bFound))
		 
		 return bBreakBecauseOfEndTagFound;
	     
	}//eof xmlModelPositionParserAtNextStartTagName()
	
	
	/**
	 * Gives the next element two empty tables, so no field of the previous element is carried into
	 * it.
	 */
	private static void xmlModelRecreateHashtables()
	{
		hshUIObjectAttrValues = null;
		hshUIObjectAttrParams = null;
		hshUIObjectAttrValues = new Hashtable();
		hshUIObjectAttrParams = new Hashtable();
		
	}//eof xmlModelRecreateHashtables()
	
	
	/**
	 * Returns the tag name of the current event, with "" in place of the null that the pull-parser
	 * API reports for text or document end. Callers can then call toLowerCase without a null
	 * check.
	 */
	private static String xmlModelGetSecureTagName()
	{
		String strTagName = parser.getName();
		if(strTagName == null)
		{
			strTagName = "";
		}//eof if(strTagName == null)
		
		return strTagName;
		
	}//eof xmlModelGetSecureTagName()
	
	
	/**
	 * Reads the <appearance> and <behavior> sections of the current element into the two tables,
	 * in either order. Each pass moves to the next start tag unless the stop end tag comes first.
	 * A pass that meets any other start tag, or the stop tag, ends the loop and leaves the parser
	 * there; a form's sections, for example, leave it on the <buttons> tag that follows them.
	 */
	private static void xmlModelParseObjectAppearanceAndBehaviorSections(String a_strStopAtThisEndTagFoundFirst)
	       throws XmlPullParserException, IOException
	{
		boolean bProcessedAtleastOne = true;
		
		// Two passes cover one appearance and one behavior; a third section is not read here.
		for(int i = 0; ((i < 2) && (bProcessedAtleastOne)); i++)
    	{
			bProcessedAtleastOne = false;
			if(! xmlModelPositionParserAtNextStartTagName(null, a_strStopAtThisEndTagFoundFirst))
			{
				String strTagName = xmlModelGetSecureTagName();
				if(strTagName.toLowerCase().compareTo("appearance") == 0)
				{
				   // Steps off the section's own start tag, so xmlModelParseSubTree_ObjectSection
				   // stores only its child tags and stops at the matching end tag.
				   parser.next();
			       xmlModelParseSubTree_ObjectSection("appearance", false);
				   bProcessedAtleastOne = true;
				}//eof if(strTagName.toLowerCase().compareTo("appearance") == 0)
				else
				if(strTagName.toLowerCase().compareTo("behavior") == 0)
				{
				    parser.next();
			        xmlModelParseSubTree_ObjectSection("behavior", false);
			        bProcessedAtleastOne = true;
				}//eof if(strTagName.toLowerCase().compareTo("behavior") == 0)
				
			}//eof if(! xmlModelPositionParserAtNextStartTagName(null, a_strStopAtThisEndTagFoundFirst))
			
    	}//eof for(int i = 0; i < 2; i++)
		
	}//eof xmlModelParseObjectAppearanceAndBehaviorSections()
	
	
	/**
	 * Reads a table of rows under a form's buttons or a template group. Each button or template
	 * start tag in a row is built as a form button, or as a template in a group, and its uid
	 * attribute is added to the current row as an Integer. Each closed row is appended to vectTableRows, which has to be non-null on entry,
	 * as both callers ensure.
	 */
	private static void xmlModelParseSubTree_Table(String a_strTemplateOrButtons)
       throws XmlPullParserException, IOException
	{
		
		String strTagName = xmlModelGetSecureTagName();
		ievtType = parser.getEventType();
		// When the parser is not yet on a <tr> start tag, the next start tag is looked for. The
		// search stops early at </form>, at the end tag named by a_strTemplateOrButtons, or at
		// </table>, and the check below decides whether the tag reached is a <tr>.
		if((ievtType != XmlPullParser.START_TAG) || (strTagName.toLowerCase().compareTo("tr") != 0)) 
		{
			//we do not know yet, position now AT "tr"
			proshObject.vectTableOneRow = new Vector();
			xmlModelPositionParserAtNextStartTagName(null, "form" + "|" + a_strTemplateOrButtons + "|" + "table");
			strTagName = xmlModelGetSecureTagName();
			ievtType = parser.getEventType();
		}//eof if((ievtType != XmlPullParser.START_TAG) || (strTagName.toLowerCase().compareTo("tr") != 0))
		
		if((strTagName.toLowerCase().compareTo("tr") == 0) && (ievtType == XmlPullParser.START_TAG))
		{
			// A fresh row for the first <tr>. Each closed row is appended to vectTableRows and
			// replaced by a new one.
			proshObject.vectTableOneRow = new Vector();
			
			//we are exactly ready to fetch ALL the tr
			while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("table") != 0))
			{
				// A document ending inside the table ends the outer loop; the inner loop below
				// makes the same check.
				if(ievtType == XmlPullParser.END_DOCUMENT)
				{
					break;
				}//eof if(ievtType == XmlPullParser.END_DOCUMENT)
				
				strTagName = xmlModelGetSecureTagName();
				
				//iterate from <tr> until </tr> 
				while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("tr") != 0))
				{
					if(ievtType == XmlPullParser.END_DOCUMENT)
					{
						break;
					}//eof if(ievtType == XmlPullParser.END_DOCUMENT)

					// Refreshed on each pass, because the calls below move the parser.
					strTagName = xmlModelGetSecureTagName();

					//if at least one button is found, add it to the pending ones
					if(((strTagName.toLowerCase().compareTo("button") == 0) || (strTagName.toLowerCase().compareTo("template") == 0)) && (ievtType == XmlPullParser.START_TAG))
					{
						// The row stores the uid attribute as read. The text table gets the uid
						// only when it is present, so an unnamed form button is numbered by
						// xmlModelGenerateButtonUIDIfNeeded, while an unnamed template keeps a
						// null uid.
						String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
						if(strElementUID != null)
						{
							hshUIObjectAttrValues.put("uid", strElementUID);
						}//eof if(strElementUID != null)
						
				   	    // The element's own tag name is the stop tag, so reading its sections ends
				   	    // at its end tag at the latest.
				   	    xmlModelParseObjectAppearanceAndBehaviorSections(strTagName);
				   	    
				   	    //process hashtables for adding an [OPTIONAL] template or button
				   	    if(a_strTemplateOrButtons.compareTo("template_group") == 0)
				   	    {
				   	    	// Rows under a template group become templates; rows for any other
				   	    	// caller become form buttons.
				   	    	xmlModelCreateTemplateFromHashtables();
				   	    }
				   	    else
				   	    {
				   	    	xmlModelCreateFormButtonFromHashtables();
				   	    }
				   		
				   		// Each built element counts as one completeness step, followed by a status
				   		// message with (0, 0).
				   		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
				   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);

				   		//erase for the next element
				   		xmlModelRecreateHashtables();
				   		
				   		//add the element to the current row
						try
						{
							// A missing or non-numeric uid makes new Integer throw
							// NumberFormatException, which is only printed, so such an element is
							// built but not placed in the row.
							proshObject.vectTableOneRow.addElement(new Integer(strElementUID));
						}//eof try
						catch (NumberFormatException nfe2)
						{
							nfe2.printStackTrace();
						}//eof catch (NumberFormatException nfe2)
						
					}//eof if(strTagName.toLowerCase().compareTo("button") == 0)
					else
					{
						// Any tag other than a button or template start moves the parser to the
						// next start tag, stopping at </tr>, </table> or the end tag named by
						// a_strTemplateOrButtons; reaching </tr> ends the inner loop.
						xmlModelPositionParserAtNextStartTagName(null, a_strTemplateOrButtons + "|" + "table" + "|" + "tr");
						strTagName = xmlModelGetSecureTagName();
					}//eof else
				
				}//eof while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("tr") != 0))
				
				// Only a real </tr> closes a row. Leaving the inner loop at document end appends
				// nothing.
				if(ievtType == XmlPullParser.END_TAG)
				{
					if(strTagName.toLowerCase().compareTo("tr") == 0)
					{
						proshObject.vectTableRows.addElement(proshObject.vectTableOneRow);
						proshObject.vectTableOneRow = new Vector();
					}//eof if(strTagName.toLowerCase().compareTo("tr") == 0)
				}//eof if(ievtType == XmlPullParser.END_TAG)
				
		   		// Looks for the next <tr> start tag; reaching </table> first ends the outer loop.
		   		xmlModelPositionParserAtNextStartTagName(null, "table");
		   		strTagName = xmlModelGetSecureTagName();
				
			}//eof while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("table") != 0))
			
		}//eof if((strTagName.toLowerCase().compareTo("tr") == 0) && (ievtType == XmlPullParser.START_TAG))
		else
		{
			// No row was found, so the parser moves on, stopping at the enclosing end tags, and
			// nothing is added to vectTableRows.
			xmlModelPositionParserAtNextStartTagName(null, a_strTemplateOrButtons + "|" + "table" + "|" + "tr");
			strTagName = xmlModelGetSecureTagName();
			return;
		}//eof else -> preparing for the return
		
	}//eof xmlModelParseSubTree_Table()
	
	
	/**
	 * Reads one <form> element with the parser on its start tag. It builds the form from its
	 * sections, then its buttons, plain or in tables, and closes it with
	 * ProsciuttoForm.endUIFormDefinition on both branches below. The uid attribute must be
	 * numeric: the status message parses it, and a NumberFormatException there ends the whole
	 * parse in retrieveAppDefinitionFromXML.
	 */
	private static void xmlModelParseSubTree_Form()
	 throws XmlPullParserException, IOException
	 {
		// Restarts button numbering, so this form's first unnamed button counts from its own uid.
		strLastButtonUID = null;
		xmlModelRecreateHashtables();
		String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		proshObject.reinitialiseForm(strElementUID);
		strLastFormUID = strElementUID;
		hshUIObjectAttrValues.put("uid", strElementUID);
		
		// Uses </form> as the stop tag, so a form without sections does not read into the next
		// element.
		xmlModelParseObjectAppearanceAndBehaviorSections("form");
	  
		xmlModelCreateFormFromHashtables();
		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(901, Integer.parseInt(strElementUID));
		// The form's fields are done; its buttons get fresh tables.
		xmlModelRecreateHashtables();
		
 		// The section reader may already have stopped on <buttons>, because it halts at the first
 		// start tag that is not a section. Searching again from there would skip that tag.
 		String strTagName = xmlModelGetSecureTagName();
 		ievtType = parser.getEventType();
		if((ievtType != XmlPullParser.START_TAG) || (strTagName.toLowerCase().compareTo("buttons") != 0))
		{
			//we do not know yet, position now AT "buttons" or "table"
			xmlModelPositionParserAtNextStartTagName(null, "form");
			strTagName = xmlModelGetSecureTagName();
			ievtType = parser.getEventType();
		}//eof if((ievtType != XmlPullParser.START_TAG) || (strTagName.toLowerCase().compareTo("buttons") != 0))
		
		if((strTagName.toLowerCase().compareTo("buttons") == 0) && (ievtType == XmlPullParser.START_TAG))
		{
			// Runs until </buttons> or the document end. Each pass handles the tag the parser
			// stands on, and the branches leave the parser on the next event to look at.
			while(true)
	 		{
				//fill the pending elements (buttons, templates, etc) in this first Parse (i.e. fetch) 
				if(((ievtType == XmlPullParser.END_TAG) && (strTagName.toLowerCase().compareTo("buttons") == 0)) || (ievtType == XmlPullParser.END_DOCUMENT))
				{
					break;
				}//eof if(((ievtType == XmlPullParser.END_TAG) && (strTagName.toLowerCase().compareTo("buttons") == 0)) || (ievtType == XmlPullParser.END_DOCUMENT))
				
				strTagName = xmlModelGetSecureTagName();

				//table support
				if((strTagName.toLowerCase().compareTo("table") == 0) && (ievtType == XmlPullParser.START_TAG))
				{
					//initialise only once (first table started)
					if(proshObject.vectTableOneRow == null)
					{
						// The row vectors are created only when missing, so rows from earlier
						// tables are kept and new ones are appended to them.
						proshObject.vectTableOneRow = new Vector();
					}//eof if(proshObject.vectTableOneRow == null)
						
					if(proshObject.vectTableRows == null)
					{
						proshObject.vectTableRows = new Vector();
					}//eof if(proshObject.vectTableRows == null)
						
					// Table rows here are built as form buttons inside this open form.
					xmlModelParseSubTree_Table("buttons");
				
				}//eof if((strTagName.toLowerCase().compareTo("table") == 0) && (ievtType == XmlPullParser.START_TAG))
    			else
    			if((strTagName.toLowerCase().compareTo("button") == 0) && (ievtType == XmlPullParser.START_TAG))
    			{
		    			// Same uid handling as in table rows: the attribute goes into the text
		    			// table only when present, otherwise a number is generated.
		    			strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		    			if(strElementUID != null)
		    			{
		    				hshUIObjectAttrValues.put("uid", strElementUID);
		    			}//eof if(strElementUID != null)

		    			// Uses </button> as the stop tag, so a button without sections does not
		    			// take the next element's fields.
		    			xmlModelParseObjectAppearanceAndBehaviorSections("button");

		    			//process hashtables for adding an [OPTIONAL] button
		    	   		xmlModelCreateFormButtonFromHashtables();
		   		
		    	   		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
		    	   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
		    	   		
		   				//erase for the next element
		   				xmlModelRecreateHashtables();
		   				
		   		}//eof if((strTagName.toLowerCase().compareTo("button") == 0) && (ievtType == XmlPullParser.START_TAG))
    			else
    			{
    				//move ahead
    		   		xmlModelPositionParserAtNextStartTagName(null, "buttons" + "|" + "table");
    				// Any other tag, end tags included, moves the parser to the next start tag,
    				// stopping at </buttons> or </table>. The test at the top of the loop then
    				// ends the loop on </buttons>.
    				strTagName = xmlModelGetSecureTagName();
    			}//eof else
				
	 		}//eof while(true)
		    	   
			//CLOSE the form definition
			ProsciuttoForm.endUIFormDefinition();
			// The form is closed, button numbering is reset and the tables are dropped; each
			// reader recreates the tables at its start.
			strLastButtonUID = null;
			
			hshUIObjectAttrValues = null;
			hshUIObjectAttrParams = null;
			
		}//eof if((strTagName.toLowerCase().compareTo("buttons") == 0) && (ievtType == XmlPullParser.START_TAG))
		else
		{
			//finalize the definition as well... do not leave it open
			//CLOSE the form definition
			ProsciuttoForm.endUIFormDefinition();
			// This path also closes the definition when the form has no <buttons> block.
			strLastButtonUID = null;
			
			hshUIObjectAttrValues = null;
			hshUIObjectAttrParams = null;
			return;
		}//eof else
			
	 }//eof xmlModelParseSubTree_Form()
	
	
	 /**
	  * Reads one <template_group> with the parser on its start tag, inside one ProsciuttoTemplate
	  * start/end pair. Every <template> and every table row found before </template_group> becomes
	  * a template. Each template's uid attribute must be numeric, because the status message
	  * parses it.
	  */
	 private static void xmlModelParseSubTree_Template()
        throws XmlPullParserException, IOException
     {
		xmlModelRecreateHashtables();
		
		String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		
    	// The group uid stays in the text table until the first template puts its own uid over it.
    	hshUIObjectAttrValues.put("uid", strElementUID);
		ProsciuttoTemplate.startUITemplateDefinition();

	    String strTagName = xmlModelGetSecureTagName();
    	while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("template_group") != 0))
    	{
        	// Moves to the next start tag. True means </template_group> came first and the group
        	// is complete.
        	if(xmlModelPositionParserAtNextStartTagName(null, "template_group"))
        	{
        		//EXITED because of END TAG, so there is no need to disturb the strTagName equality with positioned START TAG
        		break;
        	}//eof if(xmlModelPositionParserAtNextStartTagName(null, "template_group"))
        	strTagName = xmlModelGetSecureTagName();
        	
			//table support
			if((strTagName.toLowerCase().compareTo("table") == 0) && (ievtType == XmlPullParser.START_TAG))
			{
				//initialise only once (first table started)
				if(proshObject.vectTableOneRow == null)
				{
					// The row vectors are created on demand, the same way as for a form's tables.
					proshObject.vectTableOneRow = new Vector();
				}//eof if(proshObject.vectTableOneRow == null)
					
				if(proshObject.vectTableRows == null)
				{
					proshObject.vectTableRows = new Vector();
				}//eof if(proshObject.vectTableRows == null)
					
				// Table rows under a template group are built as templates by
				// xmlModelParseSubTree_Table.
				xmlModelParseSubTree_Table("template_group");
			
			}//eof if((strTagName.toLowerCase().compareTo("table") == 0) && (ievtType == XmlPullParser.START_TAG))
			else
    		if(strTagName.toLowerCase().compareTo("template") == 0)
    		{
    			strElementUID = xmlModelGetAttributeValueForActualElement("uid");
    			hshUIObjectAttrValues.put("uid", strElementUID);

    			// Uses </template> as the stop tag, so each template reads only its own sections.
    			xmlModelParseObjectAppearanceAndBehaviorSections("template");
    		  				
    	  	    //process hashtables for adding a template
    	   	    xmlModelCreateTemplateFromHashtables();
    	   		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
    	   		// Integer.parseInt throws on a missing or non-numeric uid, and the exception ends
    	   		// the whole parse.
    	   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(907, Integer.parseInt(strElementUID));
    		  		
    	   	   	xmlModelRecreateHashtables();
    	   	   
    		}//eof if(strTagName.toLowerCase().compareTo("template") == 0)
    				
    	}//eof while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("template_group") != 0))
				
    	//CLOSE
		ProsciuttoTemplate.endUITemplateDefinition();
    	hshUIObjectAttrValues = null;
    	hshUIObjectAttrParams = null;
    	
     }//eof xmlModelParseSubTree_Template()
	
	
	 /**
	  * Reads one <img_array>. The array with this uid is deleted first, then each <image> child is
	  * defined inside one start/end pair of proshImageArray. The array uid and every image uid are
	  * parsed as numbers, so a missing one throws and ends the parse.
	  */
	 private static void xmlModelParseSubTree_ImageArray()
        throws XmlPullParserException, IOException
     {
		xmlModelRecreateHashtables();
 		
		String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		
		//delete this image array before adding it again
	    int iElID = Integer.parseInt(strElementUID);
	    proshObject.deleteUIElementDefinition(904, iElID, true);
		
    	hshUIObjectAttrValues.put("uid", strElementUID);
    	
		proshObject.proshImageArray.startUIImageArrayDefinition();

	    String strTagName = xmlModelGetSecureTagName();
    	while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("img_array") != 0))
    	{
        	// True means </img_array> came first and the array is complete.
        	if(xmlModelPositionParserAtNextStartTagName(null, "img_array"))
        	{
        		//EXITED because of END TAG, so there is no need to disturb the strTagName equality with positioned START TAG
        		break;
        	}//eof if(xmlModelPositionParserAtNextStartTagName(null, "img_array"))
        	strTagName = xmlModelGetSecureTagName();
    		
    		// Tags other than <image> are passed over by the next search.
    		if(strTagName.toLowerCase().compareTo("image") == 0)
    		{
    			strElementUID = xmlModelGetAttributeValueForActualElement("uid");
    	    	hshUIObjectAttrValues.put("uid", strElementUID);

 		   	    // Steps off <image>, so its child tags up to </image> become the image's fields.
 		   	    parser.next();
		   	    xmlModelParseSubTree_ObjectSection("image", false);
 		   		
    	  	    //process hashtables for adding an image
    	   	    xmlModelCreateImageFromHashtables();
    	   		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
    	   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(904, Integer.parseInt(strElementUID));

    	   	   	xmlModelRecreateHashtables();
    	   	   
    		}//eof if(strTagName.toLowerCase().compareTo("image") == 0)
    				
    	}//eof while((ievtType != XmlPullParser.END_TAG) || (strTagName.toLowerCase().compareTo("img_array") != 0))
				
    	//CLOSE
		proshObject.proshImageArray.endUIImageArrayDefinition();
    	hshUIObjectAttrValues = null;
    	hshUIObjectAttrParams = null;
    	
    }//eof xmlModelParseSubTree_ImageArray()
	
	
	 /**
	  * Reads one <font>: its child tags up to </font> become the fields of a single font
	  * definition. The uid attribute must be numeric, because the status message parses it.
	  */
	 private static void xmlModelParseSubTree_Font()
	        throws XmlPullParserException, IOException
     {
		xmlModelRecreateHashtables();
		
		String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		
    	hshUIObjectAttrValues.put("uid", strElementUID);
		ProsciuttoFont.startUIFontDefinition();
		
  	    // Steps off <font>, so only its children are read as fields.
  	    parser.next();
   	    xmlModelParseSubTree_ObjectSection("font", false);
   		//process hashtables for adding a font
	    xmlModelCreateFontFromHashtables();
	    proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
	    proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(905, Integer.parseInt(strElementUID));
   	   
		//CLOSE
		ProsciuttoFont.endUIFontDefinition();
    	hshUIObjectAttrValues = null;
    	hshUIObjectAttrParams = null;
     	
	 }//eof xmlModelParseSubTree_Font()
	 
	 
	 /**
	  * Reads a <softkey_map>. Every start tag inside it, whatever its name and depth, is one key,
	  * and its value and template_id attributes become one mapper definition in its own start/end
	  * pair. A tag nested inside a key is therefore taken as another key.
	  */
	 private static void xmlModelParseSubTree_SoftkeyMapper()
        throws XmlPullParserException, IOException
     {
		boolean bFoundEnd = false;

		// Moves off <softkey_map> itself, so it is not taken as a key.
		parser.next();
		ievtType = parser.getEventType();
				
		while(! bFoundEnd)
    	{

			if(ievtType == XmlPullParser.END_DOCUMENT)
        	{
            	break;
        	}//eof if(ievtType == XmlPullParser.END_DOCUMENT)
        	
        	if(ievtType == XmlPullParser.END_TAG)
        	{
        		if(xmlModelGetSecureTagName().toLowerCase().compareTo("softkey_map") == 0)
        		{
        			bFoundEnd = true;
        		}//eof if(strTagName.toLowerCase().compareTo("softkey_map") == 0)
        	}//eof if(ievtType == XmlPullParser.END_TAG)
    		
        	if(! bFoundEnd)
        	{

        		if(ievtType == XmlPullParser.START_TAG)
            	{
			    	xmlModelRecreateHashtables();
			    	
			    	proshObject.proshSoftkey.startUISoftkeyMapperDefinition();

    		   	    // With bProcessOneOnly set, the section reader stores this tag's attributes
    		   	    // and returns at once, still on the key's start tag; the next() at the bottom
    		   	    // of this loop moves on.
    		   	    xmlModelParseSubTree_ObjectSection("key", true);
    		   		//process hashtables for adding a softkey mapper
    		   	    xmlModelCreateSoftkeyMapperFromHashtables();
    		   	    proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
    		   	    proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
       		   	   
    		   	    proshObject.proshSoftkey.endUISoftkeyMapperDefinition();
    		   	    // The tables are dropped after each key; the next key recreates them at its
    		   	    // start.
    		   	    hshUIObjectAttrValues = null;
    		   	    hshUIObjectAttrParams = null;

    		   	}//eof if(ievtType == XmlPullParser.START_TAG)
        		
        	}//eof if(! bFoundEnd)
    		
    		parser.next();
    		ievtType = parser.getEventType();
        		
    	}//eof while(! bFoundEnd)
				
     }//eof xmlModelParseSubTree_SoftkeyMapper()
     
	 
	 /**
	  * Reads one <timer> the same way as a font: child tags up to </timer> are the fields, the uid
	  * attribute must be numeric for the status message, and the definition is closed right after
	  * it is added.
	  */
	 private static void xmlModelParseSubTree_Timer()
        throws XmlPullParserException, IOException
     {
		xmlModelRecreateHashtables();
		
		String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		
    	hshUIObjectAttrValues.put("uid", strElementUID);
		proshObject.proshTimer.startUITimerDefinition();
		
  	    parser.next();
   	    xmlModelParseSubTree_ObjectSection("timer", false);
   		//process hashtables for adding a timer
	    xmlModelCreateTimerFromHashtables();
	    proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
	    proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(903, Integer.parseInt(strElementUID));
   	   
		//CLOSE
	    proshObject.proshTimer.endUITimerDefinition();
    	hshUIObjectAttrValues = null;
    	hshUIObjectAttrParams = null;
     	
	 }//eof xmlModelParseSubTree_Timer()
	 
	 
	 /**
	  * Reads one <color> the same way as a font, with fields up to </color> and a numeric uid.
	  */
	 private static void xmlModelParseSubTree_Color()
        throws XmlPullParserException, IOException
     {
		xmlModelRecreateHashtables();
		
		String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		
    	hshUIObjectAttrValues.put("uid", strElementUID);
		proshObject.proshColorDef.startUIColorDefinition();
		
  	    parser.next();
   	    xmlModelParseSubTree_ObjectSection("color", false);
   		//process hashtables for adding a colordef
	    xmlModelCreateColorFromHashtables();
	    proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
	    proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(906, Integer.parseInt(strElementUID));
   	   
		//CLOSE
	    proshObject.proshColorDef.endUIColorDefinition();
    	hshUIObjectAttrValues = null;
    	hshUIObjectAttrParams = null;
     	
	 }//eof xmlModelParseSubTree_Color()
	 
	 
	 /**
	  * Reads one <scrollbar> the same way as a font, with fields up to </scrollbar> and a numeric
	  * uid.
	  */
	 private static void xmlModelParseSubTree_Scrollbar()
       throws XmlPullParserException, IOException
     {
		xmlModelRecreateHashtables();
		
		String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
		
    	hshUIObjectAttrValues.put("uid", strElementUID);
    	proshObject.proshScrollbar.startUIScrollbarDefinition();
		
  	    parser.next();
   	    xmlModelParseSubTree_ObjectSection("scrollbar", false);
   		//process hashtables for adding a scrollbar
	    xmlModelCreateScrollbarFromHashtables();
	    proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
	    proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(900, Integer.parseInt(strElementUID));
   	   
		//CLOSE
	    proshObject.proshScrollbar.endUIScrollbarDefinition();
    	hshUIObjectAttrValues = null;
    	hshUIObjectAttrParams = null;
     	
     }//eof xmlModelParseSubTree_Scrollbar()
	
	/**
	 * Returns the first text event after the current position, or null when an end tag or the
	 * document end comes first. The current event is tested before advancing, so on an end tag it
	 * returns null without moving. On <x>10</x> it returns "10"; on <x/> or <x></x> it stops at
	 * </x> and returns null. Whitespace counts as text, and a nested start tag is passed over, so
	 * from <a> in <a><b>5</b></a> it returns "5".
	 */
	private static String xmlModelGetOneStringValueAtATime()
	   throws XmlPullParserException, IOException
	{
		String strValueToReturn = null;
		boolean bValueFound = false;
		
		ievtType = parser.getEventType();
		while((ievtType != XmlPullParser.END_DOCUMENT) && (ievtType != XmlPullParser.END_TAG) && (! bValueFound))
    	{
			parser.next();
			ievtType = parser.getEventType();
			if(ievtType == XmlPullParser.TEXT)
			{
				strValueToReturn = parser.getText();
				bValueFound = true;
			}//eof if(ievtType == XmlPullParser.TEXT)
		
    	}//eof while((ievtType != XmlPullParser.END_DOCUMENT) && (ievtType != XmlPullParser.END_TAG) && (! bValueFound))
		
		return strValueToReturn;
	}//eof xmlModelGetOneStringValueAtATime()
	
	
	/**
	 * Walks the events from the current one to the end tag named a_subtree, which must be
	 * lowercase, or to the document end, and stores each start tag on the way. All of a tag's
	 * attributes go to the parameter table; unless bProcessOneOnly is set, its non-blank text goes
	 * to the text table under the lowercased tag name. Callers step off the section's own start
	 * tag first. <appearance><x_coord>10</x_coord><color_id>none</color_id></appearance> stores
	 * "10" and "none"; the builders translate the words later.
	 */
	private static void xmlModelParseSubTree_ObjectSection(String a_subtree, boolean bProcessOneOnly)
			   throws XmlPullParserException, IOException
	{
			ievtType = parser.getEventType();
			boolean bFoundEnd = false;
        	
			String attrName;
			String attrValue;
			int iAttrCount = 0;
			
			while(! bFoundEnd)
        	{
				if(ievtType == XmlPullParser.END_DOCUMENT)
            	{
            		break;
            	}//eof if(ievtType == XmlPullParser.END_DOCUMENT)
            	
            	if(ievtType == XmlPullParser.END_TAG)
            	{
            		if(xmlModelGetSecureTagName().toLowerCase().compareTo(a_subtree) == 0)
            		{
            			bFoundEnd = true;
            		}//eof if(xmlModelGetSecureTagName().toLowerCase().compareTo(a_subtree) == 0)
            	}//eof if(ievtType == XmlPullParser.END_TAG)
        		
            	if(! bFoundEnd)
            	{
	            	if(ievtType == XmlPullParser.START_TAG)
	            	{
	            		strValue = null;
	            		// Tag names are lowercased for the text table, but the attribute names
	            		// below are stored as written.
	            		strName = xmlModelGetSecureTagName().toLowerCase();
	            		
	            		//fetch all params first
	            		iAttrCount = parser.getAttributeCount();
	            	    for(int i = 0; i < iAttrCount; i++)
	            	    {
	            	    	attrName = parser.getAttributeName(i);
	            	    	attrValue = parser.getAttributeValue(i);
	            	    	// A later attribute with the same name, on this tag or a later one,
	            	    	// replaces the earlier value.
	            	    	if(attrName != null)
	            	    	{
	            	    		hshUIObjectAttrParams.put(attrName, attrValue);
	            	    	}//eof if(attrName != null)
	            	    	
	            	    }//eof for(int i=0; i < iAttrCount; i++)
	            		
	        		   	if(bProcessOneOnly)
	        		   	{
	        		   		// One-tag mode returns without calling next(), leaving the parser on
	        		   		// this start tag.
	        		   		bFoundEnd = true;
	        		   	}//eof if(bProcessOneOnly)
	        		   	else
	        		   	{
	        		   		strValue = xmlModelGetOneStringValueAtATime();
         		   			if(strValue != null)
	        		   		{
         		   				// Whitespace-only text is dropped, but kept text is stored
         		   				// untrimmed. An absent or empty field stays missing and reaches
         		   				// the builders as null.
         		   				if(strValue.trim().length() > 0)
         		   				{
         		   					hshUIObjectAttrValues.put(strName, strValue);
         		   				}//eof if(strValue.trim().length() > 0)
	        		   		}//eof if(strValue != null)
	        		   	}//eof else
	            		
	            	}//eof if(ievtType == XmlPullParser.START_TAG)
            		
	            	// From the text event this moves to the field's end tag, which the top of the
	            	// loop ignores unless it closes the section.
	            	parser.next();
	            	ievtType = parser.getEventType();
	            	
            	}//eof if(! bFoundEnd)
            		
        	}//eof while(! bFoundEnd)
				
	}//eof xmlModelParseSubTree_ObjectSection()
	 
		
	/**
	 * Fills the word table used by evalPossibleParamsEnum and
	 * convertWordCompositionToZAMAEConstants. Keys are lowercase and matched exactly. Several
	 * unrelated words share one code; "yes", "vertical", "fixed" and "goto" all give "1", so the
	 * field decides how a code is read. The table is built fresh for each parse and dropped when
	 * the parse ends.
	 */
	private static void xmlModelConstructPossibleValues()
	{
		hshPossibleParamsEnum = new Hashtable();
		hshPossibleParamsEnum.put("yes", "1");
		hshPossibleParamsEnum.put("no", "0");
		hshPossibleParamsEnum.put("vertical", "1");
		hshPossibleParamsEnum.put("tiled", "2");
		hshPossibleParamsEnum.put("fixed", "1");
		hshPossibleParamsEnum.put("even", "2");
		hshPossibleParamsEnum.put("none", "0");
		hshPossibleParamsEnum.put("fadeout", "1");
		hshPossibleParamsEnum.put("fadein", "2");
		hshPossibleParamsEnum.put("movesmooth", "3");
		//visualFX
		hshPossibleParamsEnum.put("onshow", "1");
		hshPossibleParamsEnum.put("onhide", "2");
		
		//timer
		hshPossibleParamsEnum.put("once", "3");
		hshPossibleParamsEnum.put("once_and_never_again", "2");
		hshPossibleParamsEnum.put("forever", "1");
		hshPossibleParamsEnum.put("undef", "-1");
		hshPossibleParamsEnum.put("undefined", "-1");
		hshPossibleParamsEnum.put("unknown", "-1");
		// stringIsNumeric passes "-1" unchanged, so it does not reach this entry through the plain
		// rule. Inside a '|' list every piece is looked up, though, so "-1|top" gives "-1|1".
		hshPossibleParamsEnum.put("-1", "-1");
		
		hshPossibleParamsEnum.put("null", "0");
		hshPossibleParamsEnum.put("goto", "1");
		hshPossibleParamsEnum.put("goto_absolute", "5");
		hshPossibleParamsEnum.put("goto_onserver", "467");
		hshPossibleParamsEnum.put("goto_absolute_onserver", "2467");
		hshPossibleParamsEnum.put("goto_onmobile", "466");
		hshPossibleParamsEnum.put("goto_absolute_onmobile", "2466");
		hshPossibleParamsEnum.put("exit_app", "55");
		
		hshPossibleParamsEnum.put("exitapp", "55");

		hshPossibleParamsEnum.put("exit", "55");
		
		hshPossibleParamsEnum.put("open_url", "66");
		hshPossibleParamsEnum.put("goback", "2");
		hshPossibleParamsEnum.put("change_button_state_and_show_its_form", "3");
		hshPossibleParamsEnum.put("change_form_state_and_show_form", "4");
		hshPossibleParamsEnum.put("set_attr", "6");
		hshPossibleParamsEnum.put("set_cookie", "13");
		hshPossibleParamsEnum.put("page_up", "748");
		hshPossibleParamsEnum.put("page_down", "743");
		
		hshPossibleParamsEnum.put("goto_and_show_in_dropdown_mode", "8");
		hshPossibleParamsEnum.put("rethink_heights", "9");
		
		hshPossibleParamsEnum.put("delete", "10");
		hshPossibleParamsEnum.put("forced_delete", "11");
		hshPossibleParamsEnum.put("avoid_deletion", "15");
		hshPossibleParamsEnum.put("set_dflt_form", "12");
		
		hshPossibleParamsEnum.put("set_zajag_url", "875");
		hshPossibleParamsEnum.put("set_db_flag_on", "321");
		hshPossibleParamsEnum.put("set_db_flag_off", "320");
		
		hshPossibleParamsEnum.put("set_orientation", "768");
		hshPossibleParamsEnum.put("set_orientation_repaint", "769");
		hshPossibleParamsEnum.put("switch_orientation_repaint", "770");

		hshPossibleParamsEnum.put("set_language", "526");
		
		hshPossibleParamsEnum.put("set_encryption_key", "362");

		hshPossibleParamsEnum.put("set_focus_on_element", "327");
		
		hshPossibleParamsEnum.put("get_location", "527");
		
		hshPossibleParamsEnum.put("repaint", "778");
		
		hshPossibleParamsEnum.put("trigger_timer", "874");

		//the following three should be aliases of 100
		hshPossibleParamsEnum.put("act_default", "100");
		// These are aliases of "100", the same code that
		// xmlModel_ButtonDecideEditableDefaultAction fills in for editable buttons without an
		// action.
		hshPossibleParamsEnum.put("act_dflt", "100");
		hshPossibleParamsEnum.put("act_def", "100");

		//circular navigation
		hshPossibleParamsEnum.put("circular_nav", "99");

		hshPossibleParamsEnum.put("custom", "3232");
		hshPossibleParamsEnum.put("cust", "3232");

		//alignment
		hshPossibleParamsEnum.put("left", "3");
		hshPossibleParamsEnum.put("right", "4");
		hshPossibleParamsEnum.put("hcentered", "6");
		hshPossibleParamsEnum.put("vcentered", "7");
		hshPossibleParamsEnum.put("absolute", "8");
		// Default alignment words map to "". evalPossibleParamsEnum turns that into null, and
		// convertWordCompositionToZAMAEConstants adds nothing for it when it comes first in a
		// list.
		hshPossibleParamsEnum.put("aln_default", "");
		hshPossibleParamsEnum.put("aln_dflt", "");
		hshPossibleParamsEnum.put("aln_def", "");
		
		hshPossibleParamsEnum.put("top", "1");
		hshPossibleParamsEnum.put("bottom", "2");

		hshPossibleParamsEnum.put("after_icon", "9");
		hshPossibleParamsEnum.put("wfit", "8");

		//both wfit and after_icon specified
	    hshPossibleParamsEnum.put("wfit|after_icon", "98");
	    // Whole lists are keys here: evalPossibleParamsEnum finds "wfit|after_icon" and gives
	    // "98". The alignment fields split lists instead, so there "wfit|after_icon" gives "8|9"
	    // and a button keeps "8".
	    hshPossibleParamsEnum.put("after_icon|wfit", "98");

		hshPossibleParamsEnum.put("hfit", "-6");
		
		hshPossibleParamsEnum.put("infinite", "-7");
		
		//txt_fx
		hshPossibleParamsEnum.put("nofx", "0");
		hshPossibleParamsEnum.put("wrap", "2");
		hshPossibleParamsEnum.put("scroll", "1");

		hshPossibleParamsEnum.put("fit_text", "-5");
		hshPossibleParamsEnum.put("fit_to_text", "-5");
		hshPossibleParamsEnum.put("fit", "-5");
		
		//colordef
		hshPossibleParamsEnum.put("towhite", "2");
		hshPossibleParamsEnum.put("fromwhite", "3");
		hshPossibleParamsEnum.put("plain", "1");
		hshPossibleParamsEnum.put("centered", "4");
		hshPossibleParamsEnum.put("nofill", "5");
		hshPossibleParamsEnum.put("transp", "5");
		hshPossibleParamsEnum.put("transparent", "5");
		
		//delete
		hshPossibleParamsEnum.put("erase", "2");
		hshPossibleParamsEnum.put("save_allform", "3");
		hshPossibleParamsEnum.put("save_only_me", "4");
		hshPossibleParamsEnum.put("erase_allform", "5");
		
		//sounds support
		hshPossibleParamsEnum.put("play", "66759");
		hshPossibleParamsEnum.put("stop", "66786");
		
		//hecl execution
		hshPossibleParamsEnum.put("exec_hecl", "66100");
		hshPossibleParamsEnum.put("exec_hecl_blocking", "66115");
		hshPossibleParamsEnum.put("stop_hecl", "66200");		

	}//eof xmlModelConstructPossibleValues()
	
	
	/**
	 * Parses the XML model from a_isrData and builds its elements. Type and id both -1 build every
	 * element; a type with id -1 builds every element of that type; both 0 build only the elements
	 * listed in the fetcher vector; a given type and id build just that element and stop. Returns
	 * -1 for a null stream and -9 when a specific or fetcher request built nothing, otherwise the
	 * number of fetcher-mode elements built. a_bDataReadIsMandatory gates <default_form>, <config>
	 * and <onerror>; the stream is left open.
	 */
	public static int retrieveAppDefinitionFromXML(InputStream a_isrData, int a_iElementType, int a_iElementID, boolean a_bDataReadIsMandatory)
	{
		int iAux = 0;
		int retCode = 0;
		String nodeName = null;
		boolean bDoCheckFetcherVector = false;
		boolean bFormInjected = false; //set when a form has been injected
		boolean bFoundElement = false; //by default, it will search ALL Elements
		int iElemCounter = 0;
		// Images are cleared once per call, before the first <img_array> that the type filter lets
		// through.
		boolean bImagesAlreadyCleaned = false;
		
		/***/
		int iElementType = a_iElementType;
		int iElementID = a_iElementID;  //element ID of the element to be inserted
		/***/
		
		/***BEGIN VALIDATION***/
		if(a_isrData == null)
		{
			// Even a null stream gets the allocation call before -1 is returned.
			proshObject.za_UI_api_alloc_safe();
			return -1;
		}//eof if(a_isrData == null)
		/***END VALIDATION***/

		proshObject.bFetchingElementXML = true;
		
		/***BEGIN CONDITIONS VALIDATION***/
		if(iElementID != -1 && iElementType != -1)
		{
			//a specific element is being searched
			retCode = -9;
		}//eof if(iElementID != -1 && iElementType != -1)
		
		/***BG FETCHER setup***/
		if((iElementID == 0) && (iElementType == 0))
		{
			//support for downloading ALL pending Elements in the background!
			iElementID = -1;
			// Both 0 is fetcher mode. The search runs as if for everything, but each element is
			// built only when ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector lists it. retCode
			// was already set to -9 above, since 0 and 0 are not -1, so it stays -9 unless
			// something is built.
			iElementType = -1;
			bDoCheckFetcherVector = true;
		}//eof if((iElementID == 0) && (iElementType == 0))
		
		/***INITIALIZE possible values***/
		xmlModelConstructPossibleValues();

		/***TRY-CATCH - parse the file***/
		try
		{
            // A new parser is created for each call, and the reader decodes the stream as UTF-8.
            parser = new KXmlParser();
            parser.setInput(new InputStreamReader(a_isrData, "UTF-8"));            
            
            parser.next();
            // The first event after next() must be a start tag. Anything else throws; the catch
            // below prints the exception and the parse ends with retCode as set above.
            if ((parser.getEventType() != XmlPullParser.START_TAG))
            {
              throw new Exception("Illegal XML state: " + parser.getName() + ", " + parser.getEventType());
            }//eof if ((parser.getEventType() != XmlPullParser.START_TAG))
            
            //parse till END_DOCUMENT, or until the requested element has been found
            boolean bProcessed = false;
            // Each pass reads the event into ievtType; the loop stops at document end or once a
            // requested element is built. The loop is flat: known tags are recognized at any
            // depth, and an element that is skipped rather than read by a subtree reader has its
            // children visited here like any other tags.
            while ((ievtType = parser.getEventType()) !=  XmlPullParser.END_DOCUMENT && bFoundElement == false)
            {
            	bProcessed = false;
     	   		
            	if(ievtType == XmlPullParser.START_TAG)
            	{

            		nodeName = xmlModelGetSecureTagName();
            		
            		/***CONFIG BEGIN***/
            		if(nodeName.toLowerCase().compareTo("application") == 0)
            		{
            			// steps gives the number of completeness steps. Without the attribute,
            			// iAux keeps its earlier value, which is 0 when this is the first tag
            			// handled, and 0 becomes 50 with the looper switched on. steps="12" sets
            			// 12 steps and steps="0" sets 50; a non-numeric value throws and ends the
            			// parse.
            			String strSteps = xmlModelGetAttributeValueForActualElement("steps");
            			if(strSteps != null)
            			{
            				iAux = 1;
            				iAux = Integer.parseInt(strSteps);
            			}//eof if(strSteps != null)
            			
            			if(iAux == 0)
            			{
            				iAux = 50; //generic!
            				proshObject.ZA_UI_Api_Status_SetCompletenessLooper(true);
            			}//eof if(iAux == 0)
            			
        		   		proshObject.ZA_UI_Api_Status_RestartCompleteness();
      	           	    proshObject.ZA_UI_Api_Status_SetCompletenessSteps(iAux);
            	   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
      	           	    bProcessed = true;
            			
            		}//eof  if(nodeName.toLowerCase().compareTo("application") == 0)
            		/***CONFIG END***/
            		/***DEFINITIONS HANDLING
            		 * --FORM
            		 * --BUTTON
            		 * --TEMPLATE
            		 * --COLOR
            		 * --TIMER
            		 * --SCROLLBAR
            		 * --FONT
            		 * --IMAGE_ARRAY  -> wrapper
            		 * --SOFTKEY_MAPPER
            		 * *********/
            		else
            		if(nodeName.toLowerCase().compareTo("form") == 0)
            		{
         		   		System.gc();
         		   		
            			//<form>
            			if(iElementType == ProsciuttoForm.K_ZA_UI_FORM_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				// Once the form count reaches K_ZA_UI_ATTR_FORMS_CACHE_LIMIT, the form
            				// is skipped without a status step and the main loop walks its child
            				// tags.
            				if(!(ProsciuttoForm.iQtyActualFormQty < proshObject.K_ZA_UI_ATTR_FORMS_CACHE_LIMIT))
            				{
            					//do nothing
            				}//eof if(!(ProsciuttoForm.iQtyActualFormQty < proshObject.K_ZA_UI_ATTR_FORMS_CACHE_LIMIT))
            				else
            				{
            					String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
            					// For a specific id, only the form whose uid equals it is read;
            					// the others only advance the status, and a form without a uid is
            					// passed over without a step. A non-numeric uid throws and ends
            					// the parse.
            					if(iElementID != -1)
            					{
                		   	    	//a specific Form was being requested
                		   	    	if(strElementUID != null)
                		   	    	{
                		   	    		iAux = Integer.parseInt(strElementUID);
                		   	    		if(iAux == iElementID)
                		   	    		{
                		   	    			//Show this element because it was being the one
                		   	    			xmlModelParseSubTree_Form();
                		   	    			// After the form is read, an inbox message carrying
                		   	    			// its uid is posted and resetAppSafe is called.
                		   	    			// bFormInjected makes the finally block clear the
                		   	    			// avoid-deletion list.
                		   	    			ObjectMessenger.addMessageToInbox(iElementID, 901, 0, 901, 8192, "15&|" + strElementUID + "&|" + "901", 2, 1);
                		   	    			proshObject.resetAppSafe();
                		   	    			bFormInjected = true;
                		   	    			//break; is unnecessary since the main loop will break
                		   	    			bFoundElement = true;
                		   	    			// bFoundElement ends the main loop, and 0 replaces the
                		   	    			// -9 set for a specific search.
                		   	    			retCode = 0;
                		   	    		}//eof if(iAux == iElementID)
                		   	    		else
                		   	    		{
                		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
         		            		   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(iElementType, iElementID);
                		   	    		}//eof else
                		   	    		
                		   	    	}//eof if(strElementUID != null)
                				
            					}//eof if(iElementID != -1)
            					else
            					if(bDoCheckFetcherVector)
            					{
            						//verify against the download vector if it is or not to download this Element by now
            						iAux = 0;
            						// A form without a uid is checked against the fetcher vector
            						// as 0.
            						if(strElementUID != null)
            						{
            							iAux = Integer.parseInt(strElementUID);
            						}//eof if(strElementUID != null)
            						
            						// A listed form is read, but the search goes on, so several
            						// can be built in one pass; iElemCounter counts them for the
            						// return value.
            						if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(901, iAux))
            						{
            							//download, not marking found because we want MORE!
            							xmlModelParseSubTree_Form();
            							ObjectMessenger.addMessageToInbox(iElementID, 901, 0, 901, 8192, "15&|" + strElementUID + "&|" + "901", 2, 1);
            							proshObject.resetAppSafe();
            							bFormInjected = true;
            							
            		   	    			retCode = 0;
            		   	    			
            		   	    			//number of elements fetched to be returned
            		   	    			iElemCounter++;
    		   	    			    	
            						}//eof if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(901, iAux))
            						else
            						{
            		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            		   	        		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            						}//eof else
            						
            					}//eof else if(bDoCheckFetcherVector)
                		   	    else
                		   	    {
            						//DOWNLOAD <form> definitions mode
                					xmlModelParseSubTree_Form();
                					// Build-all mode reads every form that passes the capacity
                					// check; iElementID is -1 in the message posted here.
                					ObjectMessenger.addMessageToInbox(iElementID, 901, 0, 901, 8192, "15&|" + strElementUID + "&|" + "901", 2, 1);
                					proshObject.resetAppSafe();
                					bFormInjected = true;
              			   			
            		   	    	    retCode = 0;
            		   	    	    
                		   	    }//eof else
                		   	    
            				}//eof else
                	   	}//eof if(iElementType == 901 || iElementType == -1)
            			else
            			{
            				// A form that was not asked for only advances the status, and the main
            				// loop then walks into its children.
            				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            			}//eof else
	           			bProcessed = true;
            		}//eof if(nodeName.toLowerCase().compareTo("form") == 0)
            		/***END OF HANDLING FORM***/
            		else
            		if(nodeName.toLowerCase().compareTo("template_group") == 0)
            		{
         		   		System.gc();
         		   		
            			//<template_group>
            			if(iElementType == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				// Templates are skipped without a status step once iLastTemplateIdx
            				// reaches K_ZA_UI_MAX_TEMPLATE_QTY. Otherwise the three modes work as
            				// in the form branch, but no inbox message, resetAppSafe or
            				// bFormInjected follows a template.
            				if(!(ProsciuttoTemplate.iLastTemplateIdx < proshObject.K_ZA_UI_MAX_TEMPLATE_QTY))
            				{
            					//do nothing
            				}//eof if(!(ProsciuttoTemplate.iLastTemplateIdx < proshObject.K_ZA_UI_MAX_TEMPLATE_QTY)) 			
            				else
            				{
            					String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
            					if(iElementID != -1)
            					{
                		   	    	//a specific Template was being requested
                		   	    	if(strElementUID != null)
                		   	    	{
                		   	    		iAux = Integer.parseInt(strElementUID);
                		   	    		if(iAux == iElementID)
                		   	    		{
                		   	    			//Show this element because it was being the one
                		   	    			xmlModelParseSubTree_Template();
                		   	    			//break; is unnecessary since the main loop will break
                		   	    			bFoundElement = true;
                		   	    			retCode = 0;
                		   	    		}//eof if(iAux == iElementID)
                		   	    		else
                		   	    		{
                		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
         		            		   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(iElementType, iElementID);
                		   	    		}//eof else
                		   	    		
                		   	    	}//eof if(strElementUID != null)
                				
            					}//eof if(iElementID != -1)
            					else
            					if(bDoCheckFetcherVector)
            					{
            						//verify against the download vector if it is or not to download this Element by now
            						iAux = 0;
            						if(strElementUID != null)
            						{
            							iAux = Integer.parseInt(strElementUID);
            						}//eof if(strElementUID != null)
            						
            						if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(907, iAux))
            						{
            							//download, not marking found because we want MORE!
            							xmlModelParseSubTree_Template();
            							
            		   	    			retCode = 0;
            		   	    			
            		   	    			//number of elements fetched to be returned
            		   	    			iElemCounter++;
    		   	    			    	
            						}//eof if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(907, iAux))
            						else
            						{
            		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            		   	        		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            						}//eof else
            						
            					}//eof else if(bDoCheckFetcherVector)
                		   	    else
                		   	    {
            						//DOWNLOAD <template_group> definitions mode
                					xmlModelParseSubTree_Template();
              			   			
            		   	    	    retCode = 0;
            		   	    	    
                		   	    }//eof else
                		   	    
            				}//eof else
                	   	}//eof if(iElementType == 907 || iElementType == -1)
            			else
            			{
            				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            			}//eof else
	           			bProcessed = true;
            		}//eof else if(nodeName.toLowerCase().compareTo("template_group") == 0)
            		else
            		if(nodeName.toLowerCase().compareTo("font") == 0)
            		{
         		   		System.gc();
         		   		
            			//<font>
            			if(iElementType == ProsciuttoFont.K_ZA_UI_FONTARRAY_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				// Fonts are skipped without a status step once iLastFontIdx reaches
            				// K_ZA_UI_MAX_FONT_QTY; the modes below work as for templates, apart
            				// from fetcher mode.
            				if(!(ProsciuttoFont.iLastFontIdx < proshObject.K_ZA_UI_MAX_FONT_QTY))
            				{
            					//do nothing
            				}//eof if(!(ProsciuttoFont.iLastFontIdx < proshObject.K_ZA_UI_MAX_FONT_QTY)) 			
            				else
            				{
            					String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
            					if(iElementID != -1)
            					{
                		   	    	//a specific Font was being requested
                		   	    	if(strElementUID != null)
                		   	    	{
                		   	    		iAux = Integer.parseInt(strElementUID);
                		   	    		if(iAux == iElementID)
                		   	    		{
                		   	    			//Show this element because it was being the one
                		   	    			xmlModelParseSubTree_Font();
                		   	    			//break; is unnecessary since the main loop will break
                		   	    			bFoundElement = true;
                		   	    			retCode = 0;
                		   	    		}//eof if(iAux == iElementID)
                		   	    		else
                		   	    		{
                		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
         		            		   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(iElementType, iElementID);
                		   	    		}//eof else
                		   	    		
                		   	    	}//eof if(strElementUID != null)
                				
            					}//eof if(iElementID != -1)
            					else
            					if(bDoCheckFetcherVector)
            					{
            						//verify against the download vector if it is or not to download this Element by now
            						iAux = 0;
            						if(strElementUID != null)
            						{
            							iAux = Integer.parseInt(strElementUID);
            						}//eof if(strElementUID != null)
            						
            						if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(905, iAux))
            						{
            							//download and mark as found
            							xmlModelParseSubTree_Font();
    			   	    			    // Unlike the other kinds, a font built in fetcher mode
    			   	    			    // also sets bFoundElement, so the parse stops after the
    			   	    			    // first listed font.
    			   	    			    bFoundElement = true;
            							
            		   	    			retCode = 0;
            		   	    			
            		   	    			//number of elements fetched to be returned
            		   	    			iElemCounter++;
    		   	    			    	
            						}//eof if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(905, iAux))
            						else
            						{
            		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            		   	        		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            						}//eof else
            						
            					}//eof else if(bDoCheckFetcherVector)
                		   	    else
                		   	    {
            						//DOWNLOAD <font> definitions mode
                					xmlModelParseSubTree_Font();
              			   			
            		   	    	    retCode = 0;
            		   	    	    
                		   	    }//eof else
                		   	    
            				}//eof else
                	   	}//eof if(iElementType == 905 || iElementType == -1)
            			else
            			{
            				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            			}//eof else
	           			bProcessed = true;
            		}//eof else if(nodeName.toLowerCase().compareTo("font") == 0)
            		else
               		if(nodeName.toLowerCase().compareTo("softkey_map") == 0)
            		{
               			System.gc();
            			//<softkey_map>
            			if(iElementType == ProsciuttoSoftkeyMapper.K_ZA_UI_SOFTKEY_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				if(!(proshObject.proshSoftkey.iLastSoftkeyIdx < proshObject.K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY))
            				{
            					//do nothing
            				}//eof if(!(proshObject.proshSoftkey.iLastSoftkeyIdx < proshObject.K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY)) 			
            				else
            				{
            					// No uid is compared here. With any specific id, the first softkey
            					// map that passes the capacity check against
            					// K_ZA_UI_MAX_SOFTKEYMAPPER_DEFS_QTY is read and the parse stops.
            					// In fetcher mode softkey maps are neither read nor counted, and
            					// no status step is taken.
            					if(iElementID != -1)
            					{
            						xmlModelParseSubTree_SoftkeyMapper();
            		   	    	    bFoundElement = true;
            						retCode = 0;
            		   	    	}//eof if(iElementID != -1)
            					else
            					if(!bDoCheckFetcherVector)
            					{
            						xmlModelParseSubTree_SoftkeyMapper();
            						retCode = 0;
            					}//eof if(!bDoCheckFetcherVector)
            					
            					
            				}//eof else
                	   	}//eof if(iElementType == 930 || iElementType == -1)
               			else
               			{
               				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
               				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
               			}//eof else
		   	    	   
	           			bProcessed = true;
            		}//eof else if(nodeName.toLowerCase().compareTo("softkey_map") == 0)
            		else
               		if(nodeName.toLowerCase().compareTo("timer") == 0)
            		{
               			System.gc();
               			
            			//<timer>
            			if(iElementType == ProsciuttoTimer.K_ZA_UI_TIMER_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				// Same pattern as templates, limited by iLastTimerIdx against
            				// K_ZA_UI_MAX_TIMER_QTY.
            				if(!(proshObject.proshTimer.iLastTimerIdx < proshObject.K_ZA_UI_MAX_TIMER_QTY))
            				{
            					//do nothing
            				}//eof if(!(proshObject.proshTimer.iLastTimerIdx < proshObject.K_ZA_UI_MAX_TIMER_QTY)) 			
            				else
            				{
            					String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
            					if(iElementID != -1)
            					{
                		   	    	//a specific Timer was being requested
                		   	    	if(strElementUID != null)
                		   	    	{
                		   	    		iAux = Integer.parseInt(strElementUID);
                		   	    		if(iAux == iElementID)
                		   	    		{
                		   	    			//Show this element because it was being the one
                		   	    			xmlModelParseSubTree_Timer();
                		   	    			//break; is unnecessary since the main loop will break
                		   	    			bFoundElement = true;
                		   	    			retCode = 0;
                		   	    		}//eof if(iAux == iElementID)
                		   	    		else
                		   	    		{
                		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
         		            		   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(iElementType, iElementID);
                		   	    		}//eof else
                		   	    		
                		   	    	}//eof if(strElementUID != null)
                				
            					}//eof if(iElementID != -1)
            					else
            					if(bDoCheckFetcherVector)
            					{
            						//verify against the download vector if it is or not to download this Element by now
            						iAux = 0;
            						if(strElementUID != null)
            						{
            							iAux = Integer.parseInt(strElementUID);
            						}//eof if(strElementUID != null)
            						
            						if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(903, iAux))
            						{
            							//download, not marking found because we want MORE!
            							xmlModelParseSubTree_Timer();
            							
            		   	    			retCode = 0;
            		   	    			
            		   	    			//number of elements fetched to be returned
            		   	    			iElemCounter++;
    		   	    			    	
            						}//eof if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(903, iAux))
            						else
            						{
            		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            		   	        		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            						}//eof else
            						
            					}//eof else if(bDoCheckFetcherVector)
                		   	    else
                		   	    {
            						//DOWNLOAD <timer> definitions mode
                					xmlModelParseSubTree_Timer();
              			   			
            		   	    	    retCode = 0;
            		   	    	    
                		   	    }//eof else
                		   	    
            				}//eof else
                	   	}//eof if(iElementType == 903 || iElementType == -1)
            			else
            			{
            				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            			}//eof else
	           			bProcessed = true;
            		}//eof else if(nodeName.toLowerCase().compareTo("timer") == 0)
            		else
               		if(nodeName.toLowerCase().compareTo("color") == 0)
            		{
         		   		System.gc();
         		   		
            			//<color>
            			if(iElementType == ProsciuttoColorDef.K_ZA_UI_COLORDEFINITION_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				// Same pattern as templates, limited by iLastColorDefIdx against
            				// K_ZA_UI_MAX_COLORDEFS_QTY.
            				if(!(proshObject.proshColorDef.iLastColorDefIdx < proshObject.K_ZA_UI_MAX_COLORDEFS_QTY))
            				{
            					//do nothing
            				}//eof if(!(proshObject.proshColorDef.iLastColorDefIdx < proshObject.K_ZA_UI_MAX_COLORDEFS_QTY)) 			
            				else
            				{
            					String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
            					if(iElementID != -1)
            					{
                		   	    	//a specific color was being requested
                		   	    	if(strElementUID != null)
                		   	    	{
                		   	    		iAux = Integer.parseInt(strElementUID);
                		   	    		if(iAux == iElementID)
                		   	    		{
                		   	    			//Show this element because it was being the one
                		   	    			xmlModelParseSubTree_Color();
                		   	    			//break; is unnecessary since the main loop will break
                		   	    			bFoundElement = true;
                		   	    			retCode = 0;
                		   	    		}//eof if(iAux == iElementID)
                		   	    		else
                		   	    		{
                		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
         		            		   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(iElementType, iElementID);
                		   	    		}//eof else
                		   	    		
                		   	    	}//eof if(strElementUID != null)
                				
            					}//eof if(iElementID != -1)
            					else
            					if(bDoCheckFetcherVector)
            					{
            						//verify against the download vector if it is or not to download this Element by now
            						iAux = 0;
            						if(strElementUID != null)
            						{
            							iAux = Integer.parseInt(strElementUID);
            						}//eof if(strElementUID != null)
            						
            						if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(906, iAux))
            						{
            							//download, not marking found because we want MORE!
            							xmlModelParseSubTree_Color();
            							
            		   	    			retCode = 0;
            		   	    			
            		   	    			//number of elements fetched to be returned
            		   	    			iElemCounter++;
    		   	    			    	
            						}//eof if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(906, iAux))
            						else
            						{
            		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            		   	        		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            						}//eof else
            						
            					}//eof else if(bDoCheckFetcherVector)
                		   	    else
                		   	    {
            						//DOWNLOAD <color> definitions mode
                					xmlModelParseSubTree_Color();
              			   			
            		   	    	    retCode = 0;
            		   	    	    
                		   	    }//eof else
                		   	    
            				}//eof else
                	   	}//eof if(iElementType == 906 || iElementType == -1)
            			else
            			{
            				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            			}//eof else
	           			bProcessed = true;
            		}//eof else if(nodeName.toLowerCase().compareTo("color") == 0)
            		else
               		if(nodeName.toLowerCase().compareTo("img_array") == 0)
            		{
         		   		System.gc();
         		   		
            			//<img_array>
            			if(iElementType == ProsciuttoImageArray.K_ZA_UI_IMAGEARRAY_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				
            				//clean all images once, before the first image array is parsed
            				if(!(bImagesAlreadyCleaned))
            				{
            					// Runs once per call, on the first <img_array> that passes the
            					// type filter, even when that array's uid does not match a
            					// requested id.
            					proshObject.proshImageArray.resetAllImages();
            					proshObject.reinitialiseArrays(proshObject.proshImageArray.ivectImageArrays, false);
            					bImagesAlreadyCleaned = true;
            				}//eof if(!(bImagesAlreadyCleaned))
            				
            				
            				// An array is handled while iLastImageArrayIdx is below
            				// K_ZA_UI_MAX_IMAGEARRAY_QTY or checkImageArrayHasEmptySlots reports a
            				// free slot.
            				if(!(proshObject.proshImageArray.iLastImageArrayIdx < proshObject.K_ZA_UI_MAX_IMAGEARRAY_QTY || proshObject.proshImageArray.checkImageArrayHasEmptySlots()))
            				{
            					//do nothing
            				}//eof if(!(proshObject.proshImageArray.iLastImageArrayIdx < proshObject.K_ZA_UI_MAX_IMAGEARRAY_QTY || proshObject.proshImageArray.checkImageArrayHasEmptySlots())) 			
            				else
            				{
            					String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
            					if(iElementID != -1)
            					{
                		   	    	//a specific image array was being requested
                		   	    	if(strElementUID != null)
                		   	    	{
                		   	    		iAux = Integer.parseInt(strElementUID);
                		   	    		if(iAux == iElementID)
                		   	    		{
                		   	    			//Show this element because it was being the one
                		   	    			xmlModelParseSubTree_ImageArray();
                		   	    			//break; is unnecessary since the main loop will break
                		   	    			bFoundElement = true;
                		   	    			retCode = 0;
                		   	    		}//eof if(iAux == iElementID)
                		   	    		else
                		   	    		{
                		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
         		            		   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(iElementType, iElementID);
                		   	    		}//eof else
                		   	    		
                		   	    	}//eof if(strElementUID != null)
                				
            					}//eof if(iElementID != -1)
            					else
            					if(bDoCheckFetcherVector)
            					{
            						//verify against the download vector if it is or not to download this Element by now
            						iAux = 0;
            						if(strElementUID != null)
            						{
            							iAux = Integer.parseInt(strElementUID);
            						}//eof if(strElementUID != null)
            						
            						if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(904, iAux))
            						{
            							//download, not marking found because we want MORE!
            							xmlModelParseSubTree_ImageArray();
            							
            		   	    			retCode = 0;
            		   	    			
            		   	    			//number of elements fetched to be returned
            		   	    			iElemCounter++;
    		   	    			    	
            						}//eof if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(904, iAux))
            						else
            						{
            		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            		   	        		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            						}//eof else
            						
            					}//eof else if(bDoCheckFetcherVector)
                		   	    else
                		   	    {
            						//DOWNLOAD <img_array> definitions mode
                					xmlModelParseSubTree_ImageArray();
              			   			
            		   	    	    retCode = 0;
            		   	    	    
                		   	    }//eof else
                		   	    
            				}//eof else
                	   	}//eof if(iElementType == 904 || iElementType == -1)
            			else
            			{
            				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            			}//eof else
	           			bProcessed = true;
            		}//eof else if(nodeName.toLowerCase().compareTo("img_array") == 0)
            		else
               		if(nodeName.toLowerCase().compareTo("scrollbar") == 0)
            		{
         		   		System.gc();
         		   		
            			//<scrollbar>
            			if(iElementType == ProsciuttoScrollbar.K_ZA_UI_SCROLLBAR_INT || iElementType == -1)
                	   	{
            				proshObject.za_UI_api_alloc_safe();
            				// Scrollbars are limited by K_ZA_UI_ATTR_FORMS_CACHE_LIMIT, the same
            				// limit the form branch uses.
            				if(!(proshObject.proshScrollbar.iLastScrollbarDefIdx < proshObject.K_ZA_UI_ATTR_FORMS_CACHE_LIMIT))
            				{
            					//do nothing
            				}//eof if(!(proshObject.proshScrollbar.iLastScrollbarDefIdx < proshObject.K_ZA_UI_ATTR_FORMS_CACHE_LIMIT)) 			
            				else
            				{
            					String strElementUID = xmlModelGetAttributeValueForActualElement("uid");
            					if(iElementID != -1)
            					{
                		   	    	//a specific Scrollbar was being requested
                		   	    	if(strElementUID != null)
                		   	    	{
                		   	    		iAux = Integer.parseInt(strElementUID);
                		   	    		if(iAux == iElementID)
                		   	    		{
                		   	    			//Show this element because it was being the one
                		   	    			xmlModelParseSubTree_Scrollbar();
                		   	    			//break; is unnecessary since the main loop will break
                		   	    			bFoundElement = true;
                		   	    			retCode = 0;
                		   	    		}//eof if(iAux == iElementID)
                		   	    		else
                		   	    		{
                		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
         		            		   		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(iElementType, iElementID);
                		   	    		}//eof else
                		   	    		
                		   	    	}//eof if(strElementUID != null)
                				
            					}//eof if(iElementID != -1)
            					else
            					if(bDoCheckFetcherVector)
            					{
            						//verify against the download vector if it is or not to download this Element by now
            						iAux = 0;
            						if(strElementUID != null)
            						{
            							iAux = Integer.parseInt(strElementUID);
            						}//eof if(strElementUID != null)
            						
            						if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(900, iAux))
            						{
            							//download, not marking found because we want MORE!
            							xmlModelParseSubTree_Scrollbar();
            							
            		   	    			retCode = 0;
            		   	    			
            		   	    			//number of elements fetched to be returned
            		   	    			iElemCounter++;
    		   	    			    	
            						}//eof if(proshObject.ZA_UI_Api_Fetcher_CheckIfElementIsInFetchervector(900, iAux))
            						else
            						{
            		   	        		proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            		   	        		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            						}//eof else
            						
            					}//eof else if(bDoCheckFetcherVector)
                		   	    else
                		   	    {
            						//DOWNLOAD <scrollbar> definitions mode
                					xmlModelParseSubTree_Scrollbar();
              			   			
            		   	    	    retCode = 0;
            		   	    	    
                		   	    }//eof else
                		   	    
            				}//eof else
                	   	}//eof if(iElementType == 900 || iElementType == -1)
            			else
            			{
            				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
            				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
            			}//eof else
	           			bProcessed = true;
            		}//eof else if(nodeName.toLowerCase().compareTo("scrollbar") == 0)
            		/***END OF HANDLING SCROLLBAR***/
            		else
                	if(nodeName.toLowerCase().compareTo("default_form") == 0)
                	{
                		// Read only when a_bDataReadIsMandatory is set. A tag without a uid
                		// changes nothing and takes no status step.
                		if(a_bDataReadIsMandatory)
                		{
		    			    //<default_form>
                		   	String strDefaultForm = xmlModelGetAttributeValueForActualElement("uid");
	           		   		if(strDefaultForm != null)
	           		   		{
	           		   			ProsciuttoForm.setDefaultForm(strDefaultForm, false);
	           		   			proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
		   	    	    		proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
	           		   		}//eof if(strDefaultForm != null)
                		}//eof if(a_bDataReadIsMandatory)
                		else
                		{
                			proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
                			proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
                		}//eof else
	           			bProcessed = true;
                	}//eof else if(nodeName.toLowerCase().compareTo("default_form") == 0)
                	/***END OF HANDLING DEFAULT_FORM***/
                	else
                	if(nodeName.toLowerCase().compareTo("config") == 0)
                	{
                		// Applied only while proshObject.bInSetNavigationDefinition is set and
                		// data reading is mandatory. With the flag unset, not even a status step
                		// is taken.
                		if(proshObject.bInSetNavigationDefinition)
                		{
                    		if(a_bDataReadIsMandatory)
                    		{
                    			xmlModelSetInitializersToValues();
    		   	    	    	proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
    		   	    	    	proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
                    		}//eof if(a_bDataReadIsMandatory)
                    		else
                    		{
                    			proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
    		   	    	    	proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
                    		}//eof else
                		}//eof if(proshObject.bInSetNavigationDefinition)
	           			bProcessed = true;
                	}//eof else if(nodeName.toLowerCase().compareTo("config") == 0)
                	else
                	if(nodeName.toLowerCase().compareTo("onerror") == 0)
                	{
                		//<onerror>set_attr|S|errNetwork</onerror> -> translates to "6|S|errNetwork"
                		if(a_bDataReadIsMandatory)
                		{
                			// The action is the tag's text and the parameter is its act_param
                			// attribute, both translated by the plain rule.
                			// <onerror>exit</onerror> stores "55", a number such as "66" is stored
                			// unchanged, and an unknown word is stored as null. onerrorParam
                			// changes only when the attribute is present.
                			String strParam = xmlModelGetAttributeValueForActualElement("act_param");
                    		// Reads the text right after the start tag; an empty <onerror/> gives
                    		// null and only advances the status.
                    		strValue = xmlModelGetOneStringValueAtATime();
                    		if(strValue != null)
        		   			{
                    			if(strValue.trim().length() > 0)
             		   			{
             		   				strValue = stringIsNumeric(strValue, false) ? 
             		   					strValue : evalPossibleParamsEnum(strValue);
             		   				
             		   				proshObject.onerrorAction = strValue;
             		   				
	         		   				if(strParam != null)
	         		   				{
	         		   					//do not expect numeric or ALPHA value. use the standard method to translate it to a numeric value
	     		   						strParam = stringIsNumeric(strParam, false) ? 
	         		   									strParam : evalPossibleParamsEnum(strParam);
	         		   					
	     		   						proshObject.onerrorParam = strParam; 
	         		   				}//eof if(strParam != null)
	         		   				
   		   	    	    	    	proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
   		   	    	    	    	proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
             		   			}//eof if(strValue.trim().length() > 0)
                    			else
                    			{
                    				proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
                    				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
                    			}//eof else
                    		}//eof if(strValue != null)
                    		else
                    		{
                    			proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
                    			proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
                    		}//eof else
                		}//eof if(a_bDataReadIsMandatory)
                		else
                		{
                			proshObject.ZA_UI_Api_Status_AdvanceOneCompletenessStep();
               				proshObject.ZA_UI_Api_Status_SetStatusShowUserMessage(0, 0);
                		}//eof else
                		
	           			bProcessed = true;
                	}//eof else if(nodeName.toLowerCase().compareTo("onerror") == 0)
            		/***END OF HANDLING ON ERROR***/
            		else
            		{
  		   		   		//unknown tag: skip it
            		   	bProcessed = true;
            		}//eof else
                	    	
            	}//eof if(ievtType == XmlPullParser.START_TAG)
            	
	    		//if a START tag was encountered and it was NOT PROCESSED,
	            //continue the loop without advancing.
	            //otherwise, go to the next element
	    		if(!((ievtType == XmlPullParser.START_TAG) && (bProcessed == false)))
            	{
	    			// Advances once after each event. The subtree readers leave the parser inside
	    			// or at the end of the element they read, and this step moves on from there.
	    			parser.next();
            	}//eof if(!((ievtType == XmlPullParser.START_TAG) && (bProcessed == false)))
            	
            }//eof while ((ievtType = parser.getEventType()) !=  XmlPullParser.END_DOCUMENT)
            
		}//eof try
		catch (XmlPullParserException xmlpullex)
		{
			// Parser, I/O and any other exception, including a NumberFormatException from a bad
			// uid, are printed and end the parse. The finally block still runs, and retCode keeps
			// its last value.
			xmlpullex.printStackTrace();
		}//eof catch (XmlPullParserException xmlpullex)
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}//eof catch (IOException ioe)
	    catch (Exception genex)
	    {
	    	genex.printStackTrace();
	    }//eof catch (Exception genex)
		finally
		{
			try
			{
				// The word table and the parser are dropped, so no helper can run until the next
				// call.
				hshPossibleParamsEnum = null;
				parser = null;

				//verify fetching vector
				if(proshObject.iLastElementToFetchIdx > 0)
				{
					//if only scrollbars remain among the requested elements, return OK
					boolean bAllScrollbars = true;
					// ivectElementsToFetch holds (type, id) pairs at even and odd indexes up to
					// iLastElementToFetchIdx, in every mode. If every listed pair is a scrollbar,
					// the call counts as success. Otherwise each non-scrollbar pair overwrites the
					// recorded one, so the last listed pair is kept as possibly not found.
					for(int i=0; i < proshObject.iLastElementToFetchIdx; i+=2)
					{
						if(proshObject.ivectElementsToFetch[i] != ProsciuttoScrollbar.K_ZA_UI_SCROLLBAR_INT)
						{
							bAllScrollbars = false;
							proshObject.iPossibleElementNotFoundType = proshObject.ivectElementsToFetch[i];
							proshObject.iPossibleElementNotFoundID = proshObject.ivectElementsToFetch[i+1];
						}//eof if(proshObject.ivectElementsToFetch[i] != 900)
					}//eof for(int i=0; i < proshObject.iLastElementToFetchIdx; i+=2)
					
					if(bAllScrollbars)
					{
						// This 0 also replaces a -9 from a specific or fetcher search.
						retCode = 0;
					}//eof if(bAllScrollbars)
					
				}//eof if(proshObject.iLastElementToFetchIdx > 0)
				
				//initialize vector ONLY IF USING FETCHER
				if(bDoCheckFetcherVector)
				{
					// The fetch list is cleared only in fetcher mode; the other modes leave it in
					// place.
					proshObject.reinitialiseArray(proshObject.ivectElementsToFetch);
					proshObject.iLastElementToFetchIdx = 0;
				}//eof if(bDoCheckFetcherVector)
				
				if(bFormInjected)
				{
					// The avoid-deletion list is cleared only after a form was read in this call.
					proshObject.reinitialiseArray(proshObject.ivectAvoidDeletionOfTheseElements);
					proshObject.iLastAvoidIdx = 0;
				}//eof if(bFormInjected)
				
				proshObject.bFetchingElementXML = false;
				
			}//eof try			
			catch (Exception e)
			{
			}//eof catch
			
		 }//eof finally
			
	 	 proshObject.ZA_UI_Api_Status_SetCompletenessLooper(false);
	 	 // Repeated after the finally block, whose own reset can be skipped when an earlier
	 	 // cleanup step throws. This way the flag is cleared and the looper switched off on every
	 	 // return path past validation.
	 	 proshObject.bFetchingElementXML = false;
		
		//on success, return the number of elements fetched; otherwise keep the error code
		if(retCode >= 0)
		{
			// A non-negative retCode becomes the fetcher count: 0 in build-all and specific modes,
			// and the number built in fetcher mode. Fetcher mode with three listed forms found
			// returns 3.
			retCode = iElemCounter;
		}//eof if(retCode >= 0)
		
		return retCode;
	
	}//eof retrieveAppDefinitionFromXML()
    
    
    /**
     * Applies the attributes of <config>. Each present attribute sets one size limit and sets the
     * storage it belongs to to null; then za_UI_api_alloc_safe runs once and
     * setNavigationDefinition(false, false) is called. Attribute names are matched without regard
     * to case. A non-numeric value throws NumberFormatException before the allocation and ends the
     * parse.
     */
    private static void xmlModelSetInitializersToValues()
    	   throws XmlPullParserException, IOException
	{
    	// A name's position in this array is its case number in the switch below, so names and
    	// cases have to be kept in step; wrapper_buttons (10) is read before wrapper_lines (11),
    	// which scales with it.
    	String arrConfigAttrNames[] =
    	{
    			"form_qty",
    			"buttons_form",
    			"tpl_qty",
    			"buttons_tpl",
    			"timer_qty",
    			"font_qty",
    			"imgarray_qty",
    			"images_per_array",
    			"msg_qty",
    			"colordef_qty",
    			"wrapper_buttons",
    			"wrapper_lines",
    			"lbs_timeout",
    			"debug_form",
    			"language"
    	};
    	
    	String strParam = null;
    	for(int i = 0; i < arrConfigAttrNames.length; i++)
    	{
    		strParam = xmlModelGetAttributeValueForActualElement(arrConfigAttrNames[i]);
    		if(strParam != null)
    		{
    			switch(i)
    		    {
    		    	// form_qty sets the form limit and clears both the form storage and the
    		    	// scrollbar definitions.
    		    	case 0:
    		    		proshObject.K_ZA_UI_MAX_FORM_QTY = Integer.parseInt(strParam);
    		    		ProsciuttoForm.ivectForms = null;
    		    		proshObject.proshScrollbar.ivectScrollbarDefs = null;
    		    		break;
     		    	case 1:
     		    		proshObject.K_ZA_UI_MAX_BUTTON_PER_FORM_QTY = Integer.parseInt(strParam);
		    			ProsciuttoForm.ivectForms = null;
     		    		break;
    		    	case 2:
    		    		proshObject.K_ZA_UI_MAX_TEMPLATE_QTY = Integer.parseInt(strParam);
		    			ProsciuttoTemplate.ivectTemplates = null;
     		    		break;
     		    	case 3:
         		    	proshObject.K_ZA_UI_MAX_BUTTON_PER_TPL_QTY = Integer.parseInt(strParam);
    		    		ProsciuttoTemplate.ivectTemplates = null;
     		    		break;
     		    	case 4:
    		    		proshObject.K_ZA_UI_MAX_TIMER_QTY = Integer.parseInt(strParam);
    		    		proshObject.proshTimer.ivectTimers = null;
     		    		break;
     		    	case 5:
    		    		proshObject.K_ZA_UI_MAX_FONT_QTY = Integer.parseInt(strParam);
    		    		ProsciuttoFont.ivectFonts = null;
     		    		break;
     		    	case 6:
    		    		proshObject.K_ZA_UI_MAX_IMAGEARRAY_QTY = Integer.parseInt(strParam);
    		    		proshObject.proshImageArray.ivectImageArrays = null;
     		    		break;
     		    	case 7:
    		    		proshObject.K_ZA_UI_MAX_IMG_PER_IMAGEARRAY_QTY = Integer.parseInt(strParam);
    		    		proshObject.proshImageArray.ivectImageArrays = null;
     		    		break;
     		    	case 8:
    		    		/***reallocate messages array***/
    		    		proshObject.K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY = Integer.parseInt(strParam);
    		    		// Unlike the other limits, the message inbox is reallocated right away,
    		    		// not by the later allocation call.
    		    		ObjectMessenger.allocate(proshObject.K_ZA_UI_MAX_MESSAGES_PER_INBOX_QTY);
     		    		break;
     		    	case 9:
     		    		proshObject.K_ZA_UI_MAX_COLORDEFS_QTY = Integer.parseInt(strParam);
    		    		proshObject.proshColorDef.ivectColorDefs = null;
     		    		break;
     		    	case 10:
     		    		//WRAPPER_BUTTONS setup
     		    		ProsciuttoButton.K_ZA_UI_MAX_WRAPPERBUTTONS = Integer.parseInt(strParam);
	    		    	// The configured count is tripled, so wrapper_buttons="10" gives 30.
	    		    	ProsciuttoButton.K_ZA_UI_MAX_WRAPPERBUTTONS *= 3;
     		    		ProsciuttoButton.ivectWrapperButtons = null;
     		    		ProsciuttoButton.iLastWrapperButtonIdx = 0;
     		    		ProsciuttoButton.resetWrapperHashTable();
     		    		break;
     		    	case 11:
     		    		//WRAPPER_LINES setup
     		    		ProsciuttoButton.K_ZA_UI_MAX_WRAPPERLINES = Integer.parseInt(strParam);
     		    		// Scaled by half the wrapper-button limit already in force: with
     		    		// wrapper_buttons="10" (30) and wrapper_lines="4", the limit becomes 4 *
     		    		// (30 / 2) = 60. Without wrapper_buttons the previously set limit is used,
     		    		// and integer division drops any half.
     		    		ProsciuttoButton.K_ZA_UI_MAX_WRAPPERLINES *= (ProsciuttoButton.K_ZA_UI_MAX_WRAPPERBUTTONS / 2);
	    		    	ProsciuttoButton.ivectWrapperLines = null;
	    		    	ProsciuttoButton.iLastWrapperLinesIdx = 0;
     		    		break;
     		    	case 12:
     		    		//lbs_timeout: ignored here
     		    		break;
     		    	case 13:
     		    		//debug_form: ignored here
     		    		break;
     		    	case 14:
     		    		//language
     		    		proshObject.setLanguage(Integer.parseInt(strParam));
     		    		break;
     		    }//eof switch(i)
    			
    		}//eof if(strParam != null)
    		
    	}//eof for(int i = 0; i < arrConfigAttrNames.length; i++)

    	// Runs once, after every limit attribute has been read.
    	proshObject.za_UI_api_alloc_safe();

    	//PROCESS
		proshObject.setNavigationDefinition(false, false);
	}//eof xmlModelSetInitializersToValues()
    
    
	/**
	 * Public entry for loading one element from the model resource. It opens mdl_file and runs
	 * retrieveAppDefinitionFromXML with a_bDataReadIsMandatory false, so <default_form>, <config>
	 * and <onerror> are not applied, then closes the stream. For a form it then calls
	 * ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched and returns that result; otherwise it returns
	 * the retrieve result.
	 */
	public static int xmlModelSearchForThisElement(int iElementType, int iElementID)
	{
		int retCode = 0;
		
		proshObject.bFetchingElementXML = true;
		
		if(iElementType == ProsciuttoForm.K_ZA_UI_FORM_INT)
		{
			// A form request also resets before the search, in addition to the reset inside
			// retrieveAppDefinitionFromXML after the form is read.
			proshObject.resetAppSafe();
		}//eof if(iElementType == 901)
		
		proshObject.iActualConnectionStage = 2;
		// A missing resource gives null, and retrieveAppDefinitionFromXML answers that with -1.
		InputStream isModel = proshObject.getClass().getResourceAsStream(mdl_file);
		retCode = retrieveAppDefinitionFromXML(isModel, iElementType, iElementID, false);
		// The parse leaves the stream open, so each lookup closes its own.
		if(isModel != null)
		{
			try
			{
				isModel.close();
			}//eof try
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}//eof catch (IOException ioe)
		}//eof if(isModel != null)
    	if(retCode >= 0)
    	{
    		if(iElementType == ProsciuttoForm.K_ZA_UI_FORM_INT)
    		{
            	//confirm that it was fetched and OPEN IT
    			int iElementIndex = proshObject.ZA_UI_Api_Fetcher_GetIndexOfFetchedElement(iElementType, iElementID);
    			proshObject.iFetchedElementDefinitionIndex = iElementIndex;
    			
    			//forms cache support
    			if(ProsciuttoForm.iQtyActualFormQty >= proshObject.K_ZA_UI_ATTR_FORMS_CACHE_LIMIT)
    			{
    				// When the forms cache is full, another inbox message is posted for the form
    				// stored at that index, using ivectForms[index][1].
    				ObjectMessenger.addMessageToInbox(ProsciuttoForm.ivectForms[iElementIndex][1], 901, 0, 901, 8192, ("15&|" + String.valueOf(ProsciuttoForm.ivectForms[iElementIndex][1]) + "&|" + "901"), 2, 1);
    			}//eof if(ProsciuttoForm.iQtyActualFormQty >= proshObject.K_ZA_UI_ATTR_FORMS_CACHE_LIMIT)
    			
    			//do not allow to return while it's still downloading
    			proshObject.bFetchingElementXML = true;
            	// retrieveAppDefinitionFromXML cleared bFetchingElementXML on exit, so the flag is
            	// set again before this follow-up fetch, whose result replaces retCode.
            	retCode = proshObject.ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched(iElementIndex, false);
    		}//eof if(iElementType == 901)
    		
    	}//eof if(retCode >= 0)
    	
    	// Cleared on every path before returning.
    	proshObject.bFetchingElementXML = false;
    	
    	return retCode;
        
	}//eof xmlModelSearchForThisElement()
	
	
}//eof class XmlHandler
