/*
 * Defines a hook that adds functions, constructors, supertypes and nested class names to a class
 * descriptor from Kotlin's internal reflection descriptors. Its built-in default adds nothing.
 */
package descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

public interface AdditionalMembersProvider {
    public fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor>
    public fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor>
    public fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType>
    public fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<Name>

    /**
     * Each method returns a new empty list. A caller that merges these results with a class's own
     * members therefore gets those members unchanged.
     */
    public object EmptyMembersProvider : AdditionalMembersProvider {
        override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor> = listOf()
        override fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor> = listOf()
        override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType> = listOf()
        override fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<Name> = listOf()
    }
}
