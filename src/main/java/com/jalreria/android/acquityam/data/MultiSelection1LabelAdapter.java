package com.jalreria.android.acquityam.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;

import java.util.ArrayList;
import java.util.List;

/*
 * Adapter afficahnt des info à multi-sélection : une checkbox + 1 label + listener sur le label
 */
public abstract class MultiSelection1LabelAdapter<T> extends ArrayAdapter<MultiSelectionInfo<T>> {

	static class ViewHolder {
		public CheckBox checkbox;
		public TextView label;
	}

	// Les données
	private final List<MultiSelectionInfo<T>> originalData;
	private List<MultiSelectionInfo<T>> filteredData;

	// Utilisé pour le filtrage des résultats
	private MyFilter myFilter;

	public MultiSelection1LabelAdapter(Context cx, List<MultiSelectionInfo<T>> objects) {
		super(cx, R.layout.ligne_checkbox_label, objects);

		// ArrayAdapter uses objects as its backing list, and the filter clears and refills that
		// list. originalData is a separate copy, so every filter starts from the full set.
		originalData = new ArrayList<>(objects);
		filteredData = new ArrayList<>(objects);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Si la ligne n'existe pas, on va en créer une
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			rowView = inflater.inflate(R.layout.ligne_checkbox_label, parent, false);

			// Déclare les objets de données et les connecte à la ligne
			ViewHolder viewHolder = new ViewHolder();

			// Déclare et rempli les objets visuels de la ligne
			viewHolder.checkbox = rowView.findViewById(R.id.LigneCheckBoxID);
			// The element is read from the checkbox tag, not from position, because the row view
			// is reused for other positions.
			viewHolder.checkbox.setOnCheckedChangeListener((checkbox, isChecked) -> {
				// Au changement d'état, on change la donnée
				MultiSelectionInfo<T> element = (MultiSelectionInfo<T>) viewHolder.checkbox.getTag();
				element.setSelected(checkbox.isChecked());
			});
			viewHolder.label = rowView.findViewById(R.id.LigneLabelID);
			// Tapping the label toggles the checkbox, which fires the listener above and updates
			// the element.
			viewHolder.label.setOnClickListener(label -> viewHolder.checkbox.setChecked(!viewHolder.checkbox.isChecked()));
			rowView.setTag(viewHolder);

			// Associe un p_checkbox à une MultiSelectionInfo_List
			viewHolder.checkbox.setTag(getItem(position));
		} else {
			// Si ligne existe : met à jour l'objet qui devrait être derrière le
			// p_checkbox
			ViewHolder viewHolder = (ViewHolder) rowView.getTag();
			// The tag is updated before setChecked below, so the listener writes to this row's
			// element and not to the one it showed before.
			viewHolder.checkbox.setTag(getItem(position));
		}

		// Recupere l'objet a afficher
		MultiSelectionInfo<T> elem = getItem(position);

		// Rempli les objets visuels de la ligne
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.label.setText(getLabel(elem));
		holder.checkbox.setChecked(elem.isSelected());

		return rowView;
	}

	public abstract String getLabel(MultiSelectionInfo<T> element);

	public void updateData() {

		notifyDataSetChanged();
	}

	/**
	 * Shows the given rows, and makes the search work on them, from now on, as refreshList()
	 * reloaded them. A row keeps the tick of the row with its id.
	 */
	public void setOriginalData(List<MultiSelectionInfo<T>> data) {
		for (MultiSelectionInfo<T> row : data)
			for (MultiSelectionInfo<T> old : originalData)
				if (old.getId() == row.getId()) row.setSelected(old.isSelected());
		originalData.clear();
		originalData.addAll(data);
		clear();
		addAll(data);
	}

	@Override
	public Filter getFilter() {
		if (myFilter == null)
			myFilter = new MyFilter();

		return myFilter;
	}

	private class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is a case-insensitive substring test on getInfo().toString(). An empty
			// constraint shows everything.
			String lowerConstraint = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			if (lowerConstraint.length() > 0) {
				ArrayList<MultiSelectionInfo<T>> listFilteredData = new ArrayList<>();
				int count = originalData.size();
				for (int i = 0; i < count; i++) {
					MultiSelectionInfo<T> currentObj = originalData.get(i);

					if (currentObj.getInfo().toString().toLowerCase().contains(lowerConstraint))
						listFilteredData.add(currentObj);
				}
				results.count = listFilteredData.size();
				results.values = listFilteredData;
			} else {
				synchronized (this) {
					// The unfiltered list itself is published, not a copy. It is only read from
					// afterwards.
					results.values = originalData;
					results.count = originalData.size();
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			filteredData = (ArrayList<MultiSelectionInfo<T>>) results.values;

			notifyDataSetChanged();
			// Selection state lives on the shared MultiSelectionInfo objects, so ticks survive a
			// filter change.
			clear();
			for (int i = 0, l = filteredData.size(); i < l; i++)
				add(filteredData.get(i));
			notifyDataSetInvalidated();
		}
	}
}
