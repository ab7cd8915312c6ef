/*
 * Runs the home screen: a two-page ViewPager holding a feast-day page and a feast-day list,
 * switched by swipes or by the bottom bar, with extra screens added on top of main_root through
 * the fragment back stack. The bottom bar's middle button opens a popup menu that starts the
 * gallery picker, the camera, or a list of common templates. A picked or captured image goes
 * through onActivityResult. Gallery content is run through SaveFileFromURITask, and camera output
 * is written to temp.jpg. Both then go to the system crop action, which writes crop.jpg, and
 * crop.jpg is handed to MakeDiyOfCustomActivity. The back key closes the popup first, then pops
 * the back stack, and quits only when nothing is left to pop.
 */
package com.ixdetro.pictalk.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.analysis.AnalysisEventManager;
import com.ixdetro.pictalk.analysis.AnalysisPageManager;
import com.ixdetro.pictalk.analysis.SendUtil;
import com.ixdetro.pictalk.analysis.UserStatisticsTask;
import com.ixdetro.pictalk.fragment.AboutFragment;
import com.ixdetro.pictalk.fragment.FeastDayFragment;
import com.ixdetro.pictalk.fragment.FeastDayListFragment;
import com.ixdetro.pictalk.fragment.GeneralTemplateListFragment;
import com.ixdetro.pictalk.fragment.SplashFragment;
import com.ixdetro.pictalk.manager.ConfManager;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.task.SaveFileFromURITask;
import com.ixdetro.pictalk.ui.BottomToolView;
import com.ixdetro.pictalk.util.AnalyticPush;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.CtxUtil;
import com.ixdetro.pictalk.util.LOG;
import com.ixdetro.pictalk.util.LogUtil;
import com.ixdetro.pictalk.util.QuitApp;
import com.ixdetro.pictalk.util.SdkVersion;
import com.crashlytics.android.Crashlytics;
import com.igexin.sdk.PushManager;
import com.obretor.pushsdk.PushSdkApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 主界面
 * - 首页
 * - 节日
 * 以ViewPager来处理fragment
 * 为了处理模板页面的跳转,将模板页面的fragment加入back stack,以便进行跳转
 */
@SuppressLint("NewApi")
public class MainActivity extends AbstractFragmentActivity {

    // 获取图片照相的requestCode
    private static final int ACTION_IMAGE_CAPTURE = 1;
    // 获取图片的requestCode
    private static final int ACTION_GET_IMAGE = 2;
    // 图片裁剪完成的requestCode
    private static final int CROP_END_IMAGE = 3;

    // 爱心推 app id
    private static final int OBRETOR_APP_ID = 0;

    /**
     * Written into the saved-instance bundle under oldRequestCodeKey and read back in onCreate, so
     * it survives recreation; -1 is its value on a fresh start.
     */
    private int oldRequestCode = -1;
    private static final String oldRequestCodeKey = "oldRequestCode";

    // 默认显示的Fragment的页数
    private static final int FRAGMENT_NUM = 2;
    /**
     * Pager positions: 0 is the feast-day page, 1 the list page; FRAGMENT_NUM is both the page
     * count returned by the adapter and the offscreen limit.
     */
    private static final int MainIndex = 0;
    private static final int Production = 1;


    /**
     * 版本号
     */
    private int versionCode;
    /**
     * 版本名
     */
    private String versionName;


    /**
     * pager类
     */
    private ViewPager mPager;
    /**
     * 自定义的底部栏
     */
    private BottomToolView customView;


    /**
     * True while popupImageOpWindow is showing; set in showCustomOpMenu, cleared in
     * closePopWindow, and read by onKeyDown to decide what the back key does.
     */
    private boolean havePopView = false;

    /**
     * Filled by the pager adapter when it builds or restores each page, so both stay null until
     * the pager has created that position.
     */
    private Fragment mainFragment = null;
    private FeastDayListFragment productionFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView; the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        // A null bundle means a fresh start, so oldRequestCode keeps -1.
        if (savedInstanceState != null) {
            oldRequestCode = savedInstanceState.getInt(oldRequestCodeKey);
        }
        // Read here because startAna and LOG.init below both need the version code.
        versionCode = ConfManager.getInstance().getVersionCode(context);
        versionName = ConfManager.getInstance().getVersionName(context);

        UmengUpdateAgent.update(this);
        MobclickAgent.updateOnlineConfig(context);
        startAna();

