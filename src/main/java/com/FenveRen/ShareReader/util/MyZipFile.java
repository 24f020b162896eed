/*
 * Extracts every entry of a ZIP archive into an output directory, creating directories as needed
 * and skipping entries whose resolved path falls outside that directory. Returns true once all
 * entries are processed and false when an IOException occurs while reading or writing; errors
 * while closing the streams propagate to the caller.
 */
package com.FenveRen.ShareReader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * @category 解压Zip文档
  * @ClassName:     MyZipFile.java
  *
 */
public class MyZipFile {
	
	public boolean extZipFile(String zipFileString,String outPathString) throws IOException{   
        ZipInputStream inZip = null;   
        FileOutputStream out  = null;
        try {   
        	inZip = new ZipInputStream(new FileInputStream(zipFileString));   
            // The trailing separator makes the prefix check below match whole directory names, so
            // a sibling such as "out2" does not pass for "out".
            String outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
            ZipEntry zipEntry = null;   
            String szName = "";
            while((zipEntry = inZip.getNextEntry()) != null){   
                szName = zipEntry.getName();
                // e.g. output "/x" and entry "a/b.txt" give "/x/a/b.txt"; names containing ".."
                // are resolved by the canonical path check that follows.
                File newFile = new File(outPathString + File.separator + szName);   
                //跳过指向解压目录之外的条目
                if(!newFile.getCanonicalPath().startsWith(outCanonicalPath))
                    continue;
                if(zipEntry.isDirectory()){
                  newFile.mkdirs();
                } else {   
                	if(!newFile.getParentFile().exists())
                		newFile.getParentFile().mkdirs();
                	
                    //获取文件输出流   
                    out = new FileOutputStream(newFile);   
                    //输出文件   
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns data only for the current entry and stops at its end.
                    while((len = inZip.read(buf)) > 0) {   
                        out.write(buf,0,len);   
                    }
                    //关闭输出流   
                    out .close();
                }
            } 
            return true;
        } catch (IOException e){   
            e.printStackTrace();   
        } finally {   
            if(inZip != null) {
                inZip .closeEntry();
            	inZip .close();
            }
            if(out != null){
            	out .close();   
            }
            System.gc();
        } 
        return false;
    }
}
