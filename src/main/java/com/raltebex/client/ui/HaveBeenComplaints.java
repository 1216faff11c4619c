/*
 * Shows a complaint message passed in the starting intent's "msg" extra under a fixed title, with
 * a back image that closes the page.
 */
package com.raltebex.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

public class HaveBeenComplaints extends BaseActivity implements View.OnClickListener {
	private TextView complaintTextView;  // 投诉内容
	private TextView titleTextView;      // 标题内容
	private ImageView backImageView;     // 返回

	private String message;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView comes first so initViews can find the views; loadMessage must fill
		// message before showContent reads it, and setListeners needs the back image found by
		// initViews.
		this.setContentView(R.layout.activity_have_bean_complaints);

		// load the message
		loadMessage();
		// initialize the views.
		initViews();

		// fill the contents
		showContent();
		setListeners();
	}

	/**
	 * Load the message.
	 */
	private void loadMessage() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, message stays null.
		if (null != bundle) {
			message = bundle.getString("msg");
		}
	}

	/**
	 * Initialize views.
	 */
	private void initViews() {
		complaintTextView = (TextView) findViewById(R.id.have_bean_complaint);

		backImageView = (ImageView)findViewById(R.id.titile_left_imageview);
		titleTextView = (TextView) findViewById(R.id.titile_text);
	}

	/**
	 *  Show the content of the message.
	 */
	private void showContent() {
		// When no message arrived, the text view keeps what the layout gives it; the title is set
		// either way.
		if (!StringUtils.isEmpty(message)) {
			complaintTextView.setText(message);
		}

		titleTextView.setText("投诉");
	}

	/**
	 * Set listeners for all the views.
	 */
	private void setListeners() {
		backImageView.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
	}

	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			finishActivity(this);
			break;

		default:
			break;
		}
	}

}
