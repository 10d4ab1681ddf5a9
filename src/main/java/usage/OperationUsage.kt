package usage

import com.google.gson.annotations.SerializedName as KeyAlias

/**
 * Сведения об использовании операции
 *
 * @property operationType тип операции (числовое значение)
 * @property usageCount количество использований операции
 */
public data class OperationUsage(
    @KeyAlias("type")
    public val operationType: Int,
    @KeyAlias("count")
    public val usageCount: Int,
)
