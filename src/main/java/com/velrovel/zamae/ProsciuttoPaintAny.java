/*
 * Paints rectangular UI backgrounds and borders onto the graphics context of a bound za_UI_api
 * object, driven entirely by shared static style fields. Callers bind the api with
 * ProsciuttoPaintAny_Init, set the start and end colors, paint style and border fields (or reset
 * them with ZA_UI_Api_Paint_Any_Initialize_Style), then call ZA_UI_Api_Paint_Any_Block. That
 * method dispatches on the style to a plain fill, a vertical gradient, or a gradient mirrored
 * about the middle row. Gradients compute a per-row channel step from the height, then walk the
 * current color iR/iG/iB toward the end color one row at a time. The two VFX timer methods form a
 * pair: one stores a timer step into the current color, the other repaints the form, element or
 * image array with it.
 */
package com.velrovel.zamae;

import javax.microedition.lcdui.Graphics;

public final class ProsciuttoPaintAny {

    //
    // >>>UI<<<
    //
    
    // ProsciuttoPaintAny predefined constants.
    public static final String K_ZA_UI_ATTR_FORM_STYLE_PLAIN = "1";
    /**
     * These string codes hold the same digits as the _INT constants below;
     * ZA_UI_Api_Paint_Any_Block switches only on the int form.
     */
    public static final String K_ZA_UI_ATTR_FORM_STYLE_TOWHITE = "2";
    public static final String K_ZA_UI_ATTR_FORM_STYLE_FROMWHITE = "3";
    public static final String K_ZA_UI_ATTR_FORM_STYLE_CENTERED = "4";
    public static final String K_ZA_UI_ATTR_FORM_STYLE_NOFILL = "5";
    
    /**
     * iPaintStyle takes these values. Block has cases for 1 to 4 only, so NOFILL, like any
     * unlisted value, paints nothing.
     */
    public static final int K_ZA_UI_ATTR_FORM_STYLE_PLAIN_INT = 1;
    public static final int K_ZA_UI_ATTR_FORM_STYLE_TOWHITE_INT = 2;
    public static final int K_ZA_UI_ATTR_FORM_STYLE_FROMWHITE_INT = 3;
    public static final int K_ZA_UI_ATTR_FORM_STYLE_CENTERED_INT = 4;
    public static final int K_ZA_UI_ATTR_FORM_STYLE_NOFILL_INT = 5;


    // ProsciuttoPaintAny painting core objects and static internal members.
    private static za_UI_api proshObject;
    /**
     * Refreshed from proshObject.g at the start of every painting method, so drawing goes to
     * whatever context the api holds at that moment.
     */
    private static Graphics g;

    /**
     * Current drawing color. Gradient handlers reset it to the start color, the stepper moves it
     * row by row, and the VFX methods overwrite it with a grey level. Each channel goes to
     * Graphics.setColor, which rejects values outside 0 to 255.
     */
    public static int iR = 255, iG = 255, iB = 255;
    public static int iRStart = 255, iGStart = 255, iBStart = 255;
    public static int iREnd = 255, iGEnd = 255, iBEnd = 255;
    /**
     * Per-row channel increments, always positive; the stepper takes the direction from comparing
     * start with end. StyleCalculateSteps recomputes them before each gradient.
     */
    public static int iStepsBetweenStartRColorAndEndRColor = 1, iStepsBetweenStartGColorAndEndGColor = 1, iStepsBetweenStartBColorAndEndBColor = 1;
    /**
     * A negative iBorderR or iBorderThickness makes ZA_UI_Api_Paint_Any_Border draw nothing.
     */
    public static int iPaintStyle = 1, iBorderR = 255, iBorderG = 255, iBorderB = 255;
    public static int iBorderThickness = 1;

    // Binds the UI api object and its graphics context.
    public static void ProsciuttoPaintAny_Init(za_UI_api a_proshObject) {

        proshObject = a_proshObject;
        // Must run before any painting method, since each one dereferences proshObject.
        g = proshObject.g;

    }


