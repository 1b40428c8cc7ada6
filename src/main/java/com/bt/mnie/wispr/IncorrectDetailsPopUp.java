/*
 * Shows a dialog with no title and a transparent background, offering two choices: update login
 * details or view help. Each button first calls its listener and then dismisses the dialog. Any
 * dismissal clears the shared StatusFragment.dialogShown flag. The dialog is built once in the
 * constructor and shown by showDialog.
 */
package com.bt.mnie.wispr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class IncorrectDetailsPopUp {
    private Dialog dialog;
    private OnUpdateLoginDetailsClickedListener OnUpdateLoginDetailslistener;
    public interface OnUpdateLoginDetailsClickedListener{
        public void OnUpdateLoginDetailsClicked();
    }
    private OnViewHelpClickedListener OnViewHelplistener;
    public interface OnViewHelpClickedListener{
        public void OnViewHelpClicked();
    }
    private Context context;

    /**
     * Builds no dialog, so showDialog needs an instance made by the three-argument constructor.
     */
    public IncorrectDetailsPopUp(){}

    public IncorrectDetailsPopUp(Context c, OnUpdateLoginDetailsClickedListener OnUpdateLoginDetailslistener, OnViewHelpClickedListener OnViewHelplistener){
        context = c;
        this.OnUpdateLoginDetailslistener = OnUpdateLoginDetailslistener;
        this.OnViewHelplistener = OnViewHelplistener;
        buildDialog();
    }

    private void buildDialog(){
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.incorrectdetailspopup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button updateDetailsButton = (Button) dialog.findViewById(R.id.update_details);
        Button viewHelpButton = (Button) dialog.findViewById(R.id.view_help);
        updateDetailsButton.setOnClickListener(updateDetailsButtonListener);
        viewHelpButton.setOnClickListener(viewHelpButtonListener);
        dialog.setOnDismissListener(dismissListener);
    }

    /**
     * Both listeners must be non-null, because the clicks call them without a check.
     */
    private View.OnClickListener updateDetailsButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            OnUpdateLoginDetailslistener.OnUpdateLoginDetailsClicked();
            dialog.dismiss();
        }
    };

    private View.OnClickListener viewHelpButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            OnViewHelplistener.OnViewHelpClicked();
            dialog.dismiss();
        }
    };

    /**
     * Runs on every dismissal, including the back key or a touch outside the dialog, not only
     * after the two buttons.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            StatusFragment.dialogShown = false;
        }
    };

    public void showDialog() {
        dialog.show();
    }
}
