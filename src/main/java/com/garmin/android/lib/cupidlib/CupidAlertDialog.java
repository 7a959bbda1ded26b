package com.garmin.android.lib.cupidlib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The app's dialog on layout cupid_dialog_builder: an icon and title, a message and a bar of
 * three buttons, left to right negative (button2), neutral (button3) and positive (button1). A
 * button's click runs only its listener, which dismisses the dialog when it wants to.
 */
public class CupidAlertDialog extends Dialog {

    public CupidAlertDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.cupid_dialog_builder);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.alertTitle)).setText(title);
    }

    public void setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    /** The flags follow the button bar from left to right. */
    public void setButtonVisible(boolean left, boolean middle, boolean right) {
        findViewById(R.id.button2).setVisibility(left ? View.VISIBLE : View.GONE);
        findViewById(R.id.button3).setVisibility(middle ? View.VISIBLE : View.GONE);
        findViewById(R.id.button1).setVisibility(right ? View.VISIBLE : View.GONE);
    }

    public void setCustomPositiveButton(String label, View.OnClickListener listener) {
        setButton(R.id.button1, label, listener);
    }

    public void setCustomNegativeButton(String label, View.OnClickListener listener) {
        setButton(R.id.button2, label, listener);
    }

    private void setButton(int id, String label, View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setText(label);
        button.setOnClickListener(listener);
    }

    /** Builds a CupidAlertDialog step by step; create() hands it out. */
    public static class CupidBuilder {
        private CupidAlertDialog mDialog;

        public CupidBuilder(Context context, int theme) {
            mDialog = new CupidAlertDialog(context, theme);
        }

        public void setIcon(int iconId) {
            ((ImageView) mDialog.findViewById(R.id.icon)).setImageResource(iconId);
        }

        public void setTitle(CharSequence title) {
            mDialog.setTitle(title);
        }

        public void setMessage(CharSequence message) {
            mDialog.setMessage(message);
        }

        public void setCanceledOnTouchOutside(boolean cancel) {
            mDialog.setCanceledOnTouchOutside(cancel);
        }

        public void setButtonVisible(boolean left, boolean middle, boolean right) {
            mDialog.setButtonVisible(left, middle, right);
        }

        public void setCustomPositiveButton(String label, View.OnClickListener listener) {
            mDialog.setCustomPositiveButton(label, listener);
        }

        public void setCustomNeutralButton(String label, View.OnClickListener listener) {
            mDialog.setButton(R.id.button3, label, listener);
        }

        public void setCustomNegativeButton(String label, View.OnClickListener listener) {
            mDialog.setCustomNegativeButton(label, listener);
        }

        public CupidAlertDialog create() {
            return mDialog;
        }

        public Window getWindow() {
            return mDialog.getWindow();
        }
    }
}
