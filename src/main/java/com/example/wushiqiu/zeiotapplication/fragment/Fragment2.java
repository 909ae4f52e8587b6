/*
 * Shows alarm records for one project in two tabs: unconfirmed (type 0) and confirmed (type 1).
 * Each tab is loaded by a POST request on an AsyncTask, and onPostExecute swaps in the new list
 * and builds a fresh adapter. A Timer reloads the unconfirmed tab every 30 seconds while that tab
 * is shown and batch editing is off. To confirm records, the user picks a reason from a popup,
 * whose list GetConfirmReasonsAsyncTask fills into warnReasons; one confirm request goes out per
 * record, and each success reloads the unconfirmed list. The tasks and handlers share the fields
 * type, currentPosition, selectedPositions, warnReasons and the static xmid.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.MainActivity;
import com.example.wushiqiu.zeiotapplication.activity.WarnRecordSearchActivity;
import com.example.wushiqiu.zeiotapplication.adapter.WarnAdapter;
import com.example.wushiqiu.zeiotapplication.adapter.WarnAdapter2;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;
import com.example.wushiqiu.zeiotapplication.popupwindow.PopupWarnConfirm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警记录
 */
public class Fragment2 extends MyLazyFragment implements View.OnClickListener {
	/**
	 * Points at the most recently created fragment; it is set in onCreate.
	 */
	public static Fragment2 instance=null;
	public static final String WARN_SEARCH = "com.wushiqiu.warn.record.search";
	public static String BEANS = "com.wushiqiu.beans";
	/**
	 * Project id, set once in initData and read by every request; GetConfirmReasonsAsyncTask reads
	 * it directly instead of taking it as a parameter.
	 */
	private static String xmid;
	private RecyclerView recyclerView;
	private Timer timer;
	private LinearLayoutManager llmanager;
	private TextView tv_edit,tv_stime,tv_ctime,tv_etime,tv_record,tv_val;
	private TextView tv_commit,tv_select_all,tv_cancle;
	/**
	 * Index into mWarns that sendConfirmRequest reads. The batch paths overwrite it for each
	 * selected position just before each call.
	 */
	private int currentPosition;
	private AlertDialog.Builder dialogBuilder;
	private View currentView;
	private SharedPreferences sp;
	private Context mContext;
	private List<WarnBean> mWarns;
	private ImageView iv_search,iv_cancle;
	private TextView tv_warn_unconfirm,tv_warn_confirm;
	private static WarnAdapter mainAdapter;
	private static WarnAdapter2 mainAdapter2;
	private LinearLayout activity_main;
	private AlertDialog dialog;
	private AlertDialog detailDialog;
	private LinearLayout myDialog,contentDialog;
	private EditText dialog_edit;
	private Button dialog_send, dialog_cancle;
	private List<WarnBean> indexWarns,mWarnsConfirm;
	private List<String> warnReasons;
	/**
	 * type is 0 for the unconfirmed tab and 1 for the confirmed tab. updateXmid sets it to 9999,
	 * which stops the timer poll and makes sendRequest() send nothing.
	 */
	private int type,unConfirmCount;
	private onWarnRecordRefreshLister mListener;
	private int currentPage=1;
	/**
	 * Unconfirmed count from the previous successful load; it is compared with the new count to
	 * decide whether App.hasRungOnce is reset.
	 */
	private int oldUnConfirmCount=0;
	/**
	 * Copy of the adapter's checked positions, taken when the commit button is pressed and
	 * iterated by both batch-confirm paths.
	 */
	private Set<Integer> selectedPositions;
	/**
	 * Alternates on each select-all tap, so the first tap selects every row and the second clears
	 * them.
	 */
	private boolean isSelectedAll=false;
	private boolean isPrepared;
	private boolean isFirstLoad=false;
	private PopupWarnConfirm pop;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		// The first run comes 30 seconds after creation and then every 30 seconds, on the Timer's
		// own thread, until onDestroy cancels it.
		startTimer();
	}

	public void startTimer(){
	 timer=new Timer();
	 timer.schedule(new TimerTask() {
		 @Override
		 public void run() {
		 	Log.e("wushiqiu","进入到了线程中");
			// tv_edit is hidden both on the confirmed tab and during batch editing, so this polls
			// only on the unconfirmed tab outside edit mode.
			if(type==0&&tv_edit.getVisibility()==View.VISIBLE){
				sendRequest(0);
			}
		 }
	 },30000,30000);

 }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.fragment_second, null);

		// Order matters: initView binds the views that initEvent wires up, and initData sets
		// mContext and xmid, which sendRequest and the adapters need.
		initView();
		initData();
		initEvent();

		// The unconfirmed tab is loaded first each time the view is created.
		sendRequest(0);

		return currentView;
	}

	/**
	 * Each call inflates a new dialog_write layout and a new builder, so the listeners set in
	 * showManualReasonDialog attach to these fresh views.
	 */
	private void initAlertDialog() {
		dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setIcon(null);
		myDialog = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_write, null);
		dialog_edit = (EditText) myDialog.findViewById(R.id.edit_text);
		dialog_send = (Button) myDialog.findViewById(R.id.dialog_send);
		dialog_cancle = (Button) myDialog.findViewById(R.id.dialog_cancle);
	}

	/**
	 * Rebinds the detail text views on every call, so showItemDetail always fills the dialog it is
	 * about to show.
	 */
	private void initDetailDialog() {
		dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setIcon(null);
		contentDialog = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_warn_record, null);

		tv_stime=(TextView)contentDialog.findViewById(R.id.tv_stime);
		tv_ctime=(TextView)contentDialog.findViewById(R.id.tv_ctime);
		tv_etime=(TextView)contentDialog.findViewById(R.id.tv_etime);
		tv_record=(TextView)contentDialog.findViewById(R.id.tv_record);
		tv_val=(TextView)contentDialog.findViewById(R.id.tv_val);
		iv_cancle=(ImageView)contentDialog.findViewById(R.id.iv_cancle);
	}
	/**
	 * 设置未确认报警记录,给Adapter填值
	 */
	private void initAdapter() {
		// A new WarnAdapter is created on every load, so any selection held by the previous
		// adapter is dropped.
		llmanager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(llmanager);
		mainAdapter = new WarnAdapter(mContext,mWarns,1);
		recyclerView.setAdapter(mainAdapter);

		// Stores the tapped row before opening the popup, because the confirm request later reads
		// mWarns.get(currentPosition).
		mainAdapter.setOnConfirmClickedListener(new WarnAdapter.OnConfirmClickedListener() {
			@Override
			public void OnConfirm(int position) {
				currentPosition=position;
				showPopupwindow();
			}
		});
	}

	private void showPopupwindow() {
	 darkenBackground(0.5f);

		// This freshly inflated view is never attached; it only gives showAtLocation a view to
		// anchor to.
		View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_second , null);
		 pop = new PopupWarnConfirm(mContext,warnReasons);
		pop.setOnItemClickedListener(new PopupWarnConfirm.onItemClickedListener() {
			@Override
			public void onClicked(int position) {
				// Both reason lists built by GetConfirmReasonsAsyncTask end with the manual-input
				// entry, so the last index opens the typed-reason dialog in single mode (flag 0).
				if(position==warnReasons.size()-1){
					showManualReasonDialog(0);
				}else{
					sendConfirmRequest(warnReasons.get(position));
				}

			}
		});
		//窗口关闭时恢复背景亮度
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			darkenBackground(1f);

			}
		});
		pop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}


	/**
	 * Batch counterpart of showPopupwindow: the chosen reason is applied to every position in
	 * selectedPositions.
	 */
	private void showPopupwindowMutipul() {
		darkenBackground(0.5f);

		View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_second , null);
		pop = new PopupWarnConfirm(mContext,warnReasons);
		pop.setOnItemClickedListener(new PopupWarnConfirm.onItemClickedListener() {
			@Override
			public void onClicked(int position) {
				if(position==warnReasons.size()-1){
					showManualReasonDialog(1);
				}else{
					// One request per selected row, with currentPosition set before each call
					// because sendConfirmRequest reads it right away. For example, selections {0,
					// 2} send two requests, for mWarns[0] and mWarns[2], with the same reason.
					for (Integer p:selectedPositions){
						currentPosition=p;
						sendConfirmRequest(warnReasons.get(position));
					}

				}

			}
		});
		//窗口关闭时恢复背景亮度
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				darkenBackground(1f);

			}
		});
		pop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Adapter for the confirmed tab; tapping a row opens the detail dialog for that index in
	 * mWarnsConfirm.
	 */
	private void initAdapter2() {
		llmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(llmanager);
		mainAdapter2 = new WarnAdapter2(mContext, mWarnsConfirm);
		recyclerView.setAdapter(mainAdapter2);

		mainAdapter2.setOnItemClickedListener(new WarnAdapter2.onItemClickedListener() {
			@Override
			public void onItemClicked(int position) {
			showItemDetail(position);
			}
		});
	}


	/**
	 * Sets the window alpha: 0.5 while a popup is open, and 1 on dismiss or after a successful
	 * confirm. FLAG_DIM_BEHIND is added on every call and is not cleared here.
	 */
	public void darkenBackground(Float bgcolor) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgcolor;
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Records the tab in the field type. GetAllWarnRecordAsyncTask keeps the value it was made with,
	 * so its result goes to that tab's list even after a later tab switch. Any value other than 0
	 * or 1 sends nothing.
	 */
	private void sendRequest(int type) {
		this.type=type;
		if(type==0){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			Date time = new Date(System.currentTimeMillis());
			String currentTime = sdf.format(time);
			GetAllWarnRecordAsyncTask async=new GetAllWarnRecordAsyncTask();
			// Queries from the fixed start string up to now. The fourth argument tells the task
			// whether to add the sfqr field.
			async.execute(xmid,"1970-01-01 00:00:00",currentTime,String.valueOf(type));

		}else if(type==1){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			Date time = new Date(System.currentTimeMillis());
			String currentTime = sdf.format(time);
			GetAllWarnRecordAsyncTask async=new GetAllWarnRecordAsyncTask();
			// Same range as the unconfirmed branch; with type "1" the task leaves sfqr out of the
			// body.
			async.execute(xmid,"1970-01-01 00:00:00",currentTime,String.valueOf(type));
		}
	}


	private void initData() {
		 mContext=getActivity();
		// The same "zeiot" preferences also supply the user id that sendConfirmRequest posts.
		sp= getActivity().getSharedPreferences("zeiot", Context.MODE_PRIVATE);
		Bundle bundle =  getArguments();
		// A stored xmid takes precedence, and the fragment argument under MainActivity.XMID is
		// used only when the stored value is empty.
		if(!TextUtils.isEmpty(sp.getString("xmid", null))){
			xmid=sp.getString("xmid",null);
		}else{
			xmid=bundle.getString(MainActivity.XMID);
		}

	}


	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Every click goes to onClick, which switches on the view id.
	 */
	private void initEvent() {
		iv_search.setOnClickListener(this);
		 tv_warn_unconfirm.setOnClickListener(this);
		 tv_warn_confirm.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_select_all.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);

	}


	private void initView() {
		recyclerView = (RecyclerView) currentView.findViewById(R.id.recyclerView);
		tv_edit=(TextView)currentView.findViewById(R.id.tv_edit);
		iv_search=(ImageView)currentView.findViewById(R.id.iv_search);
		tv_warn_unconfirm=(TextView)currentView.findViewById(R.id.tv_warn_unconfirm);
		tv_cancle=(TextView)currentView.findViewById(R.id.tv_cancle);
		tv_warn_confirm=(TextView)currentView.findViewById(R.id.tv_warn_confirm);
		activity_main=(LinearLayout)currentView.findViewById(R.id.activity_main);
		tv_commit=(TextView)currentView.findViewById(R.id.tv_commit);
		tv_select_all=(TextView)currentView.findViewById(R.id.tv_select_all);
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_commit:
				// A new set is filled from the adapter each time, so it does not change when a
				// later load rebuilds the adapter.
				selectedPositions=new HashSet<Integer>();
				selectedPositions.addAll(mainAdapter.getSelectedPosition());
				if(!selectedPositions.isEmpty()){
					showPopupwindowMutipul();
				}else{
					Toast.makeText(mContext,"您未选中任何报警记录",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_search:
				Intent intent = new Intent();
				intent.setClass(mContext, WarnRecordSearchActivity.class);
				// Passes the confirmed list shown on this tab to the search screen. Results come
				// back to onActivityResult under REQUEST_CODE.
				intent.putExtra(BEANS, (Serializable) mWarnsConfirm);
				startActivityForResult(intent, REQUEST_CODE);

				break;
			case R.id.tv_cancle:
				// Leaves batch mode and swaps the cancel, select-all and commit buttons back to
				// the edit button.
				mainAdapter.showBatchCancel(1);
				mainAdapter.notifyDataSetChanged();
				tv_cancle.setVisibility(View.GONE);
				tv_edit.setVisibility(View.VISIBLE);
				tv_select_all.setVisibility(View.GONE);
				tv_commit.setVisibility(View.GONE);
				break;
			case R.id.tv_select_all:
				// selectedPositions is cleared here, but the commit button copies it from the
				// adapter again, so select-all acts only through the adapter.
				selectedPositions=new HashSet<Integer>();
				if(!isSelectedAll){
					mainAdapter.selectAll();
					mainAdapter.notifyDataSetChanged();
					isSelectedAll=true;
				}else{
					mainAdapter.selectNone();
					mainAdapter.notifyDataSetChanged();
					isSelectedAll=false;
				}

				break;
			case R.id.tv_warn_unconfirm:
				// Styles the left segment as active. Showing tv_edit here also lets the timer poll
				// again.
				tv_warn_unconfirm.setBackground(getResources().getDrawable(R.drawable.shape_circle_left_blue));
				tv_warn_confirm.setBackground(getResources().getDrawable(R.drawable.shape_circle_right_white));
				tv_warn_unconfirm.setTextColor(getResources().getColor(R.color.color_white));
				tv_warn_confirm.setTextColor(getResources().getColor(R.color.color_blue));
				iv_search.setVisibility(View.GONE);
				tv_edit.setVisibility(View.VISIBLE);
				sendRequest(0);
				break;
			case R.id.tv_warn_confirm:
				tv_warn_unconfirm.setBackground(getResources().getDrawable(R.drawable.shape_circle_left_white));
				tv_warn_confirm.setBackground(getResources().getDrawable(R.drawable.shape_circle_right_blue));
				tv_warn_unconfirm.setTextColor(getResources().getColor(R.color.color_blue));
				tv_warn_confirm.setTextColor(getResources().getColor(R.color.color_white));
				// Shows search and hides edit; with tv_edit hidden, the timer poll is skipped
				// while this tab is open.
				iv_search.setVisibility(View.VISIBLE);
				tv_edit.setVisibility(View.GONE);
				sendRequest(1);
				break;
			case R.id.tv_edit:
				tv_edit.setClickable(true);
				// Enters batch mode; the adapter redraws its rows, and commit and select-all
				// become visible.
				mainAdapter.showBatchCancel(2);
				mainAdapter.notifyDataSetChanged();
				tv_cancle.setVisibility(View.VISIBLE);
				tv_edit.setVisibility(View.GONE);
				tv_select_all.setVisibility(View.VISIBLE);
				tv_commit.setVisibility(View.VISIBLE);

				break;
			default:
				break;
		}
	}

@Override
protected void onVisible() {
	// Repeats the last request when the fragment is not both prepared and visible, so the tab
	// shown is reloaded and the list set by updateXmid stays. Otherwise it only marks the first load.
	if(isPrepared&&isVisible){
		if(!isFirstLoad){
			isFirstLoad=true;

		}
	}else{
		sendRequest();
	}
}
	@Override
	protected void onInvisible() {
	}

	/**
	 * onActivityResult tests the result code against 2, not this request code.
	 */
	public static final int REQUEST_CODE = 2;




	/**
	 * Fetches the reason list shown in the confirm popup and stores it in warnReasons from the
	 * worker thread.
	 */
	class GetConfirmReasonsAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... strings) {
			Map<String, Object> result = new HashMap<>();
			HttpURLConnection connection = null;
			try {
				URL url = new URL(App.getInstance().URL+"/api/YY15/BJYYGET");

				// The body is a form-style string built by plain concatenation, with no URL
				// encoding.
				String dateParent = "xmid=" + xmid;

				connection = (HttpURLConnection) url.openConnection();
				// Only a 10-second connect timeout is set; no read timeout is configured.
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				OutputStream os = connection.getOutputStream();
				os.write(dateParent.getBytes()); //写入参数
				os.flush();
				os.close();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					byte[] data = getBytesByInputStream(inputStream);
					// new一个String对象  
					String backlogJsonStr = new String(data, "UTF-8");
					// The body arrives as a quoted string with escaped quotes. Removing every
					// backslash and then the first and last characters leaves raw JSON, for
					// example "{\"Table\":[]}" becomes {"Table":[]}.
					backlogJsonStr = backlogJsonStr.replace("\\","");
					backlogJsonStr = backlogJsonStr.substring(1,backlogJsonStr.length()-1);
					// When the body is empty after unwrapping, a built-in four-entry list is used;
					// it also ends with the manual-input entry.
					if(TextUtils.isEmpty(backlogJsonStr)){
						result.put("result", "success");
						warnReasons = new ArrayList<>();
						warnReasons.add("温度过高");
						warnReasons.add("设备损坏");
						warnReasons.add("其他");
						warnReasons.add("手动输入");
						return result;
					}
					try {
						JSONObject jsonObject = new JSONObject(backlogJsonStr);
						JSONArray jsonArray = jsonObject.getJSONArray("Table");

						warnReasons = new ArrayList<>();
						// Takes each row's name field, then appends the manual-input entry last so
						// the popup's final index opens the typed-reason dialog.
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject object=jsonArray.getJSONObject(j);
							warnReasons.add(object.getString("name"));
						}
						warnReasons.add("手动输入");
						result.put("result", "success");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> stringObjectMap) {
			// Only "success" is ever stored here, and it needs no further work because warnReasons
			// is already filled. With no key (network or parse error), nothing happens.
			if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
				if (((String) stringObjectMap.get("result")).equals("failed")) {
					Toast.makeText(mContext, "获取报警记录失败", Toast.LENGTH_SHORT).show();
				} else if (((String) stringObjectMap.get("result")).equals("success")) {
				}
			}
			super.onPostExecute(stringObjectMap);
		}
	}

	/**
	 * Reads the stream to the end in 1 KB chunks. A failed read goes on to the caller.
	 */
	private byte[] getBytesByInputStream(InputStream is) throws IOException {

		byte[] bytes = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = 0;

		try {
			// read returns -1 at the end of the stream, which ends the loop; a 1024-byte buffer
			// never yields a 0-byte read.
			while ((length = bis.read(buffer)) > 0) {
				baos.write(buffer, 0, length);
			}

			baos.flush();

			bytes = baos.toByteArray();

		} catch (IOException e) {

			e.printStackTrace();
			// Rethrown after logging, so the caller's IOException catch handles it and leaves the
			// result map without a key.
			throw e;

		} finally {

			// Both streams are closed even on failure; closing bis also closes the connection's
			// input stream.
			try {
				baos.close();
			} catch (IOException e) {

				e.printStackTrace();

			}
			try {
				bis.close();
			} catch (IOException e) {

				e.printStackTrace();

			}
		}
		return bytes;

	}

	//自定义dialog
	private void showManualReasonDialog(final int flag) {

		// flag 0 confirms only currentPosition, and any other value confirms every entry in
		// selectedPositions.
		initAlertDialog();
		dialogBuilder.setView(myDialog);
		dialogBuilder.setCancelable(true);
		dialog = dialogBuilder.create();
		//显示窗体
		dialog.show();
		//点击发送时提交输入的确认内容
		dialog_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String reason=dialog_edit.getText().toString().trim();
				// The text is trimmed, so blank input is rejected and the dialog stays open.
				if(TextUtils.isEmpty(reason)){
					Toast.makeText(mContext, "输入参数不能为空!", Toast.LENGTH_SHORT).show();
				}else {
					// The click handler already runs on the UI thread, so runOnUiThread runs the
					// block at once.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(flag==0){
								sendConfirmRequest(reason);
							}else{
								for (Integer p:selectedPositions){
									currentPosition=p;
									sendConfirmRequest(reason);
								}
							}
						}
					});
					dialog.dismiss();
				}
			}
		});
		//点击取消的时候取消显示
		dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both the cancel and the send paths close this dialog.
				dialog.cancel();
				dialog.dismiss();
			}
		});

	}

	/**
	 * position comes from a WarnAdapter2 click and indexes mWarnsConfirm, which a search result
	 * may have replaced.
	 */
	public void showItemDetail(int position){

		initDetailDialog();
		dialogBuilder.setView(contentDialog);
		dialogBuilder.setCancelable(true);
		detailDialog = dialogBuilder.create();
		detailDialog.setCanceledOnTouchOutside(true);
		tv_stime.setText("发生时间 ："+mWarnsConfirm.get(position).getWarnTime());
		tv_ctime.setText("确认时间 ："+mWarnsConfirm.get(position).getConfirmTime());
		tv_etime.setText("解除时间 ："+mWarnsConfirm.get(position).getFreeTime());
		tv_record.setText("报警记录 ："+mWarnsConfirm.get(position).getContent());
		tv_val.setText("采集值 ："+mWarnsConfirm.get(position).getVal());

		//显示窗体
		detailDialog.show();
		//点击X的时候取消显示
		iv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				detailDialog.cancel();
				detailDialog.dismiss();
			}
		});


	}

	/**
	 * Parameters are xmid, start time, end time and the tab type as a string, in that order.
	 */
	class GetAllWarnRecordAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		// the tab the request was made for, and its records, built on the worker thread and handed
		// to mWarns or mWarnsConfirm in onPostExecute
		private final int type = Fragment2.this.type;
		private List<WarnBean> warns = new ArrayList<>();

		@Override
		protected Map<String, Object> doInBackground(String... strings) {
			Map<String, Object> result = new HashMap<>();
			HttpURLConnection connection = null;
			try {
				URL url = new URL(App.getInstance().URL+"/api/YY15/BJJL");

				String dateParent = null;
				// With "0", the body gets sfqr=0, for example xmid=5&sdate=1970-01-01
				// 00:00:00&edate=<now>&sfqr=0; with "1", sfqr is omitted. Values are concatenated
				// without URL encoding.
				if(strings[3].equals("0")){
					 dateParent = "xmid=" + strings[0]+"&sdate="+strings[1]+"&edate="+strings[2]+"&sfqr="+strings[3];
				}else if(strings[3].equals("1")){
					 dateParent = "xmid=" + strings[0]+"&sdate="+strings[1]+"&edate="+strings[2];
				}
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				OutputStream os = connection.getOutputStream();
				os.write(dateParent.getBytes()); //写入参数
				os.flush();
				os.close();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					byte[] data = getBytesByInputStream(inputStream);
					// new一个String对象  
					String backlogJsonStr = new String(data, "UTF-8");
					backlogJsonStr = backlogJsonStr.replace("\\","");
					backlogJsonStr = backlogJsonStr.substring(1,backlogJsonStr.length()-1);
					// An empty body is reported as "nulll", which onPostExecute treats as an empty
					// unconfirmed list whatever the type.
					if(TextUtils.isEmpty(backlogJsonStr)){
						result.put("result", "nulll");

						return result;
					}
					try {
						JSONObject jsonObject = new JSONObject(backlogJsonStr);
						JSONArray jsonArray = jsonObject.getJSONArray("Table");

						// A fresh list replaces the old one in onPostExecute, so adapters built
						// earlier keep pointing at their previous list until initAdapter or
						// initAdapter2 is called.

							for (int j = 0; j < jsonArray.length(); j++) {
								WarnBean bean=new WarnBean();
								JSONObject object=jsonArray.getJSONObject(j);

								bean.setWarnType(object.getString("tp"));
								bean.setId(object.getString("id"));
								bean.setContent(object.getString("nr"));
								bean.setDepartmentName(object.getString("bmname"));
								bean.setEquipmentName(object.getString("name"));
								bean.setWarnTime(object.getString("stimes"));
								// qrtimes is read only when sfqr equals 是; otherwise the bean's
								// confirm time is left unset.
								if(object.getString("sfqr").equals("是")){
									bean.setConfirmTime(object.getString("qrtimes"));
								}
								bean.setFreeTime(object.getString("etimes"));
								bean.setVal(object.getString("val"));
								warns.add(bean);

							}



						// success is set only after every row parses. If any field is missing, a
						// JSONException skips this, and the partly filled warns list is never
						// handed over.
						result.put("result", "success");

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}


			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> stringObjectMap) {
			// With no result key (non-200 response, IO error or parse error), the screen and lists
			// stay as they were.
			if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
				if (((String) stringObjectMap.get("result")).equals("failed")) {
					mWarns = new ArrayList<>();
					tv_warn_unconfirm.setText("未确认报警("+mWarns.size()+")");
				} else if (((String) stringObjectMap.get("result")).equals("success")){
					// Every successful load also starts a reason fetch, which refills warnReasons
					// for the popup.
					GetConfirmReasonsAsyncTask asyncTask=new GetConfirmReasonsAsyncTask();
					asyncTask.execute();
					// Uses the type captured when the task was made, not the fragment's current
					// type.
					if(type==0){
						mWarns=warns;
						if(mWarns.size()<=0){
							// An empty list greys out the edit button and makes it unclickable; a
							// non-empty list restores it.
							tv_edit.setTextColor(mContext.getResources().getColor(R.color.color_gray_text));
							tv_edit.setClickable(false);
						}else{
							tv_edit.setTextColor(mContext.getResources().getColor(R.color.color_blue));
							tv_edit.setClickable(true);
						}
						unConfirmCount=mWarns.size();
						// App.hasRungOnce is reset only when the unconfirmed count has grown
						// since the previous load. For example, going from 2 to 3 resets it, while
						// 3 to 3 or 3 to 1 does not.
						if(oldUnConfirmCount<unConfirmCount){
							App.hasRungOnce=false;
						}
						// mListener must be set through setOnWarnRecordRefreshListener before a
						// load finishes; true marks a count that came from the network.
						mListener.onRefresh(mWarns.size(),true);//获取到未确认的报警记录的个数
						oldUnConfirmCount=mWarns.size();
						tv_warn_unconfirm.setText("未确认报警("+mWarns.size()+")");
						// Rebuilding the adapter here also replaces whichever adapter the
						// RecyclerView held, including the confirmed tab's.
						initAdapter();
					}else if(type==1){
						mWarnsConfirm=warns;
						initAdapter2();

					}






				} else if (((String) stringObjectMap.get("result")).equals("nulll")){
					// oldUnConfirmCount is not updated on this path. For example, with 3 before an
					// empty result and then 1, the check 3 < 1 fails and the ring flag stays as it
					// was.
					mWarns = new ArrayList<>();
					mListener.onRefresh(mWarns.size(),true);
					tv_warn_unconfirm.setText("未确认报警("+mWarns.size()+")");
					tv_edit.setTextColor(mContext.getResources().getColor(R.color.color_gray_text));
					tv_edit.setClickable(false);
					initAdapter();
				}
			}
			super.onPostExecute(stringObjectMap);
		}
	}

	/**
	 * Maps the record's warn type to a code: 参数 gives cs and 设备 gives sb. Any other type leaves
	 * result null, which concatenates as "null" in the body.
	 */
	private void sendConfirmRequest(String content){
		String result = null;
		if(!TextUtils.isEmpty(mWarns.get(currentPosition).getWarnType())){
			String type=mWarns.get(currentPosition).getWarnType();
			if(type.equals("参数")){
				result="cs";
			}else if(type.equals("设备")){
				result="sb";
			}
		}
	ConfirmWarnRecordAsyncTask async=new ConfirmWarnRecordAsyncTask();
	// Arguments are the type code, record id, reason text and the user id from preferences, in the
	// order the task reads them.
	async.execute(result,mWarns.get(currentPosition).getId(),content,sp.getString("id",null));
	}
	/**
	 * Posts one confirmation and reports success only when the server returns exactly 操作成功.
	 */
	class ConfirmWarnRecordAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... strings) {
			Map<String, Object> result = new HashMap<>();
			HttpURLConnection connection = null;
			try {
				URL url = new URL(App.getInstance().URL+"/api/YY15/QRBJ");
				// 确认内容为用户输入，需编码后再拼接
				String dataParame = "type=" + strings[0]+"&id="+strings[1]+"&qrnr="+URLEncoder.encode(strings[2], "UTF-8")+"&userid="+strings[3];

				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				OutputStream os = connection.getOutputStream();
				os.write(dataParame.getBytes()); //写入参数
				os.flush();
				os.close();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					byte[] data = getBytesByInputStream(inputStream);
					// new一个String对象  
					String backlogJsonStr = new String(data, "UTF-8");
					backlogJsonStr = backlogJsonStr.replace("\\","");
					backlogJsonStr = backlogJsonStr.substring(1,backlogJsonStr.length()-1);
					// An empty unwrapped body is reported as failed; any other non-empty text
					// besides the success string is shown to the user as-is.
					if(TextUtils.isEmpty(backlogJsonStr)){
						result.put("result", "failed");
						return result;
					}else{
						if(backlogJsonStr.equals("操作成功")){
							result.put("result", "success");
						}else{
							result.put("result", backlogJsonStr);
						}
					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}


			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> stringObjectMap) {
			if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
				if (((String) stringObjectMap.get("result")).equals("failed")) {
					Toast.makeText(mContext, "获取报警记录失败", Toast.LENGTH_SHORT).show();
				} else if (((String) stringObjectMap.get("result")).equals("success")) {
					Toast.makeText(mContext,"确认成功",Toast.LENGTH_SHORT).show();
					darkenBackground(1f);
					// Closes the popup stored in pop, which in batch mode is the same popup for
					// every request.
					pop.dismissPopupWindow();

					// Select-all is visible only in batch mode, so this leaves batch mode after a
					// success.
					if(tv_select_all.getVisibility()==View.VISIBLE){
						tv_cancle.setVisibility(View.GONE);
						tv_edit.setVisibility(View.VISIBLE);
						tv_select_all.setVisibility(View.GONE);
						tv_commit.setVisibility(View.GONE);
					}
					// Each success reloads the unconfirmed list; a batch of n records triggers n
					// reloads.
					sendRequest(0);

				}else{
					Toast.makeText(mContext,(String)stringObjectMap.get("result"),Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(stringObjectMap);
		}
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// indexWarns is reset to an empty list on every result.
		indexWarns=new ArrayList<>();
		// Result code 2 is the search screen returning filtered records. They replace the contents
		// of mWarnsConfirm and are pushed into WarnAdapter2.
		if(resultCode==2){
			// Filled in place, so mWarnsConfirm now holds the filtered records that showItemDetail
			// indexes.
			mWarnsConfirm.clear();
			mWarnsConfirm.addAll((List<WarnBean>) data.getSerializableExtra(BEANS));

			mainAdapter2.updateWarnBeans(mWarnsConfirm);
			mainAdapter2.notifyDataSetChanged();
		}
	}

	/**
	 * sum is the unconfirmed count; refresh is true after network loads and false when updateXmid
	 * supplies the list.
	 */
	public interface onWarnRecordRefreshLister{
		void onRefresh(int sum,boolean refresh);
	}
	public void setOnWarnRecordRefreshListener(onWarnRecordRefreshLister listener){
		this.mListener=listener;
	}

	/**
	 * With i == 1, the given list replaces mWarns and the unconfirmed tab is shown. type becomes
	 * 9999, so the timer and sendRequest() send nothing until a tab click sets type again. Other
	 * values of i do nothing.
	 */
	public void updateXmid(int i,List<WarnBean> lists) {
		if(i==1){
			type=9999;
			mWarns = new ArrayList<>();
			mWarns.addAll(lists);
			tv_warn_unconfirm.setBackground(getResources().getDrawable(R.drawable.shape_circle_left_blue));
			tv_warn_confirm.setBackground(getResources().getDrawable(R.drawable.shape_circle_right_white));
			tv_warn_unconfirm.setTextColor(getResources().getColor(R.color.color_white));
			tv_warn_confirm.setTextColor(getResources().getColor(R.color.color_blue));
			iv_search.setVisibility(View.GONE);
			tv_edit.setVisibility(View.VISIBLE);
			mListener.onRefresh(mWarns.size(),false);//获取到未确认的报警记录的个数
			tv_warn_unconfirm.setText("未确认报警(" + mWarns.size() + ")");
			initAdapter();
		}



	}

	public void updateMWarns(List<WarnBean> lists) {

	}


	/**
	 * Repeats the request for the current type; after updateXmid, type is 9999 and nothing is
	 * sent.
	 */
	public void sendRequest() {
		sendRequest(type);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the 30-second poll so no further request is started after the fragment is
		// destroyed.
		timer.cancel();
		timer=null;
	}
}
