package it.taldalor.flipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import it.taldalor.utility.SQLiteTimoneHelper;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: an issue laid out on the device as Downloader leaves it: files from stubs/data/files,
 * the timone from the stand-in's data, enrichments fetched from the running stand-in as Downloader
 * does, geometries loaded as Starter does.
 */
public class DownloadedIssue {

    /**
     * Resolved against the working directory, so tests must run from the directory holding stubs/.
     */
    private static final File DATA = new File("stubs/data");

    public static Timone layOut(Context ctx, String newspaper, String issue, String edition) throws IOException {
        // For example "issues/SQ/20240105/NAZ/", the folder holding that issue's timone.json.
        String key = "issues/" + newspaper + "/" + issue + "/" + edition + "/";
        Timone timone = new Gson().fromJson(read(key + "timone.json"), Timone.class);
        String folder = timone.getPathFolderVersion(ctx);
        copy(timone.getSqLite(), timone.getPathSQLite(folder));
        copy(timone.getCover().getCoverHigh(), timone.getPathCover(ctx));
        for (Page page : timone.getPages()) {
            copy(page.getThumb(), page.getPathThumbnail(folder, page.getPage()));
            copy(page.getPdf(), page.getPathPDF(folder));
            // The thumbnail is copied again as the low page, so every page counts as already
            // rendered.
            copy(page.getThumb(), page.getPathLow(folder)); // the rendered page
        }
        // Geometries come after the copy because they are read from the copied SQLite file.
        timone.setGeometries(SQLiteTimoneHelper.loadGeometry(timone.getPathSQLite(folder)));
        // Enrichments are fetched over the API, so BackendRule must be running.
        timone.setEnrichments(CallAPI.getEnrichments(ctx, newspaper, edition, issue, timone.getVersion()).getPageEnrichments());
        return timone;
    }

    /** Adds a further page to a laid-out issue, a copy of its last page under the next number. */
    public static void addPage(Context ctx, Timone timone) throws IOException {
        Gson gson = new Gson();
        Page last = timone.getPages().get(timone.getNpagine() - 1);
        // A Gson round trip gives an independent copy, so renumbering leaves the last page
        // untouched.
        Page page = gson.fromJson(gson.toJson(last), Page.class);
        page.setPage(last.getPage() + 1);
        timone.getPages().add(page);
        String folder = timone.getPathFolderVersion(ctx);
        copy(page.getThumb(), page.getPathThumbnail(folder, page.getPage()));
        copy(page.getPdf(), page.getPathPDF(folder));
    }

    /** Hands the timone to a Flipper waiting for Starter, as Starter returns it. */
    public static void deliver(Activity flipper, Timone timone) {
        // Needs the pending request Flipper made to Starter at setup. Without one this throws.
        Intent starter = shadowOf(flipper).getNextStartedActivityForResult().intent;
        shadowOf(flipper).receiveResult(starter, Activity.RESULT_OK, new Intent().putExtra("timone", timone));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, path).toPath()), StandardCharsets.UTF_8);
    }

    private static void copy(String file, String to) throws IOException {
        // Parent folders are created first, and REPLACE_EXISTING lets an issue be laid out again
        // over earlier files.
        new File(to).getParentFile().mkdirs();
        Files.copy(new File(DATA, "files/" + file).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
