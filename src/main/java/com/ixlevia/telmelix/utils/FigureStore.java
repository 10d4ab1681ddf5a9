/*
 * Lazily created singleton that holds a fixed set of figure shapes, keyed by id in insertion
 * order. The constructor fills the map once through initFigures, and getSortedFigures hands out a
 * new Vector of the figures ordered by ascending id.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Figure;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.visual.components.FigureViewComponent;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class FigureStore {
	private Map<Integer, Figure> figures = new LinkedHashMap<Integer, Figure>();
	
	private static FigureStore instance;

	private FigureStore() {
		initFigures();
	}

	public static FigureStore getInstance() {
		if (instance == null) {
			instance = new FigureStore();
		}
		return instance;
	}

	/**
	 * A figure whose id is already present is ignored, so the first one registered for an id is
	 * kept.
	 */
	protected void addFigure(Figure fig) {
		if (!figures.containsKey(fig.getId())) {
			figures.put(fig.getId(), fig);
		}
	}
	
	public Figure getFigure(int id) {
		return figures.get(id);
	}
	
	/**
	 * The Vector is a fresh copy, so sorting or changing it leaves the store's map alone.
	 */
	public Vector<Figure> getSortedFigures() {
		Comparator<Miniature> comparator = (arg0, arg1) -> FigureStore.compareById(arg0, arg1);
        Vector<Figure> vector = new Vector<>(figures.values());
        Collections.sort(vector, comparator);
		return vector;
	}

	private static int compareById(Miniature arg0, Miniature arg1) {
		return arg0.getId() - arg1.getId();
	}

	protected void initFigures() {
		addFigure(new Figure(0, FigureViewComponent.FigureType.RECTANGLE));
		addFigure(new Figure(1, FigureViewComponent.FigureType.LINE_HORIZONTAL));
		addFigure(new Figure(2, FigureViewComponent.FigureType.LINE_VERTICAL));
		addFigure(new Figure(3, FigureViewComponent.FigureType.LINE));
		addFigure(new Figure(4, FigureViewComponent.FigureType.OVAL));
		addFigure(new Figure(5, FigureViewComponent.FigureType.CIRCLE));
		addFigure(new Figure(6, FigureViewComponent.FigureType.STAR));
		addFigure(new Figure(7, FigureViewComponent.FigureType.TRIANGLE));
		addFigure(new Figure(8, FigureViewComponent.FigureType.RHOMBUS));
		addFigure(new Figure(9, FigureViewComponent.FigureType.THIN_ARROW));
	}
}
