/*
 * Binds a list of notices to swipeable rows and lets each row's delete button remove its notice.
 * getView reuses each row's view holder, shortens long titles, colors them by read state and
 * attaches a delete listener. On delete, the row is removed from the shared list at once and a
 * worker thread sends a GET to the notice-delete endpoint. The worker reports the outcome to the
 * handler as a Message whose arg1 is one of the codes below, and the handler shows a Toast for it.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.DiffNoticeList;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.net.NetUtil;
import com.raltebex.client.view.SwipeAndPullListView;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SwipepulltorefreshAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<DiffNoticeList.Notice> listItems; // 数据集合
	/**
	 * May be null; it is used only to close swiped-open rows after a delete.
	 */
	private SwipeAndPullListView mListView;
	public SwipepulltorefreshAdapter(Context context, List<DiffNoticeList.Notice> data,
			int resource,SwipeAndPullListView listview) {
		this.context = context;
		this.itemViewResource = resource;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		mListView=listview;
	}

	/**
	 * Positions at or past the end are ignored, but a negative position still reaches List.remove
	 * and throws.
	 */
	public void remove(int position) {
		if (position < listItems.size()) {
			listItems.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	// 这个方法是核心!!!!!!!!!!!!!!!!!!!!!!!!
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// viewHolder的使用大大增强了性能
		final ListItemView listItemView;

		// 子项中ui
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied against the list.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.list_histroy_content = (TextView) convertView
					.findViewById(R.id.message_name);
			listItemView.deleteBtn = (TextView) convertView
					.findViewById(R.id.recent_del_btn);
			listItemView.tv_notice_time = (TextView)convertView.findViewById(R.id.tv_notice_time);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Captured at bind time so the click listener removes the row that was shown when it was
		// bound.
		final int index=position;
		final DiffNoticeList.Notice notice = listItems.get(position);
		// A read notice (1) gets the lighter gray and an unread one (0) the darker gray; any other
		// value leaves the text and color the recycled view had. A 40-character title becomes its
		// first 35 characters plus "...", 38 in all, and is written back into the notice. On a
		// later bind, cutting it again to 35 plus "..." gives the same text.
		if(1==notice.is_read){
			if(notice.title.length()>35){
				notice.title=notice.title.substring(0, 35)+"...";
			}
			listItemView.list_histroy_content.setText(notice.title);
			listItemView.list_histroy_content.setTextColor(Color.parseColor("#676767"));
		}else if(notice.is_read==0){
			if(notice.title.length()>35){
				notice.title=notice.title.substring(0, 35)+"...";
			}
			listItemView.list_histroy_content.setText(notice.title);
			listItemView.list_histroy_content.setTextColor(Color.parseColor("#404040"));
		}
		listItemView.tv_notice_time.setText(StringUtils.formatNoticeDate(notice.create_time));
		// The server delete runs in the background while the local list is updated at once. The
		// row therefore vanishes whatever the server replies.
		listItemView.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteNotice(notice.news_id);
				listItems.remove(index);
				notifyDataSetChanged();
				if(mListView!=null){
					mListView.closeOpenedItems();
				}
			}


			// Runs the request on a new thread because NetUtil.http_get blocks. Results go back
			// only through handler.
			private void deleteNotice(final int news_id) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A TreeMap keeps the parameter keys sorted when they are passed to
						// NetUtil._MakeURL_GET.
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("news_id",news_id);
						String url = NetUtil._MakeURL_GET(context, "http://shop.api.example/jkd1/system/notice_del.htm", params);
						// If the response is empty, arg1 stays 0 and the handler reaches its
						// default branch, so no Toast is shown.
						Message msg=Message.obtain();
						try {
							String json = NetUtil.http_get(url);
							if(!StringUtils.isEmpty(json)){
								JSONObject jsonStr=new JSONObject(json);
								String err_msg=jsonStr.getString("err_msg");
								int success=jsonStr.getInt("success");
								if(1==success){
									msg.obj=err_msg;
									msg.arg1=DELETE_NOTICE_INFO_SUCCESS;
								}else{
									msg.arg1=DELETE_NOTICE_INFO_FAILED;
									msg.obj=err_msg;
								}
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.obj=e;
						msg.arg1=MESSAGE_GETJSON_EXCEPTION;
						} catch (JSONException e) {
							e.printStackTrace();
							msg.obj=e.getMessage();
							msg.arg1=MESSAGE_GETINVATE_EXCEPTION;
						}
						// Sent in every case, including after a caught exception, so the UI thread
						// always receives one message per delete.
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's views so they are looked up once per inflated view.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView list_histroy_content;
		public ImageView icon;
		public TextView deleteBtn;
		public TextView tv_notice_time;
	}
	/**
	 * arg1 codes that the worker thread sets and handleMessage switches on.
	 */
	protected static final int DELETE_NOTICE_INFO_SUCCESS=3;
	protected static final int DELETE_NOTICE_INFO_FAILED=4;
	protected static final int MESSAGE_GETJSON_EXCEPTION=5;
	protected static final int MESSAGE_GETINVATE_EXCEPTION=6;
	/**
	 * The no-argument Handler is tied to the looper of the thread that builds the adapter, so the
	 * Toasts run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case DELETE_NOTICE_INFO_SUCCESS:
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_NOTICE_INFO_FAILED:
				String errorMsg=(String)msg.obj;
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_GETJSON_EXCEPTION:
				((AppException)msg.obj).makeToast(context);
				break;
			case MESSAGE_GETINVATE_EXCEPTION:
				String errorMsg1=(String)msg.obj;
				Toast.makeText(context, errorMsg1, Toast.LENGTH_SHORT).show();
				break;
				default:
					break;
			}
		}
	};
}
