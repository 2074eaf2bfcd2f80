package com.velrovel.zamae;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static message inbox for ZA/ME UI objects. Each message occupies 10 consecutive
 * int slots in the inbox attribute array.
 */
public final class ObjectMessenger{
    /******************************************************************************************
     * 
     *  CONSTANTS for ZA/ME UI artifacts.
     * 
     ******************************************************************************************/
    /** 
     * Maximum messageinbox artifacts defined per message box.
     */
    public static final int K_ZA_UI_MAX_MESSAGEINBOX_QTY = 2;
    /** messageinbox identifier STRING
    */
    public static final String K_ZA_UI_MESSAGEINBOX_ARRAY = "908";
    /** messageinbox identifier INTEGER
     */
    public static final int K_ZA_UI_MESSAGEINBOX_ARRAY_INT = 908;
    /** 
     * Deletion mark for all attributes inside an ZA_UI 'messageinbox' attribute array.
     */
    public static final int K_ZA_UI_MESSAGEINBOX_DELETEMARK_INT = 999;
    /** 
     * Qty of available string attributes inside an ZA_UI 'messageinbox' attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_ARRAY_QTY = 9;

    
    /**
     * Message types. Only ACTION (2) is forwarded by processMessage. The String and int forms hold
     * the same values, for the string and int builders respectively.
     */
    public final static String K_ZA_UI_ATTR_MESSAGE_TYPE_INFO               = "1";       
    public final static String K_ZA_UI_ATTR_MESSAGE_TYPE_ACTION             = "2"; 
    public final static int    K_ZA_UI_ATTR_MESSAGE_TYPE_INFO_INT            = 1;       
    public final static int    K_ZA_UI_ATTR_MESSAGE_TYPE_ACTION_INT          = 2; 
    
    /**
     * Modifiers. DISCARD messages are removed after they are processed on an event. KEEP messages
     * stay in the inbox.
     */
    public final static String K_ZA_UI_ATTR_MESSAGE_MOD_DISCARD             = "1";       
    public final static String K_ZA_UI_ATTR_MESSAGE_MOD_KEEP                = "2"; 
    public final static int    K_ZA_UI_ATTR_MESSAGE_MOD_DISCARD_INT          = 1;       
    public final static int    K_ZA_UI_ATTR_MESSAGE_MOD_KEEP_INT             = 2; 
    
    /** 
     * messageinbox's message event -> onShow() is being processed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONSHOW                = "0";
    /** 
     * messageinbox's message event -> onHide() is being processed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONHIDE                = "1";
    /** 
     * messageinbox's message event -> onFocus() is being processed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONFOCUS               = "2";
    /** 
     * messageinbox's message event -> offFocus() is being processed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_OFFFOCUS              = "4";
    /** 
     * messageinbox's message event -> up key pressed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_UP              = "8";
    /** 
     * messageinbox's message event -> down key pressed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_DOWN            = "16";
    /** 
     * messageinbox's message event -> left key pressed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_LEFT            = "32";
    /** 
     * messageinbox's message event -> Right key pressed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_RIGHT           = "64";
    /** 
     * messageinbox's message event -> fire key pressed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_FIRE            = "128";
    /** 
     * messageinbox's message event -> each repaint request processed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONEACH_REPAINT        = "256";
    /** 
     * messageinbox's message event -> ONAPP_EXIT() is being processed on an object.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONAPP_EXIT            = "512";
    /** 
     * messageinbox's message event -> coming from form after form exit.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ONSHOW_COMING_FROM_FORM = "1024";
    /** 
     * messageinbox's message event -> application is asking for the object to be deleted.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ON_ASKING_FOR_DELETION = "2048";
    
    /** 
     * messageinbox's message event -> process this message immediately.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_PROCESS_IMMEDIATELY = "4096";

    /** 
     * messageinbox's event when resetting entire ZA/ME object tree -> ON_RESET_APP.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ON_RESET_APP           = "8192";
    
    /** 
     * messageinbox's event when first time ZA/ME application is loaded -> ON_APP_START.
     */
    public static final String K_ZA_UI_ATTR_MESSAGE_EVENT_ON_APP_START              = "16384";
    
    /**
     * Event codes are powers of two except ONSHOW (0). Searches compare events for equality, so a
     * message matches only a filter with exactly its stored value.
     */
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONSHOW_INT                   = 0;       
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONHIDE_INT                   = 1; 
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONFOCUS_INT                  = 2;       
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_OFFFOCUS_INT                 = 4; 
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_UP_INT                 = 8;       
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_DOWN_INT               = 16; 
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_LEFT_INT               = 32;       
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_RIGHT_INT              = 64; 
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONKEY_FIRE_INT               = 128; 
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONEACH_REPAINT_INT           = 256; 
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONAPP_EXIT_INT               = 512;
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ONSHOW_COMING_FROM_FORM_INT  = 1024;
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ON_ASKING_FOR_DELETION_INT   = 2048;
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_PROCESS_IMMEDIATELY_INT      = 4096;
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ON_RESET_APP_INT             = 8192;
    public final static int K_ZA_UI_ATTR_MESSAGE_EVENT_ON_APP_START_INT             = 16384;
    
    
    /** 
     * messageinbox's message attribute index -> Message type Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX         = 0;
    /** 
     * messageinbox's message attribute index -> Message UID Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_UID_IDX          = 1;
    /** 
     * messageinbox's message attribute index -> Message Destination UID Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX   = 2;
    /** 
     * messageinbox's message attribute index -> Message Destination Type Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX = 3;
    /** 
     * messageinbox's message attribute index -> Message ORIGIN UID Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX        = 4;
    /** 
     * messageinbox's message attribute index -> Message origin Type Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX       = 5;
    /** 
     * messageinbox's message attribute index -> Message EVENT Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX             = 6;
    /** 
     * messageinbox's message attribute index -> Message MESSAGE Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX           = 7;
    /** 
     * messageinbox's message attribute index -> Message TYPE Index in attribute array. 
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX          = 8;
    /** 
     * messageinbox's message attribute index -> Message MESSAGE MODIFIERS Index in attribute array.
     */
    public static final int K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX     = 9;
    
    
    
