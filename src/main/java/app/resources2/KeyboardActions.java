/*
 * Exposes two view ids from the app's R class as constants.
 */
package app.resources2;

import com.ixlevia.telmelix.R;

public final class KeyboardActions {
    public static final int primaryId = R.id.primary_id;
    public static final int secondaryId = R.id.id_o1;
}
