package ids;

/**
 * Facts about effect ids that the operation replay needs before it builds the effect.
 */
public final class AlgorithmIdTable {

    private AlgorithmIdTable() {
    }

    /**
     * The foreground effects (ids 2866 to 2885) split the photo by a segmentation mask, which
     * EffectRunner hands to ForegroundMaskAlgorithm.
     */
    public static boolean needsSegmentation(int algorithmId) {
        return algorithmId >= 2866 && algorithmId <= 2885;
    }
}
