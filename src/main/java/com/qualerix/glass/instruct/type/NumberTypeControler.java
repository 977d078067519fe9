package com.qualerix.glass.instruct.type;

import android.app.Activity;
import android.util.Log;

import com.qualerix.glass.instruct.InstructionManager;
import com.qualerix.glass.instruct.entity.EntityKey;
import com.qualerix.glass.instruct.entity.IInstructReceiver;
import com.qualerix.glass.instruct.entity.InstructConfig;
import com.qualerix.glass.instruct.entity.InstructEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数字类型的控制
 * <p>each number in the range creates one InstructEntity</p>
 * <p>生成数字指令需要消耗一定的资源，可以放在独立的线程中运行，然后调用
 * {@link #setNumberAndRunning(InstructionManager, int, int, NumberTypeCallBack, NumberKey[])}</p>
 * <p>or  {@link #setNumberAndRunning(InstructionManager, boolean, boolean, boolean, int, int, NumberTypeCallBack, NumberKey[])}</p>
 */
public class NumberTypeControler {

    /**
     * Builds one voice instruction per number in a range, in one or more languages.
     */
    public static final String TAG = NumberTypeControler.class.getSimpleName();
    /**
     * Each number in the range becomes one InstructEntity, so a full range creates 5000 entities.
     * This limit stays inside the five digits NumberToZh can spell.
     */
    public static final int EndNumberLimit = 5000;
    public static final int StartNumberLimit = 1;

    public interface NumberTypeCallBack {
        /**
         * 数字指令接收回调
         * @param activity 当前 Activity
         * @param instruct 识别到的指令
         * @param number 数字
         * @param entity 数字指令集合体
         */
        void onInstructReceive(Activity activity, String instruct, int number, InstructEntity entity);
    }

    /**
     * 包含多国语言的数字指令回调接口
     */
    public static class NumberCb implements IInstructReceiver {

        private NumberTypeCallBack callBack;

        public NumberCb(NumberTypeCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onInstructReceive(Activity activity, String instruct, InstructEntity entity) {
            try {
                if(callBack != null) {
                    if(entity != null) {
                        // Reads back the number that doTypeControl stored with setOther. If there
                        // is no key for the current language or no Integer, the callback gets 0. A
                        // null entity skips the callback entirely.
                        EntityKey entityKey = entity.getEntityKey(EntityKey.getNowLanguage());
                        int number = 0;
                        if(entityKey != null && entityKey.other instanceof Integer) {
                            number = (int) entityKey.other;
                        }
                        callBack.onInstructReceive(activity, instruct, number, entity);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据关键词组合 生成数字范围内的指令集
     * @param startNumber 开始数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param endNumber 结束数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param back 数字指令回调
     * @param keys 以某个地域的语言组合
     */
    public static List<InstructEntity> doTypeControl(int startNumber, int endNumber, NumberTypeCallBack back, NumberKey... keys) {
        // Out-of-range ends are clamped, not rejected. A reversed range or no keys returns null
        // instead of an empty list.
        if(startNumber < StartNumberLimit) {
            startNumber = StartNumberLimit;
        }

        if(endNumber > EndNumberLimit) {
            endNumber = EndNumberLimit;
        }

        if(startNumber > endNumber) {
            Log.d("AudioAi", TAG + "-> doTypeControl startNumber:" + startNumber + " > endNumber:" + endNumber);
            return null;
        }

        if(keys == null || keys.length == 0) {
            Log.d("AudioAi", TAG + "-> doTypeControl keyList is empty");
            return null;
        }

        NumberCb cb = new NumberCb(back);
        List<InstructEntity> entityList = new ArrayList<>();

        // only the first two keys created get the help content
        int helpContentCount = 0;
        for(int i=startNumber; i<=endNumber; i++) {
            Map<EntityKey.Language, EntityKey> combineKeys = new HashMap<>();
            for(NumberKey nk : keys) {
                // Chinese phrases join with no space. trim drops the extra separator when prefix
                // or subfix is null. For example, prefix 第, subfix 页 and 3 give 第三页.
                String semicolon = " ";// 分隔符：空格 or ""
                if(nk.language == EntityKey.Language.zh) {
                    semicolon = "";
                }
                EntityKey key = new EntityKey(nk.language, ((nk.prefix == null ? "" : nk.prefix)
                        + semicolon
                        + numberToLang(nk.language, i)
                        + semicolon + (nk.subfix == null ? "" : nk.subfix)).trim()).setOther(i);
                if(helpContentCount < 2) {
                    key.setHelpContent(nk.helpContent);
                    helpContentCount++;
                }
                // Keys are stored by language, so a second NumberKey with the same language
                // replaces the first. It still uses up a help-content slot.
                combineKeys.put(nk.language, key);
            }

            entityList.add(new InstructEntity().setKeyMap(combineKeys).setType("number").setCallback(cb));
        }

        return entityList;
    }

    /**
     * 根据关键词组合 生成数字范围内的指令集
     * @param ignoreToast 是否忽略 toast
     * @param ignoreSoundEffect 是否忽略音效
     * @param ignoreHelp 是否忽略帮助
     * @param startNumber 开始数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param endNumber 结束数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param back 数字指令回调
     * @param keys 以某个地域的语言组合
     */
    public static List<InstructEntity> doTypeControl(boolean ignoreToast, boolean ignoreSoundEffect, boolean ignoreHelp, int startNumber, int endNumber, NumberTypeCallBack back, NumberKey... keys) {
        List<InstructEntity> entity = doTypeControl(startNumber, endNumber, back, keys);
        if(entity != null) {
            for(InstructEntity e : entity) {
                e.setIgnoreToast(ignoreToast);
                e.setIgnoreSoundEffect(ignoreSoundEffect);
                e.setIgnoreHelp(ignoreHelp);
            }

        }
        return entity;
    }

    /**
     * 根据关键词组合 生成指令集，并重新设置 InstructConfig 集合,执行{@link InstructionManager#sendWtWords()} called
     * @param manager
     * @param startNumber 开始数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param endNumber 结束数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param back 数字指令回调
     * @param keys 以某个地域的语言组合
     * @see #setNumberAndRunning(InstructionManager, boolean, boolean, boolean, int, int, NumberTypeCallBack, NumberKey[])
     */
    public static void setNumberAndRunning(InstructionManager manager, int startNumber, int endNumber, NumberTypeCallBack back, NumberKey... keys) {
        if(manager == null) {
            Log.d("AudioAi", TAG + "-> setNumberAndRunning InstructionManager is null");
            return;
        }

        InstructConfig instructConfig = manager.getInstructConfig();
        if(instructConfig != null) {
            // Earlier number instructions are cleared first, so repeated calls replace the range
            // instead of adding to it.
            instructConfig.clearNumberInstruct();
            instructConfig.addInstructList(doTypeControl(startNumber, endNumber, back, keys));
        } else {
            Log.d("AudioAi", TAG + "-> setNumberAndRunning InstructConfig is null");
        }
        // Sent even when InstructConfig is null.
        manager.sendWtWords();
    }

    /**
     * 根据关键词组合 生成指令集，并重新设置 InstructConfig 集合,执行{@link InstructionManager#sendWtWords()} called
     * @param manager
     * @param ignoreToast 是否忽略 toast
     * @param ignoreSoundEffect 是否忽略音效
     * @param ignoreHelp 是否忽略帮助
     * @param startNumber 开始数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param endNumber 结束数字<br/>
     * <p>数字在[{@value StartNumberLimit}, {@value EndNumberLimit}]内，不在此范围内的默认为最小值和最大值</p>
     * @param back 数字指令回调
     * @param keys 以某个地域的语言组合
     * @see #setNumberAndRunning(InstructionManager, int, int, NumberTypeCallBack, NumberKey[])
     */
    public static void setNumberAndRunning(InstructionManager manager, boolean ignoreToast, boolean ignoreSoundEffect, boolean ignoreHelp, int startNumber, int endNumber, NumberTypeCallBack back, NumberKey... keys) {
        if(manager == null) {
            Log.d("AudioAi", TAG + "-> setNumberAndRunning InstructionManager is null");
            return;
        }

        InstructConfig instructConfig = manager.getInstructConfig();
        if(instructConfig != null) {
            instructConfig.clearNumberInstruct();
            instructConfig.addInstructList(doTypeControl(ignoreToast, ignoreSoundEffect, ignoreHelp, startNumber, endNumber, back, keys));
        } else {
            Log.d("AudioAi", TAG + "-> setNumberAndRunning InstructConfig is null");
        }
        manager.sendWtWords();
    }

    /**
     * Removes all number instructions and sends the words again.
     */
    public static void clearNumberAndRunning(InstructionManager manager) {
        if(manager == null) {
            Log.d("AudioAi", TAG + "-> clearNumberAndRunning InstructionManager is null");
            return;
        }

        InstructConfig instructConfig = manager.getInstructConfig();
        if(instructConfig != null) {
            instructConfig.clearNumberInstruct();
        } else {
            Log.d("AudioAi", TAG + "-> clearNumberAndRunning InstructConfig is null");
        }
        manager.sendWtWords();
    }

    /**
     * number 转 languages
     */
    public static String numberToLang(EntityKey.Language language, int number) {
        // Null language or a negative number gives an empty phrase. Languages without a speller
        // use plain digits.
        if(language == null || number < 0) {
            return "";
        }

        switch (language) {
            case en:
                return NumberToEn.numberToEn(number);
            case zh:
                return NumberToZh.numberToZh(number, true);
        }

        return String.valueOf(number);
    }

}
