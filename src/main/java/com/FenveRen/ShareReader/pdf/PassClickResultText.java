/*
 * An empty package-private class that declares no fields, methods or constructors.
 */
package com.FenveRen.ShareReader.pdf;

class PassClickResultText {
}
