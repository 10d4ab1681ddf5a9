package app.inject;

import v7.TagItem;
import v7.ExtraUserAgents;

public final class ProvidePrimaryFactory implements TagItem<Cache> {
    /**
     * Created lazily and only once, when getInstance first loads this class.
     */
    private static final class Holder {
        private static final ProvidePrimaryFactory instance = new ProvidePrimaryFactory();
    }

    public static ProvidePrimaryFactory getInstance() {
        return Holder.instance;
    }

    public static Cache provide() {
        return ExtraUserAgents.checkNotNull(CacheModule.providePrimary());
    }

    @Override
    public Cache get() {
        // Every call reaches CacheModule.providePrimary; nothing is cached here.
        return provide();
    }
}
