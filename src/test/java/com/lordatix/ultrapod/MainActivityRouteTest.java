/*
 * Tests how the main activity turns launch and new intents into routes, by playing JSON lines
 * through host.Start and comparing the trimmed transcript. A launch prints "route" with its
 * initial route or null. A later intent with a known link is pushed on the navigation channel, and
 * an unknown link prints nothing.
 */
package com.lordatix.ultrapod;

import static org.junit.Assert.assertEquals;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRouteTest {
    /**
     * Each call starts a fresh Start; trim drops the final newline so whole transcripts compare
     * exactly.
     */
    private static String play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        return bytes.toString("UTF-8").trim();
    }

    @Test
    public void launchLinksGiveTheirRoutes() throws Exception {
        assertEquals("route \"/announcements/spring\"",
                play("{\"launch\": {\"action\": \"android.intent.action.VIEW\", \"data\": \"ultrapod://announcements/spring\"}}"));
        // The section and the id are lower-cased: "Themes" becomes "themes" and the uppercase id
        // becomes lowercase.
        assertEquals("route \"/community/themes/0a1b2c3d-0000-0000-0000-00000000000f\"",
                play("{\"launch\": {\"action\": \"android.intent.action.VIEW\", \"data\": \"ultrapod://community/Themes/0A1B2C3D-0000-0000-0000-00000000000F\"}}"));
        // An https link with the same path gives the same kind of route as the custom scheme.
        assertEquals("route \"/community/icon-packs/0a1b2c3d-0000-0000-0000-00000000000f\"",
                play("{\"launch\": {\"action\": \"android.intent.action.VIEW\", \"data\": \"https://links.example/community/icon-packs/0a1b2c3d-0000-0000-0000-00000000000f\"}}"));
        assertEquals("route \"/widget-config/42\"",
                play("{\"launch\": {\"action\": \"android.appwidget.action.APPWIDGET_CONFIGURE\", \"extras\": {\"appWidgetId\": 42}}}"));
    }

    @Test
    public void failedIdCheckLeavesTheRouteExtra() throws Exception {
        // When the id part fails its check, the route falls back to the "route" extra.
        assertEquals("route \"/settings\"",
                play("{\"launch\": {\"action\": \"android.intent.action.VIEW\", \"data\": \"ultrapod://community/themes/not-an-id\", \"extras\": {\"route\": \"/settings\"}}}"));
        // An extra path segment after the announcement name gives no route and no fallback.
        assertEquals("route null",
                play("{\"launch\": {\"action\": \"android.intent.action.VIEW\", \"data\": \"ultrapod://announcements/a/b\"}}"));
    }

    @Test
    public void newIntentPushesItsRoute() throws Exception {
        // The second intent's link is unknown, so it adds no line to the transcript.
        assertEquals("route null\ninvoke flutter/navigation pushRoute \"/announcements/news\"",
                play("{\"intent\": {\"action\": \"android.intent.action.VIEW\", \"data\": \"ultrapod://announcements/news\"}}",
                        "{\"intent\": {\"action\": \"android.intent.action.VIEW\", \"data\": \"ultrapod://elsewhere/x\"}}"));
    }
}
