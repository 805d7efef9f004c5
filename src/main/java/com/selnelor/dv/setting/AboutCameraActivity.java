/*
 * Shows the connected camera's firmware details and the app version, and offers a firmware upgrade
 * entry. onCreate binds the layout, looks up the other text views and chooses between a logo image
 * and a text name. onStart rebuilds a FirmwareInfo from G.dv.deviceAttr on each start and fills
 * the text views from it. Tapping the upgrade text asks UpgradeManager for matching firmware files
 * and opens UpgradeFirmwareActivity only if at least one exists.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.updateapp.FirmwareInfo;
import com.selnelor.dv.updateapp.UpgradeFirmwareActivity;
import com.selnelor.dv.updateapp.UpgradeManager;

/**
 * Camera相关系统信息
 */
public class AboutCameraActivity extends Activity {

    @Bind(R.id.logo_icon_camera)
    ImageView logoIconCamera;
    @Bind(R.id.logo_main_camera)
    ImageView logoMainCamera;
    @Bind(R.id.about_camera_name)
    TextView aboutCameraName;
    private TextView textDeviceChip, textDeviceSensor, textDeviceOS, textFirmwareVersion;
    private TextView textBuildDate;
    private TextView textUpgradeFirmware, textHardwareFeature;
    private TextView textAppVersion;
    private FirmwareInfo firmwareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_camera);
        // Fills the three @Bind fields; it must run after setContentView so that the ids can be
        // found.
        ButterKnife.bind(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        // Must run before the listener is attached, because textUpgradeFirmware stays null until
        // findViews sets it.
        findViews();
        textUpgradeFirmware.setOnClickListener(upgradeListener);
        // The icon id is used exactly as returned; only the main logo below has a fallback.
        logoIconCamera.setImageResource(ResultResIDUtils.getInstance().resultID(5, 0));
        int res = ResultResIDUtils.getInstance().resultID(5, 1);
        // -1001 means no logo resource is configured
        if (res != -1001){
            logoMainCamera.setImageResource(res);
        }else {
            logoMainCamera.setVisibility(View.GONE);
            aboutCameraName.setVisibility(View.VISIBLE);
            aboutCameraName.setText("Supremo Conquest");
        }

    }

    @Override
    protected void onStart() {
        // model
        firmwareInfo = FirmwareInfo.getInstanceFromDeviceAttr(G.dv.deviceAttr);
        // view
        setTextViews(firmwareInfo);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findViews() {
        textDeviceChip = (TextView) findViewById(R.id.textDeviceChip);
        textDeviceSensor = (TextView) findViewById(R.id.textDeviceSensor);
        textDeviceOS = (TextView) findViewById(R.id.textDeviceOS);
        textFirmwareVersion = (TextView) findViewById(R.id.textFirmwareVersion);
        textBuildDate = (TextView) findViewById(R.id.textBuildDate);
        textUpgradeFirmware = (TextView) findViewById(R.id.textUpgradeFirmware);
        textHardwareFeature = (TextView) findViewById(R.id.textHardwareFeature);
        textAppVersion = (TextView) findViewById(R.id.textAppVer);
    }

    /**
     * When firmwareInfo is null nothing is updated, including the app version, which does not
     * depend on it.
     */
    private void setTextViews(FirmwareInfo firmwareInfo) {
        if (firmwareInfo != null) {
            textDeviceChip.setText(firmwareInfo.chip);
            textDeviceSensor.setText(firmwareInfo.sensor);
            textDeviceOS.setText(firmwareInfo.OS);
            textHardwareFeature.setText(firmwareInfo.hardwareFeature);
            textFirmwareVersion.setText(firmwareInfo.firmwareVersion);
            textBuildDate.setText(firmwareInfo.buildDate);

            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
                String fullVer = pi.versionName;
                // Shows the part of versionName before the first '-', e.g. "1.4.2-beta" gives
                // "1.4.2"; with no '-', or with '-' as the first character, the view keeps its
                // layout text.
                int minusPos = fullVer.indexOf('-');
                if (minusPos > 0) {
                    String appVer = fullVer.substring(0, minusPos);
                    textAppVersion.setText(appVer);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private final View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // check first
            String[] firmwareFiles = UpgradeManager.getMatchedFirmware(AboutCameraActivity.this, G.dv.deviceAttr);
            // A null result and an empty array are treated alike and only show a toast.
            if (firmwareFiles == null || firmwareFiles.length == 0) {
                ToastManager.displayToast(AboutCameraActivity.this,
                        R.string.no_matched_firmware_found);
            }
            // matched, start upgrade
            else {
                Intent intent = new Intent(AboutCameraActivity.this, UpgradeFirmwareActivity.class);
                startActivity(intent);
            }
        }
    };

}
