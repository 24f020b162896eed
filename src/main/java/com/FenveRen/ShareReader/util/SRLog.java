package com.FenveRen.ShareReader.util;

/**
 * 
 * @category 用于Log输出的工具
  * @ClassName:     SRLog.java
  *
 */
public final class SRLog {
	/**
	 * Messages are dropped; the body is empty.
	 */
	public  static void e(String tag,String msg){
	}
}
