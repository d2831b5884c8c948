package it.taldalor.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog senza titolo, trasparente e a tutto schermo che mostra la view data: la radice della
 * view fa da sfondo.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View content) {
        super(context);
        // Must be called before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            // The transparent background and full-screen size let the root of the content view
            // serve as the whole backdrop.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
