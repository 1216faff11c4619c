/*
 * Shows the user's sent invites in a pull-to-refresh list, fetched ten per page. requestInvites
 * fetches a page on a worker thread and posts it to handler, with what set to STATE_REFRESH or
 * STATE_LOAD_MORE and arg1 set to an outcome code: 0 success, 1 server error, 2 exception, 9001
 * login needed. The handler replaces or extends inviteInfos, the list the adapter draws from, and
 * advances pageIndex only after a successful load. Every onResume reloads page 1. Row buttons and
 * row taps open other screens depending on each invite's fields.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.BaseListAdapter2;
import com.raltebex.client.bean.InviteList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MineInviteActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshListViewSimple.OnLoadListener,
        PullToRefreshListViewSimple.OnRefreshListener {


    private PullToRefreshListViewSimple listView;
    private BaseListAdapter2<InviteList.InviteInfor, PullToRefreshListViewSimple> adapter;
    private static final int STATE_REFRESH = 0x00;
    private static final int STATE_LOAD_MORE = 0x01;
    private static final int STATE_RESERVED = 0x02;
    /**
     * Server error code for a required login, reused as an arg1 value so the handler can show its
     * message.
     */
    private static final int ERR_CODE_NEED_LOGIN = 9001;
    private TextView titleText;
    private ImageView backButton;
    /**
     * Written on the worker thread; the handler only reads the list passed in msg.obj.
     */
    private InviteList inviteList;
    /**
     * Shared with the adapter and changed only inside handler on the main thread, followed by
     * notifyDataSetChanged in every branch that adds rows.
     */
    private List<InviteList.InviteInfor> inviteInfos = new ArrayList<InviteList.InviteInfor>();
    /**
     * Kept in each row's tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView isAgree;
        TextView address;
        TextView theme;
        TextView time;
        TextView personCount;
        Button   seeButton;
        ImageView personImage;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_invite);
        initView();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    public void initView() {
        backButton = (ImageView) findViewById(R.id.titile_left_imageview);
        backButton.setOnClickListener(this);
        listView = (PullToRefreshListViewSimple) findViewById(R.id.join_list);
        titleText = (TextView) findViewById(R.id.titile_text);
        titleText.setText("来约会吧");
        adapter = new BaseListAdapter2<InviteList.InviteInfor, PullToRefreshListViewSimple>(this,inviteInfos,listView) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(MineInviteActivity.this, R.layout.item_mine_invite, null);
                    holder.seeButton = (Button)convertView.findViewById(R.id.but_see_invite);
                    holder.isAgree = (TextView)convertView.findViewById(R.id.tv_isagree_invite);
                    holder.address = (TextView)convertView.findViewById(R.id.tv_addressinfo_invite);
                    holder.theme = (TextView)convertView.findViewById(R.id.tv_theme_invite);
                    holder.time = (TextView)convertView.findViewById(R.id.tv_time_invite);
                    holder.personCount = (TextView)convertView.findViewById(R.id.tv_person_invite);
                    holder.personImage = (ImageView)convertView.findViewById(R.id.iv_person_invite);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                InviteList.InviteInfor info = items.get(position);
                // With no one attending, the count, the image and the view button are hidden; the
                // else branch makes all three visible again, because recycled rows may carry
                // either state.
                if(info.person_number == 0) {
                    holder.isAgree.setText("约会已发出");

                    holder.personCount.setVisibility(View.GONE);
                    holder.personImage.setVisibility(View.GONE);
                    holder.seeButton.setVisibility(View.GONE);
                }else {
                    holder.personImage.setVisibility(View.VISIBLE);
                    holder.isAgree.setText("已有人赴约");
                    holder.personCount.setVisibility(View.VISIBLE);
                    holder.seeButton.setVisibility(View.VISIBLE);
                    holder.personCount.setText(String.valueOf(info.person_number));
                    String numStr = "已有<font color='#ED464D'>" + info.person_number + "</font>人赴约";
                    // Replaces the plain count set just above; 3 shows as 已有3人赴约 with the number
                    // colored.
                    holder.personCount.setText(Html.fromHtml(numStr));
                }
                holder.address.setText(info.address);
                holder.theme.setText(info.theme);
                // Drops everything from the last colon on, so "10:30:00" shows as "10:30"; a
                // start_time with no colon makes substring throw StringIndexOutOfBoundsException.
                holder.time.setText(info.start_time.substring(0 ,info.start_time.lastIndexOf(":")));
                // A new listener is set on every bind so it reads the item at the row's current
                // position.
                holder.seeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MineInviteActivity.this, ReleasedInviteActivity.class);
                        i.putExtra("inviter_id", items.get(position).inviter_id);
                        i.putExtra("is_end",items.get(position).is_end);
                        startActivity(i);
                    }
                });
                // onItemClick reads the invite back from this tag.
                holder.address.setTag(info);
                return convertView;
            }
        };
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position,
                                    long id) {
                // Position 0 is ignored. For other rows the invite comes from the address view's
                // tag, and only is_end 0 opens InviteDetailActivity; a missing tag, is_end 1 or
                // any other value does nothing.
                if (position == 0) {
                } else {
                    InviteList.InviteInfor info = null;
                    if (view instanceof TextView) {
                        info = (InviteList.InviteInfor)view.getTag();
                    }else {
                        TextView tv = (TextView)view.findViewById(R.id.tv_addressinfo_invite);
                        if(tv!=null) {
                            info = (InviteList.InviteInfor) tv.getTag();
                        }
                    }
                    if(info == null || 1==info.is_end) {
                        return;
                    }
                    if(info.is_end == 0) {
                        Intent intent = new Intent(MineInviteActivity.this, InviteDetailActivity.class);
                        intent.putExtra("invite_id", info.inviter_id);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_REFRESH:
                    // The indicator is finished before the outcome is checked, so it stops even on
                    // errors.
                    listView.onRefreshFinished();
                    if (msg.arg1 == 0) {
                        @SuppressWarnings("unchecked")
                        List<InviteList.InviteInfor> list = (List<InviteList.InviteInfor>) msg.obj;
                        // An empty or null first page clears the rows and hides the list rather
                        // than showing it empty.
                        if (list == null || list.isEmpty()) {
                            inviteInfos.clear();
                            listView.setVisibility(View.GONE);
                            break;
                        }
                        inviteInfos.clear();
                        inviteInfos.addAll(list);
                        listView.setResultSize(list.size());
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
                        String tip = (String) msg.obj;
                        Toast.makeText(MineInviteActivity.this, tip, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 1) {
                        String mess = (String) msg.obj;
                        Toast.makeText(MineInviteActivity.this, mess, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 2) {
                        ((AppException) msg.obj).makeToast(MineInviteActivity.this);
                    }
                    break;
                case STATE_LOAD_MORE:
                    listView.onLoadComplete();
                    if (msg.arg1 == 0) {
                        // Advances even for an empty page, so the next onLoad asks for the page
                        // after it.
                        pageIndex++;
                        @SuppressWarnings("unchecked")
                        List<InviteList.InviteInfor> result = (List<InviteList.InviteInfor>) msg.obj;
                        if (result == null || result.isEmpty()) {
                            // An empty page reports a result size of 0 to the list view.
                            listView.setResultSize(0);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        inviteInfos.addAll(result);
                        listView.setResultSize(result.size());
                        adapter.notifyDataSetChanged();
                    } else if (msg.arg1 == ERR_CODE_NEED_LOGIN) {
                        String tip = (String) msg.obj;
                        Toast.makeText(MineInviteActivity.this, tip, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 1) {
                        String mess = (String) msg.obj;
                        Toast.makeText(MineInviteActivity.this, mess, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 2) {
                        ((AppException) msg.obj).makeToast(MineInviteActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posts the outcome to handler with what set to state. With no network it shows a toast and
     * finishes the refresh or load indicator itself.
     */
    private void requestInvites(final int state, final int pageIndex) {
        if (!NetUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            if (state == STATE_LOAD_MORE) {
                listView.onLoadComplete();
            } else {
                listView.onRefreshFinished();
            }
            return;
        }
        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = state;
                try {
                    TreeMap<String, Object> requestMap = new TreeMap<String, Object>();
                    // page_index is 1-based, matching pageIndex; page_size fixes ten rows per
                    // request.
                    requestMap.put("page_index", pageIndex);
                    requestMap.put("page_size", 10);
                    Result result = ApiHelper.request(MineInviteActivity.this, requestMap, ApiUrls.INVITE_LIST, InviteList.class);
                    if (result.getSuccess() == 1) {
                        inviteList = (InviteList) result.getObject();
                        // If the object is null, arg1 keeps Message.obtain's 0 and obj stays null,
                        // which the handler treats as an empty page.
                        if (inviteList != null) {
                            msg.arg1 = 0;
                            msg.obj = inviteList.list;
                        }
                    } else {
                        if (result.getErr_code() == ERR_CODE_NEED_LOGIN) {
                            msg.arg1 = ERR_CODE_NEED_LOGIN;
                            msg.obj = result.getErr_msg();
                        } else {
                            msg.obj = result.getErr_msg();
                            msg.arg1 = 1;
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.obj = e;
                    msg.arg1 = 2;
                }
                handler.sendMessage(msg);
            }
        }.start();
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
        }
    }
    /**
     * 1-based. onRefresh resets it to 1, and onLoad asks for the next page, which advances it only
     * when that page arrives.
     */
    private int pageIndex = 1;
    private void loadFirstPage(){
        pageIndex = 1;
        requestInvites(STATE_REFRESH, pageIndex);
    }
    @Override
    public void onLoad() {
        // pageIndex is left as it is here, so a load that fails asks for the same page again next
        // time. For example, after page 1 this asks for 2, and pageIndex becomes 2 only when the
        // handler gets arg1 0.
        requestInvites(STATE_LOAD_MORE, pageIndex + 1);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestInvites(STATE_REFRESH, pageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so pages loaded past the first are replaced by page
        // 1 once the response arrives.
        loadFirstPage();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AppTrack.countViewWithTitle("MyInviteListPage", "我的约会列表页", "ozsru=" + appContext.getLoginId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(this);
    }
}
