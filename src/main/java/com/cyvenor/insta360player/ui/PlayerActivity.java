/*
 * Runs a panorama media player. setupPlayer builds an Insta360PanoRenderer from the intent's mode,
 * url, offset and file list, attaches touch (FrameRenderer) and head-tracking
 * (HeadTrackingController) input, and hooks player callbacks to nested listener classes that
 * update the views. Click handlers swap projections, FOV providers, input modes and sources; after
 * each switchProjection callback they point frameRenderer and modeController at the renderer's new
 * scene. Shared fields tie the parts together: mode, vrForced, wasPlaying, paused, seekEnabled,
 * controlsState and menuState link the UI bars, the VR switch and the lifecycle. resumePlayback
 * and pausePlayback pair up through paused, so the wake lock and connectivity receiver are taken
 * and released once per cycle.
 */
package com.cyvenor.insta360player.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.DownloadCallback;
import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.sdk.render.b.FrameRenderer;
import com.melsatra.insta360.sdk.render.b.HeadTrackingController;
import com.melsatra.insta360.sdk.render.effect.CaptureCallback;
import com.melsatra.insta360.sdk.render.effect.CaptureConfig;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.pano.RenderCaptureTask;
import com.melsatra.insta360.sdk.render.fov.FovNarrow;
import com.melsatra.insta360.sdk.render.fov.FovProvider;
import com.melsatra.insta360.sdk.render.fov.FovStandard;
import com.melsatra.insta360.sdk.render.fov.FovWide;
import com.melsatra.insta360.sdk.render.layout.SplitLayout;
import com.melsatra.insta360.sdk.render.projection.DualSphere;
import com.melsatra.insta360.sdk.render.projection.MetadataSphere;
import com.melsatra.insta360.sdk.render.projection.ParentNode;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;
import com.melsatra.insta360.sdk.render.projection.SphereProjection;
import com.melsatra.insta360.sdk.render.projection.StereoSphereProjection;
import com.melsatra.insta360.sdk.render.projection.StitchSphere;
import com.melsatra.insta360.sdk.render.player.PlayerController;
import com.melsatra.insta360.sdk.render.player.PlayerFactory;
import com.melsatra.insta360.sdk.render.source.ResetListener;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.cyvenor.insta360player.Insta360PlayerApplication;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.utils.AnimationUtils;
import com.cyvenor.insta360player.utils.BrightnessUtils;
import com.cyvenor.insta360player.utils.NetworkUtils;
import com.cyvenor.insta360player.utils.SharedPrefs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The one onCheckedChanged method serves both switches. onHookPressed receives counted headset key
 * presses. The overriding a and b methods take a DiscreteSeekBar and tell the brightness bar from
 * the progress bar by view id.
 */
public class PlayerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, HeadsetHookHandler.HeadsetHookListener, DiscreteSeekBar.d {

    /**
     * Projection mode number. The switches in setupPlayer, onSwitchVideoType and switchToMedia map
     * 1 to SphereProjection, 2 to MetadataSphere, 3 to StitchSphere, 4 to StereoSphereProjection
     * and 5 to DualSphere. onCreate and updateMediaControls also read it to choose the video-type
     * icon and the checked row.
     */
    private int mode;
    @Bind(R.id.surfaceView)
    PanoramaView mSurfaceView;
    @Bind(R.id.id_tv_fov)
    TextView mTvFov;
    @Bind(R.id.id_sc_vr_mode)
    SwitchCompat mVRSwitchCompat;
    @Bind(R.id.id_sc_list_looping)
    SwitchCompat mLoopSwitchCompat;
    @Bind(R.id.id_layout_vr_switch)
    View mLayoutVRSwitch;
    @Bind(R.id.id_layout_progress)
    View mLayoutProgress;
    @Bind(R.id.id_tv_progress)
    TextView mTvProgress;
    @Bind(R.id.id_btn_reload)
    Button mBtnReload;
    @Bind(R.id.id_layout_fov_value)
    View mLayoutFovValue;
    @Bind(R.id.id_rbtn_fov_value)
    RadioButton mRbtnFovValue;
    @Bind(R.id.id_fps)
    TextView mTvFPS;
    @Bind(R.id.id_layout_vr_mode)
    View mLayoutVRMode;
    @Bind(R.id.id_layout_looping)
    View mListLoopLayout;
    @Bind(R.id.id_layout_video_type)
    ExpandableLayout mVideoTypeLayout;
    @Bind(R.id.id_tv_select)
    ImageView mIvSelect;
    @Bind(R.id.id_iv_dropdown)
    ImageView mIvDropDown;
    @Bind(R.id.id_layout_progress2)
    View mProgressView2;
    /**
     * Created in setupPlayer and set to null in onDestroy. resumePlayback, pausePlayback,
     * onHookPressed and onDestroy check it for null before use.
     */
    Insta360PanoRenderer renderer;
    /**
     * True when the current projection is the stereo or dual kind. The renderer's reset callback
     * reads it to force the VR switch on and lock it, or to clear the switch.
     */
    boolean isVrSource;
    @Bind(R.id.btn_operate)
    Button mBtnOperate;
    @Bind(R.id.id_btn_operate)
    ImageView mBtnOperate1;
    @Bind(R.id.id_tv_operate)
    TextView mTvOperate1;
    @Bind(R.id.layout_container)
    View mContainView;
    @Bind(R.id.id_image_layout)
    View mImageLayout;
    @Bind(R.id.id_video_layout)
    View mVideoLayout;
    @Bind(R.id.id_layout_operate)
    View mViewOperate;
    @Bind(R.id.id_tv_settings)
    TextView mTvSettings;
    @Bind(R.id.id_layout_switch_bar)
    View mSwitchBar;
    @Bind(R.id.layout_right)
    View mRightView;
    @Bind(R.id.id_iv_cancel)
    ImageView mIvCancel;
    @Bind(R.id.layout_scrollview)
    View mScrollView;
    @Bind(R.id.sb_progress_blight)
    org.adw.library.widgets.discreteseekbar.DiscreteSeekBar mSbBright;
    /**
     * Player position saved by PlaybackErrorListener when it is positive, so PlaybackStartListener
     * can seek back to it after the source restarts. The initial -1, and any value of 0 or below,
     * means no seek.
     */
    private int lastPosition = -1;
    /**
     * Holds a ViewState value for the header, container and switch bars. showControls sets SHOWN,
     * the header's fade sets ANIMATING when it starts, and IDLE follows when it ends or the bars
     * are hidden at once.
     */
    private int controlsState = ViewState.STATE_IDLE;
    /**
     * State of the right settings panel. It becomes SHOWN only when onClickSetting's slide-in
     * ends; taps and the back key test for SHOWN before sliding the panel out.
     */
    int menuState = ViewState.STATE_IDLE;
    /**
     * Whether playback should carry on after the activity pauses. Play toggles, seek release and
     * the prepared callback set it; resumePlayback and pausePlayback read it.
     */
    boolean wasPlaying = false;
    /**
     * Location of the source on screen. switchToMedia and switchToPrevious replace it, and
     * isNetworkUrl, resolveFileName and the start listener read it.
     */
    private String url;
    /**
     * Optional playlist from the intent. With more than one entry, every entry is queued on the
     * source host and the next, previous and delete controls stay visible.
     */
    private ArrayList<String> fileList;
    /**
     * A new lock is created on each resumePlayback and released in pausePlayback if still held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Guard shared by resumePlayback and pausePlayback. Each returns early unless the flag is in
     * the opposite state, so onResume, onPause and window-focus changes can all call them without
     * taking the wake lock or registering the receiver twice.
     */
    private boolean paused = false;
    @Bind(R.id.layout_header)
    View mHeadView;
    @Bind(R.id.sb_progress)
    DiscreteSeekBar mSbProgress;
    @Bind(R.id.tv_current_time)
    TextView mTvCurrentTime;
    @Bind(R.id.tv_total_time)
    TextView mTvTotalTime;
    @Bind(R.id.tv_filename)
    TextView mTvFileName;
    @Bind(R.id.btn_controller)
    Button mMediaController;
    @Bind(R.id.layout_dynamic_overlay)
    View mTimeLayout;
    /**
     * Optional extras. title replaces the name resolved from the url, and offset, when present, is
     * passed with the url to SourceFactory.create.
     */
    private String title = null;
    private String offset = null;
    /**
     * Answers the mobile and wifi queries made by NetworkReceiver and PlaybackStartListener.
     */
    private NetworkUtils networkMonitor = null;
    /**
     * Registered with connectivityFilter in resumePlayback and unregistered in pausePlayback, so
     * it listens only between those calls.
     */
    private NetworkReceiver receiver = null;
    private IntentFilter connectivityFilter = null;
    /**
     * Set once the mobile-data prompt has been raised so NetworkReceiver does not raise it again.
     * Cleared when the active network turns out to be wifi.
     */
    private boolean mobileDialogShown = false;
    /**
     * False while the progress bar is being dragged. During that time progress callbacks leave the
     * bar alone, and each value change on the bar seeks the player directly.
     */
    private boolean seekEnabled = true;
    private HeadsetHookHandler keyHandler;
    /**
     * Set when the play button pauses playback, and cleared when it resumes. It keeps
     * NetworkReceiver from restarting playback on the return to wifi.
     */
    private boolean manuallyPaused = false;
    /**
     * Last value from the render FPS callback. Each FPS callback rewrites the text with both this
     * and decoderFps, so the line shows the latest pair.
     */
    private int renderFps;
    private int decoderFps;
    /**
     * Touch mode saved when VR is switched on (it starts true), so switching VR off can return to
     * finger control. onClickRenderEffect also applies it when FovStandard is chosen.
     */
    private boolean fingerMode = true;
    /**
     * Reads touches on the control container. onDestroy sets it to null, and the touch listener
     * checks for that.
     */
    private GestureDetector gestureDetector;
    /**
     * System brightness value and auto-brightness flag captured in onResume, so onPause can put
     * the system setting back.
     */
    private int savedBrightness;
    private boolean autoBrightness;
    /**
     * True when code, not the user, turned the VR switch on for a stereo or dual source. Choosing
     * mono switches VR off only in that case.
     */
    private boolean vrForced;
    /**
     * Finishes this activity when the start_new_instance broadcast arrives. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver newInstanceReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyvenor.insta360player.start_new_instance")) {
                PlayerActivity.this.finish();
            }
        }
    };
    /**
     * The latest network prompt from NetworkReceiver, kept so it can be dismissed before a
     * replacement is shown or when wifi returns.
     */
    private SweetAlertDialog mobileDialog = null;
    /**
     * The video-type row whose two radio buttons are checked. Both buttons are found by their
     * leftView and rightView tags.
     */
    private View selectedVideoItem;
    /**
     * Touch input that holds the current camera and target node. After every projection switch it
     * must be pointed at the new scene, or it keeps driving the old camera.
     */
    private FrameRenderer frameRenderer;
    /**
     * Head-tracking input, disabled in finger mode. Like frameRenderer, it is retargeted to the
     * new scene after every projection switch.
     */
    HeadTrackingController modeController;

