/*
 * Holds the HTML page template loaded from the app assets and a fixed block of script tags, and
 * copies the script assets into a chapter directory. The script tags use relative src names that
 * match jsArray, so copyJs must put those files beside the HTML pages that include the block.
 */
package com.FenveRen.ShareReader.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @category 容纳模板内容的容器
  * @ClassName:     TemplateUtil.java
  *
 */
public class TemplateUtil {
	private String templateXML;//容纳Html模板内容的变量
	private String javascriptXML;//包含Javascript脚本文件
	private Context mContext;
	/**
	 * Asset names copied by copyJs; each must also exist in the assets folder.
	 */
	String[] jsArray = new String[]{
			"android.selection.js",
			"epub-core.js",
			"jquery.js",
			"rangy-core.js",
			"rangy-serializer.js"
	};
	
	/**
	 * 
	 * @category 读入Html模板文件
	 * @param context
	 */
	public TemplateUtil(Context context){
		mContext = context;
	
		javascriptXML = "<script language=\"javascript\" src=\"epub-core.js\"></script>\n" +
						"<script language=\"javascript\" src=\"jquery.js\"></script>\n" +
						"<script language=\"javascript\" src=\"rangy-core.js\"></script>\n" +
						"<script language=\"javascript\" src=\"rangy-serializer.js\"></script>\n" +
						"<script language=\"javascript\" src=\"android.selection.js\"></script>\n";
						
		//读入模版信息              
		InputStream templateXML_stream;
		try {
			// On any read failure the error is printed and templateXML stays null, which is what
			// getTemplate then returns.
			templateXML_stream = context.getResources().getAssets().open("epub-template.html");
			ByteArrayOutputStream templateXML_bout = new ByteArrayOutputStream();
			int oneByte = -1;
			// Reads one byte at a time into memory, and the whole asset is decoded as UTF-8 only
			// after it is fully read.
			while ((oneByte = templateXML_stream.read()) != -1)
				templateXML_bout.write(oneByte);
			byte[] tpBuf = templateXML_bout.toByteArray();
			templateXML_bout.close();
			templateXML_stream.close();

			this.templateXML = new String(tpBuf, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @category 获取Html模板内容
	 * @return String
	 */
	public String getTemplate(){
		return templateXML;
	}
	
	/**
	 * 
	 * @category 获取Javascript脚本内容
	 * @return String
	 */
	public String getJavaScript(){
		return javascriptXML;
	}
	
	/**
	 * Each file is handled on its own: a missing or unreadable asset is skipped while the rest are
	 * still copied, and an existing file of the same name is overwritten.
	 */
	public void copyJs(String parentPath){
		for(int i = 0; i < jsArray.length;i++){
			InputStream TemplateJS_stream;
			try {
				TemplateJS_stream = mContext.getResources().getAssets().open(jsArray[i]);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int oneByte = -1;
				while ((oneByte = TemplateJS_stream.read()) != -1)
					outStream.write(oneByte);
				TemplateJS_stream.close();
				byte[] tmpBuf = outStream.toByteArray();
				outStream.close();
				
				try (FileOutputStream fileout = new FileOutputStream(new File(parentPath).getPath() + "/" + jsArray[i])) {
					fileout.write(tmpBuf, 0,tmpBuf.length);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
