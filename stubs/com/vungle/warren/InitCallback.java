/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which no registry serves. It loads no ad: every
 * load reports "no fill" through the callback that the caller registers.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
