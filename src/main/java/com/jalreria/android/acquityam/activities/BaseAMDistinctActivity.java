/*
 * Shows the distinct string values of one field, read through a data source that each subclass
 * supplies, and returns the value the user taps as the "amRetValue" extra with RESULT_OK, then
 * finishes. The field name, an optional filter field and value, and a title resource all come from
 * the starting Intent's extras. A text box above the list filters the shown values as the user
 * types, and the line counter is updated after each filter pass. Read errors are shown in a dialog
 * through the base class.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

import java.util.List;

public abstract class BaseAMDistinctActivity extends BaseActivity {
    /**
     * Extra keys read by the getters below; the activity that starts this one puts them on its
     * Intent.
     */
    public static final String PARAM_FIELD = "fieldName";
    public static final String PARAM_FILTER_FIELD = "filterField";
    public static final String PARAM_FILTER_VALUE = "filterValue";
    public static final String PARAM_TITRE = "titre";

    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[BaseAMDistinctActivity] onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am_object_list);
        try {
            // Values are loaded before the title and counter are set, so any read failure lands in
            // the catch below and is shown as a message.
            List<String> lst = this.getDistinctValues();
            setupActionBar(getTitreList());
            TextView tvCount = this.findViewById(R.id.lineCountText);
            tvCount.setText(lst.size() + " " + getString(R.string.txt_Lignes));
            ListView lv = this.findViewById(R.id.amObjListView);
            // The click listener and the text watcher share this adapter, so they act on the same
            // list.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.ligne_label, R.id.LigneLabel, lst);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent resIntent = new Intent();
                    // ArrayAdapter.getItem reads from the filtered items, so position matches the
                    // visible row even after the user has typed a filter.
                    String val = adapter.getItem(position);
                    // The starting activity must read this key from the result Intent to get the
                    // chosen value.
                    resIntent.putExtra("amRetValue", val);
                    setResult(RESULT_OK, resIntent);
                    finish();
                }
            });

            EditText edt = this.findViewById(R.id.amObjSuggestView);
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // ArrayAdapter's filter runs off the UI thread and keeps values whose
                    // lowercase text, or one of its space-separated words, starts with the typed
                    // text. For example, "ab" over ["abc", "x abd", "dab"] keeps two items.
                    adapter.getFilter().filter(editable.toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int i) {
                            TextView tvCount = (TextView) BaseAMDistinctActivity.this.findViewById(R.id.lineCountText);
                            // i is the number of items left after filtering, so with the example
                            // above the counter reads "2 " followed by the lines label.
                            tvCount.setText(Integer.toString(i) + " " + getString(R.string.txt_Lignes));
                        }
                    });

                }
            });


        } catch (Exception e) {
            AMUtils.logError("[BaseAMDistinctActivity] onCreate " + e.getMessage());
            this.showErrorMessage(e.getMessage());
        }
    }

    protected int getTitreList() {
        // With no title extra, the platform's unknownName string is used as the title.
        return this.getIntent().getIntExtra(PARAM_TITRE, android.R.string.unknownName);
    }

    protected String getDistinctFieldName() {
        return this.getIntent().getStringExtra(PARAM_FIELD);
    }

    protected String getFilterField() {
        return this.getIntent().getStringExtra(PARAM_FILTER_FIELD);
    }

    protected String getFilterValue() {
        return this.getIntent().getStringExtra(PARAM_FILTER_VALUE);
    }

    /**
     * Subclasses pick the table to read; returning null makes getDistinctValues return null.
     */
    abstract protected AMBaseDS<?> getNewDataSourceInstance();

    /**
     * Returns null when the field-name extra is absent or the subclass gives no data source. If
     * the read throws, its error is passed on to the caller, which shows it.
     */
    protected List<String> getDistinctValues() throws CxfAndroidException {
        List<String> lst = null;
        String field = this.getDistinctFieldName();
        if (field == null) return null;
        AMBaseDS<?> ds = this.getNewDataSourceInstance();
        if (ds == null) return null;
        // The database is opened before the read and closed only after a read that succeeds.
        ds.openDB();
        try {
            lst = ds.getDistinctString(this.getDistinctFieldName(), this.getFilterField(), this.getFilterValue());
        } catch (Exception e) {
            // Errors that are not already CxfAndroidException are wrapped with their message, so
            // callers deal with one checked type.
            throw convertToCxfException(e);
        }

        ds.closeDB();
        return lst;
    }
}
