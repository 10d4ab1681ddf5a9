/*
 * Implemented by the host activity: takes selection changes and folder opening, and supplies the
 * folder-to-image-paths map.
 */
package com.ixlevia.multiselection.components;

import java.util.LinkedHashMap;
import java.util.List;

public interface ImageSelectionProvider {
    void onImageSelected(String imagePath);
    void onImageDeselected(String imagePath);
    void openFolder(String folder);

    LinkedHashMap<String, List<String>> getImageMap();
}
