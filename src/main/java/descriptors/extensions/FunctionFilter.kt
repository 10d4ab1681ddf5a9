/*
 * Defines a predicate that decides whether a class's function descriptor is kept. One built-in
 * filter accepts every function; the other rejects functions marked platform-dependent.
 */
package descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilterKt

public interface FunctionFilter {
    public fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean

    public object AcceptAllFilter : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean = true
    }

    /**
     * It rejects a function annotated with the platform-dependent annotation.
     */
    public object NotAnnotatedFilter : FunctionFilter {
        /**
         * Checks only the function's own annotations against the platform-dependent annotation's
         * qualified name. The class descriptor plays no part in the result.
         */
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean =
            !functionDescriptor.annotations.hasAnnotation(PlatformDependentDeclarationFilterKt.getPLATFORM_DEPENDENT_ANNOTATION_FQ_NAME())
    }
}
