/*
 * Settings screen that puts a custom view into the action bar and fills the content area with a
 * preference fragment loaded from an XML resource. The fragment binds a checkbox to the in-memory
 * flag G.dv.prefer.soundPrompt. A click on the update item starts the update flow or shows a
 * toast, depending on the camera connection and update state. The activity saves itself in the
 * static mContext, which the fragment's click handler uses, so the activity's onCreate must run
 * before any click.
 */
package com.selnelor.dv.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.UpdateVersionReadyActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.UpdateVersionUtils;

public class PhonePreferActivity extends Activity {
    private static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionbar = getActionBar();

        if(actionbar != null){
            ActionBar.LayoutParams lp= new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                     ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            // Inflated with a null parent, so the root's own layout params are dropped; the
            // LayoutParams passed to setCustomView make it fill the bar.
            View actionView = LayoutInflater.from(this).inflate(R.layout.setting_actionbar, null);
            actionbar.setCustomView(actionView, lp);
            // With DISPLAY_SHOW_CUSTOM as the only option, only the custom view shows and the
            // default title and home elements are hidden.
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
        }

        mContext = this;

        View back = findViewById(R.id.actionback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhonePreferActivity.this.finish();
            }
        });

        // No setContentView is called, so the fragment placed in the window's content container
        // forms the whole screen body.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

    }

    public static class SettingsFragment extends PreferenceFragment {
        private HiListPreference lpPreviewVideo;
        private HiListPreference lpDownloadVideo;
        private CheckBoxPreference cbpSoundPrompt;
        private Preference UpdateVersion;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.photopreferences);

            cbpSoundPrompt = (CheckBoxPreference) findPreference("sound_prompt");
            // The checkbox starts from the current flag, and the listener writes each change back;
            // returning true lets the checkbox keep the new state.
            cbpSoundPrompt.setChecked(G.dv.prefer.soundPrompt);
            cbpSoundPrompt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    G.dv.prefer.soundPrompt = (Boolean) o;
                    return true;
                }
            });

            UpdateVersion = findPreference("update_version");
            UpdateVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The update flow starts only when a camera is connected, an update is flagged
                    // and the version check says one is needed; CurrentCameraNeedUpdate is set
                    // before the launch.
                    if(DV.IsConnectCamera) {
                        if (CameraParmeras.HasUpdateVersion && UpdateVersionUtils.getInstance(mContext).IsNeedUpdateNewVersion()) {
                            CameraParmeras.CurrentCameraNeedUpdate = true;
                            startActivity(new Intent(mContext, UpdateVersionReadyActivity.class));
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.already_last), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.connect_camera_network), Toast.LENGTH_SHORT).show();
                    }
                    // False means the click is not reported as handled, so the preference's
                    // default click handling still runs.
                    return false;
                }
            });

        }
    }
}
