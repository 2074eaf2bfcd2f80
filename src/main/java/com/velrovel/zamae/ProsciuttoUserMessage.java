/*
 * Keeps a table of user message rows, each tying an element type and element UID to a message
 * index, and answers which message to show for a given element. Rows are added by calling
 * createUserMessageDefinition, addElementDefinition and endUIUserMessageDefinition in that order,
 * and a freed row below the fill mark is reused. The lookup caches the last element it matched
 * together with its message, and returns the cached message when nothing new matches.
 */
package com.velrovel.zamae;

public final class ProsciuttoUserMessage{

    public static final String K_ZA_UI_USERMESSAGE = "920";
    public static final int K_ZA_UI_USERMESSAGE_INT = 920;

    public static final int K_ZA_UI_ATTR_USERMESSAGE_QTY = 4;

    public static final int K_ZA_UI_ATTR_USERMESSAGE_ITEM_TYPE_IDX = 0;

    public static final int K_ZA_UI_ATTR_USERMESSAGE_UID_IDX = 1;

    public static final int K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_TYPE_IDX = 2;

    public static final int K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_UID_IDX = 3;

    public static final int K_ZA_UI_ATTR_USERMESSAGE_MESSAGE_IDX = 4;

    private za_UI_api proshObject;
    /**
     * A row whose column 0 holds -1 counts as free; unused rows must start that way for
     * getEmptySlot to find them.
     */
    protected int[][]ivectUserMessageDefs;
    protected int [] ivectActualUserMessageDefItems;   
    protected int iLastUserMessageDefIdx=0;
    protected int iLastUserMessageDefAttrsIdx=0;
    /**
     * Set when the current definition went into a freed row, so ending it does not advance
     * iLastUserMessageDefIdx.
     */
    protected boolean bUsedEmptyUserMessageSlot=false;
    protected int iUserMessageEmptySlot=-1;
    protected int iQtyActualUserMessageQty=0;
    /**
     * Last matched element and its message, kept across lookups. The message starts at -1, which
     * the lookup returns until a row matches.
     */
    protected int iMessageBeingShownIndex=-1;
    protected int iElementTypeForMessageBeingShown=-1;
    protected int iElementUIDForMessageBeingShown=-1;
    private String strElemAttrArray;

    public ProsciuttoUserMessage(za_UI_api a_proshObject){
        proshObject = a_proshObject;
    }

    /**
     * Arguments are joined unchanged with the separator &., so a null argument becomes the text
     * null.
     */
    public void createUserMessageDefinition(String a_iusermessagedef_uid,
                                            String a_iusermessagedef_elemtype,
                                            String a_iusermessagedef_elemID,
                                            String a_iusermessagedef_message){
        this.strElemAttrArray=new String();       
        this.strElemAttrArray=K_ZA_UI_USERMESSAGE+"&."+
            a_iusermessagedef_uid+"&."+
            a_iusermessagedef_elemtype+"&."+
            a_iusermessagedef_elemID+"&."+
            a_iusermessagedef_message+"&."; 
        TemporalView.reset();
        TemporalView.a_strFormattedAttrStringArray = this.strElemAttrArray;
        TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
    }

    public void startUIUserMessageDefinition(){}

    public void endUIUserMessageDefinition(){
        if(!this.bUsedEmptyUserMessageSlot){
            this.iLastUserMessageDefIdx++; 
        }
        // Counted for reused rows too.
        this.iQtyActualUserMessageQty++;    
        this.iLastUserMessageDefAttrsIdx=0;       
    }

    /**
     * Takes the first free row. With rows 0 to 2 filled, iLastUserMessageDefIdx at 3 and row 1
     * freed, slot 1 is reused. With no free row below 3, slot 3 is used and
     * endUIUserMessageDefinition moves the mark to 4. If no row is free at all, the previous slot
     * choice is kept.
     */
    private void getEmptySlot(){
        for(int i=0;i<this.ivectUserMessageDefs.length;i++){
            if(this.ivectUserMessageDefs[i][0]==-1){
                if(i<this.iLastUserMessageDefIdx){
                    this.bUsedEmptyUserMessageSlot=true;
                    this.iUserMessageEmptySlot=i;
                }else{
                    this.bUsedEmptyUserMessageSlot=false;
                    this.iUserMessageEmptySlot=this.iLastUserMessageDefIdx;
                }
                break;
            }
        }
    }

    public void addElementDefinition(){
        this.getEmptySlot();
        this.iLastUserMessageDefAttrsIdx += TemporalView.arraycopy(this.ivectUserMessageDefs[this.iUserMessageEmptySlot],
                                                                       this.iLastUserMessageDefAttrsIdx);
        TemporalView.reset();
    }

    /**
     * The cached message is returned at once for the cached element, or for type 0 whatever the
     * UID.
     */
    public int ZA_UI_Api_GetUserMessageForThisElement(int iElementType, int iElementID){
        int iFormID=0;

        if((iElementType==iElementTypeForMessageBeingShown&&iElementID==iElementUIDForMessageBeingShown)||
                iElementType==0)
            return this.iMessageBeingShownIndex;
        // the search stops at the first free slot
        for(int i=0;i<this.ivectUserMessageDefs.length&&i<this.iLastUserMessageDefIdx&&this.ivectUserMessageDefs[i][0]!=-1;i++){
            // Rows are checked in order and the first match wins: either an exact type and UID, or
            // the type with UID -1, which stands for any element of that type. Both cases cache
            // the asked-for element, so the next call for it returns without searching.
            if(this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_TYPE_IDX]==iElementType&&
                    this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_UID_IDX]==iElementID){
                this.iMessageBeingShownIndex=this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_MESSAGE_IDX];
                this.iElementUIDForMessageBeingShown=iElementID;
                this.iElementTypeForMessageBeingShown=iElementType;
                break;
            }else if(this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_TYPE_IDX]==iElementType&&
                    this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_UID_IDX]==-1){
                this.iMessageBeingShownIndex=this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_MESSAGE_IDX];
                this.iElementUIDForMessageBeingShown=iElementID;
                this.iElementTypeForMessageBeingShown=iElementType;
                break;
            }else if(this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_TYPE_IDX]==this.iElementTypeForMessageBeingShown&&iElementTypeForMessageBeingShown==ProsciuttoForm.K_ZA_UI_FORM_INT&&iElementType==ProsciuttoButton.K_ZA_UI_BUTTON_INT){
                iFormID=iElementID/1000;
                iFormID*=1000;
                if(this.ivectUserMessageDefs[i][K_ZA_UI_ATTR_USERMESSAGE_ELEMENT_UID_IDX]==iFormID){
                    break;
                }
            }
        }
        // With no match, the message from the previous lookup is returned.
        return this.iMessageBeingShownIndex;
    }
}
