/*
 * Shows the remote-control pad and turns button presses into messages sent over the Bluetooth
 * service that CupidMainActivity.getIBtService() returns. onCreateView inflates the front layout
 * for tab 0, and setKeyboardView wires every button to shared click, touch and long-click
 * listeners. Each click sends the button's tag string through sendMessage, which vibrates for 50
 * ms first. The touch listeners swap pressed artwork on the mid pad and undo it when the finger
 * leaves the button. Long presses on enter, rewind and fast forward run a background loop governed
 * by two volatile flags, which the next click, a move off the button or onPause clears through
 * stopMediaLongPress.
 */
package com.garmin.android.apps.btremote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garmin.android.lib.cupidlib.SendMsg;
import com.melneren.tac.R;

import java.util.ArrayList;

public class ControllerFragment extends Fragment {
	private static final String TAG = ControllerFragment.class.getSimpleName();
	private static final boolean D = false;

	static final String ARG_POSITION = "position";
	static final String ARG_TAB_ITEM = "tabItem";
	private Button mBtnHome, mBtnApp, mBtnMedia, mBtnKeyboard, mBtnSetting, mBtnPhone, mBtnNavi;
	private Button mBtnVolUp, mBtnVolDown, mBtnMute, mBtnBack;
	private Button mBtnLeft, mBtnRight, mBtnTop, mBtnDown, mBtnEnter;
	private Button mBtnPlayPause, mBtnMediaRewind, mBtnMediaFastForward;
	private Button mBtnOne, mBtnTwo, mBtnThree, mBtnFour, mBtnFive, mBtnSix, mBtnSeven, mBtnEight;
	private Button mBtnZero, mBtnSend, mBtnNight, mBtnMediaTap, mBtnMenuTap;
	private Handler mHandler;
	/**
	 * Bounds of the button last pressed, in its parent's coordinates, captured on ACTION_DOWN so
	 * ACTION_MOVE can tell when the finger has left it.
	 */
	private Rect mBtnRect;
	private Vibrator mVibrator;
	private GestureDetector mGestureDetector;

	private float mLastMotionX, mLastMotionY, mMoveMotionX, mMoveMotionY;

	private LinearLayout mLinearLayout_top, mLinearLayout_bottom, mLinearLayout_media,
			mLinearLayout_menu, mLinearlayout_mid;

	private CupidMainActivity.MyOnTouchListener mMyOnTouchListener;

	private View mOnTouchView;

	private ArrayList<String[]> arrayList = new ArrayList<String[]>();
	private RelativeLayout mRelativeLayout_mid;

	/**
	 * Restored from and saved to ARG_POSITION across instance-state saves; stays -1 when nothing
	 * was saved.
	 */
	int mCurrentPosition = -1;
	/**
	 * Set true by the long-click thread after an enter long press has sent ALT_RIGHT, so the
	 * release click that follows is swallowed. It is volatile because that thread writes it and
	 * the UI thread reads it.
	 */
	private volatile boolean mLongClickKb = false;
	/**
	 * True while the long-press loop in mOnLongClickListener keeps running; clearing it from any
	 * thread ends that loop.
	 */
	private volatile boolean mLongClickFlag = false;
	private ScrollView scrollview;
	private boolean motionFlag;
	private float mUpMotionX;

	private float mUpMotionY;
	private boolean mClearBtnUi = false;

	private int mTabItem;

	/**
	 * Tab 0 builds the front controller with all listeners; tab 1 only inflates the rear layout,
	 * so the button fields, vibrator and layouts stay null there. The tab is kept in the
	 * arguments, so a fragment that the system recreates shows the same tab.
	 */
	public ControllerFragment(int tabItem) {
		mTabItem = tabItem;
		Bundle args = new Bundle();
		args.putInt(ARG_TAB_ITEM, tabItem);
		setArguments(args);
	}

