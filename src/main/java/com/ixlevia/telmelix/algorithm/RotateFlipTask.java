/*
 * Applies a list of rotate and flip operations to an ARGB pixel array in one pass. applyOperations
 * first simulates the list on two marked corners and works out from where they land which of eight
 * orientations results. It then copies every source pixel once to its destination cell and hands
 * the new array and dimensions to the listener. A lone operation 10 takes a dedicated 180-degree
 * path. When an EditableImage is given, its orientation changes how flips are read and its stored
 * size is updated.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.EditableImage;

import java.util.Vector;

public class RotateFlipTask extends ImagePixelTask {
    private EditableImage source;
    private Vector<Integer> operations;

    /**
     * Without an EditableImage the orientation is taken as 1 and no stored size is updated.
     */
    public RotateFlipTask(int[] pixels, int width, int height, PixelTaskListener listener, Vector<Integer> operations) {
        super(pixels, listener, width, height);
        this.operations = operations;
    }

    public RotateFlipTask(int[] pixels, EditableImage source, PixelTaskListener listener, Vector<Integer> operations) {
        super(pixels, listener, source.getWidth(), source.getHeight());
        this.source = source;
        this.operations = operations;
    }

    private void applyOperations() {
        // Operation 10 is handled only as the sole entry; within a longer list it matches no
        // branch and is ignored.
        if (operations.size() == 1 && operations.elementAt(0) == 10) {
            rotate180();
            return;
        }

        // Tracks where two marked corners end up after all operations
        int[][] corners = new int[2][2];
        // Grid cells are [row][column], so the marks start at top-left (1) and top-right (2); all
        // other cells hold 0.
        corners[0][0] = 1;
        corners[0][1] = 2;

        int orientation = source != null ? source.getOrientation() : 1;

        for (int i = 0; i < operations.size(); i++) {
            int operation = (Integer) operations.elementAt(i);
            // for these orientations operations 2 and 3 trade places
            if (orientation == 6 || orientation == 8) {
                if (operation == 2) {
                    operation = 3;
                } else if (operation == 3) {
                    operation = 2;
                }
            }

            // Operation 0 moves each corner one step counter-clockwise (top-right to top-left),
            // operation 1 clockwise, operation 2 swaps the rows and operation 3 swaps the columns.
            if (operation == 0) {
                int temp = corners[1][0];
                corners[1][0] = corners[0][0];
                corners[0][0] = corners[0][1];
                corners[0][1] = corners[1][1];
                corners[1][1] = temp;
            } else if (operation == 1) {
                int temp = corners[0][1];
                corners[0][1] = corners[0][0];
                corners[0][0] = corners[1][0];
                corners[1][0] = corners[1][1];
                corners[1][1] = temp;
            } else if (operation == 2) {
                int temp = corners[0][0];
                corners[0][0] = corners[1][0];
                corners[1][0] = temp;
                temp = corners[0][1];
                corners[0][1] = corners[1][1];
                corners[1][1] = temp;
            } else if (operation == 3) {
                int temp = corners[0][0];
                corners[0][0] = corners[0][1];
                corners[0][1] = temp;
                temp = corners[1][0];
                corners[1][0] = corners[1][1];
                corners[1][1] = temp;
            }
        }

        if (source != null) {
            width = source.getWidth();
            height = source.getHeight();
        }
        // Marks back in their start cells mean the operations cancel out, and the source array is
        // passed on uncopied.
        if (corners[0][0] == 1 && corners[0][1] == 2) {
            listener.onPixelsReady(sourcePixels, width, height);
        } else {
            boolean transpose;
            int row, col, addx, addy;
            // Each case sets the destination cell of the first source pixel (row, col), the step
            // per pixel (addx, addy) and whether rows become columns. For example, one clockwise
            // turn leaves 1 at top-right and 2 at bottom-right, giving row 0, col height - 1, addy
            // 1, addx -1 and transpose.
            if (corners[0][0] == 1 && corners[1][0] == 2) {
                row = 0;
                col = 0;
                addx = 1;
                addy = 1;
                transpose = true;
            } else if (corners[1][0] == 1 && corners[0][0] == 2) {
                row = width - 1;
                col = 0;
                addx = 1;
                addy = -1;
                transpose = true;
            } else if (corners[1][0] == 1 && corners[1][1] == 2) {
                row = height - 1;
                col = 0;
                addx = 1;
                addy = -1;
                transpose = false;
            } else if (corners[1][1] == 1 && corners[1][0] == 2) {
                row = height - 1;
                col = width - 1;
                addx = -1;
                addy = -1;
                transpose = false;
            } else if (corners[1][1] == 1 && corners[0][1] == 2) {
                row = width - 1;
                col = height - 1;
                addx = -1;
                addy = -1;
                transpose = true;
            } else if (corners[0][1] == 1 && corners[1][1] == 2) {
                row = 0;
                col = height - 1;
                addx = -1;
                addy = 1;
                transpose = true;
            } else {
                row = 0;
                col = width - 1;
                addx = -1;
                addy = 1;
                transpose = false;
            }

            int dstWidth = transpose ? height : width;
            int dstHeight = transpose ? width : height;
            int[] dstPixels = new int[width * height];

            // Source pixels are read row by row; transposed, each one walks down or up a
            // destination column and moves to the next column after width steps. For example, a
            // 3x2 source turned clockwise fills the 2x3 result's right column top to bottom with
            // its first row.
            if (transpose) {
                for (int x = 0; x < height; x++) {
                    int offsetx = x * width;
                    for (int y = 0; y < width; y++) {
                        dstPixels[row * dstWidth + col] = sourcePixels[offsetx + y];
                        row += addy;
                        if (row < 0) {
                            row = width - 1;
                            col += addx;
                        } else if (row == width) {
                            col += addx;
                            row = 0;
                        }
                    }
                }
            } else {
                // Not transposed, each pixel steps along a destination row and wraps to the next
                // row, up or down by addy, at the row's end.
                for (int x = 0; x < height; x++) {
                    int offsetx = x * width;
                    for (int y = 0; y < width; y++) {
                        dstPixels[row * dstWidth + col] = sourcePixels[offsetx + y];
                        col += addx;
                        if (col < 0) {
                            row += addy;
                            col = width - 1;
                        } else if (col == width) {
                            row += addy;
                            col = 0;
                        }
                    }
                }
            }

            // The EditableImage gets the new dimensions, which are swapped for quarter turns.
            if (source != null) {
                source.setWidth(dstWidth);
                source.setHeight(dstHeight);
            }
            listener.onPixelsReady(dstPixels, dstWidth, dstHeight);
        }
    }

    private void rotate180() {
        // Result cell (y, x) takes source cell (height - 1 - y, width - 1 - x); with width 4, x 0
        // reads the last pixel of the mirrored row.
        int[] result = new int[width * height];
        for (int y = 0; y < height; y++) {
            int resultOffsetY = y * width;
            int offsetY = (height - y - 1) * width;
            for (int x = 0; x < width; x++) {
                result[resultOffsetY + x] = sourcePixels[offsetY + width - x - 1];
            }
        }
        listener.onPixelsReady(result, width, height);
    }

    @Override
    public void run() {
        try {
            System.currentTimeMillis();
            applyOperations();
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t);
            }
        }
    }

}
