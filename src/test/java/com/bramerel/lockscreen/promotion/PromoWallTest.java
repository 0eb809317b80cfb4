/*
 * Robolectric tests of PromoWall against a local HTTP server that serves files from a folder, on
 * the port of cross_promotion_link. loadedWall launches the wall and waits until its download has
 * ended, either with a list adapter set or with the empty text shown. The first test checks the
 * listed titles, the featured block, the links that taps open and the toast when nothing can open
 * them. The second covers no server, a feed that lists only this app, and a folder without a
 * featured feed. The server is stopped after each test so the port is free for the next.
 */
package com.bramerel.lockscreen.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramerel.lockscreen.Launch;
import com.bramerel.lockscreen.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {

    /**
     * Stays null in tests that serve nothing; stopServer checks for that.
     */
    HttpServer server;

    /** Serves the folder's files as the promo server, on the port that cross_promotion_link names. */
    void serve(File root) throws IOException {
        // The port comes from the app's own link, so the wall's requests reach this server without
        // changing app code.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.cross_promotion_link)).getPort();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under the root: /promo_wall/apps.xml maps to
            // root/promo_wall/apps.xml.
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // A missing file gets 404 with length -1, which means no body; a found file gets 200
            // with its exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange so the client's read completes.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Zero delay stops the server at once and frees the port for the next test.
            server.stop(0);
        }
    }

    /** The wall from its launcher entry, once its download has ended. */
    static PromoWall loadedWall() throws InterruptedException {
        PromoWall wall = Launch.launcher(PromoWall.class).get();
        // Both outcomes are accepted, so a failed download also returns instead of waiting
        // forever.
        Launch.idleUntil(() -> wall.promoRecycler.getAdapter() != null || wall.emptyListTextView.getVisibility() == View.VISIBLE);
        return wall;
    }

    static String title(RecyclerView list, int position) {
        // Reads the title view inside the list row at that adapter position.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.latestAppTitle)).getText().toString();
    }

    @Test
    public void listsTheFeedAndOpensATappedApp() throws Exception {
        // The folder path is relative to the working directory the tests run in.
        serve(new File("stubs/promo"));
        PromoWall wall = loadedWall();
        RecyclerView list = (RecyclerView) wall.findViewById(R.id.promo_recycler);
        // Three list rows; the featured app is shown separately in the promo_app block.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Night Notes", title(list, 0));
        assertEquals("Weather Glance", title(list, 1));
        assertEquals("Puzzle Garden", title(list, 2));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_app).getVisibility());
        assertEquals("Star Runner", ((TextView) wall.findViewById(R.id.one_app_title)).getText().toString());

        // A row tap starts an ACTION_VIEW intent carrying that app's link.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost:8765/apps/weather_glance.html", open.getDataString());
        wall.findViewById(R.id.one_app_button).performClick();
        assertEquals("http://localhost:8765/apps/star_runner.html", shadowOf(wall).getNextStartedActivity().getDataString());

        // Nothing can open the link: a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Error while starting Google Play Store, please try again later!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrEmptyFeedsShowTheEmptyText() throws Exception {
        // No server.
        PromoWall wall = loadedWall();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());

        // A feed of this app alone.
        Path root = Files.createTempDirectory("promo");
        Files.createDirectories(root.resolve("promo_wall"));
        // A feed whose single entry links to this app's own package page must still leave the list
        // empty.
        Files.write(root.resolve("promo_wall/apps.xml"), ("<apps><app title=\"Photo Lock Screen\" "
                + "googlePlayLink=\"http://localhost:8765/apps/com.bramerel.lockscreen.html\" /></apps>").getBytes());
        serve(root.toFile());
        wall = loadedWall();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());

        // No featured feed: the list shows without the featured block.
        Files.copy(new File("stubs/promo/promo_wall/apps.xml").toPath(), root.resolve("promo_wall/apps.xml"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        wall = loadedWall();
        assertEquals(3, ((RecyclerView) wall.findViewById(R.id.promo_recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_recycler).getVisibility());
        // Without a featured feed the list still shows and only the featured block is hidden.
        assertEquals(View.GONE, wall.findViewById(R.id.promo_app).getVisibility());
    }
}
