/*
 * Holds one inventory entry: the soc, bat, loc, lot, ser and uti groups, the gro, fam, fas and fap
 * levels, the are, mar and mod groups, article attributes, a comment, a transfer status and a
 * type. Most groups store a CB, a Nom and an IsNew flag. An entry is filled by copying from the
 * previous entry (initLocalFrom, initFromInventaire) or from an article or product. The prepareFor
 * methods then clear a wider or narrower set of groups before the next scan. The ForView getters
 * and asList methods turn the stored codes into display text, falling back from name to CB.
 */
package com.jalreria.android.acquityam.data;

public class AMInventaireInfo extends AMBaseInfo {

	/**
	 * Values for statutTransfert; only STATUT_TRANSFERE changes what asListID shows.
	 */
	public static final int STATUT_NON_TRANSFERE = 0;
	public static final int STATUT_TRANSFERE = 1;

	/**
	 * Values for type; type starts as TYPE_ARTICLE, and none of the prepareFor methods reset it.
	 */
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_LOCAL = 1;

	private String socCB;
	private String socNom;
	private int socIsNew;

	private String batCB;
	private String batNom;
	private int batIsNew;

	private String locNumero;
	private String locEtage;
	private String locCodeGeo;

	private String lotCB;
	private String lotNom;
	private int lotIsNew;

	private String serCB;
	private String serNom;
	private int serIsNew;

	private String utiCB;
	private String utiNom;
	private String utiPrenom;
	private int utiIsNew;

	private String artCodeItem;

	private String groCB;
	private String groNom;
	private int groIsNew;

	private String famCB;
	private String famNom;
	private int famIsNew;

	private String fasCB;
	private String fasNom;
	private int fasIsNew;

	private String fapCB;
	private String fapNom;
	private int fapIsNew;

	private String areCB;
	private String areNom;
	private int areIsNew;

	private String marCB;
	private String marNom;
	private int marIsNew;

	private String modCB;
	private String modNom;
	private int modIsNew;

	private String artCodeInterne;
	private String artNumSerie;
	private String artNumRegroup;
	/**
	 * Dimensions are boxed, so an unset one is null. Their getters report null as 0, and their
	 * setters take a primitive, so once a dimension is set it cannot go back to null.
	 */
	private Double artHauteur;
	private Double artLongueur;
	private Double artLargeur;
	private String artMatiere;
	private String artCouleur;
	
	private String artLibelle;
	
	private String commentaire;
	/**
	 * New entries start as not transferred, and prepareForNextArticle resets the status to this
	 * value.
	 */
	private int statutTransfert = STATUT_NON_TRANSFERE;
	
	private int type = TYPE_ARTICLE;

	public AMInventaireInfo() {
		super();
	}

	/**
	 * Carries the location context of lastInfo into this entry. soc and bat are copied as whole
	 * groups only when lastInfo's CB is non-blank, so a blank previous value keeps the current
	 * one. lastInfo.getLocCodeGeo() must not be null, because equalsIgnoreCase is called on it.
	 */
	public void initLocalFrom(AMInventaireInfo lastInfo) {

		if (lastInfo.getSocCB() != null && lastInfo.getSocCB().trim().length() > 0) {
			setSocCB(lastInfo.getSocCB());
			setSocNom(lastInfo.getSocNom());
			setSocIsNew(lastInfo.getSocIsNew());
		}

		if (lastInfo.getBatCB() != null && lastInfo.getBatCB().trim().length() > 0) {
			setBatCB(lastInfo.getBatCB());
			setBatNom(lastInfo.getBatNom());
			setBatIsNew(lastInfo.getBatIsNew());
		}

		// Same geo code ignoring case ("b12" vs "B12"): this entry keeps its own code, and numero,
		// etage and lot are overwritten only by non-blank values. A different code, or a null code
		// here (which equalsIgnoreCase treats as unequal), copies the whole location and lot,
		// nulls included.
		if (lastInfo.getLocCodeGeo().equalsIgnoreCase(getLocCodeGeo())) {
			if (lastInfo.getLocNumero() != null && lastInfo.getLocNumero().trim().length() > 0) {
				setLocNumero(lastInfo.getLocNumero());
			}
			if (lastInfo.getLocEtage() != null && lastInfo.getLocEtage().trim().length() > 0) {
				setLocEtage(lastInfo.getLocEtage());
			}

			if (lastInfo.getLotCB() != null && lastInfo.getLotCB().trim().length() > 0) {
				setLotCB(lastInfo.getLotCB());
				setLotNom(lastInfo.getLotNom());
				setLotIsNew(lastInfo.getLotIsNew());
			}
			
		} else {
			setLocNumero(lastInfo.getLocNumero());
			setLocCodeGeo(lastInfo.getLocCodeGeo());
			setLocEtage(lastInfo.getLocEtage());
			setLotCB(lastInfo.getLotCB());
			setLotNom(lastInfo.getLotNom());
			setLotIsNew(lastInfo.getLotIsNew());
		}
	}

