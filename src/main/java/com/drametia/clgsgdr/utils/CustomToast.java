/*
 * Builds custom Toast views from the app_settings_snackbar_view layout, which holds a header and
 * four row containers that are shown or hidden by row-type constants. Each public method fills a
 * CustomSnackbarItemData, picks the rows with setItemsVisibility, and writes the data into the
 * chosen row with setItemData. It then fills the header and badge with setHeaderText and shows a
 * short toast across the bottom of the screen.
 */
package com.drametia.clgsgdr.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.drametia.clgsgdr.R;

public class CustomToast {

    /**
     * Row types; each one picks a container in setItemsVisibility and its own set of view ids in
     * setItemData.
     */
    private static final int TEXT_ICON = 1;
    private static final int ICON_TEXT_ICON = 2;
    private static final int TEXT_TEXT = 3;
    private static final int ICON_TEXT_ANIM_ICON = 4;

    /**
     * Unknown types fall through the switch and change nothing.
     */
    private static void setItemsVisibility(View layout, int itemCaseType, boolean isVisible) {
        switch (itemCaseType) {
            case TEXT_ICON:
                layout.findViewById(R.id.rlTextIcon).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;

            case TEXT_TEXT:
                layout.findViewById(R.id.rlTextText).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;

            case ICON_TEXT_ICON:
                layout.findViewById(R.id.rlIconTextIcon).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;

            case ICON_TEXT_ANIM_ICON:
                layout.findViewById(R.id.rlIconTextAnimIcon).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Only the fields a row type displays are read: TEXT_TEXT reads mainDescription and
     * additionalDescription, and ICON_TEXT_ICON reads both icons and mainDescription.
     */
    private static void setItemData(View layout, int itemCaseType, CustomSnackbarItemData data) {
        switch (itemCaseType) {
            case TEXT_ICON:
                ((TextView)layout.findViewById(R.id.itemDescription_1)).setText(data.mainDescription);
                ((ImageView)layout.findViewById(R.id.itemContentEndIcon)).setImageResource(data.endIcon);
                break;

            case TEXT_TEXT:
                ((TextView)layout.findViewById(R.id.itemDescription_3)).setText(data.mainDescription);
                ((TextView)layout.findViewById(R.id.itemDescription_4)).setText(data.additionalDescription);
                break;

            case ICON_TEXT_ICON:
                ((ImageView)layout.findViewById(R.id.itemContentStartIcon)).setImageResource(data.startIcon);
                ((TextView)layout.findViewById(R.id.itemDescription_2)).setText(data.mainDescription);
                ((ImageView)layout.findViewById(R.id.itemContentEndIcon_2)).setImageResource(data.endIcon);
                break;

            case ICON_TEXT_ANIM_ICON:
                ((ImageView)layout.findViewById(R.id.itemContentStartIcon_2)).setImageResource(data.startIcon);
                ((TextView)layout.findViewById(R.id.itemDescription_5)).setText(data.mainDescription);
                // With no animation name, the animation view keeps whatever the layout declares.
                if (data.endLottieIcon != null && !data.endLottieIcon.isEmpty()) {
                    ((LottieAnimationView)layout.findViewById(R.id.itemContentAnimIcon)).setAnimation(data.endLottieIcon);
                }
                break;
        }
    }

    /**
     * Appending "" turns the badge int into text, so 1 shows "1"; passing the int directly would
     * make setText treat it as a string resource id.
     */
    private static void setHeaderText(View layout, CustomSnackbarItemData data) {
        ((TextView)layout.findViewById(R.id.headerDescription)).setText(data.headerText);
        ((TextView)layout.findViewById(R.id.headerBadge)).setText(data.badgeNumber + "");
    }

    public static void showToast(Context context, boolean isSystemSettingsRequest) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View snackbarView = inflater.inflate(R.layout.app_settings_snackbar_view, null);

        Toast snackbar = new Toast(context.getApplicationContext());
        snackbar.setView(snackbarView);
        snackbar.getView().setPadding(0, 0, 0, 0);

        // Defaults for the non-settings branch: badge 1, the launcher icon with the app name, and
        // a switch-off end icon. The settings branch overwrites some of these fields.
        CustomSnackbarItemData data = new CustomSnackbarItemData(1,
                context.getString(R.string.SUToastHeaderFindeOff),
                R.mipmap.ic_launcher,
                R.drawable.switch_off,
                context.getString(R.string.app_name),
                context.getString(R.string.SUToastNoRestrictions),
                null);

        if (isSystemSettingsRequest) {
            data.headerText = context.getString(R.string.SUToastHeaderSystemSettings);
            data.endIcon = R.drawable.switch_on;

            setItemsVisibility(snackbar.getView(), TEXT_ICON, true);
            setItemsVisibility(snackbar.getView(), ICON_TEXT_ICON, false);
            setItemsVisibility(snackbar.getView(), TEXT_TEXT, true);
            setItemsVisibility(snackbar.getView(), ICON_TEXT_ANIM_ICON, false);

            // One data object feeds both rows, and mainDescription is read when setItemData runs.
            // So the TEXT_ICON row gets SUToastAutostart with switch_on, and the TEXT_TEXT row
            // gets SUToastBatterySaver over SUToastNoRestrictions.
            data.mainDescription = context.getString(R.string.SUToastAutostart);
            setItemData(snackbar.getView(), TEXT_ICON, data);

            data.mainDescription = context.getString(R.string.SUToastBatterySaver);
            setItemData(snackbar.getView(), TEXT_TEXT, data);
        }
        else {
            // The animated-icon row is not set here, so it keeps whatever visibility the layout
            // declares.
            setItemsVisibility(snackbar.getView(), TEXT_ICON, false);
            setItemsVisibility(snackbar.getView(), ICON_TEXT_ICON, true);
            setItemsVisibility(snackbar.getView(), TEXT_TEXT, false);

            setItemData(snackbar.getView(), ICON_TEXT_ICON, data);

        }

        // Called after the branches, so it picks up the header text the settings branch may have
        // replaced.
        setHeaderText(snackbar.getView(), data);

        snackbar.setDuration(Toast.LENGTH_SHORT);
        // FILL_HORIZONTAL stretches the toast to the screen width, and zero offsets keep it at the
        // bottom edge.
        snackbar.setGravity(Gravity.BOTTOM | Gravity.LEFT | Gravity.FILL_HORIZONTAL, 0, 0);
        snackbar.show();
    }

    public static void showUsageAccessToast(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);

        View snackbarView = inflater.inflate(R.layout.app_settings_snackbar_view, null);

        Toast snackbar = new Toast(context.getApplicationContext());
        snackbar.setView(snackbarView);
        snackbar.getView().setPadding(0, 0, 0, 0);

        // The "turn_on.json" name goes to LottieAnimationView.setAnimation, which loads it by
        // asset name.
        CustomSnackbarItemData data = new CustomSnackbarItemData(1,
                context.getString(R.string.SUToastHeaderFindeOn),
                R.mipmap.ic_launcher,
                R.drawable.switch_on,
                context.getString(R.string.app_name),
                context.getString(R.string.SUToastNoRestrictions),
                "turn_on.json");

        // Only the animated-icon row is visible, so its data is the only row filled.
        setItemsVisibility(snackbar.getView(), TEXT_ICON, false);
        setItemsVisibility(snackbar.getView(), ICON_TEXT_ICON, false);
        setItemsVisibility(snackbar.getView(), TEXT_TEXT, false);
        setItemsVisibility(snackbar.getView(), ICON_TEXT_ANIM_ICON, true);

        setItemData(snackbar.getView(), ICON_TEXT_ANIM_ICON, data);

        setHeaderText(snackbar.getView(), data);

        snackbar.setDuration(Toast.LENGTH_SHORT);
        snackbar.setGravity(Gravity.BOTTOM | Gravity.LEFT | Gravity.FILL_HORIZONTAL, 0, 0);
        snackbar.show();
    }
}
