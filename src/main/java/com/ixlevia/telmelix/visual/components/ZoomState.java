package com.ixlevia.telmelix.visual.components;

import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.Observable;

/**
 * Holds the zoom, pan and a current and default rectangle in unscaled coordinates. Observers are
 * not serialized, because Observable is not Serializable, and a restored instance starts with
 * none.
 */
public class ZoomState extends Observable implements Serializable {
	/**
	 * Changing this value makes previously serialized instances unreadable by Java serialization.
	 */
	private static final long serialVersionUID = -4039561625728716713L;
	private boolean mIsDefault;
	private float topLeftX;
	private float topLeftY;
	private float bottomRightX;
	private float bottomRightY;
	private float topLeftDefX;
	private float topLeftDefY;
	private float bottomRightDefX;
	private float bottomRightDefY;
	private float mZoom;
	private float mPanX;
	private float mPanY;
	private float hParam;
	private float wParam;
	private boolean mainWidth;
	float scaleX = 1f;
	float scaleY = 1f;
	float offsetX;
	float offsetY;

	public final boolean isDefault() {
		return mIsDefault;
	}

	public final void setDefault() {
		mIsDefault = true;
	}

	public final float getPanX() {
		return mPanX;
	}

	public final float getPanY() {
		return mPanY;
	}

	public final float getZoom() {
		return mZoom;
	}

	public final float getScreenTopLeftX() {

		// Inverse of setRect. For example, with scaleX 2 and offsetX 10, a stored 10 maps to
		// screen 30.
		return topLeftX * scaleX + offsetX;
	}

	public final float getScreenBottomRightX() {
		return bottomRightX * scaleX + offsetX;
	}

	public final float getScreenTopLeftY() {
		return topLeftY * scaleY + offsetY;
	}

	public final float getScreenBottomRightY() {
		return bottomRightY * scaleY + offsetY;

	}

	public final float getDefScreenTopLeftX() {
		return topLeftDefX * scaleX + offsetX;
	}

	public final float getDefScreenBottomRightX() {
		return bottomRightDefX * scaleX + offsetX;
	}

	public final float getDefScreenTopLeftY() {
		return topLeftDefY * scaleY + offsetY;
	}

	public final float getDefScreenBottomRightY() {
		return bottomRightDefY * scaleY + offsetY;
	}

	// The result never exceeds the current zoom.
	public final float getZoomIn(float factor) {
		return Math.min(mZoom, mZoom * factor);
	}

	public final float getZoomOut(float factor) {
		// For example, zoom 2 and factor 4 give 0.5. A factor at or below 1 returns the zoom
		// unchanged.
		return Math.min(mZoom, mZoom / factor);
	}

