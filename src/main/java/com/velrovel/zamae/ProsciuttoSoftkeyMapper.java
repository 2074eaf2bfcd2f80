package com.velrovel.zamae;

public final class ProsciuttoSoftkeyMapper {
	private za_UI_api proshObject;
	
	protected int ivectSoftKeyMappers[][];
	/**
	 * Implementation of a last index in the Softkey mappers data structure.<br>
	 * Sets an initial value corresponding to the first element index of the ivectSoftKeyMappers structure.
	 * @see #ivectSoftKeyMappers
	 */
	public int iLastSoftkeyIdx = 0;
	
	/**
	 * Implementation of a last index in the row corresponding to the current softkey data structure.<br>
	 * Sets an initial value corresponding the the first (0) attribute for the current softkey item.
	 * @see #iLastSoftkeyIdx
	 * @see #ivectSoftKeyMappers 
	 */
	protected int iLastSoftkeyAttrsIdx = 0;
	
	/**
	 * Processor defined softkey array where it has been loaded for use.
	 */
	protected int ivectActualSoftkeyDefItems[];
	
	public boolean bProcessingSoftkeyMapper = false;
	
	public static final String K_ZA_UI_SOFTKEY = "930";
	public static final int K_ZA_UI_SOFTKEY_INT = 930;
	
	public static final int K_ZA_UI_ATTR_SOFTKEY_QTY = 2;
	public static final int K_ZA_UI_ATTR_SOFTKEY_ITEM_TYPE_IDX = 0;
	public static final int K_ZA_UI_ATTR_SOFTKEY_KEYVALUE_IDX = 1;
	public static final int K_ZA_UI_ATTR_SOFTKEY_TEMPLATE_UID_IDX = 2;
	
	private String strElemAttrArray;
	
	public ProsciuttoSoftkeyMapper(za_UI_api a_proshObject){
		proshObject = a_proshObject;
	}
	
	public void createSoftkeyMapperDefinition(
									String a_ikey_value,	// key value
									String a_itemplate_uid	// template set in this key
								){
		
		strElemAttrArray = new String();
		strElemAttrArray = 	K_ZA_UI_SOFTKEY+"&."+
							a_ikey_value+"&."+
							a_itemplate_uid+"&.";	
								
		//Send the formatted line elsewhere for processing, then wipe it out and prepare for the next
		TemporalView.reset();
		TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
		TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
	}
	
	public void startUISoftkeyMapperDefinition(){
		//do nothing so far
	}
	
	public void endUISoftkeyMapperDefinition(){
		// Mappers are always appended, and rows are never reused.
		this.iLastSoftkeyIdx++;
		iLastSoftkeyAttrsIdx = 0;
	}
	
	public void addElementDefinition(){
		// Attributes go after those already copied into the current row.
		this.iLastSoftkeyAttrsIdx += TemporalView.arraycopy(ivectSoftKeyMappers[iLastSoftkeyIdx],this.iLastSoftkeyAttrsIdx);
		TemporalView.reset();
	}
	
	
	public boolean ZA_UI_Api_Key_SoftkeyMapper_Handler (int iKeyReceived,int a_iTplUID) {
		boolean bHandled = false;
		int iTpldIndex = -1;
		// This is true only while the mappers are scanned.
		bProcessingSoftkeyMapper = true;
		
		// Only defined rows are scanned. A row matches on the key or on the template UID, and the
		// first row whose template belongs to the current form wins. Rows whose template is
		// unknown or belongs to another form are skipped.
		for (int i = 0; i < this.iLastSoftkeyIdx; i++) {
			if (
				(ivectSoftKeyMappers[i][K_ZA_UI_ATTR_SOFTKEY_KEYVALUE_IDX]==iKeyReceived)
				|| (ivectSoftKeyMappers[i][K_ZA_UI_ATTR_SOFTKEY_TEMPLATE_UID_IDX]==a_iTplUID)
				){
				// This lookup also sets iTemplateSubIndex, which the handler call below reads, so
				// the two calls must stay in this order.
				iTpldIndex = ProsciuttoTemplate.ZA_UI_Api_GetTemplateIndex(ivectSoftKeyMappers[i][K_ZA_UI_ATTR_SOFTKEY_TEMPLATE_UID_IDX]);
				if (
					(iTpldIndex > -1) &&
					(ProsciuttoForm.ivectForms[proshObject.actualForm][4] ==
					ProsciuttoTemplate.ivectTemplates[iTpldIndex][1])
							) {
					proshObject.iKeyAction = 8;
					// The template button acts as the focused element while its action runs, so
					// runActionExecute gets its id; the form's focus is given back afterwards.
					int iFocusedItemIDBefore = za_UI_api.iFocusedItemID;
					int iFocusOnTemplateBefore = za_UI_api.iFocusedItemStartOfAttributesOnTemplate;
					boolean bFocusOnTemplateBefore = proshObject.bFocusOnTemplate;
					int[] ivectFormBefore = ProsciuttoForm.ivectActualFormItems;
					int iTemplateItemID = ProsciuttoTemplate.ivectTemplates[iTpldIndex][ProsciuttoTemplate.iTemplateSubIndex + 1];
					za_UI_api.iFocusedItemID = iTemplateItemID;
					za_UI_api.iFocusedItemStartOfAttributesOnTemplate = ProsciuttoTemplate.iTemplateSubIndex;
					proshObject.bFocusOnTemplate = true;
					try {
						proshObject.ZA_UI_Api_Key_Button_Handler(ProsciuttoTemplate.ivectTemplates[iTpldIndex],ProsciuttoTemplate.iTemplateSubIndex);
					}
					catch (Exception ex) {
						System.err.println("Prosciutto exception sftkeymapper: "+ex);
					}
					// a form left by the action keeps the focus it had
					if (ivectFormBefore[20] == iTemplateItemID) {
						ivectFormBefore[20] = iFocusedItemIDBefore;
					}
					if (za_UI_api.iFocusedItemID == iTemplateItemID) {
						za_UI_api.iFocusedItemID = iFocusedItemIDBefore;
						za_UI_api.iFocusedItemStartOfAttributesOnTemplate = iFocusOnTemplateBefore;
						proshObject.bFocusOnTemplate = bFocusOnTemplateBefore;
						proshObject.ZA_UI_Api_Action_SetFocusOnThisElementID(iFocusedItemIDBefore);
					}
					bHandled = true;
					break;//we found the call, then we exit out.
				}
			}
		}
		bProcessingSoftkeyMapper = false;
		return bHandled;
	}
}
