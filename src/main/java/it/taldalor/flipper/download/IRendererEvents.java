/*
 * Callback a render task makes once a page's image has been saved.
 */
package it.taldalor.flipper.download;

import it.telnomex.rest.model.timone.Page;

public interface IRendererEvents {

    void PDFCompleted(final Page page);

}
