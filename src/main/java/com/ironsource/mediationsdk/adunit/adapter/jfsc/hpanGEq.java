/*
 * Holds a flat set of shared string values: map and JSON keys, log and error message fragments, a
 * time regex, an SQL migration statement, a file name and a colour literal. Every field is a
 * public static String with no final modifier, so any code can read these values directly or
 * reassign them.
 */
package com.ironsource.mediationsdk.adunit.adapter.jfsc;

public class hpanGEq {

    public static String AwTejD = ", networkName=";
    public static String BDyDKKfcqT = "adType";
    public static String BbkSzUfcrgSL = "metricType";
    public static String CLltaG = "#fcf285";
    public static String EeaL = "name";
    public static String FMqIobFh = "Data loss. Failed to insert raw event metadata. appId";
    public static String FmJeieUr = "960x1280";
    public static String Fysx = "f1253_05.png";
    /**
     * Message prefix that ends in a colon and space, so a detail text can be appended directly
     * after it.
     */
    public static String HDvAIl = "::::Error in process algorithm: ";
    public static String HFTx = "toIndex < fromIndex";
    public static String HPlubugAL = "zzf";
    public static String ISdt = "location";
    public static String IzEpvEaX = "checkMarkTint";
    /**
     * Ends with a colon and space so the offending frame value can be appended, for example
     * "…given: -3".
     */
    public static String KNJJQNJbCgkhVB = "Requested frame must be non-negative, or DEFAULT_FRAME, given: ";
    public static String KUVI = "resize Invalid parameter::";
    public static String MPuVYztsscduoZ = "Ad unit must be set before loading an ad";
    /**
     * Java regex with three groups: two digits, then two-digit values limited to 00–59 by
     * [0-5][0-9]; "12:34:56" matches with groups "12", "34", "56", while "12:60:00" fails.
     */
    public static String MTZNXVDU = "(\\d{2}):([0-5][0-9]):([0-5][0-9])";
    public static String OsQdzjIdbhHCo = "Flow context cannot contain job in it. Had ";
    public static String PYPcSiNPkna = "unknown usage ";
    public static String QGBzTAfCuTGkfBE = ", svcTemporalLayerCount=";
    public static String QXOnlUXS = "message_";
    public static String QdFmZmDBXO = "join(...)";
    public static String RFesEtTcJJIvVq = "bitmap";
    public static String RgMxzejadZR = "boolean";
    public static String TqujAcUu = "Required XML attribute \"";
    public static String VjbbHinYgSZuIYo = "visitEnum";
    public static String XsurREDySIerLi = "adId";
    public static String YnKOiW = "<this>";
    /**
     * Adds a non-null uid column to an existing table; the DEFAULT '' clause lets SQLite fill rows
     * already present.
     */
    public static String ZrQlVMh = "ALTER TABLE text2sticker ADD COLUMN uid TEXT NOT NULL DEFAULT '' ";
    public static String ZxhKMgmgvoNmiRr = "socket";
    /**
     * Leading comma and space let this label follow an earlier field in a concatenated
     * description, for example "…, cached ratio: 1.5".
     */
    public static String ajPxnz = ", cached ratio: ";
    public static String cqZgnRfHpT = "Debug metadata version mismatch. Expected: ";
    public static String ennVIJK = "onDeviceDocumentScannerUiFinishLogEvent";
    public static String gJXE = "$baseUrl";
    public static String iNG = "JsonAdapter(Double)";
    public static String iVPD = "hint";
    public static String jWmEyEQgJVE = "UseCoordinates";
    public static String jgpqoF = "Criteo SDK version ";
    public static String noHcKhr = ")";
    public static String oTA = " due to fragment ";
    public static String oaWSufEvBZxp = "Configuration(";
    public static String oujYJO = "view";
    public static String rod = "java.lang.String.format(format, *args)";
    public static String ryVaXe = "NEW_PACKS_RECEIVED";
    public static String tHGboqbqftNml = "BOOL_DEBUGGER_STATE_KEY";
    public static String tlMaaHuNmkykBWX = "measurement.upload.stale_data_deletion_interval";
    public static String wOZtPwzs = "bottom";
    public static String xdmgdXFMobPVbXs = "gdpr_consent";
    /**
     * Starts and ends with a space and opens a parenthesis, so text placed before and after it
     * reads as a phrase with a count.
     */
    public static String yDqmN = " object arguments (";
    public static String yLkAQs = " adMarkup";
    public static String yYydJpLWhFT = "exoplayer_internal.db";
    public static String yqwWxrHh = "getRelativeClassName";
}
