/*
 * Keeps the text editor templates in a table keyed by id and returns them one at a time or as a
 * list sorted by id. The constructor fills the table through init with twelve default templates,
 * ids 0 to 11. getInstance creates the single store on its first call.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.TextEditorTemplate;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TextEditorTemplateStore {
    /**
     * Keyed by template id; adding a template with an existing id replaces the earlier one.
     */
    private Hashtable<Integer, TextEditorTemplate> templates = new Hashtable<Integer, TextEditorTemplate>();
    
    private static TextEditorTemplateStore instance;
    
    private TextEditorTemplateStore() {
        init();
    }

	private void addDefaultTemplates() {
		// Each default passes 0 as its second constructor argument.
		addTemplate(new TextEditorTemplate(0, 0));
		addTemplate(new TextEditorTemplate(1, 0));
		addTemplate(new TextEditorTemplate(2, 0));
		addTemplate(new TextEditorTemplate(3, 0));
		addTemplate(new TextEditorTemplate(4, 0));
		addTemplate(new TextEditorTemplate(5, 0));
		addTemplate(new TextEditorTemplate(6, 0));
		addTemplate(new TextEditorTemplate(7, 0));
		addTemplate(new TextEditorTemplate(8, 0));
		addTemplate(new TextEditorTemplate(9, 0));
		addTemplate(new TextEditorTemplate(10, 0));
		addTemplate(new TextEditorTemplate(11, 0));
    }

    public static TextEditorTemplateStore getInstance() {
        if (instance == null) {
            instance = new TextEditorTemplateStore();
        }

        return instance;
    }

    protected void addTemplate(TextEditorTemplate filter) {
        templates.put(filter.getId(), filter);
    }

    /**
     * Builds a new Vector on each call and sorts it, because Hashtable enumeration order is not
     * defined.
     */
    public Vector<Miniature> getTemplates() {
        Comparator<Miniature> comparator = new Comparator<Miniature>() {
            @Override
            public int compare(Miniature object1, Miniature object2) {
                // Orders ascending by id.
                return object1.getId() - object2.getId();
            }
       };
       
       Vector<Miniature> arrayList = new Vector<Miniature>();
       Enumeration<TextEditorTemplate> elements = templates.elements();
       while (elements.hasMoreElements()) {
           arrayList.addElement(elements.nextElement());
       }

       Collections.sort(arrayList, comparator);
       return arrayList;
    }

    public TextEditorTemplate getTemplate(int id) {
        // Returns null for an id that has no template.
        return templates.get(id);
    }
    
    protected void init() {
        addDefaultTemplates();
    }
}
