/*
 * Fragment that inflates the offline layout and, when its edicola_offline view is tapped, calls
 * reloadEdicola on the hosting activity.
 */
package it.taldalor.edicola.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;

public class EdicolaOffline extends Fragment {

    /**
     * The system recreates fragments through a public no-argument constructor.
     */
    public EdicolaOffline() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edicola_offline, null);

        // The hosting activity must be an EdicolaContainer, or the tap throws ClassCastException.
        v.findViewById(R.id.edicola_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EdicolaContainer)getActivity()).reloadEdicola();
            }
        });

        return v;
    }

}
