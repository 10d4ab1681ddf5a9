/*
 * Maps the integer codes 1 through 6 to fixed action name strings, checked one by one; any other
 * code throws a NullPointerException through throw null.
 */
package app.mraid;

public abstract class ActionNames {
    public static String getActionName(int i) {
        if (i == 1) {
            return "createCalendarEvent";
        }
        if (i == 2) {
            return "expand";
        }
        if (i == 3) {
            return "open";
        }
        if (i == 4) {
            return "playVideo";
        }
        if (i == 5) {
            return "storePicture";
        }
        if (i == 6) {
            return "useCustomClose";
        }
        throw null;
    }
}
