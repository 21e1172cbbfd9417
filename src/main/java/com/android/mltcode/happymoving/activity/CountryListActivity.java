/*
 * Lets the user pick a weather city at two levels: countries from WeatherDao first, then the
 * cities of the tapped country, or name matches typed into the search box. curType records which
 * list is showing. Tapping a country reloads the list with its cities. Tapping an entry in either
 * city list stores it under "key_weather_city" in the bracelet settings and returns RESULT_OK. The
 * side bar jumps to the first entry whose initial matches the touched letter.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.CommonAdapter;
import com.android.mltcode.happymoving.adapter.ViewHolder;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.weather.WeatherDao;
import com.android.mltcode.happymoving.entity.CountryBean;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市列表
 */
public class CountryListActivity extends BaseActivity {
	
	private List<CountryBean> mList = new ArrayList<>();
	private ListView listView;
	private CountryAdapter mAdapter;
	private SideBar mSideBar;
	private EditText edtSearch;
	private TextView tvSelected;
	private WeatherDao weatherDao;
	private boolean isCh;
	/**
	 * Holds 0 for the country list, 1 for a country's cities and 2 for search results. initData
	 * sets it and the item click handler reads it.
	 */
	private int curType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list);
		initTitleBar(R.string.chooise_city);
		weatherDao = new WeatherDao(getApplicationContext());
		isCh = ContextUtil.isZh(getApplicationContext());
		edtSearch = (EditText) findViewById(R.id.find_city_edt);
		listView = (ListView) findViewById(R.id.listview);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		tvSelected = (TextView) findViewById(R.id.selected_tv);
		tvSelected.setText(getString(R.string.current_city) + ContextUtil.getCity(getApplicationContext()));
		
		mAdapter = new CountryAdapter(this, mList, R.layout.item_textview_left);
		listView.setAdapter(mAdapter);
		
		initData(0, null);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no entry starts with that letter, so the list stays where it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CountryBean bean = mList.get(position);
				if(curType == 0){
					initData(1, String.valueOf(bean.id));
				}else{
					Settings.bracelet().putObject("key_weather_city", bean);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		
		
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only non-empty text triggers a search, so clearing the box keeps the last
				// results on screen.
				if(!TextUtils.isEmpty(s)){
					initData(2, s.toString());
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from request code 1 is passed on, and this screen closes with the same
		// result.
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				setResult(resultCode);
				finish();
			}
		}
	}
	
	/**
	 * 初始化数据
	 * @param type
	 * @param mark
	 */
	private void initData(int type, String mark){
		// Clears mList before querying, so a null from the dao leaves the list empty. Mode 1 turns
		// the country id string back into an int. Mode 2 searches the Chinese or English name
		// column, chosen by the locale read in onCreate.
		this.curType = type;
		mList.clear();
		if(type == 0){
			updateUI(weatherDao.getCountryList());
		} else if(type == 1){
			updateUI(weatherDao.getCityList(ContextUtil.toInt(mark)));
		}else{
			updateUI(weatherDao.getCityList(isCh? "namech": "nameen", mark));
		}
	}
	
	private void updateUI(List<CountryBean> result){
		if(result != null){
			// Sorts by the first character of the locale's name so entries with the same initial
			// sit together. getPositionForSection relies on this to find where a letter group
			// starts.
			Collections.sort(result, new Comparator<CountryBean>() {
				@Override
				public int compare(CountryBean lhs, CountryBean rhs) {
					return lhs.getFirstChar(isCh).compareTo(rhs.getFirstChar(isCh));
				}
			});
			mList.addAll(result);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 城市适配器
	 */
	class CountryAdapter extends CommonAdapter<CountryBean> {
		
		public CountryAdapter(Context context, List<CountryBean> datas, int layoutId) {
			super(context, datas, layoutId);
		}
		
		@Override
		public void convert(ViewHolder holder, CountryBean item) {
			holder.setTextView(R.id.text, ContextUtil.isZh(getApplicationContext()) ? item.namech
				: item.nameen);
		}
		
		
		/**
		 * Scans mList in order and returns the index of the first entry whose upper-cased initial
		 * equals the side bar letter, or -1 if there is none. For entries starting "a", "b", "b",
		 * touching "B" returns 1.
		 */
		public int getPositionForSection(char firstChar) {
			for (CountryBean item : mList) {
				String initial = item.getFirstChar(isCh).toUpperCase();
				if (initial.charAt(0) == firstChar) {
					return mList.indexOf(item);
				}
			}
			return -1;
		}
	}
	
	
}
