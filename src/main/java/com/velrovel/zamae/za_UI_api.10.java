/*
 * Paints a form and its buttons onto a GameCanvas from a flat int array: each element is a record
 * of attributes at fixed offsets from its start index, and the form's own attributes sit in the
 * array's first slots. The form calculation fills the shared form geometry fields. The per-button
 * handler then runs the font, text-effect, style, image, text and focus painters in a fixed order,
 * all drawing through the shared Graphics field g. Focus is decided everywhere by comparing an
 * element's ID slot (offset 1) with the static iFocusedItemID. Viewport helpers move the view so
 * that a focused button narrower or shorter than the form can be centred.
 */
package com.velrovel.zamae;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Subclasses must supply the ObjectMessenger_callbacks methods and the painters called here but
 * not defined here (font, style, image, focus, scroll and wrap setup, position calculation).
 */
public abstract class za_UI_api extends GameCanvas
                            implements ObjectMessenger_callbacks {

  //Objects
  protected ProsciuttoColorDef        proshColorDef;
  protected ProsciuttoScrollbar       proshScrollbar;
  protected ProsciuttoImageArray      proshImageArray;

  /**
   * Shown inside the black "see more" box drawn over a focused wrapped button whose lines exceed
   * what can be displayed.
   */
  protected String strInternalUserMessage_ClickSeeMore    = "Click to read more";

  /**
   * While true, the button handler spins in its wait loop before painting anything.
   */
  protected boolean bDoingVisualFX = false;

  /**
   * Only incremented by the wait loop on bDoingVisualFX, so that the loop has a body.
   */
  private int iLoopFaker = 0;

  protected int iScreenHeight = 0;
  protected int iScreenWidth = 0;

  protected int iActualFormHeight = 0;
  protected int iActualFormWidth = 0;
  /**
   * Form width minus the scrollbar width when a scrollbar is defined; otherwise equal to
   * iActualFormWidth.
   */
  protected int iActualFormWidthWithScrollbar = 0;
  protected int iActualFormXCoord = 0;
  protected int iActualFormYCoord = 0;
  protected int iActualViewportXCoord = 0;
  protected int iActualViewportYCoord = 0;

  /**
   * Set by the form calculation to the form's top and bottom Y (form Y and form Y plus form
   * height).
   */
  private int iYStartOfUsableSpace = 0;
  private int iYEndOfUsableSpace = 0;

  /**
   * Geometry of the element being painted; the text painters read these as its on-screen box.
   */
  protected int iElementXStart = 0;
  protected int iElementYStart = 0;
  protected int iElementHeight = 0;
  protected int iElementWidth = 0;

  private boolean bScrollingNow = false;

  /**
   * Drawing target for every paint method here; it must be set before any painting, or each call
   * on it throws NullPointerException.
   */
  protected Graphics g;

  private boolean bAllowScroll = false;
  /**
   * Start and length of the visible slice of a focused single-line button's text, used only in
   * scroll mode.
   */
  protected int iScrollStringStartOffset = 0;
  protected int iScrollStringLen = 0;
  /**
   * Extra left X offset that keeps a background image visible beside the text; reset per button by
   * the text-effect handler.
   */
  protected int iImgXCoordOffsetForLeftAnchorEnsure = 0;

  private int iCurrentItemAttribQty = 0;

  //strings and chars
  private String strText = null;
  private String strEmptyText;
  /**
   * Static, so one focused ID is shared by all instances; an element counts as focused when its
   * offset-1 slot equals this.
   */
  protected static int iFocusedItemID;

  /**
   * Picks the text colour from focus state, builds the string (masked for passwords), then draws
   * it as a scrolling slice, wrapped lines or a single aligned line, depending on offsets 19 and
   * 20.
   */
  private void ZA_UI_Api_Paint_Button_Background_Text_Handler(
      int[] ivectFormElementsDefinition,
      int iStartOfButtonDefinitionIdx
  ) {
    boolean bDrawNormal = false;
    int iRStart = 0xFF, iGStart = 0xFF, iBStart = 0xFF;
    // Offset 18 holds the AppString ID of the text; a negative ID means the button has no text,
    // and nothing is drawn.
    if (!(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18] > -1))
      return;

    int iBorderThickness = ProsciuttoPaintAny.iBorderThickness;
    int iActualFontHeight = ProsciuttoFont.f_actualFont.getHeight();

    //set color by focus, if set
    if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID)
    {
      //focus fx
      if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 17] > -1)
      {
          // A packed 0xRRGGBB focus colour is split into channels: for 0x3080F0, blue is 0xF0,
          // green is 0x80 and red is 0x30.
          iRStart = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 17];
          iBStart = (iRStart & 0x0000ff);
          iGStart = (iRStart & 0x00ff00) >>> 8;
          iRStart = (iRStart & 0xff0000) >>> 16;
      }
      else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15] > -1)
      {
        //brighten the normal color for focus
        iRStart = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15];
        iBStart = (iRStart & 0x0000ff);
        iGStart = (iRStart & 0x00ff00) >>> 8;
        iRStart = (iRStart & 0xff0000) >>> 16;
        // Each channel gains 50 and is clamped at 255, so 0x3080F0 becomes R 98, G 178, B 255
        // (240+50 is not below 255).
        if (iRStart + 50 < 0xFF)
          iRStart += 50;
        else
          iRStart = 0xFF;
        if (iGStart + 50 < 0xFF)
          iGStart += 50;
        else
          iGStart = 0xFF;
        if (iBStart + 50 < 0xFF)
          iBStart += 50;
        else
          iBStart = 0xFF;
      }
    }
    else
    {
        // Without focus the normal colour at offset 15 is used as is; if it is unset, the white
        // defaults from the start remain.
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15] > -1)
        {
          iRStart = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 15];
          iBStart = (iRStart & 0x0000ff);
          iGStart = (iRStart & 0x00ff00) >>> 8;
          iRStart = (iRStart & 0xff0000) >>> 16;
        }
      }

    strText = strEmptyText;
    // A validator parameter 64 above -1 marks a password field, so only the text's length is
    // shown.
    if (ProsciuttoButton.ZA_UI_Api_Validator_GetValidatorParam(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx, 64) > -1)
    {
      //password: mask every character
      int iPasswordLen = AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18]).trim().length();
      // One asterisk per character of the trimmed text, so "abc " shows as "***"; empty text shows
      // a single space, which keeps the field visibly non-empty.
      if (iPasswordLen > 0)
      {
        strText = new String("*");
        for (int i = 1; i < iPasswordLen; i++)
          strText = new StringBuffer().append(strText).append("*").toString();
      }
      else
      {
        strText = new String(" ");
      }
    }
    else //normal text
    {
      strText = AppString.getAppString(ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 18]);
      if (strText == null)
      {
        strText = strEmptyText;
      }
    }
    g.setFont(ProsciuttoFont.f_actualFont);
    g.setColor(iRStart, iGStart, iBStart);
    // Scroll mode needs bAllowScroll, focus and at most one line (offset 20); it draws only the
    // current slice chosen by iScrollStringStartOffset and iScrollStringLen.
    if ((bAllowScroll) &&
        (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID) &&
        (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] <= 1)
      )
      {
        //scrolling single line
        if (checkStringBounds(strText, iScrollStringStartOffset, iScrollStringLen))
          g.drawSubstring(strText, iScrollStringStartOffset, iScrollStringLen, iElementXStart + iImgXCoordOffsetForLeftAnchorEnsure + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
      }
      else
      {
        //wrapped text over several lines
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] >= 2)
        {
          // Offset 20 gives how many wrapped lines fit in the button; each is drawn one font
          // height below the previous.
          int iLinesToDraw = ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20];
          int iLineHeight = iActualFontHeight;
          int iYOffset = 0;
          int iLineStartOffset = 0, iLineLength = 0;
          if (ProsciuttoButton.iActualButtonWrapperIdx >= 0)
          {
            int j = ProsciuttoButton.iActualButtonWrapperLine - ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1];
            if (j < 0)
              j = 0; //disallow look-backs
            //each wrapped line takes two entries: start offset and length
            for (int i = 0; (i < iLinesToDraw) && (ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] < ProsciuttoButton.K_ZA_UI_MAX_WRAPPERLINES); i++, j += 2)
            {
              iLineStartOffset = ProsciuttoButton.ivectWrapperLines[ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] + j];
              iLineLength = ProsciuttoButton.ivectWrapperLines[ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] + 1 + j];
              iYOffset = i * iLineHeight;
              // Stops at the first negative start or length, or once base plus j passes the
              // button's limit at ivectWrapperButtons[idx+2], so it never reads another button's
              // lines.
              if ((iLineStartOffset < 0) || (iLineLength < 0) || (j + ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 1] > ProsciuttoButton.ivectWrapperButtons[ProsciuttoButton.iActualButtonWrapperIdx + 2]))
                break;
              if (checkStringBounds(strText, iLineStartOffset, iLineLength))
                g.drawSubstring(strText, iLineStartOffset, iLineLength, iElementXStart + 1 + this.iImgXCoordOffsetForLeftAnchorEnsure, iElementYStart + iActualFontHeight + 1 + iYOffset, Graphics.LEFT | Graphics.BOTTOM);
            }
            //Draw see-more msgbox
            if (
              (ProsciuttoButton.bWrapperScrollModeOn == false) &&
              (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID) &&
              (ZA_UI_Api_Paint_Button_WrapperCheckIfLinesExceedDisplayable(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx))
            )
            {
            	// The box and hint are drawn at mid-height with the default font; the actual font
            	// and the text colour are then restored so later drawing through g keeps the
            	// button's settings.
            	g.setColor(0, 0, 0);
            	g.fillRoundRect(iElementXStart + 1, iElementYStart + (iElementHeight / 2), iElementWidth - 6, ProsciuttoFont.f_defaultFont.getHeight(), 10, 10);
	            g.setColor(0xff, 0xff, 0xff);
	            g.drawRoundRect(iElementXStart + 1, iElementYStart + (iElementHeight / 2), iElementWidth - 6, ProsciuttoFont.f_defaultFont.getHeight(), 10, 10);
	            g.setFont(ProsciuttoFont.f_defaultFont);
	            g.drawString(strInternalUserMessage_ClickSeeMore, iElementXStart + 1 + (iElementWidth / 2), iElementYStart + ProsciuttoFont.f_defaultFont.getHeight() + (iElementHeight / 2), Graphics.HCENTER | Graphics.BOTTOM);
  	          g.setFont(ProsciuttoFont.f_actualFont);
              g.setColor(iRStart, iGStart, iBStart);
            }
          }
          else
          {
            // Lines of 2 or more but no active wrapper entry fall back to single-line drawing.
            bDrawNormal = true;
          }
        }
        else
        {
          bDrawNormal = true;
        }
      if (bDrawNormal)
      {
        int iLineLength = 0;
        // Offset 19 selects alignment: 3 is left with an ellipsis, 4 right, 6 centred, 9 or 98
        // left beside a background image, and any other value plain left.
        if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 3)
        {
          //at left, cut string with ...
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth, 3, false);
          int iTempStringWidth = 0;
          iTempStringWidth = ProsciuttoFont.f_actualFont.stringWidth(strText);
          if ((iTempStringWidth > iElementWidth) && (iLineLength > 3))
          {
            // Replaces the last three characters that fit with "...", so the drawn length stays
            // iLineLength. If 12 characters fit, the first 9 plus "..." are drawn.
            strText = strText.substring(0, iLineLength - 3);
            strText = new StringBuffer().append(strText).append("...").toString();
          }
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 4)
        {
          //at right
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth, 4, false);
          // When the whole string fits, it is right-anchored at the element's right edge, further
          // inset by the border thickness when one is set. Otherwise the characters from
          // iLineLength to the end are drawn left-anchored.
          if (iLineLength == strText.length())
          {
            if (iBorderThickness > -1)
            {
              if (checkStringBounds(strText, 0, iLineLength))
                g.drawSubstring(strText, 0, iLineLength, iElementXStart + iElementWidth - iBorderThickness - 1, iElementYStart + iActualFontHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
              if (checkStringBounds(strText, 0, iLineLength))
                g.drawSubstring(strText, 0, iLineLength, iElementXStart + iElementWidth - 1, iElementYStart + iActualFontHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
          }
          else
          {
            if (checkStringBounds(strText, iLineLength, strText.length() - iLineLength))
              g.drawSubstring(strText, iLineLength, strText.length() - iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
          }
        }
        else if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 6)
        {
          //at center
          g.drawString(strText, iElementXStart + (iElementWidth / 2), iElementYStart + iActualFontHeight + 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
        else if (
            (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 9)
            ||
            (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 98)
          )
        {
          //transparent background: leave room for the background image on the left
          int iXCoordOffsetToEnsure = 0;
          // The fitting width shrinks by the image offset, but the ellipsis test below still
          // compares the full string width against iElementWidth.
          iXCoordOffsetToEnsure = ZA_UI_Api_Paint_Button_Background_Text_GetXOffsetForEnsuringBackgImgIsSeen(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth - iXCoordOffsetToEnsure, 3, false);
          int iTempStringWidth = 0;
          iTempStringWidth = ProsciuttoFont.f_actualFont.stringWidth(strText);
          if ((iTempStringWidth > iElementWidth) && (iLineLength > 3))
          {
            strText = strText.substring(0, iLineLength - 3);
            strText = new StringBuffer().append(strText).append("...").toString();
          }
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + iXCoordOffsetToEnsure + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        else
        {
          // Plain left alignment cuts the text to what fits, without an ellipsis.
          iLineLength = ZA_UI_Api_Paint_FindBestStringLengthForContextWidth(strText, 0, iElementWidth, 3, false);
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
          if (checkStringBounds(strText, 0, iLineLength))
            g.drawSubstring(strText, 0, iLineLength, iElementXStart + 1, iElementYStart + iActualFontHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
        }
      }
    }
  }

  /**
   * Returns true only for a non-null string, a start of 0 or more, a length above 0 and
   * start+length within the string. "Hello" with start 2 and length 3 passes (5 ≤ 5); length 4
   * fails (6 > 5). Every drawSubstring here is guarded by it, because that call throws on an
   * out-of-range slice, and a zero length simply draws nothing.
   */
  private boolean checkStringBounds(String a_strToCheck, int a_iStartOffset, int a_iLength)
  {
    boolean bStringOK = false;
    if (a_strToCheck != null)
    {
      int iStrLen = a_strToCheck.length();
      if (((a_iStartOffset + a_iLength) <= iStrLen) && (a_iStartOffset >= 0) && (a_iLength > 0))
        bStringOK = true;
    }
    return bStringOK;
  }

  /**
   * Prepares text effects before the background and text are painted: it sets the image offset,
   * then either starts single-line scrolling or sets up wrapping.
   */
  private void ZA_UI_Api_Paint_Button_Background_TextFX_Handler(
      int[] ivectFormElementsDefinition,
      int iStartOfButtonDefinitionIdx
  ) {
    // Reset first so one button's image offset never carries over to the next button.
    iImgXCoordOffsetForLeftAnchorEnsure = 0;
    if (
      (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 9) ||
      (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 19] == 98)
    )
    {
      iImgXCoordOffsetForLeftAnchorEnsure = ZA_UI_Api_Paint_Button_Background_Text_GetXOffsetForEnsuringBackgImgIsSeen(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
    }
    if (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 20] <= 1)
    {
      // Scroll setup runs only for the focused button and only while bScrollingNow is false, with
      // the element width as the space the slice must fit.
      if (
          (bScrollingNow == false) && (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 1] == iFocusedItemID)
         )
      {
        ZA_UI_Api_Paint_Button_ScrollSetup(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx,
          iElementWidth
        );
      }
    }
    else
    {
      ZA_UI_Api_Paint_Button_WrapSetup(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
    }
  }

  /**
   * Paints one button record. Background layers come first and text after, so text lands on top;
   * the text-effect step must precede the text painter, which reads the offset and wrapper state
   * it prepares.
   */
  private void ZA_UI_Api_Paint_Button_Handler(int[] ivectFormElementsDefinition, int iStartOfButtonDefinitionIdx)
  {
    int retVal = 0;

    // The button handler sets the current attribute count to 39 before painting.
    iCurrentItemAttribQty = 39;

    //wait for visual fx to finish
    while (bDoingVisualFX)
      iLoopFaker++;

    if (iStartOfButtonDefinitionIdx < 0)
      return;

    //only buttons and voidable buttons
    if (!((ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0] == 902) ||
        (ivectFormElementsDefinition[iStartOfButtonDefinitionIdx + 0] == 907)))
      return;

    retVal = ZA_UI_Api_Paint_Element_CalculatePositionAndSize(
      ivectFormElementsDefinition,
      iStartOfButtonDefinitionIdx,
      true
    );

    // A negative result from the position and size calculation skips all painting of this button.
    if (retVal >= 0)
    {
      {
        ZA_UI_Api_Paint_Button_Background_Font_Handler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        ZA_UI_Api_Paint_Button_Background_TextFX_Handler(ivectFormElementsDefinition, iStartOfButtonDefinitionIdx);
        ZA_UI_Api_Paint_Button_Background_Style_Handler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx
        );
        ZA_UI_Api_Paint_Button_Background_Image_Handler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx,
          9,
          10
        );
        ZA_UI_Api_Paint_Button_Background_Text_Handler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx
        );
        ZA_UI_Api_Paint_Button_DefaultFocusHandler(
          ivectFormElementsDefinition,
          iStartOfButtonDefinitionIdx
        );
      }
    }
  }

  /**
   * Resolves the form rectangle from slots 6 to 9, using -1 (and -6 for height) as "use the screen
   * default" and clamping sizes to the space left on the screen.
   */
  protected void ZA_UI_Api_Paint_Form_CalculatePositionAndSize(int[] ivectFormElementsDefinition)
  {
    iActualFormXCoord = ivectFormElementsDefinition[6];
    // A -1 X, or one past the screen width, puts the form at the left edge.
    if ((iActualFormXCoord == -1) || (iActualFormXCoord > iScreenWidth))
      iActualFormXCoord = 0;

    iActualFormYCoord = ivectFormElementsDefinition[7];
    if ((iActualFormYCoord == -1) || (iActualFormYCoord > iScreenHeight))
      iActualFormYCoord = 0;

    iActualFormHeight = ivectFormElementsDefinition[8];
    // Height fills the space below the form's Y when it is -1 or -6, or when it overflows. With
    // screen height 320, Y 40 and height 400, it becomes 280.
    if ((iActualFormHeight == -1) || (iActualFormHeight == -6) || (iActualFormHeight > iScreenHeight - iActualFormYCoord))
      iActualFormHeight = iScreenHeight - iActualFormYCoord;

    iActualFormWidth = ivectFormElementsDefinition[9];
    if ((iActualFormWidth == -1) || (iActualFormWidth > iScreenWidth - iActualFormXCoord))
      iActualFormWidth = iScreenWidth - iActualFormXCoord;

    iActualFormWidthWithScrollbar = iActualFormWidth;
    // The scrollbar width is subtracted only when a scrollbar is selected, its definitions exist
    // and its width is known.
    if (
        (proshScrollbar.iActualScrollbarIndex > -1) &&
        (proshScrollbar.ivectActualScrollbarDefItems != null) &&
        (proshScrollbar.iActualScrollbarWidth > -1)
    )
      iActualFormWidthWithScrollbar -= proshScrollbar.iActualScrollbarWidth;

    //usable drawing space in Y
    iYStartOfUsableSpace = iActualFormYCoord + 0;
    iYEndOfUsableSpace = (iActualFormHeight + iActualFormYCoord) - 0;
  }

  /**
   * Paints the form's background block over the whole form rectangle, using the colour definition
   * named in slot 10 when one resolves.
   */
  private void ZA_UI_Api_Paint_Form_Background_Style_Handler(int[] ivectFormElementsDefinition)
  {
    int iColorDefIdx = -1;
    // Resets the shared paint style so the previous element's colours do not leak into the form.
    ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Initialize_Style();
    if (ivectFormElementsDefinition[10] > -1)
      iColorDefIdx = proshColorDef.ZA_UI_Api_GetColorDefIndex(ivectFormElementsDefinition[10]);
    if (
      iColorDefIdx != -1
    )
    {
        // The focus flag decides whether the colour definition's focus variant is used; wrapper
        // scroll mode is passed along as well.
        if (ivectFormElementsDefinition[1] == iFocusedItemID)
            proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(
              iColorDefIdx,
              true,
              ProsciuttoButton.bWrapperScrollModeOn
            );
        else
            proshColorDef.ZA_UI_Api_SetPaintColorAndStyleFromColorDefIndex(
              iColorDefIdx,
              false,
              ProsciuttoButton.bWrapperScrollModeOn
            );
    }
    ProsciuttoPaintAny.ZA_UI_Api_Paint_Any_Block(
      iActualFormXCoord,
      iActualFormYCoord,
      iActualFormWidth,
      iActualFormHeight,
      proshColorDef.colorHasAnyBorderDefined(iColorDefIdx)
    );
  }

  /**
   * Draws the image array named in slot 11 across the full form rectangle; a negative slot or an
   * unresolved index draws nothing.
   */
  private void ZA_UI_Api_Paint_Form_Background_Image_Handler(
      int[] ivectFormElementsDefinition
  ) {
    if (ivectFormElementsDefinition[11] > -1)
    {
      int iImageArrayIdx = -1;
      iImageArrayIdx = proshImageArray.ZA_UI_Api_GetImageArrayIndex(ivectFormElementsDefinition[11]);
      if (iImageArrayIdx > -1)
      {
        proshImageArray.ZA_UI_Api_Paint_Any_ImageArray_Handler(null, iImageArrayIdx, iActualFormXCoord, iActualFormYCoord, iActualFormWidth, iActualFormHeight);
      }
    }
  }

  /**
   * Chooses the viewport X from the focused element's X (offset 6) and width (offset 12).
   */
  private void ZA_UI_Api_Form_Viewport_CenterXCoordOnButton(
      int[] ivectFormElementsDefinition,
      int iFocusedItemStartOfAttributes
  ) {
    // An element at least as wide as the form cannot be centred, so the viewport starts at its X.
    if (
      ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 12] >= iActualFormWidth
    )
    {
      //NO scroll
      iActualViewportXCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6];
    }
    else
    {
      // Centres only when the element lies past half the form plus half its width. With form width
      // 240, element width 40 and X 300, the threshold is 140 and the viewport becomes
      // 300-(120-20)=200, putting the element's centre at 120.
      if (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6] > (iActualFormWidth / 2) + (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 12] / 2))
      {
        //center the viewport on the button
        iActualViewportXCoord =
          ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6] -
          ((iActualFormWidth / 2) - (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 12] / 2));
      }
      else
      {
        // Nearer elements set the viewport to the element's own X.
        iActualViewportXCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 6];
      }
    }
  }

  /**
   * Same rule as the X version, using Y (offset 7) and height (offset 11) against the form height.
   */
  private void ZA_UI_Api_Form_Viewport_CenterYCoordOnButton(
      int[] ivectFormElementsDefinition,
      int iFocusedItemStartOfAttributes
  ) {
    if (
      ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 11] >= iActualFormHeight
    )
    {
      //NO scroll
      iActualViewportYCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7];
    }
    else
    {
      // Form height 200, element height 20 and Y 250 exceed the threshold 110, so the viewport Y
      // becomes 250-(100-10)=160.
      if (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7] > (iActualFormHeight / 2) + (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 11] / 2))
      {
        //center the viewport on the button
        iActualViewportYCoord =
          ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7] -
          ((iActualFormHeight / 2) - (ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 11] / 2));
      }
      else
      {
        iActualViewportYCoord = ivectFormElementsDefinition[iFocusedItemStartOfAttributes + 7];
      }
    }
  }
}
