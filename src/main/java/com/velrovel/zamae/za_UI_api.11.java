/*
 * Paints menu-style forms on a MIDP GameCanvas from flat int definition arrays. A form header
 * holds its settings at fixed indices, and each button or template item is a 40-int record whose
 * fields are read at fixed offsets. The form painting routine runs these steps in order: position
 * and size, distribution criteria, background, viewport or background image, default focus and
 * border, template buttons, and a one-time scrollbar setup. Each step writes shared geometry
 * fields that later steps and the visual FX handlers read. The focus indices are static, so every
 * instance sees the same focused item. Form timers start or stop only when the caller's event code
 * matches the one stored in the form. Visual effects run as a single VFXTTask on a java.util.Timer
 * that is created on first use.
 */
package com.velrovel.zamae;
import java.util.Timer;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Abstract, so only subclasses are instantiated. Its geometry, viewport, focus and VFX state live
 * in protected fields that subclasses can read, while distribution criteria, usable space, border
 * thickness and the focused start offsets are private.
 */
public abstract class za_UI_api extends GameCanvas implements ObjectMessenger_callbacks{

    /**
     * Set from index 1 of the form definition every time the default focus handler runs, whether
     * or not focus changes.
     */
    protected int actualFormID;		//The form currently being shown
    /**
     * Chosen by the default-focus lookup from offset 4 of the focused button's record, or 0 for
     * template items and for IDs that are multiples of 1000.
     */
    protected int actualPage;			//If the form being displayed has several pages to show, this is the page being displayed

    //Timer definitions triggered or stopped by the forms
    protected ProsciuttoTimer proshTimer;

    //A color definitions object collection
    protected ProsciuttoColorDef proshColorDef;
    
    //The definitions for the actual showing form Scrollbar, if any.
    protected ProsciuttoScrollbar proshScrollbar;

    //An Image Array to hold all the runtime Images.
    protected ProsciuttoImageArray proshImageArray;

    //----------------------------Visual FX-----------------------------------

    protected Timer timerVFX;
    /**
     * Only one task exists at a time: both VFX handlers build a new VFXTTask only when this is
     * null and otherwise work with the existing one.
     */
    protected VFXTTask ttaskUIApiVFX;                //A VFX Task
    protected boolean bDoingVisualFX;                //Will be set to TRUE when ZA_UI_Api_VisualFX_Paint_Form_Handler() or
                                                    //ZA_UI_Api_VisualFX_Paint_Button_Handler()  schedule a new VFX task for execution
    protected boolean bActualFormOnShowVisualFXExecuting;
    /**
     * Both executing flags are cleared together when a form or button has no effect for the
     * requested moment; when an effect is scheduled, only the flag matching that moment is set.
     */
    protected boolean bActualFormOnHideVisualFXExecuting; 

    //--------------- Elements for Forms positioning on screen----------------

    //Every time a new Form is Shown up in the GUI, we need to calculate it's position and size
    protected int iActualFormHeight;
    /**
     * Together with iActualFormHeight, this width bounds the viewport tests, clips the viewport
     * image and sizes the form border.
     */
    protected int iActualFormWidth;

    /**
     * The form Width including the space left for the scrollbar.
     * The scrollbar is placed at the form X coordinate plus this width.
     */
     protected int iActualFormWidthWithScrollbar;
     
    protected int iActualFormXCoord; //The X coordinate on the screen where the actual form was positioned (upper left corner)
    protected int iActualFormYCoord; //The Y coordinate on the screen where the form was positioned (upper left corner)

    //These variables hold the actual viewport coordinates in the screen
    protected int iActualViewportXCoord;
    /**
     * The viewport image is drawn at the negated values, so a larger viewport coordinate shifts
     * the image further left or up.
     */
    protected int iActualViewportYCoord;

    //--------------- Elements distribution criteria. That is the features of how the forms elements
    //will be arranged in the screen / Form area

