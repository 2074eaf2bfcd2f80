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
package com.velrovel.zamae;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Being abstract, it is used through a subclass, which must supply any ObjectMessenger_callbacks
 * methods not defined here.
 */
public abstract class za_UI_api  extends GameCanvas  implements ObjectMessenger_callbacks
{
	/** Engine state **/
	protected int                   actualFormID;                       //the ID of the form currently shown
	/**
	 * Each element is a row Vector of Integer element UIDs. reinitialiseForms replaces it with a
	 * new Vector that leaves out rows holding a UID of a removed form.
	 */
	public Vector 					vectTableRows = null;
	/**
	 * Scratch reference to the row being examined; reinitialiseForms leaves it at the last row it
	 * read, or null.
	 */
	public Vector					vectTableOneRow = null;
	/**
	 * These helpers' definition arrays are compared by identity in reinitialiseArrays, so each
	 * must be non-null once the if-chain reaches its comparison.
	 */
	protected ProsciuttoTimer proshTimer;
	protected ProsciuttoColorDef proshColorDef;
	protected ProsciuttoScrollbar proshScrollbar;
	protected ProsciuttoImageArray proshImageArray;
	protected ProsciuttoUserMessage proshUserMsg;
	

	/** These are messages for the Display class **/
	protected int defaultLanguage = 0;              //engine default language

	/**
	 * Kept in step with defaultLanguage by setLanguage: 0 english, 1 spanish, 2 portuguese.
	 */
	protected String strDefaultLanguage = "english";                //default language in string
	
	//these are all needed for dfferent languages features
	protected String strInternalUserMessage_Connecting = "Connecting...";
	protected String strInternalUserMessage_Initializing = "Connecting...";
	protected String strInternalUserMessage_Loading = "Loading...";
	protected String strInternalUserMessage_Disconnected = "Disconnected!";
	protected String strInternalUserMessage_Compressing = "Compressing...";
	protected String strInternalUserMessage_Decompressing = "Inflating...";
	protected String strInternalUserMessage_Encrypting = "Encrypting...";
	protected String strInternalUserMessage_Decrypting = "Decrypting...";   
	protected String strInternalUserMessage_Exception = "Exception";
	protected String strInternalUserMessage_PressFire = "Press any key to continue, ";
	protected String strInternalUserMessage_9ToExit = "9 to exit.";
	protected String strInternalUserMessage_CommError = "Communication error: ";
	protected String strInternalUserMessage_ElemCorrupt = "Element corrupt";
	protected String strInternalUserMessage_NotEnoughSpace = "Not enough space";
	protected String strInternalUserMessage_EmptyElement = "Empty element";
	protected String strInternalUserMessage_ElemUnknown = "Element unknown";
	protected String strInternalUserMessage_ErrImage = "Error in image load";
	protected String strInternalUserMessage_ElemNotFound = "Element not found";
	protected String strInternalUserMessage_Error = "Error";
	protected String strInternalUserMessage_Finished = "Finished";
	protected String strInternalUserMessage_ClickSeeMore = "Click to read more";
	protected String strInternalUserMessage_ReadingGPS = "Reading GPS...";
	protected String strInternalUserMessage_Downloading = "Downloading...";
	protected String strInternalUserMessage_TouchAny = "Touch anywhere to continue, ";
	protected String strInternalUserMessage_RedToExit = "red key to exit.";	

	/** Navigation state */
	protected int iFormToGoTo;                                         //the index to navigate to
	
	/**
	 * Attribute count of the entry kind being walked. An entry spans this many slots plus one for
	 * its type code, so the walks advance by iCurrentItemAttribQty + 1: 34 for a form, 40 for a
	 * button or template, 3 for a font, 10 for an image array. It is shared across methods, so
	 * each walk sets it before stepping.
	 */
	private int iCurrentItemAttribQty = 0;    //for internal use
	
	// Allows the applications to configure specific elements to avoid the unloading of the UI_objects in the movement of UI Screens
	protected int[]						   ivectAvoidDeletionOfTheseElements;
	/**
	 * Number of used slots in ivectAvoidDeletionOfTheseElements, which holds (type code, UID)
	 * pairs. Checks read only even slots as types and the next slot as the UID, so {901, 5000}
	 * protects form 5000 and the scrollbar definition whose slot 1 is 5000.
	 */
	protected int						   iLastAvoidIdx;
	
	private boolean bUseThreadedStarter;   //flag to use the threaded starter
	
	protected  MIDlet midlet;
	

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
						if((ivectAvoidDeletionOfTheseElements[z] == 901) && (ivectAvoidDeletionOfTheseElements[z + 1] == arrFormsToReinit[i][1]))  //then avoid deleting this form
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
								}else
								{
									vectAuxiliar.addElement(vectTableOneRow); //if not, load it to the "auxiliar vector"
								}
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
			if(arrFormToReinit[j + 0] == 901)    //this one is for the form
			{
				iCurrentItemAttribQty = 33;

				//TO-DO: reinitialise only if the text came from the display...
				if(arrFormToReinit[j + 32] > -1)
				{
					// Slot 32 of the form entry holds an app string index; -1 means none, so only
					// assigned strings are released.
					AppString.setAppString(arrFormToReinit[j + 32], null);
				}
			}else if(arrFormToReinit[j + 0] == 902) //button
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
								if(ivectAvoidDeletionOfTheseElements[z] == 901)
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
							if(arrToReinit[i][j + 0] == 907) //template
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
						if(arrToReinit[i][j + 0] == 905) //if is font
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
								if(ProsciuttoForm.ivectForms[n][k + 0] == 901)  //check form
								{
									iCurrentItemAttribQty = 33; //change the attrib count
									if(ProsciuttoForm.ivectForms[n][11] == arrToReinit[i][1])
									{
										bDoReinit = false;
										break;
									}

								}else
								{
									if(ProsciuttoForm.ivectForms[n][k + 0] != 902)  //only forms and buttons are checked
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
							if(arrToReinit[i][j + 0] == 904)  //image array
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
				// Restarts at 0 and gains one per kept definition. iLastScrollbarDefIdx ends as
				// the row index of the last kept one, so kept rows 1 and 3 leave it at 3.
				proshScrollbar.iQtyActualScrollbarQty = 0;

				for(int i=0;i<arrToReinit.length;i++)
				{
					boolean bAvoidDelete = false;

					for(int z=0;z<iLastAvoidIdx;z++)
					{
						if(((z % 2) == 0))    //only go to UIElement attribute
						{
							// Slot 1 of a scrollbar row is the UID of its form, so protecting a
							// form protects its scrollbar.
							if((ivectAvoidDeletionOfTheseElements[z] == 901) && (ivectAvoidDeletionOfTheseElements[z + 1] == arrToReinit[i][1]))  //then avoid deleting this form
							{
								bAvoidDelete = true;

								//also count this scrollbar as kept
								proshScrollbar.iQtyActualScrollbarQty++;
								proshScrollbar.iLastScrollbarDefIdx = i;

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
								proshScrollbar.iLastScrollbarDefIdx = i;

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

}
