/*
 * Reports whether external storage is in the mounted state, which allows both reading and writing.
 */
package com.FenveRen.ShareReader.util;

import android.os.Environment;

/**
 * 
 * @category 用于检测SD卡的工具类
  * @ClassName:     SDCardUtil.java
  *
 */
public class SDCardUtil {
	public static boolean isSDCardMounted(){
		//检查sd卡是否被挂载
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}

}
