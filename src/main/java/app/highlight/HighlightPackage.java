/*
 * A sticky highlight stored under the "HighlightPackage" key prefix.
 */
package app.highlight;

public class HighlightPackage extends Highlight {
    public HighlightPackage(int packageId) {
        super(0, 0, packageId, "HighlightPackage");
        sticky = true;
    }
}
