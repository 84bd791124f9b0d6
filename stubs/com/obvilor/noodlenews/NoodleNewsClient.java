/* Stand-in for the NoodleNews cross-promotion client and its server, which cannot be had: one creative a session, shown and dismissed at once. */
package com.obvilor.noodlenews;

import android.app.Activity;

import com.obvilor.noodlenews.promotion.Creative;

import java.util.UUID;

public class NoodleNewsClient {
    private static INoodleNewsClientDelegate delegate;
    private static Activity activity;
    private static Creative pendingCreative;
    private static String supportIdentifier;

    public static void setDelegate(INoodleNewsClientDelegate newDelegate) {
        delegate = newDelegate;
    }

    public static void startSession(Activity sessionActivity, String store) {
        activity = sessionActivity;
        pendingCreative = new Creative();
        supportIdentifier = UUID.randomUUID().toString();
    }

    public static boolean hasPendingCreative() {
        return pendingCreative != null;
    }

    public static void showCreative() {
        Creative creative = pendingCreative;
        pendingCreative = null;
        delegate.willShowCreative(creative, true);
        delegate.didDismissCreative(creative, false);
    }

    public static void showMoreGames() {
        delegate.willShowMoreGames();
        delegate.didDismissMoreGames();
    }

    public static String getSupportIdentifier() {
        return supportIdentifier;
    }
}
