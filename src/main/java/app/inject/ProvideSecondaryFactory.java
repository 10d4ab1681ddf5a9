package app.inject;

import v7.TagItem;
import v7.ExtraUserAgents;

public final class ProvideSecondaryFactory implements TagItem<Cache> {
    /**
     * Created lazily and only once, when getInstance first loads this class.
     */
    private static final class Holder {
        private static final ProvideSecondaryFactory instance = new ProvideSecondaryFactory();
    }

    public static ProvideSecondaryFactory getInstance() {
        return Holder.instance;
    }

    public static Cache provide() {
        return ExtraUserAgents.checkNotNull(CacheModule.provideSecondary());
    }

    @Override
    public Cache get() {
        // Every call reaches CacheModule.provideSecondary; nothing is cached here.
        return provide();
    }
}
