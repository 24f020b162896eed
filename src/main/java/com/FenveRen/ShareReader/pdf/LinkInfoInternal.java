/*
 * Declares an empty package-private class, without any fields or methods.
 */
package com.FenveRen.ShareReader.pdf;

class LinkInfoInternal {
}
