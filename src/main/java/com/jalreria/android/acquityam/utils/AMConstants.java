/*
 * Holds the app's shared constants: names for logging, notifications and the working directory,
 * REST path suffixes, intent extra keys, and result codes that tell a calling screen which kind of
 * result came back.
 */
package com.jalreria.android.acquityam.utils;

public class AMConstants {

    //General application data
    public static final String JALRERIA_AM = "JalreriaAM";
    //Application Name for Notifications
    public static final String APP_NAME = "JALRERIA AM";
    //Logger configuration
    public static final String LOG_CATEGORY = JALRERIA_AM;
    //Storage for application files
    public static final String APP_WORKING_DIRECTORY = JALRERIA_AM;

    //URL for Rest calls
    public static final String REST_URL_LOGON = "/rest/logon/logon/";
    /**
     * The REST paths start with a slash and carry no host part.
     */
    public static final String REST_URL_CATALOGUE = "/rest/inventaire/catalogue/";
    public static final String REST_URL_TRANSFERT = "/rest/inventaire/transfert";

    //Intent keys to keep between the activities
    public static final String RETURN_VALUE = "amRetValue";

    /**
     * Intent extra keys are plain strings, so the sender and the receiver must use these same
     * constants to find a value.
     */
    public static final String OPEN_FOR_SELECTION = "openForSelect";

    //Keys Values for Intent Result codes.
    public static final int RETURN_NO_RESULT = 0;
    /**
     * The result codes run from 0 to 21 with no value repeated, so each code alone identifies one
     * kind of result.
     */
    public static final int RETURN_SOC_RESULT = 1;
    public static final int RETURN_BAT_RESULT = 2;
    public static final int RETURN_LOC_ETAGE_RESULT = 3;
    public static final int RETURN_LOC_NUMERO_RESULT = 4;
    public static final int RETURN_LOC_CODEGEO_RESULT = 5;
    public static final int RETURN_LOT_RESULT = 6;
    public static final int RETURN_SER_RESULT = 7;
    public static final int RETURN_UTI_RESULT = 8;
    public static final int RETURN_FAM_RESULT = 9;
    public static final int RETURN_SFAM_RESULT = 10;
    public static final int RETURN_PRODUIT_RESULT = 11;
    public static final int RETURN_ARE_RESULT = 12;
    public static final int RETURN_MAR_RESULT = 13;

    /**
     * Codes 14 to 21 continue the same sequence, so a new code must take an unused value, 22 or
     * above.
     */
    public static final int RETURN_INV_SAISIELOCAL_RESULT = 14;
    public static final int RETURN_INV_SAISIEART_RESULT = 15;
    public static final int RETURN_INV_VIEW_RESULT = 16;
    public static final int RETURN_INV_EDIT_RESULT = 17;
    public static final int RETURN_MOD_RESULT = 18;
    public static final int RETURN_INV_SAISIECARACT_RESULT = 19;

    public static final int RETURN_INC_RESULT = 20;
    public static final int RETURN_GRO_RESULT = 21;
}
