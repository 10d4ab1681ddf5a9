/*
 * Converts a TagSource into a ConfigTag by copying its name and description.
 */
package com.ixlevia.telmelix.data.config.replace_background.local

import app.obvelio.config.TagSource

fun TagSource.toConfigTag(): ObveLioLocalTag.ConfigTag =
    ObveLioLocalTag.ConfigTag(this.name, this.desc)
