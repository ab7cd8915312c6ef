/*
 * Shows the finished image in a square that fits the screen, and lets the user publish it to a
 * feast-day template or upload it so it can be shared. The template comes from the fragment
 * arguments in onCreate, the saved file path in initData, and the bitmap from the constructor.
 * Publishing takes two steps. A first click on the publish button runs an UploadImageTask, which
 * stores the server id in uploadEndID; a later click posts a confirm request for that id.
 * getImageID can also start an upload in share mode, whose callback then shares the bitmap.
 */
package com.ixdetro.pictalk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.activity.MakeDiyActivity;
import com.ixdetro.pictalk.analysis.AnalysisEventManager;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.AsyncHttpResponseHandler;
import com.ixdetro.pictalk.http.RequestParams;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.ixdetro.pictalk.model.UploadImageType;
import com.ixdetro.pictalk.upload.UploadImageTask;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;
import com.ixdetro.pictalk.util.LOG;
import com.umeng.analytics.MobclickAgent;

public class FinishFragment extends ShareFragment<MakeDiyActivity> {

    /**
     * Argument key for the saved image file path. initData reads it, and UploadImageTask uploads
     * the file at that path.
     */
    public static final String FilePath = "share_path";

    protected Button publish;

    protected ImageView imageView;

    protected String tempSavedPath;

    protected FeastDayTemplate dayTemplate;

    protected Button mainLeft;

    protected Button mainRight;

    protected TextView mainTitle;

    private UploadImageTask uploadImageTask;

    /**
     * Server id of the uploaded image, null until an upload succeeds. Whether it is null decides
     * if a publish click uploads or confirms. getImageID returns it for the share URL.
     */
    protected String uploadEndID = null;

    /**
     * Upper bound for the image side: the screen width minus four 10dp margins. For example,
     * displayW 1080 at 3px per dp gives 1080 - 120 = 960.
     */
    protected int imageWH;

