/*
 * Holds the counts of one import and turns them into a multi-line summary built from string
 * resources. The boolean constructor records only the error flag and leaves every count at zero.
 */
package com.jalreria.android.acquityam.data;

import android.content.Context;

import com.jalreria.android.acquityam.R;

public class ImportResult {
	public boolean error;
	public int inserted = 0;
	public int updated = 0;
	public int nbErrors = 0;

	public ImportResult(boolean error) {
		this.error = error;
	}
	public ImportResult(int inserted, int updated, int nbErrors) {
		this.error = false;
		this.inserted = inserted;
		this.updated = updated;
		this.nbErrors = nbErrors;
	}

	/**
	 * Errors are not counted: inserted 3, updated 2 and nbErrors 1 give a total of 5.
	 */
	public int getTotal() {

		return (inserted + updated);
	}

	public String getResultMessage(Context context) {
		StringBuilder sb = new StringBuilder();

		sb.append(context.getString(R.string.txt_import_result_title)).append(" : \n");

		sb.append(context.getString(R.string.txt_import_inserted)).append(" : ").append(inserted).append("\n");

		sb.append(context.getString(R.string.txt_import_updated)).append(" : ").append(updated).append("\n");

		sb.append(context.getString(R.string.txt_import_total)).append(" : ").append(getTotal()).append("\n");

		// The error line appears only when at least one error was counted.
		if (nbErrors > 0) {
			sb.append(context.getString(R.string.txt_import_errors)).append(": ").append(nbErrors).append("\n");
		}
		return sb.toString();
	}

}
