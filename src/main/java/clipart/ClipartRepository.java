package clipart;

import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.BigDecor;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.MultiClipart;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.AppConstants;
import com.ixlevia.telmelix.utils.packs.PackContent2;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cliparts of the big decor tool: the installed big decor packs (content type 9), one clipart
 * an id from the pack's start id on, drawn from the pack's files in the order its pack.xml lists
 * them (as StickersStore reads sticker packs). A pack is read the first time one of its ids is
 * asked for.
 */
public class ClipartRepository {
    private static final int BIG_DECOR_TYPE = 9;
    private static final ClipartRepository instance = new ClipartRepository();

    private final Map<Integer, Clipart> cliparts = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> loadedPacks = new ConcurrentHashMap<>();

    private ClipartRepository() {
    }

    public static ClipartRepository getInstance() {
        return instance;
    }

    /**
     * The key the clipart's pack files are read with; only the lite build has one, as for stickers.
     */
    public static PackKey getPack(int id) {
        if (AppConstants.LITE_VERSION) {
            PackItem pack = AppCore.getPackManager().getPack(getInstance().findPackIdFor(id));
            if (pack != null) {
                return new PackKey(new NDKBridge().getKey(pack.getSku()).getBytes());
            }
        }
        return null;
    }

    public static String getPath(int id) {
        Clipart clipart = getInstance().getClipart(id);
        return clipart == null ? null : clipart.getPath();
    }

    /**
     * The big decors of every installed big decor pack, in pack order.
     */
    public List<BigDecor> getBigDecors() {
        List<BigDecor> result = new ArrayList<>();
        for (Object item : AppCore.getPackManager().getPurchasedPacks(BIG_DECOR_TYPE)) {
            PackItem pack = (PackItem) item;
            int packId = pack.getPackId();
            loadPack(packId);
            for (int id = pack.getStartId(); id <= pack.getEndId(); id++) {
                if (cliparts.containsKey(id)) {
                    result.add(new BigDecor(id, packId));
                }
            }
        }
        return result;
    }

    /**
     * The pack whose id range holds the id; 0 when no big decor pack holds it.
     */
    public int findPackIdFor(int id) {
        for (Object item : AppCore.getPackManager().getPacksOfType(BIG_DECOR_TYPE)) {
            PackItem pack = (PackItem) item;
            if (id >= pack.getStartId() && id <= pack.getEndId()) {
                return pack.getPackId();
            }
        }
        return 0;
    }

    public Clipart getClipart(int id) {
        Clipart clipart = cliparts.get(id);
        if (clipart == null) {
            int packId = findPackIdFor(id);
            if (packId != 0) {
                loadPack(packId);
                clipart = cliparts.get(id);
            }
        }
        return clipart;
    }

    public Clipart findById(int id) {
        return getClipart(id);
    }

    private void loadPack(int packId) {
        if (loadedPacks.containsKey(packId)) {
            return;
        }
        PackItem pack = AppCore.getPackManager().getPack(packId);
        if (pack == null || !pack.isInstalled() || !(pack.getItem() instanceof PackContent2)) {
            return;
        }
        String packPath = AppCore.getPackManager().resolvePackPath(pack);
        int id = pack.getStartId();
        for (PackContent2.ContentEntry entry : ((PackContent2) pack.getItem()).getEntries()) {
            if (id > pack.getEndId()) {
                break;
            }
            String[] files = entry.getFiles();
            if (files.length > 1) {
                cliparts.put(id, new MultiClipart(id, packId, packPath, files));
            } else {
                cliparts.put(id, new Clipart(id, packPath + files[0], packId));
            }
            id++;
        }
        loadedPacks.put(packId, true);
    }
}
