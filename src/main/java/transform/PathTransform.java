package transform;

/**
 * Maps a frame area's 0..1 marker coordinates to the pixels that its path is built in.
 */
public interface PathTransform {
    float transformX(float x);

    float transformY(float y);
}
