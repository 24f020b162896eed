package com.FenveRen.ShareReader.selection;

/**
 * Callbacks for the text selection script, covering selection mode, changes, content width and
 * share content.
 */
public interface TextSelectionJavascriptInterfaceListener {
	
	/**
	 * Called when selection process is about to end.
	 */
	public void tsjiEndSelectionMode( );
	
	/**
	 * Let applications respond to text changes if needed.
	 * 
	 * @param myStartNodeValue
	 * @param myEndNodeValue
	 * @param text
	 * @param context
	 */
	public void tsjiSelectionChanged(String myStartNodeValue, String myEndNodeValue, String text, String context);
	
	/**
	 * Called when selection mode starts.
	 */
	public void tsjiStartSelectionMode( );
	
	/**
	 * Called when a Javascript error occurred.
	 * 
	 * @param errorMsg
	 */
	public void tsjiJSError (String errorMsg);

    /**
     * Set the content width.
     *
     * @param newWidth
     */
    public void tsjiSetContentWidth(float newWidth);

    /**
     * Set the start and end node id.
     *
     * @param curStartNodeId
     * @param curEndNodeId
     */
    public void tsjiSetStartAndEndNodeValue(String curStartNodeId, String curEndNodeId, int startOffset, int endOffset);

    /**
     * Set the share content.
     *
     * @param content
     */
    public void tsjiSetShareContent(String content);

    /**
     * Set the view display width and height
     * @param displayWidth
     * @param displayHeight
     */
    public void tsjiSetDisplayArguments(int displayWidth, int displayHeight);
}