    /******************************************************************************************
     * 
     *  End of definition of CONSTANTS for ZA/ME UI artifacts.
     * 
     ******************************************************************************************/
    /**
     * Various messageinboxes (array) available.
     */
    private static int[][] ivectMessageInbox; 


    
    /** 
     * Positions of the empty message inbox slots found while rearranging.
     */
    private static int[] ivectEmptyMessageInboxSlots; 
    
    /** 
     * Message strings referenced by the inbox's MESSAGE attribute.
     */
    private static StringBuffer[] iallMsgStrings; 
    
    /** 
     * points to next free position in Msg string array
     */
    private static int iLastMsgStringIdx = 0;

    
    
    
    /** 
     * points to next free position in messageinbox attribute array
     */
    private static int iLastMessageInboxAttrsIdx = 0;
    /** 
     * This variable handle the automatic update of messageinbox UID's
     */
    private static int iLastMsgUID = 1000;
    
    
    /** 
     * number of empty slots recorded in ivectEmptyMessageInboxSlots
     */
    private static int iLastEmptyMessageInboxSlotIdx = 0;
    
    /**
     * Set by allocate. Inbox capacity is twice this value in messages.
     */
    private static int iMaxMessagesPerInbox = 0;
    
    /**
     * Hashtable that holds message listeners (Vector) keyed by action code.<br>
     */
    private static Hashtable   msgListeners;
    
    /** 
     * No initialisations are done thru constructor.
     */
    public ObjectMessenger(){

    }
    
    /**
     * Must run before any other method, since all of them index the arrays created here. Calling
     * it again replaces all storage.
     */
    public static void allocate(int a_iMaxMessagesPerMsgInbox){
        int i_iIdx = 0;
        iMaxMessagesPerInbox = a_iMaxMessagesPerMsgInbox;
        // 10 ints per message for 2 * the given count, e.g. 5 gives 100 ints, which is 10
        // messages.
        ivectMessageInbox = new int[1][10*a_iMaxMessagesPerMsgInbox*2];
        // One entry per slot, so compaction can record every slot as a hole.
        ivectEmptyMessageInboxSlots = new int[a_iMaxMessagesPerMsgInbox*2];
        
        
        // One string per slot.
        iallMsgStrings = new StringBuffer[a_iMaxMessagesPerMsgInbox*2];
        
        TemporalView.allocate(10);

        for(i_iIdx = 0; i_iIdx < ivectEmptyMessageInboxSlots.length ; i_iIdx++){
                ivectEmptyMessageInboxSlots[i_iIdx] =  -1;
        }
        // A type of -1 in every slot marks it empty.
        for(i_iIdx = 0; i_iIdx < ivectMessageInbox[0].length ; i_iIdx++){
                ivectMessageInbox[0][i_iIdx] =  -1;
        }
        
        // Clears the string array and sets its counter back to 0.
        reinitialiseMsgInboxStrings();
        // The arrays replaced by a repeated call are no longer referenced, and this asks for them
        // to be collected.
        System.gc();
        reset();        
    }    
    
    
    /** 
     * Full reset of messageinbox -> it just cleans messageinbox 
     * attribute array back to default reset states (-1 / null)
     */
    public static void reset(){
        // Clears only live or marked slots, then brings the append positions back to the start.
        int iAttrToProcess = 0;
        for( iAttrToProcess = 0; iAttrToProcess <  ivectMessageInbox[0].length; 
             iAttrToProcess += 10 ){
                removeMessageFromInboxByIndex(iAttrToProcess);
        }        
        // The emptied inbox is appended to from its start again.
        iLastMessageInboxAttrsIdx = 0;
        iLastMsgStringIdx = 0;
    }



    /** 
     * This method resets the Message string array to default state.
     */
    private static void reinitialiseMsgInboxStrings(){

        iLastMsgStringIdx = 0;
        for(int i_iIdx = 0; i_iIdx < iallMsgStrings.length ; i_iIdx++){
            iallMsgStrings[i_iIdx] = null;
        }            
    }    
    
    
    /** 
     * This method adds ObjectMessenger_callbacks objects to be notified of actions when they
     * occur.
     * 
     * @param a_iMessageType : Integer Message type that listener specified is looking after.
     * @param a_listener : ObjectMessenger_callbacks Object to be added to listeners.
     *
     */ 
    public static void addMessageListener (int a_iMessageType, ObjectMessenger_callbacks
                                        a_listener)
    {

        // Created on first registration. Removal before that returns at once.
        if(msgListeners == null)
        {
            msgListeners = new Hashtable();
        }
        addMessageListener (a_iMessageType, a_listener, msgListeners);
        
    }


    /**
     * This method adds given ObjectMessenger_callbacks objects to be notified of actions when they
     * occur.
     * 
     * @param a_iMessageType : Integer Message type that listener specified is looking after.
     * @param a_listener: given ObjectMessenger_callbacks object to be notified.
     * @param a_hashtIn : Hashtable to associate the callback when the message arises.
     * 
     */ 
    private static void addMessageListener (int a_iMessageType, ObjectMessenger_callbacks
                                            a_listener, Hashtable a_hashtIn) {
        
        if(a_hashtIn == null)
        {
            a_hashtIn = new Hashtable();
        }
        // Listeners are keyed by the action code as an Integer, the same key sendMessage looks up.
        Integer integerCode = new Integer(a_iMessageType);

        Vector vec = (Vector)a_hashtIn.get(integerCode);

        if( vec == null)
        {
          vec = new Vector();
          vec.addElement(a_listener);
          a_hashtIn.put(integerCode, vec);
          vec = null;
         }
        else
        {
          // Registering the same listener twice for one code has no extra effect.
          if(vec.contains(a_listener)==false)
          {
            vec.addElement(a_listener);
          }
        }
        
    }

    /**
     * This method removes ObjectMessenger_callbacks objects from being notified of actions 
     * when they occur.
     * 
     * @param a_iMessageType : Integer Message type the listener was registered for.
     * @param a_listener: ObjectMessenger_callbacks object to be removed.
     *
     */ 
    public static void removeMessageListener (int a_iMessageType, ObjectMessenger_callbacks
                                              a_listener) {
        
        if(msgListeners == null)
        {
            return;
        }
        
        removeMessageListener (a_iMessageType, a_listener, msgListeners);
    

    }
    
