/*
 * Builder for track selection parameters that adds adaptiveness and renderer-capability switches,
 * plus per-renderer overrides and disabled flags, on top of a base builder. It starts either from
 * defaults or as a copy of an existing parameters object. With defaults, every switch is true and
 * both renderer collections are empty. build() turns the builder's current state into a new
 * parameters object.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.Map;

public final class TrackSelectionParametersBuilder extends ParametersBuilderBase {
    public final boolean allowAudioMixedChannelCountAdaptiveness;
    public final boolean allowAudioMixedDecoderSupportAdaptiveness;
    public final boolean allowAudioMixedMimeTypeAdaptiveness;
    public final boolean allowAudioMixedSampleRateAdaptiveness;
    public final boolean allowVideoMixedMimeTypeAdaptiveness;
    public final boolean allowVideoNonSeamlessAdaptiveness;
    public final boolean exceedRendererCapabilities;
    public final SparseBooleanArray rendererDisabled;
    public final SparseArray rendererOverrides;

    public TrackSelectionParametersBuilder(DefaultSelectionParameters parameters) {
        super(0);
        setFrom(parameters);
        this.allowVideoNonSeamlessAdaptiveness = parameters.allowVideoNonSeamlessAdaptiveness;
        this.allowVideoMixedMimeTypeAdaptiveness = parameters.allowVideoMixedMimeTypeAdaptiveness;
        this.allowAudioMixedMimeTypeAdaptiveness = parameters.allowAudioMixedMimeTypeAdaptiveness;
        this.allowAudioMixedChannelCountAdaptiveness = parameters.allowAudioMixedChannelCountAdaptiveness;
        this.allowAudioMixedSampleRateAdaptiveness = parameters.allowAudioMixedSampleRateAdaptiveness;
        this.allowAudioMixedDecoderSupportAdaptiveness = parameters.allowAudioMixedDecoderSupportAdaptiveness;
        this.exceedRendererCapabilities = parameters.exceedRendererCapabilities;
        SparseArray sparseArray = parameters.rendererOverrides;
        SparseArray sparseArray2 = new SparseArray();
        // Each renderer's override map is copied into a new HashMap, so changes here do not reach
        // the source's maps, though the values inside are shared.
        for (int i = 0; i < sparseArray.size(); i++) {
            sparseArray2.put(sparseArray.keyAt(i), new HashMap((Map) sparseArray.valueAt(i)));
        }
        this.rendererOverrides = sparseArray2;
        // clone gives this builder its own array of disabled flags, separate from the source's.
        this.rendererDisabled = parameters.rendererDisabled.clone();
    }

    @Override
    public final void addOverride(SelectionOverride override) {
        this.overrides.put(override.group, override);
    }

    @Override
    public final SelectionParameters build() {
        // The builder itself is passed, so the new parameters object takes the field values
        // current at this call.
        return new DefaultSelectionParameters(this);
    }

    @Override
    public final ParametersBuilderBase reset() {
        super.reset();
        return this;
    }

    @Override
    public final ParametersBuilderBase setSelectorOptions(SelectorOptions options) {
        // Returns this so calls can be chained.
        this.selectorOptions = options;
        return this;
    }

    /**
     * Unlike the copy form, which calls super(0), this form relies on the base class's no-argument
     * constructor.
     */
    public TrackSelectionParametersBuilder() {
        this.rendererOverrides = new SparseArray();
        this.rendererDisabled = new SparseBooleanArray();
        this.allowVideoNonSeamlessAdaptiveness = true;
        this.allowVideoMixedMimeTypeAdaptiveness = true;
        this.allowAudioMixedMimeTypeAdaptiveness = true;
        this.allowAudioMixedChannelCountAdaptiveness = true;
        this.allowAudioMixedSampleRateAdaptiveness = true;
        this.allowAudioMixedDecoderSupportAdaptiveness = true;
        this.exceedRendererCapabilities = true;
    }
}
