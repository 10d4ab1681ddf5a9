/*
 * Base dialog fragment for pack content. It holds the pack item and its flags (in progress,
 * dismissible, close on back, opened from an editor, close on action, dismiss on a successful
 * download), which the dialogs built on it act on. Showing and dismissing catch
 * their failures so they don't propagate to the caller.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import app.packs.BasePackManager;
import logging.Logger2;

public abstract class PackContentDialog extends DialogFragment implements View.OnKeyListener {
	public enum PackContentDialogContinueAction {
		DISMISS,
		GALLERY, 
		RECOMMENDED,
		OFFER_TO_CLOSE,
		CHECKBOX 
	}
	
	protected PackListItem packContent;
	
	protected boolean inProgress;
	protected boolean dismissible = true;
	protected boolean closeOnBack = true;
	protected boolean downloadOnShow;
	/** Set when an editor opened the dialog: continuing returns to that editor. */
	protected boolean openedFromEditor;
	/** With true, the dialog closes once its continue action has run. */
	protected boolean closeOnAction;
	/** With true, the dialog closes when the pack's download succeeds. */
	protected boolean dismissOnSuccessfulDownload = true;

	public PackContentDialog() {
	}

	@Override
	public void dismiss() {
		try {
			// An IllegalStateException from dismissing, such as one after state is saved, is
			// logged instead of thrown.
			super.dismiss();
		}
		catch (IllegalStateException e) {
			Logger2.logException(e);
		}
	}
		
	public void setDismissible(boolean dismissible) {
		this.dismissible = dismissible;
	}
	public void disableCloseOnBack() {
		this.closeOnBack = false;
	}
	
	public PackListItem getContent() {
		return packContent;
	}
	
	public void setCheckboxState(boolean checked) {
	}
	
	public void setInProgress(boolean b) {
		inProgress = b;
	}

	public void setOpenedFromEditor(boolean openedFromEditor) {
		this.openedFromEditor = openedFromEditor;
	}

	public void setCloseOnAction(boolean closeOnAction) {
		this.closeOnAction = closeOnAction;
	}

	public void setDismissOnSuccessfulDownload(boolean dismissOnSuccessfulDownload) {
		this.dismissOnSuccessfulDownload = dismissOnSuccessfulDownload;
	}

	/** With true, the pack's download starts once, when the dialog is shown. */
	public void setDownloadOnShow(boolean downloadOnShow) {
		this.downloadOnShow = downloadOnShow;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (downloadOnShow && packContent != null && getActivity() != null) {
			downloadOnShow = false;
			BasePackManager.attach(getActivity()).startDownload(packContent);
		}
	}
	
	public PackContentDialog showIn(Activity a) {
		try {
			// The activity must be an AppCompatActivity. Any failure, including a failed cast, is
			// dropped silently, and this dialog is still returned for chaining.
			show(((AppCompatActivity) a).getSupportFragmentManager(), "PackContentDialog");
		} catch (Exception e) {
			
		}
		return this;
	}

	public interface DialogListener {
		void onContinueAction(Activity a, int packId);
		void onCancelAction(Activity a, int packId);
	}

	/** A host that takes a photo with the camera for a pack whose content needs one. */
	public interface PackContentDialogListener {
		void onPickImageRequested(int selectedPackId);
	}

	/** The host of a pack's photo grid (AppPackContentGalleryFragment): its Browse and Camera buttons. */
	public interface OnContinueActionsListener {
		void onBrowse(Activity activity, int packId);
		void onCamera(Activity activity, int packId);
	}

	/** A host that opens the gallery for a pack whose content needs a picture. */
	public interface ContentDialogListener {
		void onOpenFilePickerRequested(int selectedPackId);
	}
	
	public PackContentDialog(int contentLayoutId) {
		super(contentLayoutId);
	}
}
