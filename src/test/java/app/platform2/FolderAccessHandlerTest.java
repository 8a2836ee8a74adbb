/*
 * Exercises the folder-access channel on Robolectric in two ways: through scripted lines replayed
 * by Start, and through direct calls from the Dart executor into MainActivity's engine. Replies
 * are collected as strings in the order they arrive and compared whole, so any change to a code, a
 * message or a JSON key fails the tests. Query work runs on the handler's executor and its answers
 * are posted to the main looper. The direct-call tests therefore drain the executor and then idle
 * the looper before they assert. Staging is checked by listing the folder-metadata-*.audio files
 * in the activity's cache directory.
 */
package app.platform2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lordatix.ultrapod.MainActivity;

import host.Start;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FolderAccessHandlerTest {
    private static final String CHANNEL = "com.lordatix.ultrapod/folders";
    /**
     * Tree URI of the primary volume's Music folder; %3A is the encoded colon, so the tree's
     * document ID is primary:Music, the ID the expected replies use.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3AMusic";

    private Start start;
    private Activity activity;
    private DartExecutor dart;
    /**
     * Each reply is appended as "method success result" or "method error code message details", in
     * the order the handler answers, which is the order the assertions check.
     */
    private final List<String> replies = new ArrayList<>();

    @Test
    public void foldersJobFromTheStart() throws Exception {
        // Prefix of a scripted channel call; each line appends the method name, optional args and
        // the closing brace.
        String call = "{\"call\": \"" + CHANNEL + "\", \"method\": ";
        // Query arguments template: ID becomes the query ID and MORE becomes either nothing or an
        // extra documentId field, so every query line gets its own ID; the template closes its own
        // brace, which is why each line adds a second one.
        String query = "{\"queryId\": \"ID\", \"treeUri\": \"" + TREE + "\"MORE}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The script opens the picker and answers request 6212 with resultCode -1
        // (Activity.RESULT_OK) and the tree URI, then queries the tree; the fourth query swaps
        // /tree/ for /document/ so its URI is no longer a tree URI, release drops the grant, and
        // the final choose is answered with resultCode 0, a cancel.
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(
                call + "\"choose\"}",
                "{\"result\": {\"requestCode\": 6212, \"resultCode\": -1, \"data\": \"" + TREE + "\"}}",
                call + "\"hasReadGrant\", \"args\": \"" + TREE + "\"}",
                call + "\"describe\", \"args\": " + query.replace("ID", "q1").replace("MORE", "") + "}",
                call + "\"children\", \"args\": " + query.replace("ID", "q2").replace("MORE", "") + "}",
                call + "\"stageMetadata\", \"args\": " + query.replace("ID", "q3").replace("MORE", ", \"documentId\": \"primary:Music/intro.mp3\"") + "}",
                call + "\"children\", \"args\": " + query.replace("ID", "q4").replace("MORE", "").replace("/tree/", "/document/") + "}",
                call + "\"release\", \"args\": \"" + TREE + "\"}",
                call + "\"hasReadGrant\", \"args\": \"" + TREE + "\"}",
                call + "\"choose\"}",
                "{\"result\": {\"requestCode\": 6212, \"resultCode\": 0}}"));
        List<String> out = new ArrayList<>();
        for (String line : bytes.toString("UTF-8").split("\n")) {
            // Keeps only reply lines, strips the "reply <channel> " prefix and replaces every
            // modifiedAt number with T, because timestamps differ between runs.
            if (line.startsWith("reply ")) out.add(line.substring(("reply " + CHANNEL + " ").length()).replaceAll("\"modifiedAt\":\\d+", "\"modifiedAt\":T"));
        }
        // Document URI of the tree root: the tree URI followed by /document/ and the encoded root
        // ID; children extend it with %2F and their name, e.g. %2FLive.
        String doc = "content://com.android.externalstorage.documents/tree/primary%3AMusic/document/primary%3AMusic";
        assertEquals("choose success {\"uri\":\"" + TREE + "\",\"acquiredGrant\":true}", out.get(0));
        assertEquals("hasReadGrant success true", out.get(1));
        assertEquals("describe success [{\"documentId\":\"primary:Music\",\"name\":\"Music\",\"uri\":\"" + doc
                + "\",\"mimeType\":\"vnd.android.document/directory\",\"isDirectory\":true,\"size\":null,\"modifiedAt\":T}]", out.get(1 + 1));
        // Children arrive with the directory Live before intro.mp3; the file reports its size of
        // 15 bytes, while directories report null.
        assertEquals("children success [{\"documentId\":\"primary:Music/Live\",\"name\":\"Live\",\"uri\":\"" + doc + "%2FLive"
                + "\",\"mimeType\":\"vnd.android.document/directory\",\"isDirectory\":true,\"size\":null,\"modifiedAt\":T},"
                + "{\"documentId\":\"primary:Music/intro.mp3\",\"name\":\"intro.mp3\",\"uri\":\"" + doc + "%2Fintro.mp3"
                + "\",\"mimeType\":\"audio/mpeg\",\"isDirectory\":false,\"size\":15,\"modifiedAt\":T}]", out.get(3));
        String staged = out.get(4);
        // The staging reply is a JSON string holding a path into the cache that carries the
        // folder-metadata- prefix.
        assertTrue(staged, staged.startsWith("stageMetadata success \"") && staged.contains("/cache/folder-metadata-"));
        // Drops the leading text with its opening quote and the final quote, leaving the bare
        // path.
        String path = staged.substring("stageMetadata success \"".length(), staged.length() - 1);
        // The staged copy must match the source file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("examples/storage/Music/intro.mp3")), Files.readAllBytes(Paths.get(path)));
        // The /document/ URI gets invalid_arguments, after release the read grant is gone, and the
        // cancelled picker answers success with null.
        assertEquals(Arrays.asList(
                "children error invalid_arguments Expected query ID, tree URI and optional document ID null",
                "release success null",
                "hasReadGrant success false",
                "choose success null"), out.subList(5, out.size()));
    }

    @Test
    public void pickerResultsAndSelectionRules() throws Exception {
        // Direct calls return Java maps, so success replies here print through Map.toString rather
        // than as JSON.
        start();
        MainActivity main = (MainActivity) activity;
        call("choose", null);
        // The first choose is still open, so this one is refused with selection_pending at once.
        call("choose", null);
        // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the first choose is
        // answered selection_failed, with the code in the message.
        main.onActivityResult(6212, 1, null);
        call("choose", null);
        // A document URI instead of a tree URI answers invalid_tree.
        main.onActivityResult(6212, -1, new Intent().setData(Uri.parse(TREE.replace("/tree/", "/document/"))));
        call("choose", null);
        // The first pick of the tree answers acquiredGrant true.
        main.onActivityResult(6212, -1, new Intent().setData(Uri.parse(TREE)));
        call("choose", null);
        // Picking the same tree again answers acquiredGrant false.
        main.onActivityResult(6212, -1, new Intent().setData(Uri.parse(TREE)));
        // Cancelling answers the open picker and this call; choose stays refused until the
        // picker's own result arrives, which only clears the flag.
        call("choose", null);
        call("cancelSelection", null);
        call("choose", null);
        main.onActivityResult(6212, 0, null);
        // This choose opens a new picker that no result answers, so it adds no reply to the list.
        call("choose", null);
        // A document URI that is not a tree URI is refused by release with invalid_arguments.
        call("release", "content://com.android.externalstorage.documents/document/primary%3AMusic");
        assertEquals(Arrays.asList(
                "choose error selection_pending A folder selection is already open null",
                "choose error selection_failed Folder picker returned result 1 null",
                "choose error invalid_tree Folder picker did not return a document tree URI null",
                "choose success {uri=" + TREE + ", acquiredGrant=true}",
                "choose success {uri=" + TREE + ", acquiredGrant=false}",
                "choose success null",
                "cancelSelection success null",
                "choose error selection_pending A folder selection is already open null",
                "release error invalid_arguments Expected a document tree URI null"), replies);
    }

    @Test
    public void failedQueriesAnswerTheirCodes() throws Exception {
        start();
        File cache = activity.getCacheDir();
        // A new process: copies left by an earlier one go at the first staging, other files stay.
        Field cleaned = FolderAccessHandler.CacheLock.class.getDeclaredField("cleaned");
        cleaned.setAccessible(true);
        // cacheLock is reached through the class, and setting its flag to false makes the next
        // staging run the cleanup pass again.
        cleaned.setBoolean(FolderAccessHandler.cacheLock, false);
        // The .audio file has the same prefix and suffix as staged copies, so the cleanup must
        // remove it; the .txt twin with the same prefix must survive.
        File stale = new File(cache, "folder-metadata-earlier-1.audio");
        File other = new File(cache, "folder-metadata-earlier-1.txt");
        assertTrue(stale.createNewFile() && other.createNewFile());
        // The handler instance is read from MainActivity so the test can drain its executor.
        FolderAccessHandler folder = (FolderAccessHandler) ((MainActivity) activity).folderPickerHolder.getValue();
        // primary:Elsewhere lies outside the tree primary:Music and is refused as
        // permission_denied.
        query("children", "q1", "primary:Elsewhere");
        // A missing child inside the tree gets no cursor from the provider and is answered
        // provider_failed.
        query("children", "q2", "primary:Music/Missing");
        // stageMetadata without a document ID is answered invalid_tree.
        query("stageMetadata", "q3", null);
        // A directory can't be staged and answers file_read_failed.
        query("stageMetadata", "q4", "primary:Music/Live");
        idle(folder);
        assertEquals(Arrays.asList(
                "children error permission_denied Document primary:Elsewhere is not a descendant of primary:Music",
                "children error provider_failed Folder provider returned no cursor",
                "stageMetadata error invalid_tree An audio document ID is required",
                "stageMetadata error file_read_failed A folder can't be opened: primary:Music/Live"), trimDetails());
        assertFalse(stale.exists());
        assertTrue(other.exists());
        // None of the failed stagings left a copy behind, and the stale copy is gone.
        assertEquals(Collections.emptyList(), metadataFiles(cache));
    }

    @Test
    public void cancelledAndDuplicateQueries() throws Exception {
        start();
        FolderAccessHandler folder = (FolderAccessHandler) ((MainActivity) activity).folderPickerHolder.getValue();
        // The latch parks a task on the handler's executor, so the queries below stay queued until
        // countDown.
        CountDownLatch gate = new CountDownLatch(1);
        folder.executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        query("stageMetadata", "q1", "primary:Music/intro.mp3");
        // Reusing the still active ID q1 is refused at once with query_pending, before the blocked
        // queue moves.
        query("children", "q1", null);
        // Cancelling q1 succeeds while its stageMetadata is still queued; that query is answered
        // cancelled once the queue drains.
        call("cancel", "q1");
        // A blank query ID is refused as invalid_arguments.
        call("cancel", " ");
        gate.countDown();
        idle(folder);
        // Staged but cancelled before the reply went out: the copy is removed, the reply is "cancelled".
        query("stageMetadata", "q2", "primary:Music/intro.mp3");
        // Waiting for an empty task lets the staging of q2 finish on the executor, but its reply
        // stays posted on the main looper until idle runs, so the cancel below lands in between.
        folder.executor.submit(() -> { }).get();
        call("cancel", "q2");
        idle(folder);
        // Destroying the activity disposes the handler; the later call is answered disposed even
        // though its args are null, so disposal is checked before the arguments.
        start.play(Collections.singletonList("{\"lifecycle\": \"destroy\"}"));
        call("children", null);
        assertEquals(Arrays.asList(
                "children error query_pending Folder query ID is already active null",
                "cancel success null",
                "cancel error invalid_arguments Expected a query ID null",
                "stageMetadata error cancelled Folder query was cancelled null",
                "cancel success null",
                "stageMetadata error cancelled Folder query was cancelled null",
                "children error disposed Folder access service is closed null"), trimDetails());
        // Both cancelled stagings removed their copies.
        assertEquals(Collections.emptyList(), metadataFiles(activity.getCacheDir()));
    }

    /**
     * Builds a Start that discards its output and plays no lines, leaving a running activity whose
     * Dart executor accepts direct calls.
     */
    private void start() throws Exception {
        start = new Start().printingTo(new PrintStream(new ByteArrayOutputStream()));
        activity = start.play(Collections.emptyList());
        dart = ((FlutterActivity) activity).getFlutterEngine().getDartExecutor();
    }

    private void call(String method, Object args) {
        // invokeFromDart delivers the call as if Dart had made it, and the callback records
        // whichever outcome the handler sends.
        dart.invokeFromDart(CHANNEL, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(method + " success " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                replies.add(method + " error " + code + " " + message + " " + details);
            }

            @Override
            public void notImplemented() {
                replies.add(method + " notImplemented");
            }
        });
    }

    private void query(String method, String queryId, String documentId) throws Exception {
        // LinkedHashMap keeps the keys in insertion order; documentId is left out, not set to
        // null, when it is absent.
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("queryId", queryId);
        args.put("treeUri", TREE);
        if (documentId != null) args.put("documentId", documentId);
        call(method, args);
    }

    // Lets the query executor finish and then delivers what it posted to the main thread.
    private void idle(FolderAccessHandler folder) throws Exception {
        folder.executor.submit(() -> { }).get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // Error details carry a stack trace; the code and message are what the rules decide.
    private List<String> trimDetails() {
        List<String> trimmed = new ArrayList<>();
        for (String reply : replies) {
            // Cuts at the first " java.", where the stack trace in the details begins; replies
            // without one stay whole.
            int trace = reply.indexOf(" java.");
            trimmed.add(trace < 0 ? reply : reply.substring(0, trace));
        }
        return trimmed;
    }

    private static List<String> metadataFiles(File cache) {
        List<String> names = new ArrayList<>();
        // Matches only the prefix and .audio suffix of staged copies, so other files in the cache
        // don't count.
        for (String name : cache.list()) {
            if (name.startsWith("folder-metadata-") && name.endsWith(".audio")) names.add(name);
        }
        return names;
    }
}
