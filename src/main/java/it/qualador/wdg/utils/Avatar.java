/*
 * Maps a numeric avatar id to an Android drawable resource id for display. The static getAvatar
 * does the work: a switch picks one drawable per id. The boolean chooses between a drawable and
 * its _bn variant only for ids 13 to 51. Ids 53 to 87 map to bot_ drawables and ignore the flag,
 * and any other id, including 52, 0 and negatives, yields -1 instead of a resource. An Avatar
 * instance only carries an id, and getAvatar does not read it.
 */
package it.qualador.wdg.utils;

import it.qualador.wdg.R;

/**
 * Holder for a single avatar id; nothing in this class checks that the id lies in a range
 * getAvatar recognises.
 */
public class Avatar {

    /**
     * Avatar number as given to the constructor or setter, stored without validation.
     */
    private int id;


    /**
     * Stores the id as given; values outside 1 to 51 and 53 to 87 are accepted here and only turn
     * into -1 when passed to getAvatar.
     */
    public Avatar(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Replaces the stored id with no range check, under the same rules as the constructor.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the drawable resource id for avatar number quale, or -1 when quale has no case, so a
     * caller wanting a fallback image has to test for -1 itself. When normal is true the plain
     * drawable is chosen; for ids 13 to 51 false picks the _bn drawable, e.g. getAvatar(20, false)
     * gives av_20_bn while getAvatar(20, true) gives av_20. DialogActivity calls it with normal
     * set to true, after it has already handled an avatar of -1 by loading a picture instead.
     */
    public static int getAvatar(int quale, boolean normal) {
        // Starts at av_1 so that case 1 can simply break; every other listed case overwrites it,
        // and default replaces it with -1.
        int resId = R.drawable.av_1;
        switch (quale) {
            // Id 1 keeps av_1 whatever the value of normal.
            case 1:
                break;
            // For ids 2 through 12 both branches of the conditional name the same drawable, so
            // normal does not change the result here.
            case 2:
                resId = (normal) ? R.drawable.av_2 : R.drawable.av_2;
                break;
            case 3:
                resId = (normal) ? R.drawable.av_3 : R.drawable.av_3;
                break;
            case 4:
                resId = (normal) ? R.drawable.av_4 : R.drawable.av_4;
                break;
            case 5:
                resId = (normal) ? R.drawable.av_5 : R.drawable.av_5;
                break;
            case 6:
                resId = (normal) ? R.drawable.av_6 : R.drawable.av_6;
                break;
            case 7:
                resId = (normal) ? R.drawable.av_7 : R.drawable.av_7;
                break;
            case 8:
                resId = (normal) ? R.drawable.av_8 : R.drawable.av_8;
                break;
            case 9:
                resId = (normal) ? R.drawable.av_9 : R.drawable.av_9;
                break;
            case 10:
                resId = (normal) ? R.drawable.av_10 : R.drawable.av_10;
                break;
            case 11:
                resId = (normal) ? R.drawable.av_11 : R.drawable.av_11;
                break;
            case 12:
                resId = (normal) ? R.drawable.av_12 : R.drawable.av_12;
                break;
            // From 13 up to 51 each id has a separate _bn drawable that is used when normal is
            // false; for example quale 13 with normal false yields av_13_bn.
            case 13:
                resId = (normal) ? R.drawable.av_13 : R.drawable.av_13_bn;
                break;
            case 14:
                resId = (normal) ? R.drawable.av_14 : R.drawable.av_14_bn;
                break;
            case 15:
                resId = (normal) ? R.drawable.av_15 : R.drawable.av_15_bn;
                break;
            case 16:
                resId = (normal) ? R.drawable.av_16 : R.drawable.av_16_bn;
                break;
            case 17:
                resId = (normal) ? R.drawable.av_17 : R.drawable.av_17_bn;
                break;
            case 18:
                resId = (normal) ? R.drawable.av_18 : R.drawable.av_18_bn;
                break;
            case 19:
                resId = (normal) ? R.drawable.av_19 : R.drawable.av_19_bn;
                break;
            case 20:
                resId = (normal) ? R.drawable.av_20 : R.drawable.av_20_bn;
                break;
            case 21:
                resId = (normal) ? R.drawable.av_21 : R.drawable.av_21_bn;
                break;
            case 22:
                resId = (normal) ? R.drawable.av_22 : R.drawable.av_22_bn;
                break;
            case 23:
                resId = (normal) ? R.drawable.av_23 : R.drawable.av_23_bn;
                break;
            case 24:
                resId = (normal) ? R.drawable.av_24 : R.drawable.av_24_bn;
                break;
            case 25:
                resId = (normal) ? R.drawable.av_25 : R.drawable.av_25_bn;
                break;
            case 26:
                resId = (normal) ? R.drawable.av_26 : R.drawable.av_26_bn;
                break;
            case 27:
                resId = (normal) ? R.drawable.av_27 : R.drawable.av_27_bn;
                break;
            case 28:
                resId = (normal) ? R.drawable.av_28 : R.drawable.av_28_bn;
                break;
            case 29:
                resId = (normal) ? R.drawable.av_29 : R.drawable.av_29_bn;
                break;
            case 30:
                resId = (normal) ? R.drawable.av_30 : R.drawable.av_30_bn;
                break;
            case 31:
                resId = (normal) ? R.drawable.av_31 : R.drawable.av_31_bn;
                break;
            case 32:
                resId = (normal) ? R.drawable.av_32 : R.drawable.av_32_bn;
                break;
            case 33:
                resId = (normal) ? R.drawable.av_33 : R.drawable.av_33_bn;
                break;
            case 34:
                resId = (normal) ? R.drawable.av_34 : R.drawable.av_34_bn;
                break;
            case 35:
                resId = (normal) ? R.drawable.av_35 : R.drawable.av_35_bn;
                break;
            case 36:
                resId = (normal) ? R.drawable.av_36 : R.drawable.av_36_bn;
                break;
            case 37:
                resId = (normal) ? R.drawable.av_37 : R.drawable.av_37_bn;
                break;
            case 38:
                resId = (normal) ? R.drawable.av_38 : R.drawable.av_38_bn;
                break;
            case 39:
                resId = (normal) ? R.drawable.av_39 : R.drawable.av_39_bn;
                break;
            case 40:
                resId = (normal) ? R.drawable.av_40 : R.drawable.av_40_bn;
                break;
            case 41:
                resId = (normal) ? R.drawable.av_41 : R.drawable.av_41_bn;
                break;
            case 42:
                resId = (normal) ? R.drawable.av_42 : R.drawable.av_42_bn;
                break;
            case 43:
                resId = (normal) ? R.drawable.av_43 : R.drawable.av_43_bn;
                break;
            case 44:
                resId = (normal) ? R.drawable.av_44 : R.drawable.av_44_bn;
                break;
            case 45:
                resId = (normal) ? R.drawable.av_45 : R.drawable.av_45_bn;
                break;
            case 46:
                resId = (normal) ? R.drawable.av_46 : R.drawable.av_46_bn;
                break;
            case 47:
                resId = (normal) ? R.drawable.av_47 : R.drawable.av_47_bn;
                break;
            case 48:
                resId = (normal) ? R.drawable.av_48 : R.drawable.av_48_bn;
                break;
            case 49:
                resId = (normal) ? R.drawable.av_49 : R.drawable.av_49_bn;
                break;
            case 50:
                resId = (normal) ? R.drawable.av_50 : R.drawable.av_50_bn;
                break;
            case 51:
                resId = (normal) ? R.drawable.av_51 : R.drawable.av_51_bn;
                break;

            // Ids 53 to 87 select bot_ drawables directly and take no account of normal; the
            // switch has no case 52, so 52 goes to default.
            case 53:
                resId = R.drawable.bot_anime_en;
                break;
            case 54:
                resId = R.drawable.bot_anime_es;
                break;
            case 55:
                resId = R.drawable.bot_anime_fr;
                break;
            case 56:
                resId = R.drawable.bot_anime_it;
                break;
            case 57:
                resId = R.drawable.bot_casual1;
                break;
            case 58:
                resId = R.drawable.bot_casual2;
                break;
            case 59:
                resId = R.drawable.bot_casual3;
                break;
            case 60:
                resId = R.drawable.bot_casual4;
                break;
            case 61:
                resId = R.drawable.bot_casual5;
                break;
            case 62:
                resId = R.drawable.bot_casual6;
                break;
            case 63:
                resId = R.drawable.bot_casual7;
                break;
            case 64:
                resId = R.drawable.bot_casual8;
                break;
            case 65:
                resId = R.drawable.bot_casual9;
                break;
            case 66:
                resId = R.drawable.bot_casual10;
                break;
            case 67:
                resId = R.drawable.bot_casual11;
                break;
            case 68:
                resId = R.drawable.bot_casual12;
                break;
            case 69:
                resId = R.drawable.bot_casual13;
                break;
            case 70:
                resId = R.drawable.bot_casual14;
                break;
            case 71:
                resId = R.drawable.bot_casual15;
                break;
            case 72:
                resId = R.drawable.bot_casual16;
                break;
            case 73:
                resId = R.drawable.bot_casual17;
                break;
            case 74:
                resId = R.drawable.bot_casual18;
                break;
            case 75:
                resId = R.drawable.bot_casual19;
                break;
            case 76:
                resId = R.drawable.bot_casual20;
                break;
            case 77:
                resId = R.drawable.bot_casual21;
                break;
            case 78:
                resId = R.drawable.bot_casual22;
                break;
            // Ids 79 to 82 and 84 to 87 each come as a group of four suffixed en, es, fr and it,
            // like the anime group at 53 to 56, with 83 between them.
            case 79:
                resId = R.drawable.bot_donna_en;
                break;
            case 80:
                resId = R.drawable.bot_donna_es;
                break;
            case 81:
                resId = R.drawable.bot_donna_fr;
                break;
            case 82:
                resId = R.drawable.bot_donna_it;
                break;
            case 83:
                resId = R.drawable.bot_pazzainter;
                break;
            case 84:
                resId = R.drawable.bot_uomo_en;
                break;
            case 85:
                resId = R.drawable.bot_uomo_es;
                break;
            case 86:
                resId = R.drawable.bot_uomo_fr;
                break;
            case 87:
                resId = R.drawable.bot_uomo_it;
                break;
            // Any id not listed, such as 0, 52, 88 or a negative number, returns -1, which is not
            // a valid resource id.
            default:

                //usiamo l'immagine di default!
                resId = -1;
                break;
        }

        // The result is either an R.drawable id or -1; no input makes this method throw.
        return resId;
    }

}
