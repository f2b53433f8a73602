/*
 * Fragment that inflates the fragment_find_people layout without attaching it to the container and
 * returns it, with no further setup or state.
 */
package com.torrovia.main.sento;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FindPeopleFragment extends Fragment {

    
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_find_people, container, false);
    
    
    return rootView;
  }

    
}
