/*
 * Lists products through the shared list activity, opening ActivityAMProduitFiche with request
 * code 11 to create or edit one, and shows the photo entry in each item's context menu. A network
 * import first opens ActivityAMFamilleList in multi-selection mode with request code 20. Its
 * filterParams result is then passed on as selFamilles to the base doImportNetwork.
 * doSetResultData returns a chosen product with its full groupe, famille and sous-famille chain
 * under fap_ keys.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.data.AMProduitInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

import java.util.HashMap;

public class ActivityAMProduitList extends BaseAMActivityList<AMProduitInfo>
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AMUtils.logDebug("[ActivityAMProduit] onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AMBaseDS<AMProduitInfo> getNewDataSourceInstance()
	{
		return new AMProduitDS(this);
	}
	
	@Override
	protected boolean doUseDetailListViewAdapter() { return true; }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// This runs after the base builds the menu, so the photo item can be found and made
		// visible for this list.
		menu.findItem(R.id.mnu_obj_photo).setVisible(true);
	}
	
	@Override
	protected void createNew()
	{
		AMUtils.logDebug("[ActivityAMProduit] createNew");
		Intent localIntent = new Intent(this, ActivityAMProduitFiche.class);
		startActivityForResult(localIntent, 11);
	}
	
	@Override
	protected void editMe(AMProduitInfo prodInfo)
	{
		AMUtils.logDebug("[ActivityAMProduit] editMe");
		Intent localIntent = new Intent(this, ActivityAMProduitFiche.class);
		localIntent.putExtra("_id", prodInfo.getId());
		startActivityForResult(localIntent, 11);
	}
	
	@Override
	protected void doImportNetwork()
	{
		Intent localIntent = new Intent(this, ActivityAMFamilleList.class);
		// The famille list opens without its options menu and allows several families to be picked
		// for the import.
		localIntent.putExtra("showOptionsMenu", false);
		localIntent.putExtra("multiselection", true);
		startActivityForResult(localIntent, 20);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only OK results are handled; any other result code, for any request, is dropped.
		if (resultCode == RESULT_OK)
		{
			try
			{
				if (requestCode == 11)
				{
					datasource.openDB();
					
					refreshList();
					// After the list reloads, a list opened for selection returns the product just
					// saved, found by the amRetValue id. A value of -1 means the form sent no id,
					// and the list stays open.
					if ((getIntent().getBooleanExtra("openForSelect", false)) && (data.getIntExtra("amRetValue", -1) != -1))
					{
						this.doSelectAndFinish(datasource.getById(data.getIntExtra("amRetValue", -1)));
					}
				} else if (requestCode == 20) {
					// The selected families arrive as one string and are passed unchanged as the
					// only entry, selFamilles, of the import parameters.
					String selectedFamille = data.getStringExtra("filterParams");
					HashMap<String, String> paramsHM = new HashMap<String, String>();
					paramsHM.put("selFamilles", selectedFamille);
					super.doImportNetwork(paramsHM);
				} else if (requestCode == READ_EXTERNAL_REQUEST_CODE) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception ex) {
				showErrorMessage(ex);
			}
		}
	}
	
	@Override
	protected void doSetResultData(Intent resultIntent, AMProduitInfo objInfo)
	{
		resultIntent.putExtra("fap_groupeCB", objInfo.getGroupeCB());
		resultIntent.putExtra("fap_groupe", objInfo.getGroupe());
		resultIntent.putExtra("fap_groupeIsNew", objInfo.getGroupeIsNew());
		resultIntent.putExtra("fap_familleCB", objInfo.getFamilleCB());
		resultIntent.putExtra("fap_famille", objInfo.getFamille());
		resultIntent.putExtra("fap_familleIsNew", objInfo.getFamilleIsNew());
		resultIntent.putExtra("fap_sousfamilleCB", objInfo.getSousFamilleCB());
		resultIntent.putExtra("fap_sousfamille", objInfo.getSousFamille());
		resultIntent.putExtra("fap_sousfamilleIsNew", objInfo.getSousFamilleIsNew());
		resultIntent.putExtra("fap_cb", objInfo.getCodeBarre());
		resultIntent.putExtra("fap_nom", objInfo.getNom());
		resultIntent.putExtra("fap_isNew", objInfo.getIsNew());
	}
	
	@Override
	protected int getTitreList()
	{
		return R.string.amfap_listProduit;
	}

	@Override
	protected int getTitreObject()
	{
		return R.string.amfap_label;
	}
}
