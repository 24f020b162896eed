/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.FenveRen.ShareReader.pdf;

class LinkInfoExternal {
}