	/**
	 * Copies uti, every article level, attributes, libellé and comment unconditionally, nulls
	 * included. artCodeItem, loc, ser, statut and type are left untouched.
	 */
	public void initFromInventaire(AMInventaireInfo lastInfo) {
		// Personne

		setUtiCB(lastInfo.getUtiCB());
		setUtiIsNew(lastInfo.getUtiIsNew());
		setUtiNom(lastInfo.getUtiNom());
		setUtiPrenom(lastInfo.getUtiPrenom());

		// Article
		
		setGroCB(lastInfo.getGroCB());
		setGroNom(lastInfo.getGroNom());
		setGroIsNew(lastInfo.getGroIsNew());

		setFamCB(lastInfo.getFamCB());
		setFamNom(lastInfo.getFamNom());
		setFamIsNew(lastInfo.getFamIsNew());

		setFasCB(lastInfo.getFasCB());
		setFasNom(lastInfo.getFasNom());
		setFasIsNew(lastInfo.getFasIsNew());

		setFapCB(lastInfo.getFapCB());
		setFapNom(lastInfo.getFapNom());
		setFapIsNew(lastInfo.getFapIsNew());

		setAreCB(lastInfo.getAreCB());
		setAreNom(lastInfo.getAreNom());
		setAreIsNew(lastInfo.getAreIsNew());

		setMarCB(lastInfo.getMarCB());
		setMarNom(lastInfo.getMarNom());
		setMarIsNew(lastInfo.getMarIsNew());

		setModCB(lastInfo.getModCB());
		setModNom(lastInfo.getModNom());
		setModIsNew(lastInfo.getModIsNew());

		setArtCodeInterne(lastInfo.getArtCodeInterne());
		setArtNumSerie(lastInfo.getArtNumSerie());
		setArtNumRegroup(lastInfo.getArtNumRegroup());
		// getArtHauteur, getArtLongueur and getArtLargeur return 0 for null, so a missing
		// dimension on lastInfo arrives here as 0.0, not null.
		setArtHauteur(lastInfo.getArtHauteur());
		setArtLongueur(lastInfo.getArtLongueur());
		setArtLargeur(lastInfo.getArtLargeur());
		setArtMatiere(lastInfo.getArtMatiere());
		setArtCouleur(lastInfo.getArtCouleur());
		setArtLibelle(lastInfo.getArtLibelle());
		
		setCommentaire(lastInfo.getCommentaire());
	}

	/**
	 * Fills the four levels from an article and sets every IsNew flag to 0 whatever the article
	 * holds; initGFSPFromProduit copies the flags instead.
	 */
	public void initGFSPFromArticle(AMArticleInfo artInfo) {
		setGroCB(artInfo.getGroCB());
		setGroNom(artInfo.getGroNom());
		setGroIsNew(0);

		setFamCB(artInfo.getFamCB());
		setFamNom(artInfo.getFamNom());
		setFamIsNew(0);

		setFasCB(artInfo.getFasCB());
		setFasNom(artInfo.getFasNom());
		setFasIsNew(0);

		setFapCB(artInfo.getFapCB());
		setFapNom(artInfo.getFapNom());
		setFapIsNew(0);
		
	}

