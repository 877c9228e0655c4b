/*
 * Lists rows of a generic type in a layout whose detail line exists only when useDetail is set.
 * Rows of type AMBaseInfo show their list ID, label and optional detail, and any other row shows a
 * fixed error text. A text filter narrows the rows with no header row involved, and
 * setOriginalData replaces the rows that filter searches.
 */
package com.jalreria.android.acquityam.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionAdapter<GenericInfo> extends ArrayAdapter<GenericInfo> {


    private final List<GenericInfo> originalData;
    private List<GenericInfo> filteredData;
    private MyFilter myFilter;
    /**
     * Picks the layout both in the constructor and on inflation and decides whether the detail
     * view exists; it is fixed at construction, so the two always agree.
     */
    private final boolean useDetail;

    public SingleSelectionAdapter(Context context, List<GenericInfo> data, boolean useDetail) {
        super(context, useDetail?R.layout.ligne_label_id_detail:R.layout.ligne_label_id, data );
        this.useDetail = useDetail;
        originalData = new ArrayList<>(data);
        filteredData = new ArrayList<>(data);
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent){

        View item = rootView;
        ViewHolder newHolder = null;
        if (item == null) {
            item = LayoutInflater.from(getContext()).inflate(useDetail?R.layout.ligne_label_id_detail:R.layout.ligne_label_id, parent, false);
            newHolder = new ViewHolder();
            newHolder.id = item.findViewById(R.id.LigneID);
            newHolder.label = item.findViewById(R.id.LigneLabel);
            if (useDetail) {
                // With the layout without detail, holder.detail stays null, which is why every use
                // of it below is guarded by useDetail.
                newHolder.detail = item.findViewById(R.id.LigneDetail);
            }
            item.setTag(newHolder);
        }

        // There is no header row here, so the position maps straight to the item.
        GenericInfo genericInfo = getItem(position);
        if (genericInfo instanceof AMBaseInfo) {
            AMBaseInfo info = (AMBaseInfo) genericInfo;
            ViewHolder holder = (ViewHolder) item.getTag();
            holder.id.setText(info.asListID());
            holder.label.setText(info.asListLabel());
            if (useDetail) {
                holder.detail.setText(info.asListDetail());
            }
        }
        else {
            ViewHolder holder = (ViewHolder) item.getTag();
            holder.id.setText("-1");
            holder.label.setText("DEV ERROR : Not INFO !");
            if (useDetail) {
                holder.detail.setText("You should never get here.");
            }
        }

        return item;
    }

    static class ViewHolder {
        public TextView id;
        public TextView label;
        public TextView detail;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused.
        if (myFilter == null)
            myFilter = new MyFilter();

        return myFilter;
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The search is case-insensitive on toString(), and a match anywhere in the text
            // counts. A row whose toString() is null never matches.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            if (filterString.length() > 0) {
                ArrayList<GenericInfo> filt = new ArrayList<>();

                int nbElem = originalData.size();
                for (int i = 0; i <nbElem; i++) {
                    GenericInfo m = originalData.get(i);
                    if(m.toString() != null && m.toString().toLowerCase().contains(filterString)){
                        filt.add(m);
                    }
                }

                results.count = filt.size();
                results.values = filt;
            } else {
                // The originalData list itself is returned, not a copy, so after an empty
                // constraint is published filteredData and originalData are the same list object.
                synchronized(this) {
                    results.values = originalData;
                    results.count = originalData.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // filteredData is set before the adapter's own list is cleared and refilled from it,
            // so both hold the same rows when the invalidation notice goes out.
            filteredData = (ArrayList<GenericInfo>) results.values;
            notifyDataSetChanged();
            clear();

            int nbElem = filteredData.size();

            for(int i = 0; i < nbElem; i++) {
                add(filteredData.get(i));
            }
            notifyDataSetInvalidated();
        }

    }

    /**
     * Makes the search work on the given rows from now on, as refreshList() reloaded them.
     */
    public void setOriginalData(List<GenericInfo> data) {
        // Clears and refills in place because originalData is final; the rows on screen stay as
        // they are until the next filter pass publishes results.
        originalData.clear();
        originalData.addAll(data);
    }
}
