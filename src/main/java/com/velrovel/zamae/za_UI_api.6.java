/*
 * Drives a form-based UI on an abstract game canvas: startup parses an XML app definition, builds
 * navigation and opens the default form. Navigation runs gotoForm, then gotoFormFocusOnItem, then
 * setForm and initForm in that order, firing ObjectMessenger events, swapping timers and making
 * the target form's int array the shared ProsciuttoForm.ivectActualFormItems. Forms, templates,
 * timers, colors and image arrays are stored as flat int arrays in static tables. resetAppSafe and
 * resetApp empty those tables when counts pass their limits, and deleteUIElementDefinition frees a
 * single definition chosen by a numeric type code.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks
{
    public int K_ZA_UI_MAX_FORM_QTY = 10;
    public int K_ZA_UI_MAX_COLORDEFS_QTY = 100;
    /**
     * Starts equal to K_ZA_UI_MAX_FORM_QTY and is set back to it once startup finishes;
     * resetAppSafe compares the loaded form count against this value.
     */
    public int K_ZA_UI_ATTR_FORMS_CACHE_LIMIT = K_ZA_UI_MAX_FORM_QTY;

    /**
     * Index into ProsciuttoForm.ivectForms, with -1 meaning no form is shown yet; startUI_internal
     * does its work only in that state, and actualFormID holds the matching form UID.
     */
    protected int actualForm;
    protected int previousForm;
    protected int previousFormID;
    protected int actualFormID;
    /**
     * Snapshot of actualFormID taken before navigation or a cache reset changes it.
     */
    protected int actualFormIDSafety;
    protected int actualPage;
    protected int previousPage;
    protected ProsciuttoTimer proshTimer;
    protected ProsciuttoColorDef proshColorDef;
    protected ProsciuttoScrollbar proshScrollbar;
    protected ProsciuttoImageArray proshImageArray;
    protected ProsciuttoUserMessage proshUserMsg;

    /**
     * True only while startUI_internal loads the XML definition and builds navigation.
     */
    protected boolean bInSetNavigationDefinition = false;

    /**
     * Set when the device reports pointer events; restoreUIElements then copies the Memcache
     * arrays back instead of clearing coordinates.
     */
    protected boolean bUseMemCacheForOrientationChanges = false;
    public boolean bThreadEngineIsRunning;
    /**
     * Set just before thread code 17 is queued for a form that is not loaded yet.
     */
    private boolean bRepaintQueued;
    /**
     * The wait loops below spin while these two flags stay true.
     */
    protected boolean bActualFormOnShowVisualFXExecuting;
    protected boolean bActualFormOnHideVisualFXExecuting;
    public boolean bFinishedInitialisation;
    /**
     * iFormToGoTo is a table index, while iFormIDToGoTo is a form UID; setForm copies the UID into
     * actualFormID.
     */
    protected int iFormToGoTo;
    protected int iFormIDToGoTo;
    /**
     * Only incremented inside the busy-wait loops.
     */
    private int iLoopFaker;
    protected int iItemIdToFocusOn;
    protected int iScreenHeight;
    protected int iScreenWidth;
    protected int iActualFormHeight;
    protected int iActualFormWidth;
    protected int iActualFormXCoord;
    protected int iActualFormYCoord;
    protected int iActualViewportXCoord;
    protected int iActualViewportYCoord;
    private int iYStartOfUsableSpace;
    private int iYEndOfUsableSpace;

    protected boolean bFormIsAllDrawn;
    private int iCurrentItemAttribQty = 0;
    /**
     * Static focus state shared by every instance: the offset where the focused item's attribute
     * block starts in the form or template array, or -1 for none.
     */
    private static int iFocusedItemStartOfAttributes;
    private static int iFocusedItemStartOfAttributesOnTemplate;
    protected static boolean bFocusOnTemplate;
    protected static int iFocusedItemID;
    protected static int iPreviousFocusedItemID;
    private boolean bSetDefaultFocus;
    /**
     * When false, gotoForm never looks up the index, so every target is treated as not loaded and
     * queued.
     */
    private boolean bSearchOnMobile = true;

    /**
     * Elements listed here, up to iLastAvoidIdx, are cleared by resetApp.
     */
    protected int[] ivectAvoidDeletionOfTheseElements;
    protected int iLastAvoidIdx;

    public int iActualConnectionStage = 7;
 /**
  * Runs only on the first call, while actualForm is -1: it measures the screen, parses the XML
  * definition, defines navigation and then opens the default form or form 0. Any exception from
  * parsing or navigation propagates to the caller before bFinishedInitialisation is set.
  */
 private void startUI_internal() throws Exception
  {
	  if (this.hasPointerEvents())
	  {
		  bUseMemCacheForOrientationChanges = true;
	  }

	  if (actualForm == -1)
      {
		//Obtencion de dimensiones de pantalla
		getScreenMeasures();

	    bInSetNavigationDefinition = true;
	    iActualConnectionStage = 7;

	    //Pintar mensaje de usuario para 'processing xml file'...
	    ZA_UI_Api_Status_RestartCompleteness();
	    // The completeness counter is reset and user message 0 is shown before the XML is parsed.
	    ZA_UI_Api_Status_SetStatusShowUserMessage(0,0);

	    // Fills the static definition tables from the XML text, passing -1, -1 and true as they
	    // stand.
	    XmlHandler.retrieveAppDefinitionFromXML(getXML(),
	                                            -1,-1, true);

	   setNavigationDefinition(false, true);

	    //Llamar al recolector de basura
	    System.gc();

	    bInSetNavigationDefinition = false;

	     // Heights are recomputed for all forms (-1) only after the definitions exist.
	     ZA_UI_Api_Action_RethinkHeights(-1);
	     int iformidx = -1;
        // A defaultFormID of 0 or less skips the lookup, so iformidx stays -1.
        if (ProsciuttoForm.defaultFormID > 0)
        {
            iformidx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(ProsciuttoForm.defaultFormID);
        }
        K_ZA_UI_ATTR_FORMS_CACHE_LIMIT = K_ZA_UI_MAX_FORM_QTY;
        bFinishedInitialisation = true;


        //Mandando en primera instancia a form principal
        //y si tiene el default... jeje
        if (iformidx > -1)
        {
            // For example, if defaultFormID 5000 resolves to index 3, gotoForm(5000) is called;
            // otherwise gotoForm(0), which passes 0 as a form ID, not as an index.
            gotoForm(ProsciuttoForm.defaultFormID);
        }
        else
        {
        	gotoForm(0);
        }
      }
  }

 //Metodo para borrar de memoria los recursos que pueden ser eliminados
 public int resetAppSafe()
 {
     // Returns 0 normally, or -9 when the form count is still at or above
     // K_ZA_UI_ATTR_FORMS_CACHE_LIMIT after a reset. With a limit of 10 and 10 forms loaded,
     // resetApp(false) runs first.
     int retCode = 0;

     if (ProsciuttoForm.iQtyActualFormQty >= K_ZA_UI_ATTR_FORMS_CACHE_LIMIT)
     {
         actualFormIDSafety = actualFormID;
         resetApp(false);
     }

     //Toque final de seguridad...
     if (ProsciuttoForm.iQtyActualFormQty >= K_ZA_UI_ATTR_FORMS_CACHE_LIMIT)
     {
         // On -9 the color and message tables are left untouched.
         retCode = -9;
         return retCode;
     }

     // Color definitions are dropped all at once: both last-used indices go to 0 before the arrays
     // are reinitialised with true.
     if (proshColorDef.iQtyActualColorQty >= K_ZA_UI_MAX_COLORDEFS_QTY)
     {
         proshColorDef.iLastColorDefAttrsIdx = 0;
         proshColorDef.iLastColorDefIdx = 0;
         reinitialiseArrays(proshColorDef.ivectColorDefs, true);
     }

     // User message definitions use a fixed threshold of 50 instead of a field.
     if (proshUserMsg.iQtyActualUserMessageQty >= 50)
     {
         proshUserMsg.iLastUserMessageDefAttrsIdx = 0;
         proshUserMsg.iLastUserMessageDefIdx = 0;
         reinitialiseArrays(proshUserMsg.ivectUserMessageDefs, true);
     }

     return retCode;
 }

 //Metodo para re-inicializar la aplicacion
 private void resetApp(boolean bResetAll)
 {
     //se queman todos los mensajes
     //Primero todos esos mensajes flotantes que mueren
     ObjectMessenger.processMessagesOnEvent(8192, -1, -1, -1);

     // Messages for event 8192 are processed before any table is emptied. After that the form and
     // template attribute counters return to 0, so new definitions are written from the start.
     ProsciuttoForm.iLastFormAttrsIdx = 0;
     ProsciuttoTemplate.iLastTemplateAttrsIdx = 0;

     // Timer counters and the timer hash table are reset together, so later timer lookups start
     // from an empty table.
     TemporalView.reset();

     //Limpieza de timers
     proshTimer.iLastTimerIdx = 0;
     proshTimer.iLastTimerAttrsIdx = 0;
     proshTimer.resetHashTable();

     proshImageArray.iLastImageArrayAttrsIdx = 0;

     // ObjectMessenger.reset runs only when bResetAll is true; resetAppSafe always passes false.
     if (bResetAll)
     {
         ObjectMessenger.reset();
     }
     // Messages for event 2048 are then sent with the outgoing form ID and the pending target form
     // ID before the large arrays are cleared.
     proshTimer.vectTimerObjectItems.removeAllElements();

     //todos los mensajes flotantes que mueren al cambiar de forma
     ObjectMessenger.processMessagesOnEvent(2048, actualFormID, 901, iFormIDToGoTo);

     //Grandes arreglos...
     reinitialiseArrays(ProsciuttoTemplate.ivectTemplates, false);
     // Templates are cleared with the false flag, and forms go through reinitialiseForms.
     reinitialiseForms(ProsciuttoForm.ivectForms);

     // The avoid list is emptied and its index is reset so new entries start at 0.
     reinitialiseArray(ivectAvoidDeletionOfTheseElements);
     iLastAvoidIdx = 0;

     // Loaded images are released first, then the image array definitions and timers are cleared.
     proshImageArray.resetAllImages();

     reinitialiseArrays(proshImageArray.ivectImageArrays, false);
     reinitialiseArrays(proshTimer.ivectTimers, false);
     if (bResetAll)
     {
         ObjectMessenger.reset();
     }
     proshImageArray.img = null;

     // Wrapper line and button tables, their counters and their hash table are cleared together.
     reinitialiseArray(ProsciuttoButton.ivectWrapperLines);
     reinitialiseArray(ProsciuttoButton.ivectWrapperButtons);
     ProsciuttoButton.iLastWrapperButtonIdx = 0;
     ProsciuttoButton.iLastWrapperLinesIdx = 0;
     ProsciuttoButton.resetWrapperHashTable();
 }

 //Metodo para inicializar la forma
 public void initForm()
 {
     // Runs after setForm, so ProsciuttoForm.ivectActualFormItems is already the target form. It
     // resets focus state and then finds the item whose ID is stored in slot 20, first among the
     // form's buttons and then in templates.
     iYStartOfUsableSpace = 0;
     iYEndOfUsableSpace = iScreenHeight - 0;
     iFocusedItemStartOfAttributes = -1;
     bFocusOnTemplate = false;
     iFocusedItemStartOfAttributesOnTemplate = -1;
     bSetDefaultFocus = true;
     // The button lookup is given the item ID and the target form index.
     int iButtonIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(ProsciuttoForm.ivectActualFormItems[20],iFormToGoTo);
     if (iButtonIndex > -1)
     {
         // An ID that is a multiple of 1000 puts focus at offset 0: item 5000 gives 0, while item
         // 5003 gives the index the button lookup returned.
         if (ProsciuttoForm.ivectActualFormItems[20] % 1000 == 0)
         {
             iFocusedItemStartOfAttributes = 0;
         }
         else
         {
             iFocusedItemStartOfAttributes = iButtonIndex;
         }
         bFocusOnTemplate = false;
     }
     else
     {
         // If no button matches, the same ID is tried as a template UID. Template items are 40-int
         // blocks with the item ID at offset 1; an item found at i=80 gives offset 80, and no
         // match leaves offset 0.
         iButtonIndex = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ProsciuttoForm.ivectActualFormItems[20]);
         if (iButtonIndex > -1)
         {
             ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[iButtonIndex];
             iFocusedItemStartOfAttributesOnTemplate = 0;
             for (int i =0; i<ProsciuttoTemplate.ivectActualTemplateItems.length; i+=40)
             {
                 if (ProsciuttoTemplate.ivectActualTemplateItems[i+1] == ProsciuttoForm.ivectActualFormItems[20])
                 {
                     iFocusedItemStartOfAttributesOnTemplate = i;
                     break;
                 }
             }
             bFocusOnTemplate = true;
         }
     }
 }

 //Metodo para asignar una forma
 public void setForm(int iForm)
 {
     //todos los mensajes flotantes que respongan a cambio de forma pero no a form start
     ObjectMessenger.processMessagesOnEvent(1, actualFormID, 901, -1);

     //todos los mensajes que respongan a onformstart
     ObjectMessenger.processMessagesOnEvent(0, ProsciuttoForm.ivectForms[iForm][1], 901,-1);

     //todos los mensajes flotantes que otorgan privilegios para onformend
     ObjectMessenger.processMessagesOnEvent(1024, ProsciuttoForm.ivectForms[iForm][1], 901,actualFormID);

     //todos los mensajes flotantes que otorgan privilegios para onformviewend
     ObjectMessenger.processMessagesOnEvent(4096, ProsciuttoForm.ivectForms[iForm][1], 901,-1);

     //Antes de hacer el next form... modificar la forma de tal manera
     //que se modifiquen los xcoord y ycoord de los botones envueltos
     //para que coincidan con la distribucion en XY de la linea completa
     try
     {
         // Four messenger events (1, 0, 1024, 4096) have fired by now, using the outgoing form ID
         // and the incoming form's UID from slot 1. An exception while rethinking wrapper lines is
         // only logged, so the form switch still completes.
         rethinkWrapperLines(iForm);
     } catch (Exception ex)
     {
         System.err.println("Siga siga...: " + ex);
         ex.printStackTrace();
     }

     // The viewport, page and usable area are reset, and previousForm and previousFormID capture
     // the outgoing form before the current values are overwritten.
     iActualViewportYCoord = 0;
     iActualViewportXCoord = 0;
     previousPage = 0;
     previousForm = actualForm;
     previousFormID = actualFormID;
     // The ID comes from iFormIDToGoTo rather than the array, so it keeps whatever gotoForm last
     // stored there.
     actualFormID = iFormIDToGoTo;
     actualForm = iForm;
     actualPage = 0;
     iYStartOfUsableSpace = 0;
     iYEndOfUsableSpace = iScreenHeight - 0;
     iActualFormHeight = iScreenHeight;
     iActualFormWidth = iScreenWidth;
     iActualFormXCoord = 0;
     iActualFormYCoord = 0;
     bFormIsAllDrawn = false;
     // Everything that reads the active form sees this shared static array from this point on.
     ProsciuttoForm.ivectActualFormItems = ProsciuttoForm.ivectForms[actualForm];
     // The page is restored from slot 3, which gotoForm saved for the form being left.
     actualPage = ProsciuttoForm.ivectActualFormItems[3];

     // Slot 4 holds the template UID; -1 or an unknown UID leaves no active template.
     if (ProsciuttoForm.ivectActualFormItems[4] > -1)
     {
         int iTemplateIdx = -1;
         iTemplateIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ProsciuttoForm.ivectActualFormItems[4]);
         if (iTemplateIdx > -1)
         {
             ProsciuttoTemplate.ivectActualTemplateItems = ProsciuttoTemplate.ivectTemplates[iTemplateIdx];
         }
         else
         {
             ProsciuttoTemplate.ivectActualTemplateItems = null;
         }
     }
     else
     {
         ProsciuttoTemplate.ivectActualTemplateItems = null;
     }
     // Clearing the flag makes setupScrollbar rebuild the scrollbar for the new form.
     proshScrollbar.bScrollbarAlreadySetup = false;
     proshScrollbar.setupScrollbar();
 }

 /**
  * Resolves a form UID to its index. If the form is not loaded, it queues loader thread codes and
  * returns; otherwise it clears pending messages and switches to the form.
  */
 public void gotoForm(int iFormID) throws Exception
 {
     int iFormIdx = -1;

     if (bSearchOnMobile)
     {
         iFormIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormID);
     }

     iFormIDToGoTo = iFormID;
     actualFormIDSafety = actualFormID;
     // The outgoing form's focused item and page are saved into slots 20 and 3, so returning to it
     // later restores both through initForm and setForm.
     if (ProsciuttoForm.ivectActualFormItems != null)
     {
         ProsciuttoForm.ivectActualFormItems[20] = iFocusedItemID;
         ProsciuttoForm.ivectActualFormItems[3] = actualPage;
     }

     // The codes 18, 5, 6, 13, 7, 9 and then 17 are queued in that order, the queue runs once, and
     // the completeness step and user message are updated.
     if (iFormIdx < 0)
     {
         //Enlistar en cola...
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(18);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(5);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(6);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(13);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(7);
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(9);

         bRepaintQueued = true;
         ZA_UI_Api_ThreadQ_AddThreadToThreadQ(17);
         ZA_UI_Api_Int_ThreadQ_RunQueueOnceThreadHandler();

         ZA_UI_Api_Status_AdvanceOneCompletenessStep();

         ZA_UI_Api_Status_SetStatusShowUserMessage(0,0);
         return;
     }

     // Messages already marked for deletion are removed before any navigation messages are
     // touched.
     ObjectMessenger.removeMessagesMarkedForDeletionFromInbox();

     //Si los mensajes solicitados son para el home default, remover los mensajes
     //por navigational option, ya que no caduca lo demas...
     if (iFormID == ProsciuttoForm.defaultFormID)
     {
         // Going to the default form removes every message of type "7".
         ObjectMessenger.removeAllMessagesWithThisType("7");
     }

     if (actualForm > -1)
     {
         // With no focused item (0), focus moves to slot 1 of the outgoing form array, the value
         // setForm treats as a form UID.
         if (iFocusedItemID == 0)
         {
             iPreviousFocusedItemID = iFocusedItemID;
             iFocusedItemID = ProsciuttoForm.ivectActualFormItems[1];
         }
     }

     // Always true at this point, because negative indices returned above.
     if (iFormIdx >= 0)
     {
         gotoFormFocusOnItem(iFormIdx,-1);
     }
 }

  /**
   * Performs the switch to a loaded form by index. The order matters: scrolling stops, the old
   * form's timers change, images are prepared, setForm runs before initForm, then timers start,
   * the draw state machine runs, and the form is repainted before scrolling restarts.
   */
  public void gotoFormFocusOnItem(int iForm, int iItemIDToFocus)
  {
      iItemIdToFocusOn = iItemIDToFocus;
      iFormToGoTo = iForm;

      //Restaurar estado de scrolleo...
      scrollEnd(false);

      //Parar todos los timers de la forma actual
      if (actualForm > -1)
      {
          // Timers on the outgoing form are stopped with code 1 and started with code 2, using the
          // codes as they stand.
          ZA_UI_Api_Paint_Form_StopTimers(ProsciuttoForm.ivectActualFormItems, 1);

          ZA_UI_Api_Paint_Form_StartTimers(ProsciuttoForm.ivectActualFormItems, 2);
      }

      // Images are prepared for the target index before setForm makes it the active form.
      ProsciuttoForm.prepareImagesToBeUsedInThisForm(iFormToGoTo,false);

      setForm(iFormToGoTo);
      initForm();

      // The requested item ID overwrites slot 20 only after initForm has computed focus offsets
      // from the earlier value.
      if (iItemIdToFocusOn > -1)
      {
          ProsciuttoForm.ivectActualFormItems[20] = iItemIdToFocusOn;
      }

      //Iniciar timers de forma entrante
      ZA_UI_Api_Paint_Form_StartTimers(ProsciuttoForm.ivectActualFormItems, 1);

      //Con los nuevos esquemas, executar el draw state machine desde aqui
      draw_machine_state_after_action();

      //Pintar todo...
      //Preparativos ya hechos
      ZA_UI_Api_Repaint();
      // Scrolling restarts only after the repaint request.
      scrollStart();
  }

 public void restoreUIElements()
 {
      // Without the memcache, cached coordinates are cleared so they get recomputed. With it, the
      // Memcache copies are written back over the live arrays.
      if (!bUseMemCacheForOrientationChanges)
      {
          //Limpieza de campos de coordenadas en el array principal...
          for (int i=0; i < ProsciuttoForm.ivectForms.length; i++)
          {
              // Form slots 8 and 9 are reset to -1. Button blocks start at offset 34 with a stride
              // of 40 and end at the first block whose offset+1 is -1; in the first block, ints 45
              // and 46 are cleared.
              ProsciuttoForm.ivectForms[i][8] = -1;
              ProsciuttoForm.ivectForms[i][9] = -1;
              int[] ivectLocal = ProsciuttoForm.ivectForms[i];
              for (int iBtnIdx = 34; iBtnIdx<ivectLocal.length; iBtnIdx += 40)
              {
                  if (ivectLocal[iBtnIdx + 1] == -1)
                  {
                      break;
                  }
                  ivectLocal[iBtnIdx + 12] = -1;
                  ivectLocal[iBtnIdx + 11] = -1;
              }
          }

          for (int i=0; i < ProsciuttoTemplate.ivectTemplates.length; i++)
          {
              int[] ivectLocal = ProsciuttoTemplate.ivectTemplates[i];
              // Template button blocks start at offset 0, using the same stride and end marker.
              for (int iBtnIdx = 0; iBtnIdx<ivectLocal.length; iBtnIdx += 40)
              {
                  if (ivectLocal[iBtnIdx + 1] == -1)
                  {
                      break;
                  }
                  ivectLocal[iBtnIdx + 12] = -1;
                  ivectLocal[iBtnIdx + 11] = -1;
              }
          }
      }
      else
      {
          //Hubo re-acomodamiento forzoso en memcache... por orientations...
          //Asignar el memcache al real...
          for (int i=0; i < ProsciuttoForm.ivectForms.length; i++)
          {
              // Each copy uses the memcache array's own length, so live arrays must be at least
              // that long.
              System.arraycopy(ProsciuttoForm.Memcache_ivectForms[i],0,ProsciuttoForm.ivectForms[i],0,ProsciuttoForm.Memcache_ivectForms[i].length);
          }

          for (int i=0; i < ProsciuttoTemplate.ivectTemplates.length; i++)
          {
              System.arraycopy(ProsciuttoTemplate.Memcache_ivectTemplates[i],0,ProsciuttoTemplate.ivectTemplates[i],0,ProsciuttoTemplate.Memcache_ivectTemplates[i].length);
          }
      }
 }

    /**
     * Frees one definition chosen by a type code (900 to 908), after finding its index through
     * that type's lookup. Forms and image arrays are freed without bForce only when their slot 33
     * or slot 9 equals 1; other types are always freed when found.
     */
    public void deleteUIElementDefinition(int a_iElementType, int a_iElementUID, boolean bForce)
    {
        int iElementIdx = 0;
        boolean bDoDelete = false;

        //Localizar elemento... entonces vaciar todo...
        if (a_iElementType == 901)
        {
            // Both the live and the memcache copy of the form are cleared.
            iElementIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                if (!bForce)
                {
                    if (ProsciuttoForm.ivectForms[iElementIdx][33] == 1)
                    {
                        reinitialiseForm(ProsciuttoForm.ivectForms[iElementIdx]);
                        reinitialiseArray(ProsciuttoForm.Memcache_ivectForms[iElementIdx]);
                    }
                }
                else
                {
                    reinitialiseForm(ProsciuttoForm.ivectForms[iElementIdx]);
                    reinitialiseArray(ProsciuttoForm.Memcache_ivectForms[iElementIdx]);
                }
            }
        }
        else if (a_iElementType == 902)
        {
            //De alguna manera eliminar el boton del arreglo
            //de attributos y promover al siguiente...
            int iBtnIdx = -1;
            // A button's form UID is its ID rounded down to a multiple of 1000: 5003 / 1000 = 5,
            // and 5 * 1000 = 5000.
            int iFormUID = a_iElementUID/1000;
            iFormUID = iFormUID * 1000;
            iElementIdx = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iFormUID);
            if (iElementIdx > -1)
            {
                iBtnIdx = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(a_iElementUID,iElementIdx);

                //Marcar label y tip como removidos... pero que no se vuelvan
                //a usar una vez que se liberen
                if (iBtnIdx > -1)
                {
                    // The button's two strings are released and their slots set to -1, and offsets
                    // 2, 11 and 12 are zeroed in both the live and memcache arrays.
                    AppString.setAppString(ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +18],null);
                    AppString.setAppString(ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +39],null);
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +18] = -1;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +39] = -1;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +2] = 0;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +11] = 0;
                    ProsciuttoForm.ivectForms[iElementIdx][iBtnIdx +12] = 0;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +18] = -1;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +39] = -1;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +2] = 0;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +11] = 0;
                    ProsciuttoForm.Memcache_ivectForms[iElementIdx][iBtnIdx +12] = 0;
                    // Later 40-int blocks are shifted down one block at a time until a block whose
                    // first int is -1, which closes the gap left by the removed button.
                    for (int iActualIdx = iBtnIdx; iActualIdx < ProsciuttoForm.ivectForms[iElementIdx].length; iActualIdx += 40)
                    {
                        if (ProsciuttoForm.ivectForms[iElementIdx][iActualIdx] == -1)
                        {
                            break;
                        }
                        System.arraycopy(ProsciuttoForm.ivectForms[iElementIdx],iActualIdx+40,ProsciuttoForm.ivectForms[iElementIdx],iActualIdx,40);
                        System.arraycopy(ProsciuttoForm.Memcache_ivectForms[iElementIdx],iActualIdx+40,ProsciuttoForm.Memcache_ivectForms[iElementIdx],iActualIdx,40);
                    }
                }
            }
        }
        else if (a_iElementType == 905)
        {
            // The font array is cleared and its UID is removed from the font hash table.
            iElementIdx = ProsciuttoFont.ZA_UI_Api_GetFontIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(ProsciuttoFont.ivectFonts[iElementIdx]);
                ProsciuttoFont.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == 904)
        {
            iElementIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                if (!bForce)
                {
                    if (proshImageArray.ivectImageArrays[iElementIdx][9] == 1)
                    {
                        bDoDelete = true;
                    }
                }
                else
                {
                    bDoDelete = true;
                }

                if (bDoDelete)
                {
                    // Records tagged 904 set iCurrentItemAttribQty to 9, which gives a stride of
                    // 10 ints through the array.
                    for (int j=0; j<proshImageArray.ivectImageArrays[iElementIdx].length; j += iCurrentItemAttribQty + 1)
                    {
                        if (proshImageArray.ivectImageArrays[iElementIdx][j + 0] == 904)
                            {
                            iCurrentItemAttribQty = 9;
                            //Borrar la cadena de nombre
                            if (proshImageArray.ivectImageArrays[iElementIdx][j + 2] > -1)
                                {
                                AppString.setAppString(proshImageArray.ivectImageArrays[iElementIdx][j + 2], null);
                                proshImageArray.ivectImageArrays[iElementIdx][j + 2] = -1;
                            }
                            //Nullear la referencia al vector
                            if (proshImageArray.ivectImageArrays[iElementIdx][j + 8] > -1)
                                {
                                // The fetched-image slot is nulled only when its index is below
                                // size() - 1, but the record's reference is set to -1 either way.
                                if (proshImageArray.vectImageObjectsFetched.size() - 1 > proshImageArray.ivectImageArrays[iElementIdx][j + 8])
                                    {
                                    proshImageArray.vectImageObjectsFetched.setElementAt(null, proshImageArray.ivectImageArrays[iElementIdx][j + 8]);
                                }
                                proshImageArray.ivectImageArrays[iElementIdx][j + 8] = -1;
                            }
                        }
                    }

                    // The UID leaves the hash table and the image vector is rearranged before the
                    // array itself is cleared.
                    proshImageArray.removeUIDFromHashtable(a_iElementUID);
                    proshImageArray.rearrangeImageVector();
                    reinitialiseArray(proshImageArray.ivectImageArrays[iElementIdx]);
                }
            }
        }
        else if (a_iElementType == 907)
        {
            // Template removal clears the live copy, the memcache copy and the hash entry.
            iElementIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(ProsciuttoTemplate.ivectTemplates[iElementIdx]);
                reinitialiseArray(ProsciuttoTemplate.Memcache_ivectTemplates[iElementIdx]);
                ProsciuttoTemplate.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == 903)
        {
            // Timers, color definitions and scrollbar definitions use the same pattern: clear the
            // array, then remove the UID from the hash table.
            iElementIdx = proshTimer.ZA_UI_Api_GetTimerIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(proshTimer.ivectTimers[iElementIdx]);
                proshTimer.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == 906)
        {
            iElementIdx = proshColorDef.ZA_UI_Api_GetColorDefIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(proshColorDef.ivectColorDefs[iElementIdx]);
                proshColorDef.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == 900)
        {
            iElementIdx = proshScrollbar.ZA_UI_Api_GetScrollbarDefIndex(a_iElementUID);
            if (iElementIdx > -1)
            {
                reinitialiseArray(proshScrollbar.ivectScrollbarDefs[iElementIdx]);
                proshScrollbar.removeUIDFromHashtable(a_iElementUID);
            }
        }
        else if (a_iElementType == 908)
        {
            // Type 908 removes the message from the inbox directly, without an index lookup.
            ObjectMessenger.removeMessageFromInbox(a_iElementUID);
        }
    }

    /**
     * Spins until the hide effect flag and then the show effect flag are cleared; only other code
     * can clear them.
     */
    private void ZA_UI_Api_ThreadQ_WaitUntilVisualFXDone()
    {
        //Condiciones para esperar... y luego enlistar el cambio de form...
        while (bActualFormOnHideVisualFXExecuting)
        {
            //Simulador de espera...
            iLoopFaker++;
        }

        while (bActualFormOnShowVisualFXExecuting)
        {
            //Simulador de espera...
            iLoopFaker++;
        }
    }

    /**
     * Spins until bThreadEngineIsRunning becomes false.
     */
    private void ZA_UI_Api_ThreadQ_WaitUntilDone()
    {
        while (bThreadEngineIsRunning)
        {
            iLoopFaker++;
        }
    }

}
