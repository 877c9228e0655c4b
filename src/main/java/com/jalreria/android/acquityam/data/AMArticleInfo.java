/*
 * Holds one article row as plain fields that mirror the am_articles columns; AMArticleDS.toInfo
 * fills it and toValues reads it back. The ForView getters decide what a list shows for a
 * reference: nothing when its code is empty, otherwise the name, or the code itself when the name
 * is empty. asListID, asListLabel and asListDetail build the list entry from the item code, the
 * produit view and the service, utilisateur and etat views.
 */
package com.jalreria.android.acquityam.data;

public class AMArticleInfo extends AMBaseInfo {

	/**
	 * Reference fields come in pairs, a code (CB) and a name (Nom), with a first name added for
	 * the utilisateur.
	 */
	private String	serCB;
	private String	serNom;
	private String	utiCB;
	private String	utiNom;
	private String	utiPrenom;
	private String	codeItem;
	private String	groCB;
	private String	groNom;
	private String	famCB;
	private String	famNom;
	private String	fasCB;
	private String	fasNom;
	private String	fapCB;
	private String	fapNom;
	private String	areCB;
	private String	areNom;
	private String	marCB;
	private String	marNom;
	private String	modCB;
	private String	modNom;
	private String	codeInterne;
	private String	numSerie;
	private String	numRegroup;

	/**
	 * Boxed Double, so a dimension can be null when it was never set.
	 */
	private Double	largeur;
	private Double	longueur;
	private Double	hauteur;
	private String	matiere;
	private String	couleur;
	private String	libelle;

	/**
	 * Example: code "SER5" with name "Compta" gives "Compta", the same code with an empty name
	 * gives "SER5", and an empty code gives "" whatever the name holds; emptiness is judged by
	 * isVide.
	 */
	public String getSerForView() {
		if (isVide(this.serCB)) {
			return "";
		} else if (isVide(this.serNom)) {
			return this.serCB;
		} else {
			return this.serNom;
		}
	}

	public String getUtiForView() {
		if (isVide(this.utiCB)) {
			return "";
		} else if (isVide(this.utiNom)) {
			return this.utiCB;
		} else {
			return this.utiNom;
		}
	}

	public String getFapForView() {
		if (isVide(this.fapCB)) {
			return "";
		} else if (isVide(this.fapNom)) {
			return this.fapCB;
		} else {
			return this.fapNom;
		}
	}

	public String getAreForView() {
		if (isVide(this.areCB)) {
			return "";
		} else if (isVide(this.areNom)) {
			return this.areCB;
		} else {
			return this.areNom;
		}
	}

	public String getMarForView() {
		if (isVide(this.marCB)) {
			return "";
		} else if (isVide(this.marNom)) {
			return this.marCB;
		} else {
			return this.marNom;
		}
	}

	public String getModForView() {
		if (isVide(this.modCB)) {
			return "";
		} else if (isVide(this.modNom)) {
			return this.modCB;
		} else {
			return this.modNom;
		}
	}

	public String getSerCB() {
		return serCB;
	}

	public void setSerCB(String serCB) {
		this.serCB = serCB;
	}

	public String getSerNom() {
		return serNom;
	}

	public void setSerNom(String serNom) {
		this.serNom = serNom;
	}

	public String getUtiCB() {
		return utiCB;
	}

	public void setUtiCB(String utiCB) {
		this.utiCB = utiCB;
	}

	public String getUtiNom() {
		return utiNom;
	}

	public void setUtiNom(String utiNom) {
		this.utiNom = utiNom;
	}

	public String getUtiPrenom() {
		return utiPrenom;
	}

	public void setUtiPrenom(String utiPrenom) {
		this.utiPrenom = utiPrenom;
	}

	public String getCodeItem() {
		return codeItem;
	}

	public void setCodeItem(String codeItem) {
		this.codeItem = codeItem;
	}

	public String getGroCB() {
		return groCB;
	}

	public void setGroCB(final String groCB) {
		this.groCB = groCB;
	}

	public String getGroNom() {
		return groNom;
	}

	public void setGroNom(final String groNom) {
		this.groNom = groNom;
	}

	public String getFamCB() {
		return famCB;
	}

	public void setFamCB(String famCB) {
		this.famCB = famCB;
	}

	public String getFamNom() {
		return famNom;
	}

	public void setFamNom(String famNom) {
		this.famNom = famNom;
	}

	public String getFasCB() {
		return fasCB;
	}

	public void setFasCB(String fasCB) {
		this.fasCB = fasCB;
	}

	public String getFasNom() {
		return fasNom;
	}

	public void setFasNom(String fasNom) {
		this.fasNom = fasNom;
	}

	public String getFapCB() {
		return fapCB;
	}

	public void setFapCB(String fapCB) {
		this.fapCB = fapCB;
	}

	public String getFapNom() {
		return fapNom;
	}

	/**
	 * Besides fapNom, the value is also written to the inherited nom field, so the object's nom
	 * follows the produit name.
	 */
	public void setFapNom(final String nom) {
		this.nom = nom;
		this.fapNom = nom;
	}

	public String getAreCB() {
		return areCB;
	}

	public void setAreCB(String areCB) {
		this.areCB = areCB;
	}

	public String getAreNom() {
		return areNom;
	}

	public void setAreNom(String areNom) {
		this.areNom = areNom;
	}

	public String getMarCB() {
		return marCB;
	}

	public void setMarCB(String marCB) {
		this.marCB = marCB;
	}

	public String getMarNom() {
		return marNom;
	}

	public void setMarNom(String marNom) {
		this.marNom = marNom;
	}

	public String getModCB() {
		return modCB;
	}

	public void setModCB(String modCB) {
		this.modCB = modCB;
	}

	public String getModNom() {
		return modNom;
	}

	public void setModNom(String modNom) {
		this.modNom = modNom;
	}

	public String getCodeInterne() {
		return codeInterne;
	}

	public void setCodeInterne(String codeInterne) {
		this.codeInterne = codeInterne;
	}

	public String getNumSerie() {
		return numSerie;
	}

	public void setNumSerie(String numSerie) {
		this.numSerie = numSerie;
	}

	/**
	 * The list id is the item code, the same column AMArticleDS uses as its code column.
	 */
	@Override
	public String asListID() {
		return this.codeItem;
	}

	/**
	 * The list label is the produit view, so an article with an empty produit code shows an empty
	 * label.
	 */
	@Override
	public String asListLabel() {
		return getFapForView();
	}

	/**
	 * Joins three views with " / ", and an empty view leaves its slot blank: service "Compta", an
	 * empty utilisateur code and etat code "ARE3" with no name give "Compta /  / ARE3".
	 */
	@Override
	public String asListDetail() {
		return getSerForView() + " / " + getUtiForView() + " / " + getAreForView();
	}

	public String getNumRegroup() {
		return numRegroup;
	}

	public void setNumRegroup(String numRegroup) {
		this.numRegroup = numRegroup;
	}

	public Double getLargeur() {
		return largeur;
	}

	public void setLargeur(Double largeur) {
		this.largeur = largeur;
	}

	public Double getLongueur() {
		return longueur;
	}

	public void setLongueur(Double longueur) {
		this.longueur = longueur;
	}

	public Double getHauteur() {
		return hauteur;
	}

	public void setHauteur(Double hauteur) {
		this.hauteur = hauteur;
	}

	public String getMatiere() {
		return matiere;
	}

	public void setMatiere(String matiere) {
		this.matiere = matiere;
	}

	public String getCouleur() {
		return couleur;
	}

	public void setCouleur(String couleur) {
		this.couleur = couleur;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}
}
