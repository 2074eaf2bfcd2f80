package com.velrovel.zamae;

/**
 * Applications of this framework build upon a memory structure of resource strings.
 * To avoid continuously calling and reserving new strings, this class is defined to provide an easy and optimally allocated set of string resources.
 * 
 * @see AppString#allocate(int)
 * @see AppString#getAppString(int)
 * @see AppString#setAppString(int, String)
 * @see AppString#addAppString(String)
*/
public final class AppString {

	/**
	 * Static allocation of all application's constant string resources.
	 */

	private static StringBuffer[] iallAppStrings;
	private static int iLastStringIdx = 0;
	private static int iMaxAppStrings = 0;
	  
	/**
	 * Initializes the string resources of the application.
	 * Defines how many slots will be allocated for permanent strings.
	 * 
	 * @param maxAppStrings How many strings can be stored.
	 */
	public static void allocate(int maxAppStrings) {
		// Previously stored strings are discarded and adding starts again from slot 0.
		iLastStringIdx = 0;
		iMaxAppStrings = maxAppStrings;
		iallAppStrings = new StringBuffer[iMaxAppStrings];
	}

	/**
	 * Fetch the string object from the cache array.
	 * 
	 * @param indx The index to the array of pre-allocated strings.
	 * @return The static string, if any.
	 * 
	 * @see AppString#setAppString(int, String)
	 */
	public static String getAppString(int indx) {
		String strToReturn = null;
		// Negative indexes and empty slots give null. An index at or past the allocated size
		// throws ArrayIndexOutOfBoundsException.
		if (indx > -1) {
			if (iallAppStrings[indx]!= null) {
				strToReturn = iallAppStrings[indx].toString();
			}
		}
		return strToReturn;
	}

	/**
	 * Sets a string in the allocated string resources. Indexes outside the allocated range are ignored.
	 * 
	 * @param indexWhereToSet The position in the structure.
	 * @param stringToSet The string to store in the permanent structure, or null to clear the slot.
	 * 
	 * @see #getAppString(int)
	 */
	public static void setAppString(int indexWhereToSet, String stringToSet) {
		if ((indexWhereToSet > -1) && (iallAppStrings.length > indexWhereToSet)) {
			if (stringToSet != null) {
				iallAppStrings[indexWhereToSet] = new StringBuffer(stringToSet);
			}
			else {
				iallAppStrings[indexWhereToSet] = null;
			}
		}
	}
	/**
	 * Function to add a string element dynamically.
	 * 
	 * @return The index that will had been attributed in the array of resource constant pre-allocated strings. Returns negative number in case of invalidity, or error.
	 *
	 * @see #allocate(int)
	*/
	protected static int addAppString(String stringToAdd) {
		// Will provide -1 in default so the user can use an if(>-1) test.
		int iEmptySlotFound = -1;

		// Returns -1 for a null string or when every slot is taken. After allocate(3), three adds
		// return 0, 1 and 2, and a fourth returns -1.
		if (stringToAdd != null) {
			// Look for an empty space within the boundaries of what had been allocated in the first place of requested size.
			for (int i=0;i<iallAppStrings.length;i++) {
				if (iallAppStrings[i] == null) {
					iEmptySlotFound = i;
					break;
				}
			}
			if (iEmptySlotFound > -1) {
				// iLastStringIdx is one past the highest slot handed out. The empty slot is used
				// where it was found, below that mark or not.
				if (iEmptySlotFound >= iLastStringIdx) {
					// Should increment the maximum array size gotten so far.
					iLastStringIdx = iEmptySlotFound + 1;
				}
				iallAppStrings[iEmptySlotFound] = new StringBuffer(stringToAdd);
			}
		}
		return iEmptySlotFound;
	}

}
