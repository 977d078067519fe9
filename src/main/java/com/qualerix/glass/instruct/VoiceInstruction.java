/*
 * Keeps one shared instance holding the application context, a language provider and a list of
 * global instruction entries, and turns requests into broadcasts to the voice service and its
 * layer. init must run first: it stores the context that the instance senders use, creates the
 * provider that getServerLanguageDefault reads, and by default broadcasts the app's package for
 * the whitelist. The instance senders put a command name under ITENT_COMMAND on COMMAND_ACTION,
 * and the wake-word sender serialises an InstructConfig to JSON for it. Static helpers take their
 * own context to restart or recover the service, query its state or show a toast.
 */
package com.qualerix.glass.instruct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.qualerix.glass.instruct.entity.InstructConfig;
import com.qualerix.glass.instruct.entity.InstructEntity;
import com.qualerix.glass.instruct.util.LanguageProviderUtil;
import com.qualerix.glass.ui.toast.GlassToastUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends voice instruction commands to the system voice service through broadcasts.
 */
public class VoiceInstruction {
    /**
     * Log lines use the tag "AudioAi" and put this value at the start of the message.
     */
    private static final String TAG = "VoiceInstruction";

    /**
     * All three instance senders broadcast on this action and tell their commands apart by the
     * ITENT_COMMAND extra.
     */
    public static final String COMMAND_ACTION = "com.qualerix.ai.audioai.offline.command";
    public static final String INTENT_CALL_ACTION = "com.qualerix.ai.audioai.call.state";
    public static final String INTENT_STATE_ACTION = "com.qualerix.ai.audioai.server.state";
    public static final String SERVER_READY_ACTION = "com.qualerix.ai.audioai.server.command";

    /**
     * Extra key for the command name; sendAppPackage reuses it with a different action.
     */
    public static final String ITENT_COMMAND = "ITENT_COMMAND";
    public static final String COMMAND_SET_WT_WORDS = "set_wt_words";
    public static final String COMMAND_CLEAR_VT_WORDS = "clear_vt_words";
    public static final String COMMAND_CONTROL_HELP_LAYER = "control_help_layer";
    public static final String PARAM_WORDS_CONTENT = "WordsContent";
    public static final String PARAM_SKILL_PACKAGE = "SkillPackage";
    public static final String PARAM_REMOVE_ID = "RemoveId";
    public static final String PARAM_COMMAND_SHOW = "CommandShow";

    public static final String PARAM_STATE = "state";
    public static final String PARAM_BACK_ACTION = "back_action";

    public static final String SERVER_COMMAND = "server_cmd";
    public static final String PARAM_COMMAND_SERVER_READY = "server_ready";

    public static final String STATE_NONE = "state_none";
    public static final String STATE_START = "state_start";
    public static final String STATE_PAUSE = "state_pause";
    public static final String STATE_RESTART = "state_restart";
    public static final String STATE_RUNNING = "state_running";
    public static final String STATE_SERVER_READY = "state_server_ready";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile VoiceInstruction mInstance = null;

    /**
     * Null until init; sendAddWtWordsCast and sendRemoveWtWordsCast call it without a null check,
     * so they expect init to have run.
     */
    public Context mAppContext;
    /**
     * Guarded by this inside the add, remove and clear methods; getGlobalInstruct hands out the
     * same list without the lock.
     */
    private List<InstructEntity> mGlobalInstruct = new ArrayList<>();
    public LanguageProviderUtil providerUtil;
    //服务语言类型,未初始化时返回null
    public String getServerLanguageDefault(){
        // Goes through getInstance, which returns this same object once it exists; null means init
        // has not yet received a context.
        if(getInstance().providerUtil != null)
            return getInstance().providerUtil.getServerLanguageDefault();
        return null;
    }

