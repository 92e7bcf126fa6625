/*
 * On a successful registration reply, records in AppPreferences that the device is registered.
 */
package unnamed;

import com.android.volley.Response;

public final class RegistrationSuccessListener implements Response.Listener {
    final DeviceRegistrar registrar;

    public RegistrationSuccessListener(DeviceRegistrar deviceRegistrar) {
        registrar = deviceRegistrar;
    }

    @Override
    public final void onResponse(Object response) {
        // The response must be an ApiResponse; any other type throws ClassCastException.
        ApiResponse apiResponse = (ApiResponse) response;
        StringBuilder stringBuilder = new StringBuilder("Response: Device Id: ");
        stringBuilder.append(apiResponse.getMessage());
        AppPreferences.getInstance().setDeviceRegistered(true);
    }
}
