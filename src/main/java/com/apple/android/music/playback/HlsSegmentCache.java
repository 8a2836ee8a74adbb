/*
 * Manages a per-id directory of downloaded HLS files. Each media file may have a companion file
 * with ".nfo" appended, holding "start:end" byte ranges; isCached requires the file to be long
 * enough and one merged range to cover the request. selectVariantName connects the pieces: it
 * reads the cached master playlist named by getCacheEntry, parses its variants, and picks one
 * whose media playlist and media file are fully cached. selectVariantName, clearCache, isCached
 * and deleteEntry lock this object, and their nested synchronized calls reenter the same monitor.
 * Every path resolves through getCacheDirectory, so a null directory makes lookups return null or
 * false.
 */
package com.apple.android.music.playback;

import android.net.Uri;

import com.apple.android.music.playback.player.MediaPlayerContext;
import com.apple.android.music.util.AudioDeviceCapabilities;

import app.compat.K4_2;

import app.platform.r_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Keeps HLS media files on disk and records the downloaded byte ranges of each file in a
 * companion ".nfo" file.
 */
public final class HlsSegmentCache {
    /**
     * Told about each file access in isCached, and about each listed file before clearCache
     * deletes a directory; while null, no callbacks happen.
     */
    public CacheFileListener listener;
    public volatile boolean enabled;
    public final MediaPlayerContext playerContext;

    public HlsSegmentCache(MediaPlayerContext playerContext) {
        Intrinsics.checkNotNullParameter(playerContext, "playerContext");
        this.playerContext = playerContext;
    }

    /**
     * Has the (dir, name) shape of a file name filter. dir is ignored, and the result is true only
     * for names that CacheFileNames classifies as neither metadata nor manifest.
     */
    public static final boolean isCacheableFile(File dir, String name) {
        Intrinsics.checkNotNull(name);
        return !CacheFileNames.isMetadataName(name) && !CacheFileNames.isManifestName(name);
    }