        UmengUpdateAgent.update(this);

        FeedbackAgent agent = new FeedbackAgent(context);
        agent.sync();

        //友盟 推送
        if (SdkVersion.isNotLowerThan(Build.VERSION_CODES.FROYO)) {
            initUmengPush();
            //芯推送
            initiXinTui();
            // 个推 推送
            initGetui();
        }
        AnalyticPush.analyActive(this);

        //调试device_token
        String device_token = UmengRegistrar.getRegistrationId(context);
        LogUtil.i(context, "device_token", "device_token = " + device_token);
        LOG.init(context, versionCode, LOG.INFO, true);
    }

    private void initGetui() {
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    private void initiXinTui() {
        PushSdkApi.register(this, OBRETOR_APP_ID, CommonUtil.getAppkey(this), CtxUtil.getVersionName(this));
        PushSdkApi.resumePush(this);
    }

    private void initUmengPush() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(oldRequestCodeKey, oldRequestCode);
    }


    @Override
    protected void splash() {
        // The splash fragment goes onto the back stack like any other overlay, so a back press can
        // pop it.
        Fragment fragment = new SplashFragment();
        addFragment(fragment);
        super.splash();
    }

    @Override
    protected void initHeadView() {
        mainLeft = (Button) findViewById(R.id.main_ib_left);
        mainRight = (Button) findViewById(R.id.main_ib_right);
        mainTitle = (TextView) findViewById(R.id.main_title);
        mainLeft.setVisibility(View.GONE);
        mainTitle.setText(R.string.app_name);
        mainRight.setBackgroundResource(R.drawable.topbar_more);

        // Both header buttons are sized to 46×40 dp, converted to pixels for the current screen
        // density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLeft.getLayoutParams();
        params.width = CommonUtil.dip2px(this, 46);
        params.height = CommonUtil.dip2px(this, 40);

        RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) mainRight.getLayoutParams();
        paramsRight.width = CommonUtil.dip2px(this, 46);
        paramsRight.height = CommonUtil.dip2px(this, 40);
        mainRight.setLayoutParams(paramsRight);
    }

    @Override
    protected void initUI() {
        mPager = (ViewPager) findViewById(R.id.mainpager);
        customView = (BottomToolView) findViewById(R.id.bottom_tool_include);
        customView.initSubView(context, customView);
        // With two pages and an offscreen limit of 2, both pages stay alive, so the page not shown
        // is not destroyed while the user swipes.
        mPager.setOffscreenPageLimit(FRAGMENT_NUM);
        mPager.setCurrentItem(MainIndex);
        mPager.setPageMargin(CommonUtil.dip2px(context, 5));
    }

    @Override
    protected void initData() {
        // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
        // that position yet; instantiateItem also hands back the ones restored after recreation,
        // so mainFragment and productionFragment are taken from there.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                // Any position other than 0 is cast to FeastDayListFragment; since getCount
                // returns 2, that only happens for position 1.
                if (position == MainIndex) {
                    mainFragment = (Fragment) item;
                } else {
                    productionFragment = (FeastDayListFragment) item;
                }
                return item;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE marks every item as changed, so a notifyDataSetChanged call makes
                // the pager drop and re-instantiate each page, which runs instantiateItem again
                // and refreshes the two fields.
                return POSITION_NONE;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment result = null;
                // Positions outside 0 and 1 fall through and return null.
                switch (position) {
                    case MainIndex:
                        mainFragment = new FeastDayFragment();
                        result = mainFragment;
                        break;
                    case Production:
                        productionFragment = new FeastDayListFragment();
                        result = productionFragment;
                        break;
                }
                return result;
            }

            @Override
            public int getCount() {
                return FRAGMENT_NUM;
            }
        });
    }

    @Override
    protected void initListener() {
        mainRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about screen is added over the pager and removed with the back key.
                addFragment(new AboutFragment());
            }
        });

        customView.setLeftViewListener(new BottomToolView.LeftViewListener() {
            @Override
            public void onClick() {
                // The bottom bar's side buttons select the pages directly; the middle one opens
                // the popup menu.
                mPager.setCurrentItem(MainIndex);
            }
        });
        customView.setRightViewListener(new BottomToolView.RightViewListener() {
            @Override
            public void onClick() {
                mPager.setCurrentItem(Production);
            }
        });
        customView.setMidViewListener(new BottomToolView.MidViewListener() {
            @Override
            public void onClick(View m) {
                // A new popup is built on every tap. The animation style is set after
                // showAtLocation has already shown it, so update() is called so that the style
                // takes effect.
                PopupWindow view = showCustomOpMenu(context, m);
                view.setAnimationStyle(R.style.PopWindow);
                view.update();
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe is mirrored onto the bottom bar by simulating a click on the matching
                // view, so the bar follows pages that were changed by swiping.
                if (position == 0) {
                    customView.getLeftView().performClick();
                }
                if (position == 1) {
                    customView.getRightView().performClick();
                    // Each time the list page is selected, setSKIP(0) is called and then
                    // OnDisplay. The null check covers a selection that happens before the adapter
                    // has built page 1.
                    if (productionFragment != null) {
                        productionFragment.setSKIP(0);
                        productionFragment.OnDisplay();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Adds the fragment over the pager into main_root with a back-stack entry, so onKeyDown can
     * pop it. commitAllowingStateLoss lets this commit even after onSaveInstanceState, at the cost
     * of the transaction not being restored if the activity is recreated.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.main_root, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public String getTemPlateID() {
        // The home page has no template or image, so these return null, getDid returns "", and
        // getPageName labels the page "home" for analysis.
        return null;
    }

    @Override
    public String getDid() {
        return "";
    }

    @Override
    public String getImageID() {
        return null;
    }

    @Override
    public String getPageName() {
        return "home";
    }

    @Override
    protected void onDestroy() {
        // Before destruction the stay timestamp is stored with the page record in preferences, and
        // the statistics task runs once more.
        pageAnalysis.setStayTs(System.currentTimeMillis());
        AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
        startAna();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Records the stay timestamp and stores the page record each time the activity returns
        // from being stopped.
        pageAnalysis.setStayTs(System.currentTimeMillis());
        AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queued analysis events are sent every time the activity leaves the foreground.
        SendUtil.sendEvent(context, getClient());
    }

    private void startAna() {
        UserStatisticsTask.run(context, client, versionCode);
    }

    private void closePopWindow() {
        // Clearing havePopView here makes the next back press go to the fragment back stack
        // instead of the popup.
        popupImageOpWindow.dismiss();
        havePopView = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (result true); every other key goes to the default
        // handling.
        boolean result = false; // 是否拦截
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            if (havePopView) {
                closePopWindow();
            }
            else {
                // popBackStackImmediate returns false when the back stack is empty, meaning only
                // the pager is showing, and only then is the app quit.
                boolean stack = getSupportFragmentManager().popBackStackImmediate();
                if (!stack) {
                    QuitApp.quitApp(this, versionCode);
                }
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private PopupWindow popupImageOpWindow;

    /**
     * Inflates pop_view, wires all four views to viewClickListener, and shows it anchored to the
     * bottom of the window.
     */
    private PopupWindow showCustomOpMenu(Context ctx, View v) {

        // // 一个自定义的布局，作为显示的内容
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customOpMenuView = layoutInflater.inflate(R.layout.pop_view, null);
        View template_layout = (View) customOpMenuView.findViewById(R.id.template_layout);
        // A tap on template_layout reaches the empty case in viewClickListener, so the popup stays
        // open, while a tap on op_parent closes it.
        template_layout.setOnClickListener(viewClickListener);

        View op_parent = customOpMenuView.findViewById(R.id.op_parent);
        op_parent.setOnClickListener(viewClickListener);

        TextView template_ablum = (TextView) customOpMenuView.findViewById(R.id.template_ablum);
        template_ablum.setOnClickListener(viewClickListener);
        // Each icon is scaled to a 48 dp square. setCompoundDrawables draws with the bounds set
        // here rather than the drawable's intrinsic size, so setBounds must come first.
        Drawable template_ablum_drawable = ctx.getResources().getDrawable(R.drawable.pic);
        int dp = CommonUtil.dip2px(ctx, 48);
        template_ablum_drawable.setBounds(0, 0, dp, dp);
        template_ablum.setCompoundDrawables(null, template_ablum_drawable, null, null);

        TextView template_general = (TextView) customOpMenuView.findViewById(R.id.template_general);
        template_general.setOnClickListener(viewClickListener);
        Drawable template_general_drawable = ctx.getResources().getDrawable(R.drawable.heart);
        template_general_drawable.setBounds(0, 0, dp, dp);
        template_general.setCompoundDrawables(null, template_general_drawable, null, null);

        TextView template_camear = (TextView) customOpMenuView.findViewById(R.id.template_camear);
        template_camear.setOnClickListener(viewClickListener);
        Drawable template_camear_drawable = ctx.getResources().getDrawable(R.drawable.cam);
        template_camear_drawable.setBounds(0, 0, dp, dp);
        template_camear.setCompoundDrawables(null, template_camear_drawable, null, null);

        // 创建一个PopupWindow 第一个参数是要显示的内容 第二个和第三个分别是宽和高
        popupImageOpWindow = new PopupWindow(customOpMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 在指定位置显示PopupWindow 第一个参数是PopupWindow的父View
        // 第二个参数是PopupWindow相对父View的位置
        // 第三个和第四个参数是在父View的位置基础上的坐标偏移
        int offsetY = CommonUtil.dip2px(context, 58);
        // Shown at the bottom of the window, lifted 58 dp from the bottom edge.
        popupImageOpWindow.showAtLocation(v, Gravity.BOTTOM, 0, offsetY);
        havePopView = true;
        return popupImageOpWindow;
    }

    /**
     * Every tap, including the close tap, first clears the active feast day and deletes temp.jpg
     * and crop.jpg. A new pick or capture therefore starts with no leftover files, which the
     * existence checks in onActivityResult depend on.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getApp().setActiveFeastDay(null);
            deleteCropTempFile();
            deleteCropEndFile();
            switch (v.getId()) {
                case R.id.op_parent:
                    closePopWindow();
                    AnalysisEventManager.setEventMoreToPrefs(MainActivity.this, AnalysisEventManager.MidMenu.back.name());
                    break;
                case R.id.template_layout:
                    break;
                case R.id.template_ablum: {
                    closePopWindow();
                    // 从相册选择
                    // 选择图片
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The chooser's result returns under ACTION_GET_IMAGE and is handled in
                    // onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, context.getResources().getString(R.string.choose_image)), ACTION_GET_IMAGE);
                    AnalysisEventManager.setEventMoreToPrefs(MainActivity.this, AnalysisEventManager.MidMenu.local.name());
                }
                break;
                case R.id.template_camear: {
                    closePopWindow();
                    // The camera is told to write the full-size photo to temp.jpg. If there is no
                    // crop directory, the URI is null.
                    Uri uri = createCropTempURI();
                    Intent intentTakePhoto = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // A value of 1 for EXTRA_VIDEO_QUALITY asks for high quality.
                    intentTakePhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // With no app able to take the photo, startActivityForResult throws
                    // ActivityNotFoundException and a toast is shown; the analysis event is
                    // recorded either way.
                    try {
                        startActivityForResult(intentTakePhoto, ACTION_IMAGE_CAPTURE);
                    } catch (ActivityNotFoundException e) {
                        LOG.e(e);
                        Toast.makeText(context, R.string.no_camera, Toast.LENGTH_LONG).show();
                    }
                    AnalysisEventManager.setEventMoreToPrefs(MainActivity.this, AnalysisEventManager.MidMenu.camera.name());
                    // 拍照
                }
                break;
                case R.id.template_general: {
                    closePopWindow();
                    // The top feast days of the page-0 fragment are passed as a Serializable under
                    // "topic_arraylist" to the template list, which opens as an overlay.
                    ArrayList<FeastDay> arrayList = ((FeastDayFragment) mainFragment).getTopFeastDays();
                    // 常用模板
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("topic_arraylist", arrayList);
                    Fragment fragment = new GeneralTemplateListFragment();
                    fragment.setArguments(bundle);
                    addFragment(fragment);
                    AnalysisEventManager.setEventMoreToPrefs(MainActivity.this, AnalysisEventManager.MidMenu.template.name());
                }
                break;
            }
        }
    };

    /**
     * 创建拍照后裁剪所使用的临时文件URI
     */
    private Uri createCropTempURI() {
        String filePath = getCropTempFilePath();
        // Null when StorageManager reports no crop directory; the callers treat null as storage
        // being unavailable.
        return filePath == null ? null : Uri.fromFile(new File(getCropTempFilePath()));
    }

    /**
     * 创建裁剪结束后复制到这里里的图像路径
     *
     * @return 存储路径
     */
    private Uri createCropEndImageURI() {
        String filePath = getCropEndFilePath();
        return filePath == null ? null : Uri.fromFile(new File(getCropEndFilePath()));
    }

    /**
     * 创建裁剪结束后复制到这里里的图像路径
     *
     * @return 存储路径
     */
    private String getCropEndFilePath() {
        File cropDir = StorageManager.getInstance().getCropDir();
        // Builds the crop directory's absolute path plus the separator plus "crop.jpg", so a
        // directory /a/b gives /a/b/crop.jpg; it returns null when there is no crop directory.
        return cropDir == null ? null : String.format("%s%s%s", cropDir.getAbsolutePath(), File.separator, "crop.jpg");
    }

    /**
     * 创建临时裁剪文件的路径
     *
     * @return 裁剪路径
     */
    private String getCropTempFilePath() {
        File cropDir = StorageManager.getInstance().getCropDir();
        return cropDir == null ? null : String.format("%s%s%s", cropDir.getAbsolutePath(), File.separator, "temp.jpg");
    }

    /**
     * 删除裁剪临时文件
     *
     * @return
     */
    private boolean deleteCropTempFile() {
        return deleteFileFromPath(getCropTempFilePath());
    }

    /**
     * 删除裁剪结束时文件
     *
     * @return
     */
    private boolean deleteCropEndFile() {
        return deleteFileFromPath(getCropEndFilePath());
    }

    /**
     * 根据路径删除文件
     *
     * @param filePath
     * @return
     */
    private boolean deleteFileFromPath(String filePath) {
        // Returns true when there is no path or no file, and false only when an existing file
        // could not be deleted.
        boolean deleted = true;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                deleted = file.delete();
            }
        }
        return deleted;
    }

    /**
     * 设置裁剪时需要的参数,并设置到Intent中
     *
     * @param intent    Intent
     * @param outputUri 输出路径
     */
    private void setCropIntent(Intent intent, Uri outputUri) {
        // Asks the crop activity for a 1:1 crop scaled to 720×720, written as JPEG to outputUri.
        // With return-data false, the bitmap is not sent back in the result Intent; it is read
        // from the file instead.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // resultCode is never checked. Each branch decides by whether its input exists: a
        // cancelled pick returns no data, and a cancelled capture or crop leaves no file, because
        // the menu listener deleted the files beforehand.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_GET_IMAGE) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                cropImageFromURI(uri);
            }
        } else if (requestCode == ACTION_IMAGE_CAPTURE) {
            {
                // temp.jpg exists only if the camera wrote it, and only then does cropping start
                // from it.
                String filePath = getCropTempFilePath();
                if (filePath != null) {
                    File photoFile = new File(getCropTempFilePath());
                    if (photoFile.exists()) {
                        final Uri uri = createCropTempURI();
                        startCropUseSystemMethod(uri);
                    }
                }
            }
        } else if (requestCode == CROP_END_IMAGE) {
            // crop.jpg exists only if the crop activity saved a result; its URI is passed to the
            // editor under "custom_image_uri".
            File cropFile = new File(getCropEndFilePath());
            if (cropFile.exists()) {
                Intent intent = new Intent();
                intent.setClass(context, MakeDiyOfCustomActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("custom_image_uri", createCropEndImageURI());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }

    /**
     * 使用系统剪裁图片
     *
     * @param uri 需要剪裁的图片
     */
    private void startCropUseSystemMethod(Uri uri) {
        // With no crop directory there is nowhere for the crop to write, so a no-SD-card toast is
        // shown instead.
        final Uri cropEndUri = createCropEndImageURI();
        if (cropEndUri == null) {
            Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            setCropIntent(cropIntent, cropEndUri);
            startActivityForResult(cropIntent, CROP_END_IMAGE);
        }
    }

    /**
     * 从URI中读取文件到磁盘目前中,并开始裁剪
     *
     * @param uri 需要裁剪的URI
     */
    private void cropImageFromURI(final Uri uri) {
        // The task's onPostExecute runs on the UI thread. On success the original picked URI, not
        // a copy, is sent to the crop action; on failure a load-failed toast is shown.
        SaveFileFromURITask task = new SaveFileFromURITask(context, uri) {

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    startCropUseSystemMethod(uri);
                } else {
                    Toast.makeText(MainActivity.this.context, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }
}
