/*
 * Decodes one "&."-delimited attribute string, held in a static field, into integers appended to a
 * shared static int buffer, and returns an element type code. Callers first size the buffer with
 * allocate, set a_strFormattedAttrStringArray, then call the constructor method. That method
 * chooses a decoding rule from the first token and writes one slot per token, advancing
 * iLastTempViewIdx. arraycopy then copies the filled prefix into another array, and reset clears
 * the string and the write position. All state is static, so every caller shares one buffer and
 * one index.
 */
package com.velrovel.zamae;

final public class TemporalView {
	/**
	 * Input for the next parse; the constructor method sets it to null when it finishes, so a
	 * caller must assign it again before each call.
	 */
	static public String a_strFormattedAttrStringArray;
	/**
	 * Holds decoded attributes: either plain integers, or string indexes returned by the string
	 * stores, with -1 for an empty text slot.
	 */
	static public int[] ivectTemporalViewAttrs;
	/**
	 * Number of filled slots, and also the next write position. Parses do not clear it, so
	 * successive parses append after each other until reset or a larger allocate.
	 */
	static public int iLastTempViewIdx=0;
	/**
	 * Capacity of the last allocation; it starts at 0, so the first allocate with a positive size
	 * always creates the array.
	 */
	private static int iCurrentSize;
	private static za_UI_api proshObject;
	static public void TemporalView_Init(za_UI_api a_proshObject) {
		proshObject=a_proshObject;
	}
	/**
	 * The buffer only grows. A larger request replaces the array, discarding its contents and
	 * rewinding the index to 0. A request of equal or smaller size changes nothing: allocate(50)
	 * followed by allocate(30) keeps the 50-slot array and the current index.
	 */
	static public void allocate(int a_iTemporalViewAttrsToAllocate) {
		if (a_iTemporalViewAttrsToAllocate>iCurrentSize) {
			ivectTemporalViewAttrs = new int[a_iTemporalViewAttrsToAllocate];
			iCurrentSize=a_iTemporalViewAttrsToAllocate;
			iLastTempViewIdx=0;
		}
	}
	/**
	 * Copies slots 0..iLastTempViewIdx-1 into the target starting at a_iLastAttrsIdx and returns
	 * the count, so the caller can advance its own index. The target needs that much room or
	 * System.arraycopy throws. The buffer index is left untouched.
	 */
	static public int arraycopy( int[] a_arrayToCopyTo,int a_iLastAttrsIdx) {
		if (ivectTemporalViewAttrs!=null&&ivectTemporalViewAttrs.length>0&&iLastTempViewIdx>0) {
			System.arraycopy(ivectTemporalViewAttrs, 0, a_arrayToCopyTo, a_iLastAttrsIdx, iLastTempViewIdx);
			return(iLastTempViewIdx);
		}
		else {
			return(0);
		}
	}
	/**
	 * Only rewinds the index; old values stay in the array and are overwritten by the next parse.
	 */
	static public void reset() {
		a_strFormattedAttrStringArray=null;
		iLastTempViewIdx=0;
	}
	static public int ZA_UI_Api_ElementConstructorFromStringArray(int a_AspectDefinition) {
		return(ZA_UI_Api_ElementConstructorFromStringArrayInMemory(a_AspectDefinition));
	}
	/**
	 * Returns the type constant of the matched element, or -1 when the first token matches no
	 * known type, in which case nothing is written. Aspect 1 decodes from token 0 and aspect 2
	 * from token 1; any other value leaves the start at 0, as with aspect 1. No bounds check is
	 * made: the buffer must have room for every token, or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	static public int ZA_UI_Api_ElementConstructorFromStringArrayInMemory(int a_AspectDefinition) {
		int iElementType=-1;
		int iStartAttr=0;
//		***********************************
//		purpose: split the given array in values separated by &.
//		example: array "2&.3&.Description of 2 attr" 
//			into
//		"2", "3" and "Description of 2 attr" 
//		***********************************
		StringDefs.split(a_strFormattedAttrStringArray,"&.");
		if (a_AspectDefinition==1) {
			iStartAttr=0;
		}
		else if (a_AspectDefinition==2) {
			iStartAttr=1;
		}
		// For forms every token is decimal unless it is a text slot. Any aspect treats token 32 as
		// text always, and tokens 19, 22, 24, 26 and 28 as text when the token before them starts
		// with "66". Aspect 2 adds token 15 (14+1) always, and tokens 2, 5, 7, 9 and 11 after a
		// "66" token.
		if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoForm.K_ZA_UI_FORM)==0) {
			iElementType=ProsciuttoForm.K_ZA_UI_FORM_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				if (((i != 14+iStartAttr&&!(i == 1+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))&&!(i == 4+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))&&!(i == 6+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))&&!(i == 8+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))&&!(i == 10+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66")))||a_AspectDefinition!=2)&&(i!=32)&&!((i == 19&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i == 22&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i == 24&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i == 26&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i == 28&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66")))) {
					// Integer.parseInt throws NumberFormatException on non-numeric text; that
					// exception leaves the method before the StringDefs cleanup at the end runs.
					ivectTemporalViewAttrs[iLastTempViewIdx]=Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString());
				}
				else if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
					if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(AppString.addAppString(StringDefs.vectAttrs.elementAt(i).toString()));
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
				}
				// Every visited token takes exactly one slot, text or not, so slot positions
				// mirror token positions offset by the start.
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoButton.K_ZA_UI_BUTTON)==0) {
			iElementType=ProsciuttoButton.K_ZA_UI_BUTTON_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				if ((i==15||i==17)&&a_AspectDefinition==1) {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString(),16));
				}
				else if ((i==18&&a_AspectDefinition==1)||(a_AspectDefinition==2&&(i==13+iStartAttr||i==11+iStartAttr))||(i==1+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==3+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==5+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==7+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==9+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==39)||(i==37)||(i==18)||(i==27&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==29&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==31&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==33&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==35&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))) {
					if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
						if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(AppString.addAppString(StringDefs.vectAttrs.elementAt(i).toString()));
						}
						else {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
						}
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoTemplate.K_ZA_UI_TEMPLATE)==0) {
			iElementType=ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				if ((i==15||i==17)&&a_AspectDefinition==1) {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString(),16));
				}
				else if ((i==18&&a_AspectDefinition==1)||(a_AspectDefinition==2&&(i==13+iStartAttr||i==11+iStartAttr))||(i==1+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==3+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==5+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==7+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==9+iStartAttr&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==39)||(i==37)||(i==18)||(i==27&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==29&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==31&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==33&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))||(i==35&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))) {
					if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
						if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(AppString.addAppString(StringDefs.vectAttrs.elementAt(i).toString()));
						}
						else {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
						}
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoTimer.K_ZA_UI_TIMER)==0) {
			iElementType=ProsciuttoTimer.K_ZA_UI_TIMER_INT;
			// The loop is capped at token 7 whatever the token count, so a timer string needs at
			// least 8 tokens; any extra tokens are ignored.
			for (int i = iStartAttr; i <8;i++) {
				// Token 7 is text only when token 6 starts with "66"; otherwise it is decimal like
				// the rest.
				if ((i == 7&&StringDefs.vectAttrs.elementAt(i-1).toString().startsWith("66"))) {
					if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
						if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(AppString.addAppString(StringDefs.vectAttrs.elementAt(i).toString()));
						}
						else {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
						}
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoImageArray.K_ZA_UI_IMAGEARRAY)==0) {
			iElementType=ProsciuttoImageArray.K_ZA_UI_IMAGEARRAY_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				// Image arrays keep tokens 2 and 7 as text, for any aspect.
				if ((i == 7||i==2)) {
					if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
						if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(AppString.addAppString(StringDefs.vectAttrs.elementAt(i).toString()));
						}
						else {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
						}
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoFont.K_ZA_UI_FONTARRAY)==0) {
			iElementType=ProsciuttoFont.K_ZA_UI_FONTARRAY_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				// Font arrays keep only token 2 as text.
				if ((i == 2)) {
					if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
						if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(AppString.addAppString(StringDefs.vectAttrs.elementAt(i).toString()));
						}
						else {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
						}
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoColorDef.K_ZA_UI_COLORDEFINITION)==0) {
			iElementType=ProsciuttoColorDef.K_ZA_UI_COLORDEFINITION_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				// Color definitions have no text slots. For aspect 1 the listed positions are
				// hexadecimal and the others decimal; for aspect 2 every token is decimal.
				if ((i == 2||i==3||i==5||(i==7)||(i==8)||(i==10)||(i==12)||i==13||i==15)&&a_AspectDefinition==1) {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString(),16));
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoScrollbar.K_ZA_UI_SCROLLBAR)==0) {
			iElementType=ProsciuttoScrollbar.K_ZA_UI_SCROLLBAR_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				// Scrollbars and softkeys are all decimal tokens.
				ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoSoftkeyMapper.K_ZA_UI_SOFTKEY)==0) {
			iElementType=ProsciuttoSoftkeyMapper.K_ZA_UI_SOFTKEY_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ProsciuttoUserMessage.K_ZA_UI_USERMESSAGE)==0) {
			iElementType=ProsciuttoUserMessage.K_ZA_UI_USERMESSAGE_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				// User messages keep token 4 as text.
				if ((i == 4)) {
					if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
						if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(AppString.addAppString(StringDefs.vectAttrs.elementAt(i).toString()));
						}
						else {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
						}
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
		else if (StringDefs.vectAttrs.elementAt(0).toString().compareTo(ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY)==0) {
			iElementType=ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT;
			for (int i = iStartAttr; i <StringDefs.vectAttrs.size();i++) {
				if (i == 7) {
					if (StringDefs.vectAttrs.elementAt(i).toString().trim().length()>0) {
						if (StringDefs.vectAttrs.elementAt(i).toString().compareTo("-1")!=0) {
							// The inbox text at token 7 goes to the message store of
							// ObjectMessenger rather than to AppString, so this index belongs to
							// that store.
							ivectTemporalViewAttrs[iLastTempViewIdx]=(ObjectMessenger.addMsgString(StringDefs.vectAttrs.elementAt(i).toString()));
						}
						else {
							ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
						}
					}
					else {
						ivectTemporalViewAttrs[iLastTempViewIdx]=(-1);
					}
				}
				else {
					ivectTemporalViewAttrs[iLastTempViewIdx]=(Integer.parseInt(StringDefs.vectAttrs.elementAt(i).toString()));
				}
				iLastTempViewIdx++;
			}
		}
// Need to reinitialise all Attribute Vectors for the next formatting...
		StringDefs.reinitialiseSelf();
		a_strFormattedAttrStringArray=null;
		return(iElementType);
	}
}
