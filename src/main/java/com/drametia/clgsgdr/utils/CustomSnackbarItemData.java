/*
 * Plain mutable holder for the content of one toast row; CustomToast fills it, and its setItemData
 * and setHeaderText read it.
 */
package com.drametia.clgsgdr.utils;

public class CustomSnackbarItemData {

    public int badgeNumber;
    public String headerText;
    /**
     * startIcon and endIcon are drawable or mipmap resource ids that are passed to
     * setImageResource.
     */
    public int startIcon;
    public int endIcon;
    public String mainDescription;
    public String additionalDescription;
    /**
     * Lottie asset name; null or empty leaves the animation view untouched.
     */
    public String endLottieIcon;

    public CustomSnackbarItemData(int badgeNumber, String headerText, int startIcon, int endIcon, String mainDescription, String additionalDescription, String endLottieIcon) {
        this.badgeNumber = badgeNumber;
        this.headerText = headerText;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.mainDescription = mainDescription;
        this.additionalDescription = additionalDescription;
        this.endLottieIcon = endLottieIcon;
    }
}
