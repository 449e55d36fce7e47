// A stand-in for VuDroid's codec document (org.vudroid.core.codec.CodecDocument, carried in the app
// under org.lanreren.core.codec): an opened document whose pages can be rendered.
package org.lanreren.core.codec;

public interface CodecDocument {
    CodecPage getPage(int pageNumber);

    int getPageCount();
}
