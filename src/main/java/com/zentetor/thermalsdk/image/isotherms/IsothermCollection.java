/*
 * Manages the isotherms of one ThermalImage through native calls. add reads an IsothermHolder's
 * type and color choice to pick one of ten native add methods, and it returns the Isotherm those
 * methods produce. remove and contains first check that the isotherm belongs to this collection's
 * image, then act on its isoId. getAll wraps the native array in a List.
 */
package com.zentetor.thermalsdk.image.isotherms;

import com.zentetor.thermalsdk.image.ThermalImage;
import com.zentetor.thermalsdk.image.ThermalValue;

import java.util.Arrays;
import java.util.List;

public class IsothermCollection {
    /**
     * Removes a specific Isotherm instance from the collection.
     *
     * @param isotherm an Isotherm instance
     * @see #remove
     */
    public void remove(Isotherm isotherm) {
        // Compares the two images by reference, not equals. A null isotherm fails with
        // NullPointerException when its field is read.
        if (mThermalImage != isotherm.mThermalImage)
            throw new IllegalArgumentException("Provided isotherm belongs to another image");

        // Only the id reaches native code, so the ownership check above is the only guard against
        // ids from another image's isotherm.
        removeNative(isotherm.isoId);
    }
    /**
     * The image this collection belongs to, compared with each isotherm's own image.
     */
    private ThermalImage mThermalImage;

    /**
     * Returns true if this collection contains an isoterm.
     *
     * @return true on success
     * @see #contains
     */
    public boolean contains(Isotherm isotherm) {
        // Same ownership rule as remove: an isotherm from another image throws instead of
        // returning false.
        if (mThermalImage != isotherm.mThermalImage)
            throw new IllegalArgumentException("Provided isotherm belongs to another image");

        return containsNative(isotherm.isoId);
    }

    /**
     * Returns the number of isotherms in this collection.
     *
     * @return
     * @see #size
     */
    public native int size();

    /**
     * Adds an isotherm to this collection and returns it.
     *
     * @param builder builder instance
     * @return the isotherm added
     * @throws RuntimeException if an internal error occurs
     */
    public Isotherm add(Isotherm.IsothermHolder builder) {
        // A null holder, or a holder with a null type, throws NullPointerException at this switch.
        switch (builder.type) {
            case ABOVE:
                // presetColor takes priority when both colors are set. Otherwise customColor is
                // used, which Builder.build guarantees is non-null when presetColor is null.
                if (builder.presetColor != null)
                    return addIsothermAbovePresetColorNative(builder.cutoff, builder.presetColor, builder.blendingMode);
                else
                    return addIsothermAboveCustomColorNative(builder.cutoff, builder.customColor, builder.blendingMode);
            case BELOW:
                if (builder.presetColor != null)
                    return addIsothermBelowPresetColorNative(builder.cutoff, builder.presetColor, builder.blendingMode);
                else
                    return addIsothermBelowCustomColorNative(builder.cutoff, builder.customColor, builder.blendingMode);
            case INTERVAL:
                if (builder.presetColor != null)
                    return addIsothermIntervalPresetColorNative(builder.intervalLow, builder.intervalHigh, builder.presetColor, builder.blendingMode);
                else
                    return addIsothermIntervalCustomColorNative(builder.intervalLow, builder.intervalHigh, builder.customColor, builder.blendingMode);
            // airHumidity, airHumidityAlarmLevel and atmosphericTemperature may each be null here,
            // since build treats them as optional.
            case HUMIDITY:
                if (builder.presetColor != null)
                    return addIsothermHumidityPresetColorNative(builder.airHumidity, builder.airHumidityAlarmLevel, builder.atmosphericTemperature, builder.presetColor, builder.blendingMode);
                else
                    return addIsothermHumidityCustomColorNative(builder.airHumidity, builder.airHumidityAlarmLevel, builder.atmosphericTemperature, builder.customColor, builder.blendingMode);
            case INSULATION:
                if (builder.presetColor != null)
                    return addIsothermInsulationPresetColorNative(builder.indoorAirTemperature, builder.outdoorAirTemperature, builder.insulationFactor, builder.presetColor, builder.blendingMode);
                else
                    return addIsothermInsulationCustomColorNative(builder.indoorAirTemperature, builder.outdoorAirTemperature, builder.insulationFactor, builder.customColor, builder.blendingMode);
            // Reached only for a type constant not handled by the five cases above; Builder.build
            // already throws for such types.
            default:
                throw new RuntimeException("Invalid or unknown isotherm type");
        }
    }

    /**
     * Clears the collection
     */
    public native void clear();

    /**
     * Each native add method takes the settings for one type and one color kind and returns the
     * added Isotherm.
     */
    private native Isotherm addIsothermAboveCustomColorNative(ThermalValue cutoff, CustomColor customColor, BlendingMode blendingMode);

    private native Isotherm addIsothermAbovePresetColorNative(ThermalValue cutoff, PresetColor presetColor, BlendingMode blendingMode);

    private native Isotherm addIsothermBelowCustomColorNative(ThermalValue cutoff, CustomColor customColor, BlendingMode blendingMode);

    private native Isotherm addIsothermBelowPresetColorNative(ThermalValue cutoff, PresetColor presetColor, BlendingMode blendingMode);

    private native Isotherm addIsothermIntervalCustomColorNative(ThermalValue intervalLow, ThermalValue intervalHigh, CustomColor customColor, BlendingMode blendingMode);

    private native Isotherm addIsothermIntervalPresetColorNative(ThermalValue intervalLow, ThermalValue intervalHigh, PresetColor presetColor, BlendingMode blendingMode);

    private native Isotherm addIsothermHumidityCustomColorNative(Float airHumidity, Float airHumidityAlarmLevel, ThermalValue atmosphericTemperature, CustomColor customColor, BlendingMode blendingMode);

    private native Isotherm addIsothermHumidityPresetColorNative(Float airHumidity, Float airHumidityAlarmLevel, ThermalValue atmosphericTemperature, PresetColor presetColor, BlendingMode blendingMode);

    private native Isotherm addIsothermInsulationCustomColorNative(ThermalValue indoorAirTemperature, ThermalValue outdoorAirTemperature, Float insulationFactor, CustomColor customColor, BlendingMode blendingMode);

    private native Isotherm addIsothermInsulationPresetColorNative(ThermalValue indoorAirTemperature, ThermalValue outdoorAirTemperature, Float insulationFactor, PresetColor presetColor, BlendingMode blendingMode);

    private native boolean containsNative(int id);
    private native void removeNative(int id);
    private native Isotherm[] getAllNative();

    public List<Isotherm> getAll() {
         // Arrays.asList returns a fixed-size list backed by the array, so calling add or remove
         // on it throws UnsupportedOperationException. Editing the list does not change the
         // collection.
         return Arrays.asList(getAllNative());
    }
}
