/*
 * Splits strings on a separator into Vectors and replaces substrings. It uses static vectors,
 * which stay null until StringDefs_Init creates them and must exist before any split.
 */
package com.velrovel.zamae;

import java.util.Vector;

public final class StringDefs {

    public static Vector nodes;
    public static Vector vectAttrs;


    public static void StringDefs_Init(){
        nodes = new Vector();
        vectAttrs = new Vector();
    }
    public static void reinitialiseSelf(){
        reinitialiseVectors(StringDefs.nodes);
        reinitialiseVectors(StringDefs.vectAttrs);
    }

    /**
     * Splits into the shared vectAttrs.
     */
    public static void split(String original, String separator) {
        split(StringDefs.vectAttrs,original,separator);
    }
    /**
     * Empty pieces are dropped, so consecutive separators shift the later fields: splitting
     * 903&.5&.&.1 on &. gives 903, 5, 1.
     */
    public static void split(Vector vectResult,String original, String separator) {
        StringDefs.reinitialiseVectors(StringDefs.nodes);
        StringDefs.reinitialiseVectors(vectResult);

        int index = original.indexOf(separator);
        while(index >= 0) {
            if (original.substring(0, index).length()>0){
                StringDefs.nodes.addElement(original.substring(0, index));
            }
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        if (original.length()>0){
            StringDefs.nodes.addElement(original);
        }

        for(int i=0;i<StringDefs.nodes.size();i++){
            if(vectResult.size()-1>i)
                vectResult.setElementAt(StringDefs.nodes.elementAt(i),i);
            else
                vectResult.addElement(StringDefs.nodes.elementAt(i));
        }
    }

    public static void reinitialiseVectors(Vector vectToReinit){
        vectToReinit.removeAllElements();
    }


    /**
     * Replaces every occurrence from left to right and never rescans inserted text: replacing &.
     * with | in a&.b&. gives a|b|.
     */
    public static String replaceAll(String text, String searchString, String replacementString) {
        StringBuffer sBuffer = new StringBuffer();
        int pos = 0;
        while ((pos = text.indexOf(searchString)) != -1) {
            sBuffer.append(text.substring(0, pos) + replacementString);
            text = text.substring(pos + searchString.length());
        }
        sBuffer.append(text);
        return sBuffer.toString();
    }

}
