/* Page layout of the reader and the analysers: the chapter's body in screen-wide columns, one column a page. */
function pageWidth() {
	var body = document.body, style = getComputedStyle(body);
	var width = screenWidthPx / (window.devicePixelRatio || 1);
	var gap = parseFloat(style.paddingLeft) + parseFloat(style.paddingRight);
	body.style.webkitColumnWidth = body.style.columnWidth = (width - gap) + "px";
	body.style.webkitColumnGap = body.style.columnGap = gap + "px";
	return width;
}

/* The analysers: report the laid-out width of chapter index. */
function setPageArguments(index) {
	pageWidth();
	AnalyserJsObject.setPageArguments(index, document.body.scrollWidth);
}

/* The reader: show page (counted from 0 in this chapter) in reading mode 0 default, 1 yellow, 2 black. */
function showPage(page, mode, animate) {
	var x = page * pageWidth();
	document.body.style.color = ["#000000", "#735839", "#ffffff"][mode];
	if (animate && window.jQuery) jQuery("html, body").animate({ scrollLeft: x }, 300);
	else window.scrollTo(x, 0);
}
