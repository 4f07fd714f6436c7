/*
 * Decides which dialog to show when the user leaves the app and reports a confirmed exit through
 * an optional OnExitListener. showExitDialog tries, in order, a rate-and-review prompt and then a
 * dialog promoting another app chosen by RecommendAppManager. It falls back to a plain exit
 * confirmation only when there is no network or no app to promote. The listener field is read when
 * a button is clicked, not when the dialog is built, so setOnExitListener only has to come before
 * the click; with no listener the exit buttons trigger nothing.
 */
package com.jalrito.utilscommon.kts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.utilscommon.view.ViewUtils;
import com.jalrito.videocutter.util.AppUtils;

import java.util.Random;

public class ExitDialogHelper {

    private final Context context;
    /**
     * Null until setOnExitListener is called; every callback checks it for null before use.
     */
    private OnExitListener listener;

    public ExitDialogHelper(Context context) {
        this.context = context;
    }

    public void showExitDialog(){
        final RecommendAppManager recommendAppManager = RecommendAppManager.getInstance();

        // Without a connection, neither the rate prompt nor the promotion is offered, and control
        // drops straight to the plain confirmation.
        if (recommendAppManager.isNetworkAvailable(context)) {
            final AppPreferences prefs = new AppPreferences(context);
            // All three conditions must hold. nextInt(5) == 1 gives about a one-in-five chance per
            // call, and isRateReview turns false once the user taps rate, so the prompt is never
            // offered again after that.
            if (AppUtils.canShowRateDialog(prefs) && new Random().nextInt(5) == 1 && prefs.isRateReview()) {
                new MaterialDialog.Builder(context)
                        .iconRes(R.mipmap.ic_launcher)
                        .title(R.string.app_name)
                        .content(R.string.rate_and_review_helper)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                try {
                                    // Opens the store listing through the market: scheme. If
                                    // starting that activity throws, for example when no app
                                    // handles the scheme, the web listing for the same package is
                                    // opened instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                } catch (Exception anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                }
                                    // Cleared whichever of the two intents succeeded. The positive
                                    // button does not call onExit, so the app stays open after
                                    // rating.
                                    prefs.setRateReview(false);

                            }
                        })
                        .positiveText(R.string.rate_it_now)
                        .negativeText(R.string.exit)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (listener != null){
                                    listener.onExit();
                                }
                            }
                        })
                        .show();
                // Returning here keeps the promotion and confirmation dialogs from being shown on
                // top of the rate prompt.
                return;
            }

            // Null when the cached list is empty, every candidate is filtered out, or reading the
            // cache fails; in each of these cases the plain confirmation is shown.
            final RecommendApp recommendApp = recommendAppManager.getRecommendApp(context);

            if (recommendApp!=null){
                // The impression is logged with the app id appended to ExitApp, and the calling
                // context's simple class name is used as the position.
                MainApplication.sendHomeAdsEvent("ExitApp"+recommendApp.getId(),context.getClass().getSimpleName());
                // Built rather than shown at once so the custom view can be filled in first. Exit
                // is the positive action, and cancel has no callback, so cancel never calls
                // onExit.
                MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title(R.string.try_our_new_app)
                        .customView(R.layout.recommend_app_dialog,true)
                        .positiveText(R.string.exit)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (listener != null) {
                                    listener.onExit();
                                }
                            }
                        })
                        .negativeText(R.string.cancel)
                        .build();
                View view =dialog.getCustomView();
                // The views are looked up inside the custom view; if it is null, the dialog is
                // still shown, only without the app details.
                if (view!=null){
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    TextView install = (TextView) view.findViewById(R.id.install);
                    ViewUtils.styleButton(context,install);
                    install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Logs the click before leaving for the store. It uses the same
                            // market-then-web fallback as the rate prompt, but with the promoted
                            // app's id as the package.
                            MainApplication.sendHomeAdsClickEvent(recommendApp.getId(), context.getClass().getSimpleName());
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + recommendApp.getId())));
                            } catch (Exception anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId())));
                            }
                        }
                    });

                    TextView description = (TextView) view.findViewById(R.id.description);

                    title.setText(recommendApp.getTitle());
                    description.setText(recommendApp.getDescription());
                    // Glide loads the icon from its URL asynchronously into the ImageView.
                    com.bumptech.glide.Glide.with(context).load(recommendApp.getUrlIcon()).into(icon);
                }
                 dialog.show();
                return;
            }

        }
        showExitConfirmDialog();
    }

    private void showExitConfirmDialog() {
        new MaterialDialog.Builder(context)
                .iconRes(R.mipmap.ic_launcher)
                .title(context.getResources().getString(R.string.exit))
                .content(context.getResources().getString(R.string.are_you_sure))
                .positiveText(android.R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                .show();
    }

    /**
     * Called when the user confirms leaving: the exit button of the rate prompt, the exit button
     * of the promotion, or OK in the confirmation.
     */
    public interface OnExitListener {
        void onExit();
    }

    /**
     * Returns this so the call can be chained with showExitDialog.
     */
    public ExitDialogHelper setOnExitListener(OnExitListener listener) {
        this.listener = listener;
        return this;
    }
}
