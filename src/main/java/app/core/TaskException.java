package app.core;

/**
 * An unchecked wrapper that keeps the original failure as its cause.
 */
public final class TaskException extends RuntimeException {
    public TaskException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
