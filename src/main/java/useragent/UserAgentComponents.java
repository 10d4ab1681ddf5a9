/*
 * Builds component registrations that each add one BannerCallback name-version pair to a shared
 * set. One kind fixes the version up front. The other declares Context as a required dependency
 * and computes the version from it when the container creates the component.
 */
package useragent;

import android.content.Context;

import components.ComponentBuilder;
import components.ComponentContainer;
import components.Dependency;

public class UserAgentComponents {
    public static ComponentBuilder<?> createVersionComponent(String name, String version) {
        return ComponentBuilder.intoSet(BannerCallback.create(name, version), BannerCallback.class);
    }

    /**
     * The factory runs only when the container builds the component. It fetches the Context and
     * passes it to the extractor, whose returned string becomes the version.
     */
    public static ComponentBuilder<?> createContextComponent(String name, ContextExtractor<Context> contextExtractor) {
        return ComponentBuilder.intoSetBuilder(BannerCallback.class).add(Dependency.required(Context.class)).factory(container -> createContextInstance(name, contextExtractor, container)).build();
    }

    private static BannerCallback createContextInstance(String name, ContextExtractor contextExtractor, ComponentContainer componentContainer) {
        return BannerCallback.create(name, contextExtractor.extract((Context) componentContainer.get(Context.class)));
    }

    public interface ContextExtractor<T> {
        String extract(T input);
    }
}
