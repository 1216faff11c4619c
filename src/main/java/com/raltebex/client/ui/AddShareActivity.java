/*
 * Composes and publishes a share post made of up to 120 characters of text, at least one picture
 * and an optional theme. Pictures come from the album or the camera and are kept as thumbnail
 * paths in picturePaths. Themes come from a server list shown in a radio dialog, which writes
 * themeId and themeName. Publishing runs on worker threads in two steps: the thumbnails are
 * uploaded and the server paths stored in uploadedImages, then a MSG_UPLOAD_DONE message makes the
 * main-thread handler call publishShare to post text, theme id and paths. Each worker reports back
 * through handler messages, and on success the handler deletes the thumbnails and finishes.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.AddPicsGridAdapter;
import com.raltebex.client.adapter.BaseListAdapter2;
import com.raltebex.client.adapter.ThemeListAdapter;
import com.raltebex.client.bean.ImageUpload;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShareTheme;
import com.raltebex.client.bean.ShareTheme.Theme;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.FileUploader;
import com.raltebex.client.comm.ImageTools;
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
 * 添加分享
 * 
 */
public class AddShareActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; 2 is the
     * picture browser.
     */
    private static final int REQUEST_BROWSE_PICTURE = 2;
    /**
     * Sent as the share_type value in every publish request, including those that carry pictures.
     */
    protected static final int SHARE_TYPE_TEXT = 1;
    private static final int REQUEST_PICK_ALBUM = 1001;
    private static final int REQUEST_TAKE_PHOTO = 1002;
    /**
     * Used only as a handler message code, although it sits among the request codes.
     */
    private static final int MSG_THEME_CHOSEN = 1003;

    /**
     * Message codes that worker threads put in Message.what for the handler below.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_PUBLISH_SUCCESS = 1;
    private static final int MSG_EXCEPTION = -1;
    private static final int MSG_UPLOAD_DONE = 2;
    private static final int MSG_THEMES_LOADED = 3;

    private EditText contentEdit;
    
    /**
     * themeView shows the chosen theme as "#name#"; lengthView shows the typed length out of 120.
     */
    private TextView themeView, lengthView;
    
    /**
     * MediaStore row the camera writes into; it is saved and restored with the instance state so a
     * photo result still finds it after the activity is recreated.
     */
    private Uri cameraImageUri;
    private ThemeListAdapter themeListAdapter;
    private AddPicsGridAdapter pictureAdapter;

    /**
     * Reused by each publishShare call, which clears it before filling it on its worker thread.
     */
    private TreeMap<String, Object> requestParams;
    private CustomDialog themeDialog;
    private CustomDialog pictureDialog;
    private LoadingDialog loadingDialog;

    private TextView publishView;

    /**
     * Filled by the upload thread with the server paths, then read by the publish thread; null
     * until an upload succeeds, and replaced by each new upload.
     */
    private List<ImageUpload> uploadedImages = null;

    /**
     * Empty until a theme is chosen; themeId is sent as theme_id as is, so a post without a chosen
     * theme sends an empty string.
     */
    private String themeId = "";
    private String themeName = "";

    /**
     * Thumbnail paths, in the order added; the same list backs the picture grid, so every change
     * must be followed by notifyDataSetChanged.
     */
    private List<String> picturePaths = new ArrayList<String>();

    /**
     * True when a theme request may start. A click sets it false so repeated taps start no second
     * request. The OK and cancel buttons of the theme dialog set it back, as does a failed request.
     */
    private boolean themeRequestAllowed = true;

    

    // 处理耗时任务完成或异常情况
    private Handler handler = new Handler(new Callback() {
        // Runs on the thread that built the activity, so worker threads reach the views only
        // through these messages. Returning false lets the Handler's own handleMessage run as
        // well.
        @Override
        public boolean handleMessage(Message msg) {
            // Every message ends a worker step, so the loading dialog is closed first; for an
            // upload, publishShare shows it again right after.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
            // Errors from the theme request, the upload or the publish all reset
            // themeRequestAllowed, so a failed theme load can be retried by another tap.
            case MSG_EXCEPTION:
                themeRequestAllowed = true;
                if (msg.obj != null) {
                    ((AppException) msg.obj).makeToast(AddShareActivity.this);
                }
                break;
            case MSG_ERROR:
                themeRequestAllowed = true;
                if (msg.obj != null) {
                    DialogHelper.showToast(AddShareActivity.this, msg.obj.toString());
                }
                break;
            // Second step of publishing; for example, with two uploaded pictures this posts
            // share_image_url1 and 2 with their paths and 3 and 4 as empty strings.
            case MSG_UPLOAD_DONE:
                publishShare(themeId);
                break;
            case MSG_PUBLISH_SUCCESS:
                // The thumbnails are deleted only after the server accepts the post.
                deleteTempPictures();
                DialogHelper.showToastRes(AddShareActivity.this, R.string.add_success);
                finishActivity(AddShareActivity.this);
                break;
            case MSG_THEMES_LOADED:
                // The list is not shown once the activity is finishing, since a dialog then has no
                // window to attach to.
                if (msg.obj != null && !isFinishing()) {
                    showThemeRadioDialog((List<ShareTheme.Theme>) msg.obj);
                }
                break;
            case MSG_THEME_CHOSEN:
                // Sent after a row click in the list-style theme dialog, which has already stored
                // themeId and themeName.
                if (themeDialog != null && themeDialog.isShowing()) {
                    themeDialog.dismiss();
                }
                themeView.setText("#" + themeName + "#");
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the camera Uri survives recreation; the other fields start again from their initial
        // values.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        setContentView(R.layout.activity_share_add);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        // Builds the three dialogs once; the picture dialog is refilled each time it opens.
        hideSoftInput();
        pictureDialog = new CustomDialog(this, R.style.customDialogStyle);
        themeDialog = new CustomDialog(this, R.style.customDialogStyle);
        loadingDialog = new LoadingDialog(this);

        ((TextView) findViewById(R.id.titile_text)).setText(R.string.share);
        publishView = (TextView) findViewById(R.id.share_your_goodthings);
        publishView.setOnClickListener(this);

        findViewById(R.id.titile_left_imageview).setOnClickListener(this);

        themeView = (TextView) findViewById(R.id.share_theme);
        themeView.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_share);
        // The length filter caps input at 120 characters; StringUtils.getInputFilter() is applied
        // before it.
        contentEdit.setFilters(new InputFilter[] { StringUtils.getInputFilter(), new LengthFilter(120) });
        contentEdit.addTextChangedListener(new TextLengthWatcher());

        lengthView = (TextView) findViewById(R.id.share_text_length);
        // Starts the counter at "0/120", with the count grey and the total black.
        lengthView.setText(Html.fromHtml("<font color='#999999'>0</font><font color='#000000'>/120</font>"));

        pictureAdapter = new AddPicsGridAdapter(this, picturePaths);
        ((GridView) findViewById(R.id.gv_share)).setOnItemClickListener(this);
        ((GridView) findViewById(R.id.gv_share)).setAdapter(pictureAdapter);

    }

    @Override
    public void onBackPressed() {
        // The back key deletes the thumbnails before leaving; the title bar back button finishes
        // without deleting them.
        deleteTempPictures();
        finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.titile_left_imageview:
            finishActivity(this);
            break;
        case R.id.share_theme:
            // The flag is cleared before the request starts, so taps made while it runs are
            // ignored until a dialog button or an error sets it back.
            if (themeRequestAllowed) {
                themeRequestAllowed = false;
                loadThemes();
            }
            break;
        case R.id.share_your_goodthings:

            // Checks the untrimmed text, so text of spaces only passes here and is stopped by the
            // trimmed check in publishShare.
            if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                Toast.makeText(this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            // Because of this check, uploadAndPublish is never reached with an empty picture list
            // from this click.
            if (picturePaths.size() == 0) {
                Toast.makeText(this, "请选择你要分享的图片", Toast.LENGTH_SHORT).show();
                break;
            }

            uploadAndPublish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftInput();
        // Any position not backed by a path, for example position 2 when two paths are held, opens
        // the source dialog; a position backed by a path opens the browser at that picture.
        if (position >= picturePaths.size()) {
            showPictureSourceDialog();
        } else if (position < picturePaths.size()) {
            openPictureBrowser(position);
        }
    }

    /**
     * 删除临时目录的压缩图片
     */
    private void deleteTempPictures() {
        // Deletes every listed file but keeps the list itself; the activity finishes right after
        // each call.
        for (int i = 0; i < picturePaths.size(); i++) {
            File file = new File(picturePaths.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 点击添加的图片浏览界面，查看图片
     * 
     * @param position
     */
    private void openPictureBrowser(int position) {
        Intent intent = new Intent(this, BrowserLocalPicActivity.class);
        Bundle extras = new Bundle();
        // The cast holds because picturePaths is always the ArrayList built in its initializer.
        // The browser may return an edited list under the same key, which onActivityResult takes
        // as the new list.
        extras.putStringArrayList("picpaths", (ArrayList<String>) picturePaths);
        extras.putInt("position", position);
        intent.putExtra("extras", extras);
        startActivityForResult(intent, REQUEST_BROWSE_PICTURE);
    }

    /**
     * 加载已发布的主题
     */
    private void loadThemes() {
        hideSoftInput();
        if (!NetUtil.isNetworkAvailable(this)) {
            DialogHelper.showToastRes(this, R.string.network_not_connected);
            // Resets the guard so the user can tap again once the network is back.
            themeRequestAllowed = true;
            return;
        }
        // The theme list request sends no parameters. It uses its own empty map and leaves
        // requestParams to publishShare.
        final TreeMap<String, Object> themeParams = new TreeMap<String, Object>();

        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                Result result;
                try {
                    // Runs on the worker thread; success is success == 1 and its theme list goes
                    // to the handler as msg.obj.
                    result = ApiHelper.request(AddShareActivity.this, themeParams, ApiUrls.SHARE_THEME_LIST, ShareTheme.class);
                    if (result.getSuccess() == 1) {
                        msg.obj = ((ShareTheme) result.getObject()).list;
                        msg.what = MSG_THEMES_LOADED;
                    } else {
                        msg.what = MSG_ERROR;
                        // An empty server message leaves msg.obj null, and the handler then shows
                        // no toast. arg1 carries the error code, which the handler does not read.
                        if (!TextUtils.isEmpty(result.getErr_msg())) {
                            msg.obj = result.getErr_msg();
                        }
                        msg.arg1 = result.getErr_code();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = MSG_EXCEPTION;
                    // The handler shows the exception with its own makeToast.
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 上传图片，成功后分享文字和图片
     */
    private void uploadAndPublish() {
        // Unlike the theme request, this path changes no guard flag, so it only has to return
        // before the loading dialog is shown.
        if (!NetUtil.isNetworkAvailable(this)) {
            DialogHelper.showToastRes(this, R.string.network_not_connected);
            return;
        }
        loadingDialog.show();
        // With no pictures the post goes out at once and uploadedImages stays as it was.
        if (picturePaths.size() == 0) {
            publishShare(themeId);
        } else {
            new Thread() {
                public void run() {
                    Message msg = handler.obtainMessage();
                    String response;
                    // Only paths that still exist as regular files are uploaded, so a thumbnail
                    // deleted in the meantime is skipped, not sent as an error.
                    List<File> files = new ArrayList<File>();
                    for (int i = 0; i < picturePaths.size(); i++) {
                        File file = new File(picturePaths.get(i));
                        if (file.isFile() && file.exists()) {
                            files.add(file);
                        }
                    }
                    try {
                        // Blocks this worker thread until the upload ends; an empty or missing
                        // response becomes the generic upload failure below.
                        response = FileUploader.uploadFiles(ApiUrls.UPLOAD_IMAGE, "", files);
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObj = new JSONObject(response);
                            // Success needs a status field equal to 1; any other value or a
                            // missing field falls to the error branch and shows the server's
                            // err_msg.
                            if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
                                uploadedImages = new ArrayList<ImageUpload>();
                                // files arrives as a JSON array inside a string, so it is read as
                                // a string and parsed again. Each entry gives path,
                                // originalFilename and fieldName; only path is sent by
                                // publishShare.
                                if (!TextUtils.isEmpty(jsonObj.getString("files"))) {
                                    JSONArray jsonArr = new JSONArray(jsonObj.getString("files"));
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        ImageUpload itemUpload = new ImageUpload();
                                        itemUpload.path = jsonArr.getJSONObject(i).getString("path");
                                        itemUpload.originalFilename = jsonArr.getJSONObject(i).getString(
                                                "originalFilename");
                                        itemUpload.fieldName = jsonArr.getJSONObject(i).getString("fieldName");
                                        uploadedImages.add(itemUpload);
                                    }
                                }
                                msg.what = MSG_UPLOAD_DONE;
                            } else {
                                msg.obj = jsonObj.get("err_msg");
                                msg.what = MSG_ERROR;
                            }
                        } else {
                            // A null or empty response is treated as a failed upload.
                            msg.obj = "图片上传失败";
                            msg.what = MSG_ERROR;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The handler's error branch shows this text and dismisses the loading
                        // dialog.
                        msg.what = MSG_ERROR;
                        msg.obj = "图片上传失败";
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * 分享文字和图片
     * 
     * @param theme_id
     */
    private void publishShare(final String theme_id) {
        // Checks the trimmed text; this runs again when the handler calls it after an upload, and
        // returning here leaves the loading dialog closed.
        if (StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
            DialogHelper.showToastRes(this, R.string.share_add);
            return;
        }
        if (!NetUtil.isNetworkAvailable(this)) {
            DialogHelper.showToastRes(this, R.string.network_not_connected);
            return;
        }
        // The map is built once and cleared on later calls, so keys from an earlier attempt, such
        // as image_url, never carry over.
        if (requestParams == null) {
            requestParams = new TreeMap<String, Object>();
        } else {
            requestParams.clear();
        }
        // Shown here because the handler closed it when the upload message arrived.
        loadingDialog.show();
        new Thread() {
            public void run() {
                // The local thumbnails are kept until the post succeeds, so a retry can upload
                // them again. Only the server paths in uploadedImages are sent here.
                Message msg = handler.obtainMessage();
                Result result;

                requestParams.put("share_type", SHARE_TYPE_TEXT);
                requestParams.put("theme_id", theme_id);
                requestParams.put("share_content", contentEdit.getText().toString().trim());

                // Fills the four image slots in upload order; a slot without a picture is sent as
                // an empty string, so the request always names all four keys when any picture was
                // uploaded.
                if (uploadedImages != null && uploadedImages.size() != 0) {
                    switch (uploadedImages.size()) {
                    case 1:
                        requestParams.put("share_image_url1", uploadedImages.get(0).path);
                        requestParams.put("share_image_url2", "");
                        requestParams.put("share_image_url3", "");
                        requestParams.put("share_image_url4", "");
                        break;
                    case 2:
                        requestParams.put("share_image_url1", uploadedImages.get(0).path);
                        requestParams.put("share_image_url2", uploadedImages.get(1).path);
                        requestParams.put("share_image_url3", "");
                        requestParams.put("share_image_url4", "");
                        break;
                    case 3:
                        requestParams.put("share_image_url1", uploadedImages.get(0).path);
                        requestParams.put("share_image_url2", uploadedImages.get(1).path);
                        requestParams.put("share_image_url3", uploadedImages.get(2).path);
                        requestParams.put("share_image_url4", "");
                        break;
                    case 4:
                        requestParams.put("share_image_url1", uploadedImages.get(0).path);
                        requestParams.put("share_image_url2", uploadedImages.get(1).path);
                        requestParams.put("share_image_url3", uploadedImages.get(2).path);
                        requestParams.put("share_image_url4", uploadedImages.get(3).path);
                        break;
                    default:
                        break;
                    }
                } else {
                    // With no uploaded pictures only image_url is sent, as an empty string, and no
                    // share_image_url keys.
                    requestParams.put("image_url", "");
                }
                try {
                    // A null result class is passed, so only success, err_msg and err_code are
                    // read from the reply.
                    result = ApiHelper.request(AddShareActivity.this, requestParams, ApiUrls.ADD_SHARE, null);
                    if (result.getSuccess() == 1) {
                        msg.what = MSG_PUBLISH_SUCCESS;
                    } else {
                        msg.what = MSG_ERROR;
                        if (!TextUtils.isEmpty(result.getErr_msg())) {
                            msg.obj = result.getErr_msg();
                        }
                        msg.arg1 = result.getErr_code();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.obj = e;
                    msg.what = MSG_EXCEPTION;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 显示图片源选择对话框
     */
    @SuppressLint("InflateParams")
	private void showPictureSourceDialog() {
        // The same pictureDialog object is reused, so any showing instance is closed before its
        // content is replaced.
        if (pictureDialog != null && pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_common_dialog_bottom, null);
        // Only the album and camera buttons stay visible; the third button is hidden.
        view.findViewById(R.id.dialog_button3).setVisibility(View.GONE);

        ((Button) view.findViewById(R.id.dialog_button1)).setText(R.string.dialog_tv_album);
        ((Button) view.findViewById(R.id.dialog_button1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one image from external storage; the result is a content Uri handled under
                // REQUEST_PICK_ALBUM.
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(choosePictureIntent, REQUEST_PICK_ALBUM);
                pictureDialog.dismiss();
            }
        });

        ((Button) view.findViewById(R.id.dialog_button2)).setText(R.string.dialog_tv_take_piture);
        ((Button) view.findViewById(R.id.dialog_button2)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageTools.hasSdCard()) {
                    // Inserts an empty MediaStore row to get a Uri the camera can write into; with
                    // EXTRA_OUTPUT set the camera returns no data, so onActivityResult reads the
                    // picture through this Uri.
                    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new ContentValues());
                    if (cameraImageUri != null) {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        if (IntentUtils.isIntentAvailable(AddShareActivity.this, i)) {
                            startActivityForResult(i, REQUEST_TAKE_PHOTO);
                        } else {
                            // With no camera app the empty row would stay in the gallery, so it is
                            // deleted at once.
                            getContentResolver().delete(cameraImageUri, null, null);
                            Toast.makeText(AddShareActivity.this, getString(R.string.dont_have_camera_app),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddShareActivity.this, getString(R.string.cant_insert_album), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(AddShareActivity.this, "请检查您的SD卡", Toast.LENGTH_SHORT).show();
                }
                pictureDialog.dismiss();
            }
        });

        ((Button) view.findViewById(R.id.dialog_button_cancel)).setText(R.string.cancel);
        ((Button) view.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pictureDialog.dismiss();
            }
        });
        pictureDialog.setContentView(view);
        pictureDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        pictureDialog.show();
        // Sets the dialog window to the full screen width.
        pictureDialog.getWindow().setLayout(screenInfo.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setFocusableInTouchMode(true);
        // A touch that reaches the root view and is not taken by a button closes the dialog.
        view.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (pictureDialog != null && pictureDialog.isShowing()) {
                    pictureDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 选择="主题" 选择对话框
     * 
     * @param list
     */
    @SuppressLint({ "InflateParams", "ViewHolder" })
	private void showThemeRadioDialog(List<ShareTheme.Theme> list) {

        // Builds a new dialog on each call instead of the shared themeDialog. The current choice
        // is kept so cancel can restore it, since the row buttons change themeId and themeName as
        // soon as they are tapped.
        final CustomDialog dialog = new CustomDialog(this, R.style.customDialogStyle);
        final String previousThemeId = themeId;
        final String previousThemeName = themeName;

        View view = LayoutInflater.from(this).inflate(R.layout.theme_add_share, null);
        final ListView themeListView = (ListView) view.findViewById(R.id.lv_cancelorder_reason);
        BaseListAdapter2<Theme, ListView> jkdBaseAdapter = new BaseListAdapter2<Theme, ListView>(this,
                list) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on each call, so the tag set below is the only link back
                // to a row's button.
                View itemView = View.inflate(AddShareActivity.this, R.layout.item_select_theme_list,
                        null);
                RadioButton rb = (RadioButton) itemView.findViewById(R.id.rb_resaon);

                rb.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        uncheckOthers(position);
                        themeName = items.get(position).theme_name;
                        themeId = items.get(position).theme_id + "";
                    }

                    // Finds the sibling buttons by their "rb" + index tags. Rows that are not laid
                    // out return null and are skipped, so only visible rows are unchecked.
                    private void uncheckOthers(int position) {
                        for (int i = 0; i < items.size(); i++) {
                            RadioButton other = themeListView.findViewWithTag("rb" + i);
                            if (i != position && other != null)
                                other.setChecked(false);
                        }
                    }
                });
                // Tag format "rb" + position, for example "rb3", must match the lookup in
                // uncheckOthers.
                rb.setTag("rb" + position);
                rb.setText("#" + items.get(position).theme_name + "#");

                // The row of the current themeId starts checked; with no themeId yet, the first
                // row starts checked and sets both themeName and themeId.
                if (themeId.equals(items.get(position).theme_id + "")
                        || (position == 0 && TextUtils.isEmpty(themeId))) {
                    rb.setChecked(true);
                    themeName = items.get(position).theme_name;
                    themeId = items.get(position).theme_id + "";
                }

                return itemView;
            }

        };

        themeListView.setAdapter(jkdBaseAdapter);

        themeListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Shows a short toast with the row position; duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(AddShareActivity.this, "r" + pos, 0).show();
            }
        });
        // The dialog cannot be cancelled by back or an outside tap. OK and cancel are the only
        // ways out, and both set themeRequestAllowed back to true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Button button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
        Button button_cancel = (Button) view.findViewById(R.id.dialog_button_cancle);
        button_ok.setText("确定");
        button_cancel.setText("取消");

        button_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The choice was stored when the row button was tapped; OK only shows it and
                // releases the guard.
                themeRequestAllowed = true;
                if (dialog != null && dialog.isShowing()) {
                    themeView.setText("#" + themeName + "#");
                    dialog.dismiss();
                }
            }
        });

        button_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    themeRequestAllowed = true;
                    // Restores the values from before the dialog opened, undoing both taps and the
                    // first-row default.
                    themeId = previousThemeId;
                    themeName = previousThemeName;
                    dialog.dismiss();
                }
            }
        });

        // Unlike the picture dialog, this one keeps its default window size.
        dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        dialog.show();

    }

    /**
     * 显示=="主题"列表选择对话框
     * 
     * @param list
     */
	@SuppressLint("InflateParams")
	private void showThemeListDialog(List<ShareTheme.Theme> list) {
        // Closes the picture dialog first; it shows its list in themeDialog.
        if (pictureDialog != null && pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_common_listview_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_list);
        themeListAdapter = new ThemeListAdapter(this, list);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list height is 40% of the screen width, for example 432 px on a screen 1080 px wide.
        params.height = (int) (IntentUtils.getDisplayMetrics(this).widthPixels * 0.4);
        listView.setLayoutParams(params);

        listView.setAdapter(themeListAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                TextView tv = (TextView) v.findViewById(R.id.tv_them_name);
                // Reads the Theme stored as the tag of the row's name view; a row with no tag does
                // nothing and leaves the dialog open.
                ShareTheme.Theme theme = (ShareTheme.Theme) tv.getTag();
                if (theme != null) {
                    themeId = theme.theme_id + "";
                    themeName = theme.theme_name;
                    // The handler message updates themeView; the handler dismisses too, but only
                    // if the dialog is still showing.
                    handler.sendEmptyMessage(MSG_THEME_CHOSEN);
                    themeDialog.dismiss();
                }
            }
        });
        themeDialog.setContentView(view);
        themeDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        themeDialog.show();
        themeDialog.getWindow().setLayout(screenInfo.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (themeDialog != null && themeDialog.isShowing()) {
                    themeDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 添加图片
     * 
     * @param picPath
     */
    private void addPicture(String picPath) {
        // A null or empty path, for example from a thumbnail that could not be made, is ignored so
        // the grid gets no blank cell.
        if (picPath == null || TextUtils.isEmpty(picPath)) // 图片路径为空，不再添加
        {
            return;
        }
        picturePaths.add(picPath);
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Closes the source dialog in case it is still showing when the picker or camera returns.
        if (pictureDialog != null && pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
        // A cancelled pick or photo is ignored. The empty camera row inserted earlier is removed.
        if (resultCode != RESULT_OK) {
            // Only a cancelled camera request leaves a MediaStore row, so only that case deletes
            // one.
            if (requestCode == REQUEST_TAKE_PHOTO && cameraImageUri != null) {
                getContentResolver().delete(cameraImageUri, null, null);
            }
            return;
        }
        switch (requestCode) {
        case REQUEST_BROWSE_PICTURE:
            picturePaths.clear();
            // The browser's list replaces the current one as a whole, so pictures removed there
            // disappear here too.
            List<String> return_info = (List<String>) intent.getSerializableExtra("picpaths");
            picturePaths.addAll(return_info);
            pictureAdapter.notifyDataSetChanged();
            break;
        case REQUEST_PICK_ALBUM:
            Uri AlbumUri = intent.getData();
            // The album Uri is turned into a file path, and a thumbnail of that file is what gets
            // added; an unreadable Uri adds nothing.
            String imagePath = IntentUtils.getImagePath(AlbumUri, this);
            if (!TextUtils.isEmpty(imagePath)) {
                String pictureThumblrPath = ImageUtils.createThumbnail(this, imagePath);
                addPicture(pictureThumblrPath);
            }
            break;
        case REQUEST_TAKE_PHOTO:
            // Uses the Uri stored before the camera started, possibly restored from the saved
            // instance state.
            String imagePath2 = IntentUtils.getImagePath(cameraImageUri, this);
            if (!TextUtils.isEmpty(imagePath2)) {
                String pictureThumblrPath = ImageUtils.createThumbnail(this, imagePath2);
                addPicture(pictureThumblrPath);
            }
            break;
        }
    }

    /**
     * Updates the counter after each edit, for example "37/120" when 37 characters are typed;
     * lengths above 120 leave the counter unchanged.
     */
    class TextLengthWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (text.length() <= 120)
                lengthView.setText(Html.fromHtml("<font color='#999999'>" + text.length()
                        + "</font><font color='#000000'>/120</font>"));
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume through AppTrack.countViewWithTitle with a page key, a page title
        // and the login id.
        AppTrack.countViewWithTitle("PublishSharePage","发布分享页","ozsru="+appContext.getLoginId());
    }
}
