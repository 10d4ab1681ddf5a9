/*
 * A PackListItem carrying only a pack and an options value. Invalidation, progress and uninstall
 * calls do nothing, and it always reports not downloading.
 */
package com.ixlevia.telmelix.visual.components;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;

public class PackDownloadRequest implements PackListItem {
	private PackItem<?> pack;
	private int options;
	
	public PackDownloadRequest(int packId) {
		// Options default to 0 when only an id is given.
		this(packId, 0);
	}

	public PackDownloadRequest(int packId, int options) {
		// The pack is resolved by id through the shared pack manager at construction time.
		pack = AppCore.getPackManager().getPack(packId);
		this.options = options;
	}

	public PackDownloadRequest(PackItem<?> pack, int options) {
		this.pack = pack;
		this.options = options;
	}

	@Override
	public int getOptions() {
		return options;
	}

	@Override
	public PackItem getPack() {
		return pack;
	}

	@Override
	public void invalidate() {
	}

	@Override
	public boolean isDownloading() {
		return false;
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void setUninstallingState(boolean value) {
	}
}
