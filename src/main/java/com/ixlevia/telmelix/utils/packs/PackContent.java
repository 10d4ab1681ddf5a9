package com.ixlevia.telmelix.utils.packs;

/**
 * The content of an installed PIP effect pack: besides its items, how its layers are laid out
 * (0: through the pack's id table; otherwise one mask "NN.svg" per effect with its front layers
 * "NN.png" or "NN_1.png", "NN_2.png", ...), the files it holds, whether the front image may be
 * moved, and whether its effects only come out square.
 */
public class PackContent extends PackageDescriptor {
    public int layoutType;
    public boolean isFrontImageMoveAllowed;
    public boolean onlySquareFormat;
    public String[] files;
}
