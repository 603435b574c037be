package com.misarel.happyfish;

import static org.junit.Assert.assertTrue;

import java.security.Permission;

/**
 * Runs code that ends the process (System.exit) and turns the exit into a return, so a test can
 * look at what happened before it.
 */
public class ExitTrap {
    static class ExitCalled extends SecurityException {
    }

    @SuppressWarnings("removal")
    public static void run(Runnable code) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        boolean exited = false;
        try {
            code.run();
        } catch (ExitCalled e) {
            exited = true;
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue("the process was to end", exited);
    }
}
