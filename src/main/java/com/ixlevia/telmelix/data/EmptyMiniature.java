/*
 * Serves as a placeholder Miniature that carries only an id and a pack id. It has no model
 * (getModel returns null), is never a favorite, and removeFromFavorite does nothing. Equality and
 * hash use the id and pack id together.
 */
package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;

public class EmptyMiniature implements Miniature {
	private int id;
	private int packId;
	
	/**
	 * The pack id stays 0 when only the id is given.
	 */
	public EmptyMiniature(int id) {
		this.id = id;
	}
	
	public EmptyMiniature(int id, int packId) {
		this.id = id;
		this.packId = packId;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        EmptyMiniature that = (EmptyMiniature) o;
        if (getId() != that.getId()) return false;
        if (packId != that.packId) return false;

        return true;
	}

	/* (non-Javadoc)
	 * @see com.ixlevia.telmelix.data.Miniature#getId()
	 */
	@Override
	public int getId() {
		return id;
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
    	return null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
    	 // Matches equals. For example, id 3 and pack 4 give 31*3+4 = 97.
    	 int result = getId();
         result = 31 * result + (packId);
         return result;
    }

	@Override
	public boolean isFavorite() {
		return false;
	}

	@Override
	public void removeFromFavorite() {
		
	}
}