    // Resets all style values to their defaults.
    public static void ZA_UI_Api_Paint_Any_Initialize_Style() {

        iR = iG = iB = 255;
        iRStart = iGStart = iBStart = 255;
        iREnd = iGEnd = iBEnd = 255;
        iStepsBetweenStartRColorAndEndRColor = 1;
        iStepsBetweenStartGColorAndEndGColor = 1;
        iStepsBetweenStartBColorAndEndBColor = 1;
        iBorderR = 255;
        iBorderG = 255;
        iBorderB = 255;
        iBorderThickness = 1;
        iPaintStyle = 1;

    }

    /**
     * Each step is the channel distance divided by the rows the gradient spans, using integer
     * division with a minimum of 1; centered gradients span half the height. Example: red 0 to 255
     * over height 100 gives 255/100 = 2, or 255/50 = 5 when centered. A divisor of 255 or more, or
     * of zero or less, leaves every step at 1, which also avoids dividing by zero. Because the
     * step rounds down, the end may not be reached: 2 per row over 100 rows tops out at 198.
     */
    public static void ZA_UI_Api_Paint_Any_StyleCalculateSteps(int a_iHeight, boolean bColorCentered) {

        int iDivisor = a_iHeight;
        if (bColorCentered) {
            iDivisor = a_iHeight / 2;
        }

        iStepsBetweenStartRColorAndEndRColor = 1;
        iStepsBetweenStartGColorAndEndGColor = 1;
        iStepsBetweenStartBColorAndEndBColor = 1;

        if ((iDivisor >= 255) || (iDivisor <= 0)) {
        } else {
            // Red
            if (iRStart <= iREnd) {
                iStepsBetweenStartRColorAndEndRColor = (iREnd - iRStart) / iDivisor;
            } else {
                iStepsBetweenStartRColorAndEndRColor = (iRStart - iREnd) / iDivisor;
            }
            // Green
            if (iGStart <= iGEnd) {
                iStepsBetweenStartGColorAndEndGColor = (iGEnd - iGStart) / iDivisor;
            } else {
                iStepsBetweenStartGColorAndEndGColor = (iGStart - iGEnd) / iDivisor;
            }
            // Blue
            if (iBStart <= iBEnd) {
                iStepsBetweenStartBColorAndEndBColor = (iBEnd - iBStart) / iDivisor;
            } else {
                iStepsBetweenStartBColorAndEndBColor = (iBStart - iBEnd) / iDivisor;
            }
        }

        // Keep every step at least 1
        if (iStepsBetweenStartRColorAndEndRColor == 0) {
            iStepsBetweenStartRColorAndEndRColor = 1;
        }
        if (iStepsBetweenStartGColorAndEndGColor == 0) {
            iStepsBetweenStartGColorAndEndGColor = 1;
        }
        if (iStepsBetweenStartBColorAndEndBColor == 0) {
            iStepsBetweenStartBColorAndEndBColor = 1;
        }

    }

    // Fills the area with the current color.
    public static void ZA_UI_Api_Paint_Any_Background_Style_Plain_Handler(int iXstart, int iYstart, int iWidth, int iHeight, boolean bRounded) {

        g = proshObject.g;
        
        // Uses whatever color is already set on g, so callers set it first. Rounded corners use an
        // arc width and height of 5.
        if (!bRounded) {
            g.fillRect(iXstart, iYstart, iWidth, iHeight);
        } else {
            g.fillRoundRect(iXstart, iYstart, iWidth, iHeight, 5, 5);
            }
        
    } // Handles the plain integer style.

