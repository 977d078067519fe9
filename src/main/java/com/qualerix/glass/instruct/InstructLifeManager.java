/*
 * Ties voice commands to one screen's lifecycle. The constructor registers two broadcast receivers
 * on the given context, adds a lifecycle observer and starts a worker thread for sound effects.
 * Commands arrive as broadcasts on an action key built from the context's class name. They are
 * matched against mInstructConfig in the current language and passed to the entity's callback, but
 * only while the lifecycle is at least mAllowableState. The observer builds the tips UI on the
 * first start, pushes the scene's words on resume, removes them on pause and releases everything
 * on destroy. mInstructConfig is shared by the receiver, the tips text builder, the widget manager
 * and the add and clear methods.
 */
package com.qualerix.glass.instruct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.qualerix.glass.instruct.entity.EntityKey;
import com.qualerix.glass.instruct.entity.InstructConfig;
import com.qualerix.glass.instruct.entity.InstructEntity;
import com.qualerix.glass.instruct.util.SoundPoolUtil;
import com.qualerix.glass.instruct.widget.WidgetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InstructLifeManager {

  private static final String TAG = "AudioAi " + InstructLifeManager.class.getSimpleName();

  public static final String PARAM_OFFLINE_ORDER = "offline_order";
  public static final String PARAM_CONTROL_EVENT = "control_event";
  /**
   * Value of the control_event extra that, when the broadcast carries no command, asks for the
   * scene's words to be sent again.
   */
  public static final String EVENT_RESEND_WORD = "resend_word";

  private IInstructLifeListener mInstructLifeListener;

  private HandlerThread mInstructThread; // 工作线程
  private Handler mInstructHandler; // 工作线程Handler
  /**
   * Held weakly, and used both to register and to unregister the receivers; if the referent is
   * gone, unregistering is skipped.
   */
  private WeakReference<Context> mAct; // 当前界面对象
  private Lifecycle mLifeCycle; // 生命周期管理对象
  private SoundPoolUtil mSoundPool;

  /**
   * Built as the context class name plus ".Instruction", so a class com.example.MainActivity
   * listens on "com.example.MainActivity.Instruction".
   */
  private String mActionKey; // 设置的当前模块对应广播ActionKey
  private InstructConfig mInstructConfig; // 当前界面场景配置指令集
  /**
   * Compared with isAtLeast, so STARTED also admits RESUMED, while the default RESUMED rejects
   * commands that arrive while the screen is paused.
   */
  private Lifecycle.State mAllowableState; // 指令广播接收允许的生命周期状态
  /**
   * Keeps createAttachUI to a single run per instance; only onDestroy resets it.
   */
  private boolean mUiInit; // 当前显示模块View是否初始化完毕

  private WidgetManager mWidgetManager;

  // 广播接收器
  private BroadcastReceiver mInstructionReceiver = new BroadcastReceiver() {
    // Handles two actions: this screen's command action and the server-ready action shared by all
    // instances.
    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
      if (null == intent) {
        return;
      }
      try {
        if (mActionKey.equals(intent.getAction())) {

          String cmd = intent.getStringExtra(PARAM_OFFLINE_ORDER);
          String event = intent.getStringExtra(PARAM_CONTROL_EVENT);
          Log.d(TAG, "mInstructionReceiver onReceive cmd = " + cmd + ", event = " + event);
          // A null lifecycle here means onDestroy has already run, so late broadcasts are dropped.
          if (null == mLifeCycle
              || !mLifeCycle.getCurrentState().isAtLeast(mAllowableState)) {
            Log.d(TAG, "mInstructionReceiver onReceive life cycle not allow, cmd = " + cmd);
            return;
          }

          // With no command, only the resend event is acted on; any other event value is ignored.
          if (TextUtils.isEmpty(cmd)) {
            if (EVENT_RESEND_WORD.equals(event)) {
              // 交互词刷新广播，重新添加交互词
              sendWtWords();
            }
          } else {

            // The listener sees every non-empty command first; returning true suppresses the
            // toast, the sound and the entity callback, although the lookup below still runs.
            boolean isIntercept = false;
            if (null != cmd && null != mInstructLifeListener) {
              isIntercept = mInstructLifeListener.onInterceptCommand(cmd);
            }

            // The toast shows the entity's name in the current language, which can differ from the
            // received command string.
            EntityKey.Language language = EntityKey.getNowLanguage();
            InstructEntity entity = getInstructByName(language, cmd);
            if (null != entity && null != entity.getCallback() && !isIntercept) {

              if (!entity.isIgnoreToast()) {
                String tips = entity.getEntityKey(language).name;
                showToast(tips);
              }

              if (!entity.isIgnoreSoundEffect()) {
                playSound();
              }

              // A cleared reference or a non-Activity context, such as an application context,
              // gives the callback a null Activity.
              if ((mAct.get()) instanceof Activity) {
                entity.getCallback().onInstructReceive((Activity) mAct.get(), cmd, entity);
              } else {
                entity.getCallback().onInstructReceive(null, cmd, entity);
              }
            }
          }
        } else if ("com.qualerix.ai.audioai.server.command".equals(intent.getAction())) {
          // The action key is not checked here; any instance whose lifecycle passes the gate
          // resends its words when the server reports it is ready.
          if (null != mLifeCycle
              && mLifeCycle.getCurrentState().isAtLeast(mAllowableState)) {
            String serverCmd = intent.getStringExtra("server_cmd");
            if ("server_ready".equals(serverCmd)) {
              Log.d(TAG, "mInstructionReceiver onReceive server_cmd server_ready");
              // 设置界面当前场景交互词
              sendWtWords();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  // 广播接收器
  private BroadcastReceiver mHelpLayerReceiver = new BroadcastReceiver() {
    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
      if (null == intent) {
        return;
      }
      try {
        // This uses a fixed STARTED threshold, independent of mAllowableState.
        if (null == mLifeCycle
            || !mLifeCycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
          Log.d(TAG, "mHelpLayerReceiver onReceive life cycle not allow");
          return;
        }

        // A missing extra is read as false, which means hidden.
        boolean isShow = intent.getBooleanExtra("show_state", false);
        Log.d(TAG, "mHelpLayerReceiver onReceive isShow = " + isShow);

        if (null != mInstructLifeListener) {
          mInstructLifeListener.onHelpLayerShow(isShow);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  // 生命周期观察者
  private LifecycleObserver mLifeObserver = new LifecycleObserver() {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start() {
      // The UI is built on the first ON_START only, not on each restart.
      if (!mUiInit) {
        mUiInit = true;
        // 创建界面布局
        createAttachUI();
      }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stop() {
    }

    // Resume and pause are paired, so the scene's words are registered only while the screen is in
    // the foreground.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume() {
      // 设置界面当前场景交互词
      sendWtWords();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause() {
      // 清除界面当前场景交互词
      clearWtWords();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
      onDestroy();
    }
  };

  /**
   * @param act                  界面Activity
   * @param lifecycle            界面生命周期管理对象
   * @param instructLifeListener 指令生命周期回调
   */
  public InstructLifeManager(Context act, Lifecycle lifecycle,
      IInstructLifeListener instructLifeListener) {

    // Both arguments are required; a null one fails construction before any receiver or thread is
    // set up.
    if (null == act) {
      throw new RuntimeException("InstructLifeManager program act "
          + "is null, error");
    }

    if (null == lifecycle) {
      throw new RuntimeException("InstructLifeManager program lifecycle "
          + "is null, error");
    }

    mAct = new WeakReference<>(act);
    mActionKey = mAct.get().getClass().getName() + ".Instruction";
    mInstructLifeListener = instructLifeListener;
    // 默认 resume 的时候设置交互词和接受广播，其余生命周期自己设置
    mAllowableState = Lifecycle.State.RESUMED;
    mLifeCycle = lifecycle;
    // addObserver delivers catch-up events for states the lifecycle has already reached, so
    // observer methods can run here, before the config, sound pool and widgets below are assigned.
    mLifeCycle.addObserver(mLifeObserver);
    mUiInit = false;

    mInstructConfig = new InstructConfig();
    mInstructConfig.setActionKey(mActionKey);
    // Used only by playSound, so sound playback stays off the caller's thread.
    mInstructThread = new HandlerThread("Instruction_SDK");
    mInstructThread.start();
    mInstructHandler = new Handler(mInstructThread.getLooper());

    mSoundPool = new SoundPoolUtil(VoiceInstruction.getInstance().mAppContext);

    // Widgets exist only for an Activity; for any other context the tips and back-arrow methods do
    // nothing.
    if (act instanceof Activity) {
      mWidgetManager = new WidgetManager((Activity) act);
    }

    // A registration failure is only logged, and construction carries on.
    try {
      IntentFilter filter = new IntentFilter();
      filter.addAction(mActionKey);
      filter.addAction("com.qualerix.ai.audioai.server.command");
      if (null != mAct && null != mAct.get()) {
        mAct.get().registerReceiver(mInstructionReceiver, filter);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.qualerix.ai.instruct.help.layer");
      // An intent matches when every category it carries is in the filter, so help-layer intents
      // with no category or with only this one are received.
      filter.addCategory(Intent.CATEGORY_INFO);
      if (null != mAct && null != mAct.get()) {
        mAct.get().registerReceiver(mHelpLayerReceiver, filter);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 配置全局交互词
    configGlobal();
  }

  /**
   * Clearing first makes repeated calls replace the global entries instead of duplicating them.
   * Each copy gets its own copied key map and is flagged global, but it shares the source entity's
   * callback object.
   */
  private void configGlobal() {
    // 配置全局交互词
    if (null != mInstructConfig) {

      if (mInstructConfig.isIgnoreGlobal()) {
        Log.d(TAG, "InstructConfig IgnoreGlobal = true, not config global words");
        return;
      }

      // 先清除
      mInstructConfig.clearGlobalInstruct();

      List<InstructEntity> rsps = VoiceInstruction.getInstance()
          .getGlobalInstruct();
      if (null != rsps && rsps.size() > 0) {
        // 全局交互词，统一配置
        for (InstructEntity item : rsps) {
          if (null != item) {
            mInstructConfig.addInstructEntity(
                new InstructEntity().setGlobal(true)
                .setKeyMap(item.getCloneKeyMap())
                .setType(item.getType())
                .setShowTips(item.isShowTips())
                .setIgnoreHelp(item.isIgnoreHelp())
                .setIgnoreToast(item.isIgnoreToast())
                .setIgnoreSoundEffect(item.isIgnoreSoundEffect())
                .setCallback(item.getCallback()));
          }
        }
      }
    }
  }


  /**
   * Joins the tips of non-global entries that have showTips set, using helpContent when it is
   * present and the name otherwise. Two entries named Next and Back give "Next/Back", and in
   * Arabic they are separated by " ، ". An empty config gives "".
   */
  public String getTipsString() {

    if (null != mInstructConfig && null != mInstructConfig.getInstructList()) {

      List<InstructEntity> array = mInstructConfig.getInstructList();
      if (array.size() > 0) {
        StringBuilder builder = new StringBuilder();
        List<String> temp = new ArrayList<>();
        EntityKey.Language nowLanguage = EntityKey.getNowLanguage();

        // The list is read under the config's lock. The size check above runs before the lock is
        // taken.
        synchronized (mInstructConfig) {
          int len = array.size();
          for (int i = 0; i < len; i++) {
            if (!array.get(i).isGlobal()
                && array.get(i).isShowTips()) {
              EntityKey tmp = array.get(i).getEntityKey(nowLanguage);
              if (null != tmp) {
                if (TextUtils.isEmpty(tmp.helpContent)) {
                  temp.add(tmp.name);
                } else {
                  temp.add(tmp.helpContent);
                }
              }
            }
          }
        }

        int len = temp.size();

        for (int i = 0; i < len; i++) {
          builder.append(temp.get(i));
          if (i < len - 1) {
            if (EntityKey.Language.ar == nowLanguage) {
              builder.append(" ، ");
            } else {
              builder.append("/");
            }
          }
        }
        return builder.toString();
      }
    }
    return "";
  }

  /**
   * The tips text is set before the widgets are attached, and onTipsUiReady fires only when a
   * widget manager exists.
   */
  private void createAttachUI() {

    // 这里构建一个默认的UI
    setTipsContent(getTipsString());

    if (null != mWidgetManager) {
      // 添加界面默认UI提示提示
      mWidgetManager.addTipsUI();
      // 设置场景默认UI显示
      mWidgetManager.setInstructConfig(mInstructConfig);

      if (null != mInstructLifeListener) {
        mInstructLifeListener.onTipsUiReady();
      }
    }
  }

  public void showToast(String text) {
    VoiceInstruction.showToast(text);
  }

  public void playSound() {
    if (null != mInstructHandler) {
      // After onDestroy the handler is null, so this does nothing.
      mInstructHandler.post(new Runnable() {
        @Override
        public void run() {
          if (null != mSoundPool) {
            mSoundPool.startPlay();
            mSoundPool.clearPlayState();
          }
        }
      });
    }
  }

  public void setTipsContent(String content) {
    if (null != mWidgetManager) {
      mWidgetManager.setTipsContent(content);
    }
  }

  public void showTipsLayer() {
    if (null != mWidgetManager) {
      mWidgetManager.showTipsLayer();
    }
  }

  public void hideTipsLayer() {
    if (null != mWidgetManager) {
      mWidgetManager.hideTipsLayer();
    }
  }

  public void setLeftBackShowing(boolean show) {
    if (null != mWidgetManager) {
      mWidgetManager.setLeftBackShowing(show);
    }
  }

  public Lifecycle.State getAllowableState() {
    return mAllowableState;
  }

  public void setAllowableState(Lifecycle.State allowableState) {
    if (null != allowableState) {
      mAllowableState = allowableState;
    }
  }

  public void makeAllowStateStarted() {
    mAllowableState = Lifecycle.State.STARTED;
  }

  public void sendWtWords() {
    if (null != mInstructConfig) {

      if (null != VoiceInstruction.getInstance()) {
        // The whole config is sent, and it carries the action key used later to remove these
        // words.
        VoiceInstruction.getInstance().sendAddWtWordsCast(mInstructConfig);
      } else {
        Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
      }
    }
  }

  public void clearWtWords() {
    if (null != VoiceInstruction.getInstance()) {
      // Words are removed by action key alone, so this does not depend on the config still
      // existing.
      VoiceInstruction.getInstance().sendRemoveWtWordsCast(mActionKey);
    } else {
      Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
    }
  }

  public InstructConfig getInstructConfig() {
    return mInstructConfig;
  }

  /**
   * Replaces the config wholesale: it keeps the new config's action key if it has one, re-adds the
   * global entries, refreshes the widgets and resends the words at once if the screen is resumed.
   * A null config skips the global step and is passed to the widgets as null.
   */
  public void setInstructConfig(InstructConfig instructConfig) {
    mInstructConfig = instructConfig;
    if (null != mInstructConfig) {
      if (TextUtils.isEmpty(mInstructConfig.getActionKey())) {
        mInstructConfig.setActionKey(mActionKey);
      }
    }

    // 配置全局交互词
    configGlobal();

    if (null != mWidgetManager) {
      // 设置场景默认UI显示
      mWidgetManager.setInstructConfig(mInstructConfig);
    }

    if (isResumed()) {
      // 设置界面当前场景交互词
      sendWtWords();
    }
  }

  /**
   * 界面是否可见
   */
  public boolean isResumed() {
    // This is an exact match with RESUMED, unlike the isAtLeast checks in the receivers.
    return null != mLifeCycle
        && mLifeCycle.getCurrentState()
        == Lifecycle.State.RESUMED;
  }

  /**
   * 添加指令自定义指令集合
   *
   * @param rsps 指令循环集合 （{@link InstructEntity}）
   * @return 配置对象{@link #mInstructConfig}
   */
  public InstructConfig addInstructList(List<InstructEntity> rsps) {
    if (null != mInstructConfig) {
      return mInstructConfig.addInstructList(rsps);
    }
    return null;
  }

  /**
   * 添加一个指令自定义对象
   *
   * @param entity 交互词对象抽象
   * @return 配置对象{@link #mInstructConfig}
   */
  public InstructConfig addInstructEntity(InstructEntity entity) {
    if (null != mInstructConfig) {
      return mInstructConfig.addInstructEntity(entity);
    }
    return null;
  }

  /**
   * 清空自定义用户指令
   */
  public void clearUserInstruct() {
    if (null != mInstructConfig) {
      mInstructConfig.clearUserInstruct();
    }
  }

  /**
   * 清空所有指令
   */
  public void clearAllInstruct() {
    if (null != mInstructConfig) {
      mInstructConfig.clearAllInstruct();
    }
  }

  /**
   * 清空全局指令
   */
  public void clearGlobalInstruct() {
    if (null != mInstructConfig) {
      mInstructConfig.clearGlobalInstruct();
    }
  }

  /**
   * Maps a command name to its name in the current language. It returns null for an empty name,
   * and also when no entity matches, because the resulting exception is caught.
   */
  public String getInstructNowName(String name) {
    try {
      if (!TextUtils.isEmpty(name)) {
        return getInstructConfig().getInstructByName(EntityKey.getNowLanguage(), name)
            .getEntityKey(EntityKey.getNowLanguage()).name;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 通过指令名称获取指令对象
   *
   * @param language 语种
   * @param name     指令key
   * @return 特定语种指令key名对应指令从集合{@link InstructEntity#getEntityKey(EntityKey.Language)}
   */
  public InstructEntity getInstructByName(EntityKey.Language language, String name) {
    if (null != mInstructConfig) {
      return mInstructConfig.getInstructByName(language, name);
    }
    return null;
  }

  /**
   * 指定语种和指令名称删除对应指令对象
   *
   * @param language 语种
   * @param name     指令key名称对应意义词汇
   * @return true 删除成功 false 没有删除
   */
  public boolean removeInstruct(EntityKey.Language language, String name) {
    if (null != mInstructConfig) {
      return mInstructConfig.removeInstruct(language, name);
    }
    return false;
  }

  /**
   * The show and hide requests only send a broadcast; the resulting state comes back through the
   * help-layer receiver and onHelpLayerShow.
   */
  public void showHelpLayer() {
    if (null != VoiceInstruction.getInstance()) {
      VoiceInstruction.getInstance().sendControlHelpLayerCast(true);
    } else {
      Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
    }
  }

  public void hideHelpLayer() {
    if (null != VoiceInstruction.getInstance()) {
      VoiceInstruction.getInstance().sendControlHelpLayerCast(false);
    } else {
      Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
    }
  }

  /**
   * This always returns false; the shown state is reported only through onHelpLayerShow.
   */
  public boolean isHelpLayerShowing() {
    return false;
  }

  /**
   * This always returns false, so the key event is never consumed.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * Releases the sound, the thread, the widgets, the observer, both receivers and the config, then
   * clears the references. Each step is null-guarded and each field is nulled, so a second call
   * does nothing. Methods guarded by null checks also become no-ops afterwards.
   */
  public void onDestroy() {
    if(null != mSoundPool) {
      mSoundPool.onDestroy();
      mSoundPool = null;
    }
    if (null != mInstructHandler) {
      // Pending sound tasks are dropped before the looper quits.
      mInstructHandler.removeCallbacksAndMessages(null);
      mInstructHandler = null;
    }
    if (null != mInstructThread) {
      mInstructThread.quit();
      mInstructThread = null;
    }

    if (null != mWidgetManager) {
      mWidgetManager.onDestroy();
      mWidgetManager = null;
    }

    if (null != mLifeCycle && null != mLifeObserver) {
      mLifeCycle.removeObserver(mLifeObserver);
      mLifeCycle = null;
    }

    try {
      if (null != mAct && null != mAct.get()) {
        mAct.get().unregisterReceiver(mInstructionReceiver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (null != mAct && null != mAct.get()) {
        mAct.get().unregisterReceiver(mHelpLayerReceiver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (null != mInstructConfig) {
      mInstructConfig.onDestroy();
      mInstructConfig = null;
    }

    mActionKey = null;
    mUiInit = false;
    mAct = null;
  }

  /**
   * Callbacks to the screen: onInterceptCommand can veto the default handling of a command,
   * onHelpLayerShow reports help-layer broadcasts, and onTipsUiReady follows widget creation.
   */
  public interface IInstructLifeListener {

    void onHelpLayerShow(boolean isShow);

    boolean onInterceptCommand(String cmd);

    void onTipsUiReady();
  }

}