    /**
     * When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT the instance finishes without
     * building anything, leaving connectivityFilter and renderer null; onDestroy's null checks
     * cover that path. Otherwise it binds the views, reads the extras, builds the player and
     * registers newInstanceReceiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
        } else {
            keyHandler = new HeadsetHookHandler(this);
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Hides the navigation bar in sticky immersive mode before the content view is set.
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(lp);
            setContentView(R.layout.activity_player);
            // Binding must come after setContentView and before setupPlayer, which uses the bound
            // views at once.
            ButterKnife.bind(this);

            // The intent must carry extras. All four values are read before setupPlayer, which
            // uses url, fileList and offset.
            this.url = this.getIntent().getExtras().getString("url");
            this.fileList = this.getIntent().getExtras().getStringArrayList("fileList");
            this.title = this.getIntent().getExtras().getString("title");
            this.offset = this.getIntent().getExtras().getString("offset");
            Log.i("xym", "url:" + url);
            setupPlayer(url);

            Log.i("PlayerActivity", "onCreate");
            // Starts as paused so the first resumePlayback, from onResume or from gaining focus,
            // goes ahead.
            this.paused = true;
            this.networkMonitor = new NetworkUtils(this.getApplicationContext());
            this.receiver = new NetworkReceiver();
            this.connectivityFilter = new IntentFilter();
            this.connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            // a() shows the dropdown icon and hides the selected-type icon. b() swaps the icons
            // back and paints selectedVideoItem's type: mono for item 1, tb for item 2, lr for any
            // other row.
            mVideoTypeLayout.setOnStateListener(new ExpandableLayout.a() {
                @Override
                public void a() {
                    mIvDropDown.setBackgroundResource(R.mipmap.pic_dropdown1);
                    mIvSelect.setVisibility(View.GONE);
                }

                @Override
                public void b() {
                    mIvDropDown.setBackgroundResource(R.mipmap.pic_dropdown);
                    mIvSelect.setVisibility(View.VISIBLE);
                    if(selectedVideoItem!=null) {
                        if (selectedVideoItem.getId() == R.id.id_layout_video_item_1) {
                            mIvSelect.setBackgroundResource(R.mipmap.pic_video_type_mono_normal);
                        } else if (selectedVideoItem.getId() == R.id.id_layout_video_item_2) {
                            mIvSelect.setBackgroundResource(R.mipmap.pic_video_type_tb_normal);
                        } else {
                            mIvSelect.setBackgroundResource(R.mipmap.pic_video_type_lr_normal);
                        }
                    }
                }
            });
            // mode was set by setupPlayer from the intent. 4 and 5 get their own icons; every
            // other value gets the mono icon.
            switch(mode){
                case 4:
                    mIvSelect.setBackgroundResource(R.mipmap.pic_video_type_tb_normal);
                    break;
                case 5:
                    mIvSelect.setBackgroundResource(R.mipmap.pic_video_type_lr_normal);
                    break;
                default:
                    mIvSelect.setBackgroundResource(R.mipmap.pic_video_type_mono_normal);
                    break;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cyvenor.insta360player.start_new_instance");
            this.registerReceiver(this.newInstanceReceiver, filter);
            // Goes through renderer.queueTask, the same way the VR toggle and the source switches
            // refresh the FOV text.
            renderer.queueTask(new Runnable() {
                @Override
                public void run() {
                    updateFovText();
                }
            });
        }
    }

    /**
     * In debug mode (Insta360PlayerApplication.debugMode) the FPS and FOV texts are shown, and the
     * side-flip switch only in split view. Otherwise all three are hidden. Runs after every VR
     * toggle and in onResume.
     */
    private void updateVrViews() {
        if(Insta360PlayerApplication.debugMode) {
            mTvFPS.setVisibility(View.VISIBLE);
            mTvFov.setVisibility(View.VISIBLE);
            if(vrSide.singleView) {
                mLayoutVRSwitch.setVisibility(View.GONE);
            }else{
                mLayoutVRSwitch.setVisibility(View.VISIBLE);
            }
        }else{
            mTvFPS.setVisibility(View.GONE);
            mTvFov.setVisibility(View.GONE);
            mLayoutVRSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the surface view so the TextView is changed from a Runnable on the view's queue.
     * Both values are cut to int, so fov 89.6 with distance 1.9 shows as "89,1".
     */
    public final void updateFovText() {
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                int fov = ((int) renderer.getScene().getCamera().getFov());
                int distance = (int) renderer.getScene().getCamera().offset.distance;
                mTvFov.setText(String.valueOf(fov) + "," + String.valueOf(distance));
            }
        });
    }

    /**
     * Adds 1 degree, capped at the provider's max for the current render mode. The value is saved
     * under the provider class name plus "_vrFov", for example "FovStandard_vrFov".
     */
    public void onClickAddFov(View view) {
        // Example: fov 119 with a maximum of 120 becomes 120. At 120 the next press computes 121,
        // which is clamped back to 120.
        double fov = renderer.getScene().getCamera().getFov() + 1;
        double max = renderer.getRenderEffectStrategy().getMaxFov(vrSide.getRenderMode());
        if (fov > max) {
            fov = max;
        }
        renderer.getScene().getCamera().setFov(fov);
        mRbtnFovValue.setText("Fov "+(int)fov);
        SharedPrefs.getInstance(this).putFloat(renderer.getRenderEffectStrategy().getClass().getSimpleName() + "_vrFov", (float) fov);
    }

    /**
     * Mirror of onClickAddFov using the provider's minimum for the render mode. It stores the same
     * key, so both buttons share one saved value. Example: 31 with a minimum of 30 becomes 30, and
     * further presses stay at 30.
     */
    public void onClickSubFov(View view) {
        double fov = renderer.getScene().getCamera().getFov() - 1;
        double min = renderer.getRenderEffectStrategy().getMinFov(vrSide.getRenderMode());
        if (fov < min) {
            fov = min;
        }
        renderer.getScene().getCamera().setFov(fov);
        mRbtnFovValue.setText("Fov "+(int)fov);
        SharedPrefs.getInstance(this).putFloat(renderer.getRenderEffectStrategy().getClass().getSimpleName() + "_vrFov", (float) fov);
    }
    /**
     * Builds the pipeline in this order: renderer and widget listeners, projection from the mode
     * extra, split layout, data source, FOV provider, renderer.initialize, sources, input plugins,
     * then setRenderer. After that it reads the player controller again and attaches the player
     * listeners. The list-loop preference is applied last.
     */
    private void setupPlayer(String url) {
        // Cleared here and set again below only for mode 4.
        this.isVrSource = false;
        renderer = new Insta360PanoRenderer(getApplicationContext());
        mTvFov.setVisibility(View.GONE);

        mVRSwitchCompat.setOnCheckedChangeListener(this);
        mLoopSwitchCompat.setOnCheckedChangeListener(this);
        mSbProgress.setOnProgressChangeListener(this);
        mSbProgress.setVideoIsPlaying(true);
        mSbBright.setOnProgressChangeListener(this);
        // Only onScroll acts. The other callbacks return false or do nothing.
        gestureDetector=new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous Y minus the current Y. Any scroll step except a
                // downward jump of 200 px or more hides the bars at once. Example: 30 px up gives
                // 30 and hides them; 250 px down gives -250 and keeps them.
                if(distanceY>-200){
                    Log.i("xym1","distanceY:"+distanceY);
                    Animation headAnim = mHeadView.getAnimation();
                    Animation containAnim = mContainView.getAnimation();
                    Animation switchAnim = mSwitchBar.getAnimation();
                    // Fades in progress are reset and detached so the bars disappear now rather
                    // than at the end of their fade.
                    if(headAnim!=null){
                        headAnim.reset();
                    }
                    if(containAnim!=null){
                        containAnim.reset();
                    }
                    if(switchAnim!=null){
                        switchAnim.reset();
                    }
                    mHeadView.clearAnimation();
                    mContainView.clearAnimation();
                    mSwitchBar.clearAnimation();
                    mHeadView.setVisibility(View.GONE);
                    mContainView.setVisibility(View.GONE);
                    mSwitchBar.setVisibility(View.GONE);
                    controlsState = ViewState.STATE_IDLE;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // Returning true consumes every touch on the container. The detector's scroll callback is
        // the only thing that reacts to them.
        mContainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        mSurfaceView.setFrameRate(60.0D);
        mSurfaceView.setRenderMode(0);

        // Defaults to 1 when the extra is missing. This switch handles modes 1 to 4, and only mode
        // 4 marks the source as VR.
        this.mode = this.getIntent().getExtras().getInt("mode", 1);
        ProjectionModel projectionMode;
        switch(this.mode) {
            case 1:
                projectionMode = new SphereProjection(renderer.getRenderer());
                break;
            case 2:
                projectionMode = new MetadataSphere(renderer.getRenderer());
                break;
            case 3:
                projectionMode = new StitchSphere(renderer.getRenderer());
                break;
            case 4:
                projectionMode = new StereoSphereProjection(renderer.getRenderer());
                isVrSource = true;
                break;
            default:
                projectionMode = null;
        }
        this.vrSide = new SplitLayout();
        mLayoutFovValue.setVisibility(View.GONE);
        this.getIntent().getExtras().getBoolean("isLocalFile", true);
        // Always the IJK type from PlayerFactory's default factory.
        int playerType = PlayerFactory.DefaultPlayerFactory.TYPE_IJK;
        PlayerFactory.DefaultPlayerFactory playerFactory = new PlayerFactory.DefaultPlayerFactory(playerType);
        DataSource source;
        // With an offset the source is built from both values; without one, null is passed in its
        // place.
        if (offset == null) {
            source = SourceFactory.create(url, null);
        } else {
            source = SourceFactory.create(url, offset);
        }
        // bind to renderer with correct fov provider for projection model
        float defaultVrFov = SharedPrefs.getInstance(this).getFloat(FovStandard.class.getSimpleName() + "_vrFov");
        // Reads the FovStandard keys that the scroll handler and the FOV buttons write, so a new
        // session opens with the last saved FOV and distance.
        float defaultVrDistance =  SharedPrefs.getInstance(this).getFloat(FovStandard.class.getSimpleName() + "_vrDistance");
        FovStandard fp = new FovStandard(defaultVrFov, defaultVrDistance, (byte) 0);
        renderer.initialize(fp, playerFactory, projectionMode, vrSide);
        // Labels the FOV button with the provider's value, cut to int, as onClickRenderEffect also
        // does after a provider change.
        mRbtnFovValue.setText("Fov "+(int)renderer.getRenderEffectStrategy().getFov(1));
        // The handler's work is posted to the surface view. A VR source forces the switch on and
        // locks it and its row; any other source clears a checked switch and unlocks it, whether
        // or not it was forced. setChecked fires onCheckedChanged, which changes the layout and
        // orientation.
        renderer.getSourceHost().resetListener = new ResetListener() {
            @Override
            public void reset() {
                mSurfaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isVrSource){
                            if(!mVRSwitchCompat.isChecked()){
                                vrForced=true;
                                mVRSwitchCompat.setChecked(true);
                                mVRSwitchCompat.setEnabled(false);
                                mLayoutVRMode.setEnabled(false);
                            }
                        }else{
                            if(mVRSwitchCompat.isChecked()){
                                vrForced=false;
                                mVRSwitchCompat.setChecked(false);
                                mVRSwitchCompat.setEnabled(true);
                                mLayoutVRMode.setEnabled(true);
                            }
                        }
                    }
                });
            }
        };
        // With a playlist, the entry equal to url is added with add and keeps any offset, and
        // every other entry is appended without one, in list order. Example: list A, B, C with url
        // B adds B and appends A and C.
        if (fileList != null && fileList.size() > 1) {
            for (String s : fileList) {
                if(s.equals(url)){
                    renderer.getSourceHost().add(source);
                }else{
                    renderer.getSourceHost().append(SourceFactory.create(s, null));
                }
            }
        } else {
            // A single source hides the delete, next and previous controls.
            renderer.getSourceHost().add(source);
            findViewById(R.id.id_layout_delete).setVisibility(View.GONE);
            findViewById(R.id.id_btn_next).setVisibility(View.GONE);
            findViewById(R.id.id_btn_pre).setVisibility(View.GONE);
        }
        // attach plugins
        frameRenderer = new FrameRenderer(this, projectionMode.getCamera());
        frameRenderer.setEnabled(true);
        frameRenderer.touchEnabled = true;
        renderer.getTouchController().register(FrameRenderer.class.getSimpleName(), frameRenderer);
        modeController = new HeadTrackingController(this);
        modeController.setEnabled(false);
        renderer.getTouchController().register(HeadTrackingController.class.getSimpleName(), modeController);

        // The render FPS arrives through this callback and is posted to mTvFPS, which then shows
        // it with the last decoder value.
        renderer.setFpsListener(new org.b.n.a_2() {
            @Override
            public void a(final double fps) {
                mTvFPS.post(new Runnable() {
                    @Override
                    public void run() {
                        renderFps = ((int) fps);
                        mTvFPS.setText("Render FPS:"+ renderFps + " Decoder FPS:" + decoderFps);
                    }
                });
            }
        });

        PlayerController mediaPlayer = renderer.getPlaybackHolder().controller;
        DecoderFpsListener decoderFpsListener = new DecoderFpsListener(this);
        // The decoder FPS listener is attached only when the controller already has a player.
        if(mediaPlayer.player!=null) {
            mediaPlayer.player.setExtraListener(decoderFpsListener);
        }
        // shortcut for enabling no delay on RTMP streaming
        if (url.toLowerCase().startsWith("rtmp://") || url.toLowerCase().startsWith("rtsp://")) {
            mediaPlayer.player.setFlag("suggest_no_delay");
            mediaPlayer.player.setOption("find_stream_info_max_duration_ms", 0);
            mediaPlayer.player.setOption("rtmp_tcp_timeout_ms", -1);
        }
        // modeController aims at the projection and frameRenderer at its root node. The
        // projection-switch callbacks repeat this with renderer.getScene().
        modeController.setTargets(new org.b.a_2[]{projectionMode});
        frameRenderer.setTargets(new org.b.a_2[]{projectionMode.getRootNode()});
        // Gesture callbacks from the panorama itself. The taps show or hide the overlays, and
        // scrolls refresh and save the FOV.
        frameRenderer.gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.i("xym", "onShowPress");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.i("xym", "onSingleTapUp");
                if (menuState == ViewState.STATE_SHOWN) {
                    hideRightPanel(true);
                } else {
                    // A header that is already GONE means its fade has finished or been cut short,
                    // so the state is reset to IDLE before deciding.
                    if (mHeadView.getVisibility() == View.GONE) {
                        controlsState = ViewState.STATE_IDLE;
                    }
                    // While the bars are shown or fading, a tap only detaches their animations.
                    // Otherwise it calls showControls(1000, 5000).
                    if (controlsState == ViewState.STATE_ANIMATING || controlsState == ViewState.STATE_SHOWN) {
                        mHeadView.clearAnimation();
                        mContainView.clearAnimation();
                        mSwitchBar.clearAnimation();
                    } else {
                        showControls(1000, 5000);
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.i("xym", "onScroll");
                // The camera's FOV and distance are saved per provider class only in split view.
                // setupPlayer and onClickRenderEffect read these keys back.
                updateFovText();
                FovProvider fp = renderer.getRenderEffectStrategy();
                if (!vrSide.singleView) {
                    SharedPrefs.getInstance(PlayerActivity.this).putFloat(fp.getClass().getSimpleName() + "_vrFov", (float)renderer.getScene().getCamera().getFov());
                    SharedPrefs.getInstance(PlayerActivity.this).putFloat(fp.getClass().getSimpleName() + "_vrDistance", (float)renderer.getScene().getCamera().offset.distance);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.i("xym", "onScroll");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i("xym", "onFling");
                return false;
            }
        };

        // Hides the buffering overlay when the renderer reports a new frame.
        renderer.setFrameAvailableListener(new FrameAvailableListener(this));
        Log.i("", "==============================");
        Log.i("", "====url:" + url);
        Log.i("", "====mode:" + projectionMode.getClass().getSimpleName());
        Log.i("", "==============================");
        mSurfaceView.setRenderer(renderer);
        // Read again after setRenderer; the looping flag and all four player listeners go on this
        // controller only if it has a player.
        mediaPlayer = renderer.getPlaybackHolder().controller;
        if(mediaPlayer != null && mediaPlayer.player!=null) {
            // Single-file looping is the default. Turning on list looping switches it off and
            // installs PlaybackEndListener instead.
            mediaPlayer.setLooping(true);
            PlaybackInfoListener infoListener = new PlaybackInfoListener(this);
            if(mediaPlayer.player!=null) {
                mediaPlayer.player.setInfoListener(infoListener);
            }
            PlaybackStartListener startListener = new PlaybackStartListener(this);
            if(mediaPlayer.player!=null) {
                mediaPlayer.player.setPreparedListener(startListener);
            }
            PlaybackProgressListener progressListener = new PlaybackProgressListener(this);
            if(mediaPlayer.player!=null) {
                mediaPlayer.player.setPlaybackListener(progressListener);
            }
            PlaybackErrorListener errorListener = new PlaybackErrorListener(this);
            if(mediaPlayer.player!=null) {
                mediaPlayer.player.setErrorListener(errorListener);
            }
        }
        // The first showing of the controls gets a longer 10000 ms duration than later taps, which
        // use 5000.
        updateMediaControls();
        showControls(1000, 10000);

        // setChecked fires onCheckedChanged, which installs the completion listener. This runs
        // after the player listeners are set, on the same controller.
        if (SharedPrefs.getInstance(this).preferences.getBoolean("list_loop", false)) {
            mLoopSwitchCompat.setChecked(true);
        }
        renderer.queueTask(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * singleView false means the VR split view. It is read by updateVrViews, the scroll handler,
     * restoreOrientation and onClickRenderEffect.
     */
    SplitLayout vrSide;
    /**
     * Toggles the split layout's flipped flag. The button is visible only in debug mode while the
     * view is split.
     */
    public void onClickSwitchVRSide(View view){
        vrSide.toggleFlipped();
    }

    /**
     * Shows the image row or the video controls according to the current source's type. When the
     * source reports isLoaded false it also shows the video-type picker and checks the row for
     * mode, then sets the file name.
     */
    private void updateMediaControls() {
        MediaType2 type = renderer.getSourceHost().current.getType();
        if(type.equals(MediaType2.BITMAP)||type.equals(MediaType2.IMAGE)) {
            mSbProgress.setVisibility(View.GONE);
            mMediaController.setVisibility(View.GONE);
            mTimeLayout.setVisibility(View.GONE);
            mLayoutProgress.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            mImageLayout.setVisibility(View.VISIBLE);
            mListLoopLayout.setVisibility(View.GONE);
        }else{
            mSbProgress.setVisibility(View.VISIBLE);
            mMediaController.setVisibility(View.VISIBLE);
            mTimeLayout.setVisibility(View.VISIBLE);
            mLayoutProgress.setVisibility(View.VISIBLE);
            mVideoLayout.setVisibility(View.VISIBLE);
            mImageLayout.setVisibility(View.GONE);
            mListLoopLayout.setVisibility(View.VISIBLE);
        }
        // Any previously checked row is cleared first, so at most one row shows checked buttons.
        if(!renderer.getSourceHost().current.isLoaded()) {
            mVideoTypeLayout.setVisibility(View.VISIBLE);
            if(selectedVideoItem!=null) {
                RadioButton left = ((RadioButton) selectedVideoItem.findViewWithTag("leftView"));
                RadioButton right = ((RadioButton) selectedVideoItem.findViewWithTag("rightView"));
                left.setChecked(false);
                right.setChecked(false);
            }
            // Mode 1 checks item_1, 5 checks item_3 and 4 checks item_2. Modes 2 and 3 leave every
            // row unchecked.
            if(mode == 1){
                View view = findViewById(R.id.id_layout_video_item_1);
                RadioButton left = ((RadioButton) view.findViewWithTag("leftView"));
                RadioButton right = ((RadioButton) view.findViewWithTag("rightView"));
                left.setChecked(true);
                right.setChecked(true);
                selectedVideoItem = view;
            }else if(mode == 5){
                View view = findViewById(R.id.id_layout_video_item_3);
                RadioButton left = ((RadioButton) view.findViewWithTag("leftView"));
                RadioButton right = ((RadioButton) view.findViewWithTag("rightView"));
                left.setChecked(true);
                right.setChecked(true);
                selectedVideoItem = view;
            }else if(mode == 4){
                View view = findViewById(R.id.id_layout_video_item_2);
                RadioButton left = ((RadioButton) view.findViewWithTag("leftView"));
                RadioButton right = ((RadioButton) view.findViewWithTag("rightView"));
                left.setChecked(true);
                right.setChecked(true);
                selectedVideoItem = view;
            }
        }else{
            mVideoTypeLayout.setVisibility(View.GONE);
        }
        this.mTvFileName.setText(resolveFileName(this.url, this.title));
    }

    /**
     * The clicked row's tag holds the mode as text; for example "4" selects
     * StereoSphereProjection. The choice is saved as mp4_mode, which switchToMedia and
     * switchToPrevious read for later sources. Modes 4 and 5 force the VR switch on and lock it;
     * mode 1 unlocks it and turns it off only if it was forced.
     */
    public void onSwitchVideoType(View view){
        showProgress(this.getString(R.string.loading_tips));
        if(selectedVideoItem!=null) {
            RadioButton left = ((RadioButton) selectedVideoItem.findViewWithTag("leftView"));
            RadioButton right = ((RadioButton) selectedVideoItem.findViewWithTag("rightView"));
            left.setChecked(false);
            right.setChecked(false);
        }
        // Integer.parseInt throws if the row's tag is not a whole number.
        this.mode = Integer.parseInt(view.getTag().toString());
        RadioButton left = ((RadioButton) view.findViewWithTag("leftView"));
        RadioButton right = ((RadioButton) view.findViewWithTag("rightView"));
        left.setChecked(true);
        right.setChecked(true);
        ParentNode projectionMode = null;
        if (this.mode == 1) {
            projectionMode = new SphereProjection(renderer.getRenderer());
            SharedPrefs.getInstance(this).putInt("mp4_mode", 1);
            // vr mode forced off
            if(vrForced) {
                mVRSwitchCompat.setChecked(false);
                vrForced = false;
            }
            mVRSwitchCompat.setEnabled(true);
            mLayoutVRMode.setEnabled(true);
        } else if (this.mode == 4) {
            projectionMode = new StereoSphereProjection(renderer.getRenderer());
            SharedPrefs.getInstance(this).putInt("mp4_mode", 4);
            // vr mode forced on
            if(!mVRSwitchCompat.isChecked()) {
                vrForced = true;
                mVRSwitchCompat.setChecked(true);
            }
            mVRSwitchCompat.setEnabled(false);
            mLayoutVRMode.setEnabled(false);
        } else if(this.mode == 5){
            projectionMode = new DualSphere(renderer.getRenderer());
            SharedPrefs.getInstance(this).putInt("mp4_mode", 5);
            // vr mode forced on
            if(!mVRSwitchCompat.isChecked()) {
                vrForced = true;
                mVRSwitchCompat.setChecked(true);
            }
            mVRSwitchCompat.setEnabled(false);
            mLayoutVRMode.setEnabled(false);
        }
        // When the new projection is ready, the callback points touch and tracking at the new
        // scene's camera and nodes, then hides the spinner through runOnUiThread.
        renderer.switchProjection(projectionMode, new DownloadCallback() {
            @Override
            public void onComplete() {
                frameRenderer.camera = renderer.getScene().getCamera();
                frameRenderer.setTargets(new org.b.a_2[]{renderer.getScene().getRootNode()});
                modeController.setTargets(new org.b.a_2[]{renderer.getScene()});
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
        selectedVideoItem = view;
        updateMediaControls();
        // Only the buffering overlay is hidden here. The mProgressView2 spinner stays until the
        // switch callback hides it.
        mLayoutProgress.setVisibility(View.GONE);
    }

    /**
     * Retry path after PlaybackErrorListener shows the reload button. It shows the loading text
     * and, 500 ms later, adds the current source to the source host again.
     */
    public void onClickReload(View view){
        mBtnReload.setVisibility(View.GONE);
        mLayoutProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText(R.string.loading_tips);
        mTvProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                renderer.getSourceHost().add(renderer.getSourceHost().current);
            }
        }, 500);
    }

    /**
     * The message argument is not displayed; the method only makes mProgressView2 visible.
     * hideProgress below hides it again.
     */
    @Override
    public final synchronized void showProgress(String message) {
        mProgressView2.setVisibility(View.VISIBLE);
    }

    @Override
    public final synchronized void hideProgress() {
        mProgressView2.setVisibility(View.GONE);
    }

    public void onClickCancelMenu(View view) {
        hideRightPanel(true);
    }

    /**
     * One press toggles play and pause, two go to the next source and three to the previous one.
     * Two and three act only when the host holds more than one source.
     */
    @Override
    public final void onHookPressed(int count) {
        if(renderer!=null) {
            if (count == 1) {
                onClickPlayer(null);
            }else if(count == 2){
                if(renderer.getSourceHost().size()>1) {
                    switchToMedia(null);
                }
            }else if(count == 3){
                if(renderer.getSourceHost().size()>1) {
                    switchToPrevious();
                }
            }
        }
    }

    /**
     * Back with the settings panel shown slides the panel out and consumes the key. Other keys go
     * to keyHandler, and whatever it does not handle falls through to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(menuState == ViewState.STATE_SHOWN) {
                hideRightPanel(true);
                return true;
            }
        } else if(this.keyHandler.handleHeadsetKey(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Consumes the headset hook's key-down, so only the release in onKeyUp acts on it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(HeadsetHookHandler.isHeadsetHookKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* begin onCheckedChangeListener */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.id_sc_vr_mode) {
            if (isChecked) {
                // VR on: the split view locks the activity to landscape and allows modeController
                // sensor landscape only.
                vrSide.setSingleView(false);
                mLayoutFovValue.setVisibility(View.VISIBLE);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // restoreOrientation applies the same values: sensor landscape while split, user in
                // single view.
                this.modeController.setAllowedOrientations(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // Saves the touch mode before forcing rotation, so the off branch can bring it
                // back.
                this.fingerMode = frameRenderer.touchEnabled;
                if (this.fingerMode) {
                    // send a click becoming rotation
                    if(mBtnOperate.getVisibility()==View.VISIBLE) {
                        mBtnOperate.callOnClick();
                    }
                    if(mViewOperate.getVisibility()==View.VISIBLE) {
                        mViewOperate.callOnClick();
                    }
                }
                // Disabled after the clicks so the operate controls cannot change the input mode
                // while the view is split.
                mBtnOperate.setEnabled(false);
                mTvOperate1.setEnabled(false);
                mBtnOperate1.setEnabled(false);
                mViewOperate.setEnabled(false);
                this.frameRenderer.smoothingEnabled = false;
            } else {
                // VR off: back to a single view, orientation follows the user setting and the
                // operate controls are enabled again.
                vrSide.setSingleView(true);
                mLayoutFovValue.setVisibility(View.GONE);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                this.modeController.setAllowedOrientations(ActivityInfo.SCREEN_ORIENTATION_USER);
                this.mBtnOperate.setEnabled(true);
                this.mTvOperate1.setEnabled(true);
                mBtnOperate1.setEnabled(true);
                mViewOperate.setEnabled(true);
                this.frameRenderer.smoothingEnabled = true;
                // fingerMode still holds the value saved when VR went on, so a second click on the
                // operate views returns to finger mode.
                if (fingerMode) {
                    if(mBtnOperate.getVisibility()==View.VISIBLE) {
                        mBtnOperate.callOnClick();
                    }
                    if(mViewOperate.getVisibility()==View.VISIBLE) {
                        mViewOperate.callOnClick();
                    }
                }
            }
            updateVrViews();
            renderer.queueTask(new Runnable() {
                @Override
                public void run() {
                    updateFovText();
                }
            });
        }else if(buttonView.getId() == R.id.id_sc_list_looping){
            // Player looping is switched off and PlaybackEndListener moves to the next video when
            // a file completes. The setting is saved as list_loop for the next start.
            if (isChecked) {
                this.renderer.getPlaybackHolder().controller.setLooping(false);
                PlayerController controller = this.renderer.getPlaybackHolder().controller;
                PlaybackEndListener listener = new PlaybackEndListener(this);
                if(controller.player!=null) {
                    controller.player.setCompletionListener(listener);
                }
                SharedPrefs.getInstance(this).putBoolean("list_loop", true);
            } else {
                this.renderer.getPlaybackHolder().controller.setLooping(true);
                SharedPrefs.getInstance(this).putBoolean("list_loop", false);
            }
        }
    }


    /* begin OnProgressChangeListener */

    @Override
    public final void a(DiscreteSeekBar seekBar, int value) {
        switch(seekBar.getId()) {
            case  R.id.sb_progress_blight: {
                // Example: a value of 255 gives about 1.0 for the window brightness and 51 about
                // 0.2. The indicator shows the raw value.
                android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.screenBrightness = Float.valueOf(value) * 0.003921569F;
                Log.d("lxy", "set  lp.screenBrightness == " + lp.screenBrightness);
                this.getWindow().setAttributes(lp);
                seekBar.setIndicatorFormatter(String.format("%d", new Object[]{Integer.valueOf(value)}));
                return;
            }
            case R.id.sb_progress: {
                // Progress is in milliseconds. Example: 75000 gives 75 s, shown as "01:15", with
                // the minute and second each padded to two digits.
                int time = seekBar.getProgress() / 1000;
                String min = "" + time / 60;
                if (min.length() == 1) min = "0" + min;
                String sec = "" + (time % 60);
                if (sec.length() == 1) sec = "0" + sec;
                seekBar.setIndicatorFormatter(String.format("%s:%s", new Object[]{min, sec}));
                // While dragging, each change seeks at once, clamped to 3000 before the end.
                // Example: max 60000 and progress 58500 seeks to 57000.
                if(!seekEnabled) {
                    if (renderer.getPlaybackHolder().controller != null) {
                        if(seekBar.getProgress() + 3000 > seekBar.getMax()) {
                            renderer.getPlaybackHolder().controller.seekTo(seekBar.getMax() - 3000);
                        }else{
                            renderer.getPlaybackHolder().controller.seekTo(seekBar.getProgress());
                        }
                    }
                }
                return;
            }
        }

    }

    @Override
    public final void a(DiscreteSeekBar seekBar) {
        switch(seekBar.getId()) {
            case R.id.sb_progress: {
                Animation headAnim = mHeadView.getAnimation();
                Animation containAnim = mContainView.getAnimation();
                Animation switchAnim = mSwitchBar.getAnimation();
                if(headAnim!=null){
                    headAnim.cancel();
                }
                if(containAnim!=null){
                    containAnim.cancel();
                }
                if(switchAnim!=null){
                    switchAnim.cancel();
                }

                // 拖动的时候固定controls的状态
                mHeadView.setVisibility(View.VISIBLE);
                mHeadView.setAlpha(1f);
                mContainView.setVisibility(View.VISIBLE);
                mContainView.setAlpha(1f);
                mSwitchBar.setVisibility(View.VISIBLE);
                mSwitchBar.setAlpha(1f);

                seekEnabled =false;
                return;
            }
        }
    }

    @Override
    public final void b(DiscreteSeekBar seekBar) {
        switch(seekBar.getId()) {
            case R.id.sb_progress: {
                if (renderer.getPlaybackHolder().controller != null) {
                    if(seekBar.getProgress() + 3000 > seekBar.getMax()) {
                        renderer.getPlaybackHolder().controller.seekTo(seekBar.getMax() - 3000);
                        seekBar.setProgress(seekBar.getMax() - 3000);
                    }else{
                        renderer.getPlaybackHolder().controller.seekTo(seekBar.getProgress());
                    }
                    renderer.getPlaybackHolder().controller.start();
                    wasPlaying = true;
                }
                showControls(1000, 5000);
                seekEnabled =true;
                return;
            }
            case R.id.sb_progress_blight: {
                SharedPrefs.getInstance(this).putInt("appBright",seekBar.getProgress());
                BrightnessUtils.setBrightness(getContentResolver(),seekBar.getProgress());
                return;
            }
        }
    }

    /* begin animation to hide controls and right panel, also the onclick event listeners */
    private void hideRightPanel(final boolean autoHide) {
        // Slides the settings panel out. When autoHide is true, the end of the slide restarts the
        // controls' fade for 3000 ms.
        new AnimationUtils();
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        float rate = 1;
        // rate makes the slide cover the scroll view's extent instead of the panel's full size.
        // Example: a 300 px scroll view in an 800 px panel gives 0.375. A panel not yet measured
        // (height 0) keeps 1.
        if (mRightView.getMeasuredHeight() != 0) {
            if(isPortrait){
                rate = ((float)mScrollView.getMeasuredHeight() *1.0f) / (float) mRightView.getMeasuredHeight();
            }else{
                rate = ((float)mScrollView.getMeasuredWidth() *1.0f) / (float) mRightView.getMeasuredWidth();
            }
        }
        Animation.AnimationListener callback = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cancel is disabled and the background cleared while the slide runs, so the panel
                // cannot be dismissed twice in mid-animation.
                menuState = ViewState.STATE_ANIMATING;
                mIvCancel.setEnabled(false);
                mRightView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRightView.setVisibility(View.GONE);
                menuState = ViewState.STATE_IDLE;
                // onClickDelete passes false, so the bars do not start fading while the delete
                // dialog is up.
                if (autoHide) {
                    showControls(1000, 3000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation animation;
        // Portrait moves the panel up by rate times its own height; landscape moves it right by
        // rate times its width.
        if(isPortrait){
             animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -rate);
        }else{
             animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, rate,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        }
        AnimationUtils.setDurationAndOffset(animation, 500, 0);
        animation.setAnimationListener(callback);
        mRightView.startAnimation(animation);
    }

    /**
     * Portrait shows the settings label, makes the scroll view full width with wrapped height and
     * sets a 36 dp operate margin. Landscape hides the label, makes the scroll view full height at
     * media_controller_width and sets an 84 dp margin.
     */
    private void updateLayoutForOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("xym", "SCREEN_ORIENTATION_PRO");
            mTvSettings.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width=RelativeLayout.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams params2 =(RelativeLayout.LayoutParams) mViewOperate.getLayoutParams();
            params2.setMargins(dpToPx(this,36),0,0,0);
        } else {
            Log.i("xym", "SCREEN_ORIENTATION_LANDSCAPE");
            mTvSettings.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            params.height=RelativeLayout.LayoutParams.MATCH_PARENT;
            params.width = (int) getResources().getDimension(R.dimen.media_controller_width);
            RelativeLayout.LayoutParams params2 =(RelativeLayout.LayoutParams) mViewOperate.getLayoutParams();
            params2.setMargins(dpToPx(this,84),0,0,0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateLayoutForOrientation();
    }

    /**
     * Gaining focus re-lays out for the orientation and resumes playback; losing it pauses. Both
     * go through the paused guard, so this can overlap onResume and onPause safely.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("PlayerActivity", "onWindowFocusChanged:" + hasFocus);
        if (hasFocus) {
            updateLayoutForOrientation();
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Shows all three bars, then hands each one to AnimationUtils.fadeOut with the same delay and
     * duration. A delay of 0 or less skips the fades and hides them at once.
     */
    private void showControls(long delay, long duration) {
        new AnimationUtils();
        mHeadView.clearAnimation();
        mContainView.clearAnimation();
        mSwitchBar.clearAnimation();
        mHeadView.setVisibility(View.VISIBLE);
        mContainView.setVisibility(View.VISIBLE);
        mSwitchBar.setVisibility(View.VISIBLE);
        controlsState = ViewState.STATE_SHOWN;
        // Hide at once when there is no delay.
        if (delay <= 0) {
            mHeadView.setVisibility(View.GONE);
            mContainView.setVisibility(View.GONE);
            mSwitchBar.setVisibility(View.GONE);
            controlsState = ViewState.STATE_IDLE;
        }else{
            // Only the header's listener changes controlsState. The container and switch-bar
            // listeners just hide their own views.
            AnimationUtils.fadeOut(mHeadView, delay, duration, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    controlsState = ViewState.STATE_ANIMATING;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHeadView.setVisibility(View.GONE);
                    controlsState = ViewState.STATE_IDLE;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            AnimationUtils.fadeOut(mContainView, delay, duration, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mContainView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            AnimationUtils.fadeOut(mSwitchBar, delay, duration, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSwitchBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void onClickGoBack(View view) {
        this.finish();
    }

    /**
     * Restarts the bars with showControls(100, 0), then slides the panel in from the top in
     * portrait or from the right in landscape. It uses the same rate as hideRightPanel, so the two
     * slides mirror each other. menuState becomes SHOWN and cancel is enabled only when the slide
     * ends.
     */
    public void onClickSetting(View view) {
        showControls(100, 0);
        new AnimationUtils();
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        float rate = 1;
        if (mRightView.getMeasuredHeight() != 0) {
            if(isPortrait){
                rate = ((float)mScrollView.getMeasuredHeight() *1.0f) / (float) mRightView.getMeasuredHeight();
            }else{
                rate = ((float)mScrollView.getMeasuredWidth() *1.0f) / (float) mRightView.getMeasuredWidth();
            }
        }
        Log.i("xym", "isPortrait:" + isPortrait + " rate:" + rate);
        Animation.AnimationListener callback = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                menuState = ViewState.STATE_ANIMATING;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuState = ViewState.STATE_SHOWN;
                mIvCancel.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation animation;
        if(isPortrait){
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -rate, Animation.RELATIVE_TO_SELF, 0f);
        }else{
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, rate, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        }
        animation.setAnimationListener(callback);
        AnimationUtils.setDurationAndOffset(animation, 500, 0);
        // Made visible before the animation starts, so the slide-in is drawn from its first frame.
        mRightView.setVisibility(View.VISIBLE);
        mRightView.startAnimation(animation);
    }

    public void onClickSwitchNext(View view) {
        switchToMedia(null);
    }

    public void onClickSwitchPre(View view) {
        switchToPrevious();
    }

    public void onClickPlayer(View view) {
        if(mHeadView.getAnimation()!=null) {
            // Each press restarts the fade timing from the next drawn frame, so the bars stay up
            // for their full delay again.
            mHeadView.getAnimation().setStartTime(Animation.START_ON_FIRST_FRAME);
        }
        if(mContainView.getAnimation()!=null) {
            mContainView.getAnimation().setStartTime(Animation.START_ON_FIRST_FRAME);
        }
        if(mSwitchBar.getAnimation()!=null) {
            mSwitchBar.getAnimation().setStartTime(Animation.START_ON_FIRST_FRAME);
        }
        // manuallyPaused keeps NetworkReceiver from restarting playback. wasPlaying tells
        // resumePlayback whether to play again after the activity returns.
        if (this.renderer.getPlaybackHolder().controller.isPlaying()) {
            this.renderer.getPlaybackHolder().controller.pause();
            manuallyPaused = true;
            wasPlaying = false;

        } else {
            this.renderer.getPlaybackHolder().controller.start();
            manuallyPaused = false;
            wasPlaying = true;
        }

    }

    /**
     * Cycles the FOV provider by the tag on the effect button. "fisheye" applies FovNarrow,
     * "perspective" applies FovWide, and any other tag applies FovStandard. Each branch rewrites
     * the tag and icon, so three clicks return to the start. Each provider opens with the FOV and
     * distance saved under its own class name.
     */
    public void onClickRenderEffect(View view) {
        TextView effectText = null;
        // Accepts either the whole row or the button. For a row, the label and button are looked
        // up inside it.
        if (view instanceof ViewGroup) {
            effectText = (TextView) ((ViewGroup) view).findViewById(R.id.id_tv_effect);
            view = ((ViewGroup) view).findViewById(R.id.id_btn_effect);
        }
        String viewTag = (String) view.getTag();
        if (viewTag.equals("fisheye")) {
            float defaultVrFov = SharedPrefs.getInstance(this).getFloat(FovNarrow.class.getSimpleName() + "_vrFov");
            float defaultVrDistance =  SharedPrefs.getInstance(this).getFloat(FovNarrow.class.getSimpleName() + "_vrDistance");
            renderer.setFovProvider(new FovNarrow(defaultVrFov, defaultVrDistance));
            mRbtnFovValue.setText("Fov "+(int)renderer.getRenderEffectStrategy().getFov(1));
            view.setBackgroundResource(R.mipmap.btn_effect_perspective_normal);
            view.setTag("perspective");
            if (effectText != null) {
                effectText.setText(R.string.perspective);
            }
        } else if (viewTag.equals("perspective")) {
            float defaultVrFov = SharedPrefs.getInstance(this).getFloat(FovWide.class.getSimpleName() + "_vrFov");
            float defaultVrDistance =  SharedPrefs.getInstance(this).getFloat(FovWide.class.getSimpleName() + "_vrDistance");
            renderer.setFovProvider(new FovWide(defaultVrFov, defaultVrDistance));
            mRbtnFovValue.setText("Fov "+(int)renderer.getRenderEffectStrategy().getFov(1));
            view.setBackgroundResource(R.mipmap.btn_effect_littlestar_normal);
            view.setTag("littestar");
            if (effectText != null) {
                effectText.setText(R.string.little_star);
            }
        } else {
            float defaultVrFov = SharedPrefs.getInstance(this).getFloat(FovStandard.class.getSimpleName() + "_vrFov");
            float defaultVrDistance =  SharedPrefs.getInstance(this).getFloat(FovStandard.class.getSimpleName() + "_vrDistance");
            renderer.setFovProvider(new FovStandard(defaultVrFov, defaultVrDistance, (byte) 0));
            mRbtnFovValue.setText("Fov "+(int)renderer.getRenderEffectStrategy().getFov(1));
            view.setBackgroundResource(R.mipmap.btn_effect_fisheye_normal);
            view.setTag("fisheye");
            if (effectText != null) {
                effectText.setText(R.string.fisheye);
            }
        }
        // Fades are reset before showControls so the bars stay up for a full 5000 ms after the
        // change.
        Animation headAnim = mHeadView.getAnimation();
        Animation containAnim = mContainView.getAnimation();
        Animation switchAnim = mSwitchBar.getAnimation();
        if(headAnim!=null){
            headAnim.reset();
        }
        if(containAnim!=null){
            containAnim.reset();
        }
        if(switchAnim!=null){
            switchAnim.reset();
        }
        showControls(1000, 5000);
        final FovProvider fp = renderer.getRenderEffectStrategy();
        // FovStandard returns touch to the saved finger mode and enables head tracking only in
        // single view. The other providers turn touch off, clear its transforms and always enable
        // head tracking.
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                if (fp.getClass() == FovStandard.class) {
                    frameRenderer.touchEnabled = fingerMode;
                    frameRenderer.resetTouch();
                    modeController.resetTracking();
                    if(vrSide.singleView) {
                        modeController.setEnabled(true);
                    }
                } else {
                    frameRenderer.touchEnabled = false;
                    frameRenderer.resetTouch();
                    frameRenderer.clearTransforms();
                    modeController.setEnabled(true);
                }
            }
        });
    }

    /**
     * Toggles the button's tag between finger and rotation, and updates the label, icon and toast
     * to match. The VR switch also calls this through callOnClick.
     */
    public void onClickOperateMode(View view) {
        TextView modeText = null;
        if (view instanceof ViewGroup) {
            modeText = (TextView) ((ViewGroup) view).findViewById(R.id.id_tv_operate);
            view = ((ViewGroup) view).findViewById(R.id.id_btn_operate);
        }
        String viewTag = (String) view.getTag();
        if (viewTag.equals("finger")) {
            viewTag = "rotation";
        } else {
            viewTag = "finger";
        }
        boolean nowFinger = viewTag.equals("finger");
        if(modeText!=null) {
            if (nowFinger) {
                modeText.setText(R.string.finger);
            } else {
                modeText.setText(R.string.rotation);
            }
        }
        // Inputs are swapped only when the new mode differs from frameRenderer.touchEnabled. When
        // it already matches, only the tag, label and icon change.
        if (nowFinger != this.frameRenderer.touchEnabled) {
            if (nowFinger) {
                // Finger mode turns head tracking off and resets it. Rotation mode turns touch off
                // and clears its accumulated transforms before enabling head tracking.
                frameRenderer.touchEnabled = true;
                modeController.setEnabled(false);
                modeController.resetTracking();
            } else {
                frameRenderer.touchEnabled = false;
                frameRenderer.resetTouch();
                frameRenderer.clearTransforms();
                modeController.setEnabled(true);
            }
        }
        Animation headAnim = mHeadView.getAnimation();
        Animation containAnim = mContainView.getAnimation();
        Animation switchAnim = mSwitchBar.getAnimation();
        if(headAnim!=null){
            headAnim.reset();
        }
        if(containAnim!=null){
            containAnim.reset();
        }
        if(switchAnim!=null){
            switchAnim.reset();
        }
        if (nowFinger) {
            view.setBackgroundResource(R.drawable.btn_finger);
            Toast.makeText(this, R.string.finger_tip, Toast.LENGTH_SHORT).show();
        } else {
            view.setBackgroundResource(R.drawable.btn_rotation);
            Toast.makeText(this, R.string.rotation_tip, Toast.LENGTH_SHORT).show();
        }
        view.setTag(viewTag);
        // The fade restarts only while the settings panel is hidden.
        if(mRightView.getVisibility()!=View.VISIBLE) {
            showControls(1000, 5000);
        }
    }

    /**
     * true requests transient STREAM_MUSIC focus with no listener, and false abandons it. Either
     * way the result is whether the call returned AUDIOFOCUS_REQUEST_GRANTED. A null context
     * returns false. onResume passes true and onPause false.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static boolean setAudioFocus(Context context, boolean bMute) {
        boolean bResult;
        if (context == null) {
            Log.d("ANDROID_LAB", "context is null.");
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (bMute) {
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bResult = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        } else {
            int result = am.abandonAudioFocus(null);
            bResult = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bResult);
        return bResult;
    }

    /**
     * Pins the current orientation for the requested orientation and modeController, pauses
     * playback and slides the panel out without restarting the fade. It then queues a full-size
     * ARGB_8888 capture of the renderer, whose bitmap becomes the image in the delete dialog.
     */
    public void onClickDelete(View view) {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.modeController.setAllowedOrientations(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.modeController.setAllowedOrientations(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        renderer.getPlaybackHolder().controller.pause();
        CaptureConfig config = new CaptureConfig(renderer.width, renderer.height, Bitmap.Config.ARGB_8888, new CaptureCallback() {
            @Override
            public void onCapture(final Bitmap bitmap) {
                showDeletePreview(bitmap);
            }
        });
        hideRightPanel(false);
        renderer.queueTask(new RenderCaptureTask(renderer, config));
    }

    // Asks whether to delete the current file, showing the captured frame
    private void showDeletePreview(final Bitmap bitmap) {
        // Runs on the UI thread because the capture callback comes from a task queued on the
        // renderer. Both buttons dismiss the dialog and call restoreOrientation; only confirm
        // deletes.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SweetAlertDialog(PlayerActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setCustomImage(new BitmapDrawable(getResources(), bitmap))
                        .setTitleText(getString(R.string.tip))
                        .setCancelText(getString(R.string.cancel))
                        .setConfirmText(getString(R.string.huawei_dialog_confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                                restoreOrientation();
                                deleteCurrentFile();
                            }
                        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                                restoreOrientation();
                            }
                        }).show();
            }
        });
    }

    /**
     * Moves to the next source when there is one, or finishes the activity. It then removes the
     * source that was current and deletes its file. current is saved before switching so both
     * steps act on the file that was on screen.
     */
    void deleteCurrentFile() {
        DataSource current = this.renderer.getSourceHost().current;
        if (this.renderer.getSourceHost().size() > 1) {
            switchToMedia(null);
        } else {
            this.finish();
        }
        this.renderer.getSourceHost().sources.remove(current);
        // The source's data is treated as a path. For a network URL the File does not exist, so
        // nothing is deleted and no broadcast goes out.
        File file = new File(current.getData().toString());
        if (file.exists()) {
            file.delete();
            this.sendBroadcast(new Intent("com.cyvenor.insta360player.DELETE_FILE"));
        }
    }

    void restoreOrientation() {
        // Applies to modeController the same values onCheckedChanged uses for each view mode.
        if (this.vrSide.singleView) {
            this.modeController.setAllowedOrientations(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            this.modeController.setAllowedOrientations(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private boolean isNetworkUrl() {
        String lowerUrl = this.url.toLowerCase();
        return !TextUtils.isEmpty(lowerUrl) && (lowerUrl.startsWith("http") || lowerUrl.startsWith("rtmp://") || lowerUrl.startsWith("rtsp://"));
    }

    /**
     * Loads the next source from the host and picks its projection before switching. The camera's
     * FOV and distance are saved first and reapplied once the switch is done. Does nothing when
     * findSource returns null.
     */
    private void switchToMedia(MediaType2 mediaType) {
        final double fov = renderer.getScene().getCamera().getFov();
        final double distance = renderer.getScene().getCamera().offset.distance;
        DataSource next = this.renderer.getSourceHost().findSource(mediaType);
        if (next != null) {
            showProgress(this.getString(R.string.loading_tips));
            Logger.setEnabled(true);
            // Marked not loaded until the switch finishes. Both the switch callback and the
            // same-class branch set it back to true.
            this.renderer.getScene().setModelLoaded(false);
            ParentNode projection;
            this.isVrSource = false;
            this.url = next.getData().toString();
            // A source reporting isLoaded gets a projection from its metadata comment: "stereo"
            // gives StitchSphere (mode 3) and anything else MetadataSphere (mode 2).
            if (next.isLoaded()) {
                String comment = ARMetadataRetriever.getInstance().getComment(next.getData().toString(), next.getType());
                if (comment.equals("stereo")) {
                    projection = new StitchSphere(renderer.getRenderer());
                    this.mode = 3;
                } else {
                    projection = new MetadataSphere(renderer.getRenderer());
                    this.mode = 2;
                }
            } else {
                // Otherwise it starts from the saved mp4_mode and corrects it by the frame's
                // shape. Square frames force 4; for non-square frames, 4 falls back to 1 and 5 is
                // kept. Example: 3840x3840 becomes 4, and a saved 4 with 3840x1920 becomes 1.
                this.mode = SharedPrefs.getInstance(this).getInt("mp4_mode", 1);
                if (ARMetadataRetriever.getInstance().getARMetadata(this.url, next.getType()).getWidth() == ARMetadataRetriever.getInstance().getARMetadata(this.url, next.getType()).getHeight()) {
                    // force stereo if its ratio is 1
                    if (this.mode != 4) {
                        this.mode = 4;
                    }
                } else {
                    // force mono if its ratio is not 1
                    if (this.mode == 4) {
                        this.mode = 1;
                    }
                }
                // The default branch covers mode 4 and any other saved value, which would then use
                // the stereo projection.
                switch (this.mode) {
                    case 1:
                        // mono mode
                        projection = new SphereProjection(renderer.getRenderer());
                        break;
                    case 5:
                        // double mode
                        isVrSource = true;
                        projection = new DualSphere(renderer.getRenderer());
                        break;
                    default:
                        // stereo mode
                        isVrSource = true;
                        projection = new StereoSphereProjection(renderer.getRenderer());
                        break;
                }
            }
            renderer.getSourceHost().setCurrentType(mediaType);
            // check if same class as current
            if (!this.renderer.getScene().getClass().equals(projection.getClass())) {
                this.renderer.switchProjection(projection, new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        renderer.getScene().setModelLoaded(true);
                        frameRenderer.camera = renderer.getScene().getCamera();
                        frameRenderer.setTargets(new org.b.a_2[]{renderer.getScene().getRootNode()});
                        modeController.setTargets(new org.b.a_2[]{renderer.getScene()});
                        // update progress on UI thread
                        PlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                });
            } else {
                this.renderer.getScene().setModelLoaded(true);
                this.hideProgress();
            }
            this.updateMediaControls();
            // Queued on the renderer so the saved FOV and distance are applied to whichever scene
            // is current when the task runs.
            renderer.queueTask(new Runnable() {
                @Override
                public void run() {
                    updateFovText();
                    renderer.getScene().getCamera().setDistance(distance);
                    renderer.getScene().getCamera().setFov(fov);
                }
            });
        }
    }

    /**
     * Same steps as switchToMedia, but it takes previous() and calls moveToPrevious() instead of
     * setCurrentType. The projection is chosen before the host moves.
     */
    private void switchToPrevious() {
        final double fov = renderer.getScene().getCamera().getFov();
        final double distance = renderer.getScene().getCamera().offset.distance;
        DataSource previous = this.renderer.getSourceHost().previous();
        if (previous != null) {
            showProgress(this.getString(R.string.loading_tips));
            Logger.setEnabled(true);
            this.renderer.getScene().setModelLoaded(false);
            ParentNode projection;
            this.isVrSource = false;
            this.url = previous.getData().toString();
            if (previous.isLoaded()) {
                String comment = ARMetadataRetriever.getInstance().getComment(previous.getData().toString(), previous.getType());
                if (comment.equals("stereo")) {
                    projection = new StitchSphere(renderer.getRenderer());
                    this.mode = 3;
                } else {
                    projection = new MetadataSphere(renderer.getRenderer());
                    this.mode = 2;
                }
            } else {
                this.mode = SharedPrefs.getInstance(this).getInt("mp4_mode", 1);
                if (ARMetadataRetriever.getInstance().getARMetadata(this.url, previous.getType()).getWidth() == ARMetadataRetriever.getInstance().getARMetadata(this.url, previous.getType()).getHeight()) {
                    // force stereo if its ratio is 1
                    if (this.mode != 4) {
                        this.mode = 4;
                    }
                } else {
                    // force mono if its ratio is not 1
                    if (this.mode == 4) {
                        this.mode = 1;
                    }
                }
                switch (this.mode) {
                    case 1:
                        // mono mode
                        projection = new SphereProjection(renderer.getRenderer());
                        break;
                    case 5:
                        // double mode
                        isVrSource = true;
                        projection = new DualSphere(renderer.getRenderer());
                        break;
                    default:
                        // stereo mode
                        isVrSource = true;
                        projection = new StereoSphereProjection(renderer.getRenderer());
                        break;
                }
            }
            this.renderer.getSourceHost().moveToPrevious();
            // check if same class as current
            if (!this.renderer.getScene().getClass().equals(projection.getClass())) {
                this.renderer.switchProjection(projection, new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        renderer.getScene().setModelLoaded(true);
                        frameRenderer.camera = renderer.getScene().getCamera();
                        frameRenderer.setTargets(new org.b.a_2[]{renderer.getScene().getRootNode()});
                        modeController.setTargets(new org.b.a_2[]{renderer.getScene()});
                        // update progress on UI thread
                        PlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                });
            } else {
                this.renderer.getScene().setModelLoaded(true);
                this.hideProgress();
            }
            this.updateMediaControls();
            renderer.queueTask(new Runnable() {
                @Override
                public void run() {
                    updateFovText();
                    renderer.getScene().getCamera().setDistance(distance);
                    renderer.getScene().getCamera().setFov(fov);
                }
            });
        }
    }

    public void onClickVideoType(View view){
        //do nothing
    }

    /**
     * Flipping the switch fires onCheckedChanged, which does the work; onClickVRMode below does
     * the same for the VR switch.
     */
    public void onClickListLooping(View view){
        this.mLoopSwitchCompat.setChecked(!this.mLoopSwitchCompat.isChecked());
    }
    public void onClickVRMode(View view){
        this.mVRSwitchCompat.setChecked(!this.mVRSwitchCompat.isChecked());
    }
    /* begin activity lifecycle */

    @Override
    protected void onRestart() {
        Log.i("PlayerActivity", "onRestart");
        super.onRestart();
    }

    /**
     * Saves the system brightness and auto mode, then switches auto mode to manual so a fixed
     * level can apply. After that it resumes playback, takes audio focus and refreshes the debug
     * views.
     */
    @Override
    protected void onResume() {
        Log.i("PlayerActivity", "onResume");
        this.savedBrightness = BrightnessUtils.getBrightness(this);
        this.autoBrightness = BrightnessUtils.isAutoBrightnessEnabled(this.getContentResolver());
        if (this.autoBrightness) {
            Settings.System.putInt(this.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        // The default of -1 means the app never saved a level, so the saved system value is
        // reapplied and shown on the bar. A saved value of 0 or above wins.
        int bright = SharedPrefs.getInstance(this).getInt("appBright",-1);
        if(bright >=0 ){//设定过
            mSbBright.setProgress(bright);
            BrightnessUtils.setBrightness(this.getContentResolver(), bright);
        } else {
            mSbBright.setProgress(this.savedBrightness);
            BrightnessUtils.setBrightness(this.getContentResolver(), this.savedBrightness);
        }

        super.onResume();
        this.resumePlayback();
        PlayerActivity.setAudioFocus(this, true);
        updateVrViews();
    }

    /**
     * Pauses playback and gives up audio focus. It then restores the auto mode if it was on, or
     * otherwise the system brightness value saved in onResume.
     */
    @Override
    protected void onPause() {
        Log.i("PlayerActivity", "onPause");
        super.onPause();
        this.pausePlayback();
        PlayerActivity.setAudioFocus(this, false);

        if (this.autoBrightness) {
            Settings.System.putInt(this.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            BrightnessUtils.setBrightness(this.getContentResolver(), this.savedBrightness);
        }

    }

    /**
     * Does nothing unless paused. It resumes the player only when playback was wanted and the
     * controller is not already playing. It then resumes the renderer, takes a new wake lock,
     * clears paused and registers the connectivity receiver.
     */
    private void resumePlayback() {
        if (!this.paused) {
            return;
        }
        if (this.renderer != null) {
            if (this.wasPlaying) {
                PlayerController controller = this.renderer.getPlaybackHolder().controller;
                if (controller != null) {
                    Logger.info("PlayerDelegate", "resume");
                    if (!controller.isPlaying() && controller.player!=null) {
                        controller.player.resume();
                    }
                }
            }
            this.renderer.onResume();
        }
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on while the activity is visible. Without the WAKE_LOCK permission,
        // acquire throws SecurityException and only a log line results.
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Insta360Player");

        try {
            this.wakeLock.acquire();
        } catch (SecurityException e) {
            Log.e("error", "You have to add\n\t<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\nto your AndroidManifest.xml !");
        }

        this.paused = false;
        // Registered on each resume and unregistered on each pause, so connectivity changes are
        // handled only while the activity is in front.
        this.registerReceiver(this.receiver, this.connectivityFilter);
    }

    /**
     * The renderer pauses before the controller. wasPlaying is left unchanged so resumePlayback
     * can restart the same playback.
     */
    private void pausePlayback() {
        if (this.paused) {
            return;
        }
        if (this.renderer != null) {
            this.renderer.onPause();
            if (this.wasPlaying) {
                PlayerController controller = this.renderer.getPlaybackHolder().controller;
                if (controller != null) {
                    controller.pause();
                }
            }
        }
        // The lock is released only if held, since a failed acquire leaves it unheld.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        this.paused = true;
        this.unregisterReceiver(this.receiver);
    }

    /**
     * Releases the renderer and drops the gesture detector before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Log.i("PlayerActivity", "onDestroy");
        gestureDetector = null;
        // connectivityFilter is set only on onCreate's normal path, the same path that registers
        // newInstanceReceiver. It therefore marks whether there is a registration to undo.
        if (this.connectivityFilter != null) {
            unregisterReceiver(this.newInstanceReceiver);
        }
        if (this.renderer!= null) {
            Log.i("render", "activity onDestroy");
            this.renderer.onDestroy();
            this.renderer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on every connectivity change while resumed. It first tries the mobile-data prompt, then
     * the return to wifi, then the case of no connection.
     */
    public final class NetworkReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, Intent intent) {
            // Prompts only once per stretch on mobile data, only while playing a network URL, and
            // only when mobile is connected and active. Playback pauses until confirm restarts it;
            // cancel finishes the activity.
            if (!PlayerActivity.this.mobileDialogShown && PlayerActivity.this.renderer.getPlaybackHolder().controller.isPlaying() && PlayerActivity.this.isNetworkUrl() && PlayerActivity.this.networkMonitor.isMobileConnected() && PlayerActivity.this.networkMonitor.isActiveNetworkMobile()) {
                PlayerActivity.this.mobileDialogShown = true;
                PlayerActivity.this.renderer.getPlaybackHolder().controller.pause();
                if (PlayerActivity.this.mobileDialog != null) {
                    PlayerActivity.this.mobileDialog.dismiss();
                    PlayerActivity.this.mobileDialog = null;
                }

                PlayerActivity.this.mobileDialog = (new SweetAlertDialog(PlayerActivity.this, SweetAlertDialog.NORMAL_TYPE)).setTitleText(PlayerActivity.this.getString(R.string.tip)).setContentText(PlayerActivity.this.getString(R.string.mobile_dialog_message)).setCancelText(PlayerActivity.this.getString(R.string.cancel)).setConfirmText(PlayerActivity.this.getString(R.string.huawei_dialog_confirm)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public final void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                        PlayerActivity.this.renderer.getPlaybackHolder().controller.start();
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public final void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                        PlayerActivity.this.finish();
                    }
                });
                PlayerActivity.this.mobileDialog.show();
            } else {
                // Back on wifi, the monitor is refreshed and the active network type checked again
                // before the prompt flag is reset and any dialog dismissed. Playback restarts
                // unless the user paused it or it is already playing.
                if (PlayerActivity.this.isNetworkUrl() && PlayerActivity.this.networkMonitor.isWifiConnected()) {
                    NetworkUtils monitor = PlayerActivity.this.networkMonitor;
                    monitor.refresh();
                    NetworkInfo activeNetworkInfo = monitor.connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        PlayerActivity.this.mobileDialogShown = false;
                        if (PlayerActivity.this.mobileDialog != null) {
                            PlayerActivity.this.mobileDialog.dismiss();
                            PlayerActivity.this.mobileDialog = null;
                        }
                        if (!PlayerActivity.this.manuallyPaused && !PlayerActivity.this.renderer.getPlaybackHolder().controller.isPlaying()) {
                            PlayerActivity.this.renderer.getPlaybackHolder().controller.start();
                        }
                        return;
                    }
                }
                // With neither mobile nor wifi connected, a network source gets the same prompt,
                // with the same confirm and cancel actions.
                if (PlayerActivity.this.isNetworkUrl() && !PlayerActivity.this.networkMonitor.isMobileConnected() && !PlayerActivity.this.networkMonitor.isWifiConnected()) {
                    PlayerActivity.this.mobileDialog = (new SweetAlertDialog(PlayerActivity.this, SweetAlertDialog.NORMAL_TYPE)).setTitleText(PlayerActivity.this.getString(R.string.tip)).setContentText(PlayerActivity.this.getString(R.string.mobile_dialog_message)).setCancelText(PlayerActivity.this.getString(R.string.cancel)).setConfirmText(PlayerActivity.this.getString(R.string.huawei_dialog_confirm)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public final void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            PlayerActivity.this.renderer.getPlaybackHolder().controller.start();
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public final void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            PlayerActivity.this.finish();
                        }
                    });
                    PlayerActivity.this.mobileDialog.show();
                }
            }

        }
    }

    /* begin mediaPlayer control listeners */
    public static final class PlaybackProgressListener implements org.b.g.d.b.f {
        private WeakReference<PlayerActivity> activityRef;

        public PlaybackProgressListener(PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }


        @Override
        public void a() {
            if (activityRef.get() != null) {
                activityRef.get().mMediaController.setBackgroundResource(R.mipmap.btn_player_play);
            }
        }

        @Override
        public void b() {
            if (activityRef.get() != null) {
                activityRef.get().mMediaController.setBackgroundResource(R.mipmap.btn_player_pause);
            }
        }

        @Override
        public void c() {
            if (activityRef.get() != null) {
                activityRef.get().mMediaController.setBackgroundResource(R.mipmap.btn_player_play);
            }
        }

        /**
         * Skipped while dragging (seekEnabled false). For non-image sources, a duration of 0 or
         * less hides the bar, the button and the time. Example: elapsed 75000 and duration 3723000
         * give "01:15 / 62:03".
         */
        @Override
        public void a(long elapsed, long duration) {
            if (activityRef.get() != null) {
                if(activityRef.get().seekEnabled) {
                    activityRef.get().mSbProgress.setProgress((int) elapsed);
                    activityRef.get().mSbProgress.setMax((int) duration);
                    PlayerActivity player = activityRef.get();

                    if (player.renderer.getSourceHost().current.getType() != MediaType2.IMAGE && player.renderer.getSourceHost().current.getType() != MediaType2.BITMAP) {
                        if (duration <= 0) {
                            player.mSbProgress.setVisibility(View.GONE);
                            player.mMediaController.setVisibility(View.GONE);
                            player.mTimeLayout.setVisibility(View.GONE);
                        } else {
                            player.mSbProgress.setVisibility(View.VISIBLE);
                            player.mMediaController.setVisibility(View.VISIBLE);
                            player.mTimeLayout.setVisibility(View.VISIBLE);
                        }
                        // Minutes are not wrapped into hours, so durations of 100 minutes or more
                        // show three minute digits.
                        long curTime = elapsed / 1000;
                        long allTimes = duration / 1000;
                        String curMin = "" + curTime / 60;
                        String curSec = "" + curTime % 60;
                        String allMin = "" + allTimes / 60;
                        String allSec = "" + allTimes % 60;
                        player.mTvCurrentTime.setText((curMin.length() == 1 ? "0" + curMin : curMin) + ":"
                                + (curSec.length() == 1 ? "0" + curSec : curSec) + " / "
                                + (allMin.length() == 1 ? "0" + allMin : allMin) + ":"
                                + (allSec.length() == 1 ? "0" + allSec : allSec));
                        player.mTvTotalTime.setText("");
                    }
                }
            }
        }
    }

    /* end mediaplayer control listeners */

    /* begin mediaplayer listeners to set up opengl */
    public static final class PlaybackStartListener implements org.b.g.d.b.d {
        /**
         * On mobile data with a network URL, playback waits for the prompt, and mobileDialogShown
         * stops the network receiver from asking again. Otherwise playback starts only while the
         * activity is not paused. lastPosition, when above 0, is seeked to after start.
         * wasPlaying is set either way so a later resume plays.
         */
        WeakReference<PlayerActivity> activityRef;

        public PlaybackStartListener(PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }

        /**
         * The mobile-data check repeats isNetworkUrl's prefixes on the activity's url. The confirm
         * handler looks the activity up again when pressed.
         */
        @Override
        public void a() {
            if (activityRef.get() != null) {
                if (activityRef.get().networkMonitor.isMobileConnected() && activityRef.get().networkMonitor.isActiveNetworkMobile() && !TextUtils.isEmpty(activityRef.get().url.toLowerCase()) && (activityRef.get().url.toLowerCase().startsWith("http") || activityRef.get().url.toLowerCase().startsWith("rtmp://") || activityRef.get().url.toLowerCase().startsWith("rtsp://"))) {
                    activityRef.get().mobileDialogShown = true;
                    (new SweetAlertDialog(activityRef.get(), SweetAlertDialog.NORMAL_TYPE)).setTitleText(activityRef.get().getString(R.string.tip)).setContentText(activityRef.get().getString(R.string.mobile_dialog_message)).setCancelText(activityRef.get().getString(R.string.cancel)).setConfirmText(activityRef.get().getString(R.string.huawei_dialog_confirm)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public final void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            activityRef.get().renderer.getPlaybackHolder().controller.start();
                            if (activityRef.get().lastPosition > 0) {
                                Log.i("seek", "mLastPosition:" + activityRef.get().lastPosition);
                                activityRef.get().renderer.getPlaybackHolder().controller.seekTo(activityRef.get().lastPosition);
                            }
                            activityRef.get().wasPlaying = true;
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public final void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            activityRef.get().finish();
                        }
                    }).show();
                } else {
                    if (!activityRef.get().paused) {
                        activityRef.get().renderer.getPlaybackHolder().controller.start();
                        if (activityRef.get().lastPosition > 0) {
                            Log.i("seek", "mLastPosition:" + activityRef.get().lastPosition);
                            activityRef.get().renderer.getPlaybackHolder().controller.seekTo(activityRef.get().lastPosition);
                        }
                    }
                    activityRef.get().wasPlaying = true;
                }
            }
        }
    }

    /* begin helper function to resolve title */
    private String resolveFileName(String url, String title) {
        String name = "";
        String lowerUrl = url.toLowerCase();
        if (title != null) {
            name = title;
        } else if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) { // file
                File file = new File(url);
                name = file.getName();
            } else if (lowerUrl.startsWith("http")) { // network
                name = url.substring(url.lastIndexOf("/") + 1, url.length());
            } else if (lowerUrl.startsWith("rtmp://") || lowerUrl.startsWith("rtsp://")) { // network
                name = this.getString(R.string.network_stream);
            }
        }
        return name;
    }
    /* end helper function to resolve title */

    public static final class PlaybackInfoListener implements org.b.g.d.b.c {
        private WeakReference<PlayerActivity> activityRef;

        public PlaybackInfoListener(PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }

        @Override
        public boolean a(int what, int extra) {
            if (activityRef.get() != null) {
                MediaType2 mediaType = activityRef.get().renderer.getSourceHost().current.getType();
                if (mediaType == MediaType2.IMAGE || mediaType == MediaType2.BITMAP) {
                    // skip if there is loading image
                    return false;
                }
                // 1 shows the buffering_loading text and 2 hides the overlay. 3 shows
                // buffering_text formatted with extra; other codes are only logged.
                switch (what) {
                    case 1:
                        activityRef.get().mLayoutProgress.setVisibility(View.VISIBLE);
                        activityRef.get().mTvProgress.setText(R.string.buffering_loading);
                        Log.i("xym", "onInfo start what:" + what + " extra:" + extra);
                        break;
                    case 2:
                        activityRef.get().mLayoutProgress.setVisibility(View.GONE);
                        Log.i("xym", "onInfo end what:" + what + " extra:" + extra);
                        break;
                    case 3:
                        activityRef.get().mLayoutProgress.setVisibility(View.VISIBLE);
                        activityRef.get().mTvProgress.setText(activityRef.get().getString(R.string.buffering_text, extra));
                        Log.i("xym", "onInfo progress what:" + what + " extra:" + extra);
                        break;
                    default:
                        Log.i("xym", "onInfo what:" + what + " extra:" + extra);
                }
            }
            // Returns false in every case.
            return false;
        }
    }

    public static final class PlaybackErrorListener implements org.b.g.d.b.b_2 {
        private WeakReference<PlayerActivity> activityRef;

        public PlaybackErrorListener(PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }

        @Override
        public boolean a() {
            if (activityRef.get() != null) {
                PlayerController pc = activityRef.get().renderer.getPlaybackHolder().controller;
                int position = -1;
                if (pc.player != null) {
                    position = (int) pc.player.getCurrentPosition();
                }
                if (position > 0) {
                    Log.i("seek", "mLastPosition:" + position);
                    activityRef.get().lastPosition = position;
                }
                activityRef.get().mBtnReload.setVisibility(View.VISIBLE);
                activityRef.get().mLayoutProgress.setVisibility(View.GONE);
                String url = activityRef.get().renderer.getSourceHost().current.getData().toString().toLowerCase();
                if (url.startsWith("/") || url.startsWith("file://")) {
                    Toast.makeText(activityRef.get(),R.string.play_error_and_check1, Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(activityRef.get(),R.string.play_error_and_check, Toast.LENGTH_LONG).show();
                }
            }
            return false;
        }
    }
    /* end mediaplayer listeners to set up opengl */

    public static final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
        private WeakReference<PlayerActivity> activityRef;

        public FrameAvailableListener(PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (activityRef.get() != null) {
                if (activityRef.get().mLayoutProgress != null) {
                    if (activityRef.get().mLayoutProgress.getVisibility() == View.VISIBLE) {
                        activityRef.get().mLayoutProgress.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * Installed only when list looping is on. At completion it moves on through switchToMedia with
     * the VIDEO type.
     */
    public static final class PlaybackEndListener implements org.b.g.d.b.a  {
        private WeakReference<PlayerActivity> activityRef;

        public PlaybackEndListener(PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }

        @Override
        public void a() {
            if (activityRef.get() != null) {
                activityRef.get().switchToMedia(MediaType2.VIDEO);
            }
        }
    }

    /**
     * Stores the decoder FPS on the view's thread, then rewrites the FPS text with the last render
     * FPS, mirroring the render FPS callback in setupPlayer.
     */
    public static final class DecoderFpsListener implements org.b.g.d.b.e {
        WeakReference<PlayerActivity> activityRef;
        public DecoderFpsListener(PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }
        @Override
        public void a(final int fps) {
            if (activityRef.get() != null) {
                final TextView tv = activityRef.get().mTvFPS;
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().decoderFps = fps;
                        tv.setText("Render FPS:"+ activityRef.get().renderFps + " Decoder FPS:" + activityRef.get().decoderFps);
                    }
                });
            }
        }
    }

    /**
     * Shared constants for controlsState and menuState: IDLE 1, SHOWN 2, ANIMATING 3.
     */
    public static final class ViewState {
        public final static int STATE_IDLE = 1, STATE_SHOWN = 2, STATE_ANIMATING = 3;

        protected ViewState() {
        }
    }

}
