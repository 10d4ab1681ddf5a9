package com.ixlevia.ai.changefacial.data

/**
 * The facial-expression service's answer: the edited portrait as base64 in data.image.
 */
data class FacialExpressionResult(val data: Data) {
    data class Data(val image: String)
}
