/*
 * Declares an empty open base class that PixabayGalleryBase extends.
 */
package com.ixlevia.pixabay

open class PixabayBase
