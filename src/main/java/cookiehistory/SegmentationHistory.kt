package cookiehistory

import com.ixlevia.telmelix.data.cookies.SegmentationTask

/** Whether a mask history holds a segmentation step. */
fun hasSegmentationTask(history: Iterable<*>): Boolean = history.any { it is SegmentationTask }
