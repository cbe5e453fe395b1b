/*
 * Grid dialog that lists apps able to receive a share intent and launches the one chosen.
 * setShareIntent stores the intent and starts a ShareAppLoader only while the shared target cache
 * is empty. bindViews fills the grid from the cache at once, and postTargets fills it later only
 * if it is still empty, with excluded packages filtered out both times. A click dismisses the
 * dialog, notifies the callback, lets the IntentResolver rewrite the intent, then opens the
 * Facebook SDK share or starts the intent aimed at that package.
 */
package com.belvalin.dialog.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.ui.dialog.BaseContentDialog;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.adapter.BaseListAdapter;
import com.brivotec.utils.adapter.holder.ItemViewHolder;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;
import com.belvalin.R;
import com.belvalin.share.FacebookShareHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemShareDialog extends BaseContentDialog {
    protected Intent shareIntent;

    private GridView gridView;
    private ShareTargetAdapter adapter = new ShareTargetAdapter();
    private OnItemClickListener<ShareTarget> callback;
    private IntentResolver intentResolver;
    /**
     * Becomes true only when a grid item is clicked, and nothing in this class resets it.
     */
    public boolean appChosen = false;
    private List<String> excludedPackages = new ArrayList<>();

    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public SystemShareDialog(Context context) {
        super(context, R.style.system_share_dialog_style);
        this.context = context;
    }

    /**
     * Needs setShareIntent to have been called first. The callback hears about every click, a null
     * target included, before anything is launched.
     */
    private void launchTarget(ShareTarget target, int position) {
        if (callback != null) {
            callback.onClick(target, position);
        }
        if (target == null) {
            return;
        }

        if (intentResolver != null) {
            // The resolver receives the chosen package and may return a different intent, which
            // replaces shareIntent for this launch and for later ones.
            shareIntent = intentResolver.resolve(target.packageName, shareIntent);
        }
        String link = shareIntent.getStringExtra("url");
        // Facebook links go through the SDK share dialog instead of the plain intent
        if ("com.facebook.katana".equalsIgnoreCase(target.packageName) && context instanceof Activity && !TextUtils.isEmpty(link)) {
            shareToFacebook(link);
        } else {
            shareIntent.setPackage(target.packageName);
            // If no activity in that package handles the intent, nothing starts and the click has
            // no effect beyond closing the dialog.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareIntent);
            }
        }
    }

    /**
     * Returns the input as it is when either list is empty. Otherwise it filters a copy, so the
     * shared cache is never changed, and each excluded package removes every target with exactly
     * that package name.
     */
    private List<ShareTarget> filterExcluded(List<ShareTarget> targets) {
        if (CollectionUtils.isEmpty(targets) || CollectionUtils.isEmpty(excludedPackages)) {
            return targets;
        }

        List<ShareTarget> filtered = new ArrayList<>(targets);
        for (String pkg : excludedPackages) {
            Iterator<ShareTarget> it = filtered.iterator();
            while (it.hasNext()) {
                ShareTarget candidate = it.next();
                if (candidate.packageName.equals(pkg)) {
                    it.remove();
                }
            }
        }
        return filtered;
    }

    private void shareToFacebook(String link) {
        ShareContent content = new ShareContent();
        content.title = shareIntent.getStringExtra("android.intent.extra.TITLE");
        content.text = shareIntent.getStringExtra("android.intent.extra.TEXT");
        content.url = link;
        FacebookShareHelper helper = new FacebookShareHelper((Activity) context);
        helper.share(context, content, new ShareCallback() {
            @Override
            public void onShareResult(int activityRequestCode) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_system_share;
    }

    /**
     * Duplicates are ignored, and the method returns this for chaining. An exclusion applies only
     * to lists filtered after the call.
     */
    public SystemShareDialog excludePackage(String packageName) {
        if (!excludedPackages.contains(packageName)) {
            excludedPackages.add(packageName);
        }
        return this;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        // A non-empty cache is reused as it is, and the scan runs only while the cache is empty.
        if (ShareAppLoader.cachedTargets.size() == 0) {
            new ShareAppLoader(this).start();
        }
    }

    public void setCallback(OnItemClickListener<ShareTarget> callback) {
        this.callback = callback;
    }

    public void setIntentResolver(IntentResolver resolver) {
        this.intentResolver = resolver;
    }

    void postTargets(final List<ShareTarget> targets) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fills the adapter only when bindViews found nothing in the cache, so targets
                // already on screen are not replaced.
                if (adapter.getItems().size() <= 0) {
                    adapter.clear();
                    adapter.addAll(filterExcluded(targets));
                }
            }
        });
    }

    @Override
    protected void bindViews() {
        gridView = (GridView) findViewById(R.id.grid_system_app);
        // The grid takes 60 percent of the screen height, for example 1152 px on a 1920 px screen.
        int height = (int) (ScreenUtils.getScreenHeight(context) * 0.6f);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        gridView.setLayoutParams(p);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<ShareTarget>() {
            @Override
            public void onClick(ShareTarget shareTarget, int position) {
                appChosen = true;
                dismiss();
                launchTarget(shareTarget, position);
            }
        });
        adapter.addAll(filterExcluded(ShareAppLoader.cachedTargets));
    }

    final class ShareTargetAdapter extends BaseListAdapter<ShareTarget, ShareTargetViewHolder> {
        @Override
        protected ShareTargetViewHolder createViewHolder(ViewGroup parent, ShareTarget shareTarget, int position) {
            return new ShareTargetViewHolder(inflate(R.layout.item_system_share_app, parent));
        }
    }

    final class ShareTargetViewHolder extends ItemViewHolder<ShareTarget> {
        public ImageView appIcon;
        public TextView appName;

        public ShareTargetViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) findViewById(R.id.iv_app_icon);
            appName = (TextView) findViewById(R.id.tv_app_name);
        }

        @Override
        public void bind(ShareTarget shareTarget, int position) {
            appIcon.setBackgroundDrawable(shareTarget.icon);
            appName.setText(shareTarget.label);
        }
    }

    public interface IntentResolver {
        Intent resolve(String packageName, Intent template);
    }
}
