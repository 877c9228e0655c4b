/*
 * Shows one custom attribute read-only. initData loads the record named by the "_id" extra through
 * AMCustomAttributeDS, and updateUI writes its fields into the layout's TextViews. A missing id or
 * a database error ends the activity and leaves _curData null, so onCreate returns before
 * updateUI.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMCustomAttributeDS;
import com.jalreria.android.acquityam.data.AMCustomAttributeInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

public class ActivityAMCustomAttributeFicheView extends BaseActivity {
    private AMCustomAttributeInfo _curData;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMCustomAttributeFicheView] onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.am_custom_attribute_fiche_view);
        
        // charge data
        initData();

        // nothing to show when loading failed
        if (_curData == null) {
            return;
        }
        
        // init UI
        updateUI();
    }
    
    private void initData() {
        // -1 marks an absent extra, which closes the screen without opening the database.
        int id = getIntent().getIntExtra("_id", -1);
        
        if (id == -1) {
            finish();
            return;
        }

        AMCustomAttributeDS dataSource = new AMCustomAttributeDS(this);
        try {
            dataSource.openDB();
            _curData = dataSource.getById(id);
        } catch (Exception e) {
            showErrorMessage(e);
            finish();
        } finally {
            // Closing in finally releases the database after both success and failure; a close
            // error also finishes the activity.
            try {
                dataSource.closeDB();
            } catch (CxfAndroidException e) {
                showErrorMessage(e);
                finish();
            }
        }
    }
    
    private void updateUI() {
        // Title
        setupActionBar(_curData.getNom());
        
        ((TextView)findViewById(R.id.textCuaObjName)).setText(_curData.getObjectName());
        ((TextView)findViewById(R.id.textCuaType)).setText(_curData.getTypeStr());
        ((TextView)findViewById(R.id.textCuaParentType)).setText(_curData.getParentType());
        ((TextView)findViewById(R.id.textCuaParentName)).setText(_curData.getParentName());
        ((TextView)findViewById(R.id.textCuaParentCB)).setText(_curData.getParentCB());
        ((TextView)findViewById(R.id.textCuaValidator)).setText(_curData.getValidator());
    }

}
