package com.ixlevia.telmelix.utils.config

/** What [configActor] is asked to load. */
sealed class ConfigEvent

/** Load the tags config (TagsConfigLoader): the local copy when the language changed, then the download when due. */
object TagsConfigEvent : ConfigEvent()
