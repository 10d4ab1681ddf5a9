/*
 * Holds a pool of unrelated string literals as public static fields that other code reads by name.
 * The fields are not final, so none is a compile-time constant that javac would inline. Each use
 * reads the field at run time, and any assignment to one changes the value every later reader
 * sees. WsD and ZyEvPYLz carry the same text, so comparing them with equals gives true.
 */
package androidx.media3.extractor.metadata.dvbsi.xg;

public class FooRosdfMCnCnS {
    public static String AkEI = "nameResolver";
    public static String DLyckjGsnUVhVy = "com.google.common.flogger.util.StackWalkerStackGetter";
    public static String Gszcz = "top-center";
    public static String KAlLBKby = "more";
    public static String Kul = "value";
    public static String LQOw = "letterSpacing";
    public static String PUSQbq = "android.hardware.type.watch";
    public static String QSmYTHpOB = "key";
    public static String QqZzxpNJppL = "javascriptResourceUrl";
    public static String SFH = "/";
    public static String ThoWixXQY = "maskAlpha";
    public static String TvqMjNrCwfPTH = "it.name";
    public static String UEMUSyf = "";
    /**
     * UJhfOZyWSIlBE ends with a space and VlFtZabXRtfu starts with one, so either can sit between
     * concatenated values without an added separator.
     */
    public static String UJhfOZyWSIlBE = "instance name= ";
    public static String VlFtZabXRtfu = " state=";
    public static String WsD = "binding";
    public static String XNNlKPRBmfZSJf = "X86_32";
    public static String XoLBWsdwRVHYCwH = "android.intent.action.OPEN_DOCUMENT";
    public static String XrCifKLCx = "01_10.png";
    public static String YADAtpBi = "{{lat}}";
    public static String YUbKOjMwjGl = "orgId";
    public static String ZCAoHuHyzUagh = "reason";
    public static String ZwkPfoxv = "TIME_OUT";
    public static String ZyEvPYLz = "binding";
    public static String aGukUzVms = "zzk";
    public static String cQMfdgTEGIBFW = "currentClass.componentType";
    public static String dAGhPgGHT = "after";
    public static String dYgmmw = "sourceExtensionJsonProto3";
    public static String dfVwLrYP = "volumeChange";
    public static String ekIkcJekOjMUw = "Simon";
    public static String iZgsvngpi = "NETWORK_AVAILABLE";
    public static String jWHjjsRiwlEjo = "Evaluating filter. audience, filter, property";
    public static String lRoRirdseTMNM = "minimumStampedVersionNumber must be greater than or equal to 0";
    public static String lnxmnewwiwiga = "zzZ";
    public static String mZYxcdGe = "fqName";
    public static String mhb = "ON_PREPARED";
    public static String nNgRLV = "IMPLICIT_UPPER_BOUND";
    /**
     * The single %d placeholder means this is meant for String.format with one integer argument; a
     * non-integer argument there throws IllegalFormatConversionException.
     */
    public static String nfKmQGx = "Remote ad service connection suspended, cause: %d.";
    public static String ozQhWGZ = "corner_bitmap";
    public static String pAYTNztxWJ = "null";
    public static String pOuOFBGQAs = "r";
    /**
     * The trailing space lets a name be appended directly to form a complete SQL statement.
     */
    public static String pkijuwWfd = "DROP TRIGGER IF EXISTS ";
    public static String qzrCDqdxeM = "ignore";
    public static String rZePWmvA = "ic";
    public static String sAhIlHP = "Super calls with default arguments not supported in this target, function: replaceLayerFillWithVideo";
    public static String tLzndadbePz = "EXTENSION";
    public static String tVhglCinV = "02";
    public static String towBYPhNk = "fromIndex < 0: ";
    public static String wuMucgBH = ".mp4";
    public static String yGwbHw = "Cannot call this method while RecyclerView is computing a layout or scrolling";
    /**
     * A bare newline rather than System.lineSeparator(), so it stays one character on every
     * platform.
     */
    public static String zsPEdpxIhalKjoA = "\n";
}
