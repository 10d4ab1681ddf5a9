package com.ixlevia.telmelix.utils;

import io.reactivex.functions.Consumer;

/**
 * Gets each pack of a content type as the pack manager adds or updates it (see
 * BasePackManager.subscribeToType).
 */
public abstract class PackObserver<T> implements Consumer<T> {
    public abstract void onNext(T pack);

    @Override
    public void accept(T pack) {
        onNext(pack);
    }
}
