/*
 * Copies bundled asset files to /sdcard/photoshow/, keeping their folder layout. GetDateFromAsset
 * lists the top-level asset entries and skips images, sounds and webkit. It then keeps either the
 * FWVGA or the default template and photocover folders, by the screen type given to the
 * constructor, and passes each remaining entry to GetFileInAssetsDirectory. That method recurses:
 * an entry with an empty listing is copied as a file, otherwise each child is visited in turn.
 * Files from the _fwvga folders are written under the default folder names, so both screen
 * variants fill one sdcard layout. Both methods return 0 on success and -1 when they catch an I/O
 * or security error.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetManagerFile {
    private static final String TAG = "AssetMangerFile";
    private static final String SDCARD_DEFAULT_PATH = "/sdcard/photoshow/";
    private static final String DIR_ASSET_TEMPLATE = "template";
    private static final String DIR_ASSET_TEMPLATE_FWVGA  = "template_fwvga";
    private static final String DIR_ASSET_PHOTOCOVER = "photocover";
    private static final String DIR_ASSET_PHOTOCOVER_FWVGA = "photocover_fwvga";
    private static final String ASSET_ORIGINAL_IMAGES = "images";
    private static final String ASSET_ORIGINAL_SOUNDS = "sounds";
    private static final String ASSET_ORIGINAL_WEBKIT = "webkit";
    private static final String ASSET_BACKSLASH = "/";
    /**
     * Stays null when the constructor got a null context; both methods then return 0 without
     * copying anything.
     */
    private AssetManager mAssetManage = null;
    /**
     * 1 skips the _fwvga folders and 3 skips the default ones; any other value copies both sets.
     */
    private int mnScreenType = 0;
    
    public AssetManagerFile(Context context, int nScreenType){
    	if(context != null) {
    		mAssetManage = context.getAssets();
    	}
    	
    	mnScreenType = nScreenType;
    }
    
    public int GetDateFromAsset() {
        int iRes = 0;
        
        try{
        	
            if(mAssetManage != null) {
                String[] strAssetArray = mAssetManage.list("");
                
                for(int nIndex = 0; nIndex < strAssetArray.length; nIndex++) {
                    if( (strAssetArray[nIndex].length() > 0) &&
                        (!strAssetArray[nIndex].equalsIgnoreCase(ASSET_ORIGINAL_IMAGES)) &&
                        (!strAssetArray[nIndex].equalsIgnoreCase(ASSET_ORIGINAL_SOUNDS)) &&
                        (!strAssetArray[nIndex].equalsIgnoreCase(ASSET_ORIGINAL_WEBKIT)) ) {
                    	ArcLog.d(TAG, "in GetDateFromAsset, dir = " + strAssetArray[nIndex]);
                        // screen type 1 skips the FWVGA folders
                        if(1 == mnScreenType) {
                            if( (strAssetArray[nIndex].equalsIgnoreCase(DIR_ASSET_PHOTOCOVER_FWVGA)) || (strAssetArray[nIndex].equalsIgnoreCase(DIR_ASSET_TEMPLATE_FWVGA)) ) {
                            	continue;
                            }
                        }
                        
                        // screen type 3 skips the default folders
                        if(3 == mnScreenType) {
                            if( (strAssetArray[nIndex].equalsIgnoreCase(DIR_ASSET_PHOTOCOVER)) || (strAssetArray[nIndex].equalsIgnoreCase(DIR_ASSET_TEMPLATE)) ) {
                            	continue;
                            }
                        }
                        iRes = GetFileInAssetsDirectory(strAssetArray[nIndex]);
                    
                        // A non-zero result stops the loop, so later top-level folders are not
                        // copied. Nested calls report failures only through their own return
                        // value, which the recursive call site does not read, so only an error at
                        // the top-level entry itself ends this loop.
                        if(iRes != 0) {
                            break;
                        }
                    }
                }
            }
        } catch(SecurityException e){
            ArcLog.e(TAG, e.getMessage());
            iRes = -1;
        } catch(IOException e) {
            ArcLog.e(TAG, e.getMessage());
            iRes = -1;
        }
        
        return iRes;
    }
    
    protected int GetFileInAssetsDirectory(String strDirectoryPath) {
        int iRes = 0;
        boolean bForceUpdate = true;
        try{
            if( (mAssetManage != null) && (strDirectoryPath.length() > 0) ) {
                String[] strAssetArray = mAssetManage.list(strDirectoryPath);
                ArcLog.d(TAG, "path =" + strDirectoryPath);
                // An entry whose listing is empty is handled as a file.
                if( strAssetArray.length <= 0 ) {
                    //Handle file and copy.
                    String strDestDirPath = strDirectoryPath;
 
                    // Example: "photocover_fwvga/a.png" becomes "photocover/a.png", so FWVGA
                    // assets land where the default ones would. The folder name goes to replaceAll
                    // as a regular expression; it holds no special characters.
                    if( strDirectoryPath.startsWith(DIR_ASSET_PHOTOCOVER_FWVGA) ) {
                    	strDestDirPath = strDirectoryPath.replaceAll(DIR_ASSET_PHOTOCOVER_FWVGA, DIR_ASSET_PHOTOCOVER);
                    } else if( strDirectoryPath.startsWith(DIR_ASSET_TEMPLATE_FWVGA) ) {
                    	strDestDirPath = strDirectoryPath.replaceAll(DIR_ASSET_TEMPLATE_FWVGA, DIR_ASSET_TEMPLATE);
                    }
                    
                    ArcLog.d(TAG, "final dest path =" + strDestDirPath);
                    // Example: "template/pj_templates.xml" gives
                    // "/sdcard/photoshow/template/pj_templates.xml".
                    String strDestFile = SDCARD_DEFAULT_PATH + strDestDirPath;
                    File file = new File(strDestFile);

                    // A missing file is created together with its parent folders. An existing file
                    // is deleted and created again, leaving it empty before the copy.
                    if( !file.exists()) {
                    	File filePath = file.getParentFile();
                    	if(!filePath.exists() ) {
                    		filePath.mkdirs();
                    	}
                    	
                    	file.createNewFile();
                    } else if(strDestFile.equalsIgnoreCase(SDCARD_DEFAULT_PATH + "template/pj_templates.xml") && (file.length() > 0) )
                    {
                  	  bForceUpdate = false;     //an existing non-empty pj_templates.xml is not overwritten.
                    } else {
                    	file.delete();
                    	file.createNewFile();
                    } 
                    
                    ArcLog.d(TAG, "file =" + strDestFile);
                    
                    if(bForceUpdate) {
                        InputStream inputFile = mAssetManage.open(strDirectoryPath);
                        FileOutputStream fos = null;
                        // Both streams are closed also when reading or writing fails.
                        try {
                            // Append mode writes onto the file just created or emptied above, so
                            // the result holds exactly one copy of the asset.
                            fos = new FileOutputStream(strDestFile, true);
                            // The buffer is sized from available() and filled by a single read()
                            // before the write.
                            int nSize = inputFile.available();  
                            byte[] buffer = new byte[nSize];  
                            inputFile.read(buffer);
                            fos.write(buffer);
                            fos.flush();
                        } finally {
                            inputFile.close();  
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    } 
                } else {
                    for(int nIndex = 0; nIndex < strAssetArray.length; nIndex++) {
                        // Adds "/" once if the path does not already end in one, so "template" and
                        // child "a.xml" join as "template/a.xml".
                        if( (strDirectoryPath.length() > 0) && 
                            (strDirectoryPath.lastIndexOf(ASSET_BACKSLASH) != (strDirectoryPath.length() - 1)) ) {
                            strDirectoryPath += ASSET_BACKSLASH;
                        }
                        
	                        GetFileInAssetsDirectory(strDirectoryPath + strAssetArray[nIndex]);
                    }
                }
            }
        } catch(FileNotFoundException fne) {
            ArcLog.e(TAG, fne.getMessage());
            iRes = -1;
        } catch(SecurityException e){
            ArcLog.e(TAG, e.getMessage());
            iRes = -1;
        } catch(IOException e) {
            ArcLog.e(TAG, e.getMessage());
            iRes = -1;
        }
        
        return iRes;
    }
}