	/**
	 * The first three levels take the product's groupe, famille and sousFamille fields, while the
	 * fap level takes the product's own code-barre, nom and isNew.
	 */
	public void initGFSPFromProduit(AMProduitInfo prodInfo) {
		setGroCB(prodInfo.getGroupeCB());
		setGroNom(prodInfo.getGroupe());
		setGroIsNew(prodInfo.getGroupeIsNew());

		setFamCB(prodInfo.getFamilleCB());
		setFamNom(prodInfo.getFamille());
		setFamIsNew(prodInfo.getFamilleIsNew());

		setFasCB(prodInfo.getSousFamilleCB());
		setFasNom(prodInfo.getSousFamille());
		setFasIsNew(prodInfo.getSousFamilleIsNew());

		setFapCB(prodInfo.getCodeBarre());
		setFapNom(prodInfo.getNom());
		setFapIsNew(prodInfo.getIsNew());
	}

	/**
	 * Clears only the gro, fam, fas and fap levels; are, mar, mod and the article fields stay.
	 */
	public void clearGFSP() {
		setGroCB(null);
		setGroNom(null);
		setGroIsNew(0);

		setFamCB(null);
		setFamNom(null);
		setFamIsNew(0);

		setFasCB(null);
		setFasNom(null);
		setFasIsNew(0);

		setFapCB(null);
		setFapNom(null);
		setFapIsNew(0);
	}

	/**
	 * Resets per-article data before the next scan: artCodeItem, the groups from gro to mod,
	 * codeInterne, numSerie, numRegroup and commentaire, and the status goes back to
	 * STATUT_NON_TRANSFERE. soc, bat, loc, lot, ser, uti, the dimensions, matière, couleur,
	 * libellé and type are kept, so the next entry inherits them.
	 */
	public void prepareForNextArticle() {

		setArtCodeItem(null);

		setGroCB(null);
		setGroNom(null);
		setGroIsNew(0);

		setFamCB(null);
		setFamNom(null);
		setFamIsNew(0);

		setFasCB(null);
		setFasNom(null);
		setFasIsNew(0);

		setFapCB(null);
		setFapNom(null);
		setFapIsNew(0);

		setAreCB(null);
		setAreNom(null);
		setAreIsNew(0);

		setMarCB(null);
		setMarNom(null);
		setMarIsNew(0);

		setModCB(null);
		setModNom(null);
		setModIsNew(0);

		setArtCodeInterne(null);
		setArtNumSerie(null);
		setArtNumRegroup(null);
		
		setCommentaire(null);

		setStatutTransfert(STATUT_NON_TRANSFERE);
	}

	/**
	 * Clears ser and uti on top of the per-article reset; the body is identical to
	 * prepareForChangeSociete.
	 */
	public void prepareForNextArticleCTRL() {

		prepareForNextArticle();

		setSerCB(null);
		setSerNom(null);
		setSerIsNew(0);

		setUtiCB(null);
		setUtiNom(null);
		setUtiPrenom(null);
		setUtiIsNew(0);
	}

	/**
	 * The widest reset: per-article data, ser, uti, locNumero, locCodeGeo and lot. locEtage, soc
	 * and bat are kept.
	 */
	public void prepareForChangeLocal() {

		prepareForNextArticle();

		setSerCB(null);
		setSerNom(null);
		setSerIsNew(0);

		setUtiCB(null);
		setUtiNom(null);
		setUtiPrenom(null);
		setUtiIsNew(0);

		setLocNumero(null);
		setLocCodeGeo(null);

		setLotCB(null);
		setLotNom(null);
		setLotIsNew(0);
	}

	/**
	 * Clears the same fields as prepareForNextArticleCTRL; soc and bat themselves are left as they
	 * are.
	 */
	public void prepareForChangeSociete() {

		prepareForNextArticle();

		setSerCB(null);
		setSerNom(null);
		setSerIsNew(0);

		setUtiCB(null);
		setUtiNom(null);
		setUtiPrenom(null);
		setUtiIsNew(0);
	}

	/**
	 * The pattern shared by the ForView getters: null when the CB is empty per isVide, otherwise
	 * the name, or the CB when the name is empty. For example, CB "SOC1" with no name shows
	 * "SOC1".
	 */
	public String getSocForView() {
		if (isVide(socCB)) {
			return null;
		}
		if (isVide(socNom)) {
			return socCB;
		} else {
			return socNom;
		}
	}

