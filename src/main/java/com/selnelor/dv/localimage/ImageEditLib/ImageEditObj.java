/*
 * Holds one option of the editor's strip: either a titled tool or effect with an icon resource, or
 * an untitled filter with a colour matrix. Each item also carries a preview path and a selected
 * flag, which ImageEditObjAdapter reads when binding and its selectObj rewrites.
 */
package com.selnelor.dv.localimage.ImageEditLib;

public class ImageEditObj {

    private int previewImageId;
    private String previewImageTitle;
    private String previewImagePath;
    private boolean isSelect;
    private int effect;
    /**
     * Kept by reference, not copied: filter items share the static FilterEffect arrays, so
     * changing one element changes that filter everywhere.
     */
    private float[] filter;

    public ImageEditObj(String title, int id, int effect) {
        previewImageId = id;
        previewImageTitle = title;
        this.effect = effect;
    }

    public ImageEditObj(int effect, float[] filter) {
        this.effect = effect;
        setFilter(filter);
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setFilter(float[] filter) {
        this.filter = filter;
    }

    public float[] getFilter() {
        return filter;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.previewImagePath = previewImagePath;
    }

    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public int getPreviewImageId() {
        return previewImageId;
    }

    public int getEffect() {
        return effect;
    }

    public String getPreviewImageTitle() {
        return previewImageTitle;
    }
}
