package cookies

/**
 * The settings of one layer of a poster or video page (text, sticker, fill, background, grid),
 * as the page collects, saves and renders them.
 */
interface LayerCookie
