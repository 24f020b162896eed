/*
 * Reads the compiled textencoding XML resource with a pull parser and returns, in document order,
 * one map per "encoding" element holding its name and title attribute values under the keys "name"
 * and "title". Other elements are passed over, and on a parse or read error the maps collected up
 * to that point are returned.
 */
package com.FenveRen.ShareReader.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.FenveRen.ShareReader.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * @category 从res/xml/textencoding.xml文件中，加载所有的文本编码
  * @ClassName:     textEncodingLoader.java
  *
 */
public class textEncodingLoader {
	private final String node = "encoding";//配置文件encoding节点的名字
	/**
	 * null selects attributes that have no namespace.
	 */
	private final  String namespace = null;//配置文件的命名空间
	private final String nodeName = "name";//配置文件name的属性名称
	private final String nodeTitle = "title";//配置文件title的属性名称
	private Context mContext;
	
	/**
	 * 
	 * @category 初始化参数
	 * @param context
	 */
	public textEncodingLoader(Context context){
		mContext = context;
	}
	
	/**
	 * 
	 * @category 从textencoding配置文件中，读取每个encoding节点的name和title属性值
	 * @return ArrayList<Map<String,String>>
	 */
	public ArrayList<Map<String,String>> getAllTextEncoding(){
		ArrayList<Map<String,String>> lists = new ArrayList<Map<String,String>>();
		
		XmlResourceParser parser = mContext.getResources().getXml(R.xml.textencoding);
		
		try {			
			if(parser != null){			
				while(parser.getEventType() != XmlPullParser.END_DOCUMENT)
				{
					if(parser.getEventType() == XmlPullParser.START_TAG)
					{
						if(parser.getName().equals(node))
						{
							Map<String,String> map = new HashMap<String,String>();
							String name = parser.getAttributeValue(namespace, nodeName);
							// An attribute missing from the element is stored as a null value.
							map.put(nodeName,name);
							String title = parser.getAttributeValue(null, nodeTitle);
							map.put(nodeTitle, title);
							
							lists.add(map);
						}
					}
					// Advances past every event, including text and end tags, until END_DOCUMENT
					// ends the loop.
					parser.next();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(parser != null)
			parser.close();
		
		return lists;
	}
}
