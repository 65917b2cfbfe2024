/*
 * Static helpers for upload and download paths: one tells web addresses from local paths, one
 * builds the handwriting cache folder under the user cache path, and one renames a file and
 * reports success as a boolean.
 */
package com.xh.gqstu.addition.util;

import android.text.TextUtils;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.utils.FileUtils;

import java.io.File;

public class UpDownLoadUtils {

    /**
     * A null or empty path returns false; any string starting with "http" counts as a web address,
     * so both http and https URLs match.
     */
    public static boolean isInternetAddress(String path){
        AppMethodBeat.i(116);
        if(!TextUtils.isEmpty(path)){
            if(path.startsWith("http")){
                AppMethodBeat.o(116);
                return true;
            }else{
                AppMethodBeat.o(116);
                return false;
            }
        }
        AppMethodBeat.o(116);
        return false;
    }

    public static String getHandwritingFileCachePath(){
        AppMethodBeat.i(119);
        String path = FileUtils.getUserFileCachePath()+ File.separator+"handwriting";
        AppMethodBeat.o(119);
        return path;
    }

    public static boolean renameFile(String oldPath,String newPath){
        AppMethodBeat.i(122);
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        boolean renamed = oldFile.renameTo(newFile);
        AppMethodBeat.o(122);
        return renamed;

    }

}
