package renderscript

import android.graphics.Bitmap

import com.ixlevia.lib.renderscript.Range2d

// Validate the vector size, bitmap type and that bitmaps have a rowBytes equal to width *
// vectorSize.
fun validateInput(functionName: String, inputBitmap: Bitmap, hasAlphaChannel: Boolean = true) {
    // When hasAlphaChannel is false, ALPHA_8 is rejected and only ARGB_8888 passes.
    if (hasAlphaChannel) {
        require(
            inputBitmap.config == Bitmap.Config.ARGB_8888 ||
                inputBitmap.config == Bitmap.Config.ALPHA_8
        ) {
            "RenderScript Toolkit. $functionName supports only ARGB_8888 and ALPHA_8 " +
                    "bitmaps. ${inputBitmap.config} provided."
        }
    } else {
        require(inputBitmap.config == Bitmap.Config.ARGB_8888) {
            "RenderScript Toolkit. $functionName supports only ARGB_8888. ${inputBitmap.config} provided."
        }
    }
    // Padded rows are rejected. A 100-pixel-wide ARGB_8888 bitmap must have rowBytes 400, and an
    // ALPHA_8 one must have 100.
    require(inputBitmap.width * getVectorSize(inputBitmap) == inputBitmap.rowBytes) {
        "RenderScript Toolkit $functionName. Only bitmaps with rowSize equal to the width " +
                "* vectorSize are currently supported. Provided were rowBytes=" +
                "${inputBitmap.rowBytes}, width={${inputBitmap.width}, and vectorSize=" +
                "${getVectorSize(inputBitmap)}."
    }
}

fun createEmptyBitmap(inputBitmap: Bitmap): Bitmap {
    // Only the width, height and config are taken from the input. Its pixels are not copied into
    // the new bitmap.
    val outputBitmap = Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, inputBitmap.config)
    return outputBitmap
}

fun validateRange(tag: String, sizeX: Int, sizeY: Int, range: Range2d?) {
    // The range is not checked here.
}

fun getVectorSize(bitmap: Bitmap): Int = when (bitmap.config) {
    // Our supported bitmap configs. The current version supports only ARGB_8888 and A_8.
    Bitmap.Config.ALPHA_8 -> 1
    // This is bytes per pixel. Any other config throws, so every caller of validateInput also
    // fails on unsupported configs.
    Bitmap.Config.ARGB_8888 -> 4
    else -> throw IllegalArgumentException("RenderScript Toolkit. Only ARGB_8888 and ALPHA_8 Bitmap are supported.")
}
