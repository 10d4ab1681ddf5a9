/*
 * Keeps one lazily created registry that maps integer effect IDs to TransitionEffect entries, each
 * pairing two algorithms; the table is filled once, when the instance is built.
 */
package transition;

import com.ixlevia.clipstudio.data.TransitionEffect;
import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm;

import java.util.Hashtable;

public class TransitionEffectRegistry {
    private Hashtable<Integer, TransitionEffect> effects = new Hashtable<Integer, TransitionEffect>();
    private static TransitionEffectRegistry instance;
    
    private TransitionEffectRegistry() {
        populate();
    }
    
    public static TransitionEffectRegistry getInstance() {
        // The table is built on the first call, and later calls return the same instance.
        if (instance == null) {
            instance = new TransitionEffectRegistry();
        }
        return instance;
    }
    
    private void populate() {
        // IDs 0 to 4 are registered, each with its ID and two algorithms; e.g. ID 1 pairs NONE
        // with FADE_OUT.
        effects.put(0, new TransitionEffect(0, TransitionAlgorithm.NONE, TransitionAlgorithm.NONE));
        effects.put(1, new TransitionEffect(1, TransitionAlgorithm.NONE, TransitionAlgorithm.FADE_OUT));
        effects.put(2, new TransitionEffect(2, TransitionAlgorithm.FADE_IN, TransitionAlgorithm.NONE));
        effects.put(3, new TransitionEffect(3, TransitionAlgorithm.FADE_IN, TransitionAlgorithm.BLIND_HORIZONTAL));
        effects.put(4, new TransitionEffect(4, TransitionAlgorithm.FADE_IN, TransitionAlgorithm.MOVE));
    }
    
    public TransitionEffect getEffect(int id) {
        // Returns null for any ID that was not registered, such as 5 or -1.
        return effects.get(id);
    }
}
