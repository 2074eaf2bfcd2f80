/*
 * Stores image-array definitions as rows of fixed-width int records, loads and caches the Image
 * objects those records point to, and paints them. A definition is built in order:
 * createImageArrayDefinition formats a "&."-separated attribute string for TemporalView to parse,
 * addElementDefinition copies the parsed ints into the chosen row and maps the UID to that row,
 * and endUIImageArrayDefinition closes the row and marks its images as not loaded. Paths and
 * alignments are held as AppString indices. Loaded images sit in the shared
 * vectImageObjectsFetched, which each record refers to by index, so arrays naming the same path
 * can share one Image. Loading, painting and size queries find a row through the UID table, then
 * walk its records until a terminator.
 */
package com.velrovel.zamae;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProsciuttoImageArray 
{

// ItemType + UID + Path + XCoord + YCoord + Width + Height + Alignment + ActualImage object index + AllowDelete
public static final String K_ZA_UI_IMAGEARRAY = "904",
						   K_ZA_UI_IMAGEPLAIN = "909";

/**
 * Each record spans K_ZA_UI_ATTR_IMAGEARRAY_QTY + 1 = 10 ints, because the attribute indices run
 * from 0 to 9, so attribute k of the record starting at offset j is at j + k. For example, the
 * second record's path is at 10 + 2 = 12.
 */
public static final int K_ZA_UI_IMAGEARRAY_INT = 904,
					    K_ZA_UI_IMAGEPLAIN_INT = 909,
					    K_ZA_UI_ATTR_IMAGEARRAY_QTY = 9,
					    K_ZA_UI_ATTR_IMAGEARRAY_ITEM_TYPE_IDX = 0,
					    K_ZA_UI_ATTR_IMAGEARRAY_UID_IDX = 1,
					    K_ZA_UI_ATTR_IMAGEARRAY_PATH_IDX = 2,
					    K_ZA_UI_ATTR_IMAGEARRAY_XCOORD_IDX = 3,
					    K_ZA_UI_ATTR_IMAGEARRAY_YCOORD_IDX = 4,
					    K_ZA_UI_ATTR_IMAGEARRAY_WIDTH_IDX = 5,
					    K_ZA_UI_ATTR_IMAGEARRAY_HEIGHT_IDX = 6,
					    K_ZA_UI_ATTR_IMAGEARRAY_ALIGNMENT_IDX = 7,
					    K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX = 8,
					    K_ZA_UI_ATTR_IMAGEARRAY_ALLOWDELETE_IDX = 9;
          
/**
 * One row per image array, holding records back to back; a -1 in a record's item-type position
 * ends the walk in most loops and marks a row as free in checkImageArrayHasEmptySlots.
 */
protected int[][]	ivectImageArrays;
/**
 * Row most recently read by the paint handler or the max-size query.
 */
protected 		int[] 		ivectActualImageArrayItems;			
/**
 * Next fresh row to use; it advances only when a definition did not reuse a freed row below it.
 */
public 		int 		iLastImageArrayIdx = 0;
/**
 * Write offset inside the row being filled, advanced by the number of ints each
 * addElementDefinition copies.
 */
protected 		int 		iLastImageArrayAttrsIdx=0;
private 		String		strElemAttrArray;  									

/**
 * The pair chosen by checkImageArrayHasEmptySlots: whether a freed row is being reused, and the
 * row that addElementDefinition writes into.
 */
protected 		boolean		bUsedEmptyImgSlot = false;
protected 		int			iImgEmptySlot = -1;
protected 		boolean 	bImageInjectionOpen=false;  //we use this variable so we don't have to calc the checkImageArrayHasEmptySlots() everytime we insert an image into an imagearray

/**
 * Shared scratch reference written by the loading and painting methods; createImage returns it for
 * "file:" names.
 */
protected 		Image  		img;											
/**
 * Cache of loaded images; a record's object attribute is an index here, and null entries are free
 * positions that loadImagesForThisImageArray fills first.
 */
protected     	Vector 		vectImageObjectsFetched;						
protected     	String  	strImageName;

private za_UI_api proshObject;		
private Graphics	g;	
// Offset of the item found by the last ZA_UI_Api_GetImageArrayIndex lookup
protected int 		iImgArraySubIndex=-1;  

/**
 * Maps the decimal string of an element UID to an Integer row index of ivectImageArrays.
 */
private Hashtable hshUIDIndexes;


	public ProsciuttoImageArray(za_UI_api a_proshObject)
	{
		proshObject = a_proshObject;
		// Keeps the host's Graphics.
		g=proshObject.g;

		hshUIDIndexes=new Hashtable();
	}

	/**
	 * Null arguments get defaults: blank path, origin 0,0, full screen size, alignment "7|6" and
	 * allow-delete "1". The object attribute is always written as "-1" because no image is loaded
	 * yet. For the result to be stored, addElementDefinition must be called after this.
	 */
	public void createImageArrayDefinition (String a_iarray_uid,    // UID
												 String a_iarray_path,   // Image path
												 String a_iarray_xcoord,
												 String a_iarray_ycoord,
												 String a_iarray_width,
												 String a_iarray_height,
												 String a_iarray_alignment,
												 String a_iarray_allowdelete )
	{
		strElemAttrArray = new String();

		// Default alignment "7|6" is vertical and horizontal center
		strElemAttrArray = "904" + "&." +
               			   a_iarray_uid + "&." +
      					   ( (a_iarray_path!=null)?a_iarray_path:" " ) + "&." +
      					   ( (a_iarray_xcoord!=null)?a_iarray_xcoord:"0" ) + "&." +
      					   ( (a_iarray_ycoord!=null)?a_iarray_ycoord:"0" ) + "&." +
      					   ( (a_iarray_width!=null)?a_iarray_width:String.valueOf(proshObject.iScreenWidth) ) + "&." +
      					   ( (a_iarray_height!=null)?a_iarray_height:String.valueOf(proshObject.iScreenHeight) ) + "&." +
      					   ( (a_iarray_alignment!=null)?a_iarray_alignment:"7|6" ) + "&." +
      					   "-1" + "&." +
      					   ( (a_iarray_allowdelete!=null)?a_iarray_allowdelete:"1" ) + "&.";

      	// TemporalView is reset before the new string is set so that no attributes from an earlier
      	// element are mixed into this parse.
      	TemporalView.reset();
      	TemporalView.a_strFormattedAttrStringArray = strElemAttrArray;
      	TemporalView.ZA_UI_Api_ElementConstructorFromStringArray(1);
	}
	
	public void startUIImageArrayDefinition ()
	{
		//Empty
	}

	public void endUIImageArrayDefinition()
	{
		int iPathIdx = -1;
		
		// A reused freed row lies below iLastImageArrayIdx, so the fresh-row counter only moves
		// when a new row was consumed.
		if(!bUsedEmptyImgSlot)
		{
			iLastImageArrayIdx++;
		}
		iLastImageArrayAttrsIdx=0;  						//Index of the next attribute set when we add one in addElementDefinition
		
		// Closing injection makes the next addElementDefinition choose a target row again.
		bImageInjectionOpen=false;
		
		//Mark every image with a path as not loaded yet
		for (int i=0; (i<ivectImageArrays[iImgEmptySlot].length)&&(ivectImageArrays[iImgEmptySlot][i]!=-1) ;i=i+K_ZA_UI_ATTR_IMAGEARRAY_QTY+1)
		{
			iPathIdx = ivectImageArrays[iImgEmptySlot][i + K_ZA_UI_ATTR_IMAGEARRAY_PATH_IDX];
        	
			// Only records whose path index resolves to a string are marked not loaded; records
			// without a usable path keep their value.
			if((iPathIdx>-1) && (AppString.getAppString(iPathIdx)!=null))
			{
				try
                		{
                    	ivectImageArrays[iImgEmptySlot][i+K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]=-1;	//-1 means we havent loaded that image object before			 

						img = null;
					}
                	catch(Exception e) {}
			}
		}
	}

	/**
	 * Finds the first row whose first item type is -1. If it lies below iLastImageArrayIdx it is
	 * reused; otherwise iLastImageArrayIdx becomes the target. If no row matches, both fields keep
	 * their previous values. Example: with iLastImageArrayIdx 3 and row 1 freed, the target is row
	 * 1 and the method returns true.
	 */
	public boolean checkImageArrayHasEmptySlots()
	{
		for ( int i=0; i<ivectImageArrays.length; i++ )
		{
			if( ivectImageArrays[i][K_ZA_UI_ATTR_IMAGEARRAY_ITEM_TYPE_IDX] == -1 )
			{
				if( i < iLastImageArrayIdx )
				{
					bUsedEmptyImgSlot = true;
					iImgEmptySlot = i;
				}
				else
				{
					bUsedEmptyImgSlot = false;
					iImgEmptySlot = iLastImageArrayIdx;
				}
				break;
			}
		}
		return bUsedEmptyImgSlot;
	}
	
	public void addElementDefinition ()
	{
		// The target row is chosen only once per definition, so every element of the same array is
		// written into the same row.
		if(!bImageInjectionOpen)
		{
			bImageInjectionOpen=true;
			checkImageArrayHasEmptySlots();
		}
		
		// The record is copied at the current offset, and the offset then moves past it so the
		// next element lands right after it.
		iLastImageArrayAttrsIdx += TemporalView.arraycopy(ivectImageArrays[iImgEmptySlot], iLastImageArrayAttrsIdx);
		// Each element's UID is mapped to the row; a repeated UID replaces the earlier mapping.
		hshUIDIndexes.put( String.valueOf( TemporalView.ivectTemporalViewAttrs[K_ZA_UI_ATTR_IMAGEARRAY_UID_IDX] ) , new Integer(iImgEmptySlot) );
		
		TemporalView.reset();
	}

	/**
	 * Returns 0 once the row has been found and loading was attempted, or -9 if the UID is
	 * negative or not in the table. Images that fail to load are not reported.
	 */
	public int ensureLoadImagesForThisImageArray(int a_iImageArrayUID)
	{
		int iImgArrIdx = -1;
		int retCode = -9;
		
		if(a_iImageArrayUID>=0)
		{
			iImgArrIdx = ZA_UI_Api_GetImageArrayIndex(a_iImageArrayUID );
			
			if(iImgArrIdx > -1)
			{ 
				loadImagesForThisImageArray(iImgArrIdx);
				retCode = 0;
			}
		}
		return retCode;
	}

	/**
	 * Compacts the image cache. Walking rows in order and stopping each row at its first record
	 * whose type is not 904, every record that points to a non-null cached image has that image
	 * appended to a new vector, and the record is re-pointed to the new position. Example: if the
	 * first such record points at slot 5, it becomes slot 0. Images that no record references are
	 * dropped.
	 */
	protected void rearrangeImageVector() 
	{
		int iCurItemAttribQty = K_ZA_UI_ATTR_IMAGEARRAY_QTY;
		Vector vectImgObjAux;

		vectImgObjAux=new Vector();

		for (int i=0; i<ivectImageArrays.length; i++) 
		{
			for (int j=0; (j<ivectImageArrays[i].length) && ((ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_ITEM_TYPE_IDX] == K_ZA_UI_IMAGEARRAY_INT));j+=iCurItemAttribQty + 1) 
			{
				//Item to Keep. Get the image from the current vector and move it into the aux and update the array value
				if((ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX] > -1) && 
					(vectImageObjectsFetched.size() > ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]) &&
					(vectImageObjectsFetched.elementAt(ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]) != null))
				{
					vectImgObjAux.addElement( vectImageObjectsFetched.elementAt(ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]) ); 	// Add new reference to image
					ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX] = vectImgObjAux.size() - 1;
				}
			}
		}
		// The old vector is emptied before the swap so it holds no image references when
		// collection is requested.
		vectImageObjectsFetched.removeAllElements();
		vectImageObjectsFetched=null;
		vectImageObjectsFetched=vectImgObjAux;
		System.gc();
	}

	/**
	 * Unlinks every 904 record from the cache and empties it; images are loaded again on the next
	 * loadImagesForThisImageArray.
	 */
	public void resetAllImages ()
	{
		int iCurItemAttribQty = K_ZA_UI_ATTR_IMAGEARRAY_QTY;

		for (int i=0; i<ivectImageArrays.length; i++) 
		{
			for (int j=0; (j<ivectImageArrays[i].length) && ((ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_ITEM_TYPE_IDX] == K_ZA_UI_IMAGEARRAY_INT));j+=iCurItemAttribQty + 1) 
			{
				ivectImageArrays[i][j + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX] = -1;  								 // set image idx to -1; when we fetch it, we will store "AT THIS POINT" the idx for direct access
			}
		}
		vectImageObjectsFetched.removeAllElements();
		vectImageObjectsFetched.trimToSize();
	}



	//Looks for an already fetched image with the same path in every image array except the pivot one.
	//Returns its image object index, or -1 if there is none
	private int ZA_UI_Api_GetImageArrayImageObjectIndex(String a_strPath, int a_iImageArrayPivotIndex)
	{
		String strImgToComparePath=null;
		int iPathIdx = -1;
		int iIndexFound=-1;
		boolean bFound=false;
		
		if(a_strPath!=null)
		{	
			for (int j=0; (j<ivectImageArrays.length) && (!bFound);j++)
			{
				//Dont check the pivot Image Array
				if(j!=a_iImageArrayPivotIndex)
				{
					for (int i=0; (i<ivectImageArrays[j].length) && (!bFound) && ivectImageArrays[j][i]!=-1; i+=K_ZA_UI_ATTR_IMAGEARRAY_QTY + 1)
					{
						iPathIdx = ivectImageArrays[j][(i + K_ZA_UI_ATTR_IMAGEARRAY_PATH_IDX)];

						if(iPathIdx>-1)
						{
							strImgToComparePath = AppString.getAppString(iPathIdx);
							if( (strImgToComparePath!=null) && (strImgToComparePath.compareTo(a_strPath)==0) )
							{	
								bFound = true;
								iIndexFound = ivectImageArrays[j][(i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX)];

								if( (iIndexFound>-1) && (vectImageObjectsFetched.elementAt(iIndexFound) == null) )
								{
									iIndexFound = -1;
								}
								break;
							}
						}
					}
				}
			}	
		}
		return iIndexFound;
	}
	
	/**
	 * For each record that has a path but no image index, the method first tries to share an image
	 * already loaded by another array. Otherwise it loads the file and stores it in the first null
	 * cache slot or appends it. A failure leaves the record at -1, since exceptions are swallowed
	 * per record.
	 */
	public void loadImagesForThisImageArray (int a_iImageArrayIdx)
	{
		int iPathIdx = -1;
		String strImgPath=null;
		int iImgObjectIdx=-1;

		for (int i = 0; (i < ivectImageArrays[a_iImageArrayIdx].length) && (ivectImageArrays[a_iImageArrayIdx][i]!=-1);i=i+K_ZA_UI_ATTR_IMAGEARRAY_QTY+1) 
        {
        	//Pre - take path from imagearray definition
        	iPathIdx = ivectImageArrays[a_iImageArrayIdx][i + K_ZA_UI_ATTR_IMAGEARRAY_PATH_IDX];
        	if(iPathIdx>-1)
        	{	
            	strImgPath = AppString.getAppString( iPathIdx);
            
            if(strImgPath!=null)
            {
            	// Records that already hold an index are skipped, so calling this again does not
            	// reload or duplicate images.
            	if(ivectImageArrays[a_iImageArrayIdx][i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]<0)  // if its already set to its actual idx (>=0) we dont need to check anything
            	{	
                	try
                	{
                	   //Check first if image has already been fetched for another image array
                	   
                	   iImgObjectIdx = ZA_UI_Api_GetImageArrayImageObjectIndex(strImgPath, a_iImageArrayIdx);
                	   if(iImgObjectIdx > -1)
                	   {                    	
                    	ivectImageArrays[a_iImageArrayIdx][i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX] = iImgObjectIdx; 
                    				// store index for direct access 
						img =(Image) vectImageObjectsFetched.elementAt(iImgObjectIdx);
                	   }
                	   else
                	   {
						// img is cleared first because createImage returns this same field for
						// "file:" names.
						img = null;
						img = createImage(strImgPath);  
						if(img!=null)
						{
							// Reuse a free slot in the vector if there is one
							for (int j=0; j<vectImageObjectsFetched.size();j++)
							{
								if(vectImageObjectsFetched.elementAt(j)==null)
								{
									 iImgObjectIdx = j;
									 break;
								}
							}

							if(iImgObjectIdx>-1)
							{
								 vectImageObjectsFetched.setElementAt(img,iImgObjectIdx);
								 ivectImageArrays[a_iImageArrayIdx][i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]=iImgObjectIdx;
							}
							else
							{
								vectImageObjectsFetched.addElement(img);
								ivectImageArrays[a_iImageArrayIdx][i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]=vectImageObjectsFetched.size()-1;	 // store index for direct access
							}
						}
					   }
					}
					catch(Exception e) {}
				}
			}
            }
        }
	}
	
	/**
	 * The argument is not used; the result is the record offset found by the latest
	 * ZA_UI_Api_GetImageArrayIndex call, or -1 if that lookup matched no record.
	 */
	public int ZA_UI_Api_GetImageArraySubIndex ( int iImageArrayID )
	{
		return iImgArraySubIndex; 
	}
	
	/**
	 * Resolves the row through the UID table, then scans its records for a 904 record whose UID
	 * attribute equals the argument and stores that offset in iImgArraySubIndex. The row index is
	 * returned even when no record matches. An unknown UID returns -1.
	 */
	public int ZA_UI_Api_GetImageArrayIndex ( int iImageArrayID )
	{
		int iIArrayIndex = -1;

		Integer nTmp = (Integer)hshUIDIndexes.get( String.valueOf( iImageArrayID ) );
		if(nTmp!=null)
		{
			iIArrayIndex = nTmp.intValue();
		}
		
		iImgArraySubIndex = -1;
		if(iIArrayIndex > -1)
		{
			// The scan runs only while the item-type value is not negative, so the row must end
			// with a negative item type for the scan to stop.
			for (int j=0; (ivectImageArrays[iIArrayIndex][j + 0]>-1); j=j+K_ZA_UI_ATTR_IMAGEARRAY_QTY+1)
			{
				if ( (ivectImageArrays[iIArrayIndex][j + 0] == K_ZA_UI_IMAGEARRAY_INT) && 
					 (ivectImageArrays[iIArrayIndex][j + K_ZA_UI_ATTR_IMAGEARRAY_UID_IDX] == iImageArrayID) )
				{
					iImgArraySubIndex = j;
					return iIArrayIndex;
				}
			}
		}
		return iIArrayIndex;
	}
	
	/**
	 * Only the table entry is removed; the row contents stay in place.
	 */
	public void removeUIDFromHashtable( int a_iElementUID )
	{
		if(a_iElementUID>-1)
		{
			hshUIDIndexes.remove( String.valueOf(a_iElementUID) );
		}
	}
		
		
	/**
	 * Reads the raw int at start offset plus attribute index, with no range check; path and
	 * alignment values come back as AppString indices.
	 */
	public int ZA_UI_Api_GetImageArrayAttributeValue(int a_iImgArrayIdx, int a_iImgStartOffAttrsIdx, int a_iAttrIndex)
	{
		int iAttrValue = -1; 

		iAttrValue = ivectImageArrays[a_iImgArrayIdx][a_iImgStartOffAttrsIdx + a_iAttrIndex];
		return iAttrValue;
	}


	/**
	 * Draws each 904 record of the row with its cached image, offset by the context origin. A null
	 * Graphics falls back to the host's. Records with no cached image are skipped rather than
	 * loaded here.
	 */
	public void ZA_UI_Api_Paint_Any_ImageArray_Handler( Graphics a_graphics, int iImageArrayIdx, int iContextXStart, int iContextYStart, int iContextWidth, int iContextHeight )
	{
		int iXcoord,iYcoord;
		String strImageAlignment = new String();
		Vector vectAttrs;
		int iAlignmentConst=0;
        boolean err = false;
        Graphics gLocal=a_graphics;
        
        vectAttrs = new Vector();

		if (a_graphics == null)
		{
		   gLocal=proshObject.g;
		}
 			
		if (iImageArrayIdx > -1) 
		{
			ivectActualImageArrayItems = ivectImageArrays[iImageArrayIdx];

			for(int i=0;(i<ivectActualImageArrayItems.length) && (ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_ITEM_TYPE_IDX]==K_ZA_UI_IMAGEARRAY_INT) ; i=i+K_ZA_UI_ATTR_IMAGEARRAY_QTY + 1)
			{
				strImageAlignment=AppString.getAppString( ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_ALIGNMENT_IDX]);
		
				iXcoord = ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_XCOORD_IDX];
                iYcoord = ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_YCOORD_IDX];
                
                //Special case for Y=%h 	Image will be printed on "bottom"
                //and X=%W  Image will be printed on "right side"
                if( iYcoord == -2 )
                   iYcoord = proshObject.iScreenHeight;
                if( iXcoord == -3 )
                   iXcoord = proshObject.iScreenWidth;
                  
           		// With a positive context origin, a coordinate beyond the context's far edge is
           		// moved to the context start; the context origin is then added again when the
           		// image is drawn.
           		if( iContextYStart > 0 )
                {
                	if( iYcoord > ( iContextYStart + iContextHeight) )
                	{	
						iYcoord = iContextYStart;
                	}
                }
                if( iContextXStart > 0 )
                {
                	if( iXcoord > ( iContextXStart + iContextWidth) )
                	{
						iXcoord = iContextXStart;
                	}
                }
				
				// Tokens map to anchors: 1 TOP, 2 BOTTOM, 3 LEFT, 4 RIGHT, 6 HCENTER and 7
				// VCENTER. iAlignmentConst is reset only when a string exists, so a record without
				// one keeps the previous record's anchor.
				if (strImageAlignment != null) 
				{
					StringDefs.split(vectAttrs, strImageAlignment, "|");
					
					// fetch the alignment constant	
                    iAlignmentConst=0;			 

					for (int j=0; j<vectAttrs.size(); j++)
                    {
           					if(vectAttrs.elementAt(j).toString().compareTo("1")==0)
					   			iAlignmentConst |= Graphics.TOP;
							else 	if(vectAttrs.elementAt(j).toString().compareTo("4")==0)
								iAlignmentConst |= Graphics.RIGHT;
							else		if(vectAttrs.elementAt(j).toString().compareTo("2")==0)
								iAlignmentConst |= Graphics.BOTTOM;
							else			if(vectAttrs.elementAt(j).toString().compareTo("3")==0)
								iAlignmentConst |= Graphics.LEFT;
							else 				if(vectAttrs.elementAt(j).toString().compareTo("6")==0)
								iAlignmentConst |= Graphics.HCENTER;
							else 					if(vectAttrs.elementAt(j).toString().compareTo("7")==0)
								iAlignmentConst |= Graphics.VCENTER;
					}
			    }

	   			// Horizontal centering or right alignment replaces the stored X, while vertical
	   			// centering adds to the stored Y. Example: a context of 0,0,240,320 with "7|6" and
	   			// Y 0 draws at 120,160, anchored at the image center.
	   			if((iAlignmentConst & Graphics.HCENTER)>0)
	   			  iXcoord = iContextWidth/2;
	   			else if((iAlignmentConst & Graphics.RIGHT)>0)
	   			  iXcoord = iContextWidth;
	   			
	   			if((iAlignmentConst & Graphics.VCENTER)>0)
	   			  iYcoord = iYcoord + iContextHeight/2;
				 
				try
				{
					img = null;
					if((ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]>-1) && (ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]<vectImageObjectsFetched.size()))
					{
						img =(Image) vectImageObjectsFetched.elementAt(ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]);
					}

					if(img==null)
					{
					   err=true;
					}
				}
				catch(Exception e)
				{
				   System.err.println("EXCEPCION: "+e);
				   err=true;
				}
			
				if(!err)
				{
					gLocal.drawImage(img,iXcoord+iContextXStart,iYcoord+iContextYStart,iAlignmentConst);
				}
				// The flag is cleared so that one missing image does not stop later records from
				// drawing.
				err=false;
			}
		}

		StringDefs.reinitialiseSelf();
	}

			
			
	/**
	 * Returns {height, width}. Stored values are used only when both are positive; otherwise both
	 * are taken from the image, cached or loaded for the call. Example: width 50, height -1 and a
	 * 32x16 image give {16, 32}. If loading fails, the stored values, -1 where unset, are
	 * returned.
	 */
	public int[] ZA_UI_Api_GetImageHeightAndWidth(int[] ivectImageDefinition,int iStartOffset)
	{
    	String strImageToFetch=new String();

    	boolean err = false;
		int iHeight=-1;
		int iWidth=-1;
		int[] iarrSizes = new int[2];
		
		if(ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_HEIGHT_IDX]>-1)	//-1 Means there was no sets for H or W attrs  so we fetch at the very last possible stage the height & width from image file
		{  			
  		  	iHeight = ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_HEIGHT_IDX];
		}
		if(ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_WIDTH_IDX]>-1)
		{
	 	  	iWidth = ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_WIDTH_IDX];
		}
		
  		if( (iWidth<=0)||(iHeight<=0) ) 
  		{
  			// Go inside if W or H not set (-1) or if <=0
  			strImageToFetch = AppString.getAppString(ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_PATH_IDX]);
   			try 
			{
        		img = null;
				if((ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]>-1) && (ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]<vectImageObjectsFetched.size()))
				{
					img = (Image) vectImageObjectsFetched.elementAt(ivectImageDefinition[iStartOffset+K_ZA_UI_ATTR_IMAGEARRAY_OBJECT_IDX]);
				}
			
				if (img == null)
				{
					img = createImage(strImageToFetch);
				}
				
				if(img ==null)
				{
				   err=true;
				}
			}
    	    catch (Exception e) 
			{
				err=true;
			}
			
			if(!err) 
			{	
				iWidth=img.getWidth();
				iHeight=img.getHeight();
			}
		
			err = false;
		}
		
		iarrSizes[0] = iHeight;
		iarrSizes[1] = iWidth;

		return iarrSizes;
	}
	
	/**
	 * Largest height and width over the row's 904 records. The maxima start at 0, so -1 sizes
	 * never count, and an index of -1 gives {0, 0}.
	 */
	public int[] ZA_UI_Api_GetImageArray_MaxHeightAndWidth(int iImageArrayIdx)
	{
		int iMaxHeight=0;
		int iMaxWidth=0;
		int[] arrSize = new int[2];
		int[] ivectImgSize;
		
		if (iImageArrayIdx > -1) 
		{
			ivectActualImageArrayItems = ivectImageArrays[iImageArrayIdx];
			
			for(int i=0;(i<ivectActualImageArrayItems.length) && (ivectActualImageArrayItems[i + K_ZA_UI_ATTR_IMAGEARRAY_ITEM_TYPE_IDX]==K_ZA_UI_IMAGEARRAY_INT) ; i=i+K_ZA_UI_ATTR_IMAGEARRAY_QTY + 1)
			{
				ivectImgSize = ZA_UI_Api_GetImageHeightAndWidth(ivectActualImageArrayItems,i);
				
				if(ivectImgSize[0] > iMaxHeight)
				{
					iMaxHeight = ivectImgSize[0];
				}
				if(ivectImgSize[1] > iMaxWidth)
				{
					iMaxWidth = ivectImgSize[1];
				}
			}
		}
		
		arrSize[0] = iMaxHeight;
		arrSize[1] = iMaxWidth;
		return arrSize;
	}
	
	/**
     * creates the given image within a MIDLet.
     *
     * @exception java.io.IOException if an I/O error
     * occurs, most likely the image file does not exist
     *
     * @param name the resource name on the filesystem
     * @return the Image created
     */
    public Image createImage (String name) throws IOException 
    {
        // Names starting with "/" are loaded as application resources. "file:" names return the
        // img field as it stands, and any other name throws IOException.
        if (name.startsWith("/")) 
        {
            return Image.createImage(name);
        } 
        else 
        if (name.startsWith("file:")) 
        {
        	if (!proshObject.supportsFileConnectionAPI()) 
        	{
        		img=null;
            } 
            System.gc();
            return img; 
        }
        throw new IOException("Unsupported media");
    }
}
