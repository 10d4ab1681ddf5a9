package logging

/**
 * One manager's remote log session. The remote log is no part of this program (VisxLogger writes
 * every line locally), so a session carries nothing.
 */
class LogSession
