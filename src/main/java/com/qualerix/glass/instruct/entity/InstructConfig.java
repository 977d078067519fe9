/*
 * Collects the instruction entries for one action key and turns them into the JSON the voice
 * service receives. The add methods fill in pinyin, validate each entry and skip any entry whose
 * name in the current language is already listed; the clear methods remove entries by global flag
 * or type. jsonString calls configLanguage, which copies each entry's current-language key onto
 * the entry and gathers those entries in atWords, and Gson then writes only the fields not marked
 * transient. onDestroy nulls both lists, after which adding or serialising would work on lists
 * that are gone, so it comes last.
 */
package com.qualerix.glass.instruct.entity;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstructConfig {
    public static final String TAG = "InstructConfig";

    public static final String ACTION_SUFFIX = ".Instruction";
    /**
     * transient keeps this list out of the JSON; the service receives atWords instead.
     */
    private transient List<InstructEntity> instructList = new ArrayList<>();
    private String actionKey;
    /**
     * Serialised as it is; within this class only setLanguage fills it.
     */
    private String language;
    /**
     * 按当前语言整理后序列化给语音服务的指令词条
     */
    private List<InstructEntity> atWords = new ArrayList<>();

    public InstructConfig(){

    }

    /**
     * Each entry's own onDestroy runs before the list is dropped.
     */
    public void onDestroy() {
        if(instructList != null) {
            Iterator<InstructEntity> iterator = instructList.iterator();
            while (iterator.hasNext()){
                InstructEntity instructEntity = iterator.next();
                instructEntity.onDestroy();
            }
            instructList.clear();
            instructList = null;
        }


        if(atWords != null){
            atWords.clear();
            atWords = null;
        }

    }

    /**
     * The duplicate test compares names in the current language only. Example: when the current
     * language is English, two entries both named Next collide even if their Chinese names differ,
     * while entries that share only a Chinese name are both kept.
     */
    public InstructConfig addInstructEntity(InstructEntity instructEntity){
        synchronized (this) {
            if(instructEntity != null) {
                instructEntity.completPinYin();
                if(instructEntity.check()){
                    if (!checkContainsWithLanguage(instructList, instructEntity, EntityKey.getNowLanguage())) {
                        instructList.add(instructEntity);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Each accepted entry joins instructList before the next one is checked, so a name repeated
     * inside the incoming list is kept once; null elements are skipped.
     */
    public InstructConfig addInstructList(List<InstructEntity> instructEntityList){
        synchronized (this) {
            if(instructEntityList != null && instructEntityList.size() > 0) {
                Iterator<InstructEntity> iterator = instructEntityList.iterator();
                while (iterator.hasNext()) {
                    InstructEntity instructEntity = iterator.next();
                    if (instructEntity != null) {
                        instructEntity.completPinYin();
                        if(instructEntity.check()){
                            if (!checkContainsWithLanguage(instructList, instructEntity, EntityKey.getNowLanguage()))
                                instructList.add(instructEntity);
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Listed entries without a key for that language are skipped. If reading the new entry's name
     * throws, for example a null value or no key for that language, the exception is swallowed and
     * false is returned, so the caller adds the entry.
     */
    public boolean checkContainsWithLanguage(List<InstructEntity> tempList, InstructEntity instructEntity, EntityKey.Language language){
        if(tempList != null && instructEntity != null && language != null) {
            try {
                String value = instructEntity.getEntityKey(language).name;
                Iterator<InstructEntity> iterator = tempList.iterator();
                while (iterator.hasNext()) {
                    EntityKey comKey = iterator.next().getEntityKey(language);
                    if (comKey != null && value.equals(comKey.name)) {
                        Log.d(TAG, "checkContainsWithLanguage has exist name : " + value);
                        return true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    //清除用户指令
    public void clearUserInstruct() {
        try {
            if (instructList != null && instructList.size() > 0) {
                List<InstructEntity> filpList = new ArrayList<InstructEntity>();
                Iterator<InstructEntity> iterator = instructList.iterator();
                while (iterator.hasNext()){
                    InstructEntity instructEntity = iterator.next();
                    if(instructEntity != null) {
                        if (!instructEntity.isGlobal()) {
                            filpList.add(instructEntity);
                        }
                    }else {
                        //null条目同样清除
                        filpList.add(instructEntity);
                    }
                }
                if (filpList.size() > 0) {
                    Iterator<InstructEntity> iterator1 = filpList.iterator();
                    while (iterator1.hasNext()) {
                        instructList.remove((InstructEntity) iterator1.next());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //清除全局指令
    public void clearGlobalInstruct() {
        try {
            if (instructList != null && instructList.size() > 0) {
                List<InstructEntity> filpList = new ArrayList<InstructEntity>();
                Iterator<InstructEntity> iterator = instructList.iterator();
                while (iterator.hasNext()){
                    InstructEntity instructEntity = iterator.next();
                    if(instructEntity != null){
                        if (instructEntity.isGlobal()) {
                            filpList.add(instructEntity);
                        }
                    }else{
                        //null条目同样清除
                        filpList.add(instructEntity);
                    }
                }
                if (filpList.size() > 0) {
                    Iterator<InstructEntity> iterator1 = filpList.iterator();
                    while (iterator1.hasNext()) {
                        instructList.remove((InstructEntity) iterator1.next());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike onDestroy, this keeps the list object and does not call each entry's onDestroy.
     */
    public void clearAllInstruct(){
        if(this.instructList != null){
            instructList.clear();
        }
    }

    //清除所有数字对应的指令词条
    public void clearNumberInstruct() {
        try {
            if (instructList != null && instructList.size() > 0) {
                List<InstructEntity> filpList = new ArrayList<InstructEntity>();
                Iterator<InstructEntity> iterator = instructList.iterator();
                while (iterator.hasNext()){
                    InstructEntity instructEntity = iterator.next();
                    if(instructEntity != null) {
                        // Only entries whose type is exactly "number" match; a null type does not
                        // match.
                        if ("number".equals(instructEntity.getType())) {
                            filpList.add(instructEntity);
                        }
                    }else {
                        //null条目同样清除
                        filpList.add(instructEntity);
                    }
                }
                if (filpList.size() > 0) {
                    Iterator<InstructEntity> iterator1 = filpList.iterator();
                    while (iterator1.hasNext()) {
                        instructList.remove((InstructEntity) iterator1.next());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //必须已经存在该指令词条中才能获取到，否则获取不到
    public InstructEntity getInstructByName(EntityKey.Language language,String value){
        InstructEntity instructEntity = null;
        if(instructList != null && value != null){
            for(int i = 0; i < instructList.size();i ++){
                EntityKey entityKey = instructList.get(i).getEntityKey(language);
                if(entityKey != null && value.equals(entityKey.name)) {
                    return instructList.get(i);
                }
            }
        }
        return instructEntity;
    }

    /**
     * Only the first matching entry is removed; true means one was removed, and false means no
     * match or a null value.
     */
    public boolean removeInstruct(EntityKey.Language language,String value){
        int index = -1;
        if(instructList != null && value != null){
            for(int i = 0; i < instructList.size();i ++){
                EntityKey entityKey = instructList.get(i).getEntityKey(language);
                if(entityKey != null && value.equals(entityKey.name)) {
                    index = i;
                    break;
                }
            }
        }
        if(index >= 0){
            if(instructList.remove(index) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serialising changes the entries, since configLanguage writes the current language's fields
     * onto them first.
     */
    public String jsonString(){
        configLanguage();
        Gson gson = new Gson();
        return gson.toJson(this);
    }
    /**
     * Rebuilds atWords from scratch on each call. Entries with no key in the current language are
     * logged and left out, so the service does not receive them.
     */
    public void configLanguage(){
        if(atWords != null)
            atWords.clear();
        if(instructList != null){
            EntityKey.Language nowLanguage = EntityKey.getNowLanguage();
            Iterator<InstructEntity> iterator = instructList.iterator();
            while (iterator.hasNext()){
                InstructEntity entity = iterator.next();
                EntityKey entityKey = entity.getEntityKey(nowLanguage);
                if(entityKey != null) {
                    // The entity's own name, margins and helpContent are overwritten here, so
                    // after serialising the entity carries the last language it was configured
                    // for.
                    entity.setName(entityKey.name);
                    entity.setMargins(entityKey.margins);
                    entity.setHelpContent(entityKey.helpContent);
                    // For Chinese, completPinYin runs before the key's pinYin is set, so for every
                    // language the value set last is the key's.
                    if (EntityKey.Language.zh.equals(nowLanguage)) {
                        entity.completPinYin();
                    }
                    entity.setPinYin(entityKey.pinYin);
                    atWords.add(entity);
                }else {
                    // The log reports the language that lacked a key and the entry's own error
                    // description.
                    Log.d("AudioAi_" + TAG,"InstructConfig config error nowLanguage = " + nowLanguage.name() + ", Instruct->" + entity.getErrorInstructEntity());
                }
            }
        }
    }

    public String getActionKey() {
        return actionKey;
    }

    public InstructConfig setActionKey(String actionKey) {
        this.actionKey = actionKey;
        return this;
    }

    public List<InstructEntity> getInstructList() {
        return instructList;
    }

    /**
     * transient, so this flag stays local and is not sent, while ignoreSystem below is sent.
     */
    private transient boolean ignoreGlobal;

    public boolean isIgnoreGlobal() {
        return ignoreGlobal;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public InstructConfig setIgnoreGlobal(boolean ignoreGlobal) {
        this.ignoreGlobal = ignoreGlobal;
        return this;
    }

    /**
     * Not transient, so Gson includes it in the JSON.
     */
    private boolean ignoreSystem;

    public InstructConfig setIgnoreSystem(boolean ignoreSystem) {
        this.ignoreSystem = ignoreSystem;
        return this;
    }

    public boolean isIgnoreSystem() {
        return ignoreSystem;
    }
}
