/*
 * Builds the settings screen from setting_preference and attaches behavior to single entries. The
 * theme entry opens a color chooser, the language list is filled from ThemeSettings and restarts
 * SettingActivity when changed, the folder entry opens a folder chooser, and the help entry opens
 * an external translation page. Summaries for the output folder and the encode mode are filled in
 * onCreate. They are refreshed on every shared preference change while the fragment is resumed,
 * through the listener registered in onResume and removed in onPause.
 */
package com.jalrito.videocutter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.ThemeSettings;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.view.FolderChooserDialog;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	private Preference themePreference;
	private ListPreference languagePreference;
	private ThemeSettings themeSettings;
	private Preference folderPreference;
	private Preference helpPreference;
	private MaterialListPreference encodePreference;
	private AppPreferences preferences;
	public SettingsFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// ThemeSettings must be ready before updateLanguageEntries and the theme click handler use
		// it.
		themeSettings = ThemeSettings.getInstance(getActivity());
		// Preferences are inflated before any findPreference lookup below, which would otherwise
		// find nothing.
		addPreferencesFromResource(R.xml.setting_preference);
		preferences = new AppPreferences(getActivity());
		themePreference = getPreferenceScreen().findPreference("theme");
		themePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Activity activity = getActivity();
				// The color chooser opens only when the host is SettingActivity, with the current
				// theme color preselected and only the preset colors offered. Returning false
				// leaves the default click handling in place.
				if (activity instanceof SettingActivity) {
					com.afollestad.materialdialogs.color.ColorChooserDialog.Builder builder = new com.afollestad.materialdialogs.color.ColorChooserDialog.Builder(
							(SettingActivity) activity, R.string.theme);
					builder.preselect(themeSettings.getThemeColor())
							.customColors(ThemeSettings.getThemeColors(), (int[][]) null)
							.allowUserColorInput(false)
							.allowUserColorInputAlpha(false)
							.dynamicButtonColor(true)
							.show((SettingActivity) activity);
				}
				return false;
			}
		});
		languagePreference = (ListPreference) getPreferenceScreen().findPreference("language_setting");
		updateLanguageEntries();
		languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Configuration config = getResources().getConfiguration();
				// newValue is one of the index strings from updateLanguageEntries, so "2" selects
				// getLocales()[2] and stores its string form.
				int language = Integer.parseInt((String) newValue);
				preferences.setLanguage(themeSettings.getLocales()[language].toString());
				getActivity().getBaseContext().getResources().updateConfiguration(config, null);
				Intent refresh = new Intent();
				refresh.setClass(getActivity(), SettingActivity.class);
				// These flags clear the existing task and start SettingActivity afresh, with
				// INTENT_CLEAR_ACTIVITY passed as true.
				refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				refresh.putExtra("INTENT_CLEAR_ACTIVITY", true);
				getActivity().startActivity(refresh);
				// Returning true lets the list preference save the chosen index.
				return true;
			}
		});
		helpPreference = getPreferenceManager().findPreference("help_translate");
		helpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the translation project page in whatever app handles view intents.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://translations.example/collaboration/project/PROJECT_ID"));
				startActivity(i);
				return true;
			}
		});
		folderPreference = getPreferenceManager().findPreference("folder_app");
		folderPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The cast requires the host to be SettingActivity. The chooser starts at the
				// stored folder and lists hidden folders too.
				new FolderChooserDialog.Builder((SettingActivity) getActivity())
						.setShowHidden(true)
						.setPositiveText(R.string.choose).setNegativeText(android.R.string.cancel)
						.setInitialPath(preferences.getFolderApp())
						.showIn();
				return false;
			}
		});
		encodePreference = (MaterialListPreference) getPreferenceManager().findPreference("encode_mode");
		// Summaries are set once here; later changes are picked up by onSharedPreferenceChanged
		// while the fragment is resumed.
		updateSummaries();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo("com.jalrito.reverservideo", "onResume");
		// Registered here and removed in onPause, so summary updates happen only while the screen
		// is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.logInfo("com.jalrito.reverservideo", "onPause");
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Entry values are the list indices as strings: five language names give the values 0 to 4.
	 */
	private void updateLanguageEntries() {
		CharSequence[] charSequenceList = themeSettings.getLanguageNames(getActivity());
		CharSequence[] entryValues = new CharSequence[charSequenceList.length];
		for (int i = 0; i < charSequenceList.length; i++) {
			entryValues[i] = String.valueOf(i);
		}
		languagePreference.setEntries(charSequenceList);
		languagePreference.setEntryValues(entryValues);

		// A missing value defaults to the first language. A stored index past the end, such as 7
		// with five names, is lowered to 4.
		if (languagePreference.getValue() == null) {
			languagePreference.setValue("0");
		}

		// Don't set index values greater than the max
		if (Integer.parseInt(languagePreference.getValue()) >= charSequenceList.length) {
			languagePreference.setValue(String.valueOf(charSequenceList.length - 1));
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any changed key refreshes both summaries, not only the matching one.
		updateSummaries();
	}

	private void updateSummaries() {
		folderPreference.setSummary(preferences.getFolderApp());
		// Shows the label of the selected encode mode rather than its stored value.
		encodePreference.setSummary(encodePreference.getEntry());
	}
}
