package app.billing

import com.ixlevia.telmelix.visual.MainActivity

/**
 * Обертка, удерживающая строгую ссылку на Activity
 */
abstract class ActivityHolder(@Suppress("unused") private val activity: MainActivity)
