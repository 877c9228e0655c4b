/*
 * Carries the location fields of an AMLocalInfo entry (etage, numero, codeGeo and the batCB/batNom
 * and lotCB/lotNom pairs) through plain getters and setters, and builds display strings from them.
 * codeGeo doubles as the entry's name, so asListLabel, getNom and setNom all read or write that
 * one field.
 */
package com.jalreria.android.acquityam.data;

public class AMLocalInfo extends AMBaseInfo {
	private String etage;
	private String numero;
	private String codeGeo;
	private String batCB;
	private String batNom;
	private String lotCB;
	private String lotNom;

	
	public AMLocalInfo()
	{
		super();
	}


	public String getEtage() {
		return etage;
	}


	public void setEtage(String etage) {
		this.etage = etage;
	}


	public String getNumero() {
		return numero;
	}


	public void setNumero(String numero) {
		this.numero = numero;
	}



	public String getCodeGeo() {
		return codeGeo;
	}


	public void setCodeGeo(String codeGeo) {
		this.codeGeo = codeGeo;
	}


	public String getBatCB() {
		return batCB;
	}


	public void setBatCB(String batCB) {
		this.batCB = batCB;
	}


	public String getBatNom() {
		return batNom;
	}


	public void setBatNom(String batNom) {
		this.batNom = batNom;
	}


	public String getLotCB() {
		return lotCB;
	}


	public void setLotCB(String lotCB) {
		this.lotCB = lotCB;
	}


	public String getLotNom() {
		return lotNom;
	}


	public void setLotNom(String lotNom) {
		this.lotNom = lotNom;
	}

	@Override
	public String toString()
	{
		// Example: numero "12" and codeGeo "A3" give "12 (A3)"; an unset field prints as "null".
		return numero + " ("  + getCodeGeo() + ")";
	}


	
	@Override
	public String asListLabel() {
		return codeGeo;
	}

	@Override
	public String asListDetail() {
		// Example: etage "2", numero "12" and batNom "B" give "2 / 12 - B".
		return etage + " / " + numero + " - " + batNom;
	}

	// The geographic code serves as this entry's name
	@Override
	public String getNom() {
		return codeGeo;
	}

    @Override
	public void setNom(String value)
	{
    	// Writing the name replaces codeGeo, which also changes asListLabel and toString.
    	this.codeGeo = value;
	}

}
