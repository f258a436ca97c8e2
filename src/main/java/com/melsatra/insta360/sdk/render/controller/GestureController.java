/*
 * Turns touch input into panorama rotation and zoom. A one-finger drag rotates the renderer's
 * holder object, a two-finger pinch changes the current camera's field of view, and releasing a
 * drag starts a decelerating fling. onTouch keeps a mode field (0 idle, 1 drag, 2 pinch) that
 * decides how each move event is read. Drag and fling both turn a pixel distance into an angle,
 * add it to Euler angles captured at the start, rebuild a quaternion and set it on the holder.
 * Past ±70 degrees of the vertical angle, shifted by degreeOffset, motion further toward that
 * limit is not applied, while motion back still is.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;

public class GestureController extends PanoramaController {

    /**
     * TOUCH_SCALE_FACTOR is read once per instance, when CONTANTS_TOUCH_SCALE_FACTOR is
     * initialized, so changing it later has no effect on existing controllers; at 0.5 each pixel
     * turns about 0.0703 degrees.
     */
    public static double TOUCH_SCALE_FACTOR = 0.5;
    /**
     * In a fling, the release speed in px/ms times SPEED_DISTANT_FACTOR is the total distance in
     * pixels, and times SPEED_DURATION_FACTOR plus MIN_DURATION_X or MIN_DURATION_Y is its length
     * in ms; for example, 2 px/ms horizontally gives 778 px over 756 + 325 = 1081 ms.
     */
    public static int SPEED_DISTANT_FACTOR = 389;
    public static int SPEED_DURATION_FACTOR = 378;
    public static int MIN_DURATION_X = 325;
    public static int MIN_DURATION_Y = 11;

    /**
     * 每像素滑动对应的旋转弧度
     */
    public double CONTANTS_TOUCH_SCALE_FACTOR = Math.toRadians(0.140625) * TOUCH_SCALE_FACTOR;

    /**
     * Scratch quaternion, filled from the holder at touch-down and when a fling is created;
     * update() writes it back to the holder.
     */
    Quaternion tempOrientation = new Quaternion();

    float touchStartX = 0;
    float touchStartY = 0;

    float deltaX = 0;
    float deltaY = 0;

    /**
     * Euler angles in radians at touch-down; each move adds the total drag offset to these rather
     * than to the previous frame, so the rotation follows the finger's displacement from the down
     * point.
     */
    double startY = 0;
    double startX = 0;
    double startRoll = 0;

    /**
     * These are kept across move events: past a limit, a drag further that way leaves targetY at
     * its last value instead of recomputing it.
     */
    double targetX = 0;
    double targetY = 0;

    /**
     * 0 idle, 1 one-finger drag, 2 pinch zoom.
     */
    private int mode = 0;

    /**
     * Used as the divisor for the pinch scale; it is set on each second-finger down.
     */
    private double initialPinchDistance = 1;
    private double initialFieldOfView = 0;

    private long lastEventTime = 0;

    float lastTouchX = 0;
    float lastTouchY = 0;

    /**
     * Last nonzero speed per axis in px/ms, handed to FlingAnimator on release.
     */
    float velocityX = 0;
    float velocityY = 0;

    FlingAnimator flingAnimator;

    /**
     * Shifts both vertical bounds; for example, an offset of 10 makes the free band run from -60
     * to 80 degrees.
     */
    float degreeOffset = 0;//旋转角度偏移量

    public GestureController(Context context) {
        this.context = context;
    }

    public void setDegreeOffset(float degreeOffset) {
        this.degreeOffset = degreeOffset;
    }

    /**
     * Also stops any running fling so it can no longer overwrite the orientation after the reset.
     */
    public void reset() {
        super.reset();
        if (flingAnimator != null) {
            flingAnimator.cancelAnimation();
            flingAnimator = null;
        }
    }

    @Override
    public void onTouch(MotionEvent event, boolean allowTouch) {
        if (getHolder() == null) {
            return;
        }
        System.out.println("event x:" + event.getX() + " y:" + event.getY());
        // The mask strips the pointer index, so second-finger down and up events reach the POINTER
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (allowTouch == false) {
                    return;
                }
                // A new touch stops a fling so the drag starts from wherever the fling left the
                // orientation.
                if (flingAnimator != null) {
                    flingAnimator.cancelAnimation();
                    flingAnimator = null;
                }
                mode = 1;
                setMode(mode);
                touchStartX = event.getX();
                touchStartY = event.getY();
                lastEventTime = System.currentTimeMillis();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                velocityX = 0;
                velocityY = 0;
                if (getHolder() != null) getHolder().getOrientation(tempOrientation);
                // Index 2 is read as the vertical angle and index 0 as the horizontal one
                // throughout this class.
                double[] eulerAngle = QuaternionUtils.quaternion2euler(tempOrientation);
                startY = eulerAngle[2];
                startX = eulerAngle[0];
                startRoll = eulerAngle[1];
                break;
            case MotionEvent.ACTION_UP:
                if (allowTouch == false) {
                    return;
                }

                // A fling follows only a drag; after a pinch, POINTER_UP has already set mode 0,
                // so lifting the last finger doesn't fling.
                if (mode == 1) {

                    if (flingAnimator != null) {
                        flingAnimator.cancelAnimation();
                        flingAnimator = null;
                    }

                    flingAnimator = new FlingAnimator(velocityX, velocityY);
                    flingAnimator.startAnimation();
                }

                mode = 0;
                setMode(mode);
                break;


            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                setMode(mode);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initialPinchDistance = getPinchDistance(event);
                // A pinch starts only if the fingers are more than 10 px apart, which keeps the
                // later division away from tiny distances; otherwise mode stays as it was.
                if (initialPinchDistance > 10) {
                    mode = 2;
                    setMode(mode);
                    initialFieldOfView = getRenderer().getCurrentCamera().getFieldOfView();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 缩放
                if (getHolder() != null && mode == 2) {
                    double newPinchDistance = getPinchDistance(event);
                    double scale = newPinchDistance / initialPinchDistance;
                    // Scales the tangent of half the angle: from 90 degrees, fingers 1.2 times
                    // farther apart give 2·atan(1/1.2) ≈ 79.6 degrees.
                    double fieldOfView = Math.atan(Math.tan(initialFieldOfView * Math.PI / 180 / 2) / scale) * 2 * 180 / Math.PI;
                    // Out-of-range results are dropped, so the last accepted value stays; for
                    // example, scale 2 from 90 gives about 53.1 and is ignored.
                    if (fieldOfView > 70 && fieldOfView < 105) {
                        getRenderer().getCurrentCamera().setFieldOfView(fieldOfView);
                    }
                }

                // 平移
                else if (getHolder() != null && mode == 1 && allowTouch) {
                    deltaX = event.getX() - touchStartX;
                    deltaY = event.getY() - touchStartY;

                    // Speed is the displacement since the previous event divided by the elapsed
                    // ms; zero results, including elapsed 0, don't replace the stored velocity, so
                    // a final still event doesn't cancel the fling.
                    long elapsed = System.currentTimeMillis() - lastEventTime;
                    float speedX = elapsed != 0 ? (event.getX() - lastTouchX) / elapsed : 0;
                    float speedY = elapsed != 0 ? (event.getY() - lastTouchY) / elapsed : 0;

                    if (speedX != 0) velocityX = speedX;
                    if (speedY != 0) velocityY = speedY;

                    lastEventTime = System.currentTimeMillis();
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    // The limit check uses the holder's current orientation in degrees, not the
                    // angle at touch-down.
                    double[] startEulerAngle = QuaternionUtils.quaternion2euler(getHolder().getOrientation());
                    double startAngleY = Math.toDegrees(startEulerAngle[2]);
                    double startAngleX = Math.toDegrees(startEulerAngle[0]);

                    if (startAngleY > -70 + degreeOffset && startAngleY < 70 + degreeOffset) {
                        // Inside the band both axes follow the drag; for example, 100 px down adds
                        // about 7.03 degrees to the vertical angle.
                        targetX = deltaX * CONTANTS_TOUCH_SCALE_FACTOR + startX;

                        targetY = deltaY * CONTANTS_TOUCH_SCALE_FACTOR + startY;
                    } else if (startAngleY < -70 + degreeOffset) {
                        //如果到Y轴负压了，那么Y轴的上滑是正数，下滑是负数，累加的角度为正值
                        if (deltaY > 0) {
                            targetY = deltaY * CONTANTS_TOUCH_SCALE_FACTOR + startY;
                        }
                        // Horizontal rotation is never limited.
                        targetX = deltaX * CONTANTS_TOUCH_SCALE_FACTOR + startX;
                    } else if (startAngleY > 70 + degreeOffset) {
                        //如果到Y轴正压了，那么Y轴的上滑事负数，下滑是正数，累加的角度为负值
                        if (deltaY < 0) {
                            targetY = deltaY * CONTANTS_TOUCH_SCALE_FACTOR + startY;
                        }
                        targetX = deltaX * CONTANTS_TOUCH_SCALE_FACTOR + startX;
                    }

                    // Vertical angle first, then horizontal, with a zero third angle, so the roll
                    // read at touch-down is not reapplied.
                    Quaternion orientation = QuaternionUtils.angleQuaternion(targetY,
                            targetX, 0.0);

                    Log.i("test", "finalX :" + targetY + " finalY:" + targetY);

                    Log.i("test", "Quaternion :" + orientation.w + " " + orientation.x + " " + orientation.y + " " + orientation.z);
                    getHolder().setOrientation(orientation);

                }
                break;
        }
    }

    /**
     * 用于根据实时的角度值,以及按下事件的坐标,和手指滑动的位移,计算出当前需要设置的新的角度值
     *
     * @param moveX    水平滑动距离,负值表示向左滑动,正值表示向右滑动
     * @param moveY    垂直滑动距离,负值表示向上滑动,正值表示向下滑动
     * @param originalY 原始按下时对应的起始动画角度
     * @param originalX 原始按下时对应的起始动画角度
     * @return 返回计算获得的[X,Y]轴角度,因为我们不需要调整Z轴的值更新到OpenGL
     */
    private double[] computeAnimationAngles(float moveX, float moveY, double originalY, double originalX) {
        // Same mapping as the drag branch of onTouch, but it returns [vertical, horizontal] in
        // radians instead of writing fields; at a limit it holds the vertical angle at the
        // holder's current value rather than a stored target.
        double[] resultAngle = new double[2];

        //获取当前人眼Y轴对应的角度值
        double[] currentEuler = QuaternionUtils.quaternion2euler(getHolder().getOrientation());
        double angleY = Math.toDegrees(currentEuler[2]);

        Log.i("animation", "dx:" + moveX + " dy:" + moveY + " originalX:" + originalY + " originalY:" + originalX);

        if (angleY > -70 + degreeOffset && angleY < 70 + degreeOffset) {//Y轴没有边界重叠的问题，所以X,Y都按照正常的逻辑处理

            //如果Y轴仍然在工作范围内,则X轴还是累加滑动距离
            resultAngle[1] = moveX * CONTANTS_TOUCH_SCALE_FACTOR + originalX;
            resultAngle[0] = moveY * CONTANTS_TOUCH_SCALE_FACTOR + originalY;
        } else if (angleY < -70 + degreeOffset) {
            //这里要判断下是负压,还是向下滑动屏幕了,如果是滑动屏幕则Y轴值要记录,否则不需要记录
            //如果到Y轴负压了，那么Y轴的上滑是正数，下滑是负数，累加的角度为正值
            if (moveY > 0) {
                resultAngle[0] = moveY * CONTANTS_TOUCH_SCALE_FACTOR + originalY;
                Log.i("", "currentValue dy:" + moveY + " finalXY[0]:" + resultAngle[0]);
            } else {
                // currentEuler[2] is already in radians, like the results of the other branches.
                resultAngle[0] = currentEuler[2];
                Log.i("", "currentValue finalXY[0]:" + resultAngle[0]);
            }
            resultAngle[1] = moveX * CONTANTS_TOUCH_SCALE_FACTOR + originalX;
        } else if (angleY > 70 + degreeOffset) {
            //这里要判断下是正压,还是向上滑动屏幕了,如果是滑动屏幕则Y轴值要记录,否则不需要记录
            //如果到Y轴正压了，那么Y轴的上滑事负数，下滑是正数，累加的角度为负值
            if (moveY < 0) {
                resultAngle[0] = moveY * CONTANTS_TOUCH_SCALE_FACTOR + originalY;
                Log.i("", "currentValue dy:" + moveY + " finalXY[0]:" + resultAngle[0]);
            } else {//保持当前的Y轴角度
                resultAngle[0] = currentEuler[2];
                Log.i("", "currentValue finalXY[0]:" + resultAngle[0]);
            }
            resultAngle[1] = moveX * CONTANTS_TOUCH_SCALE_FACTOR + originalX;
        }
        return resultAngle;
    }

    private double getPinchDistance(MotionEvent event) {
        // Distance between pointers 0 and 1, so the event must carry at least two pointers; it is
        // only called on second-finger down and pinch moves.
        double xSquare = (double) (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1));
        double ySquare = (double) (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1));
        return Math.sqrt(xSquare + ySquare);
    }

    /**
     * Reapplies the orientation captured at the latest touch-down or fling creation.
     */
    public void update() {

        if (getHolder() != null && tempOrientation != null) {
            getHolder().setOrientation(tempOrientation);
        }

    }


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Runs a 0→1 ValueAnimator with deceleration; each frame scales the full fling distance by the
     * animated value and adds it to the angles read at release, so the rotation eases out to speed
     * × 389 px.
     */
    class FlingAnimator implements ValueAnimator.AnimatorUpdateListener {
        private ValueAnimator animator;
        private float speedX, speedY;
        private double startAngleX, startAngleY;
        private boolean active = true;

        FlingAnimator(float sppeedX, float speedY) {
            animator = ValueAnimator.ofFloat(0, 1);
            this.speedX = sppeedX;
            this.speedY = speedY;

            // Only the dominant axis flings and the other speed is zeroed; equal speeds go
            // vertical.
            if (Math.abs(this.speedX) > Math.abs(this.speedY)) {
                // The cast truncates; for example, 0.5 px/ms gives 189 + 325 = 514 ms.
                long duration = Math.abs((int) ((this.speedX * SPEED_DURATION_FACTOR))) + MIN_DURATION_X;
                animator.setDuration(duration > 0 ? duration : 0);
                this.speedY = 0;
            } else {
                long duration = Math.abs((int) ((this.speedY * SPEED_DURATION_FACTOR))) + MIN_DURATION_Y;
                animator.setDuration(duration > 0 ? duration : 0);
                this.speedX = 0;
            }
            animator.setInterpolator(new DecelerateInterpolator());

            if (getHolder() != null)
                getHolder().getOrientation(tempOrientation);
            // Start angles come from the holder's orientation at release.
            double[] eulerAngle_Y_Z = QuaternionUtils.quaternion2euler(tempOrientation);
            startAngleY = eulerAngle_Y_Z[2];
            startAngleX = eulerAngle_Y_Z[0];

            animator.addUpdateListener(this);
        }


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!active) {
                return;
            }
            float currentValue = (float) animation.getAnimatedValue();

            // A value of 0 adds no distance, so that frame is skipped.
            if (currentValue == 0) {
                return;
            }
            Log.i("animation", "currentValue:" + currentValue + "  SpeedX:" + speedX + " SpeedY:" + speedY);

            //根据当前滑动状态计算出结果角度
            double[] finalXY = computeAnimationAngles(speedX * SPEED_DISTANT_FACTOR * currentValue,
                    speedY * SPEED_DISTANT_FACTOR * currentValue, startAngleY, startAngleX);

            Quaternion orientation = QuaternionUtils.angleQuaternion(finalXY[0], finalXY[1], 0.0);
            Log.i("animation", "finalXY[0]:" + finalXY[0] + " finalXY[1]:" + finalXY[1]);

            getHolder().setOrientation(orientation);
            animator = null;
        }

        public void startAnimation() {
            animator.start();
        }

        public void cancelAnimation() {
            // Clearing active also stops update callbacks that arrive after cancellation.
            active = false;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

    }
}