	public String getBatForView() {
		if (isVide(batCB)) {
			return null;
		}
		if (isVide(batNom)) {
			return batCB;
		} else {
			return batNom;
		}
	}

	public String getLotForView() {
		if (isVide(lotCB)) {
			return null;
		}
		if (isVide(lotNom)) {
			return lotCB;
		} else {
			return lotNom;
		}
	}

	public String getSerForView() {
		if (isVide(serCB)) {
			return null;
		}
		if (isVide(serNom)) {
			return serCB;
		} else {
			return serNom;
		}
	}

	/**
	 * Adds the prénom after the nom when both are present, so nom "X" and prénom "Y" give "X Y". A
	 * prénom without a nom is never shown; the CB is returned instead.
	 */
	public String getUtiForView() {
		if (isVide(utiCB)) {
			return null;
		}
		if (isVide(utiNom)) {
			return utiCB;
		} else {
			if (isVide(utiPrenom)) {
				return utiNom;
			} else {
				return utiNom + " " + utiPrenom;
			}
		}
	}

	public String getFapForView() {
		if (isVide(fapCB)) {
			return null;
		}
		if (isVide(fapNom)) {
			return fapCB;
		} else {
			return fapNom;
		}
	}

	public String getAreForView() {
		if (isVide(areCB)) {
			return null;
		}
		if (isVide(areNom)) {
			return areCB;
		} else {
			return areNom;
		}
	}

	public String getMarForView() {
		if (isVide(marCB)) {
			return null;
		}
		if (isVide(marNom)) {
			return marCB;
		} else {
			return marNom;
		}
	}

	public String getModForView() {
		if (isVide(modCB)) {
			return null;
		}
		if (isVide(modNom)) {
			return modCB;
		} else {
			return modNom;
		}
	}

	/**
	 * Returns artCodeItem, which stays null after prepareForNextArticle until a new code is set.
	 */
	@Override
	public String toString() {
		return artCodeItem;
	}

	public String getSocCB() {
		return socCB;
	}

	public void setSocCB(String socCB) {
		this.socCB = socCB;
	}

	public String getSocNom() {
		return socNom;
	}

	public void setSocNom(String socNom) {
		this.socNom = socNom;
	}

	public int getSocIsNew() {
		return socIsNew;
	}

