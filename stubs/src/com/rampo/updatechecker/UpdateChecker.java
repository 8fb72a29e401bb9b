package com.rampo.updatechecker;

import android.app.Activity;
import android.app.AlertDialog;

import com.rampo.updatechecker.notice.Notice;
import com.rampo.updatechecker.store.Store;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the com.rampo.updatechecker library, which no registry here serves; only the members
 * that the app calls. start() asks the store for the newest version of the app's package, off the
 * main thread, and when it is newer than the installed versionName shows a dialog with the notice
 * icon. The store is an app store that can't be had here: its address is the system property
 * com.rampo.updatechecker.store_url, answered with the version as plain text. Unset, or the store
 * unreachable: nothing shows.
 */
public class UpdateChecker {

    public static final String STORE_URL = "com.rampo.updatechecker.store_url";

    private static Activity sActivity;
    private static Store sStore;
    private static Notice sNotice;
    private static int sNoticeIcon;

    public UpdateChecker(Activity activity) {
        sActivity = activity;
    }

    public static void setStore(Store store) {
        sStore = store;
    }

    public static void setNotice(Notice notice) {
        sNotice = notice;
    }

    public static void setNoticeIcon(int noticeIcon) {
        sNoticeIcon = noticeIcon;
    }

    public static void start() {
        String storeUrl = System.getProperty(STORE_URL);
        // The chosen Store is only checked for null and never consulted, and the version comes
        // from the store_url address. The library instead looks the version up in the store that
        // was set.
        if (storeUrl == null || sStore == null || sNotice != Notice.DIALOG) {
            return;
        }
        Activity activity = sActivity;
        int icon = sNoticeIcon;
        new Thread(() -> {
            try {
                String installed = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName;
                URL url = new URL(storeUrl + "?id=" + URLEncoder.encode(activity.getPackageName(), "UTF-8"));
                String newest;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
                    newest = reader.readLine().trim();
                }
                if (isNewer(newest, installed)) {
                    activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                            .setIcon(icon)
                            .setTitle("Update available")
                            .setMessage("Version " + newest + " is in the store; you have " + installed + ".")
                            .setPositiveButton(android.R.string.ok, null)
                            .show());
                }
            } catch (Exception e) {
                // The store can't be reached: no notice.
            }
        }).start();
    }

    static boolean isNewer(String newest, String installed) {
        String[] a = newest.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
