package com.nornera.android.core.reporting;

/**
 * How grave a reported SDK error is.
 */
public enum ErrorSeverity
{
    DEFAULT
}
