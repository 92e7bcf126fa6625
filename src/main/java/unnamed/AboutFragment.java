/*
 * Shows the app version and contact details, and hands the banner AdView to
 * AdHelper.loadAdIfNotPro. Tapping the phone number places a direct call once CALL_PHONE is
 * granted. If it is not granted, the permission is requested with code 1, and the result callback
 * either places the call or shows a denial toast. Tapping the email opens a message through
 * IntentUtils.sendEmail. Views are looked up in onCreateView and wired up in onViewCreated.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * About screen showing contact details and the app version.
 */

public final class AboutFragment extends BaseFragment implements View.OnClickListener {
  private TextView abtEmail;
  private TextView abtPhn;
  private TextView verCode;

  /**
   * ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission. Both
   * callers reach this method only on a granted path.
   */
  private void callPhone() {
    String number = "tel:+00 0000000000";
    startActivity(new Intent("android.intent.action.CALL", Uri.parse(number)));
  }

  @Override public final void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.abtPhn:
        // Collects the permissions still missing. If the list stays empty, the call is placed at
        // once.
        List permissions = new ArrayList();

        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
          permissions.add("android.permission.CALL_PHONE");

          shouldShowRequestPermissionRationale("android.permission.CALL_PHONE");
        }

        if (permissions.size() > 0) {
          // Request code 1 is the value onRequestPermissionsResult checks for before handling the
          // result.
          requestPermissions((String[]) permissions.toArray(new String[permissions.size()]), 1);
        } else {
          callPhone();
        }

        return;

      case R.id.abtEmail:
        IntentUtils.sendEmail(getActivity(), "info@company.example", "", "");
        break;
      default:
        break;
    }

  }

  @Override public final void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.drawer_about_us);
  }

  @Override @Nullable public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_about_us, container, false);
    abtPhn = (TextView) view.findViewById(R.id.abtPhn);
    abtEmail = (TextView) view.findViewById(R.id.abtEmail);
    verCode = (TextView) view.findViewById(R.id.verCode);

    AdView adView = (AdView) view.findViewById(R.id.adView);
    AdHelper adHelper = new AdHelper(getActivity());
    adHelper.loadAdIfNotPro(adView);
    return view;
  }

  @Override public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode != 1) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else {
      // CALL_PHONE is seeded as denied, and then each returned permission overwrites its entry
      // with the real result. For example, permissions [CALL_PHONE] with results [-1], or a
      // dismissed dialog's empty arrays, make the lookup below return -1, which shows the toast.
      Map perms = new HashMap();
      perms.put("android.permission.CALL_PHONE", PackageManager.PERMISSION_DENIED);

      for (int i = 0; i < permissions.length; ++i) {
        String permKey = permissions[i];
        perms.put(permKey, grantResults[i]);
      }

      if (((Integer) perms.get("android.permission.CALL_PHONE")).intValue() == PackageManager.PERMISSION_GRANTED) {
        callPhone();
      } else {
        Toast.makeText(getActivity(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
      }
    }

  }

  /**
   * Runs on every resume, so immersive mode is applied again whenever this screen returns to the
   * foreground.
   */
  @Override public final void onResume() {
    super.onResume();
    ImmersiveUi.enterImmersiveMode(getActivity());
  }

  @Override public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The version string is added directly after the version label, with no separator.
    String version = (new AppInfo(getActivity())).getAppVersion();
    String ver = getString(R.string.version);
    verCode.setText(ver + version);
    abtEmail.setText("info@company.example");
    abtPhn.setText("+00 0000000000");
    // Both views share this fragment as their click listener, and onClick tells them apart by view
    // id.
    abtEmail.setOnClickListener(this);
    abtPhn.setOnClickListener(this);
  }
}
