package callbacks

/**
 * Marks a screen whose long remote processing may run past the usual waiting time; the screen
 * keeps its progress dialog open until the result or an error arrives.
 */
interface ExpandTimeoutCallback
