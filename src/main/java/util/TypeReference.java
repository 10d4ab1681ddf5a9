package util;

import com.google.gson.internal.$Gson$Types;

import j$.util.Objects;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds a generic type captured at runtime. The subclass constructor reads it from an anonymous
 * subclass's type argument, and the static factories take it from a given Type.
 */
public class TypeReference<T> {
    private final int cachedHash;
    private final Class<? super T> rawType;
    private final Type type;

    /**
     * Only a subclass can call this. The captured type is the argument that subclass passes to
     * TypeReference.
     */
    protected TypeReference() {
        Type captureSuperclassType = captureSuperclassType();
        this.type = captureSuperclassType;
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(captureSuperclassType);
        // The type never changes after construction, so its hash is computed once and hashCode
        // just returns it.
        this.cachedHash = captureSuperclassType.hashCode();
    }

    private TypeReference(Type type) {
        Objects.requireNonNull(type);
        Type canonical = $Gson$Types.b(type);
        this.type = canonical;
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(canonical);
        this.cachedHash = canonical.hashCode();
    }

    public static <T> TypeReference<T> of(Class<T> clazz) {
        return new TypeReference<>(clazz);
    }

    public static TypeReference<?> fromType(Type type) {
        return new TypeReference<>(type);
    }

    private Type captureSuperclassType() {
        Type genericSuperclass = getClass().getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
            // Only a direct subclass qualifies. A deeper subclass has a different parameterized
            // parent and falls through to the exception below.
            if (parameterizedType.getRawType() == TypeReference.class) {
                return $Gson$Types.b(parameterizedType.getActualTypeArguments()[0]);
            }
        } else if (genericSuperclass == TypeReference.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    public final boolean equals(Object o) {
        return (o instanceof TypeReference) && $Gson$Types.equals(this.type, ((TypeReference) o).type);
    }

    public final int hashCode() {
        return this.cachedHash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
