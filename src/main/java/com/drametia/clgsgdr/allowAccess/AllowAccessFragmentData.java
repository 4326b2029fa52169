/*
 * Immutable holder for the six values an allow-access screen is configured with. They follow the
 * same order as AllowAccessFragment's argument keys: back title, header icon, header comment,
 * title panel flag, panel message and action button title.
 */
package com.drametia.clgsgdr.allowAccess;

public class AllowAccessFragmentData {
    public final String backMessageTitle;
    /**
     * Drawable resource ID. AllowAccessFragment rejects values of 0 or below.
     */
    public final int headerIcon;
    public final String headerCommentMessage;
    public final boolean isPresentPanel;
    public final String panelMessage;
    public final String actionButtonTitle;

    public AllowAccessFragmentData(String backMessageTitle,
                                   int headerIcon,
                                   String headerCommentMessage,
                                   boolean isPresentPanel,
                                   String panelMessage,
                                   String actionButtonTitle) {
        this.backMessageTitle = backMessageTitle;
        this.headerIcon = headerIcon;
        this.headerCommentMessage = headerCommentMessage;
        this.isPresentPanel = isPresentPanel;
        this.panelMessage = panelMessage;
        this.actionButtonTitle = actionButtonTitle;
    }
}
