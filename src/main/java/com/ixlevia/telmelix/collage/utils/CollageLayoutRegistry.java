/*
 * Builds a fixed catalogue of 21 collage templates with ids 0 to 20, and serves them by id or as a
 * list sorted by id. `getInstance` creates the single registry on first use. Its constructor
 * replaces the static table and fills it through `registerDefaultLayouts`, which either builds
 * cell arrays inline or calls a helper for each multi-variant shape. Every registration goes
 * through `addTemplate`, so a template already stored under an id is never overwritten.
 */
package com.ixlevia.telmelix.collage.utils;

import com.ixlevia.telmelix.collage.data.CollageLayoutTemplate;
import com.ixlevia.telmelix.data.Miniature;

import layout.LayoutCell;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CollageLayoutRegistry {
  /**
   * Set by the first `getInstance` call and returned by every call after it.
   */
  private static CollageLayoutRegistry instance;
  /**
   * Static, but only the private constructor assigns it, so it stays null until the first
   * `getInstance` call.
   */
  private static Hashtable<Integer, CollageLayoutTemplate> templates;
  
  private CollageLayoutRegistry() {
    templates = new Hashtable<>();
    registerDefaultLayouts();
  }
  
  private void addTemplate(CollageLayoutTemplate template) {
    // Null templates and repeated ids are dropped silently, so the first registration of an id
    // wins. Adding a second template with id 5 would leave the first in place.
    if (template != null && !templates.containsKey(template.getId())) {
      templates.put(template.getId(), template);
    }
  }
  
  private void addRotatedLayout(int layoutId) {
    // Six arrays of 6, 5, 4, 3, 2 and 1 cells, so `getCellsFor` has an exact fit for any count
    // from 1 to 6. Counts above 6 get the 6-cell array. Within each array every cell uses the same
    // third and fourth values, rising from 30 to 98 as the cell count falls.
    LayoutCell[][] variants = new LayoutCell[][] {
      {
        new LayoutCell(135.0f, 0.0f, 30.0f, 30.0f, 0.0f, 0, 388),
        new LayoutCell(90.0f, 0.0f, 30.0f, 30.0f, 0.0f, 0, 388),
        new LayoutCell(45.0f, 0.0f, 30.0f, 30.0f, 0.0f, 0, 388),
        new LayoutCell(-45.0f, 0.0f, 30.0f, 30.0f, 0.0f, 0, 388),
        new LayoutCell(-90.0f, 0.0f, 30.0f, 30.0f, 0.0f, 0, 388),
        new LayoutCell(-135.0f, 0.0f, 30.0f, 30.0f, 0.0f, 0, 388)
      },
      {
        new LayoutCell(130f, 0f, 32f, 32f, 0f, 0, 388),
        new LayoutCell(85f, 0f, 32f, 32f, 0f, 0, 388),
        new LayoutCell(0f, 0f, 32f, 32f, 0f, 0, 388),
        new LayoutCell(-85f, 0f, 32f, 32f, 0f, 0, 388),
        new LayoutCell(-130f, 0f, 32f, 32f, 0f, 0, 388)
      },
      {
        new LayoutCell(110f, 0f, 37f, 37f, 0f, 0, 388),
        new LayoutCell(45f, 0f, 37f, 37f, 0f, 0, 388),
        new LayoutCell(-45f, 0f, 37f, 37f, 0f, 0, 388),
        new LayoutCell(-110f, 0f, 37f, 37f, 0f, 0, 388)
      },
      {
        new LayoutCell(90f, 0f, 40f, 40f, 0f, 0, 388),
        new LayoutCell(0f, 0f, 40f, 40f, 0f, 0, 388),
        new LayoutCell(-90f, 0f, 40f, 40f, 0f, 0, 388)
      },
      {
        new LayoutCell(50f, 0f, 45f, 45f, 0f, 0, 388),
        new LayoutCell(-50f, 0f, 45f, 45f, 0f, 0, 388)
      },
      {
        new LayoutCell(0f, 0f, 98f, 98f, 0f, 0, 388)
      }
    };
    // Flags 1 sets only the first flag bit of the template.
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, variants, 1);
    addTemplate(layoutTemplate);
  }
  
  private void addStackedLayout(int layoutId) {
    // Arrays of 4, 3 and 2 cells that all begin with the same first cell. `getCellsFor` counts
    // that cell too, so a photo count of 3 selects the 3-cell array.
    LayoutCell[][] optionVariants = new LayoutCell[][] {
      {
        new LayoutCell(0f, 0f, 0f, 0f, 0f, 0, 2240),
        new LayoutCell(0f, -103f, 37f, 37f, -5f, 0, 352),
        new LayoutCell(0f, 0f, 37f, 37f, 5f, 0, 448),
        new LayoutCell(0f, 110f, 37f, 37f, -5f, 0, 352)
      },
      {
        new LayoutCell(0f, 0f, 0f, 0f, 0f, 0, 2240),
        new LayoutCell(0f, -50f, 37f, 37f, -5f, 0, 352),
        new LayoutCell(0f, 50f, 37f, 37f, 5f, 0, 352)
      },
      {
        new LayoutCell(0f, 0f, 0f, 0f, 0f, 0, 2240),
        new LayoutCell(0f, 0f, 37f, 37f, 5f, 0, 448)
      }
    };
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, optionVariants, 1);
    addTemplate(layoutTemplate);
  }
  
  private void addDiagonalLayout(int layoutId) {
    // Arrays of 3, 2 and 1 cells, so a photo count of 2 selects the middle array and 5 falls back
    // to the 3-cell one.
    LayoutCell[][] optionVariants = new LayoutCell[][] {
      {
        new LayoutCell(0.0f, 0.0f, 43.0f, 43.0f, 0.0f, 0, 192),
        new LayoutCell(70.0f, -60.0f, 43.0f, 43.0f, 0.0f, 0, 292),
        new LayoutCell(-70.0f, 60.0f, 43.0f, 43.0f, 0.0f, 0, 292)
      },
      {
        new LayoutCell(40.0f, -40.0f, 60.0f, 60.0f, 0.0f, 0, 292),
        new LayoutCell(-40.0f, 40.0f, 60.0f, 60.0f, 0.0f, 0, 292)
      },
      {
        new LayoutCell(0.0f, 0.0f, 60.0f, 60.0f, 0.0f, 0, 192)
      }
    };
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, optionVariants, 1);
    addTemplate(layoutTemplate);
  }
  
  private void addFanLayout(int layoutId) {
    // Arrays of 4, 3 and 2 cells sharing an identical first cell. The sorted lengths are 2, 3, 4,
    // so a photo count of 1 still gets the 2-cell array.
    LayoutCell[][] optionVariants = new LayoutCell[][] {
      {
        new LayoutCell(5.0f, 0.0f, 80.0f, 80.0f, 0.0f, 0, 130),
        new LayoutCell(-40.0f, -25.0f, 30.0f, 30.0f, 5.0f, 0, 1825, 0, 0),
        new LayoutCell(-60.0f, -95.0f, 30.0f, 30.0f, -10.0f, 0, 1825, 0, 0),
        new LayoutCell(-60.0f, 65.0f, 30.0f, 30.0f, -5.0f, 0, 1825, 0, 0)
      },
      {
        new LayoutCell(5.0f, 0.0f, 80.0f, 80.0f, 0.0f, 0, 130),
        new LayoutCell(-40.0f, 40.0f, 30.0f, 30.0f, 5.0f, 0, 1825, 0, 0),
        new LayoutCell(-60.0f, -34.0f, 30.0f, 30.0f, -10.0f, 0, 1825, 0, 0)
      },
      {
        new LayoutCell(5.0f, 0.0f, 80.0f, 80.0f, 0.0f, 0, 130),
        new LayoutCell(-40.0f, 0.0f, 30.0f, 30.0f, 5.0f, 0, 1825, 0, 0)
      }
    };
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, optionVariants, 1);
    addTemplate(layoutTemplate);
  }
  
  private void addScatteredLayout(int layoutId) {
    // Four arrays of 4 to 1 cells. This is the only helper whose template uses the two-argument
    // constructor, so its flags are 0 and both flag checks return false.
    LayoutCell[][] optionVariants = new LayoutCell[][] {
      {
        new LayoutCell(-115.0f, -100.0f, 30.0f, 30.0f, 0.0f, 0, 292),
        new LayoutCell(40.0f, 40.0f, 30.0f, 30.0f, 0.0f, 0, 292),
        new LayoutCell(-40.0f, -40.0f, 30.0f, 30.0f, 0.0f, 0, 292),
        new LayoutCell(115.0f, 100.0f, 30.0f, 30.0f, 0.0f, 0, 292)
      },
      {
        new LayoutCell(-80.0f, -80.0f, 35.0f, 35.0f, 0.0f, 0, 292),
        new LayoutCell(0.0f, 0.0f, 35.0f, 35.0f, 0.0f, 0, 292),
        new LayoutCell(80.0f, 80.0f, 35.0f, 35.0f, 0.0f, 0, 292)
      },
      {
        new LayoutCell(40.0f, 40.0f, 45.0f, 45.0f, 0.0f, 0, 292),
        new LayoutCell(-40.0f, -40.0f, 45.0f, 45.0f, 0.0f, 0, 292)
      },
      {
        new LayoutCell(0.0f, 0.0f, 50.0f, 50.0f, 0.0f, 0, 292)
      }
    };
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, optionVariants);
    addTemplate(layoutTemplate);
  }
  
  private void addRowLayout(int layoutId) {
    // Lengths 6, 5 and 4, so any count of 4 or fewer gets the 4-cell array. The 5-cell array
    // repeats the first four cells of the 6-cell one.
    LayoutCell[][] optionVariants = new LayoutCell[][] {
      {
        new LayoutCell(-35.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(-12.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(12.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(35.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(35.0f, 0.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(35.0f, -30.0f, 22.0f, 22.0f, 0.0f, 0, 36)
      },
      {
        new LayoutCell(-35.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(-12.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(12.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(35.0f, 30.0f, 22.0f, 22.0f, 0.0f, 0, 36),
        new LayoutCell(35.0f, 0.0f, 22.0f, 22.0f, 0.0f, 0, 132)
      },
      {
        new LayoutCell(-35.0f, 30.0f, 30.0f, 30.0f, 0.0f, 0, 36),
        new LayoutCell(-12.0f, 30.0f, 30.0f, 30.0f, 0.0f, 0, 36),
        new LayoutCell(12.0f, 30.0f, 30.0f, 30.0f, 0.0f, 0, 36),
        new LayoutCell(35.0f, 30.0f, 30.0f, 30.0f, 0.0f, 0, 36)
      }
    };
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, optionVariants, 1);
    addTemplate(layoutTemplate);
  }
  
  private void addCornerLayout(int layoutId) {
    // Arrays of 4, 3 and 2 cells, each led by a cell that differs from the others in its values
    // and constructor form.
    LayoutCell[][] optionVariants = new LayoutCell[][] {
      {
        new LayoutCell(7f, -6f, 85f, 85f, 0f, 0, 36),
        new LayoutCell(-90f, 66f, 25f, 25f, 0f, 0, 1809, 0, 0),
        new LayoutCell(-40f, -4f, 25f, 25f, 0f, 0, 1809, 0, 0),
        new LayoutCell(40f, -64f, 25f, 25f, 0f, 0, 1809, 0, 0)
      },
      {
        new LayoutCell(7f, -2f, 85f, 85f, 0f, 0, 36),
        new LayoutCell(-90f, 60f, 25f, 25f, 0f, 0, 1809, 0, 0),
        new LayoutCell(-40f, -10f, 25f, 25f, 0f, 0, 1809, 0, 0)
      },
      {
        new LayoutCell(7f, -2f, 85f, 85f, 0f, 0, 36),
        new LayoutCell(-40f, -10f, 25f, 25f, 0f, 0, 1809, 0, 0)
      }
    };
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, optionVariants, 1);
    addTemplate(layoutTemplate);
  }
  
  private void addSingleVariantLayout(int layoutId) {
    // Only one array, so `getCellsFor` returns these four cells for every photo count.
    LayoutCell[][] optionVariants = new LayoutCell[][] {
      {
        new LayoutCell(53f, 55f, 42f, 42f, -15f, 0, 292),
        new LayoutCell(-60f, -50f, 42f, 42f, -15f, 5, 1828, 0, 0, 0),
        new LayoutCell(70f, -40f, 42f, 42f, -15f, 5, 1828, 1, 1, 0),
        new LayoutCell(-80f, -40f, 42f, 42f, -15f, 5, 1828, 2, 2, 0)
      }
    };
    CollageLayoutTemplate layoutTemplate = new CollageLayoutTemplate(layoutId, optionVariants);
    addTemplate(layoutTemplate);
  }
  
  /**
   * The first call builds the registry and every template, and later calls return that same
   * object.
   */
  public static CollageLayoutRegistry getInstance() {
    if (instance == null) {
      instance = new CollageLayoutRegistry();
    }
    return instance;
  }
  
  private void registerDefaultLayouts() {
    // Id 0 is registered with no cell arrays at all, unlike every other id.
    addTemplate(new CollageLayoutTemplate(0, null));
    
    LayoutCell[][] option1Variants = new LayoutCell[][] {
      {
        new LayoutCell(40f, -38f, 45f, 45f, 0f, 0, 292),
        new LayoutCell(-40f, 38f, 45f, 45f, 0f, 0, 292),
        new LayoutCell(-51f, -46f, 50f, 50f, -7f, 0, 292),
        new LayoutCell(51f, 46f, 50f, 50f, 7f, 0, 292)
      }
    };
    // Flags 3 sets both flag bits, and this is the only template registered that way.
    addTemplate(new CollageLayoutTemplate(1, option1Variants, 3));
    
    LayoutCell[][] option2Variants = new LayoutCell[][] {
      {
        new LayoutCell(0f, -52f, 43f, 43f, 0f, 0, 292),
        new LayoutCell(-52f, 52f, 43f, 43f, 0f, 0, 292),
        new LayoutCell(52f, 52f, 43f, 43f, 0f, 0, 292)
      }
    };
    // The two-argument constructor leaves flags at 0.
    addTemplate(new CollageLayoutTemplate(2, option2Variants));
    
    // Inline templates and helpers take turns, but registration order does not affect lookups,
    // because ids are unique and `getAllTemplates` sorts by id.
    addScatteredLayout(3);
    addRowLayout(4);
    addCornerLayout(5);
    
    // Six cells in a single array, so any photo count gets all six. The last four cells use the
    // nine-argument constructor.
    LayoutCell[][] option6Variants = new LayoutCell[][] {
      {
        new LayoutCell(-52f, -52f, 45f, 45f, 0f, 0, 292),
        new LayoutCell(52f, 52f, 45f, 45f, 0f, 0, 292),
        new LayoutCell(0f, -52f, 22f, 22f, 0f, 0, 1828, 0, 1),
        new LayoutCell(0f, 52f, 22f, 22f, 0f, 0, 1828, 0, 1),
        new LayoutCell(-52f, 0f, 22f, 22f, 0f, 0, 1828, 1, 0),
        new LayoutCell(52f, 0f, 22f, 22f, 0f, 0, 1828, 1, 0)
      }
    };
    addTemplate(new CollageLayoutTemplate(6, option6Variants));
    
    // All four cells share their first four values and differ only in the sign of the fifth and in
    // the seventh.
    LayoutCell[][] option7Variants = new LayoutCell[][] {
      {
        new LayoutCell(-5f, -8f, 50f, 50f, -15f, 0, 265),
        new LayoutCell(-5f, -8f, 50f, 50f, 15f, 0, 266),
        new LayoutCell(-5f, -8f, 50f, 50f, -15f, 0, 274),
        new LayoutCell(-5f, -8f, 50f, 50f, 15f, 0, 273)
      }
    };
    addTemplate(new CollageLayoutTemplate(7, option7Variants));
    
    addSingleVariantLayout(8);
    
    // Two cells in one array, the first matching the leading cell used in `addStackedLayout`.
    LayoutCell[][] option9Variants = new LayoutCell[][] {
      {
        new LayoutCell(0f, 0f, 0f, 0f, 0f, 0, 2240),
        new LayoutCell(20f, 20f, 40f, 40f, 0f, 0, 273)
      }
    };
    addTemplate(new CollageLayoutTemplate(9, option9Variants));
    
    addRotatedLayout(10);
    
    // One array of six cells, registered with flags 1 like most templates from here on.
    LayoutCell[][] option11Variants = new LayoutCell[][] {
      {
        new LayoutCell(-35.0f, 0.0f, 75.0f, 75.0f, 0.0f, 0, 388),
        new LayoutCell(150.0f, -110.0f, 25.0f, 25.0f, -15.0f, 0, 292),
        new LayoutCell(200.0f, -55.0f, 25.0f, 25.0f, 15.0f, 0, 292),
        new LayoutCell(150.0f, 0.0f, 25.0f, 25.0f, -15.0f, 0, 388),
        new LayoutCell(200.0f, 55.0f, 25.0f, 25.0f, 15.0f, 0, 292),
        new LayoutCell(150.0f, 110.0f, 25.0f, 25.0f, -15.0f, 0, 292)
      }
    };
    addTemplate(new CollageLayoutTemplate(11, option11Variants, 1));
    
    LayoutCell[][] option12Variants = new LayoutCell[][] {
      {
        new LayoutCell(-10.0f, 30.0f, 42.0f, 42.0f, 0.0f, 0, 276),
        new LayoutCell(-100.0f, 25.0f, 42.0f, 42.0f, 10.0f, 0, 276),
        new LayoutCell(100.0f, 25.0f, 42.0f, 42.0f, -10.0f, 0, 276)
      }
    };
    addTemplate(new CollageLayoutTemplate(12, option12Variants, 1));
    
    LayoutCell[][] option13Variants = new LayoutCell[][] {
      {
        new LayoutCell(0f, 35f, 55f, 55f, 0f, 0, 352),
        new LayoutCell(80f, -80f, 30f, 30f, 7f, 0, 292),
        new LayoutCell(0f, -90f, 30f, 30f, 0f, 0, 352),
        new LayoutCell(-115f, -75f, 30f, 30f, -9f, 0, 292)
      }
    };
    addTemplate(new CollageLayoutTemplate(13, option13Variants, 1));
    
    // Three cells in one array with flags 0. The third cell uses the nine-argument form.
    LayoutCell[][] option14Variants = new LayoutCell[][] {
      {
        new LayoutCell(0f, 0f, 0f, 0f, 0f, 0, 2240),
        new LayoutCell(20f, 20f, 48f, 48f, 0f, 0, 274),
        new LayoutCell(20f, 20f, 20f, 20f, 0f, 0, 1810, 1, 1)
      }
    };
    addTemplate(new CollageLayoutTemplate(14, option14Variants));
    
    addStackedLayout(15);
    
    LayoutCell[][] option16Variants = new LayoutCell[][] {
      {
        new LayoutCell(0f, 0f, 50f, 50f, 0f, 0, 448),
        new LayoutCell(-110f, 0f, 35f, 35f, 0f, 0, 1921, 0, 0),
        new LayoutCell(-110f, 0f, 35f, 35f, 0f, 0, 1922, 0, 0)
      }
    };
    addTemplate(new CollageLayoutTemplate(16, option16Variants, 1));
    
    // The only template whose first cell passes 4369 as its seventh value.
    LayoutCell[][] option17Variants = new LayoutCell[][] {
      {
        new LayoutCell(0f, 0f, 50f, 50f, 0f, 0, 4369),
        new LayoutCell(0f, -110f, 30f, 30f, 0f, 0, 1864, 0, 0),
        new LayoutCell(-110f, -80f, 30f, 30f, 0f, 0, 1802, 0, 0),
        new LayoutCell(-120f, -60f, 30f, 30f, 0f, 0, 1810, 2, 2)
      }
    };
    addTemplate(new CollageLayoutTemplate(17, option17Variants, 1));
    
    addDiagonalLayout(18);
    
    LayoutCell[][] option19Variants = new LayoutCell[][] {
      {
        new LayoutCell(-63.0f, -20.0f, 45.0f, 45.0f, 13.0f, 0, 292),
        new LayoutCell(63.0f, 20.0f, 45.0f, 45.0f, 13.0f, 0, 292),
        new LayoutCell(-73.0f, 22.0f, 45.0f, 45.0f, -10.0f, 0, 292),
        new LayoutCell(73.0f, -22.0f, 45.0f, 45.0f, -10.0f, 0, 292)
      }
    };
    addTemplate(new CollageLayoutTemplate(19, option19Variants, 1));
    
    // Last registration, after which the table holds every id from 0 to 20.
    addFanLayout(20);
  }
  
  private static int compareById(Miniature first, Miniature second) {
    // Negative, zero or positive as the first id is below, equal to or above the second. Ids 3 and
    // 7 give -4, which puts 3 first.
    return first.getId() - second.getId();
  }
  
  public Vector<Miniature> getAllTemplates() {
    Comparator<Miniature> comparator = (a, b) -> compareById(a, b);
    
    // A new Vector on each call, so callers can reorder or change it without touching the
    // registry's table.
    Vector<Miniature> miniatures = new Vector<Miniature>();
    // Hashtable gives its elements in no fixed order, which is why the copy is sorted before it is
    // returned.
    Enumeration<CollageLayoutTemplate> enumeration = templates.elements();
    while (enumeration.hasMoreElements()) {
      miniatures.addElement(enumeration.nextElement());
    }
    
    Collections.sort(miniatures, comparator);
    return miniatures;
  }
  
  public CollageLayoutTemplate getTemplate(int templateId) {
    // Returns null for an id that was never registered, such as 21.
    return templates.get(templateId);
  }
}
