/*
 * Translates numeric field ids 1 to 35 into the string keys they stand for. The id constants are
 * private, so callers pass raw ints and get the key back from fieldName. Each id has exactly one
 * case, and anything outside the range is rejected with an exception instead of a null or fallback
 * key.
 */
package app.fenvavex;

public abstract class FenvaVexFieldNames {

    /**
     * The ids run without gaps from 1 to 35, and each has one matching case in fieldName.
     */
    private static final int CC = 1;
    private static final int RES = 2;
    private static final int M = 3;
    private static final int PLACEMENT_ID = 4;
    private static final int UA = 5;
    private static final int W = 6;
    private static final int H = 7;
    private static final int BIDFLOOR = 8;
    private static final int GDPR_CONSENT = 9;
    private static final int IP = 10;
    private static final int APP = 11;
    private static final int NAME = 12;
    private static final int BUNDLE = 13;
    private static final int IFA = 14;
    private static final int OS = 15;
    private static final int MODEL = 16;
    private static final int MAKE = 17;
    private static final int LMT = 18;
    private static final int HWV = 19;
    private static final int OSV = 20;
    private static final int MACSHA1 = 21;
    private static final int CARRIER = 22;
    private static final int PAID = 23;
    private static final int VER = 24;
    private static final int COUNTRY = 25;
    private static final int CITY = 26;
    private static final int GEO_TYPE = 27;
    private static final int LAT = 28;
    private static final int LON = 29;
    private static final int DW = 30;
    private static final int DH = 31;
    private static final int COPPA = 32;
    private static final int EXTSELLERID = 33;
    private static final int CCPA = 34;
    private static final int EXTPROTOCOL = 35;

    /**
     * For example, fieldName(8) returns "bidfloor", while fieldName(0) or fieldName(36) falls
     * through to the default and throws.
     */
    public static String fieldName(int id) {
        switch (id) {
            // Id 1 returns "c", not a key spelled after the constant.
            case CC:
                return "c";
            case RES:
                return "res";
            case M:
                return "m";
            case PLACEMENT_ID:
                return "placementId";
            case UA:
                return "ua";
            case W:
                return "w";
            case H:
                return "h";
            case BIDFLOOR:
                return "bidfloor";
            case GDPR_CONSENT:
                return "gdpr_consent";
            case IP:
                return "ip";
            case APP:
                return "app";
            case NAME:
                return "name";
            case BUNDLE:
                return "bundle";
            case IFA:
                return "ifa";
            case OS:
                return "os";
            case MODEL:
                return "model";
            case MAKE:
                return "make";
            case LMT:
                return "lmt";
            case HWV:
                return "hwv";
            case OSV:
                return "osv";
            case MACSHA1:
                return "macsha1";
            case CARRIER:
                return "carrier";
            case PAID:
                return "paid";
            case VER:
                return "ver";
            case COUNTRY:
                return "country";
            case CITY:
                return "city";
            case GEO_TYPE:
                return "geo_type";
            case LAT:
                return "lat";
            case LON:
                return "lon";
            case DW:
                return "dw";
            case DH:
                return "dh";
            case COPPA:
                return "coppa";
            case EXTSELLERID:
                return "extsellerid";
            case CCPA:
                return "ccpa";
            case EXTPROTOCOL:
                return "extprotocol";
            default:
                // Throwing null raises a NullPointerException, so an unknown id never yields a
                // usable key. Callers must stay within 1 to 35.
                throw null;
        }
    }
}
