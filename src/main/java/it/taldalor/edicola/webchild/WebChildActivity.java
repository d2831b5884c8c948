/*
 * Hosts a WebChildFragment full screen: it copies the launching intent's url and action extras
 * into the fragment's arguments, swaps the fragment into the container with slide animations, and
 * closes itself through one method used by both the close button and Back.
 */
package it.taldalor.edicola.webchild;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.taldalor.edicola.R;

/**
 * The Class WebChildActivity.
 */
public class WebChildActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_webchild_container);

        WebChildFragment f = new WebChildFragment();

        Bundle b = new Bundle();
        // Only url and action are forwarded, so the fragment's data argument stays absent.
        b.putString("url", getIntent().getStringExtra("url"));
        b.putString("action", getIntent().getStringExtra("action"));
        f.setArguments(b);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left);
        fragmentTransaction.replace(R.id.container_fragment, f).commit();
        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
                chiudiMaschera();
            }
        });

    }

    /**
     * Finishes first, then sets the exit slide, which applies to the transition this finish
     * starts.
     */
    private void chiudiMaschera() {
        this.finish();
        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity rather than popping the fragment.
        chiudiMaschera();
    }
}
