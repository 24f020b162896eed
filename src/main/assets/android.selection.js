/* Text selection in the reader, the page's part of selection/TextSelectionJavascriptInterface: Java
   calls these functions with points in device pixels, and the page reports to TextSelection. */

function caretAt(x, y) {
	var ratio = window.devicePixelRatio || 1;
	return document.caretRangeFromPoint(x / ratio, y / ratio);
}

/* Selects the word at the point and starts selection mode. */
function startSelection(x, y) {
	var caret = caretAt(x, y), selection = window.getSelection();
	if (!caret) return;
	selection.removeAllRanges();
	selection.addRange(caret);
	selection.modify("move", "backward", "word");
	selection.modify("extend", "forward", "word");
	TextSelection.tsjiStartSelectionMode();
	reportSelection();
}

/* Moves the start (isStart) or the end of the selection to the point. */
function moveSelection(isStart, x, y) {
	var caret = caretAt(x, y), selection = window.getSelection();
	if (!caret || !selection.rangeCount) return;
	var range = selection.getRangeAt(0);
	if (isStart) range.setStart(caret.startContainer, caret.startOffset);
	else range.setEnd(caret.startContainer, caret.startOffset);
	selection.removeAllRanges();
	selection.addRange(range);
	reportSelection();
}

var PARAGRAPHS = "p, li, h1, h2, h3, h4, h5, h6, div, body";

/* The paragraph holding a point: its place among the page's paragraphs, and the characters before the point in it.
   Only paragraphs are counted, so the marks, and the inline elements that marking splits, leave the ids as they
   were when the chapter loaded. */
function paragraphAt(node, offset) {
	var paragraph = (node.nodeType == 1 ? node : node.parentNode).closest(PARAGRAPHS);
	var before = document.createRange();
	before.setStart(paragraph, 0);
	before.setEnd(node, offset);
	return { node: paragraph, id: String(Array.prototype.indexOf.call(document.querySelectorAll(PARAGRAPHS), paragraph)),
		offset: before.toString().length };
}

/* The point the given number of characters into the paragraph: its text node and the offset in it. */
function pointIn(paragraph, offset) {
	var walker = document.createTreeWalker(paragraph, NodeFilter.SHOW_TEXT), node;
	while ((node = walker.nextNode()) && offset > node.nodeValue.length) offset -= node.nodeValue.length;
	return { node: node, offset: offset };
}

function reportSelection() {
	try {
		var range = window.getSelection().getRangeAt(0), text = range.toString();
		var start = paragraphAt(range.startContainer, range.startOffset), end = paragraphAt(range.endContainer, range.endOffset);
		TextSelection.tsjiSetStartAndEndNodeValue(start.id, end.id, start.offset, end.offset);
		TextSelection.tsjiSetShareContent(text);
		TextSelection.tsjiSelectionChanged(start.id, end.id, text, start.node.textContent);
	} catch (e) {
		TextSelection.tsjiJSError(e.message);
	}
}

function endSelection() {
	window.getSelection().removeAllRanges();
	TextSelection.tsjiEndSelectionMode();
}

/* Wraps the range in a highlight span. */
function mark(range) {
	var span = document.createElement("span");
	span.style.backgroundColor = "rgba(255, 200, 0, 0.4)";
	span.appendChild(range.extractContents());
	range.insertNode(span);
}

/* Marks the selection, which Java keeps inside one paragraph, and ends selection mode. */
function highlightSelection() {
	mark(window.getSelection().getRangeAt(0));
	endSelection();
}

/* Marks a saved note again: the characters from start to end of the paragraph with the id it was saved with. */
function markNote(id, start, end) {
	var paragraph = document.querySelectorAll(PARAGRAPHS)[id], range = document.createRange();
	var from = pointIn(paragraph, start), to = pointIn(paragraph, end);
	range.setStart(from.node, from.offset);
	range.setEnd(to.node, to.offset);
	mark(range);
}
