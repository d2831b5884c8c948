package it.taldalor.utility.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView delle immagini scaricate (copertine, immagini degli articoli).
 */
public class NetworkCover extends ImageView {

    /**
     * Only the XML inflation constructor exists, so this view cannot be created in code with just
     * a Context.
     */
    public NetworkCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
