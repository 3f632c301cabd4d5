package com.qihoo.modulation.protocol.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ModulationActionCalcTest {

    @Test
    public void actionsCountPerPageUntilTheNextPrepare() {
        ModulationActionCalc.prepare("home");
        ModulationActionCalc.prepare("soft");
        String key = ModulationActionCalc.getActionKey("home");
        assertEquals(1, ModulationActionCalc.calcAction("home", ModulationActionCalc.UserAction.PULL_UP));
        assertEquals(2, ModulationActionCalc.calcAction("home", ModulationActionCalc.UserAction.PULL_UP));
        assertEquals(1, ModulationActionCalc.calcAction("soft", ModulationActionCalc.UserAction.PULL_UP));
        ModulationActionCalc.prepare("home");
        assertNotEquals(key, ModulationActionCalc.getActionKey("home"));
        assertEquals(1, ModulationActionCalc.calcAction("home", ModulationActionCalc.UserAction.PULL_UP));
    }
}
