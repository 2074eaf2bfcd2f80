/*
 * Declares the hooks an implementer supplies: running an action for an event and key, redefining
 * navigation, and drawing before and after painting at scroll offsets.
 */
package com.velrovel.zamae;

import javax.microedition.lcdui.Graphics;

public interface za_UI_api_callbacks {
	public boolean runActionExecute(int iEventCondition,int intKeyAction,int[] a_ivectActualFormItems,int iStartCurrentElementAttrIdx, boolean bBreakLoop);
	public void setNavigationDefinition(boolean bBreakLoop, boolean bTemporalViewRefresh);
	public void prePaint(Graphics g, int iScrollPosX, int iScrollPosY);
	public void postPaint(Graphics g, int iScrollPosX, int iScrollPosY);
}
