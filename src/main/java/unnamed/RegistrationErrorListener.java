/*
 * On any Volley error from the registration request, records in AppPreferences that the device is
 * not registered, so the flag reflects only the latest attempt.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class RegistrationErrorListener implements Response.ErrorListener {
    final DeviceRegistrar registrar;

    public RegistrationErrorListener(DeviceRegistrar deviceRegistrar) {
        registrar = deviceRegistrar;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        AppPreferences.getInstance().setDeviceRegistered(false);
    }
}
