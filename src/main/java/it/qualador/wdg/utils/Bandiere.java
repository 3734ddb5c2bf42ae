/*
 * Two lookups turn a short locale or country code into a flag drawable, either a full flag or a
 * triangular one. Matching ignores case, so "IT" and "it" give the same flag. Both "uk" and "us"
 * map to the English flag, which is also the starting value, so null, an empty string or an
 * unlisted code such as "nl" returns it too.
 */
package it.qualador.wdg.utils;

import it.qualador.wdg.R;

public class Bandiere {

    /**
     * Tests run in order and the first match wins, e.g. "Fr" yields flag_fra.
     */
    public static int getBandieraRes(String locale) {

        int bandiera = R.drawable.flag_eng;
        if (locale != null) {
            if (locale.equalsIgnoreCase("it"))
                bandiera = R.drawable.flag_ita;
            else if (locale.equalsIgnoreCase("uk"))
                bandiera = R.drawable.flag_eng;
            else if (locale.equalsIgnoreCase("es"))
                bandiera = R.drawable.flag_esp;
            else if (locale.equalsIgnoreCase("fr"))
                bandiera = R.drawable.flag_fra;
            else if (locale.equalsIgnoreCase("pt"))
                bandiera = R.drawable.flag_por;
            else if (locale.equalsIgnoreCase("de"))
                bandiera = R.drawable.flag_deu;
            else if (locale.equalsIgnoreCase("us"))
                bandiera = R.drawable.flag_eng;
        }
        return bandiera;
    }

    /**
     * Same codes and fallback as getBandieraRes but returns triang_ drawables, so "us" gives
     * triang_uk.
     */
    public static int getBandieraTriangolare(String locale) {

        int bandiera = R.drawable.triang_uk;
        if (locale != null) {
            if (locale.equalsIgnoreCase("it"))
                bandiera = R.drawable.triang_it;
            else if (locale.equalsIgnoreCase("uk"))
                bandiera = R.drawable.triang_uk;
            else if (locale.equalsIgnoreCase("es"))
                bandiera = R.drawable.triang_es;
            else if (locale.equalsIgnoreCase("fr"))
                bandiera = R.drawable.triang_fr;
            else if (locale.equalsIgnoreCase("pt"))
                bandiera = R.drawable.triang_por;
            else if (locale.equalsIgnoreCase("de"))
                bandiera = R.drawable.triang_deu;
            else if (locale.equalsIgnoreCase("us"))
                bandiera = R.drawable.triang_uk;
        }
        return bandiera;
    }
}
