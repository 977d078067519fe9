package com.zentetor.thermalsdk.image.fusion;

import com.zentetor.thermalsdk.image.ColorMode;
import com.zentetor.thermalsdk.image.JavaImageBuffer;
import com.zentetor.thermalsdk.image.Rectangle;
import com.zentetor.thermalsdk.image.ThermalImage;
import com.zentetor.thermalsdk.image.ThermalImageFile;
import com.zentetor.thermalsdk.image.ThermalValue;

/**
 * An object representing the fusion (blending) between an optical visual photo and a thermal image.
 *
 * <p>
 * A thermal image and a visual photo can be <i>multi-spectral fused (MSX)</i> into a single synthesized image.
 * You can also use e.g. the standard image fusion modes to do the visual/thermal blending.
 * </p>
 *
 * <h4>Multi-spectral fusion (MSX)</h4>
 * <p>
 * The visual image and thermal image are multi-spectral fused, i.e. from multiple individual spectral
 * sources fused to create a single synthesised image. This is a modality that does <b>not</b> utilize any
 * alignment between visual- and thermal image but instead is solely utilizing spatial cues from the Visual
 * image, in order to fuse on highly resolved detail data from the visual photo into the thermal image.
 * </p>
 *
  */
public class Fusion {
    /**
     * The only Java-side state. A constructor sets it once, and nothing here reassigns it.
     */
    private ThermalImage mThermalImage;

    /**
     * Constructors are private, so no other Java class can create a Fusion directly.
     */
    private Fusion(ThermalImage image){
        mThermalImage = image;
    }

    /**
     * Delegates to the ThermalImage constructor so both paths fill the same single field.
     */
    private Fusion(ThermalImageFile image){
        this((ThermalImage) image);
    }

    /**
     * Sets this image to be blended at the specified pipLeft and pipTop position as a visual
     * picture-in-picture frame of specified pipWidth and pipHeight.
     *
     * @param pipLeft x position in viewport where the top-left corner of the pip frame will be located
     * @param pipTop y position in viewport where the top-left corner of the pip frame will be located
     * @param pipWidth width of the pip frame in pixels.
     * @param pipHeight height of the pip frame in pixels.
     * @param mode a visual color mode
     * @param strength blending between visual and thermal streams. Valid values are between 0.0 (only Visible) and 1.0 (only Thermal)
     *
     * @throws IllegalArgumentException if one or more arguments are incorrect.
     * @see #setPictureInPicture
     */
    public void setPictureInPicture(int pipLeft, int pipTop, int pipWidth, int pipHeight, ColorMode mode, double strength) throws IllegalArgumentException {
        // Packs the four ints into a Rectangle in the order received and forwards them. Any
        // further argument check, and the IllegalArgumentException, comes from the Rectangle
        // overload.
        Rectangle pipRectangle = new Rectangle(pipLeft, pipTop, pipWidth, pipHeight);
        setPictureInPicture(pipRectangle, mode, strength);
    }

    /**
     * Gets this PiP image as a visual image.
     */
    public JavaImageBuffer getPhoto(){
        // Nothing is cached in Java, so each call goes to native code again.
        return nativeGetPhoto();
    }

    public int getPhotoHeight(){
        return nativeGetPhotoHeight();
    }

    public int getPhotoWidth(){
        return nativeGetPhotoWidth();
    }

    private native int nativeGetPhotoHeight();
    private native int nativeGetPhotoWidth();
    private native JavaImageBuffer nativeGetPhoto();

    public native Blending getBlending();

    public native FusionMode getCurrentFusionMode();

    public native Msx getMsx();

    int getPanX() {return 0;}

    void getPanning(int panX, int panY) {return;}

    int getPanY() {return 0;}

    /**
     * Get the desired Picture-in-Picture blending object of this image. The object controls the alpha blending
     * between thermal and visual images when using image fusion.
     *
     */
    public native PictureInPicture getPictureInPicture();

    float getRotation() {
        return 0;
    }

    float getScale() {
        return 0;
    }

    public native ThermalFusion getThermalFusion();

    /**
     * Get the image transformation settings of this image, currently supporting
     * rotation (around center) and translation (both x, and y).
     *
     */
    public native Transformation getTransformation();

    public native VisualOnly getVisualOnly();

    public native void setBlending(double value, ColorMode mode);

    public native void setFusionMode(FusionMode mode);

    /**
     * No Java-side check: any rejection of poiBlur happens in native code.
     */
    public native void setMsx(double poiBlur) throws IllegalArgumentException;

    void setPanX(int panX) {

    }

    void setPanY(int panY) {

    }

    void setPanning(int panX, int panY) {

    }

    /**
     * Sets the pipLeft, and pipTop position of this picture as a visual Picture-in-Picture overlay image at a specific
     * pipLeft, and pipTop position and blend them with a specific strength.
     *
     * @param pipLeft x position in viewport where the top-left corner of the pip frame will be located
     * @param pipTop y position in viewport where the top-left corner of the pip frame will be located
     * @param pipWidth width of the pip frame.
     * @param pipHeight height of the pip frame.
     * @param colorMode the color mode of the selected pip frame.
     * @param strength blending between visual and thermal streams. Valid values are between 0.0 (only Visible) and 1.0 (only Thermal)
     *
     * @throws IllegalArgumentException if one or more arguments are incorrect.
     */
    public native void setPictureInPicture(Rectangle rect, ColorMode colorMode, double strength) throws IllegalArgumentException;

    void setRotation(float rotation) {

    }

    void setScale(float scale) {

    }

    /**
     * Both bounds go to native code unchecked. Unlike Isotherm.Builder's interval check, nothing
     * here verifies that lower does not exceed upper.
     */
    public native void setThermalFusion(ThermalValue lower, ThermalValue upper) throws IllegalArgumentException;

    public native void setThermalFusionAbove(ThermalValue level);

    public native void setThermalFusionBelow(ThermalValue level);

    /**
     * Set the image transformation settings of this image, currently supporting
     * rotation (around center) and translation (both x, and y).
     *
     * @param transformation image transform object
     *
     */
    public native void setTransformation(Transformation transformation);

    /**
     * Sets this image to be displayed as a visual image in the given color mode.
     *
     * @param mode a visual color mode
     */
    public native void setVisualOnly(ColorMode mode);
}
