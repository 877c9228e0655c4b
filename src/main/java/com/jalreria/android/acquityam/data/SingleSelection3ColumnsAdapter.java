/*
 * Shows rows of a generic type in three text columns, with an extra header row at position 0
 * filled by the subclass's header methods and data rows filled by its per-row column methods.
 * Filtering keeps the full row set in originalData, puts the matching rows in filteredData and
 * refills the adapter's own list with them. getCount reads filteredData while getItem reads the
 * adapter's own list, so the two must always hold the same rows, and addNewValue keeps all three
 * lists in step.
 */
package com.jalreria.android.acquityam.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SingleSelection3ColumnsAdapter<GenericInfo> extends ArrayAdapter<GenericInfo> {


    /**
     * Every row given to this adapter, used as the source for each filter pass; it is a
     * synchronized list because the filter reads it on a worker thread while addNewValue may add
     * to it.
     */
    private final List<GenericInfo> originalData;
    /**
     * The rows that passed the last filter; getCount is based on its size, so it must match the
     * adapter's own list.
     */
    private List<GenericInfo> filteredData;
    private MyFilter myFilter;

    public SingleSelection3ColumnsAdapter(Context context, List<GenericInfo> data) {
        super(context, R.layout.ligne_3colonnes, data );
        originalData = Collections.synchronizedList(new ArrayList<>(data));
        filteredData = new ArrayList<>(data);
    }

    public abstract String getCol1Header();
    public abstract String getCol1(GenericInfo info);
    public abstract String getCol2Header();
    public abstract String getCol2(GenericInfo info);
    public abstract String getCol3Header();
    public abstract String getCol3(GenericInfo info);

    @Override
    public int getCount() {
        // Example: three rows left after filtering give a count of four, the header plus three
        // data rows.
        return filteredData.size()+1;       //+1 is for header row
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent){

        View item = rootView;
        ViewHolder newHolder = null;
        if (item == null) {
            item = LayoutInflater.from(getContext()).inflate(R.layout.ligne_3colonnes, parent, false);
            newHolder = new ViewHolder();
            newHolder.col1 = item.findViewById(R.id.Col1Label);
            newHolder.col2 = item.findViewById(R.id.Col2Label);
            newHolder.col3 = item.findViewById(R.id.Col3Label);

            item.setTag(newHolder);
        }

        // The tag is set when the view is first inflated, so a recycled view always carries its
        // ViewHolder.
        ViewHolder holder = (ViewHolder) item.getTag();
        // Set on every bind, since a recycled view may have shown the header or a data row.
        int background = position==0 ? getContext().getResources().getColor(R.color.CxfBlueLight) : Color.TRANSPARENT;
        holder.col1.setBackgroundColor(background);
        holder.col2.setBackgroundColor(background);
        holder.col3.setBackgroundColor(background);
        if (position==0) {
            // this is the Header
            holder.col1.setText(getCol1Header());
            holder.col2.setText(getCol2Header());
            holder.col3.setText(getCol3Header());
        } else {
            // All rows other than the header
            GenericInfo info = getItem(position - 1);    // offset position of 1, for header row
            holder.col1.setText(getCol1(info));
            holder.col2.setText(getCol2(info));
            holder.col3.setText(getCol3(info));
        }
        return item;
    }

    /**
     * Caches the three column TextViews on the row view so a recycled row is rebound without new
     * findViewById lookups.
     */
    static class ViewHolder {
        public TextView col1;
        public TextView col2;
        public TextView col3;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and reused on later calls.
        if (myFilter == null)
            myFilter = new MyFilter();

        return myFilter;
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is case-insensitive on each row's toString(): a constraint "Ab" becomes
            // "ab" and keeps a row whose text is "xABy".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            if (filterString != null && filterString.length() > 0) {
                ArrayList<GenericInfo> filt = new ArrayList<GenericInfo>();

                int nbElem = originalData.size();
                for (int i = 0; i <nbElem; i++) {
                    GenericInfo m = originalData.get(i);
                    if(m.toString().toLowerCase().contains(filterString)){
                        filt.add(m);
                    }
                }

                results.count = filt.size();
                results.values = filt;
            } else {
                // An empty constraint returns a copy of originalData, so addNewValue adds once.
                synchronized(this) {
                    results.values = new ArrayList<GenericInfo>(originalData);
                    results.count = originalData.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Order matters: filteredData is set first so getCount matches the rows re-added
            // below, then clear() and each add() rebuild the list that getItem reads.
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
     * Adds to originalData so later filters see the row, to filteredData so getCount grows, and to
     * the adapter's list so getItem reaches it; filteredData is updated before add() because add()
     * may notify the view, which then reads getCount.
     */
    public void addNewValue (GenericInfo info) {
        originalData.add(info);
        filteredData.add(info);
        add(info);
    }
}
