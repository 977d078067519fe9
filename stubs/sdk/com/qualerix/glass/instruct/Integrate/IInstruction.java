// Stand-in for the Qualerix glasses' voice instruction SDK (not served): what a screen that takes
// voice instructions implements.
package com.qualerix.glass.instruct.Integrate;

import com.qualerix.glass.instruct.entity.InstructConfig;

public interface IInstruction {
    void onInstrucUiReady();

    boolean closeInstruction();

    boolean doReceiveCommand(String command);

    InstructConfig configInstruct();
}