    /**
     * Moves each channel one step toward its end value and clamps it to the end once another step
     * would reach or pass it. Example: iR 250, step 2, end 255 goes 252, 254, then 255, because
     * 256 is not below 255. Direction depends on start versus end, not on the current value.
     */
    private static void ZA_UI_Api_Int_Paint_Any_Background_Style_Stepper() {

        if (iRStart <= iREnd) {
            if ((iR + iStepsBetweenStartRColorAndEndRColor) < iREnd) {
                iR += iStepsBetweenStartRColorAndEndRColor;
            } else {
                iR = iREnd;
            }
        } else {
            if ((iR - iStepsBetweenStartRColorAndEndRColor) > iREnd) {
                iR -= iStepsBetweenStartRColorAndEndRColor;
            } else {
                iR = iREnd;
            }
        }

        if (iGStart <= iGEnd) {
            if ((iG + iStepsBetweenStartGColorAndEndGColor) < iGEnd) {
                iG += iStepsBetweenStartGColorAndEndGColor;
            } else {
                iG = iGEnd;
            }
        } else {
            if ((iG - iStepsBetweenStartGColorAndEndGColor) > iGEnd) {
                iG -= iStepsBetweenStartGColorAndEndGColor;
            } else {
                iG = iGEnd;
            }
        }

        if (iBStart <= iBEnd) {
            if ((iB + iStepsBetweenStartBColorAndEndBColor) < iBEnd) {
                iB += iStepsBetweenStartBColorAndEndBColor;
            } else {
                iB = iBEnd;
            }
        } else {
            if ((iB - iStepsBetweenStartBColorAndEndBColor) > iBEnd) {
                iB -= iStepsBetweenStartBColorAndEndBColor;
            } else {
                iB = iBEnd;
            }
        }

    }

    /**
     * Draws a vertical gradient, one horizontal line per row, from the start color at the top
     * toward the end color; the direction depends only on those fields, so the FROMWHITE style
     * shares this handler. iR/iG/iB are reset to the start color first, so each call begins fresh.
     */
    public static void ZA_UI_Api_Paint_Any_Background_Style_ToWhite_Handler(int iXstart, int iYstart, int iWidth, int iHeight, boolean bRounded) {

        g = proshObject.g;   

        iR = iRStart;
        iG = iGStart;
        iB = iBStart;
        
        ZA_UI_Api_Paint_Any_StyleCalculateSteps(iHeight, false);
        // The right edge is inclusive (the last pixel column), while the vertical end is
        // exclusive.
        int iXEndPoint = iXstart + iWidth - 1;
        int iYEndPoint = iYstart + iHeight;
        
        // With rounded borders, redraws the top and bottom edges in the current color
        if (bRounded) {
        // The lines stop one pixel short at each end, leaving the corners open. The loop range
        // then shrinks by one row at top and bottom so the gradient does not paint over these
        // edges.
        g.drawLine(iXstart + 1, iYstart, iXEndPoint - 1, iYstart);
        g.drawLine(iXstart + 1, iYEndPoint - 1, iXEndPoint - 1, iYEndPoint - 1);
        iYEndPoint--;
        iYstart++;
        }

        for (int i = iYstart; i < iYEndPoint; i++) {

            // The color is set before stepping, so the first row gets exactly the start color and
            // each later row is one step further on.
            g.setColor(iR, iG, iB);
            ZA_UI_Api_Int_Paint_Any_Background_Style_Stepper();
            g.drawLine(iXstart , i, iXEndPoint , i);

        }

    }

    // Gradient from the end color at the edges to the start color at the middle.
    public static void ZA_UI_Api_Paint_Any_Background_Style_Centered_Handler(int iXstart, int iYstart, int iWidth, int iHeight, boolean bRounded) {

        // temp values
        int iRStartOrig = iRStart;
        // Keeps the caller's colors so they can be put back after the top half, which is painted
        // with start and end swapped.
        int iGStartOrig = iGStart;
        int iBStartOrig = iBStart;
        int iREndOrig = iREnd;
        int iGEndOrig = iGEnd;
        int iBEndOrig = iBEnd;

        g = proshObject.g;

        // Swapping makes the top half run from the end color at the top edge toward the start
        // color at the middle.
        iRStart = iREnd;
        iGStart = iGEnd;
        iBStart = iBEnd;
        iREnd = iRStartOrig;
        iGEnd = iGStartOrig;
        iBEnd = iBStartOrig;

        iR = iRStart;
        iG = iGStart;
        iB = iBStart;

        // Steps are computed once over half the height. Their size fits both halves because only
        // the absolute distance is used, and after the restore the stepper's start-versus-end test
        // reverses the direction.
        ZA_UI_Api_Paint_Any_StyleCalculateSteps(iHeight, true);

        // The top half covers height/2 rows, so an odd height gives the extra row to the bottom:
        // height 11 paints 5 rows on top and 6 below.
        for (int i = iYstart; i < (iYstart + (iHeight / 2)); i++) {

            g.setColor(iR, iG, iB);
            ZA_UI_Api_Int_Paint_Any_Background_Style_Stepper();
            g.drawLine(iXstart, i, iXstart + iWidth - 1, i);

        }

        // restore the config   
        iRStart = iRStartOrig;
        // The restore leaves the shared style as the caller set it, both for the bottom half and
        // for later paints.
        iGStart = iGStartOrig;
        iBStart = iBStartOrig;
        iREnd = iREndOrig;
        iGEnd = iGEndOrig;
        iBEnd = iBEndOrig;

        iR = iRStart;
        iG = iGStart;
        iB = iBStart;

        for (int i = (iYstart + (iHeight / 2)); i < (iYstart + iHeight); i++) {

            g.setColor(iR, iG, iB);
            ZA_UI_Api_Int_Paint_Any_Background_Style_Stepper();
            g.drawLine(iXstart, i, iXstart + iWidth - 1, i);

        }

    }

