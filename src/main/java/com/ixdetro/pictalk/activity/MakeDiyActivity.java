/*
 * Lets the user place up to three lines of text over a picture, style them and save the result as
 * one image. onCreate reads a template or custom image URI from the intent; initUI, initData and
 * initListener then build the square editing area, the colour, font and size pickers and the touch
 * handlers. A single EditText is swapped in for whichever TextView is tapped, and swapped back
 * when another touch ends the edit. Save and preview strip the editing decoration, capture
 * editLayout's drawing cache and restore the decoration. The chosen colour label, font name and
 * size are collected in font[] for analytics.
 */
package com.ixdetro.pictalk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.adapt.HlvColorArrayAdapter;
import com.ixdetro.pictalk.adapt.HlvTypefaceArrayAdapter;
import com.ixdetro.pictalk.analysis.AnalysisEventManager;
import com.ixdetro.pictalk.analysis.AnalysisPageManager;
import com.ixdetro.pictalk.fragment.FinishFragment;
import com.ixdetro.pictalk.fragment.PreviewFragment;
import com.ixdetro.pictalk.http.FileAsyncHttpResponseHandler;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.ixdetro.pictalk.model.ImageFile;
import com.ixdetro.pictalk.model.TypefaceInfo;
import com.ixdetro.pictalk.task.PicTalkSaveTask;
import com.ixdetro.pictalk.ui.CenterLockHorizontalScrollview;
import com.ixdetro.pictalk.ui.HorizontalListView;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.JsonResolve;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 文字自定义页面
 * 
 */
public class MakeDiyActivity extends AbstractFragmentActivity {
	/**
	 * Intent extra key under which the FeastDayTemplate is passed as a Serializable.
	 */
	public final static String TEMPLATE_KEY = "templateData";
	/** 根据童颜贴所添加文字布局 **/
	protected RelativeLayout editLayout;
	/**
	 * Background picture decoded in initData. It stays null when the application holds no image
	 * bytes.
	 */
	protected Bitmap bitmap;

	private FeastDayTemplate fdTemplate;
	/**
	 * Analytics labels read from a resource array. They are indexed in parallel with the colour
	 * values, so both arrays must have the same length.
	 */
	protected String[] colorsAna;
	/** 字体信息 **/
	protected String[] font = { "", "", "" };
	/**
	 * The three movable text lines, in top, middle, bottom order.
	 */
	protected ArrayList<TextView> textViews = null;
	/**
	 * Shared editor. It is added to editLayout in place of the tapped TextView and removed again
	 * when editing ends.
	 */
	protected EditText editText = null;
	protected HorizontalListView hlvColor;
	private CenterLockHorizontalScrollview hlvTypeface;
	private LinearLayout hlvSize;
	/**
	 * Text sizes in sp, indexed in parallel with the five size buttons; index 2 (22sp) is the
	 * default.
	 */
	private int[] textSize = { 18, 20, 22, 26, 30 };
	/**
	 * TextView currently replaced by editText. It is null when no line is being edited, and it
	 * receives the edited text back when the edit ends.
	 */
	private TextView swapTextView = null;
	/**
	 * Text line touched by the last ACTION_DOWN. editLayout's listener drags or edits it, then
	 * resets it to null on ACTION_UP.
	 */
	private View selected_item = null;
	/**
	 * Touch point inside the grabbed TextView. It is subtracted during a drag so the view keeps
	 * the same spot under the finger.
	 */
	private int offset_x = 0;
	private int offset_y = 0;
	/**
	 * Size of editLayout, refreshed on every global layout pass and used to clamp drag margins.
	 * Both are 0 before the first layout.
	 */
	private int rootLayW, rootLayH;
	/**
	 * Pixel distance from the down point beyond which a gesture counts as a drag instead of a tap.
	 */
	private int moveFlag = 10;
	private File typefaceDir = null;
	/**
	 * True while a font download runs. It stops a second download from starting.
	 */
	private volatile boolean typefaceDowning = false;
	/**
	 * Five size buttons, indexed in parallel with textSize.
	 */
	private ArrayList<ImageView> textViewsSizeContral;
	/**
	 * Down position in editLayout coordinates. It is compared with move events to tell a drag from
	 * a tap.
	 */
	private int windows_offset_X;
	private int windows_offset_Y;
	private int textViewPaddingLR;
	private int textDefaultSize;

