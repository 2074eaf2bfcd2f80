package com.velrovel.zamae;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text entry screen. OK either writes the text into the form element's attributes or hands control
 * to the action runner.
 */
public class TextBox_e extends TextBox
                       implements CommandListener, Runnable
{
   private Command cancelCommand, okCommand, currentCommand;
   private Thread commandThread;
   private int iFormToGo,iStartOfAttrs;
   private String strInput;
   int[] ivectActFormItems;
	za_UI_api uiapi;
	private boolean bDefaultBehavior;
   public TextBox_e(String title, String text, int maxSize, int constraints,int iActualForm,int[] a_ivectActualFormItems,int iStartOfAttributesForActualElementInForm,za_UI_api zauiapi,boolean bDoDefaultBehavior)
   {
      super(title, text, maxSize, constraints);
      iFormToGo =iActualForm;
      iStartOfAttrs=iStartOfAttributesForActualElementInForm;
      
		ivectActFormItems=a_ivectActualFormItems;
		uiapi = zauiapi;
		bDefaultBehavior=bDoDefaultBehavior;
      okCommand   = new Command("Ok", Command.OK, 1);
      cancelCommand = new Command("Cancelar", Command.CANCEL, 2);
      this.addCommand(okCommand);
      this.addCommand(cancelCommand);
      this.setCommandListener(this);

      commandThread = null;
      currentCommand = null;
   }

   /**
    * While a command is still being handled, new ones are ignored, so a repeated press cannot run
    * twice. The work runs on its own thread, not on the thread delivering the event.
    */
   public void commandAction(Command c, Displayable d)
   {
   	synchronized(this)
   	{
			if(commandThread!=null)
			{
				return;
			}
			currentCommand = c;
			commandThread = new Thread(this);
			commandThread.start();
		}
	}
      
   public void run()
   {
    try
    {
      if(currentCommand == cancelCommand)
      {
			uiapi.bShowingTextBox=false;
			uiapi.pantalla.setCurrent(uiapi);
      }
      else if(currentCommand == okCommand)
      {
			if (bDefaultBehavior) {
				// An empty entry is stored as a single space, never as an empty string.
				if(this.size()==0)
					strInput = " ";
				else 
				{
					strInput = this.getString();
					if (strInput==null) {
						strInput = " ";
					}
				}
				// The text slot holds the text's string index. An existing index is reused; otherwise
				// a new string is added and its index recorded.
				if (ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_TEXT_IDX]>-1){
					AppString.setAppString(ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_TEXT_IDX],strInput);
				}
				else {
					ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_TEXT_IDX]=AppString.addAppString(strInput);
				}
				// When the saves-session slot is 1, the same text is mirrored into the string of
				// the hidden parameter slot.
				if (ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_SAVES_SESSION_PARAM_IDX]==1) {
					if (ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_HIDDEN_PARAM_IDX]>-1){
						AppString.setAppString(ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_HIDDEN_PARAM_IDX],strInput);
					}
					else {
						ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_HIDDEN_PARAM_IDX]=AppString.addAppString(strInput);
					}
				}
         	// Failures here are only logged, so the display still returns to the form.
         	try	{
					uiapi.rethinkWrapperLines(iFormToGo);
         	}
         	catch	(Exception ex) {
					System.err.println ("Prosciutto exception txtbox: " + ex);
         	}
				uiapi.bShowingTextBox=false;
				uiapi.pantalla.setCurrent(uiapi);

			}
			else {
				// The flag is true only for the duration of the action call, even one that throws.
				uiapi.bAfterTextBoxOKRun=true;
				try
				{
					uiapi.runActionExecute(ivectActFormItems[iStartOfAttrs+ProsciuttoButton.K_ZA_UI_ATTR_BUTTON_UID_IDX],uiapi.iKeyAction,ivectActFormItems,iStartOfAttrs,false);
				}
				finally
				{
					uiapi.bAfterTextBoxOKRun=false;
				}
			}
		}
    }
    finally
    {
   	// Clearing this under the lock lets the next command start a new thread, whatever the
   	// command did.
   	synchronized(this)
   	{
   		commandThread = null;
	   }
    }
	}
}