    /**
     * Draws iBorderThickness nested outlines in the border color, each inset one more pixel on
     * every side. Graphics.drawRect covers width + 1 pixels, hence the minus 1. Example: x 10,
     * width 20, thickness 2 outlines columns 10 to 29, then 11 to 28. A thickness of 0 draws
     * nothing.
     */
    public static void ZA_UI_Api_Paint_Any_Border(int iXstart, int iYstart, int iWidth, int iHeight, boolean bRounded) {

        g = proshObject.g;
        
        if ( (iBorderR > -1) && (iBorderThickness > -1) ) {
            g.setColor(iBorderR, iBorderG, iBorderB);
            for (int i = 0 ; i < iBorderThickness ; i++) {
                if (!bRounded) {
                    g.drawRect(iXstart + i + 0 , iYstart + i + 0, + iWidth - 1 - i*2, + iHeight - 1 - i*2 );
                } else {
                    g.drawRoundRect(iXstart + i + 0, iYstart + i + 0, + iWidth - 1 - i*2, + iHeight - 1 - i*2, 5, 5);
                }
            }
        }

    }

    /**
     * Setting the start color first gives the plain style its fill color and the rounded gradient
     * its edge-line color; the gradient handlers then set their own row colors.
     */
    public static void ZA_UI_Api_Paint_Any_Block(int iXstart, int iYstart, int iWidth, int iHeight, boolean bRounded) {

        g = proshObject.g;
        
        g.setColor(iRStart, iGStart, iBStart);

        switch (iPaintStyle) {

            case K_ZA_UI_ATTR_FORM_STYLE_PLAIN_INT:
                ZA_UI_Api_Paint_Any_Background_Style_Plain_Handler(iXstart, iYstart, iWidth, iHeight, bRounded);
                break;
            case K_ZA_UI_ATTR_FORM_STYLE_TOWHITE_INT:
                ZA_UI_Api_Paint_Any_Background_Style_ToWhite_Handler(iXstart, iYstart, iWidth, iHeight, bRounded);
                break;
            case K_ZA_UI_ATTR_FORM_STYLE_FROMWHITE_INT:
                // Uses the same handler as TOWHITE.
                ZA_UI_Api_Paint_Any_Background_Style_ToWhite_Handler(iXstart, iYstart, iWidth, iHeight, bRounded);
                break;
            case K_ZA_UI_ATTR_FORM_STYLE_CENTERED_INT:
                ZA_UI_Api_Paint_Any_Background_Style_Centered_Handler(iXstart, iYstart, iWidth, iHeight, bRounded);
                break;

        }

    }