	public static final String CustomImageURI = "custom_image_uri";
	protected Uri customImageURI;
	private View lay1;
	private LinearLayout lay2;
	private TextView ctp_opt_text;
	private Button preview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent() != null && getIntent().getExtras() != null) {
			fdTemplate = (FeastDayTemplate) (getIntent().getExtras()
					.getSerializable(TEMPLATE_KEY));
			customImageURI = getIntent().getExtras().getParcelable(
					CustomImageURI);
		}
		// finish() only schedules the close, so the rest of onCreate still runs when neither extra
		// is present.
		if (fdTemplate == null && customImageURI == null) {
			finish();
		}
		setContentView(R.layout.activity_makediy);
		typefaceDir = StorageManager.getInstance().getTypeFaceDir();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initHeadView() {
		mainLeft = (Button) findViewById(R.id.main_ib_left);
		mainRight = (Button) findViewById(R.id.main_ib_right);
		mainTitle = (TextView) findViewById(R.id.main_title);
		mainLeft.setBackgroundResource(R.drawable.topbar_back);
		mainRight.setText(R.string.save_and_share);
		mainRight.setBackgroundResource(R.drawable.button_select);
		mainRight.setTextColor(getResources().getColor(R.color.WHITE));
		mainTitle.setText(R.string.app_name);
		// Gives the save/share button and back button fixed dp sizes and 10dp side margins and
		// padding, converted to pixels for this screen.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainRight.getLayoutParams();
		int mardlr = CommonUtil.dip2px(context, 10);
		params.setMargins(mardlr, 0, mardlr, 0);
		mainRight.setPadding(mardlr, 0, mardlr, 0);
		params.width = CommonUtil.dip2px(this, 75);
		params.height = CommonUtil.dip2px(this, 35);
		RelativeLayout.LayoutParams paramsback = (RelativeLayout.LayoutParams) mainLeft.getLayoutParams();
		paramsback.width = CommonUtil.dip2px(this, 46);
		paramsback.height = CommonUtil.dip2px(this, 40);
	}

	@Override
	protected void initUI() {
		editLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// Both sides are displayW, which makes the editing area a square as wide as the screen,
		// placed below the title bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayW, displayW);
		params.addRule(RelativeLayout.BELOW, R.id.main_title_lay);
		editLayout.setLayoutParams(params); // 使editLayout保持1:1
		textViewPaddingLR = displayW/10;
		// 初始化文本输入控件
		editText = new EditText(this);
		editText.setBackgroundResource(R.drawable.my_edittext);
		editText.setSingleLine(true);

		int editPadding = CommonUtil.dip2px(context, 3);
		editText.setPadding(0, editPadding, 0, editPadding);
		editText.setGravity(Gravity.CENTER);
		textViews = new ArrayList<TextView>();
		textViews.add((TextView) findViewById(R.id.editText1));
		textViews.add((TextView) findViewById(R.id.editText2));
		textViews.add((TextView) findViewById(R.id.editText3));
		textViewsSizeContral = new ArrayList<ImageView>();

		textViewsSizeContral
				.add((ImageView) findViewById(R.id.hlv_size_tv1));

		textViewsSizeContral
				.add((ImageView) findViewById(R.id.hlv_size_tv2));

		textViewsSizeContral
				.add((ImageView) findViewById(R.id.hlv_size_tv3));

		textViewsSizeContral
				.add((ImageView) findViewById(R.id.hlv_size_tv4));

		textViewsSizeContral
				.add((ImageView) findViewById(R.id.hlv_size_tv5));
		// 40dp in pixels. It is the height of each text line and also the spacing unit for their
		// vertical positions.
		textDefaultSize = CommonUtil.dip2px(context, 40);

		// getHeight returns 0 if the title bar has not been laid out yet. In that case the lines
		// are placed as if there were no title bar.
		int headH =  findViewById(R.id.main_title_lay).getHeight();
		RelativeLayout.LayoutParams midpParams = new RelativeLayout.LayoutParams(
				displayW - textViewPaddingLR * 2, textDefaultSize);
		// Centres the middle line vertically in the square. Example: displayW 720 and
		// textDefaultSize 80 give a top margin of 360 - 40 + headH = 320 + headH.
		midpParams.setMargins(textViewPaddingLR, displayW / 2 - textDefaultSize / 2 + headH,
				textViewPaddingLR, 0);
		textViews.get(1).setLayoutParams(midpParams);

		RelativeLayout.LayoutParams toppParams = new RelativeLayout.LayoutParams(
				displayW - textViewPaddingLR * 2, textDefaultSize);
		
		// With displayW 720 and textDefaultSize 80 the top line sits at 360 - 240 + 50 = 170 +
		// headH.
		toppParams.setMargins(textViewPaddingLR, displayW / 2 - textDefaultSize * 3 + 50 + headH,
				textViewPaddingLR, 0);
		textViews.get(0).setLayoutParams(toppParams);
		
		RelativeLayout.LayoutParams botpParams = new RelativeLayout.LayoutParams(
				displayW - textViewPaddingLR * 2, textDefaultSize);
		
		// With the same numbers the bottom line sits at 360 + 160 - 50 = 470 + headH, mirroring
		// the top line around the centre.
		botpParams.setMargins(textViewPaddingLR, displayW / 2 + textDefaultSize * 2 - 50 + headH,
				textViewPaddingLR, 0);
		textViews.get(2).setLayoutParams(botpParams);

		hlvColor = (HorizontalListView) findViewById(R.id.hlv_color);
		hlvTypeface = (CenterLockHorizontalScrollview) findViewById(R.id.hlv_typeface);
		hlvSize = (LinearLayout) findViewById(R.id.hlv_size);
		preview = (Button)findViewById(R.id.preview);
		lay1 = findViewById(R.id.edit_lay1);
		lay2 = (LinearLayout)findViewById(R.id.edit_lay2);
		ctp_opt_text = (TextView)findViewById(R.id.ctp_opt_text);
		// Applies the 22sp default and highlights the third size button.
		updateTextSize(2);
	}

	@Override
	protected void initData() {

		if (getApp().getGetPicTalkImageByte() != null) {
			// Decodes the shared image bytes, downsampled toward 720x720 to limit memory.
			bitmap = BitmapUtil.decodeSampledBitmapFromByte(
					getApp().getGetPicTalkImageByte(), 720, 720, null);
		}
		editLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));

		final int[] colors = context.getResources().getIntArray(
				R.array.hlv_color_vale);
		// 颜色统计的标签值
		colorsAna = context.getResources().getStringArray(
				R.array.hlv_color_vale_ana);

		// The adapter takes boxed Integers, so the primitive colour array is copied element by
		// element.
		Integer[] colorIntegers = new Integer[colors.length];
		for (int i = 0; i < colors.length; i++) {
			colorIntegers[i] = colors[i];
		}
		HlvColorArrayAdapter colorAdapter = new HlvColorArrayAdapter(context,
				colorIntegers);
		hlvColor.setAdapter(colorAdapter);
		// A colour tap recolours the editor and all three lines at once and records the colour's
		// analytics label at the same index.
		hlvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (editText != null) {
					editText.setTextColor(colors[position]);
				}
				for (TextView textView : textViews) {
					textView.setTextColor(colors[position]);
				}
				font[0] = "" + colorsAna[position];
			}
		});
		initTypeFace();
		updateTextSize(2);

	}

	/**
	 * 初始化字体
	 */
	protected void initTypeFace() {

		// Requests the font list from the server. The typeface picker is filled only on success,
		// and nothing is shown on failure.
		client.get(context, C.URL.DIY_TYPEFACE_LIST(),
				new JsonHttpResponseHandler<ArrayList<TypefaceInfo>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, ArrayList<TypefaceInfo> response) {

						// Preview thumbnails are 108 * 0.5555556, about 60dp, wide and 50dp high.
						final float scal = 0.5555556f;
						final int w = CommonUtil.dip2px(context, 108 * scal);
						final int h = CommonUtil.dip2px(context, 50);
						// A blank entry at position 0 stands for the system default typeface.
						// downTypeFace treats position 0 specially.
						response.add(0, new TypefaceInfo());

						HlvTypefaceArrayAdapter typefaceAdapter = new HlvTypefaceArrayAdapter(
								context, response,
								new HlvTypefaceArrayAdapter.TypeFaceLoadLIstener() {

									@Override
									public void load(TypefaceInfo typefaceInfo,
											ImageView imageView,
											ProgressBar progressBar,
											TextView tip) {
										// Loads the font's preview picture through the image
										// fetcher, cached under the font id as PNG.
										ImageFile imageFile = new ImageFile(
												cacheDirPath,
												typefaceInfo.get_id());
										imageFile.setImageWH(w, h);
										imageFile
												.setCompressFormat(CompressFormat.PNG);
										imageFile.setDownUrl(typefaceInfo
												.getPic());
										mImageFetcher.loadImage(imageFile,
												imageView);

										String typefacePath = String.format(
												"%s%s%s", typefaceDir,
												File.separator,
												typefaceInfo.getName());
										// The download tip is hidden for fonts whose file already
										// exists in the typeface directory.
										File typefFile = new File(typefacePath);
										if (typefFile != null
												&& typefFile.exists()) {
											tip.setVisibility(View.GONE);
										}
									}
								},
								new HlvTypefaceArrayAdapter.ItemClickListenr() {

									@Override
									public void click(
											TypefaceInfo typefaceInfo,
											ImageView imageView,
											ProgressBar progressBar,
											int position, TextView tip) {
										// Fonts are stored on external storage, so a font is
										// neither recorded nor downloaded when no SD card is
										// present.
										if (!StorageManager.getInstance()
												.hasSD()) {
											Toast.makeText(context,
													R.string.no_sdcard,
													Toast.LENGTH_SHORT).show();
										} else {
											font[1] = typefaceInfo.getName();
											downTypeFace(typefaceInfo,
													imageView, progressBar,
													position, tip);
										}
									}
								});

						hlvTypeface.setAdapter(MakeDiyActivity.this, typefaceAdapter);
						typefaceAdapter.selectedDefault();
					}

					@Override
					protected ArrayList<TypefaceInfo> parseResponse(
							String data) throws Throwable {
						return JsonResolve.getTypefaceInfos(data);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String data,
							ArrayList<TypefaceInfo> errorResponse) {

					}
				});
	}

	/**
	 * 下载字体
	 * 
	 * @param typefaceInfo
	 */
	private void downTypeFace(final TypefaceInfo typefaceInfo,
			final ImageView imageView, final ProgressBar progressBar,
			final int position, final TextView tip) {

		// The selected font's ImageView is kept as hlvTypeface's tag. Every branch that applies a
		// font clears the old tag's background and highlights the new one.
		if (position == 0) {
			ImageView iv = (ImageView) hlvTypeface.getTag();
			if (iv != null) {
				iv.setBackgroundDrawable(null);
			}
			hlvTypeface.setTag(imageView);
			imageView.setBackgroundResource(R.drawable.typeface_style);
			updateTypeface(null);

		} else if (typefaceDowning) {
			Toast.makeText(context, R.string.trpeface_downing,
					Toast.LENGTH_SHORT).show();
		} else {
			String typefaceDirPath = null;
			if (typefaceDir != null) {
				typefaceDirPath = typefaceDir.getAbsolutePath();
			}
			// The font file is stored as typefaceDir/<font name>, the same path the adapter's load
			// callback checks.
			final String typefacePath = String.format("%s%s%s", typefaceDirPath,
					File.separator, typefaceInfo.getName());
			File typefFile = new File(typefacePath);
			if (typefFile != null && typefFile.exists()) {
				ImageView iv = (ImageView) hlvTypeface.getTag();
				if (iv != null) {
					iv.setBackgroundDrawable(null);
				}
				hlvTypeface.setTag(imageView);
				imageView.setBackgroundResource(R.drawable.typeface_style);
				updateTypeface(typefacePath);
			} else {

				// The font is not on disk, so the user is asked to confirm before it is downloaded
				// to typefacePath.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.down_typeface_tip);
				builder.setMessage(R.string.down_typeface_msg);
				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								progressBar.setVisibility(View.VISIBLE);
								client.get(context, typefaceInfo.getFont(),
										new FileAsyncHttpResponseHandler(
												context, typefacePath) {
											@Override
											public void onStart() {
												// The flag is raised in onStart and lowered in
												// onFinish, so it covers both success and failure.
												typefaceDowning = true;
												super.onStart();
											}

											@Override
											public void onFinish() {
												typefaceDowning = false;
												progressBar
														.setVisibility(View.GONE);
												super.onFinish();
											}

											// After a successful download the tip is hidden and
											// the font is highlighted and applied, just as when
											// the file was already present.
											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers, File file) {
												progressBar
														.setVisibility(View.GONE);
												typefaceDowning = false;
												tip.setVisibility(View.GONE);
												ImageView iv = (ImageView) hlvTypeface
														.getTag();
												if (iv != null) {
													iv.setBackgroundDrawable(null);
												}
												hlvTypeface.setTag(imageView);
												imageView
														.setBackgroundResource(R.drawable.typeface_style);
												updateTypeface(typefacePath);
											}

											@Override
											public void onProgress(
													int bytesWritten,
													int totalSize) {

												super.onProgress(bytesWritten,
														totalSize);
												// The bar's maximum is reset on every callback to
												// the reported total size, so the progress stays
												// proportional to the bytes written.
												progressBar.setMax(totalSize);
												progressBar
														.setProgress(bytesWritten);
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													Throwable throwable,
													File file) {

												Toast.makeText(
														context,
														R.string.down_typeface_fail,
														Toast.LENGTH_SHORT)
														.show();
												// Deletes any partially written file, so a failed
												// download is not later taken as an installed font.
												if (file != null
														&& file.exists()) {
													file.delete();
												}
											}
										});
							}
						});
				builder.show();
			}
		}
	}

	/**
	 * Applies a font file to the editor and all three lines, or the default typeface when path is
	 * null or empty. Exceptions from loading the font are caught and printed, so views updated
	 * before the failure keep the new typeface.
	 */
	private void updateTypeface(String path) {
		try {
			if (editText != null) {
				if (TextUtils.isEmpty(path)) {
					editText.setTypeface(Typeface.DEFAULT);
				} else {
					editText.setTypeface(Typeface.createFromFile(path));
				}
			}
			for (TextView textView : textViews) {
				if (TextUtils.isEmpty(path)) {
					textView.setTypeface(Typeface.DEFAULT);
				} else {
					textView.setTypeface(Typeface.createFromFile(path));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新文字尺寸
	 * 
	 * @param position
	 */
	protected void updateTextSize(int position) {

		if (editText != null) {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize[position]);
		}

		for (TextView textView : textViews) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					textSize[position]);
		}
		ImageView preImageView = (ImageView) hlvSize.getTag();
		if (preImageView != null) {
			preImageView.setBackgroundDrawable(null);
		}
		ImageView imageView = textViewsSizeContral.get(position);
		hlvSize.setTag(imageView);
		imageView.setBackgroundResource(R.drawable.buttonstyle);
	}

	@Override
	protected void initListener() {

		// Keeps the editLayout size current for clamping drags.
		ViewTreeObserver observer = editLayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rootLayW = editLayout.getWidth();
				rootLayH = editLayout.getHeight();
			}
		});

		// 初始化文字移动和编辑事件
		for (TextView textView : textViews) {

			// Returning false leaves the touch unconsumed, so editLayout's listener receives it
			// with selected_item and the grab offset already set.
			textView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						offset_x = (int) event.getX();
						offset_y = (int) event.getY();
						selected_item = v;
					}
					return false;
				}
			});
		}

		// j is a final copy of i, so each listener keeps its own index for the size and its
		// analytics value.
		for (int i = 0; i < textViewsSizeContral.size(); i++) {
			final int j = i;
			textViewsSizeContral.get(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateTextSize(j);
							font[2] = "" + textSize[j];
						}
					});
		}
		mainLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before closing, so it does not stay on screen over the
				// previous page.
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				finish();
			}
		});

		mainRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is refused until at least one line, or the active editor, holds non-blank
				// text.
				if (!checkInputContent()) {
					Toast toast = Toast.makeText(MakeDiyActivity.this,
							R.string.please_input, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// The cache is enabled and clearView runs before the snapshot is taken. This
					// keeps the preview button, edit backgrounds and hints out of the saved image
					// and the Finish picture (a copy, as the cache is redrawn after recoveryView);
					// recoveryView puts them back afterwards.
					editLayout.setDrawingCacheEnabled(true);
					clearView();
					String fileName = String.format("%s", System.currentTimeMillis());
					// The cache is copied, so the snapshot keeps the captured content after
					// recoveryView restores the decoration and the cache is redrawn.
					final Bitmap snapshot = Bitmap.createBitmap(editLayout.getDrawingCache());
					// Saves the snapshot under a millisecond-timestamp file name. The saved path
					// returned by the task is handed to FinishFragment as share_path.
					new PicTalkSaveTask(MakeDiyActivity.this, snapshot, fileName){
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							Bundle bundle = new Bundle();
							bundle.putSerializable("bundle_key", fdTemplate);
							bundle.putString("share_path", result);
							FinishFragment fragment = new FinishFragment(snapshot);
							fragment.setArguments(bundle);
							addFragment(fragment);
						}
					}.execute();
					recoveryView();
					String id = "";
					if (fdTemplate != null) {
						id = fdTemplate.getDid();
					}
					// Records the style as colour|font|size, with the font name URL-encoded. For
					// example, choosing the 26sp button sets font[2] to 26, so the value ends in
					// |26.
					AnalysisEventManager.setEventFontToPrefs(MakeDiyActivity.this, id,
							AnalysisEventManager.EVENT_KEY.font,
							String.format("%s|%s|%s", "" + font[0],
									URLEncoder.encode("" + font[1]),
									"" + font[2]));

				}
			}
		});

		preview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here clearView runs before the drawing cache is enabled, and the cache bitmap is
				// passed to PreviewFragment without copying.
				clearView();
				editLayout.setDrawingCacheEnabled(true);
				if (fdTemplate != null) {
					addFragment(new PreviewFragment(editLayout.getDrawingCache(), fdTemplate.getDid()));
				} else {
					addFragment(new PreviewFragment(editLayout.getDrawingCache()));
				}
				recoveryView();
			}
		});

		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ctp_opt_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown checks the view's own visibility and that of all its ancestors. Each tap
				// swaps which option panel is visible and flips the arrow icon.
				boolean show = lay2.isShown();
				if (show) {
					lay2.setVisibility(View.GONE);
					lay1.setVisibility(View.VISIBLE);
					ctp_opt_text.setBackgroundResource(R.drawable.makediy_up);
				} else {
					lay2.setVisibility(View.VISIBLE);
					lay1.setVisibility(View.GONE);
					ctp_opt_text.setBackgroundResource(R.drawable.makediy_down);
				}
			}
		});

		editLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on empty space ends any edit: the editor text goes back to its TextView,
				// which is re-added and the keyboard hidden. Returning false stops the rest of
				// this gesture from arriving.
				if (selected_item == null) {
					editLayout.removeView(editText);
					if (editText != null && swapTextView != null) {

						swapTextView.setText(editText.getText()
								.toString());
						editLayout.addView(swapTextView);

						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					swapTextView = null;
					return false;
				}

				// Each gesture on a line starts with its tag set to false (not dragged) and
				// commits any edit still open on another line.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					windows_offset_X = (int) event.getX();
					windows_offset_Y = (int) event.getY();
					selected_item.setTag(false);
					if (swapTextView != null) {
						swapTextView.setText(editText.getText().toString());
						editLayout.addView(swapTextView);
						editLayout.removeView(editText);
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					swapTextView = null;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					// Once the finger moves more than moveFlag pixels from the down point, the
					// gesture counts as a drag and will not open the editor on release.
					if (Math.abs(windows_offset_X - event.getX()) > moveFlag
							|| Math.abs(windows_offset_Y - event.getY()) > moveFlag) {
						selected_item.setTag(true);
					}

					// Event coordinates are relative to editLayout. Example: finger at (300, 200)
					// with the line grabbed at (40, 10) gives margins of 260 and 190.
					int left = (int) event.getX() - offset_x;

					int top = (int) event.getY() - offset_y;
					// 限制移动的范围
					if (Math.abs(left) > rootLayW) {
						left = rootLayW;
					}
					if (Math.abs(top) > rootLayH) {
						top = rootLayH;
					}

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selected_item
							.getLayoutParams();
					// The right and bottom margins are set to minus the view's own width and
					// height.
					lp.setMargins(left, top, -(selected_item.getWidth()),
							-(selected_item.getHeight()));
					selected_item.setLayoutParams(lp);
				}
				// A release without dragging opens the editor. editText takes the line's size,
				// margins and pixel text size, and the TextView is removed while it is being
				// edited.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (selected_item.getTag().toString().equals("true")) {
						// 已拖动，不进入编辑
					} else if (selected_item.getTag().toString()
							.equals("false")) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								selected_item.getWidth(),
								selected_item.getHeight());

						RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) selected_item
								.getLayoutParams();
						params.setMargins(textParams.leftMargin,
								textParams.topMargin, textParams.rightMargin,
								textParams.bottomMargin);

						editText.setLayoutParams(params);
						swapTextView = ((TextView) selected_item);
						String editString = swapTextView.getText().toString();
						// The line is emptied while editing. checkInputContent therefore also
						// looks at the focused editor.
						swapTextView.setText("");
						editText.setText(editString);
						editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								swapTextView.getTextSize());
						editLayout.removeView(selected_item);
						// Removing the editor before adding it avoids adding a view that already
						// has a parent.
						editLayout.removeView(editText);
						editLayout.addView(editText);
						if(null !=editString){
							editText.setSelection(editString.length());
						}
						editText.requestFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText,
								InputMethodManager.SHOW_FORCED);

					}
					selected_item = null;
				}
				return true;
			}
		});
	}

	/**
	 * Returns true when any line holds text that is not all spaces. While the lines are all blank,
	 * it also accepts such text in the editor, but only if the editor has focus.
	 */
	private boolean checkInputContent() {
		boolean haveContent = false;
		for (TextView textView : textViews) {
			if (!textView.getText().toString().equalsIgnoreCase("")
					&& !CommonUtil.isSpaceString(textView.getText().toString())) {
				haveContent = true;
			}
		}
		if (haveContent == false){
		// 若存在未设置到TextView中的文字
			if(editText.isFocused() && !editText.getText().toString().equalsIgnoreCase("") && !CommonUtil.isSpaceString(editText.getText().toString())){
				haveContent = true;
			}
		}
		return haveContent;
	}

	/**
	 * 去掉当前不想渲染到截图中的View
	 */
	private void clearView() {
		// Hides the preview button, commits any open edit back to its TextView, and removes
		// backgrounds and hints, so none of them appear in a capture.
		editLayout.removeView(preview);

		editLayout.removeView(editText);
		if (editText != null && swapTextView != null) {

			swapTextView.setText(editText.getText().toString());
			editLayout.addView(swapTextView);

			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			swapTextView = null;
		}

		editText.setBackgroundDrawable(null);
		for (TextView textView : textViews) {
			textView.setBackgroundDrawable(null);
			textView.setHint(null);
		}

	}

	/**
	 * 恢复相关View
	 */
	private void recoveryView() {
		// Re-adds the preview button and restores the edit backgrounds and hint text removed by
		// clearView. It must follow clearView, because adding the button while it is still
		// attached would fail.
		editLayout.addView(preview);
		editText.setBackgroundResource(R.drawable.my_edittext);
		editText.setHint(R.string.click_input);
		for (TextView textView : textViews) {
			textView.setBackgroundResource(R.drawable.my_edittext);
			textView.setHint(R.string.click_input);
		}
	}

	/**
	 * Shows the fragment over makediy_root_lay on the back stack, so Back removes it.
	 * commitAllowingStateLoss allows the commit even after the activity state has been saved, as
	 * can happen when the save task finishes late.
	 */
	public void addFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.makediy_root_lay, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onStop() {
		// Stores the time the page was left into the page analytics record, which is then written
		// to preferences.
		pageAnalysis.setStayTs(System.currentTimeMillis());
		AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
		super.onStop();
	}

	public FeastDayTemplate getFdTemplate() {
		return fdTemplate;
	}

	@Override
	public String getTemPlateID() {
		if(fdTemplate!=null){
			return fdTemplate.get_id();
		}

		return null;
	}

	@Override
	public String getImageID() {
		return null;
	}

	@Override
	public String getDid() {
		// Returns an empty string instead of null when there is no template.
		return fdTemplate != null ? fdTemplate.getDid() : "";
	}

	@Override
	public String getPageName() {
		return "diy";
	}

}
