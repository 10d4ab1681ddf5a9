package descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.r0_2

public interface FunctionFilter {
    public fun accept(classDescriptor: d_2, functionDescriptor: r0_2): Boolean

    /**
     * It keeps every function, whatever its class or annotations.
     */
    public object AcceptAllFilter : FunctionFilter {
        override fun accept(classDescriptor: d_2, functionDescriptor: r0_2): Boolean = true
    }

    /**
     * It rejects a function when its annotations' W0 check matches
     * ExtraUserAgents.excludedAnnotation().
     */
    public object NotAnnotatedFilter : FunctionFilter {
        override fun accept(classDescriptor: d_2, functionDescriptor: r0_2): Boolean =
            !functionDescriptor.annotations.W0(ExtraUserAgents.excludedAnnotation())
    }
}
