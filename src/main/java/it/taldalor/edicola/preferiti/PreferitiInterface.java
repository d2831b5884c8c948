/*
 * Callback for removing a favorite's star from a row view.
 */
package it.taldalor.edicola.preferiti;

import android.view.View;

public interface PreferitiInterface {
    void removeFavouriteStar(View view, int position);
}
