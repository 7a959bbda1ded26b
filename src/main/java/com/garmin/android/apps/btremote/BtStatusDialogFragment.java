/*
 * Shows a status dialog whose title, message and three button labels and visibility flags are
 * packed into the fragment's arguments by newInstance and read back in onCreateDialog to build a
 * CupidAlertDialog. Each button click, and the back key, is passed to the hosting activity, which
 * is cast to CupidMainActivity, so this fragment must be shown from that activity. getWindow reads
 * the builder created in onCreateDialog, so it can only be called after the dialog has been
 * created.
 */
package com.garmin.android.apps.btremote;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.garmin.android.lib.cupidlib.CupidAlertDialog;
import com.melneren.tac.R;

public class BtStatusDialogFragment extends DialogFragment {

    /**
     * These keys are shared by newInstance, which writes the arguments, and onCreateDialog, which
     * reads them; the names must stay identical in both.
     */
    static final String TITLE = "title";
    static final String MSG = "msg";
    static final String POSITIVE_BTN_TITLE = "positiveBtnTitle";
    static final String IS_POSITIVE_BTN_VISIBLE = "isPositiveBtnVisible";
    static final String NEUTRAL_BTN_TITLE = "neutralBtnTitle";
    static final String IS_NEUTRAL_BTN_VISIBLE = "isNeutralBtnVisible";
    static final String NEGATIVE_BTN_TITLE = "negativeBtnTitle";
    static final String IS_NEGATIVE_BTN_VISIBLE = "isNegativeBtnVisible";

    CupidAlertDialog.CupidBuilder mCupidAlertDialogBuilder;

    /**
     * Values go into the arguments Bundle instead of fields, so the system can restore them when
     * it re-creates the fragment.
     */
    static BtStatusDialogFragment newInstance(String title, String msg, String positiveBtnTitle,
            boolean isPositiveBtnVisible, String neutralBtnTitle, boolean isNeutralBtnVisible,
            String negativeBtnTitle, boolean isNegativeBtnVisible) {
        BtStatusDialogFragment frag = new BtStatusDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MSG, msg);
        args.putString(POSITIVE_BTN_TITLE, positiveBtnTitle);
        args.putBoolean(IS_POSITIVE_BTN_VISIBLE, isPositiveBtnVisible);
        args.putString(NEUTRAL_BTN_TITLE, neutralBtnTitle);
        args.putBoolean(IS_NEUTRAL_BTN_VISIBLE, isNeutralBtnVisible);
        args.putString(NEGATIVE_BTN_TITLE, negativeBtnTitle);
        args.putBoolean(IS_NEGATIVE_BTN_VISIBLE, isNegativeBtnVisible);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The key listener is attached in onStart because getDialog only returns the dialog after
        // onCreateDialog has run.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                  // Back is handed to the activity's onBackPressed and consumed by returning true,
                  // so the dialog does not cancel itself; other keys return false and keep their
                  // default handling.
                  if (keyCode == KeyEvent.KEYCODE_BACK) {
                      CupidMainActivity mainActivity = (CupidMainActivity) getActivity();
                      mainActivity.onBackPressed();
                      return true;
                  }
                  return false;
             }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);
        String msg = getArguments().getString(MSG);
        String positiveBtnTitle = getArguments().getString(POSITIVE_BTN_TITLE);
        // getBoolean gives false for a missing key, so a button whose flag was never stored stays
        // hidden.
        boolean isPositiveBtnVisible = getArguments().getBoolean(IS_POSITIVE_BTN_VISIBLE);
        String neutralBtnTitle = getArguments().getString(NEUTRAL_BTN_TITLE);
        boolean isNeutralBtnVisible = getArguments().getBoolean(IS_NEUTRAL_BTN_VISIBLE);
        String negativeBtnTitle = getArguments().getString(NEGATIVE_BTN_TITLE);
        boolean isNegativeBtnVisible = getArguments().getBoolean(IS_NEGATIVE_BTN_VISIBLE);

        mCupidAlertDialogBuilder = new CupidAlertDialog.CupidBuilder(getActivity(),
                R.style.cupidDialog);
        mCupidAlertDialogBuilder.setIcon(R.drawable.ic_launcher);
        mCupidAlertDialogBuilder.setTitle(title);
        mCupidAlertDialogBuilder.setMessage(msg);
        // Touches outside the dialog do not dismiss it, so it closes only through a button or the
        // activity's back handling.
        mCupidAlertDialogBuilder.setCanceledOnTouchOutside(false);
        // Visibility is passed separately from the labels, so a button can have a label set and
        // still be hidden.
        mCupidAlertDialogBuilder.setButtonVisible(isPositiveBtnVisible, isNeutralBtnVisible,
                isNegativeBtnVisible);
        mCupidAlertDialogBuilder.setCustomPositiveButton(positiveBtnTitle, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CupidMainActivity mainActivity = (CupidMainActivity) getActivity();
                mainActivity.doPositiveClick();
            }
        });
        mCupidAlertDialogBuilder.setCustomNeutralButton(neutralBtnTitle, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CupidMainActivity mainActivity = (CupidMainActivity) getActivity();
                mainActivity.doNeutralClick();
            }
        });
        mCupidAlertDialogBuilder.setCustomNegativeButton(negativeBtnTitle, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CupidMainActivity mainActivity = (CupidMainActivity) getActivity();
                mainActivity.doNegativeClick();
            }
        });
        // The builder is also kept in mCupidAlertDialogBuilder so that getWindow can reach it
        // later.
        return mCupidAlertDialogBuilder.create();
    }

    public Window getWindow() {
        // mCupidAlertDialogBuilder is assigned only in onCreateDialog.
        return mCupidAlertDialogBuilder.getWindow();
    }
}
