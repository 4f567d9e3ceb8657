package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for EasyPermissions' settings dialog (pub.devrel.easypermissions; the registry serves
 * only its androidx build): tells why a permission is needed and offers the app's system settings
 * page, where a permanently denied permission can still be granted.
 */
public class AppSettingsDialog {
    private final Activity host;
    private final String rationale;

    private AppSettingsDialog(Activity host, String rationale) {
        this.host = host;
        this.rationale = rationale;
    }

    public void show() {
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens settings directly, so the host gets no DEFAULT_SETTINGS_REQ_CODE
                        // result as the library gives.
                        host.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", host.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity host;
        private String rationale = "";

        public Builder(Activity host) {
            this.host = host;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(host, rationale);
        }
    }
}
