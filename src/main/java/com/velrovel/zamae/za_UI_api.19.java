/*
 * Draws a modal status box over a grayed copy of the screen while UI elements are fetched, and
 * finds where fetched elements sit in their registries. The status setters update shared text
 * fields and the completeness counter, then call repaint and serviceRepaints so the painter, which
 * calls ZA_UI_Api_Status_Update, redraws at once. Completeness is shown as completeness * 100 /
 * steps percent and as a pie sector, so SetCompletenessSteps or RestartCompleteness must run
 * before progress is reported. The index lookup maps numeric element type codes to the scrollbar,
 * form, button, timer, image array, font, color and template registries.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class za_UI_api extends GameCanvas
                                    implements  ObjectMessenger_callbacks
{
    protected ProsciuttoTimer proshTimer;
    protected ProsciuttoColorDef proshColorDef;
    protected ProsciuttoScrollbar proshScrollbar;
    protected ProsciuttoImageArray proshImageArray;
    protected ProsciuttoUserMessage proshUserMsg;

    /**
     * Saved by ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched before the first pass and restored
     * before the second, so both passes start with the same value.
     */
    protected boolean bFetchingElementXML;
    
    /**
     * Screen size in pixels; it sizes the grayscale buffer and places every part of the status
     * box.
     */
    protected int iScreenHeight;
    protected int iScreenWidth;
    
    private int iLoadingHeight;
    private int iLoadingWidth;
    
    /**
     * Starts true so that the first status update grays the background once; later updates skip
     * the fade while it stays false.
     */
    private boolean bOnNormalPaint = true;

    /**
     * Graphics that ZA_UI_Api_Status_Update and the fade draw into; it must be set before either
     * runs.
     */
    protected Graphics g;
    /**
     * Source of the grayscale copy, read from (0,0) over the full screen size, so it must be at
     * least iScreenWidth by iScreenHeight when the fade runs.
     */
    private Image offscreen = null;
    /*
     *********************************Elements fetcher params*********************************
     */
    private String strStatus;
    /**
     * When non-null, the status box switches to warning mode: the warning goes on the first line
     * and strAction replaces the status text.
     */
    private String strWarning;
    private String strAction;
    private String strIndication;
    /**
     * Incremented by every status setter; no method here reads it.
     */
    private int iObjectFetchedCounter;
    /**
     * Progress numerator; the percentage is iObjectFetcherCompleteness * 100 /
     * iObjectFetcherCompletenessSteps, e.g. 3 of 4 steps gives "75%".
     */
    private int iObjectFetcherCompleteness;
    /**
     * Progress denominator; a value of 0 or less makes ZA_UI_Api_Status_AdvanceOneCompletenessStep
     * count up to 100 instead.
     */
    private int iObjectFetcherCompletenessSteps = 1;
    /**
     * When set, reaching 100 in the open-ended mode restarts completeness at 0.
     */
    private boolean bObjectFetcherCompletenessLoop;
    /**
     * Picks the first-line text of the box: 2 shows the loading text, 7 the initializing text, any
     * other value the connecting text.
     */
    public int iActualConnectionStage = 7;

    /**
     * Returns the registry index for an element, or -1 for an unknown type code. A valid ID (0 or
     * more) is looked up first; on a miss or a negative ID it falls back to the empty slot just
     * reused, where the registry tracks one, or else to the last index minus one.
     */
    public int ZA_UI_Api_Fetcher_GetIndexOfFetchedElement(int iElementType, int iElementID){
        int iElementIndex = -1;
        switch (iElementType){
        // Type 0 always maps to index 0 without any lookup.
        case 0:
            iElementIndex = 0;
            break;
        case 900:
            if(iElementID > -1){
                iElementIndex = proshScrollbar.ZA_UI_Api_GetScrollbarDefIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(proshScrollbar.bUsedEmptyScrollbarSlot){
                    iElementIndex = proshScrollbar.iScrollbarEmptySlot;
                }else{
                    iElementIndex = proshScrollbar.iLastScrollbarDefIdx - 1;
                }
            }
            break;
        case 901:
            if(iElementID > -1){
                iElementIndex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(ProsciuttoForm.bUsedEmptySlot){
                    iElementIndex = ProsciuttoForm.iFormEmptySlot;
                }else{
                    iElementIndex = ProsciuttoForm.iLastFormIdx - 1;
                }
            }
            break;
        case 902:
            if(iElementID > -1){
                /*Buttons belong to the form whose ID is the button ID rounded down to the thousand*/
                int iFormdIndex = ProsciuttoForm.ZA_UI_Api_GetFormIndex(iElementID / 1000 * 1000);
                // The owning form ID is the button ID rounded down to the thousand, e.g. 2035
                // gives form 2000, whose index bounds the button search.
                iElementIndex = ProsciuttoForm.ZA_UI_Api_GetButtonIndex(iElementID, iFormdIndex);
            }
            if(iElementIndex == -1){
                // Fallback for buttons when no ID match is found; it is derived from the form
                // attribute counter, not from a button count.
                iElementIndex = ProsciuttoForm.iLastFormAttrsIdx - 39;
            }
            break;
        case 903:
            if(iElementID > -1){
                iElementIndex = proshTimer.ZA_UI_Api_GetTimerIndex(iElementID);
            }
            if(iElementIndex == -1){
                iElementIndex = proshTimer.iLastTimerIdx - 1;
            }
            break;
        case 904:
            if(iElementID > -1){
                iElementIndex = proshImageArray.ZA_UI_Api_GetImageArrayIndex(iElementID);
            }
            if(iElementIndex == -1){
                iElementIndex = proshImageArray.iLastImageArrayIdx - 1;
            }
            break;
        case 905:
            if(iElementID > -1){
                iElementIndex = ProsciuttoFont.ZA_UI_Api_GetFontIndex(iElementID);
            }
            if(iElementIndex == -1){
                iElementIndex = ProsciuttoFont.iLastFontIdx - 1;
            }
            break;
        case 906:
            if(iElementID > -1){
                iElementIndex = proshColorDef.ZA_UI_Api_GetColorDefIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(proshColorDef.bUsedEmptyColorSlot){
                    iElementIndex = proshColorDef.iColorEmptySlot;
                }else{
                    iElementIndex = proshColorDef.iLastColorDefIdx - 1;
                }
            }
            break;
        case 907:
            if(iElementID > -1){
                iElementIndex = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(iElementID);
            }
            if(iElementIndex == -1){
                if(ProsciuttoTemplate.bUsedEmptyTplSlot){
                    iElementIndex = ProsciuttoTemplate.iTplEmptySlot;
                }else{
                    iElementIndex = ProsciuttoTemplate.iLastTemplateIdx - 1;
                }
            }
            break;
        default:
            iElementIndex = -1;
            break;
        }
        return iElementIndex;
    }

    /**
     * Runs the form-vector fetch, and if it fetched anything runs it again to pick up elements
     * referenced by the new ones. Returns the total fetched, or the negative code of the last
     * pass; e.g. passes of 3 and 2 return 5, passes of 3 and -1 return -1 and drop the 3.
     */
    public int ZA_UI_Api_Fetcher_EnsureAllElementsAreFetched(int a_iFormIndex, boolean a_bFetchFromDB){
        int retCode = 0;
        int iElemsFetched = 0;
        boolean bLocalReminderSearchingOnXML = bFetchingElementXML;
        retCode = ZA_UI_Api_Fetcher_GetAllElementsPointedByFormVector(a_iFormIndex, a_bFetchFromDB);
        /*When something was fetched, run a second pass for elements pointed by the new ones*/
        if(retCode > 0){
            iElemsFetched += retCode;
            // The first pass may change bFetchingElementXML, so it is reset to the caller's value
            // before the second pass.
            bFetchingElementXML = bLocalReminderSearchingOnXML;
            retCode = ZA_UI_Api_Fetcher_GetAllElementsPointedByFormVector(a_iFormIndex, a_bFetchFromDB);
            if(retCode >= 0){
                iElemsFetched += retCode;
            }
        }
        // A first pass that returns 0 or a negative code is returned as is, with no second pass.
        if(retCode >= 0){
            retCode = iElemsFetched;
        }
        return retCode;
    }

    /**
     * Shows only the percentage, discards the argument, clears any warning and forces an immediate
     * repaint; a steps value of 0 here is not guarded the way it is in
     * ZA_UI_Api_Status_SetStatusShowUserMessage.
     */
    public void ZA_UI_Api_Status_SetStatus(String a_strStatus){
        String strUserMessage;
        strUserMessage = new String();
        iObjectFetchedCounter++;
        strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / iObjectFetcherCompletenessSteps)).
        append("%").
        toString();
        strWarning = null;
        strAction = null;
        strIndication = null;
        // serviceRepaints blocks until the pending paint is done, so the box shows the new text
        // before the fetch goes on.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Like ZA_UI_Api_Status_SetStatus, but appends the message registered for this element type
     * and ID when one exists, e.g. "50% " followed by the message.
     */
    public void ZA_UI_Api_Status_SetStatusShowUserMessage(int a_iElementType, int a_iElementID){
        String strUserMessage;
        strUserMessage = new String();
        String strUserMessageReaded = null;
        int iStringIndex = -1;
        iObjectFetchedCounter++;
        /*Avoid a division by zero when completeness steps are not set*/
        if(iObjectFetcherCompletenessSteps == 0){
            if(iObjectFetcherCompleteness > 0){
                iObjectFetcherCompletenessSteps = iObjectFetcherCompleteness;
            }else{
                iObjectFetcherCompletenessSteps = 1;
            }
        }
        // A result of -1 means no message is registered, and the status is shown without text.
        iStringIndex = proshUserMsg.ZA_UI_Api_GetUserMessageForThisElement(a_iElementType, a_iElementID);
        if(iStringIndex > -1){
            strUserMessageReaded = AppString.getAppString(iStringIndex);
        }else{
            strUserMessageReaded = null;
        }

        if(strUserMessageReaded == null){
            strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / iObjectFetcherCompletenessSteps)).
            append("%").
            toString();
        }else{
            strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / iObjectFetcherCompletenessSteps)).
            append("% ").
            append(strUserMessageReaded).
            toString();
        }
        strWarning = null;
        strAction = null;
        strIndication = null;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Switches the box to warning mode with three lines; the percentage text is left as it is
     * because the painter swaps in strAction.
     */
    public void ZA_UI_Api_Status_SetWarning(String a_strWarning, String a_strAction, String a_strIndication){
        String strUserMessage;
        strUserMessage = new String();
        iObjectFetchedCounter++;
        strWarning = a_strWarning;
        strAction = a_strAction;
        strIndication = a_strIndication;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Shows the percentage followed by a space and the given text, and clears any warning.
     */
    public void ZA_UI_Api_Status_SetInfo(String a_strStatus){
        String strUserMessage;
        strUserMessage = new String();
        iObjectFetchedCounter++;
        strStatus = new StringBuffer().append(String.valueOf(iObjectFetcherCompleteness * 100 / iObjectFetcherCompletenessSteps)).
        append("% ").
        append(a_strStatus).
        toString();
        strWarning = null;
        strAction = null;
        strIndication = null;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Sets the progress denominator; the percentage formulas divide by it.
     */
    public void ZA_UI_Api_Status_SetCompletenessSteps(int a_iCompletenessSteps){
        iObjectFetcherCompletenessSteps = a_iCompletenessSteps;
    }

    public void ZA_UI_Api_Status_SetCompletenessLooper(boolean a_bDoLoop){
        bObjectFetcherCompletenessLoop = a_bDoLoop;
    }
    
    /**
     * Moves progress one step, capped at the step count, and returns 0. With steps at 0 or less it
     * counts to 100, then returns -1 on every further call, restarting at 0 first when looping is
     * on.
     */
    public int ZA_UI_Api_Status_AdvanceOneCompletenessStep(){
        int retCode = 0;

        if(iObjectFetcherCompletenessSteps > 0){
            if (iObjectFetcherCompleteness < iObjectFetcherCompletenessSteps){
                iObjectFetcherCompleteness ++;
            }
        }else{
            if(iObjectFetcherCompleteness < 100){
                iObjectFetcherCompleteness ++;
            }else{
                if(bObjectFetcherCompletenessLoop){
                    this.ZA_UI_Api_Status_RestartCompletenessFromPoint(0);
                }
                retCode = -1;
            }
        }
        return retCode;
    }

    /**
     * Resets to 0 of 1 step, so the next percentage reads "0%".
     */
    public void ZA_UI_Api_Status_RestartCompleteness(){
        iObjectFetcherCompleteness = 0;
        iObjectFetcherCompletenessSteps = 1;
    }

    /**
     * Sets completeness to the start point times the integer part of 100 / steps, e.g. point 3
     * with 10 steps gives 30; with steps at 0 or less the point is used directly.
     */
    public void ZA_UI_Api_Status_RestartCompletenessFromPoint(int a_iStartPoint){
        iObjectFetcherCompleteness = 0;
        if(iObjectFetcherCompletenessSteps > 0){
            iObjectFetcherCompleteness = iObjectFetcherCompleteness + a_iStartPoint * (100 / iObjectFetcherCompletenessSteps);
        }else{
            iObjectFetcherCompleteness = iObjectFetcherCompleteness + a_iStartPoint;
        }        
    }
    private long availMem;
    /**
     * Texts the painter picks from by iActualConnectionStage; they can be replaced through the
     * protected fields.
     */
    protected String strInternalUserMessage_Connecting = "Connecting...";
    protected String strInternalUserMessage_Initializing = "Connecting...";
    protected String strInternalUserMessage_Loading = "Loading...";

    /**
     * Builds a lightened grayscale copy of offscreen, keeping each pixel's alpha. It allocates a
     * screen-sized int array plus the new image on every call.
     */
    public Image getGrayScaleImage(){

      // read the image's pixels
        int iScrWidthLocal = iScreenWidth;
        int iScrHeightLocal = iScreenHeight;
        int[] rgbData = new int [iScreenWidth * iScreenHeight];
        int[] p = new int[4]; // p[0] is alpha, p[1] is red, p[2] is green, p[3] is blue
        offscreen.getRGB(rgbData, 0, iScrWidthLocal, 0, 0, iScrWidthLocal, iScrHeightLocal);
        int nc;
        int iMultiplier = iScrWidthLocal * iScrHeightLocal;
        for (int x = 0; x < iMultiplier; x++){
             int c = rgbData[x];
             p[0] = (c & 0xff000000) >>> 24;
             p[1] = (c & 0x00ff0000) >>> 16;
             p[2] = (c & 0x0000ff00) >>> 8;
             p[3] = (c & 0x000000ff);
             // calculate the grayscale color from p[0], p[1], p[2], p[3]
             nc = 0;
             // Average of the three channels, each divided by 3 first, then halved and raised by
             // 127, so the output always falls between 127 and 254: black gives 0, then 127; white
             // gives 85 * 3 = 255, then 127 + 127 = 254.
             nc = p[1] / 3 + p[2] / 3 + p[3] / 3;
             nc = nc / 2;
             nc = nc + 127;
             p[1] = nc;
             p[2] = nc;
             p[3] = nc;
             // The original alpha is packed back unchanged, and createRGBImage is told to keep the
             // alpha channel.
             rgbData[x] = (p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3];
        }
        Image grayImage = Image.createRGBImage(rgbData, iScrWidthLocal, iScrHeightLocal, true);
        return grayImage;

    }

    /**
     * Applies the same per-pixel grayscale formula as getGrayScaleImage to a single ARGB value.
     */
    private int getGrayScale(int c){

         int[] p = new int[4]; // p[0] is alpha, p[1] is red, p[2] is green, p[3] is blue
             p[0] = (c & 0xff000000) >>> 24;
             p[1] = (c & 0x00ff0000) >>> 16;
             p[2] = (c & 0x0000ff00) >>> 8;
             p[3] = (c & 0x000000ff);
             // calculate the grayscale color from p[0], p[1], p[2], p[3]
             int nc = 0;
             nc = p[1] / 3 + p[2] / 3 + p[3] / 3;
             nc = nc / 2;
             nc = nc + 127;
             p[1] = nc;
             p[2] = nc;
             p[3] = nc;
             int gc = (p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3];

        return gc;
    }

    private void ZA_UI_Api_Screen_FadeBackgroundOLD(){

	    if (availMem > iScreenWidth * iScreenHeight * 3){
            Image imgTmp = getGrayScaleImage();
            g.drawImage(imgTmp,
                        0,
                        0,
                        Graphics.TOP|Graphics.LEFT);
	    }
    }

    /**
     * Draws the grayscale copy over the whole screen at the top-left corner.
     */
    private void ZA_UI_Api_Screen_FadeBackground(){
        Image imgTmp = getGrayScaleImage();
        g.drawImage(imgTmp,
                    0,
                    0,
                    Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Paints the status box across the full width, starting 2 pixels above mid-screen, on top of a
     * background grayed on the first call. In normal mode a progress circle sits left of the text;
     * in warning mode the warning, action and indication lines are shown instead.
     */
    public void  ZA_UI_Api_Status_Update()  {
        int iActualFontHeight = ProsciuttoFont.f_defaultFont.getHeight();
        if(bOnNormalPaint){
            ZA_UI_Api_Screen_FadeBackground();
            bOnNormalPaint = false;
        }

        /*Draw the rectangle background*/
        g.setColor(0x00,0x00,0x00);
        g.setFont(ProsciuttoFont.f_defaultFont);
        if(strIndication != null){
            // Box height is two or three font lines plus 6 pixels, e.g. a 16-pixel font gives 38,
            // or 54 when an indication line is present.
            iLoadingHeight = ( ProsciuttoFont.f_defaultFont.getHeight() * 3 + 6);
        }else{
            iLoadingHeight = ( ProsciuttoFont.f_defaultFont.getHeight() * 2 + 6);
        }
        iLoadingWidth = iScreenWidth;
        g.fillRect	(0,
        iScreenHeight/2 - 2,
        iLoadingWidth,
        iLoadingHeight);

        g.setColor(0xFF, 0xFF, 0xFF);
        g.drawRoundRect(0,
        iScreenHeight/2 - 2,
        iLoadingWidth - 1,
        iLoadingHeight,
        5,
        5);

        g.drawRoundRect(0,
        iScreenHeight/2 - 2,
        iLoadingWidth - 1,
        iLoadingHeight,
        5,
        5);

        /*Draw the string*/
        if(strWarning != null){
            g.drawString(strWarning , 2 , iScreenHeight/2 + iActualFontHeight , Graphics.BOTTOM|Graphics.LEFT);
            // strStatus is pointed at the same object as strAction, and the reference check below
            // uses this to draw it at the left margin; it stays that way until a setter rebuilds
            // strStatus.
            strStatus = strAction;
        }else{
            String strMessageToBeShown = null;
            switch (iActualConnectionStage){
            case 2:
                strMessageToBeShown = strInternalUserMessage_Loading;
                break;
            case 7:
                strMessageToBeShown = strInternalUserMessage_Initializing;
                break;
            default:
                strMessageToBeShown = strInternalUserMessage_Connecting;
                break;
            }
            // Text starts half a font height right of the quarter-width mark, to clear the circle
            // that ends there.
            g.drawString(strMessageToBeShown , iScreenWidth/4 + ProsciuttoFont.f_defaultFont.getHeight()/2 , iScreenHeight/2 + iActualFontHeight , Graphics.BOTTOM|Graphics.LEFT);
        }
        if(strStatus != null){
            if(strWarning == null){
                /*Raise the circumference to outline the circle*/
                g.setColor(0xFF, 0xFF, 0xFF);
                // Outline circle one pixel larger than the filled disc, whose diameter is one font
                // height and whose right edge is at a quarter of the screen width.
                g.drawArc(iScreenWidth/4 - ProsciuttoFont.f_defaultFont.getHeight() - 1,
                iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight()/2 - 1 ,
                ProsciuttoFont.f_defaultFont.getHeight() + 1,
                ProsciuttoFont.f_defaultFont.getHeight() + 1,
                0,
                360);

                /*Clear background of the circle*/
                g.setColor(0x89, 0x89, 0x89);
                g.fillArc(iScreenWidth/4 - ProsciuttoFont.f_defaultFont.getHeight(),
                iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight()/2 ,
                ProsciuttoFont.f_defaultFont.getHeight(),
                ProsciuttoFont.f_defaultFont.getHeight(),
                0,
                360);

                /*Draw the progress sector of the circle*/
                g.setColor(0xb2, 0xf4, 0xff);

                // Sector starts at 12 o'clock (90 degrees) and runs counterclockwise, e.g. 3 of 4
                // steps gives 3 * 360 / 4 = 270 degrees.
                g.fillArc(iScreenWidth/4 - ProsciuttoFont.f_defaultFont.getHeight(),
                iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight()/2 ,
                ProsciuttoFont.f_defaultFont.getHeight(),
                ProsciuttoFont.f_defaultFont.getHeight(),
                90,
                (iObjectFetcherCompleteness * 360 / iObjectFetcherCompletenessSteps));
            }else{
                if(strIndication != null){
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.drawString(strIndication , 2 , iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight() * 2
                     + iActualFontHeight, Graphics.BOTTOM|Graphics.LEFT);
                }
            }
            g.setColor(0xFF, 0xFF, 0xFF);
            // Reference identity, not string content, tells warning mode apart: only the strStatus
            // set from strAction is drawn at x = 2.
            if(strStatus != strAction ){
                g.drawString(strStatus , iScreenWidth/4 + ProsciuttoFont.f_defaultFont.getHeight()/2 , iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight() +
                         iActualFontHeight, Graphics.BOTTOM|Graphics.LEFT);
            }else{
                g.drawString(strStatus , 2 , iScreenHeight/2 + ProsciuttoFont.f_defaultFont.getHeight() +
                         iActualFontHeight, Graphics.BOTTOM|Graphics.LEFT);
            }
        }
    }
}