	public final void setPanX(float panX) {
		// This only marks the state changed. Observers hear nothing until a caller runs
		// notifyObservers, and an equal value leaves the changed flag alone.
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public final void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public final void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	// Screen coordinates are stored with offset and scale removed.
	public final void setRect(float left, float top, float right, float bottom) {
		mIsDefault = false;
		// scaleX and scaleY must be nonzero, or the stored values become infinite or NaN.
		topLeftX = (left - offsetX) / scaleX;
		topLeftY = (top - offsetY) / scaleY;
		bottomRightX = (right - offsetX) / scaleX;
		bottomRightY = (bottom - offsetY) / scaleY;


		// Unlike the single-value setters, this marks the state changed even when the rectangle is
		// the same.
		setChanged();
	}

	public final void setDefaultRect(float left, float top, float right, float bottom) {

		// Unlike setRect, this leaves the default flag as it is.
		topLeftDefX = (left - offsetX) / scaleX;
		topLeftDefY = (top - offsetY) / scaleY;
		bottomRightDefX = (right - offsetX) / scaleX;
		bottomRightDefY = (bottom - offsetY) / scaleY;
		setChanged();
	}

	public final void setMainWidth(boolean b) {
		mainWidth = b;
	}

	public final void setWParam(float wParam) {
		this.wParam = wParam;
	}

	public final float getWParam() {
		return wParam;
	}

	public final void setHParam(float hParam) {
		this.hParam = hParam;
	}

	public final float getHParam() {
		return hParam;
	}

	/**
	 * The w and h arguments become scaleX and scaleY. The two booleans come last, so callers must
	 * keep that order rather than the JSON key order.
	 */
	private void setAll(float zoom, float panX, float panY,
	                    float topLeftX, float topLeftY,
	                    float bottomRightX, float bottomRightY,
	                    float topLeftDefX, float topLeftDefY,
	                    float bottomRightDefX, float bottomRightDefY,
	                    float wParam, float hParam, float w, float h, float offsetX, float offsetY, boolean isDefault,
	                    boolean mainWidth) {
		mZoom = zoom;
		mPanX = panX;
		mPanY = panY;
		this.topLeftX = topLeftX;
		this.topLeftY = topLeftY;
		this.bottomRightX = bottomRightX;
		this.bottomRightY = bottomRightY;
		this.topLeftDefX = topLeftDefX;
		this.topLeftDefY = topLeftDefY;
		this.bottomRightDefX = bottomRightDefX;
		this.bottomRightDefY = bottomRightDefY;
		mIsDefault = isDefault;
		this.mainWidth = mainWidth;
		this.wParam = wParam;
		this.hParam = hParam;
		this.scaleX = w;
		this.scaleY = h;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final ZoomState copy() {
		// The copy shares no observers with this instance and starts with the changed flag clear.
		ZoomState ret = new ZoomState();
		ret.setAll(mZoom, mPanX, mPanY,
		           topLeftX, topLeftY,
		           bottomRightX, bottomRightY,
		           topLeftDefX, topLeftDefY,
		           bottomRightDefX, bottomRightDefY,
		           wParam, hParam, scaleX, scaleY, offsetX, offsetY, mIsDefault, mainWidth);
		return ret;
	}

	// Gson adapter that writes and reads every field of the state; missing values default to zero or false.
	public static class DeSerializer implements com.google.gson.j, com.google.gson.p {
		@Override
		public final com.google.gson.k a(Object object, com.google.gson.o context) {
			ZoomState src = (ZoomState) object;
			com.google.gson.m result = new com.google.gson.m();
			// Each key string here must match the one read back below. Renaming a field does not
			// rename its key.
			result.a("mZoom", new com.google.gson.n((Number) src.mZoom));
			result.a("mPanX", new com.google.gson.n((Number) src.mPanX));
			result.a("mPanY", new com.google.gson.n((Number) src.mPanY));
			result.a("topLeftX", new com.google.gson.n((Number) src.topLeftX));
			result.a("topLeftY", new com.google.gson.n((Number) src.topLeftY));
			result.a("bottomRightX", new com.google.gson.n((Number) src.bottomRightX));
			result.a("bottomRightY", new com.google.gson.n((Number) src.bottomRightY));
			result.a("topLeftDefX", new com.google.gson.n((Number) src.topLeftDefX));
			result.a("topLeftDefY", new com.google.gson.n((Number) src.topLeftDefY));
			result.a("bottomRightDefX", new com.google.gson.n((Number) src.bottomRightDefX));
			result.a("bottomRightDefY", new com.google.gson.n((Number) src.bottomRightDefY));
			result.a("mIsDefault", new com.google.gson.n((Boolean) src.mIsDefault));
			result.a("mainWidth", new com.google.gson.n((Boolean) src.mainWidth));
			result.a("wParam", new com.google.gson.n((Number) src.wParam));
			result.a("hParam", new com.google.gson.n((Number) src.hParam));
			// The scales are stored under "w" and "h", the same names setAll uses for them.
			result.a("w", new com.google.gson.n((Number) src.scaleX));
			result.a("h", new com.google.gson.n((Number) src.scaleY));
			result.a("offsetX", new com.google.gson.n((Number) src.offsetX));
			result.a("offsetY", new com.google.gson.n((Number) src.offsetY));
			return result;
		}

		@Override
		public final Object a(com.google.gson.k json, com.google.gson.i context)
				throws JsonParseException {

			com.google.gson.m result = json.h();


			com.google.gson.n e1 = result.c("mZoom");
			com.google.gson.n e2 = result.c("mPanX");
			com.google.gson.n e3 = result.c("mPanY");
			com.google.gson.n e4 = result.c("topLeftX");
			com.google.gson.n e5 = result.c("topLeftY");
			com.google.gson.n e6 = result.c("bottomRightX");
			com.google.gson.n e7 = result.c("bottomRightY");
			com.google.gson.n e8 = result.c("topLeftDefX");
			com.google.gson.n e9 = result.c("topLeftDefY");
			com.google.gson.n e10 = result.c("bottomRightDefX");
			com.google.gson.n e11 = result.c("bottomRightDefY");
			com.google.gson.n e12 = result.c("mIsDefault");
			com.google.gson.n e13 = result.c("mainWidth");
			com.google.gson.n e14 = result.c("wParam");
			com.google.gson.n e15 = result.c("hParam");
			com.google.gson.n e16 = result.c("w");
			com.google.gson.n e17 = result.c("h");
			com.google.gson.n e18 = result.c("offsetX");
			com.google.gson.n e19 = result.c("offsetY");


			ZoomState ret = new ZoomState();

			// Values are read as doubles and narrowed to float. A missing "w" or "h" leaves that
			// scale at zero, so the screen getters then return only the offset.
			ret.setAll((e1 != null ? (float) e1.d() : 0), (e2 != null ? (float) e2.d() : 0)
					, (e3 != null ? (float) e3.d() : 0),
			           (e4 != null ? (float) e4.d() : 0), (e5 != null ? (float) e5.d() : 0),
			           (e6 != null ? (float) e6.d() : 0), (e7 != null ? (float) e7.d() : 0),
			           (e8 != null ? (float) e8.d() : 0), (e9 != null ? (float) e9.d() : 0),
			           (e10 != null ? (float) e10.d() : 0), (e11 != null ? (float) e11.d() : 0),
			           (e14 != null ? (float) e14.d() : 0), (e15 != null ? (float) e15.d() : 0), (e16 != null ? (float) e16
							.d() : 0), (e17 != null ? (float) e17.d() : 0), (e18 != null ? (float) e18.d() : 0), (e19
					!= null ? (float) e19.d() : 0), e12 != null && e12.g(), e13 != null && e13.g());

			return ret;
		}


	}


}
