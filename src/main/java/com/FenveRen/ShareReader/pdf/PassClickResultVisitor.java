/*
 * Visitor with one callback each for text and choice click results.
 */
package com.FenveRen.ShareReader.pdf;

/* package */ abstract class PassClickResultVisitor
{
	public abstract void visitText(PassClickResultText result);

	public abstract void visitChoice(PassClickResultChoice result);
}
