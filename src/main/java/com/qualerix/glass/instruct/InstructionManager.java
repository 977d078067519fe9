/*
 * Connects one Activity to the voice-instruction system. The constructor merges global
 * instructions into the config, builds the tips widget, starts a background thread for sound
 * effects and registers two broadcast receivers. A broadcast on the config's action key carries a
 * command. The command is looked up by name in the current language and, unless the listener
 * intercepts it, produces a toast, a sound and the entity's callback. The Activity must forward
 * its lifecycle: onStart builds the UI once and enables dispatch, onResume and onPause send and
 * remove the config's words through VoiceInstruction, onStop disables dispatch, and onDestroy
 * releases everything. When the ignore switch is on, which a null config forces, most methods
 * return early.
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

import com.qualerix.glass.instruct.Integrate.IInstruction;
import com.qualerix.glass.instruct.entity.EntityKey;
import com.qualerix.glass.instruct.entity.InstructConfig;
import com.qualerix.glass.instruct.entity.InstructEntity;
import com.qualerix.glass.instruct.util.SoundPoolUtil;
import com.qualerix.glass.instruct.widget.WidgetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InstructionManager implements IInstruction {

    private static final String TAG = "AudioAi " + InstructionManager.class.getSimpleName();
    public static final String DEFALUT_ACTION_KEY = "com.qualerix.ai.glass.instruc.default.action";
    /**
     * Extra names read from broadcasts on the action key: offline_order carries the command text
     * and control_event a control event such as resend_word.
     */
    public static final String PARAM_OFFLINE_ORDER = "offline_order";
    public static final String PARAM_CONTROL_EVENT = "control_event";
    public static final String EVENT_RESEND_WORD = "resend_word";

    /**
     * Held weakly, so the manager does not keep the Activity alive; most uses check get() for null
     * before calling into it.
     */
    private WeakReference<Activity> mAct;
    private boolean mSwitchIgnore; //总开关，false=代表指令SDK有效，true=绕开指令SDK框架
    private SoundPoolUtil mSoundPool;
    private WidgetManager mWidgetManager;
    private InstructConfig mInstructConfig;
    private Handler mInstructHandler;
    private HandlerThread mInstructThread;
    private String mActionKey;
    /**
     * Gates command dispatch. It is set true in onStart and false in onStop, so the receiver drops
     * commands that arrive while the Activity is stopped.
     */
    private boolean mCanDispatchInstruct;
    private IInstructionListener mInstructionListener;
    /**
     * Makes createAttachUI run only on the first onStart; onDestroy resets it.
     */
    private boolean mUiInit;

    /**
     * A null config forces ignore mode, and a config with an empty action key throws a
     * RuntimeException. In ignore mode the constructor returns before creating the thread, sound
     * pool, widget manager or receivers, which is why later methods null-check them. SoundPoolUtil
     * takes its context from VoiceInstruction, so VoiceInstruction must already be set up. A
     * failed receiver registration is only printed and the constructor still completes.
     */
    public InstructionManager(Activity act, boolean ignoreInstruct, InstructConfig instructConfig, IInstructionListener instructionListener) {
        mAct = new WeakReference<>(act);
        mSwitchIgnore = ignoreInstruct;
        mInstructConfig = instructConfig;
        mInstructionListener = instructionListener;
        mUiInit = false;
        if (mInstructConfig != null) {
            mActionKey = mInstructConfig.getActionKey();
            if (TextUtils.isEmpty(mActionKey)) {
                throw new RuntimeException("the InstructConfig ActionKey is empty or null, mast not empty or null");
            }
        } else {
            mSwitchIgnore = true;
        }
        if (mSwitchIgnore) {
            return;
        }
        mInstructThread = new HandlerThread("Instruction_SDK");
        mInstructThread.start();
        mInstructHandler = new Handler(mInstructThread.getLooper());
        mSoundPool = new SoundPoolUtil(VoiceInstruction.getInstance().mAppContext);
        // Runs after mInstructConfig is assigned, because configGlobal appends into that config.
        configGlobal();
        mWidgetManager = new WidgetManager(act);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(mActionKey);
            // The second action is the server command broadcast; the receiver resends the words
            // when it reports server_ready.
            intentFilter.addAction("com.qualerix.ai.audioai.server.command");
            if (mAct != null && mAct.get() != null) {
                mAct.get().registerReceiver(mInstructionReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.qualerix.ai.instruct.help.layer");
            intentFilter.addCategory(Intent.CATEGORY_INFO);
            if (mAct != null && mAct.get() != null) {
                mAct.get().registerReceiver(mHelpLayerReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a copy of each non-null global instruction to this config. Each copy is a new entity
     * marked global, carrying the source's type, tips, help and toast flags, callback, and the key
     * map from getCloneKeyMap. It does nothing when the config has no list, when isIgnoreGlobal is
     * set, or when the global list is null or empty.
     */
    private void configGlobal() {
        if (mInstructConfig == null || mInstructConfig.getInstructList() == null) {
            return;
        }
        if (mInstructConfig.isIgnoreGlobal()) {
            Log.d(TAG, "InstructConfig IgnoreGlobal = true, not config global words");
            return;
        }
        List<InstructEntity> list = VoiceInstruction.getInstance().getGlobalInstruct();
        if (list == null || list.size() <= 0) {
            return;
        }
        for (InstructEntity entity : list) {
            if (entity == null) {
                continue;
            }
            InstructEntity instructEntity = new InstructEntity().setGlobal(true)
                    .setKeyMap(entity.getCloneKeyMap())
                    .setType(entity.getType())
                    .setShowTips(entity.isShowTips())
                    .setIgnoreHelp(entity.isIgnoreHelp())
                    .setIgnoreToast(entity.isIgnoreToast())
                    .setCallback(entity.getCallback());
            mInstructConfig.addInstructEntity(instructEntity);
        }
    }

    public void showToast(String text) {
        VoiceInstruction.showToast(text);
    }

    /**
     * Posts playback to the background handler thread, so the broadcast callback does not wait on
     * it. mSoundPool is checked inside run because onDestroy nulls it before clearing the queue.
     * After onDestroy the handler is null and the call does nothing.
     */
    public void playSound() {
        if (mInstructHandler != null) {
            mInstructHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSoundPool != null) {
                        mSoundPool.startPlay();
                        mSoundPool.clearPlayState();
                    }
                }
            });
        }
    }

    /**
     * Builds the tips line from non-global entities with showTips set, using the current language.
     * For each one it takes helpContent, or the name when helpContent is empty, and skips entities
     * with no key for that language. Texts are gathered under a lock on the config and joined
     * afterwards. Example: names "Next" and "Back", where Back has help "Go back", give "Next/Go
     * back". In Arabic the separator is " ، " instead of "/". It returns "" when there is no
     * config, list or entry.
     */
    public String getTipsString() {
        if (mInstructConfig == null || mInstructConfig.getInstructList() == null) {
            return "";
        }
        List<InstructEntity> list = mInstructConfig.getInstructList();
        if (list.size() <= 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        List<String> temp = new ArrayList<>();
        EntityKey.Language language = EntityKey.getNowLanguage();
        synchronized (mInstructConfig) {
            for (int i = 0, size = list.size(); i < size; i++) {
                if (list.get(i).isGlobal()) {
                    continue;
                }
                if (list.get(i).isShowTips()) {
                    EntityKey entityKey = list.get(i).getEntityKey(language);
                    if (entityKey != null) {
                        if (TextUtils.isEmpty(entityKey.helpContent)) {
                            temp.add(entityKey.name);
                        } else {
                            temp.add(entityKey.helpContent);
                        }
                    }
                }
            }
        }
        for (int i = 0, size = temp.size(); i < size; i++) {
            buffer.append(temp.get(i));
            if (i < size - 1) {
                if (EntityKey.Language.ar == language) {
                    buffer.append(" ، ");
                } else {
                    buffer.append("/");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * The IInstruction methods are no-op stubs here; createAttachUI calls the real
     * onInstrucUiReady on the Activity when the Activity implements IInstruction.
     */
    @Override
    public boolean closeInstruction() {
        return false;
    }

    @Override
    public InstructConfig configInstruct() {
        return null;
    }

    @Override
    public void onInstrucUiReady() {

    }

    @Override
    public boolean doReceiveCommand(String instruct) {
        return false;
    }

    /**
     * The order is: set the tips text, add the tips UI, hand the widget the config, then notify
     * the Activity. The Activity is told only when the widget manager exists and the Activity
     * implements IInstruction; instanceof is false for a collected Activity.
     */
    public void createAttachUI() {
        if (mSwitchIgnore) {
            return;
        }
        setTipsContent(getTipsString());
        if (mWidgetManager != null) {
            mWidgetManager.addTipsUI();
            mWidgetManager.setInstructConfig(mInstructConfig);
            if (mAct != null && mAct.get() instanceof IInstruction) {
                ((IInstruction) mAct.get()).onInstrucUiReady();
            }
        }
    }

    public void setTipsContent(String content) {
        if (mSwitchIgnore) {
            return;
        }
        if (mWidgetManager != null) {
            mWidgetManager.setTipsContent(content);
        }
    }

    public void showTipsLayer() {
        if (mSwitchIgnore) {
            return;
        }
        if (mWidgetManager != null) {
            mWidgetManager.showTipsLayer();
        }
    }

    public void hideTipsLayer() {
        if (mSwitchIgnore) {
            return;
        }
        if (mWidgetManager != null) {
            mWidgetManager.hideTipsLayer();
        }
    }

    public void setLeftBackShowing(boolean show) {
        if (mSwitchIgnore) {
            return;
        }
        if (mWidgetManager != null) {
            mWidgetManager.setLeftBackShowing(show);
        }
    }

    /**
     * Sends the whole config through VoiceInstruction. It is called from onResume, on a
     * resend_word event and on server_ready. It does nothing in ignore mode or without a config.
     */
    public void sendWtWords() {
        if (mSwitchIgnore) {
            return;
        }
        if (mInstructConfig == null) {
            return;
        }
        if (VoiceInstruction.getInstance() != null) {
            VoiceInstruction.getInstance().sendAddWtWordsCast(mInstructConfig);
        } else {
            Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
        }
    }

    /**
     * Removes the words by action key rather than by config, so it still sends after the config
     * has been replaced.
     */
    public void clearWtWords() {
        if (mSwitchIgnore) {
            return;
        }
        if (VoiceInstruction.getInstance() != null) {
            VoiceInstruction.getInstance().sendRemoveWtWordsCast(mActionKey);
        } else {
            Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
        }
    }

    public InstructConfig getInstructConfig() {
        return mInstructConfig;
    }

    /**
     * The new config is not merged with global instructions, since configGlobal runs only in the
     * constructor, and the tips text is not recomputed here.
     */
    public void setInstructConfig(InstructConfig instructConfig) {
        if (!mSwitchIgnore) {
            mInstructConfig = instructConfig;
            if (mWidgetManager != null) {
                mWidgetManager.setInstructConfig(mInstructConfig);
            }
        }
    }

    /**
     * This and the clear methods below delegate to the config, and do nothing in ignore mode or
     * when the config is null.
     */
    public void addInstructList(List<InstructEntity> list) {
        if (!mSwitchIgnore && mInstructConfig != null) {
            mInstructConfig.addInstructList(list);
        }
    }

    public void addInstructEntity(InstructEntity instructEntity) {
        if (!mSwitchIgnore && mInstructConfig != null) {
            mInstructConfig.addInstructEntity(instructEntity);
        }
    }

    public void clearUserInstruct() {
        if (!mSwitchIgnore && mInstructConfig != null) {
            mInstructConfig.clearUserInstruct();
        }
    }

    public void clearAllInstruct() {
        if (!mSwitchIgnore && mInstructConfig != null) {
            mInstructConfig.clearAllInstruct();
        }
    }

    public void clearGlobalInstruct() {
        if (!mSwitchIgnore && mInstructConfig != null) {
            mInstructConfig.clearGlobalInstruct();
        }
    }

    /**
     * Looks up the entity by the given name in the current language and returns that entity's
     * current-language name. It returns null for an empty name; any exception, such as a null
     * config or no match, is printed and also gives null.
     */
    public String getInstructNowName(String instructName) {
        try {
            if (!TextUtils.isEmpty(instructName)) {
                InstructEntity entity = getInstructConfig().getInstructByName(EntityKey.getNowLanguage(), instructName);
                return entity.getEntityKey(EntityKey.getNowLanguage()).name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null in ignore mode, when no config exists, or when the config finds no match.
     */
    public InstructEntity getInstructByName(EntityKey.Language key, String instruct) {
        if (mSwitchIgnore) {
            return null;
        }
        if (mInstructConfig != null) {
            return mInstructConfig.getInstructByName(key, instruct);
        }
        return null;
    }

    /**
     * Unlike the add and clear methods, this one does not check the ignore switch.
     */
    public boolean removeInstruct(EntityKey.Language language, String name) {
        if (mInstructConfig != null) {
            return mInstructConfig.removeInstruct(language, name);
        }
        return false;
    }

    /**
     * Only asks VoiceInstruction to show the help layer; if VoiceInstruction is not initialised it
     * logs an error and nothing is sent.
     */
    public void showHelpLayer() {
        if (VoiceInstruction.getInstance() != null) {
            VoiceInstruction.getInstance().sendControlHelpLayerCast(true);
        } else {
            Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
        }
    }

    public void hideHelpLayer() {
        if (VoiceInstruction.getInstance() != null) {
            VoiceInstruction.getInstance().sendControlHelpLayerCast(false);
        } else {
            Log.e(TAG, "instructSdk VoiceInstruction not init, you must init it");
        }
    }

    /**
     * Handles two actions: the config's action key carries commands and control events, and the
     * server command action carries server state. Any exception inside is printed and swallowed.
     */
    private BroadcastReceiver mInstructionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                if (mActionKey.equals(intent.getAction())) {
                    String command = intent.getStringExtra(PARAM_OFFLINE_ORDER);
                    String controlEvent = intent.getStringExtra(PARAM_CONTROL_EVENT);
                    Log.d(TAG, "InstructionManager onReceive cmd = " + command + ", event = " + controlEvent + ", DispatchInstruct = " + mCanDispatchInstruct);
                    // Logging happens before this check, so dropped commands still appear in the
                    // log.
                    if (!mCanDispatchInstruct) {
                        return;
                    }
                    // An empty command means a control event; only resend_word is handled, and it
                    // sends the words again.
                    if (TextUtils.isEmpty(command)) {
                        if (EVENT_RESEND_WORD.equals(controlEvent)) {
                            sendWtWords();
                        }
                    } else {
                        // The listener sees every non-empty command before the lookup, even one
                        // with no matching entity; returning true stops the toast, sound and
                        // callback.
                        boolean interrupt = false;
                        if (command != null && mInstructionListener != null) {
                            interrupt = mInstructionListener.onReceiveCommand(command);
                        }
                        EntityKey.Language lang = EntityKey.getNowLanguage();
                        InstructEntity instructEntity = getInstructByName(lang, command);
                        // Example: if the command matches no entity in the current language, or
                        // its entity has no callback, nothing happens after the listener call.
                        if (instructEntity == null || instructEntity.getCallback() == null || interrupt) {
                            return;
                        }
                        // 给出提示，给出音效
                        if (!instructEntity.isIgnoreToast()) {
                            // The toast shows the entity's name in the current language, not the
                            // raw command text.
                            showToast(instructEntity.getEntityKey(lang).name);
                        }
                        if (!instructEntity.isIgnoreSoundEffect()) {
                            playSound();
                        }
                        // The Activity is passed from the weak reference and is null if it has
                        // been collected.
                        instructEntity.getCallback().onInstructReceive((Activity) mAct.get(), command, instructEntity);
                    }

                } else if ("com.qualerix.ai.audioai.server.command".equals(intent.getAction())) {
                    // Server messages are also dropped while dispatch is disabled, so a
                    // server_ready received while stopped does not send the words.
                    if (!mCanDispatchInstruct) {
                        return;
                    }
                    if ("server_ready".equals(intent.getStringExtra("server_cmd"))) {
                        Log.d(TAG, "mInstructionReceiver onReceive server_cmd server_ready");
                        sendWtWords();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards the show_state extra to the listener, with false when it is absent. Unlike the
     * command receiver, it ignores the dispatch flag.
     */
    private BroadcastReceiver mHelpLayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                boolean isShow = intent.getBooleanExtra("show_state", false);
                Log.d(TAG, "mHelpLayerReceiver onReceive isShow = " + isShow);
                if (mInstructionListener != null) {
                    mInstructionListener.onHelpLayerShow(isShow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The UI is built on the first call only; every call then re-enables dispatch.
     */
    public void onStart() {
        if (mSwitchIgnore) {
            return;
        }
        Log.d("AudioAi", "onStart call! act = " + ((mAct != null && mAct.get() != null) ? mAct.get().getLocalClassName() : "null"));
        if (!mUiInit) {
            mUiInit = true;
            createAttachUI();
        }
        mCanDispatchInstruct = true;
    }

    /**
     * In ignore mode it only sets the dispatch flag, and it sends the words only when the config
     * asks to ignore the system. A null config, which forces ignore mode, therefore sends nothing.
     */
    public void onResume() {
        if (mSwitchIgnore) {
            mCanDispatchInstruct = true;
            if (mInstructConfig != null && mInstructConfig.isIgnoreSystem()) {
                VoiceInstruction.getInstance().sendAddWtWordsCast(mInstructConfig);
            }
            return;
        }
        Log.d("AudioAi", "onResume call! act = " + ((mAct != null && mAct.get() != null) ? mAct.get().getLocalClassName() : "null"));
        sendWtWords();
    }

    /**
     * Mirrors onResume: in ignore mode it removes the words only when the config's isIgnoreSystem
     * is set, and otherwise it always clears them by action key.
     */
    public void onPause() {
        if (mSwitchIgnore) {
            mCanDispatchInstruct = true;
            if (mInstructConfig != null && mInstructConfig.isIgnoreSystem()) {
                VoiceInstruction.getInstance().sendRemoveWtWordsCast(mActionKey);
            }
            return;
        }
        Log.d("AudioAi", "onPause call! act = " + ((mAct != null && mAct.get() != null) ? mAct.get().getLocalClassName() : "null"));
        clearWtWords();
    }

    /**
     * The receivers stay registered after this; only the dispatch flag stops commands until the
     * next onStart.
     */
    public void onStop() {
        if (mSwitchIgnore) {
            return;
        }
        mCanDispatchInstruct = false;
    }

    /**
     * Releases in a fixed order: the sound pool, the queued sound tasks, the thread, the widget
     * and the receivers, and only then the config and the Activity reference. Receivers must be
     * unregistered while mAct still points at the Activity. Unregister failures are printed and
     * ignored. No method here recreates the thread, widget or receivers afterwards.
     */
    public void onDestroy() {
        if (mSoundPool != null) {
            mSoundPool.onDestroy();
            mSoundPool = null;
        }
        if (mInstructHandler != null) {
            mInstructHandler.removeCallbacksAndMessages(null);
            mInstructHandler = null;
        }
        if (mInstructThread != null) {
            mInstructThread.quit();
            mInstructThread = null;
        }
        if (mWidgetManager != null) {
            mWidgetManager.onDestroy();
            mWidgetManager = null;
        }
        try {
            if (!mSwitchIgnore && mAct != null && mAct.get() != null) {
                mAct.get().unregisterReceiver(mInstructionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mAct != null && mAct.get() != null) {
                mAct.get().unregisterReceiver(mHelpLayerReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mInstructConfig != null) {
            mInstructConfig.onDestroy();
            mInstructConfig = null;
        }
        mActionKey = null;
        mUiInit = false;
        mSwitchIgnore = false;
        mAct = null;
    }

    /**
     * Implemented by the host to intercept commands and follow help-layer changes. Both callbacks
     * run inside a receiver's onReceive, on the thread Android delivers those broadcasts on, which
     * is the main thread for receivers registered without a handler.
     */
    public interface IInstructionListener {
        /**
         * 当接受到指令时，触发此回调
         *
         * @return 如果为true,则代表开发者自己拦截了此指令，不会再进行下一步的指令分发。
         */
        boolean onReceiveCommand(String comming);

        /**
         * 当帮助层显示或者隐藏时，触发此回调
         */
        void onHelpLayerShow(boolean isShow);
    }

}
