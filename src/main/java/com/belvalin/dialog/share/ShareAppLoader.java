/*
 * Background thread that finds the installed activities able to receive a plain-text ACTION_SEND
 * and delivers them to a SystemShareDialog. It holds the dialog weakly, so a dialog that is
 * collected during the query is not kept alive and receives nothing. Results go into one list
 * shared across the process, with four recognized share activities first and the rest after them
 * in the order the package manager returned. The list is then handed to the dialog's postTargets,
 * which moves the work to the main thread.
 */
package com.belvalin.dialog.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ShareAppLoader extends Thread {
    /**
     * Static, so one list is shared by every dialog in the process. It is cleared and rebuilt on
     * each run, while the main thread may be reading it.
     */
    static final List<ShareTarget> cachedTargets = new CopyOnWriteArrayList<>();
    final WeakReference<SystemShareDialog> dialogRef;

    public ShareAppLoader(SystemShareDialog dialog) {
        dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public void run() {
        // Returns before touching the shared list when the dialog is already gone, so the cached
        // list is left as it was.
        if (dialogRef.get() == null) {
            return;
        }
        // The list is cleared before the scan, so anything reading it between here and the adds
        // below sees a partial or empty list.
        cachedTargets.clear();

        List<ShareTarget> others = new ArrayList<>();
        ShareTarget whatsapp = null;
        ShareTarget facebook = null;
        ShareTarget twitter = null;
        ShareTarget hike = null;

        PackageManager packageManager = dialogRef.get().getContext().getApplicationContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> result = packageManager.queryIntentActivities(intent, 0);
        if (result != null) {
            int N = result.size();
            for (int i = 0; i < N; i++) {
                ResolveInfo resolveInfo = result.get(i);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String activityName = activityInfo.name;

                // Matching is by activity class name. If several resolved activities share one of
                // these names, the last one wins and the earlier ones are dropped instead of
                // joining the others.
                if (activityName.equals("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {
                    facebook = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                    facebook.packageName = resolveInfo.activityInfo.packageName;
                } else if (activityName.equals("com.whatsapp.ContactPicker")) {
                    whatsapp = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                    whatsapp.packageName = resolveInfo.activityInfo.packageName;
                } else if (activityName.equals("com.twitter.android.composer.ComposerActivity")) {
                    twitter = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                    twitter.packageName = resolveInfo.activityInfo.packageName;
                } else if (activityName.equals("com.bsb.hike.ui.ComposeChatActivity")) {
                    hike = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                    hike.packageName = resolveInfo.activityInfo.packageName;
                } else {
                    ShareTarget item = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                    item.packageName = resolveInfo.activityInfo.packageName;
                    others.add(item);
                }
            }
        }
        // known apps come first, in a fixed order
        if (whatsapp != null) {
            cachedTargets.add(whatsapp);
        }
        if (facebook != null) {
            cachedTargets.add(facebook);
        }
        if (twitter != null) {
            cachedTargets.add(twitter);
        }
        if (hike != null) {
            cachedTargets.add(hike);
        }

        cachedTargets.addAll(others);
        // The shared list object itself is passed on, not a copy.
        if (dialogRef.get() != null) {
            dialogRef.get().postTargets(cachedTargets);
        }
    }
}
