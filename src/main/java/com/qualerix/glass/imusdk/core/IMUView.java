/*
 * Hosts a horizontal gallery of adapter items that the user moves through with D-pad keys or by
 * tilting the head, using angle readings that IMUManager delivers to onSensor. Each reading falls
 * into a left band, a right band or a centre band. Left and right readings post messages to
 * IMUHandler, whose startZoom starts a direction animator and, in touch style, a CountDownTimer
 * that steps mCurrentPosition by one item per interval; a centred or relaxing tilt stops or resets
 * this. Key-up events leave IMU mode and move mCurrentPosition by one, bouncing the first visible
 * children at either end. mCurrentPosition, mImu and currentMaxDegree are shared by key handling,
 * the timers, the scroll listener and sensor handling, and keys and sensor zoom do nothing until
 * setAdapter has supplied items.
 */
package com.qualerix.glass.imusdk.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.qualerix.glass.imusdk.IMUSdk;
import com.qualerix.glass.imusdk.R;
import com.qualerix.glass.imusdk.core.ui.recyclerview.BaseAdapter;
import com.qualerix.glass.imusdk.core.ui.recyclerview.GalleryLayoutManager;
import com.qualerix.glass.imusdk.core.ui.recyclerview.ScaleTransformer;
import com.qualerix.glass.imusdk.core.ui.recyclerview.ZoomRecyclerView;
import com.qualerix.glass.imusdk.core.utils.DensityUtils;
import com.qualerix.glass.imusdk.core.utils.DeviceInfoUtils;
import com.qualerix.glass.imusdk.core.utils.Logger;
import com.qualerix.glass.imusdk.core.utils.SwitchUtil;
import com.qualerix.glass.imusdk.core.widget.AngleProgress;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class IMUView extends FrameLayout implements LifecycleObserver, IMUListener {
    /**
     * Angles run from 0 to 360 with centre near 0/360: readings in (DEGREE, 180] count as one tilt
     * direction, readings in (180, END_DEGREE) as the other, and readings below DEGREE or above
     * END_DEGREE as centred.
     */
    private static final int END_DEGREE = 340;
    private static final int IMU_LEFT = 1;
    private static final int IMU_RIGHT = 2;
    private static final int IMU_STOP = 3;
    private static final int DEGREE_MAX_RESET = 5; // 抖动的阈值范围
    private static final int DEGREE = 20;
    /**
     * SPEED is the number of pixels scrolled per animation frame when touch style is off; INTERVAL
     * is the default number of milliseconds per IMU step.
     */
    private static final int SPEED = 18;
    private static final int INTERVAL = 600;
    /**
     * 控制是否是触摸模式
     */
    private boolean isTouchStyle = true;
    /**
     * 当前位置
     */
    private int mCurrentPosition;
    /**
     * 滚轮视图
     */
    private ZoomRecyclerView mRecyclerView;
    /**
     * 滚轮适配器
     */
    private BaseAdapter mAdapter;
    /**
     * 循环页数
     */
    private int mPageCount = 9;
    /**
     * 角度进度条
     */
    private AngleProgress mAngleProgress;
    /**
     * 图片间隔
     */
    private int mPadding;
    /**
     * 标题宽度
     */
    private int mTitleWidth;
    /**
     * 文字图标左边距
     */
    private int labMarginleft;
    /**
     * 文字图标上边距
     */
    private int labMargintop;
    /**
     * IMU自动切换速度
     */
    private int mSpeed = SPEED;
    /**
     * 显示指示器
     */
    private boolean showGuide = true;
    /**
     * 自动切换的间隔
     */
    private int mInterval = INTERVAL;
    /**
     * 自动切换动画
     */
    private ValueAnimator mLeftAnimator, mRightAnimator;
    /**
     * IMU感知状态转换处理
     */
    private IMUHandler mHandler;
    /**
     * 放大的比例
     */
    private float mScale;
    /**
     * 是否处于IMU状态
     */
    private boolean mImu;
    /**
     * adapter 放大转换设置
     */
    private ScaleTransformer mScaleTransformer;
    private Context mContext;
    /**
     * 用户定义的向前快捷键
     */
    private int mForward = KeyEvent.KEYCODE_DPAD_RIGHT;
    /**
     * 用户定义的向后快捷键
     */
    private int mBackward = KeyEvent.KEYCODE_DPAD_LEFT;
    /**
     * 退出IMU后，相邻的touch键的移动flag
     */
    private boolean mShouldMove = true;
    /**
     * 不支持IMU
     */
    private boolean mUnableImu = false;

    /**
     * Peak tilt seen since the last stopZoom, or 0 for none; in the lower band it holds the
     * largest reading and in the upper band the smallest, both being the reading farthest from
     * centre.
     */
    private float currentMaxDegree = 0;

    public IMUView(Context context) {
        this(context, null);
    }

    public IMUView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMUView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // The layout must provide imu_left, imu_right, angleProgress and imu_recycler_view, which
        // initViews looks up.
        LayoutInflater.from(context).inflate(R.layout.layout_imu_recycler_view, this);
        // 初始化IMU消息处理
        mHandler = new IMUHandler(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.imuview);
        // 得到配置信息中的内容
        mPadding = (int) typedArray.getDimension(R.styleable.imuview_imupadding, 30);
        labMarginleft = (int) typedArray.getDimension(R.styleable.imuview_imulabmarginleft, 0);
        labMargintop = (int) typedArray.getDimension(R.styleable.imuview_imulabmargintop, 0);
        mTitleWidth = (int) typedArray.getDimension(R.styleable.imuview_imutitlewidth, 0);
        mSpeed = typedArray.getInt(R.styleable.imuview_imuspeed, SPEED);
        showGuide = typedArray.getBoolean(R.styleable.imuview_imuguide, true);
        mScale = typedArray.getFloat(R.styleable.imuview_imuscale, 1.4f);
        mUnableImu = typedArray.getBoolean(R.styleable.imuview_imuunable, false);
        // On the device models excluded by supportUpAndDown, touch style stays true whatever the
        // attribute says.
        if (supportUpAndDown()) {
            isTouchStyle = typedArray.getBoolean(R.styleable.imuview_imutouchstyle, true);
        }
        // Read as a dimension with INTERVAL as the default, then used as milliseconds for each IMU
        // step and to size the animator durations.
        mInterval = (int) typedArray.getDimension(R.styleable.imuview_imutouchinterval, INTERVAL);
        typedArray.recycle();
        // init views
        initViews(context);
    }

    private void initViews(Context context) {
        mImuLeft = findViewById(R.id.imu_left);
        mImuRight = findViewById(R.id.imu_right);
        mAngleProgress = findViewById(R.id.angleProgress);
        mRecyclerView = findViewById(R.id.imu_recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // The selected position is copied into mCurrentPosition only in IMU mode, where the
            // continuous scroll moves items without going through the key or timer paths; the
            // external listener is told on every scroll in any mode.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = mRecyclerView.getCurrentSelectedPosition();
                if (mImu) {
                    mCurrentPosition = position;
                    mAdapter.setCurrentPosition(mCurrentPosition);
                }
                if (imuScrollListener != null) {
                    imuScrollListener.onScrollChange(position);
                }
            }

        });
        GalleryLayoutManager linearLayoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL);
        linearLayoutManager.attach(mRecyclerView, 0);
        mScaleTransformer = new ScaleTransformer(mScale);
        linearLayoutManager.setItemTransformer(mScaleTransformer);
        // The animated values are ignored: each animator only supplies frame callbacks over its
        // duration, and onSensor checks whether it is running to decide if a direction is already
        // active.
        mLeftAnimator = ValueAnimator.ofInt(-50);
        mLeftAnimator.setInterpolator(new LinearInterpolator());
        mLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // In touch style this animator scrolls nothing and only marks the left direction
                // as running, while LeftCountDownTimer does the stepping.
                if (isTouchStyle) {
                    return;
                }
                mRecyclerView.scrollBy(-mSpeed, 0);
            }
        });
        mRightAnimator = ValueAnimator.ofInt(50);
        mRightAnimator.setInterpolator(new LinearInterpolator());
        mRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isTouchStyle) {
                    return;
                }
                mRecyclerView.scrollBy(mSpeed, 0);
            }
        });
        if (!showGuide) {
            mAngleProgress.setVisibility(View.GONE);
        }
    }

    // 用户手动设置滚轮Adapter
    public void setAdapter(BaseAdapter adapter) {
        // Layout settings are pushed to the adapter before it is attached, with title width and
        // label margins passed through DensityUtils.dip2px.
        this.mAdapter = adapter;
        mAdapter.setScale(mScale);
        mAdapter.setPadding(mPadding);
        mAdapter.setTitleWidth(DensityUtils.dip2px(getContext(), mTitleWidth));
        mAdapter.setLabMargin(DensityUtils.dip2px(getContext(), labMarginleft), DensityUtils.dip2px(getContext(), labMargintop));
        mAdapter.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(adapter);
    }

    public ZoomRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    // 用户置中
    public void center(int position) {
        // Needs an adapter already set on the recycler; out-of-range positions are ignored.
        if (position < 0 || position >= mRecyclerView.getAdapter().getItemCount()) {
            return;
        }
        mCurrentPosition = position;
        mRecyclerView.smoothScrollToPosition(mCurrentPosition);
        updateAdapter(mCurrentPosition);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys pass through untouched when there is no adapter or the item list is empty. Only
        // ACTION_UP events are acted on, and every path ends by calling the superclass.
        if (mRecyclerView.getAdapter() == null) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            int count = mRecyclerView.getAdapter().getItemCount();
            if (count == 0) {
                return super.dispatchKeyEvent(event);
            }

            // Any key release ends IMU mode first, which stops the animators and timers and
            // resumes IMUManager, so key navigation starts from mCurrentPosition.
            if (mImu) {
                mImu = false;
                stop();
                IMUManager.getInstance().onResume();
            }

            mScaleTransformer.setScale(false);

            // mShouldMove decides whether the next DPAD_DOWN at the last item bounces. A forward
            // step clears it unless forward is DPAD_DOWN itself. Example: forward is DPAD_RIGHT
            // and a press reaches the last item; the first DPAD_DOWN is passed on and only sets
            // mShouldMove, and the second DPAD_DOWN bounces.
            if (mCurrentPosition < count - 1 && event.getKeyCode() == mForward) {
                mCurrentPosition++;
                mRecyclerView.stopScroll();
                mRecyclerView.smoothScrollToPosition(mCurrentPosition);
                updateAdapter(mCurrentPosition);
                // 相邻方向键move策略
                mShouldMove = false;
                if (mForward == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mShouldMove = true;
                }
            } else if (mCurrentPosition == count - 1 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // 相邻方向键move策略
                if (!mShouldMove) {
                    mShouldMove = true;
                    return super.dispatchKeyEvent(event);
                } else {
                    // Up to four current children slide 200 px left and back over 500 ms as an
                    // end-of-list bounce.
                    int needToMove = mRecyclerView.getChildCount() > 4 ? 4 : mRecyclerView.getChildCount();
                    for (int i = 0; i < needToMove; i++) {
                        View childView = mRecyclerView.getChildAt(i);
                        if (childView != null) {
                            float dist = -200;
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(ObjectAnimator.ofFloat(childView, "translationX", 0, dist, 0));
                            set.setDuration(500);
                            set.setInterpolator(new FastOutLinearInInterpolator());
                            set.start();
                        }
                    }
                }
            }

            // Checked after the forward branch; when the forward and backward keys differ, at most
            // one of the two moves the position per event.
            if (event.getKeyCode() == mBackward && mCurrentPosition > 0) {
                mCurrentPosition--;
                mRecyclerView.stopScroll();
                mRecyclerView.smoothScrollToPosition(mCurrentPosition);
                updateAdapter(mCurrentPosition);
                // 相邻方向键move策略
                mShouldMove = false;
                if (mBackward == KeyEvent.KEYCODE_DPAD_UP) {
                    mShouldMove = true;
                }
            } else if (mCurrentPosition == 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // 相邻方向键move策略
                if (!mShouldMove) {
                    mShouldMove = true;
                    return super.dispatchKeyEvent(event);
                } else {
                    int needToMove = mRecyclerView.getChildCount() > 4 ? 4 : mRecyclerView.getChildCount();
                    for (int i = 0; i < needToMove; i++) {
                        View childView = mRecyclerView.getChildAt(i);
                        if (childView != null) {
                            float dist = 200;
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(ObjectAnimator.ofFloat(childView, "translationX", 0, dist, 0));
                            set.setDuration(500);
                            set.setInterpolator(new FastOutLinearInInterpolator());
                            set.start();
                        }
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    // IMU 偏转时启动自动切换动画
    private void startZoom(int zoom) {
        // Without an adapter there are no items to step through, so tilting does nothing.
        if (mAdapter == null) {
            return;
        }
        // The adapter switches to IMU display only on entry, so repeated messages for the same
        // tilt do not rebind every item.
        if (!mImu) {
            mImu = true;
            mAdapter.setImu(true);
            mAdapter.notifyDataSetChanged();
        }
        if (mImu) {
            // A direction already started returns at once, so the steady stream of IMU_LEFT
            // messages from onSensor neither restarts the animator nor stacks timers.
            if (zoom == IMU_LEFT) {
                if (!mLeftAnimator.isStarted()) {
                    mImuLeft.setVisibility(View.VISIBLE);
                    mImuRight.setVisibility(View.GONE);
                    // The duration scales with item count so one run can cover the whole list.
                    // Example: with mInterval 600 and 10 items the run lasts 6000 ms, and the
                    // timer ticks about every 600 ms, moving one item per tick toward position 0.
                    mLeftAnimator.setDuration(mInterval * mAdapter.getItemCount());
                    mLeftAnimator.start();
                    if (isTouchStyle) {
                        leftCountDownTimer = new LeftCountDownTimer(mInterval * mAdapter.getItemCount(), mInterval);
                        leftCountDownTimer.start();
                    }
                } else {
                    return;
                }
            } else if (zoom == IMU_RIGHT) {
                // Right-hand mirror: shows the right hint and steps toward the last item.
                if (!mRightAnimator.isStarted()) {
                    mImuLeft.setVisibility(View.GONE);
                    mImuRight.setVisibility(View.VISIBLE);
                    mRightAnimator.setDuration(mInterval * mAdapter.getItemCount());
                    mRightAnimator.start();
                    if (isTouchStyle) {
                        rightCountDownTimer = new RightCountDownTimer(mInterval * mAdapter.getItemCount(), mInterval);
                        rightCountDownTimer.start();
                    }
                } else {
                    return;
                }
            }
        }
    }

    // IMU 回正时停止自动切换
    private void stopZoom() {
        // Clears the peak so the next reading in either band starts a fresh peak; the adapter's
        // IMU flag is left as it is.
        currentMaxDegree = 0;
        if (mImuLeft.getVisibility() == View.VISIBLE) {
            mImuLeft.setVisibility(View.GONE);
        }
        if (mImuRight.getVisibility() == View.VISIBLE) {
            mImuRight.setVisibility(View.GONE);
        }
        if (mImu) {
            mImu = false;
        }
        if (mLeftAnimator.isRunning()) {
            mLeftAnimator.cancel();
        }
        if (mRightAnimator.isRunning()) {
            mRightAnimator.cancel();
        }
        if (leftCountDownTimer != null) {
            leftCountDownTimer.cancel();
        }
        if (rightCountDownTimer != null) {
            rightCountDownTimer.cancel();
        }
    }

    IMUScrollListener imuScrollListener;
    private View mImuLeft;
    private View mImuRight;

    /**
     * Where supportUpAndDown is true, DPAD_DOWN becomes forward and DPAD_UP backward. Every step
     * then keeps mShouldMove set, so end-of-list bounces happen on the first press.
     */
    public void setSlow() {
        if (!supportUpAndDown()) {
            return;
        }
        mForward = KeyEvent.KEYCODE_DPAD_DOWN;
        mBackward = KeyEvent.KEYCODE_DPAD_UP;
    }

    public int getIMUPosition(int next) {
        // Visible positions are shifted up by one before matching, and the result uses that same
        // shifted numbering.
        int first = getRecyclerView().getFirstVisiblePosition() + 1;
        int last = getRecyclerView().getLastVisiblePosition() + 1;
        return getPositionV2(first, last, next);
    }

    // 按页内序号查找可见范围内最近的位置
    private int getPosition(int first, int last, int next) {
        // Maps each visible position to its slot in a page of mPageCount, with remainder 0
        // becoming slot mPageCount and later positions overwriting earlier ones in the same slot.
        // A matching slot returns its position; otherwise the nearest slot's page base plus next
        // is returned. Example with mPageCount 9, visible 10..12 and next 5: slots 1, 2 and 3 map
        // to 10, 11 and 12, the nearest slot is 3 at 12, and the result is 9 + 5 = 14.
        mPosition.clear();
        for (int i = first; i <= last; i++) {
            mPosition.put(i % mPageCount != 0 ? i % mPageCount : mPageCount, i);
        }
        if (mPosition.containsKey(next)) {
            return mPosition.get(next);
        }
        int dis = mPageCount;
        int closests = 0;
        for (Map.Entry<Integer, Integer> entry : mPosition.entrySet()) {
            int value = Math.abs(entry.getKey() - next);
            if (value < dis) {
                closests = entry.getKey();
                dis = value;
            }
        }
        int closest = mPosition.get(closests);
        Logger.d("##### closed value: " + closest);
        // 从最小值累计到目标值
        int result = (closest / mPageCount) * mPageCount + next;
        return result;
    }

    /**
     * Scratch map for getPosition, cleared and rebuilt on each call.
     */
    private Map<Integer, Integer> mPosition = new HashMap<>();

    private int getPositionV2(int first, int last, int next) {
        // Finds a position whose slot in a page of mPageCount equals next, where next equal to
        // mPageCount means slot 0. Lists shorter than one page return next unchanged.
        if (mAdapter.getItemCount() < mPageCount) {
            return next;
        }
        // A visible match wins immediately.
        for (int i = first; i <= last; i++) {
            int temp = next;
            if (temp == mPageCount) {
                temp = 0;
            }
            if (i % mPageCount == temp) {
                return i;
            }
        }

        // 比当前的first的那一页小
        int big = 0;
        // big is the nearest match before first and small the nearest after last. Example with
        // mPageCount 9, first 12, last 15, next 2 and 30 items: big is 9 + 2 = 11, small is 9 + 2
        // + 9 = 20, the distances are 1 and 5, and 11 is returned.
        if (((first / mPageCount) * mPageCount + next) < first) {
            big = (first / mPageCount) * mPageCount + next;
        } else {
            big = first / mPageCount * mPageCount + next - mPageCount;
        }
        int small = 0;
        if ((last / mPageCount) * mPageCount + next > last) {
            small = (last / mPageCount) * mPageCount + next;
        } else {
            small = last / mPageCount * mPageCount + next + mPageCount;
        }
        // A big of 0 or less means no earlier match, so small is used. small is dropped when it
        // passes the item count, and on equal distances big wins. Example: first 3, last 6 and
        // next 8 give big -1 and small 8, so 8 is returned.
        if (big > 0) {
            if (small > mAdapter.getItemCount()) {
                return big;
            }
            if (Math.abs(first - big) > Math.abs(last - small)) {
                return small;
            }
            return big;
        }
        return small;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Stops all movement and unregisters, so no readings arrive while paused.
        stop();
        IMUManager.getInstance().removeListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // IMU handling is enabled only when the IMU-wakeup switch is on and the imuunable
        // attribute has not disabled it; otherwise everything stops and the indicator and hints
        // are hidden. The adapter is given the voice-wakeup switch, forced off in the disabled
        // case when IMU is unable.
        boolean imuWakeup = SwitchUtil.getIMUWakeup(IMUSdk.getInstance().getAppContext());
        boolean voiceWakeup = SwitchUtil.getVoiceWakeup(IMUSdk.getInstance().getAppContext());
        if (imuWakeup && !mUnableImu) {
            // 重置IMU
            IMUManager.getInstance().onResume();
            if (mAdapter != null) {
                mAdapter.setVoiceWakeup(voiceWakeup);
                mAdapter.notifyDataSetChanged();
            }
            if (mAngleProgress != null && mAngleProgress.getVisibility() != View.VISIBLE) {
                mAngleProgress.setVisibility(View.VISIBLE);
            }
            IMUManager.getInstance().setListener(this);
        } else {
            stop();
            if (mAdapter != null) {
                mAdapter.setVoiceWakeup(voiceWakeup && !mUnableImu);
                mAdapter.notifyDataSetChanged();
            }
            if (mAngleProgress != null && mAngleProgress.getVisibility() == View.VISIBLE) {
                mAngleProgress.setVisibility(GONE);
            }
            if (mImuLeft != null && mImuLeft.getVisibility() == View.VISIBLE) {
                mImuLeft.setVisibility(View.GONE);
            }
            if (mImuRight != null && mImuRight.getVisibility() == View.VISIBLE) {
                mImuRight.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Attaching registers for readings before ON_RESUME, and onResume registers again when IMU
        // wakeup is on.
        super.onAttachedToWindow();
        // 开始IMU感知
        IMUManager.getInstance().setListener(this);
    }

    public void reset() {
        // 退出IMU，方向回到中间
        reset(IMUManager.DIRECTION.CENTER);
    }

    public void reset(IMUManager.DIRECTION dir) {
        // Does nothing outside IMU mode. The direction goes both to stop, where only CENTER zeroes
        // the indicator, and to IMUManager.onResume; afterwards scaling is turned off and the list
        // settles on mCurrentPosition, which the scroll listener and timers kept current.
        if (mImu) {
            // 退出IMU
            mImu = false;
            stop(dir);
            IMUManager.getInstance().onResume(dir);

            mScaleTransformer.setScale(false);
            mRecyclerView.stopScroll();
            mRecyclerView.smoothScrollToPosition(mCurrentPosition);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 退出IMU感知
        IMUManager.getInstance().removeListener(this);
    }

    private void stop() {
        stop(IMUManager.DIRECTION.CENTER);
    }

    private void stop(IMUManager.DIRECTION dir) {
        // The animators and timers are cancelled again after stopZoom, because stopZoom cancels
        // animators only while they are running. IMUManager is paused here, and dispatchKeyEvent
        // and reset resume it right afterwards.
        stopZoom();
        IMUManager.getInstance().onPause();
        if (mLeftAnimator != null) {
            mLeftAnimator.cancel();
        }
        if (mRightAnimator != null) {
            mRightAnimator.cancel();
        }
        if (leftCountDownTimer != null) {
            leftCountDownTimer.cancel();
        }
        if (rightCountDownTimer != null) {
            rightCountDownTimer.cancel();
        }
        if (mAngleProgress != null && dir == IMUManager.DIRECTION.CENTER) {
            mAngleProgress.updateAngle(0);
        }
    }

    /**
     * 切换到非IMU模式的位置
     *
     * @param position
     */
    private void updateAdapter(int position) {
        // The key and center paths clear the adapter's IMU flag before marking the position, while
        // updateAdapterImu leaves it set.
        mAdapter.setImu(false);
        mAdapter.notifyPosition(position);
    }

    /**
     * 在当前IMU滚动
     */
    private void updateAdapterImu(int position) {
        mAdapter.notifyPosition(position);
    }


    public void setImuScrollListener(IMUScrollListener listener) {
        imuScrollListener = listener;
    }

    /**
     * A new timer is created on each left start in touch style; the field keeps the latest one so
     * that stop and stopZoom can cancel it.
     */
    LeftCountDownTimer leftCountDownTimer;

    class LeftCountDownTimer extends CountDownTimer {

        public LeftCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stepping stops at position 0, but the timer keeps ticking until its total time runs
            // out or it is cancelled.
            if (IMUView.this.mCurrentPosition <= 0) {
                return;
            }

            IMUView.this.mCurrentPosition--;
            if (IMUView.this.mCurrentPosition < 0) {
                IMUView.this.mCurrentPosition = 0;
            }
            IMUView.this.mRecyclerView.smoothScrollToPosition(IMUView.this.mCurrentPosition);
            updateAdapterImu(IMUView.this.mCurrentPosition);
        }

        @Override
        public void onFinish() {

        }
    }

    RightCountDownTimer rightCountDownTimer;

    class RightCountDownTimer extends CountDownTimer {

        public RightCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The upper bound is the recycler adapter's count minus one; reaching it ends stepping
            // while the timer keeps running.
            if (IMUView.this.mCurrentPosition >= IMUView.this.mRecyclerView.getAdapter().getItemCount() - 1) {
                return;
            }

            IMUView.this.mCurrentPosition++;
            if (IMUView.this.mCurrentPosition > IMUView.this.mRecyclerView.getAdapter().getItemCount() - 1) {
                IMUView.this.mCurrentPosition = IMUView.this.mRecyclerView.getAdapter().getItemCount() - 1;
            }
            IMUView.this.mRecyclerView.smoothScrollToPosition(IMUView.this.mCurrentPosition);
            updateAdapterImu(IMUView.this.mCurrentPosition);
        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    public void onSensor(float value) {
        // Readings are ignored while the view is not VISIBLE; the indicator follows each reading
        // only when the guide is shown.
        if (getVisibility() == View.VISIBLE) {
            if (showGuide) {
                mAngleProgress.updateAngle(value);
            }
            // 20°~180°
            if (DEGREE < value && value <=180) {
                if (value > 180 - DEGREE_MAX_RESET) {
                    if (mLeftAnimator.isRunning() || mRightAnimator.isRunning()) {
                        reset(IMUManager.DIRECTION.RIGHT);
                    }
                } else {
                    // 如果从最大角度回落了5度以上
                    if (currentMaxDegree != 0 && currentMaxDegree - value > DEGREE_MAX_RESET) {
                        if (mLeftAnimator.isRunning() || mRightAnimator.isRunning()) {
                            reset(IMUManager.DIRECTION.RIGHT);
                        }
                    } else {
                        if (currentMaxDegree == 0 || currentMaxDegree < value) {
                            currentMaxDegree = value;
                        }
                        if (!mLeftAnimator.isRunning()) {
                            mHandler.sendEmptyMessage(IMU_LEFT);
                        }
                    }
                }
                // 340°~180°
            } else if (value < END_DEGREE && value > 180) {
                if (value < 180 + DEGREE_MAX_RESET) {
                    if (mLeftAnimator.isRunning() || mRightAnimator.isRunning()) {
                        reset(IMUManager.DIRECTION.LEFT);
                    }
                } else {
                    if (currentMaxDegree != 0 && value - currentMaxDegree > DEGREE_MAX_RESET) {
                        if (mLeftAnimator.isRunning() || mRightAnimator.isRunning()) {
                            reset(IMUManager.DIRECTION.LEFT);
                        }
                    } else {
                        if (currentMaxDegree == 0 || currentMaxDegree > value) {
                            currentMaxDegree = value;
                        }
                        if (!mRightAnimator.isRunning()) {
                            mHandler.sendEmptyMessage(IMU_RIGHT);
                        }
                    }
                }
            } else {
                // 角度小于20或者角度大于340
                if (value > END_DEGREE || value < DEGREE) {
                    if (mLeftAnimator.isRunning() || mRightAnimator.isRunning()) {
                        mHandler.sendEmptyMessage(IMU_STOP);
                    }
                }
            }
        }
    }

    /**
     * Receives the gallery's selected position on every scroll.
     */
    public interface IMUScrollListener {
        void onScrollChange(int position);
    }

    /**
     * Holds the view weakly so that queued messages do not keep it reachable; messages that arrive
     * after the view is collected are dropped.
     */
    private static class IMUHandler extends Handler {

        private final WeakReference<IMUView> mView;

        public IMUHandler(IMUView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            IMUView view = mView.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case IMU_LEFT:
                    view.startZoom(IMU_LEFT);
                    break;
                case IMU_RIGHT:
                    view.startZoom(IMU_RIGHT);
                    break;
                case IMU_STOP:
                    view.stopZoom();
                    break;
            }
        }
    }

    /**
     * Returns false for the two listed product models read from a system property and true
     * otherwise; the result gates the touchstyle attribute and setSlow.
     */
    private Boolean supportUpAndDown() {
        if (
                "RG-crown".equals(DeviceInfoUtils.getSystemProperty("ro.qualerix.product.model")) ||
                        "RG-cyclopsX".equals(DeviceInfoUtils.getSystemProperty("ro.qualerix.product.model"))) {
            return false;
        }
        return true;
    }
}
