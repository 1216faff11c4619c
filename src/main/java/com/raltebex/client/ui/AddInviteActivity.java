/*
 * Lets the user fill in and publish a drinking invitation: subject, time, address, pay type, party
 * size, description and one picture. Tapping submit validates the fields, shows a confirm dialog,
 * then submitInvite starts a worker thread that uploads the compressed picture and, only if that
 * works, sends the invite with the returned image URL as a GET request. The worker hands its
 * result to handler as a Message, and handler either opens InviteSuccessActivity or shows an
 * error. The address shown is rebuilt on each onResume from the "addinvite_config" preferences,
 * and the camera URI survives recreation through the saved-instance Bundle.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.FileUploader;
import com.raltebex.client.comm.FileUtils;
import com.raltebex.client.comm.ImageUtils;
import com.raltebex.client.comm.IntentUtils;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.TimePickerHelper;
import com.raltebex.client.view.WheelView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its own views and as a DialogInterface listener, where choice 0
 * starts the camera and choice 1 starts the gallery.
 */
@SuppressLint("InflateParams")
public class AddInviteActivity extends BaseActivity implements OnClickListener, DialogInterface.OnClickListener {

    /**
     * Request codes for startActivityForResult. The picture sheet starts the album and the camera
     * with 1001 and 1002. onActivityResult acts on those two and on REQUEST_BROWSE_LOCAL from the
     * large-image viewer.
     */
    private static final int REQUEST_CAPTURE_CAMERA = 0;
    private static final int REQUEST_PICK_PICTURE = 1;
    private static final int REQUEST_BROWSE_LOCAL = 2;
    private static final int REQUEST_PICK_ALBUM = 1001;
    private static final int REQUEST_TAKE_PHOTO = 1002;

    /**
     * Message.what codes that the worker thread in submitInvite sends to handler. Handler
     * dismisses the loading dialog before acting on any of them.
     */
    protected static final int MSG_PUBLISH_SUCCESS = 1;
    protected static final int MSG_ERROR_TOAST = 0;
    protected static final int MSG_JSON_ERROR = 2;
    protected static final int MSG_APP_EXCEPTION = 3;
    protected static final int MSG_LOGIN_EXPIRED = 4;

    /**
     * Rebuilt each time showDateTimePicker opens, and read only by that dialog's OK button.
     */
    private TimePickerHelper timePicker;
    /**
     * The "addinvite_config" store. onResume reads the two address parts from it, and submitInvite
     * reads latitude, longitude and the province, city and district ids.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private InputMethodManager inputMethodManager;
    /**
     * MediaStore row created before the camera is launched. It is saved in onSaveInstanceState and
     * restored in onCreate, so onActivityResult can still find the photo after the activity is
     * recreated.
     */
    private Uri cameraImageUri;

    private ImageView titleLeftImage;
    private TextView timeText;
    private TextView addressText;
    private EditText mainEdit;
    private ImageView inviteImageView;
    private EditText contentEdit;

    private LinearLayout discussAddressLayout;
    private ImageView discussAddressImage;

    /**
     * These are not kept exclusive by a RadioGroup. onClick unchecks the other three in each set
     * by hand.
     */
    RadioButton payByMeRadio, payByYouRadio, payAaRadio, payRandomRadio;
    RadioButton twoPersonRadio, fourPersonRadio, sixPersonRadio, eightPersonRadio;

    private Button submitButton;

    private TextView titleText;

    private LoadingDialog loadingDialog;

    private String picturePath;// 本地图片显示路径
    /**
     * This is the file that uploadPicture actually sends. After a non-empty pick it is never
     * empty, because setPicture falls back to the original path.
     */
    private String thumbnailPath;// 压缩后的图片
    private List<String> picPaths; // 选择的图片列表
    /**
     * Starts empty. uploadPicture fills it, submitInvite sends it as image_url, and the success
     * screen receives it as an extra.
     */
    private String uploadedImageUrl = ""; // 上传成功后的图片路径

    /**
     * Kept in a field so the listeners built inside showPickPictureDialog can dismiss it.
     */
    CustomDialog bottomDialog;

