/*
 * Holds the collage shape templates in a lazily created shared instance. The templates are filled
 * once by loadDefaults, with ids 0 to 72, and are looked up by id or listed per category. Category
 * lists are built by testing each template's id, not its stored category: category 0 gets ids up
 * to 53, category 1 gets ids above 53, and both lists are sorted by ascending id. Subclasses can
 * override loadDefaults or call addTemplate to supply other templates.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.CollageTemplate;
import com.ixlevia.telmelix.data.Miniature;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ShapeRepository {
    public static final int CATEGORY_FREE_FORM = 0;
    /**
     * Lowest id accepted by isValidId, so ids from -2 up to 72 pass that check.
     */
    public static final int ID_FROM_CATEGORY = -2;

    private static ShapeRepository instance;

    /**
     * The map is keyed by template id. Because addTemplate skips ids already present, the first
     * template added for an id is the one kept.
     */
    protected Map<Integer, CollageTemplate> templates = new HashMap<>();
    private final Comparator<Miniature> comparator = (o1, o2) -> compareById(o1, o2);

    protected ShapeRepository() {
        loadDefaults();
    }

    /**
     * The instance is created on first call and reused afterwards, so loadDefaults runs once per
     * instance.
     */
    public static ShapeRepository getInstance() {
        if (instance == null) {
            instance = new ShapeRepository();
        }
        return instance;
    }
    
    public static boolean isValidId(int id) {
    	return id >= ID_FROM_CATEGORY && id <= 72;
    }

    private static int compareById(Miniature t1, Miniature t2) {
        // Orders miniatures by subtracting ids, which gives ascending order. For example, ids 60
        // and 54 give 6, so 54 comes first.
        return t1.getId() - t2.getId();
    }
    
    /**
     * An existing id is left unchanged, so re-adding id 10 after loadDefaults has no effect.
     */
    protected void addTemplate(final CollageTemplate template) {
    	if (!templates.containsKey(template.getId())) {
    		templates.put(template.getId(), template);
    	}
    }

    public Vector<Miniature> getTemplatesByCategory(int category) {
        Vector<Miniature> ms = new Vector<>();
        Collection<CollageTemplate> values = templates.values();
        for (CollageTemplate t : values) {
        	// Selection uses only the id. Template 60 is built with CATEGORY_FREE_FORM, yet it
        	// lands in category 1 because 60 > 53. Any category other than 0 or 1 yields an empty
        	// list.
        	if ((category == CATEGORY_FREE_FORM && t.getId() <= 53) || (category == 1 && t.getId() > 53)) {
        		ms.addElement(t);
        	}
        }
        // HashMap values come back in no defined order, so sorting is what makes the list order
        // stable.
        Collections.sort(ms, comparator);
        return ms;
    }
    
    public CollageTemplate getTemplate(int id) {
    	// Returns null for an id that was never added.
    	return templates.get(id);
    }
    
    protected void loadDefaults() {
    	// Ids 0 through 53 get the two-argument constructor. Ids 54 to 72 below also carry an int
    	// array.
    	for(int i = 0; i <= 53; i++) {
            addTemplate(new CollageTemplate(i, CATEGORY_FREE_FORM));
    	}
    	
        addTemplate(new CollageTemplate(54, CATEGORY_FREE_FORM, new int[]{100, 30}));
        addTemplate(new CollageTemplate(55, CATEGORY_FREE_FORM, new int[]{100, 40}));
        addTemplate(new CollageTemplate(56, CATEGORY_FREE_FORM, new int[]{100, 40}));
        addTemplate(new CollageTemplate(57, CATEGORY_FREE_FORM, new int[]{20, 30, 60, 80, 100}));
        addTemplate(new CollageTemplate(58, CATEGORY_FREE_FORM, new int[]{100, 20, 30, 40, 60}));
        addTemplate(new CollageTemplate(59, CATEGORY_FREE_FORM, new int[]{100, 30, 50, 70}));
        addTemplate(new CollageTemplate(60, CATEGORY_FREE_FORM, new int[]{100, 15, 25, 35, 40, 55, 75}));
        addTemplate(new CollageTemplate(61, CATEGORY_FREE_FORM, new int[]{30, 50, 70}));
        addTemplate(new CollageTemplate(62, CATEGORY_FREE_FORM, new int[]{100, 30, 40, 50, 70, 80}));
        addTemplate(new CollageTemplate(63, CATEGORY_FREE_FORM, new int[]{10, 100, 20, 30, 40, 50, 60, 80}));
        addTemplate(new CollageTemplate(64, CATEGORY_FREE_FORM, new int[]{100, 30, 60}));
        addTemplate(new CollageTemplate(65, CATEGORY_FREE_FORM, new int[]{10, 30, 40, 60, 80}));
        addTemplate(new CollageTemplate(66, CATEGORY_FREE_FORM, new int[]{20, 30, 50, 55, 60, 100}));
        addTemplate(new CollageTemplate(67, CATEGORY_FREE_FORM, new int[]{20, 40, 60, 100}));
        addTemplate(new CollageTemplate(68, CATEGORY_FREE_FORM, new int[]{10, 30, 50, 70, 100}));
        addTemplate(new CollageTemplate(69, CATEGORY_FREE_FORM, new int[]{20, 60, 100}));
        addTemplate(new CollageTemplate(70, CATEGORY_FREE_FORM, new int[]{10, 20, 40, 50, 70, 100}));
        addTemplate(new CollageTemplate(71, CATEGORY_FREE_FORM, new int[]{20, 40, 60, 100}));
        addTemplate(new CollageTemplate(72, CATEGORY_FREE_FORM, new int[]{10, 20, 30, 60, 70, 100}));
    }
}
