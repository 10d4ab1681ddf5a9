package app.installs;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

/**
 * Provides the installation id and the installation token.
 */
public interface InstallationTokenProvider {

    /**
     * Provide firebase installation id.
     *
     * @return task containing the installation id.
     */
    Task<String> getId();

    /**
     * Provide installation token.
     *
     * @param forceRefresh whether a new token is requested
     * @return task containing the installation token.
     */
    Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
