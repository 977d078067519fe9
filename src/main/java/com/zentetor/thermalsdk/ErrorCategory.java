package com.zentetor.thermalsdk;

/**
 * A place holder for an error category. It's mostly there to wrap a native error category.
 */
public abstract class ErrorCategory {
    /**
     * Native handle owned by this object. 0 means there is none, and finalize then skips the
     * native delete.
     */
    private long nativeCategory;

    /**
     * When set, no native category is created, so error codes from this category carry category 0.
     */
    private static boolean underUnittest;

    /**
     * Creates a new category.
     */
    protected ErrorCategory() {
        if (underUnittest) {
            nativeCategory = 0L;
        } else {
            nativeCategory = createNativeCategory();
        }
    }

    /**
     * A factory method that creates {@link ErrorCode} that attached to current category and
     * having the given error code.
     *
     * @param code an error code to set
     * @return new {@link ErrorCode} with category and code set.
     */
    protected ErrorCode createErrorCode(int code) {
        return new ErrorCode(code, nativeCategory);
    }

    /**
     * Gets message that corresponds to the underline error code in the current category.
     *
     * @param errorCode an error code to get the message of
     * @return a message as a text
     */
    protected abstract String getMessage(int errorCode);

    @Override
    protected void finalize() {
        if (nativeCategory != 0L) {
            deleteNativeCategory(nativeCategory);
            // Zeroing the handle keeps a repeated finalize from deleting it twice.
            nativeCategory = 0L;
        }
    }

    private native long createNativeCategory();

    private static native void deleteNativeCategory(long nativeCategory);

}
