/*
 * Reads a text file in its detected charset into a list of lines, splits the lines into chapters,
 * and writes each chapter as a UTF-8 HTML page named chapterN.html in the given temporary
 * directory. The constructor does all the work in order: charset detection, reading, a heading
 * search, then either heading-based or fixed 100-line splitting, and finally copying the script
 * assets into the chapter directory. Heading-based splitting is used only when at least two lines
 * look like chapter headings; otherwise the text is cut into equal parts. The resulting chapter
 * list is read afterwards through getTxtChapters.
 */
package com.FenveRen.ShareReader.util;

import android.content.Context;
import android.text.TextUtils;

import com.FenveRen.ShareReader.info.TxtChapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class MyTxtSplit {
	private TemplateUtil templateUtil;
	/**
	 * Filled by one of the two split methods during construction, and holds only chapters whose
	 * file was written.
	 */
	private ArrayList<TxtChapter> txtChapterList = null;
	
	public MyTxtSplit(Context context,File txtFile,File tmpDir){
		if(!tmpDir.exists())
			tmpDir.mkdirs();
		templateUtil = new TemplateUtil(context);
		//根据不同文件的编码以正确的编码读如数据
		String charset = getCharset(txtFile);
		ArrayList<String> listData = getDataByCharset(txtFile,charset);
		
		//智能拆分，根据其中的特殊符号，来拆分正文
		//目前查找条件是  "第" + 数字 + "章|卷|讲|节|品|集|段|回|講|節" 
		ArrayList<Integer> splitIndexList = getSmartSplitContentIndex(tmpDir,listData);
		// The index list always ends with a sentinel equal to the line count, so more than two
		// entries means at least two heading lines were found.
		if(splitIndexList.size() > 2)
			doSmartSplitContent(tmpDir,listData,splitIndexList);
		else
			doEquallySplitContent(tmpDir,listData);
		
		//判断是否有目录文件生成，如果有则拷贝javascript文件
		if(txtChapterList == null || txtChapterList.size() <= 0)
			return;
		
		// Every chapter file lives in tmpDir, so the first chapter's parent is the directory that
		// receives the script files.
		String dirPath = new File(txtChapterList.get(0).getPath()).getParent();
		templateUtil.copyJs(dirPath);
	}
	
	private String getCharset(File txtFile){
		String charset = "UTF-8";
		byte[] buf = new byte[1024];
		
		UniversalDetector detector = new UniversalDetector(null);
		try (FileInputStream ins = new FileInputStream(txtFile.getPath())) {
	        int nread;
	        // Feeds the detector 1024-byte chunks and stops once it has reached a decision, so a
	        // large file need not be read in full.
	        while ((nread = ins.read(buf)) > 0 && !detector.isDone()) {
	            detector.handleData(buf, 0, nread);
	        }
	        detector.dataEnd();

	        charset = detector.getDetectedCharset();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed read, an undecided detector or a charset the runtime lacks all fall back to UTF-8.
		if(charset == null || !Charset.isSupported(charset))
			charset = "UTF-8";
		return charset;
	}
	
	private ArrayList<String> getDataByCharset(File txtFile, String charset){
		ArrayList<String> listData = new ArrayList<String>();
		try (InputStream ins = new FileInputStream(txtFile)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins,charset));
			String line;
			// readLine drops the line terminators; on a read error the lines read so far are kept
			// and returned.
			while((line = reader.readLine()) != null){
				listData.add(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return listData;
	}
	
	private ArrayList<Integer> getSmartSplitContentIndex(File tmpDir, ArrayList<String> listData){
		// Matches a line starting with 第, then one to twelve Chinese numeral characters or ASCII
		// or full-width digits, then one of the listed unit characters.
		String regEx="^(第)([一二两三四五六七八九十○零百千0-9１２３４５６７８９０]{1,12})([章卷讲节品集段回講節])";
		ArrayList<Integer> splitIndexList = new ArrayList<Integer>();
		int i=0;
		for(i=0;i<listData.size();i++){
			// Lines of twenty or more characters are never treated as headings, so a long sentence
			// that merely starts this way does not split the text.
			if(listData.get(i).length() >= 20) continue;
			Pattern p = Pattern.compile(regEx);  
	        Matcher m = p.matcher(listData.get(i));
	        if(m.find())
	        	splitIndexList.add(i);
		}
		// After the loop i equals listData.size(), which is appended as the end boundary of the
		// last chapter.
		splitIndexList.add(i);
		return splitIndexList;
	}
	
	private void doSmartSplitContent(File tmpDir, ArrayList<String> listData, ArrayList<Integer> splitIndexList){
		txtChapterList = new ArrayList<TxtChapter>();
		int startIndex = 0;
		for(int i = 0 ; i < splitIndexList.size() ; i++){
			String content = "";
			for(int j = startIndex;j < splitIndexList.get(i);j++){
				// Each line is HTML-escaped and wrapped in its own paragraph.
				content += "\n<p>" + TextUtils.htmlEncode(listData.get(j)) + "</p>";
			}
			//在临时目录中生成相应的html文件
			TxtChapter txtChapter = new TxtChapter();
			File newFile = new File(tmpDir.getPath() + "/" +"chapter" + i + ".html");
			txtChapter.setPath(newFile.getPath());
			txtChapter.setChapterName("chapter" + i);
			txtChapter.setChapterIndex(i);
			if(createHtml(newFile,content))
				txtChapterList.add(txtChapter);
			startIndex = splitIndexList.get(i);
		}
		System.gc();
	}
	
	private void doEquallySplitContent(File tmpDir, ArrayList<String> listData){
		int LINE_COUNT = 100;
		String content = "";
		int pageIndex = 0;
		txtChapterList = new ArrayList<TxtChapter>();
		
		for(int i = 0; i < listData.size();i++){
			if(i != 0 && i % LINE_COUNT == 0){
				//在临时目录中生成相应的html文件
				TxtChapter txtChapter = new TxtChapter();
				// pageIndex advances even when the write fails, so a failed chapter leaves a gap
				// in the numbering rather than shifting later names.
				File newFile = new File(tmpDir.getPath() + "/" +"chapter" + pageIndex++ + ".html");
				txtChapter.setPath(newFile.getPath());
				txtChapter.setChapterName("chapter" + (pageIndex-1));
				txtChapter.setChapterIndex(pageIndex-1);
				if(createHtml(newFile,content))
					txtChapterList.add(txtChapter);
				content = "";
			}
			
			content += "\n<p>" + TextUtils.htmlEncode(listData.get(i)) + "</p>";
		}
		
		// Writes the trailing partial chunk; with no lines at all nothing is written and the
		// chapter list stays empty.
		if(!content.equals("")){
			//在临时目录中生成相应的html文件
			TxtChapter txtChapter = new TxtChapter();
			File newFile = new File(tmpDir.getPath() + "/" +"chapter" + pageIndex++ + ".html");
			txtChapter.setPath(newFile.getPath());
			txtChapter.setChapterName("chapter" + (pageIndex-1));
			txtChapter.setChapterIndex(pageIndex-1);
			if(createHtml(newFile,content))
				txtChapterList.add(txtChapter);
		}
		System.gc();
	}
	
	/**
	 * Returns false when the file could not be written; the chapter is then left out.
	 */
	private boolean createHtml(File newFile, String content){
		// The page title is the file name and the meta charset matches the UTF-8 writer below; the
		// content is expected to be escaped already.
		String head = "<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<title>" + newFile.getName() + "</title>\n</head>\n";
		String body = "<body>\n<div>\n" + content + "\n</div>\n</body>\n";
		String html = "<html>\n" + head + body + "\n</html>\n";
		
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile), "UTF-8"))) {
			writer.write(html);
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Never null once the constructor has run, but empty when the text had no lines or no file
	 * could be written.
	 */
	public ArrayList<TxtChapter> getTxtChapters(){
		return txtChapterList;
	}
}
