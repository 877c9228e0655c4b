/*
 * Adapts a list of CustomAttribute items to list rows built from the consultation_ligne layout,
 * each showing the item's id, name and family. A row is inflated only when the ListView has none
 * to recycle. Its three TextViews are looked up once, cached in a ViewHolder stored as the row's
 * tag, and reused on later calls.
 */
package com.jalreria.android.acquityam.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;

/** CustomAdapter for ListView that displays custom attribute list
 *
 */
public class CustomAttributeAdapter extends ArrayAdapter<CustomAttribute> {

    public CustomAttributeAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    
    // This class is used by ListView to display views.
    // For performance reasons a ViewHolder pattern is used.
    static class ViewHolder {
        public TextView id;
        public TextView name;
        public TextView famille;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        View rowView = convertView;

        // A recycled row already carries its ViewHolder tag, so inflation and findViewById run
        // only for new rows.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.consultation_ligne, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.id = rowView.findViewById(R.id.ConsultLigneID);
            viewHolder.name = rowView.findViewById(R.id.ConsultLigneName);
            viewHolder.famille = rowView.findViewById(R.id.ConsultLigneFamilly);

            rowView.setTag(viewHolder);
        }
        
        CustomAttribute item = getItem(position);
        ViewHolder holder = (ViewHolder) rowView.getTag();
        
        // Concatenating with an empty string turns the id into text before display.
        holder.id.setText(""+item.getId());
        holder.name.setText(item.getName());
        holder.famille.setText(item.getFamille());

        return rowView;
    }

    /**
     * Call this after changing the items so the ListView redraws its rows.
     */
    public void updateData() {
        notifyDataSetChanged();
    }

}
