/*
 * Callback from BillingManager.setFeatureLevel, sent only when the feature level changes.
 */
package app.billing;

import app.poi.ChangeType;

public interface FeatureLevelListener {
    void onFeatureLevelChanged(ChangeType changeType);
}
