/*
 * Shows notices with a title, shaded by read state, and a formatted create time, and lets the user
 * delete a notice from its row. A delete tap starts a background thread and then removes the item
 * from the list at once and tells the swipe list view. The thread sends a signed GET request with
 * the notice id and posts the outcome to the adapter's Handler, which shows a toast. The local
 * removal does not wait for the server reply or depend on it.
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
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.SwipeAndPullListView;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表的adapter
 */
public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SwipeAndPullListView listView;

    /**
     * The caller supplies this row layout, and it must contain the message_name, recent_del_btn
     * and tv_notice_time views that getView looks up.
     */
    private int layoutResId;
    private List<DiffNoticeList.Notice> notices;

    /**
     * These codes travel in Message.arg1 from the worker thread to the handler.
     */
    protected static final int MSG_DELETE_SUCCESS = 3;
    protected static final int MSG_SERVER_ERROR = 4;
    protected static final int MSG_APP_EXCEPTION = 5;
    protected static final int MSG_JSON_ERROR = 6;

    public NoticeAdapter(Context context, List<DiffNoticeList.Notice> data, int resource, SwipeAndPullListView listview) {
        this.context = context;
        this.layoutResId = resource;
        this.inflater = LayoutInflater.from(context);
        this.notices = data;
        this.listView = listview;
    }

    /**
     * Positions at or past the end are ignored; otherwise the item is removed and the list
     * redrawn.
     */
    public void removeItem(int position) {
        if (position < notices.size()) {
            notices.remove(position);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return this.notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoticeViewHolder listItemView;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            listItemView = new NoticeViewHolder();
            listItemView.titleText = (TextView) convertView.findViewById(R.id.message_name);
            listItemView.deleteButton = (TextView) convertView.findViewById(R.id.recent_del_btn);
            listItemView.timeText = (TextView) convertView.findViewById(R.id.tv_notice_time);
            convertView.setTag(listItemView);
        } else {
            listItemView = (NoticeViewHolder) convertView.getTag();
        }

        // index is the position at bind time; the delete listener removes this index from the
        // list.
        final int index = position;
        final DiffNoticeList.Notice notice = notices.get(position);
        // Titles longer than 35 characters are cut to 35 plus "..." and written back into the
        // notice, so a 40-character title becomes 38 characters and later binds cut it to the same
        // text again. Read notices get the lighter grey and unread ones the darker grey; any other
        // is_read value leaves the title text and color as the recycled row had them.
        if (1 == notice.is_read) {
            if (notice.title.length() > 35) {
                notice.title = notice.title.substring(0, 35) + "...";
            }
            listItemView.titleText.setText(notice.title);
            listItemView.titleText.setTextColor(Color.parseColor("#676767"));
        } else if (notice.is_read == 0) {
            if (notice.title.length() > 35) {
                notice.title = notice.title.substring(0, 35) + "...";
            }
            listItemView.titleText.setText(notice.title);
            listItemView.titleText.setTextColor(Color.parseColor("#404040"));
        }
        listItemView.timeText.setText(StringUtils.formatTime(notice.create_time));

        listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server request starts first; the row is then removed locally without waiting
                // for the reply, and the list view is told that an item is gone.
                deleteNotice(notice.news_id);
                notices.remove(index);
                notifyDataSetChanged();
                if (listView != null) {
                    listView.onItemRemoved();
                }

            }

            private void deleteNotice(final int news_id) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // A TreeMap keeps the parameter keys in sorted order before they go to
                        // buildSignedUrl with the delete endpoint.
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("news_id", news_id);
                        String url = NetUtil.buildSignedUrl(context, ApiUrls.DELETE_NOTICE, params);
                        // Message.obtain takes a pooled message. arg1 stays 0 when the reply is
                        // empty, and the handler's default branch ignores that, so an empty reply
                        // shows nothing.
                        Message msg = Message.obtain();
                        try {
                            String json = NetUtil.doGet(url);
                            if (!StringUtils.isEmpty(json)) {

                                JSONObject jsonStr = new JSONObject(json);
                                String err_msg = jsonStr.getString("err_msg");
                                int success = jsonStr.getInt("success");
                                // Only success 1 counts as deleted; any other value passes err_msg
                                // on as a server error. A missing key raises JSONException, which
                                // is handled below.
                                if (1 == success) {
                                    msg.obj = err_msg;
                                    msg.arg1 = MSG_DELETE_SUCCESS;

                                } else {
                                    msg.arg1 = MSG_SERVER_ERROR;
                                    msg.obj = err_msg;

                                }
                            }

                        } catch (AppException e) {
                            e.printStackTrace();
                            // The exception itself travels in obj, so the handler can have it show
                            // its own toast.
                            msg.obj = e;
                            msg.arg1 = MSG_APP_EXCEPTION;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // the handler shows this as text
                            msg.obj = e.getMessage();
                            msg.arg1 = MSG_JSON_ERROR;
                        }
                        // The message is sent in every case, including an empty reply.
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });

        return convertView;
    }

    /**
     * Created without a Looper argument, the Handler binds to the looper of the thread that
     * constructs the adapter, so results from the worker thread are handled there.
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // JSON and server errors both carry a String in obj and toast it; app exceptions carry
            // the AppException object.
            switch (msg.arg1) {
            case MSG_DELETE_SUCCESS:
                Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                break;
            case MSG_JSON_ERROR:
                String errorMsg = (String) msg.obj;
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                break;
            case MSG_SERVER_ERROR:
                String errorMsg2 = (String) msg.obj;
                Toast.makeText(context, errorMsg2, Toast.LENGTH_SHORT).show();
                break;
            case MSG_APP_EXCEPTION:
                ((AppException) msg.obj).makeToast(context);
                break;
            default:
                break;
            }
        };
    };

    /**
     * icon is never looked up in getView.
     */
    static class NoticeViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView deleteButton;
        public TextView timeText;
    }
}
