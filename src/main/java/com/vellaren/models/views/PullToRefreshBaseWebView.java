package com.vellaren.models.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.vellaren.owners.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshBaseWebView extends PullToRefreshBase<BaseWebView> {

	static private final OnRefreshListener defaultOnRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView){
			BaseWebView webview=(BaseWebView) refreshView.getRefreshableView();
			webview.reload();
		}
	};
	private Mode defaultMode=Mode.PULL_FROM_START;
	
	public PullToRefreshBaseWebView(Context context) {
		super(context);
		super.setOnRefreshListener(defaultOnRefreshListener);
		setMode(defaultMode);
	}

	public PullToRefreshBaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnRefreshListener(defaultOnRefreshListener);
		setMode(defaultMode);
	}

	public PullToRefreshBaseWebView(Context context, Mode mode) {
		super(context, mode);
		super.setOnRefreshListener(defaultOnRefreshListener);
		setMode(mode);
	}

	public PullToRefreshBaseWebView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		super.setOnRefreshListener(defaultOnRefreshListener);
		setMode(mode);
	}
	

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	
	@Override
	protected BaseWebView createRefreshableView(Context context,
			AttributeSet attrs) {
		BaseWebView webview=new InternalWebViewSDK9(context, attrs);
		webview.setId(R.id.webview);
		return webview;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		float exactContentHeight = (float) Math
				.floor(getRefreshableView().getContentHeight()
						* getRefreshableView().getScale());
		return getRefreshableView().getScrollY() >= (exactContentHeight - getRefreshableView()
				.getHeight());
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@TargetApi(9)
	final class InternalWebViewSDK9 extends BaseWebView {

		// This value should be high enough to prevent compl overScrollBy
		// triggering
		// but low enough so that you can fling to overscroll and then stop the
		// over scrolling.
		static final int OVERSCROLL_FUZZY_THRESHOLD = 2;

		// How much the content will overscroll per pull attempt. It's 1.5x since
		// it feels more
		// natural when the overscroll is y < x where x is the pull amount.
		static final float OVERSCROLL_SCALE_FACTOR = 1.5f;

		@TargetApi(9)
		public InternalWebViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

}
