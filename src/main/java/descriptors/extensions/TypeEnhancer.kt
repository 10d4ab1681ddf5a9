package descriptors.extensions

import kotlin.reflect.jvm.internal.impl.name.b_2
import kotlin.reflect.jvm.internal.impl.types.j0_2

public interface TypeEnhancer {
    public fun enhance(classId: b_2, computedType: j0_2): j0_2

    public object NoOpTypeEnhancer : TypeEnhancer {
        /**
         * It returns the computed type unchanged and ignores classId.
         */
        override fun enhance(classId: b_2, computedType: j0_2): j0_2 = computedType
    }
}
