/*
 * Acts on MRAID messages that ask to unload or close an ad. When such a message arrives and both
 * the unload handler and the cache item are still reachable, it removes the item from MraidCache
 * and passes the item's view to the handler. The message check is a static companion method that
 * normalizes the text and searches it for either method value.
 */
package io.presage.mraid;

import io.presage.common.network.models.Ad;
import io.presage.common.util.StringUtils;
import io.presage.mraid.cache.MraidCache;
import io.presage.mraid.cache.MraidCacheItem;
import io.presage.mraid.cache.UnloadHandler;

import java.lang.ref.WeakReference;

import kotlin.text.StringsKt;

public final class UnloadMessageHandler extends MraidMessageHandler {
    public static final Companion Companion = new Companion();
    /**
     * These are weak references, so this object does not keep the handler or cache item alive;
     * once either one is collected, unload messages do nothing.
     */
    private final WeakReference<UnloadHandler> handlerRef;
    private final WeakReference<MraidCacheItem> cacheItemRef;

    public UnloadMessageHandler(Ad ad, UnloadHandler handler, MraidCacheItem mraidCacheItem) {
        super(ad);
        this.handlerRef = new WeakReference(handler);
        this.cacheItemRef = new WeakReference(mraidCacheItem);
    }

    @Override
    public final void onMessage(String message) {
        if (Companion.isUnloadMessage(message)) {
            UnloadHandler unloadHandler = (UnloadHandler) this.handlerRef.get();
            MraidCacheItem mraidCacheItem;
            if (unloadHandler != null) {
                mraidCacheItem = (MraidCacheItem) this.cacheItemRef.get();
                if (mraidCacheItem != null) {
                    // The item leaves the cache before the handler receives its view.
                    MraidCache.remove(mraidCacheItem);
                    unloadHandler.onUnload(mraidCacheItem.getView());
                }
            }
        }
    }

    public static final class Companion {
        // True when the message asks for the "unload" or "close" method, ignoring case
        public static boolean isUnloadMessage(String message) {
            // For example, a message holding "method":"Close" still matches, because contains is
            // called with ignoreCase set to true.
            CharSequence normalized = (CharSequence) StringUtils.normalize(message);
            return StringsKt.contains(normalized, (CharSequence) "\"method\":\"unload\"", true)
                    || StringsKt.contains(normalized, (CharSequence) "\"method\":\"close\"", true);
        }
    }
}
