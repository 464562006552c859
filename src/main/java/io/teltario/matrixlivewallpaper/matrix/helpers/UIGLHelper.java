package io.teltario.matrixlivewallpaper.matrix.helpers;

/**
 * The app preview's settings, as MainActivity sets them; UIGLRenderer's Matrix reads them every
 * frame. Colours are {r, g, b} in 0..1.
 */
public class UIGLHelper {

    private static UIGLHelper instance;
    private int textureId, speed, size, density;
    private float[] color1, color2;
    private int deviceScreenWidth, deviceScreenHeight;

    protected UIGLHelper() {
    }

    public static synchronized UIGLHelper getInstance() {
        if (instance == null)
            instance = new UIGLHelper();
        return instance;
    }

    /**
     * Milliseconds a frame: 33 is about 30 fps. The fps choice is a Pro setting, so it is fixed.
     */
    public int getFpsCap() {
        return 33;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public float[] getColor1() {
        return color1;
    }

    public void setColor1(float[] color1) {
        this.color1 = color1;
    }

    public float[] getColor2() {
        return color2;
    }

    public void setColor2(float[] color2) {
        this.color2 = color2;
    }

    public int getDeviceScreenWidth() {
        return deviceScreenWidth;
    }

    public void setDeviceScreenWidth(int deviceScreenWidth) {
        this.deviceScreenWidth = deviceScreenWidth;
    }

    public int getDeviceScreenHeight() {
        return deviceScreenHeight;
    }

    public void setDeviceScreenHeight(int deviceScreenHeight) {
        this.deviceScreenHeight = deviceScreenHeight;
    }
}
