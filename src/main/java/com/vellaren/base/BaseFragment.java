/*
 * Base fragment that logs each lifecycle step, reports page start and end to Umeng analytics, and
 * offers login navigation, toasts and a progress dialog to subclasses. A static context is set on
 * attach and swapped to the application context on detach. Every instance shares it, so the static
 * toast helpers use whichever activity attached last.
 */
package com.vellaren.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.vellaren.owners.activity.LoginActivtiy;
import com.vellaren.utils.AsyncRun;
import com.vellaren.utils.InitClass;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseFragment extends Fragment {
	final static String TAG = "BaseFragment";
	public HashMap<String, Object> inquiryData = new HashMap<String, Object>();
	public ProgressDialog progressDialog;
	public InitClass initclass = null;
	public static Context objContent;
	private final BaseFragment BF = setBF();

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach");
		super.onAttach(activity);
		objContent = activity;
	}
	
	private BaseFragment setBF(){
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Paired with onPageStart in onResume; both use TAG, so every subclass is reported under
		// the same page name.
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}
	 
	@Override
	public void onDestroyView() {
	    Log.d(TAG, "onDestroyView");
	    super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach");
		// 不再留住离开的 activity：之后的提示改用应用的 context
		if (objContent == getActivity()) {
			objContent = getActivity().getApplicationContext();
		}
		super.onDetach();
	}
	
	/**
	 * 跳转到登录界面
	 * */
	public void showLgoin(){
		Intent intent = new Intent(getActivity(), LoginActivtiy.class);
		// Request code 4: the login result comes back to this fragment's onActivityResult with
		// that code.
		startActivityForResult(intent, 4);
	}
	
	/**
	 * 提示性信息【非阻塞】
	 */
	public static void showMsg(final String msg) {
		AsyncRun.run(new Runnable() {
			public void run() {
				// Reads the shared context at the moment the runnable runs, not when showMsg was
				// called.
				Toast.makeText(objContent, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 显示消息，在屏幕中央
	 */
	public static void showMsgCenter(final String msg) {
		AsyncRun.run(new Runnable() {
			public void run() {
				Toast toast= Toast.makeText(objContent, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 方法简述:消息提示框
	 */
	public void newMsgBox() {
		String msgtitle = "提示信息";
		String msg = "加载中，请稍后......";
		newMsgBox(msg, msgtitle);
	}

	/**
	 * 方法简述:消息提示框
	 */
	public void newMsgBox(String msg, String msgtitle) {
		// Only builds and stores the dialog with the shared context; it is not shown here, so
		// callers show and dismiss progressDialog themselves. Each call replaces the previous
		// dialog reference.
		progressDialog = new ProgressDialog(objContent);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
	}

}
