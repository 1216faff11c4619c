/*
 * Lets the user compose a share for an invite: text of up to 120 characters plus pictures picked
 * from the album or taken with the camera. The local paths of those pictures live in picPaths,
 * which the grid adapter displays and the preview screen can replace. Submitting runs two
 * background steps that hand off through uiHandler. The upload thread sends the files and stores
 * the returned server paths in uploadedImages. On MSG_UPLOADED the publish thread posts the text
 * and up to four image paths with the invite id, and on success the local pictures are deleted and
 * the activity closes.
 */
package com.raltebex.client.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.AddPicsGridAdapter;
import com.raltebex.client.bean.ImageUpload;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.FileUploader;
import com.raltebex.client.comm.ImageUtils;
import com.raltebex.client.comm.IntentUtils;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 分享邀约界面
 * 
 */
public class AddShareInviteActivity extends BaseActivity implements
        View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    protected static final int STATE_IDLE = 0;
    /**
     * Request codes that tell onActivityResult which launched screen is answering; the album,
     * camera and preview codes all differ.
     */
    private static final int REQUEST_ALBUM = 0x3E9;
    private static final int REQUEST_CAMERA = 0x3EA;
    /**
     * Values the worker threads put in Message.what; handleMessage switches on them.
     */
    private static final int MSG_APP_ERROR = -1;// 异常
    private static final int MSG_FAILURE = -2; // 出错
    private static final int MSG_TOAST = 0; // 提示
    private static final int MSG_SUCCESS = 1; // 成功
    private static final int MSG_UPLOADED = 2; // 图片上传成功
    private static final int REQUEST_PREVIEW = 0X002;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView leftTitleView;
    private TextView titleView;
    private EditText contentEdit;
    private GridView picGrid;
    private AddPicsGridAdapter picAdapter;
    private Button submitButton;
    private TextView hintView;
    private Uri cameraUri;
    /**
     * List returned by the preview screen; its contents are copied into picPaths.
     */
    private List<String> pickedPaths;
    private String inviteId;// 邀约Id
    private CustomDialog choiceDialog;
    private LoadingDialog loadingDialog;
    /**
     * Request parameters for the publish call, filled on the publish thread; the TreeMap keeps the
     * keys sorted.
     */
    private TreeMap<String, Object> shareParams = new TreeMap<String, Object>();
    /**
     * Local picture paths shown by the grid, which is handed this same list, so each change must
     * be followed by notifyDataSetChanged.
     */
    private List<String> picPaths = new ArrayList<String>();
    /**
     * Null until an upload succeeds; written by the upload thread and read later by the publish
     * thread.
     */
    private List<ImageUpload> uploadedImages = null;
    /**
     * The Handler is built on the thread that constructs the activity, so the upload and publish
     * threads reach the UI only through messages sent to it. Every message closes the loading
     * dialog first. That includes MSG_UPLOADED; publishShare shows the dialog again while the
     * publish request runs.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Only MSG_UPLOADED leads to further work; every other code ends the submit attempt
            // here.
            switch (msg.what) {
            case MSG_SUCCESS:
                Toast.makeText(AddShareInviteActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                // On success the screen closes and a flag is saved in the "share_manger"
                // preferences; commit writes it synchronously.
                finishActivity(AddShareInviteActivity.this);
                prefsEditor.putBoolean("add_share_suc", true).commit();
                System.out.println("============" + sharedPrefs.getBoolean("add_share_suc", false));
                break;
            case MSG_FAILURE:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A failure with no message, such as a null err_msg, closes the dialog without a
                // toast.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    Toast.makeText(AddShareInviteActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case MSG_APP_ERROR:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ((AppException) msg.obj).makeToast(AddShareInviteActivity.this);
                break;
            case MSG_TOAST:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (msg.obj != null) {
                    Toast.makeText(AddShareInviteActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // Chains the publish step after the upload; with no invite id nothing is published and
            // only the dialog closes.
            case MSG_UPLOADED:
                if (!TextUtils.isEmpty(inviteId)) {
                    publishShare(inviteId);
                }
                break;
            default:
                break;
            }
            // Returning false lets Handler.handleMessage run too, which this plain Handler does
            // not override.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera Uri must outlive recreation of the activity so that a REQUEST_CAMERA result
        // can still read or delete that image.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        setContentView(R.layout.activity_add_share_invite);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    public void onResume() {
        super.onResume();
    };

    @Override
    public void onPause() {
        super.onPause();
    };

    private void initViews() {
        // The "invite_id" extra later becomes theme_id in the publish request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inviteId = bundle.getString("invite_id");
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        leftTitleView = (TextView) findViewById(R.id.titile_left_text);
        leftTitleView.setText(R.string.back);
        // setCompoundDrawables draws a drawable only within its bounds, so they are set to its
        // minimum size first.
        Drawable ic_back = getResources().getDrawable(R.drawable.ic_common_back);
        ic_back.setBounds(0, 0, ic_back.getMinimumWidth(), ic_back.getMinimumHeight());
        leftTitleView.setCompoundDrawables(ic_back, null, null, null);
        leftTitleView.setCompoundDrawablePadding(10);
        leftTitleView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titile_text);
        titleView.setText(R.string.add_share_invite);
        picGrid = (GridView) findViewById(R.id.gv_share_invite);
        picGrid.setOnItemClickListener(this);
        picAdapter = new AddPicsGridAdapter(this, picPaths);
        picGrid.setAdapter(picAdapter);
        hintView = (TextView) findViewById(R.id.tv_hint);
        // The counter starts at 0 characters; InviteTextWatcher updates it.
        hintView.setText("0" + getString(R.string.share_invite_text_hint));
        contentEdit = (EditText) findViewById(R.id.et_share);
        contentEdit.addTextChangedListener(new InviteTextWatcher());
        // Text passes the StringUtils filter and is capped at 120 characters, the same limit
        // InviteTextWatcher checks.
        contentEdit.setFilters(new InputFilter[] { StringUtils.createInputFilter(),
                new InputFilter.LengthFilter(120) });
        submitButton = (Button) findViewById(R.id.bt_share_invite);
        submitButton.setOnClickListener(this);
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPrefs = getSharedPreferences("share_manger", 0);
        prefsEditor = sharedPrefs.edit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftInput();
        // Any position past the last picture opens the chooser; with two pictures, position 2
        // opens it while 0 and 1 open the preview.
        if (position >= picPaths.size()) {
            showPicChooser();
        } else {
            if (position < picPaths.size()) {
                openPicPreview(position);
            }
        }
    }

    /**
     * 打开图片预览界面
     */
    private void openPicPreview(int position) {
        Intent intent = new Intent(this, BrowserLocalPicActivity.class);
        Bundle extras = new Bundle();
        // The cast holds because picPaths is created as an ArrayList.
        extras.putStringArrayList("picpaths", (ArrayList<String>) picPaths);
        extras.putInt("position", position);
        intent.putExtra("extras", extras);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_share_invite:
            String share_context = contentEdit.getText().toString().trim();
            // Only the text is required; with no pictures the upload still runs, with an empty
            // file list.
            if (StringUtils.isEmpty(share_context)) { // 文字为空
                Toast.makeText(this, "请填写内容哦", Toast.LENGTH_SHORT).show();
                return;
            }
            uploadPics(1);
            break;
        case R.id.titile_left_text: // 返回按钮
            deleteTempPics();
            finishActivity(this);
            break;
        }
    }

    private void addPicPath(String picPath) {
        // Skips null or empty paths, such as a failed thumbnail lookup, so the grid never gets a
        // blank entry.
        if (picPath != null && !TextUtils.isEmpty(picPath)) {
            picPaths.add(picPath);
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser may still be showing when the launched screen returns.
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        // A cancelled or failed capture leaves the empty MediaStore row inserted before the camera
        // started, so it is deleted and the Uri cleared.
        if (requestCode == REQUEST_CAMERA && resultCode != RESULT_OK && cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PREVIEW:
                // The preview result replaces the whole list, so pictures removed there disappear
                // here too.
                picPaths.clear();
                pickedPaths = (List<String>) data.getSerializableExtra("picpaths");
                picPaths.addAll(pickedPaths);
                picAdapter.notifyDataSetChanged();
                break;
            case REQUEST_ALBUM: // 相册选择
                Uri albumUri = data.getData();
                // The album returns a content Uri; it is turned into a file path, and the path
                // from ImageUtils.getThumbnailPath is what gets stored.
                String imagePath = IntentUtils.getPathFromUri(albumUri, this);
                if (!TextUtils.isEmpty(imagePath)) {
                    String thumbnailPath = ImageUtils.getThumbnailPath(this, imagePath);
                    addPicPath(thumbnailPath);
                }
                break;
            case REQUEST_CAMERA: // 摄像头拍摄
                // The camera writes to cameraUri, which was passed as EXTRA_OUTPUT, so the path
                // comes from that Uri rather than from data.
                String cameraImagePath = IntentUtils.getPathFromUri(cameraUri, AddShareInviteActivity.this);
                if (!TextUtils.isEmpty(cameraImagePath)) {
                    String thumbnailPath = ImageUtils.getThumbnailPath(this, cameraImagePath);
                    addPicPath(thumbnailPath);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadPics(final int state) {
        // Offline, only a toast is shown and no thread starts.
        if (NetUtil.isNetworkAvailable(this) == true) {
            loadingDialog.show();
            new Thread() {
                @Override
                public void run() {
                    // The message is taken from uiHandler's pool, and each run sends exactly one
                    // message back at the end.
                    Message msg = uiHandler.obtainMessage();
                    List<File> files = new ArrayList<File>();
                    // Only paths that still point to regular files are sent; vanished files are
                    // dropped without notice.
                    for (int i = 0; i < picPaths.size(); i++) {
                        File file = new File(picPaths.get(i));
                        if (file.isFile() && file.exists()) {
                            files.add(file);
                        }
                    }
                    try {
                        String json = FileUploader.uploadFiles(ApiUrls.UPLOAD_FILES_URL, "", files);
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            // Success needs "status" equal to 1; otherwise the server's "err_msg"
                            // becomes the failure text.
                            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                                // Each successful upload builds a new list, replacing any earlier
                                // one.
                                uploadedImages = new ArrayList<ImageUpload>();
                                // For example, a "files" array holding two objects yields two
                                // ImageUpload entries, each with path, originalFilename and
                                // fieldName.
                                if (!TextUtils.isEmpty(jsonObject.getString("files"))) {
                                    JSONArray array = new JSONArray(jsonObject.getString("files"));
                                    for (int i = 0; i < array.length(); i++) {
                                        ImageUpload imageUpload = new ImageUpload();
                                        imageUpload.path = array.getJSONObject(i).getString("path");
                                        imageUpload.originalFilename = array.getJSONObject(i).getString(
                                                "originalFilename");
                                        imageUpload.fieldName = array.getJSONObject(i)
                                                .getString("fieldName");
                                        uploadedImages.add(imageUpload);
                                    }
                                }
                                msg.what = MSG_UPLOADED;
                            } else {
                                msg.obj = jsonObject.get("err_msg");
                                msg.what = MSG_FAILURE;
                            }
                        } else {
                            msg.obj = "上传失败";
                            msg.what = MSG_FAILURE;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.obj = "上传失败";
                        msg.what = MSG_FAILURE;
                    }
                    uiHandler.sendMessage(msg);
                }
            }.start();
        } else {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交分享内容
     */
    private void publishShare(final String invite_id) {
        if (NetUtil.isNetworkAvailable(this) == true) {
            // The dialog is shown again because handleMessage closed it on MSG_UPLOADED.
            loadingDialog.show();
            new Thread() {
                public void run() {
                    Message msg = uiHandler.obtainMessage();
                    // Type 0 and theme_id tie the share to the invite passed in.
                    shareParams.put("share_type", 0);
                    shareParams.put("theme_id", invite_id);
                    // Up to four uploaded paths fill share_image_url1 to share_image_url4 in
                    // order, and unused slots get empty strings; with two images, url1 and url2
                    // are set and url3 and url4 are "". With none or more than four, no image keys
                    // are set.
                    if (uploadedImages != null && uploadedImages.size() != 0) {
                        switch (uploadedImages.size()) {
                        case 1:
                            shareParams.put("share_image_url1", uploadedImages.get(0).path);
                            shareParams.put("share_image_url2", "");
                            shareParams.put("share_image_url3",  "");
                            shareParams.put("share_image_url4",  "");
                            break;
                        case 2:
                            shareParams.put("share_image_url1", uploadedImages.get(0).path);
                            shareParams.put("share_image_url2", uploadedImages.get(1).path);
                            shareParams.put("share_image_url3",  "");
                            shareParams.put("share_image_url4",  "");
                            break;
                        case 3:
                            shareParams.put("share_image_url1", uploadedImages.get(0).path);
                            shareParams.put("share_image_url2", uploadedImages.get(1).path);
                            shareParams.put("share_image_url3",  uploadedImages.get(2).path);
                            shareParams.put("share_image_url4",  "");
                            break;
                        case 4:
                            shareParams.put("share_image_url1", uploadedImages.get(0).path);
                            shareParams.put("share_image_url2", uploadedImages.get(1).path);
                            shareParams.put("share_image_url3",  uploadedImages.get(2).path);
                            shareParams.put("share_image_url4",  uploadedImages.get(3).path);
                            break;
                        default:
                            break;
                        }
                    }
                    // The text is read again at publish time, not captured at submit.
                    shareParams.put("share_content", contentEdit.getText().toString().trim());
                    try {
                        Result result = ApiHelper.request(AddShareInviteActivity.this, shareParams,
                                ApiUrls.ADD_SHARE_URL, null);
                        // A result other than 1 passes the server's error message to MSG_TOAST.
                        if (result.getSuccess() == 1) {
                            // The local thumbnails are deleted only once the share is published.
                            // picPaths still lists them.
                            deleteTempPics();
                            msg.what = MSG_SUCCESS;
                        } else {
                            msg.obj = result.getErr_msg();
                            msg.what = MSG_TOAST;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.obj = e;
                        msg.what = MSG_APP_ERROR;
                    }
                    uiHandler.sendMessage(msg);
                }
            }.start();
        } else {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除缓存图片
     */
    private void deleteTempPics() {
        // Files already gone are skipped, and the result of delete is ignored.
        for (int i = 0; i < picPaths.size(); i++) {
            File file = new File(picPaths.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by the system back key deletes the local pictures, just like the title-bar back
        // button.
        deleteTempPics();
        finishActivity(this);
    }

    /**
     * 底部选择界面
     */
    private void showPicChooser() {
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
        // A new dialog is built on each call and replaces the field, which the button listeners
        // and onActivityResult use to close it.
        choiceDialog = new CustomDialog(this, R.style.customDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.view_common_dialog_bottom, null);
        // Only the album, camera and cancel buttons are shown.
        view.findViewById(R.id.dialog_button3).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.dialog_button1)).setText(R.string.dialog_tv_album);
        ((Button) view.findViewById(R.id.dialog_button1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_PICK on external images returns the chosen image's Uri in data, which
                // REQUEST_ALBUM reads.
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(choosePictureIntent, REQUEST_ALBUM);
                choiceDialog.dismiss();
            }
        });
        ((Button) view.findViewById(R.id.dialog_button2)).setText(R.string.dialog_tv_take_piture);
        ((Button) view.findViewById(R.id.dialog_button2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty MediaStore row is inserted first so that the camera has a Uri to write
                // to; a null Uri means the row could not be created.
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new ContentValues());
                if (cameraUri != null) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // With no app able to take the picture, the empty row is deleted again so that
                    // none is left behind.
                    if (IntentUtils.canResolveIntent(AddShareInviteActivity.this, i)) {
                        startActivityForResult(i, REQUEST_CAMERA);
                    } else {
                        getContentResolver().delete(cameraUri, null, null);
                        cameraUri = null;
                        Toast.makeText(AddShareInviteActivity.this,
                                getString(R.string.dont_have_camera_app), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddShareInviteActivity.this, getString(R.string.cant_insert_album),
                            Toast.LENGTH_SHORT).show();
                }
                choiceDialog.dismiss();
            }
        });
        ((Button) view.findViewById(R.id.dialog_button_cancel)).setText(R.string.cancel);
        ((Button) view.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                choiceDialog.dismiss();
            }
        });
        choiceDialog.setContentView(view);
        choiceDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        choiceDialog.show();
        // The dialog window spans the full screen width.
        choiceDialog.getWindow().setLayout(screenInfo.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setFocusableInTouchMode(true);
        // A touch that reaches the content view itself closes the dialog and is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handleEvent = false;
                if (choiceDialog != null && choiceDialog.isShowing()) {
                    choiceDialog.dismiss();
                    handleEvent = true;
                }
                return handleEvent;
            }
        });
    }

    /**
     * Keeps the character counter in hintView in step with the text box.
     */
    class InviteTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable e) {
            // For example, 35 characters show "35" followed by the hint; lengths over 120 are not
            // shown, which the length filter already prevents.
            if (e.length() <= 120) {
                hintView.setText(e.length() + getString(R.string.share_invite_text_hint));
            }
        }

    }
}
