/*
 * Declares a final, empty subclass of PixabayBase with no members of its own.
 */
package com.ixlevia.pixabay

class PixabayGalleryBase : PixabayBase()
