/*
 * Keeps a flat pool of public static String fields, each set to a literal, for other code to read
 * by field name. The class has no methods and no links between its fields, so what each value
 * means depends on the code that reads it. The fields are neither final nor private, so any class
 * can reassign one at runtime. Every later reader then sees the new value, because all readers
 * share the one static slot.
 */
package com.google.android.material.chip.OD;

/**
 * Has no instance state, so an instance adds nothing over static access.
 */
public class TleliUhig {
    public static String gjPGRdAuYT = "IABUSPrivacy_String";
    public static String nQq = "INIT_DEFAULT_COLLAGE_BG";
    public static String MZNyTkaLqqO = "AjndXp1s5xIDXysf7TNVubDac7r00lcAtHKozpGmJzQ=";
    public static String Jgqco = "SG_CREDITS";
    public static String BDrWhxRkwyEul = "misc";
    public static String EWKLuoqyfWX = "App measurement enabled for app package, google app id";
    public static String CBCShTx = "query";
    public static String DduGhYVBi = "com.android.vending.billing.InAppBillingService.BIND";
    public static String qOkSRpUtqpds = "TrueHD chunk samples must be contiguous in the sample queue.";
    public static String CtCc = "d";
    public static String JBpQQ = "measurement.session.engagement_interval";
    public static String BhbKKBHbxUjY = "mraid.min.js";
    public static String ROFlfcLcnlYdy = "Cannot release a recycled or not yet acquired resource";
    /**
     * The trailing space keeps an appended value apart: concatenating "a.txt" gives "Trying to
     * delete old file a.txt".
     */
    public static String lgvtocSIbgF = "Trying to delete old file ";
    public static String qGCupzLdZppwTW = "08_02.jpg";
    public static String EiQXfRGlzkfhxcW = "ViewTreeLifecycleOwner not found from ";
    public static String QUpG = "ENUM_LIST";
    /**
     * The three separators on these lines differ only in their characters and spacing, so joining
     * "a" and "b" with each gives "a,b", "a, b" and "a; b".
     */
    public static String UPmwShxeLnfWoE = ",";
    public static String TspSRuvKOjH = ", ";
    public static String SOw = "List<Int>";
    public static String RcmMQWxLI = "Resource id:";
    public static String fQKQuqoFHt = "overlay";
    public static String NQdnCRlBBnW = "; ";
    public static String YHoHeHxkjpeu = "this$0";
    public static String lHq = "SharedNetworkManager adding URL for Network Retry";
    public static String LGEznSOuwKQg = "text";
    public static String zzgM = "#007 Could not call remote method.";
    public static String UcTid = " is not found";
    public static String WUbOMuNGB = ".apk";
    public static String yOV = "android.widget.";
    public static String dHCnMjgNqoO = " mUnconsumedApiCalls.size()=";
    public static String ijoTP = "reason";
    public static String XFmnql = ": Error inflating class ";
    public static String jAqViUgBYqYKG = "advertisement";
    public static String YENtISYBgiXmRZO = "Action:mName='";
    public static String lSTkUAuacrBrGk = "this$0";
    public static String ldkCRyUFTZE = ", errorReason = ";
    /**
     * The %s placeholder is filled only when the string goes through String.format. With the
     * argument "DEBUG" it ends in "current value = DEBUG".
     */
    public static String KvfCWFNT = "Setting logLevel to null is ignored, current value = %s";
    public static String PRNVXkYWRQxr = "time";
    public static String PVAKtRyU = "editText";
    public static String ganOsbyEO = "correspondingProperty";
    public static String wRuEtLTZoQhpcNV = ".uid";
    public static String gAVGKX = "key";
    public static String eZAQl = "Unable to connect to ";
    public static String nADZVawCbYN = "ExoPlayer Version";
    public static String evmvRPvcwPdaN = "videotutorial";
    public static String oDxDpIkBnzUkOj = "name";
    public static String iunaxhUITpVqTqv = "msg";
    public static String asYqrxzgYNwmYL = "isColdCall";
    public static String IdHS = "Failed to initialize placeholder surface";
    public static String xXgMPk = "Null passback";
    public static String fqFHIjGSG = "nativeCanvas";
    public static String zhWKjZjkNTwgIM = "https://aomedia.org/emsg/ID3";
    public static String XQkEJfZaT = "beginToRender";
    /**
     * Leading and trailing spaces let it sit between two concatenated numbers, as in "10" + this +
     * "5".
     */
    public static String kiweDH = " dp, but only has ";
    public static String bCsnarljjpRLtC = "platform";
    public static String RmzTSmJmJ = "duration";
    public static String guVaWYc = "errorCode";
    public static String uRLPKHsCqm = "Thread ";
    public static String dHcPeRJvpty = "AD_COMPLETE";
    public static String tmMeiYrOVOlG = "context";
    public static String ggFixKasXOQa = "<";
    public static String axBXZVGmqtedc = "style";
    public static String aVsQqUOuGDulvKf = "create(reader.nextString())";
}
