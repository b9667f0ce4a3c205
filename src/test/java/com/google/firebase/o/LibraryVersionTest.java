package com.google.firebase.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Collections;

import kotlin.KotlinVersion;

public class LibraryVersionTest {

    @Test
    public void userAgentJoinsTheVersionComponentsThenTheGlobalRegistry() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList(),
                h_2.a("fire-core", "19.3.0"), h_2.a("kotlin", e_2.a()), c_2.b());
        String agent = runtime.get(i.class).a();
        String kt = "kotlin/" + KotlinVersion.CURRENT;
        assertTrue(agent, agent.equals("fire-core/19.3.0 " + kt) || agent.equals(kt + " fire-core/19.3.0"));

        f_2 global = f_2.a("fire-global", "2");
        d_2.a().b().add(global);
        try {
            assertEquals(agent + " fire-global/2", runtime.get(i.class).a());
        } finally {
            d_2.a().b().remove(global);
        }
    }
}
