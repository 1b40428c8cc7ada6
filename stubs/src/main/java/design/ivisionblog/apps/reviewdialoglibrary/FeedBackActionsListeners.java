/*
 * Stand-in for the FeedBackActionsListeners interface of the third-party review dialog library
 * (design.ivisionblog.apps.reviewdialoglibrary), which no package registry serves. Only the
 * callbacks the app implements.
 */
package design.ivisionblog.apps.reviewdialoglibrary;

import android.content.DialogInterface;

public interface FeedBackActionsListeners {
    void onPositiveFeedback(FeedBackDialog dialog);

    void onNegativeFeedback(FeedBackDialog dialog);

    void onAmbiguityFeedback(FeedBackDialog dialog);

    void onCancelListener(DialogInterface dialog);
}
