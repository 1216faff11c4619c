/*
 * Shows the invites the user has joined as a paged list that supports pull-to-refresh and
 * load-more. loadInvites fetches 10 items per page from JOIN_INVITE_LIST on a background thread
 * and posts one Message to handler, which runs on the main thread. In that Message, msg.what says
 * whether to replace inviteList (MSG_REFRESH) or append to it (MSG_ERROR, the load-more path), and
 * msg.arg1 carries 0 on success or an error code. pageIndex is shared by onLoad, onRefresh,
 * loadInvites and handler, and failed loads roll it back. The share button opens
 * AddShareInviteActivity and sets needRefresh, so onResume reloads from page 1.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.BaseListAdapter2;
import com.raltebex.client.bean.MineShareList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MineJoinInvitesActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListViewSimple.OnLoadListener, PullToRefreshListViewSimple.OnRefreshListener {
    /**
     * These constants serve two roles: as msg.what, MSG_REFRESH selects replace and MSG_ERROR
     * selects append, and as msg.arg1, MSG_ERROR and MSG_EXCEPTION mark failures while 0 marks
     * success.
     */
    private final static int MSG_REFRESH = 0;
    private final static int MSG_ERROR = 1;
    private final static int MSG_EXCEPTION = 2;
    /**
     * Compared with the server's err_code; when it matches, the error is reported with this code
     * and not as MSG_ERROR.
     */
    private final static int CODE_LOGIN_EXPIRED = 9001;
    PullToRefreshListViewSimple listView;
    BaseListAdapter2<MineShareList.MineShare, PullToRefreshListViewSimple> adapter;
    TextView titleText;
    RelativeLayout rootLayout;
    private MineShareList shareList;
    private ImageView backImage;
    /**
     * This same instance is handed to the adapter, so handler changes it in place and then calls
     * notifyDataSetChanged rather than giving the adapter a new list.
     */
    List<MineShareList.MineShare> inviteList = new ArrayList<MineShareList.MineShare>();

    /**
     * A 1-based page number; onLoad raises it before each request, and a failed load lowers it
     * again.
     */
    private int pageIndex = 1;

    /**
     * Set when the user leaves for the share screen; onResume checks it and reloads page 1 once.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_invite);
        initViews();
    }

    public void initViews() {
        backImage = (ImageView) findViewById(R.id.titile_left_imageview);
        backImage.setOnClickListener(this);
        System.out.println("===============>>>>>>>>1111111");
        titleText = (TextView) findViewById(R.id.titile_text);
        titleText.setText("来约会吧");
        listView = (PullToRefreshListViewSimple) findViewById(R.id.join_list);
        adapter = new BaseListAdapter2<MineShareList.MineShare, PullToRefreshListViewSimple>(this, inviteList, listView) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ViewHolder caches the row's child views in the row's tag, so each recycled row
                // looks them up only once.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(MineJoinInvitesActivity.this, R.layout.item_mine_share_invite, null);
                    holder.addressText = (TextView) convertView.findViewById(R.id.tv_addressinfo_invite);
                    holder.themeText = (TextView) convertView.findViewById(R.id.tv_theme_invite);
                    holder.timeText = (TextView) convertView.findViewById(R.id.tv_time_invite);
                    holder.participantText = (TextView) convertView.findViewById(R.id.tv_person_invite);
                    holder.shareButton = (TextView) convertView.findViewById(R.id.tv_mine_share_invite);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Views are recycled, so the time and participant text below are cleared when
                // absent; otherwise the recycled view's text would stay.
                final MineShareList.MineShare info = items.get(position);
                holder.addressText.setText(info.street);
                holder.themeText.setText(info.theme_name);
                // Drops the seconds field, e.g. "19:30:00" becomes "19:30". A value without a
                // colon clears the time text.
                if (!StringUtils.isEmpty(info.start_time) && info.start_time.lastIndexOf(":") != -1) {
                    String view_time = info.start_time.substring(0, info.start_time.lastIndexOf(":"));
                    holder.timeText.setText(view_time);
                } else {
                    holder.timeText.setText("");
                }
                if (!StringUtils.isEmpty(info.partic_number)) {
                    String numStr = "已有<font color='#2699F3'>" + info.partic_number + "</font>人赴约";
                    holder.participantText.setText(Html.fromHtml(numStr));
                } else {
                    holder.participantText.setText("");
                }
                // Only 0 and 1 restyle the button; for any other value the button keeps whatever
                // the recycled row last showed.
                if (info.is_share == 0) {
                    holder.shareButton.setBackgroundResource(R.drawable.ic_blue_btn_normal);
                    holder.shareButton.setText("去晒晒");
                    holder.shareButton.setTextColor(Color.parseColor("#2699F3"));
                } else if (1 == info.is_share) {
                    holder.shareButton.setBackgroundResource(R.drawable.ic_mine_red_bg);
                    holder.shareButton.setText("已晒过");
                    holder.shareButton.setTextColor(Color.parseColor("#ED6E65"));
                }
                System.out.println("===============>>>>>>>>1111111");
                final ViewHolder finalHolder = holder;
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The check compares the button text, so a row already showing "已晒过" does
                        // not open the share screen.
                        if (v == finalHolder.shareButton && finalHolder.shareButton.getText().equals("去晒晒")) {
                            //跳转到晒约页面
                            System.out.println("===============>>>>>>>>22222222");
                            Intent intent = new Intent(MineJoinInvitesActivity.this, AddShareInviteActivity.class);
                            // Concatenating with "" sends invite_id as a String extra.
                            intent.putExtra("invite_id", "" + info.invite_id);
                            MineJoinInvitesActivity.this.startActivity(intent);
                            // When the user comes back, onResume sees this flag and reloads page
                            // 1, so the row shows its new share state.
                            needRefresh = true;
                        }
                    }
                });
                // The address text carries the row's item, so the item click listener can recover
                // the item from the view.
                holder.addressText.setTag(info);
                return convertView;
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //头部不处理
                if (position == 0) return;
                MineShareList.MineShare info = null;
                // If the clicked view is the TextView itself, the tag is read from it directly;
                // otherwise it is read from the row's address text.
                if (view instanceof TextView) {
                    info = (MineShareList.MineShare) view.getTag();
                } else {
                    TextView tv = (TextView) view.findViewById(R.id.tv_addressinfo_invite);
                    if (tv != null) {
                        info = (MineShareList.MineShare) tv.getTag();
                    }
                }
                if (info != null) {
                    Intent intent = new Intent(MineJoinInvitesActivity.this, InviteDetailActivity.class);
                    intent.putExtra("invite_id", info.invite_id);
                    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setAdapter(adapter);
        // pageIndex is still 1 here, so the first request is for page 1.
        loadFirstPage();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    listView.onRefreshFinished();
                    // If the request succeeded but returned no MineShareList, arg1 stays at its
                    // default 0 and obj stays null, so the case is treated as an empty list.
                    if (msg.arg1 == 0) {
                        List<MineShareList.MineShare> result = (List<MineShareList.MineShare>) msg.obj;
                        if (result == null || result.isEmpty()) {
                            // An empty first page clears the backing list and hides the list view.
                            inviteList.clear();
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            inviteList.clear();
                            inviteList.addAll(result);
                            // The size of the page just received is passed to the list view.
                            listView.setResultSize(result.size());
                            adapter.notifyDataSetChanged();
                        }
                    } else if (msg.arg1 == CODE_LOGIN_EXPIRED) {
                        String errorMsg = (String) msg.obj;
                        Toast.makeText(MineJoinInvitesActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                    } else if (msg.arg1 == MSG_ERROR) {
                        String errorMsg = (String) msg.obj;
                        Toast.makeText(MineJoinInvitesActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_EXCEPTION) {
                        ((AppException) msg.obj).makeToast(MineJoinInvitesActivity.this);
                    }
                    break;
                // 加载更多的结果
                case MSG_ERROR:
                    listView.onLoadComplete();
                    // A failed page undoes onLoad's increment but never goes below 1. For example,
                    // onLoad raises pageIndex from 2 to 3; the request fails, the value returns to
                    // 2, and the next onLoad asks for page 3 again.
                    if (msg.arg1 != 0 && pageIndex > 1) {
                        pageIndex--;
                    }
                    if (msg.arg1 == 0) {
                        List<MineShareList.MineShare> result = (List<MineShareList.MineShare>) msg.obj;
                        if (result == null || result.isEmpty()) {
                            // An empty page passes 0 as the result size and leaves the list as it
                            // is.
                            listView.setResultSize(0);
                            adapter.notifyDataSetChanged();
                        } else {

                            // On load-more the new page is appended after the existing items
                            // rather than replacing them.
                            inviteList.addAll(result);
                            listView.setResultSize(result.size());
                            adapter.notifyDataSetChanged();
                        }
                    } else if (msg.arg1 == CODE_LOGIN_EXPIRED) {
                        String errorMsg = (String) msg.obj;
                        Toast.makeText(MineJoinInvitesActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                    } else if (msg.arg1 == MSG_ERROR) {
                        String errorMsg = (String) msg.obj;
                        Toast.makeText(MineJoinInvitesActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == MSG_EXCEPTION) {
                        ((AppException) msg.obj).makeToast(MineJoinInvitesActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * state becomes msg.what and picks the branch in handler. Without a network a toast is shown,
     * the refresh or load is finished and no message is sent.
     */
    private void loadInvites(final int state, final int page_index) {
        if (NetUtil.isNetworkAvailable(MineJoinInvitesActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    // msg.what is set before the request so that every outcome, including an
                    // exception, reaches the same branch of handler.
                    msg.what = state;
                    try {
                        TreeMap<String, Object> params = new TreeMap<>();
                        params.put("page_index", page_index);
                        // This page size must match the fixed size of 10 per page.
                        params.put("page_size", 10);
                        Result result = ApiHelper.request(MineJoinInvitesActivity.this, params, ApiUrls.JOIN_INVITE_LIST, MineShareList.class);
                        // Only a success value of 1 counts as success; any other value is reported
                        // by its err_code.
                        if (result.getSuccess() == 1) {
                            shareList = (MineShareList) result.getObject();
                            if (shareList != null) {
                                msg.arg1 = 0;
                                msg.obj = shareList.list;
                            }
                        } else {
                            if (result.getErr_code() == CODE_LOGIN_EXPIRED) {
                                msg.arg1 = CODE_LOGIN_EXPIRED;
                                msg.obj = result.getErr_msg();
                            } else {
                                msg.obj = result.getErr_msg();
                                msg.arg1 = MSG_ERROR;
                            }
                        }
                    } catch (AppException exception) {
                        exception.printStackTrace();
                        msg.obj = exception;
                        msg.arg1 = MSG_EXCEPTION;
                    }
                    // The background thread never touches views; it hands its result to handler,
                    // which applies it on the main thread.
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            Toast.makeText(MineJoinInvitesActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            // Without a network the spinner is stopped directly, because no Message will arrive to
            // do it.
            if (state == MSG_REFRESH) {
                listView.onRefreshFinished();
            } else {
                listView.onLoadComplete();
                // Undoes the increment onLoad made before calling, so the next load asks for the
                // same page again.
                pageIndex--;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_left_imageview:
                finishActivity(this);
                break;
            case R.id.titile_left_text:
                finish();
                break;
            default:
                break;
        }
    }


    private static class ViewHolder {
        TextView addressText;
        TextView themeText;
        TextView timeText;
        TextView shareButton;
        TextView participantText;
    }

    private void loadFirstPage() {
        // Uses the current pageIndex, which is 1 when called from initViews.
        loadInvites(MSG_REFRESH, pageIndex);
    }

    @Override
    public void onLoad() {
        // The increment happens before the request; loadInvites or handler lowers pageIndex again
        // if the request cannot be made or fails.
        pageIndex++;
        loadInvites(MSG_ERROR, pageIndex);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, and handler then replaces the whole list.
        pageIndex = 1;
        loadInvites(MSG_REFRESH, pageIndex);
    }

    @Override
    protected void onResume() {
        if (needRefresh) {
            // The flag is cleared before the refresh, so returning to this screen again does not
            // reload a second time.
            needRefresh = false;
            onRefresh();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(this);
    }
}
