package app.core;

/**
 * A single unit of work. Its result is returned untyped as Object.
 */
public interface Task {
    Object execute();
}
