/*
 * Mirrors the primary factory but draws its Cache from CacheModule.provideSecondary, and each get
 * call reaches that method again with no caching here.
 */
package app.inject;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSecondaryFactory implements Factory<Cache> {
    private static final class Holder {
        private static final ProvideSecondaryFactory instance = new ProvideSecondaryFactory();
    }

    public static ProvideSecondaryFactory getInstance() {
        return Holder.instance;
    }

    public static Cache provide() {
        // checkNotNull throws NullPointerException if the module returns null, so null is never
        // passed on.
        return Preconditions.checkNotNull(CacheModule.provideSecondary());
    }

    @Override
    public Cache get() {
        return provide();
    }
}
