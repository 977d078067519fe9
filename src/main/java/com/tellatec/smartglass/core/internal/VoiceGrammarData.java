/*
 * Offers static factories for the two grammar builders and for the instruction Bags they record.
 * Each instruction carries one of the INSTRUCTION_* codes under VOICE_GRAMMAR_ITEM_TYPE, plus a
 * token and optional tag, or optional repeat bounds. VoiceGrammarImpl.Builder appends these Bags
 * in call order, and VoiceGrammarImpl later sends them in that order.
 */
package com.tellatec.smartglass.core.internal;

import android.content.Context;

import com.tellatec.smartglass.core.VoiceCommandDispatcher;
import com.tellatec.smartglass.core.VoiceGrammar;
import com.tellatec.smartglass.core.internal.protocol.Bag;

/**
 * Protocol specific data.
 *
 * @see Bag.Key#VOICE_GRAMMAR_ITEM
 * @see Bag.Key#VOICE_GRAMMAR_ITEM_TYPE
 */
public final class VoiceGrammarData {

    /**
     * Written as-is under VOICE_GRAMMAR_ITEM_TYPE, so they must match the codes the receiving side
     * interprets.
     */
    public static final int INSTRUCTION_ADD_TOKEN = 1;
    public static final int INSTRUCTION_PUSH_SEQ_GROUP = 2;
    public static final int INSTRUCTION_PUSH_ALT_GROUP = 3;
    public static final int INSTRUCTION_POP_GROUP = 4;
    public static final int INSTRUCTION_POP_ALL_GROUPS = 5;

    public static VoiceGrammar.Builder createVoiceGrammarBuilder(Context context) {
        return new VoiceGrammarImpl.Builder(context);
    }

    public static VoiceCommandDispatcher.Builder createVoiceCommandDispatcherBuilder(Context context) {
        return new VoiceCommandDispatcherImpl.Builder(context);
    }

    static Bag createTokenInstruction(String token) {
        if (token == null)
            throw new NullPointerException("token may not be null");
        Bag instruction = new Bag();
        instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_TYPE, INSTRUCTION_ADD_TOKEN);
        instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_TOKEN, token);
        return instruction;
    }

    /**
     * Same as the untagged form, plus VOICE_GRAMMAR_ITEM_TAG; the tag is what VoiceEvent.getTags
     * later reports.
     */
    static Bag createTokenInstruction(String token, int tag) {
        Bag instruction = createTokenInstruction(token);
        instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_TAG, tag);
        return instruction;
    }

    /**
     * repeatMin must be 0 or more and repeatMax must be nonzero. A positive repeatMax must be at
     * least repeatMin, while a negative one skips that comparison. E.g. (0, -1) passes and (2, 1)
     * throws. Callers pass INSTRUCTION_PUSH_SEQ_GROUP or INSTRUCTION_PUSH_ALT_GROUP as type.
     */
    static Bag createGroupInstruction(int type, int repeatMin, int repeatMax) {
        if (repeatMin < 0)
            throw new IllegalArgumentException("repeatMin may not be negative");
        if (repeatMax == 0)
            throw new IllegalArgumentException("repeatMax may not be 0");
        if (repeatMax > 0 && repeatMax < repeatMin)
            throw new IllegalArgumentException("repeatMax may not be less than repeatMin");
        Bag instruction = new Bag();
        instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_TYPE, type);
        // Bounds are written only when they differ from (1, 1), so a default group instruction
        // carries only its type.
        if (repeatMin != 1 || repeatMax != 1) {
            instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_MIN, repeatMin);
            instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_MAX, repeatMax);
        }
        return instruction;
    }

    static Bag createPopGroupInstruction() {
        Bag instruction = new Bag();
        instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_TYPE, INSTRUCTION_POP_GROUP);
        return instruction;
    }

    static Bag createPopToRootGroupInstruction() {
        Bag instruction = new Bag();
        instruction.put(Bag.Key.VOICE_GRAMMAR_ITEM_TYPE, INSTRUCTION_POP_ALL_GROUPS);
        return instruction;
    }
}
