/*
 * Butterknife view binder for PlayerActivity. bind looks up each of the activity's 37 view fields
 * by its layout id in source and stores the view in the target, and unbind sets the same 37 fields
 * back to null. The Finder passed in decides how a lookup in source is done. Each lookup carries a
 * description naming its field, so a failure points at that field. The fields hold views only
 * between bind and unbind, and a view missing from the inflated layout makes bind fail.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

/**
 * The type parameter lets this binder fill any subclass of PlayerActivity, because it only touches
 * fields reached through PlayerActivity.
 */
public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup and holds the raw View only until the next line stores
    // it.
    View view;
    // findRequiredView fails with an exception that includes the field description when the id is
    // absent. castView then casts the found view to the field's declared type and fails the same
    // way on a type mismatch.
    view = finder.findRequiredView(source, R.id.surfaceView, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.surfaceView, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.btn_controller, "field 'mMediaController'");
    target.mMediaController = finder.castView(view, R.id.btn_controller, "field 'mMediaController'");
    view = finder.findRequiredView(source, R.id.sb_progress, "field 'mSbProgress'");
    target.mSbProgress = finder.castView(view, R.id.sb_progress, "field 'mSbProgress'");
    view = finder.findRequiredView(source, R.id.sb_progress_blight, "field 'mSbBright'");
    target.mSbBright = finder.castView(view, R.id.sb_progress_blight, "field 'mSbBright'");
    view = finder.findRequiredView(source, R.id.tv_filename, "field 'mTvFileName'");
    target.mTvFileName = finder.castView(view, R.id.tv_filename, "field 'mTvFileName'");
    view = finder.findRequiredView(source, R.id.id_sc_vr_mode, "field 'mVRSwitchCompat'");
    target.mVRSwitchCompat = finder.castView(view, R.id.id_sc_vr_mode, "field 'mVRSwitchCompat'");
    // Fields declared as plain View, such as mLayoutVRMode, take the found view directly with no
    // castView step, and 15 of the 37 bindings work this way.
    view = finder.findRequiredView(source, R.id.id_layout_vr_mode, "field 'mLayoutVRMode'");
    target.mLayoutVRMode = view;
    view = finder.findRequiredView(source, R.id.id_sc_list_looping, "field 'mLoopSwitchCompat'");
    target.mLoopSwitchCompat = finder.castView(view, R.id.id_sc_list_looping, "field 'mLoopSwitchCompat'");
    view = finder.findRequiredView(source, R.id.layout_header, "field 'mHeadView'");
    target.mHeadView = view;
    view = finder.findRequiredView(source, R.id.layout_container, "field 'mContainView'");
    target.mContainView = view;
    // mRightView is the panel that MenuAnimationListener makes visible, and mIvCancel below is the
    // view it enables when the animation ends.
    view = finder.findRequiredView(source, R.id.layout_right, "field 'mRightView'");
    target.mRightView = view;
    view = finder.findRequiredView(source, R.id.id_video_layout, "field 'mVideoLayout'");
    target.mVideoLayout = view;
    view = finder.findRequiredView(source, R.id.id_image_layout, "field 'mImageLayout'");
    target.mImageLayout = view;
    view = finder.findRequiredView(source, R.id.id_layout_video_type, "field 'mVideoTypeLayout'");
    target.mVideoTypeLayout = finder.castView(view, R.id.id_layout_video_type, "field 'mVideoTypeLayout'");
    view = finder.findRequiredView(source, R.id.id_layout_looping, "field 'mListLoopLayout'");
    target.mListLoopLayout = view;
    view = finder.findRequiredView(source, R.id.layout_scrollview, "field 'mScrollView'");
    target.mScrollView = view;
    view = finder.findRequiredView(source, R.id.id_iv_cancel, "field 'mIvCancel'");
    target.mIvCancel = finder.castView(view, R.id.id_iv_cancel, "field 'mIvCancel'");
    view = finder.findRequiredView(source, R.id.tv_current_time, "field 'mTvCurrentTime'");
    target.mTvCurrentTime = finder.castView(view, R.id.tv_current_time, "field 'mTvCurrentTime'");
    view = finder.findRequiredView(source, R.id.tv_total_time, "field 'mTvTotalTime'");
    target.mTvTotalTime = finder.castView(view, R.id.tv_total_time, "field 'mTvTotalTime'");
    view = finder.findRequiredView(source, R.id.id_iv_dropdown, "field 'mIvDropDown'");
    target.mIvDropDown = finder.castView(view, R.id.id_iv_dropdown, "field 'mIvDropDown'");
    // The description strings name the field rather than the id, as here where mTimeLayout comes
    // from layout_dynamic_overlay and, further down, mIvSelect comes from id_tv_select.
    view = finder.findRequiredView(source, R.id.layout_dynamic_overlay, "field 'mTimeLayout'");
    target.mTimeLayout = view;
    // btn_operate and id_btn_operate are different ids, so mBtnOperate and mBtnOperate1 refer to
    // two separate views.
    view = finder.findRequiredView(source, R.id.btn_operate, "field 'mBtnOperate'");
    target.mBtnOperate = finder.castView(view, R.id.btn_operate, "field 'mBtnOperate'");
    view = finder.findRequiredView(source, R.id.id_btn_operate, "field 'mBtnOperate1'");
    target.mBtnOperate1 = finder.castView(view, R.id.id_btn_operate, "field 'mBtnOperate1'");
    view = finder.findRequiredView(source, R.id.id_tv_operate, "field 'mTvOperate1'");
    target.mTvOperate1 = finder.castView(view, R.id.id_tv_operate, "field 'mTvOperate1'");
    view = finder.findRequiredView(source, R.id.id_tv_settings, "field 'mTvSettings'");
    target.mTvSettings = finder.castView(view, R.id.id_tv_settings, "field 'mTvSettings'");
    view = finder.findRequiredView(source, R.id.id_layout_progress, "field 'mLayoutProgress'");
    target.mLayoutProgress = view;
    view = finder.findRequiredView(source, R.id.id_tv_progress, "field 'mTvProgress'");
    target.mTvProgress = finder.castView(view, R.id.id_tv_progress, "field 'mTvProgress'");
    view = finder.findRequiredView(source, R.id.id_btn_reload, "field 'mBtnReload'");
    target.mBtnReload = finder.castView(view, R.id.id_btn_reload, "field 'mBtnReload'");
    view = finder.findRequiredView(source, R.id.id_tv_select, "field 'mIvSelect'");
    target.mIvSelect = finder.castView(view, R.id.id_tv_select, "field 'mIvSelect'");
    view = finder.findRequiredView(source, R.id.id_layout_operate, "field 'mViewOperate'");
    target.mViewOperate = view;
    view = finder.findRequiredView(source, R.id.id_fps, "field 'mTvFPS'");
    target.mTvFPS = finder.castView(view, R.id.id_fps, "field 'mTvFPS'");
    // mTvFov is the text view that FovTextRunnable fills with the truncated fov and distance
    // values.
    view = finder.findRequiredView(source, R.id.id_tv_fov, "field 'mTvFov'");
    target.mTvFov = finder.castView(view, R.id.id_tv_fov, "field 'mTvFov'");
    view = finder.findRequiredView(source, R.id.id_layout_vr_switch, "field 'mLayoutVRSwitch'");
    target.mLayoutVRSwitch = view;
    view = finder.findRequiredView(source, R.id.id_layout_fov_value, "field 'mLayoutFovValue'");
    target.mLayoutFovValue = view;
    view = finder.findRequiredView(source, R.id.id_rbtn_fov_value, "field 'mRbtnFovValue'");
    target.mRbtnFovValue = finder.castView(view, R.id.id_rbtn_fov_value, "field 'mRbtnFovValue'");
    view = finder.findRequiredView(source, R.id.id_layout_switch_bar, "field 'mSwitchBar'");
    target.mSwitchBar = view;
    // mProgressView2 is the last binding. A new field needs a lookup pair here and a matching null
    // assignment in unbind.
    view = finder.findRequiredView(source, R.id.id_layout_progress2, "field 'mProgressView2'");
    target.mProgressView2 = view;
  }

  /**
   * unbind clears every field that bind set, in the same order, so the activity no longer holds
   * these views and any later read of them sees null.
   */
  @Override public void unbind(T target) {
    target.mSurfaceView = null;
    target.mMediaController = null;
    target.mSbProgress = null;
    target.mSbBright = null;
    target.mTvFileName = null;
    target.mVRSwitchCompat = null;
    target.mLayoutVRMode = null;
    target.mLoopSwitchCompat = null;
    target.mHeadView = null;
    target.mContainView = null;
    target.mRightView = null;
    target.mVideoLayout = null;
    target.mImageLayout = null;
    target.mVideoTypeLayout = null;
    target.mListLoopLayout = null;
    target.mScrollView = null;
    target.mIvCancel = null;
    target.mTvCurrentTime = null;
    target.mTvTotalTime = null;
    target.mIvDropDown = null;
    target.mTimeLayout = null;
    target.mBtnOperate = null;
    target.mBtnOperate1 = null;
    target.mTvOperate1 = null;
    target.mTvSettings = null;
    target.mLayoutProgress = null;
    target.mTvProgress = null;
    target.mBtnReload = null;
    target.mIvSelect = null;
    target.mViewOperate = null;
    target.mTvFPS = null;
    target.mTvFov = null;
    target.mLayoutVRSwitch = null;
    target.mLayoutFovValue = null;
    target.mRbtnFovValue = null;
    target.mSwitchBar = null;
    target.mProgressView2 = null;
  }
}
