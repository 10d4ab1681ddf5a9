/*
 * Prepares text cookies for use by another package. It resolves each cookie's font, bubble and
 * textures to URIs written into the cookie, and grants read permission on most of those URIs to
 * permissionsForPackage. The multi-text variant runs the single-cookie pass over every entry and
 * stores the results back in its list. Cookies are mutated in place and returned.
 */
package com.ixlevia.telmelix.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.TextCookie
import java.io.File

object TextCookiePermissions {
    
    @JvmStatic
    fun grantMultiTextPermissions(context: Context, cookie: MultiTextCookie, permissionsForPackage: String?): MultiTextCookie {
        // Each element is overwritten with the returned cookie, which is the same object after
        // mutation.
        for (i in cookie.textCookieList.indices) {
            cookie.textCookieList[i] = grantTextCookiePermissions(context, cookie.textCookieList[i], permissionsForPackage)
        }
        return cookie
    }
    
    @JvmStatic
    fun grantTextCookiePermissions(context: Context, cookie: TextCookie, permissionsForPackage: String?): TextCookie {
        val originalFontId = cookie.fontId
        // An unknown font id falls back to the default font, and the next line stores that font's
        // id back into the cookie.
        val font = AppCore.getEditorCore().getFontById(originalFontId)
            ?: AppCore.getEditorCore().getDefaultFont()

        cookie.fontId = font.id
        // There are three cases. When the content-URI flag is on and the font has a uri, it is
        // copied with no grant. Otherwise a path becomes a URI (through the file provider for
        // plain paths, parsed when it is already a URI string) and is granted. With neither, only
        // family and style are kept.
        if (FeatureFlags.isContentUriEnabled() && font.uri != null) {
            cookie.fontUri = font.uri
        } else if (font.path != null) {
            val uri = if (!font.isUriPath) {
                // Plain file paths need a FileProvider content URI because another package cannot
                // read the app's files by path.
                PSFileProvider.getUriForFile(context, "com.ixlevia.telmelix.provider", File(font.path))
            } else {
                Uri.parse(font.path)
            }
            context.grantUriPermission(permissionsForPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cookie.fontUri = uri
        } else {
            cookie.defaultFontFamily = font.fontFamily
            cookie.defaultFontStyle = font.fontStyle
        }

        // A bubble id of -1 means no bubble. Otherwise both the bubble and mask URIs are granted
        // and stored, and the replacement text color is copied.
        if (cookie.bubbleId != -1) {
            val bubbleUri = BubbleRepository.getBubbleUri(cookie.bubbleId)
            context.grantUriPermission(permissionsForPackage, bubbleUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cookie.bubbleUri = bubbleUri
            val bubbleMaskUri = BubbleRepository.getBubbleMaskUri(cookie.bubbleId)
            context.grantUriPermission(permissionsForPackage, bubbleMaskUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cookie.bubbleMaskUri = bubbleMaskUri
            cookie.bubbleReplacedColor = BubbleRepository.getBubbleTextColor(cookie.bubbleId)
        }

        val textPathCookie = cookie.textPathCookie
        // The text path URI is granted but not rewritten, because it already lives in the cookie.
        if (textPathCookie != null && textPathCookie.textPathUri != null) {
            context.grantUriPermission(permissionsForPackage, textPathCookie.textPathUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Handle texture
        var textureUri: Uri? = null
        val textureId = cookie.getTextureId()
        // Unresolvable custom textures take the stored URI, else the path, with no grant because
        // textureUri stays null. Unresolvable other ids parse the repository path. Resolvable ids
        // below the user range get a file-provider URI. Any other resolvable id leaves the cookie
        // unchanged.
        if (!TextureRepository.getInstance().isResolvable(textureId)) {
            if (TextureRepository.isCustomId(textureId)) {
                val photoPath = TextureRepository.getInstance().getTexture(textureId).photoPath
                if (!photoPath.uri.isNullOrEmpty()) {
                    cookie.textureUri = Uri.parse(photoPath.uri)
                } else if (!photoPath.path.isNullOrEmpty()) {
                    cookie.textureUri = Uri.parse(photoPath.path)
                }
            } else {
                val texturePath = TextureRepository.getInstance().getTexturePath(textureId)
                if (texturePath != null) {
                    textureUri = Uri.parse(texturePath)
                    cookie.textureUri = textureUri
                }
            }
        } else if (TextureRepository.isBelowUserRange(textureId)) {
            val texturePath = TextureRepository.getInstance().getTexturePath(textureId)
            textureUri = PSFileProvider.getUriForFile(context, "com.ixlevia.telmelix.provider", File(texturePath))
            cookie.textureUri = textureUri
        }

        // Only the two non-custom texture branches set this local, so only they lead to a grant.
        if (textureUri != null) {
            context.grantUriPermission(permissionsForPackage, textureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Handle background texture
        var backgroundTextureUri: Uri? = null
        val backgroundTextureId = cookie.getBackgroundTextureId()
        // For the background, built-in source ids take the resource URI and other built-ins take
        // the parsed path. An id of -1 does nothing, custom ids take the stored or MediaStore URI,
        // and the rest get a file-provider URI for a non-empty path.
        if (TextureRepository.isBuiltIn(backgroundTextureId)) {
            if (TextureRepository.isSourceId(backgroundTextureId)) {
                backgroundTextureUri = Uri.parse(TextureRepository.getInstance().getResourceUri(backgroundTextureId))
                cookie.backgroundUri = backgroundTextureUri
            } else {
                val texturePath = TextureRepository.getInstance().getTexturePath(backgroundTextureId)
                if (texturePath != null) {
                    backgroundTextureUri = Uri.parse(texturePath)
                    cookie.backgroundUri = backgroundTextureUri
                }
            }
        } else if (backgroundTextureId != -1) {
            if (TextureRepository.isCustomId(backgroundTextureId)) {
                var photoPath = TextureRepository.getInstance().getTexture(backgroundTextureId).photoPath
                if (photoPath.uri.isNullOrEmpty()) {
                    // A MediaStore URI found for the path is combined into a new PhotoPath held
                    // only in this local variable.
                    val mediaUri = FileUtils.getMediaStoreUri(context, photoPath.path, false)
                    if (mediaUri != null) {
                        photoPath = PhotoPath.create(photoPath.path, mediaUri.toString())
                    }
                }
                // The local URI variable stays null here, so custom backgrounds get no read grant.
                // With neither a stored nor a MediaStore URI, the cookie's URI is left as it is.
                if (photoPath.uri != null) {
                    cookie.backgroundUri = Uri.parse(photoPath.uri)
                }
            } else {
                val texturePath = TextureRepository.getInstance().getTexturePath(backgroundTextureId)
                // Unlike the built-in branch, an empty path is also skipped here.
                if (!texturePath.isNullOrEmpty()) {
                    backgroundTextureUri = PSFileProvider.getUriForFile(context, "com.ixlevia.telmelix.provider", File(texturePath))
                    cookie.backgroundUri = backgroundTextureUri
                }
            }
        }

        // Handle border texture
        var borderTextureUri: Uri? = null
        val borderTextureId = cookie.getBorderTextureId()
        // The border follows the background rules but writes textureBorderUri.
        if (TextureRepository.isBuiltIn(borderTextureId)) {
            if (TextureRepository.isSourceId(borderTextureId)) {
                borderTextureUri = Uri.parse(TextureRepository.getInstance().getResourceUri(borderTextureId))
                cookie.textureBorderUri = borderTextureUri
            } else {
                val texturePath = TextureRepository.getInstance().getTexturePath(borderTextureId)
                if (texturePath != null) {
                    borderTextureUri = Uri.parse(texturePath)
                    cookie.textureBorderUri = borderTextureUri
                }
            }
        } else if (borderTextureId != -1) {
            if (TextureRepository.isCustomId(borderTextureId)) {
                var photoPath = TextureRepository.getInstance().getTexture(borderTextureId).photoPath
                if (photoPath.uri.isNullOrEmpty()) {
                    val mediaUri = FileUtils.getMediaStoreUri(context, photoPath.path, false)
                    if (mediaUri != null) {
                        photoPath = PhotoPath.create(photoPath.path, mediaUri.toString())
                    }
                }
                // As with backgrounds, custom border URIs are set without a grant.
                if (photoPath.uri != null) {
                    cookie.textureBorderUri = Uri.parse(photoPath.uri)
                }
            } else {
                val texturePath = TextureRepository.getInstance().getTexturePath(borderTextureId)
                if (!texturePath.isNullOrEmpty()) {
                    borderTextureUri = PSFileProvider.getUriForFile(context, "com.ixlevia.telmelix.provider", File(texturePath))
                    cookie.textureBorderUri = borderTextureUri
                }
            }
        }

        // The background and the border uris both get a read grant
        for (grantedTextureUri in listOfNotNull(backgroundTextureUri, borderTextureUri)) {
            context.grantUriPermission(permissionsForPackage, grantedTextureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Returns the same cookie, now mutated.
        return cookie
    }
}