    //Vertical range of the form usable for its items
    private int iYStartOfUsableSpace;
    /**
     * The start of this range becomes the scrollbar's Y coordinate and the span its height; e.g.
     * 20 and 180 give a height of 160.
     */
    private int iYEndOfUsableSpace;

    /**
     * Copied from index 13 of the form definition.
     */
    private int iElementDistCriteria;
    /**
     * Copied from index 12 of the form definition.
     */
    private int iElementLayoutCriteria;
    /**
     * Gap between elements; index 14 of the definition overrides it, and -1 there restores this
     * default of 2. The upward button move effect also subtracts it from its target Y.
     */
    private int iElementDistSpaceBetweenElements=2;
    /*
     * These variables are used during runtime to place in the screen the
     * corresponding top corner, an element be painted to.
     */
    protected int iElementXStart;
    /**
     * The button move effect uses these as its starting point, so they must hold the current
     * button's position when its VFX handler is called.
     */
    protected int iElementYStart;
    /**
     * Also sets the move distance: a downward move ends exactly one element height lower.
     */
    protected int iElementHeight;

    //This is the form's border size.
    //In case the form has no border, the value is zero (0),
    //In case the form has a border, the value is "ProsciuttoPaintAny.iBorderThickness"
    private int iFormBorderThickness=0 ;


    //------------------ Pointer Variables used while searching form items (buttons)

    //Number of attributes of the item being painted
    private int iCurrentItemAttribQty=0;

    //This variable will be used by composite items handlers
    private static int    iFocusedItemStartOfAttributes;	//Start of the focused item's attributes in the form definition


    //This variable will be used by composite items handlers (they're composed of a button from the active form, with associated button(s) from one template
    private static int iFocusedItemStartOfAttributesOnTemplate;	//Start of the focused item's attributes in the actual template


    /*
     * This is the actual item identification of the focused component
     * It starts with the form's configured default focus element ID.
     */
    protected static int  iFocusedItemID;
    /**
     * Keeps the focused ID from before the last default-focus change.
     */
    protected static int  iPreviousFocusedItemID;
    //When set, the next form painting moves the focus to the form's default focus item.
    private boolean bSetDefaultFocus;


    //---------------------- Viewports handling ---------------------------------------------

