/*
 * Wraps a font as a Miniature, built from an asset or file path, a content Uri, a ready Typeface,
 * or a family name and style. Each constructor resolves the Typeface at once. getTypeface replaces
 * a missing one with Typeface.DEFAULT. The favorite flag lives in app preferences under
 * "FAVORITE:" plus the id, the same key form Effect uses.
 */
package com.ixlevia.telmelix.data;

import android.content.ContentResolver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixlevia.telmelix.core.AppCore;
import app.model.MiniatureModel;
import com.ixlevia.telmelix.utils.FileIOTools;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Represents custom font
 */
public class CustomFont implements Miniature{
    private String name;
    private final int id;
    private int packId;
    private String path;
    private Typeface typeface;
    private Uri uri;

    private String family;
    private int style;
    private boolean fromAsset;

    public CustomFont(String path, int id, int packId, boolean fromAsset) {
        name = "";
        this.id = id;
        this.packId = packId;
        this.path = path;
        this.fromAsset = fromAsset;
        // The name is the text after the last separator, e.g. "fonts/Roboto.ttf" gives
        // "Roboto.ttf". A path with no separator gives lastIndexOf -1, so the whole path becomes
        // the name.
        name = path.substring(path.lastIndexOf(File.separator) + 1);

        // Only asset loading is wrapped: a RuntimeException there falls back to Typeface.DEFAULT.
        // Anything thrown by createFromFile reaches the caller.
        if (fromAsset) {
            try {
		        typeface = Typeface.createFromAsset(AppCore.getAppContext().getAssets(), path);
	        } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
	        }
        } else {
            typeface = Typeface.createFromFile(path);
        }
	}

	/**
	 * Opens the Uri read-only and builds the Typeface from its descriptor. The finally block
	 * closes the descriptor even when building fails. FileNotFoundException from
	 * openFileDescriptor goes to the caller, and path stays null for fonts made this way.
	 */
	public CustomFont(int id, int packId, String name, Uri uri) throws FileNotFoundException {
		this.id = id;
		this.packId = packId;
		this.name = name;
        this.uri = uri;
        ParcelFileDescriptor fd = null;

        try {
            ContentResolver resolver = AppCore.getAppContext().getContentResolver();
            fd = resolver.openFileDescriptor(uri, "r");
            typeface = new Typeface.Builder(fd.getFileDescriptor()).build();
        } finally {
            FileIOTools.close(fd);
        }
    }
	
    /**
     * Family and style stay unset (null and 0) and the name is empty unless the family constructor
     * below fills them.
     */
    public CustomFont(Typeface typeface, int id, int packId) {
        name = "";
        this.id = id;
        this.packId = packId;
        this.typeface = typeface;
    }

    public CustomFont(String family, int style, int id, int packId) {
        this(Typeface.create(family, style), id, packId);
        this.family = family;
        this.style = style;
        // For fonts made from a family, the family string doubles as the display name.
        this.name = family;
    }
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFavorite() {
		return AppCore.getPreferences().getBooleanByDefault("FAVORITE:"+getId(), "");
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void removeFromFavorite() {
		AppCore.getPreferences().putString("FAVORITE:"+getId(), "0");
	}
	
	public void addToFavorite() {
		AppCore.getPreferences().putString("FAVORITE:"+getId(), "1");
	}

    /**
     * Get font family if exists
     */
    public String getFamily() {
        return family;
    }

    /**
     * Get font style if exists
     */
    public int getStyle() {
        return style;
    }
	
	/**
	 * Get font name
	 */
	public String getName() {
		return name;
	}

    public String getPath() {
	    return path;
    }
	/**
	 * Get font typeface
	 */
	public Typeface getTypeface() {
        // The fallback is stored, so later calls return the same DEFAULT instance without checking
        // again.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Get font URI
     */
    public Uri getUri() {
        return uri;
    }
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public int getId() {
		return id;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public int getPackId() {
		return packId;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public MiniatureModel getModel() {
		return null;
	}

    /**
     * Set pack Id
     */
    public void setPackId(int packId) {
        this.packId = packId;
    }

    public boolean isFromAsset() {
	    return fromAsset;
    }
}
