/*
 * Entry activity with no layout of its own. It reads a package name from its intent and shows the
 * main confirmation dialog. It opens the progress dialog on OK and finishes on Cancel or Close.
 */
package com.drametia.clgsgdr.uninstallAppState;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.drametia.clgsgdr.utils.LocaleHelper;

public class UninstallAppStateActivity extends AppCompatActivity implements UninstallAppMainDialogFragment.UninstallAppMainDialogListener, UninstallAppProgressDialogFragment.UninstallAppProgressDialogListener {

    public static final String EXTRA_UNINSTALL_PACKAGE_NAME = "extra_uninstall_package_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.onAttach(UninstallAppStateActivity.this);
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            return;
        }

        // A missing intent or an empty extra returns without showing a dialog and without calling
        // finish, so the activity stays open with no dialog.
        String packageName = getIntent().getStringExtra(EXTRA_UNINSTALL_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        showUninstallAppMainDialog(packageName);
    }

    private void showUninstallAppMainDialog(String packageName) {
        DialogFragment dialog = UninstallAppMainDialogFragment.newInstance(packageName);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "UninstallAppMainDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The main dialog dismisses itself after this returns, so the progress dialog takes its
        // place on screen.
        DialogFragment progressDialog = new UninstallAppProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "UninstallAppProgressDialogFragment");

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        finish();
    }

    @Override
    public void onCloseButtonClick(DialogFragment dialog) {
        finish();
    }

    /**
     * With back ignored and both dialogs non-cancellable, the activity is closed through the
     * Cancel or Close buttons.
     */
    @Override
    public void onBackPressed() {
        // Back presses are ignored
    }

}
