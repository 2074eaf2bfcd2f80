/*
 * Applies control messages from business logic to the shared UI tables and screen state.
 * receiveMessage takes the first code prefix that matches, in the order tested, and splits the
 * message into the code plus its arguments. Most branches write directly into the static
 * ProsciuttoForm.ivectForms rows, proshImageArray.ivectImageArrays rows or AppString slots, so
 * later rendering reads the new values. Orientation messages rebuild measures and the offscreen
 * buffer, then refetch actualFormID. Every path ends by calling StringDefs.reinitialiseSelf,
 * unless a parse error escapes the handler first.
 */
package com.velrovel.zamae;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
	/** ID of the last rendered form */
	protected int actualFormID;
	/** proshImageArray in charge of managing the images within the Prosciutto library */
	protected ProsciuttoImageArray proshImageArray;

	/** Set when the form's just been fetched or the orientation's just changed */
	protected boolean bJustFetchedNewFormOrChangedOrientation;
	/** Offscreen buffer */
	private Image offscreen = null;
	/** Anti-deletion workaround: pairs of element type and element UID */
	protected int[] ivectAvoidDeletionOfTheseElements;
	/** Anti-deletion workaround: next free index in ivectAvoidDeletionOfTheseElements */
	protected int iLastAvoidIdx;
	
	/** Display cookie handle. */
	protected StringBuffer strCookie;

	/** Receive messages from business logic and from other objects within the Prosciutto library */
	public void receiveMessage(int iDst_ElementType, int iDst_ElementUID, String strMsg) {
		// Branches are picked by startsWith in this order, so a new code whose text begins with a
		// code tested earlier would be caught by the earlier branch.
		if (strMsg.startsWith("6")) //upd. txt
		{
			//attribs [css_attrib][stringid]
			//UPD_ When receiving a string update, we should check between append or replace!!! -> currently, just replace
			
			Vector vectAux = new Vector(10);
			Integer iAux = new Integer(0);
			int iAttrIndex = -1, iAttrValue = -1;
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
					if (iDst_ElementType == 902
						|| iDst_ElementType == 907) //button or template element
					{
						// Element UIDs carry their form ID in the thousands, for example 12034 /
						// 1000 = 12, then * 1000 = 12000.
						int iFormID = iDst_ElementUID / 1000; iFormID = iFormID * 1000;
						int iformIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);
						int iBtnIdx = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iDst_ElementUID, iformIdx);
						// For templates, the lookup by template index replaces the button offset,
						// but the write still goes into the form row found above.
						if (iDst_ElementType == 907)
							iBtnIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(iDst_ElementUID);						
												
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
							if (ProsciuttoForm.ivectForms[iformIdx][iBtnIdx + iAttrIndex] > -1) //reuse string...
							{
								AppString.setAppString(ProsciuttoForm.ivectForms[iformIdx][iBtnIdx + iAttrIndex], null);
								AppString.setAppString(ProsciuttoForm.ivectForms[iformIdx][iBtnIdx + iAttrIndex], vectAux.elementAt(2).toString());
							}
							else
								ProsciuttoForm.ivectForms[iformIdx][iBtnIdx + iAttrIndex] = AppString.addAppString(vectAux.elementAt(2).toString()); 
						}
						else
						{
							// These two attributes arrive as hex text, for example "FF0000" gives
							// 16711680. Other values are parsed as decimal, and a parse failure
							// throws out of receiveMessage.
							if (iAttrIndex == 15 || iAttrIndex == 17) //hexadecimal values
								ProsciuttoForm.ivectForms[iformIdx][iBtnIdx + iAttrIndex] = Integer.parseInt(vectAux.elementAt(2).toString(), 16);
							else
								ProsciuttoForm.ivectForms[iformIdx][iBtnIdx + iAttrIndex] = Integer.parseInt(vectAux.elementAt(2).toString());
						}
					}
					else if (iDst_ElementType == 901) //form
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
					else if (iDst_ElementType == 904) //image
					{
						// The array index and the sub-index within it together locate this image's
						// attribute block.
						int iimgIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(iDst_ElementUID);
						int iimgSubIdx = proshImageArray.ZA_UI_Api_GetImageArraySubIndex(iDst_ElementUID);
						
						if (iAttrIndex == 7 || iAttrIndex == 2) //string attributes
						{
							// Offset 8 holds the index of the fetched image object. When attribute
							// 2 changes, that link is reset to -1, and the cached entry is nulled
							// when it lies before the last position.
							if (iAttrIndex == 2 && proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + 8] > -1)
							{ //should delete before removing
								if (proshImageArray.vectImageObjectsFetched.size() - 1 > proshImageArray.ivectImageArrays[iimgIdx][iimgSubIdx + 8])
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
			Integer iAux = new Integer(0);
			int iAttrIndex = -1, iAttrValue = -1;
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
			Integer iAux = new Integer(0);
			int iAttrIndex = -1, iAttrValue = -1;
			StringDefs.split(vectAux, strMsg, "&|");
			if (vectAux.size() == 2)
			{
				if (vectAux.elementAt(1) != null) //value
				{
					int ilocalOrientation = Integer.parseInt(vectAux.elementAt(1).toString());
					// Only the orientation setting changes here; the buffer is left as it is.
					setOrientation(ilocalOrientation);
				}
			}
		}
		else if (strMsg.startsWith("769")) //set orientation and recreate the buffer
		{
			Vector vectAux = new Vector(10);
			Integer iAux = new Integer(0);
			int iAttrIndex = -1, iAttrValue = -1;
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
			Integer iAux = new Integer(0);
			int iAttrIndex = -1, iAttrValue = -1;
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
			Integer iAux = new Integer(0);
			int iAttrIndex = -1, iAttrValue = -1;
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
			Integer iAux = new Integer(0);
			int iAttrIndex = -1, iAttrValue = -1;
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
			Integer iAux = new Integer(0);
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
			Integer iAux = new Integer(0);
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
			Integer iAux = new Integer(0);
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
			Integer iAux = new Integer(0);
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
		else if (strMsg.startsWith("327")) //Z_ACTIONS_ZED_API_MSG_FOCUS_SET_ON_ELEMENT_ID
		{
			Vector vectAux = new Vector(10);
			Integer iAux = new Integer(0);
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