    /**
     * This method removes ObjectMessenger_callbacks objects from being notified of actions when they
     * occur in the specified hashtable.
     * 
     * @param a_iMessageType
     * @param a_listener: ObjectMessenger_callbacks object to be removed from listeners.
     * @param a_hashtIn : Hashtable to asociate the message removal.
     * 
     */ 
    private static void removeMessageListener (int a_iMessageType, ObjectMessenger_callbacks
                                               a_listener, Hashtable a_hashtIn) {
        
                
        if( a_hashtIn == null)
        {
            return;
        }
        
        Integer integerCode = new Integer(a_iMessageType);

        Vector vec = (Vector)a_hashtIn.get(integerCode);

        if( vec == null)
        {
            return;
         }

        vec.removeElement(a_listener);

        if(vec.size() == 0)
        {
            // An empty list is dropped, so a lookup for that code afterwards returns null.
            a_hashtIn.remove(integerCode);
        }
        
        
        
    }

    /** 
     * Sends given message to all listeners for the specified action.
     *  
     * @param a_hashtIn Hash table holding specified observers.
     * @param i_az: Current action being processed.
     * @param ai_elemtypeto: destination element type.
     * @param ai_elemuidto: destination element UID.
     * @param astr_msg_to: message text.
     * 
     */ 
    private static void sendMessage(Hashtable a_hashtIn, int i_az, int ai_elemtypeto,
                                   int ai_elemuidto, String astr_msg_to) {

    Vector vec;

    if( a_hashtIn != null)
    {
      vec =  (Vector) a_hashtIn.get(new Integer(i_az));
      if(vec != null)
      {
        // Listeners are called in registration order, on the caller's thread.
        for (int iter=0;iter<vec.size();iter++)
        {
          ((ObjectMessenger_callbacks)vec.elementAt(iter)).receiveMessage
           (ai_elemtypeto, ai_elemuidto,
           astr_msg_to);
        }

        vec = null;
      }
    }

  }
  
    
    /** 
     * This method builds a message definition string from given parameters and
     * hands it to TemporalView for parsing.
     * 
     * @param a_msginbox_dest_uid
     * @param a_msginbox_dest_type
     * @param a_msginbox_orig_uid
     * @param a_msginbox_orig_type
     * @param a_msginbox_event
     * @param a_msginbox_message
     * @param a_msginbox_msg_type
     * @param a_msginbox_msg_modifiers
     * 
     */ 
    public static void createMessageDefinition(String a_msginbox_dest_uid, 
                                               String a_msginbox_dest_type, 
                                               String a_msginbox_orig_uid,
                                               String a_msginbox_orig_type, 
                                               String a_msginbox_event,
                                               String a_msginbox_message,
                                               String a_msginbox_msg_type, 
                                               String a_msginbox_msg_modifiers){
        
        StringBuffer strElemAttrArray = new StringBuffer();
        iLastMsgUID ++;
        // Fields are joined with "&." in the order of the index constants 0 to 9, starting with
        // type 908 and the new UID. The UID counter is shared with addMessageToInbox. Starting
        // from 1000, the first message gets 1001.
        strElemAttrArray.append( K_ZA_UI_MESSAGEINBOX_ARRAY + "&." + 
                String.valueOf(iLastMsgUID) + "&." +
              a_msginbox_dest_uid + "&." + 
              a_msginbox_dest_type + "&." + 
              a_msginbox_orig_uid + "&." +
              a_msginbox_orig_type + "&." +
              a_msginbox_event + "&." +
              a_msginbox_message + "&." +
              a_msginbox_msg_type + "&." +
              a_msginbox_msg_modifiers + "&." );
        
        // Clears TemporalView's previous parse before the new definition string is handed over.
        TemporalView.reset();
        TemporalView.a_strFormattedAttrStringArray = strElemAttrArray.toString();
        TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
                        
    }
    

    /** 
     * This method copies the definition parsed by TemporalView into the messageinbox.
     * 
     */ 
    public static void addElementDefinition(){
    
        // Advances the append position by the count TemporalView.arraycopy returns. It must be a
        // multiple of 10, or the 10-int slot stepping used everywhere else loses alignment.
        iLastMessageInboxAttrsIdx += 
            TemporalView.arraycopy(ivectMessageInbox[0], iLastMessageInboxAttrsIdx);
        TemporalView.reset();
    
    }


    /** 
     * called when start parsing definition of a group of message inboxes.
     */
    public static void startMessageInboxDefinition(){
        
    }


    /** 
     * called when we stop/finish parsing definition of a group of message inboxes.
     */
    public static void endMessageInboxDefinition(){
        
    }
    

