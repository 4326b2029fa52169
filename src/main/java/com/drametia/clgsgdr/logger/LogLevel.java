/*
 * Severities for Logger.writeLog; ERROR and UNCAUGHT also reach Crashlytics.
 */
package com.drametia.clgsgdr.logger;

public enum LogLevel {

    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    UNCAUGHT
}
