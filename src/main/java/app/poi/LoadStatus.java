/*
 * Four load-result values: eUnknown, eOK, eNoPOIs and eNetworkError.
 */
package app.poi;

public enum LoadStatus
{
    eUnknown,
    eOK,
    eNoPOIs,
    eNetworkError
}