	public void setSocIsNew(int socIsNew) {
		this.socIsNew = socIsNew;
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

	public int getBatIsNew() {
		return batIsNew;
	}

	public void setBatIsNew(int batIsNew) {
		this.batIsNew = batIsNew;
	}

	public String getLocEtage() {
		return locEtage;
	}

	public void setLocEtage(String locEtage) {
		this.locEtage = locEtage;
	}

	public String getLocNumero() {
		return locNumero;
	}

	public void setLocNumero(String locNumero) {
		this.locNumero = locNumero;
	}

	public String getLocCodeGeo() {
		return locCodeGeo;
	}

	public void setLocCodeGeo(String locCodeGeo) {
		this.locCodeGeo = locCodeGeo;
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

	public int getLotIsNew() {
		return lotIsNew;
	}

	public void setLotIsNew(int lotIsNew) {
		this.lotIsNew = lotIsNew;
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

	public int getSerIsNew() {
		return serIsNew;
	}

	public void setSerIsNew(int serIsNew) {
		this.serIsNew = serIsNew;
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

	public int getUtiIsNew() {
		return utiIsNew;
	}

	public void setUtiIsNew(int utiIsNew) {
		this.utiIsNew = utiIsNew;
	}

	public String getArtCodeItem() {
		return artCodeItem;
	}

	public void setArtCodeItem(String artCodeItem) {
		this.artCodeItem = artCodeItem;
	}

	public String getGroCB() {
		return groCB;
	}

	public void setGroCB(String groCB) {
		this.groCB = groCB;
	}

	public String getGroNom() {
		return groNom;
	}

	public void setGroNom(String groNom) {
		this.groNom = groNom;
	}

	public int getGroIsNew() {
		return groIsNew;
	}

	public void setGroIsNew(int groIsNew) {
		this.groIsNew = groIsNew;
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

	public int getFamIsNew() {
		return famIsNew;
	}

	public void setFamIsNew(int famIsNew) {
		this.famIsNew = famIsNew;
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

	public int getFasIsNew() {
		return fasIsNew;
	}

	public void setFasIsNew(int fasIsNew) {
		this.fasIsNew = fasIsNew;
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

	public void setFapNom(String fapNom) {
		this.fapNom = fapNom;
	}

	public int getFapIsNew() {
		return fapIsNew;
	}

	public void setFapIsNew(int fapIsNew) {
		this.fapIsNew = fapIsNew;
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

	public int getAreIsNew() {
		return areIsNew;
	}

	public void setAreIsNew(int areIsNew) {
		this.areIsNew = areIsNew;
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

	public int getMarIsNew() {
		return marIsNew;
	}

	public void setMarIsNew(int marIsNew) {
		this.marIsNew = marIsNew;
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

	public int getModIsNew() {
		return modIsNew;
	}

	public void setModIsNew(int modIsNew) {
		this.modIsNew = modIsNew;
	}

	public String getArtCodeInterne() {
		return artCodeInterne;
	}

	public void setArtCodeInterne(String artCodeInterne) {
		this.artCodeInterne = artCodeInterne;
	}

	public String getArtNumSerie() {
		return artNumSerie;
	}

	public void setArtNumSerie(String artNumSerie) {
		this.artNumSerie = artNumSerie;
	}

	public String getArtNumRegroup() {
		return artNumRegroup;
	}

	public void setArtNumRegroup(String artNumRegroup) {
		this.artNumRegroup = artNumRegroup;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}

	public int getStatutTransfert() {
		return statutTransfert;
	}

	public void setStatutTransfert(int statutTransfert) {
		this.statutTransfert = statutTransfert;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns 0 while no height has been set, so the unboxing here cannot throw.
	 */
	public double getArtHauteur() {
		return artHauteur == null ? 0 : artHauteur;
	}
	
	public void setArtHauteur(double artHauteur) {
		this.artHauteur = artHauteur;
	}
	
	public double getArtLongueur() {
		return artLongueur == null ? 0 : artLongueur;
	}
	
	public void setArtLongueur(double artLongueur) {
		this.artLongueur = artLongueur;
	}
	
	public double getArtLargeur() {
		return artLargeur == null ? 0 : artLargeur;
	}
	
	public void setArtLargeur(double artLargeur) {
		this.artLargeur = artLargeur;
	}
	
	public String getArtMatiere() {
		return artMatiere;
	}
	
	public void setArtMatiere(String artMatiere) {
		this.artMatiere = artMatiere;
	}
	
	public String getArtCouleur() {
		return artCouleur;
	}
	
	public void setArtCouleur(String artCouleur) {
		this.artCouleur = artCouleur;
	}
	
	public String getArtLibelle() {
		return artLibelle;
	}
	
	public void setArtLibelle(String artLibelle) {
		this.artLibelle = artLibelle;
	}
	
	@Override
	public String asListID() {
		// A transferred entry with code "A001" is listed as "A001 T". String concatenation turns a
		// null code into "null T".
		if (statutTransfert == STATUT_TRANSFERE) {
			return artCodeItem + " T";
		} else {
			return artCodeItem;
		}
	}

	@Override
	public String asListLabel() {
		// The label is the fap display value, so it is null whenever fapCB is empty.
		return getFapForView();
	}

	@Override
	public String asListDetail() {
		// Builds "etage / numero / codeGeo" and always writes both separators: etage "2", an empty
		// numero and geo "B3" give "2 /  / B3". codeGeo skips the isVide check, and StringBuilder
		// writes a null one as "null".
		StringBuilder sb = new StringBuilder();
		if (!isVide(getLocEtage())) {
			sb.append(getLocEtage());
		}
		sb.append(" / ");
		if (!isVide(getLocNumero())) {
			sb.append(getLocNumero());
		}
		sb.append(" / ").append(getLocCodeGeo());
		return sb.toString();
	}

}
