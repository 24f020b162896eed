/*
 * Visitor with one callback for each of the three link kinds: internal, external and remote.
 */
package com.FenveRen.ShareReader.pdf;

public abstract class LinkInfoVisitor
{
	public abstract void visitInternal(LinkInfoInternal li);
	public abstract void visitExternal(LinkInfoExternal li);
	public abstract void visitRemote(LinkInfoRemote li);
}
