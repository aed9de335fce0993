package de.alratia.osmlocator.base.car;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.car.app.CarAppService;
import androidx.car.app.validation.HostValidator;

import carui.HostInfo;

import de.alratia.pharmacylocator.R;

/**
 * Android Auto car app service.
 */

public class AppMainService extends CarAppService {

    @Override
    public final HostValidator createHostValidator() {
        // Debuggable builds allow all hosts and skip the allowlist.
        if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        }

        Context context = getApplicationContext();

        return new HostValidator.Builder(context).addAllowedHosts(R.array.hosts_allowlist_sample).build();
    } /* a */

    @Override
    public final HostInfo onCreateSession() {
        return new HostInfo();
    } /* e */

} /* AppMainService */