    private VoiceInstruction(){

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static VoiceInstruction getInstance(){
        if(mInstance == null){
            synchronized (VoiceInstruction.class){
                if(mInstance == null){
                    mInstance = new VoiceInstruction();
                }
            }
        }
        return mInstance;
    }

    public static void init(Context appContext){
        init(appContext,true);
    }

    /**
     * mAppContext is overwritten even with null, but providerUtil is only replaced for a non-null
     * context, so a later init(null) keeps the earlier provider.
     */
    public static void init(Context appContext,boolean sendPackage){
        getInstance().mAppContext = appContext;
        if(appContext != null) {
            getInstance().providerUtil = new LanguageProviderUtil(appContext);
            if(sendPackage){
                //添加到白名单
                sendAppPackage(appContext);
            }
        }
    }

    public List<InstructEntity> getGlobalInstruct() {
        return mGlobalInstruct;
    }

    /**
     * completPinYin runs before check so the check sees the filled entry; null entries, failing
     * entries and ones the list already contains by equals are dropped without notice. Returns
     * this so calls can be chained.
     */
    public VoiceInstruction addGlobalInstruct(InstructEntity instructEntity) {
        synchronized (this) {
            if (instructEntity != null) {
                instructEntity.completPinYin();
                if(instructEntity.check()){
                    if (mGlobalInstruct != null && !mGlobalInstruct.contains(instructEntity)) {
                        mGlobalInstruct.add(instructEntity);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Removes by equals; a null entry or one not in the list leaves the list unchanged.
     */
    public VoiceInstruction removeGlobalInstruct(InstructEntity instructEntity) {
        synchronized (this) {
            if (instructEntity != null) {
                if (mGlobalInstruct != null) {
                    mGlobalInstruct.remove(instructEntity);
                }
            }
        }
        return this;
    }

    public VoiceInstruction clearGlobalInstruct(){
        synchronized (this) {
            if (mGlobalInstruct != null) {
                mGlobalInstruct.clear();
            }
        }
        return this;
    }
    /*  Skill Push Message    */

    /**
     * 将指令配置转为json后广播给语音服务
     * @param config 指令配置
     */
    public void sendAddWtWordsCast(InstructConfig config){
        // A null config sends nothing. jsonString first rebuilds the config's per-language word
        // list, so the content reflects the language in force at send time.
        if(config != null) {
            Intent intent = new Intent();
            intent.setAction(COMMAND_ACTION);
            intent.putExtra(ITENT_COMMAND, COMMAND_SET_WT_WORDS);
            intent.putExtra(PARAM_SKILL_PACKAGE, mAppContext.getPackageName());
            String content = config.jsonString();
            intent.putExtra(PARAM_WORDS_CONTENT, content);
            Log.d("AudioAi",TAG + "-> sendAddWtWordsCast content = " + content);
            mAppContext.sendBroadcast(intent);
        }
    }

    /**
     * 通知语音服务删除指定id的唤醒词
     * @param id 要删除的id
     */
    public void sendRemoveWtWordsCast(String id){
        // A null id sends nothing; the id travels under RemoveId alongside this app's package
        // name.
        if(id != null) {
            Intent intent = new Intent();
            intent.setAction(COMMAND_ACTION);
            intent.putExtra(ITENT_COMMAND, COMMAND_CLEAR_VT_WORDS);
            intent.putExtra(PARAM_SKILL_PACKAGE, mAppContext.getPackageName());
            intent.putExtra(PARAM_REMOVE_ID, id);
            Log.d("AudioAi",TAG + "-> sendRemoveWtWordsCast id = " + id);
            mAppContext.sendBroadcast(intent);
        }
    }

    /**
     * 通知语音服务显示或者隐藏帮助层
     * @param show true显示,false隐藏
     */
    public void sendControlHelpLayerCast(boolean show){
        // Unlike the two senders above, this one checks the context itself, and it sends no
        // package name.
        if(mAppContext != null) {
            Intent intent = new Intent();
            intent.setAction(COMMAND_ACTION);
            intent.putExtra(ITENT_COMMAND, COMMAND_CONTROL_HELP_LAYER);
            intent.putExtra(PARAM_COMMAND_SHOW, show);
            Log.d("AudioAi",TAG + "-> sendControlHelpLayerCast show = " + show);
            mAppContext.sendBroadcast(intent);
        }
    }

    /**
     * Ids of zero or below, or a missing context, give null; a lookup that throws, such as one for
     * an unknown id, is printed and also gives null.
     */
    public String getStringByResId(int resId){
        if(mAppContext != null && resId > 0){
            try {
                return mAppContext.getString(resId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Extras of a restart request sent to the audio layer on LAYER_PACKAGE_ACTION.
     */
    private static final String LAYER_PACKAGE_ACTION = "com.qualerix.glass.audio.layer.command";
    private static final String LAYER_ITENT_COMMAND = "LAYER_ITENT_COMMAND";
    private static final String LAYER_RESTART_AUDIO_SERVER = "RESTART_AUDIO_SERVER";
    private static final String LAYER_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String LAYER_MUST_RESTART = "MUST_RESTART";
    private static final String LAYER_USE_ALL_CONFIG = "USE_ALL_CONFIG";

    /**
     * The layer answers a restart on this action, with a boolean under REAL_RESTART.
     */
    static final String RESTART_CAST_ACTION = "com.qualerix.glass.audio.restart.cast";
    static final String RESTART_CAST_REAL_RESTART = "REAL_RESTART";

    static final String WHITE_CAST_ACTION = "com.qualerix.ai.accessibility.instruct.command";
    static final String WHITE_PACKAGE = "white_package";

    /**
     * 请求重启语音服务
     * @param  mustRestart 是否强制重启
     * @param  useAllConfig 是否使用全部配置
     * @param  notifyRealRestart true,只有回执中realRestart为true时才调用InstructionManager onResume
     *                           false,收到回执就调用InstructionManager onResume
     */
    public static void restartVoiceServer(Context mAppContext,String packageName,boolean mustRestart,boolean useAllConfig,final boolean notifyRealRestart,final InstructionManager instructionManager){
        // A null context sends nothing and registers nothing.
        if(mAppContext != null) {
            Intent intent = new Intent();
            intent.setAction(LAYER_PACKAGE_ACTION);
            intent.putExtra(LAYER_ITENT_COMMAND, LAYER_RESTART_AUDIO_SERVER);
            intent.putExtra(LAYER_PACKAGE_NAME, packageName);
            intent.putExtra(LAYER_MUST_RESTART, mustRestart);
            intent.putExtra(LAYER_USE_ALL_CONFIG, useAllConfig);
            // With CATEGORY_INFO added, only receivers whose filter lists that category match the
            // broadcast.
            intent.addCategory(Intent.CATEGORY_INFO);
            //存在指令词条时，注册重启回执
            if(instructionManager != null && instructionManager.getInstructConfig() != null
                    && instructionManager.getInstructConfig().getInstructList() != null && instructionManager.getInstructConfig().getInstructList().size() > 0) {
                // A receiver is only set up when the manager has at least one instruction;
                // otherwise no reply is awaited and onResume is not called from here.
                final BroadcastReceiver mReStartCastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(intent != null) {
                            try {
                                // Unregistering first makes the receiver handle a single reply; a
                                // later reply on the same action is not delivered to it.
                                context.unregisterReceiver(this);
                                if(instructionManager != null){
                                    boolean realRestart = intent.getBooleanExtra(RESTART_CAST_REAL_RESTART,false);
                                    Log.d("AudioAi",TAG + "-> restartVoiceServer onReceive notifyRealRestart = " + notifyRealRestart + ", realRestart = " + realRestart);
                                    // Example: with notifyRealRestart false, any reply resumes.
                                    // With true, only a reply carrying REAL_RESTART true resumes,
                                    // and a reply without the extra reads as false and does not
                                    // resume.
                                    if(!notifyRealRestart){
                                        instructionManager.onResume();
                                    }else if(realRestart){
                                        instructionManager.onResume();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction(RESTART_CAST_ACTION);
                // Registered before the request goes out, so a reply that comes back quickly still
                // finds the receiver.
                mAppContext.registerReceiver(mReStartCastReceiver,filter);
            }
            mAppContext.sendBroadcast(intent);
        }
    }

    /**
     * 以空包名请求重启语音服务
     */
    public static void recoveryVoiceServer(Context mAppContext){
        // Sends the restart command with an empty package name and neither restart flag, and waits
        // for no reply.
        if(mAppContext != null) {
            Intent intent = new Intent();
            intent.setAction(LAYER_PACKAGE_ACTION);
            intent.putExtra(LAYER_ITENT_COMMAND, LAYER_RESTART_AUDIO_SERVER);
            intent.putExtra(LAYER_PACKAGE_NAME, "");
            intent.addCategory(Intent.CATEGORY_INFO);
            mAppContext.sendBroadcast(intent);
        }
    }
    /**
     * 发送app白名单到系统服务
     */
    public static void sendAppPackage(Context mAppContext){
        if(mAppContext != null) {
            Intent intent = new Intent();
            intent.setAction(WHITE_CAST_ACTION);
            // Uses the same ITENT_COMMAND key as the instance senders, but on the whitelist
            // action.
            intent.putExtra(ITENT_COMMAND, "set_white_package");
            intent.putExtra(WHITE_PACKAGE, mAppContext.getPackageName());
            intent.addCategory(Intent.CATEGORY_INFO);
            mAppContext.sendBroadcast(intent);
        }
    }

    /**
     * Holds the same string as INTENT_CALL_ACTION, and CALL_BACK_ACTION matches PARAM_BACK_ACTION.
     */
    static final String CALL_CAST_ACTION = "com.qualerix.ai.audioai.call.state";
    static final String CALL_BACK_ACTION = "back_action";
    /**
     * 请求语音服务把状态回发到指定action
     * @param action 回发使用的action
     */
    public static void callVoiceServerState(Context mAppContext, String action){
        // A null or empty action sends nothing.
        if(mAppContext != null && !TextUtils.isEmpty(action)) {
            Intent intent = new Intent();
            intent.setAction(CALL_CAST_ACTION);
            intent.putExtra(CALL_BACK_ACTION, action);
            intent.addCategory(Intent.CATEGORY_INFO);
            mAppContext.sendBroadcast(intent);
        }
    }

    public static void showToast(String msg){
        if(!TextUtils.isEmpty(msg) && VoiceInstruction.getInstance().mAppContext != null) {
            try {
                // Looks up showInstructToast(Context, String) by reflection; invoking it with a
                // null target calls it as a static method. If the method is not there, or the call
                // throws, the catch falls through to the plain showToast below.
                Method method = GlassToastUtil.class.getMethod("showInstructToast",Context.class,String.class);
                if(method != null) {
                    method.invoke(null, VoiceInstruction.getInstance().mAppContext,msg);
                    return;
                }
            } catch (Exception e) {
                //不支持时使用普通toast
            }

            GlassToastUtil.showToast(VoiceInstruction.getInstance().mAppContext,msg);
        }
    }
}
