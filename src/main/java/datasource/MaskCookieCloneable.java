package datasource;

import android.content.Context;

import com.ixlevia.telmelix.data.PackItem;

import java.util.ArrayList;
import java.util.List;

import app.db.PackageTable;

/**
 * The stored state of the packs on this device, kept in the ps_packages table (PackageTable),
 * whose lock state is stored encrypted. A pack counts as purchased only when its row decrypts to
 * unlocked. AppCore opens it at start (init), in the background; until it is open it holds no
 * packs and nothing counts as purchased. The pack catalog reads and writes it.
 */
public class MaskCookieCloneable<T extends PackItem> {
    private final PackageTable table = new PackageTable();

    public void init(Context context) {
        table.open(context);
    }

    public boolean isOpen() {
        return table.isDatabaseOpen();
    }

    public boolean hasPacks() {
        return isOpen() && !table.loadAll().isEmpty();
    }

    public boolean isPurchased(int packId) {
        return isOpen() && !table.isLocked(packId);
    }

    @SuppressWarnings("unchecked")
    public T getPack(int packId) {
        return isOpen() ? (T) table.load(packId) : null;
    }

    @SuppressWarnings("unchecked")
    public List<T> getPacks() {
        List<T> packs = new ArrayList<>();
        if (!isOpen()) {
            return packs;
        }
        for (PackItem pack : table.loadAll()) {
            packs.add((T) pack);
        }
        return packs;
    }

    public void savePack(T pack) {
        table.insert(pack);
    }

    @SuppressWarnings("unchecked")
    public void updatePacks(List<T> packs) {
        table.insertAll((List<PackItem>) (List<?>) packs);
    }
}
