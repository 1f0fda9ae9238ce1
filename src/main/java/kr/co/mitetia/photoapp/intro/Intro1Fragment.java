/*
 * Supplies the first introduction page as a fragment that only inflates the fragment_intro1 layout
 * without attaching it to the container and keeps no state of its own.
 */
package kr.co.mitetia.photoapp.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kr.co.mitetia.photoapp.R;

public class Intro1Fragment extends Fragment {

    public Intro1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_intro1,container, false);
    }
}
