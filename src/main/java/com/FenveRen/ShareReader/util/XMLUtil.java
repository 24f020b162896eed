/*
 * Turns a chapter HTML file into a full reader page. The constructor reads the file as UTF-8 along
 * with the reading settings. MergeHtml cuts out the inner head and body markup and fills them,
 * together with layout values, into the template through String.format. createTempHtml writes the
 * result beside the source file. Font size and line height come from shared preferences unless the
 * six-argument constructor overrides them.
 */
package com.FenveRen.ShareReader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.FenveRen.ShareReader.data.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @category 对进行XML处理或拼接的工具
  * @ClassName:     XMLUtil.java
  *
 */
public class XMLUtil {
	private String fileXML;//保存含有htmlXML源代码的变量
	private String templateXML;//容纳Html模板内容的变量
	private int fontSize;
	private float lineHeight;
	private SharedPreferences settings;
	private String javascriptXML;
	private Context mContext;
	private int width;
	private int height;
	
	/**
	 * Appends the formatted text, so the template's format specifiers must match the argument list
	 * in count, order and type.
	 */
	private void sprintf(StringBuffer buf,String paramString, Object... paramArrayOfObject){
		  buf.append(String.format(paramString, paramArrayOfObject));
	}

	/**
	 * 
	 * @category 读入文件并转换成String格式
	 * @param context,fileXML,templateXML,javascriptXML
	 */
	public XMLUtil(Context context, File fileXML,String templateXML,String javascriptXML){
		mContext = context;
		settings = context.getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE);
		fontSize = settings.getInt("font_size", Constant.Settings.default_font_size);
		lineHeight = settings.getFloat("line_height", Constant.Settings.default_line_height);
		
		//	读入Html文件 
		try {
			// On a missing or unreadable file fileXML stays null and MergeHtml later returns null.
			InputStream fileXML_stream = new FileInputStream(fileXML);
			ByteArrayOutputStream fileXML_bout = new ByteArrayOutputStream();

			int oneByte = -1;
			while ((oneByte = fileXML_stream.read()) != -1)
				fileXML_bout.write(oneByte);
			byte[] fBuf = fileXML_bout.toByteArray();
			fileXML_bout.close();
			fileXML_stream.close();
			this.fileXML = new String(fBuf, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.templateXML = templateXML;
		this.javascriptXML = javascriptXML;
	}
	
	/**
	 * 
	 * @category 重载构造函数，增加了参数用来接收字体大小和行高
	 * @param context,fileXML,templateXML,javascriptXML,fontSize,lineHeight
	 */
	public XMLUtil(Context context, File fileXML,String templateXML,String javascriptXML,int fontSize,float lineHeight){
		// The preference values are read first by the delegated constructor and then replaced by
		// the given ones.
		this(context,fileXML,templateXML,javascriptXML);
		this.fontSize = fontSize;
		this.lineHeight = lineHeight;
	}
	
	/**
	 * 
	 * @category 合并Html内容至Html模板
	 * @return String
	 */
	public String MergeHtml(){
		int startIndex = 0;
		int endIndex = 0;
		String finalXML = null;
		if(fileXML == null ||  (fileXML.indexOf("<head") == -1)) return finalXML;

		//	取上部信息中的css，js头文件信息，放入下部文件
		startIndex = (fileXML.indexOf("<head") + (new String("<head")).length());
		if(startIndex > fileXML.length() - 1) return finalXML;
		int rightTagIndex = fileXML.substring(startIndex).indexOf(">");	
		endIndex = fileXML.indexOf("</head>");
		if(endIndex == -1 || startIndex + rightTagIndex + 1 > fileXML.length() - 1) return finalXML;
		String headString = fileXML.substring(startIndex + rightTagIndex + 1, endIndex);
		int pleft = settings.getInt("padding_left", Constant.Settings.default_pleft);
		int pright = settings.getInt("padding_right", Constant.Settings.default_pright);
		String font = settings.getString("font_type", "default");
		// "default" stands for no chosen font and is passed to the template as an empty string.
		if(font.equals("default"))
			font = "";
		float dlheight = this.lineHeight;
		int dfsize = this.fontSize;
		
		float plheight = this.lineHeight;
		int pfsize = this.fontSize;

		// 取上部信息中的body信息，放入下部文件		
		startIndex = (fileXML.indexOf("<body") + (new String("<body")).length());
		rightTagIndex = fileXML.substring(startIndex).indexOf(">");
		endIndex = fileXML.indexOf("</body>");
		// Like the head part, returns null when there is no body tag or no </body>.
		if(fileXML.indexOf("<body") == -1 || endIndex == -1) return finalXML;
		String bodyString = fileXML.substring(startIndex + rightTagIndex + 1, endIndex);
		// Opening p and h1-h6 tags written in any case or with inner spaces are rewritten in lower
		// case, and whitespace after the tag is dropped; e.g. "< P >  text" becomes "<p>text".
		// Closing tags are left as they are.
		bodyString = bodyString.replaceAll("<\\s*[pP]\\s*>\\s*", "<p>");
		bodyString = bodyString.replaceAll("<\\s*[hH]\\s*1\\s*>\\s*", "<h1>");
		bodyString = bodyString.replaceAll("<\\s*[hH]\\s*2\\s*>\\s*", "<h2>");
		bodyString = bodyString.replaceAll("<\\s*[hH]\\s*3\\s*>\\s*", "<h3>");
		bodyString = bodyString.replaceAll("<\\s*[hH]\\s*4\\s*>\\s*", "<h4>");
		bodyString = bodyString.replaceAll("<\\s*[hH]\\s*5\\s*>\\s*", "<h5>");
		bodyString = bodyString.replaceAll("<\\s*[hH]\\s*6\\s*>\\s*", "<h6>");

		//合并html文件
		StringBuffer buf = new StringBuffer();
		// Arguments in template order: script tags, head markup, Constant.dipScreenHeight minus
		// 50, screen width, left and right padding, font, line height and font size given twice,
		// then the body markup.
		sprintf(buf,this.templateXML,new Object[]{javascriptXML,headString,Constant.dipScreenHeight - 50,Constant.pxScreenWidth,pleft,pright,font,dlheight,dfsize,plheight,pfsize,bodyString});
		
		finalXML = buf.toString();
		return finalXML;
	}
	
	/**
	 * 
	 * @category 根据传递过来的数据，生成临时文件
	 * @param finalXML,nfile
	 */
	public String createTempHtml(String finalXML, File nfile){
		// Writes next to the source file with a "_tmp" suffix, overwriting any earlier copy; returns
		// null when the file cannot be written.
		String filePath = nfile.getPath() + "_tmp";
		try (FileOutputStream oFile = new FileOutputStream(filePath)) {
			// getBytes() without a charset encodes with the platform default charset.
			byte[] tmpBuf = finalXML.getBytes();
			oFile.write(tmpBuf,0,tmpBuf.length);
		} catch (IOException e) {
			e.printStackTrace();
			filePath = null;
		}
		return filePath;
	}
	
	
}
