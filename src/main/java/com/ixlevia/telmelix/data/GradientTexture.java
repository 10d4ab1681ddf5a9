/*
 * Wraps a GradientInfo as a Miniature with an id, a pack id (99 when none is given) and a model
 * built from the id. Equality and hash depend only on id and pack id, so replacing the gradient
 * through setGradient changes neither. Gradients are never favorites, and removeFromFavorite does
 * nothing.
 */
package com.ixlevia.telmelix.data;

import app.gradient2.GradientInfo;
import app.model.MiniatureModelLambda;
import app.model.MiniatureModel;

public class GradientTexture implements Miniature {
	private int id;
	private String name;
	private int packId;
	private final MiniatureModel model;
	private GradientInfo gradient;

    public GradientTexture(int id, GradientInfo gradient) {
        // Without a pack id, the texture is placed in pack 99.
        this(id, gradient, 99);
    }

    public GradientTexture(int id, GradientInfo gradient, int packId) {
		this.id = id;
		this.packId = packId;
        this.gradient = gradient;
        this.setName(name);
		this.model = new MiniatureModelLambda(id);
    }
	
	public GradientInfo getGradient() {
        return gradient;
    }

    public void setGradient(GradientInfo gradient) {
        this.gradient = gradient;
    }

    public void setName(String name) {
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see com.ixlevia.telmelix.data.Miniature#getId()
	 */
	@Override
	public int getId() {
		return id;
	}
	
	/* (non-Javadoc)
	 * @see com.ixlevia.telmelix.data.Miniature#isFavorite()
	 */
	@Override
	public boolean isFavorite() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ixlevia.telmelix.data.Miniature#removeFromFavorite()
	 */
	@Override
	public void removeFromFavorite() {
	}
	
	/* (non-Javadoc)
	 * @see com.ixlevia.telmelix.data.Miniature#getPackId()
	 */
	@Override
	public int getPackId() {
		return packId;
	}

	/*
     * (non-Javadoc)
     * @see com.ixlevia.telmelix.data.Miniature#getModel()
     */
    @Override
    public MiniatureModel getModel() {
    	return model;
    }

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Matches equals: id 7 and pack 99 give 31*(31*1+7)+99 = 1277.
		result = prime * result + id;
		result = prime * result + packId;
		return result;
	}

    @Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GradientTexture other = (GradientTexture) obj;
		if (id != other.id) {
			return false;
		}
		if (packId != other.packId) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// The name field appears under the "path=" label and prints as null until setName gives it
		// a value.
		return "GradientTexture [id=" + id + ", pack=" + packId + ", path=" + name + "]";
	}
}