    /**
     * The bitmap is handed to ShareFragment. Both initData and the share callback use it.
     */
    public FinishFragment(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * Creates the fragment with a null bitmap, which leaves the image view empty in initData.
     */
    public FinishFragment() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing bundle or key leaves dayTemplate null. That hides the publish button in
        // initView and makes publish clicks show a toast instead of uploading.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            dayTemplate = (FeastDayTemplate) bundle.getSerializable("bundle_key");
        }
        super.onCreate(savedInstanceState);
    }

    public void initTopBarView(View view) {

        this.mainLeft = (Button) view.findViewById(R.id.main_ib_left);
        this.mainRight = (Button) view.findViewById(R.id.main_ib_right);
        mainTitle = (TextView) view.findViewById(R.id.main_title);

        mainTitle.setText(R.string.finish);

        this.mainLeft.setBackgroundResource(R.drawable.topbar_back);

        this.mainRight.setBackgroundResource(R.drawable.button_select);
        mainRight.setTextColor(getResources().getColor(R.color.WHITE));
        // The label reads as a return to the active feast day only when a template exists and the
        // app also holds an active feast day. Either way the click handler sets the same result
        // and finishes the activity.
        if (dayTemplate != null && getMainActivity().getApp().getActiveFeastDay() != null) {
            this.mainRight.setText(R.string.backactive);
        } else {
            this.mainRight.setText(R.string.back_index);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainRight.getLayoutParams();
        int mardlr = CommonUtil.dip2px(context, 10);
        params.setMargins(mardlr, 0, mardlr, 0);
        mainRight.setPadding(mardlr, 0, mardlr, 0);
        params.width = CommonUtil.dip2px(getActivity(), 75);
        params.height = CommonUtil.dip2px(getActivity(), 35);

        RelativeLayout.LayoutParams paramsback = (RelativeLayout.LayoutParams) this.mainLeft.getLayoutParams();
        paramsback.width = CommonUtil.dip2px(getActivity(), 46);
        paramsback.height = CommonUtil.dip2px(getActivity(), 40);

    }

    @Override
    public void initView(View view) {

        initTopBarView(view);
        View rootView = view.findViewById(R.id.linearLayout1);

        publish = (Button) view.findViewById(R.id.finish_publish);
        imageView = (ImageView) view.findViewById(R.id.finish_img);

        imageWH = displayW - CommonUtil.dip2px(context, 10) * 4;

        super.initView(view);

        // Extra dp height reserved below the image for the publish button. With no template it is
        // -10, which cancels part of the fixed 30dp so only 20dp remain.
        int publistBtnHDP = 40;

        if (dayTemplate == null) {
            publish.setVisibility(View.GONE);
            publistBtnHDP = -10;
        }

        // Height cap for the panel: the screen height minus a fixed 213dp.
        int rootHightest = displayH - CommonUtil.dip2px(context, 177 + 36);

        int rootHightlow = imageWH + CommonUtil.dip2px(context, publistBtnHDP + 30);

        // The panel takes the smaller of the cap and the height the image needs, and the image
        // side is then derived back from that height, so short screens shrink the image. For
        // example, displayH 1920 at 3px/dp gives a cap of 1281 and a need of 960 + 210 = 1170.
        // rootHeight is 1170, imageW is 960 and rootWidth is 1020.
        int rootHeight = (rootHightest < rootHightlow ? rootHightest : rootHightlow);

        int imageW = rootHeight - CommonUtil.dip2px(context, publistBtnHDP + 30);

        int rootWidth = imageW + CommonUtil.dip2px(context, 20);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = imageW;
        params.height = imageW;
        imageView.setLayoutParams(params);
        
        RelativeLayout.LayoutParams paramsRoot = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        paramsRoot.height = rootHeight;
        paramsRoot.width = rootWidth;
        rootView.setLayoutParams(paramsRoot);

        // The remote config value "upload_diy" = "false" also hides a template's button. INVISIBLE
        // keeps the button's space, so the layout computed above still holds; a button already
        // gone (no template) stays gone.
        String upload = MobclickAgent.getConfigParams(context, "upload_diy");
        if (dayTemplate != null && !TextUtils.isEmpty(upload) && upload.equals("false")) {
            publish.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Final state after an upload or confirm: the button is not clickable and shows the uploaded
     * text.
     */
    private void publishBtnStateUploadEnd() {
        publish.setClickable(false);
        publish.setBackgroundResource(R.drawable.button_select);
        publish.setTextColor(getResources().getColor(R.color.uploaded_txt_color));
        publish.setText(R.string.finish_uploaded);
    }

    /**
     * While uploading, and once uploaded, the button is not clickable; a failed upload makes it
     * clickable again.
     */
    private void publishBtnStateUploading() {
        publish.setClickable(false);
        publish.setText(R.string.finish_uploading);
        publish.setTextColor(getResources().getColor(R.color.uploading_txt_color));
        publish.setBackgroundResource(R.drawable.button_uploading);
    }

    /**
     * Restores the clickable upload button. The task result handler calls this after any result
     * that is not success.
     */
    private void publishBtnStateNormal() {
        publish.setClickable(true);
        publish.setText(R.string.finish_upload);
        publish.setTextColor(getResources().getColor(R.color.WHITE));
        publish.setBackgroundResource(R.drawable.button_select);
    }

    /**
     * 上传图片，isShare为true时以微信分享类型上传
     */
    public void uploadImage(final boolean isShare) {
        // Without SD storage nothing is uploaded and only a toast is shown.
        if (!StorageManager.getInstance().hasSD()) {
            Toast.makeText(context, R.string.not_found_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            // With no template, the did and template id passed to the task stay null.
            String id = null, tid = null;
            if (dayTemplate != null) {
                id = dayTemplate.getDid();
                tid = dayTemplate.get_id();
            }

            UploadImageType type = UploadImageType.Normal;
            if (isShare) {
                type = UploadImageType.Weixin;
            }

            // Each call builds a new task and replaces the field, which the share dialog's cancel
            // button uses. The dialog field is set only in share mode.
            uploadImageTask = new UploadImageTask(context, tempSavedPath, tid, id, type) {
                private ProgressDialog dialog;

                @Override
                protected void onPostExecute(Integer result) {

                    switch (result) {
                        // 262 is the result treated as success. Any other value resets the publish
                        // button, in share mode too; the button is touched only while the fragment
                        // is added, in either case.
                        case C.OP.SUCC:
                            // In share mode a success leaves the publish button as it is.
                            if (!isShare) {
                                if (FinishFragment.this.isAdded()) {
                                    publishBtnStateUploadEnd();
                                    getMainActivity().getApp().setFeastDayFRefresh(true);
                                }
                            }

                            // The id is read from the upload response in both modes. Once it is
                            // set, getImageID returns it without uploading again.
                            uploadEndID = JsonResolve.getUploadEndID(getUploadEndResponse());
                            if (isShareToWX) {
                                shareToWX(bitmap);
                            }
                            break;

                        default:
                            if (FinishFragment.this.isAdded()) {
                                publishBtnStateNormal();
                            }
                            break;
                    }

                    // In share mode a failure shows a toast and the superclass handler is skipped.
                    // In normal mode the superclass handler always runs.
                    if (isShare) {
                        if (result != C.OP.SUCC) {
                            Toast.makeText(FinishFragment.this.context, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        super.onPostExecute(result);
                    }

                };

                // Normal mode shows the uploading button state and runs the superclass hook. Share
                // mode shows a cancellable spinner dialog instead and skips the superclass hook.
                protected void onPreExecute() {
                    if (!isShare) {
                        publishBtnStateUploading();
                        super.onPreExecute();
                    } else {
                        dialog = new ProgressDialog(FinishFragment.this.context);
                        dialog.setMessage("图片加载中");
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setIndeterminate(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling dismisses the dialog and cancels the task, allowing
                                // interruption.
                                uploadImageTask.cancel(true);
                            }
                        });

                        // The dialog is shown only while the hosting activity is not finishing.
                        // This code casts the context to Activity.
                        if (!((Activity) FinishFragment.this.context).isFinishing()) {
                            dialog.show();
                        }
                    }

                };

                // Dismisses the share dialog if it is still showing. An IllegalArgumentException
                // from the dismiss is logged rather than thrown.
                protected void finish(java.lang.Integer result) {
                    super.finish(result);
                    try {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        LOG.e(e);
                    }

                };
            };

            // Execute is called once per task object, and each call of this method makes a fresh
            // object.
            uploadImageTask.execute();
        }

    }

    /**
     * 上传确认
     */
    private void sendUploadConfirm() {

        // Confirms an image that was already uploaded. Empty template or did values are left out
        // of the request; only a successful answer shows the button as uploaded.
        RequestParams params = new RequestParams();
        // Only the click handler calls this, and only when uploadEndID is not null.
        params.put("id", uploadEndID);
        if (!TextUtils.isEmpty(getTemPlateID())) {
            params.put("tid", getTemPlateID());
        }
        if (!TextUtils.isEmpty(getDid())) {
            params.put("did", getDid());
        }

        // Only success is handled. A failed confirm leaves the button clickable and shows no
        // message.
        getAsyncHttpClient().post(context, C.URL.DIY_UPLOAD_CONFIRM(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (isAdded()) {
                    publishBtnStateUploadEnd();
                    Toast.makeText(context, R.string.publish_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void initListener() {

        publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no template the click always shows a toast, whether or not an id exists.
                // With a template, a click uploads when there is no id and confirms otherwise. The
                // analytics event is recorded on every click.
                if (uploadEndID == null) {
                    if (dayTemplate == null) {
                        Toast.makeText(context, R.string.custom_image_cannot_upload, Toast.LENGTH_SHORT).show();
                    } else {
                        uploadImage(false);
                    }
                } else {
                    if (dayTemplate == null) {
                        Toast.makeText(context, R.string.custom_image_cannot_upload, Toast.LENGTH_SHORT).show();
                    } else {
                        sendUploadConfirm();
                    }
                }

                AnalysisEventManager.setEventUpDownToPrefs(getMainActivity(), FinishFragment.this,
                        AnalysisEventManager.EVENT_KEY.up);

            }

        });

        mainLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMainActivity().popTopFragment();

            }
        });

        mainRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both right-button labels lead here: the activity reports FINISH_SELF and closes.
                getMainActivity().setResult(FeastDayTemplateListFragment.FINISH_SELF);
                getMainActivity().finish();

            }
        });

        super.initListener();
    }

    @Override
    public void initData() {
        // tempSavedPath stays null until this runs, or when the argument is absent. The upload
        // task receives that value as its file path.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tempSavedPath = bundle.getString(FilePath);
        }

        this.imageView.setImageBitmap(bitmap);

    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        // The HTTP client belongs to the hosting activity, so this works only while the fragment
        // is attached.
        return getMainActivity().getClient();
    }

    @Override
    public MakeDiyActivity getMainActivity() {
        return (MakeDiyActivity) getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.ft_fd_finish, container, false);
    }

    @Override
    public DiyImage getCurrentDiyImageData() {
        return null;
    }

    public String getTempSavedPath() {
        return tempSavedPath;
    }

    /**
     * Returns an empty string rather than null without a template, so sendUploadConfirm leaves out
     * tid.
     */
    public String getTemPlateID() {
        return dayTemplate != null ? dayTemplate.get_id() : "";
    }

    /**
     * Has a side effect. When there is no id yet and the share flag is set, it starts a share-mode
     * upload. Because the upload is asynchronous, this call still returns null; the id arrives
     * later in onPostExecute, which then calls shareToWX.
     */
    public String getImageID() {
        if (uploadEndID == null && isShareToWX) {
            uploadImage(true);
        }
        return uploadEndID;
    }

    /**
     * Returns an empty string without a template, so the confirm request leaves out did.
     */
    public String getDid() {
        return dayTemplate != null ? dayTemplate.getDid() : "";
    }

    /**
     * The URL is the share base followed by whatever getImageID returns, so building it may start
     * an upload.
     */
    public String getShareToWxSessionURL() {
        return String.format("%s%s", C.URL.ShareDiyImageInWeb(), getImageID());
    }

    @Override
    public String getPageName() {
        return "finish";
    }

}
