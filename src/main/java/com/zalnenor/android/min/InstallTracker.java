/*
 * Detects a first install or a version upgrade. It compares the current version code with the
 * version last stored in the install preferences file. When it finds one, it builds an
 * InstallEvent through the factory and passes it to the listener map. The new version is written
 * back only after the listener reports the event as sent.
 */
package com.zalnenor.android.min;

public final class InstallTracker {

    public final VersionCallback context;
    public final ListenerMap<ColorUtils, Consumer2<Boolean>> listeners;
    public final SessionInfo installTag;
    public final Function2<InstallEvent.InstallType, InstallEvent> eventFactory;

    public InstallTracker(ListenerRegistry callMap, SessionInfo tag, InstallVersionStore callback, Function2 factory) {
        this.context = callback;
        this.listeners = callMap;
        this.installTag = tag;
        this.eventFactory = factory;
    }

    public final void checkVersion() {
        int installTagVersion = installTag.getVersionCode();
        // A missing preference reads as 0, and that is what marks a first install.
        int lastVersion = ((InstallVersionStore) this.context).context
                .getSharedPreferences("com.zalnenor.android.pref.install", 0).getInt("version", 0);

        // If the stored version is equal or higher, nothing is sent; for example, stored 12 and
        // current 12.
        if (lastVersion < installTagVersion) {

            // Stored 0 with current 5 gives INSTALL. Stored 4 with current 5 gives UPDATE.
            InstallEvent.InstallType installType = lastVersion == 0 ?
                    InstallEvent.InstallType.INSTALL : InstallEvent.InstallType.UPDATE;

            InstallEvent newEvent = eventFactory.apply(installType);
            // If sending fails, the version is not stored, so the next checkVersion detects the
            // same change again.
            this.listeners.accept(newEvent, (sent) -> notifyIfInstalled(installTagVersion, sent));
        }
    }

    private void notifyIfInstalled(int version, Boolean sent) {
        if (sent) {
            this.context.accept(version);
        }
    }

    public interface VersionCallback extends Consumer2<Integer>, Provider2<Integer> {
    }
}
