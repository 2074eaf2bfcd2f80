package com.velrovel.zamae;

import javax.microedition.lcdui.Graphics;

/**
 * The app's canvas: the engine as the model in /model.xml defines it. The app has no actions or
 * painting of its own, so every element runs the action the model gives it.
 */
public class za_UI_app extends za_UI_api implements za_UI_api_callbacks
{
	// Not handled here: the engine runs the element's own action.
	public boolean runActionExecute(int iActionType, int iEventTriggerElement, int[] ivectActualElDefForEventAction, int iStartOfElDefForEventActionInVect, boolean bFromKeyPressed)
	{
		return false;
	}

	public void setNavigationDefinition(boolean bOption1, boolean bOption2)
	{
	}

	public void prePaint(Graphics graphics, int iXCoord, int iYCoord)
	{
	}

	public void postPaint(Graphics graphics, int iXCoord, int iYCoord)
	{
	}
}
