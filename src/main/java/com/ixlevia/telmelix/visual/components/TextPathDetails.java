/*
 * Draws a string along a stored path onto a canvas, fitting the text size to the path length and
 * optionally coloring single characters. The source path comes from a TextPath. drawText first
 * calls rebuildPath, which caches a copy of that path scaled to the view and flipped, and every
 * later measuring and drawing step uses that copy. Setters that change the path or the flips null
 * the cache, so the next draw rebuilds it. TextPathCookie snapshots the settings and a path id for
 * Parcel, Java serialization and Gson JSON, and a cookie passed to the constructor copies them
 * back.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.data.TextPath;
import com.ixlevia.telmelix.utils.TextPathManager;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class TextPathDetails {
	/**
	 * Optional paint for drawing the path outline itself; it stays null when built from a cookie,
	 * so no outline is drawn then.
	 */
	private final Paint paint;
	private final PathMeasure pathMeasure = new PathMeasure();
	/**
	 * Cached copy of the source path, scaled to the last view size and flipped; null means it must
	 * be rebuilt before drawing.
	 */
	private Path path;
	private TextPath textPath;
	private float verticalAlign = 0.5f, leftOffset = 0f, textSizeMultiplier = 1.0f;
	private int viewWidth, viewHeight;
	/**
	 * Scratch rectangle shared by several methods, so its contents are valid only right after a
	 * computeBounds call.
	 */
	private RectF bounds = new RectF();
	private boolean flipVertical, flipHorizontal = false;
    private Uri pathUri;

	private boolean rawColors = false;

	/**
	 * Maps a character index in the drawn string to a color; indexes with no entry use the paint's
	 * own color.
	 */
	private HashMap<Integer, Integer> charColors;
	
	public TextPathDetails(Paint paint) {
		this(paint, null);
	}
	
	public TextPathDetails(TextPathCookie cookie) {
		this(null, cookie);
	}

	private TextPathDetails(Paint paint, TextPathCookie cookie) {
		this.paint = paint;
		if (cookie != null) {
			cookie.applyTo(this);
		}
	}

	/**
	 * Adds a leftOffset fraction of the free length (path length minus text width) to the padding.
	 * For example, path 500, text 300, leftOffset 0.5 and padding 10 give 0.5 * 200 + 10 = 110.
	 * When the text is longer than the path the sum can go negative and is clamped to 0. The width
	 * is measured at the paint's current size, so drawText sets the fitted size before calling
	 * this.
	 */
	private float computeStartOffset(String text, TextPaint paint, int paddingWidth) {
		float textPathLength = new PathMeasure(path, false).getLength();
		float startOffsetRange = textPathLength - paint.measureText(text);
		return Math.max(leftOffset * startOffsetRange + paddingWidth, 0f);
	}

	/**
	 * Scales the current text size by path length over text width plus padding at both ends. For
	 * example, size 40, length 600, width 200 and padding 10 give 40 * 600 / 220 ≈ 109, below the
	 * cap of 0.75 * 600 = 450. Empty text with zero padding divides by zero, and the cap then sets
	 * the size.
	 */
	private float computeFitTextSize(String text, TextPaint paint, int paddingWidth) {
		pathMeasure.setPath(path, false);
		float length = pathMeasure.getLength();
		float textWidth = paint.measureText(text);
		float fitSize = paint.getTextSize() * length / (textWidth + paddingWidth * 2);
		return Math.min(fitSize, length * 0.75f);
	}

	/**
	 * Replaces the top byte with alpha and keeps the lower 24 bits, e.g. alpha 0x80 and 0xFF112233
	 * give 0x80112233.
	 */
	private int withAlpha(int alpha, int drawable) {
		return alpha << 24 | ((drawable >> 16) & 0xFF) << 16 |
				((drawable >> 8) & 0xFF)  << 8  | (drawable & 0xFF);
	}

	/**
	 * The unscaled source path, unlike the cached field path that drawing uses.
	 */
	public Path getPath() {
		return this.textPath == null ? null : textPath.getPath();
	}

	// Rebuilds the scaled and flipped path when it is missing or the view size has changed
	private void rebuildPath(int width, int height, TextPaint paint) {
		// && binds tighter than ||. The path is built when the view has a positive size, a source
		// exists and nothing is cached, or rebuilt when something is cached and the size differs
		// from the one stored below.
		if (width > 0 && height > 0 && getPath() != null && path == null
				|| path != null && (viewWidth != width || viewHeight != height)) {
			path = new Path();
			path.addPath(getPath());
			path.computeBounds(bounds, false);

			Matrix scaleMatrix = new Matrix();
			// Moves the path to the origin, then scales it uniformly by the smaller ratio so it
			// fits inside the view with its aspect kept. For example, bounds of 200x100 in a
			// 400x400 view give min(2, 4) = 2, a 400x200 path.
			float scaleFactor = Math.min(width / bounds.width(), height / bounds.height());
			scaleMatrix.postTranslate(-bounds.left, -bounds.top);
			scaleMatrix.postScale(scaleFactor, scaleFactor, 0, 0);
			path.transform(scaleMatrix);

            Matrix flipMatrix = new Matrix();
			// Bounds are recomputed after scaling so the flip mirrors the path about its own
			// center and leaves it in place.
			path.computeBounds(bounds, false);
			flipMatrix.postScale(flipHorizontal ? -1 : 1 , flipVertical ? -1 : 1, bounds.centerX(), bounds.centerY());
			path.transform(flipMatrix);
			// Remembered so the next call can tell whether the view size changed.
			viewWidth = width;
			viewHeight = height;
		}
	}

	void setTextPath(TextPath textPath) {
	    this.textPath = textPath;
        this.pathUri = textPath == null ? null : textPath.getUri();
	    this.path = null;
    }

	public void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
    }

	public void setTextSizeMultiplier(float textSizeMultiplier) {
        this.textSizeMultiplier = textSizeMultiplier;
    }

	public void setVerticalAlign(float verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

	void drawText(Canvas canvas, String str, int width, int height, TextPaint paint, boolean drawShape, int padding, boolean needShowColoredText) {
        rebuildPath(width, height, paint);

		if (path != null) {
			// The caller's text size is saved here and restored at the end, so the paint leaves
			// this method with the size it came in with.
			float initialsize = paint.getTextSize();
			float fitsize = computeFitTextSize(str, paint, padding);
            paint.setTextSize(fitsize * textSizeMultiplier);

			canvas.save();

            path.computeBounds(bounds, false);

			if (this.paint != null && drawShape) {
				canvas.drawPath(path, this.paint);
			}

			if (!TextUtils.isEmpty(str)) {

				float startOffset = computeStartOffset(str, paint, padding);
				// The offset from the path grows with text size; e.g. size 100 and verticalAlign
				// 0.5 give 25 pixels, and drawTextOnPath moves the text below the path for
				// positive values.
				float vOffset = paint.getTextSize() * verticalAlign / 2f;

				// Each character is drawn alone so it can get its own color, and the start offset
				// advances by that character's measured width; charColors keys are indexes into
				// this string.
				if(charColors!=null && needShowColoredText){
                    int mainColor = paint.getColor();
                    char[] chars = str.toCharArray();
                    for (int i = 0; i < str.length(); i++) {
                        Integer color = null;
                        if (charColors != null) {
                            color = charColors.get(i);
                        }

                        if (color != null) {
                            // With rawColors the stored color is used as is; otherwise only its
                            // RGB is taken and the paint's current alpha is kept.
                            paint.setColor(rawColors ? color : withAlpha(paint.getAlpha(), color));
                        } else {
                            paint.setColor(mainColor);
                        }

                        canvas.drawTextOnPath(chars, i, 1, path, startOffset, vOffset, paint);
                        startOffset += paint.measureText(chars, i, 1);
					}

					// Puts the caller's color back after the per-character loop.
					paint.setColor(mainColor);
				} else {
					canvas.drawTextOnPath(str, path, startOffset, vOffset, paint);
				}
			}
			canvas.restore();
			paint.setTextSize(initialsize);
		}
	}
	
	public boolean getFlipHorizontal() {
		return flipHorizontal;
	}

	public boolean getFlipVertical() {
		return flipVertical;
	}

	int getHeightForWidth(int width) {
		if (getPath() == null) {
			return 0;
		}
		// Height that keeps the source path's aspect ratio at the given width; e.g. bounds of
		// 200x100 and width 300 give 150. It overwrites the shared bounds rectangle.
		getPath().computeBounds(bounds,  false);
		return (int) (bounds.height() * width / bounds.width());
	}

	public TextPath getTextPath() {
		return textPath;
	}

	public TextPathCookie toCookie() {
		// The path id is -1 when no path is set.
		return new TextPathCookie(this);
	}

	public void setCharColors(HashMap<Integer, Integer> charColors) {
		this.charColors = charColors;
	}

    public void setRawColors(boolean rawColors) {
        this.rawColors = rawColors;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        this.path = null;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        this.path = null;
    }

    /**
     * Holds only plain values and a path id; the TextPath object itself is looked up again in
     * applyTo.
     */
    public static class TextPathCookie implements Parcelable, Serializable {
		private static final long serialVersionUID = 5239449809682649782L;

		private float verticalAlign, leftOffset, textSizeMultiplier;
		private int textPathId;
        /**
         * Being transient, Java serialization skips it and a cookie restored that way carries a
         * null URI; the Parcel and JSON forms do carry it.
         */
        private final transient Uri textPathUri;

        private boolean flipVertical, flipHorizontal;
		
		private void applyTo(TextPathDetails textPathDetails) {
			// Resolves the id back to a TextPath. The target's cached path is left null, since
			// this runs only from the constructor, so the first draw builds it.
			textPathDetails.textPath = TextPathManager.getInstance().getTextPath(textPathId);
			textPathDetails.verticalAlign = verticalAlign;
			textPathDetails.leftOffset = leftOffset;
			textPathDetails.textSizeMultiplier = textSizeMultiplier;
			textPathDetails.flipHorizontal = flipHorizontal;
            textPathDetails.flipVertical = flipVertical;
            textPathDetails.pathUri = textPathUri;
        }
		
		private TextPathCookie(TextPathDetails textPathDetails) {
			this(textPathDetails.getTextPath() != null ? textPathDetails.getTextPath().getId() : -1,
					textPathDetails.verticalAlign, textPathDetails.leftOffset, textPathDetails.textSizeMultiplier,
                    textPathDetails.getFlipHorizontal(), textPathDetails.getFlipVertical(), textPathDetails.pathUri);
		}
		
		public TextPathCookie(TextPathCookie copy) {
			this(copy.textPathId, copy.verticalAlign, copy.leftOffset,
                    copy.textSizeMultiplier, copy.flipHorizontal, copy.flipVertical, copy.textPathUri);
		}

		protected TextPathCookie(Parcel in) {
			// Read order must match writeToParcel: id, three floats, two ints standing for
			// booleans (1 means true), then the Uri.
			this(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readInt() == 1,
                    in.readInt() == 1, (Uri) in.readParcelable(Uri.class.getClassLoader()));
		}

		private TextPathCookie(int textPathId, float verticalAlign, float leftOffset, float textSizeMultiplier,
                               boolean flipHorizontal, boolean flipVertical, Uri pathUri) {
			this.textPathId = textPathId;
			this.verticalAlign = verticalAlign;
			this.leftOffset = leftOffset;
			this.textSizeMultiplier = textSizeMultiplier;
			this.flipHorizontal = flipHorizontal;
            this.flipVertical = flipVertical;
			this.textPathUri = pathUri;
		}

		
		public int getTextPathId() {
			return textPathId;
		}

        public Uri getTextPathUri() {
            return textPathUri;
        }

		public float getVerticalAlign() {
            return verticalAlign;
        }

		public float getLeftOffset() {
            return leftOffset;
        }

		public float getTextSizeMultiplier() {
            return textSizeMultiplier;
        }

		public boolean getFlipHorizontal() {
            return flipHorizontal;
        }

        public boolean getFlipVertical() {
            return flipVertical;
        }

		public void setVerticalAlign(float verticalAlign) {
			this.verticalAlign = verticalAlign;
		}

		public void setLeftOffset(float leftOffset) {
			this.leftOffset = leftOffset;
		}

		public void setTextSizeMultiplier(float textSizeMultiplier) {
			this.textSizeMultiplier = textSizeMultiplier;
		}

		public void setTextPathId(int textPathId) {
			this.textPathId = textPathId;
		}

		public void setFlipHorizontal(boolean flipHorizontal) {
			this.flipHorizontal = flipHorizontal;
		}

		public void setFlipVertical(boolean flipVertical) {
            this.flipVertical = flipVertical;
        }

        @Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			TextPathCookie that = (TextPathCookie) o;

			// Compares the id, the three floats through Float.compare and both flips; the URI is
			// left out.
			if (textPathId != that.textPathId) return false;
			if (Float.compare(that.verticalAlign, verticalAlign) != 0) return false;
			if (Float.compare(that.leftOffset, leftOffset) != 0) return false;
			if (that.flipHorizontal != flipHorizontal) return false;
            if (that.flipVertical != flipVertical) return false;
            return Float.compare(that.textSizeMultiplier, textSizeMultiplier) == 0;
		}

        @Override
		public int hashCode() {
			// Combines the id and the three floats with the 31 multiplier; a float equal to zero
			// adds 0 instead of its bits.
			int result = textPathId;
			result = 31 * result + (verticalAlign != +0.0f ? Float.floatToIntBits(verticalAlign) : 0);
			result = 31 * result + (leftOffset != +0.0f ? Float.floatToIntBits(leftOffset) : 0);
			result = 31 * result + (textSizeMultiplier != +0.0f ? Float.floatToIntBits(textSizeMultiplier) : 0);
			return result;
		}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(textPathId);
            dest.writeFloat(verticalAlign);
            dest.writeFloat(leftOffset);
            dest.writeFloat(textSizeMultiplier);
            dest.writeInt(flipHorizontal ? 1 : 0);
            dest.writeInt(flipVertical ? 1 : 0);
            dest.writeParcelable(textPathUri, 0);
        }

        public static final Parcelable.Creator<TextPathCookie> CREATOR = new Parcelable.Creator<TextPathCookie>() {
            @Override
            public TextPathCookie createFromParcel(Parcel source) {
                return new TextPathCookie(source);
            }

            @Override
            public TextPathCookie[] newArray(int size) {
                return new TextPathCookie[size];
            }
        };
	}

	public static class TextPathDeSerializer implements JsonDeserializer<TextPathCookie>, JsonSerializer<TextPathCookie> {

		@Override
		public JsonElement serialize(TextPathCookie src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject jsonObject = new JsonObject();
            // The URI is handed to the Gson context rather than added as a plain property, and
            // deserialize reads it back the same way.
            jsonObject.add("textPathUri", context.serialize(src.getTextPathUri(), Uri.class));
			jsonObject.addProperty("textPathId", src.getTextPathId());
			jsonObject.addProperty("verticalAlign", src.getVerticalAlign());
			jsonObject.addProperty("leftOffset", src.getLeftOffset());
			jsonObject.addProperty("textSizeMultiplier", src.getTextSizeMultiplier());
			jsonObject.addProperty("flipHorizontal", src.getFlipHorizontal());
            jsonObject.addProperty("flipVertical", src.getFlipVertical());
			return jsonObject;
		}
		
		@Override
		public TextPathCookie deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			JsonObject jsonObject = json.getAsJsonObject();
            // Every key except textPathUri must be present, because JsonObject.get returns null
            // for a missing key and the getAs call then fails.
            int textPathId = jsonObject.get("textPathId").getAsInt();
            Uri pathUri = context.deserialize(jsonObject.get("textPathUri"), Uri.class);
			float verticalAlign = jsonObject.get("verticalAlign").getAsFloat();
			float leftOffset = jsonObject.get("leftOffset").getAsFloat();
			float textSizeMultiplier = jsonObject.get("textSizeMultiplier").getAsFloat();
			boolean flipHorizontal = jsonObject.get("flipHorizontal").getAsBoolean();
            boolean flipVertical = jsonObject.get("flipVertical").getAsBoolean();

            return new TextPathCookie(textPathId, verticalAlign, leftOffset,
					textSizeMultiplier, flipHorizontal, flipVertical, pathUri);
		}
	}
}
