/*
 * Stand-in for the FeedBackDialog of the third-party review dialog library
 * (design.ivisionblog.apps.reviewdialoglibrary), which no package registry serves. Only the
 * members the app calls: resource-id setters, show and dismiss. It is a plain AlertDialog with
 * three choices (positive, negative, ambiguity) reported to FeedBackActionsListeners.
 * Colours are accepted but not drawn.
 */
package design.ivisionblog.apps.reviewdialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FeedBackDialog {
    private final Context context;
    private AlertDialog dialog;
    private int iconRes, titleRes, descriptionRes, questionRes;
    private int positiveText, negativeText, ambiguityText;
    private int positiveIcon, negativeIcon, ambiguityIcon;
    private FeedBackActionsListeners listener;

    public FeedBackDialog(Context context) {
        this.context = context;
    }

    public FeedBackDialog setBackgroundColor(int colorRes) { return this; }

    public FeedBackDialog setIcon(int drawableRes) { iconRes = drawableRes; return this; }

    public FeedBackDialog setIconColor(int colorRes) { return this; }

    public FeedBackDialog setTitle(int stringRes) { titleRes = stringRes; return this; }

    public FeedBackDialog setDescription(int stringRes) { descriptionRes = stringRes; return this; }

    public FeedBackDialog setReviewQuestion(int stringRes) { questionRes = stringRes; return this; }

    public FeedBackDialog setPositiveFeedbackText(int stringRes) { positiveText = stringRes; return this; }

    /**
     * The positive, negative and ambiguity icons are stored but never shown, since show builds a
     * stock AlertDialog; the library's dialog displays them on its three choices.
     */
    public FeedBackDialog setPositiveFeedbackIcon(int drawableRes) { positiveIcon = drawableRes; return this; }

    public FeedBackDialog setNegativeFeedbackText(int stringRes) { negativeText = stringRes; return this; }

    public FeedBackDialog setNegativeFeedbackIcon(int drawableRes) { negativeIcon = drawableRes; return this; }

    public FeedBackDialog setAmbiguityFeedbackText(int stringRes) { ambiguityText = stringRes; return this; }

    public FeedBackDialog setAmbiguityFeedbackIcon(int drawableRes) { ambiguityIcon = drawableRes; return this; }

    public FeedBackDialog setOnReviewClickListener(FeedBackActionsListeners listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        String message = text(descriptionRes);
        if (questionRes != 0) message = message + "\n\n" + context.getString(questionRes);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(text(titleRes))
                .setMessage(message)
                .setPositiveButton(text(positiveText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onPositiveFeedback(FeedBackDialog.this);
                    }
                })
                .setNegativeButton(text(negativeText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onNegativeFeedback(FeedBackDialog.this);
                    }
                })
                .setNeutralButton(text(ambiguityText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onAmbiguityFeedback(FeedBackDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        if (listener != null) listener.onCancelListener(d);
                    }
                });
        if (iconRes != 0) builder.setIcon(iconRes);
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private String text(int stringRes) {
        return stringRes == 0 ? "" : context.getString(stringRes);
    }
}
