/*
 * Process-wide registry of eight fixed mirror templates with ids 0 to 7, built once when the class
 * loads and looked up by id or by position. The LinkedHashMap keeps insertion order, so
 * getAllTemplates lists them by id. indexOf depends on the ids running exactly from 0 to size-1.
 */
package com.ixlevia.telmelix.visual.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MirrorTemplateRegistry {
    private static final MirrorTemplateRegistry instance = new MirrorTemplateRegistry();

    private final Map<Integer, SimpleMirrorTemplate> templates = new LinkedHashMap<>();

    private MirrorTemplateRegistry() {
        initTemplates();
    }

    /**
     * Passes the first pair of flags to setTopParams and the second pair to setBottomParams.
     */
    private SimpleMirrorTemplate createTemplate(int id, int orientation,
                                                boolean xTopFront, boolean xTopReversed,
                                                boolean yTopFront, boolean yTopReversed)  {
        SimpleMirrorTemplate template = new SimpleMirrorTemplate(id, orientation);
        template.setTopParams(xTopFront, xTopReversed);
        template.setBottomParams(yTopFront, yTopReversed);
        return template;
    }

    public static MirrorTemplateRegistry getInstance() {
        return instance;
    }

    private void initTemplates() {
        // Ids 0-3 use orientation 1 and ids 4-7 use orientation 0; each map key equals its
        // template's id.
        templates.put(0, createTemplate(0, 1, true,false,false, false));
        templates.put(1, createTemplate(1, 1, false,false,true,false));
        templates.put(2, createTemplate(2, 1, true,false,false, true));
        templates.put(3, createTemplate(3, 1, false,false,true,true));
        templates.put(4, createTemplate(4, 0, false,false,false, true));
        templates.put(5, createTemplate(5, 0, false,true,false, false));
        templates.put(6, createTemplate(6, 0, true,false,false, true));
        templates.put(7, createTemplate(7, 0, false,false,true,true));
    }

    public SimpleMirrorTemplate getTemplate(int templateId) {
        // An unknown id gives null.
        return templates.get(templateId);
    }

    public List<SimpleMirrorTemplate> getAllTemplates() {
        // Returns a new list on each call, so callers can change it without touching the registry.
        return new ArrayList<>(templates.values());
    }

    public int indexOf(SimpleMirrorTemplate template)  {
        // Looks up each index as a key, which works only while the keys run 0..size-1. Matching
        // uses SimpleMirrorTemplate.equals, and no match gives -1.
        for (int index = 0; index < templates.size(); index++) {
            if (template.equals(templates.get(index))) {
                return index;
            }
        }
        return -1;
    }
}
