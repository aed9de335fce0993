/*
 * Two-valued enum: eGenericChange or eChangeAfterPurchase.
 */
package app.poi;

public enum ChangeType
{
    eGenericChange,
    eChangeAfterPurchase
}