    /**
     * Computes the viewport coordinates over the form image so that the
     * focused item stays visible inside the form area.
     */
     private void ZA_UI_Api_Form_Viewport_CalculatePosition(int[] ivectFormElementsDefinition,int iFocusedItemStartOfAttributes){

      //X coordinate of the viewport
      if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 6] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+12]) - iActualViewportXCoord >= iActualFormWidth)
            ZA_UI_Api_Form_Viewport_CenterXCoordOnButton(ivectFormElementsDefinition, iFocusedItemStartOfAttributes);
      else if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 6] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+12])< iActualFormWidth)
          iActualViewportXCoord = 0;
      else if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+12] >= iActualFormWidth)
         iActualViewportXCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6];
      else if(iActualViewportXCoord >= iActualFormWidth)
      { // Check if item xcoord < viewport x coord : then centre it
         // With form width 100 and viewport X 0, an item at X 150 and width 30 ends at 180, past
         // the visible width, so the view is centred on it. An item at X 20 and width 30 ends at
         // 50, inside the first screen, so X resets to 0. An item wider than the form is aligned
         // to its left edge. This last case centres the view only when a scrolled view has left
         // the item to its left.
         if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 6] <  iActualViewportXCoord)
            ZA_UI_Api_Form_Viewport_CenterXCoordOnButton(ivectFormElementsDefinition , iFocusedItemStartOfAttributes);
      }
      //Y coordinate of the viewport
		if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 11]) - iActualViewportYCoord >= iActualFormHeight)
            ZA_UI_Api_Form_Viewport_CenterYCoordOnButton(ivectFormElementsDefinition, iFocusedItemStartOfAttributes);
      else if((ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7] + ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 11])< iActualFormHeight)
          iActualViewportYCoord = 0;
		else if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 11] >= iActualFormHeight)
		      iActualViewportYCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7];
		else if(iActualViewportYCoord >= iActualFormHeight)
      { // Check if item ycoord < viewport Y coord : then centre it
         // The Y test mirrors the X test, using offset 7 for the item's Y and offset 11 for its
         // height against the form height.
         if(ivectFormElementsDefinition[iFocusedItemStartOfAttributes+ 7] <  iActualViewportYCoord )
            ZA_UI_Api_Form_Viewport_CenterYCoordOnButton(ivectFormElementsDefinition, iFocusedItemStartOfAttributes);
      }

    }//ZA_UI_Api_Form_Viewport_CalculatePosition()
	 
	 
	 
	 /**
	  * Offset 11 of the form definition is the image definition ID, with -1 meaning no image. Only
	  * when the image array resolves that ID is the viewport recomputed and the image drawn, so a
	  * form without a usable image keeps the previous viewport coordinates.
	  */
	 private void ZA_UI_Api_Paint_Form_Viewport_Image_Handler(int[] ivectFormElementsDefinition){

             int iImageArrayIdx=-1;
              
     //Check if form is having an assigned image
     if(ivectFormElementsDefinition[11]>-1){
        iImageArrayIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectFormElementsDefinition[11]);
     //if there is an index in the ImageArray for the given Image def. ID, go for it.
        if(iImageArrayIdx>-1){
           // Uses the focused item's start offset as it stands at this point; the default-focus
           // handler, which can change that offset, runs later in the form painting routine.
           ZA_UI_Api_Form_Viewport_CalculatePosition(ivectFormElementsDefinition , iFocusedItemStartOfAttributes );
    	//Painting the image as the computed viewport coordinates
           proshImageArray.ZA_UI_Api_Paint_Any_ImageArray_Handler(null, iImageArrayIdx, (iActualViewportXCoord * -1), (iActualViewportYCoord * -1) , iActualFormWidth, iActualFormHeight);
     }//if anything found in the Images array
   }//if form has an image assigned

  	  }//ZA_UI_Api_Paint_Form_Viewport_Image_Handler()
	
	
    /**
     * Finds the page to show when the form's default focus item at offset 20 is applied, and
     * records where that item's attributes start, either in the form definition or in the loaded
     * template. It returns 0 when the form is not registered, when the ID is neither a form button
     * nor a template item, and for every template item.
     */
    private int ZA_UI_Api_Form_GetPageForDefaultFocus(int[] ivectFormElementsDefinition){


     int iLocalPageToReturn=0;
     int iLocalDefaultFocusID=ivectFormElementsDefinition[20];
     int iLocalFormID=ivectFormElementsDefinition[1];

     int iLocalFormIndex=0;
     int iLocalButtonIndex=0;
     int iLocalTplIndex=0;

     // A negative index means the form ID is not registered; page 0 is then returned and the
     // focused start offset keeps its old value.
     iLocalFormIndex=ProsciuttoForm.ZA_UI_Api_GetFormIndex(iLocalFormID);

        if(iLocalFormIndex>=0){
           // The returned button index is used directly as an offset into the form definition, so
           // it must point at the start of the button's attribute record.
           iLocalButtonIndex=ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iLocalDefaultFocusID, iLocalFormIndex);
           if(iLocalButtonIndex>=0){
              //We found a button in this form.
              if(iLocalDefaultFocusID%1000==0){
                 // IDs that are exact multiples of 1000, such as 3000, take this branch, which
                 // points the focus at offset 0 and page 0 instead of at the button's record.
                 iFocusedItemStartOfAttributes=0;
                 iLocalPageToReturn=0;
              }else{
                 // Otherwise the page comes from offset 4 of the button's record; e.g. a button
                 // starting at index 74 whose element 78 holds 2 opens the form on page 2.
                 iFocusedItemStartOfAttributes=iLocalButtonIndex;
                 //page on which the button is placed
                 iLocalPageToReturn=ivectFormElementsDefinition[(iLocalButtonIndex + 4)];
              }
           }else{
              //The id is not a button of this form.
              //Lets try the templates
              iLocalTplIndex=ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(iLocalDefaultFocusID);
              // The scan below reads the currently loaded ivectActualTemplateItems, whose 40-int
              // records carry the item ID at offset 1; if no record matches, the template start
              // offset stays 0.
              if(iLocalTplIndex>=0){
                 //we have a template
                 iFocusedItemStartOfAttributesOnTemplate=0;
                 for(int i=0;i<ProsciuttoTemplate.ivectActualTemplateItems.length;i+=40){
                    if(ProsciuttoTemplate.ivectActualTemplateItems[i+1]==iLocalDefaultFocusID) {
                       //we got the index of the configured default focus button for this template
                       iFocusedItemStartOfAttributesOnTemplate =i;
                       // Stops at the first match, so a duplicate ID later in the template is
                       // never selected.
                       break;
                    }
                 }
                 iLocalPageToReturn=0;
                 // Template items always open the form on its first page.
                 return 0;
              }
           }
        }
     return iLocalPageToReturn;
    }//ZA_UI_Api_Form_GetPageForDefaultFocus()

    /**
     * Always records the form ID and applies the default focus only once per bSetDefaultFocus
     * request. It then draws the form border and records its thickness, so it paints even when
     * focus does not change.
     */
    private void ZA_UI_Api_Paint_Form_DefaultFocusHandler(int[] ivectFormElementsDefinition){

      actualFormID=ivectFormElementsDefinition[1];

      //This is the element that will receive focus if there is a new Form to be shown on the MIDlet
     if(bSetDefaultFocus){
        // Cleared first so later repaints of the same form keep the current focus instead of
        // resetting it to the default.
        bSetDefaultFocus=false;

        iPreviousFocusedItemID=iFocusedItemID;
        // Offset 20 of the form definition holds the default focus item ID.
        iFocusedItemID=ivectFormElementsDefinition[20];
        //Setting the actual Page to show when displaying the form
        actualPage=ZA_UI_Api_Form_GetPageForDefaultFocus(ivectFormElementsDefinition);
     }//if(bSetDefaultFocus)

        // Draws the border around the form rectangle held in the geometry fields. Afterwards a
        // non-negative iBorderR marks a configured border, and only then is its thickness kept;
        // otherwise the thickness is 0.
        ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(iActualFormXCoord, iActualFormYCoord, iActualFormWidth, iActualFormHeight, true);

        //Getting the border size to know if the form has it
        if(ProsciuttoPaintAny.iBorderR>-1)
         iFormBorderThickness=ProsciuttoPaintAny.iBorderThickness;
        else
         iFormBorderThickness=0;

      }//ZA_UI_Api_Paint_Form_DefaultFocusHandler()

    //Form Painting Routine

    /**
     * This function sets the distribution and layout criteria and the
     * space between elements configured for the form.
     */
     private void ZA_UI_Api_Paint_Form_SetElementDistributionCriteria(int[] ivectFormElementsDefinition){

        iElementDistCriteria = ivectFormElementsDefinition[13];
        iElementLayoutCriteria = ivectFormElementsDefinition[12];

        // Offset 14 holds the spacing, with -1 meaning unset; e.g. -1 gives 2 and 5 gives 5.
        if(ivectFormElementsDefinition[14] == -1)
             iElementDistSpaceBetweenElements = 2;
        else
             iElementDistSpaceBetweenElements = ivectFormElementsDefinition[14];

     }//ZA_UI_Api_Paint_Form_SetElementDistributionCriteria()


     /**
     * This procedure paints the Template used by the current Form
     */
     private void ZA_UI_Api_Paint_Form_DrawTemplate(int[] ivectFormElementsDefinition){

      int iTemplateIdx=-1;

      //If Form has Template it sets ivectActualTemplateItems. After that, does it's painting.
      if(ProsciuttoForm.formHasTemplates(ivectFormElementsDefinition)){

         //First check if this template do really exist
         iTemplateIdx = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ivectFormElementsDefinition[4]);

         // An unknown template ID leaves ivectActualTemplateItems pointing at whatever template
         // was loaded before.
         if(iTemplateIdx>-1){
            //This form is using a template
            ProsciuttoTemplate.ivectActualTemplateItems=ProsciuttoTemplate.ivectTemplates[iTemplateIdx];
            // Template items are 40-int records, and painting stops at the first record whose kind
            // code at offset 0 is not 907, so those items must come first and be contiguous.
            for(int i=0;i<ProsciuttoTemplate.ivectActualTemplateItems.length;i+=40)
            {

               if(ProsciuttoTemplate.ivectActualTemplateItems[i]==907){

                 // Passes the template array and the record offset, so the button painter reads
                 // the template rather than the form definition.
                 ZA_UI_Api_Paint_Button_Handler(ProsciuttoTemplate.ivectActualTemplateItems, i);
                  }
               else break;
            }//for/foreach item in template

            }//if ZA_UI_Api_GetTemplateIndex(..) was successful
        }//if formHasTemplates(..)

     }//ZA_UI_Api_Paint_Form_DrawTemplate()

     //--------------timers events handlers--------------------------------

     private boolean formHasTimers(int[]  iVectFormElementsDefinition){

        boolean bNoTimersInThisForm=false;

        // A null definition counts as having no timer.
        if(iVectFormElementsDefinition==null)
          return bNoTimersInThisForm;

        // Offset 29 holds the timer ID, and -1 means none.
        if(iVectFormElementsDefinition[29] >-1)  //A timer ID is assigned to the form
           return true;
        else
           return bNoTimersInThisForm;

     }//formHasTimers()
	 
	 
     /**
      * Triggers the form's single timer only when offset 30, the event code stored with it, equals
      * iOnEvent; any other event does nothing.
      */
     private void ZA_UI_Api_Paint_Form_StartTimers(int[]  ivectFormElementsDefinition,  int iOnEvent){

        if(formHasTimers(ivectFormElementsDefinition)){

           if(ivectFormElementsDefinition[30]==iOnEvent){
                  //Launch the timer for the corresponding event
               proshTimer.ZA_UI_Api_GenericAction_TriggerTimer(ivectFormElementsDefinition[29]);}
        }

     }//ZA_UI_Api_Paint_Form_StartTimers(..)
	 
	 
     /**
      * Mirrors the start routine: both routines compare against the same single event code at
      * offset 30, so the timer is stopped only by calling this with that same code.
      */
     private void ZA_UI_Api_Paint_Form_StopTimers(int[]  ivectFormElementsDefinition,  int iOnEvent){

         if(formHasTimers(ivectFormElementsDefinition)){
            if(ivectFormElementsDefinition[30]==iOnEvent)
           //Stop the timer for the corresponding event
                proshTimer.ZA_UI_Api_GenericAction_StopTimer(ivectFormElementsDefinition[29]);
         }

    }//ZA_UI_Api_Paint_Form_StopTimers(..)


    /**
     * Paints the form: position and size, distribution criteria, background
     * style and image (or viewport image), default focus, border, template
     * buttons, and sets up the form's scrollbar if not done yet.
     */
      private void ZA_UI_Api_Paint_Form_Handler(int[] ivectFormElementsDefinition  ) {

        // The form header is treated as 33 attributes while it is painted; the same value is
        // written again after the template buttons have been painted.
        iCurrentItemAttribQty = 33;

         // Runs before every step that reads the form geometry fields.
         ZA_UI_Api_Paint_Form_CalculatePositionAndSize(ivectFormElementsDefinition);
         ZA_UI_Api_Paint_Form_SetElementDistributionCriteria(ivectFormElementsDefinition);

         ZA_UI_Api_Paint_Form_Background_Style_Handler(ivectFormElementsDefinition);

         // A viewport arrangement draws the form image scrolled to the focused item; otherwise the
         // background image handler draws it.
         if(isViewPortArrangement(ivectFormElementsDefinition))
            ZA_UI_Api_Paint_Form_Viewport_Image_Handler(ivectFormElementsDefinition);
         else
            ZA_UI_Api_Paint_Form_Background_Image_Handler(ivectFormElementsDefinition);
         //Sets the default focus when needed and paints the form border
         ZA_UI_Api_Paint_Form_DefaultFocusHandler(ivectFormElementsDefinition);

         //Draw the Template Buttons on the form if using one
            ZA_UI_Api_Paint_Form_DrawTemplate(ivectFormElementsDefinition);

            //Setting the scrollbar for the actual form if any
            if(proshScrollbar.iActualScrollbarIndex>-1 && proshScrollbar.bScrollbarAlreadySetup==false)
            {
                // Places the scrollbar at the form X plus the width that includes the scrollbar,
                // spanning the usable vertical range. Its last argument turns the last button's
                // start index into a count of 40-int records past index 34; e.g. a start index of
                // 154 gives (154 - 34) / 40 = 3.
                proshScrollbar.setScrollbarStartSettings(proshScrollbar.iActualScrollbarIndex,
                    iActualFormXCoord+iActualFormWidthWithScrollbar, iYStartOfUsableSpace, iYEndOfUsableSpace-iYStartOfUsableSpace, -1,0,
                    (proshScrollbar.iLastButtonStartIdx-34)/40);
                // Stops the setup from repeating on every repaint while the flag stays true.
                proshScrollbar.bScrollbarAlreadySetup=true;

            }

             iCurrentItemAttribQty = 33;
      }//ZA_UI_Api_Paint_Form_Handler()..

