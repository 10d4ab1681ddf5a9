package models;

import com.ixlevia.telmelix.data.PackItem;

/**
 * The pack an advice alert suggests: the alert shows its name and downloads it.
 */
public class ContentPackAlert {
    private final PackItem<?> pack;

    public ContentPackAlert(PackItem<?> pack) {
        this.pack = pack;
    }

    public PackItem<?> getPack() {
        return pack;
    }

    public String getName() {
        return pack.getName();
    }
}