	/**
	 * Needed so the system can recreate the fragment; the tab comes back from the arguments. An
	 * instance made this way without arguments has mTabItem 0 and shows the front controller.
	 */
	public ControllerFragment() {
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments take priority over the field, so an instance rebuilt through the no-argument
		// constructor still gets the tab it was created with.
		if (getArguments() != null) {
			mTabItem = getArguments().getInt(ARG_TAB_ITEM);
		}
		Log.i(TAG, "CarControllerFragment mTabItem:" + mTabItem);
		final View rootView;

		// Any tab other than 0 or 1 yields a null view.
		switch (mTabItem) {
		case 0:
			Log.d(TAG, "Build.MODEL: " + Build.MODEL);
			// These models use a dedicated layout for the front controller
			if (
					Build.MODEL.startsWith("HTC Sensation XL") 
					|| Build.MODEL.startsWith("HTC Incredible S")  	
					) {
				rootView = setKeyboardView(inflater.inflate(
						R.layout.htc_sensation_xl_controller_fragment_front, container, false));
			} else {
				rootView = setKeyboardView(inflater.inflate(
						R.layout.controller_fragment_front, container, false));
			}
			rootView.setOnKeyListener(new View.OnKeyListener() {
				@Override            
				public boolean onKey( View v, int keyCode, KeyEvent event )
				{
					boolean ret = false;
					Log.e(TAG, "onKey " + event.getKeyCode());
					// The left Alt key opens the keyboard screen instead of passing the key on.
					if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
						ret = true;
						Intent i = new Intent();
						i.setClass(getActivity(), KeyboardActivity.class);
						startActivity(i);
					}
					return ret;
				}
			});
			mLinearLayout_top = (LinearLayout) rootView
					.findViewById(R.id.linearlayout_top);
			mLinearLayout_menu = (LinearLayout) rootView
					.findViewById(R.id.linearlayout_menu);
			mLinearLayout_media = (LinearLayout) rootView
					.findViewById(R.id.linearlayout_media);
			mLinearLayout_bottom = (LinearLayout) rootView
					.findViewById(R.id.linearlayout_bottom);
			// Starts with the top and media rows shown, the same visible set that
			// setScrollView(true) produces.
			mLinearLayout_menu.setVisibility(View.GONE);
			mLinearLayout_bottom.setVisibility(View.GONE);
			mRelativeLayout_mid = (RelativeLayout) rootView
					.findViewById(R.id.mid_relativelayout);
			mLinearlayout_mid = (LinearLayout) rootView
					.findViewById(R.id.mid_linearlayout);
			// The listener is registered with the hosting activity so its touch events reach the
			// detector. This cast means the host must be a CupidMainActivity, or a
			// ClassCastException is thrown.
			mGestureDetector = new GestureDetector(getActivity(),
					new FragmentGestureListener(this));
			mMyOnTouchListener = new CupidMainActivity.MyOnTouchListener() {
				@Override
				public boolean onTouch(MotionEvent ev) {
					return mGestureDetector.onTouchEvent(ev);
				}
			};
			((CupidMainActivity) getActivity())
					.registerMyOnTouchListener(mMyOnTouchListener);
			// Controllerfragment init vibrator
			mVibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			break;
		case 1:
			rootView = inflater.inflate(
					R.layout.controller_fragment_rear, container, false);
			break;
		default:
			rootView = null;
		}

		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private static String[] createData(String appName, String tmp) {
		String[] temp = { appName, tmp };
		return temp;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_POSITION, mCurrentPosition);
	};

	/**
	 * Only valid for tab 0, since the layout fields stay null otherwise. true shows the top and
	 * media rows and anchors the mid area above media; false shows the bottom and menu rows and
	 * anchors it above bottom. Fresh LayoutParams replace the inflated ones, so only the ABOVE
	 * rule remains.
	 */
	public void setScrollView(boolean showTop) {
		if (showTop) {
			mLinearLayout_top.setVisibility(View.VISIBLE);
			mLinearLayout_bottom.setVisibility(View.GONE);

			mLinearLayout_menu.setVisibility(View.GONE);
			mLinearLayout_media.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			p.addRule(RelativeLayout.ABOVE, R.id.linearlayout_media);
			mRelativeLayout_mid.setLayoutParams(p);
		} else {
			mLinearLayout_top.setVisibility(View.GONE);
			mLinearLayout_bottom.setVisibility(View.VISIBLE);

			mLinearLayout_menu.setVisibility(View.VISIBLE);
			mLinearLayout_media.setVisibility(View.GONE);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			p.addRule(RelativeLayout.ABOVE, R.id.linearlayout_bottom);
			mRelativeLayout_mid.setLayoutParams(p);
		}
	}

	/**
	 * Every button here must carry a tag, because mOnClickListener sends v.getTag().toString().
	 * The listener fields are instance initializers, so they are already set when this runs from
	 * onCreateView.
	 */
	private View setKeyboardView(View rootView) {
		mBtnHome = (Button) rootView.findViewById(R.id.button_home);
		mBtnHome.setOnClickListener(mOnClickListener);

		mBtnMedia = (Button) rootView.findViewById(R.id.button_media);
		mBtnMedia.setOnClickListener(mOnClickListener);

		mBtnNavi = (Button) rootView.findViewById(R.id.button_navi);
		mBtnNavi.setOnClickListener(mOnClickListener);

		mBtnPhone = (Button) rootView.findViewById(R.id.button_phone);
		mBtnPhone.setOnClickListener(mOnClickListener);

		mBtnApp = (Button) rootView.findViewById(R.id.button_apps);
		mBtnApp.setOnClickListener(mOnClickListener);

		mBtnSetting = (Button) rootView.findViewById(R.id.button_setting);
		mBtnSetting.setOnClickListener(mOnClickListener);

		mBtnBack = (Button) rootView.findViewById(R.id.button_back);
		mBtnBack.setOnClickListener(mOnClickListener);
		// Back, mute, the d-pad, enter and volume get mOnTouchListener, which swaps pressed
		// artwork. Rewind and fast forward use mMediaBtnOnTouchListener instead.
		mBtnBack.setOnTouchListener(mOnTouchListener);

		mBtnMute = (Button) rootView.findViewById(R.id.button_mute);
		mBtnMute.setOnClickListener(mOnClickListener);
		mBtnMute.setOnTouchListener(mOnTouchListener);

		mBtnLeft = (Button) rootView.findViewById(R.id.button_dpad_left);
		mBtnLeft.setOnClickListener(mOnClickListener);
		mBtnLeft.setOnTouchListener(mOnTouchListener);

		mBtnRight = (Button) rootView.findViewById(R.id.button_dpad_right);
		mBtnRight.setOnClickListener(mOnClickListener);
		mBtnRight.setOnTouchListener(mOnTouchListener);

		mBtnTop = (Button) rootView.findViewById(R.id.button_dpad_top);
		mBtnTop.setOnClickListener(mOnClickListener);
		mBtnTop.setOnTouchListener(mOnTouchListener);

		mBtnDown = (Button) rootView.findViewById(R.id.button_dpad_down);
		mBtnDown.setOnClickListener(mOnClickListener);
		mBtnDown.setOnTouchListener(mOnTouchListener);

		mBtnEnter = (Button) rootView.findViewById(R.id.button_enter);
		mBtnEnter.setOnClickListener(mOnClickListener);
		// Enter, rewind and fast forward share the long-click handler, which branches on the tag's
		// SendMsg.Direction.
		mBtnEnter.setOnLongClickListener(mOnLongClickListener);
		mBtnEnter.setOnTouchListener(mOnTouchListener);

		mBtnVolUp = (Button) rootView.findViewById(R.id.button_volune_up);
		mBtnVolUp.setOnClickListener(mOnClickListener);
		mBtnVolUp.setOnTouchListener(mOnTouchListener);

		mBtnVolDown = (Button) rootView.findViewById(R.id.button_volune_down);
		mBtnVolDown.setOnClickListener(mOnClickListener);
		mBtnVolDown.setOnTouchListener(mOnTouchListener);

		mBtnPlayPause = (Button) rootView.findViewById(R.id.button_play_pause);
		mBtnPlayPause.setOnClickListener(mOnClickListener);

		mBtnMediaRewind = (Button) rootView.findViewById(R.id.button_media_rewind);
		mBtnMediaRewind.setOnClickListener(mOnClickListener);
		mBtnMediaRewind.setOnLongClickListener(mOnLongClickListener);
		mBtnMediaRewind.setOnTouchListener(mMediaBtnOnTouchListener);
		
		mBtnMediaFastForward = (Button) rootView.findViewById(R.id.button_fast_forward);
		mBtnMediaFastForward.setOnClickListener(mOnClickListener);
		mBtnMediaFastForward.setOnLongClickListener(mOnLongClickListener);
		mBtnMediaFastForward.setOnTouchListener(mMediaBtnOnTouchListener);
		
		// Media and menu tap buttons flip between the two row sets, each with a 50 ms vibration
		// but no message.
		mBtnMediaTap = (Button) rootView.findViewById(R.id.btn_media_tap);
		mBtnMediaTap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(50);
				setScrollView(false);
			}
		});
		
		mBtnMenuTap = (Button) rootView.findViewById(R.id.btn_menu_tap);		
		mBtnMenuTap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(50);
				setScrollView(true);
			}
		});

		return rootView;
	}

	public void launchTouchPad() {
		Intent i = new Intent();
		i.setClass(getActivity(), TouchPadActivity.class);
		startActivity(i);
	}

	/**
	 * Swipes send the raw strings "F11" and "F12" through the same path as button tags.
	 */
	public void swipeLeft() {
		sendMessage("F11");
	}

	public void swipeRight() {
		sendMessage("F12");
	}

	/**
	 * Puts back the normal artwork of the last touched view and the plain pad background. It does
	 * nothing if no button has been touched yet.
	 */
	public void resetBtnView() {
		Log.d(TAG, "resetBtnView");
		mClearBtnUi = true;
		if (mOnTouchView != null) {
			switch (mOnTouchView.getId()) {
			case R.id.button_back:
				mOnTouchView.setBackgroundResource(R.drawable.mid_back);
				break;
			case R.id.button_dpad_top:
				mOnTouchView.setBackgroundResource(R.drawable.mid_up);
				break;
			case R.id.button_volune_up:
				mOnTouchView.setBackgroundResource(R.drawable.mid_volume_up);
				break;
			case R.id.button_dpad_left:
				mOnTouchView.setBackgroundResource(R.drawable.mid_left);
				break;
			case R.id.button_enter:
				mOnTouchView.setBackgroundResource(R.drawable.mid_ok);
				break;
			case R.id.button_dpad_right:
				mOnTouchView.setBackgroundResource(R.drawable.mid_right);
				break;
			case R.id.button_mute:
				mOnTouchView.setBackgroundResource(R.drawable.mid_mute);
				break;
			case R.id.button_dpad_down:
				mOnTouchView.setBackgroundResource(R.drawable.mid_down);
				break;
			case R.id.button_volune_down:
				mOnTouchView.setBackgroundResource(R.drawable.mid_volume_down);
				break;
			default:
				break;
			}
			mLinearlayout_mid.setBackgroundResource(R.drawable.mid_pad);
		}
	}

	/**
	 * mOnLongClickListener returns false, so Android still delivers a click when a long-pressed
	 * button is released, and the flags decide what that click means.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "button onClick--> ");
			// Enter long press already sent ALT_RIGHT and ended its loop, so this click only
			// resets the flags and sends nothing.
			if (!mLongClickFlag && mLongClickKb) {
				Log.v(TAG, "button onClick--> mLongClickFlag == true, " + "mLongClickKb == true");
				mLongClickFlag = false;
				mLongClickKb = false;
			} else if (mLongClickFlag && !mLongClickKb) {
				Log.v(TAG, "button onClick--> mLongClickFlag == true");
				stopMediaLongPress();
			} else {
				Log.v(TAG, "button onClick--> ");
				String message = v.getTag().toString();
				sendMessage(message);
			}
		}
	};

	/**
	 * Returns false on every event so the button's click and long-click handling still run after
	 * the artwork changes.
	 */
	private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mOnTouchView = v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// getLeft/getTop are relative to the parent, so the rect is in parent coordinates.
				mBtnRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				switch (v.getId()) {
				case R.id.button_back:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_back_press);
					v.setBackgroundResource(R.drawable.mid_back_press);
					break;
				case R.id.button_dpad_top:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_up_press);
					v.setBackgroundResource(R.drawable.mid_up_press);
					break;
				case R.id.button_volune_up:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_volume_up_press);
					v.setBackgroundResource(R.drawable.mid_volume_up_press);
					break;
				case R.id.button_dpad_left:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_left_press);
					v.setBackgroundResource(R.drawable.mid_left_press);
					break;
				case R.id.button_enter:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_ok_press);
					v.setBackgroundResource(R.drawable.mid_ok_press);
					break;
				case R.id.button_dpad_right:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_right_press);
					v.setBackgroundResource(R.drawable.mid_right_press);
					break;
				case R.id.button_mute:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_mute_press);
					v.setBackgroundResource(R.drawable.mid_mute_press);
					break;
				case R.id.button_dpad_down:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_down_press);
					v.setBackgroundResource(R.drawable.mid_down_press);
					break;
				case R.id.button_volune_down:
					mLinearlayout_mid
							.setBackgroundResource(R.drawable.mid_pad_volume_down_press);
					v.setBackgroundResource(R.drawable.mid_volume_down_press);
					break;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// Resets the flag that resetBtnView set before restoring the released button's
				// artwork.
				mClearBtnUi = false;
				switch (v.getId()) {
				case R.id.button_back:
					v.setBackgroundResource(R.drawable.mid_back);
					break;
				case R.id.button_dpad_top:
					v.setBackgroundResource(R.drawable.mid_up);
					break;
				case R.id.button_volune_up:
					v.setBackgroundResource(R.drawable.mid_volume_up);
					break;
				case R.id.button_dpad_left:
					v.setBackgroundResource(R.drawable.mid_left);
					break;
				case R.id.button_enter:
					v.setBackgroundResource(R.drawable.mid_ok);
					break;
					
				case R.id.button_dpad_right:
					v.setBackgroundResource(R.drawable.mid_right);
					break;
				case R.id.button_mute:
					v.setBackgroundResource(R.drawable.mid_mute);
					break;
				case R.id.button_dpad_down:
					v.setBackgroundResource(R.drawable.mid_down);
					break;
				case R.id.button_volune_down:
					v.setBackgroundResource(R.drawable.mid_volume_down);
					break;
				}
				mLinearlayout_mid.setBackgroundResource(R.drawable.mid_pad);
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Event x/y are relative to the button, so adding its left/top puts them in
					// parent coordinates. For a button spanning 100..180 by 200..260, a touch at
					// x=90, y=30 maps to (190, 230), which is outside since 190 > 180, so the pad
					// is reset.
					boolean isContains = mBtnRect.contains(v.getLeft()
							+ (int) (event.getX()),
							v.getTop() + (int) (event.getY()));
					if (!isContains) {
						resetBtnView();
					}
				}
				break;
				
			}
			return false;
		}
	};

	/**
	 * Media buttons keep their artwork; dragging off one during a long press ends the press. The
	 * rect check works as in mOnTouchListener.
	 */
	private final View.OnTouchListener mMediaBtnOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "mMediaBtnOnTouchListener ACTION_DOWN");
				mBtnRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				break;
				
			case MotionEvent.ACTION_MOVE:
				boolean isContains = mBtnRect.contains(v.getLeft() + (int) (event.getX()), v.getTop()
						+ (int) (event.getY()));
				if (!isContains) {
					Log.d(TAG, "mMediaBtnOnTouchListener MotionEvent.ACTION_MOVE outSide Media Button");
					// Stops only when a long press is active, so a plain drag off the button sends
					// no MEDIA_PLAY.
					if (mLongClickFlag || mLongClickKb) {
						stopMediaLongPress();
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
	};
	

	Runnable runnable = new Runnable() {
		public void run() {
		};
	};

	/**
	 * Long press sets mLongClickFlag and runs a loop on a new thread that repeats until the flag
	 * is cleared. The view field passes the pressed button to that thread.
	 */
	private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		View view;
		@Override
		public boolean onLongClick(View v) {
			mLongClickFlag = true;
			mLongClickKb = false;
			view = v;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					int longClickCnt = 0;
					Log.d(TAG, "mMediaBtnOnTouchListener longClickCnt=0");
					while (mLongClickFlag) {
						longClickCnt++;
						if (mLongClickFlag) {
							mVibrator.vibrate(50);
						}

						// The tag must name a SendMsg.Direction constant, or valueOf throws on the
						// background thread.
						switch (SendMsg.Direction.valueOf(view.getTag().toString())) {
						case MEDIA_NEXT:
							// Fast forward and rewind are sent only on the first pass, when
							// longClickCnt is 1. Later passes only vibrate until the flag is
							// cleared.
							if (longClickCnt == 1) {
								sendMessage(SendMsg.MEDIA_FAST_FORWARD);
							}
							break;
							
						case MEDIA_PREVIOUS:
							if (longClickCnt == 1) {
								sendMessage(SendMsg.MEDIA_REWIND);
							}
							break;
							
						case ENTER:
							// Enter sends ALT_RIGHT once and then hands over to mLongClickKb,
							// which ends the loop after this pass and marks the coming click as
							// already handled.
							sendMessage(SendMsg.ALT_RIGHT);
							mLongClickKb = true;
							mLongClickFlag = false;
							break;
						}
					}
				}
			});
			thread.start();
			return false;
		}
	};

	/**
	 * Clearing both flags ends any running long-press loop and the swallowed-click state. It then
	 * always sends MEDIA_PLAY, even when the press being ended was on enter.
	 */
	private void stopMediaLongPress() {
		mLongClickFlag = false;
		mLongClickKb = false;
		sendMessage(SendMsg.MEDIA_PLAY);
	}

	/**
	 * Vibrates, then sends. A RemoteException is printed and dropped, so the caller never learns
	 * that the send failed. It also runs on the long-click thread, and it needs mVibrator, which
	 * only tab 0 sets.
	 */
	private void sendMessage(String sendMessage) {
		mVibrator.vibrate(50);
		try {
			SendMsg.sendBtnMessage(CupidMainActivity.getIBtService(), sendMessage);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends an active long press so the loop does not keep running while the fragment is
		// paused.
		if (mLongClickFlag || mLongClickKb) {
			stopMediaLongPress();
		}
	}
}
