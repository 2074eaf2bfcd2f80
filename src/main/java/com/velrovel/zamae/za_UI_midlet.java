package com.velrovel.zamae;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the app: builds the canvas, hands it this MIDlet (exit and open_url reach the platform
 * through it), sets the engine's defaults and shows the default form full-screen.
 */
public class za_UI_midlet extends MIDlet
{
	private za_UI_app uiapp;

	public void startApp()
	{
		if (uiapp == null)
		{
			uiapp = new za_UI_app();
			uiapp.setNotificationListener(this);
			uiapp.za_UI_api_Initialize(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			uiapp.setZAUIAPIFullScreenMode(true);
			// The threaded starter parses once showNotify has measured the screen.
			uiapp.useThreadedStarter(true);
			try
			{
				uiapp.startUI(Display.getDisplay(this));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			Display.getDisplay(this).setCurrent(uiapp);
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}
}
