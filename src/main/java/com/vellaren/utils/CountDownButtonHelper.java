/*
 * Drives a Button's countdown with an Android CountDownTimer. start disables the button, each tick
 * shows the whole seconds left, and the finish callback re-enables it, restores the text and
 * notifies the listener. The constructor takes seconds and converts them to milliseconds.
 */
package com.vellaren.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 倒计时按钮：计时中不可点并显示剩余秒数，结束后恢复文字、可点，并回调 finish()
 */
public class CountDownButtonHelper {
	private final Button mButton;
	private final String mDefaultText;
	private final CountDownTimer mTimer;
	private OnFinishListener mListener;

	public interface OnFinishListener {
		void finish();
	}

	/**
	 * @param max 总秒数
	 * @param interval 每步秒数
	 */
	public CountDownButtonHelper(Button button, String defaultText, int max, int interval) {
		mButton = button;
		mDefaultText = defaultText;
		// The long multipliers keep large second counts from overflowing int.
		mTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 向上取整，开始时显示 max
				mButton.setText((millisUntilFinished + 999) / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				mButton.setEnabled(true);
				mButton.setText(mDefaultText);
				// The listener is optional and may be set at any time before the timer ends.
				if (mListener != null) {
					mListener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mListener = listener;
	}

	public void start() {
		mButton.setEnabled(false);
		mTimer.start();
	}
}
