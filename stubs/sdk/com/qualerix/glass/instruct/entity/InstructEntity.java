// Stand-in for the Qualerix voice instruction SDK (not served): one voice instruction, its phrase
// in each language, its flags and the receiver called when it is recognised.
package com.qualerix.glass.instruct.entity;

import java.util.EnumMap;
import java.util.Map;

public class InstructEntity {
    private Map<EntityKey.Language, EntityKey> keyMap = new EnumMap<>(EntityKey.Language.class);
    private String type;
    private boolean global;
    private boolean showTips;
    private boolean ignoreHelp;
    private boolean ignoreToast;
    private boolean ignoreSoundEffect;
    private IInstructReceiver callback;
    private String name;
    private String pinYin;
    private String helpContent;
    private float margins;

    public InstructEntity addEntityKey(EntityKey entityKey) {
        if (entityKey != null && entityKey.language != null) keyMap.put(entityKey.language, entityKey);
        return this;
    }

    public EntityKey getEntityKey(EntityKey.Language language) {
        return keyMap.get(language);
    }

    public InstructEntity setKeyMap(Map<EntityKey.Language, EntityKey> keys) {
        keyMap = new EnumMap<>(EntityKey.Language.class);
        if (keys != null) keyMap.putAll(keys);
        return this;
    }

    /** A copy of the phrases, so another entity can hold them without sharing them. */
    public Map<EntityKey.Language, EntityKey> getCloneKeyMap() {
        Map<EntityKey.Language, EntityKey> copy = new EnumMap<>(EntityKey.Language.class);
        for (Map.Entry<EntityKey.Language, EntityKey> entry : keyMap.entrySet()) copy.put(entry.getKey(), entry.getValue().copy());
        return copy;
    }

    /** Valid when at least one language has a phrase. */
    public boolean check() {
        for (EntityKey key : keyMap.values()) {
            if (key.name != null && !key.name.trim().isEmpty()) return true;
        }
        return false;
    }

    /** A phrase with no spoken form of its own is recognised by its written form. */
    public void completPinYin() {
        for (EntityKey key : keyMap.values()) {
            if (key.pinYin == null || key.pinYin.isEmpty()) key.pinYin = key.name;
        }
    }

    public String getErrorInstructEntity() {
        return "InstructEntity{type=" + type + ", keys=" + keyMap + "}";
    }

    public void onDestroy() {
        keyMap.clear();
        callback = null;
    }

    public InstructEntity setType(String type) { this.type = type; return this; }
    public String getType() { return type; }
    public InstructEntity setGlobal(boolean global) { this.global = global; return this; }
    public boolean isGlobal() { return global; }
    public InstructEntity setShowTips(boolean showTips) { this.showTips = showTips; return this; }
    public boolean isShowTips() { return showTips; }
    public InstructEntity setIgnoreHelp(boolean ignoreHelp) { this.ignoreHelp = ignoreHelp; return this; }
    public boolean isIgnoreHelp() { return ignoreHelp; }
    public InstructEntity setIgnoreToast(boolean ignoreToast) { this.ignoreToast = ignoreToast; return this; }
    public boolean isIgnoreToast() { return ignoreToast; }
    public InstructEntity setIgnoreSoundEffect(boolean ignore) { this.ignoreSoundEffect = ignore; return this; }
    public boolean isIgnoreSoundEffect() { return ignoreSoundEffect; }
    public InstructEntity setCallback(IInstructReceiver callback) { this.callback = callback; return this; }
    public IInstructReceiver getCallback() { return callback; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setPinYin(String pinYin) { this.pinYin = pinYin; }
    public void setHelpContent(String helpContent) { this.helpContent = helpContent; }
    public void setMargins(float margins) { this.margins = margins; }
}
