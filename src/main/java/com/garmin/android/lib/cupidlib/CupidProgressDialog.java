/*
 * Shows a progress dialog with its own layout: a text line taken from the constructor and an icon
 * that spins with a linearly interpolated animation started in onCreate.
 */
package com.garmin.android.lib.cupidlib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

public class CupidProgressDialog extends ProgressDialog {
    private String mContentText;
    private Context mContext;
	private TextView mTextview;
	
	public CupidProgressDialog(Context context, String contentText) {
		super(context);
		mContext = context;
		mContentText = contentText;
	}

	/**
	 * This constructor leaves mContentText null, so the text view in onCreate is given null.
	 */
	public CupidProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.cupid_progress_dialog);
		mTextview = (TextView)findViewById(R.id.progress_context_text);
		mTextview.setText(mContentText);
		
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.progress_icon);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		ImageView infoOperatingIV = (ImageView) findViewById(R.id.progressOperating);
		if (operatingAnim != null) {
			infoOperatingIV.clearAnimation();
			infoOperatingIV.startAnimation(operatingAnim);
		}
	}
	
	/**
	 * Ignores this instance: it builds, shows and returns a new dialog from the given context and
	 * text.
	 */
	public CupidProgressDialog show(Context context, String contextText) {
		CupidProgressDialog dialog = new CupidProgressDialog(context, contextText);
		dialog.show();
		return dialog;
	}
}
