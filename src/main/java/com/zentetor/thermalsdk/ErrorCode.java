package com.zentetor.thermalsdk;

import java.util.Objects;

/**
 * A generic error code class. Other sub-modules can define their own {@link ErrorCategory} and
 * use it as a factory method to create specific error code.
 */
public final class ErrorCode {

    private int code;
    /**
     * Native category handle, freed only by the ErrorCategory that created it.
     */
    private long nativeCategory;

    private static boolean underUnittest = false;

    /**
     * Create a new error code instance.
     *
     * @param code error code by itself
     * @param category error category
     */
    ErrorCode(int code, long category) {
        this.code = code;
        this.nativeCategory = category;
    }

    /**
     * Gets the error code by itself.
     *
     * @return error code value
     */
    public int getCode() {
        return code;
    }

    /**
     * @return nested error message
     */
    public String getMessage() {
        if (underUnittest) {
            return "under unittest";
        }
        return nativeGetMessage();
    }

    /**
     * helper to check if current object represents error or no
     *
     * @return true if error code not zero
     */
    public boolean isError() {
        // Zero means success in every category.
        return code != 0;
    }

    private native String nativeGetMessage();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErrorCode errorCode = (ErrorCode) o;
        // Both the code and the category handle must match, so the same number from two categories
        // is not equal.
        return Objects.equals(code, errorCode.code) &&
                Objects.equals(nativeCategory, errorCode.nativeCategory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, nativeCategory);
    }

    @Override
    public String toString() {
        // This goes through getMessage, so it makes the native call unless underUnittest is set.
        return "ErrorCode{" +
                "message='" + getMessage() + '\'' +
                ", code=" + getCode() +
                '}';
    }
}
