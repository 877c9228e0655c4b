/*
 * Groups the views of one article form so they are looked up once and reused: TextView fields for
 * displayed values, mostly named with an Old suffix, and TextInputLayout fields for the editable
 * inputs. It holds only public fields with no logic, so whatever creates it must assign each field
 * before use, and unassigned fields stay null.
 */
package com.jalreria.android.acquityam.utils;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public class ArticleViewHolder {

    public TextView textArtCodeInterneOld;

    public TextView textSerCodeOld;
    public TextView textBatCodeOld;
    public TextView textFapCodeOld;

    public TextView textLocEtageOld;
    public TextView textLocNumeroOld;
    public TextView textLocTypeOld;

    public TextView textAreCodeOld;

    public TextView textUtiCodeOld;

    public TextView textArtLibelleOld;
    public TextView textArtMatiereOld;

    public TextView textArtNumSerieOld;
    public TextView textArtNumRegroupOld;
    public TextView textMarCodeOld;
    public TextView textModCodeOld;

    public TextView textArtLongueurOld;
    public TextView textArtLargeurOld;
    public TextView textArtHauteurOld;
    public TextView textArtCouleurOld;

    /**
     * textTypeInv is the one TextView field without the Old suffix.
     */
    public TextView textTypeInv;

    /**
     * These TextInputLayout fields are the type that LayoutUtils.setRequiredStyle and
     * removeRequiredStyle take, so these are the inputs whose hint can be marked as required.
     */
    public TextInputLayout textLayoutFapCode;

    public TextInputLayout textLayoutSocCode;
    public TextInputLayout textLayoutBatCode;
    public TextInputLayout   textLayoutLocEtage;
    public TextInputLayout   textLayoutLocNumero;
    public TextInputLayout   textLayoutLocType;
    public TextInputLayout textLayoutLocCodeGeo;

    public TextInputLayout textLayoutArtCodeInterne;
    public TextInputLayout textLayoutArtCodeItem;

    public TextInputLayout   textLayoutArtNumSerie;
    public TextInputLayout   textLayoutArtNumRegroup;

    public TextInputLayout   textLayoutArtLibelle;
    public TextInputLayout textLayoutArtMatiere;
    public TextInputLayout textLayoutArtLongueur;
    public TextInputLayout textLayoutArtLargeur;
    public TextInputLayout textLayoutArtHauteur;
    public TextInputLayout textLayoutArtCouleur;
    public TextInputLayout textLayoutUtiCode;
    public TextInputLayout textLayoutSerCode;
    public TextInputLayout   textLayoutModCode;
    public TextInputLayout   textLayoutMarCode;
    public TextInputLayout textLayoutArtCommentaire;

    public TextInputLayout textLayoutAreCode;


}
