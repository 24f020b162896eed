/*
 * Records whether a click changed something; the base acceptVisitor calls no visitor method.
 */
package com.FenveRen.ShareReader.pdf;

/* package */ class PassClickResult
{
	public final boolean changed;
	
	public PassClickResult(boolean _changed)
	{
		changed = _changed;
	}
	
	public void acceptVisitor(PassClickResultVisitor visitor) {};
};