/**
     * This procedure will paint the scrollbar which is asigned
     * to the actual form: its background block and border, and then
     * its selector block and border, using the scrollbar's color definition.
     */
     private void ZA_UI_Api_Paint_Scrollbar(int iScrollbarIndex)
     {
        // Stays -1 when offset 3 of the scrollbar definition is negative or its color definition
        // is not found; both parts are then drawn with the reset default style.
        int iColorDefIdx=-1;
        
       //First Reset the painting style to default
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Initialize_Style();
       if(proshScrollbar.ivectScrollbarDefs[iScrollbarIndex][3]>-1)
          iColorDefIdx = proshColorDef.ZA_UI_Api_GetColorDefIndex(proshScrollbar.ivectScrollbarDefs[iScrollbarIndex][3]);

       if(iColorDefIdx!=-1) proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(iColorDefIdx,false,false);

       // The track uses the color definition with its second flag false, and the selector below
       // uses it with that flag true. The style is reset before each, so the selector does not
       // inherit the track's settings.
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Block( proshScrollbar.iActualScrollbarXcoord,
                                        proshScrollbar.iActualScrollbarYcoord,
                                       proshScrollbar.iActualScrollbarWidth,
                                       proshScrollbar.iActualScrollbarHeight , false);
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(proshScrollbar.iActualScrollbarXcoord,
                                                 proshScrollbar.iActualScrollbarYcoord,
                                                 proshScrollbar.iActualScrollbarWidth,
                                                 proshScrollbar.iActualScrollbarHeight, false);

       //Reset the style again before painting the selector block
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Initialize_Style();
            if(iColorDefIdx!=-1) proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(iColorDefIdx,true,false);

       // The selector is as wide as the track but has its own X, Y and height.
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Block( proshScrollbar.iActualSclbarSelectorXcoord,
                                        proshScrollbar.iActualSclbarSelectorYcoord,
                                       proshScrollbar.iActualScrollbarWidth,
                                       proshScrollbar.iActualSclbarSelectorHeight, false);
       ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Border(proshScrollbar.iActualSclbarSelectorXcoord,
                                                 proshScrollbar.iActualSclbarSelectorYcoord,
                                                 proshScrollbar.iActualScrollbarWidth,
                                                 proshScrollbar.iActualSclbarSelectorHeight, false);
     }

    //------------------------------Visual FX------------------------------
	
     //If the form has a visual FX configured for the given moment (1 show, 2 hide),
     //this function schedules the VFX task that performs it.
     private boolean ZA_UI_Api_VisualFX_Paint_Form_Handler(int[]  ivectFormElementsDefinition, int a_iMoment){

      // Offsets 15 and 16 of the form hold the effect type for show (moment 1) and hide (moment
      // 2), with 0 meaning none, and offset 17 holds the timer period. Types 1 and 2 each build a
      // VFXTTask with their own fixed argument set. Any other moment leaves the index at 0, so
      // offset 0 of the definition is read as the effect type.
      int iAttributeIndex=0;
      boolean bHandled=false;
      int iDelay=0;
       
      //No need to continue if no valid Form Definitions were found
      if(ivectFormElementsDefinition==null) return bHandled;

      if(a_iMoment==1) iAttributeIndex=15;
		else if(a_iMoment==2) iAttributeIndex=16;

      // With no effect, both executing flags are cleared, whichever moment was asked for.
      if(ivectFormElementsDefinition[iAttributeIndex]==0)
      {
         bActualFormOnHideVisualFXExecuting = false;
         bActualFormOnShowVisualFXExecuting = false;
      }
      else
      {
         iDelay= ivectFormElementsDefinition[17];

            // The Timer is created on first use and kept for later effects.
            if(timerVFX == null)
                timerVFX = new Timer();

                  if(ivectFormElementsDefinition[iAttributeIndex]==2)
                  {
                     // An existing task is kept rather than replaced, and the effect is still
                     // reported as handled.
                     if( ttaskUIApiVFX== null  )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                                                    0,
                                                   2,
                                                   a_iMoment,
                                                   0, 0, 10, 0, 255, 0);
                     }
                     bHandled=true;
               }
                  else if(ivectFormElementsDefinition[iAttributeIndex]==1)
                  {
                     if(ttaskUIApiVFX== null )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                                                   0,
                                                  1,
                                                  a_iMoment,
                                                  255, 0, 10, 0, 0, 0);
                     }
                     bHandled=true;
            }

            if(bHandled)
            {
                        //Flag the visual FX as running
                        bDoingVisualFX = true;

                        if(a_iMoment==2)
                  {
                     bActualFormOnHideVisualFXExecuting = true;
                        }
                        if(a_iMoment==1)
                  {
                    bActualFormOnShowVisualFXExecuting = true;
                        }

                        // Runs the task at once and then every iDelay milliseconds.
                        // java.util.Timer rejects a period of zero or less and a task that was
                        // already scheduled or cancelled, so offset 17 must be positive and the
                        // task must not have been scheduled before.
                        timerVFX.schedule (ttaskUIApiVFX, 0,iDelay);
            }//if handled

      }//if the form has a visual FX

     // True only for types 1 and 2; any other non-zero type schedules nothing and leaves the flags
     // unchanged.
     return bHandled;}
	 
	 
    /**
     * Offsets 23 and 24 of the button record hold the show and hide effect types, and offset 25
     * holds the period. Unlike the form handler, any moment other than 2 reads the show attribute.
     * An effect counts as handled only when a new task is built here, so a leftover task yields
     * false and drops the Timer reference.
     */
    private boolean ZA_UI_Api_VisualFX_Paint_Button_Handler(int[]  ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx, int a_iMoment,int a_iMotion){

      int iAttributeIndex=23;
      boolean bHandled=false;
      int iDelay=10;
      
      if(a_iMoment==1) iAttributeIndex=23;
		else if(a_iMoment==2) iAttributeIndex=24;

		if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 0)
      {
         bActualFormOnHideVisualFXExecuting = false;
         bActualFormOnShowVisualFXExecuting = false;
      }
         else
         {
            iDelay= ivectFormElementsDefinition[iStartOfButtonDefinitionIdx+25];

                if(timerVFX == null)
                  ( timerVFX)= new Timer();
                  //----------------------------------------

                  if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 2)
                  {
                     if(ttaskUIApiVFX== null )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                                                   iStartOfButtonDefinitionIdx,
                                                   2,
                                                   a_iMoment,
                                                   0, 0, 10, 0, 255, 0);
                     bHandled=true;
                     }
               }
                  else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 1)
                  {
                     if(ttaskUIApiVFX== null )
                     {
                     ttaskUIApiVFX= new VFXTTask (this, ivectFormElementsDefinition,
                        iStartOfButtonDefinitionIdx,
                        1,
                        a_iMoment,
                        255, 0, 10, 0, 0, 0);
                     bHandled=true;
                     }
               }
               else if(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + iAttributeIndex]== 3	 )
            //Move the Button over the screen
               {
                // Type 3 moves the button vertically from its current element position: a_iMotion
                // 2 moves it down, 1 moves it up, and any other motion builds no task.
                if(ttaskUIApiVFX== null )
                {
      if(a_iMotion==2)
               {
                     // Ends one element height lower; e.g. from Y 50 with height 15 it ends at Y
                     // 65.
                     ttaskUIApiVFX= new VFXTTask(this,ivectFormElementsDefinition,
                                                   iStartOfButtonDefinitionIdx,
                                                   3,
                                                   a_iMoment,
                                                   iElementXStart , iElementYStart, 0, 2,
                           						   iElementXStart,iElementYStart+iElementHeight);
                     bHandled=true;
               }
               else if(a_iMotion==1)
               {
                  int iYEndCorrector=0;
                  // Odd heights move one extra unit up.
                  if (iElementHeight%2!=0)
                     iYEndCorrector=1;
                  // Ends above the start by the height, the spacing, 1 and the odd-height
                  // corrector; e.g. Y 50, height 15 and spacing 2 give 50 - 15 - 2 - 1 - 1 = 31,
                  // while height 14 gives 33.
                  ttaskUIApiVFX= new VFXTTask(this,ivectFormElementsDefinition,
                                                   iStartOfButtonDefinitionIdx ,
                                                   3,
                                                   a_iMoment,
                             iElementXStart , iElementYStart, 0, 2,
                             iElementXStart, (iElementYStart-iElementHeight-iElementDistSpaceBetweenElements-1-iYEndCorrector));
                  bHandled=true;
               }
            }
            //-----------------------------------
          }//else if move visual FX

              if(bHandled)
              {
               //Flag the visual FX as running
               bDoingVisualFX = true;
               if(a_iMoment == 2)
               {
           bActualFormOnHideVisualFXExecuting = true;
               }
               else if(a_iMoment== 1 )
               {
                 bActualFormOnShowVisualFXExecuting = true;
               }
               // Same scheduling rules as the form effect: offset 25 must be a positive period,
               // and the task must not have been scheduled before.
               timerVFX.schedule (ttaskUIApiVFX, 0, iDelay);
             }
             else
             {
             // With nothing scheduled the Timer reference is dropped, so the next effect creates a
             // new Timer.
             timerVFX = null;
             }
            }//if the button has a visual FX

     return bHandled;
    }//ZA_UI_Api_VisualFX_Paint_Button_Handler()

}//Class za_UI_api
