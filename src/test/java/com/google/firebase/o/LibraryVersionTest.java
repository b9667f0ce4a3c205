/*
 * Builds a component runtime from two version components and the publisher. It checks that the
 * user agent joins both, then that it later picks up a globally registered version.
 */
package com.google.firebase.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;

import java.util.Collections;

import kotlin.KotlinVersion;

public class LibraryVersionTest {

    @Test
    public void userAgentJoinsTheVersionComponentsThenTheGlobalRegistry() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList(),
                LibraryVersionComponent.create("fire-core", "19.3.0"),
                LibraryVersionComponent.create("kotlin", KotlinDetector.detectVersion()), DefaultUserAgentPublisher.component());
        String agent = runtime.get(UserAgentPublisher.class).getUserAgent();
        String kt = "kotlin/" + KotlinVersion.CURRENT;
        // The versions come from a set, so either order is accepted.
        assertTrue(agent, agent.equals("fire-core/19.3.0 " + kt) || agent.equals(kt + " fire-core/19.3.0"));

        LibraryVersion global = LibraryVersion.create("fire-global", "2");
        // Registering after the publisher exists still shows up, because the registry is read on
        // each getUserAgent call and appended after the cached part.
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(global);
        try {
            assertEquals(agent + " fire-global/2", runtime.get(UserAgentPublisher.class).getUserAgent());
        } finally {
            // The registry is process-wide, so the entry is removed even if the assertion fails,
            // which keeps it out of other tests.
            GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().remove(global);
        }
    }
}
