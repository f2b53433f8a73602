/*
 * Builds the dashboard list from the global configuration when the view is created. The
 * dash-separated codes are split, "0" entries are dropped, bottom buttons are added when the
 * global count is positive, and MenuAdapter is installed. Each row takes its icon from the
 * drawable named "icona" plus the code and its label from MainActivity.etichetta. The row passes
 * the hosting MainActivity's onLine flag on to its click handler.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.parser.config.Configurazione;

import java.util.ArrayList;
import java.util.List;

/** Dashboard dell'evento: una cella per ogni voce di menu (codiciBtnD), aperta con ClickBottoneMenu. */
public class Home extends ListFragment {

	View rootView = null;
	/**
	 * Codes keep configuration order; for example "3-0-7" gives 3 and 7.
	 */
	List<String> codici = new ArrayList<String>();

	public static class ViewHolder {
		public ImageView icon;
		public TextView title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home, container, false);
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
		Configurazione conf = globalVariable.getConfigurazione();
		for (String codice : conf.getCodiciBtnD().split("-")) {
			if (!codice.equals("0")) codici.add(codice);
		}
		// Bottom buttons are drawn only when the global button count is positive.
		if (globalVariable.getTotBtn() > 0) {
			new BottoniBassi().creaBottoniBassi(rootView, getResources(), getActivity());
		}
		setListAdapter(new MenuAdapter());
		return rootView;
	}

	class MenuAdapter extends BaseAdapter {

		public int getCount() {
			return codici.size();
		}

		public Object getItem(int position) {
			return codici.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
			String codice = codici.get(position);
			View v = getActivity().getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.title = (TextView) v.findViewById(R.id.title);
			v.findViewById(R.id.counter).setVisibility(View.GONE);
			// getIdentifier returns 0 when no matching drawable exists, which leaves the icon
			// empty.
			holder.icon.setImageResource(getResources().getIdentifier("icona" + codice, "drawable", getActivity().getPackageName()));
			holder.title.setText(MainActivity.etichetta(globalVariable.getConfigurazione(), codice));
			v.setTag(holder);
			// The cast assumes the fragment is hosted by MainActivity, whose onLine flag is read
			// at row creation.
			v.setOnClickListener(new ClickBottoneMenu(codice, holder, globalVariable, ((MainActivity) getActivity()).onLine, getActivity()));
			return v;
		}
	}
}
