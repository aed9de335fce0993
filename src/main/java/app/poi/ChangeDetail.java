/*
 * Two-valued enum: eFullChange or eDetailsChange.
 */
package app.poi;

public enum ChangeDetail
{
    eFullChange,
    eDetailsChange
}
