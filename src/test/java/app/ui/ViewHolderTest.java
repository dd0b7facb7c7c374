/*
 * Robolectric tests of ViewHolder, whose constructors each set up a different behaviour checked
 * here. The behaviours are building a "Name{key=value}" string, loading and applying an ImageView
 * source and tint, creating caption tracks from Media3 formats, parsing an HLS playlist filtered
 * by stream keys, removing a pending entry when a task completes, mapping a Kotlin flow, and
 * acting as a factory from a provider and a context. Some tests read ViewHolder's value field
 * directly, which holds the stored tint in one case and the created tracks in another.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.TintInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.StreamKey;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser;
import androidx.media3.exoplayer.source.SampleQueue;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ts.TsPayloadReader;

import com.calvomex.insights.R;
import com.google.android.gms.tasks.TaskCompletionSource;

import dagger.internal.InstanceFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewHolderTest {
    private static final class Point {
    }

    @Test
    public void buildsNameAndEntriesText() {
        // The text starts from the object's simple class name with empty braces.
        ViewHolder text = new ViewHolder(new Point());
        assertEquals("Point{}", text.toString());
        // Arguments are value then name, so add(1, "a") renders as a=1, in insertion order.
        text.add(1, "a");
        text.add("x", "b");
        assertEquals("Point{a=1, b=x}", text.toString());
    }

    @Test
    public void loadsTheSourceAndTintFromAttributesAndAppliesAStoredTint() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.srcCompat, "@android:drawable/ic_delete")
                .addAttribute(R.attr.tint, "#ff00ff00")
                .addAttribute(R.attr.tintMode, "multiply")
                .build();
        ViewHolder helper = new ViewHolder(view);
        // Reads srcCompat, tint and tintMode from the attribute set and applies them to the view.
        helper.loadFromAttributes(attrs, 0);
        assertNotNull(view.getDrawable());
        assertEquals(0xff00ff00, view.getImageTintList().getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, view.getImageTintMode());

        TintInfo tint = new TintInfo();
        tint.mTintList = ColorStateList.valueOf(Color.RED);
        tint.mHasTintList = true;
        // A stored tint list without a tint mode is applied with SRC_IN, as the colour filter
        // asserted below shows.
        helper.value = tint;
        helper.applyImageTint();
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.getDrawable().getColorFilter());
    }

    @Test
    public void createsOneTextTrackPerCaptionFormat() {
        List<Integer> trackIds = new ArrayList<>();
        List<Integer> trackTypes = new ArrayList<>();
        ExtractorOutput output = new ExtractorOutput() {
            @Override
            public TrackOutput track(int id, int type) {
                trackIds.add(id);
                trackTypes.add(type);
                // Each requested track becomes a sample queue, so the created formats can be read
                // back.
                return SampleQueue.createWithoutDrm(new DefaultAllocator(true, 64));
            }

            @Override
            public void endTracks() {
            }

            @Override
            public void seekMap(SeekMap seekMap) {
            }
        };
        Format cea608 = new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_CEA608).setAccessibilityChannel(1).build();
        Format cea708 = new Format.Builder().setId("cc").setSampleMimeType(MimeTypes.APPLICATION_CEA708).setLanguage("es").build();
        ViewHolder captions = new ViewHolder(Arrays.asList(cea608, cea708));
        // Program 7, first id 1, step 10: the two caption tracks get ids 1 and 11, both of
        // Media3's text track type 3.
        captions.createTracks(output, new TsPayloadReader.TrackIdGenerator(7, 1, 10));

        assertEquals(Arrays.asList(1, 11), trackIds);
        assertEquals(Arrays.asList(3, 3), trackTypes);
        // value holds the created tracks as an Object array; the first two are copied out as
        // sample queues.
        SampleQueue[] tracks = Arrays.copyOf((Object[]) captions.value, 2, SampleQueue[].class);
        // The CEA-608 format had no id, so one is built from the program number and track id,
        // giving "7/1"; the CEA-708 format keeps its own "cc" and language.
        assertEquals("7/1", tracks[0].getUpstreamFormat().id);
        assertEquals(1, tracks[0].getUpstreamFormat().accessibilityChannel);
        assertEquals("cc", tracks[1].getUpstreamFormat().id);
        assertEquals("es", tracks[1].getUpstreamFormat().language);

        Format video = new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).build();
        // A non-caption video format is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ViewHolder(Collections.singletonList(video))
                .createTracks(output, new TsPayloadReader.TrackIdGenerator(1, 1)));
    }

    @Test
    public void parsedManifestKeepsOnlyTheStreamKeysGiven() throws Exception {
        byte[] playlist = ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000\nhigh.m3u8\n").getBytes(StandardCharsets.UTF_8);
        Uri uri = Uri.parse("https://media.example/main.m3u8");
        // StreamKey(0, 1) keeps only the second variant of the variant group, the 2000-bandwidth
        // one, as the assertions show.
        ViewHolder filtered = new ViewHolder(new HlsPlaylistParser(), Collections.singletonList(new StreamKey(0, 1)));
        HlsMultivariantPlaylist one = (HlsMultivariantPlaylist) filtered.parse(uri, new ByteArrayInputStream(playlist));
        assertEquals(1, one.variants.size());
        assertEquals(2000, one.variants.get(0).format.bitrate);

        // An empty key list keeps both variants.
        ViewHolder unfiltered = new ViewHolder(new HlsPlaylistParser(), Collections.emptyList());
        assertEquals(2, ((HlsMultivariantPlaylist) unfiltered.parse(uri, new ByteArrayInputStream(playlist))).variants.size());
    }

    @Test
    public void completedTaskRemovesItsEntryFromTheOwner() {
        PendingTasks owner = new PendingTasks();
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        owner.pending.put(source, "waiting");
        // Runnable::run runs the listener on the completing thread, so the map is already empty
        // when setResult returns.
        source.getTask().addOnCompleteListener(Runnable::run, new ViewHolder(source, owner, 0, false));
        assertEquals(1, owner.pending.size());
        source.setResult("done");
        assertTrue(owner.pending.isEmpty());
    }

    @Test
    public void mapsEachValueOfTheUpstreamFlow() throws Exception {
        // Ignores the continuation and returns value × 10, so 1, 2, 3 map to 10, 20, 30.
        Function2<Object, Object, Object> timesTen = (value, continuation) -> (Integer) value * 10;
        ViewHolder mapped = new ViewHolder(FlowKt.flowOf(1, 2, 3), timesTen, 0, false);
        Object values = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.toList(mapped, new ArrayList<>(), continuation));
        assertEquals(Arrays.asList(10, 20, 30), values);
    }

    @Test
    public void factoryBuildsFromTheProvidedDependencyAndContext() {
        FactoryDependency dependency = new FactoryDependency();
        CoroutineName context = new CoroutineName("io");
        Provider<Object> provider = () -> dependency;
        // assertSame below shows the built product holds the provider's dependency and the
        // factory's context themselves.
        ViewHolder factory = new ViewHolder(provider, InstanceFactory.create(context), 0, false);
        FactoryProduct built = (FactoryProduct) factory.get();
        assertSame(dependency, built.dependency);
        assertSame(context, built.coroutineContext);
    }
}
