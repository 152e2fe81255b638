/*
 * Implements a two-list brand and model picker. On create it loads brands from "/car/brand" into
 * the left list. Tapping a brand fetches that brand's models from "/car/models" into the right
 * list. Tapping a model returns its name and id as an OK result and also stores them in
 * InitClass.CAR_MODELS_NAME and CAR_MODELS_ID. Both lists use one adapter class whose mode flag
 * picks which activity field, data or dataRight, it reads, so each response only has to replace
 * that field and notify its adapter.
 */
package com.vellaren.owners.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaren.network.Request;
import com.vellaren.owners.R;
import com.vellaren.owners.datas.ApiResult;
import com.vellaren.owners.datas.CarBrandBean;
import com.vellaren.ta.util.bitmap.TABitmapCacheWork;
import com.vellaren.ta.util.bitmap.TABitmapCallBackHanlder;
import com.vellaren.ta.util.bitmap.TADownloadBitmapHandler;
import com.vellaren.ta.util.extend.draw.DensityUtils;
import com.vellaren.ta.util.http.AsyncHttpResponseHandler;
import com.vellaren.utils.AsyncRun;
import com.vellaren.utils.InitClass;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;

public class CarModelsActivtiy extends Activity {
	protected static final String TAG = "CarModelsActivtiy";
	private RelativeLayout button_back;
	public int requestOp = 0;
	/**
	 * Brand rows for the left list. Each "/car/brand" response replaces this with a new object.
	 * The adapter reads the field on every call instead of holding its own reference, so swapping
	 * the object is enough to change what it shows.
	 */
	public LinkedList<CarBrandBean> data;
	/**
	 * Model rows for the right list, holding only the most recently tapped brand's models. It
	 * stays empty until a brand is tapped.
	 */
	public LinkedList<CarBrandBean> dataRight;
	public MyAdapter myAdapter;
	public MyAdapter myAdapterRight;
	private ListView pull_refresh_list;
	private ListView pull_refresh_list1;
	/**
	 * Built in the brand adapter's constructor and used only by brand-mode rows.
	 */
	private TABitmapCacheWork imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carmodelsactivity);
		button_back = (RelativeLayout) findViewById(R.id.back);
		pull_refresh_list = (ListView) findViewById(R.id.pull_refresh_list);
		pull_refresh_list1 = (ListView) findViewById(R.id.pull_refresh_list1);
		button_back.setVisibility(View.VISIBLE);

		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id equals the position because getItemId returns the position unchanged. For
				// example, tapping the third row gives id 2 and reads data.get(2).
				int nPosition = (int) id;
				int brand_id = data.get(nPosition).id;
				Map<String, String> Data = new HashMap<String, String>();
				Data.put("brand_id", String.valueOf(brand_id));
				// The response replaces dataRight, so the right list shows only the latest brand's
				// models.
				asynGetCarModels("/car/models", Data);
			}

		});
		pull_refresh_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int nPosition = (int) id;
				String name = dataRight.get(nPosition).name;
				int id1 = dataRight.get(nPosition).id;
				Intent mIntent = new Intent(CarModelsActivtiy.this, SettingActivtiy.class);
				mIntent.putExtra("carModels", name);
				mIntent.putExtra("carModels_id", String.valueOf(id1));
				// Also stored in InitClass, where SettingActivtiy reads the name in onResume and
				// both values in setting.
				InitClass.CAR_MODELS_NAME = name;
				InitClass.CAR_MODELS_ID = String.valueOf(id1);
				setResult(Activity.RESULT_OK, mIntent);
				CarModelsActivtiy.this.finish();
			}

		});
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CarModelsActivtiy.this.finish();
			}
		});

		// Both lists must exist before the adapters are attached, since getCount reads their sizes
		// as soon as a list asks.
		data = new LinkedList<CarBrandBean>();
		dataRight = new LinkedList<CarBrandBean>();
		// Starts the brand request. The adapters read data lazily, so rows appear once the
		// response replaces data and notifies myAdapter.
		asynGet("/car/brand");
		// Mode 1 reads data and loads images. Mode 2, just below, reads dataRight and hides the
		// image view.
		myAdapter = new MyAdapter(CarModelsActivtiy.this, this, 1);
		pull_refresh_list.setAdapter(myAdapter);
		myAdapterRight = new MyAdapter(CarModelsActivtiy.this, this, 2);
		pull_refresh_list1.setAdapter(myAdapterRight);
	}

	private void asynGet(final String url) {
		Request client = new Request(InitClass.APPKEY, InitClass.SECRET);
		Map<String, String> Data = new HashMap<String, String>();
		// Only the brand request carries this display_type parameter. The model request sends just
		// the caller's map.
		Data.put("display_type", "simple");
		client.Get(url, Data, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				super.onSuccess(content);
				ApiResult mApiResult = new ApiResult();
				Gson gson = new Gson();
				mApiResult = gson.fromJson(content, ApiResult.class);
				// On a failed status nothing changes: the list keeps its previous rows and no
				// message is shown.
				if (mApiResult.resStatus()) {
					try {
						// The payload extracted by getApiData is parsed as a list of CarBrandBean,
						// the same bean type used for models.
						String data1 = mApiResult.getApiData(content).toString();
						Type lt = new TypeToken<LinkedList<CarBrandBean>>() {
						}.getType();
						data.clear();
						// Assigns a new list rather than filling the old one, so the clear() above
						// only empties the object being discarded.
						data = gson.fromJson(data1, lt);
						AsyncRun.run(new Runnable() {
							public void run() {
								myAdapter.notifyDataSetChanged();
							}
						});
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Handles the response the same way as asynGet, but writes dataRight, refreshes
	 * myAdapterRight, and sends the given parameters instead of display_type.
	 */
	private void asynGetCarModels(String url, Map<String, String> data2) {
		Request client = new Request(InitClass.APPKEY, InitClass.SECRET);
		client.Get(url, data2, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				super.onSuccess(content);
				ApiResult mApiResult = new ApiResult();
				Gson gson = new Gson();
				mApiResult = gson.fromJson(content, ApiResult.class);
				if (mApiResult.resStatus()) {
					try {
						String data1 = mApiResult.getApiData(content).toString();
						Type lt = new TypeToken<LinkedList<CarBrandBean>>() {
						}.getType();
						dataRight.clear();
						dataRight = gson.fromJson(data1, lt);
						AsyncRun.run(new Runnable() {
							public void run() {
								myAdapterRight.notifyDataSetChanged();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		/**
		 * The value i sets the mode. Any value other than 1 makes getCount read dataRight, but
		 * getView fills rows only for 1 and 2.
		 */
		private MyAdapter(Context context, CarModelsActivtiy activity, int i) {
			mInflater = LayoutInflater.from(context);
			request = i;
			// Only the brand adapter sets up image loading. Downloads are sized to 128dp on each
			// side, with R.drawable.tx1 shown while an image loads.
			if (request == 1) {
				TADownloadBitmapHandler downloadInforHandler = new TADownloadBitmapHandler(context,
						DensityUtils.dipTopx(context, 128), DensityUtils.dipTopx(context, 128));
				TABitmapCallBackHanlder callBackHandler = new TABitmapCallBackHanlder();
				callBackHandler.setLoadingImage(context, R.drawable.tx1);
				imageFetcher = new TABitmapCacheWork(context);
				imageFetcher.setProcessDataHandler(downloadInforHandler);
				imageFetcher.setCallBackHandler(callBackHandler);
			}
		}

		private int request;

		@Override
		public int getCount() {
			int count = 0;
			if (request == 1) {
				count = data.size();
			} else {
				count = dataRight.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; click listeners look rows up in data or
			// dataRight themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and caches its views in a ViewHolder once, then reuses them from the
			// view's tag when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (request == 1) {
				holder.title.setText(data.get(position).name);
				// Rows whose image URL is the empty string skip the fetch.
				if (!"".equals(data.get(position).img)) {
					imageFetcher.loadFormCache(data.get(position).img, holder.img);
				}
			} else if (request == 2) {
				holder.title.setText(dataRight.get(position).name);
				// Model rows never show an image, so the view is removed from layout.
				holder.img.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