    /** 
     * This method adds an message item definition to messageinbox storage.
     * Nothing is added when the inbox is full or the message is null.
     * 
     * @param a_msginbox_dest_uid
     * @param a_msginbox_dest_type
     * @param a_msginbox_orig_uid
     * @param a_msginbox_orig_type
     * @param a_msginbox_event
     * @param a_msginbox_message
     * @param a_msginbox_msg_type
     * @param a_msginbox_msg_modifiers
     * 
     */ 
    public static void addMessageToInbox(int a_msginbox_dest_uid , 
                                             int a_msginbox_dest_type , 
                                             int a_msginbox_orig_uid, 
                                             int a_msginbox_orig_type , 
                                             int a_msginbox_event , 
                                             String a_msginbox_message, 
                                             int a_msginbox_msg_type, 
                                             int a_msginbox_msg_modifiers ){
        // The UID advances even when the message is rejected below, so UIDs can skip values.
        iLastMsgUID ++;
        // A full inbox is compacted first, so the holes removals left are used again.
        if( iLastMessageInboxAttrsIdx >= (2*iMaxMessagesPerInbox*10 ) ){
            rearrangeMessageInbox();
        }
        // The bound equals the array length, 2 * iMaxMessagesPerInbox messages. Slots freed by
        // removal are reused after compaction moves the append position back.
        if( iLastMessageInboxAttrsIdx < 
                (2*iMaxMessagesPerInbox*10 ) &&
                a_msginbox_message != null ){
                
            // Type 908 makes the slot live. Every search and read accessor ignores slots without
            // it.
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] = 
                  ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT;
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_UID_IDX] = 
                  iLastMsgUID;
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX] = 
                  a_msginbox_dest_uid;
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX] = 
                  a_msginbox_dest_type;
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX] = 
                  a_msginbox_orig_uid;
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX] = 
                  a_msginbox_orig_type;
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX] = 
                  a_msginbox_event;
                 
            // Special care for message string storage.
            if( a_msginbox_message.trim().length() > 0 ){
                
                // Update string array state ONLY when adding a message with a string attached.
                iallMsgStrings[iLastMsgStringIdx] = new StringBuffer(a_msginbox_message);
                ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                                 ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] = iLastMsgStringIdx;
                // The string counter advances only when a string was stored, so it can lag behind
                // the message count.
                iLastMsgStringIdx++;
            }else{
                // A blank or whitespace-only text stores no string, so the message never matches a
                // text filter and processMessage does not forward it.
                ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] = -1;
            }             
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX] = 
                  a_msginbox_msg_type;
            
            ivectMessageInbox[0][iLastMessageInboxAttrsIdx + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] = 
                  a_msginbox_msg_modifiers;
                        
            // Advances by one slot of 10 ints.
            iLastMessageInboxAttrsIdx += 10;
        }
    }
    
    
    /** 
     * This method removes an message item definition from messageinbox using given 
     * a_msginbox_msg_uid as UID for the message.
     * 
     * @param a_msginbox_msg_uid : Message to search in message inbox list
     * 
     */
    public static void removeMessageFromInbox(int a_msginbox_msg_uid){
        int iMsgIndex = -1;
        
        // Obtain position of specified Message in messageinbox array.
        iMsgIndex = getMessageIndexFromInboxByMsgUID(a_msginbox_msg_uid);
        
        if( iMsgIndex > -1 ){
            removeMessageFromInboxByIndex(iMsgIndex);
        }
    }
    
    
    
    /** 
     * This method removes ALL an message item definitions from messageinbox 
     * that are marked for deletion.
     * 
     */
    public static void removeMessagesMarkedForDeletionFromInbox(){
        int iMarkedMsgIdx = 0;
        int i = 0;
        
        // Each pass rescans from offset 0 and removes the first marked slot. Removal turns its
        // type to -1, so it is not found again. The loop ends after a full pass finds none.
        while(iMarkedMsgIdx > -1){
            // Reset index.
            iMarkedMsgIdx = -1;
            
            // Look thru message inbox until first marked for deletion message index 
            // is found.
            for( i = 0; i < ivectMessageInbox[0].length; 
                    i+= 10 ){
                if( ivectMessageInbox[0][i + 
                                         ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
                      ObjectMessenger.K_ZA_UI_MESSAGEINBOX_DELETEMARK_INT ){
                    iMarkedMsgIdx = i;
                    break;
                }
            }
            
            // If we found a valid Msg Index, then remove it from Message inbox by index method.
            if( iMarkedMsgIdx > -1 ){
                // No compaction happens here, so the removed slots stay as holes until
                // rearrangeMessageInbox runs.
                removeMessageFromInboxByIndex(iMarkedMsgIdx);
            }
            
        
            
        }
        
        
    }
    
    
    /** 
     * This method removes ALL message item definitions from messageinbox 
     * whose message text starts with the argument and that are marked as Discard.
     * 
     * @param a_strMsgType: Message text prefix to search on in message inbox list
     * 
     */
    public static void removeAllMessagesWithThisType(String a_strMsgType){
        int iMsgIndex = 0;
        
        // A null argument matches every message text, so every DISCARD message goes.
        while(iMsgIndex > -1){
            
            // Obtain position of specified Message in messageinbox array.
            iMsgIndex = getMessageIndexFromInboxWhere(-1, -1, -1, -1, -1, a_strMsgType, -1, -1, iMsgIndex, false, false);
            
            if(iMsgIndex > -1){
                // Only DISCARD messages are removed. Others stay in place and the search moves one
                // slot past them.
                if(ivectMessageInbox[0][iMsgIndex + 
                                                       ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] == 
                            ObjectMessenger.K_ZA_UI_ATTR_MESSAGE_MOD_DISCARD_INT){
                    // The search restarts at the same offset because the removed slot now reads as
                    // empty.
                    removeMessageFromInboxByIndex(iMsgIndex);
                }else{
                    iMsgIndex += 10;
                }
            }
        }
        
    }    
    
    
    /** 
     * This method marks an message item for deletion. 
     * message deletion should be done later when appropiate.
     * 
     * @param a_msginbox_msg_index : Message index to remove from message list
     * 
     */
    public static void markMessageForDeletion(int a_msginbox_msg_index){
        
        // Check if there is a valid message index on old index variable.
        if( a_msginbox_msg_index > -1 ){
            // Only live slots are marked. A marked slot is skipped by every search, which requires
            // type 908, but keeps its data until removeMessagesMarkedForDeletionFromInbox clears
            // it.
            if( ivectMessageInbox[0][a_msginbox_msg_index + 
                    ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
                    ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT ){
                ivectMessageInbox[0][a_msginbox_msg_index + 
                        ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] = 
                        ObjectMessenger.K_ZA_UI_MESSAGEINBOX_DELETEMARK_INT;
            }
        }
    }
    
    
    /** 
     * This method restores attribute array to default values depending on attribute type,
     * Actually just 'pointers' are restored so no real memory de-allocation is done.
     * for string arrays, just the string attribute is 'deleted' (pointer released);
     * the MESSAGE attribute index itself is kept.
     * 
     * @param a_msginbox_msg_index : Message index to remove from message list
     * 
     */
    public static void removeMessageFromInboxByIndex(int a_msginbox_msg_index){

        if( a_msginbox_msg_index > -1 ){
            // Both live (908) and marked (999) slots are cleared. Empty slots are left as they
            // are.
            if( ivectMessageInbox[0][a_msginbox_msg_index + 
                    ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
                    ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT ||
                    ivectMessageInbox[0][a_msginbox_msg_index + 
                            ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
                            ObjectMessenger.K_ZA_UI_MESSAGEINBOX_DELETEMARK_INT ){
                
                // A type of -1 is what searches, compaction and the append-position recompute
                // treat as an empty slot.
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] = -1;
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_UID_IDX] = -1;
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX] = -1;
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX] = -1;
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX] = -1;
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX] = -1;
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX] = -1;
                
                // Dereference Message message pointers...
                if(ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] > -1){
                    // Only the string reference is released. The index stays in MESSAGE_IDX
                    // because compaction writes a moved string into the index still held by an
                    // empty slot.
                    iallMsgStrings[ivectMessageInbox[0][a_msginbox_msg_index + 
                            ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]] = null;
                }
                
                
                
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX] = -1;
                ivectMessageInbox[0][a_msginbox_msg_index + 
                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] = -1;
            }
        }
    }
    
    
    /** 
     * This method obtains value of specified attribute in attribute array.
     * 
     * @param a_msginbox_msg_Idx : Message index to look for the value on
     * @param a_msginbox_msg_attridx : Attribute index to take as the value to retrieve
     * 
     * @return an integer containing value of attribute -1 otherwise
     * 
     */
    public static int getMessageAttributeValueByIndex(int a_msginbox_msg_Idx, int a_msginbox_msg_attridx){
        
        int iValueToReturn = -1;
        
        // Returns -1 for a negative offset or a slot that is not live. Stored attributes can also
        // be -1, so -1 does not prove the slot is absent.
        if( a_msginbox_msg_Idx > -1 &&
            ivectMessageInbox[0][a_msginbox_msg_Idx + 
                                 ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
            ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT ){
            
            // The attribute index is expected in 0 to 9, and the offset must be a slot start, a
            // multiple of 10.
            iValueToReturn = ivectMessageInbox[0][a_msginbox_msg_Idx + a_msginbox_msg_attridx];           
        }
        
        return iValueToReturn;
    }

    /** 
     * This method obtains value of specified attribute in attribute array.
     * method looks for that attribute on specified msg uid
     * 
     * @param a_msginbox_msg_uid : Message UID to look for the value on
     * @param a_msginbox_msg_attridx : Attribute index to take as the value to retrieve
     * 
     * @return an integer containing value of attribute -1 otherwise
     * 
     */
    public static int getMessageAttributeValueByMsgUID(int a_msginbox_msg_uid, int a_msginbox_msg_attridx){
        
        int iValueToReturn = -1;
        int iMsgIdx = -1;
        
        // An unknown UID gives offset -1, which the call below turns into -1.
        iMsgIdx = getMessageIndexFromInboxByMsgUID( a_msginbox_msg_uid );

        iValueToReturn = getMessageAttributeValueByIndex(iMsgIdx,a_msginbox_msg_attridx);   
        
        return iValueToReturn;        
        
    }    
    
    /** 
     * This method searches for an message in messageinbox according to given uid.
     * 
     * @param a_msginbox_msg_uid : Message to search in message inbox list
     * 
     * @return Index of found message in messageinbox list or -1 is not found.
     * 
     */
    public static int getMessageIndexFromInboxByMsgUID(int a_msginbox_msg_uid){
        
        int iIdxToReturn = -1;
        int i = 0;
        
        // Scans the whole array, not just up to the append position. Only live slots match.
        for( i = 0; i < ivectMessageInbox[0].length; 
                i+= 10 ){
            if( ivectMessageInbox[0][i + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
                  ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT &&
                ivectMessageInbox[0][i + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_UID_IDX] == 
                  a_msginbox_msg_uid){
                iIdxToReturn = i;
                break;                
            }
        } 
        
        return iIdxToReturn;        
    }
    
    
    /** 
     * This method searches for an message in messageinbox according to given destination uid.
     * Several messages can share a destination uid; only first match is returned.
     * 
     * @param a_msg_destination_uid : Message DESTINATION UID to search in message inbox list
     * 
     * @return Index of found message in message inbox list or -1 is not found.
     * 
     */
    public static int getMessageIndexFromInboxByDestinationUID(int a_msg_destination_uid){
        
        int iIdxToReturn = -1;
        int i = 0;
        
        // Scans the whole array. The first live slot with this destination wins.
        for( i = 0; i < ivectMessageInbox[0].length; 
                i+= 10 ){
            if( ivectMessageInbox[0][i + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
                  ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT &&
                ivectMessageInbox[0][i + 
                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX] == 
                  a_msg_destination_uid){
                iIdxToReturn = i;
                break;                
            }
        } 
        
        return iIdxToReturn;        
    }    
        
    
    /**
     * Moves one slot, 10 ints, in the given direction.
     */
    private static int innerIteratorUpdater(boolean a_bReverse, int a_iIterator){
        
        int iIterator = a_iIterator;
        
        if(a_bReverse)
            iIterator -= 10;
        else
            iIterator += 10;
        
        return iIterator;
        
    }
    
    /** 
     * This method searches for an message in messageinbox according to specified filter.
     * 
     * @param a_msginbox_dest_uid: message destination UID filter 
     * (-1 means return index regardless of destination uid)
     * @param a_msginbox_dest_type: message destination TYPE filter 
     * (-1 means return index regardless of destination type)
     * @param a_msginbox_orig_uid: message origin UID filter 
     * (-1 means return index regardless of origin uid)
     * @param a_msginbox_orig_type: message origin TYPE filter 
     * (-1 means return index regardless of origin type)
     * @param a_msginbox_event : message event for the message to look for
     * (-1 means return index regardless of event)
     * @param a_msginbox_message : prefix of the message text to look for
     * (null means return index regardless of message text)
     * @param a_msginbox_msg_type : Message Type filter for message to look for
     * (-1 means return index regardless of message type) 
     * @param a_msginbox_msg_modifiers : Message modifiers filter for message to look for
     * (-1 means return index regardless of message modifiers) 
     * @param a_iMsgStartingIndex : idx to run the search from; -1 if user wants to 
     * run the search from either begining/end of array depending on 'a_bReverse' arg value.
     * @param a_bLookForSimilarIDs : if true, destination uids match when they are equal 
     * after dividing by 1000.
     * @param a_bReverse : if user wants to iterate 'in reverse order' starting from the higher index.
     * 
     * @return Index of found message in message inbox list or -1 is not found.
     * 
     */
    public static int getMessageIndexFromInboxWhere(int a_msginbox_dest_uid, 
                                                int a_msginbox_dest_type, 
                                                int a_msginbox_orig_uid, 
                                                int a_msginbox_orig_type, 
                                                int a_msginbox_event, 
                                                String a_msginbox_message, 
                                                int a_msginbox_msg_type, 
                                                int a_msginbox_msg_modifiers, 
                                                int a_iMsgStartingIndex,
                                                boolean a_bLookForSimilarIDs, 
                                                boolean a_bReverse){
    
        int iIdxToReturn = -1;
        // Filter values to compare each message against.
        int arrAux[] = new int[7];
        
        
        // A negative start means the first slot for a forward scan, or the last used slot for a
        // reverse scan.
        if(a_iMsgStartingIndex < 0 ){
            if(a_bReverse){
                a_iMsgStartingIndex = iLastMessageInboxAttrsIdx - 10;
                if(iLastMessageInboxAttrsIdx < 0)
                    a_iMsgStartingIndex = 0;
            }else
                a_iMsgStartingIndex = 0;
        }
        
        
        // A forward scan is bounded by the append position as well as by the array length. Slots
        // at or past iLastMessageInboxAttrsIdx are never searched until compaction moves it.
        for( int i =a_iMsgStartingIndex;
             (a_bReverse)?( i >= 0 && i < iLastMessageInboxAttrsIdx):((i < ivectMessageInbox[0].length) && ( i < iLastMessageInboxAttrsIdx));
                     i= innerIteratorUpdater(a_bReverse,i)){
            
            // if message is still a valid message ...
            if( ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX]
                  == ObjectMessenger.K_ZA_UI_MESSAGEINBOX_ARRAY_INT ){                                    
                
                // The filter order is dest uid, dest type, origin uid, origin type, event, message
                // type, modifiers. This matches the comparison below.
                arrAux[0] = a_msginbox_dest_uid; 
                arrAux[1] = a_msginbox_dest_type; 
                arrAux[2] = a_msginbox_orig_uid; 
                arrAux[3] = a_msginbox_orig_type; 
                arrAux[4] = a_msginbox_event; 
                arrAux[5] = a_msginbox_msg_type; 
                arrAux[6] = a_msginbox_msg_modifiers;                
                
                // This part makes sure only non -1 attributes are used for filter.
                if(a_msginbox_dest_uid == -1 ){
                    // Putting the message's own value in place of a -1 filter makes that
                    // comparison always succeed. Filtering on an attribute whose stored value is
                    // -1 is therefore not possible.
                    arrAux[0] = ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX];
                }
                if(a_msginbox_dest_type == -1 ){
                    arrAux[1] = ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX];
                }
                if(a_msginbox_orig_uid  == -1 ){
                    arrAux[2] = ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX];
                }
                if(a_msginbox_orig_type  == -1 ){
                    arrAux[3] = ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX];
                }
                if(a_msginbox_event == -1 ){
                    arrAux[4] = ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX];
                }
                if( a_msginbox_msg_type == -1 ){
                    arrAux[5] = ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX];
                }
                if( a_msginbox_msg_modifiers == -1 ){
                    arrAux[6] = ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX];
                }
                
                
                // Look for an item on the Message Inbox which the attributes matches the ones specified 
                // in the array built above.
                if( ((a_bLookForSimilarIDs && ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX]/1000 
                                                            == arrAux[0]/1000) || // Compare uids divided by 1000
                     (!a_bLookForSimilarIDs && ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX] 
                                                              == arrAux[0] )) && 
                     ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX] == arrAux[1]  && 
                     ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX] == arrAux[2]  && 
                     ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX] == arrAux[3]  && 
                     ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX] == arrAux[4]  && 
                     ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX] == arrAux[5]  && 
                     ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] == arrAux[6] ){
                    
                    // A null message filter matches any message text without touching the string array.
                    if( a_msginbox_message == null ){
                        // Returns the slot offset, a multiple of 10, not a message count.
                        iIdxToReturn = i;
                        break;
                    }else{                        
                        // A message whose string index is -1 or whose string was released never
                        // matches a text filter. The match is a prefix test, e.g. "17" matches
                        // both "17&|x" and "170&|y".
                        if( ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] > -1 &&
                                iallMsgStrings[ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]] 
                                    != null &&
                                iallMsgStrings[ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]].toString().startsWith(a_msginbox_message ) ){
                            iIdxToReturn = i;
                            break;
                        }
                        
                    }
                }
            }
            
        }
        
        return iIdxToReturn;
    }
    
    /** 
     * This method compacts the messageinbox's array after messages are removed:
     * messages from the end of the array are moved into the empty slots so that
     * no 'holes' remain before the last message.
     * 
     */ 
    public static void rearrangeMessageInbox(){
        
        
        
        boolean bFoundEmptySlot = false;
        boolean bFoundNonEmptyAfterFindingEmpty = false;
        int i = 0;
        int j = 0;
        
        
        // Find all orphaned/empty slots on message inbox.
        //...........................................................................................
        for( i = 0; i < ivectMessageInbox[0].length; 
                i += 10 ){
            
            // Guards the type read. The array length is a multiple of 10, so with a step of 10
            // this always holds.
            if((i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX)< 
                    ivectMessageInbox[0].length ){
                
                // if current slot is empty (which means there was an element there before and it was removed)
                // then update emptyMessageInboxSlots array.
                if( ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] == 
                                                -1 ){
                    
                    // Every slot whose type is -1 is recorded here, including never-used slots
                    // past the append position, so the list is in ascending offset order. The list
                    // has one entry per slot, so it cannot overflow while the counter starts at 0.
                    ivectEmptyMessageInboxSlots[iLastEmptyMessageInboxSlotIdx] = i; 
                    iLastEmptyMessageInboxSlotIdx++;
                    
                    bFoundEmptySlot = true;
                // if current slot contains an element , but found an empty one BEFORE, which
                // means empties have to be filled by shifting elements to the 'left' on messageinbox array.
                }else if( bFoundEmptySlot ){
                    // Moving is needed only when a live slot sits after a hole. Holes that lie
                    // only at the tail leave the array unchanged.
                    bFoundNonEmptyAfterFindingEmpty = true;
                }
            }                
        }
        //...........................................................................................
        
        
        if( bFoundNonEmptyAfterFindingEmpty ){
            
            // Fill emptier slot from left to right in array with elements starting from
            // the last element in the vector first... 
            j = 0;
            if( iLastEmptyMessageInboxSlotIdx > 0 ){
                // Turns the append position into the offset of the last used slot, where the
                // backward walk starts.
                iLastMessageInboxAttrsIdx -= 10;
                // This value is recomputed from the final append position at the end of the
                // method.
                iLastMsgStringIdx = 0;
                // Walks backward from the last used slot and moves every slot whose type is not
                // -1, live or marked, into the recorded holes in ascending order. The last
                // messages fill the lowest holes first. The walk stops once i drops below the hole
                // being filled or all recorded holes are used. Example: slots 0 and 20 live, 10
                // and 30 empty, 40 and 50 live, append position 60. Slot 50 moves to 10 and slot
                // 40 moves to 30. At i=30 the next recorded hole is 60, so the walk ends with live
                // slots 0 to 30.
                for(  i = iLastMessageInboxAttrsIdx; 
                      // make sure there are elements to move before the found slots.
                      i > 0 && 
                      i >= ivectEmptyMessageInboxSlots[j] && 
                      // make sure we didn't shift all possible slots...
                      j < iLastEmptyMessageInboxSlotIdx; 
                      i -= 10 ){

                    if(ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] != 
                        -1 ){
                        
                        // Copy the current message into the current empty slot.
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX];
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_UID_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_UID_IDX];
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX];
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX];
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX];
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX];
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX];
                        
                        // The moved string goes to the string index still held by the empty slot;
                        // an empty slot that holds none takes the moved message's index along.
                        if( ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] > -1 ){
                            if( ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] > -1 ){
                                iallMsgStrings[ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                                                    ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]] = 
                                    iallMsgStrings[ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]];
                                iallMsgStrings[ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]] = null;
                            }else{
                                ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                                     ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] = 
                                    ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX];
                            }
                        }else if( ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                                       ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] > -1 ){
                            iallMsgStrings[ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]] = null;
                        }
                        
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX];
                        ivectMessageInbox[0][ivectEmptyMessageInboxSlots[j] + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] = 
                                ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX];
                        
                        
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_TYPE_IDX] = 
                                -1;
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ITEM_UID_IDX] = 
                                -1;
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX] = 
                                -1;
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX] = 
                                -1;
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_UID_IDX] = 
                                -1;
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_ORIGIN_TYPE_IDX] = 
                                -1;
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_EVENT_IDX] = 
                                -1;

                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] = -1;

                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX] = 
                                -1;
                        ivectMessageInbox[0][i + ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] = 
                                -1;
                        
                        // now index points to next free block.
                        j++;
                        
                    }
                    
                }
                
                
                // Reset empty messageinbox slot array state to default.
                for( i = 0; i < ivectEmptyMessageInboxSlots.length; i++ ){
                    // Clears the recorded hole offsets so stale ones never reach the next
                    // compaction.
                    ivectEmptyMessageInboxSlots[i] = -1;
                }            
                
            }
        }
        
        // The append position becomes the first slot whose type is -1, scanned from the start.
        // Everything before it is occupied after compaction; with no such slot the inbox is full.
        iLastMessageInboxAttrsIdx = ivectMessageInbox[0].length;
        for( i = 0; i < ivectMessageInbox[0].length; 
                i += 10 ){
            if( ivectMessageInbox[0][i] == -1 ){
                iLastMessageInboxAttrsIdx = (i);
                break;
            }
        }
        // One string per occupied slot is assumed, e.g. a first empty slot at 40 gives 4.
        iLastMsgStringIdx = iLastMessageInboxAttrsIdx/10;

        // Clears the hole count so the next call records holes from scratch.
        iLastEmptyMessageInboxSlotIdx = 0;
    }
    
    
    /** 
     * This method processes specified messageinbox's message: ACTION messages with text
     * are forwarded to the listeners registered for the action code at the start of the text.
     * @param iMsgIndex : integer Index within the Message in messageInbox to process.
     * @see #getMessageIndexFromInboxWhere          
     */
    public static void processMessage(int iMsgIndex){

        Vector vectAux;
        
        
        // Only ACTION messages (type 2) that still have a non-null string are forwarded. INFO
        // messages and blank texts are ignored. iMsgIndex must be a non-negative slot offset.
        if( ivectMessageInbox[0][iMsgIndex + 
                                 ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_TYPE_IDX] == 
                                 ObjectMessenger.K_ZA_UI_ATTR_MESSAGE_TYPE_ACTION_INT 
            && ivectMessageInbox[0][iMsgIndex + 
                                    ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX] > -1
                                    && iallMsgStrings[ivectMessageInbox[0][iMsgIndex + 
                                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]] != null){
            
            // Errors are caught here, so a caller's loop over matches continues with the next
            // message.
            try{
                // Process Message means forwarding
                String strMsg = iallMsgStrings[ivectMessageInbox[0][iMsgIndex + 
                                                                        ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MESSAGE_IDX]].toString();

                vectAux =  new Vector(10);
                int ilocalAction = -1;
                
                // The text is split with the separator "&|". The first token is the action code.
                StringDefs.split(vectAux, strMsg, "&|");
    
                if(vectAux.size()>0 && vectAux.elementAt(0) != null){
    
                    // Example: "17&|..." gives action 17. A non-numeric first token throws
                    // NumberFormatException, which is caught below, and then nothing is sent.
                    ilocalAction = Integer.parseInt(vectAux.elementAt(0).toString());
                    // Listeners registered for the action code receive the destination type, then
                    // the destination uid, then the whole text including the code.
                    sendMessage(msgListeners, ilocalAction, 
                            ivectMessageInbox[0][iMsgIndex + 
                                                 ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_TYPE_IDX] ,
                            ivectMessageInbox[0][iMsgIndex + 
                                                 ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_DESTINATION_UID_IDX],
                            strMsg);
                }
                
            } catch (Exception ex) {
                System.err.println("Exception: " + ex);
                ex.printStackTrace();
            }                
            
        }
        
        
    }
    
    
    
    /** 
     * This method processes messageinbox's messages on object.
     * messageinbox's item UID specified in 'a_iItemUID' and event specified in 
     * 'a_iEvent' , and searches for all messages matching specified filter (via parameters)
     * 
     * 
     * @param a_iEvent : 
     * @param a_iItemUID : 
     * @param a_iItemType : 
     * @param a_iComingFromFormID : 
     * 
     * @see #processMessage
     * @see #getMessageIndexFromInboxWhere
     * 
     */
    public static void processMessagesOnEvent(int a_iEvent, 
                                              int a_iItemUID, 
                                              int a_iItemType,
                                              int a_iComingFromFormID){

    // Any exception from searching or processing stops here. The rest of the matches for this
    // event are skipped, and no compaction runs for this call.
    try{
        
        processMessagesOnEvent_wrapped(a_iEvent, a_iItemUID, a_iItemType, a_iComingFromFormID);
        
    } catch (Exception ex) {
        System.err.println("Exception: " + ex);
        ex.printStackTrace();
    }            
        



    }
  
      
    /** 
     * This method finds all messages for a given item, taken elementItemType and UID on arguments
     * 
     * @param a_iEvent: messageinbox's message event to search for
     * @param a_iItemUID: Current ITEM's UID to use on all search filtering.
     * @param a_iItemType: Current ITEM's type to use on all search filtering.
     * @param a_iComingFromFormID: if we are searching for a 'coming from form...' event then this variable 
     * gives form id that this message is coming from.
     * 
     * @see #processMessage
     * @see #getMessageIndexFromInboxWhere
     * 
     * 
     */
    private static void processMessagesOnEvent_wrapped(int a_iEvent, 
                                              int a_iItemUID, 
                                              int a_iItemType,
                                              int a_iComingFromFormID){
        
        int iMsgIndex = 0;
        int iComingFromFormID = -1;
        int iComingFromFormType = -1;
        boolean bAnyMessagesMarkedForDeletion = false;
        
        // For these events the origin must be the given form (type 901).
        if( a_iEvent == ObjectMessenger.K_ZA_UI_ATTR_MESSAGE_EVENT_ONSHOW_COMING_FROM_FORM_INT ||
            a_iEvent == ObjectMessenger.K_ZA_UI_ATTR_MESSAGE_EVENT_ON_ASKING_FOR_DELETION_INT){
            // For these two events only messages whose origin is the given form id with type 901
            // match. For all other events the -1 values leave the origin unfiltered.
            iComingFromFormID = a_iComingFromFormID;
            iComingFromFormType = ProsciuttoForm.K_ZA_UI_FORM_INT;
        }
        
        // Look thru message inbox for every hit to given Event and Item UID.
        while( iMsgIndex > -1 ){
            
            // Searches from the last hit onward, so each message is visited once per pass.
            // iMsgIndex starts at 0, the beginning of the array.
            iMsgIndex = getMessageIndexFromInboxWhere( a_iItemUID, a_iItemType, 
                    iComingFromFormID, iComingFromFormType, 
                    a_iEvent, null, 
                    -1, -1, iMsgIndex, false, false);
            
            if( iMsgIndex > -1 ){
                // message action process
                processMessage( iMsgIndex );
                
                // 'Automatic' message delete from object's message inbox when
                // the discard modifier was specified.
                if( ivectMessageInbox[0][iMsgIndex + 
                                           ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] == 
                                               ObjectMessenger.K_ZA_UI_ATTR_MESSAGE_MOD_DISCARD_INT ){    
                    // Removal sets the slot type to -1, so the next search from the same offset
                    // skips it and no advance is needed.
                    removeMessageFromInboxByIndex( iMsgIndex );
                    // Records that holes were made, which triggers compaction at the end of the
                    // method.
                    bAnyMessagesMarkedForDeletion = true;
                }else{
                    // KEEP and other non-discard messages stay, so the search must move past this
                    // slot.
                    iMsgIndex += 10;
                }
            }                
            
        }

        
        
        // When processing messages for a form object (type 901), also process the messages
        // of its children (type 902, similar uids), except on ON_ASKING_FOR_DELETION.
        if(a_iItemType == ProsciuttoForm.K_ZA_UI_FORM_INT) 
        
        {
            // The deletion request is handled for the form only and never fans out to its
            // children.
            if(a_iEvent != ObjectMessenger.K_ZA_UI_ATTR_MESSAGE_EVENT_ON_ASKING_FOR_DELETION_INT ){
                
                iMsgIndex = 0;
                while( iMsgIndex > -1 ){
                    // Children are matched as type 902 with similar ids, i.e. same destination uid
                    // after dividing by 1000. Example: form 5000 reaches children with uids 5000
                    // to 5999, since 5042/1000 = 5 = 5000/1000, but not 6000.
                    iMsgIndex = getMessageIndexFromInboxWhere( a_iItemUID, 
                            902, iComingFromFormID, iComingFromFormType, 
                            a_iEvent, null, 
                            -1, -1, iMsgIndex, true, false);

                    if( iMsgIndex > -1 ){
                        // process normally message.
                        processMessage( iMsgIndex );
                        
                        // 'Automatic' message delete from object's message inbox when
                        // the discard modifier was specified.
                        if( ivectMessageInbox[0][iMsgIndex + 
                                ObjectMessenger.K_ZA_UI_ATTR_MESSAGEINBOX_MSG_MODIFIERS_IDX] == 
                                    ObjectMessenger.K_ZA_UI_ATTR_MESSAGE_MOD_DISCARD_INT ){    
                            // Removals in this child pass leave holes too, compacted below.
                            removeMessageFromInboxByIndex( iMsgIndex );
                            bAnyMessagesMarkedForDeletion = true;
                            iMsgIndex += 10;
                        }else{
                            iMsgIndex += 10;
                        }
                    }                
                }
                
            }
        }
        
        // Let object messenger reorganise arrays inside of it, in order to 
        // gain array room and avoid being fragmented all the time.
        if( bAnyMessagesMarkedForDeletion ){
            // Compaction moves messages to other offsets, so any slot offset obtained before this
            // call no longer refers to the same message.
            rearrangeMessageInbox();
        }
    }

    
    
    /**
     * Returns the string index used, or -1 for a null argument or a full array.
     */
    protected static int addMsgString(String a_strToAdd){
        
        int iEmptySlotFound = -1;
        
        if( a_strToAdd != null ){
            
            // Look for the first empty string slot.
            for(int i = 0; i < iallMsgStrings.length ; i++){
                if( iallMsgStrings[i] == null ){
                    iEmptySlotFound = i;
                    break;
                }                 
            }    
            if(iEmptySlotFound > -1){
                // slot at or beyond the last used position: append at the end instead
                if(iEmptySlotFound >= iLastMsgStringIdx){
                    // Example: slots 0 to 2 are used and the counter is 3. A null at 1 is reused
                    // and the counter stays 3. With no null below 3, index 3 is used and the
                    // counter becomes 4.
                    iEmptySlotFound = iLastMsgStringIdx;
                    iLastMsgStringIdx++;
                }
                iallMsgStrings[iEmptySlotFound] = new StringBuffer(a_strToAdd);
                
            }
            
            return iEmptySlotFound;
        }
        return iEmptySlotFound;
    }
}
