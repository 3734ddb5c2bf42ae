/*
 * Describes word categories. Integer constants 0 to 9 name each category, and static lookups map
 * an id to an icon resource, to the constant's own name, or to a localized label. Instances are
 * mutable records holding a category id, a lunghezza value, an offset value and a bloccata flag.
 * Any id outside 0 to 9 is treated by the lookups the same way as NO_CAT.
 */
package it.qualador.wdg.engine.helpers;

import android.content.res.Resources;

import it.qualador.wdg.R;

public class Categoria {
    /**
     * Also serves as the fallback: every lookup below answers for an unknown id exactly as it does
     * for NO_CAT.
     */
    public static final int NO_CAT = 0;
    public static final int VIPS = 1;
    public static final int CITIES = 2;
    public static final int FOOD = 3;
    public static final int BRANDS = 4;
    public static final int ANIMALS = 5;
    public static final int COUNTRIES = 6;
    public static final int BOOKS = 7;
    public static final int MOVIES = 8;
    public static final int CLOTHING = 9;

    private int categoria;
    private int lunghezza;
    private int offset;
    private boolean bloccata;

    public Categoria(int categoria, int lunghezza, int offset) {
        super();
        this.categoria = categoria;
        this.lunghezza = lunghezza;
        this.offset = offset;
        // Every new instance starts with bloccata set to true, and only setBloccata changes it.
        bloccata = true;
    }

    /**
     * Picks the "_menu" drawable when menu is true and the plain one otherwise, so ANIMALS with
     * menu=true gives animal_menu. NO_CAT and unknown ids return ic_launcher whatever menu is.
     */
    public static int getIconaCategoria(int cat, boolean menu) {
        int ris = 0;
        switch (cat) {
            case NO_CAT:
                ris = R.drawable.ic_launcher;
                break;
            case VIPS:
                ris = menu ? R.drawable.vip_menu
                        : R.drawable.vip;
                break;
            case CITIES:
                ris = menu ? R.drawable.cities_menu
                        : R.drawable.cities;
                break;
            case FOOD:
                ris = menu ? R.drawable.food_menu
                        : R.drawable.food;
                break;
            case BRANDS:
                ris = menu ? R.drawable.brands_menu
                        : R.drawable.brands;
                break;
            case ANIMALS:
                ris = menu ? R.drawable.animal_menu
                        : R.drawable.animal;
                break;
            case COUNTRIES:
                ris = menu ? R.drawable.countries_menu
                        : R.drawable.countries;
                break;
            case BOOKS:
                ris = menu ? R.drawable.book_menu
                        : R.drawable.book;
                break;
            case MOVIES:
                ris = menu ? R.drawable.movies_menu
                        : R.drawable.movies;
                break;
            case CLOTHING:
                ris = menu ? R.drawable.clothing_menu
                        : R.drawable.clothing;
                break;
            default:
                ris = R.drawable.ic_launcher;
                break;
        }
        return ris;
    }

    /**
     * Returns the constant's own name as text, for example 3 gives "FOOD". Unknown ids give
     * "NO_CAT", so the initial empty string is never returned.
     */
    public static String getCategoriaById(int cat) {
        String ris = "";
        switch (cat) {
            case NO_CAT:
                ris = "NO_CAT";
                break;
            case VIPS:
                ris = "VIPS";
                break;
            case CITIES:
                ris = "CITIES";
                break;
            case FOOD:
                ris = "FOOD";
                break;
            case BRANDS:
                ris = "BRANDS";
                break;
            case ANIMALS:
                ris = "ANIMALS";
                break;
            case COUNTRIES:
                ris = "COUNTRIES";
                break;
            case BOOKS:
                ris = "BOOKS";
                break;
            case MOVIES:
                ris = "MOVIES";
                break;
            case CLOTHING:
                ris = "CLOTHING";
                break;
            default:
                ris = "NO_CAT";
                break;
        }
        return ris;
    }


    /**
     * Same mapping as the one-argument version, but ids 1 to 9 read their label from string
     * resources. NO_CAT and unknown ids return the literal "NO_CAT" without touching res.
     */
    public static String getCategoriaById(int cat, Resources res) {
        String ris = "";
        switch (cat) {
            case NO_CAT:
                ris = "NO_CAT";
                break;
            case VIPS:
                ris = res.getString(R.string.categ_vips);
                break;
            case CITIES:
                ris = res.getString(R.string.categ_cities);
                break;
            case FOOD:
                ris = res.getString(R.string.categ_food);
                break;
            case BRANDS:
                ris =  res.getString(R.string.categ_brands);
                break;
            case ANIMALS:
                ris = res.getString(R.string.categ_animals);
                break;
            case COUNTRIES:
                ris = res.getString(R.string.categ_countries);
                break;
            case BOOKS:
                ris = res.getString(R.string.categ_books);
                break;
            case MOVIES:
                ris = res.getString(R.string.categ_movies);
                break;
            case CLOTHING:
                ris = res.getString(R.string.categ_clothing);
                break;
            default:
                ris = "NO_CAT";
                break;
        }
        return ris;
    }

    /**
     * @return the categoria
     */
    public int getCategoria() {
        return categoria;
    }

    /**
     * @param categoria the categoria to set
     */
    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    /**
     * @return the lunghezza
     */
    public int getLunghezza() {
        return lunghezza;
    }

    /**
     * @param lunghezza the lunghezza to set
     */
    public void setLunghezza(int lunghezza) {
        this.lunghezza = lunghezza;
    }

    /**
     * @return the offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @param offset the offset to set
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * @return the bloccata
     */
    public boolean isBloccata() {
        return bloccata;
    }

    /**
     * @param bloccata the bloccata to set
     */
    public void setBloccata(boolean bloccata) {
        this.bloccata = bloccata;
    }


}
