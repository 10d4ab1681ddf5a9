/*
 * Keeps a zoom level, a pan position and two rectangles (a current one and a default one) and maps
 * the rectangles between screen pixels and fractions of a destination area set by setWH and
 * setOffset. Setters that change state call setChanged on the inherited Observable but never
 * notifyObservers, so observers hear nothing until the caller notifies them. Because points are
 * stored relative to the current scale and offset, setWH and setOffset should run before setRect
 * or setDefaultRect. copy and the nested Gson adapter move every field through setAll, which marks
 * nothing changed.
 */
package com.ixlevia.telmelix.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Observable;

public class ZoomState extends Observable implements Serializable {
	private static final long serialVersionUID = -4039561625728716713L;
	private boolean mIsDefault;
	/**
	 * Current rectangle corners, stored as fractions of the destination area rather than pixels;
	 * the getScreen methods scale them back.
	 */
	private float topLeftX;
	private float topLeftY;
	private float bottomRightX;
	private float bottomRightY;
	/**
	 * Default rectangle corners in the same fractional units, written only by setDefaultRect,
	 * setAll and the adapter.
	 */
	private float topLeftDefX;
	private float topLeftDefY;
	private float bottomRightDefX;
	private float bottomRightDefY;
	/**
	 * Zoom and pan are kept exactly as given, with no scale or offset applied.
	 */
	private float mZoom;
	private float mPanX;
	private float mPanY;
	private float hParam;
	private float wParam;
	private boolean mainWidth;
	/**
	 * Scale starts at 1 and offset at 0, so until setWH and setOffset are called the stored points
	 * equal the screen points.
	 */
	float scaleX = 1f;
	float scaleY = 1f;
	float offsetX;
	float offsetY;

	public final boolean isDefault() {
		return mIsDefault;
	}

	/**
	 * Only raises the flag and leaves both rectangles untouched; setRect is what clears it again.
	 */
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

		// Inverse of setRect: with scaleX 200 and offsetX 100, a stored 0.25 gives 0.25 * 200 +
		// 100 = 150 pixels.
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

	/**
	 * With zoom 4 and factor 2 this gives 2; a factor below 1 would give a larger value, and min
	 * keeps the current 4 instead.
	 */
	public final float getZoomOut(float factor) {
		return Math.min(mZoom, mZoom / factor);
	}

	public final void setPanX(float panX) {
		// A change is marked only when the value differs, so setting the same pan again leaves
		// hasChanged as it was.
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
		// Uses whatever scale and offset are set now: with offset 100 and width 200, left 150 is
		// stored as 0.25. A scale of zero makes this float division give infinity or NaN.
		topLeftX = (left - offsetX) / scaleX;
		topLeftY = (top - offsetY) / scaleY;
		bottomRightX = (right - offsetX) / scaleX;
		bottomRightY = (bottom - offsetY) / scaleY;


		setChanged();
	}

	public final void setDefaultRect(float left, float top, float right, float bottom) {

		// Unlike setRect, this leaves mIsDefault as it is.
		topLeftDefX = (left - offsetX) / scaleX;
		topLeftDefY = (top - offsetY) / scaleY;
		bottomRightDefX = (right - offsetX) / scaleX;
		bottomRightDefY = (bottom - offsetY) / scaleY;
		setChanged();
	}

	/**
	 * Size of the destination rectangle in screen pixels: stored points are fractions of it.
	 */
	public final void setWH(float w, float h) {
		// Stored points are not rescaled, so changing the size later moves both rectangles on
		// screen in proportion.
		scaleX = w;
		scaleY = h;
		setChanged();
	}

	/**
	 * Screen position of the destination rectangle's top-left corner.
	 */
	public final void setOffset(float x, float y) {
		// As with setWH, stored points stay the same and their screen positions shift by the new
		// offset.
		offsetX = x;
		offsetY = y;
		setChanged();
	}

