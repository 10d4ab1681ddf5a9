/*
 * Defines a hook that may replace the type computed for a class id. The built-in default returns
 * the computed type unchanged.
 */
package descriptors.extensions

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.SimpleType

public interface TypeEnhancer {
    public fun enhance(classId: ClassId, computedType: SimpleType): SimpleType

    public object NoOpTypeEnhancer : TypeEnhancer {
        override fun enhance(classId: ClassId, computedType: SimpleType): SimpleType = computedType
    }
}
