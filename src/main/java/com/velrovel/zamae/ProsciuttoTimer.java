/*
 * Keeps a table of timer definitions, one int row per timer, and runs each row's action through
 * java.util.Timer. A definition is built in order: createTimerDefinition formats the attributes
 * and hands them to TemporalView, addElementDefinition copies them into the current row and maps
 * the timer's UID to that row, and endUITimerDefinition appends a Timer and a TTask to
 * vectTimerObjectItems and records their vector positions in the row. Trigger and stop actions
 * find the row by UID. When a scheduled TTask fires, it calls back into timerDoOnEachEvent, which
 * runs the action and then drops or renews the row's objects according to its execution mode.
 */
package com.velrovel.zamae;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class ProsciuttoTimer{

	/**
	 * Item type code: the string form starts every definition string, and the int form is passed
	 * to the action handler for timer actions.
	 */
	public static final String K_ZA_UI_TIMER="903";
	public static final int K_ZA_UI_TIMER_INT=903;
	
	public static final int K_ZA_UI_ATTR_TIMER_QTY=9;
	public static final int K_ZA_UI_ATTR_TIMER_QTY_STRDEF=7;

	/**
	 * Execution modes. Forever reschedules with the row's period. Once runs a single time and then
	 * gets fresh objects, so it can be triggered again. Once-and-never-again loses its objects
	 * after it fires.
	 */
	public static final String K_ZA_UI_ATTR_TIMER_EXEC_FOREVER="1";
	public static final String K_ZA_UI_ATTR_TIMER_EXEC_ONCE_AND_NEVERAGAIN="2";
	public static final String K_ZA_UI_ATTR_TIMER_EXEC_ONCE="3";
	public static final int K_ZA_UI_ATTR_TIMER_EXEC_FOREVER_INT=1;
	public static final int K_ZA_UI_ATTR_TIMER_EXEC_ONCE_AND_NEVERAGAIN_INT=2;
	public static final int K_ZA_UI_ATTR_TIMER_EXEC_ONCE_INT=3;

	public static final String K_ZA_UI_ATTR_TIMER_START_ONSHOW="1";
	public static final String K_ZA_UI_ATTR_TIMER_START_ONHIDE="2";
	public static final int K_ZA_UI_ATTR_TIMER_START_ONSHOW_INT=1;
	public static final int K_ZA_UI_ATTR_TIMER_START_ONHIDE_INT=2;

	public static final String K_ZA_UI_ATTR_TIMER_ACTIVE="1";
	public static final String K_ZA_UI_ATTR_TIMER_NOT_ACTIVE="0";
	public static final int K_ZA_UI_ATTR_TIMER_ACTIVE_INT=1;
	public static final int K_ZA_UI_ATTR_TIMER_NOT_ACTIVE_INT=0;

	/**
	 * Column positions in a timer row. The definition string supplies eight fields in the order of
	 * slots 0 to 7; slots 8 and 9 hold positions in vectTimerObjectItems, and -1 there means the
	 * row has no object.
	 */
	public static final int K_ZA_UI_ATTR_TIMER_ITEM_TYPE_IDX=0;
	public static final int K_ZA_UI_ATTR_TIMER_UID_IDX=1;
	public static final int K_ZA_UI_ATTR_TIMER_ACTIVE_IDX=2;
	public static final int K_ZA_UI_ATTR_TIMER_DELAY_IDX=3;
	public static final int K_ZA_UI_ATTR_TIMER_PERIOD_IDX=4;
    public static final int K_ZA_UI_ATTR_TIMER_EXECUTION_IDX=5;
	public static final int K_ZA_UI_ATTR_TIMER_ACTION_IDX=6;
	public static final int K_ZA_UI_ATTR_TIMER_ACTION_PARAM_IDX=7;
	public static final int K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX=8;
	public static final int K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX=9;
	
	private za_UI_api proshObject;
	/**
	 * Holds one row per timer, indexed by the IDX constants; it must be allocated with room for
	 * every definition before addElementDefinition fills it.
	 */
	protected int[][]ivectTimers; 
	/**
	 * Row the next definition is written to; endUITimerDefinition advances it.
	 */
	public int iLastTimerIdx=0;
	/**
	 * Next column to write in the current row, reset to 0 when a definition ends.
	 */
	protected int iLastTimerAttrsIdx=0;
	protected int[] ivectActualTimerItems;
	/**
	 * Holds each row's Timer and TTask. Rows refer to them by position, and a position stays fixed
	 * while its content is replaced with new objects or null.
	 */
	protected Vector vectTimerObjectItems;
	
	/**
	 * Scratch holders used while a definition is ended or a timer is triggered or stopped; the
	 * vector keeps the lasting references.
	 */
	private Timer timer;
	private TTask ttaskUIApi;
	
	private String strElemAttrArray;
	/**
	 * Maps a timer UID, as a decimal string, to its row index in ivectTimers.
	 */
	private Hashtable hshUIDIndexes;

	public ProsciuttoTimer(za_UI_api a_proshObject){
		proshObject = a_proshObject;
		hshUIDIndexes = new Hashtable();
	}
	
	/**
	 * Joins the attributes with the separator &. in row order and puts defaults in place of null
	 * arguments: active, 1000 ms delay and period, run once, action 0 and parameter -1. For
	 * example, UID 5 with only the delay 250 given becomes 903&.5&.1&.250&.1000&.3&.0&.-1&.
	 */
	public void createTimerDefinition(String a_timer_uid,
											String a_setActive,
											String a_delay,
											String a_period,
											String a_execFreq,
											String a_action_on_expiration,
											String a_action_on_expiration_parameter ){
		this.strElemAttrArray=new String();					
		this.strElemAttrArray=K_ZA_UI_TIMER+"&."+
			a_timer_uid+"&."+
			(a_setActive!=null?a_setActive:K_ZA_UI_ATTR_TIMER_ACTIVE)+"&."+
			(a_delay!=null?a_delay:"1000")+"&."+
			(a_period!=null?a_period:"1000")+"&."+
			(a_execFreq!=null?a_execFreq:K_ZA_UI_ATTR_TIMER_EXEC_ONCE)+"&."+
			(a_action_on_expiration!=null?a_action_on_expiration:"0")+"&."+
			(a_action_on_expiration_parameter!=null?a_action_on_expiration_parameter:"-1")+"&."; 
		// TemporalView is static and also used by other element kinds, so it is reset before the
		// new string is handed over, and addElementDefinition must copy the result out before
		// another definition is created.
		TemporalView.reset();						
		TemporalView.a_strFormattedAttrStringArray = this.strElemAttrArray;
		TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
	}

	public void startUITimerDefinition(){}
	
	
    /**
     * Appends a new Timer and a TTask bound to the current row and stores their vector positions
     * in the next two columns. Trigger and stop read them at slots 8 and 9, so the copied
     * attributes must have filled slots 0 to 7. The Timer is created but not scheduled here;
     * scheduling happens in ZA_UI_Api_GenericAction_TriggerTimer.
     */
    public void endUITimerDefinition(){    			    			
    	// Timer Object and Task Object
    	this.ivectTimers[this.iLastTimerIdx][this.iLastTimerAttrsIdx]=-1;
    	this.timer = new Timer();		
		this.vectTimerObjectItems.addElement(this.timer);
		this.ivectTimers[this.iLastTimerIdx][this.iLastTimerAttrsIdx]=this.vectTimerObjectItems.size()-1;		
		this.iLastTimerAttrsIdx++;   	
		this.ttaskUIApi = new TTask(this);
		// The task keeps the row index, not the UID, so it reaches its row directly when it fires.
		this.ttaskUIApi.iActiveTimerIndexInTimerVector = this.iLastTimerIdx;
		this.vectTimerObjectItems.addElement(this.ttaskUIApi);
		this.ivectTimers[this.iLastTimerIdx][this.iLastTimerAttrsIdx]=this.vectTimerObjectItems.size()-1;	
		this.iLastTimerAttrsIdx=0;										    						
		// Moving to the next row and clearing the scratch fields ends this definition; the next
		// addElementDefinition writes to the new row.
		this.iLastTimerIdx++;    						    			
		this.timer = null;		
		this.ttaskUIApi = null;     						    			
    }

    /**
     * Copies TemporalView's parsed values into the current row, starting at the current column,
     * and advances the column by the count that arraycopy returns. The UID is read from
     * TemporalView before the reset, and a UID already in the table is remapped to this row.
     */
    public void addElementDefinition(){
		this.iLastTimerAttrsIdx += TemporalView.arraycopy(this.ivectTimers[this.iLastTimerIdx],
				this.iLastTimerAttrsIdx);
		this.hshUIDIndexes.put(String.valueOf(TemporalView.ivectTemporalViewAttrs[K_ZA_UI_ATTR_TIMER_UID_IDX]),new Integer(this.iLastTimerIdx));
		TemporalView.reset();				
    }

    /**
     * Returns the row index for a UID, or -1 when the UID has no entry.
     */
    public int ZA_UI_Api_GetTimerIndex(int iTimerID){
		int iTimerIndex=-1;
		Integer nTmp = (Integer)this.hshUIDIndexes.get(String.valueOf(iTimerID));
		if(nTmp!=null)
			iTimerIndex = nTmp.intValue();
		return iTimerIndex;
    }
	public void resetHashTable(){
		this.hshUIDIndexes.clear();
	}
	
	/**
	 * Negative UIDs are ignored, so -1 can be passed for an element that has no UID.
	 */
	public void removeUIDFromHashtable(int a_iElementUID){
		if(a_iElementUID>-1)
			this.hshUIDIndexes.remove(String.valueOf(a_iElementUID));
	}
	
	/**
	 * Only an active row is changed. Its Timer is cancelled, which also ends the scheduled runs of
	 * its task, and both vector slots are set to null. The row is then marked not active, which
	 * timerDoOnEachEvent checks before running the action. The object positions stay in the row,
	 * so the timer can be triggered again.
	 */
	public synchronized void ZA_UI_Api_GenericAction_StopTimer(int a_TimerUID){
		int iTimerIdx=0;
		iTimerIdx = this.ZA_UI_Api_GetTimerIndex(a_TimerUID);
		if(iTimerIdx>-1){
			this.ivectActualTimerItems = this.ivectTimers[iTimerIdx];
			if(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_ACTIVE_IDX] == K_ZA_UI_ATTR_TIMER_ACTIVE_INT){

				// recover elements
				if (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]>-1)
					this.timer = (Timer)this.vectTimerObjectItems.elementAt(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]);
				if (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]>-1)
					this.ttaskUIApi = (TTask)this.vectTimerObjectItems.elementAt(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]);
				if(this.timer!=null){
					this.timer.cancel();
					this.timer = null;
					this.ttaskUIApi = null;
				}

				// store objects and dismiss them
				this.vectTimerObjectItems.setElementAt(this.timer, (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]));
				this.vectTimerObjectItems.setElementAt(this.ttaskUIApi, (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]));

				this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_ACTIVE_IDX] = K_ZA_UI_ATTR_TIMER_NOT_ACTIVE_INT;
				this.ivectActualTimerItems = null;
			}
		}
    }
	
	
	/**
	 * The row gets a new Timer and TTask first, since neither a cancelled Timer nor an already
	 * scheduled TimerTask can be scheduled again; the Timer of an active row is cancelled. A
	 * once_and_never_again timer that has fired has no objects left and is not started again.
	 */
	public synchronized void ZA_UI_Api_GenericAction_TriggerTimer(int a_TimerUID){
		int iTimerIdx=0;
		int iDelay = 0;
		int iPeriod = -1;
		iTimerIdx = this.ZA_UI_Api_GetTimerIndex(a_TimerUID);
		// Unknown UIDs give -1 and are ignored.
		if(iTimerIdx>-1 && this.ivectTimers[iTimerIdx][K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]>-1){
			this.ivectActualTimerItems = this.ivectTimers[iTimerIdx]; 
			if(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_ACTIVE_IDX] == K_ZA_UI_ATTR_TIMER_ACTIVE_INT
					&& this.vectTimerObjectItems.elementAt(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]) != null){
				((Timer)this.vectTimerObjectItems.elementAt(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX])).cancel();
			}
			Timer timerAux=null;
			TTask taskAux=null;
			
			timerAux = new Timer();		
			taskAux = new TTask(this);
			taskAux.iActiveTimerIndexInTimerVector = iTimerIdx;

			// store objects and dismiss them
			this.vectTimerObjectItems.setElementAt(timerAux, (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]));
			this.vectTimerObjectItems.setElementAt(taskAux, (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]));
			// Only forever rows pass a period; any other mode keeps -1 and takes the one-shot
			// schedule. With delay 1000 and period 500, a forever row first fires after 1000 ms
			// and then every 500 ms, while a once row fires a single time after 1000 ms.
			if(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_EXECUTION_IDX]==K_ZA_UI_ATTR_TIMER_EXEC_FOREVER_INT)
				iPeriod = this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_PERIOD_IDX];
			iDelay = this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_DELAY_IDX];

			// recover elements
			if (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]>-1)
				this.timer = (Timer)this.vectTimerObjectItems.elementAt(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]);
			if (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]>-1)
				this.ttaskUIApi = (TTask)this.vectTimerObjectItems.elementAt(this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]);


			// The row is marked active even if stop had cleared it, so triggering also restarts a
			// stopped timer.
			this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_ACTIVE_IDX] = K_ZA_UI_ATTR_TIMER_ACTIVE_INT;
						
			if(iPeriod>-1)
				this.timer.schedule(this.ttaskUIApi,iDelay,iPeriod);
			else
				this.timer.schedule(this.ttaskUIApi,iDelay);

			// store objects and dismiss them
			this.vectTimerObjectItems.setElementAt(this.timer, (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]));
			this.vectTimerObjectItems.setElementAt(this.ttaskUIApi, (this.ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]));

			this.ivectActualTimerItems = null;
		}
    }
	
	/**
	 * Runs on the Timer thread of the firing task. The action is offered first to runActionExecute
	 * with the row's UID. If that reports it unhandled, it goes to ZA_UI_Api_ActionHandler with
	 * the row's action and parameter columns. An exception from either call is printed and leaves
	 * the action counted as not handled. Afterwards the row's objects are updated according to its
	 * mode.
	 */
	private void timerDoOnEachEvent(int iTimerIndexInTimerVector){	
		// Locals: timers fire on their own threads, and two of them may run at once.
		int[] ivectActualTimerItems;
		Timer timer;
		// A task whose row index lies past the table does nothing.
		if(this.ivectTimers.length > iTimerIndexInTimerVector){
			ivectActualTimerItems = this.ivectTimers[iTimerIndexInTimerVector];	
			if(ivectActualTimerItems!=null){
				// A row marked not active, by stop or by a finished once-and-never-again run, is
				// skipped without running the action.
				if(ivectActualTimerItems.length>0&&
						ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_ACTIVE_IDX] == K_ZA_UI_ATTR_TIMER_ACTIVE_INT){
					boolean bHandled=false;
					try{
						bHandled = this.proshObject.runActionExecute(ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_UID_IDX], 0,ivectActualTimerItems,0,true);
						if(!bHandled){
							bHandled = this.proshObject.ZA_UI_Api_ActionHandler(ivectActualTimerItems,
								            	0, 
												K_ZA_UI_ATTR_TIMER_ACTION_IDX,
												K_ZA_UI_ATTR_TIMER_ACTION_PARAM_IDX,
												-1,
												K_ZA_UI_TIMER_INT);
						}
					}catch (Exception ex) {
						System.err.println("Prosciutto exception Timer: "+ ex);
					}


					// The row's objects change under the lock that trigger and stop take.
					synchronized(this){
					// Once and don't again: dismiss objects
					if(ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_EXECUTION_IDX]==
						K_ZA_UI_ATTR_TIMER_EXEC_ONCE_AND_NEVERAGAIN_INT){
						// recover elements
						timer = (Timer)this.vectTimerObjectItems.elementAt(ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]);

						// set object indexes to nothing
						this.vectTimerObjectItems.setElementAt(null, (ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]));
						this.vectTimerObjectItems.setElementAt(null, (ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]));

						// avoid executable to be reached again
						this.ivectTimers[iTimerIndexInTimerVector][K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]=-1;
						// With the object positions at -1, trigger ignores this UID from now on.
						// The inactive mark keeps stop from touching the emptied slots.
						this.ivectTimers[iTimerIndexInTimerVector][K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]=-1;
						this.ivectTimers[iTimerIndexInTimerVector][K_ZA_UI_ATTR_TIMER_ACTIVE_IDX]=K_ZA_UI_ATTR_TIMER_NOT_ACTIVE_INT;

						// dismiss objects
						if(timer!=null){
							// Cancelling the Timer from inside its own task lets the current run
							// finish and makes it the last one, so the task never runs again.
							timer.cancel();
							timer=null;
						}
					}else if(	ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_EXECUTION_IDX]==
										K_ZA_UI_ATTR_TIMER_EXEC_ONCE_INT ||
								bHandled==false){

						// need to get new objects to avoid executable to be reached
						Timer timerAux=null;
						TTask taskAux=null;
						// The old Timer is swapped for a new, unscheduled Timer and TTask and then
						// cancelled, so a once row stays ready to be triggered again. A forever
						// row whose action nobody handled is stopped the same way, while its row
						// stays marked active. A forever row whose action was handled keeps its
						// objects and goes on firing.
						timer = (Timer)this.vectTimerObjectItems.elementAt(ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]);
						timerAux = new Timer();		
						taskAux = new TTask(this);
						taskAux.iActiveTimerIndexInTimerVector = iTimerIndexInTimerVector;
						this.vectTimerObjectItems.setElementAt(timerAux, (ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TIMER_OBJECT_IDX]));
						this.vectTimerObjectItems.setElementAt(taskAux, (ivectActualTimerItems[K_ZA_UI_ATTR_TIMER_TASK_OBJECT_IDX]));
						if(timer!=null){
							timer.cancel();
							timer=null;
						}


					}
					}
				}
			}			
		}		
	}
	
	/**
	 * Each firing hands the row index to the owner's timerDoOnEachEvent. The index defaults to 0,
	 * so creators set it right after construction.
	 */
	private static class TTask extends TimerTask {
		private final ProsciuttoTimer owner;
		public int iActiveTimerIndexInTimerVector;	
		private TTask(ProsciuttoTimer timer){
			owner=timer;	
			this.iActiveTimerIndexInTimerVector=0;
		}
		public void run() {
			// The catch keeps an exception from escaping run, since an uncaught exception would
			// end the Timer's thread and stop a repeating task.
			try{			
				owner.timerDoOnEachEvent(this.iActiveTimerIndexInTimerVector);
			}catch(Exception ex)
			{
				System.err.println("Exception on timer run: "+ex);
			}		
		}
	}	
}
