package listener;

/**
 * Told which layer of a picture-in-picture effect view was tapped, by its index.
 */
public interface LayerClickListener {
    void onLayerClick(int layerIndex);
}