	/**
	 * This flag and the two params below are only stored, copied and serialized here, and never
	 * read by the rest of this class.
	 */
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
	 * Writes fields directly without setChanged, which suits its two callers, since both fill a
	 * freshly made object that has no observers yet.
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
		// The copy is a new Observable, so observers and the changed flag of this object are not
		// carried over.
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
	public static class DeSerializer implements JsonDeserializer<ZoomState>, JsonSerializer<ZoomState> {
		@Override
		public final JsonElement serialize(ZoomState src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject result = new JsonObject();
			// The float fields are boxed as Number for JsonPrimitive; scaleX and scaleY go out
			// under the keys w and h, which deserialize reads back.
			result.add("mZoom", new JsonPrimitive((Number) src.mZoom));
			result.add("mPanX", new JsonPrimitive((Number) src.mPanX));
			result.add("mPanY", new JsonPrimitive((Number) src.mPanY));
			result.add("topLeftX", new JsonPrimitive((Number) src.topLeftX));
			result.add("topLeftY", new JsonPrimitive((Number) src.topLeftY));
			result.add("bottomRightX", new JsonPrimitive((Number) src.bottomRightX));
			result.add("bottomRightY", new JsonPrimitive((Number) src.bottomRightY));
			result.add("topLeftDefX", new JsonPrimitive((Number) src.topLeftDefX));
			result.add("topLeftDefY", new JsonPrimitive((Number) src.topLeftDefY));
			result.add("bottomRightDefX", new JsonPrimitive((Number) src.bottomRightDefX));
			result.add("bottomRightDefY", new JsonPrimitive((Number) src.bottomRightDefY));
			result.add("mIsDefault", new JsonPrimitive((Boolean) src.mIsDefault));
			result.add("mainWidth", new JsonPrimitive((Boolean) src.mainWidth));
			result.add("wParam", new JsonPrimitive((Number) src.wParam));
			result.add("hParam", new JsonPrimitive((Number) src.hParam));
			result.add("w", new JsonPrimitive((Number) src.scaleX));
			result.add("h", new JsonPrimitive((Number) src.scaleY));
			result.add("offsetX", new JsonPrimitive((Number) src.offsetX));
			result.add("offsetY", new JsonPrimitive((Number) src.offsetY));
			return result;
		}

		@Override
		public final ZoomState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {

			// Gson throws IllegalStateException here if the element is not a JSON object.
			JsonObject result = json.getAsJsonObject();


			// An absent key gives null, which the ternaries below turn into 0 or false.
			JsonPrimitive e1 = result.getAsJsonPrimitive("mZoom");
			JsonPrimitive e2 = result.getAsJsonPrimitive("mPanX");
			JsonPrimitive e3 = result.getAsJsonPrimitive("mPanY");
			JsonPrimitive e4 = result.getAsJsonPrimitive("topLeftX");
			JsonPrimitive e5 = result.getAsJsonPrimitive("topLeftY");
			JsonPrimitive e6 = result.getAsJsonPrimitive("bottomRightX");
			JsonPrimitive e7 = result.getAsJsonPrimitive("bottomRightY");
			JsonPrimitive e8 = result.getAsJsonPrimitive("topLeftDefX");
			JsonPrimitive e9 = result.getAsJsonPrimitive("topLeftDefY");
			JsonPrimitive e10 = result.getAsJsonPrimitive("bottomRightDefX");
			JsonPrimitive e11 = result.getAsJsonPrimitive("bottomRightDefY");
			JsonPrimitive e12 = result.getAsJsonPrimitive("mIsDefault");
			JsonPrimitive e13 = result.getAsJsonPrimitive("mainWidth");
			JsonPrimitive e14 = result.getAsJsonPrimitive("wParam");
			JsonPrimitive e15 = result.getAsJsonPrimitive("hParam");
			JsonPrimitive e16 = result.getAsJsonPrimitive("w");
			JsonPrimitive e17 = result.getAsJsonPrimitive("h");
			JsonPrimitive e18 = result.getAsJsonPrimitive("offsetX");
			JsonPrimitive e19 = result.getAsJsonPrimitive("offsetY");


			ZoomState ret = new ZoomState();

			// Arguments follow the setAll order, so the two booleans e12 and e13 come last, after
			// the offsets, not in the order they were read.
			ret.setAll((e1 != null ? (float) e1.getAsDouble() : 0), (e2 != null ? (float) e2.getAsDouble() : 0)
					, (e3 != null ? (float) e3.getAsDouble() : 0),
			           (e4 != null ? (float) e4.getAsDouble() : 0), (e5 != null ? (float) e5.getAsDouble() : 0),
			           (e6 != null ? (float) e6.getAsDouble() : 0), (e7 != null ? (float) e7.getAsDouble() : 0),
			           (e8 != null ? (float) e8.getAsDouble() : 0), (e9 != null ? (float) e9.getAsDouble() : 0),
			           (e10 != null ? (float) e10.getAsDouble() : 0), (e11 != null ? (float) e11.getAsDouble() : 0),
			           (e14 != null ? (float) e14.getAsDouble() : 0), (e15 != null ? (float) e15.getAsDouble() : 0), (e16 != null ? (float) e16
							.getAsDouble() : 0), (e17 != null ? (float) e17.getAsDouble() : 0), (e18 != null ? (float) e18.getAsDouble() : 0), (e19
					!= null ? (float) e19.getAsDouble() : 0), e12 != null && e12.getAsBoolean(), e13 != null && e13.getAsBoolean());

			return ret;
		}


	}


}
