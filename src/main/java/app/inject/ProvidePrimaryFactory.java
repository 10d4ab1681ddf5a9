/*
 * Hands out the Cache from CacheModule.providePrimary through one shared Factory object; get and
 * the static provide take the same path and fail fast on null.
 */
package app.inject;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePrimaryFactory implements Factory<Cache> {
    /**
     * Loaded only when getInstance first runs, so the shared instance is built lazily.
     */
    private static final class Holder {
        private static final ProvidePrimaryFactory instance = new ProvidePrimaryFactory();
    }

    public static ProvidePrimaryFactory getInstance() {
        return Holder.instance;
    }

    public static Cache provide() {
        return Preconditions.checkNotNull(CacheModule.providePrimary());
    }

    @Override
    public Cache get() {
        return provide();
    }
}
