package logging;

/** Stand-in for the push SDK's log level, least to most verbose. */
public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
