package listeners

/**
 * The text options panel in its role of the text's style listener; a text component keeps the one
 * it is given through setGradient.
 */
interface TextStyleListener