    /**
     * The companion .nfo is removed first. If it exists and its delete fails, the media file is
     * kept, so a media file is never removed while its .nfo is still on disk.
     */
    public final void deleteEntry(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        synchronized (this) {
            file.toString();
            File infoFile = new File(file.getParent(), file.getName() + ".nfo");
            infoFile.toString();
            if (infoFile.exists() && !infoFile.delete()) {
                infoFile.toString();
            } else {
                file.toString();
                if (!file.delete()) {
                    file.toString();
                }
            }
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                // Remove the directory once no cacheable files are left in it
                File[] remaining = parentFile.listFiles(new t2.j_2(0));
                // File.listFiles returns null when the parent cannot be listed as a directory;
                // that case also leads to the recursive delete, just as an empty listing does.
                if (remaining == null || remaining.length == 0) {
                    parentFile.toString();
                    FilesKt.deleteRecursively(parentFile);
                    parentFile.toString();
                }
                return;
            }
        }
    }

    /**
     * ec-3 is preferred only when the AudioDeviceCapabilities check passes and the mode equals
     * "ALWAYS_ON" or "AUTOMATIC" ignoring case; a null mode matches neither. Returns null when no
     * variant map loads or no variant qualifies.
     */
    public final String selectVariantName(long id) throws IOException {
        synchronized (this) {
            boolean preferDolby;
            if (AudioDeviceCapabilities.INSTANCE.isDolbyDigitalPlusAvailable()) {
                String mode = this.playerContext.getDolbyAtmosMode();
                if ("ALWAYS_ON".equalsIgnoreCase(mode) || "AUTOMATIC".equalsIgnoreCase(mode)) {
                    preferDolby = true;
                } else {
                    preferDolby = false;
                }
            } else {
                preferDolby = false;
            }
            int audioQuality = this.playerContext.getAudioQuality(true);
            LinkedHashMap variants = loadVariants(id);
            if (variants != null) {
                return selectVariant(id, variants, audioQuality, preferDolby);
            }
        }
        return null;
    }

    /** No cache directory is provided; this always returns null. */
    public final File getCacheDirectory(long id) {
        playerContext.getClass();
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        Intrinsics.checkNotNullExpressionValue("HLS".toLowerCase(locale), "toLowerCase(...)");
        String separator = File.separator;
        return null;
    }

    /**
     * The cached master playlist is named after the last path segment of the manifest URL. For
     * example, a URL ending in "/master.m3u8" is read as "master.m3u8" from the id's directory and
     * parsed with that file's URI as base. Returns null when the entry is unavailable, the URL has
     * no path segment, or no directory resolves.
     */
    public final LinkedHashMap loadVariants(long id) throws IOException {
        ManifestInfo manifest = getCacheEntry(id);
        if (manifest.isAvailable()) {
            String lastPathSegment = Uri.parse(manifest.url).getLastPathSegment();
            if (lastPathSegment != null) {
                File file = getCacheFile(id, lastPathSegment);
                if (file != null) {
                    Uri uri = Uri.fromFile(file);
                    Intrinsics.checkNotNullExpressionValue(uri, "fromFile(...)");
                    return PlaylistParser.parseVariants(uri, FilesKt.readText(file, Charsets.UTF_8));
                }
            }
        }
        return null;
    }

    public final ManifestInfo getCacheEntry(long id) {
        ManifestInfo manifest;
        synchronized (this) {
            // The directory result is discarded; the entry comes only from
            // ManifestInfoFactory.create.
            getCacheDirectory(id);
            ManifestInfoFactory factory = ManifestInfo.FACTORY;
            manifest = ManifestInfoFactory.create();
        }
        return manifest;
    }

    /**
     * Reads the "start:end" ranges stored in an .nfo file, writes them back merged and returns
     * the merged ranges.
     */
    public static List readNfoEntries(File file) throws IOException {
        // A missing or zero-length file returns an empty list and is neither read nor rewritten.
        if (file.exists() && file.length() != 0L) {
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(charset, "charset");
            ArrayList lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            try {
                Sequence lineSequence = TextStreamsKt.lineSequence(reader);
                for (Iterator iterator = SequencesKt.constrainOnce(lineSequence).iterator(); iterator.hasNext();) {
                    String line = (String) iterator.next();
                    Intrinsics.checkNotNullParameter(line, "it");
                    lines.add(line);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    K4_2.a(reader, e);
                }
            }
            reader.close();
            ArrayList ranges = new ArrayList<>();
            int size = lines.size();
            int index = 0;
            while (index < size) {
                Object line = lines.get(index);
                index++;
                // A line must split into exactly two parts that both parse as longs. For example,
                // "0:1048575" becomes a range and "0:-1" keeps its end of -1, while "12", "1:2:3"
                // and "a:5" are dropped without error.
                List parts = StringsKt.split((String) line, new String[]{":"}, false, 0);
                if (parts.size() == 2) {
                    Long start = StringsKt.toLongOrNull((String) parts.get(0));
                    Long end = StringsKt.toLongOrNull((String) parts.get(1));
                    if (start != null && end != null) {
                        ranges.add(new i5.c_2(start, end));
                    }
                }
            }
            ranges.toString();
            // The merged ranges overwrite the file, one per line, joined by the platform line
            // separator. Reading therefore also rewrites the file, so isCached writes to disk each
            // time it reaches this step.
            Iterable merged = mergeRanges(ranges);
            ArrayList serialized = new ArrayList<>();
            for (i5.c_2 range : (Iterable<i5.c_2>) merged) {
                Object start = range.a;
                Object end = range.b;
                serialized.add(start + ":" + end);
            }
            merged.toString();
            String separator = System.lineSeparator();
            Intrinsics.checkNotNullExpressionValue(separator, "lineSeparator(...)");
            FilesKt.writeText(file, CollectionsKt.joinToString(serialized, separator, "", "", -1, "...", null), Charsets.UTF_8);
            return CollectionsKt.toList(merged);
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Returns false when no directory resolves, and true when the directory is missing or is not a
     * directory. Otherwise the listener hears about each listed file before anything is deleted,
     * so callbacks see files still present, and the recursive delete's result is returned.
     */
    public final boolean clearCache(long id) {
        synchronized (this) {
            File directory = getCacheDirectory(id);
            if (directory != null) {
                if (directory.exists() && directory.isDirectory()) {
                    File[] files = directory.listFiles(new t2.j_2(1));
                    if (files != null) {
                        int length = files.length;
                        for (int index = 0; index < length; index++) {
                            File cachedFile = files[index];
                            CacheFileListener listener = this.listener;
                            if (listener != null) {
                                String path = cachedFile.getPath();
                                Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                                listener.onFileRemoved(cachedFile, path);
                            }
                        }
                    }
                    return FilesKt.deleteRecursively(directory);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * dir is ignored. Lower-casing with Locale.ROOT keeps the match independent of the device
     * language, so "SEG.MP4" and "seg.mp4" both pass.
     */
    public static final boolean isMp4File(File dir, String name) {
        Intrinsics.checkNotNull(name);
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerName = name.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
        return lowerName.endsWith(".mp4");
    }

    /**
     * Only builds the path, which need not exist; a null directory gives null.
     */
    public final File getCacheFile(long id, String name) {
        File directory = getCacheDirectory(id);
        if (directory == null) {
            return null;
        }
        return new File(directory, name);
    }

    /**
     * The URI is treated as a file path; the result is null when the URI has no path or nothing
     * exists at that path.
     */
    public static MediaPlaylist readMediaPlaylist(Uri uri) throws IOException {
        String path = uri.getPath();
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return PlaylistParser.parseMediaPlaylist(uri, FilesKt.readText(new File(path), Charsets.UTF_8));
    }

    /**
     * Runs two passes and returns the chosen URI's last path segment. With preferDolby, the "ec-3"
     * variant of highest bitrate is tried first, where a tie keeps the earlier entry in map order;
     * it wins if its media file is cached from byte 0 to the playlist length. Otherwise every
     * variant is scanned, and the last cached one in map order that passes the quality rule wins.
     */
    public final String selectVariant(long id, LinkedHashMap variants, int audioQuality, boolean preferDolby) throws IOException {
        Uri key;
        if (preferDolby) {
            LinkedHashMap dolbyVariants = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) variants.entrySet()) {
                if (Intrinsics.areEqual(((VariantInfo) entry.getValue()).getCodec(), "ec-3")) {
                    dolbyVariants.put(entry.getKey(), entry.getValue());
                }
            }
            // Pick the "ec-3" variant with the highest bitrate
            Iterator iterator = dolbyVariants.entrySet().iterator();
            Object best;
            if (!iterator.hasNext()) {
                best = null;
            } else {
                best = iterator.next();
                if (iterator.hasNext()) {
                    int bestBitrate = ((VariantInfo) ((Map.Entry) best).getValue()).getBitrate();
                    do {
                        Object candidate = iterator.next();
                        int bitrate = ((VariantInfo) ((Map.Entry) candidate).getValue()).getBitrate();
                        if (bestBitrate < bitrate) {
                            best = candidate;
                            bestBitrate = bitrate;
                        }
                    } while (iterator.hasNext());
                }
            }
            Map.Entry bestEntry = (Map.Entry) best;
            if (bestEntry != null) {
                key = (Uri) bestEntry.getKey();
            } else {
                key = null;
            }
        } else {
            key = null;
        }
        if (key != null) {
            MediaPlaylist playlist = readMediaPlaylist(key);
            if (playlist != null && isCached(id, playlist.getFileName(), 0L, playlist.getLength())) {
                return key.getLastPathSegment();
            }
            // Clearing key keeps an uncached ec-3 candidate from being returned after the scan.
            key = null;
        }
        for (Map.Entry entry : (Set<Map.Entry>) variants.entrySet()) {
            Uri variantUri = (Uri) entry.getKey();
            VariantInfo variant = (VariantInfo) entry.getValue();
            MediaPlaylist playlist = readMediaPlaylist(variantUri);
            // Quality rule: when audioQuality is 2 or 3 and the codec is "alac", a sample rate
            // above 48000 needs quality 3 and any lower rate passes. In every other case only
            // "mp4a.40.2" at a bitrate of 256000 or more with quality 1 passes. Example: quality 2
            // rejects alac at 96000 but accepts it at 44100, and quality 0 accepts nothing.
            if (playlist != null && isCached(id, playlist.getFileName(), 0L, playlist.getLength())
                    && (audioQuality != 2 && audioQuality != 3 || !"alac".equals(variant.getCodec())
                    ? "mp4a.40.2".equals(variant.getCodec()) && variant.getBitrate() >= 256000 && audioQuality == 1
                    : variant.getSampleRate() > 48000 ? audioQuality == 3 : audioQuality <= 3)) {
                key = variantUri;
            }
        }
        if (key != null) {
            return key.getLastPathSegment();
        }
        return null;
    }

    /**
     * Any existing file with content gets a new modification time and a listener call, even when
     * the answer ends up false. The file must be at least end bytes long, and a single merged
     * range must then cover start to end. Example: with separate ranges 0:99 and 100:200, a
     * request for 0 to 150 fails.
     */
    public final boolean isCached(long id, String fileName, long start, long end) throws IOException {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        synchronized (this) {
            File file = getCacheFile(id, fileName);
            if (file != null) {
                if (file.exists() && file.length() > 0L) {
                    file.setLastModified(System.currentTimeMillis());
                    CacheFileListener listener = this.listener;
                    if (listener != null) {
                        String path = file.getPath();
                        Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                        listener.onFileAccessed(path);
                    }
                    if (file.length() < end) {
                        return false;
                    }
                    File infoFile = getCacheFile(id, fileName.concat(".nfo"));
                    if (infoFile == null) {
                        return false;
                    }
                    List ranges = readNfoEntries(infoFile);
                    if (ranges.isEmpty()) {
                        return false;
                    }
                    // A first range ending at -1 counts as covering any request
                    if (((Number) ((i5.c_2) ranges.get(0)).b).longValue() == -1L) {
                        return true;
                    }
                    for (i5.c_2 range : (List<i5.c_2>) ranges) {
                        long rangeStart = ((Number) range.a).longValue();
                        long rangeEnd = ((Number) range.b).longValue();
                        if (rangeStart <= start && rangeEnd >= end) {
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        }
        return false;
    }

    public final void resetIfEnabled() {
        synchronized (this) {
            if (!this.enabled) {
                playerContext.getClass();
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                Intrinsics.checkNotNullExpressionValue("HLS".toLowerCase(locale), "toLowerCase(...)");
                new ArrayList<>();
                return;
            }
        }
    }

    /**
     * Assigned under the same lock that isCached and clearCache hold while reading it.
     */
    public final void setListener(CacheFileListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        synchronized (this) {
            this.listener = listener;
        }
    }

    /**
     * Sorts the ranges and merges overlapping ones; once a range ending at -1 is reached, no
     * further ranges are kept.
     */
    public static List mergeRanges(List ranges) {
        w5.l_2[] selectors = {ih.a, jh.a};
        Iterable sorted = CollectionsKt.sortedWith(ranges, new M.b_2(selectors, 3));
        ArrayList merged = new ArrayList<>();
        for (i5.c_2 range : (Iterable<i5.c_2>) sorted) {
            if (merged.isEmpty()) {
                merged.add(range);
                continue;
            }
            if (((Number) ((i5.c_2) r_2.h(1, merged)).b).longValue() != -1L) {
                // Ranges that touch or overlap are joined, with the smaller start and the larger
                // end. For example, 0:100 with 50:300 gives 0:300 and 0:100 with 100:200 gives
                // 0:200, while 0:99 followed by 100:200 stays as two ranges.
                if (((Number) ((i5.c_2) r_2.h(1, merged)).b).longValue() >= ((Number) range.a).longValue()) {
                    merged.set(merged.size() - 1,
                            new i5.c_2(Math.min(((Number) ((i5.c_2) r_2.h(1, merged)).a).longValue(),
                            ((Number) range.a).longValue()),
                            Math.max(((Number) ((i5.c_2) r_2.h(1, merged)).b).longValue(), ((Number) range.b).longValue())));
                    continue;
                }
                merged.add(range);
            }
        }
        return CollectionsKt.toList(merged);
    }
}
