package descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.r0_2
import kotlin.reflect.jvm.internal.impl.name.f_2
import kotlin.reflect.jvm.internal.impl.types.d0_2

/**
 * Supplies extra functions, constructors, supertypes and nested class names for a class
 * descriptor.
 */
public interface AdditionalMembersProvider {
    public fun getFunctions(name: f_2, classDescriptor: d_2): Collection<r0_2>
    public fun getConstructors(classDescriptor: d_2): Collection<c_2>
    public fun getSupertypes(classDescriptor: d_2): Collection<d0_2>
    public fun getNestedClassNames(classDescriptor: d_2): Collection<f_2>

    /**
     * This default adds nothing. Every query returns an empty list, never null, so callers can
     * merge results directly.
     */
    public object EmptyMembersProvider : AdditionalMembersProvider {
        override fun getFunctions(name: f_2, classDescriptor: d_2): Collection<r0_2> = listOf()
        override fun getConstructors(classDescriptor: d_2): Collection<c_2> = listOf()
        override fun getSupertypes(classDescriptor: d_2): Collection<d0_2> = listOf()
        override fun getNestedClassNames(classDescriptor: d_2): Collection<f_2> = listOf()
    }
}
