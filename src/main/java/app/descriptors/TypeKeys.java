/*
 * Keeps one shared instance, typed to ValidDeclaration, and returns that same instance from every
 * getTypeKey call.
 */
package app.descriptors;

public final class TypeKeys {
    /**
     * The empty anonymous subclass records ValidDeclaration as a generic supertype argument.
     */
    private static final kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor.UserDataKey<ValidDeclaration> typeKey =

            new kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor.UserDataKey<ValidDeclaration>() { };

    public static final kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor.UserDataKey<ValidDeclaration> getTypeKey() {
        return typeKey;
    }
}