    /**
     * Null until a pay option is tapped, and the submit check rejects that. It holds the label
     * text, and only submitInvite turns it into a numeric pay_type.
     */
    private String payType;
    /**
     * 0 means no party size has been chosen. The four options set 2, 4, 6 or 8.
     */
    private int personNum;
    /**
     * These three are filled from the views only when publishing succeeds, just to be passed on as
     * extras.
     */
    private String inviteTime;
    private String inviteAddress;
    private String mainHint;
    /**
     * Written on the worker thread from result.invite_id. It keeps its earlier value, initially 0,
     * when the server's result is empty.
     */
    private int inviteId;

    /**
     * Flipped by the discuss-address row and sent as confer_flag 1 or 0.
     */
    boolean discussChecked = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread. This lets the worker thread in submitInvite hand over results that touch
     * views and show toasts.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message ends a publish attempt, so the spinner goes away whatever the outcome.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case MSG_ERROR_TOAST:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(AddInviteActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_PUBLISH_SUCCESS:
                    // Empties the directory returned by FileUtils.getCachePath, but only once the
                    // invite has been published.
                    FileUtils.clearPath(FileUtils.getCachePath());
                    Toast.makeText(AddInviteActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    // The form values are read at this moment, on the main thread, to build the
                    // extras for the success screen.
                    inviteTime = timeText.getText().toString().trim();
                    inviteAddress = addressText.getText().toString().trim();
                    mainHint = mainEdit.getText().toString().trim();
                    Intent intent = new Intent(AddInviteActivity.this, InviteSuccessActivity.class);
                    intent.putExtra("invite_time", inviteTime);
                    intent.putExtra("invite_address", inviteAddress);
                    intent.putExtra("paymentWay", payType);
                    intent.putExtra("personNum", personNum);
                    intent.putExtra("mainHint", mainHint);
                    // The worker set inviteId before sending this message, so the value from the
                    // response is used here.
                    intent.putExtra("invite_id", inviteId);
                    intent.putExtra("invite_success_image",uploadedImageUrl);
                    // Both the server URL from uploadPicture and the local path the user picked
                    // are passed on.
                    intent.putExtra("invite_success_local_image",picturePath);
                    startActivity(intent);
                    DialogHelper.animateNextPage(AddInviteActivity.this);
                    break;

                case MSG_JSON_ERROR:
                    String errorMsg3 = (String) msg.obj;
                    Toast.makeText(AddInviteActivity.this, errorMsg3, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_APP_EXCEPTION:
                    ((AppException) msg.obj).makeToast(AddInviteActivity.this);
                    break;
                case MSG_LOGIN_EXPIRED:
                    String errorMsg1 = (String) msg.obj;
                    Toast.makeText(AddInviteActivity.this, errorMsg1, Toast.LENGTH_SHORT).show();
                    // Login expired (err_code 9001 from the publish call): the server text is
                    // shown, then the login screen opens.
                    AddInviteActivity.this.startActivityAnimated(UserLoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The URI is restored before anything else. The camera app can keep the user away long
        // enough for this activity to be destroyed, and the REQUEST_TAKE_PHOTO result needs the
        // URI.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        setContentView(R.layout.activity_addinvite);
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById depends on the inflated layout.
     * Besides binding views, it clears the stored address parts so a fresh screen starts blank.
     */
    public void initViews() {
        titleLeftImage = (ImageView) findViewById(R.id.titile_left_imageview);
        titleLeftImage.setOnClickListener(this);

        timeText = (TextView) findViewById(R.id.addinvite_time);
        addressText = (TextView) findViewById(R.id.addinvite_address);
        mainEdit = (EditText) findViewById(R.id.addinvite_main_edit);
        inviteImageView = (ImageView) findViewById(R.id.select_invateimage);
        contentEdit = (EditText) findViewById(R.id.addinvite_content_edit);
        discussAddressLayout = (LinearLayout) findViewById(R.id.ll_discuss_address);
        discussAddressImage = (ImageView) findViewById(R.id.iv_discuss_address);

        titleText = (TextView) findViewById(R.id.titile_text);
        titleText.setTextColor(Color.WHITE);
        // The description gets the StringUtils filter plus a hard cap of 88 characters. The
        // subject gets the same filter with no length cap.
        contentEdit.setFilters(new InputFilter[]{StringUtils.createInputFilter(), new InputFilter.LengthFilter(88)});
        mainEdit.setFilters(new InputFilter[]{StringUtils.createInputFilter()});

        submitButton = (Button) findViewById(R.id.but_save_invite);

        payByMeRadio = (RadioButton) findViewById(R.id.tv_me_pay);
        payByYouRadio = (RadioButton) findViewById(R.id.tv_you_pay);
        payAaRadio = (RadioButton) findViewById(R.id.tv_aa_pay);
        payRandomRadio = (RadioButton) findViewById(R.id.tv_random_pay);

        twoPersonRadio = (RadioButton) findViewById(R.id.tv_two_person);
        fourPersonRadio = (RadioButton) findViewById(R.id.tv_four_person);
        sixPersonRadio = (RadioButton) findViewById(R.id.tv_six_person);
        eightPersonRadio = (RadioButton) findViewById(R.id.tv_more_eight_person);

        payByMeRadio.setOnClickListener(this);
        payByYouRadio.setOnClickListener(this);
        payAaRadio.setOnClickListener(this);
        payRandomRadio.setOnClickListener(this);

        twoPersonRadio.setOnClickListener(this);
        fourPersonRadio.setOnClickListener(this);
        sixPersonRadio.setOnClickListener(this);
        eightPersonRadio.setOnClickListener(this);

        discussAddressLayout.setOnClickListener(this);

        inviteImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        titleText.setText("发布约酒");

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Mode 0 is MODE_PRIVATE. The editor is kept so these removals can be committed right
        // away.
        preferences = getSharedPreferences("addinvite_config", 0);
        preferencesEditor = preferences.edit();
        // onResume builds the address field from these two keys. Removing them here means the
        // first onResume after creation shows an empty address, not one left over from an earlier
        // visit.
        preferencesEditor.remove("store_address1");
        preferencesEditor.remove("store_address2");
        preferencesEditor.commit();

        // 日期选择器
        timeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard tied to the subject field's window before the wheel dialog
                // covers the screen.
                forceHide(mainEdit);
                showDateTimePicker(true, true, true);
            }
        });

        //地址选择
        addressText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceHide(addressText);
                // No result code is used here. The address field changes only when onResume reads
                // the store_address keys as this screen comes back.
                startActivityAnimated(AddInviteActivity.this, InviteAddressActivity.class);

            }
        });
        // 长按浏览大图片
        inviteImageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The viewer opens only when a picture is set. Returning false otherwise leaves
                // the long click unconsumed.
                if (!StringUtils.isEmpty(picturePath)) {
                    browseLocalPictures(0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A single switch over view ids for every view registered with this in initViews. Each pay or
     * party-size case checks its own option, unchecks the three siblings and records the value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_discuss_address:
                if (!discussChecked) {
                    // The icon and the flag always change together, so the image shown matches
                    // what confer_flag will send.
                    discussAddressImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_selected_addinvite));
                    discussChecked = true;
                } else {
                    discussAddressImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_queding_focused));
                    discussChecked = false;
                }
                break;
            case R.id.tv_me_pay:
                payByMeRadio.setChecked(true);
                payByYouRadio.setChecked(false);
                payAaRadio.setChecked(false);
                payRandomRadio.setChecked(false);
                // These labels are the keys submitInvite maps to pay_type: 我付→0, AA制→1, 你付→2,
                // 石头剪刀布→3. For example, tapping tv_you_pay stores 你付, which is sent as pay_type 2,
                // not 1.
                payType = "我付";
                break;
            case R.id.tv_you_pay:
                payByMeRadio.setChecked(false);
                payByYouRadio.setChecked(true);
                payAaRadio.setChecked(false);
                payRandomRadio.setChecked(false);
                payType = "你付";
                break;
            case R.id.tv_aa_pay:
                payByMeRadio.setChecked(false);
                payByYouRadio.setChecked(false);
                payAaRadio.setChecked(true);
                payRandomRadio.setChecked(false);
                payType = "AA制";
                break;
            case R.id.tv_random_pay:
                payByMeRadio.setChecked(false);
                payByYouRadio.setChecked(false);
                payAaRadio.setChecked(false);
                payRandomRadio.setChecked(true);
                payType = "石头剪刀布";
                break;
            case R.id.tv_two_person:
                twoPersonRadio.setChecked(true);
                fourPersonRadio.setChecked(false);
                sixPersonRadio.setChecked(false);
                eightPersonRadio.setChecked(false);
                personNum = 2;
                break;
            case R.id.tv_four_person:
                twoPersonRadio.setChecked(false);
                fourPersonRadio.setChecked(true);
                sixPersonRadio.setChecked(false);
                eightPersonRadio.setChecked(false);
                personNum = 4;
                break;
            case R.id.tv_six_person:
                twoPersonRadio.setChecked(false);
                fourPersonRadio.setChecked(false);
                sixPersonRadio.setChecked(true);
                eightPersonRadio.setChecked(false);
                personNum = 6;
                break;
            case R.id.tv_more_eight_person:
                twoPersonRadio.setChecked(false);
                fourPersonRadio.setChecked(false);
                sixPersonRadio.setChecked(false);
                eightPersonRadio.setChecked(true);
                personNum = 8;
                break;
            case R.id.select_invateimage:
                showPickPictureDialog();
                break;
            case R.id.but_save_invite:
                // Checks run in this order and stop at the first failure with one toast: subject,
                // time, address, pay type, party size, description, picture. Only when all pass
                // does the confirm dialog appear, and only its OK button publishes.
                if (StringUtils.isEmpty(mainEdit.getText().toString().trim())) {
                    Toast.makeText(AddInviteActivity.this, "主题不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(timeText.getText().toString().trim())) {
                    Toast.makeText(AddInviteActivity.this, "时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(addressText.getText().toString().trim())) {
                    Toast.makeText(AddInviteActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(payType)) {
                    Toast.makeText(AddInviteActivity.this, "选择付款方式", Toast.LENGTH_SHORT).show();
                } else if (personNum == 0) {
                    Toast.makeText(AddInviteActivity.this, "选择聚会人数", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    Toast.makeText(AddInviteActivity.this, "请填写约酒描述", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(picturePath)) {
                    Toast.makeText(AddInviteActivity.this, "请选择要约酒的图片", Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog();
                }
                break;
            case R.id.titile_left_imageview:
                AddInviteActivity.this.finishActivity(AddInviteActivity.this);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a wheel dialog that starts at the current date and time. The year range runs from
     * this year to this year and the year wheel is hidden, so only month, day and the time wheels
     * can change. isShowTime is passed to TimePickerHelper, and isShowDate false also hides month
     * and day.
     */
    @SuppressLint("InflateParams")
    private void showDateTimePicker(boolean isShowDate, boolean isShowTime,
                                    boolean beginTime) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        View timepickerview = inflater.inflate(R.layout.time_picker_wheel, null);

        // Both year bounds are the current year, so the picker cannot move into another year.
        timePicker = new TimePickerHelper(timepickerview, isShowTime, year, year);
        timePicker.screenHeight = screenInfo.getScreenHeight();
        timePicker.setDateTime(year, month, day, hour, min);

        final CustomDialog dateDialog = new CustomDialog(this, R.style.customDialogStyle);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);

        dateDialog.setContentView(timepickerview);
        dateDialog.show();
        // setLayout is called after show(), giving the window full screen width and match-parent
        // height.
        dateDialog.getWindow().setLayout(screenInfo.getScreenWidth(), LayoutParams.MATCH_PARENT);

        Button button_ok = (Button) timepickerview.findViewById(R.id.dialog_button_ok);
        Button button_cancel = (Button) timepickerview.findViewById(R.id.dialog_button_cancle);

        button_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                preferences = getSharedPreferences("addinvite_config", 0);
                // Writes the chosen time into timeText. That text is what validation checks and
                // what submitInvite sends as invite_date.
                StringUtils.setTimeText(timePicker.getSelectedTime(), AddInviteActivity.this, timeText);
                dateDialog.dismiss();
            }
        });

        button_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dateDialog.dismiss();
            }
        });

        if (!isShowDate) { // 不显示日期
            WheelView years = (WheelView) timepickerview.findViewById(R.id.year);
            years.setVisibility(View.GONE);
            ((WheelView) timepickerview.findViewById(R.id.month)).setVisibility(View.GONE);
            ((WheelView) timepickerview.findViewById(R.id.day)).setVisibility(View.GONE);
        }
        // 年份总是隐藏
        WheelView years = (WheelView) timepickerview.findViewById(R.id.year);
        // Hidden in every case, since the year range is fixed to the current year.
        years.setVisibility(View.GONE);

        timepickerview.setFocusableInTouchMode(true);
        // A touch that reaches the root view without being taken by a wheel or a button closes the
        // dialog. Returning true consumes that touch.
        timepickerview.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (dateDialog != null && dateDialog.isShowing()) {
                    dateDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    // 发布确认弹窗
    @SuppressLint("InflateParams")
    public void showConfirmDialog() {
        // Touches outside the dialog are ignored; only OK, cancel or back close it. OK checks
        // isShowing before submitting, so once the first tap has dismissed the dialog, another tap
        // does not start a second upload thread.
        final CustomDialog dialog = new CustomDialog(AddInviteActivity.this, R.style.customDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.view_judge_dialog, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_line1 = (TextView) view.findViewById(R.id.dialog_line1);
        TextView dialog_line2 = (TextView) view.findViewById(R.id.dialog_line2);
        Button button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
        Button button_cancel = (Button) view.findViewById(R.id.dialog_button_cancle);
        dialog_title.setVisibility(View.VISIBLE);
        dialog_title.setText("你的约酒信息都填写正确了吗？");
        dialog_line1.setText("确定之后将会被海量酒友关注哦");
        // The second body line is blanked, so only the title and one line show.
        dialog_line2.setText("");
        button_ok.setText("确定");
        button_cancel.setTextColor(Color.RED);
        button_cancel.setText("取消");

        button_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    submitInvite();
                    dialog.dismiss();
                }
            }
        });
        button_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog. Returning false leaves the key event to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();

    }

    /**
     * Hides the soft keyboard for the window that holds view, so any attached view of this
     * activity will do.
     */
    public void forceHide(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        // Clears a leftover spinner first. The address is then a plain concatenation of the two
        // stored parts with no separator: "A" and "B" give "AB". When both are missing the result
        // is "", which the submit check rejects.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        String store_address = preferences.getString("store_address1", "");
        String input_addressinfo = preferences.getString("store_address2", "");

        addressText.setText(store_address + input_addressinfo);

        super.onResume();

        com.a.a.AppTrack.countViewWithTitle("PublishInvitePage", "发布约酒页", "ozsru=" + appContext.getTrackParam());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a capture still in progress keeps its target URI.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which 0 follows the same camera steps as the bottom sheet's camera button but with
        // REQUEST_CAPTURE_CAMERA. which 1 opens the gallery with REQUEST_PICK_PICTURE.
        switch (which) {
            case 0:
                // An empty MediaStore row is created first so its URI can be given as
                // EXTRA_OUTPUT, where the camera writes the full image. If no app handles the
                // intent, the row is deleted so no empty entry is left. A null insert only shows a
                // toast.
                cameraImageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, new ContentValues());
                if (cameraImageUri != null) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    if (IntentUtils.isIntentAvailable(this, i)) {
                        startActivityForResult(i, REQUEST_CAPTURE_CAMERA);
                    } else {
                        getContentResolver().delete(cameraImageUri, null, null);
                        Toast.makeText(this, getString(R.string.dont_have_camera_app), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.cant_insert_album), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(choosePictureIntent, REQUEST_PICK_PICTURE);
                break;
            default:
                break;
        }
    }

    // 显示选择图片的对话框
    @SuppressLint("InflateParams")
    private void showPickPictureDialog() {
        // A bottom sheet with album, camera and cancel; the third layout button is hidden. Each
        // action dismisses the sheet after starting its activity.
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
        bottomDialog = new CustomDialog(AddInviteActivity.this, R.style.customDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.view_common_dialog_bottom, null);
        view.findViewById(R.id.dialog_button3).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.dialog_button1)).setText(R.string.dialog_tv_album);
        ((Button) view.findViewById(R.id.dialog_button1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(choosePictureIntent, REQUEST_PICK_ALBUM);
                bottomDialog.dismiss();
            }
        });
        ((Button) view.findViewById(R.id.dialog_button2)).setText(R.string.dialog_tv_take_piture);
        ((Button) view.findViewById(R.id.dialog_button2)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the DialogInterface camera case, but the result comes back as
                // REQUEST_TAKE_PHOTO. The sheet is dismissed in every branch, including failures.
                cameraImageUri = AddInviteActivity.this.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, new ContentValues());
                if (cameraImageUri != null) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    if (IntentUtils.isIntentAvailable(AddInviteActivity.this, i)) {
                        AddInviteActivity.this.startActivityForResult(i, REQUEST_TAKE_PHOTO);
                    } else {
                        getContentResolver().delete(cameraImageUri, null, null);
                        Toast.makeText(AddInviteActivity.this, getString(R.string.dont_have_camera_app), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddInviteActivity.this, getString(R.string.cant_insert_album), Toast.LENGTH_SHORT).show();
                }
                bottomDialog.dismiss();

            }
        });
        ((Button) view.findViewById(R.id.dialog_button_cancel)).setText(R.string.cancel);
        ((Button) view.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.setContentView(view);
        bottomDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        bottomDialog.show();
        // Full screen width after show(), so touches on the sheet's empty area reach the root
        // view's listener below.
        bottomDialog.getWindow().setLayout(screenInfo.getScreenWidth(), LayoutParams.MATCH_PARENT);

        view.setFocusableInTouchMode(true);
        // Tapping anywhere on the sheet that is not a button closes it.
        view.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The only place the picture state changes. For a non-empty path it shows the image, stores
     * the path and compresses it; an empty result from compressImage falls back to the original
     * file. For an empty path it clears picturePath and shows the white placeholder, so the submit
     * check fails; thumbnailPath keeps its earlier value.
     */
    private void setPicture(String picPath) {
        if (!StringUtils.isEmpty(picPath)) {
            picturePath = picPath;
            inviteImageView.setImageBitmap(ImageUtils.loadBitmap(picPath, this));
            System.out.println("brow_img===============>" + picturePath);

            // 压缩图片
            thumbnailPath = ImageUtils.compressImage(this, picturePath);
            System.out.println("pictureThumblrPath===============>" + thumbnailPath);
            if (StringUtils.isEmpty(thumbnailPath)) {
                // 保存压缩后图片失败
                thumbnailPath = picPath;
            }
        } else {
            picturePath = "";
            inviteImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_white));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results change the picture. The one exception is a cancelled or failed
        // REQUEST_TAKE_PHOTO, whose row is removed below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_BROWSE_LOCAL:
                    // A null list, an empty list or a blank first path clears the picture.
                    // Otherwise the first path is applied again and compressed afresh.
                    picPaths = (List<String>) intent.getSerializableExtra("picpaths");
                    if (picPaths == null || picPaths.size() == 0 || StringUtils.isEmpty(picPaths.get(0))) {
                        setPicture("");
                    } else {
                        setPicture(picPaths.get(0));
                    }
                    break;
                case REQUEST_PICK_ALBUM:
                    Uri imageFileUri = intent.getData();
                    String picPath = IntentUtils.getPathFromUri(imageFileUri, this);
                    setPicture(picPath);
                    break;
                case REQUEST_TAKE_PHOTO:
                    // The camera wrote to cameraImageUri, so the path comes from that URI and not
                    // from the result intent.
                    String path = IntentUtils.getPathFromUri(cameraImageUri, this);
                    setPicture(path);
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && cameraImageUri != null) {
            // Deletes the empty MediaStore row created before launch, so a cancelled capture
            // leaves no blank album entry.
            getContentResolver().delete(cameraImageUri, null, null);
        }
    }

    // 打开本地图片浏览，传入当前选择的图片路径列表
    private void browseLocalPictures(int position) {
        // Always sends a one-element list holding picturePath, so position 0 is the only valid
        // index. The list and the position travel inside a nested Bundle under "extras".
        Intent intent = new Intent(AddInviteActivity.this, BrowserLocalPicActivity.class);
        Bundle extras = new Bundle();
        picPaths = new ArrayList<String>();
        picPaths.add(picturePath);
        extras.putStringArrayList("picpaths", (ArrayList<String>) picPaths);
        extras.putInt("position", position);
        intent.putExtra("extras", extras);
        startActivityForResult(intent, REQUEST_BROWSE_LOCAL);
    }

    /**
     * Shows the spinner, then on a new thread uploads the picture and publishes only if the upload
     * returns a URL, because image_url comes from that upload. Results on the publish path reach
     * handler as a Message, while an upload failure is reported through runOnUiThread.
     */
    private void submitInvite() {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 先提交图片
                if (uploadPicture(picturePath)) {
                    // Coordinates are stored as strings and parsed here, and a missing key gives
                    // 0.0. Missing region ids give 0.
                    double latitude = Double.valueOf(preferences.getString("latitude", "0"));
                    double longitude = Double.valueOf(preferences.getString("longitude", "0"));
                    // A TreeMap keeps the keys in sorted order, so buildSignedUrl meets the
                    // parameters alphabetically whatever order they are put in.
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    int mCurrentProviceId = preferences.getInt("mCurrentProviceId", 0);
                    int mCurrentCityId = preferences.getInt("mCurrentCityId", 0);
                    int mCurrentAreaId = preferences.getInt("mCurrentAreaId", 0);
                    // Every space is removed from the subject, not just those at the edges.
                    params.put("invite_name", mainEdit.getText().toString().trim().replace(" ", ""));
                    params.put("invite_date", timeText.getText().toString().trim());
                    params.put("province", mCurrentProviceId);
                    params.put("city", mCurrentCityId);
                    params.put("district", mCurrentAreaId);
                    params.put("address", addressText.getText().toString().trim());

                    if (discussChecked) {
                        params.put("confer_flag", 1);
                    } else {
                        params.put("confer_flag", 0);
                    }

                    params.put("longitude", longitude);
                    params.put("latitude", latitude);

                    // The submit check guarantees payType is one of the four labels set in
                    // onClick, so exactly one pay_type is put.
                    if ("我付".equals(payType)) {
                        params.put("pay_type", 0);
                    } else if ("AA制".equals(payType)) {
                        params.put("pay_type", 1);
                    } else if ("你付".equals(payType)) {
                        params.put("pay_type", 2);
                    } else if ("石头剪刀布".equals(payType)) {
                        params.put("pay_type", 3);
                    }

                    params.put("image_url", uploadedImageUrl);
                    params.put("invite_content", contentEdit.getText().toString().trim());
                    params.put("person_number", personNum);

                    // Builds the request URL from ApiUrls.PUBLISH_INVITE and params. The publish
                    // itself is a GET made through NetUtil.doGet.
                    String url = NetUtil.buildSignedUrl(AddInviteActivity.this, ApiUrls.PUBLISH_INVITE, params);
                    Message msg = Message.obtain();
                    try {
                        String json = NetUtil.doGet(url);
                        if (!StringUtils.isEmpty(json)) {
                            JSONObject jsonStr = new JSONObject(json);
                            // getString and getInt throw JSONException when a key is absent. That
                            // lands in the catch below and is reported as MSG_JSON_ERROR with the
                            // exception message.
                            String err_msg = jsonStr.getString("err_msg");
                            int err_code = jsonStr.getInt("err_code");
                            int success = jsonStr.getInt("success");
                            if (1 == success) {
                                // 该字段非空时才有 以下字段
                                String res = jsonStr.getString("result");
                                if (!TextUtils.isEmpty(res.trim())) {
                                    JSONObject object = jsonStr.getJSONObject("result");
                                    inviteId = object.getInt("invite_id");
                                }
                                msg.obj = err_msg;
                                msg.what = MSG_PUBLISH_SUCCESS;
                            } else {
                                // 需要重新登录
                                if (err_code == 9001) {
                                    msg.what = MSG_LOGIN_EXPIRED;
                                    msg.obj = err_msg;
                                } else {
                                    msg.what = MSG_ERROR_TOAST;
                                    msg.obj = err_msg;
                                }
                            }
                        } else {
                            // An empty or null body is reported with a fixed failure text instead
                            // of being parsed.
                            msg.what = MSG_ERROR_TOAST;
                            msg.obj = "发布失败";
                        }
                    } catch (AppException e1) {
                        // An AppException from the network call is forwarded whole, and handler
                        // lets it show its own toast.
                        e1.printStackTrace();
                        msg.obj = e1;
                        msg.what = MSG_APP_EXCEPTION;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.obj = e.getMessage();
                        msg.what = MSG_JSON_ERROR;
                    }
                    // sendMessage queues the result for the main thread, where handleMessage
                    // dismisses the spinner and acts on msg.what.
                    handler.sendMessage(msg);

                } else {
                    // handler is not used on this path, so the spinner is dismissed here before
                    // the upload-failure toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(AddInviteActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AddInviteActivity.this.finishActivity(AddInviteActivity.this);
    }

    /**
     * Uploads thumbnailPath to ApiUrls.UPLOAD_IMAGE. It succeeds only when the reply parses as
     * JSON with a "files" key, and the first array element's "path" becomes uploadedImageUrl. Any
     * exception, such as a reply that is not JSON or an empty files array, is printed and gives
     * false.
     */
    private boolean uploadPicture(String picpath) {
        boolean isStatus = false;
        try {
            String result = FileUploader.uploadFile(ApiUrls.UPLOAD_IMAGE, thumbnailPath);
            JSONObject jo = new JSONObject(result);
            if (jo.has("files")) {
                uploadedImageUrl = ((JSONObject) jo.getJSONArray("files").get(0)).getString("path");
                isStatus = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStatus;

    }
}
