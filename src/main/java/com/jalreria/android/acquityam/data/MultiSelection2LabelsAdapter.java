package com.jalreria.android.acquityam.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Adapter pour une liste multi-choices avec une checkbox + 2 labels + bouton de suppression
 */
public abstract class MultiSelection2LabelsAdapter<T> extends ArrayAdapter<MultiSelectionInfo<T>> {

	static class ViewHolder {
		public CheckBox checkbox;
		public TextView label1;
		public TextView label2;
		public ImageButton deleteBtn;
	}

	// Elements de la liste indexés par leur code
	protected Map<String, MultiSelectionInfo<T>> mapOfCodes = new HashMap<>();

	public MultiSelection2LabelsAdapter(Context cx, List<MultiSelectionInfo<T>> objects) {
		super(cx, R.layout.list_ligne_checkbox_2labels, objects);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Si la ligne n'existe pas, on va en créé une
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			rowView = inflater.inflate(R.layout.list_ligne_checkbox_2labels, parent, false);

			// Déclare les objets de données et les connecte à la ligne
			ViewHolder viewHolder = new ViewHolder();

			// Déclare et rempli les objets visuels de la ligne
			viewHolder.label1 = rowView.findViewById(R.id.LigneLabel1ID);

			viewHolder.label2 = rowView.findViewById(R.id.LigneLabel2ID);

			viewHolder.checkbox = rowView.findViewById(R.id.LigneCheckBoxID);
			viewHolder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				MultiSelectionInfo<T> element = (MultiSelectionInfo<T>) buttonView.getTag();
				// The tag is null until the row has been bound, and while it is being bound again.
				if (element != null) {
					element.setSelected(isChecked);
					// fonction a appeler apres un checkBox de tick
					doAfterCheckBoxTick(element);
				}
			});
			viewHolder.deleteBtn = rowView.findViewById(R.id.ligneDeleteBtnID);
			viewHolder.deleteBtn.setOnClickListener(buttonView -> {
				LinearLayout ligneLayout = (LinearLayout) buttonView.getParent();

				// The code is taken from the text of child 1 of the row layout. This requires the
				// layout to have exactly 4 children, with label 1 at index 1 showing a code that
				// is a key of mapOfCodes.
				if (ligneLayout.getChildCount() == 4) {
					TextView ref = (TextView) ligneLayout.getChildAt(1);
					// deleteListItem must remove the element itself, for example through
					// removeObjWithCode; this method only refreshes the list.
					deleteListItem(getItem(getCodePosition(ref.getText().toString())));

					notifyDataSetChanged();
				}
			});
			rowView.setTag(viewHolder);

		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		MultiSelectionInfo<T> elem = getItem(position);
		holder.label1.setText(getLabel1(elem));
		holder.label2.setText(getLabel2(elem));
		holder.checkbox.setTag(null);
		holder.checkbox.setChecked(elem.isSelected());
		holder.checkbox.setTag(elem);

		return rowView;
	}

	public abstract String getLabel1(MultiSelectionInfo<T> element);

	public abstract String getLabel2(MultiSelectionInfo<T> element);

	/*
	 * Cette fonction doit contenir le traitement de suppression de l'element en parametre ex : supprimer dans la
	 * base,ArrayList,listView ...
	 */
	public abstract void deleteListItem(MultiSelectionInfo<T> element);

	/*
	 * Si un checkBox a été "ticked". 
	 */
	public abstract void doAfterCheckBoxTick(MultiSelectionInfo<T> element);

	/**
	 * A repeated code replaces the map entry, but the earlier element stays in the list.
	 */
	public void addObjWithCode(String code, T data) {

		MultiSelectionInfo<T> element = new MultiSelectionInfo<>(data);
		mapOfCodes.put(code, element);
		add(element);

	}

	/**
	 * An unknown code does nothing.
	 */
	public void removeObjWithCode(String code) {
		MultiSelectionInfo<T> elementToRemove = mapOfCodes.remove(code);
		if (elementToRemove == null) {
			return;
		}
		remove(elementToRemove);
	}

	public boolean containsObjWithCode(String code) {
		return mapOfCodes.containsKey(code);
	}

	/*
	 * Retourne la position dans l'adapter d'notre element qui contient le code specifie
	 */
	public int getCodePosition(String code) {
		MultiSelectionInfo<T> elementToSearch = mapOfCodes.get(code);
		if (elementToSearch == null) {
			return -1;
		} else {
			return getPosition(elementToSearch);
		}
	}

	/**
	 * convertView must be a row built by getView, since its tag is read as a ViewHolder.
	 */
	public void selectUnselectPosition(View convertView, int position) {

		ViewHolder holder = (ViewHolder) convertView.getTag();

		MultiSelectionInfo<T> elem = getItem(position);
		elem.setSelected(!elem.isSelected());
		holder.checkbox.setChecked(elem.isSelected());
	}

	/*
	 * Selectionne tous les elements de notre liste.
	 */
	public void selectAll() {
		// Only the element flags and the redraw change here. doAfterCheckBoxTick is not called for
		// each item by this loop.
		for (int i = 0; i < this.getCount(); i++) {
			getItem(i).setSelected(true);
		}
		notifyDataSetChanged();
	}

	/*
	 * Deselectionne tous les elements de notre liste.
	 */
	public void deselectAll() {
		for (int i = 0; i < this.getCount(); i++) {
			getItem(i).setSelected(false);
		}
		notifyDataSetChanged();
	}

	public int getCountSelected() {

		int result = 0;
		for (int i = 0; i < this.getCount(); i++)
			if (this.getItem(i).isSelected())
				result++;

		return result;
	}

	/*
	 * Retourne tous les indexe dans la liste qui sont séléctionné.
	 */
	public ArrayList<Integer> getSelectedIndexes() {
		ArrayList<Integer> indexes = new ArrayList<>();

		for (int i = 0; i < this.getCount(); i++)
			if (this.getItem(i).isSelected())
				indexes.add(i);

		return indexes;
	}

	/*
	 * Retourne tous les element de notre liste qui sont séléctionné.
	 */
	public ArrayList<MultiSelectionInfo<T>> getSelection() {
		ArrayList<MultiSelectionInfo<T>> result = new ArrayList<>();

		for (int i = 0; i < this.getCount(); i++)
			if (this.getItem(i).isSelected())
				result.add(getItem(i));

		return result;
	}

}