    /**
     * For a form element, actions 1 and 2 both store a_iStepXStart in all three channels, giving
     * the grey that VFXtimerDoOnEachEventRepaint fills the screen with. The element kind is read
     * from the definition array at a_IdxStartOfAttrs, and other kinds leave the shared color
     * unchanged.
     */
    public static void VFXtimerDoOnEachEvent(int a_ivectElementDefinition[], int a_IdxStartOfAttrs, int iVFXAction, int a_iMoment, int a_iStepXStart, int a_iStepYStart, int a_iStepXJumps, int a_iStepYJumps, int a_iStepXEnd, int a_iStepYEnd) {

        if (a_ivectElementDefinition[a_IdxStartOfAttrs] == ProsciuttoForm.K_ZA_UI_FORM_INT) {
            if (iVFXAction == 2) {
                iR = a_iStepXStart;
                iG = a_iStepXStart;
                iB = a_iStepXStart;
            } else if (iVFXAction == 1) {
                iR = a_iStepXStart;
                iG = a_iStepXStart;
                iB = a_iStepXStart;
            }

        } else if ((a_ivectElementDefinition[a_IdxStartOfAttrs] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) || ((a_ivectElementDefinition[a_IdxStartOfAttrs] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT))) {
            if (iVFXAction == 2) {
            } else if (iVFXAction == 1) {
            } else if (iVFXAction == 3) {
            }

        }

    }


    /**
     * Repaints one effect tick. For a form, actions 1 and 2 fill the whole screen with iR/iG/iB.
     * For buttons and templates, a_iStepXStart is used directly as a grey level, filling the
     * element bounds held by proshObject for action 2 and the whole screen for action 1. Action 3
     * paints the element's image array at the step coordinates.
     */
    public static void VFXtimerDoOnEachEventRepaint(int a_ivectElementDefinition[], int a_IdxStartOfAttrs, int iVFXAction, int a_iMoment, int a_iStepXStart, int a_iStepYStart, int a_iStepXJumps, int a_iStepYJumps, int a_iStepXEnd, int a_iStepYEnd) {

        g = proshObject.g;
        
        if (a_ivectElementDefinition[a_IdxStartOfAttrs] == ProsciuttoForm.K_ZA_UI_FORM_INT) {

            if (iVFXAction == 2) {
                
                // This shade is whatever VFXtimerDoOnEachEvent last stored, so that method has to
                // run first for a new shade to show.
                g.setColor(iR, iG, iB);

                ZA_UI_Api_Paint_Any_Background_Style_Plain_Handler( 0 , 0, proshObject.iScreenWidth, proshObject.iScreenHeight, false);

            } else if (iVFXAction == 1) {
                
                g.setColor(iR, iG, iB);

                ZA_UI_Api_Paint_Any_Background_Style_Plain_Handler( 0 , 0, proshObject.iScreenWidth, proshObject.iScreenHeight, false);

            }

        } else if ((a_ivectElementDefinition[a_IdxStartOfAttrs] == ProsciuttoButton.K_ZA_UI_BUTTON_INT) || ((a_ivectElementDefinition[a_IdxStartOfAttrs] == ProsciuttoTemplate.K_ZA_UI_TEMPLATE_INT))) {

            if (iVFXAction == 2) {
                
                // setColor
                g.setColor(a_iStepXStart, a_iStepXStart, a_iStepXStart);

                // a_iStepXStart has to lie between 0 and 255, since the setColor call above uses
                // it for all three channels.
                ZA_UI_Api_Paint_Any_Background_Style_Plain_Handler(proshObject.iElementXStart, proshObject.iElementYStart, proshObject.iElementWidth, proshObject.iElementHeight, false);

            } else if (iVFXAction == 1) {

                // setColor
                g.setColor(a_iStepXStart, a_iStepXStart, a_iStepXStart);

                ZA_UI_Api_Paint_Any_Background_Style_Plain_Handler(0, 0, proshObject.iScreenWidth, proshObject.iScreenHeight, false);

            } else if (iVFXAction == 3) {

                // Offset 21 of the element definition holds the image array reference; a negative
                // value means none.
                if ( (a_ivectElementDefinition[a_IdxStartOfAttrs + 21] > -1) ) { // If it does have a imagearray to paint.
                    int iFocusedImgIdx = -1;
                    // The reference is translated to an index through the image array object, then
                    // painted at the step coordinates with the current element's width and height.
                    iFocusedImgIdx = proshObject.proshImageArray.ZA_UI_Api_GetImageArrayIndex(a_ivectElementDefinition[a_IdxStartOfAttrs + 21]);
                    proshObject.proshImageArray.ZA_UI_Api_Paint_Any_ImageArray_Handler(null, iFocusedImgIdx, a_iStepXStart, a_iStepYStart, proshObject.iElementWidth, proshObject.iElementHeight);
                }

            }

        }

    }

}
