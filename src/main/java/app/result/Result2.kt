/*
 * Models an outcome as a Success carrying a value, the singleton Loading, or a Failure with an
 * optional Throwable; Success and Failure compare and hash by their one field.
 */
package app.result

/**
 * Declaring T as out lets Loading and Failure, typed Result2<Nothing>, stand wherever a Result2 of
 * any type is expected.
 */
sealed class Result2<out T> {
    class Success<T>(val value: T) : Result2<T>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Success(value=$value)"
        }
    }
    object Loading : Result2<Nothing>()

    class Failure(val error: Throwable? = null) : Result2<Nothing>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false

            if (error != other.error) return false

            return true
        }

        override fun hashCode(): Int {
            return error?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Error(error=$error)"
        }
    }
}
