// Stand-in for Play services' SettingsApi: checks that a location provider is on.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {}

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        int code = FusedLocationProviderApi.enabled(client).isEmpty()
                ? LocationSettingsStatusCodes.RESOLUTION_REQUIRED : LocationSettingsStatusCodes.SUCCESS;
        return new PendingResult<>(new LocationSettingsResult(new Status(code)));
    }
}
