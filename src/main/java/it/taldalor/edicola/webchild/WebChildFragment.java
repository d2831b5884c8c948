/*
 * Inflates the web page layout and passes the url, action and data arguments to a WebChild, which
 * wires up the views and starts loading; once the activity exists, it asks the host to hide its
 * menu.
 */
package it.taldalor.edicola.webchild;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;

/**
 * The Class WebChildFragment.
 */
public class WebChildFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A host that is not an EdicolaContainer fails the cast, and the error is only printed.
        try {
            ((EdicolaContainer) getActivity()).nascondiMenu();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webchild, null);
        String url = getArguments().getString("url");
        String action = getArguments().getString("action");
        String data = getArguments().getString("data");
        new WebChild(v, url, action, data);
        return v;
    }
}
