/*
 * Describes a text mask as a Miniature: an id, an optional text, and a model built from the id. It
 * never counts as a favorite and always reports pack id 0.
 */
package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelEta;

public class CustomTextMask implements Miniature {
	private int id;
	private final MiniatureModel model;
    private String text;

    public CustomTextMask(int id) {
        this.id = id;
        model = new MiniatureModelEta(id);
    }

    /**
     * Through the one-argument constructor the text stays null.
     */
    public CustomTextMask(int id, String text) {
        this(id);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    /**
     * Left empty because isFavorite is always false for text masks.
     */
    @Override
    public void removeFromFavorite() {

    }

    @Override
	public int getId() {
		return id;
	}

	@Override
	public int getPackId() {
		return 0;
	}

	@Override
	public MiniatureModel getModel() {
		return model;
	}
	
}
