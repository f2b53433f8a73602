/*
 * Fragment that only inflates fragment_whats_hot; passing false leaves attaching the view to the
 * fragment system.
 */
package com.torrovia.main.sento;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WhatsHotFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_whats_hot, container,
				false);
	}

}
