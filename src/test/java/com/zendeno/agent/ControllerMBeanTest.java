package com.zendeno.agent;

import com.zendeno.agent.triggers.TriggerManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The agent registers the controller of the public API as an MBean that JMX clients invoke.
 */
class ControllerMBeanTest {

    @BeforeAll
    static void withoutNativeLibrary() {
        System.setProperty("zendeno.noload", "true");
    }

    @Test
    void registersTheControllerAndRunsItsOperations() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.zendeno.api.agent.mbean:type=Controller");
        Agent.registerMBean();
        try {
            assertTrue(server.isRegistered(name));
            server.invoke(name, "enableTriggers", new Object[]{false}, new String[]{"boolean"});
            assertFalse(TriggerManager.globalEnabled);
        } finally {
            TriggerManager.globalEnabled = true;
            server.unregisterMBean(name);
        }
    }
}
