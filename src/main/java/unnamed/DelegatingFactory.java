/*
 * The DASH factories of one load, in three forms. (ReadyState) and (FrameTimeline) carry the chunk
 * extractor factory for on-demand and live streams: both use media3's bundled extractors, on demand
 * wrapped in a CachingExtractor that hands the parsed segment index to the ReadyState attached here,
 * live with every track output wrapped in an OffsetTrackOutput that lines samples up on the
 * FrameTimeline. The kind 6 form is the chunk-source factory DashMediaSource loads through: media3's
 * DefaultDashChunkSource over the first form's extractors and the data-source factory in delegate,
 * one segment per load (SabrDataSource serves one segment per open).
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.dash.BaseUrlExclusionList;
import androidx.media3.exoplayer.dash.DashChunkSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.dash.PlayerEmsgHandler;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.source.chunk.BundledChunkExtractor;
import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.source.chunk.ChunkExtractor;
import androidx.media3.exoplayer.source.chunk.MediaChunk;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoaderErrorThrower;
import androidx.media3.extractor.ChunkIndex;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.IOException;
import java.util.List;

public final class DelegatingFactory extends Pipeline implements DashChunkSource.Factory {
    public final ChunkExtractor.Factory extractors;
    /** The live timeline OffsetTrackOutput aligns on (through TimingState.holder) and the kind 6 form ends tracks at; null on demand. */
    public final FrameTimeline timeline;
    /** The data-source factory of the kind 6 form. */
    public final Object delegate;
    public final DefaultDashChunkSource.Factory chunkSources;

    public DelegatingFactory(ReadyState readyState) {
        super((byte) 0);
        this.attachment = readyState;
        this.timeline = null;
        this.delegate = null;
        this.chunkSources = null;
        this.extractors = new Extractors();
    }

    public DelegatingFactory(FrameTimeline timeline) {
        super((byte) 1);
        this.timeline = timeline;
        this.delegate = null;
        this.chunkSources = null;
        this.extractors = new Extractors();
    }

    public DelegatingFactory(DelegatingFactory extractorFactory, Object dataSourceFactory, byte kind, boolean unused) {
        super(kind);
        this.timeline = extractorFactory.timeline;
        this.delegate = dataSourceFactory;
        this.extractors = extractorFactory.extractors;
        this.chunkSources = new DefaultDashChunkSource.Factory(extractors, (DataSource.Factory) dataSourceFactory, 1);
    }

    @Override
    public final DashChunkSource createDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, DashManifest manifest,
            BaseUrlExclusionList baseUrlExclusionList, int periodIndex, int[] adaptationSetIndices,
            ExoTrackSelection trackSelection, int trackType, long elapsedRealtimeOffsetMs, boolean enableEventMessageTrack,
            List<Format> closedCaptionFormats, PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgHandler,
            TransferListener transferListener, PlayerId playerId, CmcdConfiguration cmcdConfiguration) {
        if (timeline != null) {
            DataSource dataSource = ((DataSource.Factory) delegate).createDataSource();
            if (transferListener != null) {
                dataSource.addTransferListener(transferListener);
            }
            FrameTimeline live = timeline;
            return new DefaultDashChunkSource(extractors, manifestLoaderErrorThrower, manifest, baseUrlExclusionList, periodIndex,
                    adaptationSetIndices, trackSelection, trackType, dataSource, elapsedRealtimeOffsetMs, 1, enableEventMessageTrack,
                    closedCaptionFormats, playerEmsgHandler, playerId, cmcdConfiguration) {
                // A segment past the head of an ended stream never comes (LiveDataSource answers it 404): as media3
                // does with a missing last segment, its load is dropped and the track ends at the head (ChunkSource).
                @Override
                public boolean onChunkLoadError(Chunk chunk, boolean cancelable, LoadErrorHandlingPolicy.LoadErrorInfo info,
                        LoadErrorHandlingPolicy policy) {
                    return cancelable && chunk instanceof MediaChunk && live.isPendingFrame(live.toIndex(((MediaChunk) chunk).chunkIndex))
                            || super.onChunkLoadError(chunk, cancelable, info, policy);
                }
            };
        }
        return chunkSources.createDashChunkSource(manifestLoaderErrorThrower, manifest, baseUrlExclusionList, periodIndex,
                adaptationSetIndices, trackSelection, trackType, elapsedRealtimeOffsetMs, enableEventMessageTrack,
                closedCaptionFormats, playerEmsgHandler, transferListener, playerId, cmcdConfiguration);
    }

    @Override
    public final DashChunkSource.Factory setSubtitleParserFactory(SubtitleParser.Factory subtitleParserFactory) {
        chunkSources.setSubtitleParserFactory(subtitleParserFactory);
        return this;
    }

    @Override
    public final DashChunkSource.Factory experimentalParseSubtitlesDuringExtraction(boolean parseSubtitlesDuringExtraction) {
        chunkSources.experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction);
        return this;
    }

    @Override
    public final DashChunkSource.Factory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
        chunkSources.experimentalSetCodecsToParseWithinGopSampleDependencies(codecFlags);
        return this;
    }

    @Override
    public final Format getOutputTextFormat(Format sourceFormat) {
        return chunkSources.getOutputTextFormat(sourceFormat);
    }

    /** media3's bundled extractors, each wrapped for this load. */
    private final class Extractors implements ChunkExtractor.Factory {
        private final BundledChunkExtractor.Factory bundled = new BundledChunkExtractor.Factory();

        @Override
        public ChunkExtractor createProgressiveMediaExtractor(int trackType, Format format, boolean enableEventMessageTrack,
                List<Format> closedCaptionFormats, TrackOutput playerEmsgTrackOutput, PlayerId playerId) {
            ChunkExtractor upstream = bundled.createProgressiveMediaExtractor(trackType, format, enableEventMessageTrack,
                    closedCaptionFormats, playerEmsgTrackOutput, playerId);
            if (timeline == null) {
                return new CachingExtractor(DelegatingFactory.this, upstream, trackType, format);
            }
            return new LiveExtractor(new TimingState(DelegatingFactory.this, trackType == C.TRACK_TYPE_VIDEO), upstream);
        }

        @Override
        public ChunkExtractor.Factory setSubtitleParserFactory(SubtitleParser.Factory subtitleParserFactory) {
            bundled.setSubtitleParserFactory(subtitleParserFactory);
            return this;
        }

        @Override
        public ChunkExtractor.Factory experimentalParseSubtitlesDuringExtraction(boolean parseSubtitlesDuringExtraction) {
            bundled.experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction);
            return this;
        }

        @Override
        public ChunkExtractor.Factory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
            bundled.experimentalSetCodecsToParseWithinGopSampleDependencies(codecFlags);
            return this;
        }

        @Override
        public Format getOutputTextFormat(Format sourceFormat) {
            return bundled.getOutputTextFormat(sourceFormat);
        }
    }

    /**
     * A live segment's extractor: each init (one per segment) re-arms the timing, so the segment's
     * first sample fixes a new offset against the timeline.
     */
    private static final class LiveExtractor implements ChunkExtractor {
        private final TimingState timing;
        private final ChunkExtractor upstream;

        LiveExtractor(TimingState timing, ChunkExtractor upstream) {
            this.timing = timing;
            this.upstream = upstream;
        }

        @Override
        public void init(TrackOutputProvider trackOutputProvider, long startTimeUs, long endTimeUs) {
            timing.pending = true;
            upstream.init(trackOutputProvider == null ? null
                    : (id, type) -> new OffsetTrackOutput(timing, trackOutputProvider.track(id, type)), startTimeUs, endTimeUs);
        }

        @Override
        public boolean read(ExtractorInput input) throws IOException {
            boolean anchoring = timing.pending;
            boolean more = upstream.read(input);
            // Once the segment's first samples are out, the timeline learns where it starts.
            if (anchoring && !timing.pending) {
                timing.publish();
            }
            return more;
        }

        @Override
        public ChunkIndex getChunkIndex() {
            return upstream.getChunkIndex();
        }

        @Override
        public Format[] getSampleFormats() {
            return upstream.getSampleFormats();
        }

        @Override
        public void release() {
            upstream.release();
        }
    }
}
