/*
 * Three-valued enum: eStarted, eRunning and eSwitchedServer.
 */
package app.poi;

public enum ServerState
{
    eStarted,
    eRunning,
    eSwitchedServer
}
