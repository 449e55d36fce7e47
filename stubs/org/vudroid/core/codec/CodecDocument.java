// A stand-in for VuDroid's codec document (org.vudroid.core.codec.CodecDocument): an opened
// document whose pages can be rendered.
package org.vudroid.core.codec;

public interface CodecDocument {
    CodecPage getPage(int pageNumber);

    int getPageCount();
}
