/*
 * Holds one language's wording of an instruction entry: its name, pinyin for Chinese, margins,
 * help text and an extra object, with setters that return the key for chaining. getNowLanguage
 * picks the language that InstructConfig uses to decide which key of each entry counts.
 */
package com.qualerix.glass.instruct.entity;

import android.text.TextUtils;

import com.qualerix.glass.instruct.VoiceInstruction;

import java.util.Locale;

/**
 * 指令词条在某一语言下的配置
 */
public class EntityKey {
    public String name;
    public Language language;
    public String pinYin;
    public float margins = 0F;
    public String helpContent;
    /**
     * Carried through copy and toString only, within this class.
     */
    public Object other;
    /**
     * Only copy uses this, so a copy takes the source's language as it is.
     */
    private EntityKey(){

    }
    public EntityKey(Language language, String name){
        this.language = language;
        // A null language falls back to English.
        if(this.language == null)
            this.language = Language.en;
        this.name = name;
    }
    //中文构造函数
    public EntityKey(String name,String pinYin){
        this.language = Language.zh;
        this.name = name;
        this.pinYin = pinYin;
    }

    /**
     * A shallow copy: other is shared with the source, not cloned.
     */
    public EntityKey copy(){
        EntityKey entityKey = new EntityKey();
        entityKey.name = name;
        entityKey.language = language;
        entityKey.pinYin = pinYin;
        entityKey.margins = margins;
        entityKey.helpContent = helpContent;
        entityKey.other = other;
        return entityKey;
    }

    public EntityKey setOther(Object other) {
        this.other = other;
        return this;
    }

    public EntityKey setName(String name) {
        this.name = name;
        return this;
    }

    public EntityKey setPinYin(String pinYin) {
        this.pinYin = pinYin;
        return this;
    }

    public EntityKey setHelpContent(String helpContent) {
        this.helpContent = helpContent;
        return this;
    }

    public EntityKey setMargins(float margins) {
        this.margins = margins;
        return this;
    }

    //获取当前语言,优先使用语音服务的默认语言,否则使用系统语言,无匹配时为英语
    public static Language getNowLanguage(){
        Language language = Language.en;
        String serverDefault = VoiceInstruction.getInstance().getServerLanguageDefault();
        if(TextUtils.isEmpty(serverDefault))
            serverDefault = Locale.getDefault().getLanguage();
        for(int i = 0;i < Language.values().length;i ++){
            String default1 = Language.values()[i].name();
            if(default1.equals(serverDefault)) {
                return Language.values()[i];
            }
        }
        return language;
    }
    /**
     * Constant names are the language codes that getNowLanguage compares against, so renaming a
     * constant breaks its match.
     */
    public enum Language{
        zh,       //Chinese
        en,       //English
        de,       //German
        es,       //Spanish
        ar,       //Arabic
        fr,       //French
        ru,       //Russian
        pt,       //Portuguese
        it,       //Italian
        ja,       //Japanese
        ko,       //Korean
        ms,       //Malay
        nl,       //Dutch
        in,       //Indonesian
        th,       //Thai
        pl        //Polish
    }

    @Override
    public String toString() {
        return "EntityKey [ name:" + name + "，language：" + language + "，pinYin：" + pinYin + "，helpContent：" + helpContent + "，other：" + other + "]";
    }
}
