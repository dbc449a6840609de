/*
 * Shows the list of push messages fetched from the server. getPushMsg posts the GetPushList
 * action, turns each entry of the response's data array into a MsgBean appended to msgList, and
 * reports the outcome to MHandler. On what 1 the handler installs a NewsAdapter that renders
 * msgList; any other outcome becomes a toast. Tapping a row opens NewsDetailActivity with that
 * row's bean. back() finishes the screen and first starts MainActivity when its static reference
 * is null.
 */
package com.privobex.android.activity.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.MsgBean;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//消息列表
public class NewsActivity extends Activity implements View.OnClickListener {
   
	ListView newsListView;
	/**
	 * Shared by the request callback, the adapter and the item click listener. It is only appended
	 * to and never cleared, so each successful fetch adds its entries after any already present.
	 */
	ArrayList<MsgBean> msgList=new ArrayList<MsgBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_activity_news);
		initViews();
	}
	private void initViews(){
		findViewById(R.id.news_head_btn_left).setOnClickListener(this);
		newsListView=(ListView)findViewById(R.id.push_msg_list_view);
		newsListView.setOnItemClickListener(new OnPushMsgItemClickListener());
	  
	   getPushMsg();
	}
	private void getPushMsg(){
		// The Handler is created on the thread that calls getPushMsg, which is the main thread via
		// onCreate, so handleMessage runs there whichever thread delivers the callbacks.
		final MHandler mHandler=new MHandler();
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "GetPushList");
		
		RequestDataTool.getInstance(this).requestDataUsePOST("https://api.travel.example/Device_Lv/Getpushlist", map, new RequestDataTool.SuccessfulRequestData() {
			
			@Override
			public void onSuccess(String response) {
				
					LogUtils.setLog("消息信息", ""+response);
					Message msg=new Message();
					// Any exception while parsing, such as a missing field or a non-numeric
					// sendtime, ends up in the catch below. Entries added before the failure stay
					// in msgList, but no adapter is installed.
					try{
					
					LogUtils.setLog("优惠信息",response);
					JSONObject ob=new JSONObject(response);
					int status=ob.optInt("status");
					String status_msg=ob.optString("msg");
					 // Only status 1 counts as success; any other status toasts the server's msg
					 // text.
					 if(status==1){
						 JSONArray jsonArray=ob.optJSONArray("data");
						 
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObj=jsonArray.getJSONObject(i);
							MsgBean msgBean=new MsgBean();
							msgBean.msgId=jsonObj.getInt("id");
							msgBean.msgTitle=jsonObj.getString("subject");
							msgBean.msgContent=jsonObj.getString("content");
							msgBean.msgImage=jsonObj.getString("image");
							msgBean.msgUrl=jsonObj.getString("url");
							// sendtime arrives as a JSON string and must parse as a long, for
							// example "1500000000" gives 1500000000L.
							msgBean.msgLongTime=Long.parseLong(jsonObj.getString("sendtime"));
						    msgList.add(msgBean);
						}
						 msg.what=1;
						 // The handler ignores obj when what is 1, so this count text is never
						 // shown.
						 msg.obj="獲取"+msgList.size()+"條數據";
					    
						 mHandler.sendMessage(msg);
					 }else{
						 msg.what=0;
						 msg.obj=status_msg;
					  
						 mHandler.sendMessage(msg);
					 }
					 
				 
					}catch(Exception e){
					e.printStackTrace();
					msg.what=0;
					msg.obj="網絡異常，請稍後再試";
					mHandler.sendMessage(msg);
				
				}
				
				return;
			}
		}, new RequestDataTool.FailRequestData() {
			
			@Override
			public void onFail(String url) {
				Message msg=new Message();
				msg.what=0;
			    msg.obj="網絡異常，請稍後再試";
				mHandler.sendMessage(msg);
			  
			
				return;		
			}
			
		});
	}
	private class OnPushMsgItemClickListener implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Intent msgIntent=new Intent(NewsActivity.this, NewsDetailActivity.class);
			System.out.println(msgList.get(position).msgId+"-------------msgId_list");
			// The whole bean is passed too, so the detail screen can render without a second
			// request.
			msgIntent.putExtra("msgId", msgList.get(position).msgId);
			msgIntent.putExtra("msgBean", msgList.get(position));
			startActivity(msgIntent);
			 overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
		}	
	}
	private class NewsViewHolder {
		ImageView msgImage;
		TextView msgTitle;
		TextView msgContent;
	}
	private class NewsAdapter extends BaseAdapter{
		/**
		 * Holds the item bound by the latest getView call and starts as an empty bean.
		 */
		MsgBean msgBeanItem=new MsgBean();
		@Override
		public int getCount() {
			
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList==null?null:msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return msgList==null?0:msgList.get(position).msgId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Replaced on every call while msgList has entries, so each row shows the bean at its
			// own position.
			if(msgList!=null&&msgList.size()!=0){
				msgBeanItem=msgList.get(position);
			}
			NewsViewHolder preferentialViewHolder;
			// Rows are inflated once and then recycled, and their child views are cached in the
			// tag to avoid repeated lookups.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_push_msg_list, parent,false);
				preferentialViewHolder=new NewsViewHolder();
				preferentialViewHolder.msgImage=(ImageView)convertView.findViewById(R.id.item_push_msg_image);
				preferentialViewHolder.msgTitle=(TextView)convertView.findViewById(R.id.item_push_msg_title);
				preferentialViewHolder.msgContent=(TextView)convertView.findViewById(R.id.item_push_msg_content);
				
				convertView.setTag(preferentialViewHolder);
			}else{
				preferentialViewHolder=(NewsViewHolder) convertView.getTag();
			}
		
			preferentialViewHolder.msgTitle.setText(msgBeanItem.msgTitle);
			preferentialViewHolder.msgContent.setText(msgBeanItem.msgContent);
			String uri=msgBeanItem.msgImage;
			// Glide shows the spinner while loading and the error drawable on failure.
			// thumbnail(0.1f) first shows a preview at 10% of the full size.
			Glide.with(NewsActivity.this).load(uri)
			.placeholder(R.drawable.loading_spinner)
			.error(R.drawable.loading_spinner_error)
	        .thumbnail(0.1f)
			.centerCrop()
			.into(preferentialViewHolder.msgImage);
			return convertView;
		
		}
		
	}
	
	private class MHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// A new adapter is set on each success and reads msgList directly.
				newsListView.setAdapter(new NewsAdapter());
			}else{
				String message=(String)msg.obj;
				// Duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(NewsActivity.this, message, 0).show();
			}
			
		}
		
		
		
	}
	@Override
	public void onClick(View v) {
	   if(v.getId()==R.id.news_head_btn_left){
		   back();
	   }
		
	}
	@Override  
	public void onBackPressed() { 
		super.onBackPressed();
		back();  
	}
	private void back(){
		// A null static reference means no main screen is alive, so one is started before
		// finishing and back navigation lands on it.
		if(MainActivity.mainActivity==null){
			startActivity(new Intent().setClass(this, MainActivity.class));
		}
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity); 
	
	}
}
