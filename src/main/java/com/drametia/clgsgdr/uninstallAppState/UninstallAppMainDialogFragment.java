/*
 * Shows the confirmation dialog for one package. newInstance stores the name in the fragment
 * arguments, and onCreateDialog cuts it down to its capitalized last dot-separated segment, colors
 * it and inserts it into the message. OK and Cancel report to the host activity through
 * UninstallAppMainDialogListener, which onAttach takes from the context and onDetach clears.
 */
package com.drametia.clgsgdr.uninstallAppState;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drametia.clgsgdr.R;

public class UninstallAppMainDialogFragment extends DialogFragment {

    public interface UninstallAppMainDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private static final String PACKAGE_NAME = "package_name";

    // Use this instance of the interface to deliver action events
    private UninstallAppMainDialogListener listener;


    /**
     * The framework keeps and restores arguments when it recreates the fragment, which constructor
     * parameters would not survive.
     */
    public static UninstallAppMainDialogFragment newInstance(String packageName) {
        UninstallAppMainDialogFragment dialog = new UninstallAppMainDialogFragment();
        Bundle args = new Bundle();
        args.putString(PACKAGE_NAME, packageName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.uninstall_dialog_main_fragment, null);
        builder
                .setView(view);

        if (getArguments() != null) {
            // The fallback applies only when the key is missing or null, and the default text then
            // goes through the same shortening below.
            String packageName = getArguments().getString(PACKAGE_NAME, getString(R.string.unknownAppName));
            int iPos = packageName.lastIndexOf(".");
            // Keeps the text after the last dot, or the whole string when there is no dot:
            // "com.example.notes" has its last dot at index 11, which leaves "notes".
            packageName = packageName.substring(iPos == -1 ? 0 : iPos + 1);
            // Upper-cases the first character, so "notes" becomes "Notes". The segment must be
            // non-empty, because substring(0, 1) needs one character.
            packageName = packageName.substring(0, 1).toUpperCase() + packageName.substring(1);

            // The color int is ARGB, and "%x" prints it as hex, so dropping two digits removes the
            // alpha byte: 0xFF336699 gives "ff336699" and then "336699". This assumes eight hex
            // digits, that is, an alpha of at least 0x10.
            String colorHex = String.format("%x", getResources().getColor(R.color.lightTextColor12)).substring(2);
            String coloredPackageName = "<font color=\"#" + colorHex + "\">" + packageName + "</font>";

            ((TextView) view.findViewById(R.id.tvMessage)).setText(Html.fromHtml(getString(R.string.uninstallMainDialogText, coloredPackageName)), TextView.BufferType.SPANNABLE);
        }

        ((Button) view.findViewById(R.id.btnOk)).setText(R.string.oopsJunkCleanerButtonOk);
        // Nothing happens while no listener is attached; otherwise the host is told first and the
        // dialog is then dismissed.
        view.findViewById(R.id.btnOk).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDialogPositiveClick(UninstallAppMainDialogFragment.this);
                dismiss();
            }
        });


        ((Button) view.findViewById(R.id.btnCancel)).setText(R.string.dialogCancelButton);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDialogNegativeClick(UninstallAppMainDialogFragment.this);
                dismiss();
            }
        });

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // A transparent window lets the inflated layout's own background set the visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            listener = (UninstallAppMainDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement UninstallAppMainDialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference stops the fragment from holding the activity after detach, and
        // the button handlers do nothing until the next attach.
        listener = null;
        super.onDetach();
    }

}
