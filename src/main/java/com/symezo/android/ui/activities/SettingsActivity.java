/*
 * Shows one preference screen chosen by an XML resource id and a title from the intent, defaulting
 * to the main settings screen. The activity places a PreferenceFragment through the platform
 * fragment manager. The fragment loads the XML against the app's named preferences file, binds
 * screen-specific content through SettingsManager on create and on resume, and records whether any
 * preference changed. When the fragment is destroyed after a change by an authenticated account,
 * the settings sync time is stamped. Returning from any started activity rebuilds the fragment,
 * and a granted permission request 7 sends logs.
 */
package com.symezo.android.ui.activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.managers.SettingsManager;

import org.joda.time.DateTime;

public class SettingsActivity extends BaseActivity {

    /**
     * Entry point for sub-screens: both extras are read by initBundle and passed on as fragment
     * arguments.
     */
    public static void startActivity(Context context, int titleResId, int xmlResId) {
        Intent activity = new Intent(context, SettingsActivity.class);
        activity.putExtra(SettingsFragment.TITLE_EXTRA, context.getString(titleResId));
        activity.putExtra(SettingsFragment.XML_ID_EXTRA, xmlResId);
        context.startActivity(activity);
    }

    public Toolbar toolbarView;

    private int mXmlId;
    private String mTitle;

    @Override
    public void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        ButterKnife.inject(this);
        setSupportActionBar(toolbarView);

        SettingsFragment fragment = initBundle();

        replaceFragment(fragment, false);

        updateToolbar();
    }

    private void updateToolbar() {

    }

    private SettingsFragment initBundle() {
        // Defaults apply only when the intent has no extras at all; if extras exist but lack a
        // key, getInt yields 0 and getString null in their place.
        mXmlId = R.xml.settings_preferences;
        mTitle = getString(R.string.title_settings);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mXmlId = extras.getInt(SettingsFragment.XML_ID_EXTRA);
            mTitle = extras.getString(SettingsFragment.TITLE_EXTRA);

            return SettingsFragment.newInstance(mTitle, mXmlId);
        }

        return SettingsFragment.newInstance(mTitle, mXmlId);
    }

    /**
     * Uses the platform FragmentManager rather than the support one because PreferenceFragment is
     * a platform fragment; the back stack entry is named by the fragment's toString.
     */
    public void replaceFragment(SettingsFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);

        if (addToBackStack) {
            transaction.addToBackStack(fragment.toString());
        }

        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its codes, swaps in a fresh fragment for the same screen and stacks
        // the old one, so the preferences are loaded and bound again.
        replaceFragment(SettingsFragment.newInstance(mTitle, mXmlId), true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            // Up in the toolbar behaves like Back, popping a stacked fragment first if one exists.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 7 sends logs only when PermissionsManager.verifyPermissions accepts the
        // grant results.
        if (requestCode == 7) {
            if (PermissionsManager.verifyPermissions(grantResults)) {
                SettingsManager.sendLogs(this);
            }
        }
    }

    @Override
    protected void notifyFragmentOnProfileListsChanged() {
        super.notifyFragmentOnProfileListsChanged();
        updateToolbar();
    }

    /**
     * Preference fragment for one XML screen; it takes its screen id and title from its arguments,
     * so a recreated fragment rebuilds the same screen.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        public static final String TITLE_EXTRA = "SettingsFragment.TITLE_EXTRA";
        public static final String XML_ID_EXTRA = "SettingsFragment.XML_ID_EXTRA";

        public static SettingsFragment newInstance(String title, int xmlId) {
            Bundle bundle = new Bundle();
            bundle.putString(SettingsFragment.TITLE_EXTRA, title);
            bundle.putInt(SettingsFragment.XML_ID_EXTRA, xmlId);

            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        private int xmlId;
        String title;
        /**
         * Set by any preference change while this fragment is alive, and read in onDestroy to
         * decide whether to stamp the sync time.
         */
        private boolean mWasEdited;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setHasOptionsMenu(true);

            xmlId = R.xml.settings_preferences;
            title = getString(R.string.title_settings);

            Bundle extras = getArguments();
            if (extras != null) {
                xmlId = extras.getInt(SettingsFragment.XML_ID_EXTRA);
                title = extras.getString(SettingsFragment.TITLE_EXTRA);

                // Assumes the host is a BaseActivity; the action bar title is set here so it
                // follows the screen being shown.
                BaseActivity activity = (BaseActivity) getActivity();
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(title);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }

            // The name and mode must be set before getSharedPreferences and
            // addPreferencesFromResource, so preferences read and write the app's named file
            // rather than the default one; MODE_MULTI_PROCESS makes the file be reloaded when
            // another process changes it.
            getPreferenceManager().setSharedPreferencesName(AppManager.getPreferenceManager().getPreferencesName());
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            addPreferencesFromResource(xmlId);

            bindPreferences(xmlId);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Only the permissions screen gets a non-selectable footer, added without a divider
            // above it.
            if (xmlId == R.xml.settings_permissions) {
                View listView = view.findViewById(android.R.id.list);
                if (listView != null && listView instanceof ListView) {
                    ((ListView)listView).setFooterDividersEnabled(false);
                    ((ListView)listView).addFooterView(LayoutInflater.from(listView.getContext()).inflate(R.layout.layout_view_settings_permissions_footer, ((ListView)listView), false), null, false);
                }

            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Bound again on every resume, in addition to onCreate, so the shown state is
            // refreshed whenever the screen comes back.
            bindPreferences(xmlId);
        }

        private void bindPreferences(int xmlId) {
            // Screens with no case here show their XML as is, with no extra binding.
            switch (xmlId) {
                case R.xml.settings_inbox:
                    SettingsManager.initInboxScreen(getPreferenceScreen(), getPreferenceManager().getSharedPreferences(), getActivity());
                    break;
                case R.xml.settings_reminders:
                    SettingsManager.initRemindersScreen(getPreferenceScreen(), getPreferenceManager().getSharedPreferences());
                    break;
                case R.xml.settings_permissions:
                    SettingsManager.initPermissionsScreen(getPreferenceScreen());
                    break;
                case R.xml.settings_preferences:
                    SettingsManager.bindProfile(getPreferenceScreen());
                    SettingsManager.initCategoriesPreferenceScreen(getPreferenceScreen(), getActivity());
                    break;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stamps the sync time with the current millis only if something changed and the
            // account is authenticated.
            if (mWasEdited && AppManager.getInstance().getAccount().isAuthenticated()) {
                AppManager.getPreferenceManager().setSettingsLastSyncTime(DateTime.now().getMillis());
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            mWasEdited = true;
        }
    }

}
