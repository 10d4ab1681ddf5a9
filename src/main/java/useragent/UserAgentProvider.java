/*
 * Provides a user-agent string built from the set of registered BannerCallback entries, each
 * written as "name/version". The base string is fixed in the constructor from the container's set.
 * Entries from ExtraUserAgents are read again on every getUserAgent call and appended after a
 * space.
 */
package useragent;

import java.util.Iterator;
import java.util.Set;

import components.ComponentBuilder;
import components.ComponentContainer;
import components.Dependency;

public class UserAgentProvider implements UserAgentSource {

    private final String userAgentBase;
    private final ExtraUserAgents extraInfo;

    UserAgentProvider(Set<BannerCallback> components, ExtraUserAgents extraInfo) {
        this.userAgentBase = buildExtraUserAgent(components);
        this.extraInfo = extraInfo;
    }

    private static UserAgentSource createProvider(ComponentContainer container) {
        return new UserAgentProvider(container.getSet(BannerCallback.class), ExtraUserAgents.getInstance());
    }

    /**
     * Pairs are separated by single spaces in set iteration order. Example: {a/1, b/2} gives "a/1
     * b/2"; an empty set gives "".
     */
    private static String buildExtraUserAgent(Set<BannerCallback> components) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<BannerCallback> iterator = components.iterator(); iterator.hasNext(); ) {
            BannerCallback callback = iterator.next();
            builder.append(callback.getName());
            builder.append('/');
            builder.append(callback.getVersion());

            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public static ComponentBuilder<UserAgentSource> createComponent() {
        return ComponentBuilder.builder(UserAgentSource.class)
                .add(Dependency.setOf(BannerCallback.class))
                .factory(container -> UserAgentProvider.createProvider(container))
                .build();
    }

    @Override
    public String getUserAgent() {
        // With no extras this returns only the base string; otherwise it returns the base, a
        // space, then the extras in the same format, for example "a/1 b/2 c/3".
        if (this.extraInfo.getUserAgents().isEmpty()) {
            return this.userAgentBase;
        }
        return this.userAgentBase + " " + buildExtraUserAgent(this.extraInfo.getUserAgents());
    }
}
