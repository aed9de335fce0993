/*
 * Decides which car hosts may bind to this car app service and opens each session with a new
 * HostInfo. Debuggable builds accept any host. Other builds accept only the pairs listed in the
 * hosts_allowlist_sample string array resource.
 */
package de.alratia.osmlocator.base.car;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.car.app.CarAppService;

import carui.HostInfo;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import androidx.car.app.validation.HostValidator;

/**
 * Android Auto car app service.
 */

public class AppMainService extends CarAppService {

    @Override
    public final HostValidator createHostValidator() {
        if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        }

        Context context = getApplicationContext();

        Map<String, List<String>> allowListMap = new HashMap<>();
        String[] hosts = context.getResources().getStringArray(R.array.hosts_allowlist_sample);
        if (hosts == null) {
            throw new IllegalArgumentException("Invalid allowlist res id: 2130903043");
        }
        for (String host : hosts) {
            // Each entry holds exactly two comma-separated values.
            String[] parts = host.split(",", -1);
            if (parts.length != 2) {
                throw new IllegalArgumentException(
                        "Invalid allowed host entry: '" + host + "'");
            }

            // Both fields are lower-cased with the US locale and stripped of spaces. The entry "A
            // b,C d" yields "ab" as the first field and "cd" as the second. The second field
            // becomes the map key and the first argument of addAllowedHost.
            String flavor = parts[1].toLowerCase(Locale.US).replace(" ", "");
            String packageName = parts[0].toLowerCase(Locale.US).replace(" ", "");
            Objects.requireNonNull(flavor);
            Objects.requireNonNull(packageName);
            // Entries that share a second field are grouped under one key, and duplicate first
            // fields are kept.
            List<String> packageNames = allowListMap.get(flavor);
            if (packageNames == null) {
                packageNames = new ArrayList<String>();
                allowListMap.put(flavor, packageNames);
            }
            packageNames.add(packageName);
        }

        HostValidator.Builder validator = new HostValidator.Builder(context);
        // Each grouped pair is passed to the builder once, with the key first and the listed value
        // second; the map's iteration order is not fixed.
        for (Map.Entry<String, List<String>> entry : allowListMap.entrySet()) {
            for (String name : entry.getValue()) {
                validator.addAllowedHost(entry.getKey(), name);
            }
        }
        return validator.build();
    } /* a */

    @Override
    public final HostInfo onCreateSession() {
        // Every session gets a new HostInfo.
        return new HostInfo();
    } /* e */

} /* AppMainService */
