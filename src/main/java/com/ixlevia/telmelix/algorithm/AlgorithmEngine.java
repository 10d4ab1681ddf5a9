/*
 * Declares the contract for building image-processing tasks from an Operation and its pixel array.
 * It also covers applying a task's work to pixels and setting the operation executions used as
 * layers.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.OperationExecution;

import java.util.List;

public interface AlgorithmEngine {

    void setLayers(List<OperationExecution> layers);

    ImagePixelTask createForOperation(Operation operation, int[] sourcePixels, PixelTaskListener pixelTaskListener, int width, int height, boolean layers) throws InterruptedException;

    /**
     * Like createForOperation, but also takes the EditableImage that the task is built against.
     */
    ImagePixelTask createForCookies(EditableImage image, Operation operation, int[] sourcePixels, PixelTaskListener pixelTaskListener, int width, int height, boolean layers) throws InterruptedException;

    int[] applyToPixels(ImagePixelTask pixelTask, int[] pixels, Operation operation, EditableImage sEditableImage);
}
